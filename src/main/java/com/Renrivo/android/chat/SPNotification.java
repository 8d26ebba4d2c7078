/*
 * Holds a fixed-size notification record of 120 bytes: size and version shorts, the notification
 * type sent as its enum ordinal, flags, data size, the user id and a 100-byte inline data block.
 * fillFromByteArray and getAsByteArray read and write these fields in the same order. The getUnion
 * and setUnion methods treat the start of the inline block as a single short or int value.
 */
package com.Renrivo.android.chat;

import com.Renrivo.android.Helpers.Logger;
import com.Renrivo.android.Helpers.SendHelper;
import com.Renrivo.android.Helpers.StaticMethods;
import com.Renrivo.android.basis.ByteOrder;
import com.Renrivo.android.basis.PdaCmdHeader;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class SPNotification
{
	//Members
	public short wSize = STRUCT_SIZE;		// size of the structure
	public short dwVersion = SPN_VERSION_0;		// Format version of the structure
	public PdaCmdHeader.eSPNTypes eSPNType = PdaCmdHeader.eSPNTypes.UNKNOWN;		// Type of the notification, transferred as ordinal
	public int dwFlags = 0;
	public int dwDataSize = 0;	// Size of the notifications data, in bytes
	public int dwOwnUserID = 0;  // ID of the user, to whom the notification should be sent
	public byte[] u_baInlineData = new byte[DATA_SIZE];
	
	
	public Long m_lArchiveId = null;	//additional data, not serialized



	/**
	 * 2 + 2 + 4 + 4 + 4 + 4 bytes of fixed fields plus the 100-byte data block = 120.
	 */
	public final static int STRUCT_SIZE = 120; //DATA_SIZE+20
    /**
     * Byte position of dwDataSize inside the record: 2 size + 2 version + 4 type + 4 flags = 12.
     */
    public final static int DW_DATASIZE_OFFSET = 12;
   
	private final static int DATA_SIZE = 100;
	public final static int SPN_VERSION_0 = 0;
	public int fillFromByteArray(byte[] _baContent)
    {
            return fillFromByteArray(_baContent, 0);
    }

    /**
     * Unlike the chat structs, failure returns -1, not 0, for null input, short input or any
     * exception; success returns the offset past the 120 bytes.
     */
    public int fillFromByteArray(byte[] _baContent, int _nOffset)
    {
    	Logger.enter();
    	int nOffset =  -1;
    	int dwType = 0;
        if (_baContent == null)
        {
                Logger.e("_baContent war null!");
                return nOffset;
        }
        else if (_baContent.length - _nOffset < STRUCT_SIZE)
        {
                Logger.e("Die "+(_nOffset==0? "" : "Rest-")+"Laenge der Daten (" +(_baContent.length - _nOffset)+") war kleiner als die benoetigte Laenge ("+STRUCT_SIZE+")! ");
                return nOffset;
        }
        nOffset = _nOffset;
        try
        {
                this.wSize = StaticMethods.getNextShortValue(_baContent,nOffset);
                nOffset += 2;
                this.dwVersion = StaticMethods.getNextShortValue(_baContent,nOffset);
                nOffset += 2;
                dwType = StaticMethods.getNextIntValue(_baContent,nOffset);
				nOffset += 4;

				// A type number outside the enum's range throws here, and the catch turns that
				// into -1; fields read before it keep their new values.
				this.eSPNType = PdaCmdHeader.eSPNTypes.values()[dwType];
				
                this.dwFlags = StaticMethods.getNextIntValue(_baContent,nOffset);
                nOffset += 4;
                this.dwDataSize = StaticMethods.getNextIntValue(_baContent,nOffset);
                nOffset += 4;
                this.dwOwnUserID = StaticMethods.getNextIntValue(_baContent,nOffset);
				nOffset += 4;
				
				// Always copies the full 100 bytes, whatever dwDataSize says.
				this.u_baInlineData = new byte[DATA_SIZE];
				System.arraycopy(_baContent,nOffset, this.u_baInlineData, 0, this.u_baInlineData.length);
				nOffset += this.u_baInlineData.length;
        }
        catch(Exception _e)
        {
                Logger.e("Ausnahme 021_0001: ", _e);
                nOffset = -1;
        }
        return nOffset;
    }

	public byte[] getAsByteArray()
	{
		Logger.enter();
		byte[] baRetVal = null; 
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		try
		{
    		SendHelper.AddRequestCommand(baos, wSize);
    		SendHelper.AddRequestCommand(baos, dwVersion);
    		SendHelper.AddRequestCommand(baos, eSPNType.ordinal());
    		SendHelper.AddRequestCommand(baos, dwFlags);
    		SendHelper.AddRequestCommand(baos, dwDataSize);
    		SendHelper.AddRequestCommand(baos, dwOwnUserID);
    		baos.write(u_baInlineData);
    		baRetVal = baos.toByteArray();
    		baos.close();
		}
		catch (IOException _e)
		{
			Logger.e("Ausnahme 021_0002: ", _e);
			baRetVal = null;
		}
		return baRetVal;
		
	}
	

	public int getUnionInt()
	{
		return StaticMethods.getNextIntValue(u_baInlineData, 0);
	}
	
	/**
	 * Reads the short at the start of the inline data and widens it to int, so a negative short
	 * stays negative.
	 */
	public int getUnionShort()
	{
		Logger.enter();
		return StaticMethods.getNextShortValue(u_baInlineData, 0);
	}
	
	/**
	 * Zeroes the whole inline block before writing the 4 bytes, so any earlier data past them is
	 * lost; setUnionShort does the same with 2 bytes.
	 */
	public void setUnionInt(int _nUnionIntValue)
	{
		Logger.enter();
		this.u_baInlineData = new byte[DATA_SIZE];
		byte[] baContent = ByteOrder.IntegerToIntelDWORD(_nUnionIntValue);
		System.arraycopy(baContent, 0, this.u_baInlineData, 0, baContent.length);
	}

	public void setUnionShort(short _nUnionShortValue)
	{
		Logger.enter();
		this.u_baInlineData = new byte[DATA_SIZE];
		byte[] baContent = ByteOrder.ShortToIntelWORD(_nUnionShortValue);
		System.arraycopy(baContent, 0, this.u_baInlineData, 0, baContent.length);
	}

}
