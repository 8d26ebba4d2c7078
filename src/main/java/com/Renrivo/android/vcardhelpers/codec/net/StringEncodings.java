/*
 * Charset names shared as constants inside the net codec package.
 */
package com.Renrivo.android.vcardhelpers.codec.net;

interface StringEncodings {
    public static final String US_ASCII = "US-ASCII";
    public static final String UTF8 = "UTF-8";
}
