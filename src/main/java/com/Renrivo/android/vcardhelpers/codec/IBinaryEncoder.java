package com.Renrivo.android.vcardhelpers.codec;

/**
 * Binary Encoding Interface
 */
public interface IBinaryEncoder extends IEncoder {
    /**
     * Encode binary to binary
     * @param pValue Byte buffer to encode
     *
     * @return Encoded Bytes
     * @throws EncoderException
     */
    public byte[] encode(byte[] pValue) throws EncoderException;
}
