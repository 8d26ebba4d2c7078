package com.Renrivo.android.interfaces;

import com.Renrivo.android.david.globals;

/**
 * Receives version check results. The server result comes in two overloads, with or without a
 * separate iOS version, so an implementer must handle both.
 */
public interface ICallbackFullVersionChecker {
	/**
	 * 
	 * called by = FullVersionChecker()
	 * 
	 * 
	 * 
	 * @param _status
	 *            = debug
	 * @param _newVersion
	 *            = debug
	 */
	public void callbackCheckClientVersionResult(globals.eVersionCheckStati _status, String _newVersion);

	/**
	 * 
	 * called by = FullVersionChecker()
	 * 
	 * 
	 * 
	 * @param _status
	 * @param _newVersion
	 */
	public void callbackCheckServerVersionResult(int _status, int _newVersion);
	
	/**
	 * 
	 * called by = FullVersionChecker()
	 * 
	 * 
	 * 
	 * @param _status
	 * @param _version
	 * @param _iosVersion
	 */
	public void callbackCheckServerVersionResult(int _status, int _version, int _iosVersion);
}
