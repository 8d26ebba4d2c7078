package com.Renrivo.android.Helpers;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.StrictMode;
import android.os.Vibrator;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.text.TextUtils;
import android.text.format.Time;
import android.text.method.PasswordTransformationMethod;
import android.util.Base64;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.MimeTypeMap;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.Renrivo.android.DeviceIdentifierLibrary.DeviceIdentifier;
import com.Renrivo.android.ReturnObjects.ROBoolean;
import com.Renrivo.android.basis.ByteOrder;
import com.Renrivo.android.david.David;
import com.Renrivo.android.david.R;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Set;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpResponse;

/**
 * A collection of static helpers with no instance state. Byte order differs between families: the
 * Intel/ByteOrder helpers read and write little-endian, while intToByteArray and byteArrayToInt
 * use big-endian. The two families must not be mixed on the same data.
 */
public class StaticMethods
{
	/**
	 * Performs the necessary conversion and returns the windows-1252-encoded byte-array of the given string. An empty array will be returned if there are errors, null if there was no string!
	 * @param _strStringToEncode The string to convert.
	 * @return The windows-1252-encoded byte-array.
	 */
	public static byte[] getWindowsEncodedString(String _strStringToEncode)
	{
		byte[] baEncoded;
		if (_strStringToEncode == null)
		{
			baEncoded = null;
			Logger.e("_strStringToEncode war null!");
		}
		else
		{
			try
			{
				// Characters that windows-1252 cannot represent become '?' instead of causing an
				// exception. The catch covers only a missing charset.
				baEncoded = _strStringToEncode.getBytes("windows-1252");
			}
			catch (UnsupportedEncodingException _e)
			{
				Logger.e("Ausnahme 073_0001: ", _e);
				baEncoded = new byte[0];
			}
		}
		return baEncoded;
	}

	/**
	 * Shows an alert-dialog.
	 * @param _parentActivity The parent of the AlertDialog.
	 * @param _handler The handler which starts the action. Used to to the UI-thread. If this is null, nothing is done.
	 * @param _nDrawableIcon The resourceId of the icon that shall be shown. If the value of this param is less or equal zero, no icon is shown.
	 * @param _strTitle The title. If the string is null, no title is shown.
	 * @param _strMessage The message. If the string is null, nothing is shown.
	 * @param _nNoOfButtons The number of buttons to be shown (up to 3).
	 * @param _strButtonText1 The label of the first button.
	 * @param _strButtonText2 The label of the second button.
	 * @param _strButtonText3 The label of the third button.
	 * @param _onClickListener1 The DialogInterface.OnClickListener of the first button.
	 * @param _onClickListener2 The DialogInterface.OnClickListener of the second button.
	 * @param _onClickListener3 The DialogInterface.OnClickListener of the third button.
	 * @param _fCancelable True if the dialog could be closed by clicking the back button.
	 */
	public static void showAlert(final Activity _parentActivity, final Handler _handler, final int _nDrawableIcon, final String _strTitle, final String _strMessage, final int _nNoOfButtons, final String _strButtonText1, final String _strButtonText2, final String _strButtonText3, final DialogInterface.OnClickListener _onClickListener1, final DialogInterface.OnClickListener _onClickListener2, final DialogInterface.OnClickListener _onClickListener3, final boolean _fCancelable)
	{
		// Everything runs later on the handler's thread, including the null check on the activity,
		// so the caller returns before the dialog exists.
		if (_handler != null)
		{
			_handler.post(new Runnable()
			{
				public void run()
				{
					String strTitle = _strTitle;
					String strMessage = _strMessage;
					String strButtonText1 = _strButtonText1;
					String strButtonText2 = _strButtonText2;
					String strButtonText3 = _strButtonText3;

					if (_parentActivity == null)
					{
						Logger.e("_parentActivity darf nicht null sein!");
					}
					else
					{
						if (strTitle != null) strTitle = strTitle.trim();
						if (strMessage != null) strMessage = strMessage.trim();
						if (strButtonText1 != null) strButtonText1 = strButtonText1.trim();
						if (strButtonText2 != null) strButtonText2 = strButtonText2.trim();
						if (strButtonText3 != null) strButtonText3 = strButtonText3.trim();
	
						// AlertDialog shows the icon only in the title area, which it hides when
						// the title is empty. A fixed fallback title keeps the icon visible when
						// an icon is given without a title.
						if (((strTitle == null) || (strTitle.length() <= 0)) && (_nDrawableIcon > 0)) strTitle = "david\u00ae";
						AlertDialog.Builder adb = new AlertDialog.Builder(_parentActivity);
						adb.setTitle(strTitle);
						adb.setIcon(_nDrawableIcon);
						if (!TextUtils.isEmpty(strMessage)) adb.setMessage(strMessage);
						adb.setCancelable(_fCancelable);
						AlertDialog ad = adb.create();
						// Buttons are set on the created dialog, not on the builder. A count of 4
						// or more adds only the first two, because the third is added only for
						// exactly 3.
						if (_nNoOfButtons >= 1) ad.setButton(strButtonText1, _onClickListener1);
						if (_nNoOfButtons >= 2) ad.setButton2(strButtonText2, _onClickListener2);
						if (_nNoOfButtons == 3) ad.setButton3(strButtonText3, _onClickListener3);
						try
						{
							// show() throws when the activity's window is gone, for example when
							// the activity finished before the posted runnable ran. The exception
							// is only printed.
							ad.show();
						}
						catch (Exception e)
						{
							e.printStackTrace();
						}
					}
				}});
		}
		else Logger.w("m_handler == null!");
	}

	/**
	 * Shows an alert-dialog. The dialog is cancelable if at most one button is shown.
	 * @param _parentActivity The parent of the AlertDialog.
	 * @param _handler The handler which starts the action. Used to to the UI-thread. If this is null, nothing is done.
	 * @param _nDrawableIcon The resourceId of the icon that shall be shown. If the value of this param is less or equal zero, no icon is shown.
	 * @param _strTitle The title. If the string is null, no title is shown.
	 * @param _strMessage The message. If the string is null, nothing is shown.
	 * @param _nNoOfButtons The number of buttons to be shown (up to 3).
	 * @param _strButtonText1 The label of the first button.
	 * @param _strButtonText2 The label of the second button.
	 * @param _strButtonText3 The label of the third button.
	 * @param _onClickListener1 The DialogInterface.OnClickListener of the first button.
	 * @param _onClickListener2 The DialogInterface.OnClickListener of the second button.
	 * @param _onClickListener3 The DialogInterface.OnClickListener of the third button.
	 */
	public static void showAlert(final Activity _parentActivity, final Handler _handler, final int _nDrawableIcon, final String _strTitle, final String _strMessage, final int _nNoOfButtons, final String _strButtonText1, final String _strButtonText2, final String _strButtonText3, final DialogInterface.OnClickListener _onClickListener1, final DialogInterface.OnClickListener _onClickListener2, final DialogInterface.OnClickListener _onClickListener3)
	{
		boolean fCancelable;
		// With more than one button the dialog is not cancelable, so the user has to pick one.
		if (_nNoOfButtons <= 1) fCancelable = true;
		else fCancelable = false;
		showAlert(_parentActivity, _handler, _nDrawableIcon, _strTitle, _strMessage, _nNoOfButtons, _strButtonText1, _strButtonText2, _strButtonText3, _onClickListener1, _onClickListener2, _onClickListener3, fCancelable);
	}

	/**
	 * Displays a Toast on the supplied Context. Shortcut for showToast(_context, _handler, _strMessageText, _nDuration, Gravity.CENTER);
	 * @param _context The Context on which the Toast shall me displayed.
	 * @param _handler The handler of the UI thread. If the call does not originate from the UI-Thread (e.g. from Activity A), _handler must be the handler of this Tread (e.g. of Activity B).
	 * @param _strMessageText The text to display in the Toast.
	 * @param _nDuration The duration of the display, use Toast.LENGTH_LONG or Toast.LENGTH_SHORT for standard display times.
	 */
	public static void showToast(Context _context, Handler _handler, String _strMessageText, int _nDuration)
	{
		showToast(_context, _handler, _strMessageText, _nDuration, Gravity.CENTER);
	}

	/**
	 * Displays a Toast on the supplied Context.
	 * @param _context The Context on which the Toast shall me displayed.
	 * @param _handler The handler of the UI thread. If the call does not originate from the UI-Thread (e.g. from Activity A), _handler must be the handler of this Tread (e.g. of Activity B).
	 * @param _strMessageText The text to display in the Toast.
	 * @param _nDuration The duration of the display, use Toast.LENGTH_LONG or Toast.LENGTH_SHORT for standard display times.
	 * @param _nGravity The Toast's position, use Gravity.<BOTTOM|CENTER|TOP>.
	 */
	public static void showToast(final Context _context, final Handler _handler, final String _strMessageText, final int _nDuration, final int _nGravity)
	{
		Logger.enter();
		if (_context == null) Logger.e("_context war null!");
		else if (_handler == null) Logger.e("_handler war null!");
		else
		{
			// A Toast must be created on a thread with a Looper, so the work is posted to the
			// handler. Nothing is shown when the context or handler is null.
			_handler.post(new Runnable()
			{
				public void run()
				{
					Toast _lastToast = Toast.makeText(_context, _strMessageText, _nDuration);
					_lastToast.setGravity(_nGravity, 0, 0);
					_lastToast.setDuration(_nDuration);
					_lastToast.show();
				}});
		}
	}

	/**
	 * 134774 days × 86 400 000 ms per day = 11 644 473 600 000; the filetime epoch lies that far
	 * before the Unix epoch.
	 */
	public static final long m_lADToUnixDifferenceInMillis = 11644473600000L;	// Difference between 1.1.1601 and 1.1.1970 in milliseconds.

	/**
	 * Converts the time in seconds that is send in xml-tags by the server to UTC seconds.
	 * This method uses the MSExchange-definition of the timezone!
	 * @param _lTimeFromServer The time as sent by the server
	 * @return The UTC time representation in seconds
	 */
	public static long convertServerTimeToUTCInSeconds(long _lTimeFromServer)
	{
		return convertServerTimeToUTC(_lTimeFromServer).toMillis(true) / 1000;
	}

	/**
	 * Converts the time in seconds that is send in xml-tags by the server to a Time-Object.
	 * This method uses the MSExchange-definition of the timezone!
	 * @param _lTimeFromServer The time as sent by the server
	 * @return The UTC time representation in a Time-Object
	 */
	public static Time convertServerTimeToUTC(long _lTimeFromServer)
	{
		// The server sends wall-clock time of its own timezone, encoded as if it were UTC. The
		// value is first read as UTC to get those wall-clock fields. The same fields are then
		// relabelled with the server zone and normalized, which turns them into the real instant.
		// Example: with server zone UTC+1, a value whose UTC reading is 10:00 becomes the instant
		// 09:00 UTC.
		Time t = new Time();
		// The device zone is saved before the Time is relabelled, so the result can be switched
		// back to it at the end.
		String strTimeZone = t.timezone;
		t.timezone = "UTC";
		t.set(_lTimeFromServer * 1000L);
		// Die Zeit wird mit der Timezone angegeben, in der die Zeit des Exchange-Servers steht.
		t.timezone = David.m_strServerTimeZone;
		// normalize(true) recomputes the instant from the unchanged fields under the new zone
		// label and ignores the isDst flag, so the server zone's own rules decide the offset.
		t.normalize(true);

		// switchTimezone keeps the instant and rewrites only the fields for the device zone, so
		// toMillis gives the same value before and after this call.
		t.switchTimezone(strTimeZone);
		return t;
	}

	/**
	 * Converts the given UTC-Time to ServerTime.
	 * This method uses the MSExchange-definition of the timezone!
	 * @param _t The Object that holds the time in UTC.
	 * @param _fGetTimeObject Not used, a Time-Object is always returned.
	 * @return The Time-Object holding the server time.
	 */
	public static Time convertUTCToServerTime(Time _t, boolean _fGetTimeObject)
	{
		// This is the inverse of convertServerTimeToUTC. The instant is expressed as server
		// wall-clock fields, and those fields are then relabelled UTC. Example: instant 09:00 UTC
		// with server zone UTC+1 yields the fields 10:00, which are read back as 10:00 UTC. The
		// final switchTimezone changes only the displayed fields, not toMillis, so callers get
		// seconds whose UTC reading equals the server's wall clock.
		Time t = new Time();

		t.timezone = David.m_strServerTimeZone;

		// Setting the millis while the zone is already the server zone produces the server's
		// wall-clock fields for that instant.
		t.set(_t.toMillis(true));
		t.timezone = "UTC";
		t.normalize(true);

		t.switchTimezone(David.m_strServerTimeZone);

		return t;
	}

	/**
	 * Converts the given UTC-Time to ServerTime.
	 * This method uses the MSExchange-definition of the timezone!
	 * @param _t The Object that holds the time in UTC.
	 * @return The ServerTime in seconds.
	 */
	public static long convertUTCToServerTime(Time _t)
	{
		return convertUTCToServerTime(_t, true).toMillis(true) / 1000;
	}

  /**
   * Converts the 64bit-value of intEL-Platforms that represents the date in filetime-format to a long containing a unix-time in milliseconds.
   * @param _baADTTime The value of the date in filetime
   * @return The value of the date as unix-time in milliseconds
   */
  public static long filetime2time_t(byte[] _baADTTime)
  {
    return convertADTToTimeT(_baADTTime);
  }

  /**
   * Converts the 64bit-value of Intel-Platforms that represents the date in filetime-format to a long containing a unix-time in milliseconds.
   * @param _baADTTime The value of the date in filetime
   * @return The value of the date as unix-time in milliseconds, 0 if the supplied array does not have 8 bytes.
   */
  public static long convertADTToTimeT(byte[] _baADTTime)
  {
  	long lResult;
  	// Anything other than exactly 8 bytes, including null, yields 0, which cannot be told apart
  	// from the Unix epoch itself.
  	if ((_baADTTime != null) && (_baADTTime.length == 8))
  	{
	    final byte[] dwLow = new byte[4];
	    final byte[] dwHigh = new byte[4];
	    System.arraycopy(_baADTTime, 0, dwLow, 0, 4);
	    System.arraycopy(_baADTTime, 4, dwHigh, 0, 4);

	    final int nLow = ByteOrder.IntelDWORDToInteger(dwLow);
	    final int nHigh = ByteOrder.IntelDWORDToInteger(dwHigh);

	    // The mask stops a low word with its top bit set from sign-extending into the high 32
	    // bits. For example, nLow = 0x80000000 would otherwise become 0xFFFFFFFF80000000 and
	    // overwrite the high word in the OR below.
	    long lTimeToReturn = ((long)nLow) & 0xffffffffl; //filetime low word
	    lTimeToReturn = lTimeToReturn | (((long) nHigh) << 32);

	    // Filetime counts 100 ns ticks, 10 000 per millisecond. Example: the Unix epoch is
	    // 116444736000000000 ticks; divided by 10 000 that is 11644473600000 ms, and subtracting
	    // the offset gives 0. Integer division drops sub-millisecond ticks.
	    lResult = ((lTimeToReturn / 10000L) - m_lADToUnixDifferenceInMillis);
  	}
  	else lResult = 0L;

    return lResult;
  }

  /**
   * Converts the value that represents the date as unix-time in milliseconds to a 64bit-value filetime-format.
   * @param _lTimeT The value of the date as unix-time in milliseconds
   * @return The value of the date in filetime
   */
  public static byte[] time_t2filetime(long _lTimeT)
  {
    return convertTimeTToADT(_lTimeT);
  }

  /**
   * Converts the value that represents the date as unix-time in milliseconds to a 64bit-value filetime-format of Intel-Platforms.
   * @param _lTimeT The value of the date as unix-time in milliseconds
   * @return The value of the date in filetime
   */
  public static byte[] convertTimeTToADT(long _lTimeT)
  {
    final byte[] baADTTime = new byte[8];
  	// Example: _lTimeT = 0 gives (0 + 11644473600000) × 10000 = 116444736000000000 =
  	// 0x019DB1DED53E8000. This is written as the low word 0xD53E8000 followed by the high word
  	// 0x019DB1DE, each in little-endian order.
  	long lTimeInMillisSince1600 = (_lTimeT + m_lADToUnixDifferenceInMillis) * 10000L;

  	// The int cast keeps exactly the low 32 bits and the shift by 32 supplies the upper 32, so
  	// together the two halves carry all 64 bits.
  	final int nLow = (int)lTimeInMillisSince1600;
  	final int nHigh = (int)(lTimeInMillisSince1600 >> 32);

    final byte[] dwLow = ByteOrder.IntegerToIntelDWORD(nLow);
    final byte[] dwHigh = ByteOrder.IntegerToIntelDWORD(nHigh);

  	System.arraycopy(dwLow, 0, baADTTime, 0, 4);
  	System.arraycopy(dwHigh, 0, baADTTime, 4, 4);

    return baADTTime;
  }

  /**
   * Returns the current time converted to server time in seconds.
   * @return The current time as server time in seconds.
   */
  public static long getCurrentTimeAsServerTime()
  {
  	Time t = new Time();
  	t.setToNow();
  	return convertUTCToServerTime(t);
  }

	/**
	 * Combines a string-array to only one string separated by the supplied separator.
	 * @param _straSource A string array containing the content to be combined.
	 * @param _strSeparator A string containing the separator.
	 * @return A string containing the combination of all elements of _straSource separated by the supplied separator.
	 */
	public static String combineArrayToOneSeparatedString(String[] _straSource, String _strSeparator)
	{
		String strReturn;
		if (TextUtils.isEmpty(_strSeparator))
		{
			strReturn = null;
			Logger.e("Der Separator muss mindestens ein Zeichen haben!");
		}
		else
		{
			// Unlike componentsJoinedByString, no separator follows the last element:
			// ["a",null,"b"] with ";" gives "a;;b". A null array is not checked and throws here.
			strReturn = "";
			for (int i = 0; i < _straSource.length; i++)
			{
				if (_straSource[i] != null) strReturn += _straSource[i];
				if (i < _straSource.length - 1) strReturn += _strSeparator;
			}
		}
		return strReturn;
	}

	/**
	 * Returns a string containing the strings contained in _straSource separated by the supplied Separator.
	 * The Separator is also inserted at the end of the first and last element.
	 * If the Separator must be contained at least one (1) character.
	 * @param _straSource A one-dimensional string-array containing the contens that shall be joined.
	 * @param _strSeparator A string containing the separator.
	 * @return A string containing the the strings contained in _straSource separated by the supplied Separator.
	 */
	public static String componentsJoinedByString(String[] _straSource, String _strSeparator)
	{
		String strReturn;
		if (TextUtils.isEmpty(_strSeparator))
		{
			strReturn = null;
			Logger.e("Der Separator muss mindestens ein Zeichen haben!");
		}
		else
		{
			strReturn = "";
			if ((_straSource == null) || (_straSource.length == 0)) strReturn = _strSeparator;
			else
			{
				// Every element, including the last, is followed by the separator, so
				// ["a",null,"b"] with ";" gives "a;;b;". A null or empty array gives just the
				// separator, which separateComponentsByString reads back as one empty component.
				for (int i = 0; i < _straSource.length; i++) strReturn += addOneString(_straSource[i], _strSeparator);
			}
		}
		return strReturn;
	}

	/**
	 * Returns a string containing the strings contained in _strSource separated by the supplied Separator.
	 * This method takes the Strings on the second position in the sub-array (if it has a length of two). otherwise, it takes the first.
	 * The Separator is also inserted at the end of the first and last element.
	 * If the Separator must be contained at least one (1) character.
	 * @param _straaSource A two-dimensional string-array containing the contents that shall be joined.
	 * @param _strSeparator A string containing the separator.
	 * @return A string containing the the strings contained in _strSource separated by the supplied Separator.
	 */
	public static String componentsJoinedByString(String[][] _straaSource, String _strSeparator)
	{
		String strReturn;
		if ((_strSeparator == null) || (_strSeparator.length() == 0))
		{
			strReturn = null;
			Logger.e("Der Separator muss mindestens ein Zeichen haben!");
		}
		else
		{
			strReturn = "";
			if (_straaSource == null) strReturn = null;
			else if (_straaSource.length == 0) strReturn += _strSeparator + _strSeparator;
			else
			{
				// Each row always contributes exactly two terminated fields, with missing ones
				// filled by empty strings, so the result splits back into pairs with
				// separateComponentsByString2. Example: [["a","1"],["b"]] with ";" gives
				// "a;1;b;;". Rows with more than two entries contribute only their first two.
				for (int i = 0; i < _straaSource.length; i++)
				{
					if ((_straaSource[i] == null) || (_straaSource[i].length == 0)) strReturn += _strSeparator + _strSeparator;
					else if (_straaSource[i].length == 1) strReturn += addOneString(_straaSource[i][0], _strSeparator) + _strSeparator;
					else strReturn += addOneString(_straaSource[i][0], _strSeparator) + addOneString(_straaSource[i][1], _strSeparator);
				}
			}
		}
		return strReturn;
	}

	/**
	 * Returns the String argument with the separator appended, only the separator if the supplied string was null.
	 * @param _strSource The string that should get a separator added. If this is null, an empty string is used.
	 * @param _strSeparator The separator. Not null.
	 * @return The String with the separator appended.
	 */
	private static String addOneString(String _strSource, String _strSeparator)
	{
		String strReturn = "";
		if (_strSource != null) strReturn += _strSource;
		return strReturn + _strSeparator;
	}

	/**
	 * Returns a String-array containing the string-components recieved by searching the _strSource-String for all substring separated by the supplied Separator.
	 * @param _strSource The string to be separated.
	 * @param _strSeparator The Separator-string.
	 * @return A one-dimensional array containing all elements of the supplied string separated by the supplied separator.
	 */
	public static String[] separateComponentsByString(String _strSource, String _strSeparator)
	{
		String[] straResult;
		if ((_strSource == null) || (_strSeparator == null)) straResult = null;
		else
		{
			// This is the inverse of componentsJoinedByString: every component must be terminated
			// by the separator. Text after the last separator is dropped, so "a;b;" and "a;b;c"
			// both give ["a","b"]. A source without any separator gives an empty array.
			List<String> strlResult = new ArrayList<String>();
			int nIndex1 = 0;
			int nIndex2;
			while ((nIndex2 = _strSource.indexOf(_strSeparator, nIndex1)) >= 0)
			{
				strlResult.add(_strSource.substring(nIndex1, nIndex2));
				nIndex1 = nIndex2 + _strSeparator.length();
				// An empty separator ends the loop here, because its indexOf would keep returning
				// the same index without advancing nIndex1.
				if (_strSeparator.length() == 0) break;
			}
			straResult = strlResult.toArray(new String[strlResult.size()]);
		}
		return straResult;
	}

	/**
	 * Returns a String-Array-Array containing the string-components recieved by searching the _strSource-String for all substring separated by the supplied Separator. These substrings are grouped in twos.
	 * @param _strSource The string to be separated.
	 * @param _strSeparator The Separator-string.
	 * @return A two-dimensional array containing all elements of the supplied string separated by the supplied separator or an empty array if the number of occurrences was odd.
	 * There must always be an even number of strings!
	 */
	public static String[][] separateComponentsByString2(String _strSource, String _strSeparator)
	{
		String[][] straaResult;
		if ((_strSource == null) || (_strSeparator == null)) straaResult = null;
		else
		{
			String[] straResult = separateComponentsByString(_strSource, _strSeparator);
			// An odd count yields an empty outer array rather than null, so callers can iterate it
			// without a null check. Only a null source or separator gives null.
			if ((straResult.length % 2) != 0)
			{
				Logger.e("Ungerade Anzahl von Elementen!!!");
				straaResult = new String[0][];
			}
			else
			{
				straaResult = new String[straResult.length / 2][2];
				// i advances twice per pass, once here and once in the loop header. Element 2k
				// therefore goes to row k, column 0, and element 2k+1 to row k, column 1. Example:
				// "a;1;b;2;" gives [["a","1"],["b","2"]].
				for (int i = 0; i < straResult.length; i++)
				{
					straaResult[i / 2][0] = straResult[i];
					i++;
					straaResult[i / 2][1] = straResult[i];
				}
			}
		}
		return straaResult;
	}

	/**
	 * Removes everying from a supplied string including and following the first "!" or "?" if any.
	 * @param _strUrl The url to reduce to the pure unid or linktype.
	 * @return The pure unid or linktype.
	 */
	public static String stripUrl(String _strUrl)
	{
		Logger.enter();
		int n1 = _strUrl.indexOf('!');
		int n2 = _strUrl.indexOf('?');
		int n3 = -1;
		// Only markers after the first character can cut. When the earlier marker sits at position
		// 0, the string is returned unchanged even if a later marker follows, so the result is
		// never empty. Example: "abc!x?y" gives "abc". A null url throws.
		if ((n1 > 0) || (n2 > 0))
		{
			if (n1 < 0) n3 = n2;
			else if (n2 < 0) n3 = n1;
			else if (n1 < n2) n3 = n1;
			else n3 = n2;
		}
		if (n3 > 0) _strUrl = _strUrl.substring(0, n3);
		return _strUrl;
	}

	/**
	 * Extracts the resource-id of a resource named in a string-resource to an identifier as used by Android.
	 * @param _applicationContext The application-Context.
	 * @param _nResourceStringId The resource-string-id that contains the id of the requested resource, e.g. R.string.smiley_happy.
	 * @param _strResourceType The type of resource, e.g. "drawable".
	 * @return The resource-id of the resource described by the supplied string in the supplied resource-type.
	 */
	public static int getResourceIdByResourceString(Context _applicationContext, int _nResourceStringId, String _strResourceType)
	{
		Logger.enter();
		String strResourceName = _applicationContext.getString(_nResourceStringId);
		if (strResourceName.contains("/"))
		{
			// A value containing '/' is treated as a path and reduced to the text between the last
			// '/' and the last '.', so "res/drawable/smiley.png" becomes "smiley". Such a value
			// must have a '.' after its last '/'. Values without '/' are used as the name
			// unchanged. getIdentifier returns 0 when no such resource exists.
			strResourceName = strResourceName.substring(strResourceName.lastIndexOf("/") + 1, strResourceName.lastIndexOf("."));					
		}
		return _applicationContext.getResources().getIdentifier(strResourceName, _strResourceType, _applicationContext.getPackageName());
	}

	/**
	 * Extracts the resource-id of a drawable-resource named in a string-resource to an identifier as used by Android.
	 * @param _applicationContext The application-Context.
	 * @param _nResourceStringId The resource-string-id that contains the id of the requested resource, e.g. R.string.smiley_happy.
	 * @return The resource-id of the resource described by the supplied string in drawable-resources.
	 */
	public static int getResourceIdByResourceStringForDrawable(Context _applicationContext, int _nResourceStringId)
	{
		Logger.enter();
		return getResourceIdByResourceString(_applicationContext, _nResourceStringId, "drawable");
	}

	/**
	 * Returns a boolean value indicating if there is an active connection to the internet.
	 * @param _context the context we are in.
	 * @return True if there is a wifi or mobile connection marked as connected.
	 */
	public static boolean hasNetworkConnection(Context _context)
	{
		boolean fHasConnection = false;
		Logger.enter();
	  ConnectivityManager cm = (ConnectivityManager) _context.getSystemService(Context.CONNECTIVITY_SERVICE);
	
	  NetworkInfo[] netInfo = cm.getAllNetworkInfo();
	  for (NetworkInfo ni: netInfo)
	  {
	    // Type names are compared case-insensitively, and the first connected wifi or mobile
	    // network ends the search.
	    if ((ni.getTypeName().equalsIgnoreCase("wifi") || ni.getTypeName().equalsIgnoreCase("mobile")) && ni.isConnected())
	    {
	    	Logger.d("Internetverbindung moeglich ueber: " + ni.getTypeName() + " (Es wird nur der erste der Liste geloggt.)");
	    	fHasConnection = true;
	    	break;
	    }
	  }
	  if (!fHasConnection) Logger.d("Keine Internetverbindung.");

	  return fHasConnection;
	}

	/**
	 * Returns a boolean value indicating if there is an active wifi-connection to the internet.
	 * @param _context the context we are in.
	 * @return True if there is a wifi marked as connected.
	 */
	public static boolean hasWifiConnection(Context _context)
	{
		boolean fHasConnection = false;
		Logger.enter();
	  ConnectivityManager cm = (ConnectivityManager) _context.getSystemService(Context.CONNECTIVITY_SERVICE);
	
	  NetworkInfo[] netInfo = cm.getAllNetworkInfo();
	  for (NetworkInfo ni: netInfo)
	  {
	    if (ni.getTypeName().equalsIgnoreCase("wifi") && ni.isConnected())
	    {
	    	Logger.d("Wifi-Verbindung vorhanden");
	    	fHasConnection = true;
	    	break;
	    }
	  }
	  if (!fHasConnection) Logger.d("Keine Wifi-Verbindung vorhanden.");

	  return fHasConnection;
	}

	/**
	 * Converts the supplied string to a long value, returns -1 if the string was null or not parsable.
	 * @param _strLongValue The String containing the long value, e.g. "4713".
	 * @return The lonv-value of the supplied String, returns -1 if the string was null or not parsable.
	 */
	public static long convertToLongValue(String _strLongValue)
	{
		Logger.enter();
		long lValue;

		if (_strLongValue == null)
		{
			lValue = -1;
			Logger.e("Supplied string to convert to value of type long was null!");
		}
		else
		{
  		try
  		{
  			// Long.valueOf does not trim, so " 5" fails. -1 is returned both for errors and for
  			// the input "-1", so callers cannot tell the two apart.
  			lValue = Long.valueOf(_strLongValue);
  		}
  		catch (NumberFormatException e)
  		{
  			lValue = -1;
  			Logger.e("Could not convert " + _strLongValue + " to value of type long!");
  		}
		}
		return lValue;
	}

	/**
	 * Converts the supplied string to a int-value, returns -1 if the string was null or not parsable.
	 * @param _strIntValue The String containing the int-value, e.g. "4713".
	 * @return The int-value of the supplied String, returns -1 if the string was null or not parsable.
	 */
	public static Integer convertToIntValue(String _strIntValue)
	{
		int nValue;

		if (_strIntValue == null)
		{
			nValue = -1;
			Logger.e("Supplied string to convert to value of type long was null!");
		}
		else
		{
  		try
  		{
  			// This follows the same -1 rule as convertToLongValue; the boxed result is never null.
  			nValue = Integer.valueOf(_strIntValue);
  		}
  		catch (NumberFormatException e)
  		{
  			nValue = -1;
  			Logger.e("Could not convert " + _strIntValue + " to value of type long!");
  		}
		}
		return nValue;
	}

	/**
	 * Returns a Time-object with its time set as given in the strings content. <b>The ms must be set to .000!</b>.
	 * @param _strTimeString The string containing the time in time3339-format.
	 * @return A Time-object with its time set as given in the strings content. If an exception occurred, null is returned.
	 */
	public static Time formatTime(String _strTimeString)
	{
		Logger.enter();
		Time time;
		try
		{
			time = new Time();
			// The first 19 characters must have the form "YYYY-MM-DDTHH:MM:SS". ".000" is spliced
			// in right after them, and whatever follows, such as "Z" or an offset, is kept, so
			// "YYYY-MM-DDTHH:MM:SSZ" becomes "YYYY-MM-DDTHH:MM:SS.000Z". A shorter or null string
			// throws, and the method returns null.
			time.parse3339(_strTimeString.substring(0, 19) + ".000" + _strTimeString.substring(19));
			time.normalize(true);
		}
		catch (Exception _e)
		{
			Logger.e(_e.getMessage());
			time = null;
		}
		return time;
	}

	/**
	 * Searches a byte-array for the first occurrence of a null starting from a offset supplied.
	 * @param _baContent The byte-array to be searched.
	 * @param _nOffset The offset to start the search from
	 * @return The position of the next trailing 0 to be found or baContent.length if none is found before the
	 * end of the array.
	 */
	public static int findNextNullInByteArray(byte[] _baContent, int _nOffset)
	{
		int i;
		// An offset at or past the end returns the offset itself, not the array length.
		for (i = _nOffset; i < _baContent.length; i++)
		{
			if (_baContent[i] == 0) break;
		}
		return i;
	}

	/**
	 * Returns the next int within the supplied byte-array starting from a given position.
	 * It is assumed that the in is formated in Intel-Style (like 0x12345678 is coded 0x78, 0x56, ...).
	 * @param _baContent The array to get the int-value from.
	 * @param _nOffset The position the int begins.
	 * @return The int-value. If there are not enough bytes after _nOffset, 0 is returned.
	 */
	public static int getNextIntValue(byte[] _baContent, int _nOffset)
	{
		int nRetValue = 0;
		// A genuine stored 0 gives the same result, so callers cannot tell a short array from a
		// zero value by the result alone.
		if ((_nOffset + 4) > _baContent.length) Logger.e("Das uebergebene ByteArray enthaelt nicht genug Daten!");
		else
		{
			final byte[] baInt = { _baContent[_nOffset], _baContent[_nOffset + 1], _baContent[_nOffset + 2], _baContent[_nOffset + 3] };
	    nRetValue = ByteOrder.IntelDWORDToInteger(baInt);
		}
		return nRetValue;
	}

	/**
	 * Returns the next byte-array within the supplied byte-array starting from a given position.
	 * @param _baContent The array to get the next byte-array from.
	 * @param _nOffset The position the byte-array begins
	 * @param _nSize The size of the next byte-array.
	 * @return The byte-array with the requested size or null if it can not be completed.
	 */
	public static byte[] getNextByteArray(byte[] _baContent, int _nOffset, int _nSize)
	{
		byte[] baNew;
		// A size of 0 within bounds yields an empty array, not null.
		if ((_nOffset + _nSize) > _baContent.length)
		{
			Logger.e("Das uebergebene ByteArray enthaelt nicht genug Daten!");
			baNew = null;
		}
		else
		{
			baNew = new byte[_nSize];
			System.arraycopy(_baContent, _nOffset, baNew, 0, _nSize);
	    
		}
		return baNew;
	}

	/**
	 * Returns the next short within the supplied byte-array starting from a given position.
	 * It is assumed that the in is formated in Intel-Style.
	 * @param _baContent The array to get the short-value from.
	 * @param _nOffset The position the short begins.
	 * @return The short-value.
	 */
	public static short getNextShortValue(byte[] _baContent, int _nOffset)
	{
    // There is no bounds check: the caller must ensure _nOffset + 2 <= length, or
    // ArrayIndexOutOfBoundsException is thrown.
    final byte[] baShort = { _baContent[_nOffset], _baContent[_nOffset + 1] };
    final short sShort = ByteOrder.IntelWORDToShort(baShort);
		return sShort;
	}

	/**
	 * Decodes the bytes between the given positions of the supplied byte-array as Windows-1252-String.
	 * @param _baContent The content to extract the string from.
	 * @param _nStartPos The position of the first byte.
	 * @param _nEndPos The position after the last byte.
	 * @return The content as String or "" if an Exception occurred during the conversion-process.
	 */
	public static String getNextStringValue(byte[] _baContent, int _nStartPos, int _nEndPos)
	{
		String strValue = "";
		try
		{
			// _nEndPos is exclusive, so positions 4 to 10 decode 6 bytes. windows-1252 maps each
			// byte to exactly one character.
			strValue = new String(_baContent, _nStartPos, _nEndPos - _nStartPos, "Windows-1252");
		}
		catch (UnsupportedEncodingException e)
		{
			// der Wert bleibt der leere String.
		}
		return strValue;
	}

	/**
	 * Decodes the bytes between the given positions of the supplied byte-array as UTF-8-String.
	 * @param _baContent The content to extract the string from.
	 * @param _nStartPos The position of the first byte.
	 * @param _nEndPos The position after the last byte.
	 * @return The content as String or "" if an Exception occurred during the conversion-process.
	 */
	public static String getNextStringValueUTF8(byte[] _baContent, int _nStartPos, int _nEndPos)
	{
		String strValue = "";
		try
		{
			// Malformed UTF-8 sequences are replaced by U+FFFD instead of throwing. The catch
			// covers only an unknown charset name.
			strValue = new String(_baContent, _nStartPos, _nEndPos - _nStartPos, "UTF-8");
		}
		catch (UnsupportedEncodingException e)
		{
			// der Wert bleibt der leere String.
		}
		return strValue;
	}

	/**
	 * Converts a Dip-value to its Px value on the current device.
	 * @param _nDipValue The Dip-value to convert.
	 * @param _resources The Resources-object to take the DisplayMetrics from.
	 * @return The Px-equivalent of the supplied Dip-Value.
	 */
  public static float getPxFromDip(int _nDipValue, Resources _resources)
  {
  	// Example: 48 dip at density 1.5 gives 72.0 px. The float is returned unrounded, so callers
  	// that cast to int truncate.
  	return (_nDipValue * _resources.getDisplayMetrics().density);
  }

  /**
	 * Converts a Dip-value to its Px value on the current device.
	 * @param _nDipValue The Dip-value to convert.
	 * @param _resources The Resources-object to take the DisplayMetrics from.
	 * @return The Px-equivalent of the supplied Dip-Value.
  	 * @see getPxFromDip
   */
  public static float convertDipToPx(int _nDipValue, Resources _resources)
  {
  	return getPxFromDip(_nDipValue, _resources);
  }

  /**
   * Determines if the supplied time fits into an int-value
   * @param _time The time-object to check
   * @return 0 if it fits, -1 if it is earlier than 1.1.1970 and 1 if it is later than 19.1.2038, 3:14:07.
   */
  public static byte isTimeInIntRange(Time _time)
  {
  	// Integer.MAX_VALUE seconds (2 147 483 647) after the Unix epoch is the upper bound named
  	// above. Time.month is 0-based, so month 0 is January and any later month in that year is
  	// already past the limit. The fields are compared as they stand, in the Time's own timezone.
  	if ((_time.year > 2038)
  			|| ((_time.year == 2038) && (_time.month > 0))
  			|| ((_time.year == 2038) && (_time.month == 0) && (_time.monthDay > 19))
  			|| ((_time.year == 2038) && (_time.month == 0) && (_time.monthDay == 19) && (_time.hour > 3))
  			|| ((_time.year == 2038) && (_time.month == 0) && (_time.monthDay == 19) && (_time.hour == 3) && (_time.minute > 14))
  			|| ((_time.year == 2038) && (_time.month == 0) && (_time.monthDay == 19) && (_time.hour == 3) && (_time.minute == 14) && (_time.second > 7))) return 1;
  	// The lower check looks at the year only, so every instant in 1970 counts as in range.
  	if (_time.year < 1970)
  	{
  		return -1;
  	}
  	return 0;
  }

  /**
   * Returns the time in seconds, clipped to the range of an int value.
   * @param _time The time-object to convert.
   * @return The time in seconds, Integer.MAX_VALUE or Integer.MIN_VALUE if it is outside of that range.
   */
  public static long getTimeInLongRange(Time _time)
  {
  	// This clamps to the int range of seconds. Later than 2 147 483 647 returns that value;
  	// earlier than -2 147 483 648 returns that value. Month 11 is December in Time's 0-based
  	// months.
  	if ((_time.year > 2038)
  			|| ((_time.year == 2038) && (_time.month > 0))
  			|| ((_time.year == 2038) && (_time.month == 0) && (_time.monthDay > 19))
  			|| ((_time.year == 2038) && (_time.month == 0) && (_time.monthDay == 19) && (_time.hour > 3))
  			|| ((_time.year == 2038) && (_time.month == 0) && (_time.monthDay == 19) && (_time.hour == 3) && (_time.minute > 14))
  			|| ((_time.year == 2038) && (_time.month == 0) && (_time.monthDay == 19) && (_time.hour == 3) && (_time.minute == 14) && (_time.second > 7))) return 2147483647L;
  	if ((_time.year < 1901)
  			|| ((_time.year == 1901) && (_time.month < 11))
  			|| ((_time.year == 1901) && (_time.month == 11) && (_time.monthDay < 13))
  			|| ((_time.year == 1901) && (_time.month == 11) && (_time.monthDay == 13) && (_time.hour < 20))
  			|| ((_time.year == 1901) && (_time.month == 11) && (_time.monthDay == 13) && (_time.hour == 20) && (_time.minute < 45))
  			|| ((_time.year == 1901) && (_time.month == 11) && (_time.monthDay == 13) && (_time.hour == 20) && (_time.minute == 45) && (_time.second < 52))) return -2147483648L;
  	return _time.toMillis(true) / 1000L;
  }

  /**
   * Determines if the supplied date fits into an long-value
   * @param _nYear The year to check
   * @param _nMonth The month to check
   * @param _nDay The day of month to check
   * @return 0 if it fits, -1 if it is earlier than 14.12.1901 and 1 if it is later than 19.1.2038.
   */
  public static byte isDateInLongRange(int _nYear, int _nMonth, int _nDay)
  {
  	// Only the calendar date is compared, with no time of day, so the whole of each boundary day
  	// counts as in range.
  	if ((_nYear > 2038)
  			|| ((_nYear == 2038) && (_nMonth > 0))
  			|| ((_nYear == 2038) && (_nMonth == 0) && (_nDay > 19))) return 1;
  	if ((_nYear < 1901)
  			|| ((_nYear == 1901) && (_nMonth < 12))
  			|| ((_nYear == 1901) && (_nMonth == 12) && (_nDay < 14))) return -1;
  	return 0;
  }

  /**
   * Determines if the supplied date fits into an int-value
   * @param _nYear The year to check
   * @param _nMonth The month to check
   * @param _nDay The day of month to check
   * @return 0 if it fits, -1 if it is earlier than 1.1.1970 and 1 if it is later than 19.1.2038.
   */
  public static byte isDateInIntRange(int _nYear, int _nMonth, int _nDay)
  {
  	if ((_nYear > 2038)
  			|| ((_nYear == 2038) && (_nMonth > 0))
  			|| ((_nYear == 2038) && (_nMonth == 0) && (_nDay > 19))) return 1;
  	if (_nYear < 1970)
  	{
  		return -1;
  	}
  	return 0;
  }

  /**
   * Sets appropriate start/end-dates of the current and previous/following month if the
   * values exceeds the min/max-date.
   * @param _nYear The year to check.
   * @param _nMonth The month to check.
   * @param _nDay The day of month to check.
   * @param _fLimitRangeTo1970 True if only days after 1.1.1970 and before 19.1.2038, 3:14:07 shall be questioned.
   * @return An array containing the values of the corrected date plus a value which indicates how the date
   * should be interpreted. The array always has the size 4:
   * 1. The year.
   * 2. The month.
   * 3. The day of month.
   * 4. A value which indicates the relation to the min/max-date:
   * Earlier than the min-date: -1
   * Is contained: 0
   * Later than the max-date: 1
   */
  public static int[] setMinMaxValueForDate(int _nYear, int _nMonth, int _nDay, boolean _fLimitRangeTo1970)
  {
    // Slot 3 carries the result of the range check. Slots 0 to 2 either echo the input or hold the
    // boundary day it was clamped to.
    int[] naResult = new int[4];
    if (_fLimitRangeTo1970)
    {
      byte nMinMaxValue = isDateInIntRange(_nYear, _nMonth, _nDay);
      naResult[3] = nMinMaxValue;
      if (nMinMaxValue == 0)
      {
      	naResult[0] = _nYear;
      	naResult[1] = _nMonth;
      	naResult[2] = _nDay;
      }
      else if (nMinMaxValue == -1)
      {
      	// Wir wollen nur 1.1.1970 als früheste.
      	naResult[0] = 1970;
      	naResult[1] = 1;
      	naResult[2] = 1;
      }
      else
      {
      	// Max-Wert ist 19.1.2038, 3:14:07
      	naResult[0] = 2038;
      	naResult[1] = 1;
      	naResult[2] = 19;
      }
    }
    else
    {
      byte nMinMaxValue = isDateInLongRange(_nYear, _nMonth, _nDay);
      naResult[3] = nMinMaxValue;
      if (nMinMaxValue == 0)
      {
      	naResult[0] = _nYear;
      	naResult[1] = _nMonth;
      	naResult[2] = _nDay;
      }
      else if (nMinMaxValue == -1)
      {
      	// Min-Wert ist 13.12.1901, 20:45:52
      	naResult[0] = 1901;
      	naResult[1] = 12;
      	naResult[2] = 14;
      }
      else
      {
      	// Max-Wert ist 19.1.2038, 3:14:07
      	naResult[0] = 2038;
      	naResult[1] = 1;
      	naResult[2] = 19;
      }
    }

  	return naResult;
  }

  /**
   * Fills any null-String in the supplied array with an empty one (without removing the string itself).
   * @param _straValues The array in which the null-values should be replaced (Beware: The changes are done in the original array! Pass a copy if necessary!).
   */
  public static void fillStringArrayWithEmptyDummy(String[] _straValues)
  {
  	if (_straValues != null)
  	{
    	for (int i = 0; i < _straValues.length; i++)
    	{
    		// The array is changed in place; elements that are already non-null stay as they are.
    		if (_straValues[i] == null) _straValues[i] = "";
    	}
  	}
  }

  /**
   * Sets the cursor in the editText to the end of the line.
   * @param _et The editText-object to move the cursor in, may be null.
   */
  public static void setCursorInEditTextToEOL(EditText _et)
  {
  	setCursorInEditTextToEOL(_et, false);
  }

  /**
   * Sets the cursor in the editText to the beginning or end of the line, depending of the value of the boolean.
   * @param _et The editText-object to move the cursor in, may be null.
   * @param _fStart If this is true, the cursor is moved to start, if false, it is moved to end.
   */
  public static void setCursorInEditTextToEOL(EditText _et, boolean _fStart)
  {
  	if (_et != null)
  	{
  		// Um den Cursor ans Ende zu setzen.
  		Editable editable = _et.getText();
  		int nCursorPos = 0;
  		// With _fStart true the caret goes to position 0 instead of the end; any selection
  		// collapses to a caret.
  		if (!_fStart) nCursorPos = editable.length();
  		Selection.setSelection(editable, nCursorPos);
  	}
  }

  /**
   * Returns the last component of a path separated by a slash ("/").
   * @param _strPath The path.
   * @return The last component of a path separated by a slash ("/"). If the last element is a slash (/),
   * this slash is ommitted and the current last element is checked. If there is no slash, the whole string is returned.
   */
  public static String getLastPathComponent(String _strPath)
  {
  	int nIndex = _strPath.lastIndexOf('/');
  	if (nIndex >= 0)
  	{
  		// A trailing separator is removed by recursion, one character per call, so "a/b/" gives
  		// "b" and "a//" gives "a". A path of only "/" returns "/", and a null path throws.
  		if (nIndex == (_strPath.length() - 1))
  		{
  			if (_strPath.length() == 1) _strPath = "/";
  			else _strPath = getLastPathComponent(_strPath.substring(0, nIndex));
  		}
  		else _strPath = _strPath.substring(nIndex + 1);
  	}
  	return _strPath;
  }

  /**
   * Returns the last component of a path separated by the given character.
   * @param _strPath The path.
   * @param _chPathSeparator The separator-character.
   * @return The last component of a path separated by the given character. If the last element is the separator,
   * this separator is ommitted and the current last element is checked. If there is no separator, the whole string is returned.
   */
  public static String getLastPathComponent(String _strPath, char _chPathSeparator)
  {
  	int nIndex = _strPath.lastIndexOf(_chPathSeparator);
  	if (nIndex >= 0)
  	{
  		if (nIndex == (_strPath.length() - 1))
  		{
  			if (_strPath.length() == 1) _strPath = String.valueOf(_chPathSeparator);
  			else _strPath = getLastPathComponent(_strPath.substring(0, nIndex), _chPathSeparator);
  		}
  		else _strPath = _strPath.substring(nIndex + 1);
  	}
  	return _strPath;
  }

  /**
   * Tries to extract the real name of a persion from his email-address. If the method fails, the email address is the resulting string.
   * @param _strEmailAddress The email-address
   * @return The resulting string or the email-address if the method fails to work it out.
   */
  public static String extractRealNameFromEmailAddress(String _strEmailAddress)
  {
    Logger.enter();
    if (_strEmailAddress == null) _strEmailAddress = "";
    else
    {
      int nIndex = _strEmailAddress.indexOf('@');
      // Names are derived only when the part before '@' has at least 3 characters and splits on
      // '.' or '_' into at least two pieces; otherwise the address comes back unchanged. Example:
      // "ab.cd-ef@x" gives "Ab Cd-Ef". A null address yields "" rather than null.
      if (nIndex > 2)
      {
        String strNewName = "";
        String[] straNewName = _strEmailAddress.substring(0, nIndex).split("[._]");
        if ((straNewName != null) && (straNewName.length >= 2))
        {
        	for (int nPart = 0; nPart < straNewName.length; nPart++)
        	{
        		String[] straCurrentPart = straNewName[nPart].split("-");
        		if ((straCurrentPart != null) && (straCurrentPart.length > 1))
        		{
        			strNewName += " " + capitalizeFirstLetter(straCurrentPart[0]);
        			for (int i = 1; i < straCurrentPart.length; i++)
        			{
       					strNewName += "-" + capitalizeFirstLetter(straCurrentPart[i]);
        			}
        		}
        		else strNewName += " " + capitalizeFirstLetter(straNewName[nPart]);
        	}
          _strEmailAddress = strNewName.trim();
        }
      }
    }
    return _strEmailAddress;
  }

  /**
   * Returns the given showName if it is not empty, otherwise, an extracted name from the given email-address,
   * <b>without looking in the Adressbook!</b> is returned.
   * @param _strShowName The name that is used if it is not empty.
   * @param _strEmail The email-address to extract a name from if the showname is empty.
   * @return The given showName if it is not empty, otherwise, an extracted name from the given email-address,
   * <b>without looking in the Adressbook!</b>.
   */
  public static String getShowName(String _strShowName, String _strEmail)
  {
  	return getShowName(_strShowName, _strEmail, null);
  }

  /**
   * Returns the given showName if it is not empty, otherwise, the best possible combination of the adressbook-lookup
   * or an extracted name from the email-address is returned.
   * @param _strShowName The name that is first priority.
   * @param _strEmail The email-address.
   * @param _straaEmailNameArray A two-d array-structure of email,name-tupels. If this is null, only the email is used.
   * @return The determined name or the email-address as fallback option.
   */
  public static String getShowName(String _strShowName, String _strEmail, String[][] _straaEmailNameArray)
  {
  	if (TextUtils.isEmpty(_strShowName))
  	{
  		if ((_straaEmailNameArray != null) && (_straaEmailNameArray.length > 0))
  		{
  			for (String[] straNameSet : _straaEmailNameArray)
  			{
  				// Each inner array must hold at least two entries, [email, name]. The first entry
  				// with a non-empty name and an exactly matching email wins; without a match, the
  				// name is derived from the address text.
  				if (!TextUtils.isEmpty(straNameSet[1]) && TextUtils.equals(straNameSet[0], _strEmail))
  				{
  					_strShowName = straNameSet[1];
  					break;
  				}
  			}
  		}
  		if (TextUtils.isEmpty(_strShowName)) _strShowName = StaticMethods.extractRealNameFromEmailAddress(_strEmail);
  	}
  	return _strShowName;
  }

  /**
   * Capitalizes the first letter of the supplied String.
   * @param _strWord The String to transform.
   * @return The transformed String.
   */
  public static String capitalizeFirstLetter(String _strWord)
  {
  	// Null or empty input yields "" rather than null. Only the first character is changed.
  	return (_strWord == null) || (_strWord.length() < 1) ? "" : Character.toUpperCase(_strWord.charAt(0)) + _strWord.substring(1);
  }
  
  /**
   * Reduces a subject-line taken from a reply or forward of a forward or reply to one like it is coming from an initial send without forward or reply.
   * @param _strOriginalSubject The original subject to check for multiple forwards/replies.
   * @return The reduced subject.
   */
  public static String reSubject(String _strOriginalSubject)
  {
  	if (_strOriginalSubject == null) _strOriginalSubject = null;
  	else
  	{
  		// The pattern matches a run of two or more prefixes at the very start. Each prefix is one
  		// of the listed spellings, optionally followed by spaces, digits or '-', and then a colon
  		// with optional spaces. Upper-case forms such as "RE" are not matched. The result keeps
  		// the text up to the first colon and replaces the whole run with " :: ". Example: "Re: Aw:
  		// Topic" gives "Re: :: Topic". A single prefix leaves the subject unchanged.
  		Matcher matcher = Pattern.compile("(?:(?:re|fw|aw|wg|Re|Fw|Aw|Wg)[-0-9 ]*: *){2,}").matcher(_strOriginalSubject);
  		if (matcher.find() && (matcher.start() == 0)) _strOriginalSubject = _strOriginalSubject.substring(0, _strOriginalSubject.indexOf(':') + 1) + matcher.replaceFirst(" :: ");
  	}
  	return _strOriginalSubject;
  }

  /**
   * Returns true if and only if the string-array supplied as second argument contains the first argumemnt.
   * @param _strSingleValue The string to look for in the string-array.
   * @param _straValues The string-array to look into.
   * @return True if an entry in the string-array mateh the 1st parameter.
   */
  public static boolean isValueInStringArray(String _strSingleValue, String[] _straValues)
  {
  	boolean fFound = false;
  	if ((_strSingleValue != null) && (_straValues != null))
		for (String strCurrent : _straValues)
		{
			// The comparison is exact and case-sensitive. Null entries are skipped, and a null
			// search value never matches.
			if ((strCurrent != null) && (strCurrent.compareTo(_strSingleValue) == 0))
			{
				fFound = true;
				break;
			}
		}
  	return fFound;
  }

  public static String getResponseContent(HttpResponse _httpResponse)
  {
  	String strResult;
  	// Each line is re-terminated with "\n", so CRLF bodies come back with LF and a final "\n" is
  	// added even when the body had none. Decoding uses the platform default charset. Failures are
  	// returned as text starting with "Error: " instead of being thrown.
  	InputStream inputStream = null;
		try
		{
			inputStream = _httpResponse.getEntity().getContent();
	  	BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
	  	StringBuilder sbContent = new StringBuilder();
	  	while (true)
	  	{
	  		String line = reader.readLine();
	  		if (line == null) break;
	  		sbContent.append(line + "\n");
	  	}

	  	inputStream.close();
	  	strResult = sbContent.toString();

		}
		catch (Exception _e)
		{
			strResult = "Error: " + _e.getMessage();
			if (inputStream != null)
			{
				try
				{
					inputStream.close();
				}
				catch (IOException _eClose)
				{
				}
			}
		}
  	return strResult;
  }

  public static void logIntentContent(Intent _intent)
  {
   	Logger.enter();
   	if (_intent == null) Logger.i("Intent war null!");
   	else
   	{
    	String strAction = _intent.getAction();
    	Logger.i("Action: " + strAction);
    	Bundle bundle = _intent.getExtras();
    	if (bundle == null) Logger.i("bundle war null!");
    	else
    	{
    		// Only the keys are logged, not their values.
    		Set<String> keyset = bundle.keySet();
    		int nSize = keyset.size();
    		if (nSize <= 0) Logger.i("Keyset war leer!");
    		else
    		{
    	  	String[] straKeys = new String[nSize];
    	  	keyset.toArray(straKeys);
    	  	for (String currentKey : straKeys)
    	  	{
    	    	Logger.i("Key: " + currentKey);
    	  	}
    		}
    	}
   	}
  }

  /**
   * Returns a consistent string of the date given.
   * @param _time The Time of which now the string shall be produced.
   * @param _fDateOnly If this is true, wie display a dateentry.
   * @param _straDays The array containing the names of the shortened days starting with Sunday.
   * @param _straMonthsShort The array containing the names of the shortened months starting with January.
   * @return A consistent string of the time.
   */
	public static String getDateTimeString(Time _time, boolean _fDateOnly, String[] _straDays, String[] _straMonthsShort)
	{
		String strTime;
		// The "xxxx" and "yyyy" placeholders are replaced only after format(), so the day and
		// month names never pass through the format specifiers. _straDays is indexed by
		// Time.weekDay (0 = Sunday) and the month array by the 0-based Time.month, so they need 7
		// and 12 entries. replaceAll treats '$' and '\' in a name as replacement syntax.
		if (_fDateOnly) strTime = _time.format("xxxx. %d. yyyy %Y").replaceAll("xxxx", _straDays[_time.weekDay]).replaceAll("yyyy", _straMonthsShort[_time.month]);
		else strTime = _time.format("xxxx. %d. yyyy %Y  %H:%M").replaceAll("xxxx", _straDays[_time.weekDay]).replaceAll("yyyy", _straMonthsShort[_time.month]);
		return strTime;
	}

	/**
	 * Returns the left layout margin or 0 if it is not set or is 0.
	 * @param _view The view to check. Should not be null.
	 * @return The left-margin of the supplied view or 0 if it is null, it does not have margins set, the left margin is not set, or it has a zero value.
	 */
	public static int getLeftMargin(View _view)
	{
		int nReturn;
    if (_view == null) nReturn = 0;
    else
    {
    	nReturn = 0;
    	try
    	{
    		// Layout params that are null or not MarginLayoutParams throw here, and the catch
    		// leaves 0.
    		nReturn = ((ViewGroup.MarginLayoutParams)_view.getLayoutParams()).leftMargin;
    	}
    	catch (Exception _e)
    	{
    		Logger.e("Ausnahme 073_0002: ", _e);
    	}
    }
    return nReturn;
	}

	/**
	 * Returns the apps version name as defined in the manifest or "" on errors.
	 * @param _context The context.
	 * @return the apps version name as defined in the manifest or "" on errors.
	 */
	public static String getVersionName(Context _context)
	{
		String strVersionName = "";
	  try
		{
			PackageInfo pinfo = _context.getPackageManager().getPackageInfo(_context.getPackageName(), 0);
			strVersionName = pinfo.versionName;
		}
		catch (PackageManager.NameNotFoundException _e)
		{
			_e.printStackTrace();
		}
		return strVersionName;
	}

	/**
	 * Returns the apps version code as defined in the manifest or 0 on errors.
	 * @param _context The context.
	 * @return the apps version code as defined in the manifest or 0 on errors.
	 */
	public static int getVersionCode(Context _context)
	{
		int iVersionCode = 0;
	  try
		{
			PackageInfo pinfo = _context.getPackageManager().getPackageInfo(_context.getPackageName(), 0);
			iVersionCode = pinfo.versionCode;
		}
		catch (PackageManager.NameNotFoundException e)
		{
			e.printStackTrace();
		}
		return iVersionCode;
	}

	/**
	 * Returns the UTC time in seconds for the start of the day of the supplied time.
	 * @param _tUtcBaseTimeInSeconds The UTC-time for which the beginning of the day should be returned.
	 * @return The UTC time in seconds for the start of the day of the supplied time.
	 */
	public static long getDayStart(long _tUtcBaseTimeInSeconds)
	{
  	Time time = new Time();
  	// new Time() uses the device's default timezone, so the day boundary is local midnight rather
  	// than UTC midnight. normalize(true) takes DST from the zone rules.
  	time.set(_tUtcBaseTimeInSeconds * 1000L);
  	time.hour = 0;
  	time.minute = 0;
  	time.second = 0;
  	time.normalize(true);
  	return (time.toMillis(true) / 1000L);
	}

	/**
	 * Returns the time for the date and the start of the day of the supplied time.
	 * Generates a new Time-object, the base-time is not changed.
	 * @param _tUtcBaseTime The are time for which the beginning of the day should be returned.
	 * @return The time for the start of the day of the supplied time.
	 */
	public static Time getDayStart(Time _tUtcBaseTime)
	{
  	Time time = new Time(_tUtcBaseTime);
  	time.hour = 0;
  	time.minute = 0;
  	time.second = 0;
  	time.normalize(true);
  	return time;
	}

	/**
	 * Returns the time for the date and the end of the day of the supplied time.
	 * Generates a new Time-object, the base-time is not changed.
	 * @param _tUtcBaseTime The base time for which the end of the day should be returned.
	 * @return The time for the end of the day of the supplied time.
	 */
	public static Time getDayEnd(Time _tUtcBaseTime)
	{
  	Time time = new Time(_tUtcBaseTime);
  	time.hour = 23;
  	time.minute = 59;
  	// The end is 23:59:00, so instants within the last 59 seconds of the day fall after it.
  	time.second = 00;
  	time.normalize(true);
  	return time;
	}

	/**
	 * Converts an integer to a byte-array, using the Android definition of byte-order.
	 * @param _nValue The integer value to convert to a byte-array.
	 * @return A byte-array representing the supplied integer value.
	 * @see StaticMethods.integerArrayListToByteArray
	 * @see StaticMethods.byteArrayToIntegerArrayList
	 */
	public static byte[] intToByteArray(int _nValue)
	{
		byte[] baValue = new byte[4];
		for (int i = 0; i < 4; i++)
		{
			int shift = i << 3; // i * 8
			// Big-endian: 0x12345678 gives {0x12, 0x34, 0x56, 0x78}, the reverse of what the
			// Intel/ByteOrder helpers produce.
			baValue[3 - i] = (byte) ((_nValue & (0xff << shift)) >>> shift);
		}
		return baValue;
	}
	
	/**
	 * Converts a byte-array to an integer, using the Android definition of byte-order.
	 * @param _baValue The byte-array to be converted.
	 * @return The integer value of the four leading bytes in the supplied byte-array.
	 * @see StaticMethods.integerArrayListToByteArray
	 * @see StaticMethods.byteArrayToIntegerArrayList
	 */
	public static int byteArrayToInt(byte[] _baValue)
	{
		int nValue = 0; 
		if (_baValue != null)
		{
			if (_baValue.length < 4) Logger.e("byteArray hatte nicht die laenge 4 sondern " + _baValue.length);
			else for (int i = 0; i < 4; i++)
			{
	      int shift = i << 3; // i * 8
	      // The 0xff mask stops a negative byte from sign-extending over the higher bytes. Without
	      // it, {0, 0, 0, 0x80} would give 0xFFFFFF80 instead of 0x80. Only the first four bytes
	      // are read, and fewer than four give 0.
	      nValue |= (_baValue[3 - i] & 0x000000ff) << shift;
	    }
		}
    return nValue;
	}

	/**
	 * Converts an ArrayList&lt;Integer&gt; to a byte-array, using the Android definition of byte-order.
	 * @param _nlValues The ArrayList&lt;Integer&gt; to convert to a byte-array.
	 * @return A byte-array representing the supplied ArrayList&lt;Integer&gt;.
	 * @see byteArrayToIntegerArrayList
	 * @see intToByteArray
	 */
	public static byte[] integerArrayListToByteArray(List<Integer> _nlValues)
	{
		byte[] baValues;
		// An empty list yields null, not an empty array. Every element must be non-null because it
		// is unboxed. Each value takes four bytes, so 3 values give 12 bytes.
		if ((_nlValues == null) || (_nlValues.size() == 0)) baValues = null;
		else
		{
			baValues = new byte[4 * _nlValues.size()];
			for (int i = 0; i < _nlValues.size(); i++)
			{
				int n = i * 4;
				byte[] baCurrentValue = intToByteArray(_nlValues.get(i));
				baValues[n] = baCurrentValue[0];
				baValues[n + 1] = baCurrentValue[1];
				baValues[n + 2] = baCurrentValue[2];
				baValues[n + 3] = baCurrentValue[3];
			}
		}
		return baValues;
	}

	/**
	 * Converts a byte-array to an  ArrayList&lt;Integer&gt;, using the Android definition of byte-order.
	 * @param _baValues The byte-array to be converted.
	 * @return A list containing all integer values of the four leading bytes in the supplied byte-array.
	 * @see byteArrayToInt
	 * @see StaticMethods.integerArrayListToByteArray
	 */
	public static List<Integer> byteArrayToIntegerArrayList(byte[] _baValues)
	{
		ArrayList<Integer> nlValues;
		if (_baValues == null) nlValues = null;
		else
		{
			nlValues = new ArrayList<Integer>();
			// Bytes beyond the last multiple of four are ignored, so 10 bytes give 2 values.
			for (int i = 0; i < (_baValues.length / 4); i++)
			{
			  final byte[] baInt = { _baValues[i * 4], _baValues[(i * 4) +1], _baValues[(i * 4) +2], _baValues[(i * 4) +3] };
			  nlValues.add(byteArrayToInt(baInt));
			}
		}
		return nlValues;
	}

	/**
	 * Removes the leading occurrences of the given character from the supplied string.
	 * @param _strTextToBeTrimmed The string to trim.
	 * @param _cCharToTrim The character to remove.
	 * @return The given string with the leading occurrences of the character trimmed.
	 */
	public static String trimFront(String _strTextToBeTrimmed, char _cCharToTrim)
	{
		Logger.enter();
		if (!TextUtils.isEmpty(_strTextToBeTrimmed))
		{
			int nIndex = 0;
			while ((nIndex < _strTextToBeTrimmed.length()) && (_strTextToBeTrimmed.charAt(nIndex) == _cCharToTrim)) nIndex++;
			_strTextToBeTrimmed = _strTextToBeTrimmed.substring(nIndex);
		}
		return _strTextToBeTrimmed;
	}

	/**
	 * Removes the trailing occurrences of the given character from the supplied string.
	 * @param _strTextToBeTrimmed The string to trim.
	 * @param _cCharToTrim The character to remove.
	 * @return The given string with the trailing occurrences of the character trimmed.
	 */
	public static String trimEnd(String _strTextToBeTrimmed, char _cCharToTrim)
	{
		Logger.enter();
		if (!TextUtils.isEmpty(_strTextToBeTrimmed))
		{
			int nIndex = _strTextToBeTrimmed.length() - 1;
			while ((_strTextToBeTrimmed.charAt(nIndex) == _cCharToTrim) && (--nIndex >= 0)) ;
			if (nIndex < 0) _strTextToBeTrimmed = "";
			else _strTextToBeTrimmed = _strTextToBeTrimmed.substring(0, nIndex + 1);
		}
		return _strTextToBeTrimmed;
	}
	
	/**
	 * Finishes an activitiy suppressing the pendingtransition-deactivate-blooming-disco-effect
	 * @param _parentActivity The Activity to finish.
	 */
	public static void finishActivityWithOverridePendingTransition(Activity _parentActivity)
	{
		Logger.enter();
		_parentActivity.finish();
		// overridePendingTransition(0, 0) must follow finish() to replace the closing animation
		// with none.
		_parentActivity.overridePendingTransition(0, 0);
	}

	/**
	 * Returns the Bitmap representing the picture of a person defined by it's id.
	 * @param _resources The resources-object, used to extract some useful values for display-purposes from.
	 * @param _cr The Content Resolver with which the given URI can be resolved to a Stream containing a single Bitmap.
	 * @param _lId The id of the contact ot be opened.
	 * @param _nMaxEdgeLengthInDip The maximum length of an edge in dip to the returned picture should be scaled. If this is 0 or less, there should be no real checks on the size of the source Bitmap.
	 * @return The (possibly scaled) picture of the contact or null if there is none.
	 */
	public static Bitmap getPictureFromContacts(Resources _resources, ContentResolver _cr, long _lId, int _nMaxEdgeLengthInDip)
	{
		Logger.enter();
		java.io.InputStream input;
		final Uri uri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, _lId);
		input = ContactsContract.Contacts.openContactPhotoInputStream(_cr, uri);
		Bitmap bm;
		if (input == null) bm = null;
		else
		{
			bm = BitmapFactory.decodeStream(input);

			try
			{
				input.close();
			}
			catch (IOException _e)
			{
				Logger.e("Ausnahme 073_0003: ", _e);
			}
			// decodeStream may return null for undecodable data, and scaleBitmapToMaxDip passes
			// that through. When _nMaxEdgeLengthInDip is 0 or less, the picture keeps its own
			// size.
			if (_nMaxEdgeLengthInDip > 0) bm = scaleBitmapToMaxDip(_resources, bm, _nMaxEdgeLengthInDip);
		}
		return bm;
	}

	/**
	 * Scales a supplied Bitmap so the maximum of height and width of the image is no larger than the given maximum edge length for the current screen size.
	 * This method first finds out the longer length of the bitmap (either width or height) and then adjusts this length to a maximum of the given parameter
	 * while holding the original aspect ration intact.
	 * @param _resources The resources-object, used to extract some useful values for display-purposes from.
	 * @param _bmBitmapToScale The source Bitmap to be scaled.
	 * @param _nMaxEdgeLengthInDip The maximum length of an edge in dip to the returned picture should be scaled.
	 * @return The scaled Bitmap or null if the source Bitmap was null.
	 */
	public static Bitmap scaleBitmapToMaxDip(Resources _resources, Bitmap _bmBitmapToScale, int _nMaxEdgeLengthInDip)
	{
		Logger.enter();
		Bitmap bitmap;
		if (_bmBitmapToScale == null) bitmap = null;
		else
		{
			final int nOrigWidth = _bmBitmapToScale.getWidth();
			final int nOrigHeight = _bmBitmapToScale.getHeight();
			final int nNewHeigth;
			final int nNewWidth;
			// The longer edge is set to the target and the other edge follows the aspect ratio, so
			// small bitmaps are enlarged too. Multiplying before dividing keeps integer precision:
			// 200×100 at 64 dip and density 2.0 gives 128×64. A square bitmap takes this branch.
			if (nOrigHeight >= nOrigWidth)
			{
				// Higher than wide. Height gets maxHeigth.
				nNewHeigth = (int) StaticMethods.getPxFromDip(_nMaxEdgeLengthInDip, _resources);
				nNewWidth = nNewHeigth * nOrigWidth / nOrigHeight;
			}
			else
			{
				// Wider than high. Width gets maxWidth.
				nNewWidth = (int) StaticMethods.getPxFromDip(_nMaxEdgeLengthInDip, _resources);
				nNewHeigth = nNewWidth * nOrigHeight / nOrigWidth;

			}
			bitmap = Bitmap.createScaledBitmap(_bmBitmapToScale, nNewWidth, nNewHeigth, false);
		}
		return bitmap;
	}

	/**
	 * Replaces all html-chars existing within the given string with their real pendants.
	 * @param _strInput The string to convert.
	 * @return The converted string.
	 */
	public static String replaceHtmlChars(String _strInput)
	{
		// Only the listed named and numeric entities are decoded; any other entity stays as
		// written.
		return	_strInput.replace("&quot;", "\"")
								.replace("&amp;", "&")
								.replace("&lt;", "<")
								.replace("&gt;", ">")
								.replace("&Auml;", "Ä")
								.replace("&Euml;", "Ë")
								.replace("&Iuml;", "Ï")
								.replace("&Ouml;", "Ö")
								.replace("&Uuml;", "Ü")
								.replace("&auml;", "ä")
								.replace("&euml;", "ë")
								.replace("&iuml;", "ï")
								.replace("&ouml;", "ö")
								.replace("&uuml;", "ü")
								.replace("&yuml;", "ÿ")
								.replace("&#196;", "Ä")
								.replace("&#203;", "Ë")
								.replace("&#207;", "Ï")
								.replace("&#214;", "Ö")
								.replace("&#220;", "Ü")
								.replace("&#228;", "ä")
								.replace("&#235;", "ë")
								.replace("&#239;", "ï")
								.replace("&#246;", "ö")
								.replace("&#252;", "ü")
								.replace("&#255;", "ÿ");
	}

	/**
	 * Replaces every char which is normally substituted by html-chars with its html-pendant.
	 * @param _strInput The string to convert.
	 * @return The converted string.
	 */
	public static String insertHtmlChars(String _strInput)
	{
		// Each replacement inserts only '&', '#', digits and ';', none of which a later call
		// matches, so the order of the calls does not matter. '&', '<', '>' and '"' are not
		// escaped here.
		return	_strInput.replace("¡","&#161;")
								.replace("¢","&#162;")
								.replace("£","&#163;")
								.replace("¤","&#164;")
								.replace("¥","&#165;")
								.replace("¦","&#166;")
								.replace("§","&#167;")
								.replace("¨","&#168;")
								.replace("©","&#169;")
								.replace("ª","&#170;")
								.replace("«","&#171;")
								.replace("¬","&#172;")
								.replace("®","&#174;")
								.replace("¯","&#175;")
								.replace("°","&#176;")
								.replace("±","&#177;")
								.replace("²","&#178;")
								.replace("³","&#179;")
								.replace("´","&#180;")
								.replace("µ","&#181;")
								.replace("¶","&#182;")
								.replace("·","&#183;")
								.replace("¸","&#184;")
								.replace("¹","&#185;")
								.replace("º","&#186;")
								.replace("»","&#187;")
								.replace("¼","&#188;")
								.replace("½","&#189;")
								.replace("¾","&#190;")
								.replace("¿","&#191;")
								.replace("À","&#192;")
								.replace("Á","&#193;")
								.replace("Â","&#194;")
								.replace("Ã","&#195;")
								.replace("Å","&#197;")
								.replace("Æ","&#198;")
								.replace("Ç","&#199;")
								.replace("È","&#200;")
								.replace("É","&#201;")
								.replace("Ê","&#202;")
								.replace("Ì","&#204;")
								.replace("Í","&#205;")
								.replace("Î","&#206;")
								.replace("Ð","&#208;")
								.replace("Ñ","&#209;")
								.replace("Ò","&#210;")
								.replace("Ó","&#211;")
								.replace("Ô","&#212;")
								.replace("Õ","&#213;")
								.replace("×","&#215;")
								.replace("Ø","&#216;")
								.replace("Ù","&#217;")
								.replace("Ú","&#218;")
								.replace("Û","&#219;")
								.replace("Ý","&#221;")
								.replace("Þ","&#222;")
								.replace("à","&#224;")
								.replace("á","&#225;")
								.replace("â","&#226;")
								.replace("ã","&#227;")
								.replace("å","&#229;")
								.replace("æ","&#230;")
								.replace("ç","&#231;")
								.replace("è","&#232;")
								.replace("é","&#233;")
								.replace("ê","&#234;")
								.replace("ë","&#235;")
								.replace("ì","&#236;")
								.replace("í","&#237;")
								.replace("î","&#238;")
								.replace("ï","&#239;")
								.replace("ð","&#240;")
								.replace("ñ","&#241;")
								.replace("ò","&#242;")
								.replace("ó","&#243;")
								.replace("ô","&#244;")
								.replace("õ","&#245;")
								.replace("÷","&#247;")
								.replace("ø","&#248;")
								.replace("ù","&#249;")
								.replace("ú","&#250;")
								.replace("û","&#251;")
								.replace("ý","&#253;")
								.replace("þ","&#254;");
	}

	/**
	 * Disables the view and re-enables it 300 ms later to prevent button doubling.
	 * @param _view The view to disable
	 */
	public static void disableEnableButton(final View _view)
	{
		_view.setEnabled(false);

		// The runnable runs on the UI thread after 300 ms and enables the view unconditionally,
		// even if something else disabled it in the meantime.
		_view.postDelayed(new Runnable()
		{
			public void run()
			{
				_view.setEnabled(true);
			}
		}, 300);
	}

	/**
	 * Returns the device identifier as determined by DeviceIdentifier.
	 * @param _context The context to look up the Id on.
	 * @param _fLog Passed on to DeviceIdentifier.getDeviceIdentifier.
	 * @return The device identifier.
	 */
	public static String getDeviceId(Context _context, boolean _fLog)
	{
		Logger.enter();
		String strDeviceIdentifier = DeviceIdentifier.getDeviceIdentifier(_context, _fLog);
		Logger.d("c2dm - DeviceId: " + strDeviceIdentifier);
		return strDeviceIdentifier;
	}

	/**
	 * Same as getDeviceId.
	 */
	public static String getAndroidId(Context _context, boolean _fLog)
	{
		return getDeviceId(_context, _fLog);
	}

	/**
	 * Returns a Bitmap containing the image referred to by the addressbook
	 * @param _strName The string with which the name of the person whose pucture shall be requested.
	 * @param _nPictureMaxEdgeLengthInDip The maximum length of an edge in dip to the returned picture should be scaled. If this is 0 or less, there should be no real checks on the size of the source Bitmap.
	 * @return The Bitmap containing the Contact`s Picture or null if there was no such person
	 */
	public static Bitmap getPersonFromAddressBook(Context _context, String _strName, int _nPictureMaxEdgeLengthInDip)
	{
		Logger.enter();
		Bitmap bmPicture = null;
		try
		{
			if (TextUtils.isEmpty(_strName))
			{
				bmPicture = null;
				Logger.e("_strName darf weder null noch leer sein!");
			}
			else
			{
				String strName = _strName.trim();
				// The query matches the trimmed name, or the same name with every single space
				// doubled, so "Ab Cd" also finds "Ab  Cd". A picture is returned only for exactly
				// one match; none or several give null.
				Cursor csr = _context.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI, new String[]{ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME}, ContactsContract.Contacts.DISPLAY_NAME + "=? OR " + ContactsContract.Contacts.DISPLAY_NAME + "=?", new String[]{strName, strName.replace(" ", "  ")}, null);
				if (csr == null)
				{
					Logger.e("Der retournierte Cursor war null!");
					bmPicture = null;
				}
				else
				{
					int nCount = csr.getCount();
					switch (nCount)
					{
						case 0: Logger.e("CursorCount war " + nCount + ", kein Nutzer mit Namen \"" + strName + "\" in der DB");break;
						case 1:
						{
							int nColumnIndex = csr.getColumnIndex(ContactsContract.Contacts._ID);
							if (nColumnIndex < 0)
							{
								Logger.e("Es gab keine Spalte \"_ID\" im Telefonbuch, wie kann das sein???");
								return null;
							}
							else
							{
								csr.moveToFirst();
								// The contact id is read as an int and widened to long when passed
								// on.
								int nId = csr.getInt(nColumnIndex);
								csr.close();
								bmPicture = StaticMethods.getPictureFromContacts(_context.getResources(), _context.getContentResolver(), nId, _nPictureMaxEdgeLengthInDip);
								return bmPicture;
							}
						}
						default: Logger.e("CursorCount war " + nCount + ", mehrere Nutzer mit Namen \"" + strName + "\" in der DB");break;
					}
					csr.close();
				}
			}
		}
		catch (Exception _e)
		{
			Logger.e("Ausnahme 073_0004: ", _e);
		}
		return bmPicture;
	}

	/**
	 * Returns the raw text within a file identified by the given resourceId as String using the system's default encoding.
	 * @param _context The context that should be used to access the file.
	 * @param _nResourceId The id of the resource to return as a string.
	 * @return A string containing the requested content or null if there was an exception.
	 */
	public static String readRawTextFile(Context _context, int _nResourceId)
	{
		Logger.enter();
		String strText;
		try
		{
			byte[] baRaw = readRawFile(_context, _nResourceId);
			// The bytes are decoded with the platform default charset.
			strText = new String(baRaw);
		}
		catch (Exception _e)
		{
			Logger.e("Ausnahme 073_0005: ", _e);
			strText = null;
		}
		return strText;
	}

	/**
	 * Returns the content of a raw file as byte-array or null if there is an exception.
	 * @param _context The context that should be used to access the file.
	 * @param _nResourceId The id of the resource to return as a byte-array.
	 * @return A byte-array containing the requested content or null if there was an exception.
	 */
	public static byte[] readRawFile(Context _context, int _nResourceId)
	{
		Logger.enter();
		byte[] baContent;
		InputStream inputStream = null;
		try
		{
			inputStream = _context.getResources().openRawResource(_nResourceId);
			baContent = new byte[inputStream.available()];
			inputStream.read(baContent);
		}
		catch (Exception _e)
		{
			Logger.e("Ausnahme 073_0006: ", _e);
			baContent = null;
		}
		finally
		{
			if (inputStream != null)
			{
				try
				{
					inputStream.close();
				}
				catch (IOException _eClose)
				{
				}
			}
		}
		return baContent;
	}

	/**
	 * Returns the MIME-type that describes the file extension-type derived from the extension of the given filename (depending on a set lookup-table).
	 * @param _strFileExtension The extension with or without leading dot for which the mime-type shall be gotten.
	 * @return The mime-type for this file if a suitable one could be found, an empty string otherwise (never null).
	 */
	public static String getMimeTypeForFileExtention(String _strFileExtension)
	{
		Logger.enter();
		String strMimeType;
		try
		{
			if (TextUtils.isEmpty(_strFileExtension)) strMimeType = "";
			else
			{
				String strFileType = _strFileExtension.toLowerCase();
				// Only one leading dot is removed, and the lookup uses the lower-cased form, so
				// ".PDF" looks up "pdf". Unknown extensions give "" instead of null.
				if (_strFileExtension.startsWith(".")) strFileType = strFileType.substring(1);
		    MimeTypeMap myMime = MimeTypeMap.getSingleton();
	  		strMimeType = myMime.getMimeTypeFromExtension(strFileType);
	  		if (TextUtils.isEmpty(strMimeType)) strMimeType = "";
			}
		}
		catch (Exception _e)
		{
			Logger.e("Ausnahme 073_0007: ", _e);
			strMimeType = "";
		}
		return strMimeType;
	}

	/**
	 * A list of special exceptions that are thrown if there is a real io-problem and not just an erroneous server-reply.
	 * @param _ioe The exception to check.
	 * @return True if the message contains one of the special texts.
	 */
	public static boolean isSpecialIOException(IOException _ioe)
	{
		boolean fSpecial = false;
		if ((_ioe != null) && (_ioe.getMessage() != null))
		{
			// Matching is done on lower-cased substrings of the message, so an exception without a
			// message never counts.
			String strMessage = _ioe.getMessage().toLowerCase();
			if (strMessage.contains("connection refused")
					|| strMessage.contains("host is unresolved")
					|| strMessage.contains("the operation timed out")
					|| strMessage.contains("socket is not connected")
					|| strMessage.contains("network is unreachable")) fSpecial = true;
		}
		return fSpecial;
	}

	/**
	 * Returns true if the setting "background data" is activated, null in case of an exception, false otherwise.
	 * @param _context The context to retrieve the setting from.
	 * @return True if the setting "background data" is activated, null in case of an exception, false otherwise.
	 */
	public static Boolean isBackgroundDataEnabled(Context _context)
	{
		Logger.enter();
		Boolean fEnabled;
		try
		{
	  	String strBackgroundDataEnabled = android.provider.Settings.Secure.getString(_context.getContentResolver(), "background_data");
	  	// Only the exact value "0" counts as disabled. A missing setting (null) or any other value
	  	// counts as enabled, and null is returned only on an exception.
	  	if ((strBackgroundDataEnabled != null) && ("0".equalsIgnoreCase(strBackgroundDataEnabled)))
	  	{
	  		fEnabled = false;
	  		Logger.d("BackGroundDataEnabled == false");
	  	}
	  	else
	  	{
	  		fEnabled = true;
	  		Logger.d("BackGroundDataEnabled == true");
	  	}
		}
		catch (Exception _e)
		{
			fEnabled = null;
			Logger.e("Beim Abfragen der Einstellung fuer Hintergrunddaten ist der folgende Fehler aufgetreten: ", _e);
		}
		return fEnabled;
	}

  /**
   * Returns the seconds of last Monday or Monday when the base time is on Monday (as local time). Based on the time 12:00:00.
   * @param _lTime A UTC-time in seconds.
   * @return The seconds of last Monday or Monday when the base time is on Monday (as local time). Based on the time 12:00:00.
   */
  public static long getPreceedingMonday(long _lTime)
  {
  	return getPreceedingMonday(_lTime, false);
  }

  /**
   * Returns the seconds of last Monday or Monday when the base time is on Monday (as local time).
   * @param _lTime A UTC-time in seconds.
   * @param _fDayStart If this is false, 12:00:00 is used, otherwise 00:00:00.
   * @return The seconds of last Monday or Monday when the base time is on Monday (as local time).
   */
  public static long getPreceedingMonday(long _lTime, boolean _fDayStart)
  {
  	Time time = new Time();
		time.set(_lTime * 1000L);
  	// new Time() uses the device's default timezone, so "Monday" means the local Monday.
  	return getPreceedingMonday(time, _fDayStart).toMillis(true) / 1000L;
  }

  /**
   * Returns the Time of last Monday or Monday if the given Time is on Monday set to 12:00:00
   * @param _tTime A UTC-time.
   * @return The Time of last Monday or Monday if the given Time is on Monday set to 12:00:00
   */
  public static Time getPreceedingMonday(Time _tTime)
  {
  	return getPreceedingMonday(_tTime, false);
  }

  /**
   * Returns the Time of last Monday or Monday if the given Time is on Monday set to the given time.
   * @param _tTime A UTC-time.
   * @param _fDayStart If this is false, 12:00:00 is returned (a point of time in the middle of the day), otherwise 00:00:00 is returned.
   * @return  The Time of last Monday or Monday if the given Time is on Monday set to the given time.
   */
  public static Time getPreceedingMonday(Time _tTime, boolean _fDayStart)
  {
  	// The time of day is fixed before shifting. With noon, a one-hour DST shift during normalize
  	// cannot move the result onto another calendar day.
  	Time time = new Time(_tTime);

  	// Ich bevorzuge den Tag um 12:00 Uhr in der Mitte.
  	if (_fDayStart) time.hour = 0;
  	else time.hour = 12;
  	time.minute = 0;
  	time.second = 0;
  	time.normalize(true);

		// Ich ziehe den Unterschied zum Montag ab. So oder so verschiebe ich nach hinten. Der Sonntag wird zum +6 durch die differenz von 0 zu 1. Der 1. 2. 3. ... 6. wird plus 1, 2, ... 5. (also der Montag ändert sich gar nicht).
  	if (time.weekDay != Time.MONDAY) // 1
  	{
  		// Time.weekDay runs from 0 = Sunday to 6 = Saturday. Sunday goes back 6 days and other
  		// days go back weekDay - 1, so Wednesday (3) goes back 2 and Monday stays. normalize rolls
  		// a negative monthDay into the previous month.
  		if (time.weekDay == Time.SUNDAY) time.monthDay -= 6; // 0
  		else time.monthDay -= time.weekDay - 1; // Minus im Sinne von zurückgehen :-) 2, 3, ... 6
  	}
  	time.normalize(true);
  	Logger.d("Tag: " + _tTime.format("%a %d.%m.%Y ") + " Vorheriger Montag: " + time.format("%a %d.%m.%Y "));
  	return time;
  }

  /**
   * Returns an integer-value containing the combined year and week-value of the calender-week starting
   * on Monday if the weekday is Sunday (same as Time only uses Sunday).
   * @param _tTime The base time for which the year/week-value shall be calculated.
   * @return The integer value describing the year+week of the give time.
   */
  public static int getWeekAndYearNumberForWeekStartingMonday(Time _tTime)
  {
  	Logger.enter();
  	int nActiveWeekIdentifier;
		if (_tTime == null)
		{
			Logger.e("_tTime war null!");
			nActiveWeekIdentifier = -1;
		}
  	else
  	{
			// normalize changes the caller's Time object in place.
			_tTime.normalize(true);
			// Hier muss nun die Besonderheit des Sonntags überprüft werden. Der Sonntag wird als Folgetag des Samstag betrachtet.
			if (_tTime.weekDay == Time.SUNDAY)
			{
    		Time t = new Time(_tTime);
    		t.monthDay--;
    		t.normalize(true);
   			// Sunday is scored with the preceding Saturday, so it counts toward the week that
   			// began on the Monday before. The value is week × 1000 + year, so week 5 of year 2012
   			// gives 7012.
   			nActiveWeekIdentifier = t.getWeekNumber() * 1000 + t.year;
			}
			else nActiveWeekIdentifier = _tTime.getWeekNumber() * 1000 + _tTime.year;
  	}
		return nActiveWeekIdentifier;
  }

  /**
   * Sets the WebView-setting to OverView-mode. This is just a wrapper method so we don't have to check for the SDK inside the activity.
   * @param _webview The WebView whose setting should be set.
   * @param _fOverview Indicates if the overview-mode shall be activated or not.
   */
  public static void setLoadWithOverviewMode(WebView _webview, boolean _fOverview)
  {
  	// setLoadWithOverviewMode exists only from API level 7; older devices and a null WebView are
  	// skipped.
  	if ((Build.VERSION.SDK_INT >= 7) && (_webview != null)) _webview.getSettings().setLoadWithOverviewMode(_fOverview);
  }

  public static String encodeToString(byte[] input)
  {
    Logger.enter();
  	// Base64.DEFAULT inserts line breaks into longer output.
  	return Base64.encodeToString(input, Base64.DEFAULT);
  }

  /**
   * Sets the over-scroll-mode to NEVER on the supplied view.
   * @param _lv The view whose OverScroll-Mode should be set.
   */
  public static void setOverScrollMode(ListView _lv)
  {
  	// setOverScrollMode exists only from API level 9; older devices and null views are skipped.
  	if ((Build.VERSION.SDK_INT >= 9) && (_lv != null)) _lv.setOverScrollMode(View.OVER_SCROLL_NEVER);
  }

	/**
	 * Sets the over-scroll-mode to NEVER on the supplied view.
	 * @param _sv The view whose OverScroll-Mode should be set.
	 */
	public static void setOverScrollMode(ScrollView _sv)
	{
		if ((Build.VERSION.SDK_INT >= 9) && (_sv != null)) _sv.setOverScrollMode(View.OVER_SCROLL_NEVER);

	}

	/**
	 * Sets a thread policy that permits everything for the current thread.
	 */
	public static void disableStrictMode()
	{
		Logger.enter();
  	if (Build.VERSION.SDK_INT >= 9)
  	{
  		// This changes only the calling thread's policy; permitAll also allows disk and network
  		// access on that thread.
  		StrictMode.ThreadPolicy tp = new StrictMode.ThreadPolicy.Builder().permitAll().build();
  		StrictMode.setThreadPolicy(tp);
  	}
	}

  /**
   * Returns a consistent string of the date given.
   * @param _time The Time of which now the string shall be produced.
   * @param _fIsDateOnly If this is true, wie display a dateentry.
   * @return A consistent string of the time.
   */
	public static String getDateTimeString(Time _time, boolean _fIsDateOnly)
	{
		return StaticMethods.getDateTimeString(_time, _fIsDateOnly, true);
	}

  /**
   * Returns a consistent string of the date given.
   * @param _time The Time of which now the string shall be produced.
   * @param _fIsDateOnly If this is true, wie display a dateentry.
   * @param _fWithShortDayName If true, the short name of the weekday is used.
   * @return A consistent string of the time.
   */
	public static String getDateTimeString(Time _time, boolean _fIsDateOnly, boolean _fWithShortDayName)
	{
  	Logger.enter();
  	String[] straDays = David.getLangParser().getTextArray("SERIE_DAYS_SHORT");
  	String[] straMonthsShort = David.getLangParser().getTextArray("SERIE_SHORT_MONTH");
		String strTime;
		if (_fIsDateOnly)
		{
			// This uses the same placeholder approach as the four-argument overload, with name
			// arrays taken from the language parser and indexed by weekDay and the 0-based month.
			if (_fWithShortDayName) strTime = _time.format("xxxx. %d. yyyy %Y").replaceAll("xxxx", straDays[_time.weekDay]).replaceAll("yyyy", straMonthsShort[_time.month]);
			else strTime = _time.format("%d. yyyy %Y").replaceAll("yyyy", straMonthsShort[_time.month]);
		}
		else
		{
			if (_fWithShortDayName) strTime = _time.format("xxxx. %d. yyyy %Y  %H:%M").replaceAll("xxxx", straDays[_time.weekDay]).replaceAll("yyyy", straMonthsShort[_time.month]);
			else strTime = _time.format("%d. yyyy %Y  %H:%M").replaceAll("yyyy", straMonthsShort[_time.month]);
		}
		return strTime;
	}

  /**
   * Returns the weekday with Monday being 0.
   * @param _lLocalTimeInSeconds The <b>local</b> time.
   * @return The weekday with Monday being 0 and Sunday being 6.
   */
  public static int getWeekDayStartingMonday(long _lLocalTimeInSeconds)
  {
  	return getWeekDayStartingMonday(_lLocalTimeInSeconds, null);
  }

  /**
   * Returns the weekday with Monday being 0.
   * @param _lLocalTimeInSeconds The <b>local</b> time.
   * @param _tForConversions If this is supplied the object is used, otherwise a new object is created with every run.
   * @return The weekday with Monday being 0 and Sunday being 6.
   */
  public static int getWeekDayStartingMonday(long _lLocalTimeInSeconds, Time _tForConversions)
  {
		if (_tForConversions == null) _tForConversions = new Time();
	  _tForConversions.set(_lLocalTimeInSeconds * 1000L);
	  // Time.weekDay 1 to 6 (Monday to Saturday) map to 0 to 5, and Sunday (0) maps to 6. A
	  // supplied Time is overwritten, so it must not be shared between threads.
	  return ((_tForConversions.weekDay >= 1) && (_tForConversions.weekDay <= 6)) ? _tForConversions.weekDay - 1 : 6;
  }

	/**
	 * Lets the device vibrate unless the pause since the last vibration is less than 5 seconds (in order not to get a tiny vibration
	 * if a lot of notifactions are processed at once).
	 * @param _context The context-object to access the notification service from.
	 */
	public static void vibrate(Context _context)
	{
    StaticMethods.vibrate(_context, null);
	}

	/**
	 * Returns the value of the last vibration-time, possibly 0 if there was none stored before.
	 * @param _context The context-object to access the Preferences from.
	 * @return The value of the last vibration-time, possibly 0 if there was none stored before.
	 */
	public static int getLastVibrationTimeInSeconds(Context _context)
	{
		Logger.enter();
		String strPackageName = _context.getPackageName();
		SharedPreferences preferences = _context.getSharedPreferences(strPackageName, 0);
		int nLastVibrationTime = 0;
		try
		{
			// getInt throws ClassCastException when the key holds another type; that case returns
			// 0, the same as a missing key.
			nLastVibrationTime = preferences.getInt("LastVibrationTime", 0);
		}
		catch (Exception _e)
		{
			Logger.e("Konnte LastVibrationTime nicht aus den Settings holen!", _e);
		}
		return nLastVibrationTime;

	}

	/**
	 * Stores the given value as the last vibration-time.
	 * @param _context The context-object to access the Preferences from.
	 * @param _nLastVibrationTimeInSeconds The time of the last vibration in seconds.
	 */
	public static void setLastVibrationTime(Context _context, int _nLastVibrationTimeInSeconds)
	{
		Logger.enter();
 		SharedPreferences preferences = _context.getSharedPreferences(_context.getPackageName(), 0);
 		SharedPreferences.Editor editor = preferences.edit();
		editor.putInt("LastVibrationTime", _nLastVibrationTimeInSeconds);
		editor.commit();
	}

	/**
	 * Returns the last time when a notification was made.
	 * @param _context The context on which the notification was made.
	 * @return The last time when a notification was made.
	 */
	public static int getLastNotificationSoundTimeInSeconds(Context _context)
	{
		Logger.enter();
		String strPackageName = _context.getPackageName();
		SharedPreferences preferences = _context.getSharedPreferences(strPackageName, 0);
		int nLastNotificationSoundTime = 0;
		// Exceptions, such as the key holding another type, are swallowed, and 0 is returned.
		try{nLastNotificationSoundTime = preferences.getInt("LastNotificationSoundTime", 0);} catch (Exception _e){}
		return nLastNotificationSoundTime;
	}

	/**
	 * Stores the given time as the last time when a notification was made.
	 * @param _context The context on which the notification was made.
	 * @param _nTimeInSeconds The time of the notification.
	 */
	public static void setLastNotificationSoundTime(Context _context, int _nTimeInSeconds)
	{
		Logger.enter();
 		SharedPreferences preferences = _context.getSharedPreferences(_context.getPackageName(), 0);
 		SharedPreferences.Editor editor = preferences.edit();
		editor.putInt("LastNotificationSoundTime", _nTimeInSeconds);
		editor.commit();
	}

	/**
	 * Lets the device vibrate unless the pause since the last vibration is less than 5 seconds (in order not to get a tiny vibration
	 * if a lot of notifactions are processed at once).
	 * @param _context The context-object to access the notification service from.
	 * @param _laPattern The pattern to vibrate. If this is null, a standard pattern is used. If this is not null, the pattern has to contain at least one entry!
	 */
	public static void vibrate(Context _context, long[] _laPattern)
	{
		Logger.enter();
		Time t = new Time();
		t.setToNow();
		// A vibration runs only when at least 5 s have passed since the stored time, and the new
		// time is stored before vibrating. The first call finds 0 stored and always vibrates. If
		// the clock is set back, vibrations stay suppressed until it passes the stored time plus 5
		// s.
		if ((t.toMillis(true) / 1000L) - StaticMethods.getLastVibrationTimeInSeconds(_context) >= 5)
		{
			StaticMethods.setLastVibrationTime(_context, (int)(t.toMillis(true) / 1000L));
			Vibrator v = (android.os.Vibrator) _context.getSystemService(Context.VIBRATOR_SERVICE);
			long[] pattern;
			if (_laPattern  == null)
			{
				// The default pattern is {0, 150, 100, 150, 100}: no initial delay, buzz 150 ms,
				// pause 100 ms, buzz 150 ms, pause 100 ms. The repeat index -1 means the pattern
				// plays once.
				pattern = new long[5];
				pattern[1] = 150;
				pattern[2] = 100;
				pattern[3] = 150;
				pattern[4] = 100;
			}
			else pattern = _laPattern;
			v.vibrate(pattern, -1);
		}
	}

	/**
	 * Reads the byte-contents of a given input-stream.
	 * @param _is The input-stream to read.
	 * @return The byte-content of the given input-stream.
	 * @throws IOException If there were problems while reading the stream.
	 */
	public static byte[] getBytesFromInputStream(InputStream _is) throws IOException
	{
		Logger.enter();
	  // The stream is read to its end in chunks of up to 1024 bytes but is not closed; closing it
	  // stays with the caller.
	  ByteArrayOutputStream baos = new ByteArrayOutputStream();
	  int bufferSize = 1024;
	  byte[] buffer = new byte[bufferSize];
	
	  while (true)
	  {
	    int len = _is.read(buffer);
	    if (len == -1) break;
	     baos.write(buffer, 0, len);
	  }
  	byte[] baOut = baos.toByteArray();
  	baos.close();
    return baOut;
	}

	/**
	 * Returns the content of the uri.getData() as String if it ist an URI that is stored in the MediaStore.
	 * @param _context The content to access the content of the path from.
	 * @param _uri The URI from where to take the data.
	 * @return The content of the uri.getData() as String if it ist an URI that is stored in the MediaStore or null if there was no such file stored at this location.
	 */
	public static String getRealPathFromURIIfFromMediaStore(Context _context, Uri _uri)
	{
		Logger.enter();
		String strPath = null;
		try
		{
	  	String[] straProj = { MediaStore.Images.Media.DATA };
	  	Cursor cursor = _context.getContentResolver().query(_uri, straProj, null, null, null);
	  	if (cursor == null) strPath = null;
	  	else
	  	{
	  		int nColumnIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
	  		if (nColumnIndex < 0)
	  		{
	  			cursor.close();
	  			strPath = null;
	  		}
	  		else
	  		{
	  	  	// An empty cursor leaves the path null.
	  	  	if (cursor.moveToFirst()) strPath = cursor.getString(nColumnIndex);
	  			cursor.close();
	  		}
	  	}
		}
		catch (Exception _e)
		{
			Logger.e("Ausnahme 073_0008: ", _e);
		}
		return strPath;
	}

  /**
   * Returns the default color of the notification-text.
   * @param _context The Context used to build the sample notification.
   * @return The default color of the notification-text, if it cannot be determined, black (Color.BLACK) is returned.
   */
  public static int extractDefaultNotificationTextColor(Context _context)
  {
  	int nTextColor;
  	try
  	{
    	// A throwaway notification is built with a known title, and its content view is inflated.
    	// The TextView showing that title is then searched for to read the platform's default
    	// notification text colour.
    	final String SOME_SAMPLE_TEXT = "SOME_SAMPLE_TEXT";
    	Notification ntf = new Notification();
    	ntf.setLatestEventInfo(_context, SOME_SAMPLE_TEXT, "Utest", null);

    	LinearLayout group = new LinearLayout(_context);
    	ViewGroup event = (ViewGroup) ntf.contentView.apply(_context, group);
    	nTextColor = StaticMethods.recurseGroup(event, SOME_SAMPLE_TEXT);
    	// This detaches the inflated views from the temporary layout.
    	group.removeAllViews();
  	}
  	catch (Exception e)
  	{
  		// If anything goes wrong here, we'll use black.
  		nTextColor = android.graphics.Color.BLACK;
  	}
  	return nTextColor;
  }

  /**
   * Searches the view group for a TextView showing the supplied text and returns its default text color.
   * Descends only into the first child ViewGroup found.
   * @param gp The view group to search.
   * @param _strIdentifier The text to look for.
   * @return The default text color of the found TextView or -1 if none was found.
   */
  private static int recurseGroup(ViewGroup gp, String _strIdentifier)
  {
    final int nCount = gp.getChildCount();
    for (int i = 0; i < nCount; i++) 
    {
        if (gp.getChildAt(i) instanceof TextView) 
        {
            TextView text = (TextView) gp.getChildAt(i);
            String szText = text.getText().toString();
            if (TextUtils.equals(_strIdentifier, szText))
            {
              return text.getTextColors().getDefaultColor();
            }
        }
        else if (gp.getChildAt(i) instanceof ViewGroup) 
        {
            return recurseGroup((ViewGroup) gp.getChildAt(i), _strIdentifier);
        }
    }
    return -1;
  }

  /**
   * Returns true if the device has something like a camera feature (not necessarily with an image-sensor, but the camera-interface as far as the package manager is concerned).
   * @param _context The context on which the package manager should be used.
   * @return True if the device has something called "android.hardware.camera".
   */
  public static boolean hasDeviceACamera(Context _context)
  {
  	Logger.enter();
  	return _context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA);
  }

  
  public static ROBoolean deleteFile(String _strFullFileName)
  {
  	Logger.enter();
  	ROBoolean rob = StaticMethods.fileExists(_strFullFileName);
  	// Deletion is attempted only when fileExists reports ok; otherwise fileExists' result object
  	// is returned as it is.
  	if (rob.ok)
  	{
      File fFileToDelete = new File(_strFullFileName);
      rob = new ROBoolean(fFileToDelete.delete());
  	}
  	return rob;
  }

  public static ROBoolean fileExists(String _strFullFileName)
  {
  	Logger.enter();
  	ROBoolean rob;
    if (TextUtils.isEmpty(_strFullFileName))
    {
    	Logger.e("Der Dateiname darf nicht null oder leer sein!");
    	rob = new ROBoolean(104009, "", false);
    }
    else
    {
    	File file = new File(_strFullFileName);
    	if (file.exists()) rob = new ROBoolean(true);
    	else rob = new ROBoolean(false);
    }
    return rob;
  }

	/* Checks if external storage is available for read and write */
	public static boolean isExternalStorageWriteable()
	{
		Logger.enter();
		String state = Environment.getExternalStorageState();
		// Only MEDIA_MOUNTED counts as writable; MEDIA_MOUNTED_READ_ONLY is accepted only by the
		// readable check below.
		if (Environment.MEDIA_MOUNTED.equals(state))
		{
			return true;
		}
		return false;
	}

	/* Checks if external storage is available to at least read */
	public static boolean isExternalStorageReadable()
	{
		Logger.enter();
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state))
		{
			return true;
		}
		return false;
	}

  /**
   * Hides the android-keyboard.
   * @param _context The context on which the android keyboard is to be hidden.
   * @param _v Any view - imporatnt is, that it supports a token used to hide the keyboard - so even the view on which the keyboard was opened can be passed.
   */
	public static void hideKeyboard(Context _context, View _v)
	{
  	Logger.enter();
    try
		{
      InputMethodManager mgr = (InputMethodManager)_context.getSystemService(Context.INPUT_METHOD_SERVICE);
      // The token belongs to the window, so any view attached to the same window works.
      mgr.hideSoftInputFromWindow(_v.getApplicationWindowToken(), 0);
		}
		catch (Exception _e)
		{
			Logger.e("Ausnahme 073_0009: ", _e);
		}
	}

  /**
   * Shows the android-keyboard.
   * @param _context The context on which the android keyboard is to be shown.
   */
	public static void showKeyboard(Context _context)
	{
  	Logger.enter();
    try
		{
      InputMethodManager mgr = (InputMethodManager)_context.getSystemService(Context.INPUT_METHOD_SERVICE);
      // toggleSoftInput toggles, so calling it while the keyboard is already visible can hide it
      // again.
      mgr.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
		}
		catch (Exception _e)
		{
			Logger.e("Ausnahme 073_0010: ", _e);
		}
	}


  /**
   * Returns a string of the given time in the form "dd.MM.yyyy HH:mm" or "MM/dd/yyyy h:mm a" of the supplied time at
   * the supplied time. If the supplied timezone was not recognized, TimeZone.getTimeZone(String) defaults to "GMT".
   * @param _strTimeZone The string describing the timezone to be used.
   * @param _fIsGerman True if the DateFormat shall be in German.
   * @param _lTimeInMillis The time in Millis to format according to the supplied timezone.
   * @return string of the given time in the form "dd.MM.yyyy HH:mm" or "MM/dd/yyyy h:mm a" of the supplied time at the supplied time.
   */
	public static String getFormattedTime(String _strTimeZone, boolean _fIsGerman, long _lTimeInMillis)
	{
  	Logger.enter();
  	SimpleDateFormat fullDateTimeFormatter;
  	TimeZone tz = TimeZone.getTimeZone(_strTimeZone);
		Calendar cal = Calendar.getInstance(tz);
		cal.setTimeInMillis(_lTimeInMillis);
 
		if (_fIsGerman) fullDateTimeFormatter = new SimpleDateFormat("dd.MM.yyyy HH:mm");
		else fullDateTimeFormatter = new SimpleDateFormat("MM/dd/yyyy h:mm a");
		fullDateTimeFormatter.setTimeZone(tz);
		return fullDateTimeFormatter.format(cal.getTime());

	}

  /**
   * Enlargement of the hittable area of a problematic (too small) view.
   * @param _view The view whose hittable area shall be enlarged.
   * @param _parent The parent-view that gets the TouchDelegate.
   * @param _nAll The number of pixels for all borders.
   */
 	public static void enlargeHitRect(View _view, View _parent, int _nAll)
 	{
 		enlargeHitRect(_view, _parent, _nAll, _nAll, _nAll, _nAll);
 	}

  /**
   * Enlargement of the hittable area of a problematic (too small) view.
   * A value that is less than 0 leads to a smaller hittable area (on the specified border) or parts of another view may also be hit.
   * @param _view The view whose hittable area shall be enlarged.
   * @param _parent The parent-view that gets the TouchDelegate.
   * @param _nLeft The number of pixels for the left border.
   * @param _nRight The number of pixels for the right border.
   * @param _nTop The number of pixels for the top border.
   * @param _nBottom The number of pixels for the bottom border.
   */
	public static void enlargeHitRect(View _view, View _parent, int _nLeft, int _nRight, int _nTop, int _nBottom)
	{
  	Logger.enter();
  	if (_view == null) Logger.e("View war null!");
  	else
  	{
      try
    	{
      	Rect touchBorderDots = new Rect();
      	_view.getHitRect(touchBorderDots);
      	touchBorderDots.left += _nLeft;
      	touchBorderDots.right += _nRight;
      	touchBorderDots.top += _nTop;
      	touchBorderDots.bottom += _nBottom;
      	// A view keeps only one TouchDelegate, so enlarging a second child of the same parent
      	// replaces the first delegate. getHitRect uses the current layout bounds in parent
      	// coordinates, so this must run after layout.
      	_parent.setTouchDelegate(new TouchDelegate(touchBorderDots, _view));
    	}
    	catch (Exception _e)
    	{
    		Logger.e("Ausnahme 073_0011: ", _e);
    	}
  	}
	}

  /**
   * Calls cursor.getColumnIndex catching the possible Exception and returnes -1 if the column does not exist.
   * @param _cursor The cursor to look up the column-index at.
   * @param _strColumnName The name of the column to get the index for.
   * @return The found index of the supplied column or -1 if any exception occurred.
   */
	public static int getColumnIndex(Cursor _cursor, String _strColumnName)
	{
		int nIndex = -1;
  	try
  	{
  		nIndex = _cursor.getColumnIndex(_strColumnName);
  		if (nIndex < 0) Logger.e("Kein Index fuer Spalte \"" + _strColumnName + "\"!");
  	}
  	catch (Exception _e)
  	{
  		Logger.e("Ausnahme 073_0012: ", _e);
  	}
		return nIndex;
	}

	/**
	 * Tries to unregister the given BroadcastReceiver, catching and logging any Exception.
	 * @param _context The Context for which the BroadcastReceiver should be unregistered.
   * @param _br The BroadcastReceiver that shall be unregistered.
	 */
	public static void unregisterBroadcastReceiver(Context _context, BroadcastReceiver _br)
	{
  	Logger.enter();
  	if (_br != null)
  	{
    	try
    	{
    		_context.unregisterReceiver(_br);
    	}
    	catch (Exception _e)
    	{
    		Logger.e("Ausnahme 073_0013: ", _e);
    	}
  	}
	}

	/**
	 * Tries to register the given BroadcastReceiver, catching any Exception and retuning the Object garnered if everything went correctly, or null if it did not.
	 * @param _context The Context for which the BroadcastReceiver should be registered.
   * @param _strFilter The string defining which intents shall be routed to the supplied receiver.
   * @param _br The BroadcastReceiver that shall be registered.
   * @return The Object garnered if everything went correctly, or null if it did not..
	 */
	public static <T extends BroadcastReceiver> T registerBroadcastReceiver(Context _context, String _strFilter, T _br)
	{
  	try
  	{
    	IntentFilter intentFilter = new IntentFilter(_strFilter);
    	_context.registerReceiver(_br, intentFilter);
  	}
  	catch (Exception _e)
  	{
  		Logger.e("Ausnahme 073_0014: ", _e);
  		// Returning null on failure lets the caller pass the result straight to
  		// unregisterBroadcastReceiver, which ignores null.
  		_br = null;
  	}
  	return _br;
	}

  /**
   * setTextResult receives the entered text right before onClick is called on the same object.
   */
  public interface ISingleTextEntryAlertDialog extends DialogInterface.OnClickListener
  {
    public void setTextResult(String _strResult);
  }

  /**
   * Displays an alert dialog displaying the given message, title optional, asking for a string-value. Gives positive/negative-callbacks and a text-value is returned to the positive callback given.
   * @param _context The context on which the dialog shall be displayed.
   * @param _strTitle The Title of the dialog or null if there shall not be a visible header-bar.
   * @param _strMessage The Message of the dialog or null if there shall not be a text-part of the dialog.
   * @param _oclOkButton The click-Listener to be called then the ok-button is clicked.
   * The {@link setTextResult} method of this object is called with the string entered.
   */
  public static void showSingleTextEntryAlertDialog(Context _context, String _strTitle, String _strMessage, ISingleTextEntryAlertDialog _oclOkButton)
  {
  	Logger.enter();
    showSingleTextEntryAlertDialog(_context, _strTitle, _strMessage, _oclOkButton, null);
  }

  /**
   * Displays an alert dialog displaying the given message, title optional, asking for a string-value. Gives positive/negative-callbacks and a text-value is returned to the positive callback given.
   * @param _context The context on which the dialog shall be displayed.
   * @param _strTitle The Title of the dialog or null if there shall not be a visible header-bar.
   * @param _strMessage The Message of the dialog or null if there shall not be a text-part of the dialog.
   * @param _oclOkButton The click-Listener to be called then the ok-button is clicked. This may be null, in which case the dialog is just closed.
   * The {@link setTextResult} method of this object is called with the string entered.
   * @param _oclCancelButton The click-Listener to be called then the cancel-button is clicked. This may be null, in which case the dialog is just closed.
   * The {@link setTextResult} method of this object is called with the string entered. Both _oclOkButton and _oclCancelButton shall not be null!
   */
  public static void showSingleTextEntryAlertDialog(final Context _context, String _strTitle, String _strMessage, ISingleTextEntryAlertDialog _oclOkButton, ISingleTextEntryAlertDialog _oclCancelButton)
  {
  	if (_context == null) Logger.e("Der Context darf nicht null sein!");
  	else if ((_oclOkButton == null) && (_oclCancelButton == null)) Logger.e("Bei einem der beiden Buttons muss etwas passieren, die OCL duerfen nicht beide null sein!");
  	else
  	{
      final EditText etInput = new EditText(_context);
      etInput.setSingleLine();
      // setListeners is called on the anonymous class expression before it is widened to
      // OnClickListener; this hands the external callback in, and the method returns this for the
      // assignment.
      final DialogInterface.OnClickListener oclPos = new DialogInterface.OnClickListener()
  	  {
    		private ISingleTextEntryAlertDialog m_oclPosExternal = null;
  			public DialogInterface.OnClickListener setListeners(ISingleTextEntryAlertDialog _oclPosExternal)
  			{
  				m_oclPosExternal = _oclPosExternal;
  				return this;
  			}

  	  	@Override
  			public void onClick(DialogInterface _dialog, int _which)
  			{
  				String strResult = etInput.getText().toString();
  				if (strResult == null) strResult = "";
  				StaticMethods.hideKeyboard(_context, etInput);
     			if (m_oclPosExternal != null)
     			{
     				// The text is set before onClick, so the callback can read it inside onClick.
     				m_oclPosExternal.setTextResult(strResult);
     				m_oclPosExternal.onClick(_dialog, _which);
     			}
     			else Logger.d("Nothing to be done here...");
     			// The dialog is cancelled after forwarding, whether or not a callback was set.
     			_dialog.cancel();
  			}
  	  }.setListeners(_oclOkButton);

      final DialogInterface.OnClickListener oclNeg = new DialogInterface.OnClickListener()
  	  {
      	private ISingleTextEntryAlertDialog m_oclNegExternal = null;
  			public DialogInterface.OnClickListener setListeners(ISingleTextEntryAlertDialog _oclNegExternal)
  			{
  				m_oclNegExternal = _oclNegExternal;
  				return this;
  			}

  	  	@Override
  			public void onClick(DialogInterface _dialog, int _which)
  			{
  				String strResult = etInput.getText().toString();
  				if (strResult == null) strResult = "";
  				StaticMethods.hideKeyboard(_context, etInput);
      	  if (m_oclNegExternal != null)
      	  {
      	  	m_oclNegExternal.setTextResult(strResult);
      	  	m_oclNegExternal.onClick(_dialog, _which);
      	  }
      	  else Logger.d("Nothing to be done here...");
    			_dialog.cancel();
  			}
  	  }.setListeners(_oclCancelButton);

  	  String strCancelButton  ="Abbrechen";
  	  if ((David.m_settings != null) && (David.m_settings.isEnglish())) strCancelButton  ="Cancel";
    	AlertDialog.Builder adb = new AlertDialog.Builder(_context);
      if (_strTitle != null) adb.setTitle(_strTitle);
      if (_strMessage != null) adb.setMessage(_strMessage);
      adb.setView(etInput);
    	adb.setPositiveButton("Ok", oclPos);
    	adb.setNegativeButton(strCancelButton, oclNeg);
    	// The dialog is not cancelable, so the back key and outside taps cannot close it without
    	// going through one of the buttons.
    	adb.setCancelable(false);
    	
    	etInput.requestFocus();
    	StaticMethods.showKeyboard(_context);
      adb.show();
  	}
  }

  /**
   * The OCL to be used to give the set checkbox-value and the entered string to {@link showTextEntryCheckboxAlertDialog}.
   */
  public static interface ITextEntryCheckBoxAlertDialog extends DialogInterface.OnClickListener
  {
    /**
     * Must be overriden in the implementing class!
     * @param _strResult The text-value entered by the user.
     * @param _fChecked The Value of the checkbox.
     */
    public void setResult(String _strResult, boolean _fChecked);
  }

  /**
   * Displays an alert dialog displaying the given message, title optional, checkbox optionsl, asking for a string-value. Gives positive/negative-callbacks and a text-value and the checkbox state is returned to the positive callback given.
   * @param _context The context on which the dialog shall be displayed.
   * @param _strTitle The Title of the dialog or null if there shall not be a visible header-bar.
   * @param _strMessage The Message of the dialog or null if there shall not be a text-part of the dialog.
   * @param _strCheckBoxText The label for the checkbox, null or an empty string if there shall not be a checkbox.
   * @param _oclOkButton The click-Listener to be called then the ok-button is clicked.
   * The {@link setResult} method of this object is called with the string entered.
   */
  public static void showTextEntryCheckboxAlertDialog(Context _context, String _strTitle, String _strMessage, String _strCheckBoxText, ITextEntryCheckBoxAlertDialog _oclOkButton)
  {
  	Logger.enter();
    showTextEntryCheckboxAlertDialog(_context, _strTitle, _strMessage, _strCheckBoxText, _oclOkButton, null);
  }

  /**
   * Displays an alert dialog displaying the given message, title optional, checkbox optionsl, asking for a string-value. Gives positive/negative-callbacks and a text-value and the checkbox state is returned to the positive callback given.
   * @param _context The context on which the dialog shall be displayed.
   * @param _strTitle The Title of the dialog or null if there shall not be a visible header-bar.
   * @param _strMessage The Message of the dialog or null if there shall not be a text-part of the dialog.
   * @param _strCheckBoxText The label for the checkbox, null or an empty string if there shall not be a checkbox.
   * @param _oclOkButton The click-Listener to be called then the ok-button is clicked. This may be null, in which case the dialog is just closed.
   * The {@link setResult} method of this object is called with the string entered and the checkbox state.
   * @param _oclCancelButton The click-Listener to be called then the cancel-button is clicked. This may be null, in which case the dialog is just closed.
   * The {@link setResult} method of this object is called with the string entered. Both _oclOkButton and _oclCancelButton shall not be null!
   */
  public static void showTextEntryCheckboxAlertDialog(final Context _context, String _strTitle, String _strMessage, String _strCheckBoxText, ITextEntryCheckBoxAlertDialog _oclOkButton, ITextEntryCheckBoxAlertDialog _oclCancelButton)
  {
  	if (_context == null) Logger.e("Der Context darf nicht null sein!");
  	else if ((_oclOkButton == null) && (_oclCancelButton == null)) Logger.e("Bei einem der beiden Buttons muss etwas passieren, die OCL duerfen nicht beide null sein!");
  	else
  	{
      View vContentView = LayoutInflater.from(_context).inflate(R.layout.alert_dialog_edittext_checkbox, null);

      final EditText etInput = (EditText)vContentView.findViewById(R.id.etInput);
      etInput.setSingleLine();

      final CheckBox cbInput = (CheckBox)vContentView.findViewById(R.id.cbInput);
      if (TextUtils.isEmpty(_strCheckBoxText))
      {
      	cbInput.setVisibility(View.GONE);
      	// A hidden checkbox is set checked, so callers receive true when no checkbox label was
      	// given.
      	cbInput.setChecked(true);
      }
      else
      {
      	cbInput.setVisibility(View.VISIBLE);
      	cbInput.setText(_strCheckBoxText);
      }

    	AlertDialog.Builder adb = new AlertDialog.Builder(_context);
      adb.setView(vContentView);

  	  final DialogInterface.OnClickListener oclPos = new DialogInterface.OnClickListener()
  	  {
  	  	private ITextEntryCheckBoxAlertDialog m_oclPosExternal = null;
    		public DialogInterface.OnClickListener setListeners(ITextEntryCheckBoxAlertDialog _oclPosExternal)
    		{
    			m_oclPosExternal = _oclPosExternal;
    			return this;
    		}

  	  	@Override
  			public void onClick(DialogInterface _dialog, int _which)
  			{
  				String strResult = etInput.getText().toString();
  				if (strResult == null) strResult = "";
  				StaticMethods.hideKeyboard(_context, etInput);
     			if (m_oclPosExternal != null)
     			{
     				m_oclPosExternal.setResult(strResult, cbInput.isChecked());
     				m_oclPosExternal.onClick(_dialog, _which);
     			}
     			else Logger.d("Nothing to be done here...");
     			_dialog.cancel();
  			}
  	  }.setListeners(_oclOkButton);

  	  final DialogInterface.OnClickListener oclNeg = new DialogInterface.OnClickListener()
      {
      	private ITextEntryCheckBoxAlertDialog m_oclNegExternal = null;
    		public DialogInterface.OnClickListener setListeners(ITextEntryCheckBoxAlertDialog _oclNegExternal)
    		{
    			m_oclNegExternal = _oclNegExternal;
    			return this;
    		}

        @Override
  			public void onClick(DialogInterface _dialog, int _which)
  			{
  				String strResult = etInput.getText().toString();
  				if (strResult == null) strResult = "";
        	StaticMethods.hideKeyboard(_context, etInput);
        	if (m_oclNegExternal != null)
        	{
        		m_oclNegExternal.setResult(strResult, cbInput.isChecked());
        		m_oclNegExternal.onClick(_dialog, _which);
        	}
        	else Logger.d("Nothing to be done here...");
    			_dialog.cancel();
  			}
    	  }.setListeners(_oclCancelButton);

    	  String strCancelButton = "Abbrechen";
    	  if ((David.m_settings != null) && (David.m_settings.isEnglish())) strCancelButton = "Cancel";
        if (_strTitle != null) adb.setTitle(_strTitle);
        if (_strMessage != null) adb.setMessage(_strMessage);
        adb.setPositiveButton("Ok", oclPos);
      	adb.setNegativeButton(strCancelButton, oclNeg);
      	adb.setCancelable(false);
      	adb.setOnKeyListener(new DialogInterface.OnKeyListener()
      	{
      		@Override
      		public boolean onKey(DialogInterface _dialog, int _keyCode, KeyEvent _event)
      		{
      			Logger.enter();
      			boolean fResult;
      			// Only ACTION_DOWN is handled, so each key press acts once rather than on both
      			// down and up.
      			if (_event.getAction() != KeyEvent.ACTION_DOWN) fResult = false;
      			else if (_keyCode == KeyEvent.KEYCODE_ENTER)
      			{
      				AlertDialog ad = (AlertDialog)_dialog;
      				Button bttnPos = ad.getButton(AlertDialog.BUTTON_POSITIVE);
      				Button bttnNeg = ad.getButton(AlertDialog.BUTTON_NEGATIVE);
      				// Enter presses the negative button only when that button has focus; from
      				// anywhere else, including the text field, it confirms.
      				if (bttnNeg.hasFocus()) bttnNeg.performClick();
      				else bttnPos.performClick();
      				fResult = true;
      			}
      			else if (_keyCode == KeyEvent.KEYCODE_BACK)
      			{
      				// Back is routed to the negative button because the dialog is not cancelable,
      				// so the cancel callback still receives the text and checkbox state.
      				AlertDialog ad = (AlertDialog)_dialog;
      				Button bttnNeg = ad.getButton(AlertDialog.BUTTON_NEGATIVE);
      				bttnNeg.performClick();
      				fResult = true;
      			}
      			else if (_keyCode == KeyEvent.KEYCODE_SPACE)
      			{
      				AlertDialog ad = (AlertDialog)_dialog;
      				CheckBox cb = (CheckBox)ad.findViewById(R.id.cbInput);
      				Button bttnNeg = ad.getButton(AlertDialog.BUTTON_NEGATIVE);
      				Button bttnPos = ad.getButton(AlertDialog.BUTTON_POSITIVE);
      				fResult = true;
      				// Space toggles the checkbox or presses the focused button. With focus in the
      				// text field it returns false, so the space is typed.
      				if (cb.hasFocus()) cb.setChecked(!cb.isChecked());
      				else if (bttnNeg.hasFocus()) bttnNeg.performClick();
      				else if (bttnPos.hasFocus()) bttnPos.performClick();
      				else fResult = false;
      			}
      			else fResult = false;
      			return fResult;
      		}});
	    	etInput.requestFocus();
    	StaticMethods.showKeyboard(_context);
      adb.show();
  	}
  }

  /**
   * Changes the aspect ratio of a Bitmap to that of the supplied reference width and reference height
   * by cropping parts of the original Bitmap as necessary. Cropping is either done at the left &
   * right OR the top & bottom side.
   * @param _bmp The original Bitmap to be changed.
   * @param _nReferenceWidth The width for the aspect ration to be calculated.
   * @param _nReferenceHeight The height for the aspect ration to be calculated.
   * @return The cropped Bitmap or null if the Bitmap was null or errors occurred.
   */
  public static Bitmap changeAspectRatioByCroppingBitmap(Bitmap _bmp, int _nReferenceWidth, int _nReferenceHeight)
  {
		Logger.enter();
		Bitmap newBitmap;
  	try
  	{
  		if (_bmp == null)
  		{
    		Logger.e("Bitmap darf nicht null sein!");
    		newBitmap = null;
  		}
  		else
  		{
      	int iBmpWidth = _bmp.getWidth();
      	int iBmpHeight = _bmp.getHeight();
      	float fBmpAspectRatio = (float)iBmpWidth / (float)iBmpHeight;
      	float fNewAspectRatio = (float)_nReferenceWidth / (float)_nReferenceHeight;

      	// Relatively higher than the reference: cut at top and bottom.
      	boolean bCutTop = false;
      	// Example: a 300×400 bitmap (ratio 0.75) with a 16:9 reference (about 1.78) is relatively
      	// higher. Its height becomes (int)(300 / 1.78) = 168, starting at y = (400 - 168) / 2 =
      	// 116. A 400×300 bitmap with a 1:1 reference loses its sides instead: width 300, starting
      	// at x = 50.
      	if (fBmpAspectRatio < fNewAspectRatio) bCutTop = true;

      	// The identity matrix copies the cut region without scaling it.
      	Matrix matrix = new Matrix();
      	if (bCutTop)
      	{
      		int iNewHeight = (int)((float)iBmpWidth / fNewAspectRatio);
      		int iStartY = (iBmpHeight - iNewHeight) / 2;
      		newBitmap = Bitmap.createBitmap(_bmp, 0, iStartY, iBmpWidth, iNewHeight, matrix, true);
      	}
      	else
      	{
      		int iNewWidth = (int) ((float)iBmpHeight * fNewAspectRatio);
      		int iStartX = (iBmpWidth - iNewWidth) / 2;
      		newBitmap = Bitmap.createBitmap(_bmp, iStartX, 0, iNewWidth, iBmpHeight, matrix, true);
      	}
  		}
  	}
  	catch (Exception _e)
  	{
  		Logger.e("Ausnahme 073_0015: ", _e);
  		newBitmap = null;
  	}
    return newBitmap;
  }

	/**
	 * Shows a dialog in which a password may be entered securely.
	 * The Positive Button's EditText may be closed by just calling {@link hideKeyboard}.
	 * @param _context The context on which the dialog should be shown.
	 * @param _ocl The click-Listener for the positive button.
	 * @param _strTitle Not used.
	 * @param _strMessage The message-string to be shown.
	 * @param _strNegButtonText The Text for the negative button.
	 * @return The EditText to be changed on a click on the positive button to read out the entered password.
	 */
	public static EditText showPasswordDialog(Context _context, DialogInterface.OnClickListener _ocl, String _strTitle, String _strMessage, String _strNegButtonText)
	{
		return showPasswordDialog(_context, _ocl, _strTitle, _strMessage, _strNegButtonText, null, null);
	}

	/**
	 * Shows a dialog in which a password may be entered securely.
	 * The Positive Button's EditText may be closed by just calling {@link StaticMethods.hideKeyboard}.
	 * @param _context The context on which the dialog should be shown.
	 * @param _ocl The click-Listener for the positive button.
	 * @param _strTitle Not used.
	 * @param _strMessage The message-string to be shown.
	 * @param _strNegButtonText The Text for the negative button.
	 * @param _strPosButtonText The text to be display on the positive button. If this is empty, the default text "Ok" is displayed.
	 * @param _strMaskPasswordText The text to be displayed after the checkbox for maksing the password. If this is empty, the default text "Passwort maskieren" is displayed.
	 * @return The EditText to be changed on a click on the positive button to read out the entered password.
	 */
	public static EditText showPasswordDialog(Context _context, DialogInterface.OnClickListener _ocl, String _strTitle, String _strMessage, String _strNegButtonText, String _strPosButtonText, String _strMaskPasswordText)
	{
		AlertDialog.Builder adb = new AlertDialog.Builder(_context, AlertDialog.THEME_DEVICE_DEFAULT_DARK);
		if (!TextUtils.isEmpty(_strMessage)) adb.setMessage(_strMessage);
		adb.setCancelable(true);
		if (!TextUtils.isEmpty(_strNegButtonText)) adb.setNegativeButton(_strNegButtonText, null);
		final EditText etInput = new EditText(_context);
		// The field starts masked, matching the checkbox that starts checked.
		etInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		if (!TextUtils.isEmpty(_strPosButtonText)) adb.setPositiveButton(_strPosButtonText, _ocl);
		else adb.setPositiveButton("Ok", _ocl);

		LinearLayout ll = new LinearLayout(_context);
		ll.setOrientation(LinearLayout.VERTICAL);

  	CheckBox cb = new CheckBox(_context);
  	cb.setChecked(true);
  	if (!TextUtils.isEmpty(_strMaskPasswordText)) cb.setText("  " + _strMaskPasswordText);
  	else cb.setText("  Passwort maskieren");
  	cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
  	{
			@Override
			public void onCheckedChanged(CompoundButton _buttonView, boolean _isChecked)
			{
	    	Logger.enter();
	    	if (_isChecked) etInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
	    	else etInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
	    	// The cursor is put back at the end after the input type changes.
	    	StaticMethods.setCursorInEditTextToEOL(etInput);
			}
  	});
  	
		ll.addView(etInput);
		ll.addView(cb);
		AlertDialog ad = adb.create();
		ad.setView(ll, 10, 10, 10, 10);
		ad.show();
		// The caller keeps this EditText to read the password inside its positive-button listener.
		return etInput;
	}

	/**
	 * Sets a password transformation on the given EditText.
	 * @param _et The EditText whose input shall be masked, may be null.
	 */
	public static void setEditTextPasswordType(EditText _et)
	{
  	Logger.enter();
		if (_et != null) _et.setTransformationMethod(PasswordTransformationMethod.getInstance());
	}
}
