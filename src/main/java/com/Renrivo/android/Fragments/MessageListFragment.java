package com.Renrivo.android.Fragments;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.Renrivo.android.Helpers.AntiPrell;
import com.Renrivo.android.Helpers.DBOperations;
import com.Renrivo.android.Helpers.Logger;
import com.Renrivo.android.Helpers.NewItemsSimpleArrayAdapter;
import com.Renrivo.android.Helpers.Preferences;
import com.Renrivo.android.basis.ArchiveTreeItem;
import com.Renrivo.android.basis.Message;
import com.Renrivo.android.basis.Settings;
import com.Renrivo.android.david.FolderListArrayAdapter;
import com.Renrivo.android.david.R;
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
import com.Renrivo.android.interfaces.IFolderListOnClickListenerGenerator;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class MessageListFragment extends Fragment implements ICallbackEntryListAction, ICallbackMsgActionDeleteEntry, IArchiveShowContent, ICallbackActionSetMsgAsViewed, IFolderListOnClickListenerGenerator, IFolderListButtonOnClickListener, ICallbackActionMove {

	// ------------------------------------------------------------------------------
	// new class definitions STARTS here
	// ------------------------------------------------------------------------------

    /**
     * Clears the splash flag and runs the error handling once the splash screen is done.
     */
    private class SplashScreenIsDoneBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context _context, Intent _intent) {
            // The flag is cleared before handleError() is called, so that call already sees the
            // splash screen as finished.
            m_fSplashStillRunning = false;
            handleError();
        }
    }
    
    /**
     * Requeries the message cursor and redraws both the folder list and the message list when the
     * broadcast arrives.
     */
    private class UpdateListViewsBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context _context, Intent _intent) {
			Logger.enter();
			
			// The work is posted to m_handler rather than run inside onReceive, so it runs later
			// on the looper thread that built the fragment and after the broadcast has been
			// handled.
			m_handler.post(new Runnable() {
		        @Override
		        public void run() {
		        	// The cursor is requeried before the views are invalidated, so the redrawn
		        	// rows read the fresh data and not the old result set.
		        	requeryMessageCursor();
		            m_lvFolderList.invalidateViews();
		            m_lvMessageList.invalidateViews();
		        }
		    });
		}
    };
    
    private enum eProgressBarLocations {
    	LEFT,
    	RIGHT
    };
    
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
     * Like the other static fields here, this is shared by every instance of the fragment and
     * outlives any single instance. A recreated fragment therefore sees the cursor, selection and
     * archive state left by the previous one.
     */
    private static Cursor m_messageCursor = null;
    /**
     * Static like the fields around it, so the set of selected positions carries over into a
     * recreated fragment until it is reset.
     */
    private static Set<Integer> m_setMessagesToActOnSRPos = null;
    private static globals.eActionModes m_eActionMode = globals.eActionModes.OFF;
    private static ArchiveTreeItem m_rootArchive = null;
    private static ArchiveTreeItem m_currentArchive = null;
    private static ArchiveTreeItem m_tmpArchive = null;
    private static ArrayList<ArchiveTreeItem> m_alArchives = null;

    private FolderListArrayAdapter m_archivesAdapter;
    private IActionBar m_iActionBar;
    private FolderListArrayAdapter m_moveViewArchiveAdapter;
    private MsgActionChangeViewedStatus m_msgActionChangeViewedStatus;
    private MsgActionDeleteEntry m_msgActionDeleteEntry;
    private MsgActionMoveMessages m_msgActionMoveMessages;
    private String m_strVersionNumber;
    
    /**
     * Set to false once the splash screen is done.
     */
    private boolean m_fSplashStillRunning = true;
    
    /**
     * Created without an explicit Looper, so it binds to the thread that constructs the fragment,
     * and every Runnable posted to it runs on that thread.
     */
    private Handler m_handler = new Handler();
    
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
    
    private String m_strPageName = "";
    
    private boolean m_fCanRotatePage = false;
    
    private boolean m_fIsStartPage = false;
    
    private String m_strToolbarItems = "";
    
    /**
     * The search bar
     */
    private RelativeLayout m_rlSearchBar = null;
    
    /**
     * The search box
     */
	private TextView m_etSearchBox = null;

	private boolean m_fProgressDialogShown = false;
    
    private MsgActionEntryList m_msgActionEntryList = null;
    
	/**
	 * A Boolean flag for the messages moving action
	 */
	private boolean m_fStateMoveMessages = false;
    
    private Settings m_settings = null;
    
    private int m_nNumberOfMessagesInDBForArchive = 0;
    
    private int m_nSRPos = 0;
    
    private ListView m_lvMessageList = null;
    private ListView m_lvFolderList = null;
    private View m_footerView = null;
    private globals.eViewStates m_eViewState = globals.eViewStates.MESSAGE_LIST;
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
    
    private boolean m_fContinueAction = true;
    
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
	 * Starts as true, so a sub-archive fetch counts as successful until a call reports otherwise.
	 */
	private boolean m_fGetSubArchivesCallsSuccessful = true;
	
	private ArchiveMessagesListChangedBroadcastReceiver m_broadcastReceiverArchiveMessagesListChanged = null;
	private UpdateListViewsBroadcastReceiver m_broadcastReceiverUpdateListViews = null;
	private UpdateArchiveFromDBBroadcastReceiver m_broadcastReceiverUpdateArchiveFromDB = null;
    
    /**
     * Flag that indicates that the next resume should do nothing
     */
    private boolean m_fDontDoAnythingOnResume = false;
	
	private ArrayList<ArchiveTreeItem> m_alMoveArchives = null;
	private ArrayList<Message> m_alMessageToMove = null;
	
	/**
	 * Important parameters for the move action.
	 */
	private String m_msgActionMoveMessagesPath = null;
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
     * This relies on Java's field initialization order: m_handler is declared above, so it is
     * already set when this initializer runs. Moving the m_handler declaration below this line
     * would pass null here.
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

    private LinearLayout m_llTopButtons = null;

    private FragmentTransaction m_ft = null;

    private PullToRefreshListView m_PullToRefreshListView = null;
    private boolean m_fIsRefreshing = false;
    private boolean m_fAllowPullUp = false;
    private NewItemsSimpleArrayAdapter m_messageListLongClickDialogAdapter = null;
    private MessageListOnItemLongClickListenerClass m_oilclMessageList = null;
    private boolean m_bAntiDenderingListItem = true;
    private eShowModes m_eShowMode = eShowModes.SHOW_MESSAGES_LIST_MAIN;
    /**
     * Redraws the message list every minute.
     */
    private Runnable m_updateMessageListViewTimerTask = new Runnable() {
        @Override
        public void run() {
            Logger.enter("updateMessageListViewTimerTask.run()");
            // The list view may not exist yet or may already be released when the timer fires, so
            // the null check keeps the loop alive without a crash.
            if (m_lvMessageList != null) m_lvMessageList.invalidateViews();
            // Reposts itself with a 60 * 1000 = 60000 ms delay, so the redraw repeats until this
            // same Runnable instance is removed from m_handler. Posting it a second time without
            // removing it first would start a second loop, doubling the redraw rate.
            m_handler.postDelayed(this, 60 * 1000);
        }
    };
    private globals.eMessageActions m_eMessageAction = globals.eMessageActions.DELETE;
	private NewItemsSimpleArrayAdapter m_messageChangeViewStatusDialogAdapter = null;
	private eProgressBarLocations m_eProgressBarLocation = eProgressBarLocations.RIGHT;
    
	private String m_strLastSearchPath = "";
	private boolean m_fSkipFirstDismissProgress = false;
	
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
        
    	// The layout is inflated with attachToRoot set to false because the fragment manager adds
    	// the returned view to the container itself. Attaching it here as well would add it twice.
    	return messageListView;
	}

}
