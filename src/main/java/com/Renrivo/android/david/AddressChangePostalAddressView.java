/*
 * Lets the user add or edit one postal address made of five fields (street, postal code, town,
 * local country, country) and pick the address type in AddressChangeTypeView. onCreate reads the
 * mode, the passed Address and the caller's name. It builds parallel title and tag lists, filtered
 * by mode, and moves the caller's entry to the front. Tapping the selection row opens the type
 * view, and onActivityResult stores the chosen label and tag. Save and Back both read the trimmed
 * field texts into m_straRetVal and compare them, plus the label, against the starting state. Only
 * Save with changes returns RESULT_OK with the values and tag.
 */
package com.Renrivo.android.david;

import android.app.Activity;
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
import com.Renrivo.android.Helpers.StaticMethodsLocal;
import com.Renrivo.android.address.Address;
import com.Renrivo.android.basis.Settings;
import com.google.analytics.tracking.android.EasyTracker;

import java.util.ArrayList;
import java.util.Collections;

/**
 * View zum Hinzufügen oder Editieren einer Postadresse
 */

public class AddressChangePostalAddressView extends Activity
{

	/**
	 * Shows the current type label; hasAnythingChanged compares its text with
	 * m_strLastFieldTypeName.
	 */
	private TextView m_tvType = null;
	private Button m_bttnSave = null;
	private Button m_bttnBack = null;
	/**
	 * Created once in onCreate with the caller's "Name"; Save overwrites "Name" with m_strTag and
	 * adds the value array, while Back returns it with only the original name.
	 */
	private Intent m_returnIntent = null;
	private String m_strNewName = null;
	private String m_strType = null;
	/**
	 * Mode 101 means editing an existing entry; because getIntExtra defaults to 101, an intent
	 * without "Mode" also takes the edit path.
	 */
	private int m_nMode = -1;
	private Handler m_handler = new Handler();
	private DialogInterface.OnClickListener m_oclAbandonData = null;
	private Settings m_settings = null;
	/**
	 * Tag paired with the shown label; set from the first tag after the swap in onCreate and
	 * replaced by onActivityResult; stays null when the title list is empty.
	 */
	private String m_strTag = null;
	/**
	 * Values passed in edit mode, with indices 0 to 4 as street, postal code, town, local country
	 * and country.
	 */
	private String[] m_strlastValue = null;
	/**
	 * Label shown when the view opened; stays "" if no title was available.
	 */
	private String m_strLastFieldTypeName = "";
	private String m_strName = null;

	private EditText m_etStreet = null;
	private EditText m_etPostal = null;
	private EditText m_etTown = null;
	private EditText m_etLocalCountry = null;
	private EditText m_etCountry = null;
	
	/**
	 * Baseline for change detection: in add mode all five are "", so any non-empty trimmed input
	 * counts as a change.
	 */
	private String[] m_straOrigValues = {"", "", "", "", ""};
	/**
	 * Filled by getReturnValues in the same index order as m_strlastValue.
	 */
	private String[] m_straRetVal = {"", "", "", "", ""};
	
	/**
	 * Lets clearEntries empty all five fields in one loop.
	 */
	private ArrayList<EditText> m_etalAll = null;
	
	 /** Associatives Array, wobei die Feldbezeichnung zum jeweiligen Wert des Feldes gespeichert wird */
	 private ArrayList<String[]> m_stralVal;
	 /** ArrayListe die die Titel/Bezeichnungen der Adressfelder enthält */	 
	 private ArrayList<String> m_stralTitleValues;
	 /** ArrayListe die alle Tag Namen der Adressfelder enthält */	 
	 private ArrayList<String> m_stralTagNames;
	 /** ArrayListe die alle vorhandenen Bezeichnungen der Array Liste enthält, die übergeben wurde */	 
	 private ArrayList<String> m_straExistingValues;
	 
	@Override
	public void onCreate(Bundle _savedInstanceState)
	{
		super.onCreate(_savedInstanceState);

		StaticMethodsLocal.setWindowFeatures(this);
		
		setContentView(R.layout.address_change_postal_address_view);

		m_bttnSave = (Button) findViewById(R.id.bttnAddressViewAddressItemSave);
		StaticMethodsLocal.setLeftRightButtonPadding(m_bttnSave);
		m_bttnSave.setOnClickListener(new BttnSaveOnClickListener());

		m_bttnBack = (Button) findViewById(R.id.bttnAddressViewChangeOneItemBackOverlay);
		m_bttnBack.setOnClickListener(new BttnBackOnClickListener());

		m_tvType = (TextView) findViewById(R.id.tvAddressViewChangeOneItemType);

		m_etStreet = (EditText)findViewById(R.id.etAddressViewChangeAddressStreet);
		// Street, town and both country fields capitalise the first letter of each sentence.
		m_etStreet.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
		m_etPostal = (EditText)findViewById(R.id.etAddressViewChangeAddressPostal);
		// The text class allows letters, spaces and dashes in the postal code.
		m_etPostal.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
		m_etTown = (EditText)findViewById(R.id.etAddressViewChangeAddressTown);
		m_etTown.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
		m_etLocalCountry = (EditText)findViewById(R.id.etAddressViewChangeAddressLocalCountry);
		m_etLocalCountry.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
		m_etCountry = (EditText)findViewById(R.id.etAddressViewChangeAddressCountry);
		m_etCountry.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
		
		// Added in the same order as the value array indices, though only clearEntries iterates
		// it.
		m_etalAll = new ArrayList<EditText>();
		m_etalAll.add(m_etStreet);
		m_etalAll.add(m_etPostal);
		m_etalAll.add(m_etTown);
		m_etalAll.add(m_etLocalCountry);
		m_etalAll.add(m_etCountry);

		TextView tvViewTitle = (TextView) findViewById(R.id.tvViewTitle);
		tvViewTitle.setText(David.getLangParser().getTextArray("COMMAND_EDIT")[0]);

		// Hints bei den Editfeldern setzen
		String[] straHints = David.getLangParser().getTextArray("ADDRESS_VIEW_CHANGE_ADDRESS_HINTS");
		
		// The hint array must hold at least five entries in field order, or indexing throws.
		m_etStreet.setHint(straHints[0]);
		m_etPostal.setHint(straHints[1]);
		m_etTown.setHint(straHints[2]);
		m_etLocalCountry.setHint(straHints[3]);
		m_etCountry.setHint(straHints[4]);
		
		// Both lists must exist before the title builders append to them; the two lists stay
		// index-aligned, title i belonging to tag i.
		m_stralTitleValues = new ArrayList<String>();
		m_stralTagNames = new ArrayList<String>();
		
		m_stralVal = new ArrayList<String[]>();
		
		Intent intent = getIntent();
		// The same return intent is reused for every result this activity sets.
		m_returnIntent = new Intent();
		
		// Den Namen des Feldes für die Rückgabe auch in die Rückgabe aufnehmen
		m_strName = intent.getStringExtra("Name");
		m_returnIntent.putExtra("Name", m_strName);		

		m_oclAbandonData = new DialogInterface.OnClickListener()
		{			
			@Override
			public void onClick(DialogInterface _dialog, int _nWhich)
			{
				// Möglicherweise geänderte Daten werden verworfen
				finishUpActivity(RESULT_CANCELED);
			}
		};
		
		// Den Modus lesen: Werden daten hinzugefügt, oder ist ein Eintrag geändert worden?
		m_nMode = intent.getIntExtra("Mode", 101);
		m_strType = intent.getStringExtra("INTENT_EXTRA_ADDRESS_VIEW_FIELD_NAME");
		
		// Wenn ein Wert geändert werden soll, sind die bereits verwendeten Bezeichnungen enthalten
		if(m_nMode == 101)
		{
			// Only the edit path needs this list, and createNonEmptyTitlesList iterates it without
			// a null check, so edit callers must supply it.
			m_straExistingValues = intent.getStringArrayListExtra("INTENT_EXTRA_ADDRESS_VIEW_LAST_VALUE_ARRAY_LIST");
		}
		
		m_settings = StaticMethodsLocal.getGlobalSettings();

		// Button text depends only on whether the language setting equals "ger", ignoring case.
		if(m_settings.language.equalsIgnoreCase("ger"))
		{
			m_bttnSave.setText("Weiter");
		}
		else
		{
			m_bttnSave.setText("Continue");
		}
		
		Logger.d("TYYYYYYYYYPE " + m_strType);
		
		Address address = (Address) intent.getParcelableExtra("adressObj");
		
		 // Each row is used as title at index 0, value at index 1 and tag at index 2; this
		 // reassignment replaces the list created above.
		 m_stralVal = address.getAllPostAddresses(true);

		 Logger.d("STRALVALSIZE : " + Integer.toString(m_stralVal.size()));
		 
		// Wenn ein Wert geändert wurde, wird ein Array mit den Feldbezeichnungen erzeugt. Außerdem werden alle schon verwendeten Werte removed, damit die
		// bereits verwendeten Bezeichnungen nicht nocheinmal angezeigt werden.
		if(m_nMode == 101)
		{
			createNonEmptyTitlesList();

			Logger.d("SIZEEEEEEEEEEEEEE: " + Integer.toString(m_stralTitleValues.size()));
			
			m_strlastValue = intent.getStringArrayExtra("INTENT_EXTRA_ADDRESS_VIEW_LAST_VALUE_ARRAY");
			// A separate copy serves as the change-detection baseline.
			m_straOrigValues = m_strlastValue.clone();
			fillFieldsFromDateContent();
		}

		// Wenn einen Eintrag hinzugefügt werden soll, wird ein Array mit den leeren Feldbezeichnungen erzeugt
		else
		{
			createEmptyTitlesList();
		}

		// With no titles, the label keeps its layout text and m_strTag stays null.
		if(m_stralTitleValues.size() > 0)
		{		
			// Swap, damit der übergebene Name an der ersten Stelle steht
			int nIndex = m_stralTagNames.indexOf(m_strName);
			
			Logger.d("SWAP NAME : " + m_strName);
			Logger.d("SWAP INDEX : " + Integer.toString(nIndex));
			
			// Ist der Name nicht im Array enthalten, wird kein Swap ausgeführt
			if(nIndex != -1)
			{
				Collections.swap(m_stralTitleValues, 0, nIndex);
				Collections.swap(m_stralTagNames, 0, nIndex);
				
			}
			
			m_tvType.setText(m_stralTitleValues.get(0));
			m_strLastFieldTypeName = m_stralTitleValues.get(0);
			m_strTag = m_stralTagNames.get(0);
								
		}
		
		// Request code 0; the chosen label and tag come back through onActivityResult.
		RelativeLayout rLSelection = (RelativeLayout)findViewById(R.id.rlAdressViewChangeAddressAddFields);
		rLSelection.setOnClickListener(new View.OnClickListener()
		{		
			@Override
			public void onClick(View v)
			{

				Intent intent = new Intent();

				intent.setClassName(getApplicationContext(), AddressChangeTypeView.class.getName());	
				intent.putExtra("INTENT_EXTRA_ADDRESS_VIEW_LAST_VALUE", m_tvType.getText().toString());	
				intent.putExtra("Name", m_strName);
				intent.putExtra("INTENT_EXTRA_ADDRESS_VIEW_LAST_VALUE_ARRAY_LIST", m_stralTitleValues);
				intent.putExtra("INTENT_EXTRA_ADDRESS_VIEW_TAGS_ARRAY_LIST", m_stralTagNames);
				startActivityForResult(intent, 0);

			}
		});
		
    }
	
	/**
	 * Returns true only for the search key, which is consumed without action; back is routed
	 * through the Back button so it gets the same unsaved-change check.
	 */
	@Override
	public boolean onKeyDown(int _keyCode, KeyEvent _event)
	{
		Logger.enter();

		boolean bRedraw = false;

		switch (_keyCode)
		{
			case KeyEvent.KEYCODE_SEARCH:
				
				bRedraw = true;

				break;

			case KeyEvent.KEYCODE_BACK:
			
				m_bttnBack.performClick();

				break;

			default:
				break;
		}

		return bRedraw;
	}
	
	// ########################################
	// ggf Overridden Methods
	// ########################################

	@Override
	public void onStart()
	{
		// addActivity here pairs with removeActivity in onStop.
		super.onStart();
		David.addActivity();
		EasyTracker.getInstance().activityStart(this);
	}
	
	@Override
	public void onStop()
	{
		super.onStop();
		David.removeActivity();
		
		Logger.e("APPLICATION IN FOREGROUND: " + David.isAppInForeground());
		
		// Checked after this activity is removed, so the chat service stops when no activity of
		// the app remains in the foreground; onResume starts it again.
		if(!David.isAppInForeground())
		{
			StaticMethodsLocal.stopChatService(getApplicationContext());
		}
		EasyTracker.getInstance().activityStop(this);
	}

	@Override
	public void onResume()
	{

		Logger.enter();

		super.onResume();

		StaticMethodsLocal.startChatService(getApplicationContext(), null, null);
		
		// Opened on every resume and hidden again in onPause.
		showKeyboard();
	}
	
	@Override
	public void onPause()
	{

		Logger.enter();

		super.onPause();

		hideKeyboard(m_bttnSave);
	}
	
	/**
	 * Schließt die Bildschirmtastatur
	 */

	private void hideKeyboard(View _v)
	{
		Logger.enter();
		
		// Any view attached to the window supplies the token needed to hide the keyboard.
		InputMethodManager mgr = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE); 
		mgr.hideSoftInputFromWindow(_v.getWindowToken(), 0); 
	}
	
	/**
	 * Öffnet die Bildschirmtastatur
	 */

	private void showKeyboard()
	{
		Logger.enter();
		
		InputMethodManager mgr = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		
		// toggleSoftInput flips the current state, forcing it visible when it was hidden.
		mgr.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
	}

	// ########################################
	// Eigene Methods
	// ########################################

	private void fillFieldsFromDateContent()
	{
		// Needs at least five passed values, in the same index order as m_straRetVal.
		m_etStreet.setText(m_strlastValue[0]);
		m_etPostal.setText(m_strlastValue[1]);
		m_etTown.setText(m_strlastValue[2]);
		m_etLocalCountry.setText(m_strlastValue[3]);
		m_etCountry.setText(m_strlastValue[4]);
	}
	
	 /**
	 * Erzeugt ein Array, das alle im String Array enthaltenen Feldbezeichnungen enthält. Außerdem werden alle schon verwendeten Feldbezeichnungen aus den  
	 *  ArrayListen m_stralTitleValues und m_stralTagNames entfernt
	 */

	private void createNonEmptyTitlesList()
	{
		
		// Collects title/tag pairs from rows with three or more entries, then removes the first
		// match of each existing title. Example: titles [Home, Work, Other] with existing [Work]
		// leaves [Home, Other], and the tag at the same index is removed too.
		Logger.enter();

		for(int i = 0; i < m_stralVal.size(); i++)
		{
			// Nur Einträge mit Titel, Wert und Tag übernehmen
			if(m_stralVal.get(i).length >= 3)
			{
				m_stralTitleValues.add(m_stralVal.get(i)[0]);
				m_stralTagNames.add(m_stralVal.get(i)[2]);
			}
		}
				
		Logger.d(Integer.toString(m_straExistingValues.size()));

		for(int i = 0; i < m_straExistingValues.size(); i++)
		{
			
			Logger.d(m_straExistingValues.get(i));
	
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

	 /**
	 * Erzeugt ein Array, das alle im String Array enthaltenen Feldbezeichnungen enthält, die einen leeren Wert haben
	 */

	private void createEmptyTitlesList()
	{
		
		Logger.enter();

		for(int i = 0; i < m_stralVal.size(); i++)
		{
			// Keeps only rows whose value at index 1 is empty, so add mode offers only types
			// without a value.
			if(m_stralVal.get(i)[1].length() == 0 && m_stralVal.get(i).length >= 3)
			{
				m_stralTitleValues.add(m_stralVal.get(i)[0]);
				Logger.d(m_stralVal.get(i)[0]);
				Logger.d("CREAMTEEMPTYTITLE TAG: " + m_stralVal.get(i)[2]);
				m_stralTagNames.add(m_stralVal.get(i)[2]);
			}
		}
	}
	
	// ------------------------------------------------
	// Empfängt die Daten aus der AddressChangeTypeView - Activity
	// ------------------------------------------------	
			
	@Override
	public void onActivityResult(int _nRequestCode, int _nResultCode, Intent _intentData)
	{
		
		// Request and result codes are ignored. When the type view is cancelled, its result intent
		// is null, so only the null branch runs and nothing changes.
		Logger.enter();

		if(_intentData == null)
		{
			Logger.toImplement("_intentData == null!!!");
		}
		else
		{

			m_strNewName = _intentData.getStringExtra("INTENT_EXTRA_ADDRESS_VIEW_LAST_VALUE");
			
			// An empty label leaves the shown text alone, but the tag below is replaced anyway.
			if(m_strNewName.length() > 0)
			{		
	
				TextView tvType = (TextView)findViewById(R.id.tvAddressViewChangeOneItemType);
				tvType.setText(m_strNewName);
				
			}	
           
			// Tag-Name des gewählten Typs
			m_strTag = _intentData.getStringExtra("Name");
			
		}
	}
	
	/**
	 * Leert alle EditText Felder
	 */
	private void clearEntries()
	{
		
		// Only clears the screen; whether anything changed is decided later against the baseline.
		Logger.enter();
		
		for (EditText text : m_etalAll)
		{
			text.setText("");
		}		
	}
	
	// ########################################
	// Overridden Methods
	// ########################################
	
	// --------------------------------------------
	// ############ options menu methods ############
	// --------------------------------------------
	@Override
	public boolean onCreateOptionsMenu(Menu _menu)
	{
		Logger.enter();

		super.onCreateOptionsMenu(_menu);
		
		// Item id 7 is the one handled in onOptionsItemSelected.
		_menu.add(Menu.NONE, 7, Menu.NONE, David.getLangParser().getTextArray("COMMAND_CLEAR_FIELDS")[1]);

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem _menuItem)
	{
		Logger.enter();

		super.onOptionsItemSelected(_menuItem);

		boolean bReturnValue = true;

		switch (_menuItem.getItemId())
		{			
			// Alles löschen
			case 7:
				clearEntries();
				break;
			default:

				Logger.toImplement("Menueeintrag mit der id " + _menuItem.getItemId());

				// Unknown items report false so they stay unhandled.
				bReturnValue = false;

				break;
		}

		return bReturnValue;
	}

	// ########################################
	// Eigene innere Typen
	// ########################################

	private class BttnBackOnClickListener implements View.OnClickListener
	{
		@Override
		public void onClick(View _v)
		{
			Logger.enter();

			// Reads the fields first so the comparison uses the current text. The abandon dialog's
			// handler then finishes with RESULT_CANCELED.
			getReturnValues();
			if(hasAnythingChanged())
			{
				StaticMethodsLocal.showAbandonDataDialog(AddressChangePostalAddressView.this, m_handler, m_oclAbandonData);
			}
			else
			{
				finishUpActivity(RESULT_CANCELED);
			}
		}
	}

	private class BttnSaveOnClickListener implements View.OnClickListener
	{
		@Override
		public void onClick(View _v)
		{
			Logger.enter();
			
			Logger.d("STRIGN TAAAAAAAAAG " + m_strTag);

			 getReturnValues();
			 // The extras are added before the change check, so even a RESULT_CANCELED result
			 // carries the values and tag.
			 m_returnIntent.putExtra("INTENT_EXTRA_ADDRESS_VIEW_LAST_VALUE_ARRAY", m_straRetVal);
			 m_returnIntent.putExtra("Name", m_strTag);
			
			 if(hasAnythingChanged())
			 {
				 finishUpActivity(RESULT_OK);
			 }
			 // nur zurückgehen
			 else
			 {
				 finishUpActivity(RESULT_CANCELED);
			 }

		}
	}
	
	/**
	 * Needs getReturnValues first. Returns true as soon as a field differs from the baseline or
	 * the label differs from its starting text. Example: baseline "Main St" against field text
	 * "Main St." returns true. A passed value with surrounding spaces also counts as changed,
	 * because the fields are trimmed.
	 */
	private boolean hasAnythingChanged()
	{
		Logger.enter();
		
		for(int i = 0; i < m_straRetVal.length; i++)
		{
			if(!m_straRetVal[i].equals(m_straOrigValues[i]) || !m_tvType.getText().toString().equals(m_strLastFieldTypeName))
			{
				return true;
			}
		}
		
		return false;
	}

	
	public void getReturnValues()
	{
		Logger.enter();

		// Street
		m_straRetVal[0] = m_etStreet.getText().toString().trim();
		m_straRetVal[1] = m_etPostal.getText().toString().trim();
		m_straRetVal[2] = m_etTown.getText().toString().trim();
		m_straRetVal[3] = m_etLocalCountry.getText().toString().trim();
		m_straRetVal[4] = m_etCountry.getText().toString().trim();
	}
	
	private void finishUpActivity(int _resultCode)
	{
		Logger.enter();

		// Every exit returns m_returnIntent, whatever the result code.
		setResult(_resultCode, m_returnIntent);
		finish();
	}	
}
