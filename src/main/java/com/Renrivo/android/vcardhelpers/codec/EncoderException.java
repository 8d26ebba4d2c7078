/*
 * Checked exception that carries a message explaining why encoding failed.
 */
package com.Renrivo.android.vcardhelpers.codec;

/**
 * Exeption if Encoding failed
 */
public class EncoderException extends Exception {

    private static final long serialVersionUID = -8112773820598501096L;

    public EncoderException(String pMessage) {
        super(pMessage);
    }

}
