/*
 * Runs a background Android service that keeps one persistent chat connection to the server,
 * queues outgoing chat and archive-notification requests, and turns incoming notifications into
 * conversation, chat-user and archive updates. Other components reach it only through static
 * helpers that send start intents or broadcasts, which onStart and the registered receivers turn
 * into calls on the running instance. Connecting happens on a worker thread (start, then
 * Register), after which onConnectionOpened asks for the message queue, the user list and the
 * archive notifications. The server version field picks one of two protocol paths: below 849 the
 * service sends from its own priority queue and parses replies on a serial executor, while from
 * 849 on a HandleReceiveAndSendingThread drains the shared IntellegentQueue and parses replies
 * itself. A persisted started flag, an hourly alarm and a watch dog that re-registers after a
 * failed retest keep the connection alive across crashes and network loss.
 */
package com.Renrivo.android.chat;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.text.TextUtils;
import android.text.format.Time;

import com.Renrivo.android.Helpers.ContactManagerSuggestionList;
import com.Renrivo.android.Helpers.DBOperations;
import com.Renrivo.android.Helpers.Logger;
import com.Renrivo.android.Helpers.NetworkStateChangedBroadcastReceiver;
import com.Renrivo.android.Helpers.Preferences;
import com.Renrivo.android.Helpers.SendHelper;
import com.Renrivo.android.Helpers.StaticMethods;
import com.Renrivo.android.Helpers.StaticMethodsLocal;
import com.Renrivo.android.ReturnObjects.RO;
import com.Renrivo.android.ReturnObjects.ROByteArray;
import com.Renrivo.android.ReturnObjects.ROError;
import com.Renrivo.android.ReturnObjects.ROLong;
import com.Renrivo.android.basis.Archive;
import com.Renrivo.android.basis.ByteOrder;
import com.Renrivo.android.basis.Message;
import com.Renrivo.android.basis.MyHttpConnection;
import com.Renrivo.android.basis.PdaCmdHeader;
import com.Renrivo.android.basis.Settings;
import com.Renrivo.android.basis.TPdaReqInfo;
import com.Renrivo.android.basis.TRecurrenceRec;
import com.Renrivo.android.basis.XorEncoding;
import com.Renrivo.android.david.David;
import com.Renrivo.android.eingangsbuch.ArchiveUpdater;
import com.Renrivo.android.eingangsbuch.MsgActionSingleEntry;
import com.Renrivo.android.eingangsbuch.NotifierConnectorChat;
import com.Renrivo.android.interfaces.ICallbackActionGetChatHistory;
import com.Renrivo.android.interfaces.ICallbackActionGetChatUsersSSL;
import com.Renrivo.android.interfaces.ICallbackMsgActionSingleEntry;
import com.Renrivo.android.interfaces.ICallbackNetworkStateChanged;
import com.Renrivo.android.threads.AsyncExecutor;
import com.Renrivo.android.threads.SerialExecutor;
import com.Renrivo.android.threads.TaskExecutor;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.PriorityQueue;
import java.util.Vector;

import org.apache.http.conn.util.InetAddressUtils;

/**
 * Implements the callback interfaces itself, so the socket reader, the history and user-list
 * actions and the single-entry check all report straight back to this instance. For servers from
 * version 849 on, Register points the socket reader and the user-list action at the inner thread
 * instead.
 */
public class ChatService extends Service implements ICallbackNetworkStateChanged, ICallbackActionGetChatHistory, ITeamChatSocketReader, ICallbackActionGetChatUsersSSL, ICallbackMsgActionSingleEntry
{

	/////////////////////////
	////// Definitions //////
	/////////////////////////
	
	public static final String ACTION_START_SERVICE = "com.Renrivo.android.chat.ChatService.ACTION_START_SERVICE";
	public static final String ACTION_STOP_SERVICE = "com.Renrivo.android.chat.ChatService.ACTION_STOP_SERVICE";
	/**
	 * Hiermit kann ein long[] mit ArchiveIds uebergeben werden, fuer die das Feedback gewuenscht ist.
	 */
	public static final String NOTIFY_ARCHIVE_ID_LIST = "com.Renrivo.android.chat.ChatService.NOTIFY_ARCHIVE_ID_LIST";
	/**
	 * Hiermit kann eine einzelne ArchiveId uebergeben werden. Das entsprechende Archiv wird dann in die Liste aufgenommen.
	 */
	public static final String ACTION_ADD_ARCHIVE_ID = "com.Renrivo.android.chat.ChatService.ACTION_ADD_ARCHIVE_ID";
		
	private static final long CHECK_SYNC_INTERVAL_IN_SECONDS = 3600;

	/**
	 * Wie viele Sekunden vergehen duerfen, bevor ein komplettes update durchgefuehrt wird.
	 */
	private static final long FULL_DOWNLOAD_INTERVAL = 3 * 60 * 60; // drei Stunden
	
	/**
	 * Private action carried by the hourly alarm's PendingIntent; onStart maps it to check().
	 * startScheduler and stopScheduler must build the same intent for the cancel to find the
	 * alarm.
	 */
	private static final String ACTION_CHECK = "com.Renrivo.android.chat.ChatService.ACTION_CHECK";
	
	/**
	 * The broadcast receivers registered in onCreate listen for these actions, and the static
	 * helpers further down send them. Each receiver re-checks the action string, so sender and
	 * receiver must use the same constant.
	 */
	public static final String BM_START_CHAT_WITH_ENTRY = "com.Renrivo.android.david.BroadcastMessages.BM_START_CHAT_WITH_ENTRY";
	public static final String BM_CHAT_USERS_STATUS_CHANGES = "com.Renrivo.android.david.BroadcastMessages.BM_CHAT_USERS_STATUS_CHANGES";
	
	public static final String BM_NEW_LIVE_COMMENT = "com.Renrivo.android.david.BroadcastMessages.BM_NEW_LIVE_COMMENT";
	
	public static final String BM_SEND_SPNOTIFICATION_TO_SERVER = "com.Renrivo.android.david.BroadcastMessages.BM_SEND_SPNOTIFICATION_TO_SERVER";
	
	public static final String BM_START_NEW_CHAT = "com.Renrivo.android.david.BroadcastMessages.BM_START_NEW_CHAT";
	
	public static final String BM_NEW_CHAT_STARTED = "com.Renrivo.android.david.BroadcastMessages.BM_NEW_CHAT_STARTED";
	
	public static final String BM_RESTART_CHAT = "com.Renrivo.android.david.BroadcastMessages.BM_RESTART_CHAT";
	
	public static final String BM_CLEAR_SEND_ITEMS_QUEUE = "com.Renrivo.android.david.BroadcastMessages.BM_CLEAR_SEND_ITEMS_QUEUE";
	
	public static final String BM_SEND_CHAT_MESSAGE = "com.Renrivo.android.david.BroadcastMessages.BM_SEND_CHAT_MESSAGE";
	
	public static final String BM_LOADING_NOT_DONE = "com.Renrivo.android.david.BroadcastMessages.BM_LOADING_NOT_DONE";
	public static final String BM_CONNECTION_ERROR = "com.Renrivo.android.david.BroadcastMessages.BM_CONNECTION_ERROR";
	
	private static final String PREFIX = "com.Renrivo.android.chat.ChatService.";
	/**
	 * Persisted copy of m_fStarted. handleCrashedService reads it in onCreate, so a service the
	 * system recreates reconnects without a new start intent.
	 */
	private static final String PREF_IS_STARTED = PREFIX+"PREF_IS_STARTED";		//Shared Preferences

	/**
	 * Static, so every instance shares it. False means the watch dog has already found the network
	 * up but the service down once, and the next failed test forces a reconnect.
	 */
	private static boolean m_fIsFirstCheck = true;
	/**
	 * The watch dog period while all is well (20 s), and the short delay (1 s) before the
	 * confirming retest.
	 */
	private static final int m_nWatchDogIntervalInSeconds = 20;
	private static final int m_nWatchDogRetestIntervalInSeconds = 1;
	
	// Executes the archive update tasks one after another
	private final static SerialExecutor m_serialTaskExecutor = new SerialExecutor(new AsyncExecutor());
	// Handles the received data one reply after another, in the order they came
	private final SerialExecutor m_receivedDataExecutor = new SerialExecutor(new AsyncExecutor());
	
	
	/////////////////////
	////// Members //////
	/////////////////////
	
	private InputStream m_is;
	/**
	 * Orders queued items by ascending m_nIndex. Together with the index counter in
	 * addItemToSendQueue, this makes the priority queue behave first-in-first-out. Used only below
	 * server version 849.
	 */
	private Comparator<SendQueueItem> m_comperator = null;
	private PriorityQueue<SendQueueItem> m_sendItemsQueue = null;
	/**
	 * A Handler created with no arguments binds to the looper of the thread that constructs the
	 * service, so every runnable posted here runs on that thread, one at a time.
	 */
	private Handler m_handler = new Handler();
	
	private Service m_thisService = null;

	/**
	 * Next sequence number for a SendQueueItem; reset to 1 whenever the active queue is empty, so
	 * numbers inside one queue never repeat.
	 */
	private int m_nSendQueueItemIndex = 1;
	
	private boolean m_fStarted = false;						//Mirror of value in Shared Preferences
	private Preferences m_preferences = null;				//Shared Preferences
	
	private NetworkStateChangedBroadcastReceiver m_networkStateChangedBroadcastReceiver = null;
	private SendSPNotificationToServerBroadcastReceiver m_sendSPNotificationToServerBroadcastReceiver = null;
	private StartChatWithEntryBroadcastReceiver m_startChatWithEntryBroadcastReceiver = null;
	private SendChatMessageBroadcastReceiver m_sendChatMessageBroadcastReceiver = null;
	
	private StartNewChatBroadcastReceiver m_startNewChatBroadcastReceiver = null;
	
	private ClearSendItemsQueueBroadcastReceiver m_clearSendItemsQueueBroadcastReceiver = null;
	
	/**
	 * Set to true only in stopService. Once it is true, the watch dog, Register, the send paths
	 * and the network callback all refuse to reconnect or send.
	 */
	private boolean m_fStop = false;
	
	/**
	 * True from the moment Register starts connecting until a send, parse or connection error
	 * clears it. The watch dog treats false, with a network present, as a dead connection.
	 */
	private boolean m_fIsServiceRunning = false;
	
	/**
	 * Guards the send chain below version 849. While it is true, addItemToSendQueue only enqueues
	 * and leaves the item to the running sendNextQueueItem chain.
	 */
	private boolean m_fSendingInProgress = false;
	
	/**
	 * Wall-clock milliseconds of the last user-list import or connect. ACTION_USER_ONLINE requests
	 * a new list only after more than five minutes.
	 */
	private long mLastAutoUserUpdate = 0;
	
	private ActionGetChatHistory m_actionGetChatHistory = null;
	
	/**
	 * Conversation last started through ChatWithEntry or callbackChatHistory. startService queues
	 * its pending texts before connecting.
	 */
	private ChatConversation m_currentConversation = null;
	
	private Settings m_settings = null;
	/**
	 * Reset by onConnectionOpened and set by SendGetMessageQueue when it had to fetch users
	 * because the database had none, so one connect does not request the user list twice.
	 */
	private boolean m_fHasWBUpdateChatUsersBeenRun = false;
	
	/**
	 * Text of the last chat message queued for sending. The restart paths queue it again when the
	 * server asks to restart a known conversation.
	 */
	private String m_strLastMessage = null;
	
	/**
	 * Volatile because the stop task sets it on a worker thread while onStart polls it on the
	 * calling thread.
	 */
	private volatile boolean m_fAllowTermination = false;
	
	/**
	 * Received arrays in arrival order: each header array, followed by its extra-data array when
	 * the reader supplied one. Access is guarded by locking the list itself.
	 */
	private ArrayList<byte[]> m_baalReceivedData = new ArrayList<byte[]>();
	
	private OutputStream m_os = null;
	
	/**
	 * Die ID, welche von der Webbox bei der letzten ueber den Chat empfangenen (!) Nachricht mitgeschickt wurde<br/>
	 * Wurde von unserem Server keine ID mitgeschickt, lautet der Wert -1.
	 */
	private int m_nLastReceivedMessageId = -1;
	
	/**
	 * Der Text der letzten ueber den Chat empfangenen Nachricht<br/>
	 * Bei einem leeren String wurde kein Text in der Nachricht mitgeschickt.
	 */
	private String m_strLastReceivedMessage = "";
	
	private TeamChatSocketReaderRunnable m_teamChatSocketReaderRunnable = null;
	
	private MyTeamChatConnection m_myTeamChatConnection = null;
	
	private ActionGetChatUsers m_actionGetChatUsersSSL = null;
	private MyHttpConnection m_httpCon = null;
	private NotifyArchiveIdList m_notifyArchiveIdList = new NotifyArchiveIdList();
	private static DBOperations m_dbOperations = null;
	/**
	 * Wall-clock millisecond stamps: the first is set on each send attempt below version 849, the
	 * second when a keep-alive was answered.
	 */
	private long m_lLastsendInMiliSec = 0;
	private long m_lTimer = 0;
	/**
	 * Shared instance taken from IntellegentQueue.getInstance in onCreate; it is the send queue
	 * for server version 849 and up.
	 */
	private IntellegentQueue m_iqSendQueue = null;
	/**
	 * Created lazily and replaced once it has died. Each replacement must be passed to the socket
	 * reader through setParentCall so received data reach the live thread.
	 */
	private HandleReceiveAndSendingThread m_HandleReceiveAndSendThread; 
	/**
	 * Start-chat items already sent (function number 1) that are waiting for START_CHAT. The next
	 * list holds items that sendAndConnect got response code 202 for. backToQueue and the
	 * one-minute timeout in sending move matching restart items back into the send queue.
	 */
	private ArrayList<QueueItem> m_alStartChat = null;
	private ArrayList<QueueItem> m_alRestartQueueItems = null;
	
	/**
	 * Watch dog: registers again, if the network is available but the service is still not running after the retest interval.
	 */
	private Runnable m_watchDogTimerTask = new Runnable()
	{
		@Override
		public void run()
		{
			Logger.enter("Runnable mWatchDogTimerTask");
			
			// Cleared first so only one pending copy of this runnable exists; every branch below
			// that continues posts it again.
			m_handler.removeCallbacks( m_watchDogTimerTask );
			
			// Returning without reposting ends the watch dog until startService posts it again.
			if( StaticMethodsLocal.isServerTooOldForChat( m_settings ) || m_fStop )
			{
				return;
			}
			
			// Without a network nothing is tested and the first-check state is reset;
			// callbackNetworkIsAvailable handles the return of the network.
			if( ! StaticMethods.hasNetworkConnection( m_thisService ) )
			{
				m_fIsFirstCheck = true;
				m_handler.postDelayed( m_watchDogTimerTask, m_nWatchDogIntervalInSeconds*1000 );
			}
			else if( m_fIsServiceRunning )
			{
				m_fIsFirstCheck = true;
				m_handler.postDelayed( m_watchDogTimerTask, m_nWatchDogIntervalInSeconds*1000 );
			}
			else if( m_fIsFirstCheck )
			{
				Logger.w("mWatchDogTimerTask", "Internetverbindung besteht, aber m_fIsServiceRunning war false! In 1 erneut pruefen!");
				m_fIsFirstCheck = false;
				m_handler.postDelayed( m_watchDogTimerTask, m_nWatchDogRetestIntervalInSeconds*1000 );
			}
			else
			{
				m_fIsFirstCheck = true;
				Logger.e("mWatchDogTimerTask", "Internetverbindung ist vorhanden aber m_fIsServiceRunning war auch nach 1 s immer noch auf false. Neu Registrieren!");
				// cleanUp closes the old streams and reader before start opens a fresh connection
				// on a worker thread.
				cleanUp();
				start();
				m_handler.postDelayed( m_watchDogTimerTask, m_nWatchDogIntervalInSeconds*1000 );
			}
		}
	};
	
	/**
	 * This class contains all informations about the archives for that FeedBack is requested.<br/>
	 * The order of the array is important, so for each change a new array will be created and replace the old one!
	 */
	public class NotifyArchiveIdList
	{
		/**
		 * The list of the archive ids.<br/>
		 * The order of the array is important, so for each change a new array will be created and replace the old one.
		 */
		private long[] m__laNotifyArchiveIds = new long[0];

		
		/**
		 * Removes all Ids from the list.
		 */
		public synchronized void clearList()
		{
			Logger.enter();
			
			m__laNotifyArchiveIds = new long[0];
		}
		
		
		/**
		 * Replaces the old list with the given list.
		 * @param _laNotifyArchiveIdList The list to replace the old one.
		 */
		public synchronized void replaceList( long[] _laNotifyArchiveIdList )
		{
			Logger.enter();
			
			if( _laNotifyArchiveIdList == null )
			{
				Logger.e("Die uebergebene Liste war null!");
				
				m__laNotifyArchiveIds = new long[0];
			}
			else
			{
				// The caller's array is copied element by element, so later changes to it do not
				// affect the list.
				m__laNotifyArchiveIds = new long[ _laNotifyArchiveIdList.length ];
				
				for( int i=0; i<_laNotifyArchiveIdList.length; i++ )
				{
					m__laNotifyArchiveIds[i] = _laNotifyArchiveIdList[i];
				}
			}
		}
		
		
		/**
		 * Returns a copy of the list of the archive ids.
		 * @return A copy of the list of the archive ids.
		 */
		public synchronized long[] getListCopy()
		{
			Logger.enter();
			
			long[] la = new long[ m__laNotifyArchiveIds.length ];
			
			for( int i=0; i<m__laNotifyArchiveIds.length; i++ )
			{
				la[i] = m__laNotifyArchiveIds[i];
			}
			
			return la;
		}
	

		/**
		 * Adds the given ArchiveId to the list of archive ids for that feedback is requested (if it is not already in the list)
		 * and requests the feedback for the archive, if the service is started.
		 * @param _lArchiveId The archive id of the archive for that feedback is requested.
		 */
		public void addArchiveIdToListAndStartNotification( long _lArchiveId )
		{
			Logger.enter();
			
			addArchiveIdToList( _lArchiveId );
			
			// The notification is requested even when the id was already listed, because the
			// result of addArchiveIdToList is not checked. When the service is not started yet,
			// onConnectionOpened later sends notifications for the whole list.
			if( m_fStarted )
			{
				startNotification( _lArchiveId );
			}
		}
		
		
		/**
		 * Adds the given ArchiveId to the list of archive ids for that feedback is requested.<br/>
		 * If the Archive Id already existed in the list, nothing will changed!
		 * @param _lArchiveId The archive id of the archive for that feedback is requested.
		 * @return TRUE if the Archive Id didn't existed before. FALSE if the ArchiveId already exists and did nothing.
		 */
		private synchronized boolean addArchiveIdToList( long _lArchiveId )
		{
			Logger.enter();
			
			boolean fNew = true;
			
			// Linear duplicate check; the list is expected to stay small.
			for( long l : m__laNotifyArchiveIds )
			{
				if( l == _lArchiveId )
				{
					fNew = false;
					break;
				}
			}
			
			if( fNew )
			{
				// Example: with {4, 9}, adding 7 gives {4, 9, 7}; adding 9 again leaves the array
				// unchanged and returns false.
				long[] laNew = new long[ m__laNotifyArchiveIds.length + 1 ];
				
				int i;
				for( i=0; i<m__laNotifyArchiveIds.length; i++ )
				{
					laNew[i] = m__laNotifyArchiveIds[i];
				}
				
				laNew[i] = _lArchiveId;
				
				m__laNotifyArchiveIds = laNew;
			}
			
			return fNew;
		}
	}
	
	/**
	 * Starts the service, or delivers a new intent to the running one, with ACTION_START_SERVICE.
	 * A non-null list replaces the monitored archive ids in onStart; a null list leaves them as
	 * they are.
	 */
	public static void actionStart( Context _context, long[] _laNotifyArchivIdList )
	{
		Logger.enter();
		
		Intent intent = new Intent( _context, ChatService.class );
		intent.setAction( ACTION_START_SERVICE );
		
		if( _laNotifyArchivIdList != null )
		{
			intent.putExtra( NOTIFY_ARCHIVE_ID_LIST, _laNotifyArchivIdList );
		}
		
		_context.startService(intent);
	}
	
	public static void actionStop( Context _context )
	{
		Logger.enter();
		
		Context context = null;
		
		// Falls back to the static application context when the caller passes null; with neither,
		// only an error is logged and the service is not stopped.
		if( _context != null )
		{
			context = _context;
		}
		else if( David.m_theApplicationContext != null )
		{
			context = David.m_theApplicationContext;
		}
		
		if( context != null )
		{
			Intent intent = new Intent( context, ChatService.class);
			intent.setAction( ACTION_STOP_SERVICE );
			context.startService(intent);
		}
		else
		{
			Logger.e("Es steht kein context zur Verfuegung um den Chat zu beenden. Wie konnte das passieren???");
		}
	}
	
	public static void actionAddNotifyArchiveId( Context _context, long _lArchiveId )
	{
		Logger.enter();
		
		Intent intent = new Intent( _context, ChatService.class );
		intent.setAction( ACTION_ADD_ARCHIVE_ID );
		// The single id is wrapped in a one-element array under the list extra, so onStart can
		// handle it with the same array loop.
		intent.putExtra( NOTIFY_ARCHIVE_ID_LIST, new long[]{ _lArchiveId } );
		
		_context.startService(intent);
	}

	@Override
	public void onCreate()
	{
		Logger.enter();
		super.onCreate();
		m_iqSendQueue = IntellegentQueue.getInstance();
		m_preferences = new Preferences( getApplicationContext() );
		
		m_thisService = this;
		
		//comparator fuer die priority queue
		if( m_comperator == null )
		{
			m_comperator = new Comparator<SendQueueItem>()
			{
				@Override
				public int compare( SendQueueItem _sqi1, SendQueueItem _sqi2 )
				{
					// Never returns 0. Indices inside one queue are distinct anyway, because the
					// counter only resets when the queue is empty.
					return ( _sqi1.m_nIndex > _sqi2.m_nIndex ? 1 : -1 );
				}
			};
		}
		
		if( m_sendItemsQueue == null )
		{
			m_sendItemsQueue = new PriorityQueue<SendQueueItem>( 30, m_comperator ); // init size, comperator
		}
		
		if( m_networkStateChangedBroadcastReceiver == null )
		{
			// The service is both the context and the callback, so network changes end in
			// callbackNetworkIsAvailable.
			m_networkStateChangedBroadcastReceiver = new NetworkStateChangedBroadcastReceiver( this, this );
		}
		
		if( m_sendSPNotificationToServerBroadcastReceiver == null )
		{
			m_sendSPNotificationToServerBroadcastReceiver = StaticMethods.registerBroadcastReceiver( this, BM_SEND_SPNOTIFICATION_TO_SERVER, new SendSPNotificationToServerBroadcastReceiver() );
		}
		
		if( m_startChatWithEntryBroadcastReceiver == null )
		{
			m_startChatWithEntryBroadcastReceiver = StaticMethods.registerBroadcastReceiver( this, BM_START_CHAT_WITH_ENTRY, new StartChatWithEntryBroadcastReceiver() );
		}
		
		if( m_sendChatMessageBroadcastReceiver == null )
		{
			m_sendChatMessageBroadcastReceiver = StaticMethods.registerBroadcastReceiver( this, BM_SEND_CHAT_MESSAGE, new SendChatMessageBroadcastReceiver() );
		}
		
		if( m_startNewChatBroadcastReceiver == null )
		{
			m_startNewChatBroadcastReceiver = StaticMethods.registerBroadcastReceiver( this, BM_START_NEW_CHAT, new StartNewChatBroadcastReceiver() );
		}
		
		if( m_clearSendItemsQueueBroadcastReceiver == null)
		{
			m_clearSendItemsQueueBroadcastReceiver = StaticMethods.registerBroadcastReceiver( this, BM_CLEAR_SEND_ITEMS_QUEUE, new ClearSendItemsQueueBroadcastReceiver() );
		}
		
		// Runs last, once the queues and receivers exist, because a persisted started flag makes
		// it call startService right away.
		handleCrashedService();
	}

	@Override
	public void onStart( Intent _dataIntent, int _nStartId )
	{
		Logger.enter();
		
		m_thisService = this;
		
		if( _dataIntent == null )
		{
			Logger.e("Der Intent war null!!!");
		}
		else
		{
			Logger.d("Angeforderte Action: " + ( _dataIntent.getAction().equals(ACTION_START_SERVICE)) );
			
			// getAction is compared with each known action in turn; an unknown action is only
			// logged.
			if( _dataIntent.getAction().equals(ACTION_START_SERVICE) )
			{
				if( _dataIntent.hasExtra( NOTIFY_ARCHIVE_ID_LIST ) )
				{
					// delete all old archive ids and add the new one
					m_notifyArchiveIdList.clearList();
					long[] laNotifyArchiveIdList = _dataIntent.getLongArrayExtra( NOTIFY_ARCHIVE_ID_LIST );
					m_notifyArchiveIdList.replaceList( laNotifyArchiveIdList );
				}
				
				startService();
			}
			else if( _dataIntent.getAction().equals(ACTION_STOP_SERVICE) )
			{
				// The alarm is cancelled first, so no ACTION_CHECK arrives while the service shuts
				// down.
				stopScheduler();
				
				// All ids that we monitor are no longer needed.
				m_notifyArchiveIdList.clearList();
				
				// Closes the reader and the socket and saves all conversations off the calling
				// thread, using a copy of the settings. It raises m_fAllowTermination once that
				// copy exists, or at once when there are no settings or the check throws.
				AsyncTask<ChatService, Void, Void> at = new AsyncTask<ChatService, Void, Void>()
				{
					@Override
					protected Void doInBackground( ChatService ... _params )
					{
						Logger.enter();
						
						try
						{
							if( (_params == null) || (_params[0] == null) || (_params[0].m_settings == null) )
							{
								Logger.i("Die uebergebenen Params oder die enthaltenen Settings waren noch null. Es muss also nichts gespeichert werden.");
								
								m_fAllowTermination = true;
								
								return null;
							}
						}
						catch( Exception _e )
						{
							Logger.e("Ausnahme 015_0001: ", _e);
							
							m_fAllowTermination = true;
							
							return null;
						}
						
						ChatService chatService = _params[0];
						
						chatService.stopTeamChatSocketReaderRunnable();
						
						if( chatService.m_myTeamChatConnection != null )
						{
							chatService.m_myTeamChatConnection.close();
						}
						
						Settings settings = new Settings(true);
						
						settings.fillCompletelyFromSettings( chatService.m_settings );
						
						// Raised before saving, so the waiting onStart goes on while
						// SaveAllConversations still runs with its own settings copy.
						m_fAllowTermination = true;
						
						chatService.SaveAllConversations(settings);
						
						return null;
					}
	
					@Override
					protected void onPostExecute( Void _result )
					{
						super.onPostExecute(_result);
					}
				};
				
				TaskExecutor.executeAsyncTask( at, this );
				
				// Wait till the settings were copied, before the service is stopped.
				try{
					// Polls every 20 ms on the calling thread until the task above signals.
					while( ! m_fAllowTermination )
					{
						Thread.sleep(20);
					}
				}
				catch( InterruptedException _e )
				{
					_e.printStackTrace();
				}
				
				// stopService sends the terminate request and clears the queues and receivers;
				// stopSelf then ends the service.
				stopService();
				
				stopSelf();
			}
			else if( _dataIntent.getAction().equals(ACTION_ADD_ARCHIVE_ID) )
			{
				long[] laNotifyArchiveIdList = _dataIntent.getLongArrayExtra( NOTIFY_ARCHIVE_ID_LIST );
				
				if( laNotifyArchiveIdList != null )
				{
					for( int i=0; i<laNotifyArchiveIdList.length; i++ )
					{
						// Each id is added if it is new, and while the service is started an
						// ADD_ARCHIVE_NOTIFICATION is queued for it.
						m_notifyArchiveIdList.addArchiveIdToListAndStartNotification( laNotifyArchiveIdList[i] );
					}
				}
			}
			else if( _dataIntent.getAction().equals(ACTION_CHECK) )
			{
				check();
			}
			else
			{
				Logger.e("Unbekannte Intent-Action: " + _dataIntent.getAction() );
			}
		}
	}

	@Override
	public void onDestroy()
	{
		Logger.enter();

		// Moves pending restart items, and the unsent messages of conversations with id -1, into
		// the send queue before teardown.
		backToQueue( null );
		
		Logger.e("m_fStop war: " + m_fStop);
		
		// The last CHATUSERS import marks every user deleted before re-adding the received ones.
		// removeDeletedChatUsers runs for the same site and ID only when the global settings carry
		// a site id.
		if( David.m_settings != null && ! TextUtils.isEmpty( David.m_settings.siteId ) )
		{
			openDb();
			m_dbOperations.removeDeletedChatUsers( David.m_settings.siteId, David.m_settings.ID );
		}


		// When started, stopService also unregisters the receivers; otherwise only the receivers
		// need removing.
		if( m_fStarted )
		{
			stopService();
		}
		else
		{
			unregisterBroadcastReceivers();
		}

		super.onDestroy();
	}

	/**
	 * The order matters. The terminate request is written while m_os is still open, m_fStop is
	 * raised before the queues are cleared so no sender keeps using them, and cleanUp then closes
	 * the streams. Runs fully even when not started; it only logs that case.
	 */
	private synchronized void stopService()
	{
		Logger.enter();
		
		if( ! m_fStarted )
		{
			Logger.d("m_fStarted war false!");
		}
		
		TerminateConnection();
		
		m_fStop = true;
		
		if( m_sendItemsQueue != null )
		{
			m_sendItemsQueue.clear();
		}

		if( m_iqSendQueue != null )
		{
			m_iqSendQueue.clear();
		}

		cleanUp();

		m_fIsServiceRunning = false;
		
		// Persists false, so handleCrashedService does not reconnect after a later recreate.
		setStarted(false);
		
		// stop the watch dog
		if( m_watchDogTimerTask != null )
		{
			m_handler.removeCallbacks( m_watchDogTimerTask );
		}
		
		unregisterBroadcastReceivers();
		
		// Any running history or user-list download is cancelled as well.
		if( m_actionGetChatHistory != null )
		{
			m_actionGetChatHistory.stopNetworking();
		}
		
		if( m_actionGetChatUsersSSL != null )
		{
			m_actionGetChatUsersSSL.stopNetworking();
		}
	}
	
	/**
	 * Each field is set to null after unregistering, so a second call does nothing. The network
	 * receiver unregisters itself through its own method.
	 */
	private void unregisterBroadcastReceivers()
	{
		if( m_networkStateChangedBroadcastReceiver != null )
		{
			m_networkStateChangedBroadcastReceiver.unregisterReceiver();
		}
		m_networkStateChangedBroadcastReceiver = null;
		
		if( m_sendSPNotificationToServerBroadcastReceiver != null )
		{
			StaticMethods.unregisterBroadcastReceiver( this, m_sendSPNotificationToServerBroadcastReceiver );
		}
		m_sendSPNotificationToServerBroadcastReceiver = null;
		
		if( m_startChatWithEntryBroadcastReceiver != null )
		{
			StaticMethods.unregisterBroadcastReceiver( this, m_startChatWithEntryBroadcastReceiver );
		}
		m_startChatWithEntryBroadcastReceiver = null;
		
		if( m_sendChatMessageBroadcastReceiver != null )
		{
			StaticMethods.unregisterBroadcastReceiver( this, m_sendChatMessageBroadcastReceiver );
		}
		m_sendChatMessageBroadcastReceiver = null;
		
		if( m_startNewChatBroadcastReceiver != null )
		{
			StaticMethods.unregisterBroadcastReceiver( this, m_startNewChatBroadcastReceiver );
		}
		m_startNewChatBroadcastReceiver = null;
		
		if( m_clearSendItemsQueueBroadcastReceiver != null )
		{
			StaticMethods.unregisterBroadcastReceiver( this, m_clearSendItemsQueueBroadcastReceiver );
		}
		m_clearSendItemsQueueBroadcastReceiver = null;
	}
	
	@Override
	public IBinder onBind( Intent _intent )
	{
		Logger.enter();
		
		// currently not used!
		return null;
	}

	private boolean wasStarted()
	{
		Logger.enter();
		return m_preferences.getPreference(PREF_IS_STARTED, false);
	}
	
	/**
	 * The preference is written before the field. The two stay equal because only this method
	 * changes m_fStarted.
	 */
	private void setStarted( boolean _fStarted )
	{
		Logger.enter();
		
		m_preferences.setPreference( PREF_IS_STARTED, _fStarted );
		m_fStarted = _fStarted;
	}
	
	private void handleCrashedService()
	{
		Logger.enter();
		
		if( wasStarted() )
		{
			// Connection properties are saved in shared Prefs, we just need to connect
			startService();
		}
	}
	
	private synchronized void startService()
	{
		Logger.enter();
		
		// Repeated start intents during an active session only log and return. Reconnects after
		// errors go through start() or the watch dog instead.
		if( m_fStarted )
		{
			Logger.w("Attempt to start connection that is already active");
			return;
		}
		
		// fillSettings copies the global settings into m_settings. Incomplete settings stop the
		// service entirely instead of retrying.
		if( ! fillSettings() )
		{
			Logger.e("David.m_settings waren noch null oder unvollstaendig!");
			
			stopService();
			
			stopSelf();
			
			return;
		}
		
		if( StaticMethodsLocal.isServerTooOldForChat( m_settings ) )
		{
			stopService();
			
			stopSelf();
			return;
		}
		
		// setStarted must come before startScheduler, which returns without arming the alarm while
		// m_fStarted is false.
		setStarted(true);
		
		startScheduler();
		
		// Texts waiting in the current conversation are queued before start() opens the
		// connection.
		if( m_currentConversation != null )
		{
			while( true )
			{
				String strNextMessageToSend = m_currentConversation.getNextMessageToSend();
				
				if( strNextMessageToSend == null )
				{
					break;
				}
				
				SendChatMessage(m_currentConversation.getmConversationID(), strNextMessageToSend, m_currentConversation.getmJobID());
			}
		}
		
		start();
		
		m_handler.removeCallbacks( m_watchDogTimerTask );
		
		// Rearms the watch dog for a first test 20 s from now.
		m_handler.postDelayed( m_watchDogTimerTask, m_nWatchDogIntervalInSeconds*1000 );
	}
	
	/**
	 * Queues one request (header plus optional extra bytes) on the path chosen by server version.
	 * Below 849 the item takes the next index in the priority queue and, when no send chain is
	 * running, one starts at once. From 849 on the item goes into IntellegentQueue under the given
	 * job id, and a missing or dead HandleReceiveAndSendingThread is replaced and started.
	 * Example: on an empty old queue, three adds get indices 1, 2 and 3 and are sent in that
	 * order.
	 */
	public synchronized void addItemToSendQueue( SPNotification _spn, byte[] baExtraData, int _iJobID )
	{
		Logger.enter();
		
		SendQueueItem sendQueueItem = null;
		
		if (David.m_settings.m_nWebboxVersion < 849)
		{
			if( m_sendItemsQueue.size() == 0 )
			{
				m_nSendQueueItemIndex = 1;	//reset index to manage queue
			}
			
			sendQueueItem = new SendQueueItem( m_nSendQueueItemIndex );
			m_nSendQueueItemIndex++;
			
			sendQueueItem.m_spn = _spn;
			sendQueueItem.m_baExtraData = baExtraData;
			
			m_sendItemsQueue.add( sendQueueItem );
			
			if( ! m_fSendingInProgress )
			{
				sendNextQueueItem();
			}
		}
		else
		{
			if( m_iqSendQueue.count() == 0 )
			{
				m_nSendQueueItemIndex = 1;	//reset index to manage queue
			}
			
			sendQueueItem = new SendQueueItem( m_nSendQueueItemIndex );
			m_nSendQueueItemIndex++;
			
			sendQueueItem.m_spn = _spn;
			sendQueueItem.m_baExtraData = baExtraData;
			
			Logger.e("ADD -> JOB ID: " + _iJobID);
			m_iqSendQueue.add( sendQueueItem, _iJobID );
			
			// The socket reader must report to the new thread; otherwise received data would land
			// in the list of the dead instance.
			if( m_HandleReceiveAndSendThread == null
					|| !m_HandleReceiveAndSendThread.isAlive()) {
				m_HandleReceiveAndSendThread = new HandleReceiveAndSendingThread();
				if( m_teamChatSocketReaderRunnable != null )
				{
					m_teamChatSocketReaderRunnable.setParentCall( m_HandleReceiveAndSendThread );
				}
				
				m_HandleReceiveAndSendThread.start();
			}
		}
	}
	
	/**
	 * Entfernt alle Objekte aus der aktuellen SendItemsQueue.
	 */
	public synchronized void clearSendItemsQueue()
	{
		Logger.enter();
		
		// Clears only the queue of the active path, chosen by the same version test as
		// addItemToSendQueue.
		if( David.m_settings.m_nWebboxVersion < 849 )
		{
			if( m_sendItemsQueue != null )
			{
				m_sendItemsQueue.clear();
			}
		}
		else
		{
			if( m_iqSendQueue != null )
			{
				m_iqSendQueue.clear();
			}
		}
	}
	
	/**
	 * Sends the head of the pre-849 priority queue on a new thread and, after success, calls
	 * itself again. The queue therefore drains as a chain of short-lived threads, each holding the
	 * service lock while it writes.
	 */
	private void sendNextQueueItem()
	{
		Logger.enter();
		
		Thread t = new Thread( new Runnable()
		{
			@Override
			public void run()
			{
				Logger.enter();
				
				// one sender at a time, under the lock that addItemToSendQueue holds while it adds and tests m_fSendingInProgress
				synchronized( ChatService.this )
				{
					m_lLastsendInMiliSec = System.currentTimeMillis();
				
					if( m_fStop )
					{
						Logger.d("m_fStop war true");
						return;
					}
				
					// peek rather than poll: the item stays at the head until both parts are
					// written, so after a failed write the chain started again in
					// onConnectionOpened sends it again.
					SendQueueItem sqi = m_sendItemsQueue.peek();
				
					if( sqi == null )
					{
						// das Ende der Queue ist erreicht
					
						m_fSendingInProgress = false;
					
						Logger.d("Nichts da zum verschicken!");
					
						return;
					}
				
					// Leaves m_fSendingInProgress unchanged; onConnectionOpened restarts the chain
					// after the next connect.
					if( ! m_fIsServiceRunning || m_os == null )
					{
						Logger.e("Service ist nicht aktiv, aber QueueItem sollte verschickt werden!");
						return;
					}
				
					try
					{
						// createConnectionStartData is called before each write, once for the
						// header and once for the extra data.
						m_myTeamChatConnection.createConnectionStartData( m_thisService, m_settings );
						m_os.write( sqi.m_spn.getAsByteArray() );
						m_os.flush();
					
						if( sqi.m_baExtraData == null )
						{
							m_sendItemsQueue.remove();
						}
						else
						{
							m_myTeamChatConnection.createConnectionStartData( m_thisService, m_settings );
							m_os.write( sqi.m_baExtraData );
							m_os.flush();
						
							m_sendItemsQueue.remove();
						}
					
						Logger.d("Nachricht wurde verschickt.");
					
						if( m_sendItemsQueue.size() > 0 )
						{
							sendNextQueueItem();
						}
						else
						{
							m_fSendingInProgress = false;
						}
					}
					catch( Exception _e )
					{
						m_fIsServiceRunning = false;
						m_fSendingInProgress = false;
						Logger.e("QueueItem konnte nicht verschickt werden: ", _e);
					}
				}
			}
		} );
		
		t.start();
	}
	
	/**
	 * Verschickt die uebergebene SPNotification samt evtl. Extra-Daten per Broadcast an den laufenden ChatService, der sie in seine Send-Queue aufnimmt.
	 * @param _context Ein Context.
	 * @param _spNotification Die SPNotification, welche zum Server gesendet werden soll.
	 * @param _baExtraData Die Extra-Daten, welche zusaetzlich noch an den Server gesendet werden sollen. Ist _baExtraData laenger als _spNotification.dwDataSize, wird es entsprechend gekuerzt.
	 */
	public static void sendRequestToServer( Context _context, SPNotification _spNotification, byte[] _baExtraData )
	{
		Logger.enter();
		
		Intent intent = new Intent();
		
		intent.setAction( BM_SEND_SPNOTIFICATION_TO_SERVER );
		intent.putExtra("SPNotification", _spNotification.getAsByteArray() );
		
		// Checks the data before broadcasting. With dwDataSize 40, a 50-byte array is cut to its
		// first 40 bytes, a 40-byte array is sent as it is, and a 30-byte or null array drops the
		// request with only a log entry. The receiver later requires an exact length match.
		if( _spNotification.dwDataSize > 0 )
		{
			if( _baExtraData == null )
			{
				Logger.e("_baExtraData war null, obwohl _spNotification.dwDataSize > 0 war");
				return;
			}
			else if( _baExtraData.length < _spNotification.dwDataSize )
			{
				Logger.e("_baExtraData.length war kleiner, als _spNotification.dwDataSize");
				return;
			}
			
			byte[] baExtraDataToSend;
			
			//Pruefen, ob die Laenge uebereinstimmt. Wenn nicht, dann das byte[] entsprechend kuerzen.
			if( _baExtraData.length == _spNotification.dwDataSize )
			{
				baExtraDataToSend = _baExtraData;
			}
			else
			{
				baExtraDataToSend = new byte[ _spNotification.dwDataSize ];
				System.arraycopy( _baExtraData, 0, baExtraDataToSend, 0, _spNotification.dwDataSize );
			}
			
			intent.putExtra("ExtraData", baExtraDataToSend );
		}
		
		_context.sendBroadcast( intent );
	}
	
	@Override
	public void callbackNetworkIsAvailable()
	{
		Logger.enter();
		
		if( m_fStop )
		{
			Logger.d("m_fStop war true, darum wird nicht neu gestartet!");
		}
		else
		{
			// Clears the running flag and sends a start intent without an archive list, which
			// keeps the monitored ids. While m_fStarted is already true, startService only logs
			// and returns, and the watch dog then reconnects because the flag is false.
			m_fIsServiceRunning = false;
			
			actionStart( getApplicationContext(), null );
		}
	}
	
	/**
	 * Runs on the worker thread from start(). Opens a fresh chat connection with the global
	 * settings, gives its input stream to a TeamChatSocketReaderRunnable and, on success, calls
	 * onConnectionOpened. Returns false when stopped, when already running, or when any step
	 * throws.
	 */
	private boolean Register()
	{
		Logger.enter();
		
		if( m_fStop )
		{
			Logger.d("m_fStop war true!");
			return false;
		}
		else if( m_fIsServiceRunning )
		{
			Logger.e("Register wurde aufgerufen, obwohl (m_fIsServiceRunning == true) war!");
			return false;
		}
		
		createActionGetChatHistory( m_settings );
		
		// Both flags are raised before connecting, so the watch dog and the senders treat the
		// attempt as in progress; the catch below lowers them again.
		m_fIsServiceRunning = true;
		m_fSendingInProgress = true;
		try
		{
			// The old reader and streams are closed before the new connection replaces them.
			stopTeamChatSocketReaderRunnable();
			
			cleanUp();
			
			createActionGetChatUsersSSL( m_settings );
			
			m_myTeamChatConnection = MyTeamChatConnection.getNewTeamChatConnection( this, David.m_settings, true );
			
			m_myTeamChatConnection.connect( David.m_settings );
			
			// The service-wide streams now point at the new connection; a non-null m_is is what
			// lets HandleReceiveAndSendingThread run its receive step.
			m_is = m_myTeamChatConnection.m_is;
			m_os = m_myTeamChatConnection.m_os;
			
			TeamChatSocketReaderParameterClass teamChatSocketReaderParameter = new TeamChatSocketReaderParameterClass( this, m_myTeamChatConnection.m_is, m_myTeamChatConnection.m_scon );
			
			// ab Webbox-Version 849 werden die empfangenen Daten vom HandleReceiveAndSendingThread verarbeitet
			if (David.m_settings.m_nWebboxVersion < 849) {
				m_teamChatSocketReaderRunnable = new TeamChatSocketReaderRunnable( teamChatSocketReaderParameter );
				TaskExecutor.executeAsynchronous( m_teamChatSocketReaderRunnable );
			} else {
				if (m_HandleReceiveAndSendThread != null)
				{
					// The previous thread is asked to leave its loop through its Stop flag. The
					// new thread becomes the parent of both the reader and the user-list action.
					m_HandleReceiveAndSendThread.Stop = true;
				}
				m_HandleReceiveAndSendThread = new HandleReceiveAndSendingThread();
				m_HandleReceiveAndSendThread.start();
				
				if( m_actionGetChatUsersSSL != null )
				{
					m_actionGetChatUsersSSL.setCallBack( m_HandleReceiveAndSendThread );
				}
				
				TeamChatSocketReaderParameterClass parameter = new TeamChatSocketReaderParameterClass( m_HandleReceiveAndSendThread, m_myTeamChatConnection.m_is, m_myTeamChatConnection.m_scon );
				
				m_teamChatSocketReaderRunnable = new TeamChatSocketReaderRunnable( parameter );
				TaskExecutor.executeAsynchronous( m_teamChatSocketReaderRunnable );
			}
			
			onConnectionOpened();
		}
		catch( Exception _e )
		{
			Logger.e("Ausnahme 015_0007: ", _e);
			m_fSendingInProgress = false;
			m_fIsServiceRunning = false;
			
			return false;
		}
		
		if( m_fStop )
		{
			return true;
		}
		else
		{
			return true;
		}
	}
	
	private void stopTeamChatSocketReaderRunnable()
	{
		Logger.enter();
		
		try
		{
			if( m_teamChatSocketReaderRunnable != null )
			{
				m_teamChatSocketReaderRunnable.cancel( true );
			}
			
			m_teamChatSocketReaderRunnable = null;
		}
		catch( Exception _e )
		{
			Logger.e("Ausnahme 015_0008: ", _e);
		}
	}
	
	
	private void setLastUpdateTimestamp()
	{
		Logger.enter();
		
		// die aktuelle Zeit kommt hier rein
		Time t = new Time();
		t.setToNow();
		mLastAutoUserUpdate =  t.toMillis( true );
	}
	
	
	/**
	 * Posts to the main-thread handler, which starts a plain thread for Register because it does
	 * blocking network work. Looper.prepare lets code on that thread create Handler instances,
	 * which need a looper.
	 */
	private void start()
	{
		Logger.enter();
		
		m_handler.post( new Runnable()
			{
				@Override
				public void run()
				{
					// Register() baut die Verbindung auf, darum in einem eigenen Thread
					Thread t = new Thread()
					{
						@Override
						public void run()
						{
							Looper.prepare();
							Register();
						}
					};
					
					try
					{
						t.start();
					}
					catch( Exception e )
					{
						e.printStackTrace();
					}
				}
			}
		);
	}
	
	private void closeConversation( ChatConversation _cc )
	{
		// Only a conversation with a positive server id is closed. The close request (function 2)
		// is framed by SendHelper.AddRequestCommand with the packet size before the packet bytes.
		// The conversation is then removed locally even if building the request failed.
		if( _cc != null && _cc.getmConversationID() > 0 )
		{
			Logger.e("Close ChatConversation");
			
			SPNotification spn = new SPNotification();
			
			spn.eSPNType = PdaCmdHeader.eSPNTypes.CHATMESSAGE;
			spn.dwDataSize = TRequestPacket.STRUCT_SIZE;
			
			TRequestPacket req = new TRequestPacket();
			
			req.What = 202;
			req.UID = m_settings.ownChatUserId;
			req.FuncNr = 2; // close
			req.GID = _cc.getmConversationID(); // Conversation ID
			
			Logger.e("Alte CC ID: " + _cc.getmConversationID() );
			
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			
			try {
				SendHelper.AddRequestCommand(baos, TRequestPacket.STRUCT_SIZE);
				baos.write( req.getAsByteArray() );
				
				addItemToSendQueue(spn, baos.toByteArray(), _cc.getmJobID());
				
				baos.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			
			//"Loesche" die ChatConversation aus dem ChatHistory-Container
			David.mChatHolder.removeConversation( _cc );
		}
		
	}

	/**
	 * Requests the full chat user list through the user-list action, whose result arrives through
	 * its callback. Returns true only if a request was actually started.
	 */
	private boolean WBUpdateChatUsers()
	{
		Logger.enter();
		
		boolean fUpdated = false;
		
		if( ! StaticMethodsLocal.isServerTooOldForChat( m_settings ) )
		{
			if( m_actionGetChatUsersSSL != null )
			{
				m_actionGetChatUsersSSL.getChatUsers();
				
				fUpdated = true;
			}
		}
		
		return fUpdated;
	}
	
	/**
	 * Files a received or sent chat message under its conversation id. A known conversation takes
	 * the message text as its name, gets the item, moves to the front of the shared list and, if
	 * the job's message is stored locally, reloads its history 1.5 s later. An unknown id creates
	 * a new conversation at the front and requests its participant list from the server.
	 */
	private synchronized ChatConversation addConversation( SLChatSend pSend )
	{
		Logger.enter();
		
		ChatConversation pConv = David.mChatHolder.getConversationForConversationId( pSend.getDwConversationId() );
		
		if( pConv != null )
		{
			pConv.setmConversationName( pSend.getDataAsString() );
			
			pConv.addItem( pSend );
			
			// verschiebe ChatHistory an den Anfang
			synchronized( David.mChatHolder.mConversations )
			{
				David.mChatHolder.mConversations.remove( pConv );
				David.mChatHolder.mConversations.add( 0, pConv );
			}
			
			broadcastUpdatedChatHistory( pConv.getmConversationID() );
			
			// fromPath falls back to "in"; the delayed history request runs on the main handler.
			RO<Message> mes = m_dbOperations.getMessageFromDb( pSend.getDwJobID(), David.m_settings.fromPath != null ? David.m_settings.fromPath : "in", true, m_settings.ID );
	
			if( mes != null && mes.getObject() != null )
			{
				m_handler.postDelayed( new Runnable()
				{
					@Override
					public void run()
					{
						m_actionGetChatHistory.getChatHistory( mes.getObject() );
					}
				}, 1500 );
			}
			
			return pConv;
		}
		
		String ConversationName = pSend.getDataAsString();
		//Conversation noch nicht in der Liste aller Conversations enthalten, also neu erstellen
		ChatConversation pNewConv = new ChatConversation();
		pNewConv.setmConversationName( ConversationName );
		pNewConv.setmConversationID( pSend.getDwConversationId() );
		synchronized( David.mChatHolder.mConversations )
		{
			David.mChatHolder.mConversations.add( 0, pNewConv ); // Add Conversation to ChatHolder
		}
		
		// When isAlreadyAdded returns non-null for the freshly created conversation, the history
		// is reloaded after 1 s.
		if( pNewConv.isAlreadyAdded( pSend ) != null )
		{
			RO<Message> mes = m_dbOperations.getMessageFromDb( pSend.getDwJobID(), David.m_settings.fromPath != null ? David.m_settings.fromPath : "in", true, m_settings.ID );
			
			if( mes != null && mes.getObject() != null )
			{
				m_handler.postDelayed( new Runnable()
				{
					@Override
					public void run()
					{
						m_actionGetChatHistory.getChatHistory( mes.getObject() );
					}
				}, 1000 );
			}
		}

		pNewConv.addItem( pSend );
		
		broadcastUpdatedChatHistory( pNewConv.getmConversationID() );
		
		GetChatParticipants( pNewConv.getmConversationID() );
		
		return pNewConv;
	}
	
	/**
	 * Queues a get-topic request (function 10) under the given job id. The answer arrives as a
	 * CHATMESSAGE with command 10 and starts a history download by topic.
	 */
	private void ChatGetTopic( ChatConversation pConv, int dwJobID)
	{
		Logger.enter();
		
		if( ! StaticMethodsLocal.isServerTooOldForChat( m_settings ) )
		{
			SPNotification spn = new SPNotification();
			
			spn.eSPNType = PdaCmdHeader.eSPNTypes.CHATMESSAGE;
			spn.dwDataSize = TRequestPacket.STRUCT_SIZE;
			
			TRequestPacket req = new TRequestPacket();
		    req.What = 202;
		    req.GID = pConv.getmConversationID();
		    req.FuncNr = 10; // get topic
		    
		    addItemToSendQueue(spn, req.getAsByteArray(), dwJobID);
		}
		
	}

	/**
	 * Queues an ADD_ARCHIVE_NOTIFICATION for one monitored archive. It carries the archive path
	 * and the local state: with stored messages, the lowest SR position and the latest change
	 * time; with none, -1 and 0. Any older notification for the same archive is removed from the
	 * queue first, so only the newest state is sent. Nothing is sent when the archive is unknown
	 * or the global settings have no positive ID.
	 */
	private void startNotification(long _lArchiveId) {
		Logger.enter();
		
		if( ! StaticMethodsLocal.isServerTooOldForChat( m_settings ) )
		{
			openDb();
			Archive archive = m_dbOperations.getArchive( _lArchiveId );
			
			if( archive == null )
			{
				Logger.e("Kein Archiv gefunden fuer ArchiveId " + _lArchiveId );
			}
			else
			{
				SPNotification spn = new SPNotification();
				
				spn.eSPNType = PdaCmdHeader.eSPNTypes.ADD_ARCHIVE_NOTIFICATION;
				spn.dwDataSize = ArchiveNotify.STRUCT_SIZE;
		
				// The archive id on the header lets removePreviousArchiveNotificationFromQueue
				// recognise this item later.
				spn.m_lArchiveId = _lArchiveId;
				
				ArchiveNotify an = new ArchiveNotify();
				
				an.Path = archive.m_strFromPath;
				
				int nNumberOfMessages = m_dbOperations.getNumberOfMessages( _lArchiveId );
				
				Settings settings = StaticMethodsLocal.getGlobalSettings();
				
		    		if( settings.ID <= 0 )
				{
					Logger.e("Die ID der globalen Settings war " + settings.ID );
				}
		    		else
				{
					if( nNumberOfMessages > 0 )
					{
						an.frompos = m_dbOperations.getLowestSRPos( archive.m_strFromPath, settings.ID );
						an.lastchangetime = m_dbOperations.getHighestLastChangeTime( archive.m_strFromPath, settings.ID );
					}
					else
					{
						an.frompos = -1;
						an.lastchangetime = 0;
					}
					
					byte[] ba = an.getAsByteArray();
					
					if( ba != null )
					{
						// sicherstellen, das keine alte ADD_ARCHIVE_NOTIFICATION mehr in der Queue ist
						removePreviousArchiveNotificationFromQueue( spn );
						
						addItemToSendQueue(spn, ba, -1);
					}
				}
			}
		}
	}

	/**
	 * Writes a GET_MESSAGE_QUEUE header straight to the socket, bypassing both send queues. When
	 * the database holds no chat users for this site, it first starts a user-list download.
	 * Returns true only when the write succeeded.
	 */
	private boolean SendGetMessageQueue()
	{
		Logger.enter();
		
		boolean fSent = false;
		
		if( ! StaticMethodsLocal.isServerTooOldForChat( m_settings ) )
		{
			try
			{
				if( m_fStop )
				{
					Logger.d("m_fStop war true");
					return fSent;
				}
				
				SPNotification spn = new SPNotification();
				
				spn.eSPNType = PdaCmdHeader.eSPNTypes.GET_MESSAGE_QUEUE;
				
				openDb();
				
				// Pruefen, ob schon Nutzer eingelesen wurden. Wenn nicht, dann erst einlesen.
				int cnt = m_dbOperations.getChatUsersCount( m_settings.siteId, m_settings.ID );
				
				if( cnt == 0 )
				{
					// Liste der ChatUser komplett anfordern und einlesen.
					m_fHasWBUpdateChatUsersBeenRun = WBUpdateChatUsers();
				}
				
				byte[] baDataToSend = spn.getAsByteArray();
				
				if( baDataToSend == null )
				{
					Logger.e("baDataToSend war null!");
					m_fSendingInProgress = false;
					m_fIsServiceRunning = false;
				}
				else
				{
					m_myTeamChatConnection.createConnectionStartData( m_thisService, David.m_settings );
					m_os.write( baDataToSend );
					m_os.flush();
					
					fSent = true;
				}
			}
			catch( Exception _e )
			{
				// A failed write marks the connection dead for the watch dog.
				Logger.e("Ausnahme 015_0010: ", _e, true);
				m_fSendingInProgress = false;
				m_fIsServiceRunning = false;
				
			}
		}
		
		return fSent;
	}

	/**
	 * Finds the conversation by id in the shared list and queues the text as one or more message
	 * packets (function 3). Every chunk reuses the same header and request objects. setSzText
	 * copies as much as fits from the current offset and returns the count.
	 */
	private void SendChatMessage(int _nConversationId, String _strMessage, int _iJobID)
	{
		Logger.enter();
		
		if( ! StaticMethodsLocal.isServerTooOldForChat( David.m_settings ) )
		{
			ChatConversation chatConversation = null;
			
			for( ChatConversation cv : David.mChatHolder.mConversations )
			{
				if( cv.getmConversationID() == _nConversationId )
				{
					chatConversation = cv;
					break;
				}
			}
			
			if( chatConversation == null )
			{
				Logger.e("Keine ChatConversation mit der ID " + _nConversationId + " gefunden!" );
				return;
			}
			
			if( TextUtils.isEmpty( _strMessage) )
			{
				Logger.e("Die uebergebene Nachricht war null oder leer!");
				return;
			}
			
			SPNotification spn = new SPNotification();
			
			spn.eSPNType = PdaCmdHeader.eSPNTypes.CHATMESSAGE;
			spn.dwDataSize = TRequestPacket.STRUCT_SIZE;
			spn.dwOwnUserID = m_settings.ownChatUserId;
			
			TRequestPacket req = new TRequestPacket();
		   req.What = 202;
		   req.GID = chatConversation.getmConversationID();
		   req.UID = m_settings.ownChatUserId;
		   req.FuncNr = 3; // message
			
			SLChatSend pSend = new SLChatSend();
	
		   pSend.setDwJobID( chatConversation.getmJobID() );
		   pSend.setDwConversationId( chatConversation.getmConversationID() );
	
			long lTime = System.currentTimeMillis();
			
			pSend.setLlTime( lTime );
			Logger.e( "Generated Time: " + pSend.getLlTime() );
	
			Logger.e( "Message: " + _strMessage );
			pSend.setDwSenderId( m_settings.ownChatUserId );
			
			m_strLastMessage = _strMessage;
			
			// getBytes uses the platform default charset, so offsets and chunk sizes count bytes,
			// not characters.
			byte[] baChatMessage = _strMessage.getBytes();
	
			int nOffset = 0;
			
			// Die Nachricht wird in Teilen verschickt
			while( nOffset < baChatMessage.length )
			{
				short cpy = 0;
				
				cpy = pSend.setSzText(baChatMessage, nOffset);
				
				// A zero count would never advance the offset, so the rest of the message is
				// dropped.
				if( cpy == 0 )
				{
					Logger.e( "Anzahl der zu verschickenden Zeichen war 0!" );
					return;
				}
				
				nOffset+=cpy;
					
				// Example: if setSzText copies 200 of a 250-byte text, the first packet has flag 1
				// and offset 200; the second copies 50 and has flag 0.
				pSend.slChatStructBase.setbFlags( (byte)( ( nOffset < baChatMessage.length ) ? (short) 1 : (short) 0  ) );		//mehr Daten folgen
					
				pSend.setcChars(cpy);
					
				// If a chunk does not fit the request union, the remaining chunks are dropped;
				// earlier chunks stay queued.
				if( ! req.setUnionByteArray(pSend.getAsByteArray()) )
				{
					return;
				}
				
				addItemToSendQueue(spn, req.getAsByteArray(), _iJobID);
			}
		}
	}
	
	/**
	 * Runs on shutdown, send failures and broken connections. With no argument, it first moves
	 * each restart item whose job id matches a pending start-chat entry back into IntellegentQueue
	 * and drops that start entry. Then, for the given conversation or all of them, every
	 * conversation still without a server id (-1) has each pending text rebuilt and queued the way
	 * SendChatMessage does it.
	 */
	private synchronized void backToQueue(ChatConversation ccFromThis) {
		
		Logger.enter();
		
		Logger.e("Back To Queue!");
		if(ccFromThis == null){
			if(m_alStartChat != null && m_alStartChat.size() > 0)
			{
				if(m_alRestartQueueItems != null){
					if(m_alRestartQueueItems.size() > 0){
						Logger.e("Start Chat back to Queue! From back to Queue");
						// Example: start entries with job ids {5, 8} and restart items {5, 5, 9}.
						// Both 5s are queued again and removed, start entry 5 is dropped, 8 stays,
						// and 9 stays in the restart list.
						for(int i = 0; i < m_alStartChat.size(); i++)
						{
							boolean fFound = false;
							for(int j = 0; j < m_alRestartQueueItems.size(); j++)
							{
								if(m_alStartChat.get(i).getJobID() == m_alRestartQueueItems.get(j).getJobID())
								{
									Logger.e("Start Chat back to Queue!");
									m_iqSendQueue.add(m_alRestartQueueItems.get(j).getItem(), m_alRestartQueueItems.get(j).getJobID());
									m_alRestartQueueItems.remove(j);
									j--;
									fFound = true;
								}
							}
							if(fFound)
							{
								m_alStartChat.remove(i);
								i--;
							}
						}
					}
				}
			}
		}
		
		ArrayList<ChatConversation> alcc;
		if(ccFromThis != null)
		{
			alcc = new ArrayList<ChatConversation>();
			alcc.add(ccFromThis);
		}
		else
		{
			alcc = David.mChatHolder.getChatConversations();
		}
		for( ChatConversation cc : alcc)
		{
			if(cc != null && cc.getmConversationID() == -1)
			{
				while( true )
				{
					// getNextMessageToSend hands out the conversation's pending texts one at a
					// time; null ends the loop.
					String strNextMessageToSend = cc.getNextMessageToSend();
						
					if( strNextMessageToSend == null )
					{
						break;
					}
						
					Logger.e( "Back To Queue! Message: " + strNextMessageToSend );
						
					SPNotification spn = new SPNotification();
					
					spn.eSPNType = PdaCmdHeader.eSPNTypes.CHATMESSAGE;
					spn.dwDataSize = TRequestPacket.STRUCT_SIZE;
					spn.dwOwnUserID = m_settings.ownChatUserId;
					
					TRequestPacket req = new TRequestPacket();
				   req.What = 202;
				   req.GID = cc.getmConversationID();
				   req.UID = m_settings.ownChatUserId;
				   req.FuncNr = 3; // message
					
					SLChatSend pSend = new SLChatSend();
			
				   pSend.setDwJobID( cc.getmJobID() );
				   pSend.setDwConversationId( cc.getmConversationID() );
			
					Time t = new Time();
				t.setToNow();
			long lTime = t.toMillis( true );
					
					pSend.setLlTime( lTime );
	
					pSend.setDwSenderId( m_settings.ownChatUserId );
					
					m_strLastMessage = strNextMessageToSend;
					
					byte[] baChatMessage = strNextMessageToSend.getBytes();
			
					int nOffset = 0;
					
					while( nOffset < baChatMessage.length )
					{
						short cpy = 0;
						
						cpy = pSend.setSzText(baChatMessage, nOffset);
						
						// A zero-length chunk ends the whole method, including the remaining
						// conversations.
						if( cpy == 0 )
						{
							Logger.e( "Anzahl der zu verschickenden Zeichen war 0!" );
							return;
						}
						
						nOffset+=cpy;
							
						pSend.slChatStructBase.setbFlags( (byte)( ( nOffset < baChatMessage.length ) ? (short) 1 : (short) 0  ) );		//mehr Daten folgen
							
						pSend.setcChars(cpy);
							
						if( ! req.setUnionByteArray(pSend.getAsByteArray()) )
						{
							return;
						}
						addItemToSendQueue(spn, req.getAsByteArray(), pSend.getDwJobID());
						
					}
				}
			}
		}
	}
	
	/**
	 * Opens the chat for a message entry. For a live comment, or a job that already has a
	 * conversation, only the history is fetched, and callbackChatHistory then starts the chat.
	 * Otherwise the participants come from the entry and the known chat users and a chat is
	 * started. When no users are loaded yet, or none match, the app gets BM_LOADING_NOT_DONE.
	 */
	private void ChatWithEntry( Message _dventry )
	{
		Logger.enter();
		
		if( _dventry == null )
		{
			Logger.e("dventry war null!");
		}
		else if( _dventry.jobID > 0 )
		{
			if( _dventry.isLiveComment() || David.mChatHolder.getConversationForJobID( _dventry.jobID ) != null )
			{
				//Die Conversation existiert bereits, also einfach nur die ChatHistory vom Server anfordern.
				if( m_actionGetChatHistory == null )
				{
					createActionGetChatHistory( m_settings );
				}
				
				m_actionGetChatHistory.getChatHistory( _dventry );
			}
			else
			{
				//Der Chat soll ueber einen DVEntry gestartet werden, aber es gibt dazu noch keine ChatConversation.
				openDb();
				
				int cnt = m_dbOperations.getChatUsersCount( m_settings.siteId, m_settings.ID );
				
				if( cnt > 0 )
				{
					ArrayList<ChatUser> alChatUsers = David.mChatHolder.usersFromDvEntry( _dventry );
					if( alChatUsers.size() > 0 )
					{
						int[] naUIDs = new int[ alChatUsers.size() ];
						for( int i = 0; i < alChatUsers.size(); i++ )
						{
							Logger.d("a UserID: " + alChatUsers.get(i).getmUID() );
							naUIDs[i] = alChatUsers.get(i).getmUID();
						}
						
						m_currentConversation = StartChat(naUIDs, _dventry);
					}
					else
					{
						Logger.e("Es sind ChatUser in der DB, trotzdem wurden keine Nutzer fuer diese DVEntry gefunden!!!");
						broadcastLoadingNotDone(this);
					}
				}
				else
				{
					broadcastLoadingNotDone(this);
				}
			}
		}
		else
		{
			Logger.e("ChatWithEntry und JobId war <= 0???");
		}
	}
	
	private ChatConversation StartChat(int[] _naUIDs, Message _pEntry)
	{		
		return StartChat(_naUIDs, _pEntry, false);
	}	
	
	/**
	 * Sends a start request (function 1) and returns the local conversation that the server's
	 * START_CHAT answer will fill in. With an entry whose job already has a conversation, that one
	 * is returned unchanged unless _bRestartChat is set. Otherwise an empty conversation is added
	 * for the job (0 without an entry) and its user list is rebuilt.
	 */
	private ChatConversation StartChat(int[] _naUIDs, Message _pEntry, boolean _bRestartChat)               //UIDs des zu startenden Chats
	{
		Logger.enter();
		
		if( ! StaticMethodsLocal.isServerTooOldForChat( m_settings ) )
		{
		
			ChatConversation pConv;
	
			if( _pEntry != null )
			{
				// Pruefen, ob es schon eine Conversation fuer diesen Eintrag gibt und sie ggf. nutzen.
				
				Logger.e("!!!!!!! Restart? " + _bRestartChat);
				
				pConv = David.mChatHolder.getConversationForJobID( _pEntry.jobID );
				
				if( pConv != null )
				{
					pConv.mDvEntry = _pEntry;
					
					if( ! _bRestartChat )
						return pConv;
				}
			}
			
			if( _pEntry != null )
			{
				pConv = David.mChatHolder.addEmptyConversation( _pEntry.jobID );
			}
			else
			{
				pConv = David.mChatHolder.addEmptyConversation( 0 );
			}
			
			pConv.clearmConversationUsers();
			
			pConv.mDvEntry = _pEntry;
			
			if( _pEntry != null && _pEntry.jobID >= 0  )
			{
				pConv.setmJobID( _pEntry.jobID );
			}
			else
			{
				pConv.setmJobID( 0 );
			}
			
			SPNotification spn = new SPNotification();
			
			spn.eSPNType = PdaCmdHeader.eSPNTypes.CHATMESSAGE;
			spn.dwDataSize = TRequestPacket.STRUCT_SIZE;
			
			TRequestPacket req = new TRequestPacket();
			
			SLChatStart pStart = new SLChatStart();
		   req.What = 202;
	
			pStart.dwJobID = pConv.getmJobID();
			
			// Slot 0 always holds the own user. Requested ids go to slot i+1, so at most 98 are
			// taken, and the own id is skipped, leaving its slot as it was. Example: own id 5 and
			// ids {7, 5, 9} fill slots 0, 1 and 3 with 5, 7 and 9.
			pStart.arUserIDs[0] = m_settings.ownChatUserId;
			
			for( int i = 0; ( i < _naUIDs.length ) && ( i < 98 ); i++ )
			{
				if( _naUIDs[i] != m_settings.ownChatUserId )
				{
					pStart.arUserIDs[i+1] = _naUIDs[i];
	
					// UserID in ConversationUsers speichern
					pConv.addmConversationUser( pStart.arUserIDs[i+1] );
				}
			}
			
			// cUsers counts the positive slots among the first 99, not the ids written; in the
			// example above that is 3 if slot 2 is not positive.
			pStart.cUsers = 0;
			
			for( int i = 0; i < 99; i++ )
			{
				if( pStart.arUserIDs[i] > 0 )
				{
					pStart.cUsers++;
				}
			}
	
		   req.FuncNr = 1; // start
		   
		   if( ! req.setUnionByteArray( pStart.getAsByteArray() ) )
		   {
		   	return null;
		   }
		   
		   // The queue key is the entry's job id, or 0 for a chat without an entry.
		   if( _pEntry != null )
		   {
		   	addItemToSendQueue( spn, req.getAsByteArray(), _pEntry.jobID );
		   }
		   else
		   {
		   	addItemToSendQueue( spn, req.getAsByteArray(), 0 );
		   }
		   
			return pConv;
		}
		
		return null;
	}
	private void createActionGetChatHistory( Settings _settings )
	{
		Logger.enter();
		
		// Created once; its results come back to callbackChatHistory on this service.
		if( m_actionGetChatHistory == null )
		{
			m_actionGetChatHistory = new ActionGetChatHistory( _settings, (ICallbackActionGetChatHistory) m_thisService );
		}
	}
	
	private void createActionGetChatUsersSSL( Settings _settings )
	{
		Logger.enter();

		// Created once with HandleReceiveAndSendingThread as its callback. A thread object is
		// created here, not started, if none exists yet, so user-list results go to the thread's
		// callbackGetChatUsersSSL even below version 849.
		if( m_actionGetChatUsersSSL == null )
		{
				if (m_HandleReceiveAndSendThread == null) {
					m_HandleReceiveAndSendThread = new HandleReceiveAndSendingThread();
				}
				m_actionGetChatUsersSSL = new ActionGetChatUsers( _settings, m_HandleReceiveAndSendThread );
		}
	}
	/**
	 * Error code 13 means cancelled and is only logged. For -2 the delivered history is processed.
	 * Any other code is broadcast to the app as BM_CONNECTION_ERROR.
	 */
	@Override
	public void callbackChatHistory( int _nErrorCode, int _nHttpResponseCode, Message _message, byte[] _baContent )
	{
		Logger.enter();
		
		if( _nErrorCode == 13 )
		{
			// canceled
			Logger.e("Abbruch!");
		}
		else if( _nErrorCode == -2 )
		{
			if( _message != null && _message.jobID > 0  )
			{
				// The participants from the history, minus the own id, become the UID list.
				// StartChat then returns the existing conversation for this job, or creates one if
				// there is none.
				TChatParticipants cp = David.mChatHolder.getChatParticipantsFromChatHistory( _baContent );
				ArrayList<Integer> alInt = new ArrayList<Integer>();
				
				for( int i = 0; i < cp.cbCount; i++ )
				{
					if( cp.dwUsers.get( i ) != m_settings.ownChatUserId )
						alInt.add( cp.dwUsers.get( i ) );
				}
				
				int[] naUIDs = new int[ alInt.size() ];
				
				for( int i = 0; i < alInt.size(); i++ )
				{
					naUIDs[i] = alInt.get(i);
					Logger.d("b UserID: " + naUIDs[i] );
				}
				
				m_currentConversation = StartChat( naUIDs, _message );
				
				if( m_currentConversation == null )
				{
					Logger.e("Chat konnte nicht gestartet werden!");
					broadcastLoadingNotDone(this);
					return;
				}
				
				David.mChatHolder.prepareChatHistory( m_currentConversation, _baContent );
				
				broadcastUpdatedChatHistory( m_currentConversation.getmConversationID() );
				
			}
			else
			{
				Logger.e( "Fuer einen echten TeamChat gibt es keine ChatHistory!" );
			}
		}
		else
		{
			//General error
			
			broadcastConnectionError( m_thisService, _nErrorCode, _nHttpResponseCode );
		}
	}

	/**
	 * Asks the server for the message queue and tells the app that user states may have changed.
	 */
	private void UpdateUsers()
	{
	     Logger.enter();
			
		SendGetMessageQueue();
		
		broadcastChatUsersStatusChanged();
	}

	public static void startChatWithEntry( Context _context, Message _message )
	{
		Logger.enter();
		
		if( _message == null )
		{
			Logger.e("_message war null!");
		}
		else
		{
			Intent intent = new Intent();
			
			intent.setAction( BM_START_CHAT_WITH_ENTRY );
			// The Message travels as a parcelable extra; the receiver passes it to ChatWithEntry.
			intent.putExtra("Message", _message );
			
			_context.sendBroadcast( intent );
		}
	}
	
	public static void sendChatMessage( Context _context, int _nConversationId, String _strMessage, int _iJobID )
	{
		Logger.enter();
		
		Intent intent = new Intent();
		
		intent.setAction( BM_SEND_CHAT_MESSAGE );
		// The extra names must match the ones SendChatMessageBroadcastReceiver requires; all three
		// are mandatory there.
		intent.putExtra("Message", _strMessage );
		intent.putExtra("nConversationId", _nConversationId );
		intent.putExtra("iJobID", _iJobID );
		
		_context.sendBroadcast( intent );
	}
	
	/**
	 * Startet einen neuen (Team-)Chat mit der uebergebenen Nutzerliste.
	 * Der Reciever verschickt das uebergebene Kommentar, sobald die ConversationId verfuegbar ist.
	 * @param _context Der Context, um den Broadcast zu versenden.
	 * @param _nUserIds Die UserIds, welche am Chat teilnehmen.
	 * @param _strMessage Das Kommentar, welches nach dem Starten des Chats verschickt wird.
	 * @param _nLocalId Ein frei waehlbarer Integer-Wert, welcher der ChatConversation zugeordnet wird.
	 */
	public static void startNewChat( Context _context, int[] _nUserIds, String _strMessage, int _nLocalId )
	{
		Logger.enter();
		
		Intent intent = new Intent();
		
		intent.setAction( BM_START_NEW_CHAT );
		intent.putExtra("Message", _strMessage );
		intent.putExtra("nUserIds", _nUserIds );
		intent.putExtra("nLocalId", _nLocalId );
		
		_context.sendBroadcast( intent );
	}
	
	/**
	 * Keeps a private settings copy in m_settings. It is created once with -3, refilled from the
	 * global settings on every start, and its fromPath is forced to "in". Returns false when there
	 * are no global settings or the copy is incomplete.
	 */
	private boolean fillSettings(){
		
		Logger.enter();
		
		boolean fFilled;
		
		if( David.m_settings == null )
		{
			Logger.e("David.m_settings waren noch null!");
			fFilled = false;
		}
		else{
			if( m_settings == null )
			{
				m_settings = new Settings(-3);
			}
			
			m_settings.fillCompletelyFromSettings( StaticMethodsLocal.getGlobalSettings() );
			
			m_settings.fromPath = "in";
			
			fFilled = m_settings.isComplete();
		}
		
		return fFilled;
	}
	
	
	//-----------------------------------------
	// Interapp Messages
	//-----------------------------------------
	
	private void broadcastConnectionError( Context _context, int _nErrorCode, int _nHttpResponseCode)
	{
		Logger.enter();
		
		Intent intent = new Intent();
		
		intent.setAction( BM_CONNECTION_ERROR );
		intent.putExtra("_nErrorCode", _nErrorCode);
		intent.putExtra("_nHttpResponseCode", _nHttpResponseCode);
		
		_context.sendBroadcast( intent );
	}
	
	private void broadcastLoadingNotDone(Context _context)
	{
		Logger.enter();
		
		Intent intent = new Intent();
		
		intent.setAction( BM_LOADING_NOT_DONE );
		
		_context.sendBroadcast( intent );
	}
	
	
	private void broadcastUpdatedChatHistory( int _nConversationId )
	{
		// Broadcasts an Intent that will make the ChatView be updated
		
		Logger.enter();
		
		Intent intent = new Intent();
		
		intent.setAction( BM_NEW_LIVE_COMMENT );
		intent.putExtra( "INTENT_EXTRA_LIVE_COMMENT_CONVERSATION_ID", _nConversationId );
		
		sendBroadcast( intent );	
	}
	
	
	private void broadcastChatUsersStatusChanged()
	{
		Logger.enter();
		
		Intent intent = new Intent();
		
		intent.setAction( BM_CHAT_USERS_STATUS_CHANGES );
		
		sendBroadcast( intent );
	}
	
	/**
	 * Sent once START_CHAT has given a conversation its server id.
	 */
	private void broadcastNewChatStarted( int _nConversationId )
	{
		Logger.enter();
		
		Intent intent = new Intent();
		
		intent.setAction( BM_NEW_CHAT_STARTED );
		intent.putExtra("nConversationId", _nConversationId );
		
		sendBroadcast( intent );	
	}
	
	/**
	 * Sent before a conversation is restarted with id -1.
	 */
	private void broadcastRestartChat()
	{
		Logger.enter();
		
		Intent intent = new Intent();
		
		intent.setAction( BM_RESTART_CHAT );
		
		sendBroadcast( intent );	
	}
	
	/**
	 * Broadcasts a message that the queued send items in the service have to be cleared.
	 * @param _context	The Context to send the Broadcast
	 */
	public static void broadcastClearSendItemsQueue( Context _context )
	{
		// Received by ClearSendItemsQueueBroadcastReceiver, which calls clearSendItemsQueue.
		Logger.enter();
		
		Intent intent = new Intent();
		
		intent.setAction( BM_CLEAR_SEND_ITEMS_QUEUE );
		
		_context.sendBroadcast( intent );	
	}
	
	/**
	 * Queues a header-only GET_CHAT_PARTICIPANTS request with the conversation id in the union;
	 * UpdateConversationParticipants merges the reply.
	 */
	private void GetChatParticipants( final int _nConversationId )
	{
		Logger.enter();
		
		if( ! StaticMethodsLocal.isServerTooOldForChat( m_settings ) )
		{
			SPNotification spn = new SPNotification();
			
			spn.eSPNType = PdaCmdHeader.eSPNTypes.GET_CHAT_PARTICIPANTS;
			spn.dwOwnUserID = m_settings.ownChatUserId;
			
			spn.setUnionInt( _nConversationId );
			
			addItemToSendQueue( spn, null, -1 );
		}
	}
	

	/**
	 * Writes a TERMINATE_CONNECTION header straight to the socket. Does nothing when there is no
	 * output stream or the server is too old. Errors are only logged, since it runs during
	 * shutdown.
	 */
	private void TerminateConnection()
	{
		Logger.enter();
		
		if( StaticMethodsLocal.isServerTooOldForChat( m_settings ) || m_os == null )
		{
			// nichts zu tun!
			return;
		}
		
		try{
			
			SPNotification spn = new SPNotification();
			
			spn.eSPNType = PdaCmdHeader.eSPNTypes.TERMINATE_CONNECTION;
			
			byte[] baDataToSend = spn.getAsByteArray();
			
			if( baDataToSend == null )
			{
				Logger.e("baDataToSend war null!");
				m_fSendingInProgress = false;
				m_fIsServiceRunning = false;
				
				return;
			}
			m_myTeamChatConnection.createConnectionStartData( m_thisService, David.m_settings );
			m_os.write( baDataToSend );
			m_os.flush();
			
		} catch (Exception _e){
			Logger.e("Ausnahme 015_0011: ", _e);
		}
	}
	
	/**
	 * Called by the socket reader, by the inner thread, and by sendAndConnect on response code 0.
	 * Unsent work is put back into the queue first. With a network, the old connection is cleaned
	 * up and startService runs; while m_fStarted is still true, that only logs, and the watch dog
	 * reconnects because the running flag is now false.
	 */
	@Override
	public void onConnectionBroken( Exception _e )
	{
		Logger.enter();
		
		m_fIsServiceRunning = false;
		
		backToQueue( null );
		
		Logger.e("Ausnahme 015_0013: ", _e);
		
		// Nur neu verbinden, wenn eine Netzwerkverbindung besteht
		if( StaticMethods.hasNetworkConnection( m_thisService ) )
		{
			cleanUp();
			
			if( _e != null )
			{
				if( TextUtils.equals( "Buffer read -1", _e.getMessage() ) )
				{
					Logger.e("Meldung war Buffer read -1");
				}
			}
			else
			{
				Logger.e("_e war null");
			}
			
			startService();
		}
		else
		{
			m_fSendingInProgress = false;
		}
	}

	/**
	 * Runs at the end of a successful Register. It requests the message queue (which may already
	 * fetch the user list), otherwise fetches the user list, stamps the user update time, restarts
	 * the pre-849 send chain and queues a notification for every monitored archive.
	 */
	public void onConnectionOpened()
	{
		Logger.enter();
		
		m_fHasWBUpdateChatUsersBeenRun = false;
		SendGetMessageQueue();
		if( ! m_fHasWBUpdateChatUsersBeenRun )
		{
			WBUpdateChatUsers();
		}
		setLastUpdateTimestamp();

		Logger.e("!!!!!!!!!!!!!!!!! Webbox Version: " + David.m_settings.m_nWebboxVersion);
		if (David.m_settings.m_nWebboxVersion < 849)
		{
			sendNextQueueItem();
		}
		
		// queue notification on startup
		long[] laNotifyArchiveIds = m_notifyArchiveIdList.getListCopy();
		for( long lArchiveId : laNotifyArchiveIds )
		{
			startNotification( lArchiveId );
		}
	}
	
	/**
	 * Drops unparsed received data, stops the reader, flushes and closes the chat and HTTP
	 * connections, and sets m_os to null so senders see no connection. m_is and the flags stay as
	 * they are; callers set m_fIsServiceRunning themselves.
	 */
	private void cleanUp()
	{
		Logger.enter();
		
		synchronized (m_baalReceivedData)
		{
			if( m_baalReceivedData != null )
			{
				if( m_baalReceivedData.size() > 0 )
				{
					m_baalReceivedData.clear();
				}
			}
		}
		
		stopTeamChatSocketReaderRunnable();
		
		if( m_os != null )
		{
			try
			{
				m_os.flush();
			}
			catch( Exception _e )
			{
				Logger.e( "Fehler beim Schliessen des Sockets: ", _e );
			}
		}
		
		if( m_httpCon != null )
		{
			if( ! m_httpCon.isStopped() )
			{
				m_httpCon.close();
			}
		}
		
		if( m_myTeamChatConnection != null )
		{
			m_myTeamChatConnection.close();
		}
		
		m_os = null;
	}
	
	/**
	 * Queues unsent messages again, then empties the shared conversation list and saves each
	 * non-null conversation from the list obtained before clearing, using the given settings copy.
	 */
	private void SaveAllConversations(Settings _settings)
	{
		Logger.enter();
		
		backToQueue(null);
		
		ArrayList<ChatConversation> alChatConversations = David.mChatHolder.getChatConversations();
		
		David.mChatHolder.mConversations.clear();
		
		for( ChatConversation cc : alChatConversations )
		{
			if( cc != null )
			{
				cc.SaveConversation( _settings );
			}
		}
	}

	/**
	 * Is able to handle all incoming data.
	 * @param _baSPNotification 120 bytes of data.
	 * @param _baExtraData Extra data. Can be null.
	 */
	@Override
	public void addReceivedDataToByteArray( byte[] _baSPNotification, byte[] _baExtraData )
	{
		Logger.enter();
		
		synchronized (m_baalReceivedData)
		{
			// Header and extra data are added under one lock, so a parser never sees a header
			// without its extra array.
			m_baalReceivedData.add( _baSPNotification );
			
			if (_baExtraData != null)
			{
				m_baalReceivedData.add( _baExtraData );
			}
		}
		
		// Parsing is posted to the main handler, which hands it to the serial executor. An
		// exception while handing it on marks the connection dead.
		m_handler.post( new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					handleReceivedData();
				}
				catch( Exception _e )
				{
					m_fSendingInProgress = false;
					m_fIsServiceRunning = false;
					Logger.e("Ausnahme 015_0012: ", _e);
				}
			}
		} );
	}
	
	/**
	 * Entfernt genutzte Daten aus dem byte[]-Container der empfangenen Daten.<br/>
	 * Sind weniger Objekte vorhanden als angegeben, wird der Container komplett geleert.
	 * @param _nNumberOfByteArraysToRemove Die Anzahl der zu loeschenden Objekte in dem byte[]-Container der empfangenen Daten.
	 */
	private void removeUsedDataFromByteArray( int _nNumberOfByteArraysToRemove )
	{
		Logger.enter();
		
		synchronized ( m_baalReceivedData )
		{
			// Example: with 3 arrays and a request for 2, the first two go; with 1 array and a
			// request for 2, the list is emptied.
			if( m_baalReceivedData.size() >= _nNumberOfByteArraysToRemove )
			{
				for( int i=0; i < _nNumberOfByteArraysToRemove; i++ )
				{
					m_baalReceivedData.remove( 0 );
				}
			}
			else
			{
				Logger.e("m_baalReceivedData.size(): " + m_baalReceivedData.size() + ", _nNumberOfByteArraysToRemove: " + _nNumberOfByteArraysToRemove );
				
				m_baalReceivedData.clear();
			}
		}
	}
	
	/**
	 * Parses one notification per run on m_receivedDataExecutor, so replies are handled strictly
	 * one after another. It reads the header at index 0; when dwDataSize is above 0, the extra
	 * array at index 1 must already be there. After using one or two arrays, it schedules itself
	 * again while data remain.
	 */
	private void handleReceivedData()
	{
		m_receivedDataExecutor.execute( new Runnable()
		{
			@Override
			public void run()
			{
				Logger.enter();
				
				byte[] baSPNotification;
				
				synchronized( m_baalReceivedData )
				{
					if( m_baalReceivedData == null || m_baalReceivedData.size() < 1 )
					{
						return;
					}
					
					baSPNotification = m_baalReceivedData.get( 0 );
				}
				
				if( StaticMethods.getNextShortValue( baSPNotification, 0 ) < 120 )
				{
					Logger.e("Der erste empfangene Wert haette 120 sein muessen!");
				}
				
				SPNotification spn = new SPNotification();
				
				int nBytesReceived = spn.fillFromByteArray( baSPNotification );
				
				// A header that cannot be parsed tears the connection down and opens a new one.
				if( nBytesReceived < 0 )
				{
					Logger.e("Beim fuellen des SPNotification-Objekts ist ein Fehler aufgetreten!");
					m_fIsServiceRunning = false;
					cleanUp();
					start();
					return;
				}
				
				if( spn.dwDataSize <= 0 )
				{
					Logger.d("Es sind keine weiteren Daten vorhanden!");
					// A header-only notification: the array is removed before processing. With
					// extra data, processing happens first and both arrays are removed afterwards.
					removeUsedDataFromByteArray( 1 );
					workWithNewData( spn, null );
				}
				else
				{
					byte[] baExtraData;
					
					synchronized( m_baalReceivedData )
					{
						// A missing extra array drops all buffered data through cleanUp, which
						// also closes the connection.
						if( m_baalReceivedData.size() < 2 )
						{
							Logger.e("Es haetten mindestens 2 byte[] in m_baalReceivedData sein muessen!");
							cleanUp();
							return;
						}
						
						baExtraData = m_baalReceivedData.get( 1 );
					}
					
					workWithNewData( spn, baExtraData );
					removeUsedDataFromByteArray( 2 );
				}
				
				boolean fHandleAgain;
				
				synchronized( m_baalReceivedData )
				{
					fHandleAgain = m_baalReceivedData.size() > 0;
				}
				
				if( fHandleAgain )
				{
					handleReceivedData();
				}
			}
		} );
	}
	
	/**
	 * Dispatches one parsed notification for servers below version 849. For newer servers it
	 * returns at once, because the thread's own workWithNewData handles them. It first adopts a
	 * non-zero own chat user id that differs from the stored one and saves it to the global
	 * settings.
	 */
	protected synchronized void workWithNewData( final SPNotification _spn, final byte[] _baContent )
	{
		Logger.enter();

		if (David.m_settings.m_nWebboxVersion >= 849)
		{
			Logger.e("!!!!!!!!!!!! FALSCHE FUNKTION !!!!!!!!!");
			return;
		}

		Logger.e("SPNotification-Type: " + _spn.eSPNType.name() );
		
		if( ( _spn.dwOwnUserID != 0 ) && ( _spn.dwOwnUserID != m_settings.ownChatUserId ) )
		{
			m_settings.ownChatUserId = _spn.dwOwnUserID;
			
			David.m_settings.ownChatUserId = _spn.dwOwnUserID;
			David.m_settings.saveSettings();
		}
		
		switch( _spn.eSPNType )
		{
			case ARCHIVE_NOTIFICATION:
			{
				// The archive path is the text before the first null byte. There must be at least
				// one path byte and more data after the null; for example "in" followed by a null
				// at index 2 gives path "in".
				int nNextNullIndex = StaticMethods.findNextNullInByteArray( _baContent, 0 );
				
				if( nNextNullIndex <= 0 )
				{
					// kein Pfad vorhanden
				}
				else if( nNextNullIndex >= (_baContent.length - 1) )
				{
					// no data for the archive notification
				}
				else
				{
					String strPath = new String( _baContent, 0, nNextNullIndex );
					Logger.d("Path: " + strPath );
					
					// With bit 8 of the flags set, the whole archive is updated through
					// ArchiveUpdater on the static serial executor. Otherwise the listed entries
					// are parsed and handed to NotifierConnectorChat on the same executor.
					if( (_spn.dwFlags & 8 ) != 0 )
					{
						Settings settings = StaticMethodsLocal.getGlobalSettings();
						
						if( settings.ID <= 0 )
						{
							Logger.e("Die ID der globalen Settings war " + settings.ID);
						}
						else
						{
							RO<Long> ro_long = m_dbOperations.getArchiveId( settings.ID, strPath );
							
							if( ! ro_long.ok )
							{
								Logger.e( ro_long.getFullMessage() );
							}
							else
							{
								// neue Nachrichten im Archiv, also das Archiv aktualisieren
								Long lArchiveId = ro_long.getObject();
								
								if( lArchiveId != null )
								{
									final ArchiveUpdater au = new ArchiveUpdater();
							    
							    	Runnable ru = au.getRunnable( lArchiveId );
								
								    	if( ru != null )
								    	{
									    	m_serialTaskExecutor.execute( ru );
								    	}
								}
							}
						}
					}
					else
					{
						NotifierSRListEntry[] list = parseArchiveNotification( strPath, _baContent, nNextNullIndex );
						
						NotifierConnectorChat nc = new NotifierConnectorChat( this );
						m_serialTaskExecutor.execute( nc.getRunnable( strPath, list ) );
					}
				}
				
				break;
			}
			
			case START_CHAT:
			{
				// liefert die neue Conversation ID
				ChatConversation pConv = David.mChatHolder.getFirstEmptyConversation();
				
				// The first conversation without an id takes the server's id from the union. Its
				// topic is then set, and the texts queued while waiting are sent.
				if( pConv != null )
				{
					pConv.setmConversationID( _spn.getUnionInt() );
					
					ChatSetTopic( pConv );
					
					while( true )
					{
						String strNextMessageToSend = pConv.getNextMessageToSend();
						
						if( strNextMessageToSend == null )
						{
							break;
						}
						
						SendChatMessage( pConv.getmConversationID(), strNextMessageToSend, pConv.getmJobID() );
					}
					
					broadcastNewChatStarted( pConv.getmConversationID() );
					broadcastUpdatedChatHistory( pConv.getmConversationID() );
				}
				
				break;
			}
			case CHATMESSAGE:
			{
				// A message needs at least a full request packet. A request that is not fully
				// parsed, or whose What field is not 202, is ignored.
				if( _baContent.length < TRequestPacket.STRUCT_SIZE )
				{
					Logger.e("Daten waren kleiner als TRequestPacket.STRUCT_SIZE + SLChatStructBase.STRUCT_SIZE!");
					break;
				}
				
				int Cmd;
				
				TRequestPacket req = new TRequestPacket();
				
				int nOffset = req.fillFromByteArray( _baContent );
				
				if( ( nOffset != TRequestPacket.STRUCT_SIZE ) || ( req.What != 202 ) )   // tobit chat
				{
					break;
				}
				
				SLChatStructBase pBase = new SLChatStructBase();
				
				pBase.fillFromByteArray( req.getUnionByteArray() );
				
				// The command byte in the struct base wins when it is positive; otherwise the
				// request's function number decides.
				if( pBase.getbCommand() > 0 )
				{
					Cmd = pBase.getbCommand();
				}
				else
				{
					Cmd = req.FuncNr;
				}
				
				switch( Cmd )
				{
					case 2: // close
					{
						Logger.toImplement("ChatService - MySocketObserver - War bisher serverseitig noch nicht implementiert: CHAT_COMMAND_CLOSE");
						break;
					}
					case 3: // message
					{
						SLChatSend pSend = new SLChatSend();
						
						pSend.fillFromByteArray( req.getUnionByteArray() );
						
						Logger.e("Nachricht: " + pSend.getDataAsString() );
						String strCurrentText = pSend.getDataAsString();
						
						// A message repeating both the id and the text of the previous one is
						// dropped; a new id or a new text is accepted.
						if( pSend.getDwMessageId() == m_nLastReceivedMessageId &&
								TextUtils.equals( strCurrentText, m_strLastReceivedMessage )
								)
						{
							Logger.e("Die Chat-Nachricht hatte die gleiche ID wie die zuvor empfangene: " + m_nLastReceivedMessageId + "\nUND den gleichen Text: " + m_strLastReceivedMessage);
							
							break;
						}
						
						ChatConversation pConv = addConversation(pSend);
						
						if( pSend.getDwJobID() > 0 && pConv.getmJobID() == 0 )
						{
							// Sofern noch kein Thema bekannt ist, das Thema anfordern.
							
							ChatGetTopic(pConv, pSend.getDwJobID());
							pConv.setmJobID( pSend.getDwJobID() );
						}

						if( pSend.getDwSenderId() != m_settings.ownChatUserId &&
								( _spn.dwFlags & 1 ) != 0 )
						{
						}
						
						m_nLastReceivedMessageId = pSend.getDwMessageId();
						m_strLastReceivedMessage = strCurrentText;
						
						break;
					}
					case 7: // typing
					{
						Logger.toImplement("ChatService - MySocketObserver - War bisher serverseitig noch nicht implementiert: CHAT_COMMAND_TYPING");
						break;
					}
					case 10: // topic
					{
						SLChatTopic pTopic = new SLChatTopic();
						pTopic.fillFromByteArray( req.getUnionByteArray() );
						
						// Finds the conversation whose id equals the request's GID and downloads
						// its history by topic synchronously. On failure, the HTTP result text is
						// parsed as a number for the error broadcast.
						for( int i = 0; i < David.mChatHolder.mConversations.size(); i++ )
						{
							ChatConversation pConv = David.mChatHolder.mConversations.get( i );
							
							if( pConv.getmConversationID() == req.GID )
							{
								ActionGetChatHistoryByTopic actionGetChatHistoryByTopic = new ActionGetChatHistoryByTopic();
								
								ROByteArray ro_data = actionGetChatHistoryByTopic.getChatHistoryByTopic( pTopic, m_settings );
								
								byte[] data = ro_data.getByteArray();
								
								if( ro_data.ok && data != null )
								{
									David.mChatHolder.prepareChatHistory( pConv, data );
									
									broadcastUpdatedChatHistory( pConv.getmConversationID() );
									break;
								}
								
								Logger.e("Fehler - Fehlernummer: " + ro_data.getCode() + " Http-Result: " + ro_data.getMessage() );
								
								try
								{
									broadcastConnectionError( m_thisService, ro_data.getCode(), Integer.valueOf( ro_data.getMessage() ) );
								}
								catch( Exception _e )
								{
									Logger.e("Ausnahme 015_0014: ", _e);
								}
								break;
							}
						}
						break;
					}
					default:
					{
						break;
					}
				}
	
				break;
			}
			case KEEPALIVE:
			case GET_CHATUSERS:
			{
				break;
			}
			case CHATUSERS:
			{
				Logger.w("Import CHATUSERS started");
				
				openDb();
				
				// Held for the whole import, so no other transaction runs between marking users
				// deleted and adding them again.
				synchronized( DBOperations.m_theDbLockForTransactions )
				{
					int cnt = 0;
					
					m_dbOperations.beginTransaction();
					
					try
					{
						// alle ChatUser fuer die aktuelle Firma/User auf geloescht setzen
						m_dbOperations.markChatUsersAsDeleted( m_settings.siteId, m_settings.ID );
						
						int nOffset = 0;
						
						// The user count comes from the notification's union. Each CDavidChatUser
						// read advances the offset, and a failed read skips STRUCT_SIZE bytes so
						// the next record starts at the next slot.
						for( cnt = 0; cnt < _spn.getUnionInt(); cnt++ )
						{
							CDavidChatUser du = new CDavidChatUser();
							
							int nNewOffset = du.fillFromByteArray( _baContent, nOffset );
							
							if( nNewOffset == 0 )
							{
								Logger.e("Beim befuellen des CDavidChatUser ist ein Fehler aufgetreten!");
								nOffset += CDavidChatUser.STRUCT_SIZE;
							}
							else
							{
								nOffset = nNewOffset;
								
								ChatUser chatUser = new ChatUser();
								
								chatUser.setmName( du.strName );
								
								// Name trennen: der letzte Teil ist der Nachname, die Teile werden in umgekehrter Reihenfolge zusammengesetzt
								if( ! TextUtils.isEmpty( du.strName ) )
								{
									// Example: "Ab Cd Ef" gives last name "Ef" and display name
									// "Ef Cd Ab"; "Ab Cd" gives "Cd" and "Cd Ab"; a single word
									// becomes the last name and the name stays as it is.
									String[] straNameParts = du.strName.split(" ");
									if( straNameParts != null && straNameParts.length > 1 )
									{
										chatUser.setLastName( straNameParts[straNameParts.length - 1] );
										if( straNameParts.length > 2 )
										{
											String strName = "";
											for( int i = (straNameParts.length - 1); i >= 0; i-- )
											{
												if( i > 0 )
												{
													strName += straNameParts[i] + " ";
												}
												else
												{
													strName += straNameParts[i];
												}
											}
											
											chatUser.setmName( strName );
										}
										else
										{
											chatUser.setmName( straNameParts[(straNameParts.length-1)] + " " + straNameParts[0] );
										}
									}
									else
									{
										chatUser.setLastName( du.strName );
									}
								}
								else
								{
									chatUser.setLastName("");
								}
								
								chatUser.setmLoginCount( du.LoginCount );
								
								chatUser.setmUID( du.UID );
								
								chatUser.setmAllAddrs( du.strDefaultAddr );
								
								ROError ro_err = m_dbOperations.addChatUser( m_settings.siteId, chatUser, m_settings.ID );
								
								if( ro_err != null )
								{
									ro_err.logError();
								}
							}
						}

						m_dbOperations.commitTransaction();
					}
					catch( Exception _e )
					{
						// A failure rolls back the whole import, including the deletion marks.
						m_dbOperations.rollbackTransaction();
						
						Logger.e("Ausnahme 015_0015: ", _e);
					}
					
					Logger.w("Import CHATUSERS done: " + cnt );
				}
				
				// den TimeStamp setzen!
				setLastUpdateTimestamp();
				broadcastChatUsersStatusChanged();
				break;
			}
			case ACTION_USER_ONLINE:
			{
				ApiUserRecord ur = new ApiUserRecord();

				// The inline union bytes hold the user record; only a user already in the database
				// gets the new online count.
				ur.fillFromByteArray( _spn.u_baInlineData );

				openDb();
				
				ChatUser u = null;
				RO<ChatUser> ro_u = m_dbOperations.getChatUser( David.m_settings.siteId, ur.UID, David.m_settings.ID );
				
				if( ! ro_u.ok )
				{
					Logger.e( ro_u.getFullMessage() );
				}
				else
				{
					u = ro_u.getObject();
				}
				
				if( u != null )
				{
					u.setmLoginCount( ur.OnlineCount );
					
					Logger.d("cu.Name:        " + u.getmName() );

					ROError ro_err = m_dbOperations.addChatUser( m_settings.siteId, u, m_settings.ID );
					
					if( ro_err != null )
					{
						ro_err.logError();
					}
					
					// Info an die App verschicken, das sich Dinge geaendert haben
					broadcastChatUsersStatusChanged();
				}
				
				Time t = new Time();
				t.setToNow();
				
				// 5 * 60 * 1000 = 300000 ms. With the last import at T, a status event at T +
				// 200000 ms does not fetch again; one at T + 301000 ms does.
				if( t.toMillis( true ) > ( mLastAutoUserUpdate + ( 1000 * ( 5 * 60 ) ) ) ) // max. alle 5 min. ein Update
				{
					WBUpdateChatUsers();
				}
				break;
			}
			case RESTART_CHAT:
			{
				// Duplicate tracking is reset so a message sent again is not dropped as a repeat.
				m_nLastReceivedMessageId = -1;
				m_strLastReceivedMessage = "";
				
				int nConversationId = _spn.getUnionInt();
				ChatConversation cc = David.mChatHolder.getConversationForConversationId( nConversationId );
				
				if( cc == null )
				{
					// Without a conversation for the id, the last sent item from IntellegentQueue
					// is recovered. Its text becomes the pending message of a new empty
					// conversation. If the job's message is stored locally, bit 2 of its FlagsEx
					// is set and saved and a restart start request is sent; otherwise the item
					// goes back into the queue.
					Logger.e( "Es gab keine ChatConversation mit der ID " + nConversationId );
					
					QueueItem qi = m_iqSendQueue.getlastSendItemForRestart();
					
					if( qi != null )
					{
						cc = David.mChatHolder.addEmptyConversation( 0 );
						
						if( cc != null )
						{
							TRequestPacket req = new TRequestPacket();
							req.fillFromByteArray( qi.getItem().m_baExtraData );
							SLChatSend pSend = new SLChatSend();
							pSend.fillFromByteArray( req.getUnionByteArray() );
							cc.addMessageToSend( pSend.getDataAsString() );
							
							RO<Message> mes = m_dbOperations.getMessageFromDb( qi.getJobID(), David.m_settings.fromPath != null ? David.m_settings.fromPath : "in", true, m_settings.ID );
							
							if( mes != null && mes.getObject() != null )
							{
								mes.getObject().tMinSRValues.FlagsEx |= 2;
								
								ROError m_Error = m_dbOperations.storeMessage( mes.getObject(), m_settings.ID );
								
								if( m_Error != null )
								{
									Logger.d("Nachrichten konnte nicht in Datenbasis gespeichert werden. Das LiveCommentFlag wurde nicht korrekt in die Datenbasis geschrieben! " + m_Error.getMessage());
								}
								
								cc.setmConversationID( -1 );
								broadcastRestartChat();
								StartChat( cc.getConversationUserIds(), mes.getObject(), true );
								break;
							}
							
							m_iqSendQueue.add( qi.getItem(), qi.getJobID() );
							break;
						}
						
						// Reached only when addEmptyConversation returned null above; it is tried
						// once more, with the same recovery steps.
						cc = David.mChatHolder.addEmptyConversation( 0 );
						
						if( cc == null )
						{
							m_iqSendQueue.add( qi.getItem(), qi.getJobID() );
							break;
						}
						
						Logger.e("Keine G\u00fcltige Nachricht zum restart des Chats/LiveComments");
						
						TRequestPacket req = new TRequestPacket();
						req.fillFromByteArray( qi.getItem().m_baExtraData );
						SLChatSend pSend = new SLChatSend();
						pSend.fillFromByteArray( req.getUnionByteArray() );
						cc.addMessageToSend( pSend.getDataAsString() );
						
						RO<Message> mes = m_dbOperations.getMessageFromDb( qi.getJobID(), David.m_settings.fromPath != null ? David.m_settings.fromPath : "in", true, m_settings.ID );
						
						if( mes == null || mes.getObject() == null )
						{
							m_iqSendQueue.add( qi.getItem(), qi.getJobID() );
							break;
						}
						
						mes.getObject().tMinSRValues.FlagsEx |= 2;
						
						ROError m_Error = m_dbOperations.storeMessage( mes.getObject(), m_settings.ID );
						
						if( m_Error != null )
						{
							Logger.d("Nachrichten konnte nicht in Datenbasis gespeichert werden. Das LiveCommentFlag wurde nicht korrekt in die Datenbasis geschrieben! " + m_Error.getMessage());
						}
						
						cc.setmConversationID( -1 );
						broadcastRestartChat();
						StartChat( cc.getConversationUserIds(), mes.getObject(), true );
					}
					
					break;
				}
				
				// For a known conversation, the last sent text is queued again and the chat is
				// restarted with the same participants and no entry.
				if( ! TextUtils.isEmpty( m_strLastMessage ) )
				{
					cc.addMessageToSend( m_strLastMessage );
				}
				
				cc.setmConversationID( -1 );
				broadcastRestartChat();
				StartChat( cc.getConversationUserIds(), null );
				break;
			}
			case GET_CHAT_PARTICIPANTS:
			{
				ChatConversation pConv = David.mChatHolder.UpdateConversationParticipants( _spn, _baContent );
				
				if( pConv != null )
				{
					broadcastUpdatedChatHistory( pConv.getmConversationID() );
				}
				
				break;
			}
			
			case SEND_ACKNOWLEDGE:
			{
				Logger.e("!!! SEND_ACKNOWLEDGE !!!");

				// The acknowledge removes the current message from IntellegentQueue only for
				// server version 849 and up.
				if (David.m_settings.m_nWebboxVersion >= 849) {
					Logger.e("!-! Remove... eventuel");
					m_iqSendQueue.removeMessage();
				}
				break;
			}

			default:
			{
				Logger.e("Enum-Wert " + _spn.eSPNType.name() + " wird nicht ausgewertet!");
				break;
			}
		}
	}
	
	/**
	 * Handles the user-list download result. Code 13 means cancelled; for -2 the data (a 120-byte
	 * header followed by user records) are parsed on the main handler; any other code tears down
	 * the connection and reconnects.
	 */
	@Override
	public void callbackGetChatUsersSSL( int _nErrorCode, int _nHttpResponseCode, byte[] _baContent )
	{
		Logger.enter();
		
		if( m_fStop )
		{
			Logger.d("m_fStop war true, darum nichts weiter machen!");
			return;
		}
		
		if( _nErrorCode == 13 )
		{
			// canceled
			Logger.e("Abbruch!");
		}
		else if( _nErrorCode == -2 )
		{
			m_handler.post( new Runnable()
			{
				@Override
				public void run()
				{
					// SPNotification (120 Bytes) + mindestens ein CDavidChatUser (670 Bytes)
					if( _baContent == null || _baContent.length < 790 )
					{
						Logger.e("Im byte[] waren keine Daten fuer einen CDavidChatUser!");
						
						m_fIsServiceRunning = false;
						cleanUp();
						start();
					}
					else
					{
						SPNotification spn = new SPNotification();
						
						int nBytesUsed = spn.fillFromByteArray( _baContent );
						
						if( nBytesUsed < 0 )
						{
							Logger.e("Beim fuellen des SPNotification-Objekts ist ein Fehler aufgetreten!");
							m_fIsServiceRunning = false;
							cleanUp();
							start();
						}
						else if( spn.dwDataSize <= 0 )
						{
							Logger.e("Es waren keine weiteren Daten vorhanden!");
						}
						else
						{
							// Example: 1460 bytes in total give a 1340-byte payload starting at
							// offset 120.
							byte[] baExtraData = new byte[ _baContent.length - 120 ];
							
							System.arraycopy( _baContent, 120, baExtraData, 0, baExtraData.length );
							
							workWithNewData(spn, baExtraData);
						}
					}
				}
			} );
		}
		else
		{
			Logger.e("Beim fuellen des SPNotification-Objekts ist ein Fehler aufgetreten!");
			m_fIsServiceRunning = false;
			cleanUp();
			start();
		}
	}
	
	/**
	 * Queues a set-topic request (function 9) that ties the conversation to its entry's record
	 * number and archive file name. Skipped when the server is too old, no entry is attached, or
	 * the entry's job id is not positive.
	 */
	private void ChatSetTopic( ChatConversation pConv )
	{
		Logger.enter();
		
		try{
			
			if( StaticMethodsLocal.isServerTooOldForChat( m_settings ) || pConv == null || pConv.mDvEntry == null )
			{
				// kein Topic senden
			}
			else{
				
				if(  pConv.mDvEntry.jobID <= 0 )
				{
					return;
				}
				
				SPNotification spn = new SPNotification();
				
				spn.eSPNType = PdaCmdHeader.eSPNTypes.CHATMESSAGE;
				spn.dwDataSize = TRequestPacket.STRUCT_SIZE;
				
				TRequestPacket req = new TRequestPacket();
				
				SLChatTopic pTopic = new SLChatTopic();
	
				pTopic.slChatStructBase = new SLChatStructBase();
	
			   req.What = 202;
			   req.GID = pConv.getmConversationID();
	
			   req.FuncNr = 9; // set topic
			   
			   pTopic.dwRecordNumber = pConv.mDvEntry.tMinSRValues.SRPos;
			   
				String strFileName = pConv.mDvEntry.GetStrMember( Message.eStrMembers.STRM_UNCFILENAME  );
				
			   pTopic.szArchive = strFileName.getBytes();
	
			   // An empty file name queues nothing; a name starting with a slash or backslash has
			   // its first byte set to 0 before sending.
			   if( strFileName.length() == 0 )
			   {
			   	// kein File = Fehler
			   }
			   else
			   {
			   	if( strFileName.startsWith("\\") || strFileName.startsWith("/") )
			   	{
			   		pTopic.szArchive[0] = 0;
			   	}
			   	
			   	req.setUnionByteArray( pTopic.getAsByteArray() );
			   	
			   	if( pConv != null )
			   	{
			   		addItemToSendQueue(spn, req.getAsByteArray(), pConv.getmJobID());
			   	}
			   }
			} 
		} catch (Exception _e){
			Logger.e("Ausnahme 015_0016: ", _e);
		}
	}
	
	/**
	 * Reads the entry list that follows the path's null byte: 32-bit values converted with
	 * IntelDWORDToInteger until one equals -1, then one more value, the change time. Example:
	 * after the null come 5, 9, -1 and a time stamp, giving two entries and storing the time under
	 * NotifierLastChangedTime when the path is "in". A read past the end stops parsing and returns
	 * the entries read so far, without storing a time.
	 */
	private NotifierSRListEntry[] parseArchiveNotification( String _strPath, byte[] _baContent, int _nOffset )
	{
		Logger.enter();
		
		NotifierSRListEntry[] temp;
		
		if( _strPath == null )
		{
			Logger.e("Der Pfad darf nicht null sein!");
			temp = null;
		}
		else
		{
			int i = _nOffset + 1;
			
			Vector<NotifierSRListEntry> vTempEntryList = new Vector<NotifierSRListEntry>();
			
			try
			{
				ByteArrayInputStream bais = new ByteArrayInputStream( _baContent, i, _baContent.length - i );
				
				DataInputStream dis = new DataInputStream( bais );
				
				while( true )
				{
					int nTemp = ByteOrder.IntelDWORDToInteger( dis.readInt() );
					
					if( nTemp == -1 )
					{
						// Es ist der Terminator
						break;
					}
					
					NotifierSRListEntry tempEntry = new NotifierSRListEntry( nTemp );
					
					vTempEntryList.addElement( tempEntry );
				}
				
				// Jetzt ist nur noch eine 32Bit Zahl uebrig, welches der Zeitstempel ist.
				int m_nLastChangedTime = ByteOrder.IntelDWORDToInteger( dis.readInt() );
				
				// Paths are compared in lower case, so "System\Feeds" and "system\feeds" both
				// store the ticker time.
				if( TextUtils.equals( _strPath.toLowerCase(), "system\\feeds" ) )
				{
					m_preferences.setPreference("NotifierTickerLastChangedTime", m_nLastChangedTime );
				}
				else
				{
					if( TextUtils.equals( _strPath.toLowerCase(), "in" ) )
					{
						m_preferences.setPreference("NotifierLastChangedTime", m_nLastChangedTime );
					}
				}
			}
			catch( IOException e )
			{
			}
			
			// Das Vector<NotifierSRListEntry> umwandeln in ein array
			temp = new NotifierSRListEntry[ vTempEntryList.size() ];
			vTempEntryList.copyInto( temp );
		}
		
		return temp;
	}
	
	
	/**
	 * opens the DBOperations for Database access.
	 */
	private void openDb() {
		// The field is static: one DBOperations is shared by all instances and opened on first
		// use.
		if( m_dbOperations == null ) {
			m_dbOperations = new DBOperations();
			m_dbOperations.openDb();
		}
	}
	
	
	/**
	 * Entfernt eine vorherige ADD_ARCHIVE_NOTIFICATION fuer dasselbe Archiv aus der SendQueue.
	 * @param _spn Die SPNotification, deren ArchiveId gesucht wird.
	 */
	private synchronized void removePreviousArchiveNotificationFromQueue( SPNotification _spn )
	{
		Logger.enter();
		
		Logger.e("!!!!!!!!!!!!!!!!! Webbox Version: " + David.m_settings.m_nWebboxVersion);
		if (David.m_settings.m_nWebboxVersion < 849)
		{
			if( m_sendItemsQueue.size() != 0 )
			{
				Iterator<SendQueueItem> iterator = m_sendItemsQueue.iterator();
				
				// Stops at the first matching item or at the first item without a header, so at
				// most one older notification is removed.
				for( int i=0; ( i<m_sendItemsQueue.size() ) && (iterator.hasNext()); i++ )
				{
					SendQueueItem sqi = iterator.next();
					if( sqi == null || sqi.m_spn == null )
					{
						return;
					}
					// eine ArchiveNotification gefunden
					if( sqi.m_spn.m_lArchiveId != null && sqi.m_spn.m_lArchiveId.equals( _spn.m_lArchiveId ) )
					{
						m_sendItemsQueue.remove( sqi );
						Logger.d("Alte ArchiveNotification aus der SendQueue entfernt");
						
						return;
					}
				}
			}
		}
		else
		{
			if (m_iqSendQueue.count() != 0)
			{
				m_iqSendQueue.removePrevArchiveNoti(_spn);
			}
		}
	}
	
	/**
	 * Set the scheduler to be called every hour.
	 */
	private void startScheduler() {
		Logger.enter();
		
		if( ! m_fStarted )
		{
			Logger.d("m_fStarted war false!");
			return;
		}
		
		Intent intent = new Intent();
		intent.setClass(this, getClass());
		intent.setAction(ACTION_CHECK);
		// The same class, action and request code 0 make this PendingIntent equal to the one built
		// in stopScheduler, which is how that method finds the alarm to cancel.
		PendingIntent pi = PendingIntent.getService(this, 0, intent, 0);
		
		AlarmManager alarmMgr = (AlarmManager) getSystemService(ALARM_SERVICE);
		long lIntervalMillis = 1000 * 60 * 60; // 1 Stunde
		// The first check fires one hour from now, then every hour; RTC_WAKEUP wakes the device
		// for it.
		alarmMgr.setRepeating( AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + lIntervalMillis, lIntervalMillis, pi );
	}
	
	/**
	 * Stop the scheduler
	 */
	private void stopScheduler() {
		Logger.enter();
		
		Intent intent = new Intent();
		intent.setClass(this, getClass());
		intent.setAction(ACTION_CHECK);
		PendingIntent pi = PendingIntent.getService(this, 0, intent, 0);
		
		AlarmManager alarmMgr = (AlarmManager) getSystemService(ALARM_SERVICE);
		alarmMgr.cancel(pi);
	}
	
	/**
	 * Checks all monitored archives: either a full update is done or the synchronisation is checked.
	 */
	private synchronized void check() {
		Logger.enter();

		long lNowInSeconds = now();

		long[] laNotifyArchiveIds = m_notifyArchiveIdList.getListCopy();

		for( long lArchiveId : laNotifyArchiveIds )
		{
			if(m_dbOperations == null)
			{
				m_dbOperations = new DBOperations();
				m_dbOperations.openDb();
			}
			
			ROLong ro_long = m_dbOperations.getLastArchiveUpdateTime( lArchiveId );
			
			if( ! ro_long.ok )
			{
				Logger.e( ro_long.getFullMessage() );
			}
			else
			{
				Long lLastArchiveUpdateTime = ro_long.getLong();
				
				if( lLastArchiveUpdateTime == null )
				{
					Logger.w("LastArchiveUpdateTime war null!");
				}		
				else if( ( lNowInSeconds - ( lLastArchiveUpdateTime / 1000 ) ) >= FULL_DOWNLOAD_INTERVAL )
				{
					Logger.i("Zeit fuer ein komplettes update. ArchiveId: " + lArchiveId );
					fullUpdate( lArchiveId );
				}
				else
				{
					Logger.i("Zeit zum Checken der Synchronisation: " + lArchiveId );
					// MsgActionSingleEntry reports back through callbackSingleEntry, which runs
					// checkSync.
					MsgActionSingleEntry msgActionSingleEntry = new MsgActionSingleEntry( m_settings, this );
					
					Runnable ru = msgActionSingleEntry.getRunnable( lArchiveId );
					
					if( ru == null )
					{
						continue;
					}
					
					m_serialTaskExecutor.execute( ru );
				}
			}
		}
	}
	
	/**
	 * does a full update.
	 */
	private void fullUpdate( long _lArchiveId )
	{
			Logger.enter();
			
			ArchiveUpdater au = new ArchiveUpdater();

	 		Runnable ru = au.getRunnable( _lArchiveId );
	 		
	 		if( ru != null )
	 		{
	 			// Runs on the static serial executor, so the full updates and sync checks of all
	 			// archives run one at a time.
	 			m_serialTaskExecutor.execute( ru );
	 		}
	}
	
	
	/**
	 * actual time in seconds since start of 1970.
	 * @return number of seconds since unix epoch.
	 */
	private long now()
	{
		Time tNow = new Time();
		tNow.setToNow();
		
		return tNow.toMillis( true )/ 1000;
	}
	
	@Override
	public void callbackSingleEntry( int _nErrorCode, int _nHttpResponseCode, Message _message )
	{
		Logger.enter();
		
		if( _message == null )
		{
			Logger.e( "Neuste Nachricht konnte nicht abgeholt werden!" );
		}
		else
		{
			checkSync( _message );	
		}
	}
	
	/**
	 * checks, if the newest Message is in the DB and has the same SRPos like the received Message.
	 * @param _message
	 */
	private synchronized void checkSync( Message _message )
	{
		Logger.enter();
		
		boolean fIsDifferentMessage = false;

		m_dbOperations.openDb();

		int nHighestSRPos = m_dbOperations.getHighestSRPos( _message.fromPath, m_settings.ID );
		
		if( nHighestSRPos == _message.tMinSRValues.SRPos )
		{
			RO<Message> ro_message = m_dbOperations.getMessageFromDb( nHighestSRPos, _message.fromPath, m_settings.ID );
			
			if( ! ro_message.ok )
			{
				Logger.e("Konnte neuste Nachricht nicht aus der Datenbank holen. FromPath: " + _message.fromPath);
				return;
			}
			
			Message newestMessageFromDB = ro_message.getObject();
			
			if( newestMessageFromDB == null )
			{
				Logger.d("Keine Nachricht in der DB. FromPath: " + _message.fromPath);
				
				fIsDifferentMessage = true;
			}
			else
			{
				// die Nachricht muss auf Unterschiede geprueft werden und bei unterschied wird ein komplettes update durchgefuehrt
				newestMessageFromDB.recurrenceRec = new TRecurrenceRec();
				
				if( ! _message.compareMessages( newestMessageFromDB ) )
				{
					Logger.d("Die Nachrichten selbst waren NICHT gleich. FromPath: " + _message.fromPath);
					
					fIsDifferentMessage = true;
				}
			}
		}
		else
		{
			Logger.d("Die SRPos der Nachrichten waren NICHT gleich. FromPath: " + _message.fromPath);
			
			fIsDifferentMessage = true;
		}
		
	
		if( fIsDifferentMessage )
		{
			// Die Liste stimmt nicht ueberein, ein komplettes update vom Server wird durchgefuehrt.
			fullUpdate( _message.m_lArchiveId );
		}
		else
		{
			Logger.d("Die Nachrichten waren gleich. FromPath: " + _message.fromPath );
		}
	}
	
	/**
	 * Thread that sends the items of the IntellegentQueue and handles the received data (Webbox version 849 and newer).
	 */
	private class HandleReceiveAndSendingThread extends Thread implements ITeamChatSocketReader, ICallbackActionGetChatUsersSSL
	{
		/**
		 * lTime is the start of the last send slot. m_bForceDefaultPort is set once the port
		 * switch in CONNECTION_INFO has run. Stop is set by Register to retire an older thread.
		 * m_iMessagesIDCounter numbers own messages sent over HTTP.
		 */
		private long lTime;
		private boolean m_bForceDefaultPort;
		private boolean bStopSending = false;
		private ArrayList<byte[]> m_alReceivedData = new ArrayList<byte[]>();
		private boolean Stop = false;
		private boolean m_bNoCallHistory = true;
		private int m_iMessagesIDCounter = 0;
		
		@Override
		public void run()
		{
			// Each pass waits 20 ms, parses buffered data, waits 5 ms and then sends while items
			// are queued. When a send run leaves the queue empty, it is refilled from the
			// database.
			while( ! Stop )
			{
				if( m_fStop )
				{
					Stop = true;
					break;
				}
				
				try
				{
					sleep( 20 );
				}
				catch( InterruptedException e )
				{
					e.printStackTrace();
				}
				
				if( m_is != null )
				{
					receiving();
				}
				
				try
				{
					sleep( 5 );
				}
				catch( InterruptedException e )
				{
					e.printStackTrace();
				}
				
				if( m_os != null && m_iqSendQueue.count() > 0 )
				{
					sending();
					
					if( David.m_settings.m_nWebboxVersion >= 849 && m_iqSendQueue.count() <= 0 )
					{
						m_iqSendQueue.refillFromDB();
					}
				}
			}
		}
		
		private void receiving()
		{
			if( m_alReceivedData.size() > 0 )
			{
				handleReceivedData();
			}
		}
		
		/**
		 * Loops until the queue is empty or nothing is due. lTime gates each attempt, so between
		 * slots the loop spins without sleeping.
		 */
		private void sending()
		{
			bStopSending = false;
			
			while( ! bStopSending )
			{
				if( m_fStop )
				{
					Logger.d("m_fStop war true");
					bStopSending = true;
					break;
				}
				
				// hoechstens alle 500 ms ein Element verschicken
				if( System.currentTimeMillis() - lTime > 500 )
				{
					lTime = System.currentTimeMillis();
					
					QueueItem qi = m_iqSendQueue.getNextAfterTime();
					
					if( qi != null && qi.getItem() != null && qi.getItem().m_spn != null )
					{
						Logger.e("Going to Send");
						
						// Die Funktionsnummer steht hinter dem Wert 202 (Tobit Chat)
						int iFunctionNr = 0;
						
						if( qi.getItem().m_baExtraData != null )
						{
							// Scans the extra data in 2-byte steps for the word 202 and takes the
							// word after it as the function number. Example: extra data starting
							// with the words 202 and 3 give function 3.
							for( int i = 0; i < qi.getItem().m_baExtraData.length; i += 2 )
							{
								byte[] ba = { qi.getItem().m_baExtraData[i], qi.getItem().m_baExtraData[i + 1] };
								
								if( ByteOrder.IntelWORDToShort( ba ) == 202 )
								{
									byte[] ba2 = { qi.getItem().m_baExtraData[i + 2], qi.getItem().m_baExtraData[i + 3] };
									iFunctionNr = ByteOrder.IntelWORDToShort( ba2 );
									break;
								}
								
								if( i + 2 > qi.getItem().m_baExtraData.length )
								{
									break;
								}
							}
						}
						
						// Message packets (function 3) go over HTTP through sendAndConnect when
						// the server's VIntern is at least 851; everything else is written to the
						// chat socket.
						if( David.m_settings.VIntern >= 851 && iFunctionNr == 3 )
						{
							sendAndConnect( qi );
						}
						else
						{
							try
							{
								m_myTeamChatConnection.createConnectionStartData( m_thisService, David.m_settings );
								
								TRequestPacket req = new TRequestPacket();
								req.fillFromByteArray( qi.getItem().m_baExtraData );
								Logger.e("CONVERSATION ID: " + req.GID);
								
								m_os.write( qi.getItem().m_spn.getAsByteArray() );
								m_os.flush();
								
								if( qi.getItem().m_baExtraData != null )
								{
									Logger.e("!-! JobID: " + qi.getJobID());
									Logger.e("!-! Text : " + new String( qi.getItem().m_baExtraData ));
									
									m_myTeamChatConnection.createConnectionStartData( m_thisService, David.m_settings );
									m_os.write( qi.getItem().m_baExtraData );
									m_os.flush();
								}
								
								Logger.e("NEW TASK Nachricht wurde verschickt.");
								
								// The item is removed by its database id only after both parts
								// were written.
								m_iqSendQueue.remove( qi.getDatabaseID() );
								
								// Start requests are kept in m_alStartChat. START_CHAT removes the
								// entry, and the check posted below runs after 60 s.
								if( iFunctionNr == 1 )
								{
									if( m_alStartChat == null )
									{
										m_alStartChat = new ArrayList<QueueItem>();
									}
									
									m_alStartChat.add( qi );
									
									// Wurde der Chat nach einer Minute noch nicht gestartet, die Elemente zurueck in die Queue stellen
									m_handler.postDelayed( new Runnable()
									{
										@Override
										public void run()
										{
											try
											{
												if( m_alStartChat != null && m_alStartChat.size() > 0
														&& m_alRestartQueueItems != null && m_alRestartQueueItems.size() > 0 )
												{
													boolean fFound = false;
													for( int j = 0; j < m_alRestartQueueItems.size(); j++ )
													{
														if( m_alStartChat.get(0).getJobID() == m_alRestartQueueItems.get(j).getJobID() )
														{
															Logger.e("Start Chat back to Queue!");
															m_iqSendQueue.add( m_alRestartQueueItems.get(j).getItem(), m_alRestartQueueItems.get(j).getJobID() );
															m_alRestartQueueItems.remove(j);
															j--;
															fFound = true;
														}
													}
													
													if( fFound )
													{
														m_alStartChat.remove(0);
													}
													
													return;
												}
											}
											catch( Exception e )
											{
												e.printStackTrace();
											}
										}
									}, 60000 );
								}
							}
							catch( Exception _e )
							{
								m_fIsServiceRunning = false;
								m_fSendingInProgress = false;
								backToQueue( null );
								Logger.e("NEW TASK QueueItem konnte nicht verschickt werden: ", _e);
							}
						}
					}
					else
					{
						// No item due, or an item without a header: this run ends and the sending
						// flag is cleared.
						bStopSending = true;
						m_fSendingInProgress = false;
					}
					
					if( m_iqSendQueue.count() <= 0 )
					{
						bStopSending = true;
					}
				}
			}
		}
		
		/**
		 * Sends one queued message over a separate HTTP connection instead of the chat socket. The
		 * body is the request info header, request commands, the total size (extra size plus the
		 * 120-byte header), the header and the extra data. The reply has its request info
		 * stripped, is decoded with XorEncoding and, if it has at least 120 bytes, is parsed as a
		 * notification.
		 */
		private void sendAndConnect( QueueItem _qi )
		{
			Logger.enter();
			
			if( m_httpCon == null || m_httpCon.isStopped() )
			{
				m_httpCon = MyHttpConnection.getNewMyHttpConnection( m_settings );
			}
			
			try
			{
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				
				TPdaReqInfo tPdaReqInfoStruct = TPdaReqInfo.getNewRequestInfo();
				baos.write( tPdaReqInfoStruct.getTPdaReqInfo() );
				
				SendHelper.AddRequestCommand( baos, 16777271 );
				
				int iExtraDataSize = 0;
				
				if( _qi.getItem().m_baExtraData != null )
				{
					iExtraDataSize = _qi.getItem().m_spn.dwDataSize;
				}
				
				SendHelper.AddRequestCommand( baos, 1677721680 );
				SendHelper.AddRequestCommand( baos, iExtraDataSize + 120 );
				Logger.e("Int: " + (iExtraDataSize + 120));
				
				baos.write( _qi.getItem().m_spn.getAsByteArray() );
				
				if( _qi.getItem().m_baExtraData != null )
				{
					baos.write( _qi.getItem().m_baExtraData );
				}
				
				TRequestPacket req = new TRequestPacket();
				req.fillFromByteArray( _qi.getItem().m_baExtraData );
				Logger.e("CONVERSATION ID: " + req.GID);
				
				byte[] baResponse = m_httpCon.sendReceiveAfterConnect( baos.toByteArray() );
				baos.close();
				
				Logger.e("!-! WS Response: " + m_httpCon.getResponseCode());
				
				SPNotification spnResponse = null;
				
				TPdaReqInfo reqInfo = TPdaReqInfo.getNewRequestInfo();
				baResponse = XorEncoding.decode( reqInfo.extractTpdaReqInfo( baResponse ) );
				
				if( baResponse.length >= 120 )
				{
					spnResponse = new SPNotification();
					spnResponse.fillFromByteArray( baResponse );
				}
				
				// Response code 0 is handled as a broken connection. 201 removes the message and
				// adds it to the local history. 202 stores the item for a restart and restarts the
				// chat, preferring the conversation id from the server's reply when it is
				// positive. Other codes leave the item as it is.
				switch( m_httpCon.getResponseCode() )
				{
					case 0:
					{
						onConnectionBroken( new Exception() );
						break;
					}
					case 201:
					{
						m_iqSendQueue.removeMessage();
						addToChatHistory( _qi.getItem().m_spn, _qi.getItem().m_baExtraData );
						break;
					}
					case 202:
					{
						if( m_alRestartQueueItems == null )
						{
							m_alRestartQueueItems = new ArrayList<QueueItem>();
						}
						
						m_alRestartQueueItems.add( _qi );
						
						if( spnResponse != null && spnResponse.getUnionInt() > 0 )
						{
							Logger.e("(SERVER)CONVERSATION ID: " + spnResponse.getUnionInt());
							restartChat( spnResponse, null );
							break;
						}
						
						Logger.e("CONVERSATION ID: " + _qi.getItem().m_spn.getUnionInt());
						restartChat( _qi.getItem().m_spn, _qi.getItem().m_baExtraData );
						break;
					}
					default:
					{
						break;
					}
				}
			}
			catch( IOException e )
			{
				e.printStackTrace();
			}
			catch( Exception e )
			{
				e.printStackTrace();
			}
		}
		
		/**
		 * Adds an own message sent over HTTP to its conversation, the same way as a received one.
		 * Each gets the current time and a local id from m_iMessagesIDCounter, which starts at 0
		 * and counts down: the first message gets 0, the next -1, then -2.
		 */
		private synchronized void addToChatHistory( SPNotification _spn, byte[] _baContent )
		{
			TRequestPacket req = new TRequestPacket();
			
			if( req.fillFromByteArray( _baContent ) == TRequestPacket.STRUCT_SIZE && req.What == 202 )
			{
				SLChatStructBase pBase = new SLChatStructBase();
				pBase.fillFromByteArray( req.getUnionByteArray() );
				
				int Cmd = pBase.getbCommand() > 0 ? pBase.getbCommand() : req.FuncNr;
				
				switch( Cmd )
				{
					case 3: // message
					{
						SLChatSend pSend = new SLChatSend();
						pSend.fillFromByteArray( req.getUnionByteArray() );
						
						Logger.e("Nachricht: " + pSend.getDataAsString() );
						pSend.getDataAsString();
						
						// eigene Nachrichten bekommen eine lokale, negative ID
						pSend.setLlTime( System.currentTimeMillis() );
						pSend.setDwMessageId( m_iMessagesIDCounter );
						m_iMessagesIDCounter--;
						
						ChatConversation pConv = ChatService.this.addConversation( pSend );
						
						if( pSend.getDwJobID() > 0 && pConv.getmJobID() == 0 )
						{
							ChatGetTopic( pConv, pSend.getDwJobID() );
							pConv.setmJobID( pSend.getDwJobID() );
						}
						
						if( pSend.getDwSenderId() != m_settings.ownChatUserId && ( _spn.dwFlags & 1 ) != 0 )
						{
						}
						
						break;
					}
					default:
					{
						break;
					}
				}
			}
		}
		
		/**
		 * Same parsing steps as the service's handleReceivedData, but on the thread's own buffer
		 * and called directly from the run loop instead of an executor. It calls itself again
		 * while data remain.
		 */
		private void handleReceivedData()
		{
			Logger.enter();
			
			byte[] baSPNotification;
			
			synchronized( m_alReceivedData )
			{
				if( m_alReceivedData == null || m_alReceivedData.size() < 1 )
				{
					return;
				}
				
				baSPNotification = m_alReceivedData.get( 0 );
			}
			
			if( StaticMethods.getNextShortValue( baSPNotification, 0 ) < 120 )
			{
				Logger.e("Der erste empfangene Wert haette 120 sein muessen!");
			}
			
			SPNotification spn = new SPNotification();
			
			int nBytesReceived = spn.fillFromByteArray( baSPNotification );
			
			if( nBytesReceived < 0 )
			{
				Logger.e("Beim fuellen des SPNotification-Objekts ist ein Fehler aufgetreten!");
				m_fIsServiceRunning = false;
				ChatService.this.cleanUp();
				
				try
				{
					ChatService.this.start();
				}
				catch( Exception e )
				{
					e.printStackTrace();
				}
				
				return;
			}
			
			if( spn.dwDataSize <= 0 )
			{
				Logger.d("Es sind keine weiteren Daten vorhanden!");
				removeUsedDataFromByteArray( 1 );
				workWithNewData( spn, null );
			}
			else
			{
				byte[] baExtraData;
				
				synchronized( m_alReceivedData )
				{
					if( m_alReceivedData.size() < 2 )
					{
						Logger.e("Es haetten mindestens 2 byte[] in m_baalReceivedData sein muessen!");
						ChatService.this.cleanUp();
						return;
					}
					
					baExtraData = m_alReceivedData.get( 1 );
				}
				
				workWithNewData( spn, baExtraData );
				removeUsedDataFromByteArray( 2 );
			}
			
			boolean fHandleAgain;
			
			synchronized( m_alReceivedData )
			{
				fHandleAgain = m_alReceivedData.size() > 0;
			}
			
			if( fHandleAgain )
			{
				handleReceivedData();
			}
		}
		
		private void removeUsedDataFromByteArray( int _nNumberOfByteArraysToRemove )
		{
			Logger.enter();
			
			synchronized( m_alReceivedData )
			{
				if( m_alReceivedData.size() >= _nNumberOfByteArraysToRemove )
				{
					for( int i = 0; i < _nNumberOfByteArraysToRemove; i++ )
					{
						m_alReceivedData.remove( 0 );
					}
				}
				else
				{
					Logger.e("m_alReceivedData.size(): " + m_alReceivedData.size() + ", _nNumberOfByteArraysToRemove: " + _nNumberOfByteArraysToRemove );
					
					m_alReceivedData.clear();
				}
			}
		}
		
		@Override
		public void addReceivedDataToByteArray( byte[] _baSPNotification, byte[] _baExtraData )
		{
			Logger.enter();
			
			synchronized( m_alReceivedData )
			{
				m_alReceivedData.add( _baSPNotification );
				
				if( _baExtraData != null )
				{
					m_alReceivedData.add( _baExtraData );
				}
			}
			
			// The reader keeps calling the thread object it was given. If that thread has ended, a
			// new one is started and the reader is pointed at it.
			if( ! m_HandleReceiveAndSendThread.isAlive() )
			{
				m_HandleReceiveAndSendThread = new HandleReceiveAndSendingThread();
				m_teamChatSocketReaderRunnable.setParentCall( m_HandleReceiveAndSendThread );
				m_HandleReceiveAndSendThread.start();
			}
		}
		
		/**
		 * Reports a read error position as a broken connection unless the service is stopping.
		 */
		private void handleReadError( int _nErrorPos )
		{
			Logger.enter();
			
			if( ! m_fStop )
			{
				ChatService.this.onConnectionBroken( new Exception("Fehler in AsyncTask, codePos: " + _nErrorPos) );
			}
		}
		
		/**
		 * Returns the first non loopback address of this device.
		 * @param useIPv4 TRUE for an IPv4 address, FALSE for an IPv6 address.
		 * @return The address or an empty string.
		 */
		public String getIPAddress( boolean useIPv4 )
		{
			try
			{
				List<NetworkInterface> interfaces = Collections.list( NetworkInterface.getNetworkInterfaces() );
				
				for( NetworkInterface intf : interfaces )
				{
					List<InetAddress> addrs = Collections.list( intf.getInetAddresses() );
					
					for( InetAddress addr : addrs )
					{
						if( ! addr.isLoopbackAddress() )
						{
							// Upper-cased before the IPv4 test, so IPv6 hex digits come back in
							// capitals.
							String sAddr = addr.getHostAddress().toUpperCase();
							boolean isIPv4 = InetAddressUtils.isIPv4Address( sAddr );
							
							if( useIPv4 )
							{
								if( isIPv4 )
								{
									return sAddr;
								}
							}
							else if( ! isIPv4 )
							{
								// drop the zone suffix
								int delim = sAddr.indexOf( '%' );
								
								// Example: "FE80::1%WLAN0" becomes "FE80::1".
								if( delim >= 0 )
								{
									sAddr = sAddr.substring( 0, delim );
								}
								
								return sAddr;
							}
						}
					}
				}
			}
			catch( Exception e )
			{
			}
			
			return "";
		}
		
		/**
		 * Dispatches notifications for server version 849 and up. Like the service's version, it
		 * also answers keep-alives, rebuilds the contact suggestion lists after user changes,
		 * handles CONNECTION_INFO and passes RESTART_CHAT to restartChat.
		 */
		protected synchronized void workWithNewData( SPNotification _spn, byte[] _baContent )
		{
			Logger.enter();
			
			Logger.e("SPNotification-Type: " + _spn.eSPNType.name() );
			Logger.e("ConversationID vom Server: " + _spn.getUnionInt() );
			
			if( ( _spn.dwOwnUserID != 0 ) && ( _spn.dwOwnUserID != m_settings.ownChatUserId ) )
			{
				m_settings.ownChatUserId = _spn.dwOwnUserID;
				
				David.m_settings.ownChatUserId = _spn.dwOwnUserID;
				David.m_settings.saveSettings();
			}
			
			switch( _spn.eSPNType )
			{
				case ARCHIVE_NOTIFICATION:
				{
					int nNextNullIndex = StaticMethods.findNextNullInByteArray( _baContent, 0 );
					
					if( nNextNullIndex > 0 && nNextNullIndex < _baContent.length - 1 )
					{
						String strPath = new String( _baContent, 0, nNextNullIndex );
						Logger.d("Path: " + strPath );
						
						if( ( _spn.dwFlags & 8 ) != 0 )
						{
							Settings settings = StaticMethodsLocal.getGlobalSettings();
							
							if( settings.ID <= 0 )
							{
								Logger.e("Die ID der globalen Settings war " + settings.ID);
								break;
							}
							
							RO<Long> ro_long = m_dbOperations.getArchiveId( settings.ID, strPath );
							
							if( ! ro_long.ok )
							{
								Logger.e( ro_long.getFullMessage() );
								break;
							}
							
							Long lArchiveId = ro_long.getObject();
							
							if( lArchiveId != null )
							{
								ArchiveUpdater au = new ArchiveUpdater();
								Runnable ru = au.getRunnable( lArchiveId );
								
								if( ru != null )
								{
									m_serialTaskExecutor.execute( ru );
								}
							}
							
							break;
						}
						
						NotifierSRListEntry[] list = parseArchiveNotification( strPath, _baContent, nNextNullIndex );
						
						NotifierConnectorChat nc = new NotifierConnectorChat( ChatService.this );
						m_serialTaskExecutor.execute( nc.getRunnable( strPath, list ) );
					}
					
					break;
				}
				case START_CHAT:
				{
					// The first conversation without an id takes the server's id, and its waiting
					// texts are sent; the two broadcasts follow once none are left.
					ChatConversation pConv = David.mChatHolder.getFirstEmptyConversation();
					
					if( pConv != null )
					{
						pConv.setmConversationID( _spn.getUnionInt() );
						
						ChatSetTopic( pConv );
						
						while( true )
						{
							String strNextMessageToSend = pConv.getNextMessageToSend();
							
							if( strNextMessageToSend == null )
							{
								broadcastNewChatStarted( pConv.getmConversationID() );
								broadcastUpdatedChatHistory( pConv.getmConversationID() );
								break;
							}
							
							SendChatMessage( pConv.getmConversationID(), strNextMessageToSend, pConv.getmJobID() );
						}
					}
					
					// Der Chat wurde gestartet, die fuer den Start gemerkten Elemente werden nicht mehr benoetigt
					if( m_alStartChat != null && m_alStartChat.size() > 0 )
					{
						if( m_alRestartQueueItems != null && m_alRestartQueueItems.size() > 0 )
						{
							// Restart items with the first start entry's job id are removed, then
							// that start entry itself.
							for( int i = 0; i < m_alRestartQueueItems.size(); i++ )
							{
								if( m_alStartChat.get(0).getJobID() == m_alRestartQueueItems.get(i).getJobID() )
								{
									m_alRestartQueueItems.remove(i);
								}
							}
						}
						
						m_alStartChat.remove(0);
					}
					
					break;
				}
				case CHATMESSAGE:
				{
					if( _baContent.length < TRequestPacket.STRUCT_SIZE )
					{
						Logger.e("Daten waren kleiner als TRequestPacket.STRUCT_SIZE + SLChatStructBase.STRUCT_SIZE!");
						break;
					}
					
					TRequestPacket req = new TRequestPacket();
					
					int nOffset = req.fillFromByteArray( _baContent );
					
					if( nOffset == TRequestPacket.STRUCT_SIZE && req.What == 202 )
					{
						SLChatStructBase pBase = new SLChatStructBase();
						pBase.fillFromByteArray( req.getUnionByteArray() );
						
						int Cmd;
						
						if( pBase.getbCommand() > 0 )
						{
							Cmd = pBase.getbCommand();
						}
						else
						{
							Cmd = req.FuncNr;
						}
						
						switch( Cmd )
						{
							case 2: // close
							{
								Logger.toImplement("ChatService - MySocketObserver - War bisher serverseitig noch nicht implementiert: CHAT_COMMAND_CLOSE");
								break;
							}
							case 3: // message
							{
								SLChatSend pSend = new SLChatSend();
								pSend.fillFromByteArray( req.getUnionByteArray() );
								
								// From server version 851 on, echoes of own messages are not added
								// again; if the job's message is stored locally, its history is
								// reloaded 1.5 s later.
								if( pSend.getDwSenderId() == m_settings.ownChatUserId && David.m_settings.m_nWebboxVersion >= 851 )
								{
									// eigene Nachricht: nur die ChatHistory neu laden
									Logger.e("Own Messages!...");
									
									if( pSend.getDwJobID() > 0 )
									{
										RO<Message> mes = m_dbOperations.getMessageFromDb( pSend.getDwJobID(), David.m_settings.fromPath != null ? David.m_settings.fromPath : "in", true, m_settings.ID );
										
										if( mes != null && mes.getObject() != null )
										{
											m_handler.postDelayed( new Runnable()
											{
												@Override
												public void run()
												{
													m_actionGetChatHistory.getChatHistory( mes.getObject() );
												}
											}, 1500 );
										}
									}
									
									break;
								}
								
								Logger.e("Nachricht: " + pSend.getDataAsString() );
								String strCurrentText = pSend.getDataAsString();
								
								// A repeat of both id and text also triggers the delayed history
								// reload instead of being added.
								if( pSend.getDwMessageId() == m_nLastReceivedMessageId &&
										TextUtils.equals( strCurrentText, m_strLastReceivedMessage ) )
								{
									Logger.e("Die Chat-Nachricht hatte die gleiche ID wie die zuvor empfangene: " + m_nLastReceivedMessageId + "\nUND den gleichen Text: " + m_strLastReceivedMessage);
									
									RO<Message> mes = m_dbOperations.getMessageFromDb( pSend.getDwJobID(), David.m_settings.fromPath != null ? David.m_settings.fromPath : "in", true, m_settings.ID );
									
									if( mes != null && mes.getObject() != null )
									{
										m_handler.postDelayed( new Runnable()
										{
											@Override
											public void run()
											{
												m_actionGetChatHistory.getChatHistory( mes.getObject() );
											}
										}, 1500 );
									}
									
									break;
								}
								
								m_bNoCallHistory = true;
								
								ChatConversation pConv = ChatService.this.addConversation( pSend );
								
								if( pSend.getDwJobID() > 0 && pConv.getmJobID() == 0 )
								{
									ChatGetTopic( pConv, pSend.getDwJobID() );
									pConv.setmJobID( pSend.getDwJobID() );
								}
								
								if( pSend.getDwSenderId() != m_settings.ownChatUserId && ( _spn.dwFlags & 1 ) != 0 )
								{
								}
								
								m_nLastReceivedMessageId = pSend.getDwMessageId();
								m_strLastReceivedMessage = strCurrentText;
								
								break;
							}
							case 7: // typing
							{
								Logger.toImplement("ChatService - MySocketObserver - War bisher serverseitig noch nicht implementiert: CHAT_COMMAND_TYPING");
								break;
							}
							case 10: // topic
							{
								SLChatTopic pTopic = new SLChatTopic();
								pTopic.fillFromByteArray( req.getUnionByteArray() );
								
								for( int i = 0; i < David.mChatHolder.mConversations.size(); i++ )
								{
									ChatConversation pConv = David.mChatHolder.mConversations.get( i );
									
									if( pConv.getmConversationID() == req.GID )
									{
										ActionGetChatHistoryByTopic actionGetChatHistoryByTopic = new ActionGetChatHistoryByTopic();
										
										ROByteArray ro_data = actionGetChatHistoryByTopic.getChatHistoryByTopic( pTopic, m_settings );
										
										byte[] data = ro_data.getByteArray();
										
										if( ro_data.ok && data != null )
										{
											David.mChatHolder.prepareChatHistory( pConv, data );
											
											broadcastUpdatedChatHistory( pConv.getmConversationID() );
											break;
										}
										
										Logger.e("Fehler - Fehlernummer: " + ro_data.getCode() + " Http-Result: " + ro_data.getMessage() );
										
										try
										{
											broadcastConnectionError( m_thisService, ro_data.getCode(), Integer.valueOf( ro_data.getMessage() ) );
										}
										catch( Exception _e )
										{
											Logger.e("Ausnahme 015_0014: ", _e);
										}
										break;
									}
								}
								break;
							}
							default:
							{
								break;
							}
						}
					}
					
					break;
				}
				case KEEPALIVE:
				{
					// KeepAlive beantworten
					SPNotification spn = new SPNotification();
					
					spn.eSPNType = PdaCmdHeader.eSPNTypes.KEEPALIVE;
					spn.dwOwnUserID = m_settings.ownChatUserId;
					// Answered straight on the socket, outside the send queue and its 500 ms
					// pacing; m_lTimer records when.
					spn.dwDataSize = 0;
					
					try
					{
						if( m_os != null )
						{
							m_os.write( spn.getAsByteArray() );
							m_os.flush();
							
							m_lTimer = System.currentTimeMillis();
						}
					}
					catch( Exception e1 )
					{
						e1.printStackTrace();
					}
					
					break;
				}
				case GET_CHATUSERS:
				{
					break;
				}
				case CHATUSERS:
				{
					Logger.w("Import CHATUSERS started");
					
					openDb();
					
					synchronized( DBOperations.m_theDbLockForTransactions )
					{
						int cnt = 0;
						
						m_dbOperations.beginTransaction();
						
						try
						{
							m_dbOperations.markChatUsersAsDeleted( m_settings.siteId, m_settings.ID );
							
							int nOffset = 0;
							
							for( cnt = 0; cnt < _spn.getUnionInt(); cnt++ )
							{
								CDavidChatUser du = new CDavidChatUser();
								
								int nNewOffset = du.fillFromByteArray( _baContent, nOffset );
								
								if( nNewOffset == 0 )
								{
									Logger.e("Beim befuellen des CDavidChatUser ist ein Fehler aufgetreten!");
									nOffset += CDavidChatUser.STRUCT_SIZE;
								}
								else
								{
									nOffset = nNewOffset;
									
									ChatUser chatUser = new ChatUser();
									
									chatUser.setmName( du.strName );
									
									// Name trennen: der letzte Teil ist der Nachname, die Teile werden in umgekehrter Reihenfolge zusammengesetzt
									if( ! TextUtils.isEmpty( du.strName ) )
									{
										String[] straNameParts = du.strName.split(" ");
										if( straNameParts != null && straNameParts.length > 1 )
										{
											chatUser.setLastName( straNameParts[straNameParts.length - 1] );
											if( straNameParts.length > 2 )
											{
												String strName = "";
												for( int i = (straNameParts.length - 1); i >= 0; i-- )
												{
													if( i > 0 )
													{
														strName += straNameParts[i] + " ";
													}
													else
													{
														strName += straNameParts[i];
													}
												}
												
												chatUser.setmName( strName );
											}
											else
											{
												chatUser.setmName( straNameParts[(straNameParts.length-1)] + " " + straNameParts[0] );
											}
										}
										else
										{
											chatUser.setLastName( du.strName );
										}
									}
									else
									{
										chatUser.setLastName("");
									}
									
									chatUser.setmLoginCount( du.LoginCount );
									
									chatUser.setmUID( du.UID );
									
									chatUser.setmAllAddrs( du.strDefaultAddr );
									
									ROError ro_err = m_dbOperations.addChatUser( m_settings.siteId, chatUser, m_settings.ID );
									
									if( ro_err != null )
									{
										ro_err.logError();
									}
								}
							}
							
							m_dbOperations.commitTransaction();
						}
						catch( Exception _e )
						{
							m_dbOperations.rollbackTransaction();
							
							Logger.e("Ausnahme 015_0015: ", _e);
						}
						
						Logger.w("Import CHATUSERS done: " + cnt );
					}
					
					setLastUpdateTimestamp();
					
					// After the import, the contact suggestion lists are rebuilt from the new
					// data.
					ContactManagerSuggestionList.getInstance().fillSugesstionsLists();
					broadcastChatUsersStatusChanged();
					break;
				}
				case ACTION_USER_ONLINE:
				{
					ApiUserRecord ur = new ApiUserRecord();
					
					ur.fillFromByteArray( _spn.u_baInlineData );
					
					openDb();
					
					ChatUser u = null;
					RO<ChatUser> ro_u = m_dbOperations.getChatUser( David.m_settings.siteId, ur.UID, David.m_settings.ID );
					
					if( ! ro_u.ok )
					{
						Logger.e( ro_u.getFullMessage() );
					}
					else
					{
						u = ro_u.getObject();
					}
					
					if( u != null )
					{
						u.setmLoginCount( ur.OnlineCount );
						
						Logger.d("cu.Name:        " + u.getmName() );
						
						ROError ro_err = m_dbOperations.addChatUser( m_settings.siteId, u, m_settings.ID );
						
						if( ro_err != null )
						{
							ro_err.logError();
						}
						
						broadcastChatUsersStatusChanged();
					}
					
					Time t = new Time();
					t.setToNow();
					
					if( t.toMillis( true ) > ( mLastAutoUserUpdate + ( 1000 * ( 5 * 60 ) ) ) ) // max. alle 5 min. ein Update
					{
						try
						{
							WBUpdateChatUsers();
						}
						catch( Exception e1 )
						{
							e1.printStackTrace();
						}
					}
					
					ContactManagerSuggestionList.getInstance().fillSugesstionsLists();
					break;
				}
				case RESTART_CHAT:
				{
					restartChat( _spn, _baContent );
					break;
				}
				case GET_CHAT_PARTICIPANTS:
				{
					ChatConversation pConv = David.mChatHolder.UpdateConversationParticipants( _spn, _baContent );
					
					if( pConv != null )
					{
						broadcastUpdatedChatHistory( pConv.getmConversationID() );
					}
					
					break;
				}
				case SEND_ACKNOWLEDGE:
				{
					Logger.e("!!! SEND_ACKNOWLEDGE !!!");
					
					if( David.m_settings.m_nWebboxVersion >= 849 )
					{
						Logger.e("!-! Remove... eventuel");
						m_iqSendQueue.removeMessage();
					}
					break;
				}
				case CONNECTION_INFO:
				{
					// Only from server version 855: the union's first four bytes are read as an
					// IPv4 address and compared with this device's first IPv4 address.
					if( David.m_settings.m_nWebboxVersion >= 855 )
					{
						Logger.e("Connection Info!");
						
						try
						{
							// die eigene IP-Adresse aus Sicht des Servers
							byte[] baNew = new byte[4];
							System.arraycopy( _spn.u_baInlineData, 0, baNew, 0, 4 );
							InetAddress serverIP = InetAddress.getByAddress( baNew );
							
							Logger.e("Own IP: " + getIPAddress( true ));
							Logger.e("Own IP From Server: " + serverIP.getHostAddress());
							
							// When the two differ, and only once per thread, each of the global
							// and local settings whose port is 80 or 81 is switched to port 81,
							// its default-port flag is cleared and it is saved.
							if( ! TextUtils.equals( getIPAddress( true ), serverIP.getHostAddress() ) && ! m_bForceDefaultPort )
							{
								if( m_settings.port != 81 && David.m_settings.port != 81 && m_settings.port != 80 )
								{
									int port = David.m_settings.port;
								}
								
								if( David.m_settings.port == 81 || David.m_settings.port == 80 )
								{
									David.m_settings.port = 81;
									David.m_settings.isDefaultPort = false;
									David.m_settings.saveSettings();
								}
								
								if( m_settings.port == 81 || m_settings.port == 80 )
								{
									m_settings.port = 81;
									m_settings.isDefaultPort = false;
									m_settings.saveSettings();
								}
								
								Logger.e("Force DefaultPort 81!");
								m_bForceDefaultPort = true;
							}
						}
						catch( UnknownHostException e1 )
						{
							e1.printStackTrace();
						}
					}
					break;
				}
				default:
				{
					Logger.e("Enum-Wert " + _spn.eSPNType.name() + " wird nicht ausgewertet!");
					break;
				}
			}
		}
		
		/**
		 * Same checks as the service's callbackGetChatUsersSSL, but parsing uses the thread's
		 * workWithNewData, which has no version guard, so the user list is imported for any server
		 * version.
		 */
		@Override
		public void callbackGetChatUsersSSL( int _nErrorCode, int _nHttpResponseCode, byte[] _baContent )
		{
			Logger.enter();
			
			if( m_fStop )
			{
				Logger.d("m_fStop war true, darum nichts weiter machen!");
			}
			else if( _nErrorCode == 13 )
			{
				// canceled
				Logger.e("Abbruch!");
			}
			else if( _nErrorCode == -2 )
			{
				m_handler.post( new Runnable()
				{
					@Override
					public void run()
					{
						// SPNotification (120 Bytes) + mindestens ein CDavidChatUser (670 Bytes)
						if( _baContent != null && _baContent.length >= 790 )
						{
							SPNotification spn = new SPNotification();
							
							int nBytesUsed = spn.fillFromByteArray( _baContent );
							
							if( nBytesUsed < 0 )
							{
								Logger.e("Beim fuellen des SPNotification-Objekts ist ein Fehler aufgetreten!");
								m_fIsServiceRunning = false;
								ChatService.this.cleanUp();
								ChatService.this.start();
							}
							else if( spn.dwDataSize <= 0 )
							{
								Logger.e("Es waren keine weiteren Daten vorhanden!");
							}
							else
							{
								byte[] baExtraData = new byte[ _baContent.length - 120 ];
								
								System.arraycopy( _baContent, 120, baExtraData, 0, baExtraData.length );
								
								HandleReceiveAndSendingThread.this.workWithNewData( spn, baExtraData );
							}
						}
						else
						{
							Logger.e("Im byte[] waren keine Daten fuer einen CDavidChatUser!");
							m_fIsServiceRunning = false;
							ChatService.this.cleanUp();
							ChatService.this.start();
						}
					}
				} );
			}
			else
			{
				Logger.e("Beim fuellen des SPNotification-Objekts ist ein Fehler aufgetreten!");
				m_fIsServiceRunning = false;
				ChatService.this.cleanUp();
				ChatService.this.start();
			}
		}
		
		/**
		 * Handles a restart request, either from the server's RESTART_CHAT or from a 202 reply in
		 * sendAndConnect. Below version 849 the conversation is looked up by the id in the union;
		 * from 849 on the lookup is skipped, so the last sent queue item is always recovered. A
		 * new conversation for its job gets the item's text as its pending message and, if the
		 * job's message is stored locally, is restarted with a start request; otherwise the item
		 * is queued again.
		 */
		private void restartChat( SPNotification _spn, byte[] _baContent )
		{
			m_nLastReceivedMessageId = -1;
			m_strLastReceivedMessage = "";
			
			if( _baContent != null )
			{
				TRequestPacket req = new TRequestPacket();
				req.fillFromByteArray( _baContent );
				Logger.e("(RESTART SERVER)CONVERSATION ID: " + req.GID);
			}
			
			Logger.e("(RESTART SERVER)SPN CONVERSATION ID: " + _spn.getUnionInt());
			
			int nConversationId = _spn.getUnionInt();
			ChatConversation cc = null;
			
			if( David.m_settings.m_nWebboxVersion < 849 )
			{
				cc = David.mChatHolder.getConversationForConversationId( nConversationId );
			}
			
			if( cc == null )
			{
				Logger.e("Es gab keine ChatConversation mit der ID " + nConversationId);
				
				QueueItem qi = m_iqSendQueue.getlastSendItemForRestart();
				
				if( qi != null )
				{
					cc = David.mChatHolder.addEmptyConversation( qi.getJobID() );
					
					if( cc != null )
					{
						cc.setmJobID( qi.getJobID() );
						
						TRequestPacket req = new TRequestPacket();
						req.fillFromByteArray( qi.getItem().m_baExtraData );
						SLChatSend pSend = new SLChatSend();
						pSend.fillFromByteArray( req.getUnionByteArray() );
						cc.addMessageToSend( pSend.getDataAsString() );
						
						RO<Message> mes = m_dbOperations.getMessageFromDb( qi.getJobID(), David.m_settings.fromPath != null ? David.m_settings.fromPath : "in", true, m_settings.ID );
						
						if( mes != null && mes.getObject() != null )
						{
							mes.getObject().tMinSRValues.FlagsEx |= 2;
							
							ROError m_Error = m_dbOperations.storeMessage( mes.getObject(), m_settings.ID );
							
							if( m_Error != null )
							{
								Logger.d("Nachrichten konnte nicht in Datenbasis gespeichert werden. Das LiveCommentFlag wurde nicht korrekt in die Datenbasis geschrieben! " + m_Error.getMessage());
							}
							
							cc.setmConversationID( -1 );
							broadcastRestartChat();
							StartChat( cc.getConversationUserIds(), mes.getObject(), true );
						}
						else
						{
							m_iqSendQueue.add( qi.getItem(), qi.getJobID() );
						}
					}
					else
					{
						m_iqSendQueue.add( qi.getItem(), qi.getJobID() );
					}
				}
			}
			else
			{
				// A known conversation is replaced by a fresh empty one for the same job. The last
				// sent text is queued on it and the chat is restarted, with the job's message if
				// it is stored locally.
				cc = David.mChatHolder.addEmptyConversation( cc.getmJobID() );
				
				if( ! TextUtils.isEmpty( m_strLastMessage ) )
				{
					cc.addMessageToSend( m_strLastMessage );
				}
				
				cc.setmConversationID( -1 );
				broadcastRestartChat();
				
				RO<Message> mes = m_dbOperations.getMessageFromDb( cc.getmJobID(), David.m_settings.fromPath != null ? David.m_settings.fromPath : "in", true, m_settings.ID );
				
				if( mes != null && mes.getObject() != null )
				{
					StartChat( cc.getConversationUserIds(), mes.getObject() );
				}
				else
				{
					StartChat( cc.getConversationUserIds(), null );
				}
			}
		}
		
		@Override
		public void onConnectionBroken( Exception _e )
		{
			ChatService.this.onConnectionBroken( _e );
		}
		
		/**
		 * Reports a failed start of the reader task as a broken connection unless the service is
		 * stopping.
		 */
		private class ResultTask implements Runnable
		{
			@Override
			public void run()
			{
				Logger.enter();
				
				if( ! m_fStop )
				{
					ChatService.this.onConnectionBroken( new Exception("Beim Start der AsyncTask ist ein Fehler aufgetreten!") );
				}
			}
		}
	}
	
	//-----------------------------------------
	// Broadcast Receiver
	//-----------------------------------------
	
	/**
	 * BroadcastReceiver that handles the action "ClearSendItemsQueue".
	 */
	private class ClearSendItemsQueueBroadcastReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive( Context _context, Intent _intent )
		{
			Logger.enter();
			
			if( _intent == null )
			{
				Logger.e("Intent war null!");
			}
			else if( ! TextUtils.equals( _intent.getAction(), ChatService.BM_CLEAR_SEND_ITEMS_QUEUE ) )
			{
				Logger.e("Falsche Action: " + _intent.getAction() );
			}
			else
			{
				// Clears only the queue of the active version path.
				clearSendItemsQueue();
			}
		}
	}	

	/**
	 * BroadcastReceiver that handles the action "SendSPNotificationToServer".
	 */
	private class SendSPNotificationToServerBroadcastReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive( Context _context, Intent _intent )
		{
			Logger.enter();
			
			if( _intent == null )
			{
				Logger.e("Intent war null!");
			}
			else if( ! TextUtils.equals( _intent.getAction(), ChatService.BM_SEND_SPNOTIFICATION_TO_SERVER ) )
			{
				Logger.e("Falsch Action: " + _intent.getAction() );
			}
			else if( ! _intent.hasExtra( "SPNotification" ) )
			{
				Logger.e("Extra mit dem Namen \"SPNotification\" fehlt!");
			}
			else
			{
				byte[] baSPNotification = _intent.getByteArrayExtra("SPNotification");
				
				SPNotification spn = new SPNotification();

				// A return of 0 from fillFromByteArray means nothing was read, and the request is
				// dropped. Extra data must then match dwDataSize exactly, which
				// sendRequestToServer already ensures by trimming.
				if( spn.fillFromByteArray( baSPNotification ) != 0 )
				{
					byte[] baExtraData = null;
					
					if( spn.dwDataSize > 0 )
					{
						if( ! _intent.hasExtra("ExtraData") )
						{
							Logger.e("SPNotification.dwDataSize war > 0, aber das Intent-Extra mit dem Namen ExtraData fehlte!");
							return;
						}
						
						baExtraData = _intent.getByteArrayExtra("ExtraData");
	
						// Pruefen, ob die Anzahl der uebergebenen Daten uebereinstimmt.
						if( baExtraData.length != spn.dwDataSize )
						{
							Logger.e("Die Laenge der ExtraDaten (" + baExtraData.length + ") stimmte nicht mit dem Wert SPNotification.dwDataSize ("+ spn.dwDataSize + ") ueberein!");
							return;
						}
					}
					
					// Queued with job id -1, the value also used for archive notifications and
					// participant requests.
					addItemToSendQueue( spn, baExtraData, -1 );
				}
			}
		}
	}	

	/**
	 * BroadcastReceiver that handles the action "ChatService.BM_START_CHAT_WITH_ENTRY".
	 */
	private class StartChatWithEntryBroadcastReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive( Context _context, Intent _intent )
		{
			Logger.enter();
			
			if( _intent == null )
			{
				Logger.e("Intent war null!");
			}
			else if( ! TextUtils.equals( _intent.getAction(), ChatService.BM_START_CHAT_WITH_ENTRY ) )
			{
				Logger.e("Falsch Action: " + _intent.getAction() );
			}
			else if( ! _intent.hasExtra("Message") )
			{
				Logger.e("Extra mit dem Namen \"Message\" fehlt!");
			}
			else
			{
				Message message = _intent.getParcelableExtra("Message");
				
				// ChatWithEntry decides between fetching the history and starting a new chat.
				ChatWithEntry( message );
			}
		}
	}
	
	/**
	 * BroadcastReceiver that handles the action "ChatService.BM_SEND_CHAT_MESSAGE".
	 */
	private class SendChatMessageBroadcastReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive( Context _context, Intent _intent )
		{
			Logger.enter();
			
			if( _intent == null )
			{
				Logger.e("Intent war null!");
			}
			else if( ! TextUtils.equals( _intent.getAction(), ChatService.BM_SEND_CHAT_MESSAGE ) )
			{
				Logger.e("Falsch Action: " + _intent.getAction() );
			}
			else if( ! _intent.hasExtra("Message") )
			{
				Logger.e("Extra mit dem Namen \"Message\" fehlt!");
			}
			else if( ! _intent.hasExtra("nConversationId") )
			{
				Logger.e("Extra mit dem Namen \"nConversationId\" fehlt!");
			}
			else if( ! _intent.hasExtra("iJobID") )
			{
				Logger.e("Extra mit dem Namen \"niJobID\" fehlt!");				
			}
			else
			{
				String message = _intent.getStringExtra("Message");
				int nConversationId = _intent.getIntExtra("nConversationId", 0 );
				
				int iJobID = _intent.getIntExtra("iJobID", 0 );

				// SendChatMessage drops the text if no conversation has this id or the text is
				// empty.
				SendChatMessage( nConversationId, message, iJobID );
			}
		}
	}
	
	/**
	 * BroadcastReceiver that handles the action "ChatService.BM_START_NEW_CHAT".
	 */
	private class StartNewChatBroadcastReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive( Context _context, Intent _intent )
		{
			Logger.enter();
			
			if( _intent == null )
			{
				Logger.e("Intent war null!");
			}
			else if( ! TextUtils.equals( _intent.getAction(), ChatService.BM_START_NEW_CHAT ) )
			{
				Logger.e("Falsch Action: " + _intent.getAction() );
			}
			else if( ! _intent.hasExtra("Message") )
			{
				Logger.e("Extra mit dem Namen \"Message\" fehlt!");
			}
			else if( ! _intent.hasExtra("nUserIds") )
			{
				Logger.e("Extra mit dem Namen \"nUserIds\" fehlt!");
			}
			else if( ! _intent.hasExtra("nLocalId") )
			{
				Logger.e("Extra mit dem Namen \"nUserIds\" fehlt!");
			}
			else
			{
				String strMessage = _intent.getStringExtra("Message");
				int[] naUserIds = _intent.getIntArrayExtra("nUserIds");
				
				// Without an entry, StartChat always creates a new empty conversation. The message
				// waits in it until START_CHAT gives it an id and sends the pending texts.
				ChatConversation cc = StartChat( naUserIds, null );
				if( cc == null )
				{
					Logger.e("Chat konnte nicht gestartet werden!");
					return;
				}
				// The default -1 applies only if the extra had no int value, since its presence
				// was checked above.
				cc.setLocalId( _intent.getIntExtra( "nLocalId", -1) );
				cc.addMessageToSend(strMessage);
			}
		}
	}

}
