package com.Renrivo.android.david;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.Time;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.Renrivo.android.Helpers.DateTimePicker;
import com.Renrivo.android.Helpers.IDateTimePickerCallback;
import com.Renrivo.android.Helpers.Logger;
import com.Renrivo.android.Helpers.StaticMethods;
import com.Renrivo.android.Helpers.StaticMethodsLocal;
import com.Renrivo.android.basis.Settings;
import com.google.analytics.tracking.android.EasyTracker;

public class ScheduleStartEndDateView extends Activity implements IDateTimePickerCallback {

	/**enum for easier identification of list entries*/
	private enum eListEntryTags {
		START,
		END,
		ALL_DAY_EVENT,
		NONE
	}

	private Settings m_settings = null;
	/**Intent to return as result with the changed values*/
	private Intent m_returnDataIntent = null;
	/**Layouts for the changeable elements*/
	private RelativeLayout m_rlChangeStartDateTime = null;
	private LinearLayout m_llChangeEndDateTime = null, m_llChangeAllDayEvent = null;
	/**CheckBox for the all day event state*/
	private CheckBox m_cbChangeAllDayEvent = null;
	/**TextViews for the displayed values and labels*/
	private TextView m_tvStartDateTime = null, m_tvEndDateTime = null, m_tvViewTitle = null;
	private TextView m_tvStartDateTimeStatic = null, m_tvEndDateTimeStatic = null, m_tvScheduleEditAllDay = null;
	/**Arrays with the language strings*/
	private String[] m_straScheduleStatics = null, m_straScheduleViewTexts = null;
	/**Buttons at the bottom*/
	private Button m_bttnSave = null, m_bttnBack = null;

	/**Handler is used to perform actions on the ui-thread from withing a mobile thread*/
	private Handler m_handler = new Handler();

	/**Click-Handler for the abandon-data dialog*/
	private DialogInterface.OnClickListener m_oclAbandonData = null;

	/**Array with the values with which the view was started (0 = start, 1 = end)*/
	private long[] m_laCommittedStartEndDate = null;
	/**boolean that stores the(new) allDayEvent state */
	private boolean m_fAllDayEvent = false;
	/**The list entry that was clicked last*/
	private eListEntryTags m_etLastClickedListEntry = eListEntryTags.NONE;
	/**Member variables to keep track of the now selected time for start and end*/
	private Time m_tPreviousStartTime = null, m_tStartTime = null, m_tEndTime = null;

	/**Called upon activity start*/
	@Override
	public void onCreate(Bundle _savedInstanceState) {
		Logger.enter();
		super.onCreate(_savedInstanceState);
		StaticMethodsLocal.setWindowFeatures(this);
		setContentView(R.layout.change_start_end_date);

		//==========================================================================================
		//		Resources
		//==========================================================================================
		m_straScheduleStatics = David.getLangParser().getTextArray("SCHEDULE_STATICS");
		m_straScheduleViewTexts = David.getLangParser().getTextArray("SCHEDULE_VIEW_TEXTS");
		m_settings = StaticMethodsLocal.getGlobalSettings();

		//==========================================================================================
		//		Views
		//==========================================================================================
		m_rlChangeStartDateTime = (RelativeLayout) findViewById(R.id.rlScheduleEditStartDateTimeStart);
		m_rlChangeStartDateTime.setClickable(true);
		m_rlChangeStartDateTime.setOnClickListener(new OnListEntryClickListenerClass());
		m_rlChangeStartDateTime.setTag(eListEntryTags.START);
		m_llChangeEndDateTime = (LinearLayout) findViewById(R.id.llScheduleEditStartDateTimeMid);
		m_llChangeEndDateTime.setClickable(true);
		m_llChangeEndDateTime.setOnClickListener(new OnListEntryClickListenerClass());
		m_llChangeEndDateTime.setTag(eListEntryTags.END);
		m_llChangeAllDayEvent = (LinearLayout) findViewById(R.id.llScheduleEditStartDateTimeStop);
		m_llChangeAllDayEvent.setOnClickListener(new OnListEntryClickListenerClass());
		m_llChangeAllDayEvent.setTag(eListEntryTags.ALL_DAY_EVENT);

		m_cbChangeAllDayEvent = (CheckBox) findViewById(R.id.cbScheduleEditAllDay);
		StaticMethodsLocal.setCheckboxTheme(m_cbChangeAllDayEvent);
		m_cbChangeAllDayEvent.setOnCheckedChangeListener(new OnCheckBoxChangedListener());
		StaticMethodsLocal.setCheckboxTheme(m_cbChangeAllDayEvent);

		m_tvStartDateTime = (TextView) findViewById(R.id.tvScheduleEditStartDateTime);
		m_tvEndDateTime = (TextView) findViewById(R.id.tvScheduleEditEndDateTime);
		m_tvViewTitle = (TextView) findViewById(R.id.tvViewTitle);
		// Index 1 of the statics holds the start label and index 2 the end label, as also used
		// below.
		m_tvViewTitle.setText(m_straScheduleStatics[1] + " & " + m_straScheduleStatics[2]);
		m_tvStartDateTimeStatic = (TextView) findViewById(R.id.tvScheduleEditStartDateTimeStatic);
		m_tvStartDateTimeStatic.setText(m_straScheduleStatics[1]);
		m_tvEndDateTimeStatic = (TextView) findViewById(R.id.tvScheduleEditEndDateTimeStatic);
		m_tvEndDateTimeStatic.setText(m_straScheduleStatics[2]);
		m_tvScheduleEditAllDay = (TextView) findViewById(R.id.tvScheduleEditAllDay);
		m_tvScheduleEditAllDay.setText(m_straScheduleViewTexts[2]);

		//==========================================================================================
		//		Buttons
		//==========================================================================================
		//Save-Button
		m_bttnSave = (Button) findViewById(R.id.bttnScheduleEditViewSave);
		StaticMethodsLocal.setLeftRightButtonPadding(m_bttnSave);
		m_bttnSave.setOnClickListener(new OnSaveButtonClickListenerClass());
		if(m_settings.isGerman()) m_bttnSave.setText("Weiter");
		else m_bttnSave.setText("Continue");

		//Back-Button
		m_bttnBack = (Button) findViewById(R.id.bttnViewTopLeftOverlay);
		m_bttnBack.setOnClickListener(new OnCancelButtonClickListenerClass());

		//==========================================================================================
		//		Startwerte
		//==========================================================================================
		//load intent and its values
		Intent intent = getIntent();
		final int nIntentExtraFieldType = intent.getIntExtra("INTENT_EXTRA_IDENTIFIER", -1);
		if(nIntentExtraFieldType == -1){
			Logger.e("Es wurde kein FeldTyp uebergeben, also kann auch keiner retourniert werden!");
			finishUpActivity(Activity.RESULT_CANCELED);
		}

		m_laCommittedStartEndDate = new long[2];
		if(intent.hasExtra("INTENT_EXTRA_SCHEDULE_START_END_DATE")){
			long[] laIntentValue = intent.getLongArrayExtra("INTENT_EXTRA_SCHEDULE_START_END_DATE");
			// Only an array of exactly two values (start, end) is used. Anything else falls back
			// to the defaults.
			if(laIntentValue != null && laIntentValue.length == 2){
				for(int i=0; i<laIntentValue.length; i++)
					m_laCommittedStartEndDate[i] = laIntentValue[i];
				//init and remove seconds
				m_tStartTime = new Time();
				m_tStartTime.set(m_laCommittedStartEndDate[0]);
				// Seconds are dropped and the committed value is rewritten from the truncated
				// time. An untouched start then compares equal in hasAnythingChanged.
				m_tStartTime.second = 0;
				m_tStartTime.normalize(true);
				m_laCommittedStartEndDate[0] = m_tStartTime.toMillis(true);

				//save to compare differences later
				m_tPreviousStartTime = new Time(m_tStartTime);

				//init and remove seconds
				m_tEndTime = new Time();
				m_tEndTime.set(m_laCommittedStartEndDate[1]);
				m_tEndTime.second = 0;
				m_tEndTime.normalize(true);
				m_laCommittedStartEndDate[1] = m_tEndTime.toMillis(true);
			} else{
				Logger.e("Die im Intent enthaltenen Daten waren nicht nutzbar!");
				//default values = now, now + 1hour
				setDefaultValues();
			}
		} else{
			//default values = now, now + 1hour
			m_tStartTime = new Time();
			m_tStartTime.setToNow();
			//remove seconds
			m_tStartTime.second = 0;
			m_tStartTime.normalize(true);
			// Without the extra, m_laCommittedStartEndDate stays {0, 0}, so hasAnythingChanged is
			// true at once and Save returns these defaults with RESULT_OK.
			m_tEndTime = new Time(m_tStartTime);
			m_tEndTime.hour++;
			m_tEndTime.normalize(true);
		}

		if(_savedInstanceState != null){

			// Restored values win over the intent. Every branch above creates both Time objects,
			// so set() has a target.
			m_tStartTime.set(_savedInstanceState.getLong("m_tStartTime"));
			m_tEndTime.set(_savedInstanceState.getLong("m_tEndTime"));
			m_laCommittedStartEndDate[0] = _savedInstanceState.getLong("m_laCommittedStartEndDate[0]");
			m_laCommittedStartEndDate[1] = _savedInstanceState.getLong("m_laCommittedStartEndDate[1]");
		}

		//see if the event is an all day event
		if(intent.hasExtra("INTENT_EXTRA_SCHEDULE_IS_ALL_DAY_EVENT")){
			m_fAllDayEvent = intent.getBooleanExtra("INTENT_EXTRA_SCHEDULE_IS_ALL_DAY_EVENT", false);
			// setChecked(true) on the still unchecked box fires OnCheckedChangeListener, so an
			// all-day event gets 00:00 and 23:59 here. This runs after the saved-state restore and
			// overwrites those times.
			m_cbChangeAllDayEvent.setChecked(m_fAllDayEvent);
		}

		m_returnDataIntent = new Intent();
		// The identifier is echoed back on every result, including cancel, so the caller can match
		// the result to its field.
		m_returnDataIntent.putExtra("INTENT_EXTRA_IDENTIFIER", nIntentExtraFieldType);

		//this is needed for the cancel-dialog
		m_oclAbandonData = new DialogInterface.OnClickListener() {
			// Confirming the abandon dialog discards the edits and returns RESULT_CANCELED.
			public void onClick(DialogInterface _dialog, int _nWhich) { finishUpActivity(Activity.RESULT_CANCELED);	}
		};

		displayTimes();
	}

	/**Take values needed on activity death*/
	protected void onSaveInstanceState(Bundle _savedInstanceState) {
		Logger.enter();
		// Both times are stored as milliseconds, and onCreate reads them back with the same keys.
		_savedInstanceState.putLong("m_tStartTime", m_tStartTime.toMillis(true));
		_savedInstanceState.putLong("m_tEndTime", m_tEndTime.toMillis(true));
		_savedInstanceState.putLong("m_laCommittedStartEndDate[0]", m_laCommittedStartEndDate[0]);
		_savedInstanceState.putLong("m_laCommittedStartEndDate[1]", m_laCommittedStartEndDate[1]);
		super.onSaveInstanceState(_savedInstanceState);
	}

	@Override
	public void onStart() {
		super.onStart();
		// addActivity in onStart is paired with removeActivity in onStop.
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
	public void onDestroy() {
		Logger.enter();
		super.onDestroy();
	}

	/**
	 * Search and menu key are consumed, the back key triggers the back button
	 */
	@Override
	public boolean onKeyDown(int _keyCode, KeyEvent _event) {
		Logger.enter();
		boolean fSuccess = true;
		switch (_keyCode) {
		case KeyEvent.KEYCODE_SEARCH:
			// Returning true consumes the search and menu keys so they do nothing here.
			fSuccess = true;
			break;
		case KeyEvent.KEYCODE_BACK:
			// The back key goes through the same unsaved-changes check as the back button.
			m_bttnBack.performClick(); //Zurueck-Button
			fSuccess = false;
			break;
		case KeyEvent.KEYCODE_MENU:
			fSuccess = true;
			break;
		default:
			fSuccess = false;
			break;
		}
		return fSuccess;
	}

	//beendet die Activity und uebergibt im Bedarfsfall Daten
	private void finishUpActivity(int _resultCode){
		Logger.enter();
		// The result intent is attached even for RESULT_CANCELED. On cancel it holds only the
		// identifier.
		setResult(_resultCode, m_returnDataIntent);
		finish();
	}

	//Click auf einen Element der Liste
	private class OnListEntryClickListenerClass implements View.OnClickListener{
		@Override
		public void onClick(View _v) {
			Logger.enter();

			// Only views tagged with an eListEntryTags value are handled. Other views are ignored.
			if(_v.getTag() != null && _v.getTag() instanceof eListEntryTags){

				switch((eListEntryTags) _v.getTag()){
				case START:
					Logger.d("Start DateTime geklickt!");
					m_etLastClickedListEntry = eListEntryTags.START;
					//NOTE show dialog mit Starttime von m_tStartTime
					if(m_settings.isGerman()){
						// This activity is passed as the callback, so the result arrives in
						// callbackDateTimePicker.
						new DateTimePicker(ScheduleStartEndDateView.this,ScheduleStartEndDateView.this, m_tStartTime, m_fAllDayEvent, true, null, null, "Weiter", "Weiter");
					}
					else{
						new DateTimePicker(ScheduleStartEndDateView.this,ScheduleStartEndDateView.this, m_tStartTime, m_fAllDayEvent, true, null, null, "Continue", "Continue");
					}
					break;

				case END:
					Logger.d("End DateTime geklickt!");
					m_etLastClickedListEntry = eListEntryTags.END;
					//NOTE show dialog mit Starttime von m_tEndTime
					if(m_settings.isGerman()){
						new DateTimePicker(ScheduleStartEndDateView.this,ScheduleStartEndDateView.this, m_tEndTime, m_fAllDayEvent, true, null, null, "Weiter", "Weiter");
					}
					else{
						new DateTimePicker(ScheduleStartEndDateView.this,ScheduleStartEndDateView.this, m_tEndTime, m_fAllDayEvent, true, null, null, "Continue", "Continue");
					}
					break;

				case ALL_DAY_EVENT:
					Logger.d("All_DAY_EVENT geklickt!");
					// Forwarding the click to the checkbox makes OnCheckedChangeListener run. The
					// last clicked entry is left untouched.
					m_cbChangeAllDayEvent.performClick();
					break;

				default:
					m_etLastClickedListEntry = eListEntryTags.NONE;
					break;
				}
			}
		}
	}

	//Prueft ob Aenderungen vorliegen
	public boolean hasAnythingChanged(){
		Logger.enter();
		boolean fSomethingChanged = false;

		// Only the two times are compared, not the all-day flag. Toggling all-day counts as a
		// change only if it moved a time.
		if(m_tStartTime.toMillis(true) != m_laCommittedStartEndDate[0]
				|| m_tEndTime.toMillis(true) != m_laCommittedStartEndDate[1])
			fSomethingChanged = true;

		return fSomethingChanged;
	}

	/**
	 * Not an OnClickListener per se, but implements IDateTimePickerCallback
	 * @param _time the date and/or time from {@link DateTimePicker}. Undefined if cancelled
	 * @param _fCancelled indicates if the dialog was cancelled. Or just cancel vs save
	 * @param _nIdentifier additional identifying value. not jet needed
	 */
	@Override
	public void callbackDateTimePicker(Time _time, boolean _fCancelled, int _nIdentifier) {
		Logger.enter();
		if(_fCancelled == false && _time != null){
			//OK wurde geklickt - Aenderungen uebernehmen
			Time tTempTime;
			// The picker result is applied to whichever row opened the picker. The entry is reset
			// to NONE below, so a later callback without a fresh click changes nothing.
			switch(m_etLastClickedListEntry){
			case START:
				// m_tPreviousStartTime is not updated here, so unchecking all-day later goes back
				// to the start from the intent, not this pick.
				m_tStartTime = _time;
				//if m_tStartTime is after m_tEndTime, the end is moved to one hour after the start
				if(m_tStartTime.toMillis(true) > m_tEndTime.toMillis(true)){
					tTempTime = new Time(m_tStartTime);
					tTempTime.hour++;
					tTempTime.normalize(true);
					m_tEndTime = tTempTime;
					m_tEndTime.normalize(true);
				}
				displayTimes();
				break;

			case END:
				//NOTE Pruefung ob nicht kleiner als m_tStartTime!
				m_tEndTime = _time;
				// The end is checked against the start only when a start exists. Otherwise the
				// display is not refreshed.
				if(m_tStartTime != null){
					if( m_tEndTime.toMillis(true) < m_tStartTime.toMillis(true)){
						String strToastText;
						if(m_settings.language.equalsIgnoreCase("eng")) strToastText = "Please choose an end-date after the start-date.";
						else strToastText = "Wählen Sie einen Endtermin, der nach dem Anfangstermin liegt.";
						Toast.makeText(ScheduleStartEndDateView.this, strToastText, Toast.LENGTH_LONG).show();
						// The end is rebuilt from the start, not from the picked end. Example:
						// start 10:00, picked end 09:00 gives end 11:00.
						m_tEndTime.set(m_tStartTime.toMillis(true));
						m_tEndTime.hour++;
						m_tEndTime.normalize(true);
					}
					displayTimes();
				}
				break;

			default:
				break;
			}
		}
		//reset last clicked list entry
		m_etLastClickedListEntry = eListEntryTags.NONE;
	}

	//displays the selected start and end dates
	private void displayTimes(){
		Logger.enter();
		if(m_tStartTime != null)
			m_tvStartDateTime.setText(StaticMethods.getDateTimeString(m_tStartTime, m_fAllDayEvent));
		if(m_tEndTime != null)
			m_tvEndDateTime.setText(StaticMethods.getDateTimeString(m_tEndTime, m_fAllDayEvent));
	}

	//cancel button
	private class OnCancelButtonClickListenerClass implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			Logger.enter();
			if(hasAnythingChanged()){
				//Da wuerden Daten verloren gehen
				StaticMethodsLocal.showAbandonDataDialog(ScheduleStartEndDateView.this, m_handler, m_oclAbandonData);
			} else{
				//Alles noch vom Alten - quasi wie Back druecken
				finishUpActivity(Activity.RESULT_CANCELED);
			}
		}
	}

	//save button
	private class OnSaveButtonClickListenerClass implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			Logger.enter();
			// Saving without a time change returns RESULT_CANCELED, so the all-day flag is not
			// returned in that case.
			if(hasAnythingChanged()){
				//Accept the new settings
				long[] laRetunValues = new long[2];
				laRetunValues[0] = m_tStartTime.toMillis(true);
				laRetunValues[1] = m_tEndTime.toMillis(true);
				// Times are returned as milliseconds from toMillis(true), the same form the intent
				// supplied.
				m_returnDataIntent.putExtra("INTENT_EXTRA_SCHEDULE_START_END_DATE", laRetunValues);
				m_returnDataIntent.putExtra("INTENT_EXTRA_SCHEDULE_IS_ALL_DAY_EVENT", m_fAllDayEvent);

				//finish
				finishUpActivity(Activity.RESULT_OK);
			} else{
				//Alles noch vom Alten - quasi wie Back druecken
				finishUpActivity(Activity.RESULT_CANCELED);
			}
		}
	}

	//Click of the on/off for the all_day_event
	private class OnCheckBoxChangedListener implements CompoundButton.OnCheckedChangeListener{
		@Override
		public void onCheckedChanged(CompoundButton _cb, boolean _fChecked) {
			Logger.enter();
			m_fAllDayEvent = _fChecked;
			if(m_fAllDayEvent){
				//start at 00:00, end at 23:59
				m_tStartTime.hour = 0;
				m_tStartTime.minute = 0;
				m_tStartTime.second = 0;
				m_tEndTime.hour = 23;
				m_tEndTime.minute = 59;
				m_tEndTime.second = 0;
			} else{
				if(m_tPreviousStartTime == null) m_tStartTime.setToNow();
				else m_tStartTime = new Time(m_tPreviousStartTime);
				//round value to half hours
				int iMinStart = m_tStartTime.minute;
				// Minutes are rounded up to the next half hour. 09:10 becomes 09:30, 09:45 becomes
				// 10:00, and 00 or 30 stay as they are.
				if(iMinStart != 0 && iMinStart != 30){
					if(iMinStart > 30){
						//this create values such as 09:45 to 10:00
						m_tStartTime.minute = 0;
						m_tStartTime.hour++;
					} else{
						//set to 30 minutes, hours are the same
						m_tStartTime.minute = 30;
					}
				}
				// Carries a rounded hour of 24 into the next day, e.g. 23:45 becomes 00:00 the
				// following day.
				m_tStartTime.normalize(true);
				//create new endTime, one hour starting from startTime
				Time tTempTime = new Time(m_tStartTime);
				tTempTime.hour++;
				tTempTime.normalize(true);
				m_tEndTime = tTempTime;
				m_tEndTime.normalize(true);
			}
			displayTimes();
		}
	}

	//NOTE this function is called if the intent values are not usable,
	//it sets start to now and end to one hour later
	private void setDefaultValues(){
		Logger.enter();
		m_fAllDayEvent = false;
		m_cbChangeAllDayEvent.setChecked(m_fAllDayEvent);
		m_tStartTime = new Time();
		m_tStartTime.setToNow();
		Time tTempTime = new Time(m_tStartTime);
		// Unlike the branch without the extra, seconds are kept here. 10:17:42 gives an end of
		// 11:17:42.
		tTempTime.hour++;
		tTempTime.normalize(true);
		m_tEndTime = tTempTime;
		m_tEndTime.normalize(true);
	}
}
