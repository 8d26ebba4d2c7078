package com.Renrivo.android.Calendar;

/**
 * Handles the first, second and long clicks on one day/hour field.
 */
public interface IDynamicCalendarGridViewOnClickListner {
	
	//Methoden um die Klicks auf die einzelnen Statusfelder zu behandeln.
	//jeweils mit den Parametern Tag und Stunde.
	public void onFirstClickHourField(int _nDay, int _nHour);
	public void onSecondClickHourField(int _nDay, int _nHour);
	public void onLongClickHourField(int _nDay, int _nHour);	

}
