/*
 * Shows one Monday-to-Sunday calendar week as an Android RelativeLayout, with seven day headers, a
 * 24-hour scrolling grid with a current-time marker, and an all-day strip above the grid.
 * showTime, or the next and previous buttons, move the shared week fields (day start, clicked
 * time, and the server-time week start and end) and queue server fetches through ServerComQueue.
 * setEventsArray then reads the week's entries from DBOperations in an AsyncTaskWithTimestamp, has
 * WeekLayoutUtils turn them into VisualEventLayout views while holding the Synchronizer lock, and
 * adds those views on the UI thread. Clicks on events and grid cells become a Time through
 * setClickedTime and are passed to the parent IOnEventClickListener. showTime must run before the
 * buttons are used, because the week Time fields start as null.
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

import com.Renrivo.android.Helpers.DBOperations;
import com.Renrivo.android.Helpers.IObservableScrollViewChangedListener;
import com.Renrivo.android.Helpers.Logger;
import com.Renrivo.android.Helpers.ObservableScrollView;
import com.Renrivo.android.Helpers.StaticMethods;
import com.Renrivo.android.basis.MessageBase;
import com.Renrivo.android.david.David;
import com.Renrivo.android.david.R;

import java.util.ArrayList;

public class WeekLayout extends RelativeLayout implements IObservableScrollViewChangedListener, IOutSourcedOnClickListner, IDynamicCalendarGridViewOnClickListner, IStoppable
{
    // Variables
    private Runnable m_updateCurrentTimeMarkerTimerTask = new Runnable() {
        public void run() 
        {
            Logger.enter("updateCurrentTimeMarkerTimerTask.run()");
            updateCurrentTimeLine();
            // For example, when currentTimeMillis % 60000 is 45000, the delay is 60100 - 45000 =
            // 15100 ms, which lands 100 ms past the next minute.
            m_handler.postDelayed(this, 60100 - (System.currentTimeMillis() % 60000));  // Update on minute + 100 ms to get sure
        }
    };
    
    // Member variables
    private Handler         m_handler                  = new Handler();
    
    private ObservableScrollView     m_svMain                   = null;
    private LayoutInflater  m_layoutInflater           = null;
    private TextView        m_tvTitle                  = null;
    private TextView[]      m_atvDayHeaders            = new TextView[7];
    private ImageView       m_ivCurrentTimeMarker      = null;
    /**
     * Stays -1 until calculateScrollViewHeight sets it to 24 times the hour height, which is the
     * full pixel height of the day grid.
     */
    private int             m_nScrollViewHeight        = -1;
    /**
     * Pixel height of one hour row. getClickedHourByPixPos divides by it and updateCurrentTimeLine
     * adds it to the scroll target.
     */
    private int             m_nSingleHourHeight        = -1;
    /**
     * Computed in updateCurrentTimeLine and applied once by onDraw.
     */
    public int            m_nPositionToScrollTo      = 0;
    /**
     * While true, the next onDraw scrolls to m_nPositionToScrollTo and then clears the flag. It
     * starts true so that the first draw scrolls, and scrollToCurrentTime sets it again.
     */
    private boolean         m_fScrollToCurrentTime     = true;
    private WeekLayoutUtils     m_weekLayoutUtils          = null;
    private LinearLayout[]  m_llaAllDayEvents          = new LinearLayout[7];
    private RelativeLayout  m_rlMainVisualEvents       = null;
    private ScrollView      m_svAllDayEventsWrapper    = null;
    /**
     * Adapters that send view clicks and long clicks back to onEventClick and onEventLongClick of
     * this layout.
     */
    private OutSourcedOnClickListnerClass m_oclEvents          = new OutSourcedOnClickListnerClass(OutSourcedOnClickListnerClass.TYPE_OnEventClickListener, this);
    private OutSourcedOnClickListnerClass m_olclEvents         = new OutSourcedOnClickListnerClass(OutSourcedOnClickListnerClass.TYPE_OnEventLongClickListener, this);
    private IOnEventClickListener    m_oclParentOnClickListener    = null;
    private Button          m_bttnNext                 = null;
    private Button          m_bttnPrevious             = null;
    /**
     * These buttons are never placed in the layout. The real buttons call performClick on them, so
     * an outside listener receives a view whose tag isNextButton or isPreviousButton can
     * recognise.
     */
    private Button          m_bttnDummyPrevious        = new Button(getContext());
    private Button          m_bttnDummyNext            = new Button(getContext());
    private DBOperations    m_dbOperations             = new DBOperations(getContext());
    /**
     * Midnight of the displayed day. It decides which week is shown and which week the marker
     * belongs to, and stays null until showTime.
     */
    private Time            m_tCurrentDayStart         = null;
    /**
     * Last selected cell or event time. Copies of it go to the parent listener, and its hour sets
     * the scroll target.
     */
    private Time            m_tClickedTime      = null;
    /**
     * Local Monday of the displayed week, recomputed in setEventsArray. It is the base for the
     * header texts, the title and setClickedTime.
     */
    private Time            m_tCurrentWeekStart        = null;  // To display
    /**
     * Together with the end field it spans seven days in server time. This span is used for the
     * database query, the server queue entries and the overlap test in update.
     */
    private Time            m_tCurrentWeekStartServerTime      = null;    // to get data from DB
    private Time            m_tCurrentWeekEndServerTime        = null;    // to get data from DB
    private String[]        m_straDays                 = null;
    private String[]        m_straMonths               = null;
    /**
     * Week-and-year number of the last shown week. The initial -1 makes the first showTime count
     * as a new week.
     */
    private int             m_nLastWeekNumber          = -1;
    private Synchronizer    m_synchronizer             = new Synchronizer();
    /**
     * Set by the async task's stop(), so the next showWeek clears old views even when the week is
     * unchanged.
     */
    private boolean         m_fHasBeenStopped          = false;
    private static final String NEXT_BUTTON_TAG        = "next";
    private static final String PREVIOUS_BUTTON_TAG    = "previous";
    private Resources       m_resources                = null;
    private DynamicCalendarGridView     m_dcgvWeekLayout               = null;
    
    /**
     * Chooses which neighbouring weeks showWeek also queues for a server fetch, next to the
     * current week.
     */
    public  enum eWeeksToPrefetch       { PREVIOUS,                 NEXT,                 BOTH,                 NONE };
    
    /**
     * Each constructor passes its arguments to super and then runs initLayout, so every instance
     * is fully wired before use.
     */
    public WeekLayout(Context _context) 
    {
        super(_context);
        initLayout(_context);
    }

    public WeekLayout(Context _context, AttributeSet _attrs) 
    {
        super(_context, _attrs);
        initLayout(_context);
    }

    public WeekLayout(Context _context, AttributeSet _attrs, int _defStyle) 
    {
        super(_context, _attrs, _defStyle);
        initLayout(_context);
    }
    
    // Methods
    private void initLayout(Context _context)
    {
        Logger.enter();
        m_resources = getResources();
        m_dbOperations.openDb();
        m_layoutInflater = (LayoutInflater) _context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with this view as the root attaches the children directly, which the
        // findViewById calls below rely on.
        m_layoutInflater.inflate(R.layout.cal_week_layout, this);
        
        // Set with for left header spacer:
        View vHeaderLeftSpacer = findViewById(R.id.vHeaderLeftSpacer);
        ViewGroup.LayoutParams lp = vHeaderLeftSpacer.getLayoutParams();
        // The spacer takes the width of the hour column, so the day headers line up with the day
        // columns below them.
        lp.width = David.m_nCalendarLeftBoxWidth;
        vHeaderLeftSpacer.setLayoutParams(lp);
        
        // Get ui elements:
        m_ivCurrentTimeMarker = (ImageView) findViewById(R.id.ivCurrentTimeMarker);
        m_tvTitle = (TextView) findViewById(R.id.tvTitle);
        
        m_svMain = (ObservableScrollView) findViewById(R.id.svMain);
        // Hide scrollbar:
        m_svMain.setVerticalScrollBarEnabled(false);
        m_svMain.setBackgroundResource(R.color.cal_bg_week_right_part);
        m_bttnNext = (Button) findViewById(R.id.bttnNext);
        m_bttnPrevious = (Button) findViewById(R.id.bttnPrevious);
        m_rlMainVisualEvents = (RelativeLayout) findViewById(R.id.rlMainVisualEvents);
        m_svAllDayEventsWrapper = (ScrollView) findViewById(R.id.svAllDayEventsWrapper);
        m_svAllDayEventsWrapper.setVerticalScrollBarEnabled(false);
        StaticMethods.setOverScrollMode(m_svAllDayEventsWrapper);
        m_dcgvWeekLayout = (DynamicCalendarGridView) findViewById(R.id.dcgvWeekLayout);
        m_dcgvWeekLayout.setOnHourFieldClickListner(this);
        
        // Set with for left spacer in llAllDayEvents:
        View vAllDayEventsLeftSpacer = findViewById(R.id.vAllDayEventsLeftSpacer);
        lp = vAllDayEventsLeftSpacer.getLayoutParams();
        lp.width = David.m_nCalendarLeftBoxWidth;
        // A height of 1 keeps the spacer in the row while it takes almost no vertical space.
        lp.height = 1;
        vAllDayEventsLeftSpacer.setLayoutParams(lp);
        
        // Fill array:
        m_llaAllDayEvents[0] = (LinearLayout) findViewById(R.id.llAllDayEvents0);
        m_llaAllDayEvents[1] = (LinearLayout) findViewById(R.id.llAllDayEvents1);
        m_llaAllDayEvents[2] = (LinearLayout) findViewById(R.id.llAllDayEvents2);
        m_llaAllDayEvents[3] = (LinearLayout) findViewById(R.id.llAllDayEvents3);
        m_llaAllDayEvents[4] = (LinearLayout) findViewById(R.id.llAllDayEvents4);
        m_llaAllDayEvents[5] = (LinearLayout) findViewById(R.id.llAllDayEvents5);
        m_llaAllDayEvents[6] = (LinearLayout) findViewById(R.id.llAllDayEvents6);
        
        // Set listeners:
        m_bttnNext.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View _v)
            {
                // The selection is cleared before the week moves, because the stored selected day
                // index belongs to the old week. The outside listener is notified only after the
                // new week has been set.
                unmarkSelectedHourField();
                showNextWeek();
                m_bttnDummyNext.performClick();
            }
        });

        m_bttnPrevious.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View _v)
            {
                unmarkSelectedHourField();
                showPreviousWeek();
                m_bttnDummyPrevious.performClick();
            }
        });
        
        m_svMain.setChangedListener(this);
        
        // Calculate singe vie widths:
        LinearLayout.LayoutParams lllp = new LinearLayout.LayoutParams(David.m_nCalendarWeekLayoutDayWidth, LayoutParams.WRAP_CONTENT);
        for (LinearLayout ll : m_llaAllDayEvents)
        {
            ll.setLayoutParams(lllp);
        }

        // Sets the hour heights that the marker, scroll and click calculations need.
        // setHourHeaders fills m_atvDayHeaders for setDayHeaderTexts.
        calculateScrollViewHeight();
        setHourHeaders();

        m_weekLayoutUtils = new WeekLayoutUtils();
    }
    
    public void setNextButtonOnClickListener(OnClickListener _ocl)
    {
        Logger.enter();
        m_bttnDummyNext.setOnClickListener(_ocl);
        m_bttnDummyNext.setTag(NEXT_BUTTON_TAG);
    }
    
    public void setPreviousButtonOnClickListener(OnClickListener _ocl)
    {
        Logger.enter();
        m_bttnDummyPrevious.setOnClickListener(_ocl);
        m_bttnDummyPrevious.setTag(PREVIOUS_BUTTON_TAG);
    }
    
    public void removeAllEvents()
    {
        Logger.enter();
        for (LinearLayout ll : m_llaAllDayEvents)
        {
            ll.removeAllViews();
        }

        m_rlMainVisualEvents.removeAllViews();
    }
    
    /**
     * Updates headers and title at once, then loads and lays out the week's events in the
     * background and adds the views in onPostExecute.
     */
    private void setEventsArray()
    {
        Logger.enter();
        try
        {
            // Copies are taken on the UI thread, so a later week change that shifts the fields in
            // place does not alter the range this task queries.
            final Time tCurrentWeekStartServerTime = new Time(m_tCurrentWeekStartServerTime);
            final Time tCurrentWeekEndServerTime = new Time(m_tCurrentWeekEndServerTime);
            m_tCurrentWeekStart = StaticMethods.getPreceedingMonday(m_tCurrentDayStart, true);
            setDayHeaderTexts();
            setTitle();
            AsyncTaskWithTimestamp at = new AsyncTaskWithTimestamp()
            {
                protected Void doInBackground(Object... _params)
                {
                    Logger.enter();
                    try
                    {
                        // The query runs before the lock is requested, so overlapping tasks can
                        // each query the database.
                        final ArrayList<MessageBase> alMessages = m_dbOperations.GetCalendarEntries(tCurrentWeekStartServerTime, tCurrentWeekEndServerTime, David.m_settings.ID);

                        WeekLayout wl = (WeekLayout) _params[0];
                        Time tTimeToShow = (Time) _params[1];

                        // When another task holds the lock, this sets the shared cancel flag, so
                        // that task's remaining onPostExecute steps stop at their next check.
                        if (m_synchronizer.isLocked())
                        {
                            wl.m_weekLayoutUtils.m_fCancelled = true;
                        }

                        // When waitForLock returns false, the task marks itself cancelled and
                        // changes nothing. m_fGotLock stays false, so onPostExecute will not
                        // unlock.
                        if (!m_synchronizer.waitForLock(this, 50, m_lTimeStampInMillis))
                        {
                            this.m_fCanceled = true;
                        }
                        else
                        {
                            m_fGotLock = true;
                            // Clears the shared flag after taking the lock, so this task's own
                            // view steps run.
                            wl.m_weekLayoutUtils.m_fCancelled = false;
                            // A null result becomes an empty list, so the build still runs and the
                            // week shows no events.
                            if (alMessages == null)
                            {
                                wl.m_weekLayoutUtils.setEventsArray(new ArrayList<MessageBase>());
                            }
                            else
                            {
                                wl.m_weekLayoutUtils.setEventsArray(alMessages);
                            }

                            wl.m_weekLayoutUtils.buildVisualEventsArray(tTimeToShow);
                        }
                    }
                    catch (Exception _e)
                    {
                        // Releases the lock here and clears m_fGotLock, so the cancelled branch of
                        // onPostExecute does not unlock a second time.
                        this.m_fCanceled = true;
                        if (m_fGotLock)
                        {
                            m_synchronizer.unlock();
                            m_fGotLock = false;
                        }

                        Logger.e("Ausnahme 083_0001:" + _e);
                    }

                    return null;
                }

                protected void onPostExecute(Void _result)
                {
                    Logger.enter();
                    // A cancelled task leaves the views untouched and only gives back a lock it
                    // still holds.
                    if (this.m_fCanceled)
                    {
                        if (m_fGotLock)
                        {
                            m_synchronizer.unlock();
                        }
                    }
                    else
                    {
                        try
                        {
                            // Each step checks the shared flag again, so a stop() or a newer task
                            // arriving in between halts the remaining steps. For example, a cancel
                            // after removeAllEvents leaves the grid empty and hidden.
                            if (!m_weekLayoutUtils.m_fCancelled)
                            {
                                removeAllEvents();
                            }

                            if (!m_weekLayoutUtils.m_fCancelled)
                            {
                                addAllDayEvents();
                            }

                            if (!m_weekLayoutUtils.m_fCancelled)
                            {
                                addAllNormalEvents();
                            }

                            if (!m_weekLayoutUtils.m_fCancelled)
                            {
                                m_rlMainVisualEvents.setVisibility(VISIBLE);
                            }
                        }
                        catch (Exception _e)
                        {
                            Logger.e("Ausnahme 083_0002: ", _e);
                        }
                        finally
                        {
                            // Runs even when adding views throws, so the lock taken in
                            // doInBackground is always given back on this path.
                            if (m_fGotLock)
                            {
                                m_synchronizer.unlock();
                            }
                        }

                        super.onPostExecute(_result);
                    }
                }
                
                @Override
                public void stop()
                {
                    // Acts only while the task holds the lock. Setting m_fHasBeenStopped makes the
                    // next showWeek clear and hide the views before loading again.
                    if (this.m_fGotLock)
                    {
                        Logger.enter("WL asyncTask stop()");
                        this.m_fCanceled = true;
                        m_fHasBeenStopped = true;
                        m_weekLayoutUtils.m_fCancelled = true;
                    }
                }
            };

            // The timestamp is passed to waitForLock in doInBackground.
            at.m_lTimeStampInMillis = System.currentTimeMillis();
            // params[0] is this layout and params[1] is the m_tCurrentDayStart object itself, not
            // a copy.
            at.execute(this, m_tCurrentDayStart);
        }
        catch (Exception _e)
        {
            Logger.e("Ausnahme 083_0003: ", _e);
        }
        // The marker is updated right away and does not wait for the task.
        updateCurrentTimeLine();
    }

    /**
     * Loads the short day names once, then writes "name. day-of-month" into each of the seven
     * headers. Normalizing after each increment rolls the day over month ends, for example 30, 31,
     * 1, 2. The name array must hold at least seven entries.
     */
    private void setDayHeaderTexts()
    {
        if (m_straDays == null)
        {
            m_straDays = David.getLangParser().getTextArray("SERIE_DAYS_SHORT_STARTING_MONDAY");
        }
        
        Time time = new Time(m_tCurrentWeekStart);
        int i = 0;
        do
        {
            TextView tvDayHeader = m_atvDayHeaders[i];
            tvDayHeader.setText(m_straDays[i] + ". " + time.format("%d"));
            ++time.monthDay;
            time.normalize(true);
            ++i;
        } while (i < 7);
    }
    
    private void setTitle()
    {
        Logger.enter();
        // Displays narrower than 720 pixels use the shorter title format.
        if (David.getDisplayWidth() < 720)
        {
            setTitleNarrow();
        }
        else
        {
            setTitleWide();
        }
    }
    
    /**
     * When the week stays in one month, the title is "month yyyy". When it crosses a month in the
     * same year, it is "start month - end month yyyy". When it crosses a year, each month gets a
     * two-digit year, as "start month 'yy - end month 'yy".
     */
    private void setTitleNarrow()
    {
        Logger.enter();
        if (m_straMonths == null) { m_straMonths = David.getLangParser().getTextArray("SERIE_MONTH_NAMES"); }
        
        String strDate = m_straMonths[m_tCurrentWeekStart.month];
        
        Time time2 = new Time(m_tCurrentWeekStart);
        // Adding 6 days gives the Sunday of the week, and normalize turns an overflowing monthDay
        // into the correct month and year.
        time2.monthDay += 6;
        time2.normalize(true);
        if (time2.month != m_tCurrentWeekStart.month)
        {
            if (time2.year != m_tCurrentWeekStart.year)
            {
                strDate += " '" + m_tCurrentWeekStart.format("%y");
                strDate += " - " + m_straMonths[time2.month] + " '" + time2.format("%y");
            }
            else
            {
                strDate += " - " + m_straMonths[time2.month] + " " + time2.format("%Y");
            }
        }
        else
        {
            strDate += " " + m_tCurrentWeekStart.format("%Y");
        }
        
        m_tvTitle.setText(strDate);
    }
    
    /**
     * Always "month yyyy" for the Monday, followed by " - end month yyyy" only when the Sunday
     * falls in another month.
     */
    private void setTitleWide()
    {
        Logger.enter();
        if (m_straMonths == null) { m_straMonths = David.getLangParser().getTextArray("SERIE_MONTH_NAMES"); }
        
        String strDate = m_straMonths[m_tCurrentWeekStart.month] + " " + m_tCurrentWeekStart.format("%Y");
        
        Time time2 = new Time(m_tCurrentWeekStart);
        time2.monthDay += 6;
        time2.normalize(true);
        if (time2.month != m_tCurrentWeekStart.month)
        {
            strDate += " - " + m_straMonths[time2.month] + " " + time2.format("%Y");
        }
        
        m_tvTitle.setText(strDate);
    }
    
    /**
     * Places the marker on today's column when today is in the shown week and hides it otherwise.
     * While a scroll is pending, it also works out a scroll offset from the clicked time.
     */
    private void updateCurrentTimeLine()
    {
        Logger.enter();
        if (m_tCurrentDayStart != null)
        {
            int nTopMarginInPixels;
            int nCurrentTimeInMinutes;
            // Set current time marker:
            Time tNow = new Time();
            tNow.setToNow();
            nCurrentTimeInMinutes = (tNow.hour * 60) + tNow.minute;
            // The time of day scales to the grid height. For example, with 60 px hours the grid is
            // 1440 px, and 13:30 is 810 minutes, so the marker sits at 810 px plus 1 dip.
            nTopMarginInPixels = m_nScrollViewHeight * nCurrentTimeInMinutes / (24 * 60) + (int) StaticMethods.getPxFromDip(1, m_resources);
            
            if (this.isInSameWeek(tNow, m_tCurrentDayStart))
            {
                m_ivCurrentTimeMarker.setVisibility(View.VISIBLE);
                
                // Calculate day:
                int nIndex = tNow.weekDay;
                // Time.weekDay counts from Sunday = 0. This turns it into a Monday-first column:
                // Sunday becomes 6 and every other day drops by 1, so Wednesday (3) becomes 2.
                if (nIndex == 0)
                {
                    nIndex = 6;
                }
                else
                {
                    --nIndex;
                }
                
                // For example, with a 50 px hour column and 100 px days, column 2 starts at 50 +
                // 200 = 250 px.
                int nLeftMargin = David.m_nCalendarLeftBoxWidth + David.m_nCalendarWeekLayoutDayWidth * nIndex;
            
                RelativeLayout.LayoutParams rllp = (RelativeLayout.LayoutParams) m_ivCurrentTimeMarker.getLayoutParams();
                rllp.width = David.m_nCalendarWeekLayoutDayWidth;
                rllp.setMargins(nLeftMargin, nTopMarginInPixels, 0, 0);
                m_ivCurrentTimeMarker.setLayoutParams(rllp);
            }
            else { m_ivCurrentTimeMarker.setVisibility(View.GONE); }
            
            // Scroll to position:
            if (m_fScrollToCurrentTime)
            {
                // This uses m_tClickedTime, not the current time. showTime sets that field
                // together with m_tCurrentDayStart, so it is not null here.
                nCurrentTimeInMinutes = (m_tClickedTime.hour * 60) + m_tClickedTime.minute;
                nTopMarginInPixels = m_nScrollViewHeight * nCurrentTimeInMinutes / (24 * 60) + (int) StaticMethods.getPxFromDip(1, m_resources);
                // Puts the target time near mid-screen. For example, 810 px with an 800 px display
                // and 60 px hours gives 810 - 400 + 60 = 470.
                m_nPositionToScrollTo = nTopMarginInPixels - David.getDisplayHeigth() / 2 + m_nSingleHourHeight;
            }
        }
    }
    
    private boolean isInSameWeek(Time _tTime1, Time _tTime2)
    {
        Logger.enter();
        // Two times share a week when their preceding Mondays give the same millisecond value. A
        // null argument gives false.
        if (_tTime1 != null && _tTime2 != null && (StaticMethods.getPreceedingMonday(_tTime1).toMillis(true) == StaticMethods.getPreceedingMonday(_tTime2).toMillis(true))) { return true; }
        return false;
    }
    
    /**
     * Every timed event view gets the grid layout parameters and both click listeners before it is
     * added to the grid container.
     */
    private void addAllNormalEvents()
    {
        Logger.enter();
        ArrayList<VisualEventLayout> alVisualEvents = m_weekLayoutUtils.getVisualEvents();
        if (m_oclEvents == null) { Logger.e("m_oclEvents ist noch null!!!"); }
        if (m_olclEvents == null) { Logger.e("m_olclEvents ist noch null!!!"); }
        for (VisualEventLayout vse : alVisualEvents)
        {
            vse.setLayoutParams(VisualEventLayout.eLayoutParamTypes.ALL_OTHERS);
            vse.setOnClickListener(m_oclEvents);
            vse.setOnLongClickListener(m_olclEvents);
            m_rlMainVisualEvents.addView(vse);
        }
        Logger.i("Done adding normal views");
    }
    
    /**
     * Shows the all-day strip only when there are all-day events. Each view is put in the column
     * given by m_nWeekDay, and the strip is sized to the busiest day.
     */
    private void addAllDayEvents()
    {
        Logger.enter();
        ArrayList<VisualEventLayout> alAllDayVisualEvents = m_weekLayoutUtils.getAllDayVisualEvents();
        if (alAllDayVisualEvents.size() != 0)
        {
            m_svAllDayEventsWrapper.setVisibility(View.VISIBLE);
            if (m_oclEvents == null) { Logger.e("m_oclEvents ist noch null!!!"); }
            if (m_olclEvents == null) { Logger.e("m_olclEvents ist noch null!!!"); }
            int[] nNumberOfEvents = new int[7];
            for (VisualEventLayout vse : alAllDayVisualEvents)
            {
                vse.setLayoutParams(VisualEventLayout.eLayoutParamTypes.WEEK_VIEW_ALL_DAY);
                vse.setOnClickListener(m_oclEvents);
                vse.setOnLongClickListener(m_olclEvents);
                vse.setVisibility(VISIBLE);
                try
                {
                    // A m_nWeekDay outside 0 to 6 throws on the array access. The exception is
                    // logged and that view is skipped, so the count below is not raised for it.
                    m_llaAllDayEvents[vse.m_nWeekDay].addView(vse);
                    ++nNumberOfEvents[vse.m_nWeekDay];
                }
                catch (Exception e)
                {
                    Logger.e("vse-Tag war nicht 0-6 sondern: " + vse.m_nWeekDay);
                }
            }
            
            // Adjust height of scroll view of all day field:
            int nMaxNumberOfAllDayEvents = 0;
            for (int i = 0; i < 7; ++i)
            {
                if (nNumberOfEvents[i] > nMaxNumberOfAllDayEvents) { nMaxNumberOfAllDayEvents = nNumberOfEvents[i]; }
            }
            
            ViewGroup.LayoutParams lp = m_svAllDayEventsWrapper.getLayoutParams();
            // If any day has more than three all-day events, the strip is capped at three event
            // heights and scrolls. For example, five events on one day give a height of 3 times
            // the minimum event height.
            if (nMaxNumberOfAllDayEvents > 3)
            {
                lp.height = VisualEventLayout.getMinEventHeigth() * 3;
                m_svAllDayEventsWrapper.setPadding(0, 0, 0, 3);
            }
            else
            {
                lp.height = LayoutParams.WRAP_CONTENT;
                m_svAllDayEventsWrapper.setPadding(0, 0, 0, 0);
            }
            
            m_svAllDayEventsWrapper.setLayoutParams(lp);
        }
        else
        {
            m_svAllDayEventsWrapper.setVisibility(View.GONE);
        }
    }
    
    /**
     * Collects the seven day-header TextViews into m_atvDayHeaders in Monday-first order and gives
     * each one the day-column width.
     */
    private void setHourHeaders()
    {
        Logger.enter();
        setSingleHourHeader(R.id.tvDayHeader0, 0);
        setSingleHourHeader(R.id.tvDayHeader1, 1);
        setSingleHourHeader(R.id.tvDayHeader2, 2);
        setSingleHourHeader(R.id.tvDayHeader3, 3);
        setSingleHourHeader(R.id.tvDayHeader4, 4);
        setSingleHourHeader(R.id.tvDayHeader5, 5);
        setSingleHourHeader(R.id.tvDayHeader6, 6);
    }
    
    private void setSingleHourHeader(int _nTvResourceId, int _nIndex)
    {
        TextView tvCurrent = (TextView) findViewById(_nTvResourceId);
        LinearLayout.LayoutParams lllp = (LinearLayout.LayoutParams)tvCurrent.getLayoutParams();
        lllp.width = David.m_nCalendarWeekLayoutDayWidth;
        tvCurrent.setLayoutParams(lllp);
        m_atvDayHeaders[_nIndex] = tvCurrent;
    }
    
    /**
     * Turns a vertical pixel offset in the grid into an hour from 0 to 23. With 60 px hours, 150
     * gives 2, 1500 gives 25 which is clamped to 23, and -90 gives -1 which returns 0.
     */
    private int getClickedHourByPixPos(int _nPixPos)
    {
        Logger.enter();
        int nHour = _nPixPos / m_nSingleHourHeight;
        if (nHour < 0)
        {
            // This should never happen!!!
            Logger.e("Die Stunde ist kleiner 0, obwohl es sich nicht um ein AllDayEvent handelt. Das haette eigentlich nicht passieren duerfen!");
            return 0;
        }
        else
        {
            return Math.min(_nPixPos / m_nSingleHourHeight, 23);
        }
    }
    
    /**
     * Sets the clicked time, highlights the day header and selects the matching grid cell. The
     * grid cell selection is what unmarkSelectedHourField later reads back.
     */
    private void markFieldSelected(int _nDayIndex, int _nHourIndex)
    {
        Logger.enter();
        setClickedTime(_nDayIndex, _nHourIndex);
        markHeaderFieldSelected(_nDayIndex);
        
        m_dcgvWeekLayout.setSelection(_nDayIndex, _nHourIndex);
    }
    
    private void markHeaderFieldSelected(int _nDayIndex)
    {
        Logger.enter();
        // Resets every other header first, so only one header stays highlighted.
        unmarkAllHeaderFields(_nDayIndex);
        m_atvDayHeaders[_nDayIndex].setBackgroundResource(R.color.cal_bg_single_day_left_box_selected);
    }
    
    private void unmarkAllHeaderFields(int _nDayIndex)
    {
        Logger.enter();
        for (int i = 0; i < m_atvDayHeaders.length; ++i)
        {
            if (i != _nDayIndex)
            {
                m_atvDayHeaders[i].setBackgroundResource(R.color.cal_bg_single_day_left_box);
            }
        }
    }
    
    /**
     * Reads the row dimension only while the height is still unset, so repeated calls keep the
     * first value.
     */
    private void calculateScrollViewHeight()
    {
        if (m_nScrollViewHeight <= 0)
        {
            m_nSingleHourHeight = (int)m_resources.getDimension(R.dimen.cal_week_row_height);
            m_nScrollViewHeight = m_nSingleHourHeight * 24;
        }
    }
    
    public void startUpdateCurrentTimeline()
    {
        Logger.enter();
        updateCurrentTimeLine();
        // Removing pending callbacks first means that calling start several times never leaves two
        // timers running.
        m_handler.removeCallbacks(m_updateCurrentTimeMarkerTimerTask);
        m_handler.postDelayed(m_updateCurrentTimeMarkerTimerTask, 60100 - (System.currentTimeMillis() % 60000));
    }
    
    public void stopUpdateCurrentTimeline()
    {
        Logger.enter();
        m_handler.removeCallbacks(m_updateCurrentTimeMarkerTimerTask);
    }
    
    public void setParentOnClickListener(IOnEventClickListener _oclParentOnClickListner)
    {
        m_oclParentOnClickListener = _oclParentOnClickListner;
    }
    
    public static boolean isNextButton(View _view)
    {
        Logger.enter();
        Object oTag = _view.getTag();
        if (oTag != null && oTag instanceof String && TextUtils.equals((String)oTag, NEXT_BUTTON_TAG))
        {
            return true;
        }
        
        return false;
    }
    
    public static boolean isPreviousButton(View _view)
    {
        Logger.enter();
        Object oTag = _view.getTag();
        if (oTag != null && oTag instanceof String && TextUtils.equals((String)oTag, PREVIOUS_BUTTON_TAG))
        {
            return true;
        }
        
        return false;
    }
    
    public void updateCurrentView()
    {
        Logger.enter();
        showWeek(false, eWeeksToPrefetch.NONE);
    }
    
    /**
     * Reloads only when the queue item range overlaps the shown server-time week, meaning it ends
     * after the week start and starts before the week end, all in seconds. For example, an item
     * from Sunday to Tuesday overlapping the week's Monday triggers a reload.
     */
    public void update(CalendarQueueItem _updateCalendarEventsParams)
    {
        Logger.enter();
        if (m_tCurrentDayStart != null && _updateCalendarEventsParams.m_lToDateInSeconds > (m_tCurrentWeekStartServerTime.toMillis(true) / 1000) && (m_tCurrentWeekEndServerTime.toMillis(true) / 1000) > _updateCalendarEventsParams.m_lFromDateInSeconds)
        {
            showWeek(false, eWeeksToPrefetch.NONE);
        }
    }
    
    /**
     * Shows the week that contains the given time. The day start sets the week, and the full time
     * is kept as the clicked time for scrolling and cell selection.
     */
    public void showTime(Time _tTimeOfWeekDayToShow)
    {
        Logger.enter();
        m_tCurrentDayStart = StaticMethods.getDayStart(_tTimeOfWeekDayToShow);
        m_tClickedTime = new Time(_tTimeOfWeekDayToShow);
        // isNewWeekNumber also stores the new week number, so it is called only once per showTime.
        if (isNewWeekNumber(_tTimeOfWeekDayToShow))
        {
            // The local Monday is turned into server time, and the end is that value plus seven
            // days, normalized.
            m_tCurrentWeekStartServerTime = StaticMethods.convertUTCToServerTime(StaticMethods.getPreceedingMonday(m_tCurrentDayStart, true), true);
            m_tCurrentWeekEndServerTime = new Time(m_tCurrentWeekStartServerTime);
            m_tCurrentWeekEndServerTime.monthDay += 7;
            m_tCurrentWeekEndServerTime.normalize(true);
            showWeek(true, eWeeksToPrefetch.NONE);
        }
        else
        {
            showWeek(false, eWeeksToPrefetch.NONE);
        }
    }
    
    /**
     * Returns if the _tTimeOfDayToShow is in a different week than the last one.
     */
    private boolean isNewWeekNumber(Time _tTimeOfDayToShow)
    {
        // The stored number is replaced on every change, so a second call for the same week
        // returns false.
        Logger.enter();
        int nNewWeekNumber = StaticMethods.getWeekAndYearNumberForWeekStartingMonday(_tTimeOfDayToShow);
        if (nNewWeekNumber != m_nLastWeekNumber)
        {
            m_nLastWeekNumber = nNewWeekNumber;
            return true;
        }

        return false;
    }
    
    /**
     * For a new week, or after a task was stopped, it hides and clears the old views first. For a
     * new week it also queues the server fetch, then it always reloads from the database through
     * setEventsArray.
     */
    private void showWeek(boolean _fDifferentWeek, eWeeksToPrefetch _eWeeksToPrefetch)
    {
        Logger.enter();
        if (_fDifferentWeek || m_fHasBeenStopped)
        {
            m_fHasBeenStopped = false;
            m_rlMainVisualEvents.setVisibility(View.INVISIBLE);
            m_svAllDayEventsWrapper.setVisibility(View.GONE);
            
            removeAllEvents();
        }
        
        if (_fDifferentWeek)
        {
            ServerComQueue.addItemToQueue(m_tCurrentWeekStartServerTime, m_tCurrentWeekEndServerTime);
            if (_eWeeksToPrefetch != eWeeksToPrefetch.NONE)
            {
                Time tStart = new Time(m_tCurrentWeekStartServerTime);
                Time tEnd = new Time(m_tCurrentWeekEndServerTime);

                // The neighbour ranges are built on copies, so the current week fields are not
                // changed.
                switch (_eWeeksToPrefetch)
                {
                    case NEXT:
                    {
                        tStart.monthDay += 7;
                        tStart.normalize(true);
                        tEnd.monthDay += 7;
                        tEnd.normalize(true);
                        ServerComQueue.addItemToQueue(tStart, tEnd);
                        break;
                    }
                    case PREVIOUS:
                    {
                        tStart.monthDay -= 7;
                        tStart.normalize(true);
                        tEnd.monthDay -= 7;
                        tEnd.normalize(true);
                        ServerComQueue.addItemToQueue(tStart, tEnd);
                            break;
                        }
                    case BOTH:
                    {
                        tStart.monthDay += 7;
                        tStart.normalize(true);
                        tEnd.monthDay += 7;
                        tEnd.normalize(true);
                        ServerComQueue.addItemToQueue(tStart, tEnd);

                        // Because tStart and tEnd were already moved forward 7 days, subtracting
                        // 14 lands on the week before the current one.
                        tStart.monthDay -= 14;
                        tStart.normalize(true);
                        tEnd.monthDay -= 14;
                        tEnd.normalize(true);
                        ServerComQueue.addItemToQueue(tStart, tEnd);
                            break;
                        }
                    case NONE:
                        break;
                    default:
                        Logger.e("Wert " + _eWeeksToPrefetch.name() + " ist nicht implementiert!");
                        break;
                }
            }
        }

        setEventsArray();
    }

    /**
     * Moves all four week Time fields forward by seven days and stores the new week number
     * directly, so a later showTime for this week does not count as a change. m_tCurrentWeekStart
     * is recomputed from the day start inside setEventsArray.
     */
    private void showNextWeek()
    {
        Logger.enter();
        m_rlMainVisualEvents.setVisibility(View.INVISIBLE);
        m_svAllDayEventsWrapper.setVisibility(View.GONE);
        
        m_tCurrentWeekStartServerTime.monthDay += 7;
        m_tCurrentWeekStartServerTime.normalize(true);
        m_tCurrentWeekEndServerTime.monthDay += 7;
        m_tCurrentWeekEndServerTime.normalize(true);
        
        m_tCurrentDayStart.monthDay += 7;
        m_tCurrentDayStart.normalize(true);
        m_tClickedTime.monthDay += 7;
        m_tClickedTime.normalize(true);
        m_nLastWeekNumber = StaticMethods.getWeekAndYearNumberForWeekStartingMonday(m_tClickedTime);
        showWeek(true, eWeeksToPrefetch.NEXT);
    }
    
    /**
     * Mirror of showNextWeek, going back seven days and asking for the previous week to be
     * prefetched.
     */
    private void showPreviousWeek()
    {
        Logger.enter();
        m_rlMainVisualEvents.setVisibility(View.INVISIBLE);
        m_svAllDayEventsWrapper.setVisibility(View.GONE);
        
        m_tCurrentWeekStartServerTime.monthDay -= 7;
        m_tCurrentWeekStartServerTime.normalize(true);
        m_tCurrentWeekEndServerTime.monthDay -= 7;
        m_tCurrentWeekEndServerTime.normalize(true);
        
        m_tCurrentDayStart.monthDay -= 7;
        m_tCurrentDayStart.normalize(true);
        m_tClickedTime.monthDay -= 7;
        m_tClickedTime.normalize(true);
        m_nLastWeekNumber = StaticMethods.getWeekAndYearNumberForWeekStartingMonday(m_tClickedTime);
        showWeek(true, eWeeksToPrefetch.PREVIOUS);
    }
    
    
    @Override
    public void onEventClick(View _v)  // short click
    {
        this.onEventClick(_v, false);
    }
    
    @Override
    public void onEventLongClick(View _v)
    {
        this.onEventClick(_v, true);
    }
    
    /**
     * Forwards an event click to the parent. All-day events send a null time. Timed events first
     * select the cell under the last touch and send a copy of the resulting clicked time.
     */
    private void onEventClick(View _v, boolean _fLongClick)
    {
        Logger.enter();
        if (!(_v instanceof VisualEventLayout))
        {
            Logger.e("Nicht instanceof VisualEventLayout!!!");
        }
        else if (m_oclParentOnClickListener == null)
        {
            Logger.e("m_olclParentOnLongClickListener ist null!!!");
        }
        else
        {
            VisualEventLayout vse = (VisualEventLayout) _v;
            if (vse.isAllDayEvent())
            {
                m_oclParentOnClickListener.onEventClick(null, vse.getMessage(), _fLongClick, vse.m_lStartdateInSeconds, vse.isAllDayEvent());
            }
            else
            {
                // The event's last recorded touch y position is converted to an hour with the same
                // row height that the grid uses.
                int nHourBelowEvent = getClickedHourByPixPos(vse.getLastYTouchPos());
                markFieldSelected(vse.m_nWeekDay, nHourBelowEvent);
                m_oclParentOnClickListener.onEventClick(new Time(m_tClickedTime), vse.getMessage(), _fLongClick, vse.m_lStartdateInSeconds, vse.isAllDayEvent());
            }
        }
    }
    
    @Override
    public void onFirstClickHourField(int _nDayIndex, int _nHourIndex)
    {
        Logger.enter();
        if (m_oclParentOnClickListener == null)
        {
            Logger.e("m_olclParentOnLongClickListener ist null!!!");
        }
        else
        {
            markHeaderFieldSelected(_nDayIndex);
            setClickedTime(_nDayIndex, _nHourIndex);
        }
    }
    
    @Override
    public void onSecondClickHourField(int _nDayIndex, int _nHourIndex)
    {
        Logger.enter();
        if (m_oclParentOnClickListener == null)
        {
            Logger.e("m_olclParentOnLongClickListener ist null!!!");
        }
        else
        {
            setClickedTime(_nDayIndex, _nHourIndex);
            m_oclParentOnClickListener.onEventClick(new Time(m_tClickedTime), null, false, 0, false);
        }
    }
    
    @Override
    public void onLongClickHourField(int _nDayIndex, int _nHourIndex)
    {
        Logger.enter();
        if (m_oclParentOnClickListener == null)
        {
            Logger.e("m_olclParentOnLongClickListener ist null!!!");
        }
        else
        {
            setClickedTime(_nDayIndex, _nHourIndex);
            m_oclParentOnClickListener.onEventClick(new Time(m_tClickedTime), null, true, 0, false);  // true == long click
        }
    }
    
    @Override
    public void onScrollChanged(
            ObservableScrollView _observableScrollView, int _nX, int _nY, int _nOldX, int _nOldY)
    {
        // Any scroll of the grid clears the current cell selection.
        unmarkSelectedHourField();
    }

    @Override
    public void onDraw()
    {
        if (m_fScrollToCurrentTime)
        {
            m_svMain.scrollTo(0, m_nPositionToScrollTo);
            m_fScrollToCurrentTime = false;
        }
    }
    
    /**
     * Returns a copy, so callers cannot change the stored time. When nothing has been clicked yet,
     * it returns the current time.
     */
    public Time getLastClickedTime()
    {
        Logger.enter();
        if (m_tClickedTime == null)
        {
            Time time = new Time();
            time.setToNow();
            return time;
        }
        else
        {
            return new Time(m_tClickedTime);
        }
    }
    
    public void scrollToCurrentTime()
    {
        Logger.enter();
        m_fScrollToCurrentTime = true;
    }
    
    public void unmarkSelectedHourField()
    {
        // A null result means nothing is selected. Element 0 is the selected day, whose header is
        // reset.
        int[] anIndices = m_dcgvWeekLayout.getSelection();
        if (anIndices != null)
        {
            m_dcgvWeekLayout.setSelection(-1, -1);
            m_atvDayHeaders[anIndices[0]].setBackgroundResource(R.color.cal_bg_single_day_left_box);
        }
    }
    
    /**
     * This should never be called!
     */
    @Override
    public void onClickHourField(View _v)
    {
        Logger.enter();
        Logger.e("Warum wurde das hier aufgerufen???");
    }
    
    /**
     * This should never be called!
     */
    @Override
    public void onLongClickHourField(View _v)
    {
        Logger.enter();
        Logger.e("Warum wurde das hier aufgerufen???");
    }
    
    /**
     * Builds the clicked time from the local week Monday, which setEventsArray must already have
     * set. For example, day 2 and hour 14 give Wednesday at 14:00, and normalize handles a month
     * or year rollover.
     */
    private void setClickedTime(int _nDayIndex, int _nHourIndex)
    {
        Logger.enter();
        m_tClickedTime = new Time(m_tCurrentWeekStart);
        m_tClickedTime.monthDay += _nDayIndex;
        m_tClickedTime.hour += _nHourIndex;
        m_tClickedTime.normalize(true);
    }
    
    @Override
    public void stop()
    {
        // Forwards the stop to the Synchronizer that the event-loading tasks use for their lock.
        Logger.enter();
        if (m_synchronizer != null)
        {
            m_synchronizer.stop();
        }
    }
    
}
