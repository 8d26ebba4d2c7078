package com.Renrivo.android.OnAnythingListners;

/**
 * Callback through which listeners close the account switching screen.
 */
public interface ISwitchAccountOCL {

	/**
	 * beendet die SwitchAccount activity
	 */
	public void finishUpActivity();
}
