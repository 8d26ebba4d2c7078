/*
 * Shows one stored message in an activity. It loads the entry from the local database using the
 * position and folder path in the start intent, fills the header fields and renders the body in a
 * WebView. If the body text is missing or the entry is not yet marked viewed, a content request
 * fetches it, and callbackMessageContent stores and shows it. The attachment list is then loaded,
 * and inline images named by content ids are downloaded one at a time, each written to a local
 * file and put into the HTML before the page is reloaded. Callbacks reach the UI through m_handler
 * posts and runOnUiThread; delete, move, reply and new-message actions finish with a result intent
 * or start other activities, and errors appear in a separate dialog activity.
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
import android.text.Html;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.format.Time;
import android.view.KeyEvent;
import android.view.View;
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

import com.Renrivo.android.Helpers.ClemoOptions;
import com.Renrivo.android.Helpers.DBOperations;
import com.Renrivo.android.Helpers.DateTimePicker;
import com.Renrivo.android.Helpers.IDateTimePickerCallback;
import com.Renrivo.android.Helpers.InternalFileAccessor;
import com.Renrivo.android.Helpers.Logger;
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
import com.google.analytics.tracking.android.EasyTracker;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Vector;

/**
 * Implements the action callback interfaces so each message action created here reports back to
 * this activity. In these callbacks error code -2 is the branch that uses the result, 13 only
 * hides the spinner (and in some cases re-enables buttons), and other codes open the error dialog.
 */
public class EmailView extends Activity implements ICallbackMessageActionGetContent, ICallbackMsgActionDeleteEntry, ICallbackMsgActionAttachmentList, ICallbackMsgActionGetAttachment, ICallbackAttachmentButtonOnClick
{
	/**
	 * The entry loaded by getMessage; nearly every method reads it, and its message field is
	 * rewritten as inline images are resolved.
	 */
	private Message m_currentMessage = null;
	/**
	 * Folder path taken from the start intent; it is used for database lookups and writes and is
	 * passed on to the activities started from here.
	 */
	private String m_strFromPath;
	private MsgActionGetContent m_msgActionGetContent = null;
	private MsgActionAttachmentList m_msgActionAttachmentList = null;
	private MsgActionGetAttachment m_msgActionGetAttachment = null;
	private MsgActionDeleteEntry m_msgActionDeleteEntry = null;
	private Settings m_settings = null;

	private WebView m_webview1 = null;

	/**
	 * Created while the activity is being constructed, so it is bound to the main thread's looper;
	 * posts to it move callback work onto the UI thread.
	 */
	private Handler m_handler = new Handler();
	private MyWebViewClientClass m_MyWebViewClientClass = null;
	private WebChromeClient m_WebChromeClient = null;

	private ImageView m_ivProgress = null;
	private RotateAnimation m_rAnim = null;

	private TitleTextView m_ttvViewTitle = null;
	private Button m_bttnDetails = null;
	private Button m_bttnBack = null;
	private EditText m_etEmailViewFrom = null;
	private EditText m_etEmailViewTo = null;
	private EditText m_etEmailViewCc = null;
	private TextView m_tvEmailViewSubject = null;
	private TextView m_tvEmailViewTimeStamp = null;

	/**
	 * Collects the Action and CurrentMessageSRPos extras that finishUpActivity returns to the
	 * caller; it stays empty when the user just goes back.
	 */
	private Intent m_returnDataIntent = null;

	private ImageButton m_bttnMoveToReminder = null;
	private ImageButton m_bttnAttachments = null;
	private ImageButton m_bttnDelete = null;
	private ImageButton m_bttnActions = null;
	private ImageButton m_bttnNew = null;
	private ImageButton m_bttnLiveComments = null;

	private DialogInterface.OnClickListener m_oclDelete = null;

	// Variablen für Message in Dialogbox
	private boolean m_fDSIsFatalError = false;
	/**
	 * The dialog title, text and fatal flag are set by the callbacks and by returnObjectOk and
	 * getMessage, and then read by the no-argument showMessageAndFinishActivity.
	 */
	private String m_strDSMessage = "", m_strDSTitle = "";

	/**
	 * Set once the attachment list is complete; fetchInlineAttachments does nothing until both
	 * this and m_fDoneCallBackEmailContent are true.
	 */
	private boolean m_fDoneCallbackAttachmentList = false;
	/**
	 * Set by the first onPageFinished, so inline images are fetched only after the body has been
	 * rendered once.
	 */
	private boolean m_fDoneCallBackEmailContent = false;

	/**
	 * Queue of content ids still to download; the head element is handled, then removed, and the
	 * next one follows from the callback or a recursive call.
	 */
	private Vector<String> m_strvCids = new Vector<String>();
	/**
	 * Index into attachmentList of the download in progress; callbackAttachmentContent uses it to
	 * name the file it writes, and -1 means no match.
	 */
	private int m_nLocalAttachmentIndex = -1;
	private DBOperations m_dbOperations = null;
	private ZoomToFullScreen m_zoomToFullScreen = new ZoomToFullScreen();

	/**
	 * Whether the body counts as viewed; it is restored across recreation so checkMessage can skip
	 * the server request.
	 */
	private boolean m_fIsViewed = false;

	/**
	 * Cleared in onPause and after an error dialog is launched, and set again in onResume, so only
	 * one dialog is started per foreground period.
	 */
	private boolean m_fIsInForeground = true;

	/**
	 * When true, a long press on an image starts the inline-image fetch instead of the normal
	 * long-press handling.
	 */
	private boolean m_firstLoad = false;

	private MsgActionMoveMessages m_msgaMoveMessages = null;

	/**
	 * Scroll position as a fraction of content height, taken before each reload and used by
	 * onPageFinished to scroll back to the same place.
	 */
	private float m_fPercentageOfWebview = 0.0f;

	/**
	 * Order matters: the database and settings must be ready before getMessage reads the entry,
	 * and the views, animation and delete listener must exist before checkMessage starts loading.
	 */
	@Override
	public void onCreate(Bundle _savedInstanceState)
	{
		Logger.enter();

		super.onCreate(_savedInstanceState);
		StaticMethodsLocal.setWindowFeatures(this);
		setContentView(R.layout.email_view);
		m_dbOperations = new DBOperations();
		// getMessage queries this connection, so it has to be open before that call.
		m_dbOperations.openDb();

		m_settings = StaticMethodsLocal.getGlobalSettings();
		// This writes to the shared global settings object, not to a copy held by this activity.
		m_settings.m_bLoadAttachments = true;

		// A false result means the entry could not be read; getMessage has already started the
		// fatal error dialog, which finishes the activity.
		if (getMessage() == true)
		{
			if (m_currentMessage == null)
			{
				Logger.e("EMAIL WAR LEER");
				finish();
			}
			else
			{
				// First start: the viewed state comes from the stored entry. After recreation, the
				// saved body text and viewed flag take precedence, so the content is not fetched
				// again.
				if (_savedInstanceState == null)
				{
					m_fIsViewed = m_currentMessage.tMinSRValues.isViewed();
				}
				else
				{
					String strMessage = _savedInstanceState.getString("MessageText");
					if (TextUtils.isEmpty(strMessage) != true)
					{
						m_currentMessage.message = strMessage;
					}

					m_fIsViewed = _savedInstanceState.getBoolean("INTENT_EXTRA_NAME_BOOLEAN_VALUE");
				}

				// The document type decides the subject text here and whether checkMessage loads
				// anything at all.
				final byte bMessageType = m_currentMessage.tMinSRValues.getDoctype();

				// Created here, after getMessage, so a fatal error raised inside getMessage
				// finishes with a null result intent.
				m_returnDataIntent = new Intent();

				m_webview1 = (WebView) findViewById(R.id.wvEmailViewBody1);
				m_webview1.setSelected(true);
				m_webview1.setLongClickable(true);
				// JavaScript stays off; the body is shown as static HTML, and the long-press
				// listeners plus onLoadResource do the image handling.
				m_webview1.getSettings().setJavaScriptEnabled(false);
				m_webview1.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

				if (m_MyWebViewClientClass == null)
				{
					m_MyWebViewClientClass = new MyWebViewClientClass();
				}
				m_webview1.setWebViewClient(m_MyWebViewClientClass);

				if (m_WebChromeClient == null)
				{
					m_WebChromeClient = new WebChromeClient();
				}
				m_webview1.setWebChromeClient(m_WebChromeClient);

				// Before Honeycomb, a long press either starts the image fetch (when m_firstLoad
				// is set and the hit is an image or unknown) or enters text selection. On newer
				// versions only image hits are handled, and the press is never consumed.
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
				{
					m_webview1.setOnLongClickListener(new View.OnLongClickListener()
					{

						@Override
						public boolean onLongClick(View v)
						{
							Logger.enter();

							// Returning false after starting the fetch lets the default long-press
							// handling continue; the selection branch returns true to consume the
							// press.
							if (m_firstLoad == true)
							{
								WebView.HitTestResult hr = ((WebView) v).getHitTestResult();
								if (hr != null && (hr.getType() == WebView.HitTestResult.IMAGE_TYPE || hr.getType() == WebView.HitTestResult.UNKNOWN_TYPE))
								{
									m_firstLoad = false;
									fillCidArrayList(m_currentMessage.message);
									fetchInlineAttachments();
									checkMessage((byte) 2);
                                    dismissProgressAnim();
								}

								return false;
							}
							else
							{
								// Nothing else starts selection on these older versions, so
								// selectText sends a key event to the WebView.
								selectText();
								return true;
							}
						}
					});
				}
				else
				{
					m_webview1.setOnLongClickListener(new View.OnLongClickListener()
					{

						@Override
						public boolean onLongClick(View v)
						{
							Logger.enter();

							WebView.HitTestResult hr = ((WebView) v).getHitTestResult();

							if (hr != null)
							{
								if (m_firstLoad == true)
								{
									if (hr.getType() == WebView.HitTestResult.IMAGE_TYPE)
									{
										m_firstLoad = false;
										fillCidArrayList(m_currentMessage.message);
										fetchInlineAttachments();
										checkMessage((byte) 2);
                                        dismissProgressAnim();
									}
								}
							}
							// Always false, so the platform's own long-press text selection still
							// runs after the image check.
							return false;
						}
					});
				}

				// Single-column layout fits the text to the screen width. Otherwise the page keeps
				// its own width, and zoom controls plus a wide viewport let the user pan and zoom.
				if (m_settings.showMailAsSingleColumn == true)
				{
					m_webview1.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
				}
				else
				{
					m_webview1.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
					m_webview1.getSettings().setBuiltInZoomControls(true);
					m_webview1.getSettings().setUseWideViewPort(true);
				}

				// Referenzen auf Objekte der View
				m_bttnDetails = (Button) findViewById(R.id.bttnEmailViewDetails);
				m_bttnBack = (Button) findViewById(R.id.bttnViewTopLeftOverlay);

				m_bttnMoveToReminder = (ImageButton) findViewById(R.id.bttnMoveToReminder);
				m_bttnAttachments = (ImageButton) findViewById(R.id.bttnEmailViewBottomAttachments);
				m_bttnDelete = (ImageButton) findViewById(R.id.bttnEmailViewBottomDelete);
				m_bttnActions = (ImageButton) findViewById(R.id.bttnEmailViewBottomActions);
				m_bttnNew = (ImageButton) findViewById(R.id.bttnEmailViewBottomNew);
				m_bttnLiveComments = (ImageButton) findViewById(R.id.bttnEmailViewBottomLiveComments);

				// The display name is used when present, otherwise the address; the same value
				// fills the title bar and the From field.
				String strFrom = StaticMethods.getShowName(m_currentMessage.showNameFrom, m_currentMessage.from);

				// Header fuellen
				m_ttvViewTitle = (TitleTextView) findViewById(R.id.ttvViewTitle);
				m_ttvViewTitle.setText(strFrom);

				// Details fuellen.
				m_etEmailViewFrom = (EditText) findViewById(R.id.etEmailViewFrom);
				m_etEmailViewFrom.setText(strFrom);

				m_etEmailViewTo = (EditText) findViewById(R.id.etEmailViewTo);
				m_etEmailViewCc = (EditText) findViewById(R.id.etEmailViewCc);
				fillContactFields();

				m_tvEmailViewSubject = (TextView) findViewById(R.id.tvEmailViewSubject);
				// Types 2 and 3 show the stored subject and type 7 shows a fixed label; any other
				// type leaves the subject view unchanged.
				if (bMessageType == 2)
				{
					m_tvEmailViewSubject.setText(m_currentMessage.subject);
				}
				else if (bMessageType == 3)
				{
					m_tvEmailViewSubject.setText(m_currentMessage.subject);
				}
				else if (bMessageType == 7)
				{
					m_tvEmailViewSubject.setText("SMS");
				}

				m_tvEmailViewTimeStamp = (TextView) findViewById(R.id.tvEmailViewTimeStamp);
				m_tvEmailViewTimeStamp.setText(m_currentMessage.tMinSRValues.getFullStatusTime(false));

				// Listeners reference fields set above, such as m_currentMessage and m_settings,
				// so this must run after getMessage and the view lookups.
				setButtons();
				
				initFullScreenMode();

				// Live-Comments ausblenden, wenn der Server zu alt ist oder der Eintrag vom Benutzer selbst stammt
				if (StaticMethodsLocal.isServerTooOldForChat(m_settings) == true || David.mChatHolder.checkIsUserSelf(m_currentMessage))
				{
					m_bttnLiveComments.setVisibility(View.GONE);
				}

				// The labels are set from the language code; only "eng" gives English, and every
				// other value falls back to German.
				if (m_settings.language.equalsIgnoreCase("eng"))
				{
					((TextView) findViewById(R.id.tvEmailViewFromStatic)).setText("From:");
					((TextView) findViewById(R.id.tvEmailViewToStatic)).setText("To:");
					m_bttnDetails.setText("Details");
				}
				else
				{
					((TextView) findViewById(R.id.tvEmailViewFromStatic)).setText("Von:");
					((TextView) findViewById(R.id.tvEmailViewToStatic)).setText("An:");
					m_bttnDetails.setText("Details");
				}

				// Runs when the user confirms the delete dialog. The spinner starts and all
				// buttons are disabled until callbackDeleteEntry reports back.
				m_oclDelete = new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface _dialog, int _nWhich)
					{
						Logger.enter("m_oclDelete.onClick()");

						showProgressAnim();

						// Created lazily and then reused for later confirmations within the same
						// activity.
						if (m_msgActionDeleteEntry == null)
						{
							m_msgActionDeleteEntry = new MsgActionDeleteEntry(EmailView.this);
						}

						disableAllButtonsAsync();

						m_msgActionDeleteEntry.deleteEntry(m_settings, m_currentMessage, m_strFromPath);
					}
				};

				// The progress bitmap is decoded only so the rotation can pivot on its centre. For
				// example, a 48×48 image gives a pivot of (24, 24).
				m_ivProgress = (ImageView) findViewById(R.id.ivEmailViewProgress);
				final InputStream isProgress = getResources().openRawResource(R.drawable.progress);
				final Bitmap bmMainProgress = BitmapFactory.decodeStream(isProgress);
				try
				{
					// The stream is only needed for decoding; a failed close is logged and does
					// not stop setup.
					isProgress.close();
				}
				catch (IOException _e)
				{
					Logger.e("Ausnahme 033_0003: ", _e);
				}
				m_rAnim = new RotateAnimation(0, 360, bmMainProgress.getWidth() / 2, bmMainProgress.getHeight() / 2);

				m_rAnim.setInterpolator(new LinearInterpolator());
				// One full turn per second, repeated without end (-1) until dismissProgressAnim
				// clears it.
				m_rAnim.setDuration(1000);
				m_rAnim.setStartTime(0);
				m_rAnim.setRepeatCount(-1);
				m_rAnim.setRepeatMode(Animation.RESTART);

				// Starts loading with the stored document type; the long-press listeners call this
				// again with type 2 after collecting the cids.
				checkMessage(bMessageType);
			}
		}
	}

	/**
	 * Chooses between showing the cached body and fetching it. Unknown document types only log.
	 * Stored text that is already viewed is shown right away with the attachment list; otherwise
	 * the content action either downloads the text or shows the stored text and marks it viewed.
	 */
	private void checkMessage(final byte bMessageType)
	{
		// Falscher Document-Type
		if (bMessageType != 2 && bMessageType != 3 && bMessageType != 7 && bMessageType != 13)
        {
			Logger.e("Klasse wurde mit einem anderen DOC_TYPE als EMAIL, TMAIL oder SMS aufgerufen!");

		}
		else
        {
			// Started before either branch; showContent's page load or an error callback hides it
			// again.
			showProgressAnim();

			// The fast path needs both non-empty stored text and a viewed flag; text that is
			// stored but not viewed takes the else branch, so it can still be marked viewed.
			if (m_currentMessage.message != null && m_currentMessage.message.length() > 0 && m_fIsViewed == true)
			{
				getAttachmentList();
				showContent(m_currentMessage.message);
			}
			else
			{
				createMailActionGetContent();

				// While a request is already running, nothing starts here; that request's
				// callbackMessageContent shows the result.
				if (m_msgActionGetContent.m_fRunning == false)
				{
					if (TextUtils.isEmpty(m_currentMessage.message))
					{
						// Asynchronous; the text arrives in callbackMessageContent, which stores
						// it, shows it and requests the attachment list.
						m_msgActionGetContent.updateContent(m_currentMessage);
					}
					else
					{
						getAttachmentList();
						showContent(m_currentMessage.message);

						// With markAsViewed enabled, the viewed status is changed without a
						// callback (null listener), so no result of that request is handled here.
						if (m_settings.markAsViewed == true)
						{
							ClemoOptions clemoOptions = new ClemoOptions();
							MsgActionChangeViewedStatus msgActionChangeViewedStatus = new MsgActionChangeViewedStatus(null);
							msgActionChangeViewedStatus.changeMessageViewedStatus(m_settings, m_currentMessage, true, clemoOptions);
						}
					}
				}
			}
		}
	}

	@Override
	protected void onPause()
	{
		Logger.enter();

		// Cleared before the super call so an error raised while paused does not try to start the
		// dialog activity.
		m_fIsInForeground = false;
		super.onPause();
	}

	@Override
	protected void onResume()
	{
		Logger.enter();

		m_fIsInForeground = true;

		super.onResume();
	}

	@Override
	protected void onSaveInstanceState(Bundle _outState)
	{
		Logger.enter();

		// Empty text is not saved; onCreate then falls back to the body stored in the entry.
		if (m_currentMessage != null && TextUtils.isEmpty(m_currentMessage.message) != true)
		{
			_outState.putString("MessageText", m_currentMessage.message);
		}

		// Saved even when the body is not, so the viewed state survives recreation.
		_outState.putBoolean("INTENT_EXTRA_NAME_BOOLEAN_VALUE", m_fIsViewed);

		super.onSaveInstanceState(_outState);
	}

	@Override
	public void onStart()
	{
		super.onStart();

		// Counts this activity as visible for the app-wide foreground tracking; onStop undoes
		// this.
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
		// Stops a content download still in flight, so its callback does not arrive after the
		// activity is gone.
		if (m_msgActionGetContent != null)
		{
			m_msgActionGetContent.stopNetworking();
		}

		super.onDestroy();
	}

	/**
	 * Back finishes with RESULT_OK and the current result intent. Menu and search are consumed and
	 * do nothing. Every other key returns false and is not passed to the superclass.
	 */
	@Override
	public boolean onKeyDown(int _keyCode, KeyEvent _event)
	{
		Logger.enter();

		boolean fReturnValue = true;

		if (_keyCode == KeyEvent.KEYCODE_BACK)
		{
			finishUpActivity(RESULT_OK);
		}
		else if (_keyCode == KeyEvent.KEYCODE_MENU || _keyCode == KeyEvent.KEYCODE_SEARCH)
		{
			fReturnValue = true;
		}
		else
		{
			fReturnValue = false;
		}

		return fReturnValue;
	}

	//
	// ICallbackMsgActionGetAttachment
	//

	@Override
	public void callbackAttachmentContent(final byte[] _baContent, final int _nAttachmentNo, Message _message, final int _nErrorCode, final int _nHttpResponseCode)
	{
		// Called when one inline attachment has been downloaded. On -2 the bytes are written under
		// the attachment's file name, the head cid in the HTML is replaced by that file, and the
		// queue moves on. Code -1 is ignored, and other codes end in the error dialog.
		Logger.enter();

		Logger.d("_nErrorCode: " + David.getNetworkError().getNetworkErrorCodeName(_nErrorCode) + " _nHttpResponseCode: " + _nHttpResponseCode);

		if (_nErrorCode == -2)
		{
			// Guards against an index left over from an attachment list that has since shrunk; in
			// that case nothing is written and the queue is not advanced.
			if (m_currentMessage.attachmentList.length <= m_nLocalAttachmentIndex)
			{
				Logger.e("Index des Attachments ist 'out of bounds'");
			}
			else
			{
				Logger.d("cidlist size: " + m_strvCids.size());

				final String strCurrentFileName = StaticMethodsLocal.createAttachmentFileName(m_currentMessage.attachmentList[m_nLocalAttachmentIndex]);
				// returnObjectOk treats a null result as success and shows the error dialog itself
				// for any other result, so a failed write stops the queue here.
				ROBoolean r_boo = InternalFileAccessor.writeToFile(strCurrentFileName, _baContent);

				if (returnObjectOk(r_boo) == true)
				{
					m_handler.post(new Runnable()
					{
						@Override
						public void run()
						{
							// Done on the handler thread, because m_strvCids and the message text
							// are also changed by UI-thread code.
							m_currentMessage.message = StaticMethodsLocal.replaceCidInHtmlBody(m_currentMessage.message, strCurrentFileName, m_strvCids.get(0));

							m_strvCids.remove(0);

							// More cids left: fetch the next one. Otherwise the rewritten HTML is
							// reloaded once by finishInlineAttachments.
							if (m_strvCids.size() > 0)
							{
								fetchInlineAttachments();
								showProgressAnim();
							}
							else
							{
								finishInlineAttachments();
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
		else if (_nErrorCode != -1)
		{
			dismissProgressAnimAsync();

			// Fehlermeldung
			String[] strReturnArray = David.getNetworkError().getNetworkErrorMessage(_nErrorCode, _nHttpResponseCode);

			m_strDSTitle = strReturnArray[0];
			m_strDSMessage = strReturnArray[1];
			m_fDSIsFatalError = false;

			enableAllButtonsAsync();
			// Not fatal, so the dialog opens while the activity stays, with the buttons enabled
			// again.
			showMessageAndFinishActivity();
		}
	}

	/**
	 * Returns the scroll position relative to the view top as a fraction of content height.
	 * Example: top 0, scrollY 500, content height 2000 gives 0.25. A content height of 0 makes the
	 * float division produce infinity or NaN.
	 */
	private float calculateProgression(WebView content)
	{
		final float positionTopView = content.getTop();
		final float contentHeight = content.getContentHeight();
		final float currentScrollPosition = content.getScrollY();
		final float percentWebview = (currentScrollPosition - positionTopView) / contentHeight;
		return percentWebview;
	}

	/**
	 * Handles the result of the attachment list request started in getAttachmentList; on -2 the
	 * list is read back from the database, since the request result itself is not passed in.
	 */
	@Override
	public void callbackAttachmentList(int _nErrorCode, int _nHttpResponseCode)
	{
		Logger.enter();
		
		Logger.d("_nErrorCode: " + David.getNetworkError().getNetworkErrorCodeName(_nErrorCode) + " _nHttpResponseCode: " + _nHttpResponseCode);

		if (_nErrorCode == -2)
		{
			// Posted so the database read and the flag update happen on the handler's thread, in
			// the same order as the inline fetch that follows.
			m_handler.post(new Runnable()
			{
				@Override
				public void run()
				{
					m_currentMessage.attachmentList = m_dbOperations.getAttachmentList(m_currentMessage, m_strFromPath, m_settings.ID);
					m_fDoneCallbackAttachmentList = true;

					// Returns at once unless the page has already finished loading; otherwise it
					// starts downloading the first queued cid.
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

			// Fehlermeldung
			String[] strReturnArray = David.getNetworkError().getNetworkErrorMessage(_nErrorCode, _nHttpResponseCode);

			m_strDSTitle = strReturnArray[0];
			m_strDSMessage = strReturnArray[1];
			m_fDSIsFatalError = false;

			enableAllButtonsAsync();
			showMessageAndFinishActivity();
		}
	}

	//
	// ICallbackMsgActionDeleteEntry
	//

	@Override
	public void callbackDeleteEntry(int _nSRPos, int _nErrorCode, int _nHttpResponseCode)
	{
		// On -2 the deleted entry's position goes back to the caller and the activity finishes; on
		// 13 the buttons disabled by the delete listener are enabled again.
		Logger.enter();
		
		Logger.d("_nErrorCode: " + David.getNetworkError().getNetworkErrorCodeName(_nErrorCode) + " _nHttpResponseCode: " + _nHttpResponseCode);

		if (_nErrorCode == -2)
		{
			// The caller reads Action and CurrentMessageSRPos from the result intent to update its
			// list.
			m_returnDataIntent.putExtra("Action", globals.eRequestedActions.DELETE_MESSAGE.ordinal());
			m_returnDataIntent.putExtra("CurrentMessageSRPos", _nSRPos);

			finishUpActivity(RESULT_OK);
		}
		else if (_nErrorCode == 13)
		{
			Logger.d("Abbruch!");
			dismissProgressAnimAsync();
			enableAllButtonsAsync();
		}
		else
		{
			// Fehlermeldung
			String[] strReturnArray = David.getNetworkError().getNetworkErrorMessage(_nErrorCode, _nHttpResponseCode);

			// Non-fatal, so the activity stays open after the error dialog and the buttons become
			// usable again.
			m_strDSTitle = strReturnArray[0];
			m_strDSMessage = strReturnArray[1];
			m_fDSIsFatalError = false;

			enableAllButtonsAsync();
			showMessageAndFinishActivity();
		}
	}

	//
	// ICallbackMessageActionGetContent
	//

	@Override
	public void callbackMessageContent(String _strContent, String _strFileName, int _nErrorCode, int _nHttpResponseCode)
	{
		// Receives the downloaded body text. On -2 the text is marked viewed, stored in the
		// database and rendered; any other code hides the spinner, and codes other than 13 also
		// show an error.
		Logger.enter();

		Logger.d("_nErrorCode: " + David.getNetworkError().getNetworkErrorCodeName(_nErrorCode) + " _nHttpResponseCode: " + _nHttpResponseCode);

		if (_nErrorCode == -2)
		{
			// Requested before the text is rendered; fetchInlineAttachments is gated on the
			// page-finished flag, so any early call it makes returns without doing anything.
			getAttachmentList();
			m_fIsViewed = true;
			m_currentMessage.message = _strContent;

			// Stored so the next opening of this entry can take the cached path in checkMessage.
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

			String[] strReturnArray = David.getNetworkError().getNetworkErrorMessage(_nErrorCode, _nHttpResponseCode);

			m_strDSTitle = strReturnArray[0];
			m_strDSMessage = strReturnArray[1];
			m_fDSIsFatalError = false;

			// The buttons are not re-enabled here, unlike in the other error paths.
			showMessageAndFinishActivity();
		}
	}

	//
	// Sonstige
	//

	private void fetchInlineAttachmentsAsync()
	{
		// Posts the fetch so it runs on the handler's thread instead of the caller's.
		m_handler.post(new Runnable()
		{
			@Override
			public void run()
			{
				fetchInlineAttachments();
			}
		});
	}

	/**
	 * Processes the head of the cid queue. It finds the attachment whose description equals the
	 * cid (ignoring case), skips it if the file already exists locally, and otherwise requests its
	 * content. Each skip removes the head and recurses, so the call depth grows with the number of
	 * consecutive skipped cids.
	 */
	private void fetchInlineAttachments()
	{
		Logger.enter();

		if (m_currentMessage != null && m_currentMessage.attachmentList != null)
		{
			// Both the list and the first page load must be done, and there must be at least one
			// cid; otherwise this call is a no-op.
			if (m_fDoneCallbackAttachmentList == false || m_fDoneCallBackEmailContent == false || m_strvCids == null || m_strvCids.size() <= 0)
			{
				Logger.d("Noch nicht fertig oder nix zu tun.");
				return;
			}

			String cid = m_strvCids.get(0);

			// Reset before the search so a cid without a match leaves -1 and not the previous
			// index.
			m_nLocalAttachmentIndex = -1;
			for (int i = 0; i < m_currentMessage.attachmentList.length; i++)
			{
				// Only the first match is used; duplicate descriptions beyond it are never
				// selected.
				if (m_currentMessage.attachmentList[i].m_strAttachmentDescription.equalsIgnoreCase(cid))
				{
					m_nLocalAttachmentIndex = i;
					break;
				}
			}

			if (m_nLocalAttachmentIndex >= 0)
			{
				Attachment attachment = m_currentMessage.attachmentList[m_nLocalAttachmentIndex];

				if (InternalFileAccessor.fileExists(attachment.m_strAttachmentLongFileName) == true)
				{
					Logger.e("Datei " + attachment.getFileName() + " fuer cid " + cid + " gibt es schon lokal!");

					m_strvCids.remove(0);
					if (m_strvCids.size() > 0)
					{
						fetchInlineAttachments();
					}
					else
					{
						finishInlineAttachments();
					}
				}
				else
				{
					// Asynchronous; callbackAttachmentContent continues the queue.
					// m_msgActionGetAttachment is created in getAttachmentList whenever
					// attachmentCount is above zero.
					m_msgActionGetAttachment.getContent(m_currentMessage, attachment.m_nAttachmentNo);
				}
			}
			else
			{
				// An unknown cid is dropped, so the rest of the queue still gets processed.
				Logger.e("cid " + cid + " war nicht in der attachmentList!");

				m_strvCids.remove(0);
				if (m_strvCids.size() > 0)
				{
					fetchInlineAttachments();
				}
				else
				{
					finishInlineAttachments();
				}
			}
		}
	}

	/**
	 * Reloads the WebView with the fully rewritten HTML after the last cid, saves that HTML to the
	 * database, and restores the attachment button.
	 */
	private void finishInlineAttachments()
	{
		m_handler.post(new Runnable()
		{
			@Override
			public void run()
			{
				// The scroll fraction is captured before the reload so onPageFinished can scroll
				// back to it.
				m_fPercentageOfWebview = calculateProgression(m_webview1);

				// Cleared before the reload so long presses no longer trigger another image fetch.
				m_firstLoad = false;
				// Loaded with a null base URL and an empty encoding, unlike showContent, which
				// passes "utf-8".
				m_webview1.loadDataWithBaseURL(null, m_currentMessage.message, "text/html", "", null);

				// Saving the HTML with local file references means a later opening shows the
				// images without downloading them again.
				m_dbOperations.addMessageText(m_currentMessage, m_strFromPath, m_currentMessage.message, m_settings.ID);

				dismissProgressAnim();

				m_bttnAttachments.setEnabled(true);
				m_bttnAttachments.setImageResource(R.drawable.bttn_icon_attachment);
			}
		});
	}

	protected void disableAllButtonsAsync()
	{
		// Posted through m_handler so that code running outside the UI thread can call it.
		m_handler.post(new Runnable()
		{
			public void run()
			{
				disableAllButtons();
			}
		});
	}

	/**
	 * Covers every action button, including Details; enableAllButtons restores the same set.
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

	private void enableAllButtons()
	{
		m_bttnDelete.setEnabled(true);
		m_bttnActions.setEnabled(true);
		m_bttnNew.setEnabled(true);
		m_bttnAttachments.setEnabled(true);
		// Resets the attachment icon as well, matching what finishInlineAttachments and
		// onPageFinished set.
		m_bttnAttachments.setImageResource(R.drawable.bttn_icon_attachment);
		m_bttnDetails.setEnabled(true);
		m_bttnLiveComments.setEnabled(true);
		m_bttnMoveToReminder.setEnabled(true);
	}

	/**
	 * Builds the To and Cc text. For each recipient pair, column 1 is used when non-empty and
	 * column 0 otherwise, and entries are joined with "; ". Example: [["a@x","Anna"],["b@x",""]]
	 * gives "Anna; b@x".
	 */
	private void fillContactFields()
	{
		String strTo = "";
		String strCc = "";

		// When the structured list exists but every entry is empty, the To field keeps its layout
		// text; showNameTo and to are used only when the list is null or empty.
		if (m_currentMessage.propertyTo != null && m_currentMessage.propertyTo.length > 0)
		{
			for (int i = 0; i < m_currentMessage.propertyTo.length; i++)
			{
				if (m_currentMessage.propertyTo[i][1] != null && m_currentMessage.propertyTo[i][1].length() > 0)
				{
					strTo += m_currentMessage.propertyTo[i][1].trim() + "; ";
				}
				else if (m_currentMessage.propertyTo[i][0] != null && m_currentMessage.propertyTo[i][0].length() > 0)
				{
					strTo += m_currentMessage.propertyTo[i][0].trim() + "; ";
				}
			}

			if (strTo.length() > 0)
			{
				// Removes the final "; " separator, two characters, added after the last entry.
				strTo = strTo.substring(0, strTo.length() - 2);
				m_etEmailViewTo.setText(strTo);
			}
		}
		else if (m_currentMessage.showNameTo != null && m_currentMessage.showNameTo.length() > 0)
		{
			m_etEmailViewTo.setText(m_currentMessage.showNameTo);
		}
		else
		{
			// Fallback when there is neither a recipient list nor a display name.
			m_etEmailViewTo.setText(m_currentMessage.to);
		}

		// Cc follows the same column rule, with the plain cc string as fallback.
		if (m_currentMessage.propertyCC != null && m_currentMessage.propertyCC.length > 0)
		{
			for (int i = 0; i < m_currentMessage.propertyCC.length; i++)
			{
				if (m_currentMessage.propertyCC[i][1] != null && m_currentMessage.propertyCC[i][1].length() > 0)
				{
					strCc += m_currentMessage.propertyCC[i][1].trim() + "; ";
				}
				else if (m_currentMessage.propertyCC[i][0] != null && m_currentMessage.propertyCC[i][0].length() > 0)
				{
					strCc += m_currentMessage.propertyCC[i][0].trim() + "; ";
				}
			}

			if (strCc.length() > 0)
			{
				strCc = strCc.substring(0, strCc.length() - 2);
			}
		}
		else if (m_currentMessage.cc != null && m_currentMessage.cc.length() > 0)
		{
			strCc = m_currentMessage.cc;
		}

		// The Cc label, field and separator are made visible only when there is Cc text; otherwise
		// they keep the visibility set in the layout.
		if (strCc.length() > 0)
		{
			m_etEmailViewCc.setText(strCc);
			findViewById(R.id.tvEmailViewCcStatic).setVisibility(View.VISIBLE);
			m_etEmailViewCc.setVisibility(View.VISIBLE);
			findViewById(R.id.ivEmailViewSeparator3).setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Creates the content action once; checkMessage relies on it existing before it reads
	 * m_fRunning.
	 */
	private void createMailActionGetContent()
	{
		if (m_msgActionGetContent == null)
		{
			m_msgActionGetContent = new MsgActionGetContent(m_settings, this);
		}
	}

	/**
	 * Renders body text on the UI thread, because callers include network callbacks. Plain text is
	 * turned into HTML first, and the scroll fraction is saved before the load.
	 */
	private void showContent(final String _strContent)
	{
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				String strContent = _strContent;

				if (m_currentMessage.isHTML == false)
				{
					SpannableString sp = new SpannableString(_strContent);
					// Html.toHtml escapes the text, so literal angle brackets become &lt; and &gt;
					// entities.
					strContent = Html.toHtml(sp);
					// Text between angle brackets is shown in blue. Example: "Anna <a@x>" becomes
					// "Anna &lt;<font color=\"#0000FF\">a@x</font>&gt;".
					strContent = strContent.replaceAll("&lt;", "&lt;<font color=\"#0000FF\">");
					strContent = strContent.replaceAll("&gt;", "</font>&gt;");
				}

				m_fPercentageOfWebview = calculateProgression(m_webview1);
				m_webview1.loadDataWithBaseURL(null, strContent, "text/html", "utf-8", null);
				// Cleared after the load call, so long presses no longer trigger the image fetch
				// once content is shown.
				m_firstLoad = false;
			}
		});

	}

	/**
	 * Call only after onCreate has set m_ivProgress and m_rAnim; nothing here checks for null.
	 */
	private void showProgressAnim()
	{
		Logger.enter();

		// Wenn man den Progress jetzt nochmal startet, springt er wieder auf 0.
		if (m_ivProgress.getVisibility() != View.VISIBLE)
		{
			m_ivProgress.setVisibility(View.VISIBLE);
			m_ivProgress.startAnimation(m_rAnim);
		}
	}

	/**
	 * Posted version for callbacks that may arrive from other threads.
	 */
	private void dismissProgressAnimAsync()
	{
		Logger.enter();

		m_handler.post(new Runnable()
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

		// Null-checked because error paths can run before onCreate has looked up the progress
		// view, for example from getMessage.
		if (m_ivProgress != null)
		{
			m_ivProgress.setVisibility(View.GONE);
			m_ivProgress.setAnimation(null);
		}
	}

	/**
	 * Every finish path goes through here, so a running content download is stopped before the
	 * result is set.
	 */
	private void finishUpActivity(int _resultCode)
	{
		if (m_msgActionGetContent != null)
		{
			m_msgActionGetContent.stopNetworking();
		}

		// m_returnDataIntent may still be null, which happens when getMessage fails during
		// onCreate.
		setResult(_resultCode, m_returnDataIntent);
		finish();
	}

	/**
	 * Registers the views that ZoomToFullScreen hides and the zoom buttons that control it, after
	 * resetting it.
	 */
	private void initFullScreenMode()
	{
		Logger.enter();

		m_zoomToFullScreen.reset();

		m_zoomToFullScreen.addViewToHide(findViewById(R.id.rlViewTopBar));
		m_zoomToFullScreen.addViewToHide(findViewById(R.id.llViewBottomBar));
		m_zoomToFullScreen.addViewToHide(findViewById(R.id.ivBarSchattenTop));
		m_zoomToFullScreen.addViewToHide(findViewById(R.id.ivBarSchattenBottom));

		m_zoomToFullScreen.addViewToHide(findViewById(R.id.bttnEmailViewDetails));
		m_zoomToFullScreen.addViewToHide(findViewById(R.id.rlEmailViewDetails));

		// The zoom-in and zoom-out buttons are handed over so ZoomToFullScreen can switch the
		// hidden views.
		m_zoomToFullScreen.setZoomInButtons((ImageButton) findViewById(R.id.bttnZoomIn), (ImageButton) findViewById(R.id.bttnZoomOut));
	}

	/**
	 * Wires every action button. Their listeners capture fields set in onCreate, so the method
	 * must run after getMessage and the view lookups.
	 */
	private void setButtons()
	{
		Logger.enter();

		// Captured once as a final local so the Details listener can toggle it without another
		// lookup.
		final RelativeLayout rlEmailViewDetails = (RelativeLayout) findViewById(R.id.rlEmailViewDetails);

		m_bttnDetails.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Logger.enter("m_bttnDetails.onClick()");

				// Toggles the details panel. The label reads "Details" while the panel is hidden,
				// and "Hide" or "Ausblenden" while it is shown.
				if (rlEmailViewDetails.getVisibility() == View.VISIBLE)
				{
					if (m_settings.language.equalsIgnoreCase("eng"))
					{
						m_bttnDetails.setText("Details");
					}
					else
					{
						m_bttnDetails.setText("Details");
					}

					rlEmailViewDetails.setVisibility(View.GONE);
				}
				else
				{
					rlEmailViewDetails.setVisibility(View.VISIBLE);

					if (m_settings.language.equalsIgnoreCase("eng"))
					{
						m_bttnDetails.setText("Hide");
					}
					else
					{
						m_bttnDetails.setText("Ausblenden");
					}
				}

			}
		});

		// The on-screen back button behaves like the hardware back key.
		m_bttnBack.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				Logger.enter("m_bttnBack.onClick()");
				finishUpActivity(RESULT_OK);
			}
		});

		m_bttnMoveToReminder.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Logger.enter();
				// Below web box version 820 the click does nothing; onPageFinished also keeps the
				// button hidden then.
				if (m_settings.getWebBoxVersion() >= 820)
				{

					// Runs after the user picks a date and time; cancelling, or a null time,
					// leaves the message where it is.
					IDateTimePickerCallback callback = new IDateTimePickerCallback()
					{
						@Override
						public void callbackDateTimePicker(Time _time, boolean _fCancelled, int _nIdentifier)
						{
							Logger.enter();

							if (_fCancelled == false && _time != null)
							{
								// The move action takes a list, so the single current message is
								// wrapped in one.
								ArrayList<Message> almessage = new ArrayList<Message>();
								almessage.add(m_currentMessage);

								// On -2 the move result goes back to the caller and the activity
								// closes; on 13 nothing happens, and other codes show a non-fatal
								// error dialog.
								ICallbackActionMove callback = new ICallbackActionMove()
								{
									@Override
									public void callbackMoveMessages(int _nSRPos, int _nErrorCode, int _nHttpResponseCode)
									{
										Logger.enter();

										// This finishes with a move result only on success.
										if (_nErrorCode == -2)
										{
											m_returnDataIntent.putExtra("Action", globals.eRequestedActions.MOVE_MESSAGE.ordinal());
											m_returnDataIntent.putExtra("CurrentMessageSRPos", _nSRPos);

											finishUpActivity(RESULT_OK);
										}
										else if (_nErrorCode != 13)
										{
											String[] strReturnArray = David.getNetworkError().getNetworkErrorMessage(_nErrorCode, _nHttpResponseCode);

											m_strDSTitle = strReturnArray[0];
											m_strDSMessage = strReturnArray[1];
											m_fDSIsFatalError = false;

											showMessageAndFinishActivity();
										}
									}

								};

								// The move action is created only once, with the first callback
								// and list; later picks reuse it and pass the new list and time to
								// changeMoveToReminderMessages.
								if (m_msgaMoveMessages == null)
								{
									m_msgaMoveMessages = new MsgActionMoveMessages(callback, "$remind$", almessage);
								}

								// Moves the message to the reminder folder named "$remind$" at the
								// chosen time.
								m_msgaMoveMessages.changeMoveToReminderMessages(m_settings, almessage, _time);

							}
						}
					};

					// The picker starts at the current time.
					Time t = new Time();
					t.setToNow();

					// This language check uses isGerman on the application's settings rather than
					// the language code used elsewhere in this class.
					if (David.m_settings.isGerman())
					{
						new DateTimePicker(EmailView.this, callback, t, false, true, "Datum wählen", "Uhrzeit wählen", "Weiter", "Ok");
					}
					else
					{
						new DateTimePicker(EmailView.this, callback, t, false, true, "Pick date", "Pick time", "Continue", "Ok");
					}
				}
			}
		});

		// The listener gets the message object and this activity as callback;
		// getCallbackAttachmentListStatus lets it ask whether the list is complete.
		m_bttnAttachments.setOnClickListener(new AttachmentButtonOnClickListnerClass(EmailView.this, this, m_settings, m_currentMessage));

		m_bttnDelete.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Logger.enter("m_bttnDelete.onClick()");

				// Called before the dialog is shown, for the Delete button itself.
				StaticMethods.disableEnableButton(m_bttnDelete);

				String strMessage;
				// In the trash folder the question is about permanent deletion; everywhere else it
				// asks about moving to the recycle bin. Both confirmations run m_oclDelete.
				if (m_strFromPath.compareToIgnoreCase("system\\trash") == 0)
				{
					if (m_settings.language.equalsIgnoreCase("eng"))
					{
						strMessage = "Would you like to delete this message permanently?";
					}
					else
					{
						strMessage = "Möchten Sie diese Nachricht endgültig löschen?";
					}
				}
				else
				{
					if (m_settings.language.equalsIgnoreCase("eng"))
					{
						strMessage = "Would you like to move this message to the recycle bin?";
					}
					else
					{
						strMessage = "Möchten Sie diese Nachricht in den Papierkorb verschieben?";
					}
				}

				// Both variants pass m_oclDelete for the positive button, so confirming starts the
				// same delete request.
				if (m_settings.language.equalsIgnoreCase("eng"))
				{
					StaticMethods.showAlert(EmailView.this, m_handler, android.R.drawable.ic_dialog_alert, "Delete message", strMessage, 2, "Yes", "No", null,
							m_oclDelete, null, null);
				}
				else
				{
					StaticMethods.showAlert(EmailView.this, m_handler, android.R.drawable.ic_dialog_alert, "Nachricht löschen", strMessage, 2, "Ja", "Nein", null,
							m_oclDelete, null, null);
				}
			}
		});

		m_bttnActions.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Logger.enter("m_bttnActions.onClick()");

				// createDialog builds the reply and forward choices from the recipient count.
				StaticMethods.disableEnableButton(m_bttnActions);

				createDialog();
			}
		});

		m_bttnNew.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Logger.enter("m_bttnNew.onClick()");

				StaticMethods.disableEnableButton(m_bttnNew);

				// Opens the composer for a new mail; request code 7 is shared with the reply and
				// mailto paths.
				Intent intent = new Intent();
				intent.setClassName(David.m_theApplicationContext, NewMessageView.class.getName());
				intent.putExtra("Action", globals.eRequestedActions.NEW_EMAIL.ordinal());
				intent.putExtra("INTENT_EXTRA_NAME_FROM_PATH", m_strFromPath);

				startActivityForResult(intent, 7);
			}
		});

		m_bttnLiveComments.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Logger.enter("m_bttnLiveComments.onClick()");

				StaticMethods.disableEnableButton(m_bttnLiveComments);

				// The chat for this entry is started before the comment view opens.
				ChatService.startChatWithEntry(EmailView.this, m_currentMessage);

				Intent intent = new Intent();
				intent.setClassName(David.m_theApplicationContext, LiveCommentView.class.getName());
				intent.putExtra("INTENT_EXTRA_LIVE_COMMENT_SOURCE", globals.eLiveCommentSources.MAIL_VIEW.ordinal());
				intent.putExtra("INTENT_EXTRA_NAME_FROM_PATH", m_strFromPath);
				intent.putExtra("CurrentMessageSRPos", m_currentMessage.tMinSRValues.SRPos);
				// The file name is passed only when present, so the comment view can find the
				// entry by name as getMessage does.
				if (TextUtils.isEmpty(m_currentMessage.fileName) != true)
				{
					intent.putExtra("CurrentMessageFileName", m_currentMessage.fileName);
				}

				startActivity(intent);

			}
		});
	}

	/**
	 * Lets the attachment button listener check whether the attachment list is already complete.
	 */
	@Override
	public boolean getCallbackAttachmentListStatus()
	{
		Logger.enter();

		return m_fDoneCallbackAttachmentList;
	}

	// Callback Interfaces

	@Override
	public void showMessageAndFinishActivity(String _strDSTitle, String _strDSMessage, boolean _fDSIsFatalError)
	{
		// Interface entry point for the helper listeners; it stores the three values and uses the
		// same dialog path as the internal callers.
		Logger.enter();

		m_strDSTitle = _strDSTitle;
		m_strDSMessage = _strDSMessage;
		m_fDSIsFatalError = _fDSIsFatalError;

		showMessageAndFinishActivity();
	}

	/**
	 * Synchronized because callbacks from different threads can call it. It fills in a default
	 * title when empty, hides the spinner and launches MessageDialogActivity; a fatal error also
	 * finishes this activity with RESULT_CANCELED.
	 */
	private synchronized void showMessageAndFinishActivity()
	{
		Logger.enter();

		if (m_strDSTitle == null || m_strDSTitle.length() <= 0)
		{
			m_strDSTitle = "david\u00ae";
		}

		dismissProgressAnimAsync();

		final Intent intent = new Intent();

		intent.setClassName(getApplicationContext(), MessageDialogActivity.class.getName());
		intent.putExtra("STR_INTENT_EXTRA_MESSAGE", m_strDSMessage);
		intent.putExtra("IntentTitel", m_strDSTitle);
		intent.putExtra("LEFT_ICON_ID", android.R.drawable.ic_dialog_alert);

		// Launched only while in the foreground; a second error before onResume is not shown,
		// because the flag is cleared below.
		if (m_fIsInForeground == true)
		{
			// The dialog activity is started from a new thread, and any exception it throws is
			// only logged.
			Thread thread = new Thread()
			{
				public void run()
				{
					try
					{
						// Fatal errors use startActivityForResult with request code 2; others are
						// started without expecting a result.
						if (m_fDSIsFatalError == true)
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
						Logger.e("Ausnahme 033_0001: ", _e);
					}
				}
			};
			thread.start();

			// Cleared right away rather than in the thread, so a second call arriving in the
			// meantime sees false.
			m_fIsInForeground = false;
		}

		// Finishing does not wait for the thread above, so this activity may close before the
		// dialog has started.
		if (m_fDSIsFatalError == true)
		{
			finishUpActivity(RESULT_CANCELED);
		}
	}

	/**
	 * Counts To, Cc and Bcc recipients together and offers the longer action list, which includes
	 * reply-all, only when there are more than one. Example: one To and one Cc gives 2, so the
	 * first list is used.
	 */
	protected void createDialog()
	{
		int nNumberOfReceivers = 0;

		if (m_currentMessage.propertyTo != null)
		{
			nNumberOfReceivers += m_currentMessage.propertyTo.length;
		}
		if (m_currentMessage.propertyCC != null)
		{
			nNumberOfReceivers += m_currentMessage.propertyCC.length;
		}
		if (m_currentMessage.propertyBCC != null)
		{
			nNumberOfReceivers += m_currentMessage.propertyBCC.length;
		}

		// The title "Aktion" is used whatever the language.
		AlertDialog.Builder adb = new AlertDialog.Builder(this);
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
		adb.create().show();
	}

	/**
	 * Maps the chosen list index to a composer action; its meaning depends on the recipient count,
	 * because the shorter list has no reply-all entry.
	 */
	private class ActionButtonDialogInterfaceOnClickListenerClass implements DialogInterface.OnClickListener
	{
		/**
		 * Recipient count from createDialog; it decides whether index 1 means reply-all or
		 * forward.
		 */
		int m__nNumberOfEntries = 0;

		private ActionButtonDialogInterfaceOnClickListenerClass()
		{
		}

		/**
		 * Used by createDialog; the no-argument constructor leaves the count at 0.
		 */
		public ActionButtonDialogInterfaceOnClickListenerClass(int _nNumberOfEntries)
		{
			m__nNumberOfEntries = _nNumberOfEntries;
		}

		@Override
		public void onClick(DialogInterface _dialog, int _nWhich)
		{
			Logger.enter();

			// The dialog is cancelled before the composer starts.
			_dialog.cancel();

			Intent intent = new Intent();
			intent.setClassName(David.m_theApplicationContext, NewMessageView.class.getName());
			intent.putExtra("CurrentMessageSRPos", m_currentMessage.tMinSRValues.SRPos);
			intent.putExtra("INTENT_EXTRA_NAME_FROM_PATH", m_strFromPath);

			// With more than one recipient: 0 reply, 1 reply-all, 2 forward. With one or none: 0
			// reply, 1 forward.
			if (_nWhich == 0)
			{
				intent.putExtra("Action", globals.eRequestedActions.REPLY_TO_MESSAGE.ordinal());
			}
			else if (_nWhich == 1 && m__nNumberOfEntries > 1)
			{
				intent.putExtra("Action", globals.eRequestedActions.REPLY_ALL_TO_MESSAGE.ordinal());
			}
			else if ((_nWhich == 1 && m__nNumberOfEntries <= 1) || (_nWhich == 2 && m__nNumberOfEntries > 1))
			{
				intent.putExtra("Action", globals.eRequestedActions.FORWARD_MESSAGE.ordinal());
			}
			else
			{
				// Indices outside these mappings close the dialog without opening the composer.
				return;
			}
			startActivityForResult(intent, 7);
		}

	};

	/**
	 * Returns true only for a null result. Any other result picks a message from its base code:
	 * 141000 uses the first I/O error string, 102000 the empty-file text, anything else a generic
	 * text. It then shows the non-fatal dialog and returns false.
	 */
	private boolean returnObjectOk(ROBoolean _ro_bool)
	{
		Logger.enter();

		boolean _fOk = false;

		if (_ro_bool == null)
		{
			_fOk = true;
		}
		else
		{
			if (_ro_bool.getBaseCode() == 141000)
			{
				if (m_settings.language.equalsIgnoreCase("eng"))
				{
					m_strDSMessage = MessageStrings_eng.STRA_IO_ERRORS[0];
				}
				else
				{
					m_strDSMessage = MessageStrings_ger.STRA_IO_ERRORS[0];
				}
			}
			else if (_ro_bool.getBaseCode() == 102000)
			{
				if (m_settings.language.equalsIgnoreCase("eng"))
				{
					m_strDSMessage = "The requested file was empty.";
				}
				else
				{
					m_strDSMessage = "Die angeforderte Datei war leer.";
				}
			}
			else
			{
				if (m_settings.language.equalsIgnoreCase("eng"))
				{
					m_strDSMessage = "An unknown error occured!";
				}
				else
				{
					m_strDSMessage = "Es ist ein unbekannter Fehler aufgetreten!";
				}
			}

			// The title is always set here, so the default in showMessageAndFinishActivity is not
			// needed on this path.
			m_strDSTitle = "david\u00ae";
			m_fDSIsFatalError = false;

			showMessageAndFinishActivity();
		}

		return _fOk;
	}

	/**
	 * Reads the start intent and loads the entry. Both CurrentMessageSRPos, which must be 0 or
	 * more, and the folder path are required. A file name, when present, takes priority over the
	 * position for the lookup.
	 */
	private boolean getMessage()
	{
		boolean fResult = false;

		Intent intent = getIntent();
		if (intent == null)
		{
			Logger.e("Intent war null!!!");
		}
		else
		{
			// -1 is the default when the extra is missing, so a missing extra is rejected just
			// like a negative value.
			int nSRPos = intent.getIntExtra("CurrentMessageSRPos", -1);
			if (nSRPos < 0)
			{
				Logger.e("Kein SRPos-Value im StartIntent!!!");
			}
			else
			{
				m_strFromPath = intent.getStringExtra("INTENT_EXTRA_NAME_FROM_PATH");
				if (m_strFromPath == null)
				{
					Logger.e("Kein fromPath-Value im StartIntent!!!");
				}
				else
				{
					RO<Message> ro_message = null;

					String strFileName = null;
					if (intent.hasExtra("CurrentMessageFileName") == true)
					{
						strFileName = intent.getStringExtra("CurrentMessageFileName");
					}

					// An empty file name counts as absent and falls back to the position lookup.
					if (TextUtils.isEmpty(strFileName) != true)
					{
						ro_message = m_dbOperations.getMessageFromDb(strFileName, m_strFromPath, m_settings.ID);
					}
					else
					{
						ro_message = m_dbOperations.getMessageFromDb(nSRPos, m_strFromPath, m_settings.ID);
					}

					// A failed lookup and a successful lookup with no object are treated the same
					// way.
					if (ro_message.ok != true || ro_message.getObject() == null)
					{
						m_strDSTitle = "david\u00ae";

						Logger.e("FEHLER # " + ro_message.getCode() + " Meldung: " + ro_message.getMessage());

						if (m_settings.language.equalsIgnoreCase("eng"))
						{
							m_strDSMessage = "The selected message is not in the database anymore. Please refresh the list of messages.";
						}
						else
						{
							m_strDSMessage = "Die ausgewählte Nachricht ist nicht mehr in der Datenbasis. Bitte aktualisieren Sie die Nachrichtenliste.";
						}

						// Fatal, so showMessageAndFinishActivity finishes the activity after
						// launching the dialog.
						m_fDSIsFatalError = true;

						showMessageAndFinishActivity();
					}
					else
					{
						m_currentMessage = ro_message.getObject();
						fResult = true;
					}
				}
			}
		}

		return fResult;
	}

	/**
	 * Requests the attachment list only for entries with at least one attachment. If the loaded
	 * list already has attachmentCount entries, it is used as it is; otherwise a list request
	 * starts, unless one is already running.
	 */
	private void getAttachmentList()
	{
		Logger.enter();

		if (m_currentMessage.attachmentCount > 0)
		{
			// A new get-attachment action is created on each call, replacing any earlier one.
			m_msgActionGetAttachment = new MsgActionGetAttachment(m_settings, this);

			// Equal lengths mean the stored list is complete; otherwise the list is fetched, and
			// callbackAttachmentList reads it back from the database.
			if (m_currentMessage.attachmentList != null && m_currentMessage.attachmentCount == m_currentMessage.attachmentList.length)
			{
				m_fDoneCallbackAttachmentList = true;
				fetchInlineAttachments();
			}
			else
			{
				if (m_msgActionAttachmentList == null)
				{
					m_msgActionAttachmentList = new MsgActionAttachmentList(m_settings, this);
				}

				// Avoids a second request while the first is still in progress.
				if (!m_msgActionAttachmentList.m_fRunning)
				{
					m_msgActionAttachmentList.getAttachmentList(m_currentMessage);
				}
			}
		}
	}

	/**
	 * Case-insensitive check of the entry's own folder path against "system\\found"; a null
	 * message or path gives false.
	 */
	private boolean isFoundPath()
	{
		if (m_currentMessage != null && m_currentMessage.fromPath != null)
		{
			// Lowercasing the path makes a path such as "System\\Found" also match.
			return TextUtils.equals(m_currentMessage.fromPath.toLowerCase(), "system\\found");
		}
		return false;
	}

	/**
	 * Scans the HTML for each attachment's image reference and queues content ids. A file: URL
	 * with no local file queues the id attribute that follows it, and then the method returns.
	 * cid: URLs are queued only before the first page finish.
	 */
	private void fillCidArrayList(String _strOldHTMLView)
	{
		if (m_currentMessage != null && m_currentMessage.attachmentList != null && m_currentMessage.attachmentList.length > 0)
		{
			String strNewHTMLString = _strOldHTMLView;
			for (Attachment att : m_currentMessage.attachmentList)
			{
				// Starts the search 180 characters before the file name. A missing name gives -1 -
				// 180 = -181, and a name at index 100 gives -80; both are clamped to 0 below,
				// while a name at index 500 gives 320.
				int iFirstIndexOfAttachment = strNewHTMLString.indexOf(att.m_strAttachmentLongFileName) - 180;

				if (iFirstIndexOfAttachment < 0 && iFirstIndexOfAttachment != -1)
				{
					iFirstIndexOfAttachment = 0;
				}

				if (iFirstIndexOfAttachment != -1)
				{
					// Both the src and id markers are searched from the same start, so the URL is
					// taken only when src comes before the next id attribute.
					int iSubStart = strNewHTMLString.indexOf("src=\"", iFirstIndexOfAttachment);
					int iSubEnd = strNewHTMLString.indexOf("\" id=\"", iFirstIndexOfAttachment);

					if (iSubStart > 0 && iSubEnd > 0 && iSubStart < iSubEnd)
					{
						// Skips the five characters of src=" so only the URL is left.
						final String _strUrl = strNewHTMLString.substring(iSubStart + 5, iSubEnd);

						// Filters out attachments whose file name is not in the HTML at all, which
						// the clamp above would otherwise let through.
						if (strNewHTMLString.contains(att.m_strAttachmentLongFileName))
						{
							if (_strUrl.startsWith("file:") == true)
							{
								// Only the last path component is checked, so existence depends on
								// the file name alone.
								if (InternalFileAccessor.fileExists(StaticMethods.getLastPathComponent(_strUrl)) != true)
								{
									try
									{
										String strMessage = m_currentMessage.message;
										if (TextUtils.isEmpty(strMessage) != true)
										{
											// Positions found at index 0 are rejected, since every
											// test here requires a value above 0.
											int nIndex = strMessage.indexOf(_strUrl);
											if (nIndex > 0)
											{
												nIndex = strMessage.indexOf(" id=\"", nIndex);
												if (nIndex > 0)
												{
													// Moves past the id=" marker so the substring begins
													// at the id value.
													nIndex += " id=\"".length();
													int nEndIndex = strMessage.indexOf("\"", nIndex);
													if (nEndIndex > 0)
													{
														String strCid = strMessage.substring(nIndex, nEndIndex);
														if (TextUtils.isEmpty(strCid) != true)
														{
															m_strvCids.add(strCid);
															// Only one id is queued per call; later attachments
															// are not scanned after the first id found.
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
							// Only before the first page finish, matching onLoadResource, so ids
							// are not queued again on later reloads.
							if (!m_fDoneCallBackEmailContent)
							{
								if (_strUrl.startsWith("cid:"))
								{
									// Queued on the UI thread, like the other additions from the
									// WebView client.
									runOnUiThread(new Runnable()
									{
										@Override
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
		}
	}

	/**
	 * When m_firstLoad is set and attachments exist, replaces each attachment's image src with a
	 * tap-to-download placeholder, resizes and overlays every img tag, and adds a hint line above
	 * the body. In any other case the input is returned unchanged.
	 */
	private String htmlLoadingString(String _strOldHTMLView)
	{
		if (m_firstLoad && m_currentMessage != null && m_currentMessage.attachmentList != null && m_currentMessage.attachmentList.length > 0)
		{
			String strTempOldPath;
			String strNewHTMLString = _strOldHTMLView;

			for (Attachment att : m_currentMessage.attachmentList)
			{
				String strAttachmentToSearch;
				// Replaces the old src value together with its closing quote, so the quote and a
				// border attribute are added back here.
				String strPath = "file:///android_asset/tap_to_download_bg.png\" border=\"0\" ";

				// The description is searched for when present, otherwise the long file name.
				if (att.m_strAttachmentDescription.isEmpty())
				{
					strAttachmentToSearch = att.m_strAttachmentLongFileName;
				}
				else
				{
					strAttachmentToSearch = att.m_strAttachmentDescription;

				}

				// The string must be at least four characters long, or substring throws
				// StringIndexOutOfBoundsException.
				if (strAttachmentToSearch.substring(0, 4).contains("cid:"))
				{
					strAttachmentToSearch = strAttachmentToSearch.replace("cid:", "");
				}

				int iFirstIndexOfAttachment = strNewHTMLString.indexOf(strAttachmentToSearch);

				if (iFirstIndexOfAttachment < 0 && iFirstIndexOfAttachment != -1)
				{
					iFirstIndexOfAttachment = 0;
				}

				if (iFirstIndexOfAttachment != -1)
				{
					strNewHTMLString.substring(0, iFirstIndexOfAttachment);

					// Finds the last src=" before the attachment reference, and then the id
					// attribute after it, to bound the URL.
					int iSubStart = strNewHTMLString.substring(0, iFirstIndexOfAttachment).lastIndexOf("src=\"");
					int iSubEnd = strNewHTMLString.indexOf("\" id=\"", iSubStart);

					if (iSubStart > 0 && iSubEnd > 0 && iSubStart < iSubEnd)
					{

						// Ends one character past the URL, so the closing quote is included in the
						// value replaced.
						strTempOldPath = strNewHTMLString.substring(iSubStart + 5, iSubEnd + 1);

						if (strNewHTMLString.contains(strAttachmentToSearch))
						{
							// replaceAll treats the old path as a regular expression and replaces
							// every match in the HTML.
							strNewHTMLString = strNewHTMLString.replaceAll(strTempOldPath, strPath);
						}
					}
				}
			}

			// Runs after the src rewrites, so the shrunk and overlaid images show the placeholder
			// source.
			strNewHTMLString = replaceAllImgTags(strNewHTMLString);

			String strHint;

			if (m_settings.language.equalsIgnoreCase("eng"))
			{
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
				{
					strHint = "Hold your finger for a moment at any image to load it. <br>";
				}
				else
				{
					strHint = "Hold your finger for a moment to load images. <br>";
				}

			}
			else
			{
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
				{
					strHint = "Den Finger lange auf ein Bild gedrückt halten, um es zu laden. <br>";
				}
				else
				{
					strHint = "Den Finger lange auf ein Bild gedrückt halten, um es zu laden. <br>";
				}
			}

			// The hint goes before the body so it appears at the top of the page.
			_strOldHTMLView = strHint + strNewHTMLString;
		}

		return _strOldHTMLView;
	}

	/**
	 * Shrinks every img tag to 40×40 pixels and wraps it in a div with a centred 20-pixel download
	 * icon. The next tag is located in the unmodified _strSource, while the edits build up in
	 * strReplaced.
	 */
	private String replaceAllImgTags(String _strSource)
	{
		String strReplaced = _strSource;
		String strReplacementSize = "WIDTH: 40px; HEIGHT: 40px; ";
		String strSubTemp;
		String strStyleSub;
		String strReplaceImageSize;
		String strReplaceSourcePart;

		// Uppercase tags are looked for first, and the lowercase form only when there is no
		// uppercase one.
		int iIndexOfImg = _strSource.indexOf("<IMG");

		if (iIndexOfImg == -1)
		{
			iIndexOfImg = _strSource.indexOf("<img");
		}

		// A tag at index 0 is not processed, because the loop runs only for positive indices.
		while (iIndexOfImg > 0)
		{

			// first replace Img size

			strSubTemp = _strSource.substring(iIndexOfImg);
			// The tag text runs up to and including the first >, so a > inside an attribute value
			// would end it early.
			int iIndexOfEndImg = strSubTemp.indexOf(">");
			String strReplacmentSub = strSubTemp.substring(0, iIndexOfEndImg + 1);

			// An existing WIDTH/HEIGHT style is replaced in place; otherwise a style attribute is
			// appended.
			if (strReplacmentSub.indexOf("style=\"WIDTH: ") != -1 && strReplacmentSub.indexOf("HEIGHT:") != -1)
			{
				strStyleSub = strReplacmentSub.substring(strReplacmentSub.indexOf("style=\"WIDTH: ") + 13);
				// The result runs from style=" through the closing quote. Example: style="WIDTH:
				// 100px; HEIGHT: 50px" becomes style="WIDTH: 40px; HEIGHT: 40px; ".
				strStyleSub = strReplacmentSub.substring(strReplacmentSub.indexOf("style=\"WIDTH: "), strStyleSub.indexOf("\"") + strReplacmentSub.indexOf("style=\"WIDTH: ") + 14);

				strReplaceImageSize = strReplacmentSub.replace(strStyleSub, "style=\"" + strReplacementSize + "\"");
			}
			else
			{
				// Drops the last two characters and appends a new style. Example: <IMG
				// src="a.png"> loses "> and becomes <IMG src="a.png" style="WIDTH: 40px; HEIGHT:
				// 40px; " >.
				strReplaceImageSize = strReplacmentSub.substring(0, strReplacmentSub.length() - 2);
				strReplaceImageSize += "\" style=\"" + strReplacementSize + "\" >";
			}

			// replaceAll treats the tag text as a regular expression and changes every identical
			// tag in the result.
			strReplaced = strReplaced.replaceAll(strReplacmentSub, strReplaceImageSize);
			strReplacmentSub = strReplaceImageSize;

			// second wrap Img with the download overlay

			strReplaceSourcePart = "<DIV  style=\"position: relative; display: inline-block; \">" + strReplacmentSub
					+ " <IMG style=\"position: absolute; top: 50%; left: 50%; margin-top: -10px; margin-left: -10px; WIDTH: 20px; HEIGHT: 20px; \" src=\"file:///android_asset/tap_to_download.png\"></DIV>";

			// The overlay's margins of -10px are half its 20px size, which centres the icon over
			// the image.
			strReplaced = strReplaced.replaceAll(strReplacmentSub, strReplaceSourcePart);

			// Searches after the current <IMG (4 characters) in the original source; a match gives
			// the next absolute index.
			strSubTemp = _strSource.substring(iIndexOfImg + 4);

			// Only uppercase tags continue the loop; when none is left, the index becomes -1 and
			// the loop ends.
			if (strSubTemp.indexOf("<IMG") > 0)
			{
				iIndexOfImg = strSubTemp.indexOf("<IMG") + iIndexOfImg + 4;
			}
			else if (iIndexOfImg == -1)
			{
				iIndexOfImg = _strSource.indexOf("<img");

				if (iIndexOfImg > 0)
				{
					iIndexOfImg = strSubTemp.indexOf("<img") + iIndexOfImg + 4;
				}

			}
			else
			{
				iIndexOfImg = -1;
			}
		}

		return strReplaced;
	}

	/**
	 * Handles links tapped in the body, logs page and resource loads, queues missing inline
	 * images, and on each finished load shows the action buttons and restores the scroll position.
	 */
	private class MyWebViewClientClass extends WebViewClient
	{
		/**
		 * Always returns true, so the WebView never loads a URL on its own; the URL is either
		 * handled here or loaded explicitly.
		 */
		@Override
		public boolean shouldOverrideUrlLoading(WebView _webview, String _strUrl)
		{
			Logger.enter();

			// wtai make-call links open the dialer through ACTION_VIEW with a tel: URI; the
			// send-DTMF and add-phonebook forms are consumed. Other wtai links fall through to
			// loadUrl.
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
				// The address is passed with mailto: and any parameters removed and %40 decoded. No
				// other escapes are decoded.
				String strAddress = _strUrl.replace("mailto:", "");
				int nQueryIndex = strAddress.indexOf('?');
				if (nQueryIndex >= 0)
				{
					strAddress = strAddress.substring(0, nQueryIndex);
				}
				intent.putExtra("AddressTo", strAddress.replace("%40", "@"));
				intent.putExtra("INTENT_EXTRA_NAME_FROM_PATH", m_strFromPath);

				// Uses the same request code 7 as the New button.
				startActivityForResult(intent, 7);

				return true;
			}
			else if (_strUrl.startsWith("geo:"))
			{
				// geo: and tel: links are consumed and do nothing.
				return true;
			}
			else if (_strUrl.startsWith("tel:"))
			{
				return true;
			}
			else if (_strUrl.startsWith("http://"))
			{

			}
			else if (_strUrl.startsWith("https://"))
			{

			}

			// http, https and any other scheme not handled above load inside this same WebView.
			_webview.loadUrl(_strUrl);

			return true;
		}

		@Override
		public void onPageStarted(WebView _view, String _strUrl, Bitmap _bmFavicon)
		{
			Logger.v("Started loading " + _strUrl);
		}

		/**
		 * Queues content ids for images that fail to resolve. A file: URL whose file is missing
		 * yields the id attribute that follows it in the message HTML; a cid: URL is queued as it
		 * is, before the first page finish.
		 */
		@Override
		public void onLoadResource(WebView _view, final String _strUrl)
		{
			Logger.v("Loading Resource: " + _strUrl);

			// A file that exists locally returns at once, so images already downloaded are not
			// fetched again.
			if (_strUrl.startsWith("file:") == true)
			{
				if (InternalFileAccessor.fileExists(StaticMethods.getLastPathComponent(_strUrl)) == true)
				{
					return;
				}
				else
				{
					try
					{
						String strMessage = m_currentMessage.message;
						if (TextUtils.isEmpty(strMessage) == true)
						{
							return;
						}

						int nIndex = strMessage.indexOf(_strUrl);
						// A URL at index 0, like one not found, is rejected.
						if (nIndex <= 0)
						{
							return;
						}

						nIndex = strMessage.indexOf(" id=\"", nIndex);
						if (nIndex <= 0)
						{
							return;
						}

						// Moves past the id=" marker so the substring begins at the id value.
						nIndex += " id=\"".length();

						int nEndIndex = strMessage.indexOf("\"", nIndex);
						if (nEndIndex <= 0)
						{
							return;
						}

						String strCid = strMessage.substring(nIndex, nEndIndex);
						if (TextUtils.isEmpty(strCid) == true)
						{
							return;
						}

						// Queued directly, since fetchInlineAttachments reads the queue only after
						// onPageFinished sets its flag.
						m_strvCids.add(strCid);
						return;
					}
					catch (Exception _e)
					{
						Logger.e("Ausnahme 033_0002: ", _e);
					}
				}
			}

			if (!m_fDoneCallBackEmailContent)
			{
				if (_strUrl.startsWith("cid:"))
				{
					// Queued on the UI thread, where fetchInlineAttachments also reads the queue.
					runOnUiThread(new Runnable()
					{
						@Override
						public void run()
						{
							m_strvCids.add(_strUrl);
						}
					});
				}
			}
		}

		@Override
		public void onPageFinished(WebView _view, String _strUrl)
		{
			Logger.enter();
			// Button updates and the scroll restore are posted, so they run after the current load
			// callback returns.
			m_handler.post(new Runnable()
			{
				@Override
				public void run()
				{
					// The attachment button is shown only for entries that have attachments.
					if (m_currentMessage.attachmentCount > 0)
					{
						m_bttnAttachments.setVisibility(View.VISIBLE);
					}

					m_bttnDelete.setVisibility(View.VISIBLE);
					m_bttnActions.setVisibility(View.VISIBLE);
					// The reminder button appears only with web box version 820 or later, matching
					// the check in its click listener.
					if (m_settings.getWebBoxVersion() >= 820)
					{
						m_bttnMoveToReminder.setVisibility(View.VISIBLE);
					}
					m_bttnNew.setVisibility(View.VISIBLE);

					// Keine Live-Comments, wenn der Server zu alt ist oder der Eintrag vom Benutzer selbst stammt
					if (StaticMethodsLocal.isServerTooOldForChat(m_settings) == true || David.mChatHolder.checkIsUserSelf(m_currentMessage))
					{
						m_bttnLiveComments.setVisibility(View.GONE);
					}
					else
					{
						m_bttnLiveComments.setVisibility(View.VISIBLE);
					}

					// Only the first finished load sets the flag and starts the cid queue; later
					// reloads from finishInlineAttachments skip this block.
					if (!m_fDoneCallBackEmailContent)
					{
						// Set before the fetch call because fetchInlineAttachments returns early
						// while this flag is false.
						m_fDoneCallBackEmailContent = true;
						if (m_strvCids.size() > 0)
						{
							fetchInlineAttachments();
						}
						else
						{
							dismissProgressAnim();

							m_bttnAttachments.setEnabled(true);
							m_bttnAttachments.setImageResource(R.drawable.bttn_icon_attachment);
						}
					}

					// The 300 ms delay gives the WebView time to measure the new content height
					// before scrolling.
					m_webview1.postDelayed(new Runnable()
					{
						@Override
						public void run()
						{
							// The fraction saved before the reload is applied to the new height.
							// Example: top 0, fraction 0.25 and height 2400 scroll to 600.
							final float webviewsize = (m_webview1.getContentHeight() - m_webview1.getTop());
							final float positionInWV = (webviewsize * m_fPercentageOfWebview);
							// Negative targets are clamped to 0.
							final int positionY = Math.round(m_webview1.getTop() + positionInWV) > 0 ? Math.round(m_webview1.getTop() + positionInWV) : 0;

							// Posted to the WebView so the scroll runs on its thread after the
							// calculation.
							m_webview1.post(new Runnable()
							{
								@Override
								public void run()
								{
									Logger.enter();
									m_webview1.scrollTo(0, positionY);
								}
							});
						}
					}, 300L);
				}
			});

			super.onPageFinished(_view, _strUrl);
		}

	}

	/**
	 * Sends a key-down event with key code 59 to the WebView and tells the user by toast that text
	 * can be selected. Used only by the pre-Honeycomb long-press path.
	 */
	public void selectText()
	{
		try
		{
			KeyEvent shiftPressEvent = new KeyEvent(0, 0, 0, 59, 0, 0);
			shiftPressEvent.dispatch(m_webview1);

			String strToastMessages;
			if (m_settings.language.equalsIgnoreCase("eng"))
			{
				strToastMessages = "You may choose a piece of text now.";

			}
			else
			{
				strToastMessages = "Sie können jetzt Text auswählen.";
			}

			// A new Handler is created for the toast here instead of using m_handler.
			StaticMethods.showToast(this, new Handler(), strToastMessages, Toast.LENGTH_LONG);
		}
		catch (Exception e)
		{
			// Any exception from the dispatch or the toast is rethrown as an AssertionError, which
			// ends the app.
			throw new AssertionError(e);
		}
	}
}
