package com.Renrivo.android.OnAnythingListners;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import com.Renrivo.android.Helpers.Logger;
import com.Renrivo.android.david.David;
import com.Renrivo.android.david.LayoutChooserView;

/**
 * OnClickListener, der die Activity beendet und den LayoutChooserView
 * mit der SiteId der Push-Nachricht in einem neuen Task startet
 *
 */
public class SwitchAccountOCL implements DialogInterface.OnClickListener
{
	/**
	 * Schnittstelle die angeboten werden soll
	 */
	@SuppressWarnings("rawtypes")
	private ISwitchAccountOCL m_activity;
	
	private String m_strPushMessageSiteId 	= "";
	private boolean m_fIsTeamChatMessage 	= false;
	
	
	/**
	 * Konstruktor.
	 * @param _activity Activity, von der eine Schnittstelle angeboten werden soll.
	 */
	public SwitchAccountOCL(	@SuppressWarnings("rawtypes") ISwitchAccountOCL _activity, 
								String _strPushMessageSiteId, 
								boolean _fIsTeamChatMessage)
	{
		// The activity is always kept, so a click can finish it. The site id and flag are set
		// only when the activity is non-null and the site id is non-empty, else stay "" and false.
		m_activity = _activity;
		if (_activity == null)
			Logger.e("Die uebergebene Activity darf nicht null sein!");
		else if  (TextUtils.isEmpty(_strPushMessageSiteId) ) 
			Logger.e("Die uebergebene SiteId war leer!");
		else
		{	
			m_strPushMessageSiteId = _strPushMessageSiteId;
			m_fIsTeamChatMessage = _fIsTeamChatMessage;
		}
	}

	@Override
	public void onClick(DialogInterface _dialog, int _nWhich)
	{
		Logger.enter();
		// The calling activity is finished before LayoutChooserView is started in its own task.
		m_activity.finishUpActivity();
		
		Intent notificationIntent = new Intent();
		notificationIntent.setClassName(David.m_theApplicationContext, LayoutChooserView.class.getName());
		notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		notificationIntent.setAction(Intent.ACTION_MAIN);
		
		if (Build.VERSION.SDK_INT >= 11) {
			// FLAG_ACTIVITY_CLEAR_TASK exists only from API 11. It clears the target task so
			// LayoutChooserView becomes its root.
			notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		} else {
			// FLAG_ACTIVITY_NEW_TASK is required because the start goes through the application
			// context, not an activity.
			notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}

		// These extra keys must match the names LayoutChooserView reads.
		notificationIntent.putExtra("STR_INTENT_EXTRA_LAST_PUSH_MESSAGE_SITE_ID", m_strPushMessageSiteId);
		notificationIntent.putExtra("STR_INTENT_EXTRA_LAST_PUSH_MESSAGE_IS_TEAM_CHAT_MESSAGE", m_fIsTeamChatMessage);
		
		David.m_theApplicationContext.startActivity(notificationIntent);
	}

}
