/*
 * Two-byte header, a flags byte then a command byte, that SLChatSend, SLChatStart and SLChatTopic
 * parse and write first in their records.
 */
package com.Renrivo.android.chat;

import com.Renrivo.android.Helpers.Logger;

import java.io.ByteArrayOutputStream;

public class SLChatStructBase
{

	private byte bFlags;
	private byte bCommand;
	public final static int STRUCT_SIZE = 2;
	
	public synchronized byte getbFlags() {
		return bFlags;
	}
	public synchronized void setbFlags(byte _bFlags) {
		this.bFlags = _bFlags;
	}
	public synchronized byte getbCommand() {
		return bCommand;
	}
	public synchronized void setbCommand(byte _bCommand) {
		this.bCommand = _bCommand;
	}
	
	public int fillFromByteArray(byte[] _baContent)
	{
		return fillFromByteArray(_baContent, 0);
	}

	/**
	 * Returns _nOffset + 2 after reading flags then command, or 0 when the input is null or has
	 * fewer than 2 bytes left after the offset.
	 */
	public int fillFromByteArray(byte[] _baContent, int _nOffset)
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
			setbFlags(_baContent[nOffset]);
			nOffset++;
			setbCommand(_baContent[nOffset]);
			nOffset++;
		} 
		catch (Exception _e)
		{
			Logger.e("Ausnahme 019_0001: ", _e);
			nOffset = 0;
		}

		return nOffset;
	}

	/**
	 * Returns the two bytes in the order fillFromByteArray reads them, or null if writing throws.
	 */
	public byte[] getAsByteArray()
	{
		Logger.enter();
		byte[] baContent = null;
		try
		{
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			baos.write(this.getbFlags());
			baos.write(this.getbCommand());
			baContent = baos.toByteArray();
			baos.close();
		} 
		catch (Exception _e)
		{
			Logger.e("Ausnahme 019_0002: ", _e);
			baContent = null;
		}
		return baContent;
	}
	
	/**
	 * Bit 0x01 of the flags marks the record as not complete: flags 0x03 gives false, 0x02 gives
	 * true.
	 */
	public boolean isComplete()
	{
		boolean retVal;
		if ((this.getbFlags() & 0x01) == 0x01)
		{
			retVal = false;
		}
		else
		{
			retVal = true;
		}
		return retVal;
	}
	
}
