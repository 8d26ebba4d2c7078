/*
 * Holds one chat user's first and last name, comma-separated address list, login count, ID and
 * selection flag, each read and written through a synchronized accessor that locks the instance.
 * Sorting compares first names only, ignoring case.
 */
package com.Renrivo.android.chat;

public class ChatUser implements Comparable<ChatUser>
{
	private String mName;
	private String mLastName;
	private String mAllAddrs;
	private int mLoginCount;
	private int mUID;
	private boolean mIsSelected;
	
	public ChatUser()
	{
	}

	public synchronized String getLastName() {
		return mLastName;
	}

	public synchronized void setLastName(String _mLastName) {
		mLastName = _mLastName;
	}
	
	public synchronized String getmName() {
		return mName;
	}

	public synchronized void setmName(String _mName) {
		mName = _mName;
	}

	public synchronized String getmAllAddrs() {
		return mAllAddrs;
	}

	public synchronized void setmAllAddrs(String _mAllAddrs) {
		mAllAddrs = _mAllAddrs;
	}

	public synchronized int getmLoginCount() {
		return mLoginCount;
	}

	public synchronized void setmLoginCount(int _mLoginCount) {
		mLoginCount = _mLoginCount;
	}

	public synchronized int getmUID() {
		return mUID;
	}

	public synchronized void setmUID(int _mUID) {
		mUID = _mUID;
	}

	public synchronized boolean ismIsSelected() {
		return mIsSelected;
	}

	public synchronized void setmIsSelected(boolean _mIsSelected) {
		this.mIsSelected = _mIsSelected;
	}

	/**
	 * Throws NullPointerException when either name is null; reads the other user's name field
	 * directly, without taking its lock.
	 */
	@Override
	public int compareTo(ChatUser _another)
	{
		return this.mName.toLowerCase().compareTo(_another.mName.toLowerCase());
	}
}
