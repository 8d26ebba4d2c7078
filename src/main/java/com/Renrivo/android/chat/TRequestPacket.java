/*
 * Represents a 576-byte request packet: a 30-byte xTIPXHeader, 34 bytes of command fields and a
 * 512-byte data area, u_Data, whose contents callers interpret themselves. fillFromByteArray lets
 * the header parse a copy of the input first, then reads the remaining fields in layout order.
 * getAsByteArray writes the same order back. The data area is reached only through
 * getUnionByteArray and setUnionByteArray.
 */
package com.Renrivo.android.chat;

import com.Renrivo.android.Helpers.Logger;
import com.Renrivo.android.Helpers.SendHelper;
import com.Renrivo.android.Helpers.StaticMethods;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Arrays;

public class TRequestPacket {
	/** Groesse dieses Structs in Byte */
	public static final int STRUCT_SIZE = 576;	//        xTIPXHeader xxHdr; short What, FuncNr; short Status;
		    							//		  unsigned int Flags, ExtFlags; int GID; 
		    							//        Byte Options; int UID;
		    							//        short Anzahl; int Pos; short Offset; 
		    							//        byte Reserve1; short DataSize;
		    							//        union u_Data; // 512Byte !!!
		    
	/** Size of the Union-Member1 Array (TRequestPacket::u_Data) in Byte */
	public static final int UNION_SIZE = 512;
	public static final int MAX_REC_NO_DWORDS = 349;
	public static final int MAX_REC_NRS = 228;	// 228 REC-Nummern
	public static final int INVALID_RECNO = -1; // memset (Data,0xff,sizeOf(Data)) = Ungueltige Rec-Nummer

	public xTIPXHeader xxHdr = new xTIPXHeader();
	public short What, FuncNr;
	public short Status;
	public int Flags, ExtFlags;
	public int GID;
	public byte Options;
	public int UID;
	public short Anzahl;
	public int Pos;
	public short Offset;
	public byte[] Reserve1 = new byte[1];
	public short DataSize;
	/**
	 * setUnionByteArray copies into this array in place, while fillFromByteArray replaces it with
	 * the array returned by getNextByteArray.
	 */
	private byte[] u_Data = new byte[UNION_SIZE];

	public int fillFromByteArray(byte[] _baContent) {
	  return fillFromByteArray(_baContent, 0);
	}
	  
	/**
	 * Returns 0 on null input, fewer than 576 bytes after _nOffset, a header that does not report
	 * exactly 30 bytes, or an exception. Otherwise it returns the offset after u_Data; for
	 * example, _nOffset 10 gives 586.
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
				// Zuerst xxHdr
				xxHdr = new xTIPXHeader();
				// The header parses a copy that starts at _nOffset, so its result is relative to
				// that copy and must equal 30 for a complete header.
				nOffset = xxHdr.fillFromByteArray(Arrays.copyOfRange(_baContent, _nOffset, _baContent.length));
				if (nOffset != xTIPXHeader.STRUCT_SIZE) {
					nOffset = 0;
				} else {
					// Turns the header's relative offset back into a position in _baContent: with
					// _nOffset 10, reading continues at 40.
					nOffset += _nOffset;
					What = StaticMethods.getNextShortValue(_baContent, nOffset);
					nOffset += 2;
					FuncNr = StaticMethods.getNextShortValue(_baContent, nOffset);
					nOffset += 2;
					Status = StaticMethods.getNextShortValue(_baContent, nOffset);
					nOffset += 2;
					Flags = StaticMethods.getNextIntValue(_baContent, nOffset);
					nOffset += 4;
					ExtFlags = StaticMethods.getNextIntValue(_baContent, nOffset);
					nOffset += 4;
					GID = StaticMethods.getNextIntValue(_baContent, nOffset);
					nOffset += 4;
					Options = _baContent[nOffset];
					nOffset++;
					UID = StaticMethods.getNextIntValue(_baContent, nOffset);
					nOffset += 4;
					Anzahl = StaticMethods.getNextShortValue(_baContent, nOffset);
					nOffset += 2;
					Pos = StaticMethods.getNextIntValue(_baContent, nOffset);
					nOffset += 4;
					Offset = StaticMethods.getNextShortValue(_baContent, nOffset);
					nOffset += 2;
					Reserve1[0] = _baContent[nOffset];
					nOffset++;
					DataSize = StaticMethods.getNextShortValue(_baContent, nOffset);
					nOffset += 2;
					u_Data = new byte[UNION_SIZE];
					// u_Data now holds packet bytes 64 to 575, counted from _nOffset, since the
					// header and command fields take the first 64 bytes.
					u_Data = StaticMethods.getNextByteArray(_baContent, nOffset, UNION_SIZE);
					nOffset += UNION_SIZE;
				}
			} catch (Exception _e) {
				Logger.e("Ausnahme 026_0001: ", _e);
				nOffset = 0;
			}
		}
		return nOffset;
	}  

	/**
	 * Writes the fields in the same order fillFromByteArray reads them. Reserve1 and u_Data go out
	 * raw, and u_Data always goes out at its full array length.
	 */
	public byte[] getAsByteArray() {
		Logger.enter();
		byte[] result = null;
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			baos.write(xxHdr.getAsByteArray());
			SendHelper.AddRequestCommand(baos, What);
			SendHelper.AddRequestCommand(baos, FuncNr);
			SendHelper.AddRequestCommand(baos, Status);
			SendHelper.AddRequestCommand(baos, Flags);
			SendHelper.AddRequestCommand(baos, ExtFlags);
			SendHelper.AddRequestCommand(baos, GID);
			SendHelper.AddRequestCommand(baos, Options);
			SendHelper.AddRequestCommand(baos, UID);
			SendHelper.AddRequestCommand(baos, Anzahl);
			SendHelper.AddRequestCommand(baos, Pos);
			SendHelper.AddRequestCommand(baos, Offset);
			baos.write(Reserve1);
			SendHelper.AddRequestCommand(baos, DataSize);
			baos.write(u_Data);
			result = baos.toByteArray();
			baos.close();
		} 
		catch (IOException _e)
		{
			Logger.e("Ausnahme 026_0002: ", _e);
			result = null;
		}
		return result;	      
	}
	  
	// Getter und Setter fuer das Array u_Data
	public byte[] getUnionByteArray() {
		// Returns the internal array itself, so changes the caller makes show up in the next
		// getAsByteArray.
		return u_Data;
	}
	  
	/**
	 * Returns false for null input or for more than 512 bytes. An empty array succeeds and changes
	 * nothing.
	 */
	public boolean setUnionByteArray(byte[] _baData) {
		boolean bResult = false;
		if (_baData != null) {
			if (_baData.length > UNION_SIZE) {
				Logger.e("Das uebergebene ByteArray war zu lang (" + _baData.length + " > " + UNION_SIZE + "!");
			} else {
				try {
					// Copies into the existing array without clearing it first: writing 10 bytes
					// changes only indices 0 to 9, and the other 502 keep their earlier values.
					System.arraycopy(_baData, 0, u_Data, 0, _baData.length);
					bResult = true;
				} catch (Exception _e) {
					Logger.e("Befuellen des ByteArrays schlug fehl!");
				}
			}
		}
		return bResult;
	}
}
