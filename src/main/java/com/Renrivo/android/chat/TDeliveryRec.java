/*
 * Maps a fixed 19-byte record between a byte array and public fields: one delivery byte, eight
 * 16-bit accounting times and one 16-bit time. fillFromByteArray reads the fields in that order
 * from a start offset, and getAsByteArray writes them back in the same order through SendHelper.
 * The two methods therefore share one layout, and a change to either must be made in both.
 */
package com.Renrivo.android.chat;

import com.Renrivo.android.Helpers.Logger;
import com.Renrivo.android.Helpers.SendHelper;
import com.Renrivo.android.Helpers.StaticMethods;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class TDeliveryRec {
	/** Groesse dieses Structs in Byte */
	public static final int STRUCT_SIZE = 19;	// Byte delivery; short AccountingTimes[MaxLines]; short Time;
	public byte delivery;
	public short[] AccountingTimes = new short[8];
	public short Time;

	public int fillFromByteArray(byte[] _baContent) {
	  return fillFromByteArray(_baContent, 0);
	}
	  
	/**
	 * Returns 0 when the array is null, has fewer than 19 bytes after _nOffset, or a read throws.
	 * Otherwise it returns the offset reached; for example, _nOffset 0 gives 17.
	 */
	public int fillFromByteArray(byte[] _baContent, int _nOffset) {
		Logger.enter();
		int nOffset = 0;
		if (_baContent == null) {
			Logger.e("Das uebergebene ByteArray war null!");
		} else if ( (_baContent.length - _nOffset) < STRUCT_SIZE) {
			Logger.e("Das uebergebene ByteArray enthielt zu wenig Daten!!");
		} else {
			try {
				nOffset = _nOffset;
				delivery = _baContent[nOffset];
				nOffset++;
				
				// Each entry takes two bytes, so with _nOffset 0 the eight times occupy bytes 1 to
				// 16.
				for(int i=0;i<AccountingTimes.length;i++){
					AccountingTimes[i] = StaticMethods.getNextShortValue(_baContent, nOffset);
					nOffset += 2;
					
				}
				
				// Der zurueckgegebene Offset zeigt auf den Beginn von Time
				Time = StaticMethods.getNextShortValue(_baContent, nOffset);
			} catch (Exception _e) {
				Logger.e("Ausnahme 024_0001: ", _e);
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
			baos.write(delivery);
			for(int i=0;i<AccountingTimes.length;i++){
				SendHelper.AddRequestCommand(baos, AccountingTimes[i]);	
			}
			SendHelper.AddRequestCommand(baos, Time);
			result = baos.toByteArray();
			baos.close();
		} catch (IOException _e)
		{
			Logger.e("Ausnahme 024_0002: ", _e);
			result = null;
		}
		return result;	      
	  }
}
