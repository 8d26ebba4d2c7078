package com.Renrivo.android.interfaces;

import com.Renrivo.android.david.globals;

/**
 * Narrower contract holding only the client version result, matching the client method of
 * ICallbackFullVersionChecker.
 */
public interface IClientVersionChecker {
	/**
	 * called by = FullVersionChecker()
	 * 
	 * 
	 * 
	 * @param _status
	 *            = debug
	 * @param _newVersion
	 *            = debug
	 */
	public void callbackClientVersionCheckResult(globals.eVersionCheckStati _status, String _newVersion);
}
