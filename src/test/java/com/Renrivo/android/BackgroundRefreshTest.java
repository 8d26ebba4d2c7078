package com.Renrivo.android;

import static org.junit.Assert.*;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.widget.ListView;

import com.Renrivo.android.Helpers.DBOperations;
import com.Renrivo.android.basis.Archive;
import com.Renrivo.android.basis.PdaCmdHeader;
import com.Renrivo.android.chat.ArchiveNotify;
import com.Renrivo.android.chat.ChatService;
import com.Renrivo.android.chat.IntellegentQueue;
import com.Renrivo.android.chat.SPNotification;
import com.Renrivo.android.chat.SendQueueItem;
import com.Renrivo.android.david.David;
import com.Renrivo.android.david.MainView;
import com.Renrivo.android.david.R;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

import standin.Store;

public class BackgroundRefreshTest extends StandinTestCase
{
	private Application m_app;
	private Store m_store;
	private DBOperations m_db;
	private ServiceController<ChatService> m_service;

	@Before
	public void setUpRefresh()
	{
		m_app = RuntimeEnvironment.getApplication();
		// left over from an earlier test's tablet inbox
		David.m_strCurrentArchivePath = null;
		m_store = ReflectionHelpers.getField(m_server, "m_store");
		m_db = new DBOperations(m_app);
		m_db.openDb();
	}

	@After
	public void stopService() throws InterruptedException
	{
		// its send queue is shared: a service left running would take the next test's requests
		if (m_service != null)
			stopChatService(m_service);
	}

	/** The phone app started and logged in, its inbox list loaded. */
	private ListView startApp()
	{
		MainView main = (MainView) startMainScreen(false);
		ListView list = ((PullToRefreshListView) main.findViewById(R.id.lvMainViewInboxList)).getRefreshableView();
		waitFor("inbox", () -> list.getAdapter() != null && list.getAdapter().getCount() > 1);
		return list;
	}

	/** True once a notifier socket of the app watches the folder. */
	private boolean watched(String _strPath)
	{
		List<?> al = ReflectionHelpers.getField(ReflectionHelpers.getField(m_server, "m_notifier"), "m_alSessions");
		synchronized (al)
		{
			for (Object session : al)
			{
				if (((java.util.Set<?>) ReflectionHelpers.getField(session, "m_setPaths")).contains(_strPath))
					return true;
			}
		}
		return false;
	}

	/** The chat service as the main screen starts it, once its notifier socket watches the inbox. */
	private void startChatService()
	{
		long lEnd = System.currentTimeMillis() + 20000;
		while (!watched("in"))
		{
			Intent intent = Shadows.shadowOf(m_app).getNextStartedService();
			if (intent != null && intent.getComponent() != null && intent.getComponent().getClassName().equals(ChatService.class.getName()))
				m_service = (m_service == null ? Robolectric.buildService(ChatService.class, intent).create() : m_service.withIntent(intent)).startCommand(0, 1);
			waitFor("chat service", () -> true);
			assertTrue("inbox not watched", System.currentTimeMillis() < lEnd);
		}
	}

	/** A new mail from ben in the server's inbox. */
	private Store.Item mailArrives(String _strSubject)
	{
		Store.Item item = new Store.Item();
		// a mail, marked as the store's loader marks one
		item.m_nDocType = 2;
		item.m_nFlagsEx = 0x1000;
		item.m_mapProps.put("subject", _strSubject);
		item.m_mapProps.put("from", "ben@example.org");
		item.m_mapProps.put("fromName", "Ben Cole");
		item.m_mapProps.put("to", "anna@example.org");
		item.m_mapProps.put("text", "The numbers are in.");
		synchronized (m_store)
		{
			return m_store.add(item, "in");
		}
	}

	/** The server's inbox entry with this subject. */
	private Store.Item serverItem(String _strSubject)
	{
		synchronized (m_store)
		{
			return m_store.items("in").stream().filter(i -> i.str("subject").equals(_strSubject)).findFirst().get();
		}
	}

	/** Subjects of the inbox mails the app keeps (not marked deleted). */
	private List<String> subjects()
	{
		List<String> al = new java.util.ArrayList<String>();
		try (Cursor cursor = m_db.getAllMessagesCursor("in", 0, "", false, false, m_account.ID).getObject())
		{
			while (cursor.moveToNext())
				al.add(cursor.getString(cursor.getColumnIndexOrThrow("subject")));
		}
		return al;
	}

	private Archive inbox()
	{
		return m_db.getArchive(m_db.getArchiveId(m_account.ID, "in").getObject());
	}

	/** The inbox counts the app stored equal the server's. */
	private void assertCountsAsOnServer()
	{
		List<Map<String, String>> al = m_server.folder("in");
		assertEquals(al.size(), inbox().m_nEntryCount);
		assertEquals(al.stream().filter(m -> (Integer.parseInt(m.get("status")) & 0x100) == 0).count(), inbox().m_nUnreadCount);
	}

	@Test
	public void theNotifierBringsNewAndRemovedInboxMailsAndAnnouncesNewOnesWithoutPush() throws Exception
	{
		// the server allows this device no push (flag 128): the app announces new mail itself
		synchronized (m_store)
		{
			m_store.m_mapPushFlags.put("anna/test-device", 31 | 128);
		}
		ListView list = startApp();

		startChatService();

		int nShown = list.getAdapter().getCount();
		Store.Item item = mailArrives("Budget 2025");
		waitFor("list shows it", () -> list.getAdapter().getCount() == nShown + 1);
		assertTrue(subjects().contains("Budget 2025"));
		assertCountsAsOnServer();
		NotificationManager nm = (NotificationManager) m_app.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification[] n = new Notification[1];
		waitFor("local notice", () -> (n[0] = Shadows.shadowOf(nm).getNotification(1337 + m_account.ID)) != null);
		assertTrue(n[0].extras.getCharSequence(Notification.EXTRA_TEXT).toString().endsWith("New Message"));

		// removed on the server, it leaves the list
		synchronized (m_store)
		{
			m_store.remove(item);
		}
		waitFor("list without it", () -> list.getAdapter().getCount() == nShown);
		assertFalse(subjects().contains("Budget 2025"));
	}

	@Test
	public void theFoldersAreWatchedAgainAfterTheNotifierReconnects()
	{
		// logged in before: the service's requests go through its persistent send queue
		m_account.VIntern = 855;
		m_account.saveSettings();
		startApp();
		startChatService();
		List<?> al = ReflectionHelpers.getField(ReflectionHelpers.getField(m_server, "m_notifier"), "m_alSessions");
		Object session;
		synchronized (al)
		{
			session = al.get(0);
		}
		// the server drops the socket; the app asks for its folders again before it connects anew
		ReflectionHelpers.callInstanceMethod(session, "close");
		waitFor("connection lost", () -> !(Boolean) ReflectionHelpers.getField(m_service.get(), "m_fIsServiceRunning"));
		ChatService.actionAddNotifyArchiveId(m_app, inbox().m_lArchiveId);
		ChatService.actionAddNotifyArchiveId(m_app, m_db.getArchiveId(m_account.ID, "system\\feeds").getObject());
		Intent intent;
		while ((intent = Shadows.shadowOf(m_app).getNextStartedService()) != null)
			m_service.withIntent(intent).startCommand(0, 3);
		// the service's watchdog connects again after its 20 s check
		waitFor("reconnect", () -> {
			Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
			synchronized (al)
			{
				return !al.isEmpty() && al.get(0) != session;
			}
		});
		waitFor("inbox and feeds watched again", () -> watched("in") && watched("system\\feeds"));
	}

	/** A watch request cut off by the stop during the splash holds up neither the next start's requests nor a queued chat message. */
	@Test
	public void afterAStopDuringTheSplashTheInboxIsWatchedAtOnceAndAQueuedChatMessageIsSent() throws Exception
	{
		m_account.VIntern = 855;
		m_account.saveSettings();
		startApp();
		// the service the app started first got the root's watch request
		while (Shadows.shadowOf(m_app).getNextStartedService() != null);
		Store.Chat chat = new Store.Chat();
		synchronized (m_store)
		{
			chat.m_nId = m_store.nextId();
			chat.m_alUsers.addAll(java.util.Arrays.asList(1, 2));
			m_store.m_alChats.add(chat);
		}
		// the first service took the root's watch request for sending when the stop cut its write off; a chat message waits behind it
		IntellegentQueue queue = IntellegentQueue.getInstance();
		SendQueueItem watch = new SendQueueItem(1);
		watch.m_spn = new SPNotification();
		watch.m_spn.eSPNType = PdaCmdHeader.eSPNTypes.ADD_ARCHIVE_NOTIFICATION;
		watch.m_spn.m_lArchiveId = m_db.getArchiveId(m_account.ID, "").getObject();
		watch.m_baExtraData = new ArchiveNotify().getAsByteArray();
		queue.add(watch, -1);
		assertNotNull(queue.getNextAfterTime());
		byte[] ba = ChatTest.chatFrame(chat.m_nId, 1, "Back soon", false);
		SendQueueItem message = new SendQueueItem(5);
		message.m_spn = new SPNotification();
		message.m_spn.fillFromByteArray(ba);
		message.m_baExtraData = java.util.Arrays.copyOfRange(ba, 120, ba.length);
		queue.add(message, 7);
		// the app's stop, then its start after the splash with the inbox
		ChatService.actionStop(m_app);
		stopChatService(Robolectric.buildService(ChatService.class, Shadows.shadowOf(m_app).getNextStartedService()).create().startCommand(0, 1));
		ChatService.actionStart(m_app, new long[] { inbox().m_lArchiveId });
		startChatService();
		waitFor("chat message sent", () -> m_server.chats().contains(chat.m_nId + " 0 [1, 2]: 1:Back soon"));
	}

	@Test
	public void theHourlyCheckFindsWhatTheNotifierMissedAndUpdatesTheWholeInbox() throws Exception
	{
		ListView list = startApp();
		startChatService();
		Store.Item gone = serverItem("Quarterly report"), read = serverItem("Lunch on Friday?");
		assertTrue(subjects().contains("Quarterly report"));
		assertFalse(m_db.getMessageFromDb(read.m_nSRPos, "in", m_account.ID).getObject().tMinSRValues.isViewed());
		// changes the notifier does not tell of
		synchronized (m_store)
		{
			Store.Listener listener = m_store.m_listener;
			m_store.m_listener = null;
			m_store.remove(gone);
			read.m_nStatus |= 0x100;
			m_store.touch(read);
			mailArrives("Budget 2025");
			m_store.m_listener = listener;
		}
		// the hourly alarm: the newest mail differs from the app's, so the inbox is updated in full
		AlarmManager am = (AlarmManager) m_app.getSystemService(Context.ALARM_SERVICE);
		m_service.withIntent(Shadows.shadowOf(Shadows.shadowOf(am).getNextScheduledAlarm().operation).getSavedIntent()).startCommand(0, 2);
		// done once the app's inbox holds just the server's mails, the one read there marked read, and the list shows them all
		List<String> alServer = m_server.folder("in").stream().map(m -> m.get("subject")).sorted().collect(java.util.stream.Collectors.toList());
		waitFor("inbox updated", () -> subjects().stream().sorted().collect(java.util.stream.Collectors.toList()).equals(alServer)
			&& m_db.getMessageFromDb(read.m_nSRPos, "in", m_account.ID).getObject().tMinSRValues.isViewed()
			&& alServer.stream().allMatch(str -> row(list, str) >= 0) && row(list, "Quarterly report") < 0);
		assertCountsAsOnServer();
	}

}
