/*
 * Holds one chat send record and converts it to and from its fixed 427-byte wire form.
 * fillFromByteArray parses the two-byte SLChatStructBase header first and then the body fields in
 * a fixed order, and getAsByteArray writes them back in that same order. Text goes in through
 * setSzText and comes out through getDataAsString. The accessors, both conversions and setSzText
 * lock on the instance, so a parse is not interleaved with reads or writes through those methods.
 */
package com.Renrivo.android.chat;

import com.Renrivo.android.Helpers.Logger;
import com.Renrivo.android.Helpers.SendHelper;
import com.Renrivo.android.Helpers.StaticMethods;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class SLChatSend{
	
	/**
	 * Sum of the layout read below: 2 header + 4 + 4 + 4 ids + 8 file time + 2 character count +
	 * 399 text + 4 job id = 427.
	 */
	public final static int STRUCT_SIZE = 427;
	
	public SLChatStructBase slChatStructBase = new SLChatStructBase();
	public final static int TEXT_SIZE = 399;
	private int dwMessageId = 0;
	private int dwSenderId = 0; 
	private int dwConversationId = 0;
	/**
	 * Holds the time already converted by filetime2time_t from the 8 file-time bytes on the wire;
	 * getAsByteArray converts it back.
	 */
	private long llTime = 0;
	private short cChars = 0;

	private byte[] szText = new byte[TEXT_SIZE];

	private int dwJobID = 0;
	
	public synchronized int getDwMessageId()
	{
		return dwMessageId;
	}
	public synchronized void setDwMessageId(int _dwMessageId)
	{
		dwMessageId = _dwMessageId;
	}
	
	public synchronized int getDwSenderId()
	{
		return dwSenderId;
	}
	public synchronized void setDwSenderId(int _dwSenderId)
	{
		dwSenderId = _dwSenderId;
	}
	
	public synchronized int getDwConversationId()
	{
		return dwConversationId;
	}
	public synchronized void setDwConversationId(int _dwConversationId)
	{
		dwConversationId = _dwConversationId;
	}
	
	public synchronized long getLlTime()
	{
		return llTime;
	}	
	public synchronized void setLlTime(long _llTime)
	{
		llTime = _llTime;
	}
	
	public synchronized short getcChars()
	{
		return cChars;
	}
	public synchronized void setcChars(short _cChars)
	{
		cChars = _cChars;
	}
	
	public synchronized int getDwJobID()
	{
		return dwJobID;
	}
	public synchronized void setDwJobID(int _dwJobID)
	{
		dwJobID = _dwJobID;
	}
	
	public int fillFromByteArray(byte[] _baContent)
	{
		return fillFromByteArray(_baContent, 0);
	}

	/**
	 * Returns the offset just past the record, e.g. offset 10 gives 437, or 0 when the input is
	 * null, too short, the header fails or a read throws; fields read before a failure keep their
	 * new values.
	 */
	public synchronized int fillFromByteArray(byte[] _baContent, int _nOffset)
	{		
		if (_baContent == null)
		{
			Logger.e("Das uebergebene ByteArray war null!");
			return 0;
		}
		if (_baContent.length - _nOffset < STRUCT_SIZE)
		{
			Logger.e("Das uebergebene ByteArray enthielt zu wenig Daten!!");
			return 0;
		}

		int nOffset = _nOffset;
		try
		{
			this.slChatStructBase = new SLChatStructBase();
			// The header parser returns the offset after its two bytes, or 0 on failure, so a
			// non-positive result stops the parse here.
			nOffset = this.slChatStructBase.fillFromByteArray(_baContent, nOffset);
			if (nOffset<=0)
			{
				return 0;
			}
	
			this.dwMessageId = StaticMethods.getNextIntValue(_baContent, nOffset);
			nOffset += 4;

			this.dwSenderId = StaticMethods.getNextIntValue(_baContent, nOffset);
			nOffset += 4;

			this.dwConversationId = StaticMethods.getNextIntValue(_baContent, nOffset);
			nOffset += 4;

			
			byte[] baFileTime = new byte[8];
			System.arraycopy(_baContent, nOffset, baFileTime, 0, 8);
			this.llTime = StaticMethods.filetime2time_t(baFileTime);
			nOffset += 8;

			this.cChars = StaticMethods.getNextShortValue(_baContent, nOffset);
			nOffset += 2;

			// hier muesste man eventuell vorher cChars anpassen
			this.szText = new byte[TEXT_SIZE];
			// Always copies all 399 bytes, whatever cChars value was just read.
			System.arraycopy(_baContent, nOffset, this.szText, 0, this.szText.length);
			nOffset += this.szText.length;

			this.dwJobID = StaticMethods.getNextIntValue(_baContent, nOffset);
			nOffset += 4;
		} 
		catch (Exception _e)
		{
			Logger.e("Ausnahme 017_0001: ", _e);
			nOffset = 0;
		}

		return nOffset;
	}

	/**
	 * Writes the fields in the same order fillFromByteArray reads them, starting with the header
	 * bytes; returns null if the stream reports an IOException.
	 */
	public synchronized byte[] getAsByteArray()
	{
		Logger.enter();
		byte[] baContent = null;
		try
		{
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			baos.write(slChatStructBase.getAsByteArray());
			SendHelper.AddRequestCommand(baos, dwMessageId);
			SendHelper.AddRequestCommand(baos, dwSenderId);
			SendHelper.AddRequestCommand(baos, dwConversationId);
			baos.write(StaticMethods.time_t2filetime(llTime));
			SendHelper.AddRequestCommand(baos, cChars);
			baos.write(this.szText);
			SendHelper.AddRequestCommand(baos, dwJobID);

			baContent = baos.toByteArray();
			baos.close();
		} 
		catch (IOException _e)
		{
			Logger.e("Ausnahme 017_0002: ", _e);
			baContent = null;
		}
		
		return baContent;
	}
	
	public String getDataAsString()
	{
		String strData = "";
		if (this.szText != null)
		{
			synchronized (this.szText)
			{
				// The text ends at the first zero byte found by findNextNullInByteArray and is
				// decoded with the platform default charset; the lock is on the current buffer
				// array, not on the instance.
				int nNullIndex = StaticMethods.findNextNullInByteArray(this.szText, 0);
				strData = new String(this.szText, 0, nNullIndex);
			}
		}
		return strData;
	}

	public int setSzText(byte[] _baNewSzText)
	{
		return setSzText(_baNewSzText, 0);
	}

	/**
	 * Replaces the buffer with a zeroed one before copying, so earlier text is gone even when the
	 * input is null. At most 398 bytes are copied so the last byte stays zero: 10 bytes from
	 * offset 0 copy 10, and 500 bytes copy 398 after a warning. cChars is left unchanged, so
	 * callers set it themselves.
	 */
	public synchronized short setSzText(byte[] _baNewSzText, int _nOffset)
	{ // as we don't know the real size of the szText-value, we'll return the
		// real copied size!
		Logger.enter();

		short sSizeToCopy = 0;

		this.szText = new byte[TEXT_SIZE];

		if (_baNewSzText == null)
		{
			Logger.e("_baNewSzText darf nicht null sein!");
		} 
		else
		{
			if (_baNewSzText.length - _nOffset > TEXT_SIZE)
			{
				Logger.w("Es waren mehr Daten im ByteArray als TEXT_SIZE!");
			}
			// one byte stays free for the terminating '\0'
			int nRealMaxTextSize = TEXT_SIZE - 1;
			// Shorter input shrinks the count to what remains after the offset.
			if (_baNewSzText.length - _nOffset < nRealMaxTextSize)
			{
				nRealMaxTextSize = _baNewSzText.length - _nOffset;
			}
			sSizeToCopy = (short) (nRealMaxTextSize);
			System.arraycopy(_baNewSzText, _nOffset, this.szText, 0, sSizeToCopy);
		}
		return sSizeToCopy;
	}
}
