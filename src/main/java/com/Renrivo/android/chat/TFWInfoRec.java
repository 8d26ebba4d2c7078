package com.Renrivo.android.chat;

public class TFWInfoRec {
	/** Groesse dieses Structs in Byte */
	public static final int STRUCT_SIZE = 218;	//  int Tx, Rx;  // interne Zaehler !!
										//  TVersionRec Version; 
										//  short VIntern;         // interne Version des SMServers siehe SMSV_*
										//	int Status;            // siehe SM_Status_*
										//  byte ServerName[31];   // Alias Name des Servers
										//  short Lines, Users;    // aktive Telefonleitungen, Anzahl der Teilnehmer
										//  byte xxUsername[48];   // der angemeldete Benutzer
										//  short xxRights;        // Rechte
										//  short xRx, xTx;        // Byte-Zaehler
										//  short UserCount;	   // derzeit angemeldete User
										//  byte Reserve[109]; 
	
	public static final int FWI_SUPERVISOR_EQUALS = 0x01;
	int Tx, Rx;
	TVersionRec Version;
	short VIntern;
	int Status;
	byte[] ServerName = new byte[31];
	short Lines, Users;
	byte[] xxUsername = new byte[48];
	short xxRights;
	short xRx, xTx;
	short UserCount;
	byte[] Reserve = new byte[109];
}
