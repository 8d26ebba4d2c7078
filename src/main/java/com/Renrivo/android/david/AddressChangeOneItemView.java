/*
 * Lets the user edit one phone, email, website, IM or other entry of an address, then returns the
 * edited value and the entry's tag to the calling screen. onCreate reads the mode, field content
 * type and Address from the Intent, picks a keyboard type and the matching rows, and builds
 * parallel lists of selectable titles and tags whose first element is shown. Tapping the type row
 * opens AddressChangeTypeView, and its result replaces the shown title and the tag. Save, back and
 * the back key all end in finishUpActivity, which always returns m_returnIntent;
 * hasAnythingChanged decides between RESULT_OK, a discard dialog or RESULT_CANCELED.
 */
package com.Renrivo.android.david;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Renrivo.android.Helpers.Logger;
import com.Renrivo.android.Helpers.StaticMethods;
import com.Renrivo.android.Helpers.StaticMethodsLocal;
import com.Renrivo.android.address.Address;
import com.Renrivo.android.basis.Settings;
import com.google.analytics.tracking.android.EasyTracker;

import java.util.ArrayList;
import java.util.Collections;

public class AddressChangeOneItemView extends Activity {

	//Views
	private TextView m_tvType = null;
	private EditText m_etValue = null;
	private Button m_bttnSave = null;
	private Button m_bttnBack = null;
	
	//Intent
	private Intent m_returnIntent = null; 
	/**
	 * Title picked in AddressChangeTypeView; empty results leave the shown title as it was.
	 */
	private String m_strNewName = null;
	
	//String vars
	private String m_strType = null;
	
	/**
	 * 101 is also the default when the Intent has no "Mode" extra, and it selects the prefilled,
	 * taken-titles-removed path in onCreate.
	 */
	private int m_nMode = -1;
	
	
	//Handler
	private Handler m_handler = new Handler();
		
	//onClickListener
	private DialogInterface.OnClickListener m_oclAbandonData = null;
		
	private Settings m_settings = null;
	
	//Speicher für Feldtyp-Listen
	private ArrayList<String>  m_straExistingValues = null;
	/**
	 * Titles offered for selection, kept index-aligned with m_stralTagNames; every add, remove and
	 * swap touches both lists at the same index.
	 */
	private ArrayList<String>  m_stralTitleValues = null;
	private ArrayList<String>  m_stralTagNames = null;
	/**
	 * Rows read from the Address; index 0 is used as title, 1 as value and 2 as tag.
	 */
	private ArrayList<String[]> m_stralVal = null;
	/**
	 * Tag returned as "Name" on save; it stays null when no title could be offered, which blocks
	 * RESULT_OK.
	 */
	private String m_strTag = null;
	
	//last value
	private String m_strLastValue = "";
	/**
	 * Title shown at start; hasAnythingChanged compares the current title against it.
	 */
	private String m_strLastValueName = "";
	private String m_strName = "";
	
	//EnumContentTypen
	private globals.eAddressFieldContentTypes m_eAddressFieldContentType = globals.eAddressFieldContentTypes.NUMBER;
			
	/** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle _savedInstanceState) {
        super.onCreate(_savedInstanceState);
        
		//Fenster-Setup
		StaticMethodsLocal.setWindowFeatures(this);
        setContentView(R.layout.address_change_one_item_view);       

        
        //Views mit Inhalten versehen
        m_etValue = (EditText) findViewById(R.id.etAddressViewChangeOneItemValue);
        
        m_bttnSave = (Button) findViewById(R.id.bttnAddressViewChangeOneItemSave);
        StaticMethodsLocal.setLeftRightButtonPadding(m_bttnSave);
        m_bttnSave.setOnClickListener(new BttnSaveOnClickListener());
        
        m_bttnBack = (Button) findViewById(R.id.bttnAddressViewChangeOneItemBackOverlay);
        m_bttnBack.setOnClickListener(new BttnBackOnClickListener());
        
        
        m_tvType = (TextView) findViewById(R.id.tvAddressViewChangeOneItemType);
        
        TextView tvViewTitle = (TextView) findViewById(R.id.tvViewTitle);
        tvViewTitle.setText(David.getLangParser().getTextArray("COMMAND_EDIT")[0]);
        
        m_stralTitleValues = new ArrayList<String>();
    	m_stralTagNames = new ArrayList<String>();
    	m_stralVal = new ArrayList<String[]>();
        
        //Daten vom vorhergehenden Bildschirm auslesen
        Intent intent = getIntent();
        m_strName = intent.getStringExtra("Name");
        // Seeded with the incoming name so a cancelled result still carries it.
        m_returnIntent = new Intent();
        m_returnIntent.putExtra("Name", m_strName);
        
        //onClickListeners initialisieren
        m_oclAbandonData = new DialogInterface.OnClickListener()
		{	@Override
			public void onClick(DialogInterface _dialog, int _nWhich) {
			
				finishUpActivity(RESULT_CANCELED);
				
			}};
			
        m_nMode = intent.getIntExtra("Mode", 101);
        Logger.d("MOOOOOOOODE " + m_nMode);
        
      //Feldname des Feldes auslesen
        m_strType = intent.getStringExtra("INTENT_EXTRA_ADDRESS_VIEW_FIELD_NAME");
        
        //Feldinhaltstyp auslesen
        m_eAddressFieldContentType = globals.eAddressFieldContentTypes.values()[intent.getIntExtra("eAddressFieldContentType", globals.eAddressFieldContentTypes.OTHER.ordinal())];
        // Only mode 101 receives the titles already used by other fields.
        if(m_nMode == 101)
        {
        	m_straExistingValues = intent.getStringArrayListExtra("INTENT_EXTRA_ADDRESS_VIEW_LAST_VALUE_ARRAY_LIST");
        }
        
        //Welche Sprache ist eingestellt
        m_settings = StaticMethodsLocal.getGlobalSettings();
        
        if(m_settings.language.equalsIgnoreCase("ger"))
		{
		    m_bttnSave.setText("Weiter");
		}
        else
        {
        	m_bttnSave.setText("Continue");
        }
        
        Logger.d("TYYYYYYYYYPE " + m_strType);
        
        //Welche Felder muss man auslesen? Was fuer ein Tag?
        Address address = (Address) intent.getParcelableExtra("adressObj");
        
        // The content type sets both the soft keyboard style and which row list of the Address is
        // read.
        switch(m_eAddressFieldContentType)
        {
        
        
	        case NUMBER:
	        	
	        	m_etValue.setInputType (InputType.TYPE_CLASS_PHONE);
	        	
	        	m_stralVal = address.getAllPhoneNumbers(true);
	        	break;
	        
	        case EMAIL:
	        	
	        	m_etValue.setInputType (InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS | InputType.TYPE_CLASS_TEXT);
	        	
	        	m_stralVal = address.getAllEmailAddresses(true);
	        	break;
	
	        case WEBSITE:
	      
	        	m_etValue.setInputType (InputType.TYPE_TEXT_VARIATION_URI | InputType.TYPE_CLASS_TEXT);
	        	
	        	m_stralVal = address.getAllWebSites(true);
	        	break;
        
	       case OTHER:
	          	m_etValue.setInputType (InputType.TYPE_TEXT_FLAG_CAP_SENTENCES|InputType.TYPE_CLASS_TEXT);
	          	m_stralVal = address.getAllOthers(true);
	          	break;
	          	
	       case IM:
	    	   
	          	m_etValue.setInputType (InputType.TYPE_CLASS_TEXT);
	        	
	        	m_stralVal = address.getAllIMAddresses(true);
	        	break;
	       	      
	       // Any value not listed cancels right away; the return skips list building, which would
	       // otherwise read a row list that was never loaded.
	       default:
	    	   Logger.e("Enum Wert nicht behandelt: " + m_eAddressFieldContentType.name());
	    	   finishUpActivity(RESULT_CANCELED);
	    	   return;
        }
        
        Logger.d("STRALVALSIZE : " + Integer.toString(m_stralVal.size()));
        
        //GGF nicht genutzte Nummern auslesen
    	if(m_nMode == 101)
    	{
	        // Prefills the text and moves the cursor to its end, so m_strLastValue holds the
	        // original text for the change check.
	        createUnusedFieldTypesAndCurrentList();
	        
	        Logger.d("SIZEEEEEEEEEEEEEE: " + Integer.toString(m_stralTitleValues.size()));
	        
	        //Eingehenden Wert auslesen
	        m_strLastValue = intent.getStringExtra("INTENT_EXTRA_ADDRESS_VIEW_LAST_VALUE");
	    	m_etValue.setText(m_strLastValue);
	    	StaticMethods.setCursorInEditTextToEOL(m_etValue);
    	}
    	else
    	{
    		// With an empty baseline, any non-blank input counts as a change.
    		m_strLastValue = "";
    		
    		createUnusedFieldTypesList();
    	}
        
        
        //falls es nicht genutzte Nummern gibt, Feld auffuellen
        if(m_stralTitleValues.size() > 0)
        {

        	//swap->die Nummer, die verwendet werden soll nach vorne sortieren
        	int nIndex = m_stralTagNames.indexOf(m_strName);
        	
        	Logger.d("SWAP NAME : " + m_strName);
        	Logger.d("SWAP INDEX : " + Integer.toString(nIndex));
        	
        	// Moves the entry whose tag matches the incoming name to index 0 in both lists; e.g.
        	// tags [w,h,m] with name "m" gives index 2 and becomes [m,h,w]. With no match the
        	// first entry stays.
        	if(nIndex != -1)
        	{
	        	Collections.swap(m_stralTitleValues, 0, nIndex);
	        	Collections.swap(m_stralTagNames, 0, nIndex);
        	}

        	//nun wird nur noch der erste verwertet und der rest ignoriert
        	m_tvType.setText(m_stralTitleValues.get(0));
        	// Only index 0 is used; m_strLastValueName and m_strTag both come from it.
        	m_strLastValueName = m_stralTitleValues.get(0);
        	m_strTag=m_stralTagNames.get(0);
 
        }
     
        RelativeLayout rlSelection = (RelativeLayout) findViewById(R.id.rlAdressViewChangeOneItemAddFields);
        
        // The chooser receives the current title plus both aligned lists so it can return a title
        // and its tag.
        rlSelection.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				Intent intent = new Intent();
			
				
				intent.setClassName(getApplicationContext(), 
	                    AddressChangeTypeView.class.getName());
				
				
				intent.putExtra("INTENT_EXTRA_ADDRESS_VIEW_LAST_VALUE", m_tvType.getText().toString());
				intent.putExtra("Name", m_strName);
				intent.putExtra("INTENT_EXTRA_ADDRESS_VIEW_LAST_VALUE_ARRAY_LIST", m_stralTitleValues);
				
				intent.putExtra("INTENT_EXTRA_ADDRESS_VIEW_TAGS_ARRAY_LIST", m_stralTagNames);
				
				// onActivityResult handles every request code the same way, so 24 is not checked
				// there.
				startActivityForResult(intent, 24);
			}
		});
        


    }
    
    
    
    /**********************************************************************************************
	 * 										class members
	 **********************************************************************************************
	 */
    
    private class BttnSaveOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			
			Logger.enter();
			
			Logger.d("STRIGN TAAAAAAAAAG " + m_strTag);
			
			//aktuellen Wert zurueck geben
			m_returnIntent.putExtra("INTENT_EXTRA_ADDRESS_VIEW_LAST_VALUE", m_etValue.getText().toString());
			// Overwrites any "Name" set in onActivityResult, so the saved result always carries
			// the tag rather than the title.
			m_returnIntent.putExtra("Name", m_strTag);
			
			// An unchanged value and field type, or no free field type, ends with RESULT_CANCELED,
			// even though the extras above were already set.
			if(hasAnythingChanged() && m_strTag != null)
			{
				finishUpActivity(RESULT_OK);
			}
			else
			{
				finishUpActivity(RESULT_CANCELED);
			}
			
		}	
	}
    
    private class BttnBackOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			
			Logger.enter();

			// An unchanged screen closes at once; otherwise the discard dialog is shown, and only
			// its confirm button cancels through m_oclAbandonData.
			if(hasAnythingChanged())
			{
				StaticMethodsLocal.showAbandonDataDialog(AddressChangeOneItemView.this, m_handler, m_oclAbandonData);
			}
			else
			{
				finishUpActivity(RESULT_CANCELED);
			}

		}	
	}
    
    @Override
	public boolean onKeyDown(int _keyCode, KeyEvent _event) {
		
		Logger.enter();
		boolean done = false;
		
		 if (_keyCode == KeyEvent.KEYCODE_SEARCH) {
		        done = true;
		 }
		 else if (_keyCode == KeyEvent.KEYCODE_BACK){
		        
			 //Zum Abwaehlen anfunkten
			 m_bttnBack.performClick();
		 }
		 
		return done;
	}
    
	@Override
	public void onActivityResult(int _nRequestCode, int _nResultCode, Intent _intentData) {
		
		Logger.enter();
		
		if(_intentData == null) {
			Logger.toImplement("_intentData == null!!!");
			
		} else {
			m_strNewName = _intentData.getStringExtra("INTENT_EXTRA_ADDRESS_VIEW_LAST_VALUE");
			
			if(m_strNewName.length()>0)
			{
				TextView tvType = (TextView) findViewById(R.id.tvAddressViewChangeOneItemType);
				tvType.setText(m_strNewName);
				m_returnIntent.putExtra("Name", m_strNewName);
			}
			
			
			
			m_strTag=_intentData.getStringExtra("Name");
		}
		
	}
	
	@Override
	public void onResume() {
		
		Logger.enter();
		
		super.onResume();
		
		// Forces the soft keyboard open each time the screen returns to the front.
		showKeyboard();
		
	}
	
	@Override
    public void onStart() 
    {
    	super.onStart();
    	// Registers this screen with David's activity count, balanced by removeActivity in onStop.
    	David.addActivity();
      	EasyTracker.getInstance().activityStart(this); 
    }
    
    @Override
    public void onStop() 
    {
    	super.onStop();
    	David.removeActivity();
    	
    	Logger.e("APPLICATION IN FOREGROUND: "+ David.isAppInForeground());
    	
      	EasyTracker.getInstance().activityStop(this); 
    }
	
	@Override
	public void onPause() {
		
		Logger.enter();
		super.onPause();
		// Uses the edit field's window token to close the keyboard opened in onResume.
		hideKeyboard(m_etValue);
		
	}
	
    private void hideKeyboard(View _v) {
		
		Logger.enter();

		InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		mgr.hideSoftInputFromWindow(_v.getWindowToken(), 0);
		
	}
	
	private void showKeyboard() {
    	
	    
		Logger.enter();
	
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
    }
    
    
   private void createUnusedFieldTypesAndCurrentList()
	{
		Logger.enter();
		
		//alle Feldtypen auslesen
		for(int i=0; i < m_stralVal.size(); ++i)
			
		{
			if( m_stralVal.get(i).length >= 3)
			{
				m_stralTitleValues.add(m_stralVal.get(i)[0]);
				m_stralTagNames.add(m_stralVal.get(i)[2]);
			}			
		}

		
		//alle bereits in anderen Feldern delegierten Feldtypen entfernen
		Logger.d(Integer.toString(m_straExistingValues.size()));
		
		for(int i=0;i<m_straExistingValues.size();i++)
		{		
			Logger.d(m_straExistingValues.get(i));
			
			// indexOf removes only the first matching title per existing value, so duplicate
			// titles in the rows keep their later copies.
			int index = m_stralTitleValues.indexOf(m_straExistingValues.get(i));
			
			if(index != -1)
			{
				Logger.d(m_stralTitleValues.get(index));
				Logger.d(m_stralTagNames.get(index));
				
				m_stralTitleValues.remove(index);
				m_stralTagNames.remove(index);
			}
			
		}
	}
	
   private void createUnusedFieldTypesList()
	{
		Logger.enter();
		
		//alle leeren Feldtypen auslesen
		for(int i=0; i < m_stralVal.size(); ++i)
			
		{
			if(m_stralVal.get(i)[1].length() == 0 && m_stralVal.get(i).length >= 3)
			{
				m_stralTitleValues.add(m_stralVal.get(i)[0]);
				
				Logger.d(m_stralVal.get(i)[0]);
				Logger.d("CREAMTEEMPTYTITLE TAG: " + m_stralVal.get(i)[2]);
				m_stralTagNames.add(m_stralVal.get(i)[2]);
			}			
		}

	}
	
   private void clearEntries()
	{
		Logger.enter();
		
		m_etValue.setText("");
	}
   
	@Override
	public boolean onCreateOptionsMenu(Menu _menu) {
		
		Logger.enter();
		
		super.onCreateOptionsMenu(_menu);
	
		
		// Item id 7 is the one id onOptionsItemSelected answers with true.
		_menu.add(0, 7, 0, David.getLangParser().getTextArray("COMMAND_CLEAR_FIELDS")[0]);
		
		return true;
	}
	
	
	@Override
	public boolean onOptionsItemSelected(MenuItem _menuItem) {
		
		Logger.enter();
		
		super.onOptionsItemSelected(_menuItem);
		
		boolean bSuccess = false;
		
		switch(_menuItem.getItemId()) {
			
			//Clear des Feldes anfordern
			case 7:
				
				clearEntries();
				
				bSuccess = true;
				break;
			default:
				
				Logger.toImplement("Menueeintrag mit der id " + _menuItem.getItemId());
				break;
		}
		
		return bSuccess;
	}
	
	private boolean hasAnythingChanged(){
		
		Logger.enter();
		
		// Example: starting value "123" and input "123 " trim to the same text, so with the same
		// title the result is false.
		boolean bChanged = true;
				
		if( m_strLastValue.compareTo(m_etValue.getText().toString().trim()) == 0
		&&	m_tvType.getText().toString().equals(m_strLastValueName))
		{
			bChanged = false;
		}

		return bChanged;
	}
	
	/**
	 * setResult must come before finish so the caller receives m_returnIntent with the chosen
	 * code.
	 */
	private void finishUpActivity(int _resultCode)
	{
		Logger.enter();
		
		setResult(_resultCode, m_returnIntent);
		finish();
	}
}
