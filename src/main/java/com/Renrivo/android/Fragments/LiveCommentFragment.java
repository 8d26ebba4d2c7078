/*
 * Shows the live comments (chat items) of one conversation as a scrolling list of rows and lets
 * the user send new ones. Two modes are chosen by m_nSRPos. When it is zero or more, a message is
 * loaded from the database and its conversation is found by job ID. When it is negative, a team
 * chat conversation ID from the arguments is used instead. onCreateView picks the layout, and
 * onActivityCreated wires the views, registers three broadcast receivers, opens the database and
 * builds the list through setLiveComments and fillLiveComment. Broadcasts rebuild the list or
 * report problems through a separate dialog activity. The switch button opens the message in a
 * matching fragment or activity.
 */
package com.Renrivo.android.Fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.ClipboardManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.Renrivo.android.Helpers.AnimationRunnerClass;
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
import com.Renrivo.android.david.AddressView;
import com.Renrivo.android.david.David;
import com.Renrivo.android.david.R;
import com.Renrivo.android.david.ScheduleView;
import com.Renrivo.android.david.TaskView;
import com.Renrivo.android.david.globals;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

/**
 * Views, listeners, receivers and loaded data are all instance state, filled in onActivityCreated
 * and reused by the listeners and receivers below.
 */
public class LiveCommentFragment extends Fragment
{
	private LayoutInflater 	m_layoutInflater = null;
	private Settings 		m_settings = null;
	private Bundle 			m_startBundle = null;
	/**
	 * Built by the switch listener; some branches commit it and begin a new one, because a
	 * FragmentTransaction can only be committed once.
	 */
	private FragmentTransaction 	m_ft = null;
	private FragmentActivity 		m_parentActivity = null;
	
	/**
	 * These four row views are reassigned for every row in fillLiveComment, so after a rebuild
	 * they point at the last row added.
	 */
	private TextView 		m_tvSender = null;
	private TextView 		m_tvContent = null;
	private TextView 		m_tvSendDate = null;
	private ImageView		m_ivChatUserPicture = null;
	
	private FontFitTextView m_fftvLiveCommentTitle = null;
	private FontFitTextView m_fftvLiveCommentReceivers = null;
	private ImageButton 	m_bttnSwitchToMessage = null;
	private Button 			m_bttnSendNewLiveComment = null;
	private EditText 		m_etInputNewLiveComment = null;
	private LinearLayout 	m_llLiveCommentContent = null;
	private ScrollView		m_svLiveCommentContentContainer = null;
	
	private SwitchToMessageOnClickListener 		m_SwitchToMessageOnClickListener = new SwitchToMessageOnClickListener();
	private SendNewLiveCommentOnClickListener 	m_SendNewLiveCommentOnClickListener = new SendNewLiveCommentOnClickListener();
	/**
	 * The three receiver fields keep the registered instances so the same objects can be
	 * unregistered before re-registration and in onDestroy.
	 */
	private NewLiveCommentBroadcastReceiver 	m_LiveCommentBroadcastReceiver = null;
	private ConnectionErrorBroadcastReceiver 	m_ConnectionErrorBroadcastReceiver = null;
	private LoadingNotDoneBroadcastReceiver		m_LoadingNotDoneBroadcastReceiver = null;
	private InputMessageChangeListener 			m_InputMessageChangeListener = new InputMessageChangeListener();
	
	private DBOperations 	m_dbOperations = null;
	private Message 		m_currentMessage = null;
	private RO<Message> 	m_roMessage = null;
	/**
	 * Negative means team chat mode. In message mode it is overwritten with the loaded message's
	 * own SRPos.
	 */
	private int 			m_nSRPos = 0;
	private String 			m_strFromPath = "";
	/**
	 * Job ID of the loaded message, used by setChatConversation and the new-comment receiver to
	 * find the conversation; stays -1 when no message loads.
	 */
	private int 			m_nCurrentJobID = -1;
	
	/**
	 * Re-fetched by setChatConversation before each use, because the holder may not have the
	 * conversation yet when the fragment opens; it can be null.
	 */
	private ChatConversation mChatConversation = null;
	/**
	 * Title and text for the dialog; they are set right before each call to
	 * showMessageAndFinishActivity.
	 */
	private String 			m_strDSTitle = "";
	private String 			m_strDSMessage = "";
	/**
	 * Text of the comment whose context menu was opened last; onContextItemSelected copies it.
	 */
	private String			m_strCopyText = "";
	
	/**
	 * Maps a user name to an address-book picture, or to null when none was found. The null entry
	 * still counts for containsKey, so a name is looked up only once per fragment.
	 */
	private HashMap<String, Bitmap> m_hmUserImages = null;
	/**
	 * Turns true once any picture was found. From then on new rows show an image, using the
	 * default photo for users without one.
	 */
	private boolean					m_fHasPictures = false;
				
    /**
     * Delegates with no file name, so the message is later looked up by position.
     */
    public static LiveCommentFragment newInstance( final int _nSRPos, final String _strFromPath ) 
    {
    	return newInstance( _nSRPos, _strFromPath, null );
    }
    
    /**
     * The file name is stored only when non-empty. Otherwise getString returns null and getMessage
     * falls back to the lookup by position.
     */
    public static LiveCommentFragment newInstance( final int _nSRPos, final String _strFromPath, final String _strFileName ) 
    {
    	Logger.enter();
    	
    	LiveCommentFragment lcf = new LiveCommentFragment();

        Bundle args = new Bundle();
        
        args.putInt("CurrentMessageSRPos", _nSRPos);
        args.putString("INTENT_EXTRA_NAME_FROM_PATH", _strFromPath);
        
        if( !TextUtils.isEmpty( _strFileName ) )
        	args.putString("CurrentMessageFileName", _strFileName);
        lcf.setArguments(args);

        return lcf;
    }
  
	/**
	 * Conversation ID for team chat mode, read in onCreateView; -1 when the argument is absent.
	 */
	int m_nConversationId = -1;
    /**
     * Holds the colour value returned by getColor, not a resource ID. It becomes the background of
     * the container and of every row.
     */
    int m_nBackgroundColorResourceId = 0;
    private ProgressBar m_pbWaitCursor = null;
    /**
     * Keeps the arguments and the inflater for later use (fillLiveComment inflates rows with it).
     * A conversation ID of zero or more selects the team chat layout, anything else the live
     * comment layout.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle _savedInstanceState)
    {
        Logger.enter();
        
		m_startBundle = getArguments();
		m_nConversationId = m_startBundle.getInt( "INTENT_EXTRA_LIVE_COMMENT_CONVERSATION_ID", -1 );
		
		m_layoutInflater = inflater;
		View vLiveCommentLayout;
		
		if( m_nConversationId >= 0 )
	        vLiveCommentLayout = inflater.inflate(R.layout.team_chat_fragment, container, false);
		else
			vLiveCommentLayout = inflater.inflate(R.layout.live_comment_fragment, container, false);
		
		vLiveCommentLayout.setOnTouchListener( David.m_onTouchListner );
        
		return vLiveCommentLayout;
    }
    
    @Override 
    public void onActivityCreated(Bundle savedInstanceState) 
    {
        // Runs after onCreateView, so getView() is available for every findViewById below.
        Logger.enter();
        
        super.onActivityCreated(savedInstanceState);
        
        // Ermittle globale Settings
        this.m_settings = StaticMethodsLocal.getGlobalSettings();

        // Nothing is set up when the fragment has no arguments.
        if( this.m_startBundle != null )
        {
        	// Receivers from an earlier view of this fragment are released before new ones are registered.
        	if( m_LiveCommentBroadcastReceiver != null )
        		StaticMethods.unregisterBroadcastReceiver(m_parentActivity, m_LiveCommentBroadcastReceiver);
        	if( m_ConnectionErrorBroadcastReceiver != null )
        		StaticMethods.unregisterBroadcastReceiver(m_parentActivity, m_ConnectionErrorBroadcastReceiver);
        	if( m_LoadingNotDoneBroadcastReceiver != null )
        		StaticMethods.unregisterBroadcastReceiver(m_parentActivity, m_LoadingNotDoneBroadcastReceiver);
        	
        	// The parent activity is stored only after the old receivers were unregistered,
        	// because that unregistering uses the previously stored activity.
        	this.m_parentActivity = this.getActivity();
        	
        	if( David.m_theApplicationContext == null )
        		David.m_theApplicationContext = this.getActivity().getApplicationContext();
        			
        	// Defaults to 0 when the key is missing, which means message mode.
        	m_nSRPos = m_startBundle.getInt("CurrentMessageSRPos", 0);
        	
        	String strFileName = m_startBundle.getString("CurrentMessageFileName");
            
            m_bttnSwitchToMessage   = (ImageButton) this.getView().findViewById( R.id.bttnLiveCommentSwitchToEmail );
            m_bttnSwitchToMessage.setOnClickListener( m_SwitchToMessageOnClickListener );
            
            m_pbWaitCursor = (ProgressBar) this.getView().findViewById(R.id.pbWaitCursor);
            
            // In team chat mode there is no message to switch to, so the button is hidden and
            // disabled.
            if( m_nSRPos < 0 )
            {
            	m_bttnSwitchToMessage.setVisibility( Button.INVISIBLE );
            	m_bttnSwitchToMessage.setEnabled( false );
            }
            else
            {
            	m_bttnSwitchToMessage.setVisibility( Button.VISIBLE );
            	m_bttnSwitchToMessage.setEnabled( true );
            }
            
            m_bttnSendNewLiveComment = (Button) this.getView().findViewById( R.id.bttnLiveCommentInputContainerSendMessage );
            m_bttnSendNewLiveComment.setOnClickListener( m_SendNewLiveCommentOnClickListener );
            // The send button starts disabled; InputMessageChangeListener enables it once the
            // input holds text.
            m_bttnSendNewLiveComment.setEnabled( false );
            
            // Only the setting "eng" (any case) gives the English label; every other language gets
            // the German one.
            if( m_settings.language.equalsIgnoreCase("eng") )
            	m_bttnSendNewLiveComment.setText( "Send" );
            else
            	m_bttnSendNewLiveComment.setText( "Senden" );
            
            m_etInputNewLiveComment = (EditText) this.getView().findViewById( R.id.etLiveCommentInputContainerMessageInput );
            m_etInputNewLiveComment.requestFocus();
            m_etInputNewLiveComment.addTextChangedListener( m_InputMessageChangeListener );
            
            m_fftvLiveCommentTitle = (FontFitTextView) this.getView().findViewById( R.id.fftvLiveCommentTitle );
            m_fftvLiveCommentReceivers = (FontFitTextView) this.getView().findViewById( R.id.fftvLiveCommentReceivers );
            m_llLiveCommentContent  = (LinearLayout) this.getView().findViewById( R.id.llLiveCommentContentContainer );
            
            m_llLiveCommentContent.setOnTouchListener( David.m_onTouchListner );
            
            m_svLiveCommentContentContainer = (ScrollView) this.getView().findViewById( R.id.svLiveCommentContainer );
            m_svLiveCommentContentContainer.setOnTouchListener( David.m_onTouchListner );
            
            StaticMethods.setOverScrollMode( m_svLiveCommentContentContainer );
            
            // Each registration returns the receiver, which is kept so it can be unregistered
            // later.
            m_LiveCommentBroadcastReceiver = StaticMethods.registerBroadcastReceiver( this.m_parentActivity
            																		, "com.Renrivo.android.david.BroadcastMessages.BM_NEW_LIVE_COMMENT"
            																		, new NewLiveCommentBroadcastReceiver() );
            
            m_ConnectionErrorBroadcastReceiver = StaticMethods.registerBroadcastReceiver( this.m_parentActivity
																						, "com.Renrivo.android.david.BroadcastMessages.BM_CONNECTION_ERROR"
																						, new ConnectionErrorBroadcastReceiver() );
            
            m_LoadingNotDoneBroadcastReceiver = StaticMethods.registerBroadcastReceiver( this.m_parentActivity
																						, "com.Renrivo.android.david.BroadcastMessages.BM_LOADING_NOT_DONE"
																						, new LoadingNotDoneBroadcastReceiver() );
            
            // The database is opened here, before getMessage, getChatUsers, storeMessage and the
            // chat user count use it.
            m_dbOperations = new DBOperations();
            m_dbOperations.openDb();
            
            m_hmUserImages = new HashMap<String, Bitmap>();
            
            // Team chat mode: white background, a fixed title and an immediate list build.
            if( m_nSRPos < 0 )
            {
            	m_nBackgroundColorResourceId = this.getResources().getColor( R.color.fully_white );
            	
            	m_svLiveCommentContentContainer.setBackgroundColor( m_nBackgroundColorResourceId );
            	((RelativeLayout)this.getView().findViewById(R.id.LiveCommentContentContainerInclude)).setBackgroundColor( m_nBackgroundColorResourceId );
            	
            	m_fftvLiveCommentTitle.setText( "TeamChat" );
            	// true marks the call from creation. Because m_nSRPos is negative here, a missing
            	// conversation still shows the loading dialog.
            	setLiveComments( true );
            }
            else
            {
            	m_nBackgroundColorResourceId = this.getResources().getColor( R.color.LiveCommentBackground );
            	
            	m_svLiveCommentContentContainer.setBackgroundColor( m_nBackgroundColorResourceId );
            	((RelativeLayout)this.getView().findViewById(R.id.LiveCommentContentContainerInclude)).setBackgroundColor( m_nBackgroundColorResourceId );
        		
            	// The from path must be read before getMessage, because both database lookups take
            	// it.
            	if( m_startBundle.containsKey( "INTENT_EXTRA_NAME_FROM_PATH" ))
            		m_strFromPath = m_startBundle.getString("INTENT_EXTRA_NAME_FROM_PATH");
        		
    			// Looks up the message by file name when one was given, otherwise by position.
    			RO<Message> roMessage = getMessage( strFileName );
    			
    			if( roMessage.ok && roMessage.getObject() != null )
    			{
    				m_currentMessage = roMessage.getObject();
    				// From here on the position comes from the stored message rather than from the
    				// argument.
    				m_nSRPos = m_currentMessage.tMinSRValues.SRPos;
    				
    				if( m_currentMessage.tMinSRValues.getDoctype() == 7 ) // Wenn es eine SMS ist muss automatisch der Internal Title gesetzt werden auch im LiveComment
    					m_fftvLiveCommentTitle.setText( "SMS" );
    				else
    					m_fftvLiveCommentTitle.setText( m_currentMessage.subject );
    				
    				// The job ID must be set before setLiveComments runs, because
    				// setChatConversation looks up the conversation with it.
    				m_nCurrentJobID = m_currentMessage.jobID;
					
    				ChatService.startChatWithEntry( m_parentActivity, m_currentMessage );
    				
    				// A message not yet marked as live comment only shows its receivers. One
    				// already marked gets its full comment list.
    				if( !m_currentMessage.isLiveComment() )
    				{
    					ArrayList<ChatUser> alChatUsers = getChatUsers();
    					String strUserNames = "";
    					
    					// Joins the names with ", " between them, so users Anna and Ben give
    					// "Anna, Ben" with no trailing separator.
    					for( int i = 0; i < alChatUsers.size(); i++ )
    					{
    						if( i > 0 )
    							strUserNames += ", ";
    						
    						strUserNames += alChatUsers.get(i).getmName();
    					}
    					
    					m_fftvLiveCommentReceivers.setText( strUserNames );
    				}
    				else
    					setLiveComments( true );
    			}
    			else
    				Logger.e("Fehler beim Laden der Nachricht aus der Datenbasis!");
            }
        }
    }
    
    /**
     * For every chat user of the message, plus the own user, finds the first conversation item
     * sent by that user and loads that user's address-book picture by name into m_hmUserImages.
     * The break after the first match limits each user to one lookup per call, and the containsKey
     * check prevents repeats across calls. Needs m_currentMessage or mChatConversation, depending
     * on the mode, for getChatUsers.
     */
    private void setImagesFromChatUsersList()
    {
    	Logger.enter();
    	
    	// getDimension returns a pixel value; the cast drops the fraction.
    	int nPictrueMaxEdgeLengthInDip = ( int ) this.getResources().getDimension( R.dimen.live_comments_picture_edge_length ); 
    	
    	ArrayList<ChatUser> alChatUsers = getChatUsers();
    	
    	// Den eigenen Chat User hinzufuegen
    	ChatUser cuSelf = new ChatUser();
    	
		cuSelf.setmUID( David.m_settings.ownChatUserId );
		cuSelf.setmName( David.mChatHolder.getChatUserNameFromID( cuSelf.getmUID() ));
		
		alChatUsers.add( cuSelf );
		
		// The conversation is refreshed before its items are scanned.
		setChatConversation();
		
    	for( ChatUser cu : alChatUsers )
			for( ChatConversationItem cvi : mChatConversation.mConversationItems )
				if( cvi.getMdwSenderId() == cu.getmUID() )
				{
					String strUserName = cu.getmName();
					
					if( (!isUserAlreadyInHashMap( strUserName )))
					{
						// When no picture is found by name, a second lookup replaces hyphens with
						// spaces, so "Anna-Maria" is also tried as "Anna Maria".
						Bitmap bmTemp = StaticMethods.getPersonFromAddressBook(m_parentActivity, strUserName, nPictrueMaxEdgeLengthInDip);

						if(bmTemp == null)
							bmTemp = StaticMethods.getPersonFromAddressBook(m_parentActivity, strUserName.replace("-", " "), nPictrueMaxEdgeLengthInDip);

						// A null entry records that the lookup ran but found nothing.
						if( bmTemp == null )
							m_hmUserImages.put(strUserName, null);
						else
						{
							m_hmUserImages.put(strUserName, bmTemp);
							m_fHasPictures = true;
						}
						
						Logger.d( "User: " + strUserName + " wurde der HashMap hinzugefuegt!" );
					}
					else
						Logger.e( "User " + strUserName + " bereits in der HashMap vorhanden!" );
					
					// Stops scanning the items once this user has been matched.
					break;
				}
    }
    
    private boolean isUserAlreadyInHashMap( String _strUserName )
    {
    	return m_hmUserImages.containsKey( _strUserName );
    }
    
    /**
     * Clears all rows and rebuilds them from the current conversation. If the database has no chat
     * users for this site and ID, sender names come from the items themselves and the receiver
     * line is built from them. Otherwise pictures and receivers come from the chat user list, and
     * names are resolved from sender IDs. The argument tells whether the call comes from
     * onActivityCreated; a broadcast passes false.
     */
    private void setLiveComments( boolean _fCalledFromOnCreate )
    {
    	Logger.enter();
		
    	m_llLiveCommentContent.removeAllViews();
    	
    	setChatConversation();
    	
    	// With no conversation, message mode at creation only leaves the list empty. A broadcast,
    	// or team chat mode, shows the loading dialog.
    	if( mChatConversation == null )
    	{
    		if( !_fCalledFromOnCreate || m_nSRPos < 0 )
    			showLoadingNotDoneMessage();
    	}
    	else
    	{
    		int nPictrueMaxEdgeLengthInDip = ( int ) this.getResources().getDimension( R.dimen.live_comments_picture_edge_length ); 
    		
    		// Holds the item list's monitor while iterating. This only excludes other code that
    		// synchronizes on the same list.
    		synchronized( mChatConversation.mConversationItems )
    		{
    	    	// The count selects between building from item sender names and building from the
    	    	// stored chat users.
    	    	if( m_dbOperations.getChatUsersCount( m_settings.siteId, m_settings.ID ) <= 0 )
    	    	{
    	    		// With no items there is nothing to show, so the spinner is hidden and the
    	    		// loading dialog appears.
    	    		if( mChatConversation.mConversationItems == null || mChatConversation.mConversationItems.size() == 0 )
    	    		{
    	    			if( m_pbWaitCursor != null )
    	    				m_pbWaitCursor.setVisibility(View.GONE);
    	    			showLoadingNotDoneMessage();
    	    			return;
    	    		}
    	    		
    	    		// Receivers are senders other than oneself, each listed once.
    	    		String strReceivers = "";
    	    		ArrayList<String> alReceiverNames = new ArrayList<String>();
    	    		
    	    		if( mChatConversation.mConversationItems != null && mChatConversation.mConversationItems.size() != 0 )
    	    		{
    	        		for( ChatConversationItem _cvi : mChatConversation.mConversationItems )
    	        		{
    	        			String strUserName = _cvi.getmSenderName();
    	
    	        			if( (!isUserAlreadyInHashMap( strUserName )))
    						{
    							Bitmap bmTemp = StaticMethods.getPersonFromAddressBook(m_parentActivity, strUserName, nPictrueMaxEdgeLengthInDip);
    	
    							if(bmTemp == null)
    								bmTemp = StaticMethods.getPersonFromAddressBook(m_parentActivity, strUserName.replace("-", " "), nPictrueMaxEdgeLengthInDip);
    	
    							if( bmTemp == null )
    								m_hmUserImages.put(strUserName, null);
    							else
    							{
    								m_hmUserImages.put(strUserName, bmTemp);
    								m_fHasPictures = true;
    							}
    	        			
    	        			}
    	        			
    	        			// Senders Anna, self, Anna, Ben give alReceiverNames [Anna, Ben] and
    	        			// "Anna, Ben, " before the last separator is cut off.
    	        			if( _cvi.getMdwSenderId() != David.m_settings.ownChatUserId && !alReceiverNames.contains( strUserName ) )
    	        			{
    	        				alReceiverNames.add( strUserName );
    	        				strReceivers += strUserName + ", ";
    	        			}
    	
    	        			fillLiveComment( strUserName, _cvi.getmText(), _cvi.getMllTime() );
    	        		}
    	
    	        		// Only team chat scrolls to the newest comment; a message view stays at
    	        		// the top.
    	        		if( m_nSRPos < 0 )
    	        			scrollDown( _fCalledFromOnCreate );
    	    		}
    	    		
    	    		// Removes the trailing ", ". Two characters or fewer means no receiver was
    	    		// added, so the text stays empty.
    	    		if( strReceivers.length() > 2 )
    	    			strReceivers = strReceivers.substring(0, strReceivers.length() - 2);
    	    		else
    	    			Logger.e("strReceivers war leer. Warum???");
    	    		
    	    		m_fftvLiveCommentReceivers.setText( strReceivers );
    	    		
    	    		if( m_pbWaitCursor != null )
    	    			m_pbWaitCursor.setVisibility(View.GONE);
    	    		
    	    		return;
    	    	}
    	    	
    	    	// Pictures must be loaded before the rows, because fillLiveComment reads
    	    	// m_hmUserImages and m_fHasPictures.
    	    	setImagesFromChatUsersList();
    	    	setReceiversTitleByChatUsers();
    	    	
    	    	Logger.d("Groesse der AL Conv Items: " + mChatConversation.mConversationItems.size());
    	    	Logger.d("Groesse der AL Conv Users: " + mChatConversation.getmConversationUsersSize());
    	    	
    	    	if( mChatConversation.mConversationItems != null && mChatConversation.mConversationItems.size() != 0 )
    	    	{
    	    		for( ChatConversationItem _cvi : mChatConversation.mConversationItems )
    	    			fillLiveComment( David.mChatHolder.getChatUserNameFromID( _cvi.getMdwSenderId() ), _cvi.getmText(), _cvi.getMllTime() );
    	    		
    	    		if( m_nSRPos < 0 ) // Bei einer normalen E-Mail am ende NICHT scollen!
    	    			scrollDown( _fCalledFromOnCreate );
    	    	}
    		}
    		
    		// The spinner is hidden after both build paths, including when the item list is empty.
    		if( m_pbWaitCursor != null )
    			m_pbWaitCursor.setVisibility(View.GONE);
    	}
    }
    
    /**
     * Message mode finds the conversation by job ID, team chat by conversation ID. The result may
     * be null when the holder does not know it yet.
     */
    private void setChatConversation()
    {
    	Logger.enter();
    	
    	if( m_nSRPos >= 0 )
    		mChatConversation = David.mChatHolder.getConversationForJobID( m_nCurrentJobID );
    	else
    		mChatConversation = David.mChatHolder.getConversationForConversationId( m_nConversationId );
    	
    	if( mChatConversation == null )
			Logger.e("mChatConversation war null!");
    }
    
    @Override
    public void onDestroy()
    {
		// Releases all three receivers and broadcasts a request to clear the chat service's queue
		// of items to send.
		Logger.enter();
		  
        //delete BroadcastReceiver
    	StaticMethods.unregisterBroadcastReceiver(m_parentActivity, m_LiveCommentBroadcastReceiver);
    	StaticMethods.unregisterBroadcastReceiver(m_parentActivity, m_ConnectionErrorBroadcastReceiver);
    	StaticMethods.unregisterBroadcastReceiver(m_parentActivity, m_LoadingNotDoneBroadcastReceiver);
    	
    	ChatService.broadcastClearSendItemsQueue(m_parentActivity);
        
        super.onDestroy();
    }
    
    /**
     * The result is also kept in m_roMessage. Both lookups depend on m_strFromPath and the
     * settings ID.
     */
    private RO<Message> getMessage( String _strFileName )
    {
    	Logger.enter();
    	
    	if( TextUtils.isEmpty( _strFileName ) )
    		m_roMessage = m_dbOperations.getMessageFromDb( m_nSRPos, m_strFromPath, m_settings.ID );
    	else
    		m_roMessage = m_dbOperations.getMessageFromDb( _strFileName, m_strFromPath, m_settings.ID );
    	
    	return m_roMessage;
    }
    
    /**
     * Inflates one row without attaching it (attachToRoot is false) and appends it at the end, so
     * rows appear in call order. The content is trimmed and registered for the context menu, so a
     * long press offers to copy it.
     */
    private void fillLiveComment( String _strSender, String _strContent, long _tSendTime )
	{
		View _vContentRow = m_layoutInflater.inflate(R.layout.live_comment_content_row, m_llLiveCommentContent, false);
		
		_vContentRow.setBackgroundColor( m_nBackgroundColorResourceId );
  
		m_tvSender = (TextView) _vContentRow.findViewById(R.id.tvLiveCommentSender);
		m_tvSendDate = (TextView) _vContentRow.findViewById(R.id.tvLiveCommentDate);
		m_tvContent = (TextView) _vContentRow.findViewById(R.id.tvLiveCommentContent);
		m_ivChatUserPicture = (ImageView) _vContentRow.findViewById(R.id.ivLiveCommentChatUserPicture);

		StaticMethodsLocal.setFormatedTimeValue(m_settings.language, _tSendTime, m_tvSendDate);
		m_tvSender.setText( _strSender );
		m_tvContent.setText( _strContent.trim() );
		registerForContextMenu( m_tvContent );

		// Rows built before any picture was found keep their image hidden.
		if( !m_fHasPictures )
  		{
  			// Ohne Bilder wird das Bild ausgeblendet
  			m_ivChatUserPicture.setVisibility(View.GONE);
  		}
  		else
  		{
  	    	Bitmap temp = m_hmUserImages.get( _strSender );
  	    	
  	    	// Users without a picture get the default photo, decoded again for each row.
  	    	if( temp != null )
  	    		m_ivChatUserPicture.setImageBitmap( temp );
  	    	else
  	    		m_ivChatUserPicture.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.default_photo));
  		}
		
		m_llLiveCommentContent.addView( _vContentRow );
	}

    /**
     * Sets the default title and a language-dependent text that asks the user to open the message
     * again later, then shows the dialog.
     */
    private void showLoadingNotDoneMessage()
    {
    	Logger.enter();

		m_strDSTitle = "david\u00ae";
      	
      	if( m_settings.language.equalsIgnoreCase("eng") )
			m_strDSMessage = "The preparation of LiveComments is not done yet. Please try again later.";
      	else
      		m_strDSMessage = "Es sind noch nicht alle notwendigen Daten verfügbar. Bitte versuchen Sie, die Nachricht später erneut zu öffnen.";
      	
      	showMessageAndFinishActivity();
    }
    
    /**
     * Like showLoadingNotDoneMessage, but it also hides the spinner and asks the user to send
     * again later; used by the send listener.
     */
    private void showTryAgainLater()
    {
    	Logger.enter();
    	
    	if( m_pbWaitCursor != null )
    		m_pbWaitCursor.setVisibility( View.GONE );
    	
		m_strDSTitle = "david\u00ae";
      	
      	if( m_settings.language.equalsIgnoreCase("eng") )
			m_strDSMessage = "The preparation of LiveComments is not done yet. Please try again later.";
      	else
      		m_strDSMessage = "Es sind noch nicht alle notwendigen Daten verfügbar. Bitte versuchen Sie, die Nachricht später erneut zu senden.";
      	
      	showMessageAndFinishActivity();
    }
    
    /**
     * Starts MessageDialogActivity with the current message, the title and the alert icon as
     * extras. The component name is built from the application context stored in David.
     */
    private void showMessageAndFinishActivity()
	{
		Logger.enter();
    	
		// An empty or null title is replaced with the default one.
		if( m_strDSTitle == null || m_strDSTitle.length() <= 0 )
			m_strDSTitle = "david\u00ae";
		
		final Intent intent = new Intent();
		intent.setClassName( David.m_theApplicationContext, MessageDialogActivity.class.getName() );
		
		intent.putExtra("STR_INTENT_EXTRA_MESSAGE", m_strDSMessage);
		intent.putExtra("IntentTitel", m_strDSTitle);
		intent.putExtra("LEFT_ICON_ID", android.R.drawable.ic_dialog_alert);
		
		// startActivity is called from a new thread; any exception there is only logged.
		Thread thread = new Thread()
		{
			@Override
			public void run()
			{
				try
				{
					startActivity( intent );
				}
				catch(Exception _e)
				{
					Logger.e("Ausnahme 065_0002: ", _e);
				}
			}
		};
		thread.start();
	}

    /**
     * Enables the send button only while the input is non-empty. Whitespace-only text enables it
     * too, but the click listener ignores such text.
     */
    private class InputMessageChangeListener implements TextWatcher
    {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count)
		{

		}

		@Override
		public void afterTextChanged( Editable s )
		{
			Logger.enter();
			
			if( s.length() > 0 )
				m_bttnSendNewLiveComment.setEnabled( true );
			else
				m_bttnSendNewLiveComment.setEnabled( false );
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) 
		{
			
		}
    	
    }
    
    /**
     * Sends the trimmed input to the current conversation through ChatService. Before that it
     * checks that the conversation and its users exist. In message mode it also marks the message
     * in the database the first time.
     */
    private class SendNewLiveCommentOnClickListener implements View.OnClickListener
	{
		@Override
		public void onClick(View v)
		{
			Logger.enter();
			
			// Text that is empty after trimming is dropped without feedback.
			if( m_etInputNewLiveComment.getText().toString().trim().length() == 0 )
				return;
			
			if( m_pbWaitCursor != null )
				m_pbWaitCursor.setVisibility( View.VISIBLE );
				
			setChatConversation();
			// Users are only requested when a conversation exists; a null result counts as having
			// no users.
			ArrayList<ChatUser> alChatUsers = ( mChatConversation == null ) ? null : getChatUsers();
			
			if( alChatUsers == null || alChatUsers.size() == 0 )
			{
				Logger.e("Es gibt schon ChatUser in der DB, aber es wurden keine Nutzer zu der Nachricht gefunden!");
				showTryAgainLater();
				return;
			}
			
			// Fetched again right before use, and checked for null before it is dereferenced.
			setChatConversation();
			
			if( mChatConversation == null )
			{
				showTryAgainLater();
				return;
			}
			
			if( m_nSRPos >= 0 )
			{
				if( !m_currentMessage.isLiveComment() )
				{
					// Sets the bit with value 2 in FlagsEx, so 1 becomes 3. A failing store is
					// only logged, and the comment is still sent.
					m_currentMessage.tMinSRValues.FlagsEx |= (1 << 1);
					
					ROError m_Error = m_dbOperations.storeMessage( m_currentMessage, m_settings.ID );
	    			
	    			if( m_Error != null )
	    				Logger.d("Nachrichten konnte nicht in Datenbasis gespeichert werden. Das LiveCommentFlag wurde nicht korrekt in die Datenbasis geschrieben! " + m_Error.getMessage() );
				}
			}
			
			// In team chat mode m_currentMessage is null, so job ID 0 is passed.
			ChatService.sendChatMessage( David.m_theApplicationContext, mChatConversation.getmConversationID(), m_etInputNewLiveComment.getText().toString().trim(), m_currentMessage != null ? m_currentMessage.jobID : 0 );
			
			// Clearing the input fires afterTextChanged, which disables the send button again.
			m_etInputNewLiveComment.setText( "" );
		}
	}
    
    /**
     * Rebuilds the list when a broadcast announces a new comment for this fragment's conversation.
     */
    private class NewLiveCommentBroadcastReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context _context, Intent _intent) 
        {
        	Logger.enter();
        	
        	// A missing extra gives 0, which is then compared with this conversation's ID.
        	int nConversationID = _intent.getIntExtra( "INTENT_EXTRA_LIVE_COMMENT_CONVERSATION_ID", 0 );
        	int nThisConversationID;
        	
        	// The conversation ID is resolved from the job on every broadcast, because the
        	// conversation can appear after the fragment was opened. While there is none, the
        	// broadcast is for another conversation.
        	if( m_nSRPos >= 0 )
        	{
        		ChatConversation cc = David.mChatHolder.getConversationForJobID( m_nCurrentJobID );
        		
        		if( cc == null )
        		{
        			return;
        		}
        		else
        			nThisConversationID = cc.getmConversationID();
        	}
        	else
        		nThisConversationID = m_nConversationId;
        	
			// Passing false makes setLiveComments show the loading dialog if the conversation
			// vanished meanwhile.
			if( nConversationID == nThisConversationID )
				setLiveComments( false );
        }
    }
    
    /**
     * Turns a connection error broadcast into a dialog. Error code 13, and code -2 together with
     * HTTP 200, are only logged. Other codes get a title and text pair from the network error
     * helper.
     */
    private class ConnectionErrorBroadcastReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context _context, Intent _intent) 
        {
        	Logger.enter();

			int nErrorCode = _intent.getIntExtra( "_nErrorCode", 0 );
			// Without the extra, the HTTP code defaults to 200.
			int nHttpResponseCode = _intent.getIntExtra( "_nHttpResponseCode", 200 );
			
			if( nErrorCode == 13 )
				Logger.e("nErrorCode war ABBRUCH, warum wurde ein broadcast verschickt???");
			else if( nErrorCode == -2
					&& nHttpResponseCode == 200 )
				Logger.e("Alles ist doch ok, warum wurde ein broadcast verschickt???");
			else
			{
				String[] errorMessage = David.getNetworkError().getNetworkErrorMessage( nErrorCode, nHttpResponseCode );

				m_strDSTitle = errorMessage[ 0 ];
				m_strDSMessage = errorMessage[ 1 ];
				
				// Code -1 with the given server-request text is only logged; every other error
				// shows the dialog.
				if(nErrorCode == -1 && m_strDSMessage.contains("Die Serveranfrage war nicht erfolgreich."))
			    	Logger.e(m_strDSMessage);
			    else
			    	showMessageAndFinishActivity();
			}
        }
    }
    
    /**
     * Shows the loading dialog on every such broadcast, whatever the conversation.
     */
    private class LoadingNotDoneBroadcastReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context _context, Intent _intent) 
        {
        	Logger.enter();
        	
        	showLoadingNotDoneMessage();
        }
    }
    
    /**
     * Message mode takes the users from the loaded message. Team chat mode loads the
     * conversation's user IDs from the database and sorts them by ChatUser's natural order. Team
     * chat mode needs mChatConversation to be non-null.
     */
    private ArrayList<ChatUser> getChatUsers()
    {
    	Logger.enter();
    	
    	ArrayList<ChatUser> alChatUsers;
    	
    	if( m_nSRPos >= 0 )
    		alChatUsers = David.mChatHolder.usersFromDvEntry( m_currentMessage );
    	else
    	{
    		int[] naChatUserIds = mChatConversation.getConversationUserIds();
    		
    		alChatUsers = m_dbOperations.getChatUsersByUserIds( naChatUserIds, m_settings.ID );
    		
    		if( alChatUsers.size() > 1 )
    			Collections.sort( alChatUsers );
    	}
    	
    	return alChatUsers;
    }
    
    /**
     * Hides the keyboard and then shows the message behind the comments, chosen by its doctype.
     * Some types replace the detail pane through m_ft, others start a separate activity and close
     * the right pane.
     */
    private class SwitchToMessageOnClickListener implements View.OnClickListener
	{
		@Override
		public void onClick(View v)
		{
			Logger.enter();
			
			if( m_nSRPos < 0 )
			{
				Logger.e("m_nSRPos war kleiner 0, dieser Button duerfte ueberhaupt nicht klickbar sein!!!");
				return;
			}
			
			// Stoppe das Keyboard
			InputMethodManager imm = (InputMethodManager) m_parentActivity.getSystemService( Context.INPUT_METHOD_SERVICE );
	        imm.hideSoftInputFromWindow( m_etInputNewLiveComment.getWindowToken(), 0 );
	        
	        boolean fStartedInNewActivity = false;
			
	        FragmentManager fm = getFragmentManager();
	        
			// Begun before the switch; branches that replace rlDetails leave it uncommitted until
			// the animation step below.
			m_ft = fm.beginTransaction();
			
			if( m_currentMessage != null && m_currentMessage.tMinSRValues != null )
			{
				switch( m_currentMessage.tMinSRValues.getDoctype() )
				{
					// SMS
					case 7:
					case 3:
						EmailFragment df = EmailFragment.newInstance( m_nSRPos, m_strFromPath );
						m_ft.replace(R.id.rlDetails, df);
						break;
						
					case 15:
						// The current detail fragment is removed and committed first, then a fresh
						// transaction is begun, so m_ft is never reused after a commit.
						Fragment prevFragment = fm.findFragmentById(R.id.rlDetails);
						
						if( prevFragment != null )
						{
						  m_ft.remove( prevFragment );
						  m_ft.commit();
						  m_ft = fm.beginTransaction();
						}
	
						Intent intent = new Intent();
						intent.putExtra("CurrentMessageSRPos", m_nSRPos);
						intent.putExtra("INTENT_EXTRA_NAME_FROM_PATH", m_strFromPath );
						intent.setClassName( David.m_theApplicationContext, TaskView.class.getName() );
						intent.putExtra("Action", globals.eRequestedActions.EXISITING_TASK.ordinal() );
						// Starts TaskView for an existing task and waits for its result.
						startActivityForResult(intent, 17);
						
						fStartedInNewActivity = true;
						
						break;
					
					case 4:
						VoiceFragment vf = VoiceFragment.newInstance( m_nSRPos, m_strFromPath );
						m_ft.replace(R.id.rlDetails, vf);
						break;
						
					case 0:
						FaxFragment ff = FaxFragment.newInstance( m_nSRPos, m_strFromPath );
						m_ft.replace(R.id.rlDetails, ff);
						break;
						
					case 9:
						prevFragment = fm.findFragmentById(R.id.rlDetails);
						
						if( prevFragment != null )
						{
						  m_ft.remove( prevFragment );
						  m_ft.commit();
						  m_ft = fm.beginTransaction();
						}
						
						intent = new Intent();
						intent.putExtra("CurrentMessageSRPos", m_nSRPos);
						intent.putExtra("INTENT_EXTRA_NAME_FROM_PATH", m_strFromPath );
						intent.setClassName( David.m_theApplicationContext, ScheduleView.class.getName() );
						startActivityForResult( intent, 16 );
						
						fStartedInNewActivity = true;
						
						break;
						
					case 6:
						prevFragment = fm.findFragmentById(R.id.rlDetails);
						
						if( prevFragment != null )
						{
						  m_ft.remove( prevFragment );
						  m_ft.commit();
						  m_ft = fm.beginTransaction();
						}
	
						intent = new Intent();
						intent.putExtra("CurrentMessageSRPos", m_nSRPos);
						intent.putExtra("INTENT_EXTRA_NAME_FROM_PATH", m_strFromPath );
						intent.setClassName( David.m_theApplicationContext, AddressView.class.getName() );
						intent.putExtra("Action", globals.eRequestedActions.EXISTING_ADDRESS.ordinal() );
						startActivityForResult(intent, 20);
						
						fStartedInNewActivity = true;
						
						break;
	
					case 2:
						// Needs a non-empty feed URL and "feeds" found after position 0 of
						// fromPath: "/x/feeds" gives 3 and a ticker, while "feeds/x" gives 0 and
						// an email view.
						if( !TextUtils.isEmpty( m_currentMessage.RSSFeedURL ) &&
								TextUtils.indexOf( m_currentMessage.fromPath, "feeds" ) > 0 )
						{
							TickerFragment tf = TickerFragment.newInstance( m_nSRPos, m_strFromPath, m_currentMessage.fileName );
							
							m_ft.replace(R.id.rlDetails, tf);
						}
						else
						{
							df = EmailFragment.newInstance( m_nSRPos, m_strFromPath, m_currentMessage.fileName );
							m_ft.replace(R.id.rlDetails, df);
						}
						
						break;
					
					case 11:
						String strLink = (m_currentMessage.link == null) ? "" : m_currentMessage.link;
	
						Intent myIntent = new Intent();
						String strUrl = strLink;
						if(!(strUrl.startsWith("http://") || strUrl.startsWith("https://")))
							strUrl = "http://" + strUrl;
	
						myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(strUrl));
						startActivity( myIntent );
						
						fStartedInNewActivity = true;
						
						break;
						
					// Nothing is opened, but the flag makes the right pane close as if an activity
					// had started.
					default:
						// Es wird nichts gemacht!!!
						fStartedInNewActivity = true;
						
						break;
				}
				
				// The right pane is closed only if it is visible.
				if( fStartedInNewActivity )
				{
					// Nur wenn ein Fragment entfernt wurde
					if( David.m_vRightFragment.getVisibility() == View.VISIBLE )
						AnimationRunnerClass.removeRightFragment();
				}
				else
				{
					// A visible pane hands the uncommitted transaction to the animation runner.
					// Otherwise the transaction is committed with a fade and the pane is shown.
					if( David.m_vRightFragment.getVisibility() == View.VISIBLE )
					{
						David.m_animRunnerRight.transformToMailViewPart1( m_ft );
					}
					else
					{
						m_ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
						m_ft.commit();
						
						David.m_vRightFragment.setVisibility(View.VISIBLE);
						David.m_animRunnerRight.transformToMailViewPart2();
					}
				}
			}
            else
            {
				// Without a loaded message, the current detail fragment is only detached.
				m_ft.detach( fm.findFragmentById(R.id.rlDetails) );
				m_ft.commit();
            }
		}
	}

    /**
     * The scroll is posted so that rows just added are laid out before fullScroll moves to the
     * bottom. From creation it waits 300 ms, otherwise it runs with no delay.
     */
    private void scrollDown( boolean _fDelay )
	{
    	Logger.enter();
    	
		int nDelay = 0;
		
		if( _fDelay )
			nDelay = 300;
		
		//Wird gebraucht, um das ScrollView auf das unterste Element zu scrollen
		m_svLiveCommentContentContainer.postDelayed(
			new Runnable() 
			{
				@Override
				public void run()
				{
					m_svLiveCommentContentContainer.fullScroll( ScrollView.FOCUS_DOWN );
				}
			}, nDelay);  
	}

    /**
     * Sets the receiver line to all chat users except oneself, joined with ", ". With no users
     * found, the line is left unchanged.
     */
    private void setReceiversTitleByChatUsers()
    {
    	Logger.enter();
    	
    	ArrayList<ChatUser> alChatUsers = getChatUsers();
    	
    	if( alChatUsers == null || alChatUsers.size() == 0 )
    	{
    		Logger.e("Es wurden keine ChatUser aus der Datenbank geholt, obwohl in der Datenbank Nutzer vorhanden sind.");
    		return;
    	}
    	
    	String strReceivers = "";
    	
    	for( ChatUser cu : alChatUsers )
			if( cu.getmUID() != David.m_settings.ownChatUserId )
				strReceivers += cu.getmName() + ", ";
    	
		// Cuts off the trailing ", "; if only the own user was listed, the text stays empty.
		if( strReceivers.length() > 2 )
			strReceivers = strReceivers.substring(0, strReceivers.length() - 2);
		else
			Logger.e("strReceivers war leer. Warum???");
		
		m_fftvLiveCommentReceivers.setText( strReceivers );
    }
    
    /**
     * Only the comment content TextViews are registered for the context menu in this fragment, so
     * the view is one of them. Its text is kept for copying, and the menu has a single item with
     * ID 0.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) 
    {
        TextView textView = (TextView)view;
        m_strCopyText = textView.getText().toString();
        
        menu.setHeaderTitle( textView.getText() )
            .add(0, 0, 0, "Text Kopieren");
    }
    
    /**
     * Any selected item copies the stored text through the deprecated text ClipboardManager and
     * returns true to consume the event.
     */
    @SuppressWarnings("deprecation")
	@Override
    public boolean onContextItemSelected(MenuItem item) 
    {
        ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setText( m_strCopyText );
        return true;
    }
}
