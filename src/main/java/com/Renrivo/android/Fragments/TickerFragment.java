/*
 * Shows one stored message inside a fragment. onActivityCreated takes the position, from-path and
 * optional file name that newInstance packed into the arguments, and getMessage loads the message
 * from the database. The fragment then either renders the stored body in the WebView or asks a
 * MsgActionGetContent, built with RSS-feed options, to fetch it; the result comes back in
 * callbackMessageContent. The show-original button switches the same WebView between that body and
 * the message's feed URL, while a rotating progress image is shown during loads and hidden by
 * WebView callbacks or error paths. Error paths fill the shared title, message and fatal fields
 * that showMessageAndFinishActivity hands to a dialog activity.
 */
package com.Renrivo.android.Fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;

import com.Renrivo.android.Helpers.ClemoOptions;
import com.Renrivo.android.Helpers.DBOperations;
import com.Renrivo.android.Helpers.Logger;
import com.Renrivo.android.Helpers.StaticMethods;
import com.Renrivo.android.Helpers.StaticMethodsLocal;
import com.Renrivo.android.Helpers.TitleTextView;
import com.Renrivo.android.MessageDialog.MessageDialogActivity;
import com.Renrivo.android.ReturnObjects.RO;
import com.Renrivo.android.basis.Message;
import com.Renrivo.android.basis.Settings;
import com.Renrivo.android.david.David;
import com.Renrivo.android.david.NewMessageView;
import com.Renrivo.android.david.R;
import com.Renrivo.android.david.globals;
import com.Renrivo.android.eingangsbuch.MsgActionGetContent;
import com.Renrivo.android.interfaces.ICallbackMessageActionGetContent;

/**
 * Fragment, das zum Anzeigen von Nachrichten vom david® Server verwendet wird.
 */
public class TickerFragment extends Fragment implements ICallbackMessageActionGetContent 
{
	/**
	 * The message loaded by getMessage. Its message, isHTML, subject, RSSFeedURL and tMinSRValues
	 * fields drive rendering, and callbackMessageContent writes fetched text back into message.
	 */
	private Message		            m_currentMessage				= null;
	// From-Path, der verwendet wird
	private String		            m_strFromPath;
	
	/**
	 * Built lazily by createMailActionGetContent. It is set back to null only when switching from
	 * the feed back to content, so a fresh instance is built for the next fetch.
	 */
	private MsgActionGetContent		m_msgActionGetContent			= null;
	
	/**
	 * Global settings, read before getMessage runs. They supply the ID for every database call and
	 * the language; "eng" selects English texts and anything else selects German.
	 */
	private Settings				m_settings						= null;

	// WebView, das den Body der Nachricht anzeigt
	private WebView		            m_webview						= null;	
	
	/**
	 * Runnables posted here run on the looper of the thread that constructed the fragment; the
	 * content, progress and button changes go through it.
	 */
	private Handler 				m_handler				= new Handler();

	// Handles für die Progress-Animation:
	private ImageView 		    	m_ivProgress				= null;
	/**
	 * A one-second, infinitely repeating 0 to 360 degree rotation around the centre of the
	 * progress bitmap. It is built once in onActivityCreated and must exist before
	 * showProgressAnim runs.
	 */
	private RotateAnimation 		m_rAnim						= null;
	
	// TextView, das den Titel der Nachricht anzeigt
	private TitleTextView               m_ttvViewTitle				= null;

	// Variablen, die verwendet werden, um eine Message-Dialog-Activity zu starten, damit das auftretende Problem dem User angezeigt wird
	// und die Activity unter bestimmten Bedingungen geschlossen werden muss
	private boolean m_fDSIsFatalError			= false;
	/**
	 * Text and title passed to MessageDialogActivity by showMessageAndFinishActivity; an empty
	 * title is replaced there by a fixed default.
	 */
	private String	m_strDSMessage				= "";
	private String	m_strDSTitle				= "";
	
	/**
	 * Opened in onActivityCreated before getMessage, which reads from it; callbackMessageContent
	 * also stores fetched text through it.
	 */
	private DBOperations 			m_dbOperations      = null;	
	// Der GUID der Nachricht
	private String		            m_strFileName       = null;	
	
	// Button zum Umschalten zwischen Volltext-Inhalt und RSS-Feed:
	private ImageButton				m_bttnShowOriginal	= null;
	
	// Flag zum Messen des RSS-Feed-Status (Volltext vs. RSS-Feed)
	private boolean 				m_fOriginalFeedIsShown	= false;
	
	/**
	 * Owning activity, used as the context for the JavaScript alert and confirm dialogs.
	 */
	private FragmentActivity m_parentActivity = null;

    /**
     * Fragment arguments; getMessage reads the position and file name from here, so this must be
     * set before it runs.
     */
    private Bundle m_bundle = null;
	
	// Anzahl an Versuchen, um die Daten aus der DB zu holen: 
	private int m_nTryCount = 0;
	
	/**
	 * The file-name key is added only when the name is non-empty; without it getMessage looks the
	 * message up by position instead.
	 */
	public static TickerFragment newInstance(int _nSRPos, String _strFromPath, String _strFileName) {
		Logger.enter();
		
		TickerFragment ef = new TickerFragment();
		
		Bundle args = new Bundle();
		args.putInt("CurrentMessageSRPos", _nSRPos);
		args.putString("INTENT_EXTRA_NAME_FROM_PATH", _strFromPath);
		if (!TextUtils.isEmpty(_strFileName))
			args.putString("CurrentMessageFileName", _strFileName);
		ef.setArguments(args);
		
		return ef;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Logger.enter();
		
		View vTickerView = null;
		
		if (null != container){
			vTickerView = inflater.inflate(R.layout.ticker_fragment, container, false); 
			// Touches on the root view go to a shared static listener.
			vTickerView.setOnTouchListener(David.m_onTouchListner);
		}
		return vTickerView;
	}
	
	@Override
	public void onActivityCreated(Bundle _savedInstanceState) {
		Logger.enter();

        super.onActivityCreated(_savedInstanceState);

        // Without arguments no setup happens at all and the view stays as inflated.
        m_bundle = getArguments();

        if(m_bundle != null) {
            m_parentActivity = getActivity();
            // The shared static context is filled only if still unset; intents and toasts in this
            // fragment are built with it.
            if (David.m_theApplicationContext == null) {
                David.m_theApplicationContext = getActivity().getApplicationContext();
            }

            m_dbOperations = new DBOperations();
            m_dbOperations.openDb();

            m_settings = StaticMethodsLocal.getGlobalSettings();


            // On failure getMessage has already shown its own error dialog, so nothing more is
            // done here.
            if (getMessage()) {
                if (m_nTryCount > 0)
                    Logger.e("Brauchte " + m_nTryCount + " Versuche, um die Nachricht aus der DB zu holen!");

                if (m_currentMessage == null) {
                    Logger.e("NACHRICHT WAR LEER");
                } else {
                    m_webview = ((WebView) getView().findViewById(R.id.wvTickerViewBody));
                    // The custom clients route link clicks, page progress and JavaScript alert and
                    // confirm calls back into this fragment.
                    m_webview.getSettings().setJavaScriptEnabled(true);
                    m_webview.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
                    m_webview.setWebViewClient(new MyWebViewClientClass());
                    m_webview.setWebChromeClient(new MyWebChromeClientClass());

                    // Vor KitKat einspaltiges Layout, ab KitKat Übersichtsmodus mit weitem Viewport
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                        m_webview.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
                    } else {
                        m_webview.getSettings().setLoadWithOverviewMode(true);
                        m_webview.getSettings().setUseWideViewPort(true);
                    }

                    // TextView, das den Titel der Nachricht anzeigt
                    m_ttvViewTitle = ((TitleTextView) getView().findViewById(R.id.ttvViewTitle));
                    if (TextUtils.isEmpty(m_currentMessage.subject))
                        m_currentMessage.subject = " ";
                    m_ttvViewTitle.setText(m_currentMessage.subject);

                    // Must run after m_webview is assigned, because the button listener uses the
                    // WebView.
                    setButtons();

                    m_ivProgress = (ImageView) getView().findViewById(R.id.ivTickerViewProgress);
                    // The drawable is decoded only to read its size for the rotation pivot; the
                    // finally block closes the stream even if decoding throws.
                    InputStream isProgress = getResources().openRawResource(R.drawable.progress);
                    Bitmap bmMainProgress;
                    try {
                        bmMainProgress = BitmapFactory.decodeStream(isProgress);
                    } finally {
                        try {
                            isProgress.close();
                        } catch (IOException _e) {
                            Logger.e("Progress-Stream konnte nicht geschlossen werden: ", _e);
                        }
                    }
                    // Integer halves of the bitmap size: a 48x48 bitmap gives the pivot (24, 24),
                    // and a width of 49 also gives 24.
                    m_rAnim = new RotateAnimation((float) 0.0, (float) 360.0, bmMainProgress.getWidth() / 2, bmMainProgress.getHeight() / 2);
                    m_rAnim.setInterpolator(new LinearInterpolator());
                    m_rAnim.setDuration(1000);
                    m_rAnim.setStartTime(0L);
                    m_rAnim.setRepeatCount(Animation.INFINITE);
                    m_rAnim.setRepeatMode(Animation.RESTART);
                    // Started at once; it is hidden later by onPageFinished, onProgressChanged at
                    // 100, or an error path.
                    showProgressAnim();

                    /*
                     * Wenn die Nachricht bereits geladen ist und bereits gelesen wurde, wird sie direkt angezeigt.
                     * Sonst wird die Nachricht vom Server geholt.
                     */
                    if (m_currentMessage.message != null && m_currentMessage.message.length() > 5 && m_currentMessage.tMinSRValues.isViewed())
                        showContent(m_currentMessage.message);
                    else {
                        // The action is reused if it already exists, and updateContent is called
                        // only when it isn't running, so a second fetch isn't started on top of a
                        // running one. The result arrives in callbackMessageContent.
                        createMailActionGetContent();
                        if (!m_msgActionGetContent.m_fRunning)
                            m_msgActionGetContent.updateContent(m_currentMessage);
                    }
                }
            }
        }
	}
	
	@Override
	public void onDestroy() {
		Logger.enter();

		// Stops any running content fetch before the fragment is torn down.
		if (m_msgActionGetContent != null)
			m_msgActionGetContent.stopNetworking();

		super.onDestroy();
	}

	@Override
	public void callbackMessageContent(String _strContent, String _strFileName, int _nErrorCode, int _nHttpResponseCode) {
		Logger.enter();
		
		Logger.d("_nErrorCode: "+ David.getNetworkError().getNetworkErrorCodeName(_nErrorCode) + " _nHttpResponseCode: "+_nHttpResponseCode);
		
		if (_nErrorCode == -2) {
				// Die empfangene Nachricht im passenden Klassen-Member speichern:
				m_currentMessage.message = _strContent;

				// Stored with the from-path and settings ID, so a later open can show the body
				// directly once the message is marked viewed.
				m_dbOperations.addMessageText(m_currentMessage, m_strFromPath, _strContent, m_settings.ID);

				// A body of fewer than five characters, for example an empty string, counts as no
				// full text. The button is then hidden and clicked once to load the feed URL,
				// unless the feed is already shown.
				if (m_currentMessage.message != null && m_currentMessage.message.length() >= 5) {
					showContent(_strContent);
				}
				else {
					// Kein Volltext vorhanden: auf den Original-Feed umschalten
					m_handler.post(new Runnable() {
			            public void run() {
			        		m_bttnShowOriginal.setVisibility(View.GONE);
			        		if (!m_fOriginalFeedIsShown)
			        			m_bttnShowOriginal.performClick();
			            }
					});	
				}
		}
		else if (_nErrorCode == 13) {
			Logger.d("Abbruch!");

			// Progress-Animation wieder ausblenden:
			dismissProgressAnimAsync();
		}
		else {
			// Progress-Animation wieder ausblenden:
			dismissProgressAnimAsync();
			// Element 0 becomes the dialog title and element 1 the message text.
			final String [] strMsg = David.getNetworkError().getNetworkErrorMessage(_nErrorCode, _nHttpResponseCode);
			
			m_strDSTitle = strMsg[0];
			m_strDSMessage = strMsg[1];
			// Non-fatal, so showMessageAndFinishActivity uses startActivity rather than
			// startActivityForResult.
			m_fDSIsFatalError = false;
			showMessageAndFinishActivity();
		}
	}
	
	
	/**
	 * Erstelle ein Objekt mit RSS-Feed-Optionen zum Holen der Nachricht, falls dieses Objekt noch null ist.
	 */
	private void createMailActionGetContent() {
		// The RSS-feed options are built only together with a new action, so an existing action
		// keeps its original options.
		if (null == m_msgActionGetContent) {
				ClemoOptions clemoOptions = new ClemoOptions();
				clemoOptions.setOptionsRssFeed();
					
				m_msgActionGetContent = new MsgActionGetContent(m_settings, this, clemoOptions);

		}
	}	
	
	/*
	 * Mit dieser Methode wird jeglicher Contetnt in das WebView rein geladen. Mittels Runnable, das auf den Handler des Threads gestellt wird
	 */
	private void showContent (final String _strContent) {
		// Posted so the WebView is touched only on the handler's thread. HTML bodies are loaded as
		// they are.
		m_handler.post(new Runnable(){
			public void run() {
				String strContent = _strContent;
				
				// Plain text is HTML-escaped before the line breaks are converted, so its own "<"
				// and "&" are shown rather than parsed. CRLF and lone LF become <br> and lone CR is
				// dropped: "a\r\nb\nc" becomes "a<br>b<br>c".
				if (!m_currentMessage.isHTML) {
					strContent = TextUtils.htmlEncode(strContent);
					strContent = strContent.replaceAll("\r\n", "<br>");
					strContent = strContent.replaceAll("\r", "");
					strContent = strContent.replaceAll("\n", "<br>");
				}

				// The old page is cleared first. With a null base URL, relative links in the body
				// have no base to resolve against.
				m_webview.clearView();
				m_webview.loadDataWithBaseURL(null, strContent, "text/html", "utf-8", null);
			}
		});
	}
	
	/**
	 * Methode zur asynchronen Darstellung der Progress-Animation
	 */
	private void showProgressAnimAsync()
	{
		// Used from WebView callbacks such as onPageStarted so the progress view is changed on the
		// handler's thread.
		Logger.enter();
		
		m_handler.post (new Runnable()
		{
			public void run()
			{
				showProgressAnim();
			}
		});
	}
	
	/**
	 * Methode zum Darstellen der Progress-Animation in der UI
	 */
	private void showProgressAnim()
	{
		Logger.enter();
		
		// Requires m_ivProgress and m_rAnim from onActivityCreated; called before they exist, this
		// would throw.
		m_ivProgress.setVisibility(View.VISIBLE);
		// Starte die Animation für m_ivProgress
		m_ivProgress.startAnimation(m_rAnim);

	}

	/**
	 * Methode zum Entfernen der Progress-Animation in der UI; asynchron zum MainThread
	 */
	private void dismissProgressAnimAsync()
	{
		Logger.enter();
		
		m_handler.post (new Runnable(){
			public void run(){
				dismissProgressAnim();
			}
		});
	}
	
	/**
	 * Methode zum Entfernen der Progress-Animation; synchron zum MainThread
	 */
	private void dismissProgressAnim()
	{
		Logger.enter();
		
		// The null check lets error paths call this before the progress view has been looked up,
		// for example when getMessage fails.
		if (null != m_ivProgress) {
			m_ivProgress.setVisibility(View.GONE);
			m_ivProgress.setAnimation(null);
		}
	}
	
	private void stopNetworking(boolean _fResetActionsToNull)
	{
		// Stops WebView loading and any content fetch. With true, the action is also dropped, so
		// the next createMailActionGetContent builds a new one.
		Logger.enter();
		
		if (m_webview != null)
			m_webview.stopLoading();
		
		if (m_msgActionGetContent != null)
			m_msgActionGetContent.stopNetworking();
		
		if (_fResetActionsToNull) {
			m_msgActionGetContent = null;
		}
	}
	
	/*
	 * Method to set some button listeners
	 */
	private void setButtons () {
		Logger.enter();
		
		m_bttnShowOriginal = (ImageButton) (getView().findViewById(R.id.bttnShowOriginal));
		// Each click flips m_fOriginalFeedIsShown between the message body and the feed URL.
		m_bttnShowOriginal.setOnClickListener (new View.OnClickListener () {
			public void onClick (View _v) {
				Logger.enter();
				
				m_webview.clearView();
				// Toggle, dann Progress neu starten. Dadurch wird der Ladehinweis bis zum finish-Callback angezeigt
				StaticMethods.disableEnableButton(m_bttnShowOriginal);
				showProgressAnim();
				
				// Switching back to content restores the single-column layout without zoom and
				// refetches the body unless it is already stored and viewed.
				if (m_fOriginalFeedIsShown) {
					stopNetworking(true);
					m_webview.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
					m_webview.getSettings().setBuiltInZoomControls(false);
					m_webview.getSettings().setUseWideViewPort(false);
					m_bttnShowOriginal.setImageResource(R.drawable.bttn_icon_original);
					m_fOriginalFeedIsShown = false;

						/*
						 * Wenn die Nachricht bereits geladen ist und bereits gelesen wurde, wird sie direkt angezeigt.
						 * Sonst wird die Nachricht vom Server geholt.
						 */
						if (m_currentMessage.message != null && m_currentMessage.message.length() > 5 && m_currentMessage.tMinSRValues.isViewed())
							showContent(m_currentMessage.message);
						else {
							createMailActionGetContent();
							if (!m_msgActionGetContent.m_fRunning)
								m_msgActionGetContent.updateContent(m_currentMessage);
						}
				}
				else {
					// The action is kept here; only the switch back to content discards it.
					stopNetworking(false);
					m_bttnShowOriginal.setImageResource(R.drawable.bttn_icon_inhalt);
					m_fOriginalFeedIsShown = true;

					
					// With no feed URL only a toast appears, but the flag is still set, so the
					// next click switches back to the content.
					if (TextUtils.isEmpty(m_currentMessage.RSSFeedURL)) {
						StaticMethods.showToast(David.m_theApplicationContext, m_handler, "Für diesen Eintrag wurde leider kein Link übermittelt.", 0);
					}
					else {
						// The feed page gets zoom controls, a wide viewport and narrow columns,
						// which the content branch resets.
						m_webview.getSettings().setBuiltInZoomControls(true);
						m_webview.getSettings().setUseWideViewPort(true);
						m_webview.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
						m_webview.loadUrl(m_currentMessage.RSSFeedURL);
					}
				}
			}
		});
	}
	
	/**
	 * Intercepts link navigation and page load events for the message WebView.
	 */
	private class MyWebViewClientClass extends WebViewClient {
		
		@Override
		public boolean shouldOverrideUrlLoading (WebView _webview, String _strUrl) {
			Logger.enter();
			
			// Telephone Number detected by WebView
			if (_strUrl.startsWith("wtai://wp/")) {
				if (_strUrl.startsWith("wtai://wp/mc;")) {
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("tel:"+_strUrl.substring("wtai://wp/mc;".length())));
					startActivity(intent);
					return true;
				}
				else if(_strUrl.startsWith("wtai://wp/sd;") || _strUrl.startsWith("wtai://wp/ap;")) {
					return true;
				}
			}
			// Mail-Address detected
			else if(_strUrl.startsWith ("mailto:")) {
				Intent intent = new Intent();
				// Opens the compose activity with the NEW_EMAIL action ordinal and the current
				// from-path, using request code 7.
				intent.setClassName(David.m_theApplicationContext, NewMessageView.class.getName());
				intent.putExtra("Action", globals.eRequestedActions.NEW_EMAIL.ordinal());
				// replace strips every "mailto:" in the string, and any parameters after "?" are
				// removed.
				intent.putExtra("AddressTo", _strUrl.replace("mailto:", "").replaceFirst("\\?.*", ""));
				intent.putExtra("INTENT_EXTRA_NAME_FROM_PATH", m_strFromPath);
				startActivityForResult(intent, 7);
				return true;
			}
			else if(_strUrl.startsWith ("geo:") || _strUrl.startsWith ("tel:")) {
				// Plain geo and tel links are swallowed and open nothing.
				return true;
			}
			
			// Every other URL is loaded in the same WebView; returning true stops the WebView from
			// handling it again itself.
			_webview.loadUrl(_strUrl);
			return true;
		}
		
		@Override
		public void onPageStarted (WebView _view, String _strUrl, Bitmap _bmFavicon) {
			Logger.v("Started loading "+_strUrl);
			
			showProgressAnimAsync();
		} 
		
		@Override 
		public void onReceivedError (WebView _webview, int _nWebViewErrorCode, String _strDescription, String _strFailingUrl) { 
			Logger.enter();
			// Called directly here, unlike onPageFinished, which posts the dismissal.
			dismissProgressAnim();
			
			// Fehler-Alert wird angezeigt
			if (m_settings.language.equalsIgnoreCase("eng")) {
				m_strDSMessage = "The following error occured while loading the page:\n"+_strDescription+"\n";
			}
			else {
				m_strDSMessage = "Beim Laden der Seite ist der folgende Fehler augetreten:\n"+_strDescription+"\n";
			}
			showMessageAndFinishActivity();
		} 
		
		@Override
		public void onPageFinished (WebView _view, String _strUrl) {
			Logger.enter();
			
			dismissProgressAnimAsync();
		}
	}	
	
	
	/**
	 * Hides the progress bar when loading completes and replaces JavaScript alert and confirm
	 * boxes with native dialogs.
	 */
	private class MyWebChromeClientClass extends WebChromeClient {
		
		
		@Override
		public void onProgressChanged (WebView _view, int _newProgress) {
			Logger.v("Progress: "+_newProgress);
			// Progress 100 hides the animation, even if onPageFinished hasn't arrived yet.
			if (_newProgress == 100) {
				dismissProgressAnim();
			}
		}
		
		@Override
		public boolean onJsAlert (WebView _webview, String _strUrl, String _strMessage, JsResult _jsResult) {
			Logger.enter();
		    // A non-cancelable dialog with one OK button, so the script's alert only returns once
		    // OK confirms the result. Returning true tells the WebView the dialog is handled.
		    new AlertDialog.Builder(m_parentActivity)
		        .setTitle(" david®")
		        .setMessage(_strMessage)
		        .setPositiveButton(android.R.string.ok,
		                new DialogInterface.OnClickListener() {
		                    public void onClick(DialogInterface dialog, int which) {
		                        _jsResult.confirm();
		                    }
		                }).setCancelable(false).create().show();
		    dismissProgressAnimAsync();
		    return true;
		}
		
		@Override
		public boolean onJsConfirm (WebView _view, String _strUrl, String _strTexte, JsResult _jsResult) {
			Logger.enter();
			
			// Text-Format: "Titel|OK-Text|Abbrechen-Text|Nachricht" oder "Titel|Nachricht" oder nur die Nachricht
			String strTitle = "";
			String strOkButtonText = "";
			String strCancelButtonText = "";
			String strMessage = "";
			// Empty text uses the page URL as title and an empty message. Text without "|" becomes
			// the whole message with default OK and localized cancel labels.
			if (_strTexte == null || _strTexte.length() <= 0) {
				if (_strUrl != null)
					strTitle = _strUrl;
				strOkButtonText = "OK";
				if (m_settings.language.equalsIgnoreCase("eng")) {
					strCancelButtonText = "Cancel";
				}
				else {
					strCancelButtonText = "Abbrechen";
				}
				strMessage = "";
			}
			else if (!_strTexte.contains("|")) {
				if (_strUrl != null)
					strTitle = _strUrl;
				strOkButtonText = "OK";
				if (m_settings.language.equalsIgnoreCase("eng")) {
					strCancelButtonText = "Cancel";
				}
				else {
					strCancelButtonText = "Abbrechen";
				}
				strMessage = _strTexte;
			}
			else {
				// Under four parts, part 0 is the title and part 1 the message. With four or more,
				// parts 0 to 3 are title, OK label, cancel label and message, and further parts
				// are ignored. Example: "T|Yes|No|Sure?" shows buttons Yes and No;
				// "Delete|Really?" has title Delete. split drops trailing empty parts, so "A|"
				// yields only "A" and an empty message.
				String[] strTexte = _strTexte.split("\\|");
				if (strTexte.length < 4)
				{
					strTitle = strTexte.length > 0 ? strTexte[0] : "";
					strOkButtonText = "OK";
					if (m_settings.language.equalsIgnoreCase("eng")) {
						strCancelButtonText = "Cancel";
					}
					else {
						strCancelButtonText = "Abbrechen";
					}
					strMessage = strTexte.length > 1 ? strTexte[1] : "";
				}
				else
				{
					strTitle = strTexte[0];
					strOkButtonText = strTexte[1];
					strCancelButtonText = strTexte[2];
					strMessage = strTexte[3];					
				}
			}
			
			AlertDialog.Builder adb=new AlertDialog.Builder(m_parentActivity);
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
			// Dismissing with back also cancels, so the script's confirm call always gets an
			// answer.
			adb.setOnCancelListener(new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface dialog) {
					_jsResult.cancel();
				}
			});
			adb.setMessage(strMessage);
			adb.create();
			adb.show();
			
			return true;
		}
	}
	
	private void showMessageAndFinishActivity () {
		// Fatal errors start the dialog activity for a result with request code 2, others with
		// plain startActivity. The start happens on a new thread, and any exception there is only
		// logged.
		Logger.enter();
		
		if (m_strDSTitle == null || m_strDSTitle.length() <= 0) {
			m_strDSTitle = "david®";
		}

		// The progress is hidden before the dialog activity opens.
		dismissProgressAnimAsync();
		
		final Intent intent = new Intent();
		intent.setClassName (David.m_theApplicationContext, MessageDialogActivity.class.getName());
		intent.putExtra("STR_INTENT_EXTRA_MESSAGE", m_strDSMessage);
		intent.putExtra("IntentTitel", m_strDSTitle);
		intent.putExtra("LEFT_ICON_ID", android.R.drawable.ic_dialog_alert);
		Thread thread = new Thread () {
			@Override
			public void run () {
				try {
					if (m_fDSIsFatalError)
						startActivityForResult(intent, 2);
					else
						startActivity(intent);
				}
				catch (Exception _e) {
					Logger.e("Ausnahme 067_0001: ",_e);
				}
			}
		};
		thread.start();
	}
	
	// Die Nachricht wird aus der DB geholt; SRPos, From-Path und FileName kommen aus den Fragment-Argumenten
	private boolean getMessage () {
        // A missing position reads as 0, so only an explicit negative value is rejected.
        int nSRPos = m_bundle.getInt("CurrentMessageSRPos", 0);
        if (nSRPos < 0) {
            Logger.e("Kein SRPos-Value im StartIntent!!!");
            return false;
        }
        else {
            // Reads from the same arguments bundle as m_bundle.
            m_strFromPath = getArguments().getString("INTENT_EXTRA_NAME_FROM_PATH");
            if (m_strFromPath == null) {
                Logger.e("Kein fromPath-Value im StartIntent!!!");
                return false;
            }
            else {
                if (m_bundle.containsKey("CurrentMessageFileName"))
                    m_strFileName = m_bundle.getString("CurrentMessageFileName");

                RO<com.Renrivo.android.basis.Message> ro_message;
                // Looks up by file name when one was given, otherwise by list position.
                if (TextUtils.isEmpty(m_strFileName)) {
                    Logger.e("Kein fileName-Value im StartIntent!!!");
                    ro_message = m_dbOperations.getMessageFromDb(nSRPos, m_strFromPath, m_settings.ID);
                }
                else
                    ro_message = m_dbOperations.getMessageFromDb(m_strFileName, m_strFromPath, m_settings.ID);

                if (ro_message.ok && ro_message.getObject() != null) {
                    // Nachricht wurde aus der DB geholt
                    m_currentMessage = ro_message.getObject();
                    return true;
                } else {
                    // Bis zu 10 weitere Versuche, die Nachricht aus der DB zu holen
                    if (m_nTryCount < 10) {
                        m_nTryCount++;
                        return getMessage();
                    }

                    m_strDSTitle = "david®";

                    Logger.e("FEHLER # " + ro_message.getCode() + " Meldung: " + ro_message.getMessage());
                    if (m_settings.language.equalsIgnoreCase("eng"))
                        m_strDSMessage = "The selected message is not in the database anymore or is being updated. Please open the message again.";
                    else
                        m_strDSMessage = "Die ausgewählte Nachricht ist nicht mehr in der Datenbasis oder wird gerade aktualisiert. Bitte öffnen Sie die Nachricht erneut.";
                    // Fatal, so showMessageAndFinishActivity starts the dialog activity for a
                    // result with request code 2.
                    m_fDSIsFatalError = true;
                    showMessageAndFinishActivity();

                    return false;
                }
            }
        }
	}
}
