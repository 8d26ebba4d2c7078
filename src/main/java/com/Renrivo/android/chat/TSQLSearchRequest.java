/*
 * Holds the fields of a search request together with its version, flag and option constants. The
 * option bits are combined with bitwise OR, as SQLSO_ALL does.
 */
package com.Renrivo.android.chat;

public class TSQLSearchRequest {
	public int Flags;
	public byte Version;
	public int MaxResults;
	public int Options;
	public int[] Reserve = new int[19];										// * 4 Byte
	public byte[] Text = new byte[400];
	
	// Versionskonstanten
	public static final int SQLSEARCHREQUEST_VERSION = 3;
	
	// Konstanten/Flags
	public static final int IDSQLS_SEARCHWORD = 1;	// Searchword
	public static final int IDSQLS_PATH = 2;		// Path
	
	// Konstanten der Optionen
	public static final int SQLSO_TO = 0x01;
	public static final int SQLSO_FROM = 0x02;
	public static final int SQLSO_SUBJECT = 0x04;
	public static final int SQLSO_BODY = 0x08;
	/**
	 * Equals 0x0F, the four field bits TO, FROM, SUBJECT and BODY together.
	 */
	public static final int SQLSO_ALL = SQLSO_TO | SQLSO_FROM | SQLSO_SUBJECT | SQLSO_BODY;
	
	/**
	 * Sets the sign bit, so as an int this value is negative.
	 */
	public static final int SQLSO_SHORTCUTS = 0x80000000;
}
