/*
 * Fetches the list of group calendars from the server on a background thread and reports it, with
 * a status code, to one callback. getGroepCalandars resets the list to a single personal entry and
 * starts run(). run() sends a fixed two-command request and strips, XOR-decodes and optionally
 * gunzips the reply. It then appends the parsed calendars to that list and reports through
 * localCallback. stopNetworking may be called from any thread; run() checks the stop flag after
 * the response and in every error branch, then reports code 13.
 */
package com.Renrivo.android.Calendar;

import com.Renrivo.android.Helpers.Logger;
import com.Renrivo.android.Helpers.SendHelper;
import com.Renrivo.android.Helpers.StaticMethods;
import com.Renrivo.android.basis.MyHttpConnection;
import com.Renrivo.android.basis.Settings;
import com.Renrivo.android.basis.TPdaReqInfo;
import com.Renrivo.android.basis.XorEncoding;
import com.Renrivo.android.gzip.Gzip;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import javax.security.cert.CertificateException;

public class CalandarActionGetGroepCalandar implements Runnable
{
	/**
	 * Shared between the caller and the worker thread; the parse step and the busy-path copy both
	 * lock on this object.
	 */
	private ArrayList<StructureGroepCalandar> m_alGroepCalandarList;

	public volatile boolean m_fRunning = false;
	public volatile boolean m_fStop = false;
	private Thread m_threadNetworking = null;
	private Settings m_settings = null;
	private MyHttpConnection m_httpCon = null;
	private ICallbackCalendarActionGetGroepCalandar m_callback = null;
	/**
	 * The request header is built once per instance, so every fetch by this object sends the same
	 * header bytes.
	 */
	private final byte[] m_baTPdaReqInfoStruct = TPdaReqInfo.getNewRequestInfo(true).getTPdaReqInfo();
	/**
	 * Filled by extractTpdaReqInfo with the header of the latest reply; isPacketData and
	 * Originalsize are read from it afterwards.
	 */
	private TPdaReqInfo m_receivedTPdaReqInfoStruct = TPdaReqInfo.getNewRequestInfo();

	public CalandarActionGetGroepCalandar(ICallbackCalendarActionGetGroepCalandar _callback)
	{
		Logger.enter(Logger.eLogLevel.VERBOSE);
		m_settings = new Settings();
		m_callback = _callback;
		m_alGroepCalandarList = new ArrayList<StructureGroepCalandar>();
	}

	/**
	 * Funktion um eine Liste mit Groepkalander Namen zu bekommen
	 * @param _settings - Mit den Einstellungen.
	 */
	public synchronized void getGroepCalandars(Settings _settings)
	{
		Logger.enter();
		// The caller's settings are copied, and the source path is then forced to "cal" for this
		// request.
		m_settings.fillCompletelyFromSettings(_settings);
		m_settings.fromPath = "cal";

		// A fetch is already running, so the caller gets code -1 and a copy of the list as it
		// stands now.
		if(m_fRunning)
			m_callback.callbackGroepCalendarList(-1, -1, new ArrayList<StructureGroepCalandar>(m_alGroepCalandarList));
		else
		{
			// The personal calendar always comes first; server entries are appended after it. Its
			// name is German only when the language is exactly "ger".
			m_alGroepCalandarList = new ArrayList<StructureGroepCalandar>();
			StructureGroepCalandar tempCal = new StructureGroepCalandar();

			if (m_settings.language.equals("ger"))
				tempCal.strName = "Persönlich";
			else tempCal.strName = "Personal";
			tempCal.strPath = "cal";

			m_alGroepCalandarList.add(tempCal);

			m_fStop = false;
			m_fRunning = true;
			m_threadNetworking = new Thread(this);
			m_threadNetworking.start();
		}
	}

	public void run()
	{
		Logger.enter();
		try
		{
			// The connection is kept between fetches with keep-alive and is only recreated when
			// absent or stopped.
			if (m_httpCon == null || m_httpCon.isStopped())
			{
				m_httpCon = MyHttpConnection.getNewMyHttpConnection(m_settings);
				m_httpCon.setKeepAlive(true);
			}

			ByteArrayOutputStream baosGroepCalander = createGetGroepCalanderRequest();
			byte[] baContentGroepCalander = m_httpCon.sendReceiveAfterConnect(baosGroepCalander.toByteArray());
			baosGroepCalander.close();

			if (m_httpCon.getResponseCode() != 200)
			{
				localCallback(4, m_httpCon.getResponseCode());
				return;
			}

			if (isStop()) return;

			Logger.e("Groep Kalender start konverting ---------------------------------------------------------");
			// The header has to be extracted first, because it supplies the packing flag and
			// original size used in the next step.
			baContentGroepCalander = XorEncoding.decode(m_receivedTPdaReqInfoStruct
					.extractTpdaReqInfo(baContentGroepCalander));

			if (m_receivedTPdaReqInfoStruct.isPacketData())
				baContentGroepCalander = Gzip.deCompress(baContentGroepCalander,
						m_receivedTPdaReqInfoStruct.Originalsize);

			if (baContentGroepCalander.length == 0) Logger.d("baContent war null, keine neuen Daten!");
			else
			{
				// Parsing holds the same lock as getGroepCalandars, so a busy caller never copies
				// a half-filled list.
				synchronized (this)
				{
					SetEntryDataFromRequestGroepCalandar(baContentGroepCalander, m_alGroepCalandarList);
				}
				Logger.d("Groep Kalender sind geladen!");
			}

			Logger.e("Groep Kalender End konverting ---------------------------------------------------------");

			// Code -2 with HTTP 200 signals success; unlike the busy path, the callback gets the
			// live list rather than a copy.
			localCallback();
		}
		catch (OutOfMemoryError e)
		{
			if (isStop()) return;
			localCallback(2);
		}
		catch (CertificateException _ce)
		{
			if (isStop()) return;
			Logger.e("Ausnahme 054_0001-3: ", _ce);
			localCallback(6);
		}
		catch (IOException _ioe)
		{
			if (isStop()) return;
			Logger.e("Ausnahme 054_0002: ", _ioe);
			if (StaticMethods.isSpecialIOException(_ioe))
			{
				Logger.d("Verbindung ist fehlgeschlagen. Grund: " + _ioe.getMessage());
				localCallback(7);
			}
			else
				localCallback(1);
		}
		catch (SecurityException _se)
		{
			if (isStop()) return;
			Logger.e("Ausnahme 054_0003: ", _se);
			localCallback(3);
		}
		catch (Exception _e)
		{
			if (isStop()) return;
			Logger.e("Ausnahme 054_0004: ", _e, true);
			localCallback(0);
		}
		finally
		{
			// Runs after every outcome, so the next getGroepCalandars call can start a new thread.
			m_fRunning = false;
			m_fStop = false;
		}
	}

	/**
	 * When a stop was requested, this aborts the connection and reports code 13 instead of the
	 * result or error code.
	 */
	private boolean isStop()
	{
		if (m_fStop)
		{
			Logger.d("m_fStop ist true");
			m_httpCon.stopNetworking();
			m_fRunning = false;
			localCallback(13);
			return true;
		}
		else
			return false;
	}

	/**
	 * Parses records of the form two backslashes, path, NUL character, name. For example, \\A NUL
	 * Alpha \\B NUL Beta gives path "\\A" with name "Alpha", then path "\\B" with name "Beta".
	 */
	private void SetEntryDataFromRequestGroepCalandar(byte[] _baContent,
			ArrayList<StructureGroepCalandar> _alGroepCalandarList)
	{
		int nCurrentPos = 0;

		String strTemp = StaticMethods.getNextStringValue(_baContent, 0, _baContent.length);
		Logger.e(strTemp);

		// The cursor starts just past the first double backslash. Each record's substring later
		// steps back 2 so that it keeps those backslashes in the path.
		nCurrentPos = strTemp.indexOf("\\\\", nCurrentPos) + 2;

		int length = strTemp.length();
		while (nCurrentPos <= length)
		{
			StructureGroepCalandar tempCalandar = new StructureGroepCalandar();

			int end = strTemp.indexOf("\\\\", nCurrentPos);

			// The last record runs to the end of the string. The cursor then becomes length + 2,
			// which ends the loop.
			if (end == -1) end = length;

			String strToSub = strTemp.substring(nCurrentPos - 2,
					end);

			// indexOf(0) searches for the NUL character, so each record needs one between its path
			// and its name.
			tempCalandar.strPath = strToSub.substring(0, strToSub.indexOf(0));
			strToSub = strToSub.substring(strToSub.indexOf(0));

			// Removes every NUL in the remainder, leaving only the name text.
			tempCalandar.strName =
					strToSub.replace(strToSub.substring(0, 1), "");

			nCurrentPos = end + 2; /* "2" is the lenth of the remove String "\\" */

			_alGroepCalandarList.add(tempCalandar);
		}
	}

	/**
	 * Sets the flag checked by isStop and also aborts any transfer in progress, so a blocked send
	 * or receive returns early.
	 */
	public void stopNetworking()
	{
		Logger.enter();
		m_fStop = true;
		if (m_httpCon != null) m_httpCon.stopNetworking();
	}

	private void localCallback(int _nErrorCode)
	{
		localCallback(_nErrorCode, -1);
	}

	private void localCallback(int _nErrorCode, int _nHttpResponseCode)
	{
		// The running flag is cleared before the callback, so it reads false while the callback is
		// executing.
		m_fRunning = false;
		m_callback.callbackGroepCalendarList(_nErrorCode, _nHttpResponseCode, m_alGroepCalandarList);
	}

	private void localCallback()
	{
		m_fRunning = false;
		m_callback.callbackGroepCalendarList(-2, 200, m_alGroepCalandarList);
	}


	/**
	 * The request is the fixed header followed by two commands, the second carrying the folder
	 * "cal".
	 */
	private ByteArrayOutputStream createGetGroepCalanderRequest() throws IOException
	{
		ByteArrayOutputStream baos = new ByteArrayOutputStream();

		baos.write(m_baTPdaReqInfoStruct);

		//Kommando Liste senden
		SendHelper.AddRequestCommand(baos, 16777261);

		//aktuelles Verzeichnis
		SendHelper.AddRequestCommand(baos, 1140850689, "cal");

		return baos;
	}
}
