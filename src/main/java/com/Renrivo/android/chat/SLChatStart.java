/*
 * Holds a chat start record, a header followed by a user count, a fixed table of 99 user ids and a
 * job id, and converts it to and from its 403-byte wire form. Parsing and writing follow the same
 * field order; unlike SLChatSend it has no locking and exposes its fields directly.
 */
package com.Renrivo.android.chat;

import com.Renrivo.android.Helpers.Logger;
import com.Renrivo.android.Helpers.SendHelper;
import com.Renrivo.android.Helpers.StaticMethods;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class SLChatStart
{
	public SLChatStructBase slChatStructBase = new SLChatStructBase();
	public byte cUsers;
	/**
	 * Always 99 slots; cUsers is stored separately and does not limit how many ids are read or
	 * written.
	 */
	public int[] arUserIDs = new int[99];
	public int dwJobID;
	
	/**
	 * 2 header + 1 count + 99 × 4 ids + 4 job id = 403.
	 */
	public final static int STRUCT_SIZE = 403; //wegen size 99

	public int fillFromByteArray(byte[] _baContent)
	{
		return fillFromByteArray(_baContent, 0);
	}

	/**
	 * Returns the offset past the record, or 0 on null input, short input, a failed header or any
	 * exception.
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
			this.slChatStructBase = new SLChatStructBase();
			nOffset = this.slChatStructBase .fillFromByteArray(_baContent, nOffset);
			if (nOffset<=0)
			{
				return 0;
			}
			
			this.cUsers = _baContent[nOffset];
			nOffset += 1;

			for (int i=0; i<99; i++)
			{
				this.arUserIDs[i] = StaticMethods.getNextIntValue(_baContent, nOffset);
				nOffset += 4;
			}
			
			this.dwJobID= StaticMethods.getNextIntValue(_baContent, nOffset);
			nOffset += 4;
		} 
		catch (Exception _e)
		{
			Logger.e("Ausnahme 018_0001: ", _e);
			nOffset = 0;
		}

		return nOffset;
	}

	public byte[] getAsByteArray()
	{
		Logger.enter();
		byte[] baRetVal = null;
		try
		{
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			baos.write(this.slChatStructBase.getAsByteArray());
			baos.write(cUsers);
			for (int i = 0; i < 99; i++)
			{
				SendHelper.AddRequestCommand(baos, arUserIDs[i]);
			}
			SendHelper.AddRequestCommand(baos, dwJobID);

			baRetVal = baos.toByteArray();
			baos.close();
		} 
		catch (IOException _e)
		{
			Logger.e("Ausnahme 018_0002: ", _e);
			baRetVal = null;
		}
		return baRetVal;
	}

}
