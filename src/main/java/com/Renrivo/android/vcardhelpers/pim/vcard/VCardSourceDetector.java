package com.Renrivo.android.vcardhelpers.pim.vcard;

/**
 * Source (producer) of the vCards to import. The importer only creates it; the CardDAV server's
 * vCard 3.0 needs no source-specific handling, so it holds nothing.
 */
public class VCardSourceDetector {
}
