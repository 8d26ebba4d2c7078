package com.Renrivo.android.david;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.Renrivo.android.Calendar.CalendarView;
import com.Renrivo.android.Helpers.DBOperations;
import com.Renrivo.android.Helpers.Logger;
import com.Renrivo.android.Helpers.NewItemsSimpleArrayAdapter;
import com.Renrivo.android.Helpers.Preferences;
import com.Renrivo.android.Helpers.SlidingDrawerManager;
import com.Renrivo.android.Helpers.StaticMethodsLocal;
import com.Renrivo.android.OnAnythingListners.ISwitchAccountOCL;
import com.Renrivo.android.ReturnObjects.RO;
import com.Renrivo.android.basis.ArchiveTreeItem;
import com.Renrivo.android.basis.Message;
import com.Renrivo.android.basis.Settings;
import com.Renrivo.android.eingangsbuch.MsgActionChangeViewedStatus;
import com.Renrivo.android.eingangsbuch.MsgActionDeleteEntry;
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
import java.util.ArrayList;
import java.util.Set;

public class MainView extends Activity implements ICallbackEntryListAction, ICallbackFullVersionChecker, ICallbackMsgActionDeleteEntry, ISwitchAccountOCL,
		ICallbackActionSetMsgAsViewed, SlidingDrawerManager.ICreateNewMessageItem, IIsBackgroundDataEnabled, IFolderListOnClickListenerGenerator, IFolderListButtonOnClickListener,
		ICallbackNetworkStateChanged, ICallbackActionMove, ICallbackSnapShotUri, ICallbackMsgActionPutMsg {
	// *********************************************************************
	// private members
	// *********************************************************************

	private static Set<Integer>			m_setMessagesToActOnSRPos				= null;				// Diese Liste behält sich, welche Einträge ausgewählt sind. Ist hier Inhalt dann ist der Inhalt auch markiert. Andernfalls kann da alles
	// stehen...
	private static globals.eActionModes	m_eActionMode							= globals.eActionModes.OFF;

	private static DBOperations			m_dbOperations							= null;				// Offener DB-Zugriff
	private static ArchiveTreeItem		m_currentArchive						= null;				// Das aktuelle Archiv
	private static eBottomButtons		m_eBottomButtonPressed					= eBottomButtons.UNKNOWN;

	private FolderListArrayAdapter		m_archivesAdapter;
	private MsgActionChangeViewedStatus	m_msgActionChangeViewedStatus;
	private MsgActionDeleteEntry		m_msgActionDeleteEntry;
	private MsgActionMoveMessages		m_msgActionMoveMessages;

	private boolean						m_fSplashStillRunning					= true;

	private Handler						m_handler								= new Handler();

	private boolean						m_fDSIsFatalError						= false;
	private String						m_strDSMessage							= "";
	private String						m_strDSTitle							= "";

	private Preferences					m_preferences							= null;
	private Button						m_bttnMainBottomTicker					= null;
	private Button						m_bttnMainBottomInbox					= null;
	private Button						m_bttnMainBottomCalendar				= null;
	private Button						m_bttnMainBottomFoldersNative			= null;
	private Button						m_bttnMainBottomMore					= null;

	private Settings					m_settings								= null;
	private ArchiveTreeItem				backTo									= null;
	private int							m_nNumberOfMessagesInDBForArchive		= 0;
	private MessageCursorAdapter		m_messageCursorAdapter					= null;
	private Cursor						m_messageCursor							= null;
	private ListView					m_lvMessageList							= null;
	private ListView					m_lvFolderList							= null;

	private int							m_nUnhandledMessagesCount				= 0;
	private ArchiveTreeItem				m_rootArchive							= null;
	private ArrayList<Message>			m_alMessageToMove						= null;
	private boolean						m_fStateMoveMessages					= false;
	private globals.eMessageActions		m_eMessageAction						= globals.eMessageActions.DELETE;
	private LinearLayout				m_llBottomActionBar						= null;
	private NewItemsSimpleArrayAdapter	m_messageChangeViewStatusDialogAdapter	= null;

	private boolean						m_fFolderButtonFullyPressed				= true;					// Wird auf false gesetzt, wenn nur die "Hälfte der Taste" gedrückt ist. D.h. also nicht erst heruntergefahren ist, sondern schon gerade
																										// durch blindclick.
	private boolean						m_fLocalSearchInProgress				= false;				// Diese Variable ist true, wenn es aktuell erst eine lokale Suche gibt
	private String						m_strSearchString						= "";

	// *********************************************************************
	// Class for message view status action listener
	// *********************************************************************
	private class MessageChangeViewStatusDialogClickListenerClass implements DialogInterface.OnClickListener {
		@Override
		public void onClick(DialogInterface _dialog, int _nWhich) {
			Logger.enter();

			// Created on first use and kept for later actions and for stopping its networking in
			// resetActionMode().
			if (m_msgActionChangeViewedStatus == null) {
				m_msgActionChangeViewedStatus = new MsgActionChangeViewedStatus(MainView.this);
			}

			// Index 0 means mark as unviewed, 1 means mark as viewed; any other index leaves
			// m_eMessageAction as it was.
			switch (_nWhich) {
				case 0:
					m_eMessageAction = globals.eMessageActions.MARK_AS_UNVIEWED;
					break;
				case 1:
					m_eMessageAction = globals.eMessageActions.MARK_AS_VIEWED;
					break;
				default:
					break;
			}

			executeAction();
		}
	}// End of MessageChangeViewStatusDialogClickListenerClass

	/**
	 * The ordinal of these constants is stored in the preferences by setBottomButtonPressed(), so
	 * reordering or inserting constants changes the meaning of stored values.
	 */
	private enum eBottomButtons {
		TICKER,
		INBOX,
		CALENDAR,
		FOLDERS,
		UNKNOWN;
	}

	private void prepareActionBar() {
		Logger.enter();

		m_llBottomActionBar = (LinearLayout)findViewById(R.id.llBottomActionBar);

		int nWidth = David.getDisplayWidth();
		// Each side gets one eighth of the display width as padding; at 480 px that is 60 px left
		// and right, leaving 360 px for the buttons.
		m_llBottomActionBar.setPadding(nWidth / 8, 0, nWidth / 8, 0);

		ImageButton ibttnABDelete = (ImageButton)findViewById(R.id.bttnABDelete);
		ibttnABDelete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _v) {
				Logger.enter();
				m_eMessageAction = globals.eMessageActions.DELETE;
				executeAction();
			}
		});

		ImageButton ibttnABChangeViewStatus = (ImageButton)findViewById(R.id.bttnABChangeViewStatus);
		ibttnABChangeViewStatus.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _v) {
				Logger.enter();
				// The dialog only opens with at least one message selected. MARK_AS_UNVIEWED is
				// preset here and stays if the dialog returns an index other than 0 or 1.
				if (m_setMessagesToActOnSRPos.size() != 0) {
					m_eMessageAction = globals.eMessageActions.MARK_AS_UNVIEWED;
					m_messageChangeViewStatusDialogAdapter = StaticMethodsLocal.createMessagesChangeViewStatusDialogAdapter(MainView.this, m_settings);
					AlertDialog.Builder adb = new AlertDialog.Builder(MainView.this);
					adb.setAdapter(m_messageChangeViewStatusDialogAdapter, new MessageChangeViewStatusDialogClickListenerClass());
					adb.create().show();
					// executeAction() wird über den ClickListener im obigen Dialog aufgerufen.
				}
			}
		});

		ImageButton ibttnABForward = (ImageButton)findViewById(R.id.bttnABForward);
		ibttnABForward.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _v) {
				Logger.enter();
				m_eMessageAction = globals.eMessageActions.FORWARD;
				executeAction();
			}
		});

		ImageButton ibttnABMove = (ImageButton)findViewById(R.id.bttnABMove);
		ibttnABMove.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _v) {
				Logger.enter();
				m_eMessageAction = globals.eMessageActions.MOVE;
				executeAction();
			}
		});
	}

	private void showActionBar() {
		Logger.enter();
		m_llBottomActionBar.setVisibility(View.VISIBLE);
	}

	private void hideActionBar() {
		Logger.enter();
		m_llBottomActionBar.setVisibility(View.GONE);
	}

	/**
	 * Posts to the handler created with the activity, so the refresh runs later on that thread and
	 * not inside the current call.
	 */
	private void updateMessageCursorAsync() {
		m_handler.post(new Runnable() {
			public void run() {
				updateMessageCursor();
			}
		});
	}

	private void updateMessageCursor() {
		Logger.enter();

		if (m_currentArchive == null) {
			Logger.d("m_currentArchive == null");
			m_lvMessageList.setAdapter(null);
			hideFooter();
		} else {
			// The previous cursor is closed before a new one is fetched, so each refresh leaves
			// only one cursor open.
			if (m_messageCursor != null && !m_messageCursor.isClosed()) {
				m_messageCursor.close();
			}

			RO<Cursor> ro_cursor;
			// An archive without a parent gets no query; an RO wrapping null goes to the result
			// check below instead.
			if (m_currentArchive.m_parentArchive == null) {
				Logger.e("m_currentArchive.m_parentArchive == null");
				ro_cursor = new RO<Cursor>(null);
			} else {
				boolean fShowAsFeeds = false;

				if (m_eBottomButtonPressed == eBottomButtons.TICKER) {
					// Wenn der Ticker selektiert ist muss auf jeden Fall die ShowAsFeed Ansicht angezeigt werden.
					fShowAsFeeds = true;
				}

				// The search text only filters while a local search is running; otherwise it is
				// cleared so the query gets no filter.
				if (!m_fLocalSearchInProgress) {
					// Wurde noch nichts gesucht, kann auch gar kein filter angegeben werden.
					m_strSearchString = "";
				}

				ro_cursor = m_dbOperations.getAllMessagesCursor(m_currentArchive.m_strFromPath, m_currentArchive.m_nDisplayAs, m_strSearchString, fShowAsFeeds,
						m_settings.showMessagesInTickerList, m_settings.ID);
			}

			if (ro_cursor.ok) {
				m_messageCursor = ro_cursor.getObject();

				m_messageCursorAdapter = new MessageCursorAdapter(this, R.layout.inbox_row, m_messageCursor, new String[] {}, new int[] {});
				m_lvMessageList.setAdapter(m_messageCursorAdapter);

				m_nNumberOfMessagesInDBForArchive = m_dbOperations.getNumberOfMessages(m_currentArchive);

				// The footer views are subtracted so only real rows count; with 0 messages and 1
				// footer the result is 0 and the footer is hidden. The ticker view never shows the
				// footer.
				if (m_lvMessageList.getCount() - m_lvMessageList.getFooterViewsCount() > 0 && m_eBottomButtonPressed != eBottomButtons.TICKER)
					showOrHideFooter();
				else
					hideFooter();
			} else {
				// A failed cursor fetch counts as fatal; the message, flags and splash state are
				// set before handleError() is called.
				Logger.e("MessageCursor konnte nicht geholt werden! " + ro_cursor.getMessage());

				m_strDSMessage = "Beim Zugriff auf die Datenbank ist ein Fehler aufgetreten. Bitte starten Sie die Applikation neu.";
				m_fDSIsFatalError = true;
				setErrorToShow(true);
				m_fSplashStillRunning = false;
				handleError();
			}
		}
	}

	/**
	 * Opens the calendar activity for the special calendar archive, or shows a toast if that
	 * archive or its id is not there yet.
	 */
	public void showCalendar() {
		Logger.enter();

		// Any running action mode is ended before leaving the list.
		resetActionMode();

		// The calendar is only offered once the account settings are complete and a login has
		// succeeded.
		if (m_settings.isComplete() && m_settings.hasBeenLoggedIn) {
			boolean fShowErrorMessage = true;
			if (m_rootArchive != null) {
				ArchiveTreeItem ati = m_rootArchive.GetSpecialArchiveFromSubArchives(ArchiveTreeItem.eSpecialArchiveTypes.SPA_CAL);
				if (ati != null && ati.m_lArchiveId != null) {
					Intent intent = new Intent();
					intent.setClassName(David.m_theApplicationContext, CalendarView.class.getName());
					intent.putExtra("lArchiveId", ati.m_lArchiveId);
					startActivityForResult(intent, 30);

					fShowErrorMessage = false;
				}
			}

			if (fShowErrorMessage) {
				Toast toast = Toast.makeText(this, "Das Kalenderarchiv wurde noch nicht geladen oder der Kalender ist nicht freigegeben.", Toast.LENGTH_LONG);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}
		} else
			handleMissingAccountData();
	}

	/**
	 * Re-applies the stored button, e.g. to redraw the tab bar after a layout change.
	 */
	private boolean setBottomButtonPressed() {
		return setBottomButtonPressed(m_eBottomButtonPressed);
	}

	/**
	 * Stores the button and redraws the tab bar. Returns true only for TICKER, INBOX and FOLDERS,
	 * which have a pressed look; CALENDAR and UNKNOWN are only stored.
	 */
	private boolean setBottomButtonPressed(eBottomButtons _eBottomButtonPressed) {
		boolean fReturn = false;

		m_eBottomButtonPressed = _eBottomButtonPressed;
		m_preferences.setPreference("LastBottomButtonPressed", m_eBottomButtonPressed.ordinal());

		switch (_eBottomButtonPressed) {
			case TICKER:
				fReturn = true;
				setTickerBottomButtonPressed();
				break;
			case INBOX:
				fReturn = true;
				setInboxBottomButtonPressed();
				break;
			case FOLDERS:
				fReturn = true;
				setFoldersBottomButtonPressed();
				break;
			case CALENDAR:
				break;
			case UNKNOWN:
				break;
		}

		return fReturn;
	}

	private void setFoldersBottomButtonPressed() {
		m_bttnMainBottomTicker.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.bttn_icon_ticker, 0, 0);
		m_bttnMainBottomInbox.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.bttn_icon_eingang, 0, 0);
		m_bttnMainBottomCalendar.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.bttn_icon_kalender, 0, 0);
		m_bttnMainBottomFoldersNative.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.bttn_icon_ordner_pressed, 0, 0);
		m_bttnMainBottomMore.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.bttn_icon_mehr, 0, 0);

		m_bttnMainBottomTicker.setBackgroundResource(R.drawable.tabbar_non_pressed);
		m_bttnMainBottomInbox.setBackgroundResource(R.drawable.tabbar_non_pressed);
		m_bttnMainBottomCalendar.setBackgroundResource(R.drawable.tabbar_non_pressed);
		// The folder icon always shows as pressed, but its background only does when the whole tap
		// was completed.
		if (m_fFolderButtonFullyPressed)
			m_bttnMainBottomFoldersNative.setBackgroundResource(R.drawable.tabbar_pressed);
		else
			m_bttnMainBottomFoldersNative.setBackgroundResource(R.drawable.tabbar_non_pressed);
		m_bttnMainBottomMore.setBackgroundResource(R.drawable.tabbar_non_pressed);
	}

	private void setInboxBottomButtonPressed() {
		m_bttnMainBottomInbox.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.bttn_icon_eingang_pressed, 0, 0);
		m_bttnMainBottomInbox.setBackgroundResource(R.drawable.tabbar_pressed);

		m_bttnMainBottomTicker.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.bttn_icon_ticker, 0, 0);
		m_bttnMainBottomCalendar.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.bttn_icon_kalender, 0, 0);
		m_bttnMainBottomFoldersNative.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.bttn_icon_ordner, 0, 0);
		m_bttnMainBottomMore.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.bttn_icon_mehr, 0, 0);

		m_bttnMainBottomTicker.setBackgroundResource(R.drawable.tabbar_non_pressed);
		m_bttnMainBottomCalendar.setBackgroundResource(R.drawable.tabbar_non_pressed);
		m_bttnMainBottomFoldersNative.setBackgroundResource(R.drawable.tabbar_non_pressed);
		m_bttnMainBottomMore.setBackgroundResource(R.drawable.tabbar_non_pressed);
	}

	private void setTickerBottomButtonPressed() {
		m_bttnMainBottomTicker.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.bttn_icon_ticker_pressed, 0, 0);
		m_bttnMainBottomTicker.setBackgroundResource(R.drawable.tabbar_pressed);

		m_bttnMainBottomInbox.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.bttn_icon_eingang, 0, 0);
		m_bttnMainBottomCalendar.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.bttn_icon_kalender, 0, 0);
		m_bttnMainBottomFoldersNative.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.bttn_icon_ordner, 0, 0);
		m_bttnMainBottomMore.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.bttn_icon_mehr, 0, 0);

		m_bttnMainBottomInbox.setBackgroundResource(R.drawable.tabbar_non_pressed);
		m_bttnMainBottomCalendar.setBackgroundResource(R.drawable.tabbar_non_pressed);
		m_bttnMainBottomFoldersNative.setBackgroundResource(R.drawable.tabbar_non_pressed);
		m_bttnMainBottomMore.setBackgroundResource(R.drawable.tabbar_non_pressed);
	}

	public void resetActionMode() {
		Logger.enter();

		hideActionBar();

		// When no action mode is active, only the action bar is hidden and nothing else is reset.
		if (m_eActionMode == globals.eActionModes.OFF) {
			Logger.d("Nothing to do here...");
		} else {
			// During a move the current archive is put back to the one saved in backTo, which
			// therefore must not be null while m_fStateMoveMessages is set.
			if (m_fStateMoveMessages)
				returnToLastView();

			// Only the network action of the last chosen message action is stopped; FORWARD starts
			// none here, so it needs no stop.
			switch (m_eMessageAction)
			{
				case DELETE:
					if (m_msgActionDeleteEntry != null)
						m_msgActionDeleteEntry.stopNetworking();
					break;
				case MARK_AS_VIEWED:
				case MARK_AS_UNVIEWED:
					if (m_msgActionChangeViewedStatus != null)
						m_msgActionChangeViewedStatus.stopNetworking();
					break;
				case FORWARD:
					break;
				case MOVE:
					if (m_msgActionMoveMessages != null)
						break;
				default:
					Logger.e("eMessageAction nicht implementiert: " + m_eMessageAction.name());
					break;
			}

			// Puts the archive adapter back on the folder list and empties the list of messages
			// waiting to be moved.
			if (m_fStateMoveMessages) {
				m_lvFolderList.setAdapter(m_archivesAdapter);
				m_alMessageToMove.clear();
			}

			dismissProgressAnim();
			// Selection, counter and mode are reset together, so the list and top bar are redrawn
			// in plain mode.
			m_nUnhandledMessagesCount = 0;
			m_setMessagesToActOnSRPos.clear();
			m_eActionMode = globals.eActionModes.OFF;
			handlePullToRefreshSettings();

			m_lvMessageList.invalidateViews(); // Diese Methode ist teuer...Sollte nur verwendet werden wenn nötig

			updateTopBarButtons();

			// Cleared last, so the checks above still see that a move was in progress.
			m_fStateMoveMessages = false;
		}
	}

	/**
	 * Keeps m_settings.fromPath in step with the restored archive.
	 */
	private void returnToLastView() {
		Logger.enter();
		m_currentArchive = backTo;
		m_settings.fromPath = backTo.m_strFromPath;
	}

	/**
	 * May be called from another thread, so the result is handled with runOnUiThread. WARNING
	 * shows the message without a fatal flag, STOP shows it as fatal, and any other status is only
	 * logged.
	 */
	@Override
	public void callbackCheckClientVersionResult(final globals.eVersionCheckStati _eVersionCheckStatus, final String _strMessage) {
		Logger.enter();

		runOnUiThread(new Runnable() {
			public void run() {
				Logger.enter();

				m_strDSTitle = "david\u00ae";

				if (_eVersionCheckStatus == globals.eVersionCheckStati.WARNING) {
					m_strDSMessage = _strMessage;
					m_fDSIsFatalError = false;
					showMessageAndFinishActivity(true);
				} else if (_eVersionCheckStatus == globals.eVersionCheckStati.STOP) {
					m_strDSMessage = _strMessage;
					m_fDSIsFatalError = true;
					showMessageAndFinishActivity();
				} else {
					Logger.e("VersionCheckStatus war: " + _eVersionCheckStatus.name());
					Logger.e("_strMessage war:        " + _strMessage);
				}
			}
		});
	}

}
