/*
 * Sends an address record to the server over HTTP on a worker thread and reports the outcome
 * through ICallbackAddressActionPutAddress. sendAddress stores the message and the requested
 * action, then starts run on a new thread. run opens a MyHttpConnection and builds the body with
 * createAddressContent, which wraps a path header, the fieldbuf from createFieldbuf and the
 * pBuffer from createPBuffer in tagged blocks inside a multipart POST. run then sends the body and
 * turns the response code or exception into a callback code. m_fRunning turns away overlapping
 * calls, and stopNetworking sets m_fStop and, 100 ms later, asks the connection to stop if the
 * same thread is still running.
 */
package com.Renrivo.android.eingangsbuch;

import com.Renrivo.android.Helpers.Logger;
import com.Renrivo.android.Helpers.StaticMethods;
import com.Renrivo.android.Helpers.StaticMethodsLocal;
import com.Renrivo.android.basis.ByteOrder;
import com.Renrivo.android.basis.Message;
import com.Renrivo.android.basis.MyHttpConnection;
import com.Renrivo.android.basis.Property;
import com.Renrivo.android.basis.Settings;
import com.Renrivo.android.basis.TPdaReqInfo;
import com.Renrivo.android.david.globals;
import com.Renrivo.android.interfaces.ICallbackAddressActionPutAddress;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import javax.security.cert.CertificateException;

/** Klasse um eine neue Adresse oder eine bestehende zu bearbeiten */
public class AddressActionPutAddress implements Runnable 
{
	/** Globale Einstellungen */
	private Settings m_settings;
	
	/** Verbindung zum David */
	private volatile MyHttpConnection m_httpCon;
	
	/** Flag, ob der aktuelle Thread laeuft */
	private volatile boolean m_fRunning;
	
	/** Flag, um den Thread zu stoppen */
	private volatile boolean m_fStop;
	
	/** Ziel, welches informiert wird nach abgeschlossener Aktion */
	private ICallbackAddressActionPutAddress m_callback;
	
	/** Aktuelle Nachricht */
	private Message m_currentMessage;
	
	/** Aktuelle Anfrage */
	private globals.eRequestedActions m_eRequestedAction;
	
	/** Worker-Thread */
	private volatile Thread m_networkingThread;
	
	/** Konstruktor */
	public AddressActionPutAddress(Settings _settings, ICallbackAddressActionPutAddress _callback) 
	{
		Logger.enter(Logger.eLogLevel.VERBOSE);
		m_currentMessage = null;
		// Default action until sendAddress sets one; run only tests for NEW_ADDRESS, so every
		// other value takes the edit path with the source path, file name and node header.
		m_eRequestedAction = globals.eRequestedActions.EXISTING_ADDRESS;
		
		m_settings = _settings;
		m_httpCon = null;
		m_fRunning = false;
		m_fStop = false;
		m_callback = _callback;
	}
	
	/** Getter */
	public boolean isRunning() { return m_fRunning; }

	/** Methode um Message an den David zu senden um eine Adresse hinzuzufuegen oder zu bearbeiten */
	public void sendAddress(Message _messageToSend, globals.eRequestedActions _eRequestedAction)
	{
		// A call while a transfer is running reports (-1, -1) and starts nothing; a null message
		// reports (13, -1); only the remaining case starts a thread.
		Logger.enter();
		// Wenn noch Trafic auf der Leitung ist:
		if(m_fRunning) 
			m_callback.callbackPutAddress(-1, -1);
		// Wenn keine Nachricht vorhanden:
		else if(_messageToSend == null)
		{
			Logger.e("_messageToSend war null!");
			m_callback.callbackPutAddress(13, -1);
		}
		else
		{
			// Both fields are set before Thread.start, so the worker thread sees them; a later
			// call cannot overwrite them while m_fRunning is still true.
			m_eRequestedAction = _eRequestedAction;
			m_currentMessage = _messageToSend;
			// Worker-Thread starten:
			m_fRunning = true;
			// A fresh thread per request; the reference is kept so ThreadTimer can tell whether
			// the thread it was scheduled for is still the current one.
			m_networkingThread = new Thread(this);
			m_networkingThread.start();
		}
	}

	/** Threadmain */
	@Override
	public void run() 
	{
		Logger.enter();
		m_fRunning = true;
		try
		{
			// Versuche eine neue HttpConnection zu erzeugen:
			m_httpCon = MyHttpConnection.getNewMyHttpConnection(m_settings);
			// Die Verbindung offen halten
			m_httpCon.setRequestProperty("Connection","keep-alive");
			m_httpCon.setRequestProperty("Content-Type","multipart/form-data; boundary=---4875627379264D61726B7573");
			// Nachrichtendaten erstellen:
			byte[] baOut = createAddressContent(m_eRequestedAction == globals.eRequestedActions.NEW_ADDRESS);
			// Wenn die Daten nicht erzeugt werden konnten, beenden!
			if(baOut == null)
			{
				// createAddressContent returns null only from the path check on the edit path;
				// this reports code 13, and the finally block still closes the connection and
				// clears the flags.
				m_callback.callbackPutAddress(13, -1);
				return;
			}
			// TODO wird hier ueberhaupt geprueft, ob an den user angemeldet wurde?
			m_httpCon.sendReceiveContent(baOut);
			// The stop flag is only checked after the blocking send returns, so a stop during the
			// transfer reports 13 instead of the response-based code.
			if(m_fStop)
			{
				m_callback.callbackPutAddress(13,-1);
				return;
			}
			// Status 200 reports (-2, 200); any other status reports (4, status), so the caller
			// always gets the HTTP status as the second value on this path.
			if(m_httpCon.getResponseCode() == 200)
				m_callback.callbackPutAddress(-2, m_httpCon.getResponseCode());
			else
				m_callback.callbackPutAddress(4, m_httpCon.getResponseCode());
		}
		// Ausnahmen bei Problemen mit der Verbindung behandeln und das Ergebnis melden:
		catch(java.lang.OutOfMemoryError me)
		{
			// Each catch first calls isStop, which itself reports 13 when a stop was requested, so
			// an exception caused by stopImmediately yields one callback of 13 instead of the
			// error code.
			if(isStop()) { return; }
			Logger.e("Ausnahme 052_0001: "+me.getMessage());
			m_callback.callbackPutAddress(2, -1);
		}
		catch(CertificateException ce) 
		{
			if(isStop()) { return; }
			Logger.e("Ausnahme 052_0002-1: ", ce);
			m_callback.callbackPutAddress(6, -1);
		}		
		catch(IOException ioe) // IOException parent class of UnknownHostException
		{
			if(isStop()) { return; }
			Logger.e("Ausnahme 052_0002-2: ", ioe);
			// The helper splits I/O failures into two callback codes: 7 when it returns true,
			// otherwise 1.
			if(StaticMethods.isSpecialIOException(ioe))
			{
				Logger.d("Verbindung ist fehlgeschlagen. Grund: "+ioe.getMessage());
				m_callback.callbackPutAddress(7, -1);
			}
			else
				m_callback.callbackPutAddress(1, -1);
		}
		catch(SecurityException se) 
		{ 
			if(isStop()) { return; }
			Logger.e("Ausnahme 052_0003: ", se); 
			m_callback.callbackPutAddress(3, -1);
		} 
		catch(Exception e) 
		{ 
			if(isStop()) { return; }
			Logger.e("Ausnahme 052_0004: ", e, true); 
			m_callback.callbackPutAddress(0, -1);
		} 
		finally
		{
			// Runs on every exit, including the early returns; clearing m_fRunning lets the next
			// sendAddress start, and resetting m_fStop keeps a stop request from affecting the
			// next run.
			if(m_httpCon != null) { m_httpCon.close(); }
			m_fRunning = false;
			m_fStop = false;
		}
	}
	
	/** Wenn ein Stop signalisiert wurde, wird true zurueckgegeben */
	private boolean isStop()
	{
		// Has a side effect: when a stop was requested it sends the callback (13, -1) before
		// returning true, so callers must not report again.
		boolean fReturn = false;
		if( m_fStop == true )
		{
			m_callback.callbackPutAddress(13,-1);
			fReturn = true;
		}
		return fReturn;
	}
	
	/** Methode, um den laufenden Thread abzubrechen */
	public void stopNetworking()
	{
		// Does not wait for the thread; it only raises the flag and schedules the socket stop.
		Logger.enter();
		// Flag setzen, welches im Thread erkannt werden kann
		m_fStop = true;
		// Timer starten, welcher in 100ms das Stop-Signal auf den Sockets aufruft
		Timer threadTimer = new Timer();
		// The 100 ms delay gives run a chance to finish on its own; m_networkingThread is captured
		// now, so the task can later detect that a newer request has replaced it.
		threadTimer.schedule(new ThreadTimer(threadTimer, m_networkingThread), 100L);
	}	
	
	/** TimerTask um einem laufenden Thread das Beenden auf den Sockets zu signalisieren */
	private class ThreadTimer extends TimerTask
	{
		/**
		 * Each stopNetworking call creates its own Timer, and this task cancels that Timer after
		 * its single run.
		 */
		private final Timer m_timer;
		private final Thread m_thread;
		
		ThreadTimer(Timer _timer, Thread _thread) { m_timer = _timer; m_thread = _thread; }
		
		@Override
		public void run() 
		{
			// Wenn der Thread noch aktiv ist:
			MyHttpConnection httpCon = m_httpCon;
			// Acts only if a transfer is still running, the current thread is the one captured at
			// scheduling time (a later request is left alone) and a connection exists.
			if(m_fRunning == true && m_networkingThread == m_thread && httpCon != null)
				httpCon.stopImmediately();
			// Cancelling ends the Timer's background thread, which would otherwise stay alive
			// after this one-shot task.
			m_timer.cancel();
		}
	}

	/** create content for posting to david */
	private byte[] createAddressContent(boolean _fNew) throws IOException
	{
		// The message object is a sequence of DWORD-tagged blocks: path header, fieldbuf (0x06),
		// pBuffer (0x04) and two end markers; it is then placed in the "adrjob" part of a
		// multipart body after a "command" part.
		Logger.enter();
		// Buffer befuellen
		ByteArrayOutputStream baosBuffer = createPBuffer();
		// Fieldbuf befuellen
		ByteArrayOutputStream baosFieldbuf = createFieldbuf();
		
		// Quell-Pfad
		ByteArrayOutputStream baosHeader = new ByteArrayOutputStream();
		// Bezug zur Nachricht
		ByteArrayOutputStream baosData = new ByteArrayOutputStream();
		// Each block header holds a tag in the top byte and a 16-bit length in the low bits.
		int dw;
		
		if(_fNew)
		{			
			// Quell-Dateiname
			String strPath = "address";
			// Laenge wird mit eingetragen
			dw = (0x03000000 | ((strPath.length()+1) & 0xFFFF));
			baosHeader.write(ByteOrder.IntegerToIntelDWORD(dw));
			baosHeader.write(StaticMethods.getWindowsEncodedString(strPath));
			baosHeader.write(0);
		}
		else
		{
			String strFileName = "", strPath = "";

			//TODO hier werden die Pfade verwurstelt
			if(m_currentMessage.tMinSRValues.isShortCut()) 
			{				
				// Den Pfad aus der UNC extrahieren
				strPath = m_currentMessage.GetFilenamePathFromUNC();				
				// Passenden Dateinamen bestimmen:
				strFileName = StaticMethods.getLastPathComponent(strPath,'\\');
				// Verknuepfung ist nun im Ordnerpfad, daher dies entsprechend umformuliert:
				int nIndex = strPath.lastIndexOf('\\');
				// Cuts off the last component, which became the file name; "A\B\c" keeps "A\B".
				strPath = strPath.substring(0,nIndex);
				// Removes trailing backslashes one at a time, so "A\B\\" becomes "A\B".
				while(strPath.lastIndexOf('\\') == strPath.length()-1)
				{
					// Abschliessende Backslashes entfernen
					strPath = strPath.substring(0, strPath.length()-1);
				}				
			}
			else
			{
				// Without a shortcut the file name comes from realPath and the path from fromPath.
				strFileName = m_currentMessage.realPath;		
				strPath = m_currentMessage.fromPath;	
				// Ist der Pfad nicht gesetzt?
				if(strPath.startsWith("\\")) { strPath = ""; }
				if(strPath.length()==0) { strPath = "address"; }
				if(strPath.startsWith("\\"))
				{
					Logger.e("Der Pfad fing mit \\ an!");
					return null;
				}
			}
			// Header anfuegen
			// Quell-Pfad
			// Laenge wird mit eingetragen
			// FIXME: Unklar ob es im David unten gelesen wird
			dw = (0x03000000 | ((strPath.length()+1) & 0xFFFF));
			baosHeader.write(ByteOrder.IntegerToIntelDWORD(dw));
			baosHeader.write(StaticMethods.getWindowsEncodedString(strPath));
			baosHeader.write(0);
			// Quell-Dateiname
			dw = (0x02000000 | ((strFileName.length()+1) & 0xFFFF));
			baosHeader.write(ByteOrder.IntegerToIntelDWORD(dw));
			baosHeader.write(StaticMethods.getWindowsEncodedString(strFileName));
			baosHeader.write(0);
			// Quell-Node
			dw = (0x05000000 | 0x4);
			baosHeader.write(ByteOrder.IntegerToIntelDWORD(dw));
			baosHeader.write(ByteOrder.IntegerToIntelDWORD(m_currentMessage.tMinSRValues.SRPos));
		}
		
		// Header an Nachricht anfuegen
		baosData.write(baosHeader.toByteArray());
		baosHeader.close();
		
		// Fieldbuf an Nachricht anfuegen
		baosData.write(ByteOrder.IntegerToIntelDWORD(0x06000000 | (baosFieldbuf.size() & 0xFFFF)));
		baosData.write(baosFieldbuf.toByteArray());
		baosFieldbuf.close();
		
		// pBuffer an Nachricht anfuegen
		baosData.write(ByteOrder.IntegerToIntelDWORD(0x04000000 | (baosBuffer.size() & 0xFFFF)));
		baosData.write(baosBuffer.toByteArray());
		baosBuffer.close();
		
		// Two end DWORDs close the message object after the pBuffer block.
		dw = 0xff000000; // Endmarker
		baosData.write(ByteOrder.IntegerToIntelDWORD(dw));
		dw = 0xffffffff; // Endmarker
		baosData.write(ByteOrder.IntegerToIntelDWORD(dw));		
		
		// Debug:
		if(m_currentMessage.tMinSRValues.getDoctype() != 6)
			Logger.e("Nachricht war keine Adresse sondern: "+(int) m_currentMessage.tMinSRValues.getDoctype());
		
		// Das Obige ist nun das Nachrichten-Objekt. 
		// Ab hier ist dieses Objekt Inhalt des Multipart-HTTP-Posts
		
		TPdaReqInfo tPdaReqInfoStruct = TPdaReqInfo.getNewRequestInfo();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// ++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
		// Hier erzeugen wir den MultiPart-Kram, welcher dazu benutzt wird,
		// um an den David einen Request-Header zu senden
		// ++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
		// multipart: "command"-part
		StaticMethodsLocal.writeMultiPartCommandPartToOutputStream(out, "command");
	
		// add TPdaReqInfo structure
		out.write(tPdaReqInfoStruct.getTPdaReqInfo());
		
		// A fixed DWORD and CR LF close the command part before the next part header is written.
		out.write(ByteOrder.IntegerToIntelDWORD(0x0100001A));
		out.write(13);
		out.write(10);
		
		// ++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
		// Ende Multipart
		// ++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++		
		// multipart: "adrjob"-part - Rest of html boundary
		StaticMethodsLocal.writeMultiPartCommandPartToOutputStream(out, "adrjob");
		// The whole tagged message object becomes the body of the "adrjob" part.
		out.write(baosData.toByteArray());
		baosData.close();
		
		out.write(13);
		out.write(10);
	
		// The closing boundary ends the multipart body; the returned array is what run passes to
		// sendReceiveContent.
		StaticMethodsLocal.writeMultiPartBoundaryEndToOutputStream(out);		
		
		return out.toByteArray();		
	}

	/** fill pBuffer */
	private ByteArrayOutputStream createPBuffer()
	{
		// With a null message or null address this returns an empty buffer, so the pBuffer block
		// is written with length 0 (0x04000000) instead of failing.
		Logger.enter();
		// Ausgabepuffer fuer Eigenschaften
		ByteArrayOutputStream baosBuffer = new ByteArrayOutputStream();
		
		if(m_currentMessage == null) { Logger.e("m_currentMessage war null!"); }
		else if(m_currentMessage.address == null) { Logger.e("m_currentMessage.address war null!"); }
		else
		{
			// Fields are written in this fixed index order, so reordering these calls changes the
			// byte layout that is sent.
			m_currentMessage.address.putStrField(8, baosBuffer);
			m_currentMessage.address.putStrField(21, baosBuffer);
			m_currentMessage.address.putStrField(25, baosBuffer);
			m_currentMessage.address.putStrField(20, baosBuffer);
			m_currentMessage.address.putStrField(3, baosBuffer);
			m_currentMessage.address.putStrField(24, baosBuffer);
			m_currentMessage.address.putStrField(23, baosBuffer);
			m_currentMessage.address.putStrField(4, baosBuffer);
			m_currentMessage.address.putStrField(26, baosBuffer);
			m_currentMessage.address.putStrField(5, baosBuffer);
			m_currentMessage.address.putStrField(6, baosBuffer);
			m_currentMessage.address.putStrField(37, baosBuffer);
			m_currentMessage.address.putStrField(2, baosBuffer);
			m_currentMessage.address.putStrField(28, baosBuffer);
			m_currentMessage.address.putStrField(29, baosBuffer);
			m_currentMessage.address.putStrField(0, baosBuffer);
			m_currentMessage.address.putStrField(30, baosBuffer);
			m_currentMessage.address.putStrField(31, baosBuffer);
			m_currentMessage.address.putStrField(38, baosBuffer);
			m_currentMessage.address.putStrField(36, baosBuffer);
			m_currentMessage.address.putStrField(33, baosBuffer);
			m_currentMessage.address.putStrField(32, baosBuffer);
		}
		
		return baosBuffer;
	}
	
	/** fill fieldbuf */
	private ByteArrayOutputStream createFieldbuf()
	{
		Logger.enter();
		// Ausgabepuffer fuer Eigenschaften
		ByteArrayOutputStream baosFieldbuf = new ByteArrayOutputStream();
		// Same null handling as createPBuffer: an empty buffer leads to a fieldbuf block of length
		// 0.
		if(m_currentMessage == null) { Logger.e("m_currentMessage war null!"); }
		else if(m_currentMessage.address == null) { Logger.e("m_currentMessage.address war null!"); }
		else
		{
			// allg
			m_currentMessage.address.AddrFieldToBuffer("DisplayName",Property.eAddressFieldTypes.FIELD_TYPE_TEXT,baosFieldbuf);
			m_currentMessage.address.AddrFieldToBuffer("Nickname",Property.eAddressFieldTypes.FIELD_TYPE_TEXT,baosFieldbuf);
			m_currentMessage.address.AddrFieldToBuffer("JobTitle",Property.eAddressFieldTypes.FIELD_TYPE_TEXT,baosFieldbuf);
			// Arbeit
			m_currentMessage.address.AddrFieldToBuffer("Department",Property.eAddressFieldTypes.FIELD_TYPE_TEXT,baosFieldbuf);
			
			// privat
			m_currentMessage.address.AddrFieldToBuffer("HomeStreet",Property.eAddressFieldTypes.FIELD_TYPE_TEXT,baosFieldbuf);
			m_currentMessage.address.AddrFieldToBuffer("HomeZip",Property.eAddressFieldTypes.FIELD_TYPE_TEXT,baosFieldbuf);
			m_currentMessage.address.AddrFieldToBuffer("HomeCity",Property.eAddressFieldTypes.FIELD_TYPE_TEXT,baosFieldbuf);
			m_currentMessage.address.AddrFieldToBuffer("HomeCountry",Property.eAddressFieldTypes.FIELD_TYPE_TEXT,baosFieldbuf);
			m_currentMessage.address.AddrFieldToBuffer("HomeState",Property.eAddressFieldTypes.FIELD_TYPE_TEXT,baosFieldbuf);
			m_currentMessage.address.AddrFieldToBuffer("Home2Street",Property.eAddressFieldTypes.FIELD_TYPE_TEXT,baosFieldbuf);
			m_currentMessage.address.AddrFieldToBuffer("Home2Zip",Property.eAddressFieldTypes.FIELD_TYPE_TEXT,baosFieldbuf);
			m_currentMessage.address.AddrFieldToBuffer("Home2City",Property.eAddressFieldTypes.FIELD_TYPE_TEXT,baosFieldbuf);
			m_currentMessage.address.AddrFieldToBuffer("Home2Country",Property.eAddressFieldTypes.FIELD_TYPE_TEXT,baosFieldbuf);
			m_currentMessage.address.AddrFieldToBuffer("Home2State",Property.eAddressFieldTypes.FIELD_TYPE_TEXT,baosFieldbuf);				
			
			// Telefon
			m_currentMessage.address.AddrFieldToBuffer("PhonePager",Property.eAddressFieldTypes.FIELD_TYPE_TEXT,baosFieldbuf);
			m_currentMessage.address.AddrFieldToBuffer("PhoneOffice2",Property.eAddressFieldTypes.FIELD_TYPE_TEXT,baosFieldbuf);

			// Internet
			m_currentMessage.address.AddrFieldToBuffer("eMail3",Property.eAddressFieldTypes.FIELD_TYPE_TEXT,baosFieldbuf);
	
			// private Daten
			m_currentMessage.address.AddrFieldToBuffer("LicensePlateNumber",Property.eAddressFieldTypes.FIELD_TYPE_TEXT,baosFieldbuf);
			m_currentMessage.address.AddrFieldToBuffer("SpouseName",Property.eAddressFieldTypes.FIELD_TYPE_TEXT,baosFieldbuf);
			
			m_currentMessage.address.AddrFieldToBuffer("IMA-Skype",Property.eAddressFieldTypes.FIELD_TYPE_TEXT,baosFieldbuf);
			m_currentMessage.address.AddrFieldToBuffer("IMA-Aol",Property.eAddressFieldTypes.FIELD_TYPE_TEXT,baosFieldbuf);
			m_currentMessage.address.AddrFieldToBuffer("IMA-Msn",Property.eAddressFieldTypes.FIELD_TYPE_TEXT,baosFieldbuf);
			m_currentMessage.address.AddrFieldToBuffer("IMA-Other",Property.eAddressFieldTypes.FIELD_TYPE_TEXT,baosFieldbuf);
			m_currentMessage.address.AddrFieldToBuffer("IMA-ICQ",Property.eAddressFieldTypes.FIELD_TYPE_TEXT,baosFieldbuf);
			
			m_currentMessage.address.AddrFieldToBuffer("FaxOther",Property.eAddressFieldTypes.FIELD_TYPE_TEXT,baosFieldbuf);
			m_currentMessage.address.AddrFieldToBuffer("LocalExtension",Property.eAddressFieldTypes.FIELD_TYPE_TEXT,baosFieldbuf);
			m_currentMessage.address.AddrFieldToBuffer("VoIPNumber",Property.eAddressFieldTypes.FIELD_TYPE_TEXT,baosFieldbuf);
			m_currentMessage.address.AddrFieldToBuffer("VoIPAddress",Property.eAddressFieldTypes.FIELD_TYPE_TEXT,baosFieldbuf);
			
			m_currentMessage.address.AddrFieldToBuffer("PhoneCar",Property.eAddressFieldTypes.FIELD_TYPE_TEXT,baosFieldbuf);
			m_currentMessage.address.AddrFieldToBuffer("PhoneAssistant",Property.eAddressFieldTypes.FIELD_TYPE_TEXT,baosFieldbuf);
			m_currentMessage.address.AddrFieldToBuffer("Telex",Property.eAddressFieldTypes.FIELD_TYPE_TEXT,baosFieldbuf);
			m_currentMessage.address.AddrFieldToBuffer("PhonePrivate2",Property.eAddressFieldTypes.FIELD_TYPE_TEXT,baosFieldbuf);
			m_currentMessage.address.AddrFieldToBuffer("PhoneOther",Property.eAddressFieldTypes.FIELD_TYPE_TEXT,baosFieldbuf);
			m_currentMessage.address.AddrFieldToBuffer("PhoneCallback",Property.eAddressFieldTypes.FIELD_TYPE_TEXT,baosFieldbuf);
			m_currentMessage.address.AddrFieldToBuffer("PhoneCompany",Property.eAddressFieldTypes.FIELD_TYPE_TEXT,baosFieldbuf);
			m_currentMessage.address.AddrFieldToBuffer("PhonePrimary",Property.eAddressFieldTypes.FIELD_TYPE_TEXT,baosFieldbuf);
			m_currentMessage.address.AddrFieldToBuffer("PhoneISDN",Property.eAddressFieldTypes.FIELD_TYPE_TEXT,baosFieldbuf);
			m_currentMessage.address.AddrFieldToBuffer("PhoneRadio",Property.eAddressFieldTypes.FIELD_TYPE_TEXT,baosFieldbuf);
			
			m_currentMessage.address.AddrFieldToBuffer("Street",Property.eAddressFieldTypes.FIELD_TYPE_TEXT,baosFieldbuf);
			m_currentMessage.address.AddrFieldToBuffer("ZipCode",Property.eAddressFieldTypes.FIELD_TYPE_TEXT,baosFieldbuf);
			m_currentMessage.address.AddrFieldToBuffer("City",Property.eAddressFieldTypes.FIELD_TYPE_TEXT,baosFieldbuf);
			m_currentMessage.address.AddrFieldToBuffer("State",Property.eAddressFieldTypes.FIELD_TYPE_TEXT,baosFieldbuf);
			m_currentMessage.address.AddrFieldToBuffer("Country",Property.eAddressFieldTypes.FIELD_TYPE_TEXT,baosFieldbuf);

			// Only these two fields are written with FIELD_TYPE_DATE; every other field in this
			// method uses FIELD_TYPE_TEXT.
			m_currentMessage.address.AddrFieldToBuffer("BirthDayDate",Property.eAddressFieldTypes.FIELD_TYPE_DATE,baosFieldbuf);
			m_currentMessage.address.AddrFieldToBuffer("AnniversaryDate",Property.eAddressFieldTypes.FIELD_TYPE_DATE,baosFieldbuf);
			
			m_currentMessage.address.AddrFieldToBuffer("Office",Property.eAddressFieldTypes.FIELD_TYPE_TEXT,baosFieldbuf);
			m_currentMessage.address.AddrFieldToBuffer("Profession",Property.eAddressFieldTypes.FIELD_TYPE_TEXT,baosFieldbuf);
			m_currentMessage.address.AddrFieldToBuffer("NameSuffix",Property.eAddressFieldTypes.FIELD_TYPE_TEXT,baosFieldbuf);
			m_currentMessage.address.AddrFieldToBuffer("PersonalNumber",Property.eAddressFieldTypes.FIELD_TYPE_TEXT,baosFieldbuf);
			m_currentMessage.address.AddrFieldToBuffer("Manager",Property.eAddressFieldTypes.FIELD_TYPE_TEXT,baosFieldbuf);
			// The last entry; the buffer is returned open, and createAddressContent reads its size
			// and bytes before closing it.
			m_currentMessage.address.AddrFieldToBuffer("Assistant",Property.eAddressFieldTypes.FIELD_TYPE_TEXT, baosFieldbuf);
		}
		
		return baosFieldbuf;
	}
}
