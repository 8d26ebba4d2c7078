package com.Renrivo.android.Helpers;

import android.text.format.Time;

/**
 * Callback for a date/time picker result, passing a to-do flag and a request id.
 */
public interface IDateTimePickerCallback {
	void callbackDateTimePicker(Time time, boolean _isTodoEntry, int _nRequestId);
}
