package com.Renrivo.android;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.provider.Settings.Secure;

import com.Renrivo.android.basis.Settings;
import com.Renrivo.android.chat.ChatService;
import com.Renrivo.android.chat.IntellegentQueue;
import com.Renrivo.android.chat.QueueItem;
import com.Renrivo.android.Fragments.MessageListFragment;
import com.Renrivo.android.david.David;
import com.Renrivo.android.david.FragmentLayout;
import com.Renrivo.android.david.MainView;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.util.ReflectionHelpers;

import standin.StandinServer;

/**
 * Base of the tests: the stand-in server on a free loopback port and an account of the app
 * pointing at it (user anna), stored through the app's own Settings.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class StandinTestCase
{
	protected StandinServer m_server;
	protected Settings m_account;
	/** The main screens the test started (phone or tablet), in the order of their creation. */
	private final java.util.List<android.app.Activity> m_alMainScreens = new java.util.ArrayList<android.app.Activity>();

	@Before
	public void startServer() throws Exception
	{
		m_server = StandinServer.start(0);
		// The app's static state outlives a test in Robolectric's class loader: start as a new process does.
		David.m_settings = null;
		David.m_eServerVersionOkStatus = David.eServerVersionOkStati.NOT_RUN_YET;
		David.m_strCurrentArchivePath = null;
		David.m_fShowFlipAnimation = true;
		ReflectionHelpers.setStaticField(David.class, "m_nStartedActivities", 0);
		for (Class<?> cls : new Class<?>[] { MainView.class, FragmentLayout.class, MessageListFragment.class, ChatService.class, IntellegentQueue.class, QueueItem.class })
		{
			for (Field field : cls.getDeclaredFields())
			{
				if (Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers()) && !field.getType().isPrimitive())
					ReflectionHelpers.setStaticField(field, field.getType().isEnum() ? Enum.valueOf((Class) field.getType(), field.getName().equals("m_eBottomButtonPressed") ? "UNKNOWN" : "OFF") : null);
			}
		}
		Secure.putString(David.m_theApplicationContext.getContentResolver(), Secure.ANDROID_ID, "test-device");
		// The networks get their type names, as on a device (StaticMethods.hasNetworkConnection reads them).
		ConnectivityManager cm = (ConnectivityManager) David.m_theApplicationContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		for (NetworkInfo ni : cm.getAllNetworkInfo())
			ReflectionHelpers.setField(ni, "mTypeName", ni.getType() == ConnectivityManager.TYPE_WIFI ? "WIFI" : "MOBILE");
		org.robolectric.RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(new android.app.Application.ActivityLifecycleCallbacks()
		{
			@Override public void onActivityCreated(android.app.Activity _a, android.os.Bundle _bundle) { if (_a instanceof MainView || _a instanceof FragmentLayout) m_alMainScreens.add(_a); }
			@Override public void onActivityStarted(android.app.Activity _a) { }
			@Override public void onActivityResumed(android.app.Activity _a) { }
			@Override public void onActivityPaused(android.app.Activity _a) { }
			@Override public void onActivityStopped(android.app.Activity _a) { }
			@Override public void onActivitySaveInstanceState(android.app.Activity _a, android.os.Bundle _bundle) { }
			@Override public void onActivityDestroyed(android.app.Activity _a) { }
		});
		m_account = account("anna", "Anna");
		m_account.isDefaultAccount = true;
		m_account.isCurrent = true;
		m_account.saveSettings();
	}

	/** A new account of a user of the stand-in server (not saved yet). */
	protected Settings account(String _strUser, String _strAlias)
	{
		Settings settings = new Settings(-3);
		settings.serverIp = "127.0.0.1";
		settings.port = m_server.getPort();
		settings.isDefaultPort = false;
		settings.userName = _strUser;
		settings.password = "secret";
		settings.savePassword = true;
		settings.alias = _strAlias;
		settings.language = "eng";
		return settings;
	}

	@After
	public void stopServer()
	{
		// a main screen left open goes on comparing its folder tree, after 15 s, into a later test's database: it is left as the app leaves it
		for (android.app.Activity a : m_alMainScreens)
		{
			if (!a.isFinishing())
			{
				if (a instanceof MainView)
					((MainView) a).finishUpActivity();
				else
					((FragmentLayout) a).finishUpActivity();
			}
		}
		m_server.stop();
	}

	/** Stops the chat service and waits for its send/receive thread, which would go on into the next test. */
	protected static void stopChatService(org.robolectric.android.controller.ServiceController<ChatService> _service) throws InterruptedException
	{
		Thread thread = ReflectionHelpers.getField(_service.get(), "m_HandleReceiveAndSendThread");
		_service.destroy();
		if (thread != null)
			thread.join(5000);
	}

	/** Loads a folder's entry list from the server into the app's database, as the message list does. */
	protected void loadFolder(String _strPath)
	{
		int[] naResult = { Integer.MIN_VALUE };
		new com.Renrivo.android.eingangsbuch.MsgActionEntryList(m_account, (_nFrom, _nLength, _nError, _nHttp) -> naResult[0] = _nError)
			.updateEntryList(0, 50, _strPath, 0, 0L);
		waitFor("folder " + _strPath, () -> naResult[0] != Integer.MIN_VALUE);
		if (naResult[0] != -2)
			throw new AssertionError("loading " + _strPath + " failed: " + naResult[0]);
	}

	/** Runs the main looper until _condition holds, the app's threads working meanwhile. */
	protected static void waitFor(String _strWhat, java.util.function.BooleanSupplier _condition)
	{
		long lEnd = System.currentTimeMillis() + 20000;
		while (!_condition.getAsBoolean())
		{
			if (System.currentTimeMillis() > lEnd)
				throw new AssertionError("timed out waiting for " + _strWhat);
			Shadows.shadowOf(Looper.getMainLooper()).idle();
			try { Thread.sleep(20); } catch (InterruptedException e) { }
		}
	}

	/** The main screen the launcher opens (tablet or phone layout), logged in, its splash screen returned, its inbox shown. */
	protected android.app.Activity startMainScreen(boolean _fTablet)
	{
		new com.Renrivo.android.Helpers.Preferences(David.m_theApplicationContext).setPreference("PREF_IS_TABLET_LAYOUT", _fTablet);
		android.app.Activity chooser = org.robolectric.Robolectric.buildActivity(com.Renrivo.android.david.LayoutChooserView.class).setup().get();
		android.content.Intent intent = Shadows.shadowOf(chooser).getNextStartedActivity();
		Class<? extends android.app.Activity> cls = _fTablet ? com.Renrivo.android.david.FragmentLayout.class : com.Renrivo.android.david.MainView.class;
		android.app.Activity a = org.robolectric.Robolectric.buildActivity(cls, intent).setup().get();
		waitFor("login", () -> David.m_eServerVersionOkStatus == David.eServerVersionOkStati.YES);
		Shadows.shadowOf(a).receiveResult(Shadows.shadowOf(a).getNextStartedActivity(), android.app.Activity.RESULT_OK, null);
		inboxShown(a, _fTablet);
		return a;
	}

	/** Waits until the main screen's inbox list shows the mails its loading brought. */
	protected static void inboxShown(android.app.Activity _a, boolean _fTablet)
	{
		android.widget.ListView lv = ((com.handmark.pulltorefresh.library.PullToRefreshListView) _a.findViewById(_fTablet ? com.Renrivo.android.david.R.id.lvMessageList : com.Renrivo.android.david.R.id.lvMainViewInboxList)).getRefreshableView();
		waitFor("inbox", () -> lv.getCount() > lv.getHeaderViewsCount() + lv.getFooterViewsCount());
	}

	/** Drags the list down (refresh) or up (load more) by 600 px and lets go. */
	protected static void pull(com.handmark.pulltorefresh.library.PullToRefreshListView _ptr, boolean _fDown)
	{
		long t = android.os.SystemClock.uptimeMillis();
		float[] fa = { 400, _fDown ? 700 : 100, _fDown ? 1000 : -200 };
		for (int i = 0; i < 4; i++)
			_ptr.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + i, i == 0 ? android.view.MotionEvent.ACTION_DOWN : i == 3 ? android.view.MotionEvent.ACTION_UP : android.view.MotionEvent.ACTION_MOVE, 100, fa[Math.min(i, 2)], 0));
	}

	/** The texts a view (a list row) shows, joined by "|". */
	protected static String texts(android.view.View _v)
	{
		if (_v instanceof android.widget.TextView)
			return ((android.widget.TextView) _v).getText() + "|";
		StringBuilder sb = new StringBuilder();
		for (int i = 0; _v instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) _v).getChildCount(); i++)
			sb.append(texts(((android.view.ViewGroup) _v).getChildAt(i)));
		return sb.toString();
	}

	/** Position of the first row of a list that shows _strText. */
	protected static int row(android.widget.ListView _lv, String _strText)
	{
		for (int i = 0; _lv.getAdapter() != null && i < _lv.getAdapter().getCount(); i++)
		{
			if (texts(_lv.getAdapter().getView(i, null, _lv)).contains(_strText + "|"))
				return i;
		}
		return -1;
	}

	/** Taps a row of a message list, after the 500 ms for which the list ignores a next tap. */
	protected static void tap(android.widget.ListView _lv, String _strText)
	{
		try { Thread.sleep(600); } catch (InterruptedException e) { }
		int n = row(_lv, _strText);
		org.junit.Assert.assertTrue(_strText, n >= 0);
		_lv.performItemClick(_lv.getAdapter().getView(n, null, _lv), n, n);
	}

	/**
	 * Lays the screen out and draws it once, as a device shows it. The views' places and sizes are
	 * then those of the host's own layout (tests reading them run as a phone of 360x640 dp at hdpi
	 * with native graphics).
	 */
	protected static void drawOnce(android.app.Activity _a)
	{
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		android.view.View root = _a.getWindow().getDecorView();
		root.draw(new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(root.getWidth(), root.getHeight(), android.graphics.Bitmap.Config.ARGB_8888)));
	}

	/** _tv shows its text whole: one line as wide as the view's room for it at most, the view at least as high as the line. */
	protected static void assertWhole(android.widget.TextView _tv)
	{
		String str = _tv.getText().toString();
		android.text.Layout layout = _tv.getLayout();
		org.junit.Assert.assertNotNull(str, layout);
		org.junit.Assert.assertEquals(str + ": lines", 1, layout.getLineCount());
		org.junit.Assert.assertEquals(str + ": ellipsized", 0, layout.getEllipsisCount(0));
		int nRoom = _tv.getWidth() - _tv.getCompoundPaddingLeft() - _tv.getCompoundPaddingRight();
		org.junit.Assert.assertTrue(str + ": " + layout.getLineWidth(0) + " px of text in " + nRoom + " px", layout.getLineWidth(0) <= nRoom);
		int nLine = _tv.getCompoundPaddingTop() + layout.getHeight() + _tv.getCompoundPaddingBottom();
		org.junit.Assert.assertTrue(str + ": view " + _tv.getHeight() + " px high, its line " + nLine + " px", _tv.getHeight() >= nLine);
	}

	/** The server's entry with that subject in that folder, or null. */
	protected java.util.Map<String, String> entry(String _strFolder, String _strSubject)
	{
		return m_server.folder(_strFolder).stream().filter(m -> _strSubject.equals(m.get("subject"))).findFirst().orElse(null);
	}
}
