/*
 * Runs the app's main screen. A folder list, the message list fragment and a detail pane sit side
 * by side in a container twice as wide as the screen's larger side; pane widths are computed here,
 * and the sliding is done by animation runners kept in static fields of David. A fresh start
 * updates the database, picks the current account, shows a splash screen and runs a server version
 * check; the check's callback fetches the archive tree, and broadcast receivers then fill the
 * folder list, keep counts in step and finish the first load by choosing the inbox. Errors, the
 * account selection screen and the team chat screen are held in flags while the splash runs, and
 * are shown when it returns or in onResume. Camera and gallery results are also collected here
 * into a scan message of inline images that MsgActionPutMsg sends.
 */
package com.Renrivo.android.david;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.text.format.Time;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.Renrivo.android.Calendar.CalendarView;
import com.Renrivo.android.Fragments.MessageListFragment;
import com.Renrivo.android.Helpers.AddressAccounts.AddressAccountsManager;
import com.Renrivo.android.Helpers.AddressAccounts.AddressSyncService;
import com.Renrivo.android.Helpers.AnimationRunnerClass;
import com.Renrivo.android.Helpers.ArchiveTreeComparer;
import com.Renrivo.android.Helpers.DBOperations;
import com.Renrivo.android.Helpers.IntegerContainerClass;
import com.Renrivo.android.Helpers.InternalFileAccessor;
import com.Renrivo.android.Helpers.Logger;
import com.Renrivo.android.Helpers.MainOnTouchListenerClass;
import com.Renrivo.android.Helpers.NetworkStateChangedBroadcastReceiver;
import com.Renrivo.android.Helpers.Preferences;
import com.Renrivo.android.Helpers.SlidingDrawerManager;
import com.Renrivo.android.Helpers.StaticMethods;
import com.Renrivo.android.Helpers.StaticMethodsLocal;
import com.Renrivo.android.MessageDialog.MessageDialogActivity;
import com.Renrivo.android.OnAnythingListners.ISwitchAccountOCL;
import com.Renrivo.android.OnAnythingListners.MissingAccountDataDialogOKL;
import com.Renrivo.android.OnAnythingListners.SwitchAccountOCL;
import com.Renrivo.android.ReturnObjects.ROError;
import com.Renrivo.android.SplashScreen.SplashScreen;
import com.Renrivo.android.basis.ArchiveTreeItem;
import com.Renrivo.android.basis.Attachment;
import com.Renrivo.android.basis.Message;
import com.Renrivo.android.basis.Settings;
import com.Renrivo.android.chat.ChatService;
import com.Renrivo.android.eingangsbuch.FullVersionChecker;
import com.Renrivo.android.eingangsbuch.MsgActionDeleteEntry;
import com.Renrivo.android.eingangsbuch.MsgActionEntryList;
import com.Renrivo.android.eingangsbuch.MsgActionPutMsg;
import com.Renrivo.android.interfaces.IActionBar;
import com.Renrivo.android.interfaces.IArchiveShowContent;
import com.Renrivo.android.interfaces.ICallbackFullVersionChecker;
import com.Renrivo.android.interfaces.ICallbackMsgActionPutMsg;
import com.Renrivo.android.interfaces.ICallbackNetworkStateChanged;
import com.Renrivo.android.interfaces.ICallbackSnapShotUri;
import com.Renrivo.android.interfaces.IIsBackgroundDataEnabled;
import com.Renrivo.android.threads.TaskExecutor;
import com.google.analytics.tracking.android.EasyTracker;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * Managing the sliding style 3 fragment layout
 *
 */
public class FragmentLayout extends FragmentActivity implements ICallbackFullVersionChecker,
                                                               ISwitchAccountOCL, 
                                                               IActionBar, 
                                                               SlidingDrawerManager.ICreateNewMessageItem,
                                                               IIsBackgroundDataEnabled,
                                                               ICallbackNetworkStateChanged,
                                                               ICallbackSnapShotUri,
                                                               ICallbackMsgActionPutMsg
{
    /**
     * Static, so the open database object outlives a recreated activity. onCreate creates and
     * opens it only while the field is still null, and loadRoot reopens it when it was closed in
     * between.
     */
    private static DBOperations m_dbOperations = null;                       // Datenbanken-Interface-Objekt
    /**
     * The root, inbox, current archive and list fields are static as well. When onCreate gets a
     * saved state and root, current archive and list are all still set, it reuses them instead of
     * loading the tree again.
     */
    private static ArchiveTreeItem m_rootArchive = null;                     // Pointer auf den Stamm des Archiv Baumes
    private static ArchiveTreeItem m_inboxArchive = null;                    // Pointer auf den Inbox-Archivcontainer
    /**
     * Id of the feeds archive, taken from the root tree by ArchiveTreeItem.setFeedsArchiveId. It
     * is passed to the chat service together with the inbox and registered for notifications after
     * the first full load. It is reset to null when a changed account setup is cancelled.
     */
    private static Long m_lFeedsArchiveId = null;
    private static ArchiveTreeItem m_currentArchive = null;                  // Pointer auf den Archivcontainer,
                                                                             // der gerade angezeigt werden soll
    private static ArrayList<ArchiveTreeItem> m_alArchives = null;           // ArrayList mit allen ArchiveTreeItems,
                                                                             // zusammen fuer die Anzeige in der
                                                                             // ListView 
    public static Uri m_uriCameraSnapshot = null;
    /**
     * Holds the last image picked from the gallery; together with the camera target uri above it
     * is read back in onActivityResult for request codes 35, 36 and 37. Both are set back to null
     * once a scan attachment has been made from them.
     */
    public static Uri m_uriPhotoGallery = null;
    /**
     * Scan message assembled across repeated request-37 round trips. It is created on the first
     * result, receives one attachment per image through addAttachment, and is set to null right
     * after it is handed to MsgActionPutMsg, so the next scan starts a new message.
     */
    private Message m_ScanMessage;

    private FolderListArrayAdapter m_archivesAdapter;                        // Adapter fuer die ListView
    /**
     * Arguments stored by the three-argument startSelectAccountActivity, so that the launch can
     * wait until the splash screen is gone; the no-argument overload reads them when it finally
     * starts SelectAccountView.
     */
    private boolean m_fSelectAccountShowMessage;
    private MsgActionDeleteEntry m_msgActionDeleteEntry;
    private String m_strSelectAccountMessage;

    /**
     * Cleared when request code 1 returns, when onCreate runs with a saved state, and on the fatal
     * database paths. While it is true, errors, the account selection screen and the team chat
     * screen are held back.
     */
    private boolean m_fSplashStillRunning       = true;                     // Wurde das SplashScreen Fenster schon
                                                                            // (zuende) ausgefuehrt?

    private Handler m_handler = new Handler();
    /**
     * Fatal flag, message and title for the next MessageDialogActivity. A fatal message is started
     * with request code 2, and the return of that request finishes this activity.
     */
    private boolean m_fDSIsFatalError = false;
    private String m_strDSMessage = "";
    private String m_strDSTitle = "";

    private Preferences m_preferences = null;

    private TextView m_tvViewTitle = null;                                  // Title, view on top of the ListView

    private ProgressBar m_pbProgress = null;                                // Progressanim wird gesetzt wenn Netzwerkabfagen
                                                                            // stattfinden

    private Menu m_menu = null;

    /**
     * Checked when the splash screen (request 1) or the info page (request 5) returns; while it is
     * set, the wrong-version screen replaces the usual error handling. Only showWrongVersionScreen
     * writes it here, setting it back to false.
     */
    private boolean m_fWrongVersion = false;

    /**
     * Keeps showProgressAnim from changing visibility more than once; dismissProgressAnim clears
     * it again.
     */
    private boolean m_fProgressDialogShown = false;

    private MsgActionEntryList m_msgActionEntryList = null;
    private FullVersionChecker m_checkVersion = null;
    private Settings m_settings = null;
    private ListView m_lvFolderList = null;
    /**
     * Written through setErrorToShow, which also tells the splash screen to end when set.
     * handleError shows the stored message only once this is true and the splash has returned.
     */
    private boolean m_fErrorToShow = false;
    private MessagesChangedBroadcastReceiver m_broadcastReceiverMessagesChanged = null;
    private FolderListChangedBroadcastReceiver m_broadcastReceiverFolderListChanged = null;
    /**
     * Number of getSubArchivesFromServer requests still waiting for their folder-list broadcast.
     * It is raised at each request, lowered by FolderListChangedBroadcastReceiver, and reset to 0
     * by stopNetworkingFolderList.
     */
    private int    m_nCallsToGetSubArchives = 0;
    /**
     * AND of the success flags of all folder-list broadcasts since the counter last reached 0; it
     * is set back to true after that batch has been evaluated.
     */
    private boolean m_fGetSubArchivesCallsSuccessful = true;
    private ArchiveContentChangedBroadcastReceiver m_broadcastReceiverArchiveContentChanged = null;
    private UpdateArchiveFromDBBroadcastReceiver m_broadcastReceiverUpdateArchiveFromDB = null;
    /**
     * One-shot skip flag: the next onResume clears it and does nothing else. It is set after a
     * message dialog is opened, after local settings return without a restart, and after a
     * cancelled settings change.
     */
    private boolean m_fDontDoAnythingOnResume = false;
    /**
     * Starts true. It is cleared when the fully loaded tree has no inbox special archive, and it
     * is set again by startEverythingAfterSettingsChanged.
     */
    private boolean m_fInboxArchiveExists = true;
    /**
     * Error and HTTP codes of the last failed folder-list broadcast, passed to handleErrorAsync
     * once no request is pending. The initial -2 and 200 are the same defaults the receiver uses
     * for missing extras.
     */
    private int m_nErrorCode = -2;
    private int m_nHttpResponseCode = 200;
    /**
     * Set when the loaded tree has no inbox. showInboxNotAccessibleToast clears it once the splash
     * has finished.
     */
    private boolean m_fShowInboxNotAccessibleToast = false;
    /**
     * Remembers the orientation, so that onConfigurationChanged acts only on an actual switch
     * between portrait and landscape.
     */
    private boolean m_fIsInLandscape = false;
    /**
     * Layout parameters of the three panes. They are copied from the views in
     * initializeFragmentAnimation and resized by calculateFragmentMargins.
     */
    private RelativeLayout.LayoutParams m_rlpLeft = null;
    private RelativeLayout.LayoutParams m_rlpMiddle = null;
    private RelativeLayout.LayoutParams m_rlpRight = null;
    /**
     * The message list fragment, seen through IArchiveShowContent. It is used to show an archive's
     * messages or its sub-archives when a folder row or its arrow is clicked.
     */
    private IArchiveShowContent m_archiveContentShower = null;
    /**
     * Index in m_alArchives of the highlighted folder row, or -1 for none. getView compares it
     * with each row position to choose the selected background; the value is saved and restored
     * across recreation.
     */
    private int m_nLastSelectedListItem = -1;
    /**
     * True once initializeFragmentAnimation has run. After that, an orientation switch only
     * recomputes the margins instead of setting the panes up again.
     */
    private boolean m_fHasBeenInitialized = false;
    private SplashScreenStartedBroadcastReceiver m_broadcastReceiverSplashScreenStarted = null;
    /**
     * Pending account-selection request. The three-argument startSelectAccountActivity sets it,
     * and the no-argument one consumes it, either at once or in onResume after the splash screen.
     */
    private boolean m_fSelectAccountAuthenticationError = false;
    private boolean m_fStartSelectAccountActivity = false;
    /**
     * Set when a push for the current account is a team chat message. The team chat selection
     * screen opens once the splash is done, from onResume or from the version check callback,
     * which then clears it.
     */
    private boolean m_fStartedFromTeamChatPushNotification = false;
    /**
     * Prevents a second login dialog while one is open. It is kept in the saved instance state, so
     * a recreated activity does not open another dialog on top.
     */
    private boolean m_fHandleMissingAccountDataInProgress = false;
    private LinearLayout m_llBottomActionBar = null;
    private ImageButton m_ibttnABDelete = null;
    private ImageButton m_ibttnABChangeViewStatus = null;
    private ImageButton m_ibttnABForward = null;
    private ImageButton m_ibttnABMove = null;
    private ArchiveTreeComparer m_archiveTreeComparer = null;
    private NetworkStateChangedBroadcastReceiver m_networkStateChangedBroadcastReceiver = null;
    private MsgActionPutMsg m_msgActionPutMsg = null;
    /**
     * Progress dialog shown while a scan message is sent; callbackPutMessage dismisses it.
     */
    private AlertDialog m_adScanSendingInProcess = null;

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle _savedInstanceState) 
    {
        // Builds the screen in a fixed order: database, then the current account, then the panes,
        // the folder list and the receivers, and last the version check. A failed database update
        // skips everything else and goes straight to the fatal error path.
        Logger.enter();
    
        super.onCreate(_savedInstanceState);
        setContentView(R.layout.fragment_layout);
        
        David.m_fIsAppRunning = true;
        
        m_preferences = new Preferences(David.m_theApplicationContext);
        
        // Synchronize address accounts
        AddressSyncService.actionCheckStatus(getApplicationContext());

        // Open or create database
        if (m_dbOperations == null)
        {
            // Opened once per process, because the field is static.
            m_dbOperations = new DBOperations();
            m_dbOperations.openDb();
        }
        
        if (m_networkStateChangedBroadcastReceiver == null)
        {
            // Created only once; onDestroy unregisters it and sets the field back to null.
            m_networkStateChangedBroadcastReceiver = new NetworkStateChangedBroadcastReceiver(this, this);
        }
        
        // On failure the rest of onCreate is skipped, so views, receivers and archive fields stay
        // unset, and only the fatal dialog path runs.
        boolean fSuccess = m_dbOperations.updateDB(m_preferences);
        
        if (!fSuccess)
        {
            m_strDSMessage = "Beim Aktualisieren der Datenbank ist ein fataler Fehler aufgetreten. " +
                             "Bitte löschen Sie die Daten der Applikation in den Einstellungen und " +
                             "starten die Applikation neu.";
            
            m_fDSIsFatalError = true;
            setErrorToShow(true);

            // Marking the splash as finished lets handleError open the fatal dialog right away
            // instead of waiting for request code 1.
            m_fSplashStillRunning = false;            
            
            handleError();            
        }
        else
        {
            // First save the potential further use values
            String strPushMessageSiteId = "";
            Intent intent = getIntent();
            if (intent != null && intent.hasExtra("STR_INTENT_EXTRA_LAST_PUSH_MESSAGE_SITE_ID"))
            {
                strPushMessageSiteId = intent.getStringExtra("STR_INTENT_EXTRA_LAST_PUSH_MESSAGE_SITE_ID");
            }
            
            Settings settings = null;
            boolean fGotSettingsBySiteId = false;

            // A push notification carrying a site id selects that account when the database knows
            // it (id > 0). Otherwise startup falls through to the default account or to the
            // restored one.
            m_fStartedFromTeamChatPushNotification = false;
            // Only continue here, if the app was started by a push notification of a known account
            if (!TextUtils.isEmpty(strPushMessageSiteId))
            {
                int nSettingsID = m_dbOperations.getSettingsIdBySiteId(strPushMessageSiteId);
                if (nSettingsID > 0)
                {
                    settings = new Settings(nSettingsID);
                    settings.isCurrent = true;
                    m_dbOperations.setSettingsToCurrent(nSettingsID);
                    
                    fGotSettingsBySiteId = true;
                    
                    if (intent.hasExtra("STR_INTENT_EXTRA_LAST_PUSH_MESSAGE_IS_TEAM_CHAT_MESSAGE"))
                    {
                        m_fStartedFromTeamChatPushNotification = intent.getBooleanExtra(
                                                                 "STR_INTENT_EXTRA_LAST_PUSH_MESSAGE_IS_TEAM_CHAT_MESSAGE", 
                                                                 false);
                    }
                }
            }
            
            // When the push chose the account, messages without a stored password are deleted. A
            // fresh start also resets the current account to the default, while a restart with
            // saved state keeps the global settings already in memory.
            if (fGotSettingsBySiteId)
            {
                m_dbOperations.deleteAllMessagesWithNoPassword();
            }
            else if (_savedInstanceState == null)
            {
                // Reset loaded messages
                m_dbOperations.deleteAllMessagesWithNoPassword();
                
                // Reset last used account back to default
                m_dbOperations.resetCurrentSettingsToDefaultSettings();
                
                // Load the default account (Which has now been set to default)
                settings = new Settings(-1);
            }
            else
            {
                settings = StaticMethodsLocal.getGlobalSettings();
            }
            
            // The chosen settings become the global settings, and m_settings holds what
            // setGlobalSettings returns.
            m_settings = StaticMethodsLocal.setGlobalSettings(settings);
            
            // Remove the error state if saved
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO)
            {
                // The preference stores an ordinal of globals.eSyncStati, defaulting to UNKNOWN.
                // An ERROR left from an earlier run is turned into DONE.
                globals.eSyncStati eSyncStatus = globals.eSyncStati.values()[m_preferences.getPreference(
                                                 "SyncStatus", 
                                                 globals.eSyncStati.UNKNOWN.ordinal())];
                if (eSyncStatus == globals.eSyncStati.ERROR)
                {
                    m_preferences.setPreference("SyncStatus", globals.eSyncStati.DONE.ordinal());
                }
            }

            David.resetLangParser();
            
            // Determine how to load the starting fragment data
            boolean fStartWithNewData = true;
                
            // Restoring works only while the static archive fields survived, that is, when the
            // process was not restarted. Otherwise everything is loaded fresh, even with a saved
            // state.
            if (_savedInstanceState != null && m_rootArchive != null && m_currentArchive != null && m_alArchives != null)
            {
                fStartWithNewData = false;
            }
            
            // Fresh data starts in the path "in"; a restore keeps the current archive's path. The
            // choice is written to the database right after.
            if (fStartWithNewData)
            {
                m_settings.fromPath = "in";
            }
            else
            {
                m_settings.fromPath = m_currentArchive.m_strFromPath;
            }
            
            m_dbOperations.saveSettingsPath(m_settings);        
            
            // The splash runs only on a first start. _fOnTimerOnly is passed as true when the
            // account settings are incomplete.
            if (_savedInstanceState == null)
            {
                if (m_settings.isComplete())
                {
                    showSplashScreen(this, false);
                }
                else
                {
                    showSplashScreen(this, true);
                }
            }
            else
            {
                m_fSplashStillRunning = false;
            }
            
            m_fIsInLandscape = false;
            int nOrientation = getResources().getConfiguration().orientation;
            if (nOrientation == Configuration.ORIENTATION_LANDSCAPE)
            {
                m_fIsInLandscape = true;
            }
            
            // Starting the fragment preparation
            
            if (fStartWithNewData)
            {
                // With false, loadRoot only reads the tree from the database; the folder list is
                // filled further down by refillFolderListView.
                loadRoot(false);
                
                // The inbox becomes the current archive if the tree has one; otherwise the root
                // does.
                if (m_inboxArchive == null)
                {
                    m_currentArchive = m_rootArchive;
                }
                else
                {
                    m_currentArchive = m_inboxArchive;
                }
                
                m_alArchives = new ArrayList<ArchiveTreeItem>();
                m_nLastSelectedListItem = -1;
                m_fHasBeenInitialized = false;
                
                initializeFragmentAnimation();                
            }
            else
            {
                // Values written by onSaveInstanceState. The saved visibility of the middle pane
                // is applied again instead of hiding the pane.
                m_nLastSelectedListItem = _savedInstanceState.getInt("m_nLastSelectedListItem");
                m_fHasBeenInitialized = _savedInstanceState.getBoolean("m_fHasBeenInitialized");
                int nMiddleFragmentVisibility = _savedInstanceState.getInt("nMiddleFragmentVisibility");
                
                initializeFragmentAnimation(fStartWithNewData, nMiddleFragmentVisibility);
                
                m_fHandleMissingAccountDataInProgress = _savedInstanceState.getBoolean("m_fHandleMissingAccountDataInProgress");
            }

            // The list draws no dividers and no text filter; the rows are styled entirely by
            // FolderListArrayAdapter.
            m_lvFolderList = (ListView) findViewById(R.id.lvFolderList);
            m_lvFolderList.setFooterDividersEnabled(false);
            m_lvFolderList.setDividerHeight(0);
            m_lvFolderList.setTextFilterEnabled(false);
            m_lvFolderList.setHorizontalScrollBarEnabled(false);
            
            // The adapter wraps m_alArchives itself, so refillFolderListView changes that list in
            // place and only needs invalidateViews.
            m_archivesAdapter = new FolderListArrayAdapter(getApplicationContext(), R.layout.folder_list_row_left,
                                                           m_alArchives);
            m_lvFolderList.setAdapter(m_archivesAdapter);
            StaticMethods.setOverScrollMode(m_lvFolderList);
            
            // When the root's sub-archives are already known, a folder-list broadcast is sent with
            // -2 and 200, the same values the receiver assumes for missing extras.
            if (m_rootArchive.haveSubArchivesBeenLoaded())
            {
                StaticMethodsLocal.broadcastFolderListChanged(true, -2, 200);
            }
            
            // Sizes the bottom action bar before its buttons are looked up for the IActionBar
            // getters.
            prepareActionBar();

            m_ibttnABDelete = (ImageButton) findViewById(R.id.bttnABDelete);
            m_ibttnABChangeViewStatus = (ImageButton) findViewById(R.id.bttnABChangeViewStatus);
            m_ibttnABForward = (ImageButton) findViewById(R.id.bttnABForward);
            m_ibttnABMove = (ImageButton) findViewById(R.id.bttnABMove);
                    
            // Each receiver is kept in a field, so onDestroy can unregister it.
            m_broadcastReceiverMessagesChanged = StaticMethods.registerBroadcastReceiver(this, 
                                                                                         "com.Renrivo.android.david.BroadcastMessages.BM_MESSAGES_CHANGED", 
                                                                                         new MessagesChangedBroadcastReceiver());
            m_broadcastReceiverSplashScreenStarted = StaticMethods.registerBroadcastReceiver(this, 
                                                                                             "com.Renrivo.android.david.BroadcastMessages.BM_SPLASH_SCREEN_STARTED", 
                                                                                             new SplashScreenStartedBroadcastReceiver());
                
            m_broadcastReceiverUpdateArchiveFromDB = StaticMethods.registerBroadcastReceiver(this, 
                                                                                             "com.Renrivo.android.david.BroadcastMessages.BM_UPDATE_ARCHIVE_FROM_DB", 
                                                                                             new UpdateArchiveFromDBBroadcastReceiver());
            
            // These helpers drop any earlier registration first. The folder-list receiver can also
            // unregister itself after the first full tree load.
            registerFolderListChangedBroadcastReceiver();
            registerArchiveContentChangedBroadcastReceiver();

            m_tvViewTitle = (TextView) findViewById(R.id.tvTitle);
            m_pbProgress = (ProgressBar) findViewById(R.id.pbProgress);
            
            // The language is compared here ignoring case; addSpecialArchives compares it exactly.
            if (m_settings.language.equalsIgnoreCase("eng"))
            {
                m_tvViewTitle.setText("In");
            }
            else
            {
                m_tvViewTitle.setText("Eingang");
            }
            
            // On a fresh start with complete settings the version check runs, and its callback
            // loads the folders. With incomplete settings only the unprotected messages are
            // cleared, and the login dialog is left to onResume.
            if (fStartWithNewData)
            {
                showProgressAnim();

                if (m_settings.isComplete())
                {
                    checkVersion();
                }
                else
                {
                    resetInbox();
                }
                
                refillFolderListView();
            }

            // Shows a one-button warning on API levels above 19; the same dismissing listener is
            // passed for all three button slots.
            if (Build.VERSION.SDK_INT > 19)
            {
                DialogInterface.OnClickListener ocl = new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        Logger.enter();
                        dialog.dismiss();
                    }
                };
                
                if (m_settings.language.equalsIgnoreCase("eng"))
                {
                    StaticMethods.showAlert(this, 
                                            m_handler, 
                                            android.R.drawable.ic_dialog_alert, 
                                            "Attention", 
                                            "This software is NOT develope for this Android operating system. " +
                                            "For a secure use you may have to update this software!", 
                                            1, 
                                            "Ok", 
                                            "", 
                                            "", 
                                            ocl, 
                                            ocl, 
                                            ocl);
                }
                else
                {
                    StaticMethods.showAlert(this, 
                                            m_handler, 
                                            android.R.drawable.ic_dialog_alert, 
                                            "Achtung", 
                                            "Diese Software wurde NICHT für die Version Ihres Betriebssystems entwickelt " +
                                            "und freigegeben. Für den sicheren Betrieb ist ein UpDate erforderlich!", 
                                            1, 
                                            "Ok", 
                                            "", 
                                            "", 
                                            ocl, 
                                            ocl, 
                                            ocl);                    
                }
            }
        }
    }
    
    /**
     * Hook to allow restoring instance state in the fragment framework
     */
    @Override
    protected void onSaveInstanceState(Bundle _outState)
    {
        // Stores the values onCreate reads back when it can reuse the static archive fields:
        // selected row, initialization flag, middle pane visibility and whether a login dialog is
        // open.
        Logger.enter();
    
        // Workaround for Android bug 19917
        _outState.putString("WORKAROUND_FOR_BUG_19917_KEY", "WORKAROUND_FOR_BUG_19917_VALUE");

        super.onSaveInstanceState(_outState);

        _outState.putInt("m_nLastSelectedListItem", m_nLastSelectedListItem);
        _outState.putBoolean("m_fHasBeenInitialized", m_fHasBeenInitialized);

        // Without a middle pane view the visibility is saved as INVISIBLE, which is the same state
        // a fresh start uses.
        if (David.m_vMiddleFragment != null)
        {
            _outState.putInt("nMiddleFragmentVisibility", David.m_vMiddleFragment.getVisibility());
        }
        else
        {
            _outState.putInt("nMiddleFragmentVisibility", View.INVISIBLE);
        }
        
        _outState.putBoolean("m_fHandleMissingAccountDataInProgress", m_fHandleMissingAccountDataInProgress);
    }
    
    /**
     * Handle incoming intents while already running
     */
    @Override
    protected void onNewIntent(Intent _intent)
    {
        // Handles only intents that carry both the site id and the team chat flag. For the current
        // account the flag is stored for onResume; for another account the user is asked whether
        // to switch, and SwitchAccountOCL, which gets the site id and flag, is the Yes listener.
        Logger.enter();
    
        super.onNewIntent(_intent);
    
        if (_intent != null && _intent.hasExtra("STR_INTENT_EXTRA_LAST_PUSH_MESSAGE_IS_TEAM_CHAT_MESSAGE") &&
            _intent.hasExtra("STR_INTENT_EXTRA_LAST_PUSH_MESSAGE_SITE_ID"))
        {
            String strPushMessageSiteId = _intent.getStringExtra("STR_INTENT_EXTRA_LAST_PUSH_MESSAGE_SITE_ID");
            
            if (!TextUtils.isEmpty(strPushMessageSiteId))
            {
                if (TextUtils.equals(David.m_settings.siteId, strPushMessageSiteId))
                {
                    m_fStartedFromTeamChatPushNotification = 
                        _intent.getBooleanExtra("STR_INTENT_EXTRA_LAST_PUSH_MESSAGE_IS_TEAM_CHAT_MESSAGE", 
                                                false);
                }
                else
                {
                    boolean fIsTeamChat = _intent.getBooleanExtra("STR_INTENT_EXTRA_LAST_PUSH_MESSAGE_IS_TEAM_CHAT_MESSAGE", 
                                                                  false);
                    
                    SwitchAccountOCL switchAccountOCL = new SwitchAccountOCL(this, strPushMessageSiteId, fIsTeamChat);

                    // The user wants to do something with a message from another account
                    if (m_settings.isEnglish())
                    {
                        // Example: a team chat push gives "The TeamChat-message belongs to a
                        // different account. …"; for other pushes the TeamChat- part is left out.
                        String strMessage = "The ";
                        
                        if (fIsTeamChat)
                        {
                            strMessage += "TeamChat-";
                        }
                        
                        strMessage += "message belongs to a different account. " +
                                      "Do you wish to change to that account now?";

                        StaticMethods.showAlert(this,
                                                m_handler,
                                                android.R.drawable.ic_dialog_alert,
                                                "david®",
                                                strMessage,
                                                2,
                                                "Yes",
                                                "No",
                                                null,
                                                switchAccountOCL,
                                                null,
                                                null);
                    }
                    else
                    {
                        String strMessage = "Die ";
                        
                        if (fIsTeamChat)
                        {
                            strMessage += "TeamChat-";
                        }
                        
                        strMessage += "Nachricht stammt von einem anderen Konto. Soll das entsprechende Konto jetzt geladen werden?";
                        
                        StaticMethods.showAlert(this,
                                                m_handler,
                                                android.R.drawable.ic_dialog_alert,
                                                "david®",
                                                strMessage,
                                                2,
                                                "Ja",
                                                "Nein",
                                                null,
                                                switchAccountOCL,
                                                null,
                                                null);
                    }
                }
            }
        }
    }
    
    /**
     * Touches on the activity itself go to the shared touch listener that also serves the middle
     * and right panes; no view is passed to it.
     */
    @Override 
    public boolean onTouchEvent(MotionEvent _event)
    {
        return David.m_onTouchListner.onTouch(null, _event);
    }
    
    /**
     * Unregisters first so that this field holds the only registration. It is called again when
     * relevant settings change, because the receiver may have unregistered itself.
     */
    private void registerFolderListChangedBroadcastReceiver()
    {
        unregisterFolderListChangedBroadcastReceiver();
        
        Logger.enter();
        m_broadcastReceiverFolderListChanged = StaticMethods.registerBroadcastReceiver(this, 
                                                                                       "com.Renrivo.android.david.BroadcastMessages.BM_FOLDER_LIST_CHANGED", 
                                                                                       new FolderListChangedBroadcastReceiver());
    }
    
    /**
     * Follows the same pattern as the folder-list receiver: any earlier registration is dropped
     * first.
     */
    private void registerArchiveContentChangedBroadcastReceiver()
    {
        unregisterArchiveContentChangedBroadcastReceiver();
        
        Logger.enter();
        m_broadcastReceiverArchiveContentChanged = 
            StaticMethods.registerBroadcastReceiver(this, 
                                                    "com.Renrivo.android.david.BroadcastMessages.BM_ARCHIVE_CONTENT_CHANGED", 
                                                    new ArchiveContentChangedBroadcastReceiver());        
    }
    
    /**
     * Registers the activity as running and informs Google Analytics about its start.
     */
    @Override
    public void onStart() 
    {
        // Registers the activity with David.addActivity before analytics; onStop undoes both.
        // Exceptions from either call are only printed.
        super.onStart();
        try
        {
            David.addActivity();
            
            EasyTracker.getInstance().activityStart(this);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    
    /**
     * Handler for the activity stopping.
     */
    @Override
    public void onStop()
    {
        // After David.removeActivity, the chat service is stopped only when
        // David.isAppInForeground returns false.
        super.onStop();
        
        David.removeActivity();
        
        Logger.e("APPLICATION IN FOREGROUND: " + David.isAppInForeground());
        if (!David.isAppInForeground())
        {
            StaticMethodsLocal.stopChatService(getApplicationContext());
        }

        EasyTracker.getInstance().activityStop(this);
    }
    
    @Override
    public void onPause()
    {
        Logger.enter();
        
        super.onPause();
    }
    
    /**
     * Stops the chat service, unregisters every receiver field, deletes temporary internal files
     * whose names begin with David_file_, and stores the current language as LastLanguage.
     */
    @Override
    public void onDestroy()
    {
        Logger.enter();
        
        super.onDestroy();
        
        StaticMethodsLocal.stopChatService(David.m_theApplicationContext);
        
        StaticMethods.unregisterBroadcastReceiver(this, m_broadcastReceiverSplashScreenStarted);
        StaticMethods.unregisterBroadcastReceiver(this, m_broadcastReceiverMessagesChanged);
        StaticMethods.unregisterBroadcastReceiver(this, m_broadcastReceiverUpdateArchiveFromDB);
        StaticMethods.unregisterBroadcastReceiver(this, m_networkStateChangedBroadcastReceiver);
        
        // Nulled so that a new activity instance creates its own network receiver in onCreate.
        m_networkStateChangedBroadcastReceiver = null;

        unregisterArchiveContentChangedBroadcastReceiver();
        unregisterFolderListChangedBroadcastReceiver();
        
        InternalFileAccessor.deleteFilesStartingWith("David_file_");
        
        m_preferences.setPreference("LastLanguage", m_settings.language);
    }
    
    /**
     * Restarts the chat service for the current archive and re-applies push use, then decides what
     * else to do on resume: nothing after a fatal error or when the skip flag is set; the login
     * dialog when settings are incomplete after the splash; otherwise a pending account selection
     * or the stored error, plus a deferred team chat screen.
     */
    @Override
    public void onResume()
    {
        Logger.enter();
        
        super.onResume();
        
        // The chat service is started only for an archive that has an id.
        if (m_currentArchive != null && m_currentArchive.m_lArchiveId != null)
        {
            StaticMethodsLocal.startChatService(getApplicationContext(), m_currentArchive, null);
        }
        
        StaticMethodsLocal.usePush(m_dbOperations, this);
        
        showInboxNotAccessibleToast();
        
        // This branch clears the skip flag, so it skips exactly one resume.
        if (m_fDSIsFatalError || m_fDontDoAnythingOnResume)
        {
            m_fDontDoAnythingOnResume = false;
        }
        else
        {
            if (!m_fSplashStillRunning && !m_settings.isComplete())
            {
                handleMissingAccountData();                
            }
            else
            {
                // Either the deferred account selection or the stored error is handled in a single
                // resume, not both.
                if (m_fStartSelectAccountActivity)
                {
                    startSelectAccountActivity();
                }
                else
                {
                    handleError();
                }
                
                // Until the splash is gone the flag stays set, and the version callback or a later
                // resume picks it up.
                if (m_fStartedFromTeamChatPushNotification)
                {
                    if (!m_fSplashStillRunning)
                    {
                        startTeamChatsSelectionActivity();
                        m_fStartedFromTeamChatPushNotification = false;
                    }
                }
                
                m_lvFolderList.requestFocus();
            }
        }
    }
    
    private void showInboxNotAccessibleToast()
    {
        if (!m_fSplashStillRunning && m_fShowInboxNotAccessibleToast)
        {
            m_fShowInboxNotAccessibleToast = false;
        } 
    }
    
    /**
     * The search key is swallowed. Back works through the panes in order: with no detail pane the
     * activity finishes; during a slide animation the key is ignored; a visible detail pane slides
     * away; next the message list may take the key by leaving action mode or search; only after
     * all of these does the activity finish.
     */
    @Override
    public boolean onKeyDown(int _keyCode, KeyEvent _event)
    {
        Logger.enter();
        
        Logger.d("Key pressed: " + _event.getDisplayLabel());

        boolean fHandled = false;
        
        if (_keyCode == KeyEvent.KEYCODE_SEARCH)
        {
            fHandled = true;
        }
        else if (_keyCode == KeyEvent.KEYCODE_BACK)
        {
            if (David.m_vRightFragment == null)
            {
                finishUpActivity();
                return false;
            }

            if (David.m_eDragStatus == globals.eDragStati.ANIMATION)
            {
                return false;
            }

            if (David.m_vRightFragment.getVisibility() == View.VISIBLE)
            {
                David.m_animRunnerRight.transformToMailViewPart1(false);
                return false;
            }

            Fragment messageListFragment = getSupportFragmentManager().findFragmentById(R.id.fMessageList);
            
            if (messageListFragment != null)
            {
                if (((MessageListFragment) messageListFragment).resetActionMode())
                {
                    return true;
                }

                if (((MessageListFragment) messageListFragment).pressBackFromSearchButton())
                {
                    return true;
                }
            }
            
            finishUpActivity();
        }
        
        return fHandled;
    }
    
    /**
     * Acts only when the orientation actually switches. Before the panes exist it builds them;
     * afterwards it only recomputes their widths.
     */
    @Override
    public void onConfigurationChanged(Configuration _newConfig) 
    {
        Logger.enter();

        super.onConfigurationChanged(_newConfig);
        
        boolean fIsInLandscape = false;
        int nOrientation = _newConfig.orientation;
        
        if (nOrientation == Configuration.ORIENTATION_LANDSCAPE)
        {
            fIsInLandscape = true;
        }
        
        if (m_fIsInLandscape != fIsInLandscape)
        {
            m_fIsInLandscape = fIsInLandscape;
            if (m_fHasBeenInitialized)
            {
                calculateFragmentMargins();
            }
            else
            {
                initializeFragmentAnimation();
            }
        }
    }
    
    /**
     * Handles request codes in stages. The splash (1) and the info page (5) first deal with the
     * wrong-version and error state. Then code 3, or code 2 after a fatal error, finishes the
     * activity. Every other code, including 1 and 5 when they did not return early, clears the
     * error flag before its own branch.
     */
    @Override
    protected void onActivityResult(int _nReturningActivityNumber, int _nResultCode, final Intent _dataIntent) 
    {
        Logger.enter();
        Logger.d("nReturningActivityNumber: " + String.valueOf(_nReturningActivityNumber) 
                 + " resultCode: " + String.valueOf(_nResultCode));

        // Splash screen
        if (_nReturningActivityNumber == 1)
        {
            // From now on, handleError and startSelectAccountActivity act at once instead of
            // deferring.
            m_fSplashStillRunning = false;

            StaticMethodsLocal.broadcastSplashScreenIsDone();

            // A wrong server version takes over; neither the error path nor the result code is
            // looked at.
            if (m_fWrongVersion)
            {
                showWrongVersionScreen();
                return;
            }

            handleError();

            // Any result other than RESULT_OK from the splash ends the app, after the error has
            // had its chance to show.
            if (_nResultCode != RESULT_OK)
            {
                finishUpActivity();
                return;
            }
        }

        // Info page
        if (_nReturningActivityNumber == 5)
        {
            if (m_fWrongVersion)
            {
                showWrongVersionScreen();
                return;
            }

            handleError();
        }        

        if (_nReturningActivityNumber == 3)
        {
            finishUpActivity();
        }
        else if (_nReturningActivityNumber == 2 && m_fDSIsFatalError)
        {
            finishUpActivity();
        }
        else
        {
            setErrorToShow(false);            
            
            // Local settings page
            if (_nReturningActivityNumber == 18)
            {
                // Result 1337 reads the tablet layout preference again and restarts the whole app.
                // Any other result applies language and settings changes in place.
                if (_nResultCode == 1337)
                {
                    David.m_fIsTablet = m_preferences.getPreference("PREF_IS_TABLET_LAYOUT", 
                                                                    David.m_fIsTablet);
                    
                    StaticMethodsLocal.restartApp(this);
                }
                else
                {
                    // Menu, title, root settings, language parser and folder list are refreshed in
                    // this order. The skip flag keeps the next onResume from running the error and
                    // login checks again.
                    createOptionsMenu();
                    
                    if (m_settings.language.equalsIgnoreCase("eng"))
                    {
                        m_tvViewTitle.setText("In");
                    }
                    else
                    {
                        m_tvViewTitle.setText("Eingang");
                    }

                    m_rootArchive.changeRootSettings();
                    David.resetLangParser();

                    refillFolderListView();
                    
                    m_fDontDoAnythingOnResume = true;
                }
            }
            else if (_nReturningActivityNumber == 19)
            {
                // A missing result intent counts as no relevant change.
                boolean fRelevantSettingsChanged = false;
                if (_dataIntent != null)
                {
                    fRelevantSettingsChanged = 
                        _dataIntent.getBooleanExtra("STR_INTENT_EXTRA_HAVE_RELEVANT_SETTINGS_CHANGED", false);
                }
                Logger.d("fRelevantSettingsChanged: " + fRelevantSettingsChanged);
                
                if (fRelevantSettingsChanged == false)
                {
                    if (_nResultCode == RESULT_CANCELED)
                    {
                        dismissProgressAnim();
                        
                        m_fDontDoAnythingOnResume = true;
                    }
                    
                    // With unchanged settings, the chat service is just started again, provided
                    // the account is complete and has been logged in.
                    if (m_settings.isComplete() && m_settings.hasBeenLoggedIn)
                    {
                        StaticMethodsLocal.startChatService(this, m_inboxArchive, m_lFeedsArchiveId);
                    }
                }
                else
                {
                    // The receiver is registered again because it unregisters itself after the
                    // first fully loaded tree.
                    registerFolderListChangedBroadcastReceiver();

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO)
                    {
                        AddressAccountsManager.setContactsVisibleForAccount(m_settings.addressAccountName);
                        
                        // Reset error state if saved
                        if (globals.eSyncStati.ERROR.ordinal() == 
                            m_preferences.getPreference("SyncStatus", globals.eSyncStati.UNKNOWN.ordinal()))
                        {
                            m_preferences.setPreference("SyncStatus", globals.eSyncStati.DONE.ordinal());
                        }
                    }
                    
                    // NOT_RUN_YET lets callbackNetworkIsAvailable start a new version check for
                    // the changed account.
                    David.m_eServerVersionOkStatus = David.eServerVersionOkStati.NOT_RUN_YET;
                    
                    // The global settings are copied into the existing m_settings object rather
                    // than replacing it.
                    Settings settings = StaticMethodsLocal.getGlobalSettings();
                    m_settings.fillCompletelyFromSettings(settings);
                    
                    // The message list is cleared before the tree is reloaded for the changed
                    // account.
                    m_archiveContentShower.showArchiveMessageList(null);
                    
                    createOptionsMenu();
                    
                    // Archivbaum neu laden
                    loadRoot(true);
                    resetInbox();
                    
                    // RESULT_OK starts the version check and folder loading. RESULT_CANCELED
                    // leaves the root as the current archive, with neither inbox nor feeds, and
                    // skips the next resume.
                    if (_nResultCode == RESULT_OK)
                    {
                        startEverythingAfterSettingsChanged();
                    }
                    else if (_nResultCode == RESULT_CANCELED)
                    {
                        m_inboxArchive = null;
                        m_lFeedsArchiveId = null;
                        m_currentArchive = m_rootArchive;                            
                        m_fDontDoAnythingOnResume = true;
                        
                        dismissProgressAnim();
                    }
                    else
                    {
                        Logger.e("Resultcode war nicht cancel und nicht ok!");
                    }
                    
                    // Any fragment in the details container is removed, with state loss allowed.
                    FragmentManager fm = getSupportFragmentManager();
                    FragmentTransaction ft = fm.beginTransaction();
                    Fragment prevFragment = fm.findFragmentById(R.id.rlDetails);

                    if (prevFragment != null)
                    {
                        ft.remove(prevFragment);
                        ft.commitAllowingStateLoss();
                    }                    
                }
            }
            else
            {
                // Address sync page
                if (_nReturningActivityNumber == 28)
                {
                    // The settings are refilled from a newly constructed Settings, and the
                    // in-memory password is put back afterwards, so it survives the reload.
                    String strPassword = m_settings.password;
                    Settings settings = new Settings();
                    
                    m_settings.fillCompletelyFromSettings(settings);
                    
                    m_settings.password = strPassword;
                }
                
                // Photo from gallery
                if (_nReturningActivityNumber == 36)
                {
                    // A pick without data returns without starting anything.
                    m_uriPhotoGallery = (_dataIntent != null) ? _dataIntent.getData() : null;

                    try
                    {
                        if (m_uriPhotoGallery == null)
                        {
                            return;
                        }
                        
                        // Opens the message editor with the picked image, a new cid and the
                        // photo-album action, under request code 7.
                        Intent intent = new Intent();
                        intent.putExtra("INTENT_EXTRA_PHOTO_MAIL_ATTACHMENT_URI", m_uriPhotoGallery);
                        intent.putExtra("INTENT_EXTRA_PHOTO_MAIL_ATTACHMENT_CID", 
                                        StaticMethodsLocal.getNewCid());
                        intent.putExtra("Action", globals.eRequestedActions.NEW_PHOTOALBEN_MAIL.ordinal());
                        intent.setClassName(David.m_theApplicationContext, NewMessageView.class.getName());
                        startActivityForResult(intent, 7);
                    }
                    catch (Exception _e)
                    {
                        Logger.e("Ausnahme 039_0004-1: ", _e);
                    }
                }

                // Photo from camera
                if (_nReturningActivityNumber == 35)
                {
                    try
                    {
                        if (m_uriCameraSnapshot == null)
                        {
                            return;
                        }
                        // The camera writes to the file chosen before capture; if that file does
                        // not exist, nothing happens.
                        File file = new File(m_uriCameraSnapshot.getPath());
                        if (file == null || !file.exists())
                        {
                            return;
                        }
                            
                        // Same launch as the gallery case, but with the photo-mail action.
                        Intent intent = new Intent();
                        intent.putExtra("INTENT_EXTRA_PHOTO_MAIL_ATTACHMENT_URI", m_uriCameraSnapshot);
                        intent.putExtra("INTENT_EXTRA_PHOTO_MAIL_ATTACHMENT_CID", 
                                        StaticMethodsLocal.getNewCid());
                        intent.putExtra("Action", globals.eRequestedActions.NEW_PHOTO_MAIL.ordinal());
                        intent.setClassName(David.m_theApplicationContext, NewMessageView.class.getName());
                        startActivityForResult(intent, 7);
                    }
                    catch (Exception _e)
                    {
                        Logger.e("Ausnahme 036_0002-1: ", _e);
                    }
                }
                
                // Scan
                if (_nReturningActivityNumber == 37)
                {
                    try
                    {
                        // Only the first result of a scan series creates the message; later rounds
                        // add attachments to the same one.
                        if (m_ScanMessage == null)
                        {
                            m_ScanMessage = new Message();
                            
                            Time tNow = new Time();
                            tNow.setToNow();

                            // The recipient is the first own address, falling back to the login
                            // name when there is no own address or it is empty.
                            if (David.m_settings.ownAddresses != null && David.m_settings.ownAddresses.length > 0)
                            {
                                m_ScanMessage.to = David.m_settings.ownAddresses[0];
                            }
                            
                            if (TextUtils.isEmpty(m_ScanMessage.to))
                            {
                                m_ScanMessage.to = David.m_settings.userName;
                            }

                            // The subject uses Time.format's strftime pattern: "Scan", then day,
                            // abbreviated month, year and time.
                            m_ScanMessage.subject = tNow.format("Scan %d %b %Y %H:%M:%S");
                            m_ScanMessage.tMinSRValues.setDoctype((byte) 2);
                            m_ScanMessage.isHTML = true;
                        }

                        // A gallery pick delivers its uri in the result intent and takes priority.
                        // Only without it is the camera snapshot file used, and only if the
                        // capture returned RESULT_OK and the file exists.
                        m_uriPhotoGallery = (_dataIntent != null) ? _dataIntent.getData() : null;

                        if (m_uriPhotoGallery != null)
                        {
                            Uri toCompare = m_uriPhotoGallery;
                            
                            // Gallery images larger than 1024 pixels on either side are scaled
                            // into a new time-named JPEG in external storage; the picked original
                            // is left untouched.
                            m_uriPhotoGallery = reduceImageSizeMax1024(m_uriPhotoGallery, false);
                        
                            // An unchanged uri means no scaled copy was made. addAttachment then
                            // does not flag the image as a snapshot; it keeps its cid.
                            if (toCompare.toString().equalsIgnoreCase(m_uriPhotoGallery.toString()))
                            {
                                addAttachment(m_uriPhotoGallery, false, StaticMethodsLocal.getNewCid());
                            }
                            else
                            {
                                addAttachment(m_uriPhotoGallery, true, StaticMethodsLocal.getNewCid());
                            }
                            
                            m_uriPhotoGallery = null;
                        }
                        else if (m_uriCameraSnapshot != null && _nResultCode == RESULT_OK &&
                                 new File(m_uriCameraSnapshot.getPath()).exists())
                        {
                            // Snapshot files are overwritten in place when scaled, and they are
                            // always flagged as snapshots.
                            m_uriCameraSnapshot = reduceImageSizeMax1024(m_uriCameraSnapshot, true);
                            addAttachment(m_uriCameraSnapshot, true, StaticMethodsLocal.getNewCid());
                            m_uriCameraSnapshot = null;
                        }
                        
                        // After each image the user is asked whether to add another. The first
                        // listener offers camera or gallery again, both returning as request 37
                        // and adding to the same message; the second listener sends the message.
                        StaticMethodsLocal.showLoadAnotherPhoto(this, new Handler(), new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                DialogInterface.OnClickListener oclChoosePhoto = new DialogInterface.OnClickListener()
                                {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which)
                                    {
                                        Time tNow = new Time();
                                        tNow.setToNow();
                                    
                                        Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
                                        // The capture file lies in the external storage root and
                                        // is named after the current time, with periods removed
                                        // from the formatted text.
                                        File file = new File(Environment.getExternalStorageDirectory(), 
                                                             tNow.format("Image-%d-%b-%Y-%H-%M-%S").replace(".", "") 
                                                             + ".jpg");

                                        Uri uriCameraSnapshot_2 = Uri.fromFile(file);
                                        intent.putExtra(MediaStore.EXTRA_OUTPUT,  uriCameraSnapshot_2);

                                        startActivityForResult(intent, 37);
                                        // Stored after the launch; the result is delivered later
                                        // on the UI thread, by which time the field is set.
                                        m_uriCameraSnapshot = uriCameraSnapshot_2;
                                    } 
                                };
                                
                                DialogInterface.OnClickListener oclChooseGallery = new DialogInterface.OnClickListener()
                                {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which)
                                    {
                                        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                                        startActivityForResult(intent, 37);
                                    }
                                };

                                StaticMethodsLocal.showCameraOrGallery(FragmentLayout.this, 
                                                                       new Handler(),
                                                                       oclChoosePhoto,
                                                                       oclChooseGallery);                                
                            }
                        },
                                                               new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                // m_bScanNotReady is true while a send is in flight, so a second
                                // tap cannot send again until callbackPutMessage clears it.
                                if (David.m_bScanNotReady)
                                {
                                    dialog.dismiss();
                                }
                                else
                                {
                                    David.m_bScanNotReady = true;
                                    
                                    if (m_msgActionPutMsg == null)
                                    {
                                        m_msgActionPutMsg = new MsgActionPutMsg(David.m_settings, FragmentLayout.this);
                                    }
                                            
                                    // The body is rebuilt from the attachments' cids right before
                                    // sending; the message field is then dropped, so the next scan
                                    // starts a new message.
                                    m_msgActionPutMsg.sendMessage(createHTMLLayoutForScanMessage(m_ScanMessage), 
                                                                  null, 
                                                                  null);
                                    // The sending dialog shows the number of attachments and stays
                                    // up until callbackPutMessage dismisses it.
                                    m_adScanSendingInProcess = StaticMethodsLocal.showScanSendingInProcess(FragmentLayout.this, 
                                                                                                           m_handler,
                                                                                                           m_ScanMessage.attachmentCount);
                                    m_ScanMessage = null;
                                } 
                            }
                        });

                    }
                    catch (Exception _e)
                    {
                        Logger.e("Ausnahme 039_0004-1: ", _e);
                    }
                }
            }
        }
    }
    
    /**
     * Replaces the message body with one image tag per non-null attachment, each pointing at that
     * attachment's cid. For cids A and B the body becomes <P><img src="cid:A"><br><P><img
     * src="cid:B"><br>; any earlier body text is overwritten.
     */
    private Message createHTMLLayoutForScanMessage(Message _ScanMessage)
    {
        Logger.enter();
        
        String strAttachmentImg = "";
        
        for (Attachment att : _ScanMessage.attachmentList)
        {
            if (att != null)
            {
                strAttachmentImg += "<P><img src=\"cid:" + att.m_strCameraSnapshotCid + "\"><br>";
            }
        }
        
        _ScanMessage.message = strAttachmentImg;
        
        return _ScanMessage;
    }
    
    /**
     * Decodes the image, from the file path for snapshots or through the content resolver
     * otherwise. If either side exceeds 1024 pixels, it is scaled uniformly to fit: 3000x2000
     * gives factors 0.341 and 0.512, the smaller one wins, and the result is about 1024x683. If
     * decoding, scaling or writing fails, the uri passed in is returned.
     */
    private Uri reduceImageSizeMax1024(Uri _uriImage, boolean _bSnapshot)
    {
        Logger.enter();
        
        int nBoundingSize = 1024;
        
        int width;
        int height;
        
        String path = "";
        
        Bitmap bitmap = null;
        
        if (_bSnapshot)
        {
            path = _uriImage.getPath();
            
            bitmap = BitmapFactory.decodeFile(path);
        }
        else
        {
            InputStream is = null;
            try
            {
                is = this.getContentResolver().openInputStream(_uriImage);
                
                bitmap = BitmapFactory.decodeStream(is);
            }
            catch (FileNotFoundException e)
            {
                e.printStackTrace();
            }
            finally
            {
                if (is != null)
                {
                    try
                    {
                        is.close();
                    }
                    catch (IOException e)
                    {
                        e.printStackTrace();
                    }
                }
            }
        }
        
        if (bitmap != null)
        {
            width = bitmap.getWidth();
            height = bitmap.getHeight();
            
            if (width > 1024 || height > 1024)
            {
                float xScale = (float) nBoundingSize / width;
                float yScale = (float) nBoundingSize / height;
                float scale = (xScale <= yScale) ? xScale : yScale;
                
                try 
                {
                    Matrix matrix = new Matrix();
                    matrix.postScale(scale, scale);
                    
                    Bitmap scaledBitmap = Bitmap.createBitmap(bitmap, 
                                                              0, 
                                                              0, 
                                                              width, 
                                                              height, 
                                                              matrix, 
                                                              true);

                    // Snapshots are rewritten in place as JPEG at quality 90. Other images go to a
                    // new file whose name is built from the current time with periods removed.
                    if (_bSnapshot)
                    {   
                        // Overwrite the snapshot file
                        FileOutputStream out = new FileOutputStream(path);
                        scaledBitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
                        out.close();
                    }
                    else
                    {
                        Time tNow = new Time();
                        tNow.setToNow();

                        File file = new File(Environment.getExternalStorageDirectory(), 
                                             tNow.format("CacheImage-%d-%b-%Y-%H-%M-%S").replace(".", "") 
                                             + ".jpg");
                        
                        path = file.getPath();
                        
                        FileOutputStream out = new FileOutputStream(file);
                        scaledBitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
                        out.close();
                    }

                    // The returned uri points at the written file; for snapshots this is the same
                    // path as before.
                    _uriImage = Uri.fromFile(new File(path));
                } 
                catch (Exception e) 
                {
                    e.printStackTrace();
                }
            }
        }
        
        return _uriImage;
    }
    
    /**
     * Wraps the image uri in a new Attachment and adds it to m_ScanMessage, which must already
     * exist; the request-37 path creates the message before calling this.
     */
    private void addAttachment(Uri _uriSelectedImage, boolean _fIsCameraSnapshot, String _strCameraSnapshotCid)
    {
        Logger.enter();
        
        Attachment attachment = new Attachment("in");
        
        attachment.setUri(David.m_theApplicationContext, _uriSelectedImage);
        
        // The snapshot flag is set only together with a non-empty cid; the cid is kept in every case.
        if (_fIsCameraSnapshot && !TextUtils.isEmpty(_strCameraSnapshotCid))
        {
            attachment.m_fIsCameraSnapshot = _fIsCameraSnapshot;
        }
        attachment.m_strCameraSnapshotCid = _strCameraSnapshotCid;
        
        m_ScanMessage.addLocalAttachment(attachment);
    }
    
    /**
     * Restarts loading after the account data changed. Both notifier timestamps are set to the
     * current server time, the inbox is assumed to exist again, the tree is reloaded with inbox or
     * root as current archive, and the version check starts the server side.
     */
    private void startEverythingAfterSettingsChanged()
    {
        Logger.enter();

        int nCurrentTime = (int) StaticMethods.getCurrentTimeAsServerTime();
        m_preferences.setPreference("NotifierLastChangedTime", nCurrentTime);
        m_preferences.setPreference("NotifierTickerLastChangedTime", nCurrentTime);
        
        m_fInboxArchiveExists = true;

        loadRoot(true);
        
        if (m_inboxArchive == null)
        {
            m_currentArchive = m_rootArchive;                            
        }
        else
        {
            m_currentArchive = m_inboxArchive;
        }
        
        // Dropping the old entry list action means stopNetworking no longer reaches it.
        m_msgActionEntryList = null;
        
        if (m_rootArchive.isRootFullyLoaded())
        {
            // Don't get subfolders of root again -> Broadcast
            StaticMethodsLocal.broadcastFolderListChanged(true, -2, 200);
        }
        
        checkVersion();
    }
    
    /**
     * Deletes every stored message without a password. Used on a first start with incomplete
     * settings and after relevant settings changes.
     */
    private void resetInbox()
    {
        m_dbOperations.deleteAllMessagesWithNoPassword();
    }
    
    /**
     * Creates the options menu
     */
    @Override
    public boolean onCreateOptionsMenu(Menu _menu)
    {
        // Keeps the menu so that createOptionsMenu can rebuild it later, for example after the
        // language changed in the local settings.
        Logger.enter();
        
        super.onCreateOptionsMenu(_menu);
        
        m_menu = _menu;
        
        createOptionsMenu();
        
        return true;
    }
    
    /**
     * Handler on pressing the menu button
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem _menuItem)
    {
        // Item id 6, the Quit entry added by createOptionsMenu, is the only one handled.
        Logger.enter();
        
        super.onOptionsItemSelected(_menuItem);
        
        boolean fHandled = false;
        
        switch (_menuItem.getItemId())
        {
            // Quit
            case 6:
                finishUpActivity();
                fHandled = true;
                break;
            default:
                fHandled = false;
                break;
        }
        
        return fHandled;
    }
    
    @Override
    public void onOptionsMenuClosed(Menu _menu)
    {
        super.onOptionsMenuClosed(_menu);
    }
    
    /**
     * Group 0 is removed before adding, so repeated calls replace the Quit item instead of adding
     * another. The method does nothing before the menu exists.
     */
    private void createOptionsMenu()
    {
        Logger.enter();
        
        if (m_menu != null)
        {
            m_menu.removeGroup(0);
            
            if (m_settings.language.equalsIgnoreCase("eng"))
            {
                m_menu.add(0, 6, 6, "Quit");
            }
            else
            {
                m_menu.add(0, 6, 6, "Beenden");
            }
        }
    }
    
    /**
     * Receives the server version result. View work is wrapped in runOnUiThread. Error 11 with
     * HTTP 200 is treated as success, HTTP 505 as an unsupported server version, and anything else
     * goes to error handling.
     */
    @Override
    public void callbackCheckServerVersionResult(final int _nErrorCode, final int _nHttpResponseCode)
    {
        Logger.enter();
        Logger.d("_nErrorCode: " + David.getNetworkError().getNetworkErrorCodeName(_nErrorCode) 
                 + " _nHttpResponseCode: " + _nHttpResponseCode);
        
        if (_nErrorCode == 11 && _nHttpResponseCode == 200)
        {
            Logger.d("Server-Version war ok!");
            
            runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    StaticMethodsLocal.broadcastSplashScreenUpdateProgress(20);
                    
                    David.m_eServerVersionOkStatus = David.eServerVersionOkStati.YES;

                    // If the root lists sub-archives that were not fetched yet, the list is
                    // emptied and one server request is counted; the folder-list receiver finishes
                    // when its broadcast arrives. Otherwise a new tree comparer runs in the
                    // background and the counts are refreshed.
                    if (m_rootArchive.hasSubArchives() && !m_rootArchive.haveSubArchivesBeenLoaded())
                    {
                        m_alArchives.clear();
                        m_lvFolderList.invalidateViews();
                        m_rootArchive.getSubArchivesFromServer();
                        m_nCallsToGetSubArchives++;
                    }
                    else
                    {
                        stopArchiveTreeComparer();
                    
                        m_archiveTreeComparer = new ArchiveTreeComparer(m_handler, m_settings);
                        TaskExecutor.executeAsynchronous(m_archiveTreeComparer);

                        StaticMethodsLocal.broadcastFolderListChanged(true, -2, 200, false);
                        
                        // Without an inbox the splash is told to end here. Otherwise the inbox
                        // counts are refreshed, and so are those of the current archive when it is
                        // a different, non-root archive.
                        if (m_inboxArchive == null)
                        {
                            StaticMethodsLocal.broadcastSplashScreenEnd(m_handler);
                        }
                        else
                        {
                            if (m_currentArchive != null && m_currentArchive.m_parentArchive != null &&
                                !TextUtils.equals(m_inboxArchive.m_strFromPath, m_currentArchive.m_strFromPath))
                            {
                                m_currentArchive.updateEntryCountAndList(true);
                            }
                            
                            m_inboxArchive.updateEntryCountAndList(true);
                        }
                        
                        // Update the top bar buttons of the message list after the version check
                        Fragment messageListFragment = getSupportFragmentManager().findFragmentById(R.id.fMessageList);
                        if (messageListFragment != null)
                        {
                            ((MessageListFragment)messageListFragment).setTopBarButtonsAfterCheckVersion();
                        }
                    }

                    // The notice about the push service is raised once per account: the flag is
                    // set and stored right after.
                    if (!m_settings.hasBeenNotifiedAboutNewerVersion)
                    {
                        m_strDSTitle = "david®";
                        m_strDSMessage = "Die Version der von Ihnen verwendeten WebBox ist zu "
                                         + "alt für die Nutzung des Push-Service.";
                        
                        m_fDSIsFatalError = false;
                        
                        showMessageAndFinishActivity();
                    
                        m_settings.hasBeenNotifiedAboutNewerVersion = true;
                        m_dbOperations.setHasBeenNotifiedAboutNewerVersion(m_settings);
                    }
                    
                    // The chat service is started with the inbox and feeds ids after each
                    // successful check, including while folders are still being fetched.
                    StaticMethodsLocal.startChatService(FragmentLayout.this, m_inboxArchive, m_lFeedsArchiveId);
                    
                    if (m_fStartedFromTeamChatPushNotification)
                    {
                        if (!m_fSplashStillRunning)
                        {
                            m_fStartedFromTeamChatPushNotification = false;
                            
                            startTeamChatsSelectionActivity();
                        }
                    }
                }
            });
        }
        else if (_nHttpResponseCode == 505)
        {
            // Marks the server version as unsupported and shows the wrong-version screen through
            // the handler.
            David.m_eServerVersionOkStatus = David.eServerVersionOkStati.NO;
            
            showWrongVersionScreenAsync();
        }
        else
        {
            // Other failures are reported through the handler. Unless the code is 13, a known
            // inbox is still shown in the message list.
            handleErrorAsync(_nErrorCode, _nHttpResponseCode);
            
            if (m_inboxArchive != null && _nErrorCode != 13)
            {
                runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        Fragment messageListFragment = getSupportFragmentManager().findFragmentById(R.id.fMessageList);
                        if (messageListFragment != null)
                        {
                            ((MessageListFragment) messageListFragment).showArchiveMessageList(m_inboxArchive);
                        }
                    }
                });
            }
        }
    }
    
    /**
     * Rebuilds m_alArchives in place: the tree's sub-archives first, then headers and special
     * entries, then each item's m_nPositionInListView is set to its index. If the list was
     * scrolled and grew, the selection moves to the old first row plus 2; for example, first row 5
     * with 12 rows growing to 15 selects row 7. The highlight follows the current archive's new
     * position.
     */
    private void refillFolderListView()
    {
        Logger.enter();
        
        int nFirstPos = m_lvFolderList.getFirstVisiblePosition();
        int nPreviousLength = m_alArchives.size();

        m_alArchives.clear();
        
        m_rootArchive.addSubArchivesToListView(m_alArchives, true);
        addSpecialArchives(m_alArchives);
        
        for (int i = 0; i < m_alArchives.size(); i++)
        {
            m_alArchives.get(i).m_nPositionInListView = i;
        }
        
        int nNewLength = m_alArchives.size();
        
        m_lvFolderList.invalidateViews();
        
        if (nFirstPos > 0 && nPreviousLength < nNewLength)
        {
            m_lvFolderList.setSelection(nFirstPos + 2);
        }
            
        if (m_currentArchive != null)
        {
            m_nLastSelectedListItem = m_currentArchive.m_nPositionInListView;
        }
    }
    
    /**
     * Puts a "Folders" header at index 0 and appends an "Other" header followed by the special
     * entries. TeamChat appears only when the server supports chat and the account is complete and
     * logged in; then Accounts and Configuration; Address Import only with address sync on and a
     * logged-in account; and Info. Each entry gets its own fixed fromPath value.
     */
    private void addSpecialArchives(ArrayList<ArchiveTreeItem> _alArchives)
    {
        Logger.enter();
         
        ArchiveTreeItem folderHeaderItem = new ArchiveTreeItem(m_rootArchive);
        
        if (TextUtils.equals(m_settings.language, "eng"))
        {
            folderHeaderItem.m_strName = "Folders";
        }
        else
        {
            folderHeaderItem.m_strName = "Ordner";
        }
        
        folderHeaderItem.m_eArchiveType = ArchiveTreeItem.eArchiveTypes.HEADER;
        folderHeaderItem.m_strFromPath = "lasdkjfasldfjlasdoiaernmweno1";
        // The header goes into m_alArchives, while the other entries go into the parameter; the
        // one caller passes m_alArchives, so both are the same list.
        m_alArchives.add(0, folderHeaderItem);
        
        ArchiveTreeItem specialHeaderItem = new ArchiveTreeItem(m_rootArchive);
        
        if (TextUtils.equals(m_settings.language, "eng"))
        {
            specialHeaderItem.m_strName = "Other";
        }
        else
        {
            specialHeaderItem.m_strName = "Sonstiges";
        }
        
        specialHeaderItem.m_eArchiveType = ArchiveTreeItem.eArchiveTypes.HEADER;
        specialHeaderItem.m_strFromPath = "lasdkjfasldfjlasdoiaernmweno2";
        _alArchives.add(specialHeaderItem);
        
        if (!StaticMethodsLocal.isServerTooOldForChat(m_settings))
        {
            if (m_settings.isComplete() && m_settings.hasBeenLoggedIn == true)
            {
                // Don't show TeamChat, if there is no login yet
                ArchiveTreeItem teamchatItem = new ArchiveTreeItem(m_rootArchive);
                
                if (TextUtils.equals(m_settings.language, "eng"))
                {
                    teamchatItem.m_strName = "TeamChat";
                }
                else
                {
                    teamchatItem.m_strName = "TeamChat";
                }
                
                teamchatItem.m_eArchiveType = ArchiveTreeItem.eArchiveTypes.TEAMCHAT;
                teamchatItem.m_fHasSubArchives = true;
                teamchatItem.m_nIconResource = R.drawable.ordner_teamchat;
                teamchatItem.m_strFromPath = "lasdkjfasldfjlasdoiaernmweno3";
                
                _alArchives.add(teamchatItem);
            }
        }
        
        ArchiveTreeItem kontenItem = new ArchiveTreeItem(m_rootArchive);
        
        if (TextUtils.equals(m_settings.language, "eng"))
        {
            kontenItem.m_strName = "Accounts";
        }
        else
        {
            kontenItem.m_strName = "Konten";
        }
        
        kontenItem.m_eArchiveType = ArchiveTreeItem.eArchiveTypes.ACCOUNT;
        kontenItem.m_fHasSubArchives = true; // für das (>)-Zeichen
        kontenItem.m_nIconResource = R.drawable.ordner_konten;
        kontenItem.m_strFromPath = "lasdkjfasldfjlasdoiaernmweno4";
        
        _alArchives.add(kontenItem);
        
        ArchiveTreeItem einstellungenItem = new ArchiveTreeItem(m_rootArchive);
        
        if (TextUtils.equals(m_settings.language, "eng"))
        {
            einstellungenItem.m_strName = "Configuration";
        }
        else
        {
            einstellungenItem.m_strName = "Konfiguration";
        }
        
        einstellungenItem.m_eArchiveType = ArchiveTreeItem.eArchiveTypes.CONFIG;
        einstellungenItem.m_fHasSubArchives = true;
        einstellungenItem.m_nIconResource = R.drawable.ordner_konfiguration;
        einstellungenItem.m_strFromPath = "lasdkjfasldfjlasdoiaernmweno5";
        
        _alArchives.add(einstellungenItem);
        
        if (m_settings.enableAddressSync && m_settings.isComplete() && m_settings.hasBeenLoggedIn)
        {
            ArchiveTreeItem syncItem = new ArchiveTreeItem(m_rootArchive);
            
            if (TextUtils.equals(m_settings.language, "eng"))
            {
                syncItem.m_strName = "Address Import";
            }
            else
            {
                syncItem.m_strName = "Adressimport";
            }
            
            syncItem.m_eArchiveType = ArchiveTreeItem.eArchiveTypes.ADDRESS_SYNC;
            syncItem.m_fHasSubArchives = true;
            syncItem.m_nIconResource = R.drawable.ordner_sync;
            syncItem.m_strFromPath = "lasdkjfasldfjlasdoiaernmweno7";
            
            _alArchives.add(syncItem);
        }
        
        //init info archive item
        ArchiveTreeItem infoItem = new ArchiveTreeItem(m_rootArchive);
        infoItem.m_strName = "Info";
        infoItem.m_eArchiveType = ArchiveTreeItem.eArchiveTypes.INFO;
        infoItem.m_fHasSubArchives = true;
        infoItem.m_nIconResource = R.drawable.ordner_info;
        infoItem.m_strFromPath = "lasdkjfasldfjlasdoiaernmweno8";
        
        _alArchives.add(infoItem);        
    } 
    
    /**
     * Starts SplashScreen for result with request code 1, from a new thread. Its return is handled
     * in onActivityResult, which clears m_fSplashStillRunning.
     */
    public void showSplashScreen(final Activity _activity, final boolean _fOnTimerOnly)
    {
        Logger.enter();
        
        final Intent intent = new Intent();
        intent.setClass(_activity, SplashScreen.class);
        intent.putExtra("_fOnTimerOnly", _fOnTimerOnly);
        
        Thread threadSplashScreen = new Thread()
        {
            @Override
            public void run()
            {
                try
                {
                    _activity.startActivityForResult(intent, 1);
                }
                catch (Exception _e)
                {
                    Logger.e("Ausnahme 036_0003: ", _e);
                }
            }
        };
        
        threadSplashScreen.start();
    }    
    
    /**
     * Posts handleError to the activity's handler, so background callbacks can trigger it.
     */
    protected void handleErrorAsync()
    {
        m_handler.post(new Runnable()
        {
            @Override
            public void run()
            {
                handleError();
            }
        });        
    }
    
    /**
     * Posts handleError(int, int) with the given error and HTTP codes through the handler.
     */
    private void handleErrorAsync(final int _nErrorCode, final int _nHttpResponseCode)
    {
        m_handler.post(new Runnable()
        {
            @Override
            public void run()
            {
                handleError(_nErrorCode, _nHttpResponseCode);
            }
        });        
    }
    
    /**
     * Maps a network error to a reaction. Code 13 is only logged. HTTP 401 or 404 with any code
     * other than -2 opens account selection with the second message line and the authentication
     * flag. Code -2 is logged as unexpected. Every other case stores title and message and shows
     * them: a one-entry message gets the default title, two entries are title and message, and any
     * other length shows nothing.
     */
    private void handleError(final int _nErrorCode, final int _nHttpResponseCode)
    {      
        String[] straErrorMessage;
        
        if (_nErrorCode == 13)
        {
            Logger.d("Abbruch!");
        }
        else
        {
            straErrorMessage = David.getNetworkError().getNetworkErrorMessage(_nErrorCode, 
                                                                              _nHttpResponseCode);
            
            if (_nErrorCode != -2 &&
                (_nHttpResponseCode == 401 || _nHttpResponseCode == 404))
            {
                startSelectAccountActivity(true, straErrorMessage[1], true);
            }
            else if (_nErrorCode == -2)
            {
                Logger.e("Warum wurde die Methode aufgerufen, obwohl (_nErrorCode == CONNECTION_OK) ist?");
            }
            else
            {
                setErrorToShow(true);
                
                Logger.e("_nErrorCode: " + David.getNetworkError().getNetworkErrorCodeName(_nErrorCode) 
                         + " _nHttpResponseCode: " + String.valueOf(_nHttpResponseCode));
                
                if (straErrorMessage.length == 1)
                {
                    m_strDSTitle = "david®";
                    m_strDSMessage = straErrorMessage[0] + "\n";
                }
                else if (straErrorMessage.length == 2)
                {
                    m_strDSTitle = straErrorMessage[0];
                    m_strDSMessage = straErrorMessage[1] + "\n";
                }
                else
                {
                    return;
                }
                
                m_fDSIsFatalError = false;

                // A dialog is forced only when an inbox is expected but not loaded yet; otherwise
                // showing depends on the fatal flag, which is false here.
                if (m_fInboxArchiveExists && m_inboxArchive == null)
                {
                    handleError(true);
                }
                else
                {
                    handleError(false);
                }
            }
        }
    }
    
    /**
     * Setting the flag also tells the splash screen to end, so the error can be shown once request
     * 1 returns.
     */
    private void setErrorToShow(boolean _fErrorToShow)
    {
        Logger.enter();
     
        m_fErrorToShow = _fErrorToShow;
        if (m_fErrorToShow)
        {
            StaticMethodsLocal.broadcastSplashScreenEnd(true);
        }
    }
    
    private void handleError()
    {
        handleError(false);
    }
    
    /**
     * While the splash runs it is only told to end; once it has returned, the stored message is
     * shown. Errors raised during the splash are therefore shown by the handleError call in
     * onActivityResult.
     */
    private void handleError(boolean _fShowDialog)
    {
        Logger.enter();
        
        if (m_fErrorToShow && m_fSplashStillRunning == true)
        {
            // Ladeanimation ausblenden
            StaticMethodsLocal.broadcastSplashScreenEnd(true);
        }
        
        if (!m_fSplashStillRunning && m_fErrorToShow)
        {
            showMessageAndFinishActivity(_fShowDialog);
        }
    }
    
    private void showMessageAndFinishActivity()
    {
        showMessageAndFinishActivity(false);
    }
    
    /**
     * Clears the error flag, falls back to the default title, and hides the progress bar.
     * MessageDialogActivity is opened from a new thread only for a fatal error or when a dialog is
     * requested; fatal messages use request code 2, so their return finishes this activity.
     */
    private void showMessageAndFinishActivity(boolean _fShowDialog)
    {
        Logger.enter();
        
        setErrorToShow(false);
        
        if (m_strDSTitle == null || m_strDSTitle.length() <= 0)
        {
            m_strDSTitle = "david®";
        }
        
        dismissProgressAnim();

        if (m_fDSIsFatalError || _fShowDialog)
        {
            final Intent intent = new Intent();
            intent.setClassName(getApplicationContext(), MessageDialogActivity.class.getName());

            intent.putExtra("STR_INTENT_EXTRA_MESSAGE", m_strDSMessage);
            intent.putExtra("IntentTitel", m_strDSTitle);
            intent.putExtra("LEFT_ICON_ID", android.R.drawable.ic_dialog_alert);
            
            Thread thread = new Thread()
            {
                @Override
                public void run()
                {
                    try
                    {
                        if (m_fDSIsFatalError)
                        {
                            startActivityForResult(intent, 2);
                        }
                        else
                        {
                            startActivity(intent);
                        }
                    }
                    catch (Exception _e)
                    {
                        Logger.e("Ausnahme 036_0004: ", _e);
                    }
                }
            };
            
            thread.start();
            
            // The dialog covers this activity, so the resume that follows it is skipped once.
            m_fDontDoAnythingOnResume = true;
        }
    }    
        
    protected void showProgressAnimAsync()
    {
        m_handler.post(new Runnable()
        {
            @Override
            public void run()
            {
                showProgressAnim();
            }
        });        
    }
    
    /**
     * Visibility changes only on the first call, until dismissProgressAnim resets the flag.
     */
    private void showProgressAnim()
    {
        Logger.enter();
        
        if (m_fProgressDialogShown == false)
        {
            m_fProgressDialogShown = true;
            
            m_pbProgress.setVisibility(View.VISIBLE);
        }
    }
    
    protected void dismissProgressAnimAsync()
    {
        m_handler.post(new Runnable()
        {
            @Override
            public void run()
            {
                dismissProgressAnim();
            }
        });        
    }
    
    /**
     * The progress bar is still null when a fatal database error occurs early in onCreate, hence
     * the check.
     */
    private void dismissProgressAnim()
    {
        Logger.enter();

        if (m_pbProgress != null)
        {
            m_pbProgress.setVisibility(View.GONE);
            m_fProgressDialogShown = false;
        }
    }
    
    /**
     * Stops chat, tree comparison and message networking, stores the arguments, marks the request
     * as pending and ends the splash. The screen opens now if the splash is gone; otherwise
     * onResume opens it after request 1 returns.
     */
    private void startSelectAccountActivity(boolean _fShowMessage, String _strMessage, boolean _fAuthenticationError)
    {
        Logger.enter();
        
        ChatService.actionStop(this);
        
        stopArchiveTreeComparer();
        stopNetworking();

        m_fSelectAccountShowMessage = _fShowMessage;
        m_strSelectAccountMessage = _strMessage;
        m_fSelectAccountAuthenticationError = _fAuthenticationError;
        m_fStartSelectAccountActivity = true;

        // Ladeanimation ausblenden
        StaticMethodsLocal.broadcastSplashScreenEnd(true);
        
        if (!m_fSplashStillRunning)
        {
            startSelectAccountActivity();
        }
    }
    
    /**
     * Consumes the pending request once. The authentication flag is reset after use; message and
     * show flag remain until the next request overwrites them.
     */
    private void startSelectAccountActivity()
    {
        if (m_fStartSelectAccountActivity)
        {
            m_fStartSelectAccountActivity = false;
            
            SelectAccountView.startActivity(this, 
                                            m_fSelectAccountShowMessage, 
                                            m_strSelectAccountMessage,
                                            m_fSelectAccountAuthenticationError);
            
            m_fSelectAccountAuthenticationError = false;
        }
    }
    
    private void showWrongVersionScreenAsync()
    {
        m_handler.post(new Runnable()
        {
            @Override
            public void run()
            {
                showWrongVersionScreen();
            }
        });        
    }
    
    /**
     * Puts the server address in place of the xyz placeholder in the text for the current
     * language, then sends the user to account selection with that message, without the
     * authentication flag.
     */
    private void showWrongVersionScreen()
    {
        Logger.enter();
        m_fWrongVersion = false;
        
        String strMessage;
        if (m_settings.language.equalsIgnoreCase("eng"))
        {
            strMessage = "david® SiteCare™ is not activated on server xyz, which is required for this software to run.";
            strMessage = strMessage.replace("xyz", m_settings.serverIp);
        }
        else
        {
            strMessage = "Auf dem Server xyz ist david® SiteCare™ nicht aktiviert, " +
                         "was für den Betrieb dieser Software erforderlich ist.";
            strMessage = strMessage.replace("xyz", m_settings.serverIp);
        }

        startSelectAccountActivity(true, strMessage, false);
    }
    
    /**
     * Request 18. Its result either restarts the app or refreshes the language-dependent views.
     */
    private void loadLocalSettingsPage()
    {
        Logger.enter();
        
        Intent intent = new Intent();
        intent.setClass(this, EditLocalSettingsView.class);
        
        startActivityForResult(intent, 18);
    }
    
    /**
     * Builds the URL from the scheme (https when ssl is on), server address, port and user
     * archive, followed by a fixed archive.ini path. It is opened in WebContentView under request
     * 29, with the finish string "server".
     */
    private void loadServerSettingsPage()
    {
        Logger.enter();
        
        Intent intent = new Intent();
        intent.setClass(this, WebContentView.class);

        String strUrl;
        if (m_settings.ssl == true)
        {
            strUrl = "https://";
        }
        else
        {
            strUrl = "http://";
        }
        strUrl += m_settings.serverIp + ":" + String.valueOf(m_settings.port) + "/" + m_settings.getUserArchive()
                  + "/(editini)/archive.ini!ownApp=1";
        
        intent.putExtra("INTENT_EXTRA_NAME_URL", strUrl);
        
        Logger.toImplement("Richtigen StopString uebergeben");
        
        intent.putExtra("INTENT_EXTRA_NAME_FINISH_UP_ON_STRING", "server");
        
        startActivityForResult(intent, 29);
    }
    
    /**
     * Request 5. On return, the wrong-version and error checks run as they do after the splash.
     */
    private void loadInfoPage()
    {
        Logger.enter();
        
        Intent intent = new Intent();
        intent.setClass(this, AppInfoView.class);
        
        startActivityForResult(intent, 5);
    }
    
    /**
     * Opens team chat selection without a result; startTeamChatsSelectionActivity builds the same
     * intent.
     */
    private void loadTeamChatPage()
    {
        Logger.enter();
        
        Intent intent = new Intent(this, TeamChatsSelectionView.class);
        
        startActivity(intent);
    }
    
    /**
     * Request 28. On return, the settings are reloaded while the in-memory password is kept.
     */
    private void loadAddressSyncPage()
    {
        Logger.enter();
        
        Intent intent = new Intent();
        intent.setClass(this, AddressSyncView.class);
        
        startActivityForResult(intent, 28);
    }

    private void startTeamChatsSelectionActivity()
    {
        Logger.enter();
        
        Intent intent = new Intent(this, TeamChatsSelectionView.class);
        
        startActivity(intent);
    }
    
    /**
     * Skips while a checker is still running. Otherwise it shows progress, stops the previous
     * checker's networking, and starts a new FullVersionChecker with the global settings; this
     * activity receives its result through the ICallbackFullVersionChecker methods.
     */
    private void checkVersion()
    {
        Logger.enter();
        
        if (m_checkVersion != null && m_checkVersion.m_fRunning)
        {
            Logger.w("VersionCheck lief schon!");
        }
        else
        {
            showProgressAnim();
            
            if (m_checkVersion != null)
            {
                m_checkVersion.stopNetworking();
            }
            
            m_checkVersion = new FullVersionChecker(this, StaticMethodsLocal.getGlobalSettings());
            m_checkVersion.checkVersion();
        }
    }
    
    /**
     * Stops the entry list and delete actions only while they run, and stops the shared background
     * body downloader whenever one exists.
     */
    private void stopNetworking()
    {
        Logger.enter();
        
        if (m_msgActionEntryList != null && m_msgActionEntryList.m_fRunning)
        {
            m_msgActionEntryList.stopNetworking();
        }
    
        if (m_msgActionDeleteEntry != null && m_msgActionDeleteEntry.m_fRunning)
        {
            m_msgActionDeleteEntry.stopNetworking();
        }
        
        if (David.m_messageBodyBackgroundDownloader != null)
        {
            David.m_messageBodyBackgroundDownloader.stopNetworking();
        }
    }
    
    /**
     * Stops and forgets the comparer; a new one is created after each successful version check.
     */
    private void stopArchiveTreeComparer()
    {
        Logger.enter();

        if (m_archiveTreeComparer != null)
        {
            m_archiveTreeComparer.stop();
        }
        
        m_archiveTreeComparer = null;
    }
    
    /**
     * Stops the root's server requests and forgets all pending folder-list calls, so the receiver
     * treats the next broadcast as the last of its batch.
     */
    private void stopNetworkingFolderList()
    {
        Logger.enter();
        
        if (m_rootArchive != null)
        {
            m_rootArchive.stopNetworking();
        }

        m_nCallsToGetSubArchives = 0;
    }
    
    /**
     * Chooses the next step after the first folder load. It waits while the root is still loading,
     * asks for login data when settings are incomplete, and reruns the version check if the root
     * is not fully loaded. Otherwise it fetches missing sub-archives, keeps progress visible while
     * requests are pending, or refills the list.
     */
    private void switchToFoldersNative()
    {
        Logger.enter();
        
        if (m_rootArchive.isStillLoadingFirstTime())
        {
            Logger.e("Root laedt noch!!!");
        }
        else if (!m_settings.isComplete() && !m_fDontDoAnythingOnResume)
        {
            handleMissingAccountData();
        }
        else if (!m_rootArchive.isRootFullyLoaded())
        {
            Logger.e("Root laedt nicht mehr, aber ist auch nicht voll geladen, fuehre checkVersion() aus");
            
            checkVersion();
        }
        else
        {
            dismissProgressAnimAsync();
            stopNetworking();
            
            if (!m_rootArchive.haveSubArchivesBeenLoaded())
            {
                showProgressAnim();
                
                m_rootArchive.getSubArchivesFromServer();
                m_nCallsToGetSubArchives++;
            }
            else if (m_nCallsToGetSubArchives > 0)
            {
                showProgressAnim();  
            }
            else
            {
                refillFolderListView();
            }
        }
    }
    
    /**
     * Stops every network user, the chat service and the comparer, and resets the app-wide running
     * and version flags so the next start checks the server again; then it finishes.
     */
    @Override
    public void finishUpActivity()
    {
        Logger.enter();

        dismissProgressAnim();
        stopNetworking();
        stopNetworkingFolderList();
        ChatService.actionStop(this);
        
        stopArchiveTreeComparer();
        
        if (m_checkVersion != null && m_checkVersion.m_fRunning)
        {
            m_checkVersion.stopNetworking();
        }
        
        David.m_fIsAppRunning = false;
        David.m_eServerVersionOkStatus = David.eServerVersionOkStati.NOT_RUN_YET;
        
        finish();
    }
    
    /**
     * -99 marks a missing extra. The update is forwarded only when all five counters are present;
     * the fromPath may still be null.
     */
    private class MessagesChangedBroadcastReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context _context, Intent intent)
        {
            Logger.enter();
            
            // Extract data included in the Intent
            boolean fUpdate = intent.getBooleanExtra("_fUpdate", false);
            int nNewInDbCount = intent.getIntExtra("_nNewInDbCount", -99);
            int nError = intent.getIntExtra("_nError", -99);
            int nHttpResponseCode = intent.getIntExtra("_nHttpResponseCode", -99);
            int nTotalEntryCount = intent.getIntExtra("_nTotalEntryCount", -99);
            int nUnreadMessages = intent.getIntExtra("_nUnreadMessages", -99);
            String strFromPath = intent.getStringExtra("INTENT_EXTRA_NAME_FROM_PATH");

            if (nNewInDbCount != -99 && nError != -99 && nHttpResponseCode != -99 &&
                nTotalEntryCount != -99 && nUnreadMessages != -99)
            {            
                broadcastFromNotifierService(fUpdate, 
                                             nNewInDbCount, 
                                             nError, 
                                             nHttpResponseCode, 
                                             nTotalEntryCount, 
                                             nUnreadMessages,
                                             strFromPath);
            }
        }
    }
    
    /**
     * Leaves action mode first, then opens CalendarView (request 30) for the calendar special
     * archive when that archive has an id. Without complete login data the login dialog opens
     * instead; a logged-in account without the archive gets a centred toast.
     */
    public void showCalendar()
    {
        Logger.enter();
        
        Fragment messageListFragment = getSupportFragmentManager().findFragmentById(R.id.fMessageList);
        if (messageListFragment != null)
        {
            ((MessageListFragment) messageListFragment).resetActionMode();
        }
        
        if (m_settings.isComplete() && m_settings.hasBeenLoggedIn == true)
        {
            boolean fShowErrorMessage = true;

            if (m_rootArchive != null)
            {
                ArchiveTreeItem ati = m_rootArchive.GetSpecialArchiveFromSubArchives(ArchiveTreeItem.eSpecialArchiveTypes.SPA_CAL);
                if (ati != null && ati.m_lArchiveId != null)
                {
                    Intent intent = new Intent();
                    intent.setClassName(David.m_theApplicationContext, CalendarView.class.getName());
                    intent.putExtra("lArchiveId", ati.m_lArchiveId);
                    startActivityForResult(intent, 30);
                    fShowErrorMessage = false;
                }
            }
            
            if (fShowErrorMessage)
            {
                Toast toast = Toast.makeText(this,
                                             "Das Kalenderarchiv wurde noch nicht geladen oder der Kalender" +
                                             " ist nicht freigegeben.", 
                                             Toast.LENGTH_LONG);
                
                toast.setGravity(Gravity.CENTER, 0, 0);  
                toast.show();
            }
        }
        else
        {
            handleMissingAccountData();
        }
    }

    /**
     * Runs on the handler. WARNING shows a non-fatal message dialog; STOP shows a fatal one that
     * ends the activity on return; other statuses are only logged.
     */
    @Override
    public void callbackCheckClientVersionResult(final globals.eVersionCheckStati _eVersionCheckStatus, final String _strMessage) 
    {
        Logger.enter();
        
        m_handler.post(new Runnable()
        {
            @Override
            public void run()
            {
                Logger.enter();
                
                m_strDSTitle = "david®";
                
                if (_eVersionCheckStatus == globals.eVersionCheckStati.WARNING)
                {
                    m_strDSMessage = _strMessage;
                    m_fDSIsFatalError = false;
                    
                    showMessageAndFinishActivity(true);
                }
                else if (_eVersionCheckStatus == globals.eVersionCheckStati.STOP)
                {
                    m_strDSMessage = _strMessage;
                    m_fDSIsFatalError = true;
                    
                    showMessageAndFinishActivity();
                }
                else
                {
                    Logger.e("VersionCheckStatus war: " + _eVersionCheckStatus.name());
                    Logger.e("_strMessage war:        " + _strMessage);
                }
            }        
        });
    }
    
    /**
     * Updates the folder list with the data broadcast by the notifier service
     */
    public void broadcastFromNotifierService(boolean _fUpdate, 
                                             int _nNewInDbCount, 
                                             final int _nErrorCode,
                                             final int _nHttpResponseCode,
                                             final int _nTotalEntryCount,
                                             final int _nUnreadMessages,
                                             final String _strFromPath)
    {
        // Applies a notifier result on the handler, and does nothing until the current and inbox
        // archives are known. With error -2 the matching archive takes over the unread and total
        // counts. HTTP 508 or -1 goes to error handling. Any other failure only redraws the list
        // and logs when notifications are enabled.
        Logger.enter();
        Logger.e("_fUpdate:          " + _fUpdate);
        Logger.e("_nCount:           " + _nNewInDbCount);
        Logger.e("_nTotalEntryCount: " + _nTotalEntryCount);
        Logger.e("_nUnreadMessages:  " + _nUnreadMessages);
        Logger.e("_strFromPath:      " + _strFromPath);
        
        m_handler.post(new Runnable()
        {
            @Override
            public void run()
            {
                if (m_currentArchive == null)
                {
                    Logger.e("m_currentArchive war noch null!!!");
                }
                else if (m_inboxArchive == null)
                {
                    Logger.e("m_inboxArchive war noch null!!!");
                }
                else if (_nErrorCode == -2)
                {
                    ArchiveTreeItem modifiedArchive = m_rootArchive.getSubArchiveByFromPathHierarchically(_strFromPath);
                    
                    if (modifiedArchive == null)
                    {
                        Logger.e("modifiedArchive war null!!!");
                    }
                    else
                    {
                        modifiedArchive.m_nUnreadCount = _nUnreadMessages;
                        modifiedArchive.m_nEntryCount = _nTotalEntryCount;
                        
                        if (m_lvFolderList != null)
                        {
                            m_lvFolderList.invalidateViews();
                        }
                    }
                }
                else if (_nHttpResponseCode != 508 && _nHttpResponseCode != -1)
                {
                    if (m_lvFolderList != null)
                    {
                        m_lvFolderList.invalidateViews();
                    }
    
                    if (m_settings.notification != 0)
                    {
                        String[] errorMessage = David.getNetworkError().getNetworkErrorMessage(_nErrorCode, 
                                                                                               _nHttpResponseCode);
                        Logger.e("Fehler: " + errorMessage[0] + " - " + errorMessage[1]);
                        
                        Logger.d("Notifier Service wird angehalten und neu gestartet");
                    }
                }
                else
                {
                    if (m_lvFolderList != null)
                    {
                        m_lvFolderList.invalidateViews();
                    }
                    
                    handleErrorAsync(_nErrorCode, _nHttpResponseCode);
                }
            }
        });
    }
    
    /**
     * Clears the logged-in flag. With no server set, it sends the user to account selection;
     * otherwise it opens a login dialog prefilled from the settings. The in-progress flag prevents
     * a second dialog, and either button clears it.
     */
    private void handleMissingAccountData()
    {
        Logger.enter();
        
        m_settings.hasBeenLoggedIn = false;

        if (m_settings.serverIp == null || m_settings.serverIp.length() == 0)
        {
            Logger.v("ServerIp war leer...");

            startSelectAccountActivity(false, "", false);
        }
        else
        {
            if (m_fHandleMissingAccountDataInProgress)
            {
                Logger.v("Laeuft schon!");
            }
            else
            {
                m_fHandleMissingAccountDataInProgress = true;
                
                dismissProgressAnimAsync();

                final View textEntryView = LayoutInflater.from(this).inflate(R.layout.alert_dialog_enter_password, null);

                EditText etEnterAccountDataLoginName = (EditText)textEntryView.findViewById(R.id.etEnterAccountDataLoginName);
                EditText etEnterAccountDataPassword = (EditText)textEntryView.findViewById(R.id.etEnterAccountDataPassword);
                TextView tvEnterAccountDataHeader = (TextView)textEntryView.findViewById(R.id.tvEnterAccountDataHeader);
                CheckBox cbSavePassword = (CheckBox)textEntryView.findViewById(R.id.cbSavePassword);
                
                cbSavePassword.setChecked(false);
                
                if (m_settings.language.equalsIgnoreCase("eng"))
                {
                    cbSavePassword.setText(" Save password");
                }
                else
                {
                    cbSavePassword.setText(" Passwort speichern");
                }

                if (m_settings.userName != null)
                {
                    etEnterAccountDataLoginName.setText(m_settings.userName);
                }
                
                if (m_settings.password != null)
                {
                    etEnterAccountDataPassword.setText(m_settings.password);
                }
                
                // Focus goes to the first empty field; when both are filled, no field is focused
                // explicitly.
                if (etEnterAccountDataLoginName.getText().toString().length() == 0)
                {
                    etEnterAccountDataLoginName.requestFocus();
                }
                else if (etEnterAccountDataPassword.getText().toString().length() == 0)
                {
                    etEnterAccountDataPassword.requestFocus();
                }
                
                etEnterAccountDataLoginName.setHint("Loginname");
                
                String strHeader;
                if (m_settings.language.equalsIgnoreCase("eng"))
                {
                    strHeader = "Enter access data for:\n";
                    
                    etEnterAccountDataPassword.setHint("Password");
                }
                else
                {
                    strHeader = "Zugangsdaten eingeben für:\n";
                    
                    etEnterAccountDataPassword.setHint("Passwort");
                }
                
                // The header names the alias, or the server address when no alias is set.
                if (m_settings.alias != null && m_settings.alias.length() > 0)
                {
                    strHeader += m_settings.alias;
                }
                else
                {
                    strHeader += m_settings.serverIp;
                }
                
                tvEnterAccountDataHeader.setText(strHeader);
                
                AlertDialog.Builder adb = new AlertDialog.Builder(this);

                adb.setView(textEntryView);

                adb.setPositiveButton("OK", new DialogInterface.OnClickListener()
                            {
                                @Override
                                public void onClick(DialogInterface _dialog, int _nWhichButton)
                                {
                                    Logger.enter("Dialog.onClick()");
                                    
                                    m_fHandleMissingAccountDataInProgress = false;

                                    EditText etEnterAccountDataLoginName = (EditText)textEntryView.findViewById(R.id.etEnterAccountDataLoginName);
                                    String strUserName = etEnterAccountDataLoginName.getText().toString();

                                    EditText etEnterAccountDataPassword = (EditText)textEntryView.findViewById(R.id.etEnterAccountDataPassword);
                                    String strPassword = etEnterAccountDataPassword.getText().toString();

                                    _dialog.cancel();

                                    // Both fields must be non-empty: then the data and the
                                    // save-password choice are stored and loading restarts.
                                    // Otherwise an alert is shown whose OK opens this dialog
                                    // again.
                                    if (!TextUtils.isEmpty(strUserName) && !TextUtils.isEmpty(strPassword))
                                    {
                                        CheckBox cbSavePassword = (CheckBox)textEntryView.findViewById(R.id.cbSavePassword);
                                        
                                        m_settings.savePassword = cbSavePassword.isChecked();
                                        
                                        m_settings.userName = strUserName;
                                        m_settings.password = strPassword;
                                        
                                        m_settings.saveSettings();
                                        
                                        setErrorToShow(false);

                                        startEverythingAfterSettingsChanged();
                                    }
                                    else
                                    {
                                        DialogInterface.OnClickListener oclRestart = new DialogInterface.OnClickListener()
                                        {
                                            @Override
                                            public void onClick(DialogInterface _dialog, int _nWhich)
                                            {
                                                handleMissingAccountData();
                                            }
                                        };
                                    
                                        if (m_settings.language.equalsIgnoreCase("eng"))
                                        {
                                            StaticMethods.showAlert(FragmentLayout.this, 
                                                                    m_handler, 
                                                                    android.R.drawable.ic_dialog_alert, 
                                                                    "david®", 
                                                                    "Empty fields are not allowed.", 
                                                                    1, 
                                                                    "Ok", 
                                                                    null, 
                                                                    null, 
                                                                    oclRestart,
                                                                    null,
                                                                    null);
                                        }
                                        else
                                        {
                                            StaticMethods.showAlert(FragmentLayout.this, 
                                                                    m_handler, 
                                                                    android.R.drawable.ic_dialog_alert, 
                                                                    "david®", 
                                                                    "Leere Felder sind nicht zulässig.", 
                                                                    1, 
                                                                    "Ok", 
                                                                    null, 
                                                                    null, 
                                                                    oclRestart,
                                                                    null,
                                                                    null);
                                        }
                                    }
                                }
                            });
                
                adb.setOnKeyListener(new MissingAccountDataDialogOKL());
                
                String strCancelButton = "Abbrechen";
                if (m_settings.language.equalsIgnoreCase("eng"))
                {
                    strCancelButton = "Cancel";
                }
                
                adb.setNegativeButton(strCancelButton, new DialogInterface.OnClickListener()
                            {
                                @Override
                                public void onClick(DialogInterface _dialog, int _nWhichButton)
                                {
                                    Logger.enter();
                                    
                                    m_fHandleMissingAccountDataInProgress = false;

                                    _dialog.cancel();

                                    // Cancelling leads to account selection without a message.
                                    startSelectAccountActivity(false, "", false);
                                }
                            });
                
                // setCancelable(false) keeps back presses and outside touches from cancelling the
                // dialog, so it closes through its buttons.
                adb.setCancelable(false);
    
                AlertDialog ad = adb.create();

                ad.show();
                
                // The soft keyboard is forced visible for the login fields.
                ad.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
            }
        }
    }
    
    /**
     * Fresh-start variant: the middle pane starts invisible.
     */
    private void initializeFragmentAnimation()
    {
        initializeFragmentAnimation(true, View.INVISIBLE);
    }
    
    /**
     * Measures the left shade and the folder icon, and widens the container to twice the larger
     * screen side so panes can sit beyond the right edge. It then stores the three pane views, the
     * shared touch listener and the animation runners in David's static fields, and finally sizes
     * the panes.
     */
    private void initializeFragmentAnimation(boolean _fStartWithNewData, int _nVisibility)
    {
        Logger.enter();
        
        Bitmap bm = BitmapFactory.decodeResource(David.m_theApplicationContext.getResources(),
                                                 R.drawable.bar_dummy_left);
        
        David.m_nFragmentLeftShadeWidth = bm.getWidth();
        Logger.d("David.m_nFragmentLeftShadeWidth: " + David.m_nFragmentLeftShadeWidth);
        
        // The minimum margin of the middle frame is derived from the folder icon width and its margins

        Bitmap bm2 = BitmapFactory.decodeResource(David.m_theApplicationContext.getResources(), 
                                                  R.drawable.ordner_adressen);
        
        int nIconWidth = bm2.getWidth();
        int nIconMarginBothSides = (int) David.m_theApplicationContext.getResources().getDimension(R.dimen.folder_list_row_left_folder_icon_margin_left_right);

        nIconMarginBothSides = (int) (StaticMethods.getPxFromDip(nIconMarginBothSides, getResources()) * 2);
        // Example: a 48-pixel icon, 32 pixels of margin in total and a 10-pixel shade give a
        // minimum middle margin of 70.
        David.m_nMiddleFrameMinimumMargin = nIconMarginBothSides + nIconWidth - David.m_nFragmentLeftShadeWidth;
        
        Logger.d("nIconMarginBothSides + nIconWidth: " + (nIconMarginBothSides + nIconWidth));
        
        RelativeLayout rlFragmentLayout = (RelativeLayout) findViewById(R.id.rlFragmentLayout);
        ViewGroup.LayoutParams lp = rlFragmentLayout.getLayoutParams();
        // Example: a 1280x800 display gives a container 2560 pixels wide.
        int nLargerScreenDimension = Math.max(David.getDisplayWidth(), David.getDisplayHeigth());
        lp.width = nLargerScreenDimension * 2;
        rlFragmentLayout.setLayoutParams(lp);
        
        StaticMethodsLocal.setDragStatus(globals.eDragStati.NONE, "initializeFragmentAnimation");
        
        if (David.m_onTouchListner == null)
        {
            David.m_onTouchListner = new MainOnTouchListenerClass();
        }
        
        Fragment messageListFragment = getSupportFragmentManager().findFragmentById(R.id.fMessageList);
        
        // The fragment must exist in the layout. It is used both as IArchiveShowContent and as
        // MessageListFragment, and it gets this activity as its action bar callback.
        m_archiveContentShower = (IArchiveShowContent)messageListFragment;
        ((MessageListFragment)messageListFragment).setActionBarCallback(this);
        
        David.m_vLeftFragment = findViewById(R.id.rlFolderList);
        David.m_vMiddleFragment = messageListFragment.getView();
        David.m_vRightFragment = findViewById(R.id.rlDetails);
        
        if (_fStartWithNewData)
        {
            David.m_vMiddleFragment.setVisibility(View.INVISIBLE);
        }
        else
        {
            David.m_vMiddleFragment.setVisibility(_nVisibility);
        }
        
        David.m_vMiddleFragment.setOnTouchListener(David.m_onTouchListner);
        David.m_vRightFragment.setOnTouchListener(David.m_onTouchListner);
        
        m_rlpLeft = new RelativeLayout.LayoutParams(David.m_vLeftFragment.getLayoutParams());
        m_rlpMiddle = new RelativeLayout.LayoutParams(David.m_vMiddleFragment.getLayoutParams());
        m_rlpRight = new RelativeLayout.LayoutParams(David.m_vRightFragment.getLayoutParams());
        
        David.m_vLeftFragment.setTag("Left");
        David.m_vMiddleFragment.setTag("Middle");
        David.m_vRightFragment.setTag("Right");
        
        David.m_animRunnerMiddle = new AnimationRunnerClass(David.m_vMiddleFragment);
        David.m_animRunnerRight = new AnimationRunnerClass(David.m_vRightFragment);
        
        m_fHasBeenInitialized = true;
        
        calculateFragmentMargins();
    }
    
    /**
     * In landscape the left pane gets a third of the width, the middle a third plus the shade, and
     * the right two thirds plus the shade. Example with 1280 pixels and a 10-pixel shade: 426, 436
     * and 863, with a right-visible margin of 416. The middle pane starts at 416; the right pane
     * starts at 1280, just beyond the screen edge, and is hidden.
     */
    private void calculateFragmentMargins()
    {
        Logger.enter();
        
        int nScreenWidth = David.getDisplayWidth();
        
        if (m_fIsInLandscape)
        {
            m_rlpLeft.width = nScreenWidth / 3;
            m_rlpMiddle.width = nScreenWidth / 3 + David.m_nFragmentLeftShadeWidth;
            m_rlpRight.width = nScreenWidth * 2 / 3 + David.m_nFragmentLeftShadeWidth;
            
            David.m_nRightFrameFullyVisibleMargin = m_rlpLeft.width - David.m_nFragmentLeftShadeWidth;
        }
        else
        {
            m_rlpLeft.width = nScreenWidth / 2;
            m_rlpMiddle.width = nScreenWidth / 2 + David.m_nFragmentLeftShadeWidth;
            // Portrait example: 720 wide with minimum margin 70 and shade 10 gives a right pane of
            // 720 - 140 - 10 = 570 and a fully visible margin of 150.
            m_rlpRight.width = nScreenWidth - David.m_nMiddleFrameMinimumMargin * 2 - David.m_nFragmentLeftShadeWidth;
            
            David.m_nRightFrameFullyVisibleMargin = David.m_nMiddleFrameMinimumMargin * 2 + David.m_nFragmentLeftShadeWidth;
        }
        
        m_rlpMiddle.setMargins(m_rlpLeft.width - David.m_nFragmentLeftShadeWidth, 0, 0, 0);
        m_rlpRight.setMargins(nScreenWidth, 0, 0, 0);
        
        David.m_vLeftFragment.setLayoutParams(m_rlpLeft);
        David.m_vMiddleFragment.setLayoutParams(m_rlpMiddle);
        David.m_vRightFragment.setLayoutParams(m_rlpRight);
        
        David.m_vRightFragment.setVisibility(View.INVISIBLE);
    }
    
    /**
     * Returns true only when the system reports background data as on. A false answer turns push
     * off for every account and stores a non-fatal explanation; a null answer just returns false.
     */
    @Override
    public boolean isBackgroundDataEnabled()
    {
        boolean fEnabled = false;
        
        Logger.enter();
        
        Boolean fIsEnabled = StaticMethods.isBackgroundDataEnabled(getApplicationContext());
        
        if (fIsEnabled != null)
        {
            if (fIsEnabled == true)
            {
                fEnabled = true;
            }
            else
            {
                m_dbOperations.turnPushOffForAllAccounts();
                
                m_nErrorCode = 1;
                
                m_strDSMessage = "Um C2DM (Push-Dienst) nutzen zu können, muss der Punkt " +
                                   "\"Hintergrunddaten\" im Punkt \"Konten & Synchronisierung\" eingeschaltet sein. Die " +
                                   "Überwachung der Inbox wird ausgeschaltet. ";
                
                m_fDSIsFatalError = false;
                
                handleError();
            }
        }
        
        return fEnabled;
    }
    
    /**
     * The bottom bar spans the screen width with side padding: a third plus an eighth of that
     * third in landscape, a quarter in portrait. Example: 1280 wide gives 426 + 53 = 479 on each
     * side; 720 wide in portrait gives 180.
     */
    private void prepareActionBar()
    {
        Logger.enter();
        
        m_llBottomActionBar = (LinearLayout) findViewById(R.id.llBottomActionBar);
        
        RelativeLayout.LayoutParams llLp = (RelativeLayout.LayoutParams) m_llBottomActionBar.getLayoutParams();
        int nWidth = David.getDisplayWidth(); 
        
        llLp.width = nWidth;
        
        int nPadding;
        
        if (nWidth > David.getDisplayHeigth())
        {
            nPadding = ((nWidth / 3) + ((nWidth / 3) / 8));
        }
        else
        {
            nPadding = (nWidth / 4);
        }
        
        m_llBottomActionBar.setPadding(nPadding, 0, nPadding, 0);
        m_llBottomActionBar.setLayoutParams(llLp);
    }
    
    @Override
    public void showActionBar()
    {
        Logger.enter();
        m_llBottomActionBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideActionBar()
    {
        Logger.enter();
        m_llBottomActionBar.setVisibility(View.GONE);
    }

    @Override
    public ImageButton getABDeleteButton()
    {
        Logger.enter();
        return m_ibttnABDelete;
    }

    @Override
    public ImageButton getABChangeViewStatusButton()
    {
        Logger.enter();
        return m_ibttnABChangeViewStatus;
    }

    @Override
    public ImageButton getABForwardButton()
    {
        Logger.enter();
        return m_ibttnABForward;
    }
    
    @Override
    public ImageButton getABMoveButton()
    {
        Logger.enter();
        return m_ibttnABMove;
    }
    
    /**
     * Stops background work first. When the chosen message type launches the camera, the returned
     * target uri is kept for request 35.
     */
    @Override
    public void onSelectNewMessageToCreate(SlidingDrawerManager.eNewMessageTypes _eMessageType)
    {
        Logger.enter();
        
        dismissProgressAnimAsync();
        stopNetworking();
        
        Uri uri = StaticMethodsLocal.startNewMessageActivity(this, _eMessageType, this);
        if (uri != null)
        {
            m_uriCameraSnapshot = uri;
        }
    }

    /**
     * Starts the version check when the network comes back, but only while the status is
     * NOT_RUN_YET, the state that finishUpActivity and relevant settings changes set.
     */
    @Override
    public void callbackNetworkIsAvailable()
    {
        Logger.enter();
        Logger.d("David.m_eServerVersionOkStatus Abfrage: " + David.m_eServerVersionOkStatus.name());
        
        // Run the version check if it hasn't run yet
        if (David.m_eServerVersionOkStatus == David.eServerVersionOkStati.NOT_RUN_YET)
        {
            Logger.e("CheckVersion ist noch nicht gelaufen, starte checkVersion()");
            checkVersion();
        }
    }
    
    /**
     * Reopens the database if needed and reads the root tree. A missing tree goes down the fatal
     * error path at once. Otherwise the inbox (fromPath "in") and the feeds id are taken from the
     * tree, and, when asked, the folder list is refreshed: through a broadcast for a fully loaded
     * root, directly otherwise.
     */
    private void loadRoot(boolean _fRefillFolderList)
    {
        Logger.enter();
        
        if (m_dbOperations == null || !m_dbOperations.isDbOpen())
        {
            if (m_dbOperations == null)
            {
                m_dbOperations = new DBOperations();
            }
            
            m_dbOperations.openDb();
        }
        
        m_rootArchive = m_dbOperations.getRootArchiveTree(m_handler, m_settings, true);
        
        if (m_rootArchive == null)
        {
            Logger.e("RootArchiv konnte nicht geholt werden!");
            
            m_strDSMessage = "Beim Zugriff auf die Datenbank ist ein Fehler aufgetreten. " +
                             "Bitte starten Sie die Applikation neu.";
            
            m_fDSIsFatalError = true;
            setErrorToShow(true);
            
            m_fSplashStillRunning = false;
            
            handleError();
        }
        else
        {
            m_inboxArchive = m_rootArchive.getSubArchiveByFromPathHierarchically("in");
            m_lFeedsArchiveId = ArchiveTreeItem.setFeedsArchiveId(m_rootArchive);
            
            if (_fRefillFolderList)
            {
                if (m_rootArchive.isRootFullyLoaded())
                {
                    StaticMethodsLocal.broadcastFolderListChanged(true, -2, 200);
                }
                else
                {
                    refillFolderListView();
                }
            }
        }
    }
    
    /**
     * Handles a version result that also carries a function port, with the same steps as the
     * two-argument overload above.
     */
    @Override
    public void callbackCheckServerVersionResult(final int _nErrorCode, final int _nHttpResponseCode, int iFunctionPort)
    {
        Logger.enter();
        Logger.d("_nErrorCode: " + David.getNetworkError().getNetworkErrorCodeName(_nErrorCode) 
                 + " _nHttpResponseCode: " + _nHttpResponseCode);
        
        if (_nErrorCode == 11 && _nHttpResponseCode == 200)
        {
            Logger.d("Server-Version war ok!");
            
            runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    StaticMethodsLocal.broadcastSplashScreenUpdateProgress(20);
                    
                    David.m_eServerVersionOkStatus = David.eServerVersionOkStati.YES;

                    if (m_rootArchive.hasSubArchives() && !m_rootArchive.haveSubArchivesBeenLoaded())
                    {
                        m_alArchives.clear();
                        m_lvFolderList.invalidateViews();
                        m_rootArchive.getSubArchivesFromServer();
                        m_nCallsToGetSubArchives++;
                    }
                    else
                    {
                        stopArchiveTreeComparer();
                    
                        m_archiveTreeComparer = new ArchiveTreeComparer(m_handler, m_settings);
                        TaskExecutor.executeAsynchronous(m_archiveTreeComparer);

                        StaticMethodsLocal.broadcastFolderListChanged(true, -2, 200, false);
                        
                        if (m_inboxArchive == null)
                        {
                            StaticMethodsLocal.broadcastSplashScreenEnd(m_handler);
                        }
                        else
                        {
                            if (m_currentArchive != null && m_currentArchive.m_parentArchive != null &&
                                !TextUtils.equals(m_inboxArchive.m_strFromPath, m_currentArchive.m_strFromPath))
                            {
                                m_currentArchive.updateEntryCountAndList(true);
                            }
                            
                            m_inboxArchive.updateEntryCountAndList(true);
                        }
                        
                        // Update the top bar buttons of the message list after the version check
                        Fragment messageListFragment = getSupportFragmentManager().findFragmentById(R.id.fMessageList);
                        if (messageListFragment != null)
                        {
                            ((MessageListFragment)messageListFragment).setTopBarButtonsAfterCheckVersion();
                        }
                    }

                    if (!m_settings.hasBeenNotifiedAboutNewerVersion)
                    {
                        m_strDSTitle = "david®";
                        m_strDSMessage = "Die Version der von Ihnen verwendeten WebBox ist zu "
                                         + "alt für die Nutzung des Push-Service.";
                        
                        m_fDSIsFatalError = false;
                        
                        showMessageAndFinishActivity();
                    
                        m_settings.hasBeenNotifiedAboutNewerVersion = true;
                        m_dbOperations.setHasBeenNotifiedAboutNewerVersion(m_settings);
                    }
                    
                    StaticMethodsLocal.startChatService(FragmentLayout.this, m_inboxArchive, m_lFeedsArchiveId);
                    
                    if (m_fStartedFromTeamChatPushNotification)
                    {
                        if (!m_fSplashStillRunning)
                        {
                            m_fStartedFromTeamChatPushNotification = false;
                            
                            startTeamChatsSelectionActivity();
                        }
                    }
                }
            });
        }
        else if (_nHttpResponseCode == 505)
        {
            David.m_eServerVersionOkStatus = David.eServerVersionOkStati.NO;
            
            showWrongVersionScreenAsync();
        }
        else
        {
            handleErrorAsync(_nErrorCode, _nHttpResponseCode);
            
            if (m_inboxArchive != null && _nErrorCode != 13)
            {
                runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        Fragment messageListFragment = getSupportFragmentManager().findFragmentById(R.id.fMessageList);
                        if (messageListFragment != null)
                        {
                            ((MessageListFragment) messageListFragment).showArchiveMessageList(m_inboxArchive);
                        }
                    }
                });
            }
        }
    }
    
    /**
     * Collects the results of pending sub-archive requests on the handler. Each broadcast lowers
     * the pending count, which stays at 0 or above, and hides progress at 0. When the last one
     * arrives, a failure is reported; on success the inbox and feeds are set up and registered
     * with the chat service, the folders are switched to, and the receiver unregisters itself.
     */
    private class FolderListChangedBroadcastReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context _context, final Intent _intent)
        {
            Logger.enter();
            
            m_handler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    --m_nCallsToGetSubArchives;
                    
                    if (m_nCallsToGetSubArchives <= 0)
                    {
                        m_nCallsToGetSubArchives = 0;
                        dismissProgressAnim();
                    }
                 
                    boolean fGetSubArchivesCallsSuccessful = _intent.getBooleanExtra("Success", true);
                    int nErrorCode = _intent.getIntExtra("_nErrorCode", -2);
                    int nHttpResponseCode = _intent.getIntExtra("_nHttpResponseCode", 200);
                    boolean fReloadFolderList = _intent.getBooleanExtra("_fReloadFolderList", true);
                    
                    // Broadcasts that report failure with error -1, or that carry error 13, change
                    // nothing after the counter step. Example: Success false with error 5 is
                    // recorded as the batch's failure codes.
                    if (fGetSubArchivesCallsSuccessful || nErrorCode != -1)
                    {
                        if (nErrorCode != 13)
                        {                
                            // Success is ANDed over the batch, so one failure among three requests
                            // fails the whole batch; the codes kept are those of the last failure.
                            m_fGetSubArchivesCallsSuccessful = (m_fGetSubArchivesCallsSuccessful & fGetSubArchivesCallsSuccessful);
                            
                            if (!fGetSubArchivesCallsSuccessful)
                            {
                                m_nErrorCode = nErrorCode;
                                m_nHttpResponseCode = nHttpResponseCode;
                            }
                            
                            if (m_nCallsToGetSubArchives == 0)
                            {
                                if (!m_fGetSubArchivesCallsSuccessful)
                                {
                                    handleErrorAsync(m_nErrorCode, m_nHttpResponseCode);
                                }
                                
                                Logger.e("m_fGetSubArchivesCallsSuccessful: " + m_fGetSubArchivesCallsSuccessful);
                                Logger.e("m_inboxArchive == null: " + (m_inboxArchive == null));
                                Logger.e("m_fInboxArchiveExists: " + m_fInboxArchiveExists);
                                
                                Logger.e("m_rootArchive != null: " + (m_rootArchive != null));
                                
                                // Only a fully successful batch, with an inbox still expected and
                                // a root present, sets up the inbox. This is the first full load,
                                // after which the receiver is unregistered.
                                if (m_fGetSubArchivesCallsSuccessful && m_fInboxArchiveExists && m_rootArchive != null)
                                {
                                    Logger.d("Dies war der allererste Broadcast, also inboxArchive festlegen");
                                    
                                    fReloadFolderList = true;
                                    
                                    m_lFeedsArchiveId = ArchiveTreeItem.setFeedsArchiveId(m_rootArchive);
                                    
                                    m_inboxArchive = m_rootArchive.GetSpecialArchiveFromSubArchives(ArchiveTreeItem.eSpecialArchiveTypes.SPA_IN);
                                    
                                    // With no inbox, the local "in" messages are deleted, the
                                    // notice flag is set, and the first sub-archive becomes
                                    // current when sub-archives are loaded.
                                    if (m_inboxArchive == null)
                                    {
                                        Logger.i("InboxArchiv war null!");

                                        m_fInboxArchiveExists = false;

                                        m_dbOperations.deleteAllMessagesFromPath("in", 
                                                                                 m_settings.ID);
                                        
                                        m_fShowInboxNotAccessibleToast = true;
                                        showInboxNotAccessibleToast();
                                        
                                        if (m_rootArchive.haveSubArchivesBeenLoaded())
                                        {
                                            m_currentArchive = m_rootArchive.getSubArchivesList().get(0);
                                        }
                                    }
                                    else
                                    {
                                        m_settings.fromPath = "in";
                                        m_dbOperations.saveSettingsPath(m_settings);
                                        
                                        // The inbox replaces the current archive only when the
                                        // current one is the root.
                                        if (m_currentArchive.m_parentArchive == null)
                                        {
                                            m_currentArchive = m_inboxArchive;
                                        }
                                    }
                                    
                                    if (m_inboxArchive != null)
                                    {
                                        ChatService.actionAddNotifyArchiveId(FragmentLayout.this, m_inboxArchive.m_lArchiveId);
                                    }
                                    
                                    if (m_lFeedsArchiveId != null)
                                    {
                                        ChatService.actionAddNotifyArchiveId(FragmentLayout.this, m_lFeedsArchiveId);
                                    }
                                    
                                    switchToFoldersNative();
                                    
                                    // While the middle pane is not yet visible, row 1, the first
                                    // row after the Folders header, is highlighted, and the
                                    // current archive's messages and name are shown.
                                    if (David.m_vMiddleFragment.getVisibility() != View.VISIBLE)
                                    {
                                        m_nLastSelectedListItem = 1;
                                        m_archiveContentShower.showArchiveMessageList(m_currentArchive);
                                        m_tvViewTitle.setText(m_currentArchive.m_strName);
                                    }
                                    
                                    unregisterFolderListChangedBroadcastReceiver();
                                }
                                
                                // Reset for the next batch.
                                m_fGetSubArchivesCallsSuccessful = true;
                            }
                            
                            // The list is redrawn on each handled broadcast unless the sender
                            // asked not to, and always after the first full load.
                            if (fReloadFolderList)
                            {
                                refillFolderListView();
                            }                        
                        }
                    }
                }
            });
        }
    }
    
    /**
     * Applies one-step count changes to one archive, writes both counts to the database and
     * redraws. Each flag is applied on its own, so an increase and a decrease of unread in the
     * same broadcast cancel out; counts are not clamped. It also ends a running splash and asks
     * the other lists to refresh.
     */
    private class ArchiveContentChangedBroadcastReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context _context, Intent intent)
        {
            Logger.enter();
            
            String strArchiveFromPath = intent.getStringExtra("_strArchiveFromPath");
            if (strArchiveFromPath == null)
            {
                Logger.e("strArchiveFromPath im Broadcast Intent war null!");
                return;
            }
            
            if (m_rootArchive == null)
            {
                Logger.e("m_rootArchive war null!");
                return;
            }
            
            boolean fDecreaseTotalCount = intent.getBooleanExtra("_fDecreaseTotalCount", false);
            boolean fDecreaseUnreadCount = intent.getBooleanExtra("_fDecreaseUnreadCount", false);
            boolean fIncreaseUnreadCount = intent.getBooleanExtra("_fIncreaseUnreadCount", false);
            
            ArchiveTreeItem modifiedArchive = m_rootArchive.getSubArchiveByFromPathHierarchically(strArchiveFromPath);
            
            if (modifiedArchive == null)
            {
                Logger.e("modifiedArchive wurde im ArchiveTree nicht gefunden!");
                return;
            }
            
            if (fDecreaseTotalCount)
            {
                modifiedArchive.m_nEntryCount -= 1;
            }
            
            if (fDecreaseUnreadCount)
            {
                modifiedArchive.m_nUnreadCount -= 1;
            }
            
            if (fIncreaseUnreadCount)
            {
                modifiedArchive.m_nUnreadCount += 1;
            }
            
            m_dbOperations.updateEntryCount(m_settings.ID, 
                                            strArchiveFromPath, 
                                            modifiedArchive.m_nEntryCount, 
                                            modifiedArchive.m_nUnreadCount);
            
            m_lvFolderList.invalidateViews();
            
            if (m_fSplashStillRunning)
            {
                StaticMethodsLocal.broadcastSplashScreenEnd(true);
            }
            
            StaticMethodsLocal.broadcastUpdateListViews();
        }
    }
    
    /**
     * Renders m_alArchives. Rows are recycled through a view holder, and each row's click listener
     * is told its current position on every bind.
     */
    private class FolderListArrayAdapter extends ArrayAdapter<ArchiveTreeItem>
    {                
        private SpecialArchivesFolderListButtonOnClickListener m__onFolderListButtonClick = 
            new SpecialArchivesFolderListButtonOnClickListener();
        private LayoutInflater m__liInflater;
        private int m__nRowLayoutResourceId;
        private ArrayList<ArchiveTreeItem> m__alArchives;
        
        public FolderListArrayAdapter(Context _context, 
                                      int _nRowLayoutResourceId, 
                                      ArrayList<ArchiveTreeItem> _alArchives)
        {
            super(_context, _nRowLayoutResourceId, _alArchives);

            Logger.enter();
            
            m__liInflater = LayoutInflater.from(_context);
            m__nRowLayoutResourceId = _nRowLayoutResourceId;
            m__alArchives = _alArchives;
        }
    
        @Override
        public View getView(int _nPosition, View _convertView, ViewGroup _parent) 
        {
            ViewHolderFolderList viewHolderFolderList;
            
            if (_convertView == null) 
            {
                _convertView = m__liInflater.inflate(m__nRowLayoutResourceId, _parent, false);
                viewHolderFolderList = new ViewHolderFolderList();
                viewHolderFolderList.ivFolderRowIcon = (ImageView) _convertView.findViewById(R.id.ivFolderRowIcon);
                viewHolderFolderList.tvFolderRowName = (TextView) _convertView.findViewById(R.id.fftvFolderRowName);
                viewHolderFolderList.ivFolderRowRightArrow = (ImageView) _convertView.findViewById(R.id.ivFolderRowRightArrow);
                viewHolderFolderList.tvFolderRowCountBadge = (TextView) _convertView.findViewById(R.id.tvFolderRowCountBadge);
                viewHolderFolderList.bttnFolderRowRightArrowOverlay = (Button) _convertView.findViewById(R.id.bttnFolderRowRightArrowOverlay);
                
                viewHolderFolderList.folderListRowOnClickListenerClass = new FolderListRowOnClickListenerClass();
                
                _convertView.setOnClickListener(viewHolderFolderList.folderListRowOnClickListenerClass);
                _convertView.setTag(viewHolderFolderList);
            }
            else
            {
                viewHolderFolderList = (ViewHolderFolderList)_convertView.getTag();
            }
            
            ViewGroup.LayoutParams lp = _convertView.getLayoutParams();
            // Rows are 50 dip high; the HEADER case below lowers this to 40 dip.
            lp.height = (int)StaticMethods.getPxFromDip(50, FragmentLayout.this.getResources());
            
            ArchiveTreeItem currentArchive = m__alArchives.get(_nPosition);
        
            if (currentArchive != null) 
            {
                viewHolderFolderList.folderListRowOnClickListenerClass.setPosition(_nPosition);
                
                viewHolderFolderList.ivFolderRowIcon.setImageResource(currentArchive.m_nIconResource);
                
                // A name that begins with # loses its first #digits# prefix, so "#12#Projects"
                // shows as "Projects".
                if (currentArchive.m_strName.startsWith("#"))
                {
                    String strStrippedName = currentArchive.m_strName.replaceFirst("#[0-9]+#*", "");
                
                    viewHolderFolderList.tvFolderRowName.setText(strStrippedName);
                }
                else
                {
                    viewHolderFolderList.tvFolderRowName.setText(currentArchive.m_strName);
                }
            
                // das ist der "(>)"- Pfeil
                viewHolderFolderList.bttnFolderRowRightArrowOverlay.setTag(currentArchive);
                // The arrow button carries the archive as its tag, which
                // SpecialArchivesFolderListButtonOnClickListener reads; one listener instance
                // serves every row.
                viewHolderFolderList.bttnFolderRowRightArrowOverlay.setOnClickListener(m__onFolderListButtonClick);
            
                if (currentArchive.hasSubArchives())
                {
                    viewHolderFolderList.ivFolderRowRightArrow.setVisibility(View.VISIBLE);
                    viewHolderFolderList.bttnFolderRowRightArrowOverlay.setEnabled(true);
                    viewHolderFolderList.bttnFolderRowRightArrowOverlay.setVisibility(View.VISIBLE);
                }
                else
                {
                    // Without sub-archives, the arrow keeps its space (INVISIBLE) only in the
                    // inbox row; in other rows it collapses.
                    if (TextUtils.equals(currentArchive.m_strFromPath, "in"))
                    {
                        viewHolderFolderList.ivFolderRowRightArrow.setVisibility(View.INVISIBLE);
                    }
                    else
                    {
                        viewHolderFolderList.ivFolderRowRightArrow.setVisibility(View.GONE);
                    }
                    viewHolderFolderList.bttnFolderRowRightArrowOverlay.setEnabled(false);
                    viewHolderFolderList.bttnFolderRowRightArrowOverlay.setVisibility(View.GONE);
                }

                // Unread badge only for the inbox
                if (TextUtils.equals(currentArchive.m_strFromPath, "in") && currentArchive.m_nUnreadCount > 0)
                {
                    viewHolderFolderList.tvFolderRowCountBadge.setText(Integer.toString(currentArchive.m_nUnreadCount));
                    viewHolderFolderList.tvFolderRowCountBadge.setVisibility(View.VISIBLE);
                }
                else
                {
                    viewHolderFolderList.tvFolderRowCountBadge.setText("");
                    viewHolderFolderList.tvFolderRowCountBadge.setVisibility(View.GONE);
                }
                
                // Real and special entries get the selected or default background. Headers get
                // their own background, centred shaded text, no icon or arrow, and a 40 dip
                // height.
                switch (currentArchive.m_eArchiveType)
                {
                    case REAL:
                        if (m_nLastSelectedListItem == _nPosition)
                        {
                            _convertView.setBackgroundResource(R.color.fx12_background_list_selected_item);
                        }
                        else
                        {
                            _convertView.setBackgroundResource(R.color.fx12_default_background);
                        }
                        
                        viewHolderFolderList.ivFolderRowIcon.setVisibility(View.VISIBLE);
                        
                        viewHolderFolderList.tvFolderRowName.setGravity(Gravity.LEFT);
                        viewHolderFolderList.tvFolderRowName.setTextColor(David.m_theApplicationContext.getResources().getColor(R.color.fx12_list_text));
                        viewHolderFolderList.tvFolderRowName.setShadowLayer(0f, 0f, 0.0f, 0);
                        
                        viewHolderFolderList.tvFolderRowName.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 21f);
                        
                        break;
                    case HEADER:

                        viewHolderFolderList.ivFolderRowIcon.setVisibility(View.GONE);    
                        viewHolderFolderList.ivFolderRowRightArrow.setVisibility(View.GONE);
                        
                        viewHolderFolderList.tvFolderRowName.setGravity(Gravity.CENTER_HORIZONTAL);                        
                        viewHolderFolderList.tvFolderRowName.setTextColor(David.m_theApplicationContext.getResources().getColor(R.color.fx12_header_text));
                        viewHolderFolderList.tvFolderRowName.setShadowLayer(0.01f, 0f, 1f, David.m_theApplicationContext.getResources().getColor(R.color.fx12_header_text_shade));
                        
                        _convertView.setBackgroundResource(R.drawable.bg_folder_list_header);
                        
                        viewHolderFolderList.tvFolderRowName.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 21f);
                        
                        lp.height = (int)StaticMethods.getPxFromDip(40, FragmentLayout.this.getResources());
                        
                        break;
                    case ACCOUNT:
                    case CONFIG:
                    case SERVER_CONFIG:
                    case ADDRESS_SYNC:
                    case INFO:
                    case TEAMCHAT:
                        if (m_nLastSelectedListItem == _nPosition)
                        {
                            _convertView.setBackgroundResource(R.color.fx12_background_list_selected_item);
                        }
                        else
                        {
                            _convertView.setBackgroundResource(R.color.fx12_default_background);
                        }
                        
                        viewHolderFolderList.ivFolderRowIcon.setVisibility(View.VISIBLE);
                        viewHolderFolderList.tvFolderRowName.setGravity(Gravity.LEFT);
                        viewHolderFolderList.tvFolderRowName.setTextColor(David.m_theApplicationContext.getResources().getColor(R.color.fx12_list_text));
                        viewHolderFolderList.tvFolderRowName.setShadowLayer(0.0f, 0f, 0.0f, 0);
                        
                        viewHolderFolderList.tvFolderRowName.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 21f);
                        
                        break;
                    default:
                        Logger.toImplement("Noch implementieren: " + currentArchive.m_eArchiveType.name());
                        break;
                }
            
                _convertView.setLayoutParams(lp);
            }
        
            return _convertView;
        }
    }

    /**
     * If an error is already pending when the splash starts, the splash is told to end
     * immediately.
     */
    private class SplashScreenStartedBroadcastReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context _context, Intent _intent)
        {
            Logger.enter();
            
            if (m_fErrorToShow)
            {
                StaticMethodsLocal.broadcastSplashScreenEnd(true);
            }
        }
    }
    
    /**
     * Reloads the total and unread counts of one archive from the database. The list is redrawn
     * only when that archive is the current one, comparing ids with null counted equal to null.
     */
    private class UpdateArchiveFromDBBroadcastReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context _context, Intent intent)
        {
            Logger.enter();
            
            long lArchiveFromPath = intent.getLongExtra("_lArchiveId", -1L);
            String strFromPath = intent.getStringExtra("_strFromPath");
            
            if (lArchiveFromPath == -1L)
            {
                Logger.e("Keine ArchiveId im broadcast!");
            }
            else if (strFromPath == null)
            {
                Logger.e("Kein FromPath im broadcast!");
            }
            else if (m_rootArchive == null)
            {
                Logger.e("m_rootArchive war null!");
            }
            else
            {
                ArchiveTreeItem modifiedArchive = m_rootArchive.getSubArchiveByFromPathHierarchically(strFromPath);
                
                if (modifiedArchive == null)
                {
                    Logger.e("modifiedArchive wurde im ArchiveTree nicht gefunden!");
                }
                else
                {
                    IntegerContainerClass iccEntryCount = new IntegerContainerClass();
                    IntegerContainerClass iccUnreadCount = new IntegerContainerClass();
                    
                    ROError ro_err = m_dbOperations.getEntryCount(lArchiveFromPath, iccEntryCount, iccUnreadCount);
                    
                    if (ro_err != null)
                    {
                        Logger.e(ro_err.getFullMessage());
                    }
                    else
                    {
                        modifiedArchive.m_nEntryCount = iccEntryCount.intValue;
                        modifiedArchive.m_nUnreadCount = iccUnreadCount.intValue;
                        
                        if (m_currentArchive != null &&
                            (m_currentArchive.m_lArchiveId == null ? modifiedArchive.m_lArchiveId == null
                                                                    : m_currentArchive.m_lArchiveId.equals(modifiedArchive.m_lArchiveId)) &&
                            m_lvFolderList != null)
                        {
                            m_lvFolderList.invalidateViews();
                        }
                    }
                }
            }
        }
    }
    
    /**
     * One instance per row view; getView updates its position because recycled rows show different
     * items. Header clicks do nothing and special entries go to handleSpecialFoldersOnClick. A
     * real non-root archive opens the calendar when its fromPath is cal, or else becomes current
     * and shows its messages. A null or root item reruns the version check.
     */
    private class FolderListRowOnClickListenerClass implements View.OnClickListener
    {
        private int m__nPosition = 0;
        
        @Override
        public void onClick(View _viewDontUseThisUseSetPosInstead)
        {
            Logger.enter();
            
            stopNetworkingFolderList();
            
            // A position past the end of the list is only logged; a negative position yields no
            // item and leads to the version check.
            if (m__nPosition >= m_alArchives.size())
            {
                Logger.e("Index out of bounds, m_alAchrives.size() = " + m_alArchives.size() + "; Postion = " + m__nPosition);
            }
            else
            {
                ArchiveTreeItem tmpArchive = null;
                if (m__nPosition >= 0)
                {
                    tmpArchive = m_alArchives.get(m__nPosition);
                }
                
                setLastArchivePosition(tmpArchive);
                
                if (tmpArchive == null || tmpArchive.m_eArchiveType != ArchiveTreeItem.eArchiveTypes.HEADER)
                {
                    // Sonderordner
                    if (tmpArchive != null && tmpArchive.m_eArchiveType != ArchiveTreeItem.eArchiveTypes.REAL)
                    {
                        handleSpecialFoldersOnClick(tmpArchive);
                    }
                    else if (tmpArchive != null && tmpArchive.m_parentArchive != null)
                    {
                        // Hier muss geprüft werden ob es sich um den Kalender handelt
                        if (tmpArchive.m_strFromPath.compareToIgnoreCase("cal") == 0)
                        {
                            showCalendar();
                        }
                        else
                        {
                            m_currentArchive = tmpArchive;
                            
                            m_settings.fromPath = m_currentArchive.m_strFromPath;
                            // The chosen path is saved to the database with the settings.
                            m_dbOperations.saveSettingsPath(m_settings);
                            
                            m_archiveContentShower.showArchiveMessageList(m_currentArchive);
                            m_tvViewTitle.setText(m_currentArchive.m_strName);
                        }
                    }
                    else
                    {
                        checkVersion();
                    }
                }
            }
        }
        
        public void setPosition(int _nPosition)
        {
            m__nPosition = _nPosition;
        }
    }
    
    /**
     * Holds a row's child views and its click listener, and is stored as the row's tag.
     */
    private static class ViewHolderFolderList
    {
        ImageView ivFolderRowIcon;
        TextView tvFolderRowName;
        ImageView ivFolderRowRightArrow;
        TextView tvFolderRowCountBadge;
        Button bttnFolderRowRightArrowOverlay;
        FolderListRowOnClickListenerClass folderListRowOnClickListenerClass;
    }

    /**
     * Unregisters and clears the field, so a later register call has nothing left to remove.
     */
    private void unregisterFolderListChangedBroadcastReceiver()
    {
        Logger.enter();
        
        StaticMethods.unregisterBroadcastReceiver(this, m_broadcastReceiverFolderListChanged);
        m_broadcastReceiverFolderListChanged = null;
    }
    
    private void unregisterArchiveContentChangedBroadcastReceiver()
    {
        Logger.enter();
        
        StaticMethods.unregisterBroadcastReceiver(this, m_broadcastReceiverArchiveContentChanged);
        m_broadcastReceiverArchiveContentChanged = null;
    }
    
    /**
     * Highlights only real archives other than the calendar, and redraws only when the highlighted
     * row actually changes.
     */
    private void setLastArchivePosition(ArchiveTreeItem _archiveTreeItem)
    {
        Logger.enter();
        
        if (_archiveTreeItem != null)
        {
            if (_archiveTreeItem.m_eSpecialArchiveType == ArchiveTreeItem.eSpecialArchiveTypes.SPA_CAL)
            {
                Logger.d("Den Kalendereintrag bei Klick nicht markieren!");
            }
            else if (_archiveTreeItem.m_eArchiveType != ArchiveTreeItem.eArchiveTypes.REAL)
            {
                Logger.d("Nur echte ArchiveTreeItem markieren.");
            }
            else
            {
                if (m_nLastSelectedListItem != _archiveTreeItem.m_nPositionInListView)
                {
                    m_nLastSelectedListItem = _archiveTreeItem.m_nPositionInListView;
                    
                    m_lvFolderList.invalidateViews();
                }
            }
        }
    }
    
    /**
     * Maps each special entry type to its screen: account selection, local settings (18), server
     * settings (29), address sync (28), info (5) or team chat.
     */
    private void handleSpecialFoldersOnClick(ArchiveTreeItem _archiveTreeItem)
    {
        Logger.enter();
        
        if (_archiveTreeItem == null)
        {
            Logger.e("ArchiveTreeItem war null!!!");
            return;
        }
        
        switch (_archiveTreeItem.m_eArchiveType)
        {
            case ACCOUNT:
                startSelectAccountActivity(false, null, false);
                
                break;
                
            case CONFIG:
                loadLocalSettingsPage();
                
                break;
                
            case SERVER_CONFIG:
                loadServerSettingsPage();
                
                break;
                
            case ADDRESS_SYNC:
                loadAddressSyncPage();
                
                break;
                
            case INFO:
                loadInfoPage();
                
                break;
            case TEAMCHAT:
                loadTeamChatPage();
                
                break;
            default:
                Logger.e("Dieser Typ sollte vorher behandelt worden sein!");
                
                break;
        }
    }
    
    /**
     * The arrow button highlights a real archive and shows its sub-archive list in the middle
     * pane. Special entries react as they do to a row click, and headers are ignored.
     */
    private class SpecialArchivesFolderListButtonOnClickListener implements View.OnClickListener
    {
        @Override
        public void onClick(View _v) 
        {
            Logger.enter();
         
            ArchiveTreeItem currentArchive = (ArchiveTreeItem)_v.getTag();
            
            if (currentArchive.m_eArchiveType != ArchiveTreeItem.eArchiveTypes.HEADER)
            {
                if (currentArchive.m_eArchiveType == ArchiveTreeItem.eArchiveTypes.REAL)
                {
                    setLastArchivePosition(currentArchive);
    
                    m_archiveContentShower.showSubArchives(currentArchive);

                    m_tvViewTitle.setText(currentArchive.m_strName);
                }
                else
                {
                    handleSpecialFoldersOnClick(currentArchive);
                }
            }
        }
    }

    /**
     * Stores the camera target uri announced by the new-message launcher, for request 35.
     */
    @Override
    public void callbackSnapShotUri(Uri _uriSnapshot) 
    {
        m_uriCameraSnapshot = _uriSnapshot;   
    }

    /**
     * Result of sending the scan. The not-ready flag is cleared at once on the calling thread, so
     * a new send is allowed, and the UI part runs on the handler. -2 is only logged; 13 shows the
     * scan failure dialog; other codes go through handleError and then the failure dialog.
     */
    @Override
    public void callbackPutMessage(final int _nErrorCode, final int _nHttpResponseCode)
    {
        David.m_bScanNotReady = false;
        m_handler.post(new Runnable()
        {
            @Override
            public void run()
            {
                if (m_pbProgress != null)
                {
                    m_pbProgress.setVisibility(View.GONE);
                }

                if (m_adScanSendingInProcess != null)
                {
                    m_adScanSendingInProcess.dismiss();
                }
                
                if (_nErrorCode == -2)
                {
                    Logger.e("Succes to send Scan Messages");
                }
                else if (_nErrorCode == 13)
                {
                    Logger.d("Abbruch!");
                    
                    StaticMethodsLocal.showScanFailure(FragmentLayout.this, m_handler, new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            dialog.dismiss();
                        }
                    });
                }
                else
                {
                    handleError(_nErrorCode, _nHttpResponseCode);

                    StaticMethodsLocal.showScanFailure(FragmentLayout.this, m_handler, new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            dialog.dismiss();
                        }
                    });
                }
            }
        });
    }
}
