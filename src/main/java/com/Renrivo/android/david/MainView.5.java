package com.Renrivo.android.david;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import com.Renrivo.android.Helpers.ButtonProperties;
import com.Renrivo.android.Helpers.Logger;
import com.Renrivo.android.Helpers.NewItemsSimpleArrayAdapter;
import com.Renrivo.android.Helpers.SlidingDrawerManager;
import com.Renrivo.android.Helpers.StaticMethodsLocal;
import com.Renrivo.android.Helpers.TitleTextView;
import com.Renrivo.android.OnAnythingListners.ISwitchAccountOCL;
import com.Renrivo.android.basis.ArchiveTreeItem;
import com.Renrivo.android.basis.Settings;
import com.Renrivo.android.chat.ChatService;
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
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.handmark.pulltorefresh.library.PullToRefreshStaticMethods;
import java.util.ArrayList;
import java.util.List;

public class MainView extends Activity implements ICallbackEntryListAction,
ICallbackFullVersionChecker,
ICallbackMsgActionDeleteEntry, ISwitchAccountOCL,
ICallbackActionSetMsgAsViewed,
SlidingDrawerManager.ICreateNewMessageItem, IIsBackgroundDataEnabled,
IFolderListOnClickListenerGenerator, IFolderListButtonOnClickListener,
ICallbackNetworkStateChanged, ICallbackActionMove,
ICallbackSnapShotUri, ICallbackMsgActionPutMsg
{
	private static int[] $SWITCH_TABLE$com$Tobit$android$david$globals$eViewStates;

	private boolean m_fSplashStillRunning = true;

	private WebView m_webview = null;
	private Handler m_handler = new Handler();
	private TitleTextView m_ttvViewTitle = null;
	private ImageView m_ivMainTopLeftBack = null;
	private Button m_bttnViewTopLeftOverlay = null;
	/**
	 * Static, so every instance of this activity shares the current archive.
	 */
	private static ArchiveTreeItem m_currentArchive = null;
	private List<Button> m_bttnlMainTopRight = new ArrayList<Button>();

	private ProgressBar m_pbProgress = null;
	private String m_strPageName = "";
	private String m_strToolbarItems = "btnNew";
	private boolean m_fRightAfterPrefChange = true;

	private boolean m_fStoppedLoading = false;
	private boolean m_fWrongVersion = false;
	private boolean m_fProgressDialogShown = false;

	private Settings m_settings = null;
	private int m_nNumberOfMessagesInDBForArchive = 0;
	private globals.eViewStates m_eViewState = globals.eViewStates.MESSAGE_LIST;

	private TextView m_tvInboxViewLoadNextRows = null;
	private TextView m_tvInboxViewStatus = null;

	private boolean m_fInboxArchiveExists = true;

	private boolean m_fStateMoveMessages = false;

	private boolean m_fSelectAccountAuthenticationError = false;
	private boolean m_fStartSelectAccountActivity = false;

	private boolean m_fSelectAccountShowMessage;
	private String m_strSelectAccountMessage;

	private PullToRefreshListView m_PullToRefreshListView = null;
	private boolean m_fIsRefreshing = false;

	private NewItemsSimpleArrayAdapter m_optionsMenuItemArrayAdapter = null;

	private boolean m_fSkipFirstDismissProgress = false;

	private boolean m_fLocalSearchInProgress = false;
	private boolean m_fServerSearchInProgress = false;


	private void showProgressAnim()
	{
		Logger.enter();

		switch (MainView.$SWITCH_TABLE$com$Tobit$android$david$globals$eViewStates()[m_eViewState.ordinal()])
		{
		default:
			break;
		case 1:
			// In these states the bar stays hidden while pull-to-refresh shows its own indicator.
			// m_fProgressDialogShown keeps repeated calls from showing it twice.
			if ((m_PullToRefreshListView.isRefreshing() == false) && (m_fProgressDialogShown == false))
			{
				m_fProgressDialogShown = true;
				m_pbProgress.setVisibility(View.VISIBLE);
			}
			break;
		case 3:
			if ((m_PullToRefreshListView.isRefreshing() == false) && (m_fProgressDialogShown == false))
			{
				m_fProgressDialogShown = true;
				m_pbProgress.setVisibility(View.VISIBLE);
			}
			break;
		case 2:
		case 4:
			if (m_fProgressDialogShown == false)
			{
				m_fProgressDialogShown = true;
				m_pbProgress.setVisibility(View.VISIBLE);
			}
			break;
		}
		// When no progress bar is shown here (for example because pull-to-refresh is already
		// spinning), the refreshing flag is set so that dismissProgressAnim completes the
		// pull-to-refresh.
		if ((m_fProgressDialogShown == false) && (m_fIsRefreshing == false))
			m_fIsRefreshing = true;
	}

	/**
	 * Posting to m_handler runs the dismissal on the thread that created the activity, so callers
	 * on other threads can use this.
	 */
	protected void dismissProgressAnimAsync()
	{
		Logger.enter();
		m_handler.post(new Runnable() {
			public void run()
			{
				dismissProgressAnim();
			}
		});
	}

	private void dismissProgressAnim()
	{
		Logger.enter();

		// A pending skip swallows exactly one dismissal. The flag is cleared below even when no
		// bar was shown, and the refresh completion still runs.
		if ((m_fProgressDialogShown == true) && (m_fSkipFirstDismissProgress == false))
		{
			m_pbProgress.setVisibility(View.GONE);
			m_fProgressDialogShown = false;
		}

		m_fSkipFirstDismissProgress = false;

		if (m_fIsRefreshing)
		{
			m_fIsRefreshing = false;
			this.m_PullToRefreshListView.onRefreshComplete();
		}

		PullToRefreshStaticMethods.updateRefreshingTime(m_currentArchive, m_settings, m_PullToRefreshListView);

	}

	private void startSelectAccountActivity(boolean _fShowMessage, String _strMessage, boolean _fAuthenticationError)
	{
		Logger.enter();
		ChatService.actionStop(this);
		stopArchiveTreeComparer();
		stopNetworking();
		m_fSelectAccountShowMessage = _fShowMessage;
		m_strSelectAccountMessage = _strMessage;
		m_fSelectAccountAuthenticationError = _fAuthenticationError;
		m_fStartSelectAccountActivity = true;
		if (m_fSplashStillRunning)
			StaticMethodsLocal.broadcastSplashScreenEnd(true);
		else
			startSelectAccountActivity();
	}

	private void startSelectAccountActivity()
	{
		// The flag makes each request launch the account screen at most once. Only the
		// authentication-error flag is reset afterwards; message and show-message keep their last
		// values.
		if (m_fStartSelectAccountActivity)
		{
			m_fStartSelectAccountActivity = false;
			SelectAccountView.startActivity(this, m_fSelectAccountShowMessage, m_strSelectAccountMessage, m_fSelectAccountAuthenticationError);
			m_fSelectAccountAuthenticationError = false;
		}
	}

	private void showWrongVersionScreenAsync()
	{
		m_handler.post(new Runnable()
		{
			public void run()
			{
				showWrongVersionScreen();
			}
		});
	}

	private void showWrongVersionScreen()
	{
		Logger.enter();

		// The flag is cleared first so the wrong-version screen is shown once per detection.
		m_fWrongVersion = false;

		String strMessage;
		// Only the language value "eng" (any case) gives the English text; every other value gives
		// German. "xyz" is replaced by the server address.
		if (m_settings.language.equalsIgnoreCase("eng"))
			strMessage = "david® SiteCare™ is not activated on server xyz, which is required for this software to run.".replace("xyz", m_settings.serverIp);
		else
			strMessage = "Auf dem Server xyz ist david® SiteCare™ nicht aktiviert, was für den Betrieb dieser Software erforderlich ist.".replace("xyz", m_settings.serverIp);
		startSelectAccountActivity(true, strMessage, false);
	}

	private void doToolbarButtonAction(int _nButtonIndex)
	{
		Logger.enter();

		// The index is handed to the page's doToolbarAction script function; nothing happens
		// without a web view.
		if (m_webview != null)
			m_webview.loadUrl("javascript:doToolbarAction(" + _nButtonIndex + ")");
	}

	private void openMenu()
	{
		Logger.enter();

		createOptionsMenuDialogAdapter();

		AlertDialog.Builder adb = new AlertDialog.Builder(this);
		adb.setAdapter(this.m_optionsMenuItemArrayAdapter, new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface _dialog, int _nWhich)
			{
				String strWhich = (String) m_optionsMenuItemArrayAdapter.getItem(_nWhich);
				// Labels are matched in both English and German. Every handled item and a cancel
				// call onOptionsMenuClosed; an unknown label is only logged.
				if (strWhich.equals("TeamChat") || strWhich.equals("TeamChat"))
				{
					startTeamChatsSelectionActivity();
					onOptionsMenuClosed();
				}
				else if (strWhich.equals("Accounts") || strWhich.equals("Konten"))
				{
					m_fRightAfterPrefChange = false;

					if (m_webview != null)
					{
						// m_fStoppedLoading is set before stopLoading so the interrupted load can
						// be told apart from a failed one.
						m_fStoppedLoading = true;
						m_webview.stopLoading();
					}
					startSelectAccountActivity(false, "", false);
					onOptionsMenuClosed();
				}
				else if (strWhich.equals("Address Import") || strWhich.equals("Adressimport"))
				{
					if (m_webview != null)
					{
						m_fStoppedLoading = true;
						m_webview.stopLoading();
					}
					loadAddressSyncPage();
					onOptionsMenuClosed();
				}
				else if (strWhich.equals("Client Configuration") || strWhich.equals("Client Konfiguration") || strWhich.equals("Konfiguration") || strWhich.equals("Configuration"))
				{
					loadLocalSettingsPage();
					onOptionsMenuClosed();
				}
				else if (strWhich.equals("Server Configuration") || strWhich.equals("Server Konfiguration"))
				{
					disableTopBarButtons();
					// Missing account data is handled, but the configuration page is still
					// requested afterwards.
					if ((m_settings.isComplete() == false) || (m_settings.hasBeenLoggedIn == false))
						handleMissingAccountData();
					if (m_webview != null)
					{
						showProgressAnim();
						switchToWebview(globals.eViewStates.INBOX_FAKE);
						if (m_settings.ssl)
							m_webview.loadUrl("https://" + m_settings.serverIp + ":" + String.valueOf(m_settings.port) + "/" + m_settings.getUserArchive() + "/(editini)/archive.ini!ownApp=1");
						else
							m_webview.loadUrl("http://" + m_settings.serverIp + ":" + String.valueOf(m_settings.port) + "/" + m_settings.getUserArchive() + "/(editini)/archive.ini!ownApp=1");
					}
					onOptionsMenuClosed();
				}
				else if (strWhich.equals("Info") || strWhich.equals("Info"))
				{
					loadInfoPage();
					onOptionsMenuClosed();
				}
				else if (strWhich.equals("Quit") || strWhich.equals("Beenden"))
				{
					m_fRightAfterPrefChange = false;
					finishUpActivity();
					onOptionsMenuClosed();
				}
				else
				{
					Logger.e("Handling fuer Button " + strWhich + " noch nicht implementiert!");
				}
			}
		});
		adb.setOnCancelListener(new DialogInterface.OnCancelListener()
		{
			public void onCancel(DialogInterface dialog)
			{
				onOptionsMenuClosed();
			}
		});

		adb.show();
	}

	private void resetTopBarButtons()
	{
		Logger.enter();
		setMainTopLeftBackButtonVisibility(false);
		for (int i = 0; i < this.m_bttnlMainTopRight.size(); i++)
		{
			Button bttnTmp = m_bttnlMainTopRight.get(i);
			bttnTmp.setText("");
			bttnTmp.setVisibility(View.GONE);
			((ButtonProperties) bttnTmp.getTag()).clear();
		}
		enableTopBarButtons();
	}

	private void disableTopBarButtons()
	{
		Logger.enter();
		this.m_ivMainTopLeftBack.setEnabled(false);

		// During a message move the right-hand buttons stay enabled.
		if (this.m_fStateMoveMessages == false)
		{
			for (int i = 0; i < this.m_bttnlMainTopRight.size(); i++)
			{
				Button bttnTmp = m_bttnlMainTopRight.get(i);
				bttnTmp.setEnabled(false);
			}
		}
	}

	private void enableTopBarButtons()
	{
		Logger.enter();
		this.m_ivMainTopLeftBack.setEnabled(true);

		for (int i = 0; i < this.m_bttnlMainTopRight.size(); i++)
		{
			Button bttnTmp = m_bttnlMainTopRight.get(i);
			bttnTmp.setEnabled(true);
			bttnTmp.setVisibility(View.VISIBLE);
		}
	}

	private void hideTopBarButtons()
	{
		for (Button button : this.m_bttnlMainTopRight)
			button.setVisibility(View.GONE);
		setMainTopLeftBackButtonVisibility(false);
	}

	private void updateTopBarButtonsAsync()
	{
		this.m_handler.post(new Runnable()
		{
			public void run()
			{
				updateTopBarButtons();
			}
		});
	}

	private void updateTopBarButtons()
	{
		Logger.enter();
		if (this.m_strToolbarItems.length() <= 0)
		{
			for (int i = 0; i < this.m_bttnlMainTopRight.size(); i++)
			{
				Button bttnTmp = m_bttnlMainTopRight.get(i);
				bttnTmp.setText("");
				bttnTmp.setVisibility(View.GONE);
				((ButtonProperties) bttnTmp.getTag()).clear();
			}
			return;
		}

		// Whatever non-empty value the toolbar string held, it is replaced here; before this point
		// only its emptiness matters. The empty case above returns without touching the title or
		// the back button.
		if (isFoundPath())
			this.m_strToolbarItems = "btnNew";
		else
			this.m_strToolbarItems = "btnAction|btnNew";


		// This leaves every button visible and enabled with cleared properties; the loop below
		// hides the ones whose properties stay inactive.
		resetTopBarButtons();

		PullToRefreshStaticMethods.setPullToRefreshTextWithRightLanguage(m_currentArchive, this.m_settings, this.m_PullToRefreshListView,
				this.m_tvInboxViewLoadNextRows, this.m_tvInboxViewStatus,
				this.m_nNumberOfMessagesInDBForArchive);

		if (this.m_strToolbarItems.length() > 0)
		{
			int nButtonCount = 1;

			if (this.m_strToolbarItems.contains("|"))
			{
				// The bar is escaped because split takes a regular expression. For example
				// "btnAction|btnNew" gives 2 items: button 0 gets the left-edge background, button
				// 1 the right-edge one.
				String[] straToolBarItems = this.m_strToolbarItems.split("\\|");
				nButtonCount = straToolBarItems.length;
				int i = 0;
				while ((i < straToolBarItems.length) && (i < this.m_bttnlMainTopRight.size()))
				{
					((ButtonProperties) this.m_bttnlMainTopRight.get(i).getTag()).set(straToolBarItems[i]);
					i++;
				}
			}
			else
			{
				((ButtonProperties) this.m_bttnlMainTopRight.get(0).getTag()).set(this.m_strToolbarItems);
			}

			if (nButtonCount == 1)
			{
				m_bttnlMainTopRight.get(0).setBackgroundResource(R.drawable.bttn_bg_full);
			}
			else if (nButtonCount == 2)
			{
				m_bttnlMainTopRight.get(0).setBackgroundResource(R.drawable.bttn_bg_links);
				m_bttnlMainTopRight.get(1).setBackgroundResource(R.drawable.bttn_bg_rechts);
			}
			else if (nButtonCount == 3)
			{
				m_bttnlMainTopRight.get(0).setBackgroundResource(R.drawable.bttn_bg_links);
				m_bttnlMainTopRight.get(1).setBackgroundResource(R.drawable.bttn_bg_mitte);
				m_bttnlMainTopRight.get(2).setBackgroundResource(R.drawable.bttn_bg_rechts);
			}
			else
			{
				m_bttnlMainTopRight.get(0).setBackgroundResource(R.drawable.bttn_bg_links);
				m_bttnlMainTopRight.get(1).setBackgroundResource(R.drawable.bttn_bg_mitte);
				m_bttnlMainTopRight.get(2).setBackgroundResource(R.drawable.bttn_bg_mitte);
				m_bttnlMainTopRight.get(3).setBackgroundResource(R.drawable.bttn_bg_rechts);
			}

			for (Button bttnCurrent : this.m_bttnlMainTopRight)
			{
				ButtonProperties buttonProperties = (ButtonProperties) bttnCurrent.getTag();
				if (buttonProperties.isActive())
				{
					bttnCurrent.setVisibility(View.VISIBLE);
					int nPadding = (int) getResources().getDimension(R.dimen.text_buttons_left_right_padding_smartphone);
					bttnCurrent.setPadding(nPadding,0,nPadding,0);
					if (buttonProperties.isDropDownButton())
					{
						bttnCurrent.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
						bttnCurrent.setText(buttonProperties.getButtonName());
					}
					else
					{
						bttnCurrent.setText("");
						if (buttonProperties.getButtonName().equalsIgnoreCase("btnSave"))
							bttnCurrent.setCompoundDrawablesWithIntrinsicBounds(R.drawable.bttn_icon_save, 0, 0, 0);
						else if (buttonProperties.getButtonName().equalsIgnoreCase("btnNew"))
							bttnCurrent.setCompoundDrawablesWithIntrinsicBounds(R.drawable.bttn_icon_new, 0, 0, 0);
						else if (buttonProperties.getButtonName().equalsIgnoreCase("btnSend"))
						{
							// The right padding shrinks by 5 dp converted to pixels; at density
							// 2.0 that is 10 px less than the other sides.
							bttnCurrent.setPadding(nPadding,0,nPadding - (int)(5 * getResources().getDisplayMetrics().density),0);
							bttnCurrent.setCompoundDrawablesWithIntrinsicBounds(R.drawable.bttn_icon_send, 0, 0, 0);
						}
						else if (buttonProperties.getButtonName().equalsIgnoreCase("btnEdit"))
							bttnCurrent.setCompoundDrawablesWithIntrinsicBounds(R.drawable.bttn_icon_edit, 0, 0, 0);
						else if (buttonProperties.getButtonName().equalsIgnoreCase("btnDelete"))
							bttnCurrent.setCompoundDrawablesWithIntrinsicBounds(R.drawable.bttn_icon_delete, 0, 0, 0);
						else if (buttonProperties.getButtonName().equalsIgnoreCase("btnAction"))
							bttnCurrent.setCompoundDrawablesWithIntrinsicBounds(R.drawable.bttn_icon_action, 0, 0, 0);
						else
						{
							bttnCurrent.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
							bttnCurrent.setText(buttonProperties.getButtonName());
						}
					}
				}
				else
				{
					bttnCurrent.setVisibility(View.GONE);
				}
			}
		}
		if (this.m_strPageName.length() > 0)
			this.m_ttvViewTitle.setText(this.m_strPageName);
		// The URL is lowercased so the page checks below match regardless of case.
		String strCurrentUrl = stripUrl(getUrl().toLowerCase());

		if (this.m_eViewState == globals.eViewStates.MESSAGE_LIST)
		{
			// In the message list the button is hidden only when the inbox archive is missing and
			// there is no named current archive; otherwise it shows the search icon.
			if ( this.m_fInboxArchiveExists == false && ( m_currentArchive == null || (m_currentArchive != null && m_currentArchive.m_strName == null )))
			{
				setMainTopLeftBackButtonVisibility(false);
			}
			else
				setMainTopLeftBackButtonVisibility(true);
		}
		else if ( this.m_eViewState != globals.eViewStates.INBOX_FAKE &&
				this.m_eViewState != globals.eViewStates.FOLDERS_NATIVE &&
				(!TextUtils.isEmpty(strCurrentUrl) && strCurrentUrl.contains("/cal/ceindex.htm")  == false
					&& strCurrentUrl.contains("/serverclient_cewebtree.htm") == false ) )
		{
			// The back arrow appears only outside INBOX_FAKE and FOLDERS_NATIVE, for a non-empty
			// URL that is neither the calendar index nor the web tree page.
			setMainTopLeftBackButtonVisibility(true, false);
		}
		else
		{
			setMainTopLeftBackButtonVisibility(false);
		}
	}

	private void setMainTopLeftBackButtonVisibility(boolean _fVisible)
	{
		setMainTopLeftBackButtonVisibility(_fVisible, true);
	}

	private void setMainTopLeftBackButtonVisibility(boolean _fVisible, boolean _fSearchIcon)
	{
		Logger.enter();

		// While a local or server search runs, the top-left button is left as it is.
		if ((this.m_fLocalSearchInProgress == false) && (this.m_fServerSearchInProgress == false))
		{
			if (_fVisible)
			{
				if (_fSearchIcon)
				{
					this.setSearchIcon();
				}
				else
				{
					this.m_ivMainTopLeftBack.setImageResource(R.drawable.bttn_icon_arrow);
					this.m_ivMainTopLeftBack.setBackgroundResource(R.drawable.bttn_bg_back_arrow);

					this.m_ivMainTopLeftBack.setVisibility(View.VISIBLE);
					m_bttnViewTopLeftOverlay.setVisibility(View.VISIBLE);
				}
			}
			else
			{
				this.m_ivMainTopLeftBack.setVisibility(View.GONE);
				m_bttnViewTopLeftOverlay.setVisibility(View.GONE);
			}
		}
		else
			Logger.d("TopLeftButton nicht zurueckgesetzt, weil Suche laeuft!");
	}

	private void setSearchIcon()
	{
		Logger.enter();
		this.m_ivMainTopLeftBack.setImageResource(R.drawable.bttn_icon_lupe);
		this.m_ivMainTopLeftBack.setBackgroundResource(R.drawable.bttn_bg_full);
		this.m_ivMainTopLeftBack.setVisibility(View.VISIBLE);
		this.m_bttnViewTopLeftOverlay.setVisibility(View.VISIBLE);
	}
}
