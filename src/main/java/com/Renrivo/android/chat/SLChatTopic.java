/*
 * Holds a chat topic record, a header, a record number and a 260-byte zero-padded archive name,
 * and converts it to and from its 266-byte wire form; getSzArchiveAsString turns the name into
 * text.
 */
package com.Renrivo.android.chat;

import com.Renrivo.android.Helpers.Logger;
import com.Renrivo.android.Helpers.SendHelper;
import com.Renrivo.android.Helpers.StaticMethods;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class SLChatTopic
{
	/**
	 * Starts null and is only created by fillFromByteArray, so it must be assigned before
	 * getAsByteArray is called.
	 */
	public SLChatStructBase slChatStructBase;
	public int dwRecordNumber = 0;
	public byte[] szArchive = new byte[TOPICNAME_SIZE];

	/**
	 * 65 × 4 = 260 bytes; 2 header + 4 record number + 260 gives STRUCT_SIZE 266.
	 */
	private final static int TOPICNAME_SIZE = 65 * 4;
	public final static int STRUCT_SIZE = 266;
	
	public int fillFromByteArray(byte[] _baContent)
	{
		return fillFromByteArray(_baContent, 0);
	}

	/**
	 * Returns the offset past the record, or 0 when the input is null, too short, the header fails
	 * or a copy throws.
	 */
	public int fillFromByteArray(byte[] _baContent, int _nOffset)
	{
		Logger.enter();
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
			this.slChatStructBase= new SLChatStructBase();
			nOffset = this.slChatStructBase.fillFromByteArray(_baContent, nOffset);
			if (nOffset<=0) return 0;
				
			this.dwRecordNumber = StaticMethods.getNextIntValue(_baContent, nOffset);
			nOffset += 4;

			this.szArchive = new byte[TOPICNAME_SIZE];
			System.arraycopy(_baContent, nOffset, this.szArchive, 0, this.szArchive.length);
			nOffset += this.szArchive.length;
		} 
		catch (Exception _e)
		{
			Logger.e("Ausnahme 020_0001: ", _e);
			nOffset = 0;
		}

		return nOffset;
	}
	
	public byte[] getAsByteArray()
	{
		Logger.enter();
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		byte[] baRetVal = null;
		try
		{
			baos.write(this.slChatStructBase.getAsByteArray());
			SendHelper.AddRequestCommand(baos, dwRecordNumber);
			baos.write(this.szArchive);

			baRetVal = baos.toByteArray();
			baos.close();
		} 
		catch (IOException _e)
		{
			Logger.e("Ausnahme 020_0002: ", _e);
			baRetVal = null;
		}
		return baRetVal;
	}

	public String getSzArchiveAsString()
	{
		Logger.enter();
		// The name ends at the first zero byte and is decoded with the platform default charset.
		int nNullIndex = StaticMethods.findNextNullInByteArray(this.szArchive, 0);
		String strArchiveString = new String(this.szArchive, 0, nNullIndex);
		Logger.d("strArchiveString: "+strArchiveString);
		return strArchiveString;
	}

}
