/*
 * Describes one calendar download request: position, item limit, date range in seconds, path, week
 * number and priority. It also keeps a retry counter that allows a fixed number of attempts.
 */
package com.Renrivo.android.Calendar;

import android.text.TextUtils;

import com.Renrivo.android.Helpers.Logger;

public class CalendarQueueItem
{
	private static int MAX_NUMBER_OF_TRIES = 3;

	public int m_nFromPos = -1;
	public short m_sMaxItems = 0;
	public long m_lFromDateInSeconds = -1;
	public long m_lToDateInSeconds = -1;
	public byte m_bThisSROnly = 0;
	public int m_nLastChangeTime = 0;
	public String m_strFromPath = "cal";
	public int m_nWeekNumber = -1;
	public boolean m_fIsTopPrio = false;

	private int m_nNumberOfTries = 0;

	/**
	 * An empty or null path keeps the default "cal".
	 */
	public CalendarQueueItem(int _nFromPos, short _sMaxItems, String _strFromPath,
							 long _lFromDateInSeconds, long _lToDateInSeconds, byte _bThisSROnly, int _nLastChangeTime,
							 int _nWeekNumber)
	{
		m_nFromPos = _nFromPos;
		m_sMaxItems = _sMaxItems;
		m_lFromDateInSeconds = _lFromDateInSeconds;
		m_lToDateInSeconds = _lToDateInSeconds;
		m_bThisSROnly = _bThisSROnly;
		m_nLastChangeTime = _nLastChangeTime;
		if (!TextUtils.isEmpty(_strFromPath))
			m_strFromPath = _strFromPath;
		m_nWeekNumber = _nWeekNumber;
	}

	/**
	 * Date-only form: position stays -1, the item limit stays 0 and the path stays "cal".
	 */
	public CalendarQueueItem(long _lFromDateInSeconds, long _lToDateInSeconds, int _nLastChangeTime, int _nWeekNumber)
	{
		m_lFromDateInSeconds = _lFromDateInSeconds;
		m_lToDateInSeconds = _lToDateInSeconds;
		m_nLastChangeTime = _nLastChangeTime;
		m_nWeekNumber = _nWeekNumber;
	}

	public boolean tryAgain()
	{
		Logger.enter();
		// The counter is incremented before the comparison, so with a limit of 3 the first two
		// calls return true and every later call returns false.
		boolean fRetVal = (++m_nNumberOfTries < MAX_NUMBER_OF_TRIES);
		if (!fRetVal)
			Logger.e("Maximale Anzahl an Versuchen (" + MAX_NUMBER_OF_TRIES + ") erreicht!");
		return fRetVal;
	}
}
