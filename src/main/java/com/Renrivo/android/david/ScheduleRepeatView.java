/*
 * Lets the user pick how a schedule entry repeats: never, daily, weekly, monthly or yearly. The
 * entry's recurrence value comes in as an int extra. Each type keeps its own record, and the
 * working record points at the slot for the type that is checked. Picking a type opens that type's
 * detail screen through the options row, and the detail screen's result is read back into the
 * working record. Save and Back compare a string snapshot of the working value with the one taken
 * at start, to decide between cancelling, returning the new value or asking before discarding.
 */
package com.Renrivo.android.david;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Renrivo.android.Helpers.Logger;
import com.Renrivo.android.Helpers.StaticMethods;
import com.Renrivo.android.Helpers.StaticMethodsLocal;
import com.Renrivo.android.basis.Settings;
import com.Renrivo.android.basis.TRecurrenceRec;
import com.google.analytics.tracking.android.EasyTracker;

public class ScheduleRepeatView extends Activity {


	/**
	 * Passed to the abandon-data dialog; onResume also checks it for null before touching the save
	 * button.
	 */
	private Handler m_handler = new Handler();

	/**
	 * Result intent for the caller. It is created in onCreate with the caller's identifier already
	 * copied in, so both the cancel and the save path return it.
	 */
	private Intent m_returnDataIntent = null;

	private TextView m_tvViewTitle = null;

	private RelativeLayout m_rlScheduleRepeatViewNever = null;
	private ImageView m_ivScheduleRepeatViewNeverCheck = null;
	private TextView m_tvScheduleRepeatViewNeverStatic = null;

	private RelativeLayout m_rlScheduleRepeatViewDaily = null;
	private ImageView m_ivScheduleRepeatViewDailyCheck = null;
	private TextView m_tvScheduleRepeatViewDailyStatic = null;

	private RelativeLayout m_rlScheduleRepeatViewWeekly = null;
	private ImageView m_ivScheduleRepeatViewWeeklyCheck = null;
	private TextView m_tvScheduleRepeatViewWeeklyStatic = null;
	
	private RelativeLayout m_rlScheduleRepeatViewMonthly = null;
	private ImageView m_ivScheduleRepeatViewMonthlyCheck = null;
	private TextView m_tvScheduleRepeatViewMonthlyStatic = null;

	private RelativeLayout m_rlScheduleRepeatViewYearly = null;
	private ImageView m_ivScheduleRepeatViewYearlyCheck = null;
	private TextView m_tvScheduleRepeatViewYearlyStatic = null;

	private RelativeLayout m_rlScheduleRepeatViewOptions = null;
	private TextView m_tvScheduleRepeatViewOptionsStatic = null;

	private Button m_bttnSave = null;
	private Button m_bttnBack = null;

	/**
	 * Static, yet rebuilt with a 300 ms full-to-zero alpha fade on every onCreate; it is only used
	 * to fade the options row when Never is chosen.
	 */
	private static Animation m_animFadeOut = null;

	private String[] m_straRepeatTypes = null;
	private String[] m_straSettingsMenueStrings = null;
	private String[] m_straTitleStrings = null;

	/**
	 * Snapshot from createValuesSnapshot taken on first creation. It is carried through saved
	 * state so a rotation does not reset the change check.
	 */
	private String m_strInitalValues = "";

	/**
	 * Working record. After setRecurrenceRecReference it is the same object as one of the five
	 * per-type slots below, so values read into it also land in that slot.
	 */
	private TRecurrenceRec m_recurrenceRec = null;

	/**
	 * One record per recurrence type. Switching types keeps what was set for the type left behind,
	 * so switching back restores it.
	 */
	private TRecurrenceRec m_recurrenceRecNever = null;
	private TRecurrenceRec m_recurrenceRecDaily = null;
	private TRecurrenceRec m_recurrenceRecWeekly = null;
	private TRecurrenceRec m_recurrenceRecMonthly = null;
	private TRecurrenceRec m_recurrenceRecYearly = null;

	private TRecurrenceRec.eRecurrenceTypes m_eRecurrenceType = TRecurrenceRec.eRecurrenceTypes.NEVER;
	/**
	 * Type that was checked before the latest row click. A cancelled detail screen falls back to
	 * it.
	 */
	private TRecurrenceRec.eRecurrenceTypes m_eLastClickedRecurrenceType;

	private Settings m_settings = null;

	/**
	 * Start-time parts of the entry, forwarded as extras to the weekly, monthly and yearly detail
	 * screens.
	 */
	private int m_nWeekDayOfStartTime = 0;
	private int m_nMonthDayOfStartTime = 0;
	private int m_nMonthOfStartTime = 0;
	
	/**
	 * Set by a row click just before it fires the options row. This stops the options listener
	 * from overwriting the last-clicked type that the row click already recorded.
	 */
	private boolean m_fOnLayoutClick = false;



	@Override
	public void onStart() {

		super.onStart();
		// Paired with David.removeActivity in onStop.
		David.addActivity();
		EasyTracker.getInstance().activityStart(this);
	}


	@Override
	public void onStop() {

		super.onStop();
		David.removeActivity(); 
		Logger.e("APPLICATION IN FOREGROUND: " + David.isAppInForeground());
		EasyTracker.getInstance().activityStop(this);
	}

	@Override
    public void onCreate(Bundle _savedInstanceState) {

		Logger.enter();

		super.onCreate(_savedInstanceState);

		StaticMethodsLocal.setWindowFeatures(this);

		setContentView(R.layout.schedule_repeat_view);

		m_settings = StaticMethodsLocal.getGlobalSettings();

		m_animFadeOut = new AlphaAnimation(1.0f, 0.0f);
		m_animFadeOut.setDuration(300);

		Intent intent = getIntent();

		// On first creation the record is filled from the caller's int extra, and a missing extra
		// reads as 0. On re-creation, the working record and all five slots come from saved ints,
		// and the types come back by ordinal.
		m_recurrenceRec = new TRecurrenceRec();

		if(_savedInstanceState == null) {

			m_recurrenceRec.readIntValue(intent.getIntExtra("INTENT_EXTRA_NAME_INTEGER_VALUE", 0));
			m_eLastClickedRecurrenceType = (m_recurrenceRec.Type);
		}
		else {

			m_recurrenceRec.readIntValue(_savedInstanceState.getInt("m_recurrenceRec"));

			m_recurrenceRecNever = new TRecurrenceRec();
			m_recurrenceRecDaily = new TRecurrenceRec();
			m_recurrenceRecWeekly = new TRecurrenceRec();
			m_recurrenceRecMonthly = new TRecurrenceRec();
			m_recurrenceRecYearly = new TRecurrenceRec();

			m_recurrenceRecNever.readIntValue(_savedInstanceState.getInt("m_recurrenceRecNever"));
			m_recurrenceRecDaily.readIntValue(_savedInstanceState.getInt("m_recurrenceRecDaily"));
			m_recurrenceRecWeekly.readIntValue(_savedInstanceState.getInt("m_recurrenceRecWeekly"));
			m_recurrenceRecMonthly.readIntValue(_savedInstanceState.getInt("m_recurrenceRecMonthly"));
			m_recurrenceRecYearly.readIntValue(_savedInstanceState.getInt("m_recurrenceRecYearly"));

			m_eRecurrenceType = TRecurrenceRec.eRecurrenceTypes.values()[_savedInstanceState.getInt("m_eRecurrenceType")];
			m_eLastClickedRecurrenceType = TRecurrenceRec.eRecurrenceTypes.values()[_savedInstanceState.getInt("m_eLastClickedRecurrenceType")];
		}

		// Fresh start: the slots are still null, so this creates blank slots and binds the
		// incoming record to its own type's slot. Restore: the slots already exist, so
		// m_recurrenceRec is swapped for the restored slot of the saved type.
		setRecurrenceRecReference((_savedInstanceState == null) ? m_recurrenceRec.Type : m_eRecurrenceType);

		m_nWeekDayOfStartTime = intent.getIntExtra("INTENT_EXTRA_NAME_INTEGER_VALUE_2", 0);
		m_nMonthDayOfStartTime = intent.getIntExtra("INTENT_EXTRA_NAME_INTEGER_VALUE_3", 0);
		m_nMonthOfStartTime = intent.getIntExtra("INTENT_EXTRA_NAME_INTEGER_VALUE_4", 0);

		m_returnDataIntent = new Intent();
		m_returnDataIntent.putExtra("INTENT_EXTRA_IDENTIFIER", intent.getIntExtra("INTENT_EXTRA_IDENTIFIER", 0));

		m_straRepeatTypes = David.getLangParser().getTextArray("SERIE_LABEL");
		m_straSettingsMenueStrings = David.getLangParser().getTextArray("SETTINGS_MENU");
		m_straTitleStrings = David.getLangParser().getTextArray("SCHEDULE_TITLE_LABELS");

		m_tvViewTitle = (TextView)findViewById(R.id.tvViewTitle);
		// Entry 2 of the schedule title labels is the heading for this screen.
		m_tvViewTitle.setText(m_straTitleStrings[2]);

		m_bttnSave = (Button)findViewById(R.id.bttnScheduleRepeatViewSave);
		if (m_settings.isGerman()) {
			m_bttnSave.setText("Weiter");
		}
		else {
			m_bttnSave.setText("Continue");
		}

		m_rlScheduleRepeatViewNever = (RelativeLayout)findViewById(R.id.rlScheduleRepeatViewNever);
		m_ivScheduleRepeatViewNeverCheck = (ImageView)findViewById(R.id.ivScheduleRepeatViewNeverCheck);
		m_tvScheduleRepeatViewNeverStatic = (TextView) findViewById(R.id.tvScheduleRepeatViewNeverStatic);
		// Entries 0 to 4 of the repeat labels name the Never, Daily, Weekly, Monthly and Yearly
		// rows in that order. The options listener indexes the same array by type ordinal.
		m_tvScheduleRepeatViewNeverStatic.setText(m_straRepeatTypes[0]);

		m_rlScheduleRepeatViewDaily = (RelativeLayout)findViewById(R.id.rlScheduleRepeatViewDaily);
		m_ivScheduleRepeatViewDailyCheck = (ImageView) findViewById(R.id.ivScheduleRepeatViewDailyCheck);
		m_tvScheduleRepeatViewDailyStatic = (TextView) findViewById(R.id.tvScheduleRepeatViewDailyStatic);
		m_tvScheduleRepeatViewDailyStatic.setText(m_straRepeatTypes[1]);

		m_rlScheduleRepeatViewWeekly = (RelativeLayout)findViewById(R.id.rlScheduleRepeatViewWeekly);
		m_ivScheduleRepeatViewWeeklyCheck = (ImageView) findViewById(R.id.ivScheduleRepeatViewWeeklyCheck);
		m_tvScheduleRepeatViewWeeklyStatic = (TextView) findViewById(R.id.tvScheduleRepeatViewWeeklyStatic);
		m_tvScheduleRepeatViewWeeklyStatic.setText(m_straRepeatTypes[2]);

		m_rlScheduleRepeatViewMonthly = (RelativeLayout)findViewById(R.id.rlScheduleRepeatViewMonthly);
		m_ivScheduleRepeatViewMonthlyCheck = (ImageView) findViewById(R.id.ivScheduleRepeatViewMonthlyCheck);
		m_tvScheduleRepeatViewMonthlyStatic = (TextView) findViewById(R.id.tvScheduleRepeatViewMonthlyStatic);
		m_tvScheduleRepeatViewMonthlyStatic.setText(m_straRepeatTypes[3]);

		m_rlScheduleRepeatViewYearly = (RelativeLayout)findViewById(R.id.rlScheduleRepeatViewYearly);
		m_ivScheduleRepeatViewYearlyCheck = (ImageView) findViewById(R.id.ivScheduleRepeatViewYearlyCheck);
		m_tvScheduleRepeatViewYearlyStatic = (TextView) findViewById(R.id.tvScheduleRepeatViewYearlyStatic);
		m_tvScheduleRepeatViewYearlyStatic.setText(m_straRepeatTypes[4]);

		m_rlScheduleRepeatViewOptions = (RelativeLayout)findViewById(R.id.rlScheduleRepeatViewOptions);
		m_tvScheduleRepeatViewOptionsStatic = (TextView) findViewById(R.id.tvScheduleRepeatViewOptionsStatic);
		m_tvScheduleRepeatViewOptionsStatic.setText(m_straSettingsMenueStrings[1]);

		LayoutOnCLickListenerClass layoutOnCLickListenerClass = new LayoutOnCLickListenerClass();
		m_rlScheduleRepeatViewNever.setOnClickListener(layoutOnCLickListenerClass);
		m_rlScheduleRepeatViewDaily.setOnClickListener(layoutOnCLickListenerClass);
		m_rlScheduleRepeatViewWeekly.setOnClickListener(layoutOnCLickListenerClass);
		m_rlScheduleRepeatViewMonthly.setOnClickListener(layoutOnCLickListenerClass);
		m_rlScheduleRepeatViewYearly.setOnClickListener(layoutOnCLickListenerClass);

		// The options row is only offered while a repeating type is checked.
		if(m_eRecurrenceType == TRecurrenceRec.eRecurrenceTypes.NEVER) {


			m_rlScheduleRepeatViewOptions.setVisibility(View.INVISIBLE);
		}			
		else  {	

			m_rlScheduleRepeatViewOptions.setVisibility(View.VISIBLE);
		}

		m_rlScheduleRepeatViewOptions.setOnClickListener(new OptionsLayoutOnCLickListenerClass());

		// The row click listener reads these tags to learn which type was tapped.
		m_rlScheduleRepeatViewNever.setTag(TRecurrenceRec.eRecurrenceTypes.NEVER);
		m_rlScheduleRepeatViewDaily.setTag(TRecurrenceRec.eRecurrenceTypes.DAILY);
		m_rlScheduleRepeatViewWeekly.setTag(TRecurrenceRec.eRecurrenceTypes.WEEKLY);
		m_rlScheduleRepeatViewMonthly.setTag(TRecurrenceRec.eRecurrenceTypes.MONTHLY);
		m_rlScheduleRepeatViewYearly.setTag(TRecurrenceRec.eRecurrenceTypes.YEARLY);
		m_rlScheduleRepeatViewOptions.setTag(99);

		setCheck();

		StaticMethodsLocal.setLeftRightButtonPadding(m_bttnSave);

		m_bttnSave.setOnClickListener(new BttnSaveOnClickListener());

		m_bttnBack = (Button)findViewById(R.id.bttnViewTopLeftOverlay);
		m_bttnBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View _v) {

				// Routes the on-screen back button through the same change check as the hardware
				// Back key. A null event is passed because onKeyDown only looks at the key code.
				onKeyDown(KeyEvent.KEYCODE_BACK, null);
			}
		});

		// The baseline snapshot is taken after the slots are bound, so it reflects the value the
		// screen opened with.
		if (_savedInstanceState == null) {

			m_strInitalValues = createValuesSnapshot();
		}
		else  {

			m_strInitalValues = _savedInstanceState.getString("m_strInitalValues");
		}
    }


	@Override
	protected void onSaveInstanceState(Bundle _savedInstanceState){

		Logger.enter();

		_savedInstanceState.putString("m_strInitalValues", m_strInitalValues);

		// Each record is stored as its int value and both types as ordinals. onCreate rebuilds
		// them with readIntValue and values()[ordinal].
		_savedInstanceState.putInt("m_recurrenceRec", m_recurrenceRec.getIntValue());

		_savedInstanceState.putInt("m_recurrenceRecNever", m_recurrenceRecNever.getIntValue());
		_savedInstanceState.putInt("m_recurrenceRecDaily", m_recurrenceRecDaily.getIntValue());
		_savedInstanceState.putInt("m_recurrenceRecWeekly", m_recurrenceRecWeekly.getIntValue());
		_savedInstanceState.putInt("m_recurrenceRecMonthly", m_recurrenceRecMonthly.getIntValue());
		_savedInstanceState.putInt("m_recurrenceRecYearly", m_recurrenceRecYearly.getIntValue());

		_savedInstanceState.putInt("m_eRecurrenceType", m_eRecurrenceType.ordinal());
		_savedInstanceState.putInt("m_eLastClickedRecurrenceType", m_eLastClickedRecurrenceType.ordinal());

		super.onSaveInstanceState(_savedInstanceState);
	}


	@Override
	protected void onResume() {

		Logger.enter();

		super.onResume();

		// The save button is passed to StaticMethods.disableEnableButton again on return to the
		// screen; its click handler makes the same call first thing.
		if ((m_handler != null) && (m_bttnSave != null)) {

			StaticMethods.disableEnableButton(m_bttnSave);
		}

		// Undoes the lock set by the options listener before it launched a detail screen.
		setLayoutsClickable(true);
	}


	@Override
	public boolean onKeyDown(int _keyCode, KeyEvent _event) {

		boolean fHandled = false;

		Logger.enter();

		// Returns true only when the discard dialog is shown. When nothing changed, the activity
		// finishes with RESULT_CANCELED and false is returned.
		if (_keyCode == KeyEvent.KEYCODE_BACK) {

			if (hasAnythingChanged() == false) {

				finishUpActivity(Activity.RESULT_CANCELED);
			}
			else {

				DialogInterface.OnClickListener oclAbandonData = new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface _dialog, int _nWhich) {

						finishUpActivity(Activity.RESULT_CANCELED);
					}
				};

				StaticMethodsLocal.showAbandonDataDialog(this, m_handler, oclAbandonData);

				fHandled = true;
			}
		}

		return fHandled;
	}


    @Override
    public void onActivityResult(int _requestCode, int _resultCode, Intent _data) {

    	Logger.enter();

    	// On success, the detail screen's value replaces the working record's contents, and so
    	// also its type slot. The options row is shown again if the result repeats. Any other
    	// result rolls the checked type back. For example, going from Weekly to Daily and
    	// cancelling the daily screen restores the Weekly slot and its check mark.
    	if(_resultCode == Activity.RESULT_OK) {

    		if(_data == null) {

    			Logger.e("Data Intent war null!!!");
    		}
    		else {

    			// A missing extra reads as 0.
    			m_recurrenceRec.readIntValue(_data.getIntExtra("INTENT_EXTRA_NAME_INTEGER_VALUE", 0));
				
    			if (m_recurrenceRec.isRecurring()) {

    				m_rlScheduleRepeatViewOptions.setVisibility(View.VISIBLE);
    			}
    		}
    	}
    	else {

    		setRecurrenceRecReference(m_eLastClickedRecurrenceType);
    		setCheck();
    	}
    }


    /**
     * Covers the five type rows and the options row, so no second tap can start another detail
     * screen while one is opening.
     */
    private void setLayoutsClickable(boolean _fClickable) {

    	Logger.enter();

    	m_rlScheduleRepeatViewNever.setClickable(_fClickable);
		m_rlScheduleRepeatViewDaily.setClickable(_fClickable);
		m_rlScheduleRepeatViewWeekly.setClickable(_fClickable);
		m_rlScheduleRepeatViewMonthly.setClickable(_fClickable);
		m_rlScheduleRepeatViewYearly.setClickable(_fClickable);
		m_rlScheduleRepeatViewOptions.setClickable(_fClickable);
    }


	private void finishUpActivity(int _resultCode) {

		// Both the cancel and the OK path return m_returnDataIntent, so the caller always gets its
		// identifier back.
		setResult(_resultCode, m_returnDataIntent);

		finish();
	}


	private boolean hasAnythingChanged() {

		Logger.enter();

		String strValues = createValuesSnapshot();

		// Unchanged means the snapshot string is equal to the baseline. A type switch that leaves
		// the same int value therefore counts as no change.
		return (strValues.equals(m_strInitalValues) == false);
	}


	/**
	 * Builds ";" + value + ";", so a record whose int value is 5 gives ";5;".
	 */
	private String createValuesSnapshot() {

		String strValues = "";

		strValues += ";" + m_recurrenceRec.getIntValue();

		strValues += ";";

		return strValues;
	}


	private void setCheck() {

		Logger.enter();

		// All marks are hidden first, so exactly one row shows a check. Any type outside the five
		// falls back to Never.
		m_ivScheduleRepeatViewNeverCheck.setVisibility(View.INVISIBLE);
		m_ivScheduleRepeatViewDailyCheck.setVisibility(View.INVISIBLE);
		m_ivScheduleRepeatViewWeeklyCheck.setVisibility(View.INVISIBLE);
		m_ivScheduleRepeatViewMonthlyCheck.setVisibility(View.INVISIBLE);
		m_ivScheduleRepeatViewYearlyCheck.setVisibility(View.INVISIBLE);

		switch(m_eRecurrenceType){

		case NEVER:		m_ivScheduleRepeatViewNeverCheck.setVisibility(View.VISIBLE);		
			break;

		case DAILY:		m_ivScheduleRepeatViewDailyCheck.setVisibility(View.VISIBLE);
			break;

		case WEEKLY:	m_ivScheduleRepeatViewWeeklyCheck.setVisibility(View.VISIBLE);
			break;

		case MONTHLY:	m_ivScheduleRepeatViewMonthlyCheck.setVisibility(View.VISIBLE);
			break;

		case YEARLY:	m_ivScheduleRepeatViewYearlyCheck.setVisibility(View.VISIBLE);
			break;

		default:		m_ivScheduleRepeatViewNeverCheck.setVisibility(View.VISIBLE);
			break;
		}
	}


	/**
	 * Sets the current type, then either sets up the slots (first call, while the Never slot is
	 * null) or points the working record at the chosen slot. On the first call, the five fresh
	 * records are made first, and then the incoming record replaces the one for its own type; an
	 * unknown type binds to the Never slot.
	 */
	private void setRecurrenceRecReference(TRecurrenceRec.eRecurrenceTypes _eRecurrenceType) {

		Logger.enter();

		m_eRecurrenceType = _eRecurrenceType;

		if (m_recurrenceRecNever == null) {

			m_recurrenceRecNever = new TRecurrenceRec();
			m_recurrenceRecDaily = new TRecurrenceRec();
			m_recurrenceRecWeekly = new TRecurrenceRec();
			m_recurrenceRecMonthly = new TRecurrenceRec();
			m_recurrenceRecYearly = new TRecurrenceRec();

			switch(m_eRecurrenceType) {

				case NEVER:		m_recurrenceRecNever = m_recurrenceRec;
								break;

				case DAILY:		m_recurrenceRecDaily = m_recurrenceRec;
								break;

				case WEEKLY:	m_recurrenceRecWeekly = m_recurrenceRec;
								break;

				case MONTHLY:	m_recurrenceRecMonthly = m_recurrenceRec;
								break;

				case YEARLY:	m_recurrenceRecYearly = m_recurrenceRec;
								break;

				default:		m_recurrenceRecNever = m_recurrenceRec;
								break;
			}
		}
		else {

			// Later calls only swap references and never copy values, so each slot keeps its own
			// edits between switches.
			switch(m_eRecurrenceType) {

				case NEVER:		m_recurrenceRec = m_recurrenceRecNever;
								break;

				case DAILY:		m_recurrenceRec = m_recurrenceRecDaily;
								break;

				case WEEKLY:	m_recurrenceRec = m_recurrenceRecWeekly;
								break;

				case MONTHLY:	m_recurrenceRec = m_recurrenceRecMonthly;
								break;

				case YEARLY:	m_recurrenceRec = m_recurrenceRecYearly;
								break;

				default:		m_recurrenceRec = m_recurrenceRecNever;
			}
		}
	}



	private class BttnSaveOnClickListener implements View.OnClickListener {

		public void onClick(View _v) {

			// The same helper is run on the save button here and again in onResume.
			StaticMethods.disableEnableButton(_v);

			// An unchanged value is reported as cancelled rather than saved.
			if (hasAnythingChanged() == false) {

				Logger.i("Es wurden keine Daten geaendert, darum wird der Termin nicht gespeichert!");

				finishUpActivity(Activity.RESULT_CANCELED);
			}
			else {

				// The working record's current int value is what the caller receives under the
				// same extra name it sent.
				m_returnDataIntent.putExtra("INTENT_EXTRA_NAME_INTEGER_VALUE", m_recurrenceRec.getIntValue());

				finishUpActivity(Activity.RESULT_OK);
			}
		}
	}

	private class LayoutOnCLickListenerClass implements View.OnClickListener {

		public void onClick(View _v) {

			Logger.enter("LayoutOnCLickListenerClass.onClick()");

			Object oTag = _v.getTag();

			// Only the five type rows carry an eRecurrenceTypes tag, so anything else is just
			// logged.
			if (oTag instanceof TRecurrenceRec.eRecurrenceTypes)  {

				m_fOnLayoutClick = true;
				// The type being left is recorded before the switch, so onActivityResult can
				// restore it when the detail screen is cancelled.
				m_eLastClickedRecurrenceType = m_eRecurrenceType;

				setRecurrenceRecReference((TRecurrenceRec.eRecurrenceTypes) oTag);

				setCheck();

				// Choosing Never fades and hides the options row if it was showing, since there
				// are no options to set.
				if(m_eRecurrenceType == TRecurrenceRec.eRecurrenceTypes.NEVER) {

					if(m_rlScheduleRepeatViewOptions.getVisibility() == View.VISIBLE) {

						m_rlScheduleRepeatViewOptions.startAnimation(m_animFadeOut);
						m_rlScheduleRepeatViewOptions.setVisibility(View.INVISIBLE);	
					}	
				}

				// Every valid row tap goes straight on to the options handling, which for a
				// repeating type opens its detail screen.
				m_rlScheduleRepeatViewOptions.performClick();
			}
			else {

				Logger.e("Tag war nicht vom Typ TRecurreceType");
			}
		}
	}


	private class OptionsLayoutOnCLickListenerClass implements View.OnClickListener {

		public void onClick(View _v) {

			Logger.enter();

			// The rows stay locked until onResume, or until the Never and unknown-type branches
			// below unlock them, because those start no activity.
			setLayoutsClickable(false);

			// A direct tap on the options row keeps the current type as the fallback. The flag is
			// then cleared so the next direct tap behaves the same way.
			if (m_fOnLayoutClick == false) {

				m_eLastClickedRecurrenceType = m_eRecurrenceType;
			}
			m_fOnLayoutClick = false;

			Intent intent = new Intent();
			// The detail screen gets the type ordinal, whether the working record's own stored
			// type already repeats, the row's label and the current int value.
			intent.putExtra("INTENT_EXTRA_IDENTIFIER", m_eRecurrenceType.ordinal());
			intent.putExtra("INTENT_EXTRA_NAME_BOOLEAN_VALUE", (m_recurrenceRec.Type != TRecurrenceRec.eRecurrenceTypes.NEVER));
			intent.putExtra("INTENT_EXTRA_NAME_TITLE", m_straRepeatTypes[m_eRecurrenceType.ordinal()]);
			
			intent.putExtra("INTENT_EXTRA_NAME_INTEGER_VALUE", m_recurrenceRec.getIntValue());

			switch(m_eRecurrenceType) {

				// Never has no detail screen. The working record is set to never here and no
				// result comes back.
				case NEVER:
								setLayoutsClickable(true);
								m_recurrenceRec.setNever();
								break;

				case DAILY:		intent.setClassName(David.m_theApplicationContext, ScheduleRepeatDailyView.class.getName());
					    		startActivityForResult(intent, 0);

					    		break;

				// Weekly needs the weekday of the start time, monthly adds the day of month, and
				// yearly adds the month too. All detail screens use request code 0, so
				// onActivityResult does not check it.
				case WEEKLY:	intent.putExtra("INTENT_EXTRA_NAME_INTEGER_VALUE_2", m_nWeekDayOfStartTime);
								intent.setClassName(David.m_theApplicationContext, ScheduleRepeatWeeklyView.class.getName());
								startActivityForResult(intent, 0);

								break;

				case MONTHLY:	intent.putExtra("INTENT_EXTRA_NAME_INTEGER_VALUE_2", m_nWeekDayOfStartTime);
								intent.putExtra("INTENT_EXTRA_NAME_INTEGER_VALUE_3", m_nMonthDayOfStartTime);
								intent.setClassName(David.m_theApplicationContext, ScheduleRepeatMonthlyView.class.getName());
								startActivityForResult(intent, 0);
						
								break;

				case YEARLY:	intent.putExtra("INTENT_EXTRA_NAME_INTEGER_VALUE_2", m_nWeekDayOfStartTime);
								intent.putExtra("INTENT_EXTRA_NAME_INTEGER_VALUE_3", m_nMonthDayOfStartTime);
								intent.putExtra("INTENT_EXTRA_NAME_INTEGER_VALUE_4", m_nMonthOfStartTime);
								intent.setClassName(David.m_theApplicationContext, ScheduleRepeatYearlyView.class.getName());
								startActivityForResult(intent, 0);

								break;
							
				default:
								setLayoutsClickable(true);
								Logger.e("Nicht unterstuetzer TRecurrenceType: " + m_eRecurrenceType.name());
			}
		}
	}
}
