/*
 * Parcelable holder for one packed int from a list: the low 24 bits give the position, and the
 * high 8 bits are flags kept in place, unshifted.
 */
package com.Renrivo.android.chat;

import android.os.Parcel;
import android.os.Parcelable;

import com.Renrivo.android.Helpers.ParcelableExtension;

public class NotifierSRListEntry
	extends ParcelableExtension
	implements Parcelable
{
	public static final Parcelable.Creator<NotifierSRListEntry>	CREATOR	= new Parcelable.Creator<NotifierSRListEntry>()
																		{
																			public NotifierSRListEntry createFromParcel(Parcel _pcIn)
																			{
																				return new NotifierSRListEntry(_pcIn);
																			}

																			public NotifierSRListEntry[] newArray(int _size)
																			{
																				return new NotifierSRListEntry[_size];
																			}
																		};

	public int																	nSRPos	= 0;
	public int																	nFlags	= 0;

	public NotifierSRListEntry()
	{
	}

	public NotifierSRListEntry(int _nEntry)
	{
		// Example: 0x81000005 gives nSRPos 5 and nFlags 0x81000000, so isDeleted is true.
		nSRPos = _nEntry & 0xFFFFFF;
		nFlags = _nEntry & 0xFF000000;
	}
	
	public boolean isDeleted()
	{
		return (nFlags & 0x80000000) != 0;
	}

	public NotifierSRListEntry(Parcel _pcIn)
	{
		readFromParcel(_pcIn);
	}

	public int describeContents()
	{
		return 0;
	}

	/**
	 * Written in the same order readFromParcel reads them; the two must stay in step.
	 */
	public void writeToParcel(Parcel _pcDest, int _nFlags)
	{
		_pcDest.writeInt(nSRPos);
		_pcDest.writeInt(nFlags);
	}

	private void readFromParcel(Parcel _pcSource)
	{
		nSRPos = _pcSource.readInt();
		nFlags = _pcSource.readInt();
	}
}
