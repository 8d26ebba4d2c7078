/*
 * Turns a list of calendar messages into pixel-positioned layout objects for one day, with all-day
 * events in a second list. setEventsArray stores the source list. buildVisualEventsArray then
 * copies it, filters it through pickWholeDayEvents, and clips times to the day. Next it converts
 * times to vertical pixels with timeToPXOffset and groups events that start close together,
 * ordering each group with setGroupOrder. Last it computes overlay indents and horizontal edges,
 * and calls buildAllDayVisualArray. Results are read through getVisualEvents and
 * getAllDayVisualEvents. The public m_fCancelled flag is checked between steps; when set, cleanUp
 * empties both result lists and the build stops.
 */
package com.Renrivo.android.Calendar;

import android.text.format.Time;

import com.Renrivo.android.Helpers.Logger;
import com.Renrivo.android.Helpers.StaticMethods;
import com.Renrivo.android.basis.Message;
import com.Renrivo.android.basis.MessageBase;
import com.Renrivo.android.david.David;
import com.Renrivo.android.david.R;

import java.util.ArrayList;

public class SingleDayLayoutUtils
{
	/**
	 * Timed-event layouts for the day; every build and cleanUp clear and refill this same object,
	 * so a list obtained from getVisualEvents shows the new contents.
	 */
	private ArrayList<VisualEventLayout> m_alVisualEvents      = new ArrayList<VisualEventLayout>();
	private ArrayList<VisualEventLayout> m_alAllDayVisualEvents = new ArrayList<VisualEventLayout>();
    /**
     * Source list from setEventsArray, held by reference; each build copies it into
     * m_alEventsForOneDay, so filtering never removes entries from the caller's list.
     */
    private ArrayList<MessageBase>       m_eventsReference     = null;
    private ArrayList<MessageBase>       m_alEventsForOneDay   = new ArrayList<MessageBase>();
    private ArrayList<MessageBase>       m_alWholeDayEvents    = new ArrayList<MessageBase>();
    /**
     * Guards pickWholeDayEvents against filtering the same copy twice; it is set true only when a
     * pick finishes without cancellation.
     */
    private boolean m_fPickedWholeDayEvents = false;

	/**
	 * Static, so every instance shares these pixel sizes; init fills them once from dimension
	 * resources.
	 */
	private static int m_nLeftBoxWidth           = 0;
	private static int m_nEventOffset            = 0;
	private static int m_nEventMinWidth          = 0;
	private static int m_nEventMinHeight         = 0;
	private static int m_nEventPaddingLeft       = 0;
	private static int m_nEventPaddingRight      = 0;
	private static int m_nEventDistance          = 0;
	/**
	 * 100 is only a fallback until init loads the row height; timeToPXOffset multiplies hours by
	 * this value.
	 */
	private static int m_nHourHeightInPx         = 100; // in Pixel!
	/**
	 * Nothing in this class resets it, so once true, each later build clears both result lists and
	 * returns.
	 */
	public boolean     m_fCancelled              = false;
    private static boolean m_fInitialized = false;

	private void init()
	{
		Logger.enter();
		// Runs on every call, outside the one-time block.
		VisualEventLayout.changeLayoutType(false);
        if (!m_fInitialized)
        {
            m_nEventPaddingLeft = (int) (David.m_theApplicationContext.getResources().getDimension(R.dimen.cal_single_day_event_padding_left));
            m_nEventDistance = (int) (David.m_theApplicationContext.getResources().getDimension(R.dimen.cal_single_day_event_distance));
            // The right padding plus the distance cut from each right edge adds up to the left
            // padding: with left 12 and distance 4 the right padding is 8, so both margins come to
            // 12.
            m_nEventPaddingRight = m_nEventPaddingLeft - m_nEventDistance;
            m_nEventOffset = (int) (David.m_theApplicationContext.getResources().getDimension(R.dimen.cal_single_day_event_offset));

            // Copied only on the first init, so a later change of the left box width is not picked
            // up.
            m_nLeftBoxWidth = David.m_nCalendarLeftBoxWidth;
            m_nEventMinWidth = (int) (David.m_theApplicationContext.getResources().getDimension(R.dimen.cal_minimum_event_width));
            m_nEventMinHeight = (int) (David.m_theApplicationContext.getResources().getDimension(R.dimen.cal_minimum_event_height));
            m_nHourHeightInPx = (int) (David.m_theApplicationContext.getResources().getDimension(R.dimen.cal_single_day_row_height));
            m_fInitialized = true;
        }
	}

	/**
	 * Builds both result lists for the day containing _tActDay. Without a prior setEventsArray it
	 * only empties the timed list and logs an error.
	 */
	public void buildVisualEventsArray(Time _tActDay)
	{
		Logger.enter();
		int nCurrentGroupNumber;
		VisualEventLayout vseLastEvent;
		VisualEventLayout vse;
		int nOverlay = 0;
		int nMaxOverlay = 0;
		int nMaxWidth;
		int nEventWidth;

        /**
         * Anfang und Ende des Tages in UTC Sekunden ausrechnen
         */
		Time tActDayStart = StaticMethods.getDayStart(_tActDay);
		// Day bounds in seconds; the end is the start of the next day, and timed events are
		// clipped to this span.
		long lActDayStart = tActDayStart.toMillis(true) / 1000;

		Time tActDayEnd = new Time(tActDayStart);
		tActDayEnd.monthDay++;
		tActDayEnd.normalize(true);
		long lActDayEnd = tActDayEnd.toMillis(true) / 1000;

		init();
		if (m_fCancelled)
		{
			cleanUp();
			return;
		}
		m_alVisualEvents.clear();
		if (m_eventsReference != null)
		{
			// The copy is filtered destructively by pickWholeDayEvents, which leaves only timed
			// events overlapping this day.
			m_alEventsForOneDay.clear();
			for (MessageBase currentMessage : m_eventsReference)
			{
				m_alEventsForOneDay.add(currentMessage);
			}
			// The flag is reset here so that every build filters its fresh copy for the given day.
			m_fPickedWholeDayEvents = false;
			pickWholeDayEvents(_tActDay);

			/**
			 * Laufe das Array mit den Events durch und erstelle daraus VisualEvents
			 */
			for (int i = 0; i < m_alEventsForOneDay.size(); i++)
			{
				if (m_fCancelled)
				{
					cleanUp();
					return;
				}
				MessageBase message = m_alEventsForOneDay.get(i);
				VisualEventLayout vse2 = new VisualEventLayout(David.m_theApplicationContext);

				vse2.setMessage(message);
				vse2.m_lStartdateInSeconds = StaticMethods.convertServerTimeToUTCInSeconds(message.startTime);

				// Events crossing midnight are clipped to the day: an event from 22:00 the day
				// before to 02:00 gets top 0 and, at 100 px per hour, bottom 200.
				if (vse2.m_lStartdateInSeconds < lActDayStart) vse2.m_lStartdateInSeconds = lActDayStart;
				vse2.m_lStopdateInSeconds = StaticMethods.convertServerTimeToUTCInSeconds(message.stopTime);
				if (vse2.m_lStopdateInSeconds > lActDayEnd) vse2.m_lStopdateInSeconds = lActDayEnd;
				vse2.m_nTopPx = timeToPXOffset(lActDayStart, vse2.m_lStartdateInSeconds);
				vse2.m_nBottomPx = timeToPXOffset(lActDayStart, vse2.m_lStopdateInSeconds);
				vse2.setTitleText(message.subject);
				vse2.setLocationText(message.GetStrMember(Message.eStrMembers.STRM_LOCATION));

				m_alVisualEvents.add(vse2);
			}

			if (m_fCancelled)
			{
				cleanUp();
				return;
			}

			/**
			 * Sammel zusammenstehende Events zu Gruppen
			 */
			nCurrentGroupNumber = 0;
			if (m_alVisualEvents.size() > 0) vseLastEvent = m_alVisualEvents.get(0);
			else
				vseLastEvent = null;
			if (m_alVisualEvents.size() > 1)
			{
				for (int i = 1; i < m_alVisualEvents.size(); i++)
				{
					if (m_fCancelled)
					{
						cleanUp();
						return;
					}
					vse = m_alVisualEvents.get(i);
					if (vse.m_lStartdateInSeconds - vseLastEvent.m_lStartdateInSeconds < 1800)
					{
						// A new number is taken only when the previous event is still ungrouped;
						// otherwise the current event joins the previous event's group.
						if (vseLastEvent.m_nGroupNumber == 0)
						{
							nCurrentGroupNumber++;
						}
						else
						{
							nCurrentGroupNumber = vseLastEvent.m_nGroupNumber;
						}
						vseLastEvent.m_nGroupNumber = nCurrentGroupNumber;
						vse.m_nGroupNumber = nCurrentGroupNumber;
					}
					vseLastEvent = vse;
				}
			}

			if (m_fCancelled)
			{
				cleanUp();
				return;
			}

			/**
			 * gehe durch die Gruppen und setze die Anzahl in der Gruppe
			 */
			int nStartIndex = -1;
			nCurrentGroupNumber = 0;
			for (int i = 0; i < m_alVisualEvents.size(); i++)
			{
				if (m_fCancelled)
				{
					cleanUp();
					return;
				}
				vse = m_alVisualEvents.get(i);
				if (vse.m_nGroupNumber != nCurrentGroupNumber || i == m_alVisualEvents.size() - 1)
				{
					nCurrentGroupNumber = vse.m_nGroupNumber;

					if (nStartIndex != -1)
					{
						int nNumberOfObjectsInGroup;
						int nEndIndex;

						// At the last index the current event still belongs to the open run, so it
						// is included; otherwise the run ended one index earlier.
						if (i == m_alVisualEvents.size() - 1 && nCurrentGroupNumber != 0) nEndIndex = i;
						else
							nEndIndex = i - 1;

						nNumberOfObjectsInGroup = nEndIndex - nStartIndex + 1;
						for (int j = nStartIndex; j <= nEndIndex; j++)
						{
							vseLastEvent = m_alVisualEvents.get(j);
							vseLastEvent.m_nNumberOfObjectsInGroup = nNumberOfObjectsInGroup;
						}

						setGroupOrder(nStartIndex, nEndIndex);

						nStartIndex = -1;
						if (nCurrentGroupNumber != 0) nStartIndex = i;
					}
					else
					{
						if (nCurrentGroupNumber != 0) nStartIndex = i;
					}
				}
			}

			if (m_fCancelled)
			{
				cleanUp();
				return;
			}

			/**
			 * Gehe durch das Events-Array und Speichere nur den ersten Eintrag jeder Gruppe
			 */
			ArrayList<VisualEventLayout> vseTempArray = new ArrayList<VisualEventLayout>();
			nCurrentGroupNumber = -1;
			for (int i = 0; i < m_alVisualEvents.size(); i++)
			{
				if (m_fCancelled)
				{
					cleanUp();
					return;
				}
				vse = m_alVisualEvents.get(i);
				if (nCurrentGroupNumber != vse.m_nGroupNumber || vse.m_nGroupNumber == 0)
				{
					nCurrentGroupNumber = vse.m_nGroupNumber;
					vseTempArray.add(vse);
				}
			}

			if (m_fCancelled)
			{
				cleanUp();
				return;
			}

			/**
			 * Gehe durch die temp Gruppen und setze das Overlay
			 */
			for (int i = 0; i < vseTempArray.size(); i++)
			{
				if (m_fCancelled)
				{
					cleanUp();
					return;
				}
				nOverlay = 0;
				vse = vseTempArray.get(i);
				boolean fSetOverlay = false;
				for (int j = 0; j < vseTempArray.size(); j++)
				{
					if (j != i)
					{
						vseLastEvent = vseTempArray.get(j); // In diesem Fall dient der Eientrag als temp. Vergleich

						long lTmpDate1, lTmpDate2;
						if (vse.m_lStartdateInSeconds > vseLastEvent.m_lStartdateInSeconds) lTmpDate1 = vse.m_lStartdateInSeconds;
						else
							lTmpDate1 = vseLastEvent.m_lStartdateInSeconds;
						if (vse.m_lStartdateInSeconds < vseLastEvent.m_lStopdateInSeconds) lTmpDate2 = vse.m_lStartdateInSeconds;
						else
							lTmpDate2 = vseLastEvent.m_lStopdateInSeconds;
						if (vse.m_lStartdateInSeconds == lTmpDate1
							&& vse.m_lStartdateInSeconds == lTmpDate2)
						{
							fSetOverlay = true;
							if (vse.m_nOverlay < vseLastEvent.m_nOverlay) vse.m_nOverlay = vseLastEvent.m_nOverlay;
						}
					}
				}
				if (fSetOverlay)
				{
					vse.m_nOverlay++;

					// ermittle den Maximalen Overlaywert
                    if (vse.m_nOverlay > nMaxOverlay)
                    {
                        nMaxOverlay = vse.m_nOverlay;
                    }
				}
			}

			if (m_fCancelled)
			{
				cleanUp();
				return;
			}

			/**
			 * Gehe durch das Events-Array und setze bei allen Events einer Gruppe
			 * das Overlay des ersten Events der Gruppe
			 */
			vseTempArray.clear();
			nCurrentGroupNumber = 0;
			for (int i = 0; i < m_alVisualEvents.size(); i++)
			{
				if (m_fCancelled)
				{
					cleanUp();
					return;
				}
				vse = m_alVisualEvents.get(i);
				if (nCurrentGroupNumber != vse.m_nGroupNumber)
				{
					nCurrentGroupNumber = vse.m_nGroupNumber;
					nOverlay = vse.m_nOverlay;
				}
				if (vse.m_nGroupNumber != 0)
				{
					vse.m_nOverlay = nOverlay;
				}
			}

			if (m_fCancelled)
			{
				cleanUp();
				return;
			}

			/**
			 * gehe das Events-Array durch und berechne den Linken und Rechten Wert des Events
			 */
			nMaxWidth = David.getDisplayWidth() - m_nLeftBoxWidth - m_nEventPaddingLeft - m_nEventPaddingRight - m_nEventOffset * nMaxOverlay;
			nCurrentGroupNumber = 0;
			int nNumberInGroup = 0;
			for (int i = 0; i < m_alVisualEvents.size(); i++)
			{
				if (m_fCancelled)
				{
					cleanUp();
					return;
				}
				vse = m_alVisualEvents.get(i);
				if (nCurrentGroupNumber != vse.m_nGroupNumber)
				{
					nCurrentGroupNumber = vse.m_nGroupNumber;
					nNumberInGroup = 0;
				}

				nNumberInGroup++;
				if (vse.m_nGroupNumber == 0)
				{
					vse.m_nLeftPx = m_nLeftBoxWidth + m_nEventPaddingLeft;
					vse.m_nLeftPx += vse.m_nOverlay * m_nEventOffset;
					vse.m_nRightPx = vse.m_nLeftPx + nMaxWidth - m_nEventDistance;
				}
				else
				{
					if (vse.m_nNumberOfObjectsInGroup == 0) vse.m_nNumberOfObjectsInGroup = 1;
					// Group members split the width evenly by position. With nMaxWidth 600 and
					// three members, each gets 200, and the second starts 200 px further right
					// plus its overlay indent. The guard above avoids division by zero.
					nEventWidth = nMaxWidth / vse.m_nNumberOfObjectsInGroup;
					vse.m_nLeftPx = m_nLeftBoxWidth + m_nEventPaddingLeft;
					vse.m_nLeftPx += (nNumberInGroup - 1) * nEventWidth;
					vse.m_nLeftPx += vse.m_nOverlay * m_nEventOffset;
					vse.m_nRightPx = vse.m_nLeftPx + nEventWidth - m_nEventDistance;
				}

				// Minimum sizes are applied last and can push an event past the computed width.
				if (vse.m_nRightPx - vse.m_nLeftPx < m_nEventMinWidth)
				{
					vse.m_nRightPx = vse.m_nLeftPx + m_nEventMinWidth;
				}
				if (vse.m_nBottomPx - vse.m_nTopPx < m_nEventMinHeight)
				{
					vse.m_nBottomPx = vse.m_nTopPx + m_nEventMinHeight;
				}
			}

			if (m_fCancelled)
			{
				cleanUp();
				return;
			}

			buildAllDayVisualArray();
		}
        else
        {
            Logger.e("m_eventsReference war noch null!");
        }
	}

	/**
	 * All-day layouts take start and stop straight from the message without the server-time
	 * conversion. They get no vertical pixels and are indented only by the left padding, not by
	 * the left box.
	 */
	private void buildAllDayVisualArray()
	{
		Logger.enter();
		m_alAllDayVisualEvents.clear();
        for (int i = 0; i < m_alWholeDayEvents.size(); i++)
        {
            if (m_fCancelled)
            {
                cleanUp();
                break;
            }

            MessageBase message = m_alWholeDayEvents.get(i);
            VisualEventLayout vse2 = new VisualEventLayout(David.m_theApplicationContext);
            vse2.setMessage(message);
            vse2.m_lStartdateInSeconds = message.startTime;
            vse2.m_lStopdateInSeconds = message.stopTime;
            vse2.setIsAllDayEvent(true);
            vse2.setTitleText(message.subject);
            vse2.setLocationText(message.GetStrMember(Message.eStrMembers.STRM_LOCATION));
            vse2.m_nLeftPx = m_nEventPaddingLeft;

            m_alAllDayVisualEvents.add(vse2);
        }
	}

	/**
	 * Converts a span in seconds to pixels at m_nHourHeightInPx per hour, truncating: 5400 seconds
	 * is 1.5 hours, which is 150 px at the default 100.
	 */
	private int timeToPXOffset(long _lEarlyDate, long _lLaterDate)
	{
		Logger.enter();
		long lTimeIntervall;
		double dHours;

		lTimeIntervall = _lLaterDate - _lEarlyDate;
		dHours = lTimeIntervall / 3600D;
		return (int) (m_nHourHeightInPx * dHours);
	}

	/**
	 * Bubble sort of the index range by descending stop time, repeated until a pass makes no swap.
	 * Equal stop times keep their order, and the latest-ending event reaches the group's first
	 * slot.
	 */
	private void setGroupOrder(int _nStartIndex, int _nEndIndex)
	{
		Logger.enter();
		boolean fOrder;

		fOrder = true;

		while (fOrder)
		{
			if (m_fCancelled)
			{
				cleanUp();
				return;
			}
			fOrder = false;
			for (int i = _nStartIndex; i < _nEndIndex; i++)
			{
				if (m_fCancelled)
				{
					cleanUp();
					return;
				}
				// Das später endende Event rutscht nach vorne
				VisualEventLayout visualEvent1 = m_alVisualEvents.get(i);
				VisualEventLayout visualEvent2 = m_alVisualEvents.get(i + 1);

				if (visualEvent1.m_lStopdateInSeconds != visualEvent2.m_lStopdateInSeconds)
				{
					if (visualEvent1.m_lStopdateInSeconds < visualEvent2.m_lStopdateInSeconds)
					{
						/**
						 * visualEvent1 endet frueher
						 * Setze also visualEvent2 vor visualEvent1
						 */
						fOrder = true;
						m_alVisualEvents.set(i, visualEvent2);
						m_alVisualEvents.set(i + 1, visualEvent1);
					}
				}
			}
		}
	}

	/**
	 * Funktion sucht sich alle Ganztagesevents aus dem Array der Events heraus und speichert diese im Array m_alWholeDayEvents
	 * und löscht sie aus dem Array m_alEventsForOneDay. Nach der Fertigstellung wird die Variable m_fPickedWholeDayEvents auf true gesetzt
	 */
	private void pickWholeDayEvents(Time _tActDayInSeconds)
	{
		Logger.enter();
		if(!m_fPickedWholeDayEvents)
		{
			Time tActDayStart, tActDayEnd, tStartDate, tStopDate;
			MessageBase message;

			tActDayStart = StaticMethods.getDayStart(_tActDayInSeconds);
			tActDayEnd = StaticMethods.getDayEnd(tActDayStart);
			m_alWholeDayEvents.clear();
			// Walks backwards so that remove(i) shifts only entries already visited.
			for (int i = m_alEventsForOneDay.size() - 1; i >= 0; i--)
			{
				if (m_fCancelled)
				{
					cleanUp();
					return;
				}
				message = m_alEventsForOneDay.get(i);
				tStartDate = StaticMethods.convertServerTimeToUTC(message.startTime);
				tStopDate = StaticMethods.convertServerTimeToUTC(message.stopTime);
				if(tStartDate.after(tActDayEnd))
				{
					Logger.e("Event faengt erst nach dem aktuell anzuzeigenden Tag an!!!");
					m_alEventsForOneDay.remove(i);
				}
				else if(tStopDate.before(tActDayStart))
				{
					Logger.e("Event hoert schon vor dem aktuell anzuzeigenden Tag auf!!!");
					m_alEventsForOneDay.remove(i);
				}
				else if(message.tMinSRValues.isAllDayEvent())
				{
					m_alWholeDayEvents.add(message);
					m_alEventsForOneDay.remove(i);
				}
				else
				{
					if(tStartDate.before(tActDayStart))
					{
						tStartDate = tActDayStart;
					}
					if(tStopDate.after((tActDayEnd)))
					{
						tStopDate = tActDayEnd;
					}
					// Once clipped to the day, a span of at least 86340 seconds (23 hours 59
					// minutes) counts as whole-day even without the all-day flag, as for an event
					// from 00:00 to 23:59.
					if(((tStopDate.toMillis(true) - tStartDate.toMillis(true)) / 1000) >= 86340L)
					{
						m_alWholeDayEvents.add(message);
						m_alEventsForOneDay.remove(i);
					}
				}
			}
			m_fPickedWholeDayEvents = true;
		}
	}

    /**
     * A null list becomes an empty one, so the next build yields empty results instead of logging
     * an error. A given list is kept by reference and read at build time.
     */
    public void setEventsArray(ArrayList<MessageBase> _alMessages)
    {
        Logger.enter();
        m_fPickedWholeDayEvents = false;
        if (_alMessages == null)
        {
            m_eventsReference = new ArrayList<MessageBase>();
        }
        else
        {
            m_eventsReference = _alMessages;
        }
    }

	/*
		Methode um das Array mit VisualEvents zurückzugeben
	 */
	public ArrayList<VisualEventLayout> getVisualEvents()
	{
		Logger.enter();
		// Returns the internal list itself; the next build or cancellation clears and refills that
		// same object.
		return m_alVisualEvents;
	}

	public ArrayList<VisualEventLayout> getAllDayVisualEvents()
	{
		Logger.enter();
		return m_alAllDayVisualEvents;
	}

	private void cleanUp()
	{
		// Only the result lists are cleared; the working message copies keep their state.
		m_alVisualEvents.clear();
		m_alAllDayVisualEvents.clear();
	}

}
