/*
 * Sets one message's viewed flag on the server, then records it in the local database and
 * broadcasts an archive-content change. Results go to an optional callback with the SRPos, an
 * error code and the HTTP code. The public overloads all lead to the four-argument
 * changeMessageViewedStatus. That method rejects a call while busy, reports success at once when
 * the state would not change, and otherwise queues run() on TaskExecutor. run() reuses a
 * keep-alive connection across calls, and createRequest changes the in-memory message's viewed
 * state before sending. stopNetworking sets m_fStop, and a daemon timer closes the connection
 * after 100 ms.
 */
package com.Renrivo.android.eingangsbuch;

import com.Renrivo.android.Helpers.ClemoOptions;
import com.Renrivo.android.Helpers.DBOperations;
import com.Renrivo.android.Helpers.Logger;
import com.Renrivo.android.Helpers.SendHelper;
import com.Renrivo.android.Helpers.StaticMethods;
import com.Renrivo.android.Helpers.StaticMethodsLocal;
import com.Renrivo.android.basis.Message;
import com.Renrivo.android.basis.MyHttpConnection;
import com.Renrivo.android.basis.Settings;
import com.Renrivo.android.basis.TPdaReqInfo;
import com.Renrivo.android.interfaces.ICallbackActionSetMsgAsViewed;
import com.Renrivo.android.interfaces.IStopNetworking;
import com.Renrivo.android.threads.TaskExecutor;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import javax.security.cert.CertificateException;

public class MsgActionChangeViewedStatus implements Runnable, IStopNetworking
{
	private ICallbackActionSetMsgAsViewed m_callback;

	private Message m_currentMessage = null;
	/**
	 * Target viewed state, set per call and read by createRequest.
	 */
	private boolean m_fViewedNew = false;

	private Settings m_settings;
	public boolean m_fRunning;
	public boolean m_fStop;
	private MyHttpConnection m_httpCon;
	/**
	 * Built once per instance and written at the head of every request this object sends.
	 */
	private final byte[] m_baTPdaReqInfoStruct = TPdaReqInfo.getNewRequestInfo(true).getTPdaReqInfo(); 
	private ClemoOptions m_clemoOptions = null;
	
	public MsgActionChangeViewedStatus(ICallbackActionSetMsgAsViewed _callback)
	{
		Logger.enter(Logger.eLogLevel.VERBOSE);
		m_httpCon = null;
		m_fRunning = false;
		m_fStop = false;
		m_callback = _callback;
	}


	/**
	 * Für einfache Anwendungsfälle, die auf die Standardparameter der Klemo-API
	 * zugreifen.
	 * 
	 * @param _settings
	 * @param _message
	 */
	public void flipMessageViewedStatus(Settings _settings, Message _message)
	{
		// Requests the opposite of the message's current viewed state, with default options.
		changeMessageViewedStatus(_settings, _message, !_message.tMinSRValues.isViewed());
	}

	
	/**
	 * Für einfache Anwendungsfälle, die auf die Standardparameter der Klemo-API
	 * zugreifen.
	 * 
	 * @param _settings
	 * @param _message
	 * @param _fNewIsViewed
	 */
	public void changeMessageViewedStatus(Settings _settings, Message _message, boolean _fNewIsViewed)
	{
		changeMessageViewedStatus(_settings, _message, _fNewIsViewed, null); 
	}


	/**
	 * 
	 * @param _settings
	 * @param _message
	 * @param _fNewIsViewed
	 * @param _clemoOptions : optionale Parameter zum Beeinflussen der Parameter
	 *            für die Clemo-API (sonst. Defaultwerte)
	 */
	public void changeMessageViewedStatus(Settings _settings, Message _message, boolean _fNewIsViewed, ClemoOptions _clemoOptions)
	{
		Logger.enter();
	
		// Busy is reported as SRPos 0 with error code -1 and HTTP code -1.
		if (m_fRunning)
			localCallback(0, -1, -1);
		else
		{
			m_fRunning = true;
			m_fStop = false;
			m_currentMessage = _message;
			m_fViewedNew = _fNewIsViewed;
			m_settings = _settings;

			if (_clemoOptions == null)
				m_clemoOptions = new ClemoOptions();
			else
				m_clemoOptions = new ClemoOptions(_clemoOptions);

			
			// Nothing needs sending, so success (-2, 200) is reported synchronously on the
			// caller's thread.
			if (m_fViewedNew == m_currentMessage.tMinSRValues.isViewed())
				finishUp(-2, 200, null);
			else
				TaskExecutor.executeAsynchronous(this);
		}
	}
	
	
	public void run()
	{
		Logger.enter();
		
		// Running is already set when the task is queued, so isRunning is true until it finishes.
		m_fRunning = true;

		try
		{
			// The connection survives successful calls because finishUp leaves it open for -2.
			// Only closeConnection nulls it, which forces a new connection on the next run.
			if (m_httpCon == null || m_httpCon.isStopped())
			{
				m_httpCon = MyHttpConnection.getNewMyHttpConnection(m_settings);
				m_httpCon.setKeepAlive(true);
			}

			ByteArrayOutputStream baos = createRequest(m_currentMessage);
			
			byte[] baContent = m_httpCon.sendReceiveAfterConnect(baos
					.toByteArray());
			baos.close();

			handleResponse(baContent);
		}
		catch (OutOfMemoryError _me)
		{
			if (isStop())
				return;

			Logger.e("Ausnahme 057_0001-1: ", _me);
			finishUp(2, -1, null);
		}
		catch (CertificateException _ce)
		{
			if (isStop())
				return;

			Logger.e("Ausnahme 057_0001-2: " + _ce.getMessage());
			finishUp(6, -1, _ce);
		}
		catch (IOException _ioe)
		{
			if (isStop())
				return;

			Logger.e("Ausnahme 057_0001-3: " + _ioe.getMessage());
			if (StaticMethods.isSpecialIOException(_ioe))
			{
				Logger.d("Verbindung ist fehlgeschlagen. Grund: " + _ioe.getMessage());
				finishUp(7, -1, _ioe);
			}
			else
				finishUp(1, -1, _ioe);
		}
		catch (SecurityException _se)
		{
			if (isStop())
				return;

			finishUp(3, -1, _se);
		}
		catch (Exception _e)
		{
			if (isStop())
				return;

			finishUp(0, -1, _e);
		}
	}

	private boolean isStop()
	{
		if (m_fStop)
		{
			// Code 13 goes through finishUp, so the connection is closed and the flags are reset
			// before the callback.
			finishUp(13, -1, null);
			return true;
		}
		else
			return false;
	}


	/**
	 * Stoppmechanismus, der darauf setzt, dass das HttpConnection-Objekt so
	 * früh wie möglich geschlossen wird, damit der Thread, der die rohen
	 * Netzwerkbefehle abarbeitet, verstehen kann, dass er zu beenden hat. <br>
	 * 
	 * Gestoppt wird bis 100 Millisekunden nach dem Aufruf von
	 * <code>stopNetworking()</code>.
	 */
	public void stopNetworking()
	{
		Logger.enter();
		
		m_fStop = true;
		// A daemon timer, which the task cancels after its single run so the timer thread ends.
		Timer threadTimer = new Timer(true);
		threadTimer.schedule(new ThreadTimer(threadTimer), 100);
	}

	/**
	 * Timer, der nach einem Stopp von außen die Verbindung schließt.
	 */
	private class ThreadTimer extends TimerTask
	{
		private final Timer m_timer;

		ThreadTimer(Timer _timer)
		{
			m_timer = _timer;
		}

		@Override
		public void run()
		{
			// The field is read once, because the worker thread may null it in closeConnection at
			// the same moment.
			MyHttpConnection httpCon = m_httpCon;
			if (m_fStop && httpCon != null)
				httpCon.close();
			m_timer.cancel();
		}
	}

	/**
	 * On success only the running flag is cleared and the connection stays open for reuse. Any
	 * other code closes the connection and resets both flags. m_currentMessage must already be
	 * set.
	 */
	private void finishUp(int _nErrorCode, int _nHttpResponseCode, Exception _e)
	{
		if (_nErrorCode != -2)
		{
			closeConnection();
			if (_nErrorCode!=13)
				Logger.e("Ausnahme 057_0002: ", _e, true);
		}
		else
			m_fRunning = false;

		localCallback(m_currentMessage.tMinSRValues.SRPos, _nErrorCode, _nHttpResponseCode);
	}

	
	private void closeConnection()
	{
		Logger.enter();
		if (m_httpCon != null)
			m_httpCon.close();
		m_httpCon = null;
		m_fRunning = false;
		m_fStop = false;
	}


	/**
	 * True from the accepted call until finishUp runs, covering the time the task waits in the
	 * executor queue.
	 */
	public boolean isRunning()
	{
		Logger.enter();
		return m_fRunning;
	}


	private void localCallback(int _nSRPos, int _nErrorCode, int _nHttpResponseCode)
	{
		if (m_callback != null)
			m_callback.callbackChangeMessageViewedStatus(_nSRPos, _nErrorCode, _nHttpResponseCode);
	}
	
	
	/**
	 * The viewed flag is applied to the message first, so nData is the whole status word with the
	 * new bit. Example: marking viewed with the track-info option set ORs 0x20000 into the command
	 * and adds a one-byte track-info command carrying 1.
	 */
	private ByteArrayOutputStream createRequest(Message _currentMessage) throws IOException
	{
		Logger.enter();
		
		int nSetSRData = android.R.attr.hasCode;
		int nOffset = 0;
		int nLength = 2;
		int nData = 0;
		int nTrackInfo = 0;

		//Wir schreiben den neuen Status in unser Objekt, bevor wir den Request
		//absenden. Wichtig: Dabei Setter setViewed verwenden!!!
		_currentMessage.tMinSRValues.setViewed(m_fViewedNew);

		nData = _currentMessage.tMinSRValues.Status;
		
		
		if (_currentMessage.tMinSRValues.isViewed() == true && m_clemoOptions.isOptionTrackinfo())
		{
			nTrackInfo = 1;
			nSetSRData |= 0x20000;
		}

		ByteArrayOutputStream baos;
		// One of the Args is NULL, or the Offset or the Length is negative
		if (_currentMessage == null || nOffset < 0 || nLength <= 0)
			baos = null;
		else
		{
			baos = new ByteArrayOutputStream();
			baos.write(m_baTPdaReqInfoStruct);

			String strFromPath;
			// For shortcuts the path is the folder followed by a fixed DUMMY. file name, not the
			// resolved STRM_FILENAMEPATH.
			if (_currentMessage.tMinSRValues.isShortCut())
				strFromPath = _currentMessage.fromPath + "\\" + "DUMMY.";
			else
				strFromPath = _currentMessage.GetStrMember_STRM_FILENAMEPATH(_currentMessage.fromPath);
			
			
			// The command order below is the order the fields appear in the request body, with the
			// SRPos, offset, length and data values following the path.
			SendHelper.AddRequestCommand(baos, nSetSRData);
			if (nTrackInfo != 0)
				SendHelper.AddRequestCommand(baos, 872415248, (byte) nTrackInfo);
			SendHelper.AddRequestCommand(baos, 1140850689, strFromPath);
			SendHelper.AddRequestCommand(baos, 335544323, _currentMessage.tMinSRValues.SRPos);
			SendHelper.AddRequestCommand(baos, 335544332, nOffset);
			SendHelper.AddRequestCommand(baos, 335544334, nLength);
			SendHelper.AddRequestCommand(baos, 335544335, nData);
		}
		return baos;
	}


	/**
	 * The in-memory message already holds the new state from createRequest, even when this reports
	 * a failure. On 200 the stop flag is checked both before and after the database write and
	 * broadcast, and non-200 replies are reported as code 4 with the HTTP code.
	 */
	private void handleResponse(byte[] _baContent) throws IOException
	{
		Logger.enter();
		
		if (m_httpCon.getResponseCode() == 200)
		{
			if (isStop())
				return;

			DBOperations dbOperations = new DBOperations();
			dbOperations.openDb();
			dbOperations.markMessageAsViewed(m_currentMessage, m_currentMessage.fromPath, m_currentMessage.tMinSRValues.isViewed(), m_settings.ID);
			// The broadcast call takes a different argument list for each direction of the change.
			if (m_currentMessage.tMinSRValues.isViewed() == true)
				StaticMethodsLocal.broadcastArchiveContentChanged(m_currentMessage.fromPath, false, true);
			else
				StaticMethodsLocal.broadcastArchiveContentChanged(m_currentMessage.fromPath, false, false, true);

			if (isStop())
				return;

			finishUp(-2, 200, null);
		}
		else
			finishUp(4, m_httpCon.getResponseCode(), null);
	}

}
