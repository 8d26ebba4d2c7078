/*
 * Callback delivering a message's sender and body text with return code and id.
 */
package com.Renrivo.android.interfaces;

public interface ICallbackMessageActionGetContent {
	public void callbackMessageContent(String _from, String _body, int _retCode, int _id);
}
