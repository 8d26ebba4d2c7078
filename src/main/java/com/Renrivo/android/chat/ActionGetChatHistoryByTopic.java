/*
 * Fetches the chat history of a topic synchronously on the caller's thread and returns it as an
 * ROByteArray. The request holds the request-info header, the topic's archive path, the
 * chat-history property and the topic's record number. A 200 response returns the raw content.
 * Every other outcome returns an error code with the response code as a string, and the finally
 * block always closes the connection.
 */
package com.Renrivo.android.chat;

import com.Renrivo.android.Helpers.ActionHelper;
import com.Renrivo.android.Helpers.Logger;
import com.Renrivo.android.Helpers.StaticMethods;
import com.Renrivo.android.ReturnObjects.ROByteArray;
import com.Renrivo.android.basis.MyHttpConnection;
import com.Renrivo.android.basis.Property;
import com.Renrivo.android.basis.Settings;
import com.Renrivo.android.basis.TPdaReqInfo;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.security.cert.CertificateException;

/**
 * <p>Complete Text Extraction from Given User Message</p>
 * 
 */
public class ActionGetChatHistoryByTopic extends ActionHelper
{
	/**
	 * Kept as a field so that getResponseCodeString can read the status inside the catch blocks.
	 * Each call overwrites it.
	 */
	private MyHttpConnection m_httpCon;
	
	public ActionGetChatHistoryByTopic()
	{		
	}

	public ROByteArray getChatHistoryByTopic(SLChatTopic _topic, Settings _settings)
	{
		Logger.enter();
		try 
		{
			m_httpCon = MyHttpConnection.getNewMyHttpConnection(_settings);
			
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			TPdaReqInfo tPdaReqInfoStruct = TPdaReqInfo.getNewRequestInfo();
			baos.write(tPdaReqInfoStruct.getTPdaReqInfo());
			AddRequestCommand(baos, 1090584623);
			// Unlike the per-message variant, this request has no extra shortcut path entry.
			String strFromPath = _topic.getSzArchiveAsString();			
			AddRequestCommand(baos, 1140850689, strFromPath);			
			AddRequestCommand(baos, 335544325, Property.PID_CHATHISTORY);
			AddRequestCommand(baos, 335544323, _topic.dwRecordNumber); 
			
			byte[] baContent = this.m_httpCon.sendReceiveContent(baos.toByteArray());
			baos.close();
						
			Logger.d("ResponseCode:" + this.m_httpCon.getResponseCode());
			if(this.m_httpCon.getResponseCode() == 200)
			{
				return new ROByteArray(baContent);
			}
			else // HTTP Fehler
			{
				// Code 4 with the HTTP status as text, for example 4 with "404".
				return new ROByteArray(4, String.valueOf(this.m_httpCon.getResponseCode()), null);
			}
		}
		catch (OutOfMemoryError _me)
		{			
			Logger.e("Ausnahme 007_0001: ", _me);
			// The response code string may be null if no connection has been created yet.
			return new ROByteArray(2, getResponseCodeString(), null);
		}
		catch (CertificateException _ce)
		{			
			Logger.e("Ausnahme 007_0002: ", _ce);
			return new ROByteArray(6, getResponseCodeString(), null);
		}
		catch (IOException _ioe)
		{			
			Logger.e("Ausnahme 007_0003: ", _ioe);
			
			if(StaticMethods.isSpecialIOException(_ioe))
			{
				Logger.d("Verbindung ist fehlgeschlagen. Grund: " + _ioe.getMessage());
				return new ROByteArray(21, getResponseCodeString(), null);
			}
			else
			{
				return new ROByteArray(1, getResponseCodeString(), null);
			}
		}
		catch (SecurityException _se)
		{			
			Logger.e("Ausnahme 007_0004: ", _se);
			return new ROByteArray(3, getResponseCodeString(), null);
		}
		catch (Exception _e)
		{			
			Logger.e("Ausnahme 007_0005: ", _e);
			return new ROByteArray(0, getResponseCodeString(), null);
		}
		finally
		{
			if (this.m_httpCon != null)
			{
				this.m_httpCon.close();
			}
		}
	}

	/**
	 * Returns null when no connection exists. Otherwise it returns whatever status the connection
	 * reports at that point.
	 */
	private String getResponseCodeString()
	{
		if (this.m_httpCon == null)
		{
			return null;
		}
		return String.valueOf(this.m_httpCon.getResponseCode());
	}
}
