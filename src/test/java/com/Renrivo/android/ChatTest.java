package com.Renrivo.android;

import static org.junit.Assert.*;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.Renrivo.android.Helpers.DBOperations;
import com.Renrivo.android.Helpers.StaticMethods;
import com.Renrivo.android.Helpers.StaticMethodsLocal;
import com.Renrivo.android.basis.ByteOrder;
import com.Renrivo.android.basis.PdaCmdHeader;
import com.Renrivo.android.basis.Settings;
import com.Renrivo.android.basis.TPdaReqInfo;
import com.Renrivo.android.chat.ChatConversation;
import com.Renrivo.android.chat.ChatHolder;
import com.Renrivo.android.chat.ChatService;
import com.Renrivo.android.chat.ChatUser;
import com.Renrivo.android.chat.SLChatSend;
import com.Renrivo.android.chat.SPNotification;
import com.Renrivo.android.chat.TRequestPacket;
import com.Renrivo.android.david.David;
import com.Renrivo.android.david.EmailView;
import com.Renrivo.android.david.LiveCommentView;
import com.Renrivo.android.david.MainView;
import com.Renrivo.android.david.R;
import com.Renrivo.android.david.TeamChatUsersSelectionView;
import com.Renrivo.android.david.TeamChatsSelectionView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.Arrays;
import java.util.Base64;

/** Jobs 14 and 15: live comments on a message and the team chat, through ChatService and the notifier socket. */
public class ChatTest extends StandinTestCase
{
	private ServiceController<ChatService> m_chatService;
	private Socket m_benSocket;

	/** The service's threads and its send queue (a singleton) would outlive the test otherwise. */
	@After
	public void stopChat() throws Exception
	{
		if (m_chatService != null)
			stopChatService(m_chatService);
		if (m_benSocket != null)
			m_benSocket.close();
	}

	/** Runs the ChatService starts the app asked for (Robolectric only records them). */
	private void runChatService()
	{
		Intent intent;
		while ((intent = Shadows.shadowOf((Application) David.m_theApplicationContext).getNextStartedService()) != null)
		{
			if (!ChatService.class.getName().equals(intent.getComponent() == null ? null : intent.getComponent().getClassName()))
				continue;
			if (m_chatService == null)
				m_chatService = Robolectric.buildService(ChatService.class, intent).create();
			m_chatService.withIntent(intent).startCommand(0, 1);
		}
	}

	/**
	 * The account has logged in before: the server's version is known, chat messages go by HTTP and one
	 * thread handles the socket.
	 */
	@Before
	public void loggedInBefore()
	{
		m_account.VIntern = 855;
		m_account.saveSettings();
	}

	/** An account's first session: the server's version is not stored yet, so the socket's replies are handled as for servers before 849. */
	private void firstSession()
	{
		m_account.VIntern = new Settings(-3).VIntern;
		m_account.saveSettings();
	}

	/** The comments a live comment / chat screen (or the tablet's pane) shows, one per line. */
	private static String comments(Activity _view)
	{
		android.widget.LinearLayout ll = _view.findViewById(R.id.llLiveCommentContentContainer);
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < ll.getChildCount(); i++)
		{
			TextView tv = ll.getChildAt(i).findViewById(R.id.tvLiveCommentContent);
			if (tv != null)
				sb.append(tv.getText()).append('\n');
		}
		return sb.toString();
	}

	/**
	 * The main thread hands the service the thread to load, then is busy until the server's chat id has
	 * arrived, as on a slow phone: the history's broadcast, made under the id from before, comes after it.
	 */
	private static void chatGetsItsIdBeforeTheMainThreadRuns()
	{
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		long lEnd = System.currentTimeMillis() + 20000;
		while (David.mChatHolder.getConversationForJobID(501) == null || David.mChatHolder.getConversationForJobID(501).getmConversationID() != 7)
		{
			assertTrue("chat started", System.currentTimeMillis() < lEnd);
			try { Thread.sleep(20); } catch (InterruptedException e) { }
		}
	}

	private static void send(Activity _view, String _strText)
	{
		((EditText) _view.findViewById(R.id.etLiveCommentInputContainerMessageInput)).setText(_strText);
		_view.findViewById(R.id.bttnLiveCommentInputContainerSendMessage).performClick();
	}

	/** Ben's notifier socket, opened as the app opens its own: he is online. */
	private OutputStream benOnline() throws Exception
	{
		m_benSocket = new Socket("127.0.0.1", m_server.getPort());
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		baos.write(TPdaReqInfo.createTpdaReqInfo((short) 804, 16, 0, 0, 0));
		baos.write(ByteOrder.IntegerToIntelDWORD(0x0100002E));
		OutputStream os = m_benSocket.getOutputStream();
		os.write(("POST /pda.htm HTTP/1.1\r\nAuthorization: Basic " + Base64.getEncoder().encodeToString("ben:secret".getBytes())
			+ "\r\nContent-Length: " + baos.size() + "\r\n\r\n").getBytes());
		os.write(baos.toByteArray());
		return os;
	}

	/** A chat message frame as ChatService builds it: SPNotification + TRequestPacket with SLChatSend. */
	static byte[] chatFrame(int _nConversationId, int _nSender, String _strText, boolean _fMore)
	{
		SLChatSend send = new SLChatSend();
		send.slChatStructBase.setbFlags((byte) (_fMore ? 1 : 0));
		send.setDwConversationId(_nConversationId);
		send.setDwSenderId(_nSender);
		send.setLlTime(1700000000123L);
		send.setcChars(send.setSzText(_strText.getBytes(), 0));
		TRequestPacket req = new TRequestPacket();
		req.What = 202;
		req.FuncNr = 3;
		req.GID = _nConversationId;
		req.UID = _nSender;
		req.setUnionByteArray(send.getAsByteArray());
		SPNotification spn = new SPNotification();
		spn.eSPNType = PdaCmdHeader.eSPNTypes.CHATMESSAGE;
		spn.dwDataSize = TRequestPacket.STRUCT_SIZE;
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		baos.writeBytes(spn.getAsByteArray());
		baos.writeBytes(req.getAsByteArray());
		return baos.toByteArray();
	}

	@Test
	public void liveCommentThreadLoadsAndCommentIsSent()
	{
		MainView main = (MainView) startMainScreen(false);
		runChatService();
		Intent intent = FaxVoiceTickerTest.open(main, "Office move next week");
		assertEquals(LiveCommentView.class.getName(), intent.getComponent().getClassName());
		ActivityController<LiveCommentView> controller = Robolectric.buildActivity(LiveCommentView.class, intent).create();
		chatGetsItsIdBeforeTheMainThreadRuns();
		LiveCommentView view = controller.start().postCreate(null).resume().visible().get();
		waitFor("thread on the first open", () -> comments(view).equals("Next to the kitchen, I think.\nWhere will the printers go?\n"));
		assertEquals("Cole Ben", ((TextView) view.findViewById(R.id.fftvLiveCommentTopBarReceivers)).getText().toString());
		send(view, "Fine with me.");
		waitFor("thread", () -> comments(view).equals("Fine with me.\nNext to the kitchen, I think.\nWhere will the printers go?\n"));
		assertTrue(m_server.chats().get(0).endsWith("| 1:Next to the kitchen, I think. | 1:Fine with me."));
	}

	/** Each row of a thread shows its sender and its time apart, both whole. */
	@Test
	@Config(qualifiers = "w360dp-h640dp-hdpi")
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void threadRowsShowSenderAndTimeApart()
	{
		MainView main = (MainView) startMainScreen(false);
		runChatService();
		LiveCommentView view = Robolectric.buildActivity(LiveCommentView.class, FaxVoiceTickerTest.open(main, "Office move next week")).setup().get();
		waitFor("chat started", () -> David.mChatHolder.getConversationForJobID(501) != null && David.mChatHolder.getConversationForJobID(501).getmConversationID() == 7);
		send(view, "Fine with me.");
		waitFor("thread", () -> comments(view).equals("Fine with me.\nNext to the kitchen, I think.\nWhere will the printers go?\n"));
		drawOnce(view);
		android.widget.LinearLayout ll = view.findViewById(R.id.llLiveCommentContentContainer);
		int nRows = 0;
		for (int i = 0; i < ll.getChildCount(); i++)
		{
			TextView sender = ll.getChildAt(i).findViewById(R.id.tvLiveCommentSender), date = ll.getChildAt(i).findViewById(R.id.tvLiveCommentDate);
			if (sender == null)
				continue;
			nRows++;
			assertTrue(sender.isShown() && date.isShown() && sender.length() > 0 && date.length() > 0);
			assertWhole(sender);
			assertWhole(date);
			assertTrue(sender.getText() + " " + sender.getRight() + " > " + date.getText() + " " + date.getLeft(), sender.getRight() <= date.getLeft());
		}
		assertEquals(3, nRows);
	}

	@Test
	public void teamChatWithChosenUserSendsAndReceives() throws Exception
	{
		OutputStream ben = benOnline();
		MainView main = (MainView) startMainScreen(false);
		runChatService();
		TeamChatsSelectionView chats = Robolectric.buildActivity(TeamChatsSelectionView.class, new Intent(main, TeamChatsSelectionView.class)).setup().get();
		ListView lvChats = chats.findViewById(R.id.lvChatsList);
		assertEquals(0, lvChats.getAdapter().getCount());
		chats.findViewById(R.id.bttnPlusOverlay).performClick();
		TeamChatUsersSelectionView users = Robolectric.buildActivity(TeamChatUsersSelectionView.class, Shadows.shadowOf(chats).getNextStartedActivity()).setup().get();
		ListView lvUsers = users.findViewById(R.id.lvUserList);
		waitFor("users", () -> row(lvUsers, "Cole Ben") == 0);
		lvUsers.performItemClick(lvUsers.getAdapter().getView(0, null, lvUsers), 0, 0);
		users.findViewById(R.id.bttnTeamChatViewStart).performClick();
		LiveCommentView chat = Robolectric.buildActivity(LiveCommentView.class, Shadows.shadowOf(users).getNextStartedActivity()).setup().get();
		assertEquals("Cole Ben", ((TextView) chat.findViewById(R.id.fftvLiveCommentTopBarReceivers)).getText().toString());
		send(chat, "Hello Ben");
		waitFor("sent", () -> comments(chat).equals("Hello Ben\n"));
		String strChat = m_server.chats().get(1);
		assertTrue(strChat, strChat.matches("\\d+ 0 \\[1, 2\\]: 1:Hello Ben"));

		// Ben's answer comes in two parts, as a long message does
		ben.write(chatFrame(Integer.parseInt(strChat.split(" ")[0]), 2, "Hi ", true));
		ben.write(chatFrame(Integer.parseInt(strChat.split(" ")[0]), 2, "Anna", false));
		waitFor("received", () -> comments(chat).equals("Hello Ben\nHi Anna\n"));
		waitFor("chat list", () -> lvChats.getAdapter().getCount() == 1);
		assertTrue(texts(lvChats.getAdapter().getView(0, null, lvChats)).matches("Cole Ben\\|.*Hi Anna\n?\\|.*"));

		// when the chat service stops, the transcript is kept on the server
		ChatService.actionStop(main);
		runChatService();
		waitFor("transcript", () -> m_server.folder("in").get(0).get("subject").equals("TeamChat mit Cole Ben"));
		assertTrue(m_server.folder("in").get(0).get("html").matches("(?s).*Hello Ben.*Hi Anna.*"));
	}

	/**
	 * The user list's Start button shows only while a user is chosen: nobody chosen, no chat to start.
	 * The list is open before the chat service has brought the users: they show as they come.
	 */
	@Test
	public void teamChatStartButtonShowsOnlyWhileAUserIsChosen() throws Exception
	{
		benOnline();
		MainView main = (MainView) startMainScreen(false);
		TeamChatsSelectionView chats = Robolectric.buildActivity(TeamChatsSelectionView.class, new Intent(main, TeamChatsSelectionView.class)).setup().get();
		chats.findViewById(R.id.bttnPlusOverlay).performClick();
		TeamChatUsersSelectionView users = Robolectric.buildActivity(TeamChatUsersSelectionView.class, Shadows.shadowOf(chats).getNextStartedActivity()).setup().get();
		View start = users.findViewById(R.id.bttnTeamChatViewStart);
		ListView lvUsers = users.findViewById(R.id.lvUserList);
		runChatService();
		waitFor("users", () -> row(lvUsers, "Cole Ben") == 0);
		assertNotEquals(View.VISIBLE, start.getVisibility());
		lvUsers.performItemClick(lvUsers.getAdapter().getView(0, null, lvUsers), 0, 0);
		assertEquals(View.VISIBLE, start.getVisibility());
		lvUsers.performItemClick(lvUsers.getAdapter().getView(0, null, lvUsers), 0, 0);
		assertNotEquals(View.VISIBLE, start.getVisibility());
	}

	/** In an account's first session Ben's quick lines come in together: each is handled once, in order. */
	@Test
	public void chatStartedByAnotherUserShowsAllHisQuickMessages() throws Exception
	{
		firstSession();
		OutputStream ben = benOnline();
		MainView main = (MainView) startMainScreen(false);
		runChatService();
		waitFor("chat users", () -> !David.mChatHolder.getChatUserNameFromID(2).isEmpty());
		// Ben has started a chat with Anna; the app learns of it from his first message
		standin.Store.Chat chat = new standin.Store.Chat();
		standin.Store store = org.robolectric.util.ReflectionHelpers.getField(m_server, "m_store");
		synchronized (store)
		{
			chat.m_nId = store.nextId();
			chat.m_alUsers.addAll(Arrays.asList(2, 1));
			store.m_alChats.add(chat);
		}
		for (int i = 1; i <= 5; i++)
			ben.write(chatFrame(chat.m_nId, 2, "Line " + i, false));
		TeamChatsSelectionView chats = Robolectric.buildActivity(TeamChatsSelectionView.class, new Intent(main, TeamChatsSelectionView.class)).setup().get();
		ListView lvChats = chats.findViewById(R.id.lvChatsList);
		waitFor("chat list", () -> lvChats.getAdapter().getCount() == 1);
		lvChats.performItemClick(lvChats.getAdapter().getView(0, null, lvChats), 0, 0);
		LiveCommentView view = Robolectric.buildActivity(LiveCommentView.class, Shadows.shadowOf(chats).getNextStartedActivity()).setup().get();
		waitFor("all five", () -> comments(view).equals("Line 1\nLine 2\nLine 3\nLine 4\nLine 5\n"));
	}

	/** The mail "Quarterly report" (no thread yet) opened and its live comments button tapped, once its thread has the server's id. */
	private LiveCommentView liveCommentsOfQuarterlyReport(MainView _main)
	{
		waitFor("chat users", () -> !David.mChatHolder.getChatUserNameFromID(2).isEmpty());
		LiveCommentView view = openLiveCommentsOfQuarterlyReport(_main);
		int nJob = Integer.parseInt(entry("in", "Quarterly report").get("job"));
		waitFor("chat started", () -> David.mChatHolder.getConversationForJobID(nJob) != null && David.mChatHolder.getConversationForJobID(nJob).getmConversationID() > 0);
		return view;
	}

	private LiveCommentView openLiveCommentsOfQuarterlyReport(MainView _main)
	{
		EmailView mail = Robolectric.buildActivity(EmailView.class, FaxVoiceTickerTest.open(_main, "Quarterly report")).setup().get();
		WebView wv = mail.findViewById(R.id.wvEmailViewBody1);
		waitFor("body", () -> Shadows.shadowOf(wv).getLastLoadDataWithBaseURL() != null);
		// the host renders nothing: the page is done once loaded
		Shadows.shadowOf(wv).getWebViewClient().onPageFinished(wv, null);
		View button = mail.findViewById(R.id.bttnEmailViewBottomLiveComments);
		waitFor("live comments button", () -> button.getVisibility() == View.VISIBLE);
		button.performClick();
		return Robolectric.buildActivity(LiveCommentView.class, Shadows.shadowOf(mail).getNextStartedActivity()).setup().get();
	}

	/** While the mail's thread is not started, a comment in another conversation leaves its live comments open, on phone and tablet. */
	@Test
	public void otherConversationsCommentLeavesTheLiveCommentsOfAMailWithoutThreadOpen() throws Exception
	{
		for (boolean fTablet : new boolean[] { false, true })
		{
			Activity main = startMainScreen(fTablet);
			runChatService();
			waitFor("chat users", () -> !David.mChatHolder.getChatUserNameFromID(2).isEmpty());
			// no service is left to start the mail's thread
			stopChatService(m_chatService);
			m_chatService = null;
			Activity view = main;
			if (fTablet)
			{
				ListView list = ((PullToRefreshListView) main.findViewById(R.id.lvMessageList)).getRefreshableView();
				waitFor("inbox", () -> row(list, "Quarterly report") >= 0);
				tap(list, "Quarterly report");
				waitFor("body", () -> main.findViewById(R.id.wvEmailViewBody) != null && Shadows.shadowOf((WebView) main.findViewById(R.id.wvEmailViewBody)).getLastLoadDataWithBaseURL() != null);
				WebView wv = main.findViewById(R.id.wvEmailViewBody);
				Shadows.shadowOf(wv).getWebViewClient().onPageFinished(wv, null);
				View button = main.findViewById(R.id.bttnEmailViewBottomLiveComments);
				waitFor("live comments button", () -> button.getVisibility() == View.VISIBLE);
				button.performClick();
				waitFor("live comments", () -> main.findViewById(R.id.fftvLiveCommentTitle) != null);
			}
			else
				view = openLiveCommentsOfQuarterlyReport((MainView) main);
			view.sendBroadcast(new Intent(ChatService.BM_NEW_LIVE_COMMENT).putExtra("INTENT_EXTRA_LIVE_COMMENT_CONVERSATION_ID", 505));
			Shadows.shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(300);
			assertNull(Shadows.shadowOf(view).getNextStartedActivity());
		}
	}

	@Test
	public void firstCommentOnMailStartsItsThreadAndLongTextArrivesWhole()
	{
		MainView main = (MainView) startMainScreen(false);
		runChatService();
		LiveCommentView view = liveCommentsOfQuarterlyReport(main);
		assertEquals("Cole Ben", ((TextView) view.findViewById(R.id.fftvLiveCommentTopBarReceivers)).getText().toString());
		String strJob = entry("in", "Quarterly report").get("job");
		// one byte more than a part of a chat message (398 bytes)
		String strLong = "0123456789".repeat(39) + "012345678";
		send(view, strLong);
		waitFor("sent", () -> m_server.chats().get(1).endsWith("8"));
		assertEquals(m_server.chats().get(1), strJob + " [1, 2]: 1:" + strLong, m_server.chats().get(1).split(" ", 2)[1]);
	}

	/** In an account's first session the replies that come together as the thread starts are each handled once, in order: the thread gets its id. */
	@Test
	public void firstSessionsFirstCommentOnMailReachesTheServerAndTheThread()
	{
		firstSession();
		MainView main = (MainView) startMainScreen(false);
		runChatService();
		LiveCommentView view = liveCommentsOfQuarterlyReport(main);
		send(view, "Who reads it first?");
		waitFor("sent", () -> m_server.chats().size() == 2 && m_server.chats().get(1).endsWith("]: 1:Who reads it first?") && comments(view).equals("Who reads it first?\n"));
	}

	@Test
	public void chatFrameRoundTripsInTheLayoutTheServerReads()
	{
		byte[] ba = chatFrame(505, 1, "Hallo", true);
		assertEquals(SPNotification.STRUCT_SIZE + TRequestPacket.STRUCT_SIZE, ba.length);
		// SPNotification: type @4, data size @12; TRequestPacket: What @30, FuncNr @32, GID @44, UID @49, SLChatSend @64 (text @24)
		assertArrayEquals(new int[] { 5, 576, 202, 3, 505, 1 }, new int[] { ba[4], StaticMethods.getNextIntValue(ba, 12), StaticMethods.getNextShortValue(ba, 150),
			StaticMethods.getNextShortValue(ba, 152), StaticMethods.getNextIntValue(ba, 164), StaticMethods.getNextIntValue(ba, 169) });
		assertEquals("Hallo", new String(ba, 184 + 24, 5));
		SPNotification spn = new SPNotification();
		assertEquals(120, spn.fillFromByteArray(ba));
		assertEquals(PdaCmdHeader.eSPNTypes.CHATMESSAGE, spn.eSPNType);
		TRequestPacket req = new TRequestPacket();
		assertEquals(576, req.fillFromByteArray(Arrays.copyOfRange(ba, 120, ba.length)));
		SLChatSend send = new SLChatSend();
		send.fillFromByteArray(req.getUnionByteArray());
		assertEquals("Hallo", send.getDataAsString());
		assertEquals(1700000000123L, send.getLlTime());
		assertFalse(send.slChatStructBase.isComplete());
		// a frame of an unknown type, or a cut one, is refused (the service then connects anew)
		ba[4] = 17;
		assertEquals(-1, new SPNotification().fillFromByteArray(ba));
		assertEquals(-1, new SPNotification().fillFromByteArray(new byte[119]));
	}

	@Test
	public void pendingChatsAndTeamChatListFollowTheirEntries()
	{
		David.m_settings = StaticMethodsLocal.getGlobalSettings();
		ChatHolder holder = David.mChatHolder;
		ChatConversation live = holder.addEmptyConversation(501);
		live.setmJobID(501);
		// a chat still waiting for its id is taken again for the same entry, not for another one or a team chat
		assertSame(live, holder.addEmptyConversation(501));
		ChatConversation team = holder.addEmptyConversation(0);
		assertNotSame(live, team);
		// the id of the next START_CHAT goes to the oldest waiting chat
		assertSame(live, holder.getFirstEmptyConversation());
		live.setmConversationID(7);
		team.setmConversationID(9);
		assertEquals(Arrays.asList(team), holder.getChatConversations());
		// a frame the server sends again (e.g. from its queue after a new connection) is not shown twice
		SLChatSend send = new SLChatSend();
		send.fillFromByteArray(Arrays.copyOfRange(chatFrame(9, 2, "Hi", false), 184, 184 + SLChatSend.STRUCT_SIZE));
		team.addItem(send);
		team.addItem(send);
		assertEquals(1, team.mConversationItems.size());
		assertEquals("Hi\n", team.mConversationItems.get(0).getmText());
	}

	@Test
	public void chatUserListSortsByLastOrFirstName()
	{
		David.m_settings = StaticMethodsLocal.getGlobalSettings();
		David.m_settings.siteId = "site";
		DBOperations db = new DBOperations();
		db.openDb();
		for (String str : new String[] { "2 Cole Ben", "3 Adams Zoe" })
		{
			ChatUser user = new ChatUser();
			user.setmUID(Integer.parseInt(str.substring(0, 1)));
			user.setmName(str.substring(2));
			user.setLastName(str.split(" ")[1]);
			user.setmAllAddrs("");
			user.setmLoginCount(1);
			db.addChatUser("site", user, David.m_settings.ID);
		}
		TeamChatUsersSelectionView users = Robolectric.buildActivity(TeamChatUsersSelectionView.class, new Intent().putExtra("INTENT_EXTRA_NAME_FROM_PATH", "in")).setup().get();
		ListView lv = users.findViewById(R.id.lvUserList);
		assertEquals(0, row(lv, "Adams Zoe"));
		users.onOptionsItemSelected(new RoboMenuItem(0));
		// "Sort by": First Name
		Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		assertEquals(0, row(lv, "Cole Ben"));
	}

	@Test
	public void tabletShowsLiveCommentsBesideTheList()
	{
		Activity tablet = startMainScreen(true);
		runChatService();
		ListView list = ((PullToRefreshListView) tablet.findViewById(R.id.lvMessageList)).getRefreshableView();
		waitFor("inbox", () -> row(list, "Office move next week") >= 0);
		tap(list, "Office move next week");
		chatGetsItsIdBeforeTheMainThreadRuns();
		waitFor("thread on the first open", () -> comments(tablet).equals("Next to the kitchen, I think.\nWhere will the printers go?\n"));
		assertEquals("Cole Ben", ((TextView) tablet.findViewById(R.id.fftvLiveCommentReceivers)).getText().toString());
		assertEquals("Office move next week", ((TextView) tablet.findViewById(R.id.fftvLiveCommentTitle)).getText().toString());
		send(tablet, "Fine with me.");
		waitFor("thread", () -> comments(tablet).equals("Fine with me.\nNext to the kitchen, I think.\nWhere will the printers go?\n"));
	}
}
