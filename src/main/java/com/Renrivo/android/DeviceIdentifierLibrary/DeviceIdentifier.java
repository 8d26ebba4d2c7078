package com.Renrivo.android.DeviceIdentifierLibrary;

import android.content.Context;
import android.provider.Settings;

import com.Renrivo.android.Helpers.Logger;

/**
 * Gives the platform's id of this device (Settings.Secure.ANDROID_ID).
 */
public class DeviceIdentifier
{
	/**
	 * @param _context context whose content resolver is asked
	 * @param _fLog true logs the id
	 * @return the id, or null or empty if the device has none yet
	 */
	public static String getDeviceIdentifier(Context _context, boolean _fLog)
	{
		Logger.enter();
		String strId = Settings.Secure.getString(_context.getContentResolver(), Settings.Secure.ANDROID_ID);
		if (_fLog)
			Logger.d("DeviceIdentifier: " + strId);
		return strId;
	}
}
