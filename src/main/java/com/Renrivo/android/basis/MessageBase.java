package com.Renrivo.android.basis;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.text.format.Time;

import com.Renrivo.android.Helpers.Logger;
import com.Renrivo.android.Helpers.ParcelableExtension;
import com.Renrivo.android.Helpers.StaticMethods;

import java.util.ArrayList;
import java.util.List;

public class MessageBase implements Parcelable {
	
	public String subject;
	public int archiveSymNumber;
	public TMinSRValues tMinSRValues;
	public TRecurrenceRec recurrenceRec = null;
	public long stopTime;
	public long startTime;
	public String location;
	public int nCalOtherUserPrivate = 0;
	public String fileName;
	public String fromPath;
	public List<Integer> nlRecurrence = null;
	public boolean isRecurring = false;
	public int jobID;
	
	public MessageBase(){
		empty();
	}
	
	public MessageBase(Parcel pcIn){
		readFromParcel(pcIn);
	}
	
	public MessageBase(MessageBase srcMessage) {
		subject = srcMessage.subject;
		archiveSymNumber = srcMessage.archiveSymNumber;
		// Nested values get new instances so this copy holds its own objects.
		if(srcMessage.tMinSRValues != null){
			tMinSRValues = new TMinSRValues(srcMessage.tMinSRValues);
		}
		if(srcMessage.recurrenceRec != null){
			recurrenceRec = new TRecurrenceRec(srcMessage.recurrenceRec);
		}
		stopTime = srcMessage.stopTime;
		startTime = srcMessage.startTime;
		location = srcMessage.location;
		nCalOtherUserPrivate = srcMessage.nCalOtherUserPrivate;
		fileName = srcMessage.fileName;
		fromPath = srcMessage.fromPath;
		if(srcMessage.nlRecurrence != null){
			nlRecurrence = new ArrayList<Integer>();
			for(Integer nValue : srcMessage.nlRecurrence){
				nlRecurrence.add(nValue);
			}
			// isRecurring is derived from whether the source list exists. It is not copied from
			// the source flag.
			isRecurring = true;
		} else {
			nlRecurrence = null;
			isRecurring = false;
		}
		jobID = srcMessage.jobID;
	}
	
	@Override
	public int describeContents() {
		Logger.enter();
		return 0;
	}

	@Override
	public void writeToParcel(Parcel pcDest, int nFlags) {	
		Logger.enter();
		ParcelableExtension.writeStringToParcel(pcDest, subject);
		pcDest.writeInt(archiveSymNumber);
		pcDest.writeParcelable(tMinSRValues, 0);
		pcDest.writeParcelable(recurrenceRec, 0);
		pcDest.writeLong(stopTime);
		pcDest.writeLong(startTime);
		ParcelableExtension.writeStringToParcel(pcDest, location);
		pcDest.writeInt(nCalOtherUserPrivate);
		ParcelableExtension.writeStringToParcel(pcDest, fileName);
		ParcelableExtension.writeStringToParcel(pcDest, fromPath);
		ParcelableExtension.writeIntListToParcel(pcDest, nlRecurrence);
		ParcelableExtension.writeBooleanToParcel(pcDest, isRecurring);
		pcDest.writeInt(jobID);
	}
	
	private void readFromParcel(Parcel pcSource) {
		Logger.enter();
		subject = ParcelableExtension.readStringFromParcel(pcSource);
		archiveSymNumber = pcSource.readInt();
		tMinSRValues = (TMinSRValues) pcSource.readParcelable(getClass().getClassLoader());
		recurrenceRec = (TRecurrenceRec) pcSource.readParcelable(getClass().getClassLoader());
		stopTime = pcSource.readLong();
		startTime = pcSource.readLong();
		location = ParcelableExtension.readStringFromParcel(pcSource);
		nCalOtherUserPrivate = pcSource.readInt();
		fileName = ParcelableExtension.readStringFromParcel(pcSource);
		fromPath = ParcelableExtension.readStringFromParcel(pcSource);
		nlRecurrence = ParcelableExtension.readIntListFromParcel(pcSource);
		isRecurring = ParcelableExtension.readBooleanFromParcel(pcSource);
		jobID = pcSource.readInt();
	}
	
	public static final Parcelable.Creator<MessageBase> CREATOR = new Parcelable.Creator<MessageBase>() {
		@Override
		public MessageBase createFromParcel(Parcel pcIn) {
			return new MessageBase(pcIn);
		}

		@Override
		public MessageBase[] newArray(int size) {
			return new MessageBase[size];
		}
	};
	
	/**
	 * Initialisiert die Nachricht auf leere Werte
	 */
	protected void empty(){
		// Only these fields are reset; subject, location and fileName stay as they are. fromPath
		// defaults to "in".
		archiveSymNumber = 0;
		tMinSRValues = new TMinSRValues();
		recurrenceRec = new TRecurrenceRec();
		stopTime = 0;
		startTime = 0;
		nCalOtherUserPrivate = 0;
		fromPath = "in";
		nlRecurrence = null;
		isRecurring = false;
		jobID = 0;
	}
	
	/**
	 * Befuellt die Nachricht anhand des Cursors
	 * @param cursor Cursor zum befuellen
	 * @return true, wenn Nachricht vollstaendig aus Cursor gefuellt wurde
	 */
	public boolean fillMessageFromCursor(Cursor cursor) {
		boolean fillingSucceeded = false;
		if(cursor != null){
			try{
				subject = cursor.getString(cursor.getColumnIndex("subject"));
				archiveSymNumber = cursor.getInt(cursor.getColumnIndex("archiveSymNumber"));
				// tMinSRValues and recurrenceRec are filled in place, so they must be non-null
				// here.
				tMinSRValues.fillFromByteArray(cursor.getBlob(cursor.getColumnIndex("tMinSRValues")));
				recurrenceRec.readIntValue(cursor.getInt(cursor.getColumnIndex("recurrenceRec")));
				// stopTimeNew is preferred when the cursor has that column. Otherwise stopTime is
				// read.
				if(cursor.getColumnIndex("stopTimeNew") >= 0){
					stopTime = cursor.getLong(cursor.getColumnIndex("stopTimeNew"));
				} else {
					stopTime = cursor.getLong(cursor.getColumnIndex("stopTime"));
				}
				if(cursor.getColumnIndex("startTimeNew") >= 0){
					startTime = cursor.getLong(cursor.getColumnIndex("startTimeNew"));
				} else {
					startTime = cursor.getLong(cursor.getColumnIndex("startTime"));
				}
				location = cursor.getString(cursor.getColumnIndex("location"));
				nCalOtherUserPrivate = cursor.getInt(cursor.getColumnIndex("nCalOtherUserPrivate"));
				fileName = cursor.getString(cursor.getColumnIndex("fileName"));
				fromPath = cursor.getString(cursor.getColumnIndex("fromPath"));
				nlRecurrence = StaticMethods.byteArrayToIntegerArrayList(cursor.getBlob(cursor.getColumnIndex("nlRecurrence")));
				isRecurring = cursor.getInt(cursor.getColumnIndex("isRecurring")) == 0 ? false : true;
				jobID = cursor.getInt(cursor.getColumnIndex("jobID"));
				fillingSucceeded = true;
			} catch (Exception _e){
				Logger.e("Beim Befuellen der CalMessage aus dem Cursor ist folgende Ausnahmen aufgetreten: "+_e.getMessage());
				empty();
			}
		}
		return fillingSucceeded;
	}
	
	public byte getPriority(){
		return tMinSRValues.getPriority();
	}
	
	public void setPriority(int _nPrio){
		tMinSRValues.setPriority(_nPrio);
	}
	
	public boolean isRSSFeed(){
		return tMinSRValues.isRSSFeed();
	}
	
	public boolean isLiveComment(){
		return tMinSRValues.isLiveComment();
	}
	
	public byte getDoctype(){
		Logger.enter();
		return tMinSRValues.getDoctype();
	}
	
	/**
	 * Ermittelt, ob der Termin an einem Tag stattfdindet und ob der Termin ein Ganztagestermin ist
	 * auslesen der beiden Werte kann ueber das naReturnVal-Array erfolgen
	 * @param theday Wunschtag, wenn NULL, dann wird nur der ganztags/ mehrtags-Wert ohne Bezug auf einen Tag zurueckgegeben
	 * @return int[]-Array mit den Werten, 0- einen oder mehrere Tage, 1-ganztags
	 */
	public int[] GetDateProperties(Time theday)
	{
		int naReturnVal[] = {0,0};
		
		int secondsperday = 24 * 60 * 60;
		
		long startday;
		long endday;
		
		// Integer division truncates to a multiple of 86400, so 90000 becomes 86400. [0] is 1 only
		// when start and stop fall into different such buckets.
		startday = startTime/secondsperday; //nun haben wir den Anfang des Tages des Startzeitpunkts
		startday *= secondsperday;
		endday = stopTime/secondsperday;
		endday *= secondsperday;
		if(startday == endday)
		{
			naReturnVal[0] = 0;
		}
		else
		{
			naReturnVal[0] = 1;
		}
				
		// Without a day, [1] holds just the all-day flag from tMinSRValues.
		if(theday == null)
		{
			if(tMinSRValues.isAllDayEvent())
			{
				naReturnVal[1] = 1;
			}
			else
			{
				naReturnVal[1] = 0;
			}
		}
		else
		{
			Time nstheday = new Time(theday);
			nstheday.hour = 0;
			nstheday.minute = 0;
			nstheday.second = 0;
			nstheday.normalize(true);
			long timethatday = nstheday.toMillis(true) / 1000;
			// The requested day is bucketed the same way as startday. On a match, [1] reports only
			// the all-day flag.
			if((timethatday/secondsperday)*secondsperday == startday) //dann gehen wir den Tag mal an
			{
				if(tMinSRValues.isAllDayEvent())
				{
					naReturnVal[1] = 1;
				}
				else
				{
					naReturnVal[1] = 0;
				}
			}
			else
			{
				long daystart = nstheday.toMillis(true) / 1000;
				// dayend stops 60 short of a full day, so [1] becomes 1 only when the entry starts
				// before daystart and ends after that mark.
				long dayend = daystart + secondsperday - 60;
				if(startTime < daystart && stopTime > dayend)
				{
					naReturnVal[1] = 1;
				}
				else
				{
					naReturnVal[1] = 0;
					// Widened by 59 to one short of the next day. [1] becomes 2 when the entry
					// started earlier and ends within this day.
					dayend = dayend + 59;
					if(startTime < daystart && stopTime >= daystart && stopTime <= dayend)
					{
						naReturnVal[1] = 2;
					}
				}
			}
		}
		return naReturnVal;
	}
	
	public boolean isOtherUserPrivate()
	{
		Logger.enter();
		return (nCalOtherUserPrivate!=0);
	}
	
	public String GetStrMember(Message.eStrMembers eStrMember)
	{
		String strReturnString = null;
		switch(eStrMember)
		{
		case STRM_SUBJECT:
			strReturnString = subject;
			break;
		case STRM_RESUBJECT:
			strReturnString = StaticMethods.reSubject(subject);
			break;
		case STRM_FILENAME:
		// Both file-name members map to the same field.
		case STRM_UNCFILENAME:
			strReturnString = fileName;
			break;
		case STRM_LOCATION:
			strReturnString = location;
			break;
		default:
			Logger.e("eStrMember \""+eStrMember.name()+"\" ist nicht in der MessageBase-Klasse implementiert!");
			break;
		}
		// This never returns null. Members not handled above log an error and yield "".
		if(strReturnString == null)
			strReturnString = "";
		return strReturnString;
	}
	
	/**
	 * Vergleicht, ob die Startzeiten der Nachrichten identisch sind
	 * @param _otherEntry zweite Nachricht, die mit dieser Nachricht verlichen werden soll
	 * @return 0, wenn Zeiten identisch, 1, wenn die eigene Startzeit spaeter ist und -1, wenn die Startzeit der uebergebenen Nachricht spaeter ist
	 */
	public int compareStartTimes(MessageBase _otherEntry){
		int comparedTimes = 0;
		if(startTime > _otherEntry.startTime){
			comparedTimes = 1;
		} else if(_otherEntry.startTime > startTime){
			comparedTimes = -1;
		}
		return comparedTimes;
	}
	
	/**
	 * Liefert die FileName-Property mit vorangestelltem Archivpfad,
	 * sofern nicht bereits ein UNC-Pfad vorliegt
	 * 
	 * @param strArchivePath Pfad des Archives, in dem sich die Nachricht befindet
	 * @return Pfad zur Datei, nie null
	 */
	public String GetStrMember_STRM_FILENAMEPATH(String strArchivePath)
	{
		String strReturnString = "";
		// A fileName starting with a backslash is returned unchanged. Otherwise the tail after the
		// archive folder is preferred. Next comes archive path plus "\" plus fileName, or fileName
		// alone when the archive path is empty.
		if(fileName == null || !fileName.startsWith("\\"))
		{
			strReturnString = GetFilenamePathFromUNC();
			if(strReturnString.length() == 0)
			{
				if(strArchivePath == null)
				{
					Logger.e("Der uebergebene ArchivePath war null!");
				}
				strReturnString = strArchivePath;
				
				if(TextUtils.isEmpty(strReturnString))
				{
					strReturnString = fileName;
				}
				else
				{
					strReturnString = strReturnString + "\\" + fileName;
				}
			}

		}
		else
		{
			strReturnString = fileName;
		}
		if(strReturnString == null)
			strReturnString = "";
		return strReturnString;
	}
	
	/**
	 * Liefert den Filenamenpfad hinter dem Archivverzeichnis des UNC-Pfades
	 */
	public String GetFilenamePathFromUNC()
	{
		String strFileNamePath = "";
		String strUncPath = GetStrMember(Message.eStrMembers.STRM_UNCFILENAME);
		// The result is "" when the UNC name has no "\archive\" segment.
		int nIndex = strUncPath.indexOf("\\archive\\");
		if(nIndex>= 0)
		{
			// This moves to the backslash after "archive". For example, "\\s\archive\a\b" yields
			// "\a\b".
			nIndex += "\\archive".length();
			if(strUncPath.indexOf("\\user", nIndex)==nIndex)
			{
				//user\XXXXXXXX\
				nIndex += "\\user\\XXXXXXXX\\".length();
			}
			strFileNamePath = strUncPath.substring(nIndex);
		}
		return strFileNamePath;
	}
	
	/**
	 * Berechnet, ob Datei ein Pseudoshortcut von Tobitdesk ist oder nicht
	 * @param strArchivePath <code>null</code> wenn nicht vorhanden
	 */
	public boolean isPseudoShortcut(String strArchivePath)
	{
		boolean isPseudoShortcut = false;
		if(strArchivePath != null)
		{
			String strTemp = GetFilenamePathFromUNC();
			if( strTemp.length()!=0)
			{
				strTemp = StaticMethods.getLastPathComponent(strTemp,'\\');
				String strURNPath = GetStrMember(Message.eStrMembers.STRM_UNCFILENAME);
				// The result is true when archive path plus "\" plus the last component of the UNC
				// tail is not found in fileName. A null archive path or a missing archive segment
				// gives false.
				strTemp = strArchivePath + "\\" + strTemp;
				if(strURNPath.indexOf(strTemp)<0)
				{
					isPseudoShortcut = true;
				}
			}
		}
		return isPseudoShortcut;
	}

	/**
	 * Liefert den Dateinamen inklusive Verzeichnisse für den Dateibrowser,
	 * Falls der Pfad beginnt mit "\\", handelt es sich um ein UNC-Pfad und kann direkt
	 * als Pfad verwendet werden
	 * 
	 * @param strArchivePath Pfad des Archives, in dem sich die Nachricht befindet
	 * @return Dateipfad, nie null
	 */
	public String GetStrMemberTStr_STRM_FILENAMEPATH(String strArchivePath)
	{
		String strReturnString = "";
				
		if(fileName==null || !fileName.startsWith("\\"))
		{
			// The archive path is used only when it is non-empty, not itself starting with a
			// backslash, and the entry is not a shortcut. Otherwise fileName is returned as it is.
			if(!TextUtils.isEmpty(strArchivePath) && !strArchivePath.startsWith("\\") && !tMinSRValues.isShortCut())
			{
				strReturnString = GetFilenamePathFromUNC();
				if(TextUtils.isEmpty(strReturnString))
				{
					if(!TextUtils.isEmpty(strArchivePath) && !strArchivePath.startsWith("\\") && !tMinSRValues.isShortCut())
						strReturnString = strArchivePath + "\\" + fileName;
					else
						strReturnString = fileName;
				}
			}
			else
			{
				strReturnString = fileName;
			}
		}
		else
		{
			strReturnString = fileName;
		}
		if(strReturnString == null)
			strReturnString = "";
		return strReturnString;
	}

	/**
	 * Vergleicht zwei MessageBase-Objekte anhand von Betreff, TMinSRValues und Wiederholung
	 */
	public boolean compareMessages(MessageBase _srcMessage) {
		// A null subject equals only a null subject. Times, location and the remaining fields take
		// no part in the comparison.
		boolean bMessagesAreIdentical = TextUtils.equals(subject, _srcMessage.subject);
		bMessagesAreIdentical = bMessagesAreIdentical && tMinSRValues.compareTMinSRV(_srcMessage.tMinSRValues); 
		bMessagesAreIdentical = bMessagesAreIdentical && recurrenceRec.compareTRecurrenceRec(_srcMessage.recurrenceRec);
		return bMessagesAreIdentical;
	}

}
