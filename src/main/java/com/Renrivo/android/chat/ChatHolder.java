/*
 * Keeps the in-memory list of chat conversations and matches message addresses to chat users
 * stored in the database. Conversation lookups scan mConversations in list order by job ID,
 * conversation ID or local ID; a conversation ID of -1 marks an empty conversation that
 * addEmptyConversation can reuse. Binary chat history is unwrapped in a fixed order (strip the
 * request header, XOR-decode, then decompress when the header flags packed data) before
 * participants and history records are parsed into a conversation. The database handle is static,
 * so every instance shares one connection, opened on first use by openDb.
 */
package com.Renrivo.android.chat;

import android.text.TextUtils;

import com.Renrivo.android.Helpers.DBOperations;
import com.Renrivo.android.Helpers.Logger;
import com.Renrivo.android.Helpers.StaticMethods;
import com.Renrivo.android.ReturnObjects.RO;
import com.Renrivo.android.basis.Message;
import com.Renrivo.android.basis.TPdaReqInfo;
import com.Renrivo.android.basis.XorEncoding;
import com.Renrivo.android.david.David;
import com.Renrivo.android.gzip.Gzip;

import java.util.ArrayList;
import java.util.Iterator;

public class ChatHolder {
	
	/**
	 * Shared by all instances and null until openDb runs; every method that queries the database
	 * calls openDb first.
	 */
	private static DBOperations m_dbOperations = null;
	
	/**
	 * Public, but the methods here that add, remove or iterate entries lock on this list, so
	 * outside code changing it should hold the same lock.
	 */
	public ArrayList<ChatConversation> mConversations = new ArrayList<ChatConversation>();	
	
	public String getChatUserNameFromID(int _nChatUserID)
	{
		openDb();
		return m_dbOperations.getChatUserNameFromID(_nChatUserID, David.m_settings.ID);
	}
	
	
	/**
	 * Gathers the sender, the recipient and the first element of each To and CC entry, skipping
	 * empty ones, then keeps each stored user whose address list contains one of them, leaving out
	 * the user's own ID and duplicates by UID. On a failed database read it logs and returns an
	 * empty list.
	 */
	public ArrayList<ChatUser> usersFromDvEntry(Message dventry)
	{
		Logger.enter();
				
		ArrayList<ChatUser> ar = new ArrayList<ChatUser>();
		ArrayList<String> arRecipients = new ArrayList<String>();
		
		if(!TextUtils.isEmpty(dventry.from))
		{
			arRecipients.add(dventry.from);
		}
		
		if(!TextUtils.isEmpty(dventry.to))
		{
			arRecipients.add(dventry.to);
		}
		
		if(dventry.propertyTo != null)
		{
			for(String[] strUser : dventry.propertyTo)
			{
				if(!TextUtils.isEmpty(strUser[0]))
					arRecipients.add(strUser[0]);
			}
		}
		
		if(dventry.propertyCC != null)
		{
			for(String[] strUser : dventry.propertyCC)
			{
				if(!TextUtils.isEmpty(strUser[0]))
					arRecipients.add(strUser[0]);
			}
		}
		
		openDb();
		RO<ArrayList<ChatUser>> ro_cu = m_dbOperations.getAllChatUsers(David.m_settings.siteId, David.m_settings.ID);
		if(!ro_cu.ok)
		{
			Logger.e(ro_cu.getFullMessage());
		}
		else
		{
			ArrayList<ChatUser> alAllChatUsersFromDb = ro_cu.getObject();
			
			for(String strCurrentAddr : arRecipients)
			{
				for(ChatUser cuFromDb : alAllChatUsersFromDb)
				{
					if(cuFromDb.getmUID() == David.m_settings.ownChatUserId)
					{
						continue;
					}
					
					// Wrapping both the list and the searched address in commas forces whole-entry
					// matches: "a@x,b@x" becomes ",a@x,b@x,", which contains ",b@x," for "B@x"
					// after lowercasing but not ",b," for "b".
					String strAllAddressesOfUser = ","+cuFromDb.getmAllAddrs().toLowerCase()+",";
					
					if(strAllAddressesOfUser.contains(","+strCurrentAddr.toLowerCase()+","))
					{
						boolean bFound = false;
						
						// Linear duplicate check by UID, so a user reached through two addresses
						// is added once.
						for(ChatUser cu : ar)
						{
							if(cu.getmUID() == cuFromDb.getmUID())
							{
								bFound = true;
								break;
							}							
						}
						
						if(!bFound)
						{
							ar.add(cuFromDb);
						}
					}
				}
			}
		}
			
		return ar;
	}
	
	/**
	 * Returns true for a null entry, a job ID of zero or less, an empty user table, or when no
	 * other chat user matches the entry; false only when at least one other user is found through
	 * David.mChatHolder.
	 */
	public boolean checkIsUserSelf(Message _dventry)
	{
		Logger.enter();
		if(_dventry == null)
		{
			Logger.e("dventry war null!");
			return true;
		}
		else if(_dventry.jobID <= 0)
		{
			return true;
		}
			
		openDb();
		int nUserCount = m_dbOperations.getChatUsersCount(David.m_settings.siteId, David.m_settings.ID);
		
		if(nUserCount > 0)
		{
			ArrayList<ChatUser> alChatUsers = David.mChatHolder.usersFromDvEntry(_dventry);
			
			if(alChatUsers.size() <= 0)
			{
				Logger.e("Es sind ChatUser in der DB, trotzdem wurden keine Nutzer fuer diese DVEntry gefunden!!!");
				return true;
			}
			return false;
		}
		return true;
	}
	
	/**
	 * A job ID of 0 is never matched and yields null. pConv is reset after each miss, so finishing
	 * the loop returns null rather than the last element.
	 */
	public ChatConversation getConversationForJobID(int _dwJobID)
	{
		Logger.enter();

		ChatConversation pConv = null;
		
		if (_dwJobID != 0)
		{
			int i;
			i=0;
			while (i < mConversations.size())
			{
				pConv = mConversations.get(i);
				if (pConv != null && pConv.getmJobID() == _dwJobID)
				{
					return pConv;
				}
				else
				{
					pConv = null;
				}
				i++;
			}
		}
		return pConv;
	}

	/**
	 * Negative IDs return null at once, so empty conversations with ID -1 are never found here;
	 * use getFirstEmptyConversation for those.
	 */
	public ChatConversation getConversationForConversationId(int _nConversatonId)
	{
		Logger.enter();
		
		ChatConversation pConv = null;
		
		if (_nConversatonId >= 0)
		{
			int i;
			i=0;
			while (i < mConversations.size())
			{
				pConv = mConversations.get(i);
				if (pConv != null && pConv.getmConversationID() == _nConversatonId)
				{
					return pConv;
				}
				else
				{
					pConv = null;
				}
				i++;
			}
		}
		return pConv;
	}
	
	/**
	 * An empty conversation is reused when its job ID is 0 or equals the requested one: asking for
	 * job 57 reuses an empty one with job 0 but creates a new one if the empty one has job 12. The
	 * job ID is not set on either path here.
	 */
	public ChatConversation addEmptyConversation(int _iJobID)
	{
		Logger.enter();
		
		ChatConversation pConv = getFirstEmptyConversation();
		// reuse an existing empty conversation if it fits, otherwise create a new one
		if (pConv == null || (pConv.getmJobID() != _iJobID && pConv.getmJobID() != 0))
		{
			pConv = new ChatConversation();
			pConv.setmConversationID(-1);
			pConv.setmConversationName("");
			
			synchronized (mConversations)
			{
				mConversations.add(pConv);
			}
		}
		
		return pConv;
	}

	/**
	 * Returns an empty participants object for null or empty input, or when the leading 4-byte
	 * value is 0; otherwise parsing starts right after that value.
	 */
	public TChatParticipants getChatParticipantsFromChatHistory(byte[] _baData)
	{
		Logger.enter();
		int nOffset=0;
		
		TChatParticipants cp = new TChatParticipants();
		
		if(_baData==null || _baData.length==0)
			return cp;
		
		TPdaReqInfo tPdaReqInfoStruct = TPdaReqInfo.getNewRequestInfo();
		
		byte[] baData = tPdaReqInfoStruct.extractTpdaReqInfo(_baData);
		
		baData = XorEncoding.decode(baData);
		
		if (tPdaReqInfoStruct.isPacketData())
		{
			baData =  Gzip.deCompress(baData, tPdaReqInfoStruct.Originalsize);
		}

		if(StaticMethods.getNextIntValue(baData, nOffset) == 0)
		{
			Logger.w("Keine ChatParitipants vorhanden!!!");
		}
		else
		{
			nOffset+=4;
			cp.fillFromByteArray(baData, nOffset);			
		}

		return cp;
	}
	
	/**
	 * Runs the same unwrapping as getChatParticipantsFromChatHistory, then clears the conversation
	 * items before adding the participants and the history records, so a second call replaces the
	 * earlier history instead of appending to it.
	 */
	public void prepareChatHistory(ChatConversation _conv, byte[] _baData)
	{
		if(_baData==null || _baData.length==0)
			return;
		int nOffset=0;

		TPdaReqInfo tPdaReqInfoStruct = TPdaReqInfo.getNewRequestInfo();
		byte[] baData = tPdaReqInfoStruct.extractTpdaReqInfo(_baData);
		baData = XorEncoding.decode(baData);
		
		if (tPdaReqInfoStruct.isPacketData())
		{
			byte[] destBuf =  Gzip.deCompress(baData, tPdaReqInfoStruct.Originalsize);
			baData=destBuf;
		}

		if(StaticMethods.getNextIntValue(baData, nOffset) == 0)
		{
			Logger.w("Keine ChatParitipants vorhanden!!!");
			return;
		}
		nOffset+=4;

		TChatParticipants cp = new TChatParticipants();

		nOffset = cp.fillFromByteArray(baData, nOffset);

		synchronized (_conv.mConversationItems)
		{
			_conv.mConversationItems.clear();
		}
		for(int i=0;i<cp.dwUsers.size();i++)
		{
			_conv.addUser(cp.dwUsers.get(i));
		}
		
		// each history record has a fixed 31 byte header followed by its text
		TChatHistory h;
		// Reading stops when fewer than 31 bytes remain, when fillFromByteArray returns 0, or when
		// a record reports another header size; after each record the offset skips dwTextLength
		// bytes of text.
		while(baData.length-nOffset >= 31)
		{
			h = new TChatHistory();
			nOffset = h.fillFromByteArray(baData, nOffset);
			if(nOffset == 0 || h.cbSize != 31)
				break;
			_conv.addHistoryItem(h, baData, nOffset);
			nOffset+=h.dwTextLength;			
		}

		return;
	}
	
	/**
	 * Returns the first conversation, in list order, whose ID is -1, or null if none has it.
	 */
	public ChatConversation getFirstEmptyConversation()
	{
		Logger.enter();
		
		ChatConversation pConv = null;
		synchronized (mConversations)
		{
			Iterator<ChatConversation> i = mConversations.iterator();
			while (i.hasNext())
			{
				pConv = i.next();
				if (pConv.getmConversationID() == -1)
				{
					break;
				}
				pConv = null;
			}
		}
		return pConv;
	}
	
	/**
	 * Copies the conversations with job ID 0 into a new list under the lock, so callers can
	 * iterate the result without holding it.
	 */
	public ArrayList<ChatConversation> getChatConversations()
	{
		ArrayList<ChatConversation> conversations = new ArrayList<ChatConversation>();

		synchronized (mConversations)
		{
			for (ChatConversation cc : mConversations)
			{
				if (cc.getmJobID()==0)
				{
					conversations.add(cc);
				}
			}
		}
		
		return conversations;
	}
	
	public ChatConversation getConversationByLocalId(int _nLocalId)
	{
		Logger.enter();
		
		ChatConversation pConv = null;
		synchronized (mConversations)
		{
			Iterator<ChatConversation> i = mConversations.iterator();
			while (i.hasNext())
			{
				pConv = i.next();
				if (pConv.getLocalId() == _nLocalId)
				{
					break;
				}
				pConv = null;
			}
		}
		return pConv;
	}
	
	/**
	 * Finds the conversation by the notification's union value and reads 99 consecutive 4-byte
	 * values (396 bytes) from _pUsers, adding each nonzero one as a user. Any exception is logged,
	 * and the conversation is still returned with the users added before it.
	 */
	public ChatConversation UpdateConversationParticipants(SPNotification _spn, byte[] _pUsers)
	{
		ChatConversation pConv;
		
		pConv = null;
		
		if (_spn != null && _pUsers != null)
		{
			try
			{
				synchronized (mConversations)
				{
					
					int nConversationId = _spn.getUnionInt();
					pConv = getConversationForConversationId(nConversationId);
					if (pConv != null)
					{
						
						int nOffset=0;
						int nValue;
						
						for(int i=0;i<99;i++)
						{
							nValue = StaticMethods.getNextIntValue(_pUsers, nOffset);
							nOffset+= 4;
							if(nValue != 0)
							{
								pConv.addUser(nValue);
							}
						}
					}
				}
			}
			catch( Exception _e )
			{
				Logger.e("Ausnahme 014_0001: "+_e.getMessage());
			}
		}
		
		return pConv;
	}
	
	/**
	 * Creates and opens the connection only while the shared field is null; later calls reuse it.
	 */
	private void openDb()
	{
		if(m_dbOperations==null)
		{
			m_dbOperations = new DBOperations();
			m_dbOperations.openDb();
		}
	}


	public void removeConversation(ChatConversation _cc)
	{
		synchronized (mConversations) 
		{
			mConversations.remove(_cc);
		}
	}
}
