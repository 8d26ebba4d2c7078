/*
 * Manages the contact data of accounts whose type comes from a string resource. It deletes all
 * data rows of an account, or one raw contact, through ContactsContract batch operations. It also
 * counts an account's non-deleted raw contacts, and removes an account only after clearing that
 * account's data. Visibility is toggled per account by inserting Settings rows. The constructor
 * acquires a ContentProviderClient for the contacts authority, which setContactsVisibility writes
 * through, and destroy() releases it, so visibility changes belong between construction and
 * destroy(). Several methods log and return on null or empty input instead of throwing.
 */
package com.Renrivo.android.Helpers.AddressAccounts;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentProviderClient;
import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.net.Uri;
import android.os.RemoteException;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.Renrivo.android.Helpers.Logger;
import com.Renrivo.android.david.David;
import com.Renrivo.android.david.R;

import java.util.ArrayList;

public class AddressAccountsManager extends MyAccountsManager
{
	private Context m_context = null;
	/**
	 * Empty when the no-argument constructor runs and null when the context was null; it is the
	 * type used in removeAllAddresses' selection and for accounts built in removeAccount(String).
	 */
	private final String ACCOUNT_TYPE;
	AccountManager m_accountManager = null;
	/**
	 * Held from construction until destroy() releases it.
	 */
	ContentProviderClient m_contentProviderClient = null;
	
	@SuppressWarnings("unused")
	protected AddressAccountsManager()
	{
		Logger.enter(Logger.eLogLevel.ERROR);
		
		Logger.e("Dieser Konstruktor darf nicht verwendet werden!");
		
		// A final field has to be assigned on every constructor path, so this path gives it an
		// empty value.
		ACCOUNT_TYPE = "";
	}
		
	public AddressAccountsManager(Context _context)
	{
    	super(_context);
    	
    	Logger.enter();
    	
    	// With a null context only ACCOUNT_TYPE is assigned; the context, AccountManager and
    	// provider client all stay null.
    	if(_context == null)
    	{
    		Logger.e("_context darf nicht null sein!!!");
    		ACCOUNT_TYPE = null;
    	}
    	else
    	{
    		m_context = _context;
    		ACCOUNT_TYPE = m_context.getString(R.string.account_type);
    		m_accountManager = AccountManager.get(m_context);
	        m_contentProviderClient = m_context.getContentResolver().acquireContentProviderClient(ContactsContract.AUTHORITY_URI);
    	}
	}
	
	public void setContactsVisibleForThisAccount(String _strAccountName)
	{
		Logger.enter();
		
		if(TextUtils.isEmpty(_strAccountName))
			Logger.d("_strAccountName war null oder leer, es werden ALLE Kontakte ausgeblendet!");
		
		// An account is shown only when its name equals the given one: for "A" with accounts A and
		// B, A becomes visible and B hidden, and an empty name hides both.
		for(Account currentAccount : super.getAllAccounts())
			setContactsVisibility(currentAccount, TextUtils.isEmpty(_strAccountName) == false && TextUtils.equals(currentAccount.name, _strAccountName));
	}
	
	public int getNumberOfAddresses(String _strAccountName)
	{
		Logger.enter();
		
		Cursor csr = null;
		// Stays -1 when an exception is thrown; a null cursor is reported as 0.
		int nCount = -1;
		
		try
		{
			Uri.Builder builder = ContactsContract.RawContacts.CONTENT_URI.buildUpon();
			
			// The account type and name query parameters narrow the raw contacts to one account,
			// and DELETED=0 leaves out rows only flagged for deletion.
			builder.appendQueryParameter(android.provider.ContactsContract.RawContacts.ACCOUNT_TYPE, m_context.getString(R.string.account_type));
			builder.appendQueryParameter(android.provider.ContactsContract.RawContacts.ACCOUNT_NAME, _strAccountName);
			Uri rawContactUri = builder.build();

			csr = m_context.getContentResolver().query(rawContactUri, null, ContactsContract.RawContacts.DELETED + "=0", null, null);
			
			if(csr != null)
			{
				nCount = csr.getCount();
				csr.close();
			}
			else
				nCount = 0;
		}
		catch(Exception _e)
		{
			Logger.e("Ausnahme 069_0005: ", _e);
			
			if(csr != null)
				csr.close();
		}
		
		return nCount;
	}
		
	public void removeAccount(String _strAccountName)
	{
		Logger.enter();
		
		if(TextUtils.isEmpty(_strAccountName))
			Logger.e("_strAccountName war leer oder null!");
		else
		{
			Account account = new Account(_strAccountName, ACCOUNT_TYPE);
			
			removeAccount(account);
		}
	}
	
	public void removeAccount(Account _account)
	{
		Logger.enter();
		
		//Vor dem Loeschen des Accounts werden alle Adressen des Accounts geloescht.
		removeAllAddresses(_account);
		
		// With no callback and no handler the removal is only requested; its result is never
		// checked, so the log below follows the request, not the completion.
		m_accountManager.removeAccount(_account, null, null);
		
		Logger.d("Der Account \"" + _account.name + "\" wurde geloescht.");
	}

	public void destroy()
	{
		Logger.enter();
		
		if(m_contentProviderClient != null)
		{
			m_contentProviderClient.release();
			// Nulled so that a second destroy() does nothing.
			m_contentProviderClient = null;
		}
	}

	public void removeAllAddresses(Account _account)
	{
		Logger.enter();
		
		if(_account == null)
			Logger.e("_account darf nicht null sein!");
		else
			removeAllAddresses(_account.name);
	}
	
	public void removeAllAddresses(String _strAccountName)
	{
		Logger.enter();
		
		if(TextUtils.isEmpty(_strAccountName))
			Logger.e("_strAccountName darf nicht null sein!");
		else
		{
			try
			{
				ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
		                
			    ContentProviderOperation.Builder builder = ContentProviderOperation.newDelete(ContactsContract.Data.CONTENT_URI);
			    // Matches by account name and this manager's account type. Exceptions from the batch are
			    // only printed.
			    builder.withSelection("account_name=? AND account_type=?", new String[]{_strAccountName, ACCOUNT_TYPE});
			    ops.add(builder.build());

			    try
			    {
					// Failures of the batch itself are printed, not logged, and the method still
					// returns normally.
					m_context.getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);
				}
			    catch (RemoteException _e)
			    {
					_e.printStackTrace();
				}
			    catch (OperationApplicationException _e)
			    {
					_e.printStackTrace();
				}
			}
			catch(Exception _e)
			{
				Logger.e("Ausnahme 069_0001: ", _e);
			}
		}
	}

	public boolean removeOneAddress(Account _account, String _strRawContactsId)
	{
		boolean fRemoved = false;
		
		Logger.enter();
		
		if(_account == null)
			Logger.e("_account darf nicht null sein!");
		else if(TextUtils.isEmpty(_strRawContactsId))
			Logger.e("_strRawContactsId darf nicht null oder leer sein!");
		else
			fRemoved = removeOneAddress(_account.name, _strRawContactsId);
		
		return fRemoved;
	}

	public boolean removeOneAddress(String _strAccountName, int _nRawContactsId)
	{
		Logger.enter();

		return removeOneAddress(_strAccountName, Integer.toString(_nRawContactsId));
	}
	
	public boolean removeOneAddress(String _strAccountName, String _strRawContactsId)
	{
		boolean fRemoved = false;
		
		Logger.enter();
		
		if(TextUtils.isEmpty(_strAccountName))
			Logger.e("_strAccountName darf nicht null sein!");
		else if(TextUtils.isEmpty(_strRawContactsId))
			Logger.e("_strRawContactsId darf nicht null oder leer sein!");
		else
		{
			try
			{
				ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
		                
			    ContentProviderOperation.Builder builder = ContentProviderOperation.newDelete(ContactsContract.RawContacts.CONTENT_URI);
			    // Both the account name and the row id must match, so an id belonging to another
			    // account deletes nothing.
			    builder.withSelection(ContactsContract.RawContacts.ACCOUNT_NAME + "=? AND " + ContactsContract.RawContacts._ID + "=?", new String[]{_strAccountName, _strRawContactsId});
			    ops.add(builder.build());

			    try
			    {
					m_context.getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);
					// True once the batch runs without an exception, even when no row matched the
					// selection.
					fRemoved = true;
				}
			    catch (RemoteException _e)
			    {
			    	Logger.e("Ausnahme 069_0002: ", _e);
				}
			    catch (OperationApplicationException _e)
			    {
			    	Logger.e("Ausnahme 069_0003: ", _e);
				}
			}
			catch(Exception _e)
			{
				Logger.e("Ausnahme 069_0004: ", _e);
			}
		}
		
		return fRemoved;
	}
	
	public static void setContactsVisibleForAccount(String _strAddressAccountName)
	{
		Logger.enter();
		
		// Short-lived manager on the application context; the finally block releases its provider
		// client even if the visibility update throws.
		AddressAccountsManager manager = new AddressAccountsManager(David.m_theApplicationContext);
		try
		{
			manager.setContactsVisibleForThisAccount(_strAddressAccountName);
		}
		finally
		{
			manager.destroy();
		}
	}

	@Override
	public void setContactsVisibility(Account _account, boolean _fShowContacts)
	{
		Logger.enter();
		
		if(_account == null)
			Logger.e("_strAccountName darf nicht null sein!");
		else
		{
			ContentValues cv = new ContentValues();
	        cv.put(ContactsContract.Settings.ACCOUNT_NAME, _account.name);
	        cv.put(ContactsContract.Settings.ACCOUNT_TYPE, _account.type);
	        cv.put(ContactsContract.Settings.UNGROUPED_VISIBLE, _fShowContacts);
	        
	        try
	        {
				// CALLER_IS_SYNCADAPTER=true marks the insert as made by a sync adapter;
				// UNGROUPED_VISIBLE carries the show or hide flag for this account's name and
				// type.
				m_contentProviderClient.insert(ContactsContract.Settings.CONTENT_URI.buildUpon()
						.appendQueryParameter(ContactsContract.CALLER_IS_SYNCADAPTER, "true").build(), cv);
			}
	        catch (RemoteException _e)
	        {
	        	// The failure is only logged; the caller is not told that visibility was left
	        	// unchanged.
	        	Logger.e("Unbekannter Fehler beim setzen der Sichtbarkeit der Kontakte fuer den Account \"" + _account.name + "\"!");
			}
		}
	}
}
