/*
 * Registers itself in the constructor for CONNECTIVITY_ACTION on the given context and calls
 * callbackNetworkIsAvailable when a broadcast reports a connected network; disconnections produce
 * no callback. unregisterReceiver undoes the registration.
 */
package com.Renrivo.android.Helpers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import com.Renrivo.android.interfaces.ICallbackNetworkStateChanged;

public class NetworkStateChangedBroadcastReceiver extends BroadcastReceiver {
	private ICallbackNetworkStateChanged m_callback = null;
	private boolean m_fIsFirstTime = true;
	private Context m_context = null;

	public NetworkStateChangedBroadcastReceiver(Context _context, ICallbackNetworkStateChanged _callback) {
		Logger.enter();
		m_context = _context;
		m_callback = _callback;
		IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
		m_context.registerReceiver(this, intentFilter);
	}

	@Override
	public void onReceive(Context _context, Intent _intent) {
		Logger.enter();

		if (m_callback == null) {
			Logger.e("ICallbackNetworkStateChanged-callback war null!!!");
			return;
		}

		// ignore first call
		if (m_fIsFirstTime == true) {
			// This sticky action is delivered right on registration with the current state rather
			// than a change, so that first delivery is skipped.
			m_fIsFirstTime = false;
			return;
		}

		try {
			String strAction = _intent.getAction();
			boolean fIsNetworkAvailable = false;

			Logger.d("Network state changed - New Action: " + strAction);

			if (strAction.equals("android.net.wifi.WIFI_STATE_CHANGED")) {
				// A missing extra yields the default 9999, which never equals WIFI_STATE_ENABLED,
				// so it counts as not available.
				if (_intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, 9999) == WifiManager.WIFI_STATE_ENABLED) {
					Logger.d("Wifi wurde eingeschaltet!");
					fIsNetworkAvailable = true;
				}

			} else if (strAction.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
				NetworkInfo ni = (NetworkInfo) _intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
				// A broadcast without network info is treated as no network.
				if (ni != null) {
					if (ni.isConnected()) {
						Logger.d("Netzwerk wurde eingeschaltet!");
						fIsNetworkAvailable = true;
					}
				}
			}

			if (fIsNetworkAvailable) {
				Logger.d("Netzwerk ist wieder verfuegbar!");
				m_callback.callbackNetworkIsAvailable();
			}
		} catch (Exception _e) {
			// Any failure is logged and the callback is skipped for that broadcast.
			Logger.e("Ausnahme 072_0001: ", _e, true);
		}
	}

	public void unregisterReceiver() {
		try {
			// Unregistering a receiver that is not registered throws IllegalArgumentException; it
			// is caught here and logged.
			m_context.unregisterReceiver(this);
		} catch (Exception _e) {
			Logger.e("Ausnahme 072_0002: ", _e);
		}
	}
}
