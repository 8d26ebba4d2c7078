/*
 * Holds one calendar entry for list display, built from a MessageBase's subject, times, location
 * and TMinSRValues, and sorts entries by start time alone.
 */
package com.Renrivo.android.Calendar;

import com.Renrivo.android.basis.MessageBase;
import com.Renrivo.android.basis.TMinSRValues;

public class EventListMessage implements Comparable<EventListMessage> {

	public CharSequence subject;
	public TMinSRValues tMinSRValues;
	public long startTime;
	public long stopTime;
	public CharSequence location;
	public MessageBase message = null;
	
	public boolean fIsDummyEvent;
	public boolean fIsLastOfSeries = false;
	
	protected EventListMessage() {
		
	}
	
	public EventListMessage(MessageBase _message) {
		this.message = _message;
		this.subject = _message.subject;
		// Builds its own TMinSRValues from the message's values instead of sharing that object.
		this.tMinSRValues = new TMinSRValues(_message.tMinSRValues);
		this.startTime = _message.startTime;
		this.stopTime = _message.stopTime;
		this.location = _message.location;
	}

	/**
	 * Ties on startTime give 0, and stopTime and subject play no part in the order.
	 */
	public int compareTo(EventListMessage another) {
		int nResult = 0;
		if (this.startTime < another.startTime) {
			nResult =  -1;
		} else if (this.startTime > another.startTime) {
			nResult = 1;
		}
		return nResult;		
	}

	public boolean isAllDayEvent() {
		boolean fIsAllDayEvent;
		// Example: startTime 1000 and stopTime 87340 differ by 86340, so the entry counts as
		// all-day even without the flag.
		if (tMinSRValues.isAllDayEvent() || ((stopTime - startTime) >= 86340)) {
			fIsAllDayEvent = true;
		} else {
			fIsAllDayEvent = false;
		}
		return fIsAllDayEvent;
	}
}
