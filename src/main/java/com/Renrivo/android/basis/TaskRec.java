/*
 * Stores one task's state flags (completion percent, status, attendee/organizer bits, command and
 * type) and packs them into a single 32-bit int, which is also the whole Parcel form. getIntValue
 * and readIntValue are the two directions of that bit layout, and writeToParcel/readFromParcel
 * just carry the one int. The copy constructor, fillFrom and compareTaskRec each touch every
 * field, including the private ones, so a new field must be added to all of them and to the
 * packing methods.
 */
package com.Renrivo.android.basis;

import android.os.Parcel;
import android.os.Parcelable;

public class TaskRec implements Parcelable
{
	public static final Parcelable.Creator<TaskRec> CREATOR = new Parcelable.Creator<TaskRec>()
	{
		public TaskRec createFromParcel(Parcel pc) { return new TaskRec(pc); }
		public TaskRec[] newArray(int size) { return new TaskRec[size]; }
	};

	/**
	 * Holds 0..100 in practice: readIntValue masks it to 7 bits (0..127) and getIntValue caps it
	 * at 100.
	 */
	public byte percentComplete ; //Bits 0-6

	private byte reserved; //Bit 7

	public byte status; //Bits 8-11
	public byte request; //Bit 12 //ATTENDEE
	public byte accepted; //Bit 13
	public byte declined; //Bit 14
	private byte statusReport; //Bit 15
	public byte keepUpdatedCopy; //Bit 16
	public byte statusReportOnCompletion; //Bit17
	private byte answer; //Bit 18 	//ORGANIZER
	public byte command;//Bits 19-22
	private byte type; //Bits 23-31

	/**
	 * Command codes 0..7 fit the 4-bit command field at bits 19-22.
	 */
	public static final byte TSK_CMD_NONE = 0;
	public static final byte TSK_CMD_ACCEPTED = 1;
	public static final byte TSK_CMD_DECLINED = 2;
	public static final byte TSK_CMD_STATUS_REPORT = 3;
	public static final byte TSK_CMD_UPDATE = 4;
	public static final byte TSK_CMD_REQUEST = 5;
	public static final byte TSK_CMD_COMPLETED = 6;
	public static final byte TSK_CMD_NEWTASK = 7;


	/**
	 * Status codes also index the "TASK_STATUS" text array in getStatusString; they fit the 4-bit
	 * status field at bits 8-11.
	 */
	public static final byte TSK_NOT_STARTED = 0;
	public static final byte TSK_IN_PROGRESS = 1;
	public static final byte TSK_COMPLETED = 2;
	public static final byte TSK_WAITING_ON = 3;
	public static final byte TSK_DEFERRED = 4;


	public TaskRec()
	{
		this.percentComplete = 0;
		this.reserved = 0;
		this.status = TSK_NOT_STARTED;
		this.request = 0;
		this.accepted = 0;
		this.declined = 0;
		this.statusReport = 0;
		this.keepUpdatedCopy = 0;
		this.statusReportOnCompletion = 0;
		this.answer = 0;
		this.command =TSK_CMD_NONE;
		this.type = 0;
	}

	public TaskRec(TaskRec _oldTaskRec)
	{
		this.percentComplete = _oldTaskRec.percentComplete;
		this.reserved = _oldTaskRec.reserved;
		this.status = _oldTaskRec.status;
		this.request = _oldTaskRec.request;
		this.accepted = _oldTaskRec.accepted;
		this.declined = _oldTaskRec.declined;
		this.statusReport = _oldTaskRec.statusReport;
		this.keepUpdatedCopy = _oldTaskRec.keepUpdatedCopy;
		this.statusReportOnCompletion = _oldTaskRec.statusReportOnCompletion;
		this.answer = _oldTaskRec.answer;
		this.command = _oldTaskRec.command;
		this.type = _oldTaskRec.type;
	}

	/**
	 * Does the same as the copy constructor, but overwrites an existing instance in place.
	 */
	public void fillFrom(TaskRec oldTaskRec){
		this.percentComplete = oldTaskRec.percentComplete;
		this.reserved = oldTaskRec.reserved;
		this.status = oldTaskRec.status;
		this.request = oldTaskRec.request;
		this.accepted = oldTaskRec.accepted;
		this.declined = oldTaskRec.declined;
		this.statusReport = oldTaskRec.statusReport;
		this.keepUpdatedCopy = oldTaskRec.keepUpdatedCopy;
		this.statusReportOnCompletion = oldTaskRec.statusReportOnCompletion;
		this.answer = oldTaskRec.answer;
		this.command = oldTaskRec.command;
		this.type = oldTaskRec.type;
	}

	/**
	 * Compares every field, private ones too, so two records are equal here exactly when they pack
	 * to the same int.
	 */
	public boolean compareTaskRec(TaskRec  oldTaskRec)
	{
		return (this.percentComplete == oldTaskRec.percentComplete &&
			this.reserved == oldTaskRec.reserved &&
			this.status == oldTaskRec.status &&
			this.request == oldTaskRec.request &&
			this.accepted == oldTaskRec.accepted &&
			this.declined == oldTaskRec.declined &&
			this.statusReport == oldTaskRec.statusReport &&
			this.keepUpdatedCopy == oldTaskRec.keepUpdatedCopy &&
			this.statusReportOnCompletion == oldTaskRec.statusReportOnCompletion &&
			this.answer == oldTaskRec.answer &&
			this.command == oldTaskRec.command &&
			this.type == oldTaskRec.type );
	}

	public int getIntValue()
	{
		byte tmp = this.percentComplete;
		// Caps only when packing; for example a stored 120 is written as 100, and the field itself
		// keeps 120.
		if (tmp > 100) tmp = 100;
		int tmpOut = tmp ;
		tmpOut |= this.reserved << 7 ;			  	//Bit 7
		tmpOut |= this.status << 8 ;			  	//Bit 8,9,10,11
		tmpOut |= this.request << 12 ;			  	//Bit 12
		tmpOut |= this.accepted << 13 ;			  	//Bit 13
		tmpOut |= this.declined << 14 ;			  	//Bit 14
		tmpOut |= this.statusReport << 15 ;			  	//Bit 15
		tmpOut |= this.keepUpdatedCopy << 16 ;			  	//Bit 16
		tmpOut |= this.statusReportOnCompletion << 17 ;			  	//Bit 17
		tmpOut |= this.answer << 18 ;			  	//Bit 18
		tmpOut |= this.command << 19 ;			  	//Bit 19,20,21,22
		tmpOut |= this.type << 23 ;			  	//Bit 23,24,25,26,27,28,29,30,31
		return tmpOut;
	}

	/**
	 * Masks each field to its width, so every one-bit flag comes back as 0 or 1. For an int from
	 * getIntValue this restores each field, with percentComplete at most 100.
	 */
	public void readIntValue(int value)
	{
		this.percentComplete = (byte) (value & 0x7F);
		this.reserved =     (byte) ((value >> 7  ) & 0x1) ;
		this.status =     (byte) ((value >> 8 ) & 0xF) ;
		this.request =   	  (byte) ((value >> 12)  & 0x1) ;
		this.accepted =       (byte) ((value >> 13)  & 0x1) ;
		this.declined =       (byte) ((value >> 14)  & 0x1) ;
		this.statusReport =   (byte) ((value >> 15)  & 0x1) ;
		this.keepUpdatedCopy =      (byte) ((value >> 16)  & 0x1) ;
		this.statusReportOnCompletion =      (byte) ((value >> 17)  & 0x1) ;
		this.answer =         (byte) ((value >> 18)  & 0x1) ;
		this.command =         (byte) ((value >> 19)  & 0xF) ;
		this.type = (byte) (value >> 23);
	}

	/**
	 * Picks the entry whose index equals the status code. Any status above 4 falls to index 5, so
	 * the text array must hold at least six entries.
	 */
	public String getStatusString(TextParser _langParser)
	{
		String sTaskStatus[] = _langParser.getTextArray("TASK_STATUS");
		String statustext;
		switch (this.status)
		{
			case TSK_NOT_STARTED :
				statustext=sTaskStatus[TSK_NOT_STARTED];
				break ;
			case TSK_IN_PROGRESS :
				statustext=sTaskStatus[TSK_IN_PROGRESS];
				break ;
			case TSK_COMPLETED :
				statustext=sTaskStatus[TSK_COMPLETED];
				break ;
			case TSK_WAITING_ON :
				statustext=sTaskStatus[TSK_WAITING_ON];
				break ;
			case TSK_DEFERRED:
				statustext=sTaskStatus[TSK_DEFERRED];
				break ;
			default:
				statustext=sTaskStatus[5];
		}
		return statustext;
	}

	/**
	 * Does not run the default constructor; every field is still set because readIntValue assigns
	 * them all.
	 */
	public TaskRec(Parcel pcIn)
	{
		readFromParcel(pcIn);
	}

	public int describeContents()
	{
		return 0;
	}

	/**
	 * Writes exactly one int, which readFromParcel reads back, so the parcel layout is the bit
	 * layout of getIntValue.
	 */
	public void writeToParcel(Parcel pcDest, int nFlags)
	{
		pcDest.writeInt(getIntValue());
	}

	private void readFromParcel(Parcel pcSource)
	{
		readIntValue(pcSource.readInt());
	}

	/**
	 * True only for the value 1. After readIntValue the flag is always 0 or 1.
	 */
	public boolean isRequest() {
		return request == 1;
	}
	public boolean isAnswer() {
		return answer == 1;
	}
}
