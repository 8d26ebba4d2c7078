/*
 * Holds one chat conversation: its list of items, participant ids, a queue of outgoing texts and a
 * modified flag, and renders it as an HTML transcript for saving. Incoming messages arrive through
 * addItem (live) or addHistoryItem (history records). Both ask willAppend whether to extend an
 * existing item or insert a new one. Job conversations insert and extend at index 0, others at the
 * end of the list, and every branch picks the front or back to match. SaveConversation builds the
 * HTML, subject and identifier for modified non-job conversations and clears the flag on success.
 */
package com.Renrivo.android.chat;

import android.annotation.SuppressLint;
import android.text.TextUtils;
import android.text.format.Time;

import com.Renrivo.android.Helpers.DBOperations;
import com.Renrivo.android.Helpers.Logger;
import com.Renrivo.android.Helpers.StaticMethods;
import com.Renrivo.android.basis.Message;
import com.Renrivo.android.basis.Settings;
import com.Renrivo.android.david.David;
import com.Renrivo.android.david.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class ChatConversation implements Comparable<ChatConversation>
{
	/**
	 * Shared by all instances; openDb creates and opens it on the first name lookup and it is
	 * reused afterwards.
	 */
	private static DBOperations		m_dbOperations					= null;
	private int						mConversationID;
	private int						mJobID;
	private String					mConversationName				= "";
	/**
	 * Locked on directly by every method that touches it; job items sit at the front, other items
	 * at the back.
	 */
	public ArrayList<ChatConversationItem>	mConversationItems		= new ArrayList<ChatConversationItem>();
	private ArrayList<Integer>		mConversationUsers				= new ArrayList<Integer>();
	Message							mDvEntry						= null;
	private boolean					m_fIsModified					= false;
	/**
	 * Creation time in milliseconds, set in the constructor; CreateIdentifier derives the save
	 * identifier from it.
	 */
	private long					m_lcreationTime					= -1;
	/**
	 * Together with m_fLastMessageId, records whether the last message handled by addItem was
	 * complete and what its id was; the newer-version merge rule in addItem reads both.
	 */
	private boolean					m_fLastReceivedItemWasComplete	= true;
	private int						m_fLastMessageId				= -815;
	/**
	 * FIFO queue: addMessageToSend appends at the tail, getNextMessageToSend takes from the head.
	 */
	private ArrayList<String>		m_alMessagesToSend				= new ArrayList<String>();
	private int						m_nLocalId						= -1;
	
	// ******************************************************************************
	public ChatConversation()
	{
		Time t = new Time();
		// toMillis(true) ignores the daylight-saving flag when converting to milliseconds.
		t.setToNow();
		m_lcreationTime = t.toMillis(true);
	}
	
	// ******************************************************************************
	public synchronized int getLocalId()
	{
		return m_nLocalId;
	}
	
	// ******************************************************************************
	public synchronized void setLocalId(int _nLocalId)
	{
		m_nLocalId = _nLocalId;
	}

	// ******************************************************************************
	public void addMessageToSend(String _strMessage)
	{
		synchronized (m_alMessagesToSend)
		{
			m_alMessagesToSend.add(_strMessage);
		}
	}

	// ******************************************************************************
	public String getNextMessageToSend()
	{
		// Returns and removes the oldest queued text, or null when the queue is empty; the lock
		// keeps the get and remove together against concurrent adds.
		synchronized (m_alMessagesToSend)
		{
			String strRet = null;
			
			if (m_alMessagesToSend != null && m_alMessagesToSend.size() != 0)
			{
				strRet = m_alMessagesToSend.get(0);
				m_alMessagesToSend.remove(0);
			}
			return strRet;
		}
	}

	// *********************************************************************************
	public String getmConversationName()
	{
		synchronized(mConversationName)
		{
			return mConversationName;
		}
	}

	// *********************************************************************************
	public void setmConversationName(String _mConversationName)
	{
		synchronized(mConversationName)
		{
			this.mConversationName = _mConversationName;
		}
	}

	// *********************************************************************************
	public synchronized int getmConversationID()
	{
		return mConversationID;
	}

	// *********************************************************************************
	public synchronized void setmConversationID(int _mConversationID)
	{
		mConversationID = _mConversationID;
	}

	// *********************************************************************************
	public synchronized int getmJobID()
	{
		// Each read is logged at error level, so SaveConversation also logs on every call.
		Logger.e("ChatConversation.getJobID = " + mJobID);
		return mJobID;
	}

	// *********************************************************************************
	public synchronized void setmJobID(int _mJobID)
	{
		Logger.e("ChatConversation.getJobID old = " + mJobID);
		Logger.e("ChatConversation.getJobID new = " + _mJobID);
		this.mJobID = _mJobID;
	}

	// *********************************************************************************
	public ChatConversationItem addHistoryItem(TChatHistory pHistory, byte[] _baExtraData, int _nOffset)
	{
		// Copies the history header into an SLChatSend, then reads two null-terminated strings
		// from _baExtraData starting at _nOffset: the text, then the sender name. Example: bytes
		// "ab\0cd\0" at offset 0 give text "ab\n" and sender "cd".
		String strSenderName = "";
		boolean bAppend;
		ChatConversationItem pItem;
		
		SLChatSend pSend = new SLChatSend();
		pSend.setDwConversationId(pHistory.dwConverstionId);
		pSend.setDwJobID(pHistory.dwJobId);
		pSend.setDwMessageId(pHistory.dwMessageId);
		pSend.setDwSenderId(pHistory.dwSender);
		pSend.setLlTime(pHistory.ftSendTime);
		// The length is narrowed to short, so values above 32767 wrap.
		pSend.setcChars((short)pHistory.dwTextLength);
		
		int nNextNullIndex = StaticMethods.findNextNullInByteArray(_baExtraData, _nOffset);
		String sText = new String(_baExtraData, _nOffset, nNextNullIndex - _nOffset);
		// The newline keeps merged fragments on separate lines in the item text.
		sText += "\n";
		
		// Hinter dem Text folgt nullterminiert der Sendername
		nNextNullIndex += 1;
		// The index has already skipped the first terminator; if that runs past the array, the
		// sender name stays "".
		if (nNextNullIndex < _baExtraData.length)
		{
			int nStartIndex = nNextNullIndex;
			nNextNullIndex = StaticMethods.findNextNullInByteArray(_baExtraData, nNextNullIndex);
			strSenderName = new String(_baExtraData, nStartIndex, nNextNullIndex-nStartIndex);
		}
		else
			Logger.e("ChatHistoryItem enthielt keinen Sendernamen!");
		
		// Decided before taking the lock, using the same front/back choice as the branches below.
		bAppend = willAppend(pSend);
		
		synchronized (mConversationItems)
		{
			if (bAppend)
			{
				if (pSend.getDwJobID() > 0) // Job
					pItem = mConversationItems.get(0);
				else // TeamChat 
					pItem = mConversationItems.get(mConversationItems.size() - 1);
				
				// Appending adds the text, and the time and sender name are overwritten with those
				// of the latest fragment.
				pItem.setmText(pItem.getmText() + sText);
				pItem.setMllTime(pSend.getLlTime());
				pItem.setmSenderName(strSenderName);
			}
			else
			{
				pItem = new ChatConversationItem(pSend);
				pItem.setmText(sText);
				if (pSend.getDwJobID() > 0) // Job
					mConversationItems.add(0, pItem);
				else // TeamChat
					mConversationItems.add(pItem);
				pItem.setmSenderName(strSenderName);
			}
			
			return pItem;
		}
	}

	// *******************************************************************************
	public void addUser(int _dwUser)
	{
		// Linear search keeps participant ids unique; comparing the Integer with the int unboxes
		// it, so values are compared.
		boolean fFound = false;
		Integer i = 0;
		
		synchronized (mConversationUsers)
		{
			for (int j = 0; j < mConversationUsers.size(); j++)
			{	
				i = mConversationUsers.get(j);
				if (i == _dwUser)
				{
					fFound = true;
					break;
				}
			}
			
			if (!fFound)
			{
				mConversationUsers.add(_dwUser);
			}
		}
	}
	
	// *********************************************************************************
	// Prüft, ob _pSend an das letzte (bzw. bei Jobs erste) Item angehangen wird
	private boolean willAppend(SLChatSend _pSend)
	{
		// True when the candidate item (first for jobs, last otherwise) has the same message id
		// and its stored message is incomplete, or has the same sender and a time within 300000
		// (1000*60*5) of the new one. Example: item from sender 7 at 1000000, new from 7 at
		// 1200000: 1000000 > 900000, so append.
		boolean bAppend = false;
		ChatConversationItem pItem = null;
		SLChatSend pchs = null;
		
		if (mConversationItems.size() == 0)
		{
			return false;
		}
		
		// Check, ob das Item angehangen werden muss
		synchronized (mConversationItems)
		{
			if (_pSend.getDwJobID() > 0) // Job
				pItem = mConversationItems.get(0);
			else  // TeamChat
				pItem = mConversationItems.get(mConversationItems.size() - 1);
		}
		
		if (pItem != null)
		{
			pchs = new SLChatSend();
			// Parses the item's stored message bytes back into a struct, only to read its
			// completion flag.
			pchs.fillFromByteArray(pItem.getmSend());
		}
		
		if (pchs != null)
		{
				
			if ((pchs.getDwMessageId() == _pSend.getDwMessageId()) && !pchs.slChatStructBase.isComplete())
			{
				bAppend = true;
			}			
			else if ((pItem.getMdwSenderId() == _pSend.getDwSenderId())
					&& (pItem.getMllTime() > _pSend.getLlTime() - 1000 * 60 * 5) )
			{
				bAppend = true;
			}			
		}
		
		return bAppend;
	}

	// *********************************************************************************
	public ChatConversationItem addItem(SLChatSend _pSend)
	{
		// Returns the existing item unchanged when isAlreadyAdded matches id and time. Otherwise
		// it merges into the front or back item or inserts a new one, then records the sender,
		// sets the modified flag and stores the last-message state.
		Logger.enter();
		
		ChatConversationItem pItem;
		ChatConversationItem p = null;
		boolean fReallyAppend = false;
		boolean fFound = false;
		int nWebBoxVersion;
		
		pItem = new ChatConversationItem(_pSend);
		
		p = isAlreadyAdded(_pSend);
		if (p == null)
		{
			boolean bAppend = willAppend(_pSend);
			
			if (mConversationItems.size() == 0)
				bAppend = false;
			
			// A complete message ends with a newline so that the next merged message starts on a
			// new line.
			if (_pSend.slChatStructBase.isComplete())
				pItem.setmText(pItem.getmText() + "\n");
			
			synchronized (mConversationItems)
			{
				if (bAppend)
				{
					if (_pSend.getDwJobID() > 0) // Job
						p = mConversationItems.get(0);
					else
						p = mConversationItems.get(mConversationItems.size() - 1);
					
					fReallyAppend = false;
					
					// Without settings the version falls back to 347; the threshold of 796 selects
					// which merge rule applies.
					if (David.m_settings == null)
						nWebBoxVersion = 347;
					else 
						nWebBoxVersion = David.m_settings.VIntern;
					
					// Example: last complete with id 5, new id 6, append; last incomplete with id
					// 5, new id 5, append; last complete with id 5, new id 5 again, no append.
					if (nWebBoxVersion >= 796)
					{
						// Anhängen, wenn die letzte Nachricht vollständig war und eine neue MsgID kommt,
						// oder wenn die letzte Nachricht unvollständig war und dieselbe MsgID fortgesetzt wird.
						if ((m_fLastReceivedItemWasComplete && (m_fLastMessageId != _pSend.getDwMessageId())) ||
								((!m_fLastReceivedItemWasComplete) && (m_fLastMessageId == _pSend.getDwMessageId())))
							fReallyAppend = true;
					}
					else
					{
						// Ältere WebBox: nur bei abweichender MsgID anhängen
						if (p.getMdwMessageId() != _pSend.getDwMessageId())
							fReallyAppend = true;
					}
					
					// Whether or not text was added, this branch returns the existing item,
					// discards pItem and still updates the flags.
					if (fReallyAppend)
					{
						String strText = p.getmText() + pItem.getmText();
						p.setmText(strText);
						p.setMllTime(_pSend.getLlTime());
					}
					
					m_fIsModified = true; // Das Item wurde modifiziert -> Konversation muss gespeichert werden!
					m_fLastReceivedItemWasComplete = _pSend.slChatStructBase.isComplete();
					m_fLastMessageId =_pSend.getDwMessageId();
					
					return p;
				}
				else if (_pSend.getDwJobID() > 0) // Job
				{
					if (mConversationItems.size() > 0)
					{
						p = mConversationItems.get(0);
						if (p != null)
						{
							// The insert is skipped when the front item already has this message
							// id, so a repeated fragment adds no second item.
							if (p.getMdwMessageId() != pItem.getMdwMessageId())
							{
								mConversationItems.add(0, pItem);
							}
						}
						else // In der synchronized Umgebung sollte das Objekt nicht null werden, aber nicht 100% sicher
						{
							mConversationItems.add(0, pItem);
						}
					}
					else
						mConversationItems.add(0, pItem);
				}
				else
				{
					if(mConversationItems.size()>0)
					{
						p = mConversationItems.get(mConversationItems.size()-1);
						if (p != null)
						{
							if (p.getMdwMessageId() != pItem.getMdwMessageId())
							{
								mConversationItems.add(pItem);
							}
						}
						else
						{
							mConversationItems.add(pItem);
						}
					}
					else
					{
						mConversationItems.add(pItem);
					}
				}
			}
			
			synchronized(mConversationUsers)
			{
				// Same uniqueness check as addUser, inlined under the users lock.
				for(int n : mConversationUsers)
				{
					if (n == _pSend.getDwSenderId())
					{
						fFound = true;
						break;
					}
				}
				
				if (!fFound)
				{
					mConversationUsers.add(_pSend.getDwSenderId());
				}
			}
			
			m_fIsModified = true; // Das Item wurde modifiziert -> Konversation muss gespeichert werden!
			m_fLastReceivedItemWasComplete = _pSend.slChatStructBase.isComplete();
			m_fLastMessageId =_pSend.getDwMessageId();

			return pItem;
		}
		else
			return p;
	}
	
	// ************************************************************************************
	public ChatConversationItem isAlreadyAdded(SLChatSend _pSend)
	{
		// Linear scan; a match needs both the same message id and the same time, so a same-id
		// fragment with a new time does not match.
		Logger.enter();
		
		synchronized (mConversationItems)
		{
			for (ChatConversationItem pItem : mConversationItems)
			{
				// Gleiche MsgID und gleiche Sendezeit -> bereits vorhanden
				if (pItem.getMdwMessageId() == _pSend.getDwMessageId()
						&& pItem.getMllTime() == _pSend.getLlTime()
						)
					return pItem;
			}
		}
		
		return null;
	}
	
	// *********************************************************************************
	public int getmConversationUsersSize()
	{
		synchronized(mConversationUsers)
		{
			return mConversationUsers.size();
		}
	}
	
	// *********************************************************************************
	public void addmConversationUser(int _nConversationUserId)
	{
		synchronized(mConversationUsers)
		{
			mConversationUsers.add(_nConversationUserId);
		}
	}
	
	// *********************************************************************************
	public void clearmConversationUsers()
	{
		synchronized(mConversationUsers)
		{
			mConversationUsers.clear();
		}
	}
	
	// *********************************************************************************
	public int[] getConversationUserIds()
	{
		synchronized(mConversationUsers)
		{
			int[] naConversationUsers = new int[mConversationUsers.size()];
			for (int i=0; i<naConversationUsers.length; i++)
				naConversationUsers[i] = mConversationUsers.get(i);
			
			return naConversationUsers;
		}
	}
	
	// *********************************************************************************
	public int compareTo(ChatConversation _another)
	{
		int i;
		long laThis;
		long laAnother;
		
		if (mConversationItems.size() == 0 && _another.mConversationItems.size() > 0)
			i = -1;
		else if (mConversationItems.size() > 0 && _another.mConversationItems.size() == 0)
			i = 1;
		else if (mConversationItems.size()==0 && _another.mConversationItems.size()==0)
			i = 0;
		else
		{
			laThis = mConversationItems.get(mConversationItems.size()-1).getMllTime();
			laAnother = _another.mConversationItems.get(_another.mConversationItems.size()-1).getMllTime();
			
			if (laThis>laAnother)
				i = -1;
			else if (laThis<laAnother)
				i = 1;
			else
				i = 0;

		}
		return i;
	}
	
	// *********************************************************************************
	public synchronized void setModified(boolean _fIsModified)
	{
		m_fIsModified = _fIsModified;
	}
	
	// *********************************************************************************
	public synchronized boolean isModified()
	{
		return m_fIsModified;
	}
	
	// *********************************************************************************
	// HTML-Sonderzeichen maskieren; null bleibt null
	private static String escapeHtml(String _str)
	{
		return _str == null ? null : TextUtils.htmlEncode(_str);
	}
	
	// *********************************************************************************
	@SuppressLint("UseSparseArrays")
	private String CreateChatHTML()
	{
		Logger.enter();
		
		int nChatConversationItemsCount, nSenderId, i, nFirstUserId;
		String nsstr, searchstring, strFormatedTime, nsbody, strCurrentUserName, strAllUserNames, strChatUserName, msg;
		int[] naChatUserIds = null;
		Calendar cal = null;
		ChatConversationItem item = null;
		long lSentTime;
		Map<Integer, String> mapIdsToUserNames = null;
		SimpleDateFormat fullDateTimeFormatter = null;

		nsstr = StaticMethods.readRawTextFile(David.m_theApplicationContext, R.raw.team_chat);
		
		if (TextUtils.isEmpty(nsstr))
			return "";

		// Wir brauchen mind. 1 Item in der Konversation
		nChatConversationItemsCount = mConversationItems.size();
		if (nChatConversationItemsCount <= 0)
			return "";

		item = mConversationItems.get(0);
		if (item == null)
		{
			Logger.e("Kein erstes ConversationItem gefunden, obwohl Anzahl > 0!");
			return "";
		}

		lSentTime = item.getMllTime();
		cal = Calendar.getInstance(Locale.getDefault());
		cal.setTimeInMillis(lSentTime);
		// The start time shown is that of item 0, formatted with the default locale and time zone.
		fullDateTimeFormatter = new SimpleDateFormat("dd.MM.yyyy HH:mm");

		searchstring = CreateSeachstring("STARTTIME");
		if (nsstr.indexOf(searchstring) <= 0)
		{
			Logger.e("Das HTML-Template ist fehlerhaft! (0001)");
			return "";
		}

		strFormatedTime = fullDateTimeFormatter.format(cal.getTime());

		// String.replace substitutes every occurrence of the placeholder.
		nsstr = nsstr.replace(searchstring, "am " + strFormatedTime);

		searchstring = CreateSeachstring("ORIGINATOR");
		if (nsstr.indexOf(searchstring) <= 0)
		{
			Logger.e("Das HTML-Template ist fehlerhaft! (0002)");
			return "";
		}

		if (getmConversationUsersSize() == 0)
		{
			Logger.e("Die ChatConversation enthielt keine Users!");
			return "";
		}

		// The originator is the sender of item 0; an empty name is replaced by "Unbekannt" before
		// escaping.
		nFirstUserId = item.getMdwSenderId();
		openDb();

		strChatUserName = m_dbOperations.getChatUserNameFromID(nFirstUserId, David.m_settings.ID);
		if (TextUtils.isEmpty(strChatUserName))
			strChatUserName = "Unbekannt";

		nsstr = nsstr.replace(searchstring, "er&ouml;ffnet von " + escapeHtml(strChatUserName));

		searchstring = CreateSeachstring("IMAGE");
		if (nsstr.indexOf(searchstring) <= 0)
		{
			Logger.e("Das HTML-Template ist fehlerhaft! (0003)");
			return "";
		}

		byte[] baTeamChatImage = null;
		
		try
		{
			// If reading or encoding the image fails, the error is logged, the placeholder stays,
			// and rendering continues.
			baTeamChatImage = StaticMethods.readRawFile(David.m_theApplicationContext, R.raw.teamchat_htm);

			String encodedImage = StaticMethods.encodeToString(baTeamChatImage);
			String imgstr = "<img src=\"data:image/png;base64,"+encodedImage+"\">";

			nsstr = nsstr.replace(searchstring, imgstr);
		}
		catch (Exception _e)
		{
			Logger.e("Ausnahme 012_0001: ",_e);
		}

		searchstring = CreateSeachstring("ATTENDEES");
		if (nsstr.indexOf(searchstring) <= 0)
		{
			Logger.e("Das HTML-Template ist fehlerhaft! (0004)");
			return "";
		}
		naChatUserIds = getConversationUserIds();
		// Names are escaped once here, and the map lets the body loop below reuse them without
		// further database lookups.
		mapIdsToUserNames = new HashMap<Integer, String>();
		
		// Die User-IDs der Konversation auf die Namen aus der Datenbank abbilden
		strAllUserNames = "";
		for (i=0; i<naChatUserIds.length; i++)
		{
			strCurrentUserName = escapeHtml(m_dbOperations.getChatUserNameFromID(naChatUserIds[i], David.m_settings.ID));
			mapIdsToUserNames.put(naChatUserIds[i], strCurrentUserName);
			strAllUserNames = strAllUserNames + (i > 0 ? ", " : "") + strCurrentUserName;
		}

		nsstr = nsstr.replace(searchstring, "TeamChat&trade; zwischen " + strAllUserNames);

		searchstring = CreateSeachstring("BODY");
		if (nsstr.indexOf(searchstring) <= 0)
		{
			Logger.e("Das HTML-Template ist fehlerhaft! (0005)");
			return "";
		}

		nsbody="";
		for (i = 0; i < nChatConversationItemsCount; i++)
		{
			item = mConversationItems.get(i);
			if (item != null)
			{
				lSentTime = item.getMllTime();
				cal.setTimeInMillis(lSentTime);
				strFormatedTime = fullDateTimeFormatter.format(cal.getTime());

				nSenderId = item.getMdwSenderId();
				nsbody = nsbody + "<div id=\"Name\">" + mapIdsToUserNames.get(nSenderId)+"</div>\n";
				nsbody = nsbody + "<div id=\"MessageTime\">" + strFormatedTime+"</div>\n";

				// Escaping runs before the newlines become <br>, so the inserted tags are not
				// escaped themselves.
				msg = escapeHtml(item.getmText()).replace("\n", "<br>\n");
				nsbody = nsbody + "<div id=\"Message\">" + msg+"</div>\n";

				// The separator goes between items only, never after the last one.
				if ((nChatConversationItemsCount > 0) && ( i < (nChatConversationItemsCount - 1)))
					nsbody = nsbody + "<hr style=\"color: #dfdfdf;height:1px;margin:10px 0 8px 0;\">\n";
			}
		}
		nsstr = nsstr.replace(searchstring, nsbody);

		return nsstr;
	}
	
	// *********************************************************************************
	private String CreateSeachstring(String _strRawSearchString)
	{
		// Example: "BODY" becomes "##BODY##".
		return String.format("##%s##", _strRawSearchString);
	}
	
	// *********************************************************************************
	private String CreateChatSubject()
	{
		Logger.enter();
		
		// Names only the first participant other than the own user, adding "(und weiteren)" when
		// there are more than two ids. Example: [own, 12, 15] gives "TeamChat mit <name of 12>
		// (und weiteren)". With only the own id it stays "TeamChat".
		String subject="TeamChat";
		int[] naChatUserIds = getConversationUserIds();
		String strFirstUserName;
		openDb();
		
		for (int nChatUser : naChatUserIds)
		{
			if (nChatUser == David.m_settings.ownChatUserId)
				continue;
			
			strFirstUserName = m_dbOperations.getChatUserNameFromID(nChatUser, David.m_settings.ID);
			subject = subject + " mit " + strFirstUserName;
			if (naChatUserIds.length > 2)
				subject = subject + " (und weiteren)";
			break;
		}
		
		return subject;
	}
	
	// ******************************************************************************************
	private int CreateIdentifier()
	{
		Logger.enter();
		
		// Creation time in whole seconds, divided by a positive conversation id. Example: 10000000
		// ms gives 10000, and with id 4 the result is 2500.
		int dwIdent = (int)(m_lcreationTime / 1000);
		if (mConversationID > 0)
			dwIdent = dwIdent / mConversationID;
		
		return dwIdent;
	}
	
	// *********************************************************************************
	public synchronized boolean SaveConversation(Settings _settings)
	{
		// Only modified conversations with job id 0 are sent; all others return true. The flag is
		// cleared only on success, so a failed save is retried on the next call.
		boolean fSuccess = true;
		
		if ((getmJobID() == 0) && m_fIsModified)
		{
			String html = CreateChatHTML();
			String subject = CreateChatSubject();
			int dwIdent = CreateIdentifier();
			ActionSendAndSaveTeamChatHistory ca = new ActionSendAndSaveTeamChatHistory(_settings);
			fSuccess = ca.sendAndSaveChatHistory(html, subject, dwIdent);
			if (fSuccess)
				m_fIsModified = false;
		}
		
		return fSuccess;
	}
	
	// *********************************************************************************
	private void openDb()
	{
		// Static and lazy: the first caller opens the connection and every instance reuses it.
		if (m_dbOperations == null)
		{
			m_dbOperations = new DBOperations();
			m_dbOperations.openDb();
		}
	}
}
