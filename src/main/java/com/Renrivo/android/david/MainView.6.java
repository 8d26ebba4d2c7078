package com.Renrivo.android.david;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;
import com.Renrivo.android.Helpers.ArchiveTreeComparer;
import com.Renrivo.android.Helpers.DBOperations;
import com.Renrivo.android.Helpers.Logger;
import com.Renrivo.android.Helpers.Preferences;
import com.Renrivo.android.Helpers.SlidingDrawerManager;
import com.Renrivo.android.Helpers.StaticMethodsLocal;
import com.Renrivo.android.Helpers.TitleTextView;
import com.Renrivo.android.OnAnythingListners.ISwitchAccountOCL;
import com.Renrivo.android.basis.ArchiveTreeItem;
import com.Renrivo.android.basis.Message;
import com.Renrivo.android.basis.Settings;
import com.Renrivo.android.chat.ChatService;
import com.Renrivo.android.eingangsbuch.FullVersionChecker;
import com.Renrivo.android.eingangsbuch.MsgActionChangeViewedStatus;
import com.Renrivo.android.eingangsbuch.MsgActionDeleteEntry;
import com.Renrivo.android.eingangsbuch.MsgActionEntryList;
import com.Renrivo.android.eingangsbuch.MsgActionMoveMessages;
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
import com.handmark.pulltorefresh.library.PullToRefreshStaticMethods;
import java.util.ArrayList;
import java.util.Set;

/** Hauptansicht von David dem Droiden
*/
public class MainView extends Activity implements ICallbackEntryListAction,
												  ICallbackFullVersionChecker,
												  ICallbackMsgActionDeleteEntry,
												  ISwitchAccountOCL,
												  ICallbackActionSetMsgAsViewed,
												  SlidingDrawerManager.ICreateNewMessageItem,
												  IIsBackgroundDataEnabled,
												  IFolderListOnClickListenerGenerator,
												  IFolderListButtonOnClickListener,
												  ICallbackNetworkStateChanged,
												  ICallbackActionMove,
												  ICallbackSnapShotUri,
												  ICallbackMsgActionPutMsg
{
	/**
	 * These tables map enum ordinals to the case labels used in the switch statements below.
	 */
	private static int[] $SWITCH_TABLE$com$Tobit$android$david$MainView$eBottomButtons;
	private static int[] $SWITCH_TABLE$com$Tobit$android$david$globals$eMessageActions;

	private WebView m_webview = null;
	
	private Handler m_handler = new Handler();
	
	private Preferences m_preferences = null;
	private TitleTextView m_ttvViewTitle = null;
	private String m_strPageName = "";
	private MsgActionEntryList m_msgActionEntryList = null; 
	
	private FullVersionChecker m_checkVersion = null;
	private MsgActionDeleteEntry m_msgActionDeleteEntry;
	
	private MsgActionChangeViewedStatus m_msgActionChangeViewedStatus;
	private MsgActionMoveMessages m_msgActionMoveMessages;
	private String m_msgActionMoveMessagesPath = null;
	
	private Settings m_settings = null;

	// Messages to act on.
	private static Set<Integer> m_setMessagesToActOnSRPos = null;

	// Active action mode.
	private static globals.eActionModes m_eActionMode = globals.eActionModes.OFF;

	/**
	 * This is static like the selection, action mode and current archive fields, so it is shared
	 * by all instances and outlives a recreated activity.
	 */
	private static DBOperations m_dbOperations = null;

	// Currently shown archive.
	private static ArchiveTreeItem m_currentArchive = null; 

	// Currently pressed bottom button.
	private static eBottomButtons m_eBottomButtonPressed = eBottomButtons.UNKNOWN;
	
	// Archive that was current when moving messages was started.
	private ArchiveTreeItem backTo = null;
	
	// Anzahl der Nachrichten des Archivs in der DB
	private int m_nNumberOfMessagesInDBForArchive = 0; 
	
	
	private ListView m_lvMessageList = null;
	
	// Ansicht mit der Liste der Archive
	private ListView m_lvFolderList = null;
	
	private FolderListArrayAdapter m_archivesAdapter;
	
	private FolderListArrayAdapter m_moveViewArchiveAdapter;
	
	private globals.eViewStates m_eViewState = globals.eViewStates.MESSAGE_LIST;

	private TextView m_tvInboxViewLoadNextRows = null;
	private TextView m_tvInboxViewStatus = null;
	
	// Listeners for buttons in confirm dialogs.
	private DialogInterface.OnClickListener m_oclDelete = null;
	private DialogInterface.OnClickListener m_oclChangeViewStatus = null;
	private DialogInterface.OnClickListener m_oclForward = null;
	private DialogInterface.OnClickListener m_oclMove = null;

	// Anzahl der Nachrichten die beim Loeschen oder Status aendern anstehen.
	private int m_nUnhandledMessagesCount = 0;

	/**
	 * This count is reset whenever folder list networking is stopped.
	 */
	private int m_nCallsToGetSubArchives = 0;
	
	private ArchiveTreeItem m_rootArchive = null; 
	
	private ArrayList<Message> m_alMessageToMove = null; 
	
	private boolean m_fStateMoveMessages = false;
	
	private PullToRefreshListView m_PullToRefreshListView = null;
	
	private boolean m_fAllowPullUp = false;
	
	private ArchiveTreeComparer m_archiveTreeComparer = null;

	private globals.eMessageActions m_eMessageAction = globals.eMessageActions.DELETE;
	
	private String stripUrl( String _strUrl )
	{
		Logger.enter();
		
		int nIndex1 = _strUrl.indexOf( '!' );
		int nIndex2 = _strUrl.indexOf( '?' );
		int nIndex = -1;
		
		// A separator at position 0 is never used as the cut point, and when the earlier of the
		// two is at 0 the string comes back whole. Example: "page.htm?a=1!b" becomes "page.htm". A
		// null argument throws.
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
		startActivityForResult( intent, 5 );
	}
	
	private void loadAddressSyncPage()
	{
		Logger.enter();
		
		Intent intent = new Intent( this, AddressSyncView.class );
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
		
		// Never returns null: "" when there is no web view or no page loaded.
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
		
		// Only one version check runs at a time. A finished old checker is stopped before it is
		// replaced.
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
		
		// The entry list action is created once and then reused.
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
			byte doctype = _currentMessage.tMinSRValues.getDoctype();
			
			Intent intent = new Intent();
			intent.putExtra( "CurrentMessageSRPos", _nSRPos );
			intent.putExtra( "INTENT_EXTRA_NAME_FROM_PATH", _currentMessage.fromPath );
			// The file name extra is only set when it is non-empty, so the receiving views must
			// handle its absence.
			if( !TextUtils.isEmpty(_currentMessage.fileName) )
				intent.putExtra( "CurrentMessageFileName", _currentMessage.fileName );
			
			switch ( doctype )
			{
				case 0:
				{
					// Live comments open without a result when the server is new enough for chat.
					// Otherwise the view for the doc type is used and is started for a result.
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
					// A feed message opens the ticker view only if "feeds" appears in the path
					// after its first character. That check comes before the live comment check,
					// so here a feed wins over a live comment.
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
					showNoSupportDialogAsync( "INOUT_NO_SUPPORT" );
					break;
				}
			}
		}
		catch( OutOfMemoryError _me )
		{
			Logger.e( "Ausnahme: 039_0006-1", _me );
		}
	}
	
	private void stopNetworking()
	{
		Logger.enter();
		
		// Only actions that are still running are stopped. The background body downloader is
		// stopped whenever it exists.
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
		// The field is cleared so a new comparer has to be created for the next compare.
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
		
		// The count of pending sub-archive requests starts from zero again once folder list
		// networking is stopped.
		m_nCallsToGetSubArchives = 0;
	}
	
	private void switchToWebview( globals.eViewStates _eViewState )
	{
		Logger.enter();
		
		// The page is only cleared when coming from a list view, so switching between web states
		// keeps the loaded content.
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

		// While messages are being moved, the folder list shows the move targets instead of the
		// normal archives.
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
		
		// All networking is stopped before finish(). The server version status goes back to
		// NOT_RUN_YET, so the next start checks the version again.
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
		// A notification tap for a different account clears only that account's notifications.
		// Otherwise the open account's notifications are cleared, and only that path swallows
		// exceptions.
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
		
		PullToRefreshStaticMethods.setPullToRefreshTextWithRightLanguage( m_currentArchive, m_settings, m_PullToRefreshListView, m_tvInboxViewLoadNextRows, m_tvInboxViewStatus, m_nNumberOfMessagesInDBForArchive );

		// The case labels are the values the lookup table gives per button, not the ordinals.
		switch( $SWITCH_TABLE$com$Tobit$android$david$MainView$eBottomButtons()[m_eBottomButtonPressed.ordinal()] )
		{
			case 1:
			{
				m_strPageName = "Ticker";
				break;
			}
			
			case 2:
			{
				// Only the language "eng" gets English titles, and every other language gets
				// German. Buttons without a case keep the previous title.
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
	
	/**
	 * This also updates m_strPageName, so later title lookups see the new name.
	 */
	private void setPageTitle( String _strTitle )
	{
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

		m_fStateMoveMessages = true;
		
		setMainTopLeftBackButtonVisibility(true, false);
		// This remembers the archive to go back to once the move is over.
		backTo = m_currentArchive;
		// The action mode must be set before handlePullToRefreshSettings, which reads it to set up
		// pull to refresh.
		m_eActionMode = globals.eActionModes.ACTING;
		
		handlePullToRefreshSettings();
		
		m_eMessageAction = globals.eMessageActions.MOVE;
		
		ArchiveTreeItem tempRootArchive = m_dbOperations.getRootArchiveTree( m_handler, m_settings, true );
		
		fillArchiveTreeForMove( tempRootArchive );
		
		m_lvFolderList.setAdapter( m_moveViewArchiveAdapter );
		
		switchToFoldersNative();
				
		if( m_msgActionMoveMessages == null )
		{
			// The move action is built only once, so the path and message list it keeps are the
			// ones present on the first call. Later moves reuse that object.
			m_msgActionMoveMessages = new MsgActionMoveMessages( this, m_msgActionMoveMessagesPath, m_alMessageToMove );
		}
		
		m_nUnhandledMessagesCount = 0;
		
		dismissProgressAnim();
	}
	
	private void executeAction()
	{
		Logger.enter();
		
		// The set must not be null here. With no selected messages nothing happens and no popup is
		// shown.
		if( m_setMessagesToActOnSRPos.size() == 0 )
		{
			return;
		}
	
		DialogInterface.OnClickListener ocl;
		
		// The case labels are the values the lookup table gives for each action, not the enum
		// ordinals, so keep both in step when actions are added.
		switch( $SWITCH_TABLE$com$Tobit$android$david$globals$eMessageActions()[m_eMessageAction.ordinal()] )
		{
			case 1:
			{
				ocl = m_oclDelete;
				break;
			}
			
			case 2:
			case 3:
			{
				// Changing the viewed status runs at once without a confirm popup; -1 is
				// DialogInterface.BUTTON_POSITIVE, as if the user had confirmed.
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
            	// Moving also skips the confirm popup, because the target folder has already been
            	// picked in the folder list.
            	m_oclMove.onClick( null, -1 );	
				return;
			}

			default:
			{
				Logger.e( "eMessageAction nicht implementiert: " + m_eMessageAction.name() );
				
				return;
			}
		}
		

		// Only delete and forward reach this confirm popup, and m_currentArchive must be set
		// because its path goes into the popup text.
		StaticMethodsLocal.showReallyPerformActionPopup( m_eMessageAction, m_setMessagesToActOnSRPos.size(), m_settings.language, m_currentArchive.m_strFromPath, this, m_handler, ocl);
	}

	/**
	 * Call this again after changing m_eActionMode or m_currentArchive, since the pull to refresh
	 * setup depends on both.
	 */
	public void handlePullToRefreshSettings()
	{
		PullToRefreshStaticMethods.handlePullToRefreshSettings(m_eActionMode, m_PullToRefreshListView, m_fAllowPullUp, m_currentArchive, m_settings );
	}	
}
