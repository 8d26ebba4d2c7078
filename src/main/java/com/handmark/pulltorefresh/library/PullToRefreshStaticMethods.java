/*
 * Static helpers that keep a pull-to-refresh list's labels, footer texts and pull behaviour in
 * step with the current archive, the action mode and the chosen language. showFooter and
 * hideFooter set the footer view's visibility and then call handlePullToRefreshSettings. That
 * method turns pulling on or off and, for a normal archive, calls updateRefreshingTime, which
 * reads the archive's last update time through one shared, lazily opened database helper. Language
 * switches go through setPullToRefreshTextWithRightLanguage, which rewrites every label and then
 * rebuilds the footer through setListFooterText.
 */
package com.handmark.pulltorefresh.library;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Renrivo.android.Helpers.DBOperations;
import com.Renrivo.android.Helpers.Logger;
import com.Renrivo.android.ReturnObjects.ROString;
import com.Renrivo.android.basis.ArchiveTreeItem;
import com.Renrivo.android.basis.Settings;
import com.Renrivo.android.david.MessageStrings_eng;
import com.Renrivo.android.david.MessageStrings_ger;
import com.Renrivo.android.david.R;
import com.Renrivo.android.david.globals;

public class PullToRefreshStaticMethods {

	/**
	 * Shared by every call of updateRefreshingTime; it is created and opened on the first call
	 * that gets past the null checks and is reused after that.
	 */
	private static DBOperations m_dbOperations = null;
	
	/**
	 * Puts the archive's last update time, with a language-specific prefix, into the list's update
	 * text.
	 */
	public static void updateRefreshingTime(ArchiveTreeItem _archiveTreeItem, Settings _settings, PullToRefreshListView _pullToRefreshListView){
		Logger.enter();
		// Any null argument returns before the database is touched, and the update text keeps its
		// old value.
		if (_archiveTreeItem == null || _settings == null || _pullToRefreshListView == null)
			return;
		
		// openDb runs only once, right after creation, so the helper is open before its first
		// query.
		if (m_dbOperations == null) {
			m_dbOperations = new DBOperations();
			m_dbOperations.openDb();
		}
		
		ROString ro_str = m_dbOperations.getLastArchiveUpdateTime(_archiveTreeItem.m_lArchiveId, _settings.isGerman());
		
		// When the lookup fails, only the message is logged, so the label keeps whatever it showed
		// before.
		if (!ro_str.ok) {
			Logger.e(ro_str.getFullMessage());
		} else {
			String strLastUpdate = ro_str.getString();
			// A null time clears the label instead of showing a bare prefix.
			if (strLastUpdate == null) {
				_pullToRefreshListView.setUpdateText("");
			} else {
				// Only English gets the English prefix; every other language falls through to the
				// German one.
				if(_settings.isEnglish()){
					_pullToRefreshListView.setUpdateText("Last update: " + strLastUpdate);
				}else _pullToRefreshListView.setUpdateText("Zuletzt aktualisiert: " + strLastUpdate);
			}
		}
	}
	
	/**
	 * Builds the "load next rows" footer text, the status line and the pull-up text from the
	 * archive's entry and unread counts; a null archive is only logged.
	 */
	public static void setListFooterText(ArchiveTreeItem _currentArchive, int _nNumberOfShownMessages, Settings _settings, TextView _tvInboxViewLoadNextRows, TextView _tvInboxViewStatus, PullToRefreshListView _pullToRefreshListView){
		Logger.enter();
		if (_currentArchive == null){
			Logger.e("m_currentArchive war noch null!!!");
		} else {
			// Infoleiste unten
			
			int nNumberOfUnloadedMessages = _currentArchive.m_nEntryCount - _nNumberOfShownMessages;
			
			// By default every message not yet shown is offered for loading.
			int nNumberOfMessagesToLoad = nNumberOfUnloadedMessages;
			
			//if a lot of messages are to load.
			if(nNumberOfMessagesToLoad > _settings.maxEntry){
				// The batch is capped at the maxEntry setting.
				nNumberOfMessagesToLoad = _settings.maxEntry;
			}
			
			// don't leave a single message behind for another load
			if(nNumberOfUnloadedMessages-nNumberOfMessagesToLoad ==1){
				// Example: 101 entries, 50 shown, maxEntry 50 gives 51 unloaded and 50 to load,
				// which would leave 1 behind, so 51 are offered. With 30 unloaded, 30 are offered
				// and no cap applies.
				nNumberOfMessagesToLoad++;
			}
			
			int nUnreadMessages = _currentArchive.m_nUnreadCount;
			String strPullUpText;
			
			// The language test ignores case, and anything but "eng" uses the German strings. The
			// same status string, "entries" + count + "unread" + count, is built for the status
			// view, the sub-header and the pull-up text.
			if( _settings.language.equalsIgnoreCase("eng") ){
				_tvInboxViewLoadNextRows.setText( MessageStrings_eng.STRA_INBOX_FOOTER[0]+String.valueOf(nNumberOfMessagesToLoad)+MessageStrings_eng.STRA_INBOX_FOOTER[1] );
				_tvInboxViewStatus.setText(   String.valueOf(_currentArchive.m_nEntryCount) + MessageStrings_eng.STRA_INBOX_FOOTER[2] + String.valueOf(nUnreadMessages) + MessageStrings_eng.STRA_INBOX_FOOTER[3] );
				_pullToRefreshListView.setSubHeaderLabel(   String.valueOf(_currentArchive.m_nEntryCount) + MessageStrings_eng.STRA_INBOX_FOOTER[2] + String.valueOf(nUnreadMessages) + MessageStrings_eng.STRA_INBOX_FOOTER[3] );
				strPullUpText = String.valueOf( _currentArchive.m_nEntryCount ) + MessageStrings_eng.STRA_INBOX_FOOTER[2] + String.valueOf( nUnreadMessages ) + MessageStrings_eng.STRA_INBOX_FOOTER[3];
			} else{
				_tvInboxViewLoadNextRows.setText( MessageStrings_ger.STRA_INBOX_FOOTER[0]+String.valueOf(nNumberOfMessagesToLoad)+MessageStrings_ger.STRA_INBOX_FOOTER[1] );
				_tvInboxViewStatus.setText(   String.valueOf(_currentArchive.m_nEntryCount) + MessageStrings_ger.STRA_INBOX_FOOTER[2] + String.valueOf(nUnreadMessages) + MessageStrings_ger.STRA_INBOX_FOOTER[3] );
				_pullToRefreshListView.setSubHeaderLabel(   String.valueOf(_currentArchive.m_nEntryCount) + MessageStrings_ger.STRA_INBOX_FOOTER[2] + String.valueOf(nUnreadMessages) + MessageStrings_ger.STRA_INBOX_FOOTER[3] );				
				strPullUpText = String.valueOf( _currentArchive.m_nEntryCount ) +MessageStrings_ger.STRA_INBOX_FOOTER[2] + String.valueOf( nUnreadMessages ) + MessageStrings_ger.STRA_INBOX_FOOTER[3];
			}
			
			// If the view has no child with this id, the cast or setText throws; the exception is
			// printed and swallowed so the caller carries on.
			try {
			((TextView)_pullToRefreshListView.findViewById(R.id.update_pull_up_text)).setText(strPullUpText);
			} catch (Exception e) {e.printStackTrace();}
		}
	}
	
	public static void handlePullToRefreshSettings(globals.eActionModes _eActionModes, PullToRefreshListView _pullToRefreshListView, boolean _fAllowPullUp, ArchiveTreeItem _currentArchive, Settings _settings){
		Logger.enter();

		
		// While acting or selecting, pulling is switched off, and neither the pull-up flag nor the
		// archive is looked at.
		if (_eActionModes == globals.eActionModes.ACTING || _eActionModes == globals.eActionModes.SELECTING) {
			_pullToRefreshListView.setPullToRefreshEnabled(false);
		} else {
			_pullToRefreshListView.setAllowPullUp(_fAllowPullUp);
			
			if (_currentArchive != null){
				
				// Address and feed archives never allow pull to refresh; every other archive type
				// does.
				switch (_currentArchive.m_eSpecialArchiveType) {
					case SPA_ADDRESS:
					case SPA_FEEDS:
						_pullToRefreshListView.setPullToRefreshEnabled(false);
						break;
					default:
						_pullToRefreshListView.setPullToRefreshEnabled(true);
				
						break;
				}
				
				// Refreshes the last-update label for the archive.
				updateRefreshingTime(_currentArchive, _settings, _pullToRefreshListView);
			}
		}
	}
	
	/**
	 * Rewrites every pull label in the chosen language, then rebuilds the footer texts.
	 */
	public static void setPullToRefreshTextWithRightLanguage(ArchiveTreeItem _currentArchive, Settings _settings, PullToRefreshListView _pullToRefreshListView, TextView _tvInboxViewLoadNextRows, TextView _tvInboxViewStatus, int _nNumberOfShownMessages){
		Logger.enter();

		if( _settings.language.equalsIgnoreCase("eng") ){
			// The boolean picks one of two label sets: true gets the "refresh" texts and false the
			// "reload" texts.
			_pullToRefreshListView.setRefreshingLabel("Loading...", true);
			_pullToRefreshListView.setReleaseLabel("Release to refresh...", true);
			_pullToRefreshListView.setPullLabel("Pull to refresh...", true);
			
			try{
				((TextView)_pullToRefreshListView.findViewById(R.id.pull_up_to_refresh_text)).setText("Pull to reload...");
			}catch(Exception e){    e.printStackTrace(); }
			
			_pullToRefreshListView.setRefreshingLabel("Loading...", false);
			_pullToRefreshListView.setReleaseLabel("Release to reload...", false);
			_pullToRefreshListView.setPullLabel("Pull to reload...", false);
			
			// Swaps only the prefix in the text already shown, so the time stays without a new
			// database query.
			_pullToRefreshListView.setUpdateText(((TextView) _pullToRefreshListView.findViewById( R.id.update_text )).getText().toString().replace("Zuletzt aktualisiert", "Last update"));
		} else{
			_pullToRefreshListView.setRefreshingLabel("Aktualisieren...", true);
			_pullToRefreshListView.setReleaseLabel("Zum Aktualisieren loslassen...", true);
			_pullToRefreshListView.setPullLabel("Zum Aktualisieren ziehen...", true);
			
			try{
				((TextView)_pullToRefreshListView.findViewById(R.id.pull_up_to_refresh_text)).setText("Zum Nachladen ziehen...");
			}catch ( Exception e )  { e.printStackTrace(); }
			
			_pullToRefreshListView.setRefreshingLabel("Nachladen...", false);
			_pullToRefreshListView.setReleaseLabel("Zum Nachladen loslassen...", false);
			_pullToRefreshListView.setPullLabel("Nach oben zum Nachladen ziehen...", false);
			
			// The reverse swap for German; a label that has neither prefix is left unchanged.
			_pullToRefreshListView.setUpdateText(((TextView) _pullToRefreshListView.findViewById( R.id.update_text )).getText().toString().replace("Last update", "Zuletzt aktualisiert"));
		}		
		
		// Footer texts are rebuilt here too, so counts follow the new language.
		setListFooterText( _currentArchive, _nNumberOfShownMessages, _settings, _tvInboxViewLoadNextRows, _tvInboxViewStatus, _pullToRefreshListView);
	}
	
	
	public static void hideFooter(View _footerView, globals.eActionModes _eActionModes, PullToRefreshListView _pullToRefreshListView, Settings _settings, ArchiveTreeItem _currentArchive, boolean _fAllowPullUp){
		Logger.enter();
		// The footer is hidden before the pull settings are applied.
		_footerView.setVisibility( View.GONE );
		handlePullToRefreshSettings(_eActionModes, _pullToRefreshListView, _fAllowPullUp, _currentArchive, _settings);
	}
	
	public static void	showFooter(View _footerView, globals.eActionModes _eActionModes, PullToRefreshListView _pullToRefreshListView, Settings _settings, ArchiveTreeItem _currentArchive, boolean _fAllowPullUp, int _nNumberOfShownMessages, TextView _tvInboxViewLoadNextRows, TextView _tvInboxViewStatus, RelativeLayout _rlSearchBar){
		Logger.enter();
		// Texts are filled before the footer can become visible, so it never shows stale counts.
		setListFooterText(_currentArchive, _nNumberOfShownMessages, _settings, _tvInboxViewLoadNextRows, _tvInboxViewStatus, _pullToRefreshListView);
		// While the search bar is visible, the footer's visibility is left unchanged.
		if(_rlSearchBar.getVisibility() != View.VISIBLE)
			_footerView.setVisibility( View.VISIBLE );
		handlePullToRefreshSettings(_eActionModes, _pullToRefreshListView, _fAllowPullUp, _currentArchive, _settings);
	}
	
}
