package com.Renrivo.android.interfaces;

/**
 * Implemented by the activity owning the attachment buttons; the buttons stay blocked until the
 * list status callback reports readiness.
 */
public interface ICallbackAttachmentButtonOnClick {

	/**
	 * Method Shows a Toast and finishes the Activity.<br>
	 * Toast will only be shown if _buttonString is set.
	 * 
	 * @param _buttonString
	 * @param _newValue
	 * @param _success
	 */
	void showMessageAndFinishActivity(String _buttonString, String _newValue, boolean _success);
	
	/**
	 * Method is used as callback for the Attachment buttons.<br>
	 * Only if this is called the buttons can be used again.
	 * 
	 * @return
	 */
	boolean getCallbackAttachmentListStatus();
}
