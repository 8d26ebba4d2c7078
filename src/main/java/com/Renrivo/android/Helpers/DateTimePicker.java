package com.Renrivo.android.Helpers;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.text.format.Time;
import android.widget.DatePicker;
import android.widget.TimePicker;
import android.widget.Toast;

import java.util.Calendar;

import com.Renrivo.android.basis.Settings;

/**
 * Shows a date dialog and, unless only a date is requested, a following time
 * dialog, and passes the result to an IDateTimePickerCallback.
 */
public class DateTimePicker extends Dialog implements
		DatePickerDialog.OnDateSetListener,
		TimePickerDialog.OnTimeSetListener,
		DialogInterface.OnCancelListener {

	private static final int DATE_DIALOG_ID = 0;
	private static final int TIME_DIALOG_ID = 1;

	private int m_nYear, m_nMonth, m_nDay;
	private int m_nHour, m_nMinute;
	private IDateTimePickerCallback m_callback = null;
	private boolean m_fDateOnly = false;
	private Time m_returnTime = null;
	private Activity m_activity = null;
	private boolean m_fLimitRangeTo1970 = true;
	/**
	 * Created on the thread that constructs the picker; showToast posts through it.
	 */
	private Handler m_handler = new Handler();
	private boolean m_fOnUserAbort = false;
	private String m_strDateTitle = null;
	private String m_strTimeTitle = null;
	private String m_strDatePosButtonText = null;
	private String m_strTimePosButtonText = null;
	private int m_nIdentifier = 0;
	
	
	/**
	 * Reset only in init(). After the first accepted date, later date callbacks on this instance
	 * are ignored.
	 */
	private boolean m_fOnDateSetAlreadyCalled = false;
	
	/**
	 * Constructor for subclasses; shows no dialog.
	 * @param _activity
	 */
	protected DateTimePicker(Activity _activity)
	{
		super(_activity);
	}
	
	/**
	 * creates a new instance of DateTimePicker to show a date or time-picker
	 * 
	 * @param _activity
	 *            the activity, which provides the context for the dialogs
	 * @param _callback
	 *            receives the result via callbackDateTimePicker()
	 * @param _baseTime
	 *            the time, which should be displayed as default when the dialog
	 *            appears. If null, the currentTime will be taken instead ...
	 * @param _fDateOnly
	 *            set true for a date-only-selection or false for a
	 *            datetime-action (date + time)
	 * @param _fLimitRangeTo1970
	 *            whether the date range is limited to 1970 and later
	 */
	public DateTimePicker(Activity _activity,
			IDateTimePickerCallback _callback, Time _baseTime,
			boolean _fDateOnly, boolean _fLimitRangeTo1970) {
		super(_activity);
		// -1 is passed back as the identifier when the caller gives none.
		init(_activity, _callback, _baseTime, _fDateOnly, _fLimitRangeTo1970,
				null, null, null, null, -1);
	}
	
	/**
	 * creates a new instance of DateTimePicker to show a date or time-picker
	 * 
	 * @param _activity
	 *            the activity, which provides the context for the dialogs
	 * @param _callback
	 *            receives the result via callbackDateTimePicker()
	 * @param _baseTime
	 *            the time, which should be displayed as default when the dialog
	 *            appears. If null, the currentTime will be taken instead ...
	 * @param _fDateOnly
	 *            set true for a date-only-selection or false for a
	 *            datetime-action (date + time)
	 * @param _fLimitRangeTo1970
	 *            whether the date range is limited to 1970 and later
	 * @param _nIdentifier
	 *            the identifier that is passed back to the callback
	 */
	public DateTimePicker(Activity _activity, IDateTimePickerCallback _callback,
			Time _baseTime, boolean _fDateOnly, boolean _fLimitRangeTo1970, int _nIdentifier)
	{
		super(_activity);
		init(_activity, _callback, _baseTime, _fDateOnly, _fLimitRangeTo1970,
				null, null, null, null, _nIdentifier);				
	}
	
	/**
	 * creates a new instance of DateTimePicker to show a date or time-picker
	 * 
	 * @param _activity
	 *            the activity, which provides the context for the dialogs
	 * @param _callback
	 *            receives the result via callbackDateTimePicker()
	 * @param _baseTime
	 *            the time, which should be displayed as default when the dialog
	 *            appears. If null, the currentTime will be taken instead ...
	 * @param _fDateOnly
	 *            set true for a date-only-selection or false for a
	 *            datetime-action (date + time)
	 * @param _fLimitRangeTo1970
	 *            whether the date range is limited to 1970 and later
	 * @param _strDateTitle
	 *            the title of the date-dialog
	 * @param _strTimeTitle
	 *            the title of the time-dialog
	 */
	public DateTimePicker(Activity _activity, IDateTimePickerCallback _callback,
			Time _baseTime, boolean _fDateOnly, boolean _fLimitRangeTo1970,
			String _strDateTitle, String _strTimeTitle) {
		super(_activity);
		init(_activity, _callback, _baseTime, _fDateOnly, _fLimitRangeTo1970,
				_strDateTitle, _strTimeTitle, null, null, -1);
	}
	
	/**
	 * creates a new instance of DateTimePicker to show a date or time-picker
	 * 
	 * @param _activity
	 *            the activity, which provides the context for the dialogs
	 * @param _callback
	 *            receives the result via callbackDateTimePicker()
	 * @param _baseTime
	 *            the time, which should be displayed as default when the dialog
	 *            appears. If null, the currentTime will be taken instead ...
	 * @param _fDateOnly
	 *            set true for a date-only-selection or false for a
	 *            datetime-action (date + time)
	 * @param _fLimitRangeTo1970
	 *            whether the date range is limited to 1970 and later
	 * @param _strDateTitle
	 *            the title of the date-dialog
	 * @param _strTimeTitle
	 *            the title of the time-dialog
	 * @param _nIdentifier
	 *            the identifier that is passed back to the callback
	 */
	public DateTimePicker(Activity _activity, IDateTimePickerCallback _callback,
			Time _baseTime, boolean _fDateOnly, boolean _fLimitRangeTo1970,
			String _strDateTitle, String _strTimeTitle, int _nIdentifier)
	{
		super(_activity);
		init(_activity, _callback, _baseTime, _fDateOnly, _fLimitRangeTo1970,
				_strDateTitle, _strTimeTitle, null, null, _nIdentifier);
	}
	
	/**
	 * creates a new instance of DateTimePicker to show a date or time-picker
	 * 
	 * @param _activity
	 *            the activity, which provides the context for the dialogs
	 * @param _callback
	 *            receives the result via callbackDateTimePicker()
	 * @param _baseTime
	 *            the time, which should be displayed as default when the dialog
	 *            appears. If null, the currentTime will be taken instead ...
	 * @param _fDateOnly
	 *            set true for a date-only-selection or false for a
	 *            datetime-action (date + time)
	 * @param _fLimitRangeTo1970
	 *            whether the date range is limited to 1970 and later
	 * @param _strDateTitle
	 *            the title of the date-dialog
	 * @param _strTimeTitle
	 *            the title of the time-dialog
	 * @param _strDatePosButtonText
	 *            the title of the positive-button of the date-dialog
	 * @param _strTimePosButtonText
	 *            the title of the positive-button of the time-dialog
	 */
	public DateTimePicker(Activity _activity, IDateTimePickerCallback _callback,
			Time _baseTime, boolean _fDateOnly, boolean _fLimitRangeTo1970,
			String _strDateTitle, String _strTimeTitle,
			String _strDatePosButtonText, String _strTimePosButtonText)
	{
		super(_activity);
		init(_activity, _callback, _baseTime, _fDateOnly, _fLimitRangeTo1970,
				_strDateTitle, _strTimeTitle, _strDatePosButtonText,
				_strTimePosButtonText, -1);
	}
	
	/**
	 * creates a new instance of DateTimePicker to show a date or time-picker
	 * 
	 * @param _activity
	 *            the activity, which provides the context for the dialogs
	 * @param _callback
	 *            receives the result via callbackDateTimePicker()
	 * @param _baseTime
	 *            the time, which should be displayed as default when the dialog
	 *            appears. If null, the currentTime will be taken instead ...
	 * @param _fDateOnly
	 *            set true for a date-only-selection or false for a
	 *            datetime-action (date + time)
	 * @param _fLimitRangeTo1970
	 *            whether the date range is limited to 1970 and later
	 * @param _strDateTitle
	 *            the title of the date-dialog
	 * @param _strTimeTitle
	 *            the title of the time-dialog
	 * @param _strDatePosButtonText
	 *            the title of the positive-button of the date-dialog
	 * @param _strTimePosButtonText
	 *            the title of the positive-button of the time-dialog
	 * @param _nIdentifier
	 *            the identifier that is passed back to the callback
	 */
	public DateTimePicker(Activity _activity, IDateTimePickerCallback _callback,
			Time _baseTime, boolean _fDateOnly, boolean _fLimitRangeTo1970,
			String _strDateTitle, String _strTimeTitle,
			String _strDatePosButtonText, String _strTimePosButtonText,
			int _nIdentifier)
	{
		super(_activity);
		init(_activity, _callback, _baseTime, _fDateOnly, _fLimitRangeTo1970,
				_strDateTitle, _strTimeTitle, _strDatePosButtonText,
				_strTimePosButtonText, _nIdentifier);
	}

	/**
	 * Runs from the constructors and opens the date dialog immediately. This Dialog itself is
	 * never shown; only the date and time dialogs are, and this one is dismissed at the end.
	 */
	private void init(Activity _activity, IDateTimePickerCallback _callback,
			Time _baseTime, boolean _fDateOnly, boolean _fLimitRangeTo1970,
			String _strDateTitle, String _strTimeTitle,
			String _strDatePosButtonText, String _strTimePosButtonText, int _nIdentifier)
	{
		Logger.enter();
		
		m_fOnDateSetAlreadyCalled = false;
		m_nIdentifier = _nIdentifier;
		m_callback = _callback;
		m_fDateOnly = _fDateOnly;
		m_activity = _activity;
		m_strDateTitle = _strDateTitle;
		m_strTimeTitle = _strTimeTitle;
		m_strDatePosButtonText = _strDatePosButtonText;
		m_strTimePosButtonText = _strTimePosButtonText;

		if (_baseTime == null) {
			m_returnTime = new Time();
			m_returnTime.setToNow();
		} else {
			m_returnTime = new Time();
			// Copied so that updateReturnTimeObject() never changes the caller's Time.
			m_returnTime.set(_baseTime);
		}

		m_nYear = m_returnTime.year;
		// Time.month is 0-based, which is the form DatePickerDialog expects.
		m_nMonth = m_returnTime.month;
		m_nDay = m_returnTime.monthDay;
		m_nHour = m_returnTime.hour;
		m_nMinute = m_returnTime.minute;

		m_fLimitRangeTo1970 = _fLimitRangeTo1970;

		this.showDialog(DATE_DIALOG_ID);
	}

	private void showDialog(int _nId) {
		Logger.enter();

		// After a cancel, no further dialog is opened.
		if (m_fOnUserAbort) {
			this.dismiss();
			return;
		}

		switch (_nId)
		{
			case DATE_DIALOG_ID:
				DatePickerDialog dateDialog = new DatePickerDialog(
						m_activity, this, m_nYear, m_nMonth, m_nDay);

				// set the first day of the week to monday instead of sunday
				if (Build.VERSION.SDK_INT >= 21) {
					dateDialog.getDatePicker().setFirstDayOfWeek(Calendar.MONDAY);
				} else if (Build.VERSION.SDK_INT >= 11) {
					dateDialog.getDatePicker().getCalendarView()
							.setFirstDayOfWeek(Calendar.MONDAY);
				}

				if (!TextUtils.isEmpty(m_strDateTitle)) {
					dateDialog.setTitle(m_strDateTitle);
				}

				if (!TextUtils.isEmpty(m_strDatePosButtonText)) {
					// The dialog is its own click listener, so the renamed button still triggers
					// onDateSet.
					dateDialog.setButton(DatePickerDialog.BUTTON_POSITIVE,
							m_strDatePosButtonText, dateDialog);
				}

				// set the CancelListener
				dateDialog.setOnCancelListener(this);

				// set the owner for the dialog
				dateDialog.setOwnerActivity(m_activity);

				// prevent the dialog from being dismissed on any TouchEvent
				// Outside of the dialog - which it normally would do
				dateDialog.setCanceledOnTouchOutside(false);
				// The back key still cancels, which reaches onCancel().
				dateDialog.setCancelable(true);

				dateDialog.show();
				
				break;

			case TIME_DIALOG_ID:
				TimePickerDialog timeDialog = new TimePickerDialog(
						m_activity, this, m_nHour, m_nMinute, true);

				if (!TextUtils.isEmpty(m_strTimeTitle)) {
					timeDialog.setTitle(m_strTimeTitle);
				}

				if (!TextUtils.isEmpty(m_strTimePosButtonText))
				{
					// DatePickerDialog.BUTTON_POSITIVE is the inherited DialogInterface constant,
					// so it applies to the time dialog as well.
					timeDialog.setButton(DatePickerDialog.BUTTON_POSITIVE, m_strTimePosButtonText, timeDialog);
				}

				// set the CancelListener
				timeDialog.setOnCancelListener(this);

				// set the owner for the dialog
				timeDialog.setOwnerActivity(m_activity);

				// prevent the dialog from being dismissed on any TouchEvent
				// Outside of the dialog - which it normally would do
				timeDialog.setCanceledOnTouchOutside(false);
				timeDialog.setCancelable(true);

				timeDialog.show();
				
				break;
		}
	}

	public void onDateSet(DatePicker _view, int _nYear, int _nMonth, int _nDay)
	{
		Logger.enter();

		if (m_fOnUserAbort)
		{
			this.dismiss();
			return;
		}
	
		// A repeated call would open a second time dialog or fire the callback twice.
		if (m_fOnDateSetAlreadyCalled)
			return;
		
		m_fOnDateSetAlreadyCalled = true;
				
		// The picker month is 0-based; the helper takes it 1-based, so picking March passes 3.
		// Indices 0 to 2 return year, 1-based month and day; a non-zero index 3 means the date was
		// adjusted.
		int naCorrectedValues[] = StaticMethods.setMinMaxValueForDate(_nYear, _nMonth + 1, _nDay, m_fLimitRangeTo1970);
		if (naCorrectedValues[3] != 0)
		{
			Settings settings = new Settings();
			// Any language other than "eng" gets the German text.
			if (settings.language.equalsIgnoreCase("eng"))
				StaticMethods.showToast(m_activity, m_handler, "The given Date was out of range and was adjusted.", Toast.LENGTH_SHORT);
			else
				StaticMethods.showToast(m_activity, m_handler, "Das eingegebene Datum ausserhalb des zulässigen Bereichs und wurde angepasst.", Toast.LENGTH_SHORT);
		}
		
		m_nYear = naCorrectedValues[0];
		// From here on m_nMonth is 1-based, unlike the value set in init().
		// updateReturnTimeObject() relies on this.
		m_nMonth = naCorrectedValues[1];
		m_nDay = naCorrectedValues[2];
		
		//Seperate the dialog into a date and a time-section
		if (m_fDateOnly)
		{
			// Date-only results always carry 12:00.
			m_nMinute = 0;
			m_nHour = 12;
			
			this.updateReturnTimeObject();
			
			// false means not aborted.
			m_callback.callbackDateTimePicker(m_returnTime, false, m_nIdentifier);
		
			this.dismiss();
			
		} else {
			this.showDialog(TIME_DIALOG_ID);
		}
	}

	public void onTimeSet(TimePicker _view, int _nHourOfDay, int _nMinute) {
		Logger.enter();

		if (m_fOnUserAbort) {
			this.dismiss();
			return;
		}

		m_nHour = _nHourOfDay;
		m_nMinute = _nMinute;

		this.updateReturnTimeObject();

		m_callback.callbackDateTimePicker(m_returnTime, false, m_nIdentifier);

		this.dismiss();

	}

	/**
	 * the onCancelListener is called by all subDialogs, e.g. DateDialog and
	 * TimeDialog.
	 */
	public void onCancel(DialogInterface _dialog) {
		Logger.enter();

		// An abort is reported with a null time and true.
		m_callback.callbackDateTimePicker(null, true, m_nIdentifier);

		// remember that the dialog was once aborted by the user
		m_fOnUserAbort = true;

		this.dismiss();
	}

	private void updateReturnTimeObject() {
		Logger.enter();

		m_returnTime.year = m_nYear;
		// Converts back to 0-based: m_nMonth 3 (March) becomes 2.
		m_returnTime.month = (m_nMonth - 1);
		m_returnTime.monthDay = m_nDay;
		m_returnTime.hour = m_nHour;
		m_returnTime.minute = m_nMinute;
		m_returnTime.second = 0;
		// Recomputes the remaining fields and ignores the DST flag already set.
		m_returnTime.normalize(true);
	}

}
