/*
 * A RelativeLayout that draws one calendar event. It inflates a title and two location text views,
 * picks a background drawable from a colour number, and sizes and places itself from the pixel
 * bounds in its public fields. Callers set the bounds, the all-day flag and the texts, then call
 * setLayoutParams with the matching type; that builds the layout params and then decides whether
 * the location shows below the title, to its right or not at all. Dimension values are cached in
 * static fields that every instance shares. One static touch listener records the last press
 * height for all instances, and getLastYTouchPos turns it into container coordinates.
 */
package com.Renrivo.android.Calendar;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Renrivo.android.Helpers.Logger;
import com.Renrivo.android.basis.Message;
import com.Renrivo.android.basis.MessageBase;
import com.Renrivo.android.david.David;
import com.Renrivo.android.david.R;

public class VisualEventLayout extends RelativeLayout {

//#########################################################################################################
	private static class MyOnTouchListener implements OnTouchListener {

		/**
		 * Stores the press height in the shared static field and returns false, so the touch is
		 * not consumed and click and long-click listeners still fire; moves and releases leave the
		 * stored value unchanged.
		 */
		@Override
		public boolean onTouch(View _v, MotionEvent _event) {
			if (_event.getAction() == MotionEvent.ACTION_DOWN) {
				Logger.enter();
				m_nLastYPos = (int) _event.getY();
			}
			return false;
		}
	}
//#########################################################################################################
	
//#########################################################################################################
	public enum eLayoutParamTypes {
		/**
		 * Single-day all-day row: full-width LinearLayout params with the minimum event height.
		 */
		SINGLE_DAY_VIEW_ALL_DAY,
		WEEK_VIEW_ALL_DAY,
		ALL_OTHERS
	};
//#########################################################################################################
	
//#########################################################################################################
	private static MyOnTouchListener m_myMyOnTouchListener = new MyOnTouchListener();

	/**
	 * Found in the inflated layout by initLayout; both location views always hold the same text
	 * and at most one of them is shown.
	 */
	private TextView m_tvTitle = null;
	private TextView m_tvLocationBottom = null;
	private TextView m_tvLocationRight = null;

	private String m_strTitle = null;
	private String m_strLocation = null;
	/**
	 * Shared by all instances, so it holds the press on whichever event was touched last, in that
	 * view's own coordinates.
	 */
	private static int m_nLastYPos = 0;

	/**
	 * An unspecified spec puts no limit on the title, so measuring yields its natural size.
	 */
	private static int m_measureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);

	private boolean m_fIsAllDayEvent = false;
	
	/**
	 * -1 means not loaded yet; initLayout and getMinEventHeigth read it from resources on first
	 * need.
	 */
	private static int m_nMinHeight = -1;
	private static int m_nEventLeftPadding = -1;
	/**
	 * Stays -1 until changeLayoutType runs; only the single-day all-day case reads it.
	 */
	private static int m_nLeftBoxWidth = -1;

	private static int m_nCalSingleDayAllDayEventTopPadding = -1;
//#########################################################################################################
	
//#########################################################################################################
	public int m_nTopPx = 0;
	public int m_nBottomPx = 0;
	public int m_nLeftPx = 0;
	public int m_nRightPx = 0;
	
	public int m_nGroupNumber = 0;
	public int m_nOverlay = 0;
	public int m_nNumberOfObjectsInGroup = 0;
	
	/**
	 * Set by callers; this class only clears them in resetObject.
	 */
	public long m_lStartdateInSeconds = 0;
	public long m_lStopdateInSeconds = 0;

	public MessageBase m_message = null;
	
	public int m_nWeekDay = 0;
//#########################################################################################################
	
//#########################################################################################################
	public VisualEventLayout(Context _context) {

		super(_context);
		Logger.enter();

		// The child views exist from construction on, so the text setters can be called right
		// away.
		initLayout(_context);
	}
//#########################################################################################################
	
//#########################################################################################################
	public static void changeLayoutType(boolean _fIsWeekLayout) {
		Logger.enter();
		// Week layouts take the left box width kept by David, the single-day layout reads its own
		// dimension; being static, the value switches for every instance at once.
		if(_fIsWeekLayout) {
			m_nLeftBoxWidth = David.m_nCalendarLeftBoxWidth;	
		} else {
			m_nLeftBoxWidth = (int) David.m_theApplicationContext.getResources().getDimension(R.dimen.cal_single_day_left_box_width);			
		}	
	}
//#########################################################################################################

//#########################################################################################################
	private void initLayout(Context _context) {
		Logger.enter();
		
		// The minimum height doubles as the loaded marker, so the three dimensions are read
		// together; getDimension returns a float and the cast drops the fraction, e.g. 47.5
		// becomes 47.
		if(m_nMinHeight <= 0) {
			m_nMinHeight = (int) David.m_theApplicationContext.getResources().getDimension(R.dimen.cal_minimum_event_height);
			m_nEventLeftPadding = (int) David.m_theApplicationContext.getResources().getDimension(R.dimen.cal_single_day_event_padding_left);
			m_nCalSingleDayAllDayEventTopPadding = (int) David.m_theApplicationContext.getResources().getDimension(R.dimen.cal_single_day_all_day_event_top_padding);
		}
		
		LayoutInflater li = (LayoutInflater) _context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflating into this view makes the children its own, which the findViewById calls below
		// rely on.
		li.inflate(R.layout.cal_single_day_visual_event_layout, this);

		m_tvTitle = (TextView) findViewById(R.id.tvEventTitle);
		m_tvLocationBottom = (TextView) findViewById(R.id.tvEventLocationBottom);
		m_tvLocationRight = (TextView) findViewById(R.id.tvEventLocationRight);

		// Every instance installs the same static listener object.
		super.setOnTouchListener(m_myMyOnTouchListener);
	}
//#########################################################################################################
	
//#########################################################################################################
	public void setIsAllDayEvent(boolean _fIsAllDayEvent) {
		m_fIsAllDayEvent = _fIsAllDayEvent;
	}
	
	public boolean isAllDayEvent() {
		return m_fIsAllDayEvent;
	}
//#########################################################################################################
	
//#########################################################################################################
	public void setBackgroundColor(int _nColorNumber, boolean _fDark) {

		int nDrawable;
		// Numbers 1 to 21 each map to their own drawable and this constant makes each case take
		// the dark one; any other number, 0 included, falls back to the dark drawable of colour 1.
		final boolean fDark = true;
		
		switch(_nColorNumber) {
		case 1:
				if(fDark) {
					nDrawable = R.drawable.cal_event_bg_1dark;
				} else {
					nDrawable = R.drawable.cal_event_bg_1;
				}
			break;
		case 2:
			if(fDark) {
				nDrawable = R.drawable.cal_event_bg_2dark;
			} else {
				nDrawable = R.drawable.cal_event_bg_2;
			}
			break;
			
		case 3:
			if(fDark) {
				nDrawable = R.drawable.cal_event_bg_3dark;
			} else {
				nDrawable = R.drawable.cal_event_bg_3;
			}
			break;
			
		case 4:
			if(fDark) {
				nDrawable = R.drawable.cal_event_bg_4dark;
			} else {
				nDrawable = R.drawable.cal_event_bg_4;
			}
			break;
		
		case 5:
			if(fDark) {
				nDrawable = R.drawable.cal_event_bg_5dark;
			} else {
				nDrawable = R.drawable.cal_event_bg_5;
			}
			break;
			
		case 6:
			if(fDark) {
				nDrawable = R.drawable.cal_event_bg_6dark;
			} else {
				nDrawable = R.drawable.cal_event_bg_6;
			}
		break;
		
		case 7:
			if(fDark) {
				nDrawable = R.drawable.cal_event_bg_7dark;
			} else {
				nDrawable = R.drawable.cal_event_bg_7;
			}
		break;
		
		case 8:
			if(fDark) {
				nDrawable = R.drawable.cal_event_bg_8dark;
			} else {
				nDrawable = R.drawable.cal_event_bg_8;
			}
		break;
		
		case 9:
			if(fDark) {
				nDrawable = R.drawable.cal_event_bg_9dark;
			} else {
				nDrawable = R.drawable.cal_event_bg_9;
			}
		break;
		
		case 10:
			if(fDark) {
				nDrawable = R.drawable.cal_event_bg_10dark;
			} else {
				nDrawable = R.drawable.cal_event_bg_10;
			}
		break;
		
		case 11:
			if(fDark) {
				nDrawable = R.drawable.cal_event_bg_11dark;
			} else {
				nDrawable = R.drawable.cal_event_bg_11;
			}
		break;
		
		case 12:
			if(fDark) {
				nDrawable = R.drawable.cal_event_bg_12dark;
			} else {
				nDrawable = R.drawable.cal_event_bg_12;
			}
		break;
		
		case 13:
			if(fDark) {
				nDrawable = R.drawable.cal_event_bg_13dark;
			} else {
				nDrawable = R.drawable.cal_event_bg_13;
			}
		break;
		
		case 14:
			if(fDark) {
				nDrawable = R.drawable.cal_event_bg_14dark;
			} else {
				nDrawable = R.drawable.cal_event_bg_14;
			}
		break;
		
		case 15:
			if(fDark) {
				nDrawable = R.drawable.cal_event_bg_15dark;
			} else {
				nDrawable = R.drawable.cal_event_bg_15;
			}
		break;
		
		case 16:
			if(fDark) {
				nDrawable = R.drawable.cal_event_bg_16dark;
			} else {
				nDrawable = R.drawable.cal_event_bg_16;
			}
		break;
		
		case 17:
			if(fDark) {
				nDrawable = R.drawable.cal_event_bg_17dark;
			} else {
				nDrawable = R.drawable.cal_event_bg_17;
			}
		break;
		
		case 18:
			if(fDark) {
				nDrawable = R.drawable.cal_event_bg_18dark;
			} else {
				nDrawable = R.drawable.cal_event_bg_18;
			}
		break;
		
		case 19:
			if(fDark) {
				nDrawable = R.drawable.cal_event_bg_19dark;
			} else {
				nDrawable = R.drawable.cal_event_bg_19;
			}
		break;
		
		case 20:
			if(fDark) {
				nDrawable = R.drawable.cal_event_bg_20dark;
			} else {
				nDrawable = R.drawable.cal_event_bg_20;
			}
		break;
		
		case 21:
			if(fDark) {
				nDrawable = R.drawable.cal_event_bg_21dark;
			} else {
				nDrawable = R.drawable.cal_event_bg_21;
			}
		break;
		
		default:
			nDrawable = R.drawable.cal_event_bg_1dark;
		break;
	}
		
		// Replaces any earlier background, so calling setMessage again recolours the view.
		setBackgroundResource(nDrawable);
	}
//#########################################################################################################
	
//#########################################################################################################
	public void setTitleText(final String _strTitle) {
		// Passes no truncation, so whatever ellipsize an earlier call set stays in place.
		setTitleText(_strTitle, null);
	}
	
	public void setTitleText(final String _strTitle, TextUtils.TruncateAt _where) {

		m_strTitle = _strTitle;

		// Null is stored as is but shown as empty text, so getTitle still returns null.
		if (_strTitle == null) {
			m_tvTitle.setText("");
		} else {
			m_tvTitle.setText(_strTitle);
		}
		
		// The same truncation goes to both location views, so title and location cut off alike.
		if(_where != null ) {
			m_tvTitle.setEllipsize(_where);
			m_tvLocationBottom.setEllipsize(_where);
			m_tvLocationRight.setEllipsize(_where);				
		}
	}
//#########################################################################################################
	
//#########################################################################################################
	public void setLocationText(String _strLocation) {
		
		Logger.enter();

		m_strLocation = _strLocation;

		// Which location view is visible is decided later by setLocationTextViewsVisibility, not
		// here.
		if (_strLocation == null) {
			m_tvLocationBottom.setText("");
			m_tvLocationRight.setText("");
		} else {
			m_tvLocationBottom.setText(_strLocation);
			m_tvLocationRight.setText(_strLocation);
		}
	}

	public String getTitle() {

		Logger.enter();

		return m_strTitle;
	}

	public String getLocation() {

		Logger.enter();

		return m_strLocation;
	}
//#########################################################################################################
	
//#########################################################################################################
	public void setLayoutParams(eLayoutParamTypes _eLayoutParamType) {
		
		Logger.enter();
		
		// Each case reads bounds or the all-day flag set earlier, and the visibility check after
		// the switch uses the bounds as they stand then.
		switch(_eLayoutParamType) {
		
		case SINGLE_DAY_VIEW_ALL_DAY:
		{
			// A non-all-day event returns here, before the location visibility is updated.
			if(!m_fIsAllDayEvent) {
				Logger.e("Wurde fuer eine nicht-AllDayEvent aufgerufen!");
				return;
			}
			
			LinearLayout.LayoutParams lllpSingelDayViewAllDay;
	
			// The width fills the parent and the height is the minimum event height; the same
			// padding serves as left and right margin.
			lllpSingelDayViewAllDay = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, m_nMinHeight); 
			lllpSingelDayViewAllDay.leftMargin = m_nEventLeftPadding; 
			lllpSingelDayViewAllDay.rightMargin = m_nEventLeftPadding;
			lllpSingelDayViewAllDay.topMargin = m_nCalSingleDayAllDayEventTopPadding;
	
			//Die Position ist durch die Position in dem LinearLayout determiniert!
			m_nTopPx = 0;
			m_nBottomPx = m_nMinHeight;
			// Bounds are recomputed only for the location check: left box 60, padding 8 and
			// display width 480 give left 68 and right 472, a width of 404.
			m_nLeftPx = (m_nLeftBoxWidth + m_nEventLeftPadding);
			m_nRightPx = David.getDisplayWidth() - m_nEventLeftPadding;
	
			setLayoutParams(lllpSingelDayViewAllDay);
			break;
		}
		
		case WEEK_VIEW_ALL_DAY:
		{
			
			if(!m_fIsAllDayEvent) {
				Logger.e("Wurde fuer eine nicht-AllDayEvent aufgerufen!");
				return;
			}
			
			LinearLayout.LayoutParams lllpWeekViewAllDay;
			// Uses bounds the caller already set: left 100, right 160, top 0 and bottom 40 give a
			// 60 by 40 box below the top padding.
			lllpWeekViewAllDay = new LinearLayout.LayoutParams(m_nRightPx - m_nLeftPx, m_nBottomPx - m_nTopPx);
			lllpWeekViewAllDay.topMargin = m_nCalSingleDayAllDayEventTopPadding;
			setLayoutParams(lllpWeekViewAllDay);
		
			break;
		}
		
		case ALL_OTHERS:
		{
			RelativeLayout.LayoutParams rllpAllOthers;
			// Placed absolutely, with margins carrying the position: top 120 and bottom 180 put
			// the view 120 px down and 60 px tall.
			rllpAllOthers = new RelativeLayout.LayoutParams(m_nRightPx - m_nLeftPx, m_nBottomPx - m_nTopPx);
			rllpAllOthers.leftMargin = m_nLeftPx;
			rllpAllOthers.topMargin = m_nTopPx;
			setLayoutParams(rllpAllOthers);
			
			break;
		}
		default:
			break;
		}

		// Reached only after a case breaks, never after an early return.
		setLocationTextViewsVisibility();
	}
//#########################################################################################################

//#########################################################################################################
	private void setLocationTextViewsVisibility() {
		Logger.enter();

		// Measured here because this runs before the new params have been laid out, so earlier
		// measured values would not fit the new bounds.
		m_tvTitle.measure(m_measureSpec, m_measureSpec);

		// A 20 px title in a 50 px event gives 40 < 50, so the location goes below; in a 35 px
		// event the width test decides.
		if (m_tvTitle.getMeasuredHeight() * 2 < (m_nBottomPx - m_nTopPx)) {
			// passt
			m_tvLocationBottom.setVisibility(View.VISIBLE);
			m_tvLocationRight.setVisibility(View.GONE);
		} else {
			// zieht's auf die rechte Seite
			if (m_tvTitle.getMeasuredWidth() + 10 < (m_nRightPx - m_nLeftPx)) {
				m_tvLocationRight.setVisibility(View.VISIBLE);
				m_tvLocationBottom.setVisibility(View.GONE);
			} else {
				// Passt brutal nicht.. kein Text anzeigen
				m_tvLocationRight.setVisibility(View.GONE);
				m_tvLocationBottom.setVisibility(View.GONE);
			}
		}
	}
//#########################################################################################################

//#########################################################################################################
	public void setMessage(final MessageBase _newMessage) {

		// The message must not be null; its archiveSymNumber picks the colour number.
		m_message = _newMessage;
		
		int nType = m_message.archiveSymNumber;
		
		// Type 0 with a second date property of 1 takes colour 21; other type-0 messages fall to
		// the default colour.
		if(nType == 0) {
			int[] naDateProps = m_message.GetDateProperties(null);
			if(naDateProps[1] == 1) {
				nType = 21;
			}
		}

		setBackgroundColor(nType, false);
	}

	/**
	 * Accepts a Message, which the call shows is a MessageBase, and stores it through setMessage,
	 * so the colour is set too.
	 */
	public void SetDvEntry(final Message _newMessage) { setMessage(_newMessage); }
	public MessageBase getMessage() { return m_message; }
	public MessageBase GetDvEntry() { return getMessage(); };
//#########################################################################################################
	
//#########################################################################################################
	public void resetObject() {
		// Clears model values only; text views, background, all-day flag, week day and layout
		// params keep their last state, so callers set them again before reuse.
		m_nTopPx = 0;
		m_nBottomPx = 0;
		m_nLeftPx = 0;
		m_nRightPx = 0;
		m_strLocation = null;
		m_strTitle = null;
		m_nGroupNumber = 0;
		m_nNumberOfObjectsInGroup = 0;
		m_nOverlay = 0;
		m_lStartdateInSeconds = 0;
		m_lStopdateInSeconds = 0;
		m_message = null;
	}
//#########################################################################################################
	
//#########################################################################################################	
	public void setEventOnClickListener(android.view.View.OnClickListener _ocl) {		
		// Go straight to View's listeners; the shared touch listener runs first and leaves the
		// touch unconsumed, so these still fire.
		super.setOnClickListener(_ocl);
	}
	
	public void setEventOnLongClickListener(android.view.View.OnLongClickListener _olcl) {
		super.setOnLongClickListener(_olcl);
	}
//#########################################################################################################
	
//#########################################################################################################
	public int getLastYTouchPos() {
		// Adds this view's top to the stored press height, e.g. a press at 30 in an event whose
		// top is 120 gives 150; since the stored value is static, read it on the event that was
		// pressed.
		return m_nLastYPos + m_nTopPx;
	}
//#########################################################################################################

//#########################################################################################################
	public static int getMinEventHeigth() {
	
		// Loads only this dimension on demand, so the height can be read before any event view
		// exists.
		if(m_nMinHeight <= 0) {
			m_nMinHeight = (int) David.m_theApplicationContext.getResources().getDimension(R.dimen.cal_minimum_event_height);
		}
	
		return m_nMinHeight;
	}
//#########################################################################################################
}
