// Stand-in for the groupware server the app talks to: its notifier/chat socket (opened by the
// 0x0100002E request, then 120-byte SPNotification frames both ways) and the chat between its users.
package standin;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Notifier implements Store.Listener
{
	// SPNotification types
	static final int ARCHIVE_NOTIFICATION = 1, ADD_ARCHIVE = 2, REMOVE_ARCHIVE = 3, START_CHAT = 4, CHATMESSAGE = 5,
		TERMINATE = 6, GET_CHATUSERS = 8, CHATUSERS = 9, USER_ONLINE = 10, GET_QUEUE = 11, RESTART_CHAT = 12, GET_PARTICIPANTS = 13;

	/** One open notifier socket. */
	class Session
	{
		Store.User m_user;
		Socket m_socket;
		OutputStream m_os;
		final Set<String> m_setPaths = new HashSet<String>();

		/** A frame: 120-byte header (+ extra data) in one write, as the app reads the header in one read. */
		synchronized void send(int _nType, int _nFlags, int _nUnion, byte[] _baExtra)
		{
			PdaHandler.Buf buf = new PdaHandler.Buf().w(120).w(0).d(_nType).d(_nFlags).d(_baExtra.length).d(m_user.m_nUid);
			buf.d(_nUnion).raw(new byte[96]).raw(_baExtra);
			try
			{
				m_os.write(buf.toByteArray());
				m_os.flush();
			}
			catch (IOException _e)
			{
				close();
			}
		}

		void close()
		{
			try
			{
				m_socket.close();
			}
			catch (IOException _e)
			{
				// already closed
			}
		}
	}

	private final Store m_store;
	private final List<Session> m_alSessions = new ArrayList<Session>();
	/** Chat frames for users with no open socket, sent on GET_MESSAGE_QUEUE. */
	private final Map<Integer, List<byte[]>> m_mapQueues = new HashMap<Integer, List<byte[]>>();
	/** Send time given to the last chat part passed on. */
	private long m_lLastTime;

	public Notifier(Store _store)
	{
		m_store = _store;
		_store.m_listener = this;
	}

	private List<Session> sessions()
	{
		synchronized (m_alSessions)
		{
			return new ArrayList<Session>(m_alSessions);
		}
	}

	/** Serves an opened notifier socket until it closes; called on the connection's thread. */
	public void run(Store.User _user, Socket _socket, InputStream _is) throws IOException
	{
		Session session = new Session();
		session.m_user = _user;
		session.m_socket = _socket;
		session.m_os = _socket.getOutputStream();
		synchronized (m_alSessions)
		{
			m_alSessions.add(session);
		}
		online(_user);
		try
		{
			DataInputStream dis = new DataInputStream(_is);
			while (true)
			{
				byte[] baHead = new byte[120];
				dis.readFully(baHead);
				byte[] baExtra = new byte[Math.max(0, PdaHandler.le32(baHead, 12))];
				dis.readFully(baExtra);
				if (!frame(session, PdaHandler.le32(baHead, 4), PdaHandler.le32(baHead, 20), baExtra))
					break;
			}
		}
		catch (IOException _e)
		{
			// the app closed the socket
		}
		finally
		{
			synchronized (m_alSessions)
			{
				m_alSessions.remove(session);
			}
			session.close();
			online(_user);
		}
	}

	private boolean frame(Session _session, int _nType, int _nUnion, byte[] _baExtra)
	{
		synchronized (m_store)
		{
			switch (_nType)
			{
				case ADD_ARCHIVE:
					// ArchiveNotify: path (260 bytes), last change time, lowest SRPos
					String strPath = PdaHandler.zs(_baExtra, 0, 260, PdaHandler.CP1252).toLowerCase();
					_session.m_setPaths.add(strPath);
					int nSince = _baExtra.length >= 264 ? PdaHandler.le32(_baExtra, 260) : 0;
					List<Integer> alChanged = new ArrayList<Integer>();
					for (Store.Item item : m_store.items(strPath))
					{
						if (nSince > 0 && item.m_nChanged > nSince)
							alChanged.add(item.m_nSRPos);
					}
					if (!alChanged.isEmpty())
						_session.send(ARCHIVE_NOTIFICATION, 0, 0, notice(strPath, alChanged));
					break;
				case REMOVE_ARCHIVE:
					_session.m_setPaths.remove(PdaHandler.zs(_baExtra, 0, 260, PdaHandler.CP1252).toLowerCase());
					break;
				case CHATMESSAGE:
					if (_baExtra.length >= 576)
						chat(_session.m_user, _session, _baExtra);
					break;
				case TERMINATE:
					return false;
				case GET_CHATUSERS:
					byte[] ba = chatUsers(_session.m_user);
					_session.send(CHATUSERS, 0, PdaHandler.le32(ba, 20), java.util.Arrays.copyOfRange(ba, 120, ba.length));
					break;
				case GET_QUEUE:
					List<byte[]> alQueue = m_mapQueues.remove(_session.m_user.m_nUid);
					for (byte[] baPacket : alQueue == null ? new ArrayList<byte[]>() : alQueue)
						_session.send(CHATMESSAGE, 1, 0, baPacket);
					break;
				case GET_PARTICIPANTS:
					Store.Chat chat = m_store.chat(_nUnion);
					PdaHandler.Buf buf = new PdaHandler.Buf();
					for (int i = 0; i < 99; i++)
						buf.d(chat != null && i < chat.m_alUsers.size() ? chat.m_alUsers.get(i) : 0);
					_session.send(GET_PARTICIPANTS, 0, _nUnion, buf.toByteArray());
					break;
				default:
					break;
			}
			return true;
		}
	}

	/** ARCHIVE_NOTIFICATION data: path, entries (0x80000000 = gone), -1, last change time. */
	private static byte[] notice(String _strPath, List<Integer> _alEntries)
	{
		PdaHandler.Buf buf = new PdaHandler.Buf().zs(_strPath, PdaHandler.CP1252);
		for (int n : _alEntries)
			buf.d(n);
		return buf.d(-1).d(Store.now()).toByteArray();
	}

	@Override
	public void changed(String _strFolder, int _nSRPos, boolean _fGone)
	{
		List<Integer> al = new ArrayList<Integer>();
		al.add(_fGone ? _nSRPos | 0x80000000 : _nSRPos);
		for (Session session : sessions())
		{
			if (session.m_setPaths.contains(_strFolder.toLowerCase()))
				session.send(ARCHIVE_NOTIFICATION, 0, 0, notice(_strFolder.toLowerCase(), al));
		}
	}

	/** Tells every open socket how many sockets _user has open now (ApiUserRecord: code, UID, count). */
	private void online(Store.User _user)
	{
		int nCount = loginCount(_user);
		for (Session session : sessions())
		{
			PdaHandler.Buf buf = new PdaHandler.Buf().w(120).w(0).d(USER_ONLINE).d(0).d(0).d(session.m_user.m_nUid);
			buf.d(0).d(_user.m_nUid).d(nCount).raw(new byte[88]);
			synchronized (session)
			{
				try
				{
					session.m_os.write(buf.toByteArray());
					session.m_os.flush();
				}
				catch (IOException _e)
				{
					session.close();
				}
			}
		}
	}

	private int loginCount(Store.User _user)
	{
		int n = 0;
		for (Session session : sessions())
		{
			if (session.m_user == _user)
				n++;
		}
		return n;
	}

	/** CHATUSERS SPNotification (union = count) + 670-byte chat user records (login count, UID, name, addresses), as the chat users request returns it. */
	public byte[] chatUsers(Store.User _user)
	{
		PdaHandler.Buf bufUsers = new PdaHandler.Buf();
		for (Store.User user : m_store.m_alUsers)
		{
			bufUsers.d(loginCount(user)).d(user.m_nUid).fixed(user.m_strName, 150, PdaHandler.UTF8);
			bufUsers.fixed(user.m_strEmail, 512, PdaHandler.UTF8);
		}
		PdaHandler.Buf buf = new PdaHandler.Buf().w(120).w(0).d(CHATUSERS).d(0).d(bufUsers.size()).d(_user.m_nUid);
		return buf.d(m_store.m_alUsers.size()).raw(new byte[96]).raw(bufUsers.toByteArray()).toByteArray();
	}

	static void filetime(PdaHandler.Buf _buf, long _lMillis)
	{
		long l = (_lMillis + 11644473600000L) * 10000L;
		_buf.d((int) l).d((int) (l >>> 32));
	}

	/**
	 * A TRequestPacket (576 bytes, What 202) of _user; _session is null when it came by HTTP.
	 * Returns 201 when a message was delivered, 202 when its conversation is unknown (restart it).
	 */
	public int chat(Store.User _user, Session _session, byte[] _baPacket)
	{
		synchronized (m_store)
		{
			// packet: IPX header 30, What @30, FuncNr @32, GID @44, UID @49, union @64 (SLChat... structs)
			int nFunc = PdaHandler.le16(_baPacket, 32), nGid = PdaHandler.le32(_baPacket, 44), u = 64;
			int nCmd = _baPacket[u + 1] > 0 ? _baPacket[u + 1] : nFunc;
			Store.Chat chat = m_store.chat(nGid);
			if (nCmd == 1 && _session != null)
			{
				// SLChatStart: flags, cmd, count, 99 user ids, job id
				int nJob = PdaHandler.le32(_baPacket, u + 3 + 396);
				chat = null;
				for (Store.Chat other : m_store.m_alChats)
				{
					if (nJob > 0 && other.m_nJob == nJob)
						chat = other;
				}
				if (chat == null)
				{
					chat = new Store.Chat();
					chat.m_nId = m_store.nextId();
					chat.m_nJob = nJob;
					m_store.m_alChats.add(chat);
				}
				for (int i = -1; i < 99; i++)
				{
					int nUid = i < 0 ? _user.m_nUid : PdaHandler.le32(_baPacket, u + 3 + 4 * i);
					if (nUid > 0 && !chat.m_alUsers.contains(nUid))
						chat.m_alUsers.add(nUid);
				}
				liveComment(chat);
				_session.send(START_CHAT, 0, chat.m_nId, new byte[0]);
				return 201;
			}
			if (chat == null)
			{
				// unknown conversation (e.g. the server restarted): the app starts it again
				if (_session != null)
					_session.send(RESTART_CHAT, 0, nGid, new byte[0]);
				return 202;
			}
			if (nCmd == 3)
			{
				// SLChatSend: flags, cmd, message id @2, sender @6, conversation @10, time @14, chars @22, text @24, job @423
				int nChars = Math.min(399, PdaHandler.le16(_baPacket, u + 22));
				String strText = PdaHandler.zs(_baPacket, u + 24, nChars, PdaHandler.UTF8);
				List<Store.ChatMsg> alMsgs = chat.m_alMsgs;
				Store.ChatMsg last = alMsgs.isEmpty() ? null : alMsgs.get(alMsgs.size() - 1);
				Store.ChatMsg msg = last;
				if (last == null || !last.m_fMore || last.m_nSender != _user.m_nUid)
				{
					msg = new Store.ChatMsg();
					msg.m_nId = m_store.nextId();
					msg.m_nSender = _user.m_nUid;
					msg.m_lTime = System.currentTimeMillis();
					msg.m_strText = "";
					alMsgs.add(msg);
				}
				msg.m_strText += strText;
				msg.m_fMore = (_baPacket[u] & 1) != 0;
				if (!chat.m_alUsers.contains(_user.m_nUid))
					chat.m_alUsers.add(_user.m_nUid);
				byte[] ba = _baPacket.clone();
				PdaHandler.Buf buf = new PdaHandler.Buf().d(_user.m_nUid);
				System.arraycopy(buf.toByteArray(), 0, ba, 49, 4);
				buf = new PdaHandler.Buf().d(msg.m_nId).d(_user.m_nUid).d(chat.m_nId);
				System.arraycopy(buf.toByteArray(), 0, ba, u + 2, 12);
				// each part gets its own send time: the app drops a frame whose message id and time it already has
				filetime(buf = new PdaHandler.Buf(), m_lLastTime = Math.max(System.currentTimeMillis(), m_lLastTime + 1));
				System.arraycopy(buf.toByteArray(), 0, ba, u + 14, 8);
				System.arraycopy(new PdaHandler.Buf().d(chat.m_nJob).toByteArray(), 0, ba, u + 423, 4);
				toUsers(chat, ba);
				return 201;
			}
			if (nCmd == 9)
			{
				// SLChatTopic: flags, cmd, record number (SRPos), path: binds the chat to that entry's job
				Store.Item item = m_store.item(PdaHandler.le32(_baPacket, u + 2));
				if (item != null && chat.m_nJob == 0)
				{
					chat.m_nJob = item.num("job");
					liveComment(chat);
				}
			}
			else if (nCmd == 10 && _session != null)
			{
				for (Store.Item item : m_store.m_alItems)
				{
					if (chat.m_nJob != 0 && item.num("job") == chat.m_nJob)
					{
						byte[] ba = new byte[576];
						PdaHandler.Buf buf = new PdaHandler.Buf().w(202).w(10);
						System.arraycopy(buf.toByteArray(), 0, ba, 30, 4);
						System.arraycopy(new PdaHandler.Buf().d(chat.m_nId).toByteArray(), 0, ba, 44, 4);
						buf = new PdaHandler.Buf().b(0).b(10).d(item.m_nSRPos);
						buf.fixed(item.m_strFolder + "\\" + item.str("file"), 260, PdaHandler.CP1252);
						System.arraycopy(buf.toByteArray(), 0, ba, u, buf.size());
						_session.send(CHATMESSAGE, 0, 0, ba);
						break;
					}
				}
			}
			return 201;
		}
	}

	/** Marks the entry a chat belongs to as a live comment entry. */
	private void liveComment(Store.Chat _chat)
	{
		for (Store.Item item : new ArrayList<Store.Item>(m_store.m_alItems))
		{
			if (_chat.m_nJob != 0 && item.num("job") == _chat.m_nJob && (item.m_nFlagsEx & 0x02) == 0)
			{
				item.m_nFlagsEx |= 0x02;
				m_store.touch(item);
			}
		}
	}

	/** Sends a chat packet to every participant's sockets, or queues it for those offline. */
	private void toUsers(Store.Chat _chat, byte[] _baPacket)
	{
		for (int nUid : _chat.m_alUsers)
		{
			boolean fSent = false;
			for (Session session : sessions())
			{
				if (session.m_user.m_nUid == nUid)
				{
					session.send(CHATMESSAGE, 0, 0, _baPacket);
					fSent = true;
				}
			}
			if (!fSent)
				m_mapQueues.computeIfAbsent(nUid, k -> new ArrayList<byte[]>()).add(_baPacket);
		}
	}
}
