/*
 * Wraps a SendQueueItem with its database row id, job id and last-send time. The constructors
 * taking only the item, or the item and a job id, insert a row through a static DBOperations
 * opened on first use and keep the returned id. The three-argument and no-argument constructors do
 * no database work, for rows already stored or for copies filled in through setters.
 */
package com.Renrivo.android.chat;

import com.Renrivo.android.Helpers.DBOperations;

public class QueueItem
{
	private SendQueueItem m_sqiItem = null;
	private int m_iDatabaseID = 0;
	/**
	 * 0 means never sent, so IntellegentQueue's one-minute check passes at once.
	 */
	private long m_lLastSendTimeStamp = 0;
	/**
	 * Shared by all instances and opened on the first insert.
	 */
	private static DBOperations m_dbOperations = null;
	private int m_iJobID;
	
	public QueueItem()
	{
		this.m_sqiItem = null;
		this.m_iDatabaseID = 0;
		this.m_lLastSendTimeStamp = 0;
	}
	
	public QueueItem(SendQueueItem _sqi)
	{
		this.m_sqiItem = _sqi;
		this.openDb();
		this.m_iDatabaseID = this.m_dbOperations.addLiveCommentToQueue(_sqi);
	}
	
	public QueueItem(SendQueueItem _sqi, int _iJobID)
	{
		this.m_sqiItem = _sqi;
		this.openDb();
		this.m_iJobID = _iJobID;
		this.m_iDatabaseID = this.m_dbOperations.addLiveCommentToQueue(_sqi, _iJobID);
	}

	public QueueItem(SendQueueItem sqi, int DBOID, long lastSendTimestamp)
	{
		this.m_sqiItem = sqi;
		this.m_iDatabaseID = DBOID;
		this.m_lLastSendTimeStamp = lastSendTimestamp;
	}

	public SendQueueItem getItem() 
	{
		return m_sqiItem;
	}

	public void setItem(SendQueueItem _sqiItem)
	{
		this.m_sqiItem = _sqiItem;
	}

	public int getDatabaseID()
	{
		return m_iDatabaseID;
	}

	public void setDatabaseID(int _iDatabaseID)
	{
		this.m_iDatabaseID = _iDatabaseID;
	}

	public long getLastSendTime()
	{
		return m_lLastSendTimeStamp;
	}

	public void setLastSendTime(long _lLastSendTimeStamp)
	{
		this.m_lLastSendTimeStamp = _lLastSendTimeStamp;
	}
	
	private void openDb()
	{
		if(m_dbOperations == null)
		{
			m_dbOperations = new DBOperations();
			
			this.m_dbOperations.openDb();
		}
	}

	public void setJobID(int _jobID)
	{
		this.m_iJobID = _jobID;
	}

	public int getJobID()
	{
		return this.m_iJobID;
	}
}
