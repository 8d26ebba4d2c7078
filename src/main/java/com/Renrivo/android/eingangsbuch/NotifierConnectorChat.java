package com.Renrivo.android.eingangsbuch;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.text.TextUtils;

import com.Renrivo.android.Helpers.ActionHelper;
import com.Renrivo.android.Helpers.DBOperations;
import com.Renrivo.android.Helpers.InternalFileAccessor;
import com.Renrivo.android.Helpers.Logger;
import com.Renrivo.android.Helpers.MySoundPlayer;
import com.Renrivo.android.Helpers.StaticMethods;
import com.Renrivo.android.Helpers.StaticMethodsLocal;
import com.Renrivo.android.ReturnObjects.RO;
import com.Renrivo.android.ReturnObjects.ROError;
import com.Renrivo.android.basis.ByteOrder;
import com.Renrivo.android.basis.Message;
import com.Renrivo.android.basis.MyHttpConnection;
import com.Renrivo.android.basis.Settings;
import com.Renrivo.android.basis.TMinSRValues;
import com.Renrivo.android.basis.TPdaReqInfo;
import com.Renrivo.android.basis.TsrInviteRec;
import com.Renrivo.android.basis.XorEncoding;
import com.Renrivo.android.c2dm.C2DMReceiver;
import com.Renrivo.android.chat.NotifierSRListEntry;
import com.Renrivo.android.david.David;
import com.Renrivo.android.david.R;
import com.Renrivo.android.gzip.Gzip;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Vector;

import javax.security.cert.CertificateException;

public class NotifierConnectorChat  extends ActionHelper implements Runnable {

    // nötig für den Server
    private MyHttpConnection m_httpCon = null;

    private String m_strFromPath = null;
    private Settings m_settings = null;
    public int m_nLastChangedTime = -1;
    private boolean m_fFinishedUpAlready = false;
    private boolean m_fForFeeds = false;
    private Long m_lArchiveId = null;
    private NotifierSRListEntry[] m_notifierSrList = null;
    private Vector<NotifierSRListEntry> m_vDeletedEntries = new Vector<NotifierSRListEntry>();
    private Context m_context = null;
    /**
     * This is static, so every instance shares one lazily opened database helper.
     */
    private static DBOperations m_dbOperations = null;
    public boolean m_fRunning = false;
    public boolean m_fStop = false;

    
    public NotifierConnectorChat(Context _context) {
    	Logger.enter();
    	m_context = _context;
    }

    public Runnable getRunnable(String _strFromPath, NotifierSRListEntry[] _notifierSrList) {
    	Logger.enter();
        m_settings = StaticMethodsLocal.getGlobalSettings();
        m_notifierSrList = _notifierSrList;
        m_strFromPath = _strFromPath;
        // Feed paths send a different object command in createFirstRequest. getRunnable must run
        // before run(), because run() relies on the settings, path and list set here. A null path
        // throws here.
        if (TextUtils.equals(_strFromPath.toLowerCase(), "system\\feeds"))
        	m_fForFeeds =  true;
        
        
        openDb();
        
        // A result of 0 means nothing is stored yet for this path, so current server time is used.
        // parseEntryList then compares StatusTime against now.
        m_nLastChangedTime = m_dbOperations.getHighestLastChangeTime(m_strFromPath, m_settings.ID);
        if (m_nLastChangedTime == 0)
        	m_nLastChangedTime = (int) StaticMethods.getCurrentTimeAsServerTime();	
        	
        return this;
    } 

    @Override
    public void run() {
		Logger.enter();
		m_fRunning = true;
		try {
	    	openDb();
	    	
	    	// The early returns here clear m_fRunning without calling finishUp, so no error is
	    	// logged through it.
	    	RO<Long> ro_long = m_dbOperations.getArchiveId(m_settings.ID, m_strFromPath);
	    	if (!ro_long.ok) {
	    		Logger.e(ro_long.getFullMessage());
	    		m_fRunning = false;
	    		return;
	    	}
	    	
	    	m_lArchiveId = ro_long.getObject();
	    	if (m_lArchiveId == null) {
	    		Logger.e("Die ArchiveId darf nicht null sein!");
	    		m_fRunning = false;
	    		return;
	    	}
	    	
		    ByteArrayOutputStream baos = createFirstRequest();
			
		    m_httpCon = MyHttpConnection.getNewMyHttpConnection(m_settings);
		    
		    // Keep-Alive wird gesetzt, da die Verbindung für die weiteren Anfragen benutzt wird.
		    m_httpCon.setKeepAlive(true);
		    // Damit wird die Anfrage gesendet und die Antwort empfangen.
		    byte[] baContent = m_httpCon.sendReceiveAfterConnect(baos.toByteArray());
		    baos.close();
		    baos = null;

		    Logger.d("ResponseCode Notifier:" + m_httpCon.getResponseCode());
			if (m_httpCon.getResponseCode() == HttpURLConnection.HTTP_OK) {
			
				// Liest die TPdaReqInfo Struktur ein und Dekomprimiert und DeCodiert 
				// den im Stream enthaltenen Inhalt, der mit dem zurückgegebenen TPdaReqInfo bezüglich 
				// der Komprimierung und Verschlüsselung beschrieben ist.
				TPdaReqInfo tPdaReqInfoStruct = TPdaReqInfo.getNewRequestInfo(true);
				TPdaReqInfo receivedTPdaReqInfo = TPdaReqInfo.getNewRequestInfo();
				// XOR decoding has to come before gzip decompression. Originalsize from the
				// received header is the size expected after decompression.
				baContent = XorEncoding.decode(receivedTPdaReqInfo.extractTpdaReqInfo(baContent));
				if (receivedTPdaReqInfo.isPacketData()) {
					baContent =	Gzip.deCompress(baContent, receivedTPdaReqInfo.Originalsize);
				}		
		
		        Vector<Message> vEntryList = extractEntryList(baContent);
		        boolean fTempUpdate = false;
		        // A null list also occurs when a stop was requested during an icon download.
		        if (vEntryList != null) {// wenn vEntryList == null, dann darf nicht geparst werden, sonst gibt's eine Nullpointerexception. 
		        	int nNewInDbCount = 0;
			        	if (parseEntryList(vEntryList))
			        		fTempUpdate = true;

					    baos = new ByteArrayOutputStream();
					    
					    baos.write(tPdaReqInfoStruct.getTPdaReqInfo());
					    // Anzahl der Einträge und der ungelesenen Nachrichten abfragen
					    AddRequestCommand(baos, 16777224);
					    AddRequestCommand(baos, 1140850689, m_strFromPath);
					
					    baContent = m_httpCon.sendReceiveAfterConnect(baos.toByteArray());
					    baos.close();
					    baos = null;
					    
			            if (m_httpCon.getResponseCode() == HttpURLConnection.HTTP_OK) {
			            	if (isStop()) return;

				            // TPdaReqInfo abschneiden und den Inhalt decodieren
				            baContent = XorEncoding.decode(TPdaReqInfo.cutTpdaReqInfo(baContent));
				            int nEntryCount = ByteOrder.IntelDWORDToInteger(baContent);
				            // Bytes 4 to 7 are copied out because IntelDWORDToInteger reads from
				            // the start of the array it is given.
				            byte[] baUnreadMsgs = new byte[4];
				            baUnreadMsgs[0] = baContent[4];
				            baUnreadMsgs[1] = baContent[5];
				            baUnreadMsgs[2] = baContent[6];
				            baUnreadMsgs[3] = baContent[7];
				            int nUnreadMsgs = ByteOrder.IntelDWORDToInteger(baUnreadMsgs);
				            
				            int nLowestSRPos = m_dbOperations.getLowestSRPos(m_strFromPath, m_settings.ID);
				            for (Message msg : vEntryList) {					            	
			            		boolean fBodyNeedsUpdate = false;				            		
				            	// Entries below the lowest stored SRPos are neither stored nor
				            	// counted.
				            	if (msg.tMinSRValues.SRPos >= nLowestSRPos) {
									if (m_dbOperations.isMessageInDbAndNotDeleted(msg, m_strFromPath, false, m_settings.ID)) {
										RO<Message> ro_msgFromDb = m_dbOperations.getMessageFromDb(msg.tMinSRValues.SRPos, m_strFromPath, m_settings.ID);
										if (ro_msgFromDb.ok && ro_msgFromDb.getObject() != null) {
											try {
												Message messageFromDb = ro_msgFromDb.getObject();											
												String strFromDb = messageFromDb.fileName + messageFromDb.realPath;
												String strNew = msg.fileName + msg.realPath;
												// When file name and path are unchanged, the body
												// already stored is kept so that storeMessage does
												// not overwrite it with an empty one.
												if (strNew.length() > 0 && TextUtils.equals(strNew, strFromDb)) {
													msg.message = messageFromDb.message;
												}
												// Local viewed but server unread forces a new body
												// download for inbox mails.
												if (messageFromDb.tMinSRValues.isViewed() && !msg.tMinSRValues.isViewed()) {
													fBodyNeedsUpdate = true;
												}
											}
											catch (Exception _e) {
												Logger.e("Ausnahme 000_0000: ", _e);
											}
										}
									} else {
										// noch nicht in der DB
										nNewInDbCount++;
									}
									ROError ro_err = m_dbOperations.storeMessage(msg, m_settings.ID);
									if (ro_err != null) {
										Logger.e(ro_err.getFullMessage());
										continue;
									}
									
									// Wenn eine Inbox-Mail kein Body hat, soll sie neu geholt werden
									// oder die Vorschau der Inbox-Meldung muss ergänzt werden.
									if (TextUtils.equals(m_strFromPath, "in") && 
											(msg.getDoctype() == 2 || msg.getDoctype() == 7) &&
											(TextUtils.isEmpty(msg.message) || fBodyNeedsUpdate) &&
											!msg.tMinSRValues.isDeleted()) {
										David.m_messageBodyBackgroundDownloader.downloadMessageBody(msg, m_settings.ID);
									}
								} //if im l_SRPoslöschbereich
				            } // foreach
				            
				            m_dbOperations.updateLastArchiveUpdateTimeToCurrentTime(m_lArchiveId);

				            // Entries flagged deleted in the request list are only marked in the
				            // database after a fully successful exchange.
				            for (NotifierSRListEntry deletedEntry : m_vDeletedEntries) {
				            	m_dbOperations.markMessageAsDeleted(deletedEntry.nSRPos, m_strFromPath, m_settings.ID);
				            }
 
				            localCallback(fTempUpdate, nNewInDbCount, m_httpCon.getResponseCode(), nEntryCount, nUnreadMsgs, m_strFromPath);
							// The success path does not go through finishUp. Closing here also
							// sets m_fStop to true on this instance.
							stopNetworking();
							return;
			            } else {
			            	if (isStop()) return;
			            	// Error codes passed to finishUp in this method: 4 non-OK HTTP status,
			            	// 2 out of memory, 6 certificate, 1 I/O, 8 timeout message, 3
			            	// security, 0 other, 13 stop.
			            	finishUp(4, m_httpCon.getResponseCode(), null);
			            }
		        	} //if vEntryListEmpty
			} else {
				Logger.e("m_httpCon.getResponseCode() != HttpStatus.SC_OK: " + m_httpCon.getResponseCode());
				finishUp(4, m_httpCon.getResponseCode(), null);
			}
		} catch (OutOfMemoryError _me) {
			if (isStop()) return;
			Logger.e("Ausnahme 076_0001: (Pfad: " + m_strFromPath + ")", _me);
			finishUp(2, -1, null);
        } catch (CertificateException _ce) {
			if (isStop()) return;
            Logger.e("Ausnahme 076_0002: (Pfad: " + m_strFromPath + ")", _ce);
            finishUp(6, -1, _ce);
		} catch (InterruptedIOException _iioe) {
			if (isStop()) return;
			Logger.e("Ausnahme 076_0003: (Pfad: " + m_strFromPath + ")", _iioe);
			finishUp(1, -1, _iioe);
        } catch (IOException _ioe) {
			if (isStop()) return;
			Logger.e("Ausnahme 076_0004: (Pfad: " + m_strFromPath + ")", _ioe);
        	// Only IOExceptions that are not InterruptedIOExceptions get here. A message
        	// containing "timed out", in any case, gives code 8; every other IOException gives
        	// code 1.
        	if (_ioe != null && _ioe.getMessage() != null && _ioe.getMessage().toLowerCase().contains("timed out")) {
        		finishUp(8, -1, _ioe);
        	} else {
        		finishUp(1, -1, _ioe);
        	}
        } catch (SecurityException _se) {
        	if (isStop()) return;
			Logger.e("Ausnahme 076_0005: (Pfad: " + m_strFromPath + ")", _se);
			finishUp(3, -1, _se);
        } catch (Exception _e) {
			if (isStop()) return;
        	Logger.e("Ausnahme 076_0006: (Pfad: " + m_strFromPath + ")", _e);
			finishUp(0, -1, _e);
        }
    }

	/**
	 * Vibration and local notices only happen when at least one message was new to the database.
	 * Entry counts are stored and the broadcast is sent in every case.
	 */
	private void localCallback(boolean _fUpdate, int _nNewInDbCount, int _nHttpResponseCode, int _nTotalEntryCount, int _nUnreadMessages, String _strFromPath) {
		Logger.enter();
		if (_nNewInDbCount > 0) {
			boolean fVibrate = true;
			
			// Hier wird geprüft, ob aufgrund der Einstellungen im Optionsdialog
			// vibriert werden darf oder nicht.
			if("in".equalsIgnoreCase(_strFromPath) && (!m_settings.vibrate || !m_settings.notifyInbox()))
				fVibrate = false;
			if("system\\feeds".equalsIgnoreCase(_strFromPath) && (!m_settings.vibrateTicker || !m_settings.notifyFeeds()))
				fVibrate = false;
			// Outside the configured sound time frame, vibration is suppressed for every path.
			if(!m_settings.playSoundTimeInterval.isCurrentTimeWithinTimeFrame(false))
				fVibrate = false;
			
			// This local notice is only built for the inbox when push is not allowed. The string
			// is passed to showNotification in the same JSON form it handles.
			if("in".equalsIgnoreCase(_strFromPath) && !m_settings.isPushAllowed) {
				// Hier wird geprüft, ob das Handy aktuell im normalen oder im Vibrationsmodus ist.
				// Wenn es das ist, wird vibriert, wenn es in den Einstellungen so eingestellt ist.
				AudioManager audioManager = (AudioManager) David.m_theApplicationContext.getSystemService(Context.AUDIO_SERVICE);
				int nRingerMode = audioManager.getRingerMode();
				// Silent ringer mode suppresses vibration even when the settings allow it.
				if((nRingerMode == AudioManager.RINGER_MODE_NORMAL || nRingerMode == AudioManager.RINGER_MODE_VIBRATE) && fVibrate)
					StaticMethods.vibrate(m_context);
				
				// Da wird eine Meldung generiert!
				String strJSONDateString = "{\"Aps\":{\"Sound\":\"a.caf\",\"Alert\":\"david®\n";
				if (m_settings.isEnglish())
					strJSONDateString += "New Message";
				else
					strJSONDateString += "Neue Nachricht";
				strJSONDateString += "\",\"Badge\":1},\"Id\":1,\"A\":\"" + m_settings.siteId + "\",\"Timestamp\":\"0\",\"B\":\"12\",\"C\":\"187d6b5\"}"; 
					
				// Jetzt kommen die Meldungen über die Push-Message!
				C2DMReceiver.showNotification(strJSONDateString, m_context, true);
				// Sound wird NICHT über die Methode generiert!
			}
			else if("system\\feeds".equalsIgnoreCase(_strFromPath)) {
				AudioManager audioManager = (AudioManager) David.m_theApplicationContext.getSystemService(Context.AUDIO_SERVICE);
				int nRingerMode = audioManager.getRingerMode();
				if((nRingerMode == AudioManager.RINGER_MODE_NORMAL || nRingerMode == AudioManager.RINGER_MODE_VIBRATE) && fVibrate)
					StaticMethods.vibrate(m_context);
				
				if (m_settings.playSoundTicker && m_settings.notifyFeeds() && m_settings.playSoundTimeInterval.isCurrentTimeWithinTimeFrame(false))
					MySoundPlayer.playSound(m_context, R.raw.tobit_neue_emails, 10);

			}
		}

		m_dbOperations.updateEntryCount(m_settings.ID, _strFromPath, _nTotalEntryCount, _nUnreadMessages);

		try {
   			Intent intent = new Intent(); 
   			
   			intent.putExtra("_fUpdate", _fUpdate);
   			intent.putExtra("_nNewInDbCount", _nNewInDbCount);
   			// -2 is the error value sent with a successful update.
   			intent.putExtra("_nError", -2);
   			intent.putExtra("_nHttpResponseCode", _nHttpResponseCode);
   			intent.putExtra("_nTotalEntryCount", _nTotalEntryCount);
   			intent.putExtra("_nUnreadMessages", _nUnreadMessages);
			
			intent.setAction("com.Renrivo.android.david.BroadcastMessages.BM_MESSAGES_CHANGED");
   			intent.putExtra("INTENT_EXTRA_NAME_FROM_PATH", _strFromPath);
   			m_context.sendBroadcast(intent);
		}
		catch (Exception _e) {
			Logger.e("Ausnahme 079_0003: ", _e);
		}
	}

	private Vector<Message> extractEntryList(byte[] _baContent) throws UnsupportedEncodingException, IOException, Exception {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		TPdaReqInfo tPdaReqInfoStruct = TPdaReqInfo.getNewRequestInfo(true);
		TPdaReqInfo receivedTPdaReqInfo = TPdaReqInfo.getNewRequestInfo();
		int l_nPosFrom = 0;
		int k = 0;
		boolean fStruct = false;
		int nTextLength = 0;
		Message tempMessage = null;
		TMinSRValues tMinSRValues = null;
		Vector<Message> vEntryList = new Vector<Message>();
		int i = 0;
		// Each record is a TMinSRValues block, then eight zero-terminated strings counted by k,
		// then a length-prefixed and fixed-width tail read in case 7. The last byte is never the
		// start of a record.
		while (i < _baContent.length - 1) {
			if(!fStruct) {
				tempMessage = new Message();
				tMinSRValues = new TMinSRValues();

				tempMessage.fromPath = m_strFromPath;

				// extractTMinSRValues returns the number of bytes it consumed, so i now points at
				// the first zero-terminated string of the record.
				i += tMinSRValues.extractTMinSRValues(_baContent, i);
				tempMessage.tMinSRValues = tMinSRValues;
				
				tempMessage.statusTime = tMinSRValues.StatusTime;
				
				tempMessage.nLastChangeTime = tempMessage.tMinSRValues.LastChangedTime;
				
				l_nPosFrom = i;
				fStruct = true;	
			}
			// k picks which string the current zero byte ends. Zero bytes inside the TMinSRValues
			// block are not seen because extraction jumps past it first.
			if(_baContent[i] == '\0') {
				switch(k) {
					case 0:
						nTextLength = i - l_nPosFrom;
						tempMessage.subject = new String(_baContent, l_nPosFrom, nTextLength, "UTF8");
						i++;
						l_nPosFrom = i;
						k++;
						continue;
					case 1:
						nTextLength = i - l_nPosFrom;
						tempMessage.from = new String(_baContent, l_nPosFrom, nTextLength, "Windows-1252");
						i++;
						l_nPosFrom = i;
						k++;
						continue;
					case 2:
						nTextLength = i - l_nPosFrom;
						tempMessage.to = new String(_baContent, l_nPosFrom, nTextLength, "Windows-1252");
						i++;
						l_nPosFrom = i;
						k++;
						continue;
					case 3:
						nTextLength = i - l_nPosFrom;
						tempMessage.showNameFrom = new String(_baContent, l_nPosFrom, nTextLength, "UTF8");
						i++;
						l_nPosFrom = i;
						k++;
						continue;
					case 4:
						nTextLength = i - l_nPosFrom;
						tempMessage.showNameTo = new String(_baContent, l_nPosFrom, nTextLength, "UTF8");
						i++;
						l_nPosFrom = i;
						k++;
						continue;
					case 5:
						nTextLength = i - l_nPosFrom;
						tempMessage.realPath = new String(_baContent, l_nPosFrom, nTextLength);//nicht UTF8 da Windowsfilename
						i++;
						l_nPosFrom = i;
						k++;
						continue;
					case 6:
						nTextLength = i - l_nPosFrom;
						tempMessage.fileName = new String(_baContent, l_nPosFrom, nTextLength);//nicht UTF8 da Windowsfilename
						i++;
						l_nPosFrom = i;
						k++;
						continue;
					// Case 7 reads the whole rest of the record, then moves i to its end and
					// resets k and fStruct so the next loop pass starts a new record.
					case 7:
							nTextLength = i - l_nPosFrom;
							tempMessage.link = new String(_baContent, l_nPosFrom, nTextLength, "Windows-1252");
							i++;
							l_nPosFrom = i;
							k++;
							
							// Als nächstes steht die Länge für die RSSFeedURL...
							int dwPropSize = StaticMethods.getNextIntValue(_baContent, l_nPosFrom);
							l_nPosFrom += 4;
							if (dwPropSize > 0) {
								tempMessage.RSSFeedURL = StaticMethods.getNextStringValueUTF8(_baContent, l_nPosFrom, l_nPosFrom + dwPropSize);
								l_nPosFrom += dwPropSize;
							}
							
							int nEndPos = StaticMethods.findNextNullInByteArray(_baContent, l_nPosFrom);
							tempMessage.RSSFeedIconName = StaticMethods.getNextStringValueUTF8(_baContent, l_nPosFrom, nEndPos);
							Logger.i("tempMessage.RSSFeedIconName: " + tempMessage.RSSFeedIconName);
							l_nPosFrom = nEndPos+1;
							
							// Wir fügen noch den neuen FeedIcon-Namen in die dbFeedIcons ein!
							if (!TextUtils.isEmpty(tempMessage.RSSFeedIconName))
								m_dbOperations.addRssFeedIconName(tempMessage.RSSFeedIconName);
							
							// Wenn der gerade zugeschickte FeedIcon-Name gesetzt ist und vom Handy noch nicht vorhanden ist, wird dieser vom Server angefragt
							if (!TextUtils.isEmpty(tempMessage.RSSFeedIconName) && isPlainFileName(tempMessage.RSSFeedIconName) && !InternalFileAccessor.fileExists(tempMessage.RSSFeedIconName)) {
								// Es muss Keep-Alive nicht gesetzt werden, weil die Verbindung sowieso schon besteht.
								// Hier wird nochmal die Verbindung benutzt, die in der run()-Methode verwendet wird.
							    baos.reset();
							    baos.write(tPdaReqInfoStruct.getTPdaReqInfo());
								//Der gewünschte RSS-Icon-Dateiname wird als 0-terminierter String in einem RequestParamStream 
								//mit diesem Kommando gesendet. Als Antwort wird entsprechend der Dateiinhalt als Datenpaket zurückgesandt.
							    AddRequestCommand(baos, 16777250);
							    AddRequestCommand(baos, 1140850750, tempMessage.RSSFeedIconName);

							    byte[] baIcon = m_httpCon.sendReceiveAfterConnect(baos.toByteArray());
							    baos.close();
								if (m_httpCon.getResponseCode() == HttpURLConnection.HTTP_OK) {
									// Liest die TPdaReqInfo Struktur ein und Dekomprimiert und DeCodiert 
									// den im Stream enthaltenen Inhalt, der mit dem zurückgegebenen TPdaReqInfo bezüglich 
									// der Komprimierung und Verschlüsselung beschrieben ist.
									baIcon = XorEncoding.decode(receivedTPdaReqInfo.extractTpdaReqInfo(baIcon));
									if (receivedTPdaReqInfo.isPacketData()) {
										baIcon =	Gzip.deCompress(baIcon, receivedTPdaReqInfo.Originalsize);
									}		
									// Wenn alles klappt, dann wird es hier in den internen
									// Files-Folder geschrieben!
									InternalFileAccessor.writeToFile(tempMessage.RSSFeedIconName, baIcon);
									// A stop during an icon download returns null. run() treats
									// that like no entry list, so nothing is parsed or stored.
									if (isStop()) return null;
								}
								else {
									// Hier hat das Nachladen vom FeedIcon nicht geklappt.
									Logger.toImplement("Download des FeedIcons " + tempMessage.RSSFeedIconName + " ist fehlgeschlagen!");
								}
							}
							
							// Danach folgt die toAddress-Property
							int nLength = StaticMethods.getNextIntValue(_baContent, l_nPosFrom);
							l_nPosFrom += 4;
							if (nLength > 0) {
								tempMessage.propertyTo = parseProperty(new String(_baContent, l_nPosFrom, nLength, "Windows-1252"));
								l_nPosFrom += nLength;
							}
							// Danach folgt die shortMessage-Property
							nLength = StaticMethods.getNextIntValue(_baContent, l_nPosFrom);
							l_nPosFrom += 4;
							if (nLength > 0) {
								tempMessage.shortMessage = new String(_baContent, l_nPosFrom, nLength, "UTF8");
								l_nPosFrom += nLength;
							}
							// Danach folgt die ccAddress-Property
							nLength = StaticMethods.getNextIntValue(_baContent, l_nPosFrom);
							l_nPosFrom += 4;
							if (nLength > 0) {
								tempMessage.propertyCC = parseProperty(new String(_baContent, l_nPosFrom, nLength, "Windows-1252"));
								l_nPosFrom += nLength;
							}
							// Danach folgt die bccAddress-Property
							nLength = StaticMethods.getNextIntValue(_baContent, l_nPosFrom);
							l_nPosFrom += 4;
							if (nLength > 0) {
								tempMessage.propertyBCC = parseProperty(new String(_baContent, l_nPosFrom, nLength, "Windows-1252"));
								l_nPosFrom += nLength;
							}
							// Danach folgt die replyToAddress-Property
							nLength = StaticMethods.getNextIntValue(_baContent, l_nPosFrom);
							l_nPosFrom += 4;
							if (nLength > 0) {
								tempMessage.propertyReplyTo = parseProperty(new String(_baContent, l_nPosFrom, nLength, "Windows-1252"));
								l_nPosFrom += nLength;
							}
							// Danach folgen die Länge und die Adressen der Termin-Empfänger
							nLength = StaticMethods.getNextIntValue(_baContent, l_nPosFrom);
							l_nPosFrom += 4;
							if (nLength > 0) {
								tempMessage.scheduleToAddresses = parseProperty(new String(_baContent, l_nPosFrom, nLength, "Windows-1252"));
								l_nPosFrom += nLength;
							}
							// Danach folgt das companies-Feld
							nLength = StaticMethods.getNextIntValue(_baContent, l_nPosFrom);
							l_nPosFrom += 4;
							if (nLength > 0) {
								tempMessage.taskCompanies = new String(_baContent, l_nPosFrom, nLength, "UTF8");
								l_nPosFrom += nLength;
							}
							// Danach folgt das Resource-Feld
							nLength = StaticMethods.getNextIntValue(_baContent, l_nPosFrom);
							l_nPosFrom += 4;
							if (nLength > 0) {
								tempMessage.taskResouces = new String(_baContent, l_nPosFrom, nLength, "UTF8");
								l_nPosFrom += nLength;
							}
							// Danach folgt das totalWork-Feld
							nLength = StaticMethods.getNextIntValue(_baContent, l_nPosFrom);
							l_nPosFrom += 4;
							// For the work and completion fields the length only marks presence.
							// When it is positive, exactly one 4-byte int is read, whatever the
							// length says.
							if (nLength > 0) {
								// kommt in einem INT-Wert
								tempMessage.taskTotalWork = StaticMethods.getNextIntValue(_baContent, l_nPosFrom);
								l_nPosFrom += 4;
							}
							// Danach folgt das actualWork-Feld
							nLength = StaticMethods.getNextIntValue(_baContent, l_nPosFrom);
							l_nPosFrom += 4;
							if (nLength > 0) {
								// kommt in einem INT-Wert
								tempMessage.taskActualWork = StaticMethods.getNextIntValue(_baContent, l_nPosFrom);
								l_nPosFrom += 4;
							}
							// Danach folgt das taskDateCompleted-Feld
							nLength = StaticMethods.getNextIntValue(_baContent, l_nPosFrom);
							l_nPosFrom += 4;
							if (nLength > 0) {
								// kommt in einem INT-Wert
								tempMessage.taskDateCompleted = StaticMethods.getNextIntValue(_baContent, l_nPosFrom);
								l_nPosFrom += 4;
							}
							// Danach folgt ein BYTE der die Anzahl der angehängten Dateien enthält.
							tempMessage.attachmentCount = _baContent[l_nPosFrom];
							l_nPosFrom++;
							// Danach folgt ein Integer, der angibt, ob die Nachricht HTML ist.
							// +4
							int isHtml = StaticMethods.getNextIntValue(_baContent, l_nPosFrom);
							l_nPosFrom += 4;
							if (isHtml == 0)
								tempMessage.isHTML = false;
							else
								tempMessage.isHTML = true;
							// Danach folgt ein Integer, der die Dauer der Nachricht enthält.
							// +4
							tempMessage.duration = StaticMethods.getNextIntValue(_baContent, l_nPosFrom);
							l_nPosFrom += 4;
							// Danach folgt ein Integer, der die Anzahl der Seiten enthält.
							// +4
							tempMessage.pageCount = StaticMethods.getNextIntValue(_baContent, l_nPosFrom);
							l_nPosFrom += 4;
							// Danach folgt ein Integer mit den Task-Informationen.
							// +4
							tempMessage.taskRec.readIntValue(StaticMethods.getNextIntValue(_baContent, l_nPosFrom));
							l_nPosFrom += 4;
							// Danach folgt ein Integer, der das Job-Flag für das Drucken enthält.
							// +4
							tempMessage.archiveProtocolPrinter = StaticMethods.getNextIntValue(_baContent, l_nPosFrom);
							l_nPosFrom += 4;
							// Danach folgt ein Integer, der die Job-ID enthält.
							// +4
							tempMessage.jobID = StaticMethods.getNextIntValue(_baContent, l_nPosFrom);
							l_nPosFrom += 4;
							// Danach kommt ein Integer-Feld, das den Reminder enthält (bei Tasks)
							tempMessage.taskReminderTime = StaticMethods.getNextIntValue(_baContent, l_nPosFrom);
							l_nPosFrom += 4;
							// Danach folgt noch ein Integer-Feld, die die Nummer des Icons enthält.
							// +4
							tempMessage.iconNo = StaticMethods.getNextIntValue(_baContent, l_nPosFrom);
							l_nPosFrom += 4;
							// Danach folgt noch ein Integer-Feld mit der Fehlernummer.
							// +4
							tempMessage.nErrorNo = StaticMethods.getNextIntValue(_baContent, l_nPosFrom);
							l_nPosFrom += 4;
							// Danach folgt noch ein Integer-Feld mit dem Reminder-Offset des Termins.
							// +4
							tempMessage.scheduleReminderOffset = StaticMethods.getNextIntValue(_baContent, l_nPosFrom);
							l_nPosFrom += 4;
							// Danach folgt noch der TsrInviteRec
							// +2 (danach 2 weitere Bytes, die übersprungen werden)
							byte[] tsrInviteRec = new byte[2];
							tsrInviteRec[0] = _baContent[l_nPosFrom];
							l_nPosFrom++;
							tsrInviteRec[1] = _baContent[l_nPosFrom];
							l_nPosFrom++;
							l_nPosFrom = l_nPosFrom + 2;
							if (tempMessage.tsrInviteRec == null)
								tempMessage.tsrInviteRec = new TsrInviteRec();
							tempMessage.tsrInviteRec.readShortValue(ByteOrder.IntelWORDToShort(tsrInviteRec));
							
							// Danach steht der StartTime (des Termines)
							// in einem Integer-Wert
							int sendTime = StaticMethods.getNextIntValue(_baContent, l_nPosFrom);
							l_nPosFrom += 4;
							// A sendTime of 0 leaves sendTime and startTime unchanged. A positive
							// value sets both.
							if (sendTime > 0) {//Bei Nachrichten steht hier sonst 0
								tempMessage.sendTime = sendTime;
								tempMessage.startTime = tempMessage.sendTime;
							}
							
							// Danach steht der StopTime
							// in einem Integer-Wert
							int stopTime = StaticMethods.getNextIntValue(_baContent, l_nPosFrom);
							l_nPosFrom +=4;
							if (stopTime > 0) {//Bei Nachrichten steht hier sonst 0
								tempMessage.stopTime = stopTime;
							}
							
							// Danach steht der ArchivNumber
							// in einem int8-Wert
							tempMessage.archiveSymNumber = _baContent[l_nPosFrom];
							l_nPosFrom++;
							
							// Danach steht der Displayas (wie soll es angezeigt werden)
							// in einem Integer-Wert
							tempMessage.displayAs = StaticMethods.getNextIntValue(_baContent, l_nPosFrom);
							l_nPosFrom += 4;
							
							i = l_nPosFrom;
							k = 0;
							fStruct = false;
							// RSS feed entries are ordered by their send time instead of the
							// server status time.
							if (tempMessage.isRSSFeed())
								tempMessage.statusTime = tempMessage.sendTime;
							else
								tempMessage.statusTime = tMinSRValues.StatusTime;

							tempMessage.setIcons();
							
							tempMessage.m_lArchiveId = m_lArchiveId;
							vEntryList.addElement(tempMessage);
						continue;
					default:
						continue;
				}
			}
			i++;
		}
		
		return vEntryList;
	}
    
    /**
     * Returns true only for a single file name component. For example, "icon.png" passes while
     * "a/b.png", "." and ".." do not.
     */
    private static boolean isPlainFileName(String _strName) {
    	if (_strName == null || ".".equals(_strName) || "..".equals(_strName))
    		return false;
    	return _strName.indexOf('/') < 0 && _strName.indexOf(File.separatorChar) < 0 && new File(_strName).getName().equals(_strName);
    }

    /**
     * The stop request is used up by the first check. finishUp(13) clears m_fStop again, so a
     * second isStop() in the same run returns false unless stopNetworking() is called again.
     */
    private boolean isStop() {
    	if (m_fStop) {
    		finishUp(13, -1, null);
    		return true;
    	}
		return false;
	}

	/**
     * Schließt die Verbindung und protokolliert den Fehler.
     * @param _nErrorCode 
     */
    private void finishUp(int _nErrorCode, int _nHttpResponseCode, Exception _e) {
    	// This guard only takes effect after a stop-triggered finishUp. Error paths leave
    	// m_fFinishedUpAlready false, so a later call closes the connection and logs again.
    	if (m_fFinishedUpAlready)
    		return;
    		
    	Logger.enter();
		m_fRunning = false;
		if (m_httpCon != null)
			m_httpCon.close();
    	// Errors are only logged when no stop was requested. A requested stop clears the flag and
    	// blocks all later finishUp calls on this instance.
    	if (!m_fStop) {
    		Logger.e("Ausnahme 076_0007: (Pfad: " + m_strFromPath + ")", _e);
	    	if (_e != null)
	    		Logger.e("Grund            : " + _e.getCause());
    	}
    	else {
    		Logger.d("m_fStop war true");
    		m_fStop = false;
    		m_fFinishedUpAlready = true;
    	}
	}
	
	private boolean parseEntryList(Vector<Message> _messageEntryList) {
    	// Hier wird geguckt, ob Push-Messages generiert werden müssen.
    	Enumeration<Message> enumMessageList = _messageEntryList.elements();
    	boolean fUpdate = false;
    	// fUpdate is only set right before the break, so the loop in effect runs while elements
    	// remain. It returns true at the first message that matches a notification rule and false
    	// for an empty list.
    	while(enumMessageList.hasMoreElements() || fUpdate) {
    			Message tempMessage = enumMessageList.nextElement();

    			//Hier wird geguckt, ob aufgrund der Priorität eine Meldung ausgegeben werden muss oder nicht.
    			if(
                    (m_settings.notifyHighPriorityMessages    && tempMessage.getPriority() == 2) ||
                    (m_settings.notifyNormalPriorityMessages  && tempMessage.getPriority() == 0) ||
                    (m_settings.notifyLowPriorityMessages     && tempMessage.getPriority() == 1) ||
                    (m_settings.notifyReminders               && tempMessage.tMinSRValues.getDoctype() == 9) ||
                    // Hier wird geguckt, ob das CC-Flag von tMinSRValues gesetzt ist.
                    (m_settings.notifyCCMessages              && (tempMessage.tMinSRValues.Flags & 0x200000) == 0x200000) ||
                    (m_settings.notifyUnreadMessages          && !tempMessage.tMinSRValues.isViewed()) ||
                    // Hier wird geguckt, ob die StatusTime des Entry größer als die letzte LastChangedTime ist.
                    (m_settings.notifyNewMessages             && tempMessage.tMinSRValues.StatusTime >= m_nLastChangedTime) ||
                    (tempMessage.tMinSRValues.isEmailExtern() && (m_settings.notifyNewMessages || m_settings.notifyHighPriorityMessages || m_settings.notifyUnreadMessages))
                ) {
    				fUpdate = true;
    				break;
    			}						
    	}
    	
    	return fUpdate;
    }
    
	private String[][] parseProperty(String _strProperty) {
     	int i = 0;
    	_strProperty = _strProperty.trim();
    	_strProperty = _strProperty + "\r\n";
    	ArrayList<String> alStrings = new ArrayList<String>();
    	int nCrPos = 0;
    	int nBracketPosB = 0;
    	int nBracketPosE = 0;	
		
    	while(i < _strProperty.length()) {
	    	if(_strProperty.charAt(i) == 34) {
		    	int nMarkerPosB = i;
		    	i++;
				while(true) {
			    	int nMarkerPosE = _strProperty.indexOf('"', i);
			    	// Without a closing quote the text after the opening quote is read as an unquoted entry.
			    	if(nMarkerPosE < 0) {
			    		i = nMarkerPosB + 1;
			    		break;
			    	}
			    	// A quote with a backslash before it counts as part of the display name. In
			    	// that case the search restarts one character further on until an unescaped
			    	// quote is found.
			    	if(_strProperty.charAt(nMarkerPosE - 1) != '\\') {
			    		String strTempShowName = _strProperty.substring(nMarkerPosB + 1, nMarkerPosE);
			    		i = nMarkerPosE + 1;
			
						nCrPos = _strProperty.indexOf("\r", i);
						nBracketPosB = _strProperty.indexOf("<", i);
						nBracketPosE = _strProperty.indexOf(">", i);
						
						// The address is taken from inside <...> only when both brackets come
						// before the end of the line. Otherwise the rest of the line up to "\r" is
						// used as is. i then skips the "\r\n" pair.
						if(nCrPos >= 0 && nBracketPosB >= 0 && nBracketPosE >= 0 && nCrPos > nBracketPosB && nCrPos > nBracketPosE) {
							alStrings.add(_strProperty.substring(nBracketPosB + 1, nBracketPosE));
							alStrings.add(strTempShowName);
							i = nCrPos + 2;
							break;
						} else if(nCrPos > 0) {
							alStrings.add(_strProperty.substring(i, nCrPos));
							alStrings.add(strTempShowName);
							i = nCrPos + 2;
							break;
						} else {
							alStrings.add(_strProperty.substring(i, _strProperty.length()));
							alStrings.add(strTempShowName);
							i = _strProperty.length();
							break;
						}
			    	}
					i++;
					Logger.e("Diese while-Schleife wurde nie wieder verlassen!");
				}
	    	}
	    	else {
				nCrPos = _strProperty.indexOf("\r", i);
				nBracketPosB = _strProperty.indexOf("<", i);
				nBracketPosE = _strProperty.indexOf(">", i);
				
				if(nCrPos >= 0 && nBracketPosB >= 0 && nBracketPosE >= 0 && nCrPos > nBracketPosB && nCrPos > nBracketPosE) {
                    alStrings.add(_strProperty.substring(nBracketPosB + 1, nBracketPosE));
					alStrings.add("");
					i = nCrPos + 2;
				} else if(nCrPos > 0) {
					alStrings.add(_strProperty.substring(i, nCrPos));
					alStrings.add("");
					i = nCrPos + 2;
				} else {
					alStrings.add(_strProperty.substring(i, _strProperty.length()));
					alStrings.add("");
					i = _strProperty.length();
				}
	    	}
    	}
		
    	int k = 0;
		// Entries are always added in pairs, so each row holds an address and a display name, and
		// a row's display name may be empty.
		String[][] straaReturn = new String[(alStrings.size() + 1) / 2][2];
    	try {
    		int nSize = alStrings.size();
			for(i = 0; i < (nSize + 1) / 2; i++) {
				straaReturn[i][0] = alStrings.get(k);
				k++;
				straaReturn[i][1] = alStrings.get(k);
				k++;
			}
		} catch (Exception _e) {
			Logger.e("Ausnahme 076_0008: (Pfad: " + m_strFromPath + ")", _e);
		}
	    return straaReturn; 
	}
	
    public void stopNetworking() {
    		Logger.enter();
	    	m_fStop = true;
	    	if (m_httpCon != null)
	    		m_httpCon.close();
    }

	private ByteArrayOutputStream createFirstRequest() throws IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		TPdaReqInfo tPdaReqInfoStruct = TPdaReqInfo.getNewRequestInfo(true);
		baos.write(tPdaReqInfoStruct.getTPdaReqInfo());

		if(m_fForFeeds)
		    AddRequestCommand(baos, 16777251);// bedeutet: OBJ_CONNECT_CONTROL_RSS_FEEDS -> Eigentlich greift er das RSS-Feed-Objekt direkt an.
		else
			AddRequestCommand(baos, 16777218);// bedeutet: OBJ_CONNECT_SCHEDULE
		
		AddRequestCommand(baos, 1140850689, m_strFromPath);// bedeutet: CONNECT + String (= dw*Stringlänge + String (+ 0-Byte, falls gerade Länge))
		AddRequestCommand(baos, 1409286168);// bedeutet: SRIDs
		

		// Deleted entries are not sent. They are kept in m_vDeletedEntries so run() can mark them
		// after success. The list is never cleared, so reusing an instance adds to it.
		for (int k = 0; k < m_notifierSrList.length; k++) {
			if (m_notifierSrList[k].isDeleted())
				m_vDeletedEntries.addElement(m_notifierSrList[k]);
			else
				AddRequestCommand(baos, m_notifierSrList[k].nSRPos);
		}
		

	    // Zusätzlich noch die gespeicherten EntryListCalls
	    AddRequestCommand(baos, -1);
	    
	    // Komprimierung
	    if (m_settings.compression) {
	    	AddRequestCommand(baos, 872415258, true);// bedeutet: nimm die Komprimierung 
		}

	    AddRequestCommand(baos, 872415291, true);// bedeutet: sende ein Acknowledge auf die EntryList
	
		/***********Die "richtigen" Anfragen************/
		AddRequestCommand(baos, 1377304576);//TMINSRVALUES_ATTR_ALL
		AddRequestCommand(baos, 1109032964);//TMsgSR_Subject
		AddRequestCommand(baos, 1109032962);//TMsgSR_Sender
		AddRequestCommand(baos, 1109032961);//TMsgSR_EMail
		AddRequestCommand(baos, 1109033015);
		AddRequestCommand(baos, 1109033016);
		AddRequestCommand(baos, 1108803584);
		AddRequestCommand(baos, 1109000195);
		AddRequestCommand(baos, 1109033000);
		AddRequestCommand(baos, 35209459);
		AddRequestCommand(baos, 1109262336);
		AddRequestCommand(baos, 35209241);
		AddRequestCommand(baos, 35192833);
		AddRequestCommand(baos, 35209242);
		AddRequestCommand(baos, 35209243);
		AddRequestCommand(baos, 35209240);
		AddRequestCommand(baos, 35209256);
		AddRequestCommand(baos, 35209420);
		AddRequestCommand(baos, 35209421);
		AddRequestCommand(baos, 35193034);
		AddRequestCommand(baos, 35193035);
		AddRequestCommand(baos, 35193033);
		AddRequestCommand(baos, 839385088);// Gibt für eine Message in den Prioritäten 0-3 zurück
		AddRequestCommand(baos, 35225601);// Gibt die verwendeten Mediums (EMail,Drucken etc.) zurück
		AddRequestCommand(baos, 303760433);// TBC_Method
		AddRequestCommand(baos, 303760404);// TBC_Link
		AddRequestCommand(baos, 303761504);// TBC_RSSFeedURL
		AddRequestCommand(baos, 303761794);// TBC_RSSFeedIconName
		AddRequestCommand(baos, 303761829);// TBC_RSSFeedImageMapName
		AddRequestCommand(baos, 303761492);// TBC_Icon
		AddRequestCommand(baos, 303759926);// TBC_Priority
		AddRequestCommand(baos, 303759903);// TBC_RoomNumber
		AddRequestCommand(baos, 303761500);// TBC_ScheduleToAddresses
		AddRequestCommand(baos, 303760431);// TBC_ToAddressList
		AddRequestCommand(baos, 303761434);// TBC_MessageExFlagEx
		AddRequestCommand(baos, 303761824);// TBC_FaxMessageState EntryListCall
		AddRequestCommand(baos, 840892416);// TBC_ArchiveSymNumer
		AddRequestCommand(baos, 303759983);// TBC_FullFileName
		return baos;
	}

    private void openDb() {
    	if (m_dbOperations == null) {
    		m_dbOperations = new DBOperations();
    		m_dbOperations.openDb();
    	}
    }
}
