/*
 * Clears the stored push-message array when it receives a broadcast, such as the delete intent set
 * on push notifications.
 */
package com.Renrivo.android.c2dm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.Renrivo.android.Helpers.Logger;
import com.Renrivo.android.Helpers.Preferences;

public class ClearNotificationCounterBroadcastReceiver extends BroadcastReceiver
{
	@Override
	public void onReceive(Context _context, Intent _intent)
	{
		Logger.enter();
		
		Logger.d("Loesche Notification Counter");
		Preferences prefs = new Preferences(_context);
		prefs.removePreference("ARRAY_LAST_NOTIFICATIONS");
	}
}
