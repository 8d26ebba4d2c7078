/*
 * Runs the main screen. A tab bar switches between a native message list backed by a database
 * cursor, a native folder tree, a separate calendar screen and a web view that shows server pages.
 * Start-up opens the database, picks the account, shows the splash screen and runs the version
 * check. A good result loads the folder tree, and the folder-list broadcast that follows once all
 * sub-archive calls are back selects the stored tab and fills the list. Selected messages are
 * collected by sequence position in a static set, and delete or viewed-status actions send them
 * one at a time, each callback starting the next. Network callbacks and broadcast receivers post
 * their UI work to m_handler, and errors wait in the m_strDS fields until the splash screen has
 * returned.
 */
package com.Renrivo.android.david;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.text.format.Time;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.HttpAuthHandler;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SimpleCursorAdapter;
import android.widget.SlidingDrawer;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewAnimator;
import com.Renrivo.android.Calendar.CalendarView;
import com.Renrivo.android.Helpers.AddressAccounts.AddressAccountsManager;
import com.Renrivo.android.Helpers.AddressAccounts.AddressSyncService;
import com.Renrivo.android.Helpers.AntiPrell;
import com.Renrivo.android.Helpers.ArchiveTreeComparer;
import com.Renrivo.android.Helpers.ButtonProperties;
import com.Renrivo.android.Helpers.ContactManagerSuggestionList;
import com.Renrivo.android.Helpers.DBOperations;
import com.Renrivo.android.Helpers.DateTimePicker;
import com.Renrivo.android.Helpers.IDateTimePickerCallback;
import com.Renrivo.android.Helpers.IntegerContainerClass;
import com.Renrivo.android.Helpers.InternalFileAccessor;
import com.Renrivo.android.Helpers.Logger;
import com.Renrivo.android.Helpers.NetworkStateChangedBroadcastReceiver;
import com.Renrivo.android.Helpers.NewItemsSimpleArrayAdapter;
import com.Renrivo.android.Helpers.Preferences;
import com.Renrivo.android.Helpers.SlidingDrawerManager;
import com.Renrivo.android.Helpers.StaticMethods;
import com.Renrivo.android.Helpers.StaticMethodsLocal;
import com.Renrivo.android.Helpers.TitleTextView;
import com.Renrivo.android.MessageDialog.MessageDialogActivity;
import com.Renrivo.android.OnAnythingListners.ISwitchAccountOCL;
import com.Renrivo.android.OnAnythingListners.SwitchAccountOCL;
import com.Renrivo.android.ReturnObjects.RO;
import com.Renrivo.android.ReturnObjects.ROError;
import com.Renrivo.android.SplashScreen.SplashScreen;
import com.Renrivo.android.basis.ArchiveTreeItem;
import com.Renrivo.android.basis.Attachment;
import com.Renrivo.android.basis.Message;
import com.Renrivo.android.basis.Settings;
import com.Renrivo.android.chat.ChatService;
import com.Renrivo.android.david.globals.eActionModes;
import com.Renrivo.android.david.globals.eMessageActions;
import com.Renrivo.android.david.globals.eViewStates;
import com.Renrivo.android.eingangsbuch.FullVersionChecker;
import com.Renrivo.android.eingangsbuch.MsgActionChangeViewedStatus;
import com.Renrivo.android.eingangsbuch.MsgActionDeleteEntry;
import com.Renrivo.android.eingangsbuch.MsgActionEntryList;
import com.Renrivo.android.eingangsbuch.MsgActionMoveMessages;
import com.Renrivo.android.eingangsbuch.MsgActionPutMsg;
import com.Renrivo.android.interfaces.ICallbackActionMove;
import com.Renrivo.android.interfaces.ICallbackActionSetMsgAsViewed;
import com.Renrivo.android.interfaces.ICallbackEntryListAction;
import com.Renrivo.android.interfaces.ICallbackFullVersionChecker;
import com.Renrivo.android.interfaces.ICallbackMsgActionDeleteEntry;
import com.Renrivo.android.interfaces.ICallbackMsgActionPutMsg;
import com.Renrivo.android.interfaces.ICallbackNetworkStateChanged;
import com.Renrivo.android.interfaces.ICallbackSnapShotUri;
import com.Renrivo.android.interfaces.IFolderListButtonOnClickListener;
import com.Renrivo.android.interfaces.IFolderListOnClickListener;
import com.Renrivo.android.interfaces.IFolderListOnClickListenerGenerator;
import com.Renrivo.android.interfaces.IIsBackgroundDataEnabled;
import com.Renrivo.android.interfaces.IStopNetworking;
import com.Renrivo.android.threads.TaskExecutor;
import com.google.analytics.tracking.android.EasyTracker;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.handmark.pulltorefresh.library.PullToRefreshStaticMethods;
import com.tekle.oss.android.animation.AnimationFactory;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Main screen activity. It implements the callback interfaces itself, so background actions, the
 * version check, account switching and network changes all report back to this single instance.
 *
 * Hauptansicht von David dem Droiden
 *
 * Activity that implements many action and notifier callbacks. Each callback posts its work to
 * m_handler, so list, cursor and dialog changes run on the thread that created the activity's
 * Handler.
 *
 * Haupt-Activity
 *
 * Activity hosting the web client in a WebView alongside native message-list and folder views. The
 * web callbacks below mostly stand aside while one of the native views is active.
 */
public class MainView extends Activity implements ICallbackEntryListAction, ICallbackFullVersionChecker, ICallbackMsgActionDeleteEntry, ISwitchAccountOCL, ICallbackActionSetMsgAsViewed, SlidingDrawerManager.ICreateNewMessageItem, IIsBackgroundDataEnabled, IFolderListOnClickListenerGenerator, IFolderListButtonOnClickListener, ICallbackNetworkStateChanged, ICallbackActionMove, ICallbackSnapShotUri, ICallbackMsgActionPutMsg {

  /**
   * Registered in onCreate for the splash-screen-started broadcast and unregistered in onDestroy.
   * An error recorded during onCreate or the version check can exist before the splash screen is
   * even up, so this receiver ends the screen once it announces itself, and the error is then
   * shown from onActivityResult.
   */
  private class SplashScreenStartedBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context _context, Intent _intent) {
      Logger.enter();
      // the splash screen has to be closed right away if an error is waiting to be shown
      if (m_fErrorToShow || m_nWebViewErrorCode != 0) {
        StaticMethodsLocal.broadcastSplashScreenEnd(true);
      }
    }
  }

  /**
   * The tab last chosen. It is stored by ordinal under LastBottomButtonPressed and read back
   * through values() in onCreate, and setPageTitle switches on ordinal plus one, so the order of
   * these constants must not change.
   */
  private enum eBottomButtons {
    TICKER,
    INBOX,
    CALENDAR,
    FOLDERS,
    UNKNOWN
  }

  /**
   * Sequence positions (SRPos) of the messages chosen in selection mode. Each action removes
   * positions as callbacks arrive, and the action ends when the set is empty. The field is static
   * and onCreate replaces it with a new empty set; MessageCursorAdapter, a static nested class,
   * reads it to draw the tick marks.
   */
  private static Set<Integer> m_setMessagesToActOnSRPos = null;
  /**
   * OFF, SELECTING or ACTING. Static like the other fields that MessageCursorAdapter reads, since
   * a static nested class reaches no instance fields. onDestroy sets it back to OFF so a later
   * instance does not start inside an action.
   */
  private static globals.eActionModes m_eActionMode = globals.eActionModes.OFF;
  /**
   * Database helper shared by all instances; onCreate creates and opens it only while it is null,
   * and loadRoot reopens it when it is closed.
   */
  private static DBOperations m_dbOperations = null;
  /**
   * Id of the ticker feeds archive taken from the root tree; it is handed to the chat service so
   * that service also watches that archive.
   */
  private static Long m_lFeedsArchiveId = null;
  /**
   * Archive whose messages the list shows. It is null when the inbox turned out not to exist, in
   * which case updateMessageCursor removes the adapter and a list click requests rows instead of
   * opening a message.
   */
  private static ArchiveTreeItem m_currentArchive = null;
  private static eBottomButtons m_eBottomButtonPressed = eBottomButtons.UNKNOWN;

  /**
   * Scan message built over several returns with request code 37: the first return creates it,
   * each image is added as an attachment, and it is set back to null once it has been handed to
   * the send action.
   */
  private Message m_ScanMessage;
  /**
   * Together with m_strSelectAccountMessage and m_fSelectAccountAuthenticationError, holds the
   * arguments of a requested account-selection start until it can happen, which is after the
   * splash screen has returned.
   */
  private boolean m_fSelectAccountShowMessage;
  /**
   * The message actions are created lazily on first use and kept; each reports every processed
   * message back through one of the callback methods of this class.
   */
  private MsgActionChangeViewedStatus m_msgActionChangeViewedStatus;
  private MsgActionDeleteEntry m_msgActionDeleteEntry;
  private MsgActionMoveMessages m_msgActionMoveMessages;
  private String m_strSelectAccountMessage;

  /**
   * True from the start until the splash screen returns with request code 1. While it is set,
   * errors are not shown but the splash screen is asked to end, and onActivityResult shows them
   * afterwards.
   */
  private boolean m_fSplashStillRunning = true;
  /**
   * Holds the splash page and the main page; showFlipAnimation switches to child 1, with a flip
   * only when David.m_fShowFlipAnimation is set.
   */
  private ViewAnimator m_vfMain;

  private WebView m_webview = null;
  /**
   * Created during construction, which runs on the UI thread, so every Runnable posted here from
   * network callbacks and receivers runs on the UI thread.
   */
  private Handler m_handler = new Handler();
  /**
   * Pending error dialog: whether it is fatal, its text and its title. A fatal one is opened with
   * request code 2, and returning from that code while the flag is set finishes the activity.
   */
  private boolean m_fDSIsFatalError = false;
  private String m_strDSMessage = "";
  private String m_strDSTitle = "";
  private Preferences m_preferences = null;
  private String m_strVersionNumber;
  /**
   * 0 means no web view error. Any other value counts as an error to show, just like
   * m_fErrorToShow; web view error codes are negative, which the web clients use to stop reporting
   * after the first error.
   */
  private int m_nWebViewErrorCode = 0;

  private TitleTextView m_ttvViewTitle = null;
  private ImageView m_ivMainTopLeftBack = null;
  /**
   * Button laid over the left icon that takes its clicks; setMainTopLeftBackButtonVisibility and
   * setSearchIcon show and hide both together.
   */
  private Button m_bttnViewTopLeftOverlay = null;
  /**
   * The four right-hand toolbar buttons. Each carries a ButtonProperties tag holding its index and
   * the toolbar item assigned to it, which updateTopBarButtons fills from m_strToolbarItems.
   */
  private List<Button> m_bttnlMainTopRight = new ArrayList<Button>();

  private Button m_bttnMainBottomTicker = null;
  private Button m_bttnMainBottomInbox = null;
  private Button m_bttnMainBottomCalendar = null;
  private Button m_bttnMainBottomFoldersNative = null;
  private Button m_bttnMainBottomMore = null;

  private ProgressBar m_pbProgress = null;

  private String m_strPageName = "";
  /**
   * Set by the page script through isStartPage when the loaded page reports '1'.
   */
  private boolean m_fIsStartPage = false;

  /**
   * Toolbar items as a '|'-separated list, e.g. 'btnAction|btnNew' fills two buttons and 'btnNew'
   * one; an empty string hides all right-hand buttons. Native views set it directly, web pages
   * through getToolbarItems.
   */
  private String m_strToolbarItems = "btnNew";
  /**
   * True until the first page has finished loading, or until the menu opens accounts or quits.
   * While set, a finished page whose URL lacks the server address counts as a load error, the page
   * is checked for its client version, and foreign links are not opened outside.
   */
  private boolean m_fRightAfterPrefChange = true;
  /**
   * Set whenever the app stops a load itself, so onReceivedTitle does not report the stopped page
   * as an error; onPageStarted clears it for the next page.
   */
  private boolean m_fStoppedLoading = false;

  private RelativeLayout m_rlSearchBar = null;
  private TextView m_etSearchBox = null;

  /**
   * Set by getWAVersion for a web client version below 1003; while the splash screen is up the
   * message waits, and onActivityResult shows it when the splash screen or info page returns.
   */
  private boolean m_fWrongVersion = false;
  /**
   * Whether this class made the progress bar visible; showProgressAnim and dismissProgressAnim use
   * it so each only acts once per cycle.
   */
  private boolean m_fProgressDialogShown = false;

  private MsgActionEntryList m_msgActionEntryList = null; 

  private FullVersionChecker m_checkVersion = null;

  /**
   * Path of the folder chosen as move target; passed to the move action before each move starts.
   */
  private String m_msgActionMoveMessagesPath = null;

  private Settings m_settings = null;
  private ArchiveTreeItem backTo = null;

  /**
   * Messages of the current archive stored locally. Compared with the archive's m_nEntryCount, it
   * decides whether the load-more footer shows and how many rows the next load requests.
   */
  private int m_nNumberOfMessagesInDBForArchive = 0;

  private MessageCursorAdapter m_messageCursorAdapter = null;
  private Cursor m_messageCursor = null;

  private ListView m_lvMessageList = null;
  private ListView m_lvFolderList = null;

  private View m_footerView = null;

  /**
   * Which of the native lists or the web view is active; the web callbacks return early while a
   * native list is shown.
   */
  private globals.eViewStates m_eViewState = globals.eViewStates.MESSAGE_LIST;

  private boolean m_fErrorToShow = false;

  private TextView m_tvInboxViewLoadNextRows = null;

  private TextView m_tvInboxViewStatus = null;

  private DialogInterface.OnClickListener m_oclDelete = null;
  private DialogInterface.OnClickListener m_oclChangeViewStatus = null;
  private DialogInterface.OnClickListener m_oclForward = null;
  private DialogInterface.OnClickListener m_oclMove = null;
  private DialogInterface.OnClickListener m_oclStopActing = null;

  /**
   * Cleared when the user taps a row or toolbar button during an action and the stop question
   * appears. While it is false, callbackMessageAction sends no further message; the question's
   * answer either ends the action or sets it again and continues.
   */
  private boolean m_fContinueAction = true;

  /**
   * Messages of the running action that failed; the summary shown at the end reports this count.
   */
  private int m_nUnhandledMessagesCount = 0;

  /**
   * Set when a web page was redirected to the native inbox, so the next .htm resource load of the
   * old page is stopped and the flag cleared.
   */
  private boolean m_fBackToInboxFromFake = false;

  private MessagesChangedBroadcastReceiver m_broadcastReceiverMessagesChanged = null;
  private FolderListChangedBroadcastReceiver m_broadcastReceiverFolderListChanged = null;
  /**
   * Outstanding sub-archive requests. Incremented per request and decremented per folder-list
   * broadcast; only when it is back at 0 is the progress bar dismissed and the collected result
   * judged.
   */
  private int m_nCallsToGetSubArchives = 0;
  /**
   * AND of the success flags of all folder-list broadcasts since the counter last reached 0; reset
   * to true after each evaluation.
   */
  private boolean m_fGetSubArchivesCallsSuccessful = true;
  private ArchiveContentChangedBroadcastReceiver m_broadcastReceiverArchiveContentChanged = null;
  private ArchiveMessagesListChangedBroadcastReceiver m_broadcastReceiverArchiveMessagesListChanged = null;
  private UpdateArchiveFromDBBroadcastReceiver m_broadcastReceiverUpdateArchiveFromDB = null;

  /**
   * Makes the next onResume only requery the list. Set when a dialog or screen is opened whose
   * return would otherwise run the full resume path again on views that are already up to date.
   */
  private boolean m_fDontDoAnythingOnResume = false;

  /**
   * Whether the inbox or ticker has been loaded in this session; until then its tab forces a
   * server reload of the entry list. ArchiveMessagesListChangedBroadcastReceiver sets them after a
   * successful load.
   */
  private boolean m_fLoadedInboxOnce = false;
  private boolean m_fLoadedTickerOnce = false;

  private ArchiveTreeItem m_rootArchive = null;
  private ArchiveTreeItem m_inboxArchive = null;
  /**
   * Starts true and turns false when a complete folder load finds no inbox; from then on the inbox
   * tab shows no list and the left search icon is hidden.
   */
  private boolean m_fInboxArchiveExists = true;

  private FolderListButtonOnClickListener m_lFolderListButtonOnClickListener = null;

  private FolderListArrayAdapter m_moveViewArchiveAdapter;
  private FolderListArrayAdapter m_archivesAdapter;

  /**
   * Rows of the normal folder list, filled from the root tree by refillFolderListView.
   */
  private ArrayList<ArchiveTreeItem> m_alArchives = null;
  private ArrayList<ArchiveTreeItem> m_alMoveArchives = null;
  private ArrayList<Message> m_alMessageToMove = null;
  /**
   * True while moving messages: the folder list shows move targets and a folder click starts the
   * move instead of opening the folder.
   */
  private boolean m_fStateMoveMessages = false;
  /**
   * Error and HTTP code of the last failed folder-list broadcast, kept until all calls are back
   * and then shown; -2 and 200 mean no error.
   */
  private int m_nErrorCode = -2;
  private int m_nHttpResponseCode = 200;

  /**
   * Set when a complete folder load finds no inbox; showInboxNotAccessibleToast clears it once the
   * splash screen has ended.
   */
  private boolean m_fShowInboxNotAccessibleToast = false;

  private AntiPrell m_antiPrell = new AntiPrell(m_handler, 500);
  private SplashScreenStartedBroadcastReceiver m_broadcastReceiverSplashScreenStarted = null;
  private boolean m_fSelectAccountAuthenticationError = false;
  private boolean m_fStartSelectAccountActivity = false;
  private PullToRefreshListView m_PullToRefreshListView = null;
  private boolean m_fIsRefreshing = false;
  /**
   * Mirrors the footer: pulling up to load more rows is allowed only while showFooter has made it
   * visible.
   */
  private boolean m_fAllowPullUp = false;
  private NewItemsSimpleArrayAdapter m_messageListLongClickDialogAdapter = null;
  private NewItemsSimpleArrayAdapter m_optionsMenuItemArrayAdapter = null;
  /**
   * Set when a push notification for a chat message started or reached the activity; the chat
   * selection screen opens once the splash screen is gone and the flag is cleared.
   */
  private boolean m_fStartedFromTeamChatPushNotification = false;
  /**
   * File the camera was asked to write; set by callbackSnapShotUri, onSelectNewMessageToCreate or
   * the scan photo choice, and read when the camera returns.
   */
  private Uri m_uriCameraSnapshot = null;
  private Uri m_uriPhotoGallery = null;
  private SlidingDrawer m_sdNewMessages = null;
  /**
   * Fills and drives the new-message drawer; its texts follow the language and are reset after
   * local settings change.
   */
  private SlidingDrawerManager m_sdm = null;
  /**
   * Background comparison of the folder tree with the server; at most one runs, since each start
   * stops the previous one first.
   */
  private ArchiveTreeComparer m_archiveTreeComparer = null;
  private NetworkStateChangedBroadcastReceiver m_networkStateChangedBroadcastReceiver = null;
  private MsgActionPutMsg m_msgActionPutMsg = null;
  /**
   * Set false by a list click and back to true by a Timer 500 ms later; clicks arriving in between
   * are ignored, so a double tap opens one message only.
   */
  private boolean m_bAntiDenderingListItem = true;
  /**
   * Dialog shown while a scan is sent; callbackPutMessage dismisses it.
   */
  private AlertDialog m_adScanSendingInProcess = null;

  // redraws the message list
  private Runnable m_updateMessageListViewTimerTask = new Runnable() {
    @Override
    public void run() {
      Logger.enter("updateMessageListViewTimerTask.run()");
      // onResume posts this with a 1000 ms delay after removing any pending post, and onPause
      // removes it, so at most one redraw is waiting.
      if (m_lvMessageList != null) {
        m_lvMessageList.invalidateViews();
      }
    }
  };

  /**
   * Action the current selection is for. executeAction switches on its ordinal plus one, so new
   * actions must keep both in step.
   */
  private globals.eMessageActions m_eMessageAction = globals.eMessageActions.DELETE;
  private LinearLayout m_llBottomActionBar = null;
  private NewItemsSimpleArrayAdapter m_messageChangeViewStatusDialogAdapter = null;
  /**
   * False while a sub-folder or search result is shown under the folders tab; the tab is then
   * drawn unpressed and Back re-presses it to return to the folder list.
   */
  private boolean m_fFolderButtonFullyPressed = true;
  /**
   * Folder the last server search ran in; searching again from the results keeps that folder
   * instead of searching the results.
   */
  private String m_strLastSearchPath = "";
  /**
   * Set when a server search starts so the next dismissProgressAnim keeps the progress bar. That
   * call clears it, and an entry-list result with no rows clears it first so an empty search still
   * ends the progress bar.
   */
  private boolean m_fSkipFirstDismissProgress = false;
  /**
   * Local search filters the stored rows with m_strSearchString; server search shows the found
   * archive. Both keep the left button as a back arrow until resetSearchMode runs.
   */
  private boolean m_fLocalSearchInProgress = false;
  private String m_strSearchString = "";
  private boolean m_fServerSearchInProgress = false;
  /**
   * Pull-down permission saved when a search starts and restored by resetSearchMode.
   */
  private boolean m_fLastPullDownState = true;
  MessageListOnItemLongClickListenerClass m_oilclMessageList = null;

	/**
	 * The phone's twin of FragmentLayout.onCreate: opens the database, picks the account, builds
	 * and joins the views, shows the splash screen and starts the version check.
	 */
	@Override
	public void onCreate(Bundle _savedInstanceState)
	{
		Logger.enter();

		super.onCreate(_savedInstanceState);
		StaticMethodsLocal.setWindowFeatures(this);
		setContentView(R.layout.main_david);

		// Marks the app as running for code outside this class; finishUpActivity clears it again.
		David.m_fIsAppRunning = true;

		m_preferences = new Preferences(David.m_theApplicationContext);

		// Synchronize address accounts
		AddressSyncService.actionCheckStatus(getApplicationContext());

		// Open or create database
		if (m_dbOperations == null)
		{
			// Only the first instance creates and opens the helper, since the field is static;
			// later instances reuse the open database.
			m_dbOperations = new DBOperations();
			m_dbOperations.openDb();
		}

		m_networkStateChangedBroadcastReceiver = new NetworkStateChangedBroadcastReceiver(this, this);

		// A failed schema update is fatal. The splash flag is cleared first so handleError opens
		// the dialog at once with request code 2, whose return finishes the activity. onCreate
		// returns before any view is looked up, so onResume then stops at its null checks on the
		// tab buttons.
		if (!m_dbOperations.updateDB(m_preferences))
		{
			m_strDSMessage = "Beim Aktualisieren der Datenbank ist ein fataler Fehler aufgetreten. " +
			                 "Bitte löschen Sie die Daten der Applikation in den Einstellungen und " +
			                 "starten die Applikation neu.";
			m_fDSIsFatalError = true;
			setErrorToShow(true);
			m_fSplashStillRunning = false;
			handleError();
			return;
		}

		// A start by a push notification of a known account opens that account; a fresh start
		// goes back to the default account, a restore keeps the global settings.
		Intent intent = getIntent();
		String strPushMessageSiteId = intent.getStringExtra("STR_INTENT_EXTRA_LAST_PUSH_MESSAGE_SITE_ID");
		// Only a positive id counts as a known account; an empty extra gives 0 without a database
		// lookup.
		int nSettingsID = TextUtils.isEmpty(strPushMessageSiteId) ? 0 : m_dbOperations.getSettingsIdBySiteId(strPushMessageSiteId);
		Settings settings;
		if (nSettingsID > 0)
		{
			settings = new Settings(nSettingsID);
			settings.isCurrent = true;
			m_dbOperations.setSettingsToCurrent(nSettingsID);
			m_fStartedFromTeamChatPushNotification = intent.getBooleanExtra("STR_INTENT_EXTRA_LAST_PUSH_MESSAGE_IS_TEAM_CHAT_MESSAGE", false);
			m_dbOperations.deleteAllMessagesWithNoPassword();
		}
		else if (_savedInstanceState == null)
		{
			m_dbOperations.deleteAllMessagesWithNoPassword();
			m_dbOperations.resetCurrentSettingsToDefaultSettings();
			settings = new Settings(-1);
		}
		else
		{
			settings = StaticMethodsLocal.getGlobalSettings();
		}
		// setGlobalSettings returns the object kept in m_settings; later code reads both this
		// field and the global settings in David.m_settings.
		m_settings = StaticMethodsLocal.setGlobalSettings(settings);

		// ERROR is not kept across starts
		if (m_preferences.getPreference("SyncStatus", globals.eSyncStati.UNKNOWN.ordinal()) == globals.eSyncStati.ERROR.ordinal())
		{
			m_preferences.setPreference("SyncStatus", globals.eSyncStati.DONE.ordinal());
		}

		David.resetLangParser();

		// Each start begins on the inbox path; the stored tab can change it once the folder list
		// arrives.
		m_settings.fromPath = "in";
		m_dbOperations.saveSettingsPath(m_settings);

		// Incomplete settings run the splash screen on the timer only; its return flips m_vfMain
		// to the main page.
		showSplashScreen(this, !m_settings.isComplete());

		// The root tree is read from the database here; the inbox is taken from it when present,
		// otherwise the root becomes the current archive until the folder list has been loaded.
		loadRoot(false);
		m_currentArchive = (m_inboxArchive == null) ? m_rootArchive : m_inboxArchive;

		m_vfMain = (ViewAnimator) findViewById(R.id.vfMain);
		m_ttvViewTitle = (TitleTextView) findViewById(R.id.ttvViewTitle);
		m_pbProgress = (ProgressBar) findViewById(R.id.pbProgress);
		m_rlSearchBar = (RelativeLayout) findViewById(R.id.rlSearchBar);
		m_etSearchBox = (TextView) findViewById(R.id.etSearchBox);

		// Top bar: search or back icon on the left, toolbar buttons on the right
		m_ivMainTopLeftBack = (ImageView) findViewById(R.id.ivMainTopLeftBack);
		m_bttnViewTopLeftOverlay = (Button) findViewById(R.id.bttnViewTopLeftOverlay);
		// The left button opens the search dialog, ends a local search or cancels a move, see
		// TopLeftButtonOnClickListenerClass.
		m_bttnViewTopLeftOverlay.setOnClickListener(new TopLeftButtonOnClickListenerClass());
		m_bttnlMainTopRight.add((Button) findViewById(R.id.bttnMainTopRight_0));
		m_bttnlMainTopRight.add((Button) findViewById(R.id.bttnMainTopRight_1));
		m_bttnlMainTopRight.add((Button) findViewById(R.id.bttnMainTopRight_2));
		m_bttnlMainTopRight.add((Button) findViewById(R.id.bttnMainTopRight_3));
		for (int i = 0; i < m_bttnlMainTopRight.size(); i++)
		{
			m_bttnlMainTopRight.get(i).setOnClickListener(new TopRightButtonOnClickListenerClass());
			// The index in the tag is what doToolbarButtonAction passes to the page's
			// doToolbarAction on a web page.
			m_bttnlMainTopRight.get(i).setTag(new ButtonProperties(i));
		}

		m_webview = (WebView) findViewById(R.id.wvMainViewBody);
		// Page scripts call back into MyJavaScriptInterfaceClass under the name
		// MyJavaScriptInterface, which the 'javascript:window.MyJavaScriptInterface...' loads in
		// the web client classes rely on.
		m_webview.getSettings().setJavaScriptEnabled(true);
		m_webview.setWebViewClient(new MyWebViewClientClass());
		m_webview.setWebChromeClient(new MyWebChromeClientClass());
		m_webview.addJavascriptInterface(new MyJavaScriptInterfaceClass(), "MyJavaScriptInterface");

		// Message list: pulling down refreshes the shown folder, pulling up loads the next rows
		m_PullToRefreshListView = (PullToRefreshListView) findViewById(R.id.lvMainViewInboxList);
		m_PullToRefreshListView.setDisableScrollingWhileRefreshing(false);
		m_PullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener()
		{
			@Override
			public void onRefresh(boolean _fIsPullDown)
			{
				Logger.enter();
				// A pull down reruns the folder click with position -1 and a forced reload:
				// position -1 skips every folder lookup, so the current archive is kept and
				// reloaded from the server. A pull up calls the item listener with position -1,
				// which loads the next batch of rows.
				if (_fIsPullDown)
				{
					FolderListOnClickListenerClass folderListOnClickListener = new FolderListOnClickListenerClass();
					folderListOnClickListener.setForceUpdateEntryList(true);
					folderListOnClickListener.setPosition(-1);
					folderListOnClickListener.onClick(null);
				}
				else
				{
					// a negative position is the item listener's request for more rows
					new MessageListOnItemClickListenerClass().onItemClick(null, null, -1, -1);
				}
			}
		});
		m_lvMessageList = m_PullToRefreshListView.getRefreshableView();
		m_lvMessageList.setDividerHeight(0);
		// Short clicks open, select or stop; long clicks offer the per-message menu, see the two
		// listener classes.
		m_lvMessageList.setOnItemClickListener(new MessageListOnItemClickListenerClass());
		m_lvMessageList.setOnItemLongClickListener(getOilclMessageList());
		// The cursor is still null here; updateMessageCursor later replaces this adapter with one
		// over a real cursor, through requeryMessageCursor in onResume or resetInbox.
		m_messageCursorAdapter = new MessageCursorAdapter(this, R.layout.inbox_row, m_messageCursor, new String[] {}, new int[] {});
		m_lvMessageList.setAdapter(m_messageCursorAdapter);
		// Inflated once and only shown or hidden by showFooter and hideFooter; the two texts in it
		// show the load-more hint and the status.
		m_footerView = getLayoutInflater().inflate(R.layout.inbox_footer_row, m_lvMessageList, false);
		m_tvInboxViewLoadNextRows = (TextView) m_footerView.findViewById(R.id.tvInboxViewLoadNextRows);
		m_tvInboxViewStatus = (TextView) m_footerView.findViewById(R.id.tvInboxViewStatus);
		// A new set for every instance, because the static set of a destroyed instance may still
		// hold positions.
		m_setMessagesToActOnSRPos = new HashSet<Integer>();

		// Folder list; the move view shows its targets through the second adapter
		m_lvFolderList = (ListView) findViewById(R.id.lvMainViewFolderList);
		m_lvFolderList.setDividerHeight(0);
		m_alArchives = new ArrayList<ArchiveTreeItem>();
		m_alMoveArchives = new ArrayList<ArchiveTreeItem>();
		m_alMessageToMove = new ArrayList<Message>();
		m_lFolderListButtonOnClickListener = new FolderListButtonOnClickListener(this);
		// Both adapters share one button listener; switchToFoldersNative picks the move adapter
		// while m_fStateMoveMessages is set.
		m_archivesAdapter = new FolderListArrayAdapter(this, R.layout.folder_list_row, m_alArchives, m_lFolderListButtonOnClickListener, this);
		m_moveViewArchiveAdapter = new FolderListArrayAdapter(this, R.layout.folder_list_row, m_alMoveArchives, m_lFolderListButtonOnClickListener, this);
		m_lvFolderList.setAdapter(m_archivesAdapter);

		prepareActionBar();

		// Tab bar; the tab chosen last is chosen again, the inbox on the first start
		m_bttnMainBottomTicker = (Button) findViewById(R.id.bttnMainBottomTicker);
		m_bttnMainBottomInbox = (Button) findViewById(R.id.bttnMainBottomInbox);
		m_bttnMainBottomCalendar = (Button) findViewById(R.id.bttnMainBottomCalendar);
		m_bttnMainBottomFoldersNative = (Button) findViewById(R.id.bttnMainBottomFoldersNative);
		m_bttnMainBottomMore = (Button) findViewById(R.id.bttnMainBottomMore);
		View.OnClickListener oclBottomButton = new View.OnClickListener()
		{
			@Override
			public void onClick(View _v)
			{
				Logger.enter();
				if (_v == m_bttnMainBottomMore)
				{
					openMenu();
				}
				else if (_v == m_bttnMainBottomCalendar)
				{
					// Every tab first runs handleInitialAnyBottomButtonPressed, which draws the
					// tab, stops any action and returns false while the tree or account data are
					// not ready.
					if (handleInitialAnyBottomButtonPressed(eBottomButtons.CALENDAR))
						showCalendar();
				}
				else if (_v == m_bttnMainBottomFoldersNative)
				{
					// Pressing the tab itself shows the top-level folder list, so the tab is drawn
					// fully pressed.
					m_fFolderButtonFullyPressed = true;
					if (handleInitialAnyBottomButtonPressed(eBottomButtons.FOLDERS))
					{
						// The folder list has no toolbar items, so the right-hand buttons are
						// cleared and hidden.
						m_strToolbarItems = "";
						hideTopBarButtons();
						switchToFoldersNative();
					}
				}
				else
				{
					// Ticker and inbox show their folder in the message list, as the first folder
					// list broadcast does; the entry list is forced until it has been loaded once.
					boolean fTicker = (_v == m_bttnMainBottomTicker);
					if (handleInitialAnyBottomButtonPressed(fTicker ? eBottomButtons.TICKER : eBottomButtons.INBOX))
					{
						m_settings.fromPath = fTicker ? "system\\feeds" : "in";
						// The ticker archive is looked up by path in the tree; the inbox is the
						// archive found during loading.
						m_currentArchive = fTicker ? m_rootArchive.getSubArchiveByFromPathHierarchically(m_settings.fromPath) : m_inboxArchive;
						m_dbOperations.saveSettingsPath(m_settings);
						FolderListOnClickListenerClass folderListOnClickListener = new FolderListOnClickListenerClass();
						// The entry list is forced from the server until the tab has been loaded
						// once in this session; later presses show the stored rows and refresh the
						// counts.
						folderListOnClickListener.setForceUpdateEntryList(fTicker ? !m_fLoadedTickerOnce : !m_fLoadedInboxOnce);
						folderListOnClickListener.setPosition(-1);
						folderListOnClickListener.onClick(null);
					}
				}
			}
		};
		m_bttnMainBottomTicker.setOnClickListener(oclBottomButton);
		m_bttnMainBottomInbox.setOnClickListener(oclBottomButton);
		m_bttnMainBottomCalendar.setOnClickListener(oclBottomButton);
		m_bttnMainBottomFoldersNative.setOnClickListener(oclBottomButton);
		m_bttnMainBottomMore.setOnClickListener(oclBottomButton);
		// The stored ordinal indexes values() directly; INBOX is used when nothing has been stored
		// yet.
		m_eBottomButtonPressed = eBottomButtons.values()[m_preferences.getPreference("LastBottomButtonPressed", eBottomButtons.INBOX.ordinal())];
		setBottomButtonTexts();
		setBottomButtonPressed();
		setPageTitle();

		m_sdNewMessages = (SlidingDrawer) findViewById(R.id.sdNewMessages);
		// The drawer offers the new-message types and calls onSelectNewMessageToCreate when one is
		// chosen.
		m_sdm = new SlidingDrawerManager(m_sdNewMessages, this, m_settings.isEnglish());

		// Dialog listeners of the message actions. Delete and the viewed status are sent message
		// by message; each callback sends the next one.
		m_oclDelete = new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface _dialog, int _nWhich)
			{
				Logger.enter();
				showProgressAnim();
				// Entering ACTING changes the pull-to-refresh behaviour through
				// handlePullToRefreshSettings, and the adapter shows selection marks.
				m_eActionMode = globals.eActionModes.ACTING;
				handlePullToRefreshSettings();
				m_fContinueAction = true;
				m_nUnhandledMessagesCount = 0;
				// the viewed-status action is created by its own dialog listener
				if (m_msgActionDeleteEntry == null)
					m_msgActionDeleteEntry = new MsgActionDeleteEntry(MainView.this);
				// Only the first message is sent here; callbackMessageAction sends each following
				// one after the previous result has arrived.
				if (m_setMessagesToActOnSRPos.size() > 0)
				{
					if (m_eMessageAction == globals.eMessageActions.DELETE)
						deleteNextMessage();
					else
						changeNextMessageViewedStatus();
				}
			}
		};
		// One listener serves delete and both viewed-status actions, choosing by m_eMessageAction;
		// executeAction calls it directly with which -1 for the viewed-status actions, so no
		// confirmation dialog appears for them.
		m_oclChangeViewStatus = m_oclDelete;
		m_oclForward = new ForwardMessagesOnClickListnerClass();
		m_oclMove = new MoveMessagesOnClickListnerClass();
		// Asked while an action runs: -1 (BUTTON_POSITIVE) stops it, the other button goes on
		m_oclStopActing = new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface _dialog, int _nWhich)
			{
				Logger.enter();
				// An empty set also ends the action, since there is nothing left to continue with.
				if (_nWhich == DialogInterface.BUTTON_POSITIVE || m_setMessagesToActOnSRPos.size() == 0)
				{
					resetActionMode();
				}
				else
				{
					m_fContinueAction = true;
					// The other answer resumes where the action paused: delete and viewed status
					// send the next message, move restarts the move, and forward has nothing to
					// resume.
					if (m_eMessageAction == globals.eMessageActions.DELETE)
						deleteNextMessage();
					else if (m_eMessageAction == globals.eMessageActions.MOVE)
						changeMoveMessages();
					else if (m_eMessageAction != globals.eMessageActions.FORWARD)
						changeNextMessageViewedStatus();
				}
			}
		};

		// All five receivers here and the archive-content receiver are unregistered in onDestroy.
		m_broadcastReceiverMessagesChanged = StaticMethods.registerBroadcastReceiver(this, "com.Renrivo.android.david.BroadcastMessages.BM_MESSAGES_CHANGED", new MessagesChangedBroadcastReceiver());
		m_broadcastReceiverSplashScreenStarted = StaticMethods.registerBroadcastReceiver(this, "com.Renrivo.android.david.BroadcastMessages.BM_SPLASH_SCREEN_STARTED", new SplashScreenStartedBroadcastReceiver());
		m_broadcastReceiverUpdateArchiveFromDB = StaticMethods.registerBroadcastReceiver(this, "com.Renrivo.android.david.BroadcastMessages.BM_UPDATE_ARCHIVE_FROM_DB", new UpdateArchiveFromDBBroadcastReceiver());
		m_broadcastReceiverFolderListChanged = StaticMethods.registerBroadcastReceiver(this, "com.Renrivo.android.david.BroadcastMessages.BM_FOLDER_LIST_CHANGED", new FolderListChangedBroadcastReceiver());
		m_broadcastReceiverArchiveMessagesListChanged = StaticMethods.registerBroadcastReceiver(this, "com.Renrivo.android.david.BroadcastMessages.BM_ARCHIVE_MESSAGES_LIST_CHANGED", new ArchiveMessagesListChangedBroadcastReceiver());
		registerArchiveContentChangedBroadcastReceiver();

		// If the tree already holds its sub-archives from the database, the same broadcast a
		// server load would send is raised now, so the folder-list receiver selects the starting
		// tab without waiting for the server.
		if (m_rootArchive.haveSubArchivesBeenLoaded())
		{
			StaticMethodsLocal.broadcastFolderListChanged(true, -2, 200);
		}

		// With complete account data the version check starts and drives the rest of the loading;
		// without it the stored messages are cleared and the list is rebuilt empty.
		showProgressAnim();
		if (m_settings.isComplete())
		{
			checkVersion();
		}
		else
		{
			resetInbox();
		}
		// Fills the folder list from whatever the tree holds so far.
		refillFolderListView();
	}

	public static void checkForUpdates(Activity _activity)
	{
	}

	public static void checkForCrashes(Activity _activity)
	{
	}
	
	@Override
	protected void onNewIntent(Intent _intent)
	{
		// Handles a notification tap that reaches the already running activity. The same account
		// only marks the chat selection to open at the next onResume; another account is offered
		// through a yes/no dialog whose yes runs SwitchAccountOCL.
		Logger.enter();
		
		super.onNewIntent(_intent);
		
		if (_intent != null)
			if (_intent.hasExtra("STR_INTENT_EXTRA_LAST_PUSH_MESSAGE_IS_TEAM_CHAT_MESSAGE") &&
					_intent.hasExtra("STR_INTENT_EXTRA_LAST_PUSH_MESSAGE_SITE_ID"))
			{
				String strPushMessageSiteId = _intent.getStringExtra("STR_INTENT_EXTRA_LAST_PUSH_MESSAGE_SITE_ID");
				if (!TextUtils.isEmpty(strPushMessageSiteId))
					if (TextUtils.equals(David.m_settings.siteId, strPushMessageSiteId))
					{
						//the account is the same, so we can go to the TeamChat view right now
						m_fStartedFromTeamChatPushNotification = _intent.getBooleanExtra("STR_INTENT_EXTRA_LAST_PUSH_MESSAGE_IS_TEAM_CHAT_MESSAGE", false);
						hideStatusBarNotification();
					}
					else
					{
						//if the accounts are different, we need to ask the user which account he wants to load now
						boolean fIsTeamChat = _intent.getBooleanExtra("STR_INTENT_EXTRA_LAST_PUSH_MESSAGE_IS_TEAM_CHAT_MESSAGE", false);
						// SwitchAccountOCL gets the target site id and whether the message is a
						// chat message.
						SwitchAccountOCL switchAccountOCL = new SwitchAccountOCL(this, strPushMessageSiteId, fIsTeamChat);
						
						if (m_settings.isEnglish())
						{
							String strMessage = "The ";
							if (fIsTeamChat)
								strMessage += "TeamChat-";
							strMessage += "message belongs to a different account. Do you wish to change to that account now?";
							StaticMethods.showAlert(this, m_handler, android.R.drawable.ic_dialog_alert, "david\u00ae", strMessage,
									2, "Yes", "No", null, switchAccountOCL, null, null);
						}
						else
						{
							String strMessage = "Die ";
							if (fIsTeamChat)
								strMessage += "TeamChat-";
							strMessage += "Nachricht stammt von einem anderen Konto. Soll das entsprechende Konto jetzt geladen werden?";
							StaticMethods.showAlert(this, m_handler, android.R.drawable.ic_dialog_alert, "david\u00ae", strMessage,
									2, "Ja", "Nein", null, switchAccountOCL, null, null);
						}
					}
			}
	}
	
	@Override
	public void onStart()
	{
		super.onStart();
		// David.addActivity and removeActivity track started activities; onStop stops the chat
		// service when David.isAppInForeground reports false afterwards.
		David.addActivity();
		EasyTracker.getInstance().activityStart(this);
	}
	
	@Override
	public void onStop()
	{
		super.onStop();
		David.removeActivity();
		
		Logger.e("APPLICATION IN FOREGROUND: " + David.isAppInForeground());
		if (!David.isAppInForeground())
			StaticMethodsLocal.stopChatService(getApplicationContext());	//stop the chat service completely
		
		EasyTracker.getInstance().activityStop(this);
	}
	
	@Override
	public void onPause()
	{
		Logger.enter();

		super.onPause();
		
		// m_rootArchive is null only when onCreate stopped early, in which case the search bar and
		// list views were never set up.
		David.m_fIsMainViewVisible = false;
		
		if (m_rootArchive != null)
		{
			hideStatusBarNotification();
			toggleSearchBar(true);

			m_handler.removeCallbacks(m_updateMessageListViewTimerTask);
		}
	}
	
	@Override
	public void onDestroy()
	{
		Logger.enter();

		super.onDestroy();

		// The chat service stops with the activity in any case, whatever onStop decided.
		StaticMethodsLocal.stopChatService(this);
			
		//save states of controls and values
		m_preferences.setPreference("LastBottomButtonPressed", m_eBottomButtonPressed.ordinal());
		
		if ((m_messageCursor != null) && (!m_messageCursor.isClosed()))
			m_messageCursor.close();
		
		StaticMethods.unregisterBroadcastReceiver(this, m_broadcastReceiverSplashScreenStarted);
		StaticMethods.unregisterBroadcastReceiver(this, m_broadcastReceiverMessagesChanged);
		StaticMethods.unregisterBroadcastReceiver(this, m_broadcastReceiverFolderListChanged);
		StaticMethods.unregisterBroadcastReceiver(this, m_broadcastReceiverArchiveMessagesListChanged);
		StaticMethods.unregisterBroadcastReceiver(this, m_broadcastReceiverUpdateArchiveFromDB);
		
		if (m_networkStateChangedBroadcastReceiver != null)
			m_networkStateChangedBroadcastReceiver.unregisterReceiver();
		m_networkStateChangedBroadcastReceiver = null;
		
		unregisterArchiveContentChangedBroadcastReceiver();

		// Files whose names start with David_file_ are removed through InternalFileAccessor.
		InternalFileAccessor.deleteFilesStartingWith("David_file_");
		
		if (m_webview != null)
			m_webview.stopLoading();
		
		// The action mode is static; setting it back keeps a later instance from starting inside
		// selection or an action.
		m_eActionMode = globals.eActionModes.OFF;
		
		m_antiPrell.cleanUp();
		
		// The language is stored for the next start.
		if ((m_preferences != null) && (m_settings != null))
			m_preferences.setPreference("LastLanguage", m_settings.language);
	}
	
	@Override
	public void onResume()
	{
		Logger.enter();

		super.onResume();
		
		// Read by code outside this class, e.g. to decide how incoming notifications are shown.
		David.m_fIsMainViewVisible = true;
		
		StaticMethodsLocal.usePush(m_dbOperations, this);
		
		hideStatusBarNotification();
		
		// The tab buttons are null only when onCreate returned early after a database failure; the
		// rest of resume needs them, so it stops here.
		if (m_bttnMainBottomInbox == null)
		{
			Logger.e("m_bttnMainBottomInbox war null!!!");
			return;
		}
		if (m_bttnMainBottomTicker == null)
		{
			Logger.e("m_bttnMainBottomTicker war null!!!");
			return;
		}
		if (m_bttnMainBottomFoldersNative == null)
		{
			Logger.e("m_bttnMainBottomFoldersNative war null!!!");
			return;
		}
		if (m_bttnMainBottomCalendar == null)
		{
			Logger.e("m_bttnMainBottomCalendar war null!!!");
			return;
		}
		
		// The toolbar is rebuilt on every resume, since a returning screen may have changed the
		// archive or language.
		showInboxNotAccessibleToast();
		
		updateTopBarButtons();
		
		// On a fatal error or when asked to skip, only requery the message list.
		if (m_fDSIsFatalError || m_fDontDoAnythingOnResume)
		{
			// Even when skipping, the list is requeried so rows changed by the closed screen
			// appear.
			requeryMessageCursor();

			m_fDontDoAnythingOnResume = false;
			
			if (TextUtils.isEmpty(m_settings.serverIp))
				hideFooter();
			
			return;
		}
		
		// Load Messagelist if Settings filled
		if (m_fSplashStillRunning || m_settings.isComplete())
		{
			// Removing first keeps a single pending redraw however often onResume runs.
			m_handler.removeCallbacks(m_updateMessageListViewTimerTask);
			requeryMessageCursor();
			m_handler.postDelayed(m_updateMessageListViewTimerTask, 1000);
			
			if (TextUtils.isEmpty(m_settings.serverIp))
				hideFooter();

			// A start of the account selection requested while the splash screen was up happens
			// now; otherwise any pending error is shown.
			if (m_fStartSelectAccountActivity)
				startSelectAccountActivity();
			else
			{
				//is only done if not start SelectAccountActivity
				handleError();
			}
			
			// The chat selection opens only once the splash screen has returned, so it does not
			// appear under the splash screen.
			if (m_fStartedFromTeamChatPushNotification && !m_fSplashStillRunning)
			{
				m_fStartedFromTeamChatPushNotification = false;
				startTeamChatsSelectionActivity();
			}
			
			// Restarts the chat service for the shown archive after every resume, since onStop may
			// have stopped it.
			StaticMethodsLocal.startChatService(getApplicationContext(), m_currentArchive, null);
			
			ContactManagerSuggestionList.getInstance().getSuggestionListNoNumbers();
		}
		else
		{
			if (TextUtils.isEmpty(m_settings.serverIp))
				hideFooter();

			// Incomplete account data after the splash screen: asks for login name and password,
			// or opens account selection when no server is set.
			handleMissingAccountData();
		}
	}
	
	private void showInboxNotAccessibleToast()
	{
		if (!m_fSplashStillRunning)
		{
			if (m_fShowInboxNotAccessibleToast)
			{
				m_fShowInboxNotAccessibleToast = false;
			}
		}
	}

	@Override
	public boolean onKeyDown(int _keyCode, KeyEvent _event)
	{
		// Returns true for keys it consumes. An open new-message drawer swallows any key and only
		// closes; menu and search are always consumed; Back returns false only for a view state
		// not listed below, and any other key is passed on.
		boolean fHandled = true;

		Logger.enter();
		
		Logger.d("Key pressed: " + _event.getDisplayLabel());
		
		if (m_sdNewMessages.isOpened())
			// Close the drawer if it is open.
			m_sdNewMessages.animateClose();
		// Open menu via menu button
		else if (_keyCode == KeyEvent.KEYCODE_MENU)
			openMenu();
		else if (_keyCode == KeyEvent.KEYCODE_SEARCH)
		{
			/* Search only while the message list is shown.
			 */
			if (m_eViewState == globals.eViewStates.MESSAGE_LIST)
				triggerAppropriateSearch();
		}
		else
			if (_keyCode == KeyEvent.KEYCODE_BACK)
			{
				// Back first clears pending web view and general errors so they are not shown
				// after leaving, then undoes the innermost state: selection, move, search bar,
				// local search, a sub-folder, and only then acts on the view itself.
				setWebViewErrorCode(0);
				setErrorToShow(false);
				// Exiting select mode for delition.
				if (m_eActionMode == globals.eActionModes.SELECTING)
				{
					resetActionMode();
					
					return fHandled;
				}
				
				// Exiting message move mode.
				if ((m_eActionMode == globals.eActionModes.ACTING) && (m_eMessageAction == globals.eMessageActions.MOVE))
				{
					switchToMessageList();
					
					resetActionMode();
					
					return fHandled;
				}
				
				if (m_rlSearchBar.getVisibility() == View.VISIBLE)
				{
					toggleSearchBar(true);
					
					return fHandled;
				}

				if (m_fLocalSearchInProgress)
				{
					resetSearchMode();
					
					return fHandled;
				}
				
				// In a folder other than inbox or ticker, reached through the folder list, Back
				// re-presses the folders tab to return to the list.
				if ((m_currentArchive != null) && (m_currentArchive.m_eSpecialArchiveType != ArchiveTreeItem.eSpecialArchiveTypes.SPA_IN) &&
						(m_currentArchive.m_eSpecialArchiveType != ArchiveTreeItem.eSpecialArchiveTypes.SPA_FEEDS) && !m_fFolderButtonFullyPressed)
				{
					m_bttnMainBottomFoldersNative.performClick();
					
					return fHandled;
				}
			
				// view states by their position in the enum
				switch (m_eViewState.ordinal())
				{
					// Ordinals 0 and 3 quit the activity, 1 goes back in the page's history unless
					// the calendar or folder page is shown, which also quits, and 2 returns to the
					// inbox tab.
					case 0:
					case 3:
						finishUpActivity();
						return fHandled;
					case 1:
						// With no page loaded the URL is empty, and the key is consumed without
						// doing anything.
						if (m_webview != null)
						{
							String strCurrentUrl = stripUrl(getUrl().toLowerCase());
							if ( strCurrentUrl.length() > 0)
							{
								if( strCurrentUrl.contains( "/cal/ceindex.htm" ) ||
									strCurrentUrl.contains( "/serverclient_cewebtree.htm" ) )
								{
									finishUpActivity();
									return fHandled;
								}
								setWebViewErrorCode(0);
								// historyback is a function of the loaded page; the error code is
								// cleared first so a failed step back is reported again.
								m_webview.loadUrl("javascript:historyback()");
								return fHandled;
							}
						}
						return fHandled;
					case 2:
						m_bttnMainBottomInbox.performClick();
						return fHandled;
					default:
						break;
				}
				fHandled = false;
			}
			else
				fHandled = false;
		return fHandled;
	}

	@Override
	public void onConfigurationChanged(Configuration _newConfig)
	{
		super.onConfigurationChanged(_newConfig);
	}
	
	@Override
	protected void onActivityResult(int _nReturningActivityNumber,int _nResultCode, Intent _dataIntent)
	{
		// Dispatches on the request code given to startActivityForResult. Codes started in this
		// class are 1 splash screen, 2 fatal message dialog, 5 info page, 7 new message, 18 local
		// settings, 28 address sync, 30 calendar, 37 scan images, and 6, 8, 9, 16, 17 and 20 for
		// the viewers opened by showDetails.
		Logger.enter();
		
		Logger.d("nReturningActivityNumber: " + String.valueOf(_nReturningActivityNumber) + " resultCode: " + String.valueOf(_nResultCode));

		//Rückkehr vom Splash
		if (_nReturningActivityNumber == 1)
		{
			//Der Splash ist gerade beendet worden
			m_fSplashStillRunning = false;

			//Die Meldung "zu alte Serverversion" muss angezeigt werden
			if (m_fWrongVersion)
			{
				showWrongVersionScreen();

				return;
			}

			// Flips from the splash page to the main page before showing any error collected while
			// the splash screen was up.
			showFlipAnimation();

			// Alle moeglichen Fehlermeldungen abfangen
			handleError();

			// Ohne OK-Ergebnis die Activity beenden
			if (_nResultCode != RESULT_OK)
			{
				// The splash screen returns a result other than OK when the user left it, and then
				// the app closes.
				finishUpActivity();
				return;
			}
		}
		
		// The info page gets the same wrong-version check as the splash screen, since a page
		// loaded meanwhile may have set the flag.
		if (_nReturningActivityNumber == 5)
		{
			//Die Meldung "zu alte Serverversion" muss angezeigt werden
			if (m_fWrongVersion)
			{
				showWrongVersionScreen();				
				return;
			}

			// Alle moeglichen Fehlermeldungen abfangen
			handleError();
		}
		
		// Code 3 finishes the activity; every other code continues below.
		if (_nReturningActivityNumber == 3)
		{
			finishUpActivity();
		}
		else
		{
			//Bei einem schweren DS-Fehler
			if (_nReturningActivityNumber == 2 && m_fDSIsFatalError)
			{
				//dann die Activity beenden, es gibt keine Chance
				finishUpActivity();
			}
			else
			{
				//reset Errorcode und Error-to-show
				setWebViewErrorCode(0);
				// Every other return clears both error flags before handling its result, so an
				// error from before the screen was opened is not shown again.
				setErrorToShow(false); 

				//Rückkehr mit angeforderter Aktion
				if (_nReturningActivityNumber == 20)
				{
					if (_dataIntent != null)
					{
						requeryMessageCursor();
						// The Action extra is an ordinal of eRequestedActions and indexes values()
						// directly; a missing extra gives NOTHING.
						int iAction = _dataIntent.getIntExtra("Action",globals.eRequestedActions.NOTHING.ordinal());
						globals.eRequestedActions eAction = globals.eRequestedActions.values()[iAction];
	
						// A deleted or moved address changes the local row count, so the footer
						// text is redone.
						if (eAction == globals.eRequestedActions.DELETE_MESSAGE ||
						    eAction == globals.eRequestedActions.MOVE_MESSAGE)
						{
							PullToRefreshStaticMethods.setListFooterText(m_currentArchive, m_nNumberOfMessagesInDBForArchive, m_settings, m_tvInboxViewLoadNextRows, m_tvInboxViewStatus, m_PullToRefreshListView);
						}
	
					}
				}
				else
				if (_nReturningActivityNumber != 6 && _nReturningActivityNumber != 8
				    && _nReturningActivityNumber != 9 && _nReturningActivityNumber != 16
				    && _nReturningActivityNumber != 17)
				{
				// Local settings returned: the settings are reread from a new instance, but the
				// password held in memory is put back afterwards.
				if (_nReturningActivityNumber == 18)
				{
					//Das Passwort merken
					String strPassword = m_settings.password;
					
					//Die Settings aus einer neuen Instanz übernehmen
					Settings settings = new Settings();
					// fillCompletelyFromSettings copies every field of the given object into
					// m_settings, so the same object stays shared.
					m_settings.fillCompletelyFromSettings(settings);
					
					//Das Passwort wieder im Objekt setzen
					m_settings.password = strPassword;
					
					//Ist ein Neustart der App erforderlich?
					if (_nResultCode == 1337)
					{
						//Die Tablet-Einstellung wird aus den SharedPreferences gelesen
						David.m_fIsTablet = m_preferences.getPreference("PREF_IS_TABLET_LAYOUT", David.m_fIsTablet);

						//Die App muss sich nun selbst neu starten.
						StaticMethodsLocal.restartApp(this);
					}
					else
					{
						//Den Sprachparser zurücksetzen
						David.resetLangParser();
	
						//Menüeinträge neu erstellen
						createOptionsMenuDialogAdapter();
						
						//Buttontexte neu setzen
						setBottomButtonTexts();
						
						//Seitentitel neu setzen
						setPageTitle();
						
						//Sichtbarkeit der Buttons neu setzen
						updateTopBarButtons();
						
						//Sichtbarkeit anderer GUI-Elemente neu setzen
						showOrHideFooter();
	
						// Root-Einstellungen des RootArchivs aktualisieren
						m_rootArchive.changeRootSettings();
						
						// Ordnerliste neu befüllen
						refillFolderListView();
	
						//Nach der Rückkehr wird Resume nochmals aufgerufen. Da wir bereits die Views gesetzt haben
						//Wäre es falsch, die Activity die onResume nochmals vollständig abhandeln zu lassen
						m_fDontDoAnythingOnResume = true;
	
						//sliding Drawer neu befüllen
						m_sdm.setValues(m_settings.isEnglish());
					}
				}
				else
				if (_nReturningActivityNumber == 19)
				{
					// Wenn Einstellungen geändert wurden, muss alles gelöscht und von vorne gestartet werden
					boolean fRelevantSettingsChanged = false;
					
					// Without a data intent the settings count as unchanged.
					if (_dataIntent != null)
					{
						fRelevantSettingsChanged = _dataIntent.getBooleanExtra("STR_INTENT_EXTRA_HAVE_RELEVANT_SETTINGS_CHANGED", false);
					}
							
					// Unchanged settings: a cancel only ends the progress bar and skips the next
					// resume, and the chat service starts once the account is complete and logged
					// in.
					if (fRelevantSettingsChanged == false)
					{
						//Ergebnis abarbeiten
						if (_nResultCode == RESULT_CANCELED)
						{
                            // Progress ausblenden
                            dismissProgressAnim();

							m_fDontDoAnythingOnResume = true;
						}

						//Wenn die Grunddaten nun gesetzt sind, dann den Chat starten
						if (m_settings.isComplete() && m_settings.hasBeenLoggedIn)
						{
							StaticMethodsLocal.startChatService(this, m_inboxArchive, m_lFeedsArchiveId);
						}
					}
					else
					{
						// Die Kontakte des Adresskontos sichtbar schalten
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO)
						{
							AddressAccountsManager.setContactsVisibleForAccount(m_settings.addressAccountName);

							// Einen fehlerhaften Sync-Status auf "fertig" zurücksetzen
							if (globals.eSyncStati.ERROR.ordinal() ==
							        m_preferences.getPreference("SyncStatus", globals.eSyncStati.UNKNOWN.ordinal()))
							{
								m_preferences.setPreference("SyncStatus", globals.eSyncStati.DONE.ordinal());
							}
						}

						//Flags zurücksetzen
						m_fLoadedInboxOnce = false;
						// Both tabs reload from the server on their next press, and the server
						// version status goes back to not run, so callbackNetworkIsAvailable would
						// start a new check.
						m_fLoadedTickerOnce = false;

						//Die Versionsprüfung muss erneut laufen
						David.m_eServerVersionOkStatus = David.eServerVersionOkStati.NOT_RUN_YET;

						//Die Settings aus der globalen Instanz ziehen
						Settings settings = StaticMethodsLocal.getGlobalSettings();
						// The changed settings live in the global settings object and are copied
						// into m_settings.
						m_settings.fillCompletelyFromSettings(settings);

						//Buttontexte neu setzen
						setBottomButtonTexts();

						//Optionen neu befüllen
						createOptionsMenuDialogAdapter();

						//Root neu laden
						loadRoot(true);

						//Inbox zurücksetzen
						resetInbox();

						// The right-hand buttons are cleared here; the version check result or the
						// cancel branch refills them.
						resetTopBarButtons();

						// OK starts the whole load again; a cancel shows the root with no account
						// loaded and runs no version check.
						if (_nResultCode == RESULT_OK)
						{
							//Die Settings wurden geändert
							startEverythingAfterSettingsChanged();
						}
						else
						if (_nResultCode == RESULT_CANCELED)
						{
							//KEIN checkVersion() aufrufen!

							m_inboxArchive					= null;
							// Without a loaded account there is no inbox or ticker archive, so the
							// root becomes the current archive.
							m_lFeedsArchiveId				= null;
							m_currentArchive					= m_rootArchive;
							m_fDontDoAnythingOnResume	= true;

							updateTopBarButtons();
							switchToMessageList();

							// Progress ausblenden
							dismissProgressAnim();
						}
						else
						{
							Logger.e("Resultcode war nicht cancel und nicht ok!");
						}
					}
				}
				else
				if (_nReturningActivityNumber == 28)
				{
					//Das Passwort merken
					String strPassword = m_settings.password;
					
					//Die Settings aus einer neuen Instanz übernehmen
					Settings settings = new Settings();
					// Address sync returns the same way as local settings: the settings are reread
					// and the in-memory password is put back.
					m_settings.fillCompletelyFromSettings(settings);
					
					//Das Passwort wieder im Objekt setzen
					m_settings.password = strPassword;
				}
				else
				if (_nReturningActivityNumber == 30)
				{
					// For the CALENDAR tab setBottomButtonPressed only stores the choice and
					// redraws no button.
					setBottomButtonPressed();
				}
				else
				{
				//Rückkehr von der Kamera
				if (_nReturningActivityNumber == 35)
				{
					try
					{
						// The camera writes to m_uriCameraSnapshot, set through
						// callbackSnapShotUri or onSelectNewMessageToCreate; without it there is
						// nothing to attach.
						if (m_uriCameraSnapshot == null)
            {
	            return;
            }
		        
		        File file = new File(m_uriCameraSnapshot.getPath());
		        
		        // Only a file the camera has actually written opens the compose screen with the
		        // photo as attachment and a new content id.
		        if (file != null && file.exists())
            {
		    			Intent intent = new Intent();
			        intent.putExtra("INTENT_EXTRA_PHOTO_MAIL_ATTACHMENT_URI", m_uriCameraSnapshot);
			        intent.putExtra("INTENT_EXTRA_PHOTO_MAIL_ATTACHMENT_CID", StaticMethodsLocal.getNewCid());
			        intent.putExtra("Action", globals.eRequestedActions.NEW_PHOTO_MAIL.ordinal());
	            intent.setClassName(David.m_theApplicationContext, NewMessageView.class.getName());
			        // Request code 7 is used for every compose screen opened from here.
			        this.startActivityForResult(intent, 7);
            }
					}
				  catch (Exception _e)
				  {
      	  	Logger.e("Ausnahme 039_0004-1: ", _e);
				  }  	  	
				}
				
				//Rückkehr aus der Galerie
				if (_nReturningActivityNumber == 36)
				{
					try
					{					
		        // The picked image's URI comes from the data intent; the compose screen gets it
		        // with a new content id.
		        m_uriPhotoGallery = _dataIntent.getData();
		        if (m_uriPhotoGallery == null)
            {
	            return;
            }
		        
		    		Intent intent = new Intent();
            intent.putExtra("INTENT_EXTRA_PHOTO_MAIL_ATTACHMENT_URI", _dataIntent.getData());
            intent.putExtra("INTENT_EXTRA_PHOTO_MAIL_ATTACHMENT_CID", StaticMethodsLocal.getNewCid());
            intent.putExtra("Action", globals.eRequestedActions.NEW_PHOTOALBEN_MAIL.ordinal());
            intent.setClassName(David.m_theApplicationContext, NewMessageView.class.getName());
            this.startActivityForResult(intent, 7);
            m_uriPhotoGallery = null;
					}
				  catch (Exception _e)
				  {
      	  	Logger.e("Ausnahme 039_0004-1: ", _e);
				  }  	  	
				}
								
				//Rückkehr beim Scannen
				if (_nReturningActivityNumber == 37)
				{
					try
					{					
						// The first scan return creates the message: addressed to the first own
						// address, else to the user name, with a time-stamped subject and an HTML
						// body that createHTMLLayoutForScanMessage fills in before sending.
						if (m_ScanMessage == null)
						{
							m_ScanMessage = new Message();
							Time tNow = new Time();
							tNow.setToNow();

							if (David.m_settings.ownAddresses != null && David.m_settings.ownAddresses.length > 0)
							{
								m_ScanMessage.to = David.m_settings.ownAddresses[0];
							}

							if (TextUtils.isEmpty(m_ScanMessage.to))
							{
								m_ScanMessage.to = David.m_settings.userName;
							}
							
							m_ScanMessage.subject 			= tNow.format("Scan %d %b %Y %H:%M:%S");
							
							m_ScanMessage.tMinSRValues.setDoctype((byte) 2);
							
							m_ScanMessage.isHTML	 		= true;
							
						}
				    
				    // A gallery pick returns its URI in the data intent, while a camera capture
				    // written to EXTRA_OUTPUT may return no data; the stored snapshot URI is then
				    // used.
				    if(_dataIntent != null)
	          {
				      m_uriPhotoGallery = _dataIntent.getData();	
	          }
				    if (m_uriPhotoGallery != null)
	          {
				    	Uri toCompare = m_uriPhotoGallery;
				    	// reduceImageSizeMax1024 returns the same URI when it did not rescale; a
				    	// different URI points at a new cache file, which is added with the
				    	// snapshot flag.
				    	m_uriPhotoGallery	= reduceImageSizeMax1024(m_uriPhotoGallery, false );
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
				    else 
				    if (m_uriCameraSnapshot != null && _nResultCode == RESULT_OK && new File(m_uriCameraSnapshot.getPath()).exists())
	          {
	            // A snapshot is rescaled in place and keeps its path, so it is always added with
	            // the snapshot flag.
	            m_uriCameraSnapshot = reduceImageSizeMax1024(m_uriCameraSnapshot, true);
	            addAttachment(m_uriCameraSnapshot, true, StaticMethodsLocal.getNewCid());
	            m_uriCameraSnapshot = null;
	          }
					  
					  // Nachfragen ob der Nutzer noch ein Foto anhängen will oder nicht
					  DialogInterface.OnClickListener oclShowCameraOrGallery = new DialogInterface.OnClickListener() {
					    
              @Override
              public void onClick(DialogInterface dialog, int which)
              {
    					  // The user is asked whether to add another photo; yes asks for the
    					  // source, and either source returns with code 37 to this same branch,
    					  // growing the same scan message.
    					  DialogInterface.OnClickListener oclChoosePhoto = new DialogInterface.OnClickListener()
    	            {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                      // Ein neues Foto hinzufügen
                      Time tNow = new Time();
                      tNow.setToNow();
                      
                      Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
                      
                      // The capture target is a time-stamped JPEG on external storage; its URI is
                      // kept below so the next return with code 37 can find the file.
                      File file = new File(Environment.getExternalStorageDirectory(), 
                                               "Image-" + tNow.format("%d-%b-%Y-%H-%M-%S").replace(".", "") + ".jpg");
                      
                      Uri uriCameraSnapshot = Uri.fromFile(file);
                      intent.putExtra(MediaStore.EXTRA_OUTPUT, uriCameraSnapshot);
                      
                      MainView.this.startActivityForResult(intent, 37);
                      
                      // Intern merken
                      MainView.this.m_uriCameraSnapshot   = uriCameraSnapshot;
                    }
                  };
                  
                  // The gallery pick returns with the same code, so both sources end up in the
                  // same scan message.
                  DialogInterface.OnClickListener oclChooseGallery = new DialogInterface.OnClickListener()
                  {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                      // Bild wählen
                      Intent intent   = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                                                 
                      MainView.this.startActivityForResult (intent, 37);              
                    }
                  };
                  
                  StaticMethodsLocal.showCameraOrGallery(MainView.this, new Handler(), oclChoosePhoto, oclChooseGallery);
                }
              };            
              
              // The last listener sends the collected scan when the user adds no more photos.
              StaticMethodsLocal.showLoadAnotherPhoto(this, new Handler(), oclShowCameraOrGallery, new DialogInterface.OnClickListener() 
              {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                  // Nur senden, wenn nicht bereits ein Scan gesendet wird
                  if (!David.m_bScanNotReady)
                  {
                    // callbackPutMessage clears the flag again, so only one scan is sent at a
                    // time.
                    David.m_bScanNotReady = true;
                    if (m_msgActionPutMsg == null)
                    {
                    m_msgActionPutMsg = new MsgActionPutMsg(David.m_settings, MainView.this);
                    }
                    
                    if (m_pbProgress != null)
                    {
                      m_pbProgress.setVisibility(ProgressBar.VISIBLE);      
                    }              

                    // Progress bar and sending dialog stay up until callbackPutMessage hides them.
                    m_msgActionPutMsg.sendMessage(createHTMLLayoutForScanMessage(m_ScanMessage), null,  null);
                    
                    m_adScanSendingInProcess = StaticMethodsLocal.showScanSendingInProcess(MainView.this, m_handler, m_ScanMessage.attachmentCount);
                    
                    // Cleared so the next scan starts a new message; the attachment count for the
                    // dialog was read before.
                    m_ScanMessage = null;
                  }
                  else
                  {
                    dialog.dismiss();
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
				//Übrige zurückkehrende Activities
				else
				if (_dataIntent != null)
				{
					requeryMessageCursor();
					int iAction = _dataIntent.getIntExtra("Action",globals.eRequestedActions.NOTHING.ordinal());
					globals.eRequestedActions eAction = globals.eRequestedActions.values()[iAction];

					if (eAction == globals.eRequestedActions.DELETE_MESSAGE)
					{
						PullToRefreshStaticMethods.setListFooterText(m_currentArchive, m_nNumberOfMessagesInDBForArchive, m_settings, m_tvInboxViewLoadNextRows, m_tvInboxViewStatus, m_PullToRefreshListView);
					}
				}
			}
		}
	}

	private Message createHTMLLayoutForScanMessage(Message _ScanMessage)
	{
	  // Builds the HTML body of the scan message: one paragraph with an image per attachment,
	  // referenced by its content id, e.g. two attachments give two '<P><img src="cid:..."><br>'
	  // blocks. A null message or attachment list returns null.
	  Logger.enter();
	  if (_ScanMessage == null || _ScanMessage.attachmentList == null)
    {
      _ScanMessage = null;
      return _ScanMessage;
    }
	  
    String strAttachmentImg = "";
    for(Attachment att : _ScanMessage.attachmentList)
    {
      if (att != null)
      {
        strAttachmentImg += "<P><img src=\"cid:" + att.m_strCameraSnapshotCid + "\"><br>";
      }
    }
    
    _ScanMessage.message = strAttachmentImg;
    
    return _ScanMessage;
  }

  private Uri reduceImageSizeMax1024(Uri _uriImage, boolean _bSnapshot)
	{
	  // Scales an image so its longer side is 1024 pixels, keeping the aspect ratio, and returns
	  // the URI of the JPEG written at quality 90. A snapshot file is overwritten in place; a
	  // gallery image goes to a new time-stamped cache file on external storage. The input URI
	  // comes back unchanged when decoding fails, both sides are already at most 1024, or writing
	  // fails.
	  Logger.enter();
	  String path = "";
	  Bitmap bitmap = null;
	  
	  // A snapshot is a file path; a gallery image is read through the content resolver.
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
        is = getContentResolver().openInputStream(_uriImage);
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
	  
	  if (bitmap == null)
    {
	    return _uriImage;
    }
	  int width 	= bitmap.getWidth();
	  int height 	= bitmap.getHeight();
	  
	  // E.g. 1024 x 768 or 800 x 600 is returned as it is.
	  if (width <= 1024 && height <= 1024)
    {
      return _uriImage;
    }
	  
	  float sw 		= 1024f/width;
	  float sh 		= 1024f/height;
	  // The smaller factor wins so both sides fit: for 3000 x 2000, sw is about 0.341 and sh
	  // 0.512, giving about 1024 x 683; for 1500 x 3000 it gives 512 x 1024.
	  float scale	= sw <= sh ? sw : sh;
	  
	  Matrix matrix = new Matrix();
    matrix.postScale(scale	, scale);
	  // The last argument turns on filtering while scaling.
	  Bitmap scaledBitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
    
	  try
	  {
 	    if (_bSnapshot)
      {
          FileOutputStream out = new FileOutputStream(path);
  	      scaledBitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
  	      out.close();
      }
      else
      {
        Time tNow = new Time();
        tNow.setToNow();
        
        File file = new File(Environment.getExternalStorageDirectory(), 
                                 "CacheImage-" + tNow.format("%d-%b-%Y-%H-%M-%S").replace(".", "") + ".jpg");
        
        path = file.getPath();
        
        FileOutputStream out = new FileOutputStream(file);
        scaledBitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
      }
      
  	  // Both branches leave the written file's path in path.
  	  return Uri.fromFile(new File(path));
  	  
    }
	  catch (Exception e)
    {
	    e.printStackTrace();
	    
	    return _uriImage;
    }
  }

  private void addAttachment(Uri _uriSelectedImage, boolean _fIsCameraSnapshot, String _strCameraSnapshotCid)
	{
    // Adds an image to m_ScanMessage, which must already exist. The snapshot flag is set only with
    // a non-empty content id, while the id itself is stored in every case and used by
    // createHTMLLayoutForScanMessage.
    Logger.enter();
    
    Attachment attachment = new Attachment("in");
    attachment.setUri(David.m_theApplicationContext, _uriSelectedImage);
    if (_fIsCameraSnapshot && !TextUtils.isEmpty(_strCameraSnapshotCid))
    {
      attachment.m_fIsCameraSnapshot   = _fIsCameraSnapshot;
    }
    
    attachment.m_strCameraSnapshotCid  = _strCameraSnapshotCid;
    
    m_ScanMessage.addLocalAttachment(attachment);
  }
  
  /** Preferences aktualisieren und alle relevanten Views neu erstellen */ 
	private void startEverythingAfterSettingsChanged()
	{
    Logger.enter();
    
    // Both notifier times restart at the current time in server time.
    int nCurrentTime = (int) StaticMethods.getCurrentTimeAsServerTime();
    m_preferences.setPreference("NotifierLastChangedTime", nCurrentTime);
    m_preferences.setPreference("NotifierTickerLastChangedTime", nCurrentTime);

    //Inbox ist bekannt
    m_fInboxArchiveExists = true;
    
    // Archive löschen
    m_alArchives.clear();
    
    // Unterarchive leeren
    m_alMoveArchives.clear();
    
    // Anzeige aktualisieren
    m_lvFolderList.invalidateViews();
    
    //Root neu laden
    loadRoot(false);
    
    //Archiv auf Inbox zurücksetzen, wenn die Inbox bereits geladen wurde.
    if (m_inboxArchive == null)
    {
      m_currentArchive = m_rootArchive;
    }
    else
    {
      m_currentArchive = m_inboxArchive;
    }
    
    // Dropping the entry-list action makes createMsgActionEntryList build a new one with the
    // current settings.
    m_msgActionEntryList = null;

    // Änderung der Ordnerliste verteilen
    if (m_rootArchive.isRootFullyLoaded())
    {
      StaticMethodsLocal.broadcastFolderListChanged(true, -2, 200);
    }

    // The version check that follows loads the folder tree and fills the list, see
    // callbackCheckServerVersionResult.
    updateTopBarButtons();

    checkVersion();
  }
  
  private void resetInbox()
  {
    // Empties the list: counters go to 0, stored messages without password are deleted and the
    // cursor is rebuilt.
    m_nNumberOfMessagesInDBForArchive = 0;
    m_nUnhandledMessagesCount = 0;
    
    m_dbOperations.deleteAllMessagesWithNoPassword();
    
    updateMessageCursor();
  }


  private void onOptionsMenuClosed()
  {
    // Restores the tab bar after the menu closes. More goes back to unpressed and, with complete
    // settings, the stored tab is drawn pressed again, the folders tab only half when a sub-folder
    // is shown, and the calendar tab only while the web view shows the calendar page.
    m_bttnMainBottomMore.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.bttn_icon_mehr, 0, 0);
    m_bttnMainBottomMore.setBackgroundResource(R.drawable.tabbar_non_pressed);

    if (m_settings.isComplete())
    {
      if (m_eBottomButtonPressed==eBottomButtons.TICKER)
      {
        m_bttnMainBottomTicker.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.bttn_icon_ticker_pressed, 0, 0);
        m_bttnMainBottomTicker.setBackgroundResource(R.drawable.tabbar_pressed);
      }
      else if (m_eBottomButtonPressed==eBottomButtons.INBOX)
      {
        m_bttnMainBottomInbox.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.bttn_icon_eingang_pressed, 0, 0);
        m_bttnMainBottomInbox.setBackgroundResource(R.drawable.tabbar_pressed);
      }
      else if (m_eBottomButtonPressed==eBottomButtons.FOLDERS)
      {
        m_bttnMainBottomFoldersNative.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.bttn_icon_ordner_pressed, 0, 0);

        if (m_fFolderButtonFullyPressed)
          m_bttnMainBottomFoldersNative.setBackgroundResource(R.drawable.tabbar_pressed);
        else
          m_bttnMainBottomFoldersNative.setBackgroundResource(R.drawable.tabbar_non_pressed);
      }
      else if (m_eBottomButtonPressed==eBottomButtons.CALENDAR)
      {
        String strUrl = getUrl();

        if (strUrl.length()>0)
        {
          strUrl = stripUrl(strUrl.toLowerCase());

          if (strUrl.contains("/cal/ceindex.htm"))
          {//  Dies ist die Kalender-URL
            m_bttnMainBottomCalendar.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.bttn_icon_kalender_pressed, 0, 0);
            m_bttnMainBottomCalendar.setBackgroundResource(R.drawable.tabbar_pressed);
          }
          else if (strUrl.contains("/serverclient_cewebtree.htm"))
            Logger.e("Alter FolderView im WebView wurde angesprungen!");
        }
      }
    }
  }

  @Override
  public void callbackEntryList(final int _nFromPos, final int _nLength, final int _nErrorCode, final int _nHttpResponseCode)
  {
    // Result of a MsgActionEntryList load; it may arrive on another thread, so all UI work is
    // posted to m_handler. A non-negative length ends the progress bar; a negative one with an
    // error other than -2 is reported.
    Logger.enter();
    Logger.d("_nErrorCode: " +  David.getNetworkError().getNetworkErrorCodeName(_nErrorCode) + " _nHttpResponseCode: " + _nHttpResponseCode);

    m_handler.post(new Runnable()
    {
      public void run()
      {
        // An empty result clears the skip flag first, so the progress bar of a search without hits
        // is dismissed below.
        if (m_fSkipFirstDismissProgress && _nLength==0)
          m_fSkipFirstDismissProgress = false;

        requeryMessageCursor();

        if (_nLength>=0)
          dismissProgressAnim();
        else if (_nErrorCode != -2)   // -2: CONNECTION_OK
          handleErrorAsync(_nErrorCode, _nHttpResponseCode);
      }
    });
  }

  @Override
  public void callbackCheckServerVersionResult(int _nErrorCode, int _nHttpResponseCode)
  {
    // Result of the server version check. Error 11 with HTTP 200 is success; HTTP 505 means the
    // server version is not supported and leads to account selection with a message; anything else
    // goes to the network error handling.
    Logger.enter();
    Logger.d("_nErrorCode: " + David.getNetworkError().getNetworkErrorCodeName(_nErrorCode) + " _nHttpResponseCode: " + _nHttpResponseCode);

    if (_nErrorCode==11 && _nHttpResponseCode==200)
    {
      Logger.d("Server-Version war ok!");

      runOnUiThread(new Runnable()
      {
        public void run()
        {
          StaticMethodsLocal.broadcastSplashScreenUpdateProgress(20);

          David.m_eServerVersionOkStatus = David.eServerVersionOkStati.YES;

          // If the root has no sub-archives or already has them, the tree is compared with the
          // server in the background, the folder-list broadcast goes out at once and the inbox is
          // refreshed; otherwise the sub-archives are requested first and the counter records one
          // outstanding call.
          if (m_rootArchive.hasSubArchives()==false || m_rootArchive.haveSubArchivesBeenLoaded()==true)
          {
            stopArchiveTreeComparer();
            m_archiveTreeComparer = new ArchiveTreeComparer(m_handler, m_settings);
            TaskExecutor.executeAsynchronous(m_archiveTreeComparer);

            StaticMethodsLocal.broadcastFolderListChanged(true, -2, 200, false);

            // In inbox and ticker the toolbar gets the action and new buttons, in the search
            // results only new, and other tabs none.
            switch (MainView.m_eBottomButtonPressed)
            {
              case TICKER:
              case INBOX:   if (isFoundPath())
                            {
                              m_strToolbarItems = "btnNew";
                            }
                            else
                              m_strToolbarItems = "btnAction|btnNew";
                            break;
              default:      m_strToolbarItems = "";
            }

            updateTopBarButtons();

            // The inbox is reloaded with a forced update; without an inbox nothing will end the
            // splash screen, so it is told to end here.
            if (m_inboxArchive!=null)
              m_inboxArchive.updateEntryCountAndList(true);
            else
              StaticMethodsLocal.broadcastSplashScreenEnd(m_handler);
          }
          else
          {// Unterarchive muessen erst vom Server geladen werden
            // The lists are emptied before the request so no rows of an old tree stay visible.
            m_alArchives.clear();
            m_alMoveArchives.clear();

            m_lvFolderList.invalidateViews();

            m_rootArchive.getSubArchivesFromServer();

            m_nCallsToGetSubArchives++;
          }

          // The notice is shown once per account as a non-fatal dialog; the flag is saved to the
          // database.
          if (m_settings.hasBeenNotifiedAboutNewerVersion==false)
          {
            m_strDSTitle = 	"david\u00ae";
            m_strDSMessage = "Die Version der von Ihnen verwendeten WebBox ist zu alt f\u00fcr die Nutzung des Push-Service.";
            m_fDSIsFatalError = false;

            showMessageAndFinishActivity(true);

            m_settings.hasBeenNotifiedAboutNewerVersion = true;
            m_dbOperations.setHasBeenNotifiedAboutNewerVersion(m_settings);
          }

          // The chat service watches the inbox and the feeds archive.
          StaticMethodsLocal.startChatService(MainView.this, m_inboxArchive, m_lFeedsArchiveId);

          if (m_fStartedFromTeamChatPushNotification && m_fSplashStillRunning==false)
          {
            m_fStartedFromTeamChatPushNotification = false;
            startTeamChatsSelectionActivity();
          }
        }
      });
    }
    else if (_nHttpResponseCode==505)
    {
      // Wrong version: the status becomes NO and the wrong-version message opens account selection
      // on the UI thread.
      David.m_eServerVersionOkStatus = David.eServerVersionOkStati.NO;

      showWrongVersionScreenAsync();
    }
    else
      handleErrorAsync(_nErrorCode, _nHttpResponseCode);

  }

  @Override
  public void refillFolderListView()
  {
    // Rebuilds the visible folder list from the tree: the normal list from the root, or in move
    // mode the move targets from the parent of the first target.
    Logger.enter();

    if (m_fStateMoveMessages==false)
    {
      int nFirstPos = m_lvFolderList.getFirstVisiblePosition();
      int nPreviousLength = m_alArchives.size();

      m_alArchives.clear();
      m_rootArchive.addSubArchivesToListView(m_alArchives);

      int nNewLength = m_alArchives.size();

      m_lvFolderList.invalidateViews();

      // When rows were added while the list was scrolled, the first visible row moves two rows
      // down, e.g. first visible 5 becomes 7; at the top it stays where it is.
      if (nFirstPos>0 && (nPreviousLength < nNewLength))
      {
        m_lvFolderList.setSelection(nFirstPos + 2);
      }
    }
    else
    {
      int nFirstPos = m_lvFolderList.getFirstVisiblePosition();
      int nPreviousLength = m_alMoveArchives.size();

      // Move mode expects at least one target in m_alMoveArchives here.
      ArchiveTreeItem tempRootArchive = m_alMoveArchives.get(0).getParentArchive();
      fillArchiveTreeForMove(tempRootArchive);

      int nNewLength = m_alMoveArchives.size();

      m_lvFolderList.invalidateViews();

      if (nFirstPos>0 && (nPreviousLength < nNewLength))
      {
        m_lvFolderList.setSelection(nFirstPos + 2);
      }
    }
  }

  private void toggleSearchBar(boolean _fForceVisibilityOff)
  {
    // Shows or hides the search bar with the soft keyboard, clearing any text either way. true
    // forces it hidden; otherwise it opens only if it is hidden and the requested orientation is
    // not landscape, and closes in every other case.
    Logger.enter();

    if (m_rlSearchBar!=null && m_etSearchBox!=null)
    {
      if (m_etSearchBox.getText().toString().length()>0)
        m_etSearchBox.setText("");

      InputMethodManager mgr = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);

      // Die SuchBox wird nur gezeigt, wenn man nicht im Landscape-Modus ist
      if (m_rlSearchBar.getVisibility()!=View.VISIBLE && _fForceVisibilityOff==false && getRequestedOrientation()!=ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
      {
        m_rlSearchBar.setVisibility(View.VISIBLE);

        m_etSearchBox.requestFocus();
        mgr.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.SHOW_IMPLICIT);
      }
      else
      {
        m_rlSearchBar.setVisibility(View.GONE);
        mgr.hideSoftInputFromWindow(m_etSearchBox.getWindowToken(), 0);
      }
    }
  }

  private void hideFooter()
  {
    Logger.enter();

    // Pulling up is forbidden together with hiding the footer; the helper hides the footer view
    // and applies the pull settings.
    m_fAllowPullUp = false;

    PullToRefreshStaticMethods.hideFooter(m_footerView, m_eActionMode, m_PullToRefreshListView, m_settings, m_currentArchive, m_fAllowPullUp);
  }

  private void showFooter()
  {
    Logger.enter();

    // The helper also sets the footer texts from the stored and total counts.
    m_fAllowPullUp = true;

    PullToRefreshStaticMethods.showFooter(m_footerView, m_eActionMode, m_PullToRefreshListView, m_settings, m_currentArchive, m_fAllowPullUp,
               m_nNumberOfMessagesInDBForArchive, m_tvInboxViewLoadNextRows, m_tvInboxViewStatus, m_rlSearchBar);
  }

  protected void handleErrorAsync()
  {
    // Posts the error display to m_handler, so it runs on the UI thread.
    m_handler.post(new Runnable()
    {
      public void run()
      {
        handleError();
      }
    });
  }

  private void handleErrorAsync(final int _nErrorCode, final int _nHttpResponseCode)
  {
    m_handler.post(new Runnable()
    {
      public void run()
      {
        handleError(_nErrorCode, _nHttpResponseCode);
      }
    });
  }

  private void handleError(int _nErrorCode, int _nHttpResponseCode)
  {
    // Shows a network error. A cancel (13) is only logged, HTTP 401 or 404 open account selection
    // with the message text, and -2 (no error) should not reach here.
    if (_nErrorCode==13)   // 13: Abbruch
      Logger.d("Abbruch!");
    else
    {

   // Die Fehlermeldung ermitteln
    String [] straErrorMessage =  David.getNetworkError().getNetworkErrorMessage(_nErrorCode, _nHttpResponseCode);

    if (_nErrorCode!=-2 && (_nHttpResponseCode==401 || _nHttpResponseCode==404))
      startSelectAccountActivity(true, straErrorMessage[1],true);
    else if (_nErrorCode==-2)
      Logger.e("Warum wurde die Methode aufgerufen, obwohl (_nErrorCode == CONNECTION_OK) ist?");
    else
    {
      setErrorToShow(true);

      Logger.e("_nErrorCode: " + David.getNetworkError().getNetworkErrorCodeName(_nErrorCode) + " _nHttpResponseCode: " + String.valueOf(_nHttpResponseCode));

      // The message array holds either a text, shown under the default title, or a title and a
      // text.
      if (straErrorMessage.length==1)
      {
        m_strDSTitle = "david\u00ae";
        m_strDSMessage = straErrorMessage[0] + "\n";
      }
      else if (straErrorMessage.length==2)
      {
        m_strDSTitle = straErrorMessage[0];
        m_strDSMessage = straErrorMessage[1] + "\n";
      }
      else	// Bei anderer Anzahl von Elementen im Array wird kein Dialog gezeigt
        return;

      m_fDSIsFatalError = false;

      // A dialog is forced only while the inbox is expected but not yet loaded, i.e. during the
      // first load; otherwise showMessageAndFinishActivity shows nothing for a non-fatal error and
      // only ends the progress bar.
      if (m_fInboxArchiveExists && m_inboxArchive==null)
        handleError(true);
      else
        handleError(false);
      }
    }
  }

  private void setErrorToShow(boolean _fErrorToShow)
  {
    // Setting an error while the splash screen is up asks it to end, so onActivityResult can show
    // the error.
    Logger.enter();

    m_fErrorToShow = _fErrorToShow;

    if (_fErrorToShow)
    {
      if (m_fSplashStillRunning)
        StaticMethodsLocal.broadcastSplashScreenEnd(true);
    }
  }

  private void handleError()
  {
    handleError(false);
  }

  private void handleError(boolean _fShowDialog)
  {
    Logger.enter();

    // While the splash screen is up, only asks it to end; once it has returned the error is shown,
    // and a non-fatal one also fixes the footer.
    if ((m_fErrorToShow || m_nWebViewErrorCode!=0) && m_fSplashStillRunning)
      StaticMethodsLocal.broadcastSplashScreenEnd(true);

    if (m_fSplashStillRunning==false && (m_fErrorToShow || m_nWebViewErrorCode!=0))
    {
      showMessageAndFinishActivity(_fShowDialog);

      if (m_fDSIsFatalError==false)
        showOrHideFooter();
    }
  }

  private void showMessageAndFinishActivity()
  {
    showMessageAndFinishActivity(false);
  }

  private void showMessageAndFinishActivity(boolean _fShowDialog)
  {
    // Clears both error flags and ends the progress bar, then opens MessageDialogActivity only for
    // a fatal error or when asked. A fatal one uses request code 2, and its return finishes the
    // activity.
    Logger.enter();

    setWebViewErrorCode(0);
    setErrorToShow(false);

    // The title falls back to the product name when none was set.
    if (m_strDSTitle==null || m_strDSTitle.length()<=0)
      m_strDSTitle = "david\u00ae";

    dismissProgressAnim();

    if (m_fDSIsFatalError || _fShowDialog)
    {
      final Intent intent = new Intent();
      intent.setClassName(getApplicationContext(), MessageDialogActivity.class.getName());
      intent.putExtra("STR_INTENT_EXTRA_MESSAGE", m_strDSMessage);
      intent.putExtra("IntentTitel", m_strDSTitle);
      intent.putExtra("LEFT_ICON_ID", android.R.drawable.ic_dialog_alert);
      // The dialog activity is started from a separate thread; a failure there is only logged.
      Thread thread = new Thread()
      {
        @Override
        public void run()
        {
          try
          {
            if (m_fDSIsFatalError)
              startActivityForResult(intent, 2);
            else
              startActivity(intent);
          }
          catch (Exception _e)
          {
            Logger.e("Ausnahme 039_0005: ", _e);
          }
        }
      };
      thread.start();

      // The resume after the dialog closes then only requeries the list.
      m_fDontDoAnythingOnResume = true;
    }
  }

  private void showNoSupportDialogAsync(final String _strMessageKey)
  {
    m_handler.post(new Runnable()
    {
      public void run()
      {
        showNoSupportDialog(_strMessageKey);
      }
    });
  }

  private void showNoSupportDialog(final String _strMessageKey)
  {
    setErrorToShow(true);

    // The message is read from the language parser under the given key, with the same one-or-two
    // element rule as handleError, and is always shown as a dialog.
    final String[] errorMessage = David.getLangParser().getTextArray(_strMessageKey);

    if (errorMessage.length==1)
    {
      m_strDSTitle = "david\u00ae";
      m_strDSMessage = errorMessage[0] + "\n";
    }
    else if (errorMessage.length==2)
    {
      m_strDSTitle = errorMessage[0];
      m_strDSMessage = errorMessage[1] + "\n";
    }
    else	// Bei anderer Anzahl von Elementen im Array wird kein Dialog gezeigt
      return;

    m_fDSIsFatalError = false;

    handleError(true);
  }

  private void setWebViewErrorCode(int _nWebViewErrorCode)
  {
    // A web view error while the splash screen is up asks it to end, the same as setErrorToShow.
    Logger.enter();

    m_nWebViewErrorCode = _nWebViewErrorCode;

    if (m_nWebViewErrorCode!=0)
    {
      if (m_fSplashStillRunning)
        StaticMethodsLocal.broadcastSplashScreenEnd(true);
    }
  }

  private void showOrHideFooter()
  {
    // The footer shows only when the server holds more entries than are stored and the ticker tab
    // is not chosen, e.g. 120 entries with 50 stored shows it, 50 with 50 hides it.
    if (m_currentArchive!=null
        && m_currentArchive.m_nEntryCount> m_nNumberOfMessagesInDBForArchive
        && m_eBottomButtonPressed != eBottomButtons.TICKER)
      showFooter();
    else
      hideFooter();
  }

  @Override
  public void showProgressAnimAsync()
  {
    // Posts showProgressAnim to m_handler for callers off the UI thread.
    m_handler.post(new Runnable()
    {
      @Override
      public void run()
      {
        showProgressAnim();
      }
    });
  }


	private void showProgressAnim()
	{
		// Shows the progress bar once per cycle. For view state ordinals 0 and 2 it stays hidden
		// while a pull-to-refresh runs, which has its own indicator; for ordinals 1 and 3 it shows
		// in any case.
		Logger.enter();

		switch (m_eViewState.ordinal() + 1)
		{
		default:
			break;
		case 1:
			if ((m_PullToRefreshListView.isRefreshing() == false) && (m_fProgressDialogShown == false))
			{
				m_fProgressDialogShown = true;
				m_pbProgress.setVisibility(View.VISIBLE);
			}
			break;
		case 3:
			if ((m_PullToRefreshListView.isRefreshing() == false) && (m_fProgressDialogShown == false))
			{
				m_fProgressDialogShown = true;
				m_pbProgress.setVisibility(View.VISIBLE);
			}
			break;
		case 2:
		case 4:
			if (m_fProgressDialogShown == false)
			{
				m_fProgressDialogShown = true;
				m_pbProgress.setVisibility(View.VISIBLE);
			}
			break;
		}
		// If the bar was not shown, the refresh flag is set so dismissProgressAnim still completes
		// the running pull-to-refresh.
		if ((m_fProgressDialogShown == false) && (m_fIsRefreshing == false))
			m_fIsRefreshing = true;
	}

	protected void dismissProgressAnimAsync()
	{
		Logger.enter();
		m_handler.post(new Runnable() {
			public void run()
			{
				dismissProgressAnim();
			}
		});
	}

	private void dismissProgressAnim()
	{
		// Hides the bar unless a skip is pending, always consumes the skip, completes a running
		// pull-to-refresh and updates its last-refresh time.
		Logger.enter();

		if ((m_fProgressDialogShown == true) && (m_fSkipFirstDismissProgress == false))
		{
			m_pbProgress.setVisibility(View.GONE);
			m_fProgressDialogShown = false;
		}

		m_fSkipFirstDismissProgress = false;

		if (m_fIsRefreshing)
		{
			m_fIsRefreshing = false;
			this.m_PullToRefreshListView.onRefreshComplete();
		}

		PullToRefreshStaticMethods.updateRefreshingTime(m_currentArchive, m_settings, m_PullToRefreshListView);

	}

	private void startSelectAccountActivity(boolean _fShowMessage, String _strMessage, boolean _fAuthenticationError)
	{
		// Stops chat, tree comparison and all message networking, then stores the arguments and
		// the request. The screen opens now, or while the splash screen is up it is asked to end
		// and onResume opens the screen afterwards.
		Logger.enter();
		ChatService.actionStop(this);
		stopArchiveTreeComparer();
		stopNetworking();
		m_fSelectAccountShowMessage = _fShowMessage;
		m_strSelectAccountMessage = _strMessage;
		m_fSelectAccountAuthenticationError = _fAuthenticationError;
		m_fStartSelectAccountActivity = true;
		if (m_fSplashStillRunning)
			StaticMethodsLocal.broadcastSplashScreenEnd(true);
		else
			startSelectAccountActivity();
	}

	private void startSelectAccountActivity()
	{
		// Runs at most once per request; the flag is cleared before starting, and the
		// authentication flag after.
		if (m_fStartSelectAccountActivity)
		{
			m_fStartSelectAccountActivity = false;
			SelectAccountView.startActivity(this, m_fSelectAccountShowMessage, m_strSelectAccountMessage, m_fSelectAccountAuthenticationError);
			m_fSelectAccountAuthenticationError = false;
		}
	}

	private void showWrongVersionScreenAsync()
	{
		m_handler.post(new Runnable()
		{
			public void run()
			{
				showWrongVersionScreen();
			}
		});
	}

	private void showWrongVersionScreen()
	{
		Logger.enter();

		// Clears the flag so the message is shown only once, then opens account selection with it;
		// the server address replaces the xyz marker.
		m_fWrongVersion = false;

		String strMessage;
		if (m_settings.language.equalsIgnoreCase("eng"))
			strMessage = "david® SiteCare™ is not activated on server xyz, which is required for this software to run.".replace("xyz", m_settings.serverIp);
		else
			strMessage = "Auf dem Server xyz ist david® SiteCare™ nicht aktiviert, was für den Betrieb dieser Software erforderlich ist.".replace("xyz", m_settings.serverIp);
		startSelectAccountActivity(true, strMessage, false);
	}

	private void doToolbarButtonAction(int _nButtonIndex)
	{
		Logger.enter();

		// Runs the page's own toolbar action for the button index.
		if (m_webview != null)
			m_webview.loadUrl("javascript:doToolbarAction(" + _nButtonIndex + ")");
	}

	private void openMenu()
	{
		Logger.enter();

		// Rebuilds the items each time, since they depend on language and account state, and
		// dispatches on the clicked item's text in either language.
		createOptionsMenuDialogAdapter();

		AlertDialog.Builder adb = new AlertDialog.Builder(this);
		adb.setAdapter(this.m_optionsMenuItemArrayAdapter, new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface _dialog, int _nWhich)
			{
				String strWhich = m_optionsMenuItemArrayAdapter.getItem(_nWhich);
				if (strWhich.equals("TeamChat") || strWhich.equals("TeamChat"))
				{
					startTeamChatsSelectionActivity();
					onOptionsMenuClosed();
				}
				else if (strWhich.equals("Accounts") || strWhich.equals("Konten"))
				{
					// Leaving for account selection ends the first-page checks of the web view,
					// and any page load is stopped first.
					m_fRightAfterPrefChange = false;

					if (m_webview != null)
					{
						m_fStoppedLoading = true;
						m_webview.stopLoading();
					}
					startSelectAccountActivity(false, "", false);
					onOptionsMenuClosed();
				}
				else if (strWhich.equals("Address Import") || strWhich.equals("Adressimport"))
				{
					if (m_webview != null)
					{
						m_fStoppedLoading = true;
						m_webview.stopLoading();
					}
					loadAddressSyncPage();
					onOptionsMenuClosed();
				}
				else if (strWhich.equals("Client Configuration") || strWhich.equals("Client Konfiguration") || strWhich.equals("Konfiguration") || strWhich.equals("Configuration"))
				{
					loadLocalSettingsPage();
					onOptionsMenuClosed();
				}
				else if (strWhich.equals("Server Configuration") || strWhich.equals("Server Konfiguration"))
				{
					// Opens the server's archive.ini editor in the web view, over https or http by
					// the ssl setting, with ownApp=1, as view state INBOX_FAKE; a page that goes
					// to the inbox from there is redirected to the native inbox.
					disableTopBarButtons();
					// Missing login data open the login dialog, and the page is loaded anyway.
					if ((m_settings.isComplete() == false) || (m_settings.hasBeenLoggedIn == false))
						handleMissingAccountData();
					if (m_webview != null)
					{
						showProgressAnim();
						switchToWebview(globals.eViewStates.INBOX_FAKE);
						if (m_settings.ssl)
							m_webview.loadUrl("https://" + m_settings.serverIp + ":" + String.valueOf(m_settings.port) + "/" + m_settings.getUserArchive() + "/(editini)/archive.ini!ownApp=1");
						else
							m_webview.loadUrl("http://" + m_settings.serverIp + ":" + String.valueOf(m_settings.port) + "/" + m_settings.getUserArchive() + "/(editini)/archive.ini!ownApp=1");
					}
					onOptionsMenuClosed();
				}
				else if (strWhich.equals("Info") || strWhich.equals("Info"))
				{
					loadInfoPage();
					onOptionsMenuClosed();
				}
				else if (strWhich.equals("Quit") || strWhich.equals("Beenden"))
				{
					// Quitting also ends the first-page checks before finishing.
					m_fRightAfterPrefChange = false;
					finishUpActivity();
					onOptionsMenuClosed();
				}
				else
				{
					Logger.e("Handling fuer Button " + strWhich + " noch nicht implementiert!");
				}
			}
		});
		adb.setOnCancelListener(new DialogInterface.OnCancelListener()
		{
			public void onCancel(DialogInterface dialog)
			{
				onOptionsMenuClosed();
			}
		});

		adb.show();
	}

	private void resetTopBarButtons()
	{
		Logger.enter();
		// Hides the left button, clears the right buttons' texts and tags and hides them, then
		// enables all; enableTopBarButtons makes them visible again until updateTopBarButtons
		// hides the inactive ones.
		setMainTopLeftBackButtonVisibility(false);
		for (int i = 0; i < this.m_bttnlMainTopRight.size(); i++)
		{
			Button bttnTmp = m_bttnlMainTopRight.get(i);
			bttnTmp.setText("");
			bttnTmp.setVisibility(View.GONE);
			((ButtonProperties) bttnTmp.getTag()).clear();
		}
		enableTopBarButtons();
	}

	private void disableTopBarButtons()
	{
		Logger.enter();
		this.m_ivMainTopLeftBack.setEnabled(false);

		// In move mode the right buttons stay enabled, so a move can still be cancelled there.
		if (this.m_fStateMoveMessages == false)
		{
			for (int i = 0; i < this.m_bttnlMainTopRight.size(); i++)
			{
				Button bttnTmp = m_bttnlMainTopRight.get(i);
				bttnTmp.setEnabled(false);
			}
		}
	}

	private void enableTopBarButtons()
	{
		Logger.enter();
		this.m_ivMainTopLeftBack.setEnabled(true);

		// Makes every right button visible; the callers then hide the inactive ones.
		for (int i = 0; i < this.m_bttnlMainTopRight.size(); i++)
		{
			Button bttnTmp = m_bttnlMainTopRight.get(i);
			bttnTmp.setEnabled(true);
			bttnTmp.setVisibility(View.VISIBLE);
		}
	}

	private void hideTopBarButtons()
	{
		for (Button button : this.m_bttnlMainTopRight)
			button.setVisibility(View.GONE);
		setMainTopLeftBackButtonVisibility(false);
	}

	private void updateTopBarButtonsAsync()
	{
		this.m_handler.post(new Runnable()
		{
			public void run()
			{
				updateTopBarButtons();
			}
		});
	}

	private void updateTopBarButtons()
	{
		Logger.enter();
		// An empty item list hides and clears all right buttons and returns, leaving title and
		// left icon as they are.
		if (this.m_strToolbarItems.length() <= 0)
		{
			for (int i = 0; i < this.m_bttnlMainTopRight.size(); i++)
			{
				Button bttnTmp = m_bttnlMainTopRight.get(i);
				bttnTmp.setText("");
				bttnTmp.setVisibility(View.GONE);
				((ButtonProperties) bttnTmp.getTag()).clear();
			}
			return;
		}

		// Any non-empty list is replaced by the native list of the current archive: only 'btnNew'
		// in the search results, 'btnAction|btnNew' elsewhere.
		if (isFoundPath())
			this.m_strToolbarItems = "btnNew";
		else
			this.m_strToolbarItems = "btnAction|btnNew";


		resetTopBarButtons();

		PullToRefreshStaticMethods.setPullToRefreshTextWithRightLanguage(m_currentArchive, this.m_settings, this.m_PullToRefreshListView,
				this.m_tvInboxViewLoadNextRows, this.m_tvInboxViewStatus,
				this.m_nNumberOfMessagesInDBForArchive);

		if (this.m_strToolbarItems.length() > 0)
		{
			// Up to four items go to the buttons in order, and the background pieces follow the
			// count: one full, two left and right, three left, middle and right, four left,
			// middle, middle and right. E.g. 'btnAction|btnNew' makes button 0 the left and button
			// 1 the right piece.
			int nButtonCount = 1;

			if (this.m_strToolbarItems.contains("|"))
			{
				String[] straToolBarItems = this.m_strToolbarItems.split("\\|");
				nButtonCount = straToolBarItems.length;
				int i = 0;
				while ((i < straToolBarItems.length) && (i < this.m_bttnlMainTopRight.size()))
				{
					((ButtonProperties) this.m_bttnlMainTopRight.get(i).getTag()).set(straToolBarItems[i]);
					i++;
				}
			}
			else
			{
				((ButtonProperties) this.m_bttnlMainTopRight.get(0).getTag()).set(this.m_strToolbarItems);
			}

			if (nButtonCount == 1)
			{
				m_bttnlMainTopRight.get(0).setBackgroundResource(R.drawable.bttn_bg_full);
			}
			else if (nButtonCount == 2)
			{
				m_bttnlMainTopRight.get(0).setBackgroundResource(R.drawable.bttn_bg_links);
				m_bttnlMainTopRight.get(1).setBackgroundResource(R.drawable.bttn_bg_rechts);
			}
			else if (nButtonCount == 3)
			{
				m_bttnlMainTopRight.get(0).setBackgroundResource(R.drawable.bttn_bg_links);
				m_bttnlMainTopRight.get(1).setBackgroundResource(R.drawable.bttn_bg_mitte);
				m_bttnlMainTopRight.get(2).setBackgroundResource(R.drawable.bttn_bg_rechts);
			}
			else
			{
				m_bttnlMainTopRight.get(0).setBackgroundResource(R.drawable.bttn_bg_links);
				m_bttnlMainTopRight.get(1).setBackgroundResource(R.drawable.bttn_bg_mitte);
				m_bttnlMainTopRight.get(2).setBackgroundResource(R.drawable.bttn_bg_mitte);
				m_bttnlMainTopRight.get(3).setBackgroundResource(R.drawable.bttn_bg_rechts);
			}

			// Active buttons show an icon for the known names; drop-down buttons and unknown names
			// show their name as text, and inactive buttons are hidden.
			for (Button bttnCurrent : this.m_bttnlMainTopRight)
			{
				ButtonProperties buttonProperties = (ButtonProperties) bttnCurrent.getTag();
				if (buttonProperties.isActive())
				{
					bttnCurrent.setVisibility(View.VISIBLE);
					int nPadding = (int) getResources().getDimension(R.dimen.text_buttons_left_right_padding_smartphone);
					bttnCurrent.setPadding(nPadding,0,nPadding,0);
					if (buttonProperties.isDropDownButton())
					{
						bttnCurrent.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
						bttnCurrent.setText(buttonProperties.getButtonName());
					}
					else
					{
						bttnCurrent.setText("");
						if (buttonProperties.getButtonName().equalsIgnoreCase("btnSave"))
							bttnCurrent.setCompoundDrawablesWithIntrinsicBounds(R.drawable.bttn_icon_save, 0, 0, 0);
						else if (buttonProperties.getButtonName().equalsIgnoreCase("btnNew"))
							bttnCurrent.setCompoundDrawablesWithIntrinsicBounds(R.drawable.bttn_icon_new, 0, 0, 0);
						else if (buttonProperties.getButtonName().equalsIgnoreCase("btnSend"))
						{
							// The send icon gets 5 dp less right padding, e.g. 10 px less at
							// density 2.
							bttnCurrent.setPadding(nPadding,0,nPadding - (int)(5 * getResources().getDisplayMetrics().density),0);
							bttnCurrent.setCompoundDrawablesWithIntrinsicBounds(R.drawable.bttn_icon_send, 0, 0, 0);
						}
						else if (buttonProperties.getButtonName().equalsIgnoreCase("btnEdit"))
							bttnCurrent.setCompoundDrawablesWithIntrinsicBounds(R.drawable.bttn_icon_edit, 0, 0, 0);
						else if (buttonProperties.getButtonName().equalsIgnoreCase("btnDelete"))
							bttnCurrent.setCompoundDrawablesWithIntrinsicBounds(R.drawable.bttn_icon_delete, 0, 0, 0);
						else if (buttonProperties.getButtonName().equalsIgnoreCase("btnAction"))
							bttnCurrent.setCompoundDrawablesWithIntrinsicBounds(R.drawable.bttn_icon_action, 0, 0, 0);
						else
						{
							bttnCurrent.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
							bttnCurrent.setText(buttonProperties.getButtonName());
						}
					}
				}
				else
				{
					bttnCurrent.setVisibility(View.GONE);
				}
			}
		}
		// A page name set by the web page or setPageTitle is shown as the title.
		if (this.m_strPageName.length() > 0)
			this.m_ttvViewTitle.setText(this.m_strPageName);
		String strCurrentUrl = stripUrl(getUrl().toLowerCase());

		// In the message list the left button is the search icon, hidden only when no inbox exists
		// and no named archive is shown. On web pages other than the calendar or folder page it is
		// a back arrow; otherwise it is hidden.
		if (this.m_eViewState == globals.eViewStates.MESSAGE_LIST)
		{
			if ( this.m_fInboxArchiveExists == false && ( m_currentArchive == null || (m_currentArchive != null && m_currentArchive.m_strName == null )))
			{
				setMainTopLeftBackButtonVisibility(false);
			}
			else
				setMainTopLeftBackButtonVisibility(true);
		}
		else if ( this.m_eViewState != globals.eViewStates.INBOX_FAKE &&
				this.m_eViewState != globals.eViewStates.FOLDERS_NATIVE &&
				(!TextUtils.isEmpty(strCurrentUrl) && strCurrentUrl.contains("/cal/ceindex.htm")  == false
					&& strCurrentUrl.contains("/serverclient_cewebtree.htm") == false ) )
		{
			setMainTopLeftBackButtonVisibility(true, false);
		}
		else
		{
			setMainTopLeftBackButtonVisibility(false);
		}
	}

	private void setMainTopLeftBackButtonVisibility(boolean _fVisible)
	{
		setMainTopLeftBackButtonVisibility(_fVisible, true);
	}

	private void setMainTopLeftBackButtonVisibility(boolean _fVisible, boolean _fSearchIcon)
	{
		Logger.enter();

		// While a search runs the left button keeps its back arrow, so no call here changes it.
		if ((this.m_fLocalSearchInProgress == false) && (this.m_fServerSearchInProgress == false))
		{
			if (_fVisible)
			{
				if (_fSearchIcon)
				{
					this.setSearchIcon();
				}
				else
				{
					this.m_ivMainTopLeftBack.setImageResource(R.drawable.bttn_icon_arrow);
					this.m_ivMainTopLeftBack.setBackgroundResource(R.drawable.bttn_bg_back_arrow);

					this.m_ivMainTopLeftBack.setVisibility(View.VISIBLE);
					m_bttnViewTopLeftOverlay.setVisibility(View.VISIBLE);
				}
			}
			else
			{
				this.m_ivMainTopLeftBack.setVisibility(View.GONE);
				m_bttnViewTopLeftOverlay.setVisibility(View.GONE);
			}
		}
		else
			Logger.d("TopLeftButton nicht zurueckgesetzt, weil Suche laeuft!");
	}

	private void setSearchIcon()
	{
		Logger.enter();
		this.m_ivMainTopLeftBack.setImageResource(R.drawable.bttn_icon_lupe);
		this.m_ivMainTopLeftBack.setBackgroundResource(R.drawable.bttn_bg_full);
		this.m_ivMainTopLeftBack.setVisibility(View.VISIBLE);
		this.m_bttnViewTopLeftOverlay.setVisibility(View.VISIBLE);
	}
	
	private String stripUrl( String _strUrl )
	{
		Logger.enter();
		
		int nIndex1 = _strUrl.indexOf( '!' );
		int nIndex2 = _strUrl.indexOf( '?' );
		int nIndex = -1;
		
		if( nIndex1 > 0 || nIndex2 > 0 )
		{
			if( nIndex1 < 0 )
			{
				nIndex = nIndex2;
			}
			else if( nIndex2 < 0 )
			{
				nIndex = nIndex1;
			}
			else if( nIndex1 < nIndex2 )
			{
				nIndex = nIndex1;
			}
			else
			{
				nIndex = nIndex2;
			}
		}
		
		if( nIndex > 0 )
		{
			return _strUrl.substring( 0, nIndex );
		}
		else
		{
			return _strUrl;
		}
	}

	private void loadLocalSettingsPage()
	{
		Logger.enter();
		
		Intent intent = new Intent();
		intent.setClass( this, EditLocalSettingsView.class );
		// Code 18 is handled in onActivityResult.
		startActivityForResult( intent, 18 );
	}

	/**
	 * Die Infoseite anzeigen.
	 */
	private void loadInfoPage()
	{
		Logger.enter();
	
		Intent intent = new Intent();
		intent.setClass( this, AppInfoView.class );
		// Code 5 runs the wrong-version and error checks on return.
		startActivityForResult( intent, 5 );
	}
	
	private void loadAddressSyncPage()
	{
		Logger.enter();
		
		Intent intent = new Intent( this, AddressSyncView.class );
		// Code 28 rereads the settings on return.
		startActivityForResult( intent, 28 );
	}
	
	/**
	 * Die Auswahlseite fuer den Gruppenchat anzeigen.
	 */
	private void startTeamChatsSelectionActivity()
	{
		Logger.enter();
	
		Intent intent = new Intent( this, TeamChatsSelectionView.class );
	
		startActivity( intent );
	}
	
	private String getUrl()
	{
		Logger.enter();
		
		String strCurrentUrl = "";
		
		// Never returns null: an empty string when there is no web view or no page has been
		// loaded.
		if( m_webview == null )
		{
			strCurrentUrl = "";
		}
		else
		{
			strCurrentUrl = m_webview.getUrl();
			if( strCurrentUrl == null )
			{
				strCurrentUrl = "";
			}
		}
		
		return strCurrentUrl;
	}

	private void checkVersion()
	{
		Logger.enter();
		
		// Only one check runs at a time; a finished earlier checker is stopped and replaced by a
		// new one with the current global settings.
		if( m_checkVersion != null && m_checkVersion.m_fRunning )
		{
			Logger.w( "VersionCheck laeuft schon!" );
			return;
		}
		
		showProgressAnim();
		
		if( m_checkVersion != null )
		{
			m_checkVersion.stopNetworking();
		}
		
		m_checkVersion = new FullVersionChecker( this, StaticMethodsLocal.getGlobalSettings() );
		m_checkVersion.checkVersion();
	}	

	private void createMsgActionEntryList()
	{
		Logger.enter();
		
		// Created once and reused, so searches and load-more requests share one action;
		// startEverythingAfterSettingsChanged drops it to pick up new settings.
		if( m_msgActionEntryList == null )
		{
			m_msgActionEntryList = new MsgActionEntryList( m_settings, this );
		}
	}

	private void showDetails( int _nSRPos, Message _currentMessage )
	{
		Logger.enter();

		try
		{
			// Opens the viewer matching the message's document type. Live comments open
			// LiveCommentView unless the server is too old for chat. Viewers that can change the
			// list use startActivityForResult, whose codes route the return in onActivityResult;
			// unsupported types show a dialog.
			byte doctype = _currentMessage.tMinSRValues.getDoctype();
			
			Intent intent = new Intent();
			intent.putExtra( "CurrentMessageSRPos", _nSRPos );
			intent.putExtra( "INTENT_EXTRA_NAME_FROM_PATH", _currentMessage.fromPath );
			if( !TextUtils.isEmpty(_currentMessage.fileName) )
				intent.putExtra( "CurrentMessageFileName", _currentMessage.fileName );
			
			switch ( doctype )
			{
				case 0:
				{
					if( _currentMessage.isLiveComment() && !StaticMethodsLocal.isServerTooOldForChat( m_settings ) )
					{
						intent.setClassName( David.m_theApplicationContext, LiveCommentView.class.getName() );
						startActivity( intent );
					}
					else
					{
						intent.setClassName( David.m_theApplicationContext, FaxView.class.getName() );
						startActivityForResult( intent, 8 );
					}

					break;
				}

				case 2:
				case 3:
				case 7:
				case 13:
				{
					// A message with an RSS URL whose path contains 'feeds' after the first
					// character opens the ticker viewer.
					if( !TextUtils.isEmpty(_currentMessage.RSSFeedURL) && TextUtils.indexOf(_currentMessage.fromPath, "feeds") > 0)
					{
						intent.setClassName( David.m_theApplicationContext, TickerView.class.getName() );
						startActivityForResult(intent, 6);
					}
					else if( _currentMessage.isLiveComment() && !StaticMethodsLocal.isServerTooOldForChat( m_settings ) )
					{
						intent.setClassName( David.m_theApplicationContext, LiveCommentView.class.getName() );
						intent.putExtra( "INTENT_EXTRA_LIVE_COMMENT_SOURCE", globals.eLiveCommentSources.MESSAGE_LIST.ordinal() );
						startActivity( intent );
					}
					else
					{
						intent.setClassName( David.m_theApplicationContext, EmailView.class.getName() );
						startActivityForResult(intent, 6);
					}
					break;
				}

				case 4:
				{
					if( _currentMessage.isLiveComment() && !StaticMethodsLocal.isServerTooOldForChat( m_settings ) )
					{
						intent.setClassName( David.m_theApplicationContext, LiveCommentView.class.getName() );
						startActivity( intent );
					}
					else
					{
						intent.setClassName( David.m_theApplicationContext, VoiceView.class.getName() );
						startActivityForResult( intent, 9 );
					}

					break;
				}

				case 6:
				{
					if( _currentMessage.isLiveComment() && !StaticMethodsLocal.isServerTooOldForChat( m_settings ) )
					{
						intent.setClassName( David.m_theApplicationContext, LiveCommentView.class.getName() );
						startActivity( intent );
					}
					else
					{
						intent.setClassName( David.m_theApplicationContext, AddressView.class.getName() );
						intent.putExtra( "Action", globals.eRequestedActions.EXISTING_ADDRESS.ordinal() );
						startActivityForResult( intent, 20 );
					}

					break;
				}

				case 9:
				{
					if( _currentMessage.isLiveComment() && !StaticMethodsLocal.isServerTooOldForChat( m_settings ) )
					{
						intent.setClassName( David.m_theApplicationContext, LiveCommentView.class.getName() );
						startActivity( intent );
					}
					else
					{
						intent.setClassName( David.m_theApplicationContext, ScheduleView.class.getName() );
						startActivityForResult( intent, 16 );
					}
					
					break;
				}

				case 11:
				{
					if( _currentMessage.isLiveComment() && !StaticMethodsLocal.isServerTooOldForChat( m_settings ) )
					{
						intent.setClassName( David.m_theApplicationContext, LiveCommentView.class.getName() );
						startActivity( intent );
					}
					else
					{
						String strLink = _currentMessage.link == null ? "" : _currentMessage.link;
						if( !strLink.startsWith("http://") && !strLink.startsWith("https://") )
						{
							strLink = "http://" + strLink;
						}
	
						Intent intentView = new Intent( "android.intent.action.VIEW", Uri.parse(strLink) );
						startActivity( intentView );
					}

					break;
				}

				case 15:
				{
					if( _currentMessage.isLiveComment() && !StaticMethodsLocal.isServerTooOldForChat( m_settings ) )
					{
						intent.setClassName( David.m_theApplicationContext, LiveCommentView.class.getName() );
						startActivity( intent );
					}
					else
					{
						intent.setClassName( David.m_theApplicationContext, TaskView.class.getName() );
						intent.putExtra( "Action", globals.eRequestedActions.EXISITING_TASK.ordinal() );
						startActivityForResult( intent, 17 );
					}
				
					break;
				}

				default: // Alle anderen Dokumenttypen werden nicht unterstuetzt.
				{
					// Posted so the dialog is built on the UI thread.
					showNoSupportDialogAsync( "INOUT_NO_SUPPORT" );
					break;
				}
			}
		}
		catch( OutOfMemoryError _me )
		{
			// A viewer that runs out of memory while starting is only logged.
			Logger.e( "Ausnahme: 039_0006-1", _me );
		}
	}
	
	private void stopNetworking()
	{
		Logger.enter();
		
		// Stops each running list or message action and the background message body download;
		// folder loading and the version check are stopped separately.
		if( m_msgActionEntryList != null && m_msgActionEntryList.m_fRunning )
		{
			m_msgActionEntryList.stopNetworking();
		}

		if( m_msgActionDeleteEntry != null && m_msgActionDeleteEntry.m_fRunning )
		{
			m_msgActionDeleteEntry.stopNetworking();
		}
		
		if( m_msgActionChangeViewedStatus != null && m_msgActionChangeViewedStatus.m_fRunning)
		{
			m_msgActionChangeViewedStatus.stopNetworking();
		}
		
		if( m_msgActionMoveMessages != null && m_msgActionMoveMessages.m_fRunning)
		{
			m_msgActionMoveMessages.stopNetworking();
		}
		
		// The downloader is app-wide in David and is stopped whenever this screen stops its own
		// networking.
		if( David.m_messageBodyBackgroundDownloader != null )
		{
			David.m_messageBodyBackgroundDownloader.stopNetworking();
		}
	}

	private void stopArchiveTreeComparer()
	{
		Logger.enter();
		
		if( m_archiveTreeComparer != null )
		{
			m_archiveTreeComparer.stop();
		}
		m_archiveTreeComparer = null;
	}

	/**
	 * Networking in Verbindung mit der Ordner-Liste abbrechen.
	 */
	private void stopNetworkingFolderList()
	{
		Logger.enter();
	
		if( m_rootArchive != null )
			m_rootArchive.stopNetworking();
		
		// The counter restarts at 0; if stopped calls still broadcast, the folder-list receiver
		// keeps it from going below 0.
		m_nCallsToGetSubArchives = 0;
	}
	
	private void switchToWebview( globals.eViewStates _eViewState )
	{
		Logger.enter();
		
		// The old page is cleared when coming from a native list; the buttons stay disabled until
		// the new page sends its toolbar items.
		if( m_eViewState != globals.eViewStates.WEBVIEW )
		{
			m_webview.clearView();
		}
		
		disableTopBarButtons();
		
		m_eViewState = _eViewState;
		m_webview.setVisibility( ListView.VISIBLE );
		
		m_lvMessageList.setVisibility( ListView.GONE );
		m_lvFolderList.setVisibility( ListView.GONE );
		m_PullToRefreshListView.setVisibility( View.GONE );
	}
	
	private void switchToMessageList()
	{
		Logger.enter();
	
		// The search bar closes whenever the list is shown again.
		disableTopBarButtons();
		toggleSearchBar( true );
		m_eViewState = globals.eViewStates.MESSAGE_LIST;
		m_webview.setVisibility( ListView.GONE );
		m_lvMessageList.setVisibility( ListView.VISIBLE );
		m_lvFolderList.setVisibility( ListView.GONE );
		m_PullToRefreshListView.setVisibility( View.VISIBLE );
	}

	/**
	 *  Die FolderListe mit den beim Betrachten nativen Ist-Ordnern anzeigen
	 */
	private void switchToFoldersNative()
	{
		Logger.enter();

		// The adapter follows the move state, so the same list view shows either the folders or
		// the move targets.
		if( m_fStateMoveMessages )
			m_lvFolderList.setAdapter( m_moveViewArchiveAdapter );
		else
			m_lvFolderList.setAdapter( m_archivesAdapter );
		
		disableTopBarButtons();
		toggleSearchBar( true );
		m_eViewState = globals.eViewStates.FOLDERS_NATIVE;
		m_webview.setVisibility( ListView.GONE );
		m_lvMessageList.setVisibility( ListView.GONE );
		m_lvFolderList.setVisibility( ListView.VISIBLE );
		m_PullToRefreshListView.setVisibility( View.GONE );
	}

	@Override
	public void finishUpActivity()
	{
		Logger.enter();
		
		// The next start shows the flip animation again.
		David.m_fShowFlipAnimation = true;
		dismissProgressAnim();
		stopNetworking();
		stopNetworkingFolderList();
		ChatService.actionStop( this );
		stopArchiveTreeComparer();
		
		if( m_checkVersion != null && m_checkVersion.m_fRunning )
		{
			m_checkVersion.stopNetworking();
		}
		
		// Resets the app-wide running flag and version status, so a later start runs the check
		// again.
		David.m_fIsAppRunning = false;
		David.m_eServerVersionOkStatus = David.eServerVersionOkStati.NOT_RUN_YET;
		finish();
	}

	/**
	 * Removes the status bar notifications of the account.
	 */
	private void hideStatusBarNotification()
	{
		Logger.enter();
		
		// War ein Click auf eine Benachrichtigung aus der Statusleiste notwendig?
		// Es muessen ja nur noch die Benachrichtigungen weg, wenn das entsprechende Konto offen ist
		Intent intent = getIntent();
		// If the intent came from another account's notification, that account's notifications are
		// removed, otherwise those of the current account.
		if( intent.hasExtra("STR_INTENT_EXTRA_LAST_PUSH_MESSAGE_SITE_ID") && !intent.getStringExtra("STR_INTENT_EXTRA_LAST_PUSH_MESSAGE_SITE_ID").equals(m_settings.siteId) )
		{
			StaticMethodsLocal.deleteNotificationsBySiteId( intent.getStringExtra("STR_INTENT_EXTRA_LAST_PUSH_MESSAGE_SITE_ID"), getApplicationContext(), this, m_preferences, m_dbOperations);
		}
		else
		{
			try
			{
				StaticMethodsLocal.deleteNotificationsBySiteId( m_settings.siteId, getApplicationContext(), this, m_preferences, m_dbOperations );
			}
			catch( Exception _e )
			{
				Logger.e( "Ausnahme 039_0006-2: ", _e );
			}
		}
	}

  	/**
  	 * Sets the title of the view/content next to the logo.
  	 */
	private void setPageTitle()
	{
		Logger.enter();
		
		// UNKNOWN falls to the default case and keeps the previous page name.
		PullToRefreshStaticMethods.setPullToRefreshTextWithRightLanguage( m_currentArchive, m_settings, m_PullToRefreshListView, m_tvInboxViewLoadNextRows, m_tvInboxViewStatus, m_nNumberOfMessagesInDBForArchive );

		// The case labels are the ordinal of each button plus one.
		switch( m_eBottomButtonPressed.ordinal() + 1 )
		{
			case 1:
			{
				m_strPageName = "Ticker";
				break;
			}
			
			case 2:
			{
				if( m_settings.language.equalsIgnoreCase("eng") )
				{
					m_strPageName = "In";
				}
				else
				{
					m_strPageName = "Eingang";		
				}
				
				break;
			}

			case 3:
			{
				if( m_settings.language.equalsIgnoreCase( "eng" ) )
				{
					m_strPageName = "Calendar";
				}
				else
				{
					m_strPageName = "Kalender";
				}
				
				break;
			}
	
			case 4:
			{
				if( m_settings.language.equalsIgnoreCase( "eng" ) )
				{
					m_strPageName = "Folders";
				}
				else
				{
					m_strPageName = "Ordner";
				}
				
				break;
			}
			
			default:
			{
				break;
			}
		}
		
		m_ttvViewTitle.setText( m_strPageName );
	}

	// Titel fuer den Eingang wird gesetzt
	private void setPageTitleToInbox( )
	{
		Logger.enter();
	
		// Used when a folder click lands in the inbox.
		if( m_settings.language.equalsIgnoreCase("eng") )
		{
			m_strPageName = "In";
		}
		else
		{
			m_strPageName = "Eingang";		
		}
		
		m_ttvViewTitle.setText( m_strPageName );
	}
	
	private void setPageTitle( String _strTitle )
	{
		// Used for folders and search results, whose names come from the tree.
		m_strPageName = _strTitle;
		m_ttvViewTitle.setText( m_strPageName );
	}
	
	private void setPageTitleToFolders()
	{
		// Titel fuer die Ordneransicht wird gesetzt
		if( m_settings.language.equalsIgnoreCase( "eng" ) )
		{
			m_strPageName = "Folders";
		}
		else
		{
			m_strPageName = "Ordner";
		}
		
		setPageTitle( m_strPageName );
	}

	/**
	 * Bereitet das Verschieben von Nachrichten vor und zeigt die Ordnerliste dafuer an.
	 */
	private void initMoveMessages()
	{
		showProgressAnim();

		// Enters move mode: remembers the current archive, builds the move targets from a new root
		// tree read from the database and shows them. The move itself starts when a target folder
		// is clicked.
		m_fStateMoveMessages = true;
		
		setMainTopLeftBackButtonVisibility(true, false);
		// resetActionMode goes back to this archive through returnToLastView.
		backTo = m_currentArchive;
		m_eActionMode = globals.eActionModes.ACTING;
		
		handlePullToRefreshSettings();
		
		m_eMessageAction = globals.eMessageActions.MOVE;
		
		ArchiveTreeItem tempRootArchive = m_dbOperations.getRootArchiveTree( m_handler, m_settings, true );
		
		fillArchiveTreeForMove( tempRootArchive );
		
		m_lvFolderList.setAdapter( m_moveViewArchiveAdapter );
		
		switchToFoldersNative();
				
		// The move action is created only once, with the target path and message list as they are
		// now; changeMoveMessages sets the current target before each move.
		if( m_msgActionMoveMessages == null )
		{
			m_msgActionMoveMessages = new MsgActionMoveMessages( this, m_msgActionMoveMessagesPath, m_alMessageToMove );
		}
		
		m_nUnhandledMessagesCount = 0;
		
		dismissProgressAnim();
	}
	
	private void executeAction()
	{
		Logger.enter();
		
		// An empty selection does nothing. Delete and forward ask for confirmation first; the
		// viewed-status actions and move start at once.
		if( m_setMessagesToActOnSRPos.size() == 0 )
		{
			return;
		}
	
		DialogInterface.OnClickListener ocl;
		
		// The case labels are the ordinal of each action plus one, so keep both in step when
		// actions are added.
		switch( m_eMessageAction.ordinal() + 1 )
		{
			case 1:
			{
				ocl = m_oclDelete;
				break;
			}
			
			case 2:
			case 3:
			{
				m_oclChangeViewStatus.onClick( null, -1 );
				return;
			}
			
			case 4:
			{
				ocl = m_oclForward;
				break;
			}
			
			case 5:
			{
				Logger.enter();
            	m_oclMove.onClick( null, -1 );	
				return;
			}

			default:
			{
				Logger.e( "eMessageAction nicht implementiert: " + m_eMessageAction.name() );
				
				return;
			}
		}
		

		// The popup text depends on the action, the number of messages and the folder, and its
		// confirm runs the chosen listener.
		StaticMethodsLocal.showReallyPerformActionPopup( m_eMessageAction, m_setMessagesToActOnSRPos.size(), m_settings.language, m_currentArchive.m_strFromPath, this, m_handler, ocl);
	}

	public void handlePullToRefreshSettings()
	{
		PullToRefreshStaticMethods.handlePullToRefreshSettings(m_eActionMode, m_PullToRefreshListView, m_fAllowPullUp, m_currentArchive, m_settings );
	}	

	// *********************************************************************
	// Class for message view status action listener
	// *********************************************************************
	private class MessageChangeViewStatusDialogClickListenerClass implements DialogInterface.OnClickListener {
		@Override
		public void onClick(DialogInterface _dialog, int _nWhich) {
			Logger.enter();

			// Item 0 marks as unviewed, item 1 as viewed; any other item keeps MARK_AS_UNVIEWED
			// set by the button.
			if (m_msgActionChangeViewedStatus == null) {
				m_msgActionChangeViewedStatus = new MsgActionChangeViewedStatus(MainView.this);
			}

			switch (_nWhich) {
				case 0:
					m_eMessageAction = globals.eMessageActions.MARK_AS_UNVIEWED;
					break;
				case 1:
					m_eMessageAction = globals.eMessageActions.MARK_AS_VIEWED;
					break;
				default:
					break;
			}

			executeAction();
		}
	}// End of MessageChangeViewStatusDialogClickListenerClass

	private void prepareActionBar() {
		Logger.enter();

		m_llBottomActionBar = (LinearLayout)findViewById(R.id.llBottomActionBar);

		// One eighth of the display width as padding on each side, e.g. 60 px each on a 480 px
		// wide display.
		int nWidth = David.getDisplayWidth();
		m_llBottomActionBar.setPadding(nWidth / 8, 0, nWidth / 8, 0);

		ImageButton ibttnABDelete = (ImageButton)findViewById(R.id.bttnABDelete);
		ibttnABDelete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _v) {
				Logger.enter();
				m_eMessageAction = globals.eMessageActions.DELETE;
				executeAction();
			}
		});

		ImageButton ibttnABChangeViewStatus = (ImageButton)findViewById(R.id.bttnABChangeViewStatus);
		ibttnABChangeViewStatus.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _v) {
				Logger.enter();
				// The choice dialog appears only with at least one message selected.
				if (m_setMessagesToActOnSRPos.size() != 0) {
					m_eMessageAction = globals.eMessageActions.MARK_AS_UNVIEWED;
					m_messageChangeViewStatusDialogAdapter = StaticMethodsLocal.createMessagesChangeViewStatusDialogAdapter(MainView.this, m_settings);
					AlertDialog.Builder adb = new AlertDialog.Builder(MainView.this);
					adb.setAdapter(m_messageChangeViewStatusDialogAdapter, new MessageChangeViewStatusDialogClickListenerClass());
					adb.create().show();
					// executeAction() wird über den ClickListener im obigen Dialog aufgerufen.
				}
			}
		});

		ImageButton ibttnABForward = (ImageButton)findViewById(R.id.bttnABForward);
		ibttnABForward.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _v) {
				Logger.enter();
				m_eMessageAction = globals.eMessageActions.FORWARD;
				executeAction();
			}
		});

		ImageButton ibttnABMove = (ImageButton)findViewById(R.id.bttnABMove);
		ibttnABMove.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _v) {
				Logger.enter();
				m_eMessageAction = globals.eMessageActions.MOVE;
				executeAction();
			}
		});
	}

	private void showActionBar() {
		Logger.enter();
		m_llBottomActionBar.setVisibility(View.VISIBLE);
	}

	private void hideActionBar() {
		Logger.enter();
		m_llBottomActionBar.setVisibility(View.GONE);
	}

	private void updateMessageCursorAsync() {
		m_handler.post(new Runnable() {
			public void run() {
				updateMessageCursor();
			}
		});
	}

	private void updateMessageCursor() {
		Logger.enter();

		// Replaces cursor and adapter for the current archive: closes the old cursor, queries the
		// archive with the search filter, recounts the stored rows and decides on the footer.
		// Without a current archive the list is emptied.
		if (m_currentArchive == null) {
			Logger.d("m_currentArchive == null");
			m_lvMessageList.setAdapter(null);
			hideFooter();
		} else {
			if (m_messageCursor != null && !m_messageCursor.isClosed()) {
				m_messageCursor.close();
			}

			RO<Cursor> ro_cursor;
			// The root has no parent and is not queried; its result is treated like any failed
			// query below.
			if (m_currentArchive.m_parentArchive == null) {
				Logger.e("m_currentArchive.m_parentArchive == null");
				ro_cursor = new RO<Cursor>(null);
			} else {
				boolean fShowAsFeeds = false;

				if (m_eBottomButtonPressed == eBottomButtons.TICKER) {
					// Wenn der Ticker selektiert ist muss auf jeden Fall die ShowAsFeed Ansicht angezeigt werden.
					fShowAsFeeds = true;
				}

				// Outside a local search the filter is emptied, so a leftover search text never
				// filters a normal list.
				if (!m_fLocalSearchInProgress) {
					// Wurde noch nichts gesucht, kann auch gar kein filter angegeben werden.
					m_strSearchString = "";
				}

				ro_cursor = m_dbOperations.getAllMessagesCursor(m_currentArchive.m_strFromPath, m_currentArchive.m_nDisplayAs, m_strSearchString, fShowAsFeeds,
						m_settings.showMessagesInTickerList, m_settings.ID);
			}

			if (ro_cursor.ok) {
				m_messageCursor = ro_cursor.getObject();

				m_messageCursorAdapter = new MessageCursorAdapter(this, R.layout.inbox_row, m_messageCursor, new String[] {}, new int[] {});
				m_lvMessageList.setAdapter(m_messageCursorAdapter);

				// The count is the stored rows of the archive, the base for the footer and
				// load-more sizes.
				m_nNumberOfMessagesInDBForArchive = m_dbOperations.getNumberOfMessages(m_currentArchive);

				// The footer is only considered when the list has rows besides the footer.
				if (m_lvMessageList.getCount() - m_lvMessageList.getFooterViewsCount() > 0 && m_eBottomButtonPressed != eBottomButtons.TICKER)
					showOrHideFooter();
				else
					hideFooter();
			} else {
				Logger.e("MessageCursor konnte nicht geholt werden! " + ro_cursor.getMessage());

				// A failed query is fatal; the dialog opens at once with request code 2 and its
				// return finishes the activity.
				m_strDSMessage = "Beim Zugriff auf die Datenbank ist ein Fehler aufgetreten. Bitte starten Sie die Applikation neu.";
				m_fDSIsFatalError = true;
				setErrorToShow(true);
				m_fSplashStillRunning = false;
				handleError();
			}
		}
	}

	public void showCalendar() {
		Logger.enter();

		// Needs complete, logged-in settings and a calendar archive with an id in the tree; the
		// calendar screen opens with that id under code 30, otherwise a toast explains.
		resetActionMode();

		if (m_settings.isComplete() && m_settings.hasBeenLoggedIn) {
			boolean fShowErrorMessage = true;
			if (m_rootArchive != null) {
				ArchiveTreeItem ati = m_rootArchive.GetSpecialArchiveFromSubArchives(ArchiveTreeItem.eSpecialArchiveTypes.SPA_CAL);
				if (ati != null && ati.m_lArchiveId != null) {
					Intent intent = new Intent();
					intent.setClassName(David.m_theApplicationContext, CalendarView.class.getName());
					intent.putExtra("lArchiveId", ati.m_lArchiveId);
					startActivityForResult(intent, 30);

					fShowErrorMessage = false;
				}
			}

			if (fShowErrorMessage) {
				Toast toast = Toast.makeText(this, "Das Kalenderarchiv wurde noch nicht geladen oder der Kalender ist nicht freigegeben.", Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}
		} else
			handleMissingAccountData();
	}

	private boolean setBottomButtonPressed() {
		return setBottomButtonPressed(m_eBottomButtonPressed);
	}

	private boolean setBottomButtonPressed(eBottomButtons _eBottomButtonPressed) {
		boolean fReturn = false;

		// Stores the tab and redraws the tab bar. Returns false for CALENDAR and UNKNOWN, which
		// redraw nothing.
		m_eBottomButtonPressed = _eBottomButtonPressed;
		m_preferences.setPreference("LastBottomButtonPressed", m_eBottomButtonPressed.ordinal());

		switch (_eBottomButtonPressed) {
			case TICKER:
				fReturn = true;
				setTickerBottomButtonPressed();
				break;
			case INBOX:
				fReturn = true;
				setInboxBottomButtonPressed();
				break;
			case FOLDERS:
				fReturn = true;
				setFoldersBottomButtonPressed();
				break;
			case CALENDAR:
				break;
			case UNKNOWN:
				break;
		}

		return fReturn;
	}

	private void setFoldersBottomButtonPressed() {
		m_bttnMainBottomTicker.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.bttn_icon_ticker, 0, 0);
		m_bttnMainBottomInbox.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.bttn_icon_eingang, 0, 0);
		m_bttnMainBottomCalendar.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.bttn_icon_kalender, 0, 0);
		m_bttnMainBottomFoldersNative.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.bttn_icon_ordner_pressed, 0, 0);
		m_bttnMainBottomMore.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.bttn_icon_mehr, 0, 0);

		m_bttnMainBottomTicker.setBackgroundResource(R.drawable.tabbar_non_pressed);
		m_bttnMainBottomInbox.setBackgroundResource(R.drawable.tabbar_non_pressed);
		m_bttnMainBottomCalendar.setBackgroundResource(R.drawable.tabbar_non_pressed);
		// The folders tab is drawn unpressed while a sub-folder or search result is shown.
		if (m_fFolderButtonFullyPressed)
			m_bttnMainBottomFoldersNative.setBackgroundResource(R.drawable.tabbar_pressed);
		else
			m_bttnMainBottomFoldersNative.setBackgroundResource(R.drawable.tabbar_non_pressed);
		m_bttnMainBottomMore.setBackgroundResource(R.drawable.tabbar_non_pressed);
	}

	private void setInboxBottomButtonPressed() {
		m_bttnMainBottomInbox.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.bttn_icon_eingang_pressed, 0, 0);
		m_bttnMainBottomInbox.setBackgroundResource(R.drawable.tabbar_pressed);

		m_bttnMainBottomTicker.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.bttn_icon_ticker, 0, 0);
		m_bttnMainBottomCalendar.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.bttn_icon_kalender, 0, 0);
		m_bttnMainBottomFoldersNative.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.bttn_icon_ordner, 0, 0);
		m_bttnMainBottomMore.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.bttn_icon_mehr, 0, 0);

		m_bttnMainBottomTicker.setBackgroundResource(R.drawable.tabbar_non_pressed);
		m_bttnMainBottomCalendar.setBackgroundResource(R.drawable.tabbar_non_pressed);
		m_bttnMainBottomFoldersNative.setBackgroundResource(R.drawable.tabbar_non_pressed);
		m_bttnMainBottomMore.setBackgroundResource(R.drawable.tabbar_non_pressed);
	}

	private void setTickerBottomButtonPressed() {
		m_bttnMainBottomTicker.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.bttn_icon_ticker_pressed, 0, 0);
		m_bttnMainBottomTicker.setBackgroundResource(R.drawable.tabbar_pressed);

		m_bttnMainBottomInbox.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.bttn_icon_eingang, 0, 0);
		m_bttnMainBottomCalendar.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.bttn_icon_kalender, 0, 0);
		m_bttnMainBottomFoldersNative.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.bttn_icon_ordner, 0, 0);
		m_bttnMainBottomMore.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.bttn_icon_mehr, 0, 0);

		m_bttnMainBottomInbox.setBackgroundResource(R.drawable.tabbar_non_pressed);
		m_bttnMainBottomCalendar.setBackgroundResource(R.drawable.tabbar_non_pressed);
		m_bttnMainBottomFoldersNative.setBackgroundResource(R.drawable.tabbar_non_pressed);
		m_bttnMainBottomMore.setBackgroundResource(R.drawable.tabbar_non_pressed);
	}

	public void resetActionMode() {
		Logger.enter();

		// Leaves selection or action mode: returns from move mode to the saved archive, stops a
		// running delete or viewed-status action, clears selection and messages to move, and
		// redraws list and toolbar.
		hideActionBar();

		if (m_eActionMode == globals.eActionModes.OFF) {
			Logger.d("Nothing to do here...");
		} else {
			// Only move mode changed the archive, so only it goes back.
			if (m_fStateMoveMessages)
				returnToLastView();

			switch (m_eMessageAction)
			{
				case DELETE:
					if (m_msgActionDeleteEntry != null)
						m_msgActionDeleteEntry.stopNetworking();
					break;
				case MARK_AS_VIEWED:
				case MARK_AS_UNVIEWED:
					if (m_msgActionChangeViewedStatus != null)
						m_msgActionChangeViewedStatus.stopNetworking();
					break;
				case FORWARD:
					break;
				case MOVE:
					if (m_msgActionMoveMessages != null)
						break;
				default:
					Logger.e("eMessageAction nicht implementiert: " + m_eMessageAction.name());
					break;
			}

			// The folder list gets its normal adapter back.
			if (m_fStateMoveMessages) {
				m_lvFolderList.setAdapter(m_archivesAdapter);
				m_alMessageToMove.clear();
			}

			dismissProgressAnim();
			m_nUnhandledMessagesCount = 0;
			// Clearing the static set also removes the tick marks at the next redraw.
			m_setMessagesToActOnSRPos.clear();
			m_alMessageToMove.clear();
			m_eActionMode = globals.eActionModes.OFF;
			handlePullToRefreshSettings();

			m_lvMessageList.invalidateViews(); // Diese Methode ist teuer...Sollte nur verwendet werden wenn nötig

			updateTopBarButtons();

			m_fStateMoveMessages = false;
		}
	}

	private void returnToLastView() {
		Logger.enter();
		// The saved archive and its path become current again.
		m_currentArchive = backTo;
		m_settings.fromPath = backTo.m_strFromPath;
	}

	@Override
	public void callbackCheckClientVersionResult(final globals.eVersionCheckStati _eVersionCheckStatus, final String _strMessage) {
		Logger.enter();

		// WARNING shows the message as a dialog and carries on; STOP shows it as fatal, and
		// returning from that dialog finishes the activity.
		runOnUiThread(new Runnable() {
			public void run() {
				Logger.enter();

				m_strDSTitle = "david\u00ae";

				if (_eVersionCheckStatus == globals.eVersionCheckStati.WARNING) {
					m_strDSMessage = _strMessage;
					m_fDSIsFatalError = false;
					showMessageAndFinishActivity(true);
				} else if (_eVersionCheckStatus == globals.eVersionCheckStati.STOP) {
					m_strDSMessage = _strMessage;
					m_fDSIsFatalError = true;
					showMessageAndFinishActivity();
				} else {
					Logger.e("VersionCheckStatus war: " + _eVersionCheckStatus.name());
					Logger.e("_strMessage war:        " + _strMessage);
				}
			}
		});
	}

 // #################### ICallbackNetworkStateChanged Interface -
 // BEGINN ##################
 public void broadcastFromNotifierService(
  final boolean _fUpdate,
  final int _nNewInDbCount,
  final int _nErrorCode,
  final int _nHttpResponseCode,
  final int _nTotalEntryCount,
  final int _nUnreadMessages,
  final String _strFromPath)
 {
  // Applies a notifier result on the UI thread. On success the archive's unread and total counts
  // are updated, and the list is requeried when it shows the inbox or the ticker; otherwise a
  // visible folder list is redrawn. Of the errors, only HTTP 508 or -1 are shown; the others are
  // logged when notifications are on.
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
     else
     {
      if (m_rootArchive == null)
      {
       Logger.e("m_rootArchive war noch null!!!");
      }
      else
      {
       // -2: kein Fehler
       if (_nErrorCode == -2)
       {
        // The archive is looked up by the broadcast's path; an unknown path only logs.
        ArchiveTreeItem modifiedArchive =
         m_rootArchive
          .getSubArchiveByFromPathHierarchically(
           _strFromPath);
        if (modifiedArchive == null)
        {
         Logger.e("modifiedArchive war null!!!");
        }
        else
        {
         modifiedArchive.m_nUnreadCount =
          _nUnreadMessages;
         modifiedArchive.m_nEntryCount =
          _nTotalEntryCount;
         // The ticker check depends only on the path, not on the view state.
         if ((m_eViewState == globals.eViewStates.MESSAGE_LIST &&
          m_currentArchive.m_eSpecialArchiveType ==
           ArchiveTreeItem.eSpecialArchiveTypes.SPA_IN) ||
          m_currentArchive.m_strFromPath
           .equalsIgnoreCase("system\\feeds"))
         {
          // Neu requerien, damit die Nachrichten-Liste
          // aktualisiert wird!!!
          requeryMessageCursor();
          showOrHideFooter();
          if (m_lvMessageList != null)
          {
           m_lvMessageList
            .invalidateViews();
          }
         }
         else
         {
          if (m_eViewState == globals.eViewStates.FOLDERS_NATIVE &&
           m_lvFolderList != null)
          {
           m_lvFolderList
            .invalidateViews();
          }
         }
        }
       }
       else
       {
        if (_nHttpResponseCode == 508 ||
         _nHttpResponseCode == -1)
        {
         handleErrorAsync(
          _nErrorCode,
          _nHttpResponseCode);
        }
        else
        {
         if (m_settings.notification != 0)
         {
          String[] errorMessage =
           David
            .getNetworkError()
            .getNetworkErrorMessage(
             _nErrorCode,
             _nHttpResponseCode);
          Logger.e("Fehler: " +
           errorMessage[0] + " - " +
           errorMessage[1]);
          Logger.d("Notifier Service wird angehalten und neu gestartet");
         }
        }
       }
      }
     }
    }
   });
 }

 @Override
 public void callbackChangeMessageViewedStatus(
  int _nSRPos, int _nErrorCode, int _nHttpResponseCode)
 {
  // Delete, viewed status and move all report through callbackMessageAction.
  callbackMessageAction(_nSRPos, _nErrorCode, _nHttpResponseCode);
 }

 // #################### ICallbackMsgActionDeleteEntry Interface - BEGINN
 // ##################
 @Override
 public void callbackDeleteEntry(
  int _nSRPos, int _nErrorCode, int _nHttpResponseCode)
 {
  callbackMessageAction(_nSRPos, _nErrorCode, _nHttpResponseCode);
 }

 // #################### ICallbackMsgActionDeleteEntry Interface - ENDE
 // ###################

 // #################### ICallbackActionMove Interface - BEGINN
 // ###################
 @Override
 public void callbackMoveMessages(
  int _nSRPos, int _nErrorCode, int _nHttpResponseCode)
 {
  callbackMessageAction(_nSRPos, _nErrorCode, _nHttpResponseCode);
 }

 // #################### ICallbackActionMove Interface - ENDE
 // ###################

 private void callbackMessageAction(
  final int _nSRPos,
  final int _nErrorCode,
  final int _nHttpResponseCode)
 {
  // Common result of delete, viewed status and move, handled on the UI thread. Success or a
  // counted failure removes the position; an empty set shows the summary and resets the mode;
  // otherwise the next message is sent while the action is not paused.
  Logger.enter();
  Logger.d("_nErrorCode: " +
   David
    .getNetworkError()
    .getNetworkErrorCodeName(_nErrorCode) +
   " _nHttpResponseCode: " +
   _nHttpResponseCode);
  m_handler.post(new Runnable()
   {
    @Override
	public void run()
    {
     try
     {
      Logger
       .d("m_setMessagesToActOnSRPos: " + m_setMessagesToActOnSRPos.toString());
      // -2: kein Fehler
      if (_nErrorCode == -2)
      {
       // The set holds Integer, and Set has no index-based remove, so the int is boxed and the
       // element itself is removed.
       m_setMessagesToActOnSRPos.remove(_nSRPos);
       requeryMessageCursor();
       Logger.e("Messages left to act on: " +
        m_setMessagesToActOnSRPos.size());
       if (m_setMessagesToActOnSRPos.size() == 0)
       {
        dismissProgressAnim();
        StaticMethodsLocal.showDoneActingMessage(
         MainView.this,
         m_handler,
         m_settings,
         m_eMessageAction,
         m_eActionMode,
         m_nUnhandledMessagesCount,
         m_currentArchive);
        resetActionMode();
        return;
       }
      }
      else
      {
       // 13: Abbruch
       if (_nErrorCode == 13)
       {
        // A cancel ends the action without a summary.
        dismissProgressAnim();
        Logger
         .d("Abbruch!");
        resetActionMode();
        return;
       }
       else
       {
        // While the stop question is open a failure is neither counted nor removed; the message
        // stays in the set.
        if (m_fContinueAction)
        {
         Logger
          .e("Aktion fuer Nachricht nicht moeglich");
         m_nUnhandledMessagesCount++;
         m_setMessagesToActOnSRPos.remove(_nSRPos);
         if (m_setMessagesToActOnSRPos.size() == 0)
         {
          dismissProgressAnim();
          StaticMethodsLocal.showDoneActingMessage(
           MainView.this,
           m_handler,
           m_settings,
           m_eMessageAction,
           m_eActionMode,
           m_nUnhandledMessagesCount,
           m_currentArchive);
          resetActionMode();
          return;
         }
        }
       }
      }
      // With the action paused nothing is sent; the stop question's answer continues or ends it.
      if (m_fContinueAction)
      {
       if (m_setMessagesToActOnSRPos.size() > 0)
       {
        // Forward and move never run one message at a time.
        switch (m_eMessageAction)
        {
        case FORWARD:
         Logger
          .enter(m_eMessageAction.name() +
           " und m_fContinueAction duerfen eigentlich nicht gemeinsam auftreten!");
         break;
        case MARK_AS_UNVIEWED:
        case MARK_AS_VIEWED:
         changeNextMessageViewedStatus();
         break;
        case DELETE:
         deleteNextMessage();
         break;
        case MOVE:
         Logger
          .enter(m_eMessageAction.name() +
           " und m_fContinueAction duerfen eigentlich nicht gemeinsam auftreten!");
         break;
        default:
         Logger
          .e("eMessageAction nicht implementiert: " +
           m_eMessageAction.name());
         break;
        }
       }
       else
       {
        dismissProgressAnim();
        resetActionMode();
       }
      }
      else
      {
       Logger
       .d("Aktion wurde angehalten!");
      }
     }
     catch (Exception _e)
     {
      Logger.e("Ausnahme 039_0007: ", _e);
     }
    }
   });
 }

 private void requeryMessageCursorAsync()
 {
  m_handler.post(new Runnable()
   {
    @Override
    public void run()
    {
     requeryMessageCursor();
    }
   });
 }

 private void requeryMessageCursor()
 {
  Logger.enter();
  try
  {
   // Falls back to a full rebuild when no open cursor exists; exceptions are only logged.
   if (m_messageCursor == null || m_messageCursor.isClosed())
   {
    Logger.e("m_messageCursor war null oder closed!");
    updateMessageCursor();
   }
   else
   {
    m_messageCursor.requery();
    // The stored count is refreshed after each requery, so the footer follows deletes and loads.
    m_nNumberOfMessagesInDBForArchive =
     m_dbOperations
      .getNumberOfMessages(m_currentArchive);
    showOrHideFooter();
   }
  }
  catch (Exception _e)
  {
   Logger
    .e("MessageCursor Requery loeste Ausnahme aus: " +
     _e.getMessage());
  }
 }

 private String getConditionalFromPath()
 {
  String strFromPath = "";
  // Ticker rows are read with path 'in', other tabs with the current folder path.
  if (m_eBottomButtonPressed ==
   eBottomButtons.TICKER)
  {
   strFromPath = "in";
  }
  else
  {
   strFromPath = m_settings.fromPath;
  }
  return strFromPath;
 }

 private Message getNextMessageFromActionSet(String _strFromPath)
 {
  Logger.enter();
  // Naechsten Eintrag finden
  Iterator<Integer> setIterator =
   m_setMessagesToActOnSRPos.iterator();
  // Takes any element, since a HashSet has no order; the set must not be empty.
  Integer integerSRPos = setIterator.next();
  int nSRPos = integerSRPos.intValue();
  RO<Message> ro_message =
   m_dbOperations.getMessageFromDb(nSRPos,
    _strFromPath, m_settings.ID);
  // A message missing from the database resets the mode and posts an error dialog, and null is
  // returned so nothing is sent.
  if (!ro_message.ok)
  {
   m_handler.post(new Runnable()
    {
     @Override
	public void run()
     {
      resetActionMode();
      dismissProgressAnim();
      m_nErrorCode = 1;
      m_strDSMessage =
       "Die Nachricht konnte nicht in der Datenbank gefunden werden!";
      m_fDSIsFatalError = false;
      handleError(true);
     }
    });
   return null;
  }
  else
  {
   Message message =
    ro_message.getObject();
   return message;
  }
 }

 protected void deleteNextMessage()
 {
  Logger.enter();
  // Sends one delete; callbackDeleteEntry leads back here for the next message.
  String strFromPath = getConditionalFromPath();
  Message message =
   getNextMessageFromActionSet(strFromPath);
  if (message != null)
  {
   m_msgActionDeleteEntry
    .deleteEntry(m_settings, message,
     strFromPath);
  }
  // Der naechste Aufruf erfolgt ueber Callback!
 }

 protected void changeNextMessageViewedStatus()
 {
  Logger.enter();
  // Sends one status change; true marks as viewed, false as unviewed.
  String strFromPath = getConditionalFromPath();
  Message message =
   getNextMessageFromActionSet(strFromPath);
  if (message != null)
  {
   m_msgActionChangeViewedStatus
    .changeMessageViewedStatus(m_settings,
     message,
     m_eMessageAction == globals.eMessageActions.MARK_AS_VIEWED);
  }
  // Der naechste Aufruf erfolgt ueber Callback!

 }

 // mit changeMoveMessages startet der MsgActionMoveMessages
 protected void changeMoveMessages()
 {
  Logger.enter();
  // Sends the whole move list at once and leaves move mode right away; results come back per
  // message through callbackMoveMessages.
  if (m_fStateMoveMessages &&
   m_alMessageToMove.size() > 0)
  {
   m_msgActionMoveMessages
    .setMessagesToPath(m_msgActionMoveMessagesPath);
   m_msgActionMoveMessages
    .changeMoveMessages(m_settings,
     m_alMessageToMove);
   resetActionMode();
  }
  // Der naechste Aufruf erfolgt mittels callback!
 }

 private void setBottomButtonTexts()
 {
  Logger.enter();
  // Also sets the pull-to-refresh hint, which belongs to the list layout.
  m_bttnMainBottomTicker.setText("Ticker");
  if (m_settings.language
   .equalsIgnoreCase("eng"))
  {
   m_bttnMainBottomInbox.setText("Inbox");
   m_bttnMainBottomCalendar.setText("Calendar");
   m_bttnMainBottomFoldersNative.setText("Folders");
   m_bttnMainBottomMore.setText("More");
   TextView tvPullToRefresh =
    (TextView) findViewById(R.id.pull_to_refresh_text);
   tvPullToRefresh.setText("Pull to refresh...");
  }
  else
  {
   m_bttnMainBottomInbox.setText("Eingang");
   m_bttnMainBottomCalendar.setText("Kalender");
   m_bttnMainBottomFoldersNative.setText("Ordner");
   m_bttnMainBottomMore.setText("Mehr");
   TextView tvPullToRefresh =
    (TextView) findViewById(R.id.pull_to_refresh_text);
   tvPullToRefresh
    .setText("Zum Aktualisieren ziehen...");
  }
 }

 private void handleMissingAccountData()
 {
  Logger.enter();
  // Errortext ist "Der eingestellte Account konnte nicht
  // gefunden werden" => neuen Account auswaehlen!
  m_settings.hasBeenLoggedIn = false;
  // Without a server address there is nothing to log in to, so account selection opens.
  if (m_settings.serverIp == null ||
   m_settings.serverIp.length() == 0)
  {
   Logger
    .v("ServerIp war leer...");
   startSelectAccountActivity(false, "", false);
   return;

  }
  // Nach Loginname, Passwort fragen...
  final View textEntryView =
   LayoutInflater.from(this).inflate(
    R.layout.alert_dialog_enter_password,
    null);
  final EditText etEnterAccountDataLoginName =
   (EditText) textEntryView
    .findViewById(R.id.etEnterAccountDataLoginName);
  final EditText etEnterAccountDataPassword =
   (EditText) textEntryView
    .findViewById(R.id.etEnterAccountDataPassword);
  final TextView tvEnterAccountDataHeader =
   (TextView) textEntryView
    .findViewById(R.id.tvEnterAccountDataHeader);
  final CheckBox cbSavePassword =
   (CheckBox) textEntryView
    .findViewById(R.id.cbSavePassword);
  // The password is not saved unless the box is checked.
  cbSavePassword.setChecked(false);
  if (m_settings.language
   .equalsIgnoreCase("eng"))
  {
   cbSavePassword
    .setText(" Save password");
  }
  else
  {
   cbSavePassword
    .setText(" Passwort speichern");
  }
  if (m_settings.userName != null)
  {
   etEnterAccountDataLoginName
    .setText(m_settings.userName);
  }
  if (m_settings.password != null)
  {
   etEnterAccountDataPassword
    .setText(m_settings.password);
  }
  // Focus goes to the first empty field.
  if (etEnterAccountDataLoginName.getText()
   .toString().length() == 0)
  {
   etEnterAccountDataLoginName
    .requestFocus();
  }
  else
  {
   if (etEnterAccountDataPassword.getText()
    .toString().length() == 0)
   {
    etEnterAccountDataPassword
     .requestFocus();
   }
  }
  etEnterAccountDataLoginName
   .setHint("Loginname");
  String strHeader;
  if (m_settings.language
   .equalsIgnoreCase("eng"))
  {
   strHeader =
    "Enter access data for:\n";
   etEnterAccountDataPassword
    .setHint("Password");
  }
  else
  {
   strHeader =
    "Zugangsdaten eingeben f\u00fcr:\n";
   etEnterAccountDataPassword
    .setHint("Passwort");
  }
  // The header names the account alias, or the server address without one.
  if (m_settings.alias != null &&
   m_settings.alias.length() > 0)
  {
   strHeader += m_settings.alias;
  }
  else
  {
   strHeader += m_settings.serverIp;
  }
  tvEnterAccountDataHeader
   .setText(strHeader);
  // The dialog cannot be dismissed by Back; only OK or cancel close it.
  final AlertDialog.Builder adb =
   new AlertDialog.Builder(this);
  adb.setView(textEntryView);
  adb.setPositiveButton(
   "OK",
   new DialogInterface.OnClickListener()
    {
     @Override
	public void onClick(
      DialogInterface dialog,
      int whichButton)
     {
      Logger
       .enter("Dialog.onClick()");
      EditText etEnterAccountDataLoginName =
       (EditText) textEntryView
        .findViewById(R.id.etEnterAccountDataLoginName);
      EditText etEnterAccountDataPassword =
       (EditText) textEntryView
        .findViewById(R.id.etEnterAccountDataPassword);
      String strUserName =
       etEnterAccountDataLoginName.getText()
        .toString();
      String strPassword =
       etEnterAccountDataPassword.getText()
        .toString();
      dialog.cancel();
      // Both fields must be filled; otherwise an alert appears and nothing is stored.
      if (TextUtils
       .isEmpty(strUserName) ||
       TextUtils
        .isEmpty(strPassword))
      {
       String strOkButton = "Ok";
       String strAlertMessage =
        "Leere Felder sind nicht zul\u00e4ssig.";
       if (m_settings.language
        .equalsIgnoreCase("eng"))
       {
        strAlertMessage =
         "Empty fields are not allowed.";
       }
       StaticMethods
        .showAlert(
         MainView.this,
         m_handler,
         android.R.drawable.ic_dialog_alert,
         "david\u00ae",
         strAlertMessage,
         1,
         strOkButton,
         null,
         null,
         null,
         null,
         null);
       dismissProgressAnimAsync();
       return;
      }
      CheckBox cbSavePassword =
       (CheckBox) textEntryView
        .findViewById(R.id.cbSavePassword);
      m_settings.savePassword =
       cbSavePassword.isChecked();
      m_settings.userName =
       strUserName;
      m_settings.password =
       strPassword;
      // The settings are saved, then loading starts again.
      m_settings.saveSettings();
      setErrorToShow(false);
      setWebViewErrorCode(0);
      startEverythingAfterSettingsChanged();
     }
    });
  String strCancelButton = "Abbrechen";
  if (m_settings.language
   .equalsIgnoreCase("eng"))
  {
   strCancelButton = "Cancel";
  }
  adb
   .setNegativeButton(
    strCancelButton,
    new DialogInterface.OnClickListener()
     {
      @Override
	 public void onClick(
       DialogInterface dialog,
       int whichButton)
      {
       Logger
        .enter();
       // Cancel leaves the login for account selection.
       dialog.cancel();
       startSelectAccountActivity(false, "", false);
      }
     });
  adb.setCancelable(false);
  final AlertDialog ad = adb.create();
  ad.show();
  ad.getWindow().setSoftInputMode(
   WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
 }

	private void registerArchiveContentChangedBroadcastReceiver()
	{
		// Unregisters any earlier receiver first, so at most one is registered.
		unregisterArchiveContentChangedBroadcastReceiver();
		Logger.enter();
		m_broadcastReceiverArchiveContentChanged = StaticMethods.registerBroadcastReceiver(this, "com.Renrivo.android.david.BroadcastMessages.BM_ARCHIVE_CONTENT_CHANGED", new ArchiveContentChangedBroadcastReceiver());
	}
	
	private void unregisterArchiveContentChangedBroadcastReceiver()
	{
		Logger.enter();
		StaticMethods.unregisterBroadcastReceiver(this, m_broadcastReceiverArchiveContentChanged);
		m_broadcastReceiverArchiveContentChanged = null;
	}
	
	public boolean isBackgroundDataEnabled()
	{
		boolean fResult = false;
		Logger.enter();
		// null leaves the result false without a message.
		Boolean fIsEnabled = StaticMethods.isBackgroundDataEnabled(getApplicationContext());
		if (fIsEnabled != null)		// TBD: Was tun, wenn null geliefert wird?
		{
			if (fIsEnabled)
			{
				fResult = true;
			}
			else
			{
				// With background data off, push is turned off for all accounts and a dialog
				// explains it.
				m_dbOperations.turnPushOffForAllAccounts();
				m_nErrorCode = 1;
				m_strDSMessage = "Um C2DM (Push-Dienst) nutzen zu k\u00f6nnen, muss der Punkt \"Hintergrunddaten\" im Punkt \"Konten & Synchronisierung\" eingeschaltet sein. Die \u00dcberwachung der Inbox wird ausgeschaltet. ";
				m_fDSIsFatalError = false;
				handleError(true);
			}
		}
		return fResult;
	}

	public void showSplashScreen(Activity _activity, boolean _fOnTimerOnly) // mit Timer-only Modus
	{
		Logger.enter();

		Intent intent = new Intent();
		intent.setClass(_activity, SplashScreen.class);
		// Timer-only mode is used without complete account data; the return arrives with code 1.
		intent.putExtra("_fOnTimerOnly", _fOnTimerOnly);
		startActivityForResult(intent, 1);
	}
	
	private boolean checkAfterAnyBottomButtonPressed()
	{
		boolean fResult = false;
		Logger.enter();
		// A tab acts only when the root is not loading for the first time, the account data are
		// complete (or a resume skip is pending) and the root is fully loaded.
		if (m_rootArchive.isStillLoadingFirstTime())
		{
			Logger.e("Root laedt noch!!!");
		}
		else if (!m_settings.isComplete() && !m_fDontDoAnythingOnResume)
		{
			// Incomplete data without a pending skip ask for login data instead.
			handleMissingAccountData();
		}
		else if (!m_rootArchive.isRootFullyLoaded())
		{
			Logger.e("Root laedt nicht mehr, aber ist auch nicht voll geladen, fuehre checkVersion() aus");
			// A root that stopped loading but is incomplete starts the version check, which
			// reloads it.
			checkVersion();
		}
		else
		{
			fResult = true;
		}
		return fResult;
	}
		
	private boolean handleInitialAnyBottomButtonPressed(eBottomButtons _ePressedButton)
	{
		boolean fResult = false;
		Logger.enter();
		// The tab is drawn, stored and titled even when the check fails.
		setBottomButtonPressed(_ePressedButton);
		setPageTitle();
		if (checkAfterAnyBottomButtonPressed())
		{
			// Any running action is stopped; the toast speaks of deletion whatever the action was.
			if (m_eActionMode == globals.eActionModes.ACTING)
			{
				if (m_settings.language.equalsIgnoreCase("eng"))
				{
					StaticMethods.showToast(this, m_handler, "The deletion process has been aborted.", Toast.LENGTH_SHORT);
				}
				else
				{
					StaticMethods.showToast(this, m_handler, "Der L\u00f6schvorgang wurde abgebrochen.", Toast.LENGTH_SHORT);
				}
			}
			// Leaving the tab also stops list loading and any page load.
			resetActionMode();
			stopNetworking();
			m_webview.stopLoading();
			fResult = true;
		}
		return fResult;
	}

	private void createOptionsMenuDialogAdapter()
	{		
		Logger.enter();
		// Item texts double as commands in openMenu, so a text changed here must change there too.
		boolean fSettingsComplete = false;
		if ((m_settings != null) && m_settings.isComplete() && m_settings.hasBeenLoggedIn)
		{
			fSettingsComplete = true;			
		}
		ArrayList<String> stralNameList = new ArrayList<String>();
		ArrayList<Integer> nalIconList = new ArrayList<Integer>();
		// Chat appears only for complete, logged-in accounts on servers new enough for it, and
		// address import only with sync enabled.
		if (m_settings.language.equalsIgnoreCase("eng"))
		{
			if (!StaticMethodsLocal.isServerTooOldForChat(David.m_settings) && fSettingsComplete)
			{
				stralNameList.add("TeamChat");
				nalIconList.add(R.drawable.menu_teamchat);
			}
			stralNameList.add("Accounts");
			nalIconList.add(R.drawable.menu_accounts);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO)
			{
				if (m_settings.enableAddressSync && fSettingsComplete)
				{
					stralNameList.add("Address Import");
					nalIconList.add(R.drawable.menu_sync);
				}
			}
			stralNameList.add("Configuration");
			nalIconList.add(R.drawable.menu_client_conf);
			stralNameList.add("Info");
			nalIconList.add(R.drawable.menu_info);
			stralNameList.add("Quit");
			nalIconList.add(R.drawable.menu_exit);
		}
		else
		{
			if (!StaticMethodsLocal.isServerTooOldForChat(David.m_settings) && fSettingsComplete)
			{
				stralNameList.add("TeamChat");
				nalIconList.add(R.drawable.menu_teamchat);
			}
			stralNameList.add("Konten");
			nalIconList.add(R.drawable.menu_accounts);		
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO)
			{
				if (m_settings.enableAddressSync && fSettingsComplete)
				{
					stralNameList.add("Adressimport");
					nalIconList.add(R.drawable.menu_sync);
				}
			}
			stralNameList.add("Konfiguration");
			nalIconList.add(R.drawable.menu_client_conf);				
			stralNameList.add("Info");
			nalIconList.add(R.drawable.menu_info);
			stralNameList.add("Beenden");
			nalIconList.add(R.drawable.menu_exit);
		}
		String[] straItemNames = new String[stralNameList.size()];
		stralNameList.toArray(straItemNames);
		Integer[] naItemIcons = new Integer[nalIconList.size()];
		nalIconList.toArray(naItemIcons);
		// The adapter pairs each text with the icon at the same index.
		m_optionsMenuItemArrayAdapter = new NewItemsSimpleArrayAdapter(this, straItemNames, naItemIcons);
	}
	
	// hier steht, was passieren soll, wenn im SubMenue "Neue Nachricht" ein Punkt angeklickt wird
	public void onSelectNewMessageToCreate(SlidingDrawerManager.eNewMessageTypes _eMessageType)
	{
		Logger.enter();
		// Closes the drawer and stops loading before the compose screen opens.
		m_sdNewMessages.animateClose();
		dismissProgressAnimAsync();
		stopNetworking();
		// A returned URI is the camera target for a photo message.
		Uri uri = StaticMethodsLocal.startNewMessageActivity(this, _eMessageType, this);
		if (uri != null)
		{
			m_uriCameraSnapshot = uri;
		}
	}
	
	public IFolderListOnClickListener createNewFolderListOnClickListener()
	{
		Logger.enter();
		return new FolderListOnClickListenerClass();
	}

	public void incrementCallsToGetSubArchives()
	{
		Logger.enter();
		// Called by tree code that requests sub-archives, so the folder-list receiver waits for
		// this call too.
		m_nCallsToGetSubArchives++;
	}

	public void callbackNetworkIsAvailable()
	{
		Logger.enter();
		Logger.d("David.m_eServerVersionOkStatus Abfrage: " + David.m_eServerVersionOkStatus.name());
		// Reruns the version check when the network returns before any check ran.
		if (David.m_eServerVersionOkStatus == David.eServerVersionOkStati.NOT_RUN_YET)
		{
			Logger.e("CheckVersion ist noch nicht gelaufen, starte checkVersion()");
			checkVersion();
		}
	}

	private void loadRoot(boolean _fRefillFolderList)
	{
		Logger.enter();
		// Reopens the database if needed, then reads the root tree; a missing tree is fatal.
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
			m_strDSMessage = "Beim Zugriff auf die Datenbank ist ein Fehler aufgetreten. Bitte starten Sie die Applikation neu.";
			m_fDSIsFatalError = true;
			setErrorToShow(true);
			m_fSplashStillRunning = false;
			handleError();
		}
		else
		{
			// The inbox and feeds archive are found in the tree by path.
			m_inboxArchive = m_rootArchive.getSubArchiveByFromPathHierarchically("in");
			m_lFeedsArchiveId = ArchiveTreeItem.setFeedsArchiveId(m_rootArchive);
			// With a refill, a fully loaded tree is announced by broadcast, so the receiver also
			// selects the tab; otherwise the list is only redrawn.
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
	
	private void showFlipAnimation()
	{
		Logger.enter();
		// The flip plays on a fresh start; otherwise the main page is shown directly.
		if (David.m_fShowFlipAnimation)
		{
			AnimationFactory.setAnimationDuration(300L);
			AnimationFactory.flipTransition(m_vfMain, AnimationFactory.FlipDirection.LEFT_RIGHT);
		}
		else
		{
			m_vfMain.setDisplayedChild(1);
		}
		David.m_fShowFlipAnimation = false;
	}

	private void triggerAppropriateSearch()
	{
		Logger.enter();
		boolean fForceUseLocalSearch;
		// Address folders force local search, so no checkbox text is offered there.
		if (m_currentArchive.m_eSpecialArchiveType == ArchiveTreeItem.eSpecialArchiveTypes.SPA_ADDRESS)
		{
			fForceUseLocalSearch = true;
		}
		else
		{
			fForceUseLocalSearch = false;
		}
		String strCheckBoxText = "";
		if (!fForceUseLocalSearch)
		{
			if (m_settings.isGerman())
			{
				strCheckBoxText = "Lokale Suche";
			}
			else
			{
				strCheckBoxText = "Local search";
			}
		}
		String strDialogText;
		if (m_settings.isGerman())
		{
			strDialogText = "Bitte geben Sie den Suchtext f\u00fcr die Volltextsuche ein:";
		}
		else
		{
			strDialogText = "Please enter the text for the full-text search:";
		}
		// The dialog calls setResult with the text and checkbox before onClick.
		StaticMethods.ITextEntryCheckBoxAlertDialog itecbald = new StaticMethods.ITextEntryCheckBoxAlertDialog()
			{
				String m__strSearchString = "";
				boolean m__fUseLocalSearch = false;
				@Override
				public void onClick(DialogInterface _dialog, int _which) {
					Logger.enter();
					// An empty search text ends any search instead.
					if (TextUtils.isEmpty(m__strSearchString))
					{
						resetSearchMode();
					}
					else
					{
						// Pull-down is off while a search result is shown; its state is restored
						// later.
						m_fLastPullDownState = m_PullToRefreshListView.isPullDownAllowed();
						m_PullToRefreshListView.setAllowPullDown(false);
						// Local search filters the stored rows of the current folder through the
						// cursor query.
						if (m__fUseLocalSearch)
						{
							setMainTopLeftBackButtonVisibility(true, false);
							m_strSearchString = m__strSearchString;
							m_fLocalSearchInProgress = true;
							updateMessageCursor();
						}
						else
						{
							if (TextUtils.isEmpty(m__strSearchString))
							{
								Logger.d("Nichts zu suchen...");
							}
							else
							{
								if (m_rootArchive == null)
								{
									Logger.e("Root-Archiv war null!");
								}
								else
								{
						    		// Server search shows the 'system\found' archive: its stored
						    		// rows and counts are cleared, and the server is asked for
						    		// matches in the last real folder.
						    		ArchiveTreeItem atiFound = m_rootArchive.getSubArchiveByFromPathHierarchically("system\\found");
						    		if (atiFound == null)
						    		{
						    			Logger.e("Kein 'found'-Archiv gefunden!");
						    		}
						    		else
						    		{
										stopNetworkingFolderList();
						    			if (!TextUtils.equals(m_currentArchive.m_strFromPath, "system\\found"))
						    			{
						    				m_strLastSearchPath = m_currentArchive.m_strFromPath;
						    			}
						    			// The search path is never null when passed on.
						    			if (m_strLastSearchPath == null)
						    			{
						    				m_strLastSearchPath = "";
						    			}
						    			m_fServerSearchInProgress = true;
							    		m_currentArchive = atiFound;
							    		m_lvMessageList.setOnItemLongClickListener(getOilclMessageList());
							    		m_settings.fromPath = m_currentArchive.m_strFromPath;
										m_currentArchive.m_nEntryCount = 0;
										m_currentArchive.m_nUnreadCount = 0;
										m_dbOperations.saveSettingsPath(m_settings);
										m_dbOperations.deleteAllMessagesFromArchive(atiFound.m_lArchiveId);
										m_dbOperations.updateEntryCount(atiFound.m_lArchiveId, 0, 0);
										hideFooter();
										updateMessageCursor();
										switchToMessageList();
										if (isFoundPath())
										{
											m_strToolbarItems = "btnNew";
										}
										else
										{
											m_strToolbarItems = "btnAction|btnNew";
										}
										updateTopBarButtons();
										setMainTopLeftBackButtonVisibility(true, false);
										showProgressAnim();
										createMsgActionEntryList();
										m_msgActionEntryList.updateEntryList(0, m_settings.maxEntry, atiFound, m__strSearchString, m_strLastSearchPath);
										// The folders tab is drawn half-pressed and the title
										// reads search result.
										m_eBottomButtonPressed = eBottomButtons.FOLDERS;
										m_fFolderButtonFullyPressed = false;
										setBottomButtonPressed();
										if (m_settings.isEnglish())
										{
											m_ttvViewTitle.setText("Search result");
										}
										else
										{
											m_ttvViewTitle.setText("Suchergebnis");
										}
										// Keeps the progress bar through the first dismiss, since
										// the search result arrives later.
										m_fSkipFirstDismissProgress = true;
						    		}
								}
							}
						}
					}
				}
				@Override
				public void setResult(String _strEditTextContent, boolean _fChecked) {
					m__strSearchString = _strEditTextContent;
					m__fUseLocalSearch = _fChecked;
				}
			};
		// The checkbox text is empty for address folders, forcing local search.
		StaticMethods.showTextEntryCheckboxAlertDialog(this, null, strDialogText, strCheckBoxText, itecbald);
	}
	
	public void resetSearchMode()
	{
		Logger.enter();
		// Runs on the UI thread; pull-down and search icon are restored only if a search was
		// running.
		m_handler.post(new Runnable()
		{
			@Override
			public void run()
			{
				if (m_fLocalSearchInProgress || m_fServerSearchInProgress)
				{
					m_PullToRefreshListView.setAllowPullDown(m_fLastPullDownState);
					setSearchIcon();
				}
				m_fServerSearchInProgress = false;
				// Only a local search changed the cursor, so only it requeries.
				if (m_fLocalSearchInProgress)
				{
					m_fLocalSearchInProgress = false;
					m_strSearchString = "";
					if (m_eViewState == globals.eViewStates.MESSAGE_LIST)
					{
						updateMessageCursor();
					}
				}
			}
		});
	}
	
	private MessageListOnItemLongClickListenerClass getOilclMessageList()
	{
		Logger.enter();
		// One listener is created and reused.
		if (m_oilclMessageList == null)
		{
			m_oilclMessageList = new MessageListOnItemLongClickListenerClass();
		}
		return m_oilclMessageList;
	}

	//////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	// Private Methods
	//////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

	// ____________________________________________________________________________________________________________________________________________________
	private void fillArchiveTreeForMove(ArchiveTreeItem _tempRootArchive)
	{
		// Builds the move targets from the root's direct children. Special folders are left out,
		// '$remind$' too for server versions below 820, and the personal folder with empty path
		// adds its children, with trash and web links removed from 'system'.
		if (_tempRootArchive == null)
		{
			Logger.e("Kein Root Archive Vorhanden!");
			resetActionMode();
		}
		else
		{
			// m_alMoveArchives mit den Archiven fuellen, in die verschoben werden darf
			m_alMoveArchives.clear();
			// Levels start at 0 for indenting.
			_tempRootArchive.setArchiveLevel(0);
			for (ArchiveTreeItem iterArchiveTreeItem : _tempRootArchive.getSubArchivesList())
			{	// hier werden die Archive DIREKT unterhalb von rootArchive durchgesehen
				if (TextUtils.equals(iterArchiveTreeItem.m_strFromPath, "todo") ||
					(TextUtils.equals(iterArchiveTreeItem.m_strFromPath, "$remind$") &&
					 m_settings.getWebBoxVersion() < 820) ||
					 TextUtils.equals(iterArchiveTreeItem.m_strFromPath, "cal") ||
					 TextUtils.equals(iterArchiveTreeItem.m_strFromPath, "system\\drafts") ||
					 TextUtils.equals(iterArchiveTreeItem.m_strFromPath, "system\\trash") ||
					 TextUtils.equals(iterArchiveTreeItem.m_strFromPath, "system\\wlinks") ||
					 TextUtils.equals(iterArchiveTreeItem.m_strFromPath, "system\\feeds") ||
					 TextUtils.equals(iterArchiveTreeItem.m_strFromPath, ""))
				{
					if (TextUtils.equals(iterArchiveTreeItem.m_strFromPath, ""))
					{
						iterArchiveTreeItem.setArchiveLevel(0);
						for (ArchiveTreeItem iterPersonalAti : iterArchiveTreeItem.getSubArchivesList())
						{
							ArchiveTreeItem ati = iterPersonalAti.getActionMoveMessagesView(iterPersonalAti.m_strFromPath);
							if (ati != null)
							{
								// Children not yet loaded are requested from the server; a later
								// folder-list broadcast redraws the list.
								if (ati.hasSubArchives() == false)
								{
									Logger.i(ati.m_strFromPath + " : Archive hat keine Subarchives");
								}
								else if (ati.haveSubArchivesBeenLoaded())
								{
									Logger.i(ati.m_strFromPath + " : Sub Archive has been loaded!");
								}
								else
								{
									ati.getSubArchivesFromServer();
								}

								// The system folder gets a new child list without trash and web
								// links.
								if (TextUtils.equals(iterPersonalAti.m_strFromPath, "system"))
								{	// trash und wlinks sollen dort nicht erscheinen
									ArchiveTreeItem newSystem = new ArchiveTreeItem();
									newSystem.copy(ati);

									for (ArchiveTreeItem iterSystemAti : ati.getSubArchivesList())
									{
										if (TextUtils.equals(iterSystemAti.m_strFromPath, "system\\trash") == false &&
											TextUtils.equals(iterSystemAti.m_strFromPath, "system\\wlinks") == false)
										{
											newSystem.addSubArchive(iterSystemAti);
										}
									}

									ati.setSubArchivesList(newSystem.getSubArchivesList());
								}

								// Each target is followed by its own sub-archives.
								m_alMoveArchives.add(ati);
								ati.addSubArchivesToListView(m_alMoveArchives);
							}
						}
					}
				}
				else
				{
					ArchiveTreeItem ati = iterArchiveTreeItem.getActionMoveMessagesView(iterArchiveTreeItem.m_strFromPath);
					if (ati != null)
					{
						m_alMoveArchives.add(ati);
						ati.addSubArchivesToListView(m_alMoveArchives);
					}
				}
			}
		}
	}

	// ____________________________________________________________________________________________________________________________________________________
	private boolean isFoundPath()
	{	// zuruecklieferen von true wenn gefunden Pfad
		// Compares the lowercased path; the found archive holds server search results.
		return (m_currentArchive != null &&
				TextUtils.equals(m_currentArchive.m_strFromPath.toLowerCase(), "system\\found"));
	}

	/////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	// Interfaces
	/////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

	// ____________________________________________________________________________________________________________________________________________________
	@Override
	public void callbackCheckServerVersionResult(final int _nErrorCode, final int _nHttpResponseCode, final int iFunctionPort)
	{
		// Same handling as the two-argument overload with the branches in the opposite order;
		// HTTP_VERSION is 505.
		Logger.enter();
		Logger.d("_nErrorCode: " + David.getNetworkError().getNetworkErrorCodeName(_nErrorCode) + " _nHttpResponseCode: " + _nHttpResponseCode);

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

					// Sub-Archive laden, falls vorhanden und noch nicht geladen

					if (m_rootArchive.hasSubArchives() && !m_rootArchive.haveSubArchivesBeenLoaded())
					{
						// The lists are emptied before the request so no rows of an old tree stay
						// visible.
						m_alArchives.clear();
						m_alMoveArchives.clear();
						m_lvFolderList.invalidateViews();
						m_rootArchive.getSubArchivesFromServer();

						m_nCallsToGetSubArchives++;
					}
					else
					{
						// Archive-Tree asynchron vergleichen
						stopArchiveTreeComparer();

						m_archiveTreeComparer = new ArchiveTreeComparer(m_handler, m_settings);
						TaskExecutor.executeAsynchronous(m_archiveTreeComparer);

						StaticMethodsLocal.broadcastFolderListChanged(true, -2, 200, false);

						// Toolbar-Buttons upgedaten
						switch (m_eBottomButtonPressed)
						{
							case TICKER:
							case INBOX:
								if (isFoundPath())
								{
									m_strToolbarItems = "btnNew";
								}
								else
								{
									m_strToolbarItems = "btnAction|btnNew";
								}
								break;

							case CALENDAR:
							default:
								m_strToolbarItems = "";
								break;
						}
						updateTopBarButtons();

						if (m_inboxArchive != null)
						{	// nun die aktuellsten Nachrichten des Inbox-Archivs holen
							m_inboxArchive.updateEntryCountAndList(true);
						}
						else
						{
							StaticMethodsLocal.broadcastSplashScreenEnd(m_handler); 	// das Ende des SplashScreen verkuenden!
						}
					}

					if (m_settings.hasBeenNotifiedAboutNewerVersion == false)
					{	// einmalig den Hinweis anzeigen, dass die WebBox-Version zu alt fuer den Push-Service ist

						m_strDSTitle = "david\u00ae";
						m_strDSMessage = "Die Version der von Ihnen verwendeten WebBox ist zu alt f\u00fcr die Nutzung des Push-Service.";
						m_fDSIsFatalError = false;
						showMessageAndFinishActivity(true);

						m_settings.hasBeenNotifiedAboutNewerVersion = true;
						m_dbOperations.setHasBeenNotifiedAboutNewerVersion(m_settings);
					}

					StaticMethodsLocal.startChatService(MainView.this, m_inboxArchive, m_lFeedsArchiveId);

					if (m_fStartedFromTeamChatPushNotification && !m_fSplashStillRunning)
					{
						m_fStartedFromTeamChatPushNotification = false;
						startTeamChatsSelectionActivity();
					}
				}
			});
		}
		else if (_nHttpResponseCode == HttpURLConnection.HTTP_VERSION)
		{
			// Wrong version: the status becomes NO and the message is shown on the UI thread.
			David.m_eServerVersionOkStatus = David.eServerVersionOkStati.NO;

			showWrongVersionScreenAsync();
		}
		else
		{
			handleErrorAsync(_nErrorCode, _nHttpResponseCode);
		}
	}

	@Override
	public void callbackSnapShotUri(Uri _uriSnapshot)
	{
		// Stores the file the camera will write, read when the camera returns.
		m_uriCameraSnapshot = _uriSnapshot;
	}

	//------------------------------------------------------------------------------------------------------------------------------------------------------
	@Override
	public void callbackPutMessage(int _nErrorCode, int _nHttpResponseCode){
		Logger.enter();

		// The scan-busy flag is cleared at once, so a new scan can be sent.
		David.m_bScanNotReady = false;

		m_handler.post(new Runnable(){
			@Override
			public void run(){

				if(m_pbProgress != null){
					m_pbProgress.setVisibility(View.GONE);
				}
				if(m_adScanSendingInProcess != null){
					m_adScanSendingInProcess.dismiss();
				}

				// -2 is success and only logged; a cancel shows the failure dialog; any other
				// error shows the network error and the failure dialog.
				if(_nErrorCode == -2){
					// Success
					Logger.e("Succes to send Scan Messages");

				}else if(_nErrorCode == 13){
					// Operation canceled
					Logger.d("Abbruch!");
					StaticMethodsLocal.showScanFailure(MainView.this, m_handler, new DialogInterface.OnClickListener() {
						// ____________________________________________________________________________________________________________________________________________________
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							dialog.dismiss();
						}
					});


				}else{
					// Failure
					handleError(_nErrorCode, _nHttpResponseCode);
					StaticMethodsLocal.showScanFailure(MainView.this, m_handler, new DialogInterface.OnClickListener() {
						// ____________________________________________________________________________________________________________________________________________________
						@Override
						public void onClick(DialogInterface dialog, int which){
							dialog.dismiss();
						}
					});
				}
			}
		});
	}

	/**
	 * BroadcastReceiver, der die Zaehler (gesamt / ungelesen) eines Archivs anpasst,
	 * in die DB schreibt und die Anzeige aktualisiert
	 */
	// ____________________________________________________________________________________________________________________________________________________
	private class ArchiveContentChangedBroadcastReceiver extends BroadcastReceiver
	{
		// ____________________________________________________________________________________________________________________________________________________
		@Override
		public void onReceive(Context _context, Intent _intent)
		{
			Logger.enter();

			// Adjusts one archive's counts by one per flag, e.g. both decrease flags turn 10 total
			// and 3 unread into 9 and 2, writes them to the database and redraws the visible list.
			String strArchiveFromPath = _intent.getStringExtra("_strArchiveFromPath");
			if (strArchiveFromPath == null)
			{
				Logger.e("strArchiveFromPath im Broadcast Intent war null!");
				// schoen waere es hierbei dann auch den m_rootArchive mit einem Intent updaten zu lassen...
			}
			else if (m_rootArchive == null)
			{
				Logger.e("m_rootArchive war null!");
			}
			else
			{
				// dieses Boolean gibt an ob von der Total-Anzahl noch eine Nachricht abzuziehen ist
				boolean  fDecreaseTotalCount = _intent.getBooleanExtra("_fDecreaseTotalCount", false);

				// dieses Boolean gibt an ob von der Anzahl der ungelesenen Nachrichten noch eine Nachricht abzuziehen ist
				boolean  fDecreaseUnreadCount = _intent.getBooleanExtra("_fDecreaseUnreadCount", false);

				// dieses Boolean gibt an ob von der Anzahl der ungelesenen Nachrichten noch eine Nachricht zu zuzaehlen ist
				boolean  fIncreaseUnreadCount = _intent.getBooleanExtra("_fIncreaseUnreadCount", false);

				// das Archiv ermitteln, bei dem der Zaehler veraendert werden muss - Suche in den Sub-Archives - Archive daraus sind ja die Sub-Archives
				ArchiveTreeItem modifiedArchive = m_rootArchive.getSubArchiveByFromPathHierarchically(strArchiveFromPath);
				if (modifiedArchive == null)
				{
					Logger.e("modifiedArchive wurde im ArchiveTree nicht gefunden!");
				}
				else
				{
					// den Zaehler veraendern
					if (fDecreaseTotalCount)
					{
						modifiedArchive.m_nEntryCount = modifiedArchive.m_nEntryCount - 1;
					}
					if (fDecreaseUnreadCount)
					{
						modifiedArchive.m_nUnreadCount = modifiedArchive.m_nUnreadCount - 1;
					}
					if (fIncreaseUnreadCount)
					{
						modifiedArchive.m_nUnreadCount = modifiedArchive.m_nUnreadCount + 1;
					}

					// Aenderung in die DB schreiben
					m_dbOperations.updateEntryCount(m_settings.ID, strArchiveFromPath, modifiedArchive.m_nEntryCount, modifiedArchive.m_nUnreadCount);

					// "Mehr Laden" Beschriftung ganz unten aktualisieren
					PullToRefreshStaticMethods.setListFooterText(m_currentArchive, m_nNumberOfMessagesInDBForArchive, m_settings, m_tvInboxViewLoadNextRows, m_tvInboxViewStatus, m_PullToRefreshListView);

					// Weil sich der Total-Count bzw. Unread-Count veraendert haben muss die Anzeige veraendert werden!
					if (m_eViewState == globals.eViewStates.FOLDERS_NATIVE && m_lvFolderList != null)
					{
						// Only the visible list is redrawn.
						m_lvFolderList.invalidateViews();
					}
					else if(m_eViewState == globals.eViewStates.MESSAGE_LIST && m_lvMessageList != null)
					{
						m_lvMessageList.invalidateViews();
					}

					// Splashscreen beenden
					if (m_fSplashStillRunning)
					{
						// A counter change also ends a running splash screen.
						StaticMethodsLocal.broadcastSplashScreenEnd(true);
					}
				}
			}
		}
	} // <- private class ArchiveContentChangedBroadcastReceiver extends BroadcastReceiver


	// ____________________________________________________________________________________________________________________________________________________
	private class ArchiveMessagesListChangedBroadcastReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context _context, final Intent _intent)
		{
			Logger.enter();

			// auf dem Handler-Thread die Nachrichtenliste aktualisieren
			m_handler.post(new Runnable()
			{
				// ____________________________________________________________________________________________________________________________________________________
				@Override
				public void run()
				{
					// Defaults: success true, error -2 (none) and HTTP 200.
					boolean fGetSubArchivesCallsSuccessful = _intent.getBooleanExtra("Success", true);
					int nErrorCode = _intent.getIntExtra("_nErrorCode", -2);
					int nHttpResponseCode = _intent.getIntExtra("_nHttpResponseCode", 200);
					String strFromPath = _intent.getStringExtra("_strFromPath");

					// A cancelled load leaves everything as it is.
					if (nErrorCode == 13)
					{	// abgebrochen: keine Aktion
						return;
					}

					// A successful load marks inbox or ticker as loaded, so their tabs stop
					// forcing reloads.
					if (fGetSubArchivesCallsSuccessful && !TextUtils.isEmpty(strFromPath))
					{
						if (strFromPath.equalsIgnoreCase("system\\feeds"))
						{	// bedeutet, dass die MessageList den Ticker angezeigt hat
							m_fLoadedTickerOnce = true;
						}
						else if (strFromPath.equalsIgnoreCase("in"))
						{	// bedeutet, dass die MessageList Inbox angezeigt hat
							m_fLoadedInboxOnce = true;
						}
					}

					// Only refreshes when the list shows the archive the broadcast is about.
					if (strFromPath == null)
					{
						Logger.e("strFromPath war null im Intent");
					}
					else if (m_eViewState != globals.eViewStates.MESSAGE_LIST)
					{
						Logger.d("m_eViewState war nicht MESSAGE_LIST");
					}
					else if (m_currentArchive == null)
					{
						Logger.d("m_currentArchive war null!");
					}
					else if (TextUtils.equals(m_currentArchive.m_strFromPath, strFromPath) == false)
					{
						Logger.d("m_currentArchive.m_strFromPath war nicht gleich dem uebergebenen strFromPath");
					}
					else
					{
						if (!fGetSubArchivesCallsSuccessful && nErrorCode == -1)
						{
							Logger.e("fGetSubArchivesCallsSuccessful: " + fGetSubArchivesCallsSuccessful);
							Logger.e("nErrorCode == NetworkError.CONNECTION_EXCEPTION_THREAD_IN_USE!");
						}

						// The rows of the loaded archive appear through the requery.
						requeryMessageCursor();

						handlePullToRefreshSettings();

						if (m_eViewState == globals.eViewStates.MESSAGE_LIST)
						{
							dismissProgressAnim();
						}

						// A failure of the shown archive is reported.
						if (!fGetSubArchivesCallsSuccessful && m_eViewState == globals.eViewStates.MESSAGE_LIST && nErrorCode != -2)
						{
							handleErrorAsync(nErrorCode, nHttpResponseCode);
						}
					}
				}
			});
		}
	}

//============================================================================
// Class
//============================================================================

	private static class MessageCursorAdapter extends SimpleCursorAdapter
	{
		/**
		 * Row layouts STANDARD, FEED and ADDRESS, the values 0, 1 and 2 that getView stores in
		 * m__bShowType.
		 */
		private static final byte 	STANDARD	= 0;
		private static final byte	FEED		= 1;
		private static final byte	ADDRESS		= 2;
		
		private byte	m__bShowType;
		
		
		private LayoutInflater 						m__liInflater;
		private Cursor								m__cursor;
		private int									m__nRowLayoutResourceId;
		/**
		 * Feed icons decoded once per icon name and kept while the adapter lives; each new cursor
		 * gets a new adapter and a new map.
		 */
		private Map<String, Bitmap> 				m__rssIconFieldHashMap = new HashMap<String, Bitmap>();
		private RelativeLayout.LayoutParams			m__rlLp;
		
		
		/**
		 * The base class gets empty from and to arrays, so all binding happens in getView.
		 */
		public MessageCursorAdapter(Context _context, int _nRowLayoutResourceId, Cursor _c, String[] _from, int[] _to)
		{
			super(_context, _nRowLayoutResourceId, _c, _from, _to);
			Logger.enter();
			m__liInflater = LayoutInflater.from(_context);
			m__cursor	= _c;
			m__nRowLayoutResourceId = _nRowLayoutResourceId;
		}

		@Override
		public View getView(int _nPosition, View _convertView, ViewGroup _parent) {
			ViewHolderMessageList vhInboxRow;

			// Moves its own cursor to the row's position before reading it; exceptions are only
			// printed.
			if (m__cursor != null && !m__cursor.isClosed()) {
				try {
					m__cursor.moveToPosition(_nPosition);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			// A new row gets a holder with all views looked up once and its own Message.
			if (_convertView == null) {
				_convertView = m__liInflater.inflate(m__nRowLayoutResourceId,
						_parent, false);
				vhInboxRow = new ViewHolderMessageList();
				{
					vhInboxRow.rlInboxRowLeftColumnAddress = (RelativeLayout) _convertView
							.findViewById(R.id.rlInboxRowLeftColumnAddress);
					vhInboxRow.rlInboxRowRightColumnAddress = (RelativeLayout) _convertView
							.findViewById(R.id.rlInboxRowRightColumnAddress);
					vhInboxRow.ivInboxRowDocTypeIconAddress = (ImageView) _convertView
							.findViewById(R.id.ivInboxRowDocTypeIconAddress);
					vhInboxRow.ivInboxRowStatusIconAddress = (ImageView) _convertView
							.findViewById(R.id.ivInboxRowStatusIconAddress);
					vhInboxRow.ivInboxRowGrayArrowAddress = (ImageView) _convertView
							.findViewById(R.id.ivInboxRowGrayArrowIconAddress);
					vhInboxRow.ivInboxRowActionIconAddress = (ImageView) _convertView
							.findViewById(R.id.ivInboxRowActionIconAddress);
					vhInboxRow.ivInboxRowTopPaddingAddress = (ImageView) _convertView
							.findViewById(R.id.ivInboxRowTopPaddingAddress);
					vhInboxRow.ivInboxRowBottomPaddingAddress = (ImageView) _convertView
							.findViewById(R.id.ivInboxRowBottomPaddingAddress);

					vhInboxRow.rlInboxRowLeftColumn = (RelativeLayout) _convertView
							.findViewById(R.id.rlInboxRowLeftColumn);
					vhInboxRow.rlInboxRowRightColumn = (RelativeLayout) _convertView
							.findViewById(R.id.rlInboxRowRightColumn);
					vhInboxRow.tvInboxRowTextTop = (TextView) _convertView
							.findViewById(R.id.tvInboxRowTopText);
					vhInboxRow.tvInboxRowTextTopFeeds = (TextView) _convertView
							.findViewById(R.id.tvInboxRowTopTextFeeds);
					vhInboxRow.tvInboxRowTextMiddle = (TextView) _convertView
							.findViewById(R.id.tvInboxRowMiddleText);
					vhInboxRow.tvInboxRowTextMiddle2 = (TextView) _convertView
							.findViewById(R.id.tvInboxRowMiddleText2);
					vhInboxRow.tvInboxRowTextBottom = (TextView) _convertView
							.findViewById(R.id.tvInboxRowBottomText);
					vhInboxRow.tvInboxRowTextBottomFeeds = (TextView) _convertView
							.findViewById(R.id.tvInboxRowBottomTextFeeds);
					vhInboxRow.ivInboxRowDocTypeIcon = (ImageView) _convertView
							.findViewById(R.id.ivInboxRowDocTypeIcon);
					vhInboxRow.ivInboxRowDocTypeIconFeeds = (ImageView) _convertView
							.findViewById(R.id.ivInboxRowDocTypeIconFeeds);
					vhInboxRow.ivInboxRowStatusIcon = (ImageView) _convertView
							.findViewById(R.id.ivInboxRowStatusIcon);
					vhInboxRow.ivInboxRowAttachment = (ImageView) _convertView
							.findViewById(R.id.ivInboxRowAttachment);
					vhInboxRow.tvInboxRowInboxTime = (TextView) _convertView
							.findViewById(R.id.tvInboxRowTime);
					vhInboxRow.ivInboxRowGrayArrow = (ImageView) _convertView
							.findViewById(R.id.ivInboxRowGrayArrowIcon);
					vhInboxRow.ivInboxRowActionIcon = (ImageView) _convertView
							.findViewById(R.id.ivInboxRowActionIcon);
					vhInboxRow.ivInboxRowRatingLine = (ImageView) _convertView
							.findViewById(R.id.ivInboxRowRatingLine);
					vhInboxRow.ivInboxRowSentStatusIcon = (ImageView) _convertView
							.findViewById(R.id.ivInboxRowSentStatusIcon);
				}
				// Each holder's Message is refilled from the cursor for every row it shows.
				vhInboxRow.currentMessage = new Message();
				_convertView.setTag(vhInboxRow);
			} else {
				vhInboxRow = (ViewHolderMessageList) _convertView.getTag();
			}

			if (m__cursor != null && !m__cursor.isClosed()) {
				try {
					vhInboxRow.currentMessage.fillMessageFromCursor(m__cursor);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			final Message currentMessage = vhInboxRow.currentMessage;

			// The ticker tab always uses the feed layout; display types 4 and 7 use the address
			// layout.
			if (m_eBottomButtonPressed == eBottomButtons.TICKER) {
				// Dieses ist die Abfrage, ob StopLichtView oder StandardView anzuzeigen ist
				m__bShowType = 1;
			} else if (vhInboxRow.currentMessage.displayAs == 4
					|| vhInboxRow.currentMessage.displayAs == 7) {
				m__bShowType = 2;
			} else {
				m__bShowType = 0;
			}

			// A feed icon file that does not decode is deleted, so it is not tried again.
			if ((m__bShowType == 1 || currentMessage
					.isRSSFeed())
					// Hier wird das entsprechende Icon in die HashMap eingelesen !
					&& !m__rssIconFieldHashMap
							.containsKey(currentMessage.RSSFeedIconName)) {
				if (InternalFileAccessor
						.fileExists(currentMessage.RSSFeedIconName)) {
					final byte[] baIcon = InternalFileAccessor
							.readFromFile(currentMessage.RSSFeedIconName);
					final Bitmap bitmapNew = BitmapFactory.decodeByteArray(
							baIcon, 0, baIcon.length);
					if (bitmapNew == null) {
						Logger.e("Bitmap konnte nicht geladen werden und wird geloescht.");
						InternalFileAccessor
								.deleteFile(currentMessage.RSSFeedIconName);
						m__rssIconFieldHashMap
								.remove(currentMessage.RSSFeedIconName);
					} else {
						m__rssIconFieldHashMap.put(
								currentMessage.RSSFeedIconName, bitmapNew);
					}
				}
			}

			// Status icon first, since the row's icon views use it.
			currentMessage.setStatusIcon();

			switch (m__bShowType) {
			case 1:
				vhInboxRow.rlInboxRowLeftColumnAddress.setVisibility(View.GONE);
				vhInboxRow.rlInboxRowRightColumnAddress
						.setVisibility(View.GONE);
				vhInboxRow.rlInboxRowLeftColumn.setVisibility(View.VISIBLE);
				vhInboxRow.rlInboxRowRightColumn.setVisibility(View.VISIBLE);
				m__rlLp = (RelativeLayout.LayoutParams) vhInboxRow.rlInboxRowLeftColumn
						.getLayoutParams();
				// Heights are given in dp and converted to pixels, 55 and 45 for feed rows.
				m__rlLp.height = (int) StaticMethods.getPxFromDip(
						55,
						David.m_theApplicationContext.getResources());
				vhInboxRow.rlInboxRowLeftColumn.setLayoutParams(m__rlLp);
				m__rlLp = (RelativeLayout.LayoutParams) vhInboxRow.rlInboxRowRightColumn
						.getLayoutParams();
				m__rlLp.height = (int) StaticMethods.getPxFromDip(
						45,
						David.m_theApplicationContext.getResources());
				vhInboxRow.rlInboxRowRightColumn.setLayoutParams(m__rlLp);
				vhInboxRow.tvInboxRowTextMiddle
						.setVisibility(android.view.View.GONE);
				vhInboxRow.ivInboxRowTopPaddingAddress
						.setVisibility(android.view.View.GONE);
				vhInboxRow.ivInboxRowBottomPaddingAddress
						.setVisibility(android.view.View.GONE);
				vhInboxRow.tvInboxRowTextTop
						.setVisibility(android.view.View.INVISIBLE);
				vhInboxRow.tvInboxRowTextTopFeeds
						.setVisibility(android.view.View.VISIBLE);
				vhInboxRow.tvInboxRowTextBottom
						.setVisibility(android.view.View.GONE);
				vhInboxRow.tvInboxRowTextBottomFeeds
						.setVisibility(android.view.View.VISIBLE);
				break;
			case 2:
				vhInboxRow.rlInboxRowLeftColumnAddress
						.setVisibility(android.view.View.VISIBLE);
				vhInboxRow.rlInboxRowRightColumnAddress
						.setVisibility(android.view.View.VISIBLE);
				vhInboxRow.rlInboxRowLeftColumn
						.setVisibility(android.view.View.GONE);
				vhInboxRow.rlInboxRowRightColumn
						.setVisibility(android.view.View.GONE);
				vhInboxRow.tvInboxRowTextMiddle
						.setVisibility(android.view.View.GONE);
				vhInboxRow.ivInboxRowTopPaddingAddress
						.setVisibility(android.view.View.VISIBLE);
				vhInboxRow.ivInboxRowBottomPaddingAddress
						.setVisibility(android.view.View.VISIBLE);
				vhInboxRow.tvInboxRowTextTop
						.setVisibility(android.view.View.VISIBLE);
				vhInboxRow.tvInboxRowTextTopFeeds
						.setVisibility(android.view.View.GONE);
				vhInboxRow.tvInboxRowTextBottom
						.setVisibility(android.view.View.GONE);
				vhInboxRow.tvInboxRowTextBottomFeeds
						.setVisibility(android.view.View.GONE);
				break;
			default:
				vhInboxRow.rlInboxRowLeftColumnAddress.setVisibility(View.GONE);
				vhInboxRow.rlInboxRowRightColumnAddress
						.setVisibility(View.GONE);
				vhInboxRow.rlInboxRowLeftColumn.setVisibility(View.VISIBLE);
				vhInboxRow.rlInboxRowRightColumn.setVisibility(View.VISIBLE);
				m__rlLp = (RelativeLayout.LayoutParams) vhInboxRow.rlInboxRowLeftColumn
						.getLayoutParams();
				m__rlLp.height = (int) StaticMethods.getPxFromDip(
						68,
						David.m_theApplicationContext.getResources());
				vhInboxRow.rlInboxRowLeftColumn.setLayoutParams(m__rlLp);
				m__rlLp = (RelativeLayout.LayoutParams) vhInboxRow.rlInboxRowRightColumn
						.getLayoutParams();
				// Outbox rows are taller on the right, 73 dp instead of 63, to fit the send status
				// line.
				if (m_currentArchive != null
						&& m_currentArchive.m_eSpecialArchiveType == ArchiveTreeItem.eSpecialArchiveTypes.SPA_OUT) {
					m__rlLp.height = (int) StaticMethods.getPxFromDip(
							73,
							David.m_theApplicationContext.getResources());
				} else {
					m__rlLp.height = (int) StaticMethods.getPxFromDip(
							63,
							David.m_theApplicationContext.getResources());
				}
				vhInboxRow.rlInboxRowRightColumn.setLayoutParams(m__rlLp);
				vhInboxRow.tvInboxRowTextMiddle
						.setVisibility(android.view.View.VISIBLE);
				vhInboxRow.ivInboxRowTopPaddingAddress
						.setVisibility(android.view.View.GONE);
				vhInboxRow.ivInboxRowBottomPaddingAddress
						.setVisibility(android.view.View.GONE);
				vhInboxRow.tvInboxRowTextTop
						.setVisibility(android.view.View.VISIBLE);
				vhInboxRow.tvInboxRowTextTopFeeds
						.setVisibility(android.view.View.GONE);
				vhInboxRow.tvInboxRowTextBottom
						.setVisibility(android.view.View.VISIBLE);
				vhInboxRow.tvInboxRowTextBottomFeeds
						.setVisibility(android.view.View.GONE);
				break;
			}
			// In selection or action mode rows show a tick for selected positions and an empty
			// ring otherwise; feed rows under the ticker show no mark.
			if (m_eActionMode == globals.eActionModes.SELECTING
					|| m_eActionMode == globals.eActionModes.ACTING) {
				vhInboxRow.ivInboxRowGrayArrow.setVisibility(View.GONE);
				vhInboxRow.ivInboxRowGrayArrowAddress.setVisibility(View.GONE);
				if (m_eBottomButtonPressed == eBottomButtons.TICKER
						&& currentMessage.fromPath
								.equalsIgnoreCase("system\\feeds")) {
					vhInboxRow.ivInboxRowActionIcon
							.setVisibility(android.view.View.INVISIBLE);
				} else {
					vhInboxRow.ivInboxRowActionIcon
							.setVisibility(android.view.View.VISIBLE);
				}
				vhInboxRow.ivInboxRowActionIconAddress
						.setVisibility(android.view.View.VISIBLE);
				vhInboxRow.ivInboxRowDocTypeIconAddress
						.setVisibility(android.view.View.GONE);
				if (m_setMessagesToActOnSRPos
						.contains(currentMessage.tMinSRValues.SRPos)) {
					vhInboxRow.ivInboxRowActionIcon
							.setImageResource(R.drawable.aktionshaken);
					vhInboxRow.ivInboxRowActionIconAddress
							.setImageResource(R.drawable.aktionshaken);
				} else {
					vhInboxRow.ivInboxRowActionIcon
							.setImageResource(R.drawable.empty_ring);
					vhInboxRow.ivInboxRowActionIconAddress
							.setImageResource(R.drawable.empty_ring);
				}
			} else {
				vhInboxRow.ivInboxRowGrayArrow
						.setVisibility(android.view.View.VISIBLE);
				vhInboxRow.ivInboxRowGrayArrowAddress
						.setVisibility(android.view.View.VISIBLE);
				vhInboxRow.ivInboxRowActionIcon.setVisibility(View.GONE);
				vhInboxRow.ivInboxRowActionIconAddress
						.setVisibility(android.view.View.GONE);
				vhInboxRow.ivInboxRowDocTypeIconAddress
						.setVisibility(android.view.View.VISIBLE);
			}
			String strTopText;
			if (m_currentArchive != null
					&& m_currentArchive.m_eSpecialArchiveType == ArchiveTreeItem.eSpecialArchiveTypes.SPA_OUT) {
				// Outbox -> show "To:"

				strTopText = StaticMethods.getShowName(
						currentMessage.showNameTo, currentMessage.to,
						currentMessage.propertyTo);
				vhInboxRow.tvInboxRowTextMiddle2.setVisibility(View.VISIBLE);
				// Outbox rows show a send status text indexed by nErrorNo in ERROR_NO_TEXTS for
				// values 0 to 96; 0 and 72 are bold green, other values red and bold when status
				// bit 0x0001 is set.
				if (currentMessage.nErrorNo >= 0
						&& currentMessage.nErrorNo <= 96) {
					if (currentMessage.nErrorNo == 72
							|| currentMessage.nErrorNo == 0) {
						vhInboxRow.tvInboxRowTextMiddle2.setTypeface(null,
								Typeface.BOLD);
						vhInboxRow.tvInboxRowTextMiddle2
								.setTextColor(David.m_theApplicationContext
										.getResources().getColor(
												R.color.dark_green_text_color));
					} else {
						vhInboxRow.tvInboxRowTextMiddle2
								.setTextColor(David.m_theApplicationContext
										.getResources().getColor(
												R.color.red_text_color));
						if ((currentMessage.tMinSRValues.Status & 0x0001) == 0x0001) {
							vhInboxRow.tvInboxRowTextMiddle2.setTypeface(null,
									Typeface.BOLD);
						} else {
							vhInboxRow.tvInboxRowTextMiddle2.setTypeface(null,
									Typeface.NORMAL);
						}
					}
					final String[] straErrorNoTexts = David.getLangParser()
							.getTextArray("ERROR_NO_TEXTS");
					vhInboxRow.tvInboxRowTextMiddle2
							.setText(straErrorNoTexts[currentMessage.nErrorNo]);
				} else {
					vhInboxRow.tvInboxRowTextMiddle2.setText("");
				}
			} else {
				// normal Archive -> show "From:"

				strTopText = StaticMethods.getShowName(
						currentMessage.showNameFrom, currentMessage.from);
				vhInboxRow.tvInboxRowTextMiddle2.setVisibility(View.GONE);
			}
			vhInboxRow.ivInboxRowSentStatusIcon
					.setVisibility(android.view.View.GONE);
			// The send status icon shows only on standard rows outside selection with a send error
			// other than 72, when status bit 0x0008 is clear and the folder is not an address
			// folder.
			if (m__bShowType == 0
					&& m_currentArchive != null
					&& (currentMessage.tMinSRValues.Status & 0x0008) == 0
					&& m_eActionMode != globals.eActionModes.SELECTING
					&& m_eActionMode != globals.eActionModes.ACTING
					&& m_currentArchive.m_eSpecialArchiveType != ArchiveTreeItem.eSpecialArchiveTypes.SPA_ADDRESS
					&& currentMessage.nErrorNo > 0
					&& currentMessage.nErrorNo != 72) {
				// Show the send status icon for messages with a send error
				vhInboxRow.ivInboxRowSentStatusIcon
						.setVisibility(android.view.View.VISIBLE);
				if ((currentMessage.tMinSRValues.Status & 0x0001) == 0x0001) {
					vhInboxRow.ivInboxRowSentStatusIcon
							.setImageResource(R.drawable.icon_x);
				} else {
					vhInboxRow.ivInboxRowSentStatusIcon
							.setImageResource(R.drawable.icon_versandpfeil);
				}
			}

			String strMiddleText = currentMessage.subject;
			if (currentMessage.tMinSRValues.getDoctype() == 6
					|| currentMessage.tMinSRValues.getDoctype() == 11) {
				// Addresses show their subject in the top line
				if (currentMessage.subject != null
						&& currentMessage.subject.length() > 0) {
					strTopText = currentMessage.subject;
				} else {
					strTopText = "ADDRESS";
				}
				strMiddleText = "";
			}
			// Live comments are marked with a leading '* '.
			if (currentMessage.isLiveComment()) {
				strTopText = "* " + strTopText;
			}
			vhInboxRow.tvInboxRowTextTop.setText(strTopText);

			// Document type 7 without subject gets 'SMS'.
			if (TextUtils.isEmpty(strMiddleText)
					&& currentMessage.tMinSRValues.getDoctype() == 7) {
				// Eine SMS ohne Betreff erhaelt "SMS" als Betreff
				strMiddleText = "SMS";
			}

			if (strMiddleText == null) {
				strMiddleText = "";
			}
			strMiddleText = StaticMethods.reSubject(strMiddleText);
			vhInboxRow.tvInboxRowTextMiddle.setText(strMiddleText);
			vhInboxRow.tvInboxRowTextTopFeeds.setText(strMiddleText);

			String strBottomText = currentMessage.shortMessage;
			// For document type 4 the duration in seconds shows as mm:ss, e.g. 125 gives '02:05'.
			if (currentMessage.tMinSRValues.getDoctype() == 4) {
				final int nMinutes = currentMessage.duration / 60;
				final int nSeconds = currentMessage.duration % 60;
				strBottomText = String.format("%02d:%02d", nMinutes, nSeconds);
			} else if (currentMessage.tMinSRValues.getDoctype() == 6) {
				strBottomText = "";
			}
			if (strBottomText == null) {
				strBottomText = "";
			}
			vhInboxRow.tvInboxRowTextBottom.setText(strBottomText);
			vhInboxRow.tvInboxRowTextBottomFeeds.setText(strBottomText);
			vhInboxRow.setTextColors();
			currentMessage.setIcons();
			vhInboxRow.ivInboxRowDocTypeIcon
					.setImageResource(currentMessage.docTypeIconResourceValue);
			if (vhInboxRow.currentMessage.isRSSFeed()) {
				vhInboxRow.ivInboxRowDocTypeIcon
						.setVisibility(android.view.View.INVISIBLE);
				vhInboxRow.ivInboxRowDocTypeIconFeeds
						.setVisibility(android.view.View.VISIBLE);

				// Cleared first so a reused row never shows the previous feed's icon.
				vhInboxRow.ivInboxRowDocTypeIconFeeds.setImageBitmap(null);

				if (m__rssIconFieldHashMap
						.containsKey(currentMessage.RSSFeedIconName)) {
					// Hier wird das entsprechende Icon aus der HaschMap
					// ausgelesen !
					vhInboxRow.ivInboxRowDocTypeIconFeeds
							.setImageBitmap(m__rssIconFieldHashMap
									.get(currentMessage.RSSFeedIconName));
				} else {
					// Without a cached icon the default feed icon is used, grey when viewed.
					if (currentMessage.tMinSRValues.isViewed()) {
						// Hier wird die neutrale Ansicht eines Icons gegebenen
						// falls ersetzt!
						vhInboxRow.ivInboxRowDocTypeIconFeeds
								.setImageResource(R.drawable.doc_type_feed_sw);
					} else {
						vhInboxRow.ivInboxRowDocTypeIconFeeds
								.setImageResource(R.drawable.doc_type_feed);
					}
				}

			} else {
				vhInboxRow.ivInboxRowDocTypeIcon
						.setVisibility(android.view.View.VISIBLE);
				vhInboxRow.ivInboxRowDocTypeIconFeeds
						.setVisibility(android.view.View.GONE);
			}
			vhInboxRow.ivInboxRowDocTypeIconAddress
					.setImageResource(currentMessage.docTypeIconResourceValue);
			vhInboxRow.ivInboxRowStatusIcon
					.setImageResource(currentMessage.statusIconResourceValue);
			vhInboxRow.ivInboxRowStatusIconAddress
					.setImageResource(currentMessage.statusIconResourceValue);
			vhInboxRow.ivInboxRowAttachment
					.setImageResource(currentMessage.attachmentIconResourceValue);
			// Ticker rows use the short time format.
			final String strStatusTime = StaticMethodsLocal.getStatusTime(
					currentMessage, (m__bShowType == 1),
					TextUtils.equals("ger", David.m_settings.language),
					David.m_fIsTablet);
			vhInboxRow.tvInboxRowInboxTime.setText(strStatusTime);

			return _convertView;
		}
	}
	
	private class FolderListOnClickListenerClass implements View.OnClickListener, IFolderListOnClickListener
	{
		/**
		 * Row position, or -1 when onClick(null) is called by code; -1 keeps the current archive.
		 */
		private int m__nPosition = 0;
		private boolean m__fForceUpdateEntryList = false;
		
		public void onClick(View _vClickedFolder)
		{
			Logger.enter("onClick() - Position: "+m__nPosition);
			// A row click takes its position from the row's view holder.
			if(_vClickedFolder != null)
			{
				ViewHolderFolderList vh = (ViewHolderFolderList) _vClickedFolder.getTag();
				m__nPosition = vh.nListPosition;
			}
			
			// An empty list or a position past its end means the tree is not loaded; a version
			// check reloads it instead.
			if(m_alArchives.size() == 0)
			{
				Logger.e("Starte VersionCheck weil m_alArchives.size() == 0");
				checkVersion();
			} else if(m__nPosition >= m_alArchives.size())
			{
				Logger.e("Starte VersionCheck weil Index out of bounds, m_alAchrives.size() = " + m_alArchives.size() + "; Postion = "+m__nPosition);
				checkVersion();
			}
			else
			{
				// A new folder stops pending folder loads.
				stopNetworkingFolderList();

				// ###### folder list stuff ######
				
				if(_vClickedFolder != null)
				{
					m_currentArchive = m_alArchives.get(m__nPosition);
					m_lvMessageList.setOnItemLongClickListener(getOilclMessageList());
					m_settings.fromPath = m_currentArchive.m_strFromPath;
					
					// In move mode the clicked row is a move target: its path becomes the target
					// and the move starts, for reminders after a date and time have been chosen.
					if(m_fStateMoveMessages == true)
					{
						m_currentArchive =  m_alMoveArchives.get(m__nPosition);
						m_msgActionMoveMessagesPath =  m_alMoveArchives.get(m__nPosition).m_strFromPath;
						
						// Ab WebBox-Version 8.2.0 bei Auswahl von Remind einen Datums-/Uhrzeitauswahldialog anzeigen
						if(TextUtils.equals(m_currentArchive.m_strFromPath, "$remind$") && m_settings.getWebBoxVersion() >= 820)
						{
							// The picker's result moves the messages to the reminder folder at the
							// chosen time.
							IDateTimePickerCallback callback = new IDateTimePickerCallback()
							{
								
								@Override
								public void callbackDateTimePicker(Time _time, boolean _fCancelled, int _nIdentifier)
								{
									Logger.enter();
									if(m_fStateMoveMessages == true  &&  m_alMessageToMove.size() > 0  &&  _fCancelled == false  &&  _time != null)
									{
										m_msgActionMoveMessages.setMessagesToPath(m_msgActionMoveMessagesPath);
										m_msgActionMoveMessages.changeMoveToReminderMessages(m_settings, m_alMessageToMove, _time);
										resetActionMode();
									}
								}
							};
							
							Time t = new Time();
							t.setToNow();
							if(David.m_settings.isGerman())
								new DateTimePicker(MainView.this, callback, t, false, true, "Datum wählen","Uhrzeit wählen", "Weiter", "Ok");
							else
								new DateTimePicker(MainView.this, callback, t, false, true, "Pick date","Pick time", "Continue", "Ok");
						}
						else
							changeMoveMessages();
					}
				}
				else if(m__nPosition == 0  &&  m_fInboxArchiveExists == false)
				{
					// Position 0 without an inbox leaves no current archive and an empty list.
					m_currentArchive = null;
					m_settings.fromPath = "in";
					showInboxNotAccessibleToast();
				}
				else if(m__nPosition >= 0)
				{
					Logger.e("INFO: m__nPosition war " + m__nPosition + " und m_fInboxArchiveExists war " + m_fInboxArchiveExists);
					m_currentArchive = m_alArchives.get(m__nPosition);
					m_lvMessageList.setOnItemLongClickListener(getOilclMessageList());
					m_settings.fromPath = m_currentArchive.m_strFromPath;
				}
				else
				{
					Logger.e("Warum??? m__nPosition war " + m__nPosition + " und m_fInboxArchiveExists war " + m_fInboxArchiveExists);
				}

				// The path is saved so the next start opens it.
				m_dbOperations.saveSettingsPath(m_settings);

				// The calendar folder opens through the calendar tab.
				if(m_settings.fromPath.equalsIgnoreCase("cal") == true)
				{
					m_bttnMainBottomCalendar.performClick();
				}
				else
				{
					// ###### buttons ######
					
					if(m_fStateMoveMessages)
					{
						// After a move the list goes back to the folder the messages came from.
						returnToLastView();
					}
					hideFooter();

					// ###### messagelist stuff ######
					updateMessageCursor();
					
					switchToMessageList();
					
					if(isFoundPath())
						m_strToolbarItems  = "btnNew";
					else
						m_strToolbarItems  = "btnAction|btnNew";
					
					updateTopBarButtons();
					
					showProgressAnim();
					// The shown archive refreshes its counts and list, forced when the caller
					// asked.
					if(m_currentArchive != null)
						m_currentArchive.updateEntryCountAndList(m__fForceUpdateEntryList);
					
					if(m_settings.fromPath.equalsIgnoreCase("in") == true)
					{
						// The inbox and ticker keep their tabs pressed; any other folder draws the
						// folders tab half-pressed and shows its name as title.
						setPageTitleToInbox();

						m_eBottomButtonPressed = eBottomButtons.INBOX;
						setInboxBottomButtonPressed();
						m_preferences.setPreference("LastBottomButtonPressed", m_eBottomButtonPressed.ordinal());
					}
					else if(m_settings.fromPath.equalsIgnoreCase("system\\feeds") == true  &&  m_eBottomButtonPressed == eBottomButtons.TICKER)
					{
						setTickerBottomButtonPressed();
					}
					else
					{
						m_fFolderButtonFullyPressed = false;
						setBottomButtonPressed();
						setPageTitle(m_currentArchive.m_strName);
					}
				}
			}
		}
		
		@Override
		public void setPosition(int _nPosition)
		{
			Logger.enter();
			m__nPosition = _nPosition;
		}
		
		/**
		 * Callers set this before onClick(null); a row click keeps the default false.
		 */
		public void setForceUpdateEntryList(boolean _fForceUpdateEntryList)
		{
			Logger.enter();
			m__fForceUpdateEntryList = _fForceUpdateEntryList;
		}
		
	}

	private class FolderListChangedBroadcastReceiver extends BroadcastReceiver
	{

		@Override
		public void onReceive(Context _context, Intent _intent)
		{
			Logger.enter();
			
			m_handler.post(new Runnable()
			{	
				@Override
				public void run()
				{
					// One broadcast per finished sub-archive call; the count is kept at 0 or
					// above, since broadcasts raised without a request also arrive.
					m_nCallsToGetSubArchives--;
					if(m_nCallsToGetSubArchives <= 0)
					{
						m_nCallsToGetSubArchives = 0;
						dismissProgressAnim();
					}
					
					// Defaults: success true, error -2 (none), HTTP 200 and reload true.
					boolean fGetSubArchivesCallsSuccessful = _intent.getBooleanExtra("Success", true);
					int nErrorCode = _intent.getIntExtra("_nErrorCode", -2);
					int nHttpResponseCode = _intent.getIntExtra("_nHttpResponseCode", 200);
					boolean fReloadFolderList = _intent.getBooleanExtra("_fReloadFolderList", true);
					
					// Fehlercode 13 und Fehlschlaege mit Fehlercode -1 werden ignoriert
					if(   (fGetSubArchivesCallsSuccessful == true  ||  nErrorCode != -1)
						&& nErrorCode != 13)
					{
						// Failures are collected; the last failing codes are reported once all
						// calls are back.
						m_fGetSubArchivesCallsSuccessful = m_fGetSubArchivesCallsSuccessful & fGetSubArchivesCallsSuccessful;
						if(fGetSubArchivesCallsSuccessful == false)
						{
							m_nErrorCode = nErrorCode;
							m_nHttpResponseCode = nHttpResponseCode;
						}
						
						// Only when every call is back is the result judged: a failure is shown,
						// and with success and an inbox expected the starting archive is chosen.
						if(m_nCallsToGetSubArchives == 0)
						{
							if(m_fGetSubArchivesCallsSuccessful == false)
								handleErrorAsync(m_nErrorCode, m_nHttpResponseCode);
							Logger.e("m_fGetSubArchivesCallsSuccessful: "+m_fGetSubArchivesCallsSuccessful);
							Logger.e("m_inboxArchive == null: "+(m_inboxArchive == null));
							Logger.e("m_fInboxArchiveExists: "+m_fInboxArchiveExists);
							Logger.e("m_rootArchive != null: "+(m_rootArchive != null));
							
							// erster Broadcast nach dem Starten David
							if(   m_fGetSubArchivesCallsSuccessful == true	&&
								  m_fInboxArchiveExists == true				&&
								  m_rootArchive != null
							 )
							{
								Logger.d("Dies war der allererste Broadcast, also inboxArchive festlegen");
								
								fReloadFolderList = true;
								
								// The inbox and feeds archive are taken from the newly loaded
								// tree.
								m_lFeedsArchiveId 		= ArchiveTreeItem.setFeedsArchiveId(m_rootArchive);
								m_inboxArchive			= m_rootArchive.GetSpecialArchiveFromSubArchives(ArchiveTreeItem.eSpecialArchiveTypes.SPA_IN);
								
								if(m_inboxArchive == null)
								{
									Logger.i("InboxArchiv war null!");
									// Without an inbox the inbox rows are deleted, the cursor
									// closed and the splash screen ended.
									m_fInboxArchiveExists = false;
									m_fLoadedInboxOnce = true;
									if(m_messageCursor != null  &&  (!m_messageCursor.isClosed()))
									{
										m_messageCursor.close();
										m_messageCursor = null;
									}
									
									m_dbOperations.deleteAllMessagesFromPath(   "in",
																				m_settings.ID );
																				
									m_fShowInboxNotAccessibleToast = true;
									
									// Toast anzeigen, Inbox nicht verfügbar
									showInboxNotAccessibleToast();
									updateTopBarButtons();
									
									StaticMethodsLocal.broadcastSplashScreenEnd(m_handler);
								}
								else
								{
									// The stored tab decides which archive the list shows.
									if(m_eBottomButtonPressed == eBottomButtons.TICKER)
									{
										m_settings.fromPath = "system\\feeds";
										m_currentArchive	= m_rootArchive.getSubArchiveByFromPathHierarchically(m_settings.fromPath);
									}
									else if(m_eBottomButtonPressed == eBottomButtons.INBOX)
									{
										m_settings.fromPath = "in";
										m_currentArchive	= m_inboxArchive;
									}

									if(	m_eBottomButtonPressed == eBottomButtons.TICKER	||
										m_eBottomButtonPressed == eBottomButtons.INBOX
								   )
									{
										m_dbOperations.saveSettingsPath(m_settings);
										FolderListOnClickListenerClass folderListOnClickListener = new FolderListOnClickListenerClass();
										folderListOnClickListener.setForceUpdateEntryList(true);
										folderListOnClickListener.setPosition(-1);
										// The folder list is refilled before the simulated click,
										// since that click needs a non-empty m_alArchives.
										refillFolderListView();
										folderListOnClickListener.onClick(null);
									}
									else if(m_eBottomButtonPressed == eBottomButtons.FOLDERS)
									{
										if(fReloadFolderList == true)
										{
											// The folders tab is re-pressed so the folder list
											// shows the new tree.
											m_bttnMainBottomFoldersNative.performClick();
										}
										
										StaticMethodsLocal.broadcastSplashScreenEnd(m_handler);
									}
									else if(m_eBottomButtonPressed == eBottomButtons.CALENDAR)
									{
										showCalendar();
									}
									else
									{
										Logger.e("Zuletzt gedrueckter Button war: "+m_eBottomButtonPressed.name());
									}
									
								}	// Inboxarchiv gefunden
								
								// The chat service is told to watch the inbox and feeds archive.
								if(m_inboxArchive != null)
									ChatService.actionAddNotifyArchiveId(MainView.this, m_inboxArchive.m_lArchiveId);
								if(m_lFeedsArchiveId != null)
									ChatService.actionAddNotifyArchiveId(MainView.this, m_lFeedsArchiveId.longValue());
							}
							
							//reset m_fGetSubArchivesCallsSuccessful
							m_fGetSubArchivesCallsSuccessful = true;
						}
						// Refills the folder list, except for broadcasts that asked not to reload
						// it.
						if(fReloadFolderList == true)
							refillFolderListView();
						requeryMessageCursor();
					}

				}
			});
		}
	}

	
	private class ForwardMessagesOnClickListnerClass implements DialogInterface.OnClickListener
	{
		public void onClick(DialogInterface _dialog, int _nWhich)
		{
			Logger.enter();
			// Collects the file names and positions of all selected messages and opens a new
			// e-mail forwarding them.
			if(m_setMessagesToActOnSRPos.size() != 0)
			{
				RO<Message>		ro;
				int				i;

				String strFromPath = getConditionalFromPath();
				
				String straUNCFileNames[] 	= new String[m_setMessagesToActOnSRPos.size()];
				int[] naSRPos 				= new int[m_setMessagesToActOnSRPos.size()];
				i 							= 0;
				for(int nSRPos : m_setMessagesToActOnSRPos)
				{
					ro = m_dbOperations.getMessageFromDb(nSRPos, strFromPath, m_settings.ID);	
					if(ro.ok == false)
					{
						resetActionMode();
						dismissProgressAnim();
						m_nErrorCode		= 1;
						m_strDSMessage      = "Eine der Nachrichten konnte nicht in der Datenbank gefunden werden!";
						m_fDSIsFatalError	= false;
						handleError(true);
						return;
					}
					
					Message msg = ro.getObject();
					Logger.e("!-! DOC_TYPE: "+(int) msg.tMinSRValues.getDoctype());
					Logger.e("!-! ShortCut: "+msg.tMinSRValues.isShortCut());
					// If any selected message has one of these document types or is a shortcut,
					// nothing happens and the selection stays.
					if(	msg.tMinSRValues.getDoctype() == 0		||
						msg.tMinSRValues.isShortCut()			||
						msg.tMinSRValues.getDoctype() == 4 		||
						msg.tMinSRValues.getDoctype() == 6 		||
						msg.tMinSRValues.getDoctype() == 7 		||
						msg.tMinSRValues.getDoctype() == 3
					  )
					{
						return;
					}
						
					naSRPos[i] 				= nSRPos;
					straUNCFileNames[i]	= msg.GetStrMember(Message.eStrMembers.STRM_UNCFILENAME);
					i++;
				}
				
				Intent intent = new Intent();
				intent.putExtra("INTENT_EXTRA_NAME_FORWARD_FILENAME_ARRAY", straUNCFileNames);
				intent.putExtra("INTENT_EXTRA_NAME_FORWARD_SRPOS_ARRAY", naSRPos);
				// The arrays reach the compose screen through the intent extras.
				StaticMethodsLocal.startNewMessageActivity(MainView.this, SlidingDrawerManager.eNewMessageTypes.eMail, intent, MainView.this);
				resetActionMode();
			}
		}
	}

	private class MessageListOnItemClickListenerClass implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> _parentAdapter, View _v, int _nPosition, long _lId) {
			com.Renrivo.android.Helpers.Logger.enter();
			// A negative position or no current archive requests more rows; otherwise the click
			// toggles selection, asks to stop a running action, or opens the message.
			if (m_bAntiDenderingListItem) {
				m_bAntiDenderingListItem = false;
				Timer t = new Timer();
				t.schedule(new TimerTask() {
					@Override
					public void run() {
						m_bAntiDenderingListItem = true;
						com.Renrivo.android.Helpers.Logger.e("ResetDendering");
					}
				}, 500);
				if (_nPosition < 0 || m_currentArchive == null) {
					// Weitere Eintraege nachladen
					showProgressAnim();
					hideFooter();
					createMsgActionEntryList();
					if (m_msgActionEntryList == null) {
						com.Renrivo.android.Helpers.Logger.e("-------- m_msgActionEntryList war gleich null! WARUM???");
					} else {
						int nCount = m_messageCursorAdapter.getCount();
						// Loads at most maxEntry more, plus one if exactly one would remain: with
						// maxEntry 50, 51 unloaded loads 51, 80 unloaded loads 50.
						int nNumberOfUnloadedMessages = 0;
						if (m_currentArchive != null) {
							nNumberOfUnloadedMessages = m_currentArchive.m_nEntryCount - m_nNumberOfMessagesInDBForArchive;
						}
						int nNumberOfMessagesToLoad = nNumberOfUnloadedMessages;
						// Wir koennen nur pro Mal maximal
						// m_settings.maxEntry runterladen:
						if (nNumberOfMessagesToLoad > m_settings.maxEntry) {
							nNumberOfMessagesToLoad = m_settings.maxEntry;
						}
						// Wenn danach nur noch genau eine Mail fehlen
						// wuerde, dann laden wir die +1 noch mit dazu.
						int nNumberOfUnloadedMessagesOffset = 0;
						if (nNumberOfUnloadedMessages - nNumberOfMessagesToLoad == 1) {
							nNumberOfUnloadedMessagesOffset = 1;
						}

						if (nCount > 0) {
							// 1 (oder mehr) Mails im Adapter:
							// Dann setze SRPos auf 1 weniger als die SRPos
							// des letzten Eintrags im Adapter und lade maxEntry
							// (bzw. 1 mehr bei nNumberOfUnloadedMessagesOffset==1)
							int nNewPos = 0;
							// The next batch starts one below the SRPos of the last row.
							SQLiteCursor x = (SQLiteCursor) m_messageCursorAdapter.getItem(nCount - 1);
							if (x != null) {
								nNewPos = x.getInt(x.getColumnIndex("SRPos")) - 1;
							}
							m_msgActionEntryList.updateEntryList(nNewPos, (m_settings.maxEntry + nNumberOfUnloadedMessagesOffset), m_currentArchive);
						} else {
							// Adapter ist leer, laden von 0 an mit
							// m_settings.maxEntry
							m_msgActionEntryList.updateEntryList(0, (m_settings.maxEntry + nNumberOfUnloadedMessagesOffset), m_currentArchive);
						}
					}
				} else {
					ViewHolderMessageList tag = (ViewHolderMessageList) _v.getTag();
					Message parsedMessage = tag.currentMessage;
					int nSRPos = parsedMessage.tMinSRValues.SRPos;
					if (m_eActionMode == globals.eActionModes.SELECTING) {
						// Feed rows under the ticker tab cannot be selected; such a click does
						// nothing.
						if (!(m_eBottomButtonPressed == MainView.eBottomButtons.TICKER && parsedMessage.fromPath.equalsIgnoreCase("system\\feeds"))) {
							if (m_setMessagesToActOnSRPos.contains(nSRPos)) {
								// bereits in Liste uebernommen, also aus
								// Liste entfernen
								m_setMessagesToActOnSRPos.remove(nSRPos);
								// The messages to move are kept in step with the selected
								// positions.
								for (Message msg : m_alMessageToMove) {
									if (msg.tMinSRValues.SRPos == nSRPos) {
										m_alMessageToMove.remove(msg);
										break;
									}
								}
							} else {
								// in Liste uebernehmen
								m_setMessagesToActOnSRPos.add(nSRPos);
								Message msg = new Message(parsedMessage);
								m_alMessageToMove.add(msg);
							}
							// The delete button turns red while something is selected.
							for (Button bttnCurrent : m_bttnlMainTopRight) {
								ButtonProperties buttonProperties = ((ButtonProperties) bttnCurrent.getTag());
								if (!buttonProperties.getButtonName().equalsIgnoreCase("btnDelete")) {
									continue;
								}
								if (m_setMessagesToActOnSRPos.size() > 0) {
									bttnCurrent.setCompoundDrawablesWithIntrinsicBounds(R.drawable.bttn_icon_delete_red, 0, 0, 0);
								} else {
									bttnCurrent.setCompoundDrawablesWithIntrinsicBounds(R.drawable.bttn_icon_delete, 0, 0, 0);
								}
								break;
							}
							m_lvMessageList.invalidateViews();
							return;
						}
					} else if (m_eActionMode == globals.eActionModes.ACTING) {
						// Waehrend einer laufenden Aktion fragen, ob sie
						// abgebrochen werden soll
						IStopNetworking isn = null;
						switch (m_eMessageAction) {
						case DELETE:
							isn = m_msgActionDeleteEntry;
							break;
						case MARK_AS_VIEWED:
						case MARK_AS_UNVIEWED:
							isn = m_msgActionChangeViewedStatus;
							break;
						case FORWARD:
							com.Renrivo.android.Helpers.Logger.enter(m_eMessageAction.name() + " und eActionModes.ACTING duerfen eigentlich nicht gemeinsam auftreten!");
							return;
						case MOVE:
							com.Renrivo.android.Helpers.Logger.enter(m_eMessageAction.name() + " und eActionModes.ACTING duerfen eigentlich nicht gemeinsam auftreten!");
							return;
						default:
							com.Renrivo.android.Helpers.Logger.e("eMessageAction nicht implementiert: " + m_eMessageAction.name());
							return;
						}
						// Pauses sending until the stop question is answered.
						m_fContinueAction = false;
						com.Renrivo.android.Helpers.StaticMethodsLocal.showStopActionQuestion(m_eMessageAction, isn, m_settings, m_handler, MainView.this, m_oclStopActing);
					} else {
						// Outside any mode the click opens the message, after loading has stopped.
						dismissProgressAnimAsync();
						stopNetworking();
						showDetails(nSRPos, parsedMessage);
						showOrHideFooter();
					}
				}
			}
		}
	}

	private class MessageListOnItemLongClickListenerClass implements AdapterView.OnItemLongClickListener {
		private class MessageListLongClickDialogClickListenerClass implements android.content.DialogInterface.OnClickListener {
			private Message m__currentMessage = null;

			public MessageListLongClickDialogClickListenerClass(Message _currentMessage) {
				com.Renrivo.android.Helpers.Logger.enter();
				m__currentMessage = _currentMessage;
			}

			@Override
			public void onClick(DialogInterface _dialog, int _nWhich) {
				com.Renrivo.android.Helpers.Logger.enter();
				// The message is added to the action set before the choice, so the actions run
				// through the same one-at-a-time path as the action bar.
				m_setMessagesToActOnSRPos.add(m__currentMessage.tMinSRValues.SRPos);

				// Items 0 and 1 are sent at once, so the user is told the request went to the
				// server; item 2 shows the move targets first.
				if (_nWhich != 2) {
					com.Renrivo.android.Helpers.StaticMethodsLocal.showRequestHasBeenSentToTheServerAsync(m_settings, MainView.this);
				}
				switch (_nWhich) {
				case 0:
					if (m_msgActionChangeViewedStatus == null) {
						m_msgActionChangeViewedStatus = new MsgActionChangeViewedStatus(MainView.this);
					}
					// Viewed messages get marked unviewed and the other way round.
					if (m__currentMessage.tMinSRValues.isViewed()) {
						m_eMessageAction = globals.eMessageActions.MARK_AS_UNVIEWED;
					} else {
						m_eMessageAction = globals.eMessageActions.MARK_AS_VIEWED;
					}
					changeNextMessageViewedStatus();
					break;
				case 1:
					if (m_msgActionDeleteEntry == null) {
						m_msgActionDeleteEntry = new MsgActionDeleteEntry(MainView.this);
					}
					deleteNextMessage();
					break;
				case 2:
					if (m_msgActionMoveMessages == null) {
						m_msgActionMoveMessages = new MsgActionMoveMessages(MainView.this, m_msgActionMoveMessagesPath, m_alMessageToMove);
					}
					// The move list gets this message.
					m_alMessageToMove.add(m__currentMessage);
					initMoveMessages();
					break;
				default:
					break;
				}
			}
		}

		@Override
		public boolean onItemLongClick(AdapterView<?> _parent, View _view, int _nPosition, long _lId) {
			com.Renrivo.android.Helpers.Logger.enter();
			boolean fOk = false;
			// Long clicks work only outside any mode and with an archive shown; ticker, feeds and
			// display types 4 and 7 get no menu.
			if (_nPosition >= 0 && m_currentArchive != null && m_eActionMode == globals.eActionModes.OFF) {
				if (!(_view.getTag() instanceof ViewHolderMessageList)) {
					com.Renrivo.android.Helpers.Logger.e("Das Tag war nicht vom Typ ViewHolder!");
					fOk = false;
				} else {
					ViewHolderMessageList viewHolderMessageList = (ViewHolderMessageList) _view.getTag();
					Message messageCurrent = viewHolderMessageList.currentMessage;
					boolean fIsViewed = messageCurrent.tMinSRValues.isViewed();

					// Fuer Ticker, Feeds und displayAs 4/7 nicht ermoeglichen:
					if (m_eBottomButtonPressed == MainView.eBottomButtons.TICKER || TextUtils.equals(messageCurrent.fromPath, "system\\feeds") || messageCurrent.displayAs == 4 || messageCurrent.displayAs == 7) {
						fOk = false;
					} else {
						// A null adapter means no menu for this message.
						m_messageListLongClickDialogAdapter = com.Renrivo.android.Helpers.StaticMethodsLocal.createMessagesLongClickDialogAdapter(MainView.this, m_settings, fIsViewed, isFoundPath());
						if (m_messageListLongClickDialogAdapter == null) {
							fOk = false;
						} else {
							AlertDialog.Builder adb = new AlertDialog.Builder(MainView.this);
							adb.setAdapter(m_messageListLongClickDialogAdapter, new MessageListLongClickDialogClickListenerClass(messageCurrent));
							AlertDialog ad = adb.create();
							ad.show();
							fOk = true;
						}
					}
				}
			} else {
				fOk = false;
			}
			return fOk;
		}
	}

	private class MessagesChangedBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context _context, Intent _i) {
			com.Renrivo.android.Helpers.Logger.enter();
			// -99 marks a missing extra; any missing number drops the broadcast.
			boolean fUpdate = _i.getBooleanExtra("_fUpdate", false);
			int nNewInDbCount = _i.getIntExtra("_nNewInDbCount", -99);
			int nError = _i.getIntExtra("_nError", -99);
			int nHttpResponseCode = _i.getIntExtra("_nHttpResponseCode", -99);
			int nTotalEntryCount = _i.getIntExtra("_nTotalEntryCount", -99);
			int nUnreadMessages = _i.getIntExtra("_nUnreadMessages", -99);
			String strFromPath = _i.getStringExtra("INTENT_EXTRA_NAME_FROM_PATH");

			if (nNewInDbCount == -99 || nError == -99 || nHttpResponseCode == -99 || nTotalEntryCount == -99 || nUnreadMessages == -99) {
				return;
			} else {
				broadcastFromNotifierService(fUpdate, nNewInDbCount, nError, nHttpResponseCode, nTotalEntryCount, nUnreadMessages, strFromPath);
			}
			// The refresh time and list are updated and the progress bar hidden after each
			// complete broadcast.
			PullToRefreshStaticMethods.updateRefreshingTime(m_currentArchive, m_settings, m_PullToRefreshListView);
			if (m_messageCursorAdapter != null) {
				m_messageCursorAdapter.notifyDataSetChanged();
			}
			if (m_pbProgress != null) {
				m_pbProgress.setVisibility(View.GONE);
			}
		}
	}

	private class MoveMessagesOnClickListnerClass implements DialogInterface.OnClickListener {
		@Override
		public void onClick(DialogInterface _dialog, int _nWhich) {
			com.Renrivo.android.Helpers.Logger.enter();
			// Move has no confirmation step.
			initMoveMessages();
		}
	}

	/**
	 * Called back from page script as window.MyJavaScriptInterface, on the WebView's bridge
	 * thread; the web view is only touched on the UI thread, through m_handler.
	 */
	protected class MyJavaScriptInterfaceClass {
		/**
		 * The page script calls these methods on a thread other than the UI thread, so each load
		 * is posted to m_handler.
		 */
		private void loadUrlAsync(final String _strUrl) {
			m_handler.post(new Runnable() {
				public void run() {
					m_webview.loadUrl(_strUrl);
				}
			});
		}

		public void checkIfPcVersion(String _strHtml) {
			com.Renrivo.android.Helpers.Logger.enter();
			// Each method returns at once while a native list is shown, so a page still loading in
			// the background changes nothing.
			if (m_eViewState == globals.eViewStates.MESSAGE_LIST || m_eViewState == globals.eViewStates.FOLDERS_NATIVE) {
				return;
			}
			// Seite ohne getWAVersion: als Version 1000 behandeln
			if (_strHtml.toLowerCase().contains("<body>\n1\n") && _strHtml.toLowerCase().contains("getwaversion") == false) {
				// A page body starting with a line '1' without getWAVersion is treated as version
				// 1000, which getWAVersion refuses.
				getWAVersion("1000");
			}
		}

		public void getPageName(String _strPageName) {
			com.Renrivo.android.Helpers.Logger.enter();
			if (m_eViewState == globals.eViewStates.MESSAGE_LIST || m_eViewState == globals.eViewStates.FOLDERS_NATIVE) {
				return;
			}
			// Starts a chain: the page name leads to isStartPage, which asks for the version and
			// rotation, and rotation asks for the toolbar items.
			m_strPageName = StaticMethods.replaceHtmlChars(_strPageName);
			// Konfiguration wird als Server Konfiguration angezeigt
			if (m_strPageName.equals("Konfiguration") || m_strPageName.equals("Configuration")) {
				m_strPageName = "Server " + m_strPageName;
			}

			loadUrlAsync("javascript:window.MyJavaScriptInterface.isStartPage(isStartPage())");
		}

		public void isStartPage(String _strIsStartPage) {
			com.Renrivo.android.Helpers.Logger.enter();
			if (m_eViewState == globals.eViewStates.MESSAGE_LIST || m_eViewState == globals.eViewStates.FOLDERS_NATIVE) {
				return;
			}
			// '1' marks the start page; any other text clears the flag.
			m_fIsStartPage = _strIsStartPage.equalsIgnoreCase("1");
			loadUrlAsync("javascript:window.MyJavaScriptInterface.getWAVersion(getWAVersion())");
			loadUrlAsync("javascript:window.MyJavaScriptInterface.canRotatePage(canRotatePage())");
		}

		public void canRotatePage(String _strCanRotatePage) {
			// The rotation answer is not evaluated; it only leads on to the toolbar items.
			loadUrlAsync("javascript:window.MyJavaScriptInterface.getToolbarItems(getToolbarItems())");
		}

		public void getToolbarItems(String _strToolbarItems) {
			com.Renrivo.android.Helpers.Logger.enter();
			if (m_eViewState == globals.eViewStates.MESSAGE_LIST || m_eViewState == globals.eViewStates.FOLDERS_NATIVE) {
				return;
			}
			// The items reach the buttons through updateTopBarButtons on the UI thread.
			m_strToolbarItems = StaticMethods.replaceHtmlChars(_strToolbarItems);

			updateTopBarButtonsAsync();
		}

		public void getWAVersion(String _strVersionNumber) {
			com.Renrivo.android.Helpers.Logger.enter();
			if (m_eViewState == globals.eViewStates.MESSAGE_LIST || m_eViewState == globals.eViewStates.FOLDERS_NATIVE) {
				return;
			}
			m_strVersionNumber = _strVersionNumber;
			if (_strVersionNumber != null && _strVersionNumber.length() > 0) {
				// Versions below 1003 stop the page and lead to the wrong-version message;
				// Integer.valueOf throws on a non-numeric text.
				if (Integer.valueOf(m_strVersionNumber).intValue() < 1003) {
					if (m_webview != null)
						m_webview.stopLoading();
					m_fWrongVersion = true;
					if (m_fSplashStillRunning == false) {
						showWrongVersionScreen();
					}
				}
			}
		}
	}
	
	private class MyWebChromeClientClass extends WebChromeClient{
		@Override
		public void onReceivedTitle(WebView _view, String _strTitle) {
			// Any title other than 'David Client Web' counts as a failed load, unless the app
			// stopped the load itself or a negative web view error code is already set.
			Logger.enter();
			// set title
			if (m_eViewState == globals.eViewStates.MESSAGE_LIST || m_eViewState == globals.eViewStates.FOLDERS_NATIVE)
				return;
			
			MainView.this.setTitle(_strTitle);
			Logger.d("----- original URL: --- ", m_webview.getOriginalUrl() + " --- " + getUrl());

			if (_strTitle != null && _strTitle.compareTo("David Client Web") == 0)
				setWebViewErrorCode(0);

			// The code 1 marks the title error; a later correct title clears it again.
			if ((m_nWebViewErrorCode >= 0) && (_strTitle != null && _strTitle.compareTo("David Client Web") != 0) && !m_fStoppedLoading)
			{
				setWebViewErrorCode(1);
				
				m_webview.stopLoading();

				if (m_settings.language.equalsIgnoreCase("eng"))
					m_strDSMessage = "The David Web Client page could not be loaded. Please check your internet connection and login data respectively.";
				else
					m_strDSMessage = "Die Seite des David Web Clients konnte nicht geladen werden. Bitte überprüfen Sie die Internetverbindung bzw. Ihre Zugangsdaten.";

				handleError(true);
			}
		}

		@Override
		public void onProgressChanged(WebView _view, int _newProgress) {
			Logger.v("Progress: " + _newProgress);
			if (m_eViewState == globals.eViewStates.MESSAGE_LIST || m_eViewState == globals.eViewStates.FOLDERS_NATIVE)
				return;
			
			// At 100 the progress bar and splash screen end. The first finished page after a start
			// checks that it is on the server and whether it is the mobile client version; every
			// finished page is asked for its name.
			if (_newProgress == 100) {
				// stop progress bar
				dismissProgressAnim();
				StaticMethodsLocal.broadcastSplashScreenEnd(m_handler);
				try {
					if (m_fRightAfterPrefChange) {
						if (!getUrl().contains(m_settings.serverIp)) {
							m_webview.stopLoading();
							setWebViewErrorCode(1);

							if (m_settings.language.equalsIgnoreCase("eng"))
								m_strDSMessage = "The David Web Client page could not be loaded. Please check your internet connection and login data respectively.";
							else
								m_strDSMessage = "Die Seite des David Web Clients konnte nicht geladen werden. Bitte überprüfen Sie die Internetverbindung bzw. Ihre Zugangsdaten.";

							handleError(true);
							return;
						}

						String strUrl = "javascript:window.MyJavaScriptInterface.checkIfPcVersion('<head>'+document.getElementsByTagName('html')[0].innerHTML+'</head>');";
						_view.loadUrl(strUrl);
					}

					m_webview.loadUrl("javascript:window.MyJavaScriptInterface.getPageName(getPageName())");

					m_fRightAfterPrefChange = false;
				} catch (Exception _e) {
					Logger.e(" " + _e.getMessage());
				}
			}
		}

		@Override
		public boolean onJsAlert(WebView _webview, String _strUrl,
				String _strMessage, final JsResult _jsResult) {
			Logger.enter();
			// In native lists the alert returns true without a dialog; otherwise the message shows
			// natively and its OK confirms the page's alert.
			if (m_eViewState == globals.eViewStates.MESSAGE_LIST || m_eViewState == globals.eViewStates.FOLDERS_NATIVE)
				return true;
			
			AlertDialog msg = new AlertDialog.Builder(MainView.this)
				.setTitle(" david" + (char)
						174)
				.setMessage(_strMessage)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						_jsResult.confirm();
					}
				})
				.setCancelable(false)
				.create();
			msg.show();
			dismissProgressAnimAsync();
			return true;
		}

		@Override
		public boolean onJsConfirm(WebView _view, String _strUrl, String _strTexte,
                final JsResult _jsResult) {
			Logger.enter();
			// In native lists the confirm returns true without a dialog.
			if (m_eViewState == globals.eViewStates.MESSAGE_LIST || m_eViewState == globals.eViewStates.FOLDERS_NATIVE)
				return true;

			String strTitle;
			String strOkButtonText;
			String strCancelButtonText;
			String strMessage;
			/*
			 * Search order:
			 * 1. Parameter::_strTexte
			 * 2. Parameter::_strUrl
			 * 3. Default
			 */
			if (_strTexte != null && _strTexte.length() > 0) {
				// The text may hold 'title|ok|cancel|message'; with fewer than four parts the
				// first is the title and the second the message, e.g. 'Delete?|Really?' gives
				// title 'Delete?' and default buttons.
				if (!_strTexte.contains("|")) {
					strTitle = (_strUrl != null) ? _strUrl : "";
					strOkButtonText = "OK";
					strCancelButtonText = (m_settings.language.equalsIgnoreCase("eng") ? "Cancel" : "Abbrechen");

					strMessage = _strTexte;
				} else {
					String[] strTexte = _strTexte.split("\\|");
					if (strTexte.length < 4) {
						strTitle = strTexte.length > 0 ? strTexte[0] : "";
						strOkButtonText = "OK";
						strCancelButtonText = (m_settings.language.equalsIgnoreCase("eng") ? "Cancel" : "Abbrechen");

						strMessage = strTexte.length > 1 ? strTexte[1] : "";
					} else {
						strTitle = strTexte[0];
						strOkButtonText = strTexte[1];
						strCancelButtonText = strTexte[2];

						strMessage = strTexte[3];
					}
				}
			} else {
				strTitle = (_strUrl != null) ? _strUrl : "";
				strOkButtonText = "OK";
				strCancelButtonText = (m_settings.language.equalsIgnoreCase("eng") ? "Cancel" : "Abbrechen");

				strMessage = "";
			}

			AlertDialog.Builder adb = new AlertDialog.Builder(MainView.this);
			adb.setTitle(strTitle);
			adb.setPositiveButton(strOkButtonText, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					_jsResult.confirm();
				}
			});
			adb.setNegativeButton(strCancelButtonText, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					_jsResult.cancel();
				}
			});
			// Back counts as cancel, so the page always gets an answer.
			adb.setOnCancelListener(new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface dialog) {
					_jsResult.cancel();
				}
			});
			adb.setMessage(strMessage);
			adb.create();
			adb.show();
			return true;
		}
	}

	private class MyWebViewClientClass extends WebViewClient{
		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
			// Any certificate error cancels the load.
			handler.cancel();
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView _webview, String _strUrl) {
			Logger.enter();

			if (_strUrl.startsWith("wtai://wp/")) {
				if (_strUrl.startsWith("wtai://wp/mc;")) {
					// clicking on telephone numbers
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("tel:" + _strUrl.substring("wtai://wp/mc;".length())));
					startActivity(intent);
					return true;
				} else if ((_strUrl.startsWith("wtai://wp/sd;")) || (_strUrl.startsWith("wtai://wp/ap;"))) {
					return true;
				}
			} else if (_strUrl.startsWith("mailto:")) {
				// Opens the compose screen with the address; every "mailto:" in the URL and any
				// parameters after "?" are removed.
				Intent i = new Intent().setClassName(David.m_theApplicationContext, NewMessageView.class.getName());
		        i.putExtra("Action",globals.eRequestedActions.NEW_EMAIL.ordinal());
		        // Every 'mailto:' in the URL and any parameters after '?' are removed, leaving the
		        // address.
		        i.putExtra("AddressTo",_strUrl.replace("mailto:", "").replaceFirst("\\?.*", ""));
		        i.putExtra("INTENT_EXTRA_NAME_FROM_PATH","in");
				startActivityForResult(i,7);
				return true;
			} else if (_strUrl.startsWith("geo:") || _strUrl.startsWith("tel:")) {
				// geo and tel links are ignored.
				return true;
			}

			// All other links load in this web view.
			_webview.loadUrl(_strUrl);
			return true;
		}
		
		@Override
		public void onReceivedHttpAuthRequest(WebView _webview, HttpAuthHandler _httpAuthHandler, String _strHost, String _strRealm) {
			Logger.enter();
			// catch http-auth-requests
			if (_strHost == null || m_settings.serverIp == null || !_strHost.equalsIgnoreCase(m_settings.serverIp.trim())) {
				// account credentials are only handed to the configured server
				_httpAuthHandler.cancel();
				return;
			}
			// Stored credentials are used only when the handler allows it; otherwise account
			// selection opens with an authentication error.
			if (_httpAuthHandler.useHttpAuthUsernamePassword()) {
				_httpAuthHandler.proceed(m_settings.userName,m_settings.password);
			}else {
				Logger.e("Authenifizierung fehlgeschlagen!!!");
				_httpAuthHandler.cancel();
				if (m_settings.language.equalsIgnoreCase("eng"))
					startSelectAccountActivity(true,"The authentification failed. Please check your account data.", true);
				else
					startSelectAccountActivity(true,"Die Authentifizierung ist fehlgeschlagen. Bitte überprüfen Sie Ihre Kontoangaben.", true);
			}
		}

		@Override
		public void onReceivedError(WebView _webview, int _nWebViewErrorCode, String _strDescription, String _strFailingUrl) {
			Logger.enter();
			// In native lists web view errors are ignored.
			if (m_eViewState == globals.eViewStates.MESSAGE_LIST || m_eViewState == globals.eViewStates.FOLDERS_NATIVE)
				return;

			dismissProgressAnim();
			// Web view error codes are negative, so after the first error further errors and
			// titles are not reported until the code goes back to 0.
			if (m_nWebViewErrorCode >= 0) {
				setWebViewErrorCode(_nWebViewErrorCode);

				if (m_settings.language.equalsIgnoreCase("eng"))
					m_strDSMessage = "The following error occured while loading the page:\n" + _strDescription + "\n";
				else
					m_strDSMessage = "Beim Laden der Seite ist der folgende Fehler augetreten:\n" + _strDescription + "\n";

				handleError(true);
			}
		}

		@Override
	 	public void onPageStarted(WebView _view, String _strUrl, Bitmap _bmFavicon) {
			Logger.enter();
			Logger.v("Started loading " + _strUrl);
			// The stripped URL decides on ownapp handling; the full URL is kept for reloads.
			String strUrl = stripUrl(_strUrl);

			m_fStoppedLoading = false;

			// In INBOX_FAKE a page heading for the inbox index of the user's archive is caught:
			// the URL is decoded, lowercased and stripped of markers and flags, compared with the
			// expected inbox URL, and the native inbox tab is pressed instead.
			if (m_eViewState == globals.eViewStates.INBOX_FAKE) {
				String strUrlDecoded = URLDecoder.decode(_strUrl).toLowerCase().replace("!", "").replace("?", "").replace("&", "").replace(' ', '+').replace("noreload=1", "").replace("ownapp=1", "").replace("\tnoreload=0", "").replace("ownapp=0", "");
				String strReferer = "";

				if(m_settings.ssl)
					strReferer = "https://";
				else
					strReferer = "http://";

				strReferer += m_settings.serverIp;
				strReferer += ":";
				strReferer += m_settings.port;
				strReferer += "/";
				strReferer += m_settings.getUserArchive();
				strReferer += "/in/ceindex.htm";
				strReferer = strReferer.toLowerCase().replace(' ', '+');
				if (strReferer.equalsIgnoreCase(strUrlDecoded)) {
					Logger.d("Lets go back to inbox...");
					m_fBackToInboxFromFake = true;
					m_webview.stopLoading();
					m_bttnMainBottomInbox.performClick();
					return;
				}
			}

			// .apd pages load as they are.
			if (strUrl.contains(".apd/")) {
				// in diesem Falle wird kein ownapp=1 gebraucht!
			} else if (strUrl.indexOf("http") == 0) {
				// URLs with noreload or ownapp, images and foreign hosts are not reloaded; a
				// foreign page is opened in an external viewer and the web view goes back, unless
				// an error is pending or the first page has not finished.
				if (_strUrl.toLowerCase().contains("noreload") || !_strUrl.contains(m_settings.serverIp) || _strUrl.toLowerCase().contains("ownapp") || _strUrl.toLowerCase().contains(".gif") || _strUrl.toLowerCase().contains(".png")) {
					// foreign pages are opened outside of the app
					if (!strUrl.contains(m_settings.serverIp) && m_nWebViewErrorCode == 0 && !m_fErrorToShow && !m_fRightAfterPrefChange) {
						m_fStoppedLoading = true;
						_view.stopLoading();
						if(m_webview.canGoBack())
		                        m_webview.goBack();
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(_strUrl));
						try
						{
							startActivity(intent);
						}
						catch (ActivityNotFoundException e)
						{
						}
					}
					return;
				}

				// Other server pages are reloaded with ownapp=1, e.g. '/x.htm' becomes
				// '/x.htm?ownapp=1' and '/x.htm?a=1' becomes '/x.htm?a=1&ownapp=1'.
				Logger.d("Reloading page with ownapp=1: " + _strUrl);
				m_fStoppedLoading = true;
				m_webview.stopLoading();
				if (_strUrl.contains("?"))
	                m_webview.loadUrl(_strUrl + "&ownapp=1");
				else
	                m_webview.loadUrl(_strUrl + "?ownapp=1");
			}
		}

		@Override
	 	public void onLoadResource(WebView _view, String _strUrl) {
			Logger.enter();
			Logger.v("Loading " + _strUrl);
			// Every resource load closes the search bar.
			toggleSearchBar(true); // Versteckt die Suchleiste beim laden der zweiten bzw. jeder weiteren Seite.
			String strUrl = stripUrl(_strUrl);

			if (strUrl.contains(".apd/")) {
				// in diesem Falle wird kein ownapp=1 benötigt!
			} else if (strUrl.indexOf("http") == 0) {
				// archive.ini unpresses all tabs.
				if (strUrl.toLowerCase().contains("archive.ini")) {
					// Vor dem Start der neuen Seite den untersten Button wieder unpressed machen:
					m_bttnMainBottomTicker.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.bttn_icon_ticker, 0, 0);
					m_bttnMainBottomTicker.setBackgroundResource(R.drawable.tabbar_non_pressed);

					m_bttnMainBottomInbox.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.bttn_icon_eingang, 0, 0);
					m_bttnMainBottomInbox.setBackgroundResource(R.drawable.tabbar_non_pressed);

					m_bttnMainBottomCalendar.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.bttn_icon_kalender, 0, 0);
					m_bttnMainBottomCalendar.setBackgroundResource(R.drawable.tabbar_non_pressed);

					m_bttnMainBottomFoldersNative.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.bttn_icon_ordner, 0, 0);
					m_bttnMainBottomFoldersNative.setBackgroundResource(R.drawable.tabbar_non_pressed);

					m_bttnMainBottomMore.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.bttn_icon_mehr, 0, 0);
					m_bttnMainBottomMore.setBackgroundResource(R.drawable.tabbar_non_pressed);
				} else if (strUrl.contains(".htm")) {
					// The first .htm load after an inbox redirect is stopped and the flag cleared.
					if (m_fBackToInboxFromFake) {
						m_webview.stopLoading();
						m_fBackToInboxFromFake = false;
						return;
					}

					// Pages, not images, disable the top buttons until the page sends its toolbar
					// items.
					if(!strUrl.contains(".gif") && !strUrl.contains(".png")) disableTopBarButtons();

					// Vor dem Start der neuen Seite den untersten Button wieder unpressed machen:
					if (!strUrl.contains(".gif") && !strUrl.contains(".png")) {
						m_bttnMainBottomTicker.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.bttn_icon_ticker, 0, 0);
						m_bttnMainBottomInbox.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.bttn_icon_eingang, 0, 0);
						m_bttnMainBottomCalendar.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.bttn_icon_kalender, 0, 0);
						m_bttnMainBottomFoldersNative.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.bttn_icon_ordner, 0, 0);
						m_bttnMainBottomMore.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.bttn_icon_mehr, 0, 0);

						m_bttnMainBottomTicker.setBackgroundResource(R.drawable.tabbar_non_pressed);
						m_bttnMainBottomInbox.setBackgroundResource(R.drawable.tabbar_non_pressed);
						m_bttnMainBottomCalendar.setBackgroundResource(R.drawable.tabbar_non_pressed);
						m_bttnMainBottomFoldersNative.setBackgroundResource(R.drawable.tabbar_non_pressed);
						m_bttnMainBottomMore.setBackgroundResource(R.drawable.tabbar_non_pressed);

						String strCurrentUrl = stripUrl(_strUrl.toLowerCase());

						// The calendar page draws the calendar tab pressed.
						if (strCurrentUrl.contains("/cal/ceindex.htm")) {
							m_bttnMainBottomCalendar.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.bttn_icon_kalender_pressed, 0, 0);
							m_bttnMainBottomCalendar.setBackgroundResource(R.drawable.tabbar_pressed);
						} else if (strCurrentUrl.contains("/serverclient_cewebtree.htm") || strCurrentUrl.contains("/serverclient_cegetunread.htm")) {
							Logger.e("Alter FolderView im WebView wurde angesprungen!");
						}
					}
					// Pages, not images, show the progress bar, which onPageFinished hides.
					if (!_strUrl.contains(".gif") && !_strUrl.contains(".png")) showProgressAnim();
				}
			}
		}

		@Override
		public void onPageFinished(WebView _view, String _strUrl) {
			Logger.enter();
			Logger.v("Finished loading page " + _strUrl);

			// Native lists keep their own progress bar state.
			if (m_eViewState == globals.eViewStates.MESSAGE_LIST || m_eViewState == globals.eViewStates.FOLDERS_NATIVE)
				return;

			dismissProgressAnim();
		}
	}
   

   private class TopLeftButtonOnClickListenerClass implements View.OnClickListener
   { 

      @Override
      public void onClick(View v)
      {
         Logger.enter();
         
         // In move mode the button cancels the move; otherwise, with the drawer closed, it ends a
         // local search or opens the search dialog.
         if( m_fStateMoveMessages )
         {
            switchToMessageList();
            resetActionMode();
         }
         else if( m_sdNewMessages.isOpened() == false)
         {
            if( m_fLocalSearchInProgress )
               resetSearchMode();
            else
               triggerAppropriateSearch();
         }
      }
   }
   

   private class TopRightButtonOnClickListenerClass implements View.OnClickListener
   {
      public void onClick( View _v )
      {
         Logger.enter();
         // The tag holds the item the button was given by updateTopBarButtons.
         Button bttnPressed = ( Button ) _v;
         ButtonProperties buttonProperties = (ButtonProperties) bttnPressed.getTag();
         

         // In the message list any button pauses a running action and asks whether to stop it.
         if (m_eViewState == eViewStates.MESSAGE_LIST)
         {
            // The running action decides which network action the stop question controls.
            if (m_eActionMode == eActionModes.ACTING)
            {  
               IStopNetworking stoppable;
               switch( m_eMessageAction )
               {
                  case DELETE:
                     stoppable = m_msgActionDeleteEntry;
                     break;
                  case MARK_AS_UNVIEWED:
                  case MARK_AS_VIEWED:
                     stoppable = m_msgActionChangeViewedStatus;
                     break;
                  case MOVE:
                     stoppable = m_msgActionMoveMessages;
                     break;
                  case FORWARD:
                     return;
                  default:
                     Logger.e( "eMessageAction nicht implementiert: " + m_eMessageAction.name() );
                     return;
               }

               m_fContinueAction = false;
               StaticMethodsLocal.showStopActionQuestion( m_eMessageAction, stoppable, m_settings, m_handler, MainView.this, m_oclStopActing );
            }
            else
            {
               String strButtonName = buttonProperties.getButtonName();
               
               // New resets selection and toggles the new-message drawer.
               if ( strButtonName.equalsIgnoreCase( "btnNew" ))
               {
                  resetActionMode();
                  m_sdNewMessages.animateToggle();
               }
               else if ( (strButtonName.equalsIgnoreCase( "btnAction" )) )
               {
                  // Selection needs at least one stored message; the button toggles between
                  // selection and normal mode.
                  if ( m_nNumberOfMessagesInDBForArchive > 0 )
                  {
                     if (m_eActionMode == eActionModes.SELECTING)
                     {
                        resetActionMode();
                     }
                     else
                     {
                        m_eActionMode = eActionModes.SELECTING;

                        showActionBar();
                        
                        handlePullToRefreshSettings();
                         
                        m_lvMessageList.invalidateViews();
                           
                        dismissProgressAnimAsync();
                        stopNetworking();
                     }
                  }
               }
               else
               {
                     Logger.e("nicht unterstuetzter TopRightButton-Name in der Inbox!");
                     resetActionMode();
                     dismissProgressAnimAsync();
                     stopNetworking();
               }
            }
         }
         else if (m_eViewState == eViewStates.FOLDERS_NATIVE)
         {
            // In the folder list a button ends move mode and returns to the list.
            if (m_eActionMode != eActionModes.OFF)
            {
               switchToMessageList();
               resetActionMode();
            }
            else
            {
               Logger.toImplement("TopRightButtons im FOLDERS_NATIVE View behandeln! (gibts das ueberhaupt?)");
            }
            
         }
         else
         {
            // On web pages drop-down buttons open a choice list whose index is passed to the
            // page's openDropDownIndex.
            if( buttonProperties.isDropDownButton())
            {
               AlertDialog.Builder adb = new AlertDialog.Builder( MainView.this );
               adb.setTitle( buttonProperties.getButtonName() );
               adb.setSingleChoiceItems( buttonProperties.getDropDownFields(), -1, new DialogInterface.OnClickListener()
               {
                  public void onClick( DialogInterface dialog, int item )
                  {
                     dialog.cancel();
                     m_webview.loadUrl( "javascript:openDropDownIndex(" + String.valueOf( item ) + ")" );
                  }
               } );
               AlertDialog alert = adb.create();
               alert.show();
            }
            else
            {
               // Save shows the progress bar until the page has loaded.
               if ( buttonProperties.getButtonName().compareTo( "btnSave" ) == 0 )
               {
                  showProgressAnimAsync();
               }

               // Other buttons run the page's toolbar action by index.
               doToolbarButtonAction( buttonProperties.getButtonIndex() );
            }
         }
      }
   }
   
 
   private class UpdateArchiveFromDBBroadcastReceiver extends BroadcastReceiver
   {

      @Override
      public void onReceive( Context _context, Intent _intent )
      {
         Logger.enter();
         
         // Reloads one archive's counts from the database. -1 and a null path mark missing extras.
         final long lArchiveFromPath = _intent.getLongExtra( "_lArchiveId", -1L );
         final String strFromPath = _intent.getStringExtra( "_strFromPath" );
         
         if( lArchiveFromPath == -1 )
         {
            Logger.e("Keine ArchiveId im broadcast!");
         }
         else if( strFromPath == null )
         {
            Logger.e("Kein FromPath im broadcast!");
         }
         else
         {
            ArchiveTreeItem modifiedArchive = m_rootArchive.getSubArchiveByFromPathHierarchically( strFromPath );
            
            if( modifiedArchive == null )
            {
               Logger.e("modifiedArchive wurde im ArchiveTree nicht gefunden!");
            }
            else
            {

               final IntegerContainerClass iccEntryCount = new IntegerContainerClass();
               final IntegerContainerClass iccUnreadCount= new IntegerContainerClass();
               // The counts are read by archive id; an error is only logged.
               final ROError ro_err = m_dbOperations.getEntryCount( lArchiveFromPath, iccEntryCount, iccUnreadCount );
               
               if( ro_err != null )
               {
                  Logger.e(ro_err.getFullMessage());
               }
               else
               {
                  modifiedArchive.m_nEntryCount = iccEntryCount.intValue;
                  modifiedArchive.m_nUnreadCount= iccUnreadCount.intValue;
                  
                        // Screen parts change only when it is the current archive, compared by id
                        // with null equal to null.
                        if( ( m_currentArchive != null ) && (m_currentArchive.m_lArchiveId == null ? modifiedArchive.m_lArchiveId == null : m_currentArchive.m_lArchiveId.equals(modifiedArchive.m_lArchiveId)))
                        {
                           PullToRefreshStaticMethods.setListFooterText( m_currentArchive, 
                                                                           m_nNumberOfMessagesInDBForArchive, 
                                                                           m_settings, 
                                                                           m_tvInboxViewLoadNextRows, 
                                                                           m_tvInboxViewStatus, 
                                                                           m_PullToRefreshListView );
                           
                           if (( m_eViewState == eViewStates.FOLDERS_NATIVE) && ( m_lvFolderList != null ))
                           {
                              m_lvFolderList.invalidateViews();
                           }
                           else if (( m_eViewState == eViewStates.MESSAGE_LIST) && ( m_lvMessageList != null ))
                           {
                              m_lvMessageList.invalidateViews();
                           }
                           
                           // The footer follows the new counts.
                           showOrHideFooter();
                                             
                        }
               }
            }
         }
      }
   }
}
