package com.Renrivo.android.c2dm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.Renrivo.android.Helpers.Logger;
import com.Renrivo.android.JSONModel.C2DMDataModel;

import java.util.ArrayList;

/**
 * <p>Zeigt die Notification an, die in der sortierten Liste vor der aktuellen Notification liegt</p>
 */
public class ShowPreviousNotificationBroadcastReceiver extends BroadcastReceiver
{
	/**
	 * <p>Standard Konstruktor</p>
	 */
	public ShowPreviousNotificationBroadcastReceiver()
	{
	}

	/* (non-Javadoc)
	 * @see android.content.BroadcastReceiver#onReceive(android.content.Context, android.content.Intent)
	 */
	@Override
	public void onReceive(Context _context, Intent _intent)
	{
		Logger.enter();
		
		String strSiteId = _intent.getStringExtra("STR_INTENT_EXTRA_LAST_PUSH_MESSAGE_SITE_ID");
		int iId = _intent.getIntExtra("INTENT_EXTRA_NOTIFICATION_ID", -1); 
		
		// Both extras are required. A missing notification id defaults to -1 and fails this check,
		// so it ends in the error log just like a missing site id.
		if(!TextUtils.isEmpty(strSiteId) && iId >= 0)
		{
			C2DMMessagesManager c2dmMessagesManager = C2DMMessagesManager.getInstance(_context);
			
			// The index walk below runs over this local list, built from the site's sorted
			// notifications.
			ArrayList<C2DMDataModel> alSorted = new ArrayList<C2DMDataModel>();
			alSorted.addAll(c2dmMessagesManager.getAllNotificationsSortedWithSiteId(strSiteId));
			
			// Suche in der sortierten Liste die aktuelle Notification, und gebe die vorherige wieder, wenn diese existiert!
			C2DMDataModel prevC2dmDataModel = null;
			
			// The loop ends at the first match that has a predecessor. A match at index 0 does not
			// break, leaves the result null and shows nothing.
			for (int i = 0; i < alSorted.size(); i++)
			{
				// Es wird direkt in der Sortierten Liste nach einer Mail dieses S_PostboxSiteIds gesucht, welche die gleiche NotificationId hat
				if(TextUtils.equals(alSorted.get(i).getA(), strSiteId) && (alSorted.get(i).getId() == iId))
				{
					Logger.i("Gefunden! Index: " + i);
					
					// Gibt es ein Element davor?
					if((i-1) >= 0)
					{
						try {
							// The previous entry is rebuilt from its JSON. If that fails, the loop
							// still ends and the result stays null.
							prevC2dmDataModel = new C2DMDataModel(alSorted.get(i-1).toJson());
							
							break;
						}
						catch (Exception _e)
						{
							Logger.e("Ausnahme 101_0001: ", _e);
							
							break;
						}						
					}
				}
			}
			
			// Null here means no match, a match at the top of the list, or a failed copy.
			if(prevC2dmDataModel != null)
			{
				Logger.i("Prev Mail gefunden!");
				
				try
				{
					// Vorherigen Element anzeigen:
					C2DMReceiver.showNotification(prevC2dmDataModel.toJson().toString(), _context, false);
				}
				catch (Exception _e)
				{
					Logger.e("Ausnahme 101_0002: ", _e);
				}				
			}
		}
		else
		{
			Logger.e("Min. ein Intent Extra war null...");
		}
	}
	
}
