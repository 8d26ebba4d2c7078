/*
 * Drives the phone's main screen through its More menu into the local settings, the app info and
 * quit, and checks the language texts. startPhone launches MainView through StartTest's splash and
 * waits for the login and the inbox; menu picks a More entry by its text; openConfiguration checks
 * that the settings editor was started for a result. The tests later hand that result's code and
 * intent back to the main screen with receiveResult. Saved settings are read back through a new
 * Settings for the account.
 */
package com.Renrivo.android;

import static org.junit.Assert.*;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.Renrivo.android.Helpers.StaticMethods;
import com.Renrivo.android.Helpers.StaticMethodsLocal;
import com.Renrivo.android.basis.Settings;
import com.Renrivo.android.chat.ChatService;
import com.Renrivo.android.david.AppInfoView;
import com.Renrivo.android.david.David;
import com.Renrivo.android.david.EditLocalSettingsView;
import com.Renrivo.android.david.LayoutChooserView;
import com.Renrivo.android.david.MainView;
import com.Renrivo.android.david.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

public class AppSettingsTest extends StandinTestCase
{
	/** The phone's main screen after the start, logged in, its inbox shown. */
	static MainView startPhone()
	{
		ActivityController<MainView> c = StartTest.launch(MainView.class);
		StartTest.runSplash(c);
		// Polls the static server-version status until the login run has passed the version check.
		waitFor("login", () -> David.m_eServerVersionOkStatus == David.eServerVersionOkStati.YES);
		inboxShown(c.get(), false);
		return c.get();
	}

	/** Opens the phone's menu ("More") and picks _strItem. */
	static void menu(MainView _main, String _strItem)
	{
		_main.findViewById(R.id.bttnMainBottomMore).performClick();
		// The More button's menu is the latest dialog, and its items are compared by their text.
		AlertDialog ad = ShadowAlertDialog.getLatestAlertDialog();
		ListAdapter la = ad.getListView().getAdapter();
		for (int i = 0; i < la.getCount(); i++)
		{
			if (_strItem.equals(la.getItem(i)))
			{
				// clickOnItem makes the pick as a tap would, and the search ends there.
				Shadows.shadowOf(ad).clickOnItem(i);
				return;
			}
		}
		fail("no menu item " + _strItem);
	}

	/** Opens the local settings from the menu (request code 18). */
	static ShadowActivity.IntentForResult openConfiguration(MainView _main)
	{
		menu(_main, "Configuration");
		ShadowActivity.IntentForResult conf = Shadows.shadowOf(_main).getNextStartedActivityForResult();
		assertEquals(EditLocalSettingsView.class.getName(), conf.intent.getComponent().getClassName());
		// The main screen asked for a result with code 18; the tests pass this intent back to it
		// with receiveResult.
		assertEquals(18, conf.requestCode);
		return conf;
	}

	@Test
	public void localSettingsAreSavedAndTheMainScreenTakesTheLanguage()
	{
		MainView main = startPhone();
		ShadowActivity.IntentForResult conf = openConfiguration(main);
		EditLocalSettingsView els = Robolectric.buildActivity(EditLocalSettingsView.class, conf.intent).setup().get();
		EditText entries = els.findViewById(R.id.etLocalSettingsMaxEntryCount);
		// 20 is the entry count shown before any change.
		assertEquals("20", entries.getText().toString());
		entries.setText("0");
		els.findViewById(R.id.bttnLocalSettingsSave).performClick();
		// 0 is rejected with an alert, which is dismissed before a valid count is entered.
		AccountsTest.alert("Please enter a positive number.").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		entries.setText("5");
		els.findViewById(R.id.rbLocalSettingsLanguageGerman).performClick();
		// The title switches to German as soon as the radio button is picked, before anything is
		// saved.
		assertEquals("Konfiguration", ((TextView) els.findViewById(R.id.tvViewTitle)).getText().toString());
		els.findViewById(R.id.rbLocalSettingsMarkAsViewedNo).performClick();
		els.findViewById(R.id.bttnLocalSettingsSave).performClick();
		assertTrue(els.isFinishing());
		// A new Settings for the account reads what the save stored.
		Settings saved = new Settings(m_account.ID);
		assertEquals(5, saved.maxEntry);
		assertEquals("ger", saved.language);
		assertFalse(saved.markAsViewed);
		Shadows.shadowOf(main).receiveResult(conf.intent, Shadows.shadowOf(els).getResultCode(), Shadows.shadowOf(els).getResultIntent());
		// Once the result arrives, the main screen labels its inbox button in the new language.
		assertEquals("Eingang", ((TextView) main.findViewById(R.id.bttnMainBottomInbox)).getText().toString());
	}

	@Test
	public void fullScreenChangeRestartsTheApp()
	{
		MainView main = startPhone();
		ShadowActivity.IntentForResult conf = openConfiguration(main);
		EditLocalSettingsView els = Robolectric.buildActivity(EditLocalSettingsView.class, conf.intent).setup().get();
		els.findViewById(R.id.bttnLocalSettingsFullScreenModeCbOverlayTop).performClick();
		els.findViewById(R.id.bttnLocalSettingsSave).performClick();
		AccountsTest.alert("restarting the app").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor("closed", els::isFinishing);
		// The editor finishes with result code 1337; given that code, the main screen finishes and
		// the application context starts LayoutChooserView.
		assertEquals(1337, Shadows.shadowOf(els).getResultCode());
		Shadows.shadowOf(main).receiveResult(conf.intent, 1337, Shadows.shadowOf(els).getResultIntent());
		assertTrue(main.isFinishing());
		Intent restart = Shadows.shadowOf((Application) David.m_theApplicationContext).getNextStartedActivity();
		assertEquals(LayoutChooserView.class.getName(), restart.getComponent().getClassName());
		Robolectric.buildActivity(LayoutChooserView.class, restart).setup();
		// Building LayoutChooserView from that intent applies the toggled setting, so full-screen
		// mode is now off.
		assertFalse(David.m_fFullScreenMode);
	}

	@Test
	public void appInfoShowsProductVersionAndLicences()
	{
		AppInfoView info = Robolectric.buildActivity(AppInfoView.class, new Intent(David.m_theApplicationContext, AppInfoView.class)).setup().get();
		assertEquals("Product", ((TextView) info.findViewById(R.id.tvInfoScreenProductKey)).getText().toString());
		assertEquals("david\u00ae", ((TextView) info.findViewById(R.id.tvInfoScreenProductValue)).getText().toString());
		String strVersion = ((TextView) info.findViewById(R.id.tvInfoScreenVersionValue)).getText().toString();
		assertFalse(strVersion.isEmpty());
		// The version shown is the one StaticMethods.getVersionName reports for the app.
		assertEquals(StaticMethods.getVersionName(info), strVersion);
		String strLicence = ((TextView) info.findViewById(R.id.tvInfoScreenDisclaimer02)).getText().toString();
		assertTrue(strLicence.startsWith("com.handmark.pulltorefresh.library") && strLicence.contains("Apache License, Version 2.0"));
		info.findViewById(R.id.bttnBackOverlay).performClick();
		assertTrue(info.isFinishing());
	}

	@Test
	public void quitStopsTheChatServiceAndCloses()
	{
		MainView main = startPhone();
		// Starting the phone started the chat service.
		assertTrue(StartTest.startedServices().contains(ChatService.ACTION_START_SERVICE));
		menu(main, "Quit");
		assertTrue(main.isFinishing());
		// Quit also sends the chat service its stop action and resets the running flag and the
		// server version status.
		assertTrue(StartTest.startedServices().contains(ChatService.ACTION_STOP_SERVICE));
		assertFalse(David.m_fIsAppRunning);
		assertEquals(David.eServerVersionOkStati.NOT_RUN_YET, David.m_eServerVersionOkStatus);
	}

	/** The texts follow the account's language, also those of the network errors, once the parser is reset. */
	@Test
	public void languageTextsFollowTheAccountLanguage()
	{
		// The account's settings become the global ones, and the parser is reset so that it reads
		// their language.
		StaticMethodsLocal.setGlobalSettings(new Settings(m_account.ID));
		David.resetLangParser();
		assertEquals("In", David.getLangParser().getText("TITLE_IN"));
		// Element 1 of the result for error 4 with HTTP status 401 holds this message, in English
		// while the language is English.
		assertEquals("The authentification failed. Please check your account data.", David.getNetworkError().getNetworkErrorMessage(4, 401)[1]);
		David.m_settings.language = "ger";
		David.resetLangParser();
		assertEquals("Eingang", David.getLangParser().getText("TITLE_IN"));
		// After the switch to German, the network error text changes along with the titles.
		assertFalse(David.getNetworkError().getNetworkErrorMessage(4, 401)[1].startsWith("The authentification"));
		// a text missing in the table: an empty array entry, a blank single text
		assertArrayEquals(new String[] { "" }, David.getLangParser().getTextArray("NO_SUCH_TEXT"));
		assertEquals(" ", David.getLangParser().getText("NO_SUCH_TEXT"));
	}
}
