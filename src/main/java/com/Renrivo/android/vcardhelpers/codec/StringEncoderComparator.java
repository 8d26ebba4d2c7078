/*
 * Orders objects by the Comparable forms an IStringEncoder produces for them. If encoding either
 * object throws EncoderException, compare returns 0 and so treats the pair as equal.
 */
package com.Renrivo.android.vcardhelpers.codec;

import java.util.Comparator;

/**
 * Implementation of a string encoder compatator
 */
public class StringEncoderComparator implements Comparator{

    private IStringEncoder iStringEncoder;

    public StringEncoderComparator() {
    }

    public StringEncoderComparator(IStringEncoder iStringEncoder) {
        this.iStringEncoder = iStringEncoder;
    }

	@Override
    public int compare(Object o1, Object o2) {
        // It stays 0 when encoding fails, because the empty catch skips the comparison.
        int compareCode = 0;
        try {
            Comparable s1 = (Comparable) iStringEncoder.encode(o1);
            Comparable s2 = (Comparable) iStringEncoder.encode(o2);
            compareCode = s1.compareTo(s2);
        } catch (EncoderException e) {
        }

        return compareCode;
    }
}
