package com.Renrivo.android.interfaces;

import com.Renrivo.android.address.Address;

/**
 * The address comes first here, before return code and id, so keep that order.
 */
public interface ICallbackAddressActionGetAddress
{
	/**
	 * call this after actionGetAddress is complete
	 * 
	 * @param _address
	 * @param _retCode
	 * @param _id
	 */
	public void callbackGetAddressEntry(Address _address, int _retCode, int _id);
}
