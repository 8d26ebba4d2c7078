package com.Renrivo.android.david;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Renrivo.android.Helpers.DBOperations;
import com.Renrivo.android.Helpers.InternalFileAccessor;
import com.Renrivo.android.Helpers.Logger;
import com.Renrivo.android.Helpers.MyChronometer;
import com.Renrivo.android.Helpers.StaticMethods;
import com.Renrivo.android.Helpers.StaticMethodsLocal;
import com.Renrivo.android.Helpers.TitleTextView;
import com.Renrivo.android.MessageDialog.MessageDialogActivity;
import com.Renrivo.android.ReturnObjects.RO;
import com.Renrivo.android.ReturnObjects.ROBoolean;
import com.Renrivo.android.basis.ByteOrder;
import com.Renrivo.android.basis.Message;
import com.Renrivo.android.basis.Settings;
import com.Renrivo.android.eingangsbuch.MsgActionDeleteEntry;
import com.Renrivo.android.eingangsbuch.VoiceActionGetContent;
import com.Renrivo.android.interfaces.ICallbackMsgActionDeleteEntry;
import com.Renrivo.android.interfaces.ICallbackVoiceActionGetContent;
import com.google.analytics.tracking.android.EasyTracker;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Shows one voice message loaded from the database by SRPos and folder path. It downloads the
 * audio if there is no local copy, and plays the local file through one MediaPlayer. It also
 * receives the callbacks for content download and delete.
 */
public class VoiceView extends Activity implements ICallbackVoiceActionGetContent, ICallbackMsgActionDeleteEntry {
	// Variablen
	private Message m_currentMessage = null; // Die aktuell angezeigte Nachricht
	private VoiceView m_thisVoiceView = null;

	private VoiceActionGetContent m_voiceActionGetContent = null;
	private Settings m_settings = null;
	private MsgActionDeleteEntry m_msgActionDeleteEntry;
	private Handler m_handler = new Handler();

	private ImageView m_ivProgress = null;
	private RotateAnimation m_rAnim = null;

	private TitleTextView m_ttvViewTitle = null;
	private Button m_bttnDetails = null, m_bttnBack = null;
	private TextView m_tvFrom = null, m_tvSubject = null, m_tvTimeStamp = null;

	private Intent m_returnDataIntent = null;

	private ImageButton m_bttnDelete = null, m_bttnActions = null, m_bttnNew = null;
	// Fuer Dialoge
	private DialogInterface.OnClickListener m_oclDelete = null;
	// Fuer Meldungsdialoge
	private boolean m_fDSIsFatalError = false;
	private String m_strDSMessage = "", m_strDSTitle = "";

	// Seitennummer fuer den Aufruf der GetContent-Funktion des Datenmodells
	private int m_nPageNumber = 0;

	// Media-Player im Allgemeinen, nicht einzelne Elemente
	private static MediaPlayer m_mediaPlayer = new MediaPlayer();
	private ImageButton m_bttnPlay = null, m_bttnStop = null;
	private globals.eMediaPlayerStati m_eMediaPlayerStatus = globals.eMediaPlayerStati.STOPPED;

	private MyChronometer m_chronometer = null;

	private DBOperations m_dbOperations = null;

	private String m_strFromPath = "";

	/**
	 * Limits the header repair to one attempt, see the play listener.
	 */
	private boolean m_fFileHasBeenModified = false;
	private boolean m_fIsViewed = false;

	@Override
	public void onCreate(Bundle _savedInstanceState) {
		Logger.enter();
		super.onCreate(_savedInstanceState);
		StaticMethodsLocal.setWindowFeatures(this);
		setContentView(R.layout.voice_view);
		m_thisVoiceView = this;

		m_dbOperations = new DBOperations();
		// The database and settings must be ready before getMessage, which uses both.
		m_dbOperations.openDb();

		m_settings = StaticMethodsLocal.getGlobalSettings();

		// Aufraeumen
		InternalFileAccessor.deleteFilesStartingAndEndingWith("Voice", ".mp3");

		if (getMessage()) {
			if (m_currentMessage == null) {
				Logger.e("VOICE WAR LEER");
				finish();// Sollte eigentlich nicht vorkommen
			} else {// Es liegt ein gueltiges Message-Objekt vor.
				// Nach der Rotation wird das abgespeicherte Boolean geholt.
				if (_savedInstanceState == null)
					m_fIsViewed = m_currentMessage.tMinSRValues.isViewed();
				else
					m_fIsViewed = _savedInstanceState.getBoolean("INTENT_EXTRA_NAME_BOOLEAN_VALUE");
				// Lokalen Dateinamen bilden, falls keiner vorhanden ist.
				if (m_currentMessage.localFileName == null || m_currentMessage.localFileName.length() <= 0) {
					// Example: realPath "a\b\c" gives "David_file_Voice_a_b_c.mp3". The fallback
					// "Voice.mp3" fits the "Voice…mp3" cleanup in onCreate and onDestroy, so that
					// name never survives a restart of the activity.
					if (m_currentMessage.realPath == null || m_currentMessage.realPath.length() <= 0)
						// Ohne Realpfad ein fester Dateiname
						m_currentMessage.localFileName = "Voice.mp3";
					else
						// Der Realpfad zusammen mit einem festen Praefix ergibt einen neuen Dateinamen.
						m_currentMessage.localFileName = "David_file_Voice_" + (m_currentMessage.realPath.replace("\\", "_"))
								+ ".mp3";
				}

				m_ttvViewTitle = (TitleTextView) findViewById(R.id.ttvViewTitle);
				m_ttvViewTitle.setText(m_currentMessage.from);
				m_tvFrom = (TextView) findViewById(R.id.tvVoiceViewFrom);
				m_tvFrom.setText(m_currentMessage.from);
				m_tvSubject = (TextView) findViewById(R.id.tvVoiceViewSubject);
				m_tvSubject.setText(m_currentMessage.subject);
				m_tvTimeStamp = (TextView) findViewById(R.id.tvVoiceViewTimeStamp);
				m_tvTimeStamp.setText(m_currentMessage.tMinSRValues.getFullStatusTime(false));

				m_chronometer = (MyChronometer) findViewById(R.id.chronoVoiceView);

				// m_mediaPlayer is static, so every instance shares it. Listeners are set again on
				// each create, so the newest activity gets completion and error events.
				m_mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					public void onCompletion(MediaPlayer _mp) {
						Logger.enter();
						setMediaPlayerButtons(globals.eMediaPlayerStati.STOPPED);
					};
				});
				// Fehler beim Abspielen
				m_mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
					public boolean onError(MediaPlayer mp, int what, int extra) {
						Logger.enter();
						setMediaPlayerButtons(globals.eMediaPlayerStati.ERROR);
						// False, damit OnCompleteListener ebenfalls ausgeführt wird.
						return false;
					}
				});

				// Must run before the language texts below and before the play/stop visibility
				// calls, which use the buttons this assigns.
				setButtons();// Delete, Actions, New and Make the details Button work

				if (m_settings.language.equalsIgnoreCase("eng")) {
					((TextView) findViewById(R.id.tvVoiceViewFromStatic)).setText("From:");
					m_bttnDetails.setText("Details");
				}
				else {
					((TextView) findViewById(R.id.tvVoiceViewFromStatic)).setText("Von:");
					m_bttnDetails.setText("Details");
				}

				m_oclDelete = new DialogInterface.OnClickListener() {
					// Message loeschen, Backend mit Loeschvorgang befassen
					public void onClick(DialogInterface _dialog, int _nWhich) {
						// Stops playback and disables the action buttons before the request. A
						// successful delete then finishes the activity.
						stopMediaPlayer();
						showProgressAnim();
						if (m_msgActionDeleteEntry == null)
							m_msgActionDeleteEntry = new MsgActionDeleteEntry(m_thisVoiceView);
						disableAllButtonsAsync();
						// Der SRPos und der Pfad bestimmen die Nachricht, die geloescht werden soll.
						m_msgActionDeleteEntry.deleteEntry(m_settings, m_currentMessage, m_strFromPath);
					};
				};

				// Extra-Intent vorbereiten
				m_returnDataIntent = new Intent();

				m_ivProgress = (ImageView) findViewById(R.id.ivVoiceViewProgress);
				InputStream isProgress = getResources().openRawResource(R.drawable.progress);
				Bitmap bmMainProgress = BitmapFactory.decodeStream(isProgress);
				try {
					isProgress.close();
				} catch (IOException _e) {
					Logger.e("Ausnahme beim Schliessen: ", _e);
				}
				int dx = bmMainProgress.getWidth();
				int dy = bmMainProgress.getHeight();
				// The pivot is in absolute pixels from the bitmap size. For a 48x48 bitmap it is
				// 24,24, the centre of the image.
				m_rAnim = new RotateAnimation(0, 360, dx / 2, dy / 2);
				m_rAnim.setInterpolator(new LinearInterpolator());
				m_rAnim.setDuration(1000);
				m_rAnim.setStartTime(0L);
				m_rAnim.setRepeatCount(Animation.INFINITE);
				m_rAnim.setRepeatMode(Animation.RESTART);
				// Aufruf des WebService, um die Nachricht mit dem Inhalt zu fuellen
				createVoiceActionGetContent();
				// Only starts a load when none is running. Otherwise the running download's
				// callback fills the view.
				if (m_voiceActionGetContent.m_fRunning == false) {
					// Beim Start der Activity Dateien entfernen, falls die Nachricht noch nicht gelesen wurde.
					if (m_fIsViewed == false)
						InternalFileAccessor.deleteFilesStartingWith(m_currentMessage.localFileName);

					// Wenn die Datei bereits existiert, dann direkt abspielen
					if (InternalFileAccessor.fileExists(m_currentMessage.localFileName)) {
						// Jetzt die Message in der DB als gelesen markieren.
						if (m_settings.markAsViewed)
							// Die Nachricht ist bereits in m_currentMessage enthalten.
							m_dbOperations.markMessageAsViewed(m_currentMessage, m_strFromPath, m_settings.ID);

						m_bttnPlay.setVisibility(View.VISIBLE);
						m_bttnStop.setVisibility(View.VISIBLE);
						m_chronometer.setVisibility(View.VISIBLE);
						setMediaPlayerButtons(globals.eMediaPlayerStati.STOPPED);
					}
					else {// Datei existiert nicht, herunterladen und abspielen
						showProgressAnim();
						// Inhalt vom Server laden
						m_voiceActionGetContent.updateContent(m_currentMessage, m_nPageNumber + 1);
					}
				}
			}
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle _outState) {
		Logger.enter();
		// Gelesen-Status fuer die Rotation sichern
		_outState.putBoolean("INTENT_EXTRA_NAME_BOOLEAN_VALUE", m_fIsViewed);
		// Wiedergabe vor dem Drehen beenden
		stopMediaPlayer();
		super.onSaveInstanceState(_outState);
	}

	/**
	 * Stoppt die Wiedergabe
	 */
	protected void stopMediaPlayer() {
		// Position wird nicht beruecksichtigt, es wird bei jedem Start neu begonnen.
		m_mediaPlayer.stop();
		setMediaPlayerButtons(globals.eMediaPlayerStati.STOPPED);
	}

	@Override
	public void onStart() {
		super.onStart();
		// Counter + 1
		David.addActivity();

		// Google Analytics zaehlt die Activity mit
		EasyTracker.getInstance().activityStart(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		// Counter - 1
		David.removeActivity();

		Logger.e("APPLICATION IN FOREGROUND: " + David.isAppInForeground());

		// Google Analytics zaehlt die Activity mit
		EasyTracker.getInstance().activityStop(this);
	}

	@Override
	public void onDestroy() {
		// Stops the shared player first, so a destroyed instance leaves nothing playing.
		Logger.enter();
		// Aufraeumen, eventuelle Ressourcen des Players freigeben.
		stopMediaPlayer();
		m_mediaPlayer.setOnCompletionListener(null);
		m_mediaPlayer.setOnErrorListener(null);
		if (m_voiceActionGetContent != null)
			m_voiceActionGetContent.stopNetworking();

		super.onDestroy();

		// Aufraeumen
		InternalFileAccessor.deleteFilesStartingAndEndingWith("Voice", ".mp3");
	}

	@Override
	public boolean onKeyDown(int _keyCode, KeyEvent _event) {
		Logger.enter();
		// Code 84: Taste Suche, Code 82: Taste Menü
		if (_keyCode == KeyEvent.KEYCODE_BACK)
			finishUpActivity(RESULT_OK);
		else if (_keyCode == KeyEvent.KEYCODE_MENU || _keyCode == KeyEvent.KEYCODE_SEARCH) {
			// Menü- und Suchtaste werden abgefangen
		}
		else
			return false;

		return true;
	}

	/**
	 * Rueckkanal GetContent
	 */
	public void callbackVoiceContent(byte[] _soundData, int _nErrorCode, int _nHttpResponseCode) {
		Logger.enter();
		dismissProgressAnim();
		// -2 is the code handled as success in both callbacks. 13 ends silently without a message.
		// Any other code shows a non-fatal network message.
		if (_nErrorCode == -2) {
			// Wenn eine Sprachnachricht heruntergeladen wurde, dann wird die Markierung direkt auf gelesen gesetzt. Die Datei muss jetzt lokal vorhanden sein.
			m_fIsViewed = true;
			handleContentAsync(_soundData);
		}
		else if (_nErrorCode == 13) { // Meldung aus dem eigenen Handler
			// Hier muss nicht mehr angezeigt werden.
			String s = "Abbruch!";
			Logger.d(s);
		}
		else { // Fehler beim Laden, eigener Abbruch
			// Index 0 is used as the title and index 1 as the message.
			String[] strNetErr = David.getNetworkError().getNetworkErrorMessage(_nErrorCode, _nHttpResponseCode);
			m_strDSTitle = strNetErr[0];
			m_strDSMessage = strNetErr[1];
			// Kein fataler Fehler
			m_fDSIsFatalError = false;
			showMessageAndFinishActivity();
		}
	}

	/**
	 * Rückkanalmeldung, dass die Nachricht gelöscht wurde.
	 */
	public void callbackDeleteEntry(int _nSRPos, int _nErrorCode, int _nHttpResponseCode) {
		Logger.enter();
		Logger.d("_nErrorCode: " + David.getNetworkError().getNetworkErrorCodeName(_nErrorCode) + " _nHttpResponseCode: " + _nHttpResponseCode);
		// Ergebnis des Löschvorgangs
		if (_nErrorCode == -2) {
			// Intent mit DELETE beschuecken, eine ggf. neue Liste ist jetzt nicht interessant.
			m_returnDataIntent.putExtra("Action", globals.eRequestedActions.DELETE_MESSAGE.ordinal());
			m_returnDataIntent.putExtra("CurrentMessageSRPos", _nSRPos);
			// Diese Activity beenden und dabei den Extra-Intent mitgeben
			finishUpActivity(RESULT_OK);
		}
		else if (_nErrorCode == 13) { // Meldung aus dem eigenen Handler
			String s = "Abbruch!";
			Logger.d(s);
		}
		else { // Fehler beim Laden, eigener Abbruch
			String[] strNetErr = David.getNetworkError().getNetworkErrorMessage(_nErrorCode, _nHttpResponseCode);
			m_strDSTitle = strNetErr[0];
			m_strDSMessage = strNetErr[1];
			m_fDSIsFatalError = false;
			// Undoes disableAllButtonsAsync from the delete confirmation, so the user can retry
			// after a failed delete.
			enableAllButtonsAsync();
			showMessageAndFinishActivity();
		}
	}

	/**
	 * Hilfsfunktionen, um ein Objekt anzulegen, falls es nicht existiert.
	 */
	private void createVoiceActionGetContent() {
		Logger.enter();
		if (m_voiceActionGetContent == null)
			m_voiceActionGetContent = new VoiceActionGetContent(m_settings, this);
	}

	/**
	 * Speichert die Datei und schaltet den Player frei
	 */
	private void handleContentAsync(byte[] _soundData) {
		Logger.enter();
		// A failed write shows a non-fatal message through returnObjectOk, and the player stays
		// hidden.
		ROBoolean ro_bool = InternalFileAccessor.writeToFile(m_currentMessage.localFileName, _soundData);
		if (returnObjectOk(ro_bool)) {
			setMediaPlayerButtons(globals.eMediaPlayerStati.STOPPED);
			m_handler.post(new Runnable() {
				public void run() {
					// Visibility changes are posted because this callback may arrive off the main
					// thread.
					m_bttnPlay.setVisibility(View.VISIBLE);
					m_bttnStop.setVisibility(View.VISIBLE);
					m_chronometer.setVisibility(View.VISIBLE);
				}
			});
		}
	}

	/**
	 * Zeigt das Icon, die ProgressBar, an, die läuft, bis ein Rückkanal aus dem Datenmodell ankommt.
	 */
	private void showProgressAnim() {
		Logger.enter();
		// Jetzt die Progressbar in der Mitte einfaden und einfach nur laufen lassen.
		m_ivProgress.startAnimation(m_rAnim);
		m_ivProgress.setVisibility(View.VISIBLE);
	}

	/**
	 * Versteckt wieder das Icon, die ProgressBar.
	 */
	private void dismissProgressAnim() {
		Logger.enter();
		// Can be called from getMessage's error path, which runs before m_ivProgress is assigned
		// in onCreate.
		if (m_ivProgress != null) {
			m_handler.post(new Runnable() {
				public void run() {
					m_ivProgress.setAnimation(null);
					m_ivProgress.setVisibility(View.GONE);
				}
			});
		}
	}

	/**
	 * Stoppt Player und Netzwerk und beendet die Activity mit dem angegebenen Ergebnis.
	 * 
	 * @param _resultCode Ergebnis fuer die aufrufende Activity
	 */
	private void finishUpActivity(int _resultCode) {
		Logger.enter();
		// Stops the player without the posted button update, because the activity is finishing
		// anyway.
		m_mediaPlayer.stop();
		if (m_voiceActionGetContent != null)
			m_voiceActionGetContent.stopNetworking();
		// The result intent carries Action and SRPos only after a successful delete. Otherwise it
		// has no extras.
		setResult(_resultCode, m_returnDataIntent);
		finish();
	}

	/**
	 * Macht nach dem Öffnen die Buttons lauffähig.
	 */
	private void setButtons() {
		Logger.enter();
		final RelativeLayout rlDetails = (RelativeLayout) findViewById(R.id.rlVoiceViewDetails);
		m_bttnDetails = (Button) findViewById(R.id.bttnVoiceViewDetails);
		m_bttnDetails.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (rlDetails.getVisibility() == View.VISIBLE) {// Details weg
					if (m_settings.language.equalsIgnoreCase("eng"))
						m_bttnDetails.setText("Details");
					else
						m_bttnDetails.setText("Details");
					rlDetails.setVisibility(View.GONE);
				}
				else {// Details anzeigen
					rlDetails.setVisibility(View.VISIBLE);
					if (m_settings.language.equalsIgnoreCase("eng"))
						m_bttnDetails.setText("Hide");
					else
						m_bttnDetails.setText("Ausblenden");
				}
			}
		});

		// Zurueck
		m_bttnBack = (Button) findViewById(R.id.bttnViewTopLeftOverlay);
		m_bttnBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finishUpActivity(RESULT_OK);
			}
		});

		m_bttnDelete = (ImageButton) findViewById(R.id.bttnVoiceViewBottomDelete);
		m_bttnActions = (ImageButton) findViewById(R.id.bttnVoiceViewBottomActions);

		m_bttnNew = (ImageButton) findViewById(R.id.bttnVoiceViewBottomNew);

		m_bttnPlay = (ImageButton) findViewById(R.id.bttnVoiceViewPlay);
		m_bttnStop = (ImageButton) findViewById(R.id.bttnVoiceViewStop);

		// Bei Nachrichten aus dem Found-Ordner werden Delete und Actions deaktiviert dargestellt.
		if (isFoundPath()) {
			// Buttons im Disabled-Zustand
			m_bttnDelete.setImageResource(R.drawable.bttn_icon_delete_disabled);
			m_bttnActions.setImageResource(R.drawable.bttn_icon_action_disabled);
		}
		else {
			// Buttons im Enabled-Zustand
			m_bttnDelete.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					String strMessage = "";
					// In the trash folder, deleting is permanent, so the question text differs.
					// The same m_oclDelete runs in both cases.
					if (m_strFromPath.equalsIgnoreCase("system\\trash")) {
						if (m_settings.language.equalsIgnoreCase("eng"))
							strMessage = "Would you like to delete this message permanently?";
						else
							strMessage = "Möchten Sie diese Nachricht endgültig löschen?";
					}
					else {
						if (m_settings.language.equalsIgnoreCase("eng"))
							strMessage = "Would you like to move this message to the recycle bin?";
						else
							strMessage = "Möchten Sie diese Nachricht in den Papierkorb verschieben?";
					}
					if (m_settings.language.equalsIgnoreCase("eng"))
						StaticMethods.showAlert(m_thisVoiceView, m_handler, android.R.drawable.ic_dialog_alert, "Delete message", strMessage, 2, "Yes", "No",
								null, m_oclDelete, null, null);
					else
						StaticMethods.showAlert(m_thisVoiceView, m_handler, android.R.drawable.ic_dialog_alert, "Nachricht löschen", strMessage, 2, "Ja", "Nein",
								null, m_oclDelete, null, null);
				}
			});
			m_bttnActions.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					createDialog();
				}
			});
		}
		m_bttnNew.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				stopMediaPlayer();
				Intent intent = new Intent();
				intent.setClassName(David.m_theApplicationContext, NewMessageView.class.getName());
				intent.putExtra("Action", globals.eRequestedActions.NEW_EMAIL.ordinal());
				intent.putExtra("INTENT_EXTRA_NAME_FROM_PATH", m_strFromPath);
				startActivityForResult(intent, 7);
			}
		});
		m_bttnPlay.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// m_eMediaPlayerStatus changes only when the posted runnable in
				// setMediaPlayerButtons runs. Clicks decide on the last applied status.
				if (m_eMediaPlayerStatus == globals.eMediaPlayerStati.PAUSED) {
					m_mediaPlayer.start();
					setMediaPlayerButtons(globals.eMediaPlayerStati.PLAYING);
				}
				else if (m_eMediaPlayerStatus == globals.eMediaPlayerStati.PLAYING) {
					m_mediaPlayer.pause();
					setMediaPlayerButtons(globals.eMediaPlayerStati.PAUSED);
				}
				else {
					// Lokale Datei abspielen
					try {
						String strPath = InternalFileAccessor.getFilesPath() + m_currentMessage.localFileName;
						// Eingabe-Stream festlegen
						FileInputStream fis = new FileInputStream(strPath);
						FileDescriptor fd = fis.getFD();
						// Player fuer die neue Datenquelle zuruecksetzen
						m_mediaPlayer.reset();
						m_mediaPlayer.setDataSource(fd);
						// MediaPlayer takes its own reference in setDataSource, so the stream may
						// be closed right after that call and before prepare.
						fis.close();
						// Lokale Datei (*.mp3) vorbereiten
						m_mediaPlayer.prepare();
						setMediaPlayerButtons(globals.eMediaPlayerStati.PLAYING);
						m_mediaPlayer.start();
					} catch (Exception _e) {
						setMediaPlayerButtons(globals.eMediaPlayerStati.ERROR);
						// Falls es sich um Exception wegen WAV-Probleme handelt, dann dafuer entsprechende Methode aufrufen.
						// Die Datei darf nur ein einziges Mal "nachgebessert" werden.
						// Wenn es dabei um einen anderen Fehler oder um einen Fehler bei der neuen Datei geht, wird der Fehler aus dem Code heraus geloggt.
						if (m_fFileHasBeenModified == false) {
							m_fFileHasBeenModified = true;
							if (tryToFixWavFile()) {
								// Es konnte "gefixed" werden, im Workaround Play nochmals durchfuehren.
								m_bttnPlay.performClick();
								return;
							}
						}
						// Ohne Workaround geht es also weiter
						Logger.e("Ausnahme 049_0001: ", _e);
					}
				}
			}
		});
		m_bttnStop.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				stopMediaPlayer();
			}
		});
	}

	// Statics, um es klarer zu halten
	static final int ITT_WAV_POS_SIZE = 4;
	static final int ITT_WAV_NUMBER_OF_BYTES_BEFORE_SIZE = 8;
	/**
	 * Compared against offsets 0 to 3 and 8 to 11 of the file in tryToFixWavFile.
	 */
	static final byte ITB_WAV_BYTE_RIFF_ID[] = { 0x52, 0x49, 0x46, 0x46 }, ITB_WAV_BYTE_WAVE_ID[] = { 0x57, 0x41, 0x56, 0x45 };

	// Falls die Groesse im Header einer RIFF-WAV-Datei nicht zur Dateigroesse passt, so wird sie nach der RIFF-ID angepasst.
	protected boolean tryToFixWavFile() {
		Logger.enter();
		boolean fWasFixed = false;
		byte[] s_btaSound = InternalFileAccessor.readFromFile(m_currentMessage.localFileName);
		// Einen RIFF-Code erkennend und nicht 0 byte.
		if (s_btaSound == null || s_btaSound.length < 12) {
			Logger.e("--aaa--Datei null oder zu klein!");
		}
		else {
			if (s_btaSound[0] == ITB_WAV_BYTE_RIFF_ID[0] && s_btaSound[1] == ITB_WAV_BYTE_RIFF_ID[1] && s_btaSound[2] == ITB_WAV_BYTE_RIFF_ID[2]
					&& s_btaSound[3] == ITB_WAV_BYTE_RIFF_ID[3] && s_btaSound[8] == ITB_WAV_BYTE_WAVE_ID[0] && s_btaSound[9] == ITB_WAV_BYTE_WAVE_ID[1]
					&& s_btaSound[10] == ITB_WAV_BYTE_WAVE_ID[2] && s_btaSound[11] == ITB_WAV_BYTE_WAVE_ID[3]) {
				// Daten, die bereits gespeichert sind. Diese Daten werden mit den neu errechneten spaeter verglichen.
				byte byteASize[] = { s_btaSound[ITT_WAV_POS_SIZE], s_btaSound[5], s_btaSound[6], s_btaSound[7] };
				// The RIFF size field counts the bytes after the 8-byte "ID + size" prefix.
				// Example: a 1000-byte file must carry 992 at offsets 4 to 7, stored little-endian
				// in RIFF.
				int nSizeNow = s_btaSound.length - ITT_WAV_NUMBER_OF_BYTES_BEFORE_SIZE;
				byte byteBSize[] = ByteOrder.IntegerToIntelDWORD(nSizeNow);
				// Die Groesse ist bereits korrekt!
				if (s_btaSound[ITT_WAV_POS_SIZE] == byteBSize[0] && s_btaSound[5] == byteBSize[1] && s_btaSound[6] == byteBSize[2]
						&& s_btaSound[7] == byteBSize[3])
					Logger.e("--aaa-- Die Datei enthaelt bereits die errechnete Groesse!");
				else {
					// Falsche Groesse, jetzt anpassen und ueberschreiben.
					s_btaSound[ITT_WAV_POS_SIZE] = byteBSize[0];
					s_btaSound[5] = byteBSize[1];
					s_btaSound[6] = byteBSize[2];
					s_btaSound[7] = byteBSize[3];
					ROBoolean ro_bool = InternalFileAccessor.writeToFile(m_currentMessage.localFileName, s_btaSound);
					// writeToFile returns null on success, the same rule returnObjectOk uses. It
					// only counts as fixed if the rewrite was stored.
					if (ro_bool == null)
						fWasFixed = true;
					else
						Logger.e(ro_bool.getFullMessage());
				}
			}
			else
				Logger.e("--aaa--Es handelt sich nicht um eine RIFF-WAV-Datei!");
		}

		return fWasFixed;
	}

	/**
	 * Deaktiviert die Buttons ueber den Handler.
	 */
	protected void disableAllButtonsAsync() {
		m_handler.post(new Runnable() {
			public void run() {
				disableAllButtons();
			}
		});
	}

	/**
	 * Alle diese Buttons deaktivieren
	 */
	private void disableAllButtons() {
		// Play and stop are not included, so playback stays usable while a delete is pending.
		m_bttnDelete.setEnabled(false);
		m_bttnActions.setEnabled(false);
		m_bttnNew.setEnabled(false);
		m_bttnDetails.setEnabled(false);
	}

	/**
	 * Aktiviert die Buttons ueber den Handler.
	 */
	private void enableAllButtonsAsync() {
		m_handler.post(new Runnable() {
			public void run() {
				enableAllButtons();
			}
		});
	}

	/**
	 * Alle diese Buttons aktivieren
	 */
	private void enableAllButtons() {
		m_bttnDelete.setEnabled(true);
		m_bttnActions.setEnabled(true);
		m_bttnNew.setEnabled(true);
		m_bttnDetails.setEnabled(true);
	}

	/**
	 * Mit Reply, Reply-All und Forward die dazugehörige Activity starten.
	 */
	private class ActionClickListener implements android.content.DialogInterface.OnClickListener {
		int m_nNumberOfEntries = 0;

		/**
		 * Nicht möglich
		 */
		@SuppressWarnings("unused")
		private ActionClickListener() {
		}

		public ActionClickListener(int _nNumberOfEntries) {
			m_nNumberOfEntries = _nNumberOfEntries;
		}

		public void onClick(DialogInterface _dialog, int _nWhich) {
			Logger.enter();
			_dialog.cancel();
			// _nWhich
			// Reply:0, ReplyAll:1 und Forward:2 (bei mehreren Empfängern), Forward:1 (bei einem Empfänger)
			Intent intent = new Intent();
			intent.setClassName(David.m_theApplicationContext, NewMessageView.class.getName());
			intent.putExtra("CurrentMessageSRPos", m_currentMessage.tMinSRValues.SRPos);
			intent.putExtra("INTENT_EXTRA_NAME_FROM_PATH", m_strFromPath);
			if (_nWhich == 0) {
				stopMediaPlayer();
				intent.putExtra("Action", globals.eRequestedActions.REPLY_TO_MESSAGE.ordinal());
			}
			else if (_nWhich == 1 && m_nNumberOfEntries > 1) {
				stopMediaPlayer();
				intent.putExtra("Action", globals.eRequestedActions.REPLY_ALL_TO_MESSAGE.ordinal());
			}
			else if ((_nWhich == 1 && m_nNumberOfEntries <= 1) || (_nWhich == 2 && m_nNumberOfEntries > 1)) {
				stopMediaPlayer();
				intent.putExtra("Action", globals.eRequestedActions.FORWARD_MESSAGE.ordinal());
			}
			else
				return;
			startActivityForResult(intent, 7);
		}
	}

	/**
	 * Zeigt eine Meldung an und beendet die Activity bei einem fatalen Fehler.
	 */
	private void showMessageAndFinishActivity() {
		Logger.enter();
		// Null or empty titles fall back to the product name.
		if (m_strDSTitle == null || m_strDSTitle.length() <= 0)
			m_strDSTitle = "david\u00ae";
		// Gleich den Einflug des Balkens aufheben, Icon ausblenden.
		dismissProgressAnim();
		Intent intent = new Intent();
		intent.setClassName(getApplicationContext(), MessageDialogActivity.class.getName());
		intent.putExtra("STR_INTENT_EXTRA_MESSAGE", m_strDSMessage);
		intent.putExtra("IntentTitel", m_strDSTitle);
		// OK Bitmap IDs
		intent.putExtra("LEFT_ICON_ID", android.R.drawable.ic_dialog_alert);
		// Starts the dialog activity from a separate thread. m_fDSIsFatalError is read when the
		// thread runs, not when it is created.
		Thread thread = new Thread() {
			public void run() {
				try {
					if (m_fDSIsFatalError) {
						startActivityForResult(intent, 2);
					}
					else {
						startActivity(intent);
					}
				} catch (Exception _e) {
					Logger.e("Ausnahme 049_0002: ", _e);
				}
			}
		};
		thread.start();

		// Bei einem Fehler Aktivity beenden.
		if (m_fDSIsFatalError)
			finishUpActivity(RESULT_CANCELED);
	}

	protected void createDialog() {
		Logger.enter();
		// Die Anzahl der Empfaenger bestimmt die angebotenen Aktionen.
		int nNumberOfReceivers = 0;
		if (m_currentMessage.propertyTo != null)
			nNumberOfReceivers += m_currentMessage.propertyTo.length;
		if (m_currentMessage.propertyCC != null)
			nNumberOfReceivers += m_currentMessage.propertyCC.length;
		if (m_currentMessage.propertyBCC != null)
			nNumberOfReceivers += m_currentMessage.propertyBCC.length;

		AlertDialog.Builder adb = new AlertDialog.Builder(this);
		adb.setTitle("Aktion");

		// The receiver count picks the item list and is passed on, so ActionClickListener maps
		// indices the same way.
		if (nNumberOfReceivers > 1) {
			if (m_settings.language.equalsIgnoreCase("eng"))
				adb.setItems(MessageStrings_eng.STRA_MESSAGE_ACTIONS1, new ActionClickListener(nNumberOfReceivers));
			else
				adb.setItems(MessageStrings_ger.STRA_MESSAGE_ACTIONS1, new ActionClickListener(nNumberOfReceivers));
		}
		else {
			if (m_settings.language.equalsIgnoreCase("eng"))
				adb.setItems(MessageStrings_eng.STRA_MESSAGE_ACTIONS2, new ActionClickListener(nNumberOfReceivers));
			else
				adb.setItems(MessageStrings_ger.STRA_MESSAGE_ACTIONS2, new ActionClickListener(nNumberOfReceivers));
		}

		adb.create().show();
	}

	/**
	 * All state and view changes run on the handler's thread, so callers on any thread can use
	 * this. The status field is written inside the runnable, not at call time.
	 */
	private void setMediaPlayerButtons(final globals.eMediaPlayerStati _eMediaPlayerStatus) {
		m_handler.post(new Runnable() {
			public void run() {
				m_eMediaPlayerStatus = _eMediaPlayerStatus;
				Logger.d("Neuer MediaPlayer-Status: " + m_eMediaPlayerStatus.name());
				if (m_chronometer == null)
					return;

				if (m_eMediaPlayerStatus == globals.eMediaPlayerStati.ERROR || m_eMediaPlayerStatus == globals.eMediaPlayerStati.STOPPED) {
					// Chronometer auf 0
					m_chronometer.stop(m_currentMessage.duration * 1000);

					m_bttnStop.setBackgroundResource(R.drawable.bttn_stop_disabled);
					m_bttnPlay.setBackgroundResource(R.drawable.bttn_play);

					m_bttnPlay.setEnabled(true);
					m_bttnStop.setEnabled(false);
				}
				else if (m_eMediaPlayerStatus == globals.eMediaPlayerStati.PAUSED) {
					m_chronometer.pause();

					m_bttnPlay.setBackgroundResource(R.drawable.bttn_play);
					m_bttnStop.setBackgroundResource(R.drawable.bttn_stop);

					m_bttnPlay.setEnabled(true);
					m_bttnStop.setEnabled(true);
				}
				else if (m_eMediaPlayerStatus == globals.eMediaPlayerStati.PLAYING) {
					m_chronometer.start();

					m_bttnPlay.setBackgroundResource(R.drawable.bttn_pause);
					m_bttnStop.setBackgroundResource(R.drawable.bttn_stop);

					m_bttnPlay.setEnabled(true);
					m_bttnStop.setEnabled(true);
				}
				else { // DEFAULT! FALL
					Logger.e("Nicht unterstuetzter Enum-Eintrag " + m_eMediaPlayerStatus.name());
					m_bttnStop.setBackgroundResource(R.drawable.bttn_stop);
					m_bttnPlay.setBackgroundResource(R.drawable.bttn_play);
					m_bttnPlay.setEnabled(true);
					m_bttnStop.setEnabled(true);
				}
			}
		});
	}

	/**
	 * Wrapper für das {@link ROBoolean}, der nur true zurückgibt, wenn das ROBoolean keinen Fehler enthielt. Sonst wird die passende Fehlermeldung
	 * angezeigt.
	 * 
	 * @param _ro_bool Ergebnis des Dateizugriffs, null bei Erfolg
	 * @return true, wenn es keinen Fehler gab
	 */
	private boolean returnObjectOk(ROBoolean _ro_bool) {
		boolean fOk = false;
		if (_ro_bool == null)
			fOk = true;
		else {
			// Each known base code picks a localized text. Every failure is shown as non-fatal, so
			// the activity stays open.
			if (_ro_bool.getBaseCode() == 141000) {
				if (m_settings.language.equalsIgnoreCase("eng"))
					m_strDSMessage = MessageStrings_eng.STRA_IO_ERRORS[0];
				else
					m_strDSMessage = MessageStrings_ger.STRA_IO_ERRORS[0];
			}
			else if (_ro_bool.getBaseCode() == 102000) {
				if (m_settings.language.equalsIgnoreCase("eng"))
					m_strDSMessage = "The requested file was empty.";
				else
					m_strDSMessage = "Die angeforderte Datei war leer.";
			}
			else {
				if (m_settings.language.equalsIgnoreCase("eng"))
					m_strDSMessage = "An unknown error occured!";
				else
					m_strDSMessage = "Es ist ein unbekannter Fehler aufgetreten!";
			}
			m_strDSTitle = "david\u00ae";
			m_fDSIsFatalError = false;
			showMessageAndFinishActivity();
		}
		return fOk;
	}

	/**
	 * Liest die Nachricht anhand von SRPos und Pfad aus dem Start-Intent aus der Datenbank.
	 * 
	 * @return true, wenn die Nachricht gefunden wurde
	 */
	private boolean getMessage() {
		boolean fFound = false;
		Intent intent = getIntent();
		if (intent == null)
			Logger.e("Intent war null!!!");
		else {
			// -1 is the default when the extra is missing. Negative SRPos values are rejected.
			int nSRPosCurrentMessage = intent.getIntExtra("CurrentMessageSRPos", -1);
			if (nSRPosCurrentMessage < 0)
				Logger.e("Kein SRPos-Value im StartIntent!!!");
			else {
				m_strFromPath = intent.getStringExtra("INTENT_EXTRA_NAME_FROM_PATH");
				if (m_strFromPath == null)
					Logger.e("Kein fromPath-Value im StartIntent!!!");
				else {
					// Only this lookup failure shows a message and is fatal. Missing intent or
					// extras just return false and are logged.
					RO<Message> ro_message = m_dbOperations.getMessageFromDb(nSRPosCurrentMessage, m_strFromPath, m_settings.ID);
					if (ro_message.ok && ro_message.getObject() != null) {
						m_currentMessage = ro_message.getObject();
						fFound = true;
					}
					else {
						m_strDSTitle = "david\u00ae";
						Logger.e("FEHLER # " + ro_message.getCode() + " Meldung: " + ro_message.getMessage());
						if (m_settings.language.equalsIgnoreCase("eng"))
							m_strDSMessage = "The selected message is not in the database anymore. Please refresh the list of messages.";
						else
							m_strDSMessage = "Die ausgewählte Nachricht ist nicht mehr in der Datenbasis. Bitte aktualisieren Sie die Nachrichtenliste.";
						m_fDSIsFatalError = true;
						showMessageAndFinishActivity();
					}
				}
			}
		}
		return fFound;
	}

	private boolean isFoundPath() {
		// Compared case-insensitively by lowering the path first. A null message or path counts as
		// not Found.
		return m_currentMessage != null && m_currentMessage.fromPath != null ? TextUtils.equals(m_currentMessage.fromPath.toLowerCase(), "system\\found")
				: false;
	}
}
