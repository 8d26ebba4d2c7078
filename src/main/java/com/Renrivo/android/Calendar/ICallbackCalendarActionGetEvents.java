/*
 * Reports an error code, an HTTP response code and the CalendarQueueItem of an event request.
 */
package com.Renrivo.android.Calendar;

public interface ICallbackCalendarActionGetEvents {
	public void callbackCalendarEntryList(int _nErrorCode, int _nHttpResponseCode, CalendarQueueItem _updateCalendarEventsParams);
}
