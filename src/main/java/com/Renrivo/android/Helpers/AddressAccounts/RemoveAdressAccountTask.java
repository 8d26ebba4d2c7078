/*
 * Removes an address account by name on an AsyncTask background thread. doInBackground takes the
 * first parameter as the name, and removeAddressAccount looks it up through AddressAccountsManager
 * and removes it only if it exists. The result is always true, and onPostExecute logs the name as
 * deleted whether or not an account was found.
 */
package com.Renrivo.android.Helpers.AddressAccounts;

import android.accounts.Account;
import android.os.AsyncTask;

import com.Renrivo.android.Helpers.Logger;
import com.Renrivo.android.david.David;

public class RemoveAdressAccountTask extends AsyncTask<String,Void,Boolean>
{
    /**
     * Kept in a field so onPostExecute can log the name later.
     */
    String m__strAdressAccountName = "";
    public RemoveAdressAccountTask()
    {
        Logger.enter();
    }

    @Override
    public Boolean doInBackground(String... _params)
    {
        Logger.enter();

        // Only the first parameter is used, so execute needs at least one.
        m__strAdressAccountName = _params[0];

        removeAddressAccount(m__strAdressAccountName);

        return true;
    }

    @Override
    public void onPostExecute(final Boolean _fResult)
    {
        Logger.enter();

        Logger.i("--- Der Addressaccount \""+m__strAdressAccountName+"\" wurde geloescht!");
    }

    /**
     * Loescht einen Addressaccount, falls er existiert.
     * @param _strAccountName Der Address-Account, der geloescht werden soll
     */
    private void removeAddressAccount(String _strAccountName)
    {
        AddressAccountsManager addressAccountsManager = new AddressAccountsManager(David.m_theApplicationContext);
        //Existiert der Account?
        Account mailAccount = addressAccountsManager.accountExists(_strAccountName);

        if(mailAccount != null)
        {
            Logger.d("Der Account existiert.");
            addressAccountsManager.removeAccount(_strAccountName);
        }
        else
            Logger.d("Der Account existiert nicht.");
    }

}
