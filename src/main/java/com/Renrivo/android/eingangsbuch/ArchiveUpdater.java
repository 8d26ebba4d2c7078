/*
 * Refreshes the stored message list of one archive from the server. getRunnable loads the archive
 * by id and must succeed before run is used. run stops earlier actions, marks the archive's stored
 * messages as deleted, then fetches the entry count and the entry list through a synchronous
 * serial executor. The callbacks store the count and broadcast list and count changes. The
 * DBOperations instance is static and shared by every ArchiveUpdater.
 */
package com.Renrivo.android.eingangsbuch;

import com.Renrivo.android.Helpers.DBOperations;
import com.Renrivo.android.Helpers.Logger;
import com.Renrivo.android.Helpers.StaticMethodsLocal;
import com.Renrivo.android.basis.Archive;
import com.Renrivo.android.david.David;
import com.Renrivo.android.interfaces.ICallbackEntryCountAction;
import com.Renrivo.android.interfaces.ICallbackEntryListAction;
import com.Renrivo.android.threads.SerialExecutor;
import com.Renrivo.android.threads.SyncExecutor;

public class ArchiveUpdater implements Runnable, ICallbackEntryCountAction, ICallbackEntryListAction 
{
	/**
	 * Created and opened lazily by openDb and not reset in this class.
	 */
	private static DBOperations m_dbOperations = null;
		
	public	int		m_nDisplayAs = 0;
	public	int		m_nUnreadCount = 0;
	public	int		m_nEntryCount = 0;
	public	String	m_strFromPath = "";
	public	Long m_lArchiveId = null;
	
	private	MsgActionEntryCount m_msgActionEntryCount = null;
	private MsgActionEntryList m_msgActionEntryList = null;
	private Archive m_archive = null;
	
	/**
	 * Wraps a SyncExecutor, so each execute call in run is expected to finish before it returns;
	 * the flag check after the count request depends on that.
	 */
	private SerialExecutor m_serialExecuter = new SerialExecutor( new SyncExecutor());

	
	private boolean m_fGetEntryCountOk = false;
	
	public ArchiveUpdater()
	{
		
	}
	
	/**
	 * Returns null for a null id or for an id with no stored archive; otherwise returns this, with
	 * m_strFromPath copied from the archive.
	 */
	public Runnable getRunnable(Long _lArchiveId)
	{
		Logger.enter();
		if(null == _lArchiveId)
		{
			Logger.e("ArchiveId darf nicht null sein...");
			return null;
		}
		m_lArchiveId = _lArchiveId;
		openDb();
		m_archive = m_dbOperations.getArchive(_lArchiveId);
		
		if(null == m_archive)
		{
			Logger.e("Kein Archive in der DB fuer ID "+_lArchiveId);
			return null;
			
		}
		m_strFromPath = m_archive.m_strFromPath;
		return this;
	}

	
	

	
	@Override
	public void run()
	{
		Logger.enter();
		
		// Stops requests still running from an earlier run of this updater before the actions are
		// reused.
		stopNetworking();
		
		createMailActionEntryCount();
		createMsgActionEntryList();
		
		int nNumberOfMessagesToFetch = m_dbOperations.getNumberOfMessages(m_lArchiveId);
		m_dbOperations.markMessagesAsDeleted(m_strFromPath, David.m_settings.ID);
		// Reset before each count request; only callbackEntryCount sets it, during the execute
		// call.
		m_fGetEntryCountOk = false;
		m_serialExecuter.execute(m_msgActionEntryCount.getRunnable(m_strFromPath));
		if(!m_fGetEntryCountOk)
			Logger.e("Beim Abholen des EntryCounts ist ein Fehler aufgetreten.");
		else 
		{
			// Falls in der DB schon mehr Messages als in den Settings sind, wird die DB-Anzahl geholt!
			if(nNumberOfMessagesToFetch < David.m_settings.maxEntry)
				nNumberOfMessagesToFetch = David.m_settings.maxEntry;
			// Falls nur eine Mail weniger als da sind, in der DB ist, dann wird eh ein Call für alle 
			// Mails gemacht.
			if(nNumberOfMessagesToFetch == m_nEntryCount-1)
				nNumberOfMessagesToFetch++;
			
			// The fetch size is the larger of the stored count and the configured maximum, plus
			// one when it is exactly one below the server count, always starting at position 0.
			// Example: 30 stored, a maximum of 50 and 51 entries on the server fetch 51.
			Runnable ra = m_msgActionEntryList.getRunnable(0, nNumberOfMessagesToFetch, m_strFromPath, 0, false, m_lArchiveId);
			if(ra != null) m_serialExecuter.execute(ra);
		}
	}

	private void createMailActionEntryCount()
	{
		Logger.enter();
		if (null == m_msgActionEntryCount)
		{
			m_msgActionEntryCount = new MsgActionEntryCount(David.m_settings, this);
		}
	}

	private void createMsgActionEntryList()
	{
		Logger.enter();
		if (null == m_msgActionEntryList)
		{
			m_msgActionEntryList = new MsgActionEntryList(David.m_settings, this);
		}
	}
	
	/**
	 * A negative count means failure and triggers a failure broadcast; a valid count and unread
	 * number are stored for run to read.
	 */
	@Override
	public void callbackEntryCount(int _nCount, int _nUnreadMsgs, int _nErrorCode, int _nHttpResponseCode)
	{
		Logger.enter();
		if (_nCount >= 0)
		{
			m_nEntryCount = _nCount;
			m_nUnreadCount = _nUnreadMsgs;
			m_fGetEntryCountOk = true;
		}
		else
		{
			broadcastArchiveMessagesChanged(false, _nErrorCode, _nHttpResponseCode);
		}
	}

	/**
	 * Only error code -2 together with HTTP 200 counts as success; failures are logged but not
	 * broadcast.
	 */
	@Override
	public void callbackEntryList(int _nFromPos, int _nLength, int _nErrorCode, int _nHttpResponseCode)
	{
		Logger.enter();
		if ((-2 == _nErrorCode) && (200 == _nHttpResponseCode))
		{
			broadcastArchiveMessagesChanged(true, _nErrorCode, _nHttpResponseCode);
		}
		else {
			Logger.e("Beim Abholen der EntryList ist ein Fehler aufgetreten. ErrorCode: "+_nErrorCode+"; HttpResponse: "+_nHttpResponseCode);
		}
	}

	/**
	 * Only running actions are stopped; null actions are skipped because they are created on the
	 * first run.
	 */
	public void stopNetworking()
	{
		Logger.enter();
		if (null != m_msgActionEntryCount)
		{
			if (m_msgActionEntryCount.m_fRunning)
			{
				m_msgActionEntryCount.stopNetworking();
			}
		}
		if (null != m_msgActionEntryList)
		{
			if (m_msgActionEntryList.m_fRunning)
			{
				m_msgActionEntryList.stopNetworking();
			}
		}
	}
	
	/**
	 * Sends two broadcasts: one that the list changed for the path, with its outcome, and one to
	 * update the message count for the archive id and path.
	 */
	private void broadcastArchiveMessagesChanged(boolean _fSuccess, int _nErrorCode, int _nHttpResponseCode)
	{
		Logger.enter();
		StaticMethodsLocal.broadcastArchiveMessagesListChanged(_fSuccess, _nErrorCode, _nHttpResponseCode, m_strFromPath);
		StaticMethodsLocal.broadcastUpdateArchiveMessageCountFromDB(m_lArchiveId, m_strFromPath);
	}

	private void openDb()
	{
		if (null == m_dbOperations)
		{
			m_dbOperations = new DBOperations();
			m_dbOperations.openDb();
		}
	}

}
