package com.Renrivo.android.vcardhelpers.codec;

/**
 * Base string decoding interface
 */
public interface IStringDecoder extends IDecoder {
    /**
     * Decode string to string
     * @param pValue Value to decode
     * @return decoded value
     * @throws DecoderException
     */
    public String decode(String pValue) throws DecoderException;
}
