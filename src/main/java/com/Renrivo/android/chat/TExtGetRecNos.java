/*
 * Plain holder for a 40-byte record: six 32-bit ints followed by 16 reserved bytes.
 */
package com.Renrivo.android.chat;

public class TExtGetRecNos {
	/** Groesse dieses Structs in Byte */
	public static final int STRUCT_SIZE = 40;
	  
	public int totCount;
	public int Pos;
	public int GID;
	public int Param;
	public int fromTime;
	public int toTime;
	public byte[] reserve = new byte[16];
}
