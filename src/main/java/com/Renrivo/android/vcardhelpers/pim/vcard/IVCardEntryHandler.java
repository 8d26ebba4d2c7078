package com.Renrivo.android.vcardhelpers.pim.vcard;

/**
 * vCard entry handler
 */
public interface IVCardEntryHandler {
    /**
     * Call when parse starts
     */
    public void onStart();

    /**
     * Call when entry was created
     *
     * @param entry
     *            VCard entry
     */
    public void onEntryCreated(VCardEntry entry);

    /**
     * Call when parse ends
     */
    public void onEnd();
}
