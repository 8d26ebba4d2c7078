package com.Renrivo.android.vcardhelpers.codec;

/**
 * Base string encoding interface
 */
public interface IStringEncoder extends IEncoder {
    /**
     * Encode string to string
     * @param pValue Value to encode
     * @return Encoded string
     * @throws EncoderException
     */
    public String encode(String pValue) throws EncoderException;
}
