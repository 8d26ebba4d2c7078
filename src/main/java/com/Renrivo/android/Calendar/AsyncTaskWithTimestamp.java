/*
 * Abstract AsyncTask base taking Object parameters, adding a millisecond timestamp identifier and
 * public cancel and lock flags.
 */
package com.Renrivo.android.Calendar;

import android.os.AsyncTask;

abstract public class AsyncTaskWithTimestamp extends AsyncTask<Object, Void, Void> implements IStoppable
{
	//Timestamp als Identifizierung
	public long m_lTimeStampInMillis = 0;
	public boolean m_fCanceled = false;
	public boolean m_fGotLock = false;

	@Override
	protected abstract Void doInBackground(Object... params);
}
