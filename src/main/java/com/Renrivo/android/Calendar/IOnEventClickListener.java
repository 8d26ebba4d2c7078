/*
 * Passes the clicked day, its MessageBase, the all-day flag, the start time and the last-of-series
 * flag to the implementer.
 */
package com.Renrivo.android.Calendar;

import android.text.format.Time;

import com.Renrivo.android.basis.MessageBase;

public interface IOnEventClickListener {
	public void onEventClick(Time _tDay, MessageBase _messageBase, boolean _fIsAllDayEvent, long _lStarttime, boolean _fIsLastOfSeries);
}
