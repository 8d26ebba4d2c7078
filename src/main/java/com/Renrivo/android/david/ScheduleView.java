package com.Renrivo.android.david;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.text.format.Time;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.Renrivo.android.Helpers.DBOperations;
import com.Renrivo.android.Helpers.DeleteButtonOnClickListnerClass;
import com.Renrivo.android.Helpers.InternalFileAccessor;
import com.Renrivo.android.Helpers.Logger;
import com.Renrivo.android.Helpers.StaticMethods;
import com.Renrivo.android.Helpers.StaticMethodsLocal;
import com.Renrivo.android.Helpers.TitleTextView;
import com.Renrivo.android.MessageDialog.MessageDialogActivity;
import com.Renrivo.android.OnAnythingListners.AttachmentButtonOnClickListnerClass;
import com.Renrivo.android.ReturnObjects.RO;
import com.Renrivo.android.ReturnObjects.ROBoolean;
import com.Renrivo.android.basis.Message;
import com.Renrivo.android.basis.Settings;
import com.Renrivo.android.eingangsbuch.MsgActionAttachmentList;
import com.Renrivo.android.eingangsbuch.MsgActionDeleteEntry;
import com.Renrivo.android.eingangsbuch.MsgActionGetAttachment;
import com.Renrivo.android.eingangsbuch.MsgActionGetContent;
import com.Renrivo.android.interfaces.ICallbackAttachmentButtonOnClick;
import com.Renrivo.android.interfaces.ICallbackDeleteButtonOnClick;
import com.Renrivo.android.interfaces.ICallbackMessageActionGetContent;
import com.Renrivo.android.interfaces.ICallbackMsgActionAttachmentList;
import com.Renrivo.android.interfaces.ICallbackMsgActionGetAttachment;
import com.google.analytics.tracking.android.EasyTracker;

import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

public class ScheduleView extends Activity implements ICallbackMessageActionGetContent, ICallbackMsgActionAttachmentList, ICallbackMsgActionGetAttachment,
	ICallbackAttachmentButtonOnClick, ICallbackDeleteButtonOnClick
{
	/**
	 * Entry being shown; it is null until getMessage succeeds, and most methods assume it is set.
	 */
	private Message m_currentMessage = null;
	private MsgActionGetContent		m_msgActionGetContent = null;
	private MsgActionAttachmentList	m_msgActionAttachmentList = null;
	private MsgActionGetAttachment	m_msgActionGetAttachment = null;
	private MsgActionDeleteEntry		m_msgActionDeleteEntry = null;
	private Settings m_settings = null;
	private WebView m_webview = null;
	private Handler m_handler = new Handler();
	private ImageView m_ivProgress = null;
	private RotateAnimation m_rAnim = null;
	private TitleTextView m_ttvViewTitle = null;
	private Button m_bttnBack = null;
	private TextView m_tvScheduleViewSubject = null;
	private TextView m_tvScheduleViewLocation = null;
	private TextView m_tvScheduleViewTimeStamp1 = null;
	private TextView m_tvScheduleViewTimeStamp2 = null;
	/**
	 * Result extras handed back by finishUpActivity; it is only created once a message is loaded.
	 */
	private Intent	m_returnDataIntent = null;
	private ImageButton m_bttnAttachments = null;
	private ImageButton m_bttnDelete = null;
	private ImageButton m_bttnEditEvent = null;
	/**
	 * Pending dialog content; showMessageAndFinishActivity reads these three fields, so callers
	 * fill them first.
	 */
	private boolean	m_fDSIsFatalError = false;
	private String	m_strDSMessage = "";
	private String	m_strDSTitle = "";
	/**
	 * These two flags gate inline-attachment fetching: one is set when the attachment list is
	 * known, the other after the first onPageFinished.
	 */
	private boolean	m_fDoneCallbackAttachmentList = false;
	private boolean m_fDoneCallBackScheduleContent = false;
	/**
	 * FIFO queue of cid: URLs in the order the WebView requested them; the head is always the one
	 * currently being fetched or dropped.
	 */
	private Vector <String>	m_strvCids = new Vector<String>();
	/**
	 * Index into attachmentList matching the queue head, or -1 when no match is pending.
	 */
	private int		m_nLocalAttachmentIndex = -1;
	private DBOperations m_dbOperations = null;
	private String	m_strFromPath = "";
	private String	m_strFileName = null;
	private boolean m_fAllowEditing = false;
	private DeleteButtonOnClickListnerClass	m_deleteButtonOnClickListnerClass = null;
	/**
	 * Start time of one occurrence passed in the intent; -1 means the entry as a whole is shown.
	 */
	private long	m_lEventStartTimeInSecondsServer = -1;
	/**
	 * Cleared for other users' private entries and for single occurrences, then read in
	 * onPageFinished.
	 */
	private boolean	m_fShowDeleteButton = true;

	@Override
	public void onCreate (Bundle _savedInstanceState)
	{
		Logger.enter();
		super.onCreate(_savedInstanceState);
		
		// Window features are set before setContentView, since the framework rejects them
		// afterwards.
		StaticMethodsLocal.setWindowFeatures(this);
		
		setContentView (R.layout.schedule_view);
		
		// The database must be open and the settings loaded before getMessage, which queries with
		// m_settings.ID.
		m_dbOperations	= new DBOperations();
		m_dbOperations.openDb();

		m_settings = StaticMethodsLocal.getGlobalSettings();

		// On failure getMessage has already started the error dialog and finished the activity, so
		// nothing else runs here.
		if (getMessage()==true)
		{
			if (m_currentMessage==null)
			{
				Logger.e("SCHEDULE WAR LEER");
				finish();			// Zurück zum Eingangsbuch.
			}
			else	// m_currentMessage != null
			{
				m_returnDataIntent = new Intent();

				m_webview = (WebView)findViewById(R.id.wvScheduleViewBody);
				m_webview.getSettings().setJavaScriptEnabled(true);
				m_webview.getSettings().setBuiltInZoomControls(true);
				m_webview.getSettings().setUseWideViewPort(true);
				m_webview.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
				
				//Wichtig damit in der Web-Ansicht nicht der Browser als externe Anwendung gestartet wird
				m_webview.setWebViewClient( new MyWebViewClientClass() );

				//damit JavaScript im WebView ausgeführt wird
				//-> also WebChromeClient Objekt muss gesetzt werden
				m_webview.setWebChromeClient( new WebChromeClient() );

				m_ttvViewTitle = (TitleTextView)findViewById(R.id.ttvViewTitle);
				
				m_bttnBack = (Button)findViewById(R.id.bttnViewTopLeftOverlay);

				// Tablet and phone layouts use different button IDs for the same three actions.
				if(David.m_fIsTablet==true)
				{
					m_bttnAttachments = (ImageButton) findViewById( R.id.bttnScheduleFragmentAttachments );
					m_bttnEditEvent = (ImageButton) findViewById( R.id.bttnScheduleFragmentReserved );
					m_bttnDelete = (ImageButton) findViewById( R.id.bttnScheduleFragmentDelete );
				}
				else
				{
					m_bttnAttachments = (ImageButton)findViewById(R.id.bttnScheduleViewBottomAttachments);
					m_bttnEditEvent = (ImageButton) findViewById( R.id.bttnScheduleViewBottomEditEvent );
					m_bttnDelete = (ImageButton) findViewById( R.id.bttnScheduleViewBottomDelete );
				}

				m_tvScheduleViewSubject = (TextView)findViewById(R.id.tvScheduleViewSubject);
				m_tvScheduleViewLocation = (TextView)findViewById(R.id.tvScheduleViewLocation);
				m_tvScheduleViewTimeStamp1 = (TextView) findViewById(R.id.tvScheduleViewTimeStamp1 );
				m_tvScheduleViewTimeStamp2 = (TextView) findViewById(R.id.tvScheduleViewTimeStamp2);

				
				// setButtons, setTexts and setDates all dereference m_currentMessage and the views
				// found above, so they must come after both.
				setButtons ();
				setTexts();
				setDates();

				m_ivProgress = (ImageView)findViewById(R.id.ivScheduleViewProgress);
		    	// The bitmap is decoded only to get its size: the spinner turns about its centre,
		    	// once per 1000 ms, with no end.
		    	InputStream isProgress = getResources().openRawResource(R.drawable.progress);
		    	Bitmap bmMainProgress = BitmapFactory.decodeStream(isProgress);
		    	try { isProgress.close(); } catch (IOException _e) { Logger.e("Ausnahme ScheduleView: ", _e); }
				m_rAnim = new RotateAnimation(0f, 360f, bmMainProgress.getWidth()/2, bmMainProgress.getHeight()/2);
				m_rAnim.setInterpolator(new LinearInterpolator());
		    	m_rAnim.setDuration(1000);
		    	m_rAnim.setStartTime(0);
		    	m_rAnim.setRepeatCount(Animation.INFINITE);
		    	m_rAnim.setRepeatMode(Animation.RESTART);

				showProgressAnim();

				// Three ways to get the body: other users' private entries show an empty page; a
				// cached, already viewed body is shown directly when editing is off; otherwise it
				// is fetched from the server.
				if(m_currentMessage.isOtherUserPrivate()==true)
				{
					m_fShowDeleteButton = false;

					showContent("");
				}
				else if (!TextUtils.isEmpty(m_currentMessage.message) && m_currentMessage.tMinSRValues.isViewed() && !m_fAllowEditing)
				{
					getAttachmentList();
					showContent(m_currentMessage.message);
				}
				else
				{
					createMessageActionGetContent();

					// If a fetch is already running it is not started again; its callback will
					// still deliver the content.
					if (m_msgActionGetContent.m_fRunning==false)
						m_msgActionGetContent.updateContent(m_currentMessage);
				}
			}
		}
	}
	
	public void onStart()
	{
		super.onStart();
		// Paired with removeActivity in onStop; analytics start and stop are paired the same way.
		David.addActivity();
		EasyTracker.getInstance().activityStart(this);
	}
 
	public void onStop()
	{
	   super.onStop();
	   David.removeActivity();
	   Logger.e("APPLICATION IN FOREGROUND: "+ David.isAppInForeground());
	   EasyTracker.getInstance().activityStop(this);
	}
	
	public void onDestroy()
	{
		Logger.enter();
		// Only the content request is stopped here; attachment and delete requests are left as
		// they are.
		if (m_msgActionGetContent != null) m_msgActionGetContent.stopNetworking();
		super.onDestroy();
	}

	public void onActivityResult(int _requestCode, int _resultCode, Intent _data)
	{
		if(_resultCode == RESULT_OK)
		{
			// 32 is the request code editEvent uses for the edit view. A change reported there is
			// passed on to this activity's caller, along with the recurring flag if present, and
			// the activity closes.
			if(_requestCode == 32)
			{
				if(_data != null)
				{
					if(_data.hasExtra("INTENT_EXTRA_SCHEDULE_HAS_BEEN_MODIFIED"))
					{
						m_returnDataIntent.putExtra("INTENT_EXTRA_SCHEDULE_HAS_BEEN_MODIFIED", true);

						if(_data.hasExtra("INTENT_EXTRA_SCHEDULE_MODIFIED_SCHEDULE_IS_OR_WAS_RECURRING"))
							m_returnDataIntent.putExtra("INTENT_EXTRA_SCHEDULE_MODIFIED_SCHEDULE_IS_OR_WAS_RECURRING", true);

						finishUpActivity(RESULT_OK);
					}
				}
			}
		}
	}

	private void setTexts()
	{
		Logger.enter();
		// nur den Sender mit Absender anzeigen
		m_ttvViewTitle.setText(StaticMethods.getShowName(m_currentMessage.showNameFrom, m_currentMessage.from));

		m_tvScheduleViewSubject.setText(m_currentMessage.subject);

		// An empty or null location hides the row entirely rather than leaving a blank line.
		if(TextUtils.isEmpty(m_currentMessage.location))
			m_tvScheduleViewLocation.setVisibility(View.GONE);
		else
		{
			m_tvScheduleViewLocation.setVisibility(View.VISIBLE);
			m_tvScheduleViewLocation.setText(m_currentMessage.location);
		}
	}

	private void setDates()
	{
		Logger.enter();
		long lStartTime = m_currentMessage.startTime;
		long lStopTime = m_currentMessage.stopTime;

		// For a single occurrence of a series, its own start and stop times are read from the
		// database, and delete is hidden.
		if(m_lEventStartTimeInSecondsServer != -1)
		{
			long[] laTimes = m_dbOperations.getRecurrenceEntryStartStopTime(m_currentMessage.fileName, m_lEventStartTimeInSecondsServer, m_settings.ID);

			lStartTime = laTimes[0];
			lStopTime = laTimes[1];

			m_fShowDeleteButton = false;
		}

		String strStartTime = null;
		String strEndTime = null;

		// A recurring entry shown as a whole has no single date, so only the second line is used,
		// for the recurrence text.
		if ( (m_currentMessage.recurrenceRec!=null && m_currentMessage.recurrenceRec.isRecurring()) && m_lEventStartTimeInSecondsServer == -1)
		{
			strEndTime = StaticMethodsLocal.formatRecurrenceText(m_currentMessage);
			m_tvScheduleViewTimeStamp1.setVisibility(View.GONE);
			m_tvScheduleViewTimeStamp2.setText(strEndTime);
			m_tvScheduleViewTimeStamp2.setTextColor(David.m_theApplicationContext.getResources().getColor(R.color.fully_black));
		}
		else
		{
			Time tStartTime = StaticMethods.convertServerTimeToUTC(lStartTime);
			Time tEndTime = StaticMethods.convertServerTimeToUTC(lStopTime);

			// Index 0 picks the two-line "from … until …" layout, and index 1 marks an all-day
			// entry in the one-date layout.
			int	[] naDateProperties = m_currentMessage.GetDateProperties(null);

			String [] straNeededStrings = David.getLangParser().getTextArray("SCHEDULE_VIEW_TEXTS");
			
			String [] straDays = David.getLangParser().getTextArray("SERIE_DAYS");
			String [] straMonths = David.getLangParser().getTextArray("SERIE_MONTH_NAMES");

			if(naDateProperties[0]==1)
			{
				strStartTime = MessageStrings.getText(MessageStrings.FROM) + " ";
				strStartTime += straDays[tStartTime.weekDay];
				// "yyyy" is a placeholder filled with the month name after formatting; Time.month
				// counts from 0, so it indexes the name array directly. Day 5 of month index 2
				// becomes ", 05. " followed by straMonths[2], a space and the year.
				strStartTime += tStartTime.format(", %d. yyyy %Y").replaceAll("yyyy", straMonths[tStartTime.month]);
				strStartTime += ", " + tStartTime.format("%H:%M");

				strEndTime = MessageStrings.getText(MessageStrings.UNTIL) + " ";
				strEndTime += straDays[tEndTime.weekDay];
				strEndTime += tEndTime.format(", %d. yyyy %Y").replaceAll("yyyy", straMonths[tEndTime.month]);

				strEndTime += ", " + tEndTime.format("%H:%M");
			}
			else
			{
				// "xxxx" is a placeholder for the weekday name; Time.weekDay counts from 0 for
				// Sunday.
				strStartTime = tStartTime.format("xxxx, %d. yyyy %Y").replaceAll("xxxx", straDays[tStartTime.weekDay]).replaceAll("yyyy", straMonths[tStartTime.month]);

				if (naDateProperties[1] == 1) // Allday
				{
					strEndTime = straNeededStrings[2];	// ALLDAY
				}
				else
				{
					// Same-day layout built from the language texts at indices 0 and 1, each
					// followed by an HH:MM time.
					strEndTime = straNeededStrings[0] + " " + tStartTime.format("%H:%M") + " " +
								 straNeededStrings[1] + " " + tEndTime.format("%H:%M");
				}	// else (!Allday)
			}	// else (getDateProperties()[0] != 1)

			m_tvScheduleViewTimeStamp1.setVisibility(View.VISIBLE);
			m_tvScheduleViewTimeStamp1.setText(strStartTime);
			m_tvScheduleViewTimeStamp2.setText(strEndTime);
		}
	}
	
	public boolean onKeyDown(int _keyCode, KeyEvent _event)
	{
		Logger.enter();

		boolean			fHandled = true;

		// Back returns RESULT_OK with whatever extras have collected. Menu and search are
		// consumed, and any other key is reported as unhandled.
		if (_keyCode == KeyEvent.KEYCODE_BACK)
			finishUpActivity(RESULT_OK);
		else if ( (_keyCode == KeyEvent.KEYCODE_MENU) || (_keyCode == KeyEvent.KEYCODE_SEARCH) )
		{
			// Menü- und Suchtaste werden hier verschluckt
			fHandled = true;
		}
		else fHandled = false;

		return fHandled;
	}

	@Override
	public void callbackAttachmentContent(byte[] _baContent, int _nAttachmentNo, Message _message, int _nErrorCode, int _nHttpResponseCode)
	{
		Logger.enter();
		Logger.d("_nErrorCode: " + David.getNetworkError().getNetworkErrorCodeName(_nErrorCode) + " _nHttpResponseCode: " + _nHttpResponseCode);
		
		// Across these callbacks, -2 takes the success path, 13 only stops the spinner, and any
		// other code shows a non-fatal error dialog.
		if (_nErrorCode == -2)
		{
			// Guards against the attachment list shrinking after fetchInlineAttachments chose the
			// index.
			if (m_currentMessage.attachmentList.length <= m_nLocalAttachmentIndex)
			{
				Logger.e("Index des Attachments ist 'out of bounds'");
				return;
			}

			Logger.d("cidlist size: " + m_strvCids.size());

			final String strCurrentFileName = StaticMethodsLocal.createAttachmentFileName(m_currentMessage.attachmentList[m_nLocalAttachmentIndex]);

			ROBoolean ro_bool = InternalFileAccessor.writeToFile(strCurrentFileName, _baContent);
				
			// If the write fails, returnObjectOk has already shown a dialog, and the rest of the
			// cid queue is not processed.
			if (returnObjectOk(ro_bool)==false)
				return;
			
			m_handler.post ( new Runnable()
			{
				public void run()
				{
					// Replaces every occurrence of the head cid URL with the local file path, then
					// drops it from the queue. Reloading does not add cids again, because the
					// content-done flag is already set.
					m_currentMessage.message = m_currentMessage.message.replace(m_strvCids.get(0), "file://" + InternalFileAccessor.getFilesPath() + strCurrentFileName);
					m_strvCids.remove(0);
					m_webview.loadDataWithBaseURL(null, m_currentMessage.message, "text/html", "", null);

					// Persists the rewritten HTML, so a later visit can take the cached-body path
					// in onCreate.
					m_dbOperations.addMessageText(m_currentMessage, m_strFromPath, m_currentMessage.message, m_settings.ID);
					
					// Each successful fetch starts the next one, so attachments are downloaded one
					// after another, never in parallel.
					if (m_strvCids.size() > 0)
						fetchInlineAttachments();
					else
					{
						dismissProgressAnim();
						m_bttnAttachments.setEnabled(true);
						m_bttnAttachments.setImageResource(R.drawable.bttn_icon_attachment);
					}
				}
			});	// m_handler.post...
		}
		else if (_nErrorCode != 13)
		{
			dismissProgressAnim();

			String[] errorMessage = David.getNetworkError().getNetworkErrorMessage(_nErrorCode, _nHttpResponseCode);

			m_strDSTitle = errorMessage[0];
			m_strDSMessage = errorMessage[1];
			m_fDSIsFatalError = false;

			enableAllButtonsAsync();
			showMessageAndFinishActivity();
		}
		else if (_nErrorCode == 13)
		{
			Logger.d("Abbruch!");
			dismissProgressAnim();
		}
	}
	
	@Override
	public void callbackAttachmentList(int _nErrorCode, int _nHttpResponseCode)
	{
		Logger.enter();
		Logger.d("_nErrorCode: " + David.getNetworkError().getNetworkErrorCodeName(_nErrorCode) + " _nHttpResponseCode: " + _nHttpResponseCode);
		
		if (_nErrorCode == -2)
		{
			m_handler.post ( new Runnable()
			{
				public void run()
				{
					// The list is reread from the database rather than taken from the callback.
					m_currentMessage.attachmentList = m_dbOperations.getAttachmentList(m_currentMessage, m_strFromPath, m_settings.ID);
					m_fDoneCallbackAttachmentList = true;

					// Does nothing if the page has not finished loading yet; onPageFinished makes
					// the same call later.
					fetchInlineAttachments();
				}
			} );
		}
		else if (_nErrorCode != 13)
		{
			dismissProgressAnim();

			String[] errorMessage = David.getNetworkError().getNetworkErrorMessage(_nErrorCode, _nHttpResponseCode);

			m_strDSTitle = errorMessage[0];
			m_strDSMessage = errorMessage[1];
			m_fDSIsFatalError = false;

			enableAllButtonsAsync();
			showMessageAndFinishActivity();
		}
		else if (_nErrorCode == 13)
		{
			Logger.d("Abbruch!");
			dismissProgressAnim();
		}
	}

	@Override
	public void callbackDeleteEntry (int _nSRPos, int _nErrorCode, int _nHttpResponseCode)
	{
		Logger.enter();
		Logger.d("_nErrorCode: " + David.getNetworkError().getNetworkErrorCodeName(_nErrorCode) + " _nHttpResponseCode: " + _nHttpResponseCode);

		if (_nErrorCode == -2)
		{
			// The caller gets the modified flag, the delete action and the position, so it can
			// drop the entry from its list.
			m_returnDataIntent.putExtra("INTENT_EXTRA_SCHEDULE_HAS_BEEN_MODIFIED", true);
			m_returnDataIntent.putExtra("Action", globals.eRequestedActions.DELETE_MESSAGE.ordinal());
			m_returnDataIntent.putExtra("CurrentMessageSRPos", _nSRPos);

			finishUpActivity(RESULT_OK);
		}
		else if (_nErrorCode != 13)
		{
			String[] errorMessage = David.getNetworkError().getNetworkErrorMessage(_nErrorCode, _nHttpResponseCode);

			m_strDSTitle = errorMessage[0];
			m_strDSMessage = errorMessage[1];
			m_fDSIsFatalError = false;

			enableAllButtonsAsync();
			showMessageAndFinishActivity();
		}
		else if (_nErrorCode == 13)
			Logger.d("Abbruch!");
	}

	@Override
	public void callbackMessageContent (String _strContent, String _strFileName, int _nErrorCode, int _nHttpResponseCode)
	{
		Logger.enter();
		Logger.d("_nErrorCode: " + David.getNetworkError().getNetworkErrorCodeName(_nErrorCode) + " _nHttpResponseCode: " + _nHttpResponseCode);
		
		if (_nErrorCode == -2)
		{
			// Started before the content is stored; fetching still waits until both the list and
			// the page are ready.
			getAttachmentList();

			m_currentMessage.message = _strContent;

			m_dbOperations.addMessageText(m_currentMessage, m_strFromPath, _strContent, m_settings.ID);

			showContent (_strContent);
		}
		else if (_nErrorCode != 13)
		{
			dismissProgressAnim();

			String[] errorMessage = David.getNetworkError().getNetworkErrorMessage(_nErrorCode, _nHttpResponseCode);

			m_strDSTitle = errorMessage[0];
			m_strDSMessage = errorMessage[1];
			m_fDSIsFatalError = false;

			showMessageAndFinishActivity();
		}
		else if (_nErrorCode == 13)
		{
			Logger.d("Abbruch!");
			dismissProgressAnim();
		}
	}

	private void fetchInlineAttachments()
	{
		Logger.enter();

		// Runs only when both the list and the first page load are done and cids are queued. The
		// head cid is compared, ignoring case, with each attachment's description.
		if (m_fDoneCallbackAttachmentList && m_fDoneCallBackScheduleContent && m_strvCids!=null && m_strvCids.size() > 0)
		{
			String cid = m_strvCids.get(0);
			m_nLocalAttachmentIndex = -1;
			int i;
			
			if (m_currentMessage.attachmentList!=null)
			{
				for (i=0; i<m_currentMessage.attachmentList.length; i++)
				{
					if (m_currentMessage.attachmentList[i]!=null)
					{
						if (m_currentMessage.attachmentList[i].m_strAttachmentDescription.equalsIgnoreCase(cid))
						{
							m_nLocalAttachmentIndex = i;
							break;
						}
					}
				}
			}

			// m_msgActionGetAttachment exists here, since the list flag is only ever set on a path
			// through getAttachmentList that creates it.
			if (m_nLocalAttachmentIndex >= 0)
				m_msgActionGetAttachment.getContent(m_currentMessage, m_currentMessage.attachmentList[m_nLocalAttachmentIndex].m_nAttachmentNo);
			else
			{
				// A cid with no matching attachment is dropped and the next one is tried. The
				// recursion ends when the queue is empty or a match is found.
				Logger.e("cid " + cid + " war nicht in der attachmentList!");
				m_strvCids.remove(0);
				fetchInlineAttachments();
			}
		}
		else
			Logger.d("Noch nicht fertig oder nix zu tun.");
	}

	@Override
	public void disableAllButtonsAsync()
	{
		// Posted to m_handler, which is bound to the thread that built the activity, so callers on
		// other threads never touch views directly.
		m_handler.post ( new Runnable()
		{
			public void run()
			{
				disableAllButtons ();
			}
		});	// m_handler.post...
	}

	private void disableAllButtons()
	{
		m_bttnDelete.setEnabled(false);
		m_bttnEditEvent.setEnabled(false);
		m_bttnAttachments.setEnabled(false);
	}
	
	private void enableAllButtonsAsync()
	{
		m_handler.post ( new Runnable()
		{
			public void run()
			{
				enableAllButtons ();
			}
		});	// m_handler.post...
	}
	
	private void enableAllButtons()
	{
		m_bttnDelete.setEnabled(true);
		m_bttnEditEvent.setEnabled(true);
		m_bttnAttachments.setEnabled(true);
		// Re-enabling also resets the attachment icon, which other code may have changed.
		m_bttnAttachments.setImageResource(R.drawable.bttn_icon_attachment);
	}

	private void createMessageActionGetContent()
	{
		if (m_msgActionGetContent==null)
			m_msgActionGetContent = new MsgActionGetContent(m_settings, this);
	}

	private void showContent (final String _strContent)
	{
		Logger.enter();
		
		// The body is always loaded on the UI thread, because callbacks may come from network
		// threads.
		this.runOnUiThread(new Runnable()
		{
			public void run()
			{
				String strContent;
				
				if(m_currentMessage.isOtherUserPrivate()==true)
					strContent = "";
				else
					strContent = _strContent;
				
		    	// Plain text is turned into HTML line breaks: "a\r\nb\nc" becomes "a<br>b<br>c",
		    	// and a lone \r is removed.
		    	if (m_currentMessage.isHTML==false)
		    	{
		    		strContent = strContent.replaceAll("\r\n","<br>");
		    		strContent = strContent.replaceAll("\r","");
		    		strContent = strContent.replaceAll("\n","<br>");
		    	}

				// The cache is cleared so resources from a previous load are not reused.
				m_webview.clearCache(true);
				m_webview.loadDataWithBaseURL(null, strContent, "text/html", "utf-8", null);
			}
		});
	}
	
	public void showProgressAnim()
	{
		Logger.enter();
		m_ivProgress.setVisibility(View.VISIBLE);
		m_ivProgress.startAnimation(m_rAnim);
	}

	private void dismissProgressAnim()
	{
		Logger.enter();

		// Can be reached through getMessage's error path before onCreate builds the spinner, hence
		// the null check.
		if (m_ivProgress!=null)
		{
			m_handler.post ( new Runnable()
			{
				public void run()
				{
					m_ivProgress.setVisibility(View.GONE);
					m_ivProgress.setAnimation (null);
				}
			});	// m_handler.post...
		}
	}
	
	private void finishUpActivity (int _resultCode)
	{
		// Attachment requests are not stopped here; only the content and delete requests are.
		if (m_msgActionGetContent != null) m_msgActionGetContent.stopNetworking();
		if (m_msgActionDeleteEntry != null)	m_msgActionDeleteEntry.stopNetworking();
		setResult( _resultCode, m_returnDataIntent );

		finish();
	}

	private void setButtons ()
	{
		m_bttnBack.setOnClickListener(new View.OnClickListener()
		{
			public void onClick (View v)
			{
				finishUpActivity(RESULT_OK);
			}
		});
		
		// The attachment button always gets its listener, even for entries in the found folder.
		m_bttnAttachments.setOnClickListener( new AttachmentButtonOnClickListnerClass(this, this, m_settings, m_currentMessage) );

		// Entries in the found folder get greyed-out delete and edit icons and no listeners, so
		// those buttons do nothing.
		if (isFoundPath())
		{
			m_bttnDelete.setImageResource(R.drawable.bttn_icon_delete_disabled);
			m_bttnEditEvent.setImageResource(R.drawable.bttn_icon_edit_disabled);
		}
		else
		{
			// The delete listener is created once and reused if setButtons runs again.
			if(m_deleteButtonOnClickListnerClass==null)
			{
				m_deleteButtonOnClickListnerClass = new DeleteButtonOnClickListnerClass(m_handler, this, this, m_settings, m_currentMessage,
					m_strFromPath);
			}
			
			m_bttnDelete.setOnClickListener(m_deleteButtonOnClickListnerClass);
			
			m_bttnEditEvent.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v)
				{
					StaticMethods.disableEnableButton(m_bttnEditEvent);

					editEvent();
				}
			});
		}
	}

	private void editEvent()
	{
		Logger.enter();

		Intent intent = new Intent();
		intent.putExtra("Action", globals.eRequestedActions.EXISTING_SCHEDULE.ordinal());
		intent.putExtra("CurrentMessageFileName", m_currentMessage.fileName);
		intent.putExtra("INTENT_EXTRA_NAME_FROM_PATH", m_currentMessage.fromPath);
		intent.putExtra("INTENT_EXTRA_SCHEDULE_STARTED_FROM_SCHEDULE_VIEW", true);
		intent.setClassName(David.m_theApplicationContext, ScheduleEditView.class.getName());

		// Request code 32 is matched in onActivityResult.
		startActivityForResult(intent, 32);
	}
	
	@Override
	public boolean getCallbackAttachmentListStatus()
	{
		// Lets the attachment listener check whether the list has arrived yet.
		return m_fDoneCallbackAttachmentList;
	}

	@Override
	public void showMessageAndFinishActivity( String _strDSTitle, String _strDSMessage, boolean _fDSIsFatalError )
	{
		m_strDSTitle = _strDSTitle;
		m_strDSMessage = _strDSMessage;
		m_fDSIsFatalError = _fDSIsFatalError;

		showMessageAndFinishActivity();		
	}
	
	private void showMessageAndFinishActivity()
	{
		Logger.enter();

		// Supplies a default title when none is set.
		if ( (m_strDSTitle==null) || (m_strDSTitle.length()<=0) )
			m_strDSTitle = "david\u00ae";

		dismissProgressAnim();

		final Intent intent = new Intent();
		intent.setClassName(getApplicationContext(), MessageDialogActivity.class.getName());
		intent.putExtra("STR_INTENT_EXTRA_MESSAGE", m_strDSMessage);
		intent.putExtra("IntentTitel", m_strDSTitle);
		intent.putExtra("LEFT_ICON_ID", android.R.drawable.ic_dialog_alert);

		// The dialog is started from a new thread. A fatal error uses request code 2 and also
		// finishes this activity with RESULT_CANCELED; a non-fatal one leaves the view open.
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
				catch( Exception _e )
				{
					Logger.e("Ausnahme 042_0001: ", _e);
				}
			}
		};
		
		thread.start();
		
		if(m_fDSIsFatalError==true)
			finishUpActivity(RESULT_CANCELED);
	}
	
	/**
	 * A null result means the write succeeded. Any other result maps its base code to a localized
	 * text, where 102000 means an empty file, shows a non-fatal dialog and returns false.
	 */
	private boolean returnObjectOk(ROBoolean _ro_bool)
	{
		boolean fOk = false;

		if(_ro_bool==null)
		{
			// Alles in Ordnung!
			fOk = true;
		}
		else
		{
			if(_ro_bool.getBaseCode() == 141000)
			{
				if(m_settings.language.equalsIgnoreCase("eng"))
					m_strDSMessage = MessageStrings_eng.STRA_IO_ERRORS[0];
				else
					m_strDSMessage = MessageStrings_ger.STRA_IO_ERRORS[0];
			}
			else if(_ro_bool.getBaseCode() == 102000)
			{
				if(m_settings.language.equalsIgnoreCase("eng"))
					m_strDSMessage = "The requested file was empty.";
				else
					m_strDSMessage = "Die angeforderte Datei war leer.";
			}
			else
			{
				if(m_settings.language.equalsIgnoreCase("eng"))
					m_strDSMessage = "An unknown error occured!";
				else
					m_strDSMessage = "Es ist ein unbekannter Fehler aufgetreten!";
			}

			m_strDSTitle = "david\u00ae";
			m_fDSIsFatalError = false;

			showMessageAndFinishActivity();
		}

		return fOk;
	}

	private boolean getMessage()
	{
		// Takes the entry from the intent: a file name, if present, is used for the lookup;
		// otherwise a non-negative list position is required.
		Intent intent = getIntent();
		boolean	fFound = false;
		
		if( intent == null )
		{
			Logger.e("Intent war null!!!");
		}
		else
		{
			m_lEventStartTimeInSecondsServer = intent.getLongExtra("INTENT_EXTRA_EVENT_START_TIME", -1);

			// Editing is only allowed for the entry as a whole, never for a single occurrence, and
			// private entries of other users turn it off again below.
			if(intent.hasExtra("INTENT_EXTRA_SCHEDULE_ALLOW_EDITING") && m_lEventStartTimeInSecondsServer == -1)
				m_fAllowEditing = true;

			final int nSRPos;
			
			if(intent.hasExtra("CurrentMessageFileName"))
			{
				m_strFileName = intent.getStringExtra("CurrentMessageFileName");
				nSRPos = -1;
			}
			else
			{
				nSRPos = intent.getIntExtra("CurrentMessageSRPos", -1);

				if (nSRPos < 0)
				{
					Logger.e( "Kein SRPos-Value im StartIntent!!!" );
					return false;
				}
			}

			m_strFromPath = intent.getStringExtra("INTENT_EXTRA_NAME_FROM_PATH");

			RO<Message> ro_message;
			
			// An empty or missing file name falls back to the lookup by position.
			if(TextUtils.isEmpty(m_strFileName))
				ro_message = m_dbOperations.getMessageFromDb(nSRPos, m_strFromPath, m_settings.ID);
			else
				ro_message = m_dbOperations.getMessageFromDb(m_strFileName, m_strFromPath, m_settings.ID);

			if ( (ro_message.ok==true ) && (ro_message.getObject() != null) )
			{
				m_currentMessage = ro_message.getObject();

				if(m_currentMessage.isOtherUserPrivate()==true)
					m_fAllowEditing = false;

				fFound = true;
			}
			else
			{
				m_strDSTitle = "david\u00ae";
				Logger.e("FEHLER # " + ro_message.getCode() + " Meldung: " + ro_message.getMessage());

				if(m_settings.language.equalsIgnoreCase("eng"))
					m_strDSMessage = "The selected message is not in the database anymore. Please refresh the list of messages.";
				else
					m_strDSMessage = "Die ausgew\u00e4hlte Nachricht ist nicht mehr in der Datenbasis. Bitte aktualisieren Sie die Nachrichtenliste.";

				// A missing entry is fatal: the dialog opens and this activity finishes with
				// RESULT_CANCELED.
				m_fDSIsFatalError = true;

				showMessageAndFinishActivity();
			}
		}
		
		return fFound;
	}
	
	@Override
	public boolean getCallbackReadyForDeletion()
	{
		Logger.enter();
		// Always true, so a delete can go ahead at any time.
		boolean fReturnValue = true;
		
		return fReturnValue;
	}
	
	// Man kann erst dann nach der Liste fragen wenn man weiss dass sich ein Attachment in dieser Nachricht befindet.
	// (Evtl. ist dieses Attachment ein inline-Image!)
	private void getAttachmentList ()
	{
		Logger.enter();

		// Private entries of other users, and entries without attachments, never load a list. A
		// new attachment fetcher is made on each call.
		if ( (m_currentMessage.attachmentCount > 0) && (m_currentMessage.isOtherUserPrivate()==false) )
		{
			m_msgActionGetAttachment = new MsgActionGetAttachment(m_settings, this);

			// A cached list whose length matches the count is treated as complete, and no request
			// is sent.
			if ( (m_currentMessage.attachmentList != null) && (m_currentMessage.attachmentCount == m_currentMessage.attachmentList.length) )
			{
				m_fDoneCallbackAttachmentList = true;
				// Die Liste ist schon bekannt!
			}
			else
			{
				if (m_msgActionAttachmentList==null)
					m_msgActionAttachmentList = new MsgActionAttachmentList(m_settings, this);

				// The list request is not started twice; its result arrives in
				// callbackAttachmentList.
				if (m_msgActionAttachmentList.m_fRunning==false)
					m_msgActionAttachmentList.getAttachmentList(m_currentMessage);
			}
		}
	}

	private boolean isFoundPath()
	{
		boolean fIsFoundPath = false;
		
		if(m_currentMessage!=null)
		{
			if(m_currentMessage.fromPath!=null)
				fIsFoundPath = TextUtils.equals(m_currentMessage.fromPath.toLowerCase(), "system\\found");
		}
			

		return fIsFoundPath;
	}
	
	/**
	 * Keeps links inside the WebView, gathers cid: resources and triggers the inline-attachment
	 * chain after the first load.
	 */
	private class MyWebViewClientClass extends WebViewClient
	{

		@Override
		public void onPageStarted(WebView _view, String _strUrl, Bitmap _bmFavicon)
		{
			Logger.v("Started loading " + _strUrl);
		}
		
	    @Override
		public void onLoadResource(WebView _view, final String _strUrl) 
	    {
	    	Logger.v("Loading Resource: " + _strUrl);

	    	// Liste der Attachments dürfen nur von include cids erzeugt werden.
	    	// (Wird in fetchInlineAttachments() verwaltet!)
	    	if ( !m_fDoneCallBackScheduleContent && _strUrl.startsWith("cid:"))
	    	{
				m_handler.post ( new Runnable()
				{
					public void run()
					{
						m_strvCids.add(_strUrl);
					}
				});	// m_handler.post...
	    	}
	    }

		@Override
		public void onPageFinished(WebView _view, String _strUrl)
		{
			Logger.enter();

			// Button visibility is set after every load, but the content-done flag makes the cid
			// fetching or spinner shutdown happen only once.
			m_handler.post ( new Runnable()
			{
				public void run()
				{
					// Other users' private entries never show the attachment button.
					if (m_currentMessage.isOtherUserPrivate()==true){}
					else if(m_currentMessage.attachmentCount > 0)
						m_bttnAttachments.setVisibility(View.VISIBLE);
					
					if(m_fShowDeleteButton==true)
						m_bttnDelete.setVisibility(View.VISIBLE);

					if(m_fAllowEditing==true)
						m_bttnEditEvent.setVisibility(View.VISIBLE);

					if (!m_fDoneCallBackScheduleContent)
					{
						m_fDoneCallBackScheduleContent = true;

						if (m_strvCids.size() > 0)
							fetchInlineAttachments();
						else
						{
							dismissProgressAnim();
							m_bttnAttachments.setEnabled(true);
							m_bttnAttachments.setImageResource(R.drawable.bttn_icon_attachment);
						}
					}
				}
			});
		}

	}
}
