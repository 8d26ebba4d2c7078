/*
 * Opens a TCP connection to the configured server, optionally wrapped in TLS, and at once sends a
 * prebuilt HTTP POST to /pda.htm. Its body is the request-info struct followed by a capabilities
 * word. createConnectionStartData builds the request bytes into the static m_baCombinedContent,
 * and every instance reuses them until getNewTeamChatConnection is told to rebuild them. The
 * constructor is private, so instances come only from that factory, and callers use m_is and m_os
 * directly. A failed connect, close and stopImmediately all end in stopNetworking.
 */
package com.Renrivo.android.chat;

import android.content.Context;
import android.text.TextUtils;

import com.Renrivo.android.Helpers.Logger;
import com.Renrivo.android.Helpers.StaticMethods;
import com.Renrivo.android.Helpers.StaticMethodsLocal;
import com.Renrivo.android.basis.Base64;
import com.Renrivo.android.basis.ByteOrder;
import com.Renrivo.android.basis.MyX509TrustManager;
import com.Renrivo.android.basis.Settings;
import com.Renrivo.android.basis.TPdaReqInfo;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.regex.Pattern;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

public class MyTeamChatConnection
{
	//---------------------------------------------------------------------------
	private boolean m_bSecondTry = false;
	/**
	 * Static: one header plus body buffer shared by all connections and rebuilt only on request.
	 */
	private static byte[] m_baCombinedContent = null;
	
	// -------------------------------------------------------------------------
    final TrustManager[] m_trustManager = new TrustManager[] { new MyX509TrustManager() };
    /**
     * After a TLS upgrade this holds the SSLSocket that wraps the plain socket.
     */
    public Socket                   m_scon = null;
    private SSLSocketFactory        m_SSLSocketFactory = null;

    // -------------------------------------------------------------------------
	public InputStream m_is = null;							// to read bytes from server
	public OutputStream m_os = null;							// to write bytes to server
	SSLContext m_SSLContext = null;
	
	//---------------------------------------------------------------------------
	private MyTeamChatConnection()
	{
		Logger.enter(Logger.eLogLevel.VERBOSE);
		this.m_bSecondTry = false;
	}
	
	// ---------------------------------------------------------------------------

	public void stopImmediately()
	{
        Logger.enter();
        
    	stopNetworking();
	}
	//---------------------------------------------------------------------------

	public void close()
	{
        Logger.enter();
        
    	stopNetworking();
	}
	
	//-------------------------------------------------------------
	public void connect(Settings _settings)
		throws IOException, Exception
	{
        Logger.enter();
        
        try
        {
    		// bind(null) picks an ephemeral local port on any address. Disabling linger lets close
    		// return without waiting for unsent data.
    		this.m_scon = new Socket();
            this.m_scon.bind(null);
            this.m_scon.setSoLinger(false, 0);
            this.m_scon.setKeepAlive(true); //set keep alive
            
            //Auflösen des Hostnamen
            InetSocketAddress skaServerAddress;
                       
            // Host names are resolved explicitly; strings that look numeric are used as they are.
            if(!isIPAddress(_settings.serverIp))
            {
            	InetAddress addr = InetAddress.getByName(_settings.serverIp);
            	skaServerAddress = new InetSocketAddress (addr, _settings.port);
            }
            else
            {
            	skaServerAddress = new InetSocketAddress(_settings.serverIp, _settings.port);
            }
            
            // Fails with an exception if the server does not accept within 30 seconds.
            this.m_scon.connect(skaServerAddress, 30000); // connect with timeout 30 sec
    
            if (_settings.ssl)
            {
            	m_SSLContext = SSLContext.getInstance("TLS");
            	m_SSLContext.init(null, m_trustManager, null);
            	m_SSLSocketFactory = m_SSLContext.getSocketFactory();
            	
            	// autoClose true makes closing the SSL socket also close the plain socket. Null
            	// key managers and random source in init select the defaults.
            	this.m_scon = (SSLSocket)this.m_SSLSocketFactory.createSocket(this.m_scon, _settings.serverIp, _settings.port, true);
            }
    
            // Taken after any wrapping, so reads and writes go through TLS when enabled.
            this.m_os = this.m_scon.getOutputStream();
            this.m_is = this.m_scon.getInputStream();
            
            // The request is written as the first bytes on the new connection.
            this.m_os.write(m_baCombinedContent);
            this.m_os.flush();
        }
        catch (OutOfMemoryError _me)
        {
        	// Every handler releases the socket and rethrows the same object. OutOfMemoryError is
        	// not an Exception, so it needs its own clause.
        	stopNetworking();
        	
       		throw _me;
        }
        catch (InterruptedIOException _iioe)
        {
        	stopNetworking();
        	
       		throw _iioe;
        }
        catch (IOException _ioe)
        {
        	stopNetworking();
        	
       		throw _ioe;
        }
        catch (SecurityException _se)
        {
        	stopNetworking();
        	
       		throw _se;
        }
        catch (Exception _e)
        {
        	stopNetworking();
        	
        	throw _e;
        }
	}

	/**
	 * Prüft ob das übergebene den Text eine IP Adresse entsprichtz.
	 * @param _strHost
	 * @return
	 */
	private boolean isIPAddress(String _strHost)
	{
		boolean fReturn = false;

		String[] strSubAddressen = _strHost.split(Pattern.quote("."));

		if(strSubAddressen.length >= 4)
		{
			try
			{
				for(int i = 0; i < strSubAddressen.length; i++)
				{
					Integer.parseInt(strSubAddressen[i]);
				}
			}
			catch (NumberFormatException e)
			{
				e.printStackTrace();
				return fReturn;
			}

			fReturn = true;
		}

		return fReturn;
	}
	
	/**
	 * Rebuilds the request bytes only when none exist yet or the caller asks. It returns null if
	 * building fails, so callers must check the result.
	 */
	public static MyTeamChatConnection getNewTeamChatConnection(Context _context, Settings _settings, boolean _fCreateNewStartData)
	{
        Logger.enter();
        
        MyTeamChatConnection mtc = new MyTeamChatConnection();
        
    	mtc.m_bSecondTry = false;
    	
        boolean fSuccess = true;
        
        if((m_baCombinedContent == null) || _fCreateNewStartData)
        {
        	fSuccess = mtc.createConnectionStartData(_context, _settings);
        }
        
        if (!fSuccess)
        {
        	mtc = null;
        }
        
		return mtc;
	}
	
	/**
	 * Builds the request body and header and stores their concatenation in m_baCombinedContent. On
	 * the first exception it retries once with m_bSecondTry set. If that retry is on port 80 or
	 * 81, it switches to the other port and writes the change into _settings.
	 */
	public boolean createConnectionStartData(Context _context, Settings _settings)
    {
        Logger.enter();
        boolean fReturn = false;
        
        try
        {
        	if(_settings == null)
        		_settings = StaticMethodsLocal.getGlobalSettings();
        	
			String DVISE_PROTOCOL = null;
			if(_settings.ssl)
			{
				DVISE_PROTOCOL = "https:";
			}
			else
			{
				DVISE_PROTOCOL = "http:";
			}
			String UDID = StaticMethods.getDeviceId(_context,false);
            String szReferer;
            
            ByteArrayOutputStream baos = new ByteArrayOutputStream();

            /* build request data */
            TPdaReqInfo tPdaReqInfoStruct = TPdaReqInfo.getNewRequestInfo();
            baos.write(tPdaReqInfoStruct.getTPdaReqInfo());

            // The body is the request-info bytes followed by this value in Intel byte order.
            int nCapabilities = 0x100002E;
            baos.write(ByteOrder.IntegerToIntelDWORD(nCapabilities));
            String strUserArchiveManuallyEnteredDirectly =_settings.getUserArchiveManuallyEnteredDirectly();
            
            if (TextUtils.isEmpty(strUserArchiveManuallyEnteredDirectly))
            {
            	szReferer = String.format("%s//%s%s", DVISE_PROTOCOL, _settings.serverIp, "/pda.htm");
            }
            else
            {
            	szReferer = String.format("%s//%s/%s%s", DVISE_PROTOCOL, _settings.serverIp, strUserArchiveManuallyEnteredDirectly, "/pda.htm");
            }

            /*
		     *    Bytereihenfolge
		     *    pInReq->dwCapabilities = 0x00<byte0> 0x00<byte1> 0x00<byte2> 0x00<byte3>
		     *    InCommandFull = 0x00<byte3> 0x00<byte2> 0x00<byte1> 0x00<byte0>          
		     */            
       
            byte[] baContent = baos.toByteArray();
            baos.close();
            
            // Content-Length counts only the body bytes, not the header.
            int dwDataSize = baContent.length;
            
            // beim zweiten Versuch auf den jeweils anderen Standardport wechseln
            if(m_bSecondTry == true && (_settings.port == 81 || _settings.port == 80))
            {
            	Logger.e("!!!!!!!!USE OTHER DEFAULT PORT!!!!!!!!");
            	
            	if(_settings.port == 81)
            		_settings.port = 80;
            	else
            		_settings.port = 81;
            }
            
            // Each header line ends in CRLF, with an empty line before the body. Credentials go in
            // as Basic authorization, and Connection: close is requested.
            String szHeader = String.format("POST %s HTTP/1.1\r\nHost: %s:%d\r\nUser-Agent: %s\r\nAccept: */*\r\nCache-Control: max-age=0\r\nReferer: %s\r\nConnection: close\r\nUDID: %s\r\nAUTHORIZATION: %s\r\nContent-Type: application/x-www-form-urlencoded\r\nContent-Length: %d\r\n\r\n",
                       "/pda.htm", _settings.serverIp, _settings.port, "InfoCenter Pocket 1.10a (5014)",
                       szReferer, UDID, "Basic " + Base64.encode(_settings.userName, _settings.password), dwDataSize);
            
            // The header is converted with the project's Windows encoding rather than the platform
            // default.
            byte[] baHeader = StaticMethods.getWindowsEncodedString(szHeader);

            // Layout: header bytes first, then the body copied at offset baHeader.length.
            m_baCombinedContent = new byte[baHeader.length + baContent.length];

            System.arraycopy(baHeader, 0, m_baCombinedContent, 0, baHeader.length);
            System.arraycopy(baContent, 0, m_baCombinedContent, baHeader.length, baContent.length);
            
            fReturn = true;
        }
        catch (Exception _e)
        {
			Logger.e("Ausnahme 016_0001: ", _e);
			fReturn = false;
			// The flag set here ends the recursion after one retry.
			if(m_bSecondTry == false)
			{
				m_bSecondTry = true;
				fReturn = createConnectionStartData(_context,_settings);
			}
        }
        
        return fReturn;
    }
	
	/**
	 * Each step has its own try, so a failing shutdown still lets the socket close. With m_scon
	 * null every step is skipped, so repeated calls do nothing more.
	 */
	public void stopNetworking()
	{
        Logger.enter();
        
		// streams und socket schliessen
		
		// Alle schließen um Exceptions zu verhindern

		// shutdown in ( )
		try
		{
			if(this.m_scon != null)
				this.m_scon.shutdownInput();
		}
		catch (Exception e)
		{
			Logger.e("Could not shutdown InputStream!");
		}

		// shutdown out ( )
		try
		{
			if(this.m_scon != null)
				this.m_scon.shutdownOutput();
		}
		catch (Exception e)
		{
			Logger.e("Could not shutdown OutputStream!");
		}
		
		// close ( )
		try
		{
			if(this.m_scon != null)
				this.m_scon.close();
		}
		catch (Exception e)
		{
			Logger.e("Could not shutdown OutputStream!");
		}
		
		this.m_os = null;
		this.m_is = null;
		
		this.m_scon = null;
	}
}
//<-- MyTeamChatConnection
