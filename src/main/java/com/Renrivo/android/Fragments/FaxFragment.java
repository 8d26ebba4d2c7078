/*
 * Shows one fax message from the local database and displays its pages one at a time as GIF images
 * inside a web view. onActivityCreated reads the fragment arguments, loads the message, fills the
 * header fields and wires the buttons through setButtons. It then either shows page 1 from a
 * cached file or asks FaxActionGetContent to fetch it; the fetch result arrives in
 * callbackFaxContent, which writes the bytes to a file and displays it. m_nPageNumber holds the
 * 1-based number of the page on screen, and both the cache file names and the arrow states derive
 * from it. Deletion runs through a confirmation dialog and MsgActionDeleteEntry, whose result
 * comes back in callbackDeleteEntry, while errors are staged in the m_strDS* fields and shown by
 * showMessageAndFinishActivity.
 */
package com.Renrivo.android.Fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;

import com.Renrivo.android.Helpers.DBOperations;
import com.Renrivo.android.Helpers.InternalFileAccessor;
import com.Renrivo.android.Helpers.Logger;
import com.Renrivo.android.Helpers.MyWebView;
import com.Renrivo.android.Helpers.StaticMethods;
import com.Renrivo.android.Helpers.StaticMethodsLocal;
import com.Renrivo.android.Helpers.TitleTextView;
import com.Renrivo.android.MessageDialog.MessageDialogActivity;
import com.Renrivo.android.ReturnObjects.RO;
import com.Renrivo.android.ReturnObjects.ROBoolean;
import com.Renrivo.android.basis.Message;
import com.Renrivo.android.basis.Settings;
import com.Renrivo.android.david.David;
import com.Renrivo.android.david.MessageStrings_eng;
import com.Renrivo.android.david.MessageStrings_ger;
import com.Renrivo.android.david.NewMessageView;
import com.Renrivo.android.david.R;
import com.Renrivo.android.david.globals;
import com.Renrivo.android.eingangsbuch.FaxActionGetContent;
import com.Renrivo.android.eingangsbuch.MsgActionDeleteEntry;
import com.Renrivo.android.interfaces.ICallbackFaxActionGetContent;
import com.Renrivo.android.interfaces.ICallbackMsgActionDeleteEntry;

/**
 * Implements both callback interfaces so that page fetches and deletions report back to this
 * fragment, which passes itself as the callback target.
 */
public class FaxFragment extends Fragment implements ICallbackFaxActionGetContent, ICallbackMsgActionDeleteEntry{
	
	/**
	 * Set only by getMessage; until then it is null, and almost every method after setup
	 * dereferences it without a check.
	 */
	private Message m_currentMessage = null;
	private FragmentActivity m_parentActivity = null;
	private FaxActionGetContent m_faxActionGetContent = null;
	private Settings m_settings = null;
	/**
	 * Created with the fragment, so it posts to the looper of the constructing thread; callbacks
	 * route their view updates through it.
	 */
	private Handler m_handler = new Handler();
	private ICallbackMsgActionDeleteEntry m_callback = null;
	private MyWebView m_webview = null;
	private ImageView m_ivProgress = null;
	/**
	 * Built once in onActivityCreated and reused by every showProgressAnim call.
	 */
	private RotateAnimation m_rAnim = null;
	private TitleTextView m_ttvViewTitle = null;
	private Button m_bttnDetails = null;
	private EditText m_etFaxViewFrom = null;
	private EditText m_etFaxViewTo= null;
	private TextView m_tvFaxViewSubject = null;
	private TextView m_tvFaxViewTimeStamp = null;
	private Intent m_returnDataIntent =  null;
	private ImageButton m_bttnDelete = null;
	private ImageButton m_bttnActions = null;
	private ImageButton m_bttnNew =  null;
	private DialogInterface.OnClickListener m_oclDelete = null;
	private MsgActionDeleteEntry m_msgActionDeleteEntry;
	/**
	 * These three fields are the pending dialog state; callers fill them before calling
	 * showMessageAndFinishActivity, which reads them.
	 */
	private boolean m_fDSIsFatalError = false;
	private String m_strDSMessage = "";
	private String m_strDSTitle = "";
	/**
	 * 0 means no page is shown yet; after the first page appears it runs from 1 to pageCount.
	 */
	private int m_nPageNumber = 0;
	private Button m_bttnFaxViewTopRightPrevious = null;
	private Button m_bttnFaxViewTopRightNext = null;
	private DBOperations m_dbOperations = null;
	/**
	 * Folder of the message, compared case-insensitively against "system\trash" to choose the
	 * wording of the delete prompt.
	 */
	private String m_strFromPath = "";
	private Bundle m_bundle = null;
	
	/**
	 * The two argument keys must match the ones read back in onActivityCreated and getMessage, or
	 * the message cannot be found.
	 */
	public static FaxFragment newInstance(int _nSRPos, String _strFrompath){
		Logger.enter();
		FaxFragment fNewInstance = new FaxFragment(); 
		Bundle args = new Bundle();
	     args.putInt("CurrentMessageSRPos", _nSRPos);
	     args.putString("INTENT_EXTRA_NAME_FROM_PATH", _strFrompath);
	     fNewInstance.setArguments(args);
	     return fNewInstance;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Logger.enter();
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		View vFaxView = inflater.inflate(R.layout.fax_fragment,container, false);
		return vFaxView;
	}
	
	@Override
	public void onActivityCreated(Bundle _savedInstancestate) {
		// Setup runs here rather than in onCreateView because it needs both getView() and
		// getActivity() to be available.
		super.onActivityCreated(_savedInstancestate);
		m_callback = this;
		m_parentActivity = getActivity();
		m_bundle = getArguments();
		// Without arguments nothing is initialised, so the view stays empty and the buttons have
		// no listeners.
		if(m_bundle != null){
			m_strFromPath = m_bundle.getString("INTENT_EXTRA_NAME_FROM_PATH");
			
			// The database must be open before getMessage, which reads the message from it.
			m_dbOperations = new DBOperations();
			m_dbOperations.openDb();
			// Zwischengespeicherte Faxseiten löschen
			InternalFileAccessor.deleteFilesStartingAndEndingWith("FaxPage_", ".gif");
			
			// Settings must be loaded before getMessage, which uses m_settings.ID and the language
			// for its error text.
			m_settings = StaticMethodsLocal.getGlobalSettings();
			// A false result means getMessage has already logged or shown its own error, so no
			// further setup happens.
			if(getMessage()){
				//erfolgreich
				if(m_currentMessage == null){
					Logger.e("FAX WAR LEER");
				}else{
					// The prefix is only derived when the message has none; every page file is
					// this prefix plus the page number plus ".gif".
					if( (m_currentMessage.localFileName == null) || ( m_currentMessage.localFileName.length() <= 0 ) ){
						// Generieren des dateinamens falls nötig
						if((m_currentMessage.realPath != null) && m_currentMessage.realPath.length() > 0){
							// Backslashes become underscores so the path yields one flat file
							// name, e.g. realPath "a\b" gives "David_file_FaxPage_a_b_" and page 1
							// becomes "David_file_FaxPage_a_b_1.gif".
							m_currentMessage.localFileName = "David_file_FaxPage_" + m_currentMessage.realPath.replace("\\", "_") + "_";
						}else{
							m_currentMessage.localFileName = "FaxPage_";
						}
					}

					m_webview =  (MyWebView) getView().findViewById(R.id.wvFaxViewBody);
					//Einstellungen für den Webview definieren
					m_webview.getSettings().setJavaScriptEnabled(true);
					m_webview.getSettings().setBuiltInZoomControls(true);
					m_webview.getSettings().setSupportZoom(true);
					m_webview.getSettings().setUseWideViewPort(true);
					m_webview.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
					
					m_ttvViewTitle = (TitleTextView)  getView().findViewById(R.id.ttvViewTitle);
					m_ttvViewTitle.setText(m_currentMessage.showNameFrom);
					
					m_etFaxViewFrom = (EditText) getView().findViewById(R.id.etFaxViewFrom);
					m_etFaxViewFrom.setText(m_currentMessage.showNameFrom);

					m_etFaxViewTo = (EditText) getView().findViewById(R.id.etFaxViewTo);
					m_etFaxViewTo.setText(m_currentMessage.to);

					m_tvFaxViewSubject = (TextView) getView().findViewById(R.id.tvFaxViewSubject);
					m_tvFaxViewSubject.setText(m_currentMessage.subject);

					m_tvFaxViewTimeStamp = (TextView) getView().findViewById(R.id.tvFaxViewTimeStamp);
					m_tvFaxViewTimeStamp.setText(m_currentMessage.tMinSRValues.getFullStatusTime(false));

					// Must run before the language block below, because that block sets text on
					// m_bttnDetails, which setButtons assigns.
					setButtons();

					// The Details caption is the same in both branches; only the From and To
					// labels differ.
					if(m_settings.language.equalsIgnoreCase("eng")){
						((TextView) getView().findViewById(R.id.tvFaxViewFromStatic)).setText("From:");
						((TextView) getView().findViewById(R.id.tvFaxViewToStatic)).setText("To:");
						m_bttnDetails.setText("Details");
					}
					else
					{
						((TextView) getView().findViewById(R.id.tvFaxViewFromStatic)).setText("Von:");
						((TextView) getView().findViewById(R.id.tvFaxViewToStatic)).setText("An:");
						m_bttnDetails.setText("Details");
					}
					// Handed to the delete confirmation dialog; the MsgActionDeleteEntry is
					// created on first use and reused afterwards, and its result arrives in
					// callbackDeleteEntry.
					m_oclDelete = new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							showProgressAnim();
							if(m_msgActionDeleteEntry == null){
								m_msgActionDeleteEntry = new MsgActionDeleteEntry(m_callback);
							}
							m_msgActionDeleteEntry.deleteEntry(m_settings, m_currentMessage, m_strFromPath);
						}
					};
					
					m_returnDataIntent = new Intent();
					
					m_ivProgress = (ImageView) getView().findViewById(R.id.ivFaxViewProgress);
					
					//Rotationsanimation vorbereiten
					InputStream isProgress = getResources().openRawResource(R.drawable.progress);
					Bitmap bmMainProgress = BitmapFactory.decodeStream(isProgress);
					try {
						isProgress.close();
					} catch (IOException _e) {
						Logger.e("Fehler beim Schließen: ", _e);
					}
					// The pivot lies at the image centre in absolute pixels, e.g. a 48x48 image
					// turns around (24, 24).
					m_rAnim = new RotateAnimation(0, 360, bmMainProgress.getWidth()/2, bmMainProgress.getHeight()/2);
					m_rAnim.setInterpolator(new LinearInterpolator());
					m_rAnim.setDuration(1000);
					m_rAnim.setStartTime(0);
					// A repeat count of -1 is Animation.INFINITE, so the spinner turns once a
					// second until dismissProgressAnim clears it.
					m_rAnim.setRepeatCount(-1);
					m_rAnim.setRepeatMode(Animation.RESTART);
					
					createFaxActionGetContent();
					// A new fetch is only started when none is already running.
					if(!m_faxActionGetContent.m_fRunning){
						if(!m_currentMessage.tMinSRValues.isViewed()){
							//Hat der Fax keinen View-Status, werden im Puffer stehende Seiten gelöscht.
							InternalFileAccessor.deleteFilesStartingWith(m_currentMessage.localFileName);
						}
						
						// m_nPageNumber is still 0 at this point, so this names the page 1 file,
						// e.g. prefix + "1.gif".
						String strCurrentFileName = m_currentMessage.localFileName + String.valueOf(m_nPageNumber + 1) + ".gif";//+1 weil ja noch keine da ist.
						// The cached branch raises the counter to 1 before showing the page,
						// whereas the fetch branch leaves it at 0 and showContentAsync raises it
						// once the page has been written.
						if(InternalFileAccessor.fileExists(strCurrentFileName)){
							//Seite liegt schon als GIF am Handy. Diese muss nicht von der AP angefordert werden.
							if(m_settings.markAsViewed){
								// A message is only marked as viewed here, when page 1 comes from
								// the cache.
								m_dbOperations.markMessageAsViewed(m_currentMessage, m_strFromPath, m_settings.ID);
							}
							showContent(++m_nPageNumber);
						}else{
							showProgressAnim();
							m_faxActionGetContent.updateContent(m_currentMessage, m_nPageNumber+1);
						}
					}
				}
			}		
		}
		
	}
	
	@Override
	public void onDestroy() {
		Logger.enter();
		
		//Seitenweise gespeicherte Daten löschen.
		InternalFileAccessor.deleteFilesStartingAndEndingWith("FaxPage_", ".gif");
		if(m_faxActionGetContent != null)
			m_faxActionGetContent.stopNetworking();
		
		super.onDestroy();
	}
	
	/**
	 * -2 marks success and 13 a cancel, which only hides the spinner. Every other code is shown as a
	 * network error. On success the message list is told and the right pane closes.
	 */
	public void callbackDeleteEntry(int _nSRPos, int _nErrorCode, int _nHttpResponseCode) {
		Logger.enter();
		if(_nErrorCode == -2){
			// The action and position are recorded on m_returnDataIntent.
			m_returnDataIntent.putExtra("Action",  globals.eRequestedActions.DELETE_MESSAGE.ordinal());
			m_returnDataIntent.putExtra("CurrentMessageSRPos", _nSRPos);
			// The pane fragment is looked up before the list is told, so the check below sees the
			// state from before the notification.
			Fragment prevFragment = getFragmentManager().findFragmentById(R.id.rlDetails);
			((MessageListFragment) getFragmentManager().findFragmentById(R.id.fMessageList)).callbackDeleteEntry(_nSRPos, _nErrorCode, _nHttpResponseCode);
			// The right pane is only transformed back when a fragment is present there or the pane
			// is visible; the transition is posted through the handler.
			if(prevFragment != null || David.m_vRightFragment.getVisibility() == View.VISIBLE){
				m_handler.post(new Runnable(){
					public void run(){
						David.m_animRunnerRight.transformToMailViewPart1(false);
					}
				});
			}
		}
		else if(_nErrorCode == 13){
			//Meldung nur zur info
			Logger.d("Abbruch!");
			dismissProgressAnim();
		}
		else{
			// The returned array holds the dialog title at index 0 and the message text at index
			// 1.
			String[] celError = David.getNetworkError().getNetworkErrorMessage (_nErrorCode, _nHttpResponseCode);
			m_strDSTitle = celError[0];
			m_strDSMessage = celError[1];
			m_fDSIsFatalError = false;
			enableAllButtonsAsync();
			showMessageAndFinishActivity();
		}
	}//public void callbackDeleteEntry(int _nSRPos, int _nErrorCode, int _nHttpResponseCode) 

	
	
	
	/**
	 * Error code -2 means the page bytes arrived and 13 means the fetch was cancelled; the spinner
	 * is dismissed in every case before branching.
	 */
	public void callbackFaxContent(byte[] _gif, int _nErrorCode, int _nHttpResponseCode) {
		Logger.enter();
		dismissProgressAnim();
		if(_nErrorCode == -2){
		
			showContentAsync(_gif);
				
		}else if(_nErrorCode == 13){
			//Meldung nur zur info
			Logger.d("Abbruch!");
			//Pfeil-Buttons wieder passend zur aktuellen Seite einstellen
			updateTopRightButtonsAsync();
		}else{
			//Pfeil-Buttons wieder passend zur aktuellen Seite einstellen
			updateTopRightButtonsAsync();
			String[] celError = David.getNetworkError().getNetworkErrorMessage (_nErrorCode, _nHttpResponseCode);
			m_strDSTitle = celError[0];
			m_strDSMessage = celError[1];
			m_fDSIsFatalError = false;
			showMessageAndFinishActivity();
		}
	}
	
	
	/**
	 * Only one instance is ever created, so its m_fRunning flag reflects the single fetch shared
	 * by onActivityCreated and the next-arrow listener.
	 */
	private void createFaxActionGetContent(){
		Logger.enter();
		if(m_faxActionGetContent == null ){
			m_faxActionGetContent = new FaxActionGetContent(m_settings,this);
		}
	}
	
	final private String CSTSTX_IMAGE_TAG1 = "<html><body><img src=\"file://";
	final private String CSTSTX_IMAGE_TAG2 = "\"><br></body></html>";
	//Jede übergebene Seite wird geschrieben und anschließend gleich angezeigt.
	private void showContentAsync(final byte[] _gif){
		Logger.enter();
		
		Logger.d("Lade Seite neu");
		// The fetched page is always the one after the current page, so its name uses
		// m_nPageNumber + 1; the counter itself only rises once the file has been written.
		final String strCurrentFileName = m_currentMessage.localFileName + String.valueOf(m_nPageNumber+1) + ".gif"; 
		//Zur Anzeige der Seite ist es in jedem Fall nötig, die Seite Lokal abzuspeichern.
		//	Das Ergebnis wird mit returnObjectOk geprüft.
		if(returnObjectOk(InternalFileAccessor.writeToFile(strCurrentFileName, _gif))){
			
			m_handler.post(new Runnable() {
				public void run() {
					// Incrementing inside the posted runnable keeps the counter in step with the
					// page that is actually loaded into the view.
					m_nPageNumber++;
					String strHtml = CSTSTX_IMAGE_TAG1 + InternalFileAccessor.getFilesPath() + strCurrentFileName+CSTSTX_IMAGE_TAG2;
					// Clearing the cache makes a rewritten file under a reused name load fresh
					// instead of showing an older image.
					m_webview.clearCache(true);
					m_webview.loadDataWithBaseURL(null, strHtml, "text/html", "" , null);  
					m_webview.scrollTo(0, 0);
					updateTopRightButtons();
				}// public void run() 
			});//m_handler.post(new Runnable() 
			
		}//if(returnObjectOk(...
	}
	
	/**
	 * Shows a page that already exists as a file; callers adjust m_nPageNumber first and pass its
	 * new value, so the arrows match the page shown.
	 */
	private void showContent(int _nPageNumber){
		Logger.enter();
		Logger.d("Lade abgespeicherte Seite");
		final String strCurrentFileName = m_currentMessage.localFileName + String.valueOf(_nPageNumber) + ".gif"; 
		final String strHtml = CSTSTX_IMAGE_TAG1 + InternalFileAccessor.getFilesPath() + strCurrentFileName+CSTSTX_IMAGE_TAG2;
		
		m_webview.clearCache(true);
		m_webview.loadDataWithBaseURL(null, strHtml, "text/html", "" , null);
		m_webview.scrollTo(0, 0);
		updateTopRightButtons();
	}
	
	
	/**
	 * Not posted, because its callers already run on the UI thread: click handlers, the delete
	 * confirmation and onActivityCreated.
	 */
	private void showProgressAnim(){
		Logger.enter();
		m_ivProgress.startAnimation(m_rAnim);
		m_ivProgress.setVisibility(View.VISIBLE);
	}
	private void dismissProgressAnim(){
		Logger.enter();
		// The null check is needed because an error in getMessage reaches this method before
		// m_ivProgress has been found.
		if(m_ivProgress != null){
			m_handler.post(new Runnable() {
				public void run() {
					m_ivProgress.setAnimation(null);
					m_ivProgress.setVisibility(View.GONE);
				}
			});
		}
	}
	
	private void finishUpActivity(int _resultCode){
		//TODO implementieren
	}
	
	/**
	 * Used by the fetch callback to update the arrows through the handler.
	 */
	private void updateTopRightButtonsAsync(){
		m_handler.post( new Runnable(){
			public void run(){
				updateTopRightButtons();
			}
		});
	}
	
	//Beim Alternieren der Bilder werden die Pfeile der Top-Buttons korrekt eingestellt
	private void updateTopRightButtons(){
		Logger.enter();
		// Single-page faxes have hidden arrows, so there is nothing to update; e.g. with pageCount
		// 3, page 3 enables only previous, page 1 only next and page 2 both.
		if(m_currentMessage.pageCount > 1){
			
			if(m_nPageNumber >= m_currentMessage.pageCount ){
				m_bttnFaxViewTopRightPrevious.setCompoundDrawablesWithIntrinsicBounds(R.drawable.bttn_icon_arrowleft,0, 0, 0);
				m_bttnFaxViewTopRightPrevious.setEnabled(true);
				m_bttnFaxViewTopRightNext.setCompoundDrawablesWithIntrinsicBounds(R.drawable.bttn_icon_arrowright_dark,0, 0, 0);
				m_bttnFaxViewTopRightNext.setEnabled(false);
			}else if(m_nPageNumber <=1){
				m_bttnFaxViewTopRightPrevious.setCompoundDrawablesWithIntrinsicBounds(R.drawable.bttn_icon_arrowleft_dark,0, 0, 0);
				m_bttnFaxViewTopRightPrevious.setEnabled(false);
				m_bttnFaxViewTopRightNext.setCompoundDrawablesWithIntrinsicBounds(R.drawable.bttn_icon_arrowright,0, 0, 0);
				m_bttnFaxViewTopRightNext.setEnabled(true);
			}else{
				m_bttnFaxViewTopRightPrevious.setCompoundDrawablesWithIntrinsicBounds(R.drawable.bttn_icon_arrowleft,0, 0, 0);
				m_bttnFaxViewTopRightPrevious.setEnabled(true);
				m_bttnFaxViewTopRightNext.setCompoundDrawablesWithIntrinsicBounds(R.drawable.bttn_icon_arrowright,0, 0, 0);
				m_bttnFaxViewTopRightNext.setEnabled(true);
			}
		}//if(m_currentMessage.pageCount > 1)
	}
	
	/**
	 * Called on every arrow click so that repeated taps cannot start a second page change before
	 * updateTopRightButtons runs again.
	 */
	private void disableTopRightButtons(){
		m_bttnFaxViewTopRightPrevious.setCompoundDrawablesWithIntrinsicBounds(R.drawable.bttn_icon_arrowleft_dark,0, 0, 0);
		m_bttnFaxViewTopRightPrevious.setEnabled(false);
		m_bttnFaxViewTopRightNext.setCompoundDrawablesWithIntrinsicBounds(R.drawable.bttn_icon_arrowright_dark,0, 0, 0);
		m_bttnFaxViewTopRightNext.setEnabled(false);
	}
	
	/**
	 * Wires all buttons; which ones get listeners depends on the page count and on isFoundPath, so
	 * m_currentMessage must already be loaded.
	 */
	private void setButtons(){
		Logger.enter();
		
		//Fax Details
		final RelativeLayout rlFaxViewDetails = (RelativeLayout) getView().findViewById(R.id.rlFaxViewDetails);
		m_bttnDetails= (Button) getView().findViewById(R.id.bttnFaxViewDetails);
		m_bttnDetails.setOnClickListener(new View.OnClickListener() {	
			public void onClick(View v) {
				// Toggles the details panel and sets the caption to match the new state.
				if(rlFaxViewDetails.getVisibility() == View.VISIBLE)
				{
					if(m_settings.language.equalsIgnoreCase("eng"))
					{
						m_bttnDetails.setText("Details");
					}
					else
					{
						m_bttnDetails.setText("Details");
					}
					rlFaxViewDetails.setVisibility(View.GONE);
				}
				else
				{
					rlFaxViewDetails.setVisibility(View.VISIBLE);
					if(m_settings.language.equalsIgnoreCase("eng"))
					{
						m_bttnDetails.setText("Hide");
					}
					else
					{
						m_bttnDetails.setText("Ausblenden");
					}
					
				}
			}//onClick
		});//m_bttnDetails.setOnClickListener
		
		// Top Right Buttons
		if(m_currentMessage.pageCount > 1)
		{
			m_bttnFaxViewTopRightPrevious = (Button) getView().findViewById(R.id.bttnFaxViewTopRightPrevious);
			// Previous starts disabled because page 1 is the first page shown.
			m_bttnFaxViewTopRightPrevious.setCompoundDrawablesWithIntrinsicBounds(R.drawable.bttn_icon_arrowleft_dark, 0, 0, 0);
			m_bttnFaxViewTopRightPrevious.setEnabled(false);
			m_bttnFaxViewTopRightPrevious.setOnClickListener(new View.OnClickListener() {	
				public void onClick(View v) {
					disableTopRightButtons();
					// Decrements first and then loads the earlier page from its cached file; going
					// back never starts a fetch.
					showContent(--m_nPageNumber);
				}//onClick
			});//m_bttnFaxViewTopRightPrevious.setOnClickListener
			
			// Top Right Next Button
			
			m_bttnFaxViewTopRightNext = (Button) getView().findViewById(R.id.bttnFaxViewTopRightNext);
			m_bttnFaxViewTopRightNext.setCompoundDrawablesWithIntrinsicBounds(R.drawable.bttn_icon_arrowright, 0, 0, 0);
			m_bttnFaxViewTopRightNext.setOnClickListener(new View.OnClickListener() {	
				public void onClick(View v) {
					disableTopRightButtons();
					//Ist die Seite schon vorhanden, kann diese einfach geladen werden. Ansonsten muss sie per GetFax 
					//	von der AP angefordert werden.
					String strCurrentFileName = m_currentMessage.localFileName + String.valueOf(m_nPageNumber + 1) + ".gif"; 
					if(InternalFileAccessor.fileExists(strCurrentFileName)){
						//Seite liegt schon als GIF am Handy. Diese muss nicht von der AP angefordert werden.
						showContent(++m_nPageNumber);
					}else{
						// If a fetch is already running, the click does nothing further and the
						// arrows stay disabled until that fetch calls back.
						if(!m_faxActionGetContent.m_fRunning){
							showProgressAnim();
							m_faxActionGetContent.updateContent(m_currentMessage, m_nPageNumber + 1);					
						}
					}
				}//onClick
			});//m_bttnFaxViewTopRightNext.setOnClickListener(
		}//if(m_currentMessage.pageCount > 1)
		else{
			// Both fields are still assigned when there is only one page, so they are never null
			// after setButtons, even though the arrows are hidden.
			m_bttnFaxViewTopRightPrevious = (Button) getView().findViewById(R.id.bttnFaxViewTopRightPrevious);
			m_bttnFaxViewTopRightPrevious.setVisibility(View.GONE);
			m_bttnFaxViewTopRightNext = (Button) getView().findViewById(R.id.bttnFaxViewTopRightNext);
			m_bttnFaxViewTopRightNext.setVisibility(View.GONE);
		}
		LinearLayout llFaxViewTopBarNextPrevButtons = (LinearLayout) getView().findViewById(R.id.llTopRightButtons);
		llFaxViewTopBarNextPrevButtons.setVisibility(View.VISIBLE);

		
		m_bttnDelete = (ImageButton) getView().findViewById(R.id.bttnFaxViewDelete);
		m_bttnActions = (ImageButton) getView().findViewById(R.id.bttnFaxViewActions);
		m_bttnNew = (ImageButton) getView().findViewById(R.id.bttnFaxViewNew);
		
		// For found-folder messages, delete and actions only get disabled icons and no listeners,
		// so taps on them do nothing.
		if(isFoundPath()){
			//Befindet sich die Nachricht im Fundbüro-Verzeichniss, darf der Fax weder gelöscht noch beantwortet werden
			
			m_bttnDelete.setImageResource(R.drawable.bttn_icon_delete_disabled);
			m_bttnActions.setImageResource(R.drawable.bttn_icon_action_disabled);
			
		}else{
		
			//Einstellen der Buttons, der Listener und des Images
			m_bttnDelete.setOnClickListener(new View.OnClickListener() {	
				public void onClick(View v) {
					//Diese nachricht ist im trash:  loeschen ist in reco löschen
					String strMessage = "";
					// The Java literal is the folder system\trash; deleting from there is
					// permanent, elsewhere the message goes to the recycle bin, which changes the
					// prompt text.
					if(m_strFromPath.equalsIgnoreCase("system\\trash")){
						if(m_settings.language.equalsIgnoreCase("eng"))
						{
							strMessage = "Would you like to delete this message permanently?";
						}
						else
						{
							strMessage = "Möchten Sie diese Nachricht endgültig löschen?";
						}
					}
					else{
					//Nachricht loeschen in Reco => Zu Papierkorb
						if(m_settings.language.equalsIgnoreCase("eng"))
						{
							strMessage = "Would you like to move this message to the recycle bin?";
						}
						else
						{
							strMessage = "Möchten Sie diese Nachricht in den Papierkorb verschieben?";								
						}
					}
					if(m_settings.language.equalsIgnoreCase("eng"))
					{
						// m_oclDelete is handed to the alert so that the delete is started from
						// the dialog.
						StaticMethods.showAlert(m_parentActivity, m_handler, android.R.drawable.ic_dialog_alert, "Delete message", strMessage, 2, "Yes", "No", null, m_oclDelete, null, null);
					}
					else
					{
						StaticMethods.showAlert(m_parentActivity, m_handler, android.R.drawable.ic_dialog_alert, "Nachricht löschen", strMessage, 2, "Ja", "Nein", null, m_oclDelete, null, null);
					}
				}//onClick
			});
			m_bttnActions.setOnClickListener(new View.OnClickListener() {	
				public void onClick(View v) {
					createDialog();
				}
			});
		
		}//if isFoundPath
		// This button is wired in every case and opens NewMessageView with the NEW_EMAIL action,
		// using request code 7 as the reply actions do.
		m_bttnNew.setOnClickListener(new View.OnClickListener() {	
			public void onClick(View v) {
				Intent intentReopenFax = new Intent();
				intentReopenFax.setClassName(David.m_theApplicationContext, NewMessageView.class.getName());
				intentReopenFax.putExtra("Action", globals.eRequestedActions.NEW_EMAIL.ordinal());
				intentReopenFax.putExtra("INTENT_EXTRA_NAME_FROM_PATH",  m_strFromPath);
				startActivityForResult(intentReopenFax,7);
			}
		});
		
	}
	
	//Setzt alle Buttons auf Disabled.
	protected void disableAllButtonsAsync(){
		// Posts the disable step so that it can be requested from any thread.
		m_handler.post(new Runnable(){
			public void run(){
				disableAllButtons();
			}
		});
	}
	//Setzt alle Buttons auf Disabled.
	private void disableAllButtons(){
		m_bttnDelete.setEnabled(false);
		m_bttnActions.setEnabled(false);
		m_bttnNew.setEnabled(false);
		m_bttnDetails.setEnabled(false);
	}
	//Setzt alle Buttons auf Enabled.
	private void enableAllButtonsAsync(){
		// Posts the enable step so that it can be requested from the callbacks.
		m_handler.post(new Runnable(){
			public void run(){
				enableAllButtons();
			}
		});
	}

	//Setzt alle Buttons auf Enabled.
	private void enableAllButtons(){
		m_bttnDelete.setEnabled(true);
		m_bttnActions.setEnabled(true);
		m_bttnNew.setEnabled(true);
		m_bttnDetails.setEnabled(true);
	}
	
	/**
	 * Shows the staged title and text in MessageDialogActivity, with a default title when none is
	 * set.
	 */
	private void showMessageAndFinishActivity(){
		Logger.enter();
		
		if ((m_strDSTitle == null) || (m_strDSTitle.length() <= 0))
			m_strDSTitle = "david\u00ae";
		
		dismissProgressAnim();

		final Intent intent = new Intent();		
		intent.setClassName(David.m_theApplicationContext, MessageDialogActivity.class.getName());
		intent.putExtra("STR_INTENT_EXTRA_MESSAGE", m_strDSMessage);
		intent.putExtra("IntentTitel", m_strDSTitle);
		intent.putExtra("LEFT_ICON_ID", android.R.drawable.ic_dialog_alert);
		
		// Fatal errors start the dialog for a result with request code 2 and other errors start it
		// plainly; exceptions from the start call are only logged.
		Thread thread = new Thread() {
			public void run() {
				try {
					if (m_fDSIsFatalError)
						startActivityForResult(intent, 2);
					else
						startActivity(intent);
				}
				catch (Exception _e) {
					Logger.e("Ausnahme 064_0001: ", _e);
				}
			}
		};//thread = new Thread()
		
		thread.start();

	}
	
	/**
	 * Counts To, CC and BCC receivers; more than one receiver selects the action list that
	 * includes reply-all, and the listener gets the same count so its index mapping matches the
	 * list.
	 */
	protected void createDialog() {
		Logger.enter();
		int nNumberOfReceivers = 0;
		if(m_currentMessage.propertyTo != null){
			nNumberOfReceivers = m_currentMessage.propertyTo.length;
		}
		if(m_currentMessage.propertyCC != null){
			nNumberOfReceivers = nNumberOfReceivers + m_currentMessage.propertyCC.length;
		}
		if(m_currentMessage.propertyBCC != null){
			nNumberOfReceivers = nNumberOfReceivers + m_currentMessage.propertyBCC.length;
		}
		String strTitle = "Aktion";
		AlertDialog.Builder adb = new AlertDialog.Builder(m_parentActivity);
		adb.setTitle(strTitle);			
	    if(nNumberOfReceivers > 1)
	    {
			if(m_settings.language.equalsIgnoreCase("eng"))
			{
				adb.setItems(MessageStrings_eng.STRA_MESSAGE_ACTIONS1, new DialogInterfaceOnClickListenerClass(nNumberOfReceivers));
			}
			else
			{
				adb.setItems(MessageStrings_ger.STRA_MESSAGE_ACTIONS1, new DialogInterfaceOnClickListenerClass(nNumberOfReceivers));
			}
		}
		else
		{
			if(m_settings.language.equalsIgnoreCase("eng"))
			{
				adb.setItems(MessageStrings_eng.STRA_MESSAGE_ACTIONS2, new DialogInterfaceOnClickListenerClass(nNumberOfReceivers));
			}
			else
			{
				adb.setItems(MessageStrings_ger.STRA_MESSAGE_ACTIONS2, new DialogInterfaceOnClickListenerClass(nNumberOfReceivers));
			}
		}//else
		
		adb.create().show();
		
	}//createDialog 
	
	/**
	 * A null result means the write succeeded; any non-null result counts as a failure whose base
	 * code picks the message text, shows the dialog and returns false.
	 */
	private boolean returnObjectOk(ROBoolean _ro_bool) { 
	   boolean fOk = false; 

	   if (_ro_bool == null) 
	      fOk = true;
	   else {
	     if (_ro_bool.getBaseCode() == 141000) {
	    	 if(m_settings.language.equalsIgnoreCase("eng"))
	    	 {
	    		 m_strDSMessage = MessageStrings_eng.STRA_IO_ERRORS[0];
	    	 }
	    	 else
	    	 {
	    		 m_strDSMessage = MessageStrings_ger.STRA_IO_ERRORS[0]; 
	    	 }
	     } 
	     else if (_ro_bool.getBaseCode() == 102000) {
	    	 if(m_settings.language.equalsIgnoreCase("eng"))
	    	 {
	    		 m_strDSMessage = "The requested file was empty.";	 
	    	 }
	    	 else
	    	 {
	    		 m_strDSMessage = "Die angeforderte Datei war leer."; 
	    	 }	     
	     }
	     else {
	    	 if(m_settings.language.equalsIgnoreCase("eng"))
	    	 {
	       m_strDSMessage = "An unknown error occured!";
	    	 }	
	    	 else{
	    	 m_strDSMessage = "Es ist ein unbekannter Fehler aufgetreten!";
	    	 }
	     }     

	     m_strDSTitle = "david\u00ae";
	     m_fDSIsFatalError = false; 
	     showMessageAndFinishActivity(); 
	   } 
	   return fOk; 
   } //returnObjectOk(ROBoolean _ro_bool)
	
	/**
	 * Maps a list index to an action; e.g. with 3 receivers index 1 is reply-all and 2 is forward,
	 * with 1 receiver index 1 is forward.
	 */
	private class DialogInterfaceOnClickListenerClass implements DialogInterface.OnClickListener {

		int m__nNumberOfEntries = 0;
		/**
		 * Leaves the count at 0, which the mapping treats like a single receiver.
		 */
		private DialogInterfaceOnClickListenerClass() 
		{
			 
			
		}
		public DialogInterfaceOnClickListenerClass(int _nNumberOfEntries) 
		{
			m__nNumberOfEntries = _nNumberOfEntries;
		}
		
		public void onClick(DialogInterface _dialog, int _nWhich) {
			Logger.enter();
			// The dialog is cancelled first; an index outside the mapping returns without starting
			// an activity.
			_dialog.cancel();
			Intent intentReopenMsg = new Intent();
			intentReopenMsg.setClassName(David.m_theApplicationContext, NewMessageView.class.getName());				
			intentReopenMsg.putExtra("CurrentMessageSRPos", m_currentMessage.tMinSRValues.SRPos);
			intentReopenMsg.putExtra("INTENT_EXTRA_NAME_FROM_PATH",  m_strFromPath);
			if(_nWhich == 0)//Reply
			{
				intentReopenMsg.putExtra("Action", globals.eRequestedActions.REPLY_TO_MESSAGE.ordinal());
			}
			else if((_nWhich == 1) && (m__nNumberOfEntries > 1) )//ReplyAll
			{
				intentReopenMsg.putExtra("Action", globals.eRequestedActions.REPLY_ALL_TO_MESSAGE.ordinal());
			}
			else if(((_nWhich == 1) && (m__nNumberOfEntries <= 1)) || ((_nWhich == 2) && (m__nNumberOfEntries > 1)))//Forward
			{
				intentReopenMsg.putExtra("Action", globals.eRequestedActions.FORWARD_MESSAGE.ordinal());
			}
			else
			{
				return;
			}
			startActivityForResult(intentReopenMsg,7);
			
		}
		
	}//private class DialogInterfaceOnClickListenerClass implements ...
	
	private boolean getMessage() { 

	      boolean fOk = false;
	      RO<Message> ro_message;
      	Logger.enter();
      	
      	// A missing position key defaults to 0, so only an explicit negative position takes the
      	// error branch.
      	int nSRPos = m_bundle.getInt("CurrentMessageSRPos", 0);
      	
      	Logger.d("Aktuelle SRPOs: " + String.valueOf(nSRPos));
      	// The negative-position and missing-path branches only log and return false, with no
      	// dialog.
      	if (nSRPos < 0) {
      		// Es ist ein Fehler beim Intent aufgetreten
      		Logger.e("Kein SRPos-Value im StartIntent!!!");
      	}
      	else {
      		m_strFromPath = m_bundle.getString("INTENT_EXTRA_NAME_FROM_PATH");
      		if (m_strFromPath == null) {
      			// Es ist ein Fehler beim Intent aufgetreten
      			Logger.e("Kein fromPath-Value im StartIntent!!!");
      		}
      		else {
      			// Requires m_dbOperations and m_settings to be set; a failed or empty lookup shows
      			// a fatal dialog started for a result.
      			ro_message = m_dbOperations.getMessageFromDb(nSRPos,m_strFromPath,m_settings.ID);
            if (ro_message.ok && (ro_message.getObject() != null)) {
            	m_currentMessage = ro_message.getObject();
            		fOk = true;	
            }
            else { 
               m_strDSTitle = "david\u00ae";
               Logger.e("FEHLER # " + String.valueOf(ro_message.getCode()) + " Meldung: " + ro_message.getMessage());
               if(m_settings.language.equalsIgnoreCase("eng"))
               {
                  m_strDSMessage = "The selected message is not in the database anymore. Please refresh the list of messages.";
               }
               else{
                  m_strDSMessage = "Die ausgewählte Nachricht ist nicht mehr in der Datenbasis. Bitte aktualisieren Sie die Nachrichtenliste.";
               }
               m_fDSIsFatalError = true;
               showMessageAndFinishActivity();
            }
         }
      }
      
      return fOk;
	}//private boolean getMessage() 
	
	private boolean isFoundPath() { 
		   // Uses the message's own fromPath, lower-cased, so any casing of system\found matches;
		   // a null message or path gives false.
		   return ((m_currentMessage != null) && (m_currentMessage.fromPath != null)) ? (TextUtils.equals(m_currentMessage.fromPath.toLowerCase(), "system\\found")) : false;  
		}//private boolean isFoundPath()
}
