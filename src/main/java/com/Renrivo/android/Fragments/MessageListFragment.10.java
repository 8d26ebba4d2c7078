package com.Renrivo.android.Fragments;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteCursor;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import com.Renrivo.android.Helpers.ButtonProperties;
import com.Renrivo.android.Helpers.DBOperations;
import com.Renrivo.android.Helpers.Logger;
import com.Renrivo.android.Helpers.NewItemsSimpleArrayAdapter;
import com.Renrivo.android.Helpers.StaticMethodsLocal;
import com.Renrivo.android.ReturnObjects.ROBoolean;
import com.Renrivo.android.basis.ArchiveTreeItem;
import com.Renrivo.android.basis.Message;
import com.Renrivo.android.basis.Settings;
import com.Renrivo.android.david.David;
import com.Renrivo.android.david.R;
import com.Renrivo.android.david.ViewHolderMessageList;
import com.Renrivo.android.david.globals;
import com.Renrivo.android.eingangsbuch.MsgActionChangeViewedStatus;
import com.Renrivo.android.eingangsbuch.MsgActionDeleteEntry;
import com.Renrivo.android.eingangsbuch.MsgActionEntryList;
import com.Renrivo.android.eingangsbuch.MsgActionMoveMessages;
import com.Renrivo.android.interfaces.IArchiveShowContent;
import com.Renrivo.android.interfaces.ICallbackActionMove;
import com.Renrivo.android.interfaces.ICallbackActionSetMsgAsViewed;
import com.Renrivo.android.interfaces.ICallbackEntryListAction;
import com.Renrivo.android.interfaces.ICallbackMsgActionDeleteEntry;
import com.Renrivo.android.interfaces.IFolderListButtonOnClickListener;
import com.Renrivo.android.interfaces.IFolderListOnClickListenerGenerator;
import com.Renrivo.android.interfaces.IStopNetworking;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.handmark.pulltorefresh.library.PullToRefreshStaticMethods;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

public class MessageListFragment 	extends Fragment
									implements ICallbackEntryListAction, ICallbackMsgActionDeleteEntry, IArchiveShowContent,
												ICallbackActionSetMsgAsViewed, IFolderListOnClickListenerGenerator, IFolderListButtonOnClickListener,
												ICallbackActionMove
{
	
	/**
	 * Static, so the adapter, the selection, the action mode and the archives are shared by all
	 * instances of this fragment.
	 */
	private static MessageCursorAdapter m_messageCursorAdapter = null;
	
	//**************************************** Archive Action Mode ****************************************
	private static Set<Integer>	m_setMessagesToActOnSRPos	= null;
	
	private static globals.eActionModes m_eActionMode = globals.eActionModes.OFF;
	
	private static ArchiveTreeItem m_rootArchive = null;
	private static ArchiveTreeItem m_currentArchive = null;
	
	private MsgActionChangeViewedStatus m_msgActionChangeViewedStatus;
	private MsgActionDeleteEntry m_msgActionDeleteEntry;
	private MsgActionMoveMessages m_msgActionMoveMessages;
	
	private boolean 				m_fSplashStillRunning = true; 		//The SplashScreen alive. 
	private Handler					m_handler = new Handler();
	
	private FragmentActivity		m_parentActivity = null;
	
	//*************************************** activity und layout referenzen ****************************************
	private MessageListFragment m_thisMessageListFragment = null;	// self-reference
	
	private List<Button>			m_bttnlTop = new ArrayList<Button>();			// Hold the references to all buttons in top of the message list
	
	//********************************** Data-Members, WorkerThreads ********************************
	private MsgActionEntryList 		m_msgActionEntryList = null;
	
	private Settings 				m_settings = null;
	
	/**
	 * Subtracted from the archive's entry count to find how many messages are still unloaded.
	 */
	private int m_nNumberOfMessagesInDBForArchive = 0;
	
	//************************* States and UI handling ********************************
	private int m_nSRPos = 0;
	
	private ListView m_lvMessageList = null;
	
	private TextView m_tvInboxViewLoadNextRows = null;
	private TextView m_tvInboxViewStatus = null;
	private DialogInterface.OnClickListener m_oclStopActing = null;
	private boolean m_fContinueAction = true;
	
	private DBOperations m_dbOperations = null;
	
	// Moven-Bereich
	private ArrayList<Message> 	m_alMessageToMove = null;
	// Zum Weiterreichen an MsgActionMoveMessages
	private String m_msgActionMoveMessagesPath = null;
	private ArchiveTreeItem backTo = null;
	
	//******************************** Objects needed for PullToRefresh Handling *************************
	private PullToRefreshListView	m_PullToRefreshListView	= null;
	private NewItemsSimpleArrayAdapter m_messageListLongClickDialogAdapter = null;
	
	//****************************************** Provisorischer Anti-Dendeerer ******************************************
	private boolean m_bAntiDenderingListItem = true;	// blockt weitere Klicks fuer 500 ms
	
	/**
	 * Decides which running action a click during ACTING offers to stop.
	 */
	private globals.eMessageActions m_eMessageAction = globals.eMessageActions.DELETE;	// default: DELETE
	
	// Klick auf ein Element der ListView
	private class  MessageListOnItemClickListenerClass implements AdapterView.OnItemClickListener
	{
		@Override
		public void onItemClick(AdapterView<?> _parentAdapter, View _v, int _nPosition, long _lId)
		{
			Logger.enter();
			// Clicks are debounced. An accepted click clears the flag and a timer sets it again
			// after 500 ms, and clicks in between are dropped completely.
			if(m_bAntiDenderingListItem)
			{
				{
					m_bAntiDenderingListItem = false;
					Timer t = new Timer();
					t.schedule(new TimerTask() {
						
						@Override
						public void run()
						{
							m_bAntiDenderingListItem = true;
							Logger.e("ResetDendering");
						}
					}, 500);
				}
				// Only a real row with a current archive counts as a message click. Any other
				// click, including one while no archive is selected, goes to the load-more branch.
				if(_nPosition >=0 && m_currentArchive != null)
				{
					ViewHolderMessageList viewHolder = (ViewHolderMessageList)_v.getTag();	
					int nSRPos = viewHolder.currentMessage.tMinSRValues.SRPos;	//Hier immer den SRPos des gepressten Items verwenden
					
					toggleSearchBar(true);
					m_nSRPos = nSRPos;
					if(m_eActionMode == globals.eActionModes.SELECTING)
					{
						// At level 1 of the feeds archive, feed messages can never be selected.
						// This check ignores case, unlike the long-click check.
						if(m_currentArchive.m_eSpecialArchiveType == ArchiveTreeItem.eSpecialArchiveTypes.SPA_FEEDS 	&& m_currentArchive.m_nLevel == 1 &&
							viewHolder.currentMessage.fromPath.equalsIgnoreCase("system\\feeds"))
						{
							//Feeds werden nicht ausgewaehlt
							return;
						}
						// Auswahl umschalten: aus der Liste entfernen oder hinzufuegen
						if (m_setMessagesToActOnSRPos.contains(nSRPos))
						{
							// Set.remove takes an Object here, so it removes the boxed SRPos by
							// value, not by index.
							m_setMessagesToActOnSRPos.remove(nSRPos);
							// The break right after removing is required. Going on with the
							// for-each loop after changing the list would throw
							// ConcurrentModificationException.
							for(Message msg : m_alMessageToMove)
							{
								if(msg.tMinSRValues.SRPos == nSRPos)
								{
									m_alMessageToMove.remove(msg);
									break;
								}
							}
						}
						else
						{
							//add to List
							m_setMessagesToActOnSRPos.add(nSRPos);
							// A new Message is stored instead of the holder's own, because the
							// holder's message changes when the row view is reused.
							m_alMessageToMove.add(new Message(viewHolder.currentMessage)); //Copy
						}
						
						Logger.e("m_alMessagesToMove Size: " + m_alMessageToMove.size());
						
						// Only the first button named btnDelete is changed. Its icon is red while
						// at least one message is selected.
						for(Button bttnCurrent : m_bttnlTop)
						{
							ButtonProperties buttonProperties = (ButtonProperties)bttnCurrent.getTag();
							if(buttonProperties.getButtonName().equalsIgnoreCase("btnDelete"))
							{
								//Setting the blue or red icon according to the selected Messages
								if(m_setMessagesToActOnSRPos.size() > 0)
								{
									bttnCurrent.setCompoundDrawablesWithIntrinsicBounds(R.drawable.bttn_icon_delete_red, 0, 0, 0);
								}
								else
								{
									bttnCurrent.setCompoundDrawablesWithIntrinsicBounds(R.drawable.bttn_icon_delete, 0, 0, 0);
								}
								break;
							}
						}
						
						// Redraw the rows so their selection state follows the set.
						m_lvMessageList.invalidateViews();
						return;
					}
					// ****************************** Wenn wir Actions machen ******************************
					else if (m_eActionMode == globals.eActionModes.ACTING)
					{
						// automatisch zuweisen, welche Action gestoppt werden soll
						IStopNetworking isn = null;
						// While an action runs, a click only offers to stop it. Both viewed-status
						// actions share one object, and FORWARD or an unknown action returns
						// without asking.
						switch (m_eMessageAction)
						{
						case DELETE:					isn = m_msgActionDeleteEntry;		break;
						case MARK_AS_VIEWED:
						case MARK_AS_UNVIEWED:			isn = m_msgActionChangeViewedStatus;break;
						case FORWARD:					Logger.enter(m_eMessageAction.name() + " und eActionModes.ACTING duerfen eigentlich nicht gemeinsam auftreten!");
														return;
						case MOVE:						isn = m_msgActionMoveMessages;		break;
						default:						Logger.e("eMessageAction nicht implementiert: " + m_eMessageAction.name());
														return;
						}
						m_fContinueAction = false;
						
						StaticMethodsLocal.showStopActionQuestion(m_eMessageAction, isn, m_settings, m_handler, m_parentActivity, m_oclStopActing);
					}
					else
					{
						// Progress and network work are stopped before the details of the clicked
						// message open.
						dismissProgressAnimAsync();
						
						stopNetworking();
						showDetails(m_nSRPos, viewHolder.currentMessage);
						ROBoolean ro_bool = m_dbOperations.isMessageViewed(m_nSRPos, m_settings.fromPath, m_settings.ID);
						// The footer text is rebuilt only when the message was still unviewed and
						// the markAsViewed setting is on.
						if(ro_bool.ok)
						{
							if(!ro_bool.getBoolean())
							{
								if(m_settings.markAsViewed)
								{
									PullToRefreshStaticMethods.setListFooterText(m_currentArchive, m_nNumberOfMessagesInDBForArchive,
																				m_settings, m_tvInboxViewLoadNextRows,
																				m_tvInboxViewStatus, m_PullToRefreshListView);
								}
							}
						}
						else
						{
							Logger.e("Fehlernummer: " + ro_bool.getCode() + " - " + ro_bool.getMessage());
						}
						showOrHideFooter();
					}
				}
				// ************************* Wenn der User auf das unterste Further LoadButton klickt *****************
				else
				{						
					showProgressAnim();
					hideFooter();
					
					createMsgActionEntryList();
					if(m_msgActionEntryList == null)
					{
						Logger.e("-------- m_msgActionEntryList war gleich null! WARUM???");
					}
					else
					{
						int nCount = m_messageCursorAdapter.getCount();
						int nNumberOfUnloadedMessages = 0;
						if(m_currentArchive != null)
						{
							// Example: 120 entries on the server and 70 in the DB leave 50
							// unloaded. With maxEntry 49, at most 49 are loaded at a time.
							nNumberOfUnloadedMessages = m_currentArchive.m_nEntryCount - m_nNumberOfMessagesInDBForArchive;
						}
						int nNumberOfMessagesToLoad = nNumberOfUnloadedMessages;
						if(nNumberOfMessagesToLoad > m_settings.maxEntry)
						{
							nNumberOfMessagesToLoad = m_settings.maxEntry;
						}

						// Bleibt genau eine Message uebrig, wird sie gleich mitgeladen
						int nOffset = 0;  
						// With 50 unloaded and 49 to load, one would be left over, so the request
						// grows to maxEntry + 1 = 50. The requested size is always maxEntry or
						// maxEntry + 1.
						if(nNumberOfUnloadedMessages - nNumberOfMessagesToLoad == 1)
						{
							nOffset = 1;
						}
						
						if(nCount > 0)
						{
							int nNewPos = 0;
							SQLiteCursor x = (SQLiteCursor)m_messageCursorAdapter.getItem(nCount - 1);
							if (x != null)
							{
								// Loading goes on below the last row shown. If the last row has
								// SRPos 51, the next request starts at 50. An empty list starts at
								// 0.
								nNewPos = x.getInt(x.getColumnIndex("SRPos")) - 1;
							}
							
							m_msgActionEntryList.updateEntryList(nNewPos, m_settings.maxEntry + nOffset, m_currentArchive);
						}
						else
						{
							m_msgActionEntryList.updateEntryList(0, m_settings.maxEntry + nOffset, m_currentArchive);
						}
					}
				}
			}
		}
		
	}
	
	//longclick auf ein element in der listtview
	private class MessageListOnItemLongClickListenerClass implements AdapterView.OnItemLongClickListener
	{
		@Override
		public boolean onItemLongClick(AdapterView<?> _parent, View _view, int _nPosition, long _lId)
		{
			Logger.enter();
			// The context menu is offered only outside selecting and acting modes.
			if(_nPosition >=0 && m_currentArchive != null && m_eActionMode == globals.eActionModes.OFF)
			{
				Object o = _view.getTag();
				if(o instanceof ViewHolderMessageList)
				{
					ViewHolderMessageList viewHolder = (ViewHolderMessageList)_view.getTag();
					// While a drag is running, false leaves the long click unconsumed and no menu
					// opens.
					if(David.m_eDragStatus != globals.eDragStati.NONE)
					{
						return false;
					}

					Message currentMessage = viewHolder.currentMessage;
					
					boolean fIsViewed = currentMessage.tMinSRValues.isViewed();
					
					// Feeds und die Anzeigetypen 4 und 7 bekommen kein Kontextmenue
					if(TextUtils.equals(currentMessage.fromPath, "system\\feeds") ||
						currentMessage.displayAs == 4 || currentMessage.displayAs == 7)
					{
						return false;
					}
					else
					{
						m_messageListLongClickDialogAdapter = StaticMethodsLocal.createMessagesLongClickDialogAdapter(m_parentActivity, m_settings, fIsViewed, isFoundPath());
						if(m_messageListLongClickDialogAdapter == null)
						{
							return false;
						}
						AlertDialog.Builder adb = new AlertDialog.Builder(m_parentActivity);
						adb.setAdapter(m_messageListLongClickDialogAdapter, new MessageListLongClickDialogClickListenerClass(currentMessage));
						
						adb.create().show();
						return true;
					}
				}
				else
				{
					Logger.e("Das Tag war nicht vom Typ ViewHolder!");
					return false;
				}
			}
			return false;
		}
		
		private class MessageListLongClickDialogClickListenerClass implements DialogInterface.OnClickListener
		{
			private Message m__currentMessage = null;
			public MessageListLongClickDialogClickListenerClass(Message _currentMessage)
			{
				Logger.enter();
				m__currentMessage = _currentMessage;
			}
			
			@Override
			public void onClick(DialogInterface _dialog, int _nWhich)
			{
				Logger.enter();
				// The indexes 0, 1 and 2 must stay in the same order as the entries built by
				// createMessagesLongClickDialogAdapter.
				switch (_nWhich)
				{
					case 0:
						//Change unread/read status of a single message
						m_msgActionChangeViewedStatus = new MsgActionChangeViewedStatus(m_thisMessageListFragment);
						StaticMethodsLocal.showRequestHasBeenSentToTheServerAsync(m_settings, m_parentActivity);
						m_msgActionChangeViewedStatus.flipMessageViewedStatus(m_settings, m__currentMessage);
						break;
					case 1:
						
						//Delete a single message
						  Fragment prevFragment = getFragmentManager().findFragmentById(R.id.rlDetails);
						  // An open detail pane is closed first, so it does not keep showing the
						  // message being deleted.
						  if(prevFragment != null || David.m_vRightFragment.getVisibility() == View.VISIBLE)
						  {
							  David.m_animRunnerRight.transformToMailViewPart1(false);
						  }
						
						if(m_msgActionDeleteEntry == null)
						{
							m_msgActionDeleteEntry = new MsgActionDeleteEntry(m_thisMessageListFragment);
						}
						// The single message goes into the same set used for multi-selection
						// before deleteNextMessage runs.
						m_setMessagesToActOnSRPos.add(m__currentMessage.tMinSRValues.SRPos);
						
						StaticMethodsLocal.showRequestHasBeenSentToTheServerAsync(m_settings, m_parentActivity);
						deleteNextMessage();
						break;
					case 2:
						//Move a message to an other folder
						m_alMessageToMove.add(m__currentMessage);
						
						ArchiveTreeItem ati = m_rootArchive.getSubArchiveByFromPathHierarchically(m__currentMessage.fromPath);
						if(ati != null)
						{
							// backTo changes only when the message's folder is found in the tree.
							// Otherwise it keeps its earlier value.
							backTo = ati;
						}
						
						m_setMessagesToActOnSRPos.add(m__currentMessage.tMinSRValues.SRPos);
						
						initMoveMessages();
						
						if(m_msgActionMoveMessages == null)
						{
							// The move action is built only once, with the path and list reference
							// it has at that moment.
							m_msgActionMoveMessages = new MsgActionMoveMessages(m_thisMessageListFragment, m_msgActionMoveMessagesPath, m_alMessageToMove);
						}
						break;

					default:
						break;
				}
			}
			
		}
	}
	
	private class MoveMessagesOnClickListnerClass implements DialogInterface.OnClickListener
	{
		@Override
		public void onClick(DialogInterface _dialog, int _which)
		{
			Logger.enter();
			initMoveMessages();
		}
	}
	
	//Empfang von MessageState-Aenderungen vom NotifierService
	private class MessagesChangedBroadcastReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context _context, Intent intent)
		{
			Logger.enter();
			// -99 marks an extra that was not sent. Only a broadcast with all five counts is
			// handled, while a missing from-path is passed on as null.
			int nNewInDbCount = intent.getIntExtra("_nNewInDbCount", -99);
			int nError = intent.getIntExtra("_nError", -99);
			int nHttpResponseCode = intent.getIntExtra("_nHttpResponseCode", -99);
			int nTotalEntryCount = intent.getIntExtra("_nTotalEntryCount", -99);
			int	nUnreadMessages	= intent.getIntExtra("_nUnreadMessages", -99);
			
			String strFromPath = intent.getStringExtra("INTENT_EXTRA_NAME_FROM_PATH");
			// Nur reagieren, wenn alle Werte mitgeschickt wurden
			if (nNewInDbCount != -99 && nError != -99 && nHttpResponseCode != -99 && nTotalEntryCount != -99 && nUnreadMessages != -99)
			{
				broadcastFromNotifierService(nError, nHttpResponseCode, nTotalEntryCount, nUnreadMessages, strFromPath);
				PullToRefreshStaticMethods.updateRefreshingTime(m_currentArchive,
																m_settings,
																m_PullToRefreshListView);
			}
		}
	}
	
	private class SplashScreenIsDoneBroadcastReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context _context, Intent _intent)
		{
			// The flag is cleared before handleError, so handleError already sees the splash
			// screen as finished.
			m_fSplashStillRunning = false;
			handleError();
		}
	}
	
}
