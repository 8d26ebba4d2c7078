package com.Renrivo.android.chat;

public class TARCInfoRec
{
	/**
	 * Five 4-byte int fields: 5 * 4 = 20.
	 */
	public final static int STRUCT_SIZE = 20;
	public int total; //number of messages in archive database
	public int unread; //number of unread messages in archive database
	public int today; //total number of chat messages today only
	public int oldest; //age of the oldest message
	public int unread_today; //number of unread messages today only

}
