/*
 * Reads and writes a 30-byte packet header: two 16-bit values, two single bytes, then a
 * destination and a source TIPXAddr of 12 bytes each. fillFromByteArray parses the first six bytes
 * itself and then hands the running offset to each address in turn, so the source is read only
 * after the destination succeeds. getAsByteArray emits the same order. TRequestPacket parses this
 * header at the start of its own layout and requires exactly 30 bytes back.
 */
package com.Renrivo.android.chat;

import com.Renrivo.android.Helpers.Logger;
import com.Renrivo.android.Helpers.SendHelper;
import com.Renrivo.android.Helpers.StaticMethods;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class xTIPXHeader {
  public static final int STRUCT_SIZE = 30;	//       short CheckSum, Length;
										//	   byte  TransportCtl, PacketType;
										//     TIPXAddr Dest;
										//	   TIPXAddr Source;
	
  public short checksum = 0, length = 0;
  public byte transportCtl = 0, packetType = 0;
  public TIPXAddr dest = new TIPXAddr();
  public TIPXAddr source = new TIPXAddr();

  public int fillFromByteArray(byte[] _baContent) {
	return fillFromByteArray(_baContent, 0);
  }
  
  /**
   * Returns 0 on null input, short input, an exception or a failing address. Otherwise it returns
   * the offset after the source address; for example, _nOffset 0 gives 30.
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
			checksum = StaticMethods.getNextShortValue(_baContent, nOffset);
			nOffset += 2;
			length = StaticMethods.getNextShortValue(_baContent, nOffset);
			nOffset += 2;
			transportCtl = _baContent[nOffset];
			nOffset ++;
			packetType = _baContent[nOffset];
			nOffset ++;
			// Zwei TIPXAddr-Objekte einlesen: Ziel und Quelle
			dest = new TIPXAddr();
			nOffset = dest.fillFromByteArray(_baContent, nOffset);
			// A 0 from dest means its own checks failed. Stopping here keeps the source from being
			// read at offset 0.
			if (nOffset <= 0) {
				nOffset = 0;
			} else {
				source = new TIPXAddr();
				nOffset = source.fillFromByteArray(_baContent, nOffset);
				// The source check passes along the same 0 result, so callers see one failure
				// value whichever address failed.
				if (nOffset <= 0) {
					nOffset = 0;
				}
			}
		}  catch (Exception _e) {
			Logger.e("Ausnahme 027_0001: ", _e);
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
		SendHelper.AddRequestCommand(baos, checksum);
		SendHelper.AddRequestCommand(baos, length);
		SendHelper.AddRequestCommand(baos, transportCtl);
		SendHelper.AddRequestCommand(baos, packetType);
		baos.write(dest.getAsByteArray());
	    baos.write(source.getAsByteArray());
	    result = baos.toByteArray();
	    baos.close();
	} 
	catch (IOException _e)
	{
		Logger.e("Ausnahme 027_0002: ", _e);
	  result = null;
	}
	return result;	      
  }
}
