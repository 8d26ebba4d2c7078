/*
 * Holds one displayed chat entry built from an SLChatSend: ids, time, character count, text,
 * sender name and the serialized original message bytes. Every accessor is synchronized on the
 * item, because ChatConversation reads and rewrites the text, time and sender name while merging
 * fragments into existing items.
 */
package com.Renrivo.android.chat;

public class ChatConversationItem
{
	private int		mConversationId;
	private int		mdwJobID;
	private int 	mdwMessageId;
	private int 	mdwSenderId;
	private long	mllTime;
	private int		mdwChars;
	/**
	 * Serialized form of the message this item was built from; ChatConversation.willAppend parses
	 * it back to read the message's completion flag.
	 */
	private byte[]	mSend;
	private String	mText;
	private String	mSenderName;
	
	// *****************************************************************************************************
	public ChatConversationItem(SLChatSend pSend)
	{
		// Defaults set before copying; setmText at the end replaces "" with the message data, and
		// the sender name stays "" until a caller sets it.
		mSend = null;
		mText = "";
		mSenderName = "";
		
		setmSend(pSend.getAsByteArray());
		setmConversationId(pSend.getDwConversationId());
		setMdwJobID(pSend.getDwJobID());
		setMdwMessageId(pSend.getDwMessageId());
		setMdwSenderId(pSend.getDwSenderId());
		// The time starts as the message's own time but is overwritten when later fragments merge
		// in, while mSend keeps the original message.
		setMllTime(pSend.getLlTime());
		setMdwChars(pSend.getcChars());
		setmText(pSend.getDataAsString());
	}
	
	// ******************************************************************************************
	public synchronized byte[] getmSend()
	{
		return mSend;
	}
	
	// ******************************************************************************************
	public synchronized void setmSend(byte[] _mSend)
	{
		this.mSend = _mSend;
	}
	
	// ******************************************************************************************
	public synchronized int getmConversationId()
	{
		return mConversationId;
	}
	
	// ******************************************************************************************
	public synchronized void setmConversationId(int _mConversationId)
	{
		this.mConversationId = _mConversationId;
	} 
	
	// ******************************************************************************************
	public synchronized int getMdwJobID()
	{
		return mdwJobID;
	}
	
	// ******************************************************************************************
	public synchronized void setMdwJobID(int _mdwJobID)
	{
		this.mdwJobID = _mdwJobID;
	}
	
	// ******************************************************************************************
	public synchronized int getMdwMessageId()
	{
		return mdwMessageId;
	}
	
	// ******************************************************************************************
	public synchronized void setMdwMessageId(int _mdwMessageId)
	{
		this.mdwMessageId = _mdwMessageId;
	}
	
	// ******************************************************************************************
	public synchronized int getMdwSenderId()
	{
		return mdwSenderId;
	}
	
	// ******************************************************************************************
	public synchronized void setMdwSenderId(int _mdwSenderId)
	{
		this.mdwSenderId = _mdwSenderId;
	}
	
	// ******************************************************************************************
	public synchronized long getMllTime()
	{
		return mllTime;
	}
	
	// ******************************************************************************************
	public synchronized void setMllTime(long _mllTime)
	{
		this.mllTime = _mllTime;
	}
	
	// ******************************************************************************************
	public synchronized int getMdwChars()
	{
		return mdwChars;
	}
	
	// ******************************************************************************************
	public synchronized void setMdwChars(int _mdwChars)
	{
		this.mdwChars = _mdwChars;
	}
	
	// ******************************************************************************************
	public synchronized String getmText()
	{
		return mText;
	}
	
	// ******************************************************************************************
	public synchronized void setmText(String _mText)
	{
		// ChatConversation grows the text by concatenation when it merges fragments, so the value
		// here may span several messages.
		this.mText = _mText;
	}
	
	// ******************************************************************************************
	public synchronized String getmSenderName()
	{
		return mSenderName;
	}
	
	// ******************************************************************************************
	public synchronized void setmSenderName(String _mSenderName)
	{
		this.mSenderName = _mSenderName;
	}
}
