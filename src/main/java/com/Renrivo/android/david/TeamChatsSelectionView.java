/*
 * Shows the chat conversations held by David.mChatHolder as a sorted list. Each row lists the
 * other members' names, a photo found in the address book by those names, and the text and time of
 * the conversation's last message. Tapping a row opens LiveCommentView for that conversation's id,
 * the plus button opens TeamChatUsersSelectionView, and back finishes with result 0. A broadcast
 * receiver is registered in onCreate and unregistered in onDestroy; on each new-live-comment
 * broadcast it reloads, re-sorts and rebinds the list through m_handler.
 */
package com.Renrivo.android.david;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.Renrivo.android.Helpers.DBOperations;
import com.Renrivo.android.Helpers.Logger;
import com.Renrivo.android.Helpers.StaticMethods;
import com.Renrivo.android.Helpers.StaticMethodsLocal;
import com.Renrivo.android.ReturnObjects.RO;
import com.Renrivo.android.chat.ChatConversation;
import com.Renrivo.android.chat.ChatConversationItem;
import com.Renrivo.android.chat.ChatUser;
import com.google.analytics.tracking.android.EasyTracker;

import java.util.ArrayList;
import java.util.Collections;

public class TeamChatsSelectionView extends Activity
{
	// Hilfsobjekte
	private Button m_bttnBack = null;
	private Button m_bttnPlus = null;
	private ListView m_lvChatsList = null;
	private ChatsListArrayAdapter m_UserListArrayAdapter = null;
	/**
	 * Created when the activity is constructed, so posted runnables run on the activity's thread,
	 * where the ListView may be changed.
	 */
	private Handler m_handler = new Handler();
	private NewLiveCommentBroadcastReceiver m_LiveCommentBroadcastReceiver = null;
	/**
	 * The same list object is given to the adapter, and the click handler indexes into it by row
	 * position, so the field and the adapter must always be replaced together.
	 */
	private ArrayList<ChatConversation> m_chatConversations = null;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		Logger.enter();
		super.onCreate(savedInstanceState);
		StaticMethodsLocal.setWindowFeatures(this);
		setContentView(R.layout.team_chats_selection_view);

		// Registered here and released only in onDestroy, so broadcasts still rebuild the list
		// while the activity is stopped but not yet destroyed.
		m_LiveCommentBroadcastReceiver = StaticMethods.registerBroadcastReceiver(this, "com.Renrivo.android.david.BroadcastMessages.BM_NEW_LIVE_COMMENT", new NewLiveCommentBroadcastReceiver());

		m_bttnBack = (Button) findViewById(R.id.bttnBackOverlay);
		m_bttnPlus = (Button) findViewById(R.id.bttnPlusOverlay);
		m_lvChatsList = (ListView) findViewById(R.id.lvChatsList);
		// ChatsHolder den ChatsView-Inhalt in die ListView des ListAdapters füllen
		m_chatConversations = David.mChatHolder.getChatConversations();
		// Chats sortieren
		Collections.sort(m_chatConversations);
		// Sorting happens before the adapter is built, so row position N shows and opens the same
		// conversation at index N of m_chatConversations.
		m_UserListArrayAdapter = new ChatsListArrayAdapter(this, m_chatConversations);
		m_lvChatsList.setAdapter(m_UserListArrayAdapter);
		StaticMethods.setOverScrollMode(m_lvChatsList);

		m_lvChatsList.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> _parentAdapter, View _v, int _nPosition, long _lId)
			{
				Logger.enter();
				// Rejects positions outside the list; with 3 conversations only positions 0 to 2
				// get through, and anything else is logged and ignored.
				if (_nPosition < 0 || _nPosition > m_chatConversations.size() - 1)
				{
					Logger.e("ArrayOutOfBounds - ListPos: " + _nPosition + " - NoOfChatConversations: " + m_chatConversations.size());
					return;
				}
				ChatConversation chatConversation = m_chatConversations.get(_nPosition);
				Intent intent = new Intent();
				intent.putExtra("CurrentMessageSRPos", -1);
				intent.putExtra("INTENT_EXTRA_NAME_FROM_PATH", "");
				intent.setClassName(David.m_theApplicationContext, LiveCommentView.class.getName());
				// The target screen is chosen by conversation id, not by list position, so later
				// re-sorting does not change which chat was opened.
				intent.putExtra("INTENT_EXTRA_LIVE_COMMENT_CONVERSATION_ID", chatConversation.getmConversationID());
				startActivity(intent);
			}
		});
		m_bttnBack.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finishUpActivity(0);
			}
		});
		m_bttnPlus.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Logger.enter();
				Intent intent = new Intent();
				intent.putExtra("INTENT_EXTRA_NAME_FROM_PATH", "in");
				intent.setClassName(David.m_theApplicationContext, TeamChatUsersSelectionView.class.getName());
				startActivity(intent);
			}
		});
	}

	@Override
	public void onStart()
	{
		super.onStart();
		// Paired with removeActivity in onStop; the log there reports David.isAppInForeground()
		// after the removal.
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
	protected void onDestroy()
	{
		Logger.enter();
		// Unregistered before super.onDestroy, and the field is cleared so the receiver is not
		// referenced afterwards.
		unregisterNewLiveCommentBroadcastReceiver();
		super.onDestroy();
	}

	private void finishUpActivity(int _resultCode)
	{
		Logger.enter();
		setResult(_resultCode);
		finish();
	}

	private void unregisterNewLiveCommentBroadcastReceiver()
	{
		Logger.enter();
		StaticMethods.unregisterBroadcastReceiver(this, m_LiveCommentBroadcastReceiver);
		m_LiveCommentBroadcastReceiver = null;
	}

	/**
	 * Keeps its own reference to the list and reads rows from it directly in getView.
	 */
	public class ChatsListArrayAdapter extends ArrayAdapter<ChatConversation>
	{
		private LayoutInflater m__liInflater;
		private ArrayList<ChatConversation> m__alChatConversations;

		public ChatsListArrayAdapter(Context _context, ArrayList<ChatConversation> _alChatConversations)
		{
			super(_context, R.layout.new_item_list_row, _alChatConversations);
			m__liInflater = LayoutInflater.from(_context);
			m__alChatConversations = _alChatConversations;
		}

		@Override
		public View getView(int _iPosition, View _convertView, ViewGroup _vgParent)
		{
			ViewHolderChatsList viewHolderChatsList;
			// Rows are recycled: a new row is inflated and its views are cached in a holder tag
			// only when no old row is offered.
			if (_convertView == null)
			{
				_convertView = m__liInflater.inflate(R.layout.team_chats_selection_row, _vgParent, false);
				viewHolderChatsList = new ViewHolderChatsList();
				viewHolderChatsList.tvTeamChatsSelectionChatMembers = (TextView) _convertView.findViewById(R.id.tvTeamChatsSelectionChatMembers);
				viewHolderChatsList.tvTeamChatsSelectionDate = (TextView) _convertView.findViewById(R.id.tvTeamChatsSelectionDate);
				viewHolderChatsList.tvTeamChatsSelectionContent = (TextView) _convertView.findViewById(R.id.tvTeamChatsSelectionContent);
				viewHolderChatsList.ivTeamChatsSelectionChatUserPicture = (ImageView) _convertView.findViewById(R.id.ivTeamChatsSelectionChatUserPicture);
				_convertView.setTag(viewHolderChatsList);
			} else
				viewHolderChatsList = (ViewHolderChatsList) _convertView.getTag();
			ChatConversation chatConversation = m__alChatConversations.get(_iPosition);
			// For every row shown, a DBOperations instance is opened and each member id is looked
			// up. Failed lookups are logged and skipped, and null users are skipped as well.
			int[] naChatUserIds = chatConversation.getConversationUserIds();
			ArrayList<ChatUser> alChatUsers = new ArrayList<ChatUser>();
			DBOperations dbOperations = new DBOperations();
			dbOperations.openDb();
			String strUserName = "";
			for (int i = 0; i < naChatUserIds.length; i++)
			{
				RO<ChatUser> ro_cu = dbOperations.getChatUser(David.m_settings.siteId, naChatUserIds[i], David.m_settings.ID);
				if (!ro_cu.ok)
				{
					Logger.e(ro_cu.getFullMessage());
					continue;
				}
				ChatUser chatUser = ro_cu.getObject();
				if (chatUser == null)
					continue;
				// The user's own chat id is left out, so a two-person chat shows only the other
				// person's name.
				if (chatUser.getmUID() == David.m_settings.ownChatUserId)
					continue;
				alChatUsers.add(chatUser);
			}
			if (alChatUsers.size() > 1)
				Collections.sort(alChatUsers);
			// Each name is prefixed with ", " and the leading one is then removed. For example,
			// Anna and Ben give ", Anna, Ben", which becomes "Anna, Ben". With no members left,
			// the text is "".
			for (int i = 0; i < alChatUsers.size(); i++)
				strUserName += ", " + alChatUsers.get(i).getmName();
			if (strUserName.startsWith(", "))
				strUserName = strUserName.substring(2);
			viewHolderChatsList.tvTeamChatsSelectionChatMembers.setText(strUserName);
			if (chatConversation == null)
				Logger.e("chatConversation war null!!!");
			else
			{
				int nPictrueMaxEdgeLengthInDip = (int) getResources().getDimension(R.dimen.live_comments_picture_edge_length);
				// The photo is looked up by the joined name, then retried with hyphens turned into
				// spaces ("Anna-Lena" becomes "Anna Lena"). If both lookups fail, default_photo is
				// used. An image is always set, so a recycled row never keeps an earlier photo.
				Bitmap temp = StaticMethods.getPersonFromAddressBook(TeamChatsSelectionView.this, strUserName, nPictrueMaxEdgeLengthInDip);
				if (temp == null)
					temp = StaticMethods.getPersonFromAddressBook(TeamChatsSelectionView.this, strUserName.replace("-", " "), nPictrueMaxEdgeLengthInDip);
				if (temp != null)
					viewHolderChatsList.ivTeamChatsSelectionChatUserPicture.setImageBitmap(temp);
				else
					viewHolderChatsList.ivTeamChatsSelectionChatUserPicture.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.default_photo));
				// With no items, both texts are cleared rather than left alone, so a recycled row
				// does not show another conversation's message.
				if (chatConversation.mConversationItems == null || chatConversation.mConversationItems.size() < 1)
				{
					Logger.e("ChatConversation enthielt keine ConversationItems!");
					viewHolderChatsList.tvTeamChatsSelectionContent.setText("");
					viewHolderChatsList.tvTeamChatsSelectionDate.setText("");
				}
				else
				{
					// The last element of mConversationItems is taken as the preview, so the
					// preview is only the newest message if items are stored in order.
					ChatConversationItem chatConversationItem = chatConversation.mConversationItems.get(chatConversation.mConversationItems.size() - 1);
					viewHolderChatsList.tvTeamChatsSelectionContent.setText(chatConversationItem.getmText());
					StaticMethodsLocal.setFormatedTimeValue(David.m_settings.language, chatConversationItem.getMllTime(), viewHolderChatsList.tvTeamChatsSelectionDate);
				}
			}
			return _convertView;
		}
	}
	/**
	 * Static holder for one row's views, stored as the row's tag so findViewById runs only once
	 * per inflated row.
	 */
	private static class ViewHolderChatsList
	{
		TextView tvTeamChatsSelectionChatMembers;
		TextView tvTeamChatsSelectionDate;
		TextView tvTeamChatsSelectionContent;
		ImageView ivTeamChatsSelectionChatUserPicture;
	}

	private class NewLiveCommentBroadcastReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			Logger.enter();
			// The reload is posted to m_handler rather than done in onReceive, so the list and
			// adapter are always swapped on the handler's thread.
			m_handler.post(new Runnable()
			{
				public void run()
				{
					m_chatConversations = David.mChatHolder.getChatConversations();
					Collections.sort(m_chatConversations);
					// A fresh adapter is bound instead of notifying the old one, so the adapter's
					// list and m_chatConversations stay the same object for the click handler.
					m_UserListArrayAdapter = new ChatsListArrayAdapter(TeamChatsSelectionView.this, m_chatConversations);
					m_lvChatsList.setAdapter(m_UserListArrayAdapter);
					m_lvChatsList.invalidateViews();
				}
			});
		}
	}
}
