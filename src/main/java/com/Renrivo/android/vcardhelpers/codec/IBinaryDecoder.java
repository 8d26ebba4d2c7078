package com.Renrivo.android.vcardhelpers.codec;

/**
 * Binary decoding interface
 */
public interface IBinaryDecoder extends IDecoder {
    /**
     * Decode binary to binary
     * @param pValue Byte buffer to decode
     *
     * @return Decoded Bytes
     * @throws DecoderException
     */
    public byte[] decode(byte[] pValue)  throws DecoderException;
}
