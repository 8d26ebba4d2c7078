package com.Renrivo.android.Helpers;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import com.Renrivo.android.C2DMLibrary.C2DMBaseReceiver;
import com.Renrivo.android.C2DMLibrary.C2DMessaging;
import com.Renrivo.android.ReturnObjects.RO;
import com.Renrivo.android.ReturnObjects.ReturnCodes;
import com.Renrivo.android.basis.Base64;
import com.Renrivo.android.basis.MyX509TrustManager;
import com.Renrivo.android.basis.Settings;
import com.Renrivo.android.david.David;

import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpOptions;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.conn.socket.LayeredConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HttpContext;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;

/**
 * Network state and the HTTP requests beside the pda.htm protocol: CardDAV (OPTIONS, PROPFIND,
 * GET), the version check (form POST) and the registration at the push server, which is the
 * current account's server. Replies come back with their body read, so the connection is free.
 */
public class InternetConnector
{
	/**
	 * The arguments are not needed: every URL names its scheme and port, and https is always
	 * checked with MyX509TrustManager.
	 */
	public InternetConnector(int _nPort, boolean _fSsl)
	{
		Logger.enter();
	}

	/**
	 * @return true if the active network is connected
	 */
	public static boolean isAvailable(Context _context)
	{
		Logger.enter();
		NetworkInfo networkInfo = getActiveNetworkInfo(_context);
		return networkInfo != null && networkInfo.isConnected();
	}

	/**
	 * @return true while the active network is being connected
	 */
	public static boolean isConnecting(Context _context)
	{
		Logger.enter();
		NetworkInfo networkInfo = getActiveNetworkInfo(_context);
		return networkInfo != null && networkInfo.getState() == NetworkInfo.State.CONNECTING;
	}

	public static boolean isOnline()
	{
		Logger.enter();
		return isAvailable(David.m_theApplicationContext);
	}

	/**
	 * POSTs the pairs as form fields (UTF-8). Failures come back in the RO.
	 */
	public RO<HttpResponse> postData(String _strUrl, List<NameValuePair> _lFields)
	{
		Logger.enter();
		return post(_strUrl, _lFields, null);
	}

	/**
	 * The pairs are sent as request headers, as with httpPropFind and getData.
	 */
	public RO<HttpResponse> httpOptions(String _strUrl, List<NameValuePair> _lHeaders) throws Exception
	{
		Logger.enter();
		return execute(new HttpOptions(_strUrl), _lHeaders);
	}

	public RO<HttpResponse> httpPropFind(String _strUrl, List<NameValuePair> _lHeaders, String _strXml) throws Exception
	{
		Logger.enter();
		HttpPropFind propFind = new HttpPropFind(_strUrl);
		propFind.setEntity(new StringEntity(_strXml, "UTF-8"));
		return execute(propFind, _lHeaders);
	}

	public RO<HttpResponse> getData(String _strUrl, List<NameValuePair> _lHeaders) throws Exception
	{
		Logger.enter();
		return execute(new HttpGet(_strUrl), _lHeaders);
	}

	/**
	 * Registers the push registration id with this device's id at the push server and keeps the
	 * status in the preferences: NOT_FROM_MARKET without a device id, then DONE or
	 * THIRD_PARTY_REG_TRY_AGAIN.
	 */
	public boolean registerWithOurPushServer(Context _context, String _strRegistrationId)
	{
		Logger.enter();
		String strDeviceId = StaticMethods.getDeviceId(_context, false);
		if (TextUtils.isEmpty(strDeviceId))
		{
			C2DMessaging.setC2DMStatusInPrefs(_context, C2DMBaseReceiver.eC2DMRegStati.NOT_FROM_MARKET);
			return false;
		}
		C2DMessaging.setC2DMStatusInPrefs(_context, C2DMBaseReceiver.eC2DMRegStati.THIRD_PARTY_REG_IN_PROGRESS);
		List<NameValuePair> lFields = new ArrayList<NameValuePair>();
		lFields.add(new BasicNameValuePair("id", strDeviceId));
		lFields.add(new BasicNameValuePair("regid", _strRegistrationId));
		boolean fDone = postToPushServer("register", lFields);
		C2DMessaging.setC2DMStatusInPrefs(_context, fDone ? C2DMBaseReceiver.eC2DMRegStati.DONE : C2DMBaseReceiver.eC2DMRegStati.THIRD_PARTY_REG_TRY_AGAIN);
		return fDone;
	}

	public void unRegisterWithOurPushServer(Context _context)
	{
		Logger.enter();
		List<NameValuePair> lFields = new ArrayList<NameValuePair>();
		lFields.add(new BasicNameValuePair("id", StaticMethods.getDeviceId(_context, false)));
		postToPushServer("unregister", lFields);
	}

	/**
	 * Puts TLS over the connected socket, with server certificates checked by MyX509TrustManager.
	 */
	public static Socket createTlsSocket(Socket _socket, String _strHost, int _nPort) throws IOException
	{
		Logger.enter(Logger.eLogLevel.VERBOSE);
		try
		{
			SSLContext sslContext = SSLContext.getInstance("TLS");
			sslContext.init(null, new TrustManager[] { new MyX509TrustManager() }, null);
			SSLSocket sslSocket = (SSLSocket)sslContext.getSocketFactory().createSocket(_socket, _strHost, _nPort, true);
			if (!HttpsURLConnection.getDefaultHostnameVerifier().verify(_strHost, sslSocket.getSession()))
			{
				sslSocket.close();
				throw new SSLPeerUnverifiedException("Host name not verified: " + _strHost);
			}
			return sslSocket;
		}
		catch (GeneralSecurityException _e)
		{
			_socket.close();
			throw new IOException(_e);
		}
	}

	/**
	 * https sockets for HttpClient. Its own SSL socket factory can't be used here: the Android
	 * runtime carries older classes of the same package (org.apache.http.conn.ssl).
	 */
	private static class TlsSocketFactory extends PlainConnectionSocketFactory implements LayeredConnectionSocketFactory
	{
		@Override
		public Socket connectSocket(int _nTimeout, Socket _socket, HttpHost _host, InetSocketAddress _remote, InetSocketAddress _local, HttpContext _context) throws IOException
		{
			return createLayeredSocket(super.connectSocket(_nTimeout, _socket, _host, _remote, _local, _context), _host.getHostName(), _remote.getPort(), _context);
		}

		@Override
		public Socket createLayeredSocket(Socket _socket, String _strTarget, int _nPort, HttpContext _context) throws IOException
		{
			return createTlsSocket(_socket, _strTarget, _nPort);
		}
	}

	private static NetworkInfo getActiveNetworkInfo(Context _context)
	{
		Logger.enter(Logger.eLogLevel.VERBOSE);
		return ((ConnectivityManager)_context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
	}

	/**
	 * POST /push/<action> to the current account's server and port, with its user in the fields
	 * and its credentials as Basic authorization.
	 */
	private boolean postToPushServer(String _strAction, List<NameValuePair> _lFields)
	{
		Logger.enter(Logger.eLogLevel.VERBOSE);
		Settings settings = StaticMethodsLocal.getGlobalSettings();
		_lFields.add(new BasicNameValuePair("user", settings.userName));
		List<NameValuePair> lHeaders = new ArrayList<NameValuePair>();
		lHeaders.add(new BasicNameValuePair("Authorization", "Basic " + Base64.encode(settings.userName, settings.password)));
		RO<HttpResponse> ro_response = post((settings.ssl ? "https://" : "http://") + settings.serverIp + ":" + settings.port + "/push/" + _strAction, _lFields, lHeaders);
		if (!ro_response.ok)
			Logger.e("Push server " + _strAction + " failed: " + ro_response.getFullMessage());
		return ro_response.ok;
	}

	private RO<HttpResponse> post(String _strUrl, List<NameValuePair> _lFields, List<NameValuePair> _lHeaders)
	{
		Logger.enter(Logger.eLogLevel.VERBOSE);
		try
		{
			HttpPost post = new HttpPost(_strUrl);
			post.setEntity(new UrlEncodedFormEntity(_lFields, "UTF-8"));
			return execute(post, _lHeaders);
		}
		catch (ClientProtocolException _e)
		{
			return new RO<HttpResponse>(ReturnCodes.NET_CLIENT_PROTOCOL_EX, _e.toString(), null);
		}
		catch (Exception _e)
		{
			return new RO<HttpResponse>(ReturnCodes.NET_COULD_NOT_CONNECT, _e.toString(), null);
		}
	}

	/**
	 * Sends the request with the pairs as headers. A 2xx reply is ok; otherwise the code is
	 * NET_FILE_NOT_FOUND_404 or NET_COULD_NOT_CONNECT plus the HTTP status, the message the status
	 * line. Connection failures are thrown.
	 */
	private RO<HttpResponse> execute(HttpRequestBase _request, List<NameValuePair> _lHeaders) throws Exception
	{
		Logger.enter(Logger.eLogLevel.VERBOSE);
		if (_lHeaders != null)
		{
			for (NameValuePair pair : _lHeaders)
				_request.setHeader(pair.getName(), pair.getValue());
		}
		CloseableHttpClient client = HttpClients.custom().setSSLSocketFactory(new TlsSocketFactory()).build();
		try
		{
			HttpResponse response = client.execute(_request);
			if (response.getEntity() != null)
				response.setEntity(new BufferedHttpEntity(response.getEntity()));
			int nStatus = response.getStatusLine().getStatusCode();
			if (200 <= nStatus && nStatus < 300)
				return new RO<HttpResponse>(response);
			return new RO<HttpResponse>((404 == nStatus ? ReturnCodes.NET_FILE_NOT_FOUND_404 : ReturnCodes.NET_COULD_NOT_CONNECT) + nStatus, response.getStatusLine().toString(), response);
		}
		finally
		{
			client.close();
		}
	}
}
