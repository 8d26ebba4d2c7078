/*
 * Callback delivering message and unread message counts with the request id and return code.
 */
package com.Renrivo.android.interfaces;

public interface ICallbackEntryCountAction {
	public void callbackEntryCount(int _id, int _retCode, int _msgCount, int _unreadMsgCount);
}
