package com.Renrivo.android.C2DMLibrary;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the push service's RECEIVE and REGISTRATION intents (declared in the manifest) and
 * hands them to the concrete C2DMBaseReceiver service.
 */
public class C2DMBroadcastReceiver extends BroadcastReceiver {

	@Override
	public final void onReceive(Context _context, Intent _intent) {
		C2DMBaseReceiver.runIntentInService(_context, _intent);
	}
}
