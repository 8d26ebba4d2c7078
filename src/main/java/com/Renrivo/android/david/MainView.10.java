package com.Renrivo.android.david;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import com.Renrivo.android.Helpers.ArchiveTreeComparer;
import com.Renrivo.android.Helpers.DBOperations;
import com.Renrivo.android.Helpers.Logger;
import com.Renrivo.android.Helpers.SlidingDrawerManager;
import com.Renrivo.android.Helpers.StaticMethodsLocal;
import com.Renrivo.android.OnAnythingListners.ISwitchAccountOCL;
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
import com.Renrivo.android.threads.TaskExecutor;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.handmark.pulltorefresh.library.PullToRefreshStaticMethods;
import java.net.HttpURLConnection;
import java.util.ArrayList;

public class MainView extends Activity
implements ICallbackEntryListAction, ICallbackFullVersionChecker, ICallbackMsgActionDeleteEntry, ISwitchAccountOCL, ICallbackActionSetMsgAsViewed,
		   SlidingDrawerManager.ICreateNewMessageItem, IIsBackgroundDataEnabled, IFolderListOnClickListenerGenerator, IFolderListButtonOnClickListener,
		   ICallbackNetworkStateChanged, ICallbackActionMove, ICallbackSnapShotUri, ICallbackMsgActionPutMsg
{
	private enum eBottomButtons
	{
		TICKER,
		INBOX,
		CALENDAR,
		FOLDERS,
		UNKNOWN;
	}

	//////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	// Static Members
	//////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	private static DBOperations m_dbOperations = null;
	/**
	 * Static fields are shared by all MainView instances and outlive a single activity instance.
	 */
	private static Long m_lFeedsArchiveId= null;
	private static ArchiveTreeItem m_currentArchive = null;

	private static eBottomButtons m_eBottomButtonPressed = eBottomButtons.UNKNOWN;

	//////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	// Members, Objects, Variables
	//////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	private boolean m_fSplashStillRunning = true;
	private Handler m_handler = new Handler();

	private boolean m_fDSIsFatalError = false;
	private String m_strDSMessage = "";
	private String m_strDSTitle = "";

	private ProgressBar m_pbProgress = null;
	private String m_strToolbarItems = "btnNew";

	private Settings m_settings = null;

	private int m_nNumberOfMessagesInDBForArchive = 0; // speichert die aktuelle Anzahl der Eintraege in der Datenbank fuer das jetzige Archive um dies anzuzeigen!

	private ListView m_lvMessageList = null;				// {m_lvMessageList} liste aller gespeicherten nachrichteninhalte

	private ListView m_lvFolderList = null;

	private globals.eViewStates m_eViewState = globals.eViewStates.MESSAGE_LIST;

	private TextView m_tvInboxViewLoadNextRows = null;
	private TextView m_tvInboxViewStatus = null;

	private int m_nCallsToGetSubArchives = 0;
	private boolean m_fLoadedInboxOnce = false;
	private boolean m_fLoadedTickerOnce = false;

	private ArchiveTreeItem m_rootArchive = null;	// Der RootArchive-Tree/Baum
	private ArchiveTreeItem m_inboxArchive = null; // Speichert das Inbox-Archive

	private ArrayList<ArchiveTreeItem> m_alArchives = null; // Liste mit Alle Archiven lt. Tiefensuche des Archive-Baums
	private ArrayList<ArchiveTreeItem> m_alMoveArchives = null;

	private PullToRefreshListView m_PullToRefreshListView = null;

	private boolean m_fStartedFromTeamChatPushNotification = false;

	private Uri m_uriCameraSnapshot = null;

	private ArchiveTreeComparer m_archiveTreeComparer = null;

	private AlertDialog m_adScanSendingInProcess = null;

	//////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	// Private Methods
	//////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

	// ____________________________________________________________________________________________________________________________________________________
	private void fillArchiveTreeForMove(ArchiveTreeItem _tempRootArchive)
	{
		// Fills m_alMoveArchives with the archives messages may be moved into. A missing root ends
		// the action mode instead of leaving an empty target list.
		if (_tempRootArchive == null)
		{
			Logger.e("Kein Root Archive Vorhanden!");
			resetActionMode();
		}
		else
		{
			// m_alMoveArchives mit den Archiven fuellen, in die verschoben werden darf
			m_alMoveArchives.clear();
			_tempRootArchive.setArchiveLevel(0);
			for (ArchiveTreeItem iterArchiveTreeItem : _tempRootArchive.getSubArchivesList())
			{	// hier werden die Archive DIREKT unterhalb von rootArchive durchgesehen
				if (TextUtils.equals(iterArchiveTreeItem.m_strFromPath, "todo") ||
					(TextUtils.equals(iterArchiveTreeItem.m_strFromPath, "$remind$") &&
					 m_settings.getWebBoxVersion() < 820) ||
					 TextUtils.equals(iterArchiveTreeItem.m_strFromPath, "cal") ||
					 TextUtils.equals(iterArchiveTreeItem.m_strFromPath, "system\\drafts") ||
					 TextUtils.equals(iterArchiveTreeItem.m_strFromPath, "system\\trash") ||
					 TextUtils.equals(iterArchiveTreeItem.m_strFromPath, "system\\wlinks") ||
					 TextUtils.equals(iterArchiveTreeItem.m_strFromPath, "system\\feeds") ||
					 TextUtils.equals(iterArchiveTreeItem.m_strFromPath, ""))
				{
					// The empty-path archive acts as a container. Its children become the
					// top-level move targets.
					if (TextUtils.equals(iterArchiveTreeItem.m_strFromPath, ""))
					{
						iterArchiveTreeItem.setArchiveLevel(0);
						for (ArchiveTreeItem iterPersonalAti : iterArchiveTreeItem.getSubArchivesList())
						{
							ArchiveTreeItem ati = iterPersonalAti.getActionMoveMessagesView(iterPersonalAti.m_strFromPath);
							if (ati != null)
							{
								// Sub-archives are requested from the server only when ati has
								// some and they are not loaded yet. The move list below is built
								// right after, from whatever ati holds at that moment.
								if (ati.hasSubArchives() == false)
								{
									Logger.i(ati.m_strFromPath + " : Archive hat keine Subarchives");
								}
								else if (ati.haveSubArchivesBeenLoaded())
								{
									Logger.i(ati.m_strFromPath + " : Sub Archive has been loaded!");
								}
								else
								{
									ati.getSubArchivesFromServer();
								}

								// For "system", trash and wlinks are dropped as targets. A copy
								// collects every other child, and its list then replaces the
								// sub-archive list of ati.
								if (TextUtils.equals(iterPersonalAti.m_strFromPath, "system"))
								{	// trash und wlinks sollen dort nicht erscheinen
									ArchiveTreeItem newSystem = new ArchiveTreeItem();
									newSystem.copy(ati);

									for (ArchiveTreeItem iterSystemAti : ati.getSubArchivesList())
									{
										if (TextUtils.equals(iterSystemAti.m_strFromPath, "system\\trash") == false &&
											TextUtils.equals(iterSystemAti.m_strFromPath, "system\\wlinks") == false)
										{
											newSystem.addSubArchive(iterSystemAti);
										}
									}

									ati.setSubArchivesList(newSystem.getSubArchivesList());
								}

								// The parent goes into the list before its sub-archives, so
								// m_alMoveArchives keeps the depth-first order of the tree.
								m_alMoveArchives.add(ati);
								ati.addSubArchivesToListView(m_alMoveArchives);
							}
						}
					}
				}
				else
				{
					ArchiveTreeItem ati = iterArchiveTreeItem.getActionMoveMessagesView(iterArchiveTreeItem.m_strFromPath);
					if (ati != null)
					{
						m_alMoveArchives.add(ati);
						ati.addSubArchivesToListView(m_alMoveArchives);
					}
				}
			}
		}
	}
	// ____________________________________________________________________________________________________________________________________________________
	private boolean isFoundPath()
	{	// zuruecklieferen von true wenn gefunden Pfad
		// Matches the found archive ignoring case, by lowering the stored path. m_strFromPath must
		// not be null whenever m_currentArchive is set.
		return (m_currentArchive != null &&
				TextUtils.equals(m_currentArchive.m_strFromPath.toLowerCase(), "system\\found"));
	}
	/////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	// Interfaces
	/////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

	// ____________________________________________________________________________________________________________________________________________________
	@Override
	public void callbackCheckServerVersionResult(final int _nErrorCode, final int _nHttpResponseCode, final int iFunctionPort)
	{
		// Result of the server version check. Only error code 11 together with HTTP 200 counts as
		// success. HTTP 505 (HTTP_VERSION) marks the server version as not usable, and any other
		// result goes to the error handler.
		Logger.enter();
		Logger.d("_nErrorCode: " + David.getNetworkError().getNetworkErrorCodeName(_nErrorCode) + " _nHttpResponseCode: " + _nHttpResponseCode);

		if (_nErrorCode == 11 && _nHttpResponseCode == 200)
		{
			Logger.d("Server-Version war ok!");

			// The success path changes views and lists, so it runs on the UI thread. The other two
			// branches do not switch threads here and call the Async variants instead.
			runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					StaticMethodsLocal.broadcastSplashScreenUpdateProgress(20);

					David.m_eServerVersionOkStatus = David.eServerVersionOkStati.YES;

					// Sub-Archive laden, falls vorhanden und noch nicht geladen

					if (m_rootArchive.hasSubArchives() && !m_rootArchive.haveSubArchivesBeenLoaded())
					{
						// Both lists are cleared and the folder list redrawn before the reload, so
						// no entries from an older tree stay visible. m_nCallsToGetSubArchives
						// counts each request made here.
						m_alArchives.clear();
						m_alMoveArchives.clear();
						m_lvFolderList.invalidateViews();
						m_rootArchive.getSubArchivesFromServer();

						m_nCallsToGetSubArchives++;
					}
					else
					{
						// Archive-Tree asynchron vergleichen
						stopArchiveTreeComparer();

						// The previous comparer was stopped just before, so only one comparer
						// posts to m_handler at a time.
						m_archiveTreeComparer = new ArchiveTreeComparer(m_handler, m_settings);
						TaskExecutor.executeAsynchronous(m_archiveTreeComparer);

						StaticMethodsLocal.broadcastFolderListChanged(true, -2, 200, false);

						// Toolbar-Buttons upgedaten
						switch (m_eBottomButtonPressed)
						{
							// Ticker and inbox get the action button, except in the found archive,
							// where only "New" is offered. Calendar, folders and unknown get no
							// buttons. Items are separated by "|".
							case TICKER:
							case INBOX:
								if (isFoundPath())
								{
									m_strToolbarItems = "btnNew";
								}
								else
								{
									m_strToolbarItems = "btnAction|btnNew";
								}
								break;

							case CALENDAR:
							default:
								m_strToolbarItems = "";
								break;
						}
						updateTopBarButtons();

						if (m_inboxArchive != null)
						{	// nun die aktuellsten Nachrichten des Inbox-Archivs holen
							m_inboxArchive.updateEntryCountAndList(true);
						}
						else
						{
							// Without an inbox archive no entry update is started, so the splash
							// screen is ended here. Otherwise
							// ArchiveContentChangedBroadcastReceiver ends it when a count update
							// arrives.
							StaticMethodsLocal.broadcastSplashScreenEnd(m_handler); 	// das Ende des SplashScreen verkuenden!
						}
					}

					if (m_settings.hasBeenNotifiedAboutNewerVersion == false)
					{	// einmalig den Hinweis anzeigen, dass die WebBox-Version zu alt fuer den Push-Service ist

						m_strDSTitle = "david\u00ae";
						m_strDSMessage = "Die Version der von Ihnen verwendeten WebBox ist zu alt f\u00fcr die Nutzung des Push-Service.";
						m_fDSIsFatalError = false;
						showMessageAndFinishActivity(true);

						// The flag is set and persisted in the DB after the note is shown, so the
						// note appears only once, also across restarts.
						m_settings.hasBeenNotifiedAboutNewerVersion = true;
						m_dbOperations.setHasBeenNotifiedAboutNewerVersion(m_settings);
					}

					StaticMethodsLocal.startChatService(MainView.this, m_inboxArchive, m_lFeedsArchiveId);

					// A pending team chat request is served only after the splash screen is gone.
					// The flag is cleared first so the activity starts once.
					if (m_fStartedFromTeamChatPushNotification && !m_fSplashStillRunning)
					{
						m_fStartedFromTeamChatPushNotification = false;
						startTeamChatsSelectionActivity();
					}
				}
			});
		}
		else if (_nHttpResponseCode == HttpURLConnection.HTTP_VERSION)
		{
			David.m_eServerVersionOkStatus = David.eServerVersionOkStati.NO;

			showWrongVersionScreenAsync();
		}
		else
		{
			handleErrorAsync(_nErrorCode, _nHttpResponseCode);
		}
	}

	@Override
	public void callbackSnapShotUri(Uri _uriSnapshot)
	{
		m_uriCameraSnapshot = _uriSnapshot;
	}

	//------------------------------------------------------------------------------------------------------------------------------------------------------
	@Override
	public void callbackPutMessage(int _nErrorCode, int _nHttpResponseCode){
		// Called after scan messages were sent. m_bScanNotReady is reset on the calling thread,
		// and all view work is posted to m_handler. Error code -2 is success and 13 is cancel.
		// Cancel shows the scan failure dialog without handleError, and any other code runs
		// handleError and then shows the same dialog.
		Logger.enter();

		David.m_bScanNotReady = false;

		m_handler.post(new Runnable(){
			@Override
			public void run(){

				if(m_pbProgress != null){
					m_pbProgress.setVisibility(View.GONE);
				}
				if(m_adScanSendingInProcess != null){
					m_adScanSendingInProcess.dismiss();
				}

				if(_nErrorCode == -2){
					// Success
					Logger.e("Succes to send Scan Messages");

				}else if(_nErrorCode == 13){
					// Operation canceled
					Logger.d("Abbruch!");
					StaticMethodsLocal.showScanFailure(MainView.this, m_handler, new DialogInterface.OnClickListener() {
						// ____________________________________________________________________________________________________________________________________________________
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							dialog.dismiss();
						}
					});


				}else{
					// Failure
					handleError(_nErrorCode, _nHttpResponseCode);
					StaticMethodsLocal.showScanFailure(MainView.this, m_handler, new DialogInterface.OnClickListener() {
						// ____________________________________________________________________________________________________________________________________________________
						@Override
						public void onClick(DialogInterface dialog, int which){
							dialog.dismiss();
						}
					});
				}
			}
		});
	}

	/**
	 * BroadcastReceiver, der die Zaehler (gesamt / ungelesen) eines Archivs anpasst,
	 * in die DB schreibt und die Anzeige aktualisiert
	 */
	// ____________________________________________________________________________________________________________________________________________________
	private class ArchiveContentChangedBroadcastReceiver extends BroadcastReceiver
	{
		// ____________________________________________________________________________________________________________________________________________________
		@Override
		public void onReceive(Context _context, Intent _intent)
		{
			// Applies the counter flags from the intent to the archive found below m_rootArchive,
			// then persists them and redraws. The flags may be combined: increase and decrease of
			// the unread count together leave it unchanged. Nothing is changed when the path is
			// missing or not found.
			Logger.enter();

			String strArchiveFromPath = _intent.getStringExtra("_strArchiveFromPath");
			if (strArchiveFromPath == null)
			{
				Logger.e("strArchiveFromPath im Broadcast Intent war null!");
				// schoen waere es hierbei dann auch den m_rootArchive mit einem Intent updaten zu lassen...
			}
			else if (m_rootArchive == null)
			{
				Logger.e("m_rootArchive war null!");
			}
			else
			{
				// dieses Boolean gibt an ob von der Total-Anzahl noch eine Nachricht abzuziehen ist
				boolean  fDecreaseTotalCount = _intent.getBooleanExtra("_fDecreaseTotalCount", false);

				// dieses Boolean gibt an ob von der Anzahl der ungelesenen Nachrichten noch eine Nachricht abzuziehen ist
				boolean  fDecreaseUnreadCount = _intent.getBooleanExtra("_fDecreaseUnreadCount", false);

				// dieses Boolean gibt an ob von der Anzahl der ungelesenen Nachrichten noch eine Nachricht zu zuzaehlen ist
				boolean  fIncreaseUnreadCount = _intent.getBooleanExtra("_fIncreaseUnreadCount", false);

				// das Archiv ermitteln, bei dem der Zaehler veraendert werden muss - Suche in den Sub-Archives - Archive daraus sind ja die Sub-Archives
				ArchiveTreeItem modifiedArchive = m_rootArchive.getSubArchiveByFromPathHierarchically(strArchiveFromPath);
				if (modifiedArchive == null)
				{
					Logger.e("modifiedArchive wurde im ArchiveTree nicht gefunden!");
				}
				else
				{
					// den Zaehler veraendern
					if (fDecreaseTotalCount)
					{
						modifiedArchive.m_nEntryCount = modifiedArchive.m_nEntryCount - 1;
					}
					if (fDecreaseUnreadCount)
					{
						modifiedArchive.m_nUnreadCount = modifiedArchive.m_nUnreadCount - 1;
					}
					if (fIncreaseUnreadCount)
					{
						modifiedArchive.m_nUnreadCount = modifiedArchive.m_nUnreadCount + 1;
					}

					// Aenderung in die DB schreiben
					m_dbOperations.updateEntryCount(m_settings.ID, strArchiveFromPath, modifiedArchive.m_nEntryCount, modifiedArchive.m_nUnreadCount);

					// "Mehr Laden" Beschriftung ganz unten aktualisieren
					PullToRefreshStaticMethods.setListFooterText(m_currentArchive, m_nNumberOfMessagesInDBForArchive, m_settings, m_tvInboxViewLoadNextRows, m_tvInboxViewStatus, m_PullToRefreshListView);

					// Weil sich der Total-Count bzw. Unread-Count veraendert haben muss die Anzeige veraendert werden!
					if (m_eViewState == globals.eViewStates.FOLDERS_NATIVE && m_lvFolderList != null)
					{
						m_lvFolderList.invalidateViews();
					}
					else if(m_eViewState == globals.eViewStates.MESSAGE_LIST && m_lvMessageList != null)
					{
						m_lvMessageList.invalidateViews();
					}

					// Splashscreen beenden
					if (m_fSplashStillRunning)
					{
						// Any counter update ends a still running splash screen.
						StaticMethodsLocal.broadcastSplashScreenEnd(true);
					}
				}
			}
		}
	} // <- private class ArchiveContentChangedBroadcastReceiver extends BroadcastReceiver


	// ____________________________________________________________________________________________________________________________________________________
	private class ArchiveMessagesListChangedBroadcastReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context _context, final Intent _intent)
		{
			// _intent is final so the posted Runnable can still read it after onReceive returns.
			Logger.enter();

			// auf dem Handler-Thread die Nachrichtenliste aktualisieren
			m_handler.post(new Runnable()
			{
				// ____________________________________________________________________________________________________________________________________________________
				@Override
				public void run()
				{
					// Missing extras default to success, error code -2 and HTTP 200. An intent
					// that carries only a path is therefore handled as a successful load.
					boolean fGetSubArchivesCallsSuccessful = _intent.getBooleanExtra("Success", true);
					int nErrorCode = _intent.getIntExtra("_nErrorCode", -2);
					int nHttpResponseCode = _intent.getIntExtra("_nHttpResponseCode", 200);
					String strFromPath = _intent.getStringExtra("_strFromPath");

					// A cancelled load (13) returns before the loaded-once flags are touched.
					if (nErrorCode == 13)
					{	// abgebrochen: keine Aktion
						return;
					}

					// The loaded-once flags are set for any successful ticker or inbox load, even
					// when that archive is not the one shown now. The paths are compared ignoring
					// case.
					if (fGetSubArchivesCallsSuccessful && !TextUtils.isEmpty(strFromPath))
					{
						if (strFromPath.equalsIgnoreCase("system\\feeds"))
						{	// bedeutet, dass die MessageList den Ticker angezeigt hat
							m_fLoadedTickerOnce = true;
						}
						else if (strFromPath.equalsIgnoreCase("in"))
						{	// bedeutet, dass die MessageList Inbox angezeigt hat
							m_fLoadedInboxOnce = true;
						}
					}

					// The list is refreshed only when the broadcast is for the archive currently
					// shown in the message list. Every other case is logged and ignored. This path
					// comparison is case-sensitive.
					if (strFromPath == null)
					{
						Logger.e("strFromPath war null im Intent");
					}
					else if (m_eViewState != globals.eViewStates.MESSAGE_LIST)
					{
						Logger.d("m_eViewState war nicht MESSAGE_LIST");
					}
					else if (m_currentArchive == null)
					{
						Logger.d("m_currentArchive war null!");
					}
					else if (TextUtils.equals(m_currentArchive.m_strFromPath, strFromPath) == false)
					{
						Logger.d("m_currentArchive.m_strFromPath war nicht gleich dem uebergebenen strFromPath");
					}
					else
					{
						if (!fGetSubArchivesCallsSuccessful && nErrorCode == -1)
						{
							Logger.e("fGetSubArchivesCallsSuccessful: " + fGetSubArchivesCallsSuccessful);
							Logger.e("nErrorCode == NetworkError.CONNECTION_EXCEPTION_THREAD_IN_USE!");
						}

						requeryMessageCursor();

						handlePullToRefreshSettings();

						if (m_eViewState == globals.eViewStates.MESSAGE_LIST)
						{
							dismissProgressAnim();
						}

						// Only failed loads with an error code other than -2 are reported. A code
						// of -1 is logged above and still reported here.
						if (!fGetSubArchivesCallsSuccessful && m_eViewState == globals.eViewStates.MESSAGE_LIST && nErrorCode != -2)
						{
							handleErrorAsync(nErrorCode, nHttpResponseCode);
						}
					}
				}
			});
		}
	}
}
