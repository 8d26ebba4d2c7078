package com.Renrivo.android.C2DMLibrary;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Vibrator;
import android.text.TextUtils;
import android.text.format.Time;
import android.util.Log;

import java.io.IOException;

/**
 * Base class for C2D message receiver. Includes constants for the strings used in the protocol. 
 * 
 */
public abstract class C2DMBaseReceiver extends WakefulIntentService {

	private static final String PREF_C2DM_PACKAGE_NAME = "PREF_C2DM_PACKAGE_NAME";

	public static final String C2DM_STR_INTENT_EXTRA_MESSAGE = "IntentMessage";
	public static final String C2DM_STR_INTENT_EXTRA_IS_HIGH_PRIO = "IsHighPrio";
	public static final String C2DM_STR_INTENT_EXTRA_SHOW_BUTTONS = "ShowButtons";
	
	private static final String C2DM_INTENT = "com.google.android.c2dm.intent.RECEIVE"; 
	public static final String REGISTRATION_CALLBACK_INTENT = "com.google.android.c2dm.intent.REGISTRATION";
	public static final String PREF_C2DM_REGISTRATION_STATUS = "C2DMRegistrationStatus";
	
	public static final String ERR_INVALID_PARAMETERS = "INVALID_PARAMETERS";
	public static final String ERR_ACCOUNT_MISSING = "ACCOUNT_MISSING";
	public static final String ERR_SERVICE_NOT_AVAILABLE = "SERVICE_NOT_AVAILABLE";
	public static final String ERR_AUTHENTICATION_FAILED = "AUTHENTICATION_FAILED";
	public static final String ERR_TOO_MANY_REGISTRATIONS = "TOO_MANY_REGISTRATIONS";
	public static final String ERR_INVALID_SENDER = "INVALID_SENDER";
	public static final String ERR_PHONE_REGISTRATION_ERROR = "PHONE_REGISTRATION_ERROR";

	// Extras in the registration callback intents.
	public static final String EXTRA_UNREGISTERED = "unregistered";
	public static final String EXTRA_ERROR = "error";
	public static final String EXTRA_REGISTRATION_ID = "registration_id";
	
	public static final String LIBRARY_VERSION = "1.106";
	public static final String LIBRARY_TYPE   = "Release";
		
	/**
	 * Stati der C2DM-Registrierung.
	 * Wird über die Präferenzen geführt.
	 */
	public enum eC2DMRegStati{
		
		/** Zustand, wenn die Anwendung zum ersten Mal gestartet wird. */
		FIRST_START,
		
		/** Zustand, wenn die Registrierung bei Google gescheitert ist und die Anwendung 
			angewiesen wurde, kein Push mehr zu benutzen. */
		NO_PUSH, 
		
		/** Die Registrierung bei Google läuft gerade. */
		C2DM_REG_IN_PROGRESS, 
		
		/** Die Registrierung auf einem Dritt-Server läuft gerade. */
		THIRD_PARTY_REG_IN_PROGRESS, 
		
		/** Die Registrierung ist abgeschlossen. */
		DONE, 
		
		/** Zustand, wenn alles gestoppt werden soll. */
		UNREG_IN_PROGRESS,

		/** Zustand, wenn bei der Anmeldung bei Google ein Fehler aufgetreten ist, 
			der zu einem Wiederholungsversuch führt, z.B. "Service not available". */
		C2DM_REG_TRY_AGAIN,
				
		/** Zustand, wenn bei der Anmeldung auf dem Dritt-Server ein Fehler aufgetreten ist, 
			z.B. Server nicht erreichbar. */
		THIRD_PARTY_REG_TRY_AGAIN,

		/** Zustand, wenn die App nicht aus dem Market stammt. */
		NOT_FROM_MARKET,

	}
	
	
	/**
	 * The C2DMReceiver class must pass the sender id to be used for registration.
	 */
	public C2DMBaseReceiver(String _strSenderId) {
		super(_strSenderId);
	}

	/**
	 * Called when a cloud message has been received.
	 */
	protected abstract void handlePayload(Context _context, String _strPayload);

		
	/**
	 * Called when a registration token has been received.
	 * 
	 * @throws IOException 
	 */
	public abstract boolean onRegistrered(Context _context, String _strRegistrationId) throws IOException;

	/**
	 * Called when the device has been unregistered.
	 */
	public abstract void onUnregistered(Context _context);

	protected abstract String getAuthenticationFailedMessage();

	protected abstract String getTooManyRegistrationsMessage();

	protected abstract String getAccountMissingMessage();

	protected abstract void showPushErrorMessage(Context _context, String _strMessage);

	
	private void onMessage(Context _context, Intent _intent) {
		String strPayload = _intent.getStringExtra("payload");
		
		// App-spezifischen Payload bearbeiten
		handlePayload(_context, strPayload);	
	}
	
	/**
	 * Called on registration or unregistration error.
	 * 
	 * @param _context
	 * @param _strErrorId error id, can be used to display more appropriate messages.
	 */
	public void onError(Context _context, String _strErrorId) {

		// Only SERVICE_NOT_AVAILABLE leads to a retry status. The account, authentication and
		// too-many-registrations errors show a message and then call dontUsePush. INVALID_SENDER
		// and unknown ids cause no action here.
		if(_strErrorId.compareTo(ERR_SERVICE_NOT_AVAILABLE) == 0){
			C2DMessaging.setC2DMStatusInPrefs(_context, eC2DMRegStati.C2DM_REG_TRY_AGAIN);
		}else if(_strErrorId.compareTo(ERR_ACCOUNT_MISSING) == 0){
			String strMsg = getAccountMissingMessage();
			// A null or empty subclass text falls back to the built-in German message.
			if(TextUtils.isEmpty(strMsg))
				strMsg = "Es ist kein Google-Account hinterlegt. Um C2DM (Push-Dienst) nutzen zu " +
							"können, fügen Sie bitte einen gültigen Google-Account hinzu und schalten " +
							"Sie den Notifizierungsdienst anschließend in den Einstellungen dieser " +
							"App ein.";
			showPushErrorMessage(_context, strMsg);
			dontUsePush(_context);
		}else if(_strErrorId.compareTo(ERR_AUTHENTICATION_FAILED) == 0){
			String strMsg = getAuthenticationFailedMessage();
			if(TextUtils.isEmpty(strMsg))
				strMsg = "Das Passwort des hinterlegten Google-Accounts ist falsch. Um C2DM (Push-Dienst) nutzen zu " +
							"können, korrigieren Sie dies bitte und schalten den Notifizierungsdienst " +
							"anschließend in den Einstellungen dieser App ein.";
			showPushErrorMessage(_context, strMsg);
			dontUsePush(_context);
		}else if(_strErrorId.compareTo(ERR_TOO_MANY_REGISTRATIONS) == 0){
			String strMsg = getTooManyRegistrationsMessage();
			if(TextUtils.isEmpty(strMsg))
				strMsg = "Es sind zu viele Apps installiert, die C2DM (Push-Dienst) verwenden. Bitte melden " +
							"Sie mindestens eine App bei diesem Dienst ab. Bis dahin kann diese App kein" +
							" C2DM verwenden.";
			showPushErrorMessage(_context, strMsg);
			dontUsePush(_context);
		}else if(_strErrorId.compareTo(ERR_INVALID_SENDER) == 0){
			// z.B. falls die ProjectId nicht stimmt
		}else if(_strErrorId.compareTo(ERR_PHONE_REGISTRATION_ERROR) == 0){
			dontUsePush(_context);
		}else if(_strErrorId.compareTo(ERR_INVALID_PARAMETERS) == 0){
			dontUsePush(_context);
		}
	}


	@Override
	public final void doWakefulWork(Intent _intent) {
		Context context = getApplicationContext();
		// Intents with any other action are ignored.
		if (_intent.getAction().equals(REGISTRATION_CALLBACK_INTENT)) {
			handleRegistration(context, _intent);
		} else if (_intent.getAction().equals(C2DM_INTENT)) {
			onMessage(context, _intent);
		}
	}

	static void runIntentInService(Context _context, Intent _intent) {
		
		/** Die Präferenzdatei ermitteln. */
		SharedPreferences oPrefs = null;
		String strReceiverPackageAndClass = null;
		try{
			oPrefs = _context.getSharedPreferences(_context.getPackageName(), 0);
			// The class name stored by setC2DMReceiverPackageAndClassName decides which subclass
			// receives the intent. Without a stored value, or if reading the preferences throws, a
			// fixed default class name is used.
			strReceiverPackageAndClass = oPrefs.getString(PREF_C2DM_PACKAGE_NAME, "com.Renrivo.android.c2dm.C2DMReceiver");
		}catch(Exception _e){
			Log.e("--- C2DMBaseReceiver ---", "Beim Holen der Praeferenz PREF_C2DM_PACKAGE_NAME ist eine Ausnahme aufgetreten!");
			if(_e != null)
				_e.printStackTrace();
			strReceiverPackageAndClass = "com.Renrivo.android.c2dm.C2DMReceiver";
		}
		
		// C2DM braucht den konkreten Empfänger: 
		_intent.setClassName(_context, strReceiverPackageAndClass);
		// The intent is made explicit first, so startService reaches the concrete subclass and not
		// this abstract class.
		_context.startService(_intent);
	}
	
	/**
	 * Speichert den konkreten Empfänger
	 * für den statischen Aufruf aus dem C2DM-Receiver
	 */
	public static void setC2DMReceiverPackageAndClassName(Context _context, String _strC2DMReceiverPackageAndClassName){
		// A null context or an empty name only logs, and the previously stored name stays in
		// effect. commit() writes synchronously, so a following runIntentInService sees the new
		// value.
		if(_context != null && !TextUtils.isEmpty(_strC2DMReceiverPackageAndClassName)){
			SharedPreferences oPrefs = _context.getSharedPreferences(_context.getPackageName(), 0);
			SharedPreferences.Editor oEditor = oPrefs.edit();
			oEditor.putString(PREF_C2DM_PACKAGE_NAME, _strC2DMReceiverPackageAndClassName);
			oEditor.commit();
		}else{
			Log.e("--- C2DMBaseReceiver ---", "Weder der Context noch der Packagename darf null oder leer sein!");
		}
	}

	private void handleRegistration(final Context _context, Intent _intent) {
		String strRegistrationId = _intent.getStringExtra(EXTRA_REGISTRATION_ID);
		String strError = _intent.getStringExtra(EXTRA_ERROR);
		String strRemoved = _intent.getStringExtra(EXTRA_UNREGISTERED);
		
		// The unregistered extra takes precedence over error, and error over a registration id. If
		// none of them is present, a null registration id is stored and passed on.
		if (strRemoved != null) {
			C2DMessaging.clearRegistrationId(_context);
			onUnregistered(_context);
		} else if (strError != null) {
			/** Im Fehlerfall die Registrierungsid löschen: */
			C2DMessaging.clearRegistrationId(_context);
			onError(_context, strError);
		} else {
			try {
				/** Neue Registrierungsid in den Präferenzen speichern: */
				C2DMessaging.setRegistrationId(_context, strRegistrationId);
				
				// The id is saved before the callback, so the subclass can already read it there.
				// The boolean result is not used; an IOException is only logged and changes no
				// status.
				onRegistrered(_context, strRegistrationId);
			} catch (IOException ex) {
				Log.e("---", "Registration error " + ex.getMessage());
			}
		}
	}
	
	protected abstract void dontUsePush(Context _context);
	
	
	protected void vibrate(){
		vibrate(null);
	}

	/** Vibration, höchstens einmal alle 5 Sekunden */
	protected void vibrate(long[] _laPattern){
		
		// Nach Doc: off, on, off, on, ...

		Time t = new Time();
		t.setToNow();
		Context appContext = getApplicationContext();
		String strPackageName = appContext.getPackageName();

		SharedPreferences oPrefs = appContext.getSharedPreferences(strPackageName, 0);
		int nLastVibriationTime;
		try{
			nLastVibriationTime = oPrefs.getInt("LastVibriationTime", 0);
		}catch(Exception _e){
			// If the stored value cannot be read as an int, no vibration happens.
			return;
		}
		// Vibration is throttled by seconds since the epoch stored as an int. If the last value is
		// 1000, a call at 1004 is skipped and one at 1005 vibrates. The default 0 lets the first
		// call always vibrate.
		if(t.toMillis(true)/1000 - nLastVibriationTime>=5){
			//in sekunden abspeichern
			SharedPreferences.Editor oEditor = oPrefs.edit();
			// The time is written before vibrating, so the 5-second window applies even if the
			// vibration itself does nothing.
			oEditor.putInt("LastVibriationTime", (int)(t.toMillis(true)/1000));
			oEditor.commit();

			Vibrator v = (Vibrator)getSystemService(VIBRATOR_SERVICE);
			long[] laVibrationPattern = _laPattern;

			// Falls null wurde, wird es mit dem default Pattern ersetzt.
			if(laVibrationPattern==null)
			{
				// Vor dem ersten Array-Element wird nicht vibriert,
				// die 0 bedeutet keine Pause vor der ersten Vibration
				laVibrationPattern = new long[5];
				// The default pattern is 0 ms wait, 150 ms on, 100 ms off, 150 ms on and 100 ms
				// off, 500 ms in all.
				laVibrationPattern[0] = 0;
				laVibrationPattern[1] = 150;    
				laVibrationPattern[2] = 100;   
				laVibrationPattern[3] = 150; 
				laVibrationPattern[4] = 100; 
			}

			// A repeat index of -1 plays the pattern once.
			v.vibrate(laVibrationPattern, -1);
		}
	}

	protected int playSoundNow(Context _context, int _nSoundResourceId){
		// By default the sound plays on the notification stream.
		return playSoundNow(_context, _nSoundResourceId, AudioManager.STREAM_NOTIFICATION);
	}
	
	/** Sound sofort abspielen und Länge zurückgeben... */
	protected int playSoundNow(Context _context, int _nSoundResourceId, int _nStreamType){

		// The method returns -2 when the resource id is not positive. It returns 0 when setup
		// throws before the duration is read; otherwise it returns the duration from MediaPlayer
		// in milliseconds.
		int nLength = -2;
		
		if(_nSoundResourceId > 0){
			nLength = 0;
			MediaPlayer mPlayer = null;
			try{
				Uri uriSound = Uri.parse("android.resource://"+_context.getPackageName()+"/"+_nSoundResourceId);
				
				mPlayer = new MediaPlayer();
				mPlayer.setDataSource(getApplicationContext(), uriSound);
				mPlayer.setAudioStreamType(_nStreamType);
				// prepare() is synchronous, so getDuration below already has the length before
				// playback starts.
				mPlayer.prepare();

				mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					
					@Override
					public void onCompletion(MediaPlayer mp) {
						mp.release();
					}
				});
				nLength = mPlayer.getDuration();
				mPlayer.start();
			}catch(IllegalStateException e){
				e.printStackTrace();
				if(mPlayer != null)
					mPlayer.release();
			}catch(IOException e){
				e.printStackTrace();
				if(mPlayer != null)
					mPlayer.release();
			}
		}
		
		return nLength;
	}

    /**
     * @return library version name with type, eg "1.106 - Release"
     */
	public static String getLibraryVersionNameAndType(){
		return LIBRARY_VERSION + " - " + LIBRARY_TYPE;
	}
	
    /**
     * @return library version name, eg "1.106"
     */
	public static String getLibraryVersionName(){
		return LIBRARY_VERSION;
	}
	
    /**
     * @return library type, eg "Release"
     */
	public static String getLibraryType(){
		return LIBRARY_TYPE;
	}
}
