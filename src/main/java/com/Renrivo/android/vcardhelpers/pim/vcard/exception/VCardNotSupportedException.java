package com.Renrivo.android.vcardhelpers.pim.vcard.exception;

/**
 * The vCard is well formed but uses something the parser does not support.
 */
public class VCardNotSupportedException extends VCardException {
	public VCardNotSupportedException(String _strMessage) {
		super(_strMessage);
	}
}
