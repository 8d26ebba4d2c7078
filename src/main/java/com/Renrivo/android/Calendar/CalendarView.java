/*
 * Shows a calendar archive as an event list, a single day or a week, with all three layouts
 * stacked in one RelativeLayout; switchCalendarView makes just one of them visible. Events are
 * fetched through the static ServerComQueue, whose callback arrives off the UI thread and is
 * posted through m_handler to whichever layout is active. Taps from the layouts come back through
 * onEventClick, which either starts ScheduleEditView for a new event or builds a popup whose
 * entries depend on whether the event is recurring, another user's private event, or all-day.
 * m_tTimeToShow is the shared date that views and queue requests use. It is refreshed from the
 * active view's last clicked time before switching views, saving state or creating an event.
 */
package com.Renrivo.android.Calendar;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.Time;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.Renrivo.android.Helpers.DBOperations;
import com.Renrivo.android.Helpers.DateTimePicker;
import com.Renrivo.android.Helpers.IDateTimePickerCallback;
import com.Renrivo.android.Helpers.Logger;
import com.Renrivo.android.Helpers.StaticMethods;
import com.Renrivo.android.Helpers.StaticMethodsLocal;
import com.Renrivo.android.basis.MessageBase;
import com.Renrivo.android.david.David;
import com.Renrivo.android.david.R;
import com.Renrivo.android.david.ScheduleEditView;
import com.Renrivo.android.david.ScheduleView;
import com.Renrivo.android.david.globals;

public class CalendarView extends Activity implements ICallbackCalendarActionGetEvents, IOnEventClickListener, IDateTimePickerCallback {

	/**
	 * The ordinal is saved in onSaveInstanceState and read back by index in onCreate, so
	 * reordering constants changes which view is restored. MONTH has no layout, so every switch
	 * over this enum only logs it.
	 */
	enum eCalendarStati
	{
		EVENTLIST,
		DAY,
		WEEK,
		MONTH
	}
	
	/**
	 * Each name lists, in order, the entries that getPopupSelectionEntries puts in the popup, and
	 * the dialog click handler relies on the same order to map a tapped index to an action. SHOW
	 * stands for a single entry, which is opened directly without a dialog.
	 */
	private enum ePopupSelectionTypes
	{
		SHOW_NEW,
		SHOWSERIES_SHOWSINGLE_NEW,
		SHOW_EDIT_NEW,
		SHOWSERIES_SHOWSINGLE_EDITSERIES_NEW,
		SHOW,
		SHOWSERIES_SHOWSINGLE,
		SHOW_EDIT,
		SHOWSERIES_SHOWSINGLE_EDITSERIES
	}
	
	/**
	 * Created with the activity on the UI thread, so runnables posted to it run there; it carries
	 * queue callbacks into the UI and the delayed refetches in onActivityResult.
	 */
	private Handler m_handler = new Handler();
	private SingleDayLayout m_sdl = null;
	private WeekLayout m_wl = null;
	private EventListLayout m_ell = null;
	
	/**
	 * It is set on create and restore, moved by goToToday and the date picker, and replaced by the
	 * active view's last clicked time before a switch, a save or a new event.
	 */
	private Time m_tTimeToShow = null;
	private Intent m_returnDataIntent = null;
	private DBOperations m_dbOperations = null;
	private eCalendarStati m_eCalendarStatus = eCalendarStati.WEEK;
	
	private Button m_bttnToday = null;
	private Button m_bttnEventList = null;
	private Button m_bttnSingleDayView = null;
	private Button m_bttnWeekView = null;
	private ImageButton m_bttnNewEvent = null;
	
	private String[] m_straButtonNames = null;
	
	/**
	 * Stays null when the intent has no archive extra or carries -1; it is handed to
	 * ServerComQueue.initQueue only on a fresh start.
	 */
	private Long m_lArchiveId = null;
	
	@Override
	public void onCreate(Bundle _savedInstanceState) {
		Logger.enter();
		super.onCreate(_savedInstanceState);
		
		StaticMethodsLocal.setWindowFeatures(this);
		
        setContentView(R.layout.cal_view);
        David.calculateWeekLayoutLeftBoxWidthAndGetDayWidth();
       
        //CalendarArchiveId holen
        Intent intent = getIntent();
        if(intent.hasExtra("lArchiveId"))
        {
	        // -1 is also the default returned when the extra cannot be read as a long, and both
	        // cases end up as null below.
	        m_lArchiveId = intent.getLongExtra("lArchiveId", -1);
	        if(m_lArchiveId == -1)
	        {
	        	m_lArchiveId = null;
	        }
        }
        else
        {
        	// The German message says the calendar archive is not loaded yet or the calendar is
        	// not shared; the activity still goes on with a null archive id.
        	Toast toast = Toast.makeText(this, "Das Kalenderarchiv wurde noch nicht geladen oder der Kalender ist nicht freigegeben.", Toast.LENGTH_LONG);
        	toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }
        
        m_returnDataIntent = new Intent();
        // The labels are used by index: 0 Today, 1 event list, 2 day, 3 week, so the array needs
        // at least four entries.
        m_straButtonNames = David.getLangParser().getTextArray("SERIE_CAL_BUTTONS");
        m_dbOperations = new DBOperations(getApplicationContext());
        m_dbOperations.openDb();
      
        RelativeLayout rlCalendarMain = (RelativeLayout) findViewById(R.id.rlMain);
        // All three layouts live in the same parent. Their visibility is set by
        // switchCalendarView, which onCreate calls at its end.
        m_wl = new WeekLayout(this);
        m_sdl = new SingleDayLayout(this);
        m_ell = new EventListLayout(this);
        rlCalendarMain.addView(m_sdl);
        rlCalendarMain.addView(m_wl);
        rlCalendarMain.addView(m_ell);
        
        View.OnClickListener oclViewButtons = new View.OnClickListener() {

			public void onClick(View _v) {
				onViewButtonClick(_v);
			}
        	
        };
        // Unlike the view buttons, Today gets no tag; onViewButtonClick treats a null tag as "go
        // to today".
        m_bttnToday = (Button)findViewById(R.id.bttnToday);
        m_bttnToday.setText(m_straButtonNames[0]);
        m_bttnToday.setOnClickListener(oclViewButtons);
        m_bttnToday.setBackgroundResource(R.color.fully_transparent);
        
        m_bttnEventList = (Button)findViewById(R.id.bttnEventList);
        m_bttnEventList.setText(m_straButtonNames[1]);
        m_bttnEventList.setOnClickListener(oclViewButtons);
        m_bttnEventList.setTag(eCalendarStati.EVENTLIST);

        m_bttnSingleDayView = (Button)findViewById(R.id.bttnSingleDayView);
        m_bttnSingleDayView.setText(m_straButtonNames[2]);
        m_bttnSingleDayView.setOnClickListener(oclViewButtons);
        m_bttnSingleDayView.setTag(eCalendarStati.DAY);
        
        m_bttnWeekView = (Button)findViewById(R.id.bttnWeekView);
        m_bttnWeekView.setText(m_straButtonNames[3]);
        m_bttnWeekView.setOnClickListener(oclViewButtons);
        m_bttnWeekView.setTag(eCalendarStati.WEEK);
        
        m_bttnNewEvent = (ImageButton)findViewById(R.id.bttnNewEvent);
        m_bttnNewEvent.setBackgroundResource(R.color.fully_transparent);
        m_bttnNewEvent.setOnClickListener(new View.OnClickListener() {
			public void onClick(View _v) {
				Logger.enter();
				createNewEvent();
			}
        });
        
       // Each layout reports hour and event taps back to onEventClick.
       m_sdl.setParentOnClickListener(this);
       m_wl.setParentOnClickListener(this);
       m_ell.setParentOnClickListener(this);

       m_tTimeToShow = new Time();
       // On a fresh start the queue is initialised with this activity and the archive id. After
       // recreation the queue is not initialised again; only this new instance is registered as
       // its callback, and the saved date and view are restored.
       if(_savedInstanceState == null)//erster Start
       {
	        m_tTimeToShow.setToNow(); //Datum holen und als Anfangsanzeige setzen
	        m_eCalendarStatus = eCalendarStati.WEEK;
	        ServerComQueue.initQueue(this, m_lArchiveId);
       }
       else
       {
    	   m_tTimeToShow.set(_savedInstanceState.getLong("m_tTimeToShow"));
    	   m_eCalendarStatus = eCalendarStati.values()[_savedInstanceState.getInt("m_eCalendarStatus", eCalendarStati.WEEK.ordinal())];
    	   ServerComQueue.setCallback(this);
       }
       // This is the initial switch: it neither reads a last clicked time nor unmarks selections,
       // and it scrolls the view to the current time.
       switchCalendarView(m_eCalendarStatus, false, true, true);
	}

	@Override
	public boolean onKeyDown(int _keyCode, KeyEvent _event) {
		Logger.enter();
		boolean fEventHandled = true;
		
		switch (_keyCode) {
		// Back is consumed here, so the default finish is not run; finishUpActivity stops
		// networking and sets RESULT_OK with m_returnDataIntent.
		case KeyEvent.KEYCODE_BACK:
			finishUpActivity(RESULT_OK);
			break;
		case KeyEvent.KEYCODE_MENU:
			//Menue nur in der Eventliste unterdruecken
			fEventHandled = m_eCalendarStatus == eCalendarStati.EVENTLIST;
			break;
		case KeyEvent.KEYCODE_SEARCH:
			//Suchtaste wird verschluckt
			break;
		default:
			// Unhandled keys return false so the framework processes them as usual.
			fEventHandled = false;
			break;
		}
		
		return fEventHandled;
	}
	
	@Override
	public void onSaveInstanceState(Bundle _savedInstanceState)
	{
		// Taking the selected slot first makes a recreated activity reopen at that slot. The time
		// is stored as milliseconds with DST ignored.
		Time tLastClickedTime = getLastClickedTime(m_eCalendarStatus);
		if(tLastClickedTime != null)
		{
			m_tTimeToShow = tLastClickedTime;
		}
		
		_savedInstanceState.putLong("m_tTimeToShow", m_tTimeToShow.toMillis(true));
		_savedInstanceState.putInt("m_eCalendarStatus", m_eCalendarStatus.ordinal());
		super.onSaveInstanceState(_savedInstanceState);
	}
	
	@Override
    public void onPause()
    {
    	Logger.enter();
        
        super.onPause();

        // Pausing stops the timeline updaters of both time-based views; onResume restarts only the
        // one for the active view.
        m_sdl.stopUpdateCurrentTimeline();
        m_wl.stopUpdateCurrentTimeline();
    }
	
	@Override
	public void onStart()
	{
		super.onStart();
		
		David.addActivity();
	}
	
	@Override
	public void onStop()
	{
		super.onStop();
		
		David.removeActivity();
		
		Logger.e("APPLICATION IN FOREGROUND: " + David.isAppInForeground());
		// The chat service is stopped only when, after this activity has been removed, David
		// reports the app as no longer in the foreground.
		if(!David.isAppInForeground())
		{
			StaticMethodsLocal.stopChatService(getApplicationContext());
		}
	}
	
	@Override
	public void onResume()
	{
		Logger.enter();
		
		super.onResume();
		
		// The chat service is started on every resume with null arguments; onStop stops it again
		// when the app leaves the foreground.
		StaticMethodsLocal.startChatService(getApplicationContext(), null, null);
		
		startUpdateCurrentTimelines();
	}
	
	//nach Aenderungen in ScheduleView/ScheduleEditView die Termine neu vom Server holen
	@Override
	protected void onActivityResult(int _requestCode, int _resultCode, final Intent _data)
	{
		Logger.enter();
		
		super.onActivityResult(_requestCode,_resultCode,_data);
		
		// Request code 32 comes from ScheduleEditView (createNewEvent, editEvent) and 16 from
		// ScheduleView (openEvent, openSingleEventOfSeries); nothing happens unless the child
		// returned OK and flagged a modification.
		if (_resultCode == RESULT_OK && 
			(_requestCode == 32 ||
			_requestCode == 16) && 
			(_data != null && _data.hasExtra("INTENT_EXTRA_SCHEDULE_HAS_BEEN_MODIFIED")))
		{
			// The date is fetched now, again after 2 s, and after 5 s either the following weeks
			// (recurring events) or the same date once more. Each runnable reads m_tTimeToShow
			// when it runs, so if the user moves meanwhile the later fetches use the new date.
			ServerComQueue.addItemToQueue(m_tTimeToShow);
			m_handler.postDelayed(new Runnable(){

				public void run() {
					ServerComQueue.addItemToQueue(m_tTimeToShow);
				}
				
			}, 2000);
			
			m_handler.postDelayed(new Runnable(){

				public void run() {
					// _data is final so the delayed runnable can still check the recurrence flag
					// after this method has returned.
					if(_data.hasExtra("INTENT_EXTRA_SCHEDULE_MODIFIED_SCHEDULE_IS_OR_WAS_RECURRING"))
					{
						ServerComQueue.addItemsForNextWeeksToQueue(m_tTimeToShow);
					}
					else
					{
						ServerComQueue.addItemToQueue(m_tTimeToShow);
					}
				}
				
			}, 5000);
			
			//nun die aktuelle Ansicht neu zeichnen:
			switch(m_eCalendarStatus)
			{
				case EVENTLIST:
					m_ell.updateCurrentView(m_tTimeToShow);
					break;
				case DAY:
					m_sdl.updateCurrentView();
					break;
				case WEEK:
					m_wl.updateCurrentView();
					break;	
				default:
					Logger.e("Ansicht " + m_eCalendarStatus.name() + " ist noch nicht implementiert!");
					break;
			}
		}
	}
	
	/**
	 * Starts the current-time updater only for the visible time-based view and stops the other
	 * one; the event list has no timeline, so both are stopped there.
	 */
	private void startUpdateCurrentTimelines()
	{
		switch(m_eCalendarStatus)
		{
			case EVENTLIST:
				m_sdl.stopUpdateCurrentTimeline();
				m_wl.stopUpdateCurrentTimeline();
				break;
			case DAY:
				m_wl.stopUpdateCurrentTimeline();
				m_sdl.startUpdateCurrentTimeline();
				break;
			case WEEK:
				m_sdl.stopUpdateCurrentTimeline();
				m_wl.startUpdateCurrentTimeline();
				break;	
			default:
				Logger.e("Ansicht " + m_eCalendarStatus.name() + " ist noch nicht implementiert!");
				break;
		}
	}
	
	@Override
	public void onDestroy() {
		Logger.enter();

		// Networking is stopped here as well as in finishUpActivity, so leaving with Back stops it
		// twice.
		ServerComQueue.stopNetworking();
		
		super.onDestroy();
	}
	
	//implements ICallbackCalendarActionGetEvents
	public void callbackCalendarEntryList(final int _nErrorCode, final int _nHttpResponseCode, final CalendarQueueItem _updateCalendarEventsParams) {
		Logger.enter();

		//da der Callback nicht im UI-Thread ausgeloest wird, muss das Updaten der UI ueber den Handler
		m_handler.post(new Runnable() {
			
			public void run() {
				// Only error code -2 updates a view; any other value is just logged with the HTTP
				// code. The data goes to the view that is active when the runnable runs, not
				// necessarily the one that asked for it.
				if (_nErrorCode == -2)
				{
					switch(m_eCalendarStatus)
					{
						case EVENTLIST:
							m_ell.update(_updateCalendarEventsParams);
							break;
						case DAY:
							m_sdl.update(_updateCalendarEventsParams);
							break;
						case WEEK:
							m_wl.update(_updateCalendarEventsParams);
							break;	
						default:
							Logger.e("Ansicht " + m_eCalendarStatus.name() + " ist noch nicht implementiert!");
							break;
					}					
				}
				else
				{
					Logger.e("NetworkErrorCode: " + _nErrorCode + ", HttpResponseCode: " + _nHttpResponseCode);
				}
			}
		});
	}
	
private void finishUpActivity(int _resultCode)
     {
          ServerComQueue.stopNetworking();

          setResult(_resultCode,m_returnDataIntent);
          finish();
     }

	/**
	 * While this runs, m_eCalendarStatus still names the view being left, so getLastClickedTime
	 * reads that view's selection. Example: a Tuesday 14:00 slot is marked in week view and the
	 * Day button is tapped; m_tTimeToShow becomes Tuesday 14:00, the week mark is cleared, and the
	 * day layout shows Tuesday.
	 */
	private void switchCalendarView(eCalendarStati _eNewCalendarStatus, boolean _fGotoLastClickedTime, boolean _fScrollToCurrentTime, boolean _fInitialSwitch)
	{
		Logger.enter();
		
		//Auswahl merken, um gegebenenfalls darueber scrollen zu koennen
		if(!_fInitialSwitch)
		{
			if(_fGotoLastClickedTime)
			{
				Time tLastClickedTime = getLastClickedTime(m_eCalendarStatus);
				if(tLastClickedTime != null)
				{
					m_tTimeToShow = tLastClickedTime;
				}
			}
			
			//die ausgewaehlte Zeit ist jetzt abgespeichert, nun muss man sie optisch wieder demarkieren
			m_wl.unmarkSelectedHourField();
			m_sdl.unmarkAllLines();
		}
		
		switch(_eNewCalendarStatus)
		{
			case EVENTLIST:
				m_ell.setVisibility(View.VISIBLE);
				m_sdl.setVisibility(View.GONE);
				m_wl.setVisibility(View.GONE);
				m_bttnEventList.setBackgroundResource(R.color.cal_week_bottom_buttons_background);
				m_bttnSingleDayView.setBackgroundResource(R.color.fully_transparent);
				m_bttnWeekView.setBackgroundResource(R.color.fully_transparent);
				m_ell.showTime(m_tTimeToShow);
				break;
			case DAY:
				m_ell.setVisibility(View.GONE);
				m_sdl.setVisibility(View.VISIBLE);
				m_wl.setVisibility(View.GONE);
				m_bttnEventList.setBackgroundResource(R.color.fully_transparent);
				m_bttnSingleDayView.setBackgroundResource(R.color.cal_week_bottom_buttons_background);
				m_bttnWeekView.setBackgroundResource(R.color.fully_transparent);
				if(_fScrollToCurrentTime)
				{
					m_sdl.scrollToCurrentTime();
				}
				m_sdl.showTime(m_tTimeToShow);
				break;
			case WEEK:
				m_ell.setVisibility(View.GONE);
				m_sdl.setVisibility(View.GONE);
				m_wl.setVisibility(View.VISIBLE);
				m_bttnEventList.setBackgroundResource(R.color.fully_transparent);
				m_bttnSingleDayView.setBackgroundResource(R.color.fully_transparent);
				m_bttnWeekView.setBackgroundResource(R.color.cal_week_bottom_buttons_background);
				if(_fScrollToCurrentTime)
				{
					m_wl.scrollToCurrentTime();
				}
				m_wl.showTime(m_tTimeToShow);
				break;	
			// For MONTH every button loses its highlight, but visibility is untouched and the
			// early return keeps the old status.
			default:
				m_bttnEventList.setBackgroundResource(R.color.fully_transparent);
				m_bttnSingleDayView.setBackgroundResource(R.color.fully_transparent);
				m_bttnWeekView.setBackgroundResource(R.color.fully_transparent);
				Logger.e("Ansicht " + _eNewCalendarStatus.name() + " ist noch nicht implementiert!");
				return;
		}
		// The status is assigned last so that the reads above see the previous view, and so that
		// an unsupported view never becomes the current one.
		m_eCalendarStatus = _eNewCalendarStatus;
	}
	
	//implements IOnEventClickListener
	public void onEventClick(Time _tClickedTime, final MessageBase _message, boolean _fLongClick, final long _lEventStartTimeInSeconds, final boolean _fStartTimeIsServerTime) {
		Logger.enter();
		
		//entmarkieren (beim Allday-Bereich ist _tClickedTime null)
		m_wl.unmarkSelectedHourField();
		m_sdl.unmarkAllLines();

		// A time with no message means an empty hour was tapped, which creates an event directly.
		// A null time means the tap came from the all-day area.
		if(_tClickedTime != null && _message == null)//Klick auf eine Stunde
		{
			//neuen Termin anlegen
			Logger.d("Zweiter oder LongClick auf eine Stunde " + _tClickedTime.format("%H"));
			createNewEvent();
		}
		else
		{
			//Klick auf einen Termin: Auswahl haengt von Art des Termins ab
			boolean fIsAlldayEvent = _tClickedTime == null;
			
			// SHOW results only for a non-recurring all-day event that is another user's private
			// event; that event is opened without asking.
			final ePopupSelectionTypes ePopupSelectionType = getPopupSelectionType(_message, fIsAlldayEvent);
			
			if(ePopupSelectionType == ePopupSelectionTypes.SHOW) //nur Anzeigen moeglich, deshalb direkt oeffnen
			{
				openEvent(_message);
			}
			else //sonst Erstellung eines Optionsdialoges
			{
				String strSelectionTitle = "";
				if (David.m_settings.isGerman())
				{
					strSelectionTitle = "Auswahl";
				}
				else
				{
					strSelectionTitle = "Selection";
				}
				// For timed events the entries end with "new appointment at HH:MM", built from
				// _tClickedTime.
				final String[] straSelectionEntries = getPopupSelectionEntries(_message, fIsAlldayEvent, _tClickedTime);
				
				AlertDialog.Builder adb = new AlertDialog.Builder(this);
				adb.setTitle(strSelectionTitle);
				final boolean fIsAlldayEventFinal = fIsAlldayEvent;
				adb.setItems(straSelectionEntries, new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface _dialog, int _nWhich)
					{
						
						Logger.d("Click auf Auswahl Nr. " + _nWhich);
						// The type is computed again from the same captured inputs, so it matches
						// the one used to build the entries.
						ePopupSelectionTypes ePopupSelectionType = getPopupSelectionType(_message, fIsAlldayEventFinal);
						// _nWhich is the position in straSelectionEntries. For
						// SHOWSERIES_SHOWSINGLE_EDITSERIES_NEW, 0 opens the series, 1 opens the
						// single occurrence, 2 edits the series and 3 creates a new event.
						switch(_nWhich)
						{
							case 0:
								switch(ePopupSelectionType)
								{
									case SHOW_NEW:
									case SHOW_EDIT_NEW:
									case SHOW_EDIT:
										openEvent(_message);
										break;
									case SHOWSERIES_SHOWSINGLE_NEW:
									case SHOWSERIES_SHOWSINGLE_EDITSERIES_NEW:
									case SHOWSERIES_SHOWSINGLE:
									case SHOWSERIES_SHOWSINGLE_EDITSERIES:
										openEvent(_message);
										break;
									default:
										Logger.e("Nicht behandelter Enumeintrag: " + ePopupSelectionType.name() + " bei Auswahl Nr. " + _nWhich);
										break;
								}
								break;
							case 1:
								switch(ePopupSelectionType)
								{
									case SHOW_NEW:
										createNewEvent();
										break;
									case SHOWSERIES_SHOWSINGLE_NEW:
									case SHOWSERIES_SHOWSINGLE_EDITSERIES_NEW:
									case SHOWSERIES_SHOWSINGLE:
									case SHOWSERIES_SHOWSINGLE_EDITSERIES:
										openSingleEventOfSeries(_message, _lEventStartTimeInSeconds, _fStartTimeIsServerTime);
										break;
									case SHOW_EDIT_NEW:
									case SHOW_EDIT:
										editEvent(_message);
										break;
									default:
										Logger.e("Nicht behandelter Enumeintrag: " + ePopupSelectionType.name() + " bei Auswahl Nr. " + _nWhich);
										break;
								}
								break;
							case 2:
								switch(ePopupSelectionType)
								{
									case SHOWSERIES_SHOWSINGLE_NEW:
										createNewEvent();
										break;
									case SHOW_EDIT_NEW:
										createNewEvent();
										break;
									case SHOWSERIES_SHOWSINGLE_EDITSERIES_NEW:
									case SHOWSERIES_SHOWSINGLE_EDITSERIES:
										editEvent(_message);
										break;
									default:
										Logger.e("Nicht behandelter Enumeintrag: " + ePopupSelectionType.name() + " bei Auswahl Nr. " + _nWhich);
										break;
								}
								break;
							case 3:
								switch(ePopupSelectionType)
								{
									case SHOWSERIES_SHOWSINGLE_EDITSERIES_NEW:
										createNewEvent();
										break;
									default:
										Logger.e("Nicht behandelter Enumeintrag: " + ePopupSelectionType.name() + " bei Auswahl Nr. " + _nWhich);
										break;
								}
								break;
						}
					}
				});

				adb.create().show();
			}
		}
	}
	
	/**
	 * Labels are German or English depending on the settings. SHOW leaves the result null, because
	 * onEventClick opens such events before this is called; any exception while building gives a
	 * single "Fehler!" entry.
	 */
	private String[] getPopupSelectionEntries(MessageBase _message, boolean _fIsAlldayEvent, Time _tClickedTime) {
		Logger.enter();
		
		String strShowAppointmentSeries = "";
		String strShowAppointment = "";
		String strShowSingleAppointmentOfSeries = "";
		String strNewAppointmentAt = "";
		String strEditAppointment = "";
		String strEditAppointmentSeries = "";
		if (David.m_settings.isGerman())
		{
			strShowAppointmentSeries = "Terminserie anzeigen";
			strShowAppointment = "Termin anzeigen";
			strShowSingleAppointmentOfSeries = "Serienelement anzeigen";
			strNewAppointmentAt = "Neuer Termin um ";
			strEditAppointment = "Termin bearbeiten";
			strEditAppointmentSeries = "Terminserie bearbeiten";
		}
		else
		{
			strShowAppointmentSeries = "Show appointment series";
			strShowAppointment = "Show appointment";
			strShowSingleAppointmentOfSeries = "Show single appointment";
			strNewAppointmentAt = "New appointment at ";
			strEditAppointment = "Edit appointment";
			strEditAppointmentSeries = "Edit appointment series";
		}
		
		String[] straSelectionEntries = null;
		
		ePopupSelectionTypes ePopupSelectionType = getPopupSelectionType(_message, _fIsAlldayEvent);
		
		try {
			switch(ePopupSelectionType)
			{
				case SHOW_NEW:
					straSelectionEntries = new String[]{strShowAppointment, strNewAppointmentAt
							 + _tClickedTime.format("%H:%M")};
					break;
				case SHOWSERIES_SHOWSINGLE_NEW:
					straSelectionEntries = new String[]{strShowAppointmentSeries, strShowSingleAppointmentOfSeries, strNewAppointmentAt
							+ _tClickedTime.format("%H:%M")};
					break;
				case SHOW_EDIT_NEW:
					straSelectionEntries = new String[]{strShowAppointment, strEditAppointment, strNewAppointmentAt
							+ _tClickedTime.format("%H:%M")};
					break;
				case SHOWSERIES_SHOWSINGLE_EDITSERIES_NEW:
					straSelectionEntries = new String[]{strShowAppointmentSeries, strShowSingleAppointmentOfSeries
							, strEditAppointmentSeries, strNewAppointmentAt
							+ _tClickedTime.format("%H:%M")};
					break;
				case SHOW:
					Logger.e("SHOW sollte schon ausserhalb behandelt werden!");
					break;
				case SHOWSERIES_SHOWSINGLE:
					straSelectionEntries = new String[]{strShowAppointmentSeries, strShowSingleAppointmentOfSeries};
					break;
				case SHOW_EDIT:
					straSelectionEntries = new String[]{strShowAppointment, strEditAppointment};
					break;
				case SHOWSERIES_SHOWSINGLE_EDITSERIES:
					straSelectionEntries = new String[]{strShowAppointmentSeries, strShowSingleAppointmentOfSeries, strEditAppointmentSeries};
					break;
				default:
					Logger.e("Nicht behandelter Enumeintrag: " + ePopupSelectionType.name());
					straSelectionEntries = new String[]{"Fehler!"};
					break;
			}
		}
		catch(Exception e){
			Logger.e("Ausnahme 097_0001: ", e);
			straSelectionEntries = new String[]{"Fehler!"};
		}
		
		
		return straSelectionEntries;
	}
	
	/**
	 * Another user's private event never gets an edit entry, a recurring event gets series and
	 * single-occurrence entries, and a timed event gets a trailing "new" entry. Example: your own
	 * recurring timed event gives SHOWSERIES_SHOWSINGLE_EDITSERIES_NEW.
	 */
	private ePopupSelectionTypes getPopupSelectionType(MessageBase _message, boolean _fIsAlldayEvent)
	{
		Logger.enter();
		if(_message.isOtherUserPrivate())
		{
			return _message.isRecurring ? (_fIsAlldayEvent ? ePopupSelectionTypes.SHOWSERIES_SHOWSINGLE : ePopupSelectionTypes.SHOWSERIES_SHOWSINGLE_NEW) : (_fIsAlldayEvent ? ePopupSelectionTypes.SHOW : ePopupSelectionTypes.SHOW_NEW);
		}
		else
		{
			return _message.isRecurring ? (_fIsAlldayEvent ? ePopupSelectionTypes.SHOWSERIES_SHOWSINGLE_EDITSERIES : ePopupSelectionTypes.SHOWSERIES_SHOWSINGLE_EDITSERIES_NEW) : (_fIsAlldayEvent ? ePopupSelectionTypes.SHOW_EDIT : ePopupSelectionTypes.SHOW_EDIT_NEW);
		}
	}
	
	/**
	 * The start time is the active view's last clicked slot if there is one, otherwise
	 * m_tTimeToShow. Request code 32 makes onActivityResult refetch once a modification comes
	 * back.
	 */
	private void createNewEvent()
	{
		Logger.enter();
		Time tLastClickedTime = getLastClickedTime(m_eCalendarStatus);
		if(tLastClickedTime != null)
		{
			m_tTimeToShow = tLastClickedTime;
		}
		Intent intent = new Intent();
		intent.putExtra("Action", globals.eRequestedActions.NEW_SCHEDULE.ordinal());
		intent.putExtra("INTENT_EXTRA_TIME", m_tTimeToShow.toMillis(true));
		intent.setClassName(David.m_theApplicationContext, ScheduleEditView.class.getName());
    	startActivityForResult(intent, 32);
	}
	
	/**
	 * The event is identified to ScheduleEditView by its file name and source path; code 32 routes
	 * the result back for a refetch.
	 */
	private void editEvent(MessageBase _message)
	{
		Logger.enter();
		
		Intent intent = new Intent();
		intent.putExtra("Action", globals.eRequestedActions.EXISTING_SCHEDULE.ordinal());
		intent.putExtra("CurrentMessageFileName", _message.fileName);
		intent.putExtra("INTENT_EXTRA_NAME_FROM_PATH", _message.fromPath);
		intent.setClassName(David.m_theApplicationContext, ScheduleEditView.class.getName());
		startActivityForResult(intent, 32);
	}
	
	/**
	 * ScheduleView gets the occurrence start in server time. A value already in server time is
	 * passed through unchanged; otherwise the seconds become milliseconds (3600 s gives 3,600,000
	 * ms) in a Time object and are converted with StaticMethods.convertUTCToServerTime.
	 */
	private void openSingleEventOfSeries(MessageBase _message, long _lEventStartTimeInSeconds, boolean _fStartTimeIsServerTime)
	{
		Logger.enter();
		long lTime;
		if(_fStartTimeIsServerTime)
		{
			lTime = _lEventStartTimeInSeconds;
		}
		else
		{
			Time t = new Time();
			t.set(1000 * _lEventStartTimeInSeconds);
			lTime = StaticMethods.convertUTCToServerTime(t);
		}
		Intent intent = new Intent();
		intent.putExtra("CurrentMessageFileName", _message.fileName);
		intent.putExtra("INTENT_EXTRA_NAME_FROM_PATH", _message.fromPath);
		intent.putExtra("INTENT_EXTRA_EVENT_START_TIME", lTime);
		intent.setClassName(David.m_theApplicationContext, ScheduleView.class.getName());
		startActivityForResult(intent, 16);
	}
	
	/**
	 * Editing is allowed in ScheduleView only for events that are not another user's private
	 * event; request code 16 routes the result back for a refetch.
	 */
	private void openEvent(MessageBase _message)
	{
		Logger.enter();
		Intent intent = new Intent();
		intent.putExtra("CurrentMessageFileName", _message.fileName);
		intent.putExtra("INTENT_EXTRA_NAME_FROM_PATH", _message.fromPath);
		if(!_message.isOtherUserPrivate())
		{
			intent.putExtra("INTENT_EXTRA_SCHEDULE_ALLOW_EDITING", true);
		}
		intent.setClassName(David.m_theApplicationContext, ScheduleView.class.getName());
		startActivityForResult(intent, 16);
	}
	
	/**
	 * The event list has no time selection and returns null, so callers keep m_tTimeToShow.
	 */
	private Time getLastClickedTime(eCalendarStati _eOldCalendarStatus)
	{
		Time tLastClickedTime = null;
		
		Logger.enter();
		switch(_eOldCalendarStatus)
		{
			case DAY:
				tLastClickedTime = m_sdl.getLastClickedTime();
				break;
			case WEEK:
				tLastClickedTime = m_wl.getLastClickedTime();
				break;
			case EVENTLIST:
				//Nichts tun
				break;
			default:
				Logger.e("Ansicht " + _eOldCalendarStatus.name() + " ist noch nicht implementiert!");
				//Nichts tun
				break;
		}

		return tLastClickedTime;
	}
	
	/**
	 * In the event list, jumping to today only scrolls the list. The time-based views queue a
	 * fetch for today and show the current view again without adopting the last click, so "now" is
	 * not overwritten, and they scroll to the current time.
	 */
	private void goToToday()
	{
		Logger.enter();
		m_tTimeToShow.setToNow();
		if(m_eCalendarStatus == eCalendarStati.EVENTLIST)
		{
			//fuer EventListLayout
			m_ell.scrollToToday();
		}
		else
		{
			//fuer SingleDayLayout und WeekLayout
			ServerComQueue.addItemToQueue(m_tTimeToShow);
			switchCalendarView(m_eCalendarStatus, false, true, false);
		}
	}
	
	private void onViewButtonClick(View _v)
	{
		Logger.enter();
		Object oTag = _v.getTag();
		if(oTag == null)
		{
			goToToday();
		}
		else if(oTag instanceof eCalendarStati)
		{
			eCalendarStati eNewCalendarStatus = (eCalendarStati)oTag;
			// Tapping the button of the view already shown does nothing.
			if(m_eCalendarStatus != eNewCalendarStatus)
			{
				switchCalendarView(eNewCalendarStatus, true, false, false);
			}
		}
		else
		{
			Logger.e("Unbekanntes Tag: " +oTag.getClass().getName());
		}
	}
	
	
	@Override
	public boolean onCreateOptionsMenu(Menu _menu)
	{
		Logger.enter();
        super.onCreateOptionsMenu(_menu);
        if (David.m_settings.language.equalsIgnoreCase("ger"))
        {
            // Item id 9 is the id that onOptionsItemSelected handles to open the date picker.
            _menu.add(0, 9, 9, "Gehe zu Datum");
        }
        else
        {
        	_menu.add(0, 9, 9, "Go to date");
        }
        return true;
    }
	
	@Override
	public boolean onOptionsItemSelected(MenuItem _menuItem)
	{    	
		Logger.enter();
        super.onOptionsItemSelected(_menuItem);
        boolean fConsumed = true;
        
        switch(_menuItem.getItemId())
        {
        	case 9:
        		if (David.m_settings.isGerman())
    			{
        			// The picker starts at the active view's last clicked time, which is null in
        			// the event list, and reports back to callbackDateTimePicker.
        			new DateTimePicker(this, this, getLastClickedTime(m_eCalendarStatus), true, true, "Datum w\u00e4hlen", null, "Weiter", null);
    			}
    			else
    			{
    				new DateTimePicker(this, this, getLastClickedTime(m_eCalendarStatus), true, true, "Pick date", null, "Continue", null);
    			}
        		break;
        	default:
        		fConsumed = false;
        		break;
        }

        return fConsumed;
    } 

	/**
	 * Only year, month and day are copied, so the time of day in m_tTimeToShow is kept. The queue
	 * is paused while three fetches are added, a week before, a week after and the chosen day, and
	 * is then continued. Example: choosing the 3rd of a month gives the 27th of a previous 31-day
	 * month (day -4 normalised), then the 10th, then the 3rd.
	 */
	public void callbackDateTimePicker(Time _time, boolean _fCancelled, int _nIdentifier) {
		Logger.enter();
		if(_time != null && !_fCancelled)
		{
			if(m_tTimeToShow == null)
			{
				m_tTimeToShow = new Time();
			}
			
			m_tTimeToShow.year = _time.year;
			m_tTimeToShow.month = _time.month;
			m_tTimeToShow.monthDay = _time.monthDay;
			m_tTimeToShow.normalize(true);
			
			switchCalendarView(m_eCalendarStatus, false, false, false);
			ServerComQueue.pauseQueue();
			
			Time t = new Time(m_tTimeToShow);
			t.monthDay -= 7;
			t.normalize(true);
			ServerComQueue.addItemToQueue(t, true);
			
			t.monthDay += 14;
			t.normalize(true);
			ServerComQueue.addItemToQueue(t, true);
			
			ServerComQueue.addItemToQueue(m_tTimeToShow, true);//gewaehlter Tag
			
			ServerComQueue.continueQueue();
		}
	}
	
}
