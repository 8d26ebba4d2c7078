package com.Renrivo.android.chat;

public class TPortalInfo {
	/** Groesse dieses Structs in Byte */
	public static final int STRUCT_SIZE = 140;	//       TARCInfoRec In, Out, Task, Jobs, None, Cal, Drafts;
	public TARCInfoRec In;
	public TARCInfoRec Out;
	public TARCInfoRec Task;
	public TARCInfoRec Jobs;
	public TARCInfoRec None;
	public TARCInfoRec Cal;
	public TARCInfoRec Drafts;
}
