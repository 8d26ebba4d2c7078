/*
 * Reports a long click on a week layout, with its day, hour and Message.
 */
package com.Renrivo.android.Calendar;

import com.Renrivo.android.basis.Message;

public interface IWeekLayoutOnLongClickListener {
	public void onLongClickWeekLayout(int _nDay, int _nHour, Message _message);
}
