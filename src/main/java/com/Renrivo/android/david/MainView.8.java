package com.Renrivo.android.david;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import com.Renrivo.android.Helpers.DBOperations;
import com.Renrivo.android.Helpers.Logger;
import com.Renrivo.android.Helpers.SlidingDrawerManager;
import com.Renrivo.android.Helpers.StaticMethods;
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
import java.util.Iterator;
import java.util.Set;

/**
 * Activity that implements many action and notifier callbacks. Each callback posts its work to
 * m_handler, so list, cursor and dialog changes run on the thread that created the activity's
 * Handler.
 */
public class MainView
 extends
  Activity
 implements
  ICallbackEntryListAction,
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
  * These are static, so they are shared by every MainView instance. The set holds the SR positions
  * still waiting for a delete or viewed-status action, and it shrinks by one for each callback.
  */
 private static Set<Integer> m_setMessagesToActOnSRPos = null;
 private static globals.eActionModes m_eActionMode = globals.eActionModes.OFF;
 private static DBOperations m_dbOperations = null;
 private static ArchiveTreeItem m_currentArchive = null;
 private MsgActionChangeViewedStatus m_msgActionChangeViewedStatus;
 private MsgActionDeleteEntry m_msgActionDeleteEntry;
 private MsgActionMoveMessages m_msgActionMoveMessages;

 private Handler m_handler = new Handler();

 private boolean m_fDSIsFatalError = false;
 private String m_strDSMessage = "";

 private Button m_bttnMainBottomTicker = null;
 private Button m_bttnMainBottomInbox = null;
 private Button m_bttnMainBottomCalendar = null;
 private Button m_bttnMainBottomFoldersNative = null;
 private Button m_bttnMainBottomMore = null;

 private String m_msgActionMoveMessagesPath = null;
 private Settings m_settings = null;
 private int m_nNumberOfMessagesInDBForArchive = 0;
 private Cursor m_messageCursor = null;
 private ListView m_lvMessageList = null;
 private ListView m_lvFolderList = null;
 private globals.eViewStates m_eViewState =
  globals.eViewStates.MESSAGE_LIST;
 // Standard!
 private boolean m_fContinueAction = true;
 private int m_nUnhandledMessagesCount = 0;
 private ArchiveTreeItem m_rootArchive = null;

 private ArrayList<Message> m_alMessageToMove = null;
 private boolean m_fStateMoveMessages = false;

 /**
  * -2 is the value the callbacks treat as "no error".
  */
 private int m_nErrorCode = -2;

 private static eBottomButtons m_eBottomButtonPressed =
  eBottomButtons.UNKNOWN;

 private enum eBottomButtons
 {
  TICKER, INBOX, CALENDAR, FOLDERS, UNKNOWN
 }

 private globals.eMessageActions m_eMessageAction =
  globals.eMessageActions.DELETE; // default

 // #################### ICallbackNetworkStateChanged Interface -
 // BEGINN ##################
 public void broadcastFromNotifierService(
  final boolean _fUpdate,
  final int _nNewInDbCount,
  final int _nErrorCode,
  final int _nHttpResponseCode,
  final int _nTotalEntryCount,
  final int _nUnreadMessages,
  final String _strFromPath)
 {
  Logger.enter();
  Logger.e("_fUpdate:          " + _fUpdate);
  Logger.e("_nCount:           " + _nNewInDbCount);
  Logger.e("_nTotalEntryCount: " + _nTotalEntryCount);
  Logger.e("_nUnreadMessages:  " + _nUnreadMessages);
  Logger.e("_strFromPath:      " + _strFromPath);
  m_handler.post(new Runnable()
   {
    @Override
	public void run()
    {
     if (m_currentArchive == null)
     {
      Logger.e("m_currentArchive war noch null!!!");
     }
     else
     {
      if (m_rootArchive == null)
      {
       Logger.e("m_rootArchive war noch null!!!");
      }
      else
      {
       // -2: kein Fehler
       if (_nErrorCode == -2)
       {
        // Only the archive named by _strFromPath gets the new counts. A path that is not in the
        // tree is only logged.
        ArchiveTreeItem modifiedArchive =
         m_rootArchive
          .getSubArchiveByFromPathHierarchically(
           _strFromPath);
        if (modifiedArchive == null)
        {
         Logger.e("modifiedArchive war null!!!");
        }
        else
        {
         modifiedArchive.m_nUnreadCount =
          _nUnreadMessages;
         modifiedArchive.m_nEntryCount =
          _nTotalEntryCount;
         // Requery when the inbox message list is showing, or whenever the current archive is
         // system\feeds. Otherwise only the native folder list is redrawn, so its counts refresh.
         if ((m_eViewState == globals.eViewStates.MESSAGE_LIST &&
          m_currentArchive.m_eSpecialArchiveType ==
           ArchiveTreeItem.eSpecialArchiveTypes.SPA_IN) ||
          m_currentArchive.m_strFromPath
           .equalsIgnoreCase("system\\feeds"))
         {
          // Neu requerien, damit die Nachrichten-Liste
          // aktualisiert wird!!!
          requeryMessageCursor();
          showOrHideFooter();
          if (m_lvMessageList != null)
          {
           m_lvMessageList
            .invalidateViews();
          }
         }
         else
         {
          if (m_eViewState == globals.eViewStates.FOLDERS_NATIVE &&
           m_lvFolderList != null)
          {
           m_lvFolderList
            .invalidateViews();
          }
         }
        }
       }
       else
       {
        // Only HTTP 508 and -1 go to the error handler. Any other failed response is at most
        // logged, and only when notifications are enabled.
        if (_nHttpResponseCode == 508 ||
         _nHttpResponseCode == -1)
        {
         handleErrorAsync(
          _nErrorCode,
          _nHttpResponseCode);
        }
        else
        {
         if (m_settings.notification != 0)
         {
          String[] errorMessage =
           David
            .getNetworkError()
            .getNetworkErrorMessage(
             _nErrorCode,
             _nHttpResponseCode);
          Logger.e("Fehler: " +
           errorMessage[0] + " - " +
           errorMessage[1]);
          Logger.d("Notifier Service wird angehalten und neu gestartet");
         }
        }
       }
      }
     }
    }
   });
 }

 @Override
 public void callbackChangeMessageViewedStatus(
  int _nSRPos, int _nErrorCode, int _nHttpResponseCode)
 {
  callbackMessageAction(_nSRPos, _nErrorCode, _nHttpResponseCode);
 }

 // #################### ICallbackMsgActionDeleteEntry Interface - BEGINN
 // ##################
 @Override
 public void callbackDeleteEntry(
  int _nSRPos, int _nErrorCode, int _nHttpResponseCode)
 {
  callbackMessageAction(_nSRPos, _nErrorCode, _nHttpResponseCode);
 }

 // #################### ICallbackMsgActionDeleteEntry Interface - ENDE
 // ###################

 // #################### ICallbackActionMove Interface - BEGINN
 // ###################
 @Override
 public void callbackMoveMessages(
  int _nSRPos, int _nErrorCode, int _nHttpResponseCode)
 {
  callbackMessageAction(_nSRPos, _nErrorCode, _nHttpResponseCode);
 }

 // #################### ICallbackActionMove Interface - ENDE
 // ###################

 private void callbackMessageAction(
  final int _nSRPos,
  final int _nErrorCode,
  final int _nHttpResponseCode)
 {
  Logger.enter();
  Logger.d("_nErrorCode: " +
   David
    .getNetworkError()
    .getNetworkErrorCodeName(_nErrorCode) +
   " _nHttpResponseCode: " +
   _nHttpResponseCode);
  m_handler.post(new Runnable()
   {
    @Override
	public void run()
    {
     try
     {
      Logger
       .d("m_setMessagesToActOnSRPos: " + m_setMessagesToActOnSRPos.toString());
      // -2: kein Fehler
      if (_nErrorCode == -2)
      {
       // This is Set.remove(Object): the int is boxed and removed by value, not by index.
       m_setMessagesToActOnSRPos.remove(_nSRPos);
       requeryMessageCursor();
       Logger.e("Messages left to act on: " +
        m_setMessagesToActOnSRPos.size());
       if (m_setMessagesToActOnSRPos.size() == 0)
       {
        dismissProgressAnim();
        StaticMethodsLocal.showDoneActingMessage(
         MainView.this,
         m_handler,
         m_settings,
         m_eMessageAction,
         m_eActionMode,
         m_nUnhandledMessagesCount,
         m_currentArchive);
        resetActionMode();
        return;
       }
      }
      else
      {
       // 13: Abbruch
       if (_nErrorCode == 13)
       {
        dismissProgressAnim();
        Logger
         .d("Abbruch!");
        resetActionMode();
        return;
       }
       else
       {
        // A failed message counts as unhandled and is skipped, so the run goes on. If the action
        // was stopped, the failed position stays in the set.
        if (m_fContinueAction)
        {
         Logger
          .e("Aktion fuer Nachricht nicht moeglich");
         m_nUnhandledMessagesCount++;
         m_setMessagesToActOnSRPos.remove(_nSRPos);
         if (m_setMessagesToActOnSRPos.size() == 0)
         {
          dismissProgressAnim();
          StaticMethodsLocal.showDoneActingMessage(
           MainView.this,
           m_handler,
           m_settings,
           m_eMessageAction,
           m_eActionMode,
           m_nUnhandledMessagesCount,
           m_currentArchive);
          resetActionMode();
          return;
         }
        }
       }
      }
      if (m_fContinueAction)
      {
       if (m_setMessagesToActOnSRPos.size() > 0)
       {
        // Only delete and viewed-status actions are chained here. Forward and move are not
        // continued message by message.
        switch (m_eMessageAction)
        {
        case FORWARD:
         Logger
          .enter(m_eMessageAction.name() +
           " und m_fContinueAction duerfen eigentlich nicht gemeinsam auftreten!");
         break;
        case MARK_AS_UNVIEWED:
        case MARK_AS_VIEWED:
         changeNextMessageViewedStatus();
         break;
        case DELETE:
         deleteNextMessage();
         break;
        case MOVE:
         Logger
          .enter(m_eMessageAction.name() +
           " und m_fContinueAction duerfen eigentlich nicht gemeinsam auftreten!");
         break;
        default:
         Logger
          .e("eMessageAction nicht implementiert: " +
           m_eMessageAction.name());
         break;
        }
       }
       else
       {
        dismissProgressAnim();
        resetActionMode();
       }
      }
      else
      {
       Logger
       .d("Aktion wurde angehalten!");
      }
     }
     catch (Exception _e)
     {
      Logger.e("Ausnahme 039_0007: ", _e);
     }
    }
   });
 }

 private void requeryMessageCursorAsync()
 {
  m_handler.post(new Runnable()
   {
    @Override
    public void run()
    {
     requeryMessageCursor();
    }
   });
 }

 private void requeryMessageCursor()
 {
  Logger.enter();
  try
  {
   // A missing or closed cursor is rebuilt instead of requeried. An exception here is only logged,
   // so the list can keep showing stale data.
   if (m_messageCursor == null || m_messageCursor.isClosed())
   {
    Logger.e("m_messageCursor war null oder closed!");
    updateMessageCursor();
   }
   else
   {
    m_messageCursor.requery();
    // The message count is refreshed after every requery so the footer matches the current
    // archive.
    m_nNumberOfMessagesInDBForArchive =
     m_dbOperations
      .getNumberOfMessages(m_currentArchive);
    showOrHideFooter();
   }
  }
  catch (Exception _e)
  {
   Logger
    .e("MessageCursor Requery loeste Ausnahme aus: " +
     _e.getMessage());
  }
 }

 /**
  * In Ticker mode messages are looked up under "in", not the configured fromPath.
  */
 private String getConditionalFromPath()
 {
  String strFromPath = "";
  if (m_eBottomButtonPressed ==
   eBottomButtons.TICKER)
  {
   strFromPath = "in";
  }
  else
  {
   strFromPath = m_settings.fromPath;
  }
  return strFromPath;
 }

 /**
  * Takes the first SR position in the set's iteration order but does not remove it. The completion
  * callback removes it. The set must not be empty, because next() throws on an empty set. The only
  * caller path that checks, callbackMessageAction, tests size() > 0 first.
  */
 private Message getNextMessageFromActionSet(String _strFromPath)
 {
  Logger.enter();
  // Naechsten Eintrag finden
  Iterator<Integer> setIterator =
   m_setMessagesToActOnSRPos.iterator();
  Integer integerSRPos = setIterator.next();
  int nSRPos = integerSRPos.intValue();
  RO<Message> ro_message =
   m_dbOperations.getMessageFromDb(nSRPos,
    _strFromPath, m_settings.ID);
  // If the message cannot be loaded, the run is ended and a non-fatal error is shown on the
  // handler thread. Returning null makes the caller send no request, so no further callback
  // arrives.
  if (!ro_message.ok)
  {
   m_handler.post(new Runnable()
    {
     @Override
	public void run()
     {
      resetActionMode();
      dismissProgressAnim();
      m_nErrorCode = 1;
      m_strDSMessage =
       "Die Nachricht konnte nicht in der Datenbank gefunden werden!";
      m_fDSIsFatalError = false;
      handleError(true);
     }
    });
   return null;
  }
  else
  {
   Message message =
    ro_message.getObject();
   return message;
  }
 }

 /**
  * Sends one delete request. The next message is taken from the set only after this request's
  * callback.
  */
 protected void deleteNextMessage()
 {
  Logger.enter();
  String strFromPath = getConditionalFromPath();
  Message message =
   getNextMessageFromActionSet(strFromPath);
  if (message != null)
  {
   m_msgActionDeleteEntry
    .deleteEntry(m_settings, message,
     strFromPath);
  }
  // Der naechste Aufruf erfolgt ueber Callback!
 }

 protected void changeNextMessageViewedStatus()
 {
  Logger.enter();
  String strFromPath = getConditionalFromPath();
  Message message =
   getNextMessageFromActionSet(strFromPath);
  if (message != null)
  {
   m_msgActionChangeViewedStatus
    .changeMessageViewedStatus(m_settings,
     message,
     m_eMessageAction == globals.eMessageActions.MARK_AS_VIEWED);
  }
  // Der naechste Aufruf erfolgt ueber Callback!

 }

 // mit changeMoveMessages startet der MsgActionMoveMessages
 protected void changeMoveMessages()
 {
  Logger.enter();
  // The move starts only in move state with at least one message. Action mode is reset as soon as
  // the request is handed over; results come back through callbackMoveMessages.
  if (m_fStateMoveMessages &&
   m_alMessageToMove.size() > 0)
  {
   m_msgActionMoveMessages
    .setMessagesToPath(m_msgActionMoveMessagesPath);
   m_msgActionMoveMessages
    .changeMoveMessages(m_settings,
     m_alMessageToMove);
   resetActionMode();
  }
  // Der naechste Aufruf erfolgt mittels callback!
 }

 private void setBottomButtonTexts()
 {
  Logger.enter();
  m_bttnMainBottomTicker.setText("Ticker");
  // Any language other than "eng" gets German texts.
  if (m_settings.language
   .equalsIgnoreCase("eng"))
  {
   m_bttnMainBottomInbox.setText("Inbox");
   m_bttnMainBottomCalendar.setText("Calendar");
   m_bttnMainBottomFoldersNative.setText("Folders");
   m_bttnMainBottomMore.setText("More");
   TextView tvPullToRefresh =
    (TextView) findViewById(R.id.pull_to_refresh_text);
   tvPullToRefresh.setText("Pull to refresh...");
  }
  else
  {
   m_bttnMainBottomInbox.setText("Eingang");
   m_bttnMainBottomCalendar.setText("Kalender");
   m_bttnMainBottomFoldersNative.setText("Ordner");
   m_bttnMainBottomMore.setText("Mehr");
   TextView tvPullToRefresh =
    (TextView) findViewById(R.id.pull_to_refresh_text);
   tvPullToRefresh
    .setText("Zum Aktualisieren ziehen...");
  }
 }

 private void handleMissingAccountData()
 {
  Logger.enter();
  // Errortext ist "Der eingestellte Account konnte nicht
  // gefunden werden" => neuen Account auswaehlen!
  m_settings.hasBeenLoggedIn = false;
  // Without a server address there is nothing to log in to, so the account picker opens instead of
  // the password dialog.
  if (m_settings.serverIp == null ||
   m_settings.serverIp.length() == 0)
  {
   Logger
    .v("ServerIp war leer...");
   startSelectAccountActivity(false, "", false);
   return;

  }
  // Nach Loginname, Passwort fragen...
  final View textEntryView =
   LayoutInflater.from(this).inflate(
    R.layout.alert_dialog_enter_password,
    null);
  final EditText etEnterAccountDataLoginName =
   (EditText) textEntryView
    .findViewById(R.id.etEnterAccountDataLoginName);
  final EditText etEnterAccountDataPassword =
   (EditText) textEntryView
    .findViewById(R.id.etEnterAccountDataPassword);
  final TextView tvEnterAccountDataHeader =
   (TextView) textEntryView
    .findViewById(R.id.tvEnterAccountDataHeader);
  final CheckBox cbSavePassword =
   (CheckBox) textEntryView
    .findViewById(R.id.cbSavePassword);
  cbSavePassword.setChecked(false);
  if (m_settings.language
   .equalsIgnoreCase("eng"))
  {
   cbSavePassword
    .setText(" Save password");
  }
  else
  {
   cbSavePassword
    .setText(" Passwort speichern");
  }
  if (m_settings.userName != null)
  {
   etEnterAccountDataLoginName
    .setText(m_settings.userName);
  }
  if (m_settings.password != null)
  {
   etEnterAccountDataPassword
    .setText(m_settings.password);
  }
  // Focus goes to the first empty field: the login name, then the password. If both are filled,
  // focus is left unchanged.
  if (etEnterAccountDataLoginName.getText()
   .toString().length() == 0)
  {
   etEnterAccountDataLoginName
    .requestFocus();
  }
  else
  {
   if (etEnterAccountDataPassword.getText()
    .toString().length() == 0)
   {
    etEnterAccountDataPassword
     .requestFocus();
   }
  }
  etEnterAccountDataLoginName
   .setHint("Loginname");
  String strHeader;
  if (m_settings.language
   .equalsIgnoreCase("eng"))
  {
   strHeader =
    "Enter access data for:\n";
   etEnterAccountDataPassword
    .setHint("Password");
  }
  else
  {
   strHeader =
    "Zugangsdaten eingeben f\u00fcr:\n";
   etEnterAccountDataPassword
    .setHint("Passwort");
  }
  // The header names the account by alias, or by server address when the alias is empty.
  if (m_settings.alias != null &&
   m_settings.alias.length() > 0)
  {
   strHeader += m_settings.alias;
  }
  else
  {
   strHeader += m_settings.serverIp;
  }
  tvEnterAccountDataHeader
   .setText(strHeader);
  final AlertDialog.Builder adb =
   new AlertDialog.Builder(this);
  adb.setView(textEntryView);
  adb.setPositiveButton(
   "OK",
   new DialogInterface.OnClickListener()
    {
     @Override
	public void onClick(
      DialogInterface dialog,
      int whichButton)
     {
      Logger
       .enter("Dialog.onClick()");
      EditText etEnterAccountDataLoginName =
       (EditText) textEntryView
        .findViewById(R.id.etEnterAccountDataLoginName);
      EditText etEnterAccountDataPassword =
       (EditText) textEntryView
        .findViewById(R.id.etEnterAccountDataPassword);
      String strUserName =
       etEnterAccountDataLoginName.getText()
        .toString();
      String strPassword =
       etEnterAccountDataPassword.getText()
        .toString();
      dialog.cancel();
      // Both fields must be non-empty. Otherwise an alert is shown, the progress animation is
      // dismissed and no setting is changed. The dialog is already closed at this point, so the
      // user must trigger login again.
      if (TextUtils
       .isEmpty(strUserName) ||
       TextUtils
        .isEmpty(strPassword))
      {
       String strOkButton = "Ok";
       String strAlertMessage =
        "Leere Felder sind nicht zul\u00e4ssig.";
       if (m_settings.language
        .equalsIgnoreCase("eng"))
       {
        strAlertMessage =
         "Empty fields are not allowed.";
       }
       StaticMethods
        .showAlert(
         MainView.this,
         m_handler,
         android.R.drawable.ic_dialog_alert,
         "david\u00ae",
         strAlertMessage,
         1,
         strOkButton,
         null,
         null,
         null,
         null,
         null);
       dismissProgressAnimAsync();
       return;
      }
      CheckBox cbSavePassword =
       (CheckBox) textEntryView
        .findViewById(R.id.cbSavePassword);
      // Credentials are saved before the error state is cleared and everything is restarted with
      // the new settings.
      m_settings.savePassword =
       cbSavePassword.isChecked();
      m_settings.userName =
       strUserName;
      m_settings.password =
       strPassword;
      m_settings.saveSettings();
      setErrorToShow(false);
      setWebViewErrorCode(0);
      startEverythingAfterSettingsChanged();
     }
    });
  String strCancelButton = "Abbrechen";
  if (m_settings.language
   .equalsIgnoreCase("eng"))
  {
   strCancelButton = "Cancel";
  }
  adb
   .setNegativeButton(
    strCancelButton,
    new DialogInterface.OnClickListener()
     {
      @Override
	 public void onClick(
       DialogInterface dialog,
       int whichButton)
      {
       Logger
        .enter();
       dialog.cancel();
       // Cancelling leads to account selection instead of keeping the old credentials.
       startSelectAccountActivity(false, "", false);
      }
     });
  // Not cancelable, so only the two buttons can close the dialog.
  adb.setCancelable(false);
  final AlertDialog ad = adb.create();
  ad.show();
  // Keeps the soft keyboard open as soon as the dialog is shown, so the fields can be typed into
  // straight away.
  ad.getWindow().setSoftInputMode(
   WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
 }
}
