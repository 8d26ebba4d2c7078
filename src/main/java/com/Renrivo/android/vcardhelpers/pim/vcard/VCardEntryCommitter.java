package com.Renrivo.android.vcardhelpers.pim.vcard;

import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.OperationApplicationException;
import android.net.Uri;
import android.os.RemoteException;
import android.provider.ContactsContract;

import com.Renrivo.android.Helpers.Logger;

import java.util.ArrayList;

/**
 * Writes every entry into the phone's contacts (one batch per entry) and keeps the URIs of the
 * raw contacts created.
 */
public class VCardEntryCommitter implements IVCardEntryHandler {
	private final ContentResolver m_contentResolver;
	private final ArrayList<Uri> m_alCreatedUris = new ArrayList<Uri>();

	public VCardEntryCommitter(ContentResolver _contentResolver) {
		Logger.enter();
		m_contentResolver = _contentResolver;
	}

	@Override
	public void onStart() {
	}

	@Override
	public void onEntryCreated(VCardEntry _entry) {
		Logger.enter();
		try {
			ContentProviderResult[] results = m_contentResolver.applyBatch(ContactsContract.AUTHORITY, _entry.constructInsertOperations());
			// The first operation inserted the raw contact
			if (results != null && results.length > 0 && results[0].uri != null) {
				m_alCreatedUris.add(results[0].uri);
			} else {
				Logger.e("The raw contact was not created");
			}
		} catch (RemoteException e) {
			Logger.e("Writing the contact failed: ", e);
		} catch (OperationApplicationException e) {
			Logger.e("Writing the contact failed: ", e);
		}
	}

	@Override
	public void onEnd() {
	}

	/**
	 * The URIs (content://com.android.contacts/raw_contacts/ID) of the raw contacts created.
	 */
	public ArrayList<Uri> getCreatedUris() {
		return m_alCreatedUris;
	}
}
