package com.Renrivo.android.OnAnythingListners;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.Renrivo.android.Helpers.Logger;
import com.Renrivo.android.basis.Message;
import com.Renrivo.android.david.David;

/*
 * OnClickListener for the selection of a single attachment from the attachment list.
 */
public class AttachmentActionDialogInterfaceOnClickListenerClass implements DialogInterface.OnClickListener
{
	private Activity m_callingActivity = null;
	private Message m_currentMessage = null;

	public AttachmentActionDialogInterfaceOnClickListenerClass(Activity _callingActivity, Message _currentMessage)
	{
		Logger.enter();
		
		m_callingActivity = _callingActivity;
		m_currentMessage = _currentMessage;		
	}
		
	//! Wenn ein Dateianhang ausgewählt wurde, öffnet sich ein Popup mit den Aktionen (Öffnen, Teilen, Speichern)
	@Override
	public void onClick(DialogInterface _dialog, int _nWhich)
	{
		Logger.enter();
		// Closes the attachment list before the action dialog is shown.
		_dialog.cancel();
		
		// Aktionsliste anzeigen
		AlertDialog.Builder adbAttachmentsList = new AlertDialog.Builder(m_callingActivity);
		
		String []	straTitle = David.getLangParser().getTextArray("COMMAND_SHOW_ATT_LIST");
		// straTitle[0] is the singular title and [1] the plural, so the array needs two entries.
		if (m_currentMessage.attachmentCount == 1)
		{
			adbAttachmentsList.setTitle(straTitle[0]);
		}
		else
		{
			adbAttachmentsList.setTitle(straTitle[1]);
		}
		
		// Die Anzeigen-Möglichkeiten werden den entsprechenden Sprachen entnommen
		String [] straOptions = {	David.getLangParser().getTextArray("COMMAND_OPEN")[0], 
									David.getLangParser().getTextArray("COMMAND_SHARE")[0], 
									David.getLangParser().getTextArray("COMMAND_SAVE")[0] };
				
		// _nWhich is the chosen attachment's index, passed on as m_nWhichAttachment.
		adbAttachmentsList.setItems(straOptions, new AttachmentButtonDialogInterfaceOnClickListenerClass(m_callingActivity, m_currentMessage, _nWhich));
		
		adbAttachmentsList.create();
		adbAttachmentsList.show();

	}

}
