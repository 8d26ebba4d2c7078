package com.Renrivo.android.Calendar;

/**
 * Tag data for an hour row: hour and selection state.
 */
public class SingleDayLayoutHourRowTag {
	/// Enthält Parameter, die für einen von ausserhalb der SingleDayLayout-Klasse gesetztes SingleDayLayoutRelativeLayout-Tag benötigt werden.
	
	public int m_nHour = 0;
	public boolean m_fSelected = false;
	
}
