/*
 * Plain data holder for one event's pixel box, title, location, grouping numbers, start and stop
 * dates and attached message.
 */
package com.Renrivo.android.Calendar;

import com.Renrivo.android.basis.Message;

import java.util.Date;

public class VisualEvent {
	public int toppx;
	public int bottompx;
	public int leftpx;
	public int rightpx;
	public String location;
	public String title;
	public int group;
	public int factor;
	public int overlay;
	public Date startdate;
	public Date stopdate;
	public Message m_message;

	/**
	 * Returns every field to zero or null so that one object can be filled again for another
	 * event.
	 */
	public void InitObject() {
		toppx=0;
		bottompx=0;
		leftpx=0;
		rightpx=0;
		location=null;
		title=null;
		group=0;
		factor=0;
		overlay=0;
		startdate=null;
		stopdate=null;
		m_message=null;
	}
	
	public void SetMessage(final Message _newMessage) { m_message=_newMessage; }
	/**
	 * The Dv entry accessors are plain aliases of the message ones.
	 */
	public void SetDvEntry(final Message _newMessage) { SetMessage(_newMessage); }
	public Message GetMessage() { return m_message; }
	public Message GetDvEntry() { return GetMessage(); };
}
