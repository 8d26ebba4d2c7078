package com.Renrivo.android.Calendar;

import android.text.format.Time;

import com.Renrivo.android.Helpers.DBOperations;
import com.Renrivo.android.Helpers.InternetConnector;
import com.Renrivo.android.Helpers.Logger;
import com.Renrivo.android.Helpers.NetworkStateChangedBroadcastReceiver;
import com.Renrivo.android.Helpers.StaticMethods;
import com.Renrivo.android.david.David;
import com.Renrivo.android.interfaces.ICallbackNetworkStateChanged;

import java.util.ArrayList;

/**
 * Static queue of week fetch requests, at most one week per year*100+week key, fetched one at a
 * time.
 */
public class ServerComQueue implements ICallbackNetworkStateChanged, ICallbackCalendarActionGetEvents {

	private static ArrayList<CalendarQueueItem> m_alQueue = new ArrayList<CalendarQueueItem>();
	private static Object m_theLockFor_m_alQueue = new Object();
	/**
	 * Guards the item in flight, kept so it can be queued again after a failed fetch.
	 */
	private static Object m_theLockFor_m_cqiLastEventParamsFromQueue = new Object();


	
	private static DBOperations m_dbOperations = null;
	private CalendarActionGetEvents m_calendarActionGetEvents = null;
	private static ServerComQueue m_serverComQueue = null;
	private static ICallbackCalendarActionGetEvents m_callback = null;
	private static boolean m_fExecute = false;
	private static NetworkStateChangedBroadcastReceiver m_networkStateChangedBroadcastReceiver = null;
	private static CalendarQueueItem m_cqiLastEventParamsFromQueue = null;
	private static boolean m_fIsGetCalenderEventsRunning = false;

	private static int MULTI_WEEKS_INTERVAL = 5;

	private ServerComQueue(){
		Logger.enter();
		
		m_serverComQueue = this;
		createCalendarActionGetEvents();
	}
	
	
	/**
	 * Setzt den internen Callback fuer den serverComQueue.
	 * Laeuft niemals getCalendarEvents().
	 * @param _callback
	 */
	public static void setCallback(ICallbackCalendarActionGetEvents _callback){
		Logger.enter();
		
		if(m_serverComQueue==null){
			// The instance must exist so its CalendarActionGetEvents is there before any fetch
			// starts.
			new ServerComQueue();
		}
		
		// A null callback is ignored and the previous one is kept.
		if(_callback==null){
			Logger.e("_callback darf nicht null sein!");
		}
		else{
			m_callback=_callback;
		}
	
	}
	
	/**
	 * methoden zur steuerung der queue(start stop etc)
	 */

	/**
	 * Methode zum erstmaligen starten des Updateservices oder zum neuen starten
	 * Setzt den internen Callback fuer die ServerComQueue auf _callback.
	 * Fuegt die naechsten 5 Kalenderwochen und eine vergangene Woche hinzu.
	 * @param _callback Der Callback, der nach Ausfuehrung von getCalendarEvents aufgefrufen wird und der die Ergebnisse erhaelt.
	 * @param _lArchiveId Gibt die ArchivId an, wenn das Archiv befragt werden soll. Ansonsten null
	 */
	public static void initQueue(ICallbackCalendarActionGetEvents _callback, Long _lArchiveId){
		Logger.enter();
	
		if(_callback != null){
			m_lArchiveId = _lArchiveId;
			// While false, adds append in order and getCalendarEvents starts nothing, so the weeks
			// queue in the order added.
			m_fExecute = false;
	
			m_callback = _callback;
			
			if(m_serverComQueue == null){
					new ServerComQueue();
			}
			
			Time t = new Time();
			t.setToNow();
	
			//fügt die nächsten 5 Wochen hinzu
			for(int i = 0; i < MULTI_WEEKS_INTERVAL; i++){
				t.monthDay += 7;
				t.normalize(true);
				addItemToQueue(t);
			}
			//fügt eine Woche "in der vergangenheit" zu
			t.setToNow();
			t.monthDay -= 7;
			t.normalize(true);
			addItemToQueue(t);
		
			// Execution starts here, but the next fetch waits for a later add, callback or network
			// event.
			m_fExecute = true;
			// Netzwerkobserver anmelden
	
			if(m_networkStateChangedBroadcastReceiver == null){
				m_networkStateChangedBroadcastReceiver = new NetworkStateChangedBroadcastReceiver(David.m_theApplicationContext, m_serverComQueue);
			}
	
		}else{
			Logger.e("_callback darf nicht null sein!");
		}
	}
	
	
	public static ServerComQueue getQueue() {
		Logger.enter();
		
		return m_serverComQueue;
	}
	
	private static CalendarQueueItem getNextQueueItem() {
		Logger.enter();
		
		CalendarQueueItem cqi = null;
		synchronized (m_theLockFor_m_alQueue) {
			if(m_alQueue.size() > 0){
				// Takes the head; an empty queue yields null.
				cqi = m_alQueue.remove(0);
			}
		}
		synchronized (m_theLockFor_m_cqiLastEventParamsFromQueue) {
			// Set even when null, so a finished item is never retried twice.
			m_cqiLastEventParamsFromQueue = cqi;
		}
		
		return cqi;
	}
	
	/**
	 * Fügt die übergebene Woche und die 5 folgenden Wochen hinzu.
	 * @param _tCurrentDayUTC
	 */
	public static void addItemsForNextWeeksToQueue(Time _tCurrentDayUTC) {
		Logger.enter();
		
		Time t = new Time(_tCurrentDayUTC);
		// Queued first so, if nothing is running, this week can start fetching at once.
		addItemToQueue(t);
		t.monthDay += MULTI_WEEKS_INTERVAL*7;
		t.normalize(true);
		// While executing each add goes to the front, so going from +5 down to +1 leaves +1 first
		// in the queue.
		for(int i = 0; i < MULTI_WEEKS_INTERVAL; i++){
			addItemToQueue(t);
			t.monthDay -= 7;
			t.normalize(true);
		}
	}
	
	
	public static void addItemToQueue(Time _tCurrentDayUTC) {
		addItemToQueue(_tCurrentDayUTC, false);
	}
	
	/**
	 * Erzeugt ein CalendarQueueItem, das zum anfordern vom Kalender genutzt werden kann
	 * @param _tCurrentDayUTC Ein Zeitpunkt innerhalb der Woche, die erstellt werden soll
	 * @param _fIsHighPrio Gibt an ob der Calendar Queue Item in der Queue an letzter Stelle oder an erster Stelle einsortiert werden soll.
	 */
	public static void addItemToQueue(Time _tCurrentDayUTC, boolean _fIsHighPrio) {
		// The range runs from the preceding Monday's start, in server time, to the same time seven
		// days later.
		Time tDayStart = StaticMethods.getDayStart(_tCurrentDayUTC);
		Time tWeekStartServerTime = StaticMethods.convertUTCToServerTime(
				StaticMethods.getPreceedingMonday(tDayStart, true), true);
		Time tWeekEndServerTime = new Time(tWeekStartServerTime);
		tWeekEndServerTime.monthDay += 7;
		tWeekEndServerTime.normalize(true);
		addItemToQueue(tWeekStartServerTime, tWeekEndServerTime, _fIsHighPrio);
	}

	/**
	 * Erzeugt ein CalendarQueueItem, das zum anfordern vom Kalender genutzt werden kann
	 * @param _tWeekStartServerTime
	 * @param _tWeekEndServerTime
	 */
	public static void addItemToQueue(Time _tWeekStartServerTime, Time _tWeekEndServerTime){
		addItemToQueue(_tWeekStartServerTime, _tWeekEndServerTime, false);
	}
	
	/**
	 * Erzeugt ein CalendarQueueItem, das zum anfordern vom Kalender genutzt werden kann
	 * @param _tWeekStartServerTime
	 * @param _tWeekEndServerTime
	 * @param _fIsHighPrio Gibt an ob der Calendar Queue Item in der Queue an letzter Stelle oder an erster Stelle einsortiert werden soll.
	 */
	public static void addItemToQueue(Time _tWeekStartServerTime, Time _tWeekEndServerTime, boolean _fIsHighPrio){		
		Logger.enter();
		
		if(m_dbOperations == null) {
			m_dbOperations = new DBOperations();
			m_dbOperations.openDb();
		}
		// Stays 0 if nothing is stored; otherwise one past the newest stored change time in the
		// week.
		int nLastChangeTimeFromDb = 0;
		long lServerStartTimeInSeconds = _tWeekStartServerTime.toMillis(true) / 1000;
		long lServerStopTimeInSeconds = _tWeekEndServerTime.toMillis(true) / 1000;
		nLastChangeTimeFromDb = m_dbOperations.getHighestLastChangeTime(
				"cal", (int)lServerStartTimeInSeconds,
				(int)lServerStopTimeInSeconds, David.m_settings.ID);
		if(nLastChangeTimeFromDb != 0) {
			nLastChangeTimeFromDb++;
		}
		// Queue key per week, e.g. week 7 of year Y gives Y*100 + 7; taken from the week end.
		int nWeekNumber = _tWeekEndServerTime.year * 100 + _tWeekEndServerTime.getWeekNumber();
		CalendarQueueItem cqi = new CalendarQueueItem(lServerStartTimeInSeconds,
				lServerStopTimeInSeconds, nLastChangeTimeFromDb, nWeekNumber);	
		cqi.m_fIsTopPrio = _fIsHighPrio;
		addItemToQueueAndStartGetAction(cqi);
	}
	
	private static void addItemToQueueAndStartGetAction(CalendarQueueItem _cqi) {
		if(_cqi == null){
			Logger.e("UpdateCalendarEventsParams war null!");
		}else{
			addItemToQueue(_cqi);
			// The instance must exist or getCalendarEvents has no action to use.
			if(m_serverComQueue == null) {
				// dann empfangen wir nix...
				new ServerComQueue();
			}
			// Starts at once unless a fetch runs or the network is down; queue size is not
			// checked.
			getCalendarEvents(false, true, true);
		}
	}
	
	/**
	 * Fuegt einen CalendarQueueItem-Eintrag in die Warteschlange ein.
	 * Vorhandene Eintraege derselben Woche werden dabei ersetzt.
	 * @param _cqi der Eintrag, der hinzugefuegt werden soll
	 */
	private static void addItemToQueue(CalendarQueueItem _cqi) {
		Logger.enter();
		synchronized (m_theLockFor_m_alQueue) {

			//Vorhandene Einträge derselben Woche entfernen
			for(int i = m_alQueue.size() - 1; i >= 0; i--) {
				if(_cqi.m_nWeekNumber == m_alQueue.get(i).m_nWeekNumber) {
					//Eintrag entfernen
					m_alQueue.remove(i);
				}
			}

			// Paused, normal adds go to the end; otherwise new and top-priority items go first, so
			// the newest request is fetched next.
			if(!m_fExecute && !_cqi.m_fIsTopPrio){
				// Einfach hinten anhängen
				m_alQueue.add(_cqi);
			} else {
				// Neue Items immer in die 1. Position setzen
				m_alQueue.add(0, _cqi);
			}
		}
		
		
		
	}
	
	public static void clearQueue(){
		Logger.enter();
		
		synchronized (m_theLockFor_m_alQueue) {
			m_alQueue.clear();
		}
	}
	
	public static int getQueueSize(){
		Logger.enter();
		
		synchronized (m_theLockFor_m_alQueue) {
			int nSize = m_alQueue.size();
			return nSize;
		}
	}
	
	private void createCalendarActionGetEvents() {
		Logger.enter();
		
		if(m_serverComQueue.m_calendarActionGetEvents == null){
			m_serverComQueue.m_calendarActionGetEvents = new CalendarActionGetEvents(m_serverComQueue);
		}
	}
	
	@Override
	public void callbackCalendarEntryList(int _nErrorCode, int _nHttpResponseCode,
			CalendarQueueItem _updateCalendarEventsParams) {
		Logger.enter();

		try{
			// The outer callback always gets the result first, whatever the error code.
			if(m_callback != null){
				m_callback.callbackCalendarEntryList(_nErrorCode, _nHttpResponseCode,
						_updateCalendarEventsParams);
			}
			// For any code but -2, networking is stopped and the in-flight item is queued again
			// only if tryAgain() allows it.
			if(_nErrorCode != -2){
				if(m_serverComQueue == null){
					Logger.e("m_serverComQueue war null!!!");
				}
				if(m_serverComQueue.m_calendarActionGetEvents == null){
					Logger.e("m_serverComQueue.m_calendarActionGetEvents war null!!!");
				}
				m_serverComQueue.m_calendarActionGetEvents.stopNetworking();
				CalendarQueueItem cqi = null;
				synchronized (m_theLockFor_m_cqiLastEventParamsFromQueue) {
					if(m_cqiLastEventParamsFromQueue != null){
						cqi = m_cqiLastEventParamsFromQueue;
					}
					m_cqiLastEventParamsFromQueue = null;
				}
				if(cqi != null) {
					if(cqi.tryAgain()) {
						// Nach dem Problem noch einen Versuch starten
						addItemToQueue(cqi);
					}
				}
			}
			// Must be cleared before getCalendarEvents, which refuses to start while it is set.
			m_fIsGetCalenderEventsRunning  = false;
			// Nothing to start (empty queue, busy or offline): the connection is stopped.
			if(!getCalendarEvents(true, false, true)){
				m_serverComQueue.m_calendarActionGetEvents.stopNetworking();
			}
		}catch (Exception _e) {
			Logger.e("Ausnahme 086_0001: ", _e);
			// Reset so one failed callback doesn't block every later fetch.
			m_fIsGetCalenderEventsRunning = false;
		}
	}

	public static void stopNetworking(){
		Logger.enter();
		
		// Liste löschen, damit nix mehr hinzugefügt wird.
		clearQueue();
		if(m_networkStateChangedBroadcastReceiver != null){
			m_networkStateChangedBroadcastReceiver.unregisterReceiver();
		}
		// Nulled so the next initQueue registers a fresh receiver.
		m_networkStateChangedBroadcastReceiver = null;
		if(m_serverComQueue != null && m_serverComQueue.m_calendarActionGetEvents != null){
			m_serverComQueue.m_calendarActionGetEvents.stopNetworking();
		}
	}

	@Override
	public void callbackNetworkIsAvailable() {
		Logger.enter();

		// The network was just reported up, so it isn't checked again.
		getCalendarEvents(true, true, false);
	}
	
	private static boolean isNetworkAvailable() {
		Logger.enter();
		
		boolean fResult = InternetConnector.isAvailable(David.m_theApplicationContext);
		Logger.d("IsAvailable: " + fResult);
		return fResult;
	}

	private static Long m_lArchiveId = null;
	
	/**
	 * Synchronized so two threads can't both pass the running checks and start two fetches.
	 */
	private static synchronized boolean getCalendarEvents(
			boolean _fCheckForQueueSize, boolean _fCheckIfAlreadyRunning,
			boolean _fCheckForNetworkAvailability) {
		Logger.enter();
		
		boolean fUpdate = true;
		
		if (_fCheckForQueueSize) {
			fUpdate &= getQueueSize() > 0;
		}
		
		if (fUpdate && _fCheckIfAlreadyRunning) {
			// Needs m_serverComQueue and its action to exist.
			fUpdate &= !m_serverComQueue.m_calendarActionGetEvents.m_fRunning;
		}
		
		if (fUpdate && _fCheckForNetworkAvailability) {
			fUpdate &= isNetworkAvailable();
		}
		
		// The return value reflects only the checks above; it stays true when paused or a fetch is
		// flagged running.
		if (fUpdate && m_fExecute && !m_fIsGetCalenderEventsRunning) {
			m_fIsGetCalenderEventsRunning = true;
			m_serverComQueue.m_calendarActionGetEvents.getCalendarEvents(
					David.m_settings, 
					getNextQueueItem(), m_lArchiveId);
		}
		return fUpdate;
	}



	public static void pauseQueue() {
		// A fetch already running finishes; no new fetch starts, and later adds append.
		m_fExecute = false;
	}


	public static void continueQueue() {
		m_fExecute = true;
		if(m_serverComQueue == null) {
			// dann empfangen wir nix...
			new ServerComQueue();
		}
		// Resumes only if items are queued, nothing runs and the network is up.
		getCalendarEvents(true, true, true);
	}
}
