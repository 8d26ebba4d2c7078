/*
 * Reads the email addresses and phone numbers of a contact picked from the Android contacts
 * provider. getIntent builds the pick intent, and the Intent delivered back from that pick is
 * passed to getContactEmail or getContactNumber. Each takes the contact id from the last path
 * segment of the Intent's data URI, queries the Email or Phone table filtered by that id, and
 * closes the cursor in finally. On SDK level 4 or below, both return empty lists and getIntent
 * returns null.
 */
package com.Renrivo.android.Helpers;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Build;
import android.provider.ContactsContract;

import com.Renrivo.android.david.MessageStrings_eng;
import com.Renrivo.android.david.MessageStrings_ger;

import java.util.ArrayList;
import java.util.List;

public class RetreiveContact {

	/** a list containing all mails belonging to a contact<br>
	 * NOTE: this supports Android-API-Level 5 and up
	 */
	public List<String> getContactEmail(Activity _parentActivity, int _nReturningActivityNumber, Intent _data) {
		Logger.enter();
		List<String> liAllEmails = new ArrayList<String>();

		if (Build.VERSION.SDK_INT > 4) {
			Cursor cursor = null;
			try {
				// A null _data, or null data URI, throws here; the catch below turns that into an
				// empty result.
				String contactId = _data.getData().getLastPathSegment();
				cursor = _parentActivity.getContentResolver().query(ContactsContract.CommonDataKinds.Email.CONTENT_URI, null, ContactsContract.CommonDataKinds.Email.CONTACT_ID + "=?", new String[] { contactId }, null);
				// moveToFirst reads the first row and the while loop reads the rest, so a null or
				// empty cursor leaves the list empty; rows with a null or empty address are
				// skipped.
				if ((cursor != null) && cursor.moveToFirst()) {
					String strNextEmail = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Email.DATA1));
					if (null != strNextEmail && strNextEmail.length() > 0) {
						liAllEmails.add(strNextEmail);
					}
					while (cursor.moveToNext()) {
						strNextEmail = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Email.DATA1));
						if (null != strNextEmail && strNextEmail.length() > 0) {
							liAllEmails.add(strNextEmail);
						}
					}
				}
			} catch (Exception e) {
				// Any failure ends reading, but addresses collected before it are still returned.
				Logger.e(e.getMessage());
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		}
		return liAllEmails;
	}

	/** a list containing all phone-numbers belonging to a contact<br>
	 * NOTE: this supports Android-API-Level 5 and up<br>
	 * each element in the list contains an array with<br>
	 * [0] the phone-type (e.g. mobile, fixed ...)<br>
	 * [1] the phone-number
	 */
	public List<String[]> getContactNumber(Activity _parentActivity, int _nReturningActivityNumber, Intent _data, String _strLanguage) {
		Logger.enter();
		List<String[]> liAllNumbers = new ArrayList<String[]>();
		if (Build.VERSION.SDK_INT > 4) {
			String[] straTypeNames;
			// Only "eng", in any letter case, selects the English type names; every other value
			// falls back to the German ones.
			if (_strLanguage.equalsIgnoreCase("eng")) {
				straTypeNames = MessageStrings_eng.STRA_CONTACT_TYPES;
			} else{
				straTypeNames = MessageStrings_ger.STRA_CONTACT_TYPES;
			}
			Cursor cursor = null;
			try {
				String contactId = _data.getData().getLastPathSegment();
				cursor = _parentActivity.getContentResolver()
						.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
										ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=?",
										new String[] { contactId }, null);
				if ((cursor != null) && cursor.moveToFirst()) {
					String strTypeNumber = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.TYPE));
					String strNumber = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.NUMBER));
					int nTypeNumber;
					String strTypeName;
					if(null != strTypeNumber && null != strNumber && strTypeNumber.length() > 0 && strNumber.length() > 0){
						// The numeric type indexes straTypeNames directly, so type 2 yields
						// element 2. A non-numeric type or one past the array end throws, and the
						// outer catch then ends the loop with the numbers gathered so far.
						nTypeNumber = Integer.valueOf(strTypeNumber);
						strTypeName = straTypeNames[nTypeNumber];
						// Type 0 is a custom type, so the row's own label replaces the name; if
						// reading the label throws, the array's last entry is used instead.
						if (strTypeNumber.equalsIgnoreCase("0")) {
							try {
								strTypeName = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.LABEL));
							} catch (Exception e) {
								strTypeName = straTypeNames[straTypeNames.length -1];
							}
						}
						liAllNumbers.add(new String[]{strTypeName, strNumber});
					}
					// Repeats the first-row logic for every later row; both copies must be changed
					// together.
					while (cursor.moveToNext()) {
						strTypeNumber = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.TYPE));
						strNumber = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.NUMBER));
						if(null != strTypeNumber && null != strNumber && strTypeNumber.length() > 0 && strNumber.length() > 0){
							nTypeNumber = Integer.valueOf(strTypeNumber);
							strTypeName = straTypeNames[nTypeNumber];
							if (strTypeNumber.equalsIgnoreCase("0")) {
								try {
									strTypeName = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.LABEL));
								} catch (Exception e) {
									strTypeName = straTypeNames[straTypeNames.length -1];
								}
							}
							liAllNumbers.add(new String[]{strTypeName, strNumber});
						}
					}
				}
			} catch (Exception e) {
				Logger.e(e.getMessage());
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		}

		return liAllNumbers;
	}

	/** debugging function<br>
	 * logs all content of the given cursor
	 */
	@SuppressWarnings("unused")
	protected void logContent(Cursor _cursor) {
		Logger.enter(Logger.eLogLevel.VERBOSE);
		String[] columns = _cursor.getColumnNames();
		int index;
		String value;
		for (String column : columns) {
			index = _cursor.getColumnIndex(column);
			value = _cursor.getString(index);
			// Only columns with non-null values are logged, so absent columns simply do not
			// appear.
			if (null != value){	
				Logger.v("Column: " + column + " == [" + value + "]");
			}
		}
	}
	
	/** returns the correct Intent object, based on the Android version
	 */
	public Intent getIntent(){
		Logger.enter();
		Intent intent = null;
		// Below SDK level 5 this stays null, so callers must check before starting the pick.
		if (Build.VERSION.SDK_INT > 4) {
			intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
		}
		return intent;
	}
}
