/*
 * Deletes one message entry on the server from a background thread, then records the deletion in
 * the local database and broadcasts the archive change. deleteEntry stores the message, path and
 * settings and starts a thread on run(), which builds the request, sends it and, on HTTP 200,
 * updates the database. Every outcome passes through finishUp to localCallbackDeleteEntry, which
 * reports to the callback unless background mode is set. stopNetworking sets a stop flag that the
 * catch blocks check through isStop. m_fRunning blocks a second request while one is in progress.
 */
package com.Renrivo.android.eingangsbuch;

import com.Renrivo.android.Helpers.DBOperations;
import com.Renrivo.android.Helpers.Logger;
import com.Renrivo.android.Helpers.SendHelper;
import com.Renrivo.android.Helpers.StaticMethods;
import com.Renrivo.android.Helpers.StaticMethodsLocal;
import com.Renrivo.android.ReturnObjects.ROBoolean;
import com.Renrivo.android.basis.Message;
import com.Renrivo.android.basis.MyHttpConnection;
import com.Renrivo.android.basis.Settings;
import com.Renrivo.android.basis.TPdaReqInfo;
import com.Renrivo.android.interfaces.ICallbackMsgActionDeleteEntry;
import com.Renrivo.android.interfaces.IStopNetworking;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import javax.security.cert.CertificateException;

public class MsgActionDeleteEntry implements Runnable, IStopNetworking{

	private MyHttpConnection m_httpCon;
	/**
	 * Set when a request starts; finishUp clears it on success and closeConnection clears it on
	 * failure.
	 */
	public boolean m_fRunning;
	public boolean m_fStop;
	private Thread m_networkingThread;
	private Message m_currentMessage = null ;
	
	private Settings m_settings;
	
	/**
	 * Only the four-argument deleteEntry assigns this, so its value carries over into later calls
	 * that use the three-argument form.
	 */
	private boolean m_fInBackGroundNoFeedback = false;
	private String m_strFromPath = "";
	
	private ICallbackMsgActionDeleteEntry m_callback ;
	
	public MsgActionDeleteEntry(ICallbackMsgActionDeleteEntry _callback){
		Logger.enter(Logger.eLogLevel.VERBOSE);
		m_httpCon = null;
		m_fRunning = false;
		m_fStop = false;
		m_callback = _callback ;
	}
	
	/**
	 * Deletes the given mail from the server
	 * @param _settings
	 * @param _message
	 * @param _strFromPath the path to the message
	 */
	public void deleteEntry(Settings _settings, Message _message, String _strFromPath){
		Logger.enter();
		// Busy: reports position 0, error -1 and response -1 without starting a thread.
		if(m_fRunning) 
			localCallbackDeleteEntry(0, -1, -1);
		else {
			m_currentMessage = _message;
			m_strFromPath = _strFromPath;
			m_settings = _settings;
			m_fRunning = true;
			m_fStop = false;
			m_networkingThread = new Thread(this);
			m_networkingThread.start();
		}
	}
	
	/**
	 * Callback method for status report
	 * @param _nSRPos the inner id of the message in the server
	 * @param _nErrorCode the status
	 * @param _nHttpResponseCode the http response code
	 */
	private void localCallbackDeleteEntry(int _nSRPos, int _nErrorCode, int _nHttpResponseCode){
		if (!m_fInBackGroundNoFeedback)
			m_callback.callbackDeleteEntry(_nSRPos, _nErrorCode, _nHttpResponseCode);
	}
	
	public void run() {
		Logger.enter();
		m_fRunning = true;
		try {
			// The keep-alive connection is reused across calls; closeConnection sets it to null
			// after a failure, so the next run opens a new one.
			if (m_httpCon == null || m_httpCon.isStopped()){
				m_httpCon = MyHttpConnection.getNewMyHttpConnection(m_settings);
				m_httpCon.setKeepAlive(true);
			}
		
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			// The request header is written first, and the command entries follow in this order,
			// ending with the message's server position.
			TPdaReqInfo tPdaReqInfoStruct = TPdaReqInfo.getNewRequestInfo(true);
			baos.write(tPdaReqInfoStruct.getTPdaReqInfo());
			
			SendHelper.AddRequestCommand(baos, android.R.id.tabs);
			SendHelper.AddRequestCommand(baos, 872415248, (byte)4);
			SendHelper.AddRequestCommand(baos, 1140850689, m_strFromPath);
			SendHelper.AddRequestCommand(baos, 335544323, m_currentMessage.tMinSRValues.SRPos);
	
			m_httpCon.sendReceiveAfterConnect(baos.toByteArray());
			baos.close();
	
			// transaction was successfull
			if (m_httpCon.getResponseCode() == 200){		
				DBOperations dbOperations = new DBOperations();
				dbOperations.openDb();
				
				// The viewed state is read before the message is marked deleted, so the
				// broadcast's last argument is false for a viewed message and true for an unviewed
				// one; if the lookup fails, no broadcast is sent but the message is still marked
				// deleted.
				ROBoolean ro_bool = dbOperations.isMessageViewed(m_currentMessage.tMinSRValues.SRPos, m_strFromPath, m_settings.ID);
				if (ro_bool.ok)
				{
					if (ro_bool.getBoolean()){
						StaticMethodsLocal.broadcastArchiveContentChanged(m_currentMessage.fromPath, true, false);
					}
					else{
						StaticMethodsLocal.broadcastArchiveContentChanged(m_currentMessage.fromPath, true, true);
					}
				}
				
				dbOperations.markMessageAsDeleted(m_currentMessage.tMinSRValues.SRPos, m_strFromPath, m_settings.ID);
				
				// On success the connection stays open for reuse; only m_fRunning is cleared.
				finishUp(-2, 200, null); // -2 simulates success
			}
			// something went wrong on server side
			else
				finishUp(4, m_httpCon.getResponseCode(), null);
				
			
			
		} catch (OutOfMemoryError _me) {
			// When stopped, isStop has already reported code 13 through finishUp, so returning
			// here avoids a second report.
			if (isStop())
				return ;
			Logger.e("Ausnahme 057_0001-1: ", _me) ;
			finishUp(2, -1, null);
		} catch (CertificateException _ce){
			if (isStop())
				return ;
			Logger.e("Ausnahme 057_0001-2: " + _ce.getMessage());
			finishUp(6, -1, _ce);
		} catch (IOException _ioe) {
			if (isStop())
				return ;
			Logger.e("Ausnahme 057_0001-3: " + _ioe.getMessage());
			if (StaticMethods.isSpecialIOException(_ioe)) {
				Logger.d("Verbindung ist fehlgeschlagen. Grund: " + _ioe.getMessage());
				finishUp(7, -1, _ioe);
			} else {
				finishUp(1, -1, _ioe);
			}
		} catch (SecurityException _se) {
			if (isStop())
				return ;
			finishUp(3, -1, _se);
		} catch (Exception _e) {
			if (isStop())
				return ;
			finishUp(0, -1, _e);
		}
	}
	
	private boolean isStop() {
	  	boolean fRet = false ;
	  	if (m_fStop) {
	  		// Code 13 makes finishUp close the connection and skip error logging.
	  		finishUp(13, -1, null) ;
	  		fRet = true ;
	  	}
	  	return (fRet) ;
	}
	
	public void stopNetworking() {
		Logger.enter();
		
		m_fStop = true;
		Timer threadTimer = new Timer() ;
		// The 100 ms delay gives the worker time to see m_fStop before the timer task acts on the
		// connection.
		threadTimer.schedule(new ThreadTimer(threadTimer), 100) ;
	}
	
	private class ThreadTimer extends TimerTask {
		private final Timer m_timer;
		ThreadTimer(Timer _timer) {
			m_timer = _timer;
		}
		public void run() {
			MyHttpConnection httpCon = m_httpCon;
			// While the worker still runs, only the connection is closed and the flags stay set
			// for its isStop checks; otherwise closeConnection also resets the flags.
			if (m_fRunning) {
				if (m_fStop && httpCon != null)
					httpCon.close() ;
			} else
				closeConnection() ;
			// Cancelling the timer ends its thread after this single run.
			m_timer.cancel() ;
		}
	}
	
	private void finishUp(int _nErrorCode, int _nHttpResponseCode, Exception _e){
		// -2 marks success and 13 marks a stop; every other code is a failure.
		if (_nErrorCode != -2){ // not succesful
			closeConnection() ;
			if (_nErrorCode != 13) {
				Logger.e("Ausnahme 057_0002: ", _e, true);
			}
		}
		else{// successful
			m_fRunning = false;
		}
		// The position is read from m_currentMessage, so this needs a message set by deleteEntry.
		localCallbackDeleteEntry(m_currentMessage.tMinSRValues.SRPos, _nErrorCode, _nHttpResponseCode);
	}
	
	private void closeConnection() {
		Logger.enter();
		
		if ((m_httpCon != null)) {
			m_httpCon.close() ;
		}
		m_httpCon = null ;
		m_fRunning = false;
		m_fStop = false;
	}

	/**
	 * Deletes the given mail from the server
	 * @param _settings
	 * @param _mCurrentMessage
	 * @param _fInBackGroundNoFeedback true to suppress the callback
	 * @param _strFromPath the path to the message
	 */
	public void deleteEntry(Settings _settings, Message _mCurrentMessage,
			boolean _fInBackGroundNoFeedback, String _strFromPath) {
		// While busy, the flags are left unchanged and the delegated call reports busy; for
		// example, a call with true during a running request is reported unless background mode is
		// already set.
		if (!m_fRunning) {
			m_fInBackGroundNoFeedback = _fInBackGroundNoFeedback;
			m_strFromPath = _strFromPath;
		}
		deleteEntry( _settings, _mCurrentMessage, _strFromPath);
	}

	/**
	 * Indicates if operation is running
	 * @return true if the operation is running 
	 */
	public boolean isRunning() {
		Logger.enter();
		return m_fRunning;
	}
}
