/*
 * Holds the nine status, option, flag and timestamp fields of one SR entry and moves them between
 * a 29-byte stream record, a Parcel, another instance and single bit flags. Byte input is read
 * either by fillFromByteArray/fillFromDataInputStream, which mirror toByteArray field for field,
 * or by extractTMinSRValues, which reads the same layout at an offset and passes each value
 * through the ByteOrder helpers. The boolean accessors test or change single bits in Status,
 * Options, Flags or FlagsEx, while priority and document type are handled by TsendrecHeader, which
 * receives this instance. Field order is the shared contract between every reader and writer.
 */
package com.Renrivo.android.basis;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.format.Time;

import com.Renrivo.android.Helpers.Logger;
import com.Renrivo.android.Helpers.StaticMethods;
import com.Renrivo.android.david.David;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class TMinSRValues implements Parcelable
{
	
	public static final String SERVER_TIME_ZONE = "Europe/Berlin";
	
	/** Position der SerienRemember */
	public int SRPos;

	/** Serv_TMinSRV_STATUS Status der Serienremember*/
	public short Status;
	
	/** Serv_TMinSRV_OPTMASK_xxx Optionen*/
	public short Options;
	
	/** Serv_TMinSRV_FLAG_xxx Flags nur internal*/
	public int Flags;
	
	/** Serv_TMinSRV_EXFLAG_xxx Flags nur external*/
	public int FlagsEx;
	
	/** Serv_TMinSRV_DISPLAYINFO_xxx Anzeigeinfos*/
	public int DisplayInfo;
	
	/** Serv_TMinSRV_STATUSTIME Zeitstempel Statusänderung*/
	public int   StatusTime;

	/** Serv_TMinSRV_LASTCHANGETIME  Zeitstempel letzter Zugriff (auch sichtlos)*/
	public int   LastChangedTime;

	/** Serv_TMinSRV_EXTOCTYPE Dokumenttyp aus V-Floor*/
	public byte   ExtDocType;

	public TMinSRValues()
	{
		
	}
	
	/**
	 * Decodes a record laid out as toByteArray writes it; read failures are swallowed, so on a
	 * short array the fields past its end stay zero.
	 */
	public TMinSRValues(byte[] _baSource)
	{
		fillFromByteArray(_baSource);
	}

	/**
	 * Copies every field from _oldValues; a null source is only logged, and all fields stay zero.
	 */
	public TMinSRValues(TMinSRValues _oldValues)
	{
		Logger.enter();
		if (_oldValues == null)
		{	
			Logger.e("_oldValues war null!");
		}
		else
		{
			SRPos=_oldValues.SRPos;
			Status=_oldValues.Status;
			Options=_oldValues.Options;
			Flags=_oldValues.Flags;
			FlagsEx=_oldValues.FlagsEx;
			StatusTime=_oldValues.StatusTime;
			LastChangedTime=_oldValues.LastChangedTime;
			ExtDocType=_oldValues.ExtDocType;
			DisplayInfo=_oldValues.DisplayInfo;
		}
	}
	/**
	 * Same field copy as the copy constructor but without a null check, so oldValues must not be
	 * null.
	 */
	public void fillFrom(TMinSRValues oldValues)
	{
		SRPos=oldValues.SRPos;
		Status=oldValues.Status;
		Options=oldValues.Options;
		Flags=oldValues.Flags;
		FlagsEx=oldValues.FlagsEx;
		StatusTime=oldValues.StatusTime;
		LastChangedTime=oldValues.LastChangedTime;
		ExtDocType=oldValues.ExtDocType;
		DisplayInfo=oldValues.DisplayInfo;
	}

	/**
	 * True only when all nine fields match; oldValues must not be null.
	 */
	public boolean compareTMinSRV(TMinSRValues oldValues)
	{
		return
				(SRPos==oldValues.SRPos) &&
				(Status==oldValues.Status) &&
				(Options==oldValues.Options) &&
				(Flags==oldValues.Flags) &&
				(FlagsEx==oldValues.FlagsEx) &&
				(StatusTime==oldValues.StatusTime) &&
				(LastChangedTime==oldValues.LastChangedTime) &&
				(ExtDocType==oldValues.ExtDocType) &&
				(DisplayInfo == oldValues.DisplayInfo);
	}

	/**
	 * Reads the record starting at _nOffset and returns its fixed length so a caller can step to
	 * the next record: 4 SRPos + 2 Status + 2 Options + 4×4 for the flag and time ints + 1
	 * ExtDocType + 4 DisplayInfo = 29. The 29 is returned even when reading fails partway, and
	 * then the remaining fields keep their previous values.
	 */
	public int extractTMinSRValues(byte[] _baData, int _nOffset)
	{
		ByteArrayInputStream is;
		DataInputStream dis;

		is = new ByteArrayInputStream(_baData, _nOffset, _baData.length - _nOffset);
		dis = new DataInputStream(is);

		try
		{
			// Unlike fillFromDataInputStream, each value read here goes through a ByteOrder
			// conversion before it is stored.
			this.SRPos = ByteOrder.IntelDWORDToInteger(dis.readInt());
			this.Status = ByteOrder.IntelWORDToShort(dis.readShort());
			this.Options = ByteOrder.IntelWORDToShort(dis.readShort());
			this.Flags = ByteOrder.IntelDWORDToInteger(dis.readInt());
			this.FlagsEx = ByteOrder.IntelDWORDToInteger(dis.readInt());
			this.StatusTime = ByteOrder.IntelDWORDToInteger(dis.readInt());
			this.LastChangedTime = ByteOrder.IntelDWORDToInteger(dis.readInt());
			this.ExtDocType = dis.readByte();
			this.DisplayInfo = ByteOrder.IntelDWORDToInteger(dis.readInt());
			dis.close();
			is.close();
		}
		catch (IOException e)
		{			
			
		}

		// Groesse der Struktur in Bytes
		return 29;
	}

	/**
	 * Writes the fields with DataOutputStream in the order fillFromDataInputStream reads them,
	 * giving 29 bytes; an IOException yields an empty array instead.
	 */
	public byte[] toByteArray()
	{	
		ByteArrayOutputStream baos;
		DataOutputStream dos;
		byte[] ba;
		
		baos = new ByteArrayOutputStream();
		dos = new DataOutputStream(baos);
		
		try
		{
			dos.writeInt(SRPos);
			dos.writeShort(Status);
			dos.writeShort(Options);
			dos.writeInt(Flags);
			dos.writeInt(FlagsEx);
			dos.writeInt(StatusTime);
			dos.writeInt(LastChangedTime);
			dos.writeByte(ExtDocType);
			dos.writeInt(DisplayInfo);	

			ba = baos.toByteArray();
			
			baos.close();
		}
		catch (IOException _e)
		{
			Logger.e("Ausnahme 098_0001: ", _e);

			ba = new byte[0];
		}

		return ba;
	}
	public void fillFromByteArray(byte[] _baData)
	{
		ByteArrayInputStream is;
		DataInputStream dis;

		is = new ByteArrayInputStream(_baData);
		dis = new DataInputStream(is);
		
		fillFromDataInputStream(dis);
	}	
	/**
	 * Reads straight from dis in toByteArray order, so the stream may hold more data after the
	 * record; a failed read stops at that field and leaves the later fields unchanged.
	 */
	public void fillFromDataInputStream(DataInputStream dis)
	{
		try
		{
			SRPos		  =dis.readInt();
			Status		  =dis.readShort();
			Options		  =dis.readShort();
			Flags		  =dis.readInt();
			FlagsEx		  =dis.readInt();
			StatusTime	  =dis.readInt();
			LastChangedTime=dis.readInt();
			ExtDocType	  =dis.readByte();
			DisplayInfo	  =dis.readInt();
		}
		catch (IOException e)
		{			
			
		}
	}
	
	/**
	 * StaticMethods.convertServerTimeToUTC turns StatusTime into a Time first; with _fWithText the
	 * month appears as a localized short name, otherwise as a number in a day.month.year
	 * hours:minutes form.
	 */
	public String getFullStatusTime(boolean _fWithText)
	{
		Time timGMT=StaticMethods.convertServerTimeToUTC(StatusTime);

		String strTimeRet;
		
		if(_fWithText)
		{
			String[] strMonths = David.getLangParser().getTextArray("SERIE_SHORT_MONTH");
			// The pattern emits the placeholder xxxx where the month belongs, which is replaced by
			// the SERIE_SHORT_MONTH entry at timGMT.month, a 0-based index, so that array must
			// cover indexes 0 to 11.
			strTimeRet = timGMT.format("%d-xxxx-%Y %H:%M").replaceAll("xxxx", strMonths[timGMT.month]);
		}
		else
		{
			strTimeRet = timGMT.format("%d.%m.%Y %H:%M");
		}
		
		return strTimeRet;
	}
	
	public boolean isViewed()
	{
		boolean fRet;
		
		// Status bit 256 (bit 8) marks the entry as viewed; setViewed sets or clears the same bit.
		fRet = ByteOrder.testBitMask(Status, 256);
		
		return fRet;
	}
	
	public void setViewed(boolean _fViewed)
	{
		if(_fViewed)
		{
			Status = ByteOrder.setBitMask(Status, 256);
		}
		else
		{
			Status = ByteOrder.setNotBitMask(Status, 256);
		}
	}
	public boolean isDeleted()
	{
		boolean fRet;
		
		fRet = ByteOrder.testBitMask(Status, 1024);
		
		return fRet;
	}
	
	public boolean isForwarded()
	{
		// 33554432 is bit 25 of FlagsEx; the 16777216 used by the replied pair is bit 24.
		return ByteOrder.testBitMask(FlagsEx, 33554432);
	}
	
	public void setForwarded(boolean _fForwarded)
	{
		if(_fForwarded)
		{
			FlagsEx = ByteOrder.setBitMask(FlagsEx, 33554432);
		}
		else
		{
			FlagsEx = ByteOrder.setNotBitMask(FlagsEx, 33554432);
		}
	}
	
	public boolean isReplied()
	{
		return ByteOrder.testBitMask(FlagsEx, 16777216);
	}
	
	public void setReplied(boolean _fReplied)
	{
		if(_fReplied)
		{
			FlagsEx = ByteOrder.setBitMask(FlagsEx, 16777216);
		}
		else
		{
			FlagsEx = ByteOrder.setNotBitMask(FlagsEx, 16777216);
		}
	}
	
	
	public byte getPriority()
	{
		return TsendrecHeader.GetPriority(Options);
	}

	/**
	 * Values outside 0 to 2 are stored as 0, so setPriority(5) acts like setPriority(0).
	 */
	public void setPriority(int _nPrio)
	{
		if(_nPrio < 0 || _nPrio > 2)
		{
			TsendrecHeader.SetSRPriority(this, 0);
		}
		else
		{
			TsendrecHeader.SetSRPriority(this, _nPrio);
		}
	}
	
	public byte getDoctype()
	{
		return getExtDoctype();
	}
	
	public void setDoctype(byte doctype)
	{
		setExtDoctype(doctype);
	}
	
	/**
	 * TsendrecHeader.GetDocTypeEx derives the type from Options, Flags and ExtDocType together,
	 * and the result is narrowed to a byte; getDoctype returns the same value.
	 */
	public byte getExtDoctype()
	{
		return (byte) TsendrecHeader.GetDocTypeEx(Options, Flags, ExtDocType);
	}
	
	public void setExtDoctype(byte doctype)
	{
		TsendrecHeader.SetSRDocTypeEx(this, doctype);
	}

	/**
	 * Flags bit 1024 is bit 10; the 134217728 used by the no-work-day pair is bit 27.
	 */
	public boolean isAllDayEvent()
	{
		return ByteOrder.testBitMask(Flags,1024);
	}

	public void setAllDayEvent(boolean _fAllDayEvent)
	{
		if(_fAllDayEvent)
		{
			Flags = ByteOrder.setBitMask(Flags, 1024);
		}
		else
		{
			Flags = ByteOrder.setNotBitMask(Flags, 1024);
		}
	}

	public boolean isAllDayNoWorkDay()
	{
		return ByteOrder.testBitMask(Flags,134217728);
	}

	public void setAllDayNoWorkDay(boolean _fAllDayNoWorkDay)
	{
		if(_fAllDayNoWorkDay)
		{
			Flags = ByteOrder.setBitMask(Flags, 134217728);
		}
		else
		{
			Flags = ByteOrder.setNotBitMask(Flags, 134217728);
		}
	}
	
	public boolean isReminderToUser()
	{
		return ByteOrder.testBitMask(FlagsEx,32);
	}
	
	public void setReminderToUser(boolean _fReminderToUser)
	{
		if(_fReminderToUser)
		{
			FlagsEx = ByteOrder.setBitMask(FlagsEx, 32);
		}
		else
		{
			FlagsEx = ByteOrder.setNotBitMask(FlagsEx, 32);
		}
	}

	public boolean isShortCut()
	{
		return ByteOrder.testBitMask(Options,1);
	}
	
	public void setShortCut(boolean _fShortcut)
	{
		if(_fShortcut)
		{
			Options = ByteOrder.setBitMask(Options, 1);
		}
		else
		{
			Options = ByteOrder.setNotBitMask(Options, 1);
		}
	}
	
	public boolean isMainArchive()
	{
		boolean fRet = ByteOrder.testBitMask(Status, 2);
		return fRet;
	}
	public boolean isEmailExtern()
	{
		// has the SR been stored from an EMail in an ToBAssist archive
		boolean fRet = ByteOrder.testBitMask(Options, 32);
		return fRet;
	}

	@Override
	public int describeContents()
	{
		return 0;
	}
	
	public TMinSRValues(Parcel pcIn)
    {
    	readFromParcel(pcIn);
    }
    
	/**
	 * Status and Options are widened to int here and cast back to short in readFromParcel; Parcel
	 * values are positional, so this write order must match that read order exactly.
	 */
	@Override
	public void writeToParcel(Parcel pcDest, int nFlags)
	{

		pcDest.writeInt(SRPos);
		pcDest.writeInt(Status);
		pcDest.writeInt(Options);
		pcDest.writeInt(Flags);
		pcDest.writeInt(FlagsEx);
		pcDest.writeInt(StatusTime);
		pcDest.writeInt(LastChangedTime);
		pcDest.writeByte(ExtDocType);
		pcDest.writeInt(DisplayInfo);
	}
	
	private void readFromParcel(Parcel pcSource)
	{
		SRPos 			= pcSource.readInt();
		Status 			= (short) pcSource.readInt();
		Options 		= (short) pcSource.readInt();
		Flags 			= pcSource.readInt();
		FlagsEx 		= pcSource.readInt();
		StatusTime 		= pcSource.readInt();
		LastChangedTime = pcSource.readInt();
		ExtDocType 		= pcSource.readByte();
		DisplayInfo 	= pcSource.readInt();
	}
	public static final Parcelable.Creator<TMinSRValues> CREATOR = new Parcelable.Creator<TMinSRValues>()
	{
		@Override
		public TMinSRValues createFromParcel(Parcel pcIn)
		{
		    return new TMinSRValues(pcIn);
		}
		
		@Override
		public TMinSRValues[] newArray(int nSize)
		{
		    return new TMinSRValues[nSize];
		}
	};
	/**
	 * Tests FlagsEx bit 16 with a plain mask rather than through ByteOrder; isLiveComment does the
	 * same with bit 2.
	 */
	public boolean isRSSFeed()
	{
		return ((FlagsEx & 0x10) == 16);
	}
	public boolean isLiveComment()
	{
		return (((FlagsEx & 2) == 2));
	}

}
