/*
 * Holds a message's recipients in To, Cc and Bcc groups, each as a vector of Address objects plus
 * a string form, and removeAll empties every group.
 */
package com.Renrivo.android.address;

import com.Renrivo.android.Helpers.Logger;

import java.util.Vector;

public class AddressList {

	public static final int TO = 0;
	public static final int CC = 1;
	public static final int BCC = 2;
	public static final int EMPTY = 3;

	/**
	 * The constructor never creates this vector, so callers must check it for null before using
	 * it.
	 */
	public Vector<Address> vectorTo;
	public String strTo;

	public String strCc;
	public String strBcc;

	private Vector<Address> vectorCc;
	private Vector<Address> vectorBcc;

	public byte docType;

	public AddressList() {
		strTo = "";
		strCc = "";
		strBcc = "";
		docType = 2;
	}

	public String getString(byte docType, Address address) {
		Logger.toImplement();
		return "";
	}

	/**
	 * The vectors may still be null, so each one is cleared only when present; every string goes
	 * back to empty, as the constructor leaves it.
	 */
	public void removeAll() {

		if (vectorTo != null) {
			vectorTo.removeAllElements();
		}
		strTo = "";
		if (vectorCc != null) {
			vectorCc.removeAllElements();
		}
		strCc = "";
		if (vectorBcc != null) {
			vectorBcc.removeAllElements();
		}
		strBcc = "";
	}
}
