package com.Renrivo.android.C2DMLibrary;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

/**
 * IntentService that keeps the device awake while doWakefulWork handles an intent.
 */
public abstract class WakefulIntentService extends IntentService {

	public WakefulIntentService(String _strName) {
		super(_strName);
	}

	/**
	 * Handles one intent on the worker thread; a partial wake lock is held meanwhile.
	 */
	protected abstract void doWakefulWork(Intent _intent);

	@Override
	protected final void onHandleIntent(Intent _intent) {
		PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
		PowerManager.WakeLock wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, getClass().getName());
		wakeLock.acquire();
		try {
			doWakefulWork(_intent);
		} finally {
			// Released even if the work throws.
			wakeLock.release();
		}
	}
}
