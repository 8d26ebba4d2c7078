/*
 * Static helpers shared by the app's screens and services, grouped around a few jobs: app-wide
 * broadcasts sent through David.m_theApplicationContext, German or English dialogs, toasts and
 * list adapters, multipart form-data writers, relative-time and recurrence texts, and push
 * registration and chat-service start-up. Most methods read or write static state on David
 * (settings, tablet flag, drag status, scan flag) or persisted Preferences, so the application
 * context must be set before any broadcast, restart or version helper runs. The multipart writers
 * are called one per field, then the boundary-end writer; the size helpers must keep counting
 * exactly the bytes the writers emit.
 */
package com.Renrivo.android.Helpers;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.text.format.Time;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.Renrivo.android.C2DMLibrary.C2DMBaseReceiver;
import com.Renrivo.android.C2DMLibrary.C2DMessaging;
import com.Renrivo.android.Helpers.SlidingDrawerManager.eNewMessageTypes;
import com.Renrivo.android.JSONModel.C2DMDataModel;
import com.Renrivo.android.MessageDialog.MessageDialogActivity;
import com.Renrivo.android.OnAnythingListners.ISwitchAccountOCL;
import com.Renrivo.android.basis.ArchiveTreeItem;
import com.Renrivo.android.basis.Attachment;
import com.Renrivo.android.basis.Message;
import com.Renrivo.android.basis.Settings;
import com.Renrivo.android.basis.TRecurrenceRec;
import com.Renrivo.android.c2dm.C2DMMessagesManager;
import com.Renrivo.android.c2dm.C2DMReceiver;
import com.Renrivo.android.chat.ChatService;
import com.Renrivo.android.david.AddressView;
import com.Renrivo.android.david.David;
import com.Renrivo.android.david.LayoutChooserView;
import com.Renrivo.android.david.MessageStrings;
import com.Renrivo.android.david.NewMessageView;
import com.Renrivo.android.david.R;
import com.Renrivo.android.david.ScheduleEditView;
import com.Renrivo.android.david.TaskView;
import com.Renrivo.android.david.TeamChatUsersSelectionView;
import com.Renrivo.android.david.globals;
import com.Renrivo.android.david.globals.eActionModes;
import com.Renrivo.android.david.globals.eMessageActions;
import com.Renrivo.android.interfaces.ICallbackSnapShotUri;
import com.Renrivo.android.interfaces.IIsBackgroundDataEnabled;
import com.Renrivo.android.interfaces.IShowMessageAndFinish;
import com.Renrivo.android.interfaces.IStopNetworking;
import com.Renrivo.android.threads.TaskExecutor;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONArray;

/**
 * Holds no fields of its own; every piece of shared state it touches lives in David, Preferences,
 * the database helper or the objects passed in.
 */
public class StaticMethodsLocal {
	/**
	 * Builds a file name from the attachment number, the description with "cid:" removed and the
	 * long file name with spaces turned into underscores, then strips every character outside the
	 * allowed class. Example: number 3, description "cid:img 1" and long name "my pic.png" give
	 * "David_file_3_img 1_my_pic.png", and the filter removes the space, giving
	 * "David_file_3_img1_my_pic.png".
	 */
	public static String createAttachmentFileName(Attachment _attachment) {
		return ("David_file_" + _attachment.m_nAttachmentNo + "_" + _attachment.m_strAttachmentDescription.replace("cid:", "") + "_" + _attachment.m_strAttachmentLongFileName.replaceAll(" ", "_"))
				.replaceAll("[^A-Za-z0-9-._]", "").replaceAll(" ", "");
	}

	/**
	 * Gibt die an letzter Stelle uebergebene Ziffer als int zurueck. Es handelt
	 * sich dabei in der Regel lediglich um die ContactID.
	 * 
	 * @param _result
	 * @return
	 */
	public static int extractContactIDFromUri(Uri _result) {
		// Parses the last path segment as a decimal int, so a Uri ending in segment 42 yields 42;
		// a non-numeric or missing segment makes Integer.parseInt throw instead of returning a
		// default.
		return Integer.parseInt(_result.getLastPathSegment());
	}

	public static void setDragStatus(globals.eDragStati _eNewDragStatus, String _strCallingMethodForLogging) {
		// Logged at error level so that each drag-status change, with the name of the calling
		// method, is visible in the log whatever the log filter.
		Logger.e("Aufrufer: " + _strCallingMethodForLogging + " - Neuer DragStatus: " + _eNewDragStatus.name());
		// Writes the shared static that other views read to decide drag behaviour; there is no
		// synchronisation, so callers are expected to change it from one thread.
		David.m_eDragStatus = _eNewDragStatus;
	}

	/**
	 * Schaltet alle Accounts so, dass sie nicht mehr C2DM nutzen und schaltet
	 * C2DM dann endgueltig ab.
	 * 
	 * @param _context
	 */
	public static void dontUsePush(Context _context) {
		// The database is opened before use because the helper is freshly constructed here and is
		// not closed afterwards.
		DBOperations dbOperations = new DBOperations(_context);
		dbOperations.openDb();
		// Accounts are switched off first and the global push status is set to NO_PUSH second, so
		// a later usePush call sees both the accounts and the prefs agree that push is off.
		dbOperations.turnPushOffForAllAccounts();
		C2DMessaging.setC2DMStatusInPrefs(_context, C2DMBaseReceiver.eC2DMRegStati.NO_PUSH);
	}

	/**
	 * Returns the global Settings Object. If it is <b>null</b> a new
	 * <b>instance</b> is created. The caller needs to know that.
	 * 
	 * @return Returns the global Settings.
	 */
	public static Settings getGlobalSettings() {
		// Lazily creates the global Settings when none exist yet, so callers always get a non-null
		// object but may receive a default, unfilled instance.
		Logger.enter();
		if (David.m_settings == null) {
			Logger.w("Globale settings waren null.");
			David.m_settings = new Settings();
		}
		return David.m_settings;
	}

	/**
	 * Stellt sicher, dass die globalen Settings nicht null sind. In diesem Fall
	 * werden neue Settings angelegt. Darauf haben sich die globalen Settings
	 * dann mit _settings angeglichen. Die globalen Settings werden dann
	 * zurueckgegeben.
	 * 
	 * @param _settings
	 *            Settings, auf die die globalen Settings angeglichen werden
	 *            sollen.
	 * @return Die globalen Settings, nachdem sie auf _settings angeglichen
	 *         wurden.
	 */
	public static Settings setGlobalSettings(Settings _settings) {
		Logger.enter();
		// A missing global object is created with the -3 argument before being filled, so the
		// returned object is always the global instance, not the argument passed in.
		if (David.m_settings == null)
			David.m_settings = new Settings(-3);
		// Copies every value from _settings into the existing global object instead of replacing
		// the reference, so code already holding the global reference sees the new values.
		David.m_settings.fillCompletelyFromSettings(_settings);
		return David.m_settings;
	}

	public static void broadcastFolderListChanged(boolean _fSuccess, int _nErrorCode, int _nHttpResponseCode) {
		// Convenience overload that always asks receivers to reload the folder list.
		broadcastFolderListChanged(_fSuccess, _nErrorCode, _nHttpResponseCode, true);
	}
	
	public static void broadcastFolderListChanged(boolean _fSuccess, int _nErrorCode, int _nHttpResponseCode, boolean _fReloadFolderList) {
		// The extra keys and the action string form the contract with the receivers; renaming a
		// key here without changing the receiver silently loses that value.
		final Intent intent = new Intent();
		intent.putExtra("Success", _fSuccess);
		intent.putExtra("_nErrorCode", _nErrorCode);
		intent.putExtra("_nHttpResponseCode", _nHttpResponseCode);
		intent.putExtra("_fReloadFolderList", _fReloadFolderList);
		intent.setAction("com.Renrivo.android.david.BroadcastMessages.BM_FOLDER_LIST_CHANGED");
		David.m_theApplicationContext.sendBroadcast(intent);
	}

	/**
	 * Carries success, error code, HTTP response code and the archive path whose message list
	 * changed; receivers filter on the path.
	 */
	public static void broadcastArchiveMessagesListChanged(boolean _fSuccess, int _nErrorCode, int _nHttpResponseCode, String _strFromPath) {
		Logger.enter();
		final Intent intent = new Intent();
		intent.putExtra("Success", _fSuccess);
		intent.putExtra("_nErrorCode", _nErrorCode);
		intent.putExtra("_nHttpResponseCode", _nHttpResponseCode);
		intent.putExtra("_strFromPath", _strFromPath);
		intent.setAction("com.Renrivo.android.david.BroadcastMessages.BM_ARCHIVE_MESSAGES_LIST_CHANGED");
		David.m_theApplicationContext.sendBroadcast(intent);
	}

	/**
	 * Convenience overload that never asks for an unread-count increase.
	 */
	public static void broadcastArchiveContentChanged(String _strArchiveFromPath, boolean _fDecreaseTotalCount, boolean _fDecreaseUnreadCount) {
		broadcastArchiveContentChanged(_strArchiveFromPath, _fDecreaseTotalCount, _fDecreaseUnreadCount, false);
	}

	public static void broadcastArchiveContentChanged(String _strArchiveFromPath, boolean _fDecreaseTotalCount, boolean _fDecreaseUnreadCount, boolean _fIncreaseUnreadCount) {
		Logger.enter();
		// Raising and lowering the unread count at once is only logged; the broadcast is still
		// sent with both flags set, and receivers decide what to do.
		if (_fDecreaseUnreadCount && _fIncreaseUnreadCount)
			Logger.e("Hoch und herunterzaehlen gleichzeitig? Schwachsinn!!!");
		final Intent intent = new Intent();
		intent.putExtra("_strArchiveFromPath", _strArchiveFromPath);
		intent.putExtra("_fDecreaseTotalCount", _fDecreaseTotalCount);
		intent.putExtra("_fDecreaseUnreadCount", _fDecreaseUnreadCount);
		intent.putExtra("_fIncreaseUnreadCount", _fIncreaseUnreadCount);
		intent.setAction("com.Renrivo.android.david.BroadcastMessages.BM_ARCHIVE_CONTENT_CHANGED");
		David.m_theApplicationContext.sendBroadcast(intent);
	}

	/**
	 * The Long is unboxed into a primitive extra, so the id passed in must not be null.
	 */
	public static void broadcastUpdateArchiveMessageCountFromDB(Long _lArchiveId, String _strFromPath) {
		Logger.enter();
		final Intent intent = new Intent();
		intent.putExtra("_strFromPath", _strFromPath);
		intent.putExtra("_lArchiveId", _lArchiveId.longValue());
		intent.setAction("com.Renrivo.android.david.BroadcastMessages.BM_UPDATE_ARCHIVE_FROM_DB");
		David.m_theApplicationContext.sendBroadcast(intent);
	}

	/**
	 * Sends an action with no extras; every registered list view receiver is expected to refresh
	 * itself on it.
	 */
	public static void broadcastUpdateListViews() {
		Logger.enter();
		final Intent intent = new Intent();
		intent.setAction("com.Renrivo.android.david.BroadcastMessages.BM_UPDATE_ALL_LIST_VIEWS");
		David.m_theApplicationContext.sendBroadcast(intent);
	}

	/**
	 * Sends an action with no extras asking any audio playback receiver to stop.
	 */
	public static void broadcastStopAudio() {
		Logger.enter();
		final Intent intent = new Intent();
		intent.setAction("com.Renrivo.android.david.BroadcastMessages.BM_STOP_AUDIO");
		David.m_theApplicationContext.sendBroadcast(intent);
	}

	/**
	 * Setzt das Padding eines Buttons so, dass es den Standard links und rechts
	 * und oben und unten 0 entspricht.
	 * 
	 * @param _bttn
	 *            Der Button.
	 */
	public static void setLeftRightButtonPadding(Button _bttn) {
		// Uses the app-wide horizontal padding from David on both sides and zero above and below.
		setLeftRightButtonPadding(_bttn, David.m_nLeftRightButtonPadding, 0, David.m_nLeftRightButtonPadding, 0);
	}

	/**
	 * Fuehrt <b>_bttn</b>.setPadding(_nLeft, _nTop, _nRight, _nBottom)
	 * durch.
	 * 
	 * @param _bttn
	 *            Der Button.
	 * @param _nLeft
	 * @param _nTop
	 * @param _nRight
	 * @param _nBottom
	 */
	public static void setLeftRightButtonPadding(Button _bttn, int _nLeft, int _nTop, int _nRight, int _nBottom) {
		_bttn.setPadding(_nLeft, _nTop, _nRight, _nBottom);
	}

	/**
	 * Ends the splash screen; progress and increment values are ignored in this case.
	 */
	public static void broadcastSplashScreenEnd(boolean _fShowFadeOutAnimation) {
		broadcastSplashScreen(true, _fShowFadeOutAnimation, false, 0);
	}

	/**
	 * Sets the progress to an absolute value without ending the splash screen.
	 */
	public static void broadcastSplashScreenUpdateProgress(int _nNewProgress) {
		broadcastSplashScreen(false, false, false, _nNewProgress);
	}

	/**
	 * Asks receivers to advance the progress by their own step; the absolute value sent is 0 and
	 * is not meant to be used.
	 */
	public static void broadcastSplashScreenIncrementProgress() {
		broadcastSplashScreen(false, false, true, 0);
	}

	/**
	 * Common sender behind the splash helpers; the receiver reads all four extras and decides
	 * between ending, incrementing or setting progress from the flags.
	 */
	public static void broadcastSplashScreen(boolean _fEndSplashScreen, boolean _fShowFadeOutAnimation, boolean _fIncrementProgress, int _nNewProgress) {
		Logger.enter();
		Logger.i("EndSplashScreen: " + _fEndSplashScreen + "; fShowFadeOutAnimation: " + _fShowFadeOutAnimation + "; fIncrementProgress: " + _fIncrementProgress + "; nNewProgress: " + _nNewProgress);
		final Intent intent = new Intent();
		intent.putExtra("_fEndSplashScreen", _fEndSplashScreen);
		intent.putExtra("_fShowFadeOutAnimation", _fShowFadeOutAnimation);
		intent.putExtra("_fIncrementProgress", _fIncrementProgress);
		intent.putExtra("_nNewProgress", _nNewProgress);
		intent.setAction("com.Renrivo.android.david.BroadcastMessages.BM_SPLASH_SCREEN");
		David.m_theApplicationContext.sendBroadcast(intent);
	}

	/**
	 * Signals that the splash screen has come up, separate from the progress and end messages.
	 */
	public static void broadcastSplashScreenStarted() {
		Logger.enter();
		final Intent intent = new Intent();
		intent.setAction("com.Renrivo.android.david.BroadcastMessages.BM_SPLASH_SCREEN_STARTED");
		David.m_theApplicationContext.sendBroadcast(intent);
	}

	public static void broadcastSplashScreenEnd(Handler _handler) {
		// Without a handler the splash screen is ended at once with the fade-out animation.
		if (_handler == null)
			broadcastSplashScreenEnd(true);
		else {
			// With a handler, progress is first set to 100 and the end message follows 200 ms
			// later on that handler's thread, giving the full bar time to be drawn.
			broadcastSplashScreenUpdateProgress(100);
			_handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					broadcastSplashScreenEnd(true);
				}
			}, 200);
		}
	}

	/**
	 * Sent once the splash screen has finished, as distinct from the request to end it.
	 */
	public static void broadcastSplashScreenIsDone() {
		Logger.enter();
		final Intent intent = new Intent();
		intent.setAction("com.Renrivo.android.david.BroadcastMessages.BM_SPLASH_SCREEN_IS_DONE");
		David.m_theApplicationContext.sendBroadcast(intent);
	}

	/**
	 * Builds the short age text for a message in the list: empty under one minute, minutes or
	 * hours under a day, "yesterday" for yesterday's calendar day, otherwise the date. German uses
	 * a "vor" prefix, English an " ago" suffix.
	 */
	public static String getStatusTime(Message _message, boolean _showAsFeed, boolean _fInGerman, boolean _fIsTablet) {
		String strPrefix;
		String strPostfix;
		String strYesterday;
		String strDayShortcut;
		Time tStatusTime = null;
		String strStatusTime;

		// Messages of doctype 6 never show a status time.
		if (_message.tMinSRValues.getDoctype() == 6)
			strStatusTime = "";
		else {
			if (_fInGerman) {
				strPrefix = "vor ";
				strPostfix = "";
				strYesterday = "Gestern um ";
				strDayShortcut = " T";
			} else {
				strPrefix = "";
				strPostfix = " ago";
				strYesterday = "yesterday at ";
				strDayShortcut = " d";
			}

			// Both times are reduced to whole seconds so their difference can be compared with
			// fixed second counts.
			Time tNow = new Time();
			tNow.setToNow();
			long lNowInSeconds = tNow.toMillis(true) / 1000;
			long lUTCStatusTime = 0;
			// Feed view uses the message's own status time; the normal view uses the status time
			// from tMinSRValues.
			if (_showAsFeed) {
				tStatusTime = StaticMethods.convertServerTimeToUTC(_message.statusTime);
				lUTCStatusTime = tStatusTime.toMillis(true) / 1000;
			} else {
				tStatusTime = StaticMethods.convertServerTimeToUTC(_message.tMinSRValues.StatusTime);
				lUTCStatusTime = tStatusTime.toMillis(true) / 1000;
			}
			long lDiffInSeconds = 0;
			Time tLastMidnight = new Time();
			long lLastMidnightInSeconds = 0;
			long lPreLastMidnightInSeconds = 0;

			// Midnight of the current day is built by zeroing the time fields of now; normalize
			// recomputes the remaining fields before the value is read.
			tLastMidnight.setToNow();
			tLastMidnight.hour = 0;
			tLastMidnight.minute = 0;
			tLastMidnight.second = 0;

			tLastMidnight.normalize(true);
			lLastMidnightInSeconds = tLastMidnight.toMillis(true) / 1000;
			// Stepping monthDay back by one and normalizing yields the previous midnight, also
			// across month and year boundaries, since normalize rolls day 0 back into the previous
			// month.
			tLastMidnight.monthDay--;
			tLastMidnight.normalize(true);
			lPreLastMidnightInSeconds = tLastMidnight.toMillis(true) / 1000;

			// A status time in the future gives a negative difference, which falls into the first
			// case and shows no text.
			lDiffInSeconds = lNowInSeconds - lUTCStatusTime;
			// Worked cases: 45 s gives an empty text, 600 s gives "10 m", 7200 s gives "2 h", each
			// with the language prefix or suffix.
			if (lDiffInSeconds < 60) {
				strStatusTime = "";
			} else if (lDiffInSeconds < 86400) {
				// In the minute case the cast applies before the division, so the result is still
				// whole minutes; in the hour case integer division truncates, so 7199 s shows "1
				// h".
				if (lDiffInSeconds < 3600)
					strStatusTime = strPrefix + (int) lDiffInSeconds / 60 + " m" + strPostfix;
				else
					strStatusTime = strPrefix + lDiffInSeconds / 3600 + " h" + strPostfix;
			} else if (lUTCStatusTime > lPreLastMidnightInSeconds && lUTCStatusTime < lLastMidnightInSeconds) {
				// Only reached when at least a day has passed and the status time falls between
				// the previous and the last midnight; tablets show "yesterday at HH:MM", phones
				// show "1 d" with the language prefix or suffix.
				if (_fIsTablet) {
					strStatusTime = strYesterday + tStatusTime.format("%H:%M");
				} else {
					strStatusTime = strPrefix + "1" + strDayShortcut + strPostfix;
				}
			} else {
				// Everything older than yesterday is shown as day.month.year, for example
				// 05.03.2014.
				strStatusTime = tStatusTime.format("%d.%m.%Y");
			}
		}
		return strStatusTime;
	}

	public static boolean isServerTooOldForChat(Settings _settings) {
		// Defaults to "too old", so a null settings object is treated like an old server.
		boolean fIsServertooOldForChat = true;
		Logger.enter();
		if (_settings == null) {
			// The server must report an internal version of at least 752 for chat to be allowed;
			// 751 gives true, 752 gives false.
			Logger.e("ubergebene Settings waren null!!!");
		} else if (_settings.VIntern < 752) {
			Logger.e("Der Server ist zu alt fuer Chat! Server-Version: " + (int) _settings.VIntern);
		} else {
			fIsServertooOldForChat = false;
		}
		return fIsServertooOldForChat;
	}

	@SuppressLint("SimpleDateFormat")
	public static void setFormatedTimeValue(String _strLanguage, long _timevalue, TextView _tvTime) {
		// Formats a millisecond timestamp as "HH:mm today", "HH:mm yesterday" or "HH:mm
		// dd.MM.yyyy" and writes it into the TextView; German words are used for every language
		// other than "eng".
		Logger.enter();
		String strTimeFormated = null;
		Calendar cal = Calendar.getInstance(Locale.getDefault());
		cal.setTimeInMillis(_timevalue);
		Calendar calNow = Calendar.getInstance(Locale.getDefault());
		// The comparison uses the device's current time and default locale, so the result depends
		// on when the method is called.
		byte calCompareResult = StaticMethodsLocal.checkAgeOfCals(calNow, cal);

		// Any other code than 0, 1 or 2 leaves the text null; checkAgeOfCals only returns these
		// three.
		switch (calCompareResult) {
		case 2:// anderer Tag
			SimpleDateFormat formatter = new SimpleDateFormat("HH:mm dd.MM.yyyy");
			strTimeFormated = formatter.format(cal.getTime());
			break;
		case 0:// gestern
			formatter = new SimpleDateFormat("HH:mm");
			if ("eng".equalsIgnoreCase(_strLanguage))
				strTimeFormated = formatter.format(cal.getTime()) + " " + "yesterday";
			else
				strTimeFormated = formatter.format(cal.getTime()) + " " + "gestern";
			break;
		case 1:// heute
			formatter = new SimpleDateFormat("HH:mm");
			if ("eng".equalsIgnoreCase(_strLanguage))
				strTimeFormated = formatter.format(cal.getTime()) + " " + "today";
			else
				strTimeFormated = formatter.format(cal.getTime()) + " " + "heute";
			break;
		default:
			break;
		}
		// The TextView must not be null; the text is set on the calling thread, which therefore
		// has to be the UI thread.
		_tvTime.setText(strTimeFormated);
	}

	/**
	 * Vergleicht zwei Kalender-Zeitpunkte.
	 * 
	 * @return 1 fuer heute, 0 fuer gestern, 2 fuer einen anderen Tag.
	 */
	public static byte checkAgeOfCals(Calendar _calNow, Calendar _CalToCheck) {
		Logger.enter();
		// Starts from "other day" and only upgrades when day of year and year match.
		byte result = 2;

		// Today means same day of year and same year; yesterday means the day of year is one lower
		// in the same year. Example: now is day 100 of a year, check is day 99 of that year,
		// result 0.
		if (_calNow.get(Calendar.DAY_OF_YEAR) == _CalToCheck.get(Calendar.DAY_OF_YEAR) && _calNow.get(Calendar.YEAR) == _CalToCheck.get(Calendar.YEAR))
			result = 1;
		else if (_calNow.get(Calendar.DAY_OF_YEAR) - 1 == _CalToCheck.get(Calendar.DAY_OF_YEAR) && _calNow.get(Calendar.YEAR) == _CalToCheck.get(Calendar.YEAR))
			result = 0;
		return result;
	}

	/**
	 * Liefert 7 Zeitraeume fuer die Woche (Montag - Sonntag), in der
	 * _lActualTimeInSeconds liegt, in der Struktur:<br>
	 * [7][2] mit [Tag][0] = Start und [Tag][1] = Ende, jeweils in Sekunden.
	 * 
	 * @param _lActualTimeInSeconds
	 * 
	 * @return
	 */
	public static long[][] createTimesArray(Time _lActualTimeInSeconds) {
		Logger.enter();
		// Works on a copy of the given Time, so the caller's object is not changed by the Monday
		// search.
		Time tLocalTimeDayStart = new Time(_lActualTimeInSeconds);
		Time tLocalTimeDayEnd = new Time();
		long lLocalTimeDayStart;
		long lLocalTimeDayEnd;
		// The week starts on the Monday on or before the given time, and the day-end helper gives
		// the end of that Monday.
		tLocalTimeDayStart = StaticMethods.getPreceedingMonday(tLocalTimeDayStart, true);
		tLocalTimeDayEnd = StaticMethods.getDayEnd(tLocalTimeDayStart);
		lLocalTimeDayEnd = tLocalTimeDayEnd.toMillis(true) / 1000;
		// The first start is derived from the Monday's end: end minus 86400 seconds plus 60.
		// Example: an end of 1000000 gives a start of 913660.
		lLocalTimeDayStart = lLocalTimeDayEnd - 86400 + 60;
		final long[][] aalLocalTimeValues = new long[7][2];
		// Fills exactly seven [start, end] pairs, Monday to Sunday; the loop has no condition and
		// stops through the check on index 6.
		for (int i = 0;; i++) {
			aalLocalTimeValues[i][0] = lLocalTimeDayStart;
			aalLocalTimeValues[i][1] = lLocalTimeDayEnd;
			// The break comes before the advance, so the end is moved forward only six times and
			// the array is never indexed past 6.
			if (i == 6)
				break;
			// Advancing by monthDay and normalizing steps one calendar day, so month ends roll
			// over; each later start is then taken as that end minus 86400 seconds.
			tLocalTimeDayEnd.monthDay++;
			tLocalTimeDayEnd.normalize(true);
			lLocalTimeDayEnd = (tLocalTimeDayEnd.toMillis(true) / 1000);
			lLocalTimeDayStart = lLocalTimeDayEnd - 86400;
		}
		Logger.i("Done createTimesArray");
		return aalLocalTimeValues;
	}

	/**
	 * <li>-----4875627379264D61726B7573
	 * <li>Content-Disposition: form-data; name="mail"
	 * 
	 * @param baos
	 * @param _strMessage
	 * @throws IOException
	 */
	public static void writeMultiPartMailPartToOutputStream(ByteArrayOutputStream baos, String _strMessage) throws IOException {
		// Writes a text part whose field name is always "mail".
		Logger.enter();
		writeMultiPartTextToOutputStream(baos, "mail", _strMessage);
	}

	/**
	 * <li>-----4875627379264D61726B7573
	 * <li>Content-Disposition: form-data; name="_strCommand"
	 * <li>_strText
	 * 
	 * @param _baos
	 * @param _strCommand
	 * @throws IOException
	 */
	public static void writeMultiPartTextToOutputStream(ByteArrayOutputStream _baos, String _strCommand, String _strText) throws IOException {
		// A null text is sent as an empty field instead of failing, so the part is still present
		// in the body.
		if (_strText == null)
			_strText = "";
		// Converts the text with the Windows encoding helper and then calls the byte[] overload,
		// which writes boundary, header, blank line, bytes and trailing CRLF.
		writeMultiPartTextToOutputStream(_baos, _strCommand, StaticMethods.getWindowsEncodedString(_strText));
	}

	/**
	 * Writes only the boundary and a header naming the field and a file called <command>.dat,
	 * ending with the blank line; the caller must write the content and the closing CRLF itself.
	 */
	public static void writeMultiPartCommandPartToOutputStream(ByteArrayOutputStream _baos, String _strCommand) throws IOException {
		Logger.enter();

		// Header strings are converted with the platform default charset, which gives the same
		// bytes as ASCII for these fixed texts; a field name outside ASCII depends on that
		// charset.
		_baos.write("-----4875627379264D61726B7573".getBytes());
		_baos.write("\r\n".getBytes());
		_baos.write("Content-Disposition: form-data; name=\"".getBytes());
		_baos.write(_strCommand.getBytes());
		_baos.write("\"; filename=\"".getBytes());
		_baos.write((_strCommand + ".dat\"").getBytes());
		_baos.write("\r\n\r\n".getBytes());
	}

	/**
	 * <li>-----4875627379264D61726B7573
	 * <li>Content-Disposition: form-data; name="_strCommand"
	 * <li>_baText
	 * 
	 * @param _baos
	 * @param _strCommand
	 * @throws IOException
	 */
	public static void writeMultiPartTextToOutputStream(ByteArrayOutputStream _baos, String _strCommand, byte[] _baText) throws IOException {
		// Writes boundary line, Content-Disposition header with the field name, blank line, the
		// raw bytes and a trailing CRLF; a null array still produces the part with empty content.
		Logger.enter();

		_baos.write("-----4875627379264D61726B7573".getBytes());
		_baos.write("\r\n".getBytes());
		_baos.write("Content-Disposition: form-data; name=\"".getBytes());
		_baos.write(_strCommand.getBytes());
		_baos.write("\"".getBytes());
		_baos.write("\r\n\r\n".getBytes());
		if (_baText != null)
			_baos.write(_baText);
		_baos.write("\r\n".getBytes());
	}

	/**
	 * Schreibt die Daten (_baData) an das Ende der Outputstream
	 * (_baos).<br>
	 * <li>-----4875627379264D61726B7573
	 * <li>Content-Disposition: form-data; name="_strDataType";
	 * filename="_strFileName"
	 * 
	 * @param _baos
	 * @param _strDataType
	 * @param _strFileName
	 * @param _baData
	 * @throws IOException
	 */
	public static void writeMultiPartDataToOutputStream(ByteArrayOutputStream _baos, String _strDataType, String _strFileName, byte[] _baData) throws IOException {
		// Same layout as the text part, with a filename attribute added; only the last path
		// component of the given name goes into the header.
		Logger.enter();

		_baos.write("-----4875627379264D61726B7573".getBytes());
		_baos.write("\r\n".getBytes());
		_baos.write("Content-Disposition: form-data; name=\"".getBytes());
		_baos.write(_strDataType.getBytes());
		_baos.write("\"; filename=\"".getBytes());
		// Stripping the path here and in getMultiPartDataSize keeps the header written and the
		// size computed identical.
		String strFileName = StaticMethods.getLastPathComponent(_strFileName);
		_baos.write(strFileName.getBytes());
		_baos.write("\"".getBytes());
		_baos.write("\r\n\r\n".getBytes());
		if (_baData != null)
			_baos.write(_baData);
		_baos.write("\r\n".getBytes());
	}

	/**
	 * Berechnet die Laenge, die ohne die eigentlichen Daten hinzukommt, sobald
	 * an die OutputStream die Daten geschrieben werden.<br>
	 * <li>-----4875627379264D61726B7573
	 * <li>Content-Disposition: form-data; name="_strDataType";
	 * filename="_strFileName"
	 * 
	 * @param _strDataType
	 * @param _strFileName
	 * @return
	 * @throws IOException
	 */
	public static int getMultiPartDataSize(String _strDataType, String _strFileName) throws IOException {
		// Returns the byte count a data part adds around its payload, so a caller can add the
		// payload length to get the full part size; it must stay in step with
		// writeMultiPartDataToOutputStream line by line.
		Logger.enter();
		int nDataSize = 0;

		nDataSize += "-----4875627379264D61726B7573".getBytes().length;
		nDataSize += "\r\n".getBytes().length;
		nDataSize += "Content-Disposition: form-data; name=\"".getBytes().length;
		nDataSize += _strDataType.getBytes().length;
		nDataSize += "\"; filename=\"".getBytes().length;
		String strFileName = StaticMethods.getLastPathComponent(_strFileName);
		nDataSize += strFileName.getBytes().length;
		nDataSize += "\"".getBytes().length;
		nDataSize += "\r\n\r\n".getBytes().length;
		// Counts the trailing CRLF that the writer puts after the payload, even though no payload
		// bytes are counted.
		nDataSize += "\r\n".getBytes().length;

		return nDataSize;
	}

	/**
	 * -----4875627379264D61726B7573--
	 * 
	 * @param _out
	 * @throws IOException
	 */
	public static void writeMultiPartBoundaryEndToOutputStream(ByteArrayOutputStream _out) throws IOException {
		Logger.enter();
		// The closing boundary is the boundary line followed by two dashes and a CRLF; it must be
		// written once, after the last part.
		_out.write("-----4875627379264D61726B7573--".getBytes());
		_out.write("\r\n".getBytes());
	}

	/**
	 * -----4875627379264D61726B7573--
	 * 
	 * @param _out
	 * @throws IOException
	 */
	public static void writeMultiPartBoundaryEndToOutputStream(OutputStream _out) throws IOException {
		Logger.enter();
		// Same closing boundary for any OutputStream, used when the body is streamed directly
		// instead of collected in memory.
		_out.write("-----4875627379264D61726B7573--".getBytes());
		_out.write("\r\n".getBytes());
	}

	/**
	 * Returns the byte length written by either closing-boundary writer, again counted with
	 * getBytes so it matches them exactly.
	 */
	public static int getMultiPartBoundaryEndSize() {
		Logger.enter();
		int nDataSize = 0;
		nDataSize += "-----4875627379264D61726B7573--".getBytes().length;
		nDataSize += "\r\n".getBytes().length;
		return nDataSize;
	}

	public static void showAbandonDataDialog(Activity _activity, Handler _handler, DialogInterface.OnClickListener _oclAbandonData) {
		Logger.enter();
		String strTitle;
		String strYes;
		String strNo;
		// German is used when no global settings exist yet, so the default language of these
		// dialogs is German.
		if (David.m_settings == null || David.m_settings.isGerman()) {
			strTitle = "Wollen Sie die \u00c4nderungen verwerfen?";
			strYes = "Ja";
			strNo = "Nein";
		} else {
			strTitle = "Would you like to abandon your changes?";
			strYes = "Yes";
			strNo = "No";
		}
		// Two buttons; only the yes button gets a listener, the no button closes the dialog
		// without a callback.
		StaticMethods.showAlert(_activity, _handler, android.R.drawable.ic_dialog_alert, strTitle, null, 2, strYes, strNo, null, _oclAbandonData, null, null);
	}

	public static void showCameraOrGallery(Activity _activity, Handler _handler, DialogInterface.OnClickListener _oclChoosePhoto, DialogInterface.OnClickListener _oclChooseGallery) {
		Logger.enter();
		String strTitle;
		String strCamera;
		String strGallery;
		if (David.m_settings == null || David.m_settings.isGerman()) {
			strTitle = "Wollen Sie ein neues Foto erstellen oder aus den Fotoalben ausw\u00e4hlen?";
			strCamera = "Foto aufnehmen";
			strGallery = "Fotoalben";
		} else {
			strTitle = "Do you want to take a new Photo or do you want to pick on from the gallery?";
			strCamera = "New Photo";
			strGallery = "Gallery";
		}
		// The question goes into the message slot with no title or icon; the camera listener is
		// bound to the first button, the gallery listener to the second.
		StaticMethods.showAlert(_activity, _handler, 0, null, strTitle, 2, strCamera, strGallery, null, _oclChoosePhoto, _oclChooseGallery, null, true);
	}

	public static void showLoadAnotherPhoto(Activity _activity, Handler _handler, DialogInterface.OnClickListener _oclYes, DialogInterface.OnClickListener _oclNo) {
		Logger.enter();
		String strTitle;
		String strYes;
		String strNo;
		if (David.m_settings == null || David.m_settings.isGerman()) {
			strTitle = "Weiteren Scan hinzuf\u00fcgen?";
			strYes = "Ja";
			strNo = "Nein";
		} else {
			strTitle = "Do want to choose another Photo?";
			strYes = "Yes";
			strNo = "No";
		}
		// The yes and no listeners are both passed, so the caller can react to either answer.
		StaticMethods.showAlert(_activity, _handler, 0, null, strTitle, 2, strYes, strNo, null, _oclYes, _oclNo, null, true);
	}

	/**
	 * Builds its own dialog instead of using the shared alert helper, and returns it so the caller
	 * can dismiss it once sending has finished.
	 */
	public static AlertDialog showScanSendingInProcess(Activity _activity, Handler _handler, int _iCounter) {
		Logger.enter();
		String strTitle, strOK;
		if (David.m_settings == null || David.m_settings.isGerman()) {
			strTitle = "Ausgew\u00e4hlt";
			// More than one photo switches the wording to plural; zero or one uses the singular.
			if (_iCounter > 1)
				strTitle += "e Fotos werden";
			else
				strTitle += "es Foto wird";
			strTitle += " versendet...";
			strOK = "Ok";
		} else {
			strTitle = "Sending ";
			if (_iCounter > 1)
				strTitle += "Photos...";
			else
				strTitle += "Photo...";
			strOK = "Ok";
		}
		DialogInterface.OnClickListener _oclOK = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		};

		AlertDialog finalad = null;
		// Without an activity no dialog can be built, so null is returned before any builder is
		// created.
		if (_activity == null) {
			Logger.e("_parentActivity darf nicht null sein!");
			return null;
		}
		if (strTitle != null)
			strTitle = strTitle.trim();
		if (strOK != null)
			strOK = strOK.trim();
		// The text is set as the dialog message rather than the title; an empty text leaves the
		// dialog without a message.
		AlertDialog.Builder adb = new AlertDialog.Builder(_activity);
		if (!TextUtils.isEmpty(strTitle))
			adb.setMessage(strTitle);
		adb.setCancelable(true);
		AlertDialog ad = adb.create();
		// The OK button only dismisses the dialog; it has no other effect.
		ad.setButton(strOK, _oclOK);
		finalad = ad;
		try {
			final AlertDialog dialog = finalad;
			// Showing is posted to the handler so it happens on the handler's thread; if posting
			// throws, including on a null handler, the stack trace is printed and null is returned
			// instead of the dialog.
			_handler.post(new Runnable() {
				@Override
				public void run() {
					dialog.show();
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
			finalad = null;
		}

		return finalad;
	}

	public static void showScanIsSend(Activity _activity, Handler _handler, DialogInterface.OnClickListener _oclOK) {
		Logger.enter();
		String strTitle, strOK;
		if (David.m_settings == null || David.m_settings.isGerman()) {
			strTitle = "Scan wurde verschickt.";
			strOK = "Ok";
		} else {
			strTitle = "Scan were send.";
			strOK = "Ok";
		}
		// One-button dialog; the caller's listener runs when OK is pressed.
		StaticMethods.showAlert(_activity, _handler, 0, null, strTitle, 1, strOK, null, null, _oclOK, null, null, true);
	}

	public static void showScanNotReady(Activity _activity, Handler _handler, DialogInterface.OnClickListener _oclOK) {
		Logger.enter();
		String strTitle, strOK;
		if (David.m_settings == null || David.m_settings.isGerman()) {
			strTitle = "Es wird noch ein Scan verschickt, bitte warten.";
			strOK = "Ok";
		} else {
			strTitle = "There is a Scan in sending process, please wait.";
			strOK = "Ok";
		}
		StaticMethods.showAlert(_activity, _handler, 0, null, strTitle, 1, strOK, null, null, _oclOK, null, null, true);
	}

	public static void showScanFailure(Activity _activity, Handler _handler, DialogInterface.OnClickListener _oclOK) {
		Logger.enter();
		String strTitle, strOK;
		if (David.m_settings == null || David.m_settings.isGerman()) {
			strTitle = "Scan konnte nicht verschickt werden.";
			strOK = "Ok";
		} else {
			strTitle = "Couldn't send Scan.";
			strOK = "Ok";
		}
		StaticMethods.showAlert(_activity, _handler, 0, null, strTitle, 1, strOK, null, null, _oclOK, null, null, true);
	}

	/**
	 * Setzt bei Verwendung eines neueren OS (siehe
	 * David.BTTN_CHECK_HOLO_LIGHT_RESOURCE_ID) in der globalen Variable ein
	 * Icon statt das Standard-Icon fuer CheckBoxen zu verwenden. Ist das OS zu
	 * alt wird hingegen nichts getan. Gleichermassen wird die Veraenderung,
	 * nachdem ein neues Icon gesetzt wurde nicht aufgehoben, wenn
	 * David.BTTN_CHECK_HOLO_LIGHT_RESOURCE_ID == 0 ist.
	 * 
	 * @param _cb
	 *            Die CheckBox.
	 */
	public static void setCheckboxTheme(CheckBox _cb) {
		// A resource id of 0 means no replacement drawable is configured, and the checkbox keeps
		// its current drawable.
		if (David.BTTN_CHECK_HOLO_LIGHT_RESOURCE_ID != 0)
			_cb.setButtonDrawable(David.BTTN_CHECK_HOLO_LIGHT_RESOURCE_ID);
	}

	/**
	 * Setzt bei Verwendung eines neueren OS (siehe
	 * David.BTTN_RADIO_HOLO_LIGHT_RESOURCE_ID) in der globalen Variable ein
	 * Icon statt das Standard-Icon fuer RadioButton zu verwenden. Ist das OS zu
	 * alt wird hingegen nichts getan. Gleichermassen wird die Veraenderung,
	 * nachdem ein neues Icon gesetzt wurde nicht aufgehoben, wenn
	 * David.BTTN_RADIO_HOLO_LIGHT_RESOURCE_ID == 0 ist.
	 * 
	 * @param _rb
	 *            Der RadioButton.
	 */
	public static void setRadioButtonTheme(RadioButton _rb) {
		// Same rule for radio buttons: the drawable is only replaced for a non-zero resource id.
		if (David.BTTN_RADIO_HOLO_LIGHT_RESOURCE_ID != 0)
			_rb.setButtonDrawable(David.BTTN_RADIO_HOLO_LIGHT_RESOURCE_ID);
	}

	/**
	 * Gibt eine Liste der Email-Adressen zurueck, die fuer den aktuellen
	 * Account verwendet werden koennen.
	 * 
	 * @return
	 */
	public static ArrayList<String> getSendAsAddresses(Settings m_settings) {
		// Builds the list of sender addresses in display order: the primary own address first,
		// then each additional sending address; entries with a display name take the form
		// "name\n<address>".
		ArrayList<String> m_Addrs = new ArrayList<String>();
		// The primary address uses the first display name when any display name exists, otherwise
		// the bare address.
		if (m_settings.ownAddresses != null && m_settings.ownAddresses.length > 0) {
			if (m_settings.ownTXEmailAddressesDisplayname != null && m_settings.ownTXEmailAddressesDisplayname.length > 0)
				m_Addrs.add(m_settings.ownTXEmailAddressesDisplayname[0] + "\n" + "<" + m_settings.ownAddresses[0] + ">");
			else
				m_Addrs.add(m_settings.ownAddresses[0]);
		}

		if (m_settings.ownTXEmailAddresses != null && m_settings.ownTXEmailAddresses.length > 0) {
			// Display names are paired with sending addresses only when there are more names than
			// sending addresses, because index 0 belongs to the primary address and sending
			// address i takes name i + 1.
			if (m_settings.ownTXEmailAddressesDisplayname != null && m_settings.ownTXEmailAddressesDisplayname.length > m_settings.ownTXEmailAddresses.length) {
				for (int i = 0; i < m_settings.ownTXEmailAddresses.length; i++) {
					// Example: names [A, B, C] and sending addresses [x, y] give "B\n<x>" and
					// "C\n<y>" after the primary "A\n<...>" entry.
					m_Addrs.add(m_settings.ownTXEmailAddressesDisplayname[i + 1] + "\n" + "<" + m_settings.ownTXEmailAddresses[i] + ">");
				}
			} else {
				for (int i = 0; i < m_settings.ownTXEmailAddresses.length; i++) {
					m_Addrs.add(m_settings.ownTXEmailAddresses[i]);
				}
			}
		}
		return m_Addrs;
	}

	public static void showMessageAndFinishActivity(final Activity _callingActivity, final IShowMessageAndFinish _iShowMessageAndFinish, String _strDSTitle, final String _strDSMessage,
			final boolean _fDSIsFatalError) {
		// Uses the standard alert icon as the dialog's left icon.
		StaticMethodsLocal.showMessageAndFinishActivity(_callingActivity, _iShowMessageAndFinish, _strDSTitle, _strDSMessage, _fDSIsFatalError, android.R.drawable.ic_dialog_alert);
	}

	public static void showMessageAndFinishActivity(final Activity _callingActivity, final IShowMessageAndFinish _iShowMessageAndFinish, String _strDSTitle, final String _strDSMessage,
			final boolean _fDSIsFatalError, int _nAlertIconResourceId) {
		Logger.enter();
		// A null or empty title is replaced by the product name with the registered sign.
		if ((_strDSTitle == null) || (_strDSTitle.length() <= 0)) {
			_strDSTitle = "david\u00ae";
		}

		// The dialog is a separate activity, MessageDialogActivity, that receives message, title
		// and icon id as extras.
		final Intent intent = new Intent();
		intent.setClassName(_callingActivity.getApplicationContext(), MessageDialogActivity.class.getName());
		intent.putExtra("STR_INTENT_EXTRA_MESSAGE", _strDSMessage);
		intent.putExtra("IntentTitel", _strDSTitle);
		intent.putExtra("LEFT_ICON_ID", _nAlertIconResourceId);

		// The activity is started from a new background thread; failures there are only logged,
		// and the caller gets no sign of them.
		Thread thread = new Thread() {
			@Override
			public void run() {
				try {
					// For fatal errors the dialog is started for a result with request code 2, so
					// the calling activity can react when it closes.
					if (_fDSIsFatalError)
						_callingActivity.startActivityForResult(intent, 2);
					else
						_callingActivity.startActivity(intent);
				} catch (Exception _e) {
					Logger.e("Ausnahme 030_0001: ", _e);
				}
			}
		};
		thread.start();

		// For fatal errors the calling activity is told to finish right after the thread has been
		// started, without waiting for the dialog to appear.
		if (_fDSIsFatalError)
			_iShowMessageAndFinish.finishUpActivity(0);
	}

	public static String getCalendarRepeatText(TRecurrenceRec _recurrenceRec) {
		// Uses the record's own subtype to choose between the two wordings.
		return getCalendarRepeatText(_recurrenceRec, _recurrenceRec.SubType);
	}

	public static String getCalendarRepeatText(TRecurrenceRec _recurrenceRec, TRecurrenceRec.eRecurrenceSubTypes _subType) {
		Logger.enter();
		String strReturnString = null;
		// Without a record there is no text, and null is returned.
		if (_recurrenceRec == null) {
			Logger.e("Das uebergebene TRecurrenceRec-Objekt darf nicht null sein!");
			return null;
		}
		// Texts are pieced together from language-parser arrays by fixed index; changing the order
		// of entries in those arrays changes the wording here. Types not handled below return
		// null.
		switch (_recurrenceRec.getType()) {
		case DAILY:
			final String[] straSerieDay = David.getLangParser().getTextArray("SERIE_DAY");
			// For the FIRST daily subtype, an interval of 1 uses entries 3 and 4; any other
			// interval inserts the number between entries 0 and 5. The other daily subtype uses
			// entry 2 alone.
			if (_subType == TRecurrenceRec.eRecurrenceSubTypes.FIRST)
				if (_recurrenceRec.daily_evday.intValue == 1)
					strReturnString = straSerieDay[3] + " " + straSerieDay[4];
				else
					strReturnString = straSerieDay[0] + " " + _recurrenceRec.daily_evday.intValue + " " + straSerieDay[5];
			else
				strReturnString = straSerieDay[2];
			break;
		case WEEKLY:
			final String[] straSerieWeek = David.getLangParser().getTextArray("SERIE_WEEK");
			// The weekly text ignores the subtype and depends only on the week interval.
			if (_recurrenceRec.weekly_evweek.intValue == 1)// einmal die
				// woche
				strReturnString = straSerieWeek[0] + " " + straSerieWeek[1];
			else
				strReturnString = straSerieWeek[2] + " " + _recurrenceRec.weekly_evweek.intValue + " " + straSerieWeek[3];
			break;
		case MONTHLY:
			final String[] straSerieMonth = David.getLangParser().getTextArray("SERIE_MONTH");
			// FIRST subtype: day of month, then "every N." month. The other subtype uses an
			// ordinal position and a weekday, converting the stored Sunday-based weekday to the
			// Monday-based array.
			if (_subType == TRecurrenceRec.eRecurrenceSubTypes.FIRST) {
				strReturnString = straSerieMonth[1] + " " + _recurrenceRec.monthly0_mday.intValue + ". " + straSerieMonth[0] + " " + straSerieMonth[5] + " "
						+ _recurrenceRec.monthly0_evmonth.intValue + ". " + straSerieMonth[6];
			} else {
				final String[] straSeriePos = David.getLangParser().getTextArray("SERIE_POS");
				final String[] straSerieDays = David.getLangParser().getTextArray("SERIE_DAYS_STARTING_MONDAY");
				strReturnString = straSerieMonth[1] + " " + straSeriePos[_recurrenceRec.monthly1_the.intValue] + " "
						+ straSerieDays[TRecurrenceRec.switchWeekStartFromSundayToMonday(_recurrenceRec.monthly1_wday.intValue)] + " " + straSerieMonth[5] + " "
						+ _recurrenceRec.monthly1_evmonth.intValue + ". " + straSerieMonth[6];
			}
			break;
		case YEARLY:
			final String[] straSerieYear = David.getLangParser().getTextArray("SERIE_YEAR");
			final String[] straSeriePos = David.getLangParser().getTextArray("SERIE_POS");
			final String[] straSerieDays = David.getLangParser().getTextArray("SERIE_DAYS_STARTING_MONDAY");
			final String[] straSerieMonthNames = David.getLangParser().getTextArray("SERIE_MONTH_NAMES");
			// Yearly texts index the month-name array directly with the stored month value and use
			// the same Sunday-to-Monday conversion for the weekday.
			if (_subType == TRecurrenceRec.eRecurrenceSubTypes.FIRST) {
				strReturnString = straSerieYear[0] + " " + _recurrenceRec.yearly0_mday.intValue + ". " + straSerieMonthNames[_recurrenceRec.yearly0_month.intValue];
			} else {
				strReturnString = straSerieYear[1] + " " + straSeriePos[_recurrenceRec.yearly1_the.intValue] + " "
						+ straSerieDays[TRecurrenceRec.switchWeekStartFromSundayToMonday(_recurrenceRec.yearly1_wday.intValue)] + " " + straSerieYear[2] + " "
						+ straSerieMonthNames[_recurrenceRec.yearly1_month.intValue];
			}
			break;
		default:
			;
		}
		return strReturnString;
	}

	/**
	 * Erzeugt den Beschreibungstext fuer die Wiederholung einer
	 * Serien-Nachricht.
	 * 
	 * @param _message
	 *            Das _message--Objekt, muss eine Serie sein.
	 * @return den Text zur Wiederholung oder "-- Fehler --".
	 */
	public static String formatRecurrenceText(final Message _message) {
		// Produces the long recurrence description: the recurrence rule first, then when it is
		// effective, the duration and the end condition. Invalid input returns the fixed error
		// text "-- Fehler --" rather than null.
		Logger.enter();
		if (_message == null) {
			Logger.e("Das uebergebene Message Objekt darf nicht null sein!");
			return "-- Fehler --";
		} else if (_message.recurrenceRec == null) {
			Logger.e("Die Variable recurrenceRec des uebergebenen Message Objekts darf nicht null sein!");
			return "-- Fehler --";
		} else if (!_message.isRecurring) {
			Logger.e("isRecurring ist false, warum wurde diese Methode aufgerufen???");
			return "-- Fehler --";
		} else {
			final String[] straSerieDaysStartingMonday = David.getLangParser().getTextArray("SERIE_DAYS_STARTING_MONDAY");
			final String[] straSeriePos = David.getLangParser().getTextArray("SERIE_POS");
			final String[] straSerieDaysStartingSunday = David.getLangParser().getTextArray("SERIE_DAYS");
			final String[] straSerieSerieMonthNames = David.getLangParser().getTextArray("SERIE_MONTH_NAMES");

			// The first entry of the date properties marks a multi-day appointment.
			final int[] naDateProperties = _message.GetDateProperties(null);

			Time tStartTime = StaticMethods.convertServerTimeToUTC(_message.startTime);
			Time tEndTime = StaticMethods.convertServerTimeToUTC(_message.stopTime);
			Time tRecurrenceEndTime = StaticMethods.convertServerTimeToUTC(_message.recurrenceEndDate);
			final TRecurrenceRec recurrenceRec = _message.recurrenceRec;

			final TRecurrenceRec.eRecurrenceTypes type = recurrenceRec.getType();
			final TRecurrenceRec.eRecurrenceSubTypes subType = recurrenceRec.SubType;
			String strTemp;
			int nIndex;
			String strType;
			// The effective text is filled with the start date and the start and end hour and
			// minute, all taken from the server times converted to UTC.
			String strFormat = String.format(getText(MessageStrings.IDS_RECURRENCE_EFFECTIVE), tStartTime.format("%d.%m.%Y"), tStartTime.hour, tStartTime.minute, tEndTime.hour,
					tEndTime.minute);
			// Mehrtaegig?
			if (naDateProperties[0] == 1) {
				// Both times are reduced to the start of their day in seconds, so only whole days
				// are counted.
				int nStartTimeDayStart = (int) StaticMethods.getDayStart(tStartTime.toMillis(true) / 1000);
				int nEndTimeDayStart = (int) StaticMethods.getDayStart(tEndTime.toMillis(true) / 1000);
				int nDifference = nEndTimeDayStart - nStartTimeDayStart;
				// One second is added before the division by 86400. Example: starts 172800 seconds
				// apart give 172801 / 86400 = 2, which selects the plural "days later" text with
				// 2.
				nDifference++;
				if (nDifference != 0) {
					nDifference = nDifference / (60 * 60 * 24); // aus Sekunden
					// Tage machen
					int nDays = nDifference;
					strFormat += String.format(getText(nDays > 1 ? MessageStrings.DAYS_LATER_PLURAL : MessageStrings.DAYS_LATER), nDays);
				}
			}
			// End format 0 appends the no-end-date text and 2 appends "until" with the end date;
			// format 1 only logs and adds nothing.
			switch (recurrenceRec.Endformat) {
			case 0:// kein Enddatum
				strFormat += getText(MessageStrings.IDS_NOENDATE);
				break;
			case 1:
				Logger.toImplement("DvRecursReptitiously");
				break;
			case 2:// bis zu einem Datum
				strFormat += String.format(getText(MessageStrings.IDS_RECURS_UNTIL), tRecurrenceEndTime.format("%d.%m.%Y"));
			}
			// Ersetzt ") (K" und ") (N" durch ", k" bzw. ", n"
			strFormat = strFormat.replace(") (K", ", k");
			// Joins neighbouring parenthesised phrases into one: ") (K" becomes ", k" and ") (N"
			// becomes ", n".
			strFormat = strFormat.replace(") (N", ", n");

			int nInterval, nMonthDay, nInstance, nDayOfWeek, nMonthOfYear;
			String s1, s2, s3;
			strType = getText(MessageStrings.IDS_RECURRENCE_COLON);

			// The recurrence rule text starts with the localized label and gets one part per type;
			// a type not handled below adds nothing after the label.
			switch (type) {
			case DAILY:
				if (subType == TRecurrenceRec.eRecurrenceSubTypes.FIRST) {
					nInterval = recurrenceRec.daily_evday.intValue;
					if (nInterval > 1)
						strType += String.format(getText(MessageStrings.IDS_RECURS_EVERYD_PLURAL), nInterval);
					else
						strType += getText(MessageStrings.IDS_RECURS_EVERYD);
				} else {
					strType += getText(MessageStrings.IDS_RECURS_EVWEEKDAY);
				}
				strType += " ";
				break;
			case WEEKLY:
				nInterval = recurrenceRec.weekly_evweek.intValue;
				boolean[] fWeekDays = recurrenceRec.getWeekDays();
				if (nInterval > 1)
					strTemp = String.format(getText(MessageStrings.IDS_RECURS_EVWEEK_ON_PLURAL), nInterval);
				else
					strTemp = getText(MessageStrings.IDS_RECURS_EVWEEK_ON);
				// Selected weekdays are joined with "| " in Monday-first order, so the last
				// separator can be located afterwards.
				boolean fIsFirst = true;
				for (int i = 0; i < 7; i++) {
					if (fWeekDays[i]) {
						if (!fIsFirst)
							strTemp += "| ";
						strTemp += straSerieDaysStartingMonday[i];
						fIsFirst = false;
					}
				}
				// The last separator becomes the localized "and" and all other separators become
				// commas. Example: Mo, Mi, Fr gives "Mo| Mi| Fr", then "Mo| Mi und Fr", then "Mo,
				// Mi und Fr". A single day has no separator and is left unchanged.
				nIndex = strTemp.lastIndexOf('|');
				if (nIndex > 0) {
					String strTemp2 = strTemp.substring(0, nIndex);
					// And
					strTemp2 += " " + getText(MessageStrings.AND);
					strTemp2 += strTemp.substring(nIndex + 1);
					strTemp2 = strTemp2.replaceAll("\\|", ",");
					strTemp = strTemp2;
				}
				strType += strTemp;
				strType += ". ";
				break;
			case MONTHLY:
				if (subType == TRecurrenceRec.eRecurrenceSubTypes.FIRST) {
					nInterval = recurrenceRec.monthly0_evmonth.intValue;
					nMonthDay = recurrenceRec.monthly0_mday.intValue;
					if (nInterval > 1)
						strType += String.format(getText(MessageStrings.IDS_RECURS_DAY_EV_MON_PURAL), nMonthDay, nInterval);
					else
						strType += String.format(getText(MessageStrings.IDS_RECURS_DAY_EV_MON), nMonthDay);
				} else {
					nDayOfWeek = recurrenceRec.monthly1_wday.intValue;
					nInterval = recurrenceRec.monthly1_evmonth.intValue;
					nInstance = recurrenceRec.monthly1_the.intValue;
					s1 = straSeriePos[nInstance];

					// Values 0 to 6 index the Sunday-first weekday array directly; 7, 8 and 9
					// stand for any day, a workday and a weekend day; higher values give an empty
					// word.
					if (nDayOfWeek < 7)// Wochentag als Enumerator (0-6), sonst Tag, Werktag oder Wochenendtag
						s2 = straSerieDaysStartingSunday[nDayOfWeek];
					else
						switch (nDayOfWeek - 7) {
						case 0:// Tag
							s2 = getText(MessageStrings.IDS_DAYMAIUSCULA);
							break;
						case 1:// Workday
							s2 = getText(MessageStrings.IDS_WORKDAY);
							break;
						case 2:// Wochenendtag
							s2 = getText(MessageStrings.IDS_WEEKENDDAY);
							break;
						default:
							s2 = "";
						}

					if (nInterval > 1)
						strType += String.format(getText(MessageStrings.IDS_RECURS_THED_EV_MON_PLURAL), s1, s2, nInterval);
					else
						strType += String.format(getText(MessageStrings.IDS_RECURS_THED_EV_MON), s1, s2);
				}
				strType += " ";
				break;
			case YEARLY:
				if (subType == TRecurrenceRec.eRecurrenceSubTypes.FIRST) {
					nMonthDay = recurrenceRec.yearly0_mday.intValue;
					nMonthOfYear = recurrenceRec.yearly0_month.intValue;
					s1 = straSerieSerieMonthNames[nMonthOfYear];
					strType += String.format(getText(MessageStrings.IDS_RECURS_EVY1), nMonthDay, s1);
				} else {
					nInstance = recurrenceRec.yearly1_the.intValue;
					nDayOfWeek = recurrenceRec.yearly1_wday.intValue;
					nMonthOfYear = recurrenceRec.yearly1_month.intValue;

					s1 = straSeriePos[nInstance];
					// The yearly weekday indexes the Sunday-first array directly without the
					// Monday conversion used in the short text.
					s2 = straSerieDaysStartingSunday[nDayOfWeek];
					s3 = straSerieSerieMonthNames[nMonthOfYear];
					strType += String.format(getText(MessageStrings.IDS_RECURS_Y2), s1, s2, s3);
				}
				strType += " ";
				break;
			case EVERYMINUTE:
				// The every-minute interval is read from yearly1_the and divided by 60. Example:
				// 300 gives "every 5 minutes".
				nInstance = recurrenceRec.yearly1_the.intValue;
				s1 = getText(MessageStrings.IDS_EVERY);
				s2 = getText(MessageStrings.IDS_MINUTES);
				strType += String.format("%s %d %s. ", s1, nInstance / 60, s2);
				break;
			}
			// The rule text comes before the effective-date text, and trailing spaces added by the
			// cases are trimmed off.
			return (strType + strFormat).trim();
		}
	}

	/**
	 * Delegates to MessageStrings to pick the entry for the current language from a string array.
	 */
	public static String getText(String[] _stra) {
		return MessageStrings.getText(_stra);
	}

	/**
	 * Builds a content id from the current time in whole seconds plus a fixed suffix ending in
	 * "0", so the value only changes once per second.
	 */
	public static String getNewCid() {
		Logger.enter();
		String strReturn = "";
		Time tNow = new Time();
		tNow.setToNow();
		strReturn += tNow.toMillis(true) / 1000;

		strReturn += "-0709-14-06-WN-";

		strReturn += "0";

		return strReturn;
	}

	/**
	 * Diese Methode speichert den uebergebenen boolean-Status in den
	 * preferences und aktualisiert David.m_fIsTablet.
	 * 
	 * @param _fIsTabletLayout
	 *            Der neue Status des Tablet-Layouts.
	 */
	public static void setTabletLayout(boolean _fIsTabletLayout) {
		// The layout choice is persisted first and then mirrored in David.m_fIsTablet, which
		// setWindowFeatures and getStatusTime callers read.
		Logger.enter();
		Preferences preferences = new Preferences(David.m_theApplicationContext);
		preferences.setPreference("PREF_IS_TABLET_LAYOUT", _fIsTabletLayout);
		David.m_fIsTablet = _fIsTabletLayout;
	}

	/**
	 * Startet die App intern neu. Die uebergebene Activity wird vorher ueber
	 * finishUpActivity() beendet, danach wird der LayoutChooserView neu
	 * gestartet.
	 * 
	 * @param _activity
	 */
	public static void restartApp(final ISwitchAccountOCL _activity) {
		// Restarts without a push message to open.
		restartApp(_activity, null, false);
	}

	public static void restartApp(final ISwitchAccountOCL _activity, String _strPushMessageSiteId, boolean _fIsTeamChatMessage) {
		Logger.enter();
		// The calling activity is finished before the launcher screen is started, so it is gone
		// before the new start-up runs.
		_activity.finishUpActivity();
		Intent notificationIntent = new Intent();
		notificationIntent.setClassName(David.m_theApplicationContext, LayoutChooserView.class.getName());
		notificationIntent.addCategory("android.intent.category.LAUNCHER");
		notificationIntent.setAction("android.intent.action.MAIN");
		// On API 11 and later CLEAR_TASK with NEW_TASK removes the existing task and starts a
		// fresh one; older versions only get NEW_TASK, which starting from the application context
		// requires.
		if (Build.VERSION.SDK_INT >= 11)
			notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
		else
			notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// The push site id and team-chat flag are only passed when a site id is given, so the
		// start screen can open that message after start-up.
		if (!TextUtils.isEmpty(_strPushMessageSiteId)) {
			notificationIntent.putExtra("STR_INTENT_EXTRA_LAST_PUSH_MESSAGE_SITE_ID", _strPushMessageSiteId);
			notificationIntent.putExtra("STR_INTENT_EXTRA_LAST_PUSH_MESSAGE_IS_TEAM_CHAT_MESSAGE", _fIsTeamChatMessage);
		}

		David.m_theApplicationContext.startActivity(notificationIntent);
	}

	public static void showReallyPerformActionPopup(eMessageActions _eMessageAction, int _nNumberOfMessageToActOn, String _strLanguage, String _strArchiveFromPath, Activity _parentActivity,
			Handler _handler, DialogInterface.OnClickListener _oclAction) {
		Logger.enter();
		String strHeaderText;
		String strMessageText;
		String strYes, strNo;
		// The trash is recognised by comparing the lower-cased path with "system\trash"; it
		// changes the delete wording from moving to permanent deletion.
		final boolean fIsTrash = TextUtils.equals("system\\trash", _strArchiveFromPath.toLowerCase());
		// The count is put into the text first; the single-message branches overwrite it with "One
		// message"/"Eine Nachricht".
		strMessageText = String.valueOf(_nNumberOfMessageToActOn);
		if (TextUtils.equals("eng", _strLanguage)) {
			strYes = "Yes";
			strNo = "No";
		} else {
			strYes = "Ja";
			strNo = "Nein";
		}

		// Example: DELETE, 3 messages, English, not in trash gives "3 messages are selected. Do
		// you want to move them to the recycle bin?" under the title "Delete messages?". Any other
		// language than "eng" uses German.
		switch (_eMessageAction) {
		case DELETE:
			if (TextUtils.equals("eng", _strLanguage)) {
				if (_nNumberOfMessageToActOn == 1) {
					strHeaderText = "Delete message?";
					strMessageText = "One message is ";
				} else {
					strHeaderText = "Delete messages?";
					strMessageText += " messages are ";
				}
				strMessageText += "selected. Do you want to ";
				if (fIsTrash)
					strMessageText += "delete ";
				else
					strMessageText += "move ";
				if (_nNumberOfMessageToActOn == 1)
					strMessageText += "it ";
				else
					strMessageText += "them ";
				if (fIsTrash)
					strMessageText += "permanently?";
				else
					strMessageText += "to the recycle bin?";
			} else {
				if (_nNumberOfMessageToActOn == 1) {
					strHeaderText = "Nachricht l\u00f6schen?";
					strMessageText = "Eine Nachricht ist ";
				} else {
					strHeaderText = "Nachrichten l\u00f6schen?";
					strMessageText += " Nachrichten sind ";
				}
				strMessageText += "ausgew\u00e4hlt. M\u00f6chten Sie diese ";
				if (fIsTrash)
					strMessageText += "endg\u00fcltig l\u00f6schen?";
				else
					strMessageText += "in den Papierkorb verschieben?";
			}
			break;
		case MARK_AS_VIEWED:
		case MARK_AS_UNVIEWED:
			if (TextUtils.equals("eng", _strLanguage)) {
				if (_nNumberOfMessageToActOn == 1) {
					strHeaderText = "Mark message?";
					strMessageText = "One message is ";
				} else {
					strHeaderText = "Mark messages?";
					strMessageText += " messages are ";
				}
				strMessageText += "selected. Do you want to mark ";
				if (_nNumberOfMessageToActOn == 1)
					strMessageText += "it as ";
				else
					strMessageText += "them as ";
				if (_eMessageAction == eMessageActions.MARK_AS_UNVIEWED)
					strMessageText += "un-";
				strMessageText += "read?";
			} else {
				if (_nNumberOfMessageToActOn == 1) {
					strHeaderText = "Nachricht markieren?";
					strMessageText = "Eine Nachricht ist ";
				} else {
					strHeaderText = "Nachrichten markieren?";
					strMessageText += " Nachrichten sind ";
				}
				strMessageText += "ausgew\u00e4hlt. M\u00f6chten Sie diese als ";
				if (_eMessageAction == eMessageActions.MARK_AS_UNVIEWED)
					strMessageText += "un";
				strMessageText += "gelesen markieren?";
			}
			break;
		case FORWARD:
			if (TextUtils.equals("eng", _strLanguage)) {
				if (_nNumberOfMessageToActOn == 1) {
					strHeaderText = "Forward message?";
					strMessageText = "One message is ";
				} else {
					strHeaderText = "Forward messages?";
					strMessageText += " messages are ";
				}
				strMessageText += "selected. Do you want to ";
				strMessageText += "forward ";
				if (_nNumberOfMessageToActOn == 1)
					strMessageText += "it?";
				else
					strMessageText += "them?";
			} else {
				if (_nNumberOfMessageToActOn == 1) {
					strHeaderText = "Nachricht weiterleiten?";
					strMessageText = "Eine Nachricht ist ";
				} else {
					strHeaderText = "Nachrichten weiterleiten?";
					strMessageText += " Nachrichten sind ";
				}
				strMessageText += "ausgew\u00e4hlt. M\u00f6chten Sie diese weiterleiten?";
			}
			break;
		// Unsupported actions are logged and no dialog is shown, so the listener is never called.
		default:
			Logger.e("eMessageAction nicht implementiert: " + _eMessageAction.name());
			return;
		}
		// Only the yes button carries the action listener; no simply closes the dialog.
		StaticMethods.showAlert(_parentActivity, _handler, android.R.drawable.ic_dialog_alert, strHeaderText, strMessageText, 2, strYes, strNo, null, _oclAction, null, null);
	}

	public static void showStopActionQuestion(eMessageActions _eMessageAction, IStopNetworking _msgAction, Settings _settings, Handler _handler, Activity _activity,
			DialogInterface.OnClickListener _oclStopAction) {
		Logger.enter();
		String strMessage, strBttnCancel, strBttnGoOn;
		// Running network work is stopped before the question is shown, whatever the user then
		// answers.
		if (_msgAction != null)
			if (_msgAction.isRunning())
				_msgAction.stopNetworking();
		// Only DELETE and the two mark actions have texts; other actions are logged and no dialog
		// appears.
		switch (_eMessageAction) {
		case DELETE:
			if (_settings.isEnglish()) {
				strMessage = "Not all messages have been deleted yet. Would you like to stop the deletion process?";
				strBttnCancel = "Cancel";
				strBttnGoOn = "Go on";
			} else {
				strMessage = "Es wurden noch nicht alle Nachrichten gel\u00f6scht. M\u00f6chten Sie den L\u00f6schvorgang abbrechen?";
				strBttnCancel = "Abbrechen";
				strBttnGoOn = "Fortfahren";
			}
			break;
		case MARK_AS_VIEWED:
		case MARK_AS_UNVIEWED:
			if (_settings.language.equalsIgnoreCase("eng")) {
				strMessage = "Not all messages have been marked yet. Would you like to stop the process?";
				strBttnCancel = "Cancel";
				strBttnGoOn = "Go on";
			} else {
				strMessage = "Es wurden noch nicht alle Nachrichten markiert. M\u00f6chten Sie den Markierungsvorgang abbrechen?";
				strBttnCancel = "Abbrechen";
				strBttnGoOn = "Fortfahren";
			}
			break;
		default:
			Logger.e("eMessageAction noch nicht implementiert: " + _eMessageAction.name());
			return;
		}
		// Both buttons get the same listener, so it must tell cancel from go-on by the button
		// argument it receives.
		StaticMethods.showAlert(_activity, _handler, android.R.drawable.ic_dialog_alert, null, strMessage, 2, strBttnCancel, strBttnGoOn, null, _oclStopAction, _oclStopAction,
				null);
	}

	/**
	 * Loescht die Notifications des uebergebenen Benutzers aus der Statusleiste. Die Verarbeitung erfolgt asynchron in
	 * einem Task.
	 * 
	 * @param _strSiteId
	 *            Die siteId des Benutzers. Wird verwendet um die Notification wiederzufinden.
	 * @param _appContext
	 * @param _activity
	 * @param _preferences
	 * @param _dbOperations
	 */
	public static void deleteNotificationsBySiteId(final String _strSiteId, final Context _appContext,
			final Activity _activity, final Preferences _preferences, final DBOperations _dbOperations) {
		Logger.enter();
		// An empty or null site id does nothing; otherwise the work runs on the task executor, off
		// the calling thread.
		if (!TextUtils.isEmpty(_strSiteId)) {
			Runnable notificationTask = new Runnable() {
				@Override
				public void run() {
					Logger.enter();
					// Removes the stored push notifications of one account, saves the rest and
					// refreshes or clears the status-bar entry accordingly.
					final String strSiteId = _strSiteId;
					ArrayList<C2DMDataModel> alAllNotifications = new ArrayList<C2DMDataModel>();
					ArrayList<C2DMDataModel> alRemainingNotifications = new ArrayList<C2DMDataModel>();
					JSONArray jaResultData = new JSONArray();

					// Aus dem Speicher holen
					C2DMMessagesManager messageManager = C2DMMessagesManager.getInstance(_appContext);
					// Works on a copy of the stored notifications, so the manager's own list is
					// not modified here.
					alAllNotifications.addAll(messageManager.getAllNotificationsSorted());

					// Herausfiltern, welche noch uebrig bleiben sollen
					for (C2DMDataModel model : alAllNotifications) {
						// Entries whose getA() value equals the site id are dropped; all others
						// are kept in their sorted order.
						if (!model.getA().equals(strSiteId))
							alRemainingNotifications.add(model);
					}

					// Die uebrigen Notifications in die Preferences speichern
					if (alRemainingNotifications.size() > 0) {
						// A remaining entry that fails to convert to JSON is logged and left out
						// of the saved array.
						for (C2DMDataModel model : alRemainingNotifications) {
							try {
								jaResultData.put(model.toJson());
							} catch (Exception _e) {
								Logger.e("Ausnahme 030_0002: ", _e);
							}
						}

						// The saved array replaces the stored one, so the removed account's
						// notifications are gone from the prefs.
						_preferences.saveJSONArrayInPrefs("ARRAY_LAST_NOTIFICATIONS", jaResultData);

						NotificationManager notManager = (NotificationManager) _activity
								.getSystemService(Context.NOTIFICATION_SERVICE);

						// Statusleisteneintrag des Accounts loeschen
						int ACCOUNT_IDENTIFIER = 1337;
						// The account's status-bar notification id is its settings id plus 1337;
						// the same sum must be used wherever that notification is posted.
						int nAccountSettingsId = _dbOperations.getSettingsIdBySiteId(strSiteId);
						notManager.cancel(nAccountSettingsId + ACCOUNT_IDENTIFIER);

						// Neue, aktualisierte Notification anzeigen
						try {
							// The first remaining entry in sorted order is shown again as the
							// current notification, without sound or vibration flag set.
							C2DMReceiver.showNotification(alRemainingNotifications.get(0).toJson().toString(),
									_appContext, false);
						} catch (Exception _e) {
							Logger.e("Ausnahme 030_0003: ", _e);
						}

					} else {// Es ist keine Notification zum Anzeigen mehr uebrig
						// With nothing left every notification of the app is cancelled and the
						// stored array is removed, not just emptied.
						NotificationManager notManager = (NotificationManager) _activity
								.getSystemService(Context.NOTIFICATION_SERVICE);

						// Statusleisteneintrag komplett loeschen
						notManager.cancelAll();
						// Und die Preferences loeschen
						_preferences.removePreference("ARRAY_LAST_NOTIFICATIONS");
					}
				}
			};
			// The caller gets no result or completion signal from the task.
			TaskExecutor.executeAsynchronous(notificationTask);
		}
	}

	/**
	 * Erzeugt einen Adapter mit den Eintraegen fuer den Lange-Klick auf eine Nachricht.
	 * 
	 * @param _activity
	 * @param _settings
	 * @param _fAlreadyRead
	 * @param _bIsFoundPath
	 *            true wenn wir im Suchordner sind. In diesem Fall ist das Verschieben nicht moeglich.
	 * @return Der Adapter oder null, wenn _settings null ist.
	 */
	public static NewItemsSimpleArrayAdapter createMessagesLongClickDialogAdapter(Activity _activity,
			Settings _settings, boolean _fAlreadyRead, boolean _bIsFoundPath) {
		Logger.enter();
		// Returns null when there are no settings, so callers must check before using the adapter.
		if (_settings == null)
			return null;
		// Names and icons are added in the same order so position i in both arrays describes one
		// menu entry: read toggle, delete and, outside the search folder, move.
		ArrayList<String> alStringNameValues = new ArrayList<String>();
		ArrayList<Integer> alIntegerResourceIdValues = new ArrayList<Integer>();
		if (_settings.isGerman()) {
			if (_fAlreadyRead)
				alStringNameValues.add("Ungelesen");
			else
				alStringNameValues.add("Gelesen");
			alStringNameValues.add("L\u00f6schen");
			if (!_bIsFoundPath)
				alStringNameValues.add("Verschieben");
		} else {
			if (_fAlreadyRead)
				alStringNameValues.add("Unread");
			else
				alStringNameValues.add("Read");
			alStringNameValues.add("Clear");
			if (!_bIsFoundPath)
				alStringNameValues.add("Move");
		}
		// The first icon follows the read state: read messages offer "mark unread", unread ones
		// "mark read".
		if (_fAlreadyRead)
			alIntegerResourceIdValues.add(R.drawable.menu_unread);
		else
			alIntegerResourceIdValues.add(R.drawable.menu_read);
		alIntegerResourceIdValues.add(R.drawable.menu_trash);
		if (!_bIsFoundPath)
			alIntegerResourceIdValues.add(R.drawable.menu_move);
		// The lists are copied into arrays because the adapter takes arrays of equal length.
		final String[] straNameValues = new String[alStringNameValues.size()];
		alStringNameValues.toArray(straNameValues);
		final Integer[] naRescourceValues = new Integer[alIntegerResourceIdValues.size()];
		alIntegerResourceIdValues.toArray(naRescourceValues);
		NewItemsSimpleArrayAdapter adapter = new NewItemsSimpleArrayAdapter(_activity, straNameValues, naRescourceValues);
		return adapter;
	}

	/**
	 * Erzeugt einen Adapter mit den Eintraegen fuer "Als gelesen/ungelesen markieren".
	 * 
	 * @param _activity
	 * @param _settings
	 * @return Der Adapter oder null, wenn _settings null ist.
	 */
	public static NewItemsSimpleArrayAdapter createMessagesChangeViewStatusDialogAdapter(Activity _activity,
			Settings _settings) {
		Logger.enter();
		// Two fixed entries, unread first and read second, each with its icon at the same
		// position.
		if (_settings == null)
			return null;
		ArrayList<String> alStringNameValues = new ArrayList<String>();
		ArrayList<Integer> alIntegerResourceIdValues = new ArrayList<Integer>();
		if (_settings.isGerman()) {
			alStringNameValues.add("Ungelesen");
			alStringNameValues.add("Gelesen");
		} else {
			alStringNameValues.add("Unread");
			alStringNameValues.add("Read");
		}
		alIntegerResourceIdValues.add(R.drawable.menu_unread);
		alIntegerResourceIdValues.add(R.drawable.menu_read);
		final String[] straNameValues = new String[alStringNameValues.size()];
		alStringNameValues.toArray(straNameValues);
		final Integer[] naRescourceValues = new Integer[alIntegerResourceIdValues.size()];
		alIntegerResourceIdValues.toArray(naRescourceValues);
		NewItemsSimpleArrayAdapter adapter = new NewItemsSimpleArrayAdapter(_activity, straNameValues, naRescourceValues);
		return adapter;
	}

	/**
	 * Zeigt im UI-Thread einen Toast an, dass die Anfrage an den Server gesendet wurde.
	 * 
	 * @param _settings
	 * @param _activity
	 */
	public static void showRequestHasBeenSentToTheServerAsync(final Settings _settings, final Activity _activity) {
		Logger.enter();
		// The toast is posted with runOnUiThread so this can be called from a worker thread.
		_activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (_settings.isGerman())
					Toast.makeText(_activity, "Die Anfrage wurde an den Server gesendet!", Toast.LENGTH_SHORT)
							.show();
				else
					Toast.makeText(_activity, "Request has been send to the Server!", Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * Zeigt eine Meldung an, ob die Aktion erfolgreich war, z.B. "Die ausgewählten Nachrichten wurden gelöscht."
	 * 
	 * @param _activity
	 * @param _handler
	 * @param _settings
	 * @param _eMessageAction
	 * @param _eActionMode
	 * @param _nUnhandledMessagesCount
	 * @param _currentArchive
	 *            Ordner in dem wir stehen, aktuell nur fuer den Papierkorb relevant.
	 */
	public static void showDoneActingMessage(Activity _activity, Handler _handler, Settings _settings, eMessageActions _eMessageAction, eActionModes _eActionMode,
			int _nUnhandledMessagesCount, ArchiveTreeItem _currentArchive) {
		Logger.enter();
		String strMessage;
		// Only the ACTING mode shows a result message; any other mode returns without output.
		if (_eActionMode != eActionModes.ACTING)
			return;
		switch (_eMessageAction) {
		case DELETE:
			if (_nUnhandledMessagesCount == 0) {
				// A null current archive is treated as a normal folder, giving the "moved to the
				// recycle bin" wording.
				if (_currentArchive != null && _currentArchive.m_strFromPath.equalsIgnoreCase("system\\trash")) {
					if (_settings.language.equalsIgnoreCase("eng"))
						strMessage = "The selected messages have benn deleted.";
					else
						strMessage = "Die ausgew\u00e4hlten Nachrichten wurden gel\u00f6scht.";
				} else {
					if (_settings.language.equalsIgnoreCase("eng"))
						strMessage = "The selected messages were moved to the recycle bin.";
					else
						strMessage = "Die ausgew\u00e4hlten Nachrichten wurden in den Papierkorb verschoben.";
				}
			} else {
				if (_currentArchive != null && _currentArchive.m_strFromPath.equalsIgnoreCase("system\\trash")) {
					if (_settings.language.equalsIgnoreCase("eng"))
						strMessage = String.valueOf(_nUnhandledMessagesCount) + " of the selected messages could not be deleted.";
					else
						strMessage = String.valueOf(_nUnhandledMessagesCount) + " der ausgew\u00e4hlten Nachrichten konnten nicht gel\u00f6scht werden.";
				} else {
					if (_settings.language.equalsIgnoreCase("eng"))
						strMessage = String.valueOf(_nUnhandledMessagesCount) + " of the selected messages could not be moved to the recycle bin.";
					else
						strMessage = String.valueOf(_nUnhandledMessagesCount) + " der ausgew\u00e4hlten Nachrichten konnten nicht in den Papierkorb verschoben werden.";
				}
			}
			break;
		case MARK_AS_VIEWED:
		case MARK_AS_UNVIEWED:
			if (_nUnhandledMessagesCount == 0) {
				if (_settings.isEnglish()) {
					// The placeholder XXX is replaced with "read" for MARK_AS_VIEWED and "unread"
					// for MARK_AS_UNVIEWED.
					strMessage = "The selected messages were marked as XXX.";
					strMessage = strMessage.replace("XXX", eMessageActions.MARK_AS_VIEWED == _eMessageAction ? "read" : "unread");
				} else {
					strMessage = "Die ausgew\u00e4hlten Nachrichten wurden als XXX markiert.";
					strMessage = strMessage.replace("XXX", eMessageActions.MARK_AS_VIEWED == _eMessageAction ? "gelesen" : "ungelesen");
				}
			} else {
				if (_settings.isEnglish()) {
					strMessage = String.valueOf(_nUnhandledMessagesCount) + " of the selected messages could not be marked as XXX.";
					strMessage = strMessage.replace("XXX", eMessageActions.MARK_AS_VIEWED == _eMessageAction ? "read" : "unread");
				} else {
					strMessage = String.valueOf(_nUnhandledMessagesCount) + " der ausgew\u00e4hlten Nachrichten konnten nicht als XXX markiert werden.";
					strMessage = strMessage.replace("XXX", eMessageActions.MARK_AS_VIEWED == _eMessageAction ? "gelesen" : "ungelesen");
				}
			}
			break;
		case MOVE:
			if (_nUnhandledMessagesCount == 0) {
				if (_settings.language.equalsIgnoreCase("eng"))
					strMessage = "The selected messages were moved.";
				else
					strMessage = "Die ausgew\u00e4hlten Nachrichten wurden verschoben.";
			} else {
				if (_settings.language.equalsIgnoreCase("eng"))
					strMessage = String.valueOf(_nUnhandledMessagesCount) + " of the selected messages could not be moved.";
				else
					strMessage = String.valueOf(_nUnhandledMessagesCount) + " der ausgew\u00e4hlten Nachrichten konnten nicht verschoben werden.";
			}
			break;
		default:
			Logger.e("eMessageAction noch nicht implementiert: " + _eMessageAction.name());
			return;
		}
		// The chosen message is shown as a long toast through the handler.
		StaticMethods.showToast(_activity, _handler, strMessage, Toast.LENGTH_LONG);
	}

	/**
	 * Ruft startNewMessageActivity ohne vorhandenen Intent auf.
	 * 
	 * @param _activity
	 * @param _eMessageType
	 * @return null oder die Uri des Kamera-Bildes
	 */
	public static Uri startNewMessageActivity(Activity _activity, eNewMessageTypes _eMessageType,
			ICallbackSnapShotUri _callback) {
		// Starts from a new intent instead of extending an existing one.
		return startNewMessageActivity(_activity, _eMessageType, null, _callback);
	}

	/**
	 * Startet die Activity, die zum uebergebenen Typ der neuen Nachricht passt.
	 * 
	 * @param _activity
	 * @param _eMessageType
	 *            Der Typ der neuen Nachricht.
	 * @param _intent
	 *            kann <b>null</b> sein, dann wird einfach ein neuer intent erstellt, ansonsten wird ein bestehender
	 *            erweitert.
	 * @return null oder die Uri des Kamera-Bildes
	 */
	public static Uri startNewMessageActivity(Activity _activity, eNewMessageTypes _eMessageType, Intent _intent,
			final ICallbackSnapShotUri _callback) {

		// Chooses and starts the screen for a new message of the given type and returns the camera
		// file Uri only for Photo; every other path returns null.
		Logger.enter();
		final Uri uri = null;
		Intent intent;

		if (_intent == null)
			intent = new Intent();
		else
			intent = _intent;
		// Every new message starts from the inbox path "in".
		intent.putExtra("INTENT_EXTRA_NAME_FROM_PATH", "in");
		// The Action extra is the ordinal of the requested action; photo, gallery and scan types
		// get none, and every type not listed, TeamChat included, gets NEW_EMAIL.
		if (_eMessageType == eNewMessageTypes.Fax)
			intent.putExtra("Action", globals.eRequestedActions.NEW_FAX.ordinal());
		else if (_eMessageType == eNewMessageTypes.TMail)
			intent.putExtra("Action", globals.eRequestedActions.NEW_TMAIL.ordinal());
		else if (_eMessageType == eNewMessageTypes.SMS)
			intent.putExtra("Action", globals.eRequestedActions.NEW_SMS.ordinal());
		else if (_eMessageType == eNewMessageTypes.Address)
			intent.putExtra("Action", globals.eRequestedActions.NEW_ADDRESS.ordinal());
		else if (_eMessageType == eNewMessageTypes.Task)
			intent.putExtra("Action", globals.eRequestedActions.NEW_TASK.ordinal());
		else if (_eMessageType == eNewMessageTypes.Schedule)
			intent.putExtra("Action", globals.eRequestedActions.NEW_SCHEDULE.ordinal());
		else if (_eMessageType == eNewMessageTypes.Photo || _eMessageType == eNewMessageTypes.PhotoGaleries
				|| _eMessageType == eNewMessageTypes.Scan)
			// action spielt für die Übergabe an die Photo-Activity
			// keine Rolle
			;
		else
			intent.putExtra("Action", globals.eRequestedActions.NEW_EMAIL.ordinal());

		// Request codes the calling activity must match in its result handling: address 20, task
		// 17, team chat and schedule both 32, photo 35, gallery 36, scan 37, all others 7.
		if (_eMessageType == eNewMessageTypes.Address) {
			intent.setClassName(David.m_theApplicationContext, AddressView.class.getName());
			_activity.startActivityForResult(intent, 20);
		} else if (_eMessageType == eNewMessageTypes.Task) {
			intent.setClassName(David.m_theApplicationContext, TaskView.class.getName());
			_activity.startActivityForResult(intent, 17);
		} else if (_eMessageType == eNewMessageTypes.TeamChat) {
			intent.setClassName(David.m_theApplicationContext, TeamChatUsersSelectionView.class.getName());
			_activity.startActivityForResult(intent, 32);
		} else if (_eMessageType == eNewMessageTypes.Schedule) {
			intent.setClassName(David.m_theApplicationContext, ScheduleEditView.class.getName());
			_activity.startActivityForResult(intent, 32);
		} else if (_eMessageType == eNewMessageTypes.Photo) {
			// The camera writes into a timestamped JPEG on external storage; dots are removed from
			// the formatted name, which drops any dot in the month abbreviation.
			Time tNow = new Time();
			tNow.setToNow();
			Intent intent2 = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			File file = new File(Environment.getExternalStorageDirectory(),
					tNow.format("Image-%d-%b-%Y-%H-%M-%S").replace(".", "") + ".jpg");
			Uri uriCameraSnapshot = Uri.fromFile(file);
			intent2.putExtra(MediaStore.EXTRA_OUTPUT, uriCameraSnapshot);
			_activity.startActivityForResult(intent2, 35);
			// Returned so the caller can read the captured image when the result for code 35
			// arrives.
			return uriCameraSnapshot;
		} else if (_eMessageType == eNewMessageTypes.PhotoGaleries) {
			Logger.enter();
			// Opens the system image picker on the external image store.
			final Intent FinalIntent = new Intent(Intent.ACTION_PICK,
					android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			_activity.startActivityForResult(FinalIntent, 36);
		} else if (_eMessageType == eNewMessageTypes.Scan) {
			Logger.enter();
			// Falls gerade ein vorheriger Scan noch verarbeitet wird
			if (David.m_bScanNotReady) {
				// While an earlier scan is still being processed, only a notice is shown and null
				// is returned.
				StaticMethodsLocal.showScanNotReady(_activity, new Handler(), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Dialog schliessen
						dialog.dismiss();
					}
				});
				return uri;
			}
			// Keeps the activity in a final local so the dialog listeners can start activities on
			// it later.
			final Activity act = _activity;

			DialogInterface.OnClickListener oclChoosePhoto = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					Time tNow = new Time();
					tNow.setToNow();
					Intent intent2 = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					File file = new File(Environment.getExternalStorageDirectory(),
							tNow.format("Image-%d-%b-%Y-%H-%M-%S").replace(".", "") + ".jpg");
					Uri uriCameraSnapshot = Uri.fromFile(file);
					intent2.putExtra(MediaStore.EXTRA_OUTPUT, uriCameraSnapshot);
					act.startActivityForResult(intent2, 37);
					// The snapshot Uri reaches the caller through the callback because the method
					// has already returned null by the time the user picks the camera.
					_callback.callbackSnapShotUri(uriCameraSnapshot);
				}
			};

			DialogInterface.OnClickListener oclChooseGallery = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					Intent intent2 = new Intent(Intent.ACTION_PICK,
							android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
					// Camera and gallery for scans both use request code 37, so the result handler
					// must tell them apart by the returned data.
					act.startActivityForResult(intent2, 37);
				}
			};

			// The choice dialog is shown through a new Handler, which needs the calling thread to
			// have a Looper.
			StaticMethodsLocal.showCameraOrGallery(_activity, new Handler(), oclChoosePhoto, oclChooseGallery);
		} else {
			// Every type not handled above opens the general new-message screen with request code
			// 7.
			intent.setClassName(David.m_theApplicationContext, NewMessageView.class.getName());
			_activity.startActivityForResult(intent, 7);
		}
		return uri;
	}

	/**
	 * Versucht C2DM zu verwenden.
	 */
	public static void usePush(DBOperations _dbOperations, IIsBackgroundDataEnabled _iIsBackgroundDataEnabled) {
		Logger.enter();
		// Push is only attempted on API 8 or later and only when at least one server supports it.
		if (Build.VERSION.SDK_INT >= 8)// Ab Android 2.2 koennen wir Push
		// verwenden.
		{
			if (_dbOperations.isAnyServerNewEnoughForPush()) {
				// The stored registration status drives the steps below; it may be reset to
				// FIRST_START before they run.
				C2DMBaseReceiver.eC2DMRegStati eC2DMRegStatus = C2DMessaging.getC2DMStatusFromPrefs(David.m_theApplicationContext);

				Logger.d("Push Status: " + eC2DMRegStatus.name());

				// Neue App- oder OS-Version?
				if (eC2DMRegStatus != C2DMBaseReceiver.eC2DMRegStati.FIRST_START) {
					// Both checks compare with the stored values and do not update them; that
					// happens only below, after the reset.
					boolean fIsNewAppVersion = StaticMethodsLocal.isNewAppVersion();
					boolean fIsNewOSVersion = StaticMethodsLocal.isNewOSVersion();
					// A changed app or OS version forces a new registration by resetting the
					// status to FIRST_START and storing it.
					if (fIsNewAppVersion || fIsNewOSVersion) {
						// Dann muessen wir uns neu bei Google
						// registrieren
						eC2DMRegStatus = C2DMBaseReceiver.eC2DMRegStati.FIRST_START;
						if (fIsNewAppVersion && fIsNewOSVersion) {
							Logger.i("c2dm - Setze Push-Status auf " + eC2DMRegStatus.name() + " weil es sich um eine neue App- und eine neue OS-Version handelt!");
						} else if (fIsNewAppVersion) {
							Logger.i("c2dm - Setze Push-Status auf " + eC2DMRegStatus.name() + " weil es sich um eine neuere App-Version handelt!");
						} else {
							Logger.i("c2dm - Setze Push-Status auf " + eC2DMRegStatus.name() + " weil es sich um eine neuere OS-Version handelt!");
						}
						// The reset status is saved before the new versions are stored, so the
						// next start does not reset again once the versions match.
						C2DMessaging.setC2DMStatusInPrefs(David.m_theApplicationContext, eC2DMRegStatus);

						// Aktuelle Versionen
						if (fIsNewAppVersion)
							StaticMethodsLocal.setAppVersionInPrefs();
						if (fIsNewOSVersion)
							StaticMethodsLocal.setOSVersionInPrefs();
					}
				}

				// Ist irgendeine Registrierungstelle noch am "Arbeiten"?
				if ((eC2DMRegStatus != C2DMBaseReceiver.eC2DMRegStati.DONE) && (eC2DMRegStatus != C2DMBaseReceiver.eC2DMRegStati.NO_PUSH)) {
					// DONE and NO_PUSH need nothing more. FIRST_START switches push off globally
					// when no account uses it, registers when background data is enabled, and
					// otherwise turns push off for all accounts through dontUsePush.
					if (eC2DMRegStatus == C2DMBaseReceiver.eC2DMRegStati.FIRST_START) {
						// Überprüfung, ob dafür noch irgendein
						// Account in Benutzung ist
						if (!_dbOperations.isAnyAccountUsingPush()) {
							// Wenn push nicht mehr von irgendeinem
							// Account benutzt wird, dann brauchen
							// wir uns nicht zu registrieren
							// -> "Push" ganz ausschalten
							C2DMessaging.setC2DMStatusInPrefs(David.m_theApplicationContext, C2DMBaseReceiver.eC2DMRegStati.NO_PUSH);
						} else if (_iIsBackgroundDataEnabled.isBackgroundDataEnabled()) {
							// Registrierung bei Google
							C2DMessaging.registerDeviceForC2DM(David.m_theApplicationContext, "YOUR_C2DM_SENDER_ID");
						} else {
							// Ohne Hintergrunddaten kein Push
							// -> "Push" ganz ausschalten
							StaticMethodsLocal.dontUsePush(David.m_theApplicationContext);
						}

					} // erneuter Versuch der Registrierung bei Google
					else if (eC2DMRegStatus == C2DMBaseReceiver.eC2DMRegStati.C2DM_REG_TRY_AGAIN) {

						// A retry of the device registration follows the same rule: register when
						// background data is enabled, else switch push off for every account.
						if (_iIsBackgroundDataEnabled.isBackgroundDataEnabled()) {
							C2DMessaging.registerDeviceForC2DM(David.m_theApplicationContext, "YOUR_C2DM_SENDER_ID");
						} else {
							// Ohne Hintergrunddaten kein Push
							// -> "Push" ganz ausschalten
							StaticMethodsLocal.dontUsePush(David.m_theApplicationContext);
						}

					} // Registrierung bei Google o.k. -
					// wiederholen der Registrierung bei
					// unserem Push-Server notwendig
					else if (eC2DMRegStatus == C2DMBaseReceiver.eC2DMRegStati.THIRD_PARTY_REG_TRY_AGAIN) {
						// When only the app server registration failed, it is repeated on a
						// background task with the stored registration id.
						Logger.d("Erneuter Versuch der Registrierung bei unserem Push-Server.");

						// Registrierung bei unserem Server im Hintergrund
						Runnable notificationTask = new Runnable() {
							@Override
							public void run() {
								// The connector is built for port 443 with its second flag set.
								InternetConnector internetConnector = new InternetConnector(443, true);
								internetConnector.registerWithOurPushServer(David.m_theApplicationContext, C2DMessaging.getRegistrationId(David.m_theApplicationContext));
							}
						};
						TaskExecutor.executeAsynchronous(notificationTask);

					}
				}
			}
		}
	}

	/**
	 * Gibt an, ob es sich bei der aktuellen App-Version um eine neue Version handelt.<br>
	 * Falls dem so ist, wird die neue App-Version nicht direkt in den Preferences gespeichert. Das muss dann explizit
	 * durch eine neue Anweisung erfolgen.
	 */
	public static boolean isNewAppVersion() {
		Logger.enter();
		boolean fIsNewAppVersion = false;

		// Aktuelle Versionen
		int nCurrentVersionCode = StaticMethods.getVersionCode(David.m_theApplicationContext);
		int nPreviousVersionCode = 0;

		// Versionen aus den Preferences laden
		Preferences preferences = new Preferences(David.m_theApplicationContext);
		// A missing preference reads as 0, so the first run counts as a new app version unless the
		// version code itself is 0.
		nPreviousVersionCode = preferences.getPreference("PREF_APP_VERSION_NUMBER", 0);

		if (nCurrentVersionCode != nPreviousVersionCode)
			fIsNewAppVersion = true;

		Logger.d("Alte App-Version: " + nPreviousVersionCode + "; Neue App-Version: " + nCurrentVersionCode);
		return fIsNewAppVersion;
	}

	/**
	 * Aktuelle App-Version in den Preferences festhalten.
	 */
	public static void setAppVersionInPrefs() {
		Logger.enter();
		// Stores the current version code so later isNewAppVersion calls return false until the
		// app is updated.
		int nCurrentVersionCode = StaticMethods.getVersionCode(David.m_theApplicationContext);
		new Preferences(David.m_theApplicationContext).setPreference("PREF_APP_VERSION_NUMBER", nCurrentVersionCode);
	}

	/**
	 * Gibt an, ob es sich bei der aktuellen OS-Version um eine neue Version handelt.<br>
	 * Falls dem so ist, wird die neue OS-Version nicht direkt in den Preferences gespeichert. Das muss dann explizit
	 * durch eine neue Anweisung erfolgen.
	 */
	public static boolean isNewOSVersion() {
		Logger.enter();
		String strCurrentOSVersion = Build.VERSION.RELEASE;
		String strPreviousOSVersion = new Preferences(David.m_theApplicationContext).getPreference("PREF_OS_VERSION_NUMBER", "");
		// A missing preference reads as an empty string, so the first run counts as a new OS
		// version.
		boolean fIsNewOSVersion = !TextUtils.equals(strCurrentOSVersion, strPreviousOSVersion);
		Logger.d("Alte OS-Version: " + strPreviousOSVersion + "; Neue OS-Version: " + strCurrentOSVersion);
		return fIsNewOSVersion;
	}

	/**
	 * Aktuelle OS-Version in den Preferences festhalten.
	 */
	public static void setOSVersionInPrefs() {
		Logger.enter();
		String strCurrentOSVersion = Build.VERSION.RELEASE;
		// Only a non-null release string is stored; otherwise the old value stays.
		if (strCurrentOSVersion != null)
			new Preferences(David.m_theApplicationContext).setPreference("PREF_OS_VERSION_NUMBER", strCurrentOSVersion);
	}

	/**
	 * Ersetzt im HTML Text die Verweise auf die ContentID durch den direkten Zugriff auf die Datei im
	 * Dateisystem.
	 * 
	 * @param _strMessage
	 *            Der String, auf dem die Ersetzung durchgeführt werden soll, hier Body.
	 * @param _strFileName
	 *            Der Dateiname, den das Bild bekommen hat.
	 * @param _strCid
	 *            Die Content ID, die geändert werden soll.
	 * @return der neu zusammengesetzte String, oder "" wenn ein Parameter null ist
	 * 
	 * @see InternalFileAccessor
	 */
	public static String replaceCidInHtmlBody(String _strMessage, String _strFileName, String _strCid) {
		// Returns an empty string when any argument is null, not the original message.
		String strTempFile = "";
		if ((_strMessage != null) && (_strFileName != null) && (_strCid != null)) {
			strTempFile = _strMessage.replace("src=\"" + _strCid + "\"", "src=\"file://" + InternalFileAccessor.getFilesPath() + _strFileName + "\" id=\"" + _strCid + "\"");

			// auch Verweise ohne Anfuehrungszeichen ersetzen
			strTempFile = strTempFile.replace("src=" + _strCid, "src=\"file://" + InternalFileAccessor.getFilesPath() + _strFileName + "\" id=\"" + _strCid + "\"");
		}
		return strTempFile;
	}

	/**
	 * Diese Methode muss vor setContentView in die einzelne Activity eingefuegt werden. Sofern eine Layout-Variante
	 * ausgewaehlt wurde, bei der die App in Fullscreen starten soll, wird fuer die uebergebene Activity die
	 * Vollbildansicht gesetzt.
	 * 
	 * @param _activity
	 *            Die Activity.
	 */
	public static void setWindowFeatures(Activity _activity) {
		// Only phone layouts in full-screen mode are changed; the title bar request must come
		// before setContentView, as Android rejects it later.
		if (!David.m_fIsTablet && David.m_fFullScreenMode) {
			_activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
			_activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
	}

	public static globals.eScreenOrientations getCurrentOrientation(Activity _activity) {
		globals.eScreenOrientations eOrientation;
		if (_activity == null) {
			Logger.e("_activity darf nicht null sein!");
			eOrientation = globals.eScreenOrientations.OTHER;
		} else {
			// Compares the requested orientation, not the current one, with the platform constants
			// 0 (landscape) and 1 (portrait); any other value, including unspecified, gives OTHER.
			if (_activity.getRequestedOrientation() == 0)
				eOrientation = globals.eScreenOrientations.LANDSCAPE;
			else if (_activity.getRequestedOrientation() == 1)
				eOrientation = globals.eScreenOrientations.PORTRAIT;
			else
				eOrientation = globals.eScreenOrientations.OTHER;
		}
		return eOrientation;
	}

	/**
	 * Sollte immer verwendet werden, wenn der ChatService gestoppt werden soll.
	 * 
	 * @param _context
	 *            Der Context.
	 */
	public static void stopChatService(Context _context) {
		// Central stop point so every caller stops the chat service in the same way.
		ChatService.actionStop(_context);
	}

	/**
	 * Sollte immer verwendet werden, wenn der ChatService gestartet werden soll.
	 * 
	 * @param _context
	 *            Der Context.
	 * @param _atiInboxArchive
	 *            Inbox-Archiv - Fuer Chat Benachrichtigungen und Status.
	 * @param _lFeedsArchiveId
	 *            Feeds-Archiv - Fuer Benachrichtigungen bei neuen Feeds oder
	 *            TeamChat-Kanaelen.
	 */
	public static void startChatService(Context _context, ArchiveTreeItem _atiInboxArchive, Long _lFeedsArchiveId) {
		Logger.enter();
		long[] laNotifyArchiveIdList = null;
		// The notify list holds the inbox archive first and the feeds archive second when both
		// exist, or the one that is given.
		if (_lFeedsArchiveId != null && _atiInboxArchive != null) {
			laNotifyArchiveIdList = new long[2];
			laNotifyArchiveIdList[0] = _atiInboxArchive.m_lArchiveId;
			laNotifyArchiveIdList[1] = _lFeedsArchiveId;
		} else if (_atiInboxArchive != null) {
			laNotifyArchiveIdList = new long[1];
			laNotifyArchiveIdList[0] = _atiInboxArchive.m_lArchiveId;
		} else if (_lFeedsArchiveId != null) {
			laNotifyArchiveIdList = new long[1];
			laNotifyArchiveIdList[0] = _lFeedsArchiveId;
		}
		// With neither archive the service is started with a null list rather than an empty one.
		if (laNotifyArchiveIdList != null)
			ChatService.actionStart(_context, laNotifyArchiveIdList);
		else
			ChatService.actionStart(_context, null);
	}
}
