/*
 * Lets the user choose between two kinds of yearly recurrence and returns the chosen one to the
 * calling screen. The first kind is a day number from 1 to 31 plus a month; the second is an entry
 * from the position list, a weekday and a month. onCreate decodes the incoming recurrence int and
 * the start date's weekday, month day and month, then builds one record for each kind and shows
 * both as text rows. Tapping a row makes its record the active one in m_recurrenceRec and opens a
 * chain of dialogs that fill in that record. m_nNumberPicked1 and m_nNumberPicked2 carry picks
 * from one dialog to the next, and the active record's int value is what the snapshot and the
 * returned intent use.
 */
package com.Renrivo.android.david;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Renrivo.android.Helpers.Logger;
import com.Renrivo.android.Helpers.NumberPickerDialogBuilder;
import com.Renrivo.android.Helpers.StaticMethods;
import com.Renrivo.android.Helpers.StaticMethodsLocal;
import com.Renrivo.android.basis.TRecurrenceRec;
import com.google.analytics.tracking.android.EasyTracker;

import java.util.UUID;

public class ScheduleRepeatYearlyView extends ChangeSomethingBaseView implements NumberPickerDialogBuilder.INumberPickerDialogCallback
{

    private TRecurrenceRec			 m_recurrenceRec			  = null;	// m_recurrenceRecFirst oder m_recurrenceRecSecond
    private TRecurrenceRec			 m_recurrenceRecFirst		  = null;
    private TRecurrenceRec			 m_recurrenceRecSecond		  = null;
    private RelativeLayout			 m_rlFirst					  = null;
    private RelativeLayout			 m_rlSecond					  = null;
    private TextView				 m_tvFirst					  = null;
    private TextView				 m_tvSecond					  = null;
    /**
     * Both rows, in tag order, so index 0 is the first kind and index 1 the second.
     */
    private View[]					 m_vaViewsToChangeBackground  = new View[2];
    private String[]				 m_straSerieYear			  = null;
    private String[]				 m_straSeriePos				  = null;
    private String[]				 m_straSerieDays			  = null;
    private String[]				 m_straSerieMonthNames		  = null;
    private TRecurrenceRec.eRecurrenceSubTypes	m_eRecurrenceSubType;
    private int					 m_nWeekDayOfStartTime		  = 0;
    private int					 m_nMonthDayOfStartTime		  = 1;
    private int					 m_nMonthOfStartTime		  = 1;
    /**
     * Shared by both dialog chains: it holds the day number in the first chain and the position
     * index in the second, so each chain overwrites it.
     */
    private int					 m_nNumberPicked1			  = 1;
    /**
     * Weekday index as shown in the Monday-first weekday list; it is converted to the record's
     * Sunday-first form only when saved.
     */
    private int					 m_nNumberPicked2			  = 1;
    // maximale Anzahl Tage je Monat (Februar inklusive Schalttag)
    private int[]					  m_naMaxDaysInMonths	= { 31, 29, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31 };


    @Override
    public void onStart()
    {
	super.onStart();
	David.addActivity();
	EasyTracker.getInstance().activityStart(this);
    }
    
    @Override
    public void onStop()
    {
	super.onStop();
	David.removeActivity();
	Logger.e("APPLICATION IN FOREGROUND: " + David.isAppInForeground());
	EasyTracker.getInstance().activityStop(this);
    }

	@Override
	public void onCreate(final Bundle _savedInstanceState)
	{
		super.onCreate(_savedInstanceState);
			m_straSerieYear = David.getLangParser().getTextArray("SERIE_YEAR");
			m_straSeriePos = David.getLangParser().getTextArray("SERIE_POS");
			m_straSerieDays = David.getLangParser().getTextArray("SERIE_DAYS_STARTING_MONDAY");
			m_straSerieMonthNames = David.getLangParser().getTextArray("SERIE_MONTH_NAMES");

			m_recurrenceRec = new TRecurrenceRec();
			// The whole recurrence arrives packed in one int, with 0 as the default when the extra
			// is missing.
			m_recurrenceRec.readIntValue(getReceivedDataIntent().getIntExtra("INTENT_EXTRA_NAME_INTEGER_VALUE", 0));
			m_nWeekDayOfStartTime = getReceivedDataIntent().getIntExtra("INTENT_EXTRA_NAME_INTEGER_VALUE_2", 0);
			m_nMonthDayOfStartTime = getReceivedDataIntent().getIntExtra("INTENT_EXTRA_NAME_INTEGER_VALUE_3", 1);
			m_nMonthOfStartTime = getReceivedDataIntent().getIntExtra("INTENT_EXTRA_NAME_INTEGER_VALUE_4", 1);

			// The incoming record keeps its values for its own kind, and the other kind is
			// prefilled from the start date so both rows always show something.
			if (m_recurrenceRec.isRecurring())
			{
				if (m_recurrenceRec.SubType == TRecurrenceRec.eRecurrenceSubTypes.FIRST)
				{
					m_recurrenceRecFirst = m_recurrenceRec;
					m_recurrenceRecSecond = new TRecurrenceRec();
					// Position 0 selects the first entry of the position list, and the
					// Monday-first start weekday is converted to the record's Sunday-first
					// numbering.
					m_recurrenceRecSecond.setYearly(0, TRecurrenceRec.switchWeekStartFromMondayToSunday(m_nWeekDayOfStartTime),
						m_nMonthOfStartTime);
				}
				else
				{
					m_recurrenceRecSecond = m_recurrenceRec;
					m_recurrenceRecFirst = new TRecurrenceRec();
					m_recurrenceRecFirst.setYearly(m_nMonthDayOfStartTime, m_nMonthOfStartTime);
				}
			}
			else
			{	// Noch nicht wiederholend
				// A non-recurring input is turned into the first kind, built from the start date's
				// day and month.
				m_recurrenceRec.setYearly(m_nMonthDayOfStartTime, m_nMonthOfStartTime);
				m_recurrenceRecFirst = m_recurrenceRec;
				m_recurrenceRecSecond = new TRecurrenceRec();
				m_recurrenceRecSecond.setYearly(0, TRecurrenceRec.switchWeekStartFromMondayToSunday(m_nWeekDayOfStartTime),
					m_nMonthOfStartTime);
			}

			// The subtype's ordinal is passed as the index of the row to highlight, so FIRST and
			// SECOND must line up with row tags 0 and 1.
			m_eRecurrenceSubType = m_recurrenceRec.SubType;

			// Taken after both records and the subtype are set up, because createValuesSnapshot
			// reads m_recurrenceRec and m_eRecurrenceSubType.
			createInitialValuesSnapshot();

		// die Ansicht
			m_rlFirst = (RelativeLayout) findViewById(R.id.rlFirst);
			// The tag tells the shared click listener which dialog chain to open.
			m_rlFirst.setTag(Integer.valueOf(0));
			m_rlSecond = (RelativeLayout) findViewById(R.id.rlSecond);
			m_rlSecond.setTag(Integer.valueOf(1));

			LayoutOnCLickListenerClass layoutOnCLickListenerClass = new LayoutOnCLickListenerClass();
			m_rlFirst.setOnClickListener(layoutOnCLickListenerClass);
			m_rlSecond.setOnClickListener(layoutOnCLickListenerClass);

			m_vaViewsToChangeBackground[0] = m_rlFirst;
			m_vaViewsToChangeBackground[1] = m_rlSecond;

			m_tvFirst = (TextView) findViewById(R.id.tvFirst);
			m_tvSecond = (TextView) findViewById(R.id.tvSecond);

			setBackgroundColors(m_vaViewsToChangeBackground, m_eRecurrenceSubType.ordinal());
			setFirstText();
			setSecondText();
	}


    private void setFirstText() {
	Logger.enter();
   	m_tvFirst.setText(StaticMethodsLocal.getCalendarRepeatText(m_recurrenceRecFirst));
    }


    private void setSecondText() {
	Logger.enter();
   	m_tvSecond.setText(StaticMethodsLocal.getCalendarRepeatText(m_recurrenceRecSecond));
    }

    
	@Override
	protected String createValuesSnapshot()
	{
		Logger.enter();

		String strValues = ""; //<Value1>;<Value2>;...;
		// For example, a recurrence int of 5 with subtype FIRST yields ";5;FIRST;".
		strValues += ";" + m_recurrenceRec.getIntValue();
		strValues += ";" + m_eRecurrenceSubType.name();
		strValues += ";";

		return strValues;
	}


	@Override
	protected void addDataToReturnIntent()
	{
		Logger.enter();
		// Only the active record is returned; the record of the other kind is discarded.
		getReturnDataIntent().putExtra("INTENT_EXTRA_NAME_INTEGER_VALUE", m_recurrenceRec.getIntValue());
	}    


	/* (non-Javadoc)
	 * @see com.Renrivo.android.david.ChangeSomethingBaseView#inflateSubLayout()
	 */
	@Override
	protected void inflateSubLayout()
	{
		Logger.enter();
		addViewToLayout(R.layout.schedule_repeat_two_selections_view);
	}


	@Override
    public void onNumberPicked(int _nPickedNumber, UUID _uuid)
    {
	Logger.enter();
	// Only the first chain uses the number picker, so the picked value is a day number, and the
	// month list follows immediately.
	this.m_nNumberPicked1 = _nPickedNumber;

	showPickerFirstSecond();
    }

	public void showPickerFirstFirst()
	{
		Logger.enter();
		try
		{
			NumberPickerDialogBuilder npdb;
			if (David.m_settings.isGerman())
				npdb = new NumberPickerDialogBuilder(this, this, "Weiter");
			else
				npdb = new NumberPickerDialogBuilder(this, this, "Continue");

			npdb.setMinValue(1);
			// 31 is allowed for every month here; the limit for the chosen month is applied only
			// after the month is picked.
			npdb.setMaxValue(31);
			npdb.setOnCancelable(false);
			npdb.setSelection(m_recurrenceRecFirst.yearly0_mday.intValue);

			// The title is built from the first year text with a separator around the picked
			// number.
			npdb.setDynamicTitle(m_straSerieYear[0] + " ", ". ");

			npdb.create();
			npdb.show();
		}
		catch (Exception _e)
		{
			Logger.e("Ausnahme 092_0001: ", _e);
		}
	}


	public void showPickerFirstSecond()
	{
		Logger.enter();

		AlertDialog.Builder adb = new AlertDialog.Builder(this);
		// The current month index preselects the list entry.
		adb.setSingleChoiceItems(m_straSerieMonthNames, m_recurrenceRecFirst.yearly0_month.intValue, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(final DialogInterface _dialog, final int _nWhich)
			{
				Logger.enter();

				// Example: day 31 picked and month index 3 chosen, whose limit is 30, so an alert
				// is shown and the day is lowered to 30 before saving.
				if (m_nNumberPicked1 > m_naMaxDaysInMonths[_nWhich])
				{
					if (David.m_settings.isGerman())
					{
						StaticMethods.showAlert(ScheduleRepeatYearlyView.this, m_handler, android.R.drawable.ic_dialog_alert, null,
								"Der ausgew\u00e4hlte Monat hat nur " + m_naMaxDaysInMonths[_nWhich] + " Tage, darum wurde der Wert korrigiert.",
								1, "Ok", null, null, null, null, null);
					}
					else
					{
						StaticMethods.showAlert(ScheduleRepeatYearlyView.this, m_handler, android.R.drawable.ic_dialog_alert, null,
								"The selected month has only " + m_naMaxDaysInMonths[_nWhich] + " days, therefore the values was changed.",
								1, "Ok", null, null, null, null, null);
					}
					m_nNumberPicked1 = m_naMaxDaysInMonths[_nWhich];
				}

				// The record changes only here. If the dialog is dismissed earlier, the record
				// keeps its old values, although it is already the active one.
				m_recurrenceRecFirst.setYearly(m_nNumberPicked1, _nWhich);
				setFirstText();

				_dialog.dismiss();
			}
		});

		adb.create().show();
	}


	private void showPickerSecondFirst()
	{
		Logger.enter();

		AlertDialog.Builder adb = new AlertDialog.Builder(this);

		// The second chain runs position, then weekday, then month, and only the last step writes
		// the record.
		adb.setTitle(m_straSerieYear[1]);
		adb.setSingleChoiceItems(m_straSeriePos, m_recurrenceRecSecond.yearly1_the.intValue, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(final DialogInterface _dialog, final int _nWhich)
			{
				Logger.enter();

				// Stores the position index, replacing any day number left from the first chain.
				m_nNumberPicked1 = _nWhich;
				showPickerSecondSecond();

				_dialog.dismiss();
			}
		});

		adb.create().show();
	}


	private void showPickerSecondSecond()
	{
		Logger.enter();

		AlertDialog.Builder adb = new AlertDialog.Builder(this);
		// The stored weekday is Sunday-first, while the list is Monday-first, so it is converted
		// before it is used as the preselected index.
		adb.setSingleChoiceItems(m_straSerieDays, TRecurrenceRec.switchWeekStartFromSundayToMonday(m_recurrenceRecSecond.yearly1_wday.intValue),
			new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(final DialogInterface _dialog, final int _nWhich)
				{
					Logger.enter();

					m_nNumberPicked2 = _nWhich;
					showPickerSecondThird();

					_dialog.dismiss();
				}
			});

		adb.create().show();
	}

	public void showPickerSecondThird()
	{
		Logger.enter();

		AlertDialog.Builder adb = new AlertDialog.Builder(this);

		adb.setTitle(m_straSerieYear[2]);
		// The current month of the second record preselects the list entry.
		adb.setSingleChoiceItems(m_straSerieMonthNames, m_recurrenceRecSecond.yearly1_month.intValue, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(final DialogInterface _dialog, final int _nWhich)
			{
				Logger.enter();

				// All three picks of the second chain are written together, with the weekday
				// converted back to Sunday-first.
				m_recurrenceRecSecond.setYearly(m_nNumberPicked1, TRecurrenceRec.switchWeekStartFromMondayToSunday(m_nNumberPicked2), _nWhich);
				setSecondText();

				_dialog.dismiss();
			}
		});

		adb.create().show();
	}


		private class LayoutOnCLickListenerClass implements View.OnClickListener {
		
		
		@Override
		public void onClick(final View _v) {
			
			// One listener serves both rows and tells them apart by their Integer tags.
			Logger.enter("LayoutOnCLickListenerClass.onClick()");
			StaticMethods.disableEnableButton(_v);

			Object oTag = _v.getTag();
			// A tag that is not an Integer is only logged; the selection and highlight stay
			// unchanged.
			if ( !(oTag instanceof Integer)) {
				Logger.e("Tag war nicht vom Typ Integer");
			}
			else {
				int nSelected = ((Integer) oTag).intValue();

				// The active record and subtype switch as soon as the row is tapped, before any
				// dialog is answered, so the snapshot and the returned value follow the tapped
				// row.
				if (nSelected == 0) {
					m_recurrenceRec = m_recurrenceRecFirst;
					m_eRecurrenceSubType = TRecurrenceRec.eRecurrenceSubTypes.FIRST;
					showPickerFirstFirst();
				}
				else {
					m_recurrenceRec = m_recurrenceRecSecond;
					m_eRecurrenceSubType = TRecurrenceRec.eRecurrenceSubTypes.SECOND;
					showPickerSecondFirst();
				}
				
				// The highlight is updated right away, while the dialogs are still open.
				setBackgroundColors(m_vaViewsToChangeBackground, m_eRecurrenceSubType.ordinal());
			}
	    }


	}
}
