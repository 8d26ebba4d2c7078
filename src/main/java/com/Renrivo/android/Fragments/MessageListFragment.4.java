package com.Renrivo.android.Fragments;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.Renrivo.android.Helpers.AnimationRunnerClass;
import com.Renrivo.android.Helpers.ButtonProperties;
import com.Renrivo.android.Helpers.Logger;
import com.Renrivo.android.Helpers.StaticMethodsLocal;
import com.Renrivo.android.basis.ArchiveTreeItem;
import com.Renrivo.android.basis.Message;
import com.Renrivo.android.basis.Settings;
import com.Renrivo.android.david.AddressView;
import com.Renrivo.android.david.David;
import com.Renrivo.android.david.FolderListArrayAdapter;
import com.Renrivo.android.david.R;
import com.Renrivo.android.david.ScheduleView;
import com.Renrivo.android.david.TaskView;
import com.Renrivo.android.david.globals;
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
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.handmark.pulltorefresh.library.PullToRefreshStaticMethods;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment that lists messages and archive folders, opens the selected message in the right pane
 * or a separate activity, and receives the callbacks of the list, delete, move and viewed actions.
 */
public class MessageListFragment extends Fragment implements ICallbackEntryListAction, ICallbackMsgActionDeleteEntry, IArchiveShowContent, ICallbackActionSetMsgAsViewed, IFolderListOnClickListenerGenerator, IFolderListButtonOnClickListener,ICallbackActionMove
{
	
	private List<Button> m_bttnlTop = new ArrayList<Button>();
	private ProgressBar m_pbProgressLeft = null;
	private ProgressBar m_pbProgressRight = null;
	private String m_strToolbarItems = "";
	private Settings m_settings = null;
	private int m_nSRPos;
	/**
	 * Static, so the archive tree and the current position are shared by all instances of this
	 * fragment and outlive its recreation within the process.
	 */
	private static ArchiveTreeItem m_rootArchive = null;
	private static ArchiveTreeItem m_currentArchive = null;
	private int m_nCallsToGetSubArchives;
	private eShowModes m_eShowMode = eShowModes.SHOW_MESSAGES_LIST_MAIN;
	private FragmentTransaction m_ft = null;
	private ListView m_lvMessageList = null;
	private ListView m_lvFolderList = null;
	private eProgressBarLocations m_eProgressBarLocation = eProgressBarLocations.RIGHT;
	private globals.eViewStates m_eViewState = globals.eViewStates.MESSAGE_LIST;
	private FolderListArrayAdapter m_archivesAdapter;
	private FolderListArrayAdapter m_moveViewArchiveAdapter;
	private ImageButton m_bttnBackToInbox = null;
	private TextView m_tvInboxViewStatus = null;
	
	private PullToRefreshListView m_PullToRefreshListView = null;
	private TextView m_tvInboxViewLoadNextRows = null;

	private MsgActionEntryList m_msgActionEntryList = null;
	private MsgActionDeleteEntry m_msgActionDeleteEntry;
	private MsgActionMoveMessages m_msgActionMoveMessages;

	private LinearLayout m_llTopButtons = null;
	private boolean m_fStateMoveMessages = false;
	private int m_nNumberOfMessagesInDBForArchive = 0;
	
	
	/**
	 * Which list the fragment shows: the main message list, a sub-archive's messages, or the
	 * archive tree.
	 */
	private enum eShowModes
	{
		SHOW_MESSAGES_LIST_MAIN,
		SHOW_MESSAGES_LIST_SUB,
		SHOW_ARCHIVES
	};

	
	private void updateTopBarButtons()
	{
		Logger.enter();
		

		// Before the server version check has run, only search is offered; in native folder view
		// no buttons at all; otherwise New shows only at the top archive level.
		if ((David.m_eServerVersionOkStatus != David.eServerVersionOkStati.NOT_RUN_YET) && (m_eViewState != globals.eViewStates.FOLDERS_NATIVE))
		{
			//Only show New button in top view (without parent)
			if ((m_currentArchive == null) || (m_currentArchive.m_parentArchive == null))
				m_strToolbarItems = "btnNew";
		}
		else if (m_eViewState == globals.eViewStates.FOLDERS_NATIVE)
			m_strToolbarItems = "";
		else
			m_strToolbarItems = "btnSearch";


		resetTopBarButtons();

		PullToRefreshStaticMethods.setPullToRefreshTextWithRightLanguage(m_currentArchive, m_settings,m_PullToRefreshListView, m_tvInboxViewLoadNextRows, m_tvInboxViewStatus, m_nNumberOfMessagesInDBForArchive);
		
		
		// An empty item string skips the whole setup, leaving the buttons as resetTopBarButtons
		// left them.
		if(m_strToolbarItems.length()>0)
		{
			int nButtonCount = 1;

			if (m_strToolbarItems.contains("|"))
			{
				// split takes a regex, so the pipe must be escaped; "btnNew|btnSearch" gives two
				// items for buttons 0 and 1.
				String [] straToolBarItems = m_strToolbarItems.split("\\|");
				nButtonCount = straToolBarItems.length;
				
				for( int i = 0;i<straToolBarItems.length;i++)
				{
					// Items beyond the number of top buttons are dropped.
					if (i >= m_bttnlTop.size())
						break;

					String strButton = straToolBarItems[i];
					((ButtonProperties) m_bttnlTop.get(i).getTag()).set(strButton);
				}
			}
			else
				((ButtonProperties) m_bttnlTop.get(0).getTag()).set(m_strToolbarItems);

			// Backgrounds form one segmented bar: a full shape for one button, left and right caps
			// at the ends, middle pieces between them.
			if (nButtonCount == 1)
				m_bttnlTop.get(0).setBackgroundResource(R.drawable.bttn_bg_full);
			else if (nButtonCount == 2)
			{
				m_bttnlTop.get(0).setBackgroundResource(R.drawable.bttn_bg_links);
				m_bttnlTop.get(1).setBackgroundResource(R.drawable.bttn_bg_rechts);
			}
			else if (nButtonCount == 3)
			{
				m_bttnlTop.get(0).setBackgroundResource(R.drawable.bttn_bg_links);
				m_bttnlTop.get(1).setBackgroundResource(R.drawable.bttn_bg_mitte);
				m_bttnlTop.get(2).setBackgroundResource(R.drawable.bttn_bg_rechts);
			}
			else // 4 buttons
			{
				m_bttnlTop.get(0).setBackgroundResource(R.drawable.bttn_bg_links);
				m_bttnlTop.get(1).setBackgroundResource(R.drawable.bttn_bg_mitte);
				m_bttnlTop.get(2).setBackgroundResource(R.drawable.bttn_bg_mitte);
				m_bttnlTop.get(3).setBackgroundResource(R.drawable.bttn_bg_rechts);
			}

			//Iterate through all top buttons. Those which should not be shown are set to GONE. The others will be set correctly below.
			for (Button bttnCurrent : m_bttnlTop)
			{
				ButtonProperties buttonProperties = (ButtonProperties) bttnCurrent.getTag();
				// Active buttons become visible only if enabled; a disabled active button keeps
				// whatever visibility it had.
				if (buttonProperties.isActive())
				{
					if (bttnCurrent.isEnabled())
						bttnCurrent.setVisibility(android.view.View.VISIBLE);
					
					int nPadding = (int)getResources().getDimension(R.dimen.text_buttons_left_right_padding);
					bttnCurrent.setPadding(nPadding, 0,nPadding, 0);

					// If this button is a dropdown button
					if (buttonProperties.isDropDownButton())
					{
						// Button Text
						bttnCurrent.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
						bttnCurrent.setText(buttonProperties.getButtonName());
					}
					else
					{
						bttnCurrent.setText("");
						//Button Icon
						if (buttonProperties.getButtonName().equalsIgnoreCase("btnSave"))
							bttnCurrent.setCompoundDrawablesWithIntrinsicBounds(R.drawable.bttn_icon_save, 0, 0, 0);
						else if (buttonProperties.getButtonName().equalsIgnoreCase("btnNew"))
							bttnCurrent.setCompoundDrawablesWithIntrinsicBounds(R.drawable.bttn_icon_new, 0, 0, 0);
						else if (buttonProperties.getButtonName().equalsIgnoreCase("btnSend"))
						{
							// The send icon gets 5 dp less right padding; at density 2.0 that is
							// 10 px less than the others.
							bttnCurrent.setPadding(nPadding, 0,nPadding-(int)(5*getResources().getDisplayMetrics().density), 0);
							bttnCurrent.setCompoundDrawablesWithIntrinsicBounds(R.drawable.bttn_icon_send, 0, 0, 0);
						}
						else if (buttonProperties.getButtonName().equalsIgnoreCase("btnEdit"))
							bttnCurrent.setCompoundDrawablesWithIntrinsicBounds(R.drawable.bttn_icon_edit, 0, 0, 0);
						else if (buttonProperties.getButtonName().equalsIgnoreCase("btnDelete"))
							bttnCurrent.setCompoundDrawablesWithIntrinsicBounds(R.drawable.bttn_icon_delete, 0, 0, 0);
						else if (buttonProperties.getButtonName().equalsIgnoreCase("btnSearch"))
							bttnCurrent.setCompoundDrawablesWithIntrinsicBounds(R.drawable.bttn_icon_lupe, 0, 0, 0);
						else if (buttonProperties.getButtonName().equalsIgnoreCase("btnUpdate"))
							bttnCurrent.setCompoundDrawablesWithIntrinsicBounds(R.drawable.bttn_icon_update, 0, 0, 0);
						else if (buttonProperties.getButtonName().equalsIgnoreCase("btnAction"))
							bttnCurrent.setCompoundDrawablesWithIntrinsicBounds(R.drawable.bttn_icon_action, 0, 0, 0);
						else if (buttonProperties.getButtonName().equalsIgnoreCase("btnBack")) //Button back
							bttnCurrent.setCompoundDrawablesWithIntrinsicBounds(R.drawable.bttn_icon_arrow, 0, 0, 0);
						else 	//If there is a text button, don't show any icon
						{
							bttnCurrent.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
							bttnCurrent.setText(buttonProperties.getButtonName());
						}
					}
				}
			// If button is not active
			else
				bttnCurrent.setVisibility(android.view.View.GONE);
			}
		}
	}


	private void createMsgActionEntryList()
	{
		Logger.enter();

		// Created once and reused for every later list request.
		if(m_msgActionEntryList == null)
			m_msgActionEntryList = new MsgActionEntryList(m_settings, this);
	}
	
	
	private void showDetails(int _nSRPos,Message _currentMessage)
	{		
		Logger.enter();
		
		boolean fStartedInNewActivity = false;
		FragmentManager fm = getFragmentManager();
		m_ft = fm.beginTransaction();
		switch(_currentMessage.tMinSRValues.getDoctype())
		{	
			case 2:
			case 3:
			case 7:
			case 13:
			{
				EmailFragment df;
				// TextUtils.indexOf gives -1 when "feeds" is missing, so the ticker opens only
				// when a feed URL exists and "feeds" appears after the first character of
				// fromPath.
				if (!TextUtils.isEmpty(_currentMessage.RSSFeedURL) && TextUtils.indexOf(_currentMessage.fromPath,"feeds") > 0)
				{
					TickerFragment tf = TickerFragment.newInstance(_nSRPos, _currentMessage.fromPath,_currentMessage.fileName);
					m_ft.replace(R.id.rlDetails, tf);
				}
				else if(_currentMessage.isLiveComment() && !StaticMethodsLocal.isServerTooOldForChat (m_settings))
				{
					LiveCommentFragment lcf = LiveCommentFragment.newInstance(_nSRPos, _currentMessage.fromPath);
					m_ft.replace(R.id.rlDetails, lcf);
				}							
				else
				{
					df = EmailFragment.newInstance(_nSRPos, _currentMessage.fromPath);
					m_ft.replace(R.id.rlDetails, df);
				}	
				break;
			}
			case 0: 																//Fax
			{
				FaxFragment ff;
				if(_currentMessage.isLiveComment() && !StaticMethodsLocal.isServerTooOldForChat (m_settings))
				{
					LiveCommentFragment lcf = LiveCommentFragment.newInstance(_nSRPos, _currentMessage.fromPath);
					m_ft.replace(R.id.rlDetails, lcf);
				}
				else
				{
					ff = FaxFragment.newInstance(_nSRPos, _currentMessage.fromPath);
					m_ft.replace(R.id.rlDetails, ff);
				}
				break;
			}
			case 4: 														//voice
			{
				VoiceFragment vf;
				if(_currentMessage.isLiveComment() && !StaticMethodsLocal.isServerTooOldForChat (m_settings))
				{
					LiveCommentFragment lcf = LiveCommentFragment.newInstance(_nSRPos, _currentMessage.fromPath);
					m_ft.replace(R.id.rlDetails, lcf);
				}
				else
				{
					vf = VoiceFragment.newInstance(_nSRPos, _currentMessage.fromPath);
					m_ft.replace(R.id.rlDetails, vf);
				}	
				break;
			}
			case 6: 											//Address
			{
				if(_currentMessage.isLiveComment() && !StaticMethodsLocal.isServerTooOldForChat (m_settings))
				{
					LiveCommentFragment lcf = LiveCommentFragment.newInstance(_nSRPos, _currentMessage.fromPath);
					m_ft.replace(R.id.rlDetails, lcf);
				}
				else
				{
					
					Fragment f = fm.findFragmentById(R.id.rlDetails);
					if (f != null)
					{
						m_ft.remove(f);
						// A committed transaction cannot be committed again, so the removal goes
						// through on its own and a fresh transaction replaces m_ft before the
						// activity starts.
						m_ft.commit();
						m_ft = fm.beginTransaction();
					}
					
					Intent intent = new Intent();
					intent.putExtra("CurrentMessageSRPos", m_nSRPos );
					intent.putExtra("Action", globals.eRequestedActions.EXISTING_ADDRESS.ordinal());
					intent.putExtra("INTENT_EXTRA_NAME_FROM_PATH",_currentMessage.fromPath);
					intent.setClassName(David.m_theApplicationContext, AddressView.class.getName());
					// Address, schedule and task views all share request code 16.
					startActivityForResult(intent, 16);
					fStartedInNewActivity  = true;
				}
				break;
			}
			case 9:														//Rendevous / Schedule
			{
				if(_currentMessage.isLiveComment() && !StaticMethodsLocal.isServerTooOldForChat (m_settings))
				{
					LiveCommentFragment lcf = LiveCommentFragment.newInstance(_nSRPos, _currentMessage.fromPath);
					m_ft.replace(R.id.rlDetails, lcf);
				}
				else
				{
					
					Fragment f = fm.findFragmentById(R.id.rlDetails);
					if (f != null)
					{
						m_ft.remove(f);
						m_ft.commit();
						m_ft = fm.beginTransaction();
					}
					
					Intent intent = new Intent();
					intent.putExtra("CurrentMessageSRPos", m_nSRPos);
					intent.putExtra("INTENT_EXTRA_NAME_FROM_PATH", _currentMessage.fromPath);
					intent.setClassName(David.m_theApplicationContext, ScheduleView.class.getName());
					startActivityForResult(intent, 16);
					fStartedInNewActivity  = true;
				}
				break;
			}
			case 11:														//Web link
			{
				if(_currentMessage.isLiveComment() && !StaticMethodsLocal.isServerTooOldForChat (m_settings))
				{
					LiveCommentFragment lcf = LiveCommentFragment.newInstance(_nSRPos, _currentMessage.fromPath);
					m_ft.replace(R.id.rlDetails, lcf);
				}
				else
				{
					String strLink = (_currentMessage.link == null)? "" : _currentMessage.link;
					
					Intent browsing = new Intent();
					
					String strUrl = !(strLink.startsWith("http://") || strLink.startsWith("https://")) ? "http://" + strLink : strLink;
					
					browsing = new Intent(Intent.ACTION_VIEW, Uri.parse(strUrl));
					startActivity(browsing);
					fStartedInNewActivity  = true;
				}
				break;
			}
			case 15:												//Task
			{
				if(_currentMessage.isLiveComment() && !StaticMethodsLocal.isServerTooOldForChat (m_settings))
				{
					LiveCommentFragment lcf = LiveCommentFragment.newInstance(_nSRPos, _currentMessage.fromPath);
					m_ft.replace(R.id.rlDetails, lcf);
				}
				else
				{
					
					Fragment f = fm.findFragmentById(R.id.rlDetails);
					if (f != null)
					{
						m_ft.remove(f);
						m_ft.commit();
						m_ft = fm.beginTransaction();
					}
					
					Intent intent = new Intent();
					intent.putExtra("CurrentMessageSRPos", m_nSRPos );
					intent.putExtra("Action", globals.eRequestedActions.EXISITING_TASK.ordinal());
					intent.putExtra("INTENT_EXTRA_NAME_FROM_PATH",_currentMessage.fromPath);
					intent.setClassName(David.m_theApplicationContext, TaskView.class.getName());
					startActivityForResult(intent, 16);
					fStartedInNewActivity  = true;
				}
				break;
			}
			default:
			{
				//Show dialog with "no support for this type"
				showNoSupportDialogAsync("INOUT_NO_SUPPORT");
				// Setting this flag makes the unsupported type behave like an external view, so
				// the empty transaction is never committed.
				fStartedInNewActivity  = true;
				break;
			}
		}
		
		// When a new activity or dialog took over, m_ft is left uncommitted and the right pane
		// slides away if it is showing.
		if (fStartedInNewActivity)
		{	
			//Slide the right fragment
			if(David.m_vRightFragment.getVisibility()==View.VISIBLE)
			{
				AnimationRunnerClass.removeRightFragment();
			}
		}
		else
		{	
			if(David.m_vRightFragment.getVisibility()==View.VISIBLE)
			{
				// With the pane already visible, the still uncommitted transaction is handed to
				// the animation runner rather than committed here.
				David.m_animRunnerRight.transformToMailViewPart1(m_ft);
			}
			else
			{
				// With the pane hidden, the replacement is committed first, then the pane is made
				// visible and only the second animation step runs.
				m_ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
				m_ft.commit();
				David.m_vRightFragment.setVisibility(View.VISIBLE);
				David.m_animRunnerRight.transformToMailViewPart2();
			}
		}
	}
	
	
	
	private void stopNetworking()
	{
		Logger.enter();
		
		//Stop networking if a msgActionEntryList is still running
		if(m_msgActionEntryList != null && m_msgActionEntryList.m_fRunning)
			m_msgActionEntryList.stopNetworking();
		
		if(m_msgActionDeleteEntry != null && m_msgActionDeleteEntry.m_fRunning)
			m_msgActionDeleteEntry.stopNetworking();
		
		if(m_msgActionMoveMessages != null && m_msgActionMoveMessages.m_fRunning)
			m_msgActionMoveMessages.stopNetworking();
	}
	
	private void stopNetworkingFolderList()
	{
		Logger.enter();
		
		//Stop fetching the subfolders of the archive tree
		if(m_rootArchive != null)
			m_rootArchive.stopNetworking();
		// The sub-archive call counter is reset even when no root archive exists, so a later fetch
		// starts counting from zero.
		m_nCallsToGetSubArchives = 0;
	}
	
	private void switchToMessageList()
	{
		Logger.enter();
		
		dismissProgressAnim();
		PullToRefreshStaticMethods.setPullToRefreshTextWithRightLanguage(m_currentArchive, m_settings,m_PullToRefreshListView, m_tvInboxViewLoadNextRows, m_tvInboxViewStatus, m_nNumberOfMessagesInDBForArchive);
		m_llTopButtons.setVisibility(android.view.View.VISIBLE);
		disableTopBarButtons();
		toggleSearchBar(true);
		// The view state is set after the search bar and buttons are updated, and both lists are
		// toggled so only one is visible.
		m_eViewState = globals.eViewStates.MESSAGE_LIST;

		m_lvMessageList.setVisibility(android.view.View.VISIBLE);
		m_lvFolderList.setVisibility(android.view.View.GONE);
	}
	
	private void switchToFoldersNative()
	{
		Logger.enter();
		
		dismissProgressAnim();
		
		// Set list to normal Folder list
		if(m_fStateMoveMessages)
			m_lvFolderList.setAdapter(m_moveViewArchiveAdapter);
		else
			m_lvFolderList.setAdapter(m_archivesAdapter);
		
		PullToRefreshStaticMethods.setPullToRefreshTextWithRightLanguage(m_currentArchive, m_settings,m_PullToRefreshListView, m_tvInboxViewLoadNextRows, m_tvInboxViewStatus, m_nNumberOfMessagesInDBForArchive);
		m_PullToRefreshListView.onRefreshComplete();
		disableTopBarButtons();
		// Hide searchbar
		toggleSearchBar(true);
		// Set view state
		m_eViewState = globals.eViewStates.FOLDERS_NATIVE;
		// Hide Messagelist, Show folderlist
		m_lvMessageList.setVisibility(android.view.View.GONE);
		m_lvFolderList.setVisibility(android.view.View.VISIBLE);
		// Gravity is set before the bar is hidden so the progress indicator location is already on
		// the right when it is shown again.
		setTopBarButtonsGravity(Gravity.LEFT);
		// INVISIBLE rather than GONE keeps the bar's space in the layout.
		m_llTopButtons.setVisibility(android.view.View.INVISIBLE);
		m_bttnBackToInbox.setVisibility(android.view.View.INVISIBLE);
		
		// Show Archives
		m_eShowMode = eShowModes.SHOW_ARCHIVES;
	}
	
	
	private void setTopBarButtonsGravity(int _gravity)
	{	
		// Vertical centering is always kept, whatever horizontal gravity is passed.
		m_llTopButtons.setGravity(_gravity | Gravity.CENTER_VERTICAL);
		
		// The progress indicator sits on the side opposite the buttons.
		if(_gravity == Gravity.LEFT)
			m_eProgressBarLocation = eProgressBarLocations.RIGHT;
		else
			m_eProgressBarLocation = eProgressBarLocations.LEFT;
		
		// Visibility is swapped only if a progress bar is showing; otherwise just the location is
		// recorded for later.
		if (m_pbProgressLeft.getVisibility() == View.VISIBLE || m_pbProgressRight.getVisibility() == View.VISIBLE)
		{
			if(_gravity == Gravity.LEFT)
			{
				m_pbProgressLeft.setVisibility(View.VISIBLE);
				m_pbProgressRight.setVisibility(View.GONE);
			}
			else
			{

				m_pbProgressRight.setVisibility(View.VISIBLE);
				m_pbProgressLeft.setVisibility(View.GONE);
			}

		}
	}
	
	
	 private enum eProgressBarLocations {LEFT,RIGHT};
}
