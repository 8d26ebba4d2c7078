/*
 * Displays one stored fax message. It loads the message record from the local database, using the
 * list position and folder path passed in the start intent, fills the header fields, and shows
 * each page as a GIF image inside a WebView. Pages are fetched one at a time through
 * FaxActionGetContent and written to internal storage under the message's localFileName plus a
 * page number counted from 1; a page already on storage is shown from there. Download and delete
 * results come back through callbackFaxContent and callbackDeleteEntry, which post their view work
 * to m_handler. Reply, reply-all, forward and new-message start NewMessageView, while a successful
 * delete is handed back to the caller in the result intent.
 */
package com.Renrivo.android.david;

import java.io.IOException;
import java.io.InputStream;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Renrivo.android.Helpers.DBOperations;
import com.Renrivo.android.Helpers.InternalFileAccessor;
import com.Renrivo.android.Helpers.Logger;
import com.Renrivo.android.Helpers.StaticMethods;
import com.Renrivo.android.Helpers.StaticMethodsLocal;
import com.Renrivo.android.Helpers.TitleTextView;
import com.Renrivo.android.MessageDialog.MessageDialogActivity;
import com.Renrivo.android.ReturnObjects.RO;
import com.Renrivo.android.ReturnObjects.ROBoolean;
import com.Renrivo.android.basis.Message;
import com.Renrivo.android.basis.Settings;
import com.Renrivo.android.eingangsbuch.FaxActionGetContent;
import com.Renrivo.android.eingangsbuch.MsgActionDeleteEntry;
import com.Renrivo.android.interfaces.ICallbackFaxActionGetContent;
import com.Renrivo.android.interfaces.ICallbackMsgActionDeleteEntry;
import com.google.analytics.tracking.android.EasyTracker;

/**
 * Implements both callback interfaces so FaxActionGetContent and MsgActionDeleteEntry can report
 * back to it; both callbacks treat an error code of -2 as success.
 */
public class FaxView extends Activity implements ICallbackFaxActionGetContent, ICallbackMsgActionDeleteEntry{	
	
	/**
	 * Message being shown; set only by getMessage, and every later step of onCreate and all click
	 * handlers read it without a null check.
	 */
	private Message m_currentMessage = null;
	/**
	 * Reference to this activity for anonymous listeners, where this would mean the listener.
	 */
	private FaxView m_thisFaxView = null;
	private FaxActionGetContent m_faxActionGetContent = null;
	private Settings m_settings = null;
	/**
	 * Created while the activity is constructed, so runnables posted to it run on the UI thread;
	 * callbacks use it to change views.
	 */
	private Handler m_handler = new Handler();
	private WebView m_webview = null;
	private ImageView m_ivProgress = null;
	private RotateAnimation m_rAnim = null;
	private TitleTextView m_ttvViewTitle = null;	
	private Button m_bttnDetails = null;
	private Button m_bttnBack = null;
	private EditText m_etFaxViewFrom = null;
	private EditText m_etFaxViewTo = null;
	private TextView m_tvFaxViewSubject = null;
	private TextView m_tvFaxViewTimeStamp = null;
	/**
	 * Result passed to setResult by finishUpActivity; callbackDeleteEntry fills it with the delete
	 * action and the entry position.
	 */
	private Intent m_returnDataIntent = null;
	private ImageButton m_bttnDelete = null;
	private ImageButton m_bttnActions = null;	
	private ImageButton m_bttnNew = null;
	private DialogInterface.OnClickListener m_oclDelete = null;
	private MsgActionDeleteEntry m_msgActionDeleteEntry;
	/**
	 * Error state filled in before showMessageAndFinishActivity is called; only a true fatal flag
	 * makes that method finish the activity.
	 */
	private boolean m_fDSIsFatalError = false;
	private String m_strDSMessage = "";
	private String m_strDSTitle = "";
	/**
	 * Folder path taken from the start intent; passed on to the database, the delete action and
	 * NewMessageView.
	 */
	private String m_strFromPath;
	/**
	 * Number of the page currently shown, counting from 1; 0 means no page has been shown yet, so
	 * the next page to load is m_nPageNumber + 1.
	 */
	private int m_nPageNumber = 0;
	private Button m_bttnFaxViewTopRightPrevious = null;
	private Button m_bttnFaxViewTopRightNext = null;
	/**
	 * Copies of the navigation buttons for full-screen mode; they share listeners with the normal
	 * pair and are always enabled and disabled together with it.
	 */
	private Button m_bttnFaxViewTopRightPreviousZoomed = null;
	private Button m_bttnFaxViewTopRightNextZoomed = null;
	private DBOperations m_dbOperations = null;
	private ZoomToFullScreen m_zoomToFullScreen = new ZoomToFullScreen();
	/**
	 * Whether the fax counts as viewed; when false, onCreate deletes this message's cached page
	 * files so the pages are fetched again.
	 */
	private boolean m_fIsViewed = false;
	
	/**
	 * Called when the activity is first created
	 */
	@Override
	public void onCreate(Bundle _savedInstanceState)
	{
		Logger.enter();
		super.onCreate(_savedInstanceState);
		
		StaticMethodsLocal.setWindowFeatures(FaxView.this);		
		setContentView(R.layout.fax_view);
		m_thisFaxView = this;
		// The database must be open before getMessage reads the message from it.
		m_dbOperations = new DBOperations();
		m_dbOperations.openDb();

		// Clears page images from earlier fax views whose names start with FaxPage_ and end with
		// .gif.
		InternalFileAccessor.deleteFilesStartingAndEndingWith("FaxPage_", ".gif");
		m_settings = StaticMethodsLocal.getGlobalSettings(); 
		// getMessage reads m_settings, so the settings must be loaded first. On false, onCreate
		// returns without building the view; only the database failure path shows a dialog and
		// finishes.
		if(getMessage() == false)
			return;
		if(m_currentMessage == null){
			Logger.e("FAX WAR LEER");
			finish();	
			return;
		}
		// On a fresh start the viewed flag comes from the message record; after recreation both
		// the flag and the saved page number come from the bundle.
		if(_savedInstanceState == null)
			m_fIsViewed = m_currentMessage.tMinSRValues.isViewed();
		else{
			m_fIsViewed = _savedInstanceState.getBoolean("INTENT_EXTRA_NAME_BOOLEAN_VALUE");
			m_nPageNumber = _savedInstanceState.getInt("INTENT_EXTRA_NAME_INTEGER_VALUE");
		}
		
		// Derives a cache prefix for this message when none is stored. Backslashes in realPath
		// become underscores, so realPath a\b gives David_file_FaxPage_a_b_, and page 1 is then
		// stored as David_file_FaxPage_a_b_1.gif.
		if((m_currentMessage.localFileName == null) || (m_currentMessage.localFileName.length() <= 0)){
			if((m_currentMessage.realPath != null) && (m_currentMessage.realPath.length() > 0))
				m_currentMessage.localFileName = "David_file_FaxPage_" + m_currentMessage.realPath.replace("\\", "_") + "_";
			else
				m_currentMessage.localFileName = "FaxPage_";
		}
				
		m_webview = (WebView)findViewById(R.id.wvFaxViewBody);
		m_webview.getSettings().setJavaScriptEnabled(true);
		m_webview.getSettings().setBuiltInZoomControls(true);
		m_webview.getSettings().setSupportZoom(true);
		m_webview.getSettings().setUseWideViewPort(true);
		m_webview.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		String strFrom = StaticMethods.getShowName(m_currentMessage.showNameFrom, m_currentMessage.from);
		m_ttvViewTitle = (TitleTextView)findViewById(R.id.ttvViewTitle);
		m_ttvViewTitle.setText(strFrom);
		m_etFaxViewFrom = (EditText)findViewById(R.id.etFaxViewFrom);
		m_etFaxViewFrom.setText(strFrom);
		m_etFaxViewTo = (EditText)findViewById(R.id.etFaxViewTo);
		m_etFaxViewTo.setText(m_currentMessage.to);		
		m_tvFaxViewSubject = (TextView)findViewById(R.id.tvFaxViewSubject);
		m_tvFaxViewSubject.setText(m_currentMessage.subject);		
		m_tvFaxViewTimeStamp = (TextView)findViewById(R.id.tvFaxViewTimeStamp);
		m_tvFaxViewTimeStamp.setText(m_currentMessage.tMinSRValues.getFullStatusTime(false));

		// setButtons reads pageCount and the folder of m_currentMessage, so it must run after the
		// message has been loaded.
		setButtons();
		initFullScreenMode();
		
		// Only the static From and To labels differ by language here; the Details button text is
		// the same in both.
		if(m_settings.language.equalsIgnoreCase("eng")){
			((TextView)findViewById(R.id.tvFaxViewFromStatic)).setText("From:");
			((TextView)findViewById(R.id.tvFaxViewToStatic)).setText("To:");
			m_bttnDetails.setText("Details");
		}else{
			((TextView)findViewById(R.id.tvFaxViewFromStatic)).setText("Von:");
			((TextView)findViewById(R.id.tvFaxViewToStatic)).setText("An:");
			m_bttnDetails.setText("Details");
		}
		
		// Runs when the user confirms the delete alert. It shows the spinner, creates the delete
		// action on first use and reuses it afterwards; the result arrives in callbackDeleteEntry.
		m_oclDelete = new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface _dialog, int _nWhich){
				showProgressAnim();
				if(m_msgActionDeleteEntry == null)
					m_msgActionDeleteEntry = new MsgActionDeleteEntry(m_thisFaxView);				
				m_msgActionDeleteEntry.deleteEntry(m_settings, m_currentMessage, m_strFromPath);
			}
		};		
		
		m_returnDataIntent = new Intent();
		m_ivProgress = (ImageView)findViewById(R.id.ivFaxViewProgress);
		// The progress bitmap is decoded only to read its size, which places the rotation pivot at
		// its centre; the stream is closed right after decoding.
		InputStream inputstreamProgress = getResources().openRawResource(R.drawable.progress);
		Bitmap bmMainProgress = BitmapFactory.decodeStream(inputstreamProgress);
		try{
			inputstreamProgress.close();
		}catch(IOException _e){
			Logger.e("Ausnahme beim Schliessen: ", _e);
		}
		// Spins the progress image one full turn every 1000 ms around its centre, repeating until
		// dismissProgressAnim clears the animation.
		m_rAnim = new RotateAnimation(0.0f, 360.0f, bmMainProgress.getWidth()/2, bmMainProgress.getHeight()/2);
		m_rAnim.setInterpolator(new LinearInterpolator());
		m_rAnim.setDuration(1000);
		m_rAnim.setStartTime(0);
		m_rAnim.setRepeatCount(Animation.INFINITE);
		m_rAnim.setRepeatMode(Animation.RESTART);
		
		createFaxActionGetContent();
		// Loading starts here only when the content action is not already running.
		if(m_faxActionGetContent.m_fRunning == false){
			// An unviewed fax drops every cached file with this message's prefix, so its pages are
			// downloaded again.
			if(!m_fIsViewed)
				InternalFileAccessor.deleteFilesStartingWith(m_currentMessage.localFileName);
			// Looks for the file of the next page. After a restore, m_nPageNumber is one less than
			// the page that was shown, so the same page comes back: a saved 2 looks for ...3.gif
			// and calls showContent(3).
			if(InternalFileAccessor.fileExists(m_currentMessage.localFileName + Integer.toString(m_nPageNumber + 1) + ".gif")){
				// Marking as viewed happens only on this cached path; a download only sets
				// m_fIsViewed in callbackFaxContent.
				if(m_settings.markAsViewed)
					m_dbOperations.markMessageAsViewed(m_currentMessage, m_strFromPath, m_settings.ID);
				showContent(++m_nPageNumber);
			}else{
				showProgressAnim();
				m_faxActionGetContent.updateContent(m_currentMessage, (m_nPageNumber + 1));
			}
		}				
	}
	
	@Override
	protected void onSaveInstanceState(Bundle _outState) {
		Logger.enter();		
		_outState.putBoolean("INTENT_EXTRA_NAME_BOOLEAN_VALUE", m_fIsViewed);
		// Saves one less than the shown page, never below 0, because onCreate loads page
		// m_nPageNumber + 1. Showing page 3 saves 2, and page 3 is shown again after recreation.
		_outState.putInt("INTENT_EXTRA_NAME_INTEGER_VALUE", Math.max(m_nPageNumber - 1, 0));
		super.onSaveInstanceState(_outState);
	}
	
	public void onStart()	{
		super.onStart();
		
		// Paired with removeActivity in onStop; analytics tracking is started and stopped at the
		// same two points.
		David.addActivity();
		EasyTracker.getInstance().activityStart(this);
	}
	
	public void onStop()
	{
		super.onStop();

		David.removeActivity();
		Logger.e("APPLICATION IN FOREGROUND: " + David.isAppInForeground());
		EasyTracker.getInstance().activityStop(this);
	}			
	
	@Override public void onDestroy(){		
		Logger.enter();
		// Removes FaxPage_ page images and stops the content action's networking when the activity
		// is destroyed.
		InternalFileAccessor.deleteFilesStartingAndEndingWith("FaxPage_", ".gif");
		if(m_faxActionGetContent != null)
			m_faxActionGetContent.stopNetworking();
		super.onDestroy();		
	}
	
	@Override
	public boolean onKeyDown(int _keyCode, KeyEvent _event){			
		Logger.enter();
		boolean fIsEventConsumed = false;
		if(_keyCode == KeyEvent.KEYCODE_BACK){
			// Back goes through finishUpActivity, so networking is stopped and the result intent
			// is set before finishing.
			finishUpActivity(RESULT_OK);
			fIsEventConsumed = true;
		}else if((_keyCode == KeyEvent.KEYCODE_MENU) || (_keyCode == KeyEvent.KEYCODE_SEARCH)){
			//Menü- und Suchtaste werden abgefangen
			fIsEventConsumed = true;
		}
		return fIsEventConsumed;
	}

	
	@SuppressWarnings("unused")
	public void callbackDeleteEntry(int _nSRPos, int _nErrorCode, int _nHttpResponseCode){
		Logger.enter();
		// -2 means the delete succeeded: the caller gets the DELETE_MESSAGE action and the entry
		// position in the result, and the activity closes with RESULT_OK.
		if(_nErrorCode == -2){			
			m_returnDataIntent.putExtra("Action", globals.eRequestedActions.DELETE_MESSAGE.ordinal());
			m_returnDataIntent.putExtra("CurrentMessageSRPos", _nSRPos);			
			finishUpActivity(RESULT_OK);
		}else if(_nErrorCode == 13)
			Logger.d("Abbruch!");
		else{
			String[] strErrorAndTitle = David.getNetworkError().getNetworkErrorMessage(_nErrorCode, _nHttpResponseCode);
			m_strDSTitle = strErrorAndTitle[0];
			m_strDSMessage = strErrorAndTitle[1];
			m_fDSIsFatalError = false;
			enableAllButtonsAsync();
			showMessageAndFinishActivity();
		}
	}

	@SuppressWarnings("unused")
	public void callbackFaxContent(byte[] _gif, int _nErrorCode, int _nHttpResponseCode){
		Logger.enter();
		// The spinner is dismissed for every outcome; dismissProgressAnim posts to m_handler, so
		// the view change runs on the UI thread whichever thread calls back.
		dismissProgressAnim();
		if(_nErrorCode == -2){
			// Success marks the fax as viewed in memory, so a recreated instance keeps its cached
			// pages, and hands the bytes to showContentAsync.
			m_fIsViewed = true;
			showContentAsync(_gif);
		}else if(_nErrorCode == 13){
			Logger.d("Abbruch!");
			updateTopRightButtonsAsync();
		}else{
			updateTopRightButtonsAsync();
			String[] strErrorAndTitle = David.getNetworkError().getNetworkErrorMessage(_nErrorCode, _nHttpResponseCode);
			m_strDSTitle = strErrorAndTitle[0];
			m_strDSMessage = strErrorAndTitle[1];
			m_fDSIsFatalError = false;
			showMessageAndFinishActivity();
		}
	}

	
	////////////////////////
	// Eigene Methoden    //
	////////////////////////
	
	private void createFaxActionGetContent(){
		Logger.enter();
		// Created once and reused for every page request; its m_fRunning flag is checked before
		// each new request.
		if(m_faxActionGetContent == null)
			m_faxActionGetContent = new FaxActionGetContent(m_settings, this);
	}
	
	private void showContentAsync(final byte[] _gif){		
		Logger.enter();
		Logger.d("Lade Seite neu");

		// The bytes belong to page m_nPageNumber + 1; the file is written on the calling thread
		// before anything is posted.
		final String strCurrentFileName =  m_currentMessage.localFileName + Integer.toString(m_nPageNumber + 1) + ".gif";
		// A failed write shows an error through returnObjectOk, and the page number is left
		// unchanged.
		if(returnObjectOk(InternalFileAccessor.writeToFile(strCurrentFileName, _gif))){
			m_handler.post(new Runnable(){
				public void run(){
					// The page number advances only after a successful write, inside the posted
					// runnable, so it changes on the UI thread together with the WebView.
					m_nPageNumber++;
					// The page is shown as a small HTML document holding one img tag that points
					// at the file in the internal files directory.
					String str_html = new StringBuilder("<html><body><img src=\"file://").append(InternalFileAccessor.getFilesPath()).append(strCurrentFileName).append("\"><br></body></html>").toString();		

					// The cache is cleared because the same file name can be written again with
					// new content after cached pages have been deleted.
					m_webview.clearCache(true);		
					m_webview.loadDataWithBaseURL(null, str_html, "text/html", "", null);
					m_webview.scrollTo(0, 0);
					updateTopRightButtons();
				}
			});			
		}
	}

	/**
	 * Shows a page already on storage without any network access. Unlike showContentAsync, the
	 * caller sets m_nPageNumber first, by passing ++m_nPageNumber or --m_nPageNumber.
	 */
	private void showContent(int _nPageNumber){		
		Logger.enter();
		Logger.d("Lade abgespeicherte Seite");
			
		String strCurrentFileName =  m_currentMessage.localFileName + Integer.toString(_nPageNumber) + ".gif";
		String str_html = new StringBuilder("<html><body><img src=\"file://").append(InternalFileAccessor.getFilesPath()).append(strCurrentFileName).append("\"><br></body></html>").toString();		
		m_webview.clearCache(true);		
		m_webview.loadDataWithBaseURL(null, str_html, "text/html", "", null);
		m_webview.scrollTo(0, 0);
		updateTopRightButtons();
	}
	
	private void showProgressAnim(){
		Logger.enter();
		// Runs directly on the current thread; every caller shown is onCreate or a click handler,
		// so it runs on the UI thread.
		m_ivProgress.startAnimation(m_rAnim);
		m_ivProgress.setVisibility(View.VISIBLE);
	}

	private void dismissProgressAnim(){
		Logger.enter();
		// The null check covers calls made before m_ivProgress is looked up in onCreate, as when a
		// failed getMessage reaches showMessageAndFinishActivity.
		if(m_ivProgress != null)
			m_handler.post(new Runnable() { 
				public void run() { 
					m_ivProgress.setAnimation(null);			
					m_ivProgress.setVisibility(View.GONE);	
				}
			});	
	}
	
	private void finishUpActivity(int _resultCode){
		Logger.enter();
		// Networking is stopped first; then the result, with or without an action in it, is set
		// and the activity finishes.
		if(m_faxActionGetContent != null)
			m_faxActionGetContent.stopNetworking();
		setResult(_resultCode, m_returnDataIntent);
		finish();
	}
	
	private void updateTopRightButtonsAsync(){
		m_handler.post(new Runnable(){
			public void run(){
				updateTopRightButtons();
			}
		});			
	}
	
	private void updateTopRightButtons(){
		Logger.enter();
		// The navigation buttons are looked up in setButtons only for multi-page faxes, so with a
		// single page nothing happens here. With pageCount 3, page 3 enables only Previous, page 1
		// or 0 enables only Next, and page 2 enables both; the zoomed copies follow the normal
		// ones.
		if(m_currentMessage.pageCount > 1){
			if(m_nPageNumber >= m_currentMessage.pageCount){							
				m_bttnFaxViewTopRightPrevious.setCompoundDrawablesWithIntrinsicBounds(R.drawable.bttn_icon_arrowleft, 0, 0, 0);
				m_bttnFaxViewTopRightPrevious.setEnabled(true);

				m_bttnFaxViewTopRightPreviousZoomed.setCompoundDrawablesWithIntrinsicBounds(R.drawable.bttn_icon_arrowleftblack, 0, 0, 0);
				m_bttnFaxViewTopRightPreviousZoomed.setEnabled(true);
				
				m_bttnFaxViewTopRightNext.setCompoundDrawablesWithIntrinsicBounds(R.drawable.bttn_icon_arrowright_dark, 0, 0, 0);
				m_bttnFaxViewTopRightNext.setEnabled(false);
				
				m_bttnFaxViewTopRightNextZoomed.setCompoundDrawablesWithIntrinsicBounds(R.drawable.bttn_icon_arrowrightblack_dark, 0, 0, 0);
				m_bttnFaxViewTopRightNextZoomed.setEnabled(false);
			}else if(m_nPageNumber <= 1){
				m_bttnFaxViewTopRightPrevious.setCompoundDrawablesWithIntrinsicBounds(R.drawable.bttn_icon_arrowleft_dark, 0, 0, 0);
				m_bttnFaxViewTopRightPrevious.setEnabled(false);

				m_bttnFaxViewTopRightPreviousZoomed.setCompoundDrawablesWithIntrinsicBounds(R.drawable.bttn_icon_arrowleftblack_dark, 0, 0, 0);
				m_bttnFaxViewTopRightPreviousZoomed.setEnabled(false);				
				
				m_bttnFaxViewTopRightNext.setCompoundDrawablesWithIntrinsicBounds(R.drawable.bttn_icon_arrowright, 0, 0, 0);
				m_bttnFaxViewTopRightNext.setEnabled(true);
				
				m_bttnFaxViewTopRightNextZoomed.setCompoundDrawablesWithIntrinsicBounds(R.drawable.bttn_icon_arrowrightblack, 0, 0, 0);
				m_bttnFaxViewTopRightNextZoomed.setEnabled(true);
			}else{
				m_bttnFaxViewTopRightPrevious.setCompoundDrawablesWithIntrinsicBounds(R.drawable.bttn_icon_arrowleft, 0, 0, 0);				
				m_bttnFaxViewTopRightPrevious.setEnabled(true);

				m_bttnFaxViewTopRightPreviousZoomed.setCompoundDrawablesWithIntrinsicBounds(R.drawable.bttn_icon_arrowleftblack, 0, 0, 0);				
				m_bttnFaxViewTopRightPreviousZoomed.setEnabled(true);
				
				m_bttnFaxViewTopRightNext.setCompoundDrawablesWithIntrinsicBounds(R.drawable.bttn_icon_arrowright, 0, 0, 0);
				m_bttnFaxViewTopRightNext.setEnabled(true);
				
				m_bttnFaxViewTopRightNextZoomed.setCompoundDrawablesWithIntrinsicBounds(R.drawable.bttn_icon_arrowrightblack, 0, 0, 0);
				m_bttnFaxViewTopRightNextZoomed.setEnabled(true);
			}
		}
	}
	
	/**
	 * Called at the start of every Previous or Next click, so a second tap cannot start another
	 * load before the page is shown; updateTopRightButtons sets the buttons again afterwards.
	 */
	private void disableTopRightButtons(){
		m_bttnFaxViewTopRightPrevious.setCompoundDrawablesWithIntrinsicBounds(R.drawable.bttn_icon_arrowleft_dark, 0, 0, 0);
		m_bttnFaxViewTopRightPrevious.setEnabled(false);

		m_bttnFaxViewTopRightPreviousZoomed.setCompoundDrawablesWithIntrinsicBounds(R.drawable.bttn_icon_arrowleftblack_dark, 0, 0, 0);
		m_bttnFaxViewTopRightPreviousZoomed.setEnabled(false);				
		
		m_bttnFaxViewTopRightNext.setCompoundDrawablesWithIntrinsicBounds(R.drawable.bttn_icon_arrowright_dark, 0, 0, 0);
		m_bttnFaxViewTopRightNext.setEnabled(false);
		
		m_bttnFaxViewTopRightNextZoomed.setCompoundDrawablesWithIntrinsicBounds(R.drawable.bttn_icon_arrowrightblack_dark, 0, 0, 0);
		m_bttnFaxViewTopRightNextZoomed.setEnabled(false);
	}
	
	private void initFullScreenMode(){
		Logger.enter();
		// Registers the views hidden when full-screen zoom is entered and the zoomed navigation
		// bar shown instead, then hands over the two image buttons that switch modes.
		m_zoomToFullScreen.reset();				
		
		m_zoomToFullScreen.addViewToHide(findViewById(R.id.rlViewTopBar));
		m_zoomToFullScreen.addViewToHide(findViewById(R.id.llViewBottomBar));
		m_zoomToFullScreen.addViewToHide(findViewById(R.id.ivBarSchattenTop));
		m_zoomToFullScreen.addViewToHide(findViewById(R.id.ivBarSchattenBottom));
		m_zoomToFullScreen.addViewToHide(findViewById(R.id.bttnFaxViewDetails));
		m_zoomToFullScreen.addViewToHide(findViewById(R.id.rlFaxViewDetails));
		m_zoomToFullScreen.addViewToShow(findViewById(R.id.llTopRightButtonsZoomed));
		
		m_zoomToFullScreen.setZoomInButtons((ImageButton)findViewById(R.id.bttnZoomIn), (ImageButton)findViewById(R.id.bttnZoomOut));
	}
	
	
	private void setButtons(){
		Logger.enter();
		final RelativeLayout rlFaxViewDetails = (RelativeLayout)findViewById(R.id.rlFaxViewDetails);
		m_bttnDetails = (Button)findViewById(R.id.bttnFaxViewDetails);
		m_bttnDetails.setOnClickListener(new View.OnClickListener() {
			public void onClick(View _v) {
				// Toggles the detail panel; the button reads Hide or Ausblenden while the panel is
				// open and Details while it is closed.
				if(rlFaxViewDetails.getVisibility() == View.VISIBLE){
					if(m_settings.language.equalsIgnoreCase("eng"))
						m_bttnDetails.setText("Details");
					else
						m_bttnDetails.setText("Details");
					rlFaxViewDetails.setVisibility(View.GONE);					
				}else{				
					rlFaxViewDetails.setVisibility(View.VISIBLE);
					if(m_settings.language.equalsIgnoreCase("eng"))
						m_bttnDetails.setText("Hide");
					else
						m_bttnDetails.setText("Ausblenden");					
				}
			}
		});

		// The overlay back button behaves like the hardware back key.
		m_bttnBack = (Button)findViewById(R.id.bttnViewTopLeftOverlay);
		m_bttnBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View _v){
				finishUpActivity(RESULT_OK);
			}
		});		
		
	    // Navigation is set up only for faxes with more than one page; the Previous pair starts
	    // disabled because page 1 is shown first.
	    if(m_currentMessage.pageCount > 1){
			LinearLayout llFaxViewTopBarRightButtons = (LinearLayout)findViewById(R.id.llTopRightButtons);
			llFaxViewTopBarRightButtons.setVisibility(View.VISIBLE);
			
			m_bttnFaxViewTopRightPrevious = (Button)findViewById(R.id.bttnFaxViewTopRightPrevious);
			m_bttnFaxViewTopRightPrevious.setCompoundDrawablesWithIntrinsicBounds(R.drawable.bttn_icon_arrowleft_dark, 0, 0, 0);
			m_bttnFaxViewTopRightPrevious.setEnabled(false);
			m_bttnFaxViewTopRightPreviousZoomed = (Button)findViewById(R.id.bttnFaxViewTopRightPreviousZoomed);
			m_bttnFaxViewTopRightPreviousZoomed.setCompoundDrawablesWithIntrinsicBounds(R.drawable.bttn_icon_arrowleftblack_dark, 0, 0, 0);			
			m_bttnFaxViewTopRightPreviousZoomed.setEnabled(false);
			
			View.OnClickListener oclPrevious = new View.OnClickListener() {
		        public void onClick(View _v){
					disableTopRightButtons();
					// Previous never downloads; it shows the stored file of the page before the
					// current one.
					showContent(--m_nPageNumber);					
				}
			};
			m_bttnFaxViewTopRightPrevious.setOnClickListener(oclPrevious);				
			m_bttnFaxViewTopRightPreviousZoomed.setOnClickListener(oclPrevious);				
			
			m_bttnFaxViewTopRightNext = (Button)findViewById(R.id.bttnFaxViewTopRightNext);
			m_bttnFaxViewTopRightNext.setCompoundDrawablesWithIntrinsicBounds(R.drawable.bttn_icon_arrowright, 0, 0, 0);
			m_bttnFaxViewTopRightNextZoomed = (Button)findViewById(R.id.bttnFaxViewTopRightNextZoomed);
			m_bttnFaxViewTopRightNextZoomed.setCompoundDrawablesWithIntrinsicBounds(R.drawable.bttn_icon_arrowrightblack_dark, 0, 0, 0);

			View.OnClickListener oclNext = new View.OnClickListener() {
		        public void onClick(View _v){
					disableTopRightButtons();
					// Next shows the stored file when present. Otherwise it starts a download
					// unless one is running, and callbackFaxContent advances the page. While a
					// download is running, the buttons stay disabled until its callback.
					if(InternalFileAccessor.fileExists(m_currentMessage.localFileName + Integer.toString(m_nPageNumber + 1) + ".gif"))
						showContent(++m_nPageNumber);
					else{
						if(!m_faxActionGetContent.m_fRunning){
							showProgressAnim();
							m_faxActionGetContent.updateContent(m_currentMessage, (m_nPageNumber + 1));
						}
					}					
				}
			};
			m_bttnFaxViewTopRightNext.setOnClickListener(oclNext);				
			m_bttnFaxViewTopRightNextZoomed.setOnClickListener(oclNext);				
		}					
	    
	    m_bttnDelete = (ImageButton)findViewById(R.id.bttnFaxViewBottomDelete);
		m_bttnActions = (ImageButton)findViewById(R.id.bttnFaxViewBottomActions);		
		m_bttnNew = (ImageButton)findViewById(R.id.bttnFaxViewBottomNew);
		// Messages from the found folder get grey delete and action icons and no listeners, so
		// taps on those buttons do nothing.
		if(isFoundPath()){
			m_bttnDelete.setImageResource(R.drawable.bttn_icon_delete_disabled);
			m_bttnActions.setImageResource(R.drawable.bttn_icon_action_disabled);			
		}else{
			m_bttnDelete.setOnClickListener(new View.OnClickListener(){
				public void onClick(View _v){
					String strMessage;
					// In the trash folder the alert asks about permanent deletion, elsewhere about
					// moving the message to the recycle bin; both versions confirm through
					// m_oclDelete.
					if(m_strFromPath.compareToIgnoreCase("system\\trash") == 0)
						if(m_settings.language.equalsIgnoreCase("eng"))
							strMessage = "Would you like to delete this message permanently?";
						else
							strMessage = "Möchten Sie diese Nachricht endgültig löschen?";
						else
							if(m_settings.language.equalsIgnoreCase("eng"))
								strMessage = "Would you like to move this message to the recycle bin?";
							else
								strMessage = "Möchten Sie diese Nachricht in den Papierkorb verschieben?";
					if(m_settings.language.equalsIgnoreCase("eng"))
						StaticMethods.showAlert(m_thisFaxView, m_handler, android.R.drawable.ic_dialog_alert, "Delete message", strMessage, 2, "Yes", "No", null, m_oclDelete, null, null);
					else
						StaticMethods.showAlert(m_thisFaxView, m_handler, android.R.drawable.ic_dialog_alert, "Nachricht löschen", strMessage, 2, "Ja", "Nein", null, m_oclDelete, null, null);
				}
			});
		
			m_bttnActions.setOnClickListener(new View.OnClickListener(){
		        public void onClick(View _v){
					createDialog();
				}
			});
		}
	    
	    m_bttnNew.setOnClickListener(new View.OnClickListener(){
	        public void onClick(View _v){
				Intent returnIntent = new Intent();
				returnIntent.setClassName(David.m_theApplicationContext, NewMessageView.class.getName());
	            returnIntent.putExtra("Action", globals.eRequestedActions.NEW_EMAIL.ordinal());
	            returnIntent.putExtra("INTENT_EXTRA_NAME_FROM_PATH", m_strFromPath);
				// Opens NewMessageView for a new email with request code 7, passing the current
				// folder path.
				startActivityForResult(returnIntent, 7);	        		        	
	        }
	    });				
	}
	
	protected void disableAllButtonsAsync(){
		// Posts through m_handler so it can be called from any thread.
		m_handler.post(new Runnable(){
			public void run(){
				disableAllButtons();
			}
		});
	}
	
	private void disableAllButtons(){
		m_bttnDelete.setEnabled(false);
		m_bttnActions.setEnabled(false);			
		m_bttnNew.setEnabled(false);
		m_bttnDetails.setEnabled(false);
	}
	
	private void enableAllButtonsAsync(){
		// Posted through m_handler so it can be called from a callback thread.
		m_handler.post(new Runnable(){
			public void run(){
				enableAllButtons();
			}
		});
	}	
	
	private void enableAllButtons(){
		m_bttnDelete.setEnabled(true);
		m_bttnActions.setEnabled(true);			
		m_bttnNew.setEnabled(true);
		m_bttnDetails.setEnabled(true);		
	}

	private void showMessageAndFinishActivity(){
		Logger.enter();
		// Falls back to a default title when none has been set.
		if((m_strDSTitle == null) || (m_strDSTitle.length() <= 0))
			m_strDSTitle = "david®";
		dismissProgressAnim();
		final Intent intent = new Intent();
		intent.setClassName(getApplicationContext(), MessageDialogActivity.class.getName());
		intent.putExtra("STR_INTENT_EXTRA_MESSAGE", m_strDSMessage);
		intent.putExtra("IntentTitel", m_strDSTitle);
		intent.putExtra("LEFT_ICON_ID", android.R.drawable.ic_dialog_alert);
		
		// The dialog activity is started from a new thread, and any exception thrown there is only
		// logged.
		Thread showMessageThread = new Thread(){
			public void run(){
				try{
					if(m_fDSIsFatalError)
						startActivityForResult(intent, 2);
					else
						startActivity(intent);
				}catch(Exception _e){
					Logger.e("Ausnahme 034_0001: ", _e);
				}
			}
		};
		showMessageThread.start();
		// A fatal error starts the dialog for a result with request code 2 and closes this
		// activity with RESULT_CANCELED; a non-fatal one leaves this activity open underneath.
		if(m_fDSIsFatalError)
			finishUpActivity(RESULT_CANCELED);
	}
	
	protected void createDialog(){
		Logger.enter();
		
		// Counts To, CC and BCC recipients, skipping null arrays. More than one recipient selects
		// the list that includes reply-all, and the count goes to the listener so it can map the
		// tapped index.
		int nNumberOfReceivers = 0;
		if(m_currentMessage.propertyTo != null)
			nNumberOfReceivers += m_currentMessage.propertyTo.length;		
		if(m_currentMessage.propertyCC != null)
			nNumberOfReceivers += m_currentMessage.propertyCC.length;		
		if(m_currentMessage.propertyBCC != null)
			nNumberOfReceivers += m_currentMessage.propertyBCC.length;		
		AlertDialog.Builder adb = new AlertDialog.Builder(this);
		adb.setTitle("Aktion");
		if(nNumberOfReceivers > 1){
			if (m_settings.language.equalsIgnoreCase("eng"))
				adb.setItems(MessageStrings_eng.STRA_MESSAGE_ACTIONS1, new DialogInterfaceOnClickListenerClass(nNumberOfReceivers));
			else
				adb.setItems(MessageStrings_ger.STRA_MESSAGE_ACTIONS1, new DialogInterfaceOnClickListenerClass(nNumberOfReceivers));				
		}else{
			if (m_settings.language.equalsIgnoreCase("eng"))
				adb.setItems(MessageStrings_eng.STRA_MESSAGE_ACTIONS2, new DialogInterfaceOnClickListenerClass(nNumberOfReceivers));
			else
				adb.setItems(MessageStrings_ger.STRA_MESSAGE_ACTIONS2, new DialogInterfaceOnClickListenerClass(nNumberOfReceivers));				
		}
		AlertDialog ad = adb.create();
		ad.show();
	}
	
	private boolean returnObjectOk(ROBoolean _ro_bool){
		// A null result means the write succeeded. Any other result counts as a failure: codes
		// 141000 and 102000 get their own text, any other code a generic one, and a non-fatal
		// message is shown before false is returned.
		if(_ro_bool == null)
			return(true);
		else{
			if(_ro_bool.getBaseCode() == 141000)
				if (m_settings.language.equalsIgnoreCase("eng"))
					m_strDSMessage = MessageStrings_eng.STRA_IO_ERRORS[0];
				else
					m_strDSMessage = MessageStrings_ger.STRA_IO_ERRORS[0];
			else if(_ro_bool.getBaseCode() == 102000)
				if (m_settings.language.equalsIgnoreCase("eng"))
					m_strDSMessage = "The requested file was empty.";
				else
					m_strDSMessage = "Die angeforderte Datei war leer.";
			else{				
				if (m_settings.language.equalsIgnoreCase("eng"))
					m_strDSMessage = "An unknown error occured!";
				else
					m_strDSMessage = "Es ist ein unbekannter Fehler aufgetreten!";
			}
			m_strDSTitle = "david®";
			m_fDSIsFatalError = false;
			showMessageAndFinishActivity();
			return(false);			
		}
	}
	
	private boolean getMessage(){
		Logger.enter();
		Intent intent = getIntent();		
		if(intent == null){
			Logger.e("Intent war null!!!");
			return(false);
		}		
		// A missing intent, a negative or missing SRPos, or a missing folder path returns false
		// without any dialog.
		int nSRPos = intent.getIntExtra("CurrentMessageSRPos", -1);
		if(nSRPos < 0){
			Logger.e("Kein SRPos-Value im StartIntent!!!");
			return(false);
		}
		m_strFromPath = intent.getStringExtra("INTENT_EXTRA_NAME_FROM_PATH");
		if(m_strFromPath == null){
			Logger.e("Kein fromPath-Value im StartIntent!!!");
			return(false);
		}
		
		// A failed lookup or a null message is fatal: the dialog is shown and the activity
		// finishes with RESULT_CANCELED.
		RO<Message> ro_message = m_dbOperations.getMessageFromDb(nSRPos, m_strFromPath, m_settings.ID);
		if((ro_message.ok == false) || (ro_message.getObject() == null)){
			m_strDSTitle = "david®";						
			Logger.e("FEHLER # " + ro_message.getCode() +  " Meldung: " + ro_message.getMessage());
			if (m_settings.language.equalsIgnoreCase("eng"))
				m_strDSMessage = "The selected message is not in the database anymore. Please refresh the list of messages.";
			else
				m_strDSMessage = "Die ausgewählte Nachricht ist nicht mehr in der Datenbasis. Bitte aktualisieren Sie die Nachrichtenliste.";
			m_fDSIsFatalError = true;
			showMessageAndFinishActivity();
			return(false);						
		}
		m_currentMessage = ro_message.getObject();
		return true;
	}
	
	private boolean isFoundPath() {
		// Uses the message's own fromPath, lowercased, rather than m_strFromPath from the intent;
		// a null message or null path counts as not found.
		return m_currentMessage != null && m_currentMessage.fromPath != null ? TextUtils.equals(m_currentMessage.fromPath.toLowerCase(), "system\\found") : false;
	}

	/**
	 * Maps the tapped list index to an action for NewMessageView, using the recipient count to
	 * know whether the list includes reply-all. With more than one recipient, 0 is reply, 1 is
	 * reply-all and 2 is forward; otherwise 0 is reply and 1 is forward. Any other index returns
	 * without starting anything.
	 */
	private class DialogInterfaceOnClickListenerClass implements DialogInterface.OnClickListener{
		
		int m__nNumberOfEntries = 0;
		
		private DialogInterfaceOnClickListenerClass(){}
		
		public DialogInterfaceOnClickListenerClass(int _nNumberOfEntries){
			m__nNumberOfEntries = _nNumberOfEntries;
		}
		
		public void onClick(DialogInterface _dialog, int _nWhich){			
			Logger.enter();
			// The dialog is cancelled first, for every index, including indexes that start
			// nothing.
			_dialog.cancel();
			Intent returnIntent = new Intent();			
			returnIntent.setClassName(David.m_theApplicationContext, NewMessageView.class.getName());
			returnIntent.putExtra("CurrentMessageSRPos", m_currentMessage.tMinSRValues.SRPos);
			returnIntent.putExtra("INTENT_EXTRA_NAME_FROM_PATH", m_strFromPath);
			if(_nWhich == 0)
				returnIntent.putExtra("Action", globals.eRequestedActions.REPLY_TO_MESSAGE.ordinal());
			else if((_nWhich == 1) && (m__nNumberOfEntries > 1))
				returnIntent.putExtra("Action", globals.eRequestedActions.REPLY_ALL_TO_MESSAGE.ordinal());
			else if(((_nWhich == 1) && (m__nNumberOfEntries <= 1)) || ((_nWhich == 2) && (m__nNumberOfEntries > 1)))
				returnIntent.putExtra("Action", globals.eRequestedActions.FORWARD_MESSAGE.ordinal());
			else
				return;
			// Uses the same request code 7 as the new-message button.
			startActivityForResult(returnIntent, 7);
		}					
	}	
}
