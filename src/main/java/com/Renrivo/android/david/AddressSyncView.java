/*
 * Activity that lets the user run or cancel an address import, name a new address account, or
 * remove the current one, and shows the sync status, a progress count and the last import time. On
 * creation it restores counts, status, last error and the owning settings ID from preferences, and
 * the last import time from the settings. Later updates arrive through
 * SyncStatusChangedBroadcastReceiver, which overwrites the same fields and posts a redraw on
 * m_handler. setVisibilitiesAndEnables maps m_eSyncStatus to button labels, enabled states and
 * visible views. Before that, resetSyncStatusIfNeccessary collapses an ERROR or STOPPED state that
 * belongs to another settings ID into DONE. The flags m_fHasNeverBeenRun and
 * m_fForceDisableRemoveButton override the remove button wherever it is shown.
 */
package com.Renrivo.android.david;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.text.format.Time;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.Renrivo.android.Helpers.AddressAccounts.AddressAccountsManager;
import com.Renrivo.android.Helpers.AddressAccounts.AddressSyncService;
import com.Renrivo.android.Helpers.AddressAccounts.RemoveAdressAccountTask;
import com.Renrivo.android.Helpers.DBOperations;
import com.Renrivo.android.Helpers.Logger;
import com.Renrivo.android.Helpers.Preferences;
import com.Renrivo.android.Helpers.StaticMethods;
import com.Renrivo.android.Helpers.StaticMethodsLocal;
import com.Renrivo.android.MessageDialog.MessageDialogActivity;
import com.Renrivo.android.ReturnObjects.ROError;
import com.Renrivo.android.basis.Settings;
import com.Renrivo.android.david.globals.eSyncErrors;
import com.Renrivo.android.david.globals.eSyncStati;
import com.google.analytics.tracking.android.EasyTracker;

public class AddressSyncView extends Activity {

	/**
	 * The run button has two roles, and this value decides what a click does: START runs the login
	 * and account checks and then starts a sync, while STOP asks for confirmation before
	 * cancelling.
	 */
	static private enum eRunButtonStati {
		START, STOP
	};

	// ////// used variables //////
	private Handler m_handler = new Handler(); // for messages
	private Settings m_settings = null;
	private Button m_bttnBackOverlay = null;
	private TextView m_tvTitle = null;
	private Button m_bttnAddressSyncStartSync = null;
	private Button m_bttnAddressSyncRemoveAddressAccount = null;
	private TextView m_tvAddressSyncLastSync = null;
	private TextView m_tvAddressSyncStatus = null;
	private TextView m_tvAddressSyncCount = null;
	private ProgressBar m_pbAddressSync = null;
	/**
	 * Working copy of the account name, used for existence checks and as the default text in the
	 * name dialog. m_settings.addressAccountName is written only after a name passes validation.
	 * An empty value makes the dialog propose a freshly generated name.
	 */
	private String m_strAddressAccountName = "";
	private AddressAccountsManager m_addressAccountsManager = null;
	private DialogInterface.OnClickListener m_oclRemoveAddressAccount = null;
	private DialogInterface.OnClickListener m_oclRestartChooseName = null;
	private DialogInterface.OnClickListener m_oclStopSync = null;
	/**
	 * Registered in onCreate and unregistered in onDestroy, so status broadcasts reach this screen
	 * for its whole lifetime.
	 */
	private SyncStatusChangedBroadcastReceiver m_broadcastReceiverSyncStatusChanged = null;
	/**
	 * Restored from the "SyncStatus" preference in onCreate and then replaced by each broadcast;
	 * setVisibilitiesAndEnables switches on it.
	 */
	private eSyncStati m_eSyncStatus = eSyncStati.UNKNOWN;
	/**
	 * -1 means no count is known. Progress is drawn only when m_nTotalCount is above 0.
	 */
	private int m_nActualCount = -1;
	private int m_nTotalCount = -1;
	/**
	 * Time of the last completed import, as passed to android.text.format.Time.set. A value of 0
	 * or less hides the last-import line in setLastSyncTime.
	 */
	private long m_lTimeLastSync = -1;
	private String[] m_straDays = null;
	private String[] m_straMonthsShort = null;
	/**
	 * Set when a sync in progress belongs to a different settings ID. It keeps the remove button
	 * hidden, and it keeps both buttons disabled in the DONE, UNKNOWN, ERROR and STOPPED states.
	 */
	private boolean m_fForceDisableRemoveButton = false;
	/**
	 * While true, setVisibilityOfBttnRemoveAddressAccount hides the remove button whatever
	 * visibility is requested. Every state except DONE, UNKNOWN and the default case clears it.
	 */
	private boolean m_fHasNeverBeenRun = true;
	private eRunButtonStati m_eRunButtonStatus = eRunButtonStati.START;
	/**
	 * Title and message for the popup, filled by handleError and read by
	 * showMessageAndFinishActivity.
	 */
	private String m_strDSTitle = null;
	private String m_strDSMessage = null;
	private eSyncErrors m_eSyncError = eSyncErrors.NO_ERROR;

	/**
	 * Sets up the views, listeners and the localized texts, restores the last known sync state
	 * from preferences, and draws the matching screen. No popup is shown during this first draw.
	 */
	@Override
	public void onCreate(Bundle _savedInstanceState) {
		Logger.enter();
		super.onCreate(_savedInstanceState);

		StaticMethodsLocal.setWindowFeatures(this);
		setContentView(R.layout.address_sync_view); // view wird gesetzt

		// Listens for the sync-status action. The receiver only updates fields and posts redraws.
		m_broadcastReceiverSyncStatusChanged = StaticMethods.registerBroadcastReceiver(this, "com.Renrivo.android.david.BroadcastMessages.BM_SYNC_STATUS_CHANGED", new SyncStatusChangedBroadcastReceiver()); // Broadcast-Receiver registrieren

		m_settings = StaticMethodsLocal.getGlobalSettings();
		// The manager's accountExists returns null when no such account exists. If the configured
		// name is empty or the account has vanished, cleanUpTables drops the mapping and
		// server-contact rows for this settings ID and resets the cTag.
		m_addressAccountsManager = new AddressAccountsManager(getApplicationContext());

		// Wenn der Adresskontoname ungültig ist, wird con den Content Providern aufgeräumt.
		if (TextUtils.isEmpty(m_settings.addressAccountName) || m_addressAccountsManager.accountExists(m_settings.addressAccountName) == null)
			cleanUpTables();

		// Instanztierung Adresssync Elemente
		m_straDays = David.getLangParser().getTextArray("SERIE_DAYS_SHORT");
		// These day and month name arrays are passed to the date formatter in setLastSyncTime.
		m_straMonthsShort = David.getLangParser().getTextArray("SERIE_SHORT_MONTH");
		m_tvTitle = (TextView) findViewById(R.id.tvTitle);
		m_bttnAddressSyncStartSync = (Button) findViewById(R.id.bttnAddressSyncStartSync);
		m_bttnAddressSyncRemoveAddressAccount = (Button) findViewById(R.id.bttnAddressSyncRemoveAddressAccount);
		m_tvAddressSyncLastSync = (TextView) findViewById(R.id.tvAddressSyncLastSync);
		m_tvAddressSyncStatus = (TextView) findViewById(R.id.tvAddressSyncStatus);
		m_tvAddressSyncCount = (TextView) findViewById(R.id.tvAddressSyncCount);
		m_pbAddressSync = (ProgressBar) findViewById(R.id.pbAddressSync);
		m_bttnBackOverlay = (Button) findViewById(R.id.bttnBackOverlay);
		m_pbAddressSync.setProgress(0);
		m_bttnAddressSyncStartSync.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// START goes through two checks: complete settings with a prior login, then an
				// existing account. If the account is missing, the name dialog opens, and it
				// starts the sync itself once a valid name is entered.
				if (m_eRunButtonStatus == eRunButtonStati.START) {

					if (m_settings.isComplete() && m_settings.hasBeenLoggedIn) {

						// This is an existing account, so the sync starts directly. An empty or
						// unknown name opens the naming dialog instead.
						if (!TextUtils.isEmpty(m_strAddressAccountName) && m_addressAccountsManager.accountExists(m_strAddressAccountName) != null)
							startSync();
						else
							handleMissingAddressAccountName();

					} else
						handleMissingOrWrongAccountData();

				} else // STOP-Button
				{
					// m_oclStopSync is assigned further down in onCreate. Clicks are handled only
					// after onCreate returns, so it is set by the time this alert can use it.
					if (m_settings.language.equalsIgnoreCase("eng"))
						StaticMethods.showAlert(AddressSyncView.this, m_handler, android.R.drawable.ic_dialog_alert, "david\u00AE", "Do you whish to stop the current import process?", 2, "Yes", "No", null,
								m_oclStopSync, null, null);
					else
						StaticMethods.showAlert(AddressSyncView.this, m_handler, android.R.drawable.ic_dialog_alert, "david\u00AE", "Möchten Sie den laufenden Import abbrechen?", 2, "Ja", "Nein", null,
								m_oclStopSync, null, null);

				}

			}
		});
		m_bttnAddressSyncRemoveAddressAccount.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Removal is offered only to a logged-in, complete setup. Otherwise the same
				// explanation used for the run button is shown.
				if (m_settings.isComplete() && m_settings.hasBeenLoggedIn) {

					if (m_settings.language.equalsIgnoreCase("eng"))
						StaticMethods.showAlert(AddressSyncView.this, m_handler, android.R.drawable.ic_dialog_alert, "david\u00AE", "Do you whish to delete the associated address account\n\""
								+ m_settings.addressAccountName + "\"\n and the contained addresses?", 2, "Yes", "No", null, m_oclRemoveAddressAccount, null, null);
					else
						StaticMethods.showAlert(AddressSyncView.this, m_handler, android.R.drawable.ic_dialog_alert, "david\u00AE", "Soll das Adresskonto\n\"" + m_settings.addressAccountName
								+ "\"\n sowie die enthaltenen Kontakte vom Gerät gelöscht werden?", 2, "Ja", "Nein", null, m_oclRemoveAddressAccount,
								null, null);

				} else
					handleMissingOrWrongAccountData();

			}
		});

		m_bttnBackOverlay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The toast appears only for INIT or RUNNING. In every state the activity then
				// finishes.
				if (m_eSyncStatus == eSyncStati.INIT || m_eSyncStatus == eSyncStati.RUNNING) { // Nur wenn eine Initialisierung oder ein Adressaustausch läuft, wird eine entsprechende Meldung angezeigt.
					if (m_settings.language.equalsIgnoreCase("eng"))
						StaticMethods.showToast(AddressSyncView.this, m_handler, "The address import will continue in the background.", Toast.LENGTH_SHORT);
					else
						StaticMethods.showToast(AddressSyncView.this, m_handler, "Der Adressimport wird im Hintergrund fortgesetzt.", Toast.LENGTH_SHORT);
				}

				finish(); // this-Activity wird beendet.
			}
		});

		// Language
		if (m_settings.language.equalsIgnoreCase("eng")) {
			m_tvTitle.setText("Address Import");
			m_bttnAddressSyncRemoveAddressAccount.setText("Remove address account");
		} else {
			m_tvTitle.setText("Adressimport");
			m_bttnAddressSyncRemoveAddressAccount.setText("Adresskonto löschen");
		}

		// Guards against a null name so that m_strAddressAccountName stays a non-null string for
		// the TextUtils checks.
		if (m_settings.addressAccountName != null)
			m_strAddressAccountName = m_settings.addressAccountName;

		m_oclStopSync = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface _dialog, int _nWhich) {
				Logger.enter("m_oclStopSync()");

				stopSync();

			}
		};

		// Confirmed removal: hides the account-specific views, deletes the account, clears the
		// name, cTag and LastSync in the settings, resets the stored status, and cleans up the
		// tables.
		m_oclRemoveAddressAccount = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface _dialog, int _nWhich) {
				Logger.enter("m_oclRemoveAddressAccount.onClick()");

				m_tvAddressSyncLastSync.setVisibility(View.GONE);
				// Setting this flag before the visibility call guarantees the remove button ends
				// up GONE.
				m_fHasNeverBeenRun = true;
				setVisibilityOfBttnRemoveAddressAccount(View.GONE);

				m_strAddressAccountName = ""; // Addresskontoname auf leer setzen: Beim Account erzeugen wird in einem Dialog ein neuer Name vorgeschlagen (und enthält keine manuell eingegebene)

				// Must run before the next line. removeAddressAccount reads the name from
				// m_settings, and clearing it first would hand the task an empty name.
				removeAddressAccount(m_settings.addressAccountName);
				m_settings.addressAccountName = "";
				m_settings.cTag = "";
				m_settings.LastSync = -1;
				m_settings.saveSettings();

				// Progressbar und Textview me den Zahlen unten ausblenden.
				m_pbAddressSync.setVisibility(View.GONE);
				m_tvAddressSyncCount.setVisibility(View.GONE);

				// SyncStatus zurücksetzen
				Preferences preferences = new Preferences(getApplicationContext());
				// Resets the stored status to UNKNOWN, so the next onCreate does not restore a
				// state from the deleted account.
				preferences.setPreference("SyncStatus", eSyncStati.UNKNOWN.ordinal());

				// Content Provider "geradeziehen"
				cleanUpTables();
			}
		};

		// Used as the OK action of the validation alerts, so that dismissing an error reopens the
		// naming dialog.
		m_oclRestartChooseName = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface _dialog, int _nWhich) {
				handleMissingAddressAccountName();
			}
		};

		Preferences preferences = new Preferences(AddressSyncView.this);
		m_nTotalCount = preferences.getPreference("SyncTotalCount", m_nTotalCount); // Anzahl hier ist noch nicht aktuell, also wird der Wert aus den Preferences geholt.
		m_nActualCount = preferences.getPreference("SyncActualCount", m_nActualCount); // Anzahl hier ist noch nicht aktuell, also wird der Wert aus den Preferences geholt.
		// Stored ordinals are indexed straight into values(). The order of the constants in
		// eSyncStati and eSyncErrors must therefore match what the writer of these preferences
		// used.
		m_eSyncStatus = eSyncStati.values()[preferences.getPreference("SyncStatus", m_eSyncStatus.ordinal())];
		m_eSyncError = eSyncErrors.values()[preferences.getPreference("SyncLastError", m_eSyncError.ordinal())];
		// If resetSyncStatusIfNeccessary returns false, it has already drawn the reset screen and
		// persisted DONE, so the rest of onCreate is skipped.
		m_lTimeLastSync = m_settings.LastSync;

		// Check if the SyncStatus has changed while the Activity was in background.
		if (!resetSyncStatusIfNeccessary())
			return;

		// A sync is in progress. If the stored "SyncSettingsId" differs from the current settings
		// ID, that sync belongs to another account setup, so the remove button is hidden and
		// disabled.
		if (m_eSyncStatus == eSyncStati.INIT || m_eSyncStatus == eSyncStati.RUNNING || m_eSyncStatus == eSyncStati.STOPPING) {

			if (preferences.getPreference("SyncSettingsId", -1) != m_settings.ID) {
				m_fHasNeverBeenRun = true;
				m_fForceDisableRemoveButton = true;
			} else
				m_fHasNeverBeenRun = false;

			setVisibilitiesAndEnables(false); // Anzeigen: Laufender Vorgang

		} else if (accountExists()) {

			m_fHasNeverBeenRun = false;
			setVisibilitiesAndEnables(false); // Anzeigen: Account vorhanden

		} else { // Addressaccount existiert nicht

			// Nothing is running and no account exists, so only the start button remains, with
			// last-import time, progress bar and counts all hidden.
			m_fHasNeverBeenRun = true;
			Logger.e("Aktueller Sync-Status: " + m_eSyncStatus.name());
			m_tvAddressSyncStatus.setText("Status: " + m_eSyncStatus.name());

			Logger.e("Account existiert nicht: Initalbildschirm!");
			setVisibilityOfBttnRemoveAddressAccount(View.GONE);
			m_tvAddressSyncLastSync.setVisibility(View.GONE);
			m_pbAddressSync.setVisibility(View.GONE);
			m_tvAddressSyncCount.setVisibility(View.GONE);

			setRunButtonToStartButton();

		}
	}

	/**
	 * Records in preferences that this screen is in the foreground. onPause writes false again.
	 */
	@Override
	public void onResume() {
		Logger.enter();
		super.onResume();

		Preferences preferences = new Preferences(getApplicationContext());
		preferences.setPreference("PrefSyncIsActivityInForeground", true);
	}

	@Override
	public void onStart() {
		super.onStart();
		David.addActivity();
		// Analytics tracking is paired with activityStop in onStop.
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
	public void onPause() {
		Logger.enter();
		super.onPause();

		Preferences preferences = new Preferences(getApplicationContext());
		preferences.setPreference("PrefSyncIsActivityInForeground", false);
	}

	/**
	 * Back is routed through the overlay button, so it shows the same background-import toast and
	 * then finishes. Search and menu are consumed without action. Any other key returns false so
	 * default handling applies.
	 */
	@Override
	public boolean onKeyDown(int _keyCode, KeyEvent _event) {
		Logger.enter();
		boolean fHandled = true;

		if (_keyCode == KeyEvent.KEYCODE_BACK)
			m_bttnBackOverlay.performClick();
		else if (_keyCode == KeyEvent.KEYCODE_SEARCH || _keyCode == KeyEvent.KEYCODE_MENU) {
			// Do nothing
		} else
			fHandled = false;

		return fHandled;
	}

	/**
	 * Removes all entries of the current settings from the contacts mapping and server contacts tables and resets the cTag.
	 */
	private void cleanUpTables() {
		Logger.enter();

		DBOperations dbOperations = new DBOperations();
		dbOperations.openDb();

		// Each database error is only logged. Later steps still run even when an earlier deletion
		// failed.
		ROError ro_err = dbOperations.deleteAllEntriesFromContactsMappingTable(m_settings.ID);
		if (ro_err != null)
			Logger.e(ro_err.getFullMessage());

		ro_err = dbOperations.deleteAllEntriesFromServerContactsTable(m_settings.ID);
		if (ro_err != null)
			Logger.e(ro_err.getFullMessage());

		// The cTag is cleared in the shared settings object before being saved, so later users of
		// m_settings also see the reset value.
		m_settings.cTag = "";
		ro_err = dbOperations.saveCTagAndLastSync(m_settings);
		if (ro_err != null)
			Logger.e(ro_err.getFullMessage());

	}

	@Override
	public void onDestroy() {
		Logger.enter();
		super.onDestroy();
		StaticMethods.unregisterBroadcastReceiver(this, m_broadcastReceiverSyncStatusChanged); // Broadcast-Receiver deregistrieren
	}

	/**
	 * No view changes here. The screen reflects the new sync only after a status broadcast
	 * arrives.
	 */
	private void startSync() {
		Logger.enter();
		AddressSyncService.actionStart(getApplicationContext(), m_settings);
	}

	private void stopSync() {
		Logger.enter();
		AddressSyncService.actionStop(getApplicationContext());
	}

	private void handleMissingOrWrongAccountData() {
		Logger.enter();

		// A missing server IP means setup is incomplete. Any other failure of the start
		// precondition is reported as a missing login.
		if (m_settings.serverIp == null || m_settings.serverIp.length() == 0) {
			Logger.v("ServerIp war leer...");
			if (m_settings.language.equalsIgnoreCase("eng"))
				StaticMethods.showAlert(this, m_handler, android.R.drawable.ic_dialog_alert, "david\u00AE", "The server name is missing. Please complete the account setup first.", 1, "Ok", null, null, null,
						null, null);
			else
				StaticMethods.showAlert(this, m_handler, android.R.drawable.ic_dialog_alert, "david\u00AE", "Der Servername fehlt. Bitte geben Sie zuerst unter \"Konten\" die Kontodaten ein.", 1, "Ok",
						null, null, null, null, null);
		} else {
			if (m_settings.language.equalsIgnoreCase("eng"))
				StaticMethods.showAlert(this, m_handler, android.R.drawable.ic_dialog_alert, "david\u00AE", "To verify your credentials, please connect to the server first.", 1, "Ok", null, null, null,
						null, null);
			else
				StaticMethods.showAlert(this, m_handler, android.R.drawable.ic_dialog_alert, "david\u00AE", "Zur Verifikation Ihrer Daten verbinden Sie sich bitte zuerst mit dem Server.", 1, "Ok", null,
						null, null, null, null);
		}

	}

	/**
	 * Opens a dialog which asks the user for a name for the address account and saves it, if it doesn't exist already.
	 */
	private void handleMissingAddressAccountName() {
		Logger.enter();

		// Neues Dialogfeld erzeugen und anzeigen.
		View textEntryView = LayoutInflater.from(AddressSyncView.this).inflate(R.layout.alert_dialog_enter_address_account_name, null);
		TextView tvEnterAddressAccountNameHeader = (TextView) textEntryView.findViewById(R.id.tvEnterAddressAccountNameHeader);
		EditText etEnterAddressAccountName = (EditText) textEntryView.findViewById(R.id.etEnterAddressAccountName);
		// requestFocus is needed so that the cursor is actually shown in the EditText.
		etEnterAddressAccountName.requestFocus(); // Nötig, damit der Cursor im ET auch wirklich angezeigt wird...

		// Textfelder füllen
		if (TextUtils.isEmpty(m_strAddressAccountName))
			etEnterAddressAccountName.setText(createNewAddressAccountName());
		else
			etEnterAddressAccountName.setText(m_strAddressAccountName);
		
		// Set cursor to end of line.
		StaticMethods.setCursorInEditTextToEOL(etEnterAddressAccountName);

		// Texte und Buttons setzen
		String strHeader;
		if (m_settings.language.equalsIgnoreCase("eng"))
			strHeader = "Please enter a name for the address account:\n";
		else
			strHeader = "Bitte geben Sie einen Namen für das Addresskonto ein:";
		tvEnterAddressAccountNameHeader.setText(strHeader);

		AlertDialog.Builder adb = new AlertDialog.Builder(AddressSyncView.this);
		adb.setView(textEntryView);
		adb.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface _dialog, int _nWhichButton) {
				Logger.enter("Dialog.onClick()");

				EditText etEnterAddressAccountName = (EditText) textEntryView.findViewById(R.id.etEnterAddressAccountName);
				// Surrounding whitespace is trimmed, so a name of only spaces counts as empty.
				m_strAddressAccountName = etEnterAddressAccountName.getText().toString().trim();

				// The entry dialog is closed before any validation alert is shown. A retry comes
				// only through m_oclRestartChooseName.
				_dialog.cancel();

				if (TextUtils.isEmpty(m_strAddressAccountName)) {
					if (m_settings.language.equalsIgnoreCase("eng"))
						StaticMethods.showAlert(AddressSyncView.this, m_handler, android.R.drawable.ic_dialog_alert, "david\u00AE", "An empty name is not allowed.", 1, "Ok", null, null,
								m_oclRestartChooseName, null, null);
					else
						StaticMethods.showAlert(AddressSyncView.this, m_handler, android.R.drawable.ic_dialog_alert, "david\u00AE", "Ein leerer Name ist nicht zulässig.", 1, "Ok", null, null,
								m_oclRestartChooseName, null, null);

					m_strAddressAccountName = "";
				} else {

					boolean fAccountExists = accountExists(m_strAddressAccountName);
					if (fAccountExists) { // Name existiert bereits...
						if (m_settings.language.equalsIgnoreCase("eng"))
							StaticMethods.showAlert(AddressSyncView.this, m_handler, android.R.drawable.ic_dialog_alert, "david\u00AE",
									"The chosen name already exists for an address account. Please choose a different one.", 1, "Ok", null, null, m_oclRestartChooseName, null, null);
						else
							StaticMethods.showAlert(AddressSyncView.this, m_handler, android.R.drawable.ic_dialog_alert, "david\u00AE", "Der Name existiert bereits für ein Addresskonto. Bitte wählen Sie einen anderen Namen.",
									1, "Ok", null, null, m_oclRestartChooseName, null, null);

					} else { // Name ist valide! Name wird gespeichert, cTag wird zurückgesetzt und der erste Sync wird gestartet.

						// The name is written to the settings only after it passes both checks,
						// and it is persisted together with the cleared cTag and LastSync.
						m_settings.addressAccountName = m_strAddressAccountName;

						// cTag kann schon noch alte Werte enthalten, wenn vorher bereits ein cTag existiert hat!
						m_settings.cTag = "";
						m_settings.LastSync = -1;
						m_settings.saveSettings();

						// This still stays hidden while m_fHasNeverBeenRun is true, which is the
						// case for a first-time account.
						setVisibilityOfBttnRemoveAddressAccount(View.VISIBLE);

						// Both buttons stay disabled until a status broadcast redraws the screen
						// through setVisibilitiesAndEnables.
						disableAllButtons();
						
						startSync();

					} // if(fAccountExists)
				} // if(TextUtils.isEmpty(m_strAddressAccountName))

			} // public void onClick(DialogInterface _dialog, int _nWhichButton)
		});
		String strCancelButton;
		if (m_settings.language.equalsIgnoreCase("eng"))
			strCancelButton = "Cancel";
		else
			strCancelButton = "Abbrechen";
		adb.setNegativeButton(strCancelButton, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface _dialog, int _nWhichButton) {
				Logger.enter();
				_dialog.cancel();
			}
		});
		AlertDialog ad = adb.create();
		ad.show();
		// Forces the soft keyboard open. This is done after show(), once the dialog has a window.
		ad.getWindow().setSoftInputMode(android.view.WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
	}

	/**
	 * Creates a name for a new address account which doesn't exist yet, appending a number if necessary.
	 * 
	 * @return Name for a new address account.
	 */
	private String createNewAddressAccountName() {
		Logger.enter();

		// The base name is a fixed prefix followed by the alias, or by the user name when the
		// alias is empty.
		String strNewAddressAccountName = "david\u00AE - ";
		int nValueToAdd = 0;

		if (!TextUtils.isEmpty(m_settings.alias))
			strNewAddressAccountName += m_settings.alias;
		else
			strNewAddressAccountName += m_settings.userName;

		// A counter of 0 adds no suffix, and the number is appended without a separator. Example:
		// with alias "Office", if "<prefix>Office" and "<prefix>Office1" exist, the loop tries
		// "<prefix>Office2" next and returns it if it is free.
		while (accountExists(strNewAddressAccountName + (nValueToAdd == 0 ? "" : Integer.toString(nValueToAdd))))
			++nValueToAdd;

		return strNewAddressAccountName + (nValueToAdd == 0 ? "" : Integer.toString(nValueToAdd));
	}

	private boolean accountExists(String _strNewAddressAccountName) {
		return m_addressAccountsManager.accountExists(_strNewAddressAccountName) != null;
	}

	/**
	 * Returns false for an empty working name without asking the accounts manager.
	 */
	private boolean accountExists() {
		boolean fAddressAccountExists = false;

		if (!TextUtils.isEmpty(m_strAddressAccountName))
			fAddressAccountExists = accountExists(m_strAddressAccountName);

		return fAddressAccountExists;
	}

	private void enableAllButtons() {
		enableRemoveAddressAccountButton();
		enableRunSyncButton();
	}

	private void enableRunSyncButton() {
		m_bttnAddressSyncStartSync.setEnabled(true);
	}

	private void enableRemoveAddressAccountButton() {
		m_bttnAddressSyncRemoveAddressAccount.setEnabled(true);
	}

	private void disableAllButtons() {
		disableRunSyncButton();
		disableRemoveAddressAccountButton();
	}

	private void disableRunSyncButton() {
		m_bttnAddressSyncStartSync.setEnabled(false);
	}

	private void disableRemoveAddressAccountButton() {
		m_bttnAddressSyncRemoveAddressAccount.setEnabled(false);
	}

	/**
	 * Defers the redraw to m_handler's queue, so it runs on the thread that created the activity
	 * instead of inside the broadcast callback.
	 */
	private void setVisibilitiesAndEnablesAsync(final boolean _fShowPopup) {
		Logger.enter();
		m_handler.post(new Runnable() {
			@Override
			public void run() {
				setVisibilitiesAndEnables(_fShowPopup);
			}
		});
	}

	/**
	 * Checks if the Sync Status is ERROR or STOPPED for a different settings ID. In that case the view is reset and the status is set to DONE.
	 * 
	 * @return <code><b>TRUE</b></code>, if the display can be updated normally, <code><b>FALSE</b></code> if the status has been reset.
	 */
	public boolean resetSyncStatusIfNeccessary() {
		boolean fResult = false;
		// Only ERROR and STOPPED are checked. Any other status, or an ERROR or STOPPED status that
		// belongs to the current settings ID, returns true unchanged.
		if (m_eSyncStatus == eSyncStati.ERROR || m_eSyncStatus == eSyncStati.STOPPED) {

			Preferences preferences = new Preferences(getApplicationContext());

			// The stored "SyncSettingsId" names the settings the last sync ran for. If it differs,
			// that result is shown once and then discarded.
			if (preferences.getPreference("SyncSettingsId", -1) != m_settings.ID) {

				setRunButtonToStartButton();
				m_bttnAddressSyncRemoveAddressAccount.setVisibility(View.GONE);

				disableAllButtons();

				m_pbAddressSync.setVisibility(View.GONE);
				m_tvAddressSyncLastSync.setVisibility(View.VISIBLE);
				if (m_eSyncStatus == eSyncStati.STOPPED) {
					if (m_settings.language.equalsIgnoreCase("eng"))
						m_tvAddressSyncLastSync.setText("The address import was canceled.");
					else
						m_tvAddressSyncLastSync.setText("Der Adressimport wurde abgebrochen");
				} else
					handleError(false);
				// Persisting DONE makes the next onCreate, or the next broadcast check, skip this
				// reset path.
				m_eSyncStatus = eSyncStati.DONE;
				preferences.setPreference("SyncStatus", m_eSyncStatus.ordinal());

				return fResult;
			} // if (preferences.getPreference("SyncSettingsId", -1) != m_settings.ID) {
		} // if (m_eSyncStatus == eSyncStati.ERROR || m_eSyncStatus == eSyncStati.STOPPED) {
		return true;
	}

	private void setLastSyncTime() {
		Logger.enter();

		// Time.normalize(true) ignores the DST field and recomputes it from the timestamp before
		// formatting.
		if (m_lTimeLastSync > 0) {
			// Zeit des letzten Syncs extrahieren und in der Bildschirmzeile position 2 ausgeben.
			Time time = new Time();
			time.set(m_lTimeLastSync);
			time.normalize(true);

			String strLastSync;
			if (m_settings.language.equalsIgnoreCase("eng"))
				strLastSync = "Last import: ";
			else
				strLastSync = "Letzter Import: ";

			strLastSync += StaticMethods.getDateTimeString(time, false, m_straDays, m_straMonthsShort);
			m_tvAddressSyncLastSync.setText(strLastSync);
			m_tvAddressSyncLastSync.setVisibility(View.VISIBLE);

		} else {
			m_tvAddressSyncLastSync.setVisibility(View.GONE);
		}

	}

	private void setRunButtonToStopButton() {
		Logger.enter();
		m_eRunButtonStatus = eRunButtonStati.STOP;
		if (m_settings.language.equalsIgnoreCase("eng"))
			m_bttnAddressSyncStartSync.setText("Stop address import");
		else
			m_bttnAddressSyncStartSync.setText("Adressimport abbrechen");
	}

	private void setRunButtonToStartButton() {
		Logger.enter();
		m_eRunButtonStatus = eRunButtonStati.START;
		if (m_settings.language.equalsIgnoreCase("eng"))
			m_bttnAddressSyncStartSync.setText("Run address import");
		else
			m_bttnAddressSyncStartSync.setText("Adressimport starten");
	}

	private void setVisibilityOfBttnRemoveAddressAccount(int _nVisibility) {
		// Either flag forces GONE, so callers asking for VISIBLE get the button only when the
		// account has run before and belongs to the current settings.
		if (m_fForceDisableRemoveButton || m_fHasNeverBeenRun) {
			m_bttnAddressSyncRemoveAddressAccount.setVisibility(View.GONE);
		} else {
			m_bttnAddressSyncRemoveAddressAccount.setVisibility(_nVisibility);
		}
	}

	/**
	 * Updates buttons, texts and the progress display according to the current sync status.
	 */
	private void setVisibilitiesAndEnables(boolean _fShowPopup) {
		Logger.enter();

		Logger.e("Aktueller Sync-Status: " + m_eSyncStatus.name());
		m_tvAddressSyncStatus.setText("Status: " + m_eSyncStatus.name());

		// Each case sets the run button's label and role, the remove button's visibility and
		// enabled state, the last-sync text, and the progress views. The INIT, RUNNING, ERROR,
		// STOPPING and STOPPED cases also mark the account as having run.
		switch (m_eSyncStatus) {
			case DONE:
			case UNKNOWN:

				// A sync from a different settings ID finished, so both buttons stay disabled and
				// only the last-import time is shown.
				if (m_fForceDisableRemoveButton) {

					disableAllButtons();

					setRunButtonToStartButton();

					setVisibilityOfBttnRemoveAddressAccount(View.GONE);

					setLastSyncTime();

				} else { // !m_fForceDisableRemoveButton

					if (accountExists()) {

						setVisibilityOfBttnRemoveAddressAccount(View.VISIBLE);
						setLastSyncTime();

					} else
						setVisibilityOfBttnRemoveAddressAccount(View.GONE);

					setRunButtonToStartButton();

					enableAllButtons();

					// With no completed run, the last-import line is hidden even if
					// setLastSyncTime made it visible above.
					if (m_fHasNeverBeenRun) {
						m_tvAddressSyncLastSync.setVisibility(View.GONE);
					}
				}

				m_pbAddressSync.setVisibility(View.GONE);
				m_tvAddressSyncCount.setVisibility(View.GONE); // Progressbar und Textview mit den Zahlen unten sind ausgeblendet.

				break;

			// The run button stays enabled because it now acts as the stop button. Removal is
			// shown but disabled while the sync initializes.
			case INIT:

				m_fHasNeverBeenRun = false;

				enableRunSyncButton();
				setRunButtonToStopButton();
				setVisibilityOfBttnRemoveAddressAccount(View.VISIBLE);
				disableRemoveAddressAccountButton();

				m_tvAddressSyncLastSync.setVisibility(View.VISIBLE);
				if (m_settings.language.equalsIgnoreCase("eng"))
					m_tvAddressSyncLastSync.setText("Initialising...");
				else
					m_tvAddressSyncLastSync.setText("Initialisierung...");

				m_pbAddressSync.setVisibility(View.GONE); // Progressbar und Textview mit den Zahlen unten sind ausgeblendet.
				m_tvAddressSyncCount.setVisibility(View.GONE); // Progressbar und Textview mit den Zahlen unten sind ausgeblendet.

				break;

			case RUNNING:

				m_fHasNeverBeenRun = false;

				enableRunSyncButton();
				setRunButtonToStopButton();
				setVisibilityOfBttnRemoveAddressAccount(View.VISIBLE);
				disableRemoveAddressAccountButton();
				// Example: with actual 40 and total 120, the text reads "40/120" and the bar gets
				// max 120 and progress 40. A total of -1 or 0 hides both views and shows the
				// last-sync line instead.
				if (m_nTotalCount > 0) { // Anzeigen: Laufender Vorgang (mit Daten)

					m_tvAddressSyncLastSync.setVisibility(View.GONE);

					m_pbAddressSync.setVisibility(View.VISIBLE);
					m_tvAddressSyncCount.setVisibility(View.VISIBLE); // Progressbar und Textview mit den Zahlen unten sind sichtbar.
					m_tvAddressSyncCount.setText(Integer.toString(m_nActualCount) + "/" + m_nTotalCount);
					m_pbAddressSync.setMax(m_nTotalCount);
					m_pbAddressSync.setProgress(m_nActualCount);

				} else { // Anzeigen: Laufender Vorgang (ohne Daten)
					m_pbAddressSync.setVisibility(View.GONE); // Progressbar und Textview mit den Zahlen unten sind ausgeblendet.
					m_tvAddressSyncCount.setVisibility(View.GONE); // Progressbar und Textview mit den Zahlen unten sind ausgeblendet.
					m_tvAddressSyncLastSync.setVisibility(View.VISIBLE);
				}

				break;

			case ERROR:

				if (m_fForceDisableRemoveButton)
					disableAllButtons();
				else
					enableAllButtons();
				m_fHasNeverBeenRun = false;

				setRunButtonToStartButton();

				setVisibilityOfBttnRemoveAddressAccount(View.VISIBLE);

				// Partial progress is shown only for an incomplete run. With 120/120, the bar and
				// count are hidden even though an error occurred.
				if (m_nTotalCount > 0 && m_nActualCount != m_nTotalCount) {
					m_pbAddressSync.setVisibility(View.VISIBLE);
					m_tvAddressSyncCount.setVisibility(View.VISIBLE); // Progressbar und Textview mit den Zahlen unten sind sichtbar.
					m_tvAddressSyncCount.setText(Integer.toString(m_nActualCount) + "/" + m_nTotalCount);
					m_pbAddressSync.setMax(m_nTotalCount);
					m_pbAddressSync.setProgress(m_nActualCount);
				} else {
					m_pbAddressSync.setVisibility(View.GONE); // Progressbar und Textview mit den Zahlen unten sind ausgeblendet.
					m_tvAddressSyncCount.setVisibility(View.GONE); // Progressbar und Textview mit den Zahlen unten sind ausgeblendet.
				}

				m_tvAddressSyncLastSync.setVisibility(View.VISIBLE);
				if (m_settings.language.equalsIgnoreCase("eng"))
					m_tvAddressSyncLastSync.setText("An error occured during address import");
				else
					m_tvAddressSyncLastSync.setText("Beim Adressimport ist ein Fehler aufgetreten.");

				// The popup flag comes from the caller: false on the initial draw in onCreate,
				// true when a broadcast triggered the redraw.
				handleError(_fShowPopup);

				break;

			case STOPPING:

				m_fHasNeverBeenRun = false;

				setRunButtonToStartButton();
				setVisibilityOfBttnRemoveAddressAccount(View.VISIBLE);
				// Both buttons are disabled, including the run button, so no new start or second
				// stop request can be made while cancelling.
				disableAllButtons();

				m_pbAddressSync.setVisibility(View.GONE); // Progressbar und Textview mit den Zahlen unten sind ausgeblendet.
				m_tvAddressSyncCount.setVisibility(View.GONE); // Progressbar und Textview mit den Zahlen unten sind ausgeblendet.

				m_tvAddressSyncLastSync.setVisibility(View.VISIBLE);
				if (m_settings.language.equalsIgnoreCase("eng"))
					m_tvAddressSyncLastSync.setText("The address import is being canceled...");
				else
					m_tvAddressSyncLastSync.setText("Der Adressimport wird abgebrochen...");

				break;

			case STOPPED:

				if (m_fForceDisableRemoveButton)
					disableAllButtons();
				else
					enableAllButtons();
				m_fHasNeverBeenRun = false;
				setRunButtonToStartButton();
				setVisibilityOfBttnRemoveAddressAccount(View.VISIBLE);
				m_tvAddressSyncLastSync.setVisibility(View.VISIBLE);
				if (m_settings.language.equalsIgnoreCase("eng"))
					m_tvAddressSyncLastSync.setText("The address import was canceled.");
				else
					m_tvAddressSyncLastSync.setText("Der Adressimport wurde abgebrochen.");

				m_pbAddressSync.setVisibility(View.GONE); // Progressbar und Textview mit den Zahlen unten sind ausgeblendet.
				m_tvAddressSyncCount.setVisibility(View.GONE); // Progressbar und Textview mit den Zahlen unten sind ausgeblendet.

				break;

			// Any other status resets the progress display and re-enables both buttons with the
			// start label.
			default:
				Logger.e("unbekannter eSyncStatus: " + m_eSyncStatus.name());

				m_pbAddressSync.setVisibility(View.GONE); // Progressbar und Textview mit den Zahlen unten sind ausgeblendet.
				m_tvAddressSyncCount.setVisibility(View.GONE); // Progressbar und Textview mit den Zahlen unten sind ausgeblendet.
				m_pbAddressSync.setProgress(0);
				setRunButtonToStartButton();
				setVisibilityOfBttnRemoveAddressAccount(View.GONE);
				enableAllButtons();

		} // switch(m_eSyncStatus)

	}

	/**
	 * Shows the message as a popup if requested.
	 * 
	 * @param _fShowPopup Iff <code>TRUE</code>, the error message will be shown as a popup. Otherwise nothing is shown.
	 */
	private void showMessageAndFinishActivity(boolean _fShowPopup) {
		Logger.enter();

		if (!_fShowPopup) {
			Logger.d("_fShowPopup war false");
			return;
		}

		// Falls back to the fixed title when handleError left no title.
		if (m_strDSTitle == null || m_strDSTitle.length() <= 0)
			m_strDSTitle = "david\u00AE";

		final Intent intent = new Intent();
		intent.setClassName(getApplicationContext(), MessageDialogActivity.class.getName());
		intent.putExtra("STR_INTENT_EXTRA_MESSAGE", m_strDSMessage);
		intent.putExtra("IntentTitel", m_strDSTitle);
		intent.putExtra("LEFT_ICON_ID", android.R.drawable.ic_dialog_alert);
		// The dialog activity is started from a separate thread. Any exception from startActivity
		// is caught and logged there.
		Thread thread = new Thread() {
			public void run() {
				try {
					startActivity(intent);
				} catch (Exception _e) {
					Logger.e("Ausnahme 028_0002: ", _e);
				}
			}
		};
		thread.start();
	}

	/**
	 * Sets the error message depending on <code>m_eSyncError</code>, shows it in the text field and, if requested, in a message dialog.
	 * 
	 * @param _fShowPopup Iff <code>TRUE</code>, the error message will be shown as a popup. 
	 */
	private void handleError(boolean _fShowPopup) {
		String[] straErrorMessage = null;

		// NO_ERROR and USER_CANCELED return without a message. ACCESS_PHONEBOOK_ERROR,
		// DBOPERATIONS_ERROR and unknown values are only logged. The two network cases fall
		// through to the shared display code below.
		switch (m_eSyncError) {
			case NO_ERROR:
				Logger.d("Alle ok.");
				return;
			case USER_CANCELED:
				Logger.d("Alle ok.");
				return;
			// Uses a fixed, localized message, shown in the last-sync line and, if requested, as a
			// popup.
			case CARDDAV_NOT_ACTIVATED_ERROR:

				{
					m_strDSTitle = "david\u00AE";
					if (m_settings.language.equalsIgnoreCase("eng"))
						m_strDSMessage = "CardDAV is not activated on your david\u00AE server. Please contact your system administrator.";
					else
						m_strDSMessage = "CardDAV ist auf Ihrem david\u00AE Server nicht aktiviert. Bitte wenden Sie sich an Ihren Systemadministrator.";
					m_tvAddressSyncLastSync.setText(m_strDSMessage.trim());

					showMessageAndFinishActivity(_fShowPopup);

				}
				return;

			case NO_CONNECTION: // Aus Gerätesicht beis keine Netzwerkverbindung vorhanden oder mobile Daten nicht nutzbar
				straErrorMessage = David.getNetworkError().getNetworkErrorMessage(1, -1);
				break;
			case NETWORK_ERROR: // OffLine-Server
				straErrorMessage = David.m_networkError.getNetworkErrorMessage(7, -1);
				break;
			case ACCESS_PHONEBOOK_ERROR:
				Logger.e("Es ist ein Fehler aufgetreten: " + m_eSyncError);
				return;
			case DBOPERATIONS_ERROR:
				Logger.e("Es ist ein Fehler aufgetreten: " + m_eSyncError);
				return;
			default:
				Logger.e("Unbekannter Enumwert: " + m_eSyncError);
				return;
		}

		// Display Error-Message
		if (straErrorMessage == null)
			Logger.e("straErrorMessage war null!");
		else {
			// A one-element array is a message with the default title. A two-element array is a
			// title followed by a message. A newline is appended for the dialog and trimmed again
			// for the text view.
			if (straErrorMessage.length == 1) {
				m_strDSTitle = "david\u00AE";
				m_strDSMessage = straErrorMessage[0] + "\n";
			} else if (straErrorMessage.length == 2) {
				m_strDSTitle = straErrorMessage[0];
				m_strDSMessage = straErrorMessage[1] + "\n";
			}
			m_tvAddressSyncLastSync.setText(m_strDSMessage.trim());

			showMessageAndFinishActivity(_fShowPopup);

		}

	}

	private class SyncStatusChangedBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context _context, Intent _intent) {
			Logger.enter();
			if (_intent == null) {
				Logger.e("Intent war null!!!");
			} else {
				// A missing extra falls back to UNKNOWN, -1 counts or NO_ERROR, and these values
				// then overwrite the fields restored in onCreate.
				m_eSyncStatus = eSyncStati.values()[_intent.getIntExtra("SyncStatus", eSyncStati.UNKNOWN.ordinal())];
				m_nActualCount = _intent.getIntExtra("SyncActualCount", -1);
				m_nTotalCount = _intent.getIntExtra("SyncTotalCount", -1);
				m_eSyncError = eSyncErrors.values()[_intent.getIntExtra("SyncLastError", eSyncErrors.NO_ERROR.ordinal())];

				// Only a DONE broadcast updates the last-import time. Other states keep the
				// previous value.
				if (m_eSyncStatus == eSyncStati.DONE)
					m_lTimeLastSync = _intent.getLongExtra("SyncLastCompleted", -1);

				// If the status was reset for another settings ID, the reset screen is already
				// drawn. Otherwise a redraw is posted that may show an error popup.
				boolean fContinue = resetSyncStatusIfNeccessary();

				if (fContinue)
					AddressSyncView.this.setVisibilitiesAndEnablesAsync(true);

			}
		}
	}

	/**
	 * Removes the address account stored in the settings.
	 * 
	 * @param _strAdressAccountName The name of the account which should be removed
	 */
	private void removeAddressAccount(String _strAdressAccountName) {

		RemoveAdressAccountTask removeAdressAccountTask = new RemoveAdressAccountTask();
		// The task receives the name held in m_settings. Callers must invoke this before that
		// field is cleared.
		removeAdressAccountTask.execute(m_settings.addressAccountName);

	}

}
