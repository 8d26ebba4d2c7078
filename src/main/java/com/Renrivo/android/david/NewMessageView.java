/*
 * Composes and sends a new email, fax, TMail or SMS, or a reply to or forward of a stored message,
 * in one Activity whose behaviour is chosen by the integer "Action" intent extra. onCreate reads
 * that action, loads the original message from the database for replies and forwards, prefills
 * recipients, subject and signature, and builds a fresh Message whose doctype decides input types
 * and which buttons are shown. Address fields get contact suggestions from a shared suggestion
 * list, and the names the user picks are tracked per field in m_hmSelectedAddress so that
 * sendMessage can swap them for real addresses. For email replies and forwards, body, attachment
 * list and inline "cid:" images load asynchronously through callbacks that meet in
 * fetchInlineAttachments. Sending hands the message to MsgActionPutMsg, and callbackPutMessage
 * either closes the screen or reports the error.
 */
package com.Renrivo.android.david;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.text.Editable;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.format.Time;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Renrivo.android.Helpers.ClemoOptions;
import com.Renrivo.android.Helpers.ContactManagerSuggestionList;
import com.Renrivo.android.Helpers.DBOperations;
import com.Renrivo.android.Helpers.InternalFileAccessor;
import com.Renrivo.android.Helpers.Logger;
import com.Renrivo.android.Helpers.RetreiveContact;
import com.Renrivo.android.Helpers.SimpleAddress;
import com.Renrivo.android.Helpers.StaticMethods;
import com.Renrivo.android.Helpers.StaticMethodsLocal;
import com.Renrivo.android.Helpers.TitleTextView;
import com.Renrivo.android.MessageDialog.MessageDialogActivity;
import com.Renrivo.android.ReturnObjects.RO;
import com.Renrivo.android.ReturnObjects.ROBoolean;
import com.Renrivo.android.address.AddressList;
import com.Renrivo.android.basis.Attachment;
import com.Renrivo.android.basis.Message;
import com.Renrivo.android.basis.Settings;
import com.Renrivo.android.eingangsbuch.MsgActionAttachmentList;
import com.Renrivo.android.eingangsbuch.MsgActionGetAttachment;
import com.Renrivo.android.eingangsbuch.MsgActionGetContent;
import com.Renrivo.android.eingangsbuch.MsgActionPutMsg;
import com.Renrivo.android.interfaces.ICallbackMessageActionGetContent;
import com.Renrivo.android.interfaces.ICallbackMsgActionAttachmentList;
import com.Renrivo.android.interfaces.ICallbackMsgActionGetAttachment;
import com.Renrivo.android.interfaces.ICallbackMsgActionPutMsg;
import com.Renrivo.android.interfaces.ICallbackSuggestionContactslist;
import com.google.analytics.tracking.android.EasyTracker;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

/**
 * Implements five callback interfaces so that the send, content, attachment, attachment-list and
 * suggestion-list actions can report back to this screen; some of these callbacks re-post their UI
 * work through m_handler.
 */
public class NewMessageView extends Activity implements
		ICallbackMsgActionPutMsg, ICallbackMessageActionGetContent,
		ICallbackMsgActionGetAttachment, ICallbackMsgActionAttachmentList, ICallbackSuggestionContactslist {

	/**
	 * The message being composed. It is created by setMessageTypeAndTitle, so code that runs
	 * earlier in onCreate must not use it; later steps read its doctype to decide which buttons
	 * and input types apply.
	 */
	private Message m_newMessage = null;
	/**
	 * The stored message being replied to or forwarded, loaded by getMessage; it stays null for
	 * every new-message mode.
	 */
	private Message m_forwReplMessage = null;
	/**
	 * Compose mode taken from the intent; it selects the suggestion list, signature, subject
	 * prefix, doctype, title and which MsgActionPutMsg method sendMessage calls.
	 */
	private globals.eRequestedActions m_eRequestedAction = globals.eRequestedActions.NOTHING;
	/**
	 * True for fax, TMail and SMS, and for replies to fax or SMS; contact picking then collects
	 * phone numbers instead of email addresses, and the empty-content alert asks only for a
	 * message text.
	 */
	private boolean m_fIsTargetAPhoneNumer = false;
	/**
	 * Created on the first send by createMsgActionPutMsg and reused after that; finishUpActivity
	 * stops its networking.
	 */
	private MsgActionPutMsg m_msgActionPutMsg = null;
	private Settings m_settings = null;
	/**
	 * Created with the Activity, so it posts to the UI thread; network callbacks use it for every
	 * view change.
	 */
	private Handler m_handler = new Handler();
	private ImageView m_ivProgress = null;
	private RotateAnimation m_rAnim = null;
	/**
	 * Static, so it is shared between instances, but each onCreate replaces it; it fades the
	 * remove-attachment button when the last attachment goes.
	 */
	private static Animation m_animFadeOut = null;

	private TitleTextView m_ttvViewTitle = null;
	private Button m_bttnCancel = null;
	private Button m_bttnSend = null;
	private Button m_bttnSendAs = null;

	private AutoCompleteTextView m_etTo = null;
	private AutoCompleteTextView m_etCc = null;
	private AutoCompleteTextView m_etBcc = null;
	private EditText m_etSubject = null;
	private EditText m_etBody = null;

	private RelativeLayout m_rlBcc = null;

	/**
	 * Scratch holder for reply and reply-all recipients; onCreate empties it and then copies its
	 * fields into the To, Cc and Bcc boxes.
	 */
	private AddressList m_addressList = null;
	/**
	 * Fixed order To, Cc, Bcc, Subject, Body; createValuesSnapshot depends on this order and the
	 * enable and disable helpers walk this list.
	 */
	private ArrayList<EditText> m_etlAllEditTexts = new ArrayList<EditText>();

	/**
	 * Baseline snapshot taken in onCreate; hasAnythingChanged compares against it to decide
	 * whether Cancel or Back asks before discarding.
	 */
	private String m_strOriginalValues = "";

	// dialogs/strings
	private DialogInterface.OnClickListener m_oclAbandonData = null;
	/**
	 * Message, title and fatal flag are read by showMessageAndFinishActivity, so every caller
	 * fills them first; the flag is not reset automatically and keeps its last value.
	 */
	private String m_strDSMessage;
	private String m_strDSTitle;
	private boolean m_fDSIsFatalError;

	private ImageButton m_bttnSelectAddressTo = null;
	private ImageButton m_bttnSelectAddressCc = null;
	private ImageButton m_bttnSelectAddressBcc = null;
	private RetreiveContact m_contactRetreiver = null;
	private WebView m_webview = null;

	private MsgActionGetContent m_msgActionGetContent = null;
	/**
	 * Set once the forwarded message's attachment list is complete; together with
	 * m_fDoneCallBackEmailContent it gates fetchInlineAttachments.
	 */
	private boolean m_fDoneCallbackAttachmentList = false;
	/**
	 * Set when the WebView finishes its first page load; until then onLoadResource queues every
	 * "cid:" URL it sees.
	 */
	private boolean m_fDoneCallBackEmailContent = false;
	/**
	 * Queue of "cid:" URLs from the displayed body; the head is the one being fetched and is
	 * removed only after its file is written or it has no matching attachment.
	 */
	private Vector<String> m_strvCids = new Vector<String>();
	/**
	 * Index into m_forwReplMessage.attachmentList of the attachment being downloaded; written by
	 * fetchInlineAttachments and read by callbackAttachmentContent.
	 */
	private int m_nLocalAttachmentIndex = -1;
	private MsgActionGetAttachment m_msgActionGetAttachment = null;
	private MsgActionAttachmentList m_msgActionAttachmentList = null;
	private DBOperations m_dbOperations = null;

	private TextView m_tvCounter = null;
	private TextWatcher m_twWaitCursorWatcherTo, m_twWaitCursorWatcherCc,  m_twWaitCursorWatcherBcc;

	private ImageView m_ivNewEmaiViewSeparatorCounter = null;

	private Button m_bttnPriority = null;
	private String[] m_straPriorityItems;

	private ImageButton m_bttnAddAttachment = null;
	private ImageButton m_bttnRemoveAttachment = null;
	/**
	 * Folder of the original message used for database lookups; onCreate falls back to "in" when
	 * the extra is missing or empty.
	 */
	private String m_strFromPath = "";

	/**
	 * Seven buttons disabled while a send is running and re-enabled by callbackPutMessage;
	 * onCreate fills the slots in a fixed order.
	 */
	private View[] m_avAllButtons = new View[7];

	/**
	 * Sender addresses for "Send as"; the button appears only when there is more than one.
	 */
	private ArrayList<String> alstrSendAsAddresses = null;

	/**
	 * For photo and scan modes this holds the URI passed in; after a camera request it holds the
	 * output file URI so that request 37 can attach it when the camera returns no data.
	 */
	private Uri m_uriCameraSnapshot = null;
	private String m_strCameraSnapshotCid = null;

	/**
	 * Both are filled only for NEW_EMAIL or NEW_SCAN when both extras are present; they go to
	 * MsgActionPutMsg.sendMessage, and a non-empty position array lets an otherwise empty message
	 * be sent.
	 */
	private String[] m_straForwardMessagesUNCFileNames = null;
	private int[] m_naForwardMessagesSRPos = null;

	private ImageView m_ivNewEmaiViewSeparatorBody = null;

	/**
	 * Key 1 is To, 2 is Cc and 3 is Bcc. Each list holds the contacts picked from suggestions, or
	 * typed segments added by AddressTextWatcher, in field order; filterAddresses looks names up
	 * here and removes each entry it uses.
	 */
	private HashMap<Integer, ArrayList<SimpleAddress>> m_hmSelectedAddress = new HashMap<Integer, ArrayList<SimpleAddress>>();
	private ArrayList<SimpleAddress> m_alSuggestionAddress;
	/**
	 * Prevents a second set of AddressTextWatchers when a suggestion callback arrives after
	 * onCreate has already added them.
	 */
	private boolean m_fAddressTextWatchersAdded = false;

	/**
	 * onStart and onStop register and unregister this screen with the application-wide foreground
	 * tracking and the EasyTracker analytics session, always in matching pairs.
	 */
	@Override
	public void onStart() {
		super.onStart();
		David.addActivity();
		EasyTracker.getInstance().activityStart(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		David.removeActivity();
		Logger.e("APPLICATION IN FOREGROUND: " + David.isAppInForeground());
		EasyTracker.getInstance().activityStop(this);
	}
	
	/**
	 * Builds the whole screen in dependency order: views and listeners, then the mode from the
	 * intent, then suggestions, the original message, the new Message and its doctype, the
	 * mode-dependent buttons, prefilled recipients and finally the change snapshot and any photo
	 * attachment. Reordering these steps can leave m_newMessage null or make prefilled text count
	 * as a user change.
	 */
	@Override
	public void onCreate(Bundle _savedInstanceState) {
		Logger.enter();

		super.onCreate(_savedInstanceState);
		StaticMethodsLocal.setWindowFeatures(this);
		setContentView(R.layout.new_message_view);

		m_addressList = new AddressList();

		m_dbOperations = new DBOperations();
		// The database stays open for the whole screen; getMessage, callbackMessageContent and
		// callbackAttachmentList all use it.
		m_dbOperations.openDb();

		m_settings = StaticMethodsLocal.getGlobalSettings();

		alstrSendAsAddresses = StaticMethodsLocal.getSendAsAddresses(m_settings);

		m_contactRetreiver = new RetreiveContact();

		// Shared by the Cancel button and the Back key: confirming the discard dialog ends the
		// screen through finishUpActivity, which also deletes a camera snapshot file.
		m_oclAbandonData = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface _dialog, final int _nWhich) {
				finishUpActivity(RESULT_CANCELED);
			}
		};

		m_animFadeOut = new AlphaAnimation(1.0f, 0.0f);
		m_animFadeOut.setDuration(400);

		m_bttnCancel = (Button) findViewById(R.id.bttnNewMessageViewCancel);
		m_bttnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only asks when a field or the attachment count differs from the onCreate
				// snapshot; an untouched draft closes at once.
				if (hasAnythingChanged()) {
					StaticMethodsLocal.showAbandonDataDialog(NewMessageView.this, m_handler, m_oclAbandonData);
				} else {
					finishUpActivity(RESULT_CANCELED);
				}
			}
		});
		m_bttnSend = (Button) findViewById(R.id.bttnNewMessageViewSend);
		m_bttnSend.setOnClickListener(new SendButtonOnClickListenerClass());

		m_bttnSendAs = (Button) findViewById(R.id.bttnNewMessageViewSendAs);

		m_etTo = (AutoCompleteTextView) findViewById(R.id.etNewMessageViewTo);
		m_etCc = (AutoCompleteTextView) findViewById(R.id.etNewMessageViewCc);
		m_etBcc = (AutoCompleteTextView) findViewById(R.id.etNewMessageViewBcc);

		m_etSubject = (EditText) findViewById(R.id.etNewMessageViewSubject);
		m_etBody = (EditText) findViewById(R.id.etNewMessageViewBody);
		
		m_tvCounter = (TextView) findViewById(R.id.tvNewMessageViewCounter);
		m_ivNewEmaiViewSeparatorCounter = (ImageView) findViewById(R.id.ivNewEmaiViewSeparatorCounter);

		m_rlBcc = (RelativeLayout) findViewById(R.id.rlNewMessageViewBcc);

		// Adds in the order that createValuesSnapshot and the enable and disable loops rely on.
		m_etlAllEditTexts.add(m_etTo);
		m_etlAllEditTexts.add(m_etCc);
		m_etlAllEditTexts.add(m_etBcc);
		m_etlAllEditTexts.add(m_etSubject);
		m_etlAllEditTexts.add(m_etBody);

		// One listener serves all five fields, but VisibilityChanger reacts only to
		// AutoCompleteTextView instances and tells them apart by the tags set below.
		VisibilityChanger visibilityChanger = new VisibilityChanger();
		m_etTo.setOnFocusChangeListener(visibilityChanger);
		// Threshold 1 makes suggestions appear after the first typed character.
		m_etTo.setThreshold(1);
		m_etTo.setTag("to");
		
		m_etCc.setOnFocusChangeListener(visibilityChanger);
		m_etCc.setThreshold(1);
		m_etCc.setTag("cc");
		m_etBcc.setOnFocusChangeListener(visibilityChanger);
		m_etBcc.setThreshold(1);
		m_etBcc.setTag("bcc");
		m_etSubject.setOnFocusChangeListener(visibilityChanger);
		m_etSubject.setTag("subject");
		m_etBody.setOnFocusChangeListener(visibilityChanger);
		m_etBody.setTag("body");

		m_ivNewEmaiViewSeparatorBody = (ImageView) findViewById(R.id.ivNewEmaiViewSeparatorBody);
		m_webview = (WebView) findViewById(R.id.wvNewMessageViewBody);
		// The WebView only shows the original body; MyWebViewClientClass blocks navigation and
		// collects "cid:" resources, and JavaScript stays off.
		m_webview.setWebViewClient(new MyWebViewClientClass());
		m_webview.getSettings().setJavaScriptEnabled(false);
		m_webview.setScrollContainer(false);

		m_ttvViewTitle = (TitleTextView) findViewById(R.id.ttvViewTitle);

		Intent intent = getIntent();
		m_strFromPath = intent.getStringExtra("INTENT_EXTRA_NAME_FROM_PATH");
        // Database lookups need a folder, so an empty or missing extra becomes "in".
        if (TextUtils.isEmpty(m_strFromPath)) {
        	Logger.e("m_strFromPath per Default auf \"in\" gesetzt!");
            m_strFromPath = "in";
        }

		// The extra carries the enum ordinal; a missing extra yields NOTHING, while an ordinal
		// outside the enum range throws ArrayIndexOutOfBoundsException.
		m_eRequestedAction = globals.eRequestedActions.values()[intent.getIntExtra("Action", globals.eRequestedActions.NOTHING.ordinal())];
	
		
		// Email-type modes suggest entries without numbers; fax, SMS, TMail and NOTHING get the
		// list with numbers. The same split is repeated in the two-list suggestion callback.
		if(m_eRequestedAction==globals.eRequestedActions.NEW_EMAIL||m_eRequestedAction==globals.eRequestedActions.FORWARD_MESSAGE||
				m_eRequestedAction==globals.eRequestedActions.REPLY_ALL_TO_MESSAGE||m_eRequestedAction==globals.eRequestedActions.REPLY_TO_MESSAGE||
				m_eRequestedAction==globals.eRequestedActions.NEW_PHOTO_MAIL||m_eRequestedAction==globals.eRequestedActions.NEW_PHOTOALBEN_MAIL
				|| m_eRequestedAction==globals.eRequestedActions.NEW_SCAN
				) {
			m_alSuggestionAddress = ContactManagerSuggestionList.getInstance().getSuggestionListNoNumbers();
		}
		else {
			m_alSuggestionAddress = ContactManagerSuggestionList.getInstance().getSuggestionListNumbers();
		}
		
		// A list that is already filled is wired to the fields at once and a refill is still
		// started; with no list yet, wait cursors are shown until the callback delivers one.
		if(m_alSuggestionAddress!=null) {
			m_etTo.setAdapter(new ContactSuggestionAdapter(getApplicationContext(), m_alSuggestionAddress));
			m_etCc.setAdapter(new ContactSuggestionAdapter(getApplicationContext(), m_alSuggestionAddress));
			m_etBcc.setAdapter(new ContactSuggestionAdapter(getApplicationContext(), m_alSuggestionAddress));
			m_etTo.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int arg2, long arg3) {
					// Picking a suggestion records it once under key 1, then rewrites the whole To
					// text in bold blue with the cursor at the end. The inserted text is the name
					// from convertResultToString, and filterAddresses later swaps that name for
					// the address.
					if(m_hmSelectedAddress.get(1)==null)
						m_hmSelectedAddress.put(1, new ArrayList<SimpleAddress>());

					SimpleAddress sa = ((SimpleAddress) arg0.getAdapter().getItem(arg2));

					if(!m_hmSelectedAddress.get(1).contains(sa)) 
						m_hmSelectedAddress.get(1).add(sa);

					// The field already holds the name inserted by convertResultToString;
					// restyling the whole text marks every entry as resolved.
					String str = m_etTo.getText().toString();
					Spannable sb = new SpannableString(str);

					sb.setSpan(new StyleSpan(Typeface.BOLD), 0, str.length(),
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					sb.setSpan(new ForegroundColorSpan(Color.BLUE), 0,
							str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

					m_etTo.setText(sb);
					m_etTo.setSelection(m_etTo.getText().toString().length());
				}		
			});
			// Same as the To handler, but for key 2 and the Cc field.
			m_etCc.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int arg2, long arg3) {
					if(m_hmSelectedAddress.get(2)==null)
						m_hmSelectedAddress.put(2, new ArrayList<SimpleAddress>());

					SimpleAddress sa = ((SimpleAddress) arg0.getAdapter().getItem(arg2));

					if(!m_hmSelectedAddress.get(2).contains(sa)) 
						m_hmSelectedAddress.get(2).add(sa);

					String str = m_etCc.getText().toString();
					Spannable sb = new SpannableString(str);

					sb.setSpan(new StyleSpan(Typeface.BOLD), 0, str.length(),
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					sb.setSpan(new ForegroundColorSpan(Color.BLUE), 0,
							str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

					m_etCc.setText(sb);
					m_etCc.setSelection(m_etCc.getText().toString().length());
				}		
			});
			// Same as the To handler, but for key 3 and the Bcc field.
			m_etBcc.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int arg2, long arg3) {
					if(m_hmSelectedAddress.get(3)==null)
						m_hmSelectedAddress.put(3, new ArrayList<SimpleAddress>());

					SimpleAddress sa = ((SimpleAddress) arg0.getAdapter().getItem(arg2));

					if(!m_hmSelectedAddress.get(3).contains(sa)) 
						m_hmSelectedAddress.get(3).add(sa);

					String str = m_etBcc.getText().toString();
					Spannable sb = new SpannableString(str);

					sb.setSpan(new StyleSpan(Typeface.BOLD), 0, str.length(),
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					sb.setSpan(new ForegroundColorSpan(Color.BLUE), 0,
							str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

					m_etBcc.setText(sb);
					m_etBcc.setSelection(m_etBcc.getText().toString().length());
				}		
			});
			// Address watchers cast the field's adapter to ContactSuggestionAdapter, so they are
			// added only after setAdapter above.
			m_etTo.addTextChangedListener(new AddressTextWatcher(m_etTo,1));
			m_etCc.addTextChangedListener(new AddressTextWatcher(m_etCc,2));
			m_etBcc.addTextChangedListener(new AddressTextWatcher(m_etBcc,3));
			m_fAddressTextWatchersAdded = true;
			
			// The callback is set before the fill starts so that the result reaches this Activity.
			ContactManagerSuggestionList.getInstance().setCallback(this);
			ContactManagerSuggestionList.getInstance().fillSugesstionsLists();
		}
		else {
			ContactManagerSuggestionList.getInstance().setCallback(this);
			ContactManagerSuggestionList.getInstance().fillSugesstionsLists();
			// Wait cursor watchers show the field's spinner before any edit and hide it again when
			// the field becomes empty; the two-list suggestion callback removes them.
			m_twWaitCursorWatcherTo = new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
					View waitcursor = findViewById(R.id.rlWaitCursorTO);
					if (waitcursor != null) {
						waitcursor.setVisibility(View.VISIBLE);
					}
				}

				@Override
				public void afterTextChanged(Editable s) {
					if(TextUtils.isEmpty(s.toString())) {
						View waitcursor = findViewById(R.id.rlWaitCursorTO);
						if(waitcursor!=null) {
							waitcursor.setVisibility(View.GONE);
						}
					}
				}
			};
			m_twWaitCursorWatcherCc = new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
					View waitcursor = findViewById(R.id.rlWaitCursorCC);
					if (waitcursor != null) {
						waitcursor.setVisibility(View.VISIBLE);
					}
				}

				@Override
				public void afterTextChanged(Editable s) {
					if(TextUtils.isEmpty(s.toString())) {
						View waitcursor = findViewById(R.id.rlWaitCursorCC);
						if(waitcursor!=null) {
							waitcursor.setVisibility(View.GONE);
						}
					}
				}
			};
			m_twWaitCursorWatcherBcc = new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
					View waitcursor = findViewById(R.id.rlWaitCursorBCC);
					if (waitcursor != null) {
						waitcursor.setVisibility(View.VISIBLE);
					}
				}

				@Override
				public void afterTextChanged(Editable s) {
					if(TextUtils.isEmpty(s.toString())) {
						View waitcursor = findViewById(R.id.rlWaitCursorBCC);
						if(waitcursor!=null) {
							waitcursor.setVisibility(View.GONE);
						}
					}
				}
			};
			m_etTo.addTextChangedListener(m_twWaitCursorWatcherTo);
			m_etCc.addTextChangedListener(m_twWaitCursorWatcherCc);
			m_etBcc.addTextChangedListener(m_twWaitCursorWatcherBcc);
		}
		
		// Button labels follow the language setting; the other labels are set further down.
		if (m_settings.isEnglish()) {
			m_bttnCancel.setText("Cancel");
			m_bttnSend.setText("Send");
			m_bttnSendAs.setText("Send as");
		} else {
			m_bttnCancel.setText("Abbrechen");
			m_bttnSend.setText("Senden");
			m_bttnSendAs.setText("Senden als");
		}

		// "Send as" is offered only with more than one sender address and never for SMS; the title
		// is hidden, which leaves its space to the button.
		if (alstrSendAsAddresses.size() > 1
				&& m_eRequestedAction != globals.eRequestedActions.NEW_SMS) {
			m_bttnSendAs.setVisibility(View.VISIBLE);
			m_bttnSendAs
					.setOnClickListener(new SendAsButtonOnClickListenerClass());
			m_ttvViewTitle.setVisibility(View.GONE);
		}

		// A prefilled recipient from the caller; reply and reply-all overwrite this field further
		// down.
		String strTo = intent.getStringExtra("AddressTo");
		if (strTo != null) {
			m_etTo.setText(strTo);
		}

		// The signature follows two empty lines, and only for email-type modes; fax, SMS and TMail
		// bodies start empty.
		if (!TextUtils.isEmpty(m_settings.Signature)) {
			switch (m_eRequestedAction) {
			case NEW_EMAIL:
			case NEW_PHOTO_MAIL:
			case NEW_PHOTOALBEN_MAIL:
			case NEW_SCAN:
			case REPLY_ALL_TO_MESSAGE:
			case REPLY_TO_MESSAGE:
			case FORWARD_MESSAGE:
				m_etBody.setText("\n\n" + m_settings.Signature);
				break;
			default:
				break;
			}
		}

		// Both arrays are needed together; with only one extra present, nothing is attached.
		if ((m_eRequestedAction == globals.eRequestedActions.NEW_EMAIL || m_eRequestedAction == globals.eRequestedActions.NEW_SCAN)
				&& intent.hasExtra("INTENT_EXTRA_NAME_FORWARD_FILENAME_ARRAY")
				&& intent.hasExtra("INTENT_EXTRA_NAME_FORWARD_SRPOS_ARRAY")) {
			m_straForwardMessagesUNCFileNames = intent.getStringArrayExtra("INTENT_EXTRA_NAME_FORWARD_FILENAME_ARRAY");
			m_naForwardMessagesSRPos = intent.getIntArrayExtra("INTENT_EXTRA_NAME_FORWARD_SRPOS_ARRAY");
		}

		StaticMethods.setCursorInEditTextToEOL(m_etBody, true);

		// getMessage has already shown a fatal dialog when the message could not be loaded, so
		// onCreate stops here.
		if (m_eRequestedAction == globals.eRequestedActions.REPLY_TO_MESSAGE
				|| m_eRequestedAction == globals.eRequestedActions.REPLY_ALL_TO_MESSAGE
				|| m_eRequestedAction == globals.eRequestedActions.FORWARD_MESSAGE) {
			if (getMessage() == false) {
				return;
			}

			// Covers the case where the lookup succeeded but returned no object.
			if (m_forwReplMessage == null) {
				Logger.e("NACHRICHT WAR LEER");
				finish();
				return;
			}

			// Focus auf Textfeld fuer Message-Body setzen:
			try {
				// Replies put the cursor in the body; a forward keeps the default focus so the
				// recipient can be typed first.
				if (m_eRequestedAction == globals.eRequestedActions.REPLY_TO_MESSAGE || m_eRequestedAction == globals.eRequestedActions.REPLY_ALL_TO_MESSAGE) {
					m_etBody.requestFocus();
				}
			} catch (Exception e2) {
				Logger.e("Konnte keinen Focus requesten!");
			}

			// Doctype 2 = eMail
			if (m_forwReplMessage != null && m_forwReplMessage.tMinSRValues.getDoctype() == 2) {
				// Unterstrich des Body-Textfelds anzeigen:
				m_ivNewEmaiViewSeparatorBody.setVisibility(View.VISIBLE);
				// WebView fuer Nachrichten-Body anzeigen:
				m_webview.setVisibility(View.VISIBLE);

				// A cached body is shown right away; otherwise it is fetched, and showContent then
				// runs from callbackMessageContent.
				if (m_forwReplMessage.message != null && m_forwReplMessage.message.length() > 0) {
					showContent(m_forwReplMessage.message);
				} else {
					// Inhalt der Nachricht anfordern (asynchron):
					createMessageActionGetContent();
					// Only starts the request when the action is not already running, so repeated
					// calls do not fetch twice.
					if (m_msgActionGetContent.m_fRunning == false) {
						m_msgActionGetContent.updateContent(m_forwReplMessage);
					}
				}

				// Gibt es ueberhaupt Attachments?
				if (m_forwReplMessage.attachmentCount > 0) {
					// MsgActionGetAttachment anlegen:
					m_msgActionGetAttachment = new MsgActionGetAttachment(m_settings, this);

					// The cached list counts as complete only when its length equals
					// attachmentCount; otherwise it is requested again and callbackAttachmentList
					// reloads it from the database.
					if (m_forwReplMessage.attachmentList != null && m_forwReplMessage.attachmentCount == m_forwReplMessage.attachmentList.length) {
						// Es ist bereits eine Attachment-Liste vorhanden:
						m_fDoneCallbackAttachmentList = true;
					} else {
						// Es ist noch keine Attachment-Liste vorhanden -> anfordern:
						m_msgActionAttachmentList = new MsgActionAttachmentList(m_settings, this);
						m_msgActionAttachmentList.getAttachmentList(m_forwReplMessage);
					}
				}
			}

			// createSubject numbers repeated prefixes, so "Fw: Hello" becomes "Fw-2:  Hello"
			// rather than "Fw: Fw: Hello".
			if (m_eRequestedAction == globals.eRequestedActions.FORWARD_MESSAGE) {
				// Betreff muss neu generiert werden (an vorhandenen
				// Betreff wird "Fw: " angehaengt):
				m_etSubject.setText(createSubject("Fw", m_forwReplMessage.subject));

			} else if (m_eRequestedAction == globals.eRequestedActions.REPLY_TO_MESSAGE || m_eRequestedAction == globals.eRequestedActions.REPLY_ALL_TO_MESSAGE) {
				// Betreff uebernehmen und Anfang ("Re: ") setzen:
				m_etSubject.setText(createSubject("Re", m_forwReplMessage.subject));
			}
		}

		// Must run after getMessage, because a reply takes its doctype from m_forwReplMessage, and
		// before anything below reads m_newMessage.
		setMessageTypeAndTitle();

		setEditTextsTypes();

		m_bttnPriority = (Button) findViewById(R.id.bttnPriority);

		// Priority and attachments are email features, so both buttons show only for doctype 2.
		if (m_newMessage.tMinSRValues.getDoctype() == 2) {
			m_bttnPriority.setVisibility(View.VISIBLE);
		} else {
			m_bttnPriority.setVisibility(View.GONE);
		}

		m_bttnPriority.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _v) {
				showPriorityAlert();
			}
		});

		// Replies and forwards start with the priority of the original message.
		if (m_forwReplMessage != null) {
			m_newMessage.setPriority(m_forwReplMessage.getPriority());
		}

		// The order Low, Normal, High matches the index mapping in showPriorityAlert and
		// setPriorityButtonColorAndText, where the stored priorities are 1, 0 and 2.
		if (m_settings.language.equalsIgnoreCase("eng")) {
			m_straPriorityItems = new String[] { "Low", "Normal", "High" };
		} else {
			m_straPriorityItems = new String[] { "Niedrig", "Normal", "Hoch" };
		}

		setPriorityButtonColorAndText();

		m_bttnAddAttachment = (ImageButton) findViewById(R.id.bttnAddAttachment);

		if (m_newMessage.tMinSRValues.getDoctype() == 2) {
			m_bttnAddAttachment.setVisibility(View.VISIBLE);
		} else {
			m_bttnAddAttachment.setVisibility(View.GONE);
		}

		m_bttnAddAttachment.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _v) {
				Intent intent = new Intent();
				intent.setType("image/*");
				intent.setAction(Intent.ACTION_GET_CONTENT);
				String strTitle;

				if (m_settings.isEnglish()) {
					strTitle = "Pick attachment";
				} else {
					strTitle = "Anhang auswählen";
				}

				// Request code 34 is the attachment picker handled in onActivityResult.
				startActivityForResult(Intent.createChooser(intent, strTitle), 34);
			}
		});

		m_bttnRemoveAttachment = (ImageButton) findViewById(R.id.bttnRemoveAttachment);
		m_bttnRemoveAttachment.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _v) {
				removeAttachment();
			}
		});

		// Reply-all builds To from the sender (or nothing when replying to one's own live comment)
		// plus the original To list without own addresses. Example: sender "a@x", original To
		// "me@y" and "b@z", own address "me@y": To becomes "a@x; b@z".
		m_addressList.removeAll();

		if (m_eRequestedAction == globals.eRequestedActions.REPLY_ALL_TO_MESSAGE) {
			m_addressList.strTo = getAddressForToField(true);

			// an alle Adressen antworten:
			String strToTemp = removeOwnAddresses(m_settings.ownAddresses, m_forwReplMessage.propertyTo);

			// An-Feld zusammenbauen (falls noetig):
			if (strToTemp.length() > 0) {
				if (TextUtils.isEmpty(m_addressList.strTo)) {
					m_addressList.strTo = strToTemp;
				} else {
					m_addressList.strTo += "; " + strToTemp;
				}
			}

			// Cc keeps the original Cc list minus own addresses; Bcc stays empty after removeAll.
			m_addressList.strCc = removeOwnAddresses(m_settings.ownAddresses, m_forwReplMessage.propertyCC);

			// Adressen-Boxen ausfuellen:
			m_etTo.setText(m_addressList.strTo);
			m_etCc.setText(m_addressList.strCc);
			m_etBcc.setText(m_addressList.strBcc);
		} else if (m_eRequestedAction == globals.eRequestedActions.REPLY_TO_MESSAGE) {
			m_addressList.strTo = getAddressForToField();

			// Adressen-Boxen ausfuellen:
			m_etTo.setText(m_addressList.strTo);
			m_etCc.setText(m_addressList.strCc);
			m_etBcc.setText(m_addressList.strBcc);
		}

		// Progressbar laden:
		m_ivProgress = (ImageView) findViewById(R.id.ivNewMessageViewProgress);

		// Progressbar Animation vorbereiten:
		InputStream isProgress = getResources().openRawResource(R.drawable.progress);
		// The bitmap is decoded only to find its size for the rotation pivot; its stream is closed
		// right away.
		Bitmap bmProgress = BitmapFactory.decodeStream(isProgress);
		closeQuietly(isProgress);
		// The pivot is half the bitmap width and height, so a 48 by 48 image spins around (24,
		// 24), making one full turn per second until dismissProgressAnim clears it.
		m_rAnim = new RotateAnimation(0, 360, bmProgress.getWidth() / 2, bmProgress.getHeight() / 2);
		m_rAnim.setInterpolator(new LinearInterpolator());
		m_rAnim.setDuration(1000);
		m_rAnim.setStartTime(0);
		m_rAnim.setRepeatCount(Animation.INFINITE);
		m_rAnim.setRepeatMode(Animation.RESTART);

		// Taken after the signature, subject and recipients are prefilled so that they do not
		// count as changes; attachments added below for photo and scan modes come after it, so
		// they do count.
		m_strOriginalValues = createValuesSnapshot();

		// Only the To and Subject labels are switched here; other static texts keep their layout
		// values.
		if (m_settings.language.equalsIgnoreCase("eng")) {
			((TextView) findViewById(R.id.tvNewMessageViewToStatic)).setText("To:");
			((TextView) findViewById(R.id.tvNewMessageViewSubjectStatic)).setText("Subject:");
		} else {
			((TextView) findViewById(R.id.tvNewMessageViewToStatic)).setText("An:");
			((TextView) findViewById(R.id.tvNewMessageViewSubjectStatic)).setText("Betreff:");
		}

		// The tags map to request codes 10, 11 and 12 in SelectAddressOnClickListenerClass and
		// back to a field in addEmailAddress and addPhoneNumer.
		m_bttnSelectAddressTo = (ImageButton) findViewById(R.id.bttnSelectAddressTo);
		m_bttnSelectAddressTo.setTag("to");
		m_bttnSelectAddressTo.setOnClickListener(new SelectAddressOnClickListenerClass());

		m_bttnSelectAddressCc = (ImageButton) findViewById(R.id.bttnSelectAddressCc);
		m_bttnSelectAddressCc.setTag("cc");
		m_bttnSelectAddressCc.setOnClickListener(new SelectAddressOnClickListenerClass());

		m_bttnSelectAddressBcc = (ImageButton) findViewById(R.id.bttnSelectAddressBcc);
		m_bttnSelectAddressBcc.setTag("bcc");
		m_bttnSelectAddressBcc.setOnClickListener(new SelectAddressOnClickListenerClass());

		// Buttons in Array stopfen:
		m_avAllButtons[0] = m_bttnSend;

		// Index 0 holds the Send button; "Send as" is not in this array.
		m_avAllButtons[1] = m_bttnSelectAddressTo;
		m_avAllButtons[2] = m_bttnSelectAddressCc;
		m_avAllButtons[3] = m_bttnSelectAddressBcc;
		m_avAllButtons[4] = m_bttnPriority;
		m_avAllButtons[5] = m_bttnAddAttachment;
		m_avAllButtons[6] = m_bttnRemoveAttachment;

		// Soll ein Foto an die eMail angehaengt werden?
		if (m_eRequestedAction == globals.eRequestedActions.NEW_PHOTO_MAIL) {
			// Ja, Foto anhaengen:
			m_strCameraSnapshotCid = intent.getStringExtra("INTENT_EXTRA_PHOTO_MAIL_ATTACHMENT_CID");
			// A photo mail attaches the picture as a camera snapshot, which
			// removePossibleCameraSnapshot deletes on exit only when a non-empty CID came with it.
			m_uriCameraSnapshot = (Uri) intent.getParcelableExtra("INTENT_EXTRA_PHOTO_MAIL_ATTACHMENT_URI");

			addAttachment(m_uriCameraSnapshot, true, m_strCameraSnapshotCid);
		}
		// Soll das Foto nur als Anhang angehaengt werden
		if (m_eRequestedAction == globals.eRequestedActions.NEW_PHOTOALBEN_MAIL) {
			// Ja, Foto anhaengen:
			m_strCameraSnapshotCid = intent.getStringExtra("INTENT_EXTRA_PHOTO_MAIL_ATTACHMENT_CID");
			// An album photo is attached without the snapshot flag, so its file is kept;
			// addAttachment marks it as coming from an album instead.
			m_uriCameraSnapshot = (Uri) intent.getParcelableExtra("INTENT_EXTRA_PHOTO_MAIL_ATTACHMENT_URI");

			addAttachment(m_uriCameraSnapshot, false, m_strCameraSnapshotCid);
		}

		// Scan mode addresses the message to the first own address or, failing that, the user
		// name, sets the subject to "Scan" followed by day, abbreviated month, year and time,
		// attaches the scan, then asks whether to add another photo or send.
		if (m_eRequestedAction == globals.eRequestedActions.NEW_SCAN) {
			Logger.e("OnCreate New Scan");
			Time tNow = new Time();
			tNow.setToNow();
			
			// Starts from the application-wide settings rather than m_settings.
			if(David.m_settings.ownAddresses != null && David.m_settings.ownAddresses.length > 0)  {
				m_etTo.setText(David.m_settings.ownAddresses[0]);
			}
			if(TextUtils.isEmpty(m_etTo.getText().toString())) {
				m_etTo.setText(David.m_settings.userName);
			}
			m_etSubject.setText(tNow.format("Scan %d %b %Y %H:%M:%S"));
		
			
			// The caller decides whether the scan counts as a camera snapshot that is deleted on
			// exit.
			boolean bSnapShot = intent.getBooleanExtra("INTENT_EXTRA_SCAN_IS_SNAPSHOT", false);
			Logger.e("Snaapshot: "+bSnapShot);
			m_strCameraSnapshotCid = intent.getStringExtra("INTENT_EXTRA_PHOTO_MAIL_ATTACHMENT_CID");
			m_uriCameraSnapshot = (Uri) intent.getParcelableExtra("INTENT_EXTRA_PHOTO_MAIL_ATTACHMENT_URI");
		
			addAttachment(m_uriCameraSnapshot, bSnapShot, m_strCameraSnapshotCid);
			
			StaticMethodsLocal.showLoadAnotherPhoto(NewMessageView.this, new Handler(), new DialogInterface.OnClickListener() {				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					DialogInterface.OnClickListener oclChoosePhoto = new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,	int which) {
							Time tNow = new Time();
							tNow.setToNow();
							
		    				// Intent holen um Kamera-App zu oeffnen:
		    				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
							// Dots are stripped from the formatted time so that ".jpg" is the only
							// dot in the file name.
							File file = new File(Environment.getExternalStorageDirectory(),
									tNow.format("Image-%d-%b-%Y-%H-%M-%S").replace(".", "") + ".jpg");
							Uri uriCameraSnapshot = Uri.fromFile(file);

							intent.putExtra(MediaStore.EXTRA_OUTPUT, uriCameraSnapshot);

							startActivityForResult(intent, 37);
							// Kept so that onActivityResult can attach the file when the camera
							// returns no data for request 37.
							m_uriCameraSnapshot = uriCameraSnapshot;
						}
					};
					DialogInterface.OnClickListener oclChooseGallery = new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,	int which) {
							// The gallery picker returns the chosen image URI in the result data,
							// which case 37 handles first.
							Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
							startActivityForResult(intent, 37);
						}
					};
					
					StaticMethodsLocal.showCameraOrGallery(NewMessageView.this, new Handler(), oclChoosePhoto, oclChooseGallery);		
				}
			}, new DialogInterface.OnClickListener() {			
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Choosing "send" skips further photos and runs the normal checks in
					// sendMessage.
					sendMessage();
				}
			});
		}
	}
				 

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		StaticMethods.hideKeyboard(getApplicationContext(), m_etTo);
	}

	/**
	 * Chooses keyboards from the doctype of the new message: only email gets the email-address
	 * keyboard on To, Cc and Bcc, and only SMS gets the short-message body. An unknown doctype
	 * leaves the address fields as the layout defines them.
	 */
	private void setEditTextsTypes() {
		byte bDocType = m_newMessage.tMinSRValues.getDoctype();

		if (bDocType == 0) {
			// Fax
			m_etTo.setInputType(InputType.TYPE_CLASS_TEXT);
			m_etCc.setInputType(InputType.TYPE_CLASS_TEXT);
			m_etBcc.setInputType(InputType.TYPE_CLASS_TEXT);
			m_etSubject.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_SUBJECT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
			m_etBody.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_LONG_MESSAGE
					| InputType.TYPE_TEXT_FLAG_CAP_SENTENCES | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
		} else if (bDocType == 2) {
			// eMail
			m_etTo.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
			m_etCc.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
			m_etBcc.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
			m_etSubject.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_SUBJECT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
			m_etBody.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_LONG_MESSAGE
					| InputType.TYPE_TEXT_FLAG_CAP_SENTENCES | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
		} else if (bDocType == 3) {
			// TMail
			m_etTo.setInputType(InputType.TYPE_CLASS_TEXT);
			m_etCc.setInputType(InputType.TYPE_CLASS_TEXT);
			m_etBcc.setInputType(InputType.TYPE_CLASS_TEXT);
			m_etSubject.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_SUBJECT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
			m_etBody.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_LONG_MESSAGE
					| InputType.TYPE_TEXT_FLAG_CAP_SENTENCES | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
		} else if (bDocType == 7) {
			// SMS
			m_etTo.setInputType(InputType.TYPE_CLASS_TEXT);
			m_etCc.setInputType(InputType.TYPE_CLASS_TEXT);
			m_etBcc.setInputType(InputType.TYPE_CLASS_TEXT);
			m_etSubject.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_SUBJECT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
			m_etBody.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_SHORT_MESSAGE | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES
					| InputType.TYPE_TEXT_FLAG_MULTI_LINE);
		} else {
			// Nur fuer sicherheit belegen:
			m_etSubject.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_SUBJECT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
			m_etBody.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_LONG_MESSAGE
					| InputType.TYPE_TEXT_FLAG_CAP_SENTENCES | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
		}
	}

	@Override
	public void onDestroy() {
		Logger.enter();
		super.onDestroy();
	}

	/**
	 * Deletes the local file of the first attachment flagged as a camera snapshot and stops there,
	 * so any later flagged attachment keeps its file. It runs for both cancel and successful send,
	 * through finishUpActivity.
	 */
	private void removePossibleCameraSnapshot() {
		Logger.enter();

		if (m_newMessage != null && m_newMessage.attachmentCount > 0 && m_newMessage.attachmentList != null) {
			ROBoolean ro_bool;

			for (Attachment attachment : m_newMessage.attachmentList) {
				if (attachment.m_fIsCameraSnapshot) {
					ro_bool = StaticMethods.deleteFile(attachment.m_strLocalPath);

					if (ro_bool.ok && ro_bool.getBoolean()) {
						Logger.d("Datei \"" + attachment.m_strLocalPath + "\" wurde geloescht");
					} else {
						Logger.e("Datei \"" + attachment.m_strLocalPath + "\" wurde NICHT geloescht!");
					}

					return;
				}
			}
		}
	}

	/**
	 * Reads device contacts into SimpleAddress entries. The outer loop walks contacts and the
	 * middle loop walks their email rows, so only contacts with at least one email row give
	 * results. Number modes add each phone number with its type; email modes add each email with
	 * PhoneType 100. Entries equal by name and address, ignoring case, are added once, and any
	 * exception ends the scan with what has been gathered so far.
	 */
	private ArrayList<SimpleAddress> getContacts() {
		ArrayList<SimpleAddress> alReturn = new ArrayList<SimpleAddress>();
		try {
			ContentResolver cr = getContentResolver();
			Cursor cur = cr.query(ContactsContract.Contacts.CONTENT_URI, null, null,
					null, null);
			if (cur.getCount() > 0) {
				while (cur.moveToNext()) {
					String id = cur.getString(cur
							.getColumnIndex(ContactsContract.Contacts._ID));

					Cursor cur1 = cr.query(
							ContactsContract.CommonDataKinds.Email.CONTENT_URI,
							null,
							ContactsContract.CommonDataKinds.Email.CONTACT_ID
									+ " = ?", new String[] { id }, null);
					while (cur1.moveToNext()) {
						// to get the contact names
						String name = cur1
								.getString(cur1
										.getColumnIndex(ContactsContract.CommonDataKinds.Email.DISPLAY_NAME));
						String email = cur1
								.getString(cur1
										.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA));
						// The phone flag is read from the email row's cursor, and the phone query
						// runs only when it is above zero.
						if (Integer
								.parseInt(cur1
										.getString(cur1
												.getColumnIndex(ContactsContract.CommonDataKinds.Phone.HAS_PHONE_NUMBER))) > 0) {
							Cursor pCur = cr
									.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
											null,
											ContactsContract.CommonDataKinds.Phone.CONTACT_ID
													+ " = ?",
											new String[] { id }, null);
							while (pCur.moveToNext()) {
								SimpleAddress sa = new SimpleAddress();
								sa.Name = name;
								String number = pCur
										.getString(pCur
												.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
								int phoneType = pCur
										.getInt(pCur
												.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE));
								sa.PhoneType = phoneType;
								// Number modes store the phone number and skip rows whose number
								// is empty.
								if (m_eRequestedAction == globals.eRequestedActions.NEW_FAX
										|| m_eRequestedAction == globals.eRequestedActions.NEW_SMS
										|| m_eRequestedAction == globals.eRequestedActions.NEW_TMAIL) {
									sa.Address = number;
									if (email == null
											|| TextUtils.isEmpty(sa.Address))
										continue;
								} else {
									// Email modes stop at the first phone row; the email entry
									// itself is added in the block after this loop.
									sa.Address = email;
									break;
								}
								if (m_eRequestedAction == globals.eRequestedActions.NEW_FAX
										|| m_eRequestedAction == globals.eRequestedActions.NEW_SMS
										|| m_eRequestedAction == globals.eRequestedActions.NEW_TMAIL) {
									boolean bFound = false;

									for (SimpleAddress simpleaddress : alReturn) {
										if (simpleaddress.Name
												.equalsIgnoreCase(sa.Name)
												&& simpleaddress.Address
														.equalsIgnoreCase(sa.Address)) {
											bFound = true;
										}
									}
									if (!bFound)
										alReturn.add(sa);
								} else {
									boolean bFound = false;

									for (SimpleAddress simpleaddress : alReturn) {
										if (simpleaddress.Name
												.equalsIgnoreCase(sa.Name)
												&& simpleaddress.Address
														.equalsIgnoreCase(sa.Address)) {
											bFound = true;
										}
									}
									if (!bFound)
										alReturn.add(sa);
								}
							}
							pCur.close();
						}
						if (email != null) {
							if (m_eRequestedAction == globals.eRequestedActions.NEW_FAX
									|| m_eRequestedAction == globals.eRequestedActions.NEW_SMS
									|| m_eRequestedAction == globals.eRequestedActions.NEW_TMAIL) {
							} else {
								SimpleAddress sa = new SimpleAddress();
								sa.Name = name;
								sa.Address = email;
								// PhoneType 100 marks an entry built from an email row; getView
								// shows any address containing "@" without a type label.
								sa.PhoneType = 100;
								boolean bFound = false;

								for (SimpleAddress simpleaddress : alReturn) {
									if (simpleaddress.Name
											.equalsIgnoreCase(sa.Name)
											&& simpleaddress.Address
													.equalsIgnoreCase(sa.Address)) {
										bFound = true;
									}
								}
								if (!bFound)
									alReturn.add(sa);
							}
						}
					}
					cur1.close();
				}

			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return alReturn;

	}

	/**
	 * Creates a fresh, empty Message each time it is called and sets its doctype and the title.
	 * The doctypes are 0 fax, 2 email, 3 TMail and 7 SMS. Only a plain reply keeps a fax or SMS
	 * type from the original; forward and reply-all always become email, and a missing original
	 * falls back to email.
	 */
	private void setMessageTypeAndTitle() {
		Logger.enter();

		m_newMessage = new Message("", "", "", "", "", null);

		// Doctypes: 0 = Fax, 2 = eMail, 3 = TMail, 7 = SMS
		if (m_eRequestedAction == globals.eRequestedActions.NEW_EMAIL) {
			m_fIsTargetAPhoneNumer = false;
			m_ttvViewTitle.setText("eMail");
			m_newMessage.tMinSRValues.setDoctype((byte) 2);
		} else if (m_eRequestedAction == globals.eRequestedActions.NEW_PHOTO_MAIL
				|| m_eRequestedAction == globals.eRequestedActions.NEW_PHOTOALBEN_MAIL) {
			m_fIsTargetAPhoneNumer = false;
			if (m_settings.isEnglish()) {
				m_ttvViewTitle.setText("PhotoMail");
			} else {
				m_ttvViewTitle.setText("FotoMail");
			}
			m_newMessage.tMinSRValues.setDoctype((byte) 2);
		} else if (m_eRequestedAction == globals.eRequestedActions.NEW_FAX) {
			m_fIsTargetAPhoneNumer = true;
			m_ttvViewTitle.setText("Fax");
			m_newMessage.tMinSRValues.setDoctype((byte) 0);
		} else if (m_eRequestedAction == globals.eRequestedActions.NEW_TMAIL) {
			m_newMessage.tMinSRValues.setDoctype((byte) 3);
			m_fIsTargetAPhoneNumer = true;
			m_ttvViewTitle.setText("TMail");
		} else if (m_eRequestedAction == globals.eRequestedActions.NEW_SMS) {
			m_fIsTargetAPhoneNumer = true;
			m_ttvViewTitle.setText("SMS");
			m_newMessage.tMinSRValues.setDoctype((byte) 7);
		} // ANFANG Fall new EMail Scan
		else if (m_eRequestedAction == globals.eRequestedActions.NEW_SCAN) {
			m_fIsTargetAPhoneNumer = false;
			m_ttvViewTitle.setText("Scan");
			m_newMessage.tMinSRValues.setDoctype((byte) 2);
		} // ENDE Fall new EMail Scan
		else if (m_forwReplMessage != null) {
			byte bDocType = m_forwReplMessage.tMinSRValues.getDoctype();

			if (m_eRequestedAction == globals.eRequestedActions.REPLY_TO_MESSAGE) {
				if (bDocType == 0) {
					m_fIsTargetAPhoneNumer = true;
					m_ttvViewTitle.setText("Fax");
					m_newMessage.tMinSRValues.setDoctype((byte) 0);
				} else if (bDocType == 7) {
					m_fIsTargetAPhoneNumer = true;
					m_ttvViewTitle.setText("SMS");
					m_newMessage.tMinSRValues.setDoctype((byte) 7);
				} else {
					m_fIsTargetAPhoneNumer = false;
					m_ttvViewTitle.setText("eMail");
					m_newMessage.tMinSRValues.setDoctype((byte) 2);
				}
			} else { // For all other forwarding/replies, the
						// default is an E-Mail.
				m_fIsTargetAPhoneNumer = false;
				m_ttvViewTitle.setText("eMail");
				m_newMessage.tMinSRValues.setDoctype((byte) 2);
			}
		} else {
			Logger.e("ForwReplMessage war NULL!!!");
			m_fIsTargetAPhoneNumer = false;
			m_ttvViewTitle.setText("eMail");
			m_newMessage.tMinSRValues.setDoctype((byte) 2);
		}
	}

	/**
	 * Only RESULT_OK results are handled. Codes 34 and 37 add image attachments, and 10 to 12 are
	 * contact picks for To, Cc and Bcc.
	 */
	@Override
	public void onActivityResult(int _nReturningActivityNumber,
			int _nResultCode, Intent _data) {
		super.onActivityResult(_nReturningActivityNumber, _nResultCode, _data);

		Uri uriSelectedImage;

		if (_nResultCode == Activity.RESULT_OK) {
			switch (_nReturningActivityNumber) {
			case 34:
				// Anhang ausgewaehlt:
				if (_data != null) {
					// Content URIs are converted to file URIs first, because Attachment is built
					// from the converted URI.
					uriSelectedImage = checkForPath(_data.getData());
					if (uriSelectedImage != null
							&& uriSelectedImage.toString().length() > 0)
						addAttachment(uriSelectedImage);
				}

				break;
			case 37:
				// Weiteres Foto ausgewaehlt oder aufgenommen:
				if (_data != null && _data.getData() != null) {
					// The gallery returns the picked image in the data; the camera writes to the
					// EXTRA_OUTPUT file and may return no data, so the stored snapshot URI is used
					// instead.
					uriSelectedImage = checkForPath(_data.getData());
					if (uriSelectedImage != null
							&& uriSelectedImage.toString().length() > 0)
						addAttachment(uriSelectedImage);
				} else if (m_uriCameraSnapshot != null) {
					addAttachment(m_uriCameraSnapshot);
				}
				break;
			case 10:
			case 11:
			case 12:
				// Kontakt fuer To, Cc oder Bcc ausgewaehlt:
				if (m_fIsTargetAPhoneNumer) {
					// Each returned entry holds a display text at index 0 and the number at index
					// 1, as addPhoneNumer and the choice dialog expect.
					List<String[]> liContactInfo = m_contactRetreiver
							.getContactNumber(this,
									_nReturningActivityNumber, _data,
									m_settings.language);
					addPhoneNumer(liContactInfo, _nReturningActivityNumber);
				} else {
					List<String> liContactInfo = m_contactRetreiver
							.getContactEmail(this,
									_nReturningActivityNumber, _data);
					// A null list means the contact provider could not be read for email, which is
					// reported as an unsupported feature.
					if (liContactInfo != null)
						addEmailAddress(liContactInfo,
								_nReturningActivityNumber);
					else {
						m_strDSTitle = "david®";
						if (m_settings.language.equalsIgnoreCase("eng")) {
							m_strDSMessage = "This functionality is not supported by your phone.";
						} else {
							m_strDSMessage = "Diese Funktionalität wird von Ihrem Gerät leider nicht unterstützt.";
						}

						showMessageAndFinishActivity();
					}
				}
				break;
			}
		}
	}

	/**
	 * Turns a picked content URI into a file URI. Docs storage items and gallery or media-document
	 * items are copied into the app files folder under their display name; other providers give
	 * their file path through the MediaStore DATA column. If anything throws, the URI built so far
	 * is returned, which may still be the original content URI.
	 */
	private Uri checkForPath(Uri _selectedImage) {
		Uri uriSelectedImage = _selectedImage;

		Cursor cursor = null;
		Uri uriurl = null;
		try {
			// Only DISPLAY_NAME is queried here, so column 0 below is the display name.
			if (_selectedImage.toString().startsWith("content://com.google.android.apps.docs.storage")) {
				cursor = getContentResolver().query(uriSelectedImage,
						new String[] { OpenableColumns.DISPLAY_NAME },
						null, null, null);

				if (cursor != null) {
					cursor.moveToFirst();
					uriurl = uriSelectedImage;

					String path = InternalFileAccessor.getFilesPath();
					path += cursor.getString(0);

					String p = "";
					p = getBitmap(path, uriurl);

					File attachment = new File(p);

					// When getBitmap fails and returns null, new File(null) throws and the catch
					// below keeps the original URI.
					uriSelectedImage = Uri.fromFile(attachment);
				}
			} else {
				String[] filePathColumn = { MediaStore.Images.Media.DATA, OpenableColumns.DISPLAY_NAME };

				cursor = getContentResolver().query(uriSelectedImage,
						filePathColumn, null, null, null);

				if (uriSelectedImage.toString().startsWith("content://com.android.gallery3d.provider")
						|| uriSelectedImage.toString().startsWith("content://com.google.android.gallery3d")) {
					uriSelectedImage = Uri.parse(uriSelectedImage.toString().replace("com.android.gallery3d", "com.google.android.gallery3d"));
				}

				if (cursor != null) {
					cursor.moveToFirst();
					int columnIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);

					if (uriSelectedImage.toString().startsWith("content://com.google.android.gallery3d")
							|| uriSelectedImage.toString().startsWith("content://com.android.providers.media.documents")) {
						// These providers have no usable file path, so the display name becomes
						// the file name of a local copy.
						columnIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
						if (columnIndex != -1) {
							uriurl = uriSelectedImage;

							String path = InternalFileAccessor.getFilesPath();
							path += cursor.getString(columnIndex);

							String p = "";
							p = getBitmap(path, uriurl);

							File attachment = new File(p);
							uriSelectedImage = Uri.fromFile(attachment);
						}
					} else {
						// getColumnIndex returns -1 when the provider has no DATA column;
						// getString then throws and the catch returns the unconverted URI.
						String filePath = cursor.getString(columnIndex);
						cursor.close();

						uriSelectedImage = Uri.fromFile(new File(
								filePath));
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}

		return uriSelectedImage;
	}

	/**
	 * Copies the content at url into the file named by tag in 1024-byte chunks and returns its
	 * absolute path, or null on any failure. The three provider URI kinds are read through the
	 * ContentResolver, and all others through java.net.URL, which accepts only schemes that URL
	 * understands.
	 */
	private String getBitmap(String tag, Uri url) {
        File f = new File(tag);
        InputStream is = null;
        OutputStream os = null;
        try {
            if (url.toString().startsWith("content://com.google.android.gallery3d") || url.toString().startsWith("content://com.android.providers.media.documents")
                    || url.toString().startsWith("content://com.google.android.apps.docs.storage")) {
                is = getContentResolver().openInputStream(url);
            } else {
                is = new URL(url.toString()).openStream();
            }

            os = new FileOutputStream(f);

            byte[] buffer = new byte[1024];

            int len = 0;

            while ((len = is.read(buffer)) != -1) {
                os.write(buffer, 0, len);
            }

            // Closing here flushes the file before its path is returned; the finally block closes
            // it again, which has no further effect on a closed stream.
            os.close();

            return f.getAbsolutePath();
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            closeQuietly(is);
            closeQuietly(os);
        }

        return null;
    }	
	 
	/**
	 * Null-tolerant close whose exceptions are only logged, so cleanup in finally blocks cannot
	 * throw.
	 */
	private static void closeQuietly(Closeable _closeable) {
		if (_closeable != null) {
			try {
				_closeable.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Attachments picked by the user are never camera snapshots, so their files are never deleted
	 * on exit.
	 */
	private void addAttachment(Uri _uriSelectedImage) {
		addAttachment(_uriSelectedImage, false, null);
	}

	/**
	 * Every attachment is built with the folder "in". The snapshot flag is set only when a
	 * non-empty CID is given, and the album flag only in NEW_PHOTOALBEN_MAIL mode with a CID, so
	 * user-added files in that mode get neither flag.
	 */
	private void addAttachment(Uri _uriSelectedImage, boolean _fIsCameraSnapshot, String _strCameraSnapshotCid) {
		Logger.enter();

		Attachment attachment = new Attachment("in");
		attachment.setUri(David.m_theApplicationContext, _uriSelectedImage);

		if (_fIsCameraSnapshot && !TextUtils.isEmpty(_strCameraSnapshotCid)) {
			attachment.m_fIsCameraSnapshot = _fIsCameraSnapshot;
			attachment.m_strCameraSnapshotCid = _strCameraSnapshotCid;
		}
		
        if (m_eRequestedAction == globals.eRequestedActions.NEW_PHOTOALBEN_MAIL && !TextUtils.isEmpty(_strCameraSnapshotCid)) {
            attachment.m_fIsFromAlben = true;
            attachment.m_strCameraSnapshotCid = _strCameraSnapshotCid;
        }

		m_newMessage.addLocalAttachment(attachment);

		// The remove button becomes visible on the first attachment; removeAttachment hides it
		// again when the list is empty.
		m_bttnRemoveAttachment.setVisibility(View.VISIBLE);
	}

	/**
	 * Shows a choice dialog of the email addresses; the chosen one reaches addEmailAddress through
	 * DialogInterfaceOnClickListenerClass with the same request code.
	 */
	private void handleMultipleEmailValues(List<String> _liMultipleContacts,
			int _nReturningActivityNumber) {
		Logger.enter();
		AlertDialog.Builder adb = new AlertDialog.Builder(this);

		adb.setIcon(0);
		if (this.m_settings.language.contains("eng"))
			adb.setTitle("Please choose:");
		else
			adb.setTitle("Bitte wählen Sie:");

		String[] straMultipleContacts = new String[_liMultipleContacts.size()];
		for (int i = 0; i < _liMultipleContacts.size(); i++) {
			straMultipleContacts[i] = _liMultipleContacts.get(i);
		}

		adb.setItems(straMultipleContacts,
				new DialogInterfaceOnClickListenerClass(straMultipleContacts,
						_nReturningActivityNumber));

		adb.create();
		adb.show();
	}

	/**
	 * Shows the display text of each entry and hands the full list to the listener, which uses
	 * index 1 of the chosen entry as the number.
	 */
	private void handleMultipleNumberValues(
			List<String[]> _liMultipleContacts, int _nReturningActivityNumber) {
		Logger.enter();
		AlertDialog.Builder adb = new AlertDialog.Builder(this);

		adb.setIcon(0);
		if (this.m_settings.language.contains("eng"))
			adb.setTitle("Please choose:");
		else
			adb.setTitle("Bitte wählen Sie:");

		String[] straMultipleContacts = new String[_liMultipleContacts.size()];
		for (int i = 0; i < _liMultipleContacts.size(); i++) {
			straMultipleContacts[i] = _liMultipleContacts.get(i)[0];
		}

		adb.setItems(straMultipleContacts,
				new DialogInterfaceOnClickListenerClass(_liMultipleContacts,
						_nReturningActivityNumber));

		adb.create();
		adb.show();
	}

	/**
	 * One address is added directly, several open a choice dialog, and an empty list is passed on
	 * as "" so that the single-address overload shows the "no address" message.
	 */
	private void addEmailAddress(List<String> _liAddress,
			int _nReturningActivityNumber) {
		Logger.enter();

		// _liAddress ist vollstaendig initialisiert.
		// _liAddress enthaelt nur die eMail Adressen.
		// Bei mehreren Adressen -> Dialog vorbereiten und anzeigen.
		if (_liAddress.size() > 1) {
			handleMultipleEmailValues(_liAddress, _nReturningActivityNumber);
		} else if (_liAddress.size() > 0) {
			addEmailAddress(_liAddress.get(0), _nReturningActivityNumber);
		} else {
			addEmailAddress("", _nReturningActivityNumber);
		}
	}

	/**
	 * An empty address shows a message, and the fatal flag is not touched, so it keeps whatever it
	 * last held. Otherwise the address is appended with "; " to the field chosen by the request
	 * code, e.g. "a@x" plus "b@y" gives "a@x; b@y"; any other code is ignored.
	 */
	private void addEmailAddress(String _strEmailAddress,
			int _nReturningActivityNumber) {
		Logger.enter();

		if (_strEmailAddress == null || _strEmailAddress.length() <= 0) {
			m_strDSTitle = "david®";
			if (m_settings.language.equalsIgnoreCase("eng")) {
				m_strDSMessage = "The selected contact does not contain an eMail address.";
			} else {
				m_strDSMessage = "Der ausgewählte Kontakt enthält keine eMail Adresse.";
			}
			showMessageAndFinishActivity();
			return;
		}

		EditText et;

		if (_nReturningActivityNumber == 10) {
			et = m_etTo;
		} else if (_nReturningActivityNumber == 11) {
			et = m_etCc;
		} else if (_nReturningActivityNumber == 12) {
			et = m_etBcc;
		} else {
			return;
		}

		String strOriginalString = et.getText().toString();
		if (strOriginalString.length() > 0) {
			strOriginalString += "; ";
		}

		strOriginalString += _strEmailAddress;
		et.setText(strOriginalString);
	}

	/**
	 * Same dispatch as addEmailAddress, but each entry carries the number at index 1.
	 */
	private void addPhoneNumer(List<String[]> _liAddress,
			int _nReturningActivityNumber) {
		Logger.enter();

		// _liAddress ist vollstaendig initialisiert.
		// _liAddress enthaelt je Eintrag Anzeigetext und Telefonnummer.
		// Bei mehreren Nummern -> Dialog vorbereiten und anzeigen.
		if (_liAddress.size() > 1) {
			handleMultipleNumberValues(_liAddress, _nReturningActivityNumber);
		} else if (_liAddress.size() > 0) {
			addPhoneNumer(_liAddress.get(0)[1],
					_nReturningActivityNumber);
		} else {
			addPhoneNumer("", _nReturningActivityNumber);
		}
	}

	/**
	 * Works like the email overload, but for phone numbers and with its own message text.
	 */
	private void addPhoneNumer(String _strPhoneNumber,
			int _nReturningActivityNumber) {
		Logger.enter();

		if (_strPhoneNumber == null || _strPhoneNumber.length() <= 0) {
			m_strDSTitle = "david®";
			if (m_settings.language.equalsIgnoreCase("eng")) {
				m_strDSMessage = "The selected contact does not contain a phone or fax number.";
			} else {
				m_strDSMessage = "Der ausgewählte Kontakt enthält keine Telefon- oder Faxnummer.";
			}
			showMessageAndFinishActivity();
			return;
		}

		EditText et;

		if (_nReturningActivityNumber == 10) {
			et = m_etTo;
		} else if (_nReturningActivityNumber == 11) {
			et = m_etCc;
		} else if (_nReturningActivityNumber == 12) {
			et = m_etBcc;
		} else {
			return;
		}

		String strOriginalString = et.getText().toString();
		if (strOriginalString.length() > 0) {
			strOriginalString += "; ";
		}

		strOriginalString += _strPhoneNumber;
		et.setText(strOriginalString);
	}

	@Override
	public boolean onKeyDown(int _keyCode, KeyEvent _event) {
		Logger.enter();

		boolean fHandled = true;

		if (_keyCode == KeyEvent.KEYCODE_BACK) {
			// "Cancel"-Button soll wie Back-Button behandelt werden:
			m_bttnCancel.performClick();
		} else if (_keyCode == KeyEvent.KEYCODE_MENU
				|| _keyCode == KeyEvent.KEYCODE_SEARCH) {
			// MenuButton und SuchButton niemals verarbeiten:
		} else {
			// Event wird nicht verarbeitet:

			fHandled = false;
		}

		return fHandled;
	}

	/**
	 * Lazily creates the send action once; repeated sends reuse it.
	 */
	private void createMsgActionPutMsg() {
		Logger.enter();
		if (m_msgActionPutMsg == null) {
			// MsgActionPutMsg anlegen:
			m_msgActionPutMsg = new MsgActionPutMsg(m_settings, this);
		}
	}

	@Override
	public void callbackPutMessage(int _nErrorCode, int _nHttpResponseCode) {
		Logger.enter();

		enableAllEditTextFieldsAsync();
		enableAllButtonsAsync();
		dismissProgressAnim();

		if (_nErrorCode == -2) {
			// Nachricht wurde ohne Fehler versendet:
			finishUpActivity(RESULT_OK);
		} else if (_nErrorCode == 13) {
			// Abbruch, nichts machen...
			Logger.d("Abbruch!");
		} else {
			// Fehlermeldung anzeigen:
			handleError(_nErrorCode, _nHttpResponseCode);
		}
	}

	/**
	 * Called before the send starts, so that text cannot change while MsgActionPutMsg works on it.
	 */
	private void disableAllEditTextFields() {
		Logger.enter();
		for (EditText etCurrent : m_etlAllEditTexts) {
			etCurrent.setEnabled(false);
		}
	}

	/**
	 * Posted so that it can be called from network callbacks.
	 */
	private void enableAllEditTextFieldsAsync() {
		Logger.enter();
		m_handler.post(new Runnable() {
			@Override
			public void run() {
				enableAllEditTextFields();
			}
		});
	}

	private void enableAllEditTextFields() {
		Logger.enter();
		for (EditText etCurrent : m_etlAllEditTexts) {
			etCurrent.setEnabled(true);
		}
	}

	/**
	 * Every slot of m_avAllButtons must be filled before this runs; onCreate fills all seven.
	 */
	private void disableAllButtons() {
		Logger.enter();
		for (View v : m_avAllButtons) {
			v.setEnabled(false);
		}
	}

	private void enableAllButtonsAsync() {
		Logger.enter();
		m_handler.post(new Runnable() {
			@Override
			public void run() {
				enableAllButtons();
			}
		});
	}

	private void enableAllButtons() {
		Logger.enter();
		for (View v : m_avAllButtons) {
			v.setEnabled(true);
		}
	}

	/**
	 * Starts the endless rotation prepared in onCreate; it is meant to be paired with
	 * dismissProgressAnim.
	 */
	private void showProgressAnim() {
		Logger.enter();
		m_ivProgress.startAnimation(m_rAnim);
		m_ivProgress.setVisibility(View.VISIBLE);
	}

	/**
	 * Posted, so it is harmless from any thread; clearing the animation stops the endless rotation
	 * before the view is hidden.
	 */
	private void dismissProgressAnim() {
		Logger.enter();
		if (m_ivProgress != null) {
			m_handler.post(new Runnable() {
				@Override
				public void run() {
					// Progress-Animation anhalten:
					m_ivProgress.setAnimation(null);
					m_ivProgress.setVisibility(View.GONE);
				}
			});
		}
	}

	// Achtung, kann nur im UI-Thread ausgefuehrt werden!
	private void finishUpActivity(int _resultCode) {
		// Stops the send and content network actions before setting the result, so that a late
		// callback does not act on a finished screen, then deletes any camera snapshot file and
		// finishes.
		Logger.enter();
		if (m_msgActionPutMsg != null) {
			m_msgActionPutMsg.stopNetworking();
		}
		if (m_msgActionGetContent != null) {
			m_msgActionGetContent.stopNetworking();
		}
		dismissProgressAnim();
		this.setResult(_resultCode);

		removePossibleCameraSnapshot();
		finish();
	}

	/**
	 * Prefixes the trimmed subject and numbers repeats; the prefix match is case-sensitive.
	 * "Hello" gives "Fw: Hello"; "Fw: Hello" gives "Fw-2:  Hello"; "Fw-2: Hello" gives "Fw-3:
	 * Hello"; "Fwd: x" gives "Fw: Fwd: x". An empty prefix returns "", and a null subject with a
	 * non-empty prefix throws.
	 */
	private String createSubject(String _strPrefix, String _strOriginalSubject) {
		Logger.enter();
		String strFinishedSubject = "";

		if (_strPrefix.length() > 0) {
			String strOriginalSubjectTrimmed = _strOriginalSubject.trim();

			// Zur Sicherheit schon mal mit dem Ergebnis versehen:
			strFinishedSubject = _strPrefix + ": "
					+ strOriginalSubjectTrimmed;

			// Only subjects that already start with the prefix can be renumbered; all others keep
			// the default result.
			if (strOriginalSubjectTrimmed.startsWith(_strPrefix)) {
				int nPos = strOriginalSubjectTrimmed.indexOf(':');

				// 3 Zeichen: Anfangsstring + ":" + 1 Ziffer:
				if (nPos > 3 && strOriginalSubjectTrimmed.length() > 3) {
					// A colon after index 3 plus a dash right after a two-letter prefix means a
					// counter sits between the dash and the colon; text there that is not a number
					// keeps the default result.
					if (strOriginalSubjectTrimmed.charAt(2) == '-') {
						try {
							int nFwCount = Integer
									.parseInt(strOriginalSubjectTrimmed
											.substring(3, nPos));
							nFwCount++;
							strFinishedSubject = _strPrefix + "-" + nFwCount
									+ ": "
									+ strOriginalSubjectTrimmed
											.substring(nPos + 1,
													strOriginalSubjectTrimmed
															.length());
						} catch (NumberFormatException e) {
							// Fehler ignorieren
						}
					}
				} else if (nPos == _strPrefix.length()) {
					// Einfachsten Fall abarbeiten: Einfach eine
					// Ziffer anhaengen:
					strFinishedSubject = _strPrefix + "-2: "
							+ strOriginalSubjectTrimmed.substring(3,
									strOriginalSubjectTrimmed.length());
				}
			}
		}

		return strFinishedSubject;
	}

	/**
	 * Fetches one inline attachment at a time. It does nothing until both the attachment list and
	 * the first page load are done and the queue is not empty; then it looks up the head "cid:"
	 * URL among attachment descriptions, ignoring case, and requests that attachment. An unmatched
	 * head is dropped and the method repeats, so the recursion ends when a match is found or the
	 * queue is empty.
	 */
	private void fetchInlineAttachments() {
		Logger.enter();
		String cid = null;

		if (m_fDoneCallbackAttachmentList == false || m_fDoneCallBackEmailContent == false
				|| m_strvCids == null || m_strvCids.size() <= 0) {
			Logger.d("Noch nicht fertig oder nix zu tun.");
			return;
		}

		cid = m_strvCids.get(0);

		m_nLocalAttachmentIndex = -1;
		for (int i = 0; i < m_forwReplMessage.attachmentList.length; i++) {
			if (m_forwReplMessage.attachmentList[i].m_strAttachmentDescription
					.equalsIgnoreCase(cid)) {
				m_nLocalAttachmentIndex = i;
				break;
			}
		}
		// callbackAttachmentContent continues the chain and removes the head only after the file
		// is written.
		if (m_nLocalAttachmentIndex >= 0) {
			// Attachment-Liste enthaelt cid -> laden:
			m_msgActionGetAttachment.getContent(m_forwReplMessage,
					m_forwReplMessage.attachmentList[m_nLocalAttachmentIndex].m_nAttachmentNo);
		} else {
			Logger.e("cid " + cid
					+ " war nicht in der attachmentList!");
			m_strvCids.remove(0);
			fetchInlineAttachments();
		}
	}

	/**
	 * Joins the first column of each address row with "; ", leaving out rows that equal an own
	 * address ignoring case, then trims a trailing ";" or ",". Example: rows "a@x", "Me@Y", "b@z"
	 * with own "me@y" give "a@x; b@z". A null row array gives "", and a null own list keeps every
	 * row.
	 */
	public static String removeOwnAddresses(String[] _straOwnAddresses,
			String[][] straaCheckAddresses) {
		Logger.enter();
		int i, k;
		boolean delete;
		String strReturn = "";

		if (straaCheckAddresses != null) {
			if (_straOwnAddresses != null) {
				for (i = 0; i < straaCheckAddresses.length; i++) {
					delete = false;
					for (k = 0; k < _straOwnAddresses.length; k++) {
						if (straaCheckAddresses[i][0]
								.equalsIgnoreCase(_straOwnAddresses[k]
										.toLowerCase())) {
							delete = true;
							break;
						}
					}
					if (!delete) {
						strReturn += straaCheckAddresses[i][0].trim() + "; ";
					}
				}
			} 
			else {
				for (i = 0; i < straaCheckAddresses.length; i++) {
					strReturn += straaCheckAddresses[i][0].trim() + "; ";
				}
			}
			strReturn = strReturn.trim();
			if (strReturn.length() > 0
					&& (strReturn.charAt(strReturn.length() - 1) == ',' || strReturn
							.charAt(strReturn.length() - 1) == ';')) {
				strReturn = strReturn.substring(0, strReturn.length() - 1);
			}
			strReturn = strReturn.trim();
		}
		return strReturn;
	}

	/**
	 * Checks run in this order: a recipient is required first; then at least one of subject, body,
	 * an attachment or forwarded stored messages. A body prefilled with the signature already
	 * counts as text. Only after both checks pass are the fields locked and the message assembled.
	 */
	private void sendMessage() {
		Logger.enter();
		// Message versenden:

		if (m_etTo.getText().toString().length() <= 0) {
			// The alert wording depends on the mode: phone targets have no subject, so they are
			// asked only for a text.
			if (m_settings.language.equalsIgnoreCase("eng")) {
				StaticMethods.showAlert(this, m_handler, 0, null,
						"Please fill in an email address.", 1, "OK", null,
						null, null, null, null);
			} else {
				StaticMethods.showAlert(this, m_handler, 0, null,
						"Bitte geben Sie einen Empfänger ein.", 1, "OK", null,
						null, null, null, null);
			}

		} else if (m_etSubject.getText().toString().length() <= 0
				&& m_etBody.getText().toString().length() <= 0
				&& m_newMessage.attachmentCount <= 0
				&& (m_naForwardMessagesSRPos == null || m_naForwardMessagesSRPos.length <= 0)) {

			if (m_fIsTargetAPhoneNumer) {
				if (m_settings.language.equalsIgnoreCase("eng")) {
					StaticMethods.showAlert(this, m_handler, 0, null,
							"Please fill in a message text.", 1, "OK", null,
							null, null, null, null);
				} else {
					StaticMethods.showAlert(this, m_handler, 0, null,
							"Bitte verfassen Sie einen Nachrichtentext.", 1,
							"OK", null, null, null, null, null);
				}
			} else {
				if (m_settings.language.equalsIgnoreCase("eng")) {
					StaticMethods.showAlert(this, m_handler, 0, null,
							"Please fill in a subject or a message text.", 1,
							"OK", null, null, null, null, null);
				} else {
					StaticMethods.showAlert(
							this,
							m_handler,
							0,
							null,
							"Bitte geben Sie einen Betreff ein oder verfassen Sie einen Nachrichtentext.",
							1, "OK", null, null, null, null, null);
				}
			}

		} else {
			// Progress-Animation starten:
			showProgressAnim();

			// Created before the fields are locked, so that the send action exists when the mode
			// switch below calls it.
			createMsgActionPutMsg();

			// Eingabefelder deaktivieren:
			disableAllEditTextFields();

			// Alle Buttons deaktivieren:
			disableAllButtons();

			// neue Nachricht zusammenbauen:
			m_newMessage.to = filterAddresses(m_etTo.getText().toString(),1);
			// Each field is filtered against its own pick list, keys 1 to 3, so that picked
			// display names become addresses.
			m_newMessage.cc = filterAddresses(m_etCc.getText().toString(),2);
			m_newMessage.bcc = filterAddresses(m_etBcc.getText().toString(),3);
			m_newMessage.subject = m_etSubject.getText().toString();
			m_newMessage.message = m_etBody.getText().toString();

			switch (m_eRequestedAction) {
			// Forward passes the original so that its content travels with the new message;
			// new-message modes pass the forwarded-message arrays; everything else, i.e. reply and
			// reply-all, uses replyMessage.
			case FORWARD_MESSAGE:
				// Nachricht forwarden:
				m_msgActionPutMsg.forwardMail(m_newMessage, m_forwReplMessage);
				break;
			case NEW_EMAIL:
			case NEW_SMS:
			case NEW_FAX:
			case NEW_TMAIL:
			case NEW_PHOTO_MAIL:
			case NEW_PHOTOALBEN_MAIL:
			case NEW_SCAN:
				// Nachricht versenden:
				m_msgActionPutMsg.sendMessage(m_newMessage,
						m_straForwardMessagesUNCFileNames,
						m_naForwardMessagesSRPos);

				break;
			default:
				m_msgActionPutMsg.replyMessage(m_newMessage, m_forwReplMessage);
				break;
			}
		}
	}

	// Ersetzt aus der Vorschlagsliste gewaehlte Namen durch ihre Adressen:
	private String filterAddresses(String _strAddresses, int iSelectedIndex) {
		// Splits on ";", skips blank parts and swaps a part that equals, ignoring spaces and case,
		// a picked name for that pick's address, removing the pick so that duplicate names map
		// one-to-one. Unmatched parts are kept unless already contained. Example: "Team A ; bob@x"
		// with pick "Team A"→"ta@x" gives "ta@x; bob@x".
		String strReturn = "";
		String[] straAddress = _strAddresses.split(";");
		boolean bFound;

		for (int i = 0; i < straAddress.length; i++) {
			if (!TextUtils.isEmpty(straAddress[i].replaceAll(" ", ""))) {
				bFound = false;

				if (m_hmSelectedAddress.get(iSelectedIndex) != null) {
					for (SimpleAddress sa : m_hmSelectedAddress.get(iSelectedIndex)) {
						if (sa != null 
								&& straAddress[i] != null 
								&& sa.Name.replaceAll(
										" ", "").equalsIgnoreCase(
										straAddress[i].replaceAll(" ", ""))) {
							if (strReturn.length() == 0) {
								strReturn += sa.Address;
							} else {
								strReturn += ";" + sa.Address;
							}
							m_hmSelectedAddress.get(iSelectedIndex).remove(sa);
							bFound = true;
							break;
						}
					}
				}

				if (!bFound) {
					if (strReturn.length() == 0) {
						if (!strReturn.contains(straAddress[i])) {
							strReturn += straAddress[i];
						}
					} else {
						if (!strReturn.contains(straAddress[i])) {
							strReturn += ";" + straAddress[i];
						}
					}
				}
			}
		}

		strReturn = strReturn.replaceAll(";;", ";").replaceAll("; ;", ";").replaceAll("  ", " ");

		return strReturn;
	}

	/**
	 * Makes a "snapshot" of all text fields in a given order (To, Cc, Bcc,
	 * Subject, Body) plus the attachment count.
	 */
	private String createValuesSnapshot() {
		// The separator "|^|" keeps field boundaries apart, so text moved from To to Cc still
		// counts as a change. Example: To "a", everything else empty and no attachments gives
		// "|^|a|^||^||^||^||^|0|^|".
		Logger.enter();
		String strAllValues = "|^|";

		for (EditText etCurrent : m_etlAllEditTexts) {
			strAllValues += etCurrent.getText().toString() + "|^|";
		}

		strAllValues += m_newMessage.attachmentCount + "|^|";

		return strAllValues;
	}

	/**
	 * Compares a snapshot of all text fields with the original snapshot.
	 * 
	 * @return true, if data has changed <br>
	 *         false, if not
	 */
	private boolean hasAnythingChanged() {
		// compareTo is exactly zero only for identical snapshots, so any difference in text or
		// attachment count counts as a change.
		return (m_strOriginalValues.compareTo(createValuesSnapshot()) != 0);
	}

	/**
	 * The network error table returns either a message alone, shown with the default title, or a
	 * title and a message; any other length shows nothing. The dialog is never fatal, so the form
	 * stays open for another try.
	 */
	private void handleError(int _nErrorCode, int _nHttpResponseCode) {
		Logger.enter();
		String strErrorMessage = "";

		// Fehlertabelle durchforsten, passenden Text anzeigen und Activity
		// beenden:
		String[] errorMessage = David.getNetworkError().getNetworkErrorMessage(
				_nErrorCode, _nHttpResponseCode);

		Logger.e("_nErrorCode: " + _nErrorCode + " _nHttpResponseCode: "
				+ _nHttpResponseCode);

		if (errorMessage.length == 1) {
			m_strDSTitle = "david®";
			strErrorMessage = errorMessage[0];
			m_strDSMessage = strErrorMessage + "\n";
		} else if (errorMessage.length == 2) {
			m_strDSTitle = errorMessage[0];
			strErrorMessage = errorMessage[1];
			m_strDSMessage = strErrorMessage + "\n";
		} else {
			return;
		}

		m_fDSIsFatalError = false;

		showMessageAndFinishActivity();
	}

	// Achtung, kann nur im UI Thread ausgefuehrt werden!
	private void showMessageAndFinishActivity() {
		// The dialog is started from a new thread and shows over this screen. Only a fatal error
		// starts it for a result with code 2 and finishes this Activity with RESULT_CANCELED;
		// otherwise the form stays open beneath it.
		Logger.enter();
		if (m_strDSTitle == null || m_strDSTitle.length() <= 0) {
			m_strDSTitle = "david®";
		}

		// Progress Animation zurueckstellen
		dismissProgressAnim();

		final Intent intent = new Intent();

		// Setup intent:
		intent.setClassName(this.getApplicationContext(),
				MessageDialogActivity.class.getName());
		intent.putExtra("STR_INTENT_EXTRA_MESSAGE", m_strDSMessage);
		intent.putExtra("IntentTitel", m_strDSTitle);
		intent.putExtra("LEFT_ICON_ID", android.R.drawable.ic_dialog_alert);

		Thread thread = new Thread() {
			@Override
			public void run() {
				try {
					if (m_fDSIsFatalError) {
						startActivityForResult(intent, 2);
					} else {
						startActivity(intent);
					}
				} catch (Exception _e) {
					// Ausnahme
					Logger.e("Ausnahme 040_0003: ", _e);
				}
			}
		};
		thread.start();

		// Finishing happens right after starting the dialog thread, so the dialog can appear after
		// this screen has closed.
		if (m_fDSIsFatalError) {
			// finish activity:
			finishUpActivity(RESULT_CANCELED);
		}
	}

	/**
	 * Only a null result counts as success. Every non-null result shows an error dialog and
	 * returns false, with specific texts for base code 141000 (the first IO error text) and 102000
	 * (empty file) and a generic text for all others.
	 */
	private boolean returnObjectOk(ROBoolean _ro_bool) {
		Logger.enter();
		boolean fReturn = false;

		if (_ro_bool == null) {
			fReturn = true;
		} else if (_ro_bool.getBaseCode() == 141000) {
			if (m_settings.language.equalsIgnoreCase("eng")) {
				m_strDSMessage = MessageStrings_eng.STRA_IO_ERRORS[0];
			} else {
				m_strDSMessage = MessageStrings_ger.STRA_IO_ERRORS[0];
			}

			m_strDSTitle = "david®";
			m_fDSIsFatalError = false;

			showMessageAndFinishActivity();

		} else if (_ro_bool.getBaseCode() == 102000) {
			if (m_settings.language.equalsIgnoreCase("eng")) {
				m_strDSMessage = "The requested file was empty.";
			} else {
				m_strDSMessage = "Die angeforderte Datei war leer.";
			}

			m_strDSTitle = "david®";
			m_fDSIsFatalError = false;

			showMessageAndFinishActivity();
		} else { // Codes nicht bekannt.
			if (m_settings.language.equalsIgnoreCase("eng")) {
				m_strDSMessage = "An unknown error occured!";
			} else {
				m_strDSMessage = "Es ist ein unbekannter Fehler aufgetreten!";
			}

			m_strDSTitle = "david®";
			m_fDSIsFatalError = false;

			showMessageAndFinishActivity();
		}

		return fReturn;
	}

	@Override
	public void callbackMessageContent(String _strContent, String _strFileName,
			int _nErrorCode, int _nHttpResponseCode) {
		Logger.enter();

		Logger.d("_nErrorCode: "
				+ David.getNetworkError().getNetworkErrorCodeName(_nErrorCode)
				+ " _nHttpResponseCode: " + _nHttpResponseCode);

		if (_nErrorCode == -2) {
			// Datenbasis aktualisieren:
			m_dbOperations.addMessageText(m_forwReplMessage, m_forwReplMessage.fromPath,
					_strContent, m_settings.ID);
			// Inhalt anzeigen:
			showContent(_strContent);
		} else if (_nErrorCode == 13) {
			// Abbruch:
			Logger.d("Abbruch!");
			// Progress-Animation anhalten:
			dismissProgressAnim();
		} else {
			// Progress-Animation anhalten:
			dismissProgressAnim();

			String[] errorMessage = David.getNetworkError()
					.getNetworkErrorMessage(_nErrorCode, _nHttpResponseCode);
			m_strDSTitle = errorMessage[0];
			m_strDSMessage = errorMessage[1];
			m_fDSIsFatalError = false;
			showMessageAndFinishActivity();
		}
	}

	/**
	 * Created once and reused; the options are set before the action is constructed because the
	 * constructor receives them.
	 */
	private void createMessageActionGetContent() {
		Logger.enter();
		if (m_msgActionGetContent == null) {
			// Nachrichteninhalt nachladen, ClemoOptions setzen:
			ClemoOptions clemoOptions = new ClemoOptions();
			clemoOptions.setOptionsNoViewed();

			// MsgActionGetContent anlegen:
			m_msgActionGetContent = new MsgActionGetContent(m_settings, this,
					clemoOptions);
		}
	}

	/**
	 * Posted to the UI thread because it can be called from the content callback. Plain text gets
	 * HTML line breaks: "a\r\nb\nc" becomes "a<br>b<br>c", and lone carriage returns are dropped.
	 * Loading the body makes the WebView request any "cid:" resources, which starts the inline
	 * attachment chain.
	 */
	private void showContent(final String _strContent) {
		Logger.enter();

		m_handler.post(new Runnable() {
			@Override
			public void run() {
				String strContent = _strContent;

				if (!m_forwReplMessage.isHTML) {
					strContent = strContent.replaceAll("\r\n", "<br>")
							.replaceAll("\r", "").replaceAll("\n", "<br>");
				}

				// Clearing the cache keeps earlier resources from being reused for this load.
				m_webview.clearCache(true);
				m_webview.loadDataWithBaseURL(null, strContent, "text/html", "utf-8", null);
			}
		});
	}

	@Override
	public void callbackAttachmentContent(byte[] _baContent,
			int _nAttachmentNo, Message _message, int _nErrorCode,
			int _nHttpResponseCode) {
		Logger.enter();
		Logger.d("_nErrorCode: "
				+ David.getNetworkError().getNetworkErrorCodeName(_nErrorCode)
				+ " _nHttpResponseCode: " + _nHttpResponseCode);

		if (_nErrorCode == -2) {
			// Guards against an index that no longer fits the attachment list.
			if (m_forwReplMessage.attachmentList.length <= m_nLocalAttachmentIndex) {
				Logger.e("Index des Attachments ist 'out of bounds'");
				return;
			}

			Logger.d("cidlist size: " + m_strvCids.size());

			// Attachment-Liste enthaelt cid -> Dateinamen ermitteln, Datei
			// schreiben und Nachricht aktualisieren:
			final String strCurrentFileName = StaticMethodsLocal
					.createAttachmentFileName(m_forwReplMessage.attachmentList[m_nLocalAttachmentIndex]);

			// Bild in lokale Datei schreiben...
			ROBoolean ro_bool = InternalFileAccessor.writeToFile(
					strCurrentFileName, _baContent);

			// A failed write shows an error and ends the chain, leaving the remaining "cid:" URLs
			// unresolved.
			if (returnObjectOk(ro_bool)) {
				m_handler.post(new Runnable() {
					@Override
					public void run() {
						// Nachrichteninhalt
						// ersetzen:
						m_forwReplMessage.message = m_forwReplMessage.message
								.replace(
										m_strvCids.get(0),
										"file://"
												+ InternalFileAccessor
														.getFilesPath()
												+ strCurrentFileName);
						// The head is removed only after the replacement, because String.replace
						// above uses it; every occurrence of that cid in the body is replaced.
						m_strvCids.remove(0);

						m_webview.loadDataWithBaseURL(null, m_forwReplMessage.message, "text/html", "", null);

						m_dbOperations.addMessageText(m_forwReplMessage,
								m_forwReplMessage.fromPath, m_forwReplMessage.message,
								m_settings.ID);

						// Check, ob weitere
						// "cid:"s im
						// Body vorhanden
						// sind:
						if (m_strvCids.size() > 0) {
							// Noch weitere
							// Attachments
							// vorhanden:
							fetchInlineAttachments();
						}
					}
				});
			}
		} else if (_nErrorCode == 13) {
			// Abbruch, nichts machen...
			Logger.d("Abbruch!");
		} else {
			// Fehlermeldung ueber
			// Messagingsystem
			// anzeigen:
			String[] errorMessage = David.getNetworkError()
					.getNetworkErrorMessage(_nErrorCode, _nHttpResponseCode);
			m_strDSTitle = errorMessage[0];
			m_strDSMessage = errorMessage[1];
			m_fDSIsFatalError = false;
			showMessageAndFinishActivity();
		}
	}

	@Override
	public void callbackAttachmentList(int _nErrorCode, int _nHttpResponseCode) {
		Logger.enter();
		Logger.d("_nErrorCode: "
				+ David.getNetworkError().getNetworkErrorCodeName(_nErrorCode)
				+ " _nHttpResponseCode: " + _nHttpResponseCode);

		if (_nErrorCode == -2) {
			m_handler.post(new Runnable() {
				@Override
				public void run() {
					// Attachmentlist uebernehmen und fetchInlineAttachments
					// starten:
					m_forwReplMessage.attachmentList = m_dbOperations
							.getAttachmentList(m_forwReplMessage, m_forwReplMessage.fromPath,
									m_settings.ID);
					m_fDoneCallbackAttachmentList = true;
					fetchInlineAttachments();
				}
			});
		} else if (_nErrorCode == 13) {
			// Abbruch, nichts machen...
			Logger.d("Abbruch!");
		} else {
			// Fehlermeldung ueber Messagingsystem anzeigen:
			String[] errorMessage = David.getNetworkError()
					.getNetworkErrorMessage(_nErrorCode, _nHttpResponseCode);
			m_strDSTitle = errorMessage[0];
			m_strDSMessage = errorMessage[1];
			m_fDSIsFatalError = false;
			showMessageAndFinishActivity();
		}
	}

	/**
	 * Reads the message position from the intent and loads that message from the database for the
	 * current folder. A missing intent or a negative position only writes a log entry; a failed
	 * lookup shows a fatal dialog that finishes the screen. Returns true only when
	 * m_forwReplMessage was set.
	 */
	private boolean getMessage() {
		boolean fReturn = false;

		Logger.enter();
		Intent intent = getIntent();
		if (intent == null) {
			Logger.e("Intent war null!!!");
		} else {
			int nSRPos = intent.getIntExtra("CurrentMessageSRPos", -1);
			RO<Message> ro_message;

			if (nSRPos < 0) {
				Logger.e("Kein SRPos-Value im StartIntent!!!");
			} else {
				// Nachricht aus der DB laden:
				ro_message = m_dbOperations.getMessageFromDb(nSRPos, m_strFromPath, m_settings.ID);

				// Both checks are needed: the lookup can succeed and still return no object.
				if (ro_message.ok == true && ro_message.getObject() != null) {
					m_forwReplMessage = ro_message.getObject();
					fReturn = true;
				} else {
					Logger.e("FEHLER # " + ro_message.getCode() + " Meldung: "
							+ ro_message.getMessage());
					if (m_settings.language.equalsIgnoreCase("eng")) {
						m_strDSMessage = "The selected message is not in the database anymore. Please refresh the list of messages.";
					} else {
						m_strDSMessage = "Die ausgewählte Nachricht ist nicht mehr in der Datenbasis. Bitte aktualisieren Sie die Nachrichtenliste.";
					}
					m_fDSIsFatalError = true;
					showMessageAndFinishActivity();
				}
			}
		}

		return fReturn;
	}

	/**
	 * Stored priorities are 1 low, 0 normal and 2 high, while the dialog lists Low, Normal, High,
	 * so 1→0, 2→2 and anything else →1 on the way in, and the reverse on click.
	 */
	private void showPriorityAlert() {
		int nPriority;
		AlertDialog.Builder adb = new AlertDialog.Builder(this);

		// Prioritaet: 1 = niedrig, 0 = normal, 2 = hoch
		if (m_newMessage.getPriority() == 1) {
			nPriority = 0;
		} else if (m_newMessage.getPriority() == 2) {
			nPriority = 2;
		} else {
			nPriority = 1;
		}

		if (m_settings.language.equalsIgnoreCase("eng")) {
			adb.setTitle("Priority");
		} else {
			adb.setTitle("Priorität");
		}
		adb.setSingleChoiceItems(m_straPriorityItems, nPriority,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface _dialog,
							int _nClickedItem) {

						if (_nClickedItem == 0) {
							m_newMessage.setPriority(1);
						} else if (_nClickedItem == 1) {
							m_newMessage.setPriority(0);
						} else {
							m_newMessage.setPriority(2);
						}
						_dialog.cancel();
						setPriorityButtonColorAndText();
					}
				});
		AlertDialog alert = adb.create();
		alert.show();
	}

	/**
	 * Colours follow the priority: light grey for low, red for high, white for normal or any other
	 * value.
	 */
	private void setPriorityButtonColorAndText() {
		if (m_newMessage.getPriority() == 1) {
			m_bttnPriority.setText(m_straPriorityItems[0]);
			m_bttnPriority.setTextColor(Color.rgb(210, 210, 210));
		} else if (m_newMessage.getPriority() == 2) {
			m_bttnPriority.setText(m_straPriorityItems[2]);
			m_bttnPriority.setTextColor(Color.rgb(255, 20, 20));
		} else {
			m_bttnPriority.setText(m_straPriorityItems[1]);
			m_bttnPriority.setTextColor(Color.WHITE);
		}
	}

	private String getAddressForToField() {
		return getAddressForToField(false);
	}

	/**
	 * For a live comment sent from one of the user's own addresses, a plain reply goes to the
	 * original To, and reply-all gets an empty start because onCreate adds the original To list
	 * itself. Everything else replies to the sender.
	 */
	private String getAddressForToField(boolean _fReplyToAll) {
		Logger.enter();
		String strFrom;
		if (m_forwReplMessage.isLiveComment()) {
			boolean fIsOwnAddress = false;

			for (String strOwnAddress : m_settings.ownAddresses) {
				if (TextUtils.equals(strOwnAddress, m_forwReplMessage.from)) {
					fIsOwnAddress = true;
					break;
				}
			}

			if (fIsOwnAddress == true) {
				// eigene Adresse -> "TO" Feld verwenden...
				if (_fReplyToAll) {
					// ...aber nicht an sich selbst antworten:
					strFrom = "";
				} else {
					strFrom = m_forwReplMessage.to;
				}
			} else {
				// nicht eigene Adresse -> Normalbehandlung...
				strFrom = m_forwReplMessage.from;
			}
		} else {
			strFrom = m_forwReplMessage.from;
		}

		return strFrom;
	}

	/**
	 * Lists the attachments by file name and removes the one chosen by index. When none remain,
	 * the remove button fades out and becomes invisible, keeping its space in the layout.
	 */
	private void removeAttachment() {
		Logger.enter();

		String[] straAttachments = new String[m_newMessage.attachmentList.length];
		for (int i = 0; i < m_newMessage.attachmentList.length; i++) {
			straAttachments[i] = StaticMethods.getLastPathComponent(m_newMessage.attachmentList[i].m_strLocalPath);
		}

		AlertDialog.Builder adb = new AlertDialog.Builder(this);
		String strTitle;

		if (m_settings.isEnglish()) {
			strTitle = "Remove Attachment";
		} else {
			strTitle = "Anhang entfernen";
		}

		adb.setTitle(strTitle);

		adb.setItems(straAttachments, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface _dialog, int _nWhich) {
				Logger.enter();
				m_newMessage.removeAttachment(_nWhich);
				if (m_newMessage.attachmentList == null
						|| m_newMessage.attachmentList.length <= 0) {
					m_bttnRemoveAttachment.startAnimation(m_animFadeOut);
					m_bttnRemoveAttachment.setVisibility(View.INVISIBLE);
				}
			}
		});

		adb.create();
		adb.show();
	}

	/**
	 * Handles focus only for AutoCompleteTextView fields, found by class name, so Subject and Body
	 * are ignored. Any focus change in Cc or Bcc shows the Bcc row; a change in To hides it unless
	 * Bcc has text or is GONE. Gaining focus shows that field's contact button, and losing focus
	 * hides it and the field's wait cursor.
	 */
	private class VisibilityChanger implements View.OnFocusChangeListener {
		@Override
		public void onFocusChange(View _v, boolean _hasFocus) {
			Logger.enter();

			String strCurrentEt;

			if (_v != null && _v.getClass().getName().endsWith(".AutoCompleteTextView")) {
				try {
					// A tag that is not a String makes the cast throw, which ends handling for
					// that view.
					strCurrentEt = (String) _v.getTag();
				} catch (Exception e) {
					Logger.e("VisibilityChanger wurde von EditText ohne String-Tag aufgerufen!");
					return;
				}

				// Eines der To,Cc,Bcc-Felder hat den Focus verloren oder
				// bekommen -> wenn man aus dem Bcc Feld herausfaehrt entscheiden,
				// ob das Bcc-Feld ausgeblendet wird oder nicht:
				if (strCurrentEt.equalsIgnoreCase("cc") || strCurrentEt.equalsIgnoreCase("bcc")) {
					// Bcc-RelativeLayout anzeigen:
					m_rlBcc.setVisibility(View.VISIBLE);
				} else {
					// BCC bei Focus-Verlust nur ausblenden, wenn das Bcc-Feld
					// leer ist.
					if (m_etBcc.getText().toString().trim().length() > 0
							|| m_etBcc.getVisibility() == View.GONE) {
						// Bcc nicht ausblenden
					} else {
						// Bcc-RelativeLayout ausblenden:
						m_rlBcc.setVisibility(View.GONE);
					}
				}

				if (strCurrentEt.equalsIgnoreCase("to")) {
					if (_hasFocus) {
						// Buttons anzeigen:
						m_bttnSelectAddressTo.setVisibility(View.VISIBLE);
					} else {
						// Buttons ausblenden:
						m_bttnSelectAddressTo.setVisibility(View.GONE);
						// Hidden through a post so that the change runs after the current focus
						// event completes.
						final View waitcursor = findViewById(R.id.rlWaitCursorTO);
						if(waitcursor!=null) {
							waitcursor.post(new Runnable() {
								
								@Override
								public void run() {
									waitcursor.setVisibility(View.GONE);
									
								}
							});
						}
					}
				} else if (strCurrentEt.equalsIgnoreCase("cc")) {
					if (_hasFocus) {
						// Buttons anzeigen:
						m_bttnSelectAddressCc.setVisibility(View.VISIBLE);
					} else {
						// Buttons ausblenden:
						m_bttnSelectAddressCc.setVisibility(View.GONE);
						final View waitcursor = findViewById(R.id.rlWaitCursorCC);
						if(waitcursor!=null) {
							waitcursor.post(new Runnable() {
								
								@Override
								public void run() {
									waitcursor.setVisibility(View.GONE);
									
								}
							});
						}
					}
				} else if (strCurrentEt.equalsIgnoreCase("bcc")) {
					if (_hasFocus) {
						// Buttons anzeigen:
						m_bttnSelectAddressBcc.setVisibility(View.VISIBLE);
					} else {
						// Buttons ausblenden:
						m_bttnSelectAddressBcc.setVisibility(View.GONE);
						final View waitcursor = findViewById(R.id.rlWaitCursorBCC);
						if(waitcursor!=null) {
							waitcursor.post(new Runnable() {
								
								@Override
								public void run() {
									waitcursor.setVisibility(View.GONE);
									
								}
							});
						}
					}
				}
			}
		}
	}

	/**
	 * Keeps the original body view inert and reports inline images so that they can be fetched.
	 */
	private class MyWebViewClientClass extends WebViewClient {

		/**
		 * Returning true for every URL means links in the original body are never followed.
		 */
		@Override
		public boolean shouldOverrideUrlLoading(WebView _webview, String _strUrl) {
			Logger.enter();
			return true;
		}

		/**
		 * Only the first page load is recorded; reloads after an inline image was resolved load
		 * file URLs and must not queue again. The work is posted through m_handler like
		 * onPageFinished's, so queued URLs are added in order.
		 */
		@Override
		public void onLoadResource(WebView _view, final String _strUrl) {
			Logger.v("Loading Resource: " + _strUrl);

			if (m_fDoneCallBackEmailContent == false && _strUrl.startsWith("cid:")) {
				m_handler.post(new Runnable() {
					@Override
					public void run() {
						m_strvCids.add(_strUrl);
					}
				});
			}
		}

		/**
		 * The first finished load marks content as ready and starts the inline chain if any "cid:"
		 * URL was seen; later finishes change nothing.
		 */
		@Override
		public void onPageFinished(WebView _view, final String _strUrl) {
			Logger.enter();
			m_handler.post(new Runnable() {
				@Override
				public void run() {
					if (m_fDoneCallBackEmailContent == false) {
						m_fDoneCallBackEmailContent = true;
						if (m_strvCids.size() > 0) {
							fetchInlineAttachments();
						}
					}
				}
			});
		}
	}

	private class SendButtonOnClickListenerClass implements
			View.OnClickListener {
		@Override
		public void onClick(View _v) {
			// Message versenden:
			sendMessage();
		}
	}

	/**
	 * Picks a contact for the field named by the button tag, using request codes 10, 11 and 12; a
	 * missing picker intent or an unknown tag does nothing.
	 */
	private class SelectAddressOnClickListenerClass implements
			View.OnClickListener {
		@Override
		public void onClick(View _v) {
			Logger.enter();

			Intent intent = m_contactRetreiver.getIntent();
			if (intent == null) {
				Logger.e("Intent war null!!!");
				return;
			}

			String strCaller = (String) _v.getTag();

			try {
				if (strCaller.contentEquals("to")) {
					startActivityForResult(intent, 10);
				} else if (strCaller.contentEquals("cc")) {
					startActivityForResult(intent, 11);
				} else if (strCaller.contentEquals("bcc")) {
					startActivityForResult(intent, 12);
				} else {
					Logger.e("Aufruf von unbekanntem View: " + strCaller);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Carries either a list of number entries or an array of email addresses, depending on which
	 * constructor was used, plus the request code that selects the target field; onClick picks the
	 * list according to m_fIsTargetAPhoneNumer.
	 */
	private class DialogInterfaceOnClickListenerClass implements
			DialogInterface.OnClickListener {
		String[] m__liEmailEntries = null;
		List<String[]> m__liNumberEntries = null;
		int m__nReturningActivityNumber = 0;

		@SuppressWarnings("unused")
		private DialogInterfaceOnClickListenerClass() {
		}

		public DialogInterfaceOnClickListenerClass(
				List<String[]> _liMultipleContacts,
				int _nReturningActivityNumber) {
			m__liNumberEntries = _liMultipleContacts;
			m__nReturningActivityNumber = _nReturningActivityNumber;
		}

		public DialogInterfaceOnClickListenerClass(String[] _straContactEntries,
				int _nReturningActivityNumber) {
			m__liEmailEntries = _straContactEntries;
			m__nReturningActivityNumber = _nReturningActivityNumber;
		}

		@Override
		public void onClick(DialogInterface _dialog, int _nWhich) {
			Logger.enter();
			// Number entries hold the number at index 1 and email entries are plain addresses,
			// matching what the two handleMultiple methods pass in.
			if (m_fIsTargetAPhoneNumer) {
				addPhoneNumer(m__liNumberEntries.get(_nWhich)[1],
						m__nReturningActivityNumber);
			} else {
				addEmailAddress(m__liEmailEntries[_nWhich],
						m__nReturningActivityNumber);
			}
		}
	}

	/**
	 * Shows the sender addresses in a smaller-text dialog; a choice sets the message sender with
	 * newline characters removed and sends at once with the usual checks.
	 */
	private class SendAsButtonOnClickListenerClass implements
			View.OnClickListener {
		@Override
		public void onClick(View _v) {
			// Liste der Adressen, von denen aus die Nachricht
			// gesendet werden kann erzeugen:
			final String[] straSendAsAddresses = new String[alstrSendAsAddresses
					.size()];
			// Built when the dialog opens, so it reflects the list read in onCreate.
			alstrSendAsAddresses.toArray(straSendAsAddresses);

			final AlertDialog.Builder adb = new AlertDialog.Builder(
					new ContextThemeWrapper(NewMessageView.this, R.style.AlertDialogSmallerText));

			adb.setItems(straSendAsAddresses,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface _dialog,
								final int _nWhich) {
							Logger.enter();
							// User has clicked on an address:
							m_newMessage.from = straSendAsAddresses[_nWhich]
									.replace("\n", "");
							// The sender is set before sendMessage so that the new message already
							// carries it.
							sendMessage();
							_dialog.dismiss();
						}
					});

			adb.setTitle(m_bttnSendAs.getText());
			adb.show();
		}
	}

	/**
	 * Stores the new list and, after 100 ms on the UI thread, gives all three fields new adapters
	 * and pick handlers that replace the ones from onCreate. Address watchers are added only if
	 * onCreate did not add them; the wait cursor watchers stay in place here.
	 */
	@Override
	public void callContactSuggestionListFilled(
			final ArrayList<SimpleAddress> _suggestions) {
		Logger.enter();
		m_alSuggestionAddress = _suggestions;
		m_handler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
					m_etTo.setAdapter(new ContactSuggestionAdapter(getApplicationContext(), m_alSuggestionAddress));
					m_etCc.setAdapter(new ContactSuggestionAdapter(getApplicationContext(), m_alSuggestionAddress));
					m_etBcc.setAdapter(new ContactSuggestionAdapter(getApplicationContext(), m_alSuggestionAddress));
					m_etTo.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> arg0, View arg1,
								int arg2, long arg3) {
							if(m_hmSelectedAddress.get(1)==null)
								m_hmSelectedAddress.put(1, new ArrayList<SimpleAddress>());

							SimpleAddress sa = ((SimpleAddress) arg0.getAdapter().getItem(arg2));

							if(!m_hmSelectedAddress.get(1).contains(sa)) 
								m_hmSelectedAddress.get(1).add(sa);

							String str = m_etTo.getText().toString();
							Spannable sb = new SpannableString(str);

							sb.setSpan(new StyleSpan(Typeface.BOLD), 0, str.length(),
									Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
							sb.setSpan(new ForegroundColorSpan(Color.BLUE), 0,
									str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

							m_etTo.setText(sb);
							m_etTo.setSelection(m_etTo.getText().toString().length());
						}		
					});
					m_etCc.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> arg0, View arg1,
								int arg2, long arg3) {
							if(m_hmSelectedAddress.get(2)==null)
								m_hmSelectedAddress.put(2, new ArrayList<SimpleAddress>());

							SimpleAddress sa = ((SimpleAddress) arg0.getAdapter().getItem(arg2));

							if(!m_hmSelectedAddress.get(2).contains(sa)) 
								m_hmSelectedAddress.get(2).add(sa);

							String str = m_etCc.getText().toString();
							Spannable sb = new SpannableString(str);

							sb.setSpan(new StyleSpan(Typeface.BOLD), 0, str.length(),
									Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
							sb.setSpan(new ForegroundColorSpan(Color.BLUE), 0,
									str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

							m_etCc.setText(sb);
							m_etCc.setSelection(m_etCc.getText().toString().length());
						}		
					});
					m_etBcc.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> arg0, View arg1,
								int arg2, long arg3) {
							if(m_hmSelectedAddress.get(3)==null)
								m_hmSelectedAddress.put(3, new ArrayList<SimpleAddress>());

							SimpleAddress sa = ((SimpleAddress) arg0.getAdapter().getItem(arg2));

							if(!m_hmSelectedAddress.get(3).contains(sa)) 
								m_hmSelectedAddress.get(3).add(sa);

							String str = m_etBcc.getText().toString();
							Spannable sb = new SpannableString(str);

							sb.setSpan(new StyleSpan(Typeface.BOLD), 0, str.length(),
									Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
							sb.setSpan(new ForegroundColorSpan(Color.BLUE), 0,
									str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

							m_etBcc.setText(sb);
							m_etBcc.setSelection(m_etBcc.getText().toString().length());
						}		
					});
					
					if (!m_fAddressTextWatchersAdded) {
						m_etTo.addTextChangedListener(new AddressTextWatcher(m_etTo,1));
						m_etCc.addTextChangedListener(new AddressTextWatcher(m_etCc,2));
						m_etBcc.addTextChangedListener(new AddressTextWatcher(m_etBcc,3));
						m_fAddressTextWatchersAdded = true;
					}
					m_etTo.invalidate();
					m_etCc.invalidate();
					m_etBcc.invalidate();			
			}
		},100);
	}
	
	/**
	 * Chooses the list with or without numbers by mode, as onCreate does, then after 100 ms
	 * rebuilds adapters and pick handlers, removes the wait cursor watchers, adds the address
	 * watchers once and hides all wait cursors.
	 */
	@Override
	public void callContactSuggestionListFilled(
			final ArrayList<SimpleAddress> _SuggestionNONUMBER,
			final ArrayList<SimpleAddress> _SuggestionNUMBER) {
		Logger.enter();
		if(m_eRequestedAction==globals.eRequestedActions.NEW_EMAIL||m_eRequestedAction==globals.eRequestedActions.FORWARD_MESSAGE||
				m_eRequestedAction==globals.eRequestedActions.REPLY_ALL_TO_MESSAGE||m_eRequestedAction==globals.eRequestedActions.REPLY_TO_MESSAGE||
				m_eRequestedAction==globals.eRequestedActions.NEW_PHOTO_MAIL||m_eRequestedAction==globals.eRequestedActions.NEW_PHOTOALBEN_MAIL
				|| m_eRequestedAction==globals.eRequestedActions.NEW_SCAN
				) {
			m_alSuggestionAddress = _SuggestionNONUMBER;
		}
		else {
			m_alSuggestionAddress = _SuggestionNUMBER;
		}
		m_handler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
					m_etTo.setAdapter(new ContactSuggestionAdapter(getApplicationContext(), m_alSuggestionAddress));
					m_etCc.setAdapter(new ContactSuggestionAdapter(getApplicationContext(), m_alSuggestionAddress));
					m_etBcc.setAdapter(new ContactSuggestionAdapter(getApplicationContext(), m_alSuggestionAddress));
					m_etTo.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> arg0, View arg1,
								int arg2, long arg3) {
							if(m_hmSelectedAddress.get(1)==null)
								m_hmSelectedAddress.put(1, new ArrayList<SimpleAddress>());

							SimpleAddress sa = ((SimpleAddress) arg0.getAdapter().getItem(arg2));

							if(!m_hmSelectedAddress.get(1).contains(sa)) 
								m_hmSelectedAddress.get(1).add(sa);

							String str = m_etTo.getText().toString();
							Spannable sb = new SpannableString(str);

							sb.setSpan(new StyleSpan(Typeface.BOLD), 0, str.length(),
									Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
							sb.setSpan(new ForegroundColorSpan(Color.BLUE), 0,
									str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

							m_etTo.setText(sb);
							m_etTo.setSelection(m_etTo.getText().toString().length());
						}		
					});
					m_etCc.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> arg0, View arg1,
								int arg2, long arg3) {
							if(m_hmSelectedAddress.get(2)==null)
								m_hmSelectedAddress.put(2, new ArrayList<SimpleAddress>());

							SimpleAddress sa = ((SimpleAddress) arg0.getAdapter().getItem(arg2));

							if(!m_hmSelectedAddress.get(2).contains(sa)) 
								m_hmSelectedAddress.get(2).add(sa);

							String str = m_etCc.getText().toString();
							Spannable sb = new SpannableString(str);

							sb.setSpan(new StyleSpan(Typeface.BOLD), 0, str.length(),
									Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
							sb.setSpan(new ForegroundColorSpan(Color.BLUE), 0,
									str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

							m_etCc.setText(sb);
							m_etCc.setSelection(m_etCc.getText().toString().length());
						}		
					});
					m_etBcc.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> arg0, View arg1,
								int arg2, long arg3) {
							if(m_hmSelectedAddress.get(3)==null)
								m_hmSelectedAddress.put(3, new ArrayList<SimpleAddress>());

							SimpleAddress sa = ((SimpleAddress) arg0.getAdapter().getItem(arg2));

							if(!m_hmSelectedAddress.get(3).contains(sa)) 
								m_hmSelectedAddress.get(3).add(sa);

							String str = m_etBcc.getText().toString();
							Spannable sb = new SpannableString(str);

							sb.setSpan(new StyleSpan(Typeface.BOLD), 0, str.length(),
									Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
							sb.setSpan(new ForegroundColorSpan(Color.BLUE), 0,
									str.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

							m_etBcc.setText(sb);
							m_etBcc.setSelection(m_etBcc.getText().toString().length());
						}		
					});
					// Removing a watcher that was never added has no effect, so this is harmless
					// when onCreate already had a list.
					m_etTo.removeTextChangedListener(m_twWaitCursorWatcherTo);
					m_etCc.removeTextChangedListener(m_twWaitCursorWatcherCc);
					m_etBcc.removeTextChangedListener(m_twWaitCursorWatcherBcc);
					if (!m_fAddressTextWatchersAdded) {
						m_etTo.addTextChangedListener(new AddressTextWatcher(m_etTo,1));
						m_etCc.addTextChangedListener(new AddressTextWatcher(m_etCc,2));
						m_etBcc.addTextChangedListener(new AddressTextWatcher(m_etBcc,3));
						m_fAddressTextWatchersAdded = true;
					}
					m_etTo.invalidate();
					m_etCc.invalidate();
					m_etBcc.invalidate();
					View wait;
					wait = findViewById(R.id.rlWaitCursorTO);
					if(wait!=null) {
						final View waitcursor = wait;
						waitcursor.post(new Runnable() {
							
							@Override
							public void run() {
								waitcursor.setVisibility(View.GONE);
								
							}
						});
					}
					wait = findViewById(R.id.rlWaitCursorCC);
					if(wait!=null) {
						final View waitcursor = wait;
						waitcursor.post(new Runnable() {
							
							@Override
							public void run() {
								waitcursor.setVisibility(View.GONE);
								
							}
						});
					}
					wait = findViewById(R.id.rlWaitCursorBCC);
					if(wait!=null) {
						final View waitcursor = wait;
						waitcursor.post(new Runnable() {
							
							@Override
							public void run() {
								waitcursor.setVisibility(View.GONE);
								
							}
						});
					}
					// Setting the same text again on the focused, non-empty field fires the text
					// watchers, so suggestions filter against the new adapter; the cursor is then
					// put back at the end.
					if(!TextUtils.isEmpty(m_etTo.getText().toString())&&m_etTo.hasFocus()) {
						m_etTo.setText(m_etTo.getText().toString());
						m_etTo.setSelection(m_etTo.getText().toString().length());
					}
					if(!TextUtils.isEmpty(m_etCc.getText().toString())&&m_etCc.hasFocus()) {
						m_etCc.setText(m_etCc.getText().toString());
						m_etCc.setSelection(m_etCc.getText().toString().length());
					}
					if(!TextUtils.isEmpty(m_etBcc.getText().toString())&&m_etBcc.hasFocus()) {
						m_etBcc.setText(m_etBcc.getText().toString());
						m_etBcc.setSelection(m_etBcc.getText().toString().length());
					}
					
				}		
		},100);
	}

	/**
	 * Keeps two lists: itemsAll, a shallow copy taken at construction, is the full source for
	 * filtering, while the list passed in is the one ArrayAdapter shows and the one publishResults
	 * clears and refills. getView reads that same list through m_ListSimpleAddress.
	 */
	private class ContactSuggestionAdapter extends ArrayAdapter<SimpleAddress> {
		private ArrayList<SimpleAddress> m_ListSimpleAddress;
		private ArrayList<SimpleAddress> itemsAll;
		private ArrayList<SimpleAddress> suggestions;

		@SuppressWarnings("unchecked")
		public ContactSuggestionAdapter(Context context,
				ArrayList<SimpleAddress> ListSimpleAddress) {
			super(context, R.layout.contact_suggestion_adapter_layout,
					ListSimpleAddress);
			this.m_ListSimpleAddress = ListSimpleAddress;
			itemsAll = (ArrayList<SimpleAddress>) ListSimpleAddress.clone();
			suggestions = new ArrayList<SimpleAddress>();
		}
		/**
		 * Text in the field before the word being completed; convertResultToString prepends it so
		 * that picking a suggestion keeps earlier entries. AddressTextWatcher resets it when the
		 * field's picks are cleared.
		 */
		public String strOldUserList = "";
		
		Filter nameFilter = new Filter() {
			// Joins earlier text and the chosen name: with "Team A " stored, picking "Team B"
			// gives "Team A; Team B ", since the last stored character is dropped before "; ".
			@Override
			public String convertResultToString(Object resultValue) {
				String str;
				if(strOldUserList.length()>0) {
					str = strOldUserList.substring(0,strOldUserList.length()-1)+"; "+((SimpleAddress) resultValue).Name + " ";
				}
				else {
					str = ((SimpleAddress) resultValue).Name + " ";
				}
				return str;
			}

			// Only the word after the last space is matched when that space follows the last ";":
			// "Team A Bo" stores "Team A " and filters on "Bo". Short-code entries (PhoneType -1)
			// match anywhere in the name, or in an address without "@"; others match when the
			// first word, or the rest of the name joined without spaces, starts with the input, so
			// "Red Blue Green" matches "bl" but not "gr".
			@Override
			protected FilterResults performFiltering(CharSequence constraint) {
				Logger.enter();
				FilterResults filterResults;
				if (constraint != null) {
					constraint = constraint.toString().replaceAll(";;", ";").toString()
							.replaceAll("; ;", ";");
					int iIndexStart = constraint.toString().lastIndexOf(" ");
					if(iIndexStart>0) {
						if(constraint.toString().lastIndexOf(";")<iIndexStart) {
							if(constraint.toString().substring(iIndexStart+1).length()>0) {
								strOldUserList = ""+constraint.subSequence(0, iIndexStart+1);
								constraint = constraint.subSequence(iIndexStart+1, constraint.length());
							}
						}
					}			
					// The same suggestions list is reused and returned on every call.
					suggestions.clear();
					for (int i = 0; i < itemsAll.size(); i++) {
						if (itemsAll.get(i).PhoneType == -1) {
							if (itemsAll
									.get(i)
									.Name
									.toLowerCase()
									.indexOf(
											constraint.toString().toLowerCase()) >= 0 
								|| (itemsAll
										.get(i).Address.indexOf("@") == -1 && itemsAll
										.get(i).Address.toLowerCase().indexOf(constraint.toString().toLowerCase())>=0)) {
								suggestions.add(itemsAll.get(i));
							}
						} else {
							String strString[] = itemsAll.get(i).Name.split(" ");
							if(strString.length>2) {
								for(int j=2;j<strString.length;j++) {
									strString[1] += strString[j];
								}
							}
							if(strString.length>1) {
								if (strString[1].toLowerCase().startsWith(constraint.toString().toLowerCase())
									|| strString[0].toLowerCase().startsWith(constraint.toString().toLowerCase())) {
									suggestions.add(itemsAll.get(i));
								}
							}
							else {
								if (strString[0].toLowerCase().startsWith(constraint.toString().toLowerCase())) {
									suggestions.add(itemsAll.get(i));
								}
							}
						}
					}

					filterResults = new FilterResults();
					filterResults.values = suggestions;
					filterResults.count = suggestions.size();
				}
				else {
					filterResults = new FilterResults();
				}
				return filterResults;
			}

			// Replaces the shown items only when there is at least one match; no matches or a null
			// constraint leave the previous items visible.
			@SuppressWarnings("unchecked")
			@Override
			protected void publishResults(CharSequence constraint,
					FilterResults results) {
				Logger.enter();
				ArrayList<SimpleAddress> filteredList = (ArrayList<SimpleAddress>) results.values;
				if (results != null && results.count > 0) {
					clear();

					for (int i = 0; i < filteredList.size(); i++) {
						add(filteredList.get(i));
					}
				}
			}
		};

		/**
		 * Rows are reused through a ViewHolder. Addresses with "@" show as they are; other
		 * addresses get a label for their PhoneType in German or English. Types 1 to 5 and 7 match
		 * the ContactsContract phone types home, mobile, work, work fax, home fax and other, and
		 * -1 marks a short code.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;

			ViewHolder holder;
			if (v == null) {
				LayoutInflater vi = LayoutInflater.from(getContext());
				v = vi.inflate(R.layout.contact_suggestion_adapter_layout,
						null);
				holder = new ViewHolder();
				holder.Address = (TextView) v.findViewById(R.id.tvAddress);
				holder.Name = (TextView) v.findViewById(R.id.tvName);
				v.setTag(holder);
			} else {
				holder = (ViewHolder) v.getTag();
			}

			SimpleAddress p = m_ListSimpleAddress.get(position);
			if (p != null) {
				TextView tt = holder.Name;
				TextView tt1 = holder.Address;
				tt.setText(p.Name);				
				if (p.Address.contains("@")) {
					tt1.setText(p.Address);
				} else {
					if (m_settings.isGerman()) {
						switch (p.PhoneType) {
						case -1:
							tt1.setText("Kürzel " + p.Address);
							break;
						case 1:
							tt1.setText("Privat " + p.Address);
							break;
						case 2:
							tt1.setText("Mobil " + p.Address);
							break;
						case 3:
							tt1.setText("Arbeit " + p.Address);
							break;
						case 4:
							tt1.setText("Fax(Arbeit) " + p.Address);
							break;
						case 5:
							tt1.setText("Fax(Privat) " + p.Address);
							break;
						case 7:
							tt1.setText("" + p.Address);
							break;
						default:
							tt1.setText(p.Address);
							break;
						}
					} else {
						switch (p.PhoneType) {
						case -1:
							tt1.setText("Short " + p.Address);
							break;
						case 1:
							tt1.setText("Home " + p.Address);
							break;
						case 2:
							tt1.setText("Mobile " + p.Address);
							break;
						case 3:
							tt1.setText("Office " + p.Address);
							break;
						case 4:
							tt1.setText("Fax(Office) " + p.Address);
							break;
						case 5:
							tt1.setText("Fax(Home) " + p.Address);
							break;
						case 7:
							tt1.setText("" + p.Address);
							break;
						default:
							tt1.setText(p.Address);
							break;
						}
					}
				}
			}
			return v;
		}

		@Override
		public Filter getFilter() {
			return nameFilter;
		}

		private class ViewHolder {
			public TextView Address;
			public TextView Name;
		}
	}
	
	/**
	 * Keeps the field's pick list in m_hmSelectedAddress in step with edits. beforeTextChanged
	 * records the text without a trailing half-typed word, onTextChanged compares it with the new
	 * text, and afterTextChanged collapses empty separators. Its casts rely on a
	 * ContactSuggestionAdapter being set on the field, which every place that adds this watcher
	 * does first.
	 */
	private class AddressTextWatcher implements TextWatcher {
		private AutoCompleteTextView mEDView = null;
		private String strOldText = "";
		private int mIndexHashMap;
		
		public AddressTextWatcher(AutoCompleteTextView _EDView, int _iIndexHasMap) {
			mEDView = _EDView;
			mIndexHashMap = _iIndexHasMap;
		}
		
		/**
		 * Drops a trailing half-typed word unless the last ";" segment is already a picked name:
		 * "Team A; Bo" with no pick "Bo" is recorded as "Team A; ".
		 */
		@Override
		public void beforeTextChanged(CharSequence s, int start,
				int count, int after) {
			int iIndexStart = s.toString().lastIndexOf(" ");
			boolean bFound = false;
			String [] straOrg = s.toString().split(";");
			if(m_hmSelectedAddress.get(mIndexHashMap)!=null) {
				for(SimpleAddress sa:m_hmSelectedAddress.get(mIndexHashMap)) {
					if(sa.Name.replaceAll(" ", "").equalsIgnoreCase(straOrg[straOrg.length-1].replaceAll(" ", ""))) {
						bFound = true;
						break;
					}
				}				
			}
			if(iIndexStart>0
				&& s.toString().lastIndexOf(";")<iIndexStart
				&& s.toString().substring(iIndexStart+1).length()>0
				&& !bFound
				) {
				strOldText = ""+s.subSequence(0, iIndexStart+1);		
			}
			else {
				strOldText = s.toString();
			}
		}

		/**
		 * Deleting text inside a picked name removes the whole name. Example: picks "Team A" and
		 * "Team B"; backspace on "Team A; Team B " compares "Team A; Team B " with "Team A; Team
		 * ", removes pick "Team B" and rewrites the field as "Team A " in bold blue.
		 */
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			if(m_hmSelectedAddress.get(mIndexHashMap)==null)
				m_hmSelectedAddress.put(mIndexHashMap, new ArrayList<SimpleAddress>());
			String strNewString = mEDView.getText().toString();
			{	
				int iIndexStart = strNewString.lastIndexOf(" ");
				if(iIndexStart>0) {
					if(strNewString.lastIndexOf(";")<iIndexStart) {
						if(strNewString.substring(iIndexStart+1).length()>0) {
							strNewString = ""+strNewString.subSequence(0, iIndexStart+1);		
						}
					}
				}
			}
			
			// The shrink branch runs only while picks exist; with an empty pick list, deletions
			// are left as typed.
			if(strOldText.length()>strNewString.length() && m_hmSelectedAddress.get(mIndexHashMap).size()>0) {
				String [] aOldStringArray = strOldText.split(";");
				String [] aNewStringArray = strNewString.toString().split(";");
				if(aOldStringArray.length == aNewStringArray.length) {
					String strReturn = "";
					for(int i = 0; i < aOldStringArray.length; i++ ) {
						// Equal segments are kept as they are; only the segment that changed is
						// checked against the picks.
						if(TextUtils.equals(aOldStringArray[i], aNewStringArray[i])){ 
							if(i<aOldStringArray.length-1)
								strReturn += aOldStringArray[i]+"; ";
							else
								strReturn += aOldStringArray[i];
						}
						else {
							if(m_hmSelectedAddress.get(mIndexHashMap)!=null) {
								if(m_hmSelectedAddress.get(mIndexHashMap).size()>0) {
									boolean bFound = false;
									for(int j = 0; j < m_hmSelectedAddress.get(mIndexHashMap).size(); j++) {
										if(m_hmSelectedAddress.get(mIndexHashMap).get(j)!=null&&aOldStringArray[i]!=null&& m_hmSelectedAddress.get(mIndexHashMap).get(j).Name.replaceAll(" ", "").equalsIgnoreCase(aOldStringArray[i].replaceAll(" ", ""))) {
											m_hmSelectedAddress.get(mIndexHashMap).remove(j);
											bFound = true;
											break;
										}
									}
									if(bFound&&(m_hmSelectedAddress.get(mIndexHashMap).size()==0)) {
										strReturn = "";
										strOldText = "";
										((ContactSuggestionAdapter)mEDView.getAdapter()).strOldUserList ="";
									}
									else if(!bFound&&m_hmSelectedAddress.get(mIndexHashMap).size()==0)
										strReturn += aNewStringArray[i];
								}
							}
						}
					}
					// Strips a trailing "; " or "; x" left by the rebuild, so that the field ends
					// with a name and then the single space added below.
					if(strReturn.lastIndexOf(";")>0) {
						if(strReturn.lastIndexOf(";")>=strReturn.length()-2) {
							strReturn = strReturn.substring(0, strReturn.length()-2);
						}
					}
					if(strReturn.lastIndexOf("; ")>0) {
						if(strReturn.lastIndexOf("; ")>=strReturn.length()-3) {
							strReturn = strReturn.substring(0, strReturn.length()-3);
						}
					}
					
					// An empty result or an emptied pick list resets everything, so the next
					// suggestion starts without earlier text.
					if(TextUtils.isEmpty(strReturn)||m_hmSelectedAddress.get(mIndexHashMap).size()==0) {
						m_hmSelectedAddress.get(mIndexHashMap).clear();
						strOldText = "";
						((ContactSuggestionAdapter)mEDView.getAdapter()).strOldUserList ="";
					}
					strReturn = strReturn.replaceAll(";;", ";").replaceAll("; ;", ";").replaceAll("  ", " ");
					if(strReturn.indexOf(";")==0)
						strReturn = strReturn.substring(1);
					if(strReturn.lastIndexOf(" ")!=strReturn.length()-1)
						strReturn += " ";
					final String strFinalReturn = strReturn;
					// Posted so that the field is rewritten after the current text change
					// completes, not during it.
					mEDView.post(new Runnable() {
						
						@Override
						public void run() {
							Spannable sb = new SpannableString(strFinalReturn);
							sb.setSpan(new StyleSpan(Typeface.BOLD), 0, strFinalReturn.length(),
									Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
							sb.setSpan(new ForegroundColorSpan(Color.BLUE), 0,
									strFinalReturn.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
							((ContactSuggestionAdapter)mEDView.getAdapter()).strOldUserList = strFinalReturn;
							mEDView.setText(sb);
							mEDView.setSelection(mEDView.getText().toString().length());
						}
					});
				}
				else if(aOldStringArray.length<aNewStringArray.length&&strOldText.length()<strNewString.length()&&(strOldText.lastIndexOf(";")==strOldText.length()-1)||(strOldText.length()>=2&&strOldText.lastIndexOf(";")==strOldText.length()-2)) {
					// When a new ";" segment appears, each non-blank segment not yet picked
					// becomes a SimpleAddress whose name and address are the typed text, inserted
					// at its segment index, so that filterAddresses passes it through unchanged.
					for(int i = 0; i < aNewStringArray.length; i++ ) {
						if(aNewStringArray[i]==null||TextUtils.isEmpty(aNewStringArray[i].replaceAll(" ", "")))
							continue;
						else {
							boolean bFound = false;
							if(m_hmSelectedAddress.get(mIndexHashMap)!=null) {
								if(m_hmSelectedAddress.get(mIndexHashMap).size()>0) {
									for(int j = 0; j < m_hmSelectedAddress.get(mIndexHashMap).size(); j++) {
										if(m_hmSelectedAddress.get(mIndexHashMap).get(j)!=null&&aNewStringArray[i]!=null&& m_hmSelectedAddress.get(mIndexHashMap).get(j).Name.replaceAll(" ", "").equalsIgnoreCase(aNewStringArray[i].replaceAll(" ", ""))) {
											bFound = true;
											break;
										}
									}
								}
							}
							if(!bFound) {
								SimpleAddress sa = new SimpleAddress();
								sa.Name = aNewStringArray[i];
								sa.Address = aNewStringArray[i];
								m_hmSelectedAddress.get(mIndexHashMap).add(i,sa);
							}
						}
					}
				}
			}
			else if(strOldText.length()<strNewString.length()&&(strOldText.lastIndexOf(";")==strOldText.length()-1)||(strOldText.length()>=2&&strOldText.lastIndexOf(";")==strOldText.length()-2)) {
				// Because && binds tighter than ||, this branch runs when the text grew and the
				// old text ended in ";", or whenever the old text's last ";" is second to last;
				// typed segments from the old text are then added as picks in the same way.
				String [] aOldStringArray = strOldText.split(";");
				for(int i = 0; i < aOldStringArray.length; i++ ) {
					if(aOldStringArray[i]==null||TextUtils.isEmpty(aOldStringArray[i].replaceAll(" ", "")))
						continue;
					else {
						boolean bFound = false;
						if(m_hmSelectedAddress.get(mIndexHashMap)!=null) {
							if(m_hmSelectedAddress.get(mIndexHashMap).size()>0) {
								for(int j = 0; j < m_hmSelectedAddress.get(mIndexHashMap).size(); j++) {
									if(m_hmSelectedAddress.get(mIndexHashMap).get(j)!=null&&aOldStringArray[i]!=null&& m_hmSelectedAddress.get(mIndexHashMap).get(j).Name.replaceAll(" ", "").equalsIgnoreCase(aOldStringArray[i].replaceAll(" ", ""))) {
										bFound = true;
										break;
									}
								}
							}
						}
						if(!bFound) {
							SimpleAddress sa = new SimpleAddress();
							sa.Name = aOldStringArray[i];
							sa.Address = aOldStringArray[i];
							m_hmSelectedAddress.get(mIndexHashMap).add(i,sa);
						}
					}
				}
			}
		}

		@Override
		public void afterTextChanged(Editable s) {
			{
				// Collapses ";;" and "; ;" left by edits. Setting the text fires the watchers
				// again, and the second pass finds nothing to change, so the loop ends.
				String str = s.toString().replaceAll(";;", ";").replaceAll("; ;", ";");
				if(!TextUtils.equals(str, s.toString())) {
					mEDView.setText(str);
				}
			}
			// An empty pick list also clears the stored old text and the adapter's prefix, so that
			// the next suggestion starts from a clean field.
			if(m_hmSelectedAddress.get(mIndexHashMap)!=null) {
				if(m_hmSelectedAddress.get(mIndexHashMap).size()==0) {
					strOldText = "";
					((ContactSuggestionAdapter)mEDView.getAdapter()).strOldUserList ="";
				}
			}
			
		}

	}
}
