package com.Renrivo.android.david;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.SlidingDrawer;
import com.Renrivo.android.Helpers.AntiPrell;
import com.Renrivo.android.Helpers.ContactManagerSuggestionList;
import com.Renrivo.android.Helpers.DBOperations;
import com.Renrivo.android.Helpers.InternalFileAccessor;
import com.Renrivo.android.Helpers.Logger;
import com.Renrivo.android.Helpers.NetworkStateChangedBroadcastReceiver;
import com.Renrivo.android.Helpers.Preferences;
import com.Renrivo.android.Helpers.SlidingDrawerManager;
import com.Renrivo.android.Helpers.StaticMethods;
import com.Renrivo.android.Helpers.StaticMethodsLocal;
import com.Renrivo.android.OnAnythingListners.ISwitchAccountOCL;
import com.Renrivo.android.OnAnythingListners.SwitchAccountOCL;
import com.Renrivo.android.basis.ArchiveTreeItem;
import com.Renrivo.android.basis.Settings;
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
import com.google.analytics.tracking.android.EasyTracker;

public class MainView extends Activity implements ICallbackEntryListAction, ICallbackFullVersionChecker, ICallbackMsgActionDeleteEntry,
	ISwitchAccountOCL, ICallbackActionSetMsgAsViewed, SlidingDrawerManager.ICreateNewMessageItem, IIsBackgroundDataEnabled, IFolderListOnClickListenerGenerator,
	IFolderListButtonOnClickListener, ICallbackNetworkStateChanged, ICallbackActionMove, ICallbackSnapShotUri, ICallbackMsgActionPutMsg
{
	/**
	 * Static fields are shared by every MainView instance and kept across recreation.
	 */
	private static globals.eActionModes m_eActionMode = globals.eActionModes.OFF;		

	private static DBOperations m_dbOperations = null;

	private static ArchiveTreeItem m_currentArchive = null;
	
	private WebView m_webview = null;	
	
	// True if we're comming fresh from the splash screen.
	private boolean m_fSplashStillRunning = true;
	
	private Handler m_handler = new Handler();
	private boolean m_fDSIsFatalError = false;
	private Preferences m_preferences = null;
	
	private static eBottomButtons m_eBottomButtonPressed = eBottomButtons.UNKNOWN;

	private Button m_bttnMainBottomTicker = null;
	private Button m_bttnMainBottomInbox = null;
	private Button m_bttnMainBottomCalendar = null;
	private Button m_bttnMainBottomFoldersNative = null;

	private RelativeLayout m_rlSearchBar = null;


	private Settings m_settings = null;
	private Cursor m_messageCursor = null;
	
	private globals.eViewStates m_eViewState = globals.eViewStates.MESSAGE_LIST;

	private MessagesChangedBroadcastReceiver m_broadcastReceiverMessagesChanged = null;
	private FolderListChangedBroadcastReceiver m_broadcastReceiverFolderListChanged = null;
	private ArchiveMessagesListChangedBroadcastReceiver m_broadcastReceiverArchiveMessagesListChanged = null;
	private UpdateArchiveFromDBBroadcastReceiver m_broadcastReceiverUpdateArchiveFromDB = null;

	private boolean m_fDontDoAnythingOnResume = false;
	private ArchiveTreeItem m_rootArchive = null;
	private boolean m_fShowInboxNotAccessibleToast = false;
	private AntiPrell m_antiPrell = new AntiPrell(m_handler, 500);
	private SplashScreenStartedBroadcastReceiver m_broadcastReceiverSplashScreenStarted = null;
	private boolean m_fStartSelectAccountActivity = false;
	private boolean m_fStartedFromTeamChatPushNotification = false;
	private SlidingDrawer m_sdNewMessages = null;
	private NetworkStateChangedBroadcastReceiver m_networkStateChangedBroadcastReceiver = null;

	// Redraws the visible rows of the message list.
	private Runnable m_updateMessageListViewTimerTask = new Runnable()
	{
		@Override
		public void run()
		{
			Logger.enter("updateMessageListViewTimerTask.run()");
			if (m_lvMessageList != null)
				m_lvMessageList.invalidateViews();
		}
	};

	private globals.eMessageActions m_eMessageAction = globals.eMessageActions.DELETE;
	private boolean m_fFolderButtonFullyPressed = true;

	public static void checkForUpdates(Activity _activity)
	{
	}

	public static void checkForCrashes(Activity _activity)
	{
	}
	
	@Override
	protected void onNewIntent(Intent _intent)
	{
		Logger.enter();
		
		super.onNewIntent(_intent);
		
		// Both extras are needed. An empty site ID is ignored.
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
						// The Yes button is handled by this listener, which gets the site ID and
						// team chat flag to load the other account.
						SwitchAccountOCL switchAccountOCL = new SwitchAccountOCL(this, strPushMessageSiteId, fIsTeamChat);
						
						// Any language other than English gets the German text.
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
		David.addActivity();
		EasyTracker.getInstance().activityStart(this);
	}
	
	@Override
	public void onStop()
	{
		super.onStop();
		David.removeActivity();
		
		Logger.e("APPLICATION IN FOREGROUND: " + David.isAppInForeground());
		// removeActivity runs first, so this sees the state after this activity has left. The chat
		// service stops only when no activity of the app is in the foreground.
		if (!David.isAppInForeground())
			StaticMethodsLocal.stopChatService(getApplicationContext());	//stop the chat service completely
		
		EasyTracker.getInstance().activityStop(this);
	}
	
	@Override
	public void onPause()
	{
		Logger.enter();

		super.onPause();
		
		David.m_fIsMainViewVisible = false;
		
		// Work is done only once a root archive exists. The redraw is cancelled so it doesn't run
		// while paused.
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

		// Unlike onStop, destruction always stops the chat service.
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

		// Temporary files with this prefix are removed when the activity is destroyed.
		InternalFileAccessor.deleteFilesStartingWith("David_file_");
		
		if (m_webview != null)
			m_webview.stopLoading();
		
		// The action mode is static and outlives this instance, so it is reset for the next
		// MainView.
		m_eActionMode = globals.eActionModes.OFF;
		
		m_antiPrell.cleanUp();
		
		if ((m_preferences != null) && (m_settings != null))
			m_preferences.setPreference("LastLanguage", m_settings.language);
	}
	
	@Override
	public void onResume()
	{
		Logger.enter();

		super.onResume();
		
		David.m_fIsMainViewVisible = true;
		
		StaticMethodsLocal.usePush(m_dbOperations, this);
		
		hideStatusBarNotification();
		
		// If any bottom button is missing, resume stops here, before error handling, the chat
		// service and the message list refresh.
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
		
		showInboxNotAccessibleToast();
		
		updateTopBarButtons();
		
		// On a fatal error or when asked to skip, only requery the message list.
		if (m_fDSIsFatalError || m_fDontDoAnythingOnResume)
		{
			requeryMessageCursor();

			m_fDontDoAnythingOnResume = false;
			
			if (TextUtils.isEmpty(m_settings.serverIp))
				hideFooter();
			
			return;
		}
		
		// Load Messagelist if Settings filled
		if (m_fSplashStillRunning || m_settings.isComplete())
		{
			// The pending redraw is removed before posting, so at most one stays queued; it runs
			// 1000 ms after the requery.
			m_handler.removeCallbacks(m_updateMessageListViewTimerTask);
			requeryMessageCursor();
			m_handler.postDelayed(m_updateMessageListViewTimerTask, 1000);
			
			if (TextUtils.isEmpty(m_settings.serverIp))
				hideFooter();

			if (m_fStartSelectAccountActivity)
				startSelectAccountActivity();
			else
			{
				//is only done if not start SelectAccountActivity
				handleError();
			}
			
			// A team chat push opens its view only once the splash screen is done. The flag is
			// cleared first so the view opens once.
			if (m_fStartedFromTeamChatPushNotification && !m_fSplashStillRunning)
			{
				m_fStartedFromTeamChatPushNotification = false;
				startTeamChatsSelectionActivity();
			}
			
			StaticMethodsLocal.startChatService(getApplicationContext(), m_currentArchive, null);
			
			ContactManagerSuggestionList.getInstance().getSuggestionListNoNumbers();
		}
		else
		{
			if (TextUtils.isEmpty(m_settings.serverIp))
				hideFooter();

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

	private boolean m_fLocalSearchInProgress = false;
	@Override
	public boolean onKeyDown(int _keyCode, KeyEvent _event)
	{
		boolean fHandled = true;

		Logger.enter();
		
		Logger.d("Key pressed: " + _event.getDisplayLabel());
		
		// While the drawer is open, any key, Back and Menu included, only closes it and is
		// reported as handled.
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
				// Every Back press clears the web view error state, whichever branch then consumes
				// the key.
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
				
				// In any archive other than the inbox or feeds, Back first returns to the folder
				// list if that button isn't fully pressed. With no current archive this step is
				// skipped.
				if ((m_currentArchive != null) && (m_currentArchive.m_eSpecialArchiveType != ArchiveTreeItem.eSpecialArchiveTypes.SPA_IN) &&
						(m_currentArchive.m_eSpecialArchiveType != ArchiveTreeItem.eSpecialArchiveTypes.SPA_FEEDS) && !m_fFolderButtonFullyPressed)
				{
					m_bttnMainBottomFoldersNative.performClick();
					
					return fHandled;
				}
			
				// view states by their position in the enum
				switch (m_eViewState.ordinal())
				{
					case 0:
					case 3:
						finishUpActivity();
						return fHandled;
					case 1:
						if (m_webview != null)
						{
							// The URL is lowercased before matching, so the page checks ignore
							// case. If the stripped URL is empty, Back is consumed and nothing
							// happens.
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
								// Back in the web view goes to the page's own history, not the
								// WebView's; the error code is cleared first.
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
				// Only a Back press whose view-state ordinal matches no case reaches here, leaving
				// it to the default handling.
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
}
