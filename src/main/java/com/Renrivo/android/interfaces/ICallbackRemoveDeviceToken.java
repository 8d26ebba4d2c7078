package com.Renrivo.android.interfaces;

/**
 * Reports return code and id once the device token removal completes.
 */
public interface ICallbackRemoveDeviceToken {
	/**
	 * Call this after actionRemoveDeviceToken is complete
	 * 
	 * @param _retCode
	 * @param _id
	 */
	public void callbackRemoveDeviceToken(int _retCode, int _id);
}
