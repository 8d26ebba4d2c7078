package com.Renrivo.android;

import static org.junit.Assert.*;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.ViewAnimator;

import com.Renrivo.android.Helpers.Preferences;
import com.Renrivo.android.SplashScreen.SplashScreen;
import com.Renrivo.android.chat.ChatService;
import com.Renrivo.android.david.David;
import com.Renrivo.android.david.EditAccountDataView;
import com.Renrivo.android.david.FragmentLayout;
import com.Renrivo.android.david.LayoutChooserView;
import com.Renrivo.android.david.MainView;
import com.Renrivo.android.david.R;
import com.Renrivo.android.david.SelectAccountView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StartTest extends StandinTestCase
{
	/** The launcher screen; returns the main screen it started, set up. */
	static <T extends Activity> ActivityController<T> launch(Class<T> _clsExpected)
	{
		LayoutChooserView chooser = Robolectric.buildActivity(LayoutChooserView.class).setup().get();
		Intent next = Shadows.shadowOf(chooser).getNextStartedActivity();
		assertEquals(_clsExpected.getName(), next.getComponent().getClassName());
		assertTrue(chooser.isFinishing());
		return Robolectric.buildActivity(_clsExpected, next).setup();
	}

	/**
	 * Runs the splash screen the main screen started until it ends, the main screen stopped
	 * meanwhile, and hands its result back; returns the result code.
	 */
	static int runSplash(ActivityController<? extends Activity> _main)
	{
		ShadowActivity shadow = Shadows.shadowOf(_main.get());
		ShadowActivity.IntentForResult[] started = { null };
		waitFor("splash started", () -> (started[0] = shadow.getNextStartedActivityForResult()) != null);
		assertEquals(SplashScreen.class.getName(), started[0].intent.getComponent().getClassName());
		assertEquals(1, started[0].requestCode);
		// in the order a device runs it: the splash starts before the main screen stops, and the
		// main screen is back before the splash stops
		_main.pause();
		ActivityController<SplashScreen> splash = Robolectric.buildActivity(SplashScreen.class, started[0].intent).setup();
		_main.stop();
		waitFor("splash end", () -> {
			Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
			return splash.get().isFinishing();
		});
		int nResult = Shadows.shadowOf(splash.get()).getResultCode();
		splash.pause();
		_main.restart();
		shadow.receiveResult(started[0].intent, nResult, null);
		_main.resume();
		splash.stop().destroy();
		return nResult;
	}

	/** All texts the rows of a list show. */
	static String rowTexts(ListView _lv)
	{
		StringBuilder sb = new StringBuilder();
		for (int i = 0; _lv.getAdapter() != null && i < _lv.getAdapter().getCount(); i++)
			sb.append(texts(_lv.getAdapter().getView(i, null, _lv)));
		return sb.toString();
	}

	/** The actions of the services started so far. */
	static String startedServices()
	{
		StringBuilder sb = new StringBuilder();
		Intent intent;
		while ((intent = Shadows.shadowOf((Application) David.m_theApplicationContext).getNextStartedService()) != null)
			sb.append(intent.getAction()).append('|');
		return sb.toString();
	}

	@Test
	public void phoneStartShowsSplashLogsInAndShowsInboxAndFolders()
	{
		ActivityController<MainView> c = launch(MainView.class);
		assertEquals(Activity.RESULT_OK, runSplash(c));
		MainView main = c.get();
		assertEquals(David.eServerVersionOkStati.YES, David.m_eServerVersionOkStatus);
		// the splash's return flips the screen from its start page to the lists
		assertEquals(1, ((ViewAnimator) main.findViewById(R.id.vfMain)).getDisplayedChild());
		ListView inbox = ((PullToRefreshListView) main.findViewById(R.id.lvMainViewInboxList)).getRefreshableView();
		waitFor("inbox", () -> rowTexts(inbox).contains("Quarterly report"));
		// the chat service runs and watches the inbox
		String strServices = startedServices();
		assertTrue(strServices.contains(ChatService.ACTION_START_SERVICE) && strServices.contains(ChatService.ACTION_ADD_ARCHIVE_ID));
		main.findViewById(R.id.bttnMainBottomFoldersNative).performClick();
		ListView folders = main.findViewById(R.id.lvMainViewFolderList);
		waitFor("folders", () -> rowTexts(folders).contains("Tasks"));
		assertEquals(View.VISIBLE, folders.getVisibility());
	}

	@Test
	public void tabletStartShowsFolderTreeAndInbox()
	{
		new Preferences(David.m_theApplicationContext).setPreference("PREF_IS_TABLET_LAYOUT", true);
		ActivityController<FragmentLayout> c = launch(FragmentLayout.class);
		assertEquals(Activity.RESULT_OK, runSplash(c));
		FragmentLayout main = c.get();
		ListView folders = main.findViewById(R.id.lvFolderList);
		waitFor("folders", () -> rowTexts(folders).contains("Tasks"));
		ListView inbox = ((PullToRefreshListView) main.findViewById(R.id.lvMessageList)).getRefreshableView();
		waitFor("inbox", () -> rowTexts(inbox).contains("Lunch on Friday?"));
		// the chat service runs and watches the inbox
		String strServices = startedServices();
		assertTrue(strServices.contains(ChatService.ACTION_START_SERVICE) && strServices.contains(ChatService.ACTION_ADD_ARCHIVE_ID));
	}

	/** No account yet: after the splash the account selection opens, and from it the form for a new account. */
	@Test
	public void withoutAccountTheAccountSelectionOpens()
	{
		m_account.removeSettings();
		ActivityController<MainView> c = launch(MainView.class);
		runSplash(c);
		Intent select = AccountsTest.started(c.get(), SelectAccountView.class);
		SelectAccountView sav = Robolectric.buildActivity(SelectAccountView.class, select).setup().get();
		Intent edit = Shadows.shadowOf(sav).getNextStartedActivity();
		assertEquals(EditAccountDataView.class.getName(), edit.getComponent().getClassName());
		assertEquals(-3, edit.getIntExtra("SettingsId", 0));
	}

	/** A server whose required module is not activated answers 505: the start goes to the account selection with the notice. */
	@Test
	public void serverWithoutTheModuleSendsToTheAccountSelection() throws Exception
	{
		try (ServerSocket ss = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1")))
		{
			new Thread(() -> answer505(ss)).start();
			m_account.port = ss.getLocalPort();
			m_account.saveSettings();
			ActivityController<MainView> c = launch(MainView.class);
			runSplash(c);
			Intent select = AccountsTest.started(c.get(), SelectAccountView.class);
			assertEquals(David.eServerVersionOkStati.NO, David.m_eServerVersionOkStatus);
			Robolectric.buildActivity(SelectAccountView.class, select).setup();
			AccountsTest.alert("is not activated on server 127.0.0.1");
		}
	}

	private static void answer505(ServerSocket _ss)
	{
		try
		{
			while (true)
			{
				try (Socket socket = _ss.accept())
				{
					DataInputStream dis = new DataInputStream(socket.getInputStream());
					String strHead = "";
					while (!strHead.endsWith("\r\n\r\n"))
						strHead += (char) dis.readUnsignedByte();
					Matcher m = Pattern.compile("(?i)content-length: *(\\d+)").matcher(strHead);
					dis.readFully(new byte[m.find() ? Integer.parseInt(m.group(1)) : 0]);
					socket.getOutputStream().write("HTTP/1.1 505 Not activated\r\nContent-Length: 0\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
				}
			}
		}
		catch (IOException _e)
		{
			// closed at the end of the test
		}
	}
}
