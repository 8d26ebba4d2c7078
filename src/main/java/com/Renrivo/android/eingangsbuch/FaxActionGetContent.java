/*
 * Downloads one page of a message's content on a background thread. updateContent starts run on a
 * new thread, which builds a binary request (request-info block, then little-endian tagged fields
 * for path, SR position, page number and flags) and sends it over the HTTP connection. On a 200
 * response it marks the message viewed, decodes and optionally decompresses the reply, and hands
 * it to the callback. Errors reach the same callback as numeric codes. m_fRunning and m_fStop are
 * shared by the caller, the worker thread and a timer task that closes the connection after a stop
 * request.
 */
package com.Renrivo.android.eingangsbuch;

import com.Renrivo.android.Helpers.DBOperations;
import com.Renrivo.android.Helpers.Logger;
import com.Renrivo.android.Helpers.StaticMethods;
import com.Renrivo.android.Helpers.StaticMethodsLocal;
import com.Renrivo.android.basis.ByteOrder;
import com.Renrivo.android.basis.Message;
import com.Renrivo.android.basis.MyHttpConnection;
import com.Renrivo.android.basis.Settings;
import com.Renrivo.android.basis.TPdaReqInfo;
import com.Renrivo.android.basis.XorEncoding;
import com.Renrivo.android.gzip.Gzip;
import com.Renrivo.android.interfaces.ICallbackFaxActionGetContent;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import javax.security.cert.CertificateException;

/**
 * GetContent uebernimmt die gesamte Kommunikation mit dem Server
 * zum Herunterladen der Nachrichteninhalte
 * 
 */
public class FaxActionGetContent implements Runnable
{
	/**
	 * The message being fetched; updateContent sets it before the thread starts.
	 */
	private Message m_currentMessage = null;

	private Settings m_settings;
	private MyHttpConnection m_httpCon;

	/**
	 * Requested page; run sends it only when it lies in 1..pageCount, otherwise page 1.
	 */
	private int m_nPageNr;
	/**
	 * True from updateContent until run's finally block; while true, further updateContent calls
	 * are rejected.
	 */
	public volatile boolean m_fRunning;
	/**
	 * Set by stopNetworking, read by isStop, and reset both when a download starts and in run's
	 * finally block.
	 */
	public volatile boolean m_fStop;
	private Thread m_networkingThread;

	// Funktions-Schnittstelle
	private ICallbackFaxActionGetContent			m_callback;

	// Konstruktor
	public FaxActionGetContent(Settings _settings, ICallbackFaxActionGetContent _callback)
	{
		Logger.enter(Logger.eLogLevel.VERBOSE);

		this.m_settings = _settings;
		this.m_httpCon = null;
		this.m_fRunning = false;
		this.m_fStop = false;
		
		this.m_callback = _callback;
	}

	/**
	 * Synchronized so two callers cannot both pass the m_fRunning check; a rejected call reports
	 * code -1 and leaves the running download alone.
	 */
	public synchronized void updateContent(Message _fax, int _nPageNr)
	{
		Logger.enter();

		if (m_fRunning)
		{
			m_callback.callbackFaxContent(null, -1, -1);
		}
		else
		{
			this.m_fRunning = true;
			this.m_fStop = false;
			this.m_currentMessage = _fax;
			this.m_nPageNr = _nPageNr;

			m_networkingThread = new Thread(this);
			m_networkingThread.start();
		}
	}

	@Override
	public void run()
	{
		Logger.enter();
		this.m_fRunning = true;
		byte[] baContent;
		try
		{
			this.m_httpCon = MyHttpConnection.getNewMyHttpConnection(this.m_settings);
			// ###########################################################
			// ### Uebertragung des Inhalte an den Server
			// #####################################
			// ###########################################################
			ByteArrayOutputStream baos = new ByteArrayOutputStream();

			// Standard-Aufbau der Uebertragungen zwischen Datapager & dem Handy
			TPdaReqInfo tPdaReqInfoStruct = TPdaReqInfo.getNewRequestInfo();
			// The same struct later unwraps the reply and tells whether it is packed, so it must
			// outlive the request.
			baos.write(tPdaReqInfoStruct.getTPdaReqInfo());

			// A) Kopf der Anfrage, abhaengig davon, ob die Nachricht als gelesen markiert werden soll
			if (!m_currentMessage.tMinSRValues.isViewed() && this.m_settings.markAsViewed)
			{
				// This header variant is used only for a not-yet-viewed message when settings ask
				// to mark it viewed, and it carries an extra field set to 1.
				baos.write(ByteOrder.IntegerToIntelDWORD(1359151113));
				baos.write(ByteOrder.IntegerToIntelDWORD(872415248));
				baos.write(1);
			}
			else														// Standard
			{
				baos.write(ByteOrder.IntegerToIntelDWORD(1359020041));
			}

			// B) Path oder SR_Pos
			if (m_currentMessage.tMinSRValues.isShortCut())						// ShortCut   
			{
				// Every path variant ends with ".001" and a zero byte, so the name is
				// NUL-terminated.
				baos.write(ByteOrder.IntegerToIntelDWORD(1140850689));
				baos.write(StaticMethods.getWindowsEncodedString(m_currentMessage.realPath));
				baos.write(".001".getBytes());
				baos.write(0);
			}
			else if (m_currentMessage.fromPath.equalsIgnoreCase("system\\trash"))   // Papierkorb 
			{
				// Trash messages are addressed by file name alone, without a folder prefix.
				baos.write(ByteOrder.IntegerToIntelDWORD(1140850689));
				baos.write(StaticMethods.getWindowsEncodedString(m_currentMessage.fileName));
				baos.write(".001".getBytes());
				baos.write(0);
			}
			else																	// Standard
			{
				// Folder and real path are joined with a backslash, e.g. "inbox" and "abc" give
				// "inbox\abc.001" then 0.
				baos.write(ByteOrder.IntegerToIntelDWORD(1140850689));
				baos.write(StaticMethods.getWindowsEncodedString(m_currentMessage.fromPath));
				baos.write('\\');
				baos.write(StaticMethods.getWindowsEncodedString(m_currentMessage.realPath));
				baos.write(".001".getBytes());
				baos.write(0);
			}

			baos.write(ByteOrder.IntegerToIntelDWORD(335544323));
			baos.write(ByteOrder.IntegerToIntelDWORD(m_currentMessage.tMinSRValues.SRPos));

			// Seitennummer, ausserhalb des gueltigen Bereichs wird Seite 1 angefordert
			baos.write(ByteOrder.IntegerToIntelDWORD(335544353));
			// Example: with pageCount 3, a page number of 0 or 5 sends page 1, while 2 sends 2.
			if ((m_nPageNr > 0) && (m_nPageNr <= m_currentMessage.pageCount))
				baos.write(ByteOrder.IntegerToIntelDWORD(m_nPageNr));
			else
				baos.write(ByteOrder.IntegerToIntelDWORD(1));

			baos.write(ByteOrder.IntegerToIntelDWORD(872415264));
			baos.write(1);

			baos.write(ByteOrder.IntegerToIntelDWORD(872415271));
			// This flag follows markAsViewed even when the standard header was chosen above.
			if (this.m_settings.markAsViewed)
				baos.write(1);
			else
				baos.write(0);

			// Fuer Conpressed Content
			if (m_settings.compression)
			{
				baos.write(ByteOrder.IntegerToIntelDWORD(872415258));
				baos.write(1);
			}

			// Blocks until the reply arrives; stopNetworking's timer task may close m_httpCon
			// while this runs.
			baContent = m_httpCon.sendReceiveContent(baos.toByteArray());
			baos.close();
			Logger.d("ResponseCode:"+m_httpCon.getResponseCode());
			// Any status other than 200 skips decoding and reports code 4 with the status.
			if (m_httpCon.getResponseCode() == 200)
			{
				// The message is marked viewed only after a 200 response, in memory and in the
				// database.
				if (this.m_settings.markAsViewed)
				{
					if (!m_currentMessage.tMinSRValues.isViewed())
					{
						// The broadcast happens only on the first view, before the in-memory flag
						// is set.
						StaticMethodsLocal.broadcastArchiveContentChanged(m_currentMessage.fromPath,
								false, 
								true);
					}

					m_currentMessage.tMinSRValues.setViewed(true);
					DBOperations dbOperations = new DBOperations();
					dbOperations.openDb();
					dbOperations.markMessageAsViewed(m_currentMessage, m_currentMessage.fromPath, this.m_settings.ID);
				}
				// The stop check comes after the viewed marking, so a stopped download still
				// leaves the message marked viewed in the database.
				if (isStop())
					return;
				// ### Decodierung der empfangenen Datei
				baContent = XorEncoding.decode(tPdaReqInfoStruct.extractTpdaReqInfo(baContent));

				// ### Decompression der empfangenen Datei
				if (tPdaReqInfoStruct.isPacketData())
					baContent = Gzip.deCompress(baContent, tPdaReqInfoStruct.Originalsize);
				// The reply was unwrapped from the request-info frame, XOR-decoded, then
				// decompressed to Originalsize if packed; -2 signals success.
				m_callback.callbackFaxContent(baContent, -2, m_httpCon.getResponseCode());			
			}
			else
			{
				m_callback.callbackFaxContent(null, 4, m_httpCon.getResponseCode());
			}
		}
		catch (CertificateException _ce)
		{
			// Each handler checks isStop first, so after a stop the callback gets code 13 instead
			// of the error code.
			if (isStop())
				return;
			
			Logger.e("Ausnahme 055_0001: ", _ce);
			m_callback.callbackFaxContent(null, 6, -1);
		}
		catch (IOException _ioe)
		{
			if (isStop())
				return;
			
			Logger.e("Ausnahme 055_0002: ", _ioe);
			// I/O failures report 21 when StaticMethods classifies them as special, otherwise 1.
			if (StaticMethods.isSpecialIOException(_ioe))
			{
				Logger.d("Verbindung ist fehlgeschlagen. Grund: "+_ioe.getMessage());
				m_callback.callbackFaxContent(null, 21, -1);
			}
			else			
				m_callback.callbackFaxContent(null, 1, -1);
		}
		catch (SecurityException _se)
		{
			if (isStop())
				return;
			
			Logger.e("Ausnahme 055_0003: ", _se);
			m_callback.callbackFaxContent(null, 3, -1);
		}
		catch (Exception _e)
		{
			if (isStop())
				return;
			
			Logger.e("Ausnahme 055_0004: ", _e, true);
			m_callback.callbackFaxContent(null, 0, -1);
		}
		catch (OutOfMemoryError _me)
		{
			// OutOfMemoryError is an Error, not an Exception, so it needs its own handler; it
			// reports code 2.
			if (isStop())
				return;
			
			Logger.e("Ausnahme 055_0005: ", _me);
			m_callback.callbackFaxContent(null, 2, -1);
		}
		finally
		{
			// Clearing both flags here lets updateContent accept the next request.
			if (m_httpCon != null)
				m_httpCon.close();
			m_fRunning = false;
			m_fStop = false;
		}
	}
	
	/**
	 * Reports code 13 itself, so callers return right after a true result to avoid a second
	 * callback.
	 */
	private boolean isStop()
	{
		boolean fStop = false;
		
		if (m_fStop)
		{
			m_callback.callbackFaxContent(null, 13, -1);
			fStop = true;
		}
		
		return fStop;
	}

	/**
	 * Returns at once; the worker honours the flag at its next isStop check, and the task closes
	 * the connection 100 ms later if a download is still active.
	 */
	public void stopNetworking()
	{
		Logger.enter();
		m_fStop = true;
		Timer threadTimer = new Timer();
		threadTimer.schedule(new ThreadTimer(threadTimer), 100);
	}
	
	/**
	 * One-shot task that cancels its own Timer, ending that timer's thread after it runs.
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
			m_timer.cancel();
			// Closes only while a download runs; otherwise run's finally block has already closed
			// it.
			if (m_fRunning && m_httpCon != null)
			{
				m_httpCon.close();
			}
		}
	}
}
