package com.Renrivo.android.interfaces;

/**
 * Receives the return code, id and raw bytes once the chat users request finishes.
 */
public interface ICallbackActionGetChatUsersSSL {
	/**
	 * call this after actionGetUsersSSL is complete
	 * 
	 * @param _retCode
	 * @param _id
	 * @param _wcbytes
	 */
	public void callbackGetChatUsersSSL(int _retCode, int _id, byte[] _wcbytes);
}
