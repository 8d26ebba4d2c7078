/*
 * Holds one message (mail, fax, task, schedule and more) on top of the fields inherited from
 * MessageBase, and moves it between a database Cursor, an Android Parcel and copies of itself.
 * fillMessageFromCursor, writeToParcel/readFromParcel and the copy constructor each handle the
 * super-class part first and then this class's fields. empty resets state before a cursor fill, so
 * a failed fill leaves a cleared object. setIcons turns flags from tMinSRValues, nErrorNo and
 * attachmentCount into drawable resource ids for display. extractAddressArray parses one-per-line
 * address text into the [address, display name] pairs that getNamesTo reads.
 */
package com.Renrivo.android.basis;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.Renrivo.android.Helpers.Logger;
import com.Renrivo.android.Helpers.ParcelableExtension;
import com.Renrivo.android.Helpers.StaticMethods;
import com.Renrivo.android.address.Address;
import com.Renrivo.android.david.R;

import java.lang.reflect.Array;
import java.util.ArrayList;

public class Message extends MessageBase implements Parcelable
{
	/**
	 * GetStrMember maps these constants to fields; STRM_MAX, and any constant it does not list,
	 * give an empty string.
	 */
	public enum eStrMembers {STRM_SUBJECT, STRM_RESUBJECT, STRM_FILENAME, STRM_UNCFILENAME, STRM_FROM, STRM_TO, STRM_DISPLAY_FROM, STRM_DISPLAY_TO, STRM_LOCATION, STRM_MESSAGE, STRM_RSS_FEED_URL, STRM_RSS_FEED_ICO, STRM_LINK, STRM_001FILE, STRM_FILENAME_FROM_UNCPATH, STRM_TASK_COMPANIES, STRM_TASK_RESOUCES, STRM_MAX, STRM_CC_AW, STRM_BCC_AW};
	
	public String realPath;
	
	public String message;
	public String to;
	/**
	 * getNamesTo reads each row as [0] address and [1] display name, as extractAddressArray builds
	 * them.
	 */
	public String[][] propertyTo;	// Feld kann null sein
	public String cc;
	public String[][] propertyCC;
	public String[][] propertyBCC;
	public String bcc;
	public String[][] propertyReplyTo;
	public String from;
	public String showNameFrom;
	public String showNameTo;
	public String localFileName;
	/**
	 * addLocalAttachment and removeAttachment change this by one instead of recounting
	 * attachmentList, so the two match only as long as they already matched;
	 * setAttachmentIconResourceId reads this count, not the array.
	 */
	public int attachmentCount;
	public boolean isHTML;
	public int pageCount;
	public int iconNo;				// The message icon
	public int duration;			// The message duration
	public int archiveProtocolPrinter;
	public int taskReminderTime;
	public int taskTotalWork;
	public int taskActualWork;
	public int taskDateCompleted;
	public TsrInviteRec tsrInviteRec;
	public TaskRec taskRec;
	public Attachment[] attachmentList;
	public String shortMessage;
	public String taskCompanies;
	public String taskResouces;
	public String link;
	public int recurrenceEndDate;
	public long sendTime;
	public String[][] scheduleToAddresses;
	public int displayAs;
	/**
	 * The three icon fields hold drawable resource ids set by setIcons, or values restored from a
	 * cursor or parcel; 0 means no icon.
	 */
	public int docTypeIconResourceValue;
	public int statusIconResourceValue;
	public int attachmentIconResourceValue;
	
	/** Error number of the message */
	public int nErrorNo = 0; 
	/** Indicates whether the message should be recognized as a meeting request */
	public int nInvite = 0;
	/** Last change of the message */
	public int nLastChangeTime = 0;
	
	public int scheduleReminderOffset;
	public String RSSFeedURL;
	public String RSSFeedIconName;
	
	// Zeitpunkt des Status
	public long statusTime;

	// Adresse zur Nachricht, kann null sein
	public Address address;
	/**
	 * Boxed so that null can mean "no archive id"; empty sets it back to null and a successful
	 * cursor fill always sets it.
	 */
	public Long m_lArchiveId = null;
	
	
	public Message()
	{
		// Passing false leaves the super-class fields as they are; realPath, localFileName, to,
		// cc, bcc, from and the other strings empty does not touch stay null.
		empty(false);
	}
	
	public Message(Message _srcMessage)
	{
		// The super-class fields are copied first; afterwards the arrays (propertyTo, propertyCC,
		// attachmentList, scheduleToAddresses and so on) are shared with the source, not cloned,
		// so changing an element changes both messages.
		super(_srcMessage);
		realPath = _srcMessage.realPath;
		message = _srcMessage.message;
		to = _srcMessage.to;
		propertyTo = _srcMessage.propertyTo;
		cc = _srcMessage.cc;
		propertyCC = _srcMessage.propertyCC;
		propertyBCC = _srcMessage.propertyBCC;
		bcc = _srcMessage.bcc;
		propertyBCC = _srcMessage.propertyBCC;
		propertyReplyTo = _srcMessage.propertyReplyTo;
		from = _srcMessage.from;
		showNameFrom = _srcMessage.showNameFrom;
		showNameTo = _srcMessage.showNameTo;
		localFileName = _srcMessage.localFileName;
		attachmentCount = _srcMessage.attachmentCount;
		isHTML = _srcMessage.isHTML;
		pageCount = _srcMessage.pageCount;
		iconNo = _srcMessage.iconNo;
		duration = _srcMessage.duration;
		archiveProtocolPrinter = _srcMessage.archiveProtocolPrinter;
		taskReminderTime = _srcMessage.taskReminderTime;
		taskTotalWork = _srcMessage.taskTotalWork;
		taskActualWork = _srcMessage.taskActualWork;
		taskDateCompleted = _srcMessage.taskDateCompleted;
		
		// The invite record is rebuilt from its short value and the task record through its copy
		// constructor, so these two objects are not shared with the source.
		if (_srcMessage.tsrInviteRec != null)
		{
			tsrInviteRec = new TsrInviteRec();
			tsrInviteRec.readShortValue(_srcMessage.tsrInviteRec.getShortValue());
		}
		
		if (_srcMessage.taskRec != null)
			taskRec = new TaskRec(_srcMessage.taskRec);
		
		attachmentList = _srcMessage.attachmentList;		// Referenz auf die Liste genuegt
		shortMessage = _srcMessage.shortMessage;
		taskCompanies = _srcMessage.taskCompanies;
		taskResouces = _srcMessage.taskResouces;
		link = _srcMessage.link;
		recurrenceEndDate = _srcMessage.recurrenceEndDate;
		sendTime = _srcMessage.sendTime;
		scheduleToAddresses = _srcMessage.scheduleToAddresses;
		displayAs = _srcMessage.displayAs;
		docTypeIconResourceValue = _srcMessage.docTypeIconResourceValue;
		statusIconResourceValue = _srcMessage.statusIconResourceValue;
		attachmentIconResourceValue = _srcMessage.attachmentIconResourceValue;
		scheduleReminderOffset = _srcMessage.scheduleReminderOffset;
		nErrorNo = _srcMessage.nErrorNo;
		nInvite = _srcMessage.nInvite;
		nLastChangeTime = _srcMessage.nLastChangeTime;
		RSSFeedURL = _srcMessage.RSSFeedURL;
		RSSFeedIconName = _srcMessage.RSSFeedIconName;
		statusTime = _srcMessage.statusTime;
		// address is still null at this point in a new object, so a fresh Address is made whenever
		// the source has one and is then filled from it; a source without an address leaves this
		// one null.
		if(address == null && _srcMessage.address != null)
			address = new Address();
		if(_srcMessage.address != null)
			address.fillFrom(_srcMessage.address);
		else
			address = null;
		m_lArchiveId = _srcMessage.m_lArchiveId;
	}
	
	/**
	 * Null arguments leave their fields at the Java default of null instead of an empty string.
	 * Unlike Message(), this does not call empty and sets some super-class fields directly
	 * (tMinSRValues, recurrenceRec, fromPath "in", jobID and others).
	 */
	public Message(String _to, String _cc, String _bcc, String _subject, String _plainText, String _realPath)
	{
		if(_to != null) to = _to;
		if(_cc != null) cc = _cc;
		if(_bcc != null) bcc = _bcc;
		if(_subject != null) subject = _subject;
		if(_realPath != null) realPath = _realPath;
		if(_plainText != null) message = _plainText; else message = null;

		propertyTo = null;
		propertyCC = null;
		propertyBCC = null;
		tMinSRValues = new TMinSRValues();
		tsrInviteRec = new TsrInviteRec();
		taskRec = new TaskRec();
		isHTML = false;
		attachmentCount = 0;
		pageCount = 0;
		iconNo = 0;
		duration = 0;
		archiveProtocolPrinter = 0;
		jobID = 0;
		taskReminderTime = 0;
		taskTotalWork = 0;
		taskActualWork = 0;
		taskDateCompleted = 0;
		recurrenceEndDate = 0;
		recurrenceRec = new TRecurrenceRec();
		archiveSymNumber = 0;
		displayAs = 0;
		docTypeIconResourceValue = 0;
		statusIconResourceValue = 0;	// 0 = nicht gesetzt
		attachmentIconResourceValue = 0;
		scheduleReminderOffset = 0;
		fromPath = "in";
		nErrorNo = 0;
		nInvite = 0;
		nlRecurrence = null;
		isRecurring = false;
		nCalOtherUserPrivate = 0;
		nLastChangeTime = 0;
		address = null;
	}
	
	/**
	 * Vergleicht this mit _srcMessage.
	 * 
	 * @param _srcMessage Das andere Message, das mit this verglichen werden soll.
	 * @return true, wenn der Vergleich der super-Klasse und die Task-Records
	 * uebereinstimmen, andernfalls false.
	 */
	public boolean compareMessages(Message _srcMessage)
	{
		// Alle Properties der super-Klasse pruefen.
		if (!super.compareMessages(_srcMessage))
			return false;
		// Of the fields declared in this class only taskRec is compared; message, to,
		// attachmentList and the rest play no part in the result.
		return this.taskRec.compareTaskRec(_srcMessage.taskRec);
	}
	
	/** Wie GetStrMember, liefert aber nie null. _strArchivePath wird nicht ausgewertet. */
	public String GetStrMemberTStr(eStrMembers _eStrMember, String _strArchivePath) {
		String strReturnString = GetStrMember(_eStrMember);
		if (strReturnString == null)
			strReturnString = "";
		return strReturnString;
	};
	
	/**
	 * Liefert fuer jeden Eintrag in propertyTo den Anzeigenamen, wenn vorhanden,
	 * ansonsten die Adresse. Ohne Eintraege wird null geliefert.
	 */
	public String[] getNamesTo() {
		String[] returnString = null;
		if ((propertyTo != null) && (propertyTo.length>0)) {
			ArrayList<String> tempArrayList = new ArrayList<String>();
			// Each row must have at least two entries with [1] not null. Example:
			// {{"a@x","Ann"},{"b@y",""}} gives {"Ann","b@y"}, because an empty display name falls
			// back to the address.
			for (int i=0, len=propertyTo.length; i<len; i++) {
				if (propertyTo[i][1].length()>0) {
					tempArrayList.add(propertyTo[i][1]);
				} else {
					tempArrayList.add(propertyTo[i][0]);
				}
			}
			returnString = new String[tempArrayList.size()];
			returnString = tempArrayList.toArray(returnString);
		}
		return returnString;
	}
	
	/**
	 * Get the message as HTML-Text
	 */
	public String getHTMLText() {
		Logger.enter();
		if (TextUtils.isEmpty(message))
			return "";
		// "\r\n" is replaced before the single characters so that one CRLF becomes one <br> and
		// not two. Example: "a\r\nb\rc\nd" becomes "a<br>b<br>c<br>d".
		return message.replace("\r\n", "<br>").replace("\r", "<br>").replace("\n", "<br>");
	}


	public int describeContents() {
		return 0;
	}

	
	public void writeToParcel(Parcel _pcDest, int _nFlags)
	{
		// Fields must be written in exactly the order readFromParcel reads them, and the
		// super-class part comes first to match super(_pcIn) in the Parcel constructor; adding,
		// removing or reordering a field on one side only misaligns everything after it.
		super.writeToParcel(_pcDest, _nFlags);
		
		ParcelableExtension.writeStringToParcel(_pcDest, realPath);
		ParcelableExtension.writeStringToParcel(_pcDest, message);
		ParcelableExtension.writeStringToParcel(_pcDest, to);
		ParcelableExtension.writeStringArrayArrayToParcel(_pcDest, propertyTo);
		ParcelableExtension.writeStringToParcel(_pcDest, cc);
		ParcelableExtension.writeStringArrayArrayToParcel(_pcDest, propertyCC);
		ParcelableExtension.writeStringToParcel(_pcDest, bcc);
		ParcelableExtension.writeStringArrayArrayToParcel(_pcDest, propertyBCC);
		ParcelableExtension.writeStringArrayArrayToParcel(_pcDest, propertyReplyTo);
		ParcelableExtension.writeStringToParcel(_pcDest, from);
		ParcelableExtension.writeStringToParcel(_pcDest, showNameFrom);
		ParcelableExtension.writeStringToParcel(_pcDest, showNameTo);
		ParcelableExtension.writeStringToParcel(_pcDest, localFileName);
		_pcDest.writeInt(attachmentCount);
		// A boolean goes into the parcel as the int 1 or 0; readFromParcel treats any non-zero
		// value as true.
		_pcDest.writeInt(isHTML?1:0);
		_pcDest.writeInt(pageCount);
		_pcDest.writeInt(iconNo);
		_pcDest.writeInt(duration);
		_pcDest.writeInt(archiveProtocolPrinter);
		_pcDest.writeInt(taskReminderTime);
		_pcDest.writeInt(taskTotalWork);
		_pcDest.writeInt(taskActualWork);
		_pcDest.writeInt(taskDateCompleted);
		ParcelableExtension.writeParcelableToParcel(_pcDest, tsrInviteRec);
		ParcelableExtension.writeParcelableToParcel(_pcDest, taskRec);
		ParcelableExtension.writeParcelableArrayToParcel(_pcDest, attachmentList);

		ParcelableExtension.writeStringToParcel(_pcDest, shortMessage);
		ParcelableExtension.writeStringToParcel(_pcDest, taskCompanies);
		ParcelableExtension.writeStringToParcel(_pcDest, taskResouces);
		ParcelableExtension.writeStringToParcel(_pcDest, link);
		_pcDest.writeInt(recurrenceEndDate);
		_pcDest.writeLong(sendTime);
		ParcelableExtension.writeStringArrayArrayToParcel(_pcDest, scheduleToAddresses);
		_pcDest.writeInt(displayAs);
		_pcDest.writeInt(docTypeIconResourceValue);
		_pcDest.writeInt(statusIconResourceValue);
		_pcDest.writeInt(attachmentIconResourceValue);
		_pcDest.writeInt(scheduleReminderOffset);
		_pcDest.writeInt(nErrorNo);
		_pcDest.writeInt(nInvite);
		_pcDest.writeInt(nLastChangeTime);
		ParcelableExtension.writeStringToParcel(_pcDest, RSSFeedURL);
		ParcelableExtension.writeStringToParcel(_pcDest, RSSFeedIconName);
		_pcDest.writeLong(statusTime);
		ParcelableExtension.writeParcelableToParcel(_pcDest, address);
		ParcelableExtension.writeLongToParcel(_pcDest, m_lArchiveId);
	}
	
	/**
	 * Android uses this creator to rebuild Message objects and arrays of them from a Parcel,
	 * through the Parcel constructor below.
	 */
	public static final Parcelable.Creator<Message> CREATOR = new Parcelable.Creator<Message>()
	{
		public Message createFromParcel(Parcel _pcIn)
		{
			return new Message(_pcIn);
		}

		public Message[] newArray(int _size)
		{
			return new Message[_size];
		}
	};
	
	public Message(Parcel _pcIn)
	{
		super(_pcIn);
		// The super constructor has already consumed the MessageBase part of the parcel, so this
		// reads on from where it stopped.
		readFromParcel(_pcIn);
	}
	
	private void readFromParcel(Parcel _pcSource)
	{
		realPath = ParcelableExtension.readStringFromParcel(_pcSource);
		message = ParcelableExtension.readStringFromParcel(_pcSource);
		to = ParcelableExtension.readStringFromParcel(_pcSource);
		propertyTo = ParcelableExtension.readStringArrayArrayFromParcel(_pcSource);
		cc = ParcelableExtension.readStringFromParcel(_pcSource);
		propertyCC = ParcelableExtension.readStringArrayArrayFromParcel(_pcSource);
		bcc = ParcelableExtension.readStringFromParcel(_pcSource);
		propertyBCC = ParcelableExtension.readStringArrayArrayFromParcel(_pcSource);
		propertyReplyTo = ParcelableExtension.readStringArrayArrayFromParcel(_pcSource);
		from = ParcelableExtension.readStringFromParcel(_pcSource);
		showNameFrom = ParcelableExtension.readStringFromParcel(_pcSource);
		showNameTo = ParcelableExtension.readStringFromParcel(_pcSource);
		localFileName = ParcelableExtension.readStringFromParcel(_pcSource);
		attachmentCount = _pcSource.readInt();
		isHTML = _pcSource.readInt() != 0;
		pageCount = _pcSource.readInt();
		iconNo = _pcSource.readInt();
		duration = _pcSource.readInt();
		archiveProtocolPrinter = _pcSource.readInt();
		taskReminderTime = _pcSource.readInt();
		taskTotalWork = _pcSource.readInt();
		taskActualWork = _pcSource.readInt();
		taskDateCompleted = _pcSource.readInt();
		// The helper is given this Message along with the parcel; what it returns is cast back to
		// the concrete record type written at the same position.
		tsrInviteRec = (TsrInviteRec)ParcelableExtension.readParcelableFromParcel(this, _pcSource);
		taskRec = (TaskRec)ParcelableExtension.readParcelableFromParcel(this, _pcSource);
		// Attachments come back as a Parcelable[], which is copied element by element into an
		// Attachment[]; a null array leaves attachmentList unchanged.
		Parcelable[] paArray = ParcelableExtension.readParcelableArrayFromParcel(this, _pcSource);
		if (paArray != null) {
			attachmentList = new Attachment[paArray.length];
			for (int i=0; i<paArray.length; i++) {
				attachmentList[i] = (Attachment)paArray[i];
			}
		}
		shortMessage = ParcelableExtension.readStringFromParcel(_pcSource);
		taskCompanies = ParcelableExtension.readStringFromParcel(_pcSource);
		taskResouces = ParcelableExtension.readStringFromParcel(_pcSource);
		link = ParcelableExtension.readStringFromParcel(_pcSource);
		recurrenceEndDate = _pcSource.readInt();
		sendTime = _pcSource.readLong();
		scheduleToAddresses = ParcelableExtension.readStringArrayArrayFromParcel(_pcSource);
		displayAs = _pcSource.readInt();
		docTypeIconResourceValue = _pcSource.readInt();
		statusIconResourceValue = _pcSource.readInt();
		attachmentIconResourceValue = _pcSource.readInt();
		scheduleReminderOffset = _pcSource.readInt();
		nErrorNo = _pcSource.readInt();
		nInvite = _pcSource.readInt();
		nLastChangeTime = _pcSource.readInt();
		RSSFeedURL = ParcelableExtension.readStringFromParcel(_pcSource);
		RSSFeedIconName = ParcelableExtension.readStringFromParcel(_pcSource);
		statusTime = _pcSource.readLong();
		address = (Address)ParcelableExtension.readParcelableFromParcel(this, _pcSource);
		m_lArchiveId = ParcelableExtension.readLongFromParcel(_pcSource);
	}
	
	public void setIcons() {
		// Each of the three steps sets one icon field independently, so the order does not matter;
		// call this again after flags, error number or attachment count change, since nothing else
		// updates the icons.
		setDocTypeIconResource();
		setStatusIcon();
		setAttachmentIconResourceId();
	}
	
	private void setDocTypeIconResource() {
		// Viewed messages get the "_sw" variants and unviewed ones the plain variants; within each
		// branch a live comment wins first, then the 1024 bit of FlagsEx, then the 512 bit, and
		// only then the document type. Example: a viewed message with both bits set gets
		// doc_type_crypted_sw.
		int nFlagsEx = tMinSRValues.FlagsEx;		
		
		if (tMinSRValues.isViewed())
		{			
			if (isLiveComment())				
			{
				docTypeIconResourceValue = R.drawable.doc_type_chat_sw;	
			}
			else if (ByteOrder.testBitMask(nFlagsEx, 1024))
			{
				docTypeIconResourceValue = R.drawable.doc_type_crypted_sw;
			}
			else if (ByteOrder.testBitMask(nFlagsEx, 512))
			{
				docTypeIconResourceValue = R.drawable.doc_type_signed_sw;
			}
			else
			{
				// Document type 8 and any type not listed fall to default and get no icon (0).
				switch (tMinSRValues.getDoctype())
				{
					case 0:
						docTypeIconResourceValue = R.drawable.doc_type_fax_sw;
						break;
					case 1:
						docTypeIconResourceValue = R.drawable.doc_type_dir_sw;
						break;
					case 2:
						// Document type 2 with error number 72 shows the external-message icon
						// instead of the email icon; any other error number keeps the email icon.
						if (nErrorNo == 72)		// Fehler 72: als externe Nachricht anzeigen
							docTypeIconResourceValue = R.drawable.doc_type_ext_sw;
						else
							docTypeIconResourceValue = R.drawable.doc_type_email_sw;
						break;
					case 3:
						docTypeIconResourceValue = R.drawable.doc_type_tmail_sw;
						break;
					case 4:
						docTypeIconResourceValue = R.drawable.doc_type_wave_sw;
						break;
					case 5:
						docTypeIconResourceValue = R.drawable.doc_type_ext_sw;
						break;
					case 6:
						docTypeIconResourceValue = R.drawable.doc_type_address_sw;
						break;
					case 7:
						docTypeIconResourceValue = R.drawable.doc_type_sms_sw;
						break;
					case 9:
						docTypeIconResourceValue = R.drawable.doc_type_schedule_sw;
						break;
					case 10:
						docTypeIconResourceValue = R.drawable.doc_type_ect_sw;
						break;
					case 11:
						docTypeIconResourceValue = R.drawable.doc_type_link_sw;
						break;
					case 12:
						docTypeIconResourceValue = R.drawable.doc_type_audio_sw;
						break;
					case 13:
						docTypeIconResourceValue = R.drawable.doc_type_video_sw;
						break;
					case 14:
						docTypeIconResourceValue = R.drawable.doc_type_tvprog_sw;
						break;
					case 15:
						docTypeIconResourceValue = R.drawable.doc_type_task_sw;
						break;
					default:
						docTypeIconResourceValue = 0;
						break;
				}
			}
		}
		else
		{
			if (isLiveComment())
			{
				docTypeIconResourceValue = R.drawable.doc_type_chat;
				
			}
			else if (ByteOrder.testBitMask(nFlagsEx, 1024))
			{
				docTypeIconResourceValue = R.drawable.doc_type_crypted;
			}
			else if (ByteOrder.testBitMask(nFlagsEx, 512))
			{
				docTypeIconResourceValue = R.drawable.doc_type_signed;
			}
			else
			{
				switch (tMinSRValues.getDoctype())
				{
					case 0:
						docTypeIconResourceValue = R.drawable.doc_type_fax;
						break;
					case 1:
						docTypeIconResourceValue = R.drawable.doc_type_dir;
						break;
					case 2:
						if (nErrorNo == 72)		// Fehler 72: als externe Nachricht anzeigen
							docTypeIconResourceValue = R.drawable.doc_type_ext;
						else
							docTypeIconResourceValue = R.drawable.doc_type_email;
						break;
					case 3:
						docTypeIconResourceValue = R.drawable.doc_type_tmail;
						break;
					case 4:
						docTypeIconResourceValue = R.drawable.doc_type_wave;
						break;
					case 5:
						docTypeIconResourceValue = R.drawable.doc_type_ext;
						break;
					case 6:
						docTypeIconResourceValue = R.drawable.doc_type_address;
						break;
					case 7:
						docTypeIconResourceValue = R.drawable.doc_type_sms;
						break;
					case 9:
						docTypeIconResourceValue = R.drawable.doc_type_schedule;
						break;
					case 10:
						docTypeIconResourceValue = R.drawable.doc_type_ect;
						break;
					case 11:
						docTypeIconResourceValue = R.drawable.doc_type_link;
						break;
					case 12:
						docTypeIconResourceValue = R.drawable.doc_type_audio;
						break;
					case 13:
						docTypeIconResourceValue = R.drawable.doc_type_video;
						break;
					case 14:
						docTypeIconResourceValue = R.drawable.doc_type_tvprog;
						break;
					case 15:
						docTypeIconResourceValue = R.drawable.doc_type_task;
						break;
					default:
						docTypeIconResourceValue = 0;
						break;
				}
			}
		}
	}
	
	public void setStatusIcon()
	{
		// The combined check must come first, otherwise a message that was both forwarded and
		// replied would stop at the forward-only branch.
		if (tMinSRValues.isForwarded() && tMinSRValues.isReplied())
		{
			statusIconResourceValue = R.drawable.arrow_reply_forward;
	}
	else if (tMinSRValues.isForwarded())
	{
			statusIconResourceValue = R.drawable.arrow_forward;
	}
	else if (tMinSRValues.isReplied())
	{
			statusIconResourceValue = R.drawable.arrow_reply;
		}
		else
		{
			statusIconResourceValue = 0;
	}
}
	
	private void setAttachmentIconResourceId()
	{
		// Driven by attachmentCount, so a message loaded from a cursor can show the icon without
		// attachmentList being filled.
		if (attachmentCount > 0)
		{
			attachmentIconResourceValue = R.drawable.attachment;
		}
		else
		{
			attachmentIconResourceValue = 0;
		}
	}
	
	
	/**
	 * Clears this class and the super-class; Message() uses empty(false) so that the super-class
	 * fields are left untouched.
	 */
	public void empty() {
		empty(true);
	};
	
	/**
	 * Besides realPath and localFileName, the strings to, cc, bcc, from, showNameFrom, showNameTo,
	 * shortMessage, taskCompanies, taskResouces and link are also kept. New TsrInviteRec and
	 * TaskRec objects are always created, so fillMessageFromCursor can fill them in place
	 * afterwards.
	 */
	public void empty(boolean _fEmptySuperClass) {
		// realPath und localFileName bleiben erhalten.
		if (_fEmptySuperClass)
			super.empty();
		propertyTo = null;
		propertyCC = null;
		propertyBCC = null;
		propertyReplyTo = null;
		attachmentList = null;
		tsrInviteRec = new TsrInviteRec();
		taskRec = new TaskRec();
		isHTML = false;
		attachmentCount = 0;
		pageCount = 0;
		iconNo = 0;
		duration = 0;
		archiveProtocolPrinter = 0;
		taskReminderTime = 0;
		taskTotalWork = 0;
		taskActualWork = 0;
		taskDateCompleted = 0;
		recurrenceEndDate = 0; 
		sendTime = 0L;
		scheduleToAddresses = null;
		displayAs = 0;
		docTypeIconResourceValue = 0;
		statusIconResourceValue = 0;
		attachmentIconResourceValue = 0;
		scheduleReminderOffset = 0;
		message = "";
		nErrorNo = 0;
		nInvite = 0;
		nLastChangeTime = 0;
		RSSFeedURL = "";
		RSSFeedIconName = "";
		statusTime = 0L;
		address = null;
		m_lArchiveId = null;
	};
	
	/**
	 * Liefert den angegebenen Member als String, nie null.
	 */
	public String GetStrMember(eStrMembers _eStrMember)
	{
		// Every path ends in the null check below, so callers always get a string, empty when the
		// field is null or the constant is not handled here.
		String strReturnString = null;
		switch (_eStrMember)
		{
		case STRM_SUBJECT:
		case STRM_RESUBJECT:
		case STRM_FILENAME:
		case STRM_UNCFILENAME:
		case STRM_LOCATION:
			// These five constants are answered by MessageBase's own GetStrMember.
			strReturnString = super.GetStrMember(_eStrMember);
			break;
		case STRM_FROM:
			strReturnString = from;
			break;
		case STRM_TO:
			strReturnString = to;
			break;
		case STRM_DISPLAY_FROM:
			strReturnString = showNameFrom;
			break;
		case STRM_DISPLAY_TO:
			strReturnString = showNameTo;
			break;
		case STRM_MESSAGE:
			// The recursive call for STRM_UNCFILENAME goes to the super-class branch and cannot
			// return null, so calling length() on it is fine here.
			if (tMinSRValues.getDoctype() == 0 && GetStrMember(eStrMembers.STRM_UNCFILENAME).length() > 0)
			{
				Logger.e("STRM_MESSAGE fuer Faxe ist noch nicht implementiert!!!");
				strReturnString = "";
			}
			else
				strReturnString = message;
			break;
		case STRM_RSS_FEED_URL:
			strReturnString = RSSFeedURL;
			break;
		case STRM_RSS_FEED_ICO:
			strReturnString = RSSFeedIconName;
			break;
		case STRM_LINK:
			strReturnString = link;
			break;
		case STRM_001FILE:
			Logger.e("STRM_001FILE ist noch nicht implementiert!!!");
			strReturnString = "";
			break;
		case STRM_FILENAME_FROM_UNCPATH:
			// Backslashes are turned into forward slashes before the last path component is taken,
			// so a UNC path such as "\\server\share\file" is split on "/".
			strReturnString = StaticMethods.getLastPathComponent(GetStrMember(eStrMembers.STRM_UNCFILENAME).replace("\\", "/"));
			break;						
		case STRM_TASK_COMPANIES:
			strReturnString = taskCompanies;
			break;
		case STRM_TASK_RESOUCES:
			strReturnString = taskResouces;
			break;
		case STRM_CC_AW:
			strReturnString = cc;
			break;
		case STRM_BCC_AW:
			strReturnString = bcc;
			break;
		case STRM_MAX:
		default:
			break;
		}
		if (strReturnString == null)
			strReturnString = "";
		return strReturnString;
	}
	
	/** 
	 * Fill Message-object with data of current row of the cursor.<br/>
	 * <b>Notice:</b><br/>
	 * - will call Message.empty() at the beginning of the function prior to filling values from the cursor!</br>
	 * - cursor will NOT be closed by the function!
	 * 
	 * @param _cursor - the cursor
	 * @return true, when cursor filled message-object successfully
	 */
	public boolean fillMessageFromCursor(Cursor _cursor)
	{
		// A null cursor returns false without touching the object. Otherwise the object is emptied
		// first, so if MessageBase's fill fails, false is returned with the message already
		// cleared.
		boolean filled = false;
		// check if cursor is null
		if (_cursor != null) {
			empty();
			if (super.fillMessageFromCursor(_cursor)) {
				try {
					// Only the current row is read, by column name; a missing column gives index
					// -1 from getColumnIndex, and any exception thrown while reading is caught
					// below.
					realPath = _cursor.getString(_cursor.getColumnIndex("realPath"));
					message = _cursor.getString(_cursor.getColumnIndex("message"));
					to = _cursor.getString(_cursor.getColumnIndex("_to"));
					// Stored address lists are single strings split on the marker "_|>" into the
					// 2D arrays; the same marker is used for cc, bcc, reply-to and schedule
					// addresses.
					propertyTo = StaticMethods.separateComponentsByString2(_cursor.getString(_cursor.getColumnIndex("propertyTo")),"_|>");
					cc = _cursor.getString(_cursor.getColumnIndex("cc"));
					propertyCC = StaticMethods.separateComponentsByString2(_cursor.getString(_cursor.getColumnIndex("propertyCC")),"_|>");
					bcc = _cursor.getString(_cursor.getColumnIndex("bcc"));
					propertyBCC = StaticMethods.separateComponentsByString2(_cursor.getString(_cursor.getColumnIndex("propertyBCC")),"_|>");
					propertyReplyTo = StaticMethods.separateComponentsByString2(_cursor.getString(_cursor.getColumnIndex("propertyReplyTo")),"_|>");
					from = _cursor.getString(_cursor.getColumnIndex("_from"));
					showNameFrom = _cursor.getString(_cursor.getColumnIndex("showNameFrom"));
					showNameTo = _cursor.getString(_cursor.getColumnIndex("showNameTo"));
					localFileName = _cursor.getString(_cursor.getColumnIndex("localFileName"));
					attachmentCount = _cursor.getInt(_cursor.getColumnIndex("attachmentCount"));
					isHTML = _cursor.getInt(_cursor.getColumnIndex("isHTML")) != 0;		
					pageCount = _cursor.getInt(_cursor.getColumnIndex("pageCount"));
					iconNo = _cursor.getInt(_cursor.getColumnIndex("iconNo"));
					duration = _cursor.getInt(_cursor.getColumnIndex("duration"));
					archiveProtocolPrinter = _cursor.getInt(_cursor.getColumnIndex("archiveProtocolPrinter"));
					taskReminderTime = _cursor.getInt(_cursor.getColumnIndex("taskReminderTime"));
					taskTotalWork = _cursor.getInt(_cursor.getColumnIndex("taskTotalWork"));
					taskActualWork = _cursor.getInt(_cursor.getColumnIndex("taskActualWork"));
					taskDateCompleted = _cursor.getInt(_cursor.getColumnIndex("taskDateCompleted"));
					// tsrInviteRec and taskRec were just created by empty(), so they are filled in
					// place from their packed int columns rather than replaced.
					tsrInviteRec.readShortValue((short)_cursor.getInt(_cursor.getColumnIndex("tsrInviteRec")));
					taskRec.readIntValue(_cursor.getInt(_cursor.getColumnIndex("taskRec")));
					shortMessage = _cursor.getString(_cursor.getColumnIndex("shortMessage"));
					taskCompanies = _cursor.getString(_cursor.getColumnIndex("taskCompanies"));
					taskResouces = _cursor.getString(_cursor.getColumnIndex("taskResouces"));
					link = _cursor.getString(_cursor.getColumnIndex("link"));
					recurrenceEndDate = _cursor.getInt(_cursor.getColumnIndex("recurrenceEndDate"));
					sendTime = _cursor.getLong(_cursor.getColumnIndex("sendTime"));
					scheduleToAddresses = StaticMethods.separateComponentsByString2(_cursor.getString(_cursor.getColumnIndex("scheduleToAddresses")),"_|>");
					displayAs = _cursor.getInt(_cursor.getColumnIndex("displayAs"));
					docTypeIconResourceValue = _cursor.getInt(_cursor.getColumnIndex("docTypeIconResourceValue"));
					statusIconResourceValue = _cursor.getInt(_cursor.getColumnIndex("statusIconResourceValue"));
					attachmentIconResourceValue = _cursor.getInt(_cursor.getColumnIndex("attachmentIconResourceValue"));
					scheduleReminderOffset = _cursor.getInt(_cursor.getColumnIndex("scheduleReminderOffset"));
					nErrorNo = _cursor.getInt(_cursor.getColumnIndex("nErrorNo"));
					nInvite = _cursor.getInt(_cursor.getColumnIndex("nInvite"));
					nLastChangeTime = _cursor.getInt(_cursor.getColumnIndex("nLastChangeTime"));
					RSSFeedURL = _cursor.getString(_cursor.getColumnIndex("RSSFeedURL"));
					RSSFeedIconName = _cursor.getString(_cursor.getColumnIndex("RSSFeedIconName"));
					statusTime = _cursor.getLong(_cursor.getColumnIndex("statusTime"));
					// address is not stored in the cursor and stays null after empty().
					m_lArchiveId = _cursor.getLong(_cursor.getColumnIndex("ArchiveId"));
					filled = true;
				} catch(Exception _e) {
					// On any failure the object is emptied again, so callers never see a
					// half-filled message when false is returned.
					Logger.e("Beim Befuellen der Message aus dem Cursor ist folgende Ausnahmen aufgetreten: " + _e.getMessage());
					empty();
				}
			}
		}
		return filled;
	}
	
	/**
	 * Zerlegt einen String mit Adressen (eine pro Zeile) in ein 2D-Array.
	 * Eine Zeile kann einen Anzeigenamen in Anfuehrungszeichen und die Adresse
	 * in spitzen Klammern enthalten.
	 * 
	 * @param _strProperty Der String mit den Adressen, darf null sein.
	 * 
	 * @return Das String-Array. Je Eintrag ist [0] die Adresse und [1] der
	 * Anzeigename (leer, wenn keiner angegeben ist).
	 */
	public String[][] extractAddressArray(String _strProperty)
	{
		// Example: "\"Ann\" <a@x>\r\nb@y" gives {{"a@x","Ann"},{"b@y",""}}; the quoted part
		// becomes the display name, the text in angle brackets the address, and a line without
		// brackets is taken whole as the address.
		String strPropertyString = _strProperty;
		int	nCrPos, nBracketPosB, nBracketPosE;
		int nMarkerPosE = 0, nMarkerPosB = 0;
		// null wie Leerstring behandeln
		if (strPropertyString == null)
			strPropertyString = "";
		// Trimmen und am Ende ein \r\n anhaengen, damit jede Zeile gleich abgeschlossen ist.
		strPropertyString = strPropertyString.trim();
		// Input that is empty after trimming (including null) returns a zero-length array instead
		// of going into the loop.
		if (strPropertyString.length() == 0)
			return new String[0][2];
		// Appending "\r\n" means every line, the last one included, ends in a CR, so the search
		// for the line end normally succeeds. After i is set past a CR, the loop's i++ steps over
		// the following LF.
		strPropertyString = strPropertyString + "\r\n";
		
		// Dieses ArrayList wird benutzt, um die Felder, die spaeter im
		// 2DArray stehen sollen, zunaechst zwischenzuspeichern.
		ArrayList<String> alStrings = new ArrayList<String>();
				
		// Ueber alle Zeilen des Strings laufen; i++ der for-Schleife ueberspringt das \n nach dem \r.
		for (int i=0; i < strPropertyString.length(); i++)
		{
			// Each pass of the for loop handles one line, and either branch adds exactly two
			// strings, address then display name, so alStrings always has an even size.
			if (strPropertyString.charAt(i) == '"')
			{
				// Anzeigename in Anfuehrungszeichen: schliessendes Anfuehrungszeichen suchen,
				// das nicht durch einen Backslash maskiert ist.
				nMarkerPosB = i;
				i++;	// Fangen wir ab dem naechste Zeichen an zu suchen...
				while (true)
				{
					nMarkerPosE = strPropertyString.indexOf(34, i);	// 34 = '"'
					if (nMarkerPosE < 0)
					{	// Kein schliessendes Anfuehrungszeichen: kein Anzeigename, Rest der Zeile ist die Adresse.
						// With no closing quote the display name becomes empty, and i is set to
						// just after the opening quote, so the rest of the line is parsed as the
						// address.
						nMarkerPosE = nMarkerPosB;
						break;
					}
					
					// nMarkerPosE is at least i, which is at least 1 here, so looking at the
					// previous character is in range. For an escaped quote, i moves on by one and
					// the search repeats until an unescaped quote is found or none is left.
					if (strPropertyString.charAt(nMarkerPosE - 1) == '\\')
					{	// Maskiertes Anfuehrungszeichen, weitersuchen.
						i++;
						Logger.e("Diese while-Schleife wurde nie wieder verlassen!");
						continue;
					}					
					// Wir haben die Position des nachsten Trenners.
					break;	// verlassen wir die While-Schleife
				}
				String	strTempShowName = strPropertyString.substring(nMarkerPosB + 1, Math.max(nMarkerPosB + 1, nMarkerPosE));					
				i = nMarkerPosE + 1;
				nCrPos = strPropertyString.indexOf("\r", i);
				nBracketPosB = strPropertyString.indexOf("<", i);
				nBracketPosE = strPropertyString.indexOf(">", i);					
				// Angle brackets are used only when both lie before the CR that ends this line;
				// otherwise the text from i up to the CR becomes the address.
				if (nCrPos >= 0 && nBracketPosB >= 0 && nBracketPosE >= 0 && nCrPos > nBracketPosB && nCrPos > nBracketPosE) {
					// Adresse in spitzen Klammern
					alStrings.add(strPropertyString.substring(nBracketPosB + 1, nBracketPosE));
					alStrings.add(strTempShowName);
					i = nCrPos + 1;
				}
				else {
					if (nCrPos > 0) {
						// Rest der Zeile ist die Adresse
						alStrings.add(strPropertyString.substring(i, nCrPos));
						alStrings.add(strTempShowName);
						i = nCrPos + 1;
					} else {
						// Reached only when no CR is found after i; the rest of the string becomes
						// the address and i is set to the length so the loop ends.
						alStrings.add(strPropertyString.substring(i, strPropertyString.length()));
						alStrings.add(strTempShowName);
						i = strPropertyString.length();	// beendet die for-Schleife
					}
				}
			}
			else
			{	// Zeile ohne Anzeigenamen
				String strTempShowName = "";
				nCrPos = strPropertyString.indexOf("\r", i);
				nBracketPosB = strPropertyString.indexOf("<", i);
				nBracketPosE = strPropertyString.indexOf(">", i);					
				if (nCrPos >= 0 && nBracketPosB >= 0 && nBracketPosE >= 0 && nCrPos > nBracketPosB && nCrPos > nBracketPosE) {
					alStrings.add(strPropertyString.substring(nBracketPosB + 1, nBracketPosE));
					alStrings.add(strTempShowName);
					i = nCrPos + 1;
				}
				else {
					if (nCrPos > 0) {
						alStrings.add(strPropertyString.substring(i, nCrPos));
						alStrings.add(strTempShowName);
						i = nCrPos + 1;
					} else {
						alStrings.add(strPropertyString.substring(i, strPropertyString.length()));
						alStrings.add(strTempShowName);
						i = strPropertyString.length();
					}
				}
			}
		}	
		
		// Das Array wird nun in ein 2D-Array geschrieben.
		int[] nSize = new int[2];
		// Because entries are added in pairs, this rounding up gives exactly half the list size;
		// each row of the new array has two slots.
		nSize[0] = (alStrings.size() + 1) / 2;	// Aufrunden
		nSize[1] = 2;
		String [][] straaAddressArrayToFill = (String[][])(Array.newInstance(String.class, nSize));		
		try {
			int nSrc = 0;
			for (int i=0, nSize2 = alStrings.size(); i < (nSize2+1)/2; i++)
			{
				straaAddressArrayToFill[i][0] = alStrings.get(nSrc++);
				straaAddressArrayToFill[i][1] = alStrings.get(nSrc++);
			}
		} catch(Exception _stException) {
			// If an exception occurs here it is logged and the array is returned as far as it was
			// filled.
			Logger.e("Ausnahme 074_0001: ", _stException);				
		}
		return straaAddressArrayToFill;
	};
	
	public void addLocalAttachment(Attachment _newAttachment)
	{
		Logger.enter();
		// A null attachment is silently ignored, and one whose Uri is null is logged and rejected,
		// so every stored attachment has a Uri.
		if (_newAttachment != null)
		{
			if (_newAttachment.getUri() == null)
			{
				Logger.e("Die Uri des Attachments darf nicht null sein!");
				return;
			}
			Attachment[] newAttachmentList;
			int i=0;
			if (attachmentList == null)
			{	// Wir hatten keine Attachments, neues Array erzeugen (nur das neue Attachment drin)
				newAttachmentList = new Attachment[1];
			}
			else
			{	// Vorhandene Attachments ins neue Array kopieren
				// Arrays are never resized in place; a new array one longer is built and the old
				// elements copied over. After the copy loop i equals the old length (or stays 0
				// when there was no list), which is the last slot, where the new attachment is
				// placed.
				newAttachmentList = new Attachment[attachmentList.length + 1];
				for (i=0; i<attachmentList.length; i++)
				{
					newAttachmentList[i] = attachmentList[i];
				}
			}
			// Neues Attachment dranhaengen
			newAttachmentList[i] = _newAttachment;
			// Im Member ablegen
			attachmentList = newAttachmentList;
			// Anzahl der Attachments aktualisieren
			attachmentCount++;
		}				
	}
	
	public void removeAttachment(int _nWhich)
	{
		Logger.enter();
		// Indices at or beyond the length are ignored. Removing the only element sets the list to
		// null instead of a zero-length array, matching the "no attachments" state
		// addLocalAttachment expects.
		if (attachmentList != null)
		{
			if (_nWhich < attachmentList.length)
			{
				if (attachmentList.length == 1)
				{
					attachmentList = null;
					attachmentCount = 0;
				}
				else
				{	// Bereich ist gueltig.
					Attachment[] newAttachmentList = new Attachment[attachmentList.length - 1];
					// Elements before _nWhich keep their index and those after it move down by
					// one. Example: removing index 1 from [A,B,C] gives [A,C], with C copied from
					// old index 2 to new index 1.
					for (int i=0; i<attachmentList.length; i++)
					{
						if (i < _nWhich)
						{
							newAttachmentList[i] = attachmentList[i];
						}
						else
						{
							if (i != _nWhich)
							{
								newAttachmentList[i-1] = attachmentList[i];
							}
						}
					}
					// Im Member ablegen
					attachmentList = newAttachmentList;
					// Anzahl der Attachments aktualisieren
					attachmentCount--;
				}
			}
		}
	}
}
