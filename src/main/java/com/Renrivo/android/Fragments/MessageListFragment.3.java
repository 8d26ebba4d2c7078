package com.Renrivo.android.Fragments;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.Renrivo.android.Helpers.AntiPrell;
import com.Renrivo.android.Helpers.ButtonProperties;
import com.Renrivo.android.Helpers.InternalFileAccessor;
import com.Renrivo.android.Helpers.Logger;
import com.Renrivo.android.Helpers.StaticMethods;
import com.Renrivo.android.MessageDialog.MessageDialogActivity;
import com.Renrivo.android.basis.ArchiveTreeItem;
import com.Renrivo.android.basis.Settings;
import com.Renrivo.android.david.David;
import com.Renrivo.android.david.globals;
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
import java.util.List;

public class MessageListFragment extends Fragment implements ICallbackEntryListAction, ICallbackMsgActionDeleteEntry, IArchiveShowContent, ICallbackActionSetMsgAsViewed, IFolderListOnClickListenerGenerator,
        ICallbackActionMove, IFolderListButtonOnClickListener {
    /**
     * These fields are static, so they are shared by every instance and outlive recreation of the
     * fragment; closing or resetting them here affects any other instance too.
     */
    private static Cursor m_messageCursor = null;
    private static globals.eActionModes m_eActionMode = globals.eActionModes.OFF;
    private static ArchiveTreeItem m_rootArchive = null;
    private static ArchiveTreeItem m_currentArchive = null;
    private static ArrayList<ArchiveTreeItem> m_alArchives = null;
    private boolean m_fSplashStillRunning = true;
    private Handler m_handler = new Handler();
    private boolean m_fDSIsFatalError = false;
    private String m_strDSMessage = "";
    private String m_strDSTitle = "";
    private FragmentActivity m_parentActivity = null;
    private List<Button> m_bttnlTop = new ArrayList<Button>();
    private ProgressBar m_pbProgressLeft = null;
    private ProgressBar m_pbProgressRight = null;
    private String m_strToolbarItems = "";
    private RelativeLayout m_rlSearchBar = null;
    private TextView m_etSearchBox = null;
    private boolean m_fProgressDialogShown = false;
    private boolean m_fStateMoveMessages = false;
    private Settings m_settings = null;
    private int m_nNumberOfMessagesInDBForArchive = 0;
    private ListView m_lvFolderList = null;
    private View m_footerView = null;
    private boolean m_fErrorToShow = false;
    private TextView m_tvInboxViewLoadNextRows = null;
    private TextView m_tvInboxViewStatus = null;
    private int m_nUnhandledMessagesCount = 0;
    private MessagesChangedBroadcastReceiver m_broadcastReceiverMessagesChanged = null;
    private FolderListChangedBroadcastReceiver m_broadcastReceiverFolderListChanged = null;
    private ArchiveMessagesListChangedBroadcastReceiver m_broadcastReceiverArchiveMessagesListChanged = null;
    private UpdateListViewsBroadcastReceiver m_broadcastReceiverUpdateListViews = null;
    private UpdateArchiveFromDBBroadcastReceiver m_broadcastReceiverUpdateArchiveFromDB = null;
    private boolean m_fDontDoAnythingOnResume = false;
    private ArrayList<ArchiveTreeItem> m_alMoveArchives = null;
    private boolean m_fShowInboxNotAccessibleToast = false;
    private AntiPrell m_antiPrell = new AntiPrell(m_handler, 500);
    private PullToRefreshListView m_PullToRefreshListView = null;
    private boolean m_fIsRefreshing = false;
    private boolean m_fAllowPullUp = false;
    private eShowModes m_eShowMode = eShowModes.SHOW_MESSAGES_LIST_MAIN;
    private eProgressBarLocations m_eProgressBarLocation = eProgressBarLocations.RIGHT;
    private boolean m_fSkipFirstDismissProgress = false;

    private enum eShowModes {
        SHOW_MESSAGES_LIST_MAIN,
        SHOW_MESSAGES_LIST_SUB,
        SHOW_ARCHIVES
    }

    /**
     * When we use onSaveInstanceState, we must be sure we save all the
     * information we need to restore the instance to the position when the
     * onSaveInstanceState was called, but nothing more!
     */
    @Override
    public void onSaveInstanceState(Bundle _outState) {
        Logger.enter();
        super.onSaveInstanceState(_outState);

        //MessageList Teil
        if (m_strToolbarItems != null) {
            _outState.putString("m_strToolbarItems", m_strToolbarItems);
        }
        // The mode is saved as its ordinal, so reordering or inserting eShowModes constants
        // changes how previously saved state is read back.
        _outState.putInt("m_eShowMode", m_eShowMode.ordinal());
    }

    @Override
    public void onPause() {
        Logger.enter();
        super.onPause();

        // While paused, the main view counts as invisible and no archive path is published;
        // onResume restores both.
        David.m_fIsMainViewVisible = false;
        David.m_strCurrentArchivePath = "";

        // Wichtig, damit bei Rückkehr ins david nicht mit aktiver Suche angezeigt wird
        // (der Anwender denkt es handelt sich um eine vollständige Liste)
        toggleSearchBar(true);

        // Stops the periodic list update while paused; onResume posts it again.
        m_handler.removeCallbacks(m_updateMessageListViewTimerTask);
    }

    /**
     * Will be called near the end of the life of the Activity. First it aborts
     * actions, unregisters broadcast receivers and then deletes local files.
     */
    @Override
    public void onDestroy() {
        Logger.enter();
        super.onDestroy();

        resetActionMode();

        // Close cursor to avoid memory leak
        if (m_messageCursor != null && !m_messageCursor.isClosed()) {
            m_messageCursor.close();
        }

        // Release broadcast receiver to avoid leaking them:
        StaticMethods.unregisterBroadcastReceiver(m_parentActivity, m_broadcastReceiverMessagesChanged);
        StaticMethods.unregisterBroadcastReceiver(m_parentActivity, m_broadcastReceiverFolderListChanged);
        StaticMethods.unregisterBroadcastReceiver(m_parentActivity, m_broadcastReceiverArchiveMessagesListChanged);
        StaticMethods.unregisterBroadcastReceiver(m_parentActivity, m_broadcastReceiverUpdateListViews);
        StaticMethods.unregisterBroadcastReceiver(m_parentActivity, m_broadcastReceiverUpdateArchiveFromDB);
        unregisterSplashScreenIsDoneBroadcastReceiver();

        // Removes every internal file whose name starts with this prefix.
        InternalFileAccessor.deleteFilesStartingWith("David_file_");

        // The action mode is static, so switching it off here also affects other instances.
        m_eActionMode = globals.eActionModes.OFF;
        m_antiPrell.cleanUp();
    }

    @Override
    public void onResume() {
        Logger.enter();
        super.onResume();

        David.m_fIsMainViewVisible = true;
        showInboxNotAccessibleToast();

        // After a fatal error, or when returning from the message dialog, only the cursor is
        // requeried and the timer is not restarted.
        if (!m_fDSIsFatalError && !m_fDontDoAnythingOnResume) {
            // While the splash is still running, m_settings is not consulted.
            if (m_fSplashStillRunning || m_settings.isComplete()) {
                // The current archive path is only published in main message list mode and only
                // when the archive has a source path; otherwise it is cleared.
                if (m_eShowMode == eShowModes.SHOW_MESSAGES_LIST_MAIN && m_currentArchive != null && m_currentArchive.m_strFromPath != null) {
                    David.m_strCurrentArchivePath = m_currentArchive.m_strFromPath;
                } else {
                    David.m_strCurrentArchivePath = "";
                }

                hideStatusBarNotification();

                // Removing any pending run before posting keeps at most one timer queued when
                // onResume is called repeatedly.
                m_handler.removeCallbacks(m_updateMessageListViewTimerTask);

                requeryMessageCursor();

                // The list refresh runs again after 60000 ms, which is one minute.
                m_handler.postDelayed(m_updateMessageListViewTimerTask, 60000);

                // Zeige ggf. eine Fehlermeldung
                handleError();
            }
        } else {
            requeryMessageCursor();
            m_fDontDoAnythingOnResume = false;
        }
    }

    private void showInboxNotAccessibleToast() {
        // The flag is only consumed once the splash is done; until then it stays set for a later
        // resume.
        if (!m_fSplashStillRunning && m_fShowInboxNotAccessibleToast) {
            m_fShowInboxNotAccessibleToast = false;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration _newConfig) {
        super.onConfigurationChanged(_newConfig);
    }

    private void resetInbox() {
        m_nNumberOfMessagesInDBForArchive = 0;
        m_nUnhandledMessagesCount = 0;

        requeryMessageCursor();
    }

    @Override
    public void callbackEntryList(final int _nFromPos, final int _nLength, final int _nErrorCode, final int _nHttpResponseCode) {
        Logger.enter();
        Logger.d("_nErrorCode: " + David.getNetworkError().getNetworkErrorCodeName(_nErrorCode) + " _nHttpResponseCode: " + _nHttpResponseCode);
        // Results are posted through m_handler so the list and progress views are updated on the
        // thread the fragment was created on.
        m_handler.post(new Runnable() {
            @Override
            public void run() {
                // With the skip flag set and an empty result, the flag is cleared first so that
                // the dismissProgressAnim call below really hides the progress bar instead of
                // skipping it.
                if (m_fSkipFirstDismissProgress && _nLength == 0) {
                    m_fSkipFirstDismissProgress = false;
                }

                requeryMessageCursor();

                // A negative length means failure, but error code -2 is neither reported nor does
                // it dismiss the progress animation.
                if (_nLength >= 0) {
                    dismissProgressAnim();
                } else if (_nErrorCode != -2) {
                    handleErrorAsync(_nErrorCode, _nHttpResponseCode);
                }
            }
        });
    }

    @Override
    public void refillFolderListView() {
        Logger.enter();
        resetSearchModeAsync();

        if (!m_fStateMoveMessages) {
            int nFirstPos = m_lvFolderList.getFirstVisiblePosition();
            int nPreviousLength = m_alArchives.size();

            m_alArchives.clear();
            m_rootArchive.addSubArchivesToListView(m_alArchives);

            int nNewLength = m_alArchives.size();

            m_lvFolderList.invalidateViews();

            // Only when the list is scrolled and has grown is the selection moved two rows further
            // down, so the visible entries stay roughly in place.
            if (nFirstPos > 0 && nPreviousLength < nNewLength) {
                m_lvFolderList.setSelection(nFirstPos + 2);
            }
        } else {
            int nFirstPos = m_lvFolderList.getFirstVisiblePosition();
            int nPreviousLength = m_alMoveArchives.size();

            // In move mode the tree is rebuilt from the parent of the first entry, so
            // m_alMoveArchives must not be empty here.
            ArchiveTreeItem tempRootArchive = m_alMoveArchives.get(0).getParentArchive();
            fillArchiveTreeForMove(tempRootArchive);

            int nNewLength = m_alMoveArchives.size();

            m_lvFolderList.invalidateViews();

            if (nFirstPos > 0 && nPreviousLength < nNewLength) {
                m_lvFolderList.setSelection(nFirstPos + 2);
            }
        }
    }

    /**
     * Oeffnet oder schliesst die Suchleiste.
     *
     * @param _fForceVisibilityOff schliesst die Suchleiste in jedem Fall
     */
    private void toggleSearchBar(boolean _fForceVisibilityOff) {
        Logger.enter();
        if (m_rlSearchBar != null && m_etSearchBox != null) {
            //Suche auf leer setzen
            if (m_etSearchBox.getText().toString().length() > 0) {
                m_etSearchBox.setText("");
            }

            final InputMethodManager mgr = (InputMethodManager) David.m_theApplicationContext.getSystemService(Context.INPUT_METHOD_SERVICE);
            // The bar opens only if it is hidden, not forced closed, and the requested orientation
            // is not landscape; every other case closes it, which makes repeated calls toggle.
            if (!(m_rlSearchBar.getVisibility() == View.VISIBLE) && !_fForceVisibilityOff && getActivity().getRequestedOrientation() != Configuration.ORIENTATION_LANDSCAPE) {
                m_rlSearchBar.setVisibility(View.VISIBLE);
                m_etSearchBox.requestFocus();

                mgr.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
            } else {
                m_rlSearchBar.setVisibility(View.GONE);
                mgr.hideSoftInputFromWindow(m_etSearchBox.getWindowToken(), 0);
            }
        }
    }

    private void hideFooter() {
        Logger.enter();
        m_fAllowPullUp = false;
        PullToRefreshStaticMethods.hideFooter(m_footerView, m_eActionMode, m_PullToRefreshListView, m_settings, m_currentArchive, m_fAllowPullUp);
    }

    private void showFooter() {
        Logger.enter();
        m_fAllowPullUp = true;
        PullToRefreshStaticMethods.showFooter(m_footerView, m_eActionMode, m_PullToRefreshListView, m_settings, m_currentArchive, m_fAllowPullUp, m_nNumberOfMessagesInDBForArchive, m_tvInboxViewLoadNextRows, m_tvInboxViewStatus,
                m_rlSearchBar);
    }

    protected void handleErrorAsync() {
        m_handler.post(new Runnable() {
            @Override
            public void run() {
                handleError();
            }
        });
    }

    private void handleErrorAsync(final int _nErrorCode, final int _nHttpResponseCode) {
        m_handler.post(new Runnable() {
            @Override
            public void run() {
                handleError(_nErrorCode, _nHttpResponseCode);
            }
        });
    }

    private void showNoSupportDialogAsync(final String _strMessageKey) {
        m_handler.post(new Runnable() {
            @Override
            public void run() {
                showNoSupportDialog(_strMessageKey);
            }
        });
    }

    private void handleError(int _nErrorCode, int _nHttpResponseCode) {
        // Error code 13 is only logged and never shown.
        if (_nErrorCode == 13) {
            Logger.d("Abbruch!");
        } else {
            String[] straErrorMessage = David.getNetworkError().getNetworkErrorMessage(_nErrorCode, _nHttpResponseCode);
            if (_nErrorCode != -2) {
                m_fErrorToShow = true;
                Logger.e("_nErrorCode: " + David.getNetworkError().getNetworkErrorCodeName(_nErrorCode) + " _nHttpResponseCode: " + String.valueOf(_nHttpResponseCode));
                // One text means the message gets the default title, two texts mean title and
                // message; any other length returns without filling in title or message.
                if (straErrorMessage.length == 1) {
                    m_strDSTitle = "david\u00ae";
                    m_strDSMessage = straErrorMessage[0] + "\n";
                } else if (straErrorMessage.length == 2) {
                    m_strDSTitle = straErrorMessage[0];
                    m_strDSMessage = straErrorMessage[1] + "\n";
                } else {
                    return;
                }

                // Network errors are marked non-fatal and handleError() passes false, so no dialog
                // opens; the progress is dismissed and only the footer is updated.
                m_fDSIsFatalError = false;
                handleError();
                return;
            }
            // Reached only for error code -2.
            Logger.e("Warum wurde die Methode aufgerufen, obwohl (_nErrorCode == CONNECTION_OK) ist?");
        }
    }

    private void showNoSupportDialog(String _strMessageKey) {
        m_fErrorToShow = true;
        String[] errorMessage = David.getLangParser().getTextArray(_strMessageKey);
        if (errorMessage.length == 1) {
            m_strDSTitle = "david\u00ae";
            m_strDSMessage = errorMessage[0] + "\n";
        } else if (errorMessage.length == 2) {
            m_strDSTitle = errorMessage[0];
            m_strDSMessage = errorMessage[1] + "\n";
        } else {
            return;
        }

        m_fDSIsFatalError = false;
        // Unlike network errors, an unsupported feature always opens the message dialog.
        handleError(true);
    }

    private void handleError() {
        handleError(false);
    }

    private void handleError(boolean _fShowDialog) {
        Logger.enter();
        // While the splash is running the error stays pending in m_fErrorToShow and is shown by a
        // later call, such as the one in onResume.
        if (!m_fSplashStillRunning && m_fErrorToShow) {
            showMessage(_fShowDialog);
            if (!m_fDSIsFatalError) {
                showOrHideFooter();
            }
        }
    }

    private void showOrHideFooter() {
        // The footer appears only when the archive holds more entries than are stored locally, for
        // example 120 entries with 50 in the database, and never for a level-1 feeds archive.
        if (m_currentArchive != null && m_currentArchive.m_nEntryCount > m_nNumberOfMessagesInDBForArchive
                && (m_currentArchive.m_eSpecialArchiveType != ArchiveTreeItem.eSpecialArchiveTypes.SPA_FEEDS || m_currentArchive.m_nLevel != 1)) {
            showFooter();
        } else {
            hideFooter();
        }
    }

    private void showMessage(boolean _fShowDialog) {
        Logger.enter();
        m_fErrorToShow = false;
        // A missing or empty title falls back to the default title.
        if (m_strDSTitle == null || m_strDSTitle.length() <= 0) {
            m_strDSTitle = "david\u00ae";
        }

        dismissProgressAnim();
        if (m_fDSIsFatalError || _fShowDialog) {
            final Intent intent = new Intent();
            intent.setClassName(David.m_theApplicationContext, MessageDialogActivity.class.getName());
            intent.putExtra("STR_INTENT_EXTRA_MESSAGE", m_strDSMessage);
            intent.putExtra("IntentTitel", m_strDSTitle);
            intent.putExtra("LEFT_ICON_ID", android.R.drawable.ic_dialog_alert);
            // The activity is started from a separate thread; any exception it throws is logged
            // and the dialog is not shown.
            Thread thread = new Thread() {
                @Override
                public void run() {
                    try {
                        if (m_fDSIsFatalError) {
                            // Fatal errors start the dialog for a result with request code 2.
                            startActivityForResult(intent, 2);
                        } else {
                            startActivity(intent);
                        }
                    } catch (Exception _e) {
                        Logger.e("Ausnahme 066_0005: ", _e);
                    }
                }
            };
            thread.start();

            // The dialog activity pauses this fragment, so the next onResume only requeries the
            // cursor and clears this flag instead of redoing the full resume with a second error
            // check.
            m_fDontDoAnythingOnResume = true;
        }
    }

    @Override
    public void showProgressAnimAsync() {
        m_handler.post(new Runnable() {
            @Override
            public void run() {
                showProgressAnim();
            }
        });
    }

    private void showProgressAnim() {
        Logger.enter();
        // The bar is not shown while pull-to-refresh shows its own indicator or while it is
        // already visible, but the refreshing flag is always set below.
        if (!m_PullToRefreshListView.isRefreshing() && !m_fProgressDialogShown) {
            m_fProgressDialogShown = true;

            switch (m_eProgressBarLocation) {
                case LEFT:
                    m_pbProgressRight.setVisibility(View.GONE);
                    m_pbProgressLeft.setVisibility(View.VISIBLE);
                    break;
                case RIGHT:
                    m_pbProgressLeft.setVisibility(View.GONE);
                    m_pbProgressRight.setVisibility(View.VISIBLE);
                    break;
                default:
                    Logger.e("Location nicht implementiert: " + m_eProgressBarLocation.name());
                    break;
            }

        }

        setIsRefreshing();
    }

    private void setIsRefreshing() {
        m_fIsRefreshing = true;
    }

    protected void dismissProgressAnimAsync() {
        m_handler.post(new Runnable() {
            @Override
            public void run() {
                dismissProgressAnim();
            }
        });
    }

    private void dismissProgressAnim() {
        Logger.enter();
        // The skip flag suppresses exactly one dismissal and is cleared below in every case.
        if (m_fProgressDialogShown && !m_fSkipFirstDismissProgress) {
            m_pbProgressLeft.setVisibility(View.GONE);
            m_pbProgressRight.setVisibility(View.GONE);
            m_fProgressDialogShown = false;
        }

        m_fSkipFirstDismissProgress = false;

        // onRefreshComplete is only called after showProgressAnim has set the flag, so the call is
        // never repeated.
        if (m_fIsRefreshing) {
            m_fIsRefreshing = false;
            m_PullToRefreshListView.onRefreshComplete();
        }

        // In move mode the last-refresh time of the current archive is left unchanged.
        if (!m_fStateMoveMessages) {
            PullToRefreshStaticMethods.updateRefreshingTime(m_currentArchive, m_settings, m_PullToRefreshListView);
        }

    }

    private void resetTopBarButtons() {
        Logger.enter();
        for (int i = 0; i < m_bttnlTop.size(); i++) {
            // Every top bar button must carry a ButtonProperties tag, since reset clears it.
            final Button bttnTmp = m_bttnlTop.get(i);
            bttnTmp.setText("");
            bttnTmp.setVisibility(View.GONE);
            ((ButtonProperties) bttnTmp.getTag()).clear();
        }
        enableTopBarButtons();
    }

    private void disableTopBarButtons() {
        Logger.enter();
        for (int i = 0; i < m_bttnlTop.size(); i++) {
            final Button bttnTmp = m_bttnlTop.get(i);
            bttnTmp.setEnabled(false);
        }
    }

    private void enableTopBarButtons() {
        Logger.enter();
        // Der erste (linke) Button wird hier nicht angefasst
        for (int i = 1; i < m_bttnlTop.size(); i++) {
            final Button bttnTmp = m_bttnlTop.get(i);
            bttnTmp.setEnabled(true);
        }
    }

}
