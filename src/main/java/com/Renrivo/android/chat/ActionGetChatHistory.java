/*
 * Loads the chat history of one message on a background thread and reports the outcome through an
 * ICallbackActionGetChatHistory. getChatHistory stores the message, sets the flags and starts a
 * thread that runs run(). run() builds the request from the request-info header and command
 * entries, sends it, and maps the result or exception to an error code that localCallback passes
 * on together with the message. stopNetworking sets m_fStop and closes the connection 100 ms
 * later, so a blocked send fails and is reported as code 13. The finally block clears both flags
 * only after the callback has returned.
 */
package com.Renrivo.android.chat;

import com.Renrivo.android.Helpers.ActionHelper;
import com.Renrivo.android.Helpers.Logger;
import com.Renrivo.android.Helpers.StaticMethods;
import com.Renrivo.android.basis.Message;
import com.Renrivo.android.basis.MyHttpConnection;
import com.Renrivo.android.basis.Property;
import com.Renrivo.android.basis.Settings;
import com.Renrivo.android.basis.TPdaReqInfo;
import com.Renrivo.android.interfaces.ICallbackActionGetChatHistory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import javax.security.cert.CertificateException;

/**
 * <p>Complete Text Extraction from Given Message</p>
 * 
 */
public class ActionGetChatHistory extends ActionHelper implements Runnable
{
	private Settings m_settings;
	private MyHttpConnection m_httpCon;
	private Thread m_networkingThread;
	/**
	 * True from getChatHistory until the finally block of run(). While it is set, a new request is
	 * refused.
	 */
	public boolean m_fRunning;
	public boolean m_fStop;
	private ICallbackActionGetChatHistory		m_callback;
	/**
	 * The message of the current request, passed back with every callback.
	 */
	private Message m_currentMessage = null;
	
	public ActionGetChatHistory(Settings _settings, ICallbackActionGetChatHistory _callback)
	{
		Logger.enter(Logger.eLogLevel.VERBOSE);
		init(_settings, _callback);
	}
	 
	private void init(Settings _settings, final ICallbackActionGetChatHistory _callback)
	{
		m_settings = _settings;
		m_httpCon = null;
		m_fRunning = false;
		m_fStop = false;
		m_callback = _callback;
	}
	
	public void getChatHistory(Message _message)
	{
		Logger.enter();
		if(m_fRunning){
			// Busy: reports -1/-1. Because m_currentMessage is not replaced, the callback receives
			// the message of the request that is already running, not _message.
			localCallback(-1, -1, null);
		}else{
			m_currentMessage = _message;
			m_fRunning = true;
			m_fStop = false;
			m_networkingThread =  new Thread(this);
			m_networkingThread.start();
		}
	}

	public void run() 
	{
		Logger.enter();
		m_fRunning = true;
		try 
		{
			m_httpCon = MyHttpConnection.getNewMyHttpConnection(m_settings);
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			TPdaReqInfo tPdaReqInfoStruct = TPdaReqInfo.getNewRequestInfo();
			// The request-info header must come first, followed by the command entries.
			baos.write(tPdaReqInfoStruct.getTPdaReqInfo());
			AddRequestCommand(baos, 1090584623);
			String strFromPath = m_currentMessage.GetStrMember_STRM_FILENAMEPATH(m_currentMessage.fromPath);
			AddRequestCommand(baos, 1140850689, strFromPath);
			// Adds an extra path entry for shortcuts, pseudo-shortcuts and the trash folder. The
			// folder name is compared case-insensitively.
			if(m_currentMessage.tMinSRValues.isShortCut() || m_currentMessage.isPseudoShortcut(m_currentMessage.fromPath) || m_currentMessage.fromPath.equalsIgnoreCase("system\\trash") )
			{
				AddRequestCommand(baos, 1140850717, m_currentMessage.fromPath);
			}
			AddRequestCommand(baos, 335544325, Property.PID_CHATHISTORY);
			AddRequestCommand(baos, 335544323, m_currentMessage.tMinSRValues.SRPos); 
			
			// Blocks until the response arrives. A close from ThreadTimer makes it throw, and the
			// catch blocks below turn that into code 13.
			byte[] baContent = this.m_httpCon.sendReceiveContent(baos.toByteArray());
			baos.close();
						
			Logger.d("ResponseCode:" + this.m_httpCon.getResponseCode());
			if(this.m_httpCon.getResponseCode() == 200)
			{
				// Kommando wurde abgebrochen
				if(m_fStop == true)
				{
					localCallback(13, -1, null);
					return;
				}
				// -2 means success. The raw response bytes are passed on without any decoding in
				// this class.
				localCallback(-2, 200, baContent);
			}
			else // HTTP Fehler
			{
				// Code 4 carries the actual HTTP status, for example 4/500.
				localCallback(4, this.m_httpCon.getResponseCode(), null);
			}
		}
		catch (OutOfMemoryError _me)
		{
			// Kommando wurde abgebrochen
			if(m_fStop == true)
			{
				localCallback(13, -1, null);
				return;
			}
			
			Logger.e("Ausnahme 006_0001: ", _me);
			localCallback(2, -1, null);
		}
		catch (CertificateException _ce)
		{
			// Kommando wurde abgebrochen
			if(m_fStop == true)
			{
				localCallback(13, -1, null);
				return;
			}
			
			Logger.e("Ausnahme 006_0002: ", _ce);
			localCallback(6, -1, null);
		}
		catch (IOException _ioe)
		{
			// Kommando wurde abgebrochen
			if(m_fStop == true)
			{
				localCallback(13, -1, null);
				return;
			}
			
			Logger.e("Ausnahme 006_0003: ", _ioe);
			
			// Special I/O failures report 21 and all other I/O failures report 1.
			if(StaticMethods.isSpecialIOException(_ioe))
			{
				Logger.d("Verbindung ist fehlgeschlagen. Grund: " + _ioe.getMessage());
				localCallback(21, -1, null);
			}
			else
			{
				localCallback(1, -1, null);
			}
		}
		catch (SecurityException _se)
		{
			// Kommando wurde abgebrochen
			if(m_fStop == true)
			{
				localCallback(13, -1, null);
				return;
			}
			
			Logger.e("Ausnahme 006_0004: ", _se);
			localCallback(3, -1, null);
		}
		catch (Exception _e)
		{
			// Kommando wurde abgebrochen
			if(m_fStop == true)
			{
				localCallback(13, -1, null);
				return;
			}
			
			Logger.e("Ausnahme 006_0005: ", _e, true);
			localCallback(0, -1, null);
		}
		finally
		{
			// Runs after the callback. A callback that calls getChatHistory again from inside
			// still sees m_fRunning true and gets -1.
			if (this.m_httpCon != null)
			{
				this.m_httpCon.close();
			}
			this.m_fRunning = false;
			this.m_fStop = false;
		}
	}
	

	 /**
	 * <p>Stoppe die gestartete Connection</p>
	 */
	public void stopNetworking()
	{
		Logger.enter();
		this.m_fStop = true;
		// The timer owns a thread. Cancelling it in the task's finally ends that thread after the
		// single run.
		final Timer threadTimer = new Timer();
		threadTimer.schedule(new ThreadTimer()
		{
			@Override
			public void run()
			{
				try
				{
					super.run();
				}
				finally
				{
					threadTimer.cancel();
				}
			}
		}, 100);
	}
	
	private class ThreadTimer extends TimerTask
	{
		public void run()
		{
			// Closes the connection only while a request is active. A request that finished within
			// the 100 ms is left alone.
			if ((ActionGetChatHistory.this.m_fRunning == true) && (ActionGetChatHistory.this.m_httpCon != null))
			{
				ActionGetChatHistory.this.m_httpCon.close();
			}
		}
	}
	
	/**
	 * Every outcome passes through here, on the networking thread, except the busy reply, which
	 * runs on the caller's thread.
	 */
	private void localCallback(int _nErrorCode, int _nHttpResponseCode, byte[] _baContent){
		m_callback.callbackChatHistory(_nErrorCode, _nHttpResponseCode, m_currentMessage, _baContent);
	}
	
}
