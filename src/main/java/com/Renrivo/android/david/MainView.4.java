package com.Renrivo.android.david;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Handler;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.Renrivo.android.Helpers.ArchiveTreeComparer;
import com.Renrivo.android.Helpers.DBOperations;
import com.Renrivo.android.Helpers.Logger;
import com.Renrivo.android.Helpers.SlidingDrawerManager;
import com.Renrivo.android.Helpers.StaticMethodsLocal;
import com.Renrivo.android.MessageDialog.MessageDialogActivity;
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
import java.util.ArrayList;

public class MainView extends Activity implements ICallbackEntryListAction, ICallbackFullVersionChecker,
                                                  ICallbackMsgActionDeleteEntry, ISwitchAccountOCL,
                                                  ICallbackActionSetMsgAsViewed,
                                                  SlidingDrawerManager.ICreateNewMessageItem, IIsBackgroundDataEnabled,
                                                  IFolderListOnClickListenerGenerator,
                                                  IFolderListButtonOnClickListener,
                                                  ICallbackNetworkStateChanged,
                                                  ICallbackActionMove,
                                                  ICallbackSnapShotUri,
                                                  ICallbackMsgActionPutMsg
{
  private static enum eBottomButtons { TICKER, INBOX, CALENDAR, FOLDERS, UNKNOWN };
  /**
   * These static fields are shared by all instances and keep their values when the activity is
   * recreated.
   */
  private static globals.eActionModes m_eActionMode = globals.eActionModes.OFF;
  private static DBOperations m_dbOperations = null;
  private static Long m_lFeedsArchiveId = null;
  private static ArchiveTreeItem m_currentArchive = null;
  private static eBottomButtons m_eBottomButtonPressed = eBottomButtons.UNKNOWN;
  private boolean m_fSplashStillRunning = true;
  /**
   * Created with the activity on the main thread, so posted runnables run on the UI thread.
   */
  private Handler m_handler = new Handler();
  private boolean m_fDSIsFatalError = false;
  private String m_strDSMessage = "";
  private String m_strDSTitle = "";
  private int m_nWebViewErrorCode = 0;
  private Button m_bttnMainBottomTicker = null;
  private Button m_bttnMainBottomInbox = null;
  private Button m_bttnMainBottomCalendar = null;
  private Button m_bttnMainBottomFoldersNative = null;
  private Button m_bttnMainBottomMore = null;
  /**
   * Toolbar items are button names separated by "|", for example "btnAction|btnNew".
   */
  private String m_strToolbarItems = "btnNew";
  private RelativeLayout m_rlSearchBar = null;
  private TextView m_etSearchBox = null;
  private Settings m_settings = null;
  private int m_nNumberOfMessagesInDBForArchive = 0;
  private ListView m_lvFolderList = null;
  private View m_footerView = null;
  private boolean m_fErrorToShow = false;
  private TextView m_tvInboxViewLoadNextRows = null;
  private TextView m_tvInboxViewStatus = null;
  private int m_nCallsToGetSubArchives = 0;
  private boolean m_fDontDoAnythingOnResume = false;
  private ArchiveTreeItem m_rootArchive = null;
  private ArchiveTreeItem m_inboxArchive = null;
  private boolean m_fInboxArchiveExists = true;
  private ArrayList<ArchiveTreeItem> m_alArchives = null;
  private ArrayList<ArchiveTreeItem> m_alMoveArchives = null;
  private boolean m_fStateMoveMessages = false;
  private PullToRefreshListView m_PullToRefreshListView = null;
  private boolean m_fAllowPullUp = false;
  private boolean m_fStartedFromTeamChatPushNotification = false;
  private ArchiveTreeComparer m_archiveTreeComparer = null;
  private boolean m_fFolderButtonFullyPressed = true;
  private boolean m_fSkipFirstDismissProgress = false;


  private void onOptionsMenuClosed()
  {
    m_bttnMainBottomMore.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.bttn_icon_mehr, 0, 0);
    m_bttnMainBottomMore.setBackgroundResource(R.drawable.tabbar_non_pressed);

    // Tab highlighting is restored only with complete settings; the More button is always reset.
    if (m_settings.isComplete())
    {
      if (m_eBottomButtonPressed==eBottomButtons.TICKER)
      {
        m_bttnMainBottomTicker.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.bttn_icon_ticker_pressed, 0, 0);
        m_bttnMainBottomTicker.setBackgroundResource(R.drawable.tabbar_pressed);
      }
      else if (m_eBottomButtonPressed==eBottomButtons.INBOX)
      {
        m_bttnMainBottomInbox.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.bttn_icon_eingang_pressed, 0, 0);
        m_bttnMainBottomInbox.setBackgroundResource(R.drawable.tabbar_pressed);
      }
      else if (m_eBottomButtonPressed==eBottomButtons.FOLDERS)
      {
        m_bttnMainBottomFoldersNative.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.bttn_icon_ordner_pressed, 0, 0);

        if (m_fFolderButtonFullyPressed)
          m_bttnMainBottomFoldersNative.setBackgroundResource(R.drawable.tabbar_pressed);
        else
          m_bttnMainBottomFoldersNative.setBackgroundResource(R.drawable.tabbar_non_pressed);
      }
      else if (m_eBottomButtonPressed==eBottomButtons.CALENDAR)
      {
        String strUrl = getUrl();

        // An empty URL leaves the calendar tab unhighlighted.
        if (strUrl.length()>0)
        {
          // The URL is lowercased before matching, so the path checks ignore case.
          strUrl = stripUrl(strUrl.toLowerCase());

          if (strUrl.contains("/cal/ceindex.htm"))
          {//  Dies ist die Kalender-URL
            m_bttnMainBottomCalendar.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.bttn_icon_kalender_pressed, 0, 0);
            m_bttnMainBottomCalendar.setBackgroundResource(R.drawable.tabbar_pressed);
          }
          else if (strUrl.contains("/serverclient_cewebtree.htm"))
            Logger.e("Alter FolderView im WebView wurde angesprungen!");
        }
      }
    }
  }

  @Override
  public void callbackEntryList(final int _nFromPos, final int _nLength, final int _nErrorCode, final int _nHttpResponseCode)
  {
    Logger.enter();
    Logger.d("_nErrorCode: " +  David.getNetworkError().getNetworkErrorCodeName(_nErrorCode) + " _nHttpResponseCode: " + _nHttpResponseCode);

    // Network callbacks can arrive off the UI thread; the list and progress updates are posted to
    // the handler.
    m_handler.post(new Runnable()
    {
      public void run()
      {
        // The skip flag is cleared only by a result with zero entries.
        if (m_fSkipFirstDismissProgress && _nLength==0)
          m_fSkipFirstDismissProgress = false;

        requeryMessageCursor();

        // A negative length signals failure; -2 is passed over because it means the connection was
        // fine.
        if (_nLength>=0)
          dismissProgressAnim();
        else if (_nErrorCode != -2)   // -2: CONNECTION_OK
          handleErrorAsync(_nErrorCode, _nHttpResponseCode);
      }
    });
  }

  @Override
  public void callbackCheckServerVersionResult(int _nErrorCode, int _nHttpResponseCode)
  {
    Logger.enter();
    Logger.d("_nErrorCode: " + David.getNetworkError().getNetworkErrorCodeName(_nErrorCode) + " _nHttpResponseCode: " + _nHttpResponseCode);

    // Only the pair error code 11 with HTTP 200 counts as a valid server version; HTTP 505 alone
    // marks the version as unsupported, and anything else goes to the general error handling.
    if (_nErrorCode==11 && _nHttpResponseCode==200)
    {
      Logger.d("Server-Version war ok!");

      runOnUiThread(new Runnable()
      {
        public void run()
        {
          StaticMethodsLocal.broadcastSplashScreenUpdateProgress(20);

          David.m_eServerVersionOkStatus = David.eServerVersionOkStati.YES;

          // The follow-up work runs only once the sub-archives are known; otherwise the lists are
          // emptied and redrawn before the server request, so no stale folders show while loading.
          if (m_rootArchive.hasSubArchives()==false || m_rootArchive.haveSubArchivesBeenLoaded()==true)
          {
            // Any running comparer is stopped first, so that only one compares the tree at a time.
            stopArchiveTreeComparer();
            m_archiveTreeComparer = new ArchiveTreeComparer(m_handler, m_settings);
            TaskExecutor.executeAsynchronous(m_archiveTreeComparer);

            StaticMethodsLocal.broadcastFolderListChanged(true, -2, 200, false);

            switch (MainView.m_eBottomButtonPressed)
            {
              case TICKER:
              // TICKER falls through to INBOX and gets the same toolbar rule.
              case INBOX:   if (isFoundPath())
                            {
                              m_strToolbarItems = "btnNew";
                            }
                            else
                              m_strToolbarItems = "btnAction|btnNew";
                            break;
              default:      m_strToolbarItems = "";
            }

            updateTopBarButtons();

            if (m_inboxArchive!=null)
              m_inboxArchive.updateEntryCountAndList(true);
            else
              StaticMethodsLocal.broadcastSplashScreenEnd(m_handler);
          }
          else
          {// Unterarchive muessen erst vom Server geladen werden
            m_alArchives.clear();
            m_alMoveArchives.clear();

            m_lvFolderList.invalidateViews();

            m_rootArchive.getSubArchivesFromServer();

            m_nCallsToGetSubArchives++;
          }

          // This notice appears once; the flag is stored through the database so later starts skip
          // it. It is checked on both branches above.
          if (m_settings.hasBeenNotifiedAboutNewerVersion==false)
          {
            m_strDSTitle = 	"david\u00ae";
            m_strDSMessage = "Die Version der von Ihnen verwendeten WebBox ist zu alt f\u00fcr die Nutzung des Push-Service.";
            m_fDSIsFatalError = false;

            showMessageAndFinishActivity(true);

            m_settings.hasBeenNotifiedAboutNewerVersion = true;
            m_dbOperations.setHasBeenNotifiedAboutNewerVersion(m_settings);
          }

          StaticMethodsLocal.startChatService(MainView.this, m_inboxArchive, m_lFeedsArchiveId);

          // The team chat selection opens only after the splash screen has finished; the flag is
          // cleared first so it opens at most once.
          if (m_fStartedFromTeamChatPushNotification && m_fSplashStillRunning==false)
          {
            m_fStartedFromTeamChatPushNotification = false;
            startTeamChatsSelectionActivity();
          }
        }
      });
    }
    else if (_nHttpResponseCode==505)
    {
      David.m_eServerVersionOkStatus = David.eServerVersionOkStati.NO;

      showWrongVersionScreenAsync();
    }
    else
      handleErrorAsync(_nErrorCode, _nHttpResponseCode);

  }

  @Override
  public void refillFolderListView()
  {
    Logger.enter();

    if (m_fStateMoveMessages==false)
    {
      int nFirstPos = m_lvFolderList.getFirstVisiblePosition();
      int nPreviousLength = m_alArchives.size();

      m_alArchives.clear();
      m_rootArchive.addSubArchivesToListView(m_alArchives);

      int nNewLength = m_alArchives.size();

      m_lvFolderList.invalidateViews();

      // Only when the list grew and the user had scrolled away from the top is the position
      // shifted by two rows; a shrinking list or a list at the top keeps its position.
      if (nFirstPos>0 && (nPreviousLength < nNewLength))
      {
        m_lvFolderList.setSelection(nFirstPos + 2);
      }
    }
    else
    {
      int nFirstPos = m_lvFolderList.getFirstVisiblePosition();
      int nPreviousLength = m_alMoveArchives.size();

      // In move mode this needs at least one entry in m_alMoveArchives, since get(0) on an empty
      // list throws; the tree is rebuilt from the parent of the first entry.
      ArchiveTreeItem tempRootArchive = m_alMoveArchives.get(0).getParentArchive();
      fillArchiveTreeForMove(tempRootArchive);

      int nNewLength = m_alMoveArchives.size();

      m_lvFolderList.invalidateViews();

      if (nFirstPos>0 && (nPreviousLength < nNewLength))
      {
        m_lvFolderList.setSelection(nFirstPos + 2);
      }
    }
  }

  private void toggleSearchBar(boolean _fForceVisibilityOff)
  {
    Logger.enter();

    if (m_rlSearchBar!=null && m_etSearchBox!=null)
    {
      // The text is cleared whether the bar opens or closes.
      if (m_etSearchBox.getText().toString().length()>0)
        m_etSearchBox.setText("");

      InputMethodManager mgr = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);

      // Die SuchBox wird nur gezeigt, wenn man nicht im Landscape-Modus ist
      if (m_rlSearchBar.getVisibility()!=View.VISIBLE && _fForceVisibilityOff==false && getRequestedOrientation()!=ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
      {
        m_rlSearchBar.setVisibility(View.VISIBLE);

        m_etSearchBox.requestFocus();
        mgr.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.SHOW_IMPLICIT);
      }
      else
      {
        m_rlSearchBar.setVisibility(View.GONE);
        mgr.hideSoftInputFromWindow(m_etSearchBox.getWindowToken(), 0);
      }
    }
  }

  private void hideFooter()
  {
    Logger.enter();

    // The flag is set before it is passed on, so the helper sees the new state.
    m_fAllowPullUp = false;

    PullToRefreshStaticMethods.hideFooter(m_footerView, m_eActionMode, m_PullToRefreshListView, m_settings, m_currentArchive, m_fAllowPullUp);
  }

  private void showFooter()
  {
    Logger.enter();

    // The flag is set before it is passed on, so the helper sees the new state.
    m_fAllowPullUp = true;

    PullToRefreshStaticMethods.showFooter(m_footerView, m_eActionMode, m_PullToRefreshListView, m_settings, m_currentArchive, m_fAllowPullUp,
               m_nNumberOfMessagesInDBForArchive, m_tvInboxViewLoadNextRows, m_tvInboxViewStatus, m_rlSearchBar);
  }

  protected void handleErrorAsync()
  {
    m_handler.post(new Runnable()
    {
      public void run()
      {
        handleError();
      }
    });
  }

  private void handleErrorAsync(final int _nErrorCode, final int _nHttpResponseCode)
  {
    m_handler.post(new Runnable()
    {
      public void run()
      {
        handleError(_nErrorCode, _nHttpResponseCode);
      }
    });
  }

  private void handleError(int _nErrorCode, int _nHttpResponseCode)
  {
    if (_nErrorCode==13)   // 13: Abbruch
      Logger.d("Abbruch!");
    else
    {

   // Die Fehlermeldung ermitteln
    String [] straErrorMessage =  David.getNetworkError().getNetworkErrorMessage(_nErrorCode, _nHttpResponseCode);

    // 401 and 404 lead to account selection instead of a message dialog.
    if (_nErrorCode!=-2 && (_nHttpResponseCode==401 || _nHttpResponseCode==404))
      startSelectAccountActivity(true, straErrorMessage[1],true);
    else if (_nErrorCode==-2)
      Logger.e("Warum wurde die Methode aufgerufen, obwohl (_nErrorCode == CONNECTION_OK) ist?");
    else
    {
      setErrorToShow(true);

      Logger.e("_nErrorCode: " + David.getNetworkError().getNetworkErrorCodeName(_nErrorCode) + " _nHttpResponseCode: " + String.valueOf(_nHttpResponseCode));

      // Only arrays with one or two entries give a dialog; any other length returns silently,
      // while m_fErrorToShow stays set from above.
      if (straErrorMessage.length==1)
      {
        m_strDSTitle = "david\u00ae";
        m_strDSMessage = straErrorMessage[0] + "\n";
      }
      else if (straErrorMessage.length==2)
      {
        m_strDSTitle = straErrorMessage[0];
        m_strDSMessage = straErrorMessage[1] + "\n";
      }
      else	// Bei anderer Anzahl von Elementen im Array wird kein Dialog gezeigt
        return;

      m_fDSIsFatalError = false;

      // The dialog is forced when an inbox is expected but has not been loaded yet.
      if (m_fInboxArchiveExists && m_inboxArchive==null)
        handleError(true);
      else
        handleError(false);
      }
    }
  }

  private void setErrorToShow(boolean _fErrorToShow)
  {
    Logger.enter();

    m_fErrorToShow = _fErrorToShow;

    if (_fErrorToShow)
    {
      if (m_fSplashStillRunning)
        StaticMethodsLocal.broadcastSplashScreenEnd(true);
    }
  }

  private void handleError()
  {
    handleError(false);
  }

  private void handleError(boolean _fShowDialog)
  {
    Logger.enter();

    // While the splash screen runs, the error only ends it; the error flags stay set so the
    // message can be shown on a later call once m_fSplashStillRunning is false.
    if ((m_fErrorToShow || m_nWebViewErrorCode!=0) && m_fSplashStillRunning)
      StaticMethodsLocal.broadcastSplashScreenEnd(true);

    if (m_fSplashStillRunning==false && (m_fErrorToShow || m_nWebViewErrorCode!=0))
    {
      showMessageAndFinishActivity(_fShowDialog);

      // After a non-fatal error the footer is recomputed, since the loaded row count may have
      // changed.
      if (m_fDSIsFatalError==false)
        showOrHideFooter();
    }
  }

  private void showMessageAndFinishActivity()
  {
    showMessageAndFinishActivity(false);
  }

  private void showMessageAndFinishActivity(boolean _fShowDialog)
  {
    Logger.enter();

    // The error state is reset before anything is shown, so a repeated call does not show the same
    // message again.
    setWebViewErrorCode(0);
    setErrorToShow(false);

    if (m_strDSTitle==null || m_strDSTitle.length()<=0)
      m_strDSTitle = "david\u00ae";

    dismissProgressAnim();

    // The dialog starts only for fatal errors or when asked for; fatal errors use request code 2
    // so a result comes back.
    if (m_fDSIsFatalError || _fShowDialog)
    {
      final Intent intent = new Intent();
      intent.setClassName(getApplicationContext(), MessageDialogActivity.class.getName());
      intent.putExtra("STR_INTENT_EXTRA_MESSAGE", m_strDSMessage);
      intent.putExtra("IntentTitel", m_strDSTitle);
      intent.putExtra("LEFT_ICON_ID", android.R.drawable.ic_dialog_alert);
      Thread thread = new Thread()
      {
        @Override
        public void run()
        {
          try
          {
            if (m_fDSIsFatalError)
              startActivityForResult(intent, 2);
            else
              startActivity(intent);
          }
          catch (Exception _e)
          {
            Logger.e("Ausnahme 039_0005: ", _e);
          }
        }
      };
      thread.start();

      // Set only when a dialog was actually launched.
      m_fDontDoAnythingOnResume = true;
    }
  }

  private void showNoSupportDialogAsync(final String _strMessageKey)
  {
    m_handler.post(new Runnable()
    {
      public void run()
      {
        showNoSupportDialog(_strMessageKey);
      }
    });
  }

  private void showNoSupportDialog(final String _strMessageKey)
  {
    setErrorToShow(true);

    // The text array follows the same rule: one entry is the message, two are title and message.
    final String[] errorMessage = David.getLangParser().getTextArray(_strMessageKey);

    if (errorMessage.length==1)
    {
      m_strDSTitle = "david\u00ae";
      m_strDSMessage = errorMessage[0] + "\n";
    }
    else if (errorMessage.length==2)
    {
      m_strDSTitle = errorMessage[0];
      m_strDSMessage = errorMessage[1] + "\n";
    }
    else	// Bei anderer Anzahl von Elementen im Array wird kein Dialog gezeigt
      return;

    m_fDSIsFatalError = false;

    handleError(true);
  }

  private void setWebViewErrorCode(int _nWebViewErrorCode)
  {
    Logger.enter();

    m_nWebViewErrorCode = _nWebViewErrorCode;

    if (m_nWebViewErrorCode!=0)
    {
      // A non-zero web view error ends a running splash screen like any other error.
      if (m_fSplashStillRunning)
        StaticMethodsLocal.broadcastSplashScreenEnd(true);
    }
  }

  private void showOrHideFooter()
  {
    // The footer offers more rows only when the server reports more entries than are stored
    // locally, and never on the ticker tab.
    if (m_currentArchive!=null
        && m_currentArchive.m_nEntryCount> m_nNumberOfMessagesInDBForArchive
        && m_eBottomButtonPressed != eBottomButtons.TICKER)
      showFooter();
    else
      hideFooter();
  }

  @Override
  public void showProgressAnimAsync()
  {
    m_handler.post(new Runnable()
    {
      @Override
      public void run()
      {
        showProgressAnim();
      }
    });
  }
}
