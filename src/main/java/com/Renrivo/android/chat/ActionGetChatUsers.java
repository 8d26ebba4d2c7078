/*
 * Loads the chat user list on a background thread and reports it through an
 * ICallbackActionGetChatUsersSSL. getChatUsers and stopNetworking are synchronized, so starting
 * and stopping cannot overlap. run() sends a one-command request. On a 200 response it strips the
 * request-info header, XOR-decodes the payload and decompresses it when the header marks packed
 * data. The result is passed on only if the server's VIntern is at least 766. Stop handling, the
 * error codes and the cleanup in the finally block follow the same pattern as the chat-history
 * action.
 */
package com.Renrivo.android.chat;

import com.Renrivo.android.Helpers.ActionHelper;
import com.Renrivo.android.Helpers.Logger;
import com.Renrivo.android.Helpers.StaticMethods;
import com.Renrivo.android.basis.MyHttpConnection;
import com.Renrivo.android.basis.Settings;
import com.Renrivo.android.basis.TPdaReqInfo;
import com.Renrivo.android.basis.XorEncoding;
import com.Renrivo.android.gzip.Gzip;
import com.Renrivo.android.interfaces.ICallbackActionGetChatUsersSSL;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import javax.security.cert.CertificateException;

/**
 * <p>Read David Chat Users from Server</p> 
 *
 */
public class ActionGetChatUsers extends ActionHelper implements Runnable
{
	private Settings												m_settings;
	private MyHttpConnection 									m_httpCon;
	private Thread 											m_networkingThread;
	public boolean 											m_fRunning;
	public boolean 											m_fStop;
	private ICallbackActionGetChatUsersSSL		m_callback;
	
	
	public ActionGetChatUsers(Settings _settings, ICallbackActionGetChatUsersSSL _callback)
	{
		Logger.enter(Logger.eLogLevel.VERBOSE);
		init(_settings, _callback);
	}
	 
	private void init(Settings _settings, final ICallbackActionGetChatUsersSSL _callback)
	{
		m_settings = _settings;
		m_httpCon = null;
		m_fRunning = false;
		m_fStop = false;
		m_callback = _callback;
	}
	
	/**
	 * Returns false without starting anything if a request is already running. The flag is set
	 * before the thread starts, so a second call made immediately sees it.
	 */
	public synchronized boolean getChatUsers()
	{
		Logger.enter();
		if(m_fRunning)
		{
			return false;
		}
		else
		{
			m_fRunning = true;
			m_networkingThread =  new Thread(this);
			m_networkingThread.start();
			return true;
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
			baos.write(tPdaReqInfoStruct.getTPdaReqInfo());
			
			AddRequestCommand(baos, 16777264);
						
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
				// The order matters: first the header is removed, then the XOR layer is decoded,
				// and only then is the data decompressed. The check uses isPacketData and
				// Originalsize from the same request-info object.
				baContent = XorEncoding.decode(tPdaReqInfoStruct.extractTpdaReqInfo(baContent));
				if (tPdaReqInfoStruct.isPacketData())
				{
					baContent = Gzip.deCompress(baContent, tPdaReqInfoStruct.Originalsize);
					
				}
				// A server with VIntern below 766 is treated as an error. For example, 765 yields
				// callback(4, 200, null).
				if(tPdaReqInfoStruct.VIntern < 766){
					Logger.e("VIntern der WebBox war < 766. Da diese Methode nur fuer unseren David Server verwendet werden soll, duerfte das nicht passieren!!!");
					localCallback(4, this.m_httpCon.getResponseCode(), null);
				}else{
					localCallback(-2, 200, baContent);
				}
				
			}
			else // HTTP Fehler
			{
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
			
			Logger.e("Ausnahme 008_0001: ", _me);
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
			
			Logger.e("Ausnahme 008_0002: ", _ce);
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
			
			Logger.e("Ausnahme 008_0003: ", _ioe);
			
			if(StaticMethods.isSpecialIOException(_ioe))
			{
				Logger.d("Verbindung ist fehlgeschlagen. Grund: " + _ioe.getMessage());
				// Here a special I/O failure maps to 7, not to 21 as in the chat-history actions.
				localCallback(7, -1, null);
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
			
			Logger.e("Ausnahme 008_0004: ", _se);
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
			
			Logger.e("Ausnahme 008_0005: ", _e, true);
			localCallback(0, -1, null);
		}
		finally
		{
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
	public synchronized void stopNetworking()
	{
		Logger.enter();
		// Does nothing when idle. getChatUsers does not clear m_fStop, so a stop flag set while
		// idle would make the next run report 13.
		if(!this.m_fRunning)
		{
			return;
		}
		this.m_fStop = true;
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
			// Closes the connection only while a request is still active.
			if ((ActionGetChatUsers.this.m_fRunning == true) && (ActionGetChatUsers.this.m_httpCon != null))
			{
				ActionGetChatUsers.this.m_httpCon.close();
			}
		}
	}
	
	private void localCallback(int _nErrorCode, int _nHttpResponseCode, byte[] _baContent)
	{
		m_callback.callbackGetChatUsersSSL(_nErrorCode, _nHttpResponseCode, _baContent);
	}
	
	/**
	 * run() reads m_callback only when it reports, so replacing the callback mid-request routes
	 * the result to the new callback.
	 */
	public void setCallBack(ICallbackActionGetChatUsersSSL _callback)
	{
		m_callback = _callback;
	}
}
