/*
 * Lays out one calendar week of messages as VisualEventLayout boxes in pixel coordinates, timed
 * events in one list and all-day events in another. Callers pass the messages to setEventsArray,
 * call buildVisualEventsArray with the week's reference time, then read getVisualEvents and
 * getAllDayVisualEvents. Within each day, timed events starting less than 30 minutes after the
 * previous one share a group and split the column width side by side, and a box that starts inside
 * another box's span is shifted right by an overlay offset. The public m_fCancelled flag is polled
 * between steps; once it is set, the build stops and both result lists are emptied.
 */
package com.Renrivo.android.Calendar;

import android.text.format.Time;

import com.Renrivo.android.Helpers.Logger;
import com.Renrivo.android.Helpers.StaticMethods;
import com.Renrivo.android.Helpers.StaticMethodsLocal;
import com.Renrivo.android.basis.Message;
import com.Renrivo.android.basis.MessageBase;
import com.Renrivo.android.david.David;
import com.Renrivo.android.david.R;

import java.util.ArrayList;

public class WeekLayoutUtils {
	// used for date conversion
	private static Time m_tForConversions = new Time();
	
	/**
	 * Static, so this and the other pixel metrics are shared by every instance and rewritten by
	 * each init call.
	 */
	private static int m_nLeftBoxWidth = 0;
	/**
	 * Horizontal shift per overlay level, computed in init as a seventh of the dimension resource.
	 */
	private static int m_nEventOffset = 0;
	
	private static int m_nEventMinHeight = 0;
	
	/**
	 * Pixel height of one hour; timeToPXOffset scales seconds by it.
	 */
	private static long m_lHourHeightInPx = 0;
	
	/**
	 * Result list of timed boxes; it is cleared and refilled by every build, so references a
	 * caller holds change with it.
	 */
	private ArrayList<VisualEventLayout> m_alVisualEvents = new ArrayList<VisualEventLayout>();
	private ArrayList<VisualEventLayout> m_alAllDayVisualEvents = new ArrayList<VisualEventLayout>();
	
	private ArrayList<MessageBase> m_alAllEvents = new ArrayList<MessageBase>();
	/**
	 * Per-weekday timed messages, index 0 being Monday as returned by getWeekDayStartingMonday;
	 * allocated lazily in pickWholeDayEvents.
	 */
	private ArrayList<MessageBase>[] m_alaDays = new ArrayList[7];
	/**
	 * Per-weekday all-day messages; allocated once in init, which must run before
	 * pickWholeDayEvents clears them.
	 */
	private ArrayList<MessageBase>[] m_alaAllDayEvents = new ArrayList[7];
	
	// this temporary array will be used in buildVisualsEventsArray to save the top visual element in each group of elements
	ArrayList<VisualEventLayout> m_alVseTempArray = new ArrayList<VisualEventLayout>();
	
	private int m_nEventPaddingLeft = 0;
	private int m_nEventPaddingRight = 0;
	private int m_nEventDistance = 0;
	/**
	 * Width of one weekday column; each box is moved right by its weekday times this value.
	 */
	private int m_nDayWidth = 0;
	
	private boolean m_fInitialized = false;
	
	/**
	 * For each weekday, [0] is the earliest and [1] the latest second shown; events are clamped to
	 * these bounds.
	 */
	private long[][] m_aalLocalTimeValues = null;
	
	/**
	 * Set from outside to abort a running build; every loop checks it and calls cleanUp before
	 * returning.
	 */
	public boolean m_fCancelled = false;
	
	/**
	 * Recomputes the column width on every call, since the display width can change, but reads the
	 * dimension resources and allocates the all-day lists only on the first call.
	 */
	private void init() {
		Logger.enter();
		VisualEventLayout.changeLayoutType(true);
		m_nLeftBoxWidth = David.m_nCalendarLeftBoxWidth;
		// Example: display 1080 px, left box 80 px gives (1080 - 80) / 7 = 142 px per day, integer
		// division dropping the rest.
		m_nDayWidth = (David.getDisplayWidth() - m_nLeftBoxWidth) / 7;
		
		if (!m_fInitialized) {
			m_nEventMinHeight = (int)David.m_theApplicationContext.getResources().getDimension(R.dimen.cal_minimum_event_height);
			m_lHourHeightInPx = (long)David.m_theApplicationContext.getResources().getDimension(R.dimen.cal_single_day_row_height);
			m_nEventOffset = (int)David.m_theApplicationContext.getResources().getDimension(R.dimen.cal_single_day_event_offset) / 7;
			
			for (int nWeekDay = 0; nWeekDay < m_alaAllDayEvents.length; nWeekDay++) {
				m_alaAllDayEvents[nWeekDay] = new ArrayList<MessageBase>();
			}
			
			m_fInitialized = true;
		}
	}

	/**
	 * Runs the whole pipeline per weekday: build boxes, group close starts, sort groups, compute
	 * overlays, then assign widths and positions; order matters because each pass reads fields the
	 * previous one wrote.
	 */
	public void buildVisualEventsArray(Time _tActDayInSeconds) {
		Logger.enter();
		init();
		if (m_fCancelled) {
			cleanUp();
			return;
		}
		
		// The day bounds must be set before pickWholeDayEvents, which clamps and classifies by
		// them.
		m_aalLocalTimeValues = StaticMethodsLocal.createTimesArray(_tActDayInSeconds);
		// This returns on its own after cancelling, so the flag is checked again right after.
		pickWholeDayEvents();
		if (m_fCancelled) {
			cleanUp();
			return;
		}
		
		m_alVisualEvents.clear();
		
		MessageBase message;
		VisualEventLayout vse;
		
		ArrayList<VisualEventLayout> alCurrentDayVisualEvents = new ArrayList<VisualEventLayout>();
		for (int nWeekDay = 0; nWeekDay < m_alaDays.length; nWeekDay++) {
			if (m_fCancelled) {
				cleanUp();
				return;
			}
			
			int nMaxOverlay = 0;
			
			alCurrentDayVisualEvents.clear();
			
			for (int i = 0; i < m_alaDays[nWeekDay].size(); i++) {
				if (m_fCancelled) {
					cleanUp();
					return;
				}
				message = m_alaDays[nWeekDay].get(i);
				vse = new VisualEventLayout(David.m_theApplicationContext);
				
				vse.m_nWeekDay = nWeekDay;
				
				vse.setMessage(message);
				
				// Start and stop are clamped to the day so a multi-day event fills only this day's
				// column.
				vse.m_lStartdateInSeconds = StaticMethods.convertServerTimeToUTCInSeconds(message.startTime);
				if (vse.m_lStartdateInSeconds < m_aalLocalTimeValues[nWeekDay][0]) vse.m_lStartdateInSeconds = m_aalLocalTimeValues[nWeekDay][0];
				
				vse.m_lStopdateInSeconds = StaticMethods.convertServerTimeToUTCInSeconds(message.stopTime);
				if (vse.m_lStopdateInSeconds > m_aalLocalTimeValues[nWeekDay][1]) vse.m_lStopdateInSeconds = m_aalLocalTimeValues[nWeekDay][1];
				
				vse.m_nTopPx = timeToPXOffset(m_aalLocalTimeValues[nWeekDay][0], vse.m_lStartdateInSeconds);
				vse.m_nBottomPx = timeToPXOffset(m_aalLocalTimeValues[nWeekDay][0], vse.m_lStopdateInSeconds);
				
				vse.setTitleText(message.subject);
				vse.setLocationText(message.GetStrMember(Message.eStrMembers.STRM_LOCATION));
				
				alCurrentDayVisualEvents.add(vse);
			}
			
			if (m_fCancelled) {
				cleanUp();
				return;
			}
			
			// The early continue skips the grouping and layout passes for a day without timed
			// events.
			if (alCurrentDayVisualEvents.size() == 0) continue;
			
			int nCurrentGroupNumber = 0;
			
			VisualEventLayout vseLastEvent = null;
			if (alCurrentDayVisualEvents.size() > 0) {
				vseLastEvent = alCurrentDayVisualEvents.get(0);
			}
			
			if (alCurrentDayVisualEvents.size() > 1) {
				for (int i = 1; i < alCurrentDayVisualEvents.size(); i++) {
					if (m_fCancelled) {
						cleanUp();
						return;
					}
					
					vse = alCurrentDayVisualEvents.get(i);
					
					// Compares with the previous element in list order, so grouping depends on the
					// messages arriving sorted by start. Example: starts 9:00, 9:10, 9:20, 11:00,
					// 11:15 give groups 1, 1, 1, 0 then 2, 2 after 11:15 joins 11:00; group 0
					// means ungrouped.
					if ((vse.m_lStartdateInSeconds - vseLastEvent.m_lStartdateInSeconds) < (1*30*60)) {
						// A new number is taken only when the predecessor is ungrouped; otherwise
						// the chain extends its group, and the counter continues from that number.
						if (vseLastEvent.m_nGroupNumber == 0) {
							nCurrentGroupNumber++;
						} else {
							nCurrentGroupNumber = vseLastEvent.m_nGroupNumber;
						}
						
						vseLastEvent.m_nGroupNumber = nCurrentGroupNumber;
						vse.m_nGroupNumber = nCurrentGroupNumber;
					}
					
					vseLastEvent = vse;
				}
			}
			
			if (m_fCancelled) {
				cleanUp();
				return;
			}
			
			// Finds each run of equal nonzero group numbers, stores its size on every member and
			// sorts it. For groups 1, 1, 1, 2, 2 the runs are 0..2 and 3..4.
			int nStartIndex = -1;
			nCurrentGroupNumber = 0;
			for (int i = 0; i < alCurrentDayVisualEvents.size(); i++) {
				if (m_fCancelled) {
					cleanUp();
					return;
				}
				
				vse = alCurrentDayVisualEvents.get(i);
				if ((vse.m_nGroupNumber != nCurrentGroupNumber) || (i == alCurrentDayVisualEvents.size() - 1)) {
					nCurrentGroupNumber = vse.m_nGroupNumber;
					if (nStartIndex != -1) {
						int nEndIndex = 0;
						// The last element closes the run with itself only when it belongs to a
						// group; an ungrouped last element ends the run one before it.
						if ((i == alCurrentDayVisualEvents.size() - 1) && (nCurrentGroupNumber != 0)) {
							nEndIndex = i;
						} else {
							nEndIndex = i - 1;
						}
						
						int nNumberOfObjectsInGroup = nEndIndex - nStartIndex + 1;
						
						for (int j = nStartIndex; j <= nEndIndex; j++) {
							if (m_fCancelled) {
								cleanUp();
								return;
							}
							VisualEventLayout vseInGroup = alCurrentDayVisualEvents.get(j);
							vseInGroup.m_nNumberOfObjectsInGroup = nNumberOfObjectsInGroup;
						}
						
						
						// Sorting reorders the day list, so the first element of every group is
						// afterwards the one with the latest stop.
						setGroupOrder(alCurrentDayVisualEvents, nStartIndex, nEndIndex);
						if (m_fCancelled) {
							cleanUp();
							return;
						}
						
						nStartIndex = -1;
						if (nCurrentGroupNumber != 0) nStartIndex = i;
					} else {
						if (nCurrentGroupNumber != 0) {
							nStartIndex = i;
						}
					}
				}
			}
			
			if (m_fCancelled) {
				cleanUp();
				return;
			}
			
			// Collects one representative per group, its first element, plus every ungrouped
			// event; overlays are computed only among these.
			m_alVseTempArray.clear();
			
			nCurrentGroupNumber = -1;
			for (int i = 0; i < alCurrentDayVisualEvents.size(); i++) {
				if (m_fCancelled) {
					cleanUp();
					return;
				}
				
				vse = alCurrentDayVisualEvents.get(i);
				if (nCurrentGroupNumber != vse.m_nGroupNumber || vse.m_nGroupNumber == 0) {
					nCurrentGroupNumber = vse.m_nGroupNumber;
					m_alVseTempArray.add(vse);
				}
			}
			
			if (m_fCancelled) {
				cleanUp();
				return;
			}
			
			// now we can calculate the overlay of the groups
			int nOverlayIndex = 0;
			// Overlay order follows the list, so an element only sees the overlay already raised
			// on elements handled before it.
			for (int i = 0; i < m_alVseTempArray.size(); i++) {
				if (m_fCancelled) {
					cleanUp();
					return;
				}
				
				nOverlayIndex = 0;
				vse = m_alVseTempArray.get(i);
				
				boolean fSetOverlay = false;
				
				for (int j = 0; j < m_alVseTempArray.size(); j++) {
					if (m_fCancelled) {
						cleanUp();
						return;
					}
					
					if (j != i) {
						VisualEventLayout vseOther = m_alVseTempArray.get(j);
						
						long lLaterStart = vse.m_lStartdateInSeconds > vseOther.m_lStartdateInSeconds ? vse.m_lStartdateInSeconds : vseOther.m_lStartdateInSeconds;
						long lOverlapEnd = vse.m_lStartdateInSeconds < vseOther.m_lStopdateInSeconds ? vse.m_lStartdateInSeconds : vseOther.m_lStopdateInSeconds;
						
						// True when this start lies within the other box's span, ends inclusive.
						// Example: A 9-11, B 10-12, C 10:30-11:30: A gets no increment, B sits
						// inside A and gets one more than A, C sits inside A and B and gets one
						// more than B, giving a maximum overlay two above A's.
						if ((vse.m_lStartdateInSeconds == lLaterStart) && (vse.m_lStartdateInSeconds == lOverlapEnd)) {
							fSetOverlay = true;
							if (vse.m_nOverlay < vseOther.m_nOverlay) {
								vse.m_nOverlay = vseOther.m_nOverlay;
							}
						}
					}
				}
				
				if (fSetOverlay) {
					vse.m_nOverlay++;
					if (vse.m_nOverlay > nMaxOverlay) nMaxOverlay = vse.m_nOverlay;
				}
			}
			
			if (m_fCancelled) {
				cleanUp();
				return;
			}
			
			// transferring the group overlay to its child elements
			nCurrentGroupNumber = 0;
			// The representative is first in its group after sorting, so its overlay is copied to
			// the rest of the group; ungrouped events keep their own.
			for (int i = 0; i < alCurrentDayVisualEvents.size(); i++) {
				if (m_fCancelled) {
					cleanUp();
					return;
				}
				
				vse = alCurrentDayVisualEvents.get(i);
				if (nCurrentGroupNumber != vse.m_nGroupNumber) {
					nCurrentGroupNumber = vse.m_nGroupNumber;
					nOverlayIndex = vse.m_nOverlay;
				}
				
				if (vse.m_nGroupNumber != 0) {
					vse.m_nOverlay = nOverlayIndex;
				}
			}
			
			if (m_fCancelled) {
				cleanUp();
				return;
			}
			
			// now we can set the correct size on the elements
			int nMaxEventWidth = David.getDisplayWidth();
			// Reserves room for the widest overlay shift in all seven columns before dividing.
			// Example: 1000 px after the left box, offset 4, max overlay 2: (1000 - 56) / 7 = 134
			// px.
			nMaxEventWidth -= m_nLeftBoxWidth;
			
			nMaxEventWidth -= m_nEventPaddingLeft + m_nEventPaddingRight;
			nMaxEventWidth -= m_nEventOffset * nMaxOverlay * 7;
			nMaxEventWidth /= 7;
			
			nCurrentGroupNumber = 0;
			// position of the current visualEventLayout within its group
			int nNumberInGroup = 0;
			
			for (int i = 0; i < alCurrentDayVisualEvents.size(); i++) {
				if (m_fCancelled) {
					cleanUp();
					return;
				}
				
				vse = alCurrentDayVisualEvents.get(i);
				if (nCurrentGroupNumber != vse.m_nGroupNumber) {
					nCurrentGroupNumber = vse.m_nGroupNumber;
					nNumberInGroup = 0;
				}
				
				nNumberInGroup++;
				
				// Ungrouped boxes take the full width; grouped boxes get an equal share and sit
				// side by side by their position after sorting, e.g. 134 / 3 = 44 px, the second
				// member starting 44 px further right.
				if (vse.m_nGroupNumber == 0) {
					vse.m_nLeftPx = m_nLeftBoxWidth + m_nEventPaddingLeft;
					vse.m_nLeftPx += vse.m_nOverlay * m_nEventOffset;
					vse.m_nRightPx = vse.m_nLeftPx + nMaxEventWidth - m_nEventDistance;
				} else {
					// Guards the division below; a size of 0 is replaced by 1.
					if (vse.m_nNumberOfObjectsInGroup == 0) vse.m_nNumberOfObjectsInGroup = 1;
					int nEventWidth = nMaxEventWidth / vse.m_nNumberOfObjectsInGroup;
					
					vse.m_nLeftPx = m_nLeftBoxWidth + m_nEventPaddingLeft;
					vse.m_nLeftPx += (nNumberInGroup - 1) * nEventWidth;
					vse.m_nLeftPx += vse.m_nOverlay * m_nEventOffset;
					vse.m_nRightPx = vse.m_nLeftPx + nEventWidth - m_nEventDistance;
				}
				
				// Short events are stretched downward to the minimum height so they stay readable.
				if (vse.m_nBottomPx - vse.m_nTopPx < m_nEventMinHeight) {
					vse.m_nBottomPx = vse.m_nTopPx + m_nEventMinHeight;
				}
				
				// Positions so far are relative to the first column; this moves the box into its
				// weekday column.
				vse.m_nLeftPx += vse.m_nWeekDay * m_nDayWidth;
				vse.m_nRightPx += vse.m_nWeekDay * m_nDayWidth;
			}
			
			if (m_fCancelled) {
				cleanUp();
				return;
			}
			
			for (VisualEventLayout currentVse : alCurrentDayVisualEvents) {
				if (m_fCancelled) {
					cleanUp();
					return;
				}
				m_alVisualEvents.add(currentVse);
			}
		}
		
		Logger.i("Done buildVisualEventsArray()");
		
		if (m_fCancelled) {
			cleanUp();
			return;
		}
		
		// The all-day list is built only after all timed days complete, from the buckets
		// pickWholeDayEvents filled.
		buildAllDayVisualArray();
	}
	
	/**
	 * Each all-day message becomes a box spanning its whole day column at minimum height, one box
	 * per weekday the message was put in.
	 */
	private void buildAllDayVisualArray() {
		Logger.enter();
		m_alAllDayVisualEvents.clear();
		
		MessageBase message;
		VisualEventLayout vse;
		
		for (int nWeekDay = 0; nWeekDay < m_alaAllDayEvents.length; nWeekDay++) {
			if (m_fCancelled) {
				cleanUp();
				return;
			}
			
			for (int i = 0; i < m_alaAllDayEvents[nWeekDay].size(); i++) {
				if (m_fCancelled) {
					cleanUp();
					return;
				}
				
				message = m_alaAllDayEvents[nWeekDay].get(i);
				vse = new VisualEventLayout(David.m_theApplicationContext);
				
				vse.m_nWeekDay = nWeekDay;
				vse.m_nLeftPx = 0;
				vse.m_nRightPx = m_nDayWidth;
				
				vse.m_nTopPx = 0;
				vse.m_nBottomPx = m_nEventMinHeight;
				
				vse.m_lStartdateInSeconds = message.startTime;
				vse.m_lStopdateInSeconds = message.stopTime;
				
				vse.setMessage(message);
				
				vse.setIsAllDayEvent(true);
				vse.setTitleText(message.subject);
				vse.setLocationText(message.GetStrMember(Message.eStrMembers.STRM_LOCATION));
				
				m_alAllDayVisualEvents.add(vse);
			}
		}
		
		Logger.i("Done buildAllDayVisualArray()");
	}

	/**
	 * Converts a time difference into a vertical pixel offset. Example: 5400 s with a 60 px hour
	 * gives 5400 * 60 / 3600 = 90; multiplying before dividing keeps the fraction of an hour, and
	 * the long math avoids overflow.
	 */
	private int timeToPXOffset(long _lEarlyDateInSeconds, long _lLaterDateInSeconds) {
		long lDiffInSeconds = _lLaterDateInSeconds - _lEarlyDateInSeconds;
		int nReturn = (int)((lDiffInSeconds * m_lHourHeightInPx) / (60*60));
		return nReturn;
	}
	
	// sorts the group by descending stop time, swapping neighbours until no swap is left
	private void setGroupOrder(ArrayList<VisualEventLayout> _alVse, int _nStartIndex, int _nEndIndex) {
		Logger.enter();
		// Both indices are inclusive since i + 1 reaches _nEndIndex; equal stop times are never
		// swapped, so their order is kept.
		while (true) {
			if (m_fCancelled) {
				cleanUp();
				return;
			}
			
			VisualEventLayout visualEvent1, visualEvent2;
			boolean fSwitched = false;
			
			for (int i = _nStartIndex; i < _nEndIndex; i++) {
				if (m_fCancelled) {
					cleanUp();
					return;
				}
				
				visualEvent1 = _alVse.get(i);
				visualEvent2 = _alVse.get(i + 1);
				
				if (visualEvent1.m_lStopdateInSeconds != visualEvent2.m_lStopdateInSeconds) {
					if (visualEvent1.m_lStopdateInSeconds < visualEvent2.m_lStopdateInSeconds) {
						fSwitched = true;
						
						_alVse.set(i, visualEvent2);
						_alVse.set(i + 1, visualEvent1);					
					}
				}
			}
			
			// Ends once a full pass makes no swap, as in a bubble sort.
			if (!fSwitched) {
				return;
			}
		}
	}
	
	/**
	 * Rebuilds the per-weekday buckets from m_alAllEvents, keeping input order, and requires
	 * m_aalLocalTimeValues to be set already.
	 */
	private void pickWholeDayEvents() {
		Logger.enter();
		if (m_alaDays[0] == null) {
			for (int i = 0; i < 7; i++) {
				m_alaDays[i] = new ArrayList<MessageBase>();
			}
		} else {
			for (int i = 0; i < 7; i++) {
				m_alaDays[i].clear();
			}
		}
		
		for (int i=0; i < m_alaAllDayEvents.length; i++) {
			m_alaAllDayEvents[i].clear();
		}
		
		for (int i = 0; i < m_alAllEvents.size(); i++) {
			if (m_fCancelled) {
				cleanUp();
				return;
			}
			MessageBase message = m_alAllEvents.get(i);

			long lLocalStartDateInSeconds = StaticMethods.convertServerTimeToUTCInSeconds(message.startTime);
			long lLocalStopDateInSeconds = StaticMethods.convertServerTimeToUTCInSeconds(message.stopTime);
			
			// Events fully outside the week are dropped; the rest are clamped to the week's first
			// and last second.
			if (lLocalStartDateInSeconds > m_aalLocalTimeValues[6][1]) continue; // message.startTime is after the displayed week
			if (lLocalStopDateInSeconds < m_aalLocalTimeValues[0][0]) continue; // message.stopTime is before the displayed week
			
			if (lLocalStartDateInSeconds < m_aalLocalTimeValues[0][0]) lLocalStartDateInSeconds = m_aalLocalTimeValues[0][0];
			if (lLocalStopDateInSeconds > m_aalLocalTimeValues[6][1]) lLocalStopDateInSeconds = m_aalLocalTimeValues[6][1];
			
			// a stop time up to one minute after the end of a day is moved back to the end of that day
			for (int nDayIndex=0; nDayIndex<6; nDayIndex++) {
				if (m_fCancelled) {
					cleanUp();
					return;
				}
				// Only day indices 0 to 5 are checked because the stop is already clamped to the
				// end of day 6.
				if (lLocalStopDateInSeconds > m_aalLocalTimeValues[nDayIndex][1]) {
					if (lLocalStopDateInSeconds <= m_aalLocalTimeValues[nDayIndex][1] + 60) {
						lLocalStopDateInSeconds = m_aalLocalTimeValues[nDayIndex][1];
						break;
					}
				}
			}
			
			// Both conversions share the static Time object, so calls from different threads would
			// interfere.
			int nStartWeekDay = StaticMethods.getWeekDayStartingMonday(lLocalStartDateInSeconds, m_tForConversions);
			int nStopWeekDay = StaticMethods.getWeekDayStartingMonday(lLocalStopDateInSeconds, m_tForConversions);
			
			// The message is added to every weekday it touches; each day's clipped span decides
			// the bucket. Example: Monday 22:00 to Wednesday 02:00 puts Monday and Wednesday in
			// the timed lists and Tuesday, clipped to its whole day bounds, in the all-day list.
			for (int nWeekDay = nStartWeekDay; nWeekDay <= nStopWeekDay; nWeekDay++) {
				if (m_fCancelled) {
					cleanUp();
					return;
				}
				long lServerStartDateInSecondsTmp = lLocalStartDateInSeconds;
				long lServerStopDateInSecondsTmp = lLocalStopDateInSeconds;
			
				if (lLocalStartDateInSeconds < m_aalLocalTimeValues[nWeekDay][0]) lServerStartDateInSecondsTmp = m_aalLocalTimeValues[nWeekDay][0];
				if (lLocalStopDateInSeconds > m_aalLocalTimeValues[nWeekDay][1]) lServerStopDateInSecondsTmp = m_aalLocalTimeValues[nWeekDay][1];
			
				// if the event length is 23:59 or longer its no single day event
				// another case are whole day events
				if (((lServerStopDateInSecondsTmp - lServerStartDateInSecondsTmp) < (23*60*60 + 59*60)) && (!message.tMinSRValues.isAllDayEvent()))
				{
					m_alaDays[nWeekDay].add(message);
				} else {
					m_alaAllDayEvents[nWeekDay].add(message);
				}
			}
		}
		Logger.i("Done pickWholeDayEvents()");
	}
	
	/**
	 * Stores the caller's list itself, not a copy, so later changes to it are seen by the next
	 * build; null becomes an empty list.
	 */
	public void setEventsArray(ArrayList<MessageBase> _alMessages) {
		Logger.enter();
		if (_alMessages == null) {
			m_alAllEvents = new ArrayList<MessageBase>();
		} else {
			m_alAllEvents = _alMessages;
		}
	}
	
	public ArrayList<VisualEventLayout> getVisualEvents() {
		Logger.enter();
		return m_alVisualEvents;
	}
	
	public ArrayList<VisualEventLayout> getAllDayVisualEvents() {
		Logger.enter();
		return m_alAllDayVisualEvents;
	}
	
	/**
	 * Empties only the output lists; the per-day buckets keep their contents until the next
	 * pickWholeDayEvents.
	 */
	private void cleanUp() {
		m_alVisualEvents.clear();
		m_alAllDayVisualEvents.clear();
	}
}
