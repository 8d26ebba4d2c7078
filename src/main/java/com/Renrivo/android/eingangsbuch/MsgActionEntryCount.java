package com.Renrivo.android.eingangsbuch;

import com.Renrivo.android.Helpers.DBOperations;
import com.Renrivo.android.Helpers.Logger;
import com.Renrivo.android.Helpers.StaticMethods;
import com.Renrivo.android.basis.ByteOrder;
import com.Renrivo.android.basis.MyHttpConnection;
import com.Renrivo.android.basis.Settings;
import com.Renrivo.android.basis.TPdaReqInfo;
import com.Renrivo.android.basis.XorEncoding;
import com.Renrivo.android.interfaces.ICallbackEntryCountAction;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import javax.security.cert.CertificateException;

/**
 * Fetches a folder's entry count and unread count from the server, stores both in the database and
 * reports them. Success is reported as error code -2 with HTTP 200, and all failures report -1 for
 * both counts.
 */
public class MsgActionEntryCount implements Runnable {

	private MyHttpConnection m_httpCon;
	public boolean m_fRunning;
	public boolean m_fStop;
	private Settings m_settings;
	private ICallbackEntryCountAction m_callback ;
	private String m_strFromPath ;
	
	public MsgActionEntryCount(Settings _settings, ICallbackEntryCountAction _callback) {
		Logger.enter(Logger.eLogLevel.VERBOSE);
		m_httpCon = null ;
		m_fRunning = false;
		m_fStop = false;
		m_settings = _settings;
		m_callback = _callback ;
	}


	/**
	 * Starts the refresh of the message/attachment-count and the count of new messages
	 * @param _strFromPath
	 */
	public void updateEntryCount(String _strFromPath){
		Logger.enter();
		// A busy instance answers with -1 in every argument instead of starting a second thread.
		if(m_fRunning)
			m_callback.callbackEntryCount(-1, -1, -1, -1);
		else{
			m_strFromPath = _strFromPath;
			m_fRunning = true;
			Thread networking = new Thread(this) ;
			networking.start() ;
		}
	}
	
	/**
	 * Gets the runnable for the update
	 * @param _strFromPath
	 * @return the runnable for the update
	 */
	public Runnable getRunnable(String _strFromPath) {
		// This only sets the path, without a busy check, so the caller runs the returned runnable
		// on its own thread.
		Logger.enter();
		
		m_strFromPath = _strFromPath;
		return this ;
	}
	
	/**
	 * Run-method for the actual action
	 */
	public void run() {
		Logger.enter();
		m_fRunning = true;
		
		try {
			// A fresh connection is opened for every run, and the finally block always closes it.
			m_httpCon = MyHttpConnection.getNewMyHttpConnection(m_settings);	
			
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			TPdaReqInfo tPdaReqInfoStruct = TPdaReqInfo.getNewRequestInfo();
			baos.write(tPdaReqInfoStruct.getTPdaReqInfo());
			baos.write(ByteOrder.IntegerToIntelDWORD(16777224));
			baos.write(ByteOrder.IntegerToIntelDWORD(1140850689)) ;
			baos.write(StaticMethods.getWindowsEncodedString(m_strFromPath));
			// A single 0 byte terminates the encoded path string.
			baos.write(0); 
			
			byte[] baContent = m_httpCon.sendReceiveContent(baos.toByteArray()) ;
			baos.close();
			// The stop check comes after the response arrives, so a cancelled request never
			// touches the database.
			if (isStop())
				return ;
			if (m_httpCon.getResponseCode() == 200) {
				// After the header is stripped and the payload decoded, bytes 0-3 hold the entry
				// count and bytes 4-7 the unread count, both little-endian. Example: 05 00 00 00
				// 02 00 00 00 gives 5 entries and 2 unread. A payload shorter than 8 bytes throws
				// on the array access below and is reported as error 0.
				baContent = XorEncoding.decode(TPdaReqInfo.cutTpdaReqInfo(baContent));
				int nEntryCount = ByteOrder.IntelDWORDToInteger(baContent) ;

				byte[] baUnreadMsgs = {baContent[4], baContent[5], baContent[6],  baContent[7]} ;
				int nUnreadMsgs = ByteOrder.IntelDWORDToInteger(baUnreadMsgs) ;
				
				// update #messages of folder in DB
				DBOperations dbOperations = new DBOperations();
				dbOperations.openDb();
				dbOperations.updateEntryCount(m_settings.ID, m_strFromPath, nEntryCount, nUnreadMsgs) ;
			
				m_callback.callbackEntryCount(nEntryCount, nUnreadMsgs, -2, 200);
			}
			else {
				m_callback.callbackEntryCount(-1, -1, 4, m_httpCon.getResponseCode()) ;
			}
		} catch (OutOfMemoryError _me) {
			if (isStop())
				return ;
			m_callback.callbackEntryCount(-1, -1, 2, -1);
		} catch (CertificateException _ce) {
			if (isStop())
				return ;
			Logger.e("Ausnahme 082_0002: ", _ce) ;
			m_callback.callbackEntryCount(-1, -1, 6, -1);
		} catch (IOException _ioe) {
			if (isStop())
				return ;
			Logger.e("Ausnahme 082_0003: ", _ioe) ;
			
			if (StaticMethods.isSpecialIOException(_ioe)) {
				Logger.d("Verbindung ist fehlgeschlagen. Grund: " + _ioe.getMessage());
				m_callback.callbackEntryCount(-1, -1, 7, -1);
			} else {
				m_callback.callbackEntryCount(-1, -1, 1, -1);
			}
		} catch (SecurityException _se) {
			if (isStop())
				return ;
			Logger.e("Ausnahme 082_0004: ", _se) ;
			 m_callback.callbackEntryCount(-1, -1, 3, -1);
		} catch (Exception _e) {
			if (isStop())
				return ;
			Logger.e("Ausnahme 082_0005: ", _e);
			m_callback.callbackEntryCount(-1, -1, 0, -1);
		} finally {
			// This also runs after a cancel return, so the next run starts with both flags cleared
			// and no open connection.
			m_fRunning = false;
			m_fStop = false;
			if ((m_httpCon != null))
				m_httpCon.close();
		}
	}
	
	  /**
	   * Checks if the action is cancelled
	   * @return true if action is cancelled, false if not
	   */
	  private boolean isStop() {
	  	boolean fRet = false ;
	  	if (this.m_fStop) {
	  		m_callback.callbackEntryCount(-1, -1, 13, -1);
	  		fRet = true ;
	  	}
	  	return (fRet) ;
	}
	
	/**
	 * Method to cancel the whole operation
	 */
	public void stopNetworking() {
		Logger.enter();
		m_fStop = true;
		final Timer threadTimer = new Timer() ;
		threadTimer.schedule(new ThreadTimer() {
			public void run() {
				super.run();
				threadTimer.cancel();
			}
		}, 100) ;
	}

	/**
	 * Sub-class for internal timing for immediate stopping
	 *
	 */
	private class ThreadTimer extends TimerTask {
		public void run() {
			// The check skips the stop when the run has already finished and closed the connection
			// itself.
			if (m_fRunning && m_httpCon != null) {
				m_httpCon.stopImmediately();
			}
		}
	}
}
