package com.Renrivo.android.interfaces;

/**
 * Only return code and id arrive here; no list is passed as an argument.
 */
public interface ICallbackMsgActionAttachmentList
{
	/**
	 * this is the callback function that is called as soon as a attachment list
	 * has been received from the server
	 * 
	 * @param _retCode
	 * @param _id
	 */
	public void callbackAttachmentList(int _retCode, int _id);
}
