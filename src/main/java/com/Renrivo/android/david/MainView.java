package com.Renrivo.android.david;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SlidingDrawer;
import android.widget.TextView;
import android.widget.ViewAnimator;
import com.Renrivo.android.Helpers.AntiPrell;
import com.Renrivo.android.Helpers.ArchiveTreeComparer;
import com.Renrivo.android.Helpers.DBOperations;
import com.Renrivo.android.Helpers.Logger;
import com.Renrivo.android.Helpers.NetworkStateChangedBroadcastReceiver;
import com.Renrivo.android.Helpers.NewItemsSimpleArrayAdapter;
import com.Renrivo.android.Helpers.Preferences;
import com.Renrivo.android.Helpers.SlidingDrawerManager;
import com.Renrivo.android.Helpers.StaticMethodsLocal;
import com.Renrivo.android.Helpers.TitleTextView;
import com.Renrivo.android.OnAnythingListners.ISwitchAccountOCL;
import com.Renrivo.android.basis.ArchiveTreeItem;
import com.Renrivo.android.basis.Message;
import com.Renrivo.android.basis.Settings;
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
import com.Renrivo.android.interfaces.IFolderListOnClickListenerGenerator;
import com.Renrivo.android.interfaces.IIsBackgroundDataEnabled;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Main screen activity. It implements the callback interfaces itself, so background actions, the
 * version check, account switching and network changes all report back to this single instance.
 */
public class MainView extends Activity implements ICallbackEntryListAction, ICallbackFullVersionChecker, ICallbackMsgActionDeleteEntry, ISwitchAccountOCL, ICallbackActionSetMsgAsViewed, SlidingDrawerManager.ICreateNewMessageItem, IIsBackgroundDataEnabled, IFolderListOnClickListenerGenerator, IFolderListButtonOnClickListener, ICallbackNetworkStateChanged, ICallbackActionMove, ICallbackSnapShotUri, ICallbackMsgActionPutMsg {

  /**
   * Non-static inner receiver, because it reads the error state of the activity that registered
   * it.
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
   * UNKNOWN is the start value of m_eBottomButtonPressed, before any bottom button has been
   * chosen.
   */
  private enum eBottomButtons {
    TICKER,
    INBOX,
    CALENDAR,
    FOLDERS,
    UNKNOWN
  }

  /**
   * These fields are static, so they are shared by every MainView instance and keep their values
   * when the activity is recreated in the same process. Anything stored here outlives a single
   * screen.
   */
  private static Set<Integer> m_setMessagesToActOnSRPos = null;
  private static globals.eActionModes m_eActionMode = globals.eActionModes.OFF;
  private static DBOperations m_dbOperations = null;
  private static Long m_lFeedsArchiveId = null;
  private static ArchiveTreeItem m_currentArchive = null;
  /**
   * Because this is static, the last chosen bottom button carries over to a new instance instead
   * of resetting to UNKNOWN.
   */
  private static eBottomButtons m_eBottomButtonPressed = eBottomButtons.UNKNOWN;

  private Message m_ScanMessage;
  private boolean m_fSelectAccountShowMessage;
  private MsgActionChangeViewedStatus m_msgActionChangeViewedStatus;
  private MsgActionDeleteEntry m_msgActionDeleteEntry;
  private MsgActionMoveMessages m_msgActionMoveMessages;
  private String m_strSelectAccountMessage;

  private boolean m_fSplashStillRunning = true;
  private ViewAnimator m_vfMain;

  private WebView m_webview = null;
  /**
   * Created while the activity is being constructed, so it is bound to the main thread's looper.
   * Runnables posted through it run on the UI thread.
   */
  private Handler m_handler = new Handler();
  private boolean m_fDSIsFatalError = false;
  private String m_strDSMessage = "";
  private String m_strDSTitle = "";
  private Preferences m_preferences = null;
  private String m_strVersionNumber;
  /**
   * Zero means no WebView error. Any other value makes the splash receiver close the splash screen
   * right away.
   */
  private int m_nWebViewErrorCode = 0;

  private TitleTextView m_ttvViewTitle = null;
  private ImageView m_ivMainTopLeftBack = null;
  private Button m_bttnViewTopLeftOverlay = null;
  /**
   * Created up front, so this list is never null and callers only need to check whether it is
   * empty.
   */
  private List<Button> m_bttnlMainTopRight = new ArrayList<Button>();

  private Button m_bttnMainBottomTicker = null;
  private Button m_bttnMainBottomInbox = null;
  private Button m_bttnMainBottomCalendar = null;
  private Button m_bttnMainBottomFoldersNative = null;
  private Button m_bttnMainBottomMore = null;

  private ProgressBar m_pbProgress = null;

  private String m_strPageName = "";
  private boolean m_fIsStartPage = false;

  private String m_strToolbarItems = "btnNew";
  private boolean m_fRightAfterPrefChange = true;
  private boolean m_fStoppedLoading = false;

  private RelativeLayout m_rlSearchBar = null;
  private TextView m_etSearchBox = null;

  private boolean m_fWrongVersion = false;
  private boolean m_fProgressDialogShown = false;

  /**
   * Stays null until an entry list action is created, so it must be checked before use.
   */
  private MsgActionEntryList m_msgActionEntryList = null; 

  private FullVersionChecker m_checkVersion = null;

  private String m_msgActionMoveMessagesPath = null;

  private Settings m_settings = null;
  private ArchiveTreeItem backTo = null;

  private int m_nNumberOfMessagesInDBForArchive = 0;

  private MessageCursorAdapter m_messageCursorAdapter = null;
  private Cursor m_messageCursor = null;

  private ListView m_lvMessageList = null;
  private ListView m_lvFolderList = null;

  private View m_footerView = null;

  private globals.eViewStates m_eViewState = globals.eViewStates.MESSAGE_LIST;

  private boolean m_fErrorToShow = false;

  private TextView m_tvInboxViewLoadNextRows = null;

  private TextView m_tvInboxViewStatus = null;

  private DialogInterface.OnClickListener m_oclDelete = null;
  private DialogInterface.OnClickListener m_oclChangeViewStatus = null;
  private DialogInterface.OnClickListener m_oclForward = null;
  private DialogInterface.OnClickListener m_oclMove = null;
  private DialogInterface.OnClickListener m_oclStopActing = null;

  private boolean m_fContinueAction = true;

  private int m_nUnhandledMessagesCount = 0;

  private boolean m_fBackToInboxFromFake = false;

  private MessagesChangedBroadcastReceiver m_broadcastReceiverMessagesChanged = null;
  private FolderListChangedBroadcastReceiver m_broadcastReceiverFolderListChanged = null;
  private int m_nCallsToGetSubArchives = 0;
  private boolean m_fGetSubArchivesCallsSuccessful = true;
  private ArchiveContentChangedBroadcastReceiver m_broadcastReceiverArchiveContentChanged = null;
  private ArchiveMessagesListChangedBroadcastReceiver m_broadcastReceiverArchiveMessagesListChanged = null;
  private UpdateArchiveFromDBBroadcastReceiver m_broadcastReceiverUpdateArchiveFromDB = null;

  private boolean m_fDontDoAnythingOnResume = false;

  private boolean m_fLoadedInboxOnce = false;
  private boolean m_fLoadedTickerOnce = false;

  private ArchiveTreeItem m_rootArchive = null;
  private ArchiveTreeItem m_inboxArchive = null;
  private boolean m_fInboxArchiveExists = true;

  private FolderListButtonOnClickListener m_lFolderListButtonOnClickListener = null;

  private FolderListArrayAdapter m_moveViewArchiveAdapter;
  private FolderListArrayAdapter m_archivesAdapter;

  private ArrayList<ArchiveTreeItem> m_alArchives = null;
  private ArrayList<ArchiveTreeItem> m_alMoveArchives = null;
  private ArrayList<Message> m_alMessageToMove = null;
  private boolean m_fStateMoveMessages = false;
  /**
   * Starts at -2, which is neither zero nor an HTTP status. This lets it be told apart from any
   * code that is set later.
   */
  private int m_nErrorCode = -2;
  /**
   * Starts as HTTP 200 (OK), so before any response arrives the stored status is not an error
   * code.
   */
  private int m_nHttpResponseCode = 200;

  private boolean m_fShowInboxNotAccessibleToast = false;

  /**
   * Depends on field order: m_handler is declared above, so it is already set when it is passed
   * here. If this line moved above m_handler, AntiPrell would receive null. The 500 is passed to
   * AntiPrell unchanged.
   */
  private AntiPrell m_antiPrell = new AntiPrell(m_handler, 500);
  private SplashScreenStartedBroadcastReceiver m_broadcastReceiverSplashScreenStarted = null;
  private boolean m_fSelectAccountAuthenticationError = false;
  private boolean m_fStartSelectAccountActivity = false;
  private PullToRefreshListView m_PullToRefreshListView = null;
  private boolean m_fIsRefreshing = false;
  private boolean m_fAllowPullUp = false;
  private NewItemsSimpleArrayAdapter m_messageListLongClickDialogAdapter = null;
  private NewItemsSimpleArrayAdapter m_optionsMenuItemArrayAdapter = null;
  private boolean m_fStartedFromTeamChatPushNotification = false;
  private Uri m_uriCameraSnapshot = null;
  private Uri m_uriPhotoGallery = null;
  private SlidingDrawer m_sdNewMessages = null;
  private SlidingDrawerManager m_sdm = null;
  private ArchiveTreeComparer m_archiveTreeComparer = null;
  private NetworkStateChangedBroadcastReceiver m_networkStateChangedBroadcastReceiver = null;
  private MsgActionPutMsg m_msgActionPutMsg = null;
  private boolean m_bAntiDenderingListItem = true;
  private AlertDialog m_adScanSendingInProcess = null;

  // redraws the message list
  private Runnable m_updateMessageListViewTimerTask = new Runnable() {
    @Override
    public void run() {
      Logger.enter("updateMessageListViewTimerTask.run()");
      // The list view is null until it is assigned, and this runnable may run before that happens.
      // invalidateViews only redraws the rows that already exist; it does not rebuild the
      // adapter's data.
      if (m_lvMessageList != null) {
        m_lvMessageList.invalidateViews();
      }
    }
  };

  private globals.eMessageActions m_eMessageAction = globals.eMessageActions.DELETE;
  private LinearLayout m_llBottomActionBar = null;
  private NewItemsSimpleArrayAdapter m_messageChangeViewStatusDialogAdapter = null;
  private boolean m_fFolderButtonFullyPressed = true;
  private String m_strLastSearchPath = "";
  private boolean m_fSkipFirstDismissProgress = false;
  private boolean m_fLocalSearchInProgress = false;
  private String m_strSearchString = "";
  private boolean m_fServerSearchInProgress = false;
  private boolean m_fLastPullDownState = true;
  MessageListOnItemLongClickListenerClass m_oilclMessageList = null;
}
