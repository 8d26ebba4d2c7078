package com.Renrivo.android.vcardhelpers.pim.vcard.exception;

/**
 * The vCard has a version the parser does not read.
 */
public class VCardVersionException extends VCardException {
	public VCardVersionException(String _strMessage) {
		super(_strMessage);
	}
}
