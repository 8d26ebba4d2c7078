/*
 * Handles a click on a delete button. If a message is set and the host callback says it is ready
 * for deletion, it shows a Yes/No confirmation whose text depends on the language setting, the
 * document type and whether the source path is the trash folder. Confirming runs a dialog listener
 * that shows progress, disables the buttons and starts MsgActionDeleteEntry.deleteEntry with the
 * stored settings, message and path. The delete result comes back through callbackDeleteEntry,
 * which passes it to the host callback, and stopNetworking lets the host stop an action already
 * started.
 */
package com.Renrivo.android.Helpers;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;

import com.Renrivo.android.basis.Message;
import com.Renrivo.android.basis.Settings;
import com.Renrivo.android.eingangsbuch.MsgActionDeleteEntry;
import com.Renrivo.android.interfaces.ICallbackDeleteButtonOnClick;
import com.Renrivo.android.interfaces.ICallbackMsgActionDeleteEntry;

public class DeleteButtonOnClickListnerClass implements
		View.OnClickListener, ICallbackMsgActionDeleteEntry {

	private Handler				m_handler			= null;
	private Message				m_currentMessage	= null;
	private Activity			m_callingActivity	= null;
	private ICallbackDeleteButtonOnClick	  m_callback	    = null;
	private Settings        	m_settings          = null;
	/**
	 * Built once in the constructor and handed to both language variants of the confirmation
	 * dialog.
	 */
	private DialogInterface.OnClickListener		m_oclDelete			= null;
	/**
	 * Created on the first confirmation and reused after that; it stays null until then, which is
	 * why stopNetworking checks it.
	 */
	private MsgActionDeleteEntry	m_msgActionDeleteEntry	= null;
	private ICallbackMsgActionDeleteEntry m_ICallbackMsgActionDeleteEntry = null;
	/**
	 * Compared case-insensitively with the trash folder. onClick calls toLowerCase on it, so it
	 * must be non-null whenever a confirmation is built.
	 */
	private String            m_strFromPath   = null;

	public DeleteButtonOnClickListnerClass(
	       Handler _handler,
	       ICallbackDeleteButtonOnClick _callback,
	       Activity _callingActivity,
	       Settings _settings,
	       Message _message,
	       String _strFromPath)
	{
		Logger.enter();
		this.m_handler = _handler;
		this.m_callback = _callback;
		this.m_currentMessage = _message;
		this.m_callingActivity = _callingActivity;
		this.m_settings = _settings;
		// Stored so the anonymous listener below can hand this instance to MsgActionDeleteEntry;
		// the delete results then arrive in callbackDeleteEntry.
		this.m_ICallbackMsgActionDeleteEntry = this;
		this.m_strFromPath = _strFromPath;
		
		m_oclDelete = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface _dialog, int _nWhich) {
				// Progress and disabled buttons are set before deleteEntry is called, so they are
				// in place for the whole delete.
				m_callback.showProgressAnim();
				if (m_msgActionDeleteEntry == null) {
					m_msgActionDeleteEntry = new MsgActionDeleteEntry(
							m_ICallbackMsgActionDeleteEntry);
				}
				
				m_callback.disableAllButtonsAsync();
				
				m_msgActionDeleteEntry.deleteEntry(
						m_settings,
						m_currentMessage,
						m_strFromPath);
			}// onClick()
		}; 
	}

	
	/**
	* Click-Listener for clicking the Delete-button
	* 
	* @param View 
	*            _v - {@link View} of the Button on which was pressed
	*/
	@Override
	public void onClick(View _v) {
		Logger.enter();
		final String FUNCTIONNAME = ".onClick()";

		Logger.enter("m_bttnDelete" + FUNCTIONNAME);

		// With no message, the click does nothing: no button change and no dialog.
		if (null != m_currentMessage) {
			StaticMethods.disableEnableButton(_v);
			
			// If the host is not ready, a localized error goes through
			// showMessageAndFinishActivity and the method returns without offering a confirmation.
			if (!m_callback.getCallbackReadyForDeletion()) {
				String m_strDSMessage;
				if (m_settings.isEnglish())
					m_strDSMessage = "This entry cannot be deleted for an unknown reason.";
				else
					m_strDSMessage = "Dieser Eintrag kann aus einem unbekannten Grund nicht gelöscht werden.";
				
				m_callback.showMessageAndFinishActivity(
						"david\u00ae",
						m_strDSMessage, 
						false);
				return;
			} else {
				byte bDocType = m_currentMessage.getDoctype();
	
				if (m_settings.isEnglish()) {
					String strHeader;
					String strMessage;
					
					// Example: a path of "System\Trash" becomes "system\trash" and matches, so the
					// text asks for permanent deletion. Any other path asks to move the entry to
					// the recycle bin.
					if (TextUtils.equals(m_strFromPath.toLowerCase(), "system\\trash")) {
						// Doc type 6 selects the address texts, 9 the appointment texts, and any
						// other value the message texts.
						if (bDocType == 6) {
							strHeader = "Delete address";
							strMessage = "Would you like to delete this address permanently?";
						} else if (bDocType == 9) {
							strHeader = "Delete appointment";
							strMessage = "Would you like to delete this appointment permanently?";
						} else {
							strHeader = "Delete message";
							strMessage = "Would you like to delete this message permanently?";
						}
					} else {
						if (bDocType == 6) {
							strHeader = "Delete address";
							strMessage = "Would you like to move this address to the recycle bin?";
						} else if (bDocType == 9) {
							// Recurring appointments get series wording only outside the trash; in
							// the trash they use the plain appointment text.
							if (m_currentMessage.isRecurring) {
								strHeader = "Delete appointment series";
								strMessage = "Would you like to move this appointment series to the recycle bin?";
							} else {
								strHeader = "Delete appointment";
								strMessage = "Would you like to move this appointment to the recycle bin?";
							}
						} else {
							strHeader = "Delete message";
							strMessage = "Would you like to move this message to the recycle bin?";
						}
					}
	
					// m_oclDelete is the only listener given to the alert; the other listener
					// arguments are null.
					StaticMethods.showAlert(
							m_callingActivity,
							m_handler,
							android.R.drawable.ic_dialog_alert,
							strHeader,
							strMessage,
							2,
							"Yes",
							"No", 
							null,
							m_oclDelete,
							null, 
							null);
				} else {
					String strHeader;
					String strMessage;
					
					// Same decision tree as the English branch with German texts. A new document
					// type must be added to both branches.
					if (TextUtils.equals(m_strFromPath.toLowerCase(), "system\\trash")) {
						if (bDocType == 6) {
							strHeader = "Adresse löschen";
							strMessage = "Möchten Sie diese Adresse endgültig löschen?";
						} else if (bDocType == 9) {
							strHeader = "Termin löschen";
							strMessage = "Möchten Sie diesen Termin endgültig löschen?"; 
						} else {
							strHeader = "Nachricht löschen";
							strMessage = "Möchten Sie diese Nachricht endgültig löschen?";
						}
					} else {
						if (bDocType == 6) {
							strHeader = "Adresse löschen";
							strMessage = "Möchten Sie diese Adresse in den Papierkorb verschieben?";
						} else if (bDocType == 9) {
							if (m_currentMessage.isRecurring) {
								strHeader = "Terminserie löschen";
								strMessage = "Möchten Sie diese Terminserie in den Papierkorb verschieben?";
							} else {
								strHeader = "Termin löschen";
								strMessage = "Möchten Sie diesen Termin in den Papierkorb verschieben?";
							}
						} else {
							strHeader = "Nachricht löschen";
							strMessage = "Möchten Sie diese Nachricht in den Papierkorb verschieben?";
						}
					}
					
					StaticMethods.showAlert(
							m_callingActivity,
							m_handler,
							android.R.drawable.ic_dialog_alert,
							strHeader,
							strMessage,
							2,
							"Ja",
							"Nein", 
							null,
							m_oclDelete,
							null, 
							null);
				}// endif(englisch)
			}// endif(m_Callback.getCallbackReadyForDeletion())
		}// endif(m_currentMessage != null)
	}

	/**
	 * Callback-Function for the Delete-method, forwards the result to the
	 * calling callback
	 * 
	 * @param int 
	 *            _nSRPos - position of the deleted entry
	 * @param int 
	 *            _nErrorCode - error code of the delete action
	 * @param int 
	 *            _nHttpResponseCode - HTTP response code of the delete action
	 */
	@Override
	public void callbackDeleteEntry(int _nSRPos, int _nErrorCode,
			int _nHttpResponseCode) {
		// Passes position, error code and HTTP code through unchanged; this class adds no result
		// handling of its own.
		m_callback.callbackDeleteEntry(_nSRPos, _nErrorCode,
				_nHttpResponseCode);
	}

	/**
	 * stops the networking of the delete action from the outside
	 */
	public void stopNetworking() {
		// Before the first confirmation there is no action, so there is nothing to stop.
		if (m_msgActionDeleteEntry != null)
			m_msgActionDeleteEntry.stopNetworking();
	}// stopNetworking()
}
