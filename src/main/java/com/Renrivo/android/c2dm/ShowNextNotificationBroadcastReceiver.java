/*
 * Re-shows the stored push message that follows a given one in the site's sorted list. The site id
 * and notification id come from the broadcast intent's extras.
 */
package com.Renrivo.android.c2dm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.Renrivo.android.Helpers.Logger;
import com.Renrivo.android.JSONModel.C2DMDataModel;

import java.util.ArrayList;

public class ShowNextNotificationBroadcastReceiver extends BroadcastReceiver
{
	@Override
	public void onReceive(Context _context, Intent _intent)
	{
		Logger.enter();
		
		String strSiteId = _intent.getStringExtra("STR_INTENT_EXTRA_LAST_PUSH_MESSAGE_SITE_ID");
		int iId = _intent.getIntExtra("INTENT_EXTRA_NOTIFICATION_ID", -1);
		
		// A missing site id, or an id left at the default -1, stops processing after logging.
		if(TextUtils.isEmpty(strSiteId) || iId < 0) //Checke, ob die IntentExtras vorhanden sind.
		{
			Logger.e("Min. ein Intent Extra war null...");
		}
		else
		{
			C2DMMessagesManager messagesManager = C2DMMessagesManager.getInstance(_context);
			
			ArrayList<C2DMDataModel> alSortedList = new ArrayList<C2DMDataModel>();
			alSortedList.addAll(messagesManager.getAllNotificationsSortedWithSiteId(strSiteId));
			
			C2DMDataModel c2dmDataModel = null;
			
			for (int i = 0; i < alSortedList.size(); i++) {
				if(TextUtils.equals(alSortedList.get(i).getA(), strSiteId)
						&&
					alSortedList.get(i).getId() == iId)
				{
					Logger.i("Gefunden! Index: " + i);
					
					// Only the entry right after the matching one is taken. If the match is the
					// last entry, no successor exists and nothing is shown.
					if((i + 1) < alSortedList.size()) {
						try {
							// A new model is built from the successor's JSON rather than reusing
							// the stored object.
							c2dmDataModel = new C2DMDataModel(alSortedList.get(i + 1).toJson());
						} catch (Exception _e) {
							Logger.e("Ausnahme 100_0001: ", _e);
						}
						
						break;
					}
				}
			}
			
			if(c2dmDataModel != null)
			{
				Logger.i( "Next Mail gefunden!");
				
				try {
					// Sound is off because this is a re-display of a message that has already been
					// announced.
					C2DMReceiver.showNotification(c2dmDataModel.toJson().toString(), _context, false);
				} catch (Exception _e) {
					Logger.e("Ausnahme 100_0002: ", _e);
				}
			}
		}
	}
}
