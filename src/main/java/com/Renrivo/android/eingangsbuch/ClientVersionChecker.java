/*
 * Asks a version-check web service whether this client build may be used, and reports OK, WARNING,
 * STOP, ERROR or UNKNOWN to an IClientVersionChecker. checkVersion runs synchronously: it posts
 * app, device and system details as form fields, checks a response header, reads the whole body as
 * text and looks for RESULT markers. Each path through checkVersion ends in exactly one
 * handleResult call, which forwards to the callback given to the public constructor.
 */
package com.Renrivo.android.eingangsbuch;

import android.content.res.Configuration;
import android.os.Build;
import android.text.TextUtils;

import com.Renrivo.android.Helpers.InternetConnector;
import com.Renrivo.android.Helpers.Logger;
import com.Renrivo.android.Helpers.StaticMethods;
import com.Renrivo.android.ReturnObjects.RO;
import com.Renrivo.android.david.David;
import com.Renrivo.android.david.globals;
import com.Renrivo.android.interfaces.IClientVersionChecker;

import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ClientVersionChecker 
{
	private IClientVersionChecker m_callback = null;
	
	protected ClientVersionChecker()
	{
		
	}
	
	public ClientVersionChecker(IClientVersionChecker _callback)
	{
		m_callback = _callback;
	}
	
	/**
	 * Blocks on network I/O until the whole reply is read; _nWebboxVI is only passed through as
	 * the WebboxVI form field.
	 */
	public void checkVersion(short _nWebboxVI)
	{
		Logger.enter();
		final int BUFFER_SIZE = 2000;
		String strReturnedText = "";
		String strDeviceID;
		Configuration config;
		String strLocale = "";
		
		// When offline, the result is UNKNOWN with an empty message, and no request is tried.
		if (!InternetConnector.isOnline())
		{
			handleResult(globals.eVersionCheckStati.UNKNOWN, "");
			return;
		}
		
		strDeviceID = StaticMethods.getDeviceId(David.m_theApplicationContext, false);
        // An empty device id is replaced with a fixed marker, so the id field is never empty.
        if(TextUtils.isEmpty(strDeviceID))
        	strDeviceID = "not_from_market";
        
		config = new Configuration();
		// strLocale stays empty when no locale is set, and the same value is sent as both lang and
		// language.
		if (config.locale != null)
			strLocale = config.locale.toString();
		String strVersionCode = String.valueOf(StaticMethods.getVersionCode(David.m_theApplicationContext));
 
		List<NameValuePair> postNameValuePairs = new ArrayList<NameValuePair>();
		postNameValuePairs.add(new BasicNameValuePair("appname", "david(R) client android"));
		postNameValuePairs.add(new BasicNameValuePair("vintern", strVersionCode));
		postNameValuePairs.add(new BasicNameValuePair("id", strDeviceID));
		postNameValuePairs.add(new BasicNameValuePair("lang", strLocale));
		postNameValuePairs.add(new BasicNameValuePair("language", strLocale));
		postNameValuePairs.add(new BasicNameValuePair("sysver", Build.VERSION.RELEASE));
		postNameValuePairs.add(new BasicNameValuePair("sysname", "Android"));
		postNameValuePairs.add(new BasicNameValuePair("model", Build.MODEL));
		postNameValuePairs.add(new BasicNameValuePair("device", "unknown"));
		postNameValuePairs.add(new BasicNameValuePair("WebboxVI", String.valueOf(_nWebboxVI)));
		postNameValuePairs.add(new BasicNameValuePair("appenv", "distribution"));
		InternetConnector theInternetConnector = new InternetConnector(443, true);
		RO<HttpResponse> ro_theResponse = theInternetConnector.postData("https://sub25.example/iphonerep/versioncheck/versioncheck.aspx", postNameValuePairs);
		// A failed post gives ERROR; the connector's code and message only go to the log.
		if (!ro_theResponse.ok)
		{
			Logger.e("postData failed, Error Code: " + ro_theResponse.getCode() + " Message: "+ro_theResponse.getMessage());
			handleResult(globals.eVersionCheckStati.ERROR, "postData failed");
			return;
		}
		HttpResponse theResponse = ro_theResponse.getObject();
 
		// The reply is accepted only when its Response-Type header equals Versioncheck exactly; a
		// missing header or any other value gives ERROR.
		Header theHeader = theResponse.getFirstHeader("Response-Type");
		if (theHeader == null) {
			handleResult(globals.eVersionCheckStati.ERROR, "theResponse.getFirstHeader failed");
			return;
		}
		String strResponseType = theHeader.getValue();
		if(0 != strResponseType.compareTo("Versioncheck"))
		{
			handleResult(globals.eVersionCheckStati.ERROR, "Response enthielt nicht \"Versioncheck\"!");
			return;
		}
		HttpEntity theEntity = theResponse.getEntity();
		InputStreamReader isr;
		try
		{
			isr = new InputStreamReader(theEntity.getContent());
		}
		catch(Exception e1)
		{
			handleResult(globals.eVersionCheckStati.ERROR, "InputStreamReader failed");
			return;
		}
		
		// Reads chunks of up to BUFFER_SIZE characters until read returns zero or less, appending
		// each chunk to strReturnedText.
		char[] inputBuffer = new char[BUFFER_SIZE];
		try
		{
			while(true)
			{
				int charRead = isr.read(inputBuffer);
				if(charRead <= 0)
					break;
				String readString = String.copyValueOf(inputBuffer, 0, charRead);
				strReturnedText += readString;
				inputBuffer = new char[BUFFER_SIZE];
			}
		}
		catch(IOException ioe)
		{
			handleResult(globals.eVersionCheckStati.ERROR, "IOException");  
			return;
		}
 
		// Markers are checked in the order OK, STOP, WARNING, so a body containing several takes
		// the first in that order; a body with none gives ERROR with the full body in the message.
		if (strReturnedText.contains("RESULT=OK")) 
		{
			handleResult(globals.eVersionCheckStati.OK, null);
			return;
		}
		if (strReturnedText.contains("RESULT=STOP"))
		{
 
			// The message is everything after the first TEXT= with entities replaced, e.g.
			// RESULT=STOP TEXT=Bitte aktualisieren gives STOP with Bitte aktualisieren; a missing
			// TEXT= field or empty text gives ERROR.
			if(strReturnedText.length() > 0 && strReturnedText.contains("TEXT=")) 
			{
				strReturnedText = strReturnedText.substring(strReturnedText.indexOf("TEXT=") + 5);
				strReturnedText = ReplaceHTMLCharacters(strReturnedText);
				if (0 == strReturnedText.length())
				{
					handleResult(globals.eVersionCheckStati.ERROR, "RESULT=STOP aber kein Text!");
					return;
				}			
			}
			else
			{
				handleResult(globals.eVersionCheckStati.ERROR, "RESULT=STOP aber kein Text-Feld!");
				return;
			}
			handleResult(globals.eVersionCheckStati.STOP, strReturnedText);
			return;
			}
			if (strReturnedText.contains("RESULT=WARNING")) 
			{
			// Same text extraction as for STOP, reported as WARNING.
			if(strReturnedText.length() > 0 && strReturnedText.contains("TEXT=")) 
			{
				strReturnedText = strReturnedText.substring(strReturnedText.indexOf("TEXT=") + 5);
				strReturnedText = ReplaceHTMLCharacters(strReturnedText);
				if (strReturnedText.length() == 0)
				{
					handleResult(globals.eVersionCheckStati.ERROR, "RESULT=WARNING aber kein Text!");
					return;
				}
			}
			else
			{
				handleResult(globals.eVersionCheckStati.ERROR, "RESULT=WARNING aber kein Text-Feld!");
				return;
			}
			handleResult(globals.eVersionCheckStati.WARNING, strReturnedText);
			return;
		}
 
		handleResult(globals.eVersionCheckStati.ERROR, "Unbekannte FullVersionChecker Antwort: " + strReturnedText);
	}
	

	/**
	 * Turns the seven German entity names for umlauts and sharp s into their characters, e.g.
	 * &uuml;ber becomes über. replaceAll reads the patterns as regular expressions, but they hold
	 * no special characters, so they match literally. Other entities stay unchanged.
	 */
	private String ReplaceHTMLCharacters(String _strWithHtml)
	{
		Logger.enter();
		return _strWithHtml.replaceAll("&auml;", "\u00e4")
						.replaceAll("&Auml;", "\u00c4")
						.replaceAll("&ouml;", "\u00f6")
						.replaceAll("&Ouml;", "\u00d6")
						.replaceAll("&uuml;", "\u00fc")
						.replaceAll("&Uuml;", "\u00dc")
						.replaceAll("&szlig;", "\u00df");
	}

	/**
	 * Runs on the thread that called checkVersion; the message is null for OK and empty for
	 * UNKNOWN.
	 */
	private void handleResult(globals.eVersionCheckStati _eVersionCheckStatus, String _strMessage)
	{
		Logger.enter();
		m_callback.callbackClientVersionCheckResult(_eVersionCheckStatus, _strMessage);
	}
	
}
