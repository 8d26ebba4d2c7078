package com.Renrivo.android;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.provider.Settings.Secure;

import com.Renrivo.android.basis.Settings;
import com.Renrivo.android.david.David;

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

	@Before
	public void startServer() throws Exception
	{
		m_server = StandinServer.start(0);
		// The app's static state outlives a test in Robolectric's class loader: start as a new process does.
		David.m_settings = null;
		David.m_eServerVersionOkStatus = David.eServerVersionOkStati.NOT_RUN_YET;
		Secure.putString(David.m_theApplicationContext.getContentResolver(), Secure.ANDROID_ID, "test-device");
		// The networks get their type names, as on a device (StaticMethods.hasNetworkConnection reads them).
		ConnectivityManager cm = (ConnectivityManager) David.m_theApplicationContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		for (NetworkInfo ni : cm.getAllNetworkInfo())
			ReflectionHelpers.setField(ni, "mTypeName", ni.getType() == ConnectivityManager.TYPE_WIFI ? "WIFI" : "MOBILE");
		m_account = new Settings(-3);
		m_account.serverIp = "127.0.0.1";
		m_account.port = m_server.getPort();
		m_account.isDefaultPort = false;
		m_account.userName = "anna";
		m_account.password = "secret";
		m_account.savePassword = true;
		m_account.alias = "Anna";
		m_account.language = "eng";
		m_account.isDefaultAccount = true;
		m_account.isCurrent = true;
		m_account.saveSettings();
	}

	@After
	public void stopServer()
	{
		m_server.stop();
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
}
