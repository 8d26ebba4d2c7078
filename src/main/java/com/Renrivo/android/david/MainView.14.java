package com.Renrivo.android.david;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Handler;
import android.webkit.HttpAuthHandler;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import com.Renrivo.android.Helpers.Logger;
import com.Renrivo.android.Helpers.SlidingDrawerManager;
import com.Renrivo.android.Helpers.StaticMethodsLocal;
import com.Renrivo.android.OnAnythingListners.ISwitchAccountOCL;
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
import java.net.URLDecoder;

/**
 * Activity hosting the web client in a WebView alongside native message-list and folder views. The
 * web callbacks below mostly stand aside while one of the native views is active.
 */
public class MainView extends Activity implements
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
												ICallbackMsgActionPutMsg{

	private WebView m_webview = null;
	private Handler m_handler = new Handler();
	/**
	 * Message shown by handleError after a load failure.
	 */
	private String m_strDSMessage = "";

	private int m_nWebViewErrorCode = 0;
	private Button m_bttnMainBottomTicker = null;
	private Button m_bttnMainBottomInbox = null;
	private Button m_bttnMainBottomCalendar = null;
	private Button m_bttnMainBottomFoldersNative = null;
	private Button m_bttnMainBottomMore = null;

	/**
	 * True until the first complete load after preferences change.
	 */
	private boolean m_fRightAfterPrefChange = true;
	/**
	 * Set when the app stops a load on purpose, so the stop is not reported as a failure.
	 */
	private boolean m_fStoppedLoading = false;

	private Settings m_settings = null;

	private globals.eViewStates m_eViewState = globals.eViewStates.MESSAGE_LIST;
	
	private boolean m_fErrorToShow = false;
	private boolean m_fBackToInboxFromFake = false;
	
	private class MyWebChromeClientClass extends WebChromeClient{
		@Override
		public void onReceivedTitle(WebView _view, String _strTitle) {
			Logger.enter();
			// set title
			if (m_eViewState == globals.eViewStates.MESSAGE_LIST || m_eViewState == globals.eViewStates.FOLDERS_NATIVE)
				return;
			
			MainView.this.setTitle(_strTitle);
			Logger.d("----- original URL: --- ", m_webview.getOriginalUrl() + " --- " + getUrl());

			// The expected title clears a previously stored error code.
			if (_strTitle != null && _strTitle.compareTo("David Client Web") == 0)
				setWebViewErrorCode(0);

			// Any other title, while the stored code is not negative and the app did not stop the
			// load itself, is treated as a failed load.
			if ((m_nWebViewErrorCode >= 0) && (_strTitle != null && _strTitle.compareTo("David Client Web") != 0) && !m_fStoppedLoading)
			{
				setWebViewErrorCode(1);
				
				m_webview.stopLoading();

				if (m_settings.language.equalsIgnoreCase("eng"))
					m_strDSMessage = "The David Web Client page could not be loaded. Please check your internet connection and login data respectively.";
				else
					m_strDSMessage = "Die Seite des David Web Clients konnte nicht geladen werden. Bitte überprüfen Sie die Internetverbindung bzw. Ihre Zugangsdaten.";

				handleError(true);
			}
		}

		@Override
		public void onProgressChanged(WebView _view, int _newProgress) {
			Logger.v("Progress: " + _newProgress);
			if (m_eViewState == globals.eViewStates.MESSAGE_LIST || m_eViewState == globals.eViewStates.FOLDERS_NATIVE)
				return;
			
			if (_newProgress == 100) {
				// stop progress bar
				dismissProgressAnim();
				StaticMethodsLocal.broadcastSplashScreenEnd(m_handler);
				try {
					// Only the first full load after a preference change checks the host and runs
					// the PC-version check. The early return keeps the flag set, and so does an
					// exception.
					if (m_fRightAfterPrefChange) {
						if (!getUrl().contains(m_settings.serverIp)) {
							m_webview.stopLoading();
							setWebViewErrorCode(1);

							if (m_settings.language.equalsIgnoreCase("eng"))
								m_strDSMessage = "The David Web Client page could not be loaded. Please check your internet connection and login data respectively.";
							else
								m_strDSMessage = "Die Seite des David Web Clients konnte nicht geladen werden. Bitte überprüfen Sie die Internetverbindung bzw. Ihre Zugangsdaten.";

							handleError(true);
							return;
						}

						// Passes the whole document markup, wrapped in head tags, to the
						// JavaScript bridge.
						String strUrl = "javascript:window.MyJavaScriptInterface.checkIfPcVersion('<head>'+document.getElementsByTagName('html')[0].innerHTML+'</head>');";
						_view.loadUrl(strUrl);
					}

					m_webview.loadUrl("javascript:window.MyJavaScriptInterface.getPageName(getPageName())");

					m_fRightAfterPrefChange = false;
				} catch (Exception _e) {
					Logger.e(" " + _e.getMessage());
				}
			}
		}

		@Override
		public boolean onJsAlert(WebView _webview, String _strUrl,
				String _strMessage, final JsResult _jsResult) {
			Logger.enter();
			if (m_eViewState == globals.eViewStates.MESSAGE_LIST || m_eViewState == globals.eViewStates.FOLDERS_NATIVE)
				return true;
			
			AlertDialog msg = new AlertDialog.Builder(MainView.this)
				.setTitle(" david" + (char)
						174)
				.setMessage(_strMessage)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The dialog cannot be cancelled, so the script always receives a confirm.
						_jsResult.confirm();
					}
				})
				.setCancelable(false)
				.create();
			msg.show();
			// The page is blocked on the alert, so the progress animation is removed.
			dismissProgressAnimAsync();
			return true;
		}

		@Override
		public boolean onJsConfirm(WebView _view, String _strUrl, String _strTexte,
                final JsResult _jsResult) {
			Logger.enter();
			if (m_eViewState == globals.eViewStates.MESSAGE_LIST || m_eViewState == globals.eViewStates.FOLDERS_NATIVE)
				return true;

			String strTitle;
			String strOkButtonText;
			String strCancelButtonText;
			String strMessage;
			/*
			 * Search order:
			 * 1. Parameter::_strTexte
			 * 2. Parameter::_strUrl
			 * 3. Default
			 */
			if (_strTexte != null && _strTexte.length() > 0) {
				// Text containing "|" is read as "Title|Message" when there are fewer than four
				// parts. With four or more it is read as "Title|OK|Cancel|Message", and further
				// parts are ignored. Example: "Delete?|Yes|No|Sure?" gives the buttons Yes and No
				// with the message "Sure?".
				if (!_strTexte.contains("|")) {
					strTitle = (_strUrl != null) ? _strUrl : "";
					strOkButtonText = "OK";
					strCancelButtonText = (m_settings.language.equalsIgnoreCase("eng") ? "Cancel" : "Abbrechen");

					strMessage = _strTexte;
				} else {
					String[] strTexte = _strTexte.split("\\|");
					if (strTexte.length < 4) {
						strTitle = strTexte[0];
						strOkButtonText = "OK";
						strCancelButtonText = (m_settings.language.equalsIgnoreCase("eng") ? "Cancel" : "Abbrechen");

						strMessage = strTexte[1];
					} else {
						strTitle = strTexte[0];
						strOkButtonText = strTexte[1];
						strCancelButtonText = strTexte[2];

						strMessage = strTexte[3];
					}
				}
			} else {
				strTitle = (_strUrl != null) ? _strUrl : "";
				strOkButtonText = "OK";
				strCancelButtonText = (m_settings.language.equalsIgnoreCase("eng") ? "Cancel" : "Abbrechen");

				strMessage = "";
			}

			AlertDialog.Builder adb = new AlertDialog.Builder(MainView.this);
			adb.setTitle(strTitle);
			adb.setPositiveButton(strOkButtonText, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					_jsResult.confirm();
				}
			});
			adb.setNegativeButton(strCancelButtonText, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					_jsResult.cancel();
				}
			});
			adb.setMessage(strMessage);
			adb.create();
			adb.show();
			return true;
		}
	}

	private class MyWebViewClientClass extends WebViewClient{
		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
			// Every certificate error aborts the load; the page is never shown.
			handler.cancel();
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView _webview, String _strUrl) {
			Logger.enter();

			if (_strUrl.startsWith("wtai://wp/")) {
				// The rest after "mc;" is dialed as a number. The "sd;" and "ap;" links are
				// consumed without action, and other wtai links load in the WebView.
				if (_strUrl.startsWith("wtai://wp/mc;")) {
					// clicking on telephone numbers
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("tel:" + _strUrl.substring("wtai://wp/mc;".length())));
					startActivity(intent);
					return true;
				} else if ((_strUrl.startsWith("wtai://wp/sd;")) || (_strUrl.startsWith("wtai://wp/ap;"))) {
					return true;
				}
			} else if (_strUrl.startsWith("mailto:")) {
				// Opens the compose screen with the address; every "mailto:" in the URL is
				// removed.
				Intent i = new Intent().setClassName(David.m_theApplicationContext, NewMessageView.class.getName());
		        i.putExtra("Action",globals.eRequestedActions.NEW_EMAIL.ordinal());
		        i.putExtra("AddressTo",_strUrl.replace("mailto:", ""));
		        i.putExtra("INTENT_EXTRA_NAME_FROM_PATH","in");
				startActivityForResult(i,7);
				return true;
			} else if (_strUrl.startsWith("geo:") || _strUrl.startsWith("tel:")) {
				return true;
			}

			// All remaining URLs load in this WebView; returning true keeps the default handling
			// out.
			_webview.loadUrl(_strUrl);
			return true;
		}
		
		@Override
		public void onReceivedHttpAuthRequest(WebView _webview, HttpAuthHandler _httpAuthHandler, String _strHost, String _strRealm) {
			Logger.enter();
			// catch http-auth-requests
			if (_strHost == null || m_settings.serverIp == null || !_strHost.equalsIgnoreCase(m_settings.serverIp.trim())) {
				// account credentials are only handed to the configured server
				_httpAuthHandler.cancel();
				return;
			}
			// When stored credentials may not be used, the request is cancelled and the user is
			// sent to account selection.
			if (_httpAuthHandler.useHttpAuthUsernamePassword()) {
				_httpAuthHandler.proceed(m_settings.userName,m_settings.password);
			}else {
				Logger.e("Authenifizierung fehlgeschlagen!!!");
				_httpAuthHandler.cancel();
				if (m_settings.language.equalsIgnoreCase("eng"))
					startSelectAccountActivity(true,"The authentification failed. Please check your account data.", true);
				else
					startSelectAccountActivity(true,"Die Authentifizierung ist fehlgeschlagen. Bitte überprüfen Sie Ihre Kontoangaben.", true);
			}
		}

		@Override
		public void onReceivedError(WebView _webview, int _nWebViewErrorCode, String _strDescription, String _strFailingUrl) {
			Logger.enter();
			if (m_eViewState == globals.eViewStates.MESSAGE_LIST || m_eViewState == globals.eViewStates.FOLDERS_NATIVE)
				return;

			dismissProgressAnim();
			// Errors are reported only while the stored code is not negative. The WebView error
			// codes passed to this callback are negative.
			if (m_nWebViewErrorCode >= 0) {
				setWebViewErrorCode(_nWebViewErrorCode);

				if (m_settings.language.equalsIgnoreCase("eng"))
					m_strDSMessage = "The following error occured while loading the page:\n" + _strDescription + "\n";
				else
					m_strDSMessage = "Beim Laden der Seite ist der folgende Fehler augetreten:\n" + _strDescription + "\n";

				handleError(true);
			}
		}

		@Override
	 	public void onPageStarted(WebView _view, String _strUrl, Bitmap _bmFavicon) {
			Logger.enter();
			Logger.v("Started loading " + _strUrl);
			String strUrl = stripUrl(_strUrl);

			m_fStoppedLoading = false;

			if (m_eViewState == globals.eViewStates.INBOX_FAKE) {
				// Normalizes the target for comparison with the inbox URL built below. Example:
				// ".../in/ceindex.htm?ownapp=1&noreload=1" loses "?" and "&", then both markers,
				// leaving ".../in/ceindex.htm". Spaces turned into "+" by decoding are turned back
				// into "+".
				String strUrlDecoded = URLDecoder.decode(_strUrl).toLowerCase().replace("!", "").replace("?", "").replace("&", "").replace(' ', '+').replace("noreload=1", "").replace("ownapp=1", "").replace("\tnoreload=0", "").replace("ownapp=0", "");
				String strReferer = "";

				if(m_settings.ssl)
					strReferer = "https://";
				else
					strReferer = "http://";

				strReferer += m_settings.serverIp;
				strReferer += ":";
				strReferer += m_settings.port;
				strReferer += "/";
				strReferer += m_settings.getUserArchive();
				strReferer += "/in/ceindex.htm";
				strReferer = strReferer.toLowerCase().replace(' ', '+');
				if (strReferer.equalsIgnoreCase(strUrlDecoded)) {
					Logger.d("Lets go back to inbox...");
					// Makes onLoadResource stop the next .htm load once, so the web inbox does not
					// load over the native one.
					m_fBackToInboxFromFake = true;
					m_webview.stopLoading();
					m_bttnMainBottomInbox.performClick();
					return;
				}
			}

			// Paths under ".apd/" are never given ownapp=1.
			if (strUrl.contains(".apd/")) {
				// in diesem Falle wird kein ownapp=1 gebraucht!
			} else if (strUrl.indexOf("http") == 0) {
				// Already-marked URLs (noreload, ownapp), images and URLs without the server host
				// are not rewritten. Foreign pages open in an external viewer only when no error
				// is pending and the preferences were not just changed; otherwise they load in
				// place.
				if (_strUrl.toLowerCase().contains("noreload") || !_strUrl.contains(m_settings.serverIp) || _strUrl.toLowerCase().contains("ownapp") || _strUrl.toLowerCase().contains(".gif") || _strUrl.toLowerCase().contains(".png")) {
					// foreign pages are opened outside of the app
					if (!strUrl.contains(m_settings.serverIp) && m_nWebViewErrorCode == 0 && !m_fErrorToShow && !m_fRightAfterPrefChange) {
						m_fStoppedLoading = true;
						_view.stopLoading();
						if(m_webview.canGoBack())
		                        m_webview.goBack();
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(_strUrl));
						try
						{
							startActivity(intent);
						}
						catch (ActivityNotFoundException e)
						{
						}
					}
					return;
				}

				Logger.d("Reloading page with ownapp=1: " + _strUrl);
				m_fStoppedLoading = true;
				m_webview.stopLoading();
				if (_strUrl.contains("?"))
	                m_webview.loadUrl(_strUrl + "&ownapp=1");
				else
	                m_webview.loadUrl(_strUrl + "?ownapp=1");
			}
		}

		@Override
	 	public void onLoadResource(WebView _view, String _strUrl) {
			Logger.enter();
			Logger.v("Loading " + _strUrl);
			toggleSearchBar(true); // Versteckt die Suchleiste beim laden der zweiten bzw. jeder weiteren Seite.
			String strUrl = stripUrl(_strUrl);

			if (strUrl.contains(".apd/")) {
				// in diesem Falle wird kein ownapp=1 benötigt!
			} else if (strUrl.indexOf("http") == 0) {
				// Loading archive.ini resets all bottom buttons to unpressed.
				if (strUrl.toLowerCase().contains("archive.ini")) {
					// Vor dem Start der neuen Seite den untersten Button wieder unpressed machen:
					m_bttnMainBottomTicker.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.bttn_icon_ticker, 0, 0);
					m_bttnMainBottomTicker.setBackgroundResource(R.drawable.tabbar_non_pressed);

					m_bttnMainBottomInbox.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.bttn_icon_eingang, 0, 0);
					m_bttnMainBottomInbox.setBackgroundResource(R.drawable.tabbar_non_pressed);

					m_bttnMainBottomCalendar.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.bttn_icon_kalender, 0, 0);
					m_bttnMainBottomCalendar.setBackgroundResource(R.drawable.tabbar_non_pressed);

					m_bttnMainBottomFoldersNative.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.bttn_icon_ordner, 0, 0);
					m_bttnMainBottomFoldersNative.setBackgroundResource(R.drawable.tabbar_non_pressed);

					m_bttnMainBottomMore.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.bttn_icon_mehr, 0, 0);
					m_bttnMainBottomMore.setBackgroundResource(R.drawable.tabbar_non_pressed);
				} else if (strUrl.contains(".htm")) {
					if (m_fBackToInboxFromFake) {
						m_webview.stopLoading();
						m_fBackToInboxFromFake = false;
						return;
					}

					// Image resources leave the top bar, the buttons and the progress animation
					// untouched.
					if(!strUrl.contains(".gif") && !strUrl.contains(".png")) disableTopBarButtons();

					// Vor dem Start der neuen Seite den untersten Button wieder unpressed machen:
					if (!strUrl.contains(".gif") && !strUrl.contains(".png")) {
						m_bttnMainBottomTicker.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.bttn_icon_ticker, 0, 0);
						m_bttnMainBottomInbox.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.bttn_icon_eingang, 0, 0);
						m_bttnMainBottomCalendar.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.bttn_icon_kalender, 0, 0);
						m_bttnMainBottomFoldersNative.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.bttn_icon_ordner, 0, 0);
						m_bttnMainBottomMore.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.bttn_icon_mehr, 0, 0);

						m_bttnMainBottomTicker.setBackgroundResource(R.drawable.tabbar_non_pressed);
						m_bttnMainBottomInbox.setBackgroundResource(R.drawable.tabbar_non_pressed);
						m_bttnMainBottomCalendar.setBackgroundResource(R.drawable.tabbar_non_pressed);
						m_bttnMainBottomFoldersNative.setBackgroundResource(R.drawable.tabbar_non_pressed);
						m_bttnMainBottomMore.setBackgroundResource(R.drawable.tabbar_non_pressed);

						String strCurrentUrl = stripUrl(_strUrl.toLowerCase());

						// Only the calendar page re-highlights its button.
						if (strCurrentUrl.contains("/cal/ceindex.htm")) {
							m_bttnMainBottomCalendar.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.bttn_icon_kalender_pressed, 0, 0);
							m_bttnMainBottomCalendar.setBackgroundResource(R.drawable.tabbar_pressed);
						} else if (strCurrentUrl.contains("/serverclient_cewebtree.htm") || strCurrentUrl.contains("/serverclient_cegetunread.htm")) {
							Logger.e("Alter FolderView im WebView wurde angesprungen!");
						}
					}
					if (!_strUrl.contains(".gif") && !_strUrl.contains(".png")) showProgressAnim();
				}
			}
		}

		@Override
		public void onPageFinished(WebView _view, String _strUrl) {
			Logger.enter();
			Logger.v("Finished loading page " + _strUrl);

			if (m_eViewState == globals.eViewStates.MESSAGE_LIST || m_eViewState == globals.eViewStates.FOLDERS_NATIVE)
				return;

			dismissProgressAnim();
		}
	}
}
