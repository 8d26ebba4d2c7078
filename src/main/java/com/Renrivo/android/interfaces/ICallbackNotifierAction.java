package com.Renrivo.android.interfaces;

/**
 * Delivers notifier settings: poll period, a begin and end time as hour and minute, and sound URI.
 */
public interface ICallbackNotifierAction {
	/**
	 * Call this after actionNotifier is complete
	 * 
	 * @param _success
	 * @param _pollPeriod
	 * @param _beginHour
	 * @param _beginMinute
	 * @param _endHour
	 * @param _endMinute
	 * @param _soundURI
	 */
	public void callbackStartNotifier(boolean _success, int _pollPeriod, int _beginHour, int _beginMinute, int _endHour, int _endMinute, String _soundURI);	
}
