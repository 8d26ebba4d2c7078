package com.Renrivo.android.Fragments;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ListView;
import com.Renrivo.android.Helpers.ButtonProperties;
import com.Renrivo.android.Helpers.DBOperations;
import com.Renrivo.android.Helpers.Logger;
import com.Renrivo.android.Helpers.StaticMethods;
import com.Renrivo.android.basis.ArchiveTreeItem;
import com.Renrivo.android.basis.Settings;
import com.Renrivo.android.david.David;
import com.Renrivo.android.david.R;
import com.Renrivo.android.david.globals;
import com.Renrivo.android.eingangsbuch.MsgActionChangeViewedStatus;
import com.Renrivo.android.eingangsbuch.MsgActionEntryList;
import com.Renrivo.android.interfaces.IActionBar;
import com.Renrivo.android.interfaces.IArchiveShowContent;
import com.Renrivo.android.interfaces.ICallbackActionMove;
import com.Renrivo.android.interfaces.ICallbackActionSetMsgAsViewed;
import com.Renrivo.android.interfaces.ICallbackEntryListAction;
import com.Renrivo.android.interfaces.ICallbackMsgActionDeleteEntry;
import com.Renrivo.android.interfaces.IFolderListButtonOnClickListener;
import com.Renrivo.android.interfaces.IFolderListOnClickListener;
import com.Renrivo.android.interfaces.IFolderListOnClickListenerGenerator;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.handmark.pulltorefresh.library.PullToRefreshStaticMethods;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Message list screen: shows the current archive, runs local and server searches, and drives the
 * move and viewed-status actions. The fields marked static are shared by every instance of this
 * fragment.
 */
public class MessageListFragment extends Fragment implements ICallbackEntryListAction, ICallbackMsgActionDeleteEntry,
		IArchiveShowContent, ICallbackActionSetMsgAsViewed, IFolderListOnClickListenerGenerator, IFolderListButtonOnClickListener, ICallbackActionMove {


	/**
	 * Positions of the messages chosen for an action. It stays null until assigned, so any code
	 * that reads it must run after it has been filled.
	 */
	private static Set<Integer> m_setMessagesToActOnSRPos = null;
	private static globals.eActionModes m_eActionMode = globals.eActionModes.OFF;
	private IActionBar m_iActionBar;

	private static ArchiveTreeItem m_rootArchive = null;
	private static ArchiveTreeItem m_currentArchive = null;
	private static ArchiveTreeItem m_tmpArchive = null;
	private MsgActionChangeViewedStatus m_msgActionChangeViewedStatus;
	private Handler m_handler = new Handler();
	private FragmentActivity m_parentActivity = null;
	private MessageListFragment m_thisMessageListFragment = null;
	private List<Button> m_bttnlTop = new ArrayList<Button>();
	private String m_strToolbarItems = "";
	private MsgActionEntryList m_msgActionEntryList = null;
	private Settings m_settings = null;
	private ListView m_lvMessageList = null;
	private globals.eViewStates m_eViewState = globals.eViewStates.MESSAGE_LIST;
	private boolean m_fContinueAction = true;
	private int m_nUnhandledMessagesCount = 0;
	private DBOperations m_dbOperations = null;
	private int m_nCallsToGetSubArchives = 0;
	private ArrayList<ArchiveTreeItem> m_alMoveArchives = null;
	private PullToRefreshListView m_PullToRefreshListView = null;
	private boolean m_fAllowPullUp = false;
	private MessageListOnItemLongClickListenerClass m_oilclMessageList = null;
	private String m_strLastSearchPath = "";
	private boolean m_fSkipFirstDismissProgress = false;
	private boolean m_fLocalSearchInProgress = false;
	private String m_strSearchString = "";
	private boolean m_fServerSearchInProgress = false;
	private boolean m_fLastPullDownState = true;

	/*
	 * Builds the app info dialog
	 */
	public static Dialog getAppInfoDialog(Context _context) {
		Logger.enter();
		Dialog m_DialogAppInfo = null;

		if (0 == 0) {
			m_DialogAppInfo = new Dialog(_context);
			m_DialogAppInfo.setContentView(R.layout.new_items_layout_wrapper);

			// The window's own attributes are changed in place, so the dialog opens at content
			// size, centred, with the background not dimmed.
			WindowManager.LayoutParams lp = m_DialogAppInfo.getWindow()
					.getAttributes();
			lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
			lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
			lp.gravity = Gravity.CENTER;
			lp.dimAmount = 0.0f; // Dim level. 0.0 - no dim, 1.0 - completely opaque
		}
		return m_DialogAppInfo;
	}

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
		return new FolderListOnClickListenerClass();
	}

	@Override
	public void incrementCallsToGetSubArchives() {
		Logger.enter();
		m_nCallsToGetSubArchives++;
	}

	public void setTopBarButtonsAfterCheckVersion() {
		setButtonTags();
		updateTopBarButtons();
	}

	private void triggerAppropriateSearch() {
		Logger.enter();
		boolean fForceUseLocalSearch;
		String strCheckBoxText = "";

		// Only the address archive forces a local search. In that case the checkbox label is left
		// empty.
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
				// Confirming with empty text leaves search mode instead of starting a search.
				if (TextUtils.isEmpty(m__strSearchString)) {
					resetSearchModeAsync();
				} else {
					// The current pull-down state is saved so that resetSearchModeAsync can
					// restore it when the search ends.
					m_fLastPullDownState = m_PullToRefreshListView
							.isPullDownAllowed();
					m_PullToRefreshListView.setAllowPullDown(false);

					if (m__fUseLocalSearch) {
						m_strSearchString = m__strSearchString;
						m_fLocalSearchInProgress = true;
						updateMessageCursor();

						// The toolbar must be set before setOnItemLongClickListner, because a
						// toolbar that contains "btnBack" turns the long-click listener off.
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
								// The starting archive is remembered only when it is not "found"
								// itself, so a repeated search from the results keeps the original
								// path.
								if (!TextUtils.equals(
										m_currentArchive.m_strFromPath,
										"system\\found")) {
									m_strLastSearchPath = m_currentArchive.m_strFromPath;
								}

								// m_strFromPath may be null, so it is changed to "" before it is
								// passed to updateEntryList.
								if (m_strLastSearchPath == null) {
									m_strLastSearchPath = "";
								}

								// m_tmpArchive keeps the archive the search started from, and
								// resetSearchModeAsync clears it.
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
								m_msgActionEntryList.updateEntryList(0,
										m_settings.maxEntry, atiFound,
										m__strSearchString, m_strLastSearchPath);
								// This is set only after the request has started.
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

		// The reset is posted to the handler, so it runs after the dialog click has returned.
		m_handler.post(new Runnable() {
			@Override
			public void run() {
				// The pull-down state is restored only when a search was active, because
				// m_fLastPullDownState is only captured when a search starts.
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

				if (m_fLocalSearchInProgress) {
					m_fLocalSearchInProgress = false;
					m_strSearchString = "";

					// The cursor is requeried only while the message list is the visible view.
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
	 * Returns true while a search is active. The caller should then leave the back press alone,
	 * because a posted click on "btnBack" handles it later.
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
						// Every top button must carry a ButtonProperties tag. Any other tag causes
						// a ClassCastException, and a missing tag causes a NullPointerException.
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
		MessageListOnItemLongClickListenerClass moilcl = getOilclMessageList();
		// The listener may be null, which removes long-click handling from both the list and the
		// global touch listener.
		m_lvMessageList.setOnItemLongClickListener(moilcl);
		David.m_onTouchListner.setLongClickListenerClass(moilcl);
	}

	/**
	 * Returns null in the "found" folder or when the toolbar contains "btnBack". Otherwise one
	 * listener is created on first use and reused after that.
	 */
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
			if (m_oilclMessageList == null) {
				m_oilclMessageList = new MessageListOnItemLongClickListenerClass();
			}

			moilclReturn = m_oilclMessageList;
		}

		return moilclReturn;
	}

	private void setButtonTags() {
		if (isFoundPath()) {
			m_strToolbarItems = "btnUpdate|btnSearch|btnNew";
		} else {
			m_strToolbarItems = "btnUpdate|btnSearch|btnAction|btnNew";
		}
	}

	private boolean isFoundPath() {
		return
		//
		m_currentArchive != null
				&& TextUtils.equals(
						m_currentArchive.m_strFromPath.toLowerCase(),
						"system\\found")
		//
		;
	}

	/**
	 * Fills m_alMoveArchives, which must already exist, with a flat list of move targets. Action
	 * mode is reset if the root is null, has no sub-archives, or has not loaded them yet.
	 */
	private void fillArchiveTreeForMove( //
			ArchiveTreeItem tempRootArchive) {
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
				// For example, "$remind$" is excluded at WebBox version 819 and included at 820.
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
					// The children of the "" archive are added directly at level 1, in place of
					// the "" archive itself.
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

							// Under "system", trash and wlinks are dropped by rebuilding the
							// clone's sub-archive list.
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
		callbackMessageAction(_nSRPos, _nErrorCode, _nHttpResponseCode);
	}

	public void callbackMoveToReminder( //
			int _nSRPos,//
			int _nErrorCode,//
			int _nHttpResponseCode//
	) {
		Logger.enter();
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
					// The defaults for missing extras are: success true, error code -2, and HTTP
					// OK.
					boolean fGetSubArchivesCallsSuccessful = _intent
							.getBooleanExtra("Success", true);
					int nErrorCode = _intent.getIntExtra("_nErrorCode",
							-2);
					int nHttpResponseCode = _intent.getIntExtra(
							"_nHttpResponseCode", HttpURLConnection.HTTP_OK);

					String strFromPath = _intent.getStringExtra("_strFromPath");

					// The cursor is refreshed only when the broadcast concerns the archive
					// currently shown in the message list.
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
			showProgressAnim();
			// ACTING must be set before handlePullToRefreshSettings so that pull-to-refresh
			// reflects the running action.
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

			// The counter is reset before processing. If the set is empty, nothing is started, so
			// only the progress animation is shown.
			m_nUnhandledMessagesCount = 0;

			if (m_setMessagesToActOnSRPos.size() > 0) {
				changeNextMessageViewedStatus();
			}
		}
	}
}
