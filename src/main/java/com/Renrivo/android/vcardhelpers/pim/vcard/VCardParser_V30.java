/*
 * Reads vCard text line by line, joins folded lines and quoted-printable soft breaks into logical
 * lines, and turns each logical line into interpreter callbacks. BEGIN and END of VCARD open and
 * close an entry. VERSION is checked but never passed on. Any other line becomes a startProperty,
 * group, name, parameter, values, endProperty sequence. m_fInEntry and m_nEntryCount are the
 * shared state: they reject nesting and lines outside an entry, and at the end they reject an open
 * entry or a file with no entry. cancel may be called from another thread and stops the loop
 * before end() is called.
 */
package com.Renrivo.android.vcardhelpers.pim.vcard;

import com.Renrivo.android.Helpers.Logger;
import com.Renrivo.android.vcardhelpers.pim.vcard.exception.VCardException;
import com.Renrivo.android.vcardhelpers.pim.vcard.exception.VCardNestedException;
import com.Renrivo.android.vcardhelpers.pim.vcard.exception.VCardNotSupportedException;
import com.Renrivo.android.vcardhelpers.pim.vcard.exception.VCardVersionException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Reads vCard 3.0 text (RFC 2426, UTF-8) and reports every entry and property to an interpreter.
 * Values are split at unescaped ';' and unescaped; decoding of ENCODING= is left to the
 * interpreter.
 */
public class VCardParser_V30 implements IVCardParser {
	/**
	 * Volatile so a cancel from another thread is seen by the read loop.
	 */
	private volatile boolean m_fCanceled = false;
	private IVCardInterpreter m_interpreter;
	/**
	 * True between BEGIN:VCARD and END:VCARD.
	 */
	private boolean m_fInEntry;
	/**
	 * Counts closed entries, and zero at the end of input is an error.
	 */
	private int m_nEntryCount;

	/**
	 * @param _nVCardType the caller's type word; this parser reads vCard 3.0 only
	 */
	public VCardParser_V30(int _nVCardType) {
		Logger.enter();
	}

	@Override
	public void parse(InputStream _is, IVCardInterpreter _interpreter) throws IOException, VCardException {
		Logger.enter();
		// Reset for each parse call so one parser instance can read several streams.
		m_interpreter = _interpreter;
		m_fInEntry = false;
		m_nEntryCount = 0;
		BufferedReader reader = new BufferedReader(new InputStreamReader(_is, "UTF-8"));
		// start is called before any line is read. If a VCardException is thrown later, end is
		// never called.
		m_interpreter.start();
		String strLine = reader.readLine();
		// Cancellation is checked only between logical lines.
		while (strLine != null && !m_fCanceled) {
			// Unfold: a line starting with a blank continues the previous one
			StringBuilder sbLine = new StringBuilder(strLine);
			String strNext;
			// Reads one line ahead. The line that stops the unfolding becomes the start of the
			// next logical line, and null means end of input.
			while ((strNext = reader.readLine()) != null) {
				if (strNext.length() > 0 && (strNext.charAt(0) == ' ' || strNext.charAt(0) == '\t')) {
					// Drops exactly one leading blank, so "NOTE:ab" followed by " cd" becomes
					// "NOTE:abcd".
					sbLine.append(strNext, 1, strNext.length());
				} else if (isQuotedPrintableSoftBreak(sbLine)) {
					// Keeps the line break so the decoder sees "=\n" and removes it. "ab="
					// followed by "cd" becomes "ab=\ncd" here and "abcd" after decoding.
					sbLine.append('\n').append(strNext);
				} else {
					break;
				}
			}
			handleLine(sbLine.toString());
			strLine = strNext;
		}
		// A cancelled parse returns without the missing-END or no-entry checks and without calling
		// end().
		if (m_fCanceled) {
			return;
		}
		if (m_fInEntry) {
			throw new VCardException("END:VCARD is missing");
		}
		if (m_nEntryCount == 0) {
			throw new VCardException("No vCard found");
		}
		m_interpreter.end();
	}

	@Override
	public void cancel() {
		m_fCanceled = true;
	}

	/**
	 * A quoted-printable value ending in '=' continues on the next line (soft line break).
	 */
	private static boolean isQuotedPrintableSoftBreak(StringBuilder _sbLine) {
		// Needs a colon after a non-empty head, a trailing '=', and QUOTED-PRINTABLE somewhere in
		// the head before the colon. A plain value that ends in '=' does not qualify.
		int nColon = indexOutsideQuotes(_sbLine, ':', 0);
		return nColon > 0 && _sbLine.charAt(_sbLine.length() - 1) == '='
				&& _sbLine.substring(0, nColon).toUpperCase(Locale.US).contains("QUOTED-PRINTABLE");
	}

	private void handleLine(String _strLine) throws VCardException {
		// Blank and whitespace-only lines are skipped, even outside an entry.
		if (_strLine.trim().length() == 0) {
			return;
		}
		// Colons inside double quotes, as in a quoted parameter value, are not taken as the
		// name/value separator.
		int nColon = indexOutsideQuotes(_strLine, ':', 0);
		if (nColon <= 0) {
			throw new VCardException("Invalid line: " + _strLine);
		}
		String strValue = _strLine.substring(nColon + 1);
		// Head parts are split at ';' outside quotes. Part 0 is the name, and the rest are
		// parameters.
		List<String> lHead = splitOutsideQuotes(_strLine.substring(0, nColon), ';');
		String strName = lHead.get(0).trim();
		String strGroup = null;
		// Only the first dot separates the group, so "item1.EMAIL" gives group item1 and name
		// EMAIL.
		int nDot = strName.indexOf('.');
		if (nDot >= 0) {
			strGroup = strName.substring(0, nDot);
			strName = strName.substring(nDot + 1);
		}
		strName = strName.toUpperCase(Locale.US);
		if (strName.length() == 0) {
			throw new VCardException("Invalid line: " + _strLine);
		}

		// BEGIN with anything but VCARD is not supported, and a second BEGIN:VCARD before END is
		// reported as nesting.
		if (strName.equals("BEGIN")) {
			if (!strValue.trim().equalsIgnoreCase("VCARD")) {
				throw new VCardNotSupportedException("BEGIN:" + strValue);
			}
			if (m_fInEntry) {
				throw new VCardNestedException("BEGIN:VCARD inside a vCard");
			}
			m_fInEntry = true;
			m_interpreter.startEntry();
			return;
		}
		// Every line other than BEGIN must be inside an entry, including END and VERSION.
		if (!m_fInEntry) {
			throw new VCardException("Line outside BEGIN:VCARD/END:VCARD: " + _strLine);
		}
		if (strName.equals("END")) {
			if (!strValue.trim().equalsIgnoreCase("VCARD")) {
				throw new VCardException("Unexpected END:" + strValue);
			}
			m_fInEntry = false;
			m_nEntryCount++;
			m_interpreter.endEntry();
			return;
		}
		// The trimmed value must be exactly "3.0". The line is consumed here and reaches no
		// interpreter callback.
		if (strName.equals("VERSION")) {
			if (!strValue.trim().equals("3.0")) {
				throw new VCardVersionException("vCard version " + strValue);
			}
			return;
		}

		// This call order is what the interpreter relies on: it resets the property state before
		// any name or parameter arrives.
		m_interpreter.startProperty();
		if (strGroup != null) {
			m_interpreter.propertyGroup(strGroup);
		}
		m_interpreter.propertyName(strName);
		for (int i = 1; i < lHead.size(); i++) {
			String strParam = lHead.get(i).trim();
			int nEquals = strParam.indexOf('=');
			// A parameter without '=' is reported as a TYPE value, so TEL;WORK gives the same
			// calls as TEL;TYPE=WORK.
			if (nEquals < 0) {
				// A bare parameter (TEL;WORK:) is a TYPE value
				m_interpreter.propertyParamType("TYPE");
				m_interpreter.propertyParamValue(strParam);
				continue;
			}
			m_interpreter.propertyParamType(strParam.substring(0, nEquals).trim().toUpperCase(Locale.US));
			// Values are split at commas outside quotes, and surrounding quotes are removed.
			// TYPE=work,"home" gives two calls, "work" and "home".
			for (String strParamValue : splitOutsideQuotes(strParam.substring(nEquals + 1), ',')) {
				strParamValue = strParamValue.trim();
				if (strParamValue.length() >= 2 && strParamValue.startsWith("\"") && strParamValue.endsWith("\"")) {
					strParamValue = strParamValue.substring(1, strParamValue.length() - 1);
				}
				m_interpreter.propertyParamValue(strParamValue);
			}
		}
		// All values of one property go in a single call, after every parameter has been reported.
		m_interpreter.propertyValues(splitValue(strValue));
		m_interpreter.endProperty();
	}

	/**
	 * Splits a value at unescaped ';' and resolves the escapes \n \; \, \\.
	 */
	private static List<String> splitValue(String _strValue) {
		// For example, "a\;b;c" gives ["a;b", "c"], and "x\ny" gives x, a line break, then y.
		// There is always at least one element, and an empty value gives [""].
		List<String> lValues = new ArrayList<String>();
		StringBuilder sbCurrent = new StringBuilder();
		for (int i = 0; i < _strValue.length(); i++) {
			char c = _strValue.charAt(i);
			// A backslash at the very end has no partner and is kept as a literal backslash.
			if (c == '\\' && i + 1 < _strValue.length()) {
				char cNext = _strValue.charAt(++i);
				sbCurrent.append(cNext == 'n' || cNext == 'N' ? '\n' : cNext);
			} else if (c == ';') {
				lValues.add(sbCurrent.toString());
				sbCurrent.setLength(0);
			} else {
				sbCurrent.append(c);
			}
		}
		lValues.add(sbCurrent.toString());
		return lValues;
	}

	/**
	 * Each '"' toggles the quoted state, with no escape for a quote. The search starts at _nStart
	 * and returns -1 when nothing is found outside quotes.
	 */
	private static int indexOutsideQuotes(CharSequence _cs, char _c, int _nStart) {
		boolean fQuoted = false;
		for (int i = _nStart; i < _cs.length(); i++) {
			char c = _cs.charAt(i);
			if (c == '"') {
				fQuoted = !fQuoted;
			} else if (c == _c && !fQuoted) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * n separators outside quotes give n+1 parts, and an empty string gives [""].
	 */
	private static List<String> splitOutsideQuotes(String _str, char _c) {
		List<String> lParts = new ArrayList<String>();
		int nStart = 0;
		int nIndex;
		while ((nIndex = indexOutsideQuotes(_str, _c, nStart)) >= 0) {
			lParts.add(_str.substring(nStart, nIndex));
			nStart = nIndex + 1;
		}
		lParts.add(_str.substring(nStart));
		return lParts;
	}
}
