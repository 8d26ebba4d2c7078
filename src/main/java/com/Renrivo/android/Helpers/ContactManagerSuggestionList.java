/*
 * Builds contact suggestion lists for address entry by reading the device contacts provider and
 * merging in contacts from the OSync account in the local database. getInstance opens the database
 * on first use, so it must be called before any getter, because m_dbOperations is only set by
 * init. fillSugesstionsLists and fillSuggestions run on a background task and publish their
 * results through fields and an ICallbackSuggestionContactslist. reset clears both cached lists
 * and the callback, so the next getter call starts a new fill.
 */
package com.Renrivo.android.Helpers;

import android.content.ContentResolver;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.Renrivo.android.david.David;
import com.Renrivo.android.david.globals.eRequestedActions;
import com.Renrivo.android.interfaces.ICallbackSuggestionContactslist;
import com.Renrivo.android.threads.TaskExecutor;

import java.util.ArrayList;

public enum ContactManagerSuggestionList
{
	INSTANCE;

	/**
	 * Static and shared by every caller; it stays null until init runs through getInstance.
	 */
	private static DBOperations				m_dbOperations		= null;
	private static boolean					m_bIsCreated		= false;

	private				ArrayList<SimpleAddress>	m_alSuggestionAddress;
	private 			ArrayList<SimpleAddress>	m_alSuggestionAddressNONUMBER;
	private 			ArrayList<SimpleAddress>	m_alSuggestionAddressNUMBER;
	/**
	 * Only fillSugesstionsLists reports to this callback; fillSuggestions uses the callback passed
	 * in instead.
	 */
	private 			ICallbackSuggestionContactslist  m_Callback = null;

	private static void init()
	{
		m_dbOperations=new DBOperations();
		m_dbOperations.openDb();
		m_bIsCreated = true;	
	}

	public static ContactManagerSuggestionList getInstance()
	{	
		if (!m_bIsCreated)
			init();
		return INSTANCE;
	}

	/**
	 * Returns at once; the list arrives later on the background thread through _call.
	 */
	public void getSuggestionAddress(eRequestedActions _action, ICallbackSuggestionContactslist _call)
	{
		fillSuggestions(_action, _call);
	}
	
	/**
	 * The background fill started here later replaces this field with the merged device and OSync
	 * list. Until then, the caller gets the OSync contacts fetched before the fill starts.
	 */
	public ArrayList<SimpleAddress> getSuggestionListNoNumbers()
	{
		if (m_alSuggestionAddressNONUMBER == null)
    	{
			// Without settings there is no account ID, so the caller first gets an empty list.
			m_alSuggestionAddressNONUMBER = (David.m_settings == null) ? new ArrayList<SimpleAddress>() : m_dbOperations.getOSyncContacts("", David.m_settings.ID);
			fillSugesstionsLists();
    	}
		
		return m_alSuggestionAddressNONUMBER;
	}
	
	public ArrayList<SimpleAddress> getSuggestionListNumbers()
	{
		// The fill is asynchronous, so the first call returns null; callers get the result through
		// the callback set with setCallback.
		if (m_alSuggestionAddressNUMBER == null)
			fillSugesstionsLists();
		
		return m_alSuggestionAddressNUMBER;
	}
	
	public void fillSugesstionsLists()
	{
			Logger.enter();
			
			TaskExecutor.executeAsynchronous(new Runnable()
			{
				public void run()
				{
					// NEW_EMAIL yields email entries only, each with PhoneType 100.
					ArrayList<SimpleAddress> alNoNumber = getContacts(eRequestedActions.NEW_EMAIL);
					// Without settings no OSync merge happens, the number list is left as it was,
					// and the callback is not invoked.
					if (David.m_settings == null)
					{
						m_alSuggestionAddressNONUMBER = alNoNumber;
						return;
					}

					ArrayList<SimpleAddress> alCompare = m_dbOperations.getOSyncContacts("", David.m_settings.ID);
					// copy the contacts from the OSync account into the
					// globally addressbook
					// and skip the ones that are there twice
					for (int i=0;i<alCompare.size();i++)
					{
						boolean bFound=false;

						if (alCompare.get(i) == null)
							continue;
						
						// Locks on the local list object itself, which is published
						// to m_alSuggestionAddressNONUMBER once the merge is done.
						synchronized (alNoNumber)
						{
							for (int j=0;j<alNoNumber.size();j++)
							{
								SimpleAddress sa=alNoNumber.get(j);
								if (sa==null)
									continue;

								if (TextUtils.isEmpty(alCompare.get(i).Name))
									continue;

								if (TextUtils.isEmpty(sa.Name))
									continue;
								
								if (alCompare.get(i).Name.indexOf(sa.Name)>=0 && alCompare.get(i).Address.indexOf(sa.Address)>=0)
								{
									bFound=true;
									break;
								}

							}
						}
						if (!bFound)
							alNoNumber.add(alCompare.get(i));
					}
					// Published only after the merge, so readers never see the list half merged.
					m_alSuggestionAddressNONUMBER = alNoNumber;

					// The fax action gives phone-number entries, so this list holds numbers rather
					// than emails.
					m_alSuggestionAddressNUMBER = getContacts(eRequestedActions.NEW_FAX);

					// The callback receives both lists together, after both are filled.
					if (m_Callback != null)
						m_Callback.callContactSuggestionListFilled(m_alSuggestionAddressNONUMBER, m_alSuggestionAddressNUMBER);
				}
			});
	}

	public void setCallback(ICallbackSuggestionContactslist _call)
	{
		m_Callback = _call;
	}
	
	private void fillSuggestions(final eRequestedActions _action, final ICallbackSuggestionContactslist _call)
	{

		TaskExecutor.executeAsynchronous(new Runnable()
		{
			public void run()
			{

				m_alSuggestionAddress = getContacts(_action);

				// Only mail-type actions get OSync contacts merged in; fax, SMS and TMAIL lists
				// stay device-only.
				if ((_action == eRequestedActions.NEW_EMAIL) || (_action == eRequestedActions.FORWARD_MESSAGE) || (_action == eRequestedActions.REPLY_ALL_TO_MESSAGE) 
						|| (_action == eRequestedActions.REPLY_TO_MESSAGE) || (_action == eRequestedActions.NEW_PHOTO_MAIL) || (_action == eRequestedActions.NEW_SCAN))
				{
					ArrayList<SimpleAddress> alCompare = (David.m_settings == null) ? new ArrayList<SimpleAddress>() : m_dbOperations.getOSyncContacts("", David.m_settings.ID);
					// copy the contacts from the OSync account into the
					// globally addressbook
					// and skip the ones that are there twice
					for (int i=0;i<alCompare.size();i++)
					{
						boolean bFound=false;

						if (alCompare.get(i) == null)
							continue;

						for (SimpleAddress sa : m_alSuggestionAddress)
						{
							if (sa==null)
								continue;

							if (TextUtils.isEmpty(alCompare.get(i).Name))
								continue;

							if (TextUtils.isEmpty(sa.Name))
								continue;

							if ((alCompare.get(i).Name.indexOf(sa.Name)>=0) && (alCompare.get(i).Address.indexOf(sa.Address)>=0))
							{
								bFound=true;
								break;
							}

						}
						if (!bFound)
							m_alSuggestionAddress.add(alCompare.get(i));
					}

				}
				if (m_alSuggestionAddress != null)
				{
					_call.callContactSuggestionListFilled(m_alSuggestionAddress);
				}
			}
		});
	}

	/**
	 * Walks every device contact and each of its email rows; phone actions add one entry per phone
	 * number, the others add one per email. Entries are skipped when name and address match an
	 * existing one, ignoring case. On an exception the entries gathered so far are returned.
	 */
	private ArrayList<SimpleAddress> getContacts(eRequestedActions _action)
	{
		ArrayList<SimpleAddress> alReturn=new ArrayList<SimpleAddress>();
		Cursor cur = null;
		Cursor cur1 = null;
		Cursor phones = null;
		
		try
		{
			ContentResolver cr = David.m_theApplicationContext.getContentResolver();
			cur = cr.query(ContactsContract.Contacts.CONTENT_URI, null,	null, null, null);

			if (cur.getCount() > 0)
			{
				while (cur.moveToNext())
				{
					String id = cur.getString(cur.getColumnIndex(ContactsContract.Contacts._ID));

					// A contact with no email row yields nothing, even for phone actions, because
					// phones are read only inside this loop.
					cur1 = cr.query(ContactsContract.CommonDataKinds.Email.CONTENT_URI, null,
							ContactsContract.CommonDataKinds.Email.CONTACT_ID	+ " = ?", new String[] { id }, null);
					while (cur1.moveToNext())
					{
						String name=cur1.getString(cur1.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
						String email=cur1.getString(cur1.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA));

						SimpleAddress sa;

						// HAS_PHONE_NUMBER is read from the email row, and phones are queried
						// again for every email row of the same contact, so the duplicate check
						// below keeps one entry per name and number.
						if ( Integer.parseInt(cur1.getString(cur1.getColumnIndex( ContactsContract.Contacts.HAS_PHONE_NUMBER))) > 0) 
						{
							phones = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[] { id }, null);
							while (phones.moveToNext())
							{
								sa=new SimpleAddress();

								String phoneName=name;
								sa.Name=phoneName;

								String phoneNumber = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
								int phoneType = phones.getInt(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE));
								sa.PhoneType=phoneType;

								if ((_action==eRequestedActions.NEW_FAX )|| (_action==eRequestedActions.NEW_SMS ) || (_action == eRequestedActions.NEW_TMAIL))
								{
									sa.Address = phoneNumber;
									// first check if there is an email adress as
									// one is always required.
									// and only add it when there is one
									if (email != null && TextUtils.isEmpty(sa.Address) == false)
									{
										boolean bFound=false;

										if ((_action==eRequestedActions.NEW_FAX )|| (_action==eRequestedActions.NEW_SMS) || (_action == eRequestedActions.NEW_TMAIL))
										{
											for (SimpleAddress sa1 : alReturn)
												if (sa1.Name.equalsIgnoreCase(sa.Name) && sa1.Address.equalsIgnoreCase(sa.Address))
													bFound=true;
										}
										else
										{
											for (SimpleAddress sa1 : alReturn)
												if (sa1.Name.equalsIgnoreCase(sa.Name) && sa1.Address.equalsIgnoreCase(sa.Address))
													bFound=true;
										}

										if (!bFound)
											alReturn.add(sa);
									}
								}
								else
								{
									// For non-phone actions this entry is discarded; breaking
									// after the first phone row avoids reading the rest, and the
									// email entry is built below.
									sa.Address = email;
									break;
								}
							}
							phones.close();
						}

						if (email == null)
							continue;

						if ((_action==eRequestedActions.NEW_FAX) || (_action==eRequestedActions.NEW_SMS) || (_action == eRequestedActions.NEW_TMAIL))
							continue;

						sa=new SimpleAddress();
						sa.Name=name;
						sa.Address = email;
						// PhoneType 100 marks an email entry, apart from the phone type values
						// read above.
						sa.PhoneType=100;

						boolean bFound=false;
						for (SimpleAddress sa1 : alReturn)
							if (sa1.Name.equalsIgnoreCase(sa.Name) && sa1.Address.equalsIgnoreCase(sa.Address))
								bFound=true;

						if (!bFound)
							alReturn.add(sa);
					}
					cur1.close();
				}
			}
		}
		catch (Exception _e)
		{
			_e.printStackTrace();
		}
		finally
		{
			// Closes whichever cursors an exception left open; closeCursor skips null and already
			// closed ones.
			closeCursor(phones);
			closeCursor(cur1);
			closeCursor(cur);
		}

		return alReturn;
	}

	private static void closeCursor(Cursor _cursor)
	{
		if (_cursor != null && !_cursor.isClosed())
			_cursor.close();
	}

	public void reset()
	{
		// Clearing the lists makes the next getter call fetch again.
		m_alSuggestionAddressNONUMBER = null;
		m_alSuggestionAddressNUMBER = null;
		m_Callback = null;
	}

}
