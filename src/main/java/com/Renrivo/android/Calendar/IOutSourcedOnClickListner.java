/*
 * Receives the views that OutSourcedOnClickListnerClass forwards for event and hour-field clicks
 * and long clicks.
 */
package com.Renrivo.android.Calendar;

import android.view.View;

public interface IOutSourcedOnClickListner {

	public void onEventClick(View _v);
	public void onEventLongClick(View _v);
	public void onClickHourField(View _v);
	public void onLongClickHourField(View _v);
	
}
