/*
 * Bundles a notification, optional extra bytes and an index that defaults to -1.
 */
package com.Renrivo.android.chat;

public class SendQueueItem
{
	public SPNotification m_spn = null;
	public byte[] m_baExtraData = null;
	public int m_nIndex = -1;
	
	public SendQueueItem()
	{
		
	}
	public SendQueueItem(int _nIndex)
	{
		this.m_nIndex = _nIndex;
	}
	
}
