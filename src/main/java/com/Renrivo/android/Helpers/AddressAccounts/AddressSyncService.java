/*
 * Runs one address import from the server into the phone book as a background service. The static
 * helpers send START, STOP or status-check intents, and onStart dispatches them. startService
 * loads the settings, creates a CardDavNetworking object and calls syncServerToPhone. The
 * networking object reports progress through the ICallbackSyncAction methods, which update the
 * counters and call sendBroadcast to store the status and last error in preferences and broadcast
 * them. A persisted started flag lets onCreate detect an instance that ended without being stopped
 * and restart the sync. After the final status callback, the service sends itself a STOP intent.
 */
package com.Renrivo.android.Helpers.AddressAccounts;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;
import android.widget.Toast;

import com.Renrivo.android.Helpers.DBOperations;
import com.Renrivo.android.Helpers.Logger;
import com.Renrivo.android.Helpers.Preferences;
import com.Renrivo.android.Helpers.StaticMethods;
import com.Renrivo.android.Helpers.StaticMethodsLocal;
import com.Renrivo.android.basis.Settings;
import com.Renrivo.android.david.David;
import com.Renrivo.android.david.globals;

import java.util.Date;

public class AddressSyncService extends Service implements ICallbackSyncAction
{
    private static final String ACTION_START = "com.Renrivo.android.AddressSyncService.START";
    private static final String ACTION_STOP = "com.Renrivo.android.AddressSyncService.STOP";
    private static final String ACTION_SEND_STATUS = "com.Renrivo.android.AddressSyncService.ACTION_SEND_STATUS";

    /**
     * Persisted copy of m_fStarted. It stays true if the process dies during a sync, which
     * handleCrashedService checks on the next onCreate.
     */
    public static final String PREF_SERVICE_STARTED = "com.Renrivo.android.AddressSyncService.isStarted";
    public static final String PREF_LAST_SYNC_TIMESTAMP = "com.Renrivo.android.AddressSyncService.lastSyncTimestamp";

    private Preferences m_preferences = null;
    private boolean m_fStarted = false;
    private Settings m_settings = null;
    /**
     * Bound to the thread that creates the service. callbackUpdateSyncStatus posts its work here,
     * so the final handling does not run on the caller's thread.
     */
    private Handler m_handler = new Handler();
    /**
     * Cleared by stopService before anything else, so a later startSync returns without starting
     * networking.
     */
    private boolean m_fKeepRunning = false;
    /**
     * Progress counters sent with every broadcast. The total is set by callbackSetTotalSyncCount,
     * the actual count rises once per address, and both are reset to 0 after a successful sync.
     */
    private int m_nTotalContactsToSync = 0;
    private int m_nActualSyncCount = 0;

    private CardDavNetworking m_carddavNetworking = null;

    public static void actionStart(Context _context,final Settings _settings)
    {
        Logger.enter();

        Intent i = new Intent(_context,AddressSyncService.class);
        i.setAction(ACTION_START);

        // The password goes into the intent only when the settings do not keep it saved. onStart
        // then stores it encrypted before starting.
        if(!_settings.savePassword)
            i.putExtra("UserPw", _settings.password);

        _context.startService(i);
    }

    public static void actionStop(Context _context)
    {
        Logger.enter();

        Intent i = new Intent(_context, AddressSyncService.class);
        i.setAction(ACTION_STOP);

        _context.startService(i);
    }

    /**
     * The service reacts to this only when no sync is running: it fixes a stale status and stops
     * itself.
     */
    public static void actionCheckStatus(Context _context)
    {
        Logger.enter();

        Intent i = new Intent(_context, AddressSyncService.class);
        i.setAction(ACTION_SEND_STATUS);

        _context.startService(i);
    }

    @Override
    public void onCreate()
    {
        Logger.enter();

        super.onCreate();

        m_preferences = new Preferences(David.m_theApplicationContext);

        // Must run after m_preferences is set, because the started flag is read from it.
        handleCrashedService();
    }

    @Override
    public void onDestroy()
    {
        Logger.enter();

        Logger.d("Service destroyed (started=" + m_fStarted + ")");

        // Networking is stopped only for an active sync, since stopService returns early
        // otherwise.
        if (m_fStarted)
            stopService();
    }

    @Override
    public void onStart(Intent _intent, int _nStartId)
    {
        Logger.enter();

        super.onStart(_intent, _nStartId);

        // Null intents and empty actions are logged and ignored.
        if(_intent == null)
        {
            Logger.e("Der Intent war null!!!");
            return;
        }

        String strAction = _intent.getAction();
        if(TextUtils.isEmpty(strAction))
        {
            Logger.e("Action war leer!");
            return;
        }

        if(TextUtils.equals(strAction, ACTION_STOP))
        {
            // stopService ends networking and clears the started flag before stopSelf ends the
            // service.
            stopService();
            stopSelf();
        }
        else if(TextUtils.equals(strAction,ACTION_START))
        {
            String strPass = _intent.getStringExtra("UserPw");
            // The extra is null unless actionStart saw savePassword false, and then nothing is
            // stored.
            if(strPass != null)
            {
                m_preferences.setEncryptedPreference("alsdkasldufasdlkmflewkm",strPass,"PLACEHOLDER_ENCRYPTION_KEY");
            }
            startService();
        }
        else if(TextUtils.equals(strAction,ACTION_SEND_STATUS))
        {
            checkStatus();
        }
        else
        {
            Logger.e("Unbekannte Aktion: "+_intent.getAction());
        }
    }

    @Override
    public IBinder onBind(Intent _intent)
    {
        Logger.enter();
        return null;
    }

    private void handleCrashedService()
    {
        Logger.enter();

        // A fresh instance has m_fStarted false, so the stored flag can only be true if an earlier
        // instance was never stopped. The flag is reset before startService sets it again.
        if(wasStarted())
        {
            // The service is still marked as started, so it was not stopped properly - restart it
            stopSync();
            setStarted(false);
            startService();
        }
    }

    private boolean wasStarted()
    {
        Logger.enter();

        // Defaults to false when the flag was never written.
        return m_preferences.getPreference(PREF_SERVICE_STARTED, false);
    }

    private void setStarted(boolean _fStarted)
    {
        Logger.enter();

        m_preferences.setPreference(PREF_SERVICE_STARTED, _fStarted);
        m_fStarted = _fStarted;
    }

    private synchronized void checkStatus()
    {
        Logger.enter();

        if(!m_fStarted)
        {
            // Service ist nicht geöffnet, daher sollte der Status auch nicht INIT, RUNNING oder STOPPING sein!

            globals.eSyncStati eSyncStatus = globals.eSyncStati.values()[m_preferences.getPreference("SyncStatus",globals.eSyncStati.UNKNOWN.ordinal())];

            // The status is stored as an enum ordinal, read back by indexing values() and defaults
            // to UNKNOWN. With no sync running, INIT, RUNNING or STOPPING cannot be current, so
            // they become UNKNOWN with USER_CANCELED.
            if (   (eSyncStatus == globals.eSyncStati.INIT)
                || (eSyncStatus == globals.eSyncStati.RUNNING)
                || (eSyncStatus == globals.eSyncStati.STOPPING))
            {
                // Schreibe einen anderen Status in die Preferences
                m_preferences.setPreference("SyncStatus",globals.eSyncStati.UNKNOWN.ordinal());
                m_preferences.setPreference("SyncLastError", globals.eSyncErrors.USER_CANCELED.ordinal());
            }

            // Stops the service even when the stored status was fine. While a sync runs,
            // checkStatus does nothing and broadcasts nothing.
            stopSelf();
        }
    }

    private synchronized void startService()
    {
        Logger.enter();

        // Repeated START intents do not begin a second sync.
        if (m_fStarted)
        {
            Logger.w("Attempt to start connection that is already active");
            return;
        }

        if(!fillSettings())
        {
            Logger.e("Settings waren nicht vollstaendig!!!");
            // Incomplete settings end the service with ERROR and NETWORK_ERROR, without setting
            // the started flag.
            sendBroadcast(globals.eSyncStati.ERROR, -1, globals.eSyncErrors.NETWORK_ERROR);
            stopSelf();
            return;
        }

        // Set before networking starts, so a crash from here on is caught by handleCrashedService.
        setStarted(true);

        // Creates the networking object only once and reuses it on later starts of this instance.
        createCardDavNetworkingObject();

        m_fKeepRunning = true;
        startSync();
    }

    private boolean fillSettings()
    {
        Logger.enter();

        // Returns false until David.m_settings is loaded. Otherwise it copies the global settings
        // into this service's own Settings object (created once with ID -3), sets fromPath to "in"
        // and returns isComplete().
        if(David.m_settings == null)
        {
            Logger.e("David.m_settings waren noch null!");
            return false;
        }

        if(m_settings == null)
        {
            m_settings = new Settings(-3);
        }

        m_settings.fillCompletelyFromSettings(StaticMethodsLocal.getGlobalSettings());
        m_settings.fromPath = "in";

        boolean fOk = m_settings.isComplete();

        return fOk;
    }

    private synchronized void stopService()
    {
        Logger.enter();

        // Cleared even when nothing runs, so any later startSync refuses to start.
        m_fKeepRunning = false;

        if (!m_fStarted)
        {
            Logger.w("Attempt to stop not active connection.");
            return;
        }
        
       // Networking is stopped before the flag is cleared.
       stopSync();

        setStarted(false);
    }

    private void startSync()
    {
        Logger.enter();

        if(!m_fKeepRunning)
        {
            Logger.d("m_fKeepRunning war false!");
            return;
        }

        // The settings ID is in preferences before the INIT status goes out.
        m_preferences.setPreference("SyncSettingsId", m_settings.ID);

        sendBroadcast(globals.eSyncStati.INIT, -1, globals.eSyncErrors.NO_ERROR);

        // Hands control to the networking object. Progress and the end result return through the
        // callback methods below.
        m_carddavNetworking.syncServerToPhone(m_settings);
    }

    private void stopSync()
    {
        Logger.enter();

        // Nothing happens before a networking object exists. STOPPING is sent only if networking
        // reports it is running, but stopNetworking is called either way.
        if(m_carddavNetworking!= null)
        {
            if (m_carddavNetworking.m_fRunning)
            {
                sendBroadcast(globals.eSyncStati.STOPPING, -1, globals.eSyncErrors.NO_ERROR);
            }
            m_carddavNetworking.stopNetworking();
        }
    }

    /**
     * Speichert den Status in den Preferences und verschickt ihn per Intent an alle BroadcastReceiver
     * @param _eSyncStatus der akutelle Status
     * @param _lTimeLastCompleted wenn SYNC_STATUS == DONE, dann wird hier die Systemzeit uebergeben,
     * ansonsten ist es immer -1.
     * @param _eSyncErrors der aktuelle Fehler
     */
    private void sendBroadcast(globals.eSyncStati _eSyncStatus,long _lTimeLastCompleted,globals.eSyncErrors _eSyncErrors)
    {
        // Preferences are written before the intent is sent, so they already hold the new values
        // when it goes out. Exceptions in the toast part are caught and logged, so storing and
        // broadcasting the status are not undone.
        Logger.enter();

        m_preferences.setPreference("SyncStatus", _eSyncStatus.ordinal());
        m_preferences.setPreference("SyncLastError", _eSyncErrors.ordinal());
        Intent intent = new Intent();
        intent.putExtra("SyncStatus", _eSyncStatus.ordinal());
        intent.putExtra("SyncActualCount", m_nActualSyncCount);
        intent.putExtra("SyncTotalCount", m_nTotalContactsToSync);
        intent.putExtra("SyncLastError", _eSyncErrors.ordinal());
        intent.putExtra("SyncLastCompleted", _lTimeLastCompleted);
        intent.setAction("com.Renrivo.android.david.BroadcastMessages.BM_SYNC_STATUS_CHANGED");
        David.m_theApplicationContext.sendBroadcast(intent);

        // showToast anzeigen
        try
        {
            // Toasts appear only for ERROR and DONE, and only while no activity is marked as in
            // the foreground. Language "eng" in any case gives English text, and any other value
            // gives German.
            if (!isActivityInForeground())
            {
                if (_eSyncStatus == globals.eSyncStati.ERROR)
                {
                    if (m_settings.language.equalsIgnoreCase("eng"))
                    {
                        StaticMethods.showToast(getApplicationContext(), m_handler, "The address import failed.", Toast.LENGTH_SHORT);
                    }
                    else
                    {
                        StaticMethods.showToast(getApplicationContext(), m_handler, "Der Adressimport ist fehlgeschlagen.", Toast.LENGTH_SHORT);
                    }
                }
                else if (_eSyncStatus == globals.eSyncStati.DONE)
                {
                    if (m_settings.language.equalsIgnoreCase("eng"))
                    {
                        StaticMethods.showToast(getApplicationContext(), m_handler, "The address import completed successfully.", Toast.LENGTH_SHORT);
                    }
                    else
                    {
                        StaticMethods.showToast(getApplicationContext(), m_handler, "Der Adressimport war erfolgreich.", Toast.LENGTH_SHORT);
                    }
                }
            }
        }
        catch(Exception _e)
        {
            Logger.e("Ausnahme 094_0001: ",_e);
        }
    }

    /** Gibt an ob ein Activity im Vordergrund ist. */
    private boolean isActivityInForeground()
    {
        // Reads the flag through a new Preferences on the application context, returning false if
        // it was never set.
        Preferences preferences = new Preferences(this.getApplicationContext());
        return preferences.getPreference("PrefSyncIsActivityInForeground", false);
    }

    private void createCardDavNetworkingObject()
    {
        Logger.enter();

        if(m_carddavNetworking == null)
        {
            m_carddavNetworking = new CardDavNetworking(David.m_theApplicationContext,m_preferences,this);
        }
    }

    @Override
    public void callbackSetTotalSyncCount(int _nNumerOfSyncContacts)
    {
        Logger.enter();

        // Resets progress to 0 of the new total and broadcasts RUNNING. For example, a total of 40
        // gives a broadcast with 0 of 40.
        m_nActualSyncCount = 0;
        m_nTotalContactsToSync = _nNumerOfSyncContacts;
        m_preferences.setPreference("SyncTotalCount", m_nTotalContactsToSync);
        sendBroadcast(globals.eSyncStati.RUNNING,-1, globals.eSyncErrors.NO_ERROR);
    }

    @Override
    public void callbackIncrementAddressesCount()
    {
        Logger.enter();

        m_nActualSyncCount++;
        m_preferences.setPreference("SyncActualCount", m_nActualSyncCount);

        // RUNNING is not broadcast once the networking object's m_fStop is set.
        if(!m_carddavNetworking.m_fStop)
        {
            sendBroadcast(globals.eSyncStati.RUNNING, -1, globals.eSyncErrors.NO_ERROR);
        }
    }

    @Override
    public void callbackUpdateSyncStatus(final int _nErrorCode)
    {
        Logger.enter();

        // After the status mapping below, the runnable always sends a STOP intent, which ends the
        // sync and the service.
        m_handler.post(new Runnable()
        {
            @Override
            public void run()
            {
                // For codes -2 and 17, the database record for this settings ID decides success.
                // On success, the total is stored as the final actual count, the ctag and the
                // current time are saved, and DONE is broadcast with that time. Otherwise ERROR
                // with NETWORK_ERROR is sent.
                if(_nErrorCode == -2 || _nErrorCode == 17)
                {
                    DBOperations dbOperations = new DBOperations();
                    dbOperations.openDb();

                    // Hole aus der Datenbank, ob die Synchronisation erfolgreich war
                    boolean fSuccess = dbOperations.wasSynchronizationSuccessful(m_settings.ID);

                    if (!fSuccess)
                    {
                        sendBroadcast(globals.eSyncStati.ERROR, -1,  globals.eSyncErrors.NETWORK_ERROR);
                    }
                    else
                    {
                        // Schreibe die Anzahl der aktuellen Adressen nochmal rein.
                        m_preferences.setPreference("SyncActualCount",m_nTotalContactsToSync);

                        Logger.e("addressAccountName: "+m_settings.addressAccountName);
                        // Hole Ctag aus Netzwerk und schreibe es in DB
                        m_settings.cTag = m_carddavNetworking.getCtag();
                        // Milliseconds since the epoch, also passed as the completion time in the
                        // DONE broadcast.
                        m_settings.LastSync = new Date().getTime();

                        dbOperations.saveCTagAndLastSync(m_settings);
                        sendBroadcast(globals.eSyncStati.DONE, m_settings.LastSync, globals.eSyncErrors.NO_ERROR);

                        // Reset after the DONE broadcast, which still carries this run's counts.
                        m_nActualSyncCount = 0;
                        m_nTotalContactsToSync = 0;
                    }
                }
                else if(_nErrorCode == 13)
                {
                    // The remaining codes each map to one final status and error. Any code not
                    // listed sends no broadcast, so the last stored status stays in place.
                    sendBroadcast(globals.eSyncStati.STOPPED, -1, globals.eSyncErrors.USER_CANCELED);
                }
                else if(_nErrorCode == 0)
                {
                    sendBroadcast(globals.eSyncStati.ERROR, -1, globals.eSyncErrors.NETWORK_ERROR);
                }
                else if(_nErrorCode == 16)
                {
                    sendBroadcast(globals.eSyncStati.ERROR, -1, globals.eSyncErrors.CARDDAV_NOT_ACTIVATED_ERROR);
                }
                else if(_nErrorCode == 18)
                {
                    sendBroadcast(globals.eSyncStati.ERROR, -1, globals.eSyncErrors.ACCESS_PHONEBOOK_ERROR);
                }
                else if(_nErrorCode == 19)
                {
                    sendBroadcast(globals.eSyncStati.ERROR, -1, globals.eSyncErrors.DBOPERATIONS_ERROR);
                }
                else if(_nErrorCode == 7
                    ||  _nErrorCode == 21
                    ||  _nErrorCode == 22)
                {
                    sendBroadcast(globals.eSyncStati.ERROR, -1, globals.eSyncErrors.NO_CONNECTION);
                }

                // Service beenden...
                actionStop(getApplicationContext());
            }
        });
    }
}
