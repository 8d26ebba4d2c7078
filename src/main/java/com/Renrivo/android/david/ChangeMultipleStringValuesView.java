/*
 * Lets the user edit several labelled text values, one inflated row per entry, and returns them as
 * the activity result. onCreate reads three parallel arrays of names, original values and hints,
 * which must all be the same length. It trims the originals and then has displayData build one row
 * per index, storing each EditText in m_alEditTexts in the same order. hasAnythingChanged and the
 * save listener rely on that shared index i to pair each field with its original. Save returns
 * trimmed values with RESULT_OK only if something differs; back with edits asks for confirmation
 * first.
 */
package com.Renrivo.android.david;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Renrivo.android.Helpers.Logger;
import com.Renrivo.android.Helpers.StaticMethods;
import com.Renrivo.android.Helpers.StaticMethodsLocal;
import com.Renrivo.android.basis.Settings;
import com.google.analytics.tracking.android.EasyTracker;

import java.util.ArrayList;

public class ChangeMultipleStringValuesView extends Activity {
	private Settings m_settings = null;
	private LayoutInflater m_layoutInflater = null;
	private Intent m_returnDataIntent = null;

	private String m_strViewTitle = null;
	private String[] m_straNames = null;
	private String[] m_straOrigValues = null;
	private String[] m_straHints = null;

	private LinearLayout m_llChangeActualWorkViewValues = null;
	private ArrayList<EditText> m_alEditTexts = new ArrayList<EditText>();
	private Button m_bttnSave = null;

	private Button m_bttnBack = null;
	private Handler m_handler = new Handler();
	private DialogInterface.OnClickListener m_oclAbandonData = null;


	@Override
	public void onCreate(Bundle _savedInstanceState) {
		Logger.enter();

		super.onCreate(_savedInstanceState);
		StaticMethodsLocal.setWindowFeatures(this);
		setContentView(R.layout.change_text_view);

		Intent intent = getIntent();

		// -1 marks a missing identifier. The activity cancels at once, and because
		// m_returnDataIntent does not exist yet, the result carries no data.
		int nIntentExtraFieldType = intent.getIntExtra("INTENT_EXTRA_IDENTIFIER", -1);
		if (nIntentExtraFieldType == -1) {
			Logger.e("Es wurde kein FeldTyp uebergeben, also kann auch keiner retourniert werden!");
			this.finishUpActivity(RESULT_CANCELED);
			return;
		}

		// The return intent is created right after the identifier check. Later cancels for null
		// extras or mismatched arrays therefore still echo the identifier back.
		this.m_returnDataIntent = new Intent();
		this.m_returnDataIntent.putExtra("INTENT_EXTRA_IDENTIFIER", nIntentExtraFieldType);

		this.m_strViewTitle = intent.getStringExtra("INTENT_EXTRA_NAME_TITLE");
		this.m_straNames = intent.getStringArrayExtra("INTENT_EXTRA_NAME_NAMES");
		this.m_straOrigValues = intent.getStringArrayExtra("INTENT_EXTRA_NAME_STRING_VALUES");
		this.m_straHints = intent.getStringArrayExtra("INTENT_EXTRA_NAME_HINTS");

		if (this.m_strViewTitle == null || this.m_straNames == null ||
			this.m_straHints == null || this.m_straOrigValues == null) {
			Logger.e("Einer der Werte im Intent war null!");
			this.finishUpActivity(RESULT_CANCELED);
			return;
		}

		// Equal lengths are required because displayData, hasAnythingChanged and the save listener
		// index all three arrays and m_alEditTexts with the same i.
		if (this.m_straNames.length != this.m_straHints.length ||
			this.m_straNames.length != this.m_straOrigValues.length) {
			Logger.e("Die uebergebenen Arrays waren nicht gleich gross!");
			this.finishUpActivity(RESULT_CANCELED);
			return;
		}

		StaticMethods.fillStringArrayWithEmptyDummy(this.m_straNames);
		StaticMethods.fillStringArrayWithEmptyDummy(this.m_straOrigValues);
		StaticMethods.fillStringArrayWithEmptyDummy(this.m_straHints);

		this.m_settings = StaticMethodsLocal.getGlobalSettings();

		// Werte ohne umgebende Leerzeichen anzeigen und vergleichen
		for (int i = 0; i < this.m_straOrigValues.length; i++) {
			this.m_straOrigValues[i] = this.m_straOrigValues[i].trim();
		}

		this.m_layoutInflater = this.getLayoutInflater();

		// ** DESIGN ** //
		TextView tvViewTitle = (TextView) this.findViewById(R.id.tvViewTitle);
		tvViewTitle.setText(this.m_strViewTitle);
		this.m_bttnSave = (Button) this.findViewById(R.id.bttnChangeTextSave);
		StaticMethodsLocal.setLeftRightButtonPadding(m_bttnSave);
		this.m_bttnSave.setOnClickListener(new OnSaveButtonClickListenerClass());
		if (this.m_settings.language.equalsIgnoreCase("ger")) {
			this.m_bttnSave.setText("Weiter");
		} else {
			this.m_bttnSave.setText("Continue");
		}

		// ** DESIGN FOR BACK BUTTON ** //
		this.m_bttnBack = (Button) this.findViewById(R.id.bttnChangeTextViewBackOverlay);
		this.m_bttnBack.setOnClickListener(new OnCancelButtonClickListenerClass());
		// Confirming the abandon-data dialog discards all edits and reports a cancel.
		this.m_oclAbandonData = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface _dialog, int _nWhich) {
				ChangeMultipleStringValuesView.this.finishUpActivity(RESULT_CANCELED);
			}
		};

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
	public void onDestroy() {
		Logger.enter();

		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int _keyCode, KeyEvent _event) {
		Logger.enter();
		boolean retValue = false;

		// Back goes through the back button's unsaved-changes check. Menu and search are swallowed
		// by returning true.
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

	private void finishUpActivity(int _resultCode) {
		Logger.enter();
		this.setResult(_resultCode, this.m_returnDataIntent);
		this.finish();
	}

	private void displayData() {
		Logger.enter();

		this.m_llChangeActualWorkViewValues = (LinearLayout)this.findViewById(R.id.llChangeTextViewValues);

		for (int i=0; i < this.m_straNames.length; i++) {
			// Passing the parent with attachToRoot false lets the row take the parent's layout
			// parameters without being attached yet. It is added explicitly at the end of the
			// loop.
			View currentRowView = this.m_layoutInflater.inflate(R.layout.change_text_view_list_row, this.m_llChangeActualWorkViewValues, false);
			TextView tvName = (TextView)currentRowView.findViewById(R.id.tvChangeTextRowName);
			EditText etValue = (EditText)currentRowView.findViewById(R.id.etChangeTextRowValue);
			// Each row's EditText gets its index as id, giving ids 0 to n-1 that are distinct
			// within this layout.
			etValue.setId(i);

			this.m_alEditTexts.add(etValue);

			// An empty name hides the label, so the row shows only the input field.
			if (this.m_straNames[i] == null || this.m_straNames[i].length() == 0) {
				tvName.setVisibility(View.GONE);
			} else {
				tvName.setText(this.m_straNames[i]);
			}

			etValue.setText(this.m_straOrigValues[i]);

			if (this.m_straHints[i] != null && this.m_straHints[i].length() > 0) {
				etValue.setHint(this.m_straHints[i]);
			}

			// The single-row case is tested first so a lone row gets FULL rather than TOP. With
			// three rows the result is TOP, MIDDLE, BOTTOM.
			if (this.m_straNames.length == 1) {
				this.setBackground(currentRowView, globals.eRowTypes.FULL, false);
			} else if (i == 0) {
				this.setBackground(currentRowView, globals.eRowTypes.TOP, false);
			} else if (i == this.m_straNames.length - 1) {
				this.setBackground(currentRowView, globals.eRowTypes.BOTTOM, false);
			} else {
				this.setBackground(currentRowView, globals.eRowTypes.MIDDLE, false);
			}

			this.m_llChangeActualWorkViewValues.addView(currentRowView);
		}
	}

	/**
	 * _isNumberRow selects the number-row view ids. displayData always passes false, so the
	 * text-row ids are used. FULL, TOP and NONE hide rlSinglePx, while BOTTOM, MIDDLE and
	 * BOTTOM_VARIABLE_TEXT_SIZE show it.
	 */
	private void setBackground(View _currentRowView, globals.eRowTypes _eRowType, boolean _isNumberRow) {
		Logger.enter();

		RelativeLayout rlInnerRow;
		RelativeLayout rlSinglePx;

		if (_isNumberRow) {
			rlInnerRow = (RelativeLayout)_currentRowView.findViewById(R.id.rlChangeNumberInnerRow);
			rlSinglePx = (RelativeLayout)_currentRowView.findViewById(R.id.rlChangeNumberRowSinglePx);
		} else {
			rlInnerRow = (RelativeLayout)_currentRowView.findViewById(R.id.rlChangeTextInnerRow);
			rlSinglePx = (RelativeLayout)_currentRowView.findViewById(R.id.rlChangeTextRowSinglePx);
		}

		switch (_eRowType)
		{
		case FULL:
			rlInnerRow.setBackgroundResource(R.drawable.bg_full);
			rlSinglePx.setVisibility(View.GONE);
			break;
		case TOP:
			rlInnerRow.setBackgroundResource(R.drawable.bg_top);
			rlSinglePx.setVisibility(View.GONE);
			break;
		case BOTTOM:
			rlInnerRow.setBackgroundResource(R.drawable.bg_bottom);
			rlSinglePx.setVisibility(View.VISIBLE);
			break;
		case MIDDLE:
			rlInnerRow.setBackgroundResource(R.drawable.bg_middle);
			rlSinglePx.setVisibility(View.VISIBLE);
			break;
		case BOTTOM_VARIABLE_TEXT_SIZE:
			rlInnerRow.setBackgroundResource(R.drawable.bg_bottom_variable_text_size);
			rlSinglePx.setVisibility(View.VISIBLE);
			break;
		case NONE:
			rlInnerRow.setBackgroundResource(R.color.fully_black);
			rlSinglePx.setVisibility(View.GONE);
			break;
		}
	}

	public boolean hasAnythingChanged() {
		Logger.enter();

		boolean fSomethingChanged = false;
		// This stops at the first differing index. With empty arrays the loop never runs and the
		// method returns false, so save then cancels.
		for (int i = 0; i < this.m_straOrigValues.length; i++) {
			if (this.m_straOrigValues[i].compareTo(this.m_alEditTexts.get(i).getText().toString().trim()) != 0) {
				fSomethingChanged = true;
				break;
			}
		}

		return fSomethingChanged;
	}

	private class OnCancelButtonClickListenerClass implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			Logger.enter();

			if (ChangeMultipleStringValuesView.this.hasAnythingChanged()) {
				StaticMethodsLocal.showAbandonDataDialog(ChangeMultipleStringValuesView.this,
														 ChangeMultipleStringValuesView.this.m_handler,
														 ChangeMultipleStringValuesView.this.m_oclAbandonData);
			} else {
				ChangeMultipleStringValuesView.this.finishUpActivity(RESULT_CANCELED);
			}
		}
	}

	private class OnSaveButtonClickListenerClass implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			Logger.enter();

			if (ChangeMultipleStringValuesView.this.hasAnythingChanged()) {
				// A fresh array is built instead of overwriting m_straOrigValues. Every value is
				// returned trimmed, changed or not.
				String[] straReturn = new String[ChangeMultipleStringValuesView.this.m_straOrigValues.length];

				for (int i = 0; i < ChangeMultipleStringValuesView.this.m_straOrigValues.length; i++) {
					straReturn[i] = ChangeMultipleStringValuesView.this.m_alEditTexts.get(i).getText().toString().trim();
				}

				ChangeMultipleStringValuesView.this.m_returnDataIntent.putExtra("INTENT_EXTRA_NAME_STRING_VALUES", straReturn);
				ChangeMultipleStringValuesView.this.finishUpActivity(RESULT_OK);
			} else {
				// Continue without any edits is reported as RESULT_CANCELED, still carrying the
				// identifier.
				ChangeMultipleStringValuesView.this.finishUpActivity(RESULT_CANCELED);
			}
		}
	}
}
