/*
 * Shows one calendar day as 24 tappable hour rows with event views laid over them, a strip for
 * all-day events, a title and a line marking the current time. showTime sets the day and its
 * server-time bounds, then showDay clears the views and, when the week changes, queues week
 * fetches through ServerComQueue. setEventsArray then queries the database in the background,
 * SingleDayLayoutUtils turns the rows into event views, and those views are added on the UI
 * thread. A shared Synchronizer lock orders these tasks, and a cancel flag on the shared utils
 * object lets a newer task abandon an older one. Taps on rows and events select an hour and are
 * passed to a parent IOnEventClickListener.
 */
package com.Renrivo.android.Calendar;

import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.text.TextUtils;
import android.text.format.Time;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.Renrivo.android.Calendar.WeekLayout.eWeeksToPrefetch;
import com.Renrivo.android.Helpers.DBOperations;
import com.Renrivo.android.Helpers.IObservableScrollViewChangedListener;
import com.Renrivo.android.Helpers.Logger;
import com.Renrivo.android.Helpers.ObservableScrollView;
import com.Renrivo.android.Helpers.StaticMethods;
import com.Renrivo.android.basis.MessageBase;
import com.Renrivo.android.david.David;
import com.Renrivo.android.david.R;

import java.util.ArrayList;

public class SingleDayLayout extends RelativeLayout 
	implements IObservableScrollViewChangedListener, IOutSourcedOnClickListner, IStoppable
{
	/* VARIABLES */
	private static final String PREVIOUS_BUTTON_TAG = "previous";
	/**
	 * Tags placed on the dummy buttons so that isNextButton and isPreviousButton can tell which
	 * one fired an external listener.
	 */
	private static final String NEXT_BUTTON_TAG = "next";
	
	/* RUNNABLE TO UPDATE CURRENTTIMEMARKER */
	private Runnable m_updateCurrentTimeMarkerTimerTask = new Runnable() 
	{
		public void run() 
		{
			Logger.enter("updateCurrentTimeMarkerTimerTask.run()");
			SingleDayLayout.this.updateCurrentTimeLine();
			// Delay is the time left to the next full minute plus 100 ms; with 45000 ms past the
			// minute it is 60000 + 100 - 45000 = 15100 ms, so the marker moves just after each
			// minute starts.
			m_handler.postDelayed(this, (60 * 1000) + 100 - System.currentTimeMillis() % (60 * 1000));
		}
	};
	
	private Handler m_handler = new Handler();

	/* CONTROLS */
	private ObservableScrollView m_svMain = null;
	private LayoutInflater m_layoutInflater = null;
	private LinearLayout m_llMain = null;
	private TextView m_tvTitle = null;
	private ArrayList<View> m_alSingleDayRows = new ArrayList<View>();
	/**
	 * True while one hour row is highlighted; any scroll clears the highlight.
	 */
	private boolean m_fLineMarked = false;
	private LinearLayout m_llCurrentTimeMarker = null;
	
	/* MEMBERS */
	private String[] m_straDayNames = null;
	/**
	 * Total pixel height of the 24 hour rows, which maps minutes of the day to a vertical offset;
	 * it stays -1 until calculateScrollViewHeight runs.
	 */
	private int m_nScrollViewHeight = -1;
	private int m_nSingleHourHeight = -1;
	/**
	 * Scroll target for onDraw, computed by updateCurrentTimeLine from the clicked time.
	 */
	public int m_nPositionToScrollTo = 0;
	/**
	 * Starts true so the first onDraw scrolls to the target; scrollToCurrentTime sets it again.
	 */
	private boolean m_fScrollToCurrentTime = true;
	private SingleDayLayoutUtils m_singleDayLayoutUtils = null;
	private LinearLayout m_llAllDayEventsWrapper = null;
	private ScrollView m_svAllDayEventsWrapper = null;
	private LinearLayout m_llAllDayEvents = null;
	private RelativeLayout m_rlMainVisualEvents = null;	
	private Button m_bttnNext = null;
	private Button m_bttnPrevious = null;
	/**
	 * These buttons are never added to the layout; they only carry the listeners and tags set from
	 * outside, and the real buttons call performClick on them after stepping the day. Field
	 * initializers run after the super constructor, so getContext() already returns the context
	 * here.
	 */
	private Button m_bttnDummyPrevious = new Button(getContext());
	private Button m_bttnDummyNext = new Button(getContext());
	private DBOperations m_dbOperations = new DBOperations(getContext());
	/**
	 * After setEventsArray this refers to the same Time object as m_tCurrentDayStart, not a copy.
	 */
	private Time m_tTimeOfDayToShow = null;
	private Time m_tCurrentDayStart = null;
	private Time m_tClickedTime = null;
	private Time m_tCurrentDayStartServerTime = null;
	private Time m_tCurrentDayEndServerTime = null;
	/**
	 * Week key of the day last checked by isNewWeekNumber; -1 until the first check.
	 */
	private int m_nLastWeekNumber = -1;
	
	/* ON CLICK LISTENERS */
	private OutSourcedOnClickListnerClass m_oclDayField = new OutSourcedOnClickListnerClass(OutSourcedOnClickListnerClass.TYPE_OnDayFieldClickListener, this);
	private OutSourcedOnClickListnerClass m_olclDayField = new OutSourcedOnClickListnerClass(OutSourcedOnClickListnerClass.TYPE_OnDayFieldLongClickListener, this);
	private OutSourcedOnClickListnerClass m_oclEvents = new OutSourcedOnClickListnerClass(OutSourcedOnClickListnerClass.TYPE_OnEventClickListener, this);
	private OutSourcedOnClickListnerClass m_olclEvents = new OutSourcedOnClickListnerClass(OutSourcedOnClickListnerClass.TYPE_OnEventLongClickListener, this);
	private IOnEventClickListener m_oclParentOnClickListener = null;
	
	private Resources m_resources = null;
	
	private Synchronizer m_synchronizer = new Synchronizer();
	
	private boolean m_fHasBeenStopped = false;

	
	/* CONSTUCTOR / CONSTUCTOR HELPER */
	public SingleDayLayout(Context _context) 
	{
		super(_context);
		// Every constructor delegates here, so the database is opened and the 24 hour rows exist
		// before any show method is called.
		initLayout(_context);
	}

	public SingleDayLayout(Context _context, AttributeSet _attrs) 
	{
		super(_context, _attrs);
		initLayout(_context);
	}

	public SingleDayLayout(Context _context, AttributeSet _attrs, int _defStyle) 
	{
		super(_context, _attrs, _defStyle);
		initLayout(_context);
	}

	private void initLayout(Context _context) 
	{
		Logger.enter();
		m_resources = getResources();
		m_dbOperations.openDb();
		
		m_layoutInflater = (LayoutInflater)_context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflating with this as the root attaches the layout directly, so the findViewById
		// lookups below search the inflated children.
		m_layoutInflater.inflate(R.layout.cal_single_day_layout, this);
		
		m_llCurrentTimeMarker = (LinearLayout)findViewById(R.id.llCurrentTimeMarker);
		
		m_tvTitle = (TextView)findViewById(R.id.tvTitle);
		
		m_svMain = (ObservableScrollView)findViewById(R.id.svMain);
		m_svMain.setChangedListener(this);
		m_svMain.setVerticalScrollBarEnabled(false);
		
		m_bttnNext = (Button)findViewById(R.id.bttnNext);
		m_bttnNext.setOnClickListener( new View.OnClickListener() 
		{
			public void onClick(View _v) 
			{
				// The day is stepped before the external listener runs, so that listener sees the
				// new day.
				unmarkAllLines();
				showNextDay();
				m_bttnDummyNext.performClick();
			}
		});
		
		m_bttnPrevious = (Button)findViewById(R.id.bttnPrevious);
		m_bttnPrevious.setOnClickListener( new View.OnClickListener() 
		{
			public void onClick(View _v) 
			{
				unmarkAllLines();
				showPreviousDay();
				m_bttnDummyPrevious.performClick();
			}
		});
		
		m_llAllDayEventsWrapper = (LinearLayout)findViewById(R.id.llAllDayEventsWrapper);
		m_svAllDayEventsWrapper =  (ScrollView)findViewById(R.id.svAllDayEventsWrapper);
		m_svAllDayEventsWrapper.setVerticalScrollBarEnabled(false);
		StaticMethods.setOverScrollMode(m_svAllDayEventsWrapper);

		m_llAllDayEvents = (LinearLayout)findViewById(R.id.llAllDayEvents);
		
		m_rlMainVisualEvents = (RelativeLayout)findViewById(R.id.rlMainVisualEvents);
				
		ImageView ivTopLeftBox = (ImageView)findViewById(R.id.ivTopLeftBox);
		ViewGroup.LayoutParams lp = ivTopLeftBox.getLayoutParams();
		// Sets the corner box to the same width as the hour labels in addAllHours so the columns
		// line up.
		lp.width = David.m_nCalendarLeftBoxWidth;
		ivTopLeftBox.setLayoutParams(lp);
			
		// Must run before addAllHours and before any time line is computed, because both depend on
		// the row height.
		calculateScrollViewHeight();
		addAllHours();
		
		m_singleDayLayoutUtils = new SingleDayLayoutUtils();
	}

	public void setNextButtonOnClickListener(View.OnClickListener _ocl)
	{
		Logger.enter();
		m_bttnDummyNext.setOnClickListener(_ocl);
		m_bttnDummyNext.setTag(NEXT_BUTTON_TAG);
	}
	
	public void setPreviousButtonOnClickListener(View.OnClickListener _ocl)
	{
		Logger.enter();
		m_bttnDummyPrevious.setOnClickListener(_ocl);
		m_bttnDummyPrevious.setTag(PREVIOUS_BUTTON_TAG);
	}
	
	public void removeAllEvents() 
	{
		Logger.enter();
		m_rlMainVisualEvents.removeAllViews();
		m_llAllDayEvents.removeAllViews();
	}
	
	private void setEventsArray()
	{
		Logger.enter();
		// Assigns a reference, so later in-place changes to m_tTimeOfDayToShow in showNextDay and
		// showPreviousDay also move m_tCurrentDayStart.
		m_tTimeOfDayToShow = m_tCurrentDayStart;
		
		try
		{
			setTitle();
	
			// Copies are taken on the UI thread so that the background query reads stable bounds
			// even if the fields change in the meantime.
			Time tCurrentDayStartServerTime = new Time(m_tCurrentDayStartServerTime);
			Time tCurrentDayEndServerTime = new Time(m_tCurrentDayEndServerTime);
			
			AsyncTaskWithTimestamp at = new AsyncTaskWithTimestamp()
			{
				@Override
				protected Void doInBackground(Object... _params)
				{
					Logger.enter();
					ArrayList<MessageBase> alEventsArray = m_dbOperations.GetCalendarEntries(tCurrentDayStartServerTime.toMillis(true) / 1000L, tCurrentDayEndServerTime.toMillis(true) / 1000L, David.m_settings.ID);
					try
					{
						SingleDayLayout sdl = (SingleDayLayout)_params[0];
						Time tTimeToShow = (Time)_params[1];					
						
						// If another task holds the lock, the shared cancel flag is raised so that
						// the older task skips its remaining UI work.
						if (m_synchronizer.isLocked())
							sdl.m_singleDayLayoutUtils.m_fCancelled = true;
						
						// The lock is awaited with this task's creation time; when it cannot be
						// obtained, the task ends as canceled and onPostExecute does nothing.
						if (!m_synchronizer.waitForLock(this, 50, m_lTimeStampInMillis))
						{
							m_fCanceled = true;
							return null;
						}
						m_fGotLock = true;
						// The flag is cleared only after this task holds the lock, so an older
						// task stays canceled and this one runs.
						sdl.m_singleDayLayoutUtils.m_fCancelled = false;
						
						// A null result from the query is treated as an empty day, so the old
						// events are still removed.
						if (alEventsArray == null)
							sdl.m_singleDayLayoutUtils.setEventsArray(new ArrayList<MessageBase>());
						else
							sdl.m_singleDayLayoutUtils.setEventsArray(alEventsArray);
						sdl.m_singleDayLayoutUtils.buildVisualEventsArray(tTimeToShow);
					}
					catch (Exception _e)
					{
						m_fCanceled = true;
						if (m_fGotLock)
						{
							// On failure the lock is released here because onPostExecute releases
							// it only if m_fGotLock is still set.
							m_synchronizer.unlock();
							m_fGotLock = false;
						}
						Logger.e("Ausnahme 083_0001:" + _e);
					}
					return null;
				}
				
				@Override
				protected void onPostExecute(Void _result)
				{
					Logger.enter();
					if (m_fCanceled)
					{
						if (m_fGotLock)
							m_synchronizer.unlock();
						return;
					}
					
					try
					{
						// Each step checks the cancel flag again because stop or a newer task can
						// raise it between steps.
						if (!m_singleDayLayoutUtils.m_fCancelled)
							removeAllEvents();
						
						if (!m_singleDayLayoutUtils.m_fCancelled)
							addAllDayEvents();
						if (!m_singleDayLayoutUtils.m_fCancelled)
							addAllNormalEvents();
						if (!m_singleDayLayoutUtils.m_fCancelled)
							m_rlMainVisualEvents.setVisibility(VISIBLE);
					}
					catch (Exception _e)
					{
						Logger.e("Ausnahme 083_0002: ", _e);
					}
					finally
					{
						// Runs even after an exception, so a later task is not left waiting on the
						// lock.
						if (m_fGotLock)
							m_synchronizer.unlock();						
					}				
					super.onPostExecute(_result);
				}
				
				@Override
				public void stop()
				{
					Logger.enter("SDL asyncTask stop()");
					m_fCanceled = true;
					// Marks the layout so that the next showDay clears the old views even when it
					// shows the same day again.
					SingleDayLayout.this.m_fHasBeenStopped = true;
					m_singleDayLayoutUtils.m_fCancelled = true;
				}
			};
			at.m_lTimeStampInMillis = System.currentTimeMillis();
			// The day start is passed as the same object, not a copy, and buildVisualEventsArray
			// receives it as the day to lay out.
			at.execute(this, m_tCurrentDayStart);
		}
		catch (Exception _e)
		{
			Logger.e("Ausnahme 083_0003: ", _e);
		}
		// Runs right away, before the background task finishes, so the title and marker follow the
		// new day at once.
		updateCurrentTimeLine();
	}
	
	public void showTime(Time _tTimeOfDayToShow) 
	{
		Logger.enter();
		// The clicked time keeps the hour and minute, while the day start is used for the query
		// bounds and the title.
		m_tCurrentDayStart = StaticMethods.getDayStart(_tTimeOfDayToShow);
		m_tClickedTime = new Time(_tTimeOfDayToShow);
		
		// Differentiates between showing a new day / week and updating the view
		boolean fIsDifferentDay = true; 
		Time tNewDayStartServerTime = StaticMethods.convertUTCToServerTime(m_tCurrentDayStart, true);
		if (tNewDayStartServerTime != null && m_tCurrentDayStartServerTime != null)
		{
			// Same server-time day start means a refresh of the current day, so existing events
			// stay visible until the new ones replace them.
			if (Time.compare(tNewDayStartServerTime, m_tCurrentDayStartServerTime) == 0)
				fIsDifferentDay = false;
		}
		
		m_tCurrentDayStartServerTime = tNewDayStartServerTime;
		// The end bound is the start plus one calendar day; normalize carries the change across
		// month and year ends.
		m_tCurrentDayEndServerTime = new Time(m_tCurrentDayStartServerTime);
		m_tCurrentDayEndServerTime.monthDay++;
		m_tCurrentDayEndServerTime.normalize(true);

		showDay(isNewWeekNumber(_tTimeOfDayToShow), eWeeksToPrefetch.NONE, fIsDifferentDay);
	}

	private void showDay(boolean _fDifferentWeek, eWeeksToPrefetch _eWeeksToPrefetch, boolean _fDifferentDay) 
	{
		Logger.enter();
		// if we are not just updateing the view reset all events
		if (_fDifferentDay || m_fHasBeenStopped)
		{
			m_fHasBeenStopped = false;
			m_rlMainVisualEvents.setVisibility(INVISIBLE);
			m_llAllDayEventsWrapper.setVisibility(GONE);
			removeAllEvents();
		}
		
		if (_fDifferentWeek)
		{
			// Only queues fetches when the week changes; moving within a week relies on data
			// already requested.
			ServerComQueue.addItemToQueue(m_tCurrentDayStart);
			if (_eWeeksToPrefetch != eWeeksToPrefetch.NONE)
			{
				Time tStart = new Time(m_tCurrentDayStart);
				switch (_eWeeksToPrefetch)
				{
				case PREVIOUS:
					tStart.monthDay -= 7;
					tStart.normalize(true);
					ServerComQueue.addItemToQueue(tStart);
					break;
				case NEXT:
					tStart.monthDay += 7;
					tStart.normalize(true);
					ServerComQueue.addItemToQueue(tStart);
					break;
				case BOTH:
					// queue the next week
					tStart.monthDay += 7;
					tStart.normalize(true);
					ServerComQueue.addItemToQueue(tStart);

					// queue the previous week
					tStart.monthDay -= 14;
					tStart.normalize(true);
					ServerComQueue.addItemToQueue(tStart);
				case NONE:
					break;
				default:
					Logger.e("Wert " + _eWeeksToPrefetch.name()  + " ist nicht implementiert!");
					break;
				}
			}
		}
		setEventsArray();
	}
	
	public void showNextDay()
	{
		Logger.enter();
		m_rlMainVisualEvents.setVisibility(INVISIBLE);
		m_llAllDayEventsWrapper.setVisibility(GONE);

		// All four times move together so the query bounds, the title and the clicked time stay on
		// the same day; stepping m_tTimeOfDayToShow also steps m_tCurrentDayStart, which is the
		// same object.
		m_tCurrentDayStartServerTime.monthDay++;
		m_tCurrentDayStartServerTime.normalize(true);
		
		m_tCurrentDayEndServerTime.monthDay++;
		m_tCurrentDayEndServerTime.normalize(true);
		
		m_tTimeOfDayToShow.monthDay++;
		m_tTimeOfDayToShow.normalize(true);
		
		m_tClickedTime.monthDay++;
		m_tClickedTime.normalize(true);		
		// NEXT prefetches the following week when this step crosses into a new week.
		showDay(isNewWeekNumber(m_tTimeOfDayToShow), eWeeksToPrefetch.NEXT, true);
	}
	
	public void showPreviousDay()
	{
		Logger.enter();
		m_rlMainVisualEvents.setVisibility(INVISIBLE);
		m_llAllDayEventsWrapper.setVisibility(GONE);

		// Mirror of showNextDay: every time moves back one day, and a week change prefetches the
		// preceding week.
		m_tCurrentDayStartServerTime.monthDay--;
		m_tCurrentDayStartServerTime.normalize(true);
		
		m_tCurrentDayEndServerTime.monthDay--;
		m_tCurrentDayEndServerTime.normalize(true);
		
		m_tTimeOfDayToShow.monthDay--;
		m_tTimeOfDayToShow.normalize(true);
		
		m_tClickedTime.monthDay--;
		m_tClickedTime.normalize(true);
		showDay(isNewWeekNumber(m_tTimeOfDayToShow), eWeeksToPrefetch.PREVIOUS, true);
	}
	
	// checks if the week is a new week by checking done with the already showed day
	private boolean isNewWeekNumber(Time _tTimeOfDayToShow) 
	{
		Logger.enter();
		boolean fIsNewWeek = false;
		int nNewWeekNumber = StaticMethods.getWeekAndYearNumberForWeekStartingMonday(_tTimeOfDayToShow);
		if (nNewWeekNumber != m_nLastWeekNumber)
		{
			fIsNewWeek = true;
			m_nLastWeekNumber = nNewWeekNumber;
		}
		return fIsNewWeek;
	}
	
	private void setTitle() 
	{
		Logger.enter();
		if (m_straDayNames == null) 
			m_straDayNames = David.getLangParser().getTextArray("SERIE_DAYS");
		
		// The weekday indexes the localized name array, and the date is formatted as
		// day.month.year, for example "…, 05.03.2024" for the 5th of March.
		String strDate = m_straDayNames[m_tTimeOfDayToShow.weekDay] + ", " + m_tTimeOfDayToShow.format("%d.%m.%Y");
		m_tvTitle.setText(strDate); 
	}
	
	public void startUpdateCurrentTimeline()
	{
		Logger.enter();
		updateCurrentTimeLine();
		// Removing first means repeated starts never leave two timers posted.
		m_handler.removeCallbacks(m_updateCurrentTimeMarkerTimerTask);
		m_handler.postDelayed(m_updateCurrentTimeMarkerTimerTask, (60 * 1000) + 100 - System.currentTimeMillis() % (60 * 1000));
	}
	
	public void stopUpdateCurrentTimeline()
	{
		Logger.enter();
		m_handler.removeCallbacks(m_updateCurrentTimeMarkerTimerTask);
	}
	
	private void updateCurrentTimeLine()
	{
		Logger.enter();
		if (m_tTimeOfDayToShow == null)
			return;
		
		Time currentTime = new Time();
		currentTime.setToNow();
		
		int nCurrentTimeInMinutes = currentTime.hour * 60 + currentTime.minute;
		// Minutes map linearly onto the rows; with 60 px per hour the height is 1440, so 14:30
		// (870 minutes) gives 1440 * 870 / 1440 = 870 px, plus one dip in pixels.
		int nTopMarginInPixels = (m_nScrollViewHeight * nCurrentTimeInMinutes) / 1440 + (int)StaticMethods.getPxFromDip(1, m_resources);
		
		// The marker shows only when the displayed day is today; otherwise it is hidden.
		if (Time.compare(StaticMethods.getDayStart(currentTime), StaticMethods.getDayStart(m_tTimeOfDayToShow)) == 0)
		{
			m_llCurrentTimeMarker.setVisibility(VISIBLE);
			
			RelativeLayout.LayoutParams rllp = (RelativeLayout.LayoutParams)m_llCurrentTimeMarker.getLayoutParams();
			rllp.setMargins(0, nTopMarginInPixels, 0 ,0);
			m_llCurrentTimeMarker.setLayoutParams(rllp);
		}
		else
		{
			m_llCurrentTimeMarker.setVisibility(GONE);
		}
		
		if (m_fScrollToCurrentTime)
		{
			int nTimeToShowInMinutes = m_tClickedTime.hour * 60 + m_tClickedTime.minute;
			nTopMarginInPixels = (m_nScrollViewHeight * nTimeToShowInMinutes) / 1440 + (int)StaticMethods.getPxFromDip(1, m_resources);
			// The target puts the clicked time about half a screen below the top edge, moved by
			// one hour height; it can be negative, and the scroll view then stops at its top.
			m_nPositionToScrollTo = nTopMarginInPixels - David.getDisplayHeigth() / 2 + m_nSingleHourHeight;
		}
	}
		
	private void addAllNormalEvents() 
	{
		Logger.enter();
		ArrayList<VisualEventLayout> alVisualEvents = m_singleDayLayoutUtils.getVisualEvents();
		if (m_oclEvents == null)
			Logger.e("m_oclEvents ist noch null!!!");
		if (m_olclEvents == null)
			Logger.e("m_olclEvents ist noch null!!!");

		// Timed events use ALL_OTHERS layout params inside the relative layout, while all-day
		// events below use SINGLE_DAY_VIEW_ALL_DAY in the linear strip.
		VisualEventLayout.eLayoutParamTypes eLPTDividerViews = VisualEventLayout.eLayoutParamTypes.ALL_OTHERS;
		
		for (VisualEventLayout vse:alVisualEvents)
		{
			vse.setLayoutParams(eLPTDividerViews);
			vse.setOnClickListener(m_oclEvents);
			vse.setOnLongClickListener(m_olclEvents);
			m_rlMainVisualEvents.addView(vse);
		}
	}

	private void addAllDayEvents()
	{
		Logger.enter();
		ArrayList<VisualEventLayout> alAllDayVisualEvents = m_singleDayLayoutUtils.getAllDayVisualEvents();
		// With no all-day events the strip is hidden and nothing else is set up.
		if (alAllDayVisualEvents.size() == 0)
		{
			m_llAllDayEventsWrapper.setVisibility(GONE);
			return;
		}
		else
			m_llAllDayEventsWrapper.setVisibility(VISIBLE);
		if (m_oclEvents == null)
			Logger.e("m_oclEvents ist noch null!!!");
		if (m_olclEvents == null)
			Logger.e("m_olclEvents ist noch null!!!");

		VisualEventLayout.eLayoutParamTypes eLPTDividerViews = VisualEventLayout.eLayoutParamTypes.SINGLE_DAY_VIEW_ALL_DAY;
		
		for (VisualEventLayout vse:alAllDayVisualEvents)
		{
			vse.setLayoutParams(eLPTDividerViews);
			vse.setOnClickListener(m_oclEvents);
			vse.setOnLongClickListener(m_olclEvents);
			m_llAllDayEvents.addView(vse);
		}

		ViewGroup.LayoutParams lp = m_svAllDayEventsWrapper.getLayoutParams();
		// More than three all-day events cap the strip at three minimum event heights, with 3 px
		// of bottom padding, and the rest scroll; three or fewer let it wrap its content.
		if (alAllDayVisualEvents.size() > 3)
		{
			lp.height = VisualEventLayout.getMinEventHeigth() * 3;
			m_svAllDayEventsWrapper.setPadding(0, 0, 0, 3);
		}
		else
		{
			lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
			m_svAllDayEventsWrapper.setPadding(0, 0, 0, 0);
		}
		m_svAllDayEventsWrapper.setLayoutParams(lp);
	}
	
	private void addAllHours() 
	{
		Logger.enter();
		// Clears old rows if present, so rebuilding never duplicates the 24 rows.
		if (m_llMain != null)
			m_llMain.removeAllViews();
		else
			m_llMain = (LinearLayout)findViewById(R.id.llMain);
		
		m_alSingleDayRows.clear();

		ViewGroup.LayoutParams lp = null;
		for (int i=0; i<24; i++) 
		{
			View currentRowView = m_layoutInflater.inflate(R.layout.cal_single_day_row, m_llMain, false);
			TextView tvHour = (TextView)currentRowView.findViewById(R.id.tvHour);
			tvHour.setText(String.format("%02d", i)+ ":00");

			// A single LayoutParams object, taken from the first label and set to the left-box
			// width, is shared by every hour label.
			if (lp == null)
			{
				lp = tvHour.getLayoutParams();
				lp.width = David.m_nCalendarLeftBoxWidth;
			}
			tvHour.setLayoutParams(lp);
			
			// The tag holds the row's hour and its selected state, which the click handlers and
			// markLineSelected read back.
			SingleDayLayoutHourRowTag hourRowHolder = new SingleDayLayoutHourRowTag();
			hourRowHolder.m_fSelected = false;
			hourRowHolder.m_nHour = i;
			currentRowView.setTag(hourRowHolder);
			currentRowView.setOnClickListener(m_oclDayField);
			currentRowView.setOnLongClickListener(m_olclDayField);
			m_llMain.addView(currentRowView);
			m_alSingleDayRows.add(currentRowView);
		}
	}

	public void onScrollChanged(ObservableScrollView _observableScrollView, int _nX, int _nY, int _nOldX, int _nOldY) 
	{
		// Any scroll drops the highlighted hour.
		if (m_fLineMarked)
			unmarkAllLines();
	}
	
	/**
	 * Takes no Canvas, so this is not View's drawing callback; it performs the pending scroll once
	 * and clears the request.
	 */
	public void onDraw()
	{
		if (m_fScrollToCurrentTime)
		{
			m_svMain.scrollTo(0, m_nPositionToScrollTo);
			m_fScrollToCurrentTime = false;
		}
	}
	
	private int getClickedHourByPixPos(int _nPixPos) 
	{
		Logger.enter();
		// Integer division by the row height, which is 60 px in this example: 150 px gives hour 2,
		// 1500 px gives 25 and is clamped to 23, and -30 px rounds toward zero to 0; only values
		// at or below -60 reach the negative branch.
		int nHour = _nPixPos / m_nSingleHourHeight;
		if (nHour < 0) 
		{
			Logger.e("Die Stunde ist kleiner 0, obwohl es sich nicht um ein AllDayEvent handelt. Das haette eigentlich nicht passieren duerfen!");
			return 0;
		}
		else
			return Math.min(_nPixPos / m_nSingleHourHeight, 23);
	}
	
	private void markLineSelected(View _view) 
	{
		Logger.enter();
		// Everything is cleared first, so at most one row is highlighted at a time.
		unmarkAllLines();
		SingleDayLayoutHourRowTag sdlhrt = (SingleDayLayoutHourRowTag)_view.getTag();
		sdlhrt.m_fSelected = true;
		_view.findViewById(R.id.ivHour).setBackgroundResource(R.color.cal_bg_single_day_right_part_selected);
		_view.findViewById(R.id.tvHour).setBackgroundResource(R.color.cal_bg_single_day_left_box_selected);
		setClickedTime(sdlhrt.m_nHour);
		m_fLineMarked = true;
	}
	
	private void setClickedTime(int _nHour)
	{
		Logger.enter();
		// Built from the day start plus the row hour; row 9 gives 09:00 on the shown day, and
		// normalize settles the fields after the hour is added.
		m_tClickedTime = new Time(m_tCurrentDayStart);
		m_tClickedTime.hour = m_tClickedTime.hour + _nHour;
		m_tClickedTime.normalize(true);
		Logger.e("Clicked Time: " + m_tClickedTime.format("%d. %H:%M"));
	}
	
	public void unmarkAllLines()
	{
		Logger.enter();
		for (View currentView:m_alSingleDayRows)
		{
			SingleDayLayoutHourRowTag sdlhrt = (SingleDayLayoutHourRowTag)currentView.getTag();
			sdlhrt.m_fSelected = false;
			currentView.findViewById(R.id.ivHour).setBackgroundResource(R.color.cal_bg_single_day_right_part);
			currentView.findViewById(R.id.tvHour).setBackgroundResource(R.color.cal_bg_single_day_left_box);
		}
		m_fLineMarked = false;
	}
	
	private void calculateScrollViewHeight() 
	{
		// Only the first call computes the heights; one hour is the row-height dimension, and the
		// day is 24 of those.
		if (m_nScrollViewHeight <= 0) 
		{
			m_nSingleHourHeight = (int)m_resources.getDimension(R.dimen.cal_single_day_row_height);
			m_nScrollViewHeight = m_nSingleHourHeight * 24;
		}
	}
	
	public void setParentOnClickListener(IOnEventClickListener _parentOnClickListner) 
	{
		m_oclParentOnClickListener = _parentOnClickListner;
	}
	
	public static boolean isNextButton(View _view) 
	{
		Logger.enter();
		Object oTag = _view.getTag();
		// The value is compared with TextUtils.equals, so a tag that is merely another String
		// object with the same text still matches.
		if (oTag != null && oTag instanceof String && TextUtils.equals((String) oTag, NEXT_BUTTON_TAG))
			return true;
		
		return false;
	}
	
	public static boolean isPreviousButton(View _view) 
	{
		Logger.enter();
		Object oTag = _view.getTag();
		if (oTag != null && oTag instanceof String && TextUtils.equals((String) oTag, PREVIOUS_BUTTON_TAG))
			return true;

		return false;
	}
	
	public void updateCurrentView() 
	{
		Logger.enter();
		// Reloads the shown day without clearing views first or queuing server fetches.
		showDay(false, eWeeksToPrefetch.NONE, false);
	}

	public void update(CalendarQueueItem _updateCalendarEventsParams) 
	{
		Logger.enter();
		if (m_tTimeOfDayToShow != null)
		{
			// Reloads only if the updated range overlaps the shown day: the day starts no later
			// than the range ends and ends no earlier than it starts. A range from 10:00 to 11:00
			// on the shown day matches, and a range ending on the previous day does not.
			if (m_tCurrentDayStartServerTime.toMillis(true) / 1000L <= _updateCalendarEventsParams.m_lToDateInSeconds 
					&& m_tCurrentDayEndServerTime.toMillis(true) / 1000L >= _updateCalendarEventsParams.m_lFromDateInSeconds)
				showDay(false, eWeeksToPrefetch.NONE, false);
		}
	}

	public Time getLastClickedTime() 
	{
		Logger.enter();
		if(m_tClickedTime == null) 
		{
			Time time = new Time();
			time.setToNow();
			return time;
		}
		// A copy is returned, or the current time when nothing was clicked yet, so callers cannot
		// change the stored time.
		return new Time(m_tClickedTime);
	}

	public void scrollToCurrentTime() 
	{
		Logger.enter();
		m_fScrollToCurrentTime = true;
	}

	/* COMPLIANCE TO INTERFACE IOUTSOURCEDONCLICKLISTENER */
	public void onEventClick(View _v) 
	{
		onEventClick(_v, false);
	}

	public void onEventLongClick(View _v) 
	{
		onEventClick(_v, true);
	}
	
	public void onEventClick(View _v, boolean _fLongClick)
	{
		Logger.enter();
		if (!(_v instanceof VisualEventLayout))
		{
			Logger.e("Nicht instanceof VisualEventLayout!!!");
			return;
		}

		if (m_oclParentOnClickListener == null)
		{
			Logger.e("m_olclParentOnLongClickListener ist null!!!");
			return;
		}

		VisualEventLayout vse = (VisualEventLayout)_v;
		
		// All-day events report no time, while timed events first select the hour row under the
		// touch point and report that hour.
		if (vse.isAllDayEvent())
			m_oclParentOnClickListener.onEventClick(null, vse.getMessage(), _fLongClick, vse.m_lStartdateInSeconds, vse.isAllDayEvent());
		else
		{
			int nHourBelowEvent = getClickedHourByPixPos(vse.getLastYTouchPos());
			// The touch position is turned into an hour index that is clamped to 0 to 23, so the
			// get on the 24 rows stays in range.
			markLineSelected(m_alSingleDayRows.get(nHourBelowEvent));

			m_oclParentOnClickListener.onEventClick(new Time(m_tClickedTime), vse.getMessage(), _fLongClick, vse.m_lStartdateInSeconds, vse.isAllDayEvent());
		}
	}
	
	public void onClickHourField(View _v)
	{
		Logger.enter();
		SingleDayLayoutHourRowTag hourRowHolder = (SingleDayLayoutHourRowTag)_v.getTag();
		// The first tap on a row selects it; a second tap on the already selected row reports an
		// empty slot at that hour with no message.
		if (hourRowHolder.m_fSelected)
		{
			if (m_oclParentOnClickListener == null)
			{
				Logger.e("m_olclParentOnLongClickListener ist null!!!");
				return;
			}
			m_oclParentOnClickListener.onEventClick(new Time(m_tClickedTime), null, false, 0L, false);
		}
		else
			markLineSelected(_v);
	}

	public void onLongClickHourField(View _v)
	{
		Logger.enter();
		if (m_oclParentOnClickListener == null)
		{
			Logger.e("m_olclParentOnLongClickListener ist null!!!");
			return;
		}
		// A long press both selects the row and reports it at once, unlike a short tap.
		markLineSelected(_v);
		
		m_oclParentOnClickListener.onEventClick(new Time(m_tClickedTime), null, true, 0L, false);		
	}
	
	public void stop()
	{
		Logger.enter();
		// Only the shared synchronizer is stopped here.
		if (m_synchronizer != null)
			m_synchronizer.stop();		
	}	
}
