/*
 * Shows one chat screen: either the comments attached to a stored message, or a standalone team
 * chat that may not have a conversation yet. onCreate picks the layout from the conversation ID
 * extra, loads the message from the database and starts ChatService, while setLiveComments
 * rebuilds every row from the conversation held by David.mChatHolder. Five broadcast receivers,
 * registered in onCreate and unregistered in onDestroy, reload rows, show error dialogs or update
 * the conversation ID. The send button either starts a new chat under a random local ID or sends
 * into the existing conversation. m_nSRPos is shared by most methods: when it is at least 0,
 * conversations are looked up by the message's job ID; otherwise they are looked up by
 * m_nConversationId.
 */
package com.Renrivo.android.david;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.Renrivo.android.Helpers.DBOperations;
import com.Renrivo.android.Helpers.FontFitTextView;
import com.Renrivo.android.Helpers.Logger;
import com.Renrivo.android.Helpers.StaticMethods;
import com.Renrivo.android.Helpers.StaticMethodsLocal;
import com.Renrivo.android.MessageDialog.MessageDialogActivity;
import com.Renrivo.android.ReturnObjects.RO;
import com.Renrivo.android.ReturnObjects.ROError;
import com.Renrivo.android.basis.Message;
import com.Renrivo.android.basis.Settings;
import com.Renrivo.android.chat.ChatConversation;
import com.Renrivo.android.chat.ChatConversationItem;
import com.Renrivo.android.chat.ChatService;
import com.Renrivo.android.chat.ChatUser;
import com.google.analytics.tracking.android.EasyTracker;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

/**
 * All screen state lives in instance fields that onCreate fills, and most helpers read them
 * without checks. The inflater, content container, settings and database fields must therefore be
 * assigned before any helper runs.
 */
public class LiveCommentView extends Activity
{
	/** Defaultwert wenn keine ConversationId uebergeben wird. */
	private static final int NO_CONVERSATION_ID = -1;
	
	/** LayoutInflater */
	private LayoutInflater m_layoutInflater     = null;
	/** Settings */
	private Settings       m_settings           = null;
	
	/** Aktuelle Bildschirmorientierung. */
	private Display m_Display = null;
	
	/** Wird benoetigt um die System Parameter<br/>
	 * auswerten zu koennen.
	 */
	private WindowManager m_WindowManager = null;
	
	/* XML-Controls */
	// STANDARD
	private TextView        m_tvSender              = null;
	/**
	 * These row views are reassigned by every fillLiveComment call, so after a refresh they refer
	 * only to the views of the last row added.
	 */
	private TextView        m_tvContent             = null;
	private TextView        m_tvSendDate            = null;
	private ImageView       m_ivChatUserPicture     = null;
	
	//Wird gebraucht um den Bildschirm mit der Tastatur hochschieben zu
	//koennen
	private RelativeLayout  m_vEMPTY = null;
	
	// TOP_BAR
	private FontFitTextView m_fftvLiveCommentTitle     = null;
	/**
	 * Holds the other participants' names joined with ", ". It is filled either from the chat
	 * users or from the senders of the conversation items.
	 */
	private FontFitTextView m_fftvLiveCommentReceivers = null;

	/**
	 * This invisible overlay button takes the click for the switch icon below it. Both are shown
	 * only when the screen was not opened from the mail view and a message position was passed.
	 */
	private Button m_bttnSwitchToMessage            = null;

	/**
	 * Its visibility is always set together with m_bttnSwitchToMessage.
	 */
	private ImageView m_ivSwitchToMessage            = null;
	
	/**
	 * Only closes this screen. No result is set for the caller.
	 */
	private Button m_bttnBack                       = null;

	// INPUT_CONTAINER
	private Button   m_bttnSendNewLiveComment     = null;
	/**
	 * InputMessageChangeListener enables the send button exactly while this field holds at least
	 * one character.
	 */
	private EditText m_etInputNewLiveComment      = null;
	private LinearLayout m_llLiveCommentContent         = null;
	/**
	 * The keyboard listener and scrollDown scroll this container to show the newest row.
	 */
	private ScrollView m_svLiveCommentContentContainer     = null;

	/**
	 * Created when the field is initialised, so it already exists when onCreate attaches it to the
	 * input field.
	 */
	private InputMessageChangeListener m_InputMessageChangeListener = new InputMessageChangeListener();
	/** Zugriffe auf die Datenbasis */
	private DBOperations         m_dbOperations = null;
	
	// Neue Nachricht angekommen
	private NewLiveCommentBroadcastReceiver      m_LiveCommentBroadcastReceiver        = null;
	/**
	 * Each receiver field keeps the instance returned by registration, because onDestroy needs
	 * that same instance to unregister it.
	 */
	private ConnectionErrorBroadcastReceiver     m_ConnectionErrorBroadcastReceiver    = null;
	private LoadingNotDoneBroadcastReceiver      m_LoadingNotDoneBroadcastReceiver     = null;
	private NewChatStartedBroadcastReceiver      m_NewChatStartedBroadcastReceiver     = null;
	private RestartChatBroadcastReceiver         m_RestartChatBroadcastReceiver        = null;
	                                          //Aktuelle Nachricht aus der Datenbasis
	private Message                              m_currentMessage                      = null;
	                                          //Rueckgabeobjekt beim Laden der Nachricht
	private RO<Message>                      m_roMessage                 = null;
	                                          //Position der aktuellen Nachricht
	private int                              m_nSRPos                    = 0;
	                                          //Identifikation in der Datenbasis
	private String                           m_strFromPath               = "";
	/** In
	 *        {@link com.Renrivo.android.basis.Message#jobID}
	 * wird die JobID der aktuellen Nachricht gespeichert */
	private int                              m_nCurrentJobID             = -1;
	/** Gesamter Chat zu einer Nachricht */
	private ChatConversation                 m_chatConversation          = null;
	
	/**
	 * Title and text for the dialog started by showMessageAndFinishActivity. The show methods and
	 * the connection error receiver set both fields just before calling it.
	 */
	private String m_strDSTitle = "";
	private String m_strDSMessage = "";
	
	/**
	 * Cache of address-book pictures, keyed by sender name. A null value means the lookup already
	 * ran and found nothing, so isUserAlreadyInHashMap still stops the lookup from being repeated.
	 */
	private HashMap<String, Bitmap> m_hmUserImages = null; 
	/**
	 * Becomes true once any picture is found. After that, rows for senders without a picture get
	 * the default photo; until then, every row hides its picture view.
	 */
	private boolean m_fHasPictures = false;
	
	/** ConversationId (-2 fuer einen neuen Chat, -1 wenn keine uebergeben wurde) */
	private int m_nConversationId = NO_CONVERSATION_ID;
	
	/** BackgroundColor */
	private int m_nBackgroundColorResourceId = 0;
	
	/** LocalId fuer einen neuen Chat */
	private int m_nLocalId = -1;
	/** Liste mit den ausgewaehlten ChatUserIds fuer einen neuen Chat oder eine neue Gruppe */
	private int[] m_naChatUserIdsForNewChat = null;
	
	/** Wird an die Zwischenablage uebergeben */
	private String m_strCopyText = "";
	
	/** Wartecursor */
	private ProgressBar m_pbWaitCursor = null;
	
	/**
	 * True when the team chat layout was chosen. The keyboard listener then scrolls the content to
	 * the bottom whenever the placeholder row is shown again.
	 */
	private boolean m_bIsTeamChat = false;
	/** Bildschirm hat sich geaendert: TRUE */
	private boolean m_bConfigurationsChanged = false;

	/**
	 * Counts this screen as active for the application and starts Analytics tracking.
	 */
	@Override
	public void onStart()
	{
		super.onStart();

		David.addActivity();

		// Google Analytics 
		EasyTracker.getInstance().activityStart(this);
		
		// Fallback: after 15 seconds the wait cursor is hidden if it is still visible. Posting on
		// the input field runs the check on the UI thread.
		m_etInputNewLiveComment.postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				if(m_pbWaitCursor != null && m_pbWaitCursor.getVisibility() == View.VISIBLE)
				{
					Logger.e("Zeile 127");
					m_pbWaitCursor.setVisibility(View.GONE);
				}
			}
		}, 15000);
	}

	/**
	 * Undoes the counting and tracking done in onStart. The log line records whether the
	 * application still counts as in the foreground afterwards.
	 */
	@Override
	public void onStop()
	{
		super.onStop();

		David.removeActivity();

		Logger.e("APPLICATION IN FOREGROUND: " + David.isAppInForeground());
		
		// Google Analytics 
		EasyTracker.getInstance().activityStop(this);
	}
	
	/** Wird beim Starten der Activity aufgerufen. */
	@Override
	protected void onCreate(Bundle _savedInstanceState)
	{
		// Reads the intent extras, chooses the layout, wires the controls, registers the receivers
		// and opens the database. Then it either shows the team chat, or loads the message and
		// starts ChatService for it. Most steps depend on fields assigned earlier in this method.
		Logger.enter();
		super.onCreate(_savedInstanceState);
		//Fenster Features setzen
		StaticMethodsLocal.setWindowFeatures(this);
		// Window features must be requested before setContentView. Android throws an exception if
		// this is done after the content has been set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);//Keine TitleBar

		Intent startIntent = getIntent();
		
		//Ersetzt das XML immer wenn ein Team Chat uebergeben ist
		m_nConversationId = startIntent.getIntExtra("INTENT_EXTRA_LIVE_COMMENT_CONVERSATION_ID", NO_CONVERSATION_ID);
		// An existing conversation (ID 0 or higher) or a new chat (-2) gets the team chat layout.
		// A missing extra gives -1 and the message layout; for example, no extra means -1, so
		// live_comment_view is used and m_bIsTeamChat stays false.
		if(m_nConversationId >= 0 || m_nConversationId == -2)
		{
			setContentView(R.layout.team_chat_view);
			m_bIsTeamChat = true;
			// The team layout's wait cursor is hidden after 5 seconds whatever else happens. This
			// same field is looked up again further down for both layouts.
			m_pbWaitCursor = (ProgressBar) findViewById(R.id.pbWaitCursor);
			if(m_pbWaitCursor != null)
			{
				m_pbWaitCursor.postDelayed(new Runnable()
				{
					@Override
					public void run()
					{
						m_pbWaitCursor.setVisibility(View.GONE);
					}
				}, 5000);
			}
		}
		else
		{
			setContentView(R.layout.live_comment_view);
			m_bIsTeamChat = false;
		}

		// Hierueber wird die Bildschirmorientierung verifiziert
		m_WindowManager = (WindowManager)getSystemService(WINDOW_SERVICE);
		m_Display = m_WindowManager.getDefaultDisplay();
		
		// Detects the soft keyboard by comparing the visible window frame with the full height of
		// the decor view on every layout pass.
		final View activityRootView = getWindow().getDecorView();
	    activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
		{
	        @Override
	        public void onGlobalLayout()
	        {
	            Rect r = new Rect();
	            //r will be populated with the coordinates of your view that area still visible.
	            activityRootView.getWindowVisibleDisplayFrame(r);

	            // Example: root height 1000 px and visible frame 950 px gives 0.95, so the
	            // keyboard counts as hidden. A visible frame of 500 px gives 0.5, so it counts as
	            // shown.
	            int heightDiff = r.bottom - r.top;
	            int hight = activityRootView.getHeight();
	            boolean hide;
	            if( ((double)heightDiff/hight) > 0.8)
	            { // mehr als 80% sichtbar: die Tastatur ist ausgeblendet
	            	hide = true;
	            }
	            else
	            {
	            	hide = false;
	            }
	            Logger.e("Keyborde hide=? " + hide);
	            if (hide)
	            {
	            	// Hiding the placeholder rather than removing it keeps it ready for the next
	            	// time the keyboard appears.
	            	if(m_vEMPTY != null)
	            		m_vEMPTY.setVisibility(View.GONE);
	            }
	            else
	            {
	            	// The placeholder row is inflated the first time the keyboard appears and is
	            	// appended after the last comment so the content can be pushed up. Layout
	            	// passes only happen after onCreate has assigned the inflater and the content
	            	// container.
	            	if(m_vEMPTY == null)
	            	{
	            		m_vEMPTY = (RelativeLayout)m_layoutInflater.inflate(R.layout.live_comment_content_row_empty, m_llLiveCommentContent, false);
						m_llLiveCommentContent.addView(m_vEMPTY);
	            	}
	            	else
	            	{
	            		m_vEMPTY.setVisibility(View.VISIBLE);
	    				// setLiveComments removes all rows, the placeholder included, so the
	    				// placeholder is appended again if it is no longer a child.
	    				if(m_llLiveCommentContent.indexOfChild(m_vEMPTY)<0)
	    					m_llLiveCommentContent.addView(m_vEMPTY);
	    				
	    				if(m_bIsTeamChat)
	    				{
	    					// Scrolling to the full content height keeps the newest comments
	    					// visible above the keyboard in the team chat.
	    					m_svLiveCommentContentContainer.scrollTo(0, m_llLiveCommentContent.getHeight());
	    				}
	            	}
	            }
	        }
	    });
		
		//Aktuelle Einstellungen holen.
		m_settings = StaticMethodsLocal.getGlobalSettings();
		
		// Vom aufrufenden Fenster wird uebergeben in welcher Ansicht sich dieses befindet.
		globals.eLiveCommentSources eLiveCommentSource =
			globals.eLiveCommentSources.values()[startIntent.getIntExtra("INTENT_EXTRA_LIVE_COMMENT_SOURCE", globals.eLiveCommentSources.MAIL_VIEW.ordinal())];
		// Position der aktuellen Nachricht
		m_nSRPos = startIntent.getIntExtra("CurrentMessageSRPos", -1);
		// Nachricht in der DB
		String strFileName = null;
		// The source defaults to the mail view's ordinal, and the position defaults to -1, which
		// means no message. A file name, when given, is preferred over the position in getMessage.
		if(startIntent.hasExtra("CurrentMessageFileName"))
			strFileName = startIntent.getStringExtra("CurrentMessageFileName");
		
		// Zur Nachrichtenanzeige umschalten
		m_ivSwitchToMessage = (ImageView) findViewById(R.id.ivLiveCommentTopBarSwitchToEmail);
		// The overlay button sits over the switch icon and takes the click for it.
		m_bttnSwitchToMessage = (Button) findViewById(R.id.bttnLiveCommentTopBarTopRightOverlay);
		m_bttnSwitchToMessage.setOnClickListener(new SwitchToMessageOnClickListener());
		
		// Waitcursor initialisieren
		m_pbWaitCursor = (ProgressBar) findViewById(R.id.pbWaitCursor);
		
		// nur anzeigen wenn nicht aus der Mailansicht aufgerufen und eine Nachricht vorhanden ist
		if(eLiveCommentSource != globals.eLiveCommentSources.MAIL_VIEW && m_nSRPos >= 0)
		{
			// Example: opened from a list view with position 3, the switch is shown. Opened from
			// the mail view, or with position -1, it is invisible and disabled.
			m_bttnSwitchToMessage.setVisibility(View.VISIBLE);
			m_bttnSwitchToMessage.setEnabled(true);
			m_ivSwitchToMessage.setVisibility(View.VISIBLE);
		}
		else
		{
			m_bttnSwitchToMessage.setVisibility(View.INVISIBLE);
			m_bttnSwitchToMessage.setEnabled(false);
			m_ivSwitchToMessage.setVisibility(View.INVISIBLE);
		}
		//STANDART_INPUT_CONTAINER
		m_bttnSendNewLiveComment    = (Button)findViewById(R.id.bttnLiveCommentInputContainerSendMessage);

		m_bttnSendNewLiveComment.setOnClickListener(new SendNewLiveCommentOnClickListener());
		// Stays disabled until the input field's TextWatcher sees text.
		m_bttnSendNewLiveComment.setEnabled(false);

		// A setting of "eng" in any letter case gives the English label; any other value gives the
		// German one.
		if(m_settings.language.equalsIgnoreCase("eng"))
			m_bttnSendNewLiveComment.setText("Send");
		else
			m_bttnSendNewLiveComment.setText("Senden");

		m_etInputNewLiveComment     = (EditText)findViewById(R.id.etLiveCommentInputContainerMessageInput);

		m_etInputNewLiveComment.addTextChangedListener(m_InputMessageChangeListener);
	
		//STANDART_TOP_BAR
		m_fftvLiveCommentTitle     = (FontFitTextView)findViewById(R.id.fftvLiveCommentTopBarTitle);
		m_fftvLiveCommentReceivers = (FontFitTextView)findViewById(R.id.fftvLiveCommentTopBarReceivers);

		// Zurueck zum Aufrufenden fenster
		m_bttnBack       = (Button)findViewById(R.id.bttnLiveCommentTopBarTopLeftOverlay);

		m_bttnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Logger.enter("m_bttnBack.onClick()");
				finish();
			}
		});
		
		// The new-chat-started receiver replaces m_nConversationId with the ID from its broadcast,
		// which turns a new chat (-2) into an existing one.
		m_NewChatStartedBroadcastReceiver = StaticMethods.registerBroadcastReceiver(this, "com.Renrivo.android.david.BroadcastMessages.BM_NEW_CHAT_STARTED", new NewChatStartedBroadcastReceiver());

		// Content Container fuer das Scrollen vorbereiten
		m_llLiveCommentContent          = (LinearLayout)findViewById(R.id.llLiveCommentContentContainer);    
		// setLiveComments and fillLiveComment use the inflater and content container, so both are
		// assigned here, before setLiveComments is called below.
		m_layoutInflater                = getLayoutInflater();
		m_svLiveCommentContentContainer = (ScrollView)findViewById(R.id.svLiveCommentContainer);

		// Applies the project's over-scroll setting to the content container.
		StaticMethods.setOverScrollMode(m_svLiveCommentContentContainer);

		// Auf neue empfangene LiveComments hoeren 
		m_LiveCommentBroadcastReceiver        = StaticMethods.registerBroadcastReceiver(this, "com.Renrivo.android.david.BroadcastMessages.BM_NEW_LIVE_COMMENT", new NewLiveCommentBroadcastReceiver());
		m_ConnectionErrorBroadcastReceiver    = StaticMethods.registerBroadcastReceiver(this, "com.Renrivo.android.david.BroadcastMessages.BM_CONNECTION_ERROR", new ConnectionErrorBroadcastReceiver());
		m_LoadingNotDoneBroadcastReceiver     = StaticMethods.registerBroadcastReceiver(this, "com.Renrivo.android.david.BroadcastMessages.BM_LOADING_NOT_DONE", new LoadingNotDoneBroadcastReceiver());
		m_RestartChatBroadcastReceiver        = StaticMethods.registerBroadcastReceiver(this, "com.Renrivo.android.david.BroadcastMessages.BM_RESTART_CHAT", new RestartChatBroadcastReceiver());

		// Datenbasis oeffnen
		m_dbOperations  = new DBOperations();    
		// The database opened here is used later by getMessage, getChatUsers, setLiveComments and
		// the send listener.
		m_dbOperations.openDb();
		
		//Liste mit Bildern der Nutzer
		m_hmUserImages = new HashMap<String, Bitmap>();

		// Keine Nachricht uebergeben: TeamChat
		if(m_nSRPos < 0)
		{
			// getColor returns the resolved colour value rather than the resource ID. That value
			// is used for the container here and for every row background in fillLiveComment.
			m_nBackgroundColorResourceId = getResources().getColor(R.color.fully_white);
			m_svLiveCommentContentContainer.setBackgroundColor(m_nBackgroundColorResourceId);
			
			m_fftvLiveCommentTitle.setText("TeamChat");

			// LiveComments holen wenn welche vorhanden sind
			setLiveComments(true);
		}
		else
		{
			/*
			*	Die Nachricht, zu der der Chat gehoert, wird aus der
			*	Datenbasis geladen. Falls dies nicht moeglich ist,
			*	wird ein Fehler geloggt.
			*/
			this.m_nBackgroundColorResourceId = getResources().getColor(R.color.LiveCommentBackground);
			m_svLiveCommentContentContainer.setBackgroundColor(m_nBackgroundColorResourceId);

			// The from-path is part of the database lookup for the message and is passed back when
			// switching to the message view.
			if(startIntent.hasExtra("INTENT_EXTRA_NAME_FROM_PATH"))
				this.m_strFromPath = startIntent.getStringExtra("INTENT_EXTRA_NAME_FROM_PATH");

			// Oeffnet die Nachricht aus der Datenbasis.
			RO<Message> roMessage = getMessage(strFileName);

			// Only a result that is both ok and has a message continues. Otherwise the error is
			// logged and the screen stays empty apart from the top bar.
			if(roMessage.ok && roMessage.getObject() != null)
			{
				m_currentMessage = roMessage.getObject();
				// The position stored in the loaded message replaces the one from the intent.
				m_nSRPos = m_currentMessage.tMinSRValues.SRPos;
				// Messages of doctype 7 get the title "SMS"; every other doctype shows the message
				// subject.
				if(m_currentMessage.tMinSRValues.getDoctype() == 7)
					m_fftvLiveCommentTitle.setText("SMS");
				else
					m_fftvLiveCommentTitle.setText(m_currentMessage.subject);
				
				m_nCurrentJobID = m_currentMessage.jobID;
				
				// A message not yet marked as a live comment shows only its participants here. Its
				// rows are filled once a new-live-comment broadcast for its conversation reaches
				// this screen.
				if(!m_currentMessage.isLiveComment())
				{
					// Teilnehmer der Konversation anzeigen
					ArrayList<ChatUser> alChatUsers = getChatUsers();
					String strUserNames = "";
					// The names are joined with ", " between them. Example: participants X and Y
					// give "X, Y".
					for(int i = 0; i < alChatUsers.size(); i++)
					{
						if(i > 0)
							strUserNames += ", ";

						strUserNames += alChatUsers.get(i).getmName();
					}
					m_fftvLiveCommentReceivers.setText(strUserNames);
				}
				else
				{
					setLiveComments(true);
				}

				//ChatService mit der aktuellen Nachricht starten
				ChatService.startChatWithEntry(this, m_currentMessage);
			}
			else
			{
				// Nothing else is shown, and the screen stays open without content.
				Logger.e("Fehler beim Laden der Nachricht aus der Datenbasis!");
			}
		}
	}
	
	
	/**
	 * onConfigurationChanged.
	 * Passt die Hoehe des Platzhalters an die Bildschirmorientierung an.
	 * */
	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		// Marks the screen as changed so the next setLiveComments call skips the new-chat branch,
		// which would read and clear the chat user selection a second time. It also resizes the
		// placeholder row for the new orientation.
		super.onConfigurationChanged(newConfig);

		m_bConfigurationsChanged = true;
		// A rotation value above 0 means the display is turned from its natural orientation and
		// gets the 205 dp placeholder; the natural orientation gets 265 dp.
		if( m_Display.getOrientation() > 0)
		{
			if(m_vEMPTY != null)
				m_vEMPTY.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, (int) convertDpToPixel(205, this)));
		}
		else
		{
			if(m_vEMPTY != null)
				m_vEMPTY.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, (int) convertDpToPixel(265, this)));
		}
	}
	
	/**
	 * Fills the picture cache for the conversation participants plus the own user, but only for
	 * users who have sent at least one item. It needs setChatConversation to find a conversation,
	 * because m_chatConversation's items are read without a null check; setLiveComments calls it
	 * only in that case.
	 */
	private void setImagesFromChatUsersList()
	{
		Logger.enter();
		// getDimension returns pixels for the current density; the cast drops the fraction.
		int nPictrueMaxEdgeLengthInDip = (int) getResources().getDimension(R.dimen.live_comments_picture_edge_length);
		ArrayList<ChatUser> alChatUsers = getChatUsers();
		// The own user is appended so that rows with the user's own messages can show a picture
		// too.
		ChatUser cuSelf = new ChatUser();
		cuSelf.setmUID(David.m_settings.ownChatUserId);
		cuSelf.setmName(David.mChatHolder.getChatUserNameFromID(cuSelf.getmUID()));
		
		alChatUsers.add(cuSelf);
		
		//Die Conversation mit den Einzelnachrichten wird gebraucht, um nur fuer
		//Nutzer mit Nachrichten ein Bild zu holen.
		setChatConversation();

		for(ChatUser cu : alChatUsers)
		{
			for(ChatConversationItem cvi : m_chatConversation.mConversationItems)
			{
				if(cvi.getMdwSenderId() == cu.getmUID())
				{
					String strUserName = cu.getmName();
					// The first item from this user triggers at most one lookup, and the break
					// skips the rest of that user's items.
					if(!isUserAlreadyInHashMap(strUserName))
					{
						Bitmap bmTemp = StaticMethods.getPersonFromAddressBook(this, strUserName, nPictrueMaxEdgeLengthInDip);
						if(bmTemp == null)
							bmTemp = StaticMethods.getPersonFromAddressBook(this, strUserName.replace("-", " "), nPictrueMaxEdgeLengthInDip);
						if(bmTemp == null)
						{
							//kein Bild vorhanden, dann den Nutzer leer in die HashMap
							m_hmUserImages.put(strUserName, null);
						}
						else
						{
							//Personenbild zum Nutzer gefunden
							m_hmUserImages.put(strUserName, bmTemp);
							// A single found picture is enough to switch every row to showing a
							// picture view.
							m_fHasPictures = true;
						}
						Logger.d("User: " +strUserName+ " wurde der HashMap hinzugefuegt!");
						break;
					}
					else
					{
						Logger.e("User " +strUserName+ " bereits in der HashMap vorhanden!");
						break;
					}
				}
			}
		}
	}
	
	
	/**
	 * Uses containsKey, so a name stored with a null picture also counts as present.
	 */
	private boolean isUserAlreadyInHashMap(String _strUserName)
	{
		return m_hmUserImages.containsKey(_strUserName);
	}
	
	/* Holt alle LiveComments und setzten diese
	 * 
	 * @param _fCalledFromOnCreate Wenn ueber OnCreate true, sonst false bei Broadcast
	 */

	private void setLiveComments(boolean _fCalledFromOnCreate)
	{
		// Rebuilds the content from scratch. For a new chat (-2), when no configuration change is
		// pending, it takes the marked chat users as recipients. Otherwise it loads the
		// conversation and adds one row per item, first filling the picture cache and the
		// receivers title. The argument only decides whether a missing conversation shows a dialog
		// and whether scrolling is delayed.
		Logger.enter();
		// Every call starts from an empty container, so rows are never duplicated; the keyboard
		// placeholder is removed as well.
		m_llLiveCommentContent.removeAllViews();
		
		Logger.e("!!!! Config Changed: " + m_bConfigurationsChanged);
		// Example: a new chat opened for the first time takes this branch. After a configuration
		// change the else branch runs once and clears the flag again.
		if(m_nConversationId == -2 && !m_bConfigurationsChanged)
		{
			/*
			 * Hier wird ein neuer Chat aufgemacht, fuer den noch keine ConversationId existiert.
			 * Die Empfaenger sind die in der Datenbank markierten ChatUser.
			 */
			
			Logger.d("Ein neuer Chat soll aufgemacht werden!");
			//Alle die markiert sind, sollen an den neuen chat/broadcast(N-Nachricht) gehen!
			m_naChatUserIdsForNewChat = m_dbOperations.getSelectedChatUsers(m_settings.siteId, m_settings.ID);
			//Jetzt sollen die anderen frei sein!
			m_dbOperations.unselectAllChatUsers(m_settings.siteId, m_settings.ID);
			// Runs after the selection was read into m_naChatUserIdsForNewChat and cleared in the
			// database; getChatUsers uses that array for new chats.
			setReceiversTitleByChatUsers();
		}
		else /* kein neuer Chat aber vorhanden */
		{
			// Resetting here means the flag only suppresses the new-chat branch for a single call.
			m_bConfigurationsChanged = false;
			
			int nPictrueMaxEdgeLengthInDip = (int) getResources().getDimension(R.dimen.live_comments_picture_edge_length);
			
			// Replaces m_chatConversation on every refresh, so rows always come from the chat
			// holder's current object.
			setChatConversation();
	
			// Called from onCreate for a message (position 0 or higher), a missing conversation
			// shows nothing, since it may still arrive. Team chats and broadcast refreshes show
			// the not-ready dialog instead.
			if(m_chatConversation == null)
			{
				/*	
				 *  Es sind noch nicht alle notwendigen Daten verfuegbar.
				 */
				if( !_fCalledFromOnCreate || m_nSRPos < 0)
				{
					showLoadingNotDoneMessage();
				}
			}
			else
			{
				//Conversation ist vorhanden, es muss nun die Conversation Items, wenn vorhanden angezeigt werden.
				synchronized (m_chatConversation.mConversationItems)
				{
					// The item loop runs while holding the item list's monitor, which excludes
					// only code that locks the same list. With no chat users in the database,
					// names come from the items; with chat users, names are resolved through the
					// chat holder.
					if(m_dbOperations.getChatUsersCount(m_settings.siteId, m_settings.ID) <= 0)
					{
						if(m_chatConversation.mConversationItems == null
							|| m_chatConversation.mConversationItems.size() == 0)
						{
							/*	
							 *  Es sind noch nicht alle notwendigen Daten verfuegbar.
							 */
							showLoadingNotDoneMessage();
						}
						else
						{
							//Wenn keine Chatusers vorhanden sind, dann die Conversation Items holen
							String strReceivers = "";
							ArrayList<String> alReceiverNames = new ArrayList<String>();
							// In this branch each row uses the sender name stored in the item, and
							// the same name is the key of the picture cache.
							if(m_chatConversation.mConversationItems != null && m_chatConversation.mConversationItems.size() != 0)
							{
								for(ChatConversationItem cci : m_chatConversation.mConversationItems)
								{
									String strUserName = cci.getmSenderName();
									//Wenn der aktuelle User nicht in der Hashmap vorhanden ist,
									//so soll er dort hinzugefuegt werden, damit man eine Liste mit den Bildern erhaelt.
									if(!isUserAlreadyInHashMap(strUserName))
									{
										// Same two-step address-book lookup as in
										// setImagesFromChatUsersList, but keyed by the item's
										// sender name.
										Bitmap bmTemp = StaticMethods.getPersonFromAddressBook(this, strUserName, nPictrueMaxEdgeLengthInDip);
										if(bmTemp == null)
											bmTemp = StaticMethods.getPersonFromAddressBook(this, strUserName.replace("-", " "), nPictrueMaxEdgeLengthInDip);
										if(bmTemp == null)
										{
											//kein Bild vorhanden, dann den Nutzer leer in die HashMap
											m_hmUserImages.put(strUserName, null);
										}
										else
										{
											//Personenbild zum Nutzer gefunden
											m_hmUserImages.put(strUserName, bmTemp);
											m_fHasPictures = true;
										}
									}
									
									// A sender is added to the receivers once, and never when it
									// is the own user.
									if(cci.getMdwSenderId() != David.m_settings.ownChatUserId && !alReceiverNames.contains(strUserName))
									{
										// Example: items from the own user, then X, X, Y give the
										// list X, Y and the text "X, Y, ".
										alReceiverNames.add(strUserName);
										strReceivers += strUserName + ", ";
									}
									
									// Rows are added in item order, so the last item ends up at
									// the bottom of the list.
									fillLiveComment(strUserName, cci.getmText(), cci.getMllTime());
								}
								// Only the team chat (no message position) scrolls down after
								// filling; the delay applies when called from onCreate.
								if( m_nSRPos < 0 )
									scrollDown(_fCalledFromOnCreate);
							}
							
							// Removes the trailing ", ". Example: "X, Y, " becomes "X, Y". Two
							// characters or fewer means no other sender was found.
							if(strReceivers.length() > 2)
								strReceivers = strReceivers.substring(0, strReceivers.length()-2);
							else
								Logger.e("strReceivers war leer. Warum???");
							
							m_fftvLiveCommentReceivers.setText(strReceivers);
						}						
					}
					else
					{
						/*************************************
						 *	Set Images from Address Book and from UserName to HashMap!
						 ************************************/
						setImagesFromChatUsersList();
										
						// The title is set only after the picture cache is filled; both read the
						// users through getChatUsers.
						setReceiversTitleByChatUsers();
						//fillLiveComment wird gebraucht um ein Layout zu bauen!
						Logger.d("Groesse der AL Conv Items: " + m_chatConversation.mConversationItems.size());
						Logger.d("Groesse der AL Conv Users: " + m_chatConversation.getmConversationUsersSize());
						if(m_chatConversation.mConversationItems != null && m_chatConversation.mConversationItems.size() != 0)
						{
							// Here the sender names are resolved from the item's sender ID through
							// the chat holder, and fillLiveComment looks up pictures under those
							// names.
							for(ChatConversationItem cci : m_chatConversation.mConversationItems)
								fillLiveComment(David.mChatHolder.getChatUserNameFromID(cci.getMdwSenderId()), cci.getmText(), cci.getMllTime());
							// Same scrolling rule as in the branch that uses stored sender names.
							if( m_nSRPos < 0 )
								scrollDown(_fCalledFromOnCreate);
						}
					}
				}
			}
		}
	}
	/**
	 * Looks up the conversation by the message's job ID when a message position exists, otherwise
	 * by m_nConversationId. Either way the wait cursor is hidden after 800 ms, so callers need not
	 * hide it themselves.
	 */
	private void setChatConversation()
	{
		Logger.enter();
		if(m_nSRPos >= 0)
			m_chatConversation = David.mChatHolder.getConversationForJobID(m_nCurrentJobID);
		else
			m_chatConversation = David.mChatHolder.getConversationForConversationId(m_nConversationId);
		
		// Callers check m_chatConversation for null afterwards; this method only logs the missing
		// conversation.
		if(m_chatConversation == null)
		{	//Es ist keine Konversation vorhanden, der Wartecursor wird dennoch ausgeblendet
			Logger.e("m_chatConversation war null!");
			if(m_pbWaitCursor != null)
			{
				// Both branches post the same 800 ms hide, so the cursor disappears whether or not
				// a conversation was found.
				m_pbWaitCursor.postDelayed(new Runnable()
				{
					@Override
					public void run()
					{
						Logger.e("Zeile 597");
						m_pbWaitCursor.setVisibility(View.GONE);
					}
				}, 800);
			}
		}
		else
		{
			//Wartecursor ausblenden
			if(m_pbWaitCursor != null)
			{
				m_pbWaitCursor.postDelayed(new Runnable()
				{
					@Override
					public void run()
					{
						Logger.e("Zeile 611");
						m_pbWaitCursor.setVisibility(View.GONE);
					}
				}, 800);
			}
		}
	}
	/** Hier werden alle Receiver unregistriert. */
	@Override
	protected void onDestroy()
	{
		// Unregisters the same five receiver instances that onCreate registered and tells
		// ChatService to drop the queued outgoing messages.
		Logger.enter();
		//Broadcast Receiver unregistrieren
		StaticMethods.unregisterBroadcastReceiver(this, m_LiveCommentBroadcastReceiver);
		StaticMethods.unregisterBroadcastReceiver(this, m_ConnectionErrorBroadcastReceiver);
		StaticMethods.unregisterBroadcastReceiver(this, m_LoadingNotDoneBroadcastReceiver);
		StaticMethods.unregisterBroadcastReceiver(this, m_NewChatStartedBroadcastReceiver);
		StaticMethods.unregisterBroadcastReceiver(this, m_RestartChatBroadcastReceiver);

		//Die Queue im ChatService loeschen, man moechte nicht weitere Nachrichten senden
		ChatService.broadcastClearSendItemsQueue(this);
		
		// The superclass call comes last, after the receivers and the send queue are handled.
		super.onDestroy();
	}

	/**
	 * Holt die Nachricht ueber den Dateinamen oder die SRPos aus der Datenbasis.
	 * @return Rueckgabeobjekt mit der Nachricht
	 */

	private RO<Message> getMessage(String _strFileName)
	{
		// Looks up the message by position when no file name was given, otherwise by file name;
		// both lookups use the from-path and the settings ID. The result is also kept in
		// m_roMessage.
		Logger.enter();
		// isEmpty treats null and "" alike, so both fall back to the position lookup.
		if(TextUtils.isEmpty(_strFileName))
			m_roMessage = m_dbOperations.getMessageFromDb(m_nSRPos, m_strFromPath, m_settings.ID);
		else
			m_roMessage = m_dbOperations.getMessageFromDb(_strFileName, m_strFromPath, m_settings.ID);

		return m_roMessage;                      
	}

	
	/*
	 *  Erzeugt eine Zeile fuer einen LiveComment.
	 */
	private void fillLiveComment(String _strSender, String _strContent, long _tSendTime)
	{
		// Inflating with attachToRoot false takes the container's layout parameters without
		// attaching the row; it is appended explicitly at the end.
		View _vContentRow = m_layoutInflater.inflate(R.layout.live_comment_content_row, m_llLiveCommentContent, false);

		// Each row repeats the container colour, so rows look the same on white (team chat) and on
		// the message background.
		_vContentRow.setBackgroundColor(m_nBackgroundColorResourceId);

		m_tvSender = (TextView) _vContentRow.findViewById(R.id.tvLiveCommentSender);
		m_tvSendDate = (TextView) _vContentRow.findViewById(R.id.tvLiveCommentDate);
		m_tvContent = (TextView) _vContentRow.findViewById(R.id.tvLiveCommentContent);
		m_ivChatUserPicture = (ImageView)_vContentRow.findViewById(R.id.ivLiveCommentChatUserPicture);

		// The send time is formatted according to the language setting.
		StaticMethodsLocal.setFormatedTimeValue(m_settings.language, _tSendTime, m_tvSendDate );

		m_tvSender.setText(_strSender);

		// Leading and trailing whitespace is trimmed only for display.
		m_tvContent.setText(_strContent.trim());
		// Registering each content view lets a long press open the copy menu built in
		// onCreateContextMenu.
		registerForContextMenu(m_tvContent);
		// Until any picture is found, every row hides its picture. Afterwards a sender without a
		// cached bitmap, including one not in the map, gets the default photo.
		if(!m_fHasPictures)
			m_ivChatUserPicture.setVisibility(View.GONE);
		else
		{
			Bitmap temp = m_hmUserImages.get(_strSender);
			if(temp != null)
			{
				m_ivChatUserPicture.setImageBitmap(temp);
			}
			else
			{
				// The default photo is decoded again for each row that needs it.
				m_ivChatUserPicture.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.default_photo));
			}
		}
		m_llLiveCommentContent.addView(_vContentRow);
	}

	// Classes

	/** Reagiert auf einen Klick auf den m_bttnSwitchToMessage Button */
	private class SwitchToMessageOnClickListener implements Button.OnClickListener 
	{
		/**
		 * Opens the viewer for the current message's doctype with the position, from-path and, if
		 * present, file name, then closes this screen. A click without a message or position only
		 * logs.
		 */
		@Override
		public void onClick(View _view) 
		{
			Logger.enter();
			if( m_nSRPos < 0 || m_currentMessage == null )
			{
				Logger.e("m_nSRPos war kleiner 0, dieser Button duerfte ueberhaupt nicht klickbar sein!!!");
			}
			else
			{
				try
				{
					Intent intent = new Intent();
					intent.putExtra("CurrentMessageSRPos", m_nSRPos);
					intent.putExtra("INTENT_EXTRA_NAME_FROM_PATH", m_strFromPath); 
					if(!TextUtils.isEmpty(m_currentMessage.fileName))
					{
						intent.putExtra("CurrentMessageFileName", m_currentMessage.fileName);
					}
					
				    // Each doctype maps to one viewer class and request code. Doctype 11 opens the
				    // link in a browser, and any other doctype clears m_currentMessage and opens
				    // nothing. finish() still runs afterwards.
				    switch(m_currentMessage.tMinSRValues.getDoctype())
					{
						case 0:
							intent.setClassName(David.m_theApplicationContext, FaxView.class.getName());
							startActivityForResult(intent, 8);
							break;
						case 2:
							// indexOf must be above 0, so "feeds" at the very start of the path
							// does not count. Only with an RSS URL and a later match does doctype
							// 2 open the ticker view; otherwise it opens the email view.
							if(!TextUtils.isEmpty(m_currentMessage.RSSFeedURL) && TextUtils.indexOf(m_currentMessage.fromPath, "feeds") > 0)
							{
								intent.setClassName(David.m_theApplicationContext, TickerView.class.getName());
								startActivity(intent);
							}
							else
							{
								intent.setClassName(David.m_theApplicationContext, EmailView.class.getName());
								startActivityForResult(intent, 6);
							}
							break;
						case 3:
						// Doctypes 3 and 7 share the email view and request code 6 with the email
						// case of doctype 2.
						case 7:
							intent.setClassName(David.m_theApplicationContext, EmailView.class.getName());
							startActivityForResult(intent, 6);
							break;
						case 4:
							intent.setClassName(David.m_theApplicationContext, VoiceView.class.getName());
							startActivityForResult(intent, 9);
							break;
						case 6:
							intent.setClassName(David.m_theApplicationContext, AddressView.class.getName());
							intent.putExtra("Action", globals.eRequestedActions.EXISTING_ADDRESS.ordinal());
							startActivityForResult(intent, 20);
							break;
						case 9:
							intent.setClassName(David.m_theApplicationContext, ScheduleView.class.getName());
							startActivityForResult(intent, 16);
							break;
						case 11:
							// Die Nachricht wird im Browser angezeigt.
							String strLink = (m_currentMessage.link == null) ? "" : m_currentMessage.link;
							if(!strLink.startsWith("http://") && !strLink.startsWith("https://"))
								strLink = "http://" + strLink;
							Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(strLink));
							startActivity(i);
							break;
						case 15:
							intent.setClassName(David.m_theApplicationContext, TaskView.class.getName());
							intent.putExtra("Action", globals.eRequestedActions.EXISITING_TASK.ordinal());
							startActivityForResult(intent, 17);
							break;
						default:
							m_currentMessage = null;
							break;
					}
				}
				catch(OutOfMemoryError _me)
				{
					// An OutOfMemoryError while starting the viewer is only logged; this screen is
					// closed by the finish() below either way.
					Logger.e("Ausnahme 038_0002:", _me);
				}
				finish();
			}      		
		}
	}

	/** Reagiert auf einen Klick auf den m_bttnSendNewLiveComment Button */
	private class SendNewLiveCommentOnClickListener implements View.OnClickListener 
	{
		/**
		 * Disables the button at once so repeated taps do not send twice. Empty input simply
		 * re-enables it. A new chat (-2) starts the chat on the first send and later appends to it
		 * through its local ID; any other chat sends into the looked-up conversation.
		 */
		@Override
		public void onClick(View _view) 
		{
			Logger.enter();
			_view.setEnabled(false);
			// Whitespace-only input trims to length 0 and is treated as empty.
			String strNewMessage = m_etInputNewLiveComment.getText().toString().trim();

			if(strNewMessage.length() == 0) 
			{
				_view.setEnabled(true);
			} 
			else
			{
				if(m_pbWaitCursor != null)
				{
					//Wartecursor anzeigen
					m_pbWaitCursor.post(new Runnable()
					{
						@Override
						public void run()
						{
							// The wait cursor is shown here and hidden later by
							// setChatConversation, the broadcast receivers or the 15-second
							// fallback in onStart.
							m_pbWaitCursor.setVisibility(View.VISIBLE);
						}
					});
				}
				// A local ID of -1 means no chat has been started yet from this screen.
				if (m_nConversationId == -2)
				{
					/***********************************************************************************
					* Neue Nachricht Senden
					***********************************************************************************/
					if(m_nLocalId == -1)
					{
						// Math.random is in [0, 1), so the ceiling gives 0 to 10000. Example:
						// 0.12341 times 10000 is 1234.1, which becomes 1235.
						m_nLocalId = (int)Math.ceil(Math.random() * 10000);
						ChatService.startNewChat(LiveCommentView.this, m_naChatUserIdsForNewChat, strNewMessage, m_nLocalId);
					}
					else
					{
						// Follow-up messages are queued on the conversation that the chat holder
						// stores under the local ID. If it is missing, the button is re-enabled
						// and nothing is sent.
						ChatConversation cc = David.mChatHolder.getConversationByLocalId(m_nLocalId);
						if(cc == null)
						{
							Logger.e("Die ChatConversation mit der LocalId " +m_nLocalId+ " war null!");
							_view.setEnabled(true);
							return;
						}
						cc.addMessageToSend(strNewMessage);
					}

					m_etInputNewLiveComment.setText("");
					_view.setEnabled(true);
				}
				else
				{
					/***********************************************************************************
					* Nachricht weiterbearbeiten und senden
					***********************************************************************************/
					ArrayList<ChatUser> alChatUsers = getChatUsers();
					// No participants means the chat cannot be addressed yet, so the try-again
					// dialog is shown.
					if(alChatUsers == null || alChatUsers.size() == 0)
					{
						Logger.e("Es gibt schon ChatUser in der DB, aber es wurden keine Nutzer zu der Nachricht gefunden!");
						_view.setEnabled(true);
						showTryAgainLater();
					}
					else
					{
						
						// The conversation is looked up again right before sending, so its current
						// ID is used.
						setChatConversation();
	
						if(m_chatConversation == null)
						{
							_view.setEnabled(true);
							showTryAgainLater();		
						}
						else
						{
							// The first comment on a message sets the FlagsEx bit with value 2 and
							// stores the message. A failed store is only logged and sending
							// continues.
							if(m_nSRPos >= 0 && m_currentMessage != null && !m_currentMessage.isLiveComment())
							{
								/*
								 * LiveComment-Flag an der Nachricht setzen und in der Datenbasis speichern
								 */
								m_currentMessage.tMinSRValues.FlagsEx |= 2;
	
								ROError m_Error = m_dbOperations.storeMessage(m_currentMessage, m_settings.ID);
								if(m_Error!= null)
									Logger.d("Nachrichten konnte nicht in Datenbasis gespeichert werden. Das LiveCommentFlag wurde nicht korrekt " +
											"in die Datenbasis geschrieben! " + m_Error.getMessage());
							}
	
							if(m_currentMessage != null)
							{
								// A message's job ID travels with the text; the team chat sends 0
								// instead.
								ChatService.sendChatMessage(David.m_theApplicationContext, m_chatConversation.getmConversationID(), strNewMessage, m_currentMessage.jobID);
							}
							else
								ChatService.sendChatMessage(David.m_theApplicationContext, m_chatConversation.getmConversationID(), strNewMessage, 0);
	
							// Clearing the field fires afterTextChanged with length 0, which keeps
							// the send button disabled until new text is typed.
							m_etInputNewLiveComment.setText("");
						}
					}
				}
			}
		}

	}

	/** Reagiert auf Input in m_etInputNewLiveComment. */
	private class InputMessageChangeListener implements TextWatcher
	{
		/**
		 * Only afterTextChanged acts; the other two callbacks are empty.
		 */
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count)
		{
		}
		@Override
		public void afterTextChanged(Editable s)
		{
			Logger.enter();
			// Example: typing "a" enables the button, and deleting it disables it again.
			if(s.length() > 0)    
				m_bttnSendNewLiveComment.setEnabled(true);
			else
				m_bttnSendNewLiveComment.setEnabled(false);
		}
		@Override
		public void beforeTextChanged(CharSequence s, 
				int start,
				int count,
				int after)
		{
		}
	}

	/**
	 * Sets the conversation ID back to the default -1. Later team-chat lookups then use -1, and
	 * the new-chat branches that test for -2 are no longer taken.
	 */
	private class RestartChatBroadcastReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context _context, Intent _intent)
		{
			Logger.enter();
			m_nConversationId = NO_CONVERSATION_ID;
		}
	}
	
	/** Wird bei Emfang eines LoadingNotDoneBroadcast ausgeloest. */
	private class LoadingNotDoneBroadcastReceiver extends BroadcastReceiver
	{
		/**
		 * Shows the not-ready dialog whenever the broadcast arrives, whatever the screen's state.
		 */
		@Override
		public void onReceive(Context _context, Intent _intent)
		{
			Logger.enter();
			showLoadingNotDoneMessage();
		}
	}
	/** Wird bei Emfang eines NewLiveCommentBroadcast ausgeloest. */
	private class NewLiveCommentBroadcastReceiver extends BroadcastReceiver
	{
		/**
		 * Reloads the rows only when the broadcast's conversation ID matches this screen's
		 * conversation. The wait cursor is shown first and hidden again on every path.
		 */
		@Override
		public void onReceive(Context _context, Intent _intent)
		{
			Logger.enter();
			// A broadcast without the extra is treated as conversation 0.
			int nConversationID = _intent.getIntExtra("INTENT_EXTRA_LIVE_COMMENT_CONVERSATION_ID", 0);
			
			if(m_pbWaitCursor != null)
			{
				m_pbWaitCursor.post(new Runnable()
				{
					@Override
					public void run()
					{
						m_pbWaitCursor.setVisibility(View.VISIBLE);
					}
				});
			}
			
			// For a message, this screen's conversation ID comes from the conversation found for
			// the job ID; for the team chat it is m_nConversationId.
			int nThisConversationID = -1;
			if(m_nSRPos >= 0){
				// If no conversation exists yet for the job ID, no ID can match, so the cursor is
				// hidden and nothing is reloaded.
				ChatConversation cc = David.mChatHolder.getConversationForJobID( m_nCurrentJobID);
				// Without a conversation for this job id, the broadcast is for another
				// conversation and no reload happens.
				if( cc == null )
				{
					if(m_pbWaitCursor != null)
					{
						m_pbWaitCursor.post(new Runnable()
						{
							@Override
							public void run()
							{
								m_pbWaitCursor.setVisibility(View.GONE);
							}
						});
					}
					return;
				}
				nThisConversationID = cc.getmConversationID();
			}else
				nThisConversationID = m_nConversationId;
					
			// Example: a broadcast for conversation 12 while this screen shows 15 only hides the
			// cursor.
			if(nConversationID != nThisConversationID)
			{
				//Wartecursor ausblenden
				if(m_pbWaitCursor != null)
				{
					m_pbWaitCursor.post(new Runnable()
					{
						@Override
						public void run()
						{
							m_pbWaitCursor.setVisibility(View.GONE);
						}
					});
				}
				
				return;
			}
			
			// false marks the call as coming from a broadcast, so a missing conversation shows the
			// not-ready dialog and scrolling is not delayed.
			setLiveComments(false);
			
			//Wartecursor ausblenden
			if(m_pbWaitCursor != null)
			{
				m_pbWaitCursor.post(new Runnable()
				{
					@Override
					public void run()
					{
						m_pbWaitCursor.setVisibility(View.GONE);
					}
				});
			}
		}
	}

	/**
	 * Called once the server has created the new chat. It adopts the new conversation ID so that
	 * later sends and refreshes treat the chat as an existing one.
	 */
	private class NewChatStartedBroadcastReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context _context, Intent _intent)
		{
			Logger.enter();
			// Without the extra, the ID stays -2 and the screen keeps behaving as a new chat.
			m_nConversationId = _intent.getIntExtra("nConversationId", -2);
			// The message position is negative for a new chat, so this looks up the conversation
			// by the ID just received.
			setChatConversation();
			
			
			//Wartecursor ausblenden
			m_etInputNewLiveComment.postDelayed(new Runnable()
			{
				@Override
				public void run()
				{
					if(m_pbWaitCursor != null)
					{
						Logger.e("Zeile 127");
						m_pbWaitCursor.setVisibility(View.GONE);
					}
				}
			}, 500);
		}
	}

	/** Wird bei Emfang eines ConnectionErrorBroadcast ausgeloest. */
	private class ConnectionErrorBroadcastReceiver extends BroadcastReceiver
	{
		/**
		 * Hides the wait cursor and decides from the error and HTTP codes whether to show a
		 * dialog. The defaults are 0 and 200 when the extras are missing.
		 */
		@Override
		public void onReceive(Context _context, Intent _intent)
		{
			Logger.enter();
			//Wartecursor ausblenden
			if(m_pbWaitCursor != null)
			{
				m_pbWaitCursor.post(new Runnable()
				{
					@Override
					public void run()
					{
						m_pbWaitCursor.setVisibility(View.GONE);
					}
				});
			}

			int nErrorCode =         _intent.getIntExtra("_nErrorCode",         0);
			int nHttpResponseCode =  _intent.getIntExtra("_nHttpResponseCode",  200);

			// Error code 13 is only logged; no dialog is shown.
			if(nErrorCode == 13)
			{
				Logger.e("nErrorCode war ABBRUCH, warum wurde ein broadcast verschickt???"); 
			}
			else if(nErrorCode == -2 && nHttpResponseCode == 200)
			{
				Logger.e("Alles ist doch ok, warum wurde ein broadcast verschickt???"); 
			}
			else
			{
				// The helper returns a pair: index 0 is the title and index 1 is the message text.
				String[] errorMessage = David.getNetworkError().getNetworkErrorMessage(nErrorCode, nHttpResponseCode);
				m_strDSTitle = errorMessage[0];
				m_strDSMessage = errorMessage[1];

				// Error -1 with this particular German server text is only logged; every other
				// error opens the dialog.
				if( nErrorCode == -1 && 
					m_strDSMessage.contains( "Die Serveranfrage war nicht erfolgreich." ) ) {
					Logger.e( m_strDSMessage );
				} else
					showMessageAndFinishActivity();
			}
		}
	}


	/** Zeigt das Meldungsfenster davon dass die Synchronisierung noch nicht beendet wurde. */
	private void showLoadingNotDoneMessage()
	{
		// Sets the title and a language-dependent text saying the data is not ready, then shows
		// the dialog.
		Logger.enter();
		// The title's last character is the registered-trademark sign written as a Unicode escape.
		m_strDSTitle = "david\u00ae";
		if(m_settings.language.equalsIgnoreCase("eng"))
			m_strDSMessage = "The preparation of LiveComments is not done yet. Please try again later.";
		else
			m_strDSMessage = "Es sind noch nicht alle notwendigen Daten verfügbar. Bitte versuchen Sie, die Nachricht später erneut zu öffnen.";
		showMessageAndFinishActivity();
	}

	/** Zeigt das Meldungsfenster, dass die Nachricht spaeter erneut gesendet werden soll. */
	private void showTryAgainLater()
	{
		// The English text is the same as in showLoadingNotDoneMessage; the German text differs
		// only in asking the user to send again rather than open again.
		Logger.enter();
		m_strDSTitle = "david\u00ae";
		if(m_settings.language.equalsIgnoreCase("eng"))
			m_strDSMessage = "The preparation of LiveComments is not done yet. Please try again later.";
		else
			m_strDSMessage = "Es sind noch nicht alle notwendigen Daten verfügbar. Bitte versuchen Sie, die Nachricht später erneut zu senden.";
		showMessageAndFinishActivity();
	}

	/** Zeigt das Meldungsfenster mit m_strDSTitle und m_strDSMessage an. */
	private void showMessageAndFinishActivity()
	{
		// Starts MessageDialogActivity with m_strDSTitle, m_strDSMessage and the alert icon. Both
		// fields must be set before the call.
		Logger.enter();
		// An empty or null title falls back to the same fixed title the show methods use.
		if(m_strDSTitle == null || m_strDSTitle.length() <= 0) {
			m_strDSTitle = "david\u00ae";
		}

		Intent intent = new Intent();
		intent.setClassName(David.m_theApplicationContext, MessageDialogActivity.class.getName());
		intent.putExtra("STR_INTENT_EXTRA_MESSAGE", m_strDSMessage);
		intent.putExtra("IntentTitel", m_strDSTitle);
		intent.putExtra("LEFT_ICON_ID", android.R.drawable.ic_dialog_alert);

		// The activity is started from a new thread, and any exception from startActivity is only
		// logged.
		Thread thread = new Thread()
		{
			@Override
			public void run() {
				try {
					LiveCommentView.this.startActivity(intent);
				}
				catch(Exception _e) {
					Logger.e("Ausnahme 038_0003: ", _e);
				}
			}
		};
		thread.start();
	}

	/**
	 * Returns the chat users from one of three sources, returning an empty list instead of null
	 * when there are none. For a message they come from the chat holder. For a new chat they come
	 * from the selected IDs, and otherwise from the conversation's user IDs; in both cases they
	 * are read from the database and sorted.
	 */
	private ArrayList<ChatUser> getChatUsers()
	{
		Logger.enter();
		ArrayList<ChatUser> alChatUsers;
		// Position 0 or higher means a message, so its users come from the chat holder and are not
		// sorted here.
		if(m_nSRPos >= 0){
			alChatUsers = David.mChatHolder.usersFromDvEntry(m_currentMessage);
		} else {
			int[] naChatUserIds;
			// A new chat uses the IDs read and cleared in setLiveComments, so it has users only
			// after that branch has run.
			if(m_nConversationId == -2) {
				if(m_naChatUserIdsForNewChat == null){
					Logger.e("Keine ChatUser vorhanden!");
					return new ArrayList<ChatUser>();
				}
				naChatUserIds = m_naChatUserIdsForNewChat;
				if(naChatUserIds == null || naChatUserIds.length == 0){
					Logger.e("Keine ChatUser vorhanden!");
					return new ArrayList<ChatUser>();
				}
			}else{
				// The conversation is looked up first; without one there are no users yet.
				if(m_chatConversation == null)
					setChatConversation();
				if(m_chatConversation == null){
					Logger.e("Keine ChatUser vorhanden!");
					return new ArrayList<ChatUser>();
				}
				naChatUserIds = m_chatConversation.getConversationUserIds();
			}
			// Both non-message paths read the user records from the database by ID.
			alChatUsers = m_dbOperations.getChatUsersByUserIds(naChatUserIds, m_settings.ID);
			// Lists with more than one user are sorted by ChatUser's natural ordering.
			if( alChatUsers.size() > 1 )
				Collections.sort( alChatUsers );
		}

		return alChatUsers;
	}

	/**
	 * Scrolls to the last row after a delay. From onCreate, 300 ms gives the new rows time to be
	 * laid out. Otherwise the delay is 0, which still runs after the current message has been
	 * handled.
	 */
	private void scrollDown(boolean _fDelay)
	{
		Logger.enter();
		// Example: true gives 300 ms and false gives 0 ms.
		int nDelay = (_fDelay) ? 300 : 0; //300 ms Verzoegerung beim Aufruf aus onCreate
		m_svLiveCommentContentContainer.postDelayed(new Runnable() {
			public void run() {
				m_svLiveCommentContentContainer.fullScroll(View.FOCUS_DOWN);
			}
		}, nDelay);
	}
	
	/**
	 * Sets the receivers title to every chat user except the own user, joined with ", ". Without
	 * users it logs and leaves the title unchanged.
	 */
	private void setReceiversTitleByChatUsers()
	{
		Logger.enter();
		
		ArrayList<ChatUser> alChatUsers = getChatUsers();

		if(alChatUsers == null || alChatUsers.size() == 0)
		{
			Logger.e("Es wurden keine ChatUser aus der Datenbank geholt, obwohl in der Datenbank Nutzer vorhanden sind.");
			return;
		}
		String strReceivers = "";
		for(ChatUser cu : alChatUsers)
			if(cu.getmUID() != David.m_settings.ownChatUserId)
				strReceivers += cu.getmName() + ", ";

		// Same trimming as in setLiveComments: "X, " becomes "X", and two characters or fewer
		// means only the own user was found.
		if(strReceivers.length() > 2)
			strReceivers = strReceivers.substring(0, strReceivers.length()-2);
		else
			Logger.e("strReceivers war leer. Warum???");

		m_fftvLiveCommentReceivers.setText(strReceivers);
	}
	
	/**
	 * Converts density-independent pixels using the display's dpi relative to the 160 dpi
	 * baseline.
	 */
	public static float convertDpToPixel(float dp,Context context)
    {
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // Example: 205 dp at 240 dpi gives 205 × 1.5 = 307.5; the caller's int cast makes it 307
        // px.
        float px = dp * (metrics.densityDpi / 160f);
        return px;
    }

	/**
	 * Only the content views of rows are registered, so the view is always a TextView. Its text is
	 * stored for copying and the menu gets a single copy item.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
		TextView t = (TextView) view;
		m_strCopyText = t.getText().toString();
		menu.setHeaderTitle(t.getText());
		// Group 0, item ID 0 and order 0: the single entry needs no further ID.
		menu.add(0, 0, 0, "Text Kopieren");
	}

	/**
	 * Any selected item copies the text stored when the menu opened, using the android.text
	 * ClipboardManager. Returning true marks the selection as handled.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {

		ClipboardManager clipboard = (ClipboardManager) 
				this.getSystemService(Context.CLIPBOARD_SERVICE);
		// setText replaces the current clipboard content with the stored row text.
		clipboard.setText(m_strCopyText);
		return true;
	}
}
