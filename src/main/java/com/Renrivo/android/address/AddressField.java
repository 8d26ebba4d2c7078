package com.Renrivo.android.address;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.format.Time;

import com.Renrivo.android.Helpers.Logger;
import com.Renrivo.android.Helpers.ParcelableExtension;
import com.Renrivo.android.Helpers.StaticMethods;
import com.Renrivo.android.basis.ByteOrder;
import com.Renrivo.android.basis.Property;

import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;

/**
 * One named field of an address record: type, source, flag bits, name and raw value bytes. It can
 * be read from and written to a binary record and passed through a Parcel.
 */
public class AddressField implements Parcelable
{
	public static final String FIXED_FIELD_ALTEMAIL = "AltEMail";
	public static final String FIXED_FIELD_ALTFAXNUMBER = "AltFaxNumber";
	public static final String FIXED_FIELD_CITY = "City";
	public static final String FIXED_FIELD_COMPANY = "Company";
	public static final String FIXED_FIELD_COUNTRY = "Country";
	public static final String FIXED_FIELD_DISPLAYNAME = "DisplayName";
	public static final String FIXED_FIELD_EMAIL = "EMail";
	public static final String FIXED_FIELD_FAXNUMBER = "FaxNumber";
	public static final String FIXED_FIELD_FIRSTNAME = "FirstName";
	public static final String FIXED_FIELD_LASTNAME = "LastName";
	public static final String FIXED_FIELD_MIDDLEINITIAL = "MiddleInitial";
	public static final String FIXED_FIELD_PHONEMOBILE = "PhoneMobile";
	public static final String FIXED_FIELD_PHONEOFFICE = "PhoneOffice";
	public static final String FIXED_FIELD_PHONEPRIVATE = "PhonePrivate";
	public static final String FIXED_FIELD_SALUTATION = "Salutation";
	public static final String FIXED_FIELD_SMSNUMBER = "SMSNumber";
	public static final String FIXED_FIELD_STATE = "State";
	public static final String FIXED_FIELD_STREET = "Street";
	public static final String FIXED_FIELD_TITLE = "Title";
	public static final String FIXED_FIELD_VOICEBOX = "VoiceBox";
	public static final String FIXED_FIELD_WEBSITE = "WebSite";
	public static final String FIXED_FIELD_ZIPCODE = "ZipCode";

	public static final String NO_STD_FIELD_PICTURE = "AddressPicture";
	public static final String NO_STD_FIELD_REALPATH = "RealPath";

	public static final String STD_FIELD_ADDREDITFLAGS1 = "$AddrLocalFlags1";
	public static final String STD_FIELD_ADDREDITFLAGS2 = "$AddrLocalFlags2";
	public static final String STD_FIELD_ADDRSUFFIX = "NameSuffix";
	public static final String STD_FIELD_ANNIVERSARY = "AnniversaryDate";
	public static final String STD_FIELD_ASSISTANT = "Assistant";
	public static final String STD_FIELD_BIRTHDAY = "BirthDayDate";
	public static final String STD_FIELD_BIRTHDAYCALENDAR = "$BirthDayCalendar";
	public static final String STD_FIELD_BIRTHDAYLINK = "$BirthDayLink";
	public static final String STD_FIELD_BIRTHDAYSUBJECT = "$BirthDaySubject";
	public static final String STD_FIELD_CATEGORY_TXT = "CategoryTxt";
	public static final String STD_FIELD_CHILDREN = "Children";
	public static final String STD_FIELD_COMMENT = "Comment";
	public static final String STD_FIELD_DAYOFBIRTH = "DayOfBirth";
	public static final String STD_FIELD_DEPARTMENT = "Department";
	public static final String STD_FIELD_EMAIL3 = "eMail3";
	public static final String STD_FIELD_FAXOTHER = "FaxOther";
	public static final String STD_FIELD_GENDER = "Gender";
	public static final String STD_FIELD_HOME2CITY = "Home2City";
	public static final String STD_FIELD_HOME2COUNTRY = "Home2Country";
	public static final String STD_FIELD_HOME2STATE = "Home2State";
	public static final String STD_FIELD_HOME2STREET = "Home2Street";
	public static final String STD_FIELD_HOME2ZIP = "Home2Zip";
	public static final String STD_FIELD_HOMECITY = "HomeCity";
	public static final String STD_FIELD_HOMECOUNTRY = "HomeCountry";
	public static final String STD_FIELD_HOMESTATE = "HomeState";
	public static final String STD_FIELD_HOMESTREET = "HomeStreet";
	public static final String STD_FIELD_HOMEZIP = "HomeZip";
	public static final String STD_FIELD_HTML_NOTE = "HtmlNote";
	public static final String STD_FIELD_IMA_AOL = "IMA-Aol";
	public static final String STD_FIELD_IMA_ICQ = "IMA-ICQ";
	public static final String STD_FIELD_IMA_MSN = "IMA-Msn";
	public static final String STD_FIELD_IMA_OTHER = "IMA-Other";
	public static final String STD_FIELD_IMA_SKYPE = "IMA-Skype";
	public static final String STD_FIELD_JOBTITLE = "JobTitle";
	public static final String STD_FIELD_LICENSEPLATE = "LicensePlateNumber";
	public static final String STD_FIELD_LOCALEXTENSION = "LocalExtension";
	public static final String STD_FIELD_MANAGER = "Manager";
	public static final String STD_FIELD_NICKNAME = "Nickname";
	public static final String STD_FIELD_OFFICE = "Office";
	public static final String STD_FIELD_PERSONALNUMBER = "PersonalNumber";
	public static final String STD_FIELD_PHONEASSISTANT = "PhoneAssistant";
	public static final String STD_FIELD_PHONECALLBACK = "PhoneCallback";
	public static final String STD_FIELD_PHONECAR = "PhoneCar";
	public static final String STD_FIELD_PHONECOMPANY = "PhoneCompany";
	public static final String STD_FIELD_PHONEISDN = "PhoneISDN";
	public static final String STD_FIELD_PHONEOFFICE2 = "PhoneOffice2";
	public static final String STD_FIELD_PHONEOTHER = "PhoneOther";
	public static final String STD_FIELD_PHONEPAGER = "PhonePager";
	public static final String STD_FIELD_PHONEPRIMARY = "PhonePrimary";
	public static final String STD_FIELD_PHONEPRIVATE2 = "PhonePrivate2";
	public static final String STD_FIELD_PHONERADIO = "PhoneRadio";
	public static final String STD_FIELD_PROFESSION = "Profession";
	public static final String STD_FIELD_SPOUSENAME = "SpouseName";
	public static final String STD_FIELD_TELEX = "Telex";
	public static final String STD_FIELD_VOIPADDRESS = "VoIPAddress";
	public static final String STD_FIELD_VOIPNUMBER = "VoIPNumber";

	/**
	 * Bits of m_nDwFlags, which can be combined; for example, a fixed field that has been deleted
	 * holds 0x04 | 0x08 = 0x0C.
	 */
	public static final int UFIELD_FLAG_HIDDEN = 0x01;
	public static final int UFIELD_FLAG_STDFIELD = 0x02;
	public static final int UFIELD_FLAG_FIXEDFIELD = 0x04;
	public static final int UFIELD_FLAG_DELETED = 0x08;

	// Zuordnung Festfeld-ID -> Feldname
	public static final Object[][] MapFixedFields = { { 8, FIXED_FIELD_DISPLAYNAME }, { 21, FIXED_FIELD_MIDDLEINITIAL },
			{ 25, FIXED_FIELD_COMPANY }, { 20, FIXED_FIELD_FIRSTNAME }, { 3, FIXED_FIELD_LASTNAME },
			{ 24, FIXED_FIELD_TITLE }, { 23, FIXED_FIELD_SALUTATION }, { 4, FIXED_FIELD_STREET },
			{ 26, FIXED_FIELD_ZIPCODE }, { 5, FIXED_FIELD_CITY }, { 6, FIXED_FIELD_COUNTRY },
			{ 37, FIXED_FIELD_STATE },
			{ 2, FIXED_FIELD_PHONEOFFICE }, { 28, FIXED_FIELD_PHONEPRIVATE },
			{ 29, FIXED_FIELD_PHONEMOBILE }, { 0, FIXED_FIELD_FAXNUMBER },
			{ 30, FIXED_FIELD_ALTFAXNUMBER }, { 31, FIXED_FIELD_EMAIL }, { 38, FIXED_FIELD_ALTEMAIL },
			{ 33, FIXED_FIELD_SMSNUMBER }, { 32, FIXED_FIELD_VOICEBOX }, { 36, FIXED_FIELD_WEBSITE } };

	/**
	 * fillFromByteArray matches names against this list to set the fixed flag.
	 * isFixedField(String) and the id lookups use MapFixedFields instead, so both must list the
	 * same names or the two checks disagree.
	 */
	public static final String[] STRA_ALL_FIXED_FIELD_NAMESS = { FIXED_FIELD_ALTEMAIL, FIXED_FIELD_ALTFAXNUMBER,
			FIXED_FIELD_CITY, FIXED_FIELD_COMPANY, FIXED_FIELD_COUNTRY, FIXED_FIELD_DISPLAYNAME, FIXED_FIELD_EMAIL,
			FIXED_FIELD_FAXNUMBER, FIXED_FIELD_FIRSTNAME, FIXED_FIELD_LASTNAME, FIXED_FIELD_MIDDLEINITIAL,
			FIXED_FIELD_PHONEMOBILE, FIXED_FIELD_PHONEOFFICE, FIXED_FIELD_PHONEPRIVATE, FIXED_FIELD_SALUTATION,
			FIXED_FIELD_SMSNUMBER, FIXED_FIELD_STATE, FIXED_FIELD_STREET, FIXED_FIELD_TITLE, FIXED_FIELD_VOICEBOX,
			FIXED_FIELD_WEBSITE, FIXED_FIELD_ZIPCODE };

	/**
	 * fillFromByteArray checks this list only when a name is not in the fixed list.
	 */
	public static final String[] STRA_ALL_STD_FIELD_NAMES = { STD_FIELD_ADDREDITFLAGS1, STD_FIELD_ADDREDITFLAGS2,
			STD_FIELD_ADDRSUFFIX, STD_FIELD_ANNIVERSARY,
			STD_FIELD_ASSISTANT, STD_FIELD_BIRTHDAY, STD_FIELD_BIRTHDAYCALENDAR, STD_FIELD_BIRTHDAYLINK,
			STD_FIELD_BIRTHDAYSUBJECT, STD_FIELD_CATEGORY_TXT,
			STD_FIELD_CHILDREN, STD_FIELD_COMMENT, STD_FIELD_DAYOFBIRTH, STD_FIELD_DEPARTMENT, STD_FIELD_EMAIL3,
			STD_FIELD_FAXOTHER, STD_FIELD_GENDER,
			STD_FIELD_HOME2CITY, STD_FIELD_HOME2COUNTRY, STD_FIELD_HOME2STATE, STD_FIELD_HOME2STREET,
			STD_FIELD_HOME2ZIP, STD_FIELD_HOMECITY, STD_FIELD_HOMECOUNTRY, STD_FIELD_HOMESTATE,
			STD_FIELD_HOMESTREET, STD_FIELD_HOMEZIP, STD_FIELD_HTML_NOTE,
			STD_FIELD_IMA_AOL, STD_FIELD_IMA_ICQ, STD_FIELD_IMA_MSN, STD_FIELD_IMA_OTHER, STD_FIELD_IMA_SKYPE,
			STD_FIELD_JOBTITLE, STD_FIELD_LICENSEPLATE, STD_FIELD_LOCALEXTENSION, STD_FIELD_MANAGER,
			STD_FIELD_NICKNAME, STD_FIELD_OFFICE, STD_FIELD_PERSONALNUMBER,
			STD_FIELD_PHONEASSISTANT, STD_FIELD_PHONECALLBACK, STD_FIELD_PHONECAR, STD_FIELD_PHONECOMPANY,
			STD_FIELD_PHONEISDN, STD_FIELD_PHONEOFFICE2, STD_FIELD_PHONEOTHER,
			STD_FIELD_PHONEPAGER, STD_FIELD_PHONEPRIMARY, STD_FIELD_PHONEPRIVATE2, STD_FIELD_PHONERADIO,
			STD_FIELD_PROFESSION, STD_FIELD_SPOUSENAME, STD_FIELD_TELEX, STD_FIELD_VOIPADDRESS, STD_FIELD_VOIPNUMBER };

	// Member:
	private Property.eAddressFieldTypes m_eAddressFieldType;
	private short m_sWSource;
	private int m_nDwFlags;
	private String m_strSzFieldName;
	/**
	 * Raw value bytes. Null means no value: getValueSize reports it as -1, and the writer pads it
	 * as 4 zero bytes.
	 */
	private byte[] m_baValue;

	// Konstruktoren

	public AddressField()
	{
		// A new field is TEXT, with an empty name and a null value.
		m_eAddressFieldType = Property.eAddressFieldTypes.FIELD_TYPE_TEXT;
		m_sWSource = 0;
		m_nDwFlags = 0;
		m_strSzFieldName = "";
		m_baValue = null;
	}

	// Parcelable Konstruktor
	public AddressField(Parcel in)
	{
		// The fields must be read in the same order writeToParcel writes them.
		readFromParcel(in);
	}

	/**
	 * Fuellt dieses AddressField aus dem byte-basierenden Content.
	 * 
	 * @param _baContent ByteArray mit den uebergebenen Daten. Kann null sein - wird dann ignoriert.
	 * @param _nStartPos Position innerhalb von _baContent, an der das zu verarbeitende AddressField startet.
	 * @return Die im Size-Feld des AddressField angegebene Groesse, 0 bei ungueltigen Daten.
	 */
	public int fillFromByteArray(byte[] _baContent, int _nStartPos)
	{
		int nSizeOfThisField = 0;

		// Expects a 70-byte header: 2-byte size, 2-byte type, 2-byte source, 4-byte flags and a
		// 60-byte name, then the value. Shorter input changes nothing and returns 0.
		if (_baContent != null && _baContent.length >= _nStartPos + 70)
		{
			// The size covers the whole record, header included, as
			// writeAddressFieldToOutputStream computes it.
			nSizeOfThisField = StaticMethods.getNextShortValue(_baContent, _nStartPos);
			int nNewPos = _nStartPos + 2;

			short sTypeValue = StaticMethods.getNextShortValue(_baContent, nNewPos);

			// A negative type is logged and passed through ByteOrder.setNotBitMask with 0x8000.
			// The range check below still rejects whatever remains out of range.
			if (sTypeValue < 0)
			{
				Logger.e("m_eAddressFieldType-Index war kleiner 0!");
				sTypeValue = ByteOrder.setNotBitMask(sTypeValue, 0x8000);
			}

			Property.eAddressFieldTypes[] eaFieldTypes = Property.eAddressFieldTypes.values();
			if (sTypeValue < 0 || sTypeValue >= eaFieldTypes.length)
			{
				Logger.e("m_eAddressFieldType-Index ausserhalb des gueltigen Bereichs: " + sTypeValue);
				// Nothing has been assigned yet, so an unknown type leaves the object unchanged.
				// The 0 return marks the data as invalid even though a size was read.
				return 0;
			}

			m_eAddressFieldType = eaFieldTypes[sTypeValue];
			nNewPos += 2;

			m_sWSource = StaticMethods.getNextShortValue(_baContent, nNewPos);
			nNewPos += 2;

			m_nDwFlags = StaticMethods.getNextIntValue(_baContent, nNewPos);
			nNewPos += 4;

			// String bis NULL auslesen
			int nEndOfString = nNewPos + 60; // SizeCheck haben wir bereits hinter uns, sollten also nicht ueber das Ende hinauslesen
			// The name ends at the first zero byte inside the 60-byte slot. If there is none,
			// m_strSzFieldName keeps its earlier value ("" for a new object).
			for (int i = nNewPos; i < nEndOfString; i++)
			{
				if (_baContent[i] == 0) // Hit - String bis dahin nehmen!
				{
					m_strSzFieldName = new String(_baContent, nNewPos, i - nNewPos, Charset.forName("Windows-1252"));
					break;
				}
			}
			// The full 60-byte slot is skipped, however short the name is.
			nNewPos += 60;

			// If the record ends right after the header, no value is read: m_baValue keeps its
			// earlier value and no flags are derived from the name.
			if (nNewPos < _baContent.length)
			{
				// Es sind noch Daten innerhalb des ByteArray vorhanden

				// Werte-Array muss noch gefuellt werden!
				int nValueLength = nSizeOfThisField - 10 - 60; // Die 10 stehen fuer die Bytes von Size, Typ, Source und Flags,
				// 60 stehen fuer den String-Namen, der bereits extrahiert wurde.

				// Bei Typ 'TEXT' und 'VALUE' Spezialbehandlung wg. Ende mit 0:
				if (m_eAddressFieldType == Property.eAddressFieldTypes.FIELD_TYPE_TEXT
						|| m_eAddressFieldType == Property.eAddressFieldTypes.FIELD_TYPE_VALUE)
				{
					// Es darf nicht mehr gelten, als bis zur naechsten Null!
					int nLengthToNextNull = StaticMethods.findNextNullInByteArray(_baContent, nNewPos)
							- nNewPos;
					// Example: "abc" written as TEXT gets size 75 (70 + 4 padded + 1 terminator),
					// so nValueLength starts at 5. The next zero is 3 bytes on, so only "abc" is
					// kept.
					if (nLengthToNextNull < nValueLength)
					{
						nValueLength = nLengthToNextNull;
					}
				}

				// Die Laenge darf weder negativ sein noch ueber das Ende von _baContent hinausgehen
				int nAvailableLength = _baContent.length - nNewPos;
				// Keeps arraycopy inside the array when the size field claims more bytes than
				// remain, as in a truncated buffer.
				if (nValueLength > nAvailableLength)
				{
					Logger.e("Feldgroesse uebersteigt die verfuegbaren Daten!");
					nValueLength = nAvailableLength;
				}
				// A size field below 70 gives a negative length, which becomes an empty value
				// rather than null.
				if (nValueLength < 0)
				{
					Logger.e("Feldgroesse war kleiner 0!");
					nValueLength = 0;
				}

				// Only a zero or negative flag word gets flags from the name. A fixed-name match
				// returns true, so the std list is not checked after it.
				if (m_nDwFlags <= 0)
				{
					// Flags noch nicht gesetzt - anhand der bekannten Feldnamen setzen
					if (!markAsFixedField())
					{
						markAsStdField();
					}
				}

				m_baValue = new byte[nValueLength];
				System.arraycopy(_baContent, nNewPos, m_baValue, 0, nValueLength);
			}
		}
		else
		{
			Logger.e("_baContent war null oder _baContent.length < _nStartPos + 70!");
		}

		return nSizeOfThisField;
	}

	/**
	 * Exact, case-sensitive match. A hit adds only the std bit and leaves the other bits as they
	 * are.
	 */
	private boolean markAsStdField()
	{
		for (String strFieldName : STRA_ALL_STD_FIELD_NAMES)
		{
			if (strFieldName.compareTo(m_strSzFieldName) == 0)
			{
				// Standard-Field laut uns bekannter Liste
				setStdFieldFlag(true);
				return true;
			}
		}
		// Nicht gefunden
		return false;
	}

	/**
	 * Exact, case-sensitive match. A hit adds only the fixed bit and leaves the other bits as they
	 * are.
	 */
	private boolean markAsFixedField()
	{
		for (String strFieldName : STRA_ALL_FIXED_FIELD_NAMESS)
		{
			if (strFieldName.compareTo(m_strSzFieldName) == 0)
			{
				// Fixed-Field laut uns bekannter Liste
				setFixedFieldFlag(true);
				return true;
			}
		}
		// Nicht gefunden
		return false;
	}

	public Property.eAddressFieldTypes getFieldType()
	{
		return m_eAddressFieldType;
	}

	public void setFieldType(Property.eAddressFieldTypes _eAddressFieldType)
	{
		m_eAddressFieldType = _eAddressFieldType;
	}

	public short getSource()
	{
		return m_sWSource;
	}

	public void setSource(short _sWSource)
	{
		m_sWSource = _sWSource;
	}

	/** 0x01 hidden, 0x02 std., 0x04 fixed, 0x08 deleted */
	public int getFlags()
	{
		return m_nDwFlags;
	}

	/** 0x01 hidden, 0x02 std., 0x04 fixed, 0x08 deleted */
	public void setFlags(int _nDwFlags)
	{
		m_nDwFlags = _nDwFlags;
	}

	/** Setzt alle Flags auf 0 */
	public void resetFlags()
	{
		m_nDwFlags = 0;
	}

	/**
	 * Setzt ALLE Flags neu.
	 * 
	 * @param _fHidden wenn true, ist das UFIELD_FLAG_HIDDEN gesetzt. Wenn false, wird das UFIELD_FLAG_HIDDEN entfernt.
	 * @param _fStdField wenn true, ist das UFIELD_FLAG_STDFIELD gesetzt. Wenn false, wird das UFIELD_FLAG_STDFIELD entfernt.
	 * @param _fFixedField wenn true, ist das UFIELD_FLAG_FIXEDFIELD gesetzt. Wenn false, wird das UFIELD_FLAG_FIXEDFIELD entfernt.
	 * @param _fDeleted wenn true, ist das UFIELD_FLAG_DELETED gesetzt. Wenn false, wird das UFIELD_FLAG_DELETED entfernt.
	 */
	public void setFlags(boolean _fHidden, boolean _fStdField, boolean _fFixedField, boolean _fDeleted)
	{
		// Resetting first clears any bits beyond the four named ones, e.g. 0x10 set through
		// setFlags(int).
		resetFlags();
		setHiddenFlag(_fHidden);
		setStdFieldFlag(_fStdField);
		setFixedFieldFlag(_fFixedField);
		setDeletedFlag(_fDeleted);
	}

	public String getFieldName()
	{
		return m_strSzFieldName;
	}

	public void setFieldName(String _strSzFieldName)
	{
		m_strSzFieldName = _strSzFieldName;
	}

	public byte[] getValueAsByteArray()
	{
		// Gibt im null-Fall null zurueck, sonst eine Kopie
		if (m_baValue == null)
		{
			return null;
		}
		else
		{
			// Returns a copy, so callers cannot change the stored value through the returned
			// array.
			return m_baValue.clone();
		}
	}

	public void setValueFromByteArray(byte[] _baValue)
	{
		if (_baValue == null)
		{
			m_baValue = null;
		}
		else
		{
			// Stores a copy, so later changes to the caller's array do not reach this field.
			m_baValue = _baValue.clone();
		}
	}

	/**
	 * 
	 * @param _baContent ByteArray mit den uebergebenen Daten.
	 * @param _nOffset Position innerhalb von _baContent, an der die zu verarbeitenden Daten starten.
	 * @param _nLength Anzahl an Bytes, die ab der angebenen Offset-Position verarbeitet werden sollen. <br>
	 *            <b>Wichtig:</b> Der Wert <code>_nOffset + _nLength</code> darf nicht die Groesse von _baContent uebersteigen!
	 */
	public void setValueFromByteArray(byte[] _baContent, int _nOffset, int _nLength)
	{
		if (_baContent == null)
		{
			m_baValue = null;
		}
		else
		{
			if (_nOffset < 0 || _nLength < 0)
			{
				Logger.e("Einer der uebergebenen Integer-Werte ist < 0 und damit unsinnig.");
				m_baValue = null;
			}
			else
			{
				// On a too-short array the previous value is kept, unlike the null and negative
				// cases, which clear it.
				if (_baContent.length < (_nOffset + _nLength))
				{
					Logger.e("Das uebergebene ByteArray ist kleiner als (_nOffset + _nLength).");
				}
				else
				{
					m_baValue = new byte[_nLength];
					System.arraycopy(_baContent, _nOffset, m_baValue, 0, _nLength);
				}
			}
		}
	}

	public void setValues(String _strSzFieldName, Property.eAddressFieldTypes _eAddressFieldType, int _nDwFlags, short _sWSource,
			byte[] _baValue)
	{
		setFieldName(_strSzFieldName);
		setFieldType(_eAddressFieldType);
		// Replaces the whole flag word; nothing is merged with earlier bits.
		setFlags(_nDwFlags);
		setSource(_sWSource);
		setValueFromByteArray(_baValue);
	}

	/** 0x01 hidden, 0x02 std., 0x04 fixed, 0x08 deleted */
	public boolean isHidden()
	{
		return (m_nDwFlags & UFIELD_FLAG_HIDDEN) > 0;
	}

	/** 0x01 hidden, 0x02 std., 0x04 fixed, 0x08 deleted */
	public void setHiddenFlag(boolean _fHidden)
	{
		if (_fHidden)
		{
			m_nDwFlags |= UFIELD_FLAG_HIDDEN;
		}
		else
		{
			m_nDwFlags &= ~UFIELD_FLAG_HIDDEN;
		}
	}

	/** 0x01 hidden, 0x02 std., 0x04 fixed, 0x08 deleted */
	public boolean isStdField()
	{
		return (m_nDwFlags & UFIELD_FLAG_STDFIELD) > 0;
	}

	/** 0x01 hidden, 0x02 std., 0x04 fixed, 0x08 deleted */
	public void setStdFieldFlag(boolean _fStdField)
	{
		if (_fStdField)
		{
			m_nDwFlags |= UFIELD_FLAG_STDFIELD;
		}
		else
		{
			m_nDwFlags &= ~UFIELD_FLAG_STDFIELD;
		}
	}

	/**
	 * Fixed = Feste Standard-Felder fuer Adressbuch (FirstName und co.)
	 * 
	 * @return true, wenn UFIELD_FLAG_FIXEDFIELD gesetzt ist
	 */
	public boolean isFixedField()
	{
		return (m_nDwFlags & UFIELD_FLAG_FIXEDFIELD) > 0;
	}

	public void setFixedFieldFlag(boolean _fFixedField)
	{
		if (_fFixedField)
		{
			m_nDwFlags |= UFIELD_FLAG_FIXEDFIELD;
		}
		else
		{
			m_nDwFlags &= ~UFIELD_FLAG_FIXEDFIELD;
		}
	}

	public boolean isDeleted()
	{
		return (m_nDwFlags & UFIELD_FLAG_DELETED) > 0;
	}

	public void setDeletedFlag(boolean _fDeleted)
	{
		if (_fDeleted)
		{
			m_nDwFlags |= UFIELD_FLAG_DELETED;
		}
		else
		{
			m_nDwFlags &= ~UFIELD_FLAG_DELETED;
		}
	}

	public boolean displayValue()
	{
		// The hidden bit plays no part here. A hidden std or fixed field still counts as
		// displayable unless it is deleted.
		return (isStdField() || isFixedField()) && !isDeleted();
	}

	/**
	 * 
	 * @return "" bei leerem Wert, falschem Anforderungstyp oder falschem Charset
	 */
	public String getValueFromFieldTypeText()
	{
		String strResult = "";

		if (m_baValue == null || m_baValue.length == 0)
		{
			// leerer Wert - "" zurueckgeben
		}
		else
		{
			if (!(m_eAddressFieldType == Property.eAddressFieldTypes.FIELD_TYPE_TEXT || m_eAddressFieldType == Property.eAddressFieldTypes.FIELD_TYPE_VALUE))
			{
				Logger.e("Aufgerufen fuer falschen FieldType: " + m_eAddressFieldType.name());
			}
			else
			{
				try
				{
					// Windows-1252 matches the encoding setValue writes with, so text set there
					// reads back here unchanged.
					strResult = new String(m_baValue, "Windows-1252");
				}
				catch (UnsupportedEncodingException e)
				{
					Logger.e("Falsches Charset!!!");
				}
			}
		}
		return strResult;
	}

	/**
	 * @return das gespeicherte ADT konvertiert in ein Androidtime-Objekt. Liefert null bei falschem Datentyp oder leerem Wert.
	 */
	public Time getValueFromFieldTypeDate()
	{
		Time outputTime = null;
		if (m_eAddressFieldType != Property.eAddressFieldTypes.FIELD_TYPE_DATE)
		{
			Logger.e("Aufgerufen fuer falschen FieldType: " + m_eAddressFieldType.name());
		}
		else
		{
			if (m_baValue == null || m_baValue.length <= 0)
			{
				// nix machen
			}
			else
			{
				// convertADTToTimeT yields milliseconds since 1970, which is what Time.set(long)
				// takes.
				long lTimeSince1970 = StaticMethods.convertADTToTimeT(m_baValue);
				outputTime = new Time();
				outputTime.set(lTimeSince1970);
			}

		}
		return outputTime;
	}

	/**
	 * @return das gespeicherte ADT konvertiert in Sekunden seit Anfang 1970. Liefert 0 bei falschem Datentyp oder leerem Wert. <br>
	 *         <i>Wenn ein genauerer Wert benötigt wird, kann mit <code>StaticMethods.convertADTToTimeT(byte[] _baInput)</code> gearbeitet
	 *         werden.</i>
	 */
	public long getLongValueFromFieldTypeDate()
	{
		long lResult = 0;
		if (m_eAddressFieldType != Property.eAddressFieldTypes.FIELD_TYPE_DATE)
		{
			Logger.e("Aufgerufen fuer falschen FieldType: " + m_eAddressFieldType.name());
		}
		else
		{
			if (m_baValue == null || m_baValue.length <= 0)
			{
				// nix machen
			}
			else
			{
				// Integer division truncates; e.g. 1699 ms gives 1 s.
				lResult = StaticMethods.convertADTToTimeT(m_baValue) / 1000;
			}

		}
		return lResult;
	}

	/**
	 * 
	 * @return null bei falschem Anforderungstyp oder leerem Wert
	 */
	public byte[] getValueFromFieldTypeRaw()
	{
		byte[] baResult = null;

		if (m_eAddressFieldType != Property.eAddressFieldTypes.FIELD_TYPE_RAW)
		{
			Logger.e("Aufgerufen fuer falschen FieldType: " + m_eAddressFieldType.name());
		}
		else
		{

			if (m_baValue == null || m_baValue.length == 0)
			{
				// das bleibt null
			}
			else
			{
				// Returns a copy, as getValueAsByteArray does.
				baResult = this.getValueAsByteArray();
			}
		}
		return baResult;
	}

	/**
	 * Unabhaengig vom Wert der Datentyp-Eigenschaft wird der Text immer Windows-1252-kodiert gesetzt.
	 * 
	 * @param _strValue neuer Wert, bei null wird der Wert entfernt
	 */
	public void setValue(String _strValue)
	{
		// VORSICHT: Das Charset dieser Funktion ist Windows-1252 (CP-1252)
		if (_strValue == null)
		{
			m_baValue = null;
		}
		else
		{
			m_baValue = StaticMethods.getWindowsEncodedString(_strValue);
		}
	}

	/**
	 * Ersetzt den bisherigen Wert durch den Wert von _lTimeTValue (Time_t-Wert: Millisekunden seit dem 1.1.1970) - umgerechnet in ein
	 * ADT-Byte-Array.
	 * 
	 * @param _lTimeTValue Der Wert, mit dem das interne ADT-Array ausgefüllt werden soll.
	 */
	public void setValueFromTime(long _lTimeTValue)
	{
		if (!(m_eAddressFieldType == Property.eAddressFieldTypes.FIELD_TYPE_DATETIME
				|| m_eAddressFieldType == Property.eAddressFieldTypes.FIELD_TYPE_DATE || m_eAddressFieldType == Property.eAddressFieldTypes.FIELD_TYPE_DATETIME))
		{
			Logger.e("Falscher AddressFieldType: " + m_eAddressFieldType.name());
			m_baValue = null;
		}
		else
		{
			// The field type must be set before calling this. With any other type, the value is
			// cleared.
			m_baValue = StaticMethods.convertTimeTToADT(_lTimeTValue);
		}
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel(Parcel _pcDest, int flags)
	{
		// The type is sent as its ordinal, so both sides need the same eAddressFieldTypes order;
		// readFromParcel indexes values() with it directly.
		_pcDest.writeInt(m_eAddressFieldType.ordinal());
		ParcelableExtension.writeShortToParcel(_pcDest, m_sWSource);
		_pcDest.writeInt(m_nDwFlags);
		ParcelableExtension.writeStringToParcel(_pcDest, m_strSzFieldName);
		ParcelableExtension.writeByteArrayToParcel(_pcDest, m_baValue);
	}

	private void readFromParcel(Parcel _pcSource)
	{
		// Must read in the same order writeToParcel writes.
		m_eAddressFieldType = Property.eAddressFieldTypes.values()[_pcSource.readInt()];
		m_sWSource = ParcelableExtension.readShortFromParcel(_pcSource);
		m_nDwFlags = _pcSource.readInt();
		m_strSzFieldName = ParcelableExtension.readStringFromParcel(_pcSource);
		m_baValue = ParcelableExtension.readByteArrayFromParcel(_pcSource);
	}

	public static final Parcelable.Creator<AddressField> CREATOR = new Parcelable.Creator<AddressField>()
	{
		@Override
		public AddressField createFromParcel(Parcel in)
		{
			return new AddressField(in);
		}

		@Override
		public AddressField[] newArray(int size)
		{
			return new AddressField[size];
		}
	};

	/**
	 * Gibt Stringbezeichnung fuer eine FestFeld-Nummer zurueck
	 * 
	 * @param _nFixedFieldId
	 * @return null bei falscher, unbekannten oder von uns nicht gelisteten Ziffer
	 */
	public static String getFixedFieldNameByFieldId(int _nFixedFieldId)
	{

		// Linear scan in which the first entry with the id wins; returns null if none matches.
		for (Object[] oaacurrentFixedField : MapFixedFields)
		{
			if (((Integer) oaacurrentFixedField[0]).intValue() == _nFixedFieldId)
			{
				return (String) oaacurrentFixedField[1];
			}
		}
		return null;
	}

	/**
	 * 
	 * @param _strFixedFieldName
	 * @return -1 wenn unbekannt
	 */
	public static int getFixedIdByFieldName(String _strFixedFieldName)
	{
		for (Object[] oaacurrentFixedField : MapFixedFields)
		{
			// String.compareTo throws NullPointerException for a null argument, so the name passed
			// in must not be null.
			if (((String) oaacurrentFixedField[1]).compareTo(_strFixedFieldName) == 0)
			{
				return ((Integer) oaacurrentFixedField[0]).intValue();
			}
		}
		return -1;
	}

	public static boolean isFixedField(String _strFieldName)
	{
		// Checks MapFixedFields only, not the fixed flag or STRA_ALL_FIXED_FIELD_NAMESS.
		return getFixedIdByFieldName(_strFieldName) != -1;
	}

	/**
	 * Schreibt das Feld samt Feldnamen in den uebergebenen Ausgabestream, im Format, das fillFromByteArray lesen kann.
	 * 
	 * @param _osOutputStream Ausgabestream, an den die Daten geschrieben werden sollen. Bei null wird nichts unternommen.
	 * <br>
	 * <br>
	 * Achtung: Die Groesse betraegt wenigstens 70 + 4 Bytes. Wenn die Daten kuerzer als 4 Byte sind, wird mit Null-Bytes
	 *          auf 4 Byte aufgefuellt. <br>
	 *          Bei einem FieldType.TEXT kommt noch ein extra Null-Byte hinzu.
	 */
	public void writeAddressFieldToOutputStream(OutputStream _osOutputStream)
	{
		Logger.enter();
		if (_osOutputStream == null)
		{
			Logger.e("_osOutputStream war null!");
		}
		else
		{
			try
			{
				// Byteanzahl bestimmen
				short cbSize = 70; // FelderGroesse
				// The size is 70 header bytes plus the value, padded with zeros to at least 4
				// bytes, and TEXT adds a terminating zero. Example: a null value on a TEXT field
				// gives 74 + 1 = 75.
				int nZeroBytes = 0;
				if (m_baValue == null)
				{
					cbSize = 74;
					nZeroBytes = 4;
				}
				else if (m_baValue.length < 4)
				{
					cbSize = 74;
					nZeroBytes = 4 - m_baValue.length;
				}
				else
				{
					cbSize += m_baValue.length;
				}

				// Bei TEXT-Feldern wird es eins mehr, da immer 0 angehaengt wird
				if (m_eAddressFieldType == Property.eAddressFieldTypes.FIELD_TYPE_TEXT)
				{
					// The terminator is counted in the size. fillFromByteArray cuts TEXT values at
					// the first zero, so it is not read back as data.
					cbSize += 1;
				}

				// Writes the 2/2/2/4-byte header in Intel (little-endian) order, the layout
				// fillFromByteArray reads.
				_osOutputStream.write(ByteOrder.ShortToIntelWORD(cbSize));
				_osOutputStream.write(ByteOrder.ShortToIntelWORD((short) m_eAddressFieldType.ordinal()));
				_osOutputStream.write(ByteOrder.ShortToIntelWORD(m_sWSource));

				_osOutputStream.write(ByteOrder.IntegerToIntelDWORD(m_nDwFlags));
				// The padding loop below counts characters, so one byte per character is assumed.
				// The reader finds the name only if a zero falls inside the 60 bytes, so names
				// must be shorter than 60 characters.
				_osOutputStream.write(StaticMethods.getWindowsEncodedString(m_strSzFieldName));

				// 60 ist die Laenge des String-Namens. Wenn dieser kuerzer ist, muessen eben Bytes angehaengt werden.
				for (int nCurrentByte = 0; nCurrentByte < 60 - m_strSzFieldName.length(); nCurrentByte++)
				{
					_osOutputStream.write(0);
				}

				if (m_baValue != null)
				{
					_osOutputStream.write(m_baValue);
				}

				// Standard-Textfelder: Abschlussnull
				if (m_eAddressFieldType == Property.eAddressFieldTypes.FIELD_TYPE_TEXT)
				{
					nZeroBytes++;
				}

				// Writes the value padding and the TEXT terminator together, after the value.
				for (int nCurrentByte = 0; nCurrentByte < nZeroBytes; nCurrentByte++)
				{
					_osOutputStream.write(0);
				}
			}
			catch (Exception _e)
			{
				Logger.e("Ausnahme 002_0001: ", _e);
			}
		}

	}

	/**
	 * 
	 * @return Anzahl der Bytes des Wertes, -1 wenn kein Wert gesetzt ist
	 */
	public int getValueSize()
	{
		// Returns -1 for "no value" so it is not confused with an empty array (0).
		return m_baValue == null ? -1 : m_baValue.length;
	}
}
