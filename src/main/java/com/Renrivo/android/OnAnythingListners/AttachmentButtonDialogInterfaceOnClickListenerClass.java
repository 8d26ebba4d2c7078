/*
 * Handles the open, share and save choices for one attachment of a message. Open and save start
 * ShowAttachmentView or SaveAttachmentView for a result, with request codes 13 and 14. They pass
 * the message position, attachment index and origin path as extras. Share downloads the attachment
 * through MsgActionGetAttachment, which reports back through callbackAttachmentContent; that
 * callback writes the bytes to internal storage, and showChooser offers the file to other apps
 * with ACTION_SEND. The share click must come before the callback, because it sets m_settings,
 * m_currentAttachment, m_strAttachmentFileName and the progress dialog that the callback and
 * showChooser read.
 */
package com.Renrivo.android.OnAnythingListners;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.webkit.MimeTypeMap;

import com.Renrivo.android.Helpers.InternalFileAccessor;
import com.Renrivo.android.Helpers.Logger;
import com.Renrivo.android.Helpers.StaticMethods;
import com.Renrivo.android.Helpers.StaticMethodsLocal;
import com.Renrivo.android.basis.Attachment;
import com.Renrivo.android.basis.Message;
import com.Renrivo.android.basis.Settings;
import com.Renrivo.android.david.David;
import com.Renrivo.android.david.SaveAttachmentView;
import com.Renrivo.android.david.ShowAttachmentView;
import com.Renrivo.android.eingangsbuch.MsgActionGetAttachment;
import com.Renrivo.android.interfaces.ICallbackMsgActionGetAttachment;

import java.io.File;

/*
 * OnClickListener for the actions (open, share, save) of a single attachment.
 */
public class AttachmentButtonDialogInterfaceOnClickListenerClass implements	DialogInterface.OnClickListener, ICallbackMsgActionGetAttachment
{
	private Activity m_callingActivity = null;
	private Message m_currentMessage = null;
	/**
	 * Index into m_currentMessage.attachmentList, taken from the position picked in the attachment
	 * list dialog.
	 */
	private int m_nWhichAttachment = 0;
	private Settings m_settings = null;
	private MsgActionGetAttachment m_msgActionGetAttachment = null;
	private Attachment m_currentAttachment = null;
	/**
	 * Name under which the downloaded file is stored internally. It is built in the share branch
	 * and read again by both the callback and showChooser.
	 */
	private String m_strAttachmentFileName = "";
	//! ProgressDialog
	private ProgressDialog m_pdWaitingDialog = null;	
	//! Handler
	private Handler	m_handler = new Handler();
	

	public AttachmentButtonDialogInterfaceOnClickListenerClass(Activity _callingActivity, Message _currentMessage, int _nWhichAttachment)
	{
		Logger.enter();
		
		m_callingActivity = _callingActivity;
		m_currentMessage = _currentMessage;
		m_nWhichAttachment = _nWhichAttachment;		
	}
		
	//! Button zu einem einzelnen Dateianhang (Öffnen,Teilen, Speichern) wurde gedrückt
	@Override
	public void onClick(	DialogInterface _dialog,
							int _nWhat
	)
	{
		Logger.enter();
		_dialog.cancel();
		
		// The extras are used only by the open and save branches; any choice other than 0, 1 or 2
		// does nothing.
		Intent intent = new Intent();
		
		intent.putExtra("CurrentMessageSRPos",		m_currentMessage.tMinSRValues.SRPos);
		intent.putExtra("AttachmentNumber",			m_nWhichAttachment);
		intent.putExtra("INTENT_EXTRA_NAME_FROM_PATH", m_currentMessage.fromPath);

		if (_nWhat == 0) // Button für "Öffnen"
		{
			intent.setClassName(David.m_theApplicationContext, ShowAttachmentView.class.getName());
			m_callingActivity.startActivityForResult(intent, 13);				  
		} // Öffnen des Dateianhangs
		else if (_nWhat == 1) // Button für "Teilen"
		{
			// ProgressDialog zeigen und die Datei sofort herunterladen
			
			m_settings = StaticMethodsLocal.getGlobalSettings();
			
			m_currentAttachment = m_currentMessage.attachmentList[m_nWhichAttachment];
			m_strAttachmentFileName = StaticMethodsLocal.createAttachmentFileName(m_currentAttachment);
			
			//Datei vom Server laden;
			m_msgActionGetAttachment = new MsgActionGetAttachment(m_settings, this);
			// The download starts before the progress dialog exists. The callback touches
			// m_pdWaitingDialog only inside a Runnable posted to m_handler. When the handler's
			// thread is the one running this click, the dismiss waits until the dialog below has
			// been created and shown.
			m_msgActionGetAttachment.getContent(m_currentMessage, m_currentAttachment.m_nAttachmentNo);
			
			//Zeige ProgressDialog
			m_pdWaitingDialog = new ProgressDialog(m_callingActivity);
			if(m_settings.isGerman() == true)
				m_pdWaitingDialog.setMessage("Teilen wird vorbereitet!");
			else
				m_pdWaitingDialog.setMessage("Prepare sharing!");
			m_pdWaitingDialog.show();
		}
		else if (_nWhat == 2) // Button für "Speichern"
		{	 
			intent.setClassName(David.m_theApplicationContext, SaveAttachmentView.class.getName());
			m_callingActivity.startActivityForResult(intent, 14);
		}
	}//onClick	

	//! rückgabe des callback bei vorhandenem Attachment
	@Override
	public void callbackAttachmentContent(final byte[] _baContent, int _nAttachmentNo, Message _message, final int _nErrorCode, final int _nHttpResponseCode)
	{
		// The parameters are final so the posted Runnable can read them. All UI work goes through
		// m_handler, which new Handler() bound to the looper of the thread that created this
		// listener.
		Logger.enter();
		Logger.d("_nErrorCode: "+David.getNetworkError().getNetworkErrorCodeName(_nErrorCode)+" _nHttpResponseCode: "+_nHttpResponseCode );
		
		m_handler.post(new Runnable() {
			
			@Override
			public void run()
			{
				m_pdWaitingDialog.dismiss();
				// Error code -2 is the only one on which the bytes are saved and shared; a null
				// result from writeToFile leads to the chooser, any other result to the
				// could-not-load alert. Code 13 is only logged, and every other code shows the
				// title and text from getNetworkErrorMessage.
				if(_nErrorCode == -2)
				{
					//Datei intern speichern
					if(InternalFileAccessor.writeToFile(m_strAttachmentFileName, _baContent) == null)
					{
						//Teilen-Dialog zeigen
						Logger.enter();
						showChooser();
					}
					else
					{
						if(m_settings.isGerman() == true)
							StaticMethods.showAlert(m_callingActivity, m_handler, android.R.drawable.ic_dialog_alert, null, "Die Anhang-Datei konnte nicht geladen werden!", 0, null, null, null, null, null, null);
						else
							StaticMethods.showAlert(m_callingActivity, m_handler, android.R.drawable.ic_dialog_alert, null, "The attachment file could not be loaded!", 0, null, null, null, null, null, null);
					}
				}
				else if(_nErrorCode == 13)
				{
					Logger.d("Abbruch!");
				}
				else
				{
					String[] errorMessage = David.getNetworkError().getNetworkErrorMessage(_nErrorCode, _nHttpResponseCode);
					StaticMethods.showAlert(m_callingActivity, m_handler, android.R.drawable.ic_dialog_alert, errorMessage[0], errorMessage[1], 0,
							null, null,
							null, null,
							null, null);
				}
				
			}
		});
	}

	//! Teilen-Dialog für die geladene Anhang-Datei anzeigen
	private void showChooser()
	{
		Logger.enter();
		
		//Internen Dateipfad holen
		String strFileFullPath = InternalFileAccessor.getFilesPath() + m_strAttachmentFileName;
		// The file's existence is checked again here. If it is missing, the same could-not-load
		// alert as in the callback is shown instead of a chooser.
		File file = new File(strFileFullPath);
		if(file.exists() == true)
		{
			Uri path = Uri.fromFile(file); 
			//MIME Type herausfinden
			String strFileExtension = MimeTypeMap.getFileExtensionFromUrl(path.toString());
			String strMimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(strFileExtension.toLowerCase());
			if(strMimeType == null)
				strMimeType = "*/*";
			
			//Chooser für das betreffende MIME Type anzeigen
			Intent shareIntent = new Intent();
			shareIntent.setAction(Intent.ACTION_SEND);
			shareIntent.putExtra(Intent.EXTRA_STREAM, path);
			shareIntent.setType(strMimeType);
			m_callingActivity.startActivity(Intent.createChooser(shareIntent, David.getLangParser().getTextArray("COMMAND_SHARE")[0]));   
		}
		else
		{
			if(m_settings.isGerman() == true)
				StaticMethods.showAlert(m_callingActivity, m_handler, android.R.drawable.ic_dialog_alert, null, "Die Anhang-Datei konnte nicht geladen werden!", 0, null, null, null, null, null, null);
			else
				StaticMethods.showAlert(m_callingActivity, m_handler, android.R.drawable.ic_dialog_alert, null, "The attachment file could not be loaded!", 0, null, null, null, null, null, null);
		}
	}
	
	
}
