package com.Renrivo.android.Fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import com.Renrivo.android.Helpers.DBOperations;
import com.Renrivo.android.Helpers.Logger;
import com.Renrivo.android.Helpers.NewItemsSimpleArrayAdapter;
import com.Renrivo.android.Helpers.StaticMethodsLocal;
import com.Renrivo.android.ReturnObjects.RO;
import com.Renrivo.android.basis.ArchiveTreeItem;
import com.Renrivo.android.basis.Message;
import com.Renrivo.android.basis.Settings;
import com.Renrivo.android.david.David;
import com.Renrivo.android.david.FolderListArrayAdapter;
import com.Renrivo.android.david.R;
import com.Renrivo.android.david.globals;
import com.Renrivo.android.eingangsbuch.MsgActionChangeViewedStatus;
import com.Renrivo.android.eingangsbuch.MsgActionDeleteEntry;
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
import com.handmark.pulltorefresh.library.PullToRefreshStaticMethods;

import java.util.ArrayList;
import java.util.Set;

public class MessageListFragment extends Fragment implements
		ICallbackEntryListAction, ICallbackMsgActionDeleteEntry, IArchiveShowContent,
		ICallbackActionSetMsgAsViewed, IFolderListOnClickListenerGenerator, IFolderListButtonOnClickListener,
		ICallbackActionMove {
	
	/**
	 * These fields are static, so they are shared by every instance of this fragment and outlive a
	 * recreated fragment; the cursor, adapter, selection and action mode persist across instances.
	 */
	private static MessageCursorAdapter m_messageCursorAdapter = null;
	private static Cursor m_messageCursor = null;
	private static Set<Integer> m_setMessagesToActOnSRPos = null;
	private static globals.eActionModes m_eActionMode = globals.eActionModes.OFF;
	private static ArchiveTreeItem m_rootArchive = null;
	private static ArchiveTreeItem m_currentArchive = null;
	
	/******************************************************************************************//**
	 * Adapter der Klappliste.
	 **********************************************************************************************/
	private FolderListArrayAdapter m_archivesAdapter;
	private IActionBar m_iActionBar;
	private FolderListArrayAdapter m_moveViewArchiveAdapter;
	private MsgActionChangeViewedStatus m_msgActionChangeViewedStatus;
	private MsgActionDeleteEntry m_msgActionDeleteEntry;
	private MsgActionMoveMessages m_msgActionMoveMessages;
	private boolean m_fSplashStillRunning = true;

	private Handler m_handler = new Handler();
	private boolean m_fDSIsFatalError = false;
	private String m_strDSMessage = "";
	private FragmentActivity m_parentActivity = null;
	private MessageListFragment m_thisMessageListFragment = null;
	private boolean m_fStateMoveMessages = false;
	private Settings m_settings = null;
	private int m_nNumberOfMessagesInDBForArchive = 0;
	private ListView m_lvMessageList = null;
	private ListView m_lvFolderList = null;
	private boolean m_fErrorToShow = false;
	private DialogInterface.OnClickListener m_oclDelete = null;
	private DialogInterface.OnClickListener m_oclChangeViewStatus = null;
	private DialogInterface.OnClickListener m_oclForward = null;
	private DialogInterface.OnClickListener m_oclMove = null;
	private int m_nUnhandledMessagesCount = 0;
	private DBOperations m_dbOperations = null;
	private ArrayList<Message> m_alMessageToMove = null;
	private String m_msgActionMoveMessagesPath = null;
	private ArchiveTreeItem backTo = null;
	private PullToRefreshListView m_PullToRefreshListView = null;
	private boolean m_fAllowPullUp = false;
	private globals.eMessageActions m_eMessageAction = globals.eMessageActions.DELETE;
	private NewItemsSimpleArrayAdapter m_messageChangeViewStatusDialogAdapter = null;
	private boolean m_fLocalSearchInProgress = false;
	private String m_strSearchString = "";
		
	/**
	 * Maps the change-view-status dialog choice to an action. Item 0 means mark as unviewed and
	 * item 1 mark as viewed. Any other index keeps the current action, which the action bar button
	 * sets to MARK_AS_UNVIEWED beforehand.
	 */
	private class MessageChangeViewStatusDialogClickListenerClass implements DialogInterface.OnClickListener {
		@Override
		public void onClick(DialogInterface _dialog, int _nWhich) {
			Logger.enter();
			// The action object is created lazily here, so it exists before executeAction runs.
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
	 * Count updates arrive here and are applied through m_handler.post, so tree and list changes
	 * run on the handler's thread. Only error code -2 updates anything, and nothing happens until
	 * both the root and current archives are set.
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
							 modifiedArchive.m_lArchiveId == m_currentArchive.m_lArchiveId )
						{
							// m_currentArchive can be a different object from the one found in the
							// tree while sharing its archive id, so its counts are copied as well.
							m_currentArchive.m_nUnreadCount = _nUnreadMessages;
							m_currentArchive.m_nEntryCount = _nTotalEntryCount;
						}

						// die Nachrichtenliste nur neu laden, wenn der Eingang oder die Feeds angezeigt werden
						if ( m_currentArchive.m_eSpecialArchiveType == ArchiveTreeItem.eSpecialArchiveTypes.SPA_IN ||
							 m_currentArchive.m_strFromPath.equalsIgnoreCase("system\\feeds") )
						{
							// The list is reloaded only while the inbox or the "system\\feeds"
							// folder is shown, even when another folder's counts changed.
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
	 * Enters move mode. The current archive is saved in backTo first, so returnToLastView can
	 * restore it when the move is cancelled.
	 */
	private void initMoveMessages() {
		showProgressAnim();
		m_fStateMoveMessages = true;
		
		//Speichert den vorherigen Ansichtsweg um bei abbruch wieder zurückzukehren
		backTo = m_currentArchive;
		
		// The mode must be ACTING before the pull-to-refresh settings are applied, because those
		// settings depend on the mode.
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
		// The move action is created only once. Later calls reuse it with the path and list it was
		// first given.
		if ( m_msgActionMoveMessages == null ) {
			m_msgActionMoveMessages = new MsgActionMoveMessages(m_thisMessageListFragment, m_msgActionMoveMessagesPath, m_alMessageToMove);
		}
		
		m_nUnhandledMessagesCount = 0;
		switchToFoldersNative();
		
		dismissProgressAnim();
	}
	
	/**
	 * Runs the selected action on the selected messages and does nothing when the selection is
	 * empty. m_setMessagesToActOnSRPos must not be null here.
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
				// View status and move skip the confirmation popup. Their listeners are called
				// directly with a null dialog and -1 as the index, so they must not rely on
				// either. Delete and forward go through the popup.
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
				// This default applies when the dialog returns an index other than 0 or 1.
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
	 * Closes the previous cursor before loading a new one, so only one message cursor is ever held
	 * open.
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
			// The root archive has no parent and no messages of its own, so no database query is
			// made for it.
			if ( m_currentArchive.m_parentArchive == null ) {
				// der Wurzelordner. nix machen...
				Logger.e("m_currentArchive.m_parentArchive == null");
				ro_cursor = new RO<Cursor>(null);
			} else {
				// Feeds directly below the root (level 1) are shown as feeds in the messages list
				boolean fShowAsFeeds = false;
				// Feeds are shown in feed layout only when they sit directly below the root (level
				// 1). Deeper feed folders use the normal message layout.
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
				Logger.e("MessageCursor konnte nicht geholt werden! " + ro_cursor.getMessage());
				// A failed query is treated as fatal. The splash flag is cleared so the error can
				// be shown at once.
				m_strDSMessage = "Beim Zugriff auf die Datenbank ist ein Fehler aufgetreten. Bitte starten Sie die Applikation neu.";
				m_fDSIsFatalError = true;
				m_fErrorToShow = true;
				m_fSplashStillRunning = false;
    			handleError(true);
			}
		}
	}
	
	/**
	 * Returns false without doing anything when no action mode is active. Otherwise it returns
	 * true at once, and the cleanup runs later on the handler. The action bar is hidden in both
	 * cases.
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
					// The previous folder is restored before any other state is reset.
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
						// Move mode had swapped in the move-target adapter, so the normal folder
						// adapter is put back. m_alMessageToMove must not be null here.
						m_lvFolderList.setAdapter(m_archivesAdapter);
						m_alMessageToMove.clear();
					}

					// Übrige Einträge der lokalen Aufgabenliste löschen
					m_nUnhandledMessagesCount = 0;
					m_setMessagesToActOnSRPos.clear();
					// The mode must be OFF before the pull-to-refresh settings are reapplied, so
					// pulling is re-enabled to match.
					m_eActionMode = globals.eActionModes.OFF;

					PullToRefreshStaticMethods.handlePullToRefreshSettings( m_eActionMode,
																			m_PullToRefreshListView,
																			m_fAllowPullUp,
																			m_currentArchive,
																			m_settings );

					m_lvMessageList.invalidateViews();

					// This flag is cleared last because it is read twice earlier in this runnable.
					m_fStateMoveMessages = false;
				}
			});
			return true;
		}
	}

	private void returnToLastView() {
		Logger.enter();
		//Pullback to the last View
		if (backTo != null) {
			m_currentArchive = backTo;
			// Both this fragment's settings and the shared David settings get the path, so they
			// stay in step. Nothing changes when backTo is null.
			m_settings.fromPath = backTo.m_strFromPath;
			David.m_settings.fromPath = backTo.m_strFromPath;
		}
	}

	/**
	 * View status and delete results are handled by the same callbackMessageAction path.
	 */
	@Override
	public void callbackChangeMessageViewedStatus(final int _nSRPos, final int _nErrorCode, final int _nHttpResponseCode) {
		callbackMessageAction(_nSRPos, _nErrorCode, _nHttpResponseCode);
	}

	@Override
	public void callbackDeleteEntry(final int _nSRPos, final int _nErrorCode, final int _nHttpResponseCode) {
		callbackMessageAction(_nSRPos, _nErrorCode, _nHttpResponseCode);
	}

}
