package com.Renrivo.android.Helpers.AddressAccounts;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentResolver;
import android.content.Context;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.Renrivo.android.Helpers.Logger;
import com.Renrivo.android.ReturnObjects.RO;
import com.Renrivo.android.david.R;

/**
 * Eine Klasse um Sub-Accounts zu managen.
 * Man kann darueber neue Accounts anlegen, beziehungsweise feststellen ob ein bestimmter Account
 * schon existiert.
 *
 * Wird von den konkreten Account-Managern (z.B. AddressAccountsManager) abgeleitet,
 * die das Setzen der Sichtbarkeit der Kontakte implementieren.
 */
abstract public class MyAccountsManager
{
    /**
     * Context and manager stay null when the constructor gets a null context. The methods that use
     * them need a non-null context.
     */
    private Context m_context = null;
    private AccountManager m_accountManager = null;
    /**
     * getAllAccounts reads the same resource again instead of using this field, so both must name
     * the same type.
     */
    private String ACCOUNT_TYPE;

    /**
     * Dieser Konstruktor (ohne Parameter) darf NICHT verwendet werden!
     */
    protected MyAccountsManager()
    {
        // Leaves context, manager and type unusable. Only a subclass can call this constructor.
        Logger.enter(Logger.eLogLevel.ERROR);
        Logger.e("Dieser Konstruktor darf nicht verwendet werden!");

        ACCOUNT_TYPE = "";
    }

    /**
     * Konstruktor
     * @param _context
     */
    public MyAccountsManager(Context _context)
    {
        Logger.enter();

        if(_context == null)
        {
            Logger.e("_context darf nicht null sein!!!");
            // A null type marks an instance built without a context.
            ACCOUNT_TYPE = null;
            return;
        }

        m_context = _context;

        ACCOUNT_TYPE = m_context.getString(R.string.account_type);

        m_accountManager = AccountManager.get(m_context);
    }

    /**
     * Liefert das Konto mit dem Namen oder erzeugt ein neues Konto.
     *
     * @param _strAccountName Der Name des Accounts
     * @return RO mit dem Account oder mit einem Fehler, wenn er nicht angelegt werden konnte.
     */
    public RO<Account> getOrCreateAccount(String _strAccountName)
    {
        return getOrCreateAccount(_strAccountName,true);
    }

    /**
     * Liefert das Konto mit dem Namen oder erzeugt ein neues Konto.
     *
     * @param _strAccountName  Der Name des Accounts
     * @param _fSetContactsVisibility Sollen gleich die Kontakte im Telefonbuch sichtbar geschaltet werden
     * @return RO mit dem Account oder mit einem Fehler, wenn er nicht angelegt werden konnte.
     */
    public RO<Account> getOrCreateAccount(String _strAccountName,boolean _fSetContactsVisibility)
    {
        Logger.enter();
        final Account account;

        // Null and empty names are both rejected with code 104001.
        if(TextUtils.isEmpty(_strAccountName))
        {
            Logger.e("_strAccountName darf nicht null sein!");
            return new RO<Account>(104001, "_strAccountName darf nicht null sein!", null);
        }

        // Searches only accounts of this app's account type.
        account = accountExists(_strAccountName);

        // Ist der Account da?
        if (null != account)
        {
            Logger.d("Der Account \"" + _strAccountName + "\" existiert bereits.");
            return new RO<Account>(account);
        }

        // Account nicht gefunden - also legen wir ihn an.
        // Add the account and account type, no password or user data
        // If successful, return the Account object, otherwise report an error.
        final Account newAccount = new Account(_strAccountName,ACCOUNT_TYPE);
        // A value of 1 marks the new account syncable for the contacts provider.
        ContentResolver.setIsSyncable(newAccount, ContactsContract.AUTHORITY,1);

        // Added without a password and with empty user data. A false result is reported as error
        // 666001.
        if (m_accountManager.addAccountExplicitly(newAccount, null, new Bundle()))
        {
            Logger.d("Der Account \"" + _strAccountName + "\" wurde erstellt.");

            // Visibility is set only for newly created accounts, never for accounts that already
            // exist.
            if(_fSetContactsVisibility)
                setContactsVisibility(newAccount, true);

            return new RO<Account>(newAccount);
        }
        else
        {
            return new RO<Account>(666001, "Der Account \"" + _strAccountName + "\" konnte nicht erstellt werden.", null);
        }
    }

    /**
     * Setzt die Sichtbarkeit der Kontakte eines Accounts.
     *
     * @param _account Der account auf dessen Kontakte die Sichtbakeit gesetzt werden soll
     * @param _fVisible True, wenn sie sichtbar sein sollen.
     */
    public abstract void setContactsVisibility(Account _account,boolean _fVisible);

    /**
     * Prueft, ob ein Account schon existiert.
     * @param _strAccountName Der Namen des Accounts (bei email also die email)
     * @return Das Account Objekt, wenn es gefunden worden ist oder null, wenn nicht.
     */
    public Account accountExists(String _strAccountName)
    {
        Logger.enter();

        // Only null is rejected here; an empty name is searched normally and matches nothing.
        if(_strAccountName == null)
        {
            Logger.e("_strAccountName darf nicht null sein!");
            return null;
        }

        Account[] accounts = getAllAccounts();
        // Names are compared case-sensitively, and the first match wins.
        for(Account currentAccount : accounts)
        {
            if(TextUtils.equals(currentAccount.name,_strAccountName))
                return currentAccount;
        }

        return null;
    }

    /**
     * Gibt alle angelegten Konten eines Accounts-Managers zurueck.
     */
    public Account[] getAllAccounts()
    {
        Logger.enter();
        return m_accountManager.getAccountsByType(m_context.getString(R.string.account_type));
    }
}
