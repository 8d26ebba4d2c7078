/*
 * Builds a two-list screen, a folder tree and a message list, in onActivityCreated. It registers
 * five broadcast receivers plus a splash receiver against the parent activity and releases them in
 * onDestroy. Opening a folder sets m_currentArchive, rebuilds the SQLite cursor in
 * updateMessageCursor and asks the server for entries. Server results and broadcasts arrive on
 * other paths and are posted through m_handler into requeryMessageCursor, which refreshes the rows
 * and the load-more footer. Delete and viewed-status batches keep their targets in
 * m_setMessagesToActOnSRPos and handle one message per callback in callbackMessageAction until the
 * set is empty, while a move sends the whole selection at once.
 */
package com.Renrivo.android.Fragments;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.format.Time;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;
import android.widget.Toast;
import com.Renrivo.android.Helpers.AnimationRunnerClass;
import com.Renrivo.android.Helpers.AntiPrell;
import com.Renrivo.android.Helpers.ButtonProperties;
import com.Renrivo.android.Helpers.DBOperations;
import com.Renrivo.android.Helpers.DateTimePicker;
import com.Renrivo.android.Helpers.IDateTimePickerCallback;
import com.Renrivo.android.Helpers.IntegerContainerClass;
import com.Renrivo.android.Helpers.InternalFileAccessor;
import com.Renrivo.android.Helpers.Logger;
import com.Renrivo.android.Helpers.NewItemsSimpleArrayAdapter;
import com.Renrivo.android.Helpers.Preferences;
import com.Renrivo.android.Helpers.SlidingDrawerManager;
import com.Renrivo.android.Helpers.StaticMethods;
import com.Renrivo.android.Helpers.StaticMethodsLocal;
import com.Renrivo.android.MessageDialog.MessageDialogActivity;
import com.Renrivo.android.ReturnObjects.RO;
import com.Renrivo.android.ReturnObjects.ROBoolean;
import com.Renrivo.android.ReturnObjects.ROError;
import com.Renrivo.android.basis.Archive;
import com.Renrivo.android.basis.ArchiveTreeItem;
import com.Renrivo.android.basis.Message;
import com.Renrivo.android.basis.Settings;
import com.Renrivo.android.david.AddressView;
import com.Renrivo.android.david.David;
import com.Renrivo.android.david.FolderListArrayAdapter;
import com.Renrivo.android.david.FolderListButtonOnClickListener;
import com.Renrivo.android.david.FragmentLayout;
import com.Renrivo.android.david.R;
import com.Renrivo.android.david.ScheduleView;
import com.Renrivo.android.david.TaskView;
import com.Renrivo.android.david.ViewHolderMessageList;
import com.Renrivo.android.david.globals;
import com.Renrivo.android.eingangsbuch.MsgActionChangeViewedStatus;
import com.Renrivo.android.eingangsbuch.MsgActionDeleteEntry;
import com.Renrivo.android.eingangsbuch.MsgActionEntryList;
import com.Renrivo.android.eingangsbuch.MsgActionMoveMessages;
import com.Renrivo.android.interfaces.IActionBar;
import com.Renrivo.android.interfaces.IArchiveShowContent;
import com.Renrivo.android.interfaces.ICallbackActionMove;
import com.Renrivo.android.interfaces.ICallbackActionSetMsgAsViewed;
import com.Renrivo.android.interfaces.ICallbackEntryListAction;
import com.Renrivo.android.interfaces.ICallbackMsgActionDeleteEntry;
import com.Renrivo.android.interfaces.IFolderListButtonOnClickListener;
import com.Renrivo.android.interfaces.IFolderListOnClickListener;
import com.Renrivo.android.interfaces.IFolderListOnClickListenerGenerator;
import com.Renrivo.android.interfaces.IStopNetworking;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.handmark.pulltorefresh.library.PullToRefreshStaticMethods;

import java.net.HttpURLConnection;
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
 * Fragment that lists messages and archive folders, opens the selected message in the right pane
 * or a separate activity, and receives the callbacks of the list, delete, move and viewed actions.
 *
 * Message list screen: shows the current archive, runs local and server searches, and drives the
 * move and viewed-status actions. The fields marked static are shared by every instance of this
 * fragment.
 */
public class MessageListFragment extends Fragment implements ICallbackEntryListAction, ICallbackMsgActionDeleteEntry, IArchiveShowContent, ICallbackActionSetMsgAsViewed, IFolderListOnClickListenerGenerator, IFolderListButtonOnClickListener, ICallbackActionMove {

	// ------------------------------------------------------------------------------
	// new class definitions STARTS here
	// ------------------------------------------------------------------------------

    /**
     * Clears the splash flag and runs the error handling once the splash screen is done.
     */
    private class SplashScreenIsDoneBroadcastReceiver extends BroadcastReceiver {
        /**
         * Errors raised while the splash screen is up are only stored, because
         * handleError(boolean) ignores them while m_fSplashStillRunning is true. Clearing the flag
         * before calling handleError lets any pending error surface now.
         */
        @Override
        public void onReceive(Context _context, Intent _intent) {
            m_fSplashStillRunning = false;
            handleError();
        }
    }
    
    /**
     * Handles the update-all-list-views broadcast by posting to m_handler, so the requery and both
     * invalidations run on the handler's thread instead of inside onReceive.
     */
    private class UpdateListViewsBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context _context, Intent _intent) {
			Logger.enter();
			
			m_handler.post(new Runnable() {
		        @Override
		        public void run() {
		        	// requeryMessageCursor posts another runnable of its own, so the cursor is
		        	// reloaded one handler turn after the two invalidations below have already
		        	// run.
		        	requeryMessageCursor();
		            m_lvFolderList.invalidateViews();
		            m_lvMessageList.invalidateViews();
		        }
		    });
		}
    };
    
    /**
     * Picks which of the two progress bars showProgressAnim reveals. setTopBarButtonsGravity sets
     * it to the side the top buttons leave free.
     */
    private enum eProgressBarLocations {
    	LEFT,
    	RIGHT
    };
    
	/**
	 * Saved in the instance state by ordinal and read back with values()[ordinal], so reordering
	 * or inserting constants changes what a restored fragment shows. SUB is chosen for folders at
	 * level 2 or deeper, and ARCHIVES while the folder tree is visible.
	 */
	private enum eShowModes {
		SHOW_MESSAGES_LIST_MAIN, 
		SHOW_MESSAGES_LIST_SUB,  
		SHOW_ARCHIVES
	};

    // ------------------------------------------------------------------------------
    // new class definitions ENDS here
    // ------------------------------------------------------------------------------


	// ------------------------------------------------------------------------------
	// new member variable declarations STARTS here
	// ------------------------------------------------------------------------------

    private static MessageCursorAdapter m_messageCursorAdapter = null;
    /**
     * Like the other static fields below, this belongs to the class rather than to an instance. A
     * fragment recreated after a configuration change therefore finds the previous cursor, adapter
     * and folder lists, and onActivityCreated reuses them when saved state exists. The cursor is
     * closed before each replacement in updateMessageCursor and again in onDestroy.
     */
    private static Cursor m_messageCursor = null;
    /**
     * SRPos values of the messages picked for the current action. The chain reads one at a time
     * and removes it when its server callback arrives, so an empty set means the batch is
     * finished.
     */
    private static Set<Integer> m_setMessagesToActOnSRPos = null;
    /**
     * OFF normally, SELECTING while rows show checkboxes, and ACTING while a batch runs. Row
     * rendering, row clicks, long clicks and the top buttons all branch on this value.
     */
    private static globals.eActionModes m_eActionMode = globals.eActionModes.OFF;
    /**
     * m_rootArchive is the node whose sub archives fill the folder list. m_currentArchive is the
     * folder whose messages are listed. m_tmpArchive keeps the folder that was open when a server
     * search replaced it with the found folder, and resetSearchModeAsync clears it.
     */
    private static ArchiveTreeItem m_rootArchive = null;
    private static ArchiveTreeItem m_currentArchive = null;
    private static ArchiveTreeItem m_tmpArchive = null;
    /**
     * Backing list of m_archivesAdapter. refillFolderListView clears and refills it in place and
     * then invalidates the list view.
     */
    private static ArrayList<ArchiveTreeItem> m_alArchives = null;

    private FolderListArrayAdapter m_archivesAdapter;
    private IActionBar m_iActionBar;
    /**
     * Adapter over m_alMoveArchives. switchToFoldersNative puts it into m_lvFolderList while
     * m_fStateMoveMessages is true, and resetActionMode puts the normal adapter back.
     */
    private FolderListArrayAdapter m_moveViewArchiveAdapter;
    /**
     * These three action objects are created on first use and then kept. Each runs its network
     * work and reports back through one of the callback interfaces this fragment implements.
     */
    private MsgActionChangeViewedStatus m_msgActionChangeViewedStatus;
    private MsgActionDeleteEntry m_msgActionDeleteEntry;
    private MsgActionMoveMessages m_msgActionMoveMessages;
    private String m_strVersionNumber;
    
    /**
     * Set to false once the splash screen is done.
     */
    private boolean m_fSplashStillRunning = true;
    
    /**
     * The no-argument Handler binds to the looper of the thread that constructs the fragment.
     * Every async helper and all broadcast handling in this class routes UI work through it.
     */
    private Handler m_handler = new Handler();
    
    /**
     * Content of the next message dialog. The handleError variants fill title and text. The fatal
     * flag makes showMessage open the dialog for a result, and it makes onResume skip its normal
     * refresh.
     */
    private boolean m_fDSIsFatalError = false;
    private String m_strDSMessage = "";
    private String m_strDSTitle = "";
    
    private Preferences m_preferences = null;
    
    /**
     * This is a reference to the parent activity
     */
    private FragmentActivity m_parentActivity = null;
    
    /**
     * This is a reference to this message list fragment
     */
    private MessageListFragment m_thisMessageListFragment = null;
    
    /**
     * List with the top buttons
     */
    private List<Button> m_bttnlTop = new ArrayList<Button>();
    
    /**
     * Progress bars
     */
    private ProgressBar m_pbProgressLeft = null;
    private ProgressBar m_pbProgressRight = null;
    
    /**
     * Page label, chosen by the settings language in onActivityCreated.
     */
    private String m_strPageName = "";
    
    private boolean m_fCanRotatePage = false;
    
    private boolean m_fIsStartPage = false;
    
    /**
     * Pipe-separated names of the top buttons, such as "btnUpdate|btnSearch|btnAction|btnNew".
     * updateTopBarButtons splits the string onto the four buttons, and onSaveInstanceState stores
     * it.
     */
    private String m_strToolbarItems = "";
    
    /**
     * The search bar
     */
    private RelativeLayout m_rlSearchBar = null;
    
    /**
     * The search box
     */
	private TextView m_etSearchBox = null;

	/**
	 * True while one of the two progress bars is shown. It stops showProgressAnim from acting
	 * twice and tells dismissProgressAnim that there is something to hide.
	 */
	private boolean m_fProgressDialogShown = false;
    
    /**
     * Created lazily by createMsgActionEntryList and reused for every page fetch. Its results come
     * back in callbackEntryList.
     */
    private MsgActionEntryList m_msgActionEntryList = null;
    
	/**
	 * A Boolean flag for the messages moving action
	 */
	private boolean m_fStateMoveMessages = false;
    
    /**
     * Global settings object. Its fromPath follows the open folder and is saved through
     * saveSettingsPath whenever a folder is opened.
     */
    private Settings m_settings = null;
    
    /**
     * Number of messages stored locally for m_currentArchive. It is compared with the archive's
     * server entry count to decide whether the load-more footer is shown, and it is refreshed on
     * every requery.
     */
    private int m_nNumberOfMessagesInDBForArchive = 0;
    
    /**
     * SRPos of the message last clicked or last taken from the action set. showDetails passes it
     * to the address, schedule and task activities.
     */
    private int m_nSRPos = 0;
    
    private ListView m_lvMessageList = null;
    private ListView m_lvFolderList = null;
    /**
     * Footer row, inflated once in onActivityCreated. The hide and show helpers receive it
     * together with its two text views.
     */
    private View m_footerView = null;
    /**
     * MESSAGE_LIST or FOLDERS_NATIVE. The broadcast receivers check it to choose which list to
     * refresh and whether an error should be reported.
     */
    private globals.eViewStates m_eViewState = globals.eViewStates.MESSAGE_LIST;
    /**
     * Set when an error message is pending. handleError(boolean) consumes it once the splash
     * screen is gone, and showMessage clears it.
     */
    private boolean m_fErrorToShow = false;
    private TextView m_tvInboxViewLoadNextRows = null;
    private TextView m_tvInboxViewStatus = null;

    /**
     * click listeners for each of the actions of the long click context menu.
     */
    private DialogInterface.OnClickListener m_oclDelete = null;
    private DialogInterface.OnClickListener m_oclChangeViewStatus = null;
    private DialogInterface.OnClickListener m_oclForward = null;
    private DialogInterface.OnClickListener m_oclMove = null;
    private DialogInterface.OnClickListener m_oclStopActing = null;
    
    /**
     * Cleared when the stop question is shown, so callbackMessageAction does not start the next
     * message. m_oclStopActing sets it again when the user chooses to continue.
     */
    private boolean m_fContinueAction = true;
    
	/**
	 * Messages of the current batch whose action failed. The count goes to the done message and is
	 * reset to 0 when a new batch starts.
	 */
	private int m_nUnhandledMessagesCount = 0;
	
	private MessagesChangedBroadcastReceiver m_broadcastReceiverMessagesChanged = null;
	
	/**
	 * This is used to access the database
	 */
	private DBOperations m_dbOperations = null;
	
	private SplashScreenIsDoneBroadcastReceiver m_broadcastReceiverSplashScreenIsDone = null;
    
	private FolderListChangedBroadcastReceiver m_broadcastReceiverFolderListChanged = null;
	
	/**
	 * Sub archive list retrieval
	 */
	private int m_nCallsToGetSubArchives = 0;
	/**
	 * Logical AND of the success flags of all sub-archive broadcasts since the call counter last
	 * reached zero. It is reset to true once that result has been reported.
	 */
	private boolean m_fGetSubArchivesCallsSuccessful = true;
	
	private ArchiveMessagesListChangedBroadcastReceiver m_broadcastReceiverArchiveMessagesListChanged = null;
	private UpdateListViewsBroadcastReceiver m_broadcastReceiverUpdateListViews = null;
	private UpdateArchiveFromDBBroadcastReceiver m_broadcastReceiverUpdateArchiveFromDB = null;
    
    /**
     * Flag that indicates that the next resume should do nothing
     */
    private boolean m_fDontDoAnythingOnResume = false;
	
	/**
	 * Flat list of move targets built by fillArchiveTreeForMove, each entry a clone of an archive
	 * node.
	 */
	private ArrayList<ArchiveTreeItem> m_alMoveArchives = null;
	/**
	 * Messages picked for a move. During selection it is kept in step with
	 * m_setMessagesToActOnSRPos, and it is handed whole to the move action.
	 */
	private ArrayList<Message> m_alMessageToMove = null;
	
	/**
	 * Important parameters for the move action.
	 */
	private String m_msgActionMoveMessagesPath = null;
	/**
	 * Folder to return to when a move ends or is aborted. returnToLastView writes it back into
	 * m_currentArchive and into the fromPath of both settings objects.
	 */
	private ArchiveTreeItem backTo = null;
	
	/**
	 * This holds the error number for the connection
	 */
	private int m_nErrorCode = -2;
	
	/**
	 * The HTTP response code fetched from the current network error
	 */
	private int m_nHttpResponseCode = 200;
	
	private boolean m_fShowInboxNotAccessibleToast = false;
    
    /**
     * Debounce for the update button with a 500 ms window: canIContinue and startAntiPrell gate
     * repeated taps, and onDestroy calls cleanUp.
     */
    private AntiPrell m_antiPrell = new AntiPrell(m_handler, 500);
    
    /**
     * The inflater saved in onCreateView.
     */
    private LayoutInflater m_inflater = null;
    
    /**
     * Top buttons of the MessageListFragment
     */
    private ImageButton m_bttnBackToInbox = null;

    /**
     * Row holding the four top buttons. In the folder view it is set INVISIBLE rather than GONE,
     * so it keeps its space.
     */
    private LinearLayout m_llTopButtons = null;

    /**
     * Transaction used by showDetails. It is replaced after each early commit, because a
     * FragmentTransaction cannot be committed twice.
     */
    private FragmentTransaction m_ft = null;

    /**
     * Pull-to-refresh wrapper around m_lvMessageList. Pulling down reloads the open folder, and
     * pulling up fetches older entries.
     */
    private PullToRefreshListView m_PullToRefreshListView = null;
    /**
     * Set by showProgressAnim. dismissProgressAnim calls onRefreshComplete only when this flag is
     * set, then clears it.
     */
    private boolean m_fIsRefreshing = false;
    /**
     * Mirrors the footer state and is passed to the pull-to-refresh helpers, which use it to allow
     * or forbid pulling up.
     */
    private boolean m_fAllowPullUp = false;
    private NewItemsSimpleArrayAdapter m_messageListLongClickDialogAdapter = null;
    /**
     * Single long-click listener reused across folder changes. getOilclMessageList creates it
     * once.
     */
    private MessageListOnItemLongClickListenerClass m_oilclMessageList = null;
    /**
     * Debounce flag for row clicks. It is false for 500 ms after a click and is set back by a
     * Timer thread.
     */
    private boolean m_bAntiDenderingListItem = true;
    private eShowModes m_eShowMode = eShowModes.SHOW_MESSAGES_LIST_MAIN;
    /**
     * Redraws the message list every minute.
     */
    private Runnable m_updateMessageListViewTimerTask = new Runnable() {
        @Override
        public void run() {
            Logger.enter("updateMessageListViewTimerTask.run()");
            if (m_lvMessageList != null) m_lvMessageList.invalidateViews();
            m_handler.postDelayed(this, 60 * 1000);
        }
    };
    /**
     * Action chosen last from the action bar, the long-click menu or the view-status dialog. It
     * decides which network action the chain, the stop question and resetActionMode work with.
     */
    private globals.eMessageActions m_eMessageAction = globals.eMessageActions.DELETE;
	private NewItemsSimpleArrayAdapter m_messageChangeViewStatusDialogAdapter = null;
	private eProgressBarLocations m_eProgressBarLocation = eProgressBarLocations.RIGHT;
    
	/**
	 * Folder the user was in before the last server search; it is sent along with the search
	 * request. The found folder itself is never stored here.
	 */
	private String m_strLastSearchPath = "";
	/**
	 * When set, the next dismissProgressAnim leaves the bars visible and only clears the flag.
	 * callbackEntryList also clears it when a page comes back empty, so that result does hide the
	 * bar.
	 */
	private boolean m_fSkipFirstDismissProgress = false;
	
	/**
	 * Search state. A local search filters the DB cursor with m_strSearchString, and a server
	 * search fills the found folder. m_fLastPullDownState keeps the pull-down permission so it can
	 * be restored when the search ends.
	 */
	private boolean m_fLocalSearchInProgress = false;
	private String m_strSearchString = "";
	private boolean m_fServerSearchInProgress = false;
	private boolean m_fLastPullDownState = true;

    // ------------------------------------------------------------------------------
    // new member variable declarations ENDS here
    // ------------------------------------------------------------------------------


    // ------------------------------------------------------------------------------
    // overridden methods STARTS here
    // ------------------------------------------------------------------------------
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	// als erstes speichern wir den inflater
        m_inflater = inflater;
    	
    	// Inflate the layout for this fragment
        View messageListView = inflater.inflate(R.layout.message_list_fragment, container, false);
        
    	return messageListView;
	}

	// ***************************************************************************************************************************
	// Start Lifecycle Methoden
	// ***************************************************************************************************************************

	@Override
	public void onActivityCreated(Bundle _savedInstanceState) {

		Logger.enter();

		super.onCreate(_savedInstanceState);

		// Without saved state the shared root archive is dropped. With saved state the toolbar
		// string and the show mode come back, the mode by its ordinal.
		if (_savedInstanceState == null) {
			m_rootArchive = null;
		} else {
			if (_savedInstanceState.containsKey("m_strToolbarItems")) {
				m_strToolbarItems = _savedInstanceState.getString("m_strToolbarItems");
			}
			m_eShowMode	= eShowModes.values()[_savedInstanceState.getInt("m_eShowMode")];
		}

		m_preferences = new Preferences(David.m_theApplicationContext);

		m_dbOperations = new DBOperations();
		// The DB stays open for the life of the fragment. Every cursor, count and archive lookup
		// below is read through it.
		m_dbOperations.openDb();
		
		m_settings = StaticMethodsLocal.getGlobalSettings();

		createMsgActionEntryList();
		// After a restore the shared adapter is reused, so the list keeps its rows. Otherwise a
		// new adapter wraps the shared cursor, which may still be null until a folder is opened.
		if (_savedInstanceState == null || m_messageCursorAdapter == null || m_messageCursor == null) {
			m_messageCursorAdapter = new MessageCursorAdapter(David.m_theApplicationContext, R.layout.inbox_row, m_messageCursor, new String[] {}, new int[] {});
		}

		// getView() returns the layout inflated in onCreateView, so this method depends on
		// onCreateView having returned it.
		m_PullToRefreshListView = (PullToRefreshListView) this.getView().findViewById(R.id.lvMessageList);
		m_PullToRefreshListView.setDisableScrollingWhileRefreshing(false);

		m_lvMessageList = m_PullToRefreshListView.getRefreshableView();
		// The shared touch listener is given the pull-to-refresh view. It is installed on both
		// lists and later on every row view.
		David.m_onTouchListner.setPullToRefreshListView(m_PullToRefreshListView);
		m_lvMessageList.setOnTouchListener(David.m_onTouchListner);
		m_lvMessageList.setOnItemClickListener(new MessageListOnItemClickListenerClass());
		setOnItemLongClickListner();

		// Uses the inflater saved in onCreateView, with the list as parent but not attached to it.
		m_footerView = m_inflater.inflate(R.layout.inbox_footer_row, m_lvMessageList, false);
		m_tvInboxViewLoadNextRows = (TextView) m_footerView.findViewById(R.id.tvInboxViewLoadNextRows);
		m_tvInboxViewStatus = (TextView) m_footerView.findViewById(R.id.tvInboxViewStatus);

		m_lvMessageList.setFooterDividersEnabled(false);
		m_lvMessageList.setDividerHeight(0);
		m_lvMessageList.setTextFilterEnabled(true);
		try {
			if (m_messageCursorAdapter.getCount() >= 0) {
				m_lvMessageList.setAdapter(m_messageCursorAdapter);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		m_lvMessageList.setVisibility(View.VISIBLE);
		StaticMethods.setOverScrollMode(m_lvMessageList);

		hideFooter();
		
		m_lvFolderList = (ListView) this.getView().findViewById(R.id.lvFolderList);
		m_lvFolderList.setOnTouchListener(David.m_onTouchListner);

		m_lvFolderList.setFooterDividersEnabled(false);
		m_lvFolderList.setDividerHeight(0);
		m_lvFolderList.setTextFilterEnabled(false);

		// Same reuse rule as for the adapter: the static folder lists survive only when saved
		// state exists.
		if (_savedInstanceState == null || m_alArchives == null) {
			m_alArchives = new ArrayList<ArchiveTreeItem>();
		}
		// One button listener serves both folder adapters, and this fragment is passed as the
		// generator of per-row click listeners.
		FolderListButtonOnClickListener folderListButtonOnClickListener = new FolderListButtonOnClickListener(this);
		m_archivesAdapter = new FolderListArrayAdapter(David.m_theApplicationContext,
													   R.layout.folder_list_row,
													   m_alArchives,
													   folderListButtonOnClickListener,
													   this);
		m_lvFolderList.setAdapter(m_archivesAdapter);
		if (_savedInstanceState == null || m_alMoveArchives == null) {
			m_alMoveArchives = new ArrayList<ArchiveTreeItem>();
		}
		m_moveViewArchiveAdapter = new FolderListArrayAdapter(David.m_theApplicationContext,
															  R.layout.folder_list_row,
															  m_alMoveArchives,
															  folderListButtonOnClickListener,
															  this);
		// The move selection always starts empty, even after a restore.
		m_alMessageToMove = new ArrayList<Message>();

		StaticMethods.setOverScrollMode(m_lvFolderList);
		m_parentActivity = this.getActivity();
		m_thisMessageListFragment = this;

		// Each receiver is registered on the parent activity for its action string and released in
		// onDestroy through the matching helper.
		m_broadcastReceiverMessagesChanged = StaticMethods.registerBroadcastReceiver(m_parentActivity, "com.Renrivo.android.david.BroadcastMessages.BM_MESSAGES_CHANGED", new MessagesChangedBroadcastReceiver());

		m_broadcastReceiverFolderListChanged = StaticMethods.registerBroadcastReceiver(m_parentActivity, "com.Renrivo.android.david.BroadcastMessages.BM_FOLDER_LIST_CHANGED", new FolderListChangedBroadcastReceiver());

		m_broadcastReceiverArchiveMessagesListChanged = StaticMethods.registerBroadcastReceiver(m_parentActivity, "com.Renrivo.android.david.BroadcastMessages.BM_ARCHIVE_MESSAGES_LIST_CHANGED", new ArchiveMessagesListChangedBroadcastReceiver());

		m_broadcastReceiverUpdateListViews = StaticMethods.registerBroadcastReceiver(m_parentActivity, "com.Renrivo.android.david.BroadcastMessages.BM_UPDATE_ALL_LIST_VIEWS", new UpdateListViewsBroadcastReceiver());

		m_broadcastReceiverUpdateArchiveFromDB = StaticMethods.registerBroadcastReceiver(m_parentActivity, "com.Renrivo.android.david.BroadcastMessages.BM_UPDATE_ARCHIVE_FROM_DB", new UpdateArchiveFromDBBroadcastReceiver());

		registerSplashScreenIsDoneBroadcastReceiver();

		// A new selection set on every creation. Because the field is static, this also drops any
		// selection left by an earlier instance.
		m_setMessagesToActOnSRPos = new HashSet<Integer>();
		m_pbProgressLeft = (ProgressBar) this.getView().findViewById(R.id.pbProgressLeft);
		m_pbProgressRight = (ProgressBar) this.getView().findViewById(R.id.pbProgressRight);

		// Reads m_iActionBar, so setActionBarCallback must have been called before the activity is
		// created.
		prepareActionBar();

		m_llTopButtons = (LinearLayout) this.getView().findViewById(R.id.llTopButtons);
		m_llTopButtons.setVisibility(View.VISIBLE);

		m_bttnlTop.add((Button) this.getView().findViewById(R.id.bttnTop_0));
		m_bttnlTop.add((Button) this.getView().findViewById(R.id.bttnTop_1));
		m_bttnlTop.add((Button) this.getView().findViewById(R.id.bttnTop_2));
		m_bttnlTop.add((Button) this.getView().findViewById(R.id.bttnTop_3));

		m_bttnBackToInbox = (ImageButton) this.getView().findViewById(R.id.bttnBackToInbox);
		// Widens the back button's touch area by 15 dp, converted to pixels.
		StaticMethods.enlargeHitRect(m_bttnBackToInbox, this.getView(), (int) StaticMethods.convertDipToPx(15, getResources()));
		// The back button leaves a message list and returns to the folder tree, first making the
		// top buttons visible.
		m_bttnBackToInbox.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (m_llTopButtons.getVisibility() != View.VISIBLE) {
					m_llTopButtons.setVisibility(View.VISIBLE);
				}
				dismissProgressAnimAsync();
				switchToFoldersNative();
			}
		});

		// Each button's tag holds its index and later its assigned name. The shared click listener
		// reads that name from the tag.
		for (int i = 0; i < m_bttnlTop.size(); i++) {
			m_bttnlTop.get(i).setOnClickListener(new TopButtonsOnClickListenerClass());
			m_bttnlTop.get(i).setTag(new ButtonProperties(i));
		}

		m_etSearchBox = (EditText) this.getView().findViewById(R.id.etSearchBox);
		// Every edit of the search box rebuilds the whole message cursor through
		// updateMessageCursor.
		m_etSearchBox.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence _s, int _nStart, int _nBefore, int _nCount) {
				// Wird aufgerufen, wenn beim Suchen der Text editiert wurde
				Logger.enter();
				updateMessageCursor();

			}

			@Override
			public void beforeTextChanged(CharSequence _s, int _nStart, int _nCount, int _nAfter) {
				// Wird aufgerufen, wenn ab der Position _nStart der alte Text der Laenge _nCount vor dem Editieren
				// des Textes ersetzt wird durch einen Text der Laenge _nAfter

			}

			@Override
			public void afterTextChanged(Editable _s) {
				// Wird nach dem Editieren des Textes _s aufgerufen

			}

		});

		m_PullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {

			@Override
			public void onRefresh(boolean _fIsPullDown) {

				Logger.enter();

				// Pull down: after 200 ms the open folder is reopened through a click listener at
				// position -1, which keeps m_currentArchive, with a forced entry update. A refill
				// of the folder list comes first, and other lists are told the folder content
				// changed afterwards.
				if (_fIsPullDown) {

					// Pull down
					if (m_PullToRefreshListView.isReadyForPullDown()) {

						m_handler.postDelayed(new Runnable() {

							@Override
							public void run() {

								FolderListOnClickListenerClass folderListOnClickListener = new FolderListOnClickListenerClass();
								folderListOnClickListener.setForceUpdateEntryList(true);
								folderListOnClickListener.setPosition(-1);
								refillFolderListView();
								folderListOnClickListener.onClick(null);
								StaticMethodsLocal.broadcastArchiveContentChanged(m_currentArchive.m_strFromPath, false, false);
							}
						}, 200);

						m_fErrorToShow = false;
					}
				} else {

					// Pull up
					if (m_PullToRefreshListView.isReadyForPullUp()) {
						// Pull up: fetch the next page of the current folder.
						if (m_currentArchive == null) {
							Logger.e("CurrentArchive war null!");
						} else {
							showProgressAnim();
							hideFooter();
							createMsgActionEntryList();
							if (m_msgActionEntryList == null) {
								Logger.e("-------- m_msgActionEntryList war gleich null! WARUM???");
							} else {
								int nCount = m_messageCursorAdapter.getCount();
								// Example: with entry count 120, 50 stored and maxEntry 50, there
								// are 70 unloaded and 50 to load, leaving 20, so the offset stays
								// 0. With 51 unloaded, loading 50 would leave exactly one, so the
								// offset is 1 and 51 are requested.
								int nNumberOfUnloadedMessages = m_currentArchive.m_nEntryCount - m_nNumberOfMessagesInDBForArchive;
								int nNumberOfMessagesToLoad = nNumberOfUnloadedMessages;
								if (nNumberOfMessagesToLoad > m_settings.maxEntry) {
									nNumberOfMessagesToLoad = m_settings.maxEntry;
								}
								int nOffset = 0;
								if (nNumberOfUnloadedMessages - nNumberOfMessagesToLoad == 1) {
									nOffset = 1; // Falls nur ein Eintrag fehlt, gleich mit nachladen!
								}
								// Wenn es schon Messages in der CurrentArchive gibt, dann beginne das Laden der neuen Messages
								// mit der niedrigsten SRPos aus der DB abzueglich 1
								if (nCount > 0) {
									// Continues below the lowest SRPos stored for this folder and
									// user. For example, a lowest value of 40 starts at 39; a
									// lowest value of 0 gives -1, which is raised to 0.
									int nNewPos = m_dbOperations.getLowestSRPos(m_currentArchive.m_strFromPath, m_settings.ID) - 1;
									if (nNewPos < 0) {
										nNewPos = 0;
									}
									m_msgActionEntryList.updateEntryList(nNewPos, m_settings.maxEntry + nOffset, m_currentArchive);
								} else {
									m_msgActionEntryList.updateEntryList(0, m_settings.maxEntry + nOffset, m_currentArchive);
								}
							}
						}
					}
				}
			}

		});
		m_rlSearchBar = (RelativeLayout) this.getView().findViewById(R.id.rlSearchBar);

		if (m_settings.language.equalsIgnoreCase("eng")) {
			m_strPageName = "In";
		} else {
			m_strPageName = "Eingang";
		}

		// When the settings are incomplete, the counters are zeroed and the cursor is requeried.
		if (!m_settings.isComplete()) {
			resetInbox();
		}
		
		m_oclDelete = new DeleteMessagesOnClickListnerClass();
		m_oclChangeViewStatus = new ChangeMessagesStatusOnClickListnerClass();
		m_oclForward = new ForwardMessagesOnClickListnerClass();
		m_oclMove = new MoveMessagesOnClickListnerClass();
		// Answer handler of the stop question. -1 is DialogInterface.BUTTON_POSITIVE and ends the
		// action mode. Any other button resumes with the next queued message, or ends the mode if
		// none remain.
		m_oclStopActing = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int _nWhich) {
				Logger.d("Button: " + _nWhich);
				if (_nWhich == -1) {
					resetActionMode();

				} else {
					m_fContinueAction = true;
					if (m_setMessagesToActOnSRPos.size() > 0) {
						switch (m_eMessageAction) {
						case DELETE:
							deleteNextMessage();
							break;

						case MARK_AS_VIEWED:
						case MARK_AS_UNVIEWED:
							changeNextMessageViewedStatus();
							break;

						case FORWARD:
							Logger.enter(m_eMessageAction.name() + " und eActionModes.ACTING duerfen eigentlich nicht gemeinsam auftreten!");
							break;

						// A move is not sent one message per callback; changeMoveMessages sends
						// the whole selection at once.
						case MOVE:
							changeMoveMessages();
							break;

						default:
							Logger.e("eMessageAction nicht implementiert: " + m_eMessageAction.name());
							break;
						}
					} else {
						resetActionMode();
					}
				}

			}
		};

		// Removing first ensures that only one redraw chain is pending.
		m_handler.removeCallbacks(m_updateMessageListViewTimerTask);
		m_handler.postDelayed(m_updateMessageListViewTimerTask, 60000);

		if (m_settings.language.equalsIgnoreCase("eng")) {
			TextView tvRefreshLabel = ((TextView) this.getView().findViewById(R.id.pull_to_refresh_text));
			tvRefreshLabel.setText("Pull to refresh...");
		} else {
			TextView tvRefreshLabel = ((TextView) this.getView().findViewById(R.id.pull_to_refresh_text));
			tvRefreshLabel.setText("Zum Aktualisieren ziehen...");
		}

		PullToRefreshStaticMethods.setPullToRefreshTextWithRightLanguage(m_currentArchive//
				, m_settings//
				, m_PullToRefreshListView//
				, m_tvInboxViewLoadNextRows//
				, m_tvInboxViewStatus//
				, m_nNumberOfMessagesInDBForArchive);

		// On a restore, SUB has no break and falls through into MAIN. Both therefore reach
		// switchToMessageList, and SUB also gets the back button and right-aligned buttons.
		if (_savedInstanceState != null) {
			switch (m_eShowMode) {
			case SHOW_MESSAGES_LIST_SUB :
				m_bttnBackToInbox.setVisibility(View.VISIBLE);
				setTopBarButtonsGravity(Gravity.RIGHT);
				m_llTopButtons.setVisibility(View.VISIBLE);
			case SHOW_MESSAGES_LIST_MAIN :
				switchToMessageList();
				break;
			case SHOW_ARCHIVES :
				switchToFoldersNative();
				break;
			default:
				Logger.e("Gibts nicht: " +m_eShowMode.name());
				break;
			}
			updateTopBarButtons();
		}
	}

	/**
	 * Listener of the move action. executeAction calls it directly with -1, so the target tree
	 * opens without any confirmation.
	 */
	private class MoveMessagesOnClickListnerClass implements DialogInterface.OnClickListener {

		@Override
		public void onClick(DialogInterface _dialog, int _nWhich) {
			Logger.enter();
			initMoveMessages();

		}

	}

    /**
     * When we use onSaveInstanceState, we must be sure we save all the
     * information we need to restore the instance to the position when the
     * onSaveInstanceState was called, but nothing more!
     */
    @Override
    public void onSaveInstanceState(Bundle _outState) {
        Logger.enter();
        super.onSaveInstanceState(_outState);

        //MessageList Teil
        if (m_strToolbarItems != null) {
            _outState.putString("m_strToolbarItems", m_strToolbarItems);
        }
        // The ordinal pairs with eShowModes.values() in onActivityCreated.
        _outState.putInt("m_eShowMode", m_eShowMode.ordinal());
    }

    @Override
    public void onPause() {
        Logger.enter();
        super.onPause();

        // Leaving the screen clears the shared visible flag and the current path, which onResume
        // sets again.
        David.m_fIsMainViewVisible = false;
        David.m_strCurrentArchivePath = "";

        // Wichtig, damit bei Rückkehr ins david nicht mit aktiver Suche angezeigt wird
        // (der Anwender denkt es handelt sich um eine vollständige Liste)
        toggleSearchBar(true);

        // Stops the per-minute redraw, which onResume posts again.
        m_handler.removeCallbacks(m_updateMessageListViewTimerTask);
    }

    /**
     * Will be called near the end of the life of the Activity. First it aborts
     * actions, unregisters broadcast receivers and then deletes local files.
     */
    @Override
    public void onDestroy() {
        Logger.enter();
        super.onDestroy();

        // resetActionMode only posts its cleanup, so that part runs after this method returns; the
        // action mode is set OFF directly below as well.
        resetActionMode();

        // Close cursor to avoid memory leak
        if (m_messageCursor != null && !m_messageCursor.isClosed()) {
            m_messageCursor.close();
        }

        // Release broadcast receiver to avoid leaking them:
        StaticMethods.unregisterBroadcastReceiver(m_parentActivity, m_broadcastReceiverMessagesChanged);
        StaticMethods.unregisterBroadcastReceiver(m_parentActivity, m_broadcastReceiverFolderListChanged);
        StaticMethods.unregisterBroadcastReceiver(m_parentActivity, m_broadcastReceiverArchiveMessagesListChanged);
        StaticMethods.unregisterBroadcastReceiver(m_parentActivity, m_broadcastReceiverUpdateListViews);
        StaticMethods.unregisterBroadcastReceiver(m_parentActivity, m_broadcastReceiverUpdateArchiveFromDB);
        unregisterSplashScreenIsDoneBroadcastReceiver();

        // Removes internal files whose names start with this prefix.
        InternalFileAccessor.deleteFilesStartingWith("David_file_");

        m_eActionMode = globals.eActionModes.OFF;
        m_antiPrell.cleanUp();
    }

    @Override
    public void onResume() {
        Logger.enter();
        super.onResume();

        David.m_fIsMainViewVisible = true;
        showInboxNotAccessibleToast();

        // A normal resume needs no fatal error and no skip request. Then, only while the splash
        // runs or the settings are complete, it publishes the current path (main list mode only),
        // clears notifications, restarts the timer, requeries and shows pending errors. The other
        // branch, taken after a dialog or a fatal error, only requeries and clears the skip flag.
        if (!m_fDSIsFatalError && !m_fDontDoAnythingOnResume) {
            if (m_fSplashStillRunning || m_settings.isComplete()) {
                if (m_eShowMode == eShowModes.SHOW_MESSAGES_LIST_MAIN && m_currentArchive != null && m_currentArchive.m_strFromPath != null) {
                    David.m_strCurrentArchivePath = m_currentArchive.m_strFromPath;
                } else {
                    David.m_strCurrentArchivePath = "";
                }

                hideStatusBarNotification();

                m_handler.removeCallbacks(m_updateMessageListViewTimerTask);

                requeryMessageCursor();

                m_handler.postDelayed(m_updateMessageListViewTimerTask, 60000);

                // Zeige ggf. eine Fehlermeldung
                handleError();
            }
        } else {
            requeryMessageCursor();
            m_fDontDoAnythingOnResume = false;
        }
    }

    /**
     * Only clears the flag once the splash screen is gone; nothing is shown from here.
     */
    private void showInboxNotAccessibleToast() {
        if (!m_fSplashStillRunning && m_fShowInboxNotAccessibleToast) {
            m_fShowInboxNotAccessibleToast = false;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration _newConfig) {
        super.onConfigurationChanged(_newConfig);
    }

    /**
     * Used when the settings are incomplete: zeroes the stored count and the unhandled count, then
     * requeries.
     */
    private void resetInbox() {
        m_nNumberOfMessagesInDBForArchive = 0;
        m_nUnhandledMessagesCount = 0;

        requeryMessageCursor();
    }

    @Override
    public void callbackEntryList(final int _nFromPos, final int _nLength, final int _nErrorCode, final int _nHttpResponseCode) {
        Logger.enter();
        Logger.d("_nErrorCode: " + David.getNetworkError().getNetworkErrorCodeName(_nErrorCode) + " _nHttpResponseCode: " + _nHttpResponseCode);
        m_handler.post(new Runnable() {
            @Override
            public void run() {
                // An empty page clears the skip flag, so the dismiss below really hides the bar.
                if (m_fSkipFirstDismissProgress && _nLength == 0) {
                    m_fSkipFirstDismissProgress = false;
                }

                requeryMessageCursor();

                if (_nLength >= 0) {
                    dismissProgressAnim();
                } else if (_nErrorCode != -2) {
                    handleErrorAsync(_nErrorCode, _nHttpResponseCode);
                }
            }
        });
    }

    @Override
    public void refillFolderListView() {
        Logger.enter();
        resetSearchModeAsync();

        // Normal tree: rebuilt from m_rootArchive into m_alArchives.
        if (!m_fStateMoveMessages) {
            int nFirstPos = m_lvFolderList.getFirstVisiblePosition();
            int nPreviousLength = m_alArchives.size();

            m_alArchives.clear();
            m_rootArchive.addSubArchivesToListView(m_alArchives);

            int nNewLength = m_alArchives.size();

            m_lvFolderList.invalidateViews();

            // Keeps the user near their place when rows were added. First visible row 5, with
            // growth from 10 to 14 rows, selects row 7. At the top (position 0) the list does not
            // move.
            if (nFirstPos > 0 && nPreviousLength < nNewLength) {
                m_lvFolderList.setSelection(nFirstPos + 2);
            }
        } else {
            // Move tree: rebuilt from the parent of its first row, so m_alMoveArchives must not be
            // empty when this runs.
            int nFirstPos = m_lvFolderList.getFirstVisiblePosition();
            int nPreviousLength = m_alMoveArchives.size();

            ArchiveTreeItem tempRootArchive = m_alMoveArchives.get(0).getParentArchive();
            fillArchiveTreeForMove(tempRootArchive);

            int nNewLength = m_alMoveArchives.size();

            m_lvFolderList.invalidateViews();

            if (nFirstPos > 0 && nPreviousLength < nNewLength) {
                m_lvFolderList.setSelection(nFirstPos + 2);
            }
        }
    }

    /**
     * Oeffnet oder schliesst die Suchleiste.
     *
     * @param _fForceVisibilityOff schliesst die Suchleiste in jedem Fall
     */
    private void toggleSearchBar(boolean _fForceVisibilityOff) {
        Logger.enter();
        if (m_rlSearchBar != null && m_etSearchBox != null) {
            //Suche auf leer setzen
            if (m_etSearchBox.getText().toString().length() > 0) {
                m_etSearchBox.setText("");
            }

            final InputMethodManager mgr = (InputMethodManager) David.m_theApplicationContext.getSystemService(Context.INPUT_METHOD_SERVICE);
            // The bar opens only when it is hidden, closing is not forced and the activity is not
            // locked to landscape. Every other case closes the bar and hides the keyboard.
            if (!(m_rlSearchBar.getVisibility() == View.VISIBLE) && !_fForceVisibilityOff && getActivity().getRequestedOrientation() != android.content.pm.ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                m_rlSearchBar.setVisibility(View.VISIBLE);
                m_etSearchBox.requestFocus();

                mgr.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
            } else {
                m_rlSearchBar.setVisibility(View.GONE);
                mgr.hideSoftInputFromWindow(m_etSearchBox.getWindowToken(), 0);
            }
        }
    }

    private void hideFooter() {
        Logger.enter();
        // The flag is set before the helper call because the helper receives it as an argument;
        // showFooter does the same with true.
        m_fAllowPullUp = false;
        PullToRefreshStaticMethods.hideFooter(m_footerView, m_eActionMode, m_PullToRefreshListView, m_settings, m_currentArchive, m_fAllowPullUp);
    }

    private void showFooter() {
        Logger.enter();
        m_fAllowPullUp = true;
        PullToRefreshStaticMethods.showFooter(m_footerView, m_eActionMode, m_PullToRefreshListView, m_settings, m_currentArchive, m_fAllowPullUp, m_nNumberOfMessagesInDBForArchive, m_tvInboxViewLoadNextRows, m_tvInboxViewStatus,
                m_rlSearchBar);
    }

    /**
     * Posts the error handling to m_handler, so callers on any thread can use it.
     */
    protected void handleErrorAsync() {
        m_handler.post(new Runnable() {
            @Override
            public void run() {
                handleError();
            }
        });
    }

    private void handleErrorAsync(final int _nErrorCode, final int _nHttpResponseCode) {
        m_handler.post(new Runnable() {
            @Override
            public void run() {
                handleError(_nErrorCode, _nHttpResponseCode);
            }
        });
    }

    private void showNoSupportDialogAsync(final String _strMessageKey) {
        m_handler.post(new Runnable() {
            @Override
            public void run() {
                showNoSupportDialog(_strMessageKey);
            }
        });
    }

    /**
     * Turns an error code into dialog title and text. A one-element message array keeps the
     * default title, a two-element array supplies title and text, and any other length shows
     * nothing. 13 is only logged, and -2 is treated as no error. Because the fatal flag is false,
     * handleError() ends in showMessage(false), which opens no dialog; it stops the progress bar
     * and settles the footer.
     */
    private void handleError(int _nErrorCode, int _nHttpResponseCode) {
        if (_nErrorCode == 13) {
            Logger.d("Abbruch!");
        } else {
            String[] straErrorMessage = David.getNetworkError().getNetworkErrorMessage(_nErrorCode, _nHttpResponseCode);
            if (_nErrorCode != -2) {
                m_fErrorToShow = true;
                Logger.e("_nErrorCode: " + David.getNetworkError().getNetworkErrorCodeName(_nErrorCode) + " _nHttpResponseCode: " + String.valueOf(_nHttpResponseCode));
                if (straErrorMessage.length == 1) {
                    m_strDSTitle = "david\u00ae";
                    m_strDSMessage = straErrorMessage[0] + "\n";
                } else if (straErrorMessage.length == 2) {
                    m_strDSTitle = straErrorMessage[0];
                    m_strDSMessage = straErrorMessage[1] + "\n";
                } else {
                    return;
                }

                m_fDSIsFatalError = false;
                handleError();
                return;
            }
            Logger.e("Warum wurde die Methode aufgerufen, obwohl (_nErrorCode == CONNECTION_OK) ist?");
        }
    }

    /**
     * Follows the same title and text rules, with texts from the language parser, but passes true
     * so the dialog is always opened.
     */
    private void showNoSupportDialog(String _strMessageKey) {
        m_fErrorToShow = true;
        String[] errorMessage = David.getLangParser().getTextArray(_strMessageKey);
        if (errorMessage.length == 1) {
            m_strDSTitle = "david\u00ae";
            m_strDSMessage = errorMessage[0] + "\n";
        } else if (errorMessage.length == 2) {
            m_strDSTitle = errorMessage[0];
            m_strDSMessage = errorMessage[1] + "\n";
        } else {
            return;
        }

        m_fDSIsFatalError = false;
        handleError(true);
    }

    private void handleError() {
        handleError(false);
    }

    private void handleError(boolean _fShowDialog) {
        Logger.enter();
        // Waits until the splash screen is gone; the splash receiver then picks up pending errors.
        // After a fatal error the footer is left alone.
        if (!m_fSplashStillRunning && m_fErrorToShow) {
            showMessage(_fShowDialog);
            if (!m_fDSIsFatalError) {
                showOrHideFooter();
            }
        }
    }

    private void showOrHideFooter() {
        // The footer shows while the server reports more entries than are stored, except in the
        // level-1 feeds folder. For example, 120 on the server and 50 stored shows it, while 50
        // and 50 hides it.
        if (m_currentArchive != null && m_currentArchive.m_nEntryCount > m_nNumberOfMessagesInDBForArchive
                && (m_currentArchive.m_eSpecialArchiveType != ArchiveTreeItem.eSpecialArchiveTypes.SPA_FEEDS || m_currentArchive.m_nLevel != 1)) {
            showFooter();
        } else {
            hideFooter();
        }
    }

    private void showMessage(boolean _fShowDialog) {
        Logger.enter();
        m_fErrorToShow = false;
        // An empty or null title falls back to the default title.
        if (m_strDSTitle == null || m_strDSTitle.length() <= 0) {
            m_strDSTitle = "david\u00ae";
        }

        dismissProgressAnim();
        // The dialog activity is started from a new thread. A fatal error asks for a result with
        // request code 2.
        if (m_fDSIsFatalError || _fShowDialog) {
            final Intent intent = new Intent();
            intent.setClassName(David.m_theApplicationContext, MessageDialogActivity.class.getName());
            intent.putExtra("STR_INTENT_EXTRA_MESSAGE", m_strDSMessage);
            intent.putExtra("IntentTitel", m_strDSTitle);
            intent.putExtra("LEFT_ICON_ID", android.R.drawable.ic_dialog_alert);
            Thread thread = new Thread() {
                @Override
                public void run() {
                    try {
                        if (m_fDSIsFatalError) {
                            startActivityForResult(intent, 2);
                        } else {
                            startActivity(intent);
                        }
                    } catch (Exception _e) {
                        Logger.e("Ausnahme 066_0005: ", _e);
                    }
                }
            };
            thread.start();

            // The resume that follows the dialog then only requeries and clears this flag.
            m_fDontDoAnythingOnResume = true;
        }
    }

    @Override
    public void showProgressAnimAsync() {
        m_handler.post(new Runnable() {
            @Override
            public void run() {
                showProgressAnim();
            }
        });
    }

    private void showProgressAnim() {
        Logger.enter();
        // Nothing new is shown while the pull-to-refresh header is already refreshing or a bar is
        // already up. The refreshing flag is set in every case, so dismissProgressAnim later
        // completes the pull-to-refresh.
        if (!m_PullToRefreshListView.isRefreshing() && !m_fProgressDialogShown) {
            m_fProgressDialogShown = true;

            switch (m_eProgressBarLocation) {
                case LEFT:
                    m_pbProgressRight.setVisibility(View.GONE);
                    m_pbProgressLeft.setVisibility(View.VISIBLE);
                    break;
                case RIGHT:
                    m_pbProgressLeft.setVisibility(View.GONE);
                    m_pbProgressRight.setVisibility(View.VISIBLE);
                    break;
                default:
                    Logger.e("Location nicht implementiert: " + m_eProgressBarLocation.name());
                    break;
            }

        }

        setIsRefreshing();
    }

    private void setIsRefreshing() {
        m_fIsRefreshing = true;
    }

    protected void dismissProgressAnimAsync() {
        m_handler.post(new Runnable() {
            @Override
            public void run() {
                dismissProgressAnim();
            }
        });
    }

    private void dismissProgressAnim() {
        Logger.enter();
        // One dismissal is skipped while m_fSkipFirstDismissProgress is set, and the flag is
        // cleared either way.
        if (m_fProgressDialogShown && !m_fSkipFirstDismissProgress) {
            m_pbProgressLeft.setVisibility(View.GONE);
            m_pbProgressRight.setVisibility(View.GONE);
            m_fProgressDialogShown = false;
        }

        m_fSkipFirstDismissProgress = false;

        if (m_fIsRefreshing) {
            m_fIsRefreshing = false;
            m_PullToRefreshListView.onRefreshComplete();
        }

        // In move state the refresh time is not updated, since the list shows move targets.
        if (!m_fStateMoveMessages) {
            PullToRefreshStaticMethods.updateRefreshingTime(m_currentArchive, m_settings, m_PullToRefreshListView);
        }

    }

    private void resetTopBarButtons() {
        Logger.enter();
        // Clears the text and name of every button and hides it, then re-enables all buttons
        // except the first.
        for (int i = 0; i < m_bttnlTop.size(); i++) {
            final Button bttnTmp = m_bttnlTop.get(i);
            bttnTmp.setText("");
            bttnTmp.setVisibility(View.GONE);
            ((ButtonProperties) bttnTmp.getTag()).clear();
        }
        enableTopBarButtons();
    }

    private void disableTopBarButtons() {
        Logger.enter();
        // like enableTopBarButtons this leaves the first (left) button alone, so a folder's refresh button stays usable
        for (int i = 1; i < m_bttnlTop.size(); i++) {
            final Button bttnTmp = m_bttnlTop.get(i);
            bttnTmp.setEnabled(false);
        }
    }

    private void enableTopBarButtons() {
        Logger.enter();
        // Der erste (linke) Button wird hier nicht angefasst
        for (int i = 1; i < m_bttnlTop.size(); i++) {
            final Button bttnTmp = m_bttnlTop.get(i);
            bttnTmp.setEnabled(true);
        }
    }

	
	private void updateTopBarButtons()
	{
		Logger.enter();
		

		// Once the server version check has run, a message list at the root gets only btnNew, and
		// a deeper list keeps its current string. The folder view gets no buttons, and before the
		// check only btnSearch is shown.
		if ((David.m_eServerVersionOkStatus != David.eServerVersionOkStati.NOT_RUN_YET) && (m_eViewState != globals.eViewStates.FOLDERS_NATIVE))
		{
			//Only show New button in top view (without parent)
			if ((m_currentArchive == null) || (m_currentArchive.m_parentArchive == null))
				m_strToolbarItems = "btnNew";
		}
		else if (m_eViewState == globals.eViewStates.FOLDERS_NATIVE)
			m_strToolbarItems = "";
		else
			m_strToolbarItems = "btnSearch";


		// The reset re-enables buttons 1 to 3, so the visibility test below depends only on the
		// names assigned here.
		resetTopBarButtons();

		PullToRefreshStaticMethods.setPullToRefreshTextWithRightLanguage(m_currentArchive, m_settings,m_PullToRefreshListView, m_tvInboxViewLoadNextRows, m_tvInboxViewStatus, m_nNumberOfMessagesInDBForArchive);
		
		
		if(m_strToolbarItems.length()>0)
		{
			int nButtonCount = 1;

			// Example: "btnUpdate|btnBack|btnNew" puts three names on buttons 0 to 2 and uses the
			// left, middle and right backgrounds. Names past the fourth are dropped. A string
			// without a pipe goes to button 0 alone.
			if (m_strToolbarItems.contains("|"))
			{
				String [] straToolBarItems = m_strToolbarItems.split("\\|");
				nButtonCount = straToolBarItems.length;
				
				for( int i = 0;i<straToolBarItems.length;i++)
				{
					if (i >= m_bttnlTop.size())
						break;

					String strButton = straToolBarItems[i];
					((ButtonProperties) m_bttnlTop.get(i).getTag()).set(strButton);
				}
			}
			else
				((ButtonProperties) m_bttnlTop.get(0).getTag()).set(m_strToolbarItems);

			if (nButtonCount == 1)
				m_bttnlTop.get(0).setBackgroundResource(R.drawable.bttn_bg_full);
			else if (nButtonCount == 2)
			{
				m_bttnlTop.get(0).setBackgroundResource(R.drawable.bttn_bg_links);
				m_bttnlTop.get(1).setBackgroundResource(R.drawable.bttn_bg_rechts);
			}
			else if (nButtonCount == 3)
			{
				m_bttnlTop.get(0).setBackgroundResource(R.drawable.bttn_bg_links);
				m_bttnlTop.get(1).setBackgroundResource(R.drawable.bttn_bg_mitte);
				m_bttnlTop.get(2).setBackgroundResource(R.drawable.bttn_bg_rechts);
			}
			else // 4 buttons
			{
				m_bttnlTop.get(0).setBackgroundResource(R.drawable.bttn_bg_links);
				m_bttnlTop.get(1).setBackgroundResource(R.drawable.bttn_bg_mitte);
				m_bttnlTop.get(2).setBackgroundResource(R.drawable.bttn_bg_mitte);
				m_bttnlTop.get(3).setBackgroundResource(R.drawable.bttn_bg_rechts);
			}

			//Iterate through all top buttons. Those which should not be shown are set to GONE. The others will be set correctly below.
			for (Button bttnCurrent : m_bttnlTop)
			{
				ButtonProperties buttonProperties = (ButtonProperties) bttnCurrent.getTag();
				// A button becomes visible only when a name was assigned and the button is
				// enabled; buttons without a name are hidden.
				if (buttonProperties.isActive())
				{
					if (bttnCurrent.isEnabled())
						bttnCurrent.setVisibility(android.view.View.VISIBLE);
					
					// Uniform horizontal padding from resources. The send icon gets 5 dp less on
					// the right.
					int nPadding = (int)getResources().getDimension(R.dimen.text_buttons_left_right_padding);
					bttnCurrent.setPadding(nPadding, 0,nPadding, 0);

					// If this button is a dropdown button
					if (buttonProperties.isDropDownButton())
					{
						// Button Text
						bttnCurrent.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
						bttnCurrent.setText(buttonProperties.getButtonName());
					}
					else
					{
						bttnCurrent.setText("");
						//Button Icon
						if (buttonProperties.getButtonName().equalsIgnoreCase("btnSave"))
							bttnCurrent.setCompoundDrawablesWithIntrinsicBounds(R.drawable.bttn_icon_save, 0, 0, 0);
						else if (buttonProperties.getButtonName().equalsIgnoreCase("btnNew"))
							bttnCurrent.setCompoundDrawablesWithIntrinsicBounds(R.drawable.bttn_icon_new, 0, 0, 0);
						else if (buttonProperties.getButtonName().equalsIgnoreCase("btnSend"))
						{
							bttnCurrent.setPadding(nPadding, 0,nPadding-(int)(5*getResources().getDisplayMetrics().density), 0);
							bttnCurrent.setCompoundDrawablesWithIntrinsicBounds(R.drawable.bttn_icon_send, 0, 0, 0);
						}
						else if (buttonProperties.getButtonName().equalsIgnoreCase("btnEdit"))
							bttnCurrent.setCompoundDrawablesWithIntrinsicBounds(R.drawable.bttn_icon_edit, 0, 0, 0);
						else if (buttonProperties.getButtonName().equalsIgnoreCase("btnDelete"))
							bttnCurrent.setCompoundDrawablesWithIntrinsicBounds(R.drawable.bttn_icon_delete, 0, 0, 0);
						else if (buttonProperties.getButtonName().equalsIgnoreCase("btnSearch"))
							bttnCurrent.setCompoundDrawablesWithIntrinsicBounds(R.drawable.bttn_icon_lupe, 0, 0, 0);
						else if (buttonProperties.getButtonName().equalsIgnoreCase("btnUpdate"))
							bttnCurrent.setCompoundDrawablesWithIntrinsicBounds(R.drawable.bttn_icon_update, 0, 0, 0);
						else if (buttonProperties.getButtonName().equalsIgnoreCase("btnAction"))
							bttnCurrent.setCompoundDrawablesWithIntrinsicBounds(R.drawable.bttn_icon_action, 0, 0, 0);
						else if (buttonProperties.getButtonName().equalsIgnoreCase("btnBack")) //Button back
							bttnCurrent.setCompoundDrawablesWithIntrinsicBounds(R.drawable.bttn_icon_arrow, 0, 0, 0);
						else 	//If there is a text button, don't show any icon
						{
							// Names without a known icon are shown as text labels.
							bttnCurrent.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
							bttnCurrent.setText(buttonProperties.getButtonName());
						}
					}
				}
			// If button is not active
			else
				bttnCurrent.setVisibility(android.view.View.GONE);
			}
		}
	}


	private void createMsgActionEntryList()
	{
		Logger.enter();

		// Creates the entry-list action only once; this fragment is its callback.
		if(m_msgActionEntryList == null)
			m_msgActionEntryList = new MsgActionEntryList(m_settings, this);
	}
	
	
	/**
	 * Chooses the detail view by doc type. Fragments replace the right-pane container, while
	 * address, schedule, task, web link and unsupported types leave the pane and open an activity,
	 * a browser or a dialog instead. The address, schedule and task activities receive m_nSRPos,
	 * which the row click sets to the same value as _nSRPos just before calling.
	 */
	private void showDetails(int _nSRPos,Message _currentMessage)
	{		
		Logger.enter();
		
		boolean fStartedInNewActivity = false;
		FragmentManager fm = getFragmentManager();
		m_ft = fm.beginTransaction();
		switch(_currentMessage.tMinSRValues.getDoctype())
		{	
			case 2:
			case 3:
			case 7:
			case 13:
			{
				EmailFragment df;
				// The ticker view needs a feed URL and "feeds" in the path after its first
				// character. "system\\feeds" matches at index 7; a path starting with "feeds"
				// gives index 0 and falls through to the email view.
				if (!TextUtils.isEmpty(_currentMessage.RSSFeedURL) && TextUtils.indexOf(_currentMessage.fromPath,"feeds") > 0)
				{
					TickerFragment tf = TickerFragment.newInstance(_nSRPos, _currentMessage.fromPath,_currentMessage.fileName);
					m_ft.replace(R.id.rlDetails, tf);
				}
				else if(_currentMessage.isLiveComment() && !StaticMethodsLocal.isServerTooOldForChat (m_settings))
				{
					LiveCommentFragment lcf = LiveCommentFragment.newInstance(_nSRPos, _currentMessage.fromPath);
					m_ft.replace(R.id.rlDetails, lcf);
				}							
				else
				{
					df = EmailFragment.newInstance(_nSRPos, _currentMessage.fromPath);
					m_ft.replace(R.id.rlDetails, df);
				}	
				break;
			}
			case 0: 																//Fax
			{
				FaxFragment ff;
				if(_currentMessage.isLiveComment() && !StaticMethodsLocal.isServerTooOldForChat (m_settings))
				{
					LiveCommentFragment lcf = LiveCommentFragment.newInstance(_nSRPos, _currentMessage.fromPath);
					m_ft.replace(R.id.rlDetails, lcf);
				}
				else
				{
					ff = FaxFragment.newInstance(_nSRPos, _currentMessage.fromPath);
					m_ft.replace(R.id.rlDetails, ff);
				}
				break;
			}
			case 4: 														//voice
			{
				VoiceFragment vf;
				if(_currentMessage.isLiveComment() && !StaticMethodsLocal.isServerTooOldForChat (m_settings))
				{
					LiveCommentFragment lcf = LiveCommentFragment.newInstance(_nSRPos, _currentMessage.fromPath);
					m_ft.replace(R.id.rlDetails, lcf);
				}
				else
				{
					vf = VoiceFragment.newInstance(_nSRPos, _currentMessage.fromPath);
					m_ft.replace(R.id.rlDetails, vf);
				}	
				break;
			}
			case 6: 											//Address
			{
				if(_currentMessage.isLiveComment() && !StaticMethodsLocal.isServerTooOldForChat (m_settings))
				{
					LiveCommentFragment lcf = LiveCommentFragment.newInstance(_nSRPos, _currentMessage.fromPath);
					m_ft.replace(R.id.rlDetails, lcf);
				}
				else
				{
					
					// A detail fragment still shown is removed and committed first, and then a
					// fresh transaction is started, because a committed transaction cannot be
					// reused.
					Fragment f = fm.findFragmentById(R.id.rlDetails);
					if (f != null)
					{
						m_ft.remove(f);
						m_ft.commit();
						m_ft = fm.beginTransaction();
					}
					
					Intent intent = new Intent();
					intent.putExtra("CurrentMessageSRPos", m_nSRPos );
					intent.putExtra("Action", globals.eRequestedActions.EXISTING_ADDRESS.ordinal());
					intent.putExtra("INTENT_EXTRA_NAME_FROM_PATH",_currentMessage.fromPath);
					intent.setClassName(David.m_theApplicationContext, AddressView.class.getName());
					// Request code 16 identifies this activity result.
					startActivityForResult(intent, 16);
					fStartedInNewActivity  = true;
				}
				break;
			}
			case 9:														//Rendevous / Schedule
			{
				if(_currentMessage.isLiveComment() && !StaticMethodsLocal.isServerTooOldForChat (m_settings))
				{
					LiveCommentFragment lcf = LiveCommentFragment.newInstance(_nSRPos, _currentMessage.fromPath);
					m_ft.replace(R.id.rlDetails, lcf);
				}
				else
				{
					
					Fragment f = fm.findFragmentById(R.id.rlDetails);
					if (f != null)
					{
						m_ft.remove(f);
						m_ft.commit();
						m_ft = fm.beginTransaction();
					}
					
					Intent intent = new Intent();
					intent.putExtra("CurrentMessageSRPos", m_nSRPos);
					intent.putExtra("INTENT_EXTRA_NAME_FROM_PATH", _currentMessage.fromPath);
					intent.setClassName(David.m_theApplicationContext, ScheduleView.class.getName());
					startActivityForResult(intent, 16);
					fStartedInNewActivity  = true;
				}
				break;
			}
			case 11:														//Web link
			{
				if(_currentMessage.isLiveComment() && !StaticMethodsLocal.isServerTooOldForChat (m_settings))
				{
					LiveCommentFragment lcf = LiveCommentFragment.newInstance(_nSRPos, _currentMessage.fromPath);
					m_ft.replace(R.id.rlDetails, lcf);
				}
				else
				{
					String strLink = (_currentMessage.link == null)? "" : _currentMessage.link;
					
					Intent browsing = new Intent();
					
					String strUrl = !(strLink.startsWith("http://") || strLink.startsWith("https://")) ? "http://" + strLink : strLink;
					
					browsing = new Intent(Intent.ACTION_VIEW, Uri.parse(strUrl));
					startActivity(browsing);
					fStartedInNewActivity  = true;
				}
				break;
			}
			case 15:												//Task
			{
				if(_currentMessage.isLiveComment() && !StaticMethodsLocal.isServerTooOldForChat (m_settings))
				{
					LiveCommentFragment lcf = LiveCommentFragment.newInstance(_nSRPos, _currentMessage.fromPath);
					m_ft.replace(R.id.rlDetails, lcf);
				}
				else
				{
					
					Fragment f = fm.findFragmentById(R.id.rlDetails);
					if (f != null)
					{
						m_ft.remove(f);
						m_ft.commit();
						m_ft = fm.beginTransaction();
					}
					
					Intent intent = new Intent();
					intent.putExtra("CurrentMessageSRPos", m_nSRPos );
					intent.putExtra("Action", globals.eRequestedActions.EXISITING_TASK.ordinal());
					intent.putExtra("INTENT_EXTRA_NAME_FROM_PATH",_currentMessage.fromPath);
					intent.setClassName(David.m_theApplicationContext, TaskView.class.getName());
					startActivityForResult(intent, 16);
					fStartedInNewActivity  = true;
				}
				break;
			}
			default:
			{
				//Show dialog with "no support for this type"
				showNoSupportDialogAsync("INOUT_NO_SUPPORT");
				// Flagged like an activity start so that a visible right pane collapses below.
				fStartedInNewActivity  = true;
				break;
			}
		}
		
		// When something was opened outside the pane, a visible right pane is removed. Otherwise a
		// visible pane gets the transaction through the animation runner, and a hidden pane gets
		// it committed here with a fade, after which the pane is shown and animated in.
		if (fStartedInNewActivity)
		{	
			//Slide the right fragment
			if(David.m_vRightFragment.getVisibility()==View.VISIBLE)
			{
				AnimationRunnerClass.removeRightFragment();
			}
		}
		else
		{	
			if(David.m_vRightFragment.getVisibility()==View.VISIBLE)
			{
				David.m_animRunnerRight.transformToMailViewPart1(m_ft);
			}
			else
			{
				m_ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
				m_ft.commit();
				David.m_vRightFragment.setVisibility(View.VISIBLE);
				David.m_animRunnerRight.transformToMailViewPart2();
			}
		}
	}
	
	
	
	/**
	 * Stops only the entry-list, delete and move actions that are running; the viewed-status
	 * action is not touched here.
	 */
	private void stopNetworking()
	{
		Logger.enter();
		
		//Stop networking if a msgActionEntryList is still running
		if(m_msgActionEntryList != null && m_msgActionEntryList.m_fRunning)
			m_msgActionEntryList.stopNetworking();
		
		if(m_msgActionDeleteEntry != null && m_msgActionDeleteEntry.m_fRunning)
			m_msgActionDeleteEntry.stopNetworking();
		
		if(m_msgActionMoveMessages != null && m_msgActionMoveMessages.m_fRunning)
			m_msgActionMoveMessages.stopNetworking();
	}
	
	/**
	 * Cancels sub-folder loading and zeroes the outstanding-call counter; later folder broadcasts
	 * then clamp the counter at zero.
	 */
	private void stopNetworkingFolderList()
	{
		Logger.enter();
		
		//Stop fetching the subfolders of the archive tree
		if(m_rootArchive != null)
			m_rootArchive.stopNetworking();
		m_nCallsToGetSubArchives = 0;
	}
	
	/**
	 * Shows the message list and hides the tree. The top row is visible, but buttons 1 to 3 stay
	 * disabled until updateTopBarButtons runs. m_eShowMode is not changed here.
	 */
	private void switchToMessageList()
	{
		Logger.enter();
		
		dismissProgressAnim();
		PullToRefreshStaticMethods.setPullToRefreshTextWithRightLanguage(m_currentArchive, m_settings,m_PullToRefreshListView, m_tvInboxViewLoadNextRows, m_tvInboxViewStatus, m_nNumberOfMessagesInDBForArchive);
		m_llTopButtons.setVisibility(android.view.View.VISIBLE);
		disableTopBarButtons();
		toggleSearchBar(true);
		m_eViewState = globals.eViewStates.MESSAGE_LIST;

		m_lvMessageList.setVisibility(android.view.View.VISIBLE);
		m_lvFolderList.setVisibility(android.view.View.GONE);
	}
	
	/**
	 * Attaches the move tree or the normal tree depending on m_fStateMoveMessages, then hides the
	 * message list, the top buttons and the back button and marks the archive mode.
	 */
	private void switchToFoldersNative()
	{
		Logger.enter();
		
		dismissProgressAnim();
		
		// Set list to normal Folder list
		if(m_fStateMoveMessages)
			m_lvFolderList.setAdapter(m_moveViewArchiveAdapter);
		else
			m_lvFolderList.setAdapter(m_archivesAdapter);
		
		PullToRefreshStaticMethods.setPullToRefreshTextWithRightLanguage(m_currentArchive, m_settings,m_PullToRefreshListView, m_tvInboxViewLoadNextRows, m_tvInboxViewStatus, m_nNumberOfMessagesInDBForArchive);
		m_PullToRefreshListView.onRefreshComplete();
		disableTopBarButtons();
		// Hide searchbar
		toggleSearchBar(true);
		// Set view state
		m_eViewState = globals.eViewStates.FOLDERS_NATIVE;
		// Hide Messagelist, Show folderlist
		m_lvMessageList.setVisibility(android.view.View.GONE);
		m_lvFolderList.setVisibility(android.view.View.VISIBLE);
		setTopBarButtonsGravity(Gravity.LEFT);
		m_llTopButtons.setVisibility(android.view.View.INVISIBLE);
		m_bttnBackToInbox.setVisibility(android.view.View.INVISIBLE);
		
		// Show Archives
		m_eShowMode = eShowModes.SHOW_ARCHIVES;
	}
	
	
	private void setTopBarButtonsGravity(int _gravity)
	{	
		m_llTopButtons.setGravity(_gravity | Gravity.CENTER_VERTICAL);
		
		// The progress location goes to the side the buttons leave free: buttons on the left put
		// it on the right, and any other gravity puts it on the left.
		if(_gravity == Gravity.LEFT)
			m_eProgressBarLocation = eProgressBarLocations.RIGHT;
		else
			m_eProgressBarLocation = eProgressBarLocations.LEFT;
		
		if (m_pbProgressLeft.getVisibility() == View.VISIBLE || m_pbProgressRight.getVisibility() == View.VISIBLE)
		{
			if(_gravity == Gravity.LEFT)
			{
				m_pbProgressLeft.setVisibility(View.VISIBLE);
				m_pbProgressRight.setVisibility(View.GONE);
			}
			else
			{

				m_pbProgressRight.setVisibility(View.VISIBLE);
				m_pbProgressLeft.setVisibility(View.GONE);
			}

		}
	}
		
	/**
	 * Dialog rows: 0 marks the selection as unread and 1 marks it as read. Any other index keeps
	 * MARK_AS_UNVIEWED, which the action-bar button set before opening the dialog. The action
	 * object is created on first use.
	 */
	private class MessageChangeViewStatusDialogClickListenerClass implements DialogInterface.OnClickListener {
		@Override
		public void onClick(DialogInterface _dialog, int _nWhich) {
			Logger.enter();
			if ( m_msgActionChangeViewedStatus == null ) {
				m_msgActionChangeViewedStatus = new MsgActionChangeViewedStatus(m_thisMessageListFragment);
			}
			switch (_nWhich) {
				case 0: {
					m_eMessageAction = globals.eMessageActions.MARK_AS_UNVIEWED;
					break;
				}
				case 1: {
					m_eMessageAction = globals.eMessageActions.MARK_AS_VIEWED;
					break;
				}
				
				default: {
					break;
				}
			}
			executeAction();
		}
		
	}

	/**
	 * Applies counts from a changed-messages broadcast on the handler thread. Nothing happens
	 * until both the current and the root archive exist.
	 */
	private void broadcastFromNotifierService(
			final int _nErrorCode,
			final int _nHttpResponseCode,
			final int _nTotalEntryCount,
			final int _nUnreadMessages,
			final String _strFromPath) {
		
		Logger.enter();
		Logger.e("_nTotalEntryCount: " + _nTotalEntryCount);
		Logger.e("_nUnreadMessages:  " + _nUnreadMessages);
		Logger.e("_strFromPath:      " + _strFromPath);
		
		m_handler.post(new Runnable() {
			@Override
			public void run( ) {
				if ( m_currentArchive == null ) {
					Logger.e("m_currentArchive war noch null!!!");
				} else if ( m_rootArchive == null ) {
					Logger.e("m_rootArchive war noch null!!!");
				} else if ( _nErrorCode == -2 ) {
					// Ordner anhand des Pfads hierarchisch suchen
					final ArchiveTreeItem modifiedArchive = m_rootArchive.getSubArchiveByFromPathHierarchically(_strFromPath);
					if ( modifiedArchive == null ) {
						Logger.e("modifiedArchive war null!!!");
					} else {
						modifiedArchive.m_nUnreadCount = _nUnreadMessages;
						modifiedArchive.m_nEntryCount = _nTotalEntryCount;
						
						// wurde der aktuelle Ordner verändert? Dann m_currentArchive aktualisieren!
						if ( m_currentArchive != null &&
							 (modifiedArchive.m_lArchiveId == null ? m_currentArchive.m_lArchiveId == null : modifiedArchive.m_lArchiveId.equals(m_currentArchive.m_lArchiveId)) )
						{
							m_currentArchive.m_nUnreadCount = _nUnreadMessages;
							m_currentArchive.m_nEntryCount = _nTotalEntryCount;
						}

						// die Nachrichtenliste nur neu laden, wenn der Eingang oder die Feeds angezeigt werden
						if ( m_currentArchive.m_eSpecialArchiveType == ArchiveTreeItem.eSpecialArchiveTypes.SPA_IN ||
							 m_currentArchive.m_strFromPath.equalsIgnoreCase("system\\feeds") )
						{
							requeryMessageCursor();
							showOrHideFooter();
							if ( m_lvMessageList != null ) {
								m_lvMessageList.invalidateViews();
							}
						}
					}
				}
			}
		});
	}

	/**
	 * Enters move mode: keeps the current folder in backTo, switches to ACTING, builds the target
	 * tree from the DB root and shows it. The move action is created on first use;
	 * changeMoveMessages sets its target path before sending. If the tree is missing or not
	 * loaded, fillArchiveTreeForMove has already reset the mode.
	 */
	private void initMoveMessages() {
		showProgressAnim();
		m_fStateMoveMessages = true;
		
		//Speichert den vorherigen Ansichtsweg um bei abbruch wieder zurückzukehren
		backTo = m_currentArchive;
		
		m_eActionMode = globals.eActionModes.ACTING;
		
		PullToRefreshStaticMethods.handlePullToRefreshSettings( m_eActionMode,
																m_PullToRefreshListView,
																m_fAllowPullUp,
																m_currentArchive,
																m_settings );
		ArchiveTreeItem tempRootArchive = m_dbOperations.getRootArchiveTree(m_handler, m_settings, true);
		fillArchiveTreeForMove(tempRootArchive);
		m_lvFolderList.setAdapter(m_moveViewArchiveAdapter);
		m_lvFolderList.setOnTouchListener( David.m_onTouchListner );
		if ( m_msgActionMoveMessages == null ) {
			m_msgActionMoveMessages = new MsgActionMoveMessages(m_thisMessageListFragment, m_msgActionMoveMessagesPath, m_alMessageToMove);
		}
		
		m_nUnhandledMessagesCount = 0;
		switchToFoldersNative();
		
		dismissProgressAnim();
	}
	
	/**
	 * Dispatches the action-bar buttons. Delete and forward ask first through the confirmation
	 * popup, while viewed-status and move run their listener at once with -1. An empty selection
	 * does nothing.
	 */
	private void executeAction() {
		Logger.enter();
		// Alle fertig?
		if ( m_setMessagesToActOnSRPos.size() == 0 ) {
			// Nix mehr zu tun...
			return;
		}
		DialogInterface.OnClickListener ocl = null;
		switch (m_eMessageAction) {
			case DELETE: {
				ocl = m_oclDelete;
				break;
			}
			case MARK_AS_VIEWED:
			case MARK_AS_UNVIEWED: {
				m_oclChangeViewStatus.onClick(null, -1);
				return;
			}
			case FORWARD: {
				ocl = m_oclForward;
				break;
			}
			case MOVE: {
				m_oclMove.onClick(null, -1);
				return;
			}		
			default: {
				Logger.e ("eMessageAction nicht implementiert: " + m_eMessageAction.name());
				return;
			}
		}
		
		// The popup receives the selection size, the folder path and the listener chosen above.
		StaticMethodsLocal.showReallyPerformActionPopup( m_eMessageAction, 
									  m_setMessagesToActOnSRPos.size(),
									  m_settings.language,
									  m_currentArchive.m_strFromPath,
									  m_parentActivity,
									  m_handler,
									  ocl );
	}

	/******************************************************************************************//**
	 * In dieser Methode werden die Buttons in der ActionBar mit den entsprechenden Callbacks 
	 * belegt.
	 **********************************************************************************************/
	private void prepareActionBar () {
		Logger.enter();
		// Each action-bar button stores its action in m_eMessageAction before dispatching, so
		// later callbacks and the stop question know which action runs.
		ImageButton ibttnABDelete = m_iActionBar.getABDeleteButton();
		ibttnABDelete.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View _v) {
				Logger.enter();
				m_eMessageAction = globals.eMessageActions.DELETE;
				executeAction();
			}});
		
		ImageButton ibttnABChangeViewStatus = m_iActionBar.getABChangeViewStatusButton();
		ibttnABChangeViewStatus.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View _v) {
				Logger.enter();
				// Alle fertig?
				if ( m_setMessagesToActOnSRPos.size() == 0 ) {
					// Nix mehr zu tun...
					return;
				}
				// Preselects unread, and the dialog listener overwrites it for rows 0 and 1.
				m_eMessageAction = globals.eMessageActions.MARK_AS_UNVIEWED;
				m_messageChangeViewStatusDialogAdapter = StaticMethodsLocal.createMessagesChangeViewStatusDialogAdapter(m_parentActivity, m_settings);
				AlertDialog.Builder adb = new AlertDialog.Builder(m_parentActivity);
				adb.setAdapter(m_messageChangeViewStatusDialogAdapter, new MessageChangeViewStatusDialogClickListenerClass());
				adb.create().show();
			}});
		ImageButton ibttnABForward = m_iActionBar.getABForwardButton();
		ibttnABForward.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View _v) {
				Logger.enter();
				m_eMessageAction = globals.eMessageActions.FORWARD;
				executeAction();
			}});
		
		ImageButton ibttnABMove = m_iActionBar.getABMoveButton();
		ibttnABMove.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View _v) {
				Logger.enter();
				m_eMessageAction = globals.eMessageActions.MOVE;
				executeAction();
			}});
	}
	
	/**
	 * Replaces the shared cursor and adapter for m_currentArchive. The old cursor is closed before
	 * the query, and the root folder, which has no parent, gets an empty result. The level-1 feeds
	 * folder is queried as feeds, and the search string is cleared unless a local search is
	 * running.
	 */
	private void updateMessageCursor() {
		Logger.enter();
		if ( m_currentArchive == null ) {
			Logger.d("m_currentArchive == null");
			m_lvMessageList.setAdapter(null);
			hideFooter();
		} else {
			if ( m_messageCursor != null &&
				!m_messageCursor.isClosed() ) {
				m_messageCursor.close();
			}
			RO<Cursor> ro_cursor;
			if ( m_currentArchive.m_parentArchive == null ) {
				// der Wurzelordner. nix machen...
				Logger.e("m_currentArchive.m_parentArchive == null");
				ro_cursor = new RO<Cursor>(null);
			} else {
				// Feeds directly below the root (level 1) are shown as feeds in the messages list
				boolean fShowAsFeeds = false;
				if ( m_currentArchive.m_eSpecialArchiveType == ArchiveTreeItem.eSpecialArchiveTypes.SPA_FEEDS &&
					 m_currentArchive.m_nLevel == 1 ) { fShowAsFeeds = true; }
				
				// Wenn gerade nicht lokal gesucht wird, stadardmäßig keinen SuchStr benutzen
				if ( !m_fLocalSearchInProgress ) { m_strSearchString = ""; }

				ro_cursor = m_dbOperations.getAllMessagesCursor( m_currentArchive.m_strFromPath,
																 m_currentArchive.m_nDisplayAs,
																 m_strSearchString,
																 fShowAsFeeds,
																 m_settings.showMessagesInTickerList,
																 m_settings.ID );
			}
			if ( ro_cursor.ok ) {
				m_messageCursor = ro_cursor.getObject();
				// A new adapter every time, which also starts a new feed-icon cache.
				m_messageCursorAdapter = new MessageCursorAdapter( m_parentActivity,
																   R.layout.inbox_row,
																   m_messageCursor,
																   /* from  */ new String[] {},
																   /* to    */ new int[] {} );
				m_lvMessageList.setAdapter( m_messageCursorAdapter );

				// Gesamtzahl der Nachrichten in diesem Ordner aus der DB holen
				m_nNumberOfMessagesInDBForArchive = m_dbOperations.getNumberOfMessages(m_currentArchive);

				// Tabellenfuß je nach Anzahl der Nachrichten anzeigen oder verstecken
				if ( m_lvMessageList.getCount() - m_lvMessageList.getFooterViewsCount() > 0 ) {
					showOrHideFooter();
				} else {
					// Fuß der MessageList verstecken
					hideFooter();
				}
				
			} else {
				// A failed query is treated as fatal. The splash flag is forced off so the dialog
				// shows now, and the fatal flag makes later resumes skip their normal refresh.
				Logger.e("MessageCursor konnte nicht geholt werden! " + ro_cursor.getMessage());
				m_strDSMessage = "Beim Zugriff auf die Datenbank ist ein Fehler aufgetreten. Bitte starten Sie die Applikation neu.";
				m_fDSIsFatalError = true;
				m_fErrorToShow = true;
				m_fSplashStillRunning = false;
    			handleError(true);
			}
		}
	}
	
	/**
	 * Hides the action bar in every case. Returns false when nothing was active; otherwise posts
	 * the cleanup and returns true.
	 */
	public boolean resetActionMode () {
		Logger.enter();
		hideActionBar();
		if ( m_eActionMode == globals.eActionModes.OFF ) {
			// Es ist nichts zu tun!
			Logger.d("Nothing to do here...");
			return false;
		} else {
			// Wir melden uns wieder auf dem Handlerfaden...
			m_handler.post(new Runnable() {
				@Override
				public void run() {
					Logger.enter();
					// In move state it first returns to backTo. The move flag is cleared only at
					// the end, so the checks below still see move state.
					if (m_fStateMoveMessages) {
						// Back to the last view
						returnToLastView();
					}

					switch (m_eMessageAction) {
						case DELETE: {
							if ( m_msgActionDeleteEntry != null ) {
								m_msgActionDeleteEntry.stopNetworking();
							}
							break;
						}
						case MARK_AS_VIEWED:
						case MARK_AS_UNVIEWED: {
							if ( m_msgActionChangeViewedStatus != null ) {
								m_msgActionChangeViewedStatus.stopNetworking();
							}
							break;
						}
						case FORWARD:
						case MOVE:{
							break;
						}
						default: {
							Logger.e ("eMessageAction nicht implementiert: " + m_eMessageAction.name());
							break;
						}
					}

					dismissProgressAnim();
					// Wiederherstellen der Klappliste nach dem Verschieben
					if ( m_fStateMoveMessages ) {
						m_lvFolderList.setAdapter(m_archivesAdapter);
						m_alMessageToMove.clear();
					}

					// Übrige Einträge der lokalen Aufgabenliste löschen
					m_nUnhandledMessagesCount = 0;
					m_setMessagesToActOnSRPos.clear();
					m_alMessageToMove.clear();
					m_eActionMode = globals.eActionModes.OFF;

					PullToRefreshStaticMethods.handlePullToRefreshSettings( m_eActionMode,
																			m_PullToRefreshListView,
																			m_fAllowPullUp,
																			m_currentArchive,
																			m_settings );

					m_lvMessageList.invalidateViews();

					m_fStateMoveMessages = false;
				}
			});
			return true;
		}
	}

	/**
	 * Without backTo nothing changes.
	 */
	private void returnToLastView() {
		Logger.enter();
		//Pullback to the last View
		if (backTo != null) {
			m_currentArchive = backTo;
			m_settings.fromPath = backTo.m_strFromPath;
			David.m_settings.fromPath = backTo.m_strFromPath;
		}
	}

	/**
	 * Viewed-status and delete results share callbackMessageAction.
	 */
	@Override
	public void callbackChangeMessageViewedStatus(final int _nSRPos, final int _nErrorCode, final int _nHttpResponseCode) {
		callbackMessageAction(_nSRPos, _nErrorCode, _nHttpResponseCode);
	}

	@Override
	public void callbackDeleteEntry(final int _nSRPos, final int _nErrorCode, final int _nHttpResponseCode) {
		callbackMessageAction(_nSRPos, _nErrorCode, _nHttpResponseCode);
	}

	
	/**
	 * Level-1 feeds list inbox rows, so their messages are looked up under "in"; everything else
	 * uses the settings path.
	 */
	private String getConditionalFromPath() {
		String strFromPath;
		if (m_currentArchive.m_eSpecialArchiveType == ArchiveTreeItem.eSpecialArchiveTypes.SPA_FEEDS
				&& m_currentArchive.m_nLevel == 1) {

			strFromPath = "in";
		} else {
			strFromPath = m_settings.fromPath;
		}
		return strFromPath;
	}

	/** Liest die naechste Nachricht der Aktionsmenge aus der DB */
	private Message getNextMessageFromActionSet(String _strFromPath) {

		Logger.enter();

		// Takes whichever element the HashSet iterator yields first, so a batch does not run in
		// selection order. The element stays in the set until callbackMessageAction removes it.
		// The set must not be empty here, or next() throws.
		Iterator<Integer> setIterator = m_setMessagesToActOnSRPos.iterator();
		m_nSRPos = setIterator.next();

		RO<Message> ro_message = m_dbOperations.getMessageFromDb(m_nSRPos, _strFromPath, m_settings.ID);
		Message message;
		// A missing message posts a reset and an error dialog and returns null, and callers then
		// send nothing.
		if (!ro_message.ok) {
			m_handler.post(new Runnable() {
				@Override
				public void run() {
					resetActionMode();
					dismissProgressAnim();
					m_nErrorCode = 1;
					m_strDSMessage = "Die Nachricht konnte nicht in der Datenbank gefunden werden!";
					m_fDSIsFatalError = false;
					handleError(true);
				}
			});
			message = null;
		} else {
			message = ro_message.getObject();
		}
		return message;
	}

	protected void deleteNextMessage() {

		Logger.enter();

		String strFromPath = getConditionalFromPath();

		Message message = getNextMessageFromActionSet(strFromPath);

		if (message != null) {
			// The delete result comes back through callbackDeleteEntry.
			m_msgActionDeleteEntry.deleteEntry(m_settings, message, strFromPath);
		}
	}

	protected void changeNextMessageViewedStatus() {

		Logger.enter();

		String strFromPath = getConditionalFromPath();

		Message message = getNextMessageFromActionSet(strFromPath);

		if (message != null) {
			// true asks for viewed, false for unviewed; the result arrives in
			// callbackChangeMessageViewedStatus.
			m_msgActionChangeViewedStatus.changeMessageViewedStatus(m_settings,
					message, m_eMessageAction == globals.eMessageActions.MARK_AS_VIEWED);
		}
	}

	protected void changeMoveMessages() {

		Logger.enter();

		// Sends the whole move list to the chosen path in one call and ends the mode. Outside move
		// state or with an empty list nothing happens.
		if ((m_fStateMoveMessages) && (m_alMessageToMove.size() > 0)) {
			m_msgActionMoveMessages.setMessagesToPath(m_msgActionMoveMessagesPath);
			m_msgActionMoveMessages.changeMoveMessages(m_settings,m_alMessageToMove);
			resetActionMode();
		}
	}

	/** Callback fuer das Synchronisieren von DB uns MessageCursor-Schlampampe */
	private void callbackMessageAction(final int _nSRPos,
			final int _nErrorCode, final int _nHttpResponseCode) {
		Logger.enter();

		Logger.d("_nErrorCode: "
				+ David.getNetworkError().getNetworkErrorCodeName(_nErrorCode)
				+ " _nHttpResponseCode: " + _nHttpResponseCode);

		// Posted, so the set is only changed on the handler thread.
		m_handler.post(new Runnable() {
			@Override
			public void run() {

				try {
					Logger.d("m_setMessagesToActOnSRPos: "
							+ m_setMessagesToActOnSRPos.toString());

					// Success removes the message and requeries. The last message shows the done
					// message with the failure count and ends the mode. Example: deleting three
					// messages where the second fails leaves an empty set and an unhandled count
					// of 1 after three callbacks.
					if (_nErrorCode == -2) {

						m_setMessagesToActOnSRPos.remove(_nSRPos);

						requeryMessageCursor();

						Logger.e("Messages left to act on: "
								+ m_setMessagesToActOnSRPos.size());

						if (m_setMessagesToActOnSRPos.size() == 0) {
							dismissProgressAnim();

							StaticMethodsLocal.showDoneActingMessage(
									m_parentActivity, m_handler, m_settings,
									m_eMessageAction, m_eActionMode,
									m_nUnhandledMessagesCount,
									m_currentArchive);
							resetActionMode();

							return;
						}
					}// Abbruch
					else if (_nErrorCode == 13) {
						dismissProgressAnim();
						Logger.d("Abbruch!");
						return;
					}// Fehler bei der Aktion
					// m_fContinueAction gibt an, dass es kein Abbruch ist
					else {
						// Other errors count as failed and are removed while the action continues.
						// In move state an emptied set skips the done message and reaches the
						// reset further down.
						if (m_fContinueAction) {
							Logger.e("Aktion fuer Nachricht nicht moeglich");
							m_nUnhandledMessagesCount++;
							m_setMessagesToActOnSRPos.remove(_nSRPos);
							if (m_setMessagesToActOnSRPos.size() == 0
									&& !m_fStateMoveMessages) {
								dismissProgressAnim();
								StaticMethodsLocal.showDoneActingMessage(
										m_parentActivity, m_handler, m_settings,
										m_eMessageAction, m_eActionMode,
										m_nUnhandledMessagesCount,
										m_currentArchive);
								resetActionMode();

								return;
							}
						}
					}

					// es gibt noch sr zum Loeschen
					if (m_fContinueAction) {
						if (m_setMessagesToActOnSRPos.size() > 0) {
							switch (m_eMessageAction) {
							case DELETE:
								deleteNextMessage();
								break;
							case MARK_AS_VIEWED:
								changeNextMessageViewedStatus();
								break;
							case MARK_AS_UNVIEWED:
								changeNextMessageViewedStatus();
								break;
							case FORWARD:
								Logger.enter(m_eMessageAction.name()
										+ " und m_fContinueAction duerfen eigentlich nicht gemeinsam auftreten!");
								break;
							case MOVE:
								Logger.enter(m_eMessageAction.name()
										+ " und m_fContinueAction duerfen eigentlich nicht gemeinsam auftreten!");
								break;
							default:
								Logger.e("eMessageAction nicht implementiert: "
										+ m_eMessageAction.name());
							}
						} // letztes sr wurde gelöscht
						else {
							dismissProgressAnim();
							resetActionMode();
						}
					} else {
						Logger.d("Aktion wurde angehalten!");
					}
				} catch (Exception _e) {
					Logger.e("Ausnahme 066_0006: ", _e);
					
  				}	
						
										
			}

		});
	}

	/**
	 * startet eine asynchrone Aktualisierung des MessageCursors von z.B. der
	 * speichereigenen DB der Nachrichten
	 */
	
	private void requeryMessageCursorAsync() {
		// Posts a call that posts again, so the requery runs two handler turns later.
		m_handler.post(new Runnable() {
			@Override
			public void run() {
				requeryMessageCursor();
			}
		});
	}

	/** Benachrichtig den messageCursor, dass sich seine Ansicht geaendert hat */
	public void requeryMessageCursor() {
		Logger.enter();
		// Runs later on the handler, so callers on any thread may use it. An open cursor is
		// requeried and the stored count refreshed, while a missing or closed one is rebuilt by
		// updateMessageCursor. Exceptions are logged and dropped.
		m_handler.post(new Runnable() {
			@Override
			public void run() {
				try {
					if (m_messageCursor != null && !m_messageCursor.isClosed()) {
						m_messageCursor.requery();

						// update the non-paged message count check
						m_nNumberOfMessagesInDBForArchive = m_dbOperations.getNumberOfMessages(m_currentArchive);

						showOrHideFooter();
					} else {
						Logger.e("m_messageCursor war null oder closed!");
						updateMessageCursor();
					}
				} catch (Exception _e) {
					Logger.e("MessageCursor Requery loeste Ausnahme aus: "
							+ _e.getMessage());
				}

			}
		});

	}

	/** Zeigt die Unterarchive des uebergebenen Archivs in der Ordnerliste an */
	@Override
	public void showSubArchives(ArchiveTreeItem _archiveToShow) {

		Logger.enter();

		// Any search is ended first; this step is posted, so it runs after this method.
		resetSearchModeAsync();

		// Null hides the middle pane and leaves the lists as they are.
		if (_archiveToShow == null) {
			Logger.e("_archiveToShow war null, ist das erlaubt?");
			David.m_vMiddleFragment.setVisibility(View.INVISIBLE);
		} else {
			David.m_vMiddleFragment.setVisibility(View.VISIBLE);
			David.m_strCurrentArchivePath = "";

			// Clear folder list content
			m_alArchives.clear();

			// Both lists are emptied before the new tree is filled in.
			m_alMoveArchives.clear();

			// Activate folder listview
			m_eShowMode = eShowModes.SHOW_ARCHIVES;
			m_lvFolderList.invalidateViews();
			
			// Root archive is the archive to show
			m_rootArchive = _archiveToShow;
			
			m_llTopButtons.setVisibility(View.INVISIBLE);
			// Should we retrieve a archive list from server
			if (_archiveToShow.hasSubArchives()
					&& !m_rootArchive.haveSubArchivesBeenLoaded()) {
				showProgressAnimAsync();
				_archiveToShow.setDisplaySubArchives(true);
				_archiveToShow.getSubArchivesFromServer();
				m_nCallsToGetSubArchives++;
			} else {

				// Use DB informations... Try to retrieve archive
				Archive archiveFromDb = m_dbOperations
						.getArchive(m_rootArchive.m_lArchiveId);
				if (archiveFromDb != null) {
					
					// Set archive name
					if (!TextUtils.isEmpty(archiveFromDb.m_strName)) {
						m_rootArchive.m_strName = archiveFromDb.m_strName;
					}
					
					// Set attributes
					m_rootArchive.m_fHasSubArchives = archiveFromDb.m_fHasSubArchives;
					m_rootArchive.m_nEntryCount = archiveFromDb.m_nEntryCount;
					m_rootArchive.m_nUnreadCount = archiveFromDb.m_nUnreadCount;
					m_rootArchive.m_lHighChangeTime = archiveFromDb.m_lHighChangeTime;
					m_rootArchive.m_lLastUpdate = archiveFromDb.m_lLastUpdate;
					m_rootArchive.m_tMinSRValues = archiveFromDb.m_tMinSRValues;

					// Now try to retrieve all necessary child archives from DB
					// and if main folder was querying for personal sub archives - filter sub archive list
					// to hide special archives
					if (m_rootArchive.m_fHasSubArchives) {
						
						ArrayList<ArchiveTreeItem> alATIs = m_dbOperations.getSubArchiveTreeItems(m_rootArchive);

						// For personal folders, special archives are removed. The loop runs
						// backwards so that removals do not shift indexes still to be visited.
						if (m_rootArchive.m_fIsPersonalFolder && alATIs != null) {

							if (alATIs.size() > 0) {
								
								for (int i = alATIs.size() - 1; i >= 0; i--) 
								{
									ArchiveTreeItem ati = alATIs.get(i);
									if (ati.isSpecialArchiveByPath(ati.m_strFromPath)) {
										alATIs.remove(i);
									}
								}
							}
						}

						m_rootArchive.setSubArchivesList(alATIs);
					} else {
						m_rootArchive.setSubArchivesList(null);
					}
				}
				m_rootArchive.setDisplaySubArchives(true);
				refillFolderListView();
			}

	
			// The tree is shown in both cases; in the server case it fills when the broadcast
			// arrives.
			switchToFoldersNative();

		}
	}
	
	/**
	 * Opens a folder's message list directly. A running action is aborted with a toast in the
	 * settings language, and the folder becomes both current and root. Null hides the middle pane
	 * and clears the list adapter.
	 */
	@Override
	public void showArchiveMessageList(ArchiveTreeItem _archiveToShow) {
		Logger.enter();

		resetSearchModeAsync();

		David.m_vMiddleFragment.setVisibility(View.VISIBLE);

		if (m_eActionMode == globals.eActionModes.ACTING) {
			if (m_fStateMoveMessages) {
				if (m_settings.language.equalsIgnoreCase("eng")) {
					StaticMethods.showToast(m_parentActivity, m_handler,
							"The move process has been aborted.",
							Toast.LENGTH_SHORT);
				} else {
					StaticMethods.showToast(m_parentActivity, m_handler,
							"Der Verschiebenvorgang wurde abgebrochen.",
							Toast.LENGTH_SHORT);
				}

			} else {
				if (m_settings.language.equalsIgnoreCase("eng")) {
					StaticMethods.showToast(m_parentActivity, m_handler,
							"The deletion process has been aborted.",
							Toast.LENGTH_SHORT);
				} else {
					StaticMethods.showToast(m_parentActivity, m_handler,
							"Der Löschvorgang wurde abgebrochen.",
							Toast.LENGTH_SHORT);
				}
			}
		}
		resetActionMode();

		m_currentArchive = _archiveToShow;
		setOnItemLongClickListner();
		m_rootArchive = _archiveToShow;

		hideFooter();
		setTopBarButtonsGravity(Gravity.LEFT);
		m_bttnBackToInbox.setVisibility(View.INVISIBLE);

		if (_archiveToShow == null) {
			David.m_vMiddleFragment.setVisibility(View.INVISIBLE);

			updateMessageCursor();

			dismissProgressAnim();
		} else {
			David.m_vMiddleFragment.setVisibility(View.VISIBLE);

			// The folder path goes into the settings and is saved through saveSettingsPath.
			m_settings.fromPath = m_currentArchive.m_strFromPath;
			m_dbOperations.saveSettingsPath(m_settings);

			David.m_strCurrentArchivePath = m_currentArchive.m_strFromPath;

			hideStatusBarNotification();

			updateMessageCursor();

			switchToMessageList();

			m_lvMessageList.invalidateViews();

			setButtonTags();
			updateTopBarButtons();

			// Progress shows until the forced entry update of the archive reports back.
			showProgressAnim();
			m_currentArchive.updateEntryCountAndList(true);

			m_eShowMode = eShowModes.SHOW_MESSAGES_LIST_MAIN;

		}

	}

	private void hideStatusBarNotification() {
		Logger.enter();
		// Acts only for the inbox path "in" and only when the lock screen is not restricting
		// input. Notifications are removed for the site id from the launching intent when it
		// differs from the current one, otherwise for the current site id.
		if (getActivity() != null
				&& David.m_strCurrentArchivePath != null
				&& TextUtils.equals(David.m_strCurrentArchivePath, "in")
				&& !((KeyguardManager) David.m_theApplicationContext
						.getSystemService(Context.KEYGUARD_SERVICE))
						.inKeyguardRestrictedInputMode()) {

			Intent intent = getActivity().getIntent();
			if (intent
					.hasExtra("STR_INTENT_EXTRA_LAST_PUSH_MESSAGE_SITE_ID")
					&& !intent
							.getStringExtra(
									"STR_INTENT_EXTRA_LAST_PUSH_MESSAGE_SITE_ID")
							.equals(m_settings.siteId)) {

				StaticMethodsLocal
						.deleteNotificationsBySiteId(
								intent.getStringExtra("STR_INTENT_EXTRA_LAST_PUSH_MESSAGE_SITE_ID"),
								getActivity().getApplicationContext(),
								m_parentActivity, m_preferences,m_dbOperations);
			} else {
				StaticMethodsLocal.deleteNotificationsBySiteId(
						m_settings.siteId,
						getActivity().getApplicationContext(),
						m_parentActivity, m_preferences, m_dbOperations);
			}
		}
	}

	// register splash screen is done broadcast receiver
	private void registerSplashScreenIsDoneBroadcastReceiver() {
		// Unregisters first, so a repeated call never leaves two splash receivers.
		unregisterSplashScreenIsDoneBroadcastReceiver();

		Logger.enter();

		m_broadcastReceiverSplashScreenIsDone = StaticMethods
				.registerBroadcastReceiver(
						m_parentActivity,
						"com.Renrivo.android.david.BroadcastMessages.BM_SPLASH_SCREEN_IS_DONE",
						new SplashScreenIsDoneBroadcastReceiver());
	}

	// unregister splash screen is done broadcast receiver
	private void unregisterSplashScreenIsDoneBroadcastReceiver() {

		Logger.enter();

		StaticMethods.unregisterBroadcastReceiver(m_parentActivity,
				m_broadcastReceiverSplashScreenIsDone);
	}

	/*
	 * Builds the app info dialog
	 */
	public static Dialog getAppInfoDialog(Context _context) {
		Logger.enter();
		Dialog m_DialogAppInfo = null;

		if (0 == 0) {
			m_DialogAppInfo = new Dialog(_context);
			m_DialogAppInfo.setContentView(R.layout.new_items_layout_wrapper);

			WindowManager.LayoutParams lp = m_DialogAppInfo.getWindow()
					.getAttributes();
			// Wrap-content size, centered, with a dim amount of 0 so the screen behind is not
			// darkened.
			lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
			lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
			lp.gravity = Gravity.CENTER;
			lp.dimAmount = 0.0f; // Dim level. 0.0 - no dim, 1.0 - completely opaque
		}
		return m_DialogAppInfo;
	}

	/**
	 * Must be called before onActivityCreated, which wires the action-bar buttons through this
	 * reference.
	 */
	public void setActionBarCallback(IActionBar _iActionBar) {
		Logger.enter();
		m_iActionBar = _iActionBar;
	}

	private void showActionBar() {
		m_iActionBar.showActionBar();
	}

	private void hideActionBar() {
		m_iActionBar.hideActionBar();
	}

	@Override
	public IFolderListOnClickListener createNewFolderListOnClickListener() {
		Logger.enter();
		// Returns a new listener on each call; its position is set through setPosition before
		// onClick.
		return new FolderListOnClickListenerClass();
	}

	@Override
	public void incrementCallsToGetSubArchives() {
		Logger.enter();
		// Counts a started sub-folder request so the decrement from its broadcast balances.
		m_nCallsToGetSubArchives++;
	}

	public void setTopBarButtonsAfterCheckVersion() {
		// Recomputes the default toolbar string and renders it.
		setButtonTags();
		updateTopBarButtons();
	}

	private void triggerAppropriateSearch() {
		Logger.enter();
		boolean fForceUseLocalSearch;
		String strCheckBoxText = "";

		// Address folders are searched locally only, so no checkbox text is offered for them.
		if (//
		m_currentArchive.m_eSpecialArchiveType == ArchiveTreeItem.eSpecialArchiveTypes.SPA_ADDRESS
		//
		) {
			// local search is a must, at this point...
			fForceUseLocalSearch = true;
		} else {
			fForceUseLocalSearch = false;
		}

		if (!fForceUseLocalSearch) {
			strCheckBoxText = m_settings.isGerman() ? "Lokale Suche"
					: "Local search";
		}

		String strDialogText = m_settings.isGerman() ? "Bitte geben Sie den Suchtext f\u00fcr die Volltextsuche ein:"
				: "Please enter the text for the full-text search:";

		StaticMethods.ITextEntryCheckBoxAlertDialog itecbalDialog = new StaticMethods.ITextEntryCheckBoxAlertDialog() {
			String m__strSearchString = "";
			boolean m__fUseLocalSearch = false;

			@Override
			public void onClick(
					android.content.DialogInterface _dialog,
					int _which) {
				Logger.enter();
				// An empty entry ends any active search instead of starting one.
				if (TextUtils.isEmpty(m__strSearchString)) {
					resetSearchModeAsync();
				} else {
					// Pull-down is turned off during a search and restored by resetSearchModeAsync
					// from the saved state.
					m_fLastPullDownState = m_PullToRefreshListView
							.isPullDownAllowed();
					m_PullToRefreshListView.setAllowPullDown(false);

					// Local search filters the current cursor; the toolbar swaps search for back,
					// and the long-click listener is recomputed, which turns it off in back mode.
					if (m__fUseLocalSearch) {
						m_strSearchString = m__strSearchString;
						m_fLocalSearchInProgress = true;
						updateMessageCursor();

						if (isFoundPath()) {
							m_strToolbarItems = "btnUpdate|btnBack|btnNew";
						} else {
							m_strToolbarItems = "btnUpdate|btnBack|btnAction|btnNew";
						}

						updateTopBarButtons();
						setOnItemLongClickListner();
					} else if (TextUtils.isEmpty(m__strSearchString)) {
						Logger.d("Nichts zu suchen...");
					} else {
						// Server search works on a fresh root tree from the DB and needs the found
						// folder in it.
						m_rootArchive = m_dbOperations.getRootArchiveTree(
								m_handler, m_settings, true);

						if (m_rootArchive == null) {
							Logger.e("Root-Archiv war null!");
						} else {
							ArchiveTreeItem
									atiFound = m_rootArchive
											.getSubArchiveByFromPathHierarchically("system\\found");

							if (atiFound == null) {
								Logger.e("Kein 'found'-Archiv gefunden!");
							} else {
								stopNetworkingFolderList();
								// The found folder itself is never remembered as the last path, so
								// searching again from it keeps the original folder.
								if (!TextUtils.equals(
										m_currentArchive.m_strFromPath,
										"system\\found")) {
									m_strLastSearchPath = m_currentArchive.m_strFromPath;
								}

								if (m_strLastSearchPath == null) {
									m_strLastSearchPath = "";
								}

								m_tmpArchive = m_currentArchive;
								m_fServerSearchInProgress = true;

								m_currentArchive = atiFound;
								m_settings.fromPath = m_currentArchive.m_strFromPath;

								if (isFoundPath()) {
									m_strToolbarItems = "btnUpdate|btnBack|btnNew";
								} else {
									m_strToolbarItems = "btnUpdate|btnBack|btnAction|btnNew";
								}

								updateTopBarButtons();
								setOnItemLongClickListner();

								// ***********************************
								// "found"-Archiv leeren
								// ***********************************
								m_currentArchive.m_nEntryCount = 0;
								m_currentArchive.m_nUnreadCount = 0;
								m_dbOperations.saveSettingsPath(m_settings);
								m_dbOperations
										.deleteAllMessagesFromArchive(atiFound.m_lArchiveId);
								m_dbOperations.updateEntryCount(
										atiFound.m_lArchiveId, 0, 0);

								hideFooter();
								updateMessageCursor();
								switchToMessageList();
								enableTopBarButtons();
								showProgressAnim();
								createMsgActionEntryList();
								// Search text and last path travel with the request. The skip flag
								// set afterwards keeps the progress bar through one dismissal.
								m_msgActionEntryList.updateEntryList(0,
										m_settings.maxEntry, atiFound,
										m__strSearchString, m_strLastSearchPath);
								m_fSkipFirstDismissProgress = true;
							}
						}
					}
				}
			}

			@Override
			public void setResult(
					String _strEditTextContent,
					boolean _fChecked) {
				this.m__strSearchString = _strEditTextContent;
				this.m__fUseLocalSearch = _fChecked;
			}
		};

		StaticMethods.showTextEntryCheckboxAlertDialog(m_parentActivity, null,
				strDialogText, strCheckBoxText, itecbalDialog);
	}

	private void resetSearchModeAsync() {
		Logger.enter();

		m_handler.post(new Runnable() {
			@Override
			public void run() {
				// Pull-down is restored only when a search was active; the listener is reinstalled
				// only after a server search.
				if //
				(
				m_fLocalSearchInProgress || m_fServerSearchInProgress
				//
				) {
					m_PullToRefreshListView
							.setAllowPullDown(m_fLastPullDownState);
				}

				if (m_fServerSearchInProgress) {
					setOnItemLongClickListner();
				}

				m_fServerSearchInProgress = false;
				m_tmpArchive = null;

				// A local search also clears its text, and the cursor is rebuilt if the message
				// list is showing.
				if (m_fLocalSearchInProgress) {
					m_fLocalSearchInProgress = false;
					m_strSearchString = "";

					if //
					(m_eViewState == globals.eViewStates.MESSAGE_LIST
					//
					) {
						updateMessageCursor();
					}
				}
			}
		});
	}

	/**
	 * Returns true only while a search is active. In that case it posts a click on whichever top
	 * button is named btnBack.
	 */
	public boolean pressBackFromSearchButton() {
		boolean fPressBackManually = false;

		if //
		(m_fLocalSearchInProgress || m_fServerSearchInProgress) {
			fPressBackManually = true;

			// ----------------------------------------------------------------
			// Emulate the user click onto the button, therefore the button is
			// visually pushed, too!
			// ----------------------------------------------------------------
			m_handler.post(new Runnable() {

				@Override
				public void run() {
					for (Button bttnCurrent : m_bttnlTop) {
						ButtonProperties buttonProperties = (ButtonProperties) bttnCurrent
								.getTag();
						String strButtonName = buttonProperties.getButtonName();

						if (TextUtils.equals(strButtonName, "btnBack")) {
							bttnCurrent.performClick();
							break;
						}
					}
				}
			});
		}

		return fPressBackManually;
	}

	/***************************************************************
	 * Registriert den OnItemLongClickListener an der Nachrichtenliste
	 * und am globalen Touch-Listener.
	 ***************************************************************/
	private void setOnItemLongClickListner() {
		Logger.enter();
		// A null listener turns long click off in the found folder and in back mode, both on the
		// list and on the shared touch listener.
		MessageListOnItemLongClickListenerClass moilcl = getOilclMessageList();
		m_lvMessageList.setOnItemLongClickListener(moilcl);
		David.m_onTouchListner.setLongClickListenerClass(moilcl);
	}

	private MessageListOnItemLongClickListenerClass getOilclMessageList() {
		MessageListOnItemLongClickListenerClass
				moilclReturn = null;
		Logger.enter();

		// *********************************************
		// Disable the long click listener when in the
		// "found" folder or when in "Back" search mode
		// *********************************************
		if //
		(!isFoundPath() && !m_strToolbarItems.contains("btnBack")) {
			// Created once and then reused.
			if (m_oilclMessageList == null) {
				m_oilclMessageList = new MessageListOnItemLongClickListenerClass();
			}

			moilclReturn = m_oilclMessageList;
		}

		return moilclReturn;
	}

	private void setButtonTags() {
		// The found folder gets no action button.
		if (isFoundPath()) {
			m_strToolbarItems = "btnUpdate|btnSearch|btnNew";
		} else {
			m_strToolbarItems = "btnUpdate|btnSearch|btnAction|btnNew";
		}
	}

	private boolean isFoundPath() {
		// False when no folder is open; the path is compared in lower case with "system\\found".
		return
		//
		m_currentArchive != null
				&& TextUtils.equals(
						m_currentArchive.m_strFromPath.toLowerCase(),
						"system\\found")
		//
		;
	}

	private void fillArchiveTreeForMove( //
			ArchiveTreeItem tempRootArchive) {
		// With no root, or a root without sub archives, the mode is reset and the list is left
		// unchanged.
		if (//
		tempRootArchive == null
		//
		) {
			// Falls das Root-Archiv null sein sollte, den Modus
			// zuruecksetzen...
			Logger.e("Kein Root Archive!");
			resetActionMode();
			return;
		} else if (//
		(!tempRootArchive.hasSubArchives())
		//
		) {
			// Falls das Root-Archiv keine Unterordner hat, den
			// Modus zuruecksetzen...
			Logger.e("Root Archive hat keine Subarchives");
			resetActionMode();
			return;
		}

		// The tree is built only from loaded sub archives; an unloaded root resets the mode
		// instead.
		if (tempRootArchive.haveSubArchivesBeenLoaded()) {
			Logger.i("Root: Sub Archive has been loaded!");
			m_alMoveArchives.clear();
			int nSubArchiveLevel = 1;
			tempRootArchive.setArchiveLevel(nSubArchiveLevel);
			for
			//
			(
					ArchiveTreeItem iterArchiveTreeItem : tempRootArchive
							.getSubArchivesList()) {
				// Top-level folders outside the excluded paths are cloned, and each clone is added
				// followed by its own sub tree.
				if (//
				// Nur die Unterordner, die nicht "todo", "cal", "drafts",
				// "trash", "wlinks", "feeds" oder "" sind ("$remind$" erst
				// ab WebBox-Version 820)
				!TextUtils.equals(iterArchiveTreeItem.m_strFromPath, "todo")
						&& (!TextUtils.equals(iterArchiveTreeItem.m_strFromPath,
								"$remind$") || m_settings.getWebBoxVersion() >= 820)
						&& !TextUtils.equals(iterArchiveTreeItem.m_strFromPath,
								"cal")
						&& !TextUtils.equals(iterArchiveTreeItem.m_strFromPath,
								"system\\drafts")
						&& !TextUtils.equals(iterArchiveTreeItem.m_strFromPath,
								"system\\trash")
						&& !TextUtils.equals(iterArchiveTreeItem.m_strFromPath,
								"system\\wlinks")
						&& !TextUtils.equals(iterArchiveTreeItem.m_strFromPath,
								"system\\feeds")
						&& !TextUtils.equals(iterArchiveTreeItem.m_strFromPath,
								"")
				//
				) {
					ArchiveTreeItem atiClone = iterArchiveTreeItem
							.getActionMoveMessagesView(iterArchiveTreeItem.m_strFromPath);

					if (atiClone != null) {
						m_alMoveArchives.add(atiClone);
						atiClone.addSubArchivesToListView(m_alMoveArchives);
					}
				} else if //
				(
				// Alle zusaetzlichen Unterordner des
				// personal-Ordners anhaengen
				TextUtils.equals(iterArchiveTreeItem.m_strFromPath, "")
				//
				) {
					iterArchiveTreeItem.setArchiveLevel(nSubArchiveLevel);

					for
					//
					(
							ArchiveTreeItem iterPersonalAti : iterArchiveTreeItem
									.getSubArchivesList()) {
						ArchiveTreeItem atiClone = iterPersonalAti
								.getActionMoveMessagesView(iterPersonalAti.m_strFromPath);

						if (atiClone != null) {
							if (!atiClone.hasSubArchives()) {
								Logger.i(atiClone.m_strFromPath
										+ " : Archive hat keine Subarchives");
							} else if (atiClone.haveSubArchivesBeenLoaded()) {
								Logger.i(atiClone.m_strFromPath
										+ " : Sub Archive has been loaded!");
							} else {
								// Unterordner des Ordners vom Server laden
								atiClone.getSubArchivesFromServer();
							}

							// The "system" clone is rebuilt without the trash and wlinks sub
							// folders before it is added.
							if (TextUtils.equals(iterPersonalAti.m_strFromPath,
									"system")) {
								ArchiveTreeItem newSystem = new ArchiveTreeItem();
								newSystem.copy(atiClone);

								for
								//
								(
										ArchiveTreeItem iterSystemAti : atiClone
												.getSubArchivesList()) {
									if (   //
									!TextUtils.equals(
											iterSystemAti.m_strFromPath,
											"system\\trash") //
											&& !TextUtils.equals(
													iterSystemAti.m_strFromPath,
													"system\\wlinks"
											)) {
										newSystem.addSubArchive(iterSystemAti);
									}
								}
								atiClone.setSubArchivesList(newSystem
										.getSubArchivesList());
							}
							m_alMoveArchives.add(atiClone);
							atiClone.addSubArchivesToListView(m_alMoveArchives);
						}
					}
				}
			}
		} else {
			resetActionMode();
		}
	}

	@Override
	public void callbackMoveMessages( //
			int _nSRPos,//
			int _nErrorCode,//
			int _nHttpResponseCode//
	) {
		// Move results share the generic action callback.
		callbackMessageAction(_nSRPos, _nErrorCode, _nHttpResponseCode);
	}

	public void callbackMoveToReminder( //
			int _nSRPos,//
			int _nErrorCode,//
			int _nHttpResponseCode//
	) {
		Logger.enter();
		// Reminder moves report through the same path as other actions.
		callbackMessageAction(_nSRPos, _nErrorCode, _nHttpResponseCode);
	}

	private class ArchiveMessagesListChangedBroadcastReceiver extends
			BroadcastReceiver {

		@Override
		public void onReceive( //
				final Context _context,
				final Intent _intent) {
			Logger.enter();
			m_handler.post(new Runnable() {
				@Override
				public void run() {
					boolean fGetSubArchivesCallsSuccessful = _intent
							.getBooleanExtra("Success", true);
					int nErrorCode = _intent.getIntExtra("_nErrorCode",
							-2);
					int nHttpResponseCode = _intent.getIntExtra(
							"_nHttpResponseCode", HttpURLConnection.HTTP_OK);

					String strFromPath = _intent.getStringExtra("_strFromPath");

					// Acts only when the broadcast names the folder currently listed in
					// message-list view.
					if (strFromPath == null) {
						Logger.e("strFromPath war null im Intent");
					} else if (m_eViewState != globals.eViewStates.MESSAGE_LIST) {
						Logger.d("m_eViewState war nicht MESSAGE_LIST");
					} else if (m_currentArchive == null) {
						Logger.d("m_currentArchive war null!");
					} else if (!TextUtils.equals(
							m_currentArchive.m_strFromPath, strFromPath)) {
						Logger.d("m_currentArchive.m_strFromPath war nicht gleich dem uebergebenen strFromPath");
					} else if (fGetSubArchivesCallsSuccessful
							|| nErrorCode != -1) {
						requeryMessageCursor();

						if (m_eViewState == globals.eViewStates.MESSAGE_LIST) {
							dismissProgressAnim();
						}
						if (!fGetSubArchivesCallsSuccessful
								&& m_eViewState == globals.eViewStates.MESSAGE_LIST
								&& nErrorCode != -2) {
							handleErrorAsync(nErrorCode, nHttpResponseCode);
						}
					}
				}
			});
		}
	}

	private class ChangeMessagesStatusOnClickListnerClass implements
			android.content.DialogInterface.OnClickListener {
		@Override
		public void onClick( //
				DialogInterface _dialog,
				int _nWhich) {
			Logger.enter();
			// Starts the viewed-status batch: ACTING mode, pull-to-refresh adjusted, counters
			// reset. The first message is sent here, and the others follow from the callbacks.
			showProgressAnim();
			m_eActionMode = globals.eActionModes.ACTING;

			PullToRefreshStaticMethods.handlePullToRefreshSettings( //
					m_eActionMode,
					m_PullToRefreshListView,
					m_fAllowPullUp,
					m_currentArchive,
					m_settings);

			m_fContinueAction = true;

			if (m_msgActionChangeViewedStatus == null) {
				m_msgActionChangeViewedStatus = new MsgActionChangeViewedStatus(
						m_thisMessageListFragment);
			}

			m_nUnhandledMessagesCount = 0;

			if (m_setMessagesToActOnSRPos.size() > 0) {
				changeNextMessageViewedStatus();
			}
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
					if (m_rootArchive != null)
					{					
						// Each broadcast lowers the counter, even when it is ignored below. At
						// zero or below, the counter is clamped to 0 and the progress bar stops.
						--m_nCallsToGetSubArchives;	// dismiss anim when it reaches zero
						if (m_nCallsToGetSubArchives <= 0)
						{
							m_nCallsToGetSubArchives = 0;
							dismissProgressAnim(); // stop Progress animation
						}
	
						boolean fGetSubArchivesCallsSuccessful = _intent.getBooleanExtra("Success", true);
						int nErrorCode = _intent.getIntExtra("_nErrorCode", -2);
						int nHttpResponseCode = _intent.getIntExtra("_nHttpResponseCode", 200);
						
						// An error code of -1 is ignored unless the call was successful
						if (fGetSubArchivesCallsSuccessful ||
								nErrorCode != -1)
						{
							m_fGetSubArchivesCallsSuccessful &= fGetSubArchivesCallsSuccessful;
							if (!fGetSubArchivesCallsSuccessful)
							{
								m_nErrorCode = nErrorCode;
								m_nHttpResponseCode = nHttpResponseCode;
							}
							// Example: two calls pending, the first fails with some code and the
							// second succeeds. After the second broadcast the counter is 0, the
							// stored code is reported if the tree is showing, and the aggregate
							// goes back to true.
							if (m_nCallsToGetSubArchives == 0)
							{
								if (!m_fGetSubArchivesCallsSuccessful  && (m_eViewState == globals.eViewStates.FOLDERS_NATIVE))
								{
									handleErrorAsync(m_nErrorCode, m_nHttpResponseCode);
								}
								m_fGetSubArchivesCallsSuccessful = true;
							}						
							refillFolderListView();
							requeryMessageCursor();
						}
					}
				}
			});
			
		}
	}

	private class FolderListOnClickListenerClass implements View.OnClickListener, IFolderListOnClickListener
	{
		/**
		 * Index into m_alArchives, or into m_alMoveArchives in move state; -1 reopens
		 * m_currentArchive.
		 */
		private int m__nPosition = 0;
		private boolean m__fForceUpdateEntryList = false;
		
		@Override
		public void onClick(View _viewDontUseThisUseSetPosInstead)
		{
			Logger.enter("onClick() - Position: " + m__nPosition);
			// Outside the main list, the back button and right-aligned buttons appear.
			if (m_eShowMode != eShowModes.SHOW_MESSAGES_LIST_MAIN)
			{
				m_bttnBackToInbox.setVisibility(View.VISIBLE);
				setTopBarButtonsGravity(Gravity.RIGHT);
				m_llTopButtons.setVisibility(View.VISIBLE);
			}
			
			stopNetworkingFolderList();

			// The bounds test uses the normal list. In move state it only logs, and the move list
			// is checked on its own below.
			if (m__nPosition >= m_alArchives.size())
			{
				Logger.e("Index out of bounds, m_alAchrives.size() = " + m_alArchives.size() +
						"; Postion = " + m__nPosition);
				if (!m_fStateMoveMessages)
					return;
			}
			if (m__nPosition >= 0)
			{
				if (m_fStateMoveMessages)
				{
					if (m__nPosition >= m_alMoveArchives.size())
					{
						Logger.e("Index out of bounds, m_alMoveAchrives.size() = " + m_alMoveArchives.size() +
								"; Postion = " + m__nPosition);
						return;
					}
					m_currentArchive = m_alMoveArchives.get(m__nPosition);
					m_msgActionMoveMessagesPath = m_alMoveArchives.get(m__nPosition).m_strFromPath;
					// For a reminder target with a version of at least 820, a date and time picker
					// comes first and the move is sent from its callback. Cancelling leaves move
					// state as it is.
					if(TextUtils.equals(m_currentArchive.m_strFromPath, "$remind$") && m_settings.getWebBoxVersion() >= 820)
					{
						IDateTimePickerCallback callback = new IDateTimePickerCallback() 
						{						
							@Override
							public void callbackDateTimePicker(Time _time, boolean _fCancelled, int _nIdentifier)
							{
								Logger.enter();
								if(m_fStateMoveMessages && m_alMessageToMove.size() > 0)
								{
									if (!_fCancelled)
									{
										m_msgActionMoveMessages.setMessagesToPath(m_msgActionMoveMessagesPath);
										Logger.e("All Messages to Move Size: " + m_alMessageToMove.size());
										m_msgActionMoveMessages.changeMoveToReminderMessages(m_settings, m_alMessageToMove, _time);
										resetActionMode();						
									}
								}
							}
						};
						Time t = new Time();
						t.setToNow();
						if(David.m_settings.isGerman())
						{
							new DateTimePicker(getActivity(),callback,t,false,true,"Datum w\u00e4hlen","Uhrzeit w\u00e4hlen","Weiter","Ok");	
						}else{
							new DateTimePicker(getActivity(),callback,t,false,true,"Pick date","Pick time","Continue","Ok");
						}
					}
					else
					{
						// Other targets are moved at once, which also ends the action mode.
						changeMoveMessages();
					}
				}
				else
				{
					m_currentArchive = m_alArchives.get(m__nPosition);
				}
				// The long-click listener depends on the folder, since the found folder disables
				// it.
				setOnItemLongClickListner();
			}
			else
			{
				// Negative positions keep m_currentArchive, so the update button and pull-down
				// reload the same folder.
				if (m_fStateMoveMessages)
				{
					m_currentArchive = m_alMoveArchives.get(m__nPosition);
					m_msgActionMoveMessagesPath = m_alMoveArchives.get(m__nPosition).m_strFromPath;

					if(TextUtils.equals(m_currentArchive.m_strFromPath, "$remind$") && m_settings.getWebBoxVersion() >= 820)
					{
						IDateTimePickerCallback callback = new IDateTimePickerCallback() 
						{						
							@Override
							public void callbackDateTimePicker(Time _time, boolean _fCancelled, int _nIdentifier)
							{
								Logger.enter();
								if(m_fStateMoveMessages && m_alMessageToMove.size() > 0)
								{
									if (!_fCancelled)
									{
										m_msgActionMoveMessages.setMessagesToPath(m_msgActionMoveMessagesPath);
										m_msgActionMoveMessages.changeMoveToReminderMessages(m_settings, m_alMessageToMove, _time);
										resetActionMode();						
									}
								}
							}
						};
						Time t = new Time();
						t.setToNow();
						if(David.m_settings.isGerman())
						{
							new DateTimePicker(getActivity(),callback,t,false,true,"Datum w\u00e4hlen","Uhrzeit w\u00e4hlen","Weiter","Ok");	
						}else{
							new DateTimePicker(getActivity(),callback,t,false,true,"Pick date","Pick time","Continue","Ok");
						}
					}
					else
					{
						changeMoveMessages();
					}				
				}
			}
			
			// fStateMoveMessages == true -> go to last View
			if (m_fStateMoveMessages)
				returnToLastView();
			
			// After a move, returnToLastView has just restored backTo. A folder without a parent
			// is the root and is not opened.
			if ( (m_currentArchive != null) && (m_currentArchive.m_parentArchive != null) )
			{
				David.m_strCurrentArchivePath = m_currentArchive.m_strFromPath;
				hideStatusBarNotification();
				
				m_settings.fromPath = m_currentArchive.m_strFromPath;
				m_dbOperations.saveSettingsPath(m_settings);
				
				// The calendar folder is not shown as a message list
				if (!m_settings.fromPath.equalsIgnoreCase("cal"))
				{
					// Bottom-Bar ausblenden:
					hideFooter();
					
					// Every folder except "cal" is rebuilt, shown and has its entries requested
					// with the force flag.
					updateMessageCursor();
					
					switchToMessageList();
					
					// Folders at level 2 or deeper count as sub lists, so a restore brings back
					// the back button.
					if (m_currentArchive.m_nLevel >= 2)
						m_eShowMode = eShowModes.SHOW_MESSAGES_LIST_SUB;
					
					setButtonTags();
					updateTopBarButtons();
					
					showProgressAnim();
					
					m_currentArchive.updateEntryCountAndList(m__fForceUpdateEntryList);
				}
			}
			else
			{
				Logger.e("Das hier haette nicht passieren duerfen!!!");
			}
		}

		@Override
		public void setPosition(int _nPosition)
		{
			Logger.enter();
			// Must be set before onClick, which reads it.
			m__nPosition = _nPosition;
		}
		
		public void setForceUpdateEntryList(boolean _fForceUpdateEntryList)
		{
			Logger.enter();
			m__fForceUpdateEntryList = _fForceUpdateEntryList;
		}
	}

	private class ForwardMessagesOnClickListnerClass implements DialogInterface.OnClickListener 
	{
		@Override
		public void onClick(DialogInterface _dialog, int _nWhich)
		{
			Logger.enter();
			RO<Message> ro_message;

			// An empty selection does nothing.
			if (m_setMessagesToActOnSRPos.size() == 0)
				return;
			
			String strActualFilename = getConditionalFromPath();

			// The arrays are parallel: index i holds the SRPos and the UNC file name of the same
			// message, in set order.
			int[] naSRPos = new int[m_setMessagesToActOnSRPos.size()];

			String[] straUNCFileNames = new String[m_setMessagesToActOnSRPos.size()];

			// Alle Nachrichten ins entsprechende Array laden:
			int nArrayIndex = 0;
			for (int nSRPos : m_setMessagesToActOnSRPos)
			{
				ro_message = m_dbOperations.getMessageFromDb(nSRPos, strActualFilename, m_settings.ID);
				if (!ro_message.ok)
				{
					resetActionMode();
					dismissProgressAnim();
					m_nErrorCode = 1;
					m_strDSMessage = "Eine der Nachrichten konnte nicht in der Datenbank gefunden werden!";
					m_fDSIsFatalError = false;
					handleError(true);
					return;
				}
				// A single excluded doc type or shortcut returns before the activity starts, and
				// the action mode stays as it was.
				Message msg = ro_message.getObject();
				int nDoctype = msg.tMinSRValues.getDoctype();
				// Bestimmte Dokumenttypen und Shortcuts duerfen nicht weitergeleitet werden!
				if ((nDoctype == 0) ||
					(msg.tMinSRValues.isShortCut()) ||
					(nDoctype == 4) ||
					(nDoctype == 6) ||
					(nDoctype == 7) ||
					(nDoctype == 3))
					return;

				naSRPos[nArrayIndex] = nSRPos;
				straUNCFileNames[nArrayIndex] = msg.GetStrMember(Message.eStrMembers.STRM_UNCFILENAME);
				++nArrayIndex;

			}
			
			// OK, Intent laden und losfeuern...

			Intent intent = new Intent();

			intent.putExtra("INTENT_EXTRA_NAME_FORWARD_FILENAME_ARRAY", straUNCFileNames);
			intent.putExtra("INTENT_EXTRA_NAME_FORWARD_SRPOS_ARRAY", naSRPos);
			
			// The new mail activity receives both arrays as extras, and then the mode ends.
			StaticMethodsLocal.startNewMessageActivity(m_parentActivity, SlidingDrawerManager.eNewMessageTypes.eMail, intent, null);
			
			resetActionMode();
	    }	// onClick
	}	// class

	private class DeleteMessagesOnClickListnerClass implements DialogInterface.OnClickListener 
	{
		@Override
		public void onClick(DialogInterface _dialog, int _nWhich)
		{
			Logger.enter();
			// Starts the delete batch: ACTING mode, pull-to-refresh adjusted, counters reset. The
			// first message goes out here, and the callbacks send the rest.
			showProgressAnim();
			
			m_eActionMode = globals.eActionModes.ACTING;
			PullToRefreshStaticMethods.handlePullToRefreshSettings(m_eActionMode, m_PullToRefreshListView,
					m_fAllowPullUp, m_currentArchive, m_settings);
				
			m_fContinueAction = true;
			
			if (m_msgActionDeleteEntry == null)
				m_msgActionDeleteEntry = new MsgActionDeleteEntry(m_thisMessageListFragment);
			
			m_nUnhandledMessagesCount = 0;
			
			if (m_setMessagesToActOnSRPos.size() > 0)
				deleteNextMessage();
	    }
	}

	/**
	 * Row rendering depends on m__bShowType, which takes one of STANDARD, FEED or ADDRESS.
	 *
	 * Binds one cursor row per list position into a reused row view. The row layout has an address
	 * variant and a standard variant, and decoded feed icons are cached for the lifetime of this
	 * adapter.
	 */
	private static class MessageCursorAdapter extends SimpleCursorAdapter
	{
		/**
		 * Inflater and cursor are captured at construction; getView reads rows from this cursor
		 * directly.
		 */
		private LayoutInflater  		m__liInflater;
		private Cursor					m__cursor;
		
		private int 	m__nRowLayoutResourceId;
		
		/**
		 * Decoded feed icons, keyed by file name. The cache lives as long as this adapter, and
		 * updateMessageCursor creates a new adapter each time.
		 */
		private Map<String, Bitmap>
		m__rssIconFieldHashMap;
	
		/**
		 * Layout mode of the row being bound, set in getView; the literals 0, 1 and 2 used there
		 * equal STANDARD, FEED and ADDRESS.
		 */
		private byte					m__bShowType;
		private static final byte STANDARD	= 0;
		private static final byte FEED		= 1;
		private static final byte ADDRESS	= 2;
		
		/**
		 * Scratch layout params, reused for the height changes.
		 */
		private RelativeLayout.LayoutParams	m__rlLp;
		
		public MessageCursorAdapter(Context _context, int _nRowLayoutResourceId, 
				Cursor _c, String[] _from, int[] _to)
		{
			super(_context, _nRowLayoutResourceId, _c, _from, _to);

			Logger.enter();

			m__rssIconFieldHashMap = new HashMap<String, Bitmap>();

			m__liInflater = LayoutInflater.from(_context);
			m__cursor = _c;
			this.m__nRowLayoutResourceId = _nRowLayoutResourceId; 
		}

        @Override
        public View getView(int _nPosition, View _convertView, ViewGroup _parent) {
            // With a null or closed cursor nothing is bound and the incoming view is returned as
            // it came.
            if (m__cursor != null && !m__cursor.isClosed()) {
                View row = _convertView;
                try {
                    // Errors while moving the cursor are printed, and binding continues with
                    // whatever row the cursor is on.
                    m__cursor.moveToPosition(_nPosition);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                ViewHolderMessageList holderMessageList;
                // New rows are inflated with the shared touch listener and a holder that caches
                // every child view; recycled rows reuse their holder.
                if (row == null) {
                    row = m__liInflater.inflate(m__nRowLayoutResourceId, _parent, false);
                    row.setOnTouchListener(David.m_onTouchListner);

                    holderMessageList = new ViewHolderMessageList();

                    holderMessageList.rlInboxRowLeftColumnAddress = (RelativeLayout)row.findViewById(R.id.rlInboxRowLeftColumnAddress);
                    holderMessageList.rlInboxRowRightColumnAddress = (RelativeLayout)row.findViewById(R.id.rlInboxRowRightColumnAddress);
                    holderMessageList.ivInboxRowDocTypeIconAddress = (ImageView)row.findViewById(R.id.ivInboxRowDocTypeIconAddress);
                    holderMessageList.ivInboxRowStatusIconAddress = (ImageView)row.findViewById(R.id.ivInboxRowStatusIconAddress);
                    holderMessageList.ivInboxRowGrayArrowAddress = (ImageView)row.findViewById(R.id.ivInboxRowGrayArrowIconAddress);
                    holderMessageList.ivInboxRowActionIconAddress = (ImageView)row.findViewById(R.id.ivInboxRowActionIconAddress);
                    holderMessageList.ivInboxRowTopPaddingAddress = (ImageView)row.findViewById(R.id.ivInboxRowTopPaddingAddress);
                    holderMessageList.ivInboxRowBottomPaddingAddress = (ImageView)row.findViewById(R.id.ivInboxRowBottomPaddingAddress);

                    holderMessageList.rlInboxRowLeftColumn = (RelativeLayout)row.findViewById(R.id.rlInboxRowLeftColumn);
                    holderMessageList.rlInboxRowRightColumn = (RelativeLayout)row.findViewById(R.id.rlInboxRowRightColumn);
                    holderMessageList.tvInboxRowTextTop = (TextView)row.findViewById(R.id.tvInboxRowTopText);
                    holderMessageList.tvInboxRowTextTopFeeds = (TextView)row.findViewById(R.id.tvInboxRowTopTextFeeds);
                    holderMessageList.tvInboxRowTextMiddle = (TextView)row.findViewById(R.id.tvInboxRowMiddleText);
                    holderMessageList.tvInboxRowTextMiddle2 = (TextView)row.findViewById(R.id.tvInboxRowMiddleText2);
                    holderMessageList.tvInboxRowTextBottom = (TextView)row.findViewById(R.id.tvInboxRowBottomText);
                    holderMessageList.tvInboxRowTextBottomFeeds = (TextView)row.findViewById(R.id.tvInboxRowBottomTextFeeds);
                    holderMessageList.ivInboxRowDocTypeIcon = (ImageView)row.findViewById(R.id.ivInboxRowDocTypeIcon);
                    holderMessageList.ivInboxRowDocTypeIconFeeds = (ImageView)row.findViewById(R.id.ivInboxRowDocTypeIconFeeds);
                    holderMessageList.ivInboxRowStatusIcon = (ImageView)row.findViewById(R.id.ivInboxRowStatusIcon);
                    holderMessageList.ivInboxRowAttachment = (ImageView)row.findViewById(R.id.ivInboxRowAttachment);
                    holderMessageList.tvInboxRowInboxTime = (TextView)row.findViewById(R.id.tvInboxRowTime);
                    holderMessageList.ivInboxRowGrayArrow = (ImageView)row.findViewById(R.id.ivInboxRowGrayArrowIcon);
                    holderMessageList.ivInboxRowActionIcon = (ImageView)row.findViewById(R.id.ivInboxRowActionIcon);
                    holderMessageList.ivInboxRowRatingLine = (ImageView)row.findViewById(R.id.ivInboxRowRatingLine);

                    holderMessageList.ivInboxRowSentStatusIcon = (ImageView)row.findViewById(R.id.ivInboxRowSentStatusIcon);
                    // One Message per holder, refilled on every bind. Code that keeps a message
                    // beyond the bind must copy it, as the selection toggle does.
                    holderMessageList.currentMessage = new Message();

                    row.setTag(holderMessageList);
                    _convertView = row;
                }
                else {
                    holderMessageList = (ViewHolderMessageList)row.getTag();
                }

                if (m__cursor != null && !m__cursor.isClosed()) {
                    try {
                        holderMessageList.currentMessage.fillMessageFromCursor(m__cursor);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                Message currentMessage = holderMessageList.currentMessage;

                // Zum Setzen der visibilities notwendige Infos holen und speichern
                if ((m_currentArchive.m_eSpecialArchiveType == ArchiveTreeItem.eSpecialArchiveTypes.SPA_FEEDS) && (m_currentArchive.m_nLevel == 1)) {
                    m__bShowType = 1;
                } else if ((holderMessageList.currentMessage.displayAs == 4) || (holderMessageList.currentMessage.displayAs == 7)) {
                    m__bShowType = 2;
                } else {
                    m__bShowType = 0;
                }

                // Each feed icon file is decoded once per adapter.
                if (m__bShowType == 1 && !m__rssIconFieldHashMap.containsKey(currentMessage.RSSFeedIconName)) {
                    if (InternalFileAccessor.fileExists(currentMessage.RSSFeedIconName)) {
                        byte[] baIcon = InternalFileAccessor.readFromFile(currentMessage.RSSFeedIconName);
                        Bitmap bitmap = BitmapFactory.decodeByteArray(baIcon, 0, baIcon.length);

                        // An undecodable file is deleted, so later binds fall back to the generic
                        // feed icon.
                        if (bitmap == null) {
                            Logger.e("Bitmap konnte nicht geladen werden und wird geloescht.");
                            InternalFileAccessor.deleteFile(currentMessage.RSSFeedIconName);
                            m__rssIconFieldHashMap.remove(currentMessage.RSSFeedIconName);
                        } else {
                            m__rssIconFieldHashMap.put(currentMessage.RSSFeedIconName, bitmap);
                        }
                    }
                }

                // Status-Icon festlegen
                currentMessage.setStatusIcon();

                // Layout vorbereiten
                switch (m__bShowType) {
                    case 1:

                        holderMessageList.rlInboxRowLeftColumnAddress.setVisibility(View.GONE);
                        holderMessageList.rlInboxRowRightColumnAddress.setVisibility(View.GONE);

                        holderMessageList.rlInboxRowLeftColumn.setVisibility(View.VISIBLE);
                        holderMessageList.rlInboxRowRightColumn.setVisibility(View.VISIBLE);

                        // Feed rows: left column 55 dp, right column 45 dp.
                        m__rlLp = (RelativeLayout.LayoutParams)holderMessageList.rlInboxRowLeftColumn.getLayoutParams();
                        m__rlLp.height = (int)StaticMethods.getPxFromDip(55, David.m_theApplicationContext.getResources());
                        holderMessageList.rlInboxRowLeftColumn.setLayoutParams(m__rlLp);

                        m__rlLp = (RelativeLayout.LayoutParams)holderMessageList.rlInboxRowRightColumn.getLayoutParams();

                        m__rlLp.height = (int)StaticMethods.getPxFromDip(45, David.m_theApplicationContext.getResources());
                        holderMessageList.rlInboxRowRightColumn.setLayoutParams(m__rlLp);

                        holderMessageList.tvInboxRowTextMiddle.setVisibility(View.GONE);
                        holderMessageList.ivInboxRowTopPaddingAddress.setVisibility(View.GONE);
                        holderMessageList.ivInboxRowBottomPaddingAddress.setVisibility(View.GONE);

                        holderMessageList.tvInboxRowTextTop.setVisibility(View.INVISIBLE);
                        holderMessageList.tvInboxRowTextTopFeeds.setVisibility(View.VISIBLE);

                        holderMessageList.tvInboxRowTextBottom.setVisibility(View.GONE);
                        holderMessageList.tvInboxRowTextBottomFeeds.setVisibility(View.VISIBLE);

                        break;

                    case 2:

                        // Address rows use the address columns and padding images and keep their
                        // layout heights.
                        holderMessageList.rlInboxRowLeftColumnAddress.setVisibility(View.VISIBLE);
                        holderMessageList.rlInboxRowRightColumnAddress.setVisibility(View.VISIBLE);

                        holderMessageList.rlInboxRowLeftColumn.setVisibility(View.GONE);
                        holderMessageList.rlInboxRowRightColumn.setVisibility(View.GONE);

                        holderMessageList.tvInboxRowTextMiddle.setVisibility(View.GONE);
                        holderMessageList.ivInboxRowTopPaddingAddress.setVisibility(View.VISIBLE);
                        holderMessageList.ivInboxRowBottomPaddingAddress.setVisibility(View.VISIBLE);

                        holderMessageList.tvInboxRowTextTop.setVisibility(View.VISIBLE);
                        holderMessageList.tvInboxRowTextTopFeeds.setVisibility(View.GONE);

                        holderMessageList.tvInboxRowTextBottom.setVisibility(View.GONE);
                        holderMessageList.tvInboxRowTextBottomFeeds.setVisibility(View.GONE);

                        break;

                    default:

                        holderMessageList.rlInboxRowLeftColumnAddress.setVisibility(View.GONE);
                        holderMessageList.rlInboxRowRightColumnAddress.setVisibility(View.GONE);

                        holderMessageList.rlInboxRowLeftColumn.setVisibility(View.VISIBLE);
                        holderMessageList.rlInboxRowRightColumn.setVisibility(View.VISIBLE);

                        // Standard rows: left column 68 dp; right column 73 dp in the outbox,
                        // otherwise 63 dp.
                        m__rlLp = (RelativeLayout.LayoutParams)holderMessageList.rlInboxRowLeftColumn.getLayoutParams();

                        m__rlLp.height = (int)StaticMethods.getPxFromDip(68, David.m_theApplicationContext.getResources());
                        holderMessageList.rlInboxRowLeftColumn.setLayoutParams(m__rlLp);

                        m__rlLp = (RelativeLayout.LayoutParams)holderMessageList.rlInboxRowRightColumn.getLayoutParams();

                        if ((m_currentArchive != null) && (m_currentArchive.m_eSpecialArchiveType == ArchiveTreeItem.eSpecialArchiveTypes.SPA_OUT)) {
                            m__rlLp.height = (int)StaticMethods.getPxFromDip(73, David.m_theApplicationContext.getResources());
                        } else {
                            m__rlLp.height = (int)StaticMethods.getPxFromDip(63, David.m_theApplicationContext.getResources());
                        }

                        holderMessageList.rlInboxRowRightColumn.setLayoutParams(m__rlLp);

                        holderMessageList.tvInboxRowTextMiddle.setVisibility(View.VISIBLE);
                        holderMessageList.ivInboxRowTopPaddingAddress.setVisibility(View.GONE);
                        holderMessageList.ivInboxRowBottomPaddingAddress.setVisibility(View.GONE);

                        holderMessageList.tvInboxRowTextTop.setVisibility(View.VISIBLE);
                        holderMessageList.tvInboxRowTextTopFeeds.setVisibility(View.GONE);

                        holderMessageList.tvInboxRowTextBottom.setVisibility(View.VISIBLE);
                        holderMessageList.tvInboxRowTextBottomFeeds.setVisibility(View.GONE);

                        break;
                }

                // While selecting or acting, the arrow gives way to a checkbox that is ticked when
                // the row's SRPos is in the selection.
                if ((m_eActionMode == globals.eActionModes.SELECTING) || (m_eActionMode == globals.eActionModes.ACTING)) {
                    holderMessageList.ivInboxRowGrayArrow.setVisibility(View.GONE);
                    holderMessageList.ivInboxRowGrayArrowAddress.setVisibility(View.GONE);

                    //== RSS feeds archive - suppress checkboxes on first level ==
                    if ((m_currentArchive.m_eSpecialArchiveType == ArchiveTreeItem.eSpecialArchiveTypes.SPA_FEEDS) && (m_currentArchive.m_nLevel == 1) && (currentMessage.fromPath.equalsIgnoreCase("system\\feeds"))) {
                        // Level-1 feed rows from system\\feeds get no checkbox, matching the click
                        // handler, which refuses to select them.
                        holderMessageList.ivInboxRowActionIcon.setVisibility(View.INVISIBLE);

                    } else {
                        holderMessageList.ivInboxRowActionIcon.setVisibility(View.VISIBLE);
                    }

                    holderMessageList.ivInboxRowActionIconAddress.setVisibility(View.VISIBLE);

                    holderMessageList.ivInboxRowDocTypeIconAddress.setVisibility(View.GONE);

                    //== Checkboxen ==
                    if (m_setMessagesToActOnSRPos.contains(currentMessage.tMinSRValues.SRPos)) {
                        holderMessageList.ivInboxRowActionIcon.setImageResource(R.drawable.aktionshaken);
                        holderMessageList.ivInboxRowActionIconAddress.setImageResource(R.drawable.aktionshaken);
                    } else {
                        holderMessageList.ivInboxRowActionIcon.setImageResource(R.drawable.empty_ring);
                        holderMessageList.ivInboxRowActionIconAddress.setImageResource(R.drawable.empty_ring);
                    }

                } else {
                    holderMessageList.ivInboxRowGrayArrow.setVisibility(View.VISIBLE);
                    holderMessageList.ivInboxRowGrayArrowAddress.setVisibility(View.VISIBLE);

                    holderMessageList.ivInboxRowActionIcon.setVisibility(View.GONE);
                    holderMessageList.ivInboxRowActionIconAddress.setVisibility(View.GONE);

                    holderMessageList.ivInboxRowDocTypeIconAddress.setVisibility(View.VISIBLE);
                }

                //== String festlegen ==
                String strFrom;

                // The outbox shows the recipient, plus a status line built from the error number.
                if ((m_currentArchive != null) && (m_currentArchive.m_eSpecialArchiveType == ArchiveTreeItem.eSpecialArchiveTypes.SPA_OUT)) { //== Out ==
                    strFrom = StaticMethods.getShowName(currentMessage.showNameTo, currentMessage.to, currentMessage.propertyTo);
                    holderMessageList.tvInboxRowTextMiddle2.setVisibility(View.VISIBLE);

                    // Error numbers 0 to 96 index ERROR_NO_TEXTS, which must hold at least 97
                    // entries. 0 and 72 are bold green; others are red and bold only when status
                    // bit 1 is set. Numbers outside the range clear the text.
                    if ((currentMessage.nErrorNo >= 0) && (currentMessage.nErrorNo <= 96)) {
                        if ((currentMessage.nErrorNo == 72) || (currentMessage.nErrorNo == 0)) {
                            holderMessageList.tvInboxRowTextMiddle2.setTypeface(null, Typeface.BOLD);
                            holderMessageList.tvInboxRowTextMiddle2.setTextColor(David.m_theApplicationContext.getResources().getColor(R.color.dark_green_text_color));

                        } else {
                            holderMessageList.tvInboxRowTextMiddle2.setTextColor(David.m_theApplicationContext.getResources().getColor(R.color.red_text_color));

                            if ((currentMessage.tMinSRValues.Status & 1) == 1) {
                                holderMessageList.tvInboxRowTextMiddle2.setTypeface(null, Typeface.BOLD);
                            } else {
                                holderMessageList.tvInboxRowTextMiddle2.setTypeface(null, Typeface.NORMAL);
                            }
                        }

                        String[] straErrorNoTexts = David.getLangParser().getTextArray("ERROR_NO_TEXTS");
                        holderMessageList.tvInboxRowTextMiddle2.setText(straErrorNoTexts[currentMessage.nErrorNo]);
                    } else {
                        holderMessageList.tvInboxRowTextMiddle2.setText("");
                    }

                } else {
                    strFrom = StaticMethods.getShowName(currentMessage.showNameFrom, currentMessage.from);
                    holderMessageList.tvInboxRowTextMiddle2.setVisibility(View.GONE);

                }

                String strSubject;

                holderMessageList.ivInboxRowSentStatusIcon.setVisibility(View.GONE);

                // Standard rows only: a sent-status icon appears when status bit 8 is clear, the
                // mode is neither selecting nor acting, the folder is not an address folder, and
                // the error number is above 0 and not 72. Bit 1 chooses between the two icons.
                if (m__bShowType == 0) {
                    if ((m_currentArchive != null) && ((currentMessage.tMinSRValues.Status & 8) == 0) && (m_eActionMode != globals.eActionModes.SELECTING) && (m_eActionMode != globals.eActionModes.ACTING) && (m_currentArchive.m_eSpecialArchiveType != ArchiveTreeItem.eSpecialArchiveTypes.SPA_ADDRESS)) {
                        if ((currentMessage.nErrorNo > 0) && (currentMessage.nErrorNo != 72)) {
                            holderMessageList.ivInboxRowSentStatusIcon.setVisibility(View.VISIBLE);

                            if ((currentMessage.tMinSRValues.Status & 1) == 1) {
                                holderMessageList.ivInboxRowSentStatusIcon.setImageResource(R.drawable.icon_x);
                            } else {
                                holderMessageList.ivInboxRowSentStatusIcon.setImageResource(R.drawable.icon_versandpfeil);
                            }
                        }
                    }
                }

                //== strSubject festlegen ==
                strSubject = currentMessage.subject;

                //== Adressliste ==
                if ((currentMessage.tMinSRValues.getDoctype() == 6) || (currentMessage.tMinSRValues.getDoctype() == 11)) {
                    // Doc types 6 and 11 show their subject on the top line, or "ADDRESS" when it
                    // is empty, and leave the subject line blank.
                    strFrom = currentMessage.subject;
                    if (strFrom == null || strFrom.length() <= 0) {
                        strFrom = "ADDRESS";
                    }
                    strSubject = "";
                }

                // Empty texts become a single space, so every text view always gets some text.
                if (TextUtils.isEmpty(strFrom)) {
                    strFrom = " ";
                }

                // Live comments are marked with a leading "* ".
                if (currentMessage.isLiveComment()) {
                    strFrom = "* " + strFrom;
                }

                holderMessageList.tvInboxRowTextTop.setText(strFrom);

                if (TextUtils.isEmpty(strSubject) && currentMessage.tMinSRValues.getDoctype() == 7) {
                    strSubject = "SMS";
                }

                if (TextUtils.isEmpty(strSubject)) {
                    strSubject = " ";
                }

                strSubject = StaticMethods.reSubject(strSubject);
                holderMessageList.tvInboxRowTextMiddle.setText(strSubject);
                holderMessageList.tvInboxRowTextTopFeeds.setText(strSubject);

                String strShortMessage = currentMessage.shortMessage;

                //== strShortMessage festlegen ==
                if (currentMessage.tMinSRValues.getDoctype() == 4) {
                    // The duration in seconds is shown as mm:ss; for example 125 gives 02:05.
                    int nMinutes = currentMessage.duration/60;
                    int nSeconds = currentMessage.duration%60;
                    strShortMessage = String.format("%02d:%02d", nMinutes, nSeconds);
                } else if (currentMessage.tMinSRValues.getDoctype() == 6) {
                    strShortMessage = " ";
                }

                if (TextUtils.isEmpty(strShortMessage)) {
                    strShortMessage = " ";
                }

                holderMessageList.tvInboxRowTextBottom.setText(strShortMessage);
                holderMessageList.tvInboxRowTextBottomFeeds.setText(strShortMessage);

                //== Icons setzen ==
                holderMessageList.setTextColors();
                currentMessage.setIcons();

                holderMessageList.ivInboxRowDocTypeIcon.setImageResource(currentMessage.docTypeIconResourceValue);

                // Feed rows use the cached icon when there is one, otherwise the viewed or
                // unviewed generic feed icon.
                if ((m__bShowType == 1) && holderMessageList.currentMessage.isRSSFeed()) {
                    holderMessageList.ivInboxRowDocTypeIcon.setVisibility(View.INVISIBLE);
                    holderMessageList.ivInboxRowDocTypeIconFeeds.setVisibility(View.VISIBLE);

                    holderMessageList.ivInboxRowDocTypeIconFeeds.setImageBitmap(null);
                    if (m__rssIconFieldHashMap.containsKey(currentMessage.RSSFeedIconName)) {
                        holderMessageList.ivInboxRowDocTypeIconFeeds.setImageBitmap(m__rssIconFieldHashMap.get(currentMessage.RSSFeedIconName));
                    } else if (currentMessage.tMinSRValues.isViewed()) {
                        holderMessageList.ivInboxRowDocTypeIconFeeds.setImageResource(R.drawable.doc_type_feed_sw);
                    } else {
                        holderMessageList.ivInboxRowDocTypeIconFeeds.setImageResource(R.drawable.doc_type_feed);
                    }
                } else {
                    holderMessageList.ivInboxRowDocTypeIcon.setVisibility(View.VISIBLE);
                    holderMessageList.ivInboxRowDocTypeIconFeeds.setVisibility(View.GONE);
                }

                holderMessageList.ivInboxRowDocTypeIconAddress.setImageResource(currentMessage.docTypeIconResourceValue);
                holderMessageList.ivInboxRowStatusIcon.setImageResource(currentMessage.statusIconResourceValue);
                holderMessageList.ivInboxRowStatusIconAddress.setImageResource(currentMessage.statusIconResourceValue);
                holderMessageList.ivInboxRowAttachment.setImageResource(currentMessage.attachmentIconResourceValue);

                // The time text depends on feed mode, German language and tablet layout.
                String strTimeText = StaticMethodsLocal.getStatusTime(currentMessage, m__bShowType == 1, TextUtils.equals("ger", David.m_settings.language), David.m_fIsTablet);
                if (TextUtils.isEmpty(strTimeText)) {
                    strTimeText = " ";
                }
                holderMessageList.tvInboxRowInboxTime.setText(strTimeText);
            }

            return _convertView;
        }
	} // MessageCursorAdapter
	
	// Klick auf ein Element der ListView
	private class  MessageListOnItemClickListenerClass implements AdapterView.OnItemClickListener
	{
		@Override
		public void onItemClick(AdapterView<?> _parentAdapter, View _v, int _nPosition, long _lId)
		{
			Logger.enter();
			// Debounce: a second click within 500 ms is ignored. The flag is set back on the
			// Timer's own thread.
			if(m_bAntiDenderingListItem)
			{
				{
					m_bAntiDenderingListItem = false;
					Timer t = new Timer();
					t.schedule(new TimerTask() {
						
						@Override
						public void run()
						{
							m_bAntiDenderingListItem = true;
							Logger.e("ResetDendering");
						}
					}, 500);
				}
				// Message rows need a non-negative position and an open folder; everything else
				// falls to the load-more branch.
				if(_nPosition >=0 && m_currentArchive != null)
				{
					ViewHolderMessageList viewHolder = (ViewHolderMessageList)_v.getTag();	
					// The SRPos always comes from the holder of the view that was clicked.
					int nSRPos = viewHolder.currentMessage.tMinSRValues.SRPos;	//Hier immer den SRPos des gepressten Items verwenden
					
					toggleSearchBar(true);
					m_nSRPos = nSRPos;
					// In selection mode a click toggles the row in the selection instead of
					// opening it.
					if(m_eActionMode == globals.eActionModes.SELECTING)
					{
						if(m_currentArchive.m_eSpecialArchiveType == ArchiveTreeItem.eSpecialArchiveTypes.SPA_FEEDS 	&& m_currentArchive.m_nLevel == 1 &&
							viewHolder.currentMessage.fromPath.equalsIgnoreCase("system\\feeds"))
						{
							//Feeds werden nicht ausgewaehlt
							return;
						}
						// Auswahl umschalten: aus der Liste entfernen oder hinzufuegen
						if (m_setMessagesToActOnSRPos.contains(nSRPos))
						{
							// The row is removed from both the SRPos set and the move list, so the
							// two stay in step.
							m_setMessagesToActOnSRPos.remove(nSRPos);
							for(Message msg : m_alMessageToMove)
							{
								if(msg.tMinSRValues.SRPos == nSRPos)
								{
									m_alMessageToMove.remove(msg);
									break;
								}
							}
						}
						else
						{
							//add to List
							m_setMessagesToActOnSRPos.add(nSRPos);
							// A copy is stored because the holder's Message is refilled on every
							// bind.
							m_alMessageToMove.add(new Message(viewHolder.currentMessage)); //Copy
						}
						
						Logger.e("m_alMessagesToMove Size: " + m_alMessageToMove.size());
						
						// The delete button turns red while anything is selected.
						for(Button bttnCurrent : m_bttnlTop)
						{
							ButtonProperties buttonProperties = (ButtonProperties)bttnCurrent.getTag();
							if(buttonProperties.getButtonName().equalsIgnoreCase("btnDelete"))
							{
								//Setting the blue or red icon according to the selected Messages
								if(m_setMessagesToActOnSRPos.size() > 0)
								{
									bttnCurrent.setCompoundDrawablesWithIntrinsicBounds(R.drawable.bttn_icon_delete_red, 0, 0, 0);
								}
								else
								{
									bttnCurrent.setCompoundDrawablesWithIntrinsicBounds(R.drawable.bttn_icon_delete, 0, 0, 0);
								}
								break;
							}
						}
						
						m_lvMessageList.invalidateViews();
						return;
					}
					// ****************************** Wenn wir Actions machen ******************************
					else if (m_eActionMode == globals.eActionModes.ACTING)
					{
						// automatisch zuweisen, welche Action gestoppt werden soll
						IStopNetworking isn = null;
						// A click while acting asks whether to stop. m_fContinueAction is cleared
						// first, so no next message starts while the question is open.
						switch (m_eMessageAction)
						{
						case DELETE:					isn = m_msgActionDeleteEntry;		break;
						case MARK_AS_VIEWED:
						case MARK_AS_UNVIEWED:			isn = m_msgActionChangeViewedStatus;break;
						case FORWARD:					Logger.enter(m_eMessageAction.name() + " und eActionModes.ACTING duerfen eigentlich nicht gemeinsam auftreten!");
														return;
						case MOVE:						isn = m_msgActionMoveMessages;		break;
						default:						Logger.e("eMessageAction nicht implementiert: " + m_eMessageAction.name());
														return;
						}
						m_fContinueAction = false;
						
						StaticMethodsLocal.showStopActionQuestion(m_eMessageAction, isn, m_settings, m_handler, m_parentActivity, m_oclStopActing);
					}
					else
					{
						// Normal click: stops running fetches and opens the detail view.
						dismissProgressAnimAsync();
						
						stopNetworking();
						showDetails(m_nSRPos, viewHolder.currentMessage);
						// When the stored message is still unread and markAsViewed is on, the
						// footer text is refreshed.
						ROBoolean ro_bool = m_dbOperations.isMessageViewed(m_nSRPos, m_settings.fromPath, m_settings.ID);
						if(ro_bool.ok)
						{
							if(!ro_bool.getBoolean())
							{
								if(m_settings.markAsViewed)
								{
									PullToRefreshStaticMethods.setListFooterText(m_currentArchive, m_nNumberOfMessagesInDBForArchive,
																				m_settings, m_tvInboxViewLoadNextRows,
																				m_tvInboxViewStatus, m_PullToRefreshListView);
								}
							}
						}
						else
						{
							Logger.e("Fehlernummer: " + ro_bool.getCode() + " - " + ro_bool.getMessage());
						}
						showOrHideFooter();
					}
				}
				// ************************* Wenn der User auf das unterste Further LoadButton klickt *****************
				else
				{						
					// Load more: same page-size arithmetic as pull up.
					showProgressAnim();
					hideFooter();
					
					createMsgActionEntryList();
					if(m_msgActionEntryList == null)
					{
						Logger.e("-------- m_msgActionEntryList war gleich null! WARUM???");
					}
					else
					{
						int nCount = m_messageCursorAdapter.getCount();
						int nNumberOfUnloadedMessages = 0;
						if(m_currentArchive != null)
						{
							nNumberOfUnloadedMessages = m_currentArchive.m_nEntryCount - m_nNumberOfMessagesInDBForArchive;
						}
						int nNumberOfMessagesToLoad = nNumberOfUnloadedMessages;
						if(nNumberOfMessagesToLoad > m_settings.maxEntry)
						{
							nNumberOfMessagesToLoad = m_settings.maxEntry;
						}

						// Bleibt genau eine Message uebrig, wird sie gleich mitgeladen
						int nOffset = 0;  
						if(nNumberOfUnloadedMessages - nNumberOfMessagesToLoad == 1)
						{
							nOffset = 1;
						}
						
						if(nCount > 0)
						{
							int nNewPos = 0;
							// Continues below the SRPos of the last adapter row; for example, last
							// row 40 starts at 39. Unlike pull up, this reads the cursor rather
							// than the DB minimum.
							SQLiteCursor x = (SQLiteCursor)m_messageCursorAdapter.getItem(nCount - 1);
							if (x != null)
							{
								nNewPos = x.getInt(x.getColumnIndex("SRPos")) - 1;
							}
							
							m_msgActionEntryList.updateEntryList(nNewPos, m_settings.maxEntry + nOffset, m_currentArchive);
						}
						else
						{
							m_msgActionEntryList.updateEntryList(0, m_settings.maxEntry + nOffset, m_currentArchive);
						}
					}
				}
			}
		}
		
	}
	
	//longclick auf ein element in der listtview
	private class MessageListOnItemLongClickListenerClass implements AdapterView.OnItemLongClickListener
	{
		@Override
		public boolean onItemLongClick(AdapterView<?> _parent, View _view, int _nPosition, long _lId)
		{
			Logger.enter();
			// Long click works only outside any action mode and on rows whose tag is a view
			// holder.
			if(_nPosition >=0 && m_currentArchive != null && m_eActionMode == globals.eActionModes.OFF)
			{
				Object o = _view.getTag();
				if(o instanceof ViewHolderMessageList)
				{
					ViewHolderMessageList viewHolder = (ViewHolderMessageList)_view.getTag();
					// During a drag the long click is refused.
					if(David.m_eDragStatus != globals.eDragStati.NONE)
					{
						return false;
					}

					Message currentMessage = viewHolder.currentMessage;
					
					boolean fIsViewed = currentMessage.tMinSRValues.isViewed();
					
					// Feeds und die Anzeigetypen 4 und 7 bekommen kein Kontextmenue
					if(TextUtils.equals(currentMessage.fromPath, "system\\feeds") ||
						currentMessage.displayAs == 4 || currentMessage.displayAs == 7)
					{
						return false;
					}
					else
					{
						// Without an adapter no menu opens and the event is not consumed.
						m_messageListLongClickDialogAdapter = StaticMethodsLocal.createMessagesLongClickDialogAdapter(m_parentActivity, m_settings, fIsViewed, isFoundPath());
						if(m_messageListLongClickDialogAdapter == null)
						{
							return false;
						}
						AlertDialog.Builder adb = new AlertDialog.Builder(m_parentActivity);
						adb.setAdapter(m_messageListLongClickDialogAdapter, new MessageListLongClickDialogClickListenerClass(currentMessage));
						
						adb.create().show();
						return true;
					}
				}
				else
				{
					Logger.e("Das Tag war nicht vom Typ ViewHolder!");
					return false;
				}
			}
			return false;
		}
		
		private class MessageListLongClickDialogClickListenerClass implements DialogInterface.OnClickListener
		{
			private Message m__currentMessage = null;
			public MessageListLongClickDialogClickListenerClass(Message _currentMessage)
			{
				Logger.enter();
				m__currentMessage = _currentMessage;
			}
			
			@Override
			public void onClick(DialogInterface _dialog, int _nWhich)
			{
				Logger.enter();
				switch (_nWhich)
				{
					// Row 0 flips the viewed state of this message with a fresh action object.
					case 0:
						//Change unread/read status of a single message
						m_msgActionChangeViewedStatus = new MsgActionChangeViewedStatus(m_thisMessageListFragment);
						StaticMethodsLocal.showRequestHasBeenSentToTheServerAsync(m_settings, m_parentActivity);
						m_msgActionChangeViewedStatus.flipMessageViewedStatus(m_settings, m__currentMessage);
						break;
					case 1:
						
						//Delete a single message
						  Fragment prevFragment = getFragmentManager().findFragmentById(R.id.rlDetails);
						  // Row 1 closes the detail pane before deleting.
						  if(prevFragment != null || David.m_vRightFragment.getVisibility() == View.VISIBLE)
						  {
							  David.m_animRunnerRight.transformToMailViewPart1(false);
						  }
						
						if(m_msgActionDeleteEntry == null)
						{
							m_msgActionDeleteEntry = new MsgActionDeleteEntry(m_thisMessageListFragment);
						}
						// The single message runs through the same delete chain as a batch. The
						// mode stays OFF, so the final resetActionMode finds nothing to reset.
						m_setMessagesToActOnSRPos.add(m__currentMessage.tMinSRValues.SRPos);
						
						StaticMethodsLocal.showRequestHasBeenSentToTheServerAsync(m_settings, m_parentActivity);
						deleteNextMessage();
						break;
					case 2:
						//Move a message to an other folder
						m_alMessageToMove.add(m__currentMessage);
						
						// backTo becomes the message's own folder when the tree contains it, so
						// the list returns there after the move.
						ArchiveTreeItem ati = m_rootArchive.getSubArchiveByFromPathHierarchically(m__currentMessage.fromPath);
						if(ati != null)
						{
							backTo = ati;
						}
						
						m_setMessagesToActOnSRPos.add(m__currentMessage.tMinSRValues.SRPos);
						
						initMoveMessages();
						
						// Created only if initMoveMessages did not already create it.
						if(m_msgActionMoveMessages == null)
						{
							m_msgActionMoveMessages = new MsgActionMoveMessages(m_thisMessageListFragment, m_msgActionMoveMessagesPath, m_alMessageToMove);
						}
						break;

					default:
						break;
				}
			}
			
		}
	}
	
	//Empfang von MessageState-Aenderungen vom NotifierService
	private class MessagesChangedBroadcastReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context _context, Intent intent)
		{
			Logger.enter();
			// -99 marks a missing extra, and only broadcasts that carry all five counts are
			// handled. The path is passed on even when it is null.
			int nNewInDbCount = intent.getIntExtra("_nNewInDbCount", -99);
			int nError = intent.getIntExtra("_nError", -99);
			int nHttpResponseCode = intent.getIntExtra("_nHttpResponseCode", -99);
			int nTotalEntryCount = intent.getIntExtra("_nTotalEntryCount", -99);
			int	nUnreadMessages	= intent.getIntExtra("_nUnreadMessages", -99);
			
			String strFromPath = intent.getStringExtra("INTENT_EXTRA_NAME_FROM_PATH");
			// Nur reagieren, wenn alle Werte mitgeschickt wurden
			if (nNewInDbCount != -99 && nError != -99 && nHttpResponseCode != -99 && nTotalEntryCount != -99 && nUnreadMessages != -99)
			{
				broadcastFromNotifierService(nError, nHttpResponseCode, nTotalEntryCount, nUnreadMessages, strFromPath);
				PullToRefreshStaticMethods.updateRefreshingTime(m_currentArchive,
																m_settings,
																m_PullToRefreshListView);
			}
		}
	}

	
	private class TopButtonsOnClickListenerClass implements View.OnClickListener
	{
		@Override
		public void onClick (View _v)
		{
			Logger.enter();
			
			//Wenn eine Aktion läuft dann sofort beenden!
			Button bttnPressed = (Button)_v;
			ButtonProperties buttonProperties = (ButtonProperties)bttnPressed.getTag();

			// Top buttons act only in message-list view.
			if(m_eViewState == globals.eViewStates.MESSAGE_LIST)
			{
				// While acting, any button asks whether to stop; for forward it returns without
				// asking.
				if(m_eActionMode == globals.eActionModes.ACTING)
				{
					IStopNetworking isn = null;
					switch (m_eMessageAction)
					{
						case DELETE:
							isn = m_msgActionDeleteEntry;
							break;
						case MARK_AS_VIEWED:
						case MARK_AS_UNVIEWED:
							isn = m_msgActionChangeViewedStatus;
							break;
						case FORWARD:
							return;
						case MOVE:
							isn = m_msgActionMoveMessages;
							break;

						default:
							Logger.e("eMessageAction nicht implementiert: " + m_eMessageAction.name());
							return;
					}

					m_fContinueAction = false;
					StaticMethodsLocal.showStopActionQuestion (m_eMessageAction, isn , m_settings ,
															   m_handler, m_parentActivity, m_oclStopActing);

				}
				else
				{
					String strButtonName = buttonProperties.getButtonName();
					if(strButtonName.equalsIgnoreCase("btnNew"))
					{
						// btnNew ends any action and disables the buttons while the drawer dialog
						// is open.
						resetActionMode();
						disableTopBarButtons();

						View contentView = m_inflater.inflate(R.layout.new_items_layout_wrapper, null);

						SlidingDrawerManager sdm = new SlidingDrawerManager(contentView, (FragmentLayout)(getActivity()), m_settings.isEnglish());

						AlertDialog.Builder adb = new AlertDialog.Builder(m_parentActivity);
						// Cancelling the dialog redraws the toolbar, which re-enables the buttons.
						adb.setOnCancelListener(new DialogInterface.OnCancelListener()
						{
							@Override
							public void onCancel (DialogInterface dialog)
							{
								updateTopBarButtons();
							}
						});
						AlertDialog alertDialog = adb.create();
						alertDialog.setView(contentView,0,0,0,0);
						alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
						sdm.setAlertDialog(alertDialog);
						
						alertDialog.show();
					}
					else if(strButtonName.equalsIgnoreCase("btnAction"))
					{
						// btnAction closes the detail pane first.
						Fragment prevFragment = getFragmentManager().findFragmentById(R.id.rlDetails);
						if(prevFragment != null || David.m_vRightFragment.getVisibility() == View.VISIBLE)
							David.m_animRunnerRight.transformToMailViewPart1(false);
						
						// Selection mode is offered only when the folder has stored messages, and
						// a second press leaves it.
						if(m_nNumberOfMessagesInDBForArchive > 0)
						{
							if(m_eActionMode == globals.eActionModes.SELECTING)
							{
								//nochmaliges Drücken des Action-Button setzt den Zustand wieder zurück
								resetActionMode();
							}
							else
							{
								m_eActionMode = globals.eActionModes.SELECTING;
								showActionBar();
								PullToRefreshStaticMethods.handlePullToRefreshSettings(m_eActionMode, m_PullToRefreshListView, m_fAllowPullUp, m_currentArchive, m_settings);
								m_lvMessageList.invalidateViews();
								dismissProgressAnimAsync();
								stopNetworking();
							}
						}
					}
					else if(strButtonName.equalsIgnoreCase("btnSearch"))
					{
						// btnSearch ends a running local search; otherwise it opens the search
						// dialog.
						if(m_fLocalSearchInProgress == true)
							resetSearchModeAsync();
						else
							triggerAppropriateSearch();
					}
					else if(strButtonName.equalsIgnoreCase("btnUpdate"))
					{
						// btnUpdate is debounced by m_antiPrell.
						if(m_antiPrell.canIContinue())
						{
							m_antiPrell.startAntiPrell();
							
							// The refresh runs when the settings are complete or a resume skip is
							// pending; it reopens the open folder through position -1 with a
							// forced update, then broadcasts the change.
							if(!m_settings.isComplete() && m_fDontDoAnythingOnResume == false)
							{
								Logger.e("Das hier haette nicht angesprungen werden duerfen!");
							}
							else
							{
								m_fErrorToShow = false;
								
								FolderListOnClickListenerClass folderListOnClickListener = new FolderListOnClickListenerClass();
								folderListOnClickListener.setForceUpdateEntryList(true);		//Das ist dann praktisch ein Refresh auf die aktuelle Sicht.
								folderListOnClickListener.setPosition(-1);
								
								refillFolderListView();
								
								//Den Folder nochmals anklicken
								folderListOnClickListener.onClick(null);
								
								//dann alle anderen Listen aktualisieren lassen, teilt ihnen mit, dass die DB verändert wurde!
								StaticMethodsLocal.broadcastArchiveContentChanged(m_currentArchive.m_strFromPath, false, false);
							}
						}
					}
					else if(strButtonName.equalsIgnoreCase("btnBack"))
					{
						// btnBack after a server search goes back to the folder kept in
						// m_tmpArchive.
						if(m_fServerSearchInProgress)
						{
							if(m_tmpArchive != null)
							{
								m_currentArchive = m_tmpArchive;
								m_settings.fromPath = m_currentArchive.m_strFromPath;
								setOnItemLongClickListner();
							}
							
							// If a move was started from the search results, it is aborted
							// instead.
							if(m_eActionMode == globals.eActionModes.ACTING && m_eMessageAction == globals.eMessageActions.MOVE)
							{
								switchToMessageList();
								resetActionMode();
							}
							else
							{	
								// m_tmpArchive was read above, before this posted reset clears it.
								resetSearchModeAsync();
								updateMessageCursor();
								switchToMessageList();
								if(m_currentArchive.m_nLevel >= 2)
									m_eShowMode = eShowModes.SHOW_MESSAGES_LIST_SUB;
								setButtonTags();
								updateTopBarButtons();
								setOnItemLongClickListner();
							}
						}
						else if(m_fLocalSearchInProgress)
						{
							// After a local search, the reset rebuilds the cursor and the default
							// toolbar comes back.
							resetSearchModeAsync();
							setButtonTags();
							updateTopBarButtons();
						}
					}
					else
					{
						// Unknown button names end any action and stop all fetches.
						Logger.e("nicht unterstuetzter TopLeftButton-Name in der Inbox!");
						resetActionMode();
						dismissProgressAnimAsync();
						stopNetworking();
					}
				}
			}
		}
	}
	
	
	private class UpdateArchiveFromDBBroadcastReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive (Context _context, Intent intent) 
		{		
			Logger.enter();
			
			// -1 marks a missing archive id.
			long lArchiveFromPath = intent.getLongExtra("_lArchiveId", -1);
			String strFromPath = intent.getStringExtra("_strFromPath");
			
			if(lArchiveFromPath == -1)
				Logger.e("Keine ArchiveId im broadcast!");
			else if(strFromPath == null)
				Logger.e("Kein FromPath im broadcast!");
			else if(m_rootArchive == null)
				Logger.e("m_rootArchive war null!");
			else
			{
				ArchiveTreeItem modifiedArchive = m_rootArchive.getSubArchiveByFromPathHierarchically(strFromPath);
				if(modifiedArchive == null)
					Logger.e("modifiedArchive wurde im ArchiveTree nicht gefunden!");
				else
				{
					IntegerContainerClass iccEntryCount  = new IntegerContainerClass();
					IntegerContainerClass iccUnreadCount = new IntegerContainerClass();

					// A null ROError means both counts were read.
					ROError ro_err = m_dbOperations.getEntryCount(lArchiveFromPath, iccEntryCount, iccUnreadCount);
					if(ro_err != null)
						Logger.e(ro_err.getFullMessage());
					else
					{
						// The tree node takes the new counts, and the current folder does too when
						// its id matches.
						modifiedArchive.m_nEntryCount  = iccEntryCount.intValue;
						modifiedArchive.m_nUnreadCount = iccUnreadCount.intValue;
						
						//nur wenn es das aktuelle archiv ist!
						if(m_currentArchive != null && (m_currentArchive.m_lArchiveId == null ? modifiedArchive.m_lArchiveId == null : m_currentArchive.m_lArchiveId.equals(modifiedArchive.m_lArchiveId)))
						{
							//das muss ebenfalls gesetzt werden, damit in diesem Fall das Archiv richtig bleibt.
							m_currentArchive.m_nUnreadCount  = iccUnreadCount.intValue;
							m_currentArchive.m_nEntryCount = iccEntryCount.intValue;
							
							//dann die Listeeintraege auf die neuen Zustaende setzen
							PullToRefreshStaticMethods.setListFooterText( m_currentArchive, m_nNumberOfMessagesInDBForArchive,
																		  m_settings, m_tvInboxViewLoadNextRows,
																		  m_tvInboxViewStatus, m_PullToRefreshListView);

							// Only the list that is visible is redrawn.
							if(m_eViewState == globals.eViewStates.FOLDERS_NATIVE && m_lvFolderList != null)
								m_lvFolderList.invalidateViews();
							else if(m_eViewState == globals.eViewStates.MESSAGE_LIST  && m_lvMessageList != null)
								m_lvMessageList.invalidateViews();
							
							showOrHideFooter();
						}
					}
				}
			}
		}
	};
}
