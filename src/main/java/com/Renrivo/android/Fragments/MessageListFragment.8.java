package com.Renrivo.android.Fragments;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.text.format.Time;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SimpleCursorAdapter;
import com.Renrivo.android.Helpers.DBOperations;
import com.Renrivo.android.Helpers.DateTimePicker;
import com.Renrivo.android.Helpers.IDateTimePickerCallback;
import com.Renrivo.android.Helpers.Logger;
import com.Renrivo.android.Helpers.SlidingDrawerManager;
import com.Renrivo.android.Helpers.StaticMethodsLocal;
import com.Renrivo.android.ReturnObjects.RO;
import com.Renrivo.android.basis.ArchiveTreeItem;
import com.Renrivo.android.basis.Message;
import com.Renrivo.android.basis.Settings;
import com.Renrivo.android.david.David;
import com.Renrivo.android.david.globals;
import com.Renrivo.android.eingangsbuch.MsgActionChangeViewedStatus;
import com.Renrivo.android.eingangsbuch.MsgActionDeleteEntry;
import com.Renrivo.android.eingangsbuch.MsgActionMoveMessages;
import com.Renrivo.android.interfaces.IArchiveShowContent;
import com.Renrivo.android.interfaces.ICallbackActionMove;
import com.Renrivo.android.interfaces.ICallbackActionSetMsgAsViewed;
import com.Renrivo.android.interfaces.ICallbackEntryListAction;
import com.Renrivo.android.interfaces.ICallbackMsgActionDeleteEntry;
import com.Renrivo.android.interfaces.IFolderListButtonOnClickListener;
import com.Renrivo.android.interfaces.IFolderListOnClickListener;
import com.Renrivo.android.interfaces.IFolderListOnClickListenerGenerator;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.handmark.pulltorefresh.library.PullToRefreshStaticMethods;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class MessageListFragment extends Fragment implements ICallbackEntryListAction, ICallbackMsgActionDeleteEntry,
        IArchiveShowContent, ICallbackActionSetMsgAsViewed, IFolderListOnClickListenerGenerator,
        IFolderListButtonOnClickListener, ICallbackActionMove
{
	/**
	 * These static fields are shared by every instance of this fragment.
	 */
	private static Set<Integer> m_setMessagesToActOnSRPos = null;	// Liste der SRPos die gerade in einer Message Action sind.
	private static globals.eActionModes m_eActionMode = globals.eActionModes.OFF;	// The type of the message action.

	private static ArchiveTreeItem m_rootArchive = null;
	private static ArchiveTreeItem m_currentArchive = null;
	private static ArrayList<ArchiveTreeItem> m_alArchives = null;
	
	private enum eShowModes
	{
		SHOW_MESSAGES_LIST_MAIN,			// Nachrichtenliste eines "normalen" Ordners
		SHOW_MESSAGES_LIST_SUB,				// Nachrichtenliste eines "normalen" Unterordners
		SHOW_ARCHIVES						// Archivliste
	}
	
	private MsgActionChangeViewedStatus m_msgActionChangeViewedStatus;
	private MsgActionDeleteEntry m_msgActionDeleteEntry;
	private MsgActionMoveMessages m_msgActionMoveMessages;

	private Handler m_handler = new Handler();

	private boolean m_fDSIsFatalError = false;
	private String m_strDSMessage = "";

	private FragmentActivity m_parentActivity = null;
	private MessageListFragment m_thisMessageListFragment = null; // So we can refrence the correct
															// fragement from the dialog fragement!

	private boolean m_fStateMoveMessages = false;
	private Settings m_settings = null;

	private globals.eViewStates m_eViewState = globals.eViewStates.MESSAGE_LIST;

	private boolean m_fContinueAction = true;

	private int m_nUnhandledMessagesCount = 0;

	private DBOperations m_dbOperations = null;

	private int m_nCallsToGetSubArchives = 0; // keep track when all of the archive
										// services have finished their job
	private boolean m_fGetSubArchivesCallsSuccessful = true;
	private ArrayList<ArchiveTreeItem> m_alMoveArchives = null;
	// Nachrichten die Verschoben werden sollen
	private ArrayList<Message> m_alMessageToMove = null;

	// welcher Ordner ausgewählt wurde, um eine oder mehrere Nachrichten dorthin zu verschieben
	private String m_msgActionMoveMessagesPath = null;

	/**
	 * The defaults -2 and 200 match the fallbacks read from the broadcast intent.
	 */
	private int m_nErrorCode = -2;
	private int m_nHttpResponseCode = 200;

	private ImageButton m_bttnBackToInbox = null;
	private LinearLayout m_llTopButtons = null;

	private PullToRefreshListView m_PullToRefreshListView = null;
	private boolean m_fAllowPullUp = false;

	private eShowModes m_eShowMode = eShowModes.SHOW_MESSAGES_LIST_MAIN;
	private globals.eMessageActions m_eMessageAction = globals.eMessageActions.DELETE;
	
	private class FolderListChangedBroadcastReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context _context, Intent _intent)
		{
			Logger.enter();
			// The update is posted to m_handler, so it runs on the handler's thread instead of
			// inside onReceive.
			m_handler.post(new Runnable()
			{	
				@Override
				public void run()
				{
					if (m_rootArchive != null)
					{					
						// One broadcast arrives per finished sub-archive call. The counter is
						// clamped at zero in case more broadcasts arrive than calls were counted.
						--m_nCallsToGetSubArchives;	// dismiss anim when it reaches zero
						if (m_nCallsToGetSubArchives <= 0)
						{
							m_nCallsToGetSubArchives = 0;
							dismissProgressAnim(); // stop Progress animation
						}
	
						boolean fGetSubArchivesCallsSuccessful = _intent.getBooleanExtra("Success", true);
						int nErrorCode = _intent.getIntExtra("_nErrorCode", -2);
						int nHttpResponseCode = _intent.getIntExtra("_nHttpResponseCode", 200);
						
						// An error code of -1 is ignored unless the call was successful
						if (fGetSubArchivesCallsSuccessful ||
								nErrorCode != -1)
						{
							m_fGetSubArchivesCallsSuccessful &= fGetSubArchivesCallsSuccessful;
							if (!fGetSubArchivesCallsSuccessful)
							{
								m_nErrorCode = nErrorCode;
								m_nHttpResponseCode = nHttpResponseCode;
							}
							if (m_nCallsToGetSubArchives == 0)
							{
								// The error is only shown once the last call is done, and only
								// while the native folder view is visible.
								if (!m_fGetSubArchivesCallsSuccessful  && (m_eViewState == globals.eViewStates.FOLDERS_NATIVE))
								{
									handleErrorAsync(m_nErrorCode, m_nHttpResponseCode);
								}
								m_fGetSubArchivesCallsSuccessful = true;
							}						
							refillFolderListView();
							requeryMessageCursor();
						}
					}
				}
			});
			
		}
	}

	private class FolderListOnClickListenerClass implements View.OnClickListener, IFolderListOnClickListener
	{
		/**
		 * setPosition overwrites this before every click.
		 */
		private int m__nPosition = 0;
		private boolean m__fForceUpdateEntryList = false;
		
		@Override
		public void onClick(View _viewDontUseThisUseSetPosInstead)
		{
			Logger.enter("onClick() - Position: " + m__nPosition);
			if (m_eShowMode != eShowModes.SHOW_MESSAGES_LIST_MAIN)
			{
				m_bttnBackToInbox.setVisibility(View.VISIBLE);
				setTopBarButtonsGravity(Gravity.RIGHT);
				m_llTopButtons.setVisibility(View.VISIBLE);
			}
			
			stopNetworkingFolderList();

			// If the position is outside m_alArchives, the click is dropped. In move mode it
			// carries on, because the index refers to m_alMoveArchives instead.
			if (m__nPosition >= m_alArchives.size())
			{
				Logger.e("Index out of bounds, m_alAchrives.size() = " + m_alArchives.size() +
						"; Postion = " + m__nPosition);
				if (!m_fStateMoveMessages)
					return;
			}
			if (m__nPosition >= 0)
			{
				if (m_fStateMoveMessages)
				{
					if (m__nPosition >= m_alMoveArchives.size())
					{
						Logger.e("Index out of bounds, m_alMoveAchrives.size() = " + m_alMoveArchives.size() +
								"; Postion = " + m__nPosition);
						return;
					}
					m_currentArchive = m_alMoveArchives.get(m__nPosition);
					m_msgActionMoveMessagesPath = m_alMoveArchives.get(m__nPosition).m_strFromPath;
					// Moving into "$remind$" on WebBox version 820 or later first asks for a date
					// and time. The move then happens in the callback; for other targets it
					// happens at once.
					if(TextUtils.equals(m_currentArchive.m_strFromPath, "$remind$") && m_settings.getWebBoxVersion() >= 820)
					{
						IDateTimePickerCallback callback = new IDateTimePickerCallback() 
						{						
							@Override
							public void callbackDateTimePicker(Time _time, boolean _fCancelled, int _nIdentifier)
							{
								Logger.enter();
								// The move state and selection are checked again because they may
								// have changed while the picker was open. If the picker is
								// cancelled, nothing is moved.
								if(m_fStateMoveMessages && m_alMessageToMove.size() > 0)
								{
									if (!_fCancelled)
									{
										m_msgActionMoveMessages.setMessagesToPath(m_msgActionMoveMessagesPath);
										Logger.e("All Messages to Move Size: " + m_alMessageToMove.size());
										m_msgActionMoveMessages.changeMoveToReminderMessages(m_settings, m_alMessageToMove, _time);
										resetActionMode();						
									}
								}
							}
						};
						Time t = new Time();
						t.setToNow();
						if(David.m_settings.isGerman())
						{
							new DateTimePicker(getActivity(),callback,t,false,true,"Datum w\u00e4hlen","Uhrzeit w\u00e4hlen","Weiter","Ok");	
						}else{
							new DateTimePicker(getActivity(),callback,t,false,true,"Pick date","Pick time","Continue","Ok");
						}
					}
					else
					{
						changeMoveMessages();
					}
				}
				else
				{
					m_currentArchive = m_alArchives.get(m__nPosition);
				}
				setOnItemLongClickListner();
			}
			else
			{
				if (m_fStateMoveMessages)
				{
					m_currentArchive = m_alMoveArchives.get(m__nPosition);
					m_msgActionMoveMessagesPath = m_alMoveArchives.get(m__nPosition).m_strFromPath;

					if(TextUtils.equals(m_currentArchive.m_strFromPath, "$remind$") && m_settings.getWebBoxVersion() >= 820)
					{
						IDateTimePickerCallback callback = new IDateTimePickerCallback() 
						{						
							@Override
							public void callbackDateTimePicker(Time _time, boolean _fCancelled, int _nIdentifier)
							{
								Logger.enter();
								if(m_fStateMoveMessages && m_alMessageToMove.size() > 0)
								{
									if (!_fCancelled)
									{
										m_msgActionMoveMessages.setMessagesToPath(m_msgActionMoveMessagesPath);
										m_msgActionMoveMessages.changeMoveToReminderMessages(m_settings, m_alMessageToMove, _time);
										resetActionMode();						
									}
								}
							}
						};
						Time t = new Time();
						t.setToNow();
						if(David.m_settings.isGerman())
						{
							new DateTimePicker(getActivity(),callback,t,false,true,"Datum w\u00e4hlen","Uhrzeit w\u00e4hlen","Weiter","Ok");	
						}else{
							new DateTimePicker(getActivity(),callback,t,false,true,"Pick date","Pick time","Continue","Ok");
						}
					}
					else
					{
						changeMoveMessages();
					}				
				}
			}
			
			// fStateMoveMessages == true -> go to last View
			if (m_fStateMoveMessages)
				returnToLastView();
			
			// Only an archive with a parent opens a message list. The root archive, or no
			// selection at all, ends up in the error log.
			if ( (m_currentArchive != null) && (m_currentArchive.m_parentArchive != null) )
			{
				David.m_strCurrentArchivePath = m_currentArchive.m_strFromPath;
				hideStatusBarNotification();
				
				// The chosen path is saved so the same folder is used for the next session.
				m_settings.fromPath = m_currentArchive.m_strFromPath;
				m_dbOperations.saveSettingsPath(m_settings);
				
				// The calendar folder is not shown as a message list
				if (!m_settings.fromPath.equalsIgnoreCase("cal"))
				{
					// Bottom-Bar ausblenden:
					hideFooter();
					
					updateMessageCursor();
					
					switchToMessageList();
					
					// Level 2 or deeper counts as a subfolder. This path never sets the mode back
					// to MAIN.
					if (m_currentArchive.m_nLevel >= 2)
						m_eShowMode = eShowModes.SHOW_MESSAGES_LIST_SUB;
					
					setButtonTags();
					updateTopBarButtons();
					
					showProgressAnim();
					
					m_currentArchive.updateEntryCountAndList(m__fForceUpdateEntryList);
				}
			}
			else
			{
				Logger.e("Das hier haette nicht passieren duerfen!!!");
			}
		}

		/**
		 * The View passed to onClick is ignored, so the position must be set here before each
		 * click.
		 */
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

	private class ForwardMessagesOnClickListnerClass implements DialogInterface.OnClickListener 
	{
		@Override
		public void onClick(DialogInterface _dialog, int _nWhich)
		{
			Logger.enter();
			RO<Message> ro_message;

			// With nothing selected there is nothing to forward.
			if (m_setMessagesToActOnSRPos.size() == 0)
				return;
			
			String strActualFilename = getConditionalFromPath();

			// The two arrays are parallel: index i holds the SRPos and the UNC file name of the
			// same message.
			int[] naSRPos = new int[m_setMessagesToActOnSRPos.size()];

			String[] straUNCFileNames = new String[m_setMessagesToActOnSRPos.size()];

			// Alle Nachrichten ins entsprechende Array laden:
			int nArrayIndex = 0;
			for (int nSRPos : m_setMessagesToActOnSRPos)
			{
				ro_message = m_dbOperations.getMessageFromDb(nSRPos, strActualFilename, m_settings.ID);
				// A single message missing from the database aborts the forward, ends the action
				// mode and shows a non-fatal error.
				if (!ro_message.ok)
				{
					resetActionMode();
					dismissProgressAnim();
					m_nErrorCode = 1;
					m_strDSMessage = "Eine der Nachrichten konnte nicht in der Datenbank gefunden werden!";
					m_fDSIsFatalError = false;
					handleError(true);
					return;
				}
				Message msg = ro_message.getObject();
				int nDoctype = msg.tMinSRValues.getDoctype();
				// Bestimmte Dokumenttypen und Shortcuts duerfen nicht weitergeleitet werden!
				if ((nDoctype == 0) ||
					(msg.tMinSRValues.isShortCut()) ||
					(nDoctype == 4) ||
					(nDoctype == 6) ||
					(nDoctype == 7) ||
					(nDoctype == 3))
					return;

				naSRPos[nArrayIndex] = nSRPos;
				straUNCFileNames[nArrayIndex] = msg.GetStrMember(Message.eStrMembers.STRM_UNCFILENAME);
				++nArrayIndex;

			}
			
			// OK, Intent laden und losfeuern...

			Intent intent = new Intent();

			intent.putExtra("INTENT_EXTRA_NAME_FORWARD_FILENAME_ARRAY", straUNCFileNames);
			intent.putExtra("INTENT_EXTRA_NAME_FORWARD_SRPOS_ARRAY", naSRPos);
			
			StaticMethodsLocal.startNewMessageActivity(m_parentActivity, SlidingDrawerManager.eNewMessageTypes.eMail, intent, null);
			
			resetActionMode();
	    }	// onClick
	}	// class

	private class DeleteMessagesOnClickListnerClass implements DialogInterface.OnClickListener 
	{
		@Override
		public void onClick(DialogInterface _dialog, int _nWhich)
		{
			Logger.enter();
			showProgressAnim();
			
			// ACTING is set before the pull-to-refresh settings are applied, so they match the
			// running action.
			m_eActionMode = globals.eActionModes.ACTING;
			PullToRefreshStaticMethods.handlePullToRefreshSettings(m_eActionMode, m_PullToRefreshListView,
					m_fAllowPullUp, m_currentArchive, m_settings);
				
			m_fContinueAction = true;
			
			// The action handler is created on first use and reused after that.
			if (m_msgActionDeleteEntry == null)
				m_msgActionDeleteEntry = new MsgActionDeleteEntry(m_thisMessageListFragment);
			
			// The unhandled counter starts from zero for every delete run.
			m_nUnhandledMessagesCount = 0;
			
			// Deletion is only started when at least one message is selected.
			if (m_setMessagesToActOnSRPos.size() > 0)
				deleteNextMessage();
	    }
	}

	private class MessageChangeViewStatusDialogClickListenerClass implements DialogInterface.OnClickListener 
	{
		@Override
		public void onClick(DialogInterface _dialog, int _nWhich)
		{
			Logger.enter();
			// Instantiate ActionHandlerClass if not yet done
			if (m_msgActionChangeViewedStatus == null)
				m_msgActionChangeViewedStatus = new MsgActionChangeViewedStatus(m_thisMessageListFragment);

			
			// Item 0 marks the messages as unviewed and item 1 as viewed. Any other item keeps the
			// previous m_eMessageAction, and executeAction still runs.
			switch (_nWhich)
			{
			case 0:
				m_eMessageAction = globals.eMessageActions.MARK_AS_UNVIEWED;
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
	 * Row rendering depends on m__bShowType, which takes one of STANDARD, FEED or ADDRESS.
	 */
	private static class MessageCursorAdapter extends SimpleCursorAdapter
	{
		private LayoutInflater  		m__liInflater;
		private Cursor					m__cursor;
		
		private int 	m__nRowLayoutResourceId;
		
		private Map<String, Bitmap>
		m__rssIconFieldHashMap;
	
		private byte					m__bShowType;
		private static final byte STANDARD	= 0;
		private static final byte FEED		= 1;
		private static final byte ADDRESS	= 2;
		
		private RelativeLayout.LayoutParams	m__rlLp;
		
		public MessageCursorAdapter(Context _context, int _nRowLayoutResourceId, 
				Cursor _c, String[] _from, int[] _to)
		{
			super(_context, _nRowLayoutResourceId, _c, _from, _to);

			Logger.enter();

			// Feed icon bitmaps are cached by key.
			m__rssIconFieldHashMap = new HashMap<String, Bitmap>();

			m__liInflater = LayoutInflater.from(_context);
			// A reference to the cursor is kept for the lifetime of the adapter.
			m__cursor = _c;
			this.m__nRowLayoutResourceId = _nRowLayoutResourceId; 
		}
		
	} // MessageCursorAdapter
	
} // class
