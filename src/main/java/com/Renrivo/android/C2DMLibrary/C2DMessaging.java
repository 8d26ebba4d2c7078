package com.Renrivo.android.C2DMLibrary;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

/**
 * Registration with the C2DM push service and the registration id and status in the
 * preferences (the file named after the package, as in C2DMBaseReceiver).
 */
public class C2DMessaging {

	private static final String REQUEST_REGISTRATION_INTENT = "com.google.android.c2dm.intent.REGISTER";
	private static final String REQUEST_UNREGISTRATION_INTENT = "com.google.android.c2dm.intent.UNREGISTER";
	private static final String GSF_PACKAGE = "com.google.android.gsf";
	private static final String PREF_C2DM_REGISTRATION_ID = "C2DMRegistrationId";

	/**
	 * Asks the push service for a registration id; the answer arrives as a REGISTRATION intent.
	 */
	public static void registerDeviceForC2DM(Context _context, String _strSenderId) {
		setC2DMStatusInPrefs(_context, C2DMBaseReceiver.eC2DMRegStati.C2DM_REG_IN_PROGRESS);

		Intent registrationIntent = new Intent(REQUEST_REGISTRATION_INTENT);
		registrationIntent.setPackage(GSF_PACKAGE);
		registrationIntent.putExtra("app", getAppPendingIntent(_context));
		registrationIntent.putExtra("sender", _strSenderId);
		_context.startService(registrationIntent);
	}

	/**
	 * Asks the push service to drop the registration; the answer arrives as a REGISTRATION intent
	 * with the "unregistered" extra.
	 */
	public static void unregisterDeviceFromC2DM(Context _context) {
		setC2DMStatusInPrefs(_context, C2DMBaseReceiver.eC2DMRegStati.UNREG_IN_PROGRESS);

		Intent unregistrationIntent = new Intent(REQUEST_UNREGISTRATION_INTENT);
		unregistrationIntent.setPackage(GSF_PACKAGE);
		unregistrationIntent.putExtra("app", getAppPendingIntent(_context));
		_context.startService(unregistrationIntent);
	}

	/** The stored registration id, "" if there is none. */
	public static String getRegistrationId(Context _context) {
		return getPrefs(_context).getString(PREF_C2DM_REGISTRATION_ID, "");
	}

	/**
	 * Stores the id from the push service. The registration with the push service is then done,
	 * the one with the third-party server starts.
	 */
	public static void setRegistrationId(Context _context, String _strRegistrationId) {
		SharedPreferences.Editor oEditor = getPrefs(_context).edit();
		oEditor.putString(PREF_C2DM_REGISTRATION_ID, _strRegistrationId);
		oEditor.commit();
		setC2DMStatusInPrefs(_context, C2DMBaseReceiver.eC2DMRegStati.THIRD_PARTY_REG_IN_PROGRESS);
	}

	public static void clearRegistrationId(Context _context) {
		SharedPreferences.Editor oEditor = getPrefs(_context).edit();
		oEditor.remove(PREF_C2DM_REGISTRATION_ID);
		oEditor.commit();
	}

	/** The stored status; FIRST_START if none was stored yet. */
	public static C2DMBaseReceiver.eC2DMRegStati getC2DMStatusFromPrefs(Context _context) {
		String strStatus = getPrefs(_context).getString(C2DMBaseReceiver.PREF_C2DM_REGISTRATION_STATUS,
			C2DMBaseReceiver.eC2DMRegStati.FIRST_START.name());
		return C2DMBaseReceiver.eC2DMRegStati.valueOf(strStatus);
	}

	/** Stores the status by its name. */
	public static void setC2DMStatusInPrefs(Context _context, C2DMBaseReceiver.eC2DMRegStati _eStatus) {
		SharedPreferences.Editor oEditor = getPrefs(_context).edit();
		oEditor.putString(C2DMBaseReceiver.PREF_C2DM_REGISTRATION_STATUS, _eStatus.name());
		oEditor.commit();
	}

	private static SharedPreferences getPrefs(Context _context) {
		return _context.getSharedPreferences(_context.getPackageName(), 0);
	}

	/** Tells the push service which app asks. */
	private static PendingIntent getAppPendingIntent(Context _context) {
		return PendingIntent.getBroadcast(_context, 0, new Intent(), PendingIntent.FLAG_IMMUTABLE);
	}
}
