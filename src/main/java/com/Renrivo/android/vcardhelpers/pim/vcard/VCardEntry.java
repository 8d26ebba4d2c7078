/*
 * Collects the properties of one vCard, then turns them into inserts for the phone's contacts
 * provider. addProperty is called once per property before constructInsertOperations. FN, N, ORG
 * and TITLE are stored in fields, so a later property of the same name overwrites an earlier one.
 * Every other imported property adds its own row, unless it is empty. The TYPE values WORK, HOME,
 * PREF and the phone kinds are mapped to the provider's type constants.
 */
package com.Renrivo.android.vcardhelpers.pim.vcard;

import android.accounts.Account;
import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Event;
import android.provider.ContactsContract.CommonDataKinds.Im;
import android.provider.ContactsContract.CommonDataKinds.Note;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.provider.ContactsContract.CommonDataKinds.Website;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;

import com.Renrivo.android.Helpers.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * One contact read from a vCard: its name, organisation and the data rows (phones, e-mails,
 * addresses, notes, dates, web sites, Skype) for the phone's contacts.
 */
public class VCardEntry {
	/**
	 * Its name and type go into the raw contact insert, so every row of this entry belongs to this
	 * account.
	 */
	private final Account m_account;
	private String m_strFormattedName;
	private String m_strFamilyName;
	private String m_strGivenName;
	private String m_strMiddleName;
	private String m_strPrefix;
	private String m_strSuffix;
	private String m_strCompany;
	private String m_strDepartment;
	private String m_strTitle;
	/** Data rows besides name and organisation; each holds its MIMETYPE */
	private final ArrayList<ContentValues> m_alDataRows = new ArrayList<ContentValues>();

	public VCardEntry(Account _account) {
		m_account = _account;
	}

	/**
	 * Takes one property of the vCard.
	 *
	 * @param _strName property name in upper case (TEL, N, ...)
	 * @param _setTypes the TYPE values in upper case
	 * @param _lValues the decoded value, split at ';'
	 */
	public void addProperty(String _strName, Set<String> _setTypes, List<String> _lValues) {
		// Joining again with ';' keeps semicolons in single-valued properties: a NOTE split into
		// ["a","b"] becomes "a;b".
		String strValue = join(_lValues, ";").trim();
		boolean fWork = _setTypes.contains("WORK");
		boolean fHome = _setTypes.contains("HOME");
		ContentValues cv;
		switch (_strName) {
		case "FN":
			m_strFormattedName = strValue;
			return;
		case "N":
			// The N components are family;given;middle;prefix;suffix. "Doe;John" gives family Doe
			// and given John, and part turns the missing three into null.
			m_strFamilyName = part(_lValues, 0);
			m_strGivenName = part(_lValues, 1);
			m_strMiddleName = part(_lValues, 2);
			m_strPrefix = part(_lValues, 3);
			m_strSuffix = part(_lValues, 4);
			return;
		case "ORG":
			m_strCompany = part(_lValues, 0);
			m_strDepartment = part(_lValues, 1);
			return;
		case "TITLE":
			m_strTitle = strValue;
			return;
		case "TEL":
			cv = newRow(Phone.CONTENT_ITEM_TYPE, _setTypes);
			cv.put(Phone.NUMBER, strValue);
			cv.put(Phone.TYPE, phoneType(_setTypes, fWork, fHome));
			break;
		case "EMAIL":
			cv = newRow(Email.CONTENT_ITEM_TYPE, _setTypes);
			cv.put(Email.DATA, strValue);
			// WORK wins over HOME, and HOME over CELL. So EMAIL;TYPE=WORK,HOME gives TYPE_WORK,
			// and no matching type gives TYPE_OTHER.
			cv.put(Email.TYPE, fWork ? Email.TYPE_WORK : fHome ? Email.TYPE_HOME : _setTypes.contains("CELL") ? Email.TYPE_MOBILE : Email.TYPE_OTHER);
			break;
		case "ADR":
			// post office box; extended address; street; locality; region; postal code; country
			cv = newRow(StructuredPostal.CONTENT_ITEM_TYPE, _setTypes);
			cv.put(StructuredPostal.POBOX, part(_lValues, 0));
			String strStreet = part(_lValues, 2);
			String strExtended = part(_lValues, 1);
			// The street and the extended address share one field. Both present gives
			// "street\nextended", one missing gives the other alone, and both missing gives null.
			cv.put(StructuredPostal.STREET, strExtended == null ? strStreet : strStreet == null ? strExtended : strStreet + "\n" + strExtended);
			cv.put(StructuredPostal.CITY, part(_lValues, 3));
			cv.put(StructuredPostal.REGION, part(_lValues, 4));
			cv.put(StructuredPostal.POSTCODE, part(_lValues, 5));
			cv.put(StructuredPostal.COUNTRY, part(_lValues, 6));
			cv.put(StructuredPostal.TYPE, fWork ? StructuredPostal.TYPE_WORK : fHome ? StructuredPostal.TYPE_HOME : StructuredPostal.TYPE_OTHER);
			break;
		case "NOTE":
			cv = newRow(Note.CONTENT_ITEM_TYPE, _setTypes);
			cv.put(Note.NOTE, strValue);
			break;
		case "BDAY":
			cv = newRow(Event.CONTENT_ITEM_TYPE, _setTypes);
			// A value such as 19700131T000000 is stored as 1970-01-31.
			cv.put(Event.START_DATE, toDate(strValue));
			cv.put(Event.TYPE, Event.TYPE_BIRTHDAY);
			break;
		case "URL":
			cv = newRow(Website.CONTENT_ITEM_TYPE, _setTypes);
			cv.put(Website.URL, strValue);
			cv.put(Website.TYPE, fWork ? Website.TYPE_WORK : fHome ? Website.TYPE_HOME : Website.TYPE_OTHER);
			break;
		case "X-SKYPE-USERNAME":
			cv = newRow(Im.CONTENT_ITEM_TYPE, _setTypes);
			cv.put(Im.DATA, strValue);
			cv.put(Im.TYPE, Im.TYPE_OTHER);
			cv.put(Im.PROTOCOL, Im.PROTOCOL_SKYPE);
			break;
		default:
			// Other properties (PHOTO, REV, UID, PRODID, X-...) are not imported
			return;
		}
		// Rows without any content (TEL:, ADR:;;;;;;) are dropped
		if (join(_lValues, "").trim().length() > 0) {
			m_alDataRows.add(cv);
		}
	}

	/**
	 * The name shown for the contact: FN, else built from N.
	 */
	private String getDisplayName() {
		if (m_strFormattedName != null && m_strFormattedName.length() > 0) {
			return m_strFormattedName;
		}
		StringBuilder sbName = new StringBuilder();
		// The order is prefix, given, middle, family, suffix, and null parts are skipped. Dr,
		// John, null, Doe, null gives "Dr John Doe".
		for (String strPart : new String[] { m_strPrefix, m_strGivenName, m_strMiddleName, m_strFamilyName, m_strSuffix }) {
			if (strPart != null) {
				sbName.append(sbName.length() > 0 ? " " : "").append(strPart);
			}
		}
		// Null when FN and N gave nothing, and then constructInsertOperations adds no
		// StructuredName row.
		return sbName.length() > 0 ? sbName.toString() : null;
	}

	/**
	 * The operations inserting this entry as a raw contact of the account with its data rows. The
	 * first operation inserts the raw contact.
	 */
	public ArrayList<ContentProviderOperation> constructInsertOperations() {
		Logger.enter();
		ArrayList<ContentProviderOperation> alOps = new ArrayList<ContentProviderOperation>();
		// This insert has to stay at index 0. Each data row takes its raw contact id from the
		// result at that index.
		alOps.add(ContentProviderOperation.newInsert(RawContacts.CONTENT_URI)
				.withValue(RawContacts.ACCOUNT_NAME, m_account.name)
				.withValue(RawContacts.ACCOUNT_TYPE, m_account.type).build());

		ArrayList<ContentValues> alRows = new ArrayList<ContentValues>();
		String strDisplayName = getDisplayName();
		if (strDisplayName != null) {
			// Null types mean a name or organisation row is never marked primary.
			ContentValues cv = newRow(StructuredName.CONTENT_ITEM_TYPE, null);
			cv.put(StructuredName.DISPLAY_NAME, strDisplayName);
			cv.put(StructuredName.FAMILY_NAME, m_strFamilyName);
			cv.put(StructuredName.GIVEN_NAME, m_strGivenName);
			cv.put(StructuredName.MIDDLE_NAME, m_strMiddleName);
			cv.put(StructuredName.PREFIX, m_strPrefix);
			cv.put(StructuredName.SUFFIX, m_strSuffix);
			alRows.add(cv);
		}
		// A department alone, without company or title, creates no organisation row.
		if (m_strCompany != null || m_strTitle != null) {
			ContentValues cv = newRow(Organization.CONTENT_ITEM_TYPE, null);
			cv.put(Organization.COMPANY, m_strCompany);
			cv.put(Organization.DEPARTMENT, m_strDepartment);
			cv.put(Organization.TITLE, m_strTitle);
			cv.put(Organization.TYPE, Organization.TYPE_WORK);
			alRows.add(cv);
		}
		// Rows come in a fixed order: name, then organisation, then the data rows in the order
		// addProperty received them.
		alRows.addAll(m_alDataRows);
		for (ContentValues cv : alRows) {
			// When the list is applied as one batch, the back reference fills RAW_CONTACT_ID with
			// the id from operation 0.
			alOps.add(ContentProviderOperation.newInsert(Data.CONTENT_URI)
					.withValueBackReference(Data.RAW_CONTACT_ID, 0)
					.withValues(cv).build());
		}
		return alOps;
	}

	private static ContentValues newRow(String _strMimeType, Set<String> _setTypes) {
		ContentValues cv = new ContentValues();
		cv.put(Data.MIMETYPE, _strMimeType);
		// PREF among the TYPE values makes this row the contact's primary one of its kind.
		if (_setTypes != null && _setTypes.contains("PREF")) {
			cv.put(Data.IS_PRIMARY, 1);
		}
		return cv;
	}

	private static int phoneType(Set<String> _setTypes, boolean _fWork, boolean _fHome) {
		// The checks run in order and the first match wins. TYPE=FAX,CELL,WORK gives TYPE_FAX_WORK
		// because FAX comes before CELL. CAR, ISDN and MAIN ignore WORK and HOME.
		if (_setTypes.contains("COMPANY-MAIN")) {
			return Phone.TYPE_COMPANY_MAIN;
		} else if (_setTypes.contains("TLX")) {
			return Phone.TYPE_TELEX;
		} else if (_setTypes.contains("FAX")) {
			return _fWork ? Phone.TYPE_FAX_WORK : _fHome ? Phone.TYPE_FAX_HOME : Phone.TYPE_OTHER_FAX;
		} else if (_setTypes.contains("CELL")) {
			return _fWork ? Phone.TYPE_WORK_MOBILE : Phone.TYPE_MOBILE;
		} else if (_setTypes.contains("PAGER")) {
			return _fWork ? Phone.TYPE_WORK_PAGER : Phone.TYPE_PAGER;
		} else if (_setTypes.contains("CAR")) {
			return Phone.TYPE_CAR;
		} else if (_setTypes.contains("ISDN")) {
			return Phone.TYPE_ISDN;
		} else if (_setTypes.contains("MAIN")) {
			return Phone.TYPE_MAIN;
		}
		return _fWork ? Phone.TYPE_WORK : _fHome ? Phone.TYPE_HOME : Phone.TYPE_OTHER;
	}

	/**
	 * BDAY as yyyy-MM-dd: drops a time part and adds the dashes of the basic form (19700131).
	 */
	private static String toDate(String _strValue) {
		// Cuts at the first 'T', so "1970-01-31T10:00" gives "1970-01-31". Dashed dates pass
		// through unchanged because they are not eight digits.
		String strDate = _strValue.contains("T") ? _strValue.substring(0, _strValue.indexOf('T')) : _strValue;
		if (strDate.matches("\\d{8}")) {
			strDate = strDate.substring(0, 4) + "-" + strDate.substring(4, 6) + "-" + strDate.substring(6);
		}
		return strDate;
	}

	/** The trimmed component, null when missing or empty */
	private static String part(List<String> _lValues, int _nIndex) {
		// An index past the end and a blank component both end as null, so callers test for null
		// only.
		String strPart = _nIndex < _lValues.size() ? _lValues.get(_nIndex).trim() : "";
		return strPart.length() > 0 ? strPart : null;
	}

	/**
	 * Puts separators only between values, so an empty list gives "".
	 */
	private static String join(List<String> _lValues, String _strSeparator) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < _lValues.size(); i++) {
			sb.append(i > 0 ? _strSeparator : "").append(_lValues.get(i));
		}
		return sb.toString();
	}
}
