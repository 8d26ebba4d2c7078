package com.Renrivo.android.Fragments;
import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;
import com.Renrivo.android.Helpers.DBOperations;
import com.Renrivo.android.Helpers.Logger;
import com.Renrivo.android.Helpers.Preferences;
import com.Renrivo.android.Helpers.StaticMethods;
import com.Renrivo.android.Helpers.StaticMethodsLocal;
import com.Renrivo.android.ReturnObjects.RO;
import com.Renrivo.android.basis.Archive;
import com.Renrivo.android.basis.ArchiveTreeItem;
import com.Renrivo.android.basis.Message;
import com.Renrivo.android.basis.Settings;
import com.Renrivo.android.david.David;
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

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Set;

public class MessageListFragment extends  Fragment implements
		ICallbackEntryListAction, ICallbackMsgActionDeleteEntry,
		IArchiveShowContent, ICallbackActionSetMsgAsViewed,
		IFolderListOnClickListenerGenerator, IFolderListButtonOnClickListener,
		ICallbackActionMove {

	/**
	 * These fields are static, so they are shared by all instances of this fragment and outlive
	 * any single one.
	 */
	private static Cursor m_messageCursor = null;
	private static Set<Integer> m_setMessagesToActOnSRPos = null;
	private static globals.eActionModes m_eActionMode = globals.eActionModes.OFF;
	private static ArchiveTreeItem m_rootArchive = null;
	private static ArchiveTreeItem m_currentArchive = null;
	private static ArrayList<ArchiveTreeItem> m_alArchives = null;
	/** Callback fuer das Veraendern des ViewedStatus */
	private MsgActionChangeViewedStatus m_msgActionChangeViewedStatus;
	private MsgActionDeleteEntry m_msgActionDeleteEntry;
	private MsgActionMoveMessages m_msgActionMoveMessages;
	private Handler m_handler = new Handler();
	private boolean m_fDSIsFatalError = false;
	private String m_strDSMessage = "";
	private Preferences m_preferences = null;
	private FragmentActivity m_parentActivity = null;
	private boolean m_fStateMoveMessages = false;
	private Settings m_settings = null;
	private int m_nNumberOfMessagesInDBForArchive = 0;
	private int m_nSRPos = 0;
	private ListView m_lvMessageList = null;
	private ListView m_lvFolderList = null;
	private boolean m_fContinueAction = true;
	private int m_nUnhandledMessagesCount = 0;
	private DBOperations m_dbOperations = null;
	private SplashScreenIsDoneBroadcastReceiver m_broadcastReceiverSplashScreenIsDone = null;

	private int m_nCallsToGetSubArchives = 0;
	private ArrayList<ArchiveTreeItem> m_alMoveArchives = null;
	private ArrayList<Message> m_alMessageToMove = null;
	private String m_msgActionMoveMessagesPath = null;

	private int m_nErrorCode = -2;
	private ImageButton m_bttnBackToInbox = null;
	private LinearLayout m_llTopButtons = null;
	private eShowModes m_eShowMode = eShowModes.SHOW_MESSAGES_LIST_MAIN;
	private globals.eMessageActions m_eMessageAction = globals.eMessageActions.DELETE;

	private class SplashScreenIsDoneBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context _context, Intent _intent) {

			// The flag is cleared before handleError runs, so it runs with the splash marked as
			// done.
			m_fSplashStillRunning = false;
			handleError();
		}
	}

	private enum eShowModes {
		SHOW_MESSAGES_LIST_MAIN,
		SHOW_MESSAGES_LIST_SUB,
		SHOW_ARCHIVES
	}

	
	private String getConditionalFromPath() {
		String strFromPath;
		// Feeds at level 1 always read from "in" instead of the path stored in the settings.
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

		Iterator<Integer> setIterator = m_setMessagesToActOnSRPos.iterator();
		// Takes the first element the set's iterator yields but leaves it in the set. The callback
		// removes it once the action reports back. The set must not be empty here, or next()
		// throws NoSuchElementException.
		m_nSRPos = setIterator.next();

		RO<Message> ro_message = m_dbOperations.getMessageFromDb(m_nSRPos, _strFromPath, m_settings.ID);
		Message message;
		if (!ro_message.ok) {
			// When the DB lookup fails, the reset and the error dialog are posted to the handler,
			// and null is returned so the caller skips the action. No callback follows, so the
			// remaining positions are not processed.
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
			m_msgActionDeleteEntry.deleteEntry(m_settings, message, strFromPath);
		}
	}

	protected void changeNextMessageViewedStatus() {

		Logger.enter();

		String strFromPath = getConditionalFromPath();

		Message message = getNextMessageFromActionSet(strFromPath);

		if (message != null) {
			m_msgActionChangeViewedStatus.changeMessageViewedStatus(m_settings,
					message, m_eMessageAction == globals.eMessageActions.MARK_AS_VIEWED);
		}
	}

	protected void changeMoveMessages() {

		Logger.enter();

		// Moving goes through the whole list in one call rather than the per-entry chain.
		// m_alMessageToMove must be non-null when m_fStateMoveMessages is set.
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

		m_handler.post(new Runnable() {
			@Override
			public void run() {

				try {
					Logger.d("m_setMessagesToActOnSRPos: "
							+ m_setMessagesToActOnSRPos.toString());

					// Only this code removes the position and requeries the cursor. When the set
					// becomes empty, the done message is shown and the action mode is reset.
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
						// With this code, the position stays in the set and the action mode is not
						// reset. No further entry is started, so the chain stops here.
						dismissProgressAnim();
						Logger.d("Abbruch!");
						return;
					}// Fehler bei der Aktion
					// m_fContinueAction gibt an, dass es kein Abbruch ist
					else {
						// Any other code counts the entry as unhandled and removes it, so the
						// chain can go on. While moving, an empty set skips the done message and
						// falls through to the empty-set branch below, which only dismisses and
						// resets.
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
						// Entries are processed one at a time. Each callback starts the next
						// entry, so the order is the set's iteration order. FORWARD and MOVE only
						// log here, which leaves the set unfinished.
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
		// requeryMessageCursor posts again itself, so this path passes through the handler twice
		// before the requery runs.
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
		m_handler.post(new Runnable() {
			@Override
			public void run() {
				try {
					// A closed or missing cursor cannot be requeried, so it is rebuilt instead.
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

		resetSearchModeAsync();

		if (_archiveToShow == null) {
			Logger.e("_archiveToShow war null, ist das erlaubt?");
			David.m_vMiddleFragment.setVisibility(View.INVISIBLE);
		} else {
			David.m_vMiddleFragment.setVisibility(View.VISIBLE);
			David.m_strCurrentArchivePath = "";

			// Clear folder list content
			m_alArchives.clear();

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

						if (m_rootArchive.m_fIsPersonalFolder && alATIs != null) {

							if (alATIs.size() > 0) {
								
								// Walks backwards so that remove(i) shifts only elements already
								// checked. With 3 items, index 2 is checked before 1 and 0.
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
						// With no sub-archives, the list is set to null, not to an empty list.
						m_rootArchive.setSubArchivesList(null);
					}
				}
				m_rootArchive.setDisplaySubArchives(true);
				refillFolderListView();
			}

	
			switchToFoldersNative();

		}
	}
	
	@Override
	public void showArchiveMessageList(ArchiveTreeItem _archiveToShow) {
		Logger.enter();

		resetSearchModeAsync();

		David.m_vMiddleFragment.setVisibility(View.VISIBLE);

		// Opening an archive while an action runs aborts it. The toast is English when the
		// language equals "eng" ignoring case, and German otherwise.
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
		// The reset runs before m_currentArchive changes, so it still sees the archive that was
		// being acted on.
		resetActionMode();

		m_currentArchive = _archiveToShow;
		setOnItemLongClickListner();
		m_rootArchive = _archiveToShow;

		hideFooter();
		setTopBarButtonsGravity(Gravity.LEFT);
		m_bttnBackToInbox.setVisibility(View.INVISIBLE);

		// With no archive, the middle view is hidden but the cursor is still updated.
		if (_archiveToShow == null) {
			David.m_vMiddleFragment.setVisibility(View.INVISIBLE);

			updateMessageCursor();

			dismissProgressAnim();
		} else {
			David.m_vMiddleFragment.setVisibility(View.VISIBLE);

			// Saving fromPath makes getConditionalFromPath use this archive's path for later
			// actions.
			m_settings.fromPath = m_currentArchive.m_strFromPath;
			m_dbOperations.saveSettingsPath(m_settings);

			David.m_strCurrentArchivePath = m_currentArchive.m_strFromPath;

			hideStatusBarNotification();

			updateMessageCursor();

			switchToMessageList();

			m_lvMessageList.invalidateViews();

			setButtonTags();
			updateTopBarButtons();

			showProgressAnim();
			m_currentArchive.updateEntryCountAndList(true);

			m_eShowMode = eShowModes.SHOW_MESSAGES_LIST_MAIN;

		}

	}

	private void hideStatusBarNotification() {
		Logger.enter();
		// Notifications are cleared only while "in" is shown and the keyguard is not restricting
		// input.
		if (getActivity() != null
				&& David.m_strCurrentArchivePath != null
				&& TextUtils.equals(David.m_strCurrentArchivePath, "in")
				&& !((KeyguardManager) David.m_theApplicationContext
						.getSystemService(Context.KEYGUARD_SERVICE))
						.inKeyguardRestrictedInputMode()) {

			Intent intent = getActivity().getIntent();
			// A site id from the last push intent is used when it differs from the one in the
			// settings; otherwise the settings' site id is used.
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
		// Unregistering first keeps repeated calls from leaving a second receiver registered.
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
}
