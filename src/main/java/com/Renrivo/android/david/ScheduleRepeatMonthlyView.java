/*
 * An Android screen for editing a monthly repeat rule, offered as two alternatives. The first is a
 * day of the month every N months; the second is a position plus a weekday every N months.
 * onCreate unpacks the incoming rule and builds both alternatives, filling the unused one with
 * defaults from the start date. Tapping a row makes that alternative current and starts a chain of
 * dialogs whose answers come back through onNumberPicked. Only the current record,
 * m_recurrenceRec, is snapshotted and returned as a packed integer.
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

import java.util.UUID;

public class ScheduleRepeatMonthlyView extends ChangeSomethingBaseView  implements NumberPickerDialogBuilder.INumberPickerDialogCallback
{

	// Local Variables //
	private static UUID					m_uuidNumberPicker_0	= null;
	/**
	 * These static identifiers, together with _0 above, are regenerated in every onCreate.
	 * onNumberPicked uses them to tell which picker answered: _0 is the day of month, _1 and _2
	 * are the interval pickers of the first and second alternative.
	 */
	private static UUID					m_uuidNumberPicker_1	= null;
	private static UUID					m_uuidNumberPicker_2	= null;
	private TRecurrenceRec.eRecurrenceSubTypes	m_eRecurrenceSubType;

	/**
	 * Always points at whichever of the two alternatives is selected; this is the record
	 * snapshotted and returned.
	 */
	private TRecurrenceRec				m_recurrenceRec			= null;
	/**
	 * Both alternatives are kept alive at once, so switching rows does not lose edits made to the
	 * other one.
	 */
	private TRecurrenceRec				m_recurrenceRecFirst	= null;
	private TRecurrenceRec				m_recurrenceRecSecond	= null;

	private RelativeLayout				m_rlFirst				= null;
	private RelativeLayout				m_rlSecond				= null;

	private TextView					m_tvFirst				= null;
	private TextView					m_tvSecond				= null;

	/**
	 * Holds the two rows in tag order, so index 0 is the first row and index 1 the second. This is
	 * the order the selected index passed to setBackgroundColors refers to.
	 */
	private View[]						m_vaViewsToChangeBackground = new View[2];

	private String[]                    m_straSerieMonth        = null;
	private String[]                    m_straSeriePos          = null;
	private String[]                    m_straSerieDays         = null;
	private int                         m_nWeekDayOfStartTime   = 0;
	/**
	 * Defaults used when the caller's intent lacks the extras: weekday 0 in Monday-first order,
	 * day of month 1.
	 */
	private int                         m_nMonthDayOfStartTime  = 1;

	/**
	 * Shared scratch value between dialog steps. It holds the chosen day of month for the first
	 * chain, or the chosen position index for the second. m_nNumberPicked2 holds a weekday index
	 * in Monday-first order.
	 */
	private int                         m_nNumberPicked1        = 1;
	private int                         m_nNumberPicked2        = 1;

	// Local Methods //
	@Override
	public void onCreate(Bundle _savedInstanceState) 
	{		
		super.onCreate(_savedInstanceState);

		m_straSerieMonth = David.getLangParser().getTextArray("SERIE_MONTH");
		m_straSeriePos	 = David.getLangParser().getTextArray("SERIE_POS");
		m_straSerieDays  = David.getLangParser().getTextArray("SERIE_DAYS_STARTING_MONDAY");


		m_recurrenceRec	= new TRecurrenceRec();
		// The whole rule arrives packed into one int; readIntValue unpacks it into the record's
		// fields.
		m_recurrenceRec.readIntValue(getReceivedDataIntent().getIntExtra("INTENT_EXTRA_NAME_INTEGER_VALUE", 0));

		m_nWeekDayOfStartTime = getReceivedDataIntent().getIntExtra("INTENT_EXTRA_NAME_INTEGER_VALUE_2", 0);
		m_nMonthDayOfStartTime = getReceivedDataIntent().getIntExtra("INTENT_EXTRA_NAME_INTEGER_VALUE_3", 1);

		m_uuidNumberPicker_0 = UUID.randomUUID();
		m_uuidNumberPicker_1 = UUID.randomUUID();
		m_uuidNumberPicker_2 = UUID.randomUUID();

		// The incoming rule becomes the alternative matching its subtype, and the other
		// alternative is seeded from the start date with an interval of 1. A non-recurring input
		// is turned into the first alternative on the start day of month.
		if(m_recurrenceRec.isRecurring())
		{
			if(m_recurrenceRec.SubType == TRecurrenceRec.eRecurrenceSubTypes.FIRST)
			{
				m_recurrenceRecFirst = m_recurrenceRec;
				m_recurrenceRecSecond = new TRecurrenceRec();
				// Position 0 plus the start weekday, converted from Monday-first to Sunday-first
				// numbering, because the record stores Sunday-first weekdays.
				m_recurrenceRecSecond.setMonthly(0,TRecurrenceRec.switchWeekStartFromMondayToSunday(m_nWeekDayOfStartTime), 1);
			}
			else
			{
				m_recurrenceRecSecond = m_recurrenceRec;
				m_recurrenceRecFirst = new TRecurrenceRec();
				m_recurrenceRecFirst .setMonthly(m_nMonthDayOfStartTime, 1);
			}
		}
		else
		{
			m_recurrenceRec.setMonthly(m_nMonthDayOfStartTime, 1);
			m_recurrenceRecFirst = m_recurrenceRec;
			m_recurrenceRecSecond = new TRecurrenceRec();
			m_recurrenceRecSecond.setMonthly(0, TRecurrenceRec.switchWeekStartFromMondayToSunday(m_nWeekDayOfStartTime), 1);
		}

		m_eRecurrenceSubType = m_recurrenceRec.SubType;

		// Taken after all three records are set up, so the initial snapshot reflects the defaults
		// just applied.
		createInitialValuesSnapshot();

		// Layouts
		m_rlFirst = (RelativeLayout) findViewById(R.id.rlFirst);
	    // The integer tags are what the shared click listener reads to decide which alternative
	    // was tapped.
	    m_rlFirst.setTag(0);
	    m_rlSecond = (RelativeLayout) findViewById(R.id.rlSecond);
	    m_rlSecond.setTag(1);

	    // Listener
	    LayoutOnCLickListenerClass layoutOnCLickListenerClass = new LayoutOnCLickListenerClass();
	    m_rlFirst.setOnClickListener(layoutOnCLickListenerClass);
	    m_rlSecond.setOnClickListener(layoutOnCLickListenerClass);

		// Backgrounds für Veränderungen
		m_vaViewsToChangeBackground[0] = m_rlFirst;
		m_vaViewsToChangeBackground[1] = m_rlSecond;

		// Texte
		m_tvFirst = (TextView) findViewById(R.id.tvFirst);
		m_tvSecond = (TextView) findViewById(R.id.tvSecond);

		// Hintergründe
		setBackgroundColors(m_vaViewsToChangeBackground, m_eRecurrenceSubType.ordinal());

		// Texts are set last because both TextViews must already be looked up.
		setFirstText();
		setSecondText();
	}

	@Override
	protected String createValuesSnapshot()
	{
		Logger.enter();

		String strValues = "";

		// For example, a packed value of 42 with subtype FIRST produces ";42;FIRST;".
		strValues += ";" + m_recurrenceRec.getIntValue();
		strValues += ";" + m_eRecurrenceSubType.name();
		strValues += ";" ;

		return strValues;
	}

	@Override
	protected void addDataToReturnIntent()
	{
		Logger.enter();

		// Returns the same packed int form that onCreate read, so the caller can round-trip it.
		getReturnDataIntent().putExtra("INTENT_EXTRA_NAME_INTEGER_VALUE", m_recurrenceRec.getIntValue());

	}

	@Override
	protected void inflateSubLayout()
	{
		Logger.enter();

		addViewToLayout(R.layout.schedule_repeat_two_selections_view);
	}

	/* Number Picker Callback
	 *
	 */
	@Override
	public void onNumberPicked(int _nPickedNumber, UUID _uuid)
	{
		Logger.enter();

		// Dispatches on the identifier of the picker that answered. An unknown UUID matches no
		// branch and is ignored.
		if(m_uuidNumberPicker_0.compareTo(_uuid) == 0)
		{
			m_nNumberPicked1 = _nPickedNumber;
			showPickerFirstSecond();
		}
		else if(m_uuidNumberPicker_1.compareTo(_uuid) == 0)
		{
			// Step two of the first chain: combines the stored day of month with the picked
			// interval. For example, day 15 and interval 2 gives the 15th every 2 months.
			m_recurrenceRecFirst.setMonthly(m_nNumberPicked1, _nPickedNumber);
			setFirstText();
		}
		else if(m_uuidNumberPicker_2.compareTo(_uuid) == 0)
		{
			// Step three of the second chain. The Monday-first weekday index from the list dialog
			// is converted to the Sunday-first form the record expects.
			m_recurrenceRecSecond.setMonthly(m_nNumberPicked1, TRecurrenceRec.switchWeekStartFromMondayToSunday(m_nNumberPicked2), _nPickedNumber);
			setSecondText();
		}
	}

	private void setFirstText()
	{
		Logger.enter();

		m_tvFirst.setText(StaticMethodsLocal.getCalendarRepeatText(m_recurrenceRecFirst));
	}

	private void setSecondText()
	{
		Logger.enter();

		m_tvSecond.setText(StaticMethodsLocal.getCalendarRepeatText(m_recurrenceRecSecond));

	}

	private class LayoutOnCLickListenerClass  implements View.OnClickListener
	{
		@Override
		public void onClick(View _v)
		{
			Logger.enter("LayoutOnCLickListenerClass.onClick()");

			StaticMethods.disableEnableButton(_v);

			Object oTag = _v.getTag();
			// A view without an Integer tag is only logged, and nothing changes.
			if(!(oTag instanceof Integer))
			{
				Logger.e("Tag war nicht vom Typ Integer");
			}
			else
			{
				int nSelected = (Integer)oTag;

				if(nSelected == 0)
				{
					// Selection updates the current record and subtype before the dialogs open, so
					// a rule counts as chosen even if the user only taps the row.
					m_recurrenceRec = m_recurrenceRecFirst;
					m_eRecurrenceSubType = TRecurrenceRec.eRecurrenceSubTypes.FIRST;
					showPickerFirstFirst();
				}
				else
				{
					m_recurrenceRec = m_recurrenceRecSecond;
					m_eRecurrenceSubType = TRecurrenceRec.eRecurrenceSubTypes.SECOND;
					showPickerSecondFirst();
				}

				setBackgroundColors(m_vaViewsToChangeBackground, m_eRecurrenceSubType.ordinal());
			}


		}
	}

	public void showPickerFirstFirst()
	{
		Logger.enter();
		try
		{
			NumberPickerDialogBuilder npdb ;
			// Only the button label depends on the language setting; every other picker option is
			// identical across languages.
			if(David.m_settings.isGerman())
				npdb = new NumberPickerDialogBuilder(this /*Context*/, this /*Callback*/, "Weiter" /*Message*/);
			else
				npdb = new NumberPickerDialogBuilder(this /*Context*/, this /*Callback*/, "Continue" /*Message*/);

			npdb.setIdentifier(m_uuidNumberPicker_0);
			npdb.setMinValue(1);
			// The range 1 to 31 is fixed and does not depend on the length of any month.
			npdb.setMaxValue(31);
			npdb.setOnCancelable(false);
			// Preselects the first alternative's current day of month; its answer is routed
			// through m_uuidNumberPicker_0.
			npdb.setSelection(m_recurrenceRecFirst.monthly0_mday.intValue);
			npdb.setDynamicTitle(m_straSerieMonth[1] +" ", ". " + m_straSerieMonth[0]);
			npdb.create();
			npdb.show();
		}
		catch(Exception _e)
		{
			Logger.e("Ausnahme 090_0001: ", _e);
		}
	}

	public void showPickerFirstSecond()
	{
		Logger.enter();
		try
		{
			NumberPickerDialogBuilder npdb ;
			if(David.m_settings.isGerman())
				npdb = new NumberPickerDialogBuilder(this /*Context*/, this /*Callback*/, "Weiter" /*Message*/);
			else
				npdb = new NumberPickerDialogBuilder(this /*Context*/, this /*Callback*/, "Continue" /*Message*/);

			npdb.setIdentifier(m_uuidNumberPicker_1);
			npdb.setMinValue(1);
			// The interval is limited to 1 through 255 months.
			npdb.setMaxValue(255);
			npdb.setOnCancelable(false);
			npdb.setSelection(m_recurrenceRecFirst.monthly0_evmonth.intValue);
			npdb.setDynamicTitle(m_straSerieMonth[5] +" ", ". " + m_straSerieMonth[6]);
			npdb.create();
			npdb.show();
		}
		catch(Exception _e)
		{
			Logger.e("Ausnahme 090_0002: ", _e);
		}
	}


	public void showPickerSecondThird()
	{
		Logger.enter();
		try
		{
			NumberPickerDialogBuilder npdb ;
			if(David.m_settings.isGerman())
				npdb = new NumberPickerDialogBuilder(this /*Context*/, this /*Callback*/, "Weiter" /*Message*/);
			else
				npdb = new NumberPickerDialogBuilder(this /*Context*/, this /*Callback*/, "Continue" /*Message*/);

			npdb.setIdentifier(m_uuidNumberPicker_2);
			npdb.setMinValue(1);
			npdb.setMaxValue(255);
			npdb.setOnCancelable(false);
			// Preselects the second alternative's current interval; its answer is routed through
			// m_uuidNumberPicker_2.
			npdb.setSelection(m_recurrenceRecSecond.monthly1_evmonth.intValue);
			npdb.setDynamicTitle(m_straSerieMonth[5] +" ", ". " + m_straSerieMonth[6]);
			npdb.create();
			npdb.show();
		}
		catch(Exception _e)
		{
			Logger.e("Ausnahme 090_0003: ", _e);
		}
	}



	private void showPickerSecondFirst()
	{
		Logger.enter();
		AlertDialog.Builder adb = new AlertDialog.Builder(this);
		adb.setTitle(m_straSerieMonth [1]);

		// Position list for the second chain. The preselected item is the stored position index.
		adb.setSingleChoiceItems(m_straSeriePos, m_recurrenceRecSecond.monthly1_the.intValue, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface _dialog, int _nWhich)
			{
				Logger.enter();

				// The position is stored in the same field the first chain uses for its day. This
				// works because only one chain runs at a time.
				m_nNumberPicked1 = _nWhich;
				showPickerSecondSecond();

				// The next dialog is opened before this one is dismissed.
				_dialog.dismiss();
			}
		});

		adb.create().show();
	}

	private void showPickerSecondSecond()
	{
		Logger.enter();
		AlertDialog.Builder adb = new AlertDialog.Builder(this);

		// The weekday list starts on Monday, so the stored Sunday-first weekday is converted
		// before being used as the preselected index.
		adb.setSingleChoiceItems(m_straSerieDays, TRecurrenceRec.switchWeekStartFromSundayToMonday(m_recurrenceRecSecond.monthly1_wday.intValue), new DialogInterface.OnClickListener() 
		{
			@Override
			public void onClick(DialogInterface _dialog, int _nWhich)
			{
				Logger.enter();

				// The weekday is kept in Monday-first order; the conversion back happens when the
				// second chain's final picker answers in onNumberPicked.
				m_nNumberPicked2 = _nWhich;
				showPickerSecondThird();
				_dialog.dismiss();
			}
		});

		adb.create().show();
	}



}
