/*
 * Turns incoming push payloads into one system notification per configured server, using per-site
 * switches read from the database. handlePayload stamps each payload with a timestamp and an id,
 * appends it to the "ARRAY_LAST_NOTIFICATIONS" preference array and calls showNotification.
 * showNotification counts the stored messages of the same site through C2DMMessagesManager and
 * builds a single- or multi-message layout. The notification id and the content PendingIntent are
 * both keyed by the site's settings id, so a newer message for the same server replaces the older
 * one. Dismissing it fires ClearNotificationCounterBroadcastReceiver, and on API 16 and up the
 * action buttons broadcast to the next/previous receivers.
 */
package com.Renrivo.android.c2dm;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.text.format.Time;

import com.Renrivo.android.C2DMLibrary.C2DMBaseReceiver;
import com.Renrivo.android.Helpers.DBOperations;
import com.Renrivo.android.Helpers.InternetConnector;
import com.Renrivo.android.Helpers.Logger;
import com.Renrivo.android.Helpers.Preferences;
import com.Renrivo.android.Helpers.StartEndTime;
import com.Renrivo.android.Helpers.StaticMethods;
import com.Renrivo.android.Helpers.StaticMethodsLocal;
import com.Renrivo.android.JSONModel.C2DMDataModel;
import com.Renrivo.android.basis.Settings;
import com.Renrivo.android.david.David;
import com.Renrivo.android.david.LayoutChooserView;
import com.Renrivo.android.david.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class C2DMReceiver extends C2DMBaseReceiver {
	/**
	 * Used by the registration callbacks to register and unregister this device with the push
	 * server.
	 */
	private InternetConnector m_internetConnector;

	public C2DMReceiver() {
		// The sender id is handed to the base class, which uses it for registration.
		super("YOUR_GCM_SENDER_ID");
		Logger.enter();
		m_internetConnector = null;
		m_internetConnector = new InternetConnector(443, true);
	}

	@Override
	public boolean onRegistrered(Context _context, String _registrationId) {
		Logger.enter();
		// The base class receives the server registration result as this method's return value.
		return m_internetConnector.registerWithOurPushServer(_context, _registrationId);
	}

	@Override
	public void onUnregistered(Context _context) {
		Logger.enter();
		// The device is first unregistered on the push server, then push is switched off locally.
		this.m_internetConnector.unRegisterWithOurPushServer(_context);
		StaticMethodsLocal.dontUsePush(_context);
	}

	@Override
	protected void handlePayload(Context _context, String _strJSONString) {
		Logger.enter();
		try {
			JSONObject json = new JSONObject(_strJSONString);
			Preferences prefs = new Preferences(getApplicationContext());
			JSONArray jsonArrayLastNotifications = new JSONArray();
			jsonArrayLastNotifications = prefs.loadJSONArrayFromPrefs("ARRAY_LAST_NOTIFICATIONS");

			Time tTempTime = new Time();
			tTempTime.setToNow();
			// Each stored message gets the current time in milliseconds, stored as a string. Later
			// code uses it to sort messages and to find a message's position in the list.
			json.put("timestamp", String.valueOf(tTempTime.toMillis(true)));
			// The id is the number of notifications already stored, so ids count up from 0 as
			// messages arrive. The next-notification receiver looks messages up by this id.
			json.put("id", C2DMMessagesManager.getInstance(_context).getAllNotifications().size());

			C2DMDataModel jsonData = new C2DMDataModel(json);
			
			// A payload without an "aps" part has no alert text to show. It is dropped before
			// anything is written to the database or preferences.
			if (jsonData.getAps() == null || jsonData.getAps().toJson().length() == 0) {
				Logger.e("jsonData.getAps() war null oder jsonData.getAps().toJson().length() war gleich 0");
				return;
			}

			DBOperations dbOperations = new DBOperations(_context);
			dbOperations.openDb();
			// The flags are read by index: [0] whether to notify at all for this site, [1] whether
			// to vibrate and [2] whether to play a sound.
			boolean []faResult = dbOperations.getNotificationInfosForSiteId(jsonData.getA());
			boolean fNotifyForServer = faResult[0];
			boolean fVibrateForServer = faResult[1];
			boolean fPlaySoundForServer = faResult[2];
			StartEndTime playSoundTimeInterval = dbOperations.getPlaySoundTimeIntervalForSiteId(jsonData.getA());

			// A muted site's message is only logged. It is not stored, so it does not count toward
			// the "N new messages" total.
			if(fNotifyForServer == false) {
				Logger.w("Pushnachricht empfangen fuer SiteId " + jsonData.getA() + ", aber Server soll kein push erhalten!");
				
				if (jsonData.getAps() != null) {
					Logger.w("Pushnachricht: " + jsonData.getAps().getAlert().replace("\n", " - "));
				}
				
				return;
			} else {
				// The message is appended to the saved array and the whole array is written back.
				// ClearNotificationCounterBroadcastReceiver removes this key when the notification
				// is dismissed.
				jsonArrayLastNotifications.put(jsonData.toJson());

				prefs.saveJSONArrayInPrefs("ARRAY_LAST_NOTIFICATIONS",
						jsonArrayLastNotifications);
				
				boolean fPlaySoundAndVibrate = false;
				// Sound needs both the per-site sound switch and a current time inside the site's
				// configured time frame.
				if ((fPlaySoundForServer == true) && playSoundTimeInterval.isCurrentTimeWithinTimeFrame(false)) {
					fPlaySoundAndVibrate = true;
				}

				showNotification(jsonData.toJson().toString(), getApplicationContext(), fPlaySoundAndVibrate);

				AudioManager audiomanager = (AudioManager) _context.getSystemService(Context.AUDIO_SERVICE);
				int nRingerMode = audiomanager.getRingerMode();
				// Vibration is a separate step from the notification. It only runs when the ringer
				// is in normal or vibrate mode, the site allows vibration and the current time is
				// inside the same time frame as the sound.
				if (nRingerMode == AudioManager.RINGER_MODE_NORMAL || nRingerMode == AudioManager.RINGER_MODE_VIBRATE) {
					if ((fVibrateForServer == true) && playSoundTimeInterval.isCurrentTimeWithinTimeFrame(false)) {
						StaticMethods.vibrate(_context);
					}
				}
			}
		} catch (JSONException _je) {
			Logger.e("Ausnahme 081_0001: JSONException: ", _je);
		} catch (Exception _e) {
			Logger.e("Ausnahme 081_0002: ", _e);
		}
	}

	/**
	 * Maps the payload's sound name to the name of a raw resource. The name "a.caf" gets its own
	 * resource, and any other value gets "b".
	 */
	private static String getNotificationSoundData(C2DMDataModel _cdm) {
		Logger.enter();
		if (_cdm.getAps().getSound().equals("a.caf")) {
			return new String("tobit_neue_emails");
		}
		return new String("b");
	}

	@SuppressWarnings("deprecation")
	public static void showNotification(String _strJSONDateString, Context _context, boolean _fPlaySoundAndVibrate) {
		Logger.enter();
		
		int nPictrueMaxEdgeLengthInDip = (int) _context.getResources().getDimension(R.dimen.live_comments_picture_edge_length);
		
		C2DMDataModel cdmMessageData = null;
		try {
			JSONObject jsonPushData = new JSONObject(_strJSONDateString);
			cdmMessageData = new C2DMDataModel(jsonPushData);

		} catch (Exception _e) {
			Logger.e("Ausnahme 081_003: ", _e);
		}

		// While the archive path is "in", only team chat messages lead to a notification.
		if( TextUtils.equals(David.m_strCurrentArchivePath, "in")
				&&
			isTeamChatMessage(cdmMessageData) == false) {
			//Team Chat push Nachrichten werden immer angezeigt!
			return;
		}
		
		String strMessage = cdmMessageData.getAps().getAlert();
		
		// This marker sequence, including its surrounding spaces, is cut from the alert before
		// display.
		if(strMessage.indexOf(" \ue219 ") >= 0) {
			strMessage = strMessage.replace(" \ue219 ", "");
		}
		
		// all sorts of variables.
		CharSequence csFirstLine = "", csUserName = "", csRealMessage = "";
		CharSequence csSecondLine;
		Intent intent;
		Notification notification;
		PendingIntent contentIntent;
		NotificationManager notificationManager;
		Preferences prefs = new Preferences(_context);
		// The language code "eng" (any case) gives English texts. Any other value, including the
		// default "ger", gives German.
		String strLastLanguage = prefs.getPreference("LastLanguage", "ger");
		Bitmap bmContactPicture = null;

		String strTickerText;
		
		// get the TickerText
		if (TextUtils.isEmpty(strMessage)) {
			strTickerText = "david\u00AE";

			if (strLastLanguage.equalsIgnoreCase("eng")) {
				csSecondLine = "New messages arrived!";
				strTickerText += " - New Message";
			} else {
				csSecondLine = "Es sind neue Nachrichten eingegangen!";
				strTickerText += " - Neue Nachricht";
			}
		} else {
			strTickerText = strMessage;
			int nIndex = strMessage.indexOf('\n');
			// A newline after index 0 splits the alert into sender and body. For example,
			// "Anna\nHello" gives the title "Anna", the body "Hello" and the ticker "Anna: Hello".
			// For "Anna\n" the index 4 equals length-1, so the ticker stays "Anna". A leading
			// newline (index 0) falls through to the single-line case.
			if (nIndex > 0) {
				csSecondLine = strMessage.substring(nIndex + 1);
				csFirstLine = strMessage.substring(0, nIndex);
				csUserName = csFirstLine;
				csRealMessage = csSecondLine;
				strTickerText = csFirstLine.toString();

				if (nIndex < strMessage.length() - 1) {
					strTickerText += ": " + strMessage.substring(nIndex + 1);
				}
			} else {
				csFirstLine = strMessage;
				csSecondLine = "";
			}
		}

		intent = new Intent(_context, LayoutChooserView.class);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		intent.setAction(Intent.ACTION_MAIN);
		intent.putExtra("STR_INTENT_EXTRA_LAST_PUSH_MESSAGE_SITE_ID", cdmMessageData.getA());
		boolean fIsTeamChatMessage = isTeamChatMessage(cdmMessageData);
		intent.putExtra("STR_INTENT_EXTRA_LAST_PUSH_MESSAGE_IS_TEAM_CHAT_MESSAGE", fIsTeamChatMessage);
		
		// Dismissing the notification broadcasts to ClearNotificationCounterBroadcastReceiver,
		// which clears the stored message array.
		Intent deleteIntent = new Intent(_context, ClearNotificationCounterBroadcastReceiver.class);
		
		C2DMMessagesManager messagesManager = C2DMMessagesManager.getInstance(_context);
		
		DBOperations dbOperations = new DBOperations(_context);
		dbOperations.openDb();
		Settings settings = new Settings(dbOperations.getSettingsIdBySiteId(cdmMessageData.getA()));

		// This counts only the stored messages for this message's site. It decides between the
		// single-message layout and the "N new messages..." layout.
		int nNotificationCounter = messagesManager.getAllNotificationsWithSiteID(cdmMessageData.getA()).size();

		// For a single message, the first line (the sender) is looked up in the address book to
		// get a contact picture. For several messages the title becomes the count, for example "3
		// new messages...", and the ticker text moves to the second line.
		if (nNotificationCounter == 1) {
			if (TextUtils.isEmpty(csFirstLine) == false && csFirstLine.length() > 0) {
				bmContactPicture = StaticMethods.getPersonFromAddressBook(_context, csFirstLine.toString(), nPictrueMaxEdgeLengthInDip);
			} else {
				// bmContactPicture bleibt null
			}
		} else {
			if (strLastLanguage.equalsIgnoreCase("eng")) {
				csFirstLine = nNotificationCounter + " new messages...";
			} else {
				csFirstLine = nNotificationCounter + " neue Nachrichten...";
			}
			csSecondLine = strTickerText;
		}

		//BeforeHoneycomb
		if (Build.VERSION.SDK_INT < 11) {
			NotificationCompat.Builder notificationCompatbuilder = new NotificationCompat.Builder(_context);

			if (bmContactPicture == null) {
				notificationCompatbuilder.setSmallIcon(R.drawable.dfx12_bar);
			} else {
				notificationCompatbuilder.setLargeIcon(bmContactPicture);
				notificationCompatbuilder.setSmallIcon(R.drawable.dfx12_bar);
			}

			notificationCompatbuilder.setTicker(strTickerText);

			long lTimeStamp = 0;

			ArrayList<C2DMDataModel> alDataModels = messagesManager.getAllNotificationsSorted();

			if (alDataModels.size() > 0) {
				// The timestamp shown on the notification comes from the first entry of the sorted
				// stored list, or the current time if nothing is stored.
				lTimeStamp = alDataModels.get(0).getTimestampInLong();
			} else {
				lTimeStamp = System.currentTimeMillis();
			}

			notificationCompatbuilder.setWhen(lTimeStamp);
			notificationCompatbuilder.setContentTitle(csFirstLine);

			// Several messages show the server's alias as content text, or its IP when no alias is
			// set.
			if (nNotificationCounter > 1) {
				if( TextUtils.isEmpty(settings.alias) == false) {
					notificationCompatbuilder.setContentText(settings.alias);
				} else {
					notificationCompatbuilder.setContentText(settings.serverIp);
				}
			} else {
				notificationCompatbuilder.setContentText(csSecondLine);
			}

			// Using the settings id as request code with FLAG_UPDATE_CURRENT gives each server its
			// own PendingIntent. Each new message refreshes that intent's extras.
			contentIntent = PendingIntent.getActivity(_context, dbOperations.getSettingsIdBySiteId(cdmMessageData.getA()), intent, PendingIntent.FLAG_UPDATE_CURRENT);
			notificationCompatbuilder.setContentIntent(contentIntent);

			PendingIntent pendingIntent = PendingIntent.getBroadcast(_context, 0, deleteIntent, 0);
			notificationCompatbuilder.setDeleteIntent(pendingIntent);
			notificationCompatbuilder.setAutoCancel(true);

			Time t = new Time();
			t.setToNow();

			// Sound is suppressed if one was played less than 5 seconds ago. For example, with the
			// last sound at second 1000 and now 1003, the gap is 3, so the notification is silent.
			// The stored time is refreshed whenever the gap is at least 5, even when the caller
			// passed false.
			if (t.toMillis(true) / 1000 - StaticMethods.getLastNotificationSoundTimeInSeconds(_context) < 5) {
				 _fPlaySoundAndVibrate = false;
			} else {
				StaticMethods.setLastNotificationSoundTime(_context, (int) (t.toMillis(true) / 1000));
			}

			// A sound is attached only when the payload names one and sound is still allowed after
			// the 5-second check.
			if (TextUtils.isEmpty(cdmMessageData.getAps().getSound()) == false && _fPlaySoundAndVibrate) {
				notificationCompatbuilder
					.setSound(Uri.parse("android.resource://com.Renrivo.android.david/raw/" + getNotificationSoundData(cdmMessageData)));
			}

			notificationCompatbuilder.setLights(Color.BLUE, 300, 7000);
			notification = notificationCompatbuilder.getNotification();
		}

		//AfterHoneycomb
		else
		{
			Notification.Builder notificationCompatbuilder = null;
			
			notificationCompatbuilder = new Notification.Builder(_context);

			if (bmContactPicture == null) {
				notificationCompatbuilder.setSmallIcon(R.drawable.dfx12_bar);
			} else {
				notificationCompatbuilder.setLargeIcon(bmContactPicture);
				notificationCompatbuilder.setSmallIcon(R.drawable.dfx12_bar);
			}

			notificationCompatbuilder.setTicker(strTickerText);

			long lTimeStamp = 0;

			ArrayList<C2DMDataModel> alDataModels = messagesManager.getAllNotificationsSorted();

			if (alDataModels.size() > 0) {
				lTimeStamp = alDataModels.get(0).getTimestampInLong();
			} else {
				lTimeStamp = System.currentTimeMillis();
			}

			notificationCompatbuilder.setWhen(lTimeStamp);
			notificationCompatbuilder.setContentTitle(csFirstLine);
			// The post-Honeycomb path follows the same steps as the branch above, except that the
			// content text is always the second line.
			notificationCompatbuilder.setContentText(csSecondLine);

			contentIntent = PendingIntent.getActivity(_context, dbOperations.getSettingsIdBySiteId(cdmMessageData.getA()), intent, PendingIntent.FLAG_UPDATE_CURRENT);
			notificationCompatbuilder.setContentIntent(contentIntent);

			PendingIntent pendingIntent = PendingIntent.getBroadcast(_context, 0, deleteIntent, 0);
			notificationCompatbuilder.setDeleteIntent(pendingIntent);
			notificationCompatbuilder.setAutoCancel(true);

			Time t = new Time();
			t.setToNow();
			
			if ((t.toMillis(true) / 1000 - StaticMethods.getLastNotificationSoundTimeInSeconds(_context)) < 5) {
				_fPlaySoundAndVibrate = false;
			} else {
				StaticMethods.setLastNotificationSoundTime(_context, (int) (t.toMillis(true) / 1000));
			}
			
			if (TextUtils.isEmpty(cdmMessageData.getAps().getSound()) == false && _fPlaySoundAndVibrate) {
				notificationCompatbuilder
					.setSound(Uri.parse("android.resource://com.Renrivo.android.david/raw/" + getNotificationSoundData(cdmMessageData)));
			}
			
			notificationCompatbuilder.setLights(Color.BLUE, 300, 7000);
			
			notification = notificationCompatbuilder.getNotification();
			
			// On API 16 and up, the notification is rebuilt with BigTextStyle. Its build() result
			// replaces the notification created just above.
			if (Build.VERSION.SDK_INT > 15) {

				// The count and title are computed again here with the same rule as before the
				// version check.
				nNotificationCounter = messagesManager.getAllNotificationsWithSiteID(cdmMessageData.getA()).size();

				if (nNotificationCounter == 1) {
					if (TextUtils.isEmpty(csFirstLine) == false && csFirstLine.length() > 0) {
						bmContactPicture = StaticMethods.getPersonFromAddressBook(_context, csFirstLine.toString(), nPictrueMaxEdgeLengthInDip);
					} else {
						// bmContactPicture bleibt null
					}
				} else {
					if (strLastLanguage.equalsIgnoreCase("eng")) {
						csFirstLine = nNotificationCounter + " new messages...";
					} else {
						csFirstLine = nNotificationCounter + " neue Nachrichten...";
					}
				}

				// uses API level 16
				notificationCompatbuilder.setPriority(Notification.PRIORITY_HIGH);

				// The sender name split from the alert is used to fetch a contact picture for the
				// large icon.
				if (TextUtils.isEmpty(csUserName) == false && csUserName.length() > 0) {
					bmContactPicture = StaticMethods.getPersonFromAddressBook(_context, csUserName.toString(), nPictrueMaxEdgeLengthInDip);
					notificationCompatbuilder.setLargeIcon(bmContactPicture);
				}

				Notification.BigTextStyle notificationStyle = new Notification.BigTextStyle(notificationCompatbuilder);

				notificationStyle.setBigContentTitle(TextUtils.isEmpty(csUserName) ? csFirstLine : csUserName);

				// The expanded text is the message body, followed by a blank line and the server's
				// alias, or its IP when no alias is set.
				CharSequence csBigText = TextUtils.isEmpty(csRealMessage) ? csSecondLine : csRealMessage;
				if( TextUtils.isEmpty(settings.alias) == false) {
					notificationStyle.bigText(csBigText + "\n\n" + settings.alias);
				} else {
					notificationStyle.bigText(csBigText + "\n\n" + settings.serverIp);
				}
				
				// With several messages, the large icon is removed and two action buttons are
				// added. They broadcast the current message's timestamp, site id and id so that a
				// neighbouring message can be shown.
				if (nNotificationCounter > 1) {
					notificationCompatbuilder.setLargeIcon((Bitmap) null);
					notificationCompatbuilder.setSmallIcon(R.drawable.dfx12_bar);
					
					if( TextUtils.isEmpty(settings.alias) == false) {
						notificationCompatbuilder.setContentText(settings.alias);
					} else {
						notificationCompatbuilder.setContentText(settings.serverIp);
					}
					
					Intent nextMailIntent = new Intent(_context, ShowNextNotificationBroadcastReceiver.class);
					nextMailIntent.setAction("com.Renrivo.android.PENDING_ACTION");
					nextMailIntent.putExtra("INTENT_EXTRA_NOTIFICATION_TIMESTAMP", cdmMessageData.getTimestampInLong());
					nextMailIntent.putExtra("STR_INTENT_EXTRA_LAST_PUSH_MESSAGE_SITE_ID", cdmMessageData.getA());
					nextMailIntent.putExtra("INTENT_EXTRA_NOTIFICATION_ID", cdmMessageData.getId());
					PendingIntent pendingNextMailIntent = PendingIntent.getBroadcast(_context, dbOperations.getSettingsIdBySiteId(cdmMessageData.getA()), nextMailIntent, PendingIntent.FLAG_UPDATE_CURRENT);

					Intent prevMailIntent = new Intent(_context, ShowPreviousNotificationBroadcastReceiver.class);
					prevMailIntent.setAction("com.Renrivo.android.PENDING_ACTION");
					prevMailIntent.putExtra("INTENT_EXTRA_NOTIFICATION_TIMESTAMP", cdmMessageData.getTimestampInLong());
					prevMailIntent.putExtra("STR_INTENT_EXTRA_LAST_PUSH_MESSAGE_SITE_ID", cdmMessageData.getA());
					prevMailIntent.putExtra("INTENT_EXTRA_NOTIFICATION_ID", cdmMessageData.getId());
					PendingIntent pendingPrevMailIntent = PendingIntent.getBroadcast(_context, dbOperations.getSettingsIdBySiteId(cdmMessageData.getA()), prevMailIntent, PendingIntent.FLAG_UPDATE_CURRENT);

					notificationCompatbuilder.addAction(R.drawable.bttn_icon_arrowleft, "Vorige", pendingNextMailIntent);
					notificationCompatbuilder.addAction(R.drawable.bttn_icon_arrowright, "Nächste", pendingPrevMailIntent);

					C2DMMessagesManager c2dmMessageManager = C2DMMessagesManager.getInstance(_context);

					int nPosition = -1;
					
					ArrayList<C2DMDataModel> alDataModel = new ArrayList<C2DMDataModel>();
					alDataModel.addAll(c2dmMessageManager.getAllNotificationsSortedWithSiteId(cdmMessageData.getA()));

					// nPosition counts from the end of the site-sorted list. With 3 messages and a
					// match at i=0, it is 3, so the summary reads "3/3 new messages". If no
					// timestamp matches, nPosition stays -1 and only the total is shown.
					for (int i = 0; i < alDataModel.size(); i++) {
						if (alDataModel.get(i).getTimestampInLong() == cdmMessageData.getTimestampInLong()) {
							nPosition = alDataModel.size() - i;
						}
					}

					if (strLastLanguage.equalsIgnoreCase("eng")) {
						if (nPosition > 0) {
							notificationStyle.setSummaryText(nPosition + "/" + nNotificationCounter + " new messages");
						} else {
							notificationStyle.setSummaryText(nNotificationCounter + " new messages");
						}
					} else {
						if (nPosition > 0) {
							notificationStyle.setSummaryText(nPosition + "/" + nNotificationCounter + " neue Nachrichten");
						} else {
							notificationStyle.setSummaryText(nNotificationCounter + " neue Nachrichten");
						}
					}
				}

				notification = notificationStyle.build();
			}
		}

		notificationManager = (NotificationManager) _context.getSystemService(Context.NOTIFICATION_SERVICE);

		// The id is a fixed base plus the settings id, so each server has one notification slot.
		// For example, settings id 4 gives 1341, and a later message for the same server replaces
		// it.
		int nNotificationId = 1337 + (dbOperations.getSettingsIdBySiteId(cdmMessageData.getA()));
		notificationManager.notify(nNotificationId, notification);
	}

	@Override
	protected void dontUsePush(Context _context) {
		StaticMethodsLocal.dontUsePush(_context);
	}
	
	/** Zeigt die Push-Fehlermeldung in einer eigenen Activity an.
	 */ 
	@Override
	protected void showPushErrorMessage(Context _context, String _strErrorMessage) {
		Logger.enter();
		
		Intent intent = new Intent();
		intent.setClassName(_context, ShowPushErrorActivity.class.getName());
	
		intent.putExtra("IntentMessage", _strErrorMessage);
		// NEW_TASK lets the activity start from this context outside an Activity. SINGLE_TOP
		// reuses the error screen if it is already on top.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		
		final Intent finalIntent = intent;
		// The error activity is started from a separate thread, and any exception there is only
		// logged.
		Thread th = new Thread() {
			@Override
			public void run() {
				try {
					startActivity(finalIntent);
				} catch (Exception _e) {	
					Logger.e("Ausnahme 081_0004: C2DMBaseReceiver : ", _e);
				}	
			}
		};
		th.start();
	}

	@Override
	protected String getAccountMissingMessage() {
		// Returns null, so this receiver supplies no text for this case. The same holds for the
		// two methods below.
		return null;
	}

	@Override
	protected String getAuthenticationFailedMessage() {
		return null;
	}

	@Override
	protected String getTooManyRegistrationsMessage() {
		return null;
	}
	
	/** Checkt, ob es sich bei der übergebenen Nachricht um eine Chat Nachricht handelt.
	 * @param _json
	 * @return Wahr, wenn es eine Chat-Nachricht ist.
	 */
	private static boolean isTeamChatMessage(C2DMDataModel _json){
		Logger.enter();
		
		// A message counts as team chat only when both fields are exactly "0". A null field makes
		// TextUtils.equals return false.
		String strSenderId = _json.getB();
		String strChatType = _json.getC();
		
		if(	TextUtils.equals(strSenderId, "0") &&
			TextUtils.equals(strChatType, "0")){
			
			return true;
		}else
			return false;
	}
}
