package com.Renrivo.android.david;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.SlidingDrawer;
import android.widget.Toast;
import android.widget.ViewAnimator;
import com.Renrivo.android.Helpers.DBOperations;
import com.Renrivo.android.Helpers.Logger;
import com.Renrivo.android.Helpers.NewItemsSimpleArrayAdapter;
import com.Renrivo.android.Helpers.SlidingDrawerManager;
import com.Renrivo.android.Helpers.StaticMethods;
import com.Renrivo.android.Helpers.StaticMethodsLocal;
import com.Renrivo.android.Helpers.TitleTextView;
import com.Renrivo.android.OnAnythingListners.ISwitchAccountOCL;
import com.Renrivo.android.SplashScreen.SplashScreen;
import com.Renrivo.android.basis.ArchiveTreeItem;
import com.Renrivo.android.basis.Settings;
import com.Renrivo.android.eingangsbuch.MsgActionEntryList;
import com.Renrivo.android.interfaces.ICallbackActionMove;
import com.Renrivo.android.interfaces.ICallbackActionSetMsgAsViewed;
import com.Renrivo.android.interfaces.ICallbackEntryListAction;
import com.Renrivo.android.interfaces.ICallbackFullVersionChecker;
import com.Renrivo.android.interfaces.ICallbackMsgActionDeleteEntry;
import com.Renrivo.android.interfaces.ICallbackMsgActionPutMsg;
import com.Renrivo.android.interfaces.ICallbackNetworkStateChanged;
import com.Renrivo.android.interfaces.ICallbackSnapShotUri;
import com.Renrivo.android.interfaces.IFolderListButtonOnClickListener;
import com.Renrivo.android.interfaces.IFolderListOnClickListener;
import com.Renrivo.android.interfaces.IFolderListOnClickListenerGenerator;
import com.Renrivo.android.interfaces.IIsBackgroundDataEnabled;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.tekle.oss.android.animation.AnimationFactory;
import java.util.ArrayList;

public class MainView extends Activity implements ICallbackEntryListAction, ICallbackFullVersionChecker, ICallbackMsgActionDeleteEntry,
	ISwitchAccountOCL, ICallbackActionSetMsgAsViewed, SlidingDrawerManager.ICreateNewMessageItem, IIsBackgroundDataEnabled, IFolderListOnClickListenerGenerator,
	IFolderListButtonOnClickListener, ICallbackNetworkStateChanged, ICallbackActionMove, ICallbackSnapShotUri, ICallbackMsgActionPutMsg {

	private static enum eBottomButtons { TICKER, INBOX, CALENDAR, FOLDERS, UNKNOWN };

	private static eBottomButtons m_eBottomButtonPressed = eBottomButtons.UNKNOWN; // letzter aktueller Buttonstatus
	

	private static globals.eActionModes m_eActionMode = globals.eActionModes.OFF;

	private static DBOperations m_dbOperations = null;

	private static Long m_lFeedsArchiveId = null;

	private static ArchiveTreeItem m_currentArchive = null;

	private ViewAnimator m_vfMain;

	private boolean m_fSplashStillRunning = true;		// Wird false, wenn Splash disposed werden soll

	private WebView m_webview = null;

	private Handler m_handler = new Handler();

	private boolean m_fDSIsFatalError = false;

	private String m_strDSMessage = "";

	private TitleTextView m_ttvViewTitle = null;

	private String m_strToolbarItems = "btnNew";

	private MsgActionEntryList m_msgActionEntryList = null;
	private Settings m_settings = null;

	private ListView m_lvMessageList = null;

	private globals.eViewStates m_eViewState = globals.eViewStates.MESSAGE_LIST; // Messageliste ist default

	private int m_nCallsToGetSubArchives = 0;							// Anzahl Aufrufe von getArchive fuer Hauptordner
	
	private ArchiveContentChangedBroadcastReceiver m_broadcastReceiverArchiveContentChanged = null;
	
	private boolean m_fDontDoAnythingOnResume = false;

	private ArchiveTreeItem m_rootArchive = null;		// kompletter Tree-Baum, ALLE Archive

	private ArchiveTreeItem m_inboxArchive = null;		// inbox-Archiv

	private int m_nErrorCode = -2;			// Fehlercode
	
	private PullToRefreshListView m_PullToRefreshListView = null;
	
	private NewItemsSimpleArrayAdapter m_optionsMenuItemArrayAdapter = null;

	private Uri m_uriCameraSnapshot = null;
	
	private SlidingDrawer m_sdNewMessages = null;
	
	private boolean m_fFolderButtonFullyPressed = true;
	
	private String m_strLastSearchPath = "";

	private void registerArchiveContentChangedBroadcastReceiver()
	{
		// Any receiver already held is unregistered first, so calling this twice never leaves two
		// receivers listening for BM_ARCHIVE_CONTENT_CHANGED.
		unregisterArchiveContentChangedBroadcastReceiver();
		Logger.enter();
		m_broadcastReceiverArchiveContentChanged = StaticMethods.registerBroadcastReceiver(this, "com.Renrivo.android.david.BroadcastMessages.BM_ARCHIVE_CONTENT_CHANGED", new ArchiveContentChangedBroadcastReceiver());
	}
	
	private void unregisterArchiveContentChangedBroadcastReceiver()
	{
		Logger.enter();
		StaticMethods.unregisterBroadcastReceiver(this, m_broadcastReceiverArchiveContentChanged);
		m_broadcastReceiverArchiveContentChanged = null;
	}
	
	/**
	 * Returns true only when background data is reported as enabled. A null answer returns false
	 * with no side effects. An explicit false turns push off for every account and reports the
	 * non-fatal error with code 1.
	 */
	public boolean isBackgroundDataEnabled()
	{
		boolean fResult = false;
		Logger.enter();
		Boolean fIsEnabled = StaticMethods.isBackgroundDataEnabled(getApplicationContext());
		if (fIsEnabled != null)		// TBD: Was tun, wenn null geliefert wird?
		{
			if (fIsEnabled)
			{
				fResult = true;
			}
			else
			{
				m_dbOperations.turnPushOffForAllAccounts();
				m_nErrorCode = 1;
				m_strDSMessage = "Um C2DM (Push-Dienst) nutzen zu k\u00f6nnen, muss der Punkt \"Hintergrunddaten\" im Punkt \"Konten & Synchronisierung\" eingeschaltet sein. Die \u00dcberwachung der Inbox wird ausgeschaltet. ";
				m_fDSIsFatalError = false;
				handleError(true);
			}
		}
		return fResult;
	}

	public void showSplashScreen(Activity _activity, boolean _fOnTimerOnly) // mit Timer-only Modus
	{
		Logger.enter();

		Intent intent = new Intent();
		intent.setClass(_activity, SplashScreen.class);
		intent.putExtra("_fOnTimerOnly", _fOnTimerOnly);
		// Request code 1 identifies the splash result in onActivityResult.
		startActivityForResult(intent, 1);
	}
	
	/**
	 * The checks run in a fixed order: a root still on its first load only logs; incomplete
	 * settings go to account handling unless m_fDontDoAnythingOnResume is set; a root that stopped
	 * loading without being complete triggers checkVersion(). The result is true only when the
	 * root is fully loaded. m_rootArchive must not be null here.
	 */
	private boolean checkAfterAnyBottomButtonPressed()
	{
		boolean fResult = false;
		Logger.enter();
		if (m_rootArchive.isStillLoadingFirstTime())
		{
			Logger.e("Root laedt noch!!!");
		}
		else if (!m_settings.isComplete() && !m_fDontDoAnythingOnResume)
		{
			handleMissingAccountData();
		}
		else if (!m_rootArchive.isRootFullyLoaded())
		{
			Logger.e("Root laedt nicht mehr, aber ist auch nicht voll geladen, fuehre checkVersion() aus");
			checkVersion();
		}
		else
		{
			fResult = true;
		}
		return fResult;
	}
		
	private boolean handleInitialAnyBottomButtonPressed(eBottomButtons _ePressedButton)
	{
		boolean fResult = false;
		Logger.enter();
		// The button state and the title change before the check, so they change even when the
		// check fails and nothing else happens.
		setBottomButtonPressed(_ePressedButton);
		setPageTitle();
		if (checkAfterAnyBottomButtonPressed())
		{
			// The abort toast appears only when an action was running, but the action mode is
			// reset on every successful check.
			if (m_eActionMode == globals.eActionModes.ACTING)
			{
				if (m_settings.language.equalsIgnoreCase("eng"))
				{
					StaticMethods.showToast(this, m_handler, "The deletion process has been aborted.", Toast.LENGTH_SHORT);
				}
				else
				{
					StaticMethods.showToast(this, m_handler, "Der L\u00f6schvorgang wurde abgebrochen.", Toast.LENGTH_SHORT);
				}
			}
			resetActionMode();
			stopNetworking();
			m_webview.stopLoading();
			fResult = true;
		}
		return fResult;
	}

	/**
	 * The items are listed in a fixed order, and TeamChat and address import appear only when
	 * settings are complete and logged in. The position of every later item therefore shifts with
	 * them. Any language other than "eng" gets German labels.
	 */
	private void createOptionsMenuDialogAdapter()
	{		
		Logger.enter();
		boolean fSettingsComplete = false;
		if ((m_settings != null) && m_settings.isComplete() && m_settings.hasBeenLoggedIn)
		{
			fSettingsComplete = true;			
		}
		ArrayList<String> stralNameList = new ArrayList<String>();
		ArrayList<Integer> nalIconList = new ArrayList<Integer>();
		if (m_settings.language.equalsIgnoreCase("eng"))
		{
			if (!StaticMethodsLocal.isServerTooOldForChat(David.m_settings) && fSettingsComplete)
			{
				stralNameList.add("TeamChat");
				nalIconList.add(R.drawable.menu_teamchat);
			}
			stralNameList.add("Accounts");
			nalIconList.add(R.drawable.menu_accounts);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO)
			{
				if (m_settings.enableAddressSync && fSettingsComplete)
				{
					stralNameList.add("Address Import");
					nalIconList.add(R.drawable.menu_sync);
				}
			}
			stralNameList.add("Configuration");
			nalIconList.add(R.drawable.menu_client_conf);
			stralNameList.add("Info");
			nalIconList.add(R.drawable.menu_info);
			stralNameList.add("Quit");
			nalIconList.add(R.drawable.menu_exit);
		}
		else
		{
			if (!StaticMethodsLocal.isServerTooOldForChat(David.m_settings) && fSettingsComplete)
			{
				stralNameList.add("TeamChat");
				nalIconList.add(R.drawable.menu_teamchat);
			}
			stralNameList.add("Konten");
			nalIconList.add(R.drawable.menu_accounts);		
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO)
			{
				if (m_settings.enableAddressSync && fSettingsComplete)
				{
					stralNameList.add("Adressimport");
					nalIconList.add(R.drawable.menu_sync);
				}
			}
			stralNameList.add("Konfiguration");
			nalIconList.add(R.drawable.menu_client_conf);				
			stralNameList.add("Info");
			nalIconList.add(R.drawable.menu_info);
			stralNameList.add("Beenden");
			nalIconList.add(R.drawable.menu_exit);
		}
		// Names and icons are always added in pairs, so index i in both arrays describes the same
		// item.
		String[] straItemNames = new String[stralNameList.size()];
		stralNameList.toArray(straItemNames);
		Integer[] naItemIcons = new Integer[nalIconList.size()];
		nalIconList.toArray(naItemIcons);
		m_optionsMenuItemArrayAdapter = new NewItemsSimpleArrayAdapter(this, straItemNames, naItemIcons);
	}
	
	// hier steht, was passieren soll, wenn im SubMenue "Neue Nachricht" ein Punkt angeklickt wird
	public void onSelectNewMessageToCreate(SlidingDrawerManager.eNewMessageTypes _eMessageType)
	{
		Logger.enter();
		m_sdNewMessages.animateClose();
		dismissProgressAnimAsync();
		stopNetworking();
		Uri uri = StaticMethodsLocal.startNewMessageActivity(this, _eMessageType, this);
		// The URI is only replaced, never cleared, so a null result keeps an earlier camera
		// snapshot URI.
		if (uri != null)
		{
			m_uriCameraSnapshot = uri;
		}
	}
	
	public IFolderListOnClickListener createNewFolderListOnClickListener()
	{
		Logger.enter();
		return new FolderListOnClickListenerClass();
	}

	public void incrementCallsToGetSubArchives()
	{
		Logger.enter();
		m_nCallsToGetSubArchives++;
	}

	public void callbackNetworkIsAvailable()
	{
		Logger.enter();
		Logger.d("David.m_eServerVersionOkStatus Abfrage: " + David.m_eServerVersionOkStatus.name());
		// The version check is started from here only if it has never run.
		if (David.m_eServerVersionOkStatus == David.eServerVersionOkStati.NOT_RUN_YET)
		{
			Logger.e("CheckVersion ist noch nicht gelaufen, starte checkVersion()");
			checkVersion();
		}
	}

	/**
	 * The database is opened lazily and the same static DBOperations is reused. If the root tree
	 * cannot be read, a fatal error is shown and the splash is told to stop.
	 */
	private void loadRoot(boolean _fRefillFolderList)
	{
		Logger.enter();
		if (m_dbOperations == null || !m_dbOperations.isDbOpen())
		{
			if (m_dbOperations == null)
			{
				m_dbOperations = new DBOperations();
			}
			m_dbOperations.openDb();
		}
		m_rootArchive = m_dbOperations.getRootArchiveTree(m_handler, m_settings, true);
		if (m_rootArchive == null)
		{
			Logger.e("RootArchiv konnte nicht geholt werden!");
			m_strDSMessage = "Beim Zugriff auf die Datenbank ist ein Fehler aufgetreten. Bitte starten Sie die Applikation neu.";
			m_fDSIsFatalError = true;
			setErrorToShow(true);
			m_fSplashStillRunning = false;
			handleError();
		}
		else
		{
			m_inboxArchive = m_rootArchive.getSubArchiveByFromPathHierarchically("in");
			m_lFeedsArchiveId = ArchiveTreeItem.setFeedsArchiveId(m_rootArchive);
			if (_fRefillFolderList)
			{
				// A fully loaded root is announced by broadcast. Otherwise the folder list is
				// refilled directly.
				if (m_rootArchive.isRootFullyLoaded())
				{
					StaticMethodsLocal.broadcastFolderListChanged(true, -2, 200);
				}
				else
				{
					refillFolderListView();
				}
			}
		}
	}	
	
	/**
	 * The flip animation plays at most once per set flag. Because the flag is cleared afterwards,
	 * later calls jump straight to child 1.
	 */
	private void showFlipAnimation()
	{
		Logger.enter();
		if (David.m_fShowFlipAnimation)
		{
			AnimationFactory.setAnimationDuration(300L);
			AnimationFactory.flipTransition(m_vfMain, AnimationFactory.FlipDirection.LEFT_RIGHT);
		}
		else
		{
			m_vfMain.setDisplayedChild(1);
		}
		David.m_fShowFlipAnimation = false;
	}
	
	private boolean m_fLastPullDownState = true;
	
	private String m_strSearchString = "";

	private boolean m_fSkipFirstDismissProgress = false;

	private boolean m_fLocalSearchInProgress = false;

	/**
	 * Address archives always use local search, and the checkbox label stays empty for them.
	 */
	private void triggerAppropriateSearch()
	{
		Logger.enter();
		boolean fForceUseLocalSearch;
		if (m_currentArchive.m_eSpecialArchiveType == ArchiveTreeItem.eSpecialArchiveTypes.SPA_ADDRESS)
		{
			fForceUseLocalSearch = true;
		}
		else
		{
			fForceUseLocalSearch = false;
		}
		String strCheckBoxText = "";
		if (!fForceUseLocalSearch)
		{
			if (m_settings.isGerman())
			{
				strCheckBoxText = "Lokale Suche";
			}
			else
			{
				strCheckBoxText = "Local search";
			}
		}
		String strDialogText;
		if (m_settings.isGerman())
		{
			strDialogText = "Bitte geben Sie den Suchtext f\u00fcr die Volltextsuche ein:";
		}
		else
		{
			strDialogText = "Please enter the text for the full-text search:";
		}
		StaticMethods.ITextEntryCheckBoxAlertDialog itecbald = new StaticMethods.ITextEntryCheckBoxAlertDialog()
			{
				// setResult fills these fields with the dialog's entries before onClick reads
				// them.
				String m__strSearchString = "";
				boolean m__fUseLocalSearch = false;
				@Override
				public void onClick(DialogInterface _dialog, int _which) {
					Logger.enter();
					// Empty text ends any active search instead of starting one.
					if (TextUtils.isEmpty(m__strSearchString))
					{
						resetSearchMode();
					}
					else
					{
						// The pull-down state is saved here so that resetSearchMode() can restore
						// it. Pull-down stays off while a search is shown.
						m_fLastPullDownState = m_PullToRefreshListView.isPullDownAllowed();
						m_PullToRefreshListView.setAllowPullDown(false);
						if (m__fUseLocalSearch)
						{
							setMainTopLeftBackButtonVisibility(true, false);
							m_strSearchString = m__strSearchString;
							m_fLocalSearchInProgress = true;
							updateMessageCursor();
						}
						else
						{
							if (TextUtils.isEmpty(m__strSearchString))
							{
								Logger.d("Nichts zu suchen...");
							}
							else
							{
								if (m_rootArchive == null)
								{
									Logger.e("Root-Archiv war null!");
								}
								else
								{
						    		ArchiveTreeItem atiFound = m_rootArchive.getSubArchiveByFromPathHierarchically("system\\found");
						    		if (atiFound == null)
						    		{
						    			Logger.e("Kein 'found'-Archiv gefunden!");
						    		}
						    		else
						    		{
										stopNetworkingFolderList();
						    			// The scope path is taken only when the current archive is
						    			// not already "system\found". A repeated server search
						    			// therefore keeps the folder of the first search as its
						    			// scope.
						    			if (!TextUtils.equals(m_currentArchive.m_strFromPath, "system\\found"))
						    			{
						    				m_strLastSearchPath = m_currentArchive.m_strFromPath;
						    			}
						    			// A null path is stored as "", so the scope passed to
						    			// updateEntryList is never null.
						    			if (m_strLastSearchPath == null)
						    			{
						    				m_strLastSearchPath = "";
						    			}
						    			m_fServerSearchInProgress = true;
							    		m_currentArchive = atiFound;
							    		m_lvMessageList.setOnItemLongClickListener(getOilclMessageList());
							    		m_settings.fromPath = m_currentArchive.m_strFromPath;
										// Old results are cleared from memory and from the
										// database, with zero counts, before the new request fills
										// the found archive.
										m_currentArchive.m_nEntryCount = 0;
										m_currentArchive.m_nUnreadCount = 0;
										m_dbOperations.saveSettingsPath(m_settings);
										m_dbOperations.deleteAllMessagesFromArchive(atiFound.m_lArchiveId);
										m_dbOperations.updateEntryCount(atiFound.m_lArchiveId, 0, 0);
										hideFooter();
										updateMessageCursor();
										switchToMessageList();
										if (isFoundPath())
										{
											m_strToolbarItems = "btnNew";
										}
										else
										{
											m_strToolbarItems = "btnAction|btnNew";
										}
										updateTopBarButtons();
										setMainTopLeftBackButtonVisibility(true, false);
										showProgressAnim();
										createMsgActionEntryList();
										// Requests entries from offset 0, up to
										// m_settings.maxEntry, for the search text within
										// m_strLastSearchPath.
										m_msgActionEntryList.updateEntryList(0, m_settings.maxEntry, atiFound, m__strSearchString, m_strLastSearchPath);
										m_eBottomButtonPressed = eBottomButtons.FOLDERS;
										// FOLDERS is marked as pressed, but with this flag false
										// the state differs from a real press of the folder
										// button.
										m_fFolderButtonFullyPressed = false;
										setBottomButtonPressed();
										if (m_settings.isEnglish())
										{
											m_ttvViewTitle.setText("Search result");
										}
										else
										{
											m_ttvViewTitle.setText("Suchergebnis");
										}
										m_fSkipFirstDismissProgress = true;
						    		}
								}
							}
						}
					}
				}
				@Override
				public void setResult(String _strEditTextContent, boolean _fChecked) {
					m__strSearchString = _strEditTextContent;
					m__fUseLocalSearch = _fChecked;
				}
			};
		StaticMethods.showTextEntryCheckboxAlertDialog(this, null, strDialogText, strCheckBoxText, itecbald);
	}
	
	/**
	 * The work is posted to m_handler, which was created on the activity's thread, so the UI
	 * changes run there. Pull-down and the icon are restored only if a search was active. The
	 * server flag is always cleared, and the message list is re-queried only for a local search
	 * while the list is visible.
	 */
	public void resetSearchMode()
	{
		Logger.enter();
		m_handler.post(new Runnable()
		{
			@Override
			public void run()
			{
				if (m_fLocalSearchInProgress || m_fServerSearchInProgress)
				{
					m_PullToRefreshListView.setAllowPullDown(m_fLastPullDownState);
					setSearchIcon();
				}
				m_fServerSearchInProgress = false;
				if (m_fLocalSearchInProgress)
				{
					m_fLocalSearchInProgress = false;
					m_strSearchString = "";
					if (m_eViewState == globals.eViewStates.MESSAGE_LIST)
					{
						updateMessageCursor();
					}
				}
			}
		});
	}
	
	private boolean m_fServerSearchInProgress = false;
	
	MessageListOnItemLongClickListenerClass m_oilclMessageList = null;
	
	/**
	 * Creates one listener lazily and returns the same instance on every later call.
	 */
	private MessageListOnItemLongClickListenerClass getOilclMessageList()
	{
		Logger.enter();
		if (m_oilclMessageList == null)
		{
			m_oilclMessageList = new MessageListOnItemLongClickListenerClass();
		}
		return m_oilclMessageList;
	}
}
