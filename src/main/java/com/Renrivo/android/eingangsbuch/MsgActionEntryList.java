/*
 * Loads one page of message metadata for an archive folder from the server on a background thread,
 * saves it in the local database and reports the outcome through the callback given to the
 * constructor. The updateEntryList overloads store the request parameters in fields and start a
 * new thread on run(). getRunnable stores the same fields and hands back this object for the
 * caller to run. Both refuse while m_fRunning is set or when the archive id is null. getEntryList
 * builds the request with createRequest, sends it, decodes the reply, lets parseContent turn it
 * into Message objects, fills fax and SMS bodies from the database, replaces the folder's stored
 * entries and queues missing bodies for download. stopNetworking sets m_fStop, which getEntryList
 * checks at fixed points, and after 500 ms a timer aborts the connection if the fetch is still
 * running.
 */
package com.Renrivo.android.eingangsbuch;

import android.text.TextUtils;

import com.Renrivo.android.Helpers.ActionHelper;
import com.Renrivo.android.Helpers.DBOperations;
import com.Renrivo.android.Helpers.InternalFileAccessor;
import com.Renrivo.android.Helpers.Logger;
import com.Renrivo.android.Helpers.StaticMethods;
import com.Renrivo.android.ReturnObjects.ROString;
import com.Renrivo.android.basis.ArchiveTreeItem;
import com.Renrivo.android.basis.ByteOrder;
import com.Renrivo.android.basis.Message;
import com.Renrivo.android.basis.MyHttpConnection;
import com.Renrivo.android.basis.Settings;
import com.Renrivo.android.basis.TMinSRValues;
import com.Renrivo.android.basis.TPdaReqInfo;
import com.Renrivo.android.basis.TsrInviteRec;
import com.Renrivo.android.basis.XorEncoding;
import com.Renrivo.android.david.David;
import com.Renrivo.android.gzip.Gzip;
import com.Renrivo.android.interfaces.ICallbackEntryListAction;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import javax.security.cert.CertificateException;

/**
 * One instance runs at most one fetch at a time and is itself the Runnable. The fields carry the
 * parameters of the current fetch from the start call to the worker thread, and getEntryList's
 * finally block resets the two flags so the same object can be started again.
 */
public class MsgActionEntryList extends ActionHelper implements Runnable {
    /**
     * A new Thread is created for every fetch started through the private updateEntryList.
     * getRunnable leaves this field untouched because there the caller decides where run()
     * executes.
     */
    private Thread m_threadNetworking = null;
    /**
     * Passed to every new connection. It also supplies the user ID for all database calls and the
     * compression flag checked in createRequest.
     */
    private Settings m_settings = null;
    /**
     * Valid only during a fetch. parseContent replaces the list with a new one, and after a
     * successful fetch getEntryList clears it and sets it to null, so nothing outside a running
     * fetch should read it.
     */
    private ArrayList<Message> m_vEntryList = null;
    /**
     * Stored in every parsed Message and used for all local database lookups. It can differ from
     * m_strSearchPath, which is the path sent in the request.
     */
    private String m_strFromPath; // Zieladressat, zum Beispiel "in", oder "out"
    /**
     * Holds the list connection first and, once parseContent downloads a feed icon, the icon
     * connection that replaces it. ThreadTimer reads this field from the timer thread to abort it,
     * and the finally block in getEntryList closes whichever connection it then holds.
     */
    private MyHttpConnection m_httpCon = null;
    private ICallbackEntryListAction m_callback = null;
    /**
     * A value of 4 makes the private updateEntryList send position 0 and count 0. It also stops
     * createRequest from choosing the feed-list command, and parseContent copies it into every
     * Message.
     */
    private int m_nDisplayAs;
    
	/**
	 * Created and opened anew at the start of each getEntryList. parseContent also uses it to
	 * record feed icon names, so it has to exist before parsing starts.
	 */
	DBOperations m_dbOperations = null;

    /**
     * Must be non-null before a fetch can start. Every parsed Message gets it, and a fetch from
     * position 0 or below records its update time.
     */
    private Long m_lArchiveId = null;
    /**
     * An empty or null value means no full-text search. A non-empty value adds the search commands
     * in createRequest and makes an empty reply count as "no hits".
     */
    private String m_strSearchString = null;
    /**
     * This is the path actually sent to the server. The plain overloads and getRunnable set it to
     * the folder path, while the search overload can set it to a different path.
     */
    private String m_strSearchPath = "" ;

    /**
     * Set to true on the calling thread before any work starts and cleared only in getEntryList's
     * finally block. It blocks a second start and tells ThreadTimer whether there is still
     * anything to abort.
     */
    public boolean m_fRunning;
    /**
     * Set by stopNetworking and cleared by every new start and by the finally block. While it is
     * set, isStop reports error 13 and the fetch stops at its next check.
     */
    public boolean m_fStop;

    /**
     * Sent in the request when it is 0 or above. A value of 0 or below also marks the folder's
     * stored entries as deleted before the new ones are stored.
     */
    private int m_nFromPos;
    /**
     * Sent as the requested entry count. createRequest casts it to short.
     */
    private int m_nLen;

    /**
     * Konstruktor. Es wird auch der Callback übergeben
     * 
     * @param _settings
     * @param _callback
     */
    public MsgActionEntryList(Settings _settings, ICallbackEntryListAction _callback) {
        // Nothing is fetched here. The connection and the database object are created only when a
        // fetch actually runs.
        Logger.enter(Logger.eLogLevel.VERBOSE);
        m_fRunning = false;
        m_fStop = false;
        m_httpCon = null;
        m_callback = _callback;
        m_vEntryList = new ArrayList<Message>();
        m_nFromPos = 0;
        m_nLen = 0;

        m_settings = _settings;
    }
    
    /**
     * Startet den Thread zum Holen der Messagedaten. Läuft er bereits, wird der Callback mit einem Fehler aufgerufen
     * @param _nFromPos gibt an von welchem Eintrag an die Daten zu holen sind
     * @param _nLength gibt an wie viele Einträge zu holen sind
     * @param _archiveTreeItem das Objekt welches alle relevanten Daten enthält
     */
    public void updateEntryList(int _nFromPos, int _nLength, ArchiveTreeItem _archiveTreeItem) {
    	// Clearing the search string makes createRequest send a plain list request. The folder
    	// path serves as both the local path and the requested path.
    	m_strSearchString = "";
    	
        updateEntryList(_nFromPos, _nLength, _archiveTreeItem.m_strFromPath, _archiveTreeItem.m_strFromPath, _archiveTreeItem.m_nDisplayAs, false, _archiveTreeItem.m_lArchiveId);
    }
    
    /**
     * Startet den Thread zum Holen der Messagedaten, alias die Volltextsuche
     * @param _nFromPos gibt an von welchem Eintrag an die Daten zu holen sind
     * @param _nLength gibt an wie viele Einträge zu holen sind
     * @param _archiveTreeItem	das Objekt welches alle relevanten Daten enthaelt
     * @param _strSearchString	der Suchstring welcher per FullTextSearch gesucht werden soll
     */
    public void updateEntryList(int _nFromPos, int _nLength, ArchiveTreeItem _archiveTreeItem, String _strSearchString, String _strSearchPath) {
    	// The search string is set here because the private overload does not touch it. The item's
    	// folder path stays the local storage path, while _strSearchPath becomes the path sent to
    	// the server.
    	m_strSearchString = _strSearchString;
    	
        updateEntryList(_nFromPos, _nLength, _archiveTreeItem.m_strFromPath, _strSearchPath, _archiveTreeItem.m_nDisplayAs, false, _archiveTreeItem.m_lArchiveId);
    }

    /**
     * Startet den Thread zum Holen der Messagedaten
     * 
     * @param _nFromPos
     *            gibt an von welchem Eintrag an die Daten zu holen sind
     * @param _nLength
     *            gibt an wie viele Einträge zu holen sind
     */
    public void updateEntryList(int _nFromPos, int _nLength, String _strFromPath, int _nDisplayAs, Long _lArchiveId) {
    	// Same as the item-based overload, but the folder path, display mode and archive id are
    	// given directly.
    	m_strSearchString = "";
        updateEntryList(_nFromPos, _nLength, _strFromPath, _strFromPath, _nDisplayAs, false, _lArchiveId);
    }


    /**
     * Startet den Thread zum Holen der Messagedaten
     * 
     * @param _nFromPos
     *            gibt an von welchem Eintrag an die Daten zu holen sind
     * @param _nLength
     *            gibt an wie viele Einträge zu holen sind
     */
    private void updateEntryList(int _nFromPos, int _nLength, String _strFromPath,  String _strSearchPath, int _nDisplayAs,
            boolean _fOnlyThisSr, Long _lArchiveId) {
    	Logger.enter();
        // A second start while a fetch is running changes nothing. The running fetch continues,
        // and the caller is told through the callback with position 0, length -1, error -1 and
        // HTTP code -1.
        if (m_fRunning) {
            localCallback(0, -1, -1, -1);
        }
        else if (_lArchiveId == null){
			Logger.e("ArchiveId darf nicht null sein!!!");
        	localCallback(0, -1, 4, -1);
        }
        else {
            // The flag is set before the thread starts, so a call made right after this one is
            // already refused. Only the finally block in getEntryList clears it again.
            m_fRunning = true;
            
            m_nDisplayAs = _nDisplayAs;
            
            m_fStop = false;
            // Display mode 4 ignores the caller's range. For example, a call with position 50 and
            // length 25 still requests count 0 from position 0, and position 0 also triggers the
            // mark-as-deleted step in getEntryList.
            if(m_nDisplayAs == 4){
            	m_nFromPos = 0;
            	m_nLen = 0;
            }
            else{
                m_nFromPos = _nFromPos;
                m_nLen = _nLength;
            }
            
            m_strFromPath = _strFromPath;
            m_strSearchPath = _strSearchPath;
            
            m_lArchiveId = _lArchiveId;

            // A fresh thread per fetch; its run() calls getEntryList.
            m_threadNetworking = new Thread(this);
            m_threadNetworking.start();
        }
    }
    
    /**
     * Liefert das Runnable zum Holen der Messagedaten, oder null, wenn es bereits läuft
     * 
     * @param _nFromPos
     *            gibt an von welchem Eintrag an die Daten zu holen sind
     * @param _nLength
     *            gibt an wie viele Einträge zu holen sind
     */
    public Runnable getRunnable(int _nFromPos, int _nLength, String _strFromPath, int _nDisplayAs,
            boolean _fOnlyThisSr, Long _lArchiveId) {
    	
    	// Passes null as the search string, so createRequest adds no full-text search commands.
    	return (getRunnable(_nFromPos, _nLength, _strFromPath,  _nDisplayAs,
                _fOnlyThisSr, _lArchiveId, null));
    }

    
    /**
     * Liefert das Runnable zum Holen der Messagedaten, oder null, wenn es bereits läuft
     * 
     * @param _nFromPos
     *            gibt an von welchem Eintrag an die Daten zu holen sind
     * @param _nLength
     *            gibt an wie viele Einträge zu holen sind
     */
    public Runnable getRunnable(int _nFromPos, int _nLength, String _strFromPath, int _nDisplayAs,
            boolean _fOnlyThisSr, Long _lArchiveId, String _strSearchString) {
    	Logger.enter();
        // Unlike updateEntryList, a refusal is signalled only by returning null, with no callback.
        // Because m_fRunning is set on success, the caller has to run the returned Runnable, or
        // every later start is refused.
        if (m_fRunning) {
            return null;
        }
        else if (_lArchiveId == null){
			Logger.e("ArchiveId darf nicht null sein!!!");
        	return null;
        }
        else {
            m_fRunning = true;
            
            // Unlike the private updateEntryList, display mode 4 does not reset the range here,
            // and the requested path always equals the folder path.
            m_nDisplayAs = _nDisplayAs;
            m_strSearchString = _strSearchString;
            m_fStop = false;
        	m_nFromPos = _nFromPos;
            m_nLen = _nLength;
            
            m_strFromPath = _strFromPath;
            m_strSearchPath = _strFromPath;
            
            m_lArchiveId = _lArchiveId;

            // Running the returned object goes through run() into getEntryList on whatever thread
            // the caller uses.
            return this;
        }
    }
    

    @Override
    public void run() {
    	Logger.enter();
        // All results, errors and stop reports come from getEntryList through the callback. run()
        // itself returns nothing.
        getEntryList();
    }

    /**
     * Holt eine Liste von Messages mit den Metadaten vom Server.
     */
    private void getEntryList() {
    	Logger.enter();
        try {
        	
        	// The database is opened at the start of every fetch, before the request is sent. This
        	// means it is available to parseContent when a feed icon name has to be recorded.
        	m_dbOperations = new DBOperations();
        	m_dbOperations.openDb();
        	
            // The connection is kept in the field so that ThreadTimer can abort it and the finally
            // block can close it on every exit path.
            m_httpCon = MyHttpConnection.getNewMyHttpConnection(m_settings); 

            // createRequest reads the fields set by the start call, so it has to run on this
            // thread after those fields are set.
            ByteArrayOutputStream baos = createRequest();

            // Blocks this thread until the whole reply has arrived. Network failures come out as
            // IOException and go to the matching handler below.
            byte[] baContent = m_httpCon.sendReceiveContent(baos.toByteArray());
            baos.close();
            // Only HTTP 200 is processed. Any other code is reported as position 0, length -1,
            // error 4 and the actual HTTP code.
            if (m_httpCon.getResponseCode() == 200) {
                // Stop is checked only after the reply arrives. A stop issued during the transfer
                // depends on ThreadTimer aborting the connection.
                if (isStop()) { // Es wurde stop geschickt
                    return;
                }
                // Weiter wie bisher
                TPdaReqInfo tPdaReqInfoStruct = TPdaReqInfo.getNewRequestInfo();
                baContent = XorEncoding.decode(tPdaReqInfoStruct.extractTpdaReqInfo(baContent));
                if (tPdaReqInfoStruct.isPacketData()) {
                    baContent = Gzip.deCompress(baContent, tPdaReqInfoStruct.Originalsize);
                }

                //Volltextsuche mit leerer Antwort: keine Treffer
                if (	!TextUtils.isEmpty(m_strSearchString) &&
                		baContent.length == 0){
                	localCallback(m_nFromPos, 0, -2, 200);
                	return;
                }
                
                
                // Fills m_vEntryList and may open further connections to download feed icons. Any
                // exception thrown there ends the whole fetch in the handlers below.
                parseContent(baContent);
                
                //Nun zu den Fax und SMS die Bodytexte von der Db holen
                synchronized (DBOperations.m_theDbLockForTransactions) {
                	m_dbOperations.beginTransaction();

                	for (Message message : m_vEntryList) {
                		byte bDocType = message.getDoctype();
                		// Only these two document types get a body from the database. A failed
                		// lookup is logged and the message is kept. An empty body text does not
                		// overwrite what parseContent already set.
                		if (	bDocType == 2	//Fax
                			||	bDocType == 7	//SMS
                		){
                			ROString ro_str = m_dbOperations.getMessageBodyFromDb(message.fileName, m_strFromPath, m_settings.ID);
            		    	if (!ro_str.ok){
            		    		Logger.e(ro_str.getFullMessage());
            		    		continue;
            		    	}

            		    	String strBodyText = ro_str.getString();
            		    	if (!TextUtils.isEmpty(strBodyText)){
            		    		message.message = strBodyText;
            		    	}
                		}
                	}
                		
                	m_dbOperations.commitTransaction();
                }
                
                //Nun erst wieder die Managmentliste löschen
                if (m_nFromPos <= 0){
	                m_dbOperations.markMessagesAsDeleted(m_strFromPath, m_settings.ID);
	                m_dbOperations.updateLastArchiveUpdateTimeToCurrentTime(m_lArchiveId);
                }
	            
	            //Db über den Lock schreibfähig für die Threads halten und alles in einer Transaction speichern
            	synchronized (DBOperations.m_theDbLockForTransactions) {
                	m_dbOperations.beginTransaction();
	                for (Message message : m_vEntryList){
	                	m_dbOperations.storeMessage(message, m_settings.ID);
	                }
	                
	                m_dbOperations.commitTransaction();
            	}
                
                // Runs for every page, after both the marking and the store transaction, including
                // pages from a position above 0 that did no marking.
                m_dbOperations.removeDeletedEntries(m_strFromPath, m_settings.ID, true);
                
                //... dann die fehlenden Bodytexte
                if (TextUtils.equals(m_strFromPath, "in")) {
                	for (Message message : m_vEntryList) {
                		if (!isStop()){//Wichtig um nach Verlassen des Folders schneller wieder rauszuspringen
                			if (
                					(
                							message.getDoctype() == 2 ||	//Fax
                							message.getDoctype() == 7		//SMS
                					)
                			&&
                			TextUtils.isEmpty(message.message)
                			){
                				David.m_messageBodyBackgroundDownloader.downloadMessageBody(message, m_settings.ID);
                			}
                		}
                		else{
                			break;
                		}
                	}
                }
                
	            // Success is reported with the page start, the number of parsed messages, error -2
	            // and HTTP 200. For example, 25 messages from position 50 give (50, 25, -2, 200).
	            localCallback(m_nFromPos, m_vEntryList.size(), -2, 200);
             
                // The callback receives only numbers, so the parsed list is dropped right after
                // it. The next parseContent creates a new one.
                m_vEntryList.clear();
                m_vEntryList = null;
            }
            else {
                localCallback(0, -1, 4, m_httpCon.getResponseCode());
            }
        }
        
        catch (OutOfMemoryError _me) {
            // When a stop was requested, any failure is reported only as error 13 through isStop,
            // and no error code is sent.
            if (isStop()) { // Es wurde stop geschickt
                return;
            }
            Logger.e("Ausnahme 058_0006: ", _me);
            localCallback(0, -1, 2, -1);
        }
        
        catch (CertificateException _ce) {
            if (isStop()) { // Es wurde stop geschickt
                return;
            }
            Logger.e("Ausnahme 058_0001: ", _ce);
            localCallback(0, -1, 6, -1);
        }
        
        catch (IOException _ioe) {
            if (isStop()) { // Es wurde stop geschickt
                return;
            }
            Logger.e("Ausnahme 058_0002: ", _ioe);
            
            // Failures recognised by isSpecialIOException are also logged at debug level with the
            // exception message before being reported as error 7.
            if (StaticMethods.isSpecialIOException(_ioe)) {
                Logger.d("Verbindung ist fehlgeschlagen. Grund: " + _ioe.getMessage());
                localCallback(0, -1, 7, -1);
            }
            else {
                localCallback(0, -1, 1, -1);
            }
        }
        
        catch (SecurityException _se) {
            if (isStop()) { // Es wurde stop geschickt
                return;
            }
            Logger.e("Ausnahme 058_0003: ", _se);
            localCallback(0, -1, 3, -1);
        }
        
        catch (Exception _e) {
            if (isStop()) { // Es wurde stop geschickt
                return;
            }
            Logger.e("Ausnahme 058_0004: ", _e, true);
            localCallback(0, -1, 0, -1);
        }
        
        finally {
            // Runs on every exit, including the early returns for stop and for an empty search
            // result. It closes the connection currently held, which may be the icon connection,
            // and clears both flags so the next start is accepted.
            if (m_httpCon != null) {
                m_httpCon.close();
            }
            m_fRunning = false;
            m_fStop = false;
        }
    }

    /**
     * Verarbeitet den byte-String, indem Message-Objekte erzeugt, befüllt und
     * gespeichert werden.
     * 
     * @param _baContent
     *            zu verarbeitender byte-String
     * @throws UnsupportedEncodingException
     * @throws IOException
     * @throws Exception
     */
    private void parseContent(byte[] _baContent) throws UnsupportedEncodingException, IOException, Exception {
        // Each record begins with a TMinSRValues block, followed by eight zero-terminated strings
        // and then, still inside the last case, fields read by explicit length or fixed size. Only
        // a fully read record is added to the list. If the data ends partway through the strings,
        // that record is dropped. If it ends during the fixed-size reads, an array index exception
        // reaches getEntryList's general handler.
        Logger.enter();
        int nPos = 0;
        int nStartPos = 0;
        int nIndex = 0;
        boolean fStruct = false;
        Message tempMessage = null;
        TMinSRValues tMinSRValues = null;
        // A new list per parse, so nothing from an earlier fetch remains.
        m_vEntryList = new ArrayList<Message>();
        // The loop stops one byte short of the end. For a 10-byte payload it runs while nPos is
        // below 9, so a single trailing byte never starts a new record.
        while (nPos < _baContent.length - 1) {
            // When fStruct is false, the bytes at nPos start a new record, which gets its own
            // Message and header object.
            if (!fStruct) {
                tempMessage = new Message();
                tMinSRValues = new TMinSRValues();
                tempMessage.fromPath = m_strFromPath;

                // extractTMinSRValues returns the number of bytes it consumed, which moves nPos to
                // the first string of the record.
                nPos += tMinSRValues.extractTMinSRValues(_baContent, nPos);
                tempMessage.tMinSRValues = tMinSRValues;

                // The last-change time always comes from the header, and the status time does too
                // unless the message is an RSS feed.
                tempMessage.nLastChangeTime = tempMessage.tMinSRValues.LastChangedTime;

                nStartPos = nPos;
                nIndex = 0;
                fStruct = true;
            }

            // Non-zero bytes only advance nPos. A zero byte ends the current string, which spans
            // nStartPos up to the zero, and nIndex selects its field. For example, "Hi" followed
            // by a zero at position 40 gives subject "Hi", and the next field then starts at 43.
            if (_baContent[nPos] == 0) {
                switch (nIndex) {
                    case 0:
                        // The charset differs by field: UTF-8 for the subject and show names,
                        // Windows-1252 for the addresses and the link. Every string field is
                        // trimmed.
                        tempMessage.subject = new String(_baContent, nStartPos, nPos - nStartPos, "UTF8").trim();
                        nPos++;
                        nStartPos = nPos;
                        nIndex++;
                        break;
                    case 1:
                        tempMessage.from = new String(_baContent, nStartPos, nPos - nStartPos, "Windows-1252").trim();
                        nPos++;
                        nStartPos = nPos;
                        nIndex++;
                        break;
                    case 2:
                        tempMessage.to = new String(_baContent, nStartPos, nPos - nStartPos, "Windows-1252").trim();
                        nPos++;
                        nStartPos = nPos;
                        nIndex++;
                        break;
                    case 3:
                        tempMessage.showNameFrom = new String(_baContent, nStartPos, nPos - nStartPos, "UTF8").trim();
                        nPos++;
                        nStartPos = nPos;
                        nIndex++;
                        break;
                    case 4:
                        tempMessage.showNameTo = new String(_baContent, nStartPos, nPos - nStartPos, "UTF8").trim();
                        nPos++;
                        nStartPos = nPos;
                        nIndex++;
                        break;
                    case 5:
                        // The path and file name are decoded with the platform default charset
                        // because no charset is given.
                        tempMessage.realPath = new String(_baContent, nStartPos, nPos - nStartPos).trim();
                        nPos++;
                        nStartPos = nPos;
                        nIndex++;
                        break;
                    case 6:
                        tempMessage.fileName = new String(_baContent, nStartPos, nPos - nStartPos).trim();
                        nPos++;
                        nStartPos = nPos;
                        nIndex++;
                        break;
                    case 7:
                        
                        // 7 -> Link

                        // Den Link ins Objekt laden
                        tempMessage.link = new String(_baContent, nStartPos, nPos - nStartPos, "Windows-1252").trim();
                        nPos++;
                        nStartPos = nPos;
                        nIndex++;

                        // 8 -> Feed-URL (Länge + Inhalt)
                        int dwPropSize = StaticMethods.getNextIntValue(_baContent, nStartPos);
                        nStartPos += 4;

                        if (dwPropSize > 0) {
                            tempMessage.RSSFeedURL = StaticMethods.getNextStringValueUTF8(_baContent, nStartPos, nStartPos + dwPropSize);
                            nStartPos += dwPropSize;
                     
                        }

                        // 9 -> Feed-Iconname
                        int nEndPos = StaticMethods.findNextNullInByteArray(_baContent, nStartPos);
                        tempMessage.RSSFeedIconName = StaticMethods.getNextStringValueUTF8(_baContent, nStartPos, nEndPos);

                        // Position nach Feed-Iconname
                        nStartPos = nEndPos + 1;
                        nPos = nEndPos + 1;

                        // The icon name is recorded in the database for every message that has
                        // one, whether or not a download follows.
                        if (!TextUtils.isEmpty(tempMessage.RSSFeedIconName)) {
                            m_dbOperations.addRssFeedIconName(tempMessage.RSSFeedIconName);
                        }

                        // RSS Feed Icon
                        // Ist der Iconname gesetzt?
                        if (!TextUtils.isEmpty(tempMessage.RSSFeedIconName) && isPlainFileName(tempMessage.RSSFeedIconName)) {
                         
                            // Die Bilddatei muss selbst heruntergeladen und
                            // gespeichert werden.
                            if (!InternalFileAccessor.fileExists(tempMessage.RSSFeedIconName)) {
                                // The list reply has already been read completely, so its
                                // connection is closed and replaced. From now on the field holds
                                // the icon connection, which stop and the finally block then act
                                // on.
                                if (m_httpCon != null) {
                                    m_httpCon.close();
                                }
                                m_httpCon = MyHttpConnection.getNewMyHttpConnection(m_settings); 

                                ByteArrayOutputStream baos = new ByteArrayOutputStream();

                                // Uses the same envelope as the list request: header, then
                                // commands. The reply is decoded the same way. A non-200 answer
                                // only logs, while an exception aborts the whole list.
                                TPdaReqInfo tPdaReqInfoStruct = TPdaReqInfo.getNewRequestInfo();
                                baos.write(tPdaReqInfoStruct.getTPdaReqInfo());

                                AddRequestCommand(baos, 16777250);
                                AddRequestCommand(baos, 1140850750, tempMessage.RSSFeedIconName);

                                byte[] baIcon = m_httpCon.sendReceiveContent(baos.toByteArray());
                                baos.close();

                                if (m_httpCon.getResponseCode() == 200) {
                                    baIcon = XorEncoding.decode(tPdaReqInfoStruct.extractTpdaReqInfo(baIcon));
                                    if (tPdaReqInfoStruct.isPacketData()) {
                                        baIcon = Gzip.deCompress(baIcon, tPdaReqInfoStruct.Originalsize);
                                    }
                                    InternalFileAccessor.writeToFile(tempMessage.RSSFeedIconName, baIcon);
                                }
                                else {
                                    Logger.toImplement("Download des FeedIcons " + tempMessage.RSSFeedIconName + " ist fehlgeschlagen!");
                                }

                            }
                        }

                        // 10 -> To-Array(4 Byte) + To

                        // To-Array-Länge lesen und int aus Byte-String extrahieren
                        byte[] baLen = new byte[4];
                        baLen[0] = _baContent[nPos++];
                        baLen[1] = _baContent[nPos++];
                        baLen[2] = _baContent[nPos++];
                        baLen[3] = _baContent[nPos++];
                        nIndex++;

                        int nLen = ByteOrder.IntelDWORDToInteger(baLen);
                        // From here on nStartPos always equals nPos, because every field advances
                        // both by the same count. This is why some reads index with nStartPos
                        // (attachment count, error number) and others with nPos.
                        nStartPos = nPos;

                        // To-Array-Inhalt lesen
                        String strTo;
                        if (nLen > 0) {
                            strTo = new String(_baContent, nStartPos, nLen, "Windows-1252");
                            tempMessage.propertyTo = extractAddressArray(strTo);

                            nPos = nStartPos + nLen;
                            nStartPos += nLen;
                        }

                        // 11 -> Short(4 Byte) + Short

                        // Short-Länge lesen und int aus Byte-String extrahieren
                        byte[] baLen2 = new byte[4];
                        baLen2[0] = _baContent[nPos++];
                        baLen2[1] = _baContent[nPos++];
                        baLen2[2] = _baContent[nPos++];
                        baLen2[3] = _baContent[nPos++];
                        nIndex++;

                        int nLen2 = ByteOrder.IntelDWORDToInteger(baLen2);
                        nStartPos += 4;

                        // Short-Inhalt lesen
                        if (nLen2 > 0) {
                            tempMessage.shortMessage = (new String(_baContent, nStartPos, nLen2, "UTF8").trim());

                            nPos = nStartPos + nLen2;
                            nStartPos += nLen2;
                        }

                        // 12 -> CC-Array(4 Byte) + CC

                        // CC-Array-Länge lesen und int aus Byte-String extrahieren
                        byte[] baLen3 = new byte[4];
                        baLen3[0] = _baContent[nPos++];
                        baLen3[1] = _baContent[nPos++];
                        baLen3[2] = _baContent[nPos++];
                        baLen3[3] = _baContent[nPos++];
                        nIndex++;

                        int nLen3 = ByteOrder.IntelDWORDToInteger(baLen3);
                        nStartPos += 4;

                        // CC-Array-Inhalt lesen
                        String strCC;
                        if (nLen3 > 0) {
                            strCC = new String(_baContent, nStartPos, nLen3, "Windows-1252");
                            tempMessage.propertyCC = extractAddressArray(strCC);

                            nPos = nStartPos + nLen3;
                            nStartPos += nLen3;
                        }

                        // 13 -> BCC-Array(4 Byte) + BCC

                        // BCC-Array-Länge lesen und int aus Byte-String extrahieren
                        byte[] baLen4 = new byte[4];
                        baLen4[0] = _baContent[nPos++];
                        baLen4[1] = _baContent[nPos++];
                        baLen4[2] = _baContent[nPos++];
                        baLen4[3] = _baContent[nPos++];
                        nIndex++;

                        int nLen4 = ByteOrder.IntelDWORDToInteger(baLen4);
                        nStartPos += 4;

                        // BCC-Array-Inhalt lesen
                        String strBCC;
                        if (nLen4 > 0) {
                            strBCC = new String(_baContent, nStartPos, nLen4, "Windows-1252");
                            tempMessage.propertyBCC = extractAddressArray(strBCC);

                            nPos = nStartPos + nLen4;
                            nStartPos += nLen4;
                        }

                        // 14 -> ReplyTo-Array(4 Byte) + ReplyTo

                        // ReplyTo-Array-Länge lesen und int aus Byte-String extrahieren
                        byte[] baLen5 = new byte[4];
                        baLen5[0] = _baContent[nPos++];
                        baLen5[1] = _baContent[nPos++];
                        baLen5[2] = _baContent[nPos++];
                        baLen5[3] = _baContent[nPos++];
                        nIndex++;

                        int nLen5 = ByteOrder.IntelDWORDToInteger(baLen5);
                        nStartPos += 4;

                        // ReplyTo-Array-Inhalt lesen
                        String strReplyTo;
                        if (nLen5 > 0) {
                            strReplyTo = new String(_baContent, nStartPos, nLen5, "Windows-1252");
                            tempMessage.propertyReplyTo = extractAddressArray(strReplyTo);

                            nPos = nStartPos + nLen5;
                            nStartPos += nLen5;
                        }

                        // 15 -> Schedule To-Array(4 Byte) + Schedule To

                        // Schedule-To-Array-Länge lesen und int aus Byte-String extrahieren
                        byte[] baLen6 = new byte[4];
                        baLen6[0] = _baContent[nPos++];
                        baLen6[1] = _baContent[nPos++];
                        baLen6[2] = _baContent[nPos++];
                        baLen6[3] = _baContent[nPos++];
                        nIndex++;

                        int nLen6 = ByteOrder.IntelDWORDToInteger(baLen6);
                        nStartPos += 4;

                        // Schedule-To-Array-Inhalt lesen
                        String strScheduleTo;
                        if (nLen6 > 0) {
                            strScheduleTo = new String(_baContent, nStartPos, nLen6, "Windows-1252");
                            tempMessage.scheduleToAddresses = extractAddressArray(strScheduleTo);

                            nPos = nStartPos + nLen6;
                            nStartPos += nLen6;
                        }

                        // 16 -> Companies(4 Byte) + Companies

                        // Companies-Länge lesen und int aus Byte-String extrahieren
                        byte[] baCompaniesLen = new byte[4];
                        baCompaniesLen[0] = _baContent[nPos++];
                        baCompaniesLen[1] = _baContent[nPos++];
                        baCompaniesLen[2] = _baContent[nPos++];
                        baCompaniesLen[3] = _baContent[nPos++];
                        nIndex++;

                        int nCompaniesLen = ByteOrder.IntelDWORDToInteger(baCompaniesLen);
                        nStartPos += 4;

                        String strCompanies;
                        if (nCompaniesLen > 0) {
                            strCompanies = new String(_baContent, nStartPos, nCompaniesLen, "Windows-1252").trim();
                            tempMessage.taskCompanies = strCompanies;

                            nPos = nStartPos + nCompaniesLen;
                            nStartPos += nCompaniesLen;
                        }

                        // 17 -> Resources(4 Byte) + Resources

                        // Resources-Länge lesen und int aus Byte-String extrahieren
                        byte[] baResourcesLen = new byte[4];
                        baResourcesLen[0] = _baContent[nPos++];
                        baResourcesLen[1] = _baContent[nPos++];
                        baResourcesLen[2] = _baContent[nPos++];
                        baResourcesLen[3] = _baContent[nPos++];
                        nIndex++;

                        int nResourcesLen = ByteOrder.IntelDWORDToInteger(baResourcesLen);
                        nStartPos += 4;

                        String strResources;
                        if (nResourcesLen > 0) {
                            strResources = new String(_baContent, nStartPos, nResourcesLen, "Windows-1252").trim();
                            tempMessage.taskResouces = strResources;

                            nPos = nStartPos + nResourcesLen;
                            nStartPos += nResourcesLen;
                        }

                        // A length field comes first. When it is positive, exactly four value
                        // bytes follow, whatever the length says. When it is 0, only the four
                        // length bytes are consumed. Actual work and date completed below use the
                        // same layout.
                        byte[] baTotalWorkLen = new byte[4];
                        baTotalWorkLen[0] = _baContent[nPos++];
                        baTotalWorkLen[1] = _baContent[nPos++];
                        baTotalWorkLen[2] = _baContent[nPos++];
                        baTotalWorkLen[3] = _baContent[nPos++];
                        nIndex++;

                        int nTotalWorkLen = ByteOrder.IntelDWORDToInteger(baTotalWorkLen);
                        nStartPos += 4;

                        if (nTotalWorkLen > 0) {
                            byte[] baIsTotalWork = new byte[4];
                            baIsTotalWork[0] = _baContent[nPos++];
                            baIsTotalWork[1] = _baContent[nPos++];
                            baIsTotalWork[2] = _baContent[nPos++];
                            baIsTotalWork[3] = _baContent[nPos++];

                            tempMessage.taskTotalWork = ByteOrder.IntelDWORDToInteger(baIsTotalWork);

                            nStartPos += 4;
                        }

                        byte[] baActualWorkLen = new byte[4];
                        baActualWorkLen[0] = _baContent[nPos++];
                        baActualWorkLen[1] = _baContent[nPos++];
                        baActualWorkLen[2] = _baContent[nPos++];
                        baActualWorkLen[3] = _baContent[nPos++];
                        nIndex++;

                        int nActualWorkLen = ByteOrder.IntelDWORDToInteger(baActualWorkLen);
                        nStartPos += 4;

                        if (nActualWorkLen > 0) {
                            byte[] baIsActualWork = new byte[4];
                            baIsActualWork[0] = _baContent[nPos++];
                            baIsActualWork[1] = _baContent[nPos++];
                            baIsActualWork[2] = _baContent[nPos++];
                            baIsActualWork[3] = _baContent[nPos++];

                            tempMessage.taskActualWork = ByteOrder.IntelDWORDToInteger(baIsActualWork);

                            nStartPos += 4;
                        }
                        
                        byte[] baDateCompletedLen = new byte[4];
                        baDateCompletedLen[0] = _baContent[nPos++];
                        baDateCompletedLen[1] = _baContent[nPos++];
                        baDateCompletedLen[2] = _baContent[nPos++];
                        baDateCompletedLen[3] = _baContent[nPos++];
                        nIndex++;

                        int nDateCompletedLen = ByteOrder.IntelDWORDToInteger(baDateCompletedLen);
                        nStartPos += 4;

                        if (nDateCompletedLen > 0) {
                            byte[] baDateCompleted = new byte[4];
                            baDateCompleted[0] = _baContent[nPos++];
                            baDateCompleted[1] = _baContent[nPos++];
                            baDateCompleted[2] = _baContent[nPos++];
                            baDateCompleted[3] = _baContent[nPos++];

                            tempMessage.taskDateCompleted = ByteOrder.IntelDWORDToInteger(baDateCompleted);

                            nStartPos += 4;
                        }

                        // The attachment count is a single byte stored as a signed byte value.
                        tempMessage.attachmentCount = _baContent[nStartPos];
                        nPos++;
                        nStartPos += 1;

                        byte[] baIsHTML = new byte[4];
                        baIsHTML[0] = _baContent[nPos++];
                        baIsHTML[1] = _baContent[nPos++];
                        baIsHTML[2] = _baContent[nPos++];
                        baIsHTML[3] = _baContent[nPos++];

                        // Any non-zero 32-bit value counts as HTML.
                        if (ByteOrder.IntelDWORDToInteger(baIsHTML) == 0) {
                            tempMessage.isHTML = false;
                        }
                        else {
                            tempMessage.isHTML = true;
                        }
                        nStartPos += 4;

                        byte[] baDuration = new byte[4];
                        baDuration[0] = _baContent[nPos++];
                        baDuration[1] = _baContent[nPos++];
                        baDuration[2] = _baContent[nPos++];
                        baDuration[3] = _baContent[nPos++];
                        tempMessage.duration = ByteOrder.IntelDWORDToInteger(baDuration);
                        nStartPos += 4;

                        byte[] baPageCount = new byte[4];
                        baPageCount[0] = _baContent[nPos++];
                        baPageCount[1] = _baContent[nPos++];
                        baPageCount[2] = _baContent[nPos++];
                        baPageCount[3] = _baContent[nPos++];
                        tempMessage.pageCount = ByteOrder.IntelDWORDToInteger(baPageCount);
                        nStartPos += 4;

                        byte[] baTaskRec = new byte[4];
                        baTaskRec[0] = _baContent[nPos++];
                        baTaskRec[1] = _baContent[nPos++];
                        baTaskRec[2] = _baContent[nPos++];
                        baTaskRec[3] = _baContent[nPos++];
                        // The 32-bit value is handed to taskRec.readIntValue, which decodes it.
                        tempMessage.taskRec.readIntValue(ByteOrder.IntelDWORDToInteger(baTaskRec));
                        nStartPos += 4;

                        byte[] baArchiveProtocolPrinter = new byte[4];
                        baArchiveProtocolPrinter[0] = _baContent[nPos++];
                        baArchiveProtocolPrinter[1] = _baContent[nPos++];
                        baArchiveProtocolPrinter[2] = _baContent[nPos++];
                        baArchiveProtocolPrinter[3] = _baContent[nPos++];
                        tempMessage.archiveProtocolPrinter = ByteOrder.IntelDWORDToInteger(baArchiveProtocolPrinter);
                        nStartPos += 4;

                        byte[] baJobId = new byte[4];
                        baJobId[0] = _baContent[nPos++];
                        baJobId[1] = _baContent[nPos++];
                        baJobId[2] = _baContent[nPos++];
                        baJobId[3] = _baContent[nPos++];
                        tempMessage.jobID = ByteOrder.IntelDWORDToInteger(baJobId);
                        nStartPos += 4;

                        byte[] baTaskReminderTime = new byte[4];
                        baTaskReminderTime[0] = _baContent[nPos++];
                        baTaskReminderTime[1] = _baContent[nPos++];
                        baTaskReminderTime[2] = _baContent[nPos++];
                        baTaskReminderTime[3] = _baContent[nPos++];
                        tempMessage.taskReminderTime = ByteOrder.IntelDWORDToInteger(baTaskReminderTime);
                        nStartPos += 4;

                        byte[] baIconNo = new byte[4];
                        baIconNo[0] = _baContent[nPos++];
                        baIconNo[1] = _baContent[nPos++];
                        baIconNo[2] = _baContent[nPos++];
                        baIconNo[3] = _baContent[nPos++];
                        tempMessage.iconNo = ByteOrder.IntelDWORDToInteger(baIconNo);
                        nStartPos += 4;

                        // getNextIntValue reads at nStartPos without moving it, so both positions
                        // are advanced by four afterwards.
                        tempMessage.nErrorNo = StaticMethods.getNextIntValue(_baContent, nStartPos);
                        nPos += 4;
                        nStartPos += 4;

                        byte[] baScheduleReminderOffset = new byte[4];
                        baScheduleReminderOffset[0] = _baContent[nPos++];
                        baScheduleReminderOffset[1] = _baContent[nPos++];
                        baScheduleReminderOffset[2] = _baContent[nPos++];
                        baScheduleReminderOffset[3] = _baContent[nPos++];
                        tempMessage.scheduleReminderOffset = ByteOrder.IntelDWORDToInteger(baScheduleReminderOffset);
                        nStartPos += 4;

                        // TsrInviteRec: 2 Byte Wert, danach 2 Byte überspringen
                        byte[] baTsrInvitecRec = new byte[2];
                        baTsrInvitecRec[0] = _baContent[nPos++];
                        baTsrInvitecRec[1] = _baContent[nPos++];
                        nPos += 2;
                        if (tempMessage.tsrInviteRec == null) {
                            tempMessage.tsrInviteRec = new TsrInviteRec();
                        }
                        tempMessage.tsrInviteRec.readShortValue(ByteOrder.IntelWORDToShort(baTsrInvitecRec));
                        nStartPos += 4;

                        byte[] baSendTime = new byte[4];
                        baSendTime[0] = _baContent[nPos++];
                        baSendTime[1] = _baContent[nPos++];
                        baSendTime[2] = _baContent[nPos++];
                        baSendTime[3] = _baContent[nPos++];
                        // A send time of 0 or below is ignored, which keeps the Message's own
                        // value. A positive send time also becomes the start time.
                        if (ByteOrder.IntelDWORDToInteger(baSendTime) > 0) {
                            tempMessage.sendTime = ByteOrder.IntelDWORDToInteger(baSendTime);
                            tempMessage.startTime = tempMessage.sendTime;
                        }
                        nStartPos += 4;

                        byte[] baStopTime = new byte[4];
                        baStopTime[0] = _baContent[nPos++];
                        baStopTime[1] = _baContent[nPos++];
                        baStopTime[2] = _baContent[nPos++];
                        baStopTime[3] = _baContent[nPos++];
                        // A stop time of 0 or below likewise leaves the Message's own value.
                        if (ByteOrder.IntelDWORDToInteger(baStopTime) > 0) {
                            tempMessage.stopTime = ByteOrder.IntelDWORDToInteger(baStopTime);
                        }
                        nStartPos += 4;

                        // A single byte, and the last field of the record.
                        tempMessage.archiveSymNumber = _baContent[nPos++];
                        nStartPos += 1;

                        // The display mode comes from the fetch parameters, not from the data.
                        tempMessage.displayAs = m_nDisplayAs;

                        // Resetting fStruct makes the next loop pass read a new header at nPos.
                        fStruct = false;
                        
                        //Wenn es sich um einen RSS-Feed handelt, so wird die sendTime als statusTime gesetzt
                        if(tempMessage.isRSSFeed()){
                        	tempMessage.statusTime = tempMessage.sendTime;
                        }
                        else{
                        	tempMessage.statusTime = tMinSRValues.StatusTime;
                        }
                        
                        // Each message carries the archive id of the fetch so that storeMessage
                        // can file it under that archive.
                        tempMessage.m_lArchiveId = m_lArchiveId;
                        m_vEntryList.add(tempMessage);

                        break;

                    default:
                        break;
                }
            }
            else {
                // Bytes inside a string field are skipped one by one until its terminating zero is
                // reached.
                nPos++;
            }
        }
    }

    /**
     * Erstellt den Request, der zum Server gesendet werden soll
     * 
     * @return ByteArrayOutputStream
     * @throws IOException
     */
    private ByteArrayOutputStream createRequest() throws IOException {
    	// The request is the request-info header followed by commands appended by the inherited
    	// AddRequestCommand. The overload chosen depends on the value type: none, String, short,
    	// int or byte.
    	Logger.enter();
        ByteArrayOutputStream baos = new ByteArrayOutputStream();

        TPdaReqInfo tPdaReqInfoStruct = TPdaReqInfo.getNewRequestInfo();
        baos.write(tPdaReqInfoStruct.getTPdaReqInfo());
 
        // The path is compared ignoring case. The feed-list command is used only outside display
        // mode 4, so a search string is sent only with the standard command.
        if ("system\\feeds".equalsIgnoreCase(m_strFromPath) && m_nDisplayAs != 4) { //Nur bei der Feed-List und wenn es nicht als Baum angezeigt werden soll
            AddRequestCommand(baos, 16777251);
        } else {
        	AddRequestCommand(baos, 16777218);
        	if(!TextUtils.isEmpty(m_strSearchString)){
        		AddRequestCommand(baos, 1140850749, m_strSearchString);
        		AddRequestCommand(baos, 872415240, (byte) 0xFF);
        	}
        }

        // Pfad
        AddRequestCommand(baos, 1140850689, m_strSearchPath);

        // Anzahl
        AddRequestCommand(baos, 603979778,(short) m_nLen);

        // Die "FromPos", welche angibt, von welchem Eintrag an die Daten zu
        // holen sind
        if (m_nFromPos >= 0) {
            AddRequestCommand(baos, 335544323, m_nFromPos);
        }

        // Wenn Komprimierung gesetzt wird, wird der Inhalt des
        // zurückgegebenen Strings komprimiert/zusammengefasst
        if (m_settings.compression) {
            AddRequestCommand(baos, 872415258, (byte) 1);
        }

        AddRequestCommand(baos, 872415296, (byte) 0);
        AddRequestCommand(baos, 872415291, (byte) 1);

        // ...dann die gewünschten Properties
        AddRequestCommand(baos, 1377304576);
        AddRequestCommand(baos, 1109032964);
        AddRequestCommand(baos, 1109032962);
        AddRequestCommand(baos, 1109032961);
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
        AddRequestCommand(baos, 839385088);
        AddRequestCommand(baos, 35225601);
        AddRequestCommand(baos, 303760433);
        AddRequestCommand(baos, 303760404);
        AddRequestCommand(baos, 303761504);
        AddRequestCommand(baos, 303761794);
        AddRequestCommand(baos, 303761829);
        AddRequestCommand(baos, 303761492);
        AddRequestCommand(baos, 303759926);
        AddRequestCommand(baos, 303759903);
        AddRequestCommand(baos, 303761500);
        AddRequestCommand(baos, 303760431);
        AddRequestCommand(baos, 303761434);
        AddRequestCommand(baos, 303761824);
        AddRequestCommand(baos, 840892416);

        return baos;
    }

    /**
     * Every call that finds m_fStop set fires the callback with error 13. It is therefore called
     * only where the caller then leaves its current work.
     */
    private boolean isStop() {
        boolean fReturn = false;
        if (m_fStop) {
            localCallback(0, -1, 13, -1);
            fReturn = true;
        }
        return fReturn;
    }

    /**
     * The 500 ms delay gives the worker a chance to reach a stop check on its own. Each call
     * creates its own Timer. If nothing is running, the flag stays set until the next start clears
     * it, so the stop has no effect.
     */
    public void stopNetworking() {
    	Logger.enter();
        m_fStop = true;
        Timer threadTimer = new Timer();
        threadTimer.schedule(new ThreadTimer(threadTimer), 500);
    }

    /**
     * Runs once on the Timer's thread and reads the outer object's flags and connection from
     * there.
     */
    private class ThreadTimer extends TimerTask {
        private final Timer m_timer;

        ThreadTimer(Timer _timer) {
            m_timer = _timer;
        }
        
        @Override
        public void run() {
            // Both flags must still be set. A fetch that has already finished has cleared them in
            // its finally block, so nothing is aborted then.
            if (m_fStop && m_fRunning) {
                if (m_httpCon != null) {
                    m_httpCon.stopImmediately();
                }
            }
            // Cancelling its own Timer after the single run ends that timer's thread.
            m_timer.cancel();
        }
    }

    /**
     * Splits a list of entries, one per CRLF-separated line, into rows of {address, show name}. An
     * entry may be a quoted name followed by an address in angle brackets, an address in angle
     * brackets alone, or plain text. For example, the line "N" <x> followed by the line y gives
     * {{"x","N"},{"y",""}}.
     */
    private String[][] extractAddressArray(String _strProperty) {

        int nMarkerPosB;
        int nMarkerPosE = 0;
        int i = 0;
        int nCrPos;
        int nBracketPosB;
        int nBracketPosE;
        String strTempShowName;
        boolean fResetMarkerE;
        StringBuilder sb = new StringBuilder();
        ArrayList<String> alStrings = new ArrayList<String>();

        // Blank input gives an array with no rows.
        if (_strProperty.trim().length() == 0)
            return new String[0][2];
        // The appended CRLF makes the last entry end with a carriage return like all the others.
        String strPropertyString = sb.append(_strProperty.trim()).append("\r\n").toString();

        while (i < strPropertyString.length()) {
            if (strPropertyString.charAt(i) != '\"') {

                nCrPos = strPropertyString.indexOf("\r", i);
                nBracketPosB = strPropertyString.indexOf("<", i);
                nBracketPosE = strPropertyString.indexOf(">", i);

                // Brackets are used only if both lie before this line's carriage return, so a
                // bracket on a later line is not taken. Otherwise the whole line up to the
                // carriage return is taken as the address. Skipping two characters steps over the
                // CRLF.
                if (nCrPos >= 0 && nBracketPosB >= 0 && nBracketPosE >= 0 && nCrPos > nBracketPosB && nCrPos > nBracketPosE) {
                    alStrings.add(strPropertyString.substring(nBracketPosB + 1, nBracketPosE));
                    alStrings.add("");
                    i = nCrPos + 2;
                }
                else if (nCrPos > 0) {
                    alStrings.add(strPropertyString.substring(i, nCrPos));
                    alStrings.add("");
                    i = nCrPos + 2;
                }
                else {
                    alStrings.add(strPropertyString.substring(i, strPropertyString.length()));
                    alStrings.add("");
                    i = strPropertyString.length();
                }
            }
            else {

                // A quote starts a show name, which ends at the next quote.
                nMarkerPosB = i;
                i++;
                fResetMarkerE = false;
                // A quote preceded by a backslash does not end the name. i then moves forward one
                // character at a time until the search gets past that quote.
                while (i < strPropertyString.length()) {
                    nMarkerPosE = strPropertyString.indexOf('\"', i);
                    // When no closing quote exists, the marker is set to 1 and flagged. The name
                    // is then everything after the opening quote if that quote lies beyond index
                    // 1.
                    if (nMarkerPosE <= 0) {
                        nMarkerPosE = 1;
                        fResetMarkerE = true;
                    }

                    if (strPropertyString.charAt(nMarkerPosE - 1) == '\\') {
                        i++;
                        Logger.e("Diese while-Schleife wurde nie wieder verlassen!");
                    }
                    else {
                        break;
                    }
                }

                if (nMarkerPosE < nMarkerPosB) {
                    strTempShowName = strPropertyString.substring(nMarkerPosB + 1);

                }
                else {
                    strTempShowName = strPropertyString.substring(nMarkerPosB + 1, nMarkerPosE);
                }
                // After a missing closing quote, scanning resumes at index 1 instead of after the
                // marker.
                i = fResetMarkerE ? nMarkerPosE : nMarkerPosE + 1;

                nCrPos = strPropertyString.indexOf("\r", i);
                nBracketPosB = strPropertyString.indexOf("<", i);
                nBracketPosE = strPropertyString.indexOf(">", i);

                // The address part after the name follows the same rules as an unquoted entry, and
                // the row is paired with the parsed name.
                if (nCrPos >= 0 && nBracketPosB >= 0 && nBracketPosE >= 0 && nCrPos > nBracketPosB && nCrPos > nBracketPosE) {
                    alStrings.add(strPropertyString.substring(nBracketPosB + 1, nBracketPosE));
                    alStrings.add(strTempShowName);
                    i = nCrPos + 2;
                }
                else if (nCrPos > 0) {
                    alStrings.add(strPropertyString.substring(i, nCrPos));
                    alStrings.add(strTempShowName);
                    i = nCrPos + 2;
                }
                else {
                    alStrings.add(strPropertyString.substring(i, strPropertyString.length()));
                    alStrings.add(strTempShowName);
                    i = strPropertyString.length();
                }

            }

        }

        String[][] straaReturn;
        int nIndex = 0;
        // Each branch adds exactly two strings, so (size + 1) / 2 equals the number of rows.
        // Array.newInstance with these sizes creates String[rows][2].
        int[] sizes = new int[] { (alStrings.size() + 1) / 2, 2 };

        straaReturn = (String[][]) Array.newInstance(String.class, sizes);

        int nSize = alStrings.size();

        // Any exception while filling is only logged. Rows not yet filled stay null.
        try {
            for (i = 0; i < (nSize + 1) / 2; i++) {
                straaReturn[i][0] = alStrings.get(nIndex++);
                straaReturn[i][1] = alStrings.get(nIndex++);
            }

        }
        catch (Exception e) {
            Logger.e("Ausnahme 058_0005: " + e.getMessage());
        }
        return straaReturn;
    }

    /**
     * Rejects names that contain either slash and the names "." and "..", so only a single name
     * without directory parts is used as an icon file name.
     */
    private static boolean isPlainFileName(String _strName) {
        return _strName.indexOf('/') < 0 && _strName.indexOf('\\') < 0
                && !".".equals(_strName) && !"..".equals(_strName);
    }

    /**
     * Every outcome passes through here on the thread that detects it. Refusals in updateEntryList
     * are reported on the caller's thread, while fetch results and errors are reported on the
     * worker thread.
     */
    private void localCallback(int _nFromPos, int _nLength, int _nErrorCode, int _nHttpResponseCode) {
        m_callback.callbackEntryList(_nFromPos, _nLength, _nErrorCode, _nHttpResponseCode);
            
    }
}
