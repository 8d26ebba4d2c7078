package com.Renrivo.android.david;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteCursor;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import com.Renrivo.android.Helpers.ButtonProperties;
import com.Renrivo.android.Helpers.NewItemsSimpleArrayAdapter;
import com.Renrivo.android.Helpers.SlidingDrawerManager;
import com.Renrivo.android.Helpers.StaticMethods;
import com.Renrivo.android.OnAnythingListners.ISwitchAccountOCL;
import com.Renrivo.android.basis.ArchiveTreeItem;
import com.Renrivo.android.basis.Message;
import com.Renrivo.android.basis.Settings;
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
import com.Renrivo.android.interfaces.IStopNetworking;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.handmark.pulltorefresh.library.PullToRefreshStaticMethods;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 
 * Haupt-Activity
 * 
 */
public class MainView extends Activity implements ICallbackEntryListAction, ICallbackFullVersionChecker, ICallbackMsgActionDeleteEntry, ISwitchAccountOCL, ICallbackActionSetMsgAsViewed,
		SlidingDrawerManager.ICreateNewMessageItem, IIsBackgroundDataEnabled, IFolderListOnClickListenerGenerator, IFolderListButtonOnClickListener, ICallbackNetworkStateChanged,
		ICallbackActionMove, ICallbackSnapShotUri, ICallbackMsgActionPutMsg {

	/**
	 * Zeigt welche Message (SRPos) geloescht oder gemovt werden soll.
	 */
	private static Set<Integer> m_setMessagesToActOnSRPos = null;

	/** Display-Modus. */
	private static globals.eActionModes m_eActionMode = globals.eActionModes.OFF;

	/**
	 * Das aktuelle Archiv, welches gerade angezeigt wird. Kann <code>null</code>
	 * sein.
	 */
	private static ArchiveTreeItem m_currentArchive = null;

	/**
	 * Bottom-bar button last pressed. UNKNOWN until one is pressed.
	 */
	private enum eBottomButtons {
		TICKER, INBOX, CALENDAR, FOLDERS, UNKNOWN
	}

	/** Welcher Button der Bottom-Bar gedrueckt wurde. */
	private static eBottomButtons m_eBottomButtonPressed = eBottomButtons.UNKNOWN;

	/** Referenz auf die Klasse <code>MsgActionChangeViewedStatus</code> */
	private MsgActionChangeViewedStatus m_msgActionChangeViewedStatus;

	/** Referenz auf die Klasse <code>MsgActionDeleteEntry</code> */
	private MsgActionDeleteEntry m_msgActionDeleteEntry;

	/** Referenz auf die KLasse <code>MsgActionMoveMessages</code> */
	private MsgActionMoveMessages m_msgActionMoveMessages;

	/** Versionsnummer, die von der Webseite gemeldet wird. */
	private String m_strVersionNumber;

	/** true solange Splashscreen angezeigt wird. */
	private boolean m_fSplashStillRunning = true;
	private WebView m_webview = null;
	/**
	 * Created with the Activity, so posted work runs on the thread that built it.
	 */
	private Handler m_handler = new Handler();

	/** Liste mit Buttons auf der rechten Seite der Top-Bar. */
	private List<Button> m_bttnlMainTopRight = new ArrayList<Button>();

	private ProgressBar m_pbProgress = null;
	private String m_strPageName = "";
	private boolean m_fIsStartPage = false;

	/** Button-Liste der Main-View */
	private String m_strToolbarItems = "btnNew";

	private boolean m_fWrongVersion = false;
	private MsgActionEntryList m_msgActionEntryList = null;
	private String m_msgActionMoveMessagesPath = null;
	private Settings m_settings = null;

	/** Enthaelt die Zaehlung aller Entries in DB fuer das aktuelle Archiv. */
	private int m_nNumberOfMessagesInDBForArchive = 0;

	/** Der Adapter welcher die Daten fuer die ListView bereitstellt. */
	private MessageCursorAdapter m_messageCursorAdapter = null;

	private ListView m_lvMessageList = null;
	private globals.eViewStates m_eViewState = globals.eViewStates.MESSAGE_LIST;
	private DialogInterface.OnClickListener m_oclStopActing = null;
	private boolean m_fContinueAction = true;
	private ArrayList<Message> m_alMessageToMove = null;
	private PullToRefreshListView m_PullToRefreshListView = null;
	private NewItemsSimpleArrayAdapter m_messageListLongClickDialogAdapter = null;

	/** Wenn dieser Wert <code>true</code> ist, wird ein Klick auf die Liste angenommen (Entprellung). */
	private boolean m_bAntiDenderingListItem = true;

	/**
	 * Action used to choose the stop target in ACTING mode. A long-press choice overwrites it.
	 */
	private globals.eMessageActions m_eMessageAction = globals.eMessageActions.DELETE;

	/**
	 * Handles taps on the message list: loading more entries, toggling a selection, asking to stop
	 * a running action, or opening a message.
	 */
	private class MessageListOnItemClickListenerClass implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> _parentAdapter, View _v, int _nPosition, long _lId) {
			com.Renrivo.android.Helpers.Logger.enter();
			// Debounce: after an accepted tap, every further tap is dropped for 500 ms. The flag
			// is reset on the Timer thread, not the UI thread.
			if (m_bAntiDenderingListItem) {
				m_bAntiDenderingListItem = false;
				Timer t = new Timer();
				t.schedule(new TimerTask() {
					@Override
					public void run() {
						m_bAntiDenderingListItem = true;
						com.Renrivo.android.Helpers.Logger.e("ResetDendering");
					}
				}, 500);
				// A negative position or a missing archive is taken as a request to load more
				// entries, not as a tap on a message.
				if (_nPosition < 0 || m_currentArchive == null) {
					// Weitere Eintraege nachladen
					showProgressAnim();
					hideFooter();
					createMsgActionEntryList();
					if (m_msgActionEntryList == null) {
						com.Renrivo.android.Helpers.Logger.e("-------- m_msgActionEntryList war gleich null! WARUM???");
					} else {
						int nCount = m_messageCursorAdapter.getCount();
						int nNumberOfUnloadedMessages = 0;
						if (m_currentArchive != null) {
							// Worked example: an archive reporting 120 entries with 70 already in
							// the DB leaves 50 unloaded. With maxEntry 30 the cap below gives 30.
							// Without an archive this stays 0.
							nNumberOfUnloadedMessages = m_currentArchive.m_nEntryCount - m_nNumberOfMessagesInDBForArchive;
						}
						int nNumberOfMessagesToLoad = nNumberOfUnloadedMessages;
						// Wir koennen nur pro Mal maximal
						// m_settings.maxEntry runterladen:
						if (nNumberOfMessagesToLoad > m_settings.maxEntry) {
							nNumberOfMessagesToLoad = m_settings.maxEntry;
						}
						// Wenn danach nur noch genau eine Mail fehlen
						// wuerde, dann laden wir die +1 noch mit dazu.
						int nNumberOfUnloadedMessagesOffset = 0;
						// Loads one extra mail so that a single straggler never needs its own
						// request. Example: 31 unloaded and maxEntry 30 leaves 1, so 31 are
						// requested. With 50 unloaded and maxEntry 30, 20 would remain and the
						// offset stays 0.
						if (nNumberOfUnloadedMessages - nNumberOfMessagesToLoad == 1) {
							nNumberOfUnloadedMessagesOffset = 1;
						}

						if (nCount > 0) {
							// 1 (oder mehr) Mails im Adapter:
							// Dann setze SRPos auf 1 weniger als die SRPos
							// des letzten Eintrags im Adapter und lade maxEntry
							// (bzw. 1 mehr bei nNumberOfUnloadedMessagesOffset==1)
							int nNewPos = 0;
							SQLiteCursor x = (SQLiteCursor) m_messageCursorAdapter.getItem(nCount - 1);
							if (x != null) {
								// Paging continues one position below the last listed entry, so
								// the adapter is read as sorted by falling SRPos. Example: a last
								// SRPos of 250 starts the next load at 249. If the cursor is null
								// the load starts at 0.
								nNewPos = x.getInt(x.getColumnIndex("SRPos")) - 1;
							}
							// The request size is maxEntry plus the offset.
							// nNumberOfMessagesToLoad only serves to work out that offset.
							m_msgActionEntryList.updateEntryList(nNewPos, (m_settings.maxEntry + nNumberOfUnloadedMessagesOffset), m_currentArchive);
						} else {
							// Adapter ist leer, laden von 0 an mit
							// m_settings.maxEntry
							m_msgActionEntryList.updateEntryList(0, (m_settings.maxEntry + nNumberOfUnloadedMessagesOffset), m_currentArchive);
						}
					}
				} else {
					ViewHolderMessageList tag = (ViewHolderMessageList) _v.getTag();
					Message parsedMessage = tag.currentMessage;
					int nSRPos = parsedMessage.tMinSRValues.SRPos;
					if (m_eActionMode == globals.eActionModes.SELECTING) {
						// In the ticker, feed messages cannot be selected, and the tap has no
						// effect.
						if (!(m_eBottomButtonPressed == MainView.eBottomButtons.TICKER && parsedMessage.fromPath.equalsIgnoreCase("system\\feeds"))) {
							// The SRPos set and m_alMessageToMove are kept in step. The list holds
							// copies, so removal matches by SRPos rather than by object.
							if (m_setMessagesToActOnSRPos.contains(nSRPos)) {
								// bereits in Liste uebernommen, also aus
								// Liste entfernen
								m_setMessagesToActOnSRPos.remove(nSRPos);
								for (Message msg : m_alMessageToMove) {
									if (msg.tMinSRValues.SRPos == nSRPos) {
										m_alMessageToMove.remove(msg);
										break;
									}
								}
							} else {
								// in Liste uebernehmen
								m_setMessagesToActOnSRPos.add(nSRPos);
								Message msg = new Message(parsedMessage);
								m_alMessageToMove.add(msg);
							}
							// Only the delete button reacts to the selection: it is red while at
							// least one message is selected.
							for (Button bttnCurrent : m_bttnlMainTopRight) {
								ButtonProperties buttonProperties = ((ButtonProperties) bttnCurrent.getTag());
								if (!buttonProperties.getButtonName().equalsIgnoreCase("btnDelete")) {
									continue;
								}
								if (m_setMessagesToActOnSRPos.size() > 0) {
									bttnCurrent.setCompoundDrawablesWithIntrinsicBounds(R.drawable.bttn_icon_delete_red, 0, 0, 0);
								} else {
									bttnCurrent.setCompoundDrawablesWithIntrinsicBounds(R.drawable.bttn_icon_delete, 0, 0, 0);
								}
								break;
							}
							m_lvMessageList.invalidateViews();
							return;
						}
					} else if (m_eActionMode == globals.eActionModes.ACTING) {
						// Waehrend einer laufenden Aktion fragen, ob sie
						// abgebrochen werden soll
						IStopNetworking isn = null;
						// Only delete and viewed-status actions can be stopped. Forward and move
						// never run in ACTING mode, so the tap is dropped.
						switch (m_eMessageAction) {
						case DELETE:
							isn = m_msgActionDeleteEntry;
							break;
						case MARK_AS_VIEWED:
						case MARK_AS_UNVIEWED:
							isn = m_msgActionChangeViewedStatus;
							break;
						case FORWARD:
							com.Renrivo.android.Helpers.Logger.enter(m_eMessageAction.name() + " und eActionModes.ACTING duerfen eigentlich nicht gemeinsam auftreten!");
							return;
						case MOVE:
							com.Renrivo.android.Helpers.Logger.enter(m_eMessageAction.name() + " und eActionModes.ACTING duerfen eigentlich nicht gemeinsam auftreten!");
							return;
						default:
							com.Renrivo.android.Helpers.Logger.e("eMessageAction nicht implementiert: " + m_eMessageAction.name());
							return;
						}
						m_fContinueAction = false;
						com.Renrivo.android.Helpers.StaticMethodsLocal.showStopActionQuestion(m_eMessageAction, isn, m_settings, m_handler, MainView.this, m_oclStopActing);
					} else {
						// Progress and networking are stopped before the details open, so a
						// running load does not keep going behind them.
						dismissProgressAnimAsync();
						stopNetworking();
						showDetails(nSRPos, parsedMessage);
						showOrHideFooter();
					}
				}
			}
		}
	}

	/**
	 * Offers per-message actions (viewed status, delete, move) in a dialog on long press.
	 */
	private class MessageListOnItemLongClickListenerClass implements AdapterView.OnItemLongClickListener {
		private class MessageListLongClickDialogClickListenerClass implements android.content.DialogInterface.OnClickListener {
			private Message m__currentMessage = null;

			public MessageListLongClickDialogClickListenerClass(Message _currentMessage) {
				com.Renrivo.android.Helpers.Logger.enter();
				m__currentMessage = _currentMessage;
			}

			@Override
			public void onClick(DialogInterface _dialog, int _nWhich) {
				com.Renrivo.android.Helpers.Logger.enter();
				// The long-pressed message becomes the selection the chosen action works on.
				m_setMessagesToActOnSRPos.add(m__currentMessage.tMinSRValues.SRPos);

				// Choice 2 is move. Every other choice shows the request-sent notice at once.
				if (_nWhich != 2) {
					com.Renrivo.android.Helpers.StaticMethodsLocal.showRequestHasBeenSentToTheServerAsync(m_settings, MainView.this);
				}
				switch (_nWhich) {
				case 0:
					if (m_msgActionChangeViewedStatus == null) {
						m_msgActionChangeViewedStatus = new MsgActionChangeViewedStatus(MainView.this);
					}
					if (m__currentMessage.tMinSRValues.isViewed()) {
						m_eMessageAction = globals.eMessageActions.MARK_AS_UNVIEWED;
					} else {
						m_eMessageAction = globals.eMessageActions.MARK_AS_VIEWED;
					}
					changeNextMessageViewedStatus();
					break;
				case 1:
					if (m_msgActionDeleteEntry == null) {
						m_msgActionDeleteEntry = new MsgActionDeleteEntry(MainView.this);
					}
					deleteNextMessage();
					break;
				case 2:
					if (m_msgActionMoveMessages == null) {
						m_msgActionMoveMessages = new MsgActionMoveMessages(MainView.this, m_msgActionMoveMessagesPath, m_alMessageToMove);
					}
					m_alMessageToMove.add(m__currentMessage);
					initMoveMessages();
					break;
				default:
					break;
				}
			}
		}

		@Override
		public boolean onItemLongClick(AdapterView<?> _parent, View _view, int _nPosition, long _lId) {
			com.Renrivo.android.Helpers.Logger.enter();
			boolean fOk = false;
			// A long press is only offered on a message row with an archive open and no action
			// mode running.
			if (_nPosition >= 0 && m_currentArchive != null && m_eActionMode == globals.eActionModes.OFF) {
				if (!(_view.getTag() instanceof ViewHolderMessageList)) {
					com.Renrivo.android.Helpers.Logger.e("Das Tag war nicht vom Typ ViewHolder!");
					fOk = false;
				} else {
					ViewHolderMessageList viewHolderMessageList = (ViewHolderMessageList) _view.getTag();
					Message messageCurrent = viewHolderMessageList.currentMessage;
					boolean fIsViewed = messageCurrent.tMinSRValues.isViewed();

					// Fuer Ticker, Feeds und displayAs 4/7 nicht ermoeglichen:
					if (m_eBottomButtonPressed == MainView.eBottomButtons.TICKER || TextUtils.equals(messageCurrent.fromPath, "system\\feeds") || messageCurrent.displayAs == 4 || messageCurrent.displayAs == 7) {
						fOk = false;
					} else {
						m_messageListLongClickDialogAdapter = com.Renrivo.android.Helpers.StaticMethodsLocal.createMessagesLongClickDialogAdapter(MainView.this, m_settings, fIsViewed, isFoundPath());
						// Without an adapter no dialog is shown, and false leaves the long press
						// unconsumed.
						if (m_messageListLongClickDialogAdapter == null) {
							fOk = false;
						} else {
							AlertDialog.Builder adb = new AlertDialog.Builder(MainView.this);
							adb.setAdapter(m_messageListLongClickDialogAdapter, new MessageListLongClickDialogClickListenerClass(messageCurrent));
							AlertDialog ad = adb.create();
							ad.show();
							fOk = true;
						}
					}
				}
			} else {
				fOk = false;
			}
			return fOk;
		}
	}

	/**
	 * Applies the counters sent by the notifier service and then refreshes the list, the refresh
	 * time and the progress bar.
	 */
	private class MessagesChangedBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context _context, Intent _i) {
			com.Renrivo.android.Helpers.Logger.enter();
			boolean fUpdate = _i.getBooleanExtra("_fUpdate", false);
			int nNewInDbCount = _i.getIntExtra("_nNewInDbCount", -99);
			int nError = _i.getIntExtra("_nError", -99);
			int nHttpResponseCode = _i.getIntExtra("_nHttpResponseCode", -99);
			int nTotalEntryCount = _i.getIntExtra("_nTotalEntryCount", -99);
			int nUnreadMessages = _i.getIntExtra("_nUnreadMessages", -99);
			String strFromPath = _i.getStringExtra("INTENT_EXTRA_NAME_FROM_PATH");

			// -99 marks a missing extra. If any of the five counters is missing, the whole
			// broadcast is ignored, including the refresh time and the progress bar below.
			if (nNewInDbCount == -99 || nError == -99 || nHttpResponseCode == -99 || nTotalEntryCount == -99 || nUnreadMessages == -99) {
				return;
			} else {
				broadcastFromNotifierService(fUpdate, nNewInDbCount, nError, nHttpResponseCode, nTotalEntryCount, nUnreadMessages, strFromPath);
			}
			PullToRefreshStaticMethods.updateRefreshingTime(m_currentArchive, m_settings, m_PullToRefreshListView);
			if (m_messageCursorAdapter != null) {
				m_messageCursorAdapter.notifyDataSetChanged();
			}
			if (m_pbProgress != null) {
				m_pbProgress.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Any button of this dialog starts the move.
	 */
	private class MoveMessagesOnClickListnerClass implements DialogInterface.OnClickListener {
		@Override
		public void onClick(DialogInterface _dialog, int _nWhich) {
			com.Renrivo.android.Helpers.Logger.enter();
			initMoveMessages();
		}
	}

	/**
	 * Called back from page script as window.MyJavaScriptInterface.
	 */
	protected class MyJavaScriptInterfaceClass {
		public void checkIfPcVersion(String _strHtml) {
			com.Renrivo.android.Helpers.Logger.enter();
			// Page callbacks are ignored while the native message list or folder view is shown.
			if (m_eViewState == globals.eViewStates.MESSAGE_LIST || m_eViewState == globals.eViewStates.FOLDERS_NATIVE) {
				return;
			}
			// Seite ohne getWAVersion: als Version 1000 behandeln
			if (_strHtml.toLowerCase().contains("<body>\n1\n") && _strHtml.toLowerCase().contains("getwaversion") == false) {
				getWAVersion("1000");
			}
		}

		public void getPageName(String _strPageName) {
			com.Renrivo.android.Helpers.Logger.enter();
			if (m_eViewState == globals.eViewStates.MESSAGE_LIST || m_eViewState == globals.eViewStates.FOLDERS_NATIVE) {
				return;
			}
			m_strPageName = StaticMethods.replaceHtmlChars(_strPageName);
			// Konfiguration wird als Server Konfiguration angezeigt
			if (m_strPageName.equals("Konfiguration") || m_strPageName.equals("Configuration")) {
				m_strPageName = "Server " + m_strPageName;
			}

			// Starts a chain of page callbacks: getPageName, then isStartPage, then getWAVersion
			// and canRotatePage, then getToolbarItems. Each step triggers the next, so the order
			// must be kept.
			m_webview.loadUrl("javascript:window.MyJavaScriptInterface.isStartPage(isStartPage())");
		}

		public void isStartPage(String _strIsStartPage) {
			com.Renrivo.android.Helpers.Logger.enter();
			if (m_eViewState == globals.eViewStates.MESSAGE_LIST || m_eViewState == globals.eViewStates.FOLDERS_NATIVE) {
				return;
			}
			// Only "1", in any letter case, marks the start page.
			m_fIsStartPage = _strIsStartPage.equalsIgnoreCase("1");
			m_webview.loadUrl("javascript:window.MyJavaScriptInterface.getWAVersion(getWAVersion())");
			m_webview.loadUrl("javascript:window.MyJavaScriptInterface.canRotatePage(canRotatePage())");
		}

		public void canRotatePage(String _strCanRotatePage) {
			// _strCanRotatePage is not read. This step only moves the chain on to the toolbar
			// items.
			m_webview.loadUrl("javascript:window.MyJavaScriptInterface.getToolbarItems(getToolbarItems())");
		}

		public void getToolbarItems(String _strToolbarItems) {
			com.Renrivo.android.Helpers.Logger.enter();
			if (m_eViewState == globals.eViewStates.MESSAGE_LIST || m_eViewState == globals.eViewStates.FOLDERS_NATIVE) {
				return;
			}
			m_strToolbarItems = StaticMethods.replaceHtmlChars(_strToolbarItems);

			updateTopBarButtonsAsync();
		}

		public void getWAVersion(String _strVersionNumber) {
			com.Renrivo.android.Helpers.Logger.enter();
			if (m_eViewState == globals.eViewStates.MESSAGE_LIST || m_eViewState == globals.eViewStates.FOLDERS_NATIVE) {
				return;
			}
			m_strVersionNumber = _strVersionNumber;
			if (_strVersionNumber != null && _strVersionNumber.length() > 0) {
				// Versions below 1003 stop loading and set m_fWrongVersion. While the splash is
				// still running, the screen is only flagged and not shown here. A non-numeric
				// value makes Integer.valueOf throw NumberFormatException.
				if (Integer.valueOf(m_strVersionNumber).intValue() < 1003) {
					if (m_webview != null)
						m_webview.stopLoading();
					m_fWrongVersion = true;
					if (m_fSplashStillRunning == false) {
						showWrongVersionScreen();
					}
				}
			}
		}
	}
}
