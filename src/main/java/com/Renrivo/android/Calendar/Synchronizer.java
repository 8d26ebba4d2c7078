/*
 * A lock flag with timestamp ordering. waitForLock polls the flag, admitting only callers whose
 * timestamp is not older than the newest recorded one. It also stores the caller's IStoppable so
 * that stop() can forward to it.
 */
package com.Renrivo.android.Calendar;

import com.Renrivo.android.Helpers.Logger;

public class Synchronizer implements IStoppable
{
	private boolean m_fIsLocked = false;
	private long    m_lTimeStampInMillis = 0;
	private IStoppable m_stoppable = null;

	public synchronized boolean getLockIfUnlocked()
	{
		return getLockIfUnlocked(null);
	}
	public synchronized boolean getLockIfUnlocked(IStoppable _stoppable)
	{
		boolean fResult;

		fResult = true;
		if (m_fIsLocked)
		{
			Logger.d("Was already locked");
			fResult = false;
		}
		else
		{
			if(_stoppable != null)
			{
				m_stoppable = _stoppable;
			}
			Logger.d("Lock taken");
			m_fIsLocked = true;
		}
		return fResult;
	}

	public synchronized boolean isLocked()
	{
		Logger.enter();
		return m_fIsLocked;
	}

	public synchronized void unlock()
	{
		Logger.d("Lock released");
		m_stoppable = null;
		m_fIsLocked = false;
	}

	/**
	 * Not synchronized because it sleeps while polling; holding the monitor would keep unlock from
	 * running.
	 */
	public boolean waitForLock(IStoppable _stoppable, int _nLoopTimeInMillis, long _lTimeStampInMillis)
	{
		boolean fResult = false;
		Logger.enter();
		if (!recordTimestampIfNotOlder(_lTimeStampInMillis))
		{
			Logger.d("Lock denied!");
		}
		else
		{
			try
			{
				while (!getLockIfUnlocked())
				{
					Thread.sleep(_nLoopTimeInMillis);
				}
			}
			catch (Exception _e)
			{
				Logger.e("Ausnahme 084_0001: ", _e);
				if (_e instanceof InterruptedException)
				{
					Thread.currentThread().interrupt();
				}
				return false;
			}
			synchronized (this)
			{
				// A newer caller may have recorded its timestamp meanwhile: if A waits with 100
				// and B records 200, A gets the lock, sees 200 > 100, releases it and returns
				// false.
				if (m_lTimeStampInMillis > _lTimeStampInMillis)
				{
					Logger.d("Lock denied!");
					unlock();
				}
				else
				{
					if(_stoppable != null)
					{
						m_stoppable = _stoppable;
					}
					setTimestamp(_lTimeStampInMillis);
					fResult = true;
				}
			}
		}
		return fResult;
	}

	private synchronized void setTimestamp(long _lTimeStampInMillis)
	{
		m_lTimeStampInMillis = _lTimeStampInMillis;
	}

	private synchronized boolean recordTimestampIfNotOlder(long _lTimeStampInMillis)
	{
		if (m_lTimeStampInMillis > _lTimeStampInMillis)
		{
			return false;
		}
		m_lTimeStampInMillis = _lTimeStampInMillis;
		return true;
	}
	@Override
	public void stop()
	{
		Logger.enter();
		IStoppable stoppable;
		synchronized (this)
		{
			// Read under the monitor but called outside it, so the stoppable's stop runs without
			// holding this lock.
			stoppable = m_stoppable;
		}
		if(stoppable != null)
		{
			stoppable.stop();
		}
	}
}
