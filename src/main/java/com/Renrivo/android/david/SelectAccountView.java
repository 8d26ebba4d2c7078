package com.Renrivo.android.david;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Renrivo.android.Helpers.ContactManagerSuggestionList;
import com.Renrivo.android.Helpers.DBOperations;
import com.Renrivo.android.Helpers.Logger;
import com.Renrivo.android.Helpers.StaticMethods;
import com.Renrivo.android.Helpers.StaticMethodsLocal;
import com.Renrivo.android.OnAnythingListners.MissingAccountDataDialogOKL;
import com.Renrivo.android.ReturnObjects.RO;
import com.Renrivo.android.ReturnObjects.ROError;
import com.Renrivo.android.basis.Settings;
import com.google.analytics.tracking.android.EasyTracker;

import java.util.Vector;

public class SelectAccountView extends ListActivity
{
	// ////////////////////////////////////////////////////////////////////////////////////////
	// members
	// /////////////////////////////////////////////////////////////////////////////////////////
	protected static Vector<ExtendedSettings> m_vSettings			= new Vector<ExtendedSettings>();

	private static Handler m_handler = new Handler();
	private static Context m_context = null;
	
	// private members
	private ListView	m_lvSettings				= null;
	private Cursor		m_csrSettings				= null;
	private DBOperations	m_dbOperations			= null;
	private TextView tvViewTitle = null;
	private Button m_bttnSelectAccountViewBackOverlay = null;	
	private ExtendedSettings m_settings				= null;
	private Intent		m_returnDataIntent			= null;
	private boolean		m_fModifiedSettingsCurrentOne		= false;			// flag, ob Änderungen an der aktuellen Verbindung vorgenommen wurden
	private boolean m_fListViewWasClicked = false;
	private DialogInterface.OnClickListener m_oclShowPWPopup = null;

	// ////////////////////////////////////////////////////////////////////////////////////////
	// constructors
	// ////////////////////////////////////////////////////////////////////////////////////////
	/**
	 * opens the view to select an account (started for result)
	 * 
	 * @param _activity
	 *            the calling activity
	 * @param _fShowMessage
	 *            flag, if a message has to be shown
	 * @param _strMessage
	 *            the message to be shown
	 * @param _fAuthenticationError
	 *            flag, if there was an authentication error
	 */
	public static void startActivity(Activity _activity, boolean _fShowMessage, String _strMessage, boolean _fAuthenticationError)
	{
		startActivity(_activity, _fShowMessage, _strMessage, _fAuthenticationError, false);
	} // startActivity

	/**
	 * opens the view to select an account
	 * 
	 * @param _forwardingActivity
	 *            the calling activity
	 * @param _fForwardResult 
	 * 			  flag, if the result should be forwarded instead of being returned to the calling activity
	 */
	private static void startActivity(Activity _forwardingActivity, boolean _fShowMessage, String _strMessage,
			boolean _fAuthenticationError, boolean _fForwardResult)
	{
		Intent intent;
		if (_strMessage == null)
		{
			// A null message becomes "", so the extra is always a String.
			_strMessage = "";
		}

		intent = new Intent(_forwardingActivity, SelectAccountView.class);
		// set extras
		intent.putExtra("ShowMessage", _fShowMessage);
		intent.putExtra("STR_INTENT_EXTRA_MESSAGE", _strMessage);
		intent.putExtra("STR_INTENT_EXTRA_ACCOUNT_AUTHENTICATION_ERROR", _fAuthenticationError);

		if (_fForwardResult)
		{
			// With FLAG_ACTIVITY_FORWARD_RESULT, this view's result goes to whoever started
			// _forwardingActivity. Android rejects the flag when a result is also requested, so
			// plain startActivity() must be used here.
			intent.setFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
			_forwardingActivity.startActivity(intent);
		}
		else
		{
			// The caller receives the result under request code 19.
			_forwardingActivity.startActivityForResult(intent, 19);
		}
	} // startActivity

	// ////////////////////////////////////////////////////////////////////////////////////////
	// eventhandlers
	// ////////////////////////////////////////////////////////////////////////////////////////
	/** 
	 * Called when the activity is first created
	 * 
	 * @param _savedInstanceState
	 *            (Bundle) the bundle, which contains arguments
	 * 
	 */
	@Override
	public void onCreate(Bundle _savedInstanceState)
	{
		Logger.enter();
		super.onCreate(_savedInstanceState);

		// margins, title in the notification bar
		StaticMethodsLocal.setWindowFeatures(this);

		// set view
		setContentView(R.layout.select_account_view);

		// initialisations
		m_context = getApplicationContext();
		// Created once and filled with extras as events occur. It is returned by every finish,
		// including RESULT_CANCELED.
		m_returnDataIntent = new Intent();
		m_settings = new ExtendedSettings();

		// get listview
		m_lvSettings = this.getListView();

		// add a spacer above and beneath the list
		LayoutInflater inflater = getLayoutInflater();

		// inflating a new View
		View footerView =  inflater.inflate(R.layout.empty_layout_spacer, m_lvSettings,false);
		View headerView =  inflater.inflate(R.layout.empty_layout_spacer, m_lvSettings,false);

		// (attention: addHeaderView() must be called before setAdapter() as per API Docs, else a ClassCastException is thrown !!!)
		m_lvSettings.addHeaderView(headerView, null, false);
		m_lvSettings.addFooterView(footerView, null, false);

		m_lvSettings.setDividerHeight(0);

		// The adapter reads m_vSettings live, so it can be set before the data is loaded.
		setListAdapter(new ListViewAdapter(this));

		// set over-scroll mode of the list
		StaticMethods.setOverScrollMode(m_lvSettings);

		// set title text
		tvViewTitle = (TextView)findViewById(R.id.tvViewTitle);
		// Any language value other than "eng" (case ignored) gives the German texts. The same rule
		// holds everywhere in this class.
		if (m_settings.language.equalsIgnoreCase("eng"))
		{
			tvViewTitle.setText("Accounts");
		}
		else
		{
			tvViewTitle.setText("Konten");
		}

		m_dbOperations = new DBOperations();
		// The database must be open before the first list load below, which queries through
		// m_dbOperations.
		m_dbOperations.openDb();

		m_bttnSelectAccountViewBackOverlay = (Button)findViewById(R.id.bttnSelectAccountViewBackOverlay);
		m_bttnSelectAccountViewBackOverlay.setOnClickListener(new Button.OnClickListener()
		{
			@Override
			public void onClick(View _v)
			{
				finishUpActivity(RESULT_CANCELED);
			} // onClick
		}); // setOnClickListener

		// set cursor of listviewselection
		setSettingsCursorAdapterOrReQuery();

		// process extras
		Intent theIntent = getIntent();
		boolean fSelectAccountAuthenticationError = theIntent.getBooleanExtra("STR_INTENT_EXTRA_ACCOUNT_AUTHENTICATION_ERROR", false);

		if (fSelectAccountAuthenticationError)
		{
			// After an authentication error, the default settings object is marked as not logged
			// in.
			m_settings.hasBeenLoggedIn = false;
		}
		
		if (theIntent.getBooleanExtra("ShowMessage", false))
		{
			String strIntentExtraMessage = theIntent.getStringExtra("STR_INTENT_EXTRA_MESSAGE");
			if (strIntentExtraMessage != null)
			{
				if(fSelectAccountAuthenticationError)
				{
					// Tapping Ok on the error alert clears the password and opens the credentials
					// dialog.
					m_oclShowPWPopup = new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface _dialog, int _nWhich)
						{
							// show popup
							m_settings.password = "";
							handleMissingAccountData();
						}
					};
					
					StaticMethods.showAlert(this, m_handler, android.R.drawable.ic_dialog_alert, "david\u00ae", strIntentExtraMessage,
							1, "Ok", null, null, m_oclShowPWPopup, null, null, false);
				}
				else
				{
					StaticMethods.showAlert(this, m_handler, android.R.drawable.ic_dialog_alert, "david\u00ae", strIntentExtraMessage, 1,
							"Ok", null, null, null, null, null);
				}
			}
		} // if (theIntent.getBooleanExtra("ShowMessage", false))
		else
		{

			// After a successful load the vector always ends with the "other server" entry, so a
			// size of 1 means no stored account. A failed load leaves the vector empty (size 0)
			// and also lands here.
			if (m_vSettings.size() <= 1)
			{
				// there isn't an account yet -> start account settings automatically
				startEditAccountDataActivity(false, -3);
			}
		}
	} // onCreate

	/**
	 * @see Activity#onStart()
	 */
	public void onStart()
	{
		super.onStart();
		David.addActivity();
		EasyTracker.getInstance().activityStart(this);
	} // onStart

	/**
	 * @see Activity#onStop()
	 */
	public void onStop()
	{
		super.onStop();
		// Paired with David.addActivity() in onStart().
		David.removeActivity();
		Logger.e("APPLICATION IN FOREGROUND: " + David.isAppInForeground());
		EasyTracker.getInstance().activityStop(this);
	} // onStop

	/**
	 * @see Activity#onDestroy()
	 */
	@Override
	public void onDestroy()
	{
		Logger.enter();
		
		// close cursor
		if (m_csrSettings != null && !m_csrSettings.isClosed())
		{
			m_csrSettings.close();
		}

		super.onDestroy();
	} // onDestroy

	/**
	 * @see Activity#onResume()
	 */
	@Override
	public void onResume()
	{
		Logger.enter();
		super.onResume();
		// Reloads the accounts on every resume, for example after EditAccountDataView returns. On
		// first start, this second load takes the requery path.
		setSettingsCursorAdapterOrReQuery();
		m_lvSettings.invalidateViews();
	} // onResume

	/**
	 * called, if a key is pressed
	 * 
	 * @param _keyCode
	 *            the key code (int)
	 * @param _event
	 *            the key event (KeyEvent)
	 * @return true, if the button was used
	 */
	@Override
	public boolean onKeyDown(int _keyCode, KeyEvent _event)
	{
		Logger.enter();
		boolean fButtonUsed = false;
		
		// The search key is consumed and does nothing here.
		if (_keyCode == KeyEvent.KEYCODE_SEARCH)
		{
			fButtonUsed = true;
		}		
		else if (_keyCode == KeyEvent.KEYCODE_BACK)
		{
			// back button was pressed
			m_bttnSelectAccountViewBackOverlay.performClick();
		}

		return fButtonUsed; // true: consume key
	} // onKeyDown

	// //////////////////////////////////////////////////////////////////////////////////////////////
	// methods
	// //////////////////////////////////////////////////////////////////////////////////////////////
	/**
	 * reads information from internal database and inserts it in view<br>
	 * if the data exists, the cursor is re-queried, otherwise a new cursor is created; an entry for "other server" is added
	 * 
	 * <pre>
	 * global variables used:
	 * - m_settings *R
	 * 
	 * modified members:
	 * - m_vSettings *W
	 * - m_csrSettings *W
	 * </pre>
	 */
	private void setSettingsCursorAdapterOrReQuery()
	{
		Logger.enter();
		
		// The vector is cleared first so repeated calls (onCreate, then every onResume and every
		// row click) do not append duplicates. On the early returns below, the vector stays empty.
		m_vSettings.removeAllElements(); // remove cursor data from former execution

		if (null != m_csrSettings)
		{
			// requery
			try
			{
				m_csrSettings.requery();
			}
			catch (Exception e)
			{
				// requery failed -> log it and drop the cursor
				Logger.e("Ausnahme 043_0001: Requery loeste Ausnahme aus: ", e);
				// The cursor is set to null so the next call takes the else branch and asks the
				// database for a fresh cursor.
				m_csrSettings = null;
				return;
			}
		} // if (null != m_csrSettings)
		else
		{
			// create cursor
			RO<Cursor> ro_cursor = m_dbOperations.getAllSettingsCursor();
			if (!ro_cursor.ok)
			{
				// an error occured while filling the cursor -> return
				m_csrSettings = null;
				return;
			}
			else 
			{
				m_csrSettings = ro_cursor.getObject();
			}
		} // if (null != m_csrSettings)

		// Add cursor data to vector
		while (m_csrSettings.moveToNext())
		{
			ExtendedSettings singleSettings = new ExtendedSettings();
			ROError ro_err = m_dbOperations.fillSettingsFromCursor(m_csrSettings, singleSettings);

			// Rows that fillSettingsFromCursor() reports an error for are skipped, so they are
			// simply absent from the list.
			if (ro_err == null)
			{
				m_vSettings.add(singleSettings);
			}
		}

		// The "other server" sentinel must stay the last element. getView() and
		// OnListItemClickListner both treat position size()-1 as this entry. The ID -3 is the same
		// value passed to startEditAccountDataActivity() for a new account.
		ExtendedSettings addServer = new ExtendedSettings(-3);

		// add the last item for new system
		if (m_settings.language.equalsIgnoreCase("eng")) {
			addServer.alias = "other server...";
		}
		else {
			addServer.alias = "andere Server...";
		}
		
		addServer.isCurrent = false;
		addServer.isDefaultAccount = false;
		addServer.ID = -3;
		
		// add "other server" entry to vector
		m_vSettings.add(addServer);
	} // setSettingsCursorAdapterOrReQuery

	/**
	 * finishes up this activity setting a result code
	 * 
	 * @param _resultCode
	 *            the result code to be set
	 */
	private void finishUpActivity(int _resultCode)
	{
		Logger.enter();
		setResult(_resultCode, m_returnDataIntent);
		this.finish();
	} // finishUpActivity

	/**
	 * sets background for table cell <br>
	 * 
	 * @param _eTableBackground
	 *            the type of background to set
	 * @param _holder
	 *            the wrapper for resource ids, which have to be changed
	 * @param _fWasClicked
	 *            flag, if this list item was clicked
	 */
	public void setTableBackgrounds(globals.eTableBackgrounds _eTableBackground, ListContent _holder, boolean _fWasClicked)
	{
		Logger.enter();
		switch (_eTableBackground)
		{
			case TOP:
				// The one-pixel separator is shown only above middle and bottom rows. TOP and FULL
				// rows have no row above them inside the group.
				_holder.rlSelectAccountSinglePx.setVisibility(View.GONE);
				_holder.rlSelectAccountInnerRow.setBackgroundResource(R.drawable.bg_top_asym);
				break;
			case MIDDLE:
				_holder.rlSelectAccountSinglePx.setVisibility(View.VISIBLE);
				_holder.rlSelectAccountInnerRow.setBackgroundResource(R.drawable.bg_middle);
				break;
			case BOTTOM:
				_holder.rlSelectAccountSinglePx.setVisibility(View.VISIBLE);
				_holder.rlSelectAccountInnerRow.setBackgroundResource(R.drawable.bg_bottom_asym);
				break;
			case FULL:
				_holder.rlSelectAccountSinglePx.setVisibility(View.GONE);
				_holder.rlSelectAccountInnerRow.setBackgroundResource(R.drawable.bg_full);
				break;
			default:
				_holder.rlSelectAccountSinglePx.setVisibility(View.GONE);
				_holder.rlSelectAccountInnerRow.setBackgroundResource(0);
		} // switch (_eTableBackground)

		// emulate highlighting of table entries when tapped
		try
		{
			if (_holder.rlSelectAccountInnerRow.getBackground() != null)
			{
				if (_fWasClicked)
				{
					// Multiplies the row background with an orange tone while the row is marked
					// clicked.
					_holder.rlSelectAccountInnerRow.getBackground().setColorFilter(0xFFFF9200, PorterDuff.Mode.MULTIPLY); // orange tone
					
				}
				else
				{
					// The filter is cleared explicitly because a recycled row may still carry the
					// tint from an earlier tap.
					_holder.rlSelectAccountInnerRow.getBackground().setColorFilter(null); 
				}
			}
		} // try
		catch (Exception _e)
		{
			Logger.e("Ausnahme 043_0002: Einfaerben des Listeneintrags fehlgeschlagen. Grund: ", _e);
		}
	} // setTableBackgrounds

	/**
	 * searches for background resources<br>
	 * 
	 * @param _nCurrentPosition
	 *            position in list
	 * @param _nTotalNumberOfPositions
	 *            count of list entries
	 * 
	 * @return globals.eTableBackgrounds
	 */
	private static globals.eTableBackgrounds getBackground(int _nCurrentPosition, int _nTotalNumberOfPositions)
	{
		Logger.enter();
		// Examples: total 1 gives FULL. Total 2 gives TOP, BOTTOM. Total 3 gives TOP, MIDDLE,
		// BOTTOM. Since the "other server" entry is always last, a single account is drawn as TOP.
		globals.eTableBackgrounds eTableBackground = _nTotalNumberOfPositions == 1 ? globals.eTableBackgrounds.FULL :
			_nCurrentPosition == 0 ? globals.eTableBackgrounds.TOP : _nCurrentPosition == _nTotalNumberOfPositions - 1 ? globals.eTableBackgrounds.BOTTOM :
				globals.eTableBackgrounds.MIDDLE;

		return eTableBackground;
	} // getBackground

	/**
	 * starts new activity to edit account data (it's a wrapper method for startEditAccountDataActivity)
	 * 
	 * @param _fShowStandardMessage
	 *            flag, if standard message for missing data should be shown (just the flag - the standard message is fetched by this method )
	 * @param _nSettingsId
	 *            the account to be edited
	 */
	private void startEditAccountDataActivity(boolean _fShowStandardMessage, int _nSettingsId)
	{
		Logger.enter();
		if (_fShowStandardMessage)
		{
			if (m_settings.language.equalsIgnoreCase("eng"))
			{
				startEditAccountDataActivity(true, "Please fill in the missing data.", false, false, false, _nSettingsId);
			}
			else
			{
				startEditAccountDataActivity(true, "Bitte ergänzen Sie die fehlenden Daten.", false, false, false, _nSettingsId);
			}
		}
		else
		{
			startEditAccountDataActivity(false, "", false, false, false, _nSettingsId);
		}
	} // startEditAccountDataActivity

	/**
	 * starts new edit activity <br>
	 * creates intent with extras and jumps to EditAccountDataView using startActivityForResult()
	 * 
	 * @param _fShowMessage
	 *            (boolean), flag if a message has to be shown in the new view
	 * @param _strMessage
	 *            (String), the message, which could be shown in the new view
	 * @param _fAuthenticationError
	 *            flag, if one reason is, that there was a wrong password
	 * @param _fPwOnly
	 *            flag, if only the password is missing
	 * @param _fShowExitButton
	 *            flag, if exit button shall be displayed
	 * @param _nSettingsId
	 *            id of existing settings that shall be edited
	 */
	private void startEditAccountDataActivity(boolean _fShowMessage, String _strMessage, boolean _fAuthenticationError, boolean _fPwOnly,
			boolean _fShowExitButton, int _nSettingsId)
	{
		Logger.enter();
		// create intent with extras and jump to EditAccountDataView
		Intent intent = new Intent(this, EditAccountDataView.class);
		intent.putExtra("ShowMessage", _fShowMessage);
		intent.putExtra("STR_INTENT_EXTRA_MESSAGE", _strMessage);
		intent.putExtra("AuthenticationError", _fAuthenticationError);
		intent.putExtra("ShowExitButton", _fShowExitButton);
		intent.putExtra("SettingsId", _nSettingsId);
		// Request code 4. onActivityResult() does not distinguish it from other request codes.
		startActivityForResult(intent, 4);
	} // startEditAccountDataActivity

	/**
	 * Handles the case, when a field in the database is empty which should be filled<br>
	 * a Dialog appears so that the user can enter the missing data
	 * 
	 * @return void
	 */
	private void handleMissingAccountData()
	{
		Logger.enter();

		m_settings.hasBeenLoggedIn = false;

		// create a popup to get username and password
		LayoutInflater factory = LayoutInflater.from(this);
		final View textEntryView = factory.inflate(R.layout.alert_dialog_enter_password, null);

		final EditText etEnterAccountDataLoginName = (EditText)textEntryView.findViewById(R.id.etEnterAccountDataLoginName);
		final EditText etEnterAccountDataPassword = (EditText)textEntryView.findViewById(R.id.etEnterAccountDataPassword);
		TextView tvEnterAccountDataHeader = (TextView)textEntryView.findViewById(R.id.tvEnterAccountDataHeader);
		
		CheckBox cbSavePassword = (CheckBox)textEntryView.findViewById(R.id.cbSavePassword);
		cbSavePassword.setChecked(m_settings.savePassword);	
		
		// check for languagesetting - text
		if (m_settings.language.equalsIgnoreCase("eng"))
		{
			cbSavePassword.setText(" Save password");
		}
		else
		{
			cbSavePassword.setText(" Passwort speichern");
		}
		
		if (m_settings.userName != null)
		{
			etEnterAccountDataLoginName.setText(m_settings.userName);
		}

		if (m_settings.password != null)
		{
			// The password field always starts empty, even when a password is stored, so the user
			// must type it again.
			etEnterAccountDataPassword.setText("");
		}

		// Focus goes to the first empty field. Login name is checked first; the password field is
		// focused only when a name is already filled in.
		if (etEnterAccountDataLoginName.getText().toString().length() == 0)
		{
			etEnterAccountDataLoginName.requestFocus();
		}
		else if (etEnterAccountDataPassword.getText().toString().length() == 0)
		{
			etEnterAccountDataPassword.requestFocus();
		}

		etEnterAccountDataLoginName.setHint("Loginname"); // same in english and german
		String strHeader;

		// check for languagesetting
		if (m_settings.language.equalsIgnoreCase("eng"))
		{
			strHeader = "Enter access data for:\n";
			etEnterAccountDataPassword.setHint("Password");
		}
		else
		{
			strHeader = "Zugangsdaten eingeben für:\n";
			etEnterAccountDataPassword.setHint("Passwort");
		}

		if (m_settings.alias != null && m_settings.alias.length() > 0)
		{
			strHeader += m_settings.alias;
		}
		else
		{
			strHeader += m_settings.serverIp;
		}

		tvEnterAccountDataHeader.setText(strHeader);

		// the alertview:
		AlertDialog.Builder adb = new AlertDialog.Builder(this);
		adb.setView(textEntryView);
		adb.setPositiveButton("OK", new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface _dialog, int _nWhichButton)
			{
				Logger.enter("Dialog.onClick()");
				String strUserName = ((EditText)textEntryView.findViewById(R.id.etEnterAccountDataLoginName)).getText().toString();
				String strPassword = ((EditText)textEntryView.findViewById(R.id.etEnterAccountDataPassword)).getText().toString();

				// The dialog is closed before validation. When a field is empty, the alert's Ok
				// button reopens a new dialog through handleMissingAccountData() rather than
				// keeping this one.
				_dialog.cancel();

				if (TextUtils.isEmpty(strUserName) || TextUtils.isEmpty(strPassword))
				{
					// one field is empty -> restart this method
					DialogInterface.OnClickListener oclRestart = new DialogInterface.OnClickListener()
					{

						public void onClick(DialogInterface _dialog, int _nWhich)
						{
							// restart this handler
							handleMissingAccountData();
						} // onClick
					}; // oclRestart
					
					// check languagesetting
					if(m_settings.language.equalsIgnoreCase("eng"))
					{
						StaticMethods.showAlert(SelectAccountView.this, m_handler, android.R.drawable.ic_dialog_alert, "david\u00ae",
								"Empty fields are not allowed.", 1, "Ok", null, null, oclRestart, null, null);
					}
					else
					{
						StaticMethods.showAlert(SelectAccountView.this, m_handler, android.R.drawable.ic_dialog_alert, "david\u00ae",
								"Leere Felder sind nicht zulässig.", 1, "Ok", null, null, oclRestart, null, null);
					}
				} // if (TextUtils.isEmpty(strUserName)
				else
				{ // code bloc for the case that no field is empty

					m_settings.savePassword = ((CheckBox)textEntryView.findViewById(R.id.cbSavePassword)).isChecked();
					m_settings.userName = strUserName;
					m_settings.password = strPassword;

					// Settings are stored and made global before the result extras are set and the
					// view finishes with RESULT_OK.
					m_settings.saveSettings();
					StaticMethodsLocal.setGlobalSettings(m_settings);
					
					m_returnDataIntent.putExtra("STR_INTENT_EXTRA_HAVE_RELEVANT_SETTINGS_CHANGED", true);
					m_returnDataIntent.putExtra("UserPw", m_settings.password);

					finishUpActivity(RESULT_OK);

				} // else part
			} // onClick
		}); // setPositiveButton
		
		adb.setOnKeyListener(new MissingAccountDataDialogOKL());
		
		String strCancelButton = "Abbrechen";
		
		// check languagesetting
		if(m_settings.language.equalsIgnoreCase("eng"))
		{
			strCancelButton = "Cancel";
		}

		// the cancel button
		adb.setNegativeButton(strCancelButton, new DialogInterface.OnClickListener()
		{
			// Cancel only closes the dialog. The activity stays open and no result is set.
			public void onClick(DialogInterface _dialog, int whichButton)
			{
				Logger.enter();
				_dialog.cancel();
			}
		});

		AlertDialog ad = adb.create();
		ad.show();
		// This must come after show(), because the dialog's window is used to force the soft
		// keyboard visible.
		ad.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
	} // handleMissingAccountData

	// ////////////////////////////////////////////////////////////////////////////////////////
	// methods (inherited)
	// ////////////////////////////////////////////////////////////////////////////////////////
	/**
	 * OnActivityResult, method is called on the return of a just finished activity
	 * 
	 * @see android.app.Activity#onActivityResult(int, int, android.content.Intent)
	 * @param _nReturningActivityNumber
	 *            request code of the activity returning a result
	 * @param _resultCode
	 *            (int), the code for the requestee's success or failure to produce a result
	 * @param _dataIntent
	 *            additional data from the requestee, which returns the modified data
	 * 
	 * @return void
	 */
	@Override
	protected void onActivityResult(int _nReturningActivityNumber, int _resultCode, Intent _dataIntent)
	{
		Logger.enter();
		Logger.d("nReturningActivityNumber: " + String.valueOf(_nReturningActivityNumber) + " resultCode: " + String.valueOf(_resultCode));
		if (_resultCode == RESULT_OK)
		{
			// The request code is not checked, so any child that returns RESULT_OK is handled
			// here. When it asks to use the settings now, its password is passed on to this view's
			// caller and this view closes.
			if (_dataIntent.hasExtra("STR_INTENT_EXTRA_USE_SETTINGS_NOW"))
			{
				Settings settings = new Settings();
				m_returnDataIntent.putExtra("STR_INTENT_EXTRA_HAVE_RELEVANT_SETTINGS_CHANGED", true);
				settings.password = _dataIntent.getStringExtra("UserPw");
				
				m_returnDataIntent.putExtra("UserPw", settings.password);
				
				// delete messages with missing passwords in database
				m_dbOperations.deleteAllMessagesWithNoPassword();
				
				// Neue Eigenschaften setzen
				StaticMethodsLocal.setGlobalSettings(settings);								
				
				finishUpActivity(RESULT_OK);
			}
			else if (m_fModifiedSettingsCurrentOne)
			{
				m_returnDataIntent.putExtra("STR_INTENT_EXTRA_HAVE_RELEVANT_SETTINGS_CHANGED", true);

				// reset settings to modified ones
				Settings	settings	= new Settings();
				
				// sets the settings
				StaticMethodsLocal.setGlobalSettings(settings);
			} // else if (m_fModifiedSettingsCurrentOne)
		} // if (_resultCode == RESULT_OK)
	} // onActivityResult

	// ////////////////////////////////////////////////////////////////////////////////////////
	// subclasses
	// ////////////////////////////////////////////////////////////////////////////////////////
	/**
	 * Helper class used to keep reference to object
	 */
	private class ListContent
	{
		RelativeLayout rlSelectAccountSinglePx;
		RelativeLayout rlSelectAccountInnerRow;
		TextView tvSelectAccountRowServerName;
		ImageView ivSelectAccountRowSelected;
		ImageView ivSelectAccountRowRightArrow;
		Button bttnSelectAccountRowRightArrowOverlay;
		ImageView ivSelectAccountRowRightIsDefault;
		int nSettingsId;
	} // class ListContent

	/**
	 * Overriden <b>BaseAdapter</b> to be able to create custom views<br> creates views, which
	 * show the accounts
	 */
	private class ListViewAdapter extends BaseAdapter
	{
		private LayoutInflater	mInflater;

		public ListViewAdapter(Context _context)
		{
			mInflater = LayoutInflater.from(_context);
		} // ListViewAdapter

		public int getCount()
		{
			return m_vSettings.size();
		}

		public Object getItem(int _nPosition)
		{
			return _nPosition;
		}

		public long getItemId(int position)
		{
			return position;
		}

		public boolean areAllItemsEnabled()
		{
			return false;
		}

		/**
		 * Every row reports itself as disabled, so ListView's own item click and selection never
		 * fire. All taps go through the listeners that getView() sets on each row, which also
		 * keeps header and footer offsets out of the positions.
		 */
		public boolean isEnabled(int position)
		{
			return false;
		}

		/**
		 * Creates a view representing an account row with its data
		 * 
		 * @param _nPosition
		 *            the position in the list
		 * @param _convertView
		 *            the view to use
		 * @param parentViewGroup
		 *            the parent viewgroup
		 * 
		 * @return the new View object
		 */
		public View getView(int _nPosition, View _convertView, ViewGroup parentViewGroup)
		{
			// A ViewHolder keeps references to children views to avoid unneccessary calls
			ListContent holder;
			View convertView;

			if (_convertView == null)
			{
				convertView = mInflater.inflate(R.layout.select_account_list_row, null);

				// Creates a ViewHolder and store references to the children views
				holder = new ListContent();
				holder.rlSelectAccountSinglePx = (RelativeLayout)convertView.findViewById(R.id.rlSelectAccountSinglePx);
				holder.rlSelectAccountInnerRow = (RelativeLayout)convertView.findViewById(R.id.rlSelectAccountInnerRow);
				holder.ivSelectAccountRowSelected = (ImageView)convertView.findViewById(R.id.ivSelectAccountRowSelected);
				holder.ivSelectAccountRowRightArrow = (ImageView)convertView.findViewById(R.id.ivSelectAccountRowRightArrow);
				holder.bttnSelectAccountRowRightArrowOverlay = (Button)convertView.findViewById(R.id.bttnSelectAccountRowRightArrowOverlay);
				holder.ivSelectAccountRowRightIsDefault = (ImageView)convertView.findViewById(R.id.ivSelectAccountRowRightIsDefault);
				holder.tvSelectAccountRowServerName = (TextView)convertView.findViewById(R.id.tvSelectAccountRowServerName);

				convertView.setTag(holder);
			}
			else
			{
				convertView = _convertView;
				holder = (ListContent)convertView.getTag();
			}

			holder.bttnSelectAccountRowRightArrowOverlay.setTag(holder);
			// Listeners are replaced on every bind because recycled row views move to other
			// positions. A listener kept from an earlier bind would act on the wrong account.
			holder.bttnSelectAccountRowRightArrowOverlay.setOnClickListener(new ButtonOnClickListener(_nPosition));

			// get current settings
			ExtendedSettings	settings	= m_vSettings.get(_nPosition);
			
			// The settings ID is refreshed on each bind, so the holder always matches the row's
			// current position.
			holder.nSettingsId = settings.ID;
			// Bind the data efficiently with the holder
			convertView.setOnClickListener(new OnListItemClickListner(_nPosition, holder.nSettingsId));

			// sets the background for the table cells
			globals.eTableBackgrounds eTableBackground = getBackground(_nPosition, m_vSettings.size());

			setTableBackgrounds(eTableBackground, holder, settings.fWasClicked);

			// check, if the button "other server" will be displayed
			if (_nPosition == m_vSettings.size() - 1)
			{
				holder.tvSelectAccountRowServerName.setText(settings.alias);
				holder.ivSelectAccountRowRightIsDefault.setVisibility(View.INVISIBLE);
				holder.ivSelectAccountRowSelected.setVisibility(View.INVISIBLE);
				holder.ivSelectAccountRowRightArrow.setVisibility(View.INVISIBLE);
				holder.bttnSelectAccountRowRightArrowOverlay.setEnabled(false);
				holder.tvSelectAccountRowServerName.setTextColor(m_context.getResources().getColor(R.color.fully_black));

				return convertView;
			}

			// show arrow for account rows
			holder.ivSelectAccountRowRightArrow.setVisibility(View.VISIBLE);
			holder.bttnSelectAccountRowRightArrowOverlay.setEnabled(true);

			if (settings.alias != null && settings.alias.length() > 0)
			{
				holder.tvSelectAccountRowServerName.setText(settings.alias);
			}
			else
			{
				// show server address as fallback if alias is empty
				holder.tvSelectAccountRowServerName.setText(settings.serverIp);
			}
			
			// set default account visibility
			if (settings.isDefaultAccount)
			{
				holder.ivSelectAccountRowRightIsDefault.setVisibility(View.VISIBLE);
			}
			else
			{
				holder.ivSelectAccountRowRightIsDefault.setVisibility(View.INVISIBLE);
			}

			// modify color for different fonts
			if (settings.isCurrent)
			{
				holder.tvSelectAccountRowServerName.setTextColor(m_context.getResources().getColor(R.color.inbox_default_text));
				holder.ivSelectAccountRowSelected.setVisibility(View.VISIBLE);
			}
			else
			{
				holder.tvSelectAccountRowServerName.setTextColor(m_context.getResources().getColor(R.color.fully_black));
				holder.ivSelectAccountRowSelected.setVisibility(View.INVISIBLE);
			}

			return convertView;
		} // getView
	} // class ListViewAdapter

	/**
	 * derived class from settings on order to add parameter, which indicates, that the cell was clicked
	 */
	private class ExtendedSettings extends Settings
	{
		/**
		 * Set on a click to draw the row tinted and cleared 300 ms later by a posted runnable.
		 */
		public boolean	fWasClicked		= false;

		// constructors
		public ExtendedSettings()
		{
			super();
		}

		public ExtendedSettings(int _nId)
		{
			super(_nId);
		}
	} // class ExtendedSettings

	/**
	 * implementation of the click functionality for the right arrow in the listview
	 * only displayed on single accounts
	 */
	private class ButtonOnClickListener implements View.OnClickListener
	{
		int	m__nPosition;

		/**
		 * constructor
		 * 
		 * @param _nPosition
		 *            the position in the list
		 */
		public ButtonOnClickListener(int _nPosition)
		{
			this.m__nPosition = _nPosition;
		} // ButtonOnClickListener

		/**
		 * overriden onClick functionality
		 */
		public void onClick(View _view)
		{
			Logger.enter();
			// emulate click on row if listview isn't clicked at this time
			if (!m_fListViewWasClicked)
			{			
				// get the holder of the clicked row
				final ListContent holder = (ListContent)_view.getTag();
				
				// disable listener events
				holder.bttnSelectAccountRowRightArrowOverlay.setEnabled(false);
				
				// highlight arrow when clicked
				holder.ivSelectAccountRowRightArrow.setColorFilter(0xFFAAAAAA, PorterDuff.Mode.MULTIPLY);
				
				// set global flag, what was clicked
				m_fModifiedSettingsCurrentOne = m_vSettings.get(m__nPosition).isCurrent;
				
				// The arrow stays disabled and tinted for 1000 ms, which swallows repeated taps
				// that would start the edit view several times.
				m_handler.postDelayed(new Runnable()
				{
					@Override
					public void run()
					{
						// remove color filter, when timeout is over
						holder.ivSelectAccountRowRightArrow.setColorFilter(null);
						holder.bttnSelectAccountRowRightArrowOverlay.setEnabled(true);
					}
				}, 1000);

				// start EditAccountDataActivity
				startEditAccountDataActivity(false, holder.nSettingsId);
			}
		} // onClick
	} // class ButtonOnClickListener

	/**
	 * Helper class used to implement click events on list items
	 */
	private class OnListItemClickListner implements View.OnClickListener
	{
		private int	m__nPosition;
		private int m__nSettingsId;

		/**
		 * constructor
		 * 
		 * @param _nPosition
		 *            the position in the list
		 * @param _nSettingsId
		 *            the id of the settings in this row
		 */
		public OnListItemClickListner(int _nPosition, int _nSettingsId)
		{
			this.m__nPosition = _nPosition;
			this.m__nSettingsId = _nSettingsId;
		} // OnListItemClickListner

		/**
		 * overriden onClick functionality
		 */
		public void onClick(View _view)
		{
			Logger.enter();

			// check, if the current listview wasn't already clicked
			if (!m_fListViewWasClicked)
			{
				// This guards against a second tap until the posted runnable clears the flag 300
				// ms later. The flag is cleared on both branches, including when another activity
				// has been started.
				m_fListViewWasClicked = true; // flag, that a list item was clicked

				// Check, if the selected row is "other server" => open edit for a new connection
				if (m__nPosition == m_vSettings.size() - 1)
				{
					// highlight the "other server" entry
					final ExtendedSettings settings = m_vSettings.get(m_vSettings.size() - 1);
					settings.fWasClicked = true;
					// Redraws the rows so the tint from fWasClicked becomes visible at once.
					m_lvSettings.invalidateViews();
					// The highlight is undone after 300 ms even though the edit activity has
					// already been started.
					m_handler.postDelayed(new Runnable()
					{
						@Override
						public void run()
						{
							// settings will be reset to reinvoke the default background colour
							settings.fWasClicked = false;
							m_lvSettings.invalidateViews();
							m_fListViewWasClicked = false;
						}
					}, 300);
					// start EditAccountDataActivity
					startEditAccountDataActivity(false, -3);
				}
				else
				{
					David.m_bStart = true;
					
					// mark the clicked account as current by its ID
					m_dbOperations.setSettingsToCurrent(m__nSettingsId);
					
					// get language of account in order to take over
					m_settings.language = m_vSettings.get(m__nPosition).language;
					
					// update clicked data
					setSettingsCursorAdapterOrReQuery();
					m_lvSettings.invalidateViews();
					
					m_returnDataIntent.putExtra("STR_INTENT_EXTRA_HAVE_RELEVANT_SETTINGS_CHANGED", true);
					// m_settings is read from the vector only after the rebuild, since the rebuild
					// replaces every element. An element fetched earlier would be a detached
					// object that the list no longer shows.
					m_settings = m_vSettings.get(m__nPosition);

					// delete all messages with no password in database
					m_dbOperations.deleteAllMessagesWithNoPassword();
					
					// set background-attribute to change font-colours
					m_settings.fWasClicked = true;
					m_lvSettings.invalidateViews();
					
					// The runnable reads the m_settings field when it runs, not when it is posted.
					// It therefore resets whatever object the field points to 300 ms later.
					m_handler.postDelayed(new Runnable()
					{
						@Override
						public void run()
						{
							// remove background-attribute to reinvoke the default font-colours
							m_settings.fWasClicked = false;
							m_fListViewWasClicked = false;
							m_lvSettings.invalidateViews();
						}
					}, 300);
					
					// Change title header
					if(m_settings.language.equalsIgnoreCase("eng"))
					{
						tvViewTitle.setText("Accounts");
					}
					else
					{
						tvViewTitle.setText("Konten");
					}

					// Overwrite global settings with new values
					StaticMethodsLocal.setGlobalSettings(m_settings);					

					// Check if one settings parameter is empty and if so, ask the user to insert it
					if (!m_settings.isComplete())
					{
						
						// at least one data field is missing -> open the dialog for this
						handleMissingAccountData();
					}
					else
					{
						// finish() does not end this method, so the suggestion lists below are
						// still rebuilt after the result has been set.
						finishUpActivity(RESULT_OK);

						// Update suggestion-lists
						ContactManagerSuggestionList.getInstance().reset();
						ContactManagerSuggestionList.getInstance().fillSugesstionsLists();
					}
				}
			}
		} // onClick
	} // class OnListItemClickListner
} // SelectAccountView
