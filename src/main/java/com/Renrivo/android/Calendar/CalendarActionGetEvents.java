/*
 * Fetches the calendar entries of one date range from the server on a background thread, parses
 * the binary reply into Message objects and writes them to the local database, then reports the
 * outcome through the callback. getCalendarEvents copies the settings and queue item and starts
 * run on a new thread. run sends a first request (entry list) on one kept-alive connection, then a
 * second request (pairs of int values) only in update mode, then one third request per duplicate
 * entry. Each reply is decoded with the same header, XOR and gzip steps. The m_fRunning and
 * m_fStop flags are shared between the caller's thread and the worker, and stopNetworking can
 * interrupt a running fetch from outside.
 */
package com.Renrivo.android.Calendar;

import com.Renrivo.android.Helpers.DBOperations;
import com.Renrivo.android.Helpers.Logger;
import com.Renrivo.android.Helpers.SendHelper;
import com.Renrivo.android.Helpers.StaticMethods;
import com.Renrivo.android.basis.Message;
import com.Renrivo.android.basis.MessageBase;
import com.Renrivo.android.basis.MyHttpConnection;
import com.Renrivo.android.basis.PdaCmdHeader;
import com.Renrivo.android.basis.Settings;
import com.Renrivo.android.basis.TMinSRValues;
import com.Renrivo.android.basis.TPdaReqInfo;
import com.Renrivo.android.basis.XorEncoding;
import com.Renrivo.android.gzip.Gzip;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import javax.security.cert.CertificateException;

public class CalendarActionGetEvents implements Runnable {

    /**
     * Set when a fetch starts; cleared by each localCallback, by isStop and by the worker's
     * finally block. While it is true, new calls to getCalendarEvents are answered with (-1, -1)
     * at once.
     */
    public boolean						m_fRunning								= false;
    /**
     * Set by stopNetworking; isStop reads it after each network round trip and in every catch
     * block.
     */
    public boolean						m_fStop									= false;
    /**
     * Worker started by the last accepted call; the finally block in run compares it with the
     * current thread.
     */
    private Thread						m_threadNetworking						= null;
    private Settings					m_settings								= null;
    /**
     * Reused across fetches until it reports stopped; keep-alive lets the several requests of one
     * run share it.
     */
    private MyHttpConnection			m_httpCon								= null;
    private ICallbackCalendarActionGetEvents	m_callback							= null;
    /**
     * Queue item of the current fetch; its path, range, position and last change time feed every
     * request, and it is handed back in each callback. run may reset its m_nLastChangeTime to 0.
     */
    private CalendarQueueItem			m_updateCalendarEventsParams			= null;
    /**
     * Created and opened on the first run, then kept for later runs.
     */
    private DBOperations				m_dbOperations							= null;
    /**
     * Header bytes written at the start of every request this class builds.
     */
    private final byte[]			    m_baTPdaReqInfoStruct					= TPdaReqInfo.getNewRequestInfo(true).getTPdaReqInfo();
    /**
     * Reused for each response, so isPacketData and Originalsize describe the reply passed to the
     * most recent extractTpdaReqInfo call.
     */
    private TPdaReqInfo					m_receivedTPdaReqInfoStruct				= TPdaReqInfo.getNewRequestInfo();
    /**
     * Archive id copied into every Message parsed by SetEntryDataFromRequest.
     */
    private Long						m_lArchiveId							= null;
    
    /**
     * Holds its own Settings instance, which getCalendarEvents fills for each fetch; the callback
     * receives all results.
     */
    public CalendarActionGetEvents(ICallbackCalendarActionGetEvents _callback) {
    	Logger.enter(Logger.eLogLevel.VERBOSE);
    	m_settings = new Settings();
    	m_callback = _callback;
    }

    /**
     * When a new fetch starts, settings are copied and fromPath forced to "cal". If a fetch is already
     * running, the caller's item is answered at once with (-1, -1) on the caller's thread and no
     * new thread starts.
     */
    public synchronized void getCalendarEvents(Settings _settings, CalendarQueueItem _updateCalendarEventsParams, Long  _lArchiveId) {
    	Logger.enter();
    	// A null item is only logged; the call goes on with it.
    	if (_updateCalendarEventsParams == null){
    		Logger.e("UpdateCalendarEventsParams war null!");
    	}
        if (m_fRunning) {
            m_callback.callbackCalendarEntryList(-1, -1, _updateCalendarEventsParams);
        } else {
            m_settings.fillCompletelyFromSettings(_settings);
            m_settings.fromPath = "cal";
            m_lArchiveId	= _lArchiveId;
            // The stop flag is cleared before the fetch is marked running, so a stop left from an
            // earlier fetch cannot abort this one.
            m_fStop = false;
            m_fRunning = true;
            m_updateCalendarEventsParams = _updateCalendarEventsParams;
            m_threadNetworking = new Thread(this);
            m_threadNetworking.start();
        }
    }

    public void run() {
        Logger.enter();
        try {
        	ByteArrayOutputStream[] baosaThirdRequests = null;
        	byte[][] baaResponses = null;
        	ArrayList<MessageBase> alDuplicateMessages = null;
        	boolean fHasDuplicates = false;
        	boolean[] faIsDeleted = null;
        	Integer[] naSRPos = null;
        	
            // A new connection is made only when none exists or the previous one was stopped, for
            // example by stopNetworking.
            if (m_httpCon == null || m_httpCon.isStopped()) {
                m_httpCon = MyHttpConnection.getNewMyHttpConnection(m_settings);
                
                
                m_httpCon.setKeepAlive(true);
            }
            
            // A non-zero last change time selects update mode, which adds the second and third
            // requests and the deleted-flag handling. Zero means a full reload: the range is
            // emptied and refilled.
            boolean fUpdate = m_updateCalendarEventsParams.m_nLastChangeTime != 0;

            if(m_dbOperations == null){
            	m_dbOperations = new DBOperations();
            	m_dbOperations.openDb();
            }
            
            // Duplicate handling needs update mode and a server version of at least 802. The three
            // arrays are sized to the duplicate list, so index i in each refers to
            // alDuplicateMessages entry i.
            if(fUpdate && m_settings.VIntern >= 802){            
            	alDuplicateMessages = m_dbOperations.getDuplicateCalendarEntries((int)m_updateCalendarEventsParams.m_lFromDateInSeconds, (int)m_updateCalendarEventsParams.m_lToDateInSeconds, true, m_settings.ID);
            	if(alDuplicateMessages != null && alDuplicateMessages.size() > 0){
            		fHasDuplicates = true;
            		baaResponses = new byte[alDuplicateMessages.size()][];
            		faIsDeleted = new boolean[alDuplicateMessages.size()];
            		naSRPos = new Integer[alDuplicateMessages.size()];
            		
            		baosaThirdRequests = createThirdRequestsArray(alDuplicateMessages);
            	}
            }

            // Both requests are built up front, but the second is sent only in update mode.
            ByteArrayOutputStream baos1 = createFirstRequest(m_updateCalendarEventsParams.m_strFromPath);
            ByteArrayOutputStream baos2 = createSecondRequest();
            byte[] baContent1;
            byte[] baContent2 = null;
            ArrayList<Message> alEntryList = new ArrayList<Message>();
            
            // All replies are collected before any of them is decoded, so the database is touched
            // only after every round trip has succeeded.
            baContent1 = m_httpCon.sendReceiveAfterConnect(baos1.toByteArray());
            baos1.close();
            // A non-200 reply aborts with error 4 and passes the HTTP code along.
            if (m_httpCon.getResponseCode() != 200) {
                localCallback(4, m_httpCon.getResponseCode());
                return;
            }

            if (isStop())
                return;
            
            if (fUpdate) {
                baContent2 = m_httpCon.sendReceiveAfterConnect(baos2.toByteArray());
                baos2.close();
            }
            // Outside update mode no second request is sent, so this check sees the first reply's
            // code again.
            if (m_httpCon.getResponseCode() != 200) {
                localCallback(4, m_httpCon.getResponseCode());
                return;
            }
            
            if (isStop())
                return;
            
            // Replies are stored by index so they line up with alDuplicateMessages and the flag
            // arrays.
            if(fHasDuplicates){
	            for(int i = 0; i < alDuplicateMessages.size(); i++){
		            baaResponses[i] = m_httpCon.sendReceiveAfterConnect(baosaThirdRequests[i].toByteArray());
		            baosaThirdRequests[i].close();
		            
		            if (m_httpCon.getResponseCode() != 200) {
		                localCallback(4, m_httpCon.getResponseCode());
		                return;
		            }
		            
		            if (isStop())
		                return;
	            }
            }

            // Decoding always takes three steps: strip the header into
            // m_receivedTPdaReqInfoStruct, XOR-decode the rest, then gunzip to Originalsize if the
            // header marks the data as packed.
            baContent1 = XorEncoding.decode(m_receivedTPdaReqInfoStruct.extractTpdaReqInfo(baContent1));
            if (m_receivedTPdaReqInfoStruct.isPacketData())
    	        baContent1 = Gzip.deCompress(baContent1, m_receivedTPdaReqInfoStruct.Originalsize);

            // Records are packed back to back, and each parse returns the offset after its record.
            // With records of 120 and 80 bytes the offset goes 0, 120, 200, and the loop ends once
            // 200 reaches the length.
            if (baContent1.length != 0) {
                int nOffset = 0;
                while (true) {
                    nOffset = SetEntryDataFromRequest(baContent1, nOffset, alEntryList);
                    if (nOffset >= baContent1.length)
                        break;
                    Logger.d("Naechste Nachricht...");
                }
            } else {
                Logger.d("baContent war null, keine neuen Daten!");
            }
            
            // In update mode, entries of this range and path are flagged deleted before the new
            // list is stored; removeDeletedCalendarEntries near the end acts on those flags.
            if(fUpdate){
	            m_dbOperations.setDeletedFlagInTime(m_updateCalendarEventsParams.m_lFromDateInSeconds, m_updateCalendarEventsParams.m_lToDateInSeconds, m_updateCalendarEventsParams.m_strFromPath, m_settings.ID);
            }
            
            if(!fUpdate){
            	
            	// A full reload drops the range first, so the stored list replaces it completely.
            	m_dbOperations.DeleteEntriesInTime(m_updateCalendarEventsParams.m_lFromDateInSeconds, m_updateCalendarEventsParams.m_lToDateInSeconds, m_settings.ID);

            }
            
			// The shared static lock keeps other database users from running a transaction at the
			// same time. All entries go into one transaction; any exception rolls it back and is
			// rethrown, so the outer catch reports error 0.
			synchronized (DBOperations.m_theDbLockForTransactions) {
				Logger.d("Locked for transaction");
	
				if (alEntryList.size() > 0) {
					m_dbOperations.beginTransaction();
					try {
						for (Message currentMessage : alEntryList) {
							// Entries with jobID 0 are only logged in detail; they are still
							// stored.
							if(currentMessage.jobID == 0){
								Logger.e("Found caledar-entry that has NO jobID!");
								Logger.e("Subject: " + currentMessage.subject);
								Logger.e("jobID:   " + currentMessage.jobID);
								Logger.e("SRPos:   " + currentMessage.tMinSRValues.SRPos);
								Logger.e("Start:   " + currentMessage.startTime);
								Logger.e("Status:  " + (int) currentMessage.tMinSRValues.Status);
								Logger.e("Path:    " + currentMessage.fromPath);
								Logger.e("DocType: " + PdaCmdHeader.DOC_TYPES.values()[currentMessage.getDoctype()].name());
								Logger.e("-----------------------------");
							}
							m_dbOperations.storeMessage(currentMessage, m_updateCalendarEventsParams.m_lFromDateInSeconds, m_updateCalendarEventsParams.m_lToDateInSeconds, m_settings.ID);
						}
						m_dbOperations.commitTransaction();
					} catch (Exception _e) {
						m_dbOperations.rollbackTransaction();
						Logger.e("Ausnahme 054_0001-0: ", _e);
						throw _e;
					}
				}
				Logger.d("Lock for transaction freed");
			}

            if (fUpdate) {
            	// The second reply is decoded the same way and read as 4-byte ints until the end
            	// or a -1. For example, 7, 3, 9, 5, -1 yields [7, 3, 9, 5].
            	baContent2 = XorEncoding.decode(m_receivedTPdaReqInfoStruct.extractTpdaReqInfo(baContent2));
                if (m_receivedTPdaReqInfoStruct.isPacketData())
                	baContent2 = Gzip.deCompress(baContent2, m_receivedTPdaReqInfoStruct.Originalsize);

                ArrayList<Integer> alnJobIds = new ArrayList<Integer>();
                for (int nOffset = 0; nOffset < baContent2.length; nOffset += 4) {
                    int nValue = StaticMethods.getNextIntValue(baContent2, nOffset);
                    if (nValue == -1)
                        break;
                    alnJobIds.add(nValue);
                }

                // The values must come in pairs; an odd count ends the fetch with error 0 after
                // the entries above have already been stored.
                if (alnJobIds.size() % 2 != 0) {
                    Logger.e("Es wurde eine ungerade Anzahl an Werten Empfangen!");
                    localCallback(0);
                    return;
                }

                // An empty list skips UpdateFromJobIDs and counts as consistent.
                boolean fSwarmValues = true;
                if(alnJobIds.size() > 0){
                	fSwarmValues = m_dbOperations.UpdateFromJobIDs(alnJobIds, m_settings.ID);
                }
            	

                // When UpdateFromJobIDs reports false, the range is cleared and the last change
                // time reset to 0, then run is called again on this thread as a full reload. That
                // nested run makes its own callback, and the return here prevents a second one.
                if (!fSwarmValues) {
                	Logger.e("Offensichtlich fehlen Eintraege fuer diesen Zeitraum, darum nochmal komplett abholen!");
                    m_dbOperations.DeleteEntriesInTime(m_updateCalendarEventsParams.m_lFromDateInSeconds, m_updateCalendarEventsParams.m_lToDateInSeconds, m_settings.ID);
                    m_updateCalendarEventsParams.m_nLastChangeTime = 0;
                    run();
                    return;
                }
                
                // Each duplicate's reply is decoded like the others. A non-empty reply gives the
                // deleted flag and SRPos from its leading TMinSRValues; an empty reply counts as
                // deleted, with a null SRPos.
                if(fHasDuplicates){
                	for(int i = 0; i < baaResponses.length; i++){
                		byte[] baResponse = baaResponses[i];
                		baResponse = XorEncoding.decode(m_receivedTPdaReqInfoStruct.extractTpdaReqInfo(baResponse));
                        if (m_receivedTPdaReqInfoStruct.isPacketData())
                            baResponse = Gzip.deCompress(baResponse, m_receivedTPdaReqInfoStruct.Originalsize);

                        if (baResponse.length > 0) {
                        	TMinSRValues tMinSRValues = new TMinSRValues();
                        	tMinSRValues.extractTMinSRValues(baResponse, 0);
                        	Logger.d("Status:  " + (int) tMinSRValues.Status);
    						Logger.d("Deleted: " + tMinSRValues.isDeleted());
    						
    						faIsDeleted[i] = tMinSRValues.isDeleted();
    						naSRPos[i] = tMinSRValues.SRPos;
                        } else {
        					faIsDeleted[i] = true;
        					naSRPos[i] = null;
                        }
                        Logger.d("Size: " + baResponse.length);
                	}
                	
                	m_dbOperations.setMessagesDeletedFlagAndUpdateSRPos(m_updateCalendarEventsParams.m_lFromDateInSeconds, m_updateCalendarEventsParams.m_lToDateInSeconds, alDuplicateMessages, faIsDeleted, naSRPos, m_settings.ID);
                }
                
                // Runs only in update mode, after the flags above have been set.
                m_dbOperations.removeDeletedCalendarEntries(m_settings.ID);
                m_dbOperations.DeleteLostEntries(m_settings.ID);
            }


            // Success is reported as -2 with HTTP code 200.
            localCallback();

        } catch (OutOfMemoryError e) {
            // Each catch first calls isStop, so a requested stop is reported as 13 instead of the
            // error code. Otherwise: 2 for out of memory, 6 for certificate errors, 7 for the
            // special IO case, 1 for other IO errors, 3 for security errors and 0 for anything
            // else.
            if (isStop())
                return;
            localCallback(2);
        } catch (CertificateException _ce) {
            if (isStop())
                return;
            Logger.e("Ausnahme 054_0001-3: ", _ce);
            localCallback(6);
        } catch (IOException _ioe) {
            if (isStop())
                return;
            Logger.e("Ausnahme 054_0002: ", _ioe);
			
			if (StaticMethods.isSpecialIOException(_ioe))
			{
				Logger.d("Verbindung ist fehlgeschlagen. Grund: " + _ioe.getMessage());
				localCallback(7);
				return;
			}
			
            localCallback(1);
        } catch (SecurityException _se) {
            if (isStop())
                return;
            Logger.e("Ausnahme 054_0003: ", _se);
            localCallback(3);
        } catch (Exception _e) {
            if (isStop())
                return;
            Logger.e("Ausnahme 054_0004: ", _e, true);
            localCallback(0);
        } finally {
            // Only the thread started last resets the flags, so an older worker finishing late
            // cannot clear the state of a newer fetch.
            synchronized (this) {
                if (m_threadNetworking == Thread.currentThread()) {
                    m_fRunning = false;
                    m_fStop = false;
                }
            }
        }
    }
    
    /**
     * Builds one request per duplicate from its fileName, in list order, so request i matches
     * message i.
     */
    private ByteArrayOutputStream[] createThirdRequestsArray(ArrayList<MessageBase> _alDuplicateMessages) throws IOException{
    	Logger.enter();
    	ByteArrayOutputStream[] baosaThirdRequest = new ByteArrayOutputStream[_alDuplicateMessages.size()];
    	
    	for(int i = 0; i < _alDuplicateMessages.size(); i++){
    		MessageBase mbCurrent = _alDuplicateMessages.get(i);
    		
    		baosaThirdRequest[i] = createThirdRequest(mbCurrent.fileName);
    	}
    	
    	return baosaThirdRequest;
    }  
    
    /**
     * When a stop was requested, it stops the connection, clears m_fRunning, reports 13 and
     * returns true, which tells the caller to return at once.
     */
    private boolean isStop() {
        if (m_fStop) {
            Logger.d("m_fStop ist true");
            m_httpCon.stopNetworking();
            m_fRunning = false;
            localCallback(13);
            return true;
        }
        return false;
    }

    /**
     * Parses one record starting at _nOffset and appends it to the list; returns the offset just
     * past the record. The read order must match the field list in createFirstRequest. Fields are
     * 4-byte ints, single bytes, NUL-terminated strings or length-prefixed blocks.
     */
    private int SetEntryDataFromRequest(byte[] _baContent, int _nOffset, ArrayList<Message> _alEntryList) {
        int nCurrentPos = _nOffset;
    
        Message tempMessage = new Message();
        tempMessage.m_lArchiveId = m_lArchiveId;
        
        // Length-prefixed block: a 4-byte size, then that many bytes only if the size is positive.
        // checkPropSize throws IllegalArgumentException on an overrun, which run reports as error
        // 0.
        int dwPropSize = StaticMethods.getNextIntValue(_baContent, nCurrentPos);
        nCurrentPos += 4;
        if(dwPropSize > 0){
            checkPropSize(_baContent, nCurrentPos, dwPropSize);
            tempMessage.shortMessage = StaticMethods.getNextStringValueUTF8(_baContent, nCurrentPos, nCurrentPos + dwPropSize);
            nCurrentPos += dwPropSize;
        }
        
        // NUL-terminated string: find the NUL, read up to it, then step past it. For "Meet\0" at
        // offset 10, nEndPos is 14, subject is "Meet" and the next field starts at 15.
        int nEndPos = StaticMethods.findNextNullInByteArray(_baContent, nCurrentPos); 
        tempMessage.subject = StaticMethods.getNextStringValueUTF8(_baContent, nCurrentPos, nEndPos);
        nCurrentPos = nEndPos + 1;

        // extractTMinSRValues returns the number of bytes it consumed, which is added to the
        // offset.
        nCurrentPos += tempMessage.tMinSRValues.extractTMinSRValues(_baContent, nCurrentPos);
		
		tempMessage.nLastChangeTime = tempMessage.tMinSRValues.LastChangedTime;

        tempMessage.sendTime = StaticMethods.getNextIntValue(_baContent, nCurrentPos);
        nCurrentPos += 4;
        
        tempMessage.attachmentCount = _baContent[nCurrentPos++];
        
        nEndPos = StaticMethods.findNextNullInByteArray(_baContent, nCurrentPos);
        tempMessage.realPath = StaticMethods.getNextStringValue(_baContent, nCurrentPos, nEndPos);
        nCurrentPos = nEndPos + 1;
        
        nEndPos = StaticMethods.findNextNullInByteArray(_baContent, nCurrentPos); 
        tempMessage.fileName = StaticMethods.getNextStringValue(_baContent, nCurrentPos, nEndPos);
        nCurrentPos = nEndPos + 1;
        
        nEndPos = StaticMethods.findNextNullInByteArray(_baContent, nCurrentPos); 
        tempMessage.link = StaticMethods.getNextStringValue(_baContent, nCurrentPos, nEndPos);
        nCurrentPos = nEndPos + 1;
        
        nEndPos = StaticMethods.findNextNullInByteArray(_baContent, nCurrentPos);
        tempMessage.from = StaticMethods.getNextStringValue(_baContent, nCurrentPos, nEndPos);
        nCurrentPos = nEndPos + 1;
        
        nEndPos = StaticMethods.findNextNullInByteArray(_baContent, nCurrentPos);
        tempMessage.to = StaticMethods.getNextStringValue(_baContent, nCurrentPos, nEndPos);
        nCurrentPos = nEndPos + 1;
        
        // These two strings are read and discarded; they still have to be skipped to keep the
        // offset aligned.
        nEndPos = StaticMethods.findNextNullInByteArray(_baContent, nCurrentPos);
        StaticMethods.getNextStringValue(_baContent, nCurrentPos, nEndPos);
        nCurrentPos = nEndPos + 1;

        nEndPos = StaticMethods.findNextNullInByteArray(_baContent, nCurrentPos);
        StaticMethods.getNextStringValue(_baContent, nCurrentPos, nEndPos);
        nCurrentPos = nEndPos + 1;

        dwPropSize = StaticMethods.getNextIntValue(_baContent, nCurrentPos);
        nCurrentPos += 4;
        if(dwPropSize > 0){
            checkPropSize(_baContent, nCurrentPos, dwPropSize);
            String strTmp = StaticMethods.getNextStringValue(_baContent, nCurrentPos, nCurrentPos + dwPropSize);
            tempMessage.propertyTo = tempMessage.extractAddressArray(strTmp);
            nCurrentPos += dwPropSize;
        }
        
        dwPropSize = StaticMethods.getNextIntValue(_baContent, nCurrentPos);
        nCurrentPos += 4;
        if(dwPropSize > 0){
            checkPropSize(_baContent, nCurrentPos, dwPropSize);
            String strTmp = StaticMethods.getNextStringValue(_baContent, nCurrentPos, nCurrentPos + dwPropSize);
            tempMessage.propertyCC = tempMessage.extractAddressArray(strTmp);
            nCurrentPos += dwPropSize;
        }
        
        dwPropSize = StaticMethods.getNextIntValue(_baContent, nCurrentPos);
        nCurrentPos += 4;
        if(dwPropSize > 0){
            checkPropSize(_baContent, nCurrentPos, dwPropSize);
            String strTmp = StaticMethods.getNextStringValue(_baContent, nCurrentPos, nCurrentPos + dwPropSize);
            tempMessage.propertyBCC = tempMessage.extractAddressArray(strTmp);
            nCurrentPos += dwPropSize;
        }
        
        dwPropSize = StaticMethods.getNextIntValue(_baContent, nCurrentPos);
        nCurrentPos += 4;
        if(dwPropSize > 0){
            checkPropSize(_baContent, nCurrentPos, dwPropSize);
            String strTmp = StaticMethods.getNextStringValue(_baContent, nCurrentPos, nCurrentPos + dwPropSize);
            tempMessage.propertyReplyTo = tempMessage.extractAddressArray(strTmp);
            nCurrentPos += dwPropSize;
        }
        
        // Only the 4-byte value is consumed here; any positive value sets isHTML.
        dwPropSize = StaticMethods.getNextIntValue(_baContent, nCurrentPos);
        nCurrentPos += 4;
        tempMessage.isHTML = dwPropSize > 0;

        tempMessage.duration = StaticMethods.getNextIntValue(_baContent, nCurrentPos);
        nCurrentPos += 4;
        
        tempMessage.pageCount = StaticMethods.getNextIntValue(_baContent, nCurrentPos);
        nCurrentPos += 4;
        
        tempMessage.taskRec.readIntValue(StaticMethods.getNextIntValue(_baContent, nCurrentPos));
        nCurrentPos += 4;
        
        tempMessage.archiveProtocolPrinter = StaticMethods.getNextIntValue(_baContent, nCurrentPos);
        nCurrentPos += 4;
        
        tempMessage.jobID = StaticMethods.getNextIntValue(_baContent, nCurrentPos);
        nCurrentPos += 4;
        
        tempMessage.scheduleReminderOffset = StaticMethods.getNextIntValue(_baContent, nCurrentPos);
        nCurrentPos += 4;
        
        tempMessage.nErrorNo = StaticMethods.getNextIntValue(_baContent, nCurrentPos);
        nCurrentPos += 4;
        
        tempMessage.nInvite = StaticMethods.getNextIntValue(_baContent, nCurrentPos);
        nCurrentPos += 4;
        
        tempMessage.recurrenceEndDate = StaticMethods.getNextIntValue(_baContent, nCurrentPos);
        nCurrentPos += 4;
        
        tempMessage.recurrenceRec.readIntValue(StaticMethods.getNextIntValue(_baContent, nCurrentPos));
        nCurrentPos += 4;

        // The start time is taken from the sendTime field read earlier; no separate start value is
        // read.
        tempMessage.startTime = tempMessage.sendTime;
        tempMessage.stopTime = StaticMethods.getNextIntValue(_baContent, nCurrentPos);
        nCurrentPos += 4;

        nEndPos = StaticMethods.findNextNullInByteArray(_baContent, nCurrentPos); 
        tempMessage.location = StaticMethods.getNextStringValue(_baContent, nCurrentPos, nEndPos);
        nCurrentPos = nEndPos + 1;
        
        dwPropSize = StaticMethods.getNextIntValue(_baContent, nCurrentPos);
        nCurrentPos += 4;
        if(dwPropSize > 0){
            checkPropSize(_baContent, nCurrentPos, dwPropSize);
            String strTmp = StaticMethods.getNextStringValue(_baContent, nCurrentPos, nCurrentPos + dwPropSize);
            tempMessage.scheduleToAddresses = tempMessage.extractAddressArray(strTmp);
            nCurrentPos += dwPropSize;
        }

        
        // One byte, followed by a second byte only for server version 705 or later, matching the
        // command createFirstRequest adds under the same condition.
        tempMessage.archiveSymNumber = _baContent[nCurrentPos++];

        if (m_settings.VIntern >= 705) {
        	tempMessage.nCalOtherUserPrivate =_baContent[nCurrentPos++];
        }
        
        tempMessage.displayAs = StaticMethods.getNextIntValue(_baContent, nCurrentPos); 
        nCurrentPos += 4;
        
        // Recurrence data is a list of value pairs ended by -1 where a pair would start. With 100,
        // 200, 300, 400, -1 the list becomes [100, 200, 300, 400]; a first value of -1 leaves the
        // entry non-recurring after consuming 4 bytes.
        int nStartTime = StaticMethods.getNextIntValue(_baContent, nCurrentPos);
        nCurrentPos += 4;
        
        if(nStartTime != -1){
            tempMessage.isRecurring = true;
            tempMessage.nlRecurrence = new ArrayList<Integer>();
            while (nStartTime != -1) {
                tempMessage.nlRecurrence.add(nStartTime);
                nStartTime = StaticMethods.getNextIntValue(_baContent, nCurrentPos);
                nCurrentPos += 4;
                tempMessage.nlRecurrence.add(nStartTime);
                nStartTime = StaticMethods.getNextIntValue(_baContent, nCurrentPos);
                nCurrentPos += 4;
            }
        }
        
        // Every parsed entry gets the path "cal", whatever path was requested.
        tempMessage.fromPath = "cal";

        _alEntryList.add(tempMessage);
        
        return nCurrentPos;
    }
    
    /**
     * The subtraction form compares the size with the remaining bytes without computing offset
     * plus size. With a length of 100, offset 90 and size 20, 20 exceeds 10 and it throws.
     */
    private static void checkPropSize(byte[] _baContent, int _nOffset, int _nSize) {
        if (_nOffset < 0 || _nSize > _baContent.length - _nOffset) {
            throw new IllegalArgumentException("Property size " + _nSize + " exceeds data at offset " + _nOffset);
        }
    }
    
    /**
     * Can be called from another thread. Stopping the connection makes a blocked send return or
     * fail, and the worker then sees the flag in isStop.
     */
    public void stopNetworking() {
    	Logger.enter();
        m_fStop = true;
        if (m_httpCon != null) {
            m_httpCon.stopNetworking();
        }
    }

    /**
     * Error reports without an HTTP status use -1 as the code.
     */
    private void localCallback(int _nErrorCode) {
        localCallback(_nErrorCode, -1);
    }

    /**
     * m_fRunning is cleared before the callback runs, so the callback can start a new fetch right
     * away.
     */
    private void localCallback(int _nErrorCode, int _nHttpResponseCode) {
        m_fRunning = false;
        m_callback.callbackCalendarEntryList(_nErrorCode, _nHttpResponseCode, m_updateCalendarEventsParams);
    }

    private void localCallback() {
        m_fRunning = false;
        m_callback.callbackCalendarEntryList(-2, 200, m_updateCalendarEventsParams);
    }

    /**
     * Writes the header, then the query parameters (path, item limit, range, optional start
     * position when m_nFromPos is at least 0, and last change time), then the list of requested
     * fields.
     */
    private ByteArrayOutputStream createFirstRequest(String _strFromPath) throws IOException {
        Logger.enter();
        
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        baos.write(m_baTPdaReqInfoStruct);
        
        SendHelper.AddRequestCommand(baos, 16777243);
        SendHelper.AddRequestCommand(baos, 1140850689, _strFromPath);
        SendHelper.AddRequestCommand(baos, 603979778, m_updateCalendarEventsParams.m_sMaxItems);
        SendHelper.AddRequestCommand(baos, 335544355, (int)m_updateCalendarEventsParams.m_lFromDateInSeconds);
        SendHelper.AddRequestCommand(baos, 335544356, (int)m_updateCalendarEventsParams.m_lToDateInSeconds);
        if (m_updateCalendarEventsParams.m_nFromPos >= 0) {
            SendHelper.AddRequestCommand(baos, 335544323, m_updateCalendarEventsParams.m_nFromPos);
        }
        SendHelper.AddRequestCommand(baos, 872415296, m_updateCalendarEventsParams.m_bThisSROnly);
        // The second request sends the same parameters except for a different value here and a
        // single requested field in place of the list.
        SendHelper.AddRequestCommand(baos, 335544390, 3);
        SendHelper.AddRequestCommand(baos, 335544391, m_updateCalendarEventsParams.m_nLastChangeTime);
        SendHelper.AddRequestCommand(baos, 872415291, (byte)1);

        // Requested fields; SetEntryDataFromRequest reads them back in this order
        SendHelper.AddRequestCommand(baos, 35192833);
        SendHelper.AddRequestCommand(baos, 1109032964);
        SendHelper.AddRequestCommand(baos, 1377304576);
        SendHelper.AddRequestCommand(baos, 303761434);
        SendHelper.AddRequestCommand(baos, 839385088);
        SendHelper.AddRequestCommand(baos, 1108803584);
        SendHelper.AddRequestCommand(baos, 1109000195);
        SendHelper.AddRequestCommand(baos, 1109033000);
        SendHelper.AddRequestCommand(baos, 1109032962);
        SendHelper.AddRequestCommand(baos, 1109032961);
        SendHelper.AddRequestCommand(baos, 1109033015);
        SendHelper.AddRequestCommand(baos, 1109033016);
        SendHelper.AddRequestCommand(baos, 35209241);
        SendHelper.AddRequestCommand(baos, 35209242);
        SendHelper.AddRequestCommand(baos, 35209243);
        SendHelper.AddRequestCommand(baos, 35209240);
        SendHelper.AddRequestCommand(baos, 35225601);
        SendHelper.AddRequestCommand(baos, 303760433);
        SendHelper.AddRequestCommand(baos, 303760404);
        SendHelper.AddRequestCommand(baos, 303761504);
        SendHelper.AddRequestCommand(baos, 303761794);
        SendHelper.AddRequestCommand(baos, 303761829);
        SendHelper.AddRequestCommand(baos, 303761500);
        SendHelper.AddRequestCommand(baos, 303759903);
        SendHelper.AddRequestCommand(baos, 303760431);
        SendHelper.AddRequestCommand(baos, 303761794);
        SendHelper.AddRequestCommand(baos, 303761811);
        SendHelper.AddRequestCommand(baos, 303761824);
        SendHelper.AddRequestCommand(baos, 1109032993);
        SendHelper.AddRequestCommand(baos, 35209256);
        SendHelper.AddRequestCommand(baos, 840892416);
        // Added only for server version 705 or later; SetEntryDataFromRequest reads one extra byte
        // under the same condition.
        if (m_settings.VIntern >= 705){
        	SendHelper.AddRequestCommand(baos, 841416704);
        }
        SendHelper.AddRequestCommand(baos, 303759983);
        SendHelper.AddRequestCommand(baos, 1378156544);
        
        return baos;
    }
    
    /**
     * One request per duplicate entry, naming it by file name with the current range; its reply is
     * read as a TMinSRValues block.
     */
    private ByteArrayOutputStream createThirdRequest(String _strFileName) throws IOException {
        Logger.enter();
        
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        baos.write(m_baTPdaReqInfoStruct);
        
        SendHelper.AddRequestCommand(baos, android.R.attr.textAppearance);
        SendHelper.AddRequestCommand(baos, 1140850689, _strFileName);
        SendHelper.AddRequestCommand(baos, 335544355, (int)m_updateCalendarEventsParams.m_lFromDateInSeconds);
        SendHelper.AddRequestCommand(baos, 335544356, (int)m_updateCalendarEventsParams.m_lToDateInSeconds);
        SendHelper.AddRequestCommand(baos, 1377304576);
        
        return baos;
    }

    /**
     * Built from the same queue item as the first request; its reply is the int sequence that run
     * reads into value pairs in update mode.
     */
    private ByteArrayOutputStream createSecondRequest() throws IOException {
        Logger.enter();
        
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        baos.write(m_baTPdaReqInfoStruct);
        
        SendHelper.AddRequestCommand(baos, 16777243);
        SendHelper.AddRequestCommand(baos, 1140850689, m_updateCalendarEventsParams.m_strFromPath);
        SendHelper.AddRequestCommand(baos, 603979778, m_updateCalendarEventsParams.m_sMaxItems);
        SendHelper.AddRequestCommand(baos, 335544355, (int)m_updateCalendarEventsParams.m_lFromDateInSeconds);
        SendHelper.AddRequestCommand(baos, 335544356, (int)m_updateCalendarEventsParams.m_lToDateInSeconds);
        if(m_updateCalendarEventsParams.m_nFromPos >= 0){
            SendHelper.AddRequestCommand(baos, 335544323, m_updateCalendarEventsParams.m_nFromPos);
        }
        SendHelper.AddRequestCommand(baos, 872415296, m_updateCalendarEventsParams.m_bThisSROnly);
        SendHelper.AddRequestCommand(baos, 335544390, 7);
        SendHelper.AddRequestCommand(baos, 335544391, m_updateCalendarEventsParams.m_nLastChangeTime);
        SendHelper.AddRequestCommand(baos, 1377304576);
        
        return baos;
    }    


}
