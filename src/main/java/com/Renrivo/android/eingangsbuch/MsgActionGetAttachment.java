package com.Renrivo.android.eingangsbuch;

import com.Renrivo.android.Helpers.Logger;
import com.Renrivo.android.Helpers.StaticMethods;
import com.Renrivo.android.basis.ByteOrder;
import com.Renrivo.android.basis.Message;
import com.Renrivo.android.basis.MyHttpConnection;
import com.Renrivo.android.basis.Settings;
import com.Renrivo.android.basis.TPdaReqInfo;
import com.Renrivo.android.basis.XorEncoding;
import com.Renrivo.android.gzip.Gzip;
import com.Renrivo.android.interfaces.ICallbackMsgActionGetAttachment;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import javax.security.cert.CertificateException;

/**
 * <p>
 * A class for making the appropriate network actions for downloading attachments.
 * </p>
 * Does the actual download as well as marking the message as viewed (if necessary).
 * 
 *
 */
public class MsgActionGetAttachment implements Runnable {
	/**
	 * Download state is held in fields, so only one attachment download can run per instance.
	 */
	private MyHttpConnection m_httpCon;
	public boolean m_fRunning;
	public boolean m_fStop;
	private Settings m_settings;
	private Message m_currentMessage = null;
	private int m_nAttNo;
	private ICallbackMsgActionGetAttachment m_callback;
	private Thread m_networking ;
	
	public MsgActionGetAttachment(Settings _settings, ICallbackMsgActionGetAttachment _callback){
		Logger.enter(Logger.eLogLevel.VERBOSE);
		m_httpCon = null;
		m_fRunning = false;
		m_fStop = false;
		m_settings = _settings;
		m_callback = _callback;
	}
	
	/**
	 * Does the actual download as well as marking the message as viewed (if necessary)
	 * @param _message the message to download
	 * @param _nAttNo the attachment number to download
	 */
	public void getContent(Message _message, int _nAttNo){
		Logger.enter();
		if(m_fRunning)
			m_callback.callbackAttachmentContent(null, 0, null, -1, -1);
		else {
			// The stop flag is cleared here because run never clears it; a leftover cancel would
			// otherwise abort the next download.
			m_fStop = false;
			m_currentMessage = _message;
			m_nAttNo = _nAttNo;
			// Attachment numbers of 0 or less are replaced by 1.
			if (m_nAttNo <= 0)
				m_nAttNo = 1;
			m_fRunning = true;
			m_networking = new Thread(this);
			m_networking.start();
		}
	}
	
	/**
	 * Run-method for the actual action 
	 */
	public void run() {
		Logger.enter();
		m_fRunning = true;
		try {
			m_httpCon= MyHttpConnection.getNewMyHttpConnection(m_settings);	

			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			TPdaReqInfo tPdaReqInfoStruct = TPdaReqInfo.getNewRequestInfo();
			baos.write(tPdaReqInfoStruct.getTPdaReqInfo());
			
			// Only for an unviewed message with markAsViewed enabled does the request use the
			// other leading command plus a flag byte of 1. Otherwise the plain command is sent
			// alone.
			if (!m_currentMessage.tMinSRValues.isViewed() && m_settings.markAsViewed){
				baos.write(ByteOrder.IntegerToIntelDWORD(1359151110));
				baos.write(ByteOrder.IntegerToIntelDWORD(872415248));
				baos.write(1); // 1 = TRUE
			}
			else {
				baos.write(ByteOrder.IntegerToIntelDWORD(1359020038));
			}
				
			String strFromPath = m_currentMessage.GetStrMember_STRM_FILENAMEPATH(m_currentMessage.fromPath);
			
			baos.write(ByteOrder.IntegerToIntelDWORD(1140850689));
			baos.write(StaticMethods.getWindowsEncodedString(strFromPath));
			baos.write(0);

			baos.write(ByteOrder.IntegerToIntelDWORD(335544323));
			baos.write(ByteOrder.IntegerToIntelDWORD(m_currentMessage.tMinSRValues.SRPos));
				
			baos.write(ByteOrder.IntegerToIntelDWORD(872415238));
			baos.write(ByteOrder.IntegerToIntelDWORD(m_nAttNo));
			
			// Compression is only requested when the setting is on. The header then tells whether
			// the reply is packed and gives the packed and original sizes for decompressing.
			if ( m_settings.compression ){
				baos.write(ByteOrder.IntegerToIntelDWORD(872415258));
				baos.write(1); // 1 = TRUE
			}

			byte[] baContent = m_httpCon.sendReceiveContent(baos.toByteArray()) ;
			baos.close();
		
			if (m_httpCon.getResponseCode() == 200){
				// If cancelled after the reply, isStop reports 13 and the timer's finishUp later
				// closes the connection and clears m_fRunning.
				if (!isStop()) {
					baContent = XorEncoding.decode(tPdaReqInfoStruct.extractTpdaReqInfo(baContent));
					if (tPdaReqInfoStruct.isPacketData())
						baContent = Gzip.deCompress(baContent, tPdaReqInfoStruct.cbSize , tPdaReqInfoStruct.Originalsize);
					
					// The connection is closed and m_fRunning cleared before the callback, so the
					// callback can start the next download without being refused.
					finishUp( );
					m_callback.callbackAttachmentContent(baContent, m_nAttNo, m_currentMessage, -2, m_httpCon.getResponseCode());
				}
			}
			else{ // something went wrong on server side
				finishUp(null, null, 4, m_httpCon.getResponseCode(), null);
			}
		} catch (OutOfMemoryError _me) {
			if (isStop())
				return ;
			finishUp() ;
			Logger.e("Ausnahme 059_0001: ", _me) ;
			// Out of memory is reported as code 2 with no content or message.
			m_callback.callbackAttachmentContent(null, 0, null, 2, -1);
		} catch (CertificateException _ce) {
			if (isStop())
				return ;
			finishUp(null, null, 6, -1, _ce);
		} catch (IOException ioe) {
			if (isStop())
				return ;
			finishUp(null, null, 1, -1, ioe);
		} catch (SecurityException se) {
			if (isStop())
				return ;
			finishUp(null, null, 3, -1, se);
		} catch (Exception e) {
			if (isStop())
				return ;
			finishUp(null, null, 0, -1, e);
		}
	}
	
	/**
	 * Checks if action is cancelled
	 * @return true if action is cancelled, false if action is running
	 */
	private boolean isStop() {
	  	boolean fRet = false ;
	  	if (this.m_fStop) {
	  		m_callback.callbackAttachmentContent(null, 0, null, 13, -1);
	  		fRet = true ;
	  	}
	  	return (fRet) ;
	}
	
	/**
	 * Routine after an error is occured
	 * @param _baContent
	 * @param _message
	 * @param _nErrorCode
	 * @param _nHttpResponseCode
	 * @param _e
	 */
	private void finishUp(byte[] _baContent, Message _message, int _nErrorCode, int _nHttpResponseCode, Exception _e){			
		finishUp() ;
		// A cancel that arrives during an error still wins, and is reported as code 13 instead of
		// the given code.
		if (this.m_fStop)
			m_callback.callbackAttachmentContent(null, 0, null, 13, -1);
		else {
			Logger.e("Ausnahme 059_0002: ", _e, true) ;
			m_callback.callbackAttachmentContent(_baContent, m_nAttNo, _message, _nErrorCode, _nHttpResponseCode);
		}
	}
	
	/**
	 * Routine after the operation is successfully done
	 */
	private void finishUp() {
		Logger.enter() ;
		
		// The connection is closed only while running, so the worker and the timer cannot both
		// close it.
		if (m_fRunning && (m_httpCon != null))
			m_httpCon.close();
		m_fRunning = false;
	}
	
	/**
	 * Method to cancel the whole operation
	 */
	public void stopNetworking() {
		Logger.enter();
		
		m_fStop = true ;
		Timer threadTimer = new Timer() ;
		threadTimer.schedule(new ThreadTimer(threadTimer), 100) ;
	}
	
	/**
	 * Sub-class for internal timing for immediate stopping
	 *
	 */
	private class ThreadTimer extends TimerTask {
		private final Timer m_timer;

		ThreadTimer(Timer _timer) {
			m_timer = _timer;
		}

		public void run() {
			// After 100 ms, the timer closes the connection from its own thread, unless a new download has started.
			if (MsgActionGetAttachment.this.m_fStop)
				MsgActionGetAttachment.this.finishUp();
			m_timer.cancel();
		}
	}
}
