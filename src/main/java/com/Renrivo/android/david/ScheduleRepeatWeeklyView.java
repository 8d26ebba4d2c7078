/*
 * Edits a weekly recurrence as a screen: onCreate decodes a recurrence from the integer extra
 * "INTENT_EXTRA_NAME_INTEGER_VALUE" and reads a weekday index from
 * "INTENT_EXTRA_NAME_INTEGER_VALUE_2", then shows seven day rows and an interval row. The boolean
 * array m_afCheckedWeekDays and m_recurrenceRec are shared state, and every change is pushed back
 * into the record with setWeekly. Day taps toggle a check mark. The interval row opens a number
 * picker whose result arrives in onNumberPicked. The record's integer form feeds both the change
 * snapshot and the returned extra.
 */
package com.Renrivo.android.david;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.Renrivo.android.Helpers.Logger;
import com.Renrivo.android.Helpers.NumberPickerDialogBuilder;
import com.Renrivo.android.Helpers.StaticMethodsLocal;
import com.Renrivo.android.basis.TRecurrenceRec;

import java.util.UUID;

public class ScheduleRepeatWeeklyView extends ChangeSomethingBaseView implements NumberPickerDialogBuilder.INumberPickerDialogCallback
{
	/**
	 * Holds the recurrence being edited; its getIntValue result is what gets compared and
	 * returned, so every edit must go through setWeekly to reach it.
	 */
	private TRecurrenceRec m_recurrenceRec = null;
	
	private RelativeLayout m_rlInterval = null;
	private TextView m_tvInterval = null;
	
	private RelativeLayout m_rlMonday = null;
	private ImageView m_ivCheckMonday = null;
	private RelativeLayout m_rlTuesday = null;
	private ImageView m_ivCheckTuesday = null;
	private RelativeLayout m_rlWednesday = null;
	private ImageView m_ivCheckWednesday = null;
	private RelativeLayout m_rlThursday = null;
	private ImageView m_ivCheckThursday = null;
	private RelativeLayout m_rlFriday = null;
	private ImageView m_ivCheckFriday = null;
	private RelativeLayout m_rlSaturday = null;
	private ImageView m_ivCheckSaturday = null;
	private RelativeLayout m_rlSunday = null;
	private ImageView m_ivCheckSunday = null;
	
	/**
	 * Index 0 to 6 into the day arrays, in the same Monday-first order as the labels; a value
	 * outside that range would throw in onCreate.
	 */
	private int m_nWeekDayOfStartTime = 0;
	private String[] m_straSerieDays = null;
	private String[] m_straSerieWeek = null;
	/**
	 * One flag per day, Monday first, indexed the same way as m_avChecks and the row tags 0 to 6;
	 * the same array object is passed to setWeekly after each change.
	 */
	private boolean[] m_afCheckedWeekDays = null;
	/**
	 * Check-mark views in Monday-to-Sunday order, filled in onCreate before setChecks first reads
	 * them.
	 */
	private  View[] m_avChecks = new View[7]; 
	
	
	@Override
	public void onCreate(final Bundle _savedInstanceState)
	{
		super.onCreate(_savedInstanceState);

		m_straSerieDays = David.getLangParser().getTextArray("SERIE_DAYS_STARTING_MONDAY");
		m_straSerieWeek = David.getLangParser().getTextArray("SERIE_WEEK");

		m_recurrenceRec = new TRecurrenceRec();
		// A missing extra decodes as 0 for the recurrence and as index 0 for the start weekday.
		m_recurrenceRec.readIntValue(getReceivedDataIntent().getIntExtra("INTENT_EXTRA_NAME_INTEGER_VALUE", 0));
		m_nWeekDayOfStartTime = getReceivedDataIntent().getIntExtra("INTENT_EXTRA_NAME_INTEGER_VALUE_2", 0);
		
		// Weekdays are taken from the record only when it recurs with a SubType other than SECOND;
		// any other case is reset to a one-week interval with only the start weekday checked.
		if (m_recurrenceRec.isRecurring() && m_recurrenceRec.SubType!=TRecurrenceRec.eRecurrenceSubTypes.SECOND)
		{
			m_afCheckedWeekDays = m_recurrenceRec.getWeekDays();
		}
		else
		{
			// Wenn wir nicht wöchentlich wiederholen, dann soll als Wochenturnus 1 und der Wochentag dann der des Startdatums eingestellt sein!
			m_afCheckedWeekDays = new boolean[7];
			m_afCheckedWeekDays[m_nWeekDayOfStartTime] = true;
			m_recurrenceRec.setWeekly(1, m_afCheckedWeekDays);
		}

		// Taken after the else branch has rewritten the record, so the starting state already
		// holds the weekly defaults.
		createInitialValuesSnapshot();
		
		m_rlInterval = (RelativeLayout)this.findViewById(R.id.rlInterval);
		m_rlMonday = (RelativeLayout)this.findViewById(R.id.rlMonday);
		m_rlTuesday = (RelativeLayout)this.findViewById(R.id.rlTuesday);
		m_rlWednesday = (RelativeLayout)this.findViewById(R.id.rlWednesday);
		m_rlThursday = (RelativeLayout)this.findViewById(R.id.rlThursday);
		m_rlFriday = (RelativeLayout)this.findViewById(R.id.rlFriday);
		m_rlSaturday = (RelativeLayout)this.findViewById(R.id.rlSaturday);
		m_rlSunday = (RelativeLayout)this.findViewById(R.id.rlSunday);

		m_tvInterval =  (TextView)this.findViewById(R.id.tvInterval);
		
		TextView tvMonday = (TextView)this.findViewById(R.id.tvMonday);
		tvMonday.setText(m_straSerieDays[0]);
		TextView tvTuesday = (TextView)this.findViewById(R.id.tvTuesday);
		tvTuesday.setText(m_straSerieDays[1]);
		TextView tvWednesday = (TextView)this.findViewById(R.id.tvWednesday);
		tvWednesday.setText(m_straSerieDays[2]);
		TextView tvThursday = (TextView)this.findViewById(R.id.tvThursday);
		tvThursday.setText(m_straSerieDays[3]);
		TextView tvFriday = (TextView)this.findViewById(R.id.tvFriday);
		tvFriday.setText(m_straSerieDays[4]);
		TextView tvSaturday = (TextView)this.findViewById(R.id.tvSaturday);
		tvSaturday.setText(m_straSerieDays[5]);
		TextView tvSunday = (TextView)this.findViewById(R.id.tvSunday);
		tvSunday.setText(m_straSerieDays[6]);
		
		m_ivCheckMonday = (ImageView)this.findViewById(R.id.ivCheckMonday);
		m_ivCheckTuesday = (ImageView)this.findViewById(R.id.ivCheckTuesday);
		m_ivCheckWednesday = (ImageView)this.findViewById(R.id.ivCheckWednesday);
		m_ivCheckThursday = (ImageView)this.findViewById(R.id.ivCheckThursday);
		m_ivCheckFriday = (ImageView)this.findViewById(R.id.ivCheckFriday);
		m_ivCheckSaturday = (ImageView)this.findViewById(R.id.ivCheckSaturday);
		m_ivCheckSunday = (ImageView)this.findViewById(R.id.ivCheckSunday);

		m_avChecks[0] = m_ivCheckMonday;
		m_avChecks[1] = m_ivCheckTuesday;
		m_avChecks[2] = m_ivCheckWednesday;
		m_avChecks[3] = m_ivCheckThursday;
		m_avChecks[4] = m_ivCheckFriday;
		m_avChecks[5] = m_ivCheckSaturday;
		m_avChecks[6] = m_ivCheckSunday;
		
		LayoutOnCLickListenerClass layoutOnCLickListenerClass = new LayoutOnCLickListenerClass(); 
		
		m_rlInterval.setOnClickListener(layoutOnCLickListenerClass);
		// -1 marks the interval row; onClick treats any negative tag as "open the picker" instead
		// of toggling a day.
		m_rlInterval.setTag(-1);
		
		
		
		m_rlMonday.setOnClickListener(layoutOnCLickListenerClass);
		m_rlTuesday.setOnClickListener(layoutOnCLickListenerClass);
		m_rlWednesday.setOnClickListener(layoutOnCLickListenerClass);
		m_rlThursday.setOnClickListener(layoutOnCLickListenerClass);
		m_rlFriday.setOnClickListener(layoutOnCLickListenerClass);
		m_rlSaturday.setOnClickListener(layoutOnCLickListenerClass);
		m_rlSunday.setOnClickListener(layoutOnCLickListenerClass);
		
		// Tags equal the day's index in m_afCheckedWeekDays and m_avChecks, which is how the
		// shared listener knows which flag to flip.
		m_rlMonday.setTag(0);
		m_rlTuesday.setTag(1);
		m_rlWednesday.setTag(2);
		m_rlThursday.setTag(3);
		m_rlFriday.setTag(4);
		m_rlSaturday.setTag(5);
		m_rlSunday.setTag(6);
		

		setIntervalText();

		setChecks();
	}

	/**
	 * Mirrors m_afCheckedWeekDays onto the check marks; it walks the flag array's length, so that
	 * length must not exceed the seven entries of m_avChecks.
	 */
	private void setChecks()
	{
		Logger.enter();

		for(int iWeekDayCounter=0 ; iWeekDayCounter<m_afCheckedWeekDays.length ; iWeekDayCounter++)
		{
			if(m_afCheckedWeekDays[iWeekDayCounter])
			{
				m_avChecks[iWeekDayCounter].setVisibility(View.VISIBLE);
			}
			else
			{
				// INVISIBLE rather than GONE keeps each row's layout unchanged when its mark is
				// hidden.
				m_avChecks[iWeekDayCounter].setVisibility(View.INVISIBLE);
			}
		}
	}
	
	private void setIntervalText()
	{
		Logger.enter();

		m_tvInterval.setText(StaticMethodsLocal.getCalendarRepeatText(m_recurrenceRec));
	}
	
	/**
	 * Encodes only the recurrence integer, framed by semicolons; a value of 42 gives ";42;".
	 */
	@Override
	protected String createValuesSnapshot()
	{
		Logger.enter();

		String strValues  = "";
		
		strValues = strValues + ";" + m_recurrenceRec.getIntValue();
		
		strValues = strValues + ";";
		
		return strValues;
	}

	@Override
	protected void addDataToReturnIntent()
	{
		Logger.enter();

		getReturnDataIntent().putExtra("INTENT_EXTRA_NAME_INTEGER_VALUE", m_recurrenceRec.getIntValue());
	}

	@Override
	protected void inflateSubLayout()
	{
		Logger.enter();

		addViewToLayout(R.layout.schedule_repeat_weekly_view);
	}

	/**
	 * Returns true after a toast when no day is checked, false as soon as one set flag is found;
	 * the message language follows m_settings.isGerman().
	 */
	@Override
	protected boolean handleSomethingAndStopSaving()
	{
		Logger.enter();

		boolean bAtLeastOneDaySelected = false;
		
		for(int iWeekDayCounter=0 ; iWeekDayCounter<m_afCheckedWeekDays.length ; iWeekDayCounter++)
		{
			if(m_afCheckedWeekDays[iWeekDayCounter])
			{
				bAtLeastOneDaySelected = true;
				break;
			}
		}
		
		if(!bAtLeastOneDaySelected)
		{
			if (m_settings.isGerman())
			{
				Toast.makeText(this, "Bitte wählen Sie mindestens einen Wochentag aus!", Toast.LENGTH_LONG).show();
			}
			else
			{
				Toast.makeText(this, "You should select a weekday.", Toast.LENGTH_LONG).show();
			}
			
			return true;
		}
		
		return false;
	}
	

	/**
	 * One listener serves all eight rows and branches on the Integer tag set in onCreate.
	 */
	private class LayoutOnCLickListenerClass implements View.OnClickListener
	{
		@Override
		public void onClick(View _v)
		{
			Logger.enter("LayoutOnCLickListenerClass.onClick()");

			Object oTag = _v.getTag();
			
			// Views without an Integer tag are logged and ignored rather than cast.
			if (!(oTag instanceof Integer))
			{
				Logger.e("Tag war nicht vom Typ Integer");
				return;
			}
			
			int nSelected = (Integer)oTag;
			
			if(nSelected>=0)
			{
				// Flips the day and rewrites the record with the current interval; the interval
				// text is not refreshed here, only the marks.
				m_afCheckedWeekDays[nSelected] = !m_afCheckedWeekDays[nSelected]; // toggle
				m_recurrenceRec.setWeekly(m_recurrenceRec.weekly_evweek.intValue, m_afCheckedWeekDays);
					
				setChecks();
			}
			else
			{
				// Raises an interval of 0 to 1 so the record and the picker's starting selection
				// fall within the picker's range of 1 to 255.
				if(m_recurrenceRec.weekly_evweek.intValue == 0)
				{
					m_recurrenceRec.weekly_evweek.intValue = 1;
				}
				
				m_recurrenceRec.setWeekly(m_recurrenceRec.weekly_evweek.intValue, m_afCheckedWeekDays);
					
				try
				{
					NumberPickerDialogBuilder npdb;
					
					if (David.m_settings.isGerman())
					{
						npdb = new NumberPickerDialogBuilder(ScheduleRepeatWeeklyView.this, ScheduleRepeatWeeklyView.this, "Weiter");
					}
					else
					{
						npdb = new NumberPickerDialogBuilder(ScheduleRepeatWeeklyView.this, ScheduleRepeatWeeklyView.this, "Continue");
					}
					
					npdb.setMinValue(1);
					npdb.setMaxValue(255);
					// Not cancelable, so the dialog is meant to end through its button, which
					// reports back through onNumberPicked.
					npdb.setOnCancelable(false);
					npdb.setSelection(m_recurrenceRec.weekly_evweek.intValue);
					// The title is built from entries 2 and 3 of SERIE_WEEK around the number,
					// except for the value 1, which uses entries 0 and 1 instead.
					npdb.setDynamicTitle(m_straSerieWeek[2] + " ", " "+m_straSerieWeek[3]);
					npdb.setDifferentTitleForSpecialValue(m_straSerieWeek[0] + " " + m_straSerieWeek[1], 1);
					npdb.create();
					npdb.show();
				}
				catch (Exception _e)
				{
					// A failure while building or showing the picker is only logged; the interval
					// stays as it was set just above.
					Logger.e("Ausnahme 091_0001: ", _e);
				}
			}
		}
	}

	/**
	 * Stores the picked interval and rewrites the record with the unchanged day flags; _uuid is
	 * not read, and only the interval text needs refreshing.
	 */
	@Override
	public void onNumberPicked(int _iPickedNumber, UUID _uuid)
	{
		Logger.enter();
		
		m_recurrenceRec.weekly_evweek.intValue = _iPickedNumber;
		
		m_recurrenceRec.setWeekly(m_recurrenceRec.weekly_evweek.intValue, m_afCheckedWeekDays);
		
		setIntervalText();
	}
}
