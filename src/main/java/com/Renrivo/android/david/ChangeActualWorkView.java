/*
 * Edits two whole-number values and two text values passed in by the calling activity, and returns
 * them as the activity result. onCreate reads and checks the intent extras, then displayData
 * builds four rows whose EditTexts land in m_alEditTexts in a fixed order: indices 0 and 1 are the
 * numbers, 2 and 3 the texts. Numbers are shown divided by 60 and returned multiplied by 60. Both
 * buttons call hasAnythingChanged; unchanged input always ends with RESULT_CANCELED, changed input
 * with RESULT_OK on save or an abandon dialog on back.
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


public class ChangeActualWorkView extends Activity
{
	//private listen und objekte fuer die View
	//instanz von settings mit der aktuellen appconfig
	private Settings				m_settings 			= null;
	private LayoutInflater 			m_layoutInflater	= null;
	
	/**
	 * This intent is created in onCreate after validation and already carries the caller's
	 * INTENT_EXTRA_IDENTIFIER; saving adds the value arrays. finishUpActivity passes whatever it
	 * holds, which is null if validation failed before it was created.
	 */
	private Intent					m_returnDataIntent 	= null;
	
	private String					m_strViewTitle		= null;
	/**
	 * These are parallel arrays from the intent. Names and hints have four entries, one per row,
	 * while the integer and string originals have two each, as checked in onCreate.
	 */
	private String[]				m_straNames			= null;
	private int[]					m_naOrigValues		= null;
	private String[]				m_straOrigValues	= null;
	private String[]				m_straHints			= null;
	
	private LinearLayout			m_llChangeActualWorkViewValues	= null;
	/**
	 * Only displayData fills this list, so the index-based reads in hasAnythingChanged and the
	 * save listener depend on its fixed row order.
	 */
	private ArrayList<EditText>		m_alEditTexts					= new ArrayList<EditText>();
	
	private Button 					m_bttnChangeActualWorkSave		= null;
	
	private int						m_nFieldType		= 0;
	
	private Button					m_bttnBack				= null;
	
	//fuer displaystuff
	private Handler					m_handler			= new Handler();
	
	/**
	 * Assigned in onCreate and used only when the user confirms throwing away changes; it cancels
	 * without returning the edits.
	 */
	private DialogInterface.OnClickListener 		m_oclAbandonData	= null;
	
	/**
	 * The title, message and fatal flag are read by showMessageAndFinishActivity. With the flag
	 * false, the dialog opens over this screen and the activity stays open so the user can correct
	 * the entry.
	 */
	private String					m_strDSTitle		= "";
	private String					m_strDSMessage		= "";
	private boolean					m_fDSIsFatalError	= false;
	
	private class OnCancelButtonClickListenerClass implements View.OnClickListener
	{
		@Override
		public void onClick(View v)
		{
			Logger.enter();
			
			// With unchanged fields the screen closes at once; otherwise the abandon dialog is
			// shown, and m_oclAbandonData cancels only if the user confirms.
			if(hasAnythingChanged())
				//eine hilfsmethode, die einen dialog anzeigt, ob man alles wegschmeissen will
				StaticMethodsLocal.showAbandonDataDialog(ChangeActualWorkView.this, m_handler, m_oclAbandonData);
			else
				finishUpActivity(RESULT_CANCELED);
		}
	}//private class OnCancelButtonClickListenerClass implements View.OnClickListener
	
	private class OnSaveButtonClickListenerClass implements View.OnClickListener
	{
		@Override
		public void onClick(View v)
		{
			Logger.enter();
			
			// Unchanged fields make Save behave like cancel, so the caller never receives
			// RESULT_OK with identical values.
			if(hasAnythingChanged())
			{
				//die neuen werte zurueckgeben (zahlenwerte mal 60)
				int[] naReturn = new int[2];

				for(int nIndex=0; nIndex<2; nIndex++)
				{
					try
					{
						// An empty field yields 0; otherwise the trimmed text is parsed and
						// multiplied by 60, so 90 becomes 5400 and -2 becomes -120. Entries whose
						// absolute value exceeds 35791394 still parse but wrap around on
						// multiplication. Text outside the int range, or text that is not a
						// number, throws NumberFormatException.
						int nValue	=	m_alEditTexts.get(nIndex).getText().toString().trim().length() == 0	?
										0																	:
										Integer.valueOf(m_alEditTexts.get(nIndex).getText().toString().trim())*60;
							
						naReturn[nIndex] = nValue;
					}//try
					catch(NumberFormatException nfex)
					{
						Logger.e("Could not convert " + m_alEditTexts.get(nIndex).getText().toString().trim() + " to value of type int!");
						
						m_strDSTitle		= "david\u00AE";

						// Only eng selects English here; any other language value gets the German
						// message.
						if(m_settings.language.compareToIgnoreCase("eng") == 0)
						{
							m_strDSMessage	= "The specified value ";
							m_strDSMessage	+= m_alEditTexts.get(nIndex).getText().toString().trim();
							m_strDSMessage	+= " is not a number.";
						}
						else
						{
							m_strDSMessage	= "Der eingegebene Wert ";
							m_strDSMessage	+= m_alEditTexts.get(nIndex).getText().toString().trim();
							m_strDSMessage	+= " ist keine Nummer.";
						}

						// Returning here leaves the result unset and, unless the error is fatal,
						// the activity open so the user can correct the field; the string fields
						// are not read.
						showMessageAndFinishActivity();
						
						return;
					}//catch(NumberFormatException nfex)
				}//for(int nIndex=0; nIndex<2; nIndex++)
				
				// The extra names mirror the ones read in onCreate, so the caller reads the
				// results back under the same keys it sent.
				m_returnDataIntent.putExtra("INTENT_EXTRA_NAME_INTEGER_VALUES", naReturn);
				
				String[] straReturn = new String[2];
				for(int nIndex=0; nIndex<2; nIndex++)
					straReturn[nIndex] = m_alEditTexts.get(nIndex + 2).getText().toString().trim();
				
				m_returnDataIntent.putExtra("INTENT_EXTRA_NAME_STRING_VALUES", straReturn);
				
				finishUpActivity(RESULT_OK);
			}
			else
				finishUpActivity(RESULT_CANCELED);
		}
	}//private class OnSaveButtonClickListenerClass implements View.OnClickListener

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
        m_straOrigValues = intent.getStringArrayExtra("INTENT_EXTRA_NAME_STRING_VALUES");
        m_straHints = intent.getStringArrayExtra("INTENT_EXTRA_NAME_HINTS");
        m_nFieldType = intent.getIntExtra("INTENT_EXTRA_IDENTIFIER", 0);
        
        // Any missing extra cancels right away. m_returnDataIntent is still null at this point, so
        // the caller gets RESULT_CANCELED with no data.
        if(m_strViewTitle == null || m_straNames == null || m_naOrigValues == null || m_straHints == null || m_straOrigValues == null)
        {
        	Logger.e("Einer der Werte im Intent war null!");
        	finishUpActivity(RESULT_CANCELED);
        	return;
        }
        
        // displayData reads names and hints at indices 0 to 3 and the originals at 0 and 1, so
        // arrays of other sizes would run out of bounds; they are rejected with a cancel instead.
        if(m_straNames.length != 4 || m_naOrigValues.length != 2 || m_straOrigValues.length != 2 || m_straHints.length != 4)
        {
        	Logger.e("Die Arrays im Intent hatten nicht die richtige groesse!");
        	finishUpActivity(RESULT_CANCELED);
        	return;
        }
        
        StaticMethods.fillStringArrayWithEmptyDummy(m_straNames);
        StaticMethods.fillStringArrayWithEmptyDummy(m_straOrigValues);
        StaticMethods.fillStringArrayWithEmptyDummy(m_straHints);
        
        m_settings = StaticMethodsLocal.getGlobalSettings();

        // The originals are trimmed because hasAnythingChanged compares them with trimmed field
        // text; an original of " abc" would otherwise always count as changed.
        for(int nIndex=0; nIndex<m_straOrigValues.length; nIndex++)
        	m_straOrigValues[nIndex] = m_straOrigValues[nIndex].trim();
        
        m_returnDataIntent = new Intent();
        // The identifier is echoed back unchanged, so the result names the same field type the
        // caller sent.
        m_returnDataIntent.putExtra("INTENT_EXTRA_IDENTIFIER", m_nFieldType);
        
        m_layoutInflater = getLayoutInflater();
        
        TextView tvViewTitle = (TextView) findViewById(R.id.tvViewTitle);
        tvViewTitle.setText(m_strViewTitle);
        
        // Speichern-Button
        m_bttnChangeActualWorkSave = (Button) findViewById(R.id.bttnChangeTextSave);
        StaticMethodsLocal.setLeftRightButtonPadding(m_bttnChangeActualWorkSave);
        m_bttnChangeActualWorkSave.setOnClickListener(new OnSaveButtonClickListenerClass());
        
        // Here only ger selects German and any other value gets English, the reverse default of
        // the error message in the save listener.
        if(m_settings.language.equalsIgnoreCase("ger"))
        	m_bttnChangeActualWorkSave.setText("Weiter");
        else
        	m_bttnChangeActualWorkSave.setText("Continue");
        
        //set  events
        m_bttnBack = (Button) findViewById(R.id.bttnChangeTextViewBackOverlay);
        m_bttnBack.setOnClickListener(new OnCancelButtonClickListenerClass());
        
        // This listener is set after the buttons are wired but before displayData. No click can
        // arrive before onCreate returns, so the listener is in place when the back button first
        // uses it.
        m_oclAbandonData = new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface _dialog, int _nWhich)
				{
					finishUpActivity(RESULT_CANCELED);
				}
			};
        
        //alle elemente der aktuellen planung holen und als zeile darstellen;
        displayData();
    }
    
    @Override
    public void onStart()
    {
        super.onStart();
        // Same David and analytics pairing as on the info screen: add on start, remove on stop.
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
    	// fConsumed defaults to true, so Search and Menu presses are swallowed without any action;
    	// unknown keys reset it to false and go to the framework.
    	boolean fConsumed = true;
    	
    	Logger.enter();
    	
    	switch(_keyCode)
    	{
	    	case KeyEvent.KEYCODE_SEARCH:
	    		break;
	    	case KeyEvent.KEYCODE_BACK:
	    		//zurueck wie der zurueckbutton, das event gilt aber als nicht verarbeitet
	    		m_bttnBack.performClick();
	    		// Returning false after the click lets the framework's own Back handling run as
	    		// well.
	    		fConsumed = false;
	    		break;
	    	case KeyEvent.KEYCODE_MENU:
                break;
	    	default:
	    		fConsumed = false;
	    		break;
    	}
    	
    	return fConsumed;
    }
    
    /**
	 * methode zum herunterfahren der activity mit returncode
	 * @param _nResult
	 */
    private void finishUpActivity(int _nResult)
    {
    	Logger.enter();
    	
		// m_returnDataIntent carries the identifier and, after a successful save, both value
		// arrays.
		setResult(_nResult, m_returnDataIntent);
		finish();
    }
    
    /**
     * Builds the four rows in a fixed order: two number rows from change_number_view_list_row,
     * then two text rows from change_text_view_list_row. Each row is inflated without attaching
     * and then added explicitly. A blank name hides the label, and a blank hint keeps the layout's
     * hint. The row types TOP, MIDDLE, MIDDLE, BOTTOM give the group one shared background.
     */
    private void displayData()
    {
    	Logger.enter();
        
    	m_llChangeActualWorkViewValues = (LinearLayout) findViewById(R.id.llChangeTextViewValues);
        
        LayoutInflater factory = m_layoutInflater;
		final int nLayout = R.layout.change_number_view_list_row;
        View currentRowView;
        
        TextView tvName;
        EditText etValue;
        
        int nIndex = 0;
        
    	currentRowView = factory.inflate(nLayout, m_llChangeActualWorkViewValues, false);
        
        tvName = (TextView) currentRowView.findViewById(R.id.tvChangeNumberRowName);
        etValue = (EditText) currentRowView.findViewById(R.id.etChangeNumberRowValue);
        
        m_alEditTexts.add(etValue);
        
        if(m_straNames[nIndex] == null || m_straNames[nIndex].length() == 0)
        	tvName.setVisibility(View.GONE);
        else
        	tvName.setText(m_straNames[nIndex]);
        
        //die zahlenwerte werden durch 60 geteilt angezeigt
        etValue.setText(String.valueOf(m_naOrigValues[nIndex]/60));
        
        if(m_straHints[nIndex] != null && m_straHints[nIndex].length() > 0)
        	etValue.setHint(m_straHints[nIndex]);
        
        StaticMethods.setCursorInEditTextToEOL(etValue);
        
        setBackground(currentRowView, globals.eRowTypes.TOP, true);
        
        m_llChangeActualWorkViewValues.addView(currentRowView);
        
        nIndex++;
        
    	currentRowView = factory.inflate(nLayout, m_llChangeActualWorkViewValues, false);
        
        tvName = (TextView) currentRowView.findViewById(R.id.tvChangeNumberRowName);
        etValue = (EditText) currentRowView.findViewById(R.id.etChangeNumberRowValue);
        
        m_alEditTexts.add(etValue);
        
        if(m_straNames[nIndex] == null || m_straNames[nIndex].length() == 0)
        	tvName.setVisibility(View.GONE);
        else
        	tvName.setText(m_straNames[nIndex]);
        
        //die zahlenwerte werden durch 60 geteilt angezeigt
        etValue.setText(String.valueOf(m_naOrigValues[nIndex]/60));
        
        if(m_straHints[nIndex] != null && m_straHints[nIndex].length() > 0)
        	etValue.setHint(m_straHints[nIndex]);
        
        setBackground(currentRowView, globals.eRowTypes.MIDDLE, true);
        
        m_llChangeActualWorkViewValues.addView(currentRowView);
        
        nIndex++;
        
        final int nLayoutText = R.layout.change_text_view_list_row;
    	currentRowView = factory.inflate(nLayoutText, m_llChangeActualWorkViewValues, false);
        
        tvName = (TextView) currentRowView.findViewById(R.id.tvChangeTextRowName);
        etValue = (EditText) currentRowView.findViewById(R.id.etChangeTextRowValue);
        
        m_alEditTexts.add(etValue);
        
        if(m_straNames[nIndex] == null || m_straNames[nIndex].length() == 0)
        	tvName.setVisibility(View.GONE);
        else
        	tvName.setText(m_straNames[nIndex]);
        
        // Text rows index names and hints by nIndex (2 and 3) but the originals by 0 and 1, since
        // m_straOrigValues has only two entries.
        etValue.setText(m_straOrigValues[0]);
        
        if(m_straHints[nIndex] != null && m_straHints[nIndex].length() > 0)
        	etValue.setHint(m_straHints[nIndex]);
        
        setBackground(currentRowView, globals.eRowTypes.MIDDLE, false);
        
        m_llChangeActualWorkViewValues.addView(currentRowView);
        
        nIndex++;
        
    	currentRowView = factory.inflate(nLayoutText, m_llChangeActualWorkViewValues, false);
        
        tvName = (TextView) currentRowView.findViewById(R.id.tvChangeTextRowName);
        etValue = (EditText) currentRowView.findViewById(R.id.etChangeTextRowValue);
        
        m_alEditTexts.add(etValue);
        
        if(m_straNames[nIndex] == null || m_straNames[nIndex].length() == 0)
        	tvName.setVisibility(View.GONE);
        else
        	tvName.setText(m_straNames[nIndex]);
        
        etValue.setText(m_straOrigValues[1]);
        
        if(m_straHints[nIndex] != null && m_straHints[nIndex].length() > 0)
        	etValue.setHint(m_straHints[nIndex]);
        
        setBackground(currentRowView, globals.eRowTypes.BOTTOM, false);
        
        m_llChangeActualWorkViewValues.addView(currentRowView);
    }
    
	/**
	 * The boolean picks which ids to look up, because number rows and text rows use different
	 * layouts, each with its own inner-row and single-pixel views; passing the wrong flag would
	 * find no views. The single-pixel view is shown for MIDDLE and both BOTTOM variants, and
	 * hidden for FULL, TOP and NONE.
	 */
	private void setBackground(View _currentRowView, globals.eRowTypes _eRowType, boolean _isNumberRow)
	{
		Logger.enter();
		
		RelativeLayout rlInnerRow;
		RelativeLayout rlSinglePx;
		
		if(_isNumberRow)
		{
			rlInnerRow = (RelativeLayout) _currentRowView.findViewById(R.id.rlChangeNumberInnerRow);
			rlSinglePx = (RelativeLayout) _currentRowView.findViewById(R.id.rlChangeNumberRowSinglePx);
		}
		else
		{
			rlInnerRow = (RelativeLayout) _currentRowView.findViewById(R.id.rlChangeTextInnerRow);
			rlSinglePx = (RelativeLayout) _currentRowView.findViewById(R.id.rlChangeTextRowSinglePx);
		}
		
		switch(_eRowType)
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
    
    /**
     * Compares strings, not numbers: an original of 5400 matches the text 90, but 090 or 90.0
     * count as changed. Each loop stops at its first difference, and the result is true if either
     * loop found one. It reads m_alEditTexts by index, so it must only run after displayData has
     * built the rows.
     */
    public boolean hasAnythingChanged()
    {
    	Logger.enter();
    	
    	boolean fSomethingChanged = false;
    	
    	//die zahlenwerte werden durch 60 geteilt angezeigt, also auch so verglichen
    	for(int nIndex=0; nIndex<m_naOrigValues.length; nIndex++)
    		if(String.valueOf(m_naOrigValues[nIndex]/60).compareTo(m_alEditTexts.get(nIndex).getText().toString().trim())!=0)
    		{
    			fSomethingChanged = true;
    			break;
    		}
    	
    	for(int nIndex=0; nIndex<m_straOrigValues.length; nIndex++)
    		if(m_straOrigValues[nIndex].compareTo(m_alEditTexts.get(nIndex+2).getText().toString().trim())!=0)
    		{
    			fSomethingChanged = true;
    			break;
    		}
    	
    	return fSomethingChanged;
    }
    
    private void showMessageAndFinishActivity()
	{
		Logger.enter();
    	
    	if(m_strDSTitle == null || m_strDSTitle.length() <= 0)
    		m_strDSTitle = "david\u00AE";
    	
		Intent intent = new Intent();
		intent.setClassName(getApplicationContext(), MessageDialogActivity.class.getName());
		intent.putExtra("STR_INTENT_EXTRA_MESSAGE", m_strDSMessage);
		intent.putExtra("IntentTitel", m_strDSTitle);
		intent.putExtra("LEFT_ICON_ID", android.R.drawable.ic_dialog_alert);
		
		// The dialog activity is launched from a new thread. A fatal error uses
		// startActivityForResult with request code 2, otherwise a plain start is used, and any
		// exception is only logged.
		Thread thread = new Thread()
		{
			@Override
			public void run()
			{
				try
		    	{
					if(m_fDSIsFatalError)
						startActivityForResult(intent, 02);
					else
						startActivity(intent);
		    	}
		    	catch(Exception _e)
		    	{
		    		Logger.e("Ausnahme " + "030_0001" + ": ", _e);
		    	}
			}
		};
		
		thread.start();
		
		// Only a fatal error closes this screen with RESULT_CANCELED right after launching the
		// dialog; otherwise the user stays on the edit form.
		if(m_fDSIsFatalError)
			finishUpActivity(RESULT_CANCELED);
	}
}
