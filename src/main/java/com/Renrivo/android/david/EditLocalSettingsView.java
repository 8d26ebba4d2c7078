/*
 * Shows a settings screen that lets the user edit the page size, language, mark-as-read flag,
 * e-mail template use, single-column mail view, tablet layout and full-screen mode. onCreate loads
 * the shared Settings object and two stored preferences into the widgets, then takes a text
 * snapshot of all widget states. Save checks the entry count, writes the values back to Settings
 * and Preferences, and may ask about a restart before finishing. Cancel and Back compare the
 * widgets with the snapshot and confirm before discarding changes. Picking a language radio button
 * relabels the screen at once.
 */
package com.Renrivo.android.david;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.Renrivo.android.Helpers.Logger;
import com.Renrivo.android.Helpers.Preferences;
import com.Renrivo.android.Helpers.StaticMethods;
import com.Renrivo.android.Helpers.StaticMethodsLocal;
import com.Renrivo.android.basis.Settings;
import com.google.analytics.tracking.android.EasyTracker;

public class EditLocalSettingsView extends Activity {
	
	//****************************************************************************
	// private variables
	//****************************************************************************
	
	private Intent m_returnDataIntent = null;
	/**
	 * Language code used for labels and alerts; it follows the selected radio button, not the
	 * saved setting, once the listener has run.
	 */
	private String	 m_strLanguage					 = "";
	/**
	 * Message shown by showMessageWithExitButton; nothing in this class assigns it, so it keeps
	 * its empty initial value.
	 */
	private String	 m_strIntentExtraMessage = "";
	
	/**
	 * Tablet-layout preference as loaded in onCreate; it stays false when layout switching is not
	 * allowed, and is compared on save to decide on a restart prompt.
	 */
	private boolean	m_fShowTabletLayout	= false;
	/**
	 * Full-screen preference as loaded in onCreate, defaulting to true; compared on save like
	 * m_fShowTabletLayout.
	 */
	private boolean	m_fFullScreenMode		= true;
    
	/**
	 * Shared global Settings instance; edits to it are visible to other screens that read the
	 * global settings.
	 */
	private Settings m_settings	= null;
	/**
	 * Passed to the alert helpers in StaticMethods and StaticMethodsLocal.
	 */
	private Handler	 m_handler	= new Handler();
	
	/**
	 * Snapshot from getAllCurrentSettings taken at the end of onCreate; cancel compares against it
	 * to detect edits.
	 */
	private String m_strAllOriginalSettings = "";

	private Button									m_bttnLocalSettingsSave	 = null;
	private DialogInterface.OnClickListener	m_oclQuit								= null;
	private DialogInterface.OnClickListener	m_oclAbandonData				= null;
	
	private TextView	m_tvViewTitle											= null; 
	private Button		m_bttnLocalSettingsCancelOverlay	= null;
	
	private TextView	m_tvLocalSettingsMaxEntryCount								= null;
	private EditText	m_etLocalSettingsMaxEntryCount								= null;
	private TextView	m_tvLocalSettingsLanguage											= null;
	private RadioButton	m_rbLocalSettingsLanguageGerman							= null;
	private RadioButton	m_rbLocalSettingsLanguageEnglish						= null;
	private TextView	m_tvLocalSettingsMarkAsViewed									= null;
	private RadioButton	m_rbLocalSettingsMarkAsViewedYes				  	= null;
	private RadioButton	m_rbLocalSettingsMarkAsViewedNo								= null;
	private CheckBox  m_cbLocalSettingsEmailTemplate							= null;
    private TextView  m_tvLocalSettingsEmailTemplate          		= null;
    /**
     * Top and bottom overlay buttons for each checkbox forward their click to the checkbox, so a
     * tap on either one toggles it.
     */
    private Button		m_bttnLocalSettingsEmailTemplateCbOverlayTop		= null;
    private Button		m_bttnLocalSettingsEmailTemplateCbOverlayBottom	= null;
    private CheckBox  m_cbLocalSettingsShowMailAsSingleColumn							= null;
    private TextView  m_tvLocalSettingsShowMailAsSingleColumn          		= null;
    private Button		m_bttnLocalSettingsShowMailAsSingleColumnCbOverlayTop		= null;
    private Button		m_bttnLocalSettingsShowMailAsSingleColumnCbOverlayBottom	= null;
    private CheckBox  m_cbLocalSettingsShowTabletLayout							= null;
    private TextView  m_tvLocalSettingsShowTabletLayout				   		= null;
    private Button		m_bttnLocalSettingsShowTabletLayoutCbOverlayTop		= null;
    private Button		m_bttnLocalSettingsShowTabletLayoutCbOverlayBottom	= null;
    private CheckBox  m_cbLocalSettingsFullScreenMode							= null;
    private TextView  m_tvLocalSettingsFullScreenMode				   		= null;
    private Button		m_bttnLocalSettingsFullScreenModeCbOverlayTop		= null;
    private Button		m_bttnLocalSettingsFullScreenModeCbOverlayBottom= null;

    
    //****************************************************************************
  	// overridden activity methods: onCreate, onStart, onStop, onKeyDown
  	//****************************************************************************

	/**
   * called when our activity is created.
   *
   */
	@Override
	protected void onCreate(Bundle _savedInstanceState) {
		// Note the order below: window features are set before setContentView, and the views are
		// looked up only after it, since findViewById needs the inflated layout.
		Logger.enter();
		
		super.onCreate(_savedInstanceState);
	    
    // initialize window properties
    StaticMethodsLocal.setWindowFeatures(this);
		setContentView(R.layout.edit_local_settings_view);
    
  	// get settings
		m_settings = StaticMethodsLocal.getGlobalSettings();
    // When no global settings exist yet, a default Settings is created and registered, so every
    // later access to m_settings in this screen can assume it is not null.
    if (m_settings == null) {
    	m_settings = new Settings();
    	StaticMethodsLocal.setGlobalSettings(m_settings);
    }

    m_oclQuit = new DialogInterface.OnClickListener() { // is called when quitting the application...
  		public void onClick(DialogInterface _dialog, int _nWhich) {
  			// Finishes with result code 815 rather than RESULT_OK, letting the calling activity
  			// tell this path apart from a normal close.
  			finishUpActivity(815);
  		}
  	};

  	m_oclAbandonData = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface _dialog, int _nWhich) {
				// Runs when the user confirms discarding edits; nothing is written, so Settings
				// and Preferences keep their earlier values.
				m_returnDataIntent = null; // null as result of this EditView -> there was no save on this EditView
		  	finishUpActivity(RESULT_OK);
			}
  	};

  	// get views
		m_tvViewTitle											= (TextView)	findViewById(R.id.tvViewTitle);
		m_bttnLocalSettingsSave      					= (Button)		findViewById(R.id.bttnLocalSettingsSave);
		m_bttnLocalSettingsCancelOverlay			= (Button)		findViewById(R.id.bttnLocalSettingsCancelOverlay);
		m_tvLocalSettingsMaxEntryCount						= (TextView)	findViewById(R.id.tvLocalSettingsMaxEntryCount);
		m_etLocalSettingsMaxEntryCount					  = (EditText)	findViewById(R.id.etLocalSettingsMaxEntryCount);
		m_tvLocalSettingsLanguage							    = (TextView)	findViewById(R.id.tvLocalSettingsLanguage);
		m_rbLocalSettingsLanguageGerman							= (RadioButton)	findViewById(R.id.rbLocalSettingsLanguageGerman);
		m_rbLocalSettingsLanguageEnglish						= (RadioButton)	findViewById(R.id.rbLocalSettingsLanguageEnglish);
		m_tvLocalSettingsMarkAsViewed							  = (TextView)	findViewById(R.id.tvLocalSettingsMarkAsViewed);
		m_rbLocalSettingsMarkAsViewedYes				  	= (RadioButton)	findViewById(R.id.rbLocalSettingsMarkAsViewedYes);
		m_rbLocalSettingsMarkAsViewedNo							= (RadioButton)	findViewById(R.id.rbLocalSettingsMarkAsViewedNo);
		m_cbLocalSettingsEmailTemplate 							= (CheckBox)  findViewById(R.id.cbLocalSettingsEmailTemplate);
		m_tvLocalSettingsEmailTemplate          		= (TextView)  findViewById(R.id.tvLocalSettingsEmailTemplate);
		m_bttnLocalSettingsEmailTemplateCbOverlayTop		= (Button)		findViewById(R.id.bttnLocalSettingsEmailTemplateCbOverlayTop);
		m_bttnLocalSettingsEmailTemplateCbOverlayBottom = (Button)	  findViewById(R.id.bttnLocalSettingsEmailTemplateCbOverlayBottom);
		m_cbLocalSettingsShowMailAsSingleColumn 						  = (CheckBox)  findViewById(R.id.cbLocalSettingsShowMailAsSingleColumn);
		m_tvLocalSettingsShowMailAsSingleColumn          		= (TextView)  findViewById(R.id.tvLocalSettingsShowMailAsSingleColumn);
		m_bttnLocalSettingsShowMailAsSingleColumnCbOverlayTop		= (Button)		findViewById(R.id.bttnLocalSettingsShowMailAsSingleColumnCbOverlayTop);
		m_bttnLocalSettingsShowMailAsSingleColumnCbOverlayBottom = (Button)	  findViewById(R.id.bttnLocalSettingsShowMailAsSingleColumnCbOverlayBottom);
		m_cbLocalSettingsShowTabletLayout 							= (CheckBox)  findViewById(R.id.cbLocalSettingsShowTabletLayout);
		m_tvLocalSettingsShowTabletLayout          		= (TextView)  findViewById(R.id.tvLocalSettingsShowTabletLayout);
		m_bttnLocalSettingsShowTabletLayoutCbOverlayTop	= (Button)	  findViewById(R.id.bttnLocalSettingsShowTabletLayoutCbOverlayTop);
		m_bttnLocalSettingsShowTabletLayoutCbOverlayBottom = (Button)	findViewById(R.id.bttnLocalSettingsShowTabletLayoutCbOverlayBottom);
		m_cbLocalSettingsFullScreenMode 							 = (CheckBox)  findViewById(R.id.cbLocalSettingsFullScreenMode);
		m_tvLocalSettingsFullScreenMode          		 = (TextView)  findViewById(R.id.tvLocalSettingsFullScreenMode);
		m_bttnLocalSettingsFullScreenModeCbOverlayTop	 = (Button)	   findViewById(R.id.bttnLocalSettingsFullScreenModeCbOverlayTop);
		m_bttnLocalSettingsFullScreenModeCbOverlayBottom = (Button)	 findViewById(R.id.bttnLocalSettingsFullScreenModeCbOverlayBottom);
		
		// set padding values for m_bttnLocalSettingsSave
		StaticMethodsLocal.setLeftRightButtonPadding(m_bttnLocalSettingsSave);

		m_bttnLocalSettingsCancelOverlay.setOnClickListener(new OnCancelButtonClickListenerClass());
		m_bttnLocalSettingsSave.setOnClickListener(new OnSaveButtonClickListenerClass());
		
		// Labels are set here from the saved language; the setChecked calls further down can fire
		// the language listener and relabel the screen again.
		setTextViewTexts();

		StaticMethodsLocal.setCheckboxTheme(m_cbLocalSettingsEmailTemplate);
		StaticMethodsLocal.setCheckboxTheme(m_cbLocalSettingsShowMailAsSingleColumn);
		StaticMethodsLocal.setCheckboxTheme(m_cbLocalSettingsShowTabletLayout);
		StaticMethodsLocal.setCheckboxTheme(m_cbLocalSettingsFullScreenMode);
		StaticMethodsLocal.setRadioButtonTheme(m_rbLocalSettingsLanguageEnglish);
		StaticMethodsLocal.setRadioButtonTheme(m_rbLocalSettingsLanguageGerman);
		StaticMethodsLocal.setRadioButtonTheme(m_rbLocalSettingsMarkAsViewedNo);
		StaticMethodsLocal.setRadioButtonTheme(m_rbLocalSettingsMarkAsViewedYes);

		// Both radio buttons share one listener type, which reads the English button's state
		// rather than the button that fired.
		m_rbLocalSettingsLanguageGerman.setOnCheckedChangeListener(new OnLanguageCheckedChangedListenerClass());
		m_rbLocalSettingsLanguageEnglish.setOnCheckedChangeListener(new OnLanguageCheckedChangedListenerClass());

		m_bttnLocalSettingsEmailTemplateCbOverlayTop.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Logger.d("-- Entered m_bttnPrefCbOverlayTop.onClick()");
					m_cbLocalSettingsEmailTemplate.performClick();
				}
			});
		m_bttnLocalSettingsEmailTemplateCbOverlayBottom.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Logger.d("-- Entered m_bttnPrefCbOverlayBottom.onClick()");
					m_cbLocalSettingsEmailTemplate.performClick();
				}
			});
		
		m_bttnLocalSettingsShowMailAsSingleColumnCbOverlayTop.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Logger.d("-- Entered m_bttnLocalSettingsShowMailAsSingleColumnCbOverlayTop.onClick()");
					m_cbLocalSettingsShowMailAsSingleColumn.performClick();
				}
			});
		m_bttnLocalSettingsShowMailAsSingleColumnCbOverlayBottom.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Logger.d("-- Entered m_bttnLocalSettingsShowMailAsSingleColumnCbOverlayBottom.onClick()");
					m_cbLocalSettingsShowMailAsSingleColumn.performClick();
				}
			});
		
		m_bttnLocalSettingsShowTabletLayoutCbOverlayBottom.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Logger.d("-- Entered m_bttnLocalSettingsShowTabletLayoutCbOverlayBottom.onClick()");
					m_cbLocalSettingsShowTabletLayout.performClick();
				}
			});
		m_bttnLocalSettingsShowTabletLayoutCbOverlayTop.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Logger.d("-- Entered m_bttnLocalSettingsShowTabletLayoutCbOverlayTop.onClick()");
					m_cbLocalSettingsShowTabletLayout.performClick();
				}
			});
		
		m_bttnLocalSettingsFullScreenModeCbOverlayBottom.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Logger.d("-- Entered m_bttnLocalSettingsFullScreenModeCbOverlayBottom.onClick()");
					m_cbLocalSettingsFullScreenMode.performClick();
				}
			});
		m_bttnLocalSettingsFullScreenModeCbOverlayTop.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Logger.d("-- Entered m_bttnLocalSettingsFullScreenModeCbOverlayTop.onClick()");
					m_cbLocalSettingsFullScreenMode.performClick();
				}
			});

		// fill m_etLocalSettingsMaxEntryCount and radio buttons
		m_etLocalSettingsMaxEntryCount.setText(String.valueOf(m_settings.maxEntry));
		
		Preferences prefs = new Preferences(this);
		
		// check, showTabletLayout checkbox (only if it's allowed)
		if (David.m_fIsAllowedToSwitchLayout) {
			findViewById(R.id.rlShowTabletLayout).setVisibility(View.VISIBLE);
			m_cbLocalSettingsShowTabletLayout.setChecked(prefs.getPreference("PREF_IS_TABLET_LAYOUT", false));
			m_fShowTabletLayout = m_cbLocalSettingsShowTabletLayout.isChecked();
		}
		
		// check full screen checkbox (either set true/false by user or true by default)
		m_cbLocalSettingsFullScreenMode.setChecked(prefs.getPreference("PREF_IS_FULL_SCREEN_MODE", true));
		// The full-screen preference defaults to true when it was never stored.
		m_fFullScreenMode = m_cbLocalSettingsFullScreenMode.isChecked();
		
		// Any language value other than "eng" selects German, including an unexpected code.
		if (m_settings.language.equals("eng"))
			m_rbLocalSettingsLanguageEnglish.setChecked(true);
		else
			m_rbLocalSettingsLanguageGerman.setChecked(true);
		
		if (m_settings.markAsViewed)
			m_rbLocalSettingsMarkAsViewedYes.setChecked(true);
		else
			m_rbLocalSettingsMarkAsViewedNo.setChecked(true);
		
		// useTemplate is an int flag here; only the value 1 checks the box, and save writes back 1
		// or 0.
		if (m_settings.useTemplate == 1)
			m_cbLocalSettingsEmailTemplate.setChecked(true);
		else
			m_cbLocalSettingsEmailTemplate.setChecked(false);
		
		if (m_settings.showMailAsSingleColumn)
			m_cbLocalSettingsShowMailAsSingleColumn.setChecked(true);
		else
			m_cbLocalSettingsShowMailAsSingleColumn.setChecked(false);
		
		// Must run last, after every widget is filled, so the snapshot matches the loaded state
		// and an untouched screen counts as unchanged on cancel.
		m_strAllOriginalSettings = getAllCurrentSettings();
	}
	
	/**
	 * Joins all widget states into one pipe-separated string in a fixed order: entry count text,
	 * English selected, mark-as-read yes, template, single column, tablet layout, full screen. For
	 * example 25 entries, English, no mark, template on, others off but full screen gives
	 * "25|true|false|true|false|false|true".
	 */
	private String getAllCurrentSettings() {
		Logger.enter();
		
		String ret = "";

		// Trimmed so that surrounding spaces typed in the field do not count as a change.
		String strMaxEntryCount = m_etLocalSettingsMaxEntryCount.getText().toString().trim();
		ret += strMaxEntryCount + "|";
		ret += m_rbLocalSettingsLanguageEnglish.isChecked() + "|";
		ret += m_rbLocalSettingsMarkAsViewedYes.isChecked() + "|";
		ret += m_cbLocalSettingsEmailTemplate.isChecked() + "|";
		ret += m_cbLocalSettingsShowMailAsSingleColumn.isChecked() + "|";
		ret += m_cbLocalSettingsShowTabletLayout.isChecked() + "|";
		ret += m_cbLocalSettingsFullScreenMode.isChecked();
		
		return ret;
	}

	@Override
  public void onStart() {
  	super.onStart();
  	// Paired with removeActivity in onStop; onStop then logs the result of
  	// David.isAppInForeground.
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
	
	/**
	 * called when the user pressed a key; the search key is consumed,
	 * the back key acts like the cancel button
	 * 
	 * @param _keyCode
	 * @param _event
	 * @return <i>true</i> if this event was consumed
	 */
	@Override
	public boolean onKeyDown(int _keyCode, KeyEvent _event) {
		Logger.enter();
		
		// The search key is swallowed so it has no effect on this screen.
		if (_keyCode == KeyEvent.KEYCODE_SEARCH) {
			return true;
		}
		
		// Back runs the same cancel logic as the cancel overlay, including the discard
		// confirmation when something changed; the method still returns false here.
		if (_keyCode == KeyEvent.KEYCODE_BACK) { // handle 'Back' button...
			m_bttnLocalSettingsCancelOverlay.performClick();
    }
		
		return false;
	}

  //****************************************************************************
	// private methods
	//****************************************************************************
	
	/**
   * returns true if the user changed some stuff (does compare all entries...)
   *
   * @return true if the user changed some stuff (does compare all entries...)
   */
  private boolean haveAnySettingsChanged() {
  	// Case-insensitive comparison of the two snapshots; since booleans print as lower-case
  	// "true"/"false" and the count is digits, case only matters for other characters typed in the
  	// count field.
  	boolean ret = !m_strAllOriginalSettings.equalsIgnoreCase(getAllCurrentSettings());
  	return ret;
  }
  
  /**
	 * display options 'quit'
	 */
	protected void showMessageWithExitButton() {
		String strContinueButtonText;
		String strQuitButtonText;
		
		// Here only "eng" gives English button texts; any other code, including a malformed one,
		// gives German.
		if (m_strLanguage.equalsIgnoreCase("eng")) {
			strContinueButtonText = "Continue";
			strQuitButtonText			= "Quit";
		}
		else {
			strContinueButtonText = "Weiter";
			strQuitButtonText			= "Beenden";
		}
		
		StaticMethods.showAlert(this,
														m_handler,
														android.R.drawable.ic_dialog_info,
														null,
														m_strIntentExtraMessage,
														2,
														strContinueButtonText,
														strQuitButtonText,
														null,
														null,
														m_oclQuit,
														null);
	}

	/**
	 * Every exit from this screen goes through here so the result code and the intent are set
	 * before finish.
	 */
	private void finishUpActivity(int _nResultCode) {
		setResult(_nResultCode, m_returnDataIntent);
  	finish();
	}

	private void setTextViewTexts() {
		// Passing null makes the overloaded method fall back to the saved language from
		// m_settings.
		setTextViewTexts(null);
	}
	
	private void setTextViewTexts(String _strLanguage) {
    m_strLanguage = _strLanguage;
		// A null code or one not exactly three characters long is replaced by the saved language,
		// so m_strLanguage is only left null if m_settings.language is null.
		if (m_strLanguage == null || m_strLanguage.length() != 3) {
			m_strLanguage = m_settings.language;
		}
		
		// set texts of all views in the chosen language
		if (m_strLanguage.equalsIgnoreCase("ger")) {
			// The save button is labelled "Weiter"/"Continue" rather than a save wording, in both
			// languages.
			m_bttnLocalSettingsSave.setText("Weiter");
			m_rbLocalSettingsLanguageEnglish.setText("Englisch");
			m_rbLocalSettingsLanguageGerman.setText("Deutsch");
			m_rbLocalSettingsMarkAsViewedNo.setText("Nein");
			m_rbLocalSettingsMarkAsViewedYes.setText("Ja");
			
			m_tvViewTitle.setText("Konfiguration");
			m_tvLocalSettingsEmailTemplate.setText("Standard-eMail-Vorlage verwenden");
			m_tvLocalSettingsLanguage.setText("Sprache");
			m_tvLocalSettingsMarkAsViewed.setText("Als gelesen markieren");
			m_tvLocalSettingsMaxEntryCount.setText("Anzahl der Eintr\u00e4ge pro Seite");
			m_tvLocalSettingsShowMailAsSingleColumn.setText("Nachrichten auf Bildschirmbreite skalieren");
			m_tvLocalSettingsShowTabletLayout.setText("Tablet Layout verwenden");
			m_tvLocalSettingsFullScreenMode.setText("App im Vollbildmodus anzeigen");
		}
		else {
			m_bttnLocalSettingsSave.setText("Continue");
			m_rbLocalSettingsLanguageEnglish.setText("English");
			m_rbLocalSettingsLanguageGerman.setText("German");
			m_rbLocalSettingsMarkAsViewedNo.setText("No");
			m_rbLocalSettingsMarkAsViewedYes.setText("Yes");

			m_tvViewTitle.setText("Configuration");
			m_tvLocalSettingsEmailTemplate.setText("Use Default eMail Template");
			m_tvLocalSettingsLanguage.setText("Language");
			m_tvLocalSettingsMarkAsViewed.setText("Mark entries as read");
			m_tvLocalSettingsMaxEntryCount.setText("Number of entries on each page");
			m_tvLocalSettingsShowMailAsSingleColumn.setText("Show emails as one column");
			m_tvLocalSettingsShowTabletLayout.setText("Use tablet layout");
			m_tvLocalSettingsFullScreenMode.setText("Show app in full-screen mode");
		}
	}

	//****************************************************************************
	// OnSaveButtonClickListener class
	//****************************************************************************
	
	private class OnSaveButtonClickListenerClass implements View.OnClickListener {
		public void onClick(View v) {
			Logger.enter();
			
			// hide soft keyboard (if shown)
			InputMethodManager mgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
      // The keyboard is hidden before validation so the alert or the next screen is not covered by
      // it.
      mgr.hideSoftInputFromWindow(m_etLocalSettingsMaxEntryCount.getWindowToken(), 0);
      
      // get strMaxEntryCount
			String strMaxEntryCount = m_etLocalSettingsMaxEntryCount.getText().toString().trim();
			// Starts at 0 so that a failed parse falls into the rejection branch below.
			int nMaxEntryCount = 0;
			
			// if the entered value is not a number, nMaxEntryCount stays 0
			try {
				// Non-numeric text, an empty field or a value beyond int range such as
				// "99999999999" throws, leaving 0.
				nMaxEntryCount = Integer.parseInt(strMaxEntryCount);
			} catch (NumberFormatException e) {
				Logger.d("Der eingegebene Wert war keine Zahl...");
			}
			
			// Zero and negatives are rejected along with parse failures: "abc" and "-5" both show
			// the alert and keep the screen open, while "25" is accepted.
			if (nMaxEntryCount <= 0) {
				// show a nice little message box that insists the user to enter a positive number into the field
				if (m_strLanguage.equalsIgnoreCase("eng")) {
  				StaticMethods.showAlert(EditLocalSettingsView.this,
							  												m_handler,
							  												android.R.drawable.ic_dialog_alert,
							  												"david\u00AE",
							  												"Please enter a positive number.",
							  												1,
							  												"Continue",
							  												null,
							  												null,
							  												null,
							  												null,
							  												null);
  			}
  			else {
  				StaticMethods.showAlert(EditLocalSettingsView.this,
							  												m_handler,
							  												android.R.drawable.ic_dialog_alert,
							  												"david\u00AE",
							  												"Bitte geben Sie eine positive Zahl ein.",
							  												1,
							  												"Weiter",
							  												null,
							  												null,
							  												null,
							  												null,
							  												null);
  			}
			}
			else {
				// write all settings to m_settings
				m_settings.maxEntry = nMaxEntryCount;
				// The language is stored as "eng" or "ger" only, matching the codes the rest of
				// this screen checks for.
				if (m_rbLocalSettingsLanguageEnglish.isChecked())
					m_settings.language = "eng";
				else
					m_settings.language = "ger";
				// The chosen language is also kept as the "LastLanguage" preference, separate from
				// the Settings object.
				Preferences prefs = new Preferences(EditLocalSettingsView.this);
				prefs.setPreference("LastLanguage", m_settings.language);
				
				if (m_rbLocalSettingsMarkAsViewedYes.isChecked())
					m_settings.markAsViewed = true;
				else
					m_settings.markAsViewed = false;
				
				if (m_cbLocalSettingsEmailTemplate.isChecked())
					m_settings.useTemplate = 1;
				else
					m_settings.useTemplate = 0;
				
				if (m_cbLocalSettingsShowMailAsSingleColumn.isChecked())
					m_settings.showMailAsSingleColumn = true;
				else
					m_settings.showMailAsSingleColumn = false;

				// Tablet and full-screen choices go to Preferences, not to Settings; they are the
				// keys onCreate reads back.
				prefs.setPreference("PREF_IS_TABLET_LAYOUT", m_cbLocalSettingsShowTabletLayout.isChecked());
				prefs.setPreference("PREF_IS_FULL_SCREEN_MODE", m_cbLocalSettingsFullScreenMode.isChecked());
				
				// All values are written to m_settings before this call, so the saved state
				// includes every field above.
				m_settings.saveLocalSettings();
				
				// restart application, if necessary
				if ((m_fShowTabletLayout != m_cbLocalSettingsShowTabletLayout.isChecked() && m_cbLocalSettingsShowTabletLayout.isChecked() != David.m_fIsTablet) ||
						(m_fFullScreenMode != m_cbLocalSettingsFullScreenMode.isChecked() && m_cbLocalSettingsFullScreenMode.isChecked() != David.m_fFullScreenMode)) {
					String[] straStrings;
					// The dialog language uses the newly saved setting, not m_strLanguage.
					if (m_settings.isGerman()) {
						straStrings = MessageStrings_ger.STRA_RESTART_APP_AFTER_LAYOUT_CHANGE;
					}
					else {
						straStrings = MessageStrings_eng.STRA_RESTART_APP_AFTER_LAYOUT_CHANGE;
					}
					
					AlertDialog.Builder adb = new AlertDialog.Builder(EditLocalSettingsView.this);
					// The string array is read by index: 0 title, 1 message, 2 positive button, 3
					// negative button.
					adb.setTitle(straStrings[0]);
					adb.setIcon(android.R.drawable.ic_dialog_alert); 
					adb.setMessage(straStrings[1]);
					
					adb.setPositiveButton(straStrings[2], new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							Logger.enter();
							
							// Settings are already saved at this point; the positive button
							// returns result code 1337 so the caller can react differently from
							// RESULT_OK.
							finishUpActivity(1337);
						}
					});
					
					adb.setNegativeButton(straStrings[3], new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							Logger.enter();
							
							// The negative button closes normally; the new preferences are stored
							// but the current mode stays until the app applies them later.
							finishUpActivity(RESULT_OK);
						}
					});
					
					adb.show();
				}
				else {
					// No mode change that needs a restart, so the screen simply closes with
					// RESULT_OK.
					finishUpActivity(RESULT_OK);
				}
			}
		}
	}
		
	//****************************************************************************
	// OnCancelButtonClickListener - internal class
	//****************************************************************************
	
	private class OnCancelButtonClickListenerClass implements View.OnClickListener {
		public void onClick(View v) {
			Logger.enter();
			
			// The confirmation dialog gets m_oclAbandonData, which closes without saving only when
			// the user agrees; otherwise the screen stays open with the edits.
			if (haveAnySettingsChanged()) // if the user made changes, show a message box to make sure she really wants to discard any changes...
				StaticMethodsLocal.showAbandonDataDialog(EditLocalSettingsView.this,
                  			  													   m_handler, m_oclAbandonData);
			else {
				// Nothing changed, so the screen closes at once with RESULT_OK and a null data
				// intent, as on the discard path.
				m_returnDataIntent = null; // null as result of this EditView -> there was no save on this EditView
				finishUpActivity(RESULT_OK);
			}
		}
	}
	
	//****************************************************************************
	// OnLanguageCheckedChangedListener - internal class
	//****************************************************************************

	private class OnLanguageCheckedChangedListenerClass implements CompoundButton.OnCheckedChangeListener {
		
		/**
		 * onCheckedChanged handler for the language radio buttons
		 */
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			Logger.enter();
			
			// Only the English button's state decides the language, so the result is the same
			// whichever button fired the event, and the labels switch before anything is saved.
			if (m_rbLocalSettingsLanguageEnglish.isChecked()) {
				setTextViewTexts("eng");
			}
			else {
				setTextViewTexts("ger");
			}
		}
		
	}
	
}
