/*
 * Checked exception that carries a message explaining why decoding failed.
 */
package com.Renrivo.android.vcardhelpers.codec;

/**
 * Exeption if Decoding failed
 */
public class DecoderException extends Exception {

	private static final long serialVersionUID = -1315051953604789788L;

	public DecoderException(String pMessage) {
		super(pMessage);
	}
}
