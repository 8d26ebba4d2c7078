/*
 * Holds one chat history entry and converts it to and from its 31-byte wire form. It reads and
 * writes the size, the message, conversation, job and sender ids, a text type byte, a send time
 * and a text length in one fixed order.
 */
package com.Renrivo.android.chat;

import com.Renrivo.android.Helpers.Logger;
import com.Renrivo.android.Helpers.SendHelper;
import com.Renrivo.android.Helpers.StaticMethods;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class TChatHistory
{
//--------------------------------------------------------------------------------------------

public final static int STRUCT_SIZE = 31;

/**
 * Fields are package-private, so only code in this package reads or sets them directly.
 */
short 		cbSize;
int dwMessageId;
int dwConverstionId;
int 	dwJobId;
int dwSender;
byte 	bTextType;
/**
 * Stored as the value filetime2time_t returns for the 8 wire bytes; getAsByteArray converts it
 * back with time_t2filetime.
 */
long 	ftSendTime;
int dwTextLength;

//--------------------------------------------------------------------------------------------

public int fillFromByteArray(byte[] _baContent)
{
        return fillFromByteArray(_baContent, 0);
}

/**
 * Returns the offset past the 31 bytes, e.g. an offset of 5 gives 36, or 0 on null input, short
 * input or any exception.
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
        
        this.cbSize = StaticMethods.getNextShortValue(_baContent,nOffset);
        nOffset += 2;
        this.dwMessageId = StaticMethods.getNextIntValue(_baContent,nOffset);
        nOffset += 4;
        this.dwConverstionId = StaticMethods.getNextIntValue(_baContent,nOffset);
        nOffset += 4;
        this.dwJobId = StaticMethods.getNextIntValue(_baContent,nOffset);
        nOffset += 4;
        this.dwSender = StaticMethods.getNextIntValue(_baContent,nOffset);
        nOffset += 4;
        this.bTextType = _baContent[nOffset];
        nOffset += 1;
        byte[] baFileTime = new byte[8];
        System.arraycopy(_baContent, nOffset, baFileTime, 0, 8);
		this.ftSendTime = StaticMethods.filetime2time_t(baFileTime);
		nOffset += 8;

        this.dwTextLength = StaticMethods.getNextIntValue(_baContent,nOffset);
        nOffset += 4;
    }
    catch(Exception _e)
    {
            Logger.e("Ausnahme 022_0001: ", _e);
            nOffset = 0;
    }
    return nOffset;
}
/**
 * Writes the fields in the order fillFromByteArray reads them; returns null if writing throws
 * IOException.
 */
public byte[] getAsByteArray()
{
	Logger.enter();
	byte[] baRetVal = null;
	ByteArrayOutputStream baos = new ByteArrayOutputStream(); 
	try
	{
		SendHelper.AddRequestCommand(baos, cbSize);
		SendHelper.AddRequestCommand(baos, dwMessageId);
		SendHelper.AddRequestCommand(baos, dwConverstionId);
		SendHelper.AddRequestCommand(baos, dwJobId);
		SendHelper.AddRequestCommand(baos, dwSender);
		SendHelper.AddRequestCommand(baos, bTextType);
		baos.write(StaticMethods.time_t2filetime(ftSendTime));
		SendHelper.AddRequestCommand(baos, dwTextLength);
		baRetVal = baos.toByteArray();
		baos.close();
	}
	catch (IOException _e)
	{
		Logger.e("Ausnahme 022_0002: ", _e);
		baRetVal = null;
	}
	return baRetVal;
}
//--------------------------------------------------------------------------------------------
} //class TChatHistory
