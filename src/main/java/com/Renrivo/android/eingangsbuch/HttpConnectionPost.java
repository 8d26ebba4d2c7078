package com.Renrivo.android.eingangsbuch;

import android.text.TextUtils;

import com.Renrivo.android.Helpers.InternetConnector;
import com.Renrivo.android.Helpers.Logger;
import com.Renrivo.android.Helpers.StaticMethods;
import com.Renrivo.android.Helpers.StaticMethodsLocal;
import com.Renrivo.android.basis.Attachment;
import com.Renrivo.android.basis.Settings;
import com.Renrivo.android.david.David;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Does the transfer for MyHttpConnection: "POST [/<archive>]/pda.htm HTTP/1.1" to the server and
 * port of the settings (TLS when settings.ssl), with Host, the request properties and
 * Content-Length as headers. The reply body is read by its Content-Length. The connection stays
 * open (keep-alive), so sendReceiveAfterConnect can send the next request over it.
 */
public class HttpConnectionPost
{
	private static HttpConnectionPost m_instance = null;

	private final Map<String, String> m_mapRequestProperties = new LinkedHashMap<String, String>();
	private int m_nResponseCode = -1;
	private Socket m_socket = null;
	private InputStream m_is = null;
	private OutputStream m_os = null;
	// "ssl:server:port" of the open connection
	private String m_strConnectedTo = null;

	public static synchronized HttpConnectionPost getInstance()
	{
		Logger.enter(Logger.eLogLevel.VERBOSE);
		if (m_instance == null)
			m_instance = new HttpConnectionPost();
		return m_instance;
	}

	public int getResponseCode()
	{
		Logger.enter(Logger.eLogLevel.VERBOSE);
		return m_nResponseCode;
	}

	/**
	 * MyHttpConnection hands the values on with their trailing "\r\n", so both parts are trimmed.
	 */
	public synchronized void setRequestProperty(String _strName, String _strValue)
	{
		Logger.enter(Logger.eLogLevel.VERBOSE);
		m_mapRequestProperties.put(_strName.trim(), _strValue.trim());
	}

	/**
	 * Sends over a new connection. A given attachment list is written after the content as
	 * multipart parts plus the closing boundary, which the message builders leave out then.
	 */
	public synchronized byte[] sendReceiveContent(byte[] _baContent, boolean _fSendUserArchive, Attachment[] _aAttachments, Settings _settings) throws IOException
	{
		Logger.enter();
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		baos.write(_baContent);
		if (_aAttachments != null)
		{
			for (Attachment attachment : _aAttachments)
			{
				InputStream is = David.m_theApplicationContext.getContentResolver().openInputStream(attachment.getUri());
				byte[] ba;
				try
				{
					ba = StaticMethods.getBytesFromInputStream(is);
				}
				finally
				{
					is.close();
				}
				if (attachment.m_strCameraSnapshotCid != null)
					StaticMethodsLocal.writeMultiPartDataToOutputStream(baos, attachment.m_strCameraSnapshotCid, attachment.m_strLocalPath, ba);
				else
					StaticMethodsLocal.writeMultiPartDataToOutputStream(baos, attachment.getLocalFileType(), attachment.m_strLocalPath, ba);
			}
			StaticMethodsLocal.writeMultiPartBoundaryEndToOutputStream(baos);
		}
		closeConnection();
		return sendReceive(baos.toByteArray(), _fSendUserArchive, _settings);
	}

	/**
	 * Sends over the connection still open to the same server, or over a new one.
	 */
	public synchronized byte[] sendReceiveAfterConnect(byte[] _baContent, boolean _fWithArchive, Settings _settings) throws IOException
	{
		Logger.enter();
		return sendReceive(_baContent, _fWithArchive, _settings);
	}

	private byte[] sendReceive(byte[] _baContent, boolean _fWithArchive, Settings _settings) throws IOException
	{
		Logger.enter(Logger.eLogLevel.VERBOSE);
		StringBuilder sb = new StringBuilder("POST ");
		if (_fWithArchive && !TextUtils.isEmpty(_settings.getUserArchive()))
			sb.append("/").append(_settings.getUserArchive());
		sb.append("/pda.htm HTTP/1.1\r\nHost: ").append(_settings.serverIp).append(":").append(_settings.port).append("\r\n");
		for (Map.Entry<String, String> entry : m_mapRequestProperties.entrySet())
			sb.append(entry.getKey()).append(": ").append(entry.getValue()).append("\r\n");
		sb.append("Content-Length: ").append(_baContent.length).append("\r\n\r\n");
		byte[] baHeader = StaticMethods.getWindowsEncodedString(sb.toString());

		String strTarget = _settings.ssl + ":" + _settings.serverIp + ":" + _settings.port;
		if (m_socket != null && strTarget.equals(m_strConnectedTo))
		{
			try
			{
				return exchange(baHeader, _baContent, _settings);
			}
			catch (IOException _e)
			{
				// Closed by a stop: no new connection.
				if (m_socket == null)
					throw _e;
				// The server may have closed the idle connection: once more over a new one.
				Logger.w("Kept connection failed, reconnecting: " + _e.getMessage());
			}
		}
		closeConnection();
		connect(_settings);
		m_strConnectedTo = strTarget;
		return exchange(baHeader, _baContent, _settings);
	}

	private void connect(Settings _settings) throws IOException
	{
		Logger.enter(Logger.eLogLevel.VERBOSE);
		Socket socket = new Socket();
		try
		{
			socket.connect(new InetSocketAddress(_settings.serverIp, _settings.port), 30000);
			if (_settings.ssl)
				socket = InternetConnector.createTlsSocket(socket, _settings.serverIp, _settings.port);
		}
		catch (IOException _e)
		{
			try
			{
				socket.close();
			}
			catch (IOException _eClose)
			{
				Logger.w("Could not close the connection: " + _eClose.getMessage());
			}
			throw _e;
		}
		m_socket = socket;
		m_is = new BufferedInputStream(socket.getInputStream());
		m_os = new BufferedOutputStream(socket.getOutputStream());
	}

	/**
	 * Writes one request and reads its reply. Without Content-Length the body runs to the end of
	 * the stream, and the connection is closed.
	 */
	private byte[] exchange(byte[] _baHeader, byte[] _baContent, Settings _settings) throws IOException
	{
		Logger.enter(Logger.eLogLevel.VERBOSE);
		m_nResponseCode = -1;
		m_os.write(_baHeader);
		m_os.write(_baContent);
		m_os.flush();
		_settings.sendByte += _baHeader.length + _baContent.length;

		// status line: the code stands between the first and the second blank
		String strLine = readLine(_settings);
		int nStart = strLine.indexOf(' ') + 1;
		int nEnd = strLine.indexOf(' ', nStart);
		m_nResponseCode = Integer.parseInt(strLine.substring(nStart, nEnd < 0 ? strLine.length() : nEnd).trim());

		int nContentLength = -1;
		while (0 < (strLine = readLine(_settings)).length())
		{
			if (strLine.toLowerCase().startsWith("content-length:"))
				nContentLength = Integer.parseInt(strLine.substring(15).trim());
		}
		byte[] baBody;
		if (0 <= nContentLength)
		{
			baBody = new byte[nContentLength];
			new DataInputStream(m_is).readFully(baBody);
		}
		else
		{
			baBody = StaticMethods.getBytesFromInputStream(m_is);
			closeConnection();
		}
		_settings.receivedByte += baBody.length;
		return baBody;
	}

	private String readLine(Settings _settings) throws IOException
	{
		Logger.enter(Logger.eLogLevel.VERBOSE);
		StringBuilder sb = new StringBuilder();
		int c;
		while ('\n' != (c = m_is.read()))
		{
			if (c < 0)
				throw new EOFException("Connection closed by the server");
			if ('\r' != c)
				sb.append((char)c);
			_settings.receivedByte++;
		}
		_settings.receivedByte++;
		return sb.toString();
	}

	/**
	 * Also called by a stop on another thread: a transfer running then ends with an IOException.
	 * The streams stay until the next connect, so that reading them fails as a closed socket.
	 */
	public void closeConnection()
	{
		Logger.enter(Logger.eLogLevel.VERBOSE);
		Socket socket = m_socket;
		m_socket = null;
		m_strConnectedTo = null;
		try
		{
			if (socket != null)
				socket.close();
		}
		catch (IOException _e)
		{
			Logger.w("Could not close the connection: " + _e.getMessage());
		}
	}
}
