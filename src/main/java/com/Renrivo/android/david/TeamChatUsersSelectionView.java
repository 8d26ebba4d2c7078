/*
 * Shows a database-backed list of chat users so the user can pick some before opening a live
 * comment view. Tapping a row flips that user's selected flag in the database and in the row icon,
 * and a running count shows or hides the start button. Typing in the search box closes the current
 * cursor and builds a new cursor and adapter from the typed text. A status-change broadcast makes
 * the list requery its cursor. A background task fills a static name-keyed picture map that rows
 * read, and it refreshes the list on the UI thread in batches of ten and once at the end.
 */
package com.Renrivo.android.david;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.Renrivo.android.Helpers.DBOperations;
import com.Renrivo.android.Helpers.Logger;
import com.Renrivo.android.Helpers.NewItemsSimpleArrayAdapter;
import com.Renrivo.android.Helpers.Preferences;
import com.Renrivo.android.Helpers.StaticMethods;
import com.Renrivo.android.Helpers.StaticMethodsLocal;
import com.Renrivo.android.ReturnObjects.RO;
import com.google.analytics.tracking.android.EasyTracker;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class TeamChatUsersSelectionView extends Activity
{
	/**
	 * Preference key under which the chosen sort type is stored as its enum ordinal.
	 */
	public final static String CHAT_USER_LIST_SORT_BY = "com.Renrivo.android.david.TeamChatUsersSelectionView.CHAT_USER_LIST_SORT_BY";
	
	private Cursor m_chatUsersCursor = null;
	private DBOperations m_dbOperations = null;
	/**
	 * Created when the activity object is built on the main thread, so runnables posted from the
	 * picture task run on the main thread.
	 */
	private Handler m_handler = new Handler ();
	/**
	 * Static and synchronized because the background task writes it while getView reads it. It
	 * outlives this activity, so later instances reuse pictures already found. Names with no
	 * picture are kept with a null value.
	 */
	private static Map < String, Bitmap > m_hmPicturesByName = Collections.synchronizedMap (new HashMap < String, Bitmap> ());
	/**
	 * Liste mit allen User
	 */
	private ListView m_lvUserList = null;

	private ImageButton m_bttnBack = null;
	private Button m_bttnStartChat = null;
	private ChatUsersListArrayAdapter m_userListArrayAdapter = null;
	private ChatUsersStatusChangedBroadcastReceiver m_broadcastReceiverChatUsersStatusChanged = null;
	/**
	 * Counts only taps made on this screen; it starts at zero to match the unselect-all done in
	 * onCreate.
	 */
	private int m_nNoOfSelectedUsers = 0;
	private RelativeLayout m_rlSearchBar = null;
	private TextView m_etSearchBox = null;
	private ImageButton m_bttnSearchBox = null;
	private final static int MENU_SORT_SETTINGS  = 0;
	private Menu m_menu = null;
	private NewItemsSimpleArrayAdapter m_menuItemArrayAdapter = null;
	private Preferences m_preferences = null;
	private eListSortTypes m_eListSortType = eListSortTypes.LAST_NAME;
	
	/** Called when the activity is first created. */
	@Override
	protected void onCreate( Bundle savedInstanceState )
	{
		Logger.enter ();
		super.onCreate (savedInstanceState);

		StaticMethodsLocal.setWindowFeatures (this);
				
		setContentView(R.layout.team_chat_user_listview);
		m_preferences = new Preferences(David.m_theApplicationContext);
		// The stored ordinal indexes the enum values, so 0 gives FIRST_NAME and the default 1
		// gives LAST_NAME.
		m_eListSortType = eListSortTypes.values ()[ m_preferences.getPreference (CHAT_USER_LIST_SORT_BY, eListSortTypes.LAST_NAME.ordinal ())];
		
		m_bttnBack = (ImageButton) findViewById(R.id.bttnTeamChatViewBack);
		
		m_bttnStartChat = (Button) findViewById(R.id.bttnTeamChatViewStart);
		m_bttnStartChat.setOnClickListener
		(
			new View.OnClickListener ()
			{
				
				@Override
				public void onClick( View _v )
				{
					// The start button opens LiveCommentView with position -1, an empty path and
					// conversation id -2, then closes this screen with RESULT_OK.
					Intent liveCommentIntent = new Intent ();
					liveCommentIntent.putExtra ("CurrentMessageSRPos", -1);
					liveCommentIntent.putExtra ("INTENT_EXTRA_NAME_FROM_PATH", "");
					
					liveCommentIntent.setClassName (David.m_theApplicationContext, LiveCommentView.class.getName ());
					liveCommentIntent.putExtra ("INTENT_EXTRA_LIVE_COMMENT_CONVERSATION_ID", -2);						
					
					startActivity (liveCommentIntent);
					
					finishUpActivity (RESULT_OK);	
				}
			}
		);
		
		// Liste mit allen Usern
		m_lvUserList = (ListView) findViewById(R.id.lvUserList);
		m_lvUserList.setFooterDividersEnabled (true);
		StaticMethods.setOverScrollMode (m_lvUserList);
		
		m_rlSearchBar = (RelativeLayout)findViewById (R.id.rlSearchBar);
		
		m_etSearchBox = (EditText) findViewById (R.id.etSearchBox);
		m_etSearchBox.addTextChangedListener (
				new TextWatcher ()
				{					
					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count)
					{
						Logger.enter ();
						// Runs on every text change, so each keystroke closes the current cursor
						// and replaces cursor and adapter with ones filtered by the whole current
						// text.
						updateChatUsersCursor ();
					}
					
					@Override
					public void beforeTextChanged(CharSequence s, int start, int count, int after){}
					
					@Override
					public void afterTextChanged(Editable s){}
				}
				);		
		
		m_bttnSearchBox = (ImageButton) findViewById (R.id.bttnTeamChatViewSearch);
		m_bttnSearchBox.setOnClickListener(
				new View.OnClickListener()
				{
					
					@Override
					public void onClick(View v)
					{
						// Passing false lets the call open the bar when it is hidden and close it
						// when it is shown.
						toggleSearchBar (false);						
					}
				});
		
		if ( David.m_fIsTablet )
		{
			int nPadding = (int) getResources ().getDimension (R.dimen.text_buttons_left_right_padding);
			m_bttnBack.setPadding(nPadding, 0, nPadding, 0);
			m_bttnSearchBox.setPadding (nPadding, 0, nPadding, 0);
		}
		
		m_dbOperations = new DBOperations ();
		// The database must be open before the unselect and query calls that follow.
		m_dbOperations.openDb ();
		// Loads the stored settings when none are held yet.
		StaticMethodsLocal.getGlobalSettings ();
		if (David.m_settings!=null)
		{
			// waehrend unserer Zeit hier, unselektieren wir alle ChatUsers...
			m_dbOperations.unselectAllChatUsers (David.m_settings.siteId, David.m_settings.ID);
		}
		// A null search text asks for the unfiltered list.
		RO < Cursor > ro_cursor = m_dbOperations.getAllChatUsersCursor (David.m_settings.siteId, null, true, true, David.m_settings.ID);
		// If the query fails, no adapter, row click handler, back handler, receiver or picture
		// task is set up.
		if ( ro_cursor.ok )
		{
			m_chatUsersCursor = ro_cursor.getObject ();
			m_userListArrayAdapter = new ChatUsersListArrayAdapter
			(
				this,
				R.layout.team_chat_users_list_row,
				m_chatUsersCursor,
				new String [] {},
				new int [] {}
			);
			
			m_lvUserList.setAdapter (m_userListArrayAdapter);
			
			m_lvUserList.setBackgroundColor (Color.WHITE);	
			m_lvUserList.setCacheColorHint (Color.WHITE);
			m_lvUserList.setOnItemClickListener
			(
				new AdapterView.OnItemClickListener ()
				{			
					@Override
					public void onItemClick (AdapterView<?> _parentAdapter, View _v, int _nPosition, long _lId)
					{
						Logger.enter ();
						// The tag is the holder set in getView, which carries this row's UID and
						// selection icon.
						ViewHolderChatUsersList viewHolderUsersList = ( ViewHolderChatUsersList ) _v.getTag ();
						boolean fIsSelected = false;
						// The current state is read from the icon, which getView sets from the
						// IsSelected column.
						if ( viewHolderUsersList.ivTeamChatSelected.getVisibility () == ImageView.VISIBLE )
						{
							fIsSelected = true;
						}
						if ( fIsSelected )
						{
							viewHolderUsersList.ivTeamChatSelected.setVisibility (ImageView.INVISIBLE);
							--m_nNoOfSelectedUsers;							
						}
						else
						{
							viewHolderUsersList.ivTeamChatSelected.setVisibility (ImageView.VISIBLE);
							++m_nNoOfSelectedUsers;
						}
						
						// Button anzeigen, oder nicht
						setStartButtonVisibility (m_nNoOfSelectedUsers > 0);
						
						// The stored flag is set to the inverse of the old state. The requery
						// after it makes recycled rows redraw from the database, not just from the
						// icon flipped above.
						m_dbOperations.setChatUserSelected (David.m_settings.siteId, viewHolderUsersList.nUID, (fIsSelected ? false : true), David.m_settings.ID);						
						
						requeryChatUsersCursor ();
					}
				}
			);

			m_bttnBack.setOnClickListener
			(
				new View.OnClickListener ()
				{
					@Override
					public void onClick (View v)
					{					
						finishUpActivity (RESULT_CANCELED);
					}
				}
			);
			
			// The receiver is only registered once a cursor exists; onDestroy unregisters it.
			registerChatUsersStatusChangedBroadcastReceiver ();
			
			// Started after the adapter is set, so rows first show the default picture and then
			// pick up found pictures when the list is invalidated.
			fetchPicturesFromAddressbook ();			
		}
		else
		{
			Logger.e ("ChatUsersCursor konnte nicht geholt werden! " + ro_cursor.getMessage ());
		}
	}
	
	@Override
	public void onStart()
	{
    	super.onStart();
    	// Pairs with David.removeActivity in onStop.
    	David.addActivity();//Aktivity nutzt Applikation
		EasyTracker.getInstance().activityStart(this);
	}

	
	@Override
	public void onStop() {
		super.onStop();
		David.removeActivity();
		Logger.e("APPLICATION IN FOREGROUND: " + David.isAppInForeground());
		EasyTracker.getInstance().activityStop(this);
	}


	
	@Override
	protected void onDestroy ()
	{
		Logger.enter ();
		
		// The receiver is removed before the cursor is closed, so no later broadcast requeries it
		// during teardown.
		unregisterChatUsersStatusChangedBroadcastReceiver ();
		
		if ( m_chatUsersCursor != null )
		{
			if ( !m_chatUsersCursor.isClosed () )
			{
				m_chatUsersCursor.close ();
			}
		}
		
		super.onDestroy ();
	}
		
	/**
	 * Verwaltet die Tastendruecke
	 */
	@Override
	public boolean onKeyDown (int _keyCode, KeyEvent _event)
	{
		Logger.enter ();
		boolean fHandled = true;
		Logger.d ("Key pressed: " + _event.getDisplayLabel ());
		// The search key does the same as tapping the search button.
		if( _keyCode == KeyEvent.KEYCODE_SEARCH)
		{
			m_bttnSearchBox.performClick ();
		}
	
		else if (_keyCode == KeyEvent.KEYCODE_BACK)
		{			
			// The first back press closes an open search bar, which also clears its text. A second
			// press finishes with RESULT_OK, while the on-screen back button returns
			// RESULT_CANCELED.
			if ( m_rlSearchBar.getVisibility () == View.VISIBLE )
			{
				toggleSearchBar (true);
			}
			else
			{
				finishUpActivity (RESULT_OK);
			}		
		}
		else
		{
			// Other keys report unhandled, and the superclass is not called for any key.
			fHandled = false;
		}
		return fHandled;
	}

	/**
	 * Bestimmt die Sichtbarkeit des Startbuttons.
	 * @param _fSetVisible Gibt an, ob der Start Button anzeigt werden soll, oder nicht.
	 */
	protected void setStartButtonVisibility ( boolean _fSetVisible )
	{
		Logger.enter ();
		if ( _fSetVisible )
		{
			m_bttnStartChat.setVisibility (View.VISIBLE);
		}
		else
		{
			// INVISIBLE keeps the button's layout space, so the row does not shift when the button
			// appears.
			m_bttnStartChat.setVisibility (View.INVISIBLE);
		}
	}

	private void finishUpActivity ( int _resultCode )
	{
		Logger.enter ();
		setResult(_resultCode);
		finish();
	}
	
	private void invalidatListView ()
	{
		Logger.enter ();
		m_lvUserList.invalidateViews ();
	}
	
	private void invalidatListViewAsync ()
	{
		// Posting through the handler moves the invalidate onto the main thread, which is why the
		// background task calls this and not invalidatListView.
		m_handler.post
		(
				new Runnable ()
				{						
					@Override
					public void run()
					{
						invalidatListView ();
					}								
				}
		);		
	}
	
	private void fetchPicturesFromAddressbook ()
	{
		Logger.enter ();
		GetPicturesFromAddressbookTask getPicturesFromAddressbookTask = new GetPicturesFromAddressbookTask ();
		getPicturesFromAddressbookTask.execute ();		
	}
	
	private void requeryChatUsersCursor ()
	{
		Logger.enter ();
		try
		{
			if ( m_chatUsersCursor != null && !m_chatUsersCursor.isClosed () )
			{
				// Reruns the cursor's query in place. Any exception is logged, so callers such as
				// row clicks and broadcasts never see it.
				m_chatUsersCursor.requery ();
				Logger.d ("Anzahl der ChatUser, die online sind: " + m_chatUsersCursor.getCount ());
			}
			else
			{
				Logger.e ("m_chatUsersCursor war null oder closed!");
			}
		}
		catch (Exception _e)
		{
			Logger.e ("m_chatUsersCursor Requery loeste Ausnahme aus: ", _e);
		}
	}
	
	private void registerChatUsersStatusChangedBroadcastReceiver ()
	{
		// Unregistering first means a repeated call never leaves two receivers registered.
		unregisterChatUsersStatusChangedBroadcastReceiver ();
		
		Logger.enter ();		
		m_broadcastReceiverChatUsersStatusChanged = 
			StaticMethods.registerBroadcastReceiver (this, "com.Renrivo.android.david.BroadcastMessages.BM_CHAT_USERS_STATUS_CHANGES", new ChatUsersStatusChangedBroadcastReceiver ());
	}

	private void unregisterChatUsersStatusChangedBroadcastReceiver ()
	{		
		Logger.enter ();
		StaticMethods.unregisterBroadcastReceiver (this, m_broadcastReceiverChatUsersStatusChanged);
		m_broadcastReceiverChatUsersStatusChanged = null;
	}
	private class ChatUsersStatusChangedBroadcastReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive ( Context _context, Intent _intent )
		{
			Logger.enter ();
			// The data is requeried before the views are invalidated, so the redraw reads the new
			// status.
			requeryChatUsersCursor ();
			invalidatListView ();
		}
	};


	/**
	 * Zeigt die Suchleiste an oder versteckt sie.
	 * @param _fForceVisibilityOff true, um die Suchleiste in jedem Fall zu verstecken
	 */
	private void toggleSearchBar( boolean _fForceVisibilityOff)
	{
		Logger.enter();
		if((m_rlSearchBar != null)&&(m_etSearchBox != null))
		{
			// Clearing the text fires the text watcher, which rebuilds the list unfiltered whether
			// the bar is being shown or hidden.
			if( m_etSearchBox.getText().toString().length() > 0 )
			{
				m_etSearchBox.setText("");
			}

			InputMethodManager mgr = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
			// Zeige Suchfeld an
			if(((m_rlSearchBar.getVisibility() != View.VISIBLE)&&(!_fForceVisibilityOff))&&(getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE))
			{
				// Make Searchbar visible
				m_rlSearchBar.setVisibility(View.VISIBLE);

				m_etSearchBox.requestFocus();

				// Show keyboard
				mgr.toggleSoftInput(InputMethodManager.SHOW_FORCED, 1);
			}
			// Verstecke Suchfeld
			else
			{
				// Verstecke Suchleiste
				m_rlSearchBar.setVisibility(View.GONE);
				mgr.hideSoftInputFromWindow(m_etSearchBox.getWindowToken(), 0);
			}
		}
	}

	/**
	 * Haelt die Views einer Zeile der User-Liste.
	 */
	private static class ViewHolderChatUsersList
	{
		TextView tvTeamChatUserName;
		ImageView ivTeamChatUserPic;
		ImageView ivTeamChatSelected;
		/**
		 * Filled from the UID column in getView and read by the row click to update the database.
		 */
		int nUID;
	}
	
	/**
	 * Definiert einen abgeleiteten SimpleCursorAdapter.
	 */
	public class ChatUsersListArrayAdapter extends SimpleCursorAdapter
	{
		/**
		 * Inflater fuer das Darstellen der List Views.
		 */
		private LayoutInflater m__liInflater;
		/**
		 * Cursor, aus dem die Daten dargestellt werden sollen.
		 */
		private Cursor m__cursor = null;
		/**
		 * Layout-ResourceId fuer jede Zeile
		 */
		private int m__nRowLayoutResourceId = 0;

		/**
		 * The from and to arrays are empty because getView binds the columns by hand.
		 */
		public ChatUsersListArrayAdapter (Context _context, int _nRowLayoutResourceId, Cursor _c, String[] _from, int[] _to )
		{
			super(_context, _nRowLayoutResourceId, _c, _from, _to);

			Logger.enter ();
			
			m__liInflater = LayoutInflater.from (_context);
			m__cursor = _c;
			m__nRowLayoutResourceId = _nRowLayoutResourceId;			
		}
		
		@Override
		public View getView( int _nPosition, View _convertView, ViewGroup _parent )
		{
			View newConvertView = _convertView;
			
			// The held cursor is moved to the row's position before any column is read, because
			// this override does its own binding.
			m__cursor.moveToPosition( _nPosition );

			ViewHolderChatUsersList viewHolderChatUsersList = null;
			if ( newConvertView == null )
			{
				newConvertView = m__liInflater.inflate( m__nRowLayoutResourceId, _parent, false );
				
				viewHolderChatUsersList = new ViewHolderChatUsersList ();
				
				// TextView zum darstellen des Chatnamens
				viewHolderChatUsersList.tvTeamChatUserName = (TextView) newConvertView.findViewById(R.id.tvTeamChatUserName);				
				viewHolderChatUsersList.ivTeamChatUserPic = (ImageView) newConvertView.findViewById( R.id.ivTeamChatUserPic );
				viewHolderChatUsersList.ivTeamChatSelected = (ImageView) newConvertView.findViewById( R.id.ivTeamChatSelected );
				newConvertView.setTag( viewHolderChatUsersList );
			}
			else
			{
				viewHolderChatUsersList = ( ViewHolderChatUsersList ) newConvertView.getTag ();
			}
			
			String strName = m__cursor.getString (m__cursor.getColumnIndex ("Name"));
			
			viewHolderChatUsersList.tvTeamChatUserName.setText (strName);
			
			viewHolderChatUsersList.nUID = m__cursor.getInt (m__cursor.getColumnIndex ("UID"));

			// Any IsSelected value above 0 shows the check icon.
			viewHolderChatUsersList.ivTeamChatSelected.setVisibility ( m__cursor.getInt ( m__cursor.getColumnIndex ("IsSelected") ) > 0 ? ImageView.VISIBLE : ImageView.INVISIBLE );
			
			// Both a name not yet looked up and a name stored with a null picture fall back to the
			// default drawable.
			Bitmap bmChatUser = m_hmPicturesByName.get (strName);
			if ( bmChatUser == null )
			{
				viewHolderChatUsersList.ivTeamChatUserPic.setImageResource ( R.drawable.teamchat_default );				
			}
			else
			{
				viewHolderChatUsersList.ivTeamChatUserPic.setImageBitmap ( bmChatUser );
			}
			
			return newConvertView;
		}
		
		@Override
		public void changeCursor (Cursor _c)
		{
			Logger.enter ();
			// Keeps the held cursor in step with the base class, because getView reads m__cursor
			// and not the base cursor.
			m__cursor = _c;
			
			super.changeCursor (_c);
		}
	}
	
	private class GetPicturesFromAddressbookTask extends AsyncTask < String, Void, String >
	{
		@Override
		protected String doInBackground ( String... _straParameters )
		{
			Logger.enter ();
			// The task opens its own DBOperations and cursor instead of sharing the activity's
			// cursor, which the UI thread may close or requery.
			DBOperations dbOperations = new DBOperations ();
			dbOperations.openDb ();

			RO < Cursor > ro_cursor = dbOperations.getAllChatUsersCursor (David.m_settings.siteId, null, false, true, David.m_settings.ID);
			if ( ro_cursor.ok )
			{
				Cursor chatUsersCursor = ro_cursor.getObject ();
				if ( chatUsersCursor != null )
				{
					int nIndex = 1;
					while ( chatUsersCursor.moveToNext () )
					{						
						String strName = chatUsersCursor.getString (chatUsersCursor.getColumnIndex("Name"));
						
						// containsKey also matches the null entries stored for earlier misses, so
						// a failed name is not looked up again while the map lives.
						if (m_hmPicturesByName.containsKey (strName))
						{
							Bitmap bitmap = m_hmPicturesByName.get (strName);
							continue;
						}
						
						int nPictrueMaxEdgeLengthInDip = (int) TeamChatUsersSelectionView.this.getResources().getDimension(R.dimen.live_comments_picture_edge_length);
						
						Bitmap bmChatUser = StaticMethods.getPersonFromAddressBook (TeamChatUsersSelectionView.this, strName, nPictrueMaxEdgeLengthInDip);
						if (bmChatUser == null)
						{
							// zweiter Versuch mit allen "-" durch " " ersetzt
							bmChatUser = StaticMethods.getPersonFromAddressBook (TeamChatUsersSelectionView.this, strName.replace ("-", " "), nPictrueMaxEdgeLengthInDip);
						}
						if (bmChatUser == null)
						{
							Logger.e ("Konnte kein Bild fuer ChatUser \"" + strName + "\" aus dem Adressbuch holen!");				
						}
						// Null is stored too, marking the name as already tried.
						m_hmPicturesByName.put (strName, bmChatUser);
						// The counter starts at 1 and only counts names actually looked up,
						// because cached names skip ahead with continue. The list is refreshed
						// after the 10th, 20th and each later tenth lookup.
						if ( nIndex++ % 10 == 0 )
						{
							/** 
							 * Wir wollen die ListView nicht jedes mal aufwendig [invalidate ListView] aktualisieren,
							 * sondern nur nach jeweils 10 gesuchten Usern oder am Ende unserer Suche
							 */
							invalidatListViewAsync ();
						}						
					}
					chatUsersCursor.close ();
				}
			}
			else
			{
				Logger.e ("ChatUsersCursor konnte nicht geholt werden! " + ro_cursor.getMessage ());
			}			
			return "";
		}
		
		@Override
		protected void onPostExecute ( String result )
		{
			// This final refresh covers names looked up since the last batch of ten.
			invalidatListViewAsync ();
		}
	}
	
	/**
	 * Enum, in dem alle Sortiertypen deklariert werden.
	 */
	private	enum eListSortTypes
	{ FIRST_NAME, LAST_NAME };

	/**
	 * Erzeugt das ArrayAdapter zum Auswählen der Sortierung.
	 */
	private void createOptionDialogAdapter ()
	{
		String [] straItemNames = null;
		// A language setting of "eng" in any letter case gets English labels; every other value
		// gets German.
		if ( David.m_settings.language.equalsIgnoreCase ("eng") )
		{
				straItemNames = new String [] { "First Name", "Last Name" };
		}
		else
		{
				straItemNames = new String [] { "Vorname", "Nachname" };
		}
		// Zero for each item means the rows carry no icon resource.
		Integer [] naItemIcons = { 0, 0 };

		// create adapter for alertdialog
		m_menuItemArrayAdapter = new NewItemsSimpleArrayAdapter (this, straItemNames, naItemIcons, R.layout.sort_types_list_row);
	}
	
	@Override
	public boolean onCreateOptionsMenu ( Menu _menu )
	{
		Logger.enter ();
		super.onCreateOptionsMenu (_menu);
		m_menu = _menu;
		createOptionsMenu ();
		
		return true;
	}

	@Override
	public boolean onOptionsItemSelected ( MenuItem _menuItem )
	{
		Logger.enter ();
		super.onOptionsItemSelected (_menuItem);
		
		boolean fHandled = false;

		switch ( _menuItem.getItemId () )
		{
		case MENU_SORT_SETTINGS:
			openSortPrefsMenu ();
			fHandled = true;
			break;
		default:
			fHandled = false;
			break;
		}
		return fHandled;
	}

	@Override
	public void onOptionsMenuClosed ( Menu _menu )
	{
		super.onOptionsMenuClosed (_menu);
	}

	/**
	 * Erstellt das OptionsMenu.
	 */
	private void createOptionsMenu ()
	{
		Logger.enter ();

		if ( m_menu != null )
		{
			// Removing group 0 first keeps repeated calls from adding the sort item twice.
			m_menu.removeGroup (0);

			if ( David.m_settings.language.equalsIgnoreCase("eng") )
			{
				m_menu.add (0, MENU_SORT_SETTINGS, 0, "Sort...");
			}
			else
			{
				m_menu.add (0, MENU_SORT_SETTINGS, 0, "Sortierung...");
			}
		}
	}
	
	/**
	 * Oeffnet ein neues Menue um die Sortierung unterschiedlicher Typen auszuwaehlen.
	 */
	private void openSortPrefsMenu ()
	{
		Logger.enter ();
		
		createOptionDialogAdapter ();

		AlertDialog.Builder adb = new AlertDialog.Builder (this);

		if ( David.m_settings.language.equalsIgnoreCase ("eng") )
		{
			adb.setTitle ("Sort by");
		}
		else
		{
			adb.setTitle ("Sortieren nach");
		}

		// The tapped item's index becomes the enum ordinal. It is saved to preferences, and then
		// the cursor and adapter are rebuilt with the current search text.
		adb.setAdapter ( m_menuItemArrayAdapter, new DialogInterface.OnClickListener()
		{
		    @Override
		    public void onClick( DialogInterface _dialog, int _nWhich )
		    {	
			    if ( _nWhich > eListSortTypes.values ().length )
			    {
					Logger.e ("Der Eintrag ist nicht im Enum: " + _nWhich);
			    }
			    else
			    {
			    	m_eListSortType = eListSortTypes.values ()[ _nWhich ];
		    		m_preferences.setPreference (CHAT_USER_LIST_SORT_BY, _nWhich);
		    		updateChatUsersCursor ();

		    		// Menuleiste schliessen
		    		onOptionsMenuClosed (null);
		    		
	    			invalidatListView ();
			    }		    	
		    }
		});
		adb.setOnCancelListener (
	        new DialogInterface.OnCancelListener ()
	        {		
				@Override
				public void onCancel ( DialogInterface _dialog )
				{
					onOptionsMenuClosed (null);		
				}
			}
		);
		adb.show ();
	}

	/**
	 * Aktualisiert den ChatUserCursor unter
	 * Beachtung der Suchfiltereinstellungen.
	 */
	private void updateChatUsersCursor ()
	{
		Logger.enter();
		
		// The old cursor is closed before it is replaced, and a fresh adapter is built instead of
		// calling changeCursor.
		if(m_chatUsersCursor != null && !m_chatUsersCursor.isClosed())
		{
			m_chatUsersCursor.close();
		}
		
		//Filter die Result Menge der DB
		RO < Cursor > ro_cursor = m_dbOperations.getAllChatUsersCursor( David.m_settings.siteId , m_etSearchBox.getText().toString(), true, true, David.m_settings.ID );
		if ( ro_cursor.ok )
		{
			m_chatUsersCursor = ro_cursor.getObject();
			m_userListArrayAdapter = new ChatUsersListArrayAdapter
			(
				this,
				R.layout.team_chat_users_list_row,
				m_chatUsersCursor,
				new String [] {},
				new int [] {}
			);
			
			m_lvUserList.setAdapter (m_userListArrayAdapter);
		}
		else
		{
			Logger.e ("ChatUsersCursor konnte nicht geholt werden! " + ro_cursor.getMessage ());
		}
	}
}
