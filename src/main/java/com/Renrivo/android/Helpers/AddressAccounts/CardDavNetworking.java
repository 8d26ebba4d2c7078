/*
 * Runs one CardDAV server-to-phone address sync on a background thread and reports the outcome as
 * a status byte through ICallbackSyncAction. run drives the steps in a fixed order: an OPTIONS
 * probe (checkIfCardDavIsActive), a PROPFIND for the collection ctag (getNewCTag), a PROPFIND
 * listing card hrefs and etags (loadVCardList), then one GET per card (loadVCard), whose text goes
 * to VCardImporter while DBOperations records which server etag belongs to which phone contact.
 * The request methods share one header list, the encoded credentials and the Settings object,
 * whose port each of them may rewrite when a request throws and it retries on another port.
 * Because of that sharing the order matters: later requests reuse the credentials and headers
 * built by earlier ones.
 */
package com.Renrivo.android.Helpers.AddressAccounts;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.Renrivo.android.Helpers.DBOperations;
import com.Renrivo.android.Helpers.InternetConnector;
import com.Renrivo.android.Helpers.Logger;
import com.Renrivo.android.Helpers.Preferences;
import com.Renrivo.android.Helpers.StaticMethods;
import com.Renrivo.android.Helpers.StaticMethodsLocal;
import com.Renrivo.android.ReturnObjects.RO;
import com.Renrivo.android.ReturnObjects.ROBoolean;
import com.Renrivo.android.ReturnObjects.ROString;
import com.Renrivo.android.basis.Base64;
import com.Renrivo.android.basis.Settings;
import com.Renrivo.android.david.David;
import com.Renrivo.android.vcard.VCardImporter;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Implements Runnable so syncServerToPhone can hand this instance to a new Thread; overlapping
 * runs are held off by the m_fRunning check in syncServerToPhone.
 */
public class CardDavNetworking implements Runnable {

	private Thread m_networking;
	/**
	 * Body text of the latest response, overwritten by each request method before it is parsed.
	 */
	String m_strResponse = "";
	/**
	 * Headers sent with every request: rebuilt by checkIfCardDavIsActive, cleared and refilled
	 * with Authorization and Host by getNewCTag, then sent unchanged by loadVCardList and
	 * loadVCard.
	 */
	List<NameValuePair> m_lPostNameValuePairs = new ArrayList<NameValuePair>();
	HttpResponse m_httpResponse = null;
	InternetConnector m_theInternetConnector = null;
	/**
	 * Encoded credentials computed in checkIfCardDavIsActive and reused by getNewCTag, so the
	 * probe has to run first.
	 */
	String m_strEncAuth = "";
	Preferences m_preferences = null;
	Context m_context = null;
	String m_strXML = "";
	DBOperations m_dbOperations = null;
	Settings m_settings = null;
	VCardImporter m_vCardImporter = null;
	int nActualCount = 0;
	/**
	 * Ctag captured during run and read back through getCtag; empty until getNewCTag has answered.
	 */
	private String m_strNewCtag = "";
	
	/**
	 * Volatile because syncServerToPhone and stopNetworking run on a different thread from run,
	 * which reads and writes these flags.
	 */
	public volatile boolean m_fRunning = false;
	/**
	 * Cooperative stop: run checks it only between network steps and between card imports, so a
	 * request already in progress finishes first.
	 */
	public volatile boolean m_fStop = false;
	
	/**
	 * Retry state per request kind. The flag marks that the single alternate-port retry for a
	 * default-port setting has started; the matching index field below walks the saved port list
	 * when the port is not a default one. Each request kind has its own pair, so a fallback used
	 * by one does not use up another's.
	 */
	private boolean m_bSecondTry = false;
	private boolean m_bSecondTryGetNewTag = false;
	private boolean m_bSecondTryCardList = false;
	private boolean m_bSecondTryCard = false;
	
	private int m_iIndexCount = 0;
	private int m_iIndexCountNewCTag = 0;
	private int m_iIndexCountCardList = 0;
	private int m_iIndexCountCard = 0;
	
	/**
	 * Receives the final status byte from finishUp, the total contact count, and one increment per
	 * imported contact.
	 */
	private ICallbackSyncAction m_callbackSyncAction;




	/**
	 * Builds the database helper and importer at once; the settings only arrive with
	 * syncServerToPhone, so no request method can run before that call.
	 */
	public CardDavNetworking(Context _context, Preferences _preferences, ICallbackSyncAction _callbackSyncAction)
	{
		this.m_context = _context;
		this.m_preferences = _preferences;
		this.m_callbackSyncAction = _callbackSyncAction;			
		this.m_dbOperations = new DBOperations(_context);

		m_vCardImporter = new VCardImporter(m_context);
	}
	
	/**
	 * Read after a run ends, since run writes this value on the worker thread.
	 */
	public String getCtag()
	{
		return m_strNewCtag;
	}
	
	/**
	 * Only raises the flag; run sees it at its next check and ends with status 13.
	 */
	public void stopNetworking()
	{
		Logger.enter();
		m_fStop = true;
	}
	
	/**
	 * A call while a run is active reports status 0 at once and starts nothing. m_fRunning is set
	 * here, before the thread starts, so a call right after this one already sees it.
	 */
	public void syncServerToPhone(Settings _settings)
	{
		Logger.enter();
		
		if(m_fRunning)
		{				
			m_callbackSyncAction.callbackUpdateSyncStatus((byte)(0));	
		}
		else
		{		
			this.m_settings = _settings;				

			m_fRunning = true;
			m_networking = new Thread(this);
			m_networking.start();		
		}
	}
	
	

	/**
	 * Sends HTTP OPTIONS to /carddav/ and returns true only when some response header's string
	 * contains "DAV: 1", for example "DAV: 1, 2, 3, addressbook". A failed connector result is
	 * passed on with its code and message; a thrown exception leads to the port retries in the
	 * catch block.
	 */
	private ROBoolean checkIfCardDavIsActive()
	{
		Logger.enter();
		ROBoolean retval = new ROBoolean(false);
		try
		{
			Logger.e("!!!! SETTINGS PORT: " + m_settings.port);
			
			
				// Falls nur Default-Port eingestellt
	        		if(m_bSecondTry && m_settings.isDefaultPort)
	        		{
	        			// Only on the retry call for a default-port setting: switch 81 to 80 or 80
	        			// to 81; any other port value is left as it is.
	        			Logger.e("!!!!!!!!USE OTHER DEFAULT PORT!!!!!!!!");
	        			if (m_settings.port == 81)
	        			{
	        				m_settings.port = 80;
	        			}	        								
	        			
	        			else
	    				{
	    					if(m_settings.port == 80)
	    					{
	    						m_settings.port = 81;
	    						
	    					}	
	    				}
	        		}

			
			//write the encoded Authorization in a String
			m_strEncAuth = Base64.encode(m_settings.userName, m_settings.password);
						

			// New list on every probe; Host carries server and port, such as "host:81", so it
			// follows any port the retry logic has written.
			m_lPostNameValuePairs = new ArrayList<NameValuePair>();
			m_lPostNameValuePairs.add(new BasicNameValuePair("Host", ((new StringBuilder(String.valueOf(m_settings.serverIp))).append(":").append(m_settings.port)).toString()));
			m_lPostNameValuePairs.add(new BasicNameValuePair("Authorization", "Basic " + m_strEncAuth));
			m_lPostNameValuePairs.add(new BasicNameValuePair("appname", "david"));
			m_lPostNameValuePairs.add(new BasicNameValuePair("sysver", Build.VERSION.RELEASE));
			m_lPostNameValuePairs.add(new BasicNameValuePair("sysname", "Android"));
			m_lPostNameValuePairs.add(new BasicNameValuePair("model", Build.MODEL));
			m_lPostNameValuePairs.add(new BasicNameValuePair("device", "unknown"));
			
			RO<HttpResponse> ro_response;
			
			if(m_settings.ssl)
				ro_response = m_theInternetConnector.httpOptions("https://" + m_settings.serverIp + ":" + m_settings.port + "/carddav/", m_lPostNameValuePairs);
			else
				ro_response = m_theInternetConnector.httpOptions("http://" + m_settings.serverIp + ":" + m_settings.port + "/carddav/", m_lPostNameValuePairs);
				
			if(!ro_response.ok)
			{
				retval = new ROBoolean(ro_response.getCode(), ro_response.getMessage(), Boolean.valueOf(false));
			}
			
			else
			{
				m_httpResponse = ro_response.getObject();
				
				m_strResponse = "";
				
				m_strResponse = getResponseContent(m_httpResponse);

				Header[] headerarray = m_httpResponse.getAllHeaders();
				Logger.e("httpOptions: " + m_strResponse);

				// Stops at the first matching header; when none matches, retval stays false even
				// though the request itself succeeded.
				for (Header header : headerarray) {
					Logger.w("header: " + header.toString());
					if (header.toString().contains("DAV: 1"))
					{
						retval = new ROBoolean(true);
						break;
					}
				}			
			}
			
		}
		catch (Exception ex)
		{	
			Preferences pref = new Preferences(David.m_theApplicationContext);
			// Alternate ports for this server come from a saved comma-separated list, "81,80" when
			// nothing is stored.
			String strPorts = pref.getPreference("STR_PORT_ARRAY_" + m_settings.serverIp, "81,80");
			// Nur Default-Port in Settings -> 2.ten Port
        		if(!m_bSecondTry && m_settings.isDefaultPort)
        		{
        			// First failure with a default port: set the flag and call again, and that
        			// call swaps 80 and 81 at its start. A second failure finds the flag already
        			// set and falls through to printing the trace.
        			m_bSecondTry = true;
        			retval = checkIfCardDavIsActive();
        		}
        		
        		// Benutzter Port kein Default-Port -> naechsten Port aus der Liste versuchen
        		else if(!m_settings.isDefaultPort && m_iIndexCount < strPorts.split(",").length)
        		{
        			// Skip the list entry equal to the current port, then try the next one. With
        			// port 8080 and the list "81,80": 8080 fails, entry 0 differs, so 81 is tried;
        			// if 81 fails, entry 0 matches and 80 is tried; if 80 fails, the index reaches
        			// 2 and only the trace is printed. The index is a field, so it persists
        			// through the recursion, and whichever port works stays in m_settings for the
        			// later requests.
        			if(strPorts.split(",")[m_iIndexCount].equals("" +m_settings.port))
        			{
        				m_iIndexCount++;
        			}
        			if(m_iIndexCount < strPorts.split(",").length)
        			{
        				m_settings.port = Integer.parseInt(strPorts.split(",")[m_iIndexCount]);	
        				retval = checkIfCardDavIsActive();
        			}
        			else
        			{
        				ex.printStackTrace();
        			}
        		}
        		
			else
			{
				ex.printStackTrace();
			}

		} 

		
		
		
		return retval;
	}
	
	/**
	 * Sends a PROPFIND for getctag and compares the answer with m_settings.cTag. It returns the
	 * new ctag when they differ, an empty string when they match or no ctag was parsed, a result
	 * with a null string when the connector fails, and null itself once its retries are used up;
	 * run treats null and not-ok the same.
	 */
	private ROString getNewCTag()
	{
		Logger.enter();
		
		Logger.d("getNewCtag SSL Settings: " + m_settings.ssl);
		ROString retval;
		try
		{
			Logger.e("!!!! SETTINGS PORT: " + m_settings.port);
			
			// Falls nur Default-Port eingestellt
        		if(m_bSecondTryGetNewTag && m_settings.isDefaultPort)
        		{
        			// Same 80/81 switch as in checkIfCardDavIsActive, driven by this method's own
        			// retry flag.
        			Logger.e("!!!!!!!!USE OTHER DEFAULT PORT!!!!!!!!");
        			if (m_settings.port == 81)
        			{
        				m_settings.port = 80;
        			}	        								
        			
        			else
    				{
    					if(m_settings.port == 80)
    					{
    						m_settings.port = 81;
    						
    					}	
    				}
        		}
		
		
       	// Message-Settings
			m_lPostNameValuePairs.clear();
			// Reuses m_strEncAuth from the probe; after this, the list holds only these two
			// headers for every later request.
			m_lPostNameValuePairs.add(new BasicNameValuePair("Authorization", "Basic " + m_strEncAuth));
			m_lPostNameValuePairs.add(new BasicNameValuePair("Host", ((new StringBuilder(String.valueOf(m_settings.serverIp))).append(":").append(m_settings.port)).toString()));
			
			// Get the CTag Value
			// Message
			m_strXML = "<?xml version=\"1.0\" encoding=\"utf-8\" ?><D:propfind xmlns:D=\"DAV:\"><D:prop><D:getctag /></D:prop></D:propfind>";
			RO<HttpResponse> ro_response;
			
			if(m_settings.ssl)
				ro_response = m_theInternetConnector.httpPropFind("https://" + m_settings.serverIp + ":" + m_settings.port + "/carddav/", m_lPostNameValuePairs, m_strXML);
			else
				ro_response = m_theInternetConnector.httpPropFind("http://" + m_settings.serverIp + ":" + m_settings.port + "/carddav/", m_lPostNameValuePairs, m_strXML);
			
			if(!ro_response.ok)
			{
				retval = new ROString(ro_response.getCode(), ro_response.getMessage(), null);
			}
			else
			{
				m_httpResponse = ro_response.getObject();
				
				m_strResponse = getResponseContent(m_httpResponse);
				Logger.e("httpPropFind 1: " + m_strResponse);
				
				// readCTagFromXML also returns an empty string when parsing fails, so a malformed
				// body is handled like a missing ctag.
				String strReceivedCtag = readCTagFromXML(m_strResponse);
				if(TextUtils.isEmpty(strReceivedCtag))
					retval = new ROString(ro_response.getCode(), ro_response.getMessage(), "");
				else
				{
					String strLastCTag = m_settings.cTag;

					Logger.d("LAST CTAG   " + strLastCTag);
					Logger.d("ACTUAL CTAG " + strReceivedCtag);

					// Stored "42" and received "42" give an empty result, which run turns into
					// status 17 without downloading any card.
					if (TextUtils.equals(strReceivedCtag, strLastCTag))
					{
						Logger.d("----------- GLEICHE CTAGS KEIN DOWNLOAD NOTWENDIG!");
						retval = new ROString("");
					}
					else
					{
						Logger.d("----------- CTAGS SIND UNTERSCHIEDLICH!");
						retval = new ROString(strReceivedCtag);				
					}	
				}	

			}

		}
		catch (Exception ex)
		{
			Preferences pref = new Preferences(David.m_theApplicationContext);
			String strPorts = pref.getPreference("STR_PORT_ARRAY_" + m_settings.serverIp, "81,80");
			// Nur Default-Port in Settings -> 2.ten Port
        		if(!m_bSecondTryGetNewTag && m_settings.isDefaultPort)
        		{
        			m_bSecondTryGetNewTag = true;
        			retval = getNewCTag();		
        		}
        		
        		// Benutzter Port kein Default-Port -> naechsten Port aus der Liste versuchen
        		else if(!m_settings.isDefaultPort && m_iIndexCountNewCTag < strPorts.split(",").length)
        		{
        			if(strPorts.split(",")[m_iIndexCountNewCTag].equals("" +m_settings.port))
        			{
        				m_iIndexCountNewCTag++;
        			}
        			if(m_iIndexCountNewCTag < strPorts.split(",").length)
        			{
        				m_settings.port = Integer.parseInt(strPorts.split(",")[m_iIndexCountNewCTag]);	
        				retval = getNewCTag();
        			}
        			else
        			{
        				// No ports left: null tells run that the ctag step failed, unlike the
        				// empty string used for an unchanged ctag.
        				retval = null;
        				ex.printStackTrace();
        			}
        		}
        		
			else
			{
				retval = null;
				ex.printStackTrace();
			}
		}

		return retval;
	}
	

	/**
	 * Lists the collection's members by PROPFIND with content type and etag. Returns null when the
	 * request is not ok or every retry failed, otherwise the parsed list, which is null as well if
	 * the XML does not parse; it relies on m_settings and the headers prepared by the earlier
	 * steps of run.
	 */
	public ArrayList<vCard_Entry> loadVCardList()
	{
		ArrayList<vCard_Entry> retval = null;
		Logger.enter();
		
		
		Logger.d("loadVCardList SSL Settings: " + m_settings.ssl);
		try
		{
			Logger.e("!!!! SETTINGS PORT: " + m_settings.port);
			
			// Falls nur Default-Port eingestellt
        		if(m_bSecondTryCardList && m_settings.isDefaultPort)
        		{
        			Logger.e("!!!!!!!!USE OTHER DEFAULT PORT!!!!!!!!");
        			if (m_settings.port == 81)
        			{
        				m_settings.port = 80;
        			}	        								
        			
        			else
    				{
    					if(m_settings.port == 80)
    					{
    						m_settings.port = 81;
    						
    					}	
    				}
        		}
			// Message
			
			
			m_strXML = "<?xml version=\"1.0\" encoding=\"utf-8\" ?><D:propfind xmlns:D=\"DAV:\"><D:prop><D:getcontenttype /><D:getetag /></D:prop></D:propfind>";
			
			RO<HttpResponse> ro_response;
			if(m_settings.ssl)
				ro_response = m_theInternetConnector.httpPropFind("https://" + m_settings.serverIp + ":" + m_settings.port + "/carddav/", m_lPostNameValuePairs, m_strXML);
			else
				ro_response = m_theInternetConnector.httpPropFind("http://" + m_settings.serverIp + ":" + m_settings.port + "/carddav/", m_lPostNameValuePairs, m_strXML);
			
			if(ro_response.ok)
			{
				m_httpResponse = ro_response.getObject();
				
				m_strResponse = getResponseContent(m_httpResponse);
				Logger.e("httpPropFind 2: " + m_strResponse);
				

				// Entries carry only href and etag; the card bodies are fetched later, one by one,
				// through loadVCard.
				retval = readVcardsFromXML(m_strResponse);
			}
			
		}
		catch (Exception ex)
		{
			Preferences pref = new Preferences(David.m_theApplicationContext);
			String strPorts = pref.getPreference("STR_PORT_ARRAY_" + m_settings.serverIp, "81,80");
			// Nur Default-Port in Settings -> 2.ten Port
        		if(!m_bSecondTryCardList && m_settings.isDefaultPort)
        		{
        			m_bSecondTryCardList = true;
        			retval = loadVCardList();		
        		}
        		
        		// Benutzter Port kein Default-Port -> naechsten Port aus der Liste versuchen
        		else if(!m_settings.isDefaultPort && m_iIndexCountCardList < strPorts.split(",").length)
        		{
        			if(strPorts.split(",")[m_iIndexCountCardList].equals("" +m_settings.port))
        			{
        				m_iIndexCountCardList++;
        			}
        			if(m_iIndexCountCardList < strPorts.split(",").length)
        			{
        				m_settings.port = Integer.parseInt(strPorts.split(",")[m_iIndexCountCardList]);	
        				retval = loadVCardList();
        			}
        			else
        			{
        				ex.printStackTrace();
        			}
        		}
        		
			else
			{
				ex.printStackTrace();
			}

		}
		return retval;
	}
	
	
	private String loadVCard(String _strVCardFile)
	{	
		Logger.enter();
		
		Logger.d("loadVCard SSL Settings: " + m_settings.ssl);
		String strResult = null;
		try
		{
			Logger.e("!!!! SETTINGS PORT: " + m_settings.port);
			
			// Falls nur Default-Port eingestellt
        		if(m_bSecondTryCard && m_settings.isDefaultPort)
        		{
        			Logger.e("!!!!!!!!USE OTHER DEFAULT PORT!!!!!!!!");
        			if (m_settings.port == 81)
        			{
        				m_settings.port = 80;
        			}	        								
        			
        			else
    				{
    					if(m_settings.port == 80)
    					{
    						m_settings.port = 81;
    						
    					}	
    				}
        		}
 
			
			
			RO<HttpResponse> ro_response;
			if(m_settings.ssl)
				ro_response = m_theInternetConnector.getData("https://" + m_settings.serverIp + ":" + m_settings.port + _strVCardFile, m_lPostNameValuePairs);
			else
				ro_response = m_theInternetConnector.getData("http://" + m_settings.serverIp + ":" + m_settings.port + _strVCardFile, m_lPostNameValuePairs);
			
			if(!ro_response.ok)
			{
				strResult = "";
			}
			else
			{
				m_httpResponse = ro_response.getObject();
				
				m_strResponse = getResponseContent(m_httpResponse);
				// Map vCard property types of the server to the ones the importer understands
				m_strResponse = m_strResponse.replace("EMAIL;TYPE=TLX:", "TEL;TYPE=TLX:");
				
				m_strResponse = m_strResponse.replace("TEL;TYPE=MAIN:", "TEL;TYPE=COMPANY-MAIN:");

				// String.replace changes every occurrence anywhere in the card text, not just at
				// the start of a property line.
				m_strResponse = m_strResponse.replace("X-SKYPE", "X-SKYPE-USERNAME");
							
				strResult = m_strResponse;
			}

		}
		catch (Exception ex)
		{
			Preferences pref = new Preferences(David.m_theApplicationContext);
			String strPorts = pref.getPreference("STR_PORT_ARRAY_" + m_settings.serverIp, "81,80");
			// Nur Default-Port in Settings -> 2.ten Port
        		if(!m_bSecondTryCard && m_settings.isDefaultPort)
        		{
        			// Unlike the other request methods, the flag is cleared after the retry, so
        			// each card gets its own try on the other default port; the swapped port
        			// itself stays in m_settings for the cards that follow.
        			m_bSecondTryCard = true;
        			String strRetry = loadVCard(_strVCardFile);
        			m_bSecondTryCard = false;
        			return strRetry;
        		}
        		
        		// Benutzter Port kein Default-Port -> naechsten Port aus der Liste versuchen
        		else if(!m_settings.isDefaultPort && m_iIndexCountCard < strPorts.split(",").length)
        		{
        			// The list index is shared by all cards of a run, so once the list has been
        			// walked to its end, a later failing card goes straight to the null result.
        			if(strPorts.split(",")[m_iIndexCountCard].equals("" +m_settings.port))
        			{
        				m_iIndexCountCard++;
        			}
        			if(m_iIndexCountCard < strPorts.split(",").length)
        			{
        				m_settings.port = Integer.parseInt(strPorts.split(",")[m_iIndexCountCard]);	
        				return loadVCard(_strVCardFile);
        			}
        		}
        		
			// Reached when no retry applies or the port list is used up.
			strResult = null;
			ex.printStackTrace();
		}
		
		return strResult;
	}
	
	
	/**
	 * Reads the entity line by line and joins the lines with "\n", so "A\r\nB" becomes "A\nB\n";
	 * InputStreamReader decodes with the platform default charset. On a read error it tries to
	 * close the stream and returns null.
	 */
	private static String getResponseContent(HttpResponse response) {
		Logger.enter();
		String result = null;
		InputStream is = null;
		
		try
		{
			is = response.getEntity().getContent();
			BufferedReader reader = new BufferedReader(new InputStreamReader(is));
			StringBuilder str = new StringBuilder();
			String line = null;
			while ((line = reader.readLine()) != null) {
				str.append(line + "\n");
			}
			is.close();
			result = str.toString();
			return result;
		}
		catch (Exception e)
		{
			Logger.d(e.getMessage());				
			try {
				if (is != null)
					is.close();
				return null;
			} catch (Exception e2) {
				Logger.d(e2.getMessage());				
			}
			
		}
		return result;	    	
	}

	/**
	 * Parses the PROPFIND multistatus into one vCard_Entry per D:response. The factory is used
	 * without enabling namespaces, so getName keeps the prefix and the element names match only
	 * with the literal "D:" prefix; a body using another prefix yields an empty list. Returns null
	 * on a parse or read error.
	 */
	private ArrayList<vCard_Entry> readVcardsFromXML(String _strXMLData) {
		Logger.enter();
		ArrayList<vCard_Entry> retval = new ArrayList<vCard_Entry>();
		String tagContent = ""; // content of the tag
		String tagName = ""; // name of the tag

		try
		{
			XmlPullParserFactory parserFactory = XmlPullParserFactory.newInstance();
			XmlPullParser parser = parserFactory.newPullParser();
			parser.setInput(new StringReader(_strXMLData));
			int event = parser.getEventType();
			
			vCard_Entry currentVcard_Entry = new vCard_Entry();
			
			// Durchsuche das Dokument
			while (event != XmlPullParser.END_DOCUMENT) 
			{
				switch (event) 
				{
				
					// Bei Start eines Tags, suche den Namen heraus
					case XmlPullParser.START_TAG:
					tagName = parser.getName();
			
					if(TextUtils.equals("D:response", tagName))
					{
						// Fresh entry at each response start; it is added to the list at the
						// matching end tag, so a response without an end tag is never added.
						currentVcard_Entry = new vCard_Entry();
					}				
					break;
	
					// Bei Ende des kompletten Tags (welches sich ja aufteilen
					// kann), setze das Objekt
					case XmlPullParser.END_TAG:
						tagName = parser.getName();
						
						if(TextUtils.equals("D:response", tagName))
						{
							retval.add(currentVcard_Entry);
						}			
						break;
						
						case XmlPullParser.TEXT:
						// Text is credited to the most recent start or end tag name.
						// Whitespace-only text is skipped, so indentation between elements cannot
						// overwrite fields. For "<D:href>/carddav/a.vcf</D:href>" the entry's file
						// name becomes "/carddav/a.vcf".
						tagContent = parser.getText();
			
						if (tagContent.trim().length() != 0)
						{
							if (tagName.compareTo("D:href") == 0) 
							{												
								currentVcard_Entry.setFileName(tagContent);				
							}
							else if (tagName.compareTo("D:getetag") == 0) 
							{
								currentVcard_Entry.setEtag(tagContent);
							}
						}
				}
				event = parser.next();
			}
		} 
		catch (XmlPullParserException e) 
		{
			e.printStackTrace();
			return null;
		}
		catch (IOException e) 
		{
			e.printStackTrace();
			return null;
		}
		
		// Initial-Request nicht mitnehmen
		for (int iCount = 0;iCount<retval.size();iCount++)
		{
			// The collection itself is returned as a response with href "/carddav/"; only the
			// first exact match is removed, so the list holds card entries only.
			if(TextUtils.equals(retval.get(iCount).getFileName(), "/carddav/"))
			{
				retval.remove(iCount);
				break;
			}
		}
		
		return retval;
	}
	
	
	/**
	 * Accepts a getctag element with any prefix or none and keeps the text of the last one found;
	 * returns an empty string when there is none or the parser fails.
	 */
	private String readCTagFromXML(String _strXMLData) {
		Logger.enter();

		String tagContent = ""; // content of the tag
		String tagName = ""; // name of the tag
		String strActualCtag = ""; // ctag value found in the response

		try
		{
			XmlPullParserFactory parserFactory = XmlPullParserFactory.newInstance();
			XmlPullParser parser = parserFactory.newPullParser();
			parser.setInput(new StringReader(_strXMLData));
			int event = parser.getEventType();
			
			// Durchsuche das Dokument
			while (event != XmlPullParser.END_DOCUMENT) 
			{
				switch (event) 
				{
				
					// Bei Start eines Tags, suche den Namen heraus
					case XmlPullParser.START_TAG:
					tagName = parser.getName();
					break;
	
					// Bei Ende des kompletten Tags (welches sich ja aufteilen
					// kann), setze das Objekt
					case XmlPullParser.END_TAG:
						tagName = parser.getName();
						break;
						
						case XmlPullParser.TEXT:
						tagContent = parser.getText();
			
						if (tagContent.trim().length() != 0)
						{
							if ("getctag".compareTo(tagName) == 0 || tagName.endsWith(":getctag")) 
							{
								strActualCtag = tagContent;
							}
						}
				}
				event = parser.next();
			}
		} 
		catch (XmlPullParserException e) 
		{
			strActualCtag = "";
			e.printStackTrace();
		}
		catch (IOException e) 
		{
			strActualCtag = "";
			e.printStackTrace();
		}		

		return strActualCtag;
	}
		
	private void getLookUpKeyOfContact()
	{		
		Logger.enter();	
		Logger.toImplement();
	}
	

	@Override
	public void run()
	{		
		Logger.enter();
		
		// Cleared so that getCtag does not return the previous run's value while this run is still
		// going.
		m_strNewCtag = "";
		m_fRunning = true;
		m_dbOperations.openDb();
		// New connector on each run, built from the port and SSL flag the settings hold at this
		// point.
		m_theInternetConnector = new InternetConnector(m_settings.port, m_settings.ssl);
		ROBoolean ro_bool_isCardDavActivated;
		ROString ro_str;
		ArrayList<vCard_Entry> al_vce;

		AddressAccountsManager accountsManager = new AddressAccountsManager(this.m_context);
		
		// Makes sure the target address account exists before any contact is removed from it or
		// imported into it.
		accountsManager.getOrCreateAccount(this.m_settings.addressAccountName);


		// Check if a network connection is available
		boolean fIsConnectionAvailable = StaticMethods.hasNetworkConnection(m_context);
		
		// Without a network connection the run ends with status 7 and sends no request.
		if(!fIsConnectionAvailable)
			finishUp((byte) 7);
			
		else
		{	
			// Check if CardDav is activated
			ro_bool_isCardDavActivated = checkIfCardDavIsActive();	
			// After each network step a stop request is checked first, so a stopped run reports 13
			// rather than the step's own result.
			if(m_fStop)
				finishUp((byte) 13);
			else if(!ro_bool_isCardDavActivated.ok)
				finishUp((byte) 0);							
			else if(!ro_bool_isCardDavActivated.getBoolean())
				finishUp((byte) 16);							
			else
			{
				// Request CTag-Value of the server
				ro_str=getNewCTag();
				if(m_fStop)
					finishUp((byte) 13);
				else if(ro_str == null || !ro_str.ok)					
					finishUp((byte) 0);												
				else if(TextUtils.isEmpty(ro_str.getString()))
				{
					// Unchanged ctag: keep the stored value for getCtag and end with status 17
					// without touching contacts.
					m_strNewCtag = m_settings.cTag;
					finishUp((byte) 17);
				}
				else
				{
					// Set before the card list is loaded, so getCtag returns the server's new ctag
					// even if a later step fails.
					this.m_strNewCtag = ro_str.getString();
					al_vce = loadVCardList();
					if(m_fStop)
						finishUp((byte) 13);
					else if(al_vce == null)
						finishUp((byte) 0);						
					else
					{													
						// save server_id and etag in database
						if(!m_dbOperations.saveToServerContacts(al_vce, m_settings.ID))
							finishUp((byte) 19);
						
						else
						{
							// The total is reported only after the server list has been saved,
							// because DBOperations computes it from that saved state for this
							// account.
							m_callbackSyncAction.callbackSetTotalSyncCount(m_dbOperations.getTotalNumberOfContactsToSync(m_settings.ID));
							if(!m_fStop)
							{
								// Get and delete all contacts, which are deleted on server side, but exist on
								// Android Phone side
								
								// Get contact_mapping id from database, which are
								// from m_settings.ID and whose etags are not present inside
								// the server_contacts in the database
								ArrayList<String> stralContactsOnlyOnClient = m_dbOperations.getClientContactsOnly(m_settings.ID);
								
								
								
								// Phase one removes from the phone account the contacts that the
								// database finds only on the phone; the combined removal result is
								// only logged, and the matching database rows are deleted
								// afterwards by deleteContactsOnlyPresentOnPhone.
								boolean fRemoveResult = true;

								for (String strCurrentETag : stralContactsOnlyOnClient)
								{								
									// Maps an etag stored for this account to the phone contact id
									// it was imported as.
									int nContactId = m_dbOperations.getContactIDFromDB(strCurrentETag, m_settings.ID);
									fRemoveResult &= accountsManager.removeOneAddress(this.m_settings.addressAccountName, nContactId);
								}									
								
								Logger.d("RESULT OF DELETE : " + fRemoveResult);
								
							
								if(!m_dbOperations.deleteContactsOnlyPresentOnPhone(m_settings.ID))
								{
									finishUp((byte) 19);
								}
								
									
								else
								{
									if(m_fStop)
										finishUp((byte) 13);
									else
									{
										// Get all contacts, which does exist on server, but the etags are
										// different. Then save them to local phone
										ArrayList<vCard_Entry> vcealOnBothSides = m_dbOperations.getModifiedContacts(m_settings.ID);
										// null from getModifiedContacts ends the run with status
										// 0; an empty list goes straight on to phase three.
										if(vcealOnBothSides == null)
											finishUp((byte) 0);											
										else
										{											
											Logger.d("Anzahl der modifizierten Eintraege: " + vcealOnBothSides.size());
										
										
											fRemoveResult = true;
				
										
										
											for (vCard_Entry vce : vcealOnBothSides) 
											{
												
			
												
												// Phase two handles each card whose etag changed:
												// download it, remove the old phone contact, import
												// the new text, then move the mapping from the old
												// etag to the new one.
												String strVcardValue = this.loadVCard(vce.getFileName());		
												if(m_fStop)
												{
													finishUp((byte) 13);
													return;
												}
												else if(TextUtils.isEmpty(strVcardValue))
												{
													finishUp((byte) 0);
													return;
												}
												else
												{												
													// The old etag is read before the mapping changes,
													// because it is the key both to the old contact id
													// and to the row deleted once the import succeeds.
													String strOldETag = m_dbOperations.getOldEtagOfModifiedVCard(vce, m_settings.ID);
													int nOldContactID = m_dbOperations.getOriginalContactIdOfModifiedVCard(strOldETag, m_settings.ID); 
													Logger.d("RESULT URI LAST PATH OLD " + Integer.toString(nOldContactID));								 
				
													fRemoveResult &= accountsManager.removeOneAddress(this.m_settings.addressAccountName, nOldContactID);
													
													Uri resultUri = this.m_vCardImporter.importVCard(strVcardValue, this.m_settings.addressAccountName);
													if(resultUri == null)
													{
														finishUp((byte) 18);
														return;
													}
													else
													{
														Logger.d("RESULT URI LAST PATH " + resultUri.getLastPathSegment());								 
														// A negative id means the importer's URI gave no
														// contact id, and the run ends with status 18.
														int nNewContactID = StaticMethodsLocal.extractContactIDFromUri(resultUri);
														
														if(nNewContactID < 0)
														{
															finishUp((byte) 18);
															return;
														}
														else
														{
															// The new mapping is written before the old etag row
															// is deleted, and the progress count goes up only
															// after both.
															m_dbOperations.createEntryInContactsMapping(vce, nNewContactID, m_settings.ID);
															m_dbOperations.deleteEntryFromContactsMapping(strOldETag, m_settings.ID);
															m_callbackSyncAction.callbackIncrementAddressesCount();
														}
													}
												}
												
												if(m_fStop)
												{
													finishUp((byte) 13);
													return;
												}
											}
											Logger.d("RESULT OF DELETE : " + fRemoveResult);
											
						
											// Get all contacts, which does not exist on android, but on server
											// then save them to local phone
											ArrayList<vCard_Entry> vcealOnlyOnServers = m_dbOperations.selectContactsOnlyOnServer(m_settings.ID);
											// Phase three imports cards that exist only on the
											// server; null from the database ends the run with
											// status 0.
											if(vcealOnlyOnServers == null)
												finishUp((byte) 0);												
											else
											{											
												Logger.d("Adressen nur auf dem Server: " + vcealOnlyOnServers.size());
												
												for (vCard_Entry vce : vcealOnlyOnServers) 
												{							
											
													String strVcardValue = this.loadVCard(vce.getFileName());
													if(m_fStop)
													{
														finishUp((byte) 13);
														return;
													}
													else if(TextUtils.isEmpty(strVcardValue))
													{
														finishUp((byte) 0);
														return;
													}
													else
													{													
														Uri resultUri = this.m_vCardImporter.importVCard(strVcardValue, this.m_settings.addressAccountName);
														if(resultUri == null)
														{
															finishUp((byte) 18);
															return;
														}
														else
														{													
															int nNewContactID = StaticMethodsLocal.extractContactIDFromUri(resultUri);
															if(nNewContactID < 0)
															{
																finishUp((byte) 18);
																return;
															}
															else
															{
																// Only a new mapping is written here, since these
																// cards had no phone contact before.
																m_dbOperations.createEntryInContactsMapping(vce, nNewContactID, m_settings.ID);
																m_callbackSyncAction.callbackIncrementAddressesCount();
															}
														}
													}
													
													if(m_fStop)
													{
														finishUp((byte) 13);
														return;
													}
												}
												// Status -2 is sent only here, after all three
												// phases have finished without a stop or a failure.
												finishUp((byte) -2);
											}
										}
									}
								}
							}
							else
								finishUp((byte) 13);																									
						}						
					}
				}
			}
		}
	}

	/**
	 * Reports the status first and clears m_fRunning afterwards, so a syncServerToPhone call made
	 * from inside the callback still finds a run active and gets status 0.
	 */
	private void finishUp(byte _bNetworkError)
	{
		this.m_callbackSyncAction.callbackUpdateSyncStatus(_bNetworkError);
		this.m_fRunning = false;
	}
}
