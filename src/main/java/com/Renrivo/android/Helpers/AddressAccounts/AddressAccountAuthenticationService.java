/*
 * Runs a bound service that gives the Android account system an authenticator for this app's
 * accounts. When the system binds with the authenticator action, onBind returns the binder of a
 * single authenticator. That authenticator is created on first use, kept in a static field and
 * reused by later binds. The authenticator does not let users create accounts by hand: addAccount
 * answers with an intent that opens a message dialog. Every other operation returns null.
 */
package com.Renrivo.android.Helpers.AddressAccounts;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.accounts.NetworkErrorException;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;

import com.Renrivo.android.Helpers.Logger;
import com.Renrivo.android.MessageDialog.MessageDialogActivity;

public class AddressAccountAuthenticationService extends Service
{
	public AddressAccountAuthenticationService()
	{
		Logger.enter();
	}

	@Override
	public IBinder onBind(Intent _intent) 
	{
		Logger.enter();
		
		IBinder ret = null;
		// Any other action gets a null binder, so the service serves only the account system's
		// authenticator binding.
		if (TextUtils.equals(_intent.getAction(), AccountManager.ACTION_AUTHENTICATOR_INTENT))
			ret = getAuthenticator().getIBinder();

		return ret;

	}

	private static AccountAuthenticatorImpl sAccountAuthenticator = null;
	
	private AccountAuthenticatorImpl getAuthenticator() 
	{
		Logger.enter();
		
		// Created once on the first bind and shared by every later bind through the static field.
		if (sAccountAuthenticator == null)
			sAccountAuthenticator = new AccountAuthenticatorImpl(this);
		return sAccountAuthenticator;
	}
	
	private static class AccountAuthenticatorImpl extends AbstractAccountAuthenticator
	{
		/**
		 * Package context used to resolve the dialog activity's class name when the intent is
		 * built.
		 */
		private Context m__context;

		public AccountAuthenticatorImpl(Context _context) 
		{
			super(_context);
			Logger.enter();
			
			this.m__context = _context;
		}

		@Override
		public Bundle addAccount(AccountAuthenticatorResponse _response,String _strAccountType, String _strAuthTokenType, String[] _straRequiredFeatures, Bundle _optionsBundle)throws NetworkErrorException 
		{
			Logger.enter();
			
			// Manuelles Hinzufuegen ist nicht erlaubt, stattdessen wird ein Hinweisdialog angezeigt
			Intent intent = new Intent();
			intent.setClassName(m__context, MessageDialogActivity.class.getName());
			intent.putExtra("IntentTitel", "david®");
			intent.putExtra("STR_INTENT_EXTRA_MESSAGE", "Dies ist ein spezielles david®-Konto. Es kann nicht manuell hinzugefügt werden.");

			Bundle	result = new Bundle();
			// A result holding KEY_INTENT makes AccountManager start that activity rather than
			// expect a new account, so nothing is added here.
			result.putParcelable(AccountManager.KEY_INTENT, intent);
			return result;
		}

		@Override
		public Bundle confirmCredentials(AccountAuthenticatorResponse _response, Account _account, Bundle _optionsBundle) 
		{
			Logger.enter();
			
			// This callback and the ones below do nothing beyond logging and return null.
			return null;
		}

		@Override
		public Bundle editProperties(AccountAuthenticatorResponse _response, String _strAccountType) 
		{
			Logger.enter();
			
			return null;
		}

		@Override
		public Bundle getAuthToken(AccountAuthenticatorResponse _response, Account _account, String _StrAuthTokenType, Bundle _optionsBundle) throws NetworkErrorException 
		{
			Logger.enter();
			
			return null;
		}

		@Override
		public String getAuthTokenLabel(String _strAuthTokenType) 
		{
			Logger.enter();
			
			return null;
		}

		@Override
		public Bundle hasFeatures(AccountAuthenticatorResponse response,Account account, String[] features) throws NetworkErrorException
		{
			Logger.enter();
			
			return null;
		}

		@Override
		public Bundle updateCredentials(AccountAuthenticatorResponse _response, Account _account, String _strAuthTokenType, Bundle _optionsBundle) 
		{
			Logger.enter();
			
			return null;
		}
	}
}
