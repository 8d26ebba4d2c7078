/*
 * Robolectric tests of the account screens, run against the test server and account inherited from
 * StandinTestCase. The static helpers open the account list with the intent the app builds, find
 * list rows by their text, poll for dialogs and started activities with waitFor, and log in the
 * way the app does. The tests then drive the list, the edit form, the main screen and the start-up
 * flow. Each test checks the result codes and result extras that pass between these activities,
 * the settings stored afterwards, and the state the server keeps.
 */
package com.Renrivo.android;

import static org.junit.Assert.*;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.Renrivo.android.Helpers.Preferences;
import com.Renrivo.android.Helpers.StaticMethods;
import com.Renrivo.android.MessageDialog.MessageDialogActivity;
import com.Renrivo.android.basis.Settings;
import com.Renrivo.android.david.David;
import com.Renrivo.android.david.EditAccountDataView;
import com.Renrivo.android.david.MainView;
import com.Renrivo.android.david.R;
import com.Renrivo.android.david.SelectAccountView;
import com.Renrivo.android.eingangsbuch.FullVersionChecker;
import com.Renrivo.android.interfaces.ICallbackFullVersionChecker;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

public class AccountsTest extends StandinTestCase
{
	/** The account screen as the main screens open it (request code 19). */
	static ShadowActivity.IntentForResult selectAccountIntent(boolean _fShowMessage, String _strMessage, boolean _fAuthError)
	{
		// A plain host activity lets the app's own startActivity helper run, and its shadow
		// captures the intent instead of launching the screen.
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		SelectAccountView.startActivity(host, _fShowMessage, _strMessage, _fAuthError);
		return Shadows.shadowOf(host).getNextStartedActivityForResult();
	}

	/** The row of the account list that shows _strText. */
	static View accountRow(SelectAccountView _sav, String _strText)
	{
		// getView with a null convert view inflates each row afresh. Rows are matched on their
		// server-name text.
		for (int i = 0; i < _sav.getListAdapter().getCount(); i++)
		{
			View row = _sav.getListAdapter().getView(i, null, _sav.getListView());
			if (((TextView) row.findViewById(R.id.tvSelectAccountRowServerName)).getText().toString().equals(_strText))
				return row;
		}
		// Fails the test with the row text that was not found.
		throw new AssertionError("no account row " + _strText);
	}

	/** Opens an account's form from the account list (its arrow). */
	static EditAccountDataView editAccount(String _strAlias)
	{
		// Clicking a row's arrow overlay opens the edit form. The form is then built from the
		// intent the list actually started.
		SelectAccountView sav = Robolectric.buildActivity(SelectAccountView.class, selectAccountIntent(false, "", false).intent).setup().get();
		accountRow(sav, _strAlias).findViewById(R.id.bttnSelectAccountRowRightArrowOverlay).performClick();
		return Robolectric.buildActivity(EditAccountDataView.class, Shadows.shadowOf(sav).getNextStartedActivity()).setup().get();
	}

	/** Waits for a shown alert whose title or message contains _strText. */
	static AlertDialog alert(String _strText)
	{
		waitFor("alert " + _strText, () -> {
			AlertDialog ad = ShadowAlertDialog.getLatestAlertDialog();
			// Both the message and the title are searched, since an alert may carry the text in
			// either one. String.valueOf turns a missing part into "null".
			return ad != null && ad.isShowing() && (String.valueOf(Shadows.shadowOf(ad).getMessage()).contains(_strText)
				|| String.valueOf(Shadows.shadowOf(ad).getTitle()).contains(_strText));
		});
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** Waits for the credentials dialog and answers it. */
	static void enterCredentials(String _strPassword)
	{
		waitFor("credentials dialog", () -> {
			AlertDialog ad = ShadowAlertDialog.getLatestAlertDialog();
			// The credentials dialog is recognised by its password field, not by its text.
			return ad != null && ad.isShowing() && ad.findViewById(R.id.etEnterAccountDataPassword) != null;
		});
		AlertDialog ad = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) ad.findViewById(R.id.etEnterAccountDataPassword)).setText(_strPassword);
		ad.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
	}

	/** The next activity _activity started that is of class _cls. */
	static Intent started(Activity _activity, Class<?> _cls)
	{
		// A one-element array lets the lambda store the match, because a lambda can only use
		// effectively final locals.
		Intent[] found = { null };
		waitFor(_cls.getSimpleName() + " started", () -> {
			Intent intent;
			// Drains started intents until one of the wanted class appears. Intents of other
			// classes are consumed and lost for later calls.
			while (found[0] == null && (intent = Shadows.shadowOf(_activity).getNextStartedActivity()) != null)
				if (intent.getComponent().getClassName().equals(_cls.getName()))
					found[0] = intent;
			return found[0] != null;
		});
		return found[0];
	}

	/** A login as the app does it (FullVersionChecker); returns the error code, 11 = ok. */
	static int login(Settings _settings)
	{
		// MIN_VALUE means no result yet. Only the three-argument server callback records the error
		// code.
		int[] na = { Integer.MIN_VALUE };
		new FullVersionChecker(new ICallbackFullVersionChecker()
		{
			public void callbackCheckClientVersionResult(com.Renrivo.android.david.globals.eVersionCheckStati _s, String _str) { }
			public void callbackCheckServerVersionResult(int _nError, int _nHttp) { }
			public void callbackCheckServerVersionResult(int _nError, int _nHttp, int _nPort) { na[0] = _nError; }
		}, _settings).checkVersion(false, true);
		waitFor("login", () -> na[0] != Integer.MIN_VALUE);
		return na[0];
	}

	static void type(Activity _a, int _nId, String _str)
	{
		((EditText) _a.findViewById(_nId)).setText(_str);
	}

	@Test
	public void addAccountTestsTheLoginAndUsesTheAccount()
	{
		ShadowActivity.IntentForResult select = selectAccountIntent(false, "", false);
		SelectAccountView sav = Robolectric.buildActivity(SelectAccountView.class, select.intent).setup().get();
		accountRow(sav, "other server...").performClick();
		ShadowActivity.IntentForResult edit = Shadows.shadowOf(sav).getNextStartedActivityForResult();
		// The "other server..." row opens an empty form marked by SettingsId -3.
		assertEquals(-3, edit.intent.getIntExtra("SettingsId", 0));
		EditAccountDataView ead = Robolectric.buildActivity(EditAccountDataView.class, edit.intent).setup().get();
		// The action button stays hidden until the form is filled, and the test asserts it is
		// visible after typing.
		assertEquals(View.INVISIBLE, ead.findViewById(R.id.bttnActOnAccount).getVisibility());
		type(ead, R.id.etPrefServerName, "127.0.0.1");
		type(ead, R.id.etPrefOptionalPort, String.valueOf(m_server.getPort()));
		type(ead, R.id.etPrefLoginName, "ben");
		type(ead, R.id.etPrefPw, "wrong");
		type(ead, R.id.etPrefAccountAlias, "Ben");
		// the login is tested on the server: a wrong password is reported
		View useNow = ead.findViewById(R.id.bttnActOnAccount);
		assertEquals(View.VISIBLE, useNow.getVisibility());
		// The first click with a wrong password opens a message screen with the failure text and
		// leaves the form open.
		useNow.performClick();
		Intent message = started(ead, MessageDialogActivity.class);
		assertTrue(message.getStringExtra("STR_INTENT_EXTRA_MESSAGE").contains("authentification failed"));
		assertFalse(ead.isFinishing());
		type(ead, R.id.etPrefPw, "secret");
		useNow.performClick();
		// The second click, with the right password, finishes the form with RESULT_OK. Handing
		// that result to the list makes the list finish and report changed settings.
		waitFor("account used", ead::isFinishing);
		assertEquals(Activity.RESULT_OK, Shadows.shadowOf(ead).getResultCode());
		Shadows.shadowOf(sav).receiveResult(edit.intent, Activity.RESULT_OK, Shadows.shadowOf(ead).getResultIntent());
		assertTrue(sav.isFinishing());
		assertTrue(Shadows.shadowOf(sav).getResultIntent().getBooleanExtra("STR_INTENT_EXTRA_HAVE_RELEVANT_SETTINGS_CHANGED", false));
		// Settings(-2) reads back the account now in use: its alias, user name and the server
		// version saved at login.
		Settings current = new Settings(-2);
		assertEquals("Ben", current.alias);
		assertEquals("ben", current.userName);
		assertEquals(standin.PdaHandler.SERVER_VERSION, current.VIntern);
		assertEquals("ben", David.m_settings.userName);
	}

	@Test
	public void editAccountSavesTheChange()
	{
		EditAccountDataView ead = editAccount("Anna");
		assertEquals("anna", ((EditText) ead.findViewById(R.id.etPrefLoginName)).getText().toString());
		type(ead, R.id.etPrefAccountAlias, "Anna at work");
		ead.findViewById(R.id.bttnPrefSave).performClick();
		assertTrue(ead.isFinishing());
		assertEquals(Activity.RESULT_OK, Shadows.shadowOf(ead).getResultCode());
		assertEquals("Anna at work", new Settings(m_account.ID).alias);
	}

	@Test
	public void savingAnUnchangedAccountKeepsItsMessages()
	{
		MainView main = (MainView) startMainScreen(false);
		android.widget.ListView list = ((com.handmark.pulltorefresh.library.PullToRefreshListView) main.findViewById(R.id.lvMainViewInboxList)).getRefreshableView();
		// The inbox is loaded first so stored messages exist. Saving the unchanged account must
		// not remove them.
		waitFor("inbox", () -> list.getAdapter() != null && list.getAdapter().getCount() > 1);
		EditAccountDataView ead = editAccount("Anna");
		ead.findViewById(R.id.bttnPrefSave).performClick();
		assertTrue(ead.isFinishing());
		try (android.database.Cursor cursor = new com.Renrivo.android.Helpers.DBOperations(David.m_theApplicationContext).getAllMessagesCursor("in", 0, "", false, false, m_account.ID).getObject())
		{
			assertTrue(cursor.getCount() > 0);
		}
	}

	@Test
	public void deleteAccountRemovesItAndItsPushRegistration()
	{
		// A second account is saved, so exactly one settings row must remain after the delete.
		account("ben", "Ben").saveSettings();
		// The server's store is read by reflection and filled under its lock, with one push
		// registration per account.
		standin.Store store = org.robolectric.util.ReflectionHelpers.getField(m_server, "m_store");
		synchronized (store)
		{
			store.m_mapPushRegs.put("anna/test-device", "reg-1");
			store.m_mapPushRegs.put("ben/test-device", "reg-1");
		}
		EditAccountDataView ead = editAccount("Anna");
		TextView delete = ead.findViewById(R.id.bttnActOnAccount);
		assertEquals("Delete Account", delete.getText().toString());
		delete.performClick();
		// The delete needs two alerts: a confirmation and then a notice that it is done.
		alert("Do you want to remove this account?").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		alert("The account was deleted.").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor("closed", ead::isFinishing);
		assertEquals(1, new com.Renrivo.android.Helpers.DBOperations().getAllSettingsCursor().getObject().getCount());
		// The deleted account's registration disappears asynchronously, while the other account's
		// registration must stay.
		waitFor("registration removed", () -> !m_server.pushRegistrations().containsKey("anna/test-device"));
		assertTrue(m_server.pushRegistrations().containsKey("ben/test-device"));
	}

	@Test
	public void switchAccountFromTheMainScreenLogsInAsTheOther()
	{
		Settings ben = account("ben", "Ben");
		ben.saveSettings();
		MainView main = AppSettingsTest.startPhone();
		AppSettingsTest.menu(main, "Accounts");
		ShadowActivity.IntentForResult select = Shadows.shadowOf(main).getNextStartedActivityForResult();
		assertEquals(SelectAccountView.class.getName(), select.intent.getComponent().getClassName());
		SelectAccountView sav = Robolectric.buildActivity(SelectAccountView.class, select.intent).setup().get();
		accountRow(sav, "Ben").performClick();
		assertEquals(Activity.RESULT_OK, Shadows.shadowOf(sav).getResultCode());
		// Passing the list's result to the main screen starts a login as the other account. The
		// wait ends when that account's own addresses have arrived.
		Shadows.shadowOf(main).receiveResult(select.intent, Activity.RESULT_OK, Shadows.shadowOf(sav).getResultIntent());
		waitFor("login as ben", () -> David.m_eServerVersionOkStatus == David.eServerVersionOkStati.YES
			&& David.m_settings.ownAddresses != null && String.join(",", David.m_settings.ownAddresses).contains("ben@example.org"));
		assertEquals("ben", new Settings(-2).userName);
		inboxShown(main, false);
	}

	@Test
	public void wrongPasswordAtStartIsReportedAndAnEmptyOneRefused()
	{
		// A wrong stored password makes start-up open the account list with the
		// authentication-error flag.
		m_account.password = "wrong";
		m_account.saveSettings();
		ActivityController<MainView> c = StartTest.launch(MainView.class);
		StartTest.runSplash(c);
		MainView main = c.get();
		Intent select = started(main, SelectAccountView.class);
		assertTrue(select.getBooleanExtra("STR_INTENT_EXTRA_ACCOUNT_AUTHENTICATION_ERROR", false));
		SelectAccountView sav = Robolectric.buildActivity(SelectAccountView.class, select).setup().get();
		alert("The authentification failed.").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// An empty password is refused with an alert, and then the right one is saved and closes
		// the list.
		enterCredentials("");
		alert("Empty fields are not allowed.").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		enterCredentials("secret");
		waitFor("closed", sav::isFinishing);
		assertEquals(Activity.RESULT_OK, Shadows.shadowOf(sav).getResultCode());
		assertEquals("secret", new Settings(m_account.ID).password);
		Shadows.shadowOf(main).receiveResult(new Intent(main, SelectAccountView.class), Activity.RESULT_OK, Shadows.shadowOf(sav).getResultIntent());
		waitFor("login", () -> David.m_eServerVersionOkStatus == David.eServerVersionOkStati.YES);
		inboxShown(main, false);
	}

	/** "Save password" off: the password is not stored, the next start asks for it. */
	@Test
	public void passwordNotSavedIsAskedForAtTheNextStart()
	{
		// With saving turned off, the stored password is empty both before start-up and after a
		// successful login.
		m_account.savePassword = false;
		m_account.saveSettings();
		assertEquals("", new Settings(m_account.ID).password);
		ActivityController<MainView> c = StartTest.launch(MainView.class);
		StartTest.runSplash(c);
		enterCredentials("secret");
		waitFor("login", () -> David.m_eServerVersionOkStatus == David.eServerVersionOkStati.YES);
		inboxShown(c.get(), false);
		assertEquals("", new Settings(m_account.ID).password);
	}

	@Test
	public void notificationPushAndSignatureSettingsAreSavedAndThePushFlagsReachTheServer()
	{
		// A successful login (11) is asserted before the form is edited.
		assertEquals(11, login(m_account));
		EditAccountDataView ead = editAccount("Anna");
		View cancel = ead.findViewById(R.id.bttnPrefCancelOverlay);
		// Each panel is opened with its overlay and closed with the cancel overlay. The last extra
		// cancel pairs with the options panel opened first.
		ead.findViewById(R.id.bttnShowOptionsOverlay1).performClick();
		// inbox notification: sound off
		ead.findViewById(R.id.bttnShowInboxNotifyOverlay1).performClick();
		((CheckBox) ead.findViewById(R.id.cbPrefInboxPlaySound)).setChecked(false);
		cancel.performClick();
		// push: no low priority messages
		ead.findViewById(R.id.bttnShowInboxPushOverlay1).performClick();
		assertEquals(View.VISIBLE, ead.findViewById(R.id.svEditInboxPushSubLayout).getVisibility());
		CheckBox low = ead.findViewById(R.id.cbPrefInboxPushNotifyPrioLow);
		assertTrue(low.isEnabled() && low.isChecked());
		low.setChecked(false);
		cancel.performClick();
		ead.findViewById(R.id.bttnShowSignatureOverlay1).performClick();
		type(ead, R.id.etPrefSignature, "Regards, Anna");
		cancel.performClick();
		cancel.performClick();
		ead.findViewById(R.id.bttnPrefSave).performClick();
		assertEquals(Activity.RESULT_OK, Shadows.shadowOf(ead).getResultCode());
		Settings saved = new Settings(m_account.ID);
		assertFalse(saved.playSound);
		assertFalse(saved.notifyLowPriorityMessages);
		assertEquals("Regards, Anna", saved.Signature);
		// the next login sends the changed flags to the server
		assertEquals(11, login(saved));
		// Flags are keyed by user and device id. The test needs bit value 2 clear and bit value 8
		// set, so flags 8 or 9 pass and 10 fails.
		Integer flags = m_server.pushFlags().get("anna/" + StaticMethods.getDeviceId(David.m_theApplicationContext, false));
		assertNotNull(flags);
		assertEquals(0, flags & 2);
		assertEquals(8, flags & 8);
	}

	/** A password kept in the preferences is stored encrypted and read back decrypted with its seed only. */
	@Test
	public void passwordInThePreferencesIsStoredEncrypted()
	{
		Preferences prefs = new Preferences(David.m_theApplicationContext);
		prefs.setEncryptedPreference("pw", "secret", "seed");
		// The raw stored value must be non-empty and must not contain the plain text. Decrypting
		// gives the text back only with the same seed.
		String strStored = prefs.getPreference("pw", "");
		assertFalse(strStored.isEmpty() || strStored.contains("secret"));
		assertEquals("secret", prefs.getEncryptedPreference("pw", "seed"));
		assertNotEquals("secret", prefs.getEncryptedPreference("pw", "other seed"));
	}
}
