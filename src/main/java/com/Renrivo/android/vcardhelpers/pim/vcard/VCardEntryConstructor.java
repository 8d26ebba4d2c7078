/*
 * Turns the parser's callback sequence into VCardEntry objects and passes each finished entry to
 * the registered handlers. The parser calls start, then for each vCard startEntry, one
 * startProperty/…/endProperty run per property, and endEntry, and finally end. startProperty
 * resets the per-property fields, and the name and parameter callbacks fill them. propertyValues
 * decodes quoted-printable values with the property's charset, and endProperty adds the result to
 * the current entry. Handlers see onStart, each entry and onEnd in the order they were added.
 */
package com.Renrivo.android.vcardhelpers.pim.vcard;

import android.accounts.Account;

import com.Renrivo.android.Helpers.Logger;
import com.Renrivo.android.vcardhelpers.codec.DecoderException;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Builds a VCardEntry from the parser's calls for every vCard and hands it to the entry handlers.
 */
public class VCardEntryConstructor implements IVCardInterpreter {
	private final Account m_account;
	private final String m_strCharset;
	private final ArrayList<IVCardEntryHandler> m_alEntryHandlers = new ArrayList<IVCardEntryHandler>();

	/**
	 * Null outside BEGIN:VCARD/END:VCARD. endEntry sets it back to null, and endProperty adds
	 * nothing while it is null.
	 */
	private VCardEntry m_currentEntry;
	private String m_strPropertyName;
	private String m_strParamType;
	/**
	 * A new set for each property, so TYPE values never carry over from one property to the next.
	 */
	private Set<String> m_setTypes;
	private boolean m_fQuotedPrintable;
	/**
	 * Starts as the constructor's charset on each property and is replaced only by a CHARSET
	 * parameter.
	 */
	private String m_strPropertyCharset;
	/**
	 * Stays null until propertyValues runs, so a property that never reports values is dropped in
	 * endProperty.
	 */
	private List<String> m_lValues;

	/**
	 * @param _nVCardType the caller's type word (the parser reads vCard 3.0 only)
	 * @param _account the account the entries are written to
	 * @param _strCharset charset of quoted-printable values without a CHARSET parameter
	 */
	public VCardEntryConstructor(int _nVCardType, Account _account, String _strCharset) {
		Logger.enter();
		m_account = _account;
		m_strCharset = _strCharset;
	}

	public void addEntryHandler(IVCardEntryHandler _entryHandler) {
		Logger.enter();
		m_alEntryHandlers.add(_entryHandler);
	}

	@Override
	public void start() {
		for (IVCardEntryHandler handler : m_alEntryHandlers) {
			handler.onStart();
		}
	}

	@Override
	public void end() {
		for (IVCardEntryHandler handler : m_alEntryHandlers) {
			handler.onEnd();
		}
	}

	@Override
	public void startEntry() {
		// One new entry for each BEGIN:VCARD. Properties before it have no entry to go into.
		m_currentEntry = new VCardEntry(m_account);
	}

	@Override
	public void endEntry() {
		for (IVCardEntryHandler handler : m_alEntryHandlers) {
			// Every handler gets the same entry object, in the order the handlers were added.
			handler.onEntryCreated(m_currentEntry);
		}
		m_currentEntry = null;
	}

	@Override
	public void startProperty() {
		m_strPropertyName = null;
		m_strParamType = null;
		m_setTypes = new HashSet<String>();
		m_fQuotedPrintable = false;
		// Reset to the default so one property's CHARSET does not apply to the next.
		m_strPropertyCharset = m_strCharset;
		m_lValues = null;
	}

	@Override
	public void endProperty() {
		// Needs an open entry, a name and a value list, because a half-filled property is skipped
		// rather than added.
		if (m_currentEntry != null && m_strPropertyName != null && m_lValues != null) {
			m_currentEntry.addProperty(m_strPropertyName, m_setTypes, m_lValues);
		}
	}

	@Override
	public void propertyGroup(String _strGroup) {
		// Groups (item1.EMAIL) carry nothing the contact rows need
	}

	@Override
	public void propertyName(String _strName) {
		// Locale.US keeps upper-casing independent of the device locale. Under a Turkish locale,
		// 'i' would otherwise become a dotted capital I.
		m_strPropertyName = _strName.toUpperCase(Locale.US);
	}

	@Override
	public void propertyParamType(String _strType) {
		m_strParamType = _strType.toUpperCase(Locale.US);
	}

	@Override
	public void propertyParamValue(String _strValue) {
		// Checked by value before the parameter type, so both ENCODING=QUOTED-PRINTABLE and a bare
		// QUOTED-PRINTABLE (reported as TYPE) set the flag and never end up in the type set.
		if (_strValue.equalsIgnoreCase("QUOTED-PRINTABLE")) {
			m_fQuotedPrintable = true;
		} else if ("CHARSET".equals(m_strParamType)) {
			m_strPropertyCharset = _strValue;
		} else if ("TYPE".equals(m_strParamType)) {
			// Upper-cased into a set, so TYPE=work,WORK keeps a single WORK.
			m_setTypes.add(_strValue.toUpperCase(Locale.US));
		}
	}

	@Override
	public void propertyValues(List<String> _lValues) {
		// A new list for each call, filled in the order the values arrive.
		m_lValues = new ArrayList<String>();
		for (String strValue : _lValues) {
			if (m_fQuotedPrintable) {
				try {
					// Decodes to bytes first, then builds text with the property's charset. If
					// either step fails, the still-encoded value is added unchanged.
					strValue = new String(decodeQuotedPrintable(strValue), m_strPropertyCharset);
				} catch (DecoderException e) {
					Logger.e("Quoted-printable value left undecoded: " + e.getMessage());
				} catch (UnsupportedEncodingException e) {
					Logger.e("Unknown charset " + m_strPropertyCharset);
				}
			}
			m_lValues.add(strValue);
		}
	}

	/**
	 * Decodes quoted-printable text (=XX bytes, '=' at a line end is a soft line break).
	 */
	private static byte[] decodeQuotedPrintable(String _strValue) throws DecoderException {
		// Builds the bytes by hand. For example, "a=3Db" gives the bytes of "a=b", and "ab=\r\ncd"
		// gives "abcd" because the soft break is dropped.
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int i = 0; i < _strValue.length(); i++) {
			char c = _strValue.charAt(i);
			if (c != '=') {
				// Each plain char is written as one byte.
				out.write(c);
				continue;
			}
			String strRest = _strValue.substring(i + 1);
			// Both "\r\n" and "\n" after '=' are skipped as soft breaks, and so is a lone '=' at
			// the end.
			if (strRest.startsWith("\r\n")) {
				i += 2;
			} else if (strRest.startsWith("\n") || strRest.length() == 0) {
				i += 1;
			} else {
				// Fewer than two characters after '=' counts as invalid, so "=4" at the end throws
				// just like "=ZZ" does.
				int nHigh = strRest.length() >= 2 ? Character.digit(strRest.charAt(0), 16) : -1;
				int nLow = strRest.length() >= 2 ? Character.digit(strRest.charAt(1), 16) : -1;
				if (nHigh < 0 || nLow < 0) {
					throw new DecoderException("Invalid quoted-printable sequence at " + i);
				}
				// High digit times 16 plus low digit, e.g. "=4A" gives 4*16+10 = 74. Adding 2 then
				// skips both hex digits.
				out.write(nHigh * 16 + nLow);
				i += 2;
			}
		}
		return out.toByteArray();
	}
}
