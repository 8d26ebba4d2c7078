/*
 * Hosts a WebView that loads the URL passed in the intent and mirrors the loaded page's toolbar
 * into four native buttons at the top right. It also routes load, authentication and page-title
 * failures into a separate message dialog activity. When a page reaches full progress, a chain of
 * javascript: calls asks the page for its name, its start-page flag and its toolbar items. The
 * answers come back through MyJavaScriptInterfaceClass and are posted to m_handler, which ends in
 * updateTopBarButtons. The WebView client, the Chrome client and the key and button handlers share
 * the error fields and the m_eViewState field. The states MESSAGE_LIST and FOLDERS_NATIVE make
 * most page callbacks do nothing.
 */
package com.Renrivo.android.david;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.webkit.HttpAuthHandler;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;

import com.Renrivo.android.Helpers.ButtonProperties;
import com.Renrivo.android.Helpers.Logger;
import com.Renrivo.android.Helpers.StaticMethods;
import com.Renrivo.android.Helpers.StaticMethodsLocal;
import com.Renrivo.android.Helpers.TitleTextView;
import com.Renrivo.android.MessageDialog.MessageDialogActivity;
import com.Renrivo.android.basis.Settings;
import com.google.analytics.tracking.android.EasyTracker;

import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

public class WebContentView extends Activity 
{
  private String m_strVersionNumber;

  /**
   * Set in onCreate; stopNetworking, getUrl, doToolbarButtonAction and the top-left click handler
   * check it for null.
   */
  private WebView m_webview = null;
  /**
   * Created during field initialisation, so it binds to the looper of the thread that builds the
   * activity (the main thread). Every Runnable posted here therefore runs on the UI thread.
   */
  private Handler m_handler = new Handler();
  
  /**
   * When true, the message dialog is started with startActivityForResult and request code 2
   * instead of startActivity. Each handleError overload that fills the message sets it to false.
   */
  private boolean m_fDSIsFatalError = false;
  /**
   * Message text and title handed to the message dialog activity; filled by the error paths and
   * read by showMessageAndFinishActivity.
   */
  private String  m_strDSMessage    = "";
  private String  m_strDSTitle      = "";
  
  /**
   * Zero means no WebView error is pending. onReceivedError stores the WebView's error code here,
   * and onReceivedTitle stores 1. handleError reports while it is nonzero, and
   * showMessageAndFinishActivity, the back key and the top-left click reset it to 0.
   */
  private int m_nWebViewErrorCode = 0;
  
  private TitleTextView m_ttvViewTitle = null;
  private ImageView m_ivTopLeftBack = null;
  private Button m_bttnViewTopLeftOverlay = null;
  /**
   * Holds the four top-right buttons in layout order; a button's position here is the index stored
   * in its ButtonProperties tag and passed to the page's doToolbarAction.
   */
  private List<Button> m_bttnlTopRight = new ArrayList<Button>();
  private ImageView m_ivProgress = null;
  
  private RotateAnimation m_rAnim = null;
       
  /**
   * Title shown in the top bar; starts as a language-dependent default and is replaced by the name
   * the page reports through getPageName.
   */
  private String m_strPageName = "";
  private boolean m_fIsStartPage = false;
  /**
   * Pipe-separated toolbar description reported by the page, for example "btnSave|btnDelete";
   * parsed by updateTopBarButtons.
   */
  private String m_strToolbarItems = "";
  
  /**
   * Set when this client stops a load on purpose, either to reload with ownapp=1 or to hand the
   * URL to another app. It keeps onReceivedTitle from treating that stopped page as a failed load.
   */
  private boolean m_fStoppedLoading = false;
  
  /**
   * Guards showProgressAnim so a running rotation is not restarted on every resource load.
   */
  private boolean m_fProgressDialogShown = false;
  
  private Settings m_settings = null;
  
  /**
   * In this class the field is only assigned WEBVIEW or INBOX_FAKE, through switchToWebview. The
   * checks for MESSAGE_LIST and FOLDERS_NATIVE make the page callbacks ignore events in those
   * states.
   */
  private globals.eViewStates m_eViewState = globals.eViewStates.WEBVIEW;
  
  /**
   * Marks that a message was prepared by the non-WebView error paths; together with
   * m_nWebViewErrorCode it gates handleError().
   */
  private boolean m_fErrorToShow = false;
  
  /**
   * While true, the next .htm resource load seen in onLoadResource is stopped and the flag is
   * cleared.
   */
  private boolean m_fBackToInboxFromFake = false;
  
  /**
   * URL fragment compared, lower-cased, against the stripped current URL by the top-left click
   * handler; a match finishes the activity instead of going back in page history.
   */
  private String m_strFinishUpOnString = "";
  
  /** Called when the activity is first created. */
  @Override
  public void onCreate(Bundle _savedInstanceState) 
  {
  	Logger.enter();
  	
    super.onCreate(_savedInstanceState);
    StaticMethodsLocal.setWindowFeatures(this);
    setContentView(R.layout.web_content_view);
    
    
    Intent intent = getIntent();
    
    // The URL extra is dereferenced right away by toLowerCase below, so the caller has to supply
    // it.
    String strUrl = intent.getStringExtra("INTENT_EXTRA_NAME_URL");
    m_strFinishUpOnString = intent.getStringExtra("INTENT_EXTRA_NAME_FINISH_UP_ON_STRING");        

    m_settings = StaticMethodsLocal.getGlobalSettings();
    
    m_ttvViewTitle = (TitleTextView)this.findViewById(R.id.ttvViewTitle);
    m_ivTopLeftBack = (ImageView)this.findViewById(R.id.ivTopLeftBack);
    m_ivProgress = (ImageView)this.findViewById(R.id.ivProgress);
    
    
    // The bitmap is decoded only to read its size, which sets the rotation pivot.
    InputStream isProgress = getResources().openRawResource(R.drawable.progress);
    Bitmap bmProgress = BitmapFactory.decodeStream(isProgress);
    try
    {
      // A failed close is ignored because the bitmap has already been decoded.
      isProgress.close();
    }
    catch (IOException _e)
    {
    }
    // The pivot is given in absolute pixels at the bitmap's centre; a 48 by 48 image rotates about
    // 24,24, and integer division puts a 47-pixel width at 23.
    m_rAnim = new RotateAnimation(0.0f, 360.0f, bmProgress.getWidth() / 2, bmProgress.getHeight() / 2);
    
    m_rAnim.setInterpolator(new LinearInterpolator());
    // How long the animation should take place.
    m_rAnim.setDuration(1000);
    // Set the start time to zero, so the animation starts immediately.
    m_rAnim.setStartTime(0);
    // repeat ever
    m_rAnim.setRepeatCount(Animation.INFINITE);
    // repeat mode
    m_rAnim.setRepeatMode(Animation.RESTART);
    
    // The spinner is shown before the first load starts; onPageFinished or onProgressChanged at
    // 100 hides it.
    showProgressAnim();
    
    m_bttnViewTopLeftOverlay = (Button)this.findViewById(R.id.bttnViewTopLeftOverlay);
    // The overlay stays hidden, but the back key in WEBVIEW state runs this same listener through
    // performClick.
    m_bttnViewTopLeftOverlay.setOnClickListener(new TopLeftButtonOnClickListenerClass());
    m_bttnViewTopLeftOverlay.setVisibility(View.GONE);
    

    m_bttnlTopRight.add((Button)this.findViewById(R.id.bttnTopRight_0));
    m_bttnlTopRight.add((Button)this.findViewById(R.id.bttnTopRight_1));
    m_bttnlTopRight.add((Button)this.findViewById(R.id.bttnTopRight_2));
    m_bttnlTopRight.add((Button)this.findViewById(R.id.bttnTopRight_3));
    
    // One listener class serves all four buttons; each button's tag records its index 0 to 3 so
    // the listener knows which toolbar action to send.
    for (int i = 0; i < m_bttnlTopRight.size(); i++)
    {
      m_bttnlTopRight.get(i).setOnClickListener(new TopRightButtonOnClickListenerClass());
      m_bttnlTopRight.get(i).setTag(new ButtonProperties(i));
    }
    
    
    
    
    m_webview = (WebView)this.findViewById(R.id.wvBody);

    // JavaScript is required because toolbar actions, history navigation and the page-info
    // handshake all run through javascript: URLs.
    m_webview.getSettings().setJavaScriptEnabled(true);
    m_webview.getSettings().setSavePassword(false);
    m_webview.setWebChromeClient(new MyWebChromeClientClass());
    m_webview.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
    
    // A URL containing the archive.ini edit path opens in INBOX_FAKE state. In that state the back
    // key finishes the activity, the back arrow is hidden, and onPageStarted watches for a return
    // to the inbox page.
    if (strUrl.toLowerCase().contains("(editini)/archive.ini"))
    {
      switchToWebview(globals.eViewStates.INBOX_FAKE);
    }
    else
    {
      switchToWebview(globals.eViewStates.WEBVIEW);
    }
    
    
    m_webview.setScrollbarFadingEnabled(true);
    
    
    // The name registered here is the object that the injected javascript: URLs call back, for
    // example window.MyJavaScriptInterface.getPageName(...).
    m_webview.addJavascriptInterface(new MyJavaScriptInterfaceClass(), "MyJavaScriptInterface");
    
    m_webview.setWebViewClient(new MyWebViewClientClass());
    
    // The settings language picks the default title: "eng" gives the English text, anything else
    // the German one.
    if (m_settings.language.equalsIgnoreCase("eng"))
    {
      m_strPageName = "In";
    }
    else
    {
      m_strPageName = "Eingang";
    }
    
    m_ttvViewTitle.setText(m_strPageName);
    
    // m_strToolbarItems is still empty here, so this only resets and hides the buttons.
    // resetTopBarButtons also re-enables them, which is why disableTopBarButtons follows, keeping
    // them disabled until the page reports its toolbar.
    updateTopBarButtons();
    
    m_webview.clearView();
    disableTopBarButtons();
    
    m_webview.loadUrl(strUrl);
    
  }
  
  
  @Override
  public void onStart()
  {
    super.onStart();
    
    // Paired with David.removeActivity in onStop, and the analytics start with the analytics stop.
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
  	
    super.onDestroy();
    
    // Stops any load still running so WebView callbacks don't act on a destroyed activity.
    if (m_webview != null)
    {
      m_webview.stopLoading();
    }
  }    
  
  
  @Override
  public boolean onKeyDown(int _keyCode, KeyEvent _event) 
  {
  	// Returning true consumes the key; the default branches set it to false so the key is left
  	// unhandled here.
  	boolean fHandled = true;
    
  	Logger.enter();
    Logger.d("Key pressed: " + _event.getDisplayLabel());

    switch(_keyCode)
    {

      // The search key is consumed without any action.
      case KeyEvent.KEYCODE_SEARCH:
      {
        break;
      }
      case KeyEvent.KEYCODE_BACK:
      {
        // Pending error state is cleared first, so leaving a page by the back key does not show an
        // error that arrives for the aborted load.
        m_nWebViewErrorCode = 0;
        m_fErrorToShow = false;

        switch(m_eViewState)
        {

          case WEBVIEW:
          {
            // In WEBVIEW state the back key does what the top-left button does: it finishes on the
            // finish-up URL and otherwise calls the page's historyback().
            m_bttnViewTopLeftOverlay.performClick();
            break;
          }
          
          case INBOX_FAKE:
          {
            finishUpActivity();
            break;
          }
          
          default:
          {
            fHandled = false;
            break;
          }
            
        }
        
        break;
      }
        
      default:
      {
        fHandled = false;
        break;
      }
        
    }
      
    return fHandled;
  }
  
  
  /**
   * The handleErrorAsync overloads post the matching handleError to m_handler, so the dialog path
   * runs on the UI thread even when the caller is on another thread.
   */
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
  
  
  private void handleErrorAsync(final String _strMessageKey)
  {
    m_handler.post(new Runnable() 
    {
      public void run()
      {
        handleError(_strMessageKey);
      }
    });
  }
  
  
  /**
   * Builds the dialog text from a network error code. Code 13 is treated as a cancelled request
   * and shows nothing, and -2 is only logged. For any other code, a one-element message array gets
   * the default title and a two-element array is split into title and message. Other array lengths
   * return without showing anything.
   */
  private void handleError(int _nErrorCode, int _nHttpResponseCode)
  {
    String[] straErrorMessage = null;
    
    if (_nErrorCode == 13)
    {
      // Nix tun, Netzwerkauftrag wurde abgebrochen
      Logger.d("Abbruch!");
    }
    else
    {
      // The message lookup runs before the -2 check, so it is made even for that code.
      straErrorMessage = David.getNetworkError().getNetworkErrorMessage(_nErrorCode, _nHttpResponseCode);
    
      if (_nErrorCode != -2)
      {
        m_fErrorToShow = true;
        Logger.e("_nErrorCode: " + David.getNetworkError().getNetworkErrorCodeName(_nErrorCode) + " _nHttpResponseCode: " + String.valueOf(_nHttpResponseCode));
      
        if (straErrorMessage.length == 1)
        {
          m_strDSTitle = "david®";
          // A trailing newline is appended to every message built here; for example the array
          // {"Timeout"} becomes title "david®" and message "Timeout\n".
          m_strDSMessage = straErrorMessage[0] + "\n";
        }
        else if (straErrorMessage.length == 2)
        {
          m_strDSTitle = straErrorMessage[0];
          m_strDSMessage = straErrorMessage[1] + "\n";
        }
        else
        {
          // Das sollte nie passieren
          return;
        }
      
        m_fDSIsFatalError = false;
        
        handleError();
      }
      else
      {
        Logger.e("Warum wurde die Methode aufgerufen, obwohl (_nErrorCode == CONNECTION_OK) ist?");
      }
    }
  }
  
  /**
   * Same title and message layout as the code-based overload, but the text comes from the language
   * parser under the given key. The flag is set before the length check, so an unexpected array
   * length leaves m_fErrorToShow true with the old message.
   */
  private void handleError(String _strMessageKey)
  {
    String[] straErrorMessage = null;
    
    m_fErrorToShow = true;
    
    straErrorMessage = David.getLangParser().getTextArray(_strMessageKey);
    
    if (straErrorMessage.length == 1)
    {
      m_strDSTitle = "david®";
      m_strDSMessage = straErrorMessage[0] + "\n";
    }
    else if (straErrorMessage.length == 2)
    {
      m_strDSTitle = straErrorMessage[0];
      m_strDSMessage = straErrorMessage[1] + "\n";
    }
    else
    {
      // Das sollte nie passieren
      return;
    }
  
    m_fDSIsFatalError = false;
    
    handleError();
  }
  
  /**
   * Shows the dialog only while either error marker is set; clearing both beforehand, as the back
   * key and top-left click do, suppresses a pending report.
   */
  private void handleError()
  {
  	Logger.enter();
  	
    if (m_fErrorToShow || m_nWebViewErrorCode != 0)
    {
      showMessageAndFinishActivity();
    }
  }
  
  
  /**
   * Clears both error markers first, so a later handleError() call with no new error shows
   * nothing. This method itself does not call finish(); it only hides the spinner and starts the
   * message dialog activity.
   */
  private void showMessageAndFinishActivity() 
  {
  	Logger.enter();
  	
    Thread thread = null;

    m_nWebViewErrorCode = 0;
    m_fErrorToShow = false;
    
    // A null or empty title falls back to the default, which covers the WebView error paths that
    // set only the message.
    if ((m_strDSTitle == null) || (m_strDSTitle.length() <= 0))
    {
      m_strDSTitle = "david®";
    }
    
    dismissProgressAnim();

    

    final Intent intent = new Intent();
    intent.setClassName(getApplicationContext(), MessageDialogActivity.class.getName());
    intent.putExtra("STR_INTENT_EXTRA_MESSAGE", m_strDSMessage);
    intent.putExtra("IntentTitel", m_strDSTitle);
    intent.putExtra("LEFT_ICON_ID", android.R.drawable.ic_dialog_alert);

    // The dialog is started from a new thread, and any exception from the start is logged instead
    // of propagating.
    thread = new Thread()
    {
      public void run() 
      {
        try 
        {
          if (m_fDSIsFatalError)
          {
            startActivityForResult(intent, 2);
          }
          else
          {
            startActivity(intent);
          }
        } 
        catch (Exception _e) 
        {
          Logger.e("Ausnahme 050_0001: ", _e);
        }
      }
    };
    
    thread.start();
  }

  
  /**
   * Used from the button click path so the spinner appears through the handler queue.
   */
  protected void showProgressAnimAsync()
  {
    m_handler.post(new Runnable() 
    {
      public void run()
      {
        showProgressAnim();
      }
    });
  }

  
  private void showProgressAnim()
  {
  	Logger.enter();
  	
    // The flag keeps a repeated call from restarting the rotation; dismissProgressAnim clears it
    // so the next call starts it again.
    if (m_fProgressDialogShown == false)
    {
      m_fProgressDialogShown = true;
      m_ivProgress.startAnimation(m_rAnim);
      m_ivProgress.setVisibility(View.VISIBLE);
    }
  }

  
  protected void dismissProgressAnimAsync()
  {
    m_handler.post(new Runnable() 
    {
      public void run()
      {
        dismissProgressAnim();
      }
    });
  }

  
  private void dismissProgressAnim()
  {
  	Logger.enter();
  	
    if (m_ivProgress != null)
    {
      // Detaching the animation stops the infinite rotation; hiding alone would leave it attached.
      m_ivProgress.setAnimation(null);
      m_ivProgress.setVisibility(View.GONE);
      m_fProgressDialogShown = false;
    }
  }


  
  
  
  /**
   * Sends the button's index to the page, for example index 2 becomes
   * "javascript:doToolbarAction(2)"; the page decides what the action does.
   */
  private void doToolbarButtonAction(final int _nButtonIndex)
  {
  	Logger.enter();
  	
    if (m_webview != null)
    {
      m_webview.loadUrl("javascript:doToolbarAction(" + _nButtonIndex + ")");
    }
  }
  
  
  
  




  /**
   * Hides the back arrow and overlay, and empties and hides all four buttons and their tag state.
   * It ends by enabling the buttons, so a caller that wants them disabled must disable them
   * afterwards.
   */
  private void resetTopBarButtons()
  {
  	Logger.enter();
  	
    m_ivTopLeftBack.setVisibility(View.INVISIBLE);
    
    m_bttnViewTopLeftOverlay.setVisibility(View.GONE);

    for (int i = 0; i < m_bttnlTopRight.size(); i++)
    {
      Button bttnTmp = m_bttnlTopRight.get(i);

      bttnTmp.setText("");
      bttnTmp.setVisibility(View.GONE);
      
      ((ButtonProperties)bttnTmp.getTag()).clear();
    }
    
    enableTopBarButtons();
  }



  private void disableTopBarButtons()
  {
  	Logger.enter();
  	
    for (int i = 0; i < m_bttnlTopRight.size(); i++)
    {
      m_bttnlTopRight.get(i).setEnabled(false);
    }
  }
  
  

  private void enableTopBarButtons()
  {
  	Logger.enter();
  	
    for (int i = 0; i < m_bttnlTopRight.size(); i++)
    {
      m_bttnlTopRight.get(i).setEnabled(true);
    }
  }
  
  
  /**
   * The JavaScript bridge calls getToolbarItems off the UI thread, so the button rebuild is posted
   * here instead of called directly.
   */
  private void updateTopBarButtonsAsync()
  {
    m_handler.post(new Runnable() 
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
  	
    String[] straToolBarItems = null;

    // Before the server version check has run, or in the native folder view, any toolbar the page
    // reported is dropped and all buttons stay hidden.
    if ((David.m_eServerVersionOkStatus == David.eServerVersionOkStati.NOT_RUN_YET) || (m_eViewState == globals.eViewStates.FOLDERS_NATIVE))
    {
      m_strToolbarItems = "";
    }

    resetTopBarButtons();
    
    if (m_strToolbarItems.length() > 0)
    {
      int nButtonCount = 1;
              
      // "btnSave|btnNew|btnSend" splits into three items for buttons 0 to 2. More than four items
      // are cut to the first four by the loop bound, but nButtonCount keeps the full count.
      // Without a pipe, the whole string goes to button 0.
      if (m_strToolbarItems.contains("|"))
      {
        straToolBarItems = m_strToolbarItems.split("\\|"); 
        nButtonCount = straToolBarItems.length;

        for (int i = 0; (i < straToolBarItems.length && i < m_bttnlTopRight.size()); i++)
        {
          ((ButtonProperties)m_bttnlTopRight.get(i).getTag()).set(straToolBarItems[i]);
        }
      }
      else
      {
        ((ButtonProperties)m_bttnlTopRight.get(0).getTag()).set(m_strToolbarItems);
      }
      
      
      // Backgrounds follow the item count so the group looks joined. One item uses the full shape;
      // two use left and right; three use left, middle and right. Four or more use left, middle,
      // middle and right.
      if (nButtonCount == 1)
      {
        m_bttnlTopRight.get(0).setBackgroundResource(R.drawable.bttn_bg_full);
      }
      else if (nButtonCount == 2)
      {
        m_bttnlTopRight.get(0).setBackgroundResource(R.drawable.bttn_bg_links);
        m_bttnlTopRight.get(1).setBackgroundResource(R.drawable.bttn_bg_rechts);
      }
      else if (nButtonCount == 3 )
      {
        m_bttnlTopRight.get(0).setBackgroundResource(R.drawable.bttn_bg_links);
        m_bttnlTopRight.get(1).setBackgroundResource(R.drawable.bttn_bg_mitte);
        m_bttnlTopRight.get(2).setBackgroundResource(R.drawable.bttn_bg_rechts);
      }
      else
      {
        m_bttnlTopRight.get(0).setBackgroundResource(R.drawable.bttn_bg_links);
        m_bttnlTopRight.get(1).setBackgroundResource(R.drawable.bttn_bg_mitte);
        m_bttnlTopRight.get(2).setBackgroundResource(R.drawable.bttn_bg_mitte);
        m_bttnlTopRight.get(3).setBackgroundResource(R.drawable.bttn_bg_rechts);
      }

      // Whether a button shows depends on the active state its tag got from set(); buttons left
      // empty are hidden.
      for (Button bttnCurrent : m_bttnlTopRight) 
      {
        ButtonProperties buttonProperties = (ButtonProperties)bttnCurrent.getTag();
        
        if (buttonProperties.isActive())
        {
          bttnCurrent.setVisibility(View.VISIBLE);

          int nPadding = (int)getResources().getDimension(R.dimen.text_buttons_left_right_padding);
          
          bttnCurrent.setPadding(nPadding, 0, nPadding, 0);
          
          // Drop-down buttons show their name as text with no icon, and tapping one opens a choice
          // dialog instead of a toolbar action.
          if (buttonProperties.isDropDownButton())
          {
            bttnCurrent.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            bttnCurrent.setText(buttonProperties.getButtonName());
          }
          else
          {
            bttnCurrent.setText("");
            
            // Known button names, matched case-insensitively, get an icon and no text; any other
            // name is shown as plain text.
            if (buttonProperties.getButtonName().equalsIgnoreCase("btnSave"))
            {
              bttnCurrent.setCompoundDrawablesWithIntrinsicBounds(R.drawable.bttn_icon_save, 0, 0, 0);
            }
            else if (buttonProperties.getButtonName().equalsIgnoreCase("btnNew"))
            {
              bttnCurrent.setCompoundDrawablesWithIntrinsicBounds(R.drawable.bttn_icon_new, 0, 0, 0);
            }
            else if (buttonProperties.getButtonName().equalsIgnoreCase("btnSend"))
            {
              float dip = 5f;
              // Five density-independent pixels converted to pixels, for example 10 pixels at
              // density 2.0, taken off the send button's right padding.
              float fSendIconPulloutWorkAround = dip * getResources().getDisplayMetrics().density;
              
              bttnCurrent.setPadding(nPadding, 0, nPadding - (int)fSendIconPulloutWorkAround, 0);
              bttnCurrent.setCompoundDrawablesWithIntrinsicBounds(R.drawable.bttn_icon_send, 0, 0, 0);
            }
            else if (buttonProperties.getButtonName().equalsIgnoreCase("btnEdit"))
            {
              bttnCurrent.setCompoundDrawablesWithIntrinsicBounds(R.drawable.bttn_icon_edit, 0, 0, 0);
            }
            else if (buttonProperties.getButtonName().equalsIgnoreCase("btnDelete"))
            {
              bttnCurrent.setCompoundDrawablesWithIntrinsicBounds(R.drawable.bttn_icon_delete, 0, 0, 0);
            }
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
    
    
    // An empty page name keeps the previous title.
    if (m_strPageName.length() > 0)
    {
      m_ttvViewTitle.setText(m_strPageName);
    }
    
    
    // getUrl never returns null, and stripping the query keeps the path checks below from matching
    // text in parameters.
    String strCurrentUrl = stripUrl(getUrl().toLowerCase());
    
    

    // The back arrow stays hidden in INBOX_FAKE state and on the calendar and web-tree index
    // pages; otherwise it gets the arrow image and background.
    if ((m_eViewState == globals.eViewStates.INBOX_FAKE) || (strCurrentUrl.contains("/cal/ceindex.htm")) || (strCurrentUrl.contains("/serverclient_cewebtree.htm")))
    {
      m_ivTopLeftBack.setVisibility(View.INVISIBLE);
    }
    else
    {
      m_ivTopLeftBack.setImageResource(R.drawable.bttn_icon_arrow);
      m_ivTopLeftBack.setBackgroundResource(R.drawable.bttn_bg_back_arrow);
    }
    
    
  }
  
  
  private String stripUrl(String _strUrl)
  {
  	Logger.enter();
  	
    int nIndex = -1;
    int nIndex1 = _strUrl.indexOf('!');
    int nIndex2 = _strUrl.indexOf('?');
    
    if ((nIndex1 > 0) || (nIndex2 > 0))
    {
      if (nIndex1 < 0)
      {
        nIndex = nIndex2;
      }
      else if (nIndex2 < 0)
      {
        nIndex = nIndex1;
      }
      else if (nIndex1 < nIndex2)
      {
        nIndex = nIndex1;
      }
      else
      {
        nIndex = nIndex2;
      }
    }
    
    if (nIndex > 0)
    {
      _strUrl = _strUrl.substring(0, nIndex);
    }
      
    return _strUrl;
  }

  
  /**
   * Returns an empty string instead of null when there is no WebView or no loaded URL, so callers
   * can lower-case the result directly.
   */
  private String getUrl()
  {
  	Logger.enter();
  	
    String strCurrentUrl = "";
    
    if (m_webview == null)
    {
      strCurrentUrl = "";
    }
    else
    {
      strCurrentUrl = m_webview.getUrl();
    
      if (strCurrentUrl == null)
      {
        strCurrentUrl = "";
      }
    }
    
    return strCurrentUrl;
  }

  
  
  
  private void stopNetworking()
  {
  	Logger.enter();
  	
    if (m_webview != null)
    {
      m_webview.stopLoading();
    }
  }

  
  /**
   * Leaving a non-WEBVIEW state clears the old page content, and the toolbar is disabled until the
   * new page reports its items. In onCreate the field still holds WEBVIEW, so no clear happens
   * there.
   */
  private void switchToWebview(final globals.eViewStates _eViewState)
  {
  	Logger.enter();
  	
    if (m_eViewState != globals.eViewStates.WEBVIEW)
    {
      m_webview.clearView();
    }
    
    disableTopBarButtons();
    
    m_eViewState = _eViewState;

    m_webview.setVisibility(View.VISIBLE);
  }
  
  
  
  private class TopLeftButtonOnClickListenerClass implements View.OnClickListener 
  {
    @Override
    public void onClick(View v) 
    {
    	Logger.enter();
    	
      // Clears pending error state so navigating back does not report an error from the page being
      // left.
      m_nWebViewErrorCode = 0;
      m_fErrorToShow = false;

      String strCurrentUrl = null;

      if (m_webview != null)
      {
        strCurrentUrl = stripUrl(getUrl().toLowerCase());

        // An empty current URL, as before the first page has a URL, makes the click do nothing.
        if (strCurrentUrl.length() > 0)
        {
          // m_strFinishUpOnString comes from an intent extra and is lower-cased here, so the
          // caller is expected to supply it.
          if (strCurrentUrl.contains(m_strFinishUpOnString.toLowerCase()))
          {
            finishUpActivity();
          }
          else
          {
            m_nWebViewErrorCode = 0;
            // Back navigation is delegated to the page's own historyback() function instead of
            // WebView.goBack().
            m_webview.loadUrl("javascript:historyback()");
          }
        }
      }
    }
  }
  
  
  
  private class TopRightButtonOnClickListenerClass implements View.OnClickListener 
  {
    @Override
    public void onClick(View _v) 
    {
      Button bttnPressed = (Button)_v;
      
    	Logger.enter();
    	
      ButtonProperties buttonProperties = (ButtonProperties)bttnPressed.getTag();
      
      if (buttonProperties.isDropDownButton())
      {
        AlertDialog.Builder adb = new AlertDialog.Builder(WebContentView.this);

        adb.setTitle(buttonProperties.getButtonName());
        // No item is preselected (-1); the chosen zero-based position is sent to the page, for
        // example the third entry becomes "javascript:openDropDownIndex(2)".
        adb.setSingleChoiceItems(buttonProperties.getDropDownFields(), -1, new DialogInterface.OnClickListener() 
        {
          @Override
          public void onClick(DialogInterface dialog, int item)
          {
            dialog.cancel();

            m_webview.loadUrl("javascript:openDropDownIndex(" + String.valueOf(item) + ")"); 
          }
        });

        AlertDialog alert = adb.create();
        alert.show();
      }
      else 
      {
        // Only the exact, case-sensitive name "btnSave" shows the spinner before the action is
        // sent; updateTopBarButtons matches the same name without regard to case.
        if (buttonProperties.getButtonName().compareTo("btnSave") == 0)
        {
          showProgressAnimAsync();
        }

        doToolbarButtonAction(buttonProperties.getButtonIndex());
      }
    }
  }

  
  
  
  protected class MyJavaScriptInterfaceClass
  {
    public MyJavaScriptInterfaceClass()
    {
    }

    
    /**
     * First step of the page-info chain started by onProgressChanged. It stores the page name with
     * HTML entities replaced, then asks the page for isStartPage, which in turn asks for
     * getToolbarItems. The WebView is only touched inside the posted Runnable on the UI thread.
     */
    public void getPageName(final String _strPageName)
    {
      Logger.enter();

      if ((m_eViewState != globals.eViewStates.MESSAGE_LIST) && (m_eViewState != globals.eViewStates.FOLDERS_NATIVE))
      {
        m_handler.post(new Runnable()
        {
          public void run()
          {
            m_strPageName = StaticMethods.replaceHtmlChars(_strPageName);
            if (m_strPageName.equals("Konfiguration") || m_strPageName.equals("Configuration"))
            {
              // The configuration page names in either language get a "Server " prefix, for
              // example "Configuration" becomes "Server Configuration".
              m_strPageName = "Server " + m_strPageName;
            }
            m_webview.loadUrl("javascript:window.MyJavaScriptInterface.isStartPage(isStartPage())");
          }
        });
      }
    }

    
    public void isStartPage(final String _strIsStartPage)
    {
      Logger.enter();

      if ((m_eViewState != globals.eViewStates.MESSAGE_LIST) && (m_eViewState != globals.eViewStates.FOLDERS_NATIVE))
      {
        m_handler.post(new Runnable()
        {
          public void run()
          {
            // Any case of "1" means start page; every other string means it is not.
            m_fIsStartPage = _strIsStartPage.equalsIgnoreCase("1");
            
            m_webview.loadUrl("javascript:window.MyJavaScriptInterface.getToolbarItems(getToolbarItems())");
          }
        });
      }
    }


    public void getToolbarItems(final String _strToolbarItems)
    {
      Logger.enter();

      if ((m_eViewState != globals.eViewStates.MESSAGE_LIST) && (m_eViewState != globals.eViewStates.FOLDERS_NATIVE))
      {
        
        // The decoded string is stored here and the button rebuild is posted; the title set by
        // getPageName is also applied by that rebuild.
        m_strToolbarItems = StaticMethods.replaceHtmlChars(_strToolbarItems);

        updateTopBarButtonsAsync();
      }
    }
  }
  
  

  

  private class MyWebViewClientClass extends WebViewClient 
  {
    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler,
            SslError error) 
    {
      // Every certificate error cancels the load, so pages with a certificate problem are not
      // shown.
      handler.cancel();
    }
    
    
    @Override
    public boolean shouldOverrideUrlLoading(WebView _webview, String _strUrl) 
    {
      Intent intent = null;
      
      Logger.enter();
      
      if (_strUrl.startsWith("wtai://wp/"))
      {
        if (_strUrl.startsWith("wtai://wp/mc;"))
        {
          intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("tel:" + _strUrl.substring("wtai://wp/mc;".length())));
          startActivity(intent);
          
          return true;
        }
        else if (_strUrl.startsWith("wtai://wp/sd;") || _strUrl.startsWith("wtai://wp/ap;"))
        {
          return true;
        }
      }
      else if (_strUrl.startsWith("mailto:"))
      {
        intent = new Intent();
        intent.setClassName(David.m_theApplicationContext, NewMessageView.class.getName());
        intent.putExtra("Action", globals.eRequestedActions.NEW_EMAIL.ordinal());
        // The address is the text after "mailto:" up to the first '?', so "mailto:x?subject=y"
        // yields "x"; the new-message screen is started with request code 7.
        intent.putExtra("AddressTo", _strUrl.replace("mailto:", "").replaceFirst("\\?.*", ""));
        intent.putExtra("INTENT_EXTRA_NAME_FROM_PATH", "in");
        startActivityForResult(intent, 7);
          
        return true;
      }
      else if (_strUrl.startsWith("geo:") || _strUrl.startsWith("tel:"))
      {
        // geo: and tel: links are swallowed, not opened.
        return true;
      }
      
      // Every other URL is loaded in this same WebView, and true is returned because the load is
      // handled here.
      _webview.loadUrl(_strUrl);
      
      return true;
    }
    
    
    @Override
    public void onReceivedHttpAuthRequest(WebView _webview, HttpAuthHandler _httpAuthHandler, String _strHost, String _strRealm) 
    {
    	Logger.enter();
    	
      // Only challenges from the configured server host, compared case-insensitively, get the
      // stored credentials; any other host, or a missing host or server setting, is cancelled.
      if ((_strHost == null) || (m_settings.serverIp == null) || !_strHost.equalsIgnoreCase(m_settings.serverIp))
      {
        Logger.e("Authentifizierung fuer fremden Host abgelehnt: " + _strHost);
        _httpAuthHandler.cancel();
        return;
      }
    	
      // The settings credentials are sent only when the WebView allows reusing them for this
      // challenge; otherwise the request is cancelled and a localized failure message is shown.
      if (_httpAuthHandler.useHttpAuthUsernamePassword())
      {
        _httpAuthHandler.proceed(m_settings.userName, m_settings.password);
      }
      else
      {
        Logger.e("Authenifizierung fehlgeschlagen!!!");
        _httpAuthHandler.cancel();

        if (m_settings.language.equalsIgnoreCase("eng"))
        {
          m_strDSMessage = "The authentification failed. Please check your account data.\n";
        }
        else
        {
          m_strDSMessage = "Die Authentifizierung ist fehlgeschlagen. Bitte überprüfen Sie Ihre Kontoangaben.\n";
        }
        m_fErrorToShow = true;
        handleError();
      }
    }
    

    @Override
    public void onReceivedError(WebView _webview, int _nWebViewErrorCode, String _strDescription, String _strFailingUrl) 
    {
    	Logger.enter();
    	
      // In the native states load errors are ignored entirely.
      if ((m_eViewState != globals.eViewStates.MESSAGE_LIST) && (m_eViewState != globals.eViewStates.FOLDERS_NATIVE))
      {
        dismissProgressAnim();

        // The error is recorded and reported only when the stored code isn't negative. WebView
        // error constants are negative, for example a host lookup failure, and
        // showMessageAndFinishActivity resets the code to 0 once it reports.
        if (m_nWebViewErrorCode >= 0)
        {
          m_nWebViewErrorCode = _nWebViewErrorCode;

          if (m_settings.language.equalsIgnoreCase("eng"))
          {
            m_strDSMessage = "The following error occured while loading the page:\n" + _strDescription + "\n";
          }
          else
          {
            m_strDSMessage = "Beim Laden der Seite ist der folgende Fehler augetreten:\n" + _strDescription + "\n";
          }
          handleError();
        }
      }
    }
    
    @Override
    public void onPageStarted(WebView _view, String _strUrl, Bitmap _bmFavicon)
    {
    	Logger.enter();
    	
      Logger.v("Started loading " + _strUrl);
      
      String strUrl = stripUrl(_strUrl);
          
      m_fStoppedLoading = false;
      
      // In INBOX_FAKE state a return to the inbox index finishes the activity. The started URL is
      // decoded and lower-cased, then '!', '?', '&' and the noreload and ownapp markers are
      // removed and spaces become '+'. That result is compared with the inbox URL built from the
      // settings.
      if (m_eViewState == globals.eViewStates.INBOX_FAKE)
      {
        String strReferer;
        String strUrlDecoded = URLDecoder.decode(_strUrl).toLowerCase().replace("!", "").replace("?", "").replace("&", "").replace(' ', '+').replace("noreload=1", "").replace("ownapp=1", "")
        .replace("\tnoreload=0", "").replace("ownapp=0","");

        if (m_settings.ssl)
        {
          strReferer = "https://";
        }
        else
        {
          strReferer = "http://";
        }
        strReferer += m_settings.serverIp;
        strReferer += ":";
        strReferer += String.valueOf(m_settings.port);
        strReferer += "/";
        strReferer += m_settings.getUserArchive();
        strReferer += "/in" + "/ceindex.htm";
        strReferer = strReferer.toLowerCase().replace(' ', '+');

        if (strReferer.equalsIgnoreCase(strUrlDecoded))
        {
          finishUpActivity();
          
          return;
        }
      }
          
      
      
      
      // Applies to http and https URLs outside .apd/ paths; other schemes and .apd/ URLs load
      // unchanged.
      if ((!strUrl.contains(".apd/") && (strUrl.indexOf("http") == 0)))
      {
        if ((_strUrl.toLowerCase().contains("noreload") == false) && (_strUrl.contains(m_settings.serverIp)) && (_strUrl.toLowerCase().contains("ownapp") == false) && (_strUrl.toLowerCase().contains(".gif") == false) && (_strUrl.toLowerCase().contains(".png") == false))
        {
          Logger.d("Reloading page with ownapp=1: " + _strUrl);
          
          // Marks the stop as intentional so onReceivedTitle does not report the aborted page as a
          // failed load.
          m_fStoppedLoading = true;
          m_webview.stopLoading();
 

          if (_strUrl.contains("?"))
          {
            m_webview.loadUrl(_strUrl + "&ownapp=1");
          }
          else
          {
            m_webview.loadUrl(_strUrl + "?ownapp=1");
          }
        }
        else if (!(strUrl.contains(m_settings.serverIp)))
        {
          // Foreign hosts are opened in another app only while no error is pending. The WebView
          // goes back when it can, so it stays on the server page, and a URL no app can handle is
          // silently dropped.
          if ((m_nWebViewErrorCode == 0) && (!m_fErrorToShow))
          {
            m_fStoppedLoading = true;
            _view.stopLoading();
            
            if (m_webview.canGoBack())
            {
              m_webview.goBack();
            }
            
            Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(_strUrl));

            try 
            {
              startActivity(intent);
            }
            catch (ActivityNotFoundException e) 
            {
            }
          }
        }
      }          
    }
    
    @Override
    public void onLoadResource(WebView _view, String _strUrl)
    {
    	Logger.enter();
    	
      Logger.v("Loading " + _strUrl);
      
      String strUrl = stripUrl(_strUrl);
      
      if (!strUrl.contains(".apd/") && (strUrl.indexOf("http") == 0))
      {
        // The archive.ini resource used by the INBOX_FAKE page triggers neither the spinner nor a
        // button change.
        if (strUrl.toLowerCase().contains("archive.ini"))
        {
          // nix tun
        }
        else if (strUrl.contains(".htm"))
        {
          // While the flag is set, the next .htm load is stopped once and the flag is cleared;
          // otherwise a page load disables the toolbar and shows the spinner until the page
          // reports its items again.
          if (m_fBackToInboxFromFake)
          {
            m_webview.stopLoading();
            m_fBackToInboxFromFake = false;
          }
          else
          {
            if ((strUrl.contains(".gif") == false) && (strUrl.contains(".png") == false))
            {
              disableTopBarButtons();
            }

            if ((_strUrl.contains(".gif") == false) && (_strUrl.contains(".png") == false))
            {
              showProgressAnim();
            }


          }
        }
      }
    }

    @Override
    public void onPageFinished(WebView _view, String _strUrl)
    {
    	Logger.enter();
    	
      Logger.v("Finished loading page " + _strUrl);
      
      // Hides the spinner for every finished page outside the native states; onProgressChanged at
      // 100 does the same.
      if ((m_eViewState != globals.eViewStates.MESSAGE_LIST) && (m_eViewState != globals.eViewStates.FOLDERS_NATIVE))
      {
        dismissProgressAnim();
      }
      
      
    }
  }
  
  
  
  private class MyWebChromeClientClass extends WebChromeClient 
  {
    @Override
    public void onReceivedTitle(WebView view, String _strTitle)
    {
      Logger.enter();
    
      if ((m_eViewState != globals.eViewStates.MESSAGE_LIST) && (m_eViewState != globals.eViewStates.FOLDERS_NATIVE))
      {
        // The page title also becomes the activity title, separate from the top-bar title taken
        // from getPageName.
        WebContentView.this.setTitle(_strTitle);

        Logger.d("----- original URL: --- ", m_webview.getOriginalUrl() + " --- " + getUrl());

        // The exact title "David Client Web" marks a good load and clears a pending WebView error.
        if ( (_strTitle != null) && (_strTitle.compareTo("David Client Web") == 0))
        {
          m_nWebViewErrorCode = 0;
        }

        if (m_nWebViewErrorCode >= 0)
        {
          // Any other non-null title, unless this client stopped the load itself, is treated as a
          // failed load. For example, a page titled "Login" sets code 1, stops loading and shows
          // the localized connection or login message.
          if ((_strTitle != null) && (_strTitle.compareTo("David Client Web") != 0) && (m_fStoppedLoading == false)) 
          {
            m_nWebViewErrorCode = 1;
            m_webview.stopLoading();
            if (m_settings.language.equalsIgnoreCase("eng"))
            {
              m_strDSMessage = "The David Web Client page could not be loaded. Please check your internet connection and login data respectively.";
            }
            else
            {
              m_strDSMessage = "Die Seite des David Web Clients konnte nicht geladen werden. Bitte überprüfen Sie die Internetverbindung bzw. Ihre Zugangsdaten.";
            }
            handleError();
          }
        }
      }
    }

    @Override
    public void onProgressChanged(WebView _view, int _newProgress)
    {
      Logger.v("Progress: " + _newProgress);

      
      if ((m_eViewState != globals.eViewStates.MESSAGE_LIST) && (m_eViewState != globals.eViewStates.FOLDERS_NATIVE))
      {
        // Full progress starts the page-info chain: getPageName, then isStartPage, then
        // getToolbarItems, each answered through MyJavaScriptInterface. A failure to inject the
        // script is logged.
        if (_newProgress == 100)
        {
          dismissProgressAnim();

          try
          {
            m_webview.loadUrl("javascript:window.MyJavaScriptInterface.getPageName(getPageName())");
          }
          catch(Exception _e)
          {
            Logger.e(" " + _e.getMessage());
          }
        }
      }
    }
    
    
    
    
    @Override
    public boolean onJsAlert(WebView _webview, String _strUrl, String _strMessage, final JsResult _jsResult) 
    {
      Logger.enter();
    	
      if ((m_eViewState != globals.eViewStates.MESSAGE_LIST) && (m_eViewState != globals.eViewStates.FOLDERS_NATIVE))
      {
        // The alert can't be dismissed with the back key, so the JsResult is confirmed only
        // through the OK button, and the script stays paused until then.
        new AlertDialog.Builder(WebContentView.this)
        .setTitle(" david®")
        .setMessage(_strMessage)
        .setPositiveButton(android.R.string.ok,
            new AlertDialog.OnClickListener() 
            {
              public void onClick(DialogInterface dialog, int which) 
              {
                _jsResult.confirm();
              }
            })
        .setCancelable(false)
        .create()
        .show();

        dismissProgressAnimAsync();
      }

      // Returning true tells the WebView the alert is handled here, so it shows no default dialog.
      return true;
    }
    
    
    @Override
    public boolean onJsConfirm(WebView _view, String _strUrl, String _strTexte, final JsResult _jsResult) 
    {
      String strCancelButtonText;
      String strMessage;
      String strOkButtonText;
      String strTitle;
      
      Logger.enter();
    	
      if ((m_eViewState != globals.eViewStates.MESSAGE_LIST) && (m_eViewState != globals.eViewStates.FOLDERS_NATIVE))
      {
        // An empty text uses the page URL as title, OK plus a localized Cancel as buttons, and an
        // empty message.
        if ((_strTexte == null) || (_strTexte.length() <= 0))
        {
          strTitle = "";
          
          if (_strUrl != null)
          {
            strTitle = _strUrl;
          }
          
          strOkButtonText = "OK";
          
          if (m_settings.language.equalsIgnoreCase("eng"))
          {
            strCancelButtonText = "Cancel";
          }
          else
          {
            strCancelButtonText = "Abbrechen";
          }
          
          strMessage = "";
        }
        else
        {
          // Text without '|' becomes the message under the URL title with default buttons.
          if (_strTexte.contains("|") == false)
          {
            strTitle = "";
            
            if (_strUrl != null)
            {
              strTitle = _strUrl;
            }
            
            strOkButtonText = "OK";
            
            if (m_settings.language.equalsIgnoreCase("eng"))
            {
              strCancelButtonText = "Cancel";
            }
            else
            {
              strCancelButtonText = "Abbrechen";
            }
            
            strMessage = _strTexte;
          }
          else
          {
            String [] strTexte = _strTexte.split("\\|");  
           
            // With '|', fewer than four parts give a title and an optional message with default
            // buttons, for example "Delete|Really?" gives title "Delete" and message "Really?".
            // Four or more parts are read as title, OK text, cancel text and message, for example
            // "Delete|Yes|No|Really?".
            if (strTexte.length < 4)
            {
              strTitle = (strTexte.length > 0) ? strTexte[0] : "";
              strOkButtonText = "OK";
              
              if (m_settings.language.equalsIgnoreCase("eng"))
              {
                strCancelButtonText = "Cancel";
              }
              else
              {
                strCancelButtonText = "Abbrechen";
              }
              
              strMessage = (strTexte.length > 1) ? strTexte[1] : "";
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
       
        AlertDialog.Builder adb = new AlertDialog.Builder(WebContentView.this);
        adb.setTitle(strTitle);
        
        adb.setPositiveButton(strOkButtonText,
            new AlertDialog.OnClickListener() 
            {
               public void onClick(DialogInterface dialog, int which) 
               {
                 _jsResult.confirm();
               }
            });          
        
        adb.setNegativeButton(strCancelButtonText,
            new AlertDialog.OnClickListener() 
            {
               public void onClick(DialogInterface dialog, int which) 
               {
                 _jsResult.cancel();
               }
            });          
          
        // Dismissing the dialog with back also cancels the JsResult, so the script gets false
        // instead of staying paused.
        adb.setOnCancelListener(new DialogInterface.OnCancelListener()
            {
               public void onCancel(DialogInterface dialog)
               {
                 _jsResult.cancel();
               }
            });
        
        adb.setMessage(strMessage);
        adb.create();
        adb.show();  
      }

      return true;
    }
    
  }

  
  /**
   * Hides the spinner and stops loading before finishing, so no further load callbacks act on the
   * closing activity.
   */
  private void finishUpActivity()
  {
  	Logger.enter();
  	
    dismissProgressAnim();
    stopNetworking();
    
    finish();
  }

}
