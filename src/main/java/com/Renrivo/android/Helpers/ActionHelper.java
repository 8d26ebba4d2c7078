/*
 * Protected overloads let subclasses append a command code to a request being built in a
 * ByteArrayOutputStream, optionally followed by a string, short, int, byte or boolean value. Each
 * one forwards its arguments unchanged to the matching SendHelper overload. The public Time
 * overload converts the date with StaticMethods.convertUTCToServerTime and then sends it through
 * the int overload.
 */
package com.Renrivo.android.Helpers;

import android.text.format.Time;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class ActionHelper {

	// Wrapped HelperMethods:
	protected void AddRequestCommand(ByteArrayOutputStream _out,
			int _nCommand) throws IOException {

		SendHelper.AddRequestCommand(_out, _nCommand);
	}

	protected void AddRequestCommand(ByteArrayOutputStream _out,
			int _nCommand, String _strValue) throws IOException {
		SendHelper.AddRequestCommand(_out, _nCommand, _strValue);
	}

	/**
	 * The flag is passed through as given; what each value means for the string's encoding is
	 * decided by SendHelper.
	 */
	protected void AddRequestCommand(ByteArrayOutputStream _out,
			int _nCommand, String _strValue,
			boolean _fAsWindowsEncodedString) throws IOException {
		SendHelper.AddRequestCommand(_out, _nCommand, _strValue,
				_fAsWindowsEncodedString);
	}

	protected void AddRequestCommand(ByteArrayOutputStream _out,
			int _nCommand, short _sValue) throws IOException {
		SendHelper.AddRequestCommand(_out, _nCommand, _sValue);
	}

	protected void AddRequestCommand(ByteArrayOutputStream _out,
			int _nCommand, int _nValue) throws IOException {
		SendHelper.AddRequestCommand(_out, _nCommand, _nValue);
	}

	protected void AddRequestCommand(ByteArrayOutputStream _out,
			int _nCommand, byte _bValue) throws IOException {
		SendHelper.AddRequestCommand(_out, _nCommand, _bValue);
	}

	protected void AddRequestCommand(ByteArrayOutputStream _out,
			int _nCommand, boolean _fValue) throws IOException {
		SendHelper.AddRequestCommand(_out, _nCommand, _fValue);
	}

	public void AddRequestCommand(ByteArrayOutputStream _out,
			int _nPDAPDateType, Time _tDate) throws IOException {

		// The cast to int makes the int overload the one chosen, not the short or byte one, and
		// the date type serves as the command code.
		AddRequestCommand(_out, _nPDAPDateType,
				(int) StaticMethods.convertUTCToServerTime(_tDate));
	}

}
