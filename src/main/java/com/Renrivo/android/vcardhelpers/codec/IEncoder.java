package com.Renrivo.android.vcardhelpers.codec;

/**
 * Base encoding interface
 */
public interface IEncoder {

    /**
     * Encodes a incoming object
     * 
     * @param pValue
     *            Object to encode
     * @return Encoded Object
     * @throws EncoderException
     *             Encoding Exeptions
     */
    Object encode(Object pValue) throws EncoderException;
}
