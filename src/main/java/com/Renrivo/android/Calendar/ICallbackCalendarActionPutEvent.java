/*
 * Reports only an error code and an HTTP response code, with no result data.
 */
package com.Renrivo.android.Calendar;

public interface ICallbackCalendarActionPutEvent {
	public void callbackCalendarPutEvent(int _nErrorCode, int _nHttpResponseCode);
}
