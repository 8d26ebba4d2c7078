package com.Renrivo.android.Fragments;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import com.Renrivo.android.Helpers.AntiPrell;
import com.Renrivo.android.Helpers.ButtonProperties;
import com.Renrivo.android.Helpers.DBOperations;
import com.Renrivo.android.Helpers.IntegerContainerClass;
import com.Renrivo.android.Helpers.Logger;
import com.Renrivo.android.Helpers.SlidingDrawerManager;
import com.Renrivo.android.Helpers.StaticMethodsLocal;
import com.Renrivo.android.ReturnObjects.ROError;
import com.Renrivo.android.basis.ArchiveTreeItem;
import com.Renrivo.android.basis.Settings;
import com.Renrivo.android.david.David;
import com.Renrivo.android.david.FragmentLayout;
import com.Renrivo.android.david.R;
import com.Renrivo.android.david.globals;
import com.Renrivo.android.eingangsbuch.MsgActionChangeViewedStatus;
import com.Renrivo.android.eingangsbuch.MsgActionDeleteEntry;
import com.Renrivo.android.eingangsbuch.MsgActionMoveMessages;
import com.Renrivo.android.interfaces.IArchiveShowContent;
import com.Renrivo.android.interfaces.ICallbackActionMove;
import com.Renrivo.android.interfaces.ICallbackActionSetMsgAsViewed;
import com.Renrivo.android.interfaces.ICallbackEntryListAction;
import com.Renrivo.android.interfaces.ICallbackMsgActionDeleteEntry;
import com.Renrivo.android.interfaces.IFolderListButtonOnClickListener;
import com.Renrivo.android.interfaces.IFolderListOnClickListenerGenerator;
import com.Renrivo.android.interfaces.IStopNetworking;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.handmark.pulltorefresh.library.PullToRefreshStaticMethods;

public class MessageListFragment extends Fragment implements ICallbackEntryListAction, ICallbackMsgActionDeleteEntry, 
															 IArchiveShowContent, ICallbackActionSetMsgAsViewed,
															 IFolderListOnClickListenerGenerator, IFolderListButtonOnClickListener,
															 ICallbackActionMove
{

	/**
	 * These four fields are static, so every instance of this fragment shares the action mode and
	 * archive state.
	 */
	private static globals.eActionModes	m_eActionMode				= globals.eActionModes.OFF;
	private static ArchiveTreeItem		m_rootArchive				= null;
	private static ArchiveTreeItem		m_currentArchive			= null;
	private static ArchiveTreeItem		m_tmpArchive				= null;

	private MsgActionChangeViewedStatus m_msgActionChangeViewedStatus;
	private MsgActionDeleteEntry 		m_msgActionDeleteEntry;
	private MsgActionMoveMessages 		m_msgActionMoveMessages;

	private Handler 					m_handler 					= new Handler();
	private FragmentActivity 			m_parentActivity 			= null;
	private Settings 					m_settings 					= null;
	private int							m_nNumberOfMessagesInDBForArchive = 0;
	private ListView 					m_lvMessageList 			= null;
	private ListView 					m_lvFolderList 				= null;
	private globals.eViewStates 	m_eViewState 				= globals.eViewStates.MESSAGE_LIST;
	private boolean						m_fErrorToShow				= false;
	private TextView 					m_tvInboxViewLoadNextRows 	= null;
	private TextView 					m_tvInboxViewStatus 		= null;
	private DialogInterface.OnClickListener m_oclStopActing			= null;
	private boolean						m_fContinueAction			= true;
	private DBOperations 				m_dbOperations 				= null;
	private boolean						m_fDontDoAnythingOnResume	= false;
	/**
	 * The AntiPrell built here guards btnUpdate: after startAntiPrell(), canIContinue() holds
	 * further presses back until the window given as the second argument has passed.
	 */
	private AntiPrell 					m_antiPrell 				= new AntiPrell(m_handler, 500);
	private LayoutInflater				m_inflater					= null;
	private PullToRefreshListView 		m_PullToRefreshListView 	= null;
	private boolean						m_fAllowPullUp				= false;
	private eShowModes 					m_eShowMode 				= eShowModes.SHOW_MESSAGES_LIST_MAIN;
	private globals.eMessageActions 	m_eMessageAction 			= globals.eMessageActions.DELETE;
	private boolean 					m_fLocalSearchInProgress 	= false;
	private boolean 					m_fServerSearchInProgress 	= false;

	
	/**
	 * Handles the top bar buttons only while the message list is shown. While an action is ACTING,
	 * any button asks to stop that action and is not used for its own purpose. Each button's tag
	 * must be a ButtonProperties.
	 */
	private class TopButtonsOnClickListenerClass implements View.OnClickListener
	{
		@Override
		public void onClick (View _v)
		{
			Logger.enter();
			
			//Wenn eine Aktion läuft dann sofort beenden!
			Button bttnPressed = (Button)_v;
			ButtonProperties buttonProperties = (ButtonProperties)bttnPressed.getTag();

			if(m_eViewState == globals.eViewStates.MESSAGE_LIST)
			{
				if(m_eActionMode == globals.eActionModes.ACTING)
				{
					IStopNetworking isn = null;
					// FORWARD and unknown actions return without asking, so m_fContinueAction
					// stays true for them.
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

					// Cleared before the stop question is shown, whatever the user answers there.
					m_fContinueAction = false;
					StaticMethodsLocal.showStopActionQuestion (m_eMessageAction, isn , m_settings ,
															   m_handler, m_parentActivity, m_oclStopActing);

				}
				else
				{
					String strButtonName = buttonProperties.getButtonName();
					if(strButtonName.equalsIgnoreCase("btnNew"))
					{
						resetActionMode();
						// The bar stays disabled while the dialog is open. Only cancelling the
						// dialog re-enables it through the listener below.
						disableTopBarButtons();

						View contentView = m_inflater.inflate(R.layout.new_items_layout_wrapper, null);

						SlidingDrawerManager sdm = new SlidingDrawerManager(contentView, (FragmentLayout)(getActivity()), m_settings.isEnglish());

						AlertDialog.Builder adb = new AlertDialog.Builder(m_parentActivity);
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
						// An open detail pane is closed before selection starts.
						Fragment prevFragment = getFragmentManager().findFragmentById(R.id.rlDetails);
						if(prevFragment != null || David.m_vRightFragment.getVisibility() == View.VISIBLE)
							David.m_animRunnerRight.transformToMailViewPart1(false);
						
						// With no messages in the archive, this button does nothing beyond closing
						// the detail pane.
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
								// Must come after the mode change, because the pull-to-refresh
								// settings depend on m_eActionMode.
								PullToRefreshStaticMethods.handlePullToRefreshSettings(m_eActionMode, m_PullToRefreshListView, m_fAllowPullUp, m_currentArchive, m_settings);
								m_lvMessageList.invalidateViews();
								dismissProgressAnimAsync();
								stopNetworking();
							}
						}
					}
					else if(strButtonName.equalsIgnoreCase("btnSearch"))
					{
						if(m_fLocalSearchInProgress == true)
							resetSearchModeAsync();
						else
							triggerAppropriateSearch();
					}
					else if(strButtonName.equalsIgnoreCase("btnUpdate"))
					{
						if(m_antiPrell.canIContinue())
						{
							m_antiPrell.startAntiPrell();
							
							// A refresh only runs when settings are complete or
							// m_fDontDoAnythingOnResume is set. Otherwise it only logs.
							if(!m_settings.isComplete() && m_fDontDoAnythingOnResume == false)
							{
								Logger.e("Das hier haette nicht angesprungen werden duerfen!");
							}
							else
							{
								m_fErrorToShow = false;
								
								FolderListOnClickListenerClass folderListOnClickListener = new FolderListOnClickListenerClass();
								folderListOnClickListener.setForceUpdateEntryList(true);		//Das ist dann praktisch ein Refresh auf die aktuelle Sicht.
								// A position of -1 together with a forced update reloads the
								// current folder instead of opening another one. The folder list
								// is refilled first so the click sees fresh data.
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
						// Back only acts during a search. Outside a search the press does nothing.
						if(m_fServerSearchInProgress)
						{
							if(m_tmpArchive != null)
							{
								// Restores the archive kept in m_tmpArchive, if one was kept.
								m_currentArchive = m_tmpArchive;
								setOnItemLongClickListner();
							}
							
							if(m_eActionMode == globals.eActionModes.ACTING && m_eMessageAction == globals.eMessageActions.MOVE)
							{
								switchToMessageList();
								resetActionMode();
							}
							else
							{	
								resetSearchModeAsync();
								updateMessageCursor();
								switchToMessageList();
								// Below level 2, m_eShowMode keeps its previous value.
								if(m_currentArchive.m_nLevel >= 2)
									m_eShowMode = eShowModes.SHOW_MESSAGES_LIST_SUB;
								setButtonTags();
								updateTopBarButtons();
								setOnItemLongClickListner();
							}
						}
						else if(m_fLocalSearchInProgress)
						{
							resetSearchModeAsync();
							setButtonTags();
							updateTopBarButtons();
						}
					}
					else
					{
						Logger.e("nicht unterstuetzter TopLeftButton-Name in der Inbox!");
						resetActionMode();
						dismissProgressAnimAsync();
						stopNetworking();
					}
				}
			}
		}
	}
	
	
	/**
	 * Updates entry and unread counts when a broadcast carries both _lArchiveId and _strFromPath.
	 * A missing id reads as -1 and is only logged. The archive is located by path in the tree,
	 * while the counts are read by id.
	 */
	private class UpdateArchiveFromDBBroadcastReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive (Context _context, Intent intent) 
		{		
			Logger.enter();
			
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

					ROError ro_err = m_dbOperations.getEntryCount(lArchiveFromPath, iccEntryCount, iccUnreadCount);
					if(ro_err != null)
						Logger.e(ro_err.getFullMessage());
					else
					{
						modifiedArchive.m_nEntryCount  = iccEntryCount.intValue;
						modifiedArchive.m_nUnreadCount = iccUnreadCount.intValue;
						
						//nur wenn es das aktuelle archiv ist!
						if(m_currentArchive != null && m_currentArchive.m_lArchiveId == modifiedArchive.m_lArchiveId)
						{
							//das muss ebenfalls gesetzt werden, damit in diesem Fall das Archiv richtig bleibt.
							m_currentArchive.m_nUnreadCount  = iccUnreadCount.intValue;
							m_currentArchive.m_nEntryCount = iccEntryCount.intValue;
							
							//dann die Listeeintraege auf die neuen Zustaende setzen
							PullToRefreshStaticMethods.setListFooterText( m_currentArchive, m_nNumberOfMessagesInDBForArchive,
																		  m_settings, m_tvInboxViewLoadNextRows,
																		  m_tvInboxViewStatus, m_PullToRefreshListView);

							// Only the list belonging to the current view state is redrawn.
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
	
	private class UpdateListViewsBroadcastReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive (Context _context, Intent _intent)
		{
			Logger.enter();
			
			// The work is posted to m_handler, so it runs on the thread that created the fragment.
			// Both list views must exist by then.
			m_handler.post(new Runnable()
			{
				@Override
				public void run()
				{
					requeryMessageCursor();
					m_lvFolderList.invalidateViews();
					m_lvMessageList.invalidateViews();
				}
			});
		}
	}

	private enum eProgressBarLocations
	{
		LEFT,
		RIGHT
	}
	/**
	 * SHOW_MESSAGES_LIST_SUB is chosen after a server search when the current archive's level is 2
	 * or more.
	 */
	private enum eShowModes
	{
		SHOW_MESSAGES_LIST_MAIN,
		SHOW_MESSAGES_LIST_SUB,
		SHOW_ARCHIVES
	}
}
