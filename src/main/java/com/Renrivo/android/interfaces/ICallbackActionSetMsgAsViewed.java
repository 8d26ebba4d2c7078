package com.Renrivo.android.interfaces;

/**
 * Receives return code, id and status once the viewed flag change finishes.
 */
public interface ICallbackActionSetMsgAsViewed
{
	
	/**
	* Call this after actionSetMsgAsViewed is complete
	* 
	* @param _retCode
	* @param _id
	* @param _status
	*/
	public void callbackChangeMessageViewedStatus(int _retCode, int _id, int _status);
}
