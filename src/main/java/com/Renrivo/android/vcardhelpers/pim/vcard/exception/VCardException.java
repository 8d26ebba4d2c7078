package com.Renrivo.android.vcardhelpers.pim.vcard.exception;

/**
 * A vCard could not be read (malformed text).
 */
public class VCardException extends Exception {
	public VCardException(String _strMessage) {
		super(_strMessage);
	}
}
