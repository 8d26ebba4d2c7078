/*
 * Callback receiving an id and return code for a put-address request.
 */
package com.Renrivo.android.interfaces;

public interface ICallbackAddressActionPutAddress
{
	public void callbackPutAddress(int _id, int _retCode);
}
