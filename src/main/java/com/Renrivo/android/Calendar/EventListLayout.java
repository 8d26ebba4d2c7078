/*
 * Screen section that shows a titled sticky-header list of calendar events, backed by
 * EventListAdapter, which it creates and hands itself to. Display and refresh calls are forwarded
 * to the adapter. When the adapter finishes its first load, it calls back scrollToToday, which
 * selects today's row and retries after a short delay if the list throws. Taps and long taps on
 * event rows are resolved to the row's ViewHolder and reported to the parent listener set through
 * setParentOnClickListener, which must be set before any event row is clicked.
 */
package com.Renrivo.android.Calendar;

import android.app.Activity;
import android.content.Context;
import android.text.format.Time;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Renrivo.android.Calendar.EventListAdapter.ViewHolder;
import com.Renrivo.android.Helpers.DBOperations;
import com.Renrivo.android.Helpers.Logger;
import com.Renrivo.android.david.David;
import com.Renrivo.android.david.R;
import com.emilsjolander.components.StickyListHeaders.StickyListHeadersListView;

import java.util.TimerTask;

public class EventListLayout extends RelativeLayout implements IOutSourcedOnClickListner{
	private LayoutInflater				m_layoutInflater								= null;
	private StickyListHeadersListView 	m_stickyList;
	private TextView 					m_tvTitle 										= null;

	/**
	 * Created with the context at field initialization and opened in initLayout.
	 */
	private DBOperations				m_dbOperations									= new DBOperations(getContext());

	private EventListAdapter 			m_ela											= null;
	/**
	 * Both click listeners call back into this layout, and the click types select which method
	 * runs.
	 */
	private OutSourcedOnClickListnerClass m_oicEvents									= new OutSourcedOnClickListnerClass(OutSourcedOnClickListnerClass.TYPE_OnEventClickListener, this);
	private OutSourcedOnClickListnerClass m_oilcEvents									= new OutSourcedOnClickListnerClass(OutSourcedOnClickListnerClass.TYPE_OnEventLongClickListener, this);
	private IOnEventClickListener		m_oclParentOnClickListener						= null;
	
	public EventListLayout(Activity _context){
		super(_context);
		initLayout(_context);
	}

	/**
	 * Only the Activity constructor is usable, so creating this view from XML or with a plain
	 * Context throws.
	 */
	public EventListLayout(Context _context){
		super(_context);
		throw new AssertionError("Diesen Konstruktor nicht verwenden!");
	}

	public EventListLayout(Context _context, AttributeSet _attrs){
		super(_context, _attrs);
		throw new AssertionError("Diesen Konstruktor nicht verwenden!");
	}

	public EventListLayout(Context _context, AttributeSet _attrs, int _defStyle){
		super(_context, _attrs, _defStyle);
		throw new AssertionError("Diesen Konstruktor nicht verwenden!");
	}

	private void initLayout(Activity _context){
		Logger.enter();
		
		m_dbOperations.openDb();
		
		m_layoutInflater = (LayoutInflater) _context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		m_layoutInflater.inflate(R.layout.cal_event_list_layout, this);
		
		m_tvTitle = (TextView) findViewById(R.id.tvTitle);
		String[] straCaptions = David.getLangParser().getTextArray("CAL_LIST_TITLE");
		m_tvTitle.setText(straCaptions[0]);
		
		m_stickyList = (StickyListHeadersListView) findViewById(R.id.slhlv);
		// The adapter needs an Activity to post its results to the UI thread, which is why only
		// the Activity constructor is allowed.
		m_ela = new EventListAdapter(_context, this);
		m_stickyList.setAdapter(m_ela);
		m_stickyList.setOnItemClickListener(m_oicEvents);
		m_stickyList.setOnItemLongClickListener(m_oilcEvents);
		m_stickyList.setDivider(getResources().getDrawable(R.drawable.bg_separator_line_xml));
		m_stickyList.setDividerHeight(1);
	}
	
	public void setParentOnClickListener(IOnEventClickListener _oclParentOnClickListner){
		m_oclParentOnClickListener = _oclParentOnClickListner;
	}

	public void updateCurrentView(Time _tTimeToShow){
		Logger.enter();
		showTime(_tTimeToShow);
	}
	
	public void update(CalendarQueueItem _updateCalendarEventsParams){
		Logger.enter();
		m_ela.update(_updateCalendarEventsParams);
	}

	public void showTime(Time _tTimeToShow) {
		Logger.enter();
		m_ela.showTime(_tTimeToShow);
	};

	@Override
	public void onEventClick(View _v){
		Logger.enter();
		
		if(!(_v instanceof LinearLayout)){
			Logger.e("Kein LinearLayout sondern: " + _v.getClass().getName());
		} else {
			ViewHolder viewHolder = getViewHolder(_v);
			
			if(viewHolder == null || viewHolder.eventListMessage == null){
				// muessen wir im Header getippt haben
				Logger.e("viewHolder.message war null!");
			} else {
				// The third argument separates a tap (false) from a long tap (true); the start
				// time is the row's own, so a split multi-day piece reports its day's start.
				m_oclParentOnClickListener.onEventClick(null, viewHolder.eventListMessage.message, false, viewHolder.lEventStartTimeServerInSeconds, true);
			}
		}
	}

	@Override
	public void onEventLongClick(View _v){
		Logger.enter();
		
		if(!(_v instanceof LinearLayout)){
			Logger.e("Kein LinearLayout sondern: " + _v.getClass().getName());
		} else {
			ViewHolder viewHolder = getViewHolder(_v);
			
			if(viewHolder == null || viewHolder.eventListMessage == null){
				// muessen wir im Header getippt haben
				Logger.e("viewHolder.message war null!");
			} else {
				m_oclParentOnClickListener.onEventClick(null, viewHolder.eventListMessage.message, true, viewHolder.lEventStartTimeServerInSeconds, true);
			}
		}
	}

	@Override
	public void onClickHourField(View _v){
		Logger.e("Warum wurde das hier aufgerufen???");
	}

	@Override
	public void onLongClickHourField(View _v){
		Logger.e("Warum wurde das hier aufgerufen???");
	}

	/**
	 * The clicked LinearLayout's children carry the tags set by the adapter; the first child
	 * tagged with a non-header ViewHolder is returned, and null if there is none.
	 */
	private ViewHolder getViewHolder(View _v){
		ViewHolder holder = null;
		
		if(!(_v instanceof LinearLayout)){
			Logger.e("Kein LinearLayout sondern: " + _v.getClass().getName());
		} else {
			LinearLayout ll = (LinearLayout) _v;
			for(int i=0; i<ll.getChildCount(); i++){
				View v = ll.getChildAt(i);
				Object object = v.getTag();
				if(object != null){
					if(object instanceof ViewHolder){
						ViewHolder viewHolder = (ViewHolder) object;
						if(!viewHolder.fIsHeaderView){
							return viewHolder;
						}
					}
				}
			}
		}
		return holder;
	}
	
	public void scrollToToday(){
		Logger.enter();
		setSelection();
	}
	
	/**
	 * Retries are not limited: each failure schedules another attempt until setSelection succeeds.
	 */
	private void setSelection(){
		try{
			m_stickyList.setSelection(m_ela.getIndexOfToday());
		} catch(Exception _e){
			Logger.e("Ausnahme 102_0001: ", _e);
			setSelectionAgain();
		}
	}
	
	private void setSelectionAgain(){
		Logger.enter();
		// The retry runs on the UI thread, the only thread that may touch the list view.
		postDelayed(new ThreadTimer(), 20);
	}
	
	/**
	 * Only its run method is used; the instance is posted to the view as a Runnable, not scheduled
	 * on a Timer.
	 */
	private class ThreadTimer extends TimerTask{
		@Override
		public void run(){
			setSelection();
		}
	}
}
