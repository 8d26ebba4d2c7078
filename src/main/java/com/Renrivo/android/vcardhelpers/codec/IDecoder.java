package com.Renrivo.android.vcardhelpers.codec;

/**
 * Base decoding interface
 */
public interface IDecoder {

    /**
     * Decodes a incoming object
     *
     * @param pValue
     *            Object to decode
     * @return Decoded Object
     * @throws DecoderException
     *             Decoding Exeptions
     */  
    public Object decode(Object pValue) throws DecoderException;
}
