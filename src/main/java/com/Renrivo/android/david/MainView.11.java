package com.Renrivo.android.david;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Handler;
import android.text.TextUtils;
import android.text.format.Time;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleCursorAdapter;
import com.Renrivo.android.Helpers.DBOperations;
import com.Renrivo.android.Helpers.DateTimePicker;
import com.Renrivo.android.Helpers.IDateTimePickerCallback;
import com.Renrivo.android.Helpers.Logger;
import com.Renrivo.android.Helpers.Preferences;
import com.Renrivo.android.Helpers.SlidingDrawerManager;
import com.Renrivo.android.Helpers.StaticMethodsLocal;
import com.Renrivo.android.OnAnythingListners.ISwitchAccountOCL;
import com.Renrivo.android.ReturnObjects.RO;
import com.Renrivo.android.basis.ArchiveTreeItem;
import com.Renrivo.android.basis.Message;
import com.Renrivo.android.basis.Settings;
import com.Renrivo.android.chat.ChatService;
import com.Renrivo.android.eingangsbuch.MsgActionChangeViewedStatus;
import com.Renrivo.android.eingangsbuch.MsgActionMoveMessages;
import com.Renrivo.android.interfaces.ICallbackActionMove;
import com.Renrivo.android.interfaces.ICallbackActionSetMsgAsViewed;
import com.Renrivo.android.interfaces.ICallbackEntryListAction;
import com.Renrivo.android.interfaces.ICallbackFullVersionChecker;
import com.Renrivo.android.interfaces.ICallbackMsgActionDeleteEntry;
import com.Renrivo.android.interfaces.ICallbackMsgActionPutMsg;
import com.Renrivo.android.interfaces.ICallbackNetworkStateChanged;
import com.Renrivo.android.interfaces.ICallbackSnapShotUri;
import com.Renrivo.android.interfaces.IFolderListButtonOnClickListener;
import com.Renrivo.android.interfaces.IFolderListOnClickListener;
import com.Renrivo.android.interfaces.IFolderListOnClickListenerGenerator;
import com.Renrivo.android.interfaces.IIsBackgroundDataEnabled;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class MainView extends Activity 
						implements
							ICallbackEntryListAction,
							ICallbackFullVersionChecker,
							ICallbackMsgActionDeleteEntry,
							ISwitchAccountOCL, 
							ICallbackActionSetMsgAsViewed, 
							SlidingDrawerManager.ICreateNewMessageItem, 
							IIsBackgroundDataEnabled,
							IFolderListOnClickListenerGenerator,
							IFolderListButtonOnClickListener,
							ICallbackNetworkStateChanged,
							ICallbackActionMove,
							ICallbackSnapShotUri,
							ICallbackMsgActionPutMsg
{
//============================================================================
// Class
//============================================================================

	private static class MessageCursorAdapter extends SimpleCursorAdapter
	{
		/**
		 * Values for m__bShowType.
		 */
		private static final byte 	STANDARD	= 0;
		private static final byte	FEED		= 1;
		private static final byte	ADDRESS		= 2;
		
		private byte	m__bShowType;
		
		
		private LayoutInflater 						m__liInflater;
		private Cursor								m__cursor;
		private int									m__nRowLayoutResourceId;
		/**
		 * Caches one bitmap per String key for the lifetime of the adapter.
		 */
		private Map<String, Bitmap> 				m__rssIconFieldHashMap = new HashMap<String, Bitmap>();
		private RelativeLayout.LayoutParams			m__rlLp;
		
		
		public MessageCursorAdapter(Context _context, int _nRowLayoutResourceId, Cursor _c, String[] _from, int[] _to)
		{
			super(_context, _nRowLayoutResourceId, _c, _from, _to);
			Logger.enter();
			m__liInflater = LayoutInflater.from(_context);
			m__cursor	= _c;
			m__nRowLayoutResourceId = _nRowLayoutResourceId;
		}
	}
	
	private class FolderListOnClickListenerClass implements View.OnClickListener, IFolderListOnClickListener
	{
		private int m__nPosition = 0;
		private boolean m__fForceUpdateEntryList = false;
		
		public void onClick(View _vClickedFolder)
		{
			Logger.enter("onClick() - Position: "+m__nPosition);
			// A clicked view's tag position overrides any value set through setPosition.
			if(_vClickedFolder != null)
			{
				ViewHolderFolderList vh = (ViewHolderFolderList) _vClickedFolder.getTag();
				m__nPosition = vh.nListPosition;
			}
			
			// An empty archive list or a stale position triggers a version check instead of
			// indexing out of bounds.
			if(m_alArchives.size() == 0)
			{
				Logger.e("Starte VersionCheck weil m_alArchives.size() == 0");
				checkVersion();
			} else if(m__nPosition >= m_alArchives.size())
			{
				Logger.e("Starte VersionCheck weil Index out of bounds, m_alAchrives.size() = " + m_alArchives.size() + "; Postion = "+m__nPosition);
				checkVersion();
			}
			else
			{
				stopNetworkingFolderList();

				// ###### folder list stuff ######
				
				if(_vClickedFolder != null)
				{
					m_currentArchive = m_alArchives.get(m__nPosition);
					m_lvMessageList.setOnItemLongClickListener(getOilclMessageList());
					m_settings.fromPath = m_currentArchive.m_strFromPath;
					
					// In move mode the same position indexes m_alMoveArchives, so that list must
					// match m_alArchives entry for entry.
					if(m_fStateMoveMessages == true)
					{
						m_currentArchive =  m_alMoveArchives.get(m__nPosition);
						m_msgActionMoveMessagesPath =  m_alMoveArchives.get(m__nPosition).m_strFromPath;
						
						// Ab WebBox-Version 8.2.0 bei Auswahl von Remind einen Datums-/Uhrzeitauswahldialog anzeigen
						if(TextUtils.equals(m_currentArchive.m_strFromPath, "$remind$") && m_settings.getWebBoxVersion() >= 820)
						{
							IDateTimePickerCallback callback = new IDateTimePickerCallback()
							{
								
								@Override
								public void callbackDateTimePicker(Time _time, boolean _fCancelled, int _nIdentifier)
								{
									Logger.enter();
									// Move state and the message list are checked again because
									// the picker may be cancelled, or the state may change while
									// it is open.
									if(m_fStateMoveMessages == true  &&  m_alMessageToMove.size() > 0  &&  _fCancelled == false  &&  _time != null)
									{
										m_msgActionMoveMessages.setMessagesToPath(m_msgActionMoveMessagesPath);
										m_msgActionMoveMessages.changeMoveToReminderMessages(m_settings, m_alMessageToMove, _time);
										resetActionMode();
									}
								}
							};
							
							// The picker opens at the current time.
							Time t = new Time();
							t.setToNow();
							if(David.m_settings.isGerman())
								new DateTimePicker(MainView.this, callback, t, false, true, "Datum wählen","Uhrzeit wählen", "Weiter", "Ok");
							else
								new DateTimePicker(MainView.this, callback, t, false, true, "Pick date","Pick time", "Continue", "Ok");
						}
						else
							changeMoveMessages();
					}
				}
				else if(m__nPosition == 0  &&  m_fInboxArchiveExists == false)
				{
					m_currentArchive = null;
					m_settings.fromPath = "in";
					showInboxNotAccessibleToast();
				}
				else if(m__nPosition >= 0)
				{
					Logger.e("INFO: m__nPosition war " + m__nPosition + " und m_fInboxArchiveExists war " + m_fInboxArchiveExists);
					m_currentArchive = m_alArchives.get(m__nPosition);
					m_lvMessageList.setOnItemLongClickListener(getOilclMessageList());
					m_settings.fromPath = m_currentArchive.m_strFromPath;
				}
				else
				{
					Logger.e("Warum??? m__nPosition war " + m__nPosition + " und m_fInboxArchiveExists war " + m_fInboxArchiveExists);
				}

				m_dbOperations.saveSettingsPath(m_settings);

				// The calendar path is handled by the calendar bottom button instead of the
				// message list.
				if(m_settings.fromPath.equalsIgnoreCase("cal") == true)
				{
					m_bttnMainBottomCalendar.performClick();
				}
				else
				{
					// ###### buttons ######
					
					if(m_fStateMoveMessages)
					{
						returnToLastView();
					}
					hideFooter();

					// ###### messagelist stuff ######
					updateMessageCursor();
					
					switchToMessageList();
					
					// Toolbar items are a "|"-separated list of button names.
					if(isFoundPath())
						m_strToolbarItems  = "btnNew";
					else
						m_strToolbarItems  = "btnAction|btnNew";
					
					updateTopBarButtons();
					
					showProgressAnim();
					if(m_currentArchive != null)
						m_currentArchive.updateEntryCountAndList(m__fForceUpdateEntryList);
					
					if(m_settings.fromPath.equalsIgnoreCase("in") == true)
					{
						setPageTitleToInbox();

						m_eBottomButtonPressed = eBottomButtons.INBOX;
						setInboxBottomButtonPressed();
						// The enum ordinal is persisted, so reordering eBottomButtons changes what
						// a stored value restores.
						m_preferences.setPreference("LastBottomButtonPressed", m_eBottomButtonPressed.ordinal());
					}
					else if(m_settings.fromPath.equalsIgnoreCase("system\\feeds") == true  &&  m_eBottomButtonPressed == eBottomButtons.TICKER)
					{
						setTickerBottomButtonPressed();
					}
					else
					{
						m_fFolderButtonFullyPressed = false;
						setBottomButtonPressed();
						setPageTitle(m_currentArchive.m_strName);
					}
				}
			}
		}
		
		@Override
		public void setPosition(int _nPosition)
		{
			Logger.enter();
			m__nPosition = _nPosition;
		}
		
		public void setForceUpdateEntryList(boolean _fForceUpdateEntryList)
		{
			Logger.enter();
			m__fForceUpdateEntryList = _fForceUpdateEntryList;
		}
		
	}

	private class FolderListChangedBroadcastReceiver extends BroadcastReceiver
	{

		@Override
		public void onReceive(Context _context, Intent _intent)
		{
			Logger.enter();
			
			// Broadcast handling is posted to m_handler, so these field updates run one at a time
			// on the handler's thread.
			m_handler.post(new Runnable()
			{	
				@Override
				public void run()
				{
					// Each folder-list broadcast answers one outstanding sub-archive call. The
					// counter is clamped at zero so extra broadcasts cannot drive it negative, and
					// the progress animation is dismissed once no call is pending.
					m_nCallsToGetSubArchives--;
					if(m_nCallsToGetSubArchives <= 0)
					{
						m_nCallsToGetSubArchives = 0;
						dismissProgressAnim();
					}
					
					boolean fGetSubArchivesCallsSuccessful = _intent.getBooleanExtra("Success", true);
					int nErrorCode = _intent.getIntExtra("_nErrorCode", -2);
					int nHttpResponseCode = _intent.getIntExtra("_nHttpResponseCode", 200);
					boolean fReloadFolderList = _intent.getBooleanExtra("_fReloadFolderList", true);
					
					// Fehlercode 13 und Fehlschlaege mit Fehlercode -1 werden ignoriert
					if(   (fGetSubArchivesCallsSuccessful == true  ||  nErrorCode != -1)
						&& nErrorCode != 13)
					{
						// Accumulates with AND across the batch, so a single failed call marks the
						// whole batch failed. Each failure overwrites the stored codes, so the
						// last failure's codes are reported.
						m_fGetSubArchivesCallsSuccessful = m_fGetSubArchivesCallsSuccessful & fGetSubArchivesCallsSuccessful;
						if(fGetSubArchivesCallsSuccessful == false)
						{
							m_nErrorCode = nErrorCode;
							m_nHttpResponseCode = nHttpResponseCode;
						}
						
						// The batch is judged only when the last outstanding call has answered.
						// The flag is reset afterwards so the next batch starts from success.
						if(m_nCallsToGetSubArchives == 0)
						{
							if(m_fGetSubArchivesCallsSuccessful == false)
								handleErrorAsync(m_nErrorCode, m_nHttpResponseCode);
							Logger.e("m_fGetSubArchivesCallsSuccessful: "+m_fGetSubArchivesCallsSuccessful);
							Logger.e("m_inboxArchive == null: "+(m_inboxArchive == null));
							Logger.e("m_fInboxArchiveExists: "+m_fInboxArchiveExists);
							Logger.e("m_rootArchive != null: "+(m_rootArchive != null));
							
							// erster Broadcast nach dem Starten David
							if(   m_fGetSubArchivesCallsSuccessful == true	&&
								  m_fInboxArchiveExists == true				&&
								  m_rootArchive != null
							 )
							{
								Logger.d("Dies war der allererste Broadcast, also inboxArchive festlegen");
								
								// Forces the folder refill after this block, whatever the intent
								// requested.
								fReloadFolderList = true;
								
								m_lFeedsArchiveId 		= ArchiveTreeItem.setFeedsArchiveId(m_rootArchive);
								m_inboxArchive			= m_rootArchive.GetSpecialArchiveFromSubArchives(ArchiveTreeItem.eSpecialArchiveTypes.SPA_IN);
								
								if(m_inboxArchive == null)
								{
									Logger.i("InboxArchiv war null!");
									m_fInboxArchiveExists = false;
									m_fLoadedInboxOnce = true;
									// The message cursor is closed and nulled before the local
									// "in" messages of this account are deleted.
									if(m_messageCursor != null  &&  (!m_messageCursor.isClosed()))
									{
										m_messageCursor.close();
										m_messageCursor = null;
									}
									
									m_dbOperations.deleteAllMessagesFromPath(   "in",
																				m_settings.ID );
																				
									m_fShowInboxNotAccessibleToast = true;
									
									// Toast anzeigen, Inbox nicht verfügbar
									showInboxNotAccessibleToast();
									updateTopBarButtons();
									
									StaticMethodsLocal.broadcastSplashScreenEnd(m_handler);
								}
								else
								{
									if(m_eBottomButtonPressed == eBottomButtons.TICKER)
									{
										m_settings.fromPath = "system\\feeds";
										m_currentArchive	= m_rootArchive.getSubArchiveByFromPathHierarchically(m_settings.fromPath);
									}
									else if(m_eBottomButtonPressed == eBottomButtons.INBOX)
									{
										m_settings.fromPath = "in";
										m_currentArchive	= m_inboxArchive;
									}

									if(	m_eBottomButtonPressed == eBottomButtons.TICKER	||
										m_eBottomButtonPressed == eBottomButtons.INBOX
								   )
									{
										m_dbOperations.saveSettingsPath(m_settings);
										FolderListOnClickListenerClass folderListOnClickListener = new FolderListOnClickListenerClass();
										folderListOnClickListener.setForceUpdateEntryList(true);
										// With a null view and position -1, onClick skips both
										// index-based branches and lands in the logging branch. It
										// therefore keeps the m_currentArchive set just above
										// instead of indexing m_alArchives. If m_alArchives is
										// empty, it runs checkVersion instead.
										folderListOnClickListener.setPosition(-1);
										refillFolderListView();
										// Runs after refillFolderListView because onClick checks
										// m_alArchives' size before doing anything.
										folderListOnClickListener.onClick(null);
									}
									else if(m_eBottomButtonPressed == eBottomButtons.FOLDERS)
									{
										if(fReloadFolderList == true)
										{
											m_bttnMainBottomFoldersNative.performClick();
										}
										
										StaticMethodsLocal.broadcastSplashScreenEnd(m_handler);
									}
									else if(m_eBottomButtonPressed == eBottomButtons.CALENDAR)
									{
										showCalendar();
									}
									else
									{
										Logger.e("Zuletzt gedrueckter Button war: "+m_eBottomButtonPressed.name());
									}
									
								}	// Inboxarchiv gefunden
								
								// Registers the inbox and feeds archive ids with ChatService, each
								// only if it was resolved.
								if(m_inboxArchive != null)
									ChatService.actionAddNotifyArchiveId(MainView.this, m_inboxArchive.m_lArchiveId);
								if(m_lFeedsArchiveId != null)
									ChatService.actionAddNotifyArchiveId(MainView.this, m_lFeedsArchiveId.longValue());
							}
							
							//reset m_fGetSubArchivesCallsSuccessful
							m_fGetSubArchivesCallsSuccessful = true;
						}
						if(fReloadFolderList == true)
							refillFolderListView();
						requeryMessageCursor();
					}

				}
			});
		}
	}

	
	private class ForwardMessagesOnClickListnerClass implements DialogInterface.OnClickListener
	{
		public void onClick(DialogInterface _dialog, int _nWhich)
		{
			Logger.enter();
			// An empty selection does nothing.
			if(m_setMessagesToActOnSRPos.size() != 0)
			{
				RO<Message>		ro;
				int				i;

				String strFromPath = getConditionalFromPath();
				
				// The two arrays are filled in parallel with the same index, in the set's
				// iteration order.
				String straUNCFileNames[] 	= new String[m_setMessagesToActOnSRPos.size()];
				int[] naSRPos 				= new int[m_setMessagesToActOnSRPos.size()];
				i 							= 0;
				for(int nSRPos : m_setMessagesToActOnSRPos)
				{
					ro = m_dbOperations.getMessageFromDb(nSRPos, strFromPath, m_settings.ID);	
					// A single message missing from the database aborts the whole forward with a
					// non-fatal error.
					if(ro.ok == false)
					{
						resetActionMode();
						dismissProgressAnim();
						m_nErrorCode		= 1;
						m_strDSMessage      = "Eine der Nachrichten konnte nicht in der Datenbank gefunden werden!";
						m_fDSIsFatalError	= false;
						handleError(true);
						return;
					}
					
					Message msg = ro.getObject();
					Logger.e("!-! DOC_TYPE: "+(int) msg.tMinSRValues.getDoctype());
					Logger.e("!-! ShortCut: "+msg.tMinSRValues.isShortCut());
					// If any selected message is a shortcut or has one of these doctypes, the
					// whole forward is abandoned without starting a new message or resetting
					// action mode.
					if(	msg.tMinSRValues.getDoctype() == 0		||
						msg.tMinSRValues.isShortCut()			||
						msg.tMinSRValues.getDoctype() == 4 		||
						msg.tMinSRValues.getDoctype() == 6 		||
						msg.tMinSRValues.getDoctype() == 7 		||
						msg.tMinSRValues.getDoctype() == 3
					  )
					{
						return;
					}
						
					naSRPos[i] 				= nSRPos;
					straUNCFileNames[i]	= msg.GetStrMember(Message.eStrMembers.STRM_UNCFILENAME);
					i++;
				}
				
				Intent intent = new Intent();
				intent.putExtra("INTENT_EXTRA_NAME_FORWARD_FILENAME_ARRAY", straUNCFileNames);
				intent.putExtra("INTENT_EXTRA_NAME_FORWARD_SRPOS_ARRAY", naSRPos);
				StaticMethodsLocal.startNewMessageActivity(MainView.this, SlidingDrawerManager.eNewMessageTypes.eMail, intent, MainView.this);
				resetActionMode();
			}
		}
	}

	private class MessageChangeViewStatusDialogClickListenerClass implements DialogInterface.OnClickListener
	{
		public void onClick(DialogInterface _dialog, int _nWhich)
		{
			Logger.enter();
			if(m_msgActionChangeViewedStatus == null)
			{
				// Created lazily on first use and reused afterwards.
				m_msgActionChangeViewedStatus = new MsgActionChangeViewedStatus(MainView.this);
			}
			// Index 0 marks as unviewed and index 1 as viewed. Any other index keeps the current
			// m_eMessageAction, and executeAction still runs.
			switch(_nWhich)
			{
				case 0:
					m_eMessageAction =  globals.eMessageActions.MARK_AS_UNVIEWED;
					break;
				case 1:
					m_eMessageAction = globals.eMessageActions.MARK_AS_VIEWED;
					break;
				default:
					break;
			}

			executeAction();
		}
	}
	
	/**
	 * Ordinals are stored in preferences, so the declaration order must stay stable.
	 */
	private enum eBottomButtons
	{
		TICKER,
		INBOX,
		CALENDAR,
		FOLDERS,
		UNKNOWN
	}
	
	/**
	 * Static fields are shared by every MainView instance and survive activity recreation within
	 * the same process.
	 */
	private static Set<Integer> 		m_setMessagesToActOnSRPos = null;
	private static DBOperations         m_dbOperations = null;
	private static Long					m_lFeedsArchiveId = null;
	private static ArchiveTreeItem 		m_currentArchive = null;

	private static eBottomButtons		m_eBottomButtonPressed = eBottomButtons.UNKNOWN;
	
	private MsgActionChangeViewedStatus m_msgActionChangeViewedStatus;
	private MsgActionMoveMessages		m_msgActionMoveMessages;
	
	/**
	 * Bound to the thread that constructs the activity, which for an Activity is the main thread.
	 */
	private	Handler 			m_handler = new Handler();


	private boolean m_fDSIsFatalError = false;
	private String	m_strDSMessage = "";

	private Preferences      m_preferences = null;

	// ###### buttons ######
	private	Button m_bttnMainBottomCalendar = null;
	private	Button m_bttnMainBottomFoldersNative = null;
	private	String m_strToolbarItems = "btnNew";

	private String m_msgActionMoveMessagesPath = null;

	// ###### settings ######
	private Settings m_settings = null;

	// ###### messagelist stuff ######
	private Cursor       m_messageCursor = null;
	private ListView m_lvMessageList = null;

	// ###### folder list stuff ######

	private int m_nCallsToGetSubArchives = 0;
	/**
	 * Starts true because it is the identity for the AND accumulation.
	 */
	private boolean 			m_fGetSubArchivesCallsSuccessful = true;
	

	private boolean				m_fLoadedInboxOnce = false;
	private ArchiveTreeItem     m_rootArchive = null;

	private ArchiveTreeItem 		m_inboxArchive = null;
	/**
	 * Starts true so the first successful batch can resolve the inbox.
	 */
	private boolean         		m_fInboxArchiveExists = true;

	private ArrayList<ArchiveTreeItem>	m_alArchives = null;
	private ArrayList<ArchiveTreeItem>  m_alMoveArchives = null;
	private ArrayList<Message>         	m_alMessageToMove = null;
	private boolean                 	m_fStateMoveMessages = false;
	
	/**
	 * These defaults match the defaults used when reading the broadcast extras.
	 */
	private int m_nErrorCode = -2;
	private int m_nHttpResponseCode = 200;
	
	private boolean 					m_fShowInboxNotAccessibleToast = false;

	// OperationChooseDialog
	private globals.eMessageActions 	m_eMessageAction = globals.eMessageActions.DELETE;

	private boolean 					m_fFolderButtonFullyPressed = true;

}
