/*
 * Shows one stored feed entry in a WebView. It looks the entry up in the database from the start
 * intent's extras, retrying the lookup, then either renders the stored text or has the
 * content-fetch action download it, which reports back through callbackMessageContent. A toggle
 * button switches between that content and loading the entry's own link URL. A rotating progress
 * image runs while anything loads. Errors open a separate dialog activity, and fatal ones also
 * finish this activity with RESULT_CANCELED.
 */
package com.Renrivo.android.david;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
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
import android.widget.Toast;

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
import com.Renrivo.android.eingangsbuch.MsgActionGetContent;
import com.Renrivo.android.interfaces.ICallbackMessageActionGetContent;
import com.google.analytics.tracking.android.EasyTracker;

public class TickerView extends Activity implements ICallbackMessageActionGetContent
{
	private Message 				m_currentMessage = null;
	private MsgActionGetContent 	m_msgActionGetContent = null;
	private Settings 				m_settings = null;
	private WebView 				m_webview = null;
	/**
	 * The Handler is created during construction on the main thread, so every Runnable posted to
	 * it below runs on the UI thread.
	 */
	private Handler 				m_handler = new Handler();
	private ImageView 				m_ivProgress = null;
	private RotateAnimation 		m_rAnim = null;
	private TitleTextView 			m_ttvViewTitle = null;
	private Intent 					m_returnDataIntent = null;
	/**
	 * m_fDSIsFatalError, m_strDSMessage and m_strDSTitle must be set before
	 * showMessageAndFinishActivity is called, because it reads all three.
	 */
	private boolean 				m_fDSIsFatalError = false;
	private String 					m_strDSMessage 	= "";
	private String 					m_strDSTitle 	= "";
	private DBOperations 			m_dbOperations = null;
	private String					m_strFileName = null;
	private ImageButton 			m_bttnZoomIn = null;
	private ImageButton 			m_bttnZoomOut = null;
	private ZoomToFullScreen 		m_zoomToFullScreen = new ZoomToFullScreen();
	private ImageButton				m_bttnShowOriginal = null;
	private String					m_strFromPath;
	/**
	 * This flag holds the toggle state: false while the entry's content is shown, true while its
	 * link URL is shown.
	 */
	private boolean					m_fOriginalFeedIsShown = false;
	/**
	 * Counts the database retries made by getMessage, which stops retrying once this reaches 10.
	 */
	private int						m_nTryCount = 0;
	
	@Override
	public void onCreate(Bundle _savedInstanceState)
	{
		Logger.enter();
		super.onCreate(_savedInstanceState);
		StaticMethodsLocal.setWindowFeatures(this);
		setContentView(R.layout.ticker_view);
		
		// DB opener!
		this.m_dbOperations = new DBOperations();
		// The database must be open before getMessage runs, since getMessage queries it;
		// getMessage also reads m_settings.ID, so the settings are fetched first too.
		this.m_dbOperations.openDb();
		
		//Wir holen uns die globalen Settings!
		m_settings = StaticMethodsLocal.getGlobalSettings();

		// If this returns false, none of the views below get wired up. Only the exhausted-retry
		// path inside getMessage finishes the activity; missing intent extras leave it open and
		// empty.
		if(getMessage())
		{
			if(m_nTryCount > 0)
			{
				Logger.e("Brauchte "+m_nTryCount+" Versuche, um die Nachricht aus der DB zu holen!");
			}
			
			if(m_currentMessage == null)
			{
				// Null for current Eml message, Maybe problem with startIntent.
				Logger.e("EMAIL WAR LEER");
				finish();
			}
			else
			{
				// This intent starts empty and is handed to setResult in finishUpActivity.
				this.m_returnDataIntent = new Intent();
				
				m_webview = (WebView)findViewById(R.id.wvTickerViewBody);
				m_webview.getSettings().setJavaScriptEnabled(true);
				m_webview.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
				m_webview.setWebViewClient(new MyWebViewClientClass());
				m_webview.setWebChromeClient(new MyWebChromeClientClass());
				
				// Below API 19 the page is laid out as a single column. From API 19 on, a wide
				// viewport in overview mode fits the page to the screen width instead.
				if(Build.VERSION.SDK_INT < 19)
					m_webview.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
				else
				{
					m_webview.getSettings().setLoadWithOverviewMode(true);
					m_webview.getSettings().setUseWideViewPort(true);
				}
				
				m_ttvViewTitle = (TitleTextView)findViewById(R.id.ttvViewTitle);
				
				// An empty or null subject becomes a single space before it is written to the
				// title view.
				if(TextUtils.isEmpty(m_currentMessage.subject))
					m_currentMessage.subject = " ";
				
				m_ttvViewTitle.setText(m_currentMessage.subject);

				// setButtons must run before initZooming, because it looks up the zoom buttons
				// that initZooming passes to the zoom helper; in the other order that helper would
				// receive null buttons.
				setButtons();
				
				// Zoom
				initZooming();
	
				if(David.m_fIsTablet)
				{
					m_bttnZoomIn.setVisibility(View.GONE);
					m_bttnZoomOut.setVisibility(View.GONE);
				}
	
				// Progress-Animation
				m_ivProgress = (ImageView)findViewById(R.id.ivTickerViewProgress);
				InputStream isProgress = getResources().openRawResource(R.drawable.progress);
				Bitmap bmMainProgress = BitmapFactory.decodeStream(isProgress);
				try
				{
					isProgress.close();
				}
				catch (IOException _e)
				{
					Logger.e("Ausnahme beim Schliessen des Streams: ", _e);
				}
				// The bitmap is decoded only to read its size, so the rotation pivots on its
				// centre. It makes one full turn every 1000 ms at constant (linear) speed and
				// repeats forever.
				m_rAnim = new RotateAnimation(0.0f, 360.0f, bmMainProgress.getWidth()/2, bmMainProgress.getHeight()/2);
				m_rAnim.setInterpolator(new LinearInterpolator());
				m_rAnim.setDuration(1000);
				m_rAnim.setStartTime(0);
				m_rAnim.setRepeatCount(Animation.INFINITE);
				m_rAnim.setRepeatMode(Animation.RESTART);
				showProgressAnim();
				
				// Content is fetched when the stored text is null, has 5 characters or fewer, or
				// the entry is not marked as viewed; otherwise the stored text is shown directly.
				// For example, a stored text of "abc" (3 characters) triggers a fetch.
				if((m_currentMessage.message == null) || (m_currentMessage.message.length() <= 5) || !m_currentMessage.tMinSRValues.isViewed())
				{
					createMailActionGetContent();
					// A second fetch is not started while the action reports one already running.
					if(!m_msgActionGetContent.m_fRunning)
						m_msgActionGetContent.updateContent(m_currentMessage);
				}
				else
				{
					showContent(m_currentMessage.message);
				}
			}
		}
	}
	
	/**
	 * Resets the zoom helper, registers the top bar and its shadow as views to hide when zooming,
	 * and hands it the two zoom buttons.
	 */
	private void initZooming()
	{
		Logger.enter();
		m_zoomToFullScreen.reset();
		m_zoomToFullScreen.addViewToHide(findViewById(R.id.rlViewTopBar));
		m_zoomToFullScreen.addViewToHide(findViewById(R.id.ivBarSchattenTop));
		m_zoomToFullScreen.setZoomInButtons(m_bttnZoomIn, m_bttnZoomOut);
	}
	
	@Override
	public void onStart()
	{
		super.onStart();
		// Paired with removeActivity in onStop, so the visible-activity count stays balanced.
		David.addActivity();
		EasyTracker.getInstance().activityStart(this);
	}

	@Override
	public void onStop()
	{
		super.onStop();
		David.removeActivity();
		Logger.e("APPLICATION IN FOREGROUND: " + David.isAppInForeground());
		EasyTracker.getInstance().activityStop(this);
	}
	
	@Override
	public void onDestroy()
	{
		Logger.enter();
		
		// Stops any running fetch when the activity is destroyed.
		if(this.m_msgActionGetContent != null)
			this.m_msgActionGetContent.stopNetworking();
		
		super.onDestroy();
	}
	
	/**
	 * Back finishes with RESULT_OK through finishUpActivity. Menu and Search are consumed and do
	 * nothing. Any other key returns false, so the system handles it as usual.
	 */
	@Override
	public boolean onKeyDown(int _keyCode, KeyEvent _event)
	{
		boolean fResult = true;
		Logger.enter();

		switch(_keyCode)
		{
			case KeyEvent.KEYCODE_BACK:
				{
					finishUpActivity(Activity.RESULT_OK);
				}
				break;
			
			case KeyEvent.KEYCODE_MENU:
			case KeyEvent.KEYCODE_SEARCH:
				{
					// nur einlesen, kein default!
				}
				break;
			
			default:
				{
					fResult = false;
				}
				break;
		}

		return fResult;
	}
	
	/**
	 * Branches on the error code: 13 only hides the progress image, -2 is the path that stores and
	 * shows the fetched text, and any other code builds an error dialog from the code and the HTTP
	 * status.
	 */
	@Override
	public void callbackMessageContent(String _strContent, String _strFileName, int _nErrorCode, int _nHttpResponseCode)
	{
		Logger.enter();
		
		Logger.d("_nErrorCode: "+David.getNetworkError().getNetworkErrorCodeName(_nErrorCode)+" _nHttpResponseCode: "+_nHttpResponseCode);
		
		if(_nErrorCode == 13)
		{
			Logger.d("Abbruch!");
			dismissProgressAnimAsync();
		}
		else
		{
			if(_nErrorCode == -2)
			{
				m_currentMessage.message = _strContent;
				
				// The fetched text is saved to the database under the source path and account ID
				// before the length check, so even a short text is stored.
				this.m_dbOperations.addMessageText(m_currentMessage, m_strFromPath, _strContent, this.m_settings.ID);
				
				// A text shorter than 5 characters counts as empty. The toggle button is hidden
				// and, unless the link is already shown, clicked programmatically so the entry's
				// link URL loads instead.
				if(this.m_currentMessage.message != null && this.m_currentMessage.message.length() >= 5)
				{
					//Alles gut, wir haben Content geholt!
					showContent(_strContent);
				}
				else
				{
					m_handler.post(new Runnable()
					{
						@Override
						public void run()
						{
							m_bttnShowOriginal.setVisibility(View.GONE);
							if(!m_fOriginalFeedIsShown)
								m_bttnShowOriginal.performClick();
						}
					});
				}
			}
			else
			{
				dismissProgressAnimAsync();
				// Element 0 of the returned array is used as the dialog title and element 1 as its
				// message.
				String[] strError = David.getNetworkError().getNetworkErrorMessage(_nErrorCode, _nHttpResponseCode);
				m_strDSTitle = strError[0];
				m_strDSMessage = strError[1];
				// Network errors are not fatal: the dialog is shown but this activity stays open.
				m_fDSIsFatalError = false;
				showMessageAndFinishActivity();
			}
		}
	}
	
	
	/************************/
	// Private methods
	/************************/
	private void createMailActionGetContent()
	{
		// The action is created lazily once and then reused. stopNetworking(true) clears it, so
		// the next call builds a fresh one configured for an RSS feed.
		if(m_msgActionGetContent == null)
		{
			ClemoOptions clemoOptions = new ClemoOptions();
			clemoOptions.setOptionsRssFeed();
			this.m_msgActionGetContent = new MsgActionGetContent(m_settings, this,clemoOptions);
		}
	}

	/**
	 * Runs on the UI thread via the handler. For non-HTML entries, "\r\n" is replaced first so
	 * that a Windows line end yields one break rather than two; lone "\r" is then dropped and "\n"
	 * becomes a break. For example, "a\r\nb\rc" becomes "a<br>bc". The result is loaded as UTF-8
	 * HTML with no base URL.
	 */
	private void showContent(final String _strContent)
	{
		m_handler.post(new Runnable()
		{
			@Override
			public void run()
			{
				String strContent = _strContent;
				if(!m_currentMessage.isHTML)
					strContent = strContent.replaceAll("\r\n","<br>").replaceAll("\r","").replaceAll("\n","<br>");
				
				m_webview.clearView();
				m_webview.loadDataWithBaseURL(null,strContent,"text/html","utf-8",null);
			}
		});
	}
	
	/**
	 * The async variants post to the UI handler, so they can be called from any thread.
	 */
	private void showProgressAnimAsync()
	{
		Logger.enter();
		this.m_handler.post(new Runnable()
		{
			@Override
			public void run()
			{
				showProgressAnim();
			}
		});
	}

	private void showProgressAnim()
	{
		Logger.enter();
		this.m_ivProgress.setVisibility(View.VISIBLE);
		this.m_ivProgress.startAnimation(this.m_rAnim);
	}

	private void dismissProgressAnimAsync()
	{
		Logger.enter();
		this.m_handler.post(new Runnable()
			{
				@Override
				public void run()
				{
					dismissProgressAnim();
				}
			});
	}

	private void dismissProgressAnim()
	{
		Logger.enter();
		// The null check covers calls made before onCreate has created the image. For example, a
		// failed getMessage calls showMessageAndFinishActivity, which posts a dismiss while
		// m_ivProgress is still null.
		if(this.m_ivProgress != null)
		{
			this.m_ivProgress.setVisibility(View.GONE);
			this.m_ivProgress.setAnimation(null);
		}
	}

	/**
	 * Stops loading but keeps the fetch action, then sets the result with the return intent; that
	 * intent is still null if onCreate never reached its creation.
	 */
	private void finishUpActivity(int _resultCode)
	{
		//Raus hier, unser Ziel ist erreicht!
		stopNetworking(false);
		
		setResult(_resultCode, this.m_returnDataIntent);
		
		finish();
	}
	
	/**
	 * Passing true also drops the fetch action, so the next content request starts with a new one.
	 */
	private void stopNetworking(boolean _fResetActionsToNull)
	{
		Logger.enter();
		
		if(this.m_webview != null)
			this.m_webview.stopLoading();
		
		if(this.m_msgActionGetContent != null)
			this.m_msgActionGetContent.stopNetworking();
		
		if(_fResetActionsToNull)
			this.m_msgActionGetContent = null;
	}
	
	private void setButtons()
	{
		Logger.enter();
		//Bild-Zoom-Buttons einstellen!
		m_bttnZoomIn = (ImageButton)findViewById(R.id.bttnZoomIn);
		m_bttnZoomOut = (ImageButton)findViewById(R.id.bttnZoomOut);
		m_bttnShowOriginal = (ImageButton)findViewById(R.id.bttnShowOriginal);
		
		// Each click clears the WebView and starts the progress image, then switches mode
		// according to m_fOriginalFeedIsShown.
		m_bttnShowOriginal.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View _v)
			{
				Logger.enter();
				
				m_webview.clearView();
				
				StaticMethods.disableEnableButton(m_bttnShowOriginal);
				showProgressAnim();
				
				if(m_fOriginalFeedIsShown)
				{
					// Returning to content: the fetch action is discarded, the single-column
					// layout without zoom controls is restored, and the text is shown or
					// re-fetched using the same test as onCreate.
					stopNetworking(true);
					m_webview.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
					m_webview.getSettings().setBuiltInZoomControls(false);
					m_webview.getSettings().setUseWideViewPort(false);
					
					m_bttnShowOriginal.setImageResource(R.drawable.bttn_icon_original);
					m_fOriginalFeedIsShown = false;
					
					//Check, ob der Content des Eintrags schon geladen worden ist!
					if((m_currentMessage.message == null) || (m_currentMessage.message.length() <= 5) || !m_currentMessage.tMinSRValues.isViewed())
					{
						createMailActionGetContent();
						if(!m_msgActionGetContent.m_fRunning)
							m_msgActionGetContent.updateContent(m_currentMessage);
					}
					else
						showContent(m_currentMessage.message);
				}
				else
				{
					stopNetworking(false);
					
					m_bttnShowOriginal.setImageResource(R.drawable.bttn_icon_inhalt);
					m_fOriginalFeedIsShown = true;
					
					//Link laden!
					if(TextUtils.isEmpty(m_currentMessage.RSSFeedURL))
						StaticMethods.showToast(getApplicationContext(), m_handler, "Für diesen Eintrag wurde leider kein Link übermittelt.", Toast.LENGTH_SHORT);
					else
					{
						// The link view turns on built-in zoom controls, a wide viewport and
						// narrow columns, which the content branch turns off again.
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
	 * Uses a default title when none is set and starts the dialog activity from a new thread. A
	 * fatal error starts it with request code 2, and this activity then finishes right away with
	 * RESULT_CANCELED; a non-fatal error only shows the dialog.
	 */
	private void showMessageAndFinishActivity()
	{
		Logger.enter();
		
		if(m_strDSTitle == null || m_strDSTitle.length() <= 0)
			m_strDSTitle = "david®";
		
		//Erstmal Progressanimation ausblenden!
		dismissProgressAnimAsync();
		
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
					if(m_fDSIsFatalError)
						startActivityForResult(intent, 2);
					else
						startActivity(intent);
				}
				catch (Exception _e)
				{
					Logger.e("Ausnahme 048_0001: ", _e);
				}
			}
		};
		thread.start();
		
		if(m_fDSIsFatalError)
			finishUpActivity(Activity.RESULT_CANCELED);
	}

	/**
	 * Requires the CurrentMessageSRPos extra to be 0 or more and the from-path extra to be
	 * present. With a non-empty file name it looks the entry up by name, otherwise by position. It
	 * returns true only after a non-null message has been assigned.
	 */
	private boolean getMessage()
	{
		boolean fResult = false;

		Intent tickerViewIntent = getIntent();
		if(tickerViewIntent == null)
		{
			Logger.e("Intent war null!!!");
		}
		else
		{
			int nSRPos = tickerViewIntent.getIntExtra("CurrentMessageSRPos", -1);
			if(nSRPos < 0)
			{
				Logger.e("Kein SRPos-Value im StartIntent!!!");
			}
			else
			{
				this.m_strFromPath = tickerViewIntent.getStringExtra("INTENT_EXTRA_NAME_FROM_PATH");
				if(this.m_strFromPath == null)
				{
					Logger.e("Kein fromPath-Value im StartIntent!!!");
				}
				else
				{
					if(tickerViewIntent.hasExtra("CurrentMessageFileName"))
						this.m_strFileName = tickerViewIntent.getStringExtra("CurrentMessageFileName");
					
					RO<Message> ro_message = null;
					if(TextUtils.isEmpty(this.m_strFileName))
					{
						Logger.e("Kein fileName-Value im StartIntent!!!");
						ro_message = this.m_dbOperations.getMessageFromDb(nSRPos, this.m_strFromPath, this.m_settings.ID);
					}
					else
					{
						ro_message = this.m_dbOperations.getMessageFromDb(this.m_strFileName, this.m_strFromPath,this.m_settings.ID);
					}

					// A failed lookup retries right away by recursion with no delay. Starting at
					// m_nTryCount 0, the attempts run while the count goes from 0 to 10, which
					// makes 11 lookups in all. After that the fatal message is set in English when
					// the language is "eng" and in German otherwise.
					if(!ro_message.ok || ro_message.getObject() == null)
					{
						if(this.m_nTryCount < 10)
						{
							this.m_nTryCount++;
							Logger.w("Neuer Versuch, die Nachricht aus der DB zu holen: "+this.m_nTryCount);
							// The recursive call's result becomes this call's result.
							fResult = getMessage();
						}
						else
						{
							// Show error message!
							m_strDSTitle = "david®";
							Logger.e("FEHLER # "+ro_message.getCode()+" Meldung: "+ro_message.getMessage());
							if(this.m_settings.language.equalsIgnoreCase("eng"))
								m_strDSMessage = "The selected message is not in the database anymore or is being updated. Please open the message again.";
							else
								m_strDSMessage = "Die ausgewählte Nachricht ist nicht mehr in der Datenbasis oder wird gerade aktualisiert. Bitte öffnen Sie die Nachricht erneut.";
							
							m_fDSIsFatalError = true;
							showMessageAndFinishActivity();
						}
					}
					else
					{
						this.m_currentMessage = ro_message.getObject();
						fResult = true;
					}
				}
			}
		}

		return fResult;
	}

	private class MyWebViewClientClass extends WebViewClient
	{
		/**
		 * Always returns true, so the WebView never navigates by itself; any URL not handled below
		 * is loaded explicitly through loadUrl.
		 */
		@Override
		public boolean shouldOverrideUrlLoading(WebView _webview, String _strUrl)
		{
			Logger.enter();

			boolean fReturnValue = false;

			// Test for Telephone link
			if(_strUrl.startsWith("wtai://wp/"))
			{
				if(_strUrl.startsWith("wtai://wp/mc;"))
				{
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("tel:" + _strUrl.substring("wtai://wp/mc;".length())));
					startActivity(intent);
					fReturnValue = true;
				}

				// Ignore if wtai://wp/sd;
				else if(_strUrl.startsWith("wtai://wp/sd;"))
				{
					fReturnValue = true;
				}

				// Ignore wtai://wp/ap;
				else if(_strUrl.startsWith("wtai://wp/ap;"))
				{
					fReturnValue = true;
				}
			}
			else if(_strUrl.startsWith("mailto:"))
			{
				// Mailto Url, create intent for NewMessageView Activity, send
				// URL (mail address) to NewMessageView Activity as EXTRA with the
				// name "AddressTo"
				Intent intent = new Intent();
				intent.setClassName(David.m_theApplicationContext, NewMessageView.class.getName());
				intent.putExtra("Action", globals.eRequestedActions.NEW_EMAIL.ordinal());
					// Removes "mailto:" and everything from the first "?", so
					// "mailto:name?subject=x" passes "name" as the address.
					intent.putExtra("AddressTo", _strUrl.replace("mailto:", "").replaceFirst("\\?.*", ""));
				intent.putExtra("INTENT_EXTRA_NAME_FROM_PATH", m_strFromPath);
					startActivityForResult(intent, 7);

				fReturnValue = true;
			}
			else if(_strUrl.startsWith("geo:"))
			{
				// geo: and tel: links are swallowed without opening anything.
				fReturnValue = true;
			}
			else if(_strUrl.startsWith("tel:"))
			{
				fReturnValue = true;
			}

			if(!fReturnValue)
				_webview.loadUrl(_strUrl);

			return true;
		}

		@Override
		public void onPageStarted(WebView _view, String _strUrl, Bitmap _bmFavicon)
		{
			Logger.v("Started loading " + _strUrl);
			showProgressAnimAsync();
		}

		/**
		 * Hides the image directly, since this callback runs on the UI thread. Only the message is
		 * set here, so the dialog reuses whatever title and fatal flag an earlier error left
		 * behind, and falls back to the default title when the title is empty.
		 */
		@Override
		public void onReceivedError(WebView _webview, int _nWebViewErrorCode, String _strDescription, String _strFailingUrl)
		{
			Logger.enter();
			
			dismissProgressAnim();
			
			if(m_settings.language.equalsIgnoreCase("eng"))
				m_strDSMessage = "The following error occured while loading the page:\n" + _strDescription + "\n";
			else
				m_strDSMessage = "Beim Laden der Seite ist der folgende Fehler augetreten:\n" + _strDescription + "\n";

			showMessageAndFinishActivity();
		}

		@Override
		public void onPageFinished(WebView _view, String _strUrl)
		{
			Logger.enter();
			
			dismissProgressAnimAsync();
		}

	}

	private class MyWebChromeClientClass extends WebChromeClient
	{
		@Override
		public void onProgressChanged(WebView _view, int _newProgress)
		{
			Logger.v("Progress: "+_newProgress);
			
			// At 100 percent the image is hidden directly, in addition to the onPageFinished path.
			if(_newProgress == 100)
				dismissProgressAnim();
		}

		// Dialog on Javascript Alert
		@Override
		public boolean onJsAlert(WebView _webview, String _strUrl, String _strMessage, final JsResult _jsResult)
		{
			// Returning true suppresses the WebView's own alert. The dialog cannot be cancelled,
			// so only OK resolves the JsResult.
			Logger.enter();
			new AlertDialog.Builder(TickerView.this)
				.setTitle(" david®")
				.setMessage(_strMessage)
				.setPositiveButton(android.R.string.ok,
						new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface _dialog, int _whichButton)
							{
								_jsResult.confirm();
							}
						}
				).setCancelable(false).create().show();
			
			dismissProgressAnimAsync();
			return true;
		}

		// Dialog on Javascript Confirms
		@Override
		public boolean onJsConfirm(WebView _view, String _strUrl, String _strTexte, final JsResult _jsResult)
		{
			Logger.enter();

			String strTitle = "";
			String strOkButtonText = "";
			String strCancelButtonText = "";
			String strMessage = "";
			// Confirm text with "|" separators is split into parts. With 4 or more parts the first
			// four are read as title|ok|cancel|message. With fewer, the first part is the title
			// and the second the message, and the standard buttons are used. For example, "T|M"
			// gives title T and message M. split drops trailing empty parts, so "T|" gives only a
			// title. Text without "|" becomes the message, with the URL as the title.
			if ((_strTexte == null) || (_strTexte.length() <= 0))
			{
				if (_strUrl != null)
					strTitle = _strUrl;

				strOkButtonText = "OK";
				if(m_settings.language.equalsIgnoreCase("eng"))
					strCancelButtonText = "Cancel";
				else
					strCancelButtonText = "Abbrechen";

				strMessage = "";
			}
			else
			{
				if(!_strTexte.contains("|"))
				{
					if (_strUrl != null)
						strTitle = _strUrl;

					strOkButtonText = "OK";
					if(m_settings.language.equalsIgnoreCase("eng"))
						strCancelButtonText = "Cancel";
					else
						strCancelButtonText = "Abbrechen";

					strMessage = _strTexte;
				}
				else
				{
					String[] strTexte = _strTexte.split("\\|");

					if (strTexte.length < 4)
					{
						strTitle = strTexte.length > 0 ? strTexte[0] : "";
						strOkButtonText = "OK";
						if(m_settings.language.equalsIgnoreCase("eng"))
							strCancelButtonText = "Cancel";
						else
							strCancelButtonText = "Abbrechen";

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
			}

			AlertDialog.Builder adb = new AlertDialog.Builder(TickerView.this);
			adb.setTitle(strTitle);
			adb.setPositiveButton(strOkButtonText, new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface _dialog, int _which)
					{
						_jsResult.confirm();
					}
				}
			);
			adb.setNegativeButton(strCancelButtonText, new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface _dialog, int _which)
					{
						_jsResult.cancel();
					}
				}
			);
			// Back or outside-cancel counts as Cancel, so the JsResult is always resolved.
			adb.setOnCancelListener(new DialogInterface.OnCancelListener()
				{
					@Override
					public void onCancel(DialogInterface _dialog)
					{
						_jsResult.cancel();
					}
				}
			);
			adb.setMessage(strMessage);
			adb.create();
			adb.show();

			return true;
		}
	}

}
// END class TickerView
