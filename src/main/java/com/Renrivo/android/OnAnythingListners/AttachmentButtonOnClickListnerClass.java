/*
 * Reacts to the attachment button of a message view by listing the message's attachments by long
 * file name. Picking one hands its position to
 * AttachmentActionDialogInterfaceOnClickListenerClass. If the callback reports the list as not
 * ready, or the message has no attachment array, it asks the callback to show a notice in English
 * or German and finish the activity instead.
 */
package com.Renrivo.android.OnAnythingListners;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;

import com.Renrivo.android.Helpers.Logger;
import com.Renrivo.android.Helpers.StaticMethods;
import com.Renrivo.android.basis.Message;
import com.Renrivo.android.basis.Settings;
import com.Renrivo.android.david.David;
import com.Renrivo.android.interfaces.ICallbackAttachmentButtonOnClick;

/*
 * OnClickListener for the attachment button.
 */
public class AttachmentButtonOnClickListnerClass implements View.OnClickListener
{
	private Message m_currentMessage = null;
	private Activity m_callingActivity = null;
	private ICallbackAttachmentButtonOnClick m_callback = null;
	private Settings m_settings = null;

	public AttachmentButtonOnClickListnerClass(ICallbackAttachmentButtonOnClick _callback, Activity _callingActivity, Settings _settings, Message _message)
	{
		Logger.enter();
		
		m_callback = _callback;
		m_currentMessage = _message;		
		m_callingActivity = _callingActivity;
		m_settings = _settings;
	}
	
//	---------- m_bttnAttachments.onClick ----------
	@Override
	public void onClick(View _v)
	{
		Logger.enter("m_bttnAttachments.onClick()");
		
		// With no message the click does nothing, and the button is not disabled either.
		if (m_currentMessage != null)
		{
			// disable button immediately
			StaticMethods.disableEnableButton(_v);
			
			if(m_callback.getCallbackAttachmentListStatus() == true && m_currentMessage.attachmentList != null)
			{
				// The array keeps the order of attachmentList, so dialog position i is attachment
				// i; the action listener later uses that position as its index.
				String []	straAttachments = new String[m_currentMessage.attachmentList.length];
				for(int i = 0; i < m_currentMessage.attachmentList.length; i++)
				{
					straAttachments[i] = m_currentMessage.attachmentList[i].m_strAttachmentLongFileName; 
				}
				
				// Anhangsliste anzeigen
				AlertDialog.Builder adbAttachmentsList = new AlertDialog.Builder(m_callingActivity);
				
				String []	straTitle = David.getLangParser().getTextArray("COMMAND_SHOW_ATT_LIST");
				// Title index 0 is used only for exactly one attachment; zero or several
				// attachments use index 1.
				if (m_currentMessage.attachmentCount == 1)
				{
					adbAttachmentsList.setTitle(straTitle[0]);
				}
				else
				{
					adbAttachmentsList.setTitle(straTitle[1]);
				}
				
				adbAttachmentsList.setItems(straAttachments, new AttachmentActionDialogInterfaceOnClickListenerClass(m_callingActivity, m_currentMessage));
				
				adbAttachmentsList.create();
				adbAttachmentsList.show();
			}
			else
			{
				String m_strDSMessage;
				// Any language other than "eng", in any letter case, gets the German text.
				if (m_settings.language.equalsIgnoreCase("eng"))
				{
					m_strDSMessage = "The list of attachments was not loaded correctly yet. Please re-open the message.";
				}
				else
				{
					m_strDSMessage = "Die Liste der Dateianh\u00e4nge wurde nicht korrekt geladen. Bitte \u00f6ffnen Sie diese Nachricht erneut."; 
				}
				
				m_callback.showMessageAndFinishActivity("david\u00ae", m_strDSMessage, false);
			}
		}
	}	
}
