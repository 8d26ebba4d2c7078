package com.Renrivo.android.interfaces;

import com.Renrivo.android.basis.Message;

/**
 * Receives the return code, id, message and raw icon bytes once the chat history request finishes.
 */
public interface ICallbackActionGetChatHistory {
	/**
	 * Call this after actionGetChatHistory is complete
	 * 
	 * @param _retCode
	 * @param _id
	 * @param _message
	 * @param _icon
	 */
	public void callbackChatHistory(int _retCode, int _id, Message _message, byte[] _icon);
}
