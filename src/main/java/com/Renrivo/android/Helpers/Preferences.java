package com.Renrivo.android.Helpers;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.Renrivo.android.david.David;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * works on the Preferences-Settings of the Application
 *
 */
public class Preferences {

	/**
	 * the preference-filename
	 */
	private String m_strPrefs = "";

	/**
	 * the current context
	 */
	private Context m_parentContext = null;

	/**
	 * the mode in which the preferences are accessible
	 */
	private int m_nPreferencesAccessMode = 0;

	/**
	 * Constructor for Preferences.java
	 */
	public Preferences(Activity _parentActivity) {
		Logger.enter(Logger.eLogLevel.VERBOSE);
		// If the shared application context is still unset, it is filled from the activity, so
		// every later instance of this class uses the same context.
		if (David.m_theApplicationContext == null) {
			Logger.e("David.m_theApplicationContext war null!!!");
			David.m_theApplicationContext = _parentActivity.getApplicationContext();
		}
		// Only the application context is stored, so this instance never keeps a reference to the
		// activity itself.
		m_parentContext = David.m_theApplicationContext;
		// The file name is the package name, so instances from either constructor read and write
		// the same preference file.
		m_strPrefs = m_parentContext.getPackageName();
	}

	/**
	 * Constructor for Preferences.java
	 */
	public Preferences(Context _context) {
		Logger.enter(Logger.eLogLevel.VERBOSE);
		// The context is kept as given; unlike the Activity constructor,
		// David.m_theApplicationContext is neither read nor set.
		m_parentContext = _context;
		m_strPrefs = m_parentContext.getPackageName();
	}

	/**
	 * returns a decrypted Preference-Value
	 */
	public String getEncryptedPreference(String _strPreferenceName, String _strSeed) {
		Logger.enter();

		String strPreferenceContent = "";

		// An empty name returns "" without reading. Any exception from decryption is swallowed, so
		// "" is also the result on failure.
		if (_strPreferenceName.length() > 0) {
			try {
				strPreferenceContent = Encryption.decrypt(_strSeed, getPreference(_strPreferenceName, ""));
			} catch (Exception e) {
			}
		}

		return strPreferenceContent;
	}

	/**
	 * stores the encrypted value to _strPreferenceName
	 */
	public void setEncryptedPreference(String _strPreferenceName, String _strPreferenceValue, String _strSeed) {
		Logger.enter();

		String strPreferenceContent = "";

		// An empty name stores nothing. If encryption throws, nothing is written and the previous
		// value stays.
		if (_strPreferenceName.compareTo("") != 0) {
			try {
				strPreferenceContent = Encryption.encrypt(_strSeed, _strPreferenceValue);
				setPreference(_strPreferenceName, strPreferenceContent);
			} catch (Exception e) {
				Logger.e("Could not set encrypted Preference!", "Pref-Key: " + _strPreferenceName + "\n" + e.getMessage());
			}
		}
	}

	public String getPreference(String _strPreferenceName, String _strDefault) {
		Logger.enter(Logger.eLogLevel.DEBUG);
		String strPrefValue = _strDefault;
		// Mode 0 is Context.MODE_PRIVATE.
		SharedPreferences Preferences = m_parentContext.getSharedPreferences(m_strPrefs, m_nPreferencesAccessMode);
		try {
			// If the key holds a non-String value, getString throws ClassCastException and the
			// default is returned.
			strPrefValue = Preferences.getString(_strPreferenceName, _strDefault);
			Logger.d("Pref-Key: " + _strPreferenceName + " Pref-Value: " + strPrefValue);
		} catch (Exception e) {
			Logger.e("Could not get Preference!", "Pref-Key: " + _strPreferenceName + "\n" + e.getMessage());
		}
		return strPrefValue;
	}

	public void removePreference(String _strPreferenceName) {
		Logger.enter(Logger.eLogLevel.VERBOSE);
		if (_strPreferenceName.compareTo("") != 0) {
			SharedPreferences Preferences = m_parentContext.getSharedPreferences(m_strPrefs, m_nPreferencesAccessMode);
			SharedPreferences.Editor editor = Preferences.edit();
			editor.remove(_strPreferenceName);
			// commit() writes synchronously before returning; its boolean result is not checked.
			editor.commit();
			Logger.d("Removing Preference " + _strPreferenceName);
		}
	}

	/**
	 * stores the value to _strPreferenceName
	 */
	public void setPreference(String _strPreferenceName, String _strPreferenceValue) {
		Logger.enter(Logger.eLogLevel.INFO);
		if (_strPreferenceName.compareTo("") != 0) {
			SharedPreferences Preferences = m_parentContext.getSharedPreferences(m_strPrefs, m_nPreferencesAccessMode);
			SharedPreferences.Editor editor = Preferences.edit();
			editor.putString(_strPreferenceName, _strPreferenceValue);
			editor.commit();
			Logger.d("Pref-Key: " + _strPreferenceName + " Pref-Value: " + _strPreferenceValue);
		}
	}

	/**
	 * Load the preference stored under given index<br>
	 * If this fails - the given default value is returned
	 * 
	 * @param _strPreferenceName
	 * @param _nDefault
	 * @return the stored integer key or the given default value
	 */
	public int getPreference(String _strPreferenceName, int _nDefault) {
		Logger.enter(Logger.eLogLevel.INFO);
		int nPref = _nDefault;
		SharedPreferences Preferences = m_parentContext.getSharedPreferences(m_strPrefs, m_nPreferencesAccessMode);
		try {
			// Int and long values are stored as different types. After setPreference("n", 5),
			// getPreference("n", 0L) throws inside and returns 0L, so the overload picked by the
			// literal type matters.
			nPref = Preferences.getInt(_strPreferenceName, _nDefault);
			Logger.d("Pref-Key: " + _strPreferenceName + " Pref-Value: " + String.valueOf(nPref));
		} catch (Exception e) {
			Logger.e("Could not get Preference! Pref-Key: " + _strPreferenceName + "\n" + e.getMessage());
		}
		return nPref;
	}

	/**
	 * Load the preference stored under given index<br>
	 * If this fails - the given default value is returned
	 * 
	 * @param _strPreferenceName
	 * @param _lDefault
	 * @return the stored key or the given default value
	 */
	public long getPreference(String _strPreferenceName, long _lDefault) {
		Logger.enter(Logger.eLogLevel.INFO);
		long lPref = _lDefault;
		SharedPreferences Preferences = m_parentContext.getSharedPreferences(m_strPrefs, m_nPreferencesAccessMode);
		try {
			lPref = Preferences.getLong(_strPreferenceName, _lDefault);
			Logger.d("Pref-Key: " + _strPreferenceName + " Pref-Value: " + String.valueOf(lPref));
		} catch (Exception e) {
			Logger.e("Could not get Preference! Pref-Key: " + _strPreferenceName + "\n" + e.getMessage());
		}
		return lPref;
	}

	/**
	 * stores the int-value to _strPreferenceName
	 */
	public void setPreference(String _strPreferenceName, int _nPreferenceValue) {
		Logger.enter(Logger.eLogLevel.INFO);
		if (_strPreferenceName.compareTo("") != 0) {
			SharedPreferences Preferences = m_parentContext.getSharedPreferences(m_strPrefs, m_nPreferencesAccessMode);
			SharedPreferences.Editor editor = Preferences.edit();
			editor.putInt(_strPreferenceName, _nPreferenceValue);
			editor.commit();
			Logger.d("Pref-Key: " + _strPreferenceName + " Pref-Value: " + String.valueOf(_nPreferenceValue));
		}
	}

	/**
	 * stores the long-value to _strPreferenceName
	 */
	public void setPreference(String _strPreferenceName, long _lPreferenceValue) {
		Logger.enter(Logger.eLogLevel.INFO);
		if (_strPreferenceName.compareTo("") != 0) {
			SharedPreferences Preferences = m_parentContext.getSharedPreferences(m_strPrefs, m_nPreferencesAccessMode);
			SharedPreferences.Editor editor = Preferences.edit();
			editor.putLong(_strPreferenceName, _lPreferenceValue);
			editor.commit();
			Logger.d("Pref-Key: " + _strPreferenceName + " Pref-Value: " + String.valueOf(_lPreferenceValue));
		}
	}

	/**
	 * Load the preference stored under given index<br>
	 * If this fails - the given default value is returned
	 * 
	 * @param _strPreferenceName
	 * @param _fDefault
	 * @return the stored key or the given default value
	 */
	public boolean getPreference(String _strPreferenceName, boolean _fDefault) {
		Logger.enter(Logger.eLogLevel.INFO);
		boolean fPref = _fDefault;
		SharedPreferences Preferences = m_parentContext.getSharedPreferences(m_strPrefs, m_nPreferencesAccessMode);
		try {
			fPref = Preferences.getBoolean(_strPreferenceName, _fDefault);
			Logger.d("Pref-Key: " + _strPreferenceName + " Pref-Value: " + String.valueOf(fPref));
		} catch (Exception e) {
			Logger.e("Could not get Preference! Pref-Key: " + _strPreferenceName + "\n" + e.getMessage());
		}
		return fPref;
	}

	/**
	 * stores the boolean-value to _strPreferenceName
	 */
	public void setPreference(String _strPreferenceName, boolean _fPreferenceValue) {
		Logger.enter(Logger.eLogLevel.INFO);
		if (_strPreferenceName.compareTo("") != 0) {
			SharedPreferences Preferences = m_parentContext.getSharedPreferences(m_strPrefs, m_nPreferencesAccessMode);
			SharedPreferences.Editor editor = Preferences.edit();
			editor.putBoolean(_strPreferenceName, _fPreferenceValue);
			editor.commit();
			Logger.d("Pref-Key: " + _strPreferenceName + " Pref-Value: " + String.valueOf(_fPreferenceValue));
		}
	}

	/**
	 * stores the JSONObject to _strPreferenceName
	 */
	public void saveJSONObjectInPrefs(String _strPreferenceName, JSONObject _jsonObject) {
		Logger.enter();
		// Stored as plain JSON text; a null object throws here.
		setPreference(_strPreferenceName, _jsonObject.toString());
	}

	/**
	 * loads the JSONObject-value from _strPreferenceName
	 */
	public JSONObject loadJSONObjectFromPrefs(String _strPreferenceName) throws JSONException {
		Logger.enter();
		// A missing key yields "{}", giving an empty object. Stored text that is not a JSON object
		// throws JSONException to the caller.
		return new JSONObject(getPreference(_strPreferenceName, "{}"));
	}

	/**
	 * stores the JSONArray to _strPreferenceName
	 */
	public void saveJSONArrayInPrefs(String _strPreferenceName, JSONArray _jsonArray) {
		Logger.enter();
		setPreference(_strPreferenceName, _jsonArray.toString());
	}

	/**
	 * loads the JSONArray-value from _strPreferenceName
	 */
	public JSONArray loadJSONArrayFromPrefs(String _strPreferenceName) throws JSONException {
		Logger.enter();
		// A missing key yields "[]", giving an empty array. Malformed stored text throws
		// JSONException.
		return new JSONArray(getPreference(_strPreferenceName, "[]"));
	}

	/**
	 * tells whether the preference exists or not
	 * 
	 * @param _strPrefName
	 * @return true, if preference exists
	 */
	public boolean preferenceExists(String _strPrefName) {
		Logger.enter();
		SharedPreferences Preferences = m_parentContext.getSharedPreferences(m_strPrefs, m_nPreferencesAccessMode);
		// This is true whatever type is stored under the key.
		return Preferences.contains(_strPrefName);
	}

}
