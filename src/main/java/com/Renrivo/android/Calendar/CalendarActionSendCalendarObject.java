/*
 * Sends one calendar entry, new or changed, to the server on a background thread and reports the
 * outcome code to a callback. sendCalendarEvent stores the send object and starts run(). run()
 * builds the command bytes with createRequest and wraps the message text as HTML. It then posts
 * both as a multipart body on a fresh connection and checks only the HTTP status. stopNetworking
 * sets a flag that run() checks after the response and in every error branch; a stop is reported
 * as code 13.
 */
package com.Renrivo.android.Calendar;

import android.text.TextUtils;

import com.Renrivo.android.Helpers.ActionHelper;
import com.Renrivo.android.Helpers.Logger;
import com.Renrivo.android.Helpers.StaticMethods;
import com.Renrivo.android.Helpers.StaticMethodsLocal;
import com.Renrivo.android.basis.Message;
import com.Renrivo.android.basis.MyHttpConnection;
import com.Renrivo.android.basis.Settings;
import com.Renrivo.android.basis.TPdaReqInfo;
import com.Renrivo.android.basis.TRecurrenceRec;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.security.cert.CertificateException;

public class CalendarActionSendCalendarObject extends ActionHelper implements Runnable
{
	public boolean m_fRunning = false;
	public boolean m_fStop = false;

	private Thread m_threadNetworking = null;
	private Settings m_settings = null;
	private MyHttpConnection m_httpCon = null;
	private ICallbackCalendarActionPutEvent m_callback = null;
	private CalendarSendObjectClass m_calendarSendObject = null;

	/**
	 * These defaults are overwritten by createRequest on every send, so values from a previous
	 * entry never carry over.
	 */
	private boolean m_fHtml = true;
	private Message m_pEntry = null;
	private String m_strFromPath = "";
	private byte m_bDocType = 9;
	private byte m_bPrio = 0;
	private String m_strMessage = "";
	private boolean m_fAllDay = false;
	private long m_lBegin = 0, m_lStop = 0, m_lRemindTime = 0, m_lRecurrEndDate = 0;

	public CalendarActionSendCalendarObject(Settings _settings, ICallbackCalendarActionPutEvent _callback)
	{
		Logger.enter(Logger.eLogLevel.VERBOSE);
		m_settings = new Settings();
		m_settings.fillCompletelyFromSettings(_settings);
		m_settings.fromPath = "cal";
		m_callback = _callback;
	}

	public void sendCalendarEvent(CalendarSendObjectClass _calendarSendObject)
	{
		Logger.enter();
		// A null object is reported at once as success (-2, 200), and nothing is sent.
		if (_calendarSendObject == null)
		{
			localCallback();
		}
		else if (m_fRunning)
		{
			// A send is already running, so this one is rejected with -1 and is not queued.
			m_callback.callbackCalendarPutEvent(-1, -1);
		}
		else
		{
			m_fStop = false;
			m_fRunning = true;
			m_calendarSendObject = _calendarSendObject;
			m_threadNetworking = new Thread(this);
			m_threadNetworking.start();
		}
	}


	public void run()
	{
		Logger.enter();
		try
		{
			// createRequest has to run first, because it sets m_fHtml from the existing entry, and
			// that flag decides the wrapping below.
			byte[] baRequest = createRequest();

			m_strMessage = "";
			// A non-empty message is sent as given or wrapped in HTML. Without a message, a new
			// entry gets an empty HTML body, while an existing entry sends an empty text.
			if (!TextUtils.isEmpty(m_calendarSendObject.m_Message))
			{
				m_strMessage = m_calendarSendObject.m_Message;
				if (m_fHtml)
				{
					// CRLF is replaced before lone CR and LF, so "a\r\nb" becomes "a<br>b" rather
					// than "a<br><br>b".
					m_strMessage = m_strMessage.replace("\r\n", "<br>");
					m_strMessage = m_strMessage.replace("\r", "<br>");
					m_strMessage = m_strMessage.replace("\n", "<br>");
					m_strMessage = "<HTML>\r\n<BODY>\r\n<FONT face=\"Tahoma, Arial\" size=2>" + m_strMessage + "<br></FONT></BODY></HTML>";
				}
			}
			else if (m_calendarSendObject.isNewEntry())
				m_strMessage = "<HTML>\r\n<BODY>\r\n<FONT face=\"Tahoma, Arial\" size=2></FONT></BODY></HTML>";

			// Unlike the group calendar fetch, each send opens a new connection.
			m_httpCon = MyHttpConnection.getNewMyHttpConnection(m_settings);

			// Multipart-Anfrage: Kommando-Teil und Nachrichtentext
			m_httpCon.setRequestProperty("Content-Type", "multipart/form-data; boundary=---4875627379264D61726B7573");

			// The command part holds a fresh request header followed by the command bytes. The
			// message goes in its own part, and the closing boundary ends the body.
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			StaticMethodsLocal.writeMultiPartCommandPartToOutputStream(baos, "command");
			baos.write(TPdaReqInfo.getNewRequestInfo().getTPdaReqInfo());

			baos.write(baRequest);
			StaticMethodsLocal.writeMultiPartMailPartToOutputStream(baos, m_strMessage);
			StaticMethodsLocal.writeMultiPartBoundaryEndToOutputStream(baos);

			m_httpCon.sendReceiveContent(baos.toByteArray());
			baos.close();

			// Any status other than 200 is reported as code 4 with that status. The response body
			// is never read.
			if (m_httpCon.getResponseCode() != 200)
			{
				localCallback(4, m_httpCon.getResponseCode());
				return;
			}

			if (isStop()) return;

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
			Logger.e("Ausnahme 085_0001-3: ", _ce);
			localCallback(6);
		}
		catch (IOException _ioe)
		{
			if (isStop()) return;
			Logger.e("Ausnahme 085_0002: ", _ioe);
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
			Logger.e("Ausnahme 085_0003: ", _se);
			localCallback(3);
		}
		catch (Exception _e)
		{
			if (isStop()) return;
			Logger.e("Ausnahme 085_0004: ", _e, true);
			localCallback(0);
		}
		finally
		{
			// Always resets both flags, so the next sendCalendarEvent can start a new thread.
			m_fRunning = false;
			m_fStop = false;
		}
	}

	/**
	 * Unlike the fetch class, this checks the connection for null, since a stop can arrive before
	 * one exists.
	 */
	private boolean isStop()
	{
		if (m_fStop)
		{
			if (m_httpCon != null) m_httpCon.stopNetworking();
			m_fRunning = false;
			localCallback(13);
			return true;
		}
		else
			return false;
	}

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
		m_fRunning = false;
		m_callback.callbackCalendarPutEvent(_nErrorCode, _nHttpResponseCode);
	}

	private void localCallback()
	{
		m_fRunning = false;
		m_callback.callbackCalendarPutEvent(-2, 200);
	}


	/**
	 * Copies the send object's values into fields and returns the command bytes: command, target
	 * path, flags, subject, location, times, optional all-day and recurrence, and charset, ending
	 * with CRLF.
	 */
	private byte[] createRequest() throws IOException
	{
		Logger.enter();
		m_fAllDay = m_calendarSendObject.isAllDay();
		m_lBegin = m_calendarSendObject.m_lBegin;
		m_lStop = m_calendarSendObject.m_lStop;
		m_lRemindTime = m_calendarSendObject.m_lRemindTime;
		m_lRecurrEndDate = m_calendarSendObject.m_lEndDate;
		m_pEntry = m_calendarSendObject.GetEntry();
		m_bDocType = 9;
		m_fHtml = true;
		m_bPrio = 0;
		// An explicit save path, set for new entries, is used as is. Otherwise the path comes from
		// the existing entry, or is "cal" when there is neither entry nor archive.
		if (m_calendarSendObject.m_SaveToPath == null)
		{
			m_strFromPath = "cal";
			if (m_pEntry != null)
			{
				m_strFromPath = m_pEntry.GetStrMemberTStr_STRM_FILENAMEPATH(m_pEntry.fromPath);
				// A path starting with a backslash loses its last segment, so "\cal\item" becomes
				// "\cal". Any other path is replaced by the entry's realPath.
				if (m_strFromPath.startsWith("\\")) m_strFromPath = m_strFromPath.substring(0, m_strFromPath.lastIndexOf("\\"));
				else m_strFromPath = m_pEntry.realPath;
			}
			else if (m_calendarSendObject.GetCurrentArchive() != null)
			{
				Logger.toImplement();
			}
		}
		else
			m_strFromPath = m_calendarSendObject.m_SaveToPath;

		ByteArrayOutputStream baos = new ByteArrayOutputStream();

		//kommando
		AddRequestCommand(baos, 16777244);

		//To Path
		AddRequestCommand(baos, 1140850689, m_strFromPath);
		//*** Flags ***
		if (m_pEntry != null)
		{
			// These fields are reset for every send, then taken from the existing entry.
			m_bDocType = m_pEntry.tMinSRValues.getDoctype();
			m_fHtml = m_pEntry.isHTML;
			m_bPrio = m_pEntry.getPriority();

			// The entry's record position is sent only for an existing entry, which marks the
			// request as a change rather than a new entry.
			AddRequestCommand(baos, 335544323, m_pEntry.tMinSRValues.SRPos);
		}

		AddRequestCommand(baos, 872415239, m_fHtml);
		AddRequestCommand(baos, 872415240, m_bDocType);
		AddRequestCommand(baos, 872415253, m_bPrio);
		if (!TextUtils.isEmpty(m_calendarSendObject.getSubject()))
		{
			AddRequestCommand(baos, 1140850708, m_calendarSendObject.getSubject());
		}
		if (!TextUtils.isEmpty(m_calendarSendObject.getLocation()))
		{
			AddRequestCommand(baos, 1140850730, m_calendarSendObject.getLocation());
		}

		// Times are sent as 32-bit ints; the cast keeps the low 32 bits of each long.
		AddRequestCommand(baos, 335544355, (int) m_lBegin);
		AddRequestCommand(baos, 335544356, (int) m_lStop);
		// The all-day flag is written only when true; for other entries it is omitted.
		if (m_fAllDay)
		{
			AddRequestCommand(baos, 872415272, m_fAllDay);
		}
		// A reminder of -1, set by CreateSendObject when no reminder is active, is sent as -1.
		AddRequestCommand(baos, 335544361, (int) m_lRemindTime);

		TRecurrenceRec rr = m_calendarSendObject.GetRecurrenceRec();
		// Recurrence type and end date are only written for a recurrence other than NEVER.
		if (rr != null && rr.Type != TRecurrenceRec.eRecurrenceTypes.NEVER)
		{
			AddRequestCommand(baos, 335544367, rr.getIntValue());
			AddRequestCommand(baos, 335544368, (int) m_lRecurrEndDate);
		}
		AddRequestCommand(baos, 1140850731, "windows-1252");
		// The CR LF pair terminates the command block.
		baos.write(13);
		baos.write(10);

		byte[] baout = baos.toByteArray();
		baos.close();
		return baout;
	}
}
