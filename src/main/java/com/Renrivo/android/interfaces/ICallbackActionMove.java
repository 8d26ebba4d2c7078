package com.Renrivo.android.interfaces;

/**
 * Receives return code, id and a status value after messages have been moved.
 */
public interface ICallbackActionMove
{	
	/**
	 * called by = Activity()
	 * 
	 * Call this after actionMoveMessages  is complete
	 * 
	 * @param _retCode
	 * @param _id
	 * @param _status
	 */
	public void callbackMoveMessages(int _retCode, int _id, int _status);
}
