/*
 * Loads one address entry for a message from the server on a worker thread and hands it to
 * ICallbackAddressActionGetAddress as (address, error code, HTTP status). updateContent starts the
 * thread unless one is already running. run writes a binary request of little-endian DWORDs, WORDs
 * and strings, then strips the request-info header, XOR-decodes, optionally gunzips and parses the
 * reply into an Address. When the message has attachments, a second request on a fresh connection
 * fetches the address photo and adds it as a raw field. stopNetworking raises the volatile
 * m_fStop, which the worker checks and reports as code 13, and a timer closes the connection 100
 * ms later.
 */
package com.Renrivo.android.eingangsbuch;

import com.Renrivo.android.Helpers.ClemoOptions;
import com.Renrivo.android.Helpers.Logger;
import com.Renrivo.android.Helpers.StaticMethods;
import com.Renrivo.android.address.Address;
import com.Renrivo.android.address.AddressField;
import com.Renrivo.android.basis.ByteOrder;
import com.Renrivo.android.basis.Message;
import com.Renrivo.android.basis.MyHttpConnection;
import com.Renrivo.android.basis.Property;
import com.Renrivo.android.basis.Settings;
import com.Renrivo.android.basis.TPdaReqInfo;
import com.Renrivo.android.basis.XorEncoding;
import com.Renrivo.android.gzip.Gzip;
import com.Renrivo.android.interfaces.ICallbackAddressActionGetAddress;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.Timer;
import java.util.TimerTask;

import javax.security.cert.CertificateException;

public class AddressActionGetAddressEntry extends ClemoOptions implements Runnable
{
	private Message m_currentMessage = null;
	private Thread m_networking;

	private Settings m_settings;
	private MyHttpConnection m_httpCon;
	
	public volatile boolean m_fRunning;
	public volatile boolean m_fStop;
	private ICallbackAddressActionGetAddress m_callback;
	
	public AddressActionGetAddressEntry(Settings _settings, ICallbackAddressActionGetAddress _callback)
	{
		Logger.enter(Logger.eLogLevel.VERBOSE);
		
		m_settings = _settings;
		m_httpCon = null;
		m_fRunning = false;
		m_fStop = false;
		m_callback = _callback;
	}
	
	/**
	 * Synchronized so two callers cannot both see m_fRunning false and start two threads; a busy
	 * call is answered with (null, -1, -1).
	 */
	public synchronized void updateContent(Message _message)
	{
		Logger.enter();
		
		if (m_fRunning)
		{
			m_callback.callbackGetAddressEntry(null, -1, -1);
		}
		else
		{
			m_fRunning = true;
			// Clears a stale stop request so the new run is not cancelled at its first check.
			m_fStop = false;
			m_currentMessage = _message;
			m_networking = new Thread(this);
			m_networking.start();
		}
	}

	@Override
	public void run()
	{
		Logger.enter();
		
		m_fRunning = true;
		
		try
		{
			m_httpCon = MyHttpConnection.getNewMyHttpConnection(m_settings);
			ByteArrayOutputStream baos = new ByteArrayOutputStream();

			
			TPdaReqInfo tPdaReqInfoStruct = TPdaReqInfo.getNewRequestInfo();
			baos.write(tPdaReqInfoStruct.getTPdaReqInfo());
			
			// Values are written as little-endian (Intel) DWORDs; the source path follows as a
			// Windows-encoded string ended by the single 0 byte below.
			baos.write(ByteOrder.IntegerToIntelDWORD(16777218));
			baos.write(ByteOrder.IntegerToIntelDWORD(1140850689));
			baos.write(StaticMethods.getWindowsEncodedString(m_currentMessage.fromPath));

			baos.write(0);
			baos.write(ByteOrder.IntegerToIntelDWORD(335544323));
			// The message's SRPos identifies which entry the server should return.
			baos.write(ByteOrder.IntegerToIntelDWORD(m_currentMessage.tMinSRValues.SRPos));
			baos.write(ByteOrder.IntegerToIntelDWORD(603979778));
			baos.write(ByteOrder.ShortToIntelWORD((short) 1));
			baos.write(ByteOrder.IntegerToIntelDWORD(872415296));
			baos.write(1);
			baos.write(ByteOrder.IntegerToIntelDWORD(872415240));
    	    baos.write(m_currentMessage.tMinSRValues.getDoctype());
    	    baos.write(ByteOrder.IntegerToIntelDWORD(1409286171));
 		    baos.write(ByteOrder.IntegerToIntelDWORD(85888));
    	    // One DWORD per fixed field, taken from element 0 of each MapFixedFields entry;
    	    // parseContent reads the reply's fixed fields in this same order using element 1 as
    	    // the name, so both loops must stay in step.
    	    for (Object[] map : AddressField.MapFixedFields)
    		{
    	    	baos.write(ByteOrder.IntegerToIntelDWORD((Integer) map[0]));
			}
    	    baos.write(ByteOrder.IntegerToIntelDWORD(39));
    	    baos.write(ByteOrder.IntegerToIntelDWORD(-1));
    	    baos.write(ByteOrder.IntegerToIntelDWORD(1377304576));
    	    baos.write(ByteOrder.IntegerToIntelDWORD(1108803584));
    	    baos.write(ByteOrder.IntegerToIntelDWORD(1377173504));

			byte[] baContent = m_httpCon.sendReceiveContent(baos.toByteArray());
			
			Logger.d("ResponseCode:" + m_httpCon.getResponseCode());
			
			if (m_httpCon.getResponseCode() == HttpURLConnection.HTTP_OK)
			{
				// The stop flag is only checked after a 200 reply; any other status is reported as
				// code 4 with that status.
				if (isStop())
					return;

				// After header extraction the same struct tells whether the payload is packed and
				// gives Originalsize for decompression.
				baContent = XorEncoding.decode(tPdaReqInfoStruct.extractTpdaReqInfo(baContent));
				if (tPdaReqInfoStruct.isPacketData())
				{
					baContent = Gzip.deCompress(baContent, tPdaReqInfoStruct.Originalsize);
				}

				Address address = parseContent(baContent);
				// parseContent returns null for a missing body or one shorter than 10 bytes,
				// reported as code 20.
				if (address == null)
				{
					m_callback.callbackGetAddressEntry(address, 20, -1);
					return;
				}
				
				
				if (isStop())
					return;
				
				
				// The photo request reuses the RealPath just parsed from the first reply, so it
				// can only follow a successful parse.
				if(m_currentMessage.attachmentCount > 0)
				{
					// Foto zur Adresse nachladen
					baos.reset();
					baos.write(tPdaReqInfoStruct.getTPdaReqInfo());
					
					baos.write(ByteOrder.IntegerToIntelDWORD(1359020074));
					baos.write(ByteOrder.IntegerToIntelDWORD(1140850689));
					baos.write(StaticMethods.getWindowsEncodedString(address.getValueFromFieldTypeText("RealPath")));
					baos.write(0);

					// Each request needs its own connection, so the first is closed before the
					// second is opened.
					m_httpCon.close();
					m_httpCon = MyHttpConnection.getNewMyHttpConnection(m_settings);
 	    			baContent = m_httpCon.sendReceiveContent(baos.toByteArray());
 	    			baos.close();
					
					Logger.d("ResponseCode Notifier:" + m_httpCon.getResponseCode());
 	    			
 	    			
					// A failed photo fetch is only logged; the address is still reported as
					// success without the picture field.
					if (m_httpCon.getResponseCode() == HttpURLConnection.HTTP_OK)
					{
						baContent = XorEncoding.decode(tPdaReqInfoStruct.extractTpdaReqInfo(baContent));
						if (tPdaReqInfoStruct.isPacketData())
						{
							baContent = Gzip.deCompress(baContent, tPdaReqInfoStruct.Originalsize);
						}
						AddressField addressField = new AddressField();
						addressField.setFlags(false, false, false, false);
						addressField.setFieldName("AddressPicture");
						addressField.setFieldType(Property.eAddressFieldTypes.FIELD_TYPE_RAW);
						addressField.setValueFromByteArray(baContent);
						
						address.addAddressField(addressField);
					}
					else
					{
						Logger.e("Konnte kein Foto zur Adresse abholen!");
					}
				}
				
				
				// -2 with HTTP_OK marks success.
				m_callback.callbackGetAddressEntry(address, -2, HttpURLConnection.HTTP_OK);
			}
			else
			{
				m_callback.callbackGetAddressEntry(null, 4, m_httpCon.getResponseCode());
			}
		}
		catch (OutOfMemoryError _me)
		{
			if (isStop())
				return;
			Logger.e("Ausnahme 051_0001: ", _me);
			m_callback.callbackGetAddressEntry(null, 2, -1);
		}
		catch (CertificateException _ce)
		{
			// Passiert, wenn unbekanntes Zertifikat für die SSL/TLS Verbindung
			// vorliegt (selbst signiertes Zertifikat, etc.) 
			if (isStop())
				return;
			Logger.e("Ausnahme 051_0002: ", _ce);
			m_callback.callbackGetAddressEntry(null, 6, -1);
		}
		catch (IOException _ioe)
		{
			if (isStop())
				return;
			Logger.e("Ausnahme 051_0003: ", _ioe);
			if (StaticMethods.isSpecialIOException(_ioe))
			{
				Logger.d("Verbindung ist fehlgeschlagen. Grund: " + _ioe.getMessage());
				// Special IOExceptions map to code 21, other IOExceptions to code 1.
				m_callback.callbackGetAddressEntry(null, 21, -1);
			}
			else
			{
				m_callback.callbackGetAddressEntry(null, 1, -1);
			}
		}
		catch (SecurityException _se)
		{
			// Passiert, wenn die App über keine Berechtigungen verfügt, auf das Internet zuzugreifen.
			if (isStop())
				return;
			Logger.e("Ausnahme 051_0004: ", _se);
			m_callback.callbackGetAddressEntry(null, 3, -1);
		}
		catch (Exception _e)
		{
			if (isStop())
				return;
			Logger.e("Ausnahme 051_0005: ", _e, true);
			m_callback.callbackGetAddressEntry(null, 0, -1);
		}
		finally
		{
			// Closing here covers both the first and the photo connection, whichever is current,
			// and the flag reset lets updateContent start again.
			if (m_httpCon != null)
			{
				m_httpCon.close();
			}
			
			m_fRunning = false;
			m_fStop = false;
		}
	}

	/**
	 * Walks the reply with a running offset: skip 4 bytes, read TMinSRValues (the extractor
	 * returns the next offset), skip 4 more, read RealPath, then a 4-byte length and that many
	 * bytes of user-defined values, then each fixed field, and finally CategoryTxt. With a length
	 * of 0, no user-defined values are set and nPos only moves past the length DWORD.
	 */
	private Address parseContent(byte[] _baContent)
	{
		Logger.enter();
		
		Address address = null;
		if (_baContent != null && _baContent.length >= 10)
		{
			address = new Address();
			int nPos = 0;
			nPos += 4;
			nPos = address.m_tMinSRValues.extractTMinSRValues(_baContent, nPos) + 4;
			
			// setStdField and setFixedField return the bytes they consumed, which advance nPos.
			nPos += address.setStdField("RealPath", _baContent, nPos);
			
			
	    	int nUserDefinedValuesSize = StaticMethods.getNextIntValue(_baContent, nPos);
	    	nPos += 4;
			if(nUserDefinedValuesSize > 0)
				address.setUserDefinedValues(_baContent, nPos, nUserDefinedValuesSize);
			
			nPos += nUserDefinedValuesSize;

			for (Object[] map : AddressField.MapFixedFields)
			{
				nPos += address.setFixedField((String) map[1] , _baContent, nPos);
			}
			address.setStdField("CategoryTxt", _baContent, nPos);
		}
		
		return address;
	}
	
	/**
	 * The flag is set at once, but the connection is only closed 100 ms later on a one-shot Timer,
	 * and only if the worker is still running.
	 */
	public void stopNetworking()
	{
		Logger.enter();
		m_fStop = true;
		final Timer threadTimer = new Timer();
		threadTimer.schedule(new ThreadTimer()
		{
			@Override
			public void run()
			{
				try
				{
					super.run();
				}
				finally
				{
					// Cancelling in finally ends the timer's thread after its single run, even if
					// closing the connection throws.
					threadTimer.cancel();
				}
			}
		}, 100);
	}
	
	private class ThreadTimer extends TimerTask
	{
		@Override
		public void run()
		{
			if (m_fRunning)
			{
				if (m_httpCon != null)
				{
					m_httpCon.close();
				}
			}
		}
	}
	
	/**
	 * Besides testing the flag, it reports code 13 with a null address, so callers just return
	 * after it.
	 */
	private boolean isStop()
	{
		boolean fResult = false;
		if (m_fStop)
		{
			m_callback.callbackGetAddressEntry(null, 13, -1);
			fResult = true;
		}
		
		return fResult;
	}
}
