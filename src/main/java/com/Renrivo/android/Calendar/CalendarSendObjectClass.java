/*
 * Holds everything needed to send one calendar entry: target path or existing entry, subject,
 * location, message, times, reminder, recurrence and all-day flag. CreateSendObject fills it from
 * a Message, and CalendarActionSendCalendarObject reads it to build the request.
 */
package com.Renrivo.android.Calendar;

import com.Renrivo.android.Helpers.Logger;
import com.Renrivo.android.basis.ArchiveTreeItem;
import com.Renrivo.android.basis.Message;
import com.Renrivo.android.basis.TMinSRValues;
import com.Renrivo.android.basis.TRecurrenceRec;

public class CalendarSendObjectClass
{
	public ArchiveTreeItem m_CurrentArchive = null;
	public Message m_DvEntry = null;
	public String m_SaveToPath = null;
	private String m_Subject = null;
	private String m_Location = null;
	public String m_Message = null;
	public boolean m_bAllDay = false;
	public long m_lBegin = 0, m_lStop = 0, m_lRemindTime = 0, m_lEndDate = 0;
	public TRecurrenceRec m_RecurrenceRec = null;

	private boolean m_fIsNewEntry = false;

	public boolean isAllDay()
	{
		return m_bAllDay;
	}

	public TRecurrenceRec GetRecurrenceRec()
	{
		return m_RecurrenceRec;
	}

	public void SetRecurrenceRec(TRecurrenceRec _RecurrenceRec)
	{
		m_RecurrenceRec = _RecurrenceRec;
	}

	public void SetCurrentArchive(ArchiveTreeItem _pArchive)
	{
		m_CurrentArchive = _pArchive;
	}

	public ArchiveTreeItem GetCurrentArchive()
	{
		return m_CurrentArchive;
	}

	public void SetEntry(Message _pEntry)
	{
		m_DvEntry = _pEntry;
	}

	public Message GetEntry()
	{
		return m_DvEntry;
	}

	public void SetSubject(String _subject)
	{
		// Null is stored as is; other subjects are trimmed.
		if (_subject == null)
			m_Subject = _subject;
		else
			m_Subject = _subject.trim();
	}

	public String getSubject()
	{
		return m_Subject;
	}

	public void SetLocation(String _location)
	{
		if (_location == null)
			m_Location = _location;
		else
			m_Location = _location.trim();
	}

	public String getLocation()
	{
		return m_Location;
	}

	public static CalendarSendObjectClass CreateSendObject(Message _dventry, boolean _fIsNewEntry,
														   String _strNewComment)
	{
		CalendarSendObjectClass pObj;

		pObj = new CalendarSendObjectClass();
		pObj.setIsNewEntry(_fIsNewEntry);

		// A new entry stores only a save path (fromPath, or "cal" when that is empty or null). An
		// existing entry is stored itself, and the target path is later derived from it.
		if (_fIsNewEntry)
		{
			if (_dventry.fromPath == null || _dventry.fromPath.length() <= 0 || _dventry.fromPath.equals(""))
				pObj.m_SaveToPath = "cal";
			else
				pObj.m_SaveToPath = _dventry.fromPath;
		}
		else
			pObj.SetEntry(_dventry);

		pObj.SetSubject(_dventry.subject);
		pObj.m_Message = _strNewComment;

		// The location is assigned directly, so unlike the subject it is not trimmed.
		pObj.m_Location = _dventry.location;
		pObj.m_lStop = _dventry.stopTime;
		pObj.m_lBegin = _dventry.startTime;
		pObj.m_lEndDate = _dventry.recurrenceEndDate;
		pObj.SetRecurrenceRec(_dventry.recurrenceRec);

		// An active offset is multiplied by 60, so 15 gives 900. An inactive one gives -1.
		if (TScheduleReminderOffset.isActive(_dventry.scheduleReminderOffset))
			pObj.m_lRemindTime = TScheduleReminderOffset.getTime(_dventry.scheduleReminderOffset) * 60;
		else
			pObj.m_lRemindTime = -1;

		// Ganztägig-Flag des Eintrages
		TMinSRValues pmin = _dventry.tMinSRValues;
		// Bit 0x400 of the entry flags marks an all-day entry; any other flag bits are ignored
		// here.
		if ((pmin.Flags & 0x400) > 0) pObj.m_bAllDay = true;
		else pObj.m_bAllDay = false;

		return (pObj);
	}

	public boolean isNewEntry()
	{
		Logger.enter();
		return m_fIsNewEntry;
	}

	public void setIsNewEntry(boolean _fIsNewEntry)
	{
		Logger.enter();
		m_fIsNewEntry = _fIsNewEntry;
	}
}
