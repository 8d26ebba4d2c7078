/*
 * Mutable holder of eight int fields and a 490-byte buffer allocated per instance.
 */
package com.Renrivo.android.chat;


public class DVFileFuncStruct
{
	public int u_retval;
	public int u_size;
	public int handle;
	public int u_oflag;
	public int u_shflag;
	public int pmode;
	public int u_offs;
	public int u_origin;
	public byte[] buf = new byte[490];
}
