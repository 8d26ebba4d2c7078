/*
 * Shows a single-choice list of names passed in by the caller, with the row at the index given by
 * the first element of an int array extra preselected, and returns the newly picked index.
 * onCreate reads the title, values and field identifier from the starting intent, cancels at once
 * if the title or values are missing, and then wires up the list, the save button and the back
 * button. The list's click listener stores the tapped position in m_nNewValue, and both buttons
 * compare it with the original value through hasAnythingChanged.
 */
package com.Renrivo.android.david;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.Renrivo.android.Helpers.Logger;
import com.Renrivo.android.Helpers.StaticMethods;
import com.Renrivo.android.Helpers.StaticMethodsLocal;
import com.Renrivo.android.basis.Settings;
import com.google.analytics.tracking.android.EasyTracker;

public class ChangeCollectionView extends Activity {
	private Settings						m_settings					= null;
	private Intent							m_returnDataIntent			= null;

	private String							m_strViewTitle				= null;
	private int								m_nOrigValue				= 0;
	private int								m_nNewValue					= 0;

	private String[]						m_straValues				= null;

	private Button							m_bttnChangeCollectionSave 	= null;
	private int								m_nFieldType 				= 0;		//which field is changed here
	private Button							m_bttnBack 					= null;

	private Handler							m_handler = new Handler();

	private DialogInterface.OnClickListener m_oclAbandonData = null;
	
	@Override
	public void onCreate(Bundle _savedInstanceState) {
		Logger.enter();
		super.onCreate(_savedInstanceState);
		StaticMethodsLocal.setWindowFeatures(this);
		setContentView(R.layout.change_collection_view);

		Intent intent = getIntent();
		m_strViewTitle = intent.getStringExtra("INTENT_EXTRA_NAME_TITLE");
		int[] naOrigValues = intent.getIntArrayExtra("INTENT_EXTRA_NAME_INTEGER_VALUES");
		m_nFieldType= intent.getIntExtra("INTENT_EXTRA_IDENTIFIER",0); //fills var with 0 if not found
		// On this early exit m_returnDataIntent has not been created yet, so the cancel result
		// carries no data, not even the field identifier.
		if(m_strViewTitle == null || naOrigValues == null) {
			Logger.e("Einer der Werte im Intent war null!");
			finishUpActivity(Activity.RESULT_CANCELED);
			return;
		}

		m_settings = StaticMethodsLocal.getGlobalSettings();

		m_returnDataIntent = new Intent();
		// The identifier is put into the result up front, so every result set after setup tells
		// the caller which field it answers.
		m_returnDataIntent.putExtra("INTENT_EXTRA_IDENTIFIER", m_nFieldType);

		// Only the first array element is read; it is used as a zero-based row index into the
		// names list.
		m_nOrigValue = naOrigValues[0]; //standard: erste Position
		//set up view variables
		TextView TvViewTitle = (TextView) findViewById(R.id.tvViewTitle);
		TvViewTitle.setText(m_strViewTitle);

		// set up initial values
		m_nNewValue = m_nOrigValue;

		m_straValues = intent.getStringArrayExtra("INTENT_EXTRA_NAME_NAMES");

		m_bttnChangeCollectionSave = (Button) findViewById(R.id.bttnChangeCollectionSave);
		StaticMethodsLocal.setLeftRightButtonPadding(m_bttnChangeCollectionSave);
		
		m_bttnChangeCollectionSave.setOnClickListener(new OnSaveButtonClickListenerClass());

		// The language check ignores case, so "GER" also gets the German label.
		if(m_settings.language.equalsIgnoreCase("ger")) {
			m_bttnChangeCollectionSave.setText("Weiter");
		} else {
			m_bttnChangeCollectionSave.setText("Continue");
		}
		
		m_bttnBack = (Button) findViewById(R.id.bttnChangeCollectionViewBackOverlay);
		m_bttnBack.setOnClickListener(new OnCancelButtonClickListenerClass());

		// Only confirming the abandon dialog runs this listener; it discards the pick by
		// cancelling.
		m_oclAbandonData =  new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface _dialog, int _nWhich) {
				finishUpActivity(Activity.RESULT_CANCELED);
			}
		};
		
		ListView  lvChangeCollectionViewValue = (ListView) findViewById(R.id.lvChangeCollectionViewValue);
		
		ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_single_choice, m_straValues);
		lvChangeCollectionViewValue.setAdapter(arrayAdapter);
		lvChangeCollectionViewValue.setItemsCanFocus(false);
		lvChangeCollectionViewValue.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		// setSelection scrolls to the row and setItemChecked marks its radio button; with an
		// original value of 2, the third row starts checked.
		lvChangeCollectionViewValue.setSelection(m_nOrigValue);
		lvChangeCollectionViewValue.setItemChecked(m_nOrigValue, true);
		
		lvChangeCollectionViewValue.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> _parentAdapter, View _v, int _nPosition, long _lId) {
				Logger.enter();
				// The position uses the same zero-based scale as m_nOrigValue, so tapping the
				// original row again counts as no change.
				m_nNewValue = _nPosition;
			}
		});
		
		
		StaticMethods.setOverScrollMode(lvChangeCollectionViewValue);
		
	}
	
	public void onStart() {
		super.onStart();
		// Each onStart increments the activity counter and each onStop decrements it, so the calls
		// must stay paired.
		David.addActivity();
		EasyTracker.getInstance().activityStart(this);
	}

	public void onStop() {
		super.onStop();
		// the activity counter tells whether the application is still in foreground
		David.removeActivity();
		Logger.e("APPLICATION IN FOREGROUND: " + David.isAppInForeground());
		EasyTracker.getInstance().activityStop(this);
	}

	public void onDestroy() {
		Logger.enter();
		super.onDestroy();
	}

	/*
	 * catches hardware key events, leaves volume control adjustment to OS
	 */
	public boolean onKeyDown(int _keyCode, KeyEvent _event) {
		Logger.enter();
		boolean bReturnValue = true;
		// Menu and search return true and are consumed with no action. Back runs the back button's
		// logic and, like every other key, returns false, so volume keys are left to the system.
		switch(_keyCode) {
			case KeyEvent.KEYCODE_BACK:
				m_bttnBack.performClick();
				bReturnValue = false;
			break;

			case KeyEvent.KEYCODE_MENU:
			case KeyEvent.KEYCODE_SEARCH:
			break;

			default:
				bReturnValue = false;
			break;
		}
		return bReturnValue;
	}

	private void finishUpActivity(int _nResultID) {
		Logger.enter();
		// The result has to be set before finish so that it reaches the caller.
		setResult(_nResultID, m_returnDataIntent);
		finish();
	}

	public boolean hasAnythingChanged() {
		Logger.enter();
		return (m_nNewValue != m_nOrigValue);
	}

	private class OnCancelButtonClickListenerClass implements View.OnClickListener {
		public void onClick(View v) {
			Logger.enter();
			if(hasAnythingChanged()) {
				// If the user confirms the dialog, m_oclAbandonData cancels the activity;
				// otherwise the activity stays open.
				StaticMethodsLocal.showAbandonDataDialog(ChangeCollectionView.this, m_handler, m_oclAbandonData);
			} else {
				// nothing changed, so just finish up the activity
				finishUpActivity(Activity.RESULT_CANCELED);
			}
		}
	}

	private class OnSaveButtonClickListenerClass implements View.OnClickListener {
		public void onClick(View v) {
			Logger.enter();
			if(hasAnythingChanged()) {

				// The new index goes in as a single int, even though the caller sent an int array
				// under the same key.
				m_returnDataIntent.putExtra("INTENT_EXTRA_NAME_INTEGER_VALUES", m_nNewValue);
				// If the original was 2 and row 4 was tapped, the result is RESULT_OK with 4; if
				// row 2 was tapped again, it ends as RESULT_CANCELED.
				finishUpActivity(Activity.RESULT_OK);
			} else {
				// nothing changed, so just finish up the activity
				finishUpActivity(Activity.RESULT_CANCELED);
			}
		}
	}
}
