/*
 * Lets the user edit one multi-line text value handed in through intent extras and hands it back
 * as the activity result. onCreate checks the extras and builds the return intent, then
 * displayData fills the EditText. The save and back listeners both call hasAnythingChanged to
 * compare the field with element 0 of the original array. Save returns RESULT_OK with the edited
 * array only when the text differs; otherwise it cancels. Back with edits opens the abandon-data
 * dialog, whose confirm listener cancels. Every result carries the field-type identifier.
 */
package com.Renrivo.android.david;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.Renrivo.android.Helpers.Logger;
import com.Renrivo.android.Helpers.StaticMethods;
import com.Renrivo.android.Helpers.StaticMethodsLocal;
import com.Renrivo.android.basis.Settings;
import com.google.analytics.tracking.android.EasyTracker;

public class ChangeFullTextView extends Activity
{
	private Settings m_settings = null;
	private Intent m_returnDataIntent = null;

	private EditText m_etChangeFullTextViewValues = null;
	private String m_strViewTitle = null;
	private String[] m_straOrigValues = null;
	private Button m_bttnChangeFullTextSave = null;
	private int m_nFieldType = 0;

	private Button m_bttnBack = null;
	private Handler m_handler = new Handler();
	private DialogInterface.OnClickListener m_oclAbandonData = null;


	@Override
	public void onCreate(Bundle _savedInstanceState)
	{
		Logger.enter();

		super.onCreate(_savedInstanceState);
		StaticMethodsLocal.setWindowFeatures(this);
		setContentView(R.layout.change_full_text_view);

		Intent intent = getIntent();

		this.m_strViewTitle = intent.getStringExtra("INTENT_EXTRA_NAME_TITLE");
		this.m_straOrigValues = intent.getStringArrayExtra("INTENT_EXTRA_NAME_STRING_VALUES");
		this.m_nFieldType = intent.getIntExtra("INTENT_EXTRA_IDENTIFIER", 0);

		// These early exits run before m_returnDataIntent is created, so the cancelled result has
		// no data intent and does not echo the identifier.
		if (this.m_strViewTitle == null ||
			this.m_straOrigValues == null) {
			Logger.e("Einer der Werte im Intent war null!");
			this.finishUpActivity(RESULT_CANCELED);
			return;
		}

		// Only element 0 is edited; any further entries pass through untouched and go back
		// unchanged on save.
		if (this.m_straOrigValues.length < 1) {
			Logger.e("STRING_VALUES hatten keinen Inhalt!");
			this.finishUpActivity(RESULT_CANCELED);
			return;
		}

		StaticMethods.fillStringArrayWithEmptyDummy(this.m_straOrigValues);

		this.m_settings = StaticMethodsLocal.getGlobalSettings();

		this.m_returnDataIntent = new Intent();
		// The identifier, 0 when the extra is missing, is set here first so that every later
		// result, cancel or OK, carries it back.
		this.m_returnDataIntent.putExtra("INTENT_EXTRA_IDENTIFIER", this.m_nFieldType);

		// ** DESIGN ** //
		TextView tvViewTitle = (TextView) this.findViewById(R.id.tvViewTitle);
		tvViewTitle.setText(this.m_strViewTitle);
		this.m_bttnChangeFullTextSave = (Button) this.findViewById(R.id.bttnChangeFullTextSave);
		StaticMethodsLocal.setLeftRightButtonPadding(this.m_bttnChangeFullTextSave);
		this.m_bttnChangeFullTextSave.setOnClickListener(new OnSaveButtonClickListenerClass());
		if (this.m_settings.language.equalsIgnoreCase("ger")) {
			this.m_bttnChangeFullTextSave.setText("Weiter");
		} else {
			this.m_bttnChangeFullTextSave.setText("Continue");
		}

		// ** DESIGN FOR BACK BUTTON ** //
		this.m_bttnBack = (Button) this.findViewById(R.id.bttnChangeFullTextViewBackOverlay);
		this.m_bttnBack.setOnClickListener(new OnCancelButtonClickListenerClass());

		// Runs when the user confirms abandoning edits in the dialog, so unsaved text is dropped
		// and the caller sees a cancel.
		this.m_oclAbandonData = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface _dialog, int _nWhich) {
				ChangeFullTextView.this.finishUpActivity(RESULT_CANCELED);
			}
		};

		// Must run last: it creates m_etChangeFullTextViewValues, which both button listeners read
		// through hasAnythingChanged.
		this.displayData();
	}

	@Override
	public void onStart() {
		super.onStart();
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
	public void onDestroy()
	{
		Logger.enter();

		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int _keyCode, KeyEvent _event) {
		Logger.enter();
		boolean retValue = false;

		// Back is routed through the back button so it gets the same unsaved-changes check. Menu
		// and search are consumed by returning true, and all other keys return false.
		if (_keyCode == KeyEvent.KEYCODE_BACK) {
			m_bttnBack.performClick();
		}

		if (_keyCode == KeyEvent.KEYCODE_MENU) {
			retValue = true;
		}

		// Die Suche wollen wir gar nicht.
		// Also nehmen wir sie uns.
		if (_keyCode == KeyEvent.KEYCODE_SEARCH) {
			retValue = true;
		}

		return retValue;
	}

	private void finishUpActivity(int _resultCode)
	{
		Logger.enter();

		// The result is set before finish so the caller receives it, together with whatever extras
		// m_returnDataIntent holds at that moment.
		this.setResult(_resultCode, this.m_returnDataIntent);
		this.finish();
	}

	private void displayData()
	{
		Logger.enter();

		m_etChangeFullTextViewValues = (EditText) this.findViewById(R.id.etChangeFullTextViewValues);
		m_etChangeFullTextViewValues.setText(this.m_straOrigValues[0]);
		// The flags make the field a multi-line long-message text that starts sentences with a
		// capital letter.
		m_etChangeFullTextViewValues.setInputType(InputType.TYPE_CLASS_TEXT |
											    InputType.TYPE_TEXT_VARIATION_LONG_MESSAGE |
											    InputType.TYPE_TEXT_FLAG_CAP_SENTENCES |
											    InputType.TYPE_TEXT_FLAG_MULTI_LINE);
		StaticMethods.setCursorInEditTextToEOL(m_etChangeFullTextViewValues);
	}

	public boolean hasAnythingChanged() {
		Logger.enter();
		// The comparison is exact and untrimmed, so added or removed whitespace alone counts as a
		// change.
		return this.m_straOrigValues[0].compareTo(m_etChangeFullTextViewValues.getText().toString()) != 0;
	}

	private class OnCancelButtonClickListenerClass implements View.OnClickListener
	{
		@Override
		public void onClick(View v) {
			Logger.enter();

			if (ChangeFullTextView.this.hasAnythingChanged()) {
				StaticMethodsLocal.showAbandonDataDialog(ChangeFullTextView.this,
														 ChangeFullTextView.this.m_handler,
														 ChangeFullTextView.this.m_oclAbandonData);
			} else {
				ChangeFullTextView.this.finishUpActivity(RESULT_CANCELED);
			}
		}
	}

	private class OnSaveButtonClickListenerClass implements View.OnClickListener
	{
		@Override
		public void onClick(View v) {
			Logger.enter();

			if (ChangeFullTextView.this.hasAnythingChanged()) {
				// The edited text overwrites element 0 of the original array, and the whole array
				// is returned. For example, ["a","b"] edited to "c" comes back as ["c","b"].
				ChangeFullTextView.this.m_straOrigValues[0] = ChangeFullTextView.this.m_etChangeFullTextViewValues.getText().toString();
				ChangeFullTextView.this.m_returnDataIntent.putExtra("INTENT_EXTRA_NAME_STRING_VALUES", ChangeFullTextView.this.m_straOrigValues);
				ChangeFullTextView.this.finishUpActivity(RESULT_OK);
			} else {
				// Pressing save without edits is reported as a cancel, not as RESULT_OK.
				ChangeFullTextView.this.finishUpActivity(RESULT_CANCELED);
			}
		}
	}
}
