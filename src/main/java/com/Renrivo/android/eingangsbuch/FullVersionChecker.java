package com.Renrivo.android.eingangsbuch;

import android.os.Build;
import android.text.TextUtils;

import com.Renrivo.android.Helpers.ActionHelper;
import com.Renrivo.android.Helpers.InternetConnector;
import com.Renrivo.android.Helpers.Logger;
import com.Renrivo.android.Helpers.StaticMethods;
import com.Renrivo.android.basis.ByteOrder;
import com.Renrivo.android.basis.MyHttpConnection;
import com.Renrivo.android.basis.Settings;
import com.Renrivo.android.basis.TPDAServerInfo;
import com.Renrivo.android.basis.TPdaReqInfo;
import com.Renrivo.android.basis.XorEncoding;
import com.Renrivo.android.david.David;
import com.Renrivo.android.david.globals;
import com.Renrivo.android.gzip.Gzip;
import com.Renrivo.android.interfaces.ICallbackFullVersionChecker;
import com.Renrivo.android.interfaces.IClientVersionChecker;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.security.cert.CertificateException;

/**
 * Die Klasse FullVersionChecker laeuft in einem eigenen Thread und prueft alles, was mit dem Server zusammenhaengt.
 * Die Klasse startet den ClientVersionChecker, nachdem sie den ErrorCode 11 geliefert hat.
 * Dadurch wird erst dann der Client geprueft, wenn die VIntern geholt wurde.   
 * 
 * @see ClientVersionChecker
 * @see ICallbackFullVersionChecker
 *
 */
public class FullVersionChecker extends ActionHelper implements Runnable, IClientVersionChecker {

	/** Der retry-counter */
	private static int m_nRetryCounter = 0;
	
	private Thread m_networkingThread;
	/** Instanz der Klasse MyHttpConnection*/
	private MyHttpConnection m_httpCon = null;
	/** Instanz der Klasse ClientVersionChecker*/
	private ClientVersionChecker m_clientVersionChecker = null;

	/** Hilfs-Flag, um nach dem Trimmen des UserNames zu wissen ob es schon ein zweiter Versuch war: true => schon einmal getrimmt, sonst false */
	private boolean m_fTryTrimmedUserName = false;
	private String m_strTrimmedUserName = "";
	
	/** Hilfs-Flag, um zu wissen, ob gerade der primaere Defaultport (81) und der sekundaere Defaultport (80) ausprobiert wird */
	private boolean m_fTrySecondaryDefaultPort = false;

	/** Struktur, die an den Server (BOXAPI) gesendet wird */
	TPdaReqInfo m_tPdaReqInfoStruct = TPdaReqInfo.getNewRequestInfo(true);
	/** Struktur, die vom Server (BOXAPI) empfangen wird */
	TPdaReqInfo m_ReceivedTPdaReqInfoStruct = TPdaReqInfo.getNewRequestInfo();

	/** Flag ob nach vollzogenem Versionscheck auch noch ein Client-Version-Check ausgefuehrt werden soll oder nicht */
	private boolean m_fRunClientVersionCheck = true;
	/** Flag ob Settings gespeichert werden sollen oder nicht */
	private boolean m_fSaveSettings = true;
	
	/** Callback-Reference der aufrufenden Klasse */
	private ICallbackFullVersionChecker m_callback;
	
	private Settings m_settings;
	
	/** Hilfs-Flag fuer Threads, um zu sehen ob das Hauptprogramm die Verbindung stoppen moechte */
	public boolean m_fStop;
	
	/** Hilfs-Flag fuer Threads, um zu sehen ob ein Thread aktiv ist */
	public boolean m_fRunning;

	private boolean m_bSecondTry = false;
	
	/**
	 * Konstruktor mit Uebergabe des globalen Callbacks.
	 * 
	 * @param _callback Callback-Referenz der aufrufenden Klasse
	 */
	public FullVersionChecker(ICallbackFullVersionChecker _callback, Settings _settings) {
		m_settings = _settings;
		m_fRunning = false;
		m_fStop = false;
		m_callback = _callback;
	}

	/**
	 * Startet (ohne Uebergabeparameter) einen Verbindungsversuch:<br />
	 * Laeuft bereits ein Versuch, wird der globale Callback mit ErrorCode 10 aufgerufen.
	 */
	public void checkVersion() {
		checkVersion(true, true);
	}

	/**
	 * Startet einen Verbindungsversuch:<br />
	 * Laeuft bereits ein Versuch, wird der globale Callback mit ErrorCode 10 aufgerufen.<br />
	 * <br />
	 * @param _fRunClientVersionCheck Flag ob nach vollzogenem Versionscheck auch noch ein Client-Version-Check eingeleitet werden soll oder nicht
	 * @param _fSaveSettings Flag ob Settings gespeichert werden sollen oder nicht
	 */
	public void checkVersion(boolean _fRunClientVersionCheck, boolean _fSaveSettings) {
		// m_nRetryCounter is static, so all instances share it. It is reset here before the
		// running check, which means a rejected call also restarts the count of an attempt already
		// in progress.
		m_nRetryCounter = 0;
		if (m_fRunning) {
			// A second call while an attempt runs only reports code 10. The running attempt keeps
			// its own flags.
			localCallback(10, 200);
		} else {
			m_fRunClientVersionCheck = _fRunClientVersionCheck;
			m_fSaveSettings = _fSaveSettings;
			m_fRunning = true;
			m_networkingThread = new Thread(this);
			m_networkingThread.start();
		}
	}
	
	/** 
	 * Diese Methode stellt eine Verbindung zum Server/BoxAPI her und holt sich als Antwort eine TPdaReqInfo.<br />
	 * <br />
	 * MUSS auf AsyncThread laufen.<br />
	 * <br />
	 * 
	 * Uebergibt beim Aufruf des Callbacks die moeglichen ergebnis-codes:<br />
	 * <br />
	 * 0:  Allgemeinfehler, <br />
	 * 1:  Timeout, Verbindung konnte nicht hergestellt werden, <br />
	 * 2:  Nicht genuegend Arbeitsspeicher verfuegbar, <br />
	 * 3:  Fehler bei der Authentifizierung, <br />
	 * 4:  Etwas lief mit dem http-Server schief, <br />
	 * 6:  Fehler bei der SSL-Verbindung, <br />
	 * 7:  Verbindung wurde vom Server zurueckgesetzt/zurueckgewiesen, <br />
	 * 10: Verbindungsversuch laeuft noch, <br />
	 * 11: Alles war in Ordnung und das Ergebnis wurde schon verabeitet, <br />
	 * 12: Die Box ist fuer Push zu alt, <br />
	 * 13: Thread konnte nicht wegen eines manuellen Stopps komplett zu Ende laufen., <br />
	 */
	@Override
	public void run() {
		m_fRunning = true;
		m_nRetryCounter++;
		try {
			if (m_fStop) {
				localCallback(13, 200);
				return;
			}
			// While there is no connection, wait one second and retry. Since the counter starts at
			// 1, this allows at most two waits before trying to connect anyway.
			if (!InternetConnector.isAvailable(David.m_theApplicationContext) && m_nRetryCounter<3) {
				Logger.d("Versuch Nr: " + m_nRetryCounter);
				Thread.sleep(1000);
				// The retry calls run() recursively instead of looping, and each nested call has
				// its own finally block. So m_fRunning and m_fStop are reset and the connection is
				// stopped when the inner call ends. The outer call must return straight after it.
				run();
				return;
			}
			// While a connection is being set up, keep waiting one second per try. The counter is
			// shared with the check above, so after eight waits in total the attempt ends with
			// code 1.
			if (InternetConnector.isConnecting(David.m_theApplicationContext)) {
				if (m_nRetryCounter>8) {
					localCallback(1, 200);
					return;
				}
				Logger.d("Versuch Nr: " + m_nRetryCounter);
				Thread.sleep(1000);
				run();
				return;
			}
			
			// The trimmed name is put into the settings only while the connection is created. The
			// original is restored right after, so the stored settings change only once a 200
			// response accepts the trimmed name.
			if (m_fTryTrimmedUserName) {
				String strOriginalUserName = m_settings.userName;
				m_strTrimmedUserName = StaticMethods.trimEnd(m_settings.userName, ' ');
				m_settings.userName = m_strTrimmedUserName;
				
				m_httpCon = MyHttpConnection.getNewMyHttpConnection(m_settings, "5014", m_fSaveSettings);
				
				m_settings.userName = strOriginalUserName;
			} else {
				m_httpCon = MyHttpConnection.getNewMyHttpConnection(m_settings, "5014", m_fSaveSettings);
			}
			
			m_httpCon.setKeepAlive(true);
			
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			
			// The request is the TPdaReqInfo header followed by command words written as Intel
			// DWORDs.
			baos.write(m_tPdaReqInfoStruct.getTPdaReqInfo());
			
			baos.write(ByteOrder.IntegerToIntelDWORD(android.R.string.untitled));
			// 0x14000031 anforderungen
			baos.write(ByteOrder.IntegerToIntelDWORD(0x14000031));
			baos.write(ByteOrder.IntegerToIntelDWORD(1));
			
			if (m_settings.compression) {
				// Abfordern, dass die Antwort -also die gesamte Antwort vom Server mit gzip komprimiert werden soll
				baos.write(ByteOrder.IntegerToIntelDWORD(0x3400001A));
				// The compression option is followed by one single byte, not a DWORD, because
				// write(int) writes only the low byte.
				baos.write(0x1);
			}
			
			String strDeviceId = StaticMethods.getDeviceId(David.m_theApplicationContext, false);
			// Device id and model are sent only when a device id exists. The same check later
			// decides whether push flags are synchronized.
			if (!TextUtils.isEmpty(strDeviceId)) {
				AddRequestCommand(baos, 0x44000043, strDeviceId);

				String strDeviceModelName = Build.MODEL;
				
				Logger.d("DeviceModelName: " + strDeviceModelName);
				
				if (!TextUtils.isEmpty(strDeviceModelName)) {
					// abfordern, dass die boxAPI den modelname in den globalen deviceinfos speichert
					AddRequestCommand(baos, 0x4400004A, strDeviceModelName);
				}
			}
			
			byte[] baContent;
			if (TextUtils.isEmpty(m_settings.getUserArchiveManuallyEnteredDirectly())) {
				baContent = m_httpCon.sendReceiveAfterConnect(baos.toByteArray(), false, m_settings);
			} else {
				baContent = m_httpCon.sendReceiveAfterConnect(baos.toByteArray(), true, m_settings);
			}

			baos.close();

			// Only a 200 response is parsed. Any other code either leads to the trimmed-name retry
			// on 404 or ends with code 4 and the real HTTP code.
			if (m_httpCon.getResponseCode()==200) {
				
				// Das mit dem getrimmten UserName hat funktioniert!
				if (m_fTryTrimmedUserName) {
					Logger.w("Trimmed userName worked! Saving it!");
					// The trimmed name is kept only after the server answered 200 with it.
					m_settings.userName = m_strTrimmedUserName;
					if (m_fSaveSettings) {
						m_settings.saveSettings();
					}
				}
								
				if (m_fStop) {
					localCallback(13, 200);
					return;
				}
				
				// Die TPdaReqInfo vom Anfang der Antwort wieder enfernen...
				baContent = m_ReceivedTPdaReqInfoStruct.extractTpdaReqInfo(baContent);
				
				// The order is fixed: the header is removed first, then XOR decoding, then
				// decompression. isPacketData and Originalsize are read from the struct filled by
				// that removal.
				baContent = XorEncoding.decode(baContent);
				
				if (m_ReceivedTPdaReqInfoStruct.isPacketData()) {
					baContent = Gzip.deCompress(baContent, m_ReceivedTPdaReqInfoStruct.Originalsize);
				}
				
				// webboxversion bei bedarf einmal auffrischen
				if (!m_settings.hasBeenNotifiedAboutNewerVersion || m_settings.VIntern!=m_ReceivedTPdaReqInfoStruct.VIntern) {
					// The old VIntern is compared before it is overwritten below. The flag is
					// recalculated only when it is still unset or the version changed.
					if (m_ReceivedTPdaReqInfoStruct.VIntern >= 0x2e2) {
						// .. dann merken wir uns, dass wir schon einmal eine Nachricht zum updaten der client version angezeigt haben.
						m_settings.hasBeenNotifiedAboutNewerVersion = true;
					} else {
						// .. dann merken wir uns, dass wir noch keine Nachricht zum updaten der client version angezeigt haben.
						m_settings.hasBeenNotifiedAboutNewerVersion = false;
					}
				}
				// This must run before the next line replaces VIntern, because it stores the value
				// from the previous login.
				m_settings.setWebBoxVersion(m_settings.VIntern);
				m_settings.VIntern = m_ReceivedTPdaReqInfoStruct.VIntern;
				m_settings.hasBeenLoggedIn = true;
				if (m_fSaveSettings) {
					m_settings.saveSettings();	
				}

				
				TPDAServerInfo tPDAServerInfo = new TPDAServerInfo();
				tPDAServerInfo.extractTPDAServerInfo(baContent);
				
				// parseContent chooses fields by m_settings.VIntern, so it must run after VIntern
				// has been updated above.
				if (!parseContent(baContent)) {
					localCallback(4, 200);
					return;
				}

				// wir pruefen ob die BOX das Push-upload kann
				if (m_ReceivedTPdaReqInfoStruct.VIntern < 0x324) {
					// wir markieren das Problem
					localCallback(12, 505);
					// For a box below 0x324, settings have already been saved and the addresses
					// parsed. Only push synchronization is skipped, and the result is code 12 with
					// 505.
					return;
				}
				
				// wir holen uns die Push-Settings
				if (!TextUtils.isEmpty(strDeviceId)) {
					if (m_fStop) {
						localCallback(13, 200);
						return;
					}
					
					// A negative value means the helper has already reported code 13 or 4, so no
					// further callback is sent.
					int nCurrentPushFlagsFromServer = getPushFlagsFromServer(m_httpCon, strDeviceId);

					// es ist ein Fehler aufgetreten - wir brechen hier einfach ab
					if (nCurrentPushFlagsFromServer < 0) {
						return;
					}

					if (m_fStop) {
						localCallback(13, 200);
						return;
					}
					
					// wie sind die aktuelle einstellungen die auf der Box ankommen
					Settings currentPushSettingsFromServer = new Settings(true);
					// If either side disallows push, the server's flags are taken over locally.
					currentPushSettingsFromServer.setPushFlags(nCurrentPushFlagsFromServer, false);

					// erlauben wir push generell?
					if (!m_settings.isPushAllowed || !currentPushSettingsFromServer.isPushAllowed) {
						// push ist nicht generell erlaubt - wir uebernehmen die flags vom server
						m_settings.setPushFlags(nCurrentPushFlagsFromServer, true);
						
					} else {

						// The server is unchanged since the last sync, so only local changes, if
						// any, are sent up.
						if (m_settings.lastPushFlagsOnServer == nCurrentPushFlagsFromServer) {
							
							if (m_settings.havePushFlagsChanged(nCurrentPushFlagsFromServer)) {
								// es haben sich die flags geaendert also muessen wir sie zum server senden
								// wir senden sie also
								if (!sendPushFlagsToServer(m_httpCon, strDeviceId)) {
									return;
								}
							}

							// wir haben nichts veraendert also ist alles wie es sein soll

						} else {
							// unsere gespeicherten flags unterscheiden sich von denen am server
							// was haben sich bei denen am server geaendert?
							
							Settings lastPushSettingsOnServer = new Settings(true);
							lastPushSettingsOnServer.setPushFlags(m_settings.lastPushFlagsOnServer, false);
							// Each flag is merged three ways. If the server changed since the last
							// sync, its value wins. If the server did not change but the local
							// value differs, that is a conflict and the local value is sent back.
							// Example: last true, server false gives false locally. Last true,
							// server true, local false keeps false and sends it.
							boolean fNeedToSendNewFlagsBackToServer = false;
							
							// CC Messages
							if (lastPushSettingsOnServer.notifyCCMessages != currentPushSettingsFromServer.notifyCCMessages) {
								m_settings.notifyCCMessages = currentPushSettingsFromServer.notifyCCMessages;
							} else if (m_settings.notifyCCMessages != currentPushSettingsFromServer.notifyCCMessages) {
								// wenn wir hier reinkommen gibt es einen Conflict
								fNeedToSendNewFlagsBackToServer = true;
							}

							// high prio messages
							if (lastPushSettingsOnServer.notifyHighPriorityMessages != currentPushSettingsFromServer.notifyHighPriorityMessages) {
								m_settings.notifyHighPriorityMessages = currentPushSettingsFromServer.notifyHighPriorityMessages;
							} else if (m_settings.notifyHighPriorityMessages != currentPushSettingsFromServer.notifyHighPriorityMessages) {
								// wenn wir hier reinkommen gibt es einen Conflict
								fNeedToSendNewFlagsBackToServer = true;
							}

							// low prio messages
							if (lastPushSettingsOnServer.notifyLowPriorityMessages != currentPushSettingsFromServer.notifyLowPriorityMessages) {
								m_settings.notifyLowPriorityMessages = currentPushSettingsFromServer.notifyLowPriorityMessages;
							} else if (m_settings.notifyLowPriorityMessages != currentPushSettingsFromServer.notifyLowPriorityMessages) {
								// wenn wir hier reinkommen gibt es einen Conflict
								fNeedToSendNewFlagsBackToServer = true;
							}

							// neue messages
							if (lastPushSettingsOnServer.notifyNewMessages != currentPushSettingsFromServer.notifyNewMessages) {
								m_settings.notifyNewMessages = currentPushSettingsFromServer.notifyNewMessages;
							} else if (m_settings.notifyNewMessages != currentPushSettingsFromServer.notifyNewMessages) {
								// wenn wir hier reinkommen gibt es einen Conflict
								fNeedToSendNewFlagsBackToServer = true;
							}

							// normal prio messages
							if (lastPushSettingsOnServer.notifyNormalPriorityMessages != currentPushSettingsFromServer.notifyNormalPriorityMessages) {
								m_settings.notifyNormalPriorityMessages = currentPushSettingsFromServer.notifyNormalPriorityMessages;
							} else if (m_settings.notifyNormalPriorityMessages != currentPushSettingsFromServer.notifyNormalPriorityMessages) {
								// wenn wir hier reinkommen gibt es einen Conflict
								fNeedToSendNewFlagsBackToServer = true;
							}

							// reminders
							if (lastPushSettingsOnServer.notifyReminders != currentPushSettingsFromServer.notifyReminders) {
								m_settings.notifyReminders = currentPushSettingsFromServer.notifyReminders;
							} else if (m_settings.notifyReminders != currentPushSettingsFromServer.notifyReminders) {
								// wenn wir hier reinkommen gibt es einen Conflict
								fNeedToSendNewFlagsBackToServer = true;
							}

							// ungelesene messages
							if (lastPushSettingsOnServer.notifyUnreadMessages != currentPushSettingsFromServer.notifyUnreadMessages) {
								m_settings.notifyUnreadMessages = currentPushSettingsFromServer.notifyUnreadMessages;
							} else if (m_settings.notifyUnreadMessages != currentPushSettingsFromServer.notifyUnreadMessages) {
								// wenn wir hier reinkommen gibt es einen Conflict
								fNeedToSendNewFlagsBackToServer = true;
							}

							// betreff in der notification anzeigen
							if (lastPushSettingsOnServer.displaySubjectInNotification != currentPushSettingsFromServer.displaySubjectInNotification) {
								m_settings.displaySubjectInNotification = currentPushSettingsFromServer.displaySubjectInNotification;
							} else if (m_settings.displaySubjectInNotification != currentPushSettingsFromServer.displaySubjectInNotification) {
								// wenn wir hier reinkommen gibt es einen Conflict
								fNeedToSendNewFlagsBackToServer = true;
							}
							
							// nun speichern wir nochmals die neuesten flags
							m_settings.setLastPushFlagsFromBoolFlags();
							
							// lastPushFlagsOnServer is rebuilt from the merged flags and saved
							// before sending, so it is stored even if the send fails.
							if (m_fSaveSettings) {
								m_settings.saveSettings();
							}

							// es gab einen Konflikt also senden wir unsere aktuellen Push-flags zum server
							if (fNeedToSendNewFlagsBackToServer) {
								if (!sendPushFlagsToServer(m_httpCon, strDeviceId)) {
									return;
								}
							}
						}
					}
				} else {
					// das geraet hat keine device id - wir koennen push also nicht verwenden
					Logger.w("Das Geraet hat keine DeviceId, also kann Push auch nicht funktionieren!");
				}
				
				// Code 11 is reported before the client check starts, so the client is checked
				// only after VIntern is known.
				localCallback(11, 200);
				
				if (m_fRunClientVersionCheck) {
					// ... wir starten gleich mal den client version check
					m_clientVersionChecker = new ClientVersionChecker(this);
					// Results come back through callbackClientVersionCheckResult, which forwards
					// only non-OK states.
					m_clientVersionChecker.checkVersion(m_settings.VIntern);
				}
				return;
			}
			if (m_fStop) {
				localCallback(13, 200);
				return;
			}
			
			// m_fTryTrimmedUserName is never cleared on this instance. So only one trimmed retry
			// happens, and a later 404 ends with code 4.
			if (m_httpCon.getResponseCode()==404 && !m_fTryTrimmedUserName) {
				
				// bei einem UserName mit Leerzeichen am Ende den getrimmten Usernamen versuchen
				if (m_settings.userName.endsWith(" ")) {
					Logger.w("Trying Trimmed UserName");
					m_fTryTrimmedUserName = true;
					// This also sends code 13 to the callback, but the callback is kept for the
					// retry.
					stopNetworking(false);
					
					// jetzt nochmal den ganzen code ausfuehren, diesmal mit gekuerzten usernamen
					m_fStop = false;
					// m_fStop must be cleared here. Otherwise the nested run stops at its first
					// check with code 13.
					run();
					return;
				}
			}
			
			localCallback(4, m_httpCon.getResponseCode());
		} catch (OutOfMemoryError _me) {
			if (m_fStop) {
				localCallback(13, 200);
				return;
			}
			Logger.e ("Ausnahme 037_0001-1: ", _me);
			if (_me==null)
				localCallback(11, 200);
			else
				localCallback(2, 200);
		} catch (CertificateException _ce) {
			if (m_fStop) {
				localCallback(13, 200);
				return;
			}
			Logger.e ("Ausnahme 037_0001-2: ", _ce);
			if (_ce==null)
				localCallback(11, 200);
			else
				localCallback(6, 200);
		} catch (IOException _ioe) {
			if (m_fStop) {
				localCallback(13, 200);
				return;
			}
			Logger.e ("Ausnahme 037_0002: ", _ioe);
			if (_ioe==null)
				localCallback(11, 200);
			else {
				
				// The second default port is tried only once, only when the default port is in use
				// and set to 81.
				if (m_settings.isDefaultPort) {
					// wir schauen jetzt mal ob der 2. Default-Port (80) funktioniert
					if (m_settings.port==81 && !m_fTrySecondaryDefaultPort) {
						Logger.e ("Primaerer Default-Port 81 funktioniert nicht, versuche sekundaeren Default-Port 80");
						m_fTrySecondaryDefaultPort = true;
						m_settings.port=80;
						stopNetworking(false);
						
						// jetzt nochmal den ganzen code ausfuehren, diesmal mit dem sekundaeren Default-Port
						m_fStop = false;
						run();
						return;
					} else
					// wenn der zweite port auch nicht funktioniert haben wir zumindest geschaut, ob es am default-port liegt 
					// dann setzen wir wieder den primaeren Default-Port 81
					if (m_fTrySecondaryDefaultPort) {
						// After the second port also failed, the port goes back to 81 and the flag
						// is cleared, so the next attempt starts on 81 again.
						m_fTrySecondaryDefaultPort = false;
						m_settings.port=81;
					}
				}
				
				
				// A reset or refused connection gives code 7. Every other IO failure counts as a
				// timeout, code 1.
				if (StaticMethods.isSpecialIOException(_ioe)) {
					Logger.d("Verbindung ist fehlgeschlagen. Grund: " + _ioe.getMessage());
					// Verbindung wurde zurueckgesetzt oder zurueckgewiesen
					localCallback(7, 200);
				} else {
					localCallback(1, 200);
				}
			}
			
		} catch (SecurityException _se) {
			if (m_fStop) {
				localCallback(13, 200);
				return;
			}
			Logger.e ("Ausnahme 037_0003: ", _se);
			if (_se==null)
				localCallback(11, 200);
			else				
				localCallback(3, 200);
		} catch (Exception _e) {
			if (m_fStop) {
				localCallback(13, 200);
				return;
			}
			Logger.e ("Ausnahme 037_0004: ", _e);
			if (_e==null)
				localCallback(11, 200);
			else				
				localCallback(0, 200);
		} finally {
			// This runs once for every nested run() call as well.
			m_fRunning = false;
			m_fStop = false;

			if (m_httpCon != null) {
				m_httpCon.stopNetworking();				
			}
		}
	}

	/** 
	 * Diese Methode holt sich die Push-Flags von der Box.<br />
	 * <br />
	 * MUSS auf AsyncThread laufen.<br />
	 * <br />
	 * @param _httpCon Instanz der Klasse MyHttpConnection mit bereits hergestellter connection zum server
	 * @return push settings die mit dem server abgeglichen werden sollten<br />
	 * <br />
	 * -1 falls init gerade unterbrochen wird<br />
	 * -2 bei sendFehler<br />
	 * >= 0 entspricht den Pushflags<br />
	 */
	private int getPushFlagsFromServer(MyHttpConnection _httpCon, String _strDeviceId) throws Exception {
		Logger.enter();

		// -2 stays as the result when the response is not 200.
		int nPushSettings = -2;

		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		
		// das TPDA request info paket
		baos.write(m_tPdaReqInfoStruct.getTPdaReqInfo());

		// push flags anfordern
		AddRequestCommand(baos, 0x01000028);

		AddRequestCommand(baos, 0x44000043, _strDeviceId);
		
		byte[] baContent;
		if (m_settings != null) {
			baContent = _httpCon.sendReceiveAfterConnect(baos.toByteArray(), true, m_settings);
		} else {
			baContent = _httpCon.sendReceiveAfterConnect(baos.toByteArray());
		}
		
		baos.close();

		if (_httpCon.getResponseCode()==200) {
			if (m_fStop) {
				localCallback(13, 200);
				return -1;
			}
			
			baContent = m_ReceivedTPdaReqInfoStruct.extractTpdaReqInfo(baContent);
			
			baContent = XorEncoding.decode(baContent);
			
			if (m_ReceivedTPdaReqInfoStruct.isPacketData()) {
				baContent = Gzip.deCompress(baContent, m_ReceivedTPdaReqInfoStruct.Originalsize);
			}
			
			// Ergebnis ist ein INT
			// Push-Flags
			int nOffset = 0;
			
			// The answer is one int at the start of the decoded content.
			nPushSettings = StaticMethods.getNextIntValue(baContent, nOffset);
		
		} else {
			localCallback(4, _httpCon.getResponseCode());
			// nPushSettings bleibt -2: sendfehler!
		}

		return nPushSettings;
	}
	
	/** 
	 * Diese Methode sendet die Push-Flags zur Box.<br />
	 * <br />
	 * MUSS auf AsyncThread laufen.<br />
	 * <br />
	 * @param _httpCon Instanz der Klasse MyHttpConnection mit bereits hergestellter connection zum server
	 * @return true falls daten erfolgreich zum server gesendet werden konnten, sonst false<br />
	 */
	private boolean sendPushFlagsToServer(MyHttpConnection _httpCon, String _strDeviceId) throws Exception {
		boolean fDataSendOnOuterThread = false;
		Logger.enter();

		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		
		// das TPDA request info paket
		baos.write(m_tPdaReqInfoStruct.getTPdaReqInfo());

		// wir wollen push einstellungen veraendern
		AddRequestCommand(baos, 0x01000027);

		AddRequestCommand(baos, 0x44000043, _strDeviceId);
		
		// die aktuellen push-flags
		AddRequestCommand(baos, 0x14000044, m_settings.getPushFlags());
	
		AddRequestCommand(baos, 0x14000045, 256);

		String strDeviceModelName = Build.MODEL;
		
		Logger.d("DeviceModelName: " + strDeviceModelName);
		
		if (!TextUtils.isEmpty(strDeviceModelName)) {
			// abfordern, dass die boxAPI den modelname in den globalen deviceinfos speichert
			AddRequestCommand(baos, 0x4400004A, strDeviceModelName);
		}
	
		// The response body is not used. Only the HTTP code decides the result.
		_httpCon.sendReceiveAfterConnect(baos.toByteArray());
		
		baos.close();

		if (_httpCon.getResponseCode()==200) {
			if (m_fStop) {
				localCallback(13, 200);
			} else {
				fDataSendOnOuterThread = true;
			}
		} else {
			localCallback(4, _httpCon.getResponseCode());
		}

		return fDataSendOnOuterThread;
	}
	
	/**
	 * Stoppt die Main-Verbindung in einem Thread.
	 */
	public void stopNetworking() {
		stopNetworking(true);
	}

	private void stopNetworking(boolean _fResetCallback) {
		Logger.enter();
		// Code 13 is sent even when no attempt is running.
		m_fStop = true;
		if (m_fRunning) {
			if (m_httpCon != null) {
				m_httpCon.stopNetworking();
			}
		}
		localCallback(13, 200);
		
		// Internal retries pass false so the callback survives. After the public stop, no callback
		// is made anymore, including client check results.
		if (_fResetCallback) {
			// Mit dem Null-Setzen stellen wir sicher, dass nach stopNetworking() kein Callback aufgerufen wird.
			m_callback = null;
		}
	}

	
	/** 
	 * Diese Methode filter die relevanten Adressdaten heraus. Dazu gehoeren:<br />
	 * siteid<br />
	 * ownAddresses<br />
	 * <br />
	 * MUSS auf AsyncThread laufen.<br />
	 * <br />
	 * @param _baContent byteArray, der die entsprechenden Daten enthaelt.
	 * @return true, falls alles in Ordnung war, sonst false<br />
	 */
	private boolean parseContent(byte[] _baContent) {
		boolean fFilterSuccess = false;
		Logger.enter();
		boolean fUserIdentValid = false;
		String strUserIdent = "";
		
		// Jetzt kommen hoffentlich die Antwort-Parameter mit den eigenen Adressen..
		try {
			// The content is a row of null-terminated strings read in a fixed order: siteId, own
			// addresses, 4 skipped bytes, then further fields added by VIntern level. Each read
			// moves past its terminator, so the order of the blocks below must not change.
			int nOffset = 0;
			
			// siteid
			int nStop = StaticMethods.findNextNullInByteArray(_baContent, nOffset);
			m_settings.siteId = StaticMethods.getNextStringValue(_baContent, nOffset, nStop);
			Logger.d("siteId: " + m_settings.siteId);

			// eigene emails.
			nOffset= nStop + 1;
			nStop = StaticMethods.findNextNullInByteArray(_baContent, nOffset);
			String strOwnAddresses = StaticMethods.getNextStringValue(_baContent, nOffset, nStop);
			// An empty string still yields an array with one empty entry here. The TX address
			// lists below become null instead.
			m_settings.ownAddresses = strOwnAddresses.trim().split(",");
			nOffset=nStop + 1;
			
			// 4 Bytes ueberspringen
			nOffset = nOffset + 4;
			// The VIntern levels rise in order, and each block read assumes all lower blocks were
			// present.
			if (m_settings.VIntern >= 0x224) {
				// wir nutzen userIdent
				// Antwort ist ein String
				nStop = StaticMethods.findNextNullInByteArray(_baContent, nOffset);
				strUserIdent = StaticMethods.getNextStringValue(_baContent, nOffset, nStop);
				
				if (TextUtils.isEmpty(strUserIdent)) {
					Logger.e("strUserIdent war leer!");
				} else {
					// es lief alles rund
					fUserIdentValid = true;
				}
				nOffset=nStop + 1;
			}
			
			if (m_settings.VIntern >= 0x227) {
				// wir haben einen fehler bei der verarbeitung der anfrage an die box
				nStop = StaticMethods.findNextNullInByteArray(_baContent, nOffset);
				String errorText = StaticMethods.getNextStringValue(_baContent, nOffset, nStop);
				Logger.d("errorText: " + errorText);
				nOffset=nStop + 1;
			}
			
			if (m_settings.VIntern >= 0x2aa) {
				// Nun bekommen wir die von uns angegebenen eigenen TX-EMail-Adressen vom Server geliefert.
				// Antwort ist ein String!
				nStop = StaticMethods.findNextNullInByteArray(_baContent, nOffset);
				String strEmailAddresses = StaticMethods.getNextStringValue(_baContent, nOffset, nStop);
				strEmailAddresses = strEmailAddresses.trim();
				if (!TextUtils.isEmpty(strEmailAddresses)) {
					m_settings.ownTXEmailAddresses = strEmailAddresses.split(",");
				} else {
					m_settings.ownTXEmailAddresses = null;
				}
				nOffset=nStop + 1;
			}

			if (m_settings.VIntern >= 0x2ac) {
				// Nun bekommen wir die Anzeigenamen der eigenen TX-EMail-Adressen vom Server geliefert.
				// Antwort ist ein String!
				nStop = StaticMethods.findNextNullInByteArray(_baContent, nOffset);
				String strDisplayNames = StaticMethods.getNextStringValue(_baContent, nOffset, nStop);
				strDisplayNames = strDisplayNames.trim();
				if (!TextUtils.isEmpty(strDisplayNames)) {
					m_settings.ownTXEmailAddressesDisplayname = strDisplayNames.split("\t");
				} else {
					m_settings.ownTXEmailAddressesDisplayname = null;
				}
				nOffset=nStop + 1;
			}
			
		} catch (Exception _e) {
			// A parse failure returns false before anything is saved. Fields already assigned,
			// such as siteId, stay changed in memory.
			if (_e==null) {
				Logger.e("2. ioe war null!");
			} else {
				Logger.e("Beim Herausfiltern der eigenen Adressen ist ein Fehler aufgetreten.");
				Logger.e("Ausnahme 037_0005: ", _e);
			}
			return fFilterSuccess;
		}

		// Without a manually entered archive, success requires a non-empty userIdent. With one,
		// success is reported anyway. Settings are saved in both cases.
		if (TextUtils.isEmpty(m_settings.getUserArchiveManuallyEnteredDirectly())) {
			if (fUserIdentValid) {
				m_settings.setUserArchive(strUserIdent);
			}
		
			if (m_fSaveSettings) {
				m_settings.saveSettings();	
			}

			fFilterSuccess = fUserIdentValid;
			
		} else {
			// wir speichern nun auf jedenfall alle daten
			if (m_fSaveSettings) {
				m_settings.saveSettings();
			}
			
			// und geben an, dass es eigentlich geklappt hat
			fFilterSuccess = true;
		}
		
		return fFilterSuccess;
	}
	
	/* (non-Javadoc)
	* @see com.Renrivo.android.interfaces.IClientVersionChecker#callbackClientVersionCheckResult(com.Renrivo.android.david.globals.eVersionCheckStati, java.lang.String)
	*/
	@Override
	public void callbackClientVersionCheckResult(globals.eVersionCheckStati _eVersionCheckStatus, String _strMessage) {
		Logger.d("callbackClientVersionCheckResult: " + _eVersionCheckStatus.name() + " Message: " + _strMessage);

		if (_eVersionCheckStatus != globals.eVersionCheckStati.OK && m_callback != null) {
			// wir geben das ergebnis des client version checks weiter, wenn das ergebnis ein ERROR ist
			m_callback.callbackCheckClientVersionResult(_eVersionCheckStatus, _strMessage);
		}
	}
	
	/**
	 * Hilfsmethode zum setzen der Parameter und zum Aufrufen des globalen Callbacks.
	 * 
	 * @param _nErrorCode Parameter "_nErrorCode", welcher uebergeben werden soll
	 * @param _nHttpResponseCode Parameter "_nHttpResponseCode", welcher uebergeben werden soll
	 */

	private void localCallback(int _nErrorCode, int _nHttpResponseCode) {
		Logger.enter();
		
		// The callback is null after the public stopNetworking(), and then results are dropped.
		if (m_callback != null) {
			m_callback.callbackCheckServerVersionResult(
				_nErrorCode,
				_nHttpResponseCode,
				m_settings.port
			);
		}
	}
}
