package com.Renrivo.android.Helpers.AddressAccounts;

/**
 * AddressSyncService stops itself after every callbackUpdateSyncStatus call.
 */
public interface ICallbackSyncAction
{
    /**
     * Setzt die Anzahl der Kontakte, die man benoetigt zur Berechnung
     * @param _nNumerOfSyncContacts
     */
    public void callbackSetTotalSyncCount(int _nNumerOfSyncContacts);

    public void callbackIncrementAddressesCount();

    public void callbackUpdateSyncStatus(int _nErrorCode);

}
