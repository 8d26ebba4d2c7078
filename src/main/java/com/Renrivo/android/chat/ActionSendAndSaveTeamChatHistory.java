package com.Renrivo.android.chat;

import com.Renrivo.android.Helpers.ActionHelper;
import com.Renrivo.android.Helpers.Logger;
import com.Renrivo.android.Helpers.StaticMethods;
import com.Renrivo.android.basis.MyHttpConnection;
import com.Renrivo.android.basis.Settings;
import com.Renrivo.android.basis.TPdaReqInfo;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.security.cert.CertificateException;

/**
 * Sends subject, HTML text and ident as one request and reports success only for an HTTP 200
 * answer.
 */
public class ActionSendAndSaveTeamChatHistory extends ActionHelper
{
	
	// /////////////////////////////////////////////////////////////////////////	
	// Membervariablen
	// /////////////////////////////////////////////////////////////////////////	
	private Settings m_settings;
	private MyHttpConnection m_httpCon;	
	/**
	 * True only while sendAndSaveChatHistory runs; the finally block resets it on every exit path.
	 */
	public				boolean					m_fRunning;	
	private boolean m_fSuccess = false;
	// /////////////////////////////////////////////////////////////////////////	
	
	
	// /////////////////////////////////////////////////////////////////////////	
	// Konstruktion und Finalisation
	// /////////////////////////////////////////////////////////////////////////
	public ActionSendAndSaveTeamChatHistory(Settings _settings)
	{
		super();
		Logger.enter(Logger.eLogLevel.VERBOSE);
		
		// Uebergaben sichern
		m_settings = _settings;
		
		// Variablen initialisieren
		m_httpCon = null;
		m_fRunning = false;
		
		// fertig
		return;
	}	
	// /////////////////////////////////////////////////////////////////////////	
	
	
	// /////////////////////////////////////////////////////////////////////////	
	// Methoden die direkt von der Activity aufgerufen werden
	// /////////////////////////////////////////////////////////////////////////		
	public boolean sendAndSaveChatHistory(String _strHtml, String _strSubject, int _lIdent)
	{
		// Start
		Logger.enter();
		
		// laeuft
		m_fRunning = true;
		m_fSuccess = false;
		
		// Den gesamten Request in einem Try/Catch-Block ausfuehren
		try
		{
			// Neue CHttpConnection anlegen.
			m_httpCon = MyHttpConnection.getNewMyHttpConnection(m_settings);
			
			// Den CPdaReqInfo Teil des Requests generieren
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			// The request info header is written first, and the commands are appended after it in
			// a fixed order: command, subject, HTML, ident.
			TPdaReqInfo tPdaReqInfoStruct = TPdaReqInfo.getNewRequestInfo();
			baos.write(tPdaReqInfoStruct.getTPdaReqInfo());
			
			// Den Request-Befehl anhaengen
			AddRequestCommand(baos, 16777265); 

			// Den Betreff anhaengen
			AddRequestCommand(baos, 1140850708, _strSubject, false);
			
			// Den HTML-Text anhaengen
			AddRequestCommand(baos, 1140850762, _strHtml, false);

			// Die Ident anhaengen
			AddRequestCommand(baos, 335544335, _lIdent);
			
			// Den Request senden und die Antwort verarbeiten
			m_httpCon.sendReceiveContent(baos.toByteArray());
			
			// das ByteArrayOutputStream schliessen
			baos.close();

			// Die finale Ergebnis-Information kommt in der Response-Code
			Logger.d("ResponseCode:" + m_httpCon.getResponseCode());
			// Only 200 counts as success; any other response code reaches localCallback with code
			// 4 and leaves m_fSuccess unchanged.
			if (m_httpCon.getResponseCode() == 200)
			{
				// -2 is the only code that sets m_fSuccess; every exception path passes -1 as the
				// HTTP code and an error code from 0 to 7.
				localCallback(-2, 200);
			}
			else
			{
				localCallback(4, m_httpCon.getResponseCode());
			}
		}

		// Nicht genug Speicher
		catch (OutOfMemoryError _me)
		{
			// Fehlermeldung ausgeben
			Logger.e("Ausnahme 009_0001: ", _me);

			// Callback
			localCallback(2, -1);
		}

		// Das Zertifikat ist nicht zur der aufgerufenen Adresse ausgestellt
		// worden.
		catch (final CertificateException _ce)
		{
			// Fehlermeldung ausgeben
			Logger.e("Ausnahme 009_0002: ", _ce);

			// Callback
			localCallback(6, -1);
		}

		// Bei der Verbindungsaufnahme trat ein Fehler auf
		catch (IOException _ioe)
		{
			// Fehlermeldung ausgeben
			Logger.e("Ausnahme 009_0003: ", _ioe);

			// Pruefe die Ausnahme
			if (StaticMethods.isSpecialIOException(_ioe))
			{
				// Es handelt sich um eine bekannte Ausnahmesituation
				Logger.d("Verbindung ist fehlgeschlagen. Grund: " + _ioe.getMessage());

				// Callback
				localCallback(7, -1);
			}
			else
			{
				// Die Adresse war nicht absolut fehlerhaft, vielleicht ist dort
				// aber ein Problem aufgtreten

				// Callback
				localCallback(1, -1);
			}
		}
		
		// Fehlende Rechte
		catch (SecurityException _se)
		{
			// Fehlermeldung ausgeben
			Logger.e("Ausnahme 009_0004: ", _se);
			
			// Callback
			localCallback(3, -1);
		}
				
		// irgendeine andere Ausnahmesituation aufgetreten.
		catch (Exception _e)
		{
			// Fehlermeldung ausgeben
			Logger.e("Ausnahme 009_0005: ", _e, true);

			// Callback
			localCallback(0, -1);
		}

		// finally block
		finally
		{
			// Verbindungen schliessen.
			if (m_httpCon != null)
			{
				// Runs on every path, including exceptions; m_httpCon is still null if
				// getNewMyHttpConnection threw.
				m_httpCon.close();
			}
			
			// fertig
			m_fRunning = false;
		}
		// True only if this call has received a 200 response.
		return m_fSuccess;
	}
	
	// /////////////////////////////////////////////////////////////////////////	
	// Methoden und Callbacks
	// /////////////////////////////////////////////////////////////////////////	
	private void localCallback(int _nErrorCode, int _nHttpResponseCode)
	{
		// Start
		Logger.e("_nErrorCode: " + _nErrorCode + " _nHttpResponseCode: " + _nHttpResponseCode);
		
		// -2 bedeutet Erfolg
		if (_nErrorCode == -2)
		{
			m_fSuccess = true;
		}
		// Codes other than -2 are only logged.
		return;
	}
	// /////////////////////////////////////////////////////////////////////////	
	
}
