package com.Renrivo.android.chat;

public class TVersionRec {
  /** Groesse dieses Structs in Byte */
  public static final int STRUCT_SIZE = 4;
	
  //Sichtbare Variablen dieses Structs
  int u_l;		 // Unsigned Long
  byte u_Maj;	 // Major-Revision
  byte u_Min;	 // Minor-Revision
  byte u_Rev;	 // Revision
}
