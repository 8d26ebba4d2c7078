/*
 * Imports a single vCard string through the Context's ContentResolver under a named account.
 * importVCard sets the resolver and account fields. doActuallyReadOneVCard then attaches a
 * committer to a VCardEntryConstructor and has readOneVCardFile run a V3.0 parser over the
 * string's bytes. Parse failures are logged, not thrown, and end in a null result. A Uri is
 * returned only when the committer reports exactly one created entry.
 */
package com.Renrivo.android.vcard;

import android.accounts.Account;
import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;

import com.Renrivo.android.Helpers.Logger;
import com.Renrivo.android.david.R;
import com.Renrivo.android.vcardhelpers.pim.vcard.IVCardInterpreter;
import com.Renrivo.android.vcardhelpers.pim.vcard.IVCardParser;
import com.Renrivo.android.vcardhelpers.pim.vcard.VCardEntryCommitter;
import com.Renrivo.android.vcardhelpers.pim.vcard.VCardEntryConstructor;
import com.Renrivo.android.vcardhelpers.pim.vcard.VCardParser_V30;
import com.Renrivo.android.vcardhelpers.pim.vcard.VCardSourceDetector;
import com.Renrivo.android.vcardhelpers.pim.vcard.exception.VCardException;
import com.Renrivo.android.vcardhelpers.pim.vcard.exception.VCardNestedException;
import com.Renrivo.android.vcardhelpers.pim.vcard.exception.VCardNotSupportedException;
import com.Renrivo.android.vcardhelpers.pim.vcard.exception.VCardVersionException;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Imports a vCard file
 *
 */
public class VCardImporter {
	private Context m_context = null;

	private static final String LOG_TAG = "ImportVCardNeuActivity";
	private String ACCOUNT_TYPE = null;

	private IVCardParser m_vCardParser;
	private ContentResolver m_contentResolver;
	private Account m_account;
	private List<String> m_strlErrorFileNameList;

	/**
	 * The constructor.
	 */
	private VCardImporter() {

	}

	/**
	 * The constructor.
	 *
	 * @param _context the context
	 */
	public VCardImporter(Context _context) {
		Logger.enter();
		m_context = _context;
	}

	/**
	 * Imports the vCard string into a database with the account name.
	 *
	 * @param _strVCard the vCard string
	 * @param _strAccountName the account name
	 * @return the URI to access the new vCard
	 */
	public Uri importVCard(String _strVCard, String _strAccountName) {
		Logger.enter();
		// The account type comes from a string resource and is read again on each import.
		ACCOUNT_TYPE = m_context.getString(R.string.account_type);
		// These fields must be set before doActuallyReadOneVCard runs, because it reads
		// m_contentResolver and m_account rather than its own arguments.
		m_contentResolver = m_context.getContentResolver();
		VCardSourceDetector detector = new VCardSourceDetector();
		m_account = new Account(_strAccountName, ACCOUNT_TYPE);
		return doActuallyReadOneVCard(_strVCard, null, m_account, true, detector, m_strlErrorFileNameList);
	}

	private boolean readOneVCardFile(final String _strVCard, final Uri _uri, final int _nVcardType, final IVCardInterpreter _interpreter, final boolean _fThrowNestedException, final List<String> _strlErrorFileNameList)
			throws VCardNestedException {
		boolean result = false;
		Logger.enter();
		try {
			InputStream is = null;
			try {
				is = new ByteArrayInputStream(_strVCard.getBytes());
				try {
					// A fresh parser is built for every call and kept in the field, so the field
					// always holds the most recent parser.
					m_vCardParser = new VCardParser_V30(_nVcardType);
					m_vCardParser.parse(is, _interpreter);
				} catch (final VCardVersionException e1) {
					// Rewrapping the version error lets it propagate to the outer catch clauses,
					// where it is logged and the method returns false.
					throw new VCardException("vCard with unspported version.");
				} finally {
					// The finally closes the stream whether or not parsing succeeded, and errors
					// from close are ignored.
					if (is != null) {
						try {
							is.close();
						} catch (IOException e) {
						}
					}
				}
				// This is reached only when parse returns without throwing, so true means a
				// complete parse.
				result = true;
			} catch (final IOException e) {
				Logger.e(LOG_TAG, "IOException was emitted: " + e.getMessage());

				Logger.e(LOG_TAG, "runOnUIThread(new DialogDisplayer(getString(R.string.fail_reason_io_error) + : " + e.getLocalizedMessage());
			}
		} catch (final VCardNotSupportedException e) {
			// Nested exceptions are rethrown only when the caller asks for it; otherwise they are
			// logged like any other unsupported-format error and false is returned.
			if (e instanceof VCardNestedException && _fThrowNestedException) {
				throw (VCardNestedException) e;
			}
			Logger.e(LOG_TAG, "runOnUIThread(new DialogDisplayer(getString(R.string.fail_reason_vcard_not_supported_error) +  (" + e.getMessage() + ")");
		} catch (final VCardException e) {
			Logger.e(LOG_TAG, "runOnUIThread(new DialogDisplayer(getString(R.string.fail_reason_vcard_parse_error) +  (" + e.getMessage() + ")");
		} catch (Exception _e) {
			// Any unexpected exception is logged and reported as failure rather than passed to the
			// caller.
			Logger.e("Ausnahme 999_0001: " + _e);
			return false;
		}
		return result;
	}

	private Uri doActuallyReadOneVCard(final String _strVCard, final Uri _uri,
            final Account account, final boolean showEntryParseProgress, final VCardSourceDetector _detector, final List<String> _strlErrorFileNameList) {
		// The same value is passed to both the constructor and the parser so that both work with
		// one setting.
		int vcardType = -1073741819;
		VCardEntryConstructor builder = new VCardEntryConstructor(vcardType,
				m_account, "UTF-8");

		// Registering the committer means each entry the builder completes is written through
		// m_contentResolver, and the committer records the URIs it creates.
		final VCardEntryCommitter committer = new VCardEntryCommitter(m_contentResolver);
		builder.addEntryHandler(committer);

		try {
			// A false result means parsing failed, so no Uri is returned.
			if (!readOneVCardFile(_strVCard, _uri, vcardType, builder, false, null)) {
				return null;
			}
		} catch (VCardNestedException e) {
			// The call passes false for rethrowing nested exceptions, so this catch only satisfies
			// the checked throws clause.
			Logger.e(LOG_TAG, "Never reach here.");
		}
		final ArrayList<Uri> createdUris = committer.getCreatedUris();
		// Zero or several created URIs both count as failure; for example, if two URIs are
		// reported, null is returned.
		boolean vcardOK = (createdUris != null && createdUris.size() == 1);
		if (vcardOK) {
			return createdUris.get(0);
		}
		return null;
	}
}
