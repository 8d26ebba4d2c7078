// Stand-in for the groupware server the app talks to: one listener on 127.0.0.1 for HTTP POST
// [/<archive>]/pda.htm (Basic authentication, keep-alive), the notifier/chat socket and CardDAV under /carddav/.
// Run: java -cp target/classes standin.StandinServer [port] ; tests: StandinServer.start(0).
package standin;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class StandinServer
{
	private final Store m_store;
	private final Notifier m_notifier;
	private final PdaHandler m_pda;
	private final CardDav m_cardDav;
	private final ServerSocket m_serverSocket;
	private final Thread m_threadAccept;
	private final List<Socket> m_alSockets = new ArrayList<Socket>();

	private StandinServer(Store _store, int _nPort) throws IOException
	{
		m_store = _store;
		m_notifier = new Notifier(_store);
		m_pda = new PdaHandler(_store, m_notifier);
		m_cardDav = new CardDav(_store);
		m_serverSocket = new ServerSocket(_nPort, 50, InetAddress.getByName("127.0.0.1"));
		m_threadAccept = new Thread(this::accept, "standin-accept");
		m_threadAccept.setDaemon(true);
		m_threadAccept.start();
	}

	/** Starts on 127.0.0.1 (port 0 = a free one) with the store from the data file. */
	public static StandinServer start(int _nPort) throws IOException
	{
		try (Reader reader = data())
		{
			return new StandinServer(new Store(reader), _nPort);
		}
	}

	/** The data file: -Dstandin.data, else stubs/standin/standin-data.txt, else the class path. */
	private static Reader data() throws IOException
	{
		File file = new File(System.getProperty("standin.data", "stubs/standin/standin-data.txt"));
		InputStream is = file.isFile() ? new FileInputStream(file) : StandinServer.class.getResourceAsStream("standin-data.txt");
		if (is == null)
			throw new IOException("data file not found: " + file.getAbsolutePath());
		return new InputStreamReader(is, StandardCharsets.UTF_8);
	}

	public int getPort()
	{
		return m_serverSocket.getLocalPort();
	}

	/** Stops listening and closes the open connections. */
	public void stop()
	{
		try
		{
			m_serverSocket.close();
			// the socket listens until the accept thread has left accept(); a connection it takes meanwhile is closed below
			m_threadAccept.join();
			synchronized (m_alSockets)
			{
				for (Socket socket : m_alSockets)
					socket.close();
			}
		}
		catch (IOException | InterruptedException _e)
		{
			// closed already, or the wait for the accept thread was interrupted
		}
	}

	/** What a folder holds now, newest first: each entry's properties plus folder, srpos, status, doctype, attachments
	 * and names (the part name each sent attachment came under: its cid or its file type). */
	public List<Map<String, String>> folder(String _strPath)
	{
		synchronized (m_store)
		{
			List<Map<String, String>> al = new ArrayList<Map<String, String>>();
			for (Store.Item item : m_store.items(_strPath))
			{
				Map<String, String> map = new LinkedHashMap<String, String>(item.m_mapProps);
				map.put("folder", item.m_strFolder);
				map.put("srpos", String.valueOf(item.m_nSRPos));
				map.put("status", String.valueOf(item.m_nStatus));
				map.put("doctype", String.valueOf(item.m_nDocType));
				StringBuilder sb = new StringBuilder();
				List<String> alNames = new ArrayList<String>();
				for (Object[] oaAtt : item.m_alAtts)
				{
					sb.append(sb.length() > 0 ? "," : "").append(oaAtt[0]);
					alNames.add(oaAtt.length > 2 ? (String) oaAtt[2] : "");
				}
				map.put("attachments", sb.toString());
				map.put("names", String.join(",", alNames));
				al.add(map);
			}
			return al;
		}
	}

	public static void main(String[] _args) throws IOException, InterruptedException
	{
		StandinServer server = start(_args.length > 0 ? Integer.parseInt(_args[0]) : 0);
		Store.User user = server.m_store.m_alUsers.get(0);
		System.out.println("standin server on 127.0.0.1:" + server.getPort() + " user " + user.m_strLogin + " password " + user.m_strPassword);
		Thread.currentThread().join();
	}

	private void accept()
	{
		while (!m_serverSocket.isClosed())
		{
			try
			{
				Socket socket = m_serverSocket.accept();
				synchronized (m_alSockets)
				{
					m_alSockets.add(socket);
				}
				Thread thread = new Thread(() -> serve(socket), "standin-connection");
				thread.setDaemon(true);
				thread.start();
			}
			catch (IOException _e)
			{
				// closed by stop()
			}
		}
	}

	/** HTTP/1.1 requests on one connection until it closes or becomes a notifier socket. */
	private void serve(Socket _socket)
	{
		try (Socket socket = _socket)
		{
			// idle keep-alive connections end after a minute (the app never closes them itself)
			socket.setSoTimeout(60000);
			InputStream is = new BufferedInputStream(socket.getInputStream());
			OutputStream os = socket.getOutputStream();
			while (true)
			{
				String strHead = head(is);
				if (strHead == null)
					return;
				String[] straLines = strHead.split("\r\n");
				String[] straStart = straLines[0].split(" ");
				Map<String, String> mapHeaders = new HashMap<String, String>();
				for (int i = 1; i < straLines.length; i++)
				{
					int n = straLines[i].indexOf(':');
					if (n > 0)
						mapHeaders.put(straLines[i].substring(0, n).trim().toLowerCase(), straLines[i].substring(n + 1).trim());
				}
				byte[] baBody = new byte[Integer.parseInt(mapHeaders.getOrDefault("content-length", "0"))];
				new java.io.DataInputStream(is).readFully(baBody);
				String strMethod = straStart[0], strPath = straStart.length > 1 ? straStart[1] : "/";
				Store.User user = auth(mapHeaders.get("authorization"));
				if (user == null)
				{
					respond(os, 401, "Unauthorized", "WWW-Authenticate: Basic realm=\"standin\"\r\n", "text/plain", new byte[0]);
				}
				else if (strPath.toLowerCase().endsWith("/pda.htm") && strMethod.equals("POST"))
				{
					if (pda(user, mapHeaders.getOrDefault("content-type", ""), baBody, socket, is, os))
						return;
				}
				else if (strPath.startsWith("/push/") && strMethod.equals("POST"))
				{
					push(user, strPath, new String(baBody, StandardCharsets.UTF_8));
					respond(os, 200, "OK", "", "text/plain", new byte[0]);
				}
				else if (strPath.startsWith("/carddav/"))
				{
					CardDav.Response resp = m_cardDav.handle(strMethod, strPath, new String(baBody, StandardCharsets.UTF_8));
					respond(os, resp.m_nCode, resp.m_nCode == 207 ? "Multi-Status" : "OK", resp.m_strHeaders, resp.m_strType, resp.m_baBody);
				}
				else
					respond(os, 404, "Not Found", "", "text/plain", new byte[0]);
				if ("close".equalsIgnoreCase(mapHeaders.get("connection")))
					return;
			}
		}
		catch (IOException | RuntimeException _e)
		{
			// connection dropped or a request it could not read
		}
		synchronized (m_alSockets)
		{
			m_alSockets.remove(_socket);
		}
	}

	/** Request line and headers up to the blank line; null at the end of the stream. */
	private static String head(InputStream _is) throws IOException
	{
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		int c, nLast = 0;
		while ((c = _is.read()) >= 0)
		{
			baos.write(c);
			nLast = nLast << 8 | c;
			if (nLast == 0x0D0A0D0A)
				return baos.toString("windows-1252");
		}
		return null;
	}

	private Store.User auth(String _strHeader)
	{
		if (_strHeader == null || !_strHeader.regionMatches(true, 0, "Basic ", 0, 6))
			return null;
		String str = new String(Base64.getDecoder().decode(_strHeader.substring(6).trim()), StandardCharsets.UTF_8);
		int n = str.indexOf(':');
		synchronized (m_store)
		{
			Store.User user = n < 0 ? null : m_store.user(str.substring(0, n));
			return user != null && user.m_strPassword.equals(str.substring(n + 1)) ? user : null;
		}
	}

	/** Push registration of a device (form fields id, regid, user): POST /push/register or /push/unregister. */
	private void push(Store.User _user, String _strPath, String _strForm)
	{
		Map<String, String> map = new HashMap<String, String>();
		for (String str : _strForm.split("&"))
		{
			int n = str.indexOf('=');
			if (n > 0)
				map.put(java.net.URLDecoder.decode(str.substring(0, n), StandardCharsets.UTF_8), java.net.URLDecoder.decode(str.substring(n + 1), StandardCharsets.UTF_8));
		}
		synchronized (m_store)
		{
			String strKey = _user.m_strLogin + "/" + map.getOrDefault("id", "");
			if (_strPath.equals("/push/register"))
				m_store.m_mapPushRegs.put(strKey, map.getOrDefault("regid", ""));
			else
				m_store.m_mapPushRegs.remove(strKey);
		}
	}

	/** Push registrations now: "login/device id" -> registration id. */
	public Map<String, String> pushRegistrations()
	{
		synchronized (m_store)
		{
			return new HashMap<String, String>(m_store.m_mapPushRegs);
		}
	}

	/** The push flags stored per "login/device id". */
	public Map<String, Integer> pushFlags()
	{
		synchronized (m_store)
		{
			return new HashMap<String, Integer>(m_store.m_mapPushFlags);
		}
	}

	/** The chats now, one line each: "id job uids: sender:text | sender:text …" (messages oldest first). */
	public List<String> chats()
	{
		synchronized (m_store)
		{
			List<String> al = new ArrayList<String>();
			for (Store.Chat chat : m_store.m_alChats)
			{
				StringBuilder sb = new StringBuilder().append(chat.m_nId).append(' ').append(chat.m_nJob).append(' ').append(chat.m_alUsers).append(':');
				for (Store.ChatMsg msg : chat.m_alMsgs)
					sb.append(msg == chat.m_alMsgs.get(0) ? " " : " | ").append(msg.m_nSender).append(':').append(msg.m_strText);
				al.add(sb.toString());
			}
			return al;
		}
	}

	/** A pda.htm request; true when the socket became a notifier socket (no HTTP reply). */
	private boolean pda(Store.User _user, String _strType, byte[] _baBody, Socket _socket, InputStream _is, OutputStream _os) throws IOException
	{
		List<PdaHandler.Part> alParts = new ArrayList<PdaHandler.Part>();
		byte[] baCommand = _baBody;
		int nBoundary = _strType.indexOf("boundary=");
		if (_strType.toLowerCase().startsWith("multipart/") && nBoundary >= 0)
		{
			alParts = parts(_baBody, ("--" + _strType.substring(nBoundary + 9).replace("\"", "").trim()).getBytes(StandardCharsets.ISO_8859_1));
			for (PdaHandler.Part part : alParts)
			{
				if (part.m_strName.equals("command"))
					baCommand = part.m_baData;
			}
		}
		PdaHandler.Req req = new PdaHandler.Req(baCommand);
		if (req.m_nAction == 0x0100002E)
		{
			_socket.setSoTimeout(0);
			m_notifier.run(_user, _socket, _is);
			return true;
		}
		PdaHandler.Reply reply = m_pda.handle(_user, req, alParts);
		byte[] ba = reply.m_baPayload;
		// TPdaReqInfo (cbSize 20, server version, no options, original size) + payload XOR'ed with the protocol key
		PdaHandler.Buf buf = new PdaHandler.Buf().w(20).w(PdaHandler.SERVER_VERSION).d(0).d(ba.length).d(0).d(0);
		byte[] baKey = "Ixnyf3oYzC3$!enute=r?PTqoc(k)e-t\0".getBytes(StandardCharsets.ISO_8859_1);
		for (int i = 0; i < ba.length; i++)
			buf.write(ba[i] ^ baKey[i % baKey.length]);
		respond(_os, reply.m_nCode, reply.m_nCode < 300 ? "OK" : "Error", "", "PDAData", buf.toByteArray());
		return false;
	}

	/** Multipart parts between delimiter lines; an early end marker is passed over (the app may send parts after it). */
	private static List<PdaHandler.Part> parts(byte[] _ba, byte[] _baDelim)
	{
		List<Integer> alAt = new ArrayList<Integer>();
		for (int i = 0; i + _baDelim.length <= _ba.length; i++)
		{
			boolean fLineStart = i == 0 || (i >= 2 && _ba[i - 2] == '\r' && _ba[i - 1] == '\n');
			if (fLineStart && java.util.Arrays.equals(_ba, i, i + _baDelim.length, _baDelim, 0, _baDelim.length))
				alAt.add(i);
		}
		List<PdaHandler.Part> al = new ArrayList<PdaHandler.Part>();
		for (int k = 0; k < alAt.size(); k++)
		{
			int nStart = alAt.get(k) + _baDelim.length;
			if (nStart + 1 < _ba.length && _ba[nStart] == '-' && _ba[nStart + 1] == '-')
				continue;
			int nEnd = k + 1 < alAt.size() ? alAt.get(k + 1) - 2 : _ba.length;
			if (k + 1 == alAt.size() && nEnd >= 2 && _ba[nEnd - 2] == '\r' && _ba[nEnd - 1] == '\n')
				nEnd -= 2;
			String strPart = new String(_ba, nStart, Math.max(0, nEnd - nStart), StandardCharsets.ISO_8859_1);
			int nBody = strPart.indexOf("\r\n\r\n");
			if (nBody < 0)
				continue;
			PdaHandler.Part part = new PdaHandler.Part();
			String strHeaders = strPart.substring(0, nBody);
			part.m_strName = attribute(strHeaders, "name");
			part.m_strFileName = strHeaders.contains("filename=") ? attribute(strHeaders, "filename") : null;
			part.m_baData = java.util.Arrays.copyOfRange(_ba, nStart + nBody + 4, Math.max(nStart + nBody + 4, nEnd));
			al.add(part);
		}
		return al;
	}

	private static String attribute(String _strHeaders, String _strName)
	{
		int n = _strHeaders.indexOf(" " + _strName + "=\"");
		if (n < 0)
			n = _strHeaders.indexOf(";" + _strName + "=\"");
		if (n < 0)
			return "";
		n += _strName.length() + 3;
		return _strHeaders.substring(n, _strHeaders.indexOf('"', n));
	}

	private static void respond(OutputStream _os, int _nCode, String _strReason, String _strHeaders, String _strType, byte[] _baBody) throws IOException
	{
		String strHead = "HTTP/1.1 " + _nCode + " " + _strReason + "\r\nContent-Type: " + _strType + "\r\nContent-Length: "
			+ _baBody.length + "\r\n" + _strHeaders + "\r\n";
		_os.write(strHead.getBytes(StandardCharsets.ISO_8859_1));
		_os.write(_baBody);
		_os.flush();
	}
}
