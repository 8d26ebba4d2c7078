/*
 * Lets the user edit fifteen name and company fields of an address passed in through the intent
 * extra "adressObj", and returns only the fields that changed. onCreate fills each field from the
 * address, records its tag name, and takes a snapshot of the trimmed starting texts with
 * collectOrigValues. Save and Cancel both call collectNewValues, which compares the current texts
 * with that snapshot and leaves two parallel lists: the changed tag names and their new values.
 * Save returns these lists in the result intent with RESULT_OK, and Cancel asks before discarding
 * edits; both end in finishUpActivity. The snapshot and the full tag list must keep the same field
 * order, because collectNewValues walks through them by position.
 */
package com.Renrivo.android.david;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.Renrivo.android.Helpers.Logger;
import com.Renrivo.android.Helpers.StaticMethodsLocal;
import com.Renrivo.android.address.Address;
import com.Renrivo.android.basis.Settings;
import com.google.analytics.tracking.android.EasyTracker;

import java.util.ArrayList;

/**
 * The soft keyboard is shown on resume and hidden on pause, and every button path leaves the
 * screen through finishUpActivity.
 */
public class AddressChangeNameCompanyView extends Activity
{
	// GUI:
	private EditText								m_etMrOrMs									= null;														// ^= Anrede Herr/Frau
	private EditText								m_etFirstName								= null;														// ^= Vorname
	private EditText								m_etSecondName								= null;														// ^= Zweitname
	private EditText								m_etLastName								= null;														// ^= Nachname
	private EditText								m_etTitle									= null;														// ^= Titel
	private EditText								m_etCompany									= null;														// ^= Firma
	private EditText								m_etDepartment								= null;														// ^= Abteilung
	private EditText								m_etOffice									= null;														// ^= Büro
	private EditText								m_etJob										= null;														// ^= Job
	private EditText								m_etNickname								= null;														// ^= Nickname
	private EditText								m_etJobtitle								= null;														// ^= Jobtitel
	private EditText								m_etMoreNameInfo							= null;														// ^= Mehr Namensinfos
	private EditText								m_etPersonalnummer							= null;														// ^= Personalnummer
	private EditText								m_etChief									= null;														// ^= Vorgesetzter
	private EditText								m_etAssistant								= null;														// ^= Assistent

	// Settings:
	private Settings								m_settings									= null;

	// Address values:
	private Address									m_address									= null;
	/**
	 * Trimmed field texts as loaded, one per field in the order of m_stralAllTagNames;
	 * collectNewValues reads them by position, so entry n must belong to the field whose tag is
	 * nth in that list.
	 */
	private ArrayList<String>						m_stralOrigValues							= null;
	/**
	 * Holds only the values of changed fields and is rebuilt on each collectNewValues call; index
	 * i belongs to the tag at index i of m_stralTagNames, so after a call both lists have equal
	 * length.
	 */
	private ArrayList<String>						m_stralNewValues							= null;

	// Tag names:
	private ArrayList<String>						m_stralTagNames								= null;
	/**
	 * Full list of the fifteen tag names, copied once after all fields are set up;
	 * collectNewValues restores m_stralTagNames from it before removing unchanged tags, so
	 * repeated Save or Cancel presses start from the complete set.
	 */
	private ArrayList<String>						m_stralAllTagNames							= null;

	// Result data:
	private Intent									m_returnDataIntent							= null;

	// GUI:
	private Button									m_bttnSave									= null;
	/**
	 * Back button; the hardware back key also triggers it through onKeyDown, so both paths run the
	 * same unsaved-change check.
	 */
	private Button									m_bttnBack									= null;

	// Handling:
	private Handler									m_handler									= new Handler();

	/**
	 * Runs when the user confirms the abandon-data dialog; it finishes with RESULT_CANCELED, so
	 * the edits are dropped.
	 */
	private DialogInterface.OnClickListener			m_oclAbandonData							= null;

	/**
	 * Every edit field, used only by clearEntries; its order differs from the tag order, and no
	 * comparison depends on it.
	 */
	private ArrayList<EditText>						m_etalAll									= null;

	@Override
	public void onCreate(Bundle _savedInstanceState)
	{
		Logger.enter();
		super.onCreate(_savedInstanceState);

		// set window features:
		StaticMethodsLocal.setWindowFeatures(this);

		setContentView(R.layout.address_change_name_company_view);

		m_bttnSave = (Button) findViewById(R.id.bttnAddressViewSave);
		StaticMethodsLocal.setLeftRightButtonPadding(m_bttnSave);
		m_bttnSave.setOnClickListener(new OnSaveButtonClickListenerClass());

		m_bttnBack = (Button) findViewById(R.id.bttnAddressViewChangeNameCompanyBackOverlay);
		m_bttnBack.setOnClickListener(new OnCancelButtonClickListenerClass());

		// initialize data members:

		m_stralTagNames = new ArrayList<String>();
		m_stralOrigValues = new ArrayList<String>();
		m_stralNewValues = new ArrayList<String>();

		// get data of START intent:

		Intent intent = this.getIntent();

		// initialize data members:

		m_settings = StaticMethodsLocal.getGlobalSettings();

		// Only a language setting of "ger" in any letter case gives the German label; every other
		// setting falls back to English.
		if (m_settings.language.equalsIgnoreCase("ger") == true)
		{
			m_bttnSave.setText("Weiter");
		}
		else
		{
			m_bttnSave.setText("Continue");
		}

		// Built once here so that the Cancel listener can hand the same listener to the
		// abandon-data dialog each time.
		this.m_oclAbandonData = new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface _dialog, int _nWhich)
			{
				finishUpActivity(Activity.RESULT_CANCELED);
			}
		};

		// set title of activity:
		TextView tvViewTitle = (TextView) findViewById(R.id.tvViewTitle);
		tvViewTitle.setText(David.getLangParser().getTextArray("COMMAND_EDIT")[0]);

		// initialize the edit fields:

		m_address = (Address) intent.getParcelableExtra("adressObj");

		// Each field is set up the same way: prefill from the address, record its tag name (in the
		// order collectNewValues adds the values), then take its hint from the
		// ADDR_VIEW_CHANGE_COMPANY_NAME_DETAILS_VIEW text array.
		m_etMrOrMs = (EditText) findViewById(R.id.etMrOrMrs);
		m_etMrOrMs.setText(m_address.getValueFromFieldTypeText("Salutation"));
		m_stralTagNames.add("Salutation");
		m_etMrOrMs.setHint(David.getLangParser().getTextArray("ADDR_VIEW_CHANGE_COMPANY_NAME_DETAILS_VIEW")[0]);

		m_etFirstName = (EditText) findViewById(R.id.etFirstName);
		m_etFirstName.setText(m_address.getValueFromFieldTypeText("FirstName"));
		m_stralTagNames.add("FirstName");
		m_etFirstName.setHint(David.getLangParser().getTextArray("ADDR_VIEW_CHANGE_COMPANY_NAME_DETAILS_VIEW")[1]);

		m_etSecondName = (EditText) findViewById(R.id.etSecondName);
		m_etSecondName.setText(m_address.getValueFromFieldTypeText("MiddleInitial"));
		m_stralTagNames.add("MiddleInitial");
		m_etSecondName.setHint(David.getLangParser().getTextArray("ADDR_VIEW_CHANGE_COMPANY_NAME_DETAILS_VIEW")[2]);

		m_etLastName = (EditText) findViewById(R.id.etLastName);
		m_etLastName.setText(m_address.getValueFromFieldTypeText("LastName"));
		m_stralTagNames.add("LastName");
		m_etLastName.setHint(David.getLangParser().getTextArray("ADDR_VIEW_CHANGE_COMPANY_NAME_DETAILS_VIEW")[3]);

		m_etTitle = (EditText) findViewById(R.id.etTitle);
		m_etTitle.setText(m_address.getValueFromFieldTypeText("Title"));
		m_stralTagNames.add("Title");
		m_etTitle.setHint(David.getLangParser().getTextArray("ADDR_VIEW_CHANGE_COMPANY_NAME_DETAILS_VIEW")[4]);

		m_etCompany = (EditText) findViewById(R.id.etCompany);
		m_etCompany.setText(m_address.getValueFromFieldTypeText("Company"));
		m_stralTagNames.add("Company");
		m_etCompany.setHint(David.getLangParser().getTextArray("ADDR_VIEW_CHANGE_COMPANY_NAME_DETAILS_VIEW")[5]);

		m_etDepartment = (EditText) findViewById(R.id.etDepartment);
		m_etDepartment.setText(m_address.getValueFromFieldTypeText("Department"));
		m_stralTagNames.add("Department");
		m_etDepartment.setHint(David.getLangParser().getTextArray("ADDR_VIEW_CHANGE_COMPANY_NAME_DETAILS_VIEW")[6]);

		m_etOffice = (EditText) findViewById(R.id.etOffice);
		m_etOffice.setText(m_address.getValueFromFieldTypeText("Office"));
		m_stralTagNames.add("Office");
		m_etOffice.setHint(David.getLangParser().getTextArray("ADDR_VIEW_CHANGE_COMPANY_NAME_DETAILS_VIEW")[7]);

		m_etJob = (EditText) findViewById(R.id.etJob);
		m_etJob.setText(m_address.getValueFromFieldTypeText("Profession"));
		m_stralTagNames.add("Profession");
		m_etJob.setHint(David.getLangParser().getTextArray("ADDR_VIEW_CHANGE_COMPANY_NAME_DETAILS_VIEW")[8]);

		m_etJobtitle = (EditText) findViewById(R.id.etJobtitle);
		m_etJobtitle.setText(m_address.getValueFromFieldTypeText("JobTitle"));
		m_stralTagNames.add("JobTitle");
		m_etJobtitle.setHint(David.getLangParser().getTextArray("ADDR_VIEW_CHANGE_COMPANY_NAME_DETAILS_VIEW")[10]);

		m_etMoreNameInfo = (EditText) findViewById(R.id.etMoreNameInfo);
		m_etMoreNameInfo.setText(m_address.getValueFromFieldTypeText("NameSuffix"));
		m_stralTagNames.add("NameSuffix");
		m_etMoreNameInfo.setHint(David.getLangParser().getTextArray("ADDR_VIEW_CHANGE_COMPANY_NAME_DETAILS_VIEW")[11]);

		m_etNickname = (EditText) findViewById(R.id.etNickname);
		m_etNickname.setText(m_address.getValueFromFieldTypeText("Nickname"));
		m_stralTagNames.add("Nickname");
		m_etNickname.setHint(David.getLangParser().getTextArray("ADDR_VIEW_CHANGE_COMPANY_NAME_DETAILS_VIEW")[9]);

		m_etAssistant = (EditText) findViewById(R.id.etAssistant);
		m_etAssistant.setText(m_address.getValueFromFieldTypeText("Assistant"));
		m_stralTagNames.add("Assistant");
		m_etAssistant.setHint(David.getLangParser().getTextArray("ADDR_VIEW_CHANGE_COMPANY_NAME_DETAILS_VIEW")[14]);

		m_etChief = (EditText) findViewById(R.id.etChief);
		m_etChief.setText(m_address.getValueFromFieldTypeText("Manager"));
		m_stralTagNames.add("Manager");
		m_etChief.setHint(David.getLangParser().getTextArray("ADDR_VIEW_CHANGE_COMPANY_NAME_DETAILS_VIEW")[13]);

		m_etPersonalnummer = (EditText) findViewById(R.id.etPersonalnummer);
		m_etPersonalnummer.setText(m_address.getValueFromFieldTypeText("PersonalNumber"));
		m_stralTagNames.add("PersonalNumber");
		m_etPersonalnummer.setHint(David.getLangParser().getTextArray("ADDR_VIEW_CHANGE_COMPANY_NAME_DETAILS_VIEW")[12]);
		// The copy is taken after the last add, so it holds all fifteen tag names before
		// collectNewValues starts removing entries from m_stralTagNames.
		m_stralAllTagNames = new ArrayList<String>(m_stralTagNames);

		m_etalAll = new ArrayList<EditText>();
		m_etalAll.add(m_etMrOrMs);
		m_etalAll.add(m_etFirstName);
		m_etalAll.add(m_etSecondName);
		m_etalAll.add(m_etLastName);
		m_etalAll.add(m_etTitle);
		m_etalAll.add(m_etCompany);
		m_etalAll.add(m_etDepartment);
		m_etalAll.add(m_etOffice);
		m_etalAll.add(m_etJob);
		m_etalAll.add(m_etNickname);
		m_etalAll.add(m_etJobtitle);
		m_etalAll.add(m_etMoreNameInfo);
		m_etalAll.add(m_etPersonalnummer);
		m_etalAll.add(m_etChief);
		m_etalAll.add(m_etAssistant);

		// Must run after every setText above, because the snapshot is read back from the fields;
		// it therefore holds the trimmed texts that were filled in, not the raw address values.
		collectOrigValues();

	}

	@Override
	public boolean onKeyDown(int _keyCode, KeyEvent _event)
	{
		Logger.enter();
		// The search key is consumed (true), so it does nothing here; back delegates to the Back
		// button; other keys return false without calling the superclass.
		boolean bReturn = false;

		// search button should not work:
		if (_keyCode == KeyEvent.KEYCODE_SEARCH)
		{
			bReturn = true;
		}
		// back button:
		else if (_keyCode == KeyEvent.KEYCODE_BACK)
		{
			m_bttnBack.performClick();
		}

		return bReturn;
	}

	@Override
	public void onResume()
	{
		Logger.enter();
		super.onResume();

		// toggleSoftInput with SHOW_FORCED opens the keyboard each time the screen resumes;
		// onPause closes it again.
		showKeyboard();
	}

	@Override
	public void onStart()
	{
		super.onStart();
		// Paired with removeActivity in onStop, so each visible instance is counted between start
		// and stop; the analytics start and stop calls are paired the same way.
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
	public void onPause()
	{
		Logger.enter();
		super.onPause();

		// Uses the Save button's window token to hide the keyboard for the window this screen is
		// shown in.
		hideKeyboard(m_bttnSave);
	}

	private class OnCancelButtonClickListenerClass implements View.OnClickListener
	{
		public void onClick(View v)
		{
			Logger.enter();

			// check if new values have been entered:

			collectNewValues();

			// Any changed field, including one cleared to an empty string, counts as new data and
			// brings up the confirm dialog instead of leaving at once.
			if (m_stralNewValues.size() > 0)
			{
				StaticMethodsLocal.showAbandonDataDialog(AddressChangeNameCompanyView.this, m_handler, m_oclAbandonData);
			}
			else
			{
				finishUpActivity(Activity.RESULT_CANCELED);
			}
		}
	}

	private class OnSaveButtonClickListenerClass implements View.OnClickListener
	{
		public void onClick(View v)
		{
			Logger.enter();

			// check if new values have been entered:

			collectNewValues();

			// After collectNewValues both lists have the same length, so they are empty together.
			// Example: if only the first name changed from "A" to "B ", the trimmed "B" differs
			// from "A", so the intent carries tags ["FirstName"] and values ["B"].
			if ((m_stralNewValues.size() > 0) && (m_stralTagNames.size() > 0))
			{
				m_returnDataIntent = new Intent();
				m_returnDataIntent.putExtra("INTENT_EXTRA_ADDRESS_VIEW_TAGS_ARRAY_LIST", m_stralTagNames);
				m_returnDataIntent.putExtra("INTENT_EXTRA_ADDRESS_VIEW_LAST_VALUE_ARRAY_LIST", m_stralNewValues);
				finishUpActivity(RESULT_OK);
			}
			else
			{
				// With nothing changed, the caller gets RESULT_CANCELED together with whatever
				// m_returnDataIntent holds, which is null unless a save with changes built it
				// earlier.
				finishUpActivity(Activity.RESULT_CANCELED);
			}

		}
	}

	private void hideKeyboard(View _v)
	{
		Logger.enter();

		InputMethodManager mgr = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		mgr.hideSoftInputFromWindow(_v.getWindowToken(), 0);
	}

	private void showKeyboard()
	{
		Logger.enter();

		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
	}

	/**
	 * Takes each field's trimmed text in tag order. The later comparison also trims, so adding or
	 * removing only leading or trailing spaces never counts as a change.
	 */
	private void collectOrigValues()
	{
		Logger.enter();

		m_stralOrigValues.clear();

		m_stralOrigValues.add(m_etMrOrMs.getText().toString().trim());
		m_stralOrigValues.add(m_etFirstName.getText().toString().trim());
		m_stralOrigValues.add(m_etSecondName.getText().toString().trim());
		m_stralOrigValues.add(m_etLastName.getText().toString().trim());
		m_stralOrigValues.add(m_etTitle.getText().toString().trim());
		m_stralOrigValues.add(m_etCompany.getText().toString().trim());
		m_stralOrigValues.add(m_etDepartment.getText().toString().trim());
		m_stralOrigValues.add(m_etOffice.getText().toString().trim());
		m_stralOrigValues.add(m_etJob.getText().toString().trim());
		m_stralOrigValues.add(m_etJobtitle.getText().toString().trim());
		m_stralOrigValues.add(m_etMoreNameInfo.getText().toString().trim());
		m_stralOrigValues.add(m_etNickname.getText().toString().trim());
		m_stralOrigValues.add(m_etAssistant.getText().toString().trim());
		m_stralOrigValues.add(m_etChief.getText().toString().trim());
		m_stralOrigValues.add(m_etPersonalnummer.getText().toString().trim());

	}

	private void collectNewValues()
	{
		Logger.enter();

		// Both lists are rebuilt from scratch so that a second call, for example Cancel after a
		// dismissed dialog and then Save, does not stack up values.
		m_stralNewValues.clear();
		m_stralTagNames.clear();
		m_stralTagNames.addAll(m_stralAllTagNames);

		// Advances once per field in the same order in which collectOrigValues added the
		// originals, so each comparison reads the original of its own field.
		int nIndex = 0;

		// salutation:
		if (m_stralOrigValues.get(nIndex++).equals(m_etMrOrMs.getText().toString().trim()) == false)
		{
			// A changed field appends its trimmed text, keeping its position matched with the tag
			// that stays in m_stralTagNames.
			m_stralNewValues.add(m_etMrOrMs.getText().toString().trim());
		}
		else
		{
			// remove tag name:
			m_stralTagNames.remove("Salutation");
		}

		// first name:
		if (m_stralOrigValues.get(nIndex++).equals(m_etFirstName.getText().toString().trim()) == false)
		{
			// An unchanged field drops its tag with remove(Object), which deletes the first equal
			// string; each tag appears once, so the remaining tags keep their order and line up
			// with the appended values.
			m_stralNewValues.add(m_etFirstName.getText().toString().trim());
		}
		else
		{
			// remove tag name:
			m_stralTagNames.remove("FirstName");
		}

		// second name:
		if (m_stralOrigValues.get(nIndex++).equals(m_etSecondName.getText().toString().trim()) == false)
		{
			m_stralNewValues.add(m_etSecondName.getText().toString().trim());
		}
		else
		{
			// remove tag name:
			m_stralTagNames.remove("MiddleInitial");
		}

		// last name:
		if (m_stralOrigValues.get(nIndex++).equals(m_etLastName.getText().toString().trim()) == false)
		{
			m_stralNewValues.add(m_etLastName.getText().toString().trim());
		}
		else
		{
			// remove tag name:
			m_stralTagNames.remove("LastName");
		}

		// title:
		if (m_stralOrigValues.get(nIndex++).equals(m_etTitle.getText().toString().trim()) == false)
		{
			m_stralNewValues.add(m_etTitle.getText().toString().trim());
		}
		else
		{
			// remove tag name:
			m_stralTagNames.remove("Title");
		}

		// company:
		if (m_stralOrigValues.get(nIndex++).equals(m_etCompany.getText().toString().trim()) == false)
		{
			m_stralNewValues.add(m_etCompany.getText().toString().trim());
		}
		else
		{
			// remove tag name:
			m_stralTagNames.remove("Company");
		}

		// department:
		if (m_stralOrigValues.get(nIndex++).equals(m_etDepartment.getText().toString().trim()) == false)
		{
			m_stralNewValues.add(m_etDepartment.getText().toString().trim());
		}
		else
		{
			// remove tag name:
			m_stralTagNames.remove("Department");
		}

		// office:
		if (m_stralOrigValues.get(nIndex++).equals(m_etOffice.getText().toString().trim()) == false)
		{
			m_stralNewValues.add(m_etOffice.getText().toString().trim());
		}
		else
		{
			// remove tag name:
			m_stralTagNames.remove("Office");
		}

		// job:
		if (m_stralOrigValues.get(nIndex++).equals(m_etJob.getText().toString().trim()) == false)
		{
			m_stralNewValues.add(m_etJob.getText().toString().trim());
		}
		else
		{
			// remove tag name:
			m_stralTagNames.remove("Profession");
		}

		// job title:
		if (m_stralOrigValues.get(nIndex++).equals(m_etJobtitle.getText().toString().trim()) == false)
		{
			m_stralNewValues.add(m_etJobtitle.getText().toString().trim());
		}
		else
		{
			// remove tag name:
			m_stralTagNames.remove("JobTitle");
		}

		// more name info:
		if (m_stralOrigValues.get(nIndex++).equals(m_etMoreNameInfo.getText().toString().trim()) == false)
		{
			m_stralNewValues.add(m_etMoreNameInfo.getText().toString().trim());
		}
		else
		{
			// remove tag name:
			m_stralTagNames.remove("NameSuffix");
		}

		// nickname:
		if (m_stralOrigValues.get(nIndex++).equals(m_etNickname.getText().toString().trim()) == false)
		{
			m_stralNewValues.add(m_etNickname.getText().toString().trim());
		}
		else
		{
			// remove tag name:
			m_stralTagNames.remove("Nickname");
		}

		// assistant:
		if (m_stralOrigValues.get(nIndex++).equals(m_etAssistant.getText().toString().trim()) == false)
		{
			m_stralNewValues.add(m_etAssistant.getText().toString().trim());
		}
		else
		{
			// remove tag name:
			m_stralTagNames.remove("Assistant");
		}

		// manager:
		if (m_stralOrigValues.get(nIndex++).equals(m_etChief.getText().toString().trim()) == false)
		{
			m_stralNewValues.add(m_etChief.getText().toString().trim());
		}
		else
		{
			// remove tag name:
			m_stralTagNames.remove("Manager");
		}

		// personal number:
		if (m_stralOrigValues.get(nIndex++).equals(m_etPersonalnummer.getText().toString().trim()) == false)
		{
			// Last field; at this point nIndex equals fifteen, the size of the snapshot, so any
			// field added above also needs a matching entry in collectOrigValues and in the tag
			// lists.
			m_stralNewValues.add(m_etPersonalnummer.getText().toString().trim());
		}
		else
		{
			// remove tag name:
			m_stralTagNames.remove("PersonalNumber");
		}

	}

	/**
	 * Passes m_returnDataIntent as the result data; only the Save listener sets it, and only when
	 * something changed. The Save and Back buttons and the abandon dialog all leave the screen
	 * through here.
	 */
	private void finishUpActivity(int _resultCode)
	{
		Logger.enter();

		// return data to calling activity:
		setResult(_resultCode, m_returnDataIntent);

		// and finish activity:
		finish();

	}

	/**
	 * Empties every field without touching the snapshot, so a later Save reports each field that
	 * held text as changed to the empty string.
	 */
	private void clearEntries()
	{
		Logger.enter();

		for (EditText et : m_etalAll)
		{
			et.setText("");
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		Logger.enter();

		super.onCreateOptionsMenu(menu);

		// add menu items to the menu
		menu.add(0, 7, 0, David.getLangParser().getTextArray("COMMAND_CLEAR_FIELDS")[1]);

		return true;
	}

	// handle menu item selection:
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		Logger.enter();

		// The superclass result is ignored; only id 7 is handled and returns true, and every other
		// id returns false.
		super.onOptionsItemSelected(item);

		boolean bRet = false;

		switch (item.getItemId())
		{
			case 7:
				clearEntries();
				bRet = true;
				break;
			default:
				// Any other item id is only logged, and nothing else happens for it.
				Logger.toImplement("Menueeintrag mit der id " + item.getItemId());
				break;
		}

		return bRet;
	}

}
