/*
 * Chooses the startup screen. It loads the tablet and full-screen flags from preferences into
 * shared static fields, then starts either the tablet fragment layout or the phone main view and
 * finishes itself. If the launching intent carries a push-message site id, that id is forwarded
 * together with a team-chat flag. Analytics activity tracking is started and stopped along with
 * the activity.
 */
package com.Renrivo.android.david;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.Renrivo.android.Helpers.Logger;
import com.Renrivo.android.Helpers.Preferences;
import com.google.analytics.tracking.android.EasyTracker;

public class LayoutChooserView extends Activity
{
	@Override
	public void onStart()
    {
        super.onStart();
        EasyTracker.getInstance().activityStart(this);
    }

	@Override
	public void onStop()
    {
        super.onStop();
        EasyTracker.getInstance().activityStop(this);
    }

	@Override
	public void onCreate(Bundle _savedInstanceState)
	{
		Logger.enter();
		super.onCreate(_savedInstanceState);

		Preferences preferences= new Preferences(this);
		// The current static values serve as defaults when no preference is stored.
		David.m_fIsTablet = preferences.getPreference("PREF_IS_TABLET_LAYOUT", David.m_fIsTablet);
		David.m_fFullScreenMode = preferences.getPreference("PREF_IS_FULL_SCREEN_MODE", David.m_fFullScreenMode);

		String strPushMessageSiteId="";
		Intent recievedIntent = getIntent();
		
		if(recievedIntent != null){
			if(recievedIntent.hasExtra("STR_INTENT_EXTRA_LAST_PUSH_MESSAGE_SITE_ID")){
				strPushMessageSiteId = recievedIntent.getStringExtra("STR_INTENT_EXTRA_LAST_PUSH_MESSAGE_SITE_ID");
			}
		}

        Intent intent = new Intent();
		if(David.m_fIsTablet)
		{
			intent.setClass(David.m_theApplicationContext, FragmentLayout.class);
		}
		else
		{
			intent.setClass(David.m_theApplicationContext, MainView.class);
		}

		if(!TextUtils.isEmpty(strPushMessageSiteId)){
			intent.putExtra("STR_INTENT_EXTRA_LAST_PUSH_MESSAGE_SITE_ID", strPushMessageSiteId);
		

			// recievedIntent cannot be null here, since a non-empty site id could only have been
			// read from it.
			boolean fIsTeamChatMessage = false;
			if(recievedIntent.hasExtra("STR_INTENT_EXTRA_LAST_PUSH_MESSAGE_IS_TEAM_CHAT_MESSAGE")){
				fIsTeamChatMessage = recievedIntent.getBooleanExtra("STR_INTENT_EXTRA_LAST_PUSH_MESSAGE_IS_TEAM_CHAT_MESSAGE", false);
				// Single-top is set only when the incoming intent carries the team-chat extra,
				// whatever its value.
				intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			}

			intent.putExtra("STR_INTENT_EXTRA_LAST_PUSH_MESSAGE_IS_TEAM_CHAT_MESSAGE",fIsTeamChatMessage);
		}
		
		this.startActivity(intent);

		this.finish();

	}
}
