/*
 * Writes request fields into a caller-owned ByteArrayOutputStream through overloads of one static
 * method, picked by argument types. Command words and numbers go through ByteOrder conversions,
 * strings end in one zero byte, and booleans become a single byte of 1 or 0. Each call appends, so
 * the order of calls is the field layout.
 */
package com.Renrivo.android.Helpers;

import com.Renrivo.android.basis.ByteOrder;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class SendHelper {
	
	static public void AddRequestCommand(ByteArrayOutputStream _out, final int _nCommand) throws IOException {
		
		_out.write(ByteOrder.IntegerToIntelDWORD(_nCommand));
	}

	static public void AddRequestCommand(ByteArrayOutputStream _out, final short _sValue) throws IOException {
		
		_out.write(ByteOrder.ShortToIntelWORD(_sValue));
	}

	/**
	 * Only the low eight bits reach the stream, as ByteArrayOutputStream.write(int) does; a byte
	 * of -1 is written as 0xFF.
	 */
	static public void AddRequestCommand(ByteArrayOutputStream _out, final byte _bValue) throws IOException {

		_out.write(_bValue);
	}

	static public void AddRequestCommand(ByteArrayOutputStream _out,final int _nCommand, final String _strValue) throws IOException {

		AddRequestCommand(_out, _nCommand, _strValue, true);
	}

	static public void AddRequestCommand(ByteArrayOutputStream _out,final int _nCommand, String _strValue, final boolean _fAsWindowsEncodedString) throws IOException {
		
		// The type-bit check only logs; the command and string are written either way.
		if ((_nCommand&0x40000000) == 0)
			Logger.e("Das uebergebene Commando war kein PDA_DT_LPSTR!");

		// A null string is sent as an empty one, so only the command word and the zero byte go
		// out.
		if (_strValue == null)
			_strValue = "";
		
		_out.write(ByteOrder.IntegerToIntelDWORD(_nCommand));
		if(_fAsWindowsEncodedString)
		{
			_out.write(StaticMethods.getWindowsEncodedString(_strValue));
		}else
		{
			// getBytes() without a charset uses the platform default encoding.
			_out.write(_strValue.getBytes());
		}
		
		//Null Terminator anhaengen...
		_out.write(0);
	}

	static public void AddRequestCommand(ByteArrayOutputStream _out,final String _strValue) throws IOException {

		AddRequestCommand(_out, _strValue, true);
	}
	
	/**
	 * Like the command form, but writes a bare zero-terminated string with no leading command
	 * word.
	 */
	static public void AddRequestCommand(ByteArrayOutputStream _out,String _strValue, final boolean _fAsWindowsEncodedString) throws IOException {

		if (_strValue == null)
			_strValue = "";

		if(_fAsWindowsEncodedString)
		{
			_out.write(StaticMethods.getWindowsEncodedString(_strValue));
		}else
		{
			_out.write(_strValue.getBytes());
		}
		
		//Null Terminator anhaengen...
		_out.write(0);
	}
	
	static public void AddRequestCommand(ByteArrayOutputStream _out,final int _nCommand, final short _sValue) throws IOException {

		// A missing type bit is only logged; command and value are still written.
		if ((_nCommand&0x20000000) == 0)
			Logger.e("Das uebergebene Commando war kein PDA_DT_WORD!");

		_out.write(ByteOrder.IntegerToIntelDWORD(_nCommand));
		_out.write(ByteOrder.ShortToIntelWORD(_sValue));
	}
	
	static public void AddRequestCommand(ByteArrayOutputStream _out,final int _nCommand, final int _nValue) throws IOException {
		
		if ((_nCommand&0x10000000) == 0)
			Logger.e("Das uebergebene Commando war kein PDA_DT_LONG!");
		
		_out.write(ByteOrder.IntegerToIntelDWORD(_nCommand));
		_out.write(ByteOrder.IntegerToIntelDWORD(_nValue));
	}

	static public void AddRequestCommand(ByteArrayOutputStream _out,final int _nCommand, final byte _bValue) throws IOException {

		if ((_nCommand&0x30000000) == 0)
			Logger.e("Das uebergebene Commando war kein PDA_DT_CHAR!");
		
		_out.write(ByteOrder.IntegerToIntelDWORD(_nCommand));
		_out.write(_bValue);
	}
	
	/**
	 * No type-bit check here; the flag is one byte after the command word.
	 */
	static public void AddRequestCommand(ByteArrayOutputStream _out,final int _nCommand, final boolean _fValue) throws IOException {

		_out.write(ByteOrder.IntegerToIntelDWORD(_nCommand));
		
		if (_fValue)
			_out.write(1);			
		else
			_out.write(0);		
	}

	
}
