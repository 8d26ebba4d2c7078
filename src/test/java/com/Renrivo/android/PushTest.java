/*
 * Drives the app's push messaging under Robolectric: the test server records registration ids, and
 * push intents are broadcast as the push service would send them and then handled by
 * C2DMReceiver's doWakefulWork. The tests cover registration, a notification filed under the
 * account the push names, browsing stacked pushes with next and previous, team-chat pushes, pushes
 * that show nothing, registration errors and unregistering, and the JSON form of a push.
 * fromPushService is the shared path: it broadcasts, runs the main looper, takes the C2DMReceiver
 * service intent and runs it, then moves the clock 10 s forward. Notifications are read back
 * through the shadow NotificationManager, and their buttons and taps are fired through their
 * pending intents.
 */
package com.Renrivo.android;

import static org.junit.Assert.*;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.Renrivo.android.C2DMLibrary.C2DMBaseReceiver.eC2DMRegStati;
import com.Renrivo.android.C2DMLibrary.C2DMessaging;
import com.Renrivo.android.Helpers.DBOperations;
import com.Renrivo.android.Helpers.Preferences;
import com.Renrivo.android.Helpers.StaticMethodsLocal;
import com.Renrivo.android.JSONModel.C2DMDataModel;
import com.Renrivo.android.SplashScreen.SplashScreen;
import com.Renrivo.android.basis.Settings;
import com.Renrivo.android.c2dm.C2DMReceiver;
import com.Renrivo.android.c2dm.ShowNextNotificationBroadcastReceiver;
import com.Renrivo.android.c2dm.ShowPreviousNotificationBroadcastReceiver;
import com.Renrivo.android.c2dm.ShowPushErrorActivity;
import com.Renrivo.android.david.David;
import com.Renrivo.android.david.LayoutChooserView;
import com.Renrivo.android.david.MainView;
import com.Renrivo.android.david.R;
import com.Renrivo.android.david.TeamChatsSelectionView;

import java.time.Duration;
import java.util.function.Predicate;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSystemClock;

/**
 * Each test starts from the base class's server and the account anna; m_app is the Robolectric
 * application, whose shadow records the services and activities started.
 */
public class PushTest extends StandinTestCase
{
	/**
	 * REGISTRATION is the push service's reply, broadcast to the app; REGISTER is the app's
	 * request, looked for among the started services.
	 */
	private static final String REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
	private static final String REGISTER = "com.google.android.c2dm.intent.REGISTER";
	private Application m_app;

	@Before
	public void noFolderShown()
	{
		// left over from an earlier test's tablet inbox
		David.m_strCurrentArchivePath = null;
		m_app = RuntimeEnvironment.getApplication();
	}

	/** The next started service the condition accepts; the others before it are dropped. */
	private Intent startedService(Predicate<Intent> _condition)
	{
		Intent intent;
		// Each getNextStartedService call removes that intent from the shadow's queue, so the
		// intents skipped here are gone for later searches; an empty queue fails the test.
		while ((intent = Shadows.shadowOf(m_app).getNextStartedService()) != null)
		{
			if (_condition.test(intent))
				return intent;
		}
		throw new AssertionError("no such service started");
	}

	/** Plays the push service: its broadcast reaches the app's receiver, which starts C2DMReceiver. */
	private void fromPushService(Intent _intent)
	{
		// The intent carries the app's package name as its category, as the push service's own
		// broadcasts do.
		m_app.sendBroadcast(_intent.addCategory(m_app.getPackageName()));
		// Idling the main looper delivers the broadcast, so the receiver has started the service
		// before it is looked for.
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		// Only a service intent aimed at C2DMReceiver is taken; the others started before it are
		// dropped.
		Intent service = startedService(i -> i.getComponent() != null && i.getComponent().getClassName().equals(C2DMReceiver.class.getName()));
		// Creates the service and runs its work on this thread with the same intent, so all its
		// effects are in place when the call returns.
		Robolectric.buildService(C2DMReceiver.class, service).create().get().doWakefulWork(service);
		ShadowSystemClock.advanceBy(Duration.ofSeconds(10));
	}

	/**
	 * Builds a RECEIVE intent whose JSON payload holds, under aps, the alert and the sound; the
	 * alert's part before the newline becomes the title and the rest the text, and a, b and c
	 * carry the site id and the two values the tests vary.
	 */
	private static Intent push(String _strAlert, String _strSiteId, String _strB, String _strC) throws Exception
	{
		JSONObject json = new JSONObject().put("aps", new JSONObject().put("alert", _strAlert).put("sound", "a.caf"));
		json.put("a", _strSiteId).put("b", _strB).put("c", _strC);
		return new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("payload", json.toString());
	}

	private Notification notification(int _nSettingsId)
	{
		NotificationManager nm = (NotificationManager) m_app.getSystemService(Context.NOTIFICATION_SERVICE);
		// The notification id is 1337 plus the account's settings ID, so each account has its own
		// notification; null means none is shown.
		return Shadows.shadowOf(nm).getNotification(1337 + _nSettingsId);
	}

	private static String extra(Notification _n, String _strKey)
	{
		CharSequence cs = _n.extras.getCharSequence(_strKey);
		// The extra may be any CharSequence, so it is turned into a String for the equality
		// checks; an absent key gives null.
		return cs == null ? null : cs.toString();
	}

	private void press(PendingIntent _pi) throws Exception
	{
		// send fires the pending intent, and idling the main looper lets its receiver or activity
		// handle it before the next assertion.
		_pi.send();
		Shadows.shadowOf(Looper.getMainLooper()).idle();
	}

	private eC2DMRegStati status()
	{
		// The registration state is read back from the app's preferences, where C2DMessaging keeps
		// it.
		return C2DMessaging.getC2DMStatusFromPrefs(m_app);
	}

	@Test
	public void registrationReachesTheServerAndAPushOpensItsAccount() throws Exception
	{
		// The phone app starts, logs in and asks the push service for a registration id.
		ActivityController<MainView> app = StartTest.launch(MainView.class);
		StartTest.runSplash(app);
		inboxShown(app.get(), false);
		// Once the inbox shows, a REGISTER intent must have been started; the services started
		// before it are dropped.
		Intent register = startedService(i -> REGISTER.equals(i.getAction()));
		assertNotNull(register.getParcelableExtra("app"));
		fromPushService(new Intent(REGISTRATION).putExtra("registration_id", "reg-42"));
		// The server keys registrations by user and device id, and the device id is the ANDROID_ID
		// that the base class sets.
		assertEquals("reg-42", m_server.pushRegistrations().get("anna/test-device"));
		assertEquals(eC2DMRegStati.DONE, status());

		// Anna has left the app, and another account is current when a push for anna's server arrives.
		app.pause().stop().destroy();
		// ben becomes default and current, yet the notification below is filed under anna's ID,
		// the account the push's site id leads to.
		Settings ben = account("ben", "Ben");
		ben.isDefaultAccount = true;
		ben.isCurrent = true;
		ben.saveSettings();
		fromPushService(push("Ben Miller\nLunch on Friday?", "STANDIN", "12", "1"));
		Notification n = notification(m_account.ID);
		assertEquals("Ben Miller", extra(n, Notification.EXTRA_TITLE));
		assertEquals("Lunch on Friday?", extra(n, Notification.EXTRA_TEXT));

		// A tap opens the app on anna's account: past the splash screen it shows her inbox.
		Intent open = Shadows.shadowOf(n.contentIntent).getSavedIntent();
		// The tap goes first to LayoutChooserView, which starts the main screen with the push's
		// site id in an extra.
		LayoutChooserView chooser = Robolectric.buildActivity(LayoutChooserView.class, open).setup().get();
		Intent main = Shadows.shadowOf(chooser).getNextStartedActivity();
		assertEquals("STANDIN", main.getStringExtra("STR_INTENT_EXTRA_LAST_PUSH_MESSAGE_SITE_ID"));
		ActivityController<MainView> opened = Robolectric.buildActivity(MainView.class, main).setup();
		// Building MainView from that intent makes anna's settings active, although ben is marked
		// current.
		assertEquals("anna", David.m_settings.userName);
		// Opening the account removes its notification; waitFor runs the looper until it is gone.
		waitFor("notification gone", () -> notification(m_account.ID) == null);
		StartTest.runSplash(opened);
		inboxShown(opened.get(), false);
	}

	@Test
	public void nextAndPreviousBrowseTheServersPushesUntilDismissed() throws Exception
	{
		// The site id equals the pushes' a value, so all three are filed under this account.
		m_account.siteId = "STANDIN";
		m_account.saveSettings();
		for (String str : new String[] { "Anna\nOne", "Ben\nTwo", "Carl\nThree" })
			fromPushService(push(str, "STANDIN", "12", "1"));
		Notification n = notification(m_account.ID);
		// Three pushes stack into one notification that shows the newest, with a summary counting
		// position and total as 3/3.
		assertEquals("Carl", extra(n, Notification.EXTRA_TITLE_BIG));
		assertTrue(extra(n, Notification.EXTRA_SUMMARY_TEXT).startsWith("3/3 "));

		// the left button goes to the older push, the right one back; the oldest is the end
		assertEquals(ShowNextNotificationBroadcastReceiver.class.getName(), Shadows.shadowOf(n.actions[0].actionIntent).getSavedIntent().getComponent().getClassName());
		press(n.actions[0].actionIntent);
		n = notification(m_account.ID);
		assertEquals("Ben", extra(n, Notification.EXTRA_TITLE_BIG));
		assertTrue(extra(n, Notification.EXTRA_SUMMARY_TEXT).startsWith("2/3 "));
		assertEquals(ShowPreviousNotificationBroadcastReceiver.class.getName(), Shadows.shadowOf(n.actions[1].actionIntent).getSavedIntent().getComponent().getClassName());
		press(n.actions[1].actionIntent);
		assertEquals("Carl", extra(notification(m_account.ID), Notification.EXTRA_TITLE_BIG));
		// Two presses from Carl go back through Ben to Anna, the oldest.
		press(notification(m_account.ID).actions[0].actionIntent);
		press(notification(m_account.ID).actions[0].actionIntent);
		n = notification(m_account.ID);
		assertEquals("Anna", extra(n, Notification.EXTRA_TITLE_BIG));
		press(n.actions[0].actionIntent);
		// Pressing next at the oldest push leaves Anna shown.
		assertEquals("Anna", extra(notification(m_account.ID), Notification.EXTRA_TITLE_BIG));

		// dismissing empties the list: the next push stands alone
		press(n.deleteIntent);
		fromPushService(push("Dora\nFour", "STANDIN", "12", "1"));
		n = notification(m_account.ID);
		// After the dismissal a single push uses the plain title and has no browse buttons.
		assertEquals("Dora", extra(n, Notification.EXTRA_TITLE));
		assertNull(n.actions);
	}

	@Test
	public void aTeamChatPushShowsEvenOverTheInboxAndOpensTheTeamChats() throws Exception
	{
		m_account.siteId = "STANDIN";
		m_account.saveSettings();
		// With the current archive path "in", as when the inbox is on screen, the mail push (b 12,
		// c 1) shows nothing, while the push with b and c set to 0 still does.
		David.m_strCurrentArchivePath = "in";
		fromPushService(push("Ben\nMail", "STANDIN", "12", "1"));
		assertNull(notification(m_account.ID));
		fromPushService(push("Ben\nChat with me", "STANDIN", "0", "0"));
		Intent open = Shadows.shadowOf(notification(m_account.ID).contentIntent).getSavedIntent();

		// once logged in and past the splash screen, the phone app shows the team chats
		new Preferences(m_app).setPreference("PREF_IS_TABLET_LAYOUT", false);
		LayoutChooserView chooser = Robolectric.buildActivity(LayoutChooserView.class, open).setup().get();
		ActivityController<MainView> c = Robolectric.buildActivity(MainView.class, Shadows.shadowOf(chooser).getNextStartedActivity()).setup();
		// Login must finish before the main screen has started its splash screen.
		waitFor("login", () -> David.m_eServerVersionOkStatus == David.eServerVersionOkStati.YES);
		Intent splash = Shadows.shadowOf(c.get()).getNextStartedActivity();
		assertEquals(SplashScreen.class.getName(), splash.getComponent().getClassName());
		c.pause();
		// The splash result is delivered between pause and resume, the order in which Android
		// delivers activity results before onResume.
		Shadows.shadowOf(c.get()).receiveResult(splash, Activity.RESULT_OK, null);
		c.resume();
		Intent next;
		while ((next = Shadows.shadowOf(c.get()).getNextStartedActivity()) != null && !next.getComponent().getClassName().equals(TeamChatsSelectionView.class.getName()));
		assertNotNull(next);
		// behind them the inbox is loaded, as a user going back sees it
		inboxShown(c.get(), false);
	}

	@Test
	public void pushesWithoutContentOrForAServerWithNotificationsOffShowNothing() throws Exception
	{
		m_account.siteId = "STANDIN";
		m_account.setNotifyInbox(false);
		m_account.saveSettings();
		// The first payload has a site id but no aps, so it has nothing to show; the full push is
		// dropped because inbox notifications are off.
		fromPushService(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("payload", "{\"a\":\"STANDIN\"}"));
		fromPushService(push("Ben\nMail", "STANDIN", "12", "1"));
		assertNull(notification(m_account.ID));
		m_account.setNotifyInbox(true);
		m_account.saveSettings();
		fromPushService(push("Ben\nMail", "STANDIN", "12", "1"));
		// With the setting on again, the same push shows.
		assertNotNull(notification(m_account.ID));
	}

	@Test
	public void registrationErrorsRetryOrSwitchPushOffAndUnregisteringLeavesTheServer() throws Exception
	{
		DBOperations db = new DBOperations(m_app);
		db.openDb();
		fromPushService(new Intent(REGISTRATION).putExtra("error", "SERVICE_NOT_AVAILABLE"));
		// SERVICE_NOT_AVAILABLE leaves the state at retry rather than switching push off.
		assertEquals(eC2DMRegStati.C2DM_REG_TRY_AGAIN, status());
		// the next resume asks the push service again
		StaticMethodsLocal.usePush(db, () -> true);
		assertEquals(eC2DMRegStati.C2DM_REG_IN_PROGRESS, status());
		startedService(i -> REGISTER.equals(i.getAction()));
		fromPushService(new Intent(REGISTRATION).putExtra("registration_id", "reg-7"));
		assertEquals("reg-7", m_server.pushRegistrations().get("anna/test-device"));

		// An unregistered reply removes the device from the server, sets NO_PUSH and leaves no
		// account in the database using push.
		fromPushService(new Intent(REGISTRATION).putExtra("unregistered", "com.Renrivo.android.david"));
		assertFalse(m_server.pushRegistrations().containsKey("anna/test-device"));
		assertEquals(eC2DMRegStati.NO_PUSH, status());
		assertFalse(db.isAnyAccountUsingPush());

		// a missing Google account is shown on the push error screen, and push stays off
		C2DMessaging.setC2DMStatusInPrefs(m_app, eC2DMRegStati.C2DM_REG_IN_PROGRESS);
		fromPushService(new Intent(REGISTRATION).putExtra("error", "ACCOUNT_MISSING"));
		assertEquals(eC2DMRegStati.NO_PUSH, status());
		Intent[] error = new Intent[1];
		// The one-element array lets the lambda keep the started activity's intent for use after
		// the wait.
		waitFor("error screen", () -> (error[0] = Shadows.shadowOf(m_app).getNextStartedActivity()) != null);
		ShowPushErrorActivity a = Robolectric.buildActivity(ShowPushErrorActivity.class, error[0]).setup().get();
		// The error screen's payload text names the Google account.
		assertTrue(((TextView) a.findViewById(R.id.tvShowPushErrorActivityPayload)).getText().toString().contains("Google-Account"));
	}

	@Test
	public void payloadKeysMatchTheFieldsInAnyCaseAndSurviveTheStoredForm() throws Exception
	{
		// the form the app builds itself for a local notice (NotifierConnectorChat)
		C2DMDataModel model = new C2DMDataModel(new JSONObject("{\"Aps\":{\"Sound\":\"a.caf\",\"Alert\":\"x\\nNew Message\",\"Badge\":1},\"Id\":3,\"A\":\"S1\",\"Timestamp\":\"500\",\"B\":\"12\"}"));
		assertEquals("x\nNew Message", model.getAps().getAlert());
		assertEquals(3, model.getId());
		// Writing with toJson and parsing again keeps sound, a, timestamp and id; c was absent and
		// stays null.
		C2DMDataModel copy = new C2DMDataModel(model.toJson());
		assertEquals("a.caf", copy.getAps().getSound());
		assertEquals("S1", copy.getA());
		// The timestamp string "500" comes back as a long.
		assertEquals(500L, copy.getTimestampInLong());
		assertEquals(3, copy.getId());
		assertNull(copy.getC());
		// newest first
		C2DMDataModel newer = new C2DMDataModel(new JSONObject("{\"timestamp\":\"900\"}"));
		// compareTo puts the larger timestamp first: 900 sorts before 500.
		assertTrue(newer.compareTo(copy) < 0 && copy.compareTo(newer) > 0);
	}
}
