/*
 * Value object that bundles a day, an hour and a selected flag, all set by the constructor.
 */
package com.Renrivo.android.Calendar;

public class WeekLayoutHourFieldTag {
	public int m_nHour = 0;
	public boolean m_fSelected = false;
	public int m_nDay = 0;
	
	public WeekLayoutHourFieldTag(int _nDay, int _nHour, boolean _fSelected) {
		m_nDay = _nDay;
		m_nHour = _nHour;
		m_fSelected = _fSelected;
	}
}
