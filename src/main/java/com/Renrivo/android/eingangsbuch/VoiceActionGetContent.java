/*
 * Downloads the content of one message on a background thread and returns the decoded bytes
 * through an ICallbackVoiceActionGetContent. updateContent stores the message and starts run(),
 * which builds the request from the message's path fields and view state, sends it and decodes the
 * reply. After a 200 response it may mark the message as viewed, stores it in the database and
 * broadcasts a change. stopNetworking sets m_fStop and schedules a ThreadTimer that closes the
 * connection only if the same run is still active. m_fRunning, m_fStop and m_nRunId are shared by
 * these threads.
 */
package com.Renrivo.android.eingangsbuch;

import com.Renrivo.android.Helpers.ClemoOptions;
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
import com.Renrivo.android.interfaces.ICallbackVoiceActionGetContent;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import javax.security.cert.CertificateException;

public class VoiceActionGetContent extends ClemoOptions implements Runnable {
	private Message                           m_currentMessage = null;
	private Settings                          m_settings;
	private Thread                            m_networkingThread;
	private MyHttpConnection                  m_httpCon;
	public  boolean                           m_fRunning;
	public  boolean                           m_fStop;
	private ICallbackVoiceActionGetContent    m_callback;
	/**
	 * Incremented once per started run; the stop timer compares its captured copy with this value,
	 * so a stop meant for one run cannot close the connection of a later run.
	 */
	private volatile int                      m_nRunId;

	public VoiceActionGetContent(Settings _settings, ICallbackVoiceActionGetContent _callback) {
		Logger.enter(Logger.eLogLevel.VERBOSE);
		m_settings = _settings;
		m_httpCon  = null;
		m_fRunning = false;
		m_fStop    = false;
		m_callback = _callback;
	}

	/**
	 * The method is synchronized, so two concurrent calls cannot both pass the m_fRunning check
	 * and start two threads.
	 */
	public synchronized void updateContent(Message _voice, int _nPageNr) {
		Logger.enter();
		// A call while a run is active is answered with -1; m_fRunning is set here before the thread starts.
		if (m_fRunning) {
			m_callback.callbackVoiceContent(null, -1, -1);
		} else {
			m_currentMessage = _voice;
			m_fRunning = true;
			m_fStop    = false;
			m_nRunId++;
			m_networkingThread = new Thread(this);
			m_networkingThread.start();
		}
	}

	@Override
	public void run() {
		Logger.enter();
		m_fRunning = true;
		// Starts from settings; the message flag can force it on and isOptionNoViewed forces it
		// off. Its final value is both sent to the server and used locally.
		boolean fMarkAsViewed = m_settings.markAsViewed;
		try {
		    int dwAddTrackInfo = 0;
		    m_httpCon = MyHttpConnection.getNewMyHttpConnection(m_settings);
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			TPdaReqInfo tPdaReqInfoStruct = TPdaReqInfo.getNewRequestInfo();  
			baos.write(tPdaReqInfoStruct.getTPdaReqInfo());
			// dwAddTrackInfo is decided before isOptionNoViewed is applied. Example: settings off,
			// flag 0x04000000 set, message unviewed: marking becomes true and track info
			// 0x00020000; with isOptionNoViewed, marking turns false but track info stays unless
			// isOptionNoTrackinfo also holds.
			if((m_currentMessage.tMinSRValues.Flags & 0x04000000 ) == 0x04000000)
			    fMarkAsViewed = true;
			if(!m_currentMessage.tMinSRValues.isViewed() && fMarkAsViewed)
			    dwAddTrackInfo = 0x00020000;
			if(isOptionNoViewed())
			    fMarkAsViewed = false;
			if(isOptionNoTrackinfo())
			    dwAddTrackInfo = 0;
			// The command DWORD differs for HTML and other messages, and the track-info bit is
			// ORed into either one.
			if(m_currentMessage.isHTML) 
				baos.write(ByteOrder.IntegerToIntelDWORD(0x41010004 | dwAddTrackInfo));
			else
				baos.write(ByteOrder.IntegerToIntelDWORD(0x41010003 | dwAddTrackInfo));
	        // Shortcuts send fromPath and realPath as two separate zero-terminated strings. The
	        // "system\trash" folder (case-insensitive) sends fromPath and fileName the same way.
	        // All others send one string, fromPath + '\' + realPath.
	        if(m_currentMessage.tMinSRValues.isShortCut()) {
	            baos.write(ByteOrder.IntegerToIntelDWORD(0x4400001D));
	            baos.write(StaticMethods.getWindowsEncodedString(m_currentMessage.fromPath));
	            baos.write(0);
	            baos.write(ByteOrder.IntegerToIntelDWORD(0x44000001));
	            baos.write(StaticMethods.getWindowsEncodedString(m_currentMessage.realPath));
	            baos.write(0);
	        }
	        else {
	            if(m_currentMessage.fromPath.equalsIgnoreCase("system\\trash")) {
	                baos.write(ByteOrder.IntegerToIntelDWORD(0x4400001D));
	                baos.write(StaticMethods.getWindowsEncodedString(m_currentMessage.fromPath));
	                baos.write(0);
	                baos.write(ByteOrder.IntegerToIntelDWORD(0x44000001));
	                baos.write(StaticMethods.getWindowsEncodedString(m_currentMessage.fileName));
	                baos.write(0);
	            }
	            else {
	                baos.write(ByteOrder.IntegerToIntelDWORD(0x44000001));
	                baos.write(StaticMethods.getWindowsEncodedString(m_currentMessage.fromPath));
	                baos.write('\\');
	                baos.write(StaticMethods.getWindowsEncodedString(m_currentMessage.realPath));
	                baos.write(0);
	            }
	        }
			baos.write(ByteOrder.IntegerToIntelDWORD(0x14000003));
			baos.write(ByteOrder.IntegerToIntelDWORD(m_currentMessage.tMinSRValues.SRPos));
			// This extra marker is sent only when the track-info bit was set above.
			if(dwAddTrackInfo == 0x00020000) {
                baos.write(ByteOrder.IntegerToIntelDWORD(0x34000010));
                baos.write(1);
			}
			if (m_settings.compression) {
				baos.write(ByteOrder.IntegerToIntelDWORD(0x3400001A));
				baos.write(1);
			}
			baos.write(ByteOrder.IntegerToIntelDWORD(0x34000027));
			baos.write(fMarkAsViewed?1:0);
			// Captured before sending, because setViewed below changes isViewed; the broadcast
			// needs the state from before this request.
			boolean fWasUnviewed;
			    if(m_currentMessage.tMinSRValues.isViewed())
				    fWasUnviewed = false;
				else {
				    fWasUnviewed = true;
				}
			byte[] baContent = m_httpCon.sendReceiveContent(baos.toByteArray());
			baos.close();
			Logger.d("ResponseCode:"+m_httpCon.getResponseCode());
			if (m_httpCon.getResponseCode() == 200) {
				// The in-memory message is marked only after a 200 response and then written to
				// the database.
				if(fMarkAsViewed) {
				    m_currentMessage.tMinSRValues.setViewed(true);
				    m_currentMessage.setIcons();
				}
				if (isStop())
					return;
				// The header is read before decoding, since isPacketData and Originalsize come
				// from it.
				baContent = XorEncoding.decode(tPdaReqInfoStruct.extractTpdaReqInfo( baContent ));
                if (tPdaReqInfoStruct.isPacketData()){
					baContent  = Gzip.deCompress(baContent, tPdaReqInfoStruct.Originalsize);
				}
                // The message is stored after the response is decoded and passes the stop check,
                // so a stopped run leaves the database unchanged even if the in-memory flag was
                // already set.
                DBOperations dbOperations = new DBOperations();
                dbOperations.openDb();
                dbOperations.storeMessage(m_currentMessage,m_settings.ID);
                if(fMarkAsViewed && fWasUnviewed)
                    StaticMethodsLocal.broadcastArchiveContentChanged(m_currentMessage.fromPath, false, true);
                if (isStop())
                    return;
                // Code -2 carries the content; the second isStop check lets a stop that arrives
                // during decoding or storing suppress it.
                m_callback.callbackVoiceContent(baContent, -2, m_httpCon.getResponseCode());
			} else {
				// Any status other than 200 reports code 4 with that status and no content; the
				// message is not marked or stored.
				m_callback.callbackVoiceContent(null, 4, m_httpCon.getResponseCode());
			}

		} catch (OutOfMemoryError _me) {
			// When a stop was requested, each catch returns after isStop's code 13. Otherwise it
			// logs and reports 2 for out of memory, 6 for certificate, 21 or 1 for I/O, 3 for
			// security, or 0 otherwise.
			if (isStop())
				return;
			Logger.e("Ausnahme 062_0005: ", _me);
			m_callback.callbackVoiceContent(null, 2, -1);
		} catch (CertificateException _ce) {
			if (isStop())
				return;
			Logger.e("Ausnahme 062_0001: ", _ce);
			m_callback.callbackVoiceContent(null, 6, -1);
		} catch (IOException _ioe) {
			if (isStop())
				return;
			Logger.e("Ausnahme 062_0002: ", _ioe);
			if (StaticMethods.isSpecialIOException(_ioe)) {
				Logger.d("Verbindung ist fehlgeschlagen. Grund: " + _ioe.getMessage());
				m_callback.callbackVoiceContent(null, 21, -1);
			} else
				m_callback.callbackVoiceContent(null, 1, -1);
		} catch (SecurityException _se) {
			if (isStop())
				return;
			Logger.e("Ausnahme 062_0003: ", _se);
			m_callback.callbackVoiceContent(null, 3, -1);
		} catch (Exception _e) {
			if (isStop())
				return;
			Logger.e("Ausnahme 062_0004: ", _e, true);
			m_callback.callbackVoiceContent(null, 0, -1);
		} finally {
			if (m_httpCon != null) {
				m_httpCon.close();
			}
			// Clearing both flags here frees the object for the next updateContent and makes a
			// pending stop timer find m_fRunning false.
			m_fRunning= false;
			m_fStop   = false;
		}
	}

	/**
	 * Reports code 13 itself, so callers only need to return when this is true.
	 */
	private boolean isStop() {
		if (m_fStop) {
			m_callback.callbackVoiceContent(null, 13, -1);
			return true;
		}
		return false;
	}

	/**
	 * After 100 ms the timer closes the connection if the same run is still active, unblocking a
	 * waiting send/receive.
	 */
	public void stopNetworking() {
		Logger.enter();
		m_fStop = true;
		Timer threadTimer = new Timer();
		ThreadTimer timerTask = new ThreadTimer();
		timerTask.m_timer      = threadTimer;
		// The run id is captured now, because m_nRunId may already belong to a newer run when the
		// timer fires.
		timerTask.m_nStopRunId = m_nRunId;
		threadTimer.schedule(timerTask, 100);
	}

	private class ThreadTimer extends TimerTask {
		private Timer m_timer;
		private int   m_nStopRunId;
		@Override
		public void run() {
			// All three conditions must hold; the timer then cancels itself, so each stop creates
			// one short-lived Timer thread.
			if (m_fRunning && m_httpCon != null && m_nStopRunId == m_nRunId) {
			    m_httpCon.close();
			}
			m_timer.cancel();
		}
	}
}
