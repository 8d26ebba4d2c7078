/*
 * Fetches the body of one message from the server on a worker thread, turns it into text, stores
 * it in the local database and reports the result through the callback. updateContent records the
 * message and options and starts a thread that runs run(), while getUpdateContentRunnable only
 * records them and returns this for the caller to run. run() writes a request-info header and a
 * series of commands into a buffer, sends it, strips and XOR-decodes the reply, gunzips it when
 * the header says so, then picks the text slice and charset from the document type and a flag bit.
 * The volatile m_fRunning and m_fStop flags are shared by the caller, the worker and a timer task:
 * stopNetworking raises m_fStop, and 100 ms later the connection is closed if the fetch is still
 * running. Results reach callbackMessageContent with a status code: -2 for success with HTTP 200,
 * 13 for a stop, 4 for a non-200 reply, and other codes for each caught exception type.
 */
package com.Renrivo.android.eingangsbuch;

import android.text.TextUtils;

import com.Renrivo.android.Helpers.ActionHelper;
import com.Renrivo.android.Helpers.ClemoOptions;
import com.Renrivo.android.Helpers.DBOperations;
import com.Renrivo.android.Helpers.Logger;
import com.Renrivo.android.Helpers.StaticMethods;
import com.Renrivo.android.Helpers.StaticMethodsLocal;
import com.Renrivo.android.basis.ByteOrder;
import com.Renrivo.android.basis.Message;
import com.Renrivo.android.basis.MyHttpConnection;
import com.Renrivo.android.basis.Property;
import com.Renrivo.android.basis.Settings;
import com.Renrivo.android.basis.TPdaReqInfo;
import com.Renrivo.android.basis.XorEncoding;
import com.Renrivo.android.gzip.Gzip;
import com.Renrivo.android.interfaces.ICallbackMessageActionGetContent;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import javax.security.cert.CertificateException;

/**
 * Runs once per fetch; only one fetch at a time is allowed, guarded by m_fRunning.
 */
public class MsgActionGetContent extends ActionHelper implements Runnable {
    
    private MyHttpConnection        m_httpCon;
    private ICallbackMessageActionGetContent    m_callback;

    private Message                 m_currentMessage    = null;
    
    /**
     * Set by updateContent before the thread starts and by run() itself, cleared in run()'s
     * finally block, so a new fetch can begin only after the previous one has fully ended.
     */
    public volatile boolean         m_fRunning;
    /**
     * Raised by stopNetworking and polled by isStop at fixed points in run(); it is reset to false
     * when each run ends.
     */
    public volatile boolean         m_fStop;
    
    private Settings                m_settings;
    private Thread                  m_threadNetworking;
    private ClemoOptions            m_clemoOptions = null;

    public MsgActionGetContent(Settings _settings, final ICallbackMessageActionGetContent _callback)
    {
        Logger.enter(Logger.eLogLevel.VERBOSE);
        // Options start as null here; setClemoOptions or run() later replaces them with a default
        // instance.
        init(_settings, _callback, null);
    }

    public MsgActionGetContent(Settings _settings, final ICallbackMessageActionGetContent _callback, ClemoOptions _clemoOptions)
    {
        Logger.enter(Logger.eLogLevel.VERBOSE);
        init(_settings, _callback, _clemoOptions);
    }

    private void init(Settings _settings, final ICallbackMessageActionGetContent _callback, ClemoOptions _clemoOptions) {
        
        m_settings = _settings;
        m_httpCon = null;
        
        m_fRunning = false;
        m_fStop = false;
        m_callback = _callback;
        m_clemoOptions = _clemoOptions;
    }

    public void updateContent(final Message _message)
    {
        updateContent(_message, null);
    }
    
    public synchronized void updateContent(final Message _message, ClemoOptions _clemoOptions)
    {
        Logger.enter();

        // While a fetch is in progress the new request is rejected with code -1, and the running
        // fetch keeps its own message.
        if (m_fRunning) {
            m_callback.callbackMessageContent("", _message.fileName, -1, -1);
        } else {
            m_currentMessage = _message;
            setClemoOptions(_clemoOptions);
            m_fRunning = true;
            m_fStop = false;
            m_threadNetworking = new Thread(this);
            m_threadNetworking.start();
        }
    }

    /**
     * A given options object is copied, so later changes by the caller do not reach a running
     * fetch. With null, earlier options stay in force, and a default instance is created only when
     * none were ever set.
     */
    private void setClemoOptions(ClemoOptions _clemoOptions) {
        Logger.enter();

        if (_clemoOptions != null) {
            m_clemoOptions = new ClemoOptions(_clemoOptions);
        } else if (m_clemoOptions == null) {
            m_clemoOptions = new ClemoOptions();
        }
    }

    /**
     * Unlike updateContent, this does not set m_fRunning or check it; run() sets the flag itself
     * once it starts executing.
     */
    public Runnable getUpdateContentRunnable(final Message _message, ClemoOptions _clemoOptions)
    {
        m_currentMessage = _message;
        setClemoOptions(_clemoOptions);

        return this;
    }

    @Override
    public void run()
    {
        Logger.enter();

        boolean fMarkAsViewed;
        m_fRunning = true;
        boolean fWasUnviewed = false;
        fMarkAsViewed = m_settings.markAsViewed;
        int dwAddTrackInfo = 0;
        try {

            m_httpCon = MyHttpConnection.getNewMyHttpConnection(m_settings);


            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            TPdaReqInfo tPdaReqInfoStruct = TPdaReqInfo.getNewRequestInfo();

            baos.write(tPdaReqInfoStruct.getTPdaReqInfo());

            // message flag forces marking as viewed when the content is fetched
            if ((m_currentMessage.tMinSRValues.Flags & 0x4000000) == 0x4000000) {
                fMarkAsViewed = true;
            }
            
            if (fMarkAsViewed && !m_currentMessage.tMinSRValues.isViewed()) {

                // dwAddTrackInfo is 131072 (0x20000) only when the message is to be marked viewed
                // and is not yet viewed. It is ORed into the fetch command and also triggers the
                // single-byte command sent further down. It is computed before the options are
                // applied, so NoViewed clears fMarkAsViewed but leaves dwAddTrackInfo unless
                // NoTrackinfo is also set.
                dwAddTrackInfo = 131072;
            }

            if (m_clemoOptions == null) {
                Logger.e("CLEMO-Options war null! Wie konnte das passieren???");
                m_clemoOptions = new ClemoOptions();
            }
            if (m_clemoOptions.isOptionNoViewed()) {
                fMarkAsViewed = false;
            }
            if (m_clemoOptions.isOptionNoTrackinfo()) {
                dwAddTrackInfo = 0;
            }
            
            // Captured before setViewed(true) runs after a 200 reply, so the later broadcast fires
            // only when this fetch changed the message from unviewed to viewed.
            fWasUnviewed = !m_currentMessage.tMinSRValues.isViewed();
            
            if (m_currentMessage.isHTML || m_clemoOptions.isOptionRssFeed()) {

                // HTML messages and RSS requests use command 0x41010004, other messages use
                // 0x41010003; with track info added, 0x41010004 | 0x20000 gives 0x41030004.
                AddRequestCommand(baos, (0x41010004 | dwAddTrackInfo));

                if (m_currentMessage.tMinSRValues.getDoctype() == 15) {
                    AddRequestCommand(baos, 872415291, true);
                }
                if (m_clemoOptions.isOptionRssFeed()) {

                    AddRequestCommand(baos, 335544325, Property.PID_READER_OUTPUT);
                }
            } else {
                AddRequestCommand(baos, (0x41010003 | dwAddTrackInfo));
            }
            String strFromPath = m_currentMessage.GetStrMember_STRM_FILENAMEPATH(m_currentMessage.fromPath);
            AddRequestCommand(baos, 1140850689, strFromPath);
            // Shortcuts, pseudo-shortcuts and the system\trash folder also send the raw fromPath,
            // in addition to the path from GetStrMember_STRM_FILENAMEPATH.
            if (m_currentMessage.tMinSRValues.isShortCut() || m_currentMessage.isPseudoShortcut(m_currentMessage.fromPath)|| m_currentMessage.fromPath.equalsIgnoreCase("system\\trash")) {
                AddRequestCommand(baos, 1140850717, m_currentMessage.fromPath);
            }
            AddRequestCommand(baos, 335544323, m_currentMessage.tMinSRValues.SRPos);

            if (dwAddTrackInfo == 131072) {
                AddRequestCommand(baos, 872415248, (byte)1);
            }
            if (m_settings.compression) {
                AddRequestCommand(baos, 872415258, true);
            }

            AddRequestCommand(baos, 872415271, fMarkAsViewed);

            byte[] baContent = m_httpCon.sendReceiveContent(baos.toByteArray());
            baos.close();

            Logger.d("ResponseCode:" + m_httpCon.getResponseCode());

            if (m_httpCon.getResponseCode() == 200) {
                // The local flag and icons change only after a 200 response.
                if (fMarkAsViewed) {
                    m_currentMessage.tMinSRValues.setViewed(true);
                    m_currentMessage.setIcons();
                }
                // This stop check comes after the local viewed flag has been updated, so a stop at
                // this point still leaves the message marked as viewed.
                if (isStop())
                    return;

                // Order matters: the request-info header is removed first, then the XOR layer, and
                // gzip is undone last, using the original size from the header, only when the
                // header marks the data as packed.
                baContent = XorEncoding.decode(tPdaReqInfoStruct.extractTpdaReqInfo(baContent));
                if (tPdaReqInfoStruct.isPacketData()) {
                    baContent = Gzip.deCompress(baContent, tPdaReqInfoStruct.Originalsize);
                }

                Logger.d("FlagsEx UTF-8-encoding: " + ByteOrder.testBitMask(m_currentMessage.tMinSRValues.FlagsEx, 4096));

                // For doctype 15 the first 4 bytes and the last byte are dropped, always read as
                // Windows-1252. For example, 10 bytes give the 5 bytes at offsets 4..8. Content of
                // 5 bytes or fewer becomes a single space.
                if (m_currentMessage.tMinSRValues.getDoctype() == 15) {
                    if (baContent.length > 5) {
                        m_currentMessage.message = new String(baContent, 4, (baContent.length - 1) - 4, "Windows-1252").trim();
                    } else {
                        m_currentMessage.message = " ";
                    }
                } else if (m_currentMessage.isHTML == false) {
                    // Plain text drops only the last byte. Bit 4096 in FlagsEx selects UTF-8,
                    // otherwise Windows-1252; a reply of one byte or less becomes a single space.
                    if (baContent.length > 1) {
                        String strEncoding = "utf-8";
                        if (!ByteOrder.testBitMask(m_currentMessage.tMinSRValues.FlagsEx, 4096)) {
                            strEncoding = "windows-1252";
                        }
                        m_currentMessage.message = new String(baContent, 0, (baContent.length - 1), strEncoding).trim();

                    } else {
                        m_currentMessage.message = " ";
                    }
                } else {
                    // HTML uses the same 4-byte prefix and 1-byte trailer cut as doctype 15, but
                    // with the charset chosen from the FlagsEx bit.
                    if (baContent.length > 5) {
                        String strEncoding = "utf-8";
                        if (!ByteOrder.testBitMask(m_currentMessage.tMinSRValues.FlagsEx, 4096)) {
                            strEncoding = "windows-1252";
                        }
                        m_currentMessage.message = new String(baContent, 4, (baContent.length - 1) - 4, strEncoding).trim();
                    } else {
                        m_currentMessage.message = " ";
                    }
                }

                // The message, with its text, is stored under the account ID from the settings.
                // Messages from the "cal" path use the storeMessage overload with two extra null
                // arguments.
                DBOperations dbOperations  = new DBOperations();
                dbOperations.openDb();


                if (TextUtils.equals(m_currentMessage.fromPath, "cal")) {
                    dbOperations.storeMessage(m_currentMessage, null, null, m_settings.ID);
                } else {
                    dbOperations.storeMessage(m_currentMessage, m_settings.ID);
                }

                {
                    if(fMarkAsViewed && fWasUnviewed) {
                        StaticMethodsLocal.broadcastArchiveContentChanged(m_currentMessage.fromPath, false,  true);
                    }

                }
                

                if (isStop())
                    return;
                // Success reports the message text with code -2 and HTTP 200; a stop detected just
                // before this replaces it with code 13.
                m_callback.callbackMessageContent(m_currentMessage.message, m_currentMessage.fileName, -2, 200);
            } else {
                // A non-200 reply sends empty text with code 4 and the actual HTTP response code.
                m_callback.callbackMessageContent("", m_currentMessage.fileName, 4, m_httpCon.getResponseCode());
            }
        } catch (OutOfMemoryError _me) {
            // Each catch checks isStop first, so when stopNetworking closes the connection
            // mid-request the caller gets code 13 instead of an error code.
            if (isStop())
                return;
            Logger.e("Ausnahme 060_0001: ", _me);
            m_callback.callbackMessageContent("", m_currentMessage.fileName, 2, -1);
        } catch (CertificateException _ce) {
            if (isStop())
                return;
            Logger.e("Ausnahme 060_0002: ", _ce);
            m_callback.callbackMessageContent("", m_currentMessage.fileName, 6, -1);
        } catch (IOException _ioe) {
            if (isStop())
                return;
            
            Logger.e("Ausnahme 060_0003: ", _ioe);
            // IOExceptions are split: those StaticMethods.isSpecialIOException accepts report 21,
            // all others report 1.
            if(StaticMethods.isSpecialIOException(_ioe)) {
                Logger.d("Verbindung ist fehlgeschlagen. Grund: " + _ioe.getMessage());
                m_callback.callbackMessageContent("", m_currentMessage.fileName, 21, -1);

            } else {
                m_callback.callbackMessageContent("", m_currentMessage.fileName, 1, -1);
            }
        } catch (SecurityException _se) {
            if (isStop())
                return;
            Logger.e("Ausnahme 060_0004: ", _se);
            m_callback.callbackMessageContent("", m_currentMessage.fileName, 3, -1);
        } catch (Exception _e) {
            if (isStop())
                return;
            Logger.e("Ausnahme 060_0005: ", _e, true);
            m_callback.callbackMessageContent("", m_currentMessage.fileName, 0, -1);
        } finally {
            // This also runs after the early returns taken on a stop. It closes the connection and
            // clears both flags, so the next updateContent is accepted.
            if (m_httpCon != null) {
                m_httpCon.close();
            }
            m_fRunning = false;
            m_fStop = false;
        }
    }
    
    /**
     * Besides returning the flag, this sends the code-13 callback whenever a stop is seen, so each
     * exit path calls it only once.
     */
    private boolean isStop()
    {
        boolean fReturn = false;
        if (m_fStop) {
            m_callback.callbackMessageContent("", m_currentMessage.fileName, 13, -1);
            fReturn = true;
        }
        return fReturn;
    }
    
    /**
     * m_fStop is raised at once for the polling checks in run(). A one-shot timer closes the
     * connection after 100 ms to break a blocking send, and cancels itself afterwards so its
     * thread ends.
     */
    public void stopNetworking()
    {
        Logger.enter();
        m_fStop = true;

        final Timer threadTimer = new Timer();
        threadTimer.schedule(new ThreadTimer() {
            @Override
            public void run() {
                try {
                    super.run();
                } finally {
                    threadTimer.cancel();
                }
            }
        }, 100);
    }

    private class ThreadTimer extends TimerTask {

        @Override
        public void run() {

            // The close happens only while a fetch is still running with an open connection; a
            // fetch that has already finished is left alone.
            if (m_fStop && m_fRunning && m_httpCon != null) {
                m_httpCon.close();
            }
        }
    }
}
