package com.Renrivo.android.address;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.format.Time;

import com.Renrivo.android.Helpers.Logger;
import com.Renrivo.android.Helpers.ParcelableExtension;
import com.Renrivo.android.Helpers.StaticMethods;
import com.Renrivo.android.basis.ByteOrder;
import com.Renrivo.android.basis.Property.eAddressFieldTypes;
import com.Renrivo.android.basis.TMinSRValues;
import com.Renrivo.android.david.David;
import com.Renrivo.android.david.globals;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * A single address record: its fields are kept by field name in m_fieldMap, and it also carries
 * the minimal SR values. The category lists below fix the order of the localized labels in
 * m_straNames. Inserting, removing or reordering a name in any of these lists shifts the label of
 * every later category.
 */
public class Address implements Parcelable {

	/**
	 * Ids der FixedFields eines Adressdatensatzes.
	 */
	public static final int ADDR_2EMAIL_ADDR = 38;
	/**
	 * Several ids share a value: 0, 2, 3, 7 and 8 each have two names here. A switch over these
	 * constants can therefore use only one name per value, and code cannot tell the paired names
	 * apart.
	 */
	public static final int ADDR_2FAX_ADDR = 30;
	public static final int ADDR_ALTFAXNO = 1;
	public static final int ADDR_CATEGORY_TXT = 39;
	public static final int ADDR_CITY = 5;
	public static final int ADDR_COMMENT = 7;
	public static final int ADDR_COMPANY = 25;
	public static final int ADDR_COUNTRY = 6;
	public static final int ADDR_DAYOFBIRTH = 35;
	public static final int ADDR_EMAIL_ADDR = 31;
	public static final int ADDR_FAX_ADDR = 0;
	public static final int ADDR_FIRSTNAME = 20;
	public static final int ADDR_LASTNAME = 3;
	public static final int ADDR_MIDDLEINITIAL = 21;
	public static final int ADDR_NOTES = 7;
	public static final int ADDR_NUMBER = 0;
	public static final int ADDR_PARTNER = 3;
	public static final int ADDR_PHONE_MOBILE = 29;
	public static final int ADDR_PHONE_OFFICE = 2;
	public static final int ADDR_PHONE_PRIVATE = 28;
	public static final int ADDR_SALUTATION = 23;
	public static final int ADDR_SHOWNAME = 8;
	public static final int ADDR_SMS_ADDR = 33;
	public static final int ADDR_STATE = 37;
	public static final int ADDR_STREET = 4;
	public static final int ADDR_SUBJECT = 8;
	public static final int ADDR_TELE = 2;
	public static final int ADDR_TITLE = 24;
	public static final int ADDR_VOICEBOX_ADDR = 32;
	public static final int ADDR_WEB_SITE = 36;
	public static final int ADDR_ZIP = 26;
	public static final int MAX_ADDRSTRS = 14;

	/**
	 * Der Minimal SRValue dieses Adressdatensatzes.
	 */
	public TMinSRValues m_tMinSRValues = new TMinSRValues();
	/**
	 * HashMap in der alle AddressFelder von diesem Adressdatensatz gespeichert
	 * werden.
	 */
	private Map<String, AddressField> m_fieldMap = new HashMap<String, AddressField>();

	/**
	 * Liste in der alle Feldnamen von allen Feldern die zur Telefonnummer
	 * gehoeren gespeichert sind.
	 */
	private static String[] m_straAllPhoneNumberFieldNames = { "PhoneOffice",
			"PhonePrivate", "PhoneMobile", "FaxNumber", "AltFaxNumber",
			"FaxOther", "SMSNumber", "LocalExtension", "VoIPNumber",
			"VoIPAddress", "VoiceBox", "PhoneCar", "PhoneAssistant", "Telex",
			"PhonePrivate2", "PhoneOffice2", "PhoneOther", "PhoneCallback",
			"PhoneCompany", "PhonePrimary", "PhoneISDN", "PhoneRadio",
			"PhonePager" };

	/**
	 * Liste in der alle Feldnamen von allen Feldern die zur EMail-Adresse
	 * gehoeren gespeichert sind.
	 */
	private String[] m_straAllEmailAdresseFieldNames = { "EMail", "AltEMail",
			"eMail3" };

	/**
	 * Liste in der alle Feldnamen von allen Feldern die zur Postadresse
	 * gehoeren gespeichert sind.
	 */
	private String[] m_straAllPostAdresseFieldNames = { "HomeStreet",
			"HomeZip", "HomeCity", "HomeCountry", "HomeState", "Street",
			"ZipCode", "City", "Country", "State", "Home2Street", "Home2Zip",
			"Home2City", "Home2Country", "Home2State" };

	/**
	 * Liste in der alle Feldnamen von allen Feldern die zur IM-Addressenr
	 * gehoeren gespeichert sind.
	 */
	private String[] m_straAllIMAddresseFieldNames = { "IMA-Skype", "IMA-Aol",
			"IMA-Msn", "IMA-Other", "IMA-ICQ", };

	/**
	 * Liste in der alle Feldnamen von allen Feldern die zum Datum gehoeren
	 * gespeichert sind.
	 */
	private String[] m_straAllDateFieldNames = { "BirthDayDate",
			"AnniversaryDate", };

	/**
	 * Liste in der alle Feldnamen von allen Feldern die zu den Weiteren Daten
	 * gehoeren gespeichert sind.
	 */
	private String[] m_straAllOtherFieldNames = { "LicensePlateNumber",
			"SpouseName", };

	/**
	 * Liste in der alle Feldnamen von allen STD Feldern gespeichert werden.
	 */
	public static final String[] m_straAllStdFields = { "DayOfBirth",
			"CategoryTxt", "HtmlNote", "$AddrLocalFlags1", "$AddrLocalFlags2",
			"$BirthDayLink", "$BirthDayCalendar", "$BirthDaySubject",
			"Nickname", "SpouseName", "Department", "Office", "Profession",
			"Manager", "Assistant", "NameSuffix", "JobTitle", "LocalExtension",
			"VoIPNumber", "VoIPAddress", "PhoneCar", "PhoneAssistant", "Telex",
			"PhonePrivate2", "PhoneOffice2", "PhoneOther", "PhoneCallback",
			"PhoneCompany", "PhonePrimary", "PhoneISDN", "PhoneRadio",
			"PhonePager", "Home2Street", "Home2Zip", "Home2City",
			"Home2Country", "Home2State", "HomeStreet", "HomeZip", "HomeCity",
			"HomeCountry", "HomeState", "eMail3", "FaxOther", "IMA-Skype",
			"IMA-Aol", "IMA-Msn", "IMA-Other", "IMA-ICQ", "BirthDayDate",
			"AnniversaryDate", "PersonalNumber", "LicensePlateNumber", "Gender",
			"Children" };

	/**
	 * Array in dem alle lokalisierten String Repraesentierungen der einzelnen
	 * Felder gespeichert sind.
	 */
	private String[] m_straNames;

	/**
	 * Constructor von Address.
	 */
	public Address() {
		// Labels are loaded once per instance. The getAll* methods index m_straNames directly, so
		// it must be filled before any of them runs.
		Logger.enter();
		setLanguage();
	}

	/**
	 * Ueberprueft ob ein bestimmtes Feld ein STD Field ist oder nicht.
	 * 
	 * @param _strFieldName
	 *            Name des Feldes das fuer die Ueberpruefung benutzt werden soll
	 * @return True wenn dieses Feld ein STD Field ist, ansonsten False.
	 */
	public boolean isSTDField(String _strFieldName) {
		// Linear, case-sensitive exact match against the static STD list. A null name throws from
		// String.compareTo.
		for (int i = 0; i < m_straAllStdFields.length; ++i)
			if (m_straAllStdFields[i].compareTo(_strFieldName) == 0)
				return true;
		return false;
	}

	/**
	 * Fuellt diesen Adressdatensatz mit dem uebergebenen Adressdatensatz.
	 * Referenzen werden hier nicht neu erstellt, nur die Daten aus dem
	 * uebergebenen Adressdatensatz werden in die HashMap von diesem
	 * Adressdatensatz kopiert.
	 * 
	 * @param _address
	 *            Addressdatensatz aus dem die Daten eingelesen werden sollen.
	 */
	public void fillFrom(Address _address) {
		Logger.enter();
		// A null source leaves this map unchanged. Otherwise the map is emptied and the same
		// AddressField objects are shared with the source, so editing a field through either
		// address changes both. The key is the field's own name, not the key it had in the source
		// map.
		if (_address != null) {
			m_fieldMap.clear();
			for (AddressField currentField : _address.m_fieldMap.values())
				m_fieldMap.put(currentField.getFieldName(), currentField);
		}
	}

	/**
	 * Klont einen uebergebenen Addressdatensatz.
	 * 
	 * @param _address
	 *            Addressdatensatz aus dem die Daten eingelesen werden sollen.
	 */
	public void copyFrom(Address _address) {
		Logger.enter();
		if (_address != null) {
			m_fieldMap.clear();
			// Unlike fillFrom, each field is serialized and parsed back into a new AddressField,
			// so the two addresses end up with no field objects in common. A null source leaves
			// this map unchanged.
			for (AddressField currentField : _address.m_fieldMap.values()) {
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				currentField.writeAddressFieldToOutputStream(baos);
				AddressField adTemp = new AddressField();
				adTemp.fillFromByteArray(baos.toByteArray(), 0);
				try {
					baos.close();
				} catch (IOException _e) {
					Logger.e("Ausnahme 001_0001: ", _e);
				}
				m_fieldMap.put(currentField.getFieldName(), adTemp);
			}
		}
	}

	/**
	 * Speichert die fuer die jeweilige Sprache uebersetzten Feldbezeichnungen
	 * im String-Array m_straNames ab, falls dies noch nicht geschehen ist.
	 * Diese Funktion kann beliebig oft aufgerufen werden ohne das es dabei zu
	 * Problemen kommt.
	 */
	private void setLanguage() {
		Logger.enter();
		// ADDR_NAMES must follow this layout: 23 phone labels (0 to 22), 3 e-mail labels (23 to
		// 25), the website (26), 3 postal addresses (27 to 29), 5 IM fields (30 to 34), 2 dates
		// (35, 36) and 2 others (37, 38). That makes at least 39 entries. Once filled, the array
		// is not loaded again, so repeat calls cost nothing.
		if (m_straNames == null)
			m_straNames = David.getLangParser().getTextArray("ADDR_NAMES");
	}

	/**
	 * Erstellt fuer ein bestimmtes Feld einen neuen eintrag in der HashMap und
	 * setzt ihn auf Text, Indexed, FixedField.<br>
	 * <br>
	 * <b>Achtung!</b><br>
	 * Dies sollte nur fuer Felder gemacht werden, die neu hinzugefuegt werden
	 * sollen und noch nicht in der HashMap abgespeichert sind.
	 * 
	 * @param _strFieldName
	 *            Feldname zu dem der neue Wert gehoert
	 * @param _strStringValue
	 *            Wert fuer das Feld.
	 */
	public void setFixedField(String _strFieldName, String _strStringValue) {
		// Builds a new field and puts it under its name. An existing entry with the same name is
		// replaced, together with its flags, including the deleted flag.
		AddressField addressField = new AddressField();
		addressField.setFieldName(_strFieldName);
		addressField.setFieldType(eAddressFieldTypes.FIELD_TYPE_TEXT);
		addressField.setFlags(false, false, true, false);
		addressField.setValue(_strStringValue);
		addAddressField(addressField);
	}

	/**
	 * Erstellt fuer ein bestimmtes FixedField einen neuen eintrag in der
	 * Hashmap und setzt ihn auf Text, Indexed, FixedField.<br>
	 * <br>
	 * <b>Achtung!</b><br>
	 * Dies sollte nur fuer Felder gemacht werden, die neu hinzugefuegt werden
	 * sollen und noch nicht in der HashMap abgespeichert sind.
	 * 
	 * @param _strFieldName
	 *            Feldname zu dem der neue Wert gehoert
	 * @param _baValue
	 *            Byte Array der fuer den neuen Wert des Feldes verwendet werden
	 *            soll.
	 * @param _nStartPos
	 *            Position im Byte-Array ab der der Wert fuer das Feld im
	 *            Byte-Array uebernommen werden soll.
	 * @return Gibt die Laenge des eingelesenen Wertes + 1 zurueck (!!!)
	 */
	public int setFixedField(String _strFieldName, byte[] _baValue,
			int _nStartPos) {
		AddressField addressField = new AddressField();
		addressField.setFieldName(_strFieldName);
		addressField.setFieldType(eAddressFieldTypes.FIELD_TYPE_TEXT);
		addressField.setFlags(false, false, true, false);
		// The value runs from _nStartPos up to the next zero. For example, a start of 10 with the
		// zero at 13 gives a length of 3.
		int nLength = StaticMethods
				.findNextNullInByteArray(_baValue, _nStartPos)
				- _nStartPos;
		addressField.setValueFromByteArray(_baValue, _nStartPos, nLength);
		addAddressField(addressField);
		// One more than the length is returned, so the caller skips the terminating zero as well.
		// In the example above 4 is returned and the next value starts at 14.
		return nLength + 1;
	}

	/**
	 * Erstellt fuer ein bestimmtes STD Feld einen neuen eintrag in der HashMap
	 * und setzt ihn auf Text, Indexed, Standard.<br>
	 * <br>
	 * <b>Achtung!</b><br>
	 * Dies sollte nur fuer Felder gemacht werden, die neu hinzugefuegt werden
	 * sollen und noch nicht in der HashMap abgespeichert sind.
	 * 
	 * @param _strFieldName
	 *            Feldname zu dem der neue Wert gehoert
	 * @param _baValue
	 *            Byte Array der fuer den neuen Wert des Feldes verwendet werden
	 *            soll.
	 * @param _nStartPos
	 *            Position im Byte-Array ab der der Wert fuer das Feld im
	 *            Byte-Array uebernommen werden soll.
	 * @return Gibt die Laenge des eingelesenen Wertes + 1 zurueck (!!!)
	 */
	public int setStdField(String _strFieldName, byte[] _baValue, int _nStartPos) {
		Logger.enter(Logger.eLogLevel.VERBOSE);
		AddressField addressField = new AddressField();
		addressField.setFieldName(_strFieldName);
		addressField.setFieldType(eAddressFieldTypes.FIELD_TYPE_TEXT);
		// Same byte layout as the fixed-field variant. Only the flags differ, which is what
		// separates STD fields from fixed fields when they are written back.
		addressField.setFlags(false, true, false, false);
		int nLength = StaticMethods
				.findNextNullInByteArray(_baValue, _nStartPos)
				- _nStartPos;
		Logger.d("Laaaaaaaaaenge: " + nLength);
		addressField.setValueFromByteArray(_baValue, _nStartPos, nLength);
		addAddressField(addressField);
		return nLength + 1;
	}

	/**
	 * Derzeit ohne Funktion.
	 * 
	 * @param _strFieldName
	 *            Feldname des Datumsfeldes
	 */
	public void deleteDateField(String _strFieldName) {

	}

	/**
	 * Erstellt fuer ein bestimmtes datums-STD Feld einen neuen eintrag in der
	 * HashMap und setzt ihn auf Datum, Standard.<br>
	 * <br>
	 * <b>Achtung!</b><br>
	 * Dies sollte nur fuer Felder gemacht werden, die neu hinzugefuegt werden
	 * sollen und noch nicht in der HashMap abgespeichert sind.
	 * 
	 * @param _strFieldName
	 *            Feldname zu dem der neue Wert gehoert
	 * @param _lValue
	 *            Long Wert des anzulegenden Feldes.
	 */
	public void setStdDateField(String _strFieldName, long _lValue) {
		Logger.enter(Logger.eLogLevel.VERBOSE);
		AddressField addressField = new AddressField();
		addressField.setFieldName(_strFieldName);
		addressField.setFieldType(eAddressFieldTypes.FIELD_TYPE_DATE);
		addressField.setFlags(false, true, false, false);
		addressField.setValueFromTime(_lValue);
		addAddressField(addressField);
	}

	/**
	 * Erstellt fuer ein bestimmtes uebergebenes Feld einen neuen eintrag in der
	 * Hashmap und setzt ihn auf Text, Indexed, !Standard, !FixedField.<br>
	 * <br>
	 * <b>Achtung!</b><br>
	 * Dies sollte nur fuer Felder gemacht werden, die neu hinzugefuegt werden
	 * sollen und noch nicht in der HashMap abgespeichert sind.
	 * 
	 * @param _strFieldName
	 *            Feldname zu dem der neue Wert gehoert
	 * @param _baValue
	 *            Byte Array der fuer den neuen Wert des Feldes verwendet werden
	 *            soll.
	 * @param _nStartPos
	 *            Position im Byte-Array ab der der Wert fuer das Feld im
	 *            Byte-Array uebernommen werden soll.
	 * @return Gibt die Laenge des eingelesenen Wertes + 1 zurueck (!!!)
	 */
	public int setNoStdField(String _strFieldName, byte[] _baValue,
			int _nStartPos) {
		Logger.enter(Logger.eLogLevel.VERBOSE);
		AddressField addressField = new AddressField();
		addressField.setFieldName(_strFieldName);
		addressField.setFieldType(eAddressFieldTypes.FIELD_TYPE_TEXT);
		// Dies ist das Standard Flag fuer NoneSTD-Felder
		addressField.setFlags(false, false, false, false);
		int nLength = StaticMethods
				.findNextNullInByteArray(_baValue, _nStartPos)
				- _nStartPos;
		addressField.setValueFromByteArray(_baValue, _nStartPos, nLength);
		addAddressField(addressField);
		return nLength + 1;
	}

	/**
	 * Extrahiert die User Defiened Values und schreibt sie in die HashMap.
	 * 
	 * @param _baContent
	 *            Byte Array aus dem die User Defined Values ausgelesen werden
	 *            sollen.
	 * @param _nStartPos
	 *            Position in dem _baContent ab der mit dem auslesen der User
	 *            Defined Values begonnen werden soll.
	 * @param _nUserDefinedValuesSize
	 *            Groesse des Byte-Arrays wie vorher im DT RAW Feld angegeben.
	 */
	public void setUserDefinedValues(byte[] _baContent, int _nStartPos,
			int _nUserDefinedValuesSize) {
		Logger.enter();
		int nCurrentPos = _nStartPos;
		// Records are read back to back until the declared size is used up. Each fillFromByteArray
		// call has to return a positive count, or the position never moves. The bound is only
		// checked before a record, so the last record is read whole even if it runs past
		// _nStartPos + _nUserDefinedValuesSize.
		while ((_nUserDefinedValuesSize + _nStartPos) > nCurrentPos) {
			AddressField addressField = new AddressField();
			nCurrentPos += addressField.fillFromByteArray(_baContent,
					nCurrentPos);
			addAddressField(addressField);
		}
	}

	/**
	 * Fuegt ein neues AddressField zur HashMap hinzu
	 * 
	 * @param _addressField
	 *            AddressField, das der HashMap hinzugefuegt werden soll.
	 */
	public void addAddressField(AddressField _addressField) {
		// The field's own name is the key, so a second field with the same name replaces the
		// first. A null field throws.
		m_fieldMap.put(_addressField.getFieldName(), _addressField);
	}

	/**
	 * Liefert das gesuchte Addressfeld
	 * 
	 * @param _strFieldName
	 *            Name des gesuchten Feldes aus der Map.
	 * @return Wert des gesuchten Feldes aus der Map.
	 */
	public AddressField getAddressField(String _strFieldName) {
		return m_fieldMap.get(_strFieldName);
	}

	/**
	 * Sucht ein bestimmtes Feld in der HashMap und gibt diesen String wieder
	 * zurueck.
	 * 
	 * @param _strFieldName
	 *            Ein String der den Feldnamen enthaellt.
	 * @return Der zurueckzugebende String.
	 */
	public String getValueFromFieldTypeText(String _strFieldName) {
		AddressField addressField = getAddressField(_strFieldName);
		// A missing field reads as an empty string, never null. The getAll* methods rely on this
		// when they call length() on the result.
		return addressField == null ? "" : addressField
				.getValueFromFieldTypeText();
	}

	/**
	 * Liefert das gesuchte Feld als Datumsfeld
	 * 
	 * @param _strFieldName
	 *            Name des gesuchten Feldes
	 * @return Wert des gesuchten Feldes
	 */
	public Time getValueFromFieldTypeDate(String _strFieldName) {
		AddressField addressField = getAddressField(_strFieldName);
		return addressField == null ? null : addressField
				.getValueFromFieldTypeDate();
	}

	/**
	 * Liefert den Wert des gesuchten Adressfeldes im Byte-Array
	 * 
	 * @param _strFieldName
	 *            Name des gesuchten Feldes aus der Map
	 * @return Wert des gesuchten Feldes im Byte-Array
	 */
	public byte[] getValueFromFieldTypeRaw(String _strFieldName) {
		AddressField addressField = getAddressField(_strFieldName);
		return addressField == null ? null : addressField
				.getValueFromFieldTypeRaw();
	}

	/**
	 * Erstellt ein Bitmap aus dem Adressbild dieses Addressdatensatzes.
	 * 
	 * @return Das fertig konstruierte Bitmap oder null, wenn kein Bild
	 *         vorhanden ist.
	 */
	public Bitmap getAddressPicture() {
		byte[] baContent = getValueFromFieldTypeRaw("AddressPicture");
		// Returns null for a missing or empty picture. BitmapFactory also returns null when the
		// bytes cannot be decoded.
		return baContent == null || baContent.length <= 0 ? null
				: BitmapFactory.decodeByteArray(baContent, 0, baContent.length);
	}

	/**
	 * Laedt eine Post Adresse mit dem gewuenschten Typ
	 * 
	 * @param _strAddress
	 *            Feldname nach dem eine Adresse geladen werden soll.
	 * @return Ein Array in dem die einzelnen Felder der Adresse geliefert
	 *         werden. Hier stehende Elemente: | Strasse | PLZ | Ort | Region |
	 *         Land
	 */
	public String[] loadPostalAddress(String _strAddress) {
		Logger.enter();
		// For a name that is not HomeStreet, Street or Home2Street, the array comes back with five
		// null entries rather than empty strings.
		String[] values = new String[5];
		if (_strAddress.compareTo("HomeStreet") == 0) {
			values[0] = getValueFromFieldTypeText("HomeStreet");
			values[1] = getValueFromFieldTypeText("HomeZip");
			values[2] = getValueFromFieldTypeText("HomeCity");
			values[3] = getValueFromFieldTypeText("HomeState");
			values[4] = getValueFromFieldTypeText("HomeCountry");
		} else if (_strAddress.compareTo("Street") == 0) {
			values[0] = getValueFromFieldTypeText("Street");
			values[1] = getValueFromFieldTypeText("ZipCode");
			values[2] = getValueFromFieldTypeText("City");
			values[3] = getValueFromFieldTypeText("State");
			values[4] = getValueFromFieldTypeText("Country");
		} else if (_strAddress.compareTo("Home2Street") == 0) {
			values[0] = getValueFromFieldTypeText("Home2Street");
			values[1] = getValueFromFieldTypeText("Home2Zip");
			values[2] = getValueFromFieldTypeText("Home2City");
			values[3] = getValueFromFieldTypeText("Home2State");
			values[4] = getValueFromFieldTypeText("Home2Country");
		}
		return values;
	}

	/**
	 * Loescht eine PostAdresse aus dem Addressdatensatz indem der Wert aller
	 * mit dieser PostAdresse verknuepften Felder geleert wird und das Flag
	 * fuer das Deleted Field auf true gestellt wird.
	 * 
	 * @param _strFieldName
	 *            Feld, das als Grundlage genommen werden soll um alle anderen
	 *            Felder der PostAdresse zu ermitteln.
	 */
	public void deletePostalAddress(String _strFieldName) {
		// Only the first field name of a set is accepted. Any other name does nothing. Each of the
		// five fields that exists is marked deleted and emptied, and missing ones are skipped.
		if (_strFieldName.compareTo("HomeStreet") == 0) {
			setDeleteFlag("HomeStreet");
			setDeleteFlag("HomeZip");
			setDeleteFlag("HomeCity");
			setDeleteFlag("HomeState");
			setDeleteFlag("HomeCountry");
		} else if (_strFieldName.compareTo("Street") == 0) {
			setDeleteFlag("Street");
			setDeleteFlag("ZipCode");
			setDeleteFlag("City");
			setDeleteFlag("State");
			setDeleteFlag("Country");
		} else if (_strFieldName.compareTo("Home2Street") == 0) {
			setDeleteFlag("Home2Street");
			setDeleteFlag("Home2Zip");
			setDeleteFlag("Home2City");
			setDeleteFlag("Home2State");
			setDeleteFlag("Home2Country");
		}
	}

	/**
	 * Setzt die uebergebenen Werte in die Felder der Postadresse ein. Leere
	 * Werte markieren das jeweilige Feld als geloescht.
	 * 
	 * @param _values
	 *            Werte der neuen Felder.
	 * @param _strAddress
	 *            Feldname der Addresse.
	 */
	public void setPostalAddress(String _strAddress, String[] _values) {
		Logger.enter();
		// _values needs at least five non-null entries. values[0] is the street, [1] the zip code
		// and [2] the city, [3] the State and [4] the Country, as loadPostalAddress returns them. An
		// empty entry marks that field deleted instead of storing it. An unknown _strAddress
		// changes nothing.
		if (_strAddress.compareTo("HomeStreet") == 0) {
			if (_values[0].length() > 0)
				setSTDPostalAddress("HomeStreet", _values[0]);
			else
				setDeleteFlag("HomeStreet");
			if (_values[1].length() > 0)
				setSTDPostalAddress("HomeZip", _values[1]);
			else
				setDeleteFlag("HomeZip");
			if (_values[2].length() > 0)
				setSTDPostalAddress("HomeCity", _values[2]);
			else
				setDeleteFlag("HomeCity");
			if (_values[3].length() > 0)
				setSTDPostalAddress("HomeState", _values[3]);
			else
				setDeleteFlag("HomeState");
			if (_values[4].length() > 0)
				setSTDPostalAddress("HomeCountry", _values[4]);
			else
				setDeleteFlag("HomeCountry");
		} else if (_strAddress.compareTo("Street") == 0) {
			// The business address is kept in fixed fields, while both home addresses are kept in
			// STD fields, so the two groups use different setters.
			if (_values[0].length() > 0)
				setFixedPostalAddress("Street", _values[0]);
			else
				setDeleteFlag("Street");
			if (_values[1].length() > 0)
				setFixedPostalAddress("ZipCode", _values[1]);
			else
				setDeleteFlag("ZipCode");
			if (_values[2].length() > 0)
				setFixedPostalAddress("City", _values[2]);
			else
				setDeleteFlag("City");
			if (_values[3].length() > 0)
				setFixedPostalAddress("State", _values[3]);
			else
				setDeleteFlag("State");
			if (_values[4].length() > 0)
				setFixedPostalAddress("Country", _values[4]);
			else
				setDeleteFlag("Country");
		} else if (_strAddress.compareTo("Home2Street") == 0) {
			if (_values[0].length() > 0)
				setSTDPostalAddress("Home2Street", _values[0]);
			else
				setDeleteFlag("Home2Street");
			if (_values[1].length() > 0)
				setSTDPostalAddress("Home2Zip", _values[1]);
			else
				setDeleteFlag("Home2Zip");
			if (_values[2].length() > 0)
				setSTDPostalAddress("Home2City", _values[2]);
			else
				setDeleteFlag("Home2City");
			if (_values[3].length() > 0)
				setSTDPostalAddress("Home2State", _values[3]);
			else
				setDeleteFlag("Home2State");
			if (_values[4].length() > 0)
				setSTDPostalAddress("Home2Country", _values[4]);
			else
				setDeleteFlag("Home2Country");
		}
	}

	/**
	 * Setzt den jeweiligen Wert im jeweiligen Feld.
	 * 
	 * @param _strValue
	 *            Wert fuer das jeweilige Feld
	 * @param _strName
	 *            Name des Feldes, bei dem der neue Wert eingetragen werden
	 *            soll.
	 */
	private void setSTDPostalAddress(String _strName, String _strValue) {
		Logger.enter();
		AddressField addressField = getAddressField(_strName);
		// An existing field is updated in place and un-deleted, so it keeps its type and flags. A
		// new STD field is built from the Windows-encoded bytes, read from position 0.
		if (addressField != null) {
			getAddressField(_strName).setValue(_strValue);
			getAddressField(_strName).setDeletedFlag(false);
		} else
			setStdField(_strName,
					StaticMethods.getWindowsEncodedString(_strValue), 0);
	}

	/**
	 * Setzt den jeweiligen Wert im jeweiligen Feld.
	 * 
	 * @param value
	 *            Wert fuer das jeweilige Feld
	 * @param _strName
	 *            Name des Feldes, bei dem der neue Wert eingetragen werden
	 *            soll.
	 */
	private void setFixedPostalAddress(String _strName, String value) {
		Logger.enter();
		AddressField addressField = getAddressField(_strName);
		if (addressField != null) {
			getAddressField(_strName).setValue(value);
			getAddressField(_strName).setDeletedFlag(false);
		} else
			setFixedField(_strName, value);
	}

	/**
	 * Setzt einen Delete Flag in das jeweilige Feld.
	 * 
	 * @param _strName
	 *            Ein STring der den Feldnamen enthaellt.
	 */
	private void setDeleteFlag(String _strName) {
		Logger.enter();
		AddressField addressField = getAddressField(_strName);
		// Only fields that already exist can be marked. Deleting a field that was never loaded
		// leaves no entry at all, so nothing for it reaches putStrField or AddrFieldToBuffer.
		if (addressField != null) {
			getAddressField(_strName).setDeletedFlag(true);
			getAddressField(_strName).setValue("");
		}
	}

	/**
	 * Liefert alle Addressen des aktuell geladenen Addressdatensatzes.
	 * 
	 * @param _fGetEmptyOnes
	 *            Wenn True werden auch Eintraege zurueckgegeben die leer sind,
	 *            ansonsten wird nur dann etwas zurueckgeliefert wenn ein Inhalt
	 *            in den jeweiligen Eintraegen gefunden wurde.
	 * @return Ein String Array das beschreibt wie die jeweiligen Ihnalt des
	 *         Arrays belegt ist. In Array[0] steht der lokalisierte Name der
	 *         Adresse. In Array[1] steht die im Addressdatensatz gespeicherte
	 *         Adresse und in Array[2] wird der Name des ersten dazugehoerigen
	 *         Feldes in der Addressdatenbank zurueckgegeben.
	 */
	public ArrayList<String[]> getAllPostAddresses(boolean _fGetEmptyOnes) {
		ArrayList<String[]> stralAllPostAdresses = new ArrayList<String[]>();
		// Postal labels start after the phone, e-mail and website labels: 23 + 3 + 1 = 27.
		int i = m_straAllPhoneNumberFieldNames.length + // Anzahl der
														// Telefonnummernfelder
				m_straAllEmailAdresseFieldNames.length + // Anzahl der fuer EMail
															// reservierten
															// Felder
				1; // Web Seite

		// Each postal address takes five consecutive names in the order street, zip, city,
		// country, state. The step of 5 requires the list length to stay a multiple of 5.
		for (int nAddressSet = 0; nAddressSet < m_straAllPostAdresseFieldNames.length; nAddressSet += 5) {
			int nCurrentLine = 0;
			String strAccumulatedValue = "";
			boolean fDisplayAddress = false;
			String strValue;

			strValue = getValueFromFieldTypeText(m_straAllPostAdresseFieldNames[nAddressSet
					+ nCurrentLine]);
			// Street goes on its own line. The zip and city follow on one line, separated by a
			// space.
			if (strValue.length() > 0) {
				AddressField addressField = getAddressField(m_straAllPostAdresseFieldNames[nAddressSet
						+ nCurrentLine]);
				if (addressField.displayValue())
					fDisplayAddress = true;
				strAccumulatedValue = strValue + "\n";
			}
			++nCurrentLine;

			strValue = getValueFromFieldTypeText(m_straAllPostAdresseFieldNames[nAddressSet
					+ 1]);
			if (strValue.length() > 0) {
				AddressField addressField = getAddressField(m_straAllPostAdresseFieldNames[nAddressSet
						+ 1]);
				if (addressField.displayValue())
					fDisplayAddress = true;
				strAccumulatedValue += strValue + " ";
			}
			++nCurrentLine;

			strValue = getValueFromFieldTypeText(m_straAllPostAdresseFieldNames[nAddressSet
					+ 2]);
			if (strValue.length() > 0) {
				AddressField addressField = getAddressField(m_straAllPostAdresseFieldNames[nAddressSet
						+ 2]);
				if (addressField.displayValue())
					fDisplayAddress = true;
				strAccumulatedValue += strValue;
			}
			// The trim removes the space left when the city is empty, and also the street's
			// newline when the zip and city are both empty.
			strAccumulatedValue = strAccumulatedValue.trim() + "\n";
			++nCurrentLine;

			strValue = getValueFromFieldTypeText(m_straAllPostAdresseFieldNames[nAddressSet
					+ 3]);
			if (strValue.length() > 0) {
				AddressField addressField = getAddressField(m_straAllPostAdresseFieldNames[nAddressSet
						+ 3]);
				if (addressField.displayValue())
					fDisplayAddress = true;
				strAccumulatedValue += strValue + "\n";
			}
			++nCurrentLine;

			strValue = getValueFromFieldTypeText(m_straAllPostAdresseFieldNames[nAddressSet
					+ 4]);
			if (strValue.length() > 0) {
				AddressField addressField = getAddressField(m_straAllPostAdresseFieldNames[nAddressSet
						+ 4]);
				if (addressField.displayValue())
					fDisplayAddress = true;
				strAccumulatedValue += strValue;
			}
			// Example: street "Main 1", zip "12345", city "Town", country "X", no state gives
			// "Main 1\n12345 Town\nX". All parts empty gives "", because the final trim also
			// removes the newline added after the city line.
			strAccumulatedValue = strAccumulatedValue.trim();

			// Without _fGetEmptyOnes an address is listed only if it has text and at least one
			// non-empty part has displayValue() set. Any non-empty part implies its field exists,
			// so displayValue() is never called on null.
			if (_fGetEmptyOnes || strAccumulatedValue.length() > 0) {
				if (fDisplayAddress || _fGetEmptyOnes) {
					String[] stra = {
							this.m_straNames[i],
							strAccumulatedValue,
							m_straAllPostAdresseFieldNames[nAddressSet] };
					stralAllPostAdresses.add(stra);
				}
			}
			// The label index moves on for every set, listed or not, so each address keeps its
			// fixed label.
			++i;
		}
		return stralAllPostAdresses;
	}

	/**
	 * Liefert alle Addressen des aktuell geladenen Addressdatensatzes.
	 * 
	 * @return Ein String Array das beschreibt wie die Jeweiligen Ihnalt des
	 *         Arrays belegt ist. In Array[0] steht der lokalisierte Name der
	 *         Adresse. In Array[1] steht die im Addressdatensatz gespeicherte
	 *         Adresse und in Array[2] wird der Name des ersten dazugehoerigen
	 *         Feldes in der Addressdatenbank zurueckgegeben.
	 */
	public ArrayList<String[]> getAllPostAddresses() {
		return getAllPostAddresses(false);
	}

	/**
	 * Liefert alle IMAdressen des aktuell geladenen Addressdatensatzes.
	 * 
	 * @param _fGetEmptyOnes
	 *            Wenn True werden auch Eintraege zurueckgegeben die leer sind,
	 *            ansonsten wird nur dann etwas zurueckgeliefert wenn ein Inhalt
	 *            in den jeweiligen Eintraegen gefunden wurde. Bei false wird
	 *            allerdings immer mindestens ein Eintrag zurueckgeliefert, so
	 *            dass der Nutzer weiss das er hier bei dem die Information
	 *            eintragen kann.
	 * @return Ein String Array das beschreibt wie die Jeweiligen Ihnalt des
	 *         Arrays belegt ist. In Array[0] steht der lokalisierte Name des
	 *         Feldes. In Array[1] steht der im jeweiligen Feld
	 *         des Addressdatensatzes gespeicherte Wert und in Array[2] wird der
	 *         Name des dazugehoerigen Feldes in der Addressdatenbank
	 *         zurueckgegeben. Das bedeutet, dass die Abfolge einer zurueckzugeb
	 *         der String Liste immer gleich ist.
	 */
	public ArrayList<String[]> getAllIMAddresses(boolean _fGetEmptyOnes) {
		Logger.enter();
		ArrayList<String[]> stralAllIMAddresses = new ArrayList<String[]>();
		// IM labels start at 23 + 3 + 1 + 15 / 5 = 30.
		int i = m_straAllPhoneNumberFieldNames.length + // Anzahl der
														// Telefonnummernfelder
				m_straAllEmailAdresseFieldNames.length + // Anzahl der fuer EMail
															// reservierten
															// Felder
				1 + // Web Seite
				(m_straAllPostAdresseFieldNames.length / 5);

		for (String strCurrentIMAddress : m_straAllIMAddresseFieldNames) {
			String strValue = getValueFromFieldTypeText(strCurrentIMAddress);
			String[] stra = new String[3];
			// With _fGetEmptyOnes false, a non-empty value proves the field exists. With true, the
			// field may be null, but the short-circuit keeps displayValue() from being called on
			// it.
			if (_fGetEmptyOnes || strValue.length() > 0) {
				AddressField addressField = getAddressField(strCurrentIMAddress);
				if (_fGetEmptyOnes || addressField.displayValue()) {
					stra[0] = this.m_straNames[i];
					stra[1] = strValue;
					stra[2] = strCurrentIMAddress;
					stralAllIMAddresses.add(stra);
				}
			}
			++i;
		}

		// A last row with only two elements, the "add" title and an empty value, is always
		// appended. Callers must not read index 2 of the last row. Title index 4 belongs to IM.
		// The other lists use 0 for phone, 1 for e-mail, 2 for website, 5 for dates and 6 for
		// others.
		stralAllIMAddresses.add(new String[] {
				David.getLangParser().getTextArray(
						"ADDRESS_VIEW_ADD_ROW_TITLES")[4], "" });
		return stralAllIMAddresses;
	}

	/**
	 * Liefert alle IMAdressen des aktuell geladenen Addressdatensatzes.
	 * 
	 * @return Ein String Array das beschreibt wie die Jeweiligen Ihnalt des
	 *         Arrays belegt ist. In Array[0] steht der lokalisierte Name des
	 *         Feldes. In Array[1] steht der im jeweiligen Feld
	 *         des Addressdatensatzes gespeicherte Wert und in Array[2] wird der
	 *         Name des dazugehoerigen Feldes in der Addressdatenbank
	 *         zurueckgegeben. Das bedeutet, dass die Abfolge einer zurueckzugeb
	 *         der String Liste immer gleich ist.
	 */
	public ArrayList<String[]> getAllIMAddresses() {
		return getAllIMAddresses(false);
	}

	/**
	 * Liefert alle Datume des aktuell geladenen Addressdatensatzes.
	 * 
	 * @param _fGetEmptyOnes
	 *            Wenn True werden auch Eintraege zurueckgegeben die leer sind,
	 *            ansonsten wird nur dann etwas zurueckgeliefert wenn ein Inhalt
	 *            in den jeweiligen Eintraegen gefunden wurde. Bei false wird
	 *            allerdings immer mindestens ein Eintrag zurueckgeliefert, so
	 *            dass der Nutzer weiss das er hier bei dem die Information
	 *            eintragen kann.
	 * @return Ein String Array das beschreibt wie die Jeweiligen Ihnalt des
	 *         Arrays belegt ist. In Array[0] steht der lokalisierte Name des
	 *         Feldes. In Array[1] steht der im jeweiligen Feld
	 *         des Addressdatensatzes gespeicherte Wert und in Array[2] wird der
	 *         Name des dazugehoerigen Feldes in der Addressdatenbank
	 *         zurueckgegeben. Das bedeutet, dass die Abfolge einer zurueckzugeb
	 *         der String Liste immer gleich ist.
	 */
	public ArrayList<String[]> getAllDates(boolean _fGetEmptyOnes) {
		Logger.enter();
		ArrayList<String[]> stralAllDates = new ArrayList<String[]>();
		// Date labels start at 23 + 3 + 1 + 3 + 5 = 35.
		int i = m_straAllPhoneNumberFieldNames.length + // Anzahl der
														// Telefonnummernfelder
				m_straAllEmailAdresseFieldNames.length + // Anzahl der fuer EMail
															// reservierten
															// Felder
				1 + // Web Seite
				(m_straAllPostAdresseFieldNames.length / 5) + // Anzahl der
																// Adressen
				m_straAllIMAddresseFieldNames.length; // Anzahl der IMAdressen

		for (String strCurrentDate : m_straAllDateFieldNames) {
			Time time = getValueFromFieldTypeDate(strCurrentDate);
			String[] stra = new String[3];
			String strValue;
	
			// Day and month are zero-padded and separated by dots, with a four-digit year.
			if (time != null)
				strValue = time.format("%d.%m.%Y");
			else
				strValue = "";

			if (_fGetEmptyOnes || strValue.length() > 0) {
				AddressField addressField = getAddressField(strCurrentDate);
				if (_fGetEmptyOnes || addressField.displayValue()) {
					stra[0] = this.m_straNames[i];
					// With _fGetEmptyOnes true the field may be missing, so null is checked here.
					// A deleted field shows as empty even when a time value is still stored.
					if (addressField == null || addressField.isDeleted())
						stra[1] = "";
					else
						stra[1] = strValue;
					stra[2] = strCurrentDate;
					stralAllDates.add(stra);
				}
			}
			++i;
		}

		stralAllDates.add(new String[] {
				David.getLangParser().getTextArray(
						"ADDRESS_VIEW_ADD_ROW_TITLES")[5], "" });
		return stralAllDates;
	}

	/**
	 * Liefert alle Datume des aktuell geladenen Addressdatensatzes.
	 * 
	 * @return Ein String Array das beschreibt wie die Jeweiligen Ihnalt des
	 *         Arrays belegt ist. In Array[0] steht der lokalisierte Name des
	 *         Feldes. In Array[1] steht der im jeweiligen Feld
	 *         des Addressdatensatzes gespeicherte Wert und in Array[2] wird der
	 *         Name des dazugehoerigen Feldes in der Addressdatenbank
	 *         zurueckgegeben. Das bedeutet, dass die Abfolge einer zurueckzugeb
	 *         der String Liste immer gleich ist.
	 */
	public ArrayList<String[]> getAllDates() {
		return getAllDates(false);
	}

	/**
	 * Liefert alle Sonstigen Informationen des aktuell geladenen
	 * Addressdatensatzes.
	 * 
	 * @param _fGetEmptyOnes
	 *            Wenn True werden auch Eintraege zurueckgegeben die leer sind,
	 *            ansonsten wird nur dann etwas zurueckgeliefert wenn ein Inhalt
	 *            in den jeweiligen Eintraegen gefunden wurde. Bei false wird
	 *            allerdings immer mindestens ein Eintrag zurueckgeliefert, so
	 *            dass der Nutzer weiss das er hier bei dem die Information
	 *            eintragen kann.
	 * @return Ein String Array das beschreibt wie die Jeweiligen Ihnalt des
	 *         Arrays belegt ist. In Array[0] steht der lokalisierte Name des
	 *         Feldes. In Array[1] steht der im jeweiligen Feld
	 *         des Addressdatensatzes gespeicherte Wert und in Array[2] wird der
	 *         Name des dazugehoerigen Feldes in der Addressdatenbank
	 *         zurueckgegeben. Das bedeutet, dass die Abfolge einer zurueckzugeb
	 *         der String Liste immer gleich ist.
	 */
	public ArrayList<String[]> getAllOthers(boolean _fGetEmptyOnes) {
		Logger.enter();
		ArrayList<String[]> stralAllOthers = new ArrayList<String[]>();
		// Other-information labels start at 35 + 2 = 37.
		int i = m_straAllPhoneNumberFieldNames.length + // Anzahl der
														// Telefonnummernfelder
				m_straAllEmailAdresseFieldNames.length + // Anzahl der fuer EMail
															// reservierten
															// Felder
				1 + // Web Seite
				(m_straAllPostAdresseFieldNames.length / 5) + // Anzahl der
																// Adressen
				m_straAllIMAddresseFieldNames.length + // Anzahl der
														// IMAdressen
				m_straAllDateFieldNames.length; // Anzahl der Datumsfelder

		for (String strCurrentOther : m_straAllOtherFieldNames) {
			String strValue = getValueFromFieldTypeText(strCurrentOther);
			String[] stra = new String[3];
			if (_fGetEmptyOnes || strValue.length() > 0) {
				AddressField addressField = getAddressField(strCurrentOther);
				if (_fGetEmptyOnes || addressField.displayValue()) {
					stra[0] = this.m_straNames[i];
					stra[1] = strValue;
					stra[2] = strCurrentOther;
					stralAllOthers.add(stra);
				}
			}
			++i;
		}
		stralAllOthers.add(new String[] {
				David.getLangParser().getTextArray(
						"ADDRESS_VIEW_ADD_ROW_TITLES")[6], "" });
		return stralAllOthers;
	}

	/**
	 * Liefert alle Sonstigen Informationen des aktuell geladenen
	 * Addressdatensatzes.
	 * 
	 * @return Ein String Array das beschreibt wie die Jeweiligen Ihnalt des
	 *         Arrays belegt ist. In Array[0] steht der lokalisierte Name des
	 *         Feldes. In Array[1] steht der im jeweiligen Feld
	 *         des Addressdatensatzes gespeicherte Wert und in Array[2] wird der
	 *         Name des dazugehoerigen Feldes in der Addressdatenbank
	 *         zurueckgegeben. Das bedeutet, dass die Abfolge einer zurueckzugeb
	 *         der String Liste immer gleich ist.
	 */
	public ArrayList<String[]> getAllOthers() {
		return getAllOthers(false);
	}

	/**
	 * Zurueckgeliefert alle Telefonnummern eines aktuell geladenen
	 * Addressdatensatzes.
	 * 
	 * @param _fGetEmptyOnes
	 *            Wenn True werden auch Eintraege zurueckgegeben die leer sind,
	 *            ansonsten wird nur dann etwas zurueckgegeben wenn im
	 *            jeweiligen Feld ein Inhalt vorliegt.
	 * @return Alle Telefonnummern eines aktuell geladenen Addressdatensatzes.
	 */
	public ArrayList<String[]> getAllPhoneNumbers(boolean _fGetEmptyOnes) {
		Logger.enter();
		Logger.d("_fGetEmptyOnes: " + _fGetEmptyOnes);
		ArrayList<String[]> stralAllPhoneNumbers = new ArrayList<String[]>();
		// Phone labels occupy the start of m_straNames, indices 0 to 22.
		int i = 0;

		for (String strCurrentPhoneNumberFieldName : m_straAllPhoneNumberFieldNames) {
			String strValue = getValueFromFieldTypeText(strCurrentPhoneNumberFieldName);
			String[] stra = new String[3];
			if (_fGetEmptyOnes || strValue.length() > 0) {
				AddressField addressField = getAddressField(strCurrentPhoneNumberFieldName);
				if (_fGetEmptyOnes || addressField.displayValue()) {
					stra[0] = this.m_straNames[i];
					stra[1] = strValue;
					stra[2] = strCurrentPhoneNumberFieldName;
					stralAllPhoneNumbers.add(stra);
				}
			}
			++i;
		}

		stralAllPhoneNumbers.add(new String[] {
				David.getLangParser().getTextArray(
						"ADDRESS_VIEW_ADD_ROW_TITLES")[0], "" });
		return stralAllPhoneNumbers;
	}

	/**
	 * Zurueckgeliefert alle Telefonnummern eines aktuell geladenen
	 * Addressdatensatzes.
	 * 
	 * @return Alle Telefonnummern eines aktuell geladenen Addressdatensatzes,
	 *         wobei hierbei immer nur die Eintraege zurueckgegeben werden in
	 *         denen auch wirklich ein Inhalt vorhanden ist.
	 */
	public ArrayList<String[]> getAllPhoneNumbers() {
		return getAllPhoneNumbers(false);
	}

	/**
	 * Zurueckgeliefert alle EMailadressen eines aktuell geladenen
	 * Addressdatensatzes.
	 * 
	 * @param _fGetEmptyOnes
	 *            Wenn True werden auch Eintraege zurueckgegeben die leer sind,
	 *            ansonsten wird nur dann etwas zurueckgegeben wenn im
	 *            jeweiligen Feld ein Inhalt vorliegt.
	 * @return EMailadressen eines aktuell geladenen Addressdatensatzes.
	 */
	public ArrayList<String[]> getAllEmailAddresses(boolean _fGetEmptyOnes) {
		Logger.enter();
		Logger.d(Boolean.toString(_fGetEmptyOnes));
		ArrayList<String[]> stralAllEmailAddresses = new ArrayList<String[]>();
		// E-mail labels follow the 23 phone labels, at 23 to 25.
		int i = m_straAllPhoneNumberFieldNames.length;

		for (String strCurrentEmailAddressFieldName : m_straAllEmailAdresseFieldNames) {
			String strValue = getValueFromFieldTypeText(strCurrentEmailAddressFieldName);
			String[] stra = new String[3];
			if (_fGetEmptyOnes || strValue.length() > 0) {
				AddressField addressField = getAddressField(strCurrentEmailAddressFieldName);
				if (_fGetEmptyOnes || addressField.displayValue()) {
					stra[0] = this.m_straNames[i];
					stra[1] = strValue;
					stra[2] = strCurrentEmailAddressFieldName;
					stralAllEmailAddresses.add(stra);
				}
			}
			++i;
		}

		stralAllEmailAddresses.add(new String[] {
				David.getLangParser().getTextArray(
						"ADDRESS_VIEW_ADD_ROW_TITLES")[1], "" });
		return stralAllEmailAddresses;
	}

	/**
	 * Zurueckgeliefert alle EMailadressen eines aktuell geladenen
	 * Addressdatensatzes.
	 * 
	 * @return EMailadressen eines aktuell geladenen Addressdatensatzes.
	 */
	public ArrayList<String[]> getAllEmailAddresses() {
		return getAllEmailAddresses(false);
	}

	/**
	 * Zurueckgeliefert alle Web Seiten eines aktuell geladenen
	 * Addressdatensatzes.
	 * 
	 * @param _fGetEmptyOnes
	 *            Wenn True werden auch Eintraege zurueckgegeben die leer sind,
	 *            ansonsten wird nur dann etwas zurueckgegeben wenn im
	 *            jeweiligen Feld ein Inhalt vorliegt.
	 * @return Web Seite eines aktuell geladenen Addressdatensatzes.
	 */
	public ArrayList<String[]> getAllWebSites(boolean _fGetEmptyOnes) {
		Logger.enter();
		ArrayList<String[]> stralAllEmailAddresses = new ArrayList<String[]>();
		// The single website label sits at 23 + 3 = 26.
		int i = +m_straAllPhoneNumberFieldNames.length
				+ m_straAllEmailAdresseFieldNames.length;

		String strCurrentEmailAddressFieldName = "WebSite";
		String strValue = getValueFromFieldTypeText(strCurrentEmailAddressFieldName);
		String[] stra = new String[3];
		if (_fGetEmptyOnes || strValue.length() > 0) {
			AddressField addressField = getAddressField(strCurrentEmailAddressFieldName);
			if (_fGetEmptyOnes || addressField.displayValue()) {
				stra[0] = this.m_straNames[i];
				stra[1] = strValue;
				stra[2] = strCurrentEmailAddressFieldName;
				stralAllEmailAddresses.add(stra);
			}
		}

		stralAllEmailAddresses.add(new String[] {
				David.getLangParser().getTextArray(
						"ADDRESS_VIEW_ADD_ROW_TITLES")[2], "" });
		return stralAllEmailAddresses;
	}

	/**
	 * Zurueckgeliefert alle Web Seiten eines aktuell geladenen
	 * Addressdatensatzes.
	 * 
	 * @return Web Seite eines aktuell geladenen Addressdatensatzes.
	 */
	public ArrayList<String[]> getAllWebSites() {
		return getAllWebSites(false);
	}

	/**
	 * Diese Funktion ueberprueft ob ein Feldname zu einer TelefonNummer
	 * gehoert.
	 * 
	 * @param _strNumber
	 *            Name des Feldes was geprueft werden soll
	 * @return True wenn dieses Attribut ein Feld ist welches fuer
	 *         Telefonnummern gedacht ist,
	 */
	public boolean isNumber(String _strNumber) {
		return StaticMethods.isValueInStringArray(_strNumber,
				m_straAllPhoneNumberFieldNames);
	}

	/**
	 * Diese Funktion ueberprueft ob ein Feldname zu einer EmailAdresse
	 * gehoert.
	 * 
	 * @param _strEmail
	 *            Name des Feldes was geprueft werden soll
	 * @return True wenn dieses Attribut ein Feld ist welches fuer
	 *         EMailAddressen gedacht ist,
	 */
	public boolean isEmail(String _strEmail) {
		return StaticMethods.isValueInStringArray(_strEmail,
				m_straAllEmailAdresseFieldNames);
	}

	/**
	 * Diese Funktion ueberprueft ob ein Feldname zu einer Datumsangabe
	 * gehoert.
	 * 
	 * @param _strDate
	 *            Name des Feldes was geprueft werden soll
	 * @return True wenn dieses Attribut ein Feld ist welches fuer Datume
	 *         gedacht ist,
	 */
	public boolean isDate(String _strDate) {
		return StaticMethods
				.isValueInStringArray(_strDate, m_straAllDateFieldNames);
	}

	/**
	 * Diese Funktion ueberprueft ob ein Feldname zu einer IMAdresse gehoert.
	 * 
	 * @param _strIM
	 *            Name des Feldes was geprueft werden soll
	 * @return True wenn dieses Attribut ein Feld ist welches fuer Instand
	 *         Messenger gedacht ist,
	 */
	public boolean isIM(String _strIM) {
		return StaticMethods.isValueInStringArray(_strIM,
				m_straAllIMAddresseFieldNames);
	}

	/**
	 * Diese Funktion ueberprueft ob ein Feldname zu den Sonstigen
	 * Informationen gehoert.
	 * 
	 * @param _strOther
	 *            Name des Feldes was geprueft werden soll
	 * @return True wenn dieses Attribut ein Feld ist welches fuer Sonstiges
	 *         gedacht ist,
	 */
	public boolean isOther(String _strOther) {
		return StaticMethods.isValueInStringArray(_strOther,
				m_straAllOtherFieldNames);
	}

	/**
	 * Diese Funktion ueberprueft ob ein Feldname zu einer Postadresse gehoert.
	 * 
	 * @param _strPostAddress
	 *            Name des Feldes was geprueft werden soll
	 * @return True wenn dieses Attribut ein Feld ist welches fuer Postadressen
	 *         gedacht ist,
	 */
	public boolean isPostAddress(String _strPostAddress) {
		return StaticMethods.isValueInStringArray(_strPostAddress,
				m_straAllPostAdresseFieldNames);
	}

	/**
	 * Funtkion die je nach Uebergebenem ENUM die maximale Anzahl an AddrFelder
	 * eines bestimmten Typs zurueckgibt.
	 * 
	 * @param _eAddressFieldContentType
	 *            Feldtyp fuer dne gueltige Max Anzahl berechnet werden muss.
	 * @return Gibt die maximale Anzahl an Feldern fuer einen uebergebenen Typ
	 *         zurueck bzw. 0 wenn der Typ nicht unterstuetzt wird.
	 */
	public int getMaxNumberOfFieldsForType(
			globals.eAddressFieldContentTypes _eAddressFieldContentType) {
		int nRetVal;

		// A null type throws here. Types without a case are logged and give 0.
		switch (_eAddressFieldContentType) {
		case NUMBER:
			nRetVal = this.m_straAllPhoneNumberFieldNames.length;
			break;
		case EMAIL:
			nRetVal = this.m_straAllEmailAdresseFieldNames.length;
			break;
		case WEBSITE:
			nRetVal = 1;
			break;
		case ADDRESS:
			// Example: 15 names / 5 lines per address = 3 postal addresses.
			nRetVal = this.m_straAllPostAdresseFieldNames.length / 5; // /5 weil
																		// die
																		// Postadressen
																		// je 5
																		// Zeilen
																		// haben
			break;
		case DATE:
			nRetVal = this.m_straAllDateFieldNames.length;
			break;
		case OTHER:
			nRetVal = this.m_straAllOtherFieldNames.length;
			break;
		case IM:
			nRetVal = this.m_straAllIMAddresseFieldNames.length;
			break;
		default:
			Logger.i("Unbekannter Typ: "
					+ _eAddressFieldContentType.name());
			nRetVal = 0;
		}

		return nRetVal;
	}
	
	/**
	 * Ueberpruft das uebergebene FixedField auf einen gueltigen Inhalt, liest
	 * diesen im gueltigen Falle aus und schreibt ihn in _osOutputStream im
	 * korrekten Format.
	 * 
	 * @param _nFixedFieldId
	 *            Id des FixedFields, das evtl. ausgeschrieben werden soll. Bei
	 *            ungueltigem Wert wird keine Ausgabe in _osOutputStream
	 *            geschrieben.
	 * @param _osOutputStream
	 *            OutputStream in den der geladene Fixed Field Wert korrekt
	 *            initialisiert neu geschrieben werden soll. Bei ungueltigem Wert
	 *            fuer _osOutputStream, wird keine Ausgabe in den _osOutputStream
	 *            vollzogen.
	 */
	public void putStrField(int _nFixedFieldId, OutputStream _osOutputStream) {

		Logger.enter();

		// Nothing is written when the stream is null, the id is not a fixed-field id, the field is
		// missing or its text is null. A deleted field that exists is still written, with an empty
		// value.
		if (_osOutputStream == null) {
			Logger.e("_osOutputStream war null!");
			return;
		}

		String strFixedFieldName = AddressField
				.getFixedFieldNameByFieldId(_nFixedFieldId);

		if (strFixedFieldName == null) {
			Logger.e("_nFixedFieldId " + _nFixedFieldId
					+ " ist keine gueltige Id fuer ein FixedField!");
			return;
		}

		AddressField addressField = getAddressField(strFixedFieldName);
		if (addressField == null)
			return;
		String strValue = addressField.getValueFromFieldTypeText();
		if (strValue == null)
			return;

		// Record layout: the id as a four-byte value from ByteOrder.IntegerToIntelDWORD, then the
		// Windows-encoded text, then a single zero byte. setFixedField reads the value back up to
		// that zero.
		try {
			// write FIELD ID (FIELD TYPE)
			_osOutputStream.write(ByteOrder
					.IntegerToIntelDWORD(_nFixedFieldId));
			// write FIELD VALUE (TEXT)
			_osOutputStream.write(StaticMethods.getWindowsEncodedString(strValue));
			// write TERMINATE ZERO
			_osOutputStream.write(0);
		} catch (IOException _e) {
			Logger.e("Ausnahme 001_0003: ", _e);
		}
	}
	
	/**
	 * Schreibt ein uebergebenes Feld in den uebergebenen Stream.
	 * @param _strFieldName Feldname des Feldes was geschrieben werden soll.
	 * @param _eAddressFieldType Fieldtype wie das Feld gebildet werden soll.
	 * @param _osOutputStream OutputStream in das das Feld geschrieben werden soll.
	 */
	public void AddrFieldToBuffer(String _strFieldName, eAddressFieldTypes _eAddressFieldType,
	         OutputStream _osOutputStream) {
		// A missing field is replaced by a temporary one that is never added to the map.
		AddressField addressField = getAddressField(_strFieldName);
		if (addressField == null) {
			addressField = new AddressField();
			addressField.setFieldType(_eAddressFieldType);
			addressField.setFieldName(_strFieldName);
		}
		// The source and flags are set on the field stored in the map, so writing it out also
		// changes this record.
		addressField.setSource((short) 1);
		// The deleted state is read before the flag word is replaced and written back afterwards,
		// so replacing the flags cannot lose it. 4 is used for fixed fields and 2 for all others.
		boolean fIsDeleted = addressField.isDeleted();
	    addressField.setFlags(AddressField.isFixedField(_strFieldName) ? 4 : 2);
	    addressField.setDeletedFlag(fIsDeleted);
	    
	    switch (_eAddressFieldType) {
	    	case FIELD_TYPE_TEXT:
	    	case FIELD_TYPE_DATE:
	    		// check value
	    		if (addressField.getValueSize() <= 0) {
	                // A field with no value is written as deleted. Because the object is the one
	                // stored in the map, it also stays marked deleted there.
	                addressField.setDeletedFlag(true);
				}
	    		// Only text and date fields are written. For any other type nothing reaches the
	    		// stream and only a log line is left.
	    		addressField.writeAddressFieldToOutputStream(_osOutputStream);
	    		break;
	    	// Andere FieldTypes werden momentan nicht unterstuetzt.
	        default:
				// NOT SUPPORTED YET!
				Logger.e("FieldType wird aktuell nicht unterstuetzt: " + _eAddressFieldType.name());
	    }
	}
	
	/**
	 * Erstellt Address-Objekte aus einem uebergebenen Parcel.
	 */
	public static final Parcelable.Creator<Address> CREATOR = new Parcelable.Creator<Address>() {
		// Goes through the Parcel constructor, which loads the labels before reading the fields.
		public Address createFromParcel(Parcel _pcIn) {
			return new Address(_pcIn);
		}

		public Address[] newArray(int _size) {
			return new Address[_size];
		}
	};

	/**
	 * KONSTRUKTOR: Liest die Addressklasse aus dem uebergebenen Parcelable.
	 * 
	 * @param _pcIn
	 */
	public Address(Parcel _pcIn) {
		// The field initializer has already created m_fieldMap before this body runs, so
		// readFromParcel can clear and fill it.
		setLanguage();
		readFromParcel(_pcIn);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel _pcDest, int _nFlags) {

		// ************************* WRITE MIN SR VALUES (SR ID, SR TYPE)
		// ********************************
		_pcDest.writeParcelable(m_tMinSRValues, 0); // Write SR Values

		// ************************* WRITE MAP
		// ****************************************************
		if (this.m_fieldMap == null)
			_pcDest.writeInt(0); // Write Map size
		else {
			// The write order here (SR values, entry count, then a key and field for each entry)
			// must match readFromParcel exactly. Each key is written next to its field, so the
			// HashMap iteration order does not matter.
			_pcDest.writeInt(m_fieldMap.size()); // Write Map size
			for (String strCurrentKey : this.m_fieldMap.keySet()) { // Write
																	// (Key,
																	// AddressField)
																	// Pairs
				// Write Key
				ParcelableExtension.writeStringToParcel(_pcDest, strCurrentKey);
				// Write Value
				_pcDest.writeParcelable(m_fieldMap.get(strCurrentKey), 0);
			}
		}
	}

	// ************************* HELPER TO READ ***********************************************
	private void readFromParcel(Parcel _pcSource) {

		// ************************* READ MIN SR VALUES (SR ID, SR TYPE)
		// ********************************
		m_tMinSRValues = (TMinSRValues) _pcSource.readParcelable(getClass()
				.getClassLoader());

		// ************************* READ MAP
		// *******************************************************
		this.m_fieldMap.clear();
		// A count of 0 stops reading. A negative count reads no entries.
		int nMapSize = _pcSource.readInt(); // Read Map Size
		if (nMapSize == 0)
			return;
		// ** Read (Key, Value) Paris and Fill in
		for (int i = 0; i < nMapSize; ++i) {
			// A failing entry is logged and skipped, and the remaining entries are still read.
			try {

				// Read key
				String strKey = ParcelableExtension
						.readStringFromParcel(_pcSource);
				// Read value
				AddressField addressField = _pcSource
						.readParcelable(getClass().getClassLoader());

				// Entries with a null or empty key are dropped, so the map can end up smaller than
				// the count that was written.
				if (strKey != null && strKey.length() != 0)
					this.m_fieldMap.put(strKey, addressField); // Write (Key,
																// Value)Pair
			} catch (Exception _e) {
				Logger.e("Ausnahme 001_0002: Konnte AddressField nicht aus Parcelable lesen. Grund: ", _e);
			}
		}
	}
}
