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
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.Renrivo.android.Helpers.ButtonProperties;
import com.Renrivo.android.Helpers.DBOperations;
import com.Renrivo.android.Helpers.Logger;
import com.Renrivo.android.Helpers.Preferences;
import com.Renrivo.android.Helpers.StaticMethods;
import com.Renrivo.android.Helpers.StaticMethodsLocal;
import com.Renrivo.android.basis.ArchiveTreeItem;
import com.Renrivo.android.basis.Message;
import com.Renrivo.android.basis.Settings;
import com.Renrivo.android.david.David;
import com.Renrivo.android.david.FolderListArrayAdapter;
import com.Renrivo.android.david.FolderListButtonOnClickListener;
import com.Renrivo.android.david.R;
import com.Renrivo.android.david.globals;
import com.Renrivo.android.eingangsbuch.MsgActionEntryList;
import com.Renrivo.android.interfaces.IArchiveShowContent;
import com.Renrivo.android.interfaces.ICallbackActionMove;
import com.Renrivo.android.interfaces.ICallbackActionSetMsgAsViewed;
import com.Renrivo.android.interfaces.ICallbackEntryListAction;
import com.Renrivo.android.interfaces.ICallbackMsgActionDeleteEntry;
import com.Renrivo.android.interfaces.IFolderListButtonOnClickListener;
import com.Renrivo.android.interfaces.IFolderListOnClickListenerGenerator;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.handmark.pulltorefresh.library.PullToRefreshStaticMethods;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class MessageListFragment extends Fragment
		implements ICallbackEntryListAction, ICallbackMsgActionDeleteEntry, IArchiveShowContent, ICallbackActionSetMsgAsViewed, IFolderListOnClickListenerGenerator, IFolderListButtonOnClickListener, ICallbackActionMove {

	/**
	 * Static, so the adapter, cursor, archive tree and lists outlive this fragment instance and
	 * are reused when it is recreated from saved state.
	 */
	private static MessageCursorAdapter m_messageCursorAdapter = null;

	private static Cursor m_messageCursor = null;

	private static Set<Integer> m_setMessagesToActOnSRPos = null;

	private static ArchiveTreeItem m_rootArchive = null;
	private static ArchiveTreeItem m_currentArchive = null;

	private static ArrayList<ArchiveTreeItem> m_alArchives = null;

	private FolderListArrayAdapter m_archivesAdapter, m_moveViewArchiveAdapter;

	private Handler m_handler = new Handler();

	private Preferences m_preferences = null;

	private FragmentActivity m_parentActivity = null;

	private MessageListFragment m_thisMessageListFragment = null;

	private List<Button> m_bttnlTop = new ArrayList<Button>();

	private ProgressBar m_pbProgressLeft = null;
	private ProgressBar m_pbProgressRight = null;

	private String m_strPageName = "";

	private String m_strToolbarItems = "";
	private RelativeLayout m_rlSearchBar = null;
	private TextView m_etSearchBox = null;

	private MsgActionEntryList m_msgActionEntryList = null;

	private Settings m_settings = null;

	private int m_nNumberOfMessagesInDBForArchive = 0;

	private ListView m_lvMessageList = null;
	private ListView m_lvFolderList = null;

	private View m_footerView = null;

	private boolean m_fErrorToShow = false;

	private TextView m_tvInboxViewLoadNextRows = null;
	private TextView m_tvInboxViewStatus = null;

	private DialogInterface.OnClickListener m_oclDelete = null;
	private DialogInterface.OnClickListener m_oclChangeViewStatus = null;
	private DialogInterface.OnClickListener m_oclForward = null;
	private DialogInterface.OnClickListener m_oclMove = null;
	private DialogInterface.OnClickListener m_oclStopActing = null;

	private boolean m_fContinueAction = true;

	private MessagesChangedBroadcastReceiver m_broadcastReceiverMessagesChanged = null;
	private DBOperations m_dbOperations = null;

	private FolderListChangedBroadcastReceiver m_broadcastReceiverFolderListChanged = null;
	private ArchiveMessagesListChangedBroadcastReceiver m_broadcastReceiverArchiveMessagesListChanged = null;

	private UpdateListViewsBroadcastReceiver m_broadcastReceiverUpdateListViews = null;
	private UpdateArchiveFromDBBroadcastReceiver m_broadcastReceiverUpdateArchiveFromDB = null;

	private ArrayList<ArchiveTreeItem> m_alMoveArchives = null;
	private ArrayList<Message> m_alMessageToMove = null;

	private LayoutInflater m_inflater = null;

	private enum eShowModes {SHOW_MESSAGES_LIST_MAIN, SHOW_MESSAGES_LIST_SUB, SHOW_ARCHIVES};
	private ImageButton m_bttnBackToInbox = null;
	private LinearLayout m_llTopButtons = null;
	private globals.eMessageActions m_eMessageAction = globals.eMessageActions.DELETE;
	private PullToRefreshListView m_PullToRefreshListView = null;
	private eShowModes m_eShowMode = eShowModes.SHOW_MESSAGES_LIST_MAIN;

	// ***************************************************************************************************************************
	// Start Lifecycle Methoden
	// ***************************************************************************************************************************

	@Override
	public void onActivityCreated(Bundle _savedInstanceState) {

		Logger.enter();

		super.onCreate(_savedInstanceState);

		if (_savedInstanceState == null) {
			// Only a fresh start clears the root archive; the other static fields keep their
			// values here.
			m_rootArchive = null;
		} else {
			if (_savedInstanceState.containsKey("m_strToolbarItems")) {
				m_strToolbarItems = _savedInstanceState.getString("m_strToolbarItems");
			}
			// The show mode is stored as its enum ordinal, so reordering eShowModes breaks
			// restoring saved state. A missing key reads as 0, which is SHOW_MESSAGES_LIST_MAIN.
			m_eShowMode	= eShowModes.values()[_savedInstanceState.getInt("m_eShowMode")];
		}

		m_preferences = new Preferences(David.m_theApplicationContext);

		m_dbOperations = new DBOperations();
		m_dbOperations.openDb();
		
		m_settings = StaticMethodsLocal.getGlobalSettings();

		createMsgActionEntryList();
		// The static adapter is reused only on restore while both it and its cursor still exist;
		// otherwise a new one is built around whatever m_messageCursor holds.
		if (_savedInstanceState == null || m_messageCursorAdapter == null || m_messageCursor == null) {
			m_messageCursorAdapter = new MessageCursorAdapter(David.m_theApplicationContext, R.layout.inbox_row, m_messageCursor, new String[] {}, new int[] {});
		}

		m_PullToRefreshListView = (PullToRefreshListView) this.getView().findViewById(R.id.lvMessageList);
		m_PullToRefreshListView.setDisableScrollingWhileRefreshing(false);

		m_lvMessageList = m_PullToRefreshListView.getRefreshableView();
		David.m_onTouchListner.setPullToRefreshListView(m_PullToRefreshListView);
		m_lvMessageList.setOnTouchListener(David.m_onTouchListner);
		m_lvMessageList.setOnItemClickListener(new MessageListOnItemClickListenerClass());
		setOnItemLongClickListner();

		// m_inflater must already be assigned here; it is not set in this method.
		m_footerView = m_inflater.inflate(R.layout.inbox_footer_row, m_lvMessageList, false);
		m_tvInboxViewLoadNextRows = (TextView) m_footerView.findViewById(R.id.tvInboxViewLoadNextRows);
		m_tvInboxViewStatus = (TextView) m_footerView.findViewById(R.id.tvInboxViewStatus);

		m_lvMessageList.setFooterDividersEnabled(false);
		m_lvMessageList.setDividerHeight(0);
		m_lvMessageList.setTextFilterEnabled(true);
		try {
			// If getCount throws, the exception is only printed and the list gets no adapter.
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

		// The static archive lists survive a restore, but their adapters are instance fields and
		// are always rebuilt around them.
		if (_savedInstanceState == null || m_alArchives == null) {
			m_alArchives = new ArrayList<ArchiveTreeItem>();
		}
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
		m_alMessageToMove = new ArrayList<Message>();

		StaticMethods.setOverScrollMode(m_lvFolderList);
		m_parentActivity = this.getActivity();
		m_thisMessageListFragment = this;

		// Registration uses m_parentActivity, so it has to be assigned first, as it is just above.
		m_broadcastReceiverMessagesChanged = StaticMethods.registerBroadcastReceiver(m_parentActivity, "com.Renrivo.android.david.BroadcastMessages.BM_MESSAGES_CHANGED", new MessagesChangedBroadcastReceiver());

		m_broadcastReceiverFolderListChanged = StaticMethods.registerBroadcastReceiver(m_parentActivity, "com.Renrivo.android.david.BroadcastMessages.BM_FOLDER_LIST_CHANGED", new FolderListChangedBroadcastReceiver());

		m_broadcastReceiverArchiveMessagesListChanged = StaticMethods.registerBroadcastReceiver(m_parentActivity, "com.Renrivo.android.david.BroadcastMessages.BM_ARCHIVE_MESSAGES_LIST_CHANGED", new ArchiveMessagesListChangedBroadcastReceiver());

		m_broadcastReceiverUpdateListViews = StaticMethods.registerBroadcastReceiver(m_parentActivity, "com.Renrivo.android.david.BroadcastMessages.BM_UPDATE_ALL_LIST_VIEWS", new UpdateListViewsBroadcastReceiver());

		m_broadcastReceiverUpdateArchiveFromDB = StaticMethods.registerBroadcastReceiver(m_parentActivity, "com.Renrivo.android.david.BroadcastMessages.BM_UPDATE_ARCHIVE_FROM_DB", new UpdateArchiveFromDBBroadcastReceiver());

		registerSplashScreenIsDoneBroadcastReceiver();

		m_setMessagesToActOnSRPos = new HashSet<Integer>();
		m_pbProgressLeft = (ProgressBar) this.getView().findViewById(R.id.pbProgressLeft);
		m_pbProgressRight = (ProgressBar) this.getView().findViewById(R.id.pbProgressRight);

		prepareActionBar();

		m_llTopButtons = (LinearLayout) this.getView().findViewById(R.id.llTopButtons);
		m_llTopButtons.setVisibility(View.VISIBLE);

		m_bttnlTop.add((Button) this.getView().findViewById(R.id.bttnTop_0));
		m_bttnlTop.add((Button) this.getView().findViewById(R.id.bttnTop_1));
		m_bttnlTop.add((Button) this.getView().findViewById(R.id.bttnTop_2));
		m_bttnlTop.add((Button) this.getView().findViewById(R.id.bttnTop_3));

		m_bttnBackToInbox = (ImageButton) this.getView().findViewById(R.id.bttnBackToInbox);
		// The back button's touch area is enlarged by 15 dp, converted to pixels for this screen.
		StaticMethods.enlargeHitRect(m_bttnBackToInbox, this.getView(), (int) StaticMethods.convertDipToPx(15, getResources()));
		m_bttnBackToInbox.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The top buttons may have been hidden, so they are made visible again before
				// switching to the folder view.
				if (m_llTopButtons.getVisibility() != View.VISIBLE) {
					m_llTopButtons.setVisibility(View.VISIBLE);
				}
				dismissProgressAnimAsync();
				switchToFoldersNative();
			}
		});

		// Each tag's index matches the order the buttons were added, 0 to 3.
		for (int i = 0; i < m_bttnlTop.size(); i++) {
			m_bttnlTop.get(i).setOnClickListener(new TopButtonsOnClickListenerClass());
			m_bttnlTop.get(i).setTag(new ButtonProperties(i));
		}

		m_etSearchBox = (EditText) this.getView().findViewById(R.id.etSearchBox);
		m_etSearchBox.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence _s, int _nStart, int _nBefore, int _nCount) {
				// Wird aufgerufen, wenn beim Suchen der Text editiert wurde
				Logger.enter();
				// Every edit of the search text requeries the message cursor.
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

				if (_fIsPullDown) {

					// Pull down
					if (m_PullToRefreshListView.isReadyForPullDown()) {

						// The refresh runs 200 ms later on m_handler. m_currentArchive must be
						// non-null by then, because its path is read unchecked.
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

						// The error flag is cleared as soon as the pull is accepted, before the
						// delayed refresh has run.
						m_fErrorToShow = false;
					}
				} else {

					// Pull up
					if (m_PullToRefreshListView.isReadyForPullUp()) {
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
								// Example: 120 entries in the archive and 50 in the DB leave 70
								// unloaded; with maxEntry 30, 30 are loaded.
								int nNumberOfUnloadedMessages = m_currentArchive.m_nEntryCount - m_nNumberOfMessagesInDBForArchive;
								int nNumberOfMessagesToLoad = nNumberOfUnloadedMessages;
								if (nNumberOfMessagesToLoad > m_settings.maxEntry) {
									nNumberOfMessagesToLoad = m_settings.maxEntry;
								}
								int nOffset = 0;
								// If only one entry would remain after this batch, it is loaded
								// too. Example: 31 unloaded with maxEntry 30 requests 31, leaving
								// none.
								if (nNumberOfUnloadedMessages - nNumberOfMessagesToLoad == 1) {
									nOffset = 1; // Falls nur ein Eintrag fehlt, gleich mit nachladen!
								}
								// Wenn es schon Messages in der CurrentArchive gibt, dann beginne das Laden der neuen Messages
								// mit der niedrigsten SRPos aus der DB abzueglich 1
								if (nCount > 0) {
									// Loading continues just below the lowest SRPos already
									// stored. Example: lowest 41 starts at 40; lowest 0 gives -1,
									// which is clamped to 0.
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

		// With incomplete settings the inbox is reset before the dialog listeners and timer are
		// set up.
		if (!m_settings.isComplete()) {
			resetInbox();
		}
		
		m_oclDelete = new DeleteMessagesOnClickListnerClass();
		m_oclChangeViewStatus = new ChangeMessagesStatusOnClickListnerClass();
		m_oclForward = new ForwardMessagesOnClickListnerClass();
		m_oclMove = new MoveMessagesOnClickListnerClass();
		m_oclStopActing = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int _nWhich) {
				Logger.d("Button: " + _nWhich);
				// -1 is DialogInterface.BUTTON_POSITIVE: it ends the action mode, and any other
				// button resumes the pending action.
				if (_nWhich == -1) {
					resetActionMode();

				} else {
					m_fContinueAction = true;
					// With no messages left to act on, resuming simply ends the action mode.
					if (m_setMessagesToActOnSRPos.size() > 0) {
						switch (m_eMessageAction) {
						case DELETE:
							deleteNextMessage();
							break;

						case MARK_AS_VIEWED:
						case MARK_AS_UNVIEWED:
							changeNextMessageViewedStatus();
							break;

						// Forwarding is not resumed from this dialog; the case only logs.
						case FORWARD:
							Logger.enter(m_eMessageAction.name() + " und eActionModes.ACTING duerfen eigentlich nicht gemeinsam auftreten!");
							break;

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

		// Removing first keeps repeated calls from stacking a second 60-second refresh timer.
		m_handler.removeCallbacks(m_updateMessageListViewTimerTask);
		m_handler.postDelayed(m_updateMessageListViewTimerTask, 60000);

		// Any language other than "eng" (in any letter case) gets the German text.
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

		if (_savedInstanceState != null) {
			// SHOW_MESSAGES_LIST_SUB falls through on purpose: it shows the back button and
			// right-aligns the top buttons, then also switches to the message list like MAIN.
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
			// The top bar is updated only when restoring, after the show mode has been applied.
			updateTopBarButtons();
		}
	}
	
	/**
	 * Requeries the message cursor and redraws both list views when the update-all broadcast
	 * arrives.
	 */
	private class UpdateListViewsBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context arg0, Intent arg1) {
			Logger.enter();

			// Posted through m_handler so the requery and invalidation run on the thread whose
			// looper m_handler was created with.
			m_handler.post(new Runnable() {
				public void run() {
					requeryMessageCursor();
					m_lvFolderList.invalidateViews();
					m_lvMessageList.invalidateViews();
				}
			});

		}

	}

	/**
	 * Dialog listener that starts moving the selected messages on any button.
	 */
	private class MoveMessagesOnClickListnerClass implements DialogInterface.OnClickListener {

		@Override
		public void onClick(DialogInterface _dialog, int _nWhich) {
			Logger.enter();
			initMoveMessages();

		}

	}
}
