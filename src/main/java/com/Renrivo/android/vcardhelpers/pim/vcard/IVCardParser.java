/*
 * Parsers read vCard data from an InputStream and report it to an IVCardInterpreter, throwing
 * IOException or VCardException on failure; cancel is also part of the contract.
 */
package com.Renrivo.android.vcardhelpers.pim.vcard;

import com.Renrivo.android.vcardhelpers.pim.vcard.exception.VCardException;

import java.io.IOException;
import java.io.InputStream;

/**
 * vCard Parser interface
 */
public interface IVCardParser {
     void parse(InputStream is, IVCardInterpreter builder) throws IOException, VCardException;

    void cancel();
}
