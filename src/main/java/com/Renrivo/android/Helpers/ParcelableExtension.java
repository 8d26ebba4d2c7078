package com.Renrivo.android.Helpers;

import android.os.Parcel;
import android.os.Parcelable;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Helpers that write optional values behind a flag or count. Each read must mirror its write in
 * the same order, or every later field is misread.
 */
public class ParcelableExtension {
	
	/***
	 * Write a datetime object to the given Parcel
	 * @param _pcDest Parcel to write to
	 * @param _fDate DateTime to write
	 */
	public static void writeDateToParcel(Parcel _pcDest, Date _fDate) {
		// The flag byte comes first so that a null date survives the round trip.
		writeBooleanToParcel(_pcDest, _fDate != null);
		if (_fDate != null) {
			_pcDest.writeLong(_fDate.getTime());
		}
	}
	
	/***
	 * Read a datetime object from a given parcel
	 * @param _pcSource Parcel to read from
	 * @return DateTime Object recreated from parcel
	 */
	public static Date readDateFromParcel(Parcel _pcSource) {
		Date fDate = null;
		if (readBooleanFromParcel(_pcSource)) {
			fDate = new Date();
			fDate.setTime(_pcSource.readLong());
		}
		return fDate;
	}
	
	/**
	 * Stores a boolean value into a parcel object
	 * @param _pcDest Destination parcel to write to
	 * @param _fValue Value to write
	 */
	public static void writeBooleanToParcel(Parcel _pcDest, boolean _fValue) {
		_pcDest.writeByte((byte)(_fValue ? 1 : 0));
	}
	
	/**
	 * Reads a boolean value from a parcel object
	 * @param _pcSource Parcel to read from
	 * @return read Value
	 */
	public static boolean readBooleanFromParcel(Parcel _pcSource) {
		return (_pcSource.readByte() == 1);
	}
	
	/**
	 * Writes the given String to the parcel and handles null
	 * @param _pcDest Parcel object to write to
	 * @param _strStringToWrite String to write
	 */
	public static void writeStringToParcel(Parcel _pcDest, String _strStringToWrite) {
		// The marker byte is -1 for null, 0 for empty, and 1 when the string follows. An empty
		// string is never written itself.
		byte bStringLengthIdentifier = 0; // empty string
		if (_strStringToWrite == null)
			bStringLengthIdentifier = -1; // null string
		else if(_strStringToWrite.length() > 0)
			bStringLengthIdentifier = 1; // string is valid
		_pcDest.writeByte(bStringLengthIdentifier);
		
		if (bStringLengthIdentifier == 1)
			_pcDest.writeString(_strStringToWrite);
	}
	
	/**
	 * Reads a String from a parcel and handles null
	 * @param _pcSource Source Parcel to read from
	 * @return String read
	 */
	public static String readStringFromParcel(Parcel _pcSource) {
		String strReadString = null;
		byte bStringLengthIdentifier = _pcSource.readByte();
		if(bStringLengthIdentifier == 1)
			strReadString = _pcSource.readString();
		else if(bStringLengthIdentifier == 0)
			strReadString = "";
		return strReadString;
	}
	
	/**
	 * Writes the given Integerlist to the parcel and handles null
	 * @param _pcDest Parcel object to write to
	 * @param _nlIntListToWrite IntList to write
	 */
	public static void writeIntListToParcel(Parcel _pcDest, List<Integer> _nlIntListToWrite) {
		// The count is -1 for a null list, 0 for an empty one, and n when n ints follow. Unboxing
		// a null element throws.
		int bStringLengthIdentifier = 0; // empty list
		if (_nlIntListToWrite == null)
			bStringLengthIdentifier = -1; // null list
		else if(_nlIntListToWrite.size() > 0)
			bStringLengthIdentifier = _nlIntListToWrite.size(); // list is valid
		_pcDest.writeInt(bStringLengthIdentifier);
		
		if (bStringLengthIdentifier > 0) {
			for (Integer nValue : _nlIntListToWrite)
				_pcDest.writeInt(nValue);
		}
	}
	
	/**
	 * Reads an Integerlist from a parcel and handles null
	 * @param _pcSource Source Parcel to read from
	 * @return IntList read
	 */
	public static List<Integer> readIntListFromParcel(Parcel _pcSource) {
		int nCount = _pcSource.readInt();
		List<Integer> nlValues = null;
		// Any non-negative count gives a list, so an empty written list comes back empty, not
		// null.
		if (nCount >= 0)
			nlValues = new ArrayList<Integer>();
		
		if(nCount > 0) {
			for (int nIndex = 0; nIndex < nCount; nIndex++)
				nlValues.add(_pcSource.readInt());
		}
		return nlValues;
	}
	
	/**
	 * Writes a byte array to a parcel object
	 * @param _pcDest Destination parcel to write to
	 * @param _baByteArrayToWrite Byte[] to write
	 */
	public static void writeByteArrayToParcel(Parcel _pcDest, byte[] _baByteArrayToWrite) {
		// Null and empty both write length 0, and the reader returns null for both.
		int nByteArrayLength = 0;
		if (_baByteArrayToWrite != null)
			nByteArrayLength = _baByteArrayToWrite.length;
		_pcDest.writeInt(nByteArrayLength);

		if (nByteArrayLength > 0)
			_pcDest.writeByteArray(_baByteArrayToWrite);
	}

	/**
	 * Reads a byte array from a parcel object
	 * @param _pcSource Source parcel to read from
	 * @return byte[] read
	 */
	public static byte[] readByteArrayFromParcel(Parcel _pcSource) {
		int nByteArrayLength = _pcSource.readInt();
		byte[] baByteArray = null;
		// Parcel.readByteArray needs an array of the written length, so the length is read first.
		if (nByteArrayLength > 0) {
			baByteArray = new byte[nByteArrayLength];
			_pcSource.readByteArray(baByteArray);
		}
		return baByteArray;
	}
	
	/**
	 * Writes a StringArray2D to a Parcel
	 * @param _pcDest
	 * @param _strStringArrayArrayToWrite
	 */
	public static void writeStringArrayArrayToParcel(Parcel _pcDest, String[][] _strStringArrayArrayToWrite) {
		int nLength = 0;
		if (_strStringArrayArrayToWrite != null)
			nLength = _strStringArrayArrayToWrite.length;
		// Null and empty outer arrays both write 0 and are read back as null.
		_pcDest.writeInt(nLength);
		for (int nIndex = 0; nIndex < nLength; nIndex++) {
			_pcDest.writeStringArray(_strStringArrayArrayToWrite[nIndex]);
		}
	}
	
	/**
	 * Reads a StringArray2D from a parcel object
	 * @param _pcSource
	 * @return
	 */
	public static String[][] readStringArrayArrayFromParcel(Parcel _pcSource) {
		int nLength = _pcSource.readInt();
		String[][] straaNew = null;
		if (nLength > 0) {
			int[] naDimensions = new int[] {nLength, 2};
			straaNew = (String[][]) Array.newInstance(String.class, naDimensions);
			for (int nIndex = 0; nIndex < nLength; nIndex++) {
				straaNew[nIndex] = _pcSource.createStringArray();
			}
		}
		return straaNew;
	}
	
	public static void writeShortToParcel(Parcel _pcDest, short _sShortToWrite) {
		// A short is stored as a full int and cast back when read.
		_pcDest.writeInt(_sShortToWrite);
	}
	
	public static short readShortFromParcel(Parcel _pcSource) {
		return (short) _pcSource.readInt();
	}
	
	public static void writeParcelableToParcel(Parcel _pcDest, Parcelable _pc) {
		writeBooleanToParcel(_pcDest, _pc != null);
		if (_pc != null)
			_pcDest.writeParcelable(_pc, 0);
	}
	
	public static Parcelable readParcelableFromParcel(Object _object, Parcel _pcSource) {
		Parcelable pReturn = null;
		if(readBooleanFromParcel(_pcSource))
			pReturn = _pcSource.readParcelable(_object.getClass().getClassLoader());
		return pReturn;
	}
	
	public static void writeParcelableArrayToParcel(Parcel _pcDest, Parcelable[] _pc) {
		// -1 marks a null array, and each element carries its own null flag.
		int nCount = (_pc == null ? -1: _pc.length);
		_pcDest.writeInt(nCount);
		if((_pc != null) && (_pc.length > 0)) {
			for (int nIndex = 0; nIndex < _pc.length; nIndex++)
				writeParcelableToParcel(_pcDest, _pc[nIndex]);
		}
	}
	
	public static Parcelable[] readParcelableArrayFromParcel(Object _object, Parcel _pcSource) {
		int nCount = _pcSource.readInt();
		Parcelable[] paParcelables = null;
		if (nCount >= 0)
			paParcelables = new Parcelable[nCount];
		
		if(nCount > 0) {
			for (int nIndex = 0; nIndex < nCount; nIndex++)
				paParcelables[nIndex] = readParcelableFromParcel(_object, _pcSource);
		}

		return paParcelables;
	}
	
	public static void writeLongToParcel(Parcel _pcDest, Long _LongToWrite) {
		// A flag byte 0 means null. Flag 1 is followed by the value.
		if(_LongToWrite == null) {
			_pcDest.writeByte((byte) 0);
		}
		else {
			_pcDest.writeByte((byte) 1);
			_pcDest.writeLong(_LongToWrite);
		}
	}
	
	public static Long readLongFromParcel(Parcel _pcSource) {
		if(_pcSource.readByte() == 1)
			return _pcSource.readLong();
		else
			return null;
	}
}
