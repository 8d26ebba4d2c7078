/*
 * Keeps a persistent outgoing queue of SendQueueItem entries that is mirrored in a database table.
 * Creating a QueueItem in add() inserts a row and takes its id, and every removal deletes both the
 * list entry and that row. getNextAfterTime hands out a copy of the head entry only when
 * m_lTimeCondition has passed since its last send, and records chat entries in m_alSendOrder,
 * which removeMessage and getlastSendItemForRestart then consume. m_hmControll rejects adds with
 * duplicate extra data and is emptied whenever the list empties. The list is reloaded from the
 * database at construction, by refillFromDB, and when removeMessage finds it empty.
 */
package com.Renrivo.android.chat;

import com.Renrivo.android.Helpers.DBOperations;
import com.Renrivo.android.Helpers.Logger;
import com.Renrivo.android.basis.PdaCmdHeader;
import android.util.Base64;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class IntellegentQueue
{
	/**
	 * Lazily created by getInstance; all instances share the static m_dbOperations.
	 */
	static IntellegentQueue INSTANCE = null;
	
	/**
	 * Index 0 is the head: getNextAfterTime serves it and removeMessage removes it.
	 */
	private ArrayList<QueueItem> m_alQueue;
	/**
	 * Keys are the Base64 form of an item's m_baExtraData; values are the Base64 form of its
	 * notification bytes.
	 */
	private HashMap<String, String> m_hmControll;
	/**
	 * Database ids of chat entries (CHATMESSAGE type or dwFlags 1) in the order they were first
	 * handed out, each id at most once.
	 */
	private ArrayList<Integer> m_alSendOrder;
	/**
	 * Resend interval in milliseconds: 1000 * 60 = 60000, so the head is served at most once a
	 * minute.
	 */
	private long m_lTimeCondition = 1000 * 60;
	/**
	 * Static, so one connection is opened by openDb and reused by every instance.
	 */
	private static DBOperations m_dbOperations = null;
	
	
	public IntellegentQueue()
	{
		this.m_alQueue = new ArrayList<QueueItem>();
		this.m_alSendOrder = new ArrayList<Integer>();
		this.m_hmControll = new HashMap<String, String>();
		// true selects ascending database order for the initial load.
		addFromDB(true);
	}
	
	public static IntellegentQueue getInstance()
	{
		if(INSTANCE == null)
			INSTANCE = new IntellegentQueue();
		
		return INSTANCE;
	}

	
	/**
	 * Holds both the object monitor and the list lock. Entries with known extra data are rejected.
	 * Creating the QueueItem writes the database row. The item is then appended only if no queued
	 * entry has the same m_nIndex or database id, and only if its id is not -1.
	 */
	public synchronized void add(SendQueueItem _sqi, int _iJobID)
	{
		synchronized(m_alQueue)
		{
			// Keys left over from an emptied queue would otherwise reject new items as duplicates.
			if( this.m_alQueue.size() == 0 )
				this.m_hmControll.clear();
			
			if( _sqi.m_baExtraData != null )
			{
				String strKey = controllKey(_sqi.m_baExtraData);
				
				if( this.m_hmControll.containsKey(strKey) )
				{
					Logger.e("!!!!!!!!!schon Vorhanden!");
					return;
				}
				else
					this.m_hmControll.put(strKey,Base64.encodeToString(_sqi.m_spn.getAsByteArray(), 0));
			}
			
			//Item erzeugen udn DbID setzen.
			QueueItem qi = new QueueItem(_sqi, _iJobID);
		
			// Compares with entries already queued, including those reloaded from the database.
			for (QueueItem item : m_alQueue)
			{
				if( item.getItem().m_nIndex == qi.getItem().m_nIndex ||
					item.getDatabaseID() == qi.getDatabaseID() )
				{
					return;
				}
			}
			
			// Items whose database id is -1 are not queued.
			if( qi.getDatabaseID() != -1 )
			{
				Logger.e("!-! JobID ADD: " + qi.getJobID());
				Logger.e("!-! Text ADD: " + (qi.getItem().m_baExtraData == null ? "" : new String(qi.getItem().m_baExtraData)));
				m_alQueue.add(qi);
			}
		}
	}
	
	/** The key of m_hmControll for an item's extra data. */
	private static String controllKey(byte[] _baExtraData)
	{
		// Null extra data gives a null key. add never stores a null key, so removing it leaves the
		// map unchanged.
		return _baExtraData == null ? null : Base64.encodeToString(_baExtraData, 0);
	}
	
	public int count()
	{
		synchronized(m_alQueue)
		{
			return m_alQueue.size();
		}
	}
	
	/**
	 * When the list is empty it first reloads it newest-first (DESC). It then removes the head
	 * entry only if that entry is a chat entry, deleting its database row and send-order id. A
	 * head entry of another type is left in place.
	 */
	public synchronized void removeMessage()
	{
		synchronized(m_alQueue)
		{
			if( this.m_alQueue.isEmpty() || this.m_alQueue.size() == 0 )
			{
				Logger.e("No MEssage to Remove(No Items)");
				m_hmControll.clear();
				addFromDB();
				
				// auch nach dem Nachladen aus der DB nichts zu entfernen
				if( this.m_alQueue.isEmpty() )
					return;
			}
			
			synchronized(m_alSendOrder)
			{
			
				int i = 0;
				// add keeps database ids unique, so the only possible match is the head at index
				// 0.
				int iToDeleteIndex = this.m_alQueue.get(0).getDatabaseID();
						
				for (i = 0; i < m_alQueue.size(); i++)
				{
					Logger.e("qi DBID: " + this.m_alQueue.get(i).getDatabaseID() + " == To delte? " + iToDeleteIndex);
					if( this.m_alQueue.get(i).getDatabaseID() == iToDeleteIndex && (this.m_alQueue.get(i).getItem().m_spn.eSPNType == PdaCmdHeader.eSPNTypes.CHATMESSAGE || this.m_alQueue.get(i).getItem().m_spn.dwFlags == 1) )
					{
						Logger.e("!!! REMOVE MESSAGE INDEX " + iToDeleteIndex);
						this.m_hmControll.remove(controllKey(this.m_alQueue.get(i).getItem().m_baExtraData));
						
						// indexOf returns a position, so the int overload of remove deletes by
						// position, not by value.
						if( m_alSendOrder.size() != 0 )
							m_alSendOrder.remove(m_alSendOrder.indexOf(this.m_alQueue.get(i).getDatabaseID()));
						
						this.m_alQueue.remove(i);
						
						if( this.m_alQueue.size() == 0 )
							m_hmControll.clear();
						
						this.openDb();
						this.m_dbOperations.removeLiveCommentToQueue(iToDeleteIndex);
						return;
					}
				}
			}
		}
		m_alQueue.size();
	}
	
	/**
	 * A fresh item has last-send time 0, so it passes at once. Example: last sent at 10000 ms; at
	 * 65000 the gap is 55000, not over 60000, and null is returned; at 70001 the item is served.
	 */
	public synchronized QueueItem getNextAfterTime()
	{
		try
		{
			synchronized(m_alQueue)
			{
				if( this.m_alQueue.isEmpty() || this.m_alQueue.size() == 0 )
				{
					return null;
				}
				else
				{
					if( ( System.currentTimeMillis() - this.m_alQueue.get(0).getLastSendTime()) > m_lTimeCondition )
					{
						Logger.e("Give QUEUE ITEM: " + this.m_alQueue.get(0).getDatabaseID());
						// Returns a copy, so the caller's id and time changes don't touch the
						// queued entry; the SendQueueItem itself is shared.
						QueueItem qi = new QueueItem();
						qi.setDatabaseID(this.m_alQueue.get(0).getDatabaseID());
						qi.setItem(this.m_alQueue.get(0).getItem());
						qi.setJobID(this.m_alQueue.get(0).getJobID());
						qi.setLastSendTime(System.currentTimeMillis());
						
						// Stamping the queued head makes calls within the next minute return null.
						this.m_alQueue.get(0).setLastSendTime(System.currentTimeMillis());
						
						// The contains check keeps each id once in the send order across repeated
						// resends.
						if( (qi.getItem().m_spn.eSPNType == PdaCmdHeader.eSPNTypes.CHATMESSAGE || qi.getItem().m_spn.dwFlags == 1) && !this.m_alSendOrder.contains(qi.getDatabaseID()) )
							this.m_alSendOrder.add(qi.getDatabaseID());
						
						return qi;
					}
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
		return null;
	}
	
	private void addFromDB()
	{
		addFromDB(false);
	}	
	
	/**
	 * Clears the list before loading, so in-memory entries missing from the database are dropped;
	 * m_hmControll and m_alSendOrder are left as they are. bStart picks ascending order, otherwise
	 * descending.
	 */
	private void addFromDB(boolean bStart)
	{
		synchronized(m_alQueue)
		{
			m_alQueue.clear();
			openDb();
			
			QueueItem[] asqi;
			
			if( bStart )
				asqi = m_dbOperations.getLiveCommentQueueITem("ASC");
			else
				asqi = m_dbOperations.getLiveCommentQueueITem("DESC");
			
			if( asqi.length != 0 )
			{
				for (int i = 0; i < asqi.length; i++)
					m_alQueue.add(asqi[i]);
			}
			else
				return;
		}
	}
	
	public void refillFromDB()
	{
		addFromDB();
	}
	
	/**
	 * Opens the shared database helper on first use only.
	 */
	private void openDb()
	{
		if(m_dbOperations == null)
		{
			m_dbOperations = new DBOperations();
			
			m_dbOperations.openDb();
		}
	}
	
	/**
	 * With a non-empty list, only ADD_ARCHIVE_NOTIFICATION entries are dropped from list and
	 * database and the rest stay. With an empty list, the queue is reloaded in ascending order.
	 * Both paths clear the duplicate keys and send order.
	 */
	public synchronized void clear()
	{
		if( this.m_alQueue.size() != 0 )
		{
			openDb();
			synchronized(m_alQueue)
			{
				for (Iterator<QueueItem> iterator = m_alQueue.iterator(); iterator.hasNext();)
				{
					QueueItem item = iterator.next();
					
					// archive notifications are asked for again on the next connection; chat messages stay to be sent
					if( item.getItem().m_spn.eSPNType == PdaCmdHeader.eSPNTypes.ADD_ARCHIVE_NOTIFICATION )
					{
						iterator.remove();
						m_dbOperations.removeLiveCommentToQueue(item.getDatabaseID());
					}
				}
			}
			this.m_hmControll.clear();
			this.m_alSendOrder.clear();
			return;
		}
		this.m_hmControll.clear();
		this.m_alSendOrder.clear();
		addFromDB(true);
	}

	/**
	 * Removes the first queued entry whose archive id equals the one on _spn, comparing with
	 * equals, and deletes its row.
	 */
	public synchronized void removePrevArchiveNoti(SPNotification _spn)
	{
		try
		{
			synchronized(m_alQueue)
			{
				if( this.m_alQueue.size() != 0 )
				{

					QueueItem curItem = null;
					for (Iterator<QueueItem> iterator = this.m_alQueue.iterator(); iterator.hasNext();)
					{
						curItem = iterator.next();
						
						if( curItem.getItem().m_spn.m_lArchiveId != null )
						{
							if( curItem.getItem().m_spn.m_lArchiveId.equals(_spn.m_lArchiveId) )
							{
								Logger.e("!!! RMOVE ARCHIVE NOTI: " + curItem.getDatabaseID());
								// Removing from the list mid-iteration is followed by a return, so
								// the iterator is never advanced again.
								this.m_alQueue.remove(curItem);
								this.m_hmControll.remove(controllKey(curItem.getItem().m_baExtraData));
								if( m_alSendOrder.contains(curItem.getDatabaseID()) )
									m_alSendOrder.remove(m_alSendOrder.indexOf(curItem.getDatabaseID()));
								openDb();
								this.m_dbOperations.removeLiveCommentToQueue(curItem.getDatabaseID());
								return;
							}
						}
					}
				}
				else
				{
					this.m_hmControll.clear();
					return;
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Locks only the list, not the object monitor. Chat entries are removed only when dwFlags,
	 * dwOwnUserID and dwVersion are all 0, and other types always. It stops at the first id match
	 * whether or not anything was removed.
	 */
	public void remove(int _DBID)
	{
		synchronized(m_alQueue)
		{
			if( this.m_alQueue.size() != 0 )
			{

				QueueItem curItem = null;
				for (Iterator<QueueItem> iterator = this.m_alQueue.iterator(); iterator.hasNext();)
				{
					curItem = iterator.next();
					
					if( curItem.getDatabaseID() == _DBID )
					{
						if( curItem.getItem().m_spn.eSPNType == PdaCmdHeader.eSPNTypes.CHATMESSAGE || curItem.getItem().m_spn.dwFlags == 1)
						{
							// Because this requires dwFlags 0, an entry that counted as chat only
							// through dwFlags 1 is never removed here.
							if( curItem.getItem().m_spn.dwFlags == 0 && curItem.getItem().m_spn.dwOwnUserID == 0 && curItem.getItem().m_spn.dwVersion == 0 )
							{
								Logger.e("!!! REMOVE FROM MESSAGES INDEX " + _DBID);
								this.m_hmControll.remove(controllKey(curItem.getItem().m_baExtraData));
								this.m_alQueue.remove(this.m_alQueue.indexOf(curItem));
								
								if( m_alSendOrder.contains(curItem.getDatabaseID()) )
									m_alSendOrder.remove(m_alSendOrder.indexOf(curItem.getDatabaseID()));
								
								openDb();
								this.m_dbOperations.removeLiveCommentToQueue(_DBID);
							}
						}
						else
						{
							// Non-chat entries never enter m_alSendOrder, so the send order is not
							// touched here.
							Logger.e("!!! REMOVE INDEX " + _DBID);
							this.m_hmControll.remove(controllKey(curItem.getItem().m_baExtraData));
							this.m_alQueue.remove(this.m_alQueue.indexOf(curItem));
							
							openDb();
							this.m_dbOperations.removeLiveCommentToQueue(_DBID);
							
						}
						
						if( this.m_alQueue.size() == 0 )
							this.m_hmControll.clear();
						
						return;
					}
				}
			}
		}
	}

	/**
	 * Finds the oldest id in the send order and returns a copy of that entry with a fresh
	 * timestamp. It then calls removeMessage, which removes the current head; that is the restored
	 * entry only when it sits at index 0.
	 */
	public synchronized QueueItem getlastSendItemForRestart()
	{
		synchronized(m_alQueue)
		{
			QueueItem qi = null;
			
			if( this.m_alQueue.isEmpty() || this.m_alQueue.size() == 0 )
			{
				return qi;
			}
			else
			{
				if( m_alSendOrder.size() != 0 )
				{
					int iToRestoreIndex = m_alSendOrder.get(0);
					
					QueueItem curItem = null;
					for (Iterator<QueueItem> iterator = this.m_alQueue.iterator(); iterator.hasNext();)
					{
						curItem = iterator.next();
						
						if( curItem.getDatabaseID() == iToRestoreIndex )
						{
							if( curItem.getItem().m_spn.eSPNType == PdaCmdHeader.eSPNTypes.CHATMESSAGE || curItem.getItem().m_spn.dwFlags == 1 )
							{
								Logger.e("!!! Give Restor Chat Message " + iToRestoreIndex);
								qi = new QueueItem();
								qi.setDatabaseID(curItem.getDatabaseID());
								qi.setItem(curItem.getItem());
								qi.setJobID(curItem.getJobID());
								qi.setLastSendTime(System.currentTimeMillis());
								
								curItem.setLastSendTime(System.currentTimeMillis());
								Logger.e("!!! REMOVE MESSAGE by RESTORE INDEX " + iToRestoreIndex);
								// Monitors are reentrant, so this nested synchronized call runs on
								// the locks already held. The break stops the iterator after the
								// list may have changed.
								removeMessage();
								break;
							}
						}
					}
				}
			}
			return qi;
		}
	}

}
