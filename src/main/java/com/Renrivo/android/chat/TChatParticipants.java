/*
 * Holds a variable-length participant list: a short count followed by that many int user ids,
 * parsed into a list and written back out.
 */
package com.Renrivo.android.chat;

import com.Renrivo.android.Helpers.Logger;
import com.Renrivo.android.Helpers.SendHelper;
import com.Renrivo.android.Helpers.StaticMethods;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class TChatParticipants 
{
/**
 * Minimum length the parser accepts, the 2-byte count plus one 4-byte id; the real length depends
 * on cbCount.
 */
public final static int STRUCT_SIZE = 6;

public short cbCount;
public ArrayList <Integer> dwUsers = new ArrayList <Integer>(); //DYNARRAY

public int fillFromByteArray(byte[] _baContent)
{
        return fillFromByteArray(_baContent, 0);
}

public int fillFromByteArray(byte[] _baContent, int _nOffset)
{
	Logger.enter();
	
	int nOffset = 0;
	if (_baContent == null)
	{
		Logger.e("Das uebergebene ByteArray war null!");
		return nOffset;
	}
	if (_baContent.length - _nOffset < STRUCT_SIZE)
	{
		Logger.e("Das uebergebene ByteArray enthielt zu wenig Daten!!");
		return nOffset;
	}

	nOffset = _nOffset;
    try
    {
    	this.cbCount = StaticMethods.getNextShortValue(_baContent,nOffset);
        nOffset += 2;
        this.dwUsers = new ArrayList <Integer> ();
		// A count of zero or less reads no ids; each id moves the offset by 4, so 3 users end at
		// _nOffset + 14.
		for (int i = 0; i < this.cbCount; i++)
		{
			this.dwUsers.add(StaticMethods.getNextIntValue(_baContent,nOffset));
			nOffset += 4;
		}
        
        
    }
    catch(Exception _e)
    {
            Logger.e("Ausnahme 023_0001: ", _e);
            nOffset = 0;
    }
    return nOffset;
}
	/**
	 * Writes cbCount as stored, then every id in dwUsers, so callers keep the two in step; returns
	 * null on IOException.
	 */
	public byte[] getAsByteArray()
	{
		Logger.enter();
        try
        {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
			SendHelper.AddRequestCommand(baos, cbCount);
			for(int i = 0; i< this.dwUsers.size(); i++)
			{
				SendHelper.AddRequestCommand(baos, this.dwUsers.get(i).intValue());
			}
 			
            byte[] ret = baos.toByteArray();
            baos.close();
            return ret;

        }
        catch (IOException _e)
        {
                Logger.e("Ausnahme 023_0002: ", _e);
        }
        return null;
	}




}//TChatParticipants
