package com.Renrivo.android.vcardhelpers.pim.vcard.exception;

/**
 * A vCard begins inside another vCard (nesting is not supported).
 */
public class VCardNestedException extends VCardNotSupportedException {
	public VCardNestedException(String _strMessage) {
		super(_strMessage);
	}
}
