/*
 * Shows one stored message (document types 2, 3, 7 or 13) in a WebView and lets the user act on
 * it. onActivityCreated loads the message through DBOperations, fills the header fields and
 * buttons, then calls checkMessage. checkMessage either renders the cached body or starts
 * MsgActionGetContent, whose callbackMessageContent stores and renders the body and asks for the
 * attachment list. Inline images are kept as a queue of content ids in m_strvCids, which
 * fetchInlineAttachments drains one download at a time once both m_fDoneCallbackAttachmentList and
 * m_fDoneCallBackEmailContent are set; callbackAttachmentContent rewrites the HTML for each id and
 * reloads the page when the queue is empty. Network callbacks post most view work through
 * m_handler, and error paths stage title, text and fatality in the m_strDS fields before
 * showMessageAndFinishActivity shows them.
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
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.text.format.Time;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.Renrivo.android.Helpers.AnimationRunnerClass;
import com.Renrivo.android.Helpers.ClemoOptions;
import com.Renrivo.android.Helpers.DBOperations;
import com.Renrivo.android.Helpers.DateTimePicker;
import com.Renrivo.android.Helpers.IDateTimePickerCallback;
import com.Renrivo.android.Helpers.InternalFileAccessor;
import com.Renrivo.android.Helpers.Logger;
import com.Renrivo.android.Helpers.MyWebView;
import com.Renrivo.android.Helpers.StaticMethods;
import com.Renrivo.android.Helpers.StaticMethodsLocal;
import com.Renrivo.android.Helpers.TitleTextView;
import com.Renrivo.android.MessageDialog.MessageDialogActivity;
import com.Renrivo.android.OnAnythingListners.AttachmentButtonOnClickListnerClass;
import com.Renrivo.android.ReturnObjects.RO;
import com.Renrivo.android.ReturnObjects.ROBoolean;
import com.Renrivo.android.basis.Attachment;
import com.Renrivo.android.basis.Message;
import com.Renrivo.android.basis.Settings;
import com.Renrivo.android.chat.ChatService;
import com.Renrivo.android.david.David;
import com.Renrivo.android.david.MessageStrings_eng;
import com.Renrivo.android.david.MessageStrings_ger;
import com.Renrivo.android.david.NewMessageView;
import com.Renrivo.android.david.R;
import com.Renrivo.android.david.globals;
import com.Renrivo.android.eingangsbuch.MsgActionAttachmentList;
import com.Renrivo.android.eingangsbuch.MsgActionChangeViewedStatus;
import com.Renrivo.android.eingangsbuch.MsgActionDeleteEntry;
import com.Renrivo.android.eingangsbuch.MsgActionGetAttachment;
import com.Renrivo.android.eingangsbuch.MsgActionGetContent;
import com.Renrivo.android.eingangsbuch.MsgActionMoveMessages;
import com.Renrivo.android.interfaces.ICallbackActionMove;
import com.Renrivo.android.interfaces.ICallbackAttachmentButtonOnClick;
import com.Renrivo.android.interfaces.ICallbackMessageActionGetContent;
import com.Renrivo.android.interfaces.ICallbackMsgActionAttachmentList;
import com.Renrivo.android.interfaces.ICallbackMsgActionDeleteEntry;
import com.Renrivo.android.interfaces.ICallbackMsgActionGetAttachment;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Vector;

/**
 * Receives results from the content, attachment-list, attachment-download and delete actions
 * through the implemented callback interfaces. In each callback, error code -2 takes the success
 * path and 13 only hides the spinner (the delete callback also re-enables the buttons). Any other
 * code becomes a non-fatal error dialog whose texts come from the network error table.
 */
public class EmailFragment extends Fragment implements ICallbackMessageActionGetContent, ICallbackMsgActionDeleteEntry,
		ICallbackMsgActionAttachmentList, ICallbackMsgActionGetAttachment, ICallbackAttachmentButtonOnClick
{

	/**
	 * Set only by getMessage, and onActivityCreated continues only when it is non-null. Its
	 * message field holds the body HTML, which is rewritten as each inline image is downloaded and
	 * then saved back to the database.
	 */
	private Message m_currentMessage = null;
	private FragmentActivity m_parentActivity = null;
	private MsgActionGetContent m_msgActionGetContent = null;
	private MsgActionAttachmentList m_msgActionAttachmentList = null;
	private MsgActionGetAttachment m_msgActionGetAttachment = null;
	private MsgActionDeleteEntry m_msgActionDeleteEntry = null;
	/**
	 * Read before getMessage, which needs its ID for the database lookup. Its language value
	 * ("eng" or otherwise German) selects every user-visible text in this fragment.
	 */
	private Settings m_settings = null;

	private MyWebView m_webview = null;
	/**
	 * Created with the fragment, on the thread that constructs it. The network callbacks post
	 * their view changes through it instead of touching the views directly.
	 */
	private Handler m_handler = new Handler();
	private EmailFragment m_thisEmailFragment = null;
	private MyWebViewClientClass m_MyWebViewClientClass = null;
	private WebChromeClient m_WebChromeClient = null;
	private ImageView m_ivProgress = null;
	private RotateAnimation m_rAnim = null;
	private TitleTextView m_ttvViewTitle = null;
	private Button m_bttnDetails = null;
	private EditText m_etEmailViewFrom = null;
	private EditText m_etEmailViewTo = null;
	private EditText m_etEmailViewCc = null;
	private TextView m_tvEmailViewSubject = null;
	private TextView m_tvEmailViewTimeStamp = null;
	private Intent m_returnDataIntent = null;
	private ImageButton m_bttnAttachments = null;
	private ImageButton m_bttnMoveToReminder = null;
	private ImageButton m_bttnDelete = null;
	private ImageButton m_bttnActions = null;
	private ImageButton m_bttnNew = null;
	private ImageButton m_bttnLiveComments = null;
	private DialogInterface.OnClickListener m_oclDelete = null;
	/**
	 * Staged contents of the next error dialog, filled in before each call to the no-argument
	 * showMessageAndFinishActivity. A fatal error launches the dialog for a result (request code
	 * 2) instead of with a plain start.
	 */
	private boolean m_fDSIsFatalError = false;
	private String m_strDSMessage = "";
	private String m_strDSTitle = "";
	/**
	 * Set once the attachment list is complete, either because the message already had it or
	 * because callbackAttachmentList reloaded it from the database. fetchInlineAttachments does
	 * nothing until it is true.
	 */
	private boolean m_fDoneCallbackAttachmentList = false;
	/**
	 * Set by the first onPageFinished. Together with the attachment-list flag it gates inline
	 * downloads, and while it is false the WebView client and fillCidArrayList still queue "cid:"
	 * URLs.
	 */
	private boolean m_fDoneCallBackEmailContent = false;
	/**
	 * FIFO queue of content ids still to be downloaded. fetchInlineAttachments works on the head,
	 * and the head is removed either by callbackAttachmentContent or by a skip in
	 * fetchInlineAttachments, so only one download is in flight at a time.
	 */
	private Vector<String> m_strvCids = new Vector<String>();
	/**
	 * Index in attachmentList of the attachment being downloaded for the queue head, or -1 when
	 * the head id matched no attachment description.
	 */
	private int m_nLocalAttachmentIndex = -1;
	private DBOperations m_dbOperations = null;
	private FragmentManager m_fm = null;
	private FragmentTransaction m_ft = null;
	private MessageListFragment m_messageListFragment = null;
	private String m_strFromPath = "";
	private Bundle m_bundle = null;
	/**
	 * Read by both long-press listeners and by htmlLoadingString, whose image-loading branches run
	 * only while it is true. The long-press branches clear it so their work runs at most once, and
	 * the final reload in callbackAttachmentContent clears it as well.
	 */
	private boolean m_firstLoad = false;
	/**
	 * Scroll position as a fraction of the content height. It is captured just before each load
	 * and applied again in onPageFinished, so a reload keeps the reader's place.
	 */
	private float m_fPercentageOfWebview = 0.0f;

	/**
	 * Shortcut for a fragment that looks up its message by SR position only.
	 */
	public static EmailFragment newInstance(int _nSRPos, String _strFromPath)
	{
		return newInstance(_nSRPos, _strFromPath, null);
	}

	/**
	 * Packs the lookup keys into the arguments bundle. The file name is stored only when it is
	 * non-empty, and when present getMessage uses it in preference to the SR position.
	 */
	public static EmailFragment newInstance(int _nSRPos, String _strFromPath, String _strFileName)
	{
		Logger.enter();

		EmailFragment ef = new EmailFragment();
		Bundle args = new Bundle();
		args.putInt("CurrentMessageSRPos", _nSRPos);
		args.putString("INTENT_EXTRA_NAME_FROM_PATH", _strFromPath);
		if (!TextUtils.isEmpty(_strFileName))
			args.putString("CurrentMessageFileName", _strFileName);
		ef.setArguments(args);

		return ef;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		Logger.enter();
		
		View vEmailView;
		// With no container nothing is inflated, and null is returned as the view.
		if (container == null)
			vEmailView = null;
		else
		{
			vEmailView = inflater.inflate(R.layout.email_fragment, container, false);
			// The root view and the WebView share the application-wide touch listener.
			vEmailView.setOnTouchListener(David.m_onTouchListner);
		}
				
		return vEmailView;
	}

	@Override
	public void onActivityCreated(Bundle _savedInstanceState)
	{
		Logger.enter();
		
		super.onActivityCreated(_savedInstanceState);
		// Without arguments none of the setup runs and the fragment stays empty.
		m_bundle = getArguments();
		if (m_bundle != null)
		{
			m_strFromPath = getArguments().getString("INTENT_EXTRA_NAME_FROM_PATH");
			m_fm = getFragmentManager();
			// List fragment found by its layout id; delete and reminder-move results are forwarded
			// to it.
			m_messageListFragment = (MessageListFragment) m_fm.findFragmentById(R.id.fMessageList);
			m_thisEmailFragment = this;
			m_parentActivity = getActivity();
			// Later intents are built with setClassName on this context, so it is filled in here
			// if nothing has set it yet.
			if (David.m_theApplicationContext == null)
				David.m_theApplicationContext = getActivity().getApplicationContext();
			// The database and the settings must be ready before getMessage, which reads the
			// message from this database using the settings ID.
			m_dbOperations = new DBOperations();
			m_dbOperations.openDb();
			m_settings = StaticMethodsLocal.getGlobalSettings();
			
			if (getMessage())
			{
				if (m_currentMessage == null)
				{
					Logger.e("EMAIL WAR LEER");
				}
				else
				{
					// The document type decides which subject text is shown and whether
					// checkMessage accepts the message at all.
					byte bMessageType = m_currentMessage.tMinSRValues.getDoctype();
					m_returnDataIntent = new Intent();
					m_webview = (MyWebView) getView().findViewById(R.id.wvEmailViewBody);
					m_webview.setOnTouchListener(David.m_onTouchListner);
					// Scripts in message bodies do not run.
					m_webview.getSettings().setJavaScriptEnabled(false);
					m_webview.setLongClickable(true);
					m_webview.setSelected(true);
					// Below API level 11, a long press always calls selectText. The event is
					// consumed (returns true) only when the image-loading branch is not taken,
					// that is, once m_firstLoad is false.
					if (Build.VERSION.SDK_INT < 11)
					{
						m_webview.setOnLongClickListener(new View.OnLongClickListener()
						{
							@Override
							public boolean onLongClick(View v)
							{
								boolean longClick = false;
								Logger.enter();
								selectText();
								
								if (m_firstLoad)
								{
									WebView.HitTestResult hr = ((WebView) v).getHitTestResult();
									// On an image or unknown hit during the first load, this
									// collects the content ids from the body, queues their
									// download, runs checkMessage again as type 2 and hides the
									// spinner.
									if (hr != null) if (hr.getType() == WebView.HitTestResult.IMAGE_TYPE || hr.getType() == WebView.HitTestResult.UNKNOWN_TYPE)
									{
										m_firstLoad = false;
										fillCidArrayList(m_currentMessage.message);
										fetchInlineAttachmentsAsync();
										checkMessage((byte) 2);
										dismissProgressAnim();
									}
								}
								else
									longClick = true;

								return longClick;
							}
						});
					}
					else
					{
						// From API level 11 only an image hit starts inline loading. The listener
						// always returns false, so the WebView keeps its own long-press handling.
						m_webview.setOnLongClickListener(new View.OnLongClickListener()
						{

							@Override
							public boolean onLongClick(View v)
							{
								Logger.enter();
								WebView.HitTestResult hr = ((WebView) v).getHitTestResult();
		
								if (hr != null) if (m_firstLoad && hr.getType() == WebView.HitTestResult.IMAGE_TYPE)
								{
									m_firstLoad = false;
									fillCidArrayList(m_currentMessage.message);
									fetchInlineAttachmentsAsync();
									checkMessage((byte) 2);
									dismissProgressAnim();
								}
								return false;
							}
						});
					}
					// Uses either the single-column layout, or the normal layout with built-in
					// zoom and a wide viewport.
					if (m_settings.showMailAsSingleColumn)
						m_webview.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
					else
					{
						m_webview.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
						m_webview.getSettings().setBuiltInZoomControls(true);
						m_webview.getSettings().setUseWideViewPort(true);
					}
					m_webview.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		
					// Both clients are created once per fragment and reused if this setup runs
					// again.
					if (m_MyWebViewClientClass == null) m_MyWebViewClientClass = new MyWebViewClientClass();
					m_webview.setWebViewClient(m_MyWebViewClientClass);
					if (m_WebChromeClient == null) m_WebChromeClient = new WebChromeClient();
					m_webview.setWebChromeClient(m_WebChromeClient);
					
					m_ttvViewTitle = (TitleTextView) getView().findViewById(R.id.ttvViewTitle);
					// The title bar and the From field both show the sender display name.
					m_ttvViewTitle.setText(m_currentMessage.showNameFrom);
		
					m_etEmailViewFrom = (EditText) getView().findViewById(R.id.etEmailViewFrom);
					m_etEmailViewFrom.setText(m_currentMessage.showNameFrom);
		
					m_etEmailViewTo = (EditText) getView().findViewById(R.id.etEmailViewTo);
					m_etEmailViewCc = (EditText) getView().findViewById(R.id.etEmailViewCc);
					fillContactFields();
		
					m_tvEmailViewSubject = (TextView) getView().findViewById(R.id.tvEmailViewSubject);
					// Types 2 and 3 show the real subject, type 7 shows "SMS", and type 13 keeps
					// the layout's own text.
					if (bMessageType == 2)
						m_tvEmailViewSubject.setText(m_currentMessage.subject);
					if (bMessageType == 3)
					{
						m_tvEmailViewSubject.setText(m_currentMessage.subject);
					}
					else if (bMessageType == 7)
					{
						m_tvEmailViewSubject.setText("SMS");
					}
		
					m_tvEmailViewTimeStamp = (TextView) getView().findViewById(R.id.tvEmailViewTimeStamp);
					m_tvEmailViewTimeStamp.setText(m_currentMessage.tMinSRValues.getFullStatusTime(false));
		
					// setButtons assigns m_bttnDetails and m_bttnLiveComments, so it must run
					// before the statements below that use them.
					setButtons();
		
					// Live comments are hidden when the server is too old for chat or when the
					// chat holder reports the message as the user's own.
					if (StaticMethodsLocal.isServerTooOldForChat(m_settings) || David.mChatHolder.checkIsUserSelf(m_currentMessage))
						m_bttnLiveComments.setVisibility(View.GONE);
					
		
					if (m_settings.language.equalsIgnoreCase("eng"))
					{
						((TextView) getView().findViewById(R.id.tvEmailViewFromStatic)).setText("From:");
						((TextView) getView().findViewById(R.id.tvEmailViewToStatic)).setText("To:");
						m_bttnDetails.setText("Details");
					}
					else
					{
						((TextView) getView().findViewById(R.id.tvEmailViewFromStatic)).setText("Von:");
						((TextView) getView().findViewById(R.id.tvEmailViewToStatic)).setText("An:");
						m_bttnDetails.setText("Details");
					}
		
					// Confirm handler for the delete prompt: it shows the spinner, disables all
					// buttons and starts the delete. The result arrives in callbackDeleteEntry,
					// which re-enables the buttons only on abort or error.
					m_oclDelete = new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface _dialog, int _nWhich)
						{
							Logger.enter("m_oclDelete.onClick()");
							showProgressAnim();
							if (m_msgActionDeleteEntry == null) m_msgActionDeleteEntry = new MsgActionDeleteEntry(m_thisEmailFragment);
							disableAllButtonsAsync();
							m_msgActionDeleteEntry.deleteEntry(m_settings, m_currentMessage, m_strFromPath);
		
						}
					};
		
					// The progress bitmap is decoded only to get its size for the rotation pivot.
					// The stream is closed right afterwards, and a failure to close is only
					// logged.
					m_ivProgress = (ImageView) getView().findViewById(R.id.ivEmailViewProgress);
					InputStream isProgress = getResources().openRawResource(R.drawable.progress);
					Bitmap bmMainProgress = BitmapFactory.decodeStream(isProgress);
					try {
						isProgress.close();
					} catch (IOException _e) {
						Logger.e("Fehler beim Schließen: ", _e);
					}
					// The pivot is half the bitmap size in pixels, using integer division. For
					// example, a 48 by 48 bitmap spins around (24, 24), making one full turn every
					// 1000 ms and repeating forever.
					m_rAnim = new RotateAnimation(0f, 360f, bmMainProgress.getWidth() / 2, bmMainProgress.getHeight() / 2);
					m_rAnim.setInterpolator(new LinearInterpolator());
					m_rAnim.setDuration(1000);
					m_rAnim.setStartTime(0);
					m_rAnim.setRepeatCount(Animation.INFINITE);
					m_rAnim.setRepeatMode(Animation.RESTART);
		
					// Starts rendering or fetching the body. The long-press listeners call
					// checkMessage again later with type 2.
					checkMessage(bMessageType);
				}
			}
		}
	}
	
	/**
	 * Accepts only types 2, 3, 7 and 13. A non-empty body that is already marked viewed is shown
	 * at once, together with an attachment-list request. Otherwise the content action is created
	 * once, and if it is idle an empty body is fetched, with the result arriving in
	 * callbackMessageContent. A cached but unviewed body is shown instead and, if the settings ask
	 * for it, marked viewed through MsgActionChangeViewedStatus. If the action is already running,
	 * nothing more happens here.
	 */
	private void checkMessage(byte bMessageType)
	{
		if (bMessageType == 2 
				|| bMessageType == 3
				|| bMessageType == 7
				|| bMessageType == 13)
		{
			showProgressAnim();

			if (!TextUtils.isEmpty(m_currentMessage.message) && m_currentMessage.tMinSRValues.isViewed())
			{
				getAttachmentList();
				showContent(m_currentMessage.message);
			}
			else
			{
				createMailActionGetContent();
				if (!m_msgActionGetContent.m_fRunning)
					if (TextUtils.isEmpty(m_currentMessage.message))
						m_msgActionGetContent.updateContent(m_currentMessage);
					else
					{
						getAttachmentList();
						showContent(m_currentMessage.message);
						if (m_settings.markAsViewed)
						{
							ClemoOptions clemoOptions = new ClemoOptions();
							MsgActionChangeViewedStatus msgActionChangeViewedStatus = new MsgActionChangeViewedStatus(null);
							msgActionChangeViewedStatus.changeMessageViewedStatus(m_settings, m_currentMessage, true, clemoOptions);
						}
					}
			}
		}
		else
		{
			Logger.e("Klasse wurde mit einem anderen DOC_TYPE als EMAIL, TMAIL oder SMS aufgerufen!");
		}
	}

	/**
	 * Only a running content download is stopped here; the other actions are left alone.
	 */
	@Override
	public void onDestroy()
	{
		Logger.enter();
		if (m_msgActionGetContent != null) m_msgActionGetContent.stopNetworking();
		super.onDestroy();
	}

	/**
	 * On success the downloaded bytes are written to an internal file named after the current
	 * attachment. A posted runnable then swaps the queue-head id in the body HTML for that file
	 * name and drops the id. If ids remain, the next download starts; otherwise the body is
	 * reloaded, the spinner hidden, the attachment button enabled and the rewritten HTML stored in
	 * the database. A failed write ends the chain with an error dialog.
	 */
	@Override
	public void callbackAttachmentContent(final byte[] _baContent, int _nAttachmentNo, Message _message, final int _nErrorCode,
			final int _nHttpResponseCode)
	{
		Logger.enter();
		Logger.d("_nErrorCode: " + David.getNetworkError().getNetworkErrorCodeName(_nErrorCode) + " _nHttpResponseCode: " + _nHttpResponseCode);

		if (_nErrorCode == -2)
		{
			// An index equal to or past the list length is only logged, and the chain ends there.
			if (m_currentMessage.attachmentList.length <= m_nLocalAttachmentIndex)
				Logger.e("Index des Attachments ist 'out of bounds'");
			else
			{
				Logger.d("cidlist size: " + m_strvCids.size());
				final String strCurrentFileName = StaticMethodsLocal.createAttachmentFileName(m_currentMessage.attachmentList[m_nLocalAttachmentIndex]);
				ROBoolean ro_bool = InternalFileAccessor.writeToFile(strCurrentFileName, _baContent);
				if (returnObjectOk(ro_bool))
				{
					m_handler.post(new Runnable()
					{
						public void run()
						{
							// The head of the queue is the id that fetchInlineAttachments chose
							// before starting this download.
							m_currentMessage.message = StaticMethodsLocal.replaceCidInHtmlBody(m_currentMessage.message, strCurrentFileName, m_strvCids.get(0));
							m_strvCids.remove(0);
							if (m_strvCids.size() > 0)
							{
								fetchInlineAttachments();
								showProgressAnim();
							}
							else
							{
								// The scroll fraction is captured before the final reload, so
								// onPageFinished restores the same place.
								m_fPercentageOfWebview = calculateProgression(m_webview);
								m_firstLoad  = false;
								m_webview.loadDataWithBaseURL(null, m_currentMessage.message, "text/html", "", null);
								dismissProgressAnim();
								m_bttnAttachments.setEnabled(true);
								m_bttnAttachments.setImageResource(R.drawable.bttn_icon_attachment);
								// Stores the rewritten HTML for this message and folder in the
								// database.
								m_dbOperations.addMessageText(m_currentMessage, m_strFromPath, m_currentMessage.message, m_settings.ID);
							}
						}
					});
				}
			}
		}
		else if (_nErrorCode == 13)
		{
			Logger.d("Abbruch!");
			dismissProgressAnimAsync();
		}
		else
		{
			dismissProgressAnimAsync();
			String[] errorMessage = David.getNetworkError().getNetworkErrorMessage(_nErrorCode, _nHttpResponseCode);
			m_strDSTitle = errorMessage[0];
			m_strDSMessage = errorMessage[1];
			m_fDSIsFatalError = false;
			enableAllButtonsAsync();
			showMessageAndFinishActivity();
		}
	}
	

	/**
	 * Returns the fraction of the content scrolled past the WebView's top edge, computed as
	 * (scrollY - top) / contentHeight. Example: top 100, scrollY 600 and content height 2000 give
	 * 500 / 2000 = 0.25.
	 */
	private float calculateProgression(WebView content) 
	{
	    float positionTopView = content.getTop();
	    float contentHeight = content.getContentHeight();
	    float currentScrollPosition = content.getScrollY();
	    float percentWebview = (currentScrollPosition - positionTopView) / contentHeight;
	    return percentWebview;
	}

	/**
	 * On success, a runnable on the handler thread reloads the attachment list from the database,
	 * sets the list flag and tries inline downloading. That download proceeds only if the page has
	 * also finished loading.
	 */
	@Override
	public void callbackAttachmentList(int _nErrorCode, int _nHttpResponseCode)
	{
		Logger.enter();
		Logger.d("_nErrorCode: " + David.getNetworkError().getNetworkErrorCodeName(_nErrorCode) + " _nHttpResponseCode: " + _nHttpResponseCode);
		if (_nErrorCode == -2)
		{
			m_handler.post(new Runnable()
			{
				public void run()
				{
					m_currentMessage.attachmentList = m_dbOperations.getAttachmentList(m_currentMessage, m_strFromPath, m_settings.ID);
					m_fDoneCallbackAttachmentList = true;
					fetchInlineAttachments();
				}
			});
		}
		else if (_nErrorCode == 13)
		{
			Logger.d("Abbruch!");
			dismissProgressAnimAsync();
		}
		else
		{
			dismissProgressAnimAsync();
			String[] errorMessage = David.getNetworkError().getNetworkErrorMessage(_nErrorCode, _nHttpResponseCode);
			m_strDSTitle = errorMessage[0];
			m_strDSMessage = errorMessage[1];
			m_fDSIsFatalError = false;
			enableAllButtonsAsync();
			showMessageAndFinishActivity();
		}
	}

	/**
	 * On success the return intent records a delete of this SR position, and the list fragment
	 * receives the same result. When a detail fragment exists or the right pane is visible, the
	 * right-pane animation runner is called in a posted runnable.
	 */
	@Override
	public void callbackDeleteEntry(final int _nSRPos, final int _nErrorCode, final int _nHttpResponseCode)
	{
		Logger.enter();
		Logger.d("_nErrorCode: " + David.getNetworkError().getNetworkErrorCodeName(_nErrorCode) + " _nHttpResponseCode: " + _nHttpResponseCode);
		if (_nErrorCode == -2)
		{
			m_returnDataIntent.putExtra("Action", globals.eRequestedActions.DELETE_MESSAGE.ordinal());
			m_returnDataIntent.putExtra("CurrentMessageSRPos", _nSRPos);
			Fragment prevFragment = getFragmentManager().findFragmentById(R.id.rlDetails);
			m_messageListFragment.callbackDeleteEntry(_nSRPos, _nErrorCode, _nHttpResponseCode);
			if (prevFragment != null || David.m_vRightFragment.getVisibility() == View.VISIBLE) 
			{
				m_handler.post(new Runnable()
				{
					public void run()
					{
						David.m_animRunnerRight.transformToMailViewPart1(false);
					}
				});
			}
		}
		else if (_nErrorCode == 13)
		{
			Logger.d("Abbruch!");
			dismissProgressAnimAsync();
			enableAllButtonsAsync();
		}
		else
		{
			String[] errorMessage = David.getNetworkError().getNetworkErrorMessage(_nErrorCode, _nHttpResponseCode);
			m_strDSTitle = errorMessage[0];
			m_strDSMessage = errorMessage[1];
			m_fDSIsFatalError = false;
			enableAllButtonsAsync();
			showMessageAndFinishActivity();
		}
	}

	/**
	 * On success the attachment list is requested first; then the body is stored in the message
	 * and in the database, and rendered.
	 */
	@Override
	public void callbackMessageContent(String _strContent, String _strFileName, int _nErrorCode, int _nHttpResponseCode)
	{
		Logger.enter();
		Logger.d("_nErrorCode: " + David.getNetworkError().getNetworkErrorCodeName(_nErrorCode) + " _nHttpResponseCode: " + _nHttpResponseCode);
		if (_nErrorCode == -2)
		{
			getAttachmentList();
			m_currentMessage.message = _strContent;
			m_dbOperations.addMessageText(m_currentMessage, m_strFromPath, _strContent, m_settings.ID);
			showContent(_strContent);
		}
		else if (_nErrorCode == 13)
		{
			Logger.d("Abbruch!");
			dismissProgressAnimAsync();
		}
		else
		{
			dismissProgressAnimAsync();
			String[] errorMessage = David.getNetworkError().getNetworkErrorMessage(_nErrorCode, _nHttpResponseCode);
			m_strDSTitle = errorMessage[0];
			m_strDSMessage = errorMessage[1];
			m_fDSIsFatalError = false;
			showMessageAndFinishActivity();
		}
	}

	/**
	 * Posts fetchInlineAttachments to the handler, so it runs later on the handler's thread rather
	 * than inside the long-press callback.
	 */
	private void fetchInlineAttachmentsAsync()
	{
		m_handler.post(new Runnable()
		{
			public void run()
			{
				fetchInlineAttachments();
			}
		});
	}

	/**
	 * Works on the head of m_strvCids only when both flags are set and the queue is non-empty. The
	 * head id is matched case-insensitively against the attachment descriptions. An unmatched id,
	 * or one whose file already exists locally, is dropped and the method recurses; otherwise one
	 * download starts. Example: with queue [a, b, c], where a is unmatched, b is already stored
	 * and c matches attachment 2, a and b are dropped and attachment 2 is downloaded.
	 */
	private void fetchInlineAttachments()
	{
		Logger.enter();
		// A null message or attachment list ends the method here.
		if (m_currentMessage == null) return;
		if (m_currentMessage.attachmentList == null) return;

		if (m_fDoneCallbackAttachmentList && m_fDoneCallBackEmailContent && m_strvCids != null && m_strvCids.size() > 0)
		{
			String cid = m_strvCids.get(0);
			// Reset before the search, so a miss leaves the index at -1.
			m_nLocalAttachmentIndex = -1;
			for (int i = 0; i < m_currentMessage.attachmentList.length; i++)
				if (m_currentMessage.attachmentList[i].m_strAttachmentDescription.equalsIgnoreCase(cid))
				{
					m_nLocalAttachmentIndex = i;
					break;
				}
			if (m_nLocalAttachmentIndex >= 0)
			{
				Attachment attachment = m_currentMessage.attachmentList[m_nLocalAttachmentIndex];
				if (InternalFileAccessor.fileExists(attachment.m_strAttachmentLongFileName))
				{
					Logger.e("Datei " + attachment.getFileName() + " fuer cid " + cid + " gibt es schon lokal!");
					m_strvCids.remove(0);
					fetchInlineAttachments();
				}
				else
					m_msgActionGetAttachment.getContent(m_currentMessage, attachment.m_nAttachmentNo);
			}
			else
			{
				Logger.e("cid " + cid + " war nicht in der attachmentList!");
				m_strvCids.remove(0);
				fetchInlineAttachments();
			}
		}
		else
			Logger.d("Noch nicht fertig oder nix zu tun.");
	}

	protected void disableAllButtonsAsync()
	{
		m_handler.post(new Runnable()
		{
			public void run()
			{
				disableAllButtons();
			}
		});
	}
	
	/**
	 * Disables every action button, including Details. Used while a delete or a reminder move is
	 * in progress.
	 */
	private void disableAllButtons()
	{
		m_bttnDelete.setEnabled(false);
		m_bttnActions.setEnabled(false);
		m_bttnNew.setEnabled(false);
		m_bttnAttachments.setEnabled(false);
		m_bttnDetails.setEnabled(false);
		m_bttnLiveComments.setEnabled(false);
		m_bttnMoveToReminder.setEnabled(false);
	}
	
	private void enableAllButtonsAsync()
	{
		m_handler.post(new Runnable()
		{
			public void run()
			{
				enableAllButtons();
			}
		});
	}
	
	/**
	 * Re-enables the same seven buttons and restores the normal attachment icon.
	 */
	private void enableAllButtons()
	{
		m_bttnDelete.setEnabled(true);
		m_bttnActions.setEnabled(true);
		m_bttnNew.setEnabled(true);
		m_bttnAttachments.setEnabled(true);
		m_bttnAttachments.setImageResource(R.drawable.bttn_icon_attachment);
		m_bttnDetails.setEnabled(true);
		m_bttnLiveComments.setEnabled(true);
		m_bttnMoveToReminder.setEnabled(true);
	}

	/**
	 * The To text comes from the propertyTo rows when there are any. Each row prefers column 1 and
	 * falls back to column 0; the names are joined with "; " and the trailing separator is cut
	 * off. Example: rows {"a@x", "Ann"} and {"b@y", ""} give "Ann; b@y". Without rows, showNameTo
	 * is shown, or the raw to string if that is empty. CC follows the same rule but is shown, with
	 * its label and separator, only when it is non-empty.
	 */
	private void fillContactFields()
	{
		String strTo = "";
		String strCc = "";

		// TO
		if (m_currentMessage.propertyTo == null || m_currentMessage.propertyTo.length <= 0)
		{
			if (m_currentMessage.showNameTo != null && m_currentMessage.showNameTo.length() > 0)
				m_etEmailViewTo.setText(m_currentMessage.showNameTo);
			else
				m_etEmailViewTo.setText(m_currentMessage.to);
		}
		else
		{
			for (int i = 0; i < m_currentMessage.propertyTo.length; i++)
			{
				if (m_currentMessage.propertyTo[i][1] != null && m_currentMessage.propertyTo[i][1].length() > 0)
					strTo += m_currentMessage.propertyTo[i][1].trim() + "; ";
				else if (m_currentMessage.propertyTo[i][0] != null && m_currentMessage.propertyTo[i][0].length() > 0)
					strTo += m_currentMessage.propertyTo[i][0].trim() + "; ";
			}
			if (strTo.length() > 0)
			{
				// Cuts off the final "; " (two characters) appended after the last name.
				strTo = strTo.substring(0, strTo.length() - 2);
				m_etEmailViewTo.setText(strTo);
			}
		}

		// CC
		if (m_currentMessage.propertyCC == null || m_currentMessage.propertyCC.length <= 0)
		{
			if (m_currentMessage.cc != null && m_currentMessage.cc.length() > 0) strCc = m_currentMessage.cc;
		}
		else
		{
			for (int i = 0; i < m_currentMessage.propertyCC.length; i++)
			{
				if (m_currentMessage.propertyCC[i][1] != null && m_currentMessage.propertyCC[i][1].length() > 0)
					strCc += m_currentMessage.propertyCC[i][1].trim() + "; ";
				else if (m_currentMessage.propertyCC[i][0] != null && m_currentMessage.propertyCC[i][0].length() > 0)
					strCc += m_currentMessage.propertyCC[i][0].trim() + "; ";
			}
			if (strCc.length() > 0) strCc = strCc.substring(0, strCc.length() - 2);
		}
		// The CC controls stay hidden when the text is empty.
		if (strCc.length() > 0)
		{
			m_etEmailViewCc.setText(strCc);
			getView().findViewById(R.id.tvEmailViewCcStatic).setVisibility(View.VISIBLE);
			m_etEmailViewCc.setVisibility(View.VISIBLE);
			getView().findViewById(R.id.ivEmailViewSeparator3).setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Creates the content action once, bound to these settings and to this fragment as its
	 * callback.
	 */
	private void createMailActionGetContent()
	{
		if (m_msgActionGetContent == null)
		{
			m_msgActionGetContent = new MsgActionGetContent(m_settings, this);
		}
	}

	/**
	 * Rendering is posted to the handler, and the plain-text conversion happens there. The scroll
	 * fraction is saved right before loading, so the following onPageFinished keeps the position.
	 */
	private void showContent(final String _strContent)
	{
		m_handler.post(new Runnable()
		{
			public void run()
			{
				String strContent = _strContent;
				if (!m_currentMessage.isHTML)
				{
					// For plain text, each CRLF or lone LF becomes <br> and stray CR characters are
					// dropped. Example: "a\r\nb\nc" becomes "a<br>b<br>c".
					strContent = strContent.replaceAll("\r\n", "<br>");
					strContent = strContent.replaceAll("\r", "");
					strContent = strContent.replaceAll("\n", "<br>");
				}
				m_fPercentageOfWebview = calculateProgression(m_webview);
				m_webview.loadDataWithBaseURL(null, strContent, "text/html", "utf-8", null);
			}
		});
	}

	/**
	 * Starts the spinner only when it is not already visible, so repeated calls do not restart it.
	 * It must run on the UI thread, which is why callback code reaches it through the handler.
	 */
	private void showProgressAnim()
	{
		Logger.enter();
		if (m_ivProgress.getVisibility() != View.VISIBLE)
		{
			m_ivProgress.setVisibility(View.VISIBLE);
			m_ivProgress.startAnimation(m_rAnim);
		}
	}

	private void dismissProgressAnimAsync()
	{
		Logger.enter();
		m_handler.post(new Runnable()
		{
			public void run()
			{
				dismissProgressAnim();
			}
		});
	}

	/**
	 * The null check covers calls made before the spinner has been looked up, such as an error
	 * dialog raised by getMessage during setup.
	 */
	private void dismissProgressAnim()
	{
		Logger.enter();
		if (m_ivProgress != null)
		{
			m_ivProgress.setVisibility(View.GONE);
			m_ivProgress.setAnimation(null);
		}
	}

	/**
	 * Stops only the content download; the result code has no effect on it.
	 */
	private void finishUpActivity(int _resultCode)
	{
		if (m_msgActionGetContent != null) m_msgActionGetContent.stopNetworking();
	}

	/**
	 * Looks up the header toggle and the bottom-bar buttons and attaches their handlers. In the
	 * found folder, delete and actions get no handlers and only show disabled icons.
	 */
	private void setButtons()
	{
		final RelativeLayout rlEmailViewDetails = (RelativeLayout) getView().findViewById(R.id.rlEmailViewDetails);
		m_bttnDetails = (Button) getView().findViewById(R.id.bttnEmailViewDetails);
		m_bttnDetails.setOnClickListener(new Button.OnClickListener()
		{
			public void onClick(View v)
			{
				Logger.enter("m_bttnDetails.onClick()");
				// Toggles the details block. The button reads "Details" while the block is hidden,
				// and "Hide" or "Ausblenden" while it is shown.
				if (rlEmailViewDetails.getVisibility() == View.VISIBLE)
				{
					if (m_settings.language.equalsIgnoreCase("eng"))
						m_bttnDetails.setText("Details");
					else
						m_bttnDetails.setText("Details");
					rlEmailViewDetails.setVisibility(View.GONE);
				}
				else
				{
					rlEmailViewDetails.setVisibility(View.VISIBLE);
					if (m_settings.language.equalsIgnoreCase("eng"))
						m_bttnDetails.setText("Hide");
					else
						m_bttnDetails.setText("Ausblenden");
				}
			};
		});
		
		
		
		
		m_bttnLiveComments = (ImageButton) getView().findViewById(R.id.bttnEmailViewBottomLiveComments);

		m_bttnAttachments = (ImageButton) getView().findViewById(R.id.bttnEmailViewBottomAttachments);
		m_bttnDelete = (ImageButton) getView().findViewById(R.id.bttnEmailViewBottomDelete);
		m_bttnMoveToReminder = (ImageButton) getView().findViewById(R.id.bttnMoveToReminder);
		m_bttnActions = (ImageButton) getView().findViewById(R.id.bttnEmailViewBottomActions);
		m_bttnNew = (ImageButton) getView().findViewById(R.id.bttnEmailViewBottomNew);

		m_bttnMoveToReminder.setOnClickListener(new Button.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Logger.enter();

				// Moving to the reminder needs WebBox version 820 or newer, and on older servers a
				// click does nothing. onPageFinished likewise reveals this button only from 820
				// on.
				if (m_settings.getWebBoxVersion() >= 820)
				{
					IDateTimePickerCallback callback = new IDateTimePickerCallback()
					{
						@Override
						public void callbackDateTimePicker(Time _time, boolean _fCancelled, int _nIdentifier)
						{
							Logger.enter();
							// A cancelled picker or a null time does nothing. For a chosen time,
							// this single message is moved to the reminder destination with that
							// time, with the spinner shown and the buttons disabled in the
							// meantime.
							if (!_fCancelled && _time != null)
							{
								ArrayList<Message> almessage = new ArrayList<Message>();
								almessage.add(m_currentMessage);
								showProgressAnim();
								disableAllButtonsAsync();
								ICallbackActionMove callback = new ICallbackActionMove()
								{
									@Override
									public void callbackMoveMessages(int _nSRPos, int _nErrorCode, int _nHttpResponseCode)
									{
										Logger.enter();
										// On success the move is recorded in the return intent and
										// forwarded to the list fragment. If a detail fragment
										// exists or the right pane is visible, the right fragment
										// is then removed.
										if (_nErrorCode == -2)
										{
											m_returnDataIntent.putExtra("Action",
													globals.eRequestedActions.MOVE_MESSAGE.ordinal());
											m_returnDataIntent.putExtra("CurrentMessageSRPos", _nSRPos);
											Fragment prevFragment = getFragmentManager().findFragmentById(R.id.rlDetails);
											m_messageListFragment.callbackMoveToReminder(_nSRPos, _nErrorCode, _nHttpResponseCode);
											if (prevFragment != null || David.m_vRightFragment.getVisibility() == View.VISIBLE)
											{
												m_handler.post(new Runnable()
												{
													public void run()
													{
														AnimationRunnerClass.removeRightFragment();
													}
												});
											}
										}
										else if (_nErrorCode == 13)
											Logger.d("Abbruch!");
										else
										{
											String[] errorMessage = David.getNetworkError().getNetworkErrorMessage(_nErrorCode,
													_nHttpResponseCode);
											m_strDSTitle = errorMessage[0];
											m_strDSMessage = errorMessage[1];
											m_fDSIsFatalError = false;
											enableAllButtonsAsync();
											showMessageAndFinishActivity();
										}
									}
								};
								final String strMoveDestination = "$remind$";
								MsgActionMoveMessages msgaMoveMessages = new MsgActionMoveMessages(callback, strMoveDestination, almessage);
								msgaMoveMessages.changeMoveToReminderMessages(m_settings, almessage, _time);
							}
						}
					};
					// The picker starts at the current time, with labels chosen by the global
					// language setting.
					Time t = new Time();
					t.setToNow();
					if (David.m_settings.isGerman())
					{
						new DateTimePicker(getActivity(), callback, t, false, true, "Datum wählen", "Uhrzeit wählen", "Weiter",
								"Ok");
					}
					else
					{
						new DateTimePicker(getActivity(), callback, t, false, true, "Pick date", "Pick time", "Continue", "Ok");
					}

				}
			}
		});

		m_bttnLiveComments.setOnClickListener(new ImageButton.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Logger.enter("m_bttnLiveComments.onClick()");
				StaticMethods.disableEnableButton(m_bttnLiveComments);

				FragmentManager fm = getFragmentManager();
				// The transaction replaces the detail container with a live-comment fragment for
				// this message and is handed to the animation runner instead of being committed
				// here. The chat is started before that fragment is created.
				m_ft = fm.beginTransaction();

				ChatService.startChatWithEntry(getActivity(), m_currentMessage);
				LiveCommentFragment lcf = LiveCommentFragment.newInstance(m_currentMessage.tMinSRValues.SRPos, m_strFromPath, m_currentMessage.fileName);
				m_ft.replace(R.id.rlDetails, lcf);
				David.m_animRunnerRight.transformToMailViewPart1(m_ft);
			}
		});

		// Clicks on the attachment button go to a shared listener class that receives this
		// fragment as its callback.
		m_bttnAttachments.setOnClickListener(new AttachmentButtonOnClickListnerClass(this, m_parentActivity, m_settings, m_currentMessage));

		// Messages from the found folder cannot be deleted or answered from this screen.
		if (isFoundPath())
		{
			m_bttnDelete.setImageResource(R.drawable.bttn_icon_delete_disabled);
			m_bttnActions.setImageResource(R.drawable.bttn_icon_action_disabled);
		}
		else
		{
			m_bttnDelete.setOnClickListener(new ImageButton.OnClickListener()
			{
				public void onClick(View v)
				{
					Logger.enter("m_bttnDelete.onClick()");
					StaticMethods.disableEnableButton(m_bttnDelete);

					String strMessage;
					// The literal is system\trash. In the trash a delete is permanent, while
					// elsewhere it moves the message to the recycle bin, and the prompt text says
					// which.
					if (m_strFromPath.equalsIgnoreCase("system\\trash"))
					{
						if (m_settings.language.equalsIgnoreCase("eng"))
							strMessage = "Would you like to delete this message permanently?";
						else
							strMessage = "Möchten Sie diese Nachricht endgültig löschen?";
					}
					else
					{
						if (m_settings.language.equalsIgnoreCase("eng"))
							strMessage = "Would you like to move this message to the recycle bin?";
						else
							strMessage = "Möchten Sie diese Nachricht in den Papierkorb verschieben?";
					}

					if (m_settings.language.equalsIgnoreCase("eng"))
					{
						StaticMethods.showAlert(m_parentActivity, m_handler, android.R.drawable.ic_dialog_alert, "Delete message", strMessage, 2, "Yes",
								"No", null, m_oclDelete, null, null);
					}
					else
					{
						StaticMethods.showAlert(m_parentActivity, m_handler, android.R.drawable.ic_dialog_alert, "Nachricht löschen", strMessage, 2,
								"Ja", "Nein", null, m_oclDelete, null, null);
					}
				}
			});
			
			m_bttnActions.setOnClickListener(new ImageButton.OnClickListener()
			{
				public void onClick(View v)
				{
					Logger.enter("m_bttnActions.onClick()");
					StaticMethods.disableEnableButton(m_bttnActions);

					createDialog();
				}
			});
		}

		m_bttnNew.setOnClickListener(new ImageButton.OnClickListener()
		{
			public void onClick(View v)
			{
				Logger.enter("m_bttnNew.onClick()");
				StaticMethods.disableEnableButton(m_bttnNew);

				// Opens the compose screen for a new email in the current folder with request code
				// 7, the same code used by the action dialog and by mailto links.
				Intent intent = new Intent();
				intent.setClassName(David.m_theApplicationContext, NewMessageView.class.getName());
				intent.putExtra("Action", globals.eRequestedActions.NEW_EMAIL.ordinal());
				intent.putExtra("INTENT_EXTRA_NAME_FROM_PATH", m_strFromPath);
				startActivityForResult(intent, 7);
			}
		});
	}

	/**
	 * Reports whether the attachment list is complete, for callers using the callback interface.
	 */
	@Override
	public boolean getCallbackAttachmentListStatus()
	{
		return m_fDoneCallbackAttachmentList;
	}

	/**
	 * Entry point for other classes: stages the dialog contents and then shows them.
	 */
	@Override
	public void showMessageAndFinishActivity(String _strDSTitle, String _strDSMessage, boolean _fDSIsFatalError)
	{
		m_strDSTitle = _strDSTitle;
		m_strDSMessage = _strDSMessage;
		m_fDSIsFatalError = _fDSIsFatalError;
		showMessageAndFinishActivity();
	}

	/**
	 * Falls back to a default title when none is set, hides the spinner and starts the message
	 * dialog activity on a new thread. Fatal errors use request code 2, and any exception from the
	 * launch is only logged.
	 */
	private void showMessageAndFinishActivity()
	{
		Logger.enter();

		if (m_strDSTitle == null || m_strDSTitle.length() <= 0) m_strDSTitle = "david\u00ae";

		dismissProgressAnimAsync();
		final Intent intent = new Intent();
		intent.setClassName(David.m_theApplicationContext, MessageDialogActivity.class.getName());
		intent.putExtra("STR_INTENT_EXTRA_MESSAGE", m_strDSMessage);
		intent.putExtra("IntentTitel", m_strDSTitle);
		intent.putExtra("LEFT_ICON_ID", android.R.drawable.ic_dialog_alert);

		Thread thread = new Thread()
		{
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
					Logger.e("Ausnahme 063_0001: ", _e);
				}
			}
		};
		thread.start();
	}

	/**
	 * Counts the To, CC and BCC recipients. With more than one recipient the first action list is
	 * shown, otherwise the second, and the listener receives the same count so it can map item
	 * positions. The dialog title is fixed German text.
	 */
	protected void createDialog()
	{
		int nNumberOfReceivers = 0;
		if (m_currentMessage.propertyTo != null) nNumberOfReceivers += m_currentMessage.propertyTo.length;
		if (m_currentMessage.propertyCC != null) nNumberOfReceivers += m_currentMessage.propertyCC.length;
		if (m_currentMessage.propertyBCC != null) nNumberOfReceivers += m_currentMessage.propertyBCC.length;

		AlertDialog.Builder adb;
		adb = new AlertDialog.Builder(m_parentActivity);
		adb.setTitle("Aktion");
		if (nNumberOfReceivers > 1)
		{
			if (m_settings.language.equalsIgnoreCase("eng"))
				adb.setItems(MessageStrings_eng.STRA_MESSAGE_ACTIONS1, new ActionButtonDialogInterfaceOnClickListenerClass(nNumberOfReceivers));
			else
				adb.setItems(MessageStrings_ger.STRA_MESSAGE_ACTIONS1, new ActionButtonDialogInterfaceOnClickListenerClass(nNumberOfReceivers));
		}
		else
		{
			if (m_settings.language.equalsIgnoreCase("eng"))
				adb.setItems(MessageStrings_eng.STRA_MESSAGE_ACTIONS2, new ActionButtonDialogInterfaceOnClickListenerClass(nNumberOfReceivers));
			else
				adb.setItems(MessageStrings_ger.STRA_MESSAGE_ACTIONS2, new ActionButtonDialogInterfaceOnClickListenerClass(nNumberOfReceivers));
		}
		AlertDialog aDialog = adb.create();
		aDialog.show();
	}
	
	/**
	 * A null result counts as success and returns true. Any other result maps its base code to a
	 * message: 141000 gives the first I/O error string, 102000 an empty-file text, and anything
	 * else an unknown-error text. That message is shown as a non-fatal dialog and false is
	 * returned.
	 */
	private boolean returnObjectOk(ROBoolean _ro_bool)
	{
		boolean fReturn = false;
		Logger.enter();

		if (_ro_bool == null)
			fReturn = true;
		else
		{
			if (_ro_bool.getBaseCode() == 141000)
			{
				if (m_settings.language.equalsIgnoreCase("eng"))
					m_strDSMessage = MessageStrings_eng.STRA_IO_ERRORS[0];
				else
					m_strDSMessage = MessageStrings_ger.STRA_IO_ERRORS[0];
			}
			else if (_ro_bool.getBaseCode() == 102000)
			{
				if (m_settings.language.equalsIgnoreCase("eng"))
					m_strDSMessage = "The requested file was empty.";
				else
					m_strDSMessage = "Die angeforderte Datei war leer.";
			}
			else
			{
				if (m_settings.language.equalsIgnoreCase("eng"))
					m_strDSMessage = "An unknown error occured!";
				else
					m_strDSMessage = "Es ist ein unbekannter Fehler aufgetreten!";
			}

			m_strDSTitle = "david\u00ae";
			m_fDSIsFatalError = false;
			showMessageAndFinishActivity();
		}
		return fReturn;
	}

	/**
	 * Reads the SR position (default 0, negative values rejected) and the folder path from the
	 * arguments; if either is missing or invalid, the method only logs and returns false. When a
	 * file name is present it is used for the lookup instead of the SR position. A failed or empty
	 * lookup raises a fatal dialog asking the user to refresh the list; only a found message
	 * returns true.
	 */
	private boolean getMessage()
	{
		boolean fReturn = false;
		Logger.enter();

		int nSRPos = m_bundle.getInt("CurrentMessageSRPos", 0);
		Logger.d("Aktuelle SRPOs: " + nSRPos);
		if (nSRPos < 0)
			Logger.e("Kein SRPos-Value im StartIntent!!!");
		else
		{
			m_strFromPath = m_bundle.getString("INTENT_EXTRA_NAME_FROM_PATH");
			if (m_strFromPath == null)
				Logger.e("Kein fromPath-Value im StartIntent!!!");
			else
			{
				RO<Message> ro_message = null;
				String strFileName = m_bundle.getString("CurrentMessageFileName");
				if (TextUtils.isEmpty(strFileName))
					ro_message = m_dbOperations.getMessageFromDb(nSRPos, m_strFromPath, m_settings.ID);
				else
					ro_message = m_dbOperations.getMessageFromDb(strFileName, m_strFromPath, m_settings.ID);
				
				if (!ro_message.ok || ro_message.getObject() == null)
				{
					m_strDSTitle = "david\u00ae";
					Logger.e("FEHLER # " + ro_message.getCode() + " Meldung: " + ro_message.getMessage());
					if (m_settings.language.equalsIgnoreCase("eng"))
						m_strDSMessage = "The selected message is not in the database anymore. Please refresh the list of messages.";
					else
						m_strDSMessage = "Die ausgewählte Nachricht ist nicht mehr in der Datenbasis. Bitte aktualisieren Sie die Nachrichtenliste.";
					m_fDSIsFatalError = true;
					showMessageAndFinishActivity();
				}
				else
				{
					m_currentMessage = ro_message.getObject();
					fReturn = true;
				}
			}
		}
		return fReturn;
	}

	/**
	 * Does nothing when there are no attachments, so the list flag then stays false and inline
	 * downloads never start. Otherwise a fresh download action is created. A list whose length
	 * already equals attachmentCount counts as complete; if not, the list action is created once
	 * and started unless it is already running.
	 */
	private void getAttachmentList()
	{
		Logger.enter();
		if (m_currentMessage.attachmentCount > 0)
		{
			m_msgActionGetAttachment = new MsgActionGetAttachment(m_settings, this);
			if (m_currentMessage.attachmentList != null && m_currentMessage.attachmentCount == m_currentMessage.attachmentList.length)
			{
				m_fDoneCallbackAttachmentList = true;
			}
			else
			{
				if (m_msgActionAttachmentList == null)
					m_msgActionAttachmentList = new MsgActionAttachmentList(m_settings, this);
				if (!m_msgActionAttachmentList.m_fRunning)
					m_msgActionAttachmentList.getAttachmentList(m_currentMessage);
			}
		}
	}

	/**
	 * Compares the message's own folder path, lower-cased, with system\found. A null message or a
	 * null path yields false.
	 */
	private boolean isFoundPath()
	{
		return (m_currentMessage != null && m_currentMessage.fromPath != null ? TextUtils.equals(m_currentMessage.fromPath.toLowerCase(),
				"system\\found") : false);
	}

	/**
	 * Runs only while m_firstLoad is set and attachments exist. Each attachment's id is its
	 * description, or its long file name when the description is empty, with a leading "cid:"
	 * removed. For each id, the src attribute before the id's first occurrence is found and its
	 * value replaced everywhere with a bundled placeholder image. Then all image tags are shrunk
	 * by replaceAllImgTags and a localized long-press hint is put in front; otherwise the input is
	 * returned unchanged.
	 */
	private String htmlLoadingString(String _strOldHTMLView)
	{
		String strOldHTMLString = _strOldHTMLView;
		if (m_firstLoad && m_currentMessage != null && m_currentMessage.attachmentList != null && m_currentMessage.attachmentList.length > 0)
		{
			for (Attachment att : m_currentMessage.attachmentList)
			{
				String strAttCID;
				if (att.m_strAttachmentDescription.isEmpty())
					strAttCID = att.m_strAttachmentLongFileName;
				else
					strAttCID = att.m_strAttachmentDescription;

				if (strAttCID.substring(0, 4).contains("cid:")) strAttCID = strAttCID.replace("cid:", "");
				String strPath = "file:///android_asset/tap_to_download_bg.png\" border=\"0\" ";
				int iFirstIndexOfAttachment = strOldHTMLString.indexOf(strAttCID);
				if (iFirstIndexOfAttachment < 0 && iFirstIndexOfAttachment != -1) iFirstIndexOfAttachment = 0;
				if (iFirstIndexOfAttachment != -1)
				{
					strOldHTMLString.substring(0, iFirstIndexOfAttachment);
					int iSubStart = strOldHTMLString.substring(0, iFirstIndexOfAttachment).lastIndexOf("src=\"");
					int iSubEnd = strOldHTMLString.indexOf("\" id=\"", iSubStart);
					if (iSubStart > 0 && iSubEnd > 0 && iSubStart < iSubEnd)
					{
						// Takes the src value together with its closing quote. Example: in <img
						// src="cid:x1" id="x1"> with id x1, the slice is cid:x1" and becomes the
						// placeholder path followed by border="0", ahead of the original id
						// attribute.
						String strTempOldPath = strOldHTMLString.substring(iSubStart + 5, iSubEnd + 1);
						if (strOldHTMLString.contains(strAttCID)) strOldHTMLString = strOldHTMLString.replaceAll(strTempOldPath, strPath);
					}
				}
			}
			strOldHTMLString = replaceAllImgTags(strOldHTMLString);
			String strHint = "";
			if (m_settings.language.equalsIgnoreCase("eng"))
				if (Build.VERSION.SDK_INT < 11)
					strHint = "Hold your finger for a moment at any image to load it. <br>";
				else
					strHint = "Hold your finger for a moment to load images. <br>";
			else if (Build.VERSION.SDK_INT < 11)
				strHint = "Den Finger lange auf ein Bild gedrückt halten, um es zu laden. <br>";
			else
				strHint = "Den Finger lange auf ein Bild gedrückt halten, um es zu laden. <br>";
			_strOldHTMLView = strHint + strOldHTMLString;
		}
		return _strOldHTMLView;
	}

	/**
	 * Processes each uppercase "<IMG" found after position 0 of the original string. A tag whose
	 * style starts with WIDTH and also has HEIGHT gets that style replaced by a 40 by 40 px one;
	 * any other tag loses its last two characters and gets the style appended. Example: <IMG
	 * src="a.png"> becomes <IMG src="a.png" style="WIDTH: 40px; HEIGHT: 40px; " >.
	 */
	private String replaceAllImgTags(String _strSource)
	{
		String strReplaced = _strSource;
		String strSubTemp = _strSource;
		int iIndexOfImg = _strSource.indexOf("<IMG");
		while (iIndexOfImg > 0)
		{
			strSubTemp = _strSource.substring(iIndexOfImg);
			int iIndexOfEndImg = strSubTemp.indexOf(">");
			String strReplacmentSub = strSubTemp.substring(0, iIndexOfEndImg + 1);
			String strReplaceImageSize = "";
			if (strReplacmentSub.indexOf("style=\"WIDTH: ") != -1 && strReplacmentSub.indexOf("HEIGHT:") != -1)
			{
				// replace the existing size style with a fixed 40px size
				String strStyleSub = strReplacmentSub.substring(strReplacmentSub.indexOf("style=\"WIDTH: ") + 13);
				// Cuts out the whole style="..." attribute, from its start through its closing
				// quote, so it can be replaced as one piece.
				strStyleSub = strReplacmentSub
						.substring(strReplacmentSub.indexOf("style=\"WIDTH: "), strStyleSub.indexOf("\"") + strReplacmentSub.indexOf("style=\"WIDTH: ") + 14);
				strReplaceImageSize = strReplacmentSub.replace(strStyleSub, "style=\"WIDTH: 40px; HEIGHT: 40px; \"");
			}
			else
			{
				strReplaceImageSize = strReplacmentSub.substring(0, strReplacmentSub.length() - 2) + "\" style=\"WIDTH: 40px; HEIGHT: 40px; \" >";
			}
			strReplaced = strReplaced.replaceAll(strReplacmentSub, strReplaceImageSize);
			strReplacmentSub = strReplaceImageSize;
			// Wraps every copy of the sized tag in a relative inline-block DIV. An overlay icon is
			// placed at 50%/50% and pulled back by 10 px, half of its 20 px size, so it sits
			// centred on the image.
			strReplaced = strReplaced
					.replaceAll(
							strReplacmentSub,
							"<DIV  style=\"position: relative; display: inline-block; \">"
									+ strReplacmentSub
									+ " <IMG style=\"position: absolute; top: 50%; left: 50%; margin-top: -10px; margin-left: -10px; WIDTH: 20px; HEIGHT: 20px; \" src=\"file:///android_asset/tap_to_download.png\"></DIV>");

			// The next search starts four characters past the current "<IMG" in the original
			// string. Example: with the current tag at 10 and the next found at 30 in that
			// remainder, the new index is 30 + 10 + 4 = 44.
			strSubTemp = _strSource.substring(iIndexOfImg + 4);
			if (strSubTemp.indexOf("<IMG") > 0)
			{
				iIndexOfImg = strSubTemp.indexOf("<IMG") + iIndexOfImg + 4;
			}
			else
				iIndexOfImg = -1;
		}
		return strReplaced;
	}

	/**
	 * Handles each attachment whose long file name appears in the body by reading the first
	 * src="..." between 180 characters before that name and the next " id=". If the source is a
	 * "file:" image missing from local storage, the id attribute that follows the URL in the body
	 * is added to m_strvCids and the whole scan ends. A "cid:" source is queued on the UI thread
	 * while the content flag is still false.
	 */
	private void fillCidArrayList(String _strOldHTMLView)
	{
		String strOldHTMLString = _strOldHTMLView;
		if (m_currentMessage != null && m_currentMessage.attachmentList != null && m_currentMessage.attachmentList.length > 0)
		{
			for (Attachment att : m_currentMessage.attachmentList)
			{
				// An absent name gives -1 - 180 = -181, which the next line clamps to 0, just like
				// a match near the start. The later contains check then skips that attachment.
				int iFirstIndexOfAttachment = strOldHTMLString.indexOf(att.m_strAttachmentLongFileName) - 180;
				if (iFirstIndexOfAttachment < 0 && iFirstIndexOfAttachment != -1) iFirstIndexOfAttachment = 0;
				if (iFirstIndexOfAttachment != -1)
				{
					int iSubStart = strOldHTMLString.indexOf("src=\"", iFirstIndexOfAttachment);
					int iSubEnd = strOldHTMLString.indexOf("\" id=\"", iFirstIndexOfAttachment);
					if (iSubStart > 0 && iSubEnd > 0 && iSubStart < iSubEnd)
					{
						final String _strUrl = strOldHTMLString.substring(iSubStart + 5, iSubEnd);
						if (strOldHTMLString.contains(att.m_strAttachmentLongFileName))
						{
							if (_strUrl.startsWith("file:"))
							{
								String strFileName = StaticMethods.getLastPathComponent(_strUrl);
								// An existing local file is not queued and simply falls through.
								if (!InternalFileAccessor.fileExists(strFileName))
								{
									try
									{										
										String strMessage = m_currentMessage.message;
										if (!TextUtils.isEmpty(strMessage))
										{
											int nIndex = strMessage.indexOf(_strUrl);
											if (nIndex > 0)
											{
												nIndex = strMessage.indexOf(" id=\"", nIndex);
												if (nIndex > 0)
												{
													// Skips past ` id="` (5 characters), so the
													// substring is just the attribute value.
													nIndex += " id=\"".length();
													int nEndIndex = strMessage.indexOf("\"", nIndex);
													if (nEndIndex > 0)
													{
														String strCid = strMessage.substring(nIndex, nEndIndex);
														if (!TextUtils.isEmpty(strCid))
														{
															m_strvCids.add(strCid);
															return;
														}
													}
												}
											}
										}
									}
									catch (Exception _e)
									{
										Logger.e("Ausnahme 033_0002: ", _e);
									}
								}
							}
							final String strURL = _strUrl;
							if (!m_fDoneCallBackEmailContent && _strUrl.startsWith("cid:"))
								getActivity().runOnUiThread(new Runnable()
								{
									public void run()
									{
										m_strvCids.add(strURL);
									}
								});

						}
					}
				}
			}
		}

	}

	/**
	 * Sends a left-shift key-down event to the WebView and shows a long toast telling the user
	 * that text can now be selected. Any exception is rethrown as an AssertionError.
	 */
	public void selectText()
	{

		try
		{
			KeyEvent shiftPressEvent = new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_SHIFT_LEFT, 0, 0);
			shiftPressEvent.dispatch(m_webview);
			String strToastMessages;
			if (m_settings.language.equalsIgnoreCase("eng"))
				strToastMessages = "You may choose a piece of text now.";
			else
				strToastMessages = "Sie können jetzt Text auswählen.";
			StaticMethods.showToast(getActivity(), new Handler(), strToastMessages, Toast.LENGTH_LONG);
		}
		catch (Exception e)
		{
			throw new AssertionError(e);
		}

	}

	/**
	 * WebView client that decides how links in the body are opened and queues content ids for
	 * images while the page loads. When loading finishes it reveals the buttons and restores the
	 * scroll position.
	 */
	private class MyWebViewClientClass extends WebViewClient
	{
		@Override
		public boolean shouldOverrideUrlLoading(WebView _webview, String _strUrl)
		{
			Logger.enter();

			if (_strUrl.startsWith("wtai://wp/"))
			{
				if (_strUrl.startsWith("wtai://wp/mc;"))
				{
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("tel:" + _strUrl.substring("wtai://wp/mc;".length())));
					startActivity(intent);
					return true;
				}
				else if (_strUrl.startsWith("wtai://wp/sd;"))
				{
					return true;
				}
				else if (_strUrl.startsWith("wtai://wp/ap;"))
				{
					return true;
				}
			}
			else if (_strUrl.startsWith("mailto:"))
			{
				Intent intent = new Intent();
				intent.setClassName(David.m_theApplicationContext, NewMessageView.class.getName());
				intent.putExtra("Action", globals.eRequestedActions.NEW_EMAIL.ordinal());
				intent.putExtra("AddressTo", _strUrl.replace("mailto:", "").replaceFirst("\\?.*", ""));
				intent.putExtra("INTENT_EXTRA_NAME_FROM_PATH", m_strFromPath);
				startActivityForResult(intent, 7);
				return true;
			}
			else if (_strUrl.startsWith("geo:"))
				return true;
			else if (_strUrl.startsWith("tel:"))
				return true;
			else if (_strUrl.startsWith("http://"))
			{
			}
			else if (_strUrl.startsWith("https://"))
			{

			}
			_webview.loadUrl(_strUrl);

			return true;
		}

		@Override
		public void onPageStarted(WebView _view, String _strUrl, Bitmap _bmFavicon)
		{
			Logger.v("Started loading " + _strUrl);
		}

		/**
		 * For a "file:" resource missing from internal storage, the id attribute that follows that
		 * URL in the body is queued, as in fillCidArrayList. "cid:" resources are queued through
		 * the handler until the first page has finished.
		 */
		@Override
		public void onLoadResource(WebView _view, final String _strUrl)
		{
			Logger.v("Loading Resource: " + _strUrl);
			if (_strUrl.startsWith("file:"))
			{
				String strFileName = StaticMethods.getLastPathComponent(_strUrl);
				if (!InternalFileAccessor.fileExists(strFileName))
				{
					try
					{
						String strMessage = m_currentMessage.message;
						if (!TextUtils.isEmpty(strMessage))
						{
							int nIndex = strMessage.indexOf(_strUrl);
							if (nIndex > 0)
							{
								nIndex = strMessage.indexOf(" id=\"", nIndex);
								if (nIndex > 0)
								{
									nIndex += " id=\"".length();
									int nEndIndex = strMessage.indexOf("\"", nIndex);
									if (nEndIndex > 0)
									{
										String strCid = strMessage.substring(nIndex, nEndIndex);
										if (!TextUtils.isEmpty(strCid))
										{
											m_strvCids.add(strCid);
											return;
										}
									}
								}
							}
						}
					}
					catch (Exception _e)
					{
						Logger.e("Ausnahme 063_0002: ", _e);
					}
				}
			}
			
			
			if (!m_fDoneCallBackEmailContent && _strUrl.startsWith("cid:")) m_handler.post(new Runnable()
			{
				public void run()
				{
					m_strvCids.add(_strUrl);
				}
			});
		}

		/**
		 * On every finish the bottom buttons are revealed, with attachments only when there are
		 * any and reminder only from WebBox 820, and live comments are shown or hidden. Only the
		 * first finish sets the content flag and then either starts inline downloads or ends
		 * loading. Every finish restores the saved scroll position after 300 ms.
		 */
		@Override
		public void onPageFinished(WebView _view, String _strUrl)
		{
			Logger.enter();
			m_handler.post(new Runnable()
			{
				public void run()
				{
					if (m_currentMessage.attachmentCount > 0) m_bttnAttachments.setVisibility(View.VISIBLE);
					m_bttnDelete.setVisibility(View.VISIBLE);
					m_bttnActions.setVisibility(View.VISIBLE);
					if (m_settings.getWebBoxVersion() >= 820) m_bttnMoveToReminder.setVisibility(View.VISIBLE);
					m_bttnNew.setVisibility(View.VISIBLE);

					if (StaticMethodsLocal.isServerTooOldForChat(m_settings) || David.mChatHolder.checkIsUserSelf(m_currentMessage))
						m_bttnLiveComments.setVisibility(View.GONE);
					else
						m_bttnLiveComments.setVisibility(View.VISIBLE);

					if (!m_fDoneCallBackEmailContent)
					{
						m_fDoneCallBackEmailContent = true;
						if (m_strvCids.size() > 0)
							fetchInlineAttachments();
						else
						{
							dismissProgressAnim();
							m_bttnAttachments.setEnabled(true);
							m_bttnAttachments.setImageResource(R.drawable.bttn_icon_attachment);
						}

					}
					
					m_webview.postDelayed(new Runnable()
					{
						public void run()
						{
							// Applies the fraction from calculateProgression. Example: content
							// height 2000, top 100 and fraction 0.25 give 1900 * 0.25 = 475, so
							// the view scrolls to 100 + 475 = 575; a negative result is clamped to
							// 0.
							float webviewsize = m_webview.getContentHeight() - m_webview.getTop();
							float positionInWV = webviewsize * m_fPercentageOfWebview;
							final int positionY = Math.round(m_webview.getTop() + positionInWV) > 0 ? Math.round(m_webview.getTop() + positionInWV) : 0;
							m_webview.post(new Runnable()
							{
								public void run()
								{
									Logger.enter();
									m_webview.scrollTo(0, positionY);

								}
							});
						}
					}, 300);

				}
			});

			super.onPageFinished(_view, _strUrl);
		}
	}

	/**
	 * Maps the chosen item to a compose request for this message with request code 7. With more
	 * than one recipient the items are reply, reply-all and forward; otherwise they are reply and
	 * forward. Example: with one recipient, item 2 does nothing, while with three recipients item
	 * 2 forwards.
	 */
	private class ActionButtonDialogInterfaceOnClickListenerClass implements DialogInterface.OnClickListener
	{
		/**
		 * Recipient count passed in from createDialog.
		 */
		int m__nNumberOfEntries = 0;

		@SuppressWarnings("unused")
		private ActionButtonDialogInterfaceOnClickListenerClass()
		{
		}

		public ActionButtonDialogInterfaceOnClickListenerClass(int _nNumberOfEntries)
		{
			m__nNumberOfEntries = _nNumberOfEntries;
		}

		@Override
		public void onClick(DialogInterface dialogInterface, int stelle)
		{
			Logger.enter();
			// Closes the dialog before compose is opened.
			dialogInterface.cancel();
			// startiere newMailView
			Intent intent = new Intent();
			intent.setClassName(David.m_theApplicationContext, NewMessageView.class.getName());
			// Identifies this message to the compose screen by its SR position and folder.
			intent.putExtra("CurrentMessageSRPos", m_currentMessage.tMinSRValues.SRPos);
			intent.putExtra("INTENT_EXTRA_NAME_FROM_PATH", m_strFromPath);
			if (stelle == 0)
			{
				intent.putExtra("Action", globals.eRequestedActions.REPLY_TO_MESSAGE.ordinal());
			}
			else if (stelle == 1 && m__nNumberOfEntries > 1)
			{
				intent.putExtra("Action", globals.eRequestedActions.REPLY_ALL_TO_MESSAGE.ordinal());
			}
			else if ((stelle == 1 && m__nNumberOfEntries <= 1) || (stelle == 2 && m__nNumberOfEntries > 1))
			{
				intent.putExtra("Action", globals.eRequestedActions.FORWARD_MESSAGE.ordinal());
			}
			else
				return;
			startActivityForResult(intent, 7);
		}
	}
}
