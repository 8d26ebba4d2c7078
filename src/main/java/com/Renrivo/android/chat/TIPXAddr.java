/*
 * Converts a 12-byte address record between a byte array and public fields: a 32-bit network
 * number, six node bytes and a 16-bit socket. fillFromByteArray reads the fields in that order
 * from an offset, and getAsByteArray writes them back in the same order. xTIPXHeader reads two of
 * these records in a row by passing the returned offset along.
 */
package com.Renrivo.android.chat;

import com.Renrivo.android.Helpers.Logger;
import com.Renrivo.android.Helpers.SendHelper;
import com.Renrivo.android.Helpers.StaticMethods;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class TIPXAddr {
	/** Groesse dieses Structs in Byte */
	public static final int STRUCT_SIZE = 12;	//        int fNetwork; unsigned char Node[6]; short Socket;
	
	public int network = 0;
	public byte[] node = new byte[6];
	public short socket = 0;
	
	public int fillFromByteArray(byte[] _baContent) {
	  return fillFromByteArray(_baContent, 0);
	}
	  
	/**
	 * Returns 0 on a null array, fewer than 12 bytes after _nOffset, or a failed read. Otherwise
	 * it returns the offset just past the record; for example, _nOffset 6 gives 18.
	 */
	public int fillFromByteArray(byte[] _baContent, int _nOffset) {
		Logger.enter();
		int nOffset = 0;
		if (_baContent == null) {
			Logger.e("Das uebergebene ByteArray war null!");		
		} else if ( (_baContent.length - _nOffset) < STRUCT_SIZE) {
			Logger.e("Das uebergebene ByteArray enthielt zu wenig Daten!!");
		} else {
			nOffset = _nOffset;
			try {
				network = StaticMethods.getNextIntValue(_baContent, nOffset);
				nOffset += 4;
				node = new byte[6];
				node = StaticMethods.getNextByteArray(_baContent, nOffset, 6);
				nOffset += 6;
				socket = StaticMethods.getNextShortValue(_baContent, nOffset);
				nOffset += 2;
			}  catch (Exception _e) {
				Logger.e("Ausnahme 025_0001: ", _e);
				nOffset = 0;
			}
		}
		return nOffset;
	}
	
	public byte[] getAsByteArray() {
		Logger.enter();
		byte[] result = null;
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			SendHelper.AddRequestCommand(baos, network);
			// The node bytes are written as they are, so the output is 12 bytes only while node
			// holds exactly six bytes.
			baos.write(node);
			SendHelper.AddRequestCommand(baos, socket);
			result = baos.toByteArray();
			baos.close();    
		} 
		catch (IOException _e)
		{
			Logger.e("Ausnahme 025_0002: ", _e);
			result = null;
		}
		return result;	      
	  }
}
