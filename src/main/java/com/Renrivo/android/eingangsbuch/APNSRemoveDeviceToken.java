/*
 * Asks the server, on a background thread, to remove this device's identifier, and reports the
 * outcome as an error code plus HTTP status through ICallbackRemoveDeviceToken. removeDeviceToken
 * reads the device ID, copies the settings and starts the thread. run sends a request-info header
 * followed by two commands, then maps the response or any exception to a code. stopNetworking
 * raises m_fStop and aborts the live connection, so run reports code 13 instead of an error. Every
 * report goes through localCallback and is dropped unless the caller asked for callbacks.
 */
package com.Renrivo.android.eingangsbuch;

import android.text.TextUtils;

import com.Renrivo.android.Helpers.ActionHelper;
import com.Renrivo.android.Helpers.Logger;
import com.Renrivo.android.Helpers.StaticMethods;
import com.Renrivo.android.basis.MyHttpConnection;
import com.Renrivo.android.basis.Settings;
import com.Renrivo.android.basis.TPdaReqInfo;
import com.Renrivo.android.david.David;
import com.Renrivo.android.interfaces.ICallbackRemoveDeviceToken;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;

import javax.security.cert.CertificateException;

public class APNSRemoveDeviceToken extends ActionHelper implements Runnable
{
	private MyHttpConnection m_httpCon;
	
	public boolean m_fRunning;
	public boolean m_fStop;
	private ICallbackRemoveDeviceToken m_callback;
	
	/**
	 * When false, localCallback swallows every result, so the removal runs silently.
	 */
	private boolean m_fCallback;
	private String m_strDeviceID;
	private Settings m_settings;

	public APNSRemoveDeviceToken(ICallbackRemoveDeviceToken _callback)
	{
		Logger.enter(Logger.eLogLevel.VERBOSE);
		
		m_httpCon = null;
		m_fRunning = false;
		m_fStop = false;
		m_callback = _callback;
	}

	public void removeDeviceToken(Settings _settings, boolean _fCallback)
	{
		Logger.enter();

		m_fCallback = _fCallback;
		
		m_strDeviceID = StaticMethods.getDeviceId(David.m_theApplicationContext, false);
		
		if (TextUtils.isEmpty(m_strDeviceID))
		{
			// Without a device ID there is nothing to remove, so code 13 with HTTP_OK is reported
			// and no request is made.
			localCallback(13, HttpURLConnection.HTTP_OK);
		}
		else
		{
			// its own copy: the account's settings may be cleared while the request runs
			m_settings = new Settings(true);
			m_settings.fillCompletelyFromSettings(_settings);
			
			if (m_fRunning)
			{
				// A request is already in flight, so -1/-1 is reported and no second thread
				// starts.
				localCallback(-1, -1);
			}
			else
			{
				m_fRunning = true;
				Thread networking = new Thread(this);
				networking.start();
			}
		}
	}

	@Override
	public void run()
	{
		Logger.enter();
		m_fRunning = true;
		
		try
		{
			m_httpCon = MyHttpConnection.getNewMyHttpConnection(m_settings);
			ByteArrayOutputStream baos = new ByteArrayOutputStream();

			TPdaReqInfo tPdaReqInfoStruct = TPdaReqInfo.getNewRequestInfo();
			baos.write(tPdaReqInfoStruct.getTPdaReqInfo());
			
			// The two commands are appended after the header by the inherited AddRequestCommand;
			// the second carries the device ID.
			AddRequestCommand(baos, 16777267);
			AddRequestCommand(baos, 1140850755, m_strDeviceID);
			
 			m_httpCon.sendReceiveContent(baos.toByteArray());
 			baos.close();
 			
 			// isStop fires its own code-13 callback, so returning here avoids a second report.
 			if (isStop())
 			{
 				return;
 			}
 			
 			if (m_httpCon.getResponseCode() == HttpURLConnection.HTTP_OK)
 			{
 				// -2 with HTTP_OK is the success report; any other status is reported as code 4
 				// with that status.
 				localCallback(-2, HttpURLConnection.HTTP_OK);
 			}
 			else
 			{
 				localCallback(4, m_httpCon.getResponseCode());
 			}
		}
		catch (OutOfMemoryError _me)
		{
			if (isStop())
			{
				return;
			}
			localCallback(2, -1);
		}
		catch (CertificateException _ce)
		{
			// Passiert, wenn unbekanntes Zertifikat für die SSL/TLS Verbindung
			// vorliegt (selbst signiertes Zertifikat, etc.) 
			if (isStop())
			{
				return;
			}
			Logger.e("Ausnahme 096_0002: ", _ce);
			localCallback(6, -1);
		}
		catch (IOException _ioe)
		{
			if (isStop())
			{
				return;
			}
			Logger.e("Ausnahme 096_0003: ", _ioe);
			// IOExceptions that StaticMethods classifies as special map to code 7, all others to
			// code 1.
			if (StaticMethods.isSpecialIOException(_ioe))
			{
				Logger.d("Verbindung ist fehlgeschlagen. Grund: " + _ioe.getMessage());
				localCallback(7, -1);
			}
			else
			{
				localCallback(1, -1);
			}
		}
		catch (SecurityException _se)
		{
			// Passiert, wenn die App über keine Berechtigungen verfügt, auf das Internet zuzugreifen.
			if (isStop())
			{
				return;
			}
			Logger.e("Ausnahme 096_0004: ", _se);
			localCallback(3, -1);
		}
		catch (Exception _e)
		{
			if (isStop())
			{
				return;
			}
			Logger.e("Ausnahme 096_0005: ", _e);
			localCallback(0, -1);
		}
		finally
		{
			// Resetting both flags lets the next removeDeviceToken start a thread and discards a
			// stop request that has already been handled.
			m_fRunning = false;
			m_fStop = false;
			if (m_httpCon != null)
			{
				m_httpCon.close();
			}
		}
	}
	
	/**
	 * Has a side effect: when a stop was requested it reports code 13 before returning true.
	 */
	private boolean isStop()
	{
		boolean fResult = false;
		
		if (m_fStop)
		{
			localCallback(13, -1);
			fResult = true;
		}
		
		return fResult;
	}
	
	/**
	 * The flag is set before the connection is aborted, so the resulting exception in run sees it
	 * and reports 13.
	 */
	public void stopNetworking()
	{
		Logger.enter();
		m_fStop = true;
		if (m_httpCon != null)
		{
			m_httpCon.stopNetworking();
		}
	}
	
	private void localCallback(int _nErrorCode, int _nHttpResponseCode)
	{
		Logger.enter();
		
		if (m_fCallback)
		{
			m_callback.callbackRemoveDeviceToken(_nErrorCode, _nHttpResponseCode);
		}
	}
}
