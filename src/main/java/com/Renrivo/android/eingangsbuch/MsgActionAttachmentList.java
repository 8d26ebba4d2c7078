/*
 * Fetches the attachment list of one stored message from the server on its own thread, saves each
 * parsed attachment to the local database and reports an outcome code through the callback.
 * getAttachmentList records the message's SRPos and folder path and starts a thread on run(),
 * which reloads the message from the database, builds a binary request of DWORD command codes and
 * values, sends it, then decodes, optionally decompresses and parses the reply. The caller's
 * thread, the worker thread and the timer started by stopNetworking share m_fRunning, m_fStop and
 * m_httpCon. The outcome code is -2 with HTTP 200 on success and 13 after a stop; other values
 * mean failures.
 */
package com.Renrivo.android.eingangsbuch;

import com.Renrivo.android.Helpers.DBOperations;
import com.Renrivo.android.Helpers.Logger;
import com.Renrivo.android.Helpers.StaticMethods;
import com.Renrivo.android.ReturnObjects.RO;
import com.Renrivo.android.basis.Attachment;
import com.Renrivo.android.basis.ByteOrder;
import com.Renrivo.android.basis.Message;
import com.Renrivo.android.basis.MyHttpConnection;
import com.Renrivo.android.basis.Settings;
import com.Renrivo.android.basis.TPdaReqInfo;
import com.Renrivo.android.basis.XorEncoding;
import com.Renrivo.android.gzip.Gzip;
import com.Renrivo.android.interfaces.ICallbackMsgActionAttachmentList;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Iterator;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import javax.security.cert.CertificateException;

public class MsgActionAttachmentList implements Runnable
{
	private Message m_currentMessage = null;
	/**
	 * Only the SRPos and path are kept from the caller's message; the worker thread reloads the
	 * full message from the database with them.
	 */
	private int m_nSRPos = 0;
	private String m_strFromPath;
	private DBOperations m_dbOperations = null;
	private Thread m_networkingThread;
	private Settings m_settings;
	private MyHttpConnection m_httpCon;
	public boolean m_fRunning;
	/**
	 * Volatile because stopNetworking sets it on another thread while the worker polls it through
	 * isStop.
	 */
	public volatile boolean m_fStop;
		
	private ICallbackMsgActionAttachmentList m_callback;

	public MsgActionAttachmentList(Settings _settings, ICallbackMsgActionAttachmentList _callback)
	{
		Logger.enter(Logger.eLogLevel.VERBOSE);
		m_settings = _settings;
		m_fRunning = false;
		m_fStop = false;
		m_httpCon = null;
		m_callback = _callback;
	}


	/**
	 * A second call while a request runs reports -1/-1. finishUp also closes the running request's
	 * connection and clears both flags at that point.
	 */
	public synchronized void getAttachmentList(Message _message)
	{
		Logger.enter();
		if (m_fRunning == true)
		{
			finishUp(-1, -1, null);
		}
		else
		{
			m_fRunning = true;
			m_fStop = false;
			m_nSRPos = _message.tMinSRValues.SRPos;
			m_strFromPath = _message.fromPath;
			m_networkingThread = new Thread(this);
			m_networkingThread.start();
		}
	}
	
	
	@Override
	public void run()
	{
		Logger.enter();
		
		try
		{
			m_dbOperations = new DBOperations();
			m_dbOperations.openDb();

			// Returns without any callback when SRPos is negative or the database lookup fails,
			// because the no-argument finishUp only resets state.
			if (getMessage(m_nSRPos, m_strFromPath) == false)
			{
				finishUp();
				return;
			}

			
			m_httpCon = MyHttpConnection.getNewMyHttpConnection(m_settings);
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			TPdaReqInfo tPdaReqInfoStruct = TPdaReqInfo.getNewRequestInfo();

			baos.write(tPdaReqInfoStruct.getTPdaReqInfo());
			
			baos.write(ByteOrder.IntegerToIntelDWORD(android.R.attr.readPermission));
			
			
			// This resolved path goes in the STRM_FILENAMEPATH field, while the block below sends
			// the raw fromPath under a separate code.
			String strFromPath = m_currentMessage.GetStrMember_STRM_FILENAMEPATH(m_strFromPath);
			
			
			//******************** STRM_FILENAMEPATH
			baos.write(ByteOrder.IntegerToIntelDWORD(1140850689));
			baos.write(StaticMethods.getWindowsEncodedString(strFromPath));
			baos.write(0);

			
			
			//ggf. Realpath, wenn der Record ein Shortcut, PseudoShortcut oder im Papierkorb ist
			if (m_currentMessage.tMinSRValues.isShortCut()
					|| m_currentMessage.isPseudoShortcut(m_strFromPath)
					|| m_currentMessage.fromPath.equalsIgnoreCase("system\\trash"))
			{
				baos.write(ByteOrder.IntegerToIntelDWORD(1140850717));
				baos.write(StaticMethods.getWindowsEncodedString(m_currentMessage.fromPath));
				baos.write(0);
			}

			
			// Sends the SRPos of the message reloaded from the database, not the value captured in
			// getAttachmentList.
			baos.write(ByteOrder.IntegerToIntelDWORD(335544323));
			baos.write(ByteOrder.IntegerToIntelDWORD(m_currentMessage.tMinSRValues.SRPos));
	
			//ggf. Komprimierung
			if (m_settings.compression)
			{
				// The compression command carries a single flag byte rather than a DWORD.
				baos.write(ByteOrder.IntegerToIntelDWORD(872415258));
				baos.write(1);
			}


			//angeforderte Felder der Anlagen
			baos.write(ByteOrder.IntegerToIntelDWORD(1108017152));
			baos.write(ByteOrder.IntegerToIntelDWORD(1108082688));
			baos.write(ByteOrder.IntegerToIntelDWORD(302972928));
			baos.write(ByteOrder.IntegerToIntelDWORD(571277312));
			baos.write(ByteOrder.IntegerToIntelDWORD(571342848));

			// Blocks until the reply arrives. If ThreadTimer closes the connection meanwhile, the
			// resulting exception lands in a catch below, where isStop turns it into code 13.
			byte[] baContent = m_httpCon.sendReceiveContent(baos.toByteArray());
			baos.close();

			if (m_httpCon.getResponseCode() == 200)
			{
				// On stop, isStop resets the state, reports code 13 and returns.
				if (isStop())
					return;
				
				// The header fields read next (packet flag, original size) come from the same
				// struct, so the reply header must be extracted before they are checked.
				baContent = XorEncoding.decode(tPdaReqInfoStruct.extractTpdaReqInfo(baContent));
				if (tPdaReqInfoStruct.isPacketData())
					baContent = Gzip.deCompress(baContent, tPdaReqInfoStruct.Originalsize);
				
				Vector<Attachment> result = parseContent(baContent);

				Iterator<Attachment> itAttachments = result.iterator();
				// Every parsed attachment is stored against the current message and this account's
				// settings ID.
				while (itAttachments.hasNext())
					m_dbOperations.storeAttachment(m_currentMessage, itAttachments.next(), m_settings.ID);

				if (isStop())
					return;
				
				finishUp(-2, 200, null);
			}
			else
				finishUp(4, m_httpCon.getResponseCode(), null);
		}
		catch (OutOfMemoryError _me)
		{
			// Out of memory is reported as code 2 directly, not through finishUp, so the finishUp
			// error log is not written.
			if (isStop())
				return;

			finishUp();
			Logger.e("Ausnahme 056_0001: ", _me);
			m_callback.callbackAttachmentList(2, -1);
		}
		catch (CertificateException _ce)
		{
			if (isStop())
				return;

			Logger.e("Ausnahme 056_0001-1: ", _ce);
			finishUp(6, -1, _ce);
		}
		catch (IOException _ioe)
		{
			if (isStop())
				return;

			Logger.e("Ausnahme 056_0001-2: ", _ioe);
			// Connection failures that StaticMethods classifies as special are reported as 22;
			// other I/O errors are reported as 1.
			if (StaticMethods.isSpecialIOException(_ioe))
			{
				Logger.d("Verbindung ist fehlgeschlagen. Grund: "
						+ _ioe.getMessage());
				finishUp(22, -1, _ioe);
			}
			else
				finishUp(1, -1, _ioe);
		}
		catch (SecurityException se)
		{
			if (isStop())
				return;

			finishUp(3, -1, se);
		}
		catch (Exception e)
		{
			if (isStop())
				return;

			finishUp(0, -1, e);
		}
	}

	/**
	 * When a stop was requested, it closes and resets state and reports code 13 so the caller
	 * learns the request ended.
	 */
	private boolean isStop()
	{
		if (m_fStop)
		{
			finishUp();
			m_callback.callbackAttachmentList(13, -1);
			return true;
		}
		
		return false;
	}


	/**
	 * Every error code except the success code -2 and the stop code 13 is logged; _e may be null
	 * here.
	 */
	private void finishUp(int _nErrorCode, int _nHttpResponseCode, Exception _e)
	{
		finishUp();
		
		if (_nErrorCode != -2 && _nErrorCode != 13)
			Logger.e("Ausnahme 056_0002: ", _e, true);
		
		m_callback.callbackAttachmentList(_nErrorCode, _nHttpResponseCode);
	}


	private void finishUp()
	{
		Logger.enter();
		// The connection is closed only while a request is marked running.
		if (m_fRunning && m_httpCon != null)
			m_httpCon.close();
		m_fRunning = false;
		m_fStop = false;			
	}


	/**
	 * Each record is a NUL-terminated name, a NUL-terminated description, a 4-byte size, a 2-byte
	 * option word and a 2-byte status word. Example: "a",0,0, then 8 bytes gives name "a" (NUL at
	 * index 1), an empty description (NUL at 2), size from bytes 3-6, options 7-8, status 9-10,
	 * and the next record starts at 11.
	 */
	private Vector<Attachment> parseContent(byte[] _baContent)
	{
		Logger.enter(Logger.eLogLevel.VERBOSE);
		
		Vector<Attachment> attachmentList = new Vector<Attachment>();
		boolean next = true;
		int last = 0;
		int k = 0;
		// Attachment numbers start at 1 and follow the order of the records in the reply.
		int c = 1;
		Attachment attachment = null;
		
		// The final byte is never the start of a scan, so a trailing NUL alone cannot open a
		// record.
		for (int i = 0; i < (_baContent.length - 1); i++)
		{
			String temp;
			if (next == true)
			{
				attachment = new Attachment(m_strFromPath);
				next = false;
			}
			if (_baContent[i] == 0)
			{
				switch (k)
				{
					case 0:
						try
						{
							temp = new String(_baContent, last, i - last, "windows-1252");
						}
						catch (UnsupportedEncodingException e)
						{
							Logger.e(e.getMessage());
							temp = new String(_baContent, last, i - last);
						}
						attachment.m_strAttachmentLongFileName = temp;
						last = i + 1;
						k++;
						break;
	
					case 1:
						try
						{
							temp = new String(_baContent, last, i - last, "windows-1252");
						}
						catch (UnsupportedEncodingException e)
						{
							Logger.e(e.getMessage());
							temp = new String(_baContent, last, i - last);
						}
						attachment.m_strAttachmentDescription = temp;
						// The binary fields are read by index and not by the NUL scan because
						// their bytes may be zero. A record truncated here throws an index
						// exception, which run reports as code 0.
						i++;
						byte[] size = new byte[4];
						size[0] = _baContent[i];
						i++;
						size[1] = _baContent[i];
						i++;
						size[2] = _baContent[i];
						i++;
						size[3] = _baContent[i];
						
						attachment.m_nAttachmentSize = ByteOrder.IntelDWORDToInteger(size);
						
						byte[] options = new byte[2];
						i++;
						options[0] = _baContent[i];
						i++;
						options[1] = _baContent[i];
	
						attachment.m_sAttachmentOptions = ByteOrder.IntelWORDToShort(options);
	
						byte[] status = new byte[2];
						i++;
						status[0] = _baContent[i];
						i++;
						status[1] = _baContent[i];
						i++;
						attachment.m_sAttachmentStatus = ByteOrder.IntelWORDToShort(status);
						
						attachment.m_nAttachmentNo=c;
						c++;
						// i now points just past the status word, where the next name begins.
						last = i;
						k = 0;
						
						attachmentList.add(attachment);
						next = true;
						break;
				}
			}
		}
		
		return attachmentList;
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
		// The flag is set before the timer starts so that the worker's isStop checks see it even
		// before the connection is closed.
		m_fStop = true;
		Timer threadTimer = new Timer();
		threadTimer.schedule(new ThreadTimer(), 100);
	}

	
	/**
	 * Timer, der nach einem Stopp von außen die Verbindung schließt.
	 */
	private class ThreadTimer extends TimerTask
	{
		@Override
		public void run()
		{
			// Closes only while a request is still marked running, so a stop that arrives after
			// finishUp does nothing.
			if (m_fRunning && m_httpCon != null)
				m_httpCon.close();
		}
	}

	private boolean getMessage(int _nSRPos, String _strFromPath)
	{
		Logger.enter();
		
		// A negative SRPos means no message position was supplied, so no database lookup is
		// attempted.
		if (_nSRPos < 0)
		{
			Logger.e("Kein SRPos-Value im StartIntent!!!");
			return false;
		}

		RO<Message> ro_message = m_dbOperations.getMessageFromDb(_nSRPos, _strFromPath, m_settings.ID);
		if (!ro_message.ok || ro_message.getObject() == null)
		{
			Logger.e("FEHLER # " + ro_message.getCode() + " Meldung: " + ro_message.getMessage());
			return false;
		}

		m_currentMessage = ro_message.getObject();

		return true;
	}

}
