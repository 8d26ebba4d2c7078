/*
 * Lets the user edit a list of integers passed in by the calling activity and hands the edited
 * list back as the activity result. onCreate reads four extras (a title and three parallel arrays
 * of names, values and hints), rejects them if any is missing or the lengths differ, and
 * displayData builds one row per value. Save and cancel both end in finishUpActivity, which always
 * returns m_returnDataIntent, so the caller's identifier comes back with every result. Cancel and
 * the back key compare the fields with the original values and ask before throwing edits away.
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
import com.Renrivo.android.MessageDialog.MessageDialogActivity;
import com.Renrivo.android.basis.Settings;
import com.google.analytics.tracking.android.EasyTracker;

import java.util.ArrayList;

public class ChangeNumberView extends Activity
{
	private Settings m_settings = null;
	
	private LayoutInflater m_layoutInflater = null;
		
	/**
	 * Created in onCreate with the caller's identifier; save adds the parsed values under the same
	 * key the values arrived with.
	 */
	private Intent m_returnDataIntent = null;
	
	private String m_strViewTitle = null;
	/**
	 * m_straNames, m_naOrigValues and m_straHints are parallel: index i describes row i, which
	 * onCreate enforces by checking their lengths.
	 */
	private String[] m_straNames = null;
	private int[] m_naOrigValues = null;
	private String[] m_straHints = null;
	
	private LinearLayout m_llChangeNumberViewValues = null;
	/**
	 * Filled in row order by displayData, so index i matches index i of the arrays;
	 * hasAnythingChanged and the save listener rely on that.
	 */
	private ArrayList<EditText> m_alEditTexts = new ArrayList<EditText>();
	private Button m_bttnChangeNumberSave = null;
	
	/**
	 * Opaque to this class; it is only echoed back so the caller can tell which field was edited.
	 */
	private int m_nFieldType = 0;
	
	private Button m_bttnBack = null;
	
	private Handler m_handler = new Handler();
	private DialogInterface.OnClickListener m_oclAbandonData = null;
	
	
	
	/**
	 * Message state used by showMessageAndFinishActivity; nothing in this class sets the fatal
	 * flag to true, so a message here never closes the activity.
	 */
	private String m_strDSTitle = "";
	private String m_strDSMessage = "";
	private boolean m_fDSIsFatalError = false;
	

	@Override
	public void onCreate(Bundle _savedInstanceState)
	{
		Logger.enter();
		
		super.onCreate(_savedInstanceState);
		StaticMethodsLocal.setWindowFeatures(this);
		setContentView(R.layout.change_text_view);
		
		Intent intent = getIntent();
		m_strViewTitle = intent.getStringExtra("INTENT_EXTRA_NAME_TITLE");
		m_straNames = intent.getStringArrayExtra("INTENT_EXTRA_NAME_NAMES");
		m_naOrigValues = intent.getIntArrayExtra("INTENT_EXTRA_NAME_INTEGER_VALUES");
		m_straHints = intent.getStringArrayExtra("INTENT_EXTRA_NAME_HINTS");
		m_nFieldType = intent.getIntExtra("INTENT_EXTRA_IDENTIFIER", 0);

		if (m_strViewTitle == null || m_straNames == null || m_naOrigValues == null || m_straHints == null)
		{
			Logger.e("Einer der Werte im Intent war null!");
			finishUpActivity(Activity.RESULT_CANCELED);
			return;
		}

		// displayData reads all three arrays with the same index, so a shorter array would fail
		// partway through building rows.
		if ((m_straNames.length != m_naOrigValues.length) || (m_straNames.length != m_straHints.length))
		{
			Logger.e("Die Arrays im Intent waren nicht gleich gross!");
			finishUpActivity(Activity.RESULT_CANCELED);
			return;
		}
		
		StaticMethods.fillStringArrayWithEmptyDummy(m_straNames);
		StaticMethods.fillStringArrayWithEmptyDummy(m_straHints);
		
		m_settings = StaticMethodsLocal.getGlobalSettings();
		m_returnDataIntent = new Intent();
		
		
		// Put in before any button can be pressed, so even a cancelled result carries the
		// identifier.
		m_returnDataIntent.putExtra("INTENT_EXTRA_IDENTIFIER", m_nFieldType);

		m_layoutInflater = getLayoutInflater();

		TextView tvViewTitle = (TextView) findViewById(R.id.tvViewTitle);
		tvViewTitle.setText(m_strViewTitle);
		
		m_bttnChangeNumberSave = (Button)findViewById(R.id.bttnChangeTextSave);
		StaticMethodsLocal.setLeftRightButtonPadding(m_bttnChangeNumberSave);
		
		m_bttnChangeNumberSave.setOnClickListener(new OnSaveButtonClickListenerClass());
		
		// The label is German only for the exact setting "ger" (any case); every other language
		// gets English.
		if (m_settings.language.equalsIgnoreCase("ger"))
		{
			m_bttnChangeNumberSave.setText("Weiter");
		}
		else
		{
			m_bttnChangeNumberSave.setText("Continue");
		}

		m_bttnBack = (Button)findViewById(R.id.bttnChangeTextViewBackOverlay);
		m_bttnBack.setOnClickListener(new OnCancelButtonClickListenerClass());	
		
		m_oclAbandonData = new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface _dialog, int _nWhich)
			{
				finishUpActivity(Activity.RESULT_CANCELED);
			}
		};
		
		// Must run last, after the inflater and the arrays are set.
		displayData();
		
	}
	
	
	@Override
	public void onStart()
	{
		super.onStart();

		// Paired with David.removeActivity in onStop.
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
	public void onDestroy()
	{
		Logger.enter();
		super.onDestroy();
	}


	@Override
	public boolean onKeyDown(int _keyCode, KeyEvent _event)
	{
		Logger.enter();
		
		boolean fKeyWasHandled = false;

		// Menu and search are swallowed without doing anything.
		if (_keyCode == KeyEvent.KEYCODE_MENU)
		{
			fKeyWasHandled = true;
		}

		// The back key behaves like the cancel button
		if (_keyCode == KeyEvent.KEYCODE_BACK)
		{
			m_bttnBack.performClick();
		}

		if (_keyCode == KeyEvent.KEYCODE_SEARCH)
		{
			fKeyWasHandled = true;
		}
		
		return fKeyWasHandled;
	}
	
	
	/**
	 * Single exit for the screen: every path that closes it sets the result on m_returnDataIntent
	 * first.
	 */
	private void finishUpActivity(int _resultCode)
	{
		Logger.enter();
		
		setResult(_resultCode, m_returnDataIntent);
		
		finish();
	}
	

	
	private void displayData()
	{
		Logger.enter();

		m_llChangeNumberViewValues = (LinearLayout)findViewById(R.id.llChangeTextViewValues);
		
		// With zero rows nothing is added, not even the trailing spacer, and a later save returns
		// RESULT_CANCELED because hasAnythingChanged has nothing to compare.
		if (m_straNames.length <= 0)
		{
			return;
		}
		
		
		
		for (int i=0 ; i < m_straNames.length ; i++)
		{
			// The parent is passed so the row keeps its layout parameters, but it is not attached
			// yet, so rows and spacers are added in order below.
			View currentRowView = m_layoutInflater.inflate(R.layout.change_number_view_list_row, m_llChangeNumberViewValues, false);

			TextView tvName = (TextView)(currentRowView.findViewById(R.id.tvChangeNumberRowName));
			EditText etValue = (EditText)(currentRowView.findViewById(R.id.etChangeNumberRowValue));
			m_alEditTexts.add(etValue);
			
			// A row with no name hides its label and shows only the number field.
			if (m_straNames[i] == null || m_straNames[i].length() == 0)
			{
				tvName.setVisibility(View.GONE);
			}
			else
			{
				tvName.setText(m_straNames[i]);
			}
			// This decimal text is the baseline hasAnythingChanged compares against.
			etValue.setText(String.valueOf(m_naOrigValues[i]));
			
			if ((m_straHints[i] != null && m_straHints[i].length() > 0))
			{
				etValue.setHint(m_straHints[i]);
			}
			
			StaticMethods.setCursorInEditTextToEOL(etValue);
			
			// Each row is styled as a standalone block, so its separator line stays hidden.
			setBackground(currentRowView, globals.eRowTypes.FULL);

			m_llChangeNumberViewValues.addView(currentRowView);
			m_llChangeNumberViewValues.addView(m_layoutInflater.inflate(R.layout.empty_layout_spacer, m_llChangeNumberViewValues, false));
		}
		
		// One more spacer, so the last row is followed by two.
		m_llChangeNumberViewValues.addView(m_layoutInflater.inflate(R.layout.empty_layout_spacer, m_llChangeNumberViewValues, false));
	}
	
	
	/**
	 * Chooses the row drawable by the row's position in a group; the separator line is shown only
	 * for BOTTOM, MIDDLE and BOTTOM_VARIABLE_TEXT_SIZE.
	 */
	private void setBackground(View _currentRowView, globals.eRowTypes _eRowType)
	{
		Logger.enter();
		
		RelativeLayout rlChangeNumberInnerRow = (RelativeLayout) _currentRowView.findViewById(R.id.rlChangeNumberInnerRow);
		RelativeLayout rlChangeNumberRowSinglePx = (RelativeLayout) _currentRowView.findViewById(R.id.rlChangeNumberRowSinglePx);
		
		switch(_eRowType)
		{
		case FULL:
			rlChangeNumberInnerRow.setBackgroundResource(R.drawable.bg_full);
			rlChangeNumberRowSinglePx.setVisibility(View.GONE);
			
			break;
		case TOP:
			rlChangeNumberInnerRow.setBackgroundResource(R.drawable.bg_top);
			rlChangeNumberRowSinglePx.setVisibility(View.GONE);
			
			break;
		case BOTTOM:
			rlChangeNumberInnerRow.setBackgroundResource(R.drawable.bg_bottom);
			rlChangeNumberRowSinglePx.setVisibility(View.VISIBLE);
			
			break;
		case MIDDLE:
			rlChangeNumberInnerRow.setBackgroundResource(R.drawable.bg_middle);
			rlChangeNumberRowSinglePx.setVisibility(View.VISIBLE);
			
			break;
		case BOTTOM_VARIABLE_TEXT_SIZE:
			rlChangeNumberInnerRow.setBackgroundResource(R.drawable.bg_bottom_variable_text_size);
			rlChangeNumberRowSinglePx.setVisibility(View.VISIBLE);
			
			break;
		case NONE:
			rlChangeNumberInnerRow.setBackgroundResource(R.color.fully_black);
			rlChangeNumberRowSinglePx.setVisibility(View.GONE);
			
			break;
		default:
			break;
		}
	}
	
	
	/**
	 * Compares text, not numbers: with an original value of 5, a field showing "05" or "" counts
	 * as changed, while "5" does not.
	 */
	public boolean hasAnythingChanged()
	{
		Logger.enter();
		
		boolean fSomethingChanged = false;
		
		 for ( int i=0 ; i < m_naOrigValues.length ; i++ )
		 {
			 if (String.valueOf(m_naOrigValues[i]).compareTo(m_alEditTexts.get(i).getText().toString()) != 0)
			 {
				 fSomethingChanged = true;
				 break;
			 }
		 }
		
		return fSomethingChanged;
	}
	
	
	/**
	 * Shows the message in MessageDialogActivity; when the fatal flag is set it starts it with
	 * request code 2 and closes this screen with RESULT_CANCELED.
	 */
	private void showMessageAndFinishActivity()
	{
		Logger.enter();
		
		// A missing or empty title falls back to a fixed one.
		if (m_strDSTitle == null || m_strDSTitle.length() <= 0)
		{
			m_strDSTitle = "david\u00ae";
		}
		
		final Intent intent = new Intent();
		intent.setClassName(getApplicationContext(), MessageDialogActivity.class.getName());
		
		intent.putExtra("STR_INTENT_EXTRA_MESSAGE", m_strDSMessage);
		intent.putExtra("IntentTitel", m_strDSTitle);
		intent.putExtra("LEFT_ICON_ID", android.R.drawable.ic_dialog_alert);

		
		Thread t = new Thread()
		{
			public void run()
			{
				try
				{
					if (m_fDSIsFatalError)
					{
						startActivityForResult(intent, 2);
					}
					else
					{
						startActivity(intent);						
					}
				}
				catch (Exception _e)
				{
					Logger.e("Ausnahme 031_0001: ", _e);
				}
			}
		};

		t.start();
		
		if (m_fDSIsFatalError)
		{
			finishUpActivity(RESULT_CANCELED);
		}
	}
	

	
	

	
	private class OnCancelButtonClickListenerClass implements View.OnClickListener
	{
		public void onClick(final View _view)
		{
			Logger.enter();

			// Only edited data needs a confirmation; choosing abandon then runs m_oclAbandonData,
			// which cancels.
			if (hasAnythingChanged())
			{
				StaticMethodsLocal.showAbandonDataDialog(ChangeNumberView.this, m_handler, m_oclAbandonData);
			}
			else
			{
				finishUpActivity(RESULT_CANCELED);
			}

		}
	}
	
	
	
	private class OnSaveButtonClickListenerClass implements View.OnClickListener
	{
	
		public void onClick(View _v)
		{
			Logger.enter();
			
			// An unchanged save is reported as RESULT_CANCELED, so the caller gets no values back.
			if (hasAnythingChanged())
			{
				int nValue = -1;
				
				int[] naReturn = new int[m_alEditTexts.size()];


				for (int i=0 ; i < m_alEditTexts.size() ; i++)
				{
					try
					{
						// An empty field counts as zero
						if (m_alEditTexts.get(i).getText().toString().length() != 0)
						{
							// Integer.valueOf allows a leading sign; input such as "1.5", "abc" or
							// "3000000000" (above the int range) throws.
							nValue = Integer.valueOf(m_alEditTexts.get(i).getText().toString());
						}
						else
						{
							nValue = 0;
						}
						
						naReturn[i] = nValue;
					}
					catch (NumberFormatException nfe)
					{
						// Parsing stops at the first bad field and no values are returned; the
						// fatal flag is false here, so the screen stays open with the user's
						// input.
						Logger.e("Could not convert " + m_alEditTexts.get(i).getText().toString() + " to value of type int!");
						
						m_strDSTitle = "david\u00ae";
						// The message is English only when the language is "eng"; any other value
						// gets German.
						if (m_settings.language.compareToIgnoreCase("eng") == 0)
						{
							m_strDSMessage = "The specified value "
											  + "\"" + m_alEditTexts.get(i).getText().toString() + "\" "
											  + "is not a number.";
						}
						else
						{
							m_strDSMessage = "Der eingegebene Wert "
											  + "\"" + m_alEditTexts.get(i).getText().toString() + "\" "
											  + "ist keine Nummer.";
						}

						showMessageAndFinishActivity();
						
						return;
					}
				}
				
				
				// Sent back under the same key the original values arrived with, so the caller
				// reads both the same way.
				m_returnDataIntent.putExtra("INTENT_EXTRA_NAME_INTEGER_VALUES", naReturn);
				finishUpActivity(RESULT_OK);
			}
			else
			{
				finishUpActivity(RESULT_CANCELED);
			}
		}
	}
	
}
