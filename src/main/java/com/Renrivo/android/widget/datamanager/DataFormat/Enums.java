package com.Renrivo.android.widget.datamanager.DataFormat;

/**
 * Values of the widget rows. DvMailDataProvider exports the ordinals, so the order is fixed.
 */
public class Enums {

	/**
	 * Document types; the ordinal equals the server's doc type byte (as switched in
	 * basis/Message), UNKNOWN stands for 8 and any type without a meaning there.
	 */
	public enum eDocTypes {
		FAX,
		DIR,
		MAIL,
		TMAIL,
		WAVE,
		EXT,
		ADDRESS,
		SMS,
		UNKNOWN,
		SCHEDULE,
		ECT,
		LINK,
		AUDIO,
		VIDEO,
		TVPROG,
		TASK,
	}

	/** Replied / forwarded state of a mail. */
	public enum eSendStati {
		NONE,
		RE,
		FW,
		RE_FW,
	}

	/** The ordinal equals the server's priority: 0 normal, 1 low, 2 high. */
	public enum eMessagePriority {
		NORMAL,
		MIN,
		MAX,
	}
}
