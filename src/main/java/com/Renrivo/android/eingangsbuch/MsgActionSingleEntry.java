/*
 * Fetches a single entry for an archive path from the server on a background thread and hands the
 * parsed result to an ICallbackMsgActionSingleEntry. getSingleEntry(Long) looks up the path in the
 * database and calls getSingleEntry(String), which sets the run state and starts a thread on
 * run(). getRunnable prepares the same state but starts no thread; the caller runs it. run builds
 * the request with createRequest, decodes and optionally decompresses the reply, and parses it
 * into Message objects. m_fRunning and m_fStop are shared between the caller, the worker thread
 * and the stop timer, and are reset in run's finally block.
 */
package com.Renrivo.android.eingangsbuch;

import com.Renrivo.android.Helpers.DBOperations;
import com.Renrivo.android.Helpers.Logger;
import com.Renrivo.android.Helpers.StaticMethods;
import com.Renrivo.android.ReturnObjects.ROString;
import com.Renrivo.android.basis.ByteOrder;
import com.Renrivo.android.basis.Message;
import com.Renrivo.android.basis.MyHttpConnection;
import com.Renrivo.android.basis.Settings;
import com.Renrivo.android.basis.TMinSRValues;
import com.Renrivo.android.basis.TPdaReqInfo;
import com.Renrivo.android.basis.XorEncoding;
import com.Renrivo.android.gzip.Gzip;
import com.Renrivo.android.interfaces.ICallbackMsgActionSingleEntry;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import javax.security.cert.CertificateException;

public class MsgActionSingleEntry implements Runnable {
	private Thread m_threadNetworking=null;
	private String m_strFromPath;
	private int    m_nFromPos;
	private int    m_nLen;
	private Long   m_lArchiveId;
	private Settings m_settings=null;
	private MyHttpConnection m_httpCon=null;
	private ICallbackMsgActionSingleEntry m_callback=null;
	/**
	 * Set to true before a run begins and cleared only in run's finally block; while it is true,
	 * any getSingleEntry call is answered with callback code -1 instead of starting a run.
	 */
	public boolean m_fRunning;
	/**
	 * Set by stopNetworking and checked by isStop; run's finally block clears it, so a late stop
	 * timer finds it false and does nothing.
	 */
	public boolean m_fStop;
	
	public MsgActionSingleEntry(Settings _settings, ICallbackMsgActionSingleEntry _callback) {
		Logger.enter();
		m_fRunning  = false;
		m_fStop     = false;
		m_httpCon   = null;
		m_callback  = _callback;
		m_nFromPos  = 0;
		m_nLen      = 0;
		m_settings  = _settings;
	}

    /**
     * Returns this object ready to run, or null when the id is null or the path lookup fails; only
     * the lookup failure also reports code 13 to the callback. Unlike getSingleEntry, it stores
     * the archive id that run copies into each Message.
     */
    public Runnable getRunnable(Long _lArchiveId) {
        Logger.enter();
        
        Runnable ret = this;
        if(_lArchiveId == null) {
            Logger.e("ArchiveId darf nicht null sein...");
            ret = null;
        }
        else {
            m_fRunning        = true;
            m_fStop           = false;
            m_nFromPos        = 0;
            // createRequest sends these two values, so every request asks for one entry starting
            // at position 0.
            m_nLen            = 1;
            m_lArchiveId      = _lArchiveId;
            DBOperations dbOp = new DBOperations();
            dbOp.openDb();
            ROString ro = dbOp.getFromPathByArchiveId(_lArchiveId);
            if(ro.ok && ro.getString() != null) {
                m_strFromPath = ro.getString();
                if(m_strFromPath == null) {
                    m_fRunning = false;
                    ret = null;
                }
            }
            else {
                Logger.e(ro.getFullMessage());
                m_fRunning = false;
                m_callback.callbackSingleEntry(13, -1, null);
                ret = null;
            }
        }
        
        return ret;
    }
	
	/**
	 * Reports -1 if a run is active, or 13 if the id is null or has no stored path; otherwise it
	 * delegates to getSingleEntry(String), which repeats the busy check and starts the thread.
	 */
	public void getSingleEntry(Long _lArchiveId) {
        Logger.enter();
		if (m_fRunning)
			m_callback.callbackSingleEntry(-1, -1, null);
		else {
			if(_lArchiveId == null) {
		        Logger.e("ArchiveId darf nicht null sein!");
		        m_callback.callbackSingleEntry(13, -1, null);
			} else {
	            DBOperations dbOp = new DBOperations();
	            dbOp.openDb();
	            ROString ro = dbOp.getFromPathByArchiveId(_lArchiveId);
	            if(ro.ok && ro.getString() != null) {
	                getSingleEntry(ro.getString());
	            }
	            else {
	                Logger.e(ro.getFullMessage());
	                m_callback.callbackSingleEntry(13, -1, null);
	            }
			}
			
		}
	}

	public void getSingleEntry(String _strFromPath) {
        Logger.enter();
		if (m_fRunning)
			m_callback.callbackSingleEntry(-1, -1, null);
		else {
            m_fRunning          = true;
            m_fStop             = false;
            m_nFromPos          = 0;
            m_strFromPath       = _strFromPath;
            m_nLen              = 1;
            m_threadNetworking  = new Thread(this);
            m_threadNetworking.start();
		}
	}
	
	@Override
	public void run() {
		Logger.enter();
		try {
			// Once started, every path through this method ends with a callback or with an isStop
			// return, and the finally block always releases the connection and the flags.
			m_httpCon = MyHttpConnection.getNewMyHttpConnection(m_settings);

			ByteArrayOutputStream baos = createRequest();

			byte[] baContent = m_httpCon.sendReceiveContent(baos.toByteArray());
			baos.close();

			// Any status other than 200 reports code 4 together with the status; the body is not
			// parsed.
			if (m_httpCon.getResponseCode() == 200) {
				if (isStop())
					return;
				TPdaReqInfo tPdaReqInfoStruct = TPdaReqInfo.getNewRequestInfo();
				// The request header is stripped and its fields read first, because isPacketData
				// and Originalsize come from it and decide whether the XOR-decoded bytes must also
				// be gunzipped.
				baContent = XorEncoding.decode(tPdaReqInfoStruct.extractTpdaReqInfo(baContent));
				if (tPdaReqInfoStruct.isPacketData()) {
					baContent  = Gzip.deCompress(baContent, tPdaReqInfoStruct.Originalsize);
				}
				boolean fStruct  = false;
				int     pos      = 0;
				int     posStruct= 0;
                byte[] baStructSize = new byte[4];
				Message currentMessage   = null;
				// Each record is a TMinSRValues block, a zero-terminated UTF-8 subject and 4 size
				// bytes. Example: if extractTMinSRValues consumes 20 bytes at pos 0 and the
				// subject "AB" sits at 20–21, the zero at 22 ends it, bytes 23–26 are read as the
				// size, and the next record starts at pos 27.
				while (pos < baContent.length-1) {
					if (!fStruct) {
						currentMessage = new Message();
					    TMinSRValues tMinSRValues = new TMinSRValues();
					    currentMessage.fromPath   = m_strFromPath;
					    currentMessage.m_lArchiveId = m_lArchiveId;
						pos += tMinSRValues.extractTMinSRValues(baContent, pos);
					    currentMessage.tMinSRValues = tMinSRValues;
					    currentMessage.nLastChangeTime = currentMessage.tMinSRValues.LastChangedTime;
					    posStruct = pos;
					    fStruct   = true;
					}
					// A zero byte ends the subject. The bytes from posStruct up to it become the
					// subject, and fStruct is cleared so the next pass reads a new TMinSRValues
					// block.
					if (baContent[pos] == 0) {
					    currentMessage.subject = new String(baContent, posStruct, pos-posStruct, "UTF8");
						pos++;
						posStruct = pos;
	                    baStructSize[0] = baContent[pos++];
	                    baStructSize[1] = baContent[pos++];
	                    baStructSize[2] = baContent[pos++];
	                    baStructSize[3] = baContent[pos++];
	                    currentMessage.taskRec.readIntValue(ByteOrder.IntelDWORDToInteger(baStructSize));
	                    fStruct = false;
					}
                    else {
                        pos++;
                    }
				}
				// Each record replaces currentMessage, so only the last record parsed is passed on
				// with code -2; it is null if the body held no record.
				m_callback.callbackSingleEntry(-2, 200, currentMessage);
			} else {
				m_callback.callbackSingleEntry(4, m_httpCon.getResponseCode(), null);
			}

		} catch (OutOfMemoryError _me) {
			// Each catch stays silent beyond isStop's own code 13 when a stop was requested.
			// Otherwise it logs and reports 2 for out of memory, 6 for certificate, 21 or 1 for
			// I/O, 3 for security, or 0 for anything else.
			if (isStop())
				return;
			Logger.e("Ausnahme 075_0001-1: ", _me);
			m_callback.callbackSingleEntry(2, -1, null);
		} catch (CertificateException _ce) {
			if (isStop())
				return;
			Logger.e("Ausnahme 075_0001-2: ", _ce);
			m_callback.callbackSingleEntry(6, -1, null);
		} catch (IOException _ioe) {
			if (isStop())
				return;
			Logger.e("Ausnahme 075_0002: ", _ioe);
			if (StaticMethods.isSpecialIOException(_ioe)) {
				Logger.d("Verbindung ist fehlgeschlagen. Grund: " + _ioe.getMessage());
				m_callback.callbackSingleEntry(21, -1, null);
			} else
				m_callback.callbackSingleEntry(1, -1, null);
		} catch (SecurityException _se) {
			if (isStop())
				return;
			Logger.e("Ausnahme 075_0003: ", _se);
			m_callback.callbackSingleEntry(3, -1, null);
		} catch (Exception _e) {
			if (isStop())
				return;
			Logger.e("Ausnahme 075_0004: ", _e);
			m_callback.callbackSingleEntry(0, -1, null);
		} finally {
			if (m_httpCon != null) {
				m_httpCon.close();
			}
			// The flags are cleared here rather than in each branch, so a run that ends early
			// still allows the next request.
			m_fRunning = false;
			m_fStop    = false;
		}
	}

	/**
	 * Writes the request header, then a fixed sequence of DWORD markers, each followed by its
	 * value: the zero-terminated path, m_nLen as a WORD, m_nFromPos, and a compression byte only
	 * when settings request it.
	 */
	private ByteArrayOutputStream createRequest() throws IOException {
		Logger.enter();
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		TPdaReqInfo tPdaReqInfoStruct = TPdaReqInfo.getNewRequestInfo();
		baos.write(tPdaReqInfoStruct.getTPdaReqInfo());
		baos.write(ByteOrder.IntegerToIntelDWORD(0x01000002));
		baos.write(ByteOrder.IntegerToIntelDWORD(0x44000001));
		baos.write(StaticMethods.getWindowsEncodedString(m_strFromPath));
		baos.write(0);
		baos.write(ByteOrder.IntegerToIntelDWORD(0x24000002));
		baos.write(ByteOrder.ShortToIntelWORD((short) m_nLen));
		baos.write(ByteOrder.IntegerToIntelDWORD(0x14000003));
		baos.write(ByteOrder.IntegerToIntelDWORD(m_nFromPos));
		if (m_settings.compression) {
			baos.write(ByteOrder.IntegerToIntelDWORD(0x3400001A));
			baos.write(1);
		}
		baos.write(ByteOrder.IntegerToIntelDWORD(0x52180000));
		baos.write(ByteOrder.IntegerToIntelDWORD(0x421A8004));
		baos.write(ByteOrder.IntegerToIntelDWORD(0x121B0860));
		return baos;
	}

	/**
	 * Reporting code 13 here means each caller only has to return when this yields true.
	 */
	private boolean isStop() {
		if (m_fStop) {
			m_callback.callbackSingleEntry(13, -1, null);
			return true;
		}
		return false;
	}

	/**
	 * Only raises the flag, which run checks at its next isStop call. After 500 ms the timer
	 * forces the connection to stop if the same object is still running, which unblocks a
	 * send/receive that never reaches a check.
	 */
	public void stopNetworking() {
		Logger.enter();
		m_fStop = true;
		Timer threadTimer = new Timer();
		threadTimer.schedule(new ThreadTimer(threadTimer), 500);
	}
	
	private class ThreadTimer extends TimerTask {
		private final Timer m_timer;

		ThreadTimer(Timer _timer) {
			m_timer = _timer;
		}

		@Override
		public void run() {
			// The timer cancels itself after its single check, so each stopNetworking call creates
			// and ends one Timer thread.
			if (m_fStop && m_fRunning && m_httpCon != null) {
				m_httpCon.stopImmediately();
			}
			m_timer.cancel();
		}
	}
	
}
