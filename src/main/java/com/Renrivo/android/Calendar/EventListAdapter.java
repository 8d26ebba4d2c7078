/*
 * Backs a sticky-header list of calendar events, one header per day, loading a window around a
 * chosen day from the local database. showTime runs the load on a background task: it queries the
 * window, splits events that span several days into one entry per day, sorts, and inserts a hidden
 * dummy entry so that today always has a row. The finished list and the position of today are then
 * swapped in on the UI thread under a shared lock, and the adapter is notified. The getters and
 * view builders read that list under the same lock, and update refreshes only when a changed range
 * overlaps the loaded window.
 */
package com.Renrivo.android.Calendar;

import android.app.Activity;
import android.text.TextUtils;
import android.text.format.Time;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Renrivo.android.Helpers.DBOperations;
import com.Renrivo.android.Helpers.Logger;
import com.Renrivo.android.Helpers.StaticMethods;
import com.Renrivo.android.Helpers.StaticMethodsLocal;
import com.Renrivo.android.basis.MessageBase;
import com.Renrivo.android.david.David;
import com.Renrivo.android.david.R;
import com.Renrivo.android.threads.TaskExecutor;
import com.emilsjolander.components.StickyListHeaders.StickyListHeadersAdapter;

import java.util.ArrayList;
import java.util.Collections;

public class EventListAdapter extends StickyListHeadersAdapter
{	
	/**
	 * Opened in the constructor; the background updater reopens it, or creates it, if it is
	 * missing or closed before querying.
	 */
	private DBOperations			m_dbOperations								= null;
	
	/**
	 * Replaced as a whole on the UI thread rather than edited in place; every read and the swap go
	 * through the sync object below.
	 */
	private ArrayList<EventListMessage>	m_alEventListMessages							= null;
	private Object							m_alEventListMessages_syncObject				= new Object();
	private Time							m_tTimeToShow									= null;
	/**
	 * Together with m_tStartTimeServer, the loaded window in server time, set by each showTime run
	 * and read by update for its overlap test; both stay null until the first run completes its
	 * calculation.
	 */
	private Time							m_tEndTimeServer								= null;
	private Time							m_tStartTimeServer								= null;
	private String[]						m_straDays										= null;
	/**
	 * Start of the current day, refreshed by each load, compared with each header's day start to
	 * pick the today colour.
	 */
	private Time							m_tTodayStart									= null;
	private int 							m_nNormalTextColorResourceId					= 0;
	private int								m_nTodayTextColorResourceId 					= 0;
	private String[]						m_straScheduleViewTexts							= null;
	private EventListAdapter				m_thisEla										= null;
	private Activity 						m_activity										= null;
	private int 							m_nIndexOfToday									= 1;	// be normal just in case we don't get notified from somebody
	/**
	 * Written on the background thread by checkAndAddDummyEvent, then copied into m_nIndexOfToday
	 * on the UI thread in the same locked block as the list swap, so getIndexOfToday matches the
	 * list being shown.
	 */
	private int 							m_nIndexOfTodayTmp								= 1;	// be normal just in case we don't get notified from somebody
	private EventListLayout					m_ell											= null;
	/**
	 * Only the first completed load scrolls to today; after that the flag is cleared so later
	 * refreshes keep the user's position.
	 */
	private boolean 						m_fScrollToToday								= true;

	private LayoutInflater m_layoutInflater;

	public EventListAdapter(Activity _activity, EventListLayout _ell){
		super(_activity);
		m_activity = _activity;
		m_ell = _ell;

		m_layoutInflater = LayoutInflater.from(_activity);
		m_dbOperations = new DBOperations();
		m_dbOperations.openDb();
		
		m_tTodayStart = new Time();
		m_tTodayStart.setToNow();

		m_straDays = David.getLangParser().getTextArray("SERIE_DAYS_SHORT");

		m_nNormalTextColorResourceId = _activity.getResources().getColor(R.color.cal_event_list_header_text_color_normal);
		m_nTodayTextColorResourceId = _activity.getResources().getColor(R.color.cal_event_list_header_text_color_today);

		m_straScheduleViewTexts = David.getLangParser().getTextArray("SCHEDULE_VIEW_TEXTS");

		m_thisEla = this;
			
		m_alEventListMessages = new ArrayList<EventListMessage>();
		// Starts the list with a single dummy entry, so the list has a row for today before any
		// load finishes.
		m_alEventListMessages = checkAndAddDummyEvent(m_alEventListMessages);
	}

	@Override
	public int getCount(){
		int nReturn = 0;

		// sicherheitshalber pruefen, ob eine Liste vorhanden ist
		if(m_alEventListMessages == null){
			nReturn = 0;
		} else {
			
			synchronized(m_alEventListMessages_syncObject){
				nReturn = m_alEventListMessages.size();
			}

		}

		return nReturn;
	}
	
	@Override
	public Object getItem(int _nPosition){
		EventListMessage elmReturn = null;
		if(m_alEventListMessages != null){
			synchronized(m_alEventListMessages_syncObject){
				if((m_alEventListMessages.size() - 1) >= _nPosition)
					elmReturn = m_alEventListMessages.get(_nPosition);
			}
		}
		return elmReturn;
	}

	@Override
	public long getItemId(int _nPosition){
		return _nPosition;
	}

	@Override
	public long getHeaderId(int _nPosition){
		long nReturn = 0;

		if(m_alEventListMessages == null){
			nReturn = 0;
		} else {
			synchronized(m_alEventListMessages_syncObject){
				if((m_alEventListMessages.size() - 1) >= _nPosition){
					nReturn = (getHeaderDate(_nPosition).toMillis(true)) / 1000;
				}
			}
		}

		return nReturn;
	}

	@Override
	public View getHeaderView(int _nPosition, View _vConvertView){
		View vReturn = _vConvertView;
		ViewHolder viewHolder = null;

		if(vReturn == null){
			viewHolder = new ViewHolder();
			
			vReturn = m_layoutInflater.inflate(R.layout.event_list_header_row, null);
			viewHolder.tvDayName = (TextView) vReturn.findViewById(R.id.tvDayName);
			viewHolder.tvDate = (TextView) vReturn.findViewById(R.id.tvDate);
			
			vReturn.setTag(viewHolder);

		} else {
			viewHolder = (ViewHolder) vReturn.getTag();
		}

		viewHolder.fIsHeaderView = true;
		
		// The day name is looked up by weekDay in the short-day texts, and the date is formatted
		// as day.month.year.
		Time tTimeTmp = getHeaderDateSynced(_nPosition);
		viewHolder.tvDayName.setText(m_straDays[tTimeTmp.weekDay]); 
		viewHolder.tvDate.setText(tTimeTmp.format("%d.%m.%Y"));
		
		tTimeTmp = StaticMethods.getDayStart(tTimeTmp);
		// Only an exact match with today's start gets the today colour; this relies on both values
		// being day starts.
		if(Time.compare(tTimeTmp, m_tTodayStart) == 0){
			viewHolder.tvDayName.setTextColor(m_nTodayTextColorResourceId);
			viewHolder.tvDate.setTextColor(m_nTodayTextColorResourceId);
		} else {
			viewHolder.tvDayName.setTextColor(m_nNormalTextColorResourceId);
			viewHolder.tvDate.setTextColor(m_nNormalTextColorResourceId);
		}
			
		return vReturn;
	}

	@Override
	protected View getView(int _nPosition, View _vConvertView){
		View vReturn = _vConvertView;
		ViewHolder viewHolder = null;
		
		if(vReturn == null){
			viewHolder = new ViewHolder();

			vReturn = m_layoutInflater.inflate(R.layout.event_list_row, null);
			viewHolder.llTimePlusEnd = (LinearLayout) vReturn.findViewById(R.id.llTimePlusEnd);
			viewHolder.tvTimeOnly = (TextView) vReturn.findViewById(R.id.tvTimeOnly);
			viewHolder.tvTime = (TextView) vReturn.findViewById(R.id.tvTime);
			viewHolder.tvSubject = (TextView) vReturn.findViewById(R.id.tvSubject);
			viewHolder.llSubjectAndLocation = (LinearLayout) vReturn.findViewById(R.id.llSubjectAndLocation);
			viewHolder.tvLocation = (TextView) vReturn.findViewById(R.id.tvLocation);
			viewHolder.tvSubjectOnly = (TextView) vReturn.findViewById(R.id.tvSubjectOnly);
			viewHolder.rlStickyListRow = (RelativeLayout) vReturn.findViewById(R.id.rlStickyListRow);
			
			TextView tvEnd = (TextView) vReturn.findViewById(R.id.tvEnd);
			// tvEnd's text does not depend on the row, so it is set once when the row is inflated,
			// not on reuse.
			tvEnd.setText(m_straScheduleViewTexts[3]);

			vReturn.setTag(viewHolder);
			
		} else {
			viewHolder = (ViewHolder) vReturn.getTag();
		}

		viewHolder.fIsHeaderView = false;
		
		EventListMessage elmTmp = null;
		synchronized(m_alEventListMessages_syncObject){
			elmTmp = m_alEventListMessages.get(_nPosition);
		}
		viewHolder.eventListMessage = elmTmp;

		// The dummy row is kept in the list but hidden, so today still gets a header even with no
		// events.
		if(elmTmp.fIsDummyEvent){
			viewHolder.rlStickyListRow.setVisibility(View.GONE);
		} else {
			viewHolder.rlStickyListRow.setVisibility(View.VISIBLE);
			
			viewHolder.tvSubject.setText(elmTmp.subject);
			viewHolder.tvSubjectOnly.setText(elmTmp.subject);
			
			String strTime = "";
			// All-day events show entry 2 of the schedule texts; the last piece of a split
			// multi-day event shows its end time, every other row its start time.
			if(elmTmp.isAllDayEvent()){
				strTime = m_straScheduleViewTexts[2];
			} else {
				Time tTmp = null;
				if(elmTmp.fIsLastOfSeries){
					tTmp = StaticMethods.convertServerTimeToUTC(elmTmp.stopTime);
				} else {
					tTmp = StaticMethods.convertServerTimeToUTC(elmTmp.startTime);
				}
				strTime = tTmp.format("%H:%M");
			}
			viewHolder.tvTime.setText(strTime);
			viewHolder.tvTimeOnly.setText(strTime);
			// Kept on the holder so EventListLayout can pass the row's own start time, which
			// differs from the message's start for split pieces.
			viewHolder.lEventStartTimeServerInSeconds = elmTmp.startTime;

			if(TextUtils.isEmpty(elmTmp.location)){
				// keine location
				viewHolder.llSubjectAndLocation.setVisibility(View.GONE);
				viewHolder.tvSubjectOnly.setVisibility(View.VISIBLE);
			} else {
				// es gibt eine location
				viewHolder.llSubjectAndLocation.setVisibility(View.VISIBLE);
				viewHolder.tvSubjectOnly.setVisibility(View.GONE);
				viewHolder.tvLocation.setText(elmTmp.location);
			}

			// The last piece of a series shows the layout with the end label; the time-only view
			// is made invisible rather than gone, so the row keeps its layout.
			if(elmTmp.fIsLastOfSeries){
				viewHolder.llTimePlusEnd.setVisibility(View.VISIBLE);
				viewHolder.tvTimeOnly.setVisibility(View.INVISIBLE);
			} else {
				viewHolder.llTimePlusEnd.setVisibility(View.INVISIBLE);
				viewHolder.tvTimeOnly.setVisibility(View.VISIBLE);
			}
		}

		return vReturn;
	}

	/**
	 * A null argument keeps the previously shown time, which update uses to reload the same
	 * window. The work runs asynchronously, so the list changes only later on the UI thread.
	 */
	public void showTime(final Time _tTimeToShow) {
		Logger.enter();

		Runnable rUpdater = new Runnable(){
			@Override
			public void run(){
				// start und endzeit ermitteln
				Logger.enter();
				
				if(_tTimeToShow != null)
					m_tTimeToShow = _tTimeToShow;
				
				m_tTodayStart.setToNow();
				m_tTodayStart = StaticMethods.getDayStart(m_tTodayStart);
				// The window starts a week before the shown day and ends 35 days after it, and
				// both ends are then moved by getPreceedingMonday. For example, shown day 10 gives
				// day 3 for the start and day 45, normalized into the next month, for the end.
				m_tStartTimeServer = StaticMethods.convertUTCToServerTime(StaticMethods.getDayStart(m_tTimeToShow), true);
				m_tEndTimeServer = new Time(m_tStartTimeServer);
				
				m_tStartTimeServer.monthDay -= 7;
				m_tStartTimeServer.normalize(true);
				m_tStartTimeServer = StaticMethods.getPreceedingMonday(m_tStartTimeServer);
				
				m_tEndTimeServer.monthDay += 35;
				m_tEndTimeServer.normalize(true);
				m_tEndTimeServer = StaticMethods.getPreceedingMonday(m_tEndTimeServer);
				
				// sicherstellen, dass dei DB zum Lesen offen ist
				if(m_dbOperations == null || !m_dbOperations.isDbOpen()){
					if(m_dbOperations == null)
						m_dbOperations = new DBOperations();
					m_dbOperations.openDb();
				}

				// sicherstellen, dass wir den ID des aktuellen Benutzer kennen
				if(David.m_settings == null)
					David.m_settings = StaticMethodsLocal.getGlobalSettings();

				// Datenbank abfragen
				ArrayList<MessageBase> alMessages = null;
				// Bounds are passed in seconds, matching the server-time seconds stored in
				// startTime and stopTime.
				alMessages = m_dbOperations.GetCalendarEntries(m_tStartTimeServer.toMillis(true)/1000, m_tEndTimeServer.toMillis(true)/1000, true, David.m_settings.ID);
				ArrayList<EventListMessage> alEventListMessages = new ArrayList<EventListMessage>();
				for(int i=0; i<alMessages.size(); i++){
					alEventListMessages.add(new EventListMessage(alMessages.get(i)));
				}
				
				// pruefen ob sich jetzt Serien aus mehreren Tagen befinden
				boolean fNeedsSorting = false;
				EventListMessage elmNew = null;
				// Bounded by the query's size, so the extra pieces appended below are not examined
				// again.
				for(int i=0; i<alMessages.size(); i++){
					EventListMessage elm = alEventListMessages.get(i);
					
					Time tStartTime = StaticMethods.convertServerTimeToUTC(elm.startTime);
					Time tStopTime = StaticMethods.convertServerTimeToUTC(elm.stopTime);
					
					Time tDayStartStartTime = StaticMethods.getDayStart(tStartTime);
					Time tDayStartStopTime = StaticMethods.getDayStart(tStopTime);
					// An event ending on a later day is cut into one entry per day. For example,
					// 22:00 on day 1 to 02:00 on day 3 becomes day 1 22:00 to end of day, all of
					// day 2, and day 3 from day start to the original 02:00, marked last of
					// series.
					if(Time.compare(tDayStartStartTime, tDayStartStopTime) < 0){
						fNeedsSorting = true;
						
						// Stop-Uhrzeit ist am naechsten Tag. Hmmm..... wir sollten ein paar EventListMessages daraus machen.
						elm.stopTime = StaticMethods.convertUTCToServerTime(StaticMethods.getDayEnd(tDayStartStartTime));
						
						while(true){
							elmNew = new EventListMessage(elm.message);
							
							tStartTime.monthDay += 1;
							tStartTime.normalize(true);
							tDayStartStartTime.monthDay += 1;
							tDayStartStartTime.normalize(true);
							
							elmNew.startTime = StaticMethods.convertUTCToServerTime(tDayStartStartTime);
							
							if(Time.compare(tDayStartStartTime, tDayStartStopTime) < 0){
								elmNew.stopTime = StaticMethods.convertUTCToServerTime(StaticMethods.getDayEnd(tDayStartStartTime));
								alEventListMessages.add(elmNew);
							} else {
								// The final piece takes the stop time from the underlying message,
								// because elm's stop time was already cut to the end of its first
								// day.
								elmNew.stopTime = elm.message.stopTime;
								alEventListMessages.add(elmNew);
								elmNew.fIsLastOfSeries = true;
								break;
							}
						}
					}
				}

				// Split pieces were appended at the end of the list, so the list must be re-sorted
				// to bring them back into date order.
				if(fNeedsSorting){
					Collections.sort(alEventListMessages);
				}

				final ArrayList<EventListMessage> alEventListMessagesTmp = checkAndAddDummyEvent(alEventListMessages);
				
				// The list is built off the UI thread, but the swap and notifyDataSetChanged
				// happen on the UI thread, so the list view never sees a half-built list.
				m_activity.runOnUiThread(new Runnable(){
					@Override
					public void run(){
						synchronized(m_alEventListMessages_syncObject){
							m_alEventListMessages = alEventListMessagesTmp;
							m_nIndexOfToday = m_nIndexOfTodayTmp;
						}
						m_thisEla.notifyDataSetChanged();
						if(m_fScrollToToday){
							m_ell.scrollToToday();
							m_fScrollToToday = false;
						}
					}
				});
			}
		};
		TaskExecutor.executeAsynchronous(rUpdater);
	};
	
	/**
	 * Ensures the list has a row at today's position and records that position in
	 * m_nIndexOfTodayTmp. The first entry starting today or later marks today; if it starts after
	 * today, a dummy is inserted before it. With no such entry, the dummy is appended. Today's end
	 * is its start plus 86400 seconds.
	 */
	private ArrayList<EventListMessage> checkAndAddDummyEvent(ArrayList<EventListMessage> _alEventListMessages){
		Logger.enter();

		long lTodayStartServerTime = StaticMethods.convertUTCToServerTime(m_tTodayStart);
		long lTodayEndServerTime = lTodayStartServerTime + 86400;
		EventListMessage elmTmp = null;
		
		if(_alEventListMessages == null){
			_alEventListMessages = new ArrayList<EventListMessage>();
		}
		
		if(_alEventListMessages.size() == 0){
			// leere Eingabeliste ==> Dummy in die leere Liste
			_alEventListMessages = addDummyEvent(_alEventListMessages, 0, lTodayStartServerTime);
			m_nIndexOfTodayTmp = 1;
		} else {
			// pruefen, ob die Liste mit Events fuer diesen Tag oder schon den naechsten Tag beginnt
			boolean fDummyAdded = false;
			for(int i=0; i<_alEventListMessages.size(); i++){
				elmTmp = _alEventListMessages.get(i);
				
				// Entries that started before today are skipped even if they are still running
				// today.
				if(elmTmp.startTime < lTodayStartServerTime){
					// Event laeuft ggf. noch am heutigen Tag, laeuft aber frueher los als heute
					continue;
				} else {
					// Event laeuft heute oder spaeter.
					m_nIndexOfTodayTmp = i;

					if(elmTmp.startTime < lTodayEndServerTime){
						// Event beginnt heute.
					} else {
						// Event beginnt spaeter. Dummy einfuegen.
						_alEventListMessages = addDummyEvent(_alEventListMessages, i, lTodayStartServerTime);
					}
					fDummyAdded = true;
					break;
				}
			}
			
			// Every entry started before today, so the dummy goes last and today is the final
			// index.
			if(!fDummyAdded){
				// wir sind bis zum Ende gekommen. Dummy an die Liste anhaengen 
				_alEventListMessages = addDummyEvent(_alEventListMessages, -1, lTodayStartServerTime);
				m_nIndexOfTodayTmp = _alEventListMessages.size() - 1;
			}
		}

		return _alEventListMessages;
	}
	
	/**
	 * The dummy is placed at noon of the given day start, so its header falls on that day. A
	 * negative index appends it; otherwise it is inserted before the entry at that index.
	 */
	private ArrayList<EventListMessage> addDummyEvent(ArrayList<EventListMessage> _alEventListMessages, int _nIndex, long _lTodayStartServerTime){
		Logger.enter();
		
		if(_alEventListMessages == null){
			Logger.e("Die uebergebene ArrayList<Message> war null! Erzeuge leere Liste!");
			_alEventListMessages = new ArrayList<EventListMessage>();
		}
		
		EventListMessage elmDummy = new EventListMessage();
		elmDummy.startTime = _lTodayStartServerTime + 12 * 3600;	// Start heute mittag
		elmDummy.stopTime = elmDummy.startTime + 30 * 60;;	// Ende eine halbe Stunde spaeter
		elmDummy.fIsDummyEvent = true;
		
		if(_nIndex < 0){
			_alEventListMessages.add(elmDummy);
		} else {
			_alEventListMessages.add(_nIndex, elmDummy);
		}

		return _alEventListMessages;
	}

	private Time getHeaderDateSynced(int _nPosition){
		Time tTime = null;
		synchronized(m_alEventListMessages_syncObject){
			tTime = getHeaderDate(_nPosition);
		}
		return tTime;
	}
	
	/**
	 * Reads the list without locking, so callers must already hold the sync object, as getHeaderId
	 * and getHeaderDateSynced do.
	 */
	private Time getHeaderDate(int _nPosition){
		Time tTime = null;
		if(m_alEventListMessages == null){
			tTime = new Time();
			tTime.setToNow();
			tTime = StaticMethods.getDayStart(tTime);
		} else {
			tTime = StaticMethods.convertServerTimeToUTC(m_alEventListMessages.get(_nPosition).startTime);
			tTime = StaticMethods.getDayStart(tTime);
		}
		return tTime;
	}

	/**
	 * Null reloads around the current time. Otherwise the window is reloaded only if it overlaps
	 * the given range: start < to and end > from. For example, a window from 100 to 200 seconds
	 * reloads for 150–300 but not for 200–300. Before the first load has set the window, the
	 * request is only logged.
	 */
	public void update(CalendarQueueItem _updateCalendarEventsParams){
		Logger.enter();

		if(_updateCalendarEventsParams == null){
			// es wurde keine besondere Zeit uebergeben
			// einfach die aktuell angezeigte Woche neu berechnen und neu anzeigen
			m_tTimeToShow = new Time();
			m_tTimeToShow.setToNow();
			showTime(m_tTimeToShow);
		} else {
			// es wurde ein Zeitraum uebergeben
			// pruefen ob der uebergebene Zeitraum sich mit dem aktuell angezeigten ueberlappt
			if(m_tStartTimeServer == null || m_tEndTimeServer == null){
				// Update angefordert, bevor Start- und Endzeit berechnet wurden.
				Logger.d("Start oder Endzeit waren noch null!");
			} else if(    (m_tStartTimeServer.toMillis(true)/1000) < _updateCalendarEventsParams.m_lToDateInSeconds
				  	   && (m_tEndTimeServer.toMillis(true)/1000) > _updateCalendarEventsParams.m_lFromDateInSeconds ){
				// Ja, die beiden Layouts ueberlappen sich.
				showTime(null);	// null da die aktuelle Zeit nur neu berechnet werden soll und nicht eine neue vorgegeben wurde
			}
		}
	}
	
	/**
	 * Returns the today position as of the last swap on the UI thread, not a pending load.
	 */
	public int getIndexOfToday(){
		Logger.enter();
		return m_nIndexOfToday;
	}

	/**
	 * Shared by header and event rows; fIsHeaderView tells them apart when click handling searches
	 * tags, and eventListMessage plus the start time carry the event to the click listener.
	 */
	public class ViewHolder{
		public TextView tvDayName = null;
		public TextView tvDate = null;
		public long lEventStartTimeServerInSeconds;
		public TextView tvTimeOnly = null;
		public LinearLayout llSubjectAndLocation = null;
		public TextView tvSubject = null;
		public TextView tvLocation = null;
		public TextView tvSubjectOnly = null;
		public boolean fIsHeaderView = true;
		public EventListMessage eventListMessage = null;
		public RelativeLayout rlStickyListRow = null;
		public LinearLayout llTimePlusEnd;
		public TextView tvTime;
		public TextView tvEnd;
	}
}
