// Stand-in for the groupware server the app talks to: the commands of its binary "pda.htm" protocol
// (request: TPdaReqInfo, action, tagged parameters and value requests; reply: TPdaReqInfo + XOR'ed payload).
package standin;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PdaHandler
{
	public static final int SERVER_VERSION = 855;
	static final Charset CP1252 = Charset.forName("windows-1252"), UTF8 = StandardCharsets.UTF_8;

	// parameter tags
	static final int FROMPATH = 0x44000001, MAXITEMS = 0x24000002, FROMPOS = 0x14000003, ATT_NO = 0x34000006,
		IS_HTML = 0x34000007, DOCTYPE = 0x34000008, IS_REPLY = 0x34000009, DELIVER_ATT = 0x3400000B,
		SR_DATA = 0x1400000F, TO = 0x44000011, CC = 0x44000012, BCC = 0x44000013, SUBJECT = 0x44000014,
		PRIORITY = 0x34000015, SR_LIST = 0x54000018, ADDRSTR_IDS = 0x5400001B, FROM = 0x4400001F,
		PAGE_NR = 0x14000021, FROM_DATE = 0x14000023, TO_DATE = 0x14000024, MARK_VIEWED = 0x34000027,
		ALL_DAY = 0x34000028, REMINDTIME = 0x14000029, LOCATION = 0x4400002A, RECURRENCE = 0x1400002F,
		ENDDATE = 0x14000030, TASKREC = 0x14000032, TOTAL_WORK = 0x14000033, ACTUAL_WORK = 0x14000034,
		DATE_COMPLETED = 0x14000035, COMPANIES = 0x44000036, RESOURCES = 0x44000037, HTML2TXT = 0x3400003B,
		QUICK_SEARCH = 0x4400003D, FILENAME = 0x4400003E, ONLY_THIS_SR = 0x34000040, DEVICE_TOKEN = 0x44000043,
		APNS_FLAGS = 0x14000044, CAL_FLAGS = 0x14000046, TEXT = 0x4400004A, ATTACH_ENTRIES = 0x64000048, SPNOTIFICATION = 0x64000050;

	/** Fixed address fields by id, as the app's AddressField lists them (39 = CategoryTxt). */
	static final Map<Integer, String> FIXED = new HashMap<Integer, String>();
	/** SR_DATA value ids and the entry property each one reads. */
	static final Map<Integer, String> SR = new HashMap<Integer, String>();
	static
	{
		Object[] oa = { 8, "DisplayName", 21, "MiddleInitial", 25, "Company", 20, "FirstName", 3, "LastName", 24, "Title",
			23, "Salutation", 4, "Street", 26, "ZipCode", 5, "City", 6, "Country", 37, "State", 2, "PhoneOffice",
			28, "PhonePrivate", 29, "PhoneMobile", 0, "FaxNumber", 30, "AltFaxNumber", 31, "EMail", 38, "AltEMail",
			33, "SMSNumber", 32, "VoiceBox", 36, "WebSite", 39, "CategoryTxt" };
		for (int i = 0; i < oa.length; i += 2)
			FIXED.put((Integer) oa[i], (String) oa[i + 1]);
		Object[] oaSr = { 0x431, "duration", 0x860, "taskRec", 0x982, "endDate", 0x9A5, "job", 0x854, "remind",
			0x236, "iconNo", 0x21F, "error", 0x85C, "reminderOffset", 0x42F, "invite", 0x81A, "start", 0x9A0, "stop",
			0x993, "recur" };
		for (int i = 0; i < oaSr.length; i += 2)
			SR.put((Integer) oaSr[i], (String) oaSr[i + 1]);
	}

	/** Little-endian output buffer. */
	public static class Buf extends ByteArrayOutputStream
	{
		public Buf d(int _n)
		{
			write(_n);
			write(_n >> 8);
			write(_n >> 16);
			write(_n >> 24);
			return this;
		}

		public Buf w(int _n)
		{
			write(_n);
			write(_n >> 8);
			return this;
		}

		public Buf b(int _n)
		{
			write(_n);
			return this;
		}

		public Buf raw(byte[] _ba)
		{
			write(_ba, 0, _ba.length);
			return this;
		}

		public Buf zs(String _str, Charset _cs)
		{
			return raw(_str.getBytes(_cs)).b(0);
		}

		/** A zero padded field of fixed size. */
		public Buf fixed(String _str, int _nSize, Charset _cs)
		{
			byte[] ba = new byte[_nSize];
			byte[] baStr = _str.getBytes(_cs);
			System.arraycopy(baStr, 0, ba, 0, Math.min(baStr.length, _nSize - 1));
			return raw(ba);
		}
	}

	public static int le32(byte[] _ba, int _nPos)
	{
		return (_ba[_nPos] & 0xFF) | (_ba[_nPos + 1] & 0xFF) << 8 | (_ba[_nPos + 2] & 0xFF) << 16 | (_ba[_nPos + 3] & 0xFF) << 24;
	}

	public static int le16(byte[] _ba, int _nPos)
	{
		return (_ba[_nPos] & 0xFF) | (_ba[_nPos + 1] & 0xFF) << 8;
	}

	/** Zero terminated string from _nPos (at most _nMax bytes). */
	public static String zs(byte[] _ba, int _nPos, int _nMax, Charset _cs)
	{
		int nEnd = _nPos;
		while (nEnd < _ba.length && nEnd < _nPos + _nMax && _ba[nEnd] != 0)
			nEnd++;
		return new String(_ba, _nPos, nEnd - _nPos, _cs);
	}

	/** A parsed request. */
	public static class Req
	{
		public int m_nAction;
		public final Map<Integer, Object> m_mapParams = new HashMap<Integer, Object>();
		public final List<Integer> m_alValues = new ArrayList<Integer>();

		public Req(byte[] _ba)
		{
			int nPos = le16(_ba, 0);
			m_nAction = le32(_ba, nPos);
			nPos += 4;
			try
			{
				while (nPos + 4 <= _ba.length)
				{
					int nTag = le32(_ba, nPos);
					nPos += 4;
					if (nTag == -1 || (nTag & 0x06000000) == 0)
						continue;
					if ((nTag & 0x04000000) == 0)
					{
						m_alValues.add(nTag);
						continue;
					}
					Object o;
					switch (nTag >>> 28)
					{
						case 1: o = le32(_ba, nPos); nPos += 4; break;
						case 2: o = le16(_ba, nPos); nPos += 2; break;
						case 3:
							// the attachment number is sent as a DWORD although its tag says CHAR
							o = nTag == ATT_NO ? le32(_ba, nPos) : _ba[nPos] & 0xFF;
							nPos += nTag == ATT_NO ? 4 : 1;
							break;
						case 4:
							int nEnd = nPos;
							while (_ba[nEnd] != 0)
								nEnd++;
							byte[] baStr = new byte[nEnd - nPos];
							System.arraycopy(_ba, nPos, baStr, 0, baStr.length);
							o = baStr;
							nPos = nEnd + 1;
							break;
						case 5:
							List<Integer> al = new ArrayList<Integer>();
							for (int n; (n = le32(_ba, nPos)) != -1; nPos += 4)
							{
								if (n != SR_LIST)
									al.add(n);
							}
							nPos += 4;
							o = al;
							break;
						case 6:
							int nLen = le32(_ba, nPos);
							byte[] ba = new byte[nLen];
							System.arraycopy(_ba, nPos + 4, ba, 0, nLen);
							o = ba;
							nPos += 4 + nLen;
							break;
						default: o = null; nPos += 8; break;
					}
					m_mapParams.put(nTag, o);
				}
			}
			catch (IndexOutOfBoundsException _e)
			{
				// a short or odd tail ends the request
			}
		}

		public boolean has(int _nTag)
		{
			return m_mapParams.containsKey(_nTag);
		}

		public int num(int _nTag, int _nDefault)
		{
			Object o = m_mapParams.get(_nTag);
			return o instanceof Integer ? (Integer) o : _nDefault;
		}

		public String str(int _nTag)
		{
			return str(_nTag, CP1252);
		}

		public String str(int _nTag, Charset _cs)
		{
			Object o = m_mapParams.get(_nTag);
			return o instanceof byte[] ? new String((byte[]) o, _cs) : "";
		}

		@SuppressWarnings("unchecked")
		public List<Integer> list(int _nTag)
		{
			Object o = m_mapParams.get(_nTag);
			return o instanceof List ? (List<Integer>) o : new ArrayList<Integer>();
		}
	}

	/** A multipart part of a send request. */
	public static class Part
	{
		public String m_strName = "", m_strFileName;
		public byte[] m_baData;
	}

	/** HTTP status and payload (sent after TPdaReqInfo and XOR'ed). */
	public static class Reply
	{
		public int m_nCode = 200;
		public byte[] m_baPayload = new byte[0];

		Reply(int _nCode, byte[] _baPayload)
		{
			m_nCode = _nCode;
			m_baPayload = _baPayload;
		}
	}

	private final Store m_store;
	private final Notifier m_notifier;

	public PdaHandler(Store _store, Notifier _notifier)
	{
		m_store = _store;
		m_notifier = _notifier;
	}

	static Reply ok(Buf _buf)
	{
		return new Reply(200, _buf.toByteArray());
	}

	static Reply ok()
	{
		return new Reply(200, new byte[0]);
	}

	static Reply gone()
	{
		return new Reply(410, new byte[0]);
	}

	public Reply handle(Store.User _user, Req _req, List<Part> _alParts)
	{
		synchronized (m_store)
		{
			int nAction = _req.m_nAction & ~0x20000;
			Store.Item item = m_store.item(_req.num(FROMPOS, -1));
			switch (nAction)
			{
				case 0x0104000F: return login(_user);
				case 0x01000028:
					Integer nFlags = m_store.m_mapPushFlags.get(_user.m_strLogin + "/" + _req.str(DEVICE_TOKEN));
					return ok(new Buf().d(nFlags == null ? 31 : nFlags));
				case 0x01000027:
					m_store.m_mapPushFlags.put(_user.m_strLogin + "/" + _req.str(DEVICE_TOKEN), _req.num(APNS_FLAGS, 31));
					return ok();
				case 0x01000033:
					m_store.m_mapPushFlags.remove(_user.m_strLogin + "/" + _req.str(DEVICE_TOKEN));
					m_store.m_mapPushRegs.remove(_user.m_strLogin + "/" + _req.str(DEVICE_TOKEN));
					return ok();
				case 0x01000001: return tree(_req);
				case 0x01000008: return count(_req.str(FROMPATH));
				case 0x01000002:
				case 0x01000023: return _req.has(ADDRSTR_IDS) ? address(_req, item) : list(_req);
				case 0x01000022: return icon(_req.str(FILENAME));
				case 0x41010003:
				case 0x41010004: return body(_req, item);
				case 0x51010009: return fax(_req, item);
				case 0x01010007: return attachments(_req, item);
				case 0x51010006: return attachment(_req, item);
				case 0x01000013: return delete(item);
				case 0x0101000C: return setStatus(_req, item);
				case 0x01000032: return move(_req);
				case 0x01000036: return remind(_req, item);
				case 0x0100000A:
				case 0x0101000B: return send(_user, _req, _alParts, nAction == 0x0101000B ? item : null);
				case 0x01000021: return task(_req, _alParts, item);
				case 0x0100001A: return putAddress(_alParts);
				case 0x0100001B: return calendar(_req);
				case 0x01010034: return exists(_req);
				case 0x0100001C: return putCalendar(_req, _alParts, item);
				case 0x0100002D: return groupCalendars();
				case 0x01000030: return new Reply(200, m_notifier.chatUsers(_user));
				case 0x4101002F: return chatHistory(item);
				case 0x01000031: return saveChat(_user, _req);
				case 0x01000037:
					Object o = _req.m_mapParams.get(SPNOTIFICATION);
					if (!(o instanceof byte[]) || ((byte[]) o).length < 120 + 576)
						return new Reply(400, new byte[0]);
					byte[] ba = (byte[]) o;
					return new Reply(m_notifier.chat(_user, null, java.util.Arrays.copyOfRange(ba, 120, ba.length)), new byte[0]);
				default: return new Reply(501, new byte[0]);
			}
		}
	}

	private Reply login(Store.User _user)
	{
		// TPDAServerInfo (min version, ok), site id, own addresses, 4 bytes, user ident, error text,
		// own TX addresses, their display names
		Buf buf = new Buf().w(804).b(1).zs("STANDIN", CP1252).zs(_user.m_strEmail, CP1252).d(0);
		return ok(buf.zs(_user.m_strLogin, CP1252).zs("", CP1252).zs(_user.m_strEmail, CP1252).zs(_user.m_strName, CP1252));
	}

	private Reply tree(Req _req)
	{
		String strParent = _req.str(FROMPATH).toLowerCase();
		Buf buf = new Buf();
		int nIndex = 0;
		for (Store.Folder folder : m_store.m_alFolders)
		{
			if (folder.m_strPath.startsWith("\\") || !parent(folder.m_strPath).equals(strParent))
				continue;
			boolean fSub = false;
			for (Store.Folder other : m_store.m_alFolders)
				fSub |= parent(other.m_strPath).equals(folder.m_strPath);
			int[] na = counts(folder.m_strPath);
			for (int nTag : _req.m_alValues)
			{
				switch (nTag)
				{
					case 0x421A8004: buf.zs(folder.m_strName, CP1252); break;
					case 0x42170000: buf.zs(folder.m_strPath.substring(folder.m_strPath.lastIndexOf('\\') + 1), CP1252); break;
					case 0x32040000: buf.b(fSub ? 1 : 0); break;
					case 0x721C0000: buf.d(na[0]).d(na[1]); break;
					case 0x52180000: minSR(buf, ++nIndex, 0, 0x1000, 0, 0, 0, 0, 0); break;
					case 0x121B026F: buf.d(folder.m_nDisplayAs); break;
					default: empty(buf, nTag);
				}
			}
		}
		return ok(buf);
	}

	static String parent(String _strPath)
	{
		int n = _strPath.lastIndexOf('\\');
		return n < 0 ? "" : _strPath.substring(0, n);
	}

	private int[] counts(String _strFolder)
	{
		int[] na = new int[2];
		for (Store.Item item : m_store.items(_strFolder))
		{
			na[0]++;
			if ((item.m_nStatus & 0x100) == 0)
				na[1]++;
		}
		return na;
	}

	private Reply count(String _strFolder)
	{
		int[] na = counts(_strFolder);
		return ok(new Buf().d(na[0]).d(na[1]));
	}

	private Reply list(Req _req)
	{
		String strPath = _req.str(FROMPATH);
		List<Store.Item> al = new ArrayList<Store.Item>();
		if (_req.has(SR_LIST))
		{
			for (int nPos : _req.list(SR_LIST))
			{
				if (m_store.item(nPos) != null)
					al.add(m_store.item(nPos));
			}
		}
		else if (_req.num(ONLY_THIS_SR, 0) == 1)
		{
			if (m_store.item(_req.num(FROMPOS, -1)) != null)
				al.add(m_store.item(_req.num(FROMPOS, -1)));
		}
		else
		{
			String strSearch = _req.str(QUICK_SEARCH).toLowerCase();
			for (Store.Item item : m_store.items(strPath))
			{
				if (strSearch.isEmpty() || matches(item, strSearch))
					al.add(item);
			}
			if (!strSearch.isEmpty())
			{
				// a search covers the sub-folders of its scope too
				al.clear();
				for (Store.Item item : new ArrayList<Store.Item>(m_store.m_alItems))
				{
					String strFolder = item.m_strFolder;
					if ((strPath.isEmpty() || strFolder.equalsIgnoreCase(strPath) || strFolder.startsWith(strPath.toLowerCase() + "\\"))
						&& !strFolder.equals("system\\found") && matches(item, strSearch))
						al.add(item);
				}
				al.sort((a, b) -> Integer.compare(b.m_nSRPos, a.m_nSRPos));
			}
			// a FROMPOS above 0 is the SRPos the next page starts at (the app sends the lowest one it holds - 1)
			int nFrom = _req.num(FROMPOS, 0), nMax = _req.num(MAXITEMS, 0);
			if (nFrom > 0)
				al.removeIf(item -> item.m_nSRPos > nFrom);
			al = al.subList(0, nMax <= 0 ? al.size() : Math.min(al.size(), nMax));
		}
		Buf buf = new Buf();
		for (Store.Item item : al)
			record(buf, item, _req.m_alValues, 0, 0);
		return ok(buf);
	}

	private static boolean matches(Store.Item _item, String _strLower)
	{
		for (String str : _item.m_mapProps.values())
		{
			if (str.toLowerCase().contains(_strLower))
				return true;
		}
		return false;
	}

	/** One entry, its values in the order the request asked for them. */
	private void record(Buf _buf, Store.Item _item, List<Integer> _alValues, int _nFrom, int _nTo)
	{
		for (int nTag : _alValues)
		{
			if ((nTag & 0xFFFF0000) == 0x421A0000)
			{
				int nSrid = nTag & 0x7FFF;
				String str = nSrid == 1 ? _item.str("to") : nSrid == 2 ? _item.str("from") : nSrid == 3 ? _item.str("file")
					: nSrid == 4 ? subject(_item) : nSrid == 33 ? _item.str("location") : nSrid == 40 ? _item.str("link")
					: nSrid == 55 ? _item.str("fromName") : nSrid == 56 ? _item.str("toName") : "";
				_buf.zs(str, nSrid == 4 || nSrid == 55 || nSrid == 56 ? UTF8 : CP1252);
			}
			else if ((nTag & 0xFFFF0000) == 0x02190000)
				property(_buf, _item, nTag);
			else if ((nTag & 0xFFFF0000) == 0x121B0000)
				_buf.d(srValue(_item, nTag & 0xFFFF));
			else
			{
				switch (nTag)
				{
					case 0x52180000: minSR(_buf, _item); break;
					case 0x42170000: _buf.zs(realPath(_item), CP1252); break;
					case 0x421E0000: _buf.zs(_item.str("icon"), UTF8); break;
					case 0x32080000: _buf.b(_item.m_alAtts.size()); break;
					case 0x52250000:
						List<int[]> alOcc = Store.occurrences(_item, _nFrom, _nTo);
						for (int[] na : alOcc == null ? new ArrayList<int[]>() : alOcc)
							_buf.d(na[0]).d(na[1]);
						_buf.d(-1);
						break;
					default: empty(_buf, nTag);
				}
			}
		}
	}

	/** A value the stand-in keeps nothing for, in the size its type asks for. */
	private static void empty(Buf _buf, int _nTag)
	{
		switch (_nTag >>> 28)
		{
			case 2: _buf.w(0); break;
			case 3: _buf.b(0); break;
			case 4: _buf.b(0); break;
			case 7: _buf.d(0).d(0); break;
			default: _buf.d(0);
		}
	}

	private static String subject(Store.Item _item)
	{
		return _item.m_nDocType == 6 ? _item.str("DisplayName") : _item.str("subject");
	}

	private static String realPath(Store.Item _item)
	{
		// an appointment's real path names its calendar (the app saves it back there)
		return _item.m_nDocType == 9 ? _item.m_strFolder : _item.str("file");
	}

	private static int srValue(Store.Item _item, int _nId)
	{
		if (_nId == 0x414)
		{
			int nPages = 0;
			while (_item.m_mapBlobs.containsKey("page" + (nPages + 1)))
				nPages++;
			return nPages;
		}
		return SR.containsKey(_nId) ? _item.num(SR.get(_nId)) : 0;
	}

	/** GET_PROPERTY: DWORD length + bytes, or the length alone when 0x8000 is set. */
	private static void property(Buf _buf, Store.Item _item, int _nTag)
	{
		int nId = _nTag & 0x3FFF;
		byte[] ba = new byte[0];
		switch (nId)
		{
			case 1:
				ba = (_nTag & 0x8000) != 0 ? _item.str("html").getBytes(UTF8) : preview(_item).getBytes(UTF8);
				break;
			case 0x18: ba = addressList(_item.str("replyTo")); break;
			case 0x19: ba = addressList(_item.str("to")); break;
			case 0x1A: ba = addressList(_item.str("cc")); break;
			case 0x1B: ba = addressList(_item.str("bcc")); break;
			case 0x28: ba = addressList(_item.str("scheduleTo")); break;
			case 0xF3: ba = _item.str("feedUrl").getBytes(UTF8); break;
			case 0xCC: ba = _item.str("companies").getBytes(CP1252); break;
			case 0xCD: ba = _item.str("resources").getBytes(CP1252); break;
			case 0xC9:
			case 0xCA:
			case 0xCB:
				if (_item.m_nDocType == 15)
					ba = new Buf().d(_item.num(nId == 0xC9 ? "completed" : nId == 0xCA ? "total" : "actual")).toByteArray();
				break;
		}
		_buf.d(ba.length);
		if ((_nTag & 0x8000) == 0)
			_buf.raw(ba);
	}

	/** Recipients "a; b" as CRLF separated lines. */
	private static byte[] addressList(String _str)
	{
		StringBuilder sb = new StringBuilder();
		for (String str : _str.split("[;,]"))
		{
			if (!str.trim().isEmpty())
				sb.append(sb.length() > 0 ? "\r\n" : "").append(str.trim());
		}
		return sb.toString().getBytes(CP1252);
	}

	static String preview(Store.Item _item)
	{
		String str = _item.m_mapProps.containsKey("html") ? htmlToText(_item.str("html")) : _item.str("text");
		return str.length() > 1000 ? str.substring(0, 1000) : str;
	}

	static String htmlToText(String _strHtml)
	{
		String str = _strHtml.replaceAll("(?i)<br\\s*/?>|</p>|</div>", "\n").replaceAll("<[^>]*>", "");
		return str.replace("&nbsp;", " ").replace("&lt;", "<").replace("&gt;", ">").replace("&amp;", "&").trim();
	}

	private static void minSR(Buf _buf, Store.Item _item)
	{
		int nDt = _item.m_nDocType, nOptions, nExt = 0;
		nOptions = nDt == 9 || nDt == 10 ? 2 : nDt >= 11 ? 5 : nDt;
		if (nDt >= 11)
			nExt = (nDt - 11) << 4;
		nOptions = nOptions << 12 | (_item.num("priority") & 3) << 2;
		int nFlags = _item.m_nFlags | (_item.str("allDay").equals("1") ? 0x400 : 0);
		minSR(_buf, _item.m_nSRPos, _item.m_nStatus, nOptions, nFlags, _item.m_nFlagsEx, _item.m_nTime, _item.m_nChanged, nExt);
	}

	private static void minSR(Buf _buf, int _nPos, int _nStatus, int _nOptions, int _nFlags, int _nFlagsEx, int _nTime, int _nChanged, int _nExt)
	{
		_buf.d(_nPos).w(_nStatus).w(_nOptions).d(_nFlags).d(_nFlagsEx).d(_nTime).d(_nChanged).b(_nExt).d(0);
	}

	private Reply icon(String _strName)
	{
		for (Store.Item item : m_store.m_alItems)
		{
			if (item.str("icon").equals(_strName) && item.m_mapBlobs.containsKey("iconData"))
				return ok(new Buf().raw(item.m_mapBlobs.get("iconData")));
		}
		return gone();
	}

	private void markViewed(Req _req, Store.Item _item)
	{
		if (_req.num(MARK_VIEWED, 0) == 1 && (_item.m_nStatus & 0x100) == 0)
		{
			_item.m_nStatus |= 0x100;
			m_store.touch(_item);
		}
	}

	private Reply body(Req _req, Store.Item _item)
	{
		if (_item == null)
			return gone();
		markViewed(_req, _item);
		if (_item.m_nDocType == 4)
			return ok(new Buf().raw(_item.m_mapBlobs.getOrDefault("audio", new byte[0])));
		boolean fHtml = _item.m_mapProps.containsKey("html");
		if (_item.m_nDocType == 15)
		{
			// tasks: length DWORD, windows-1252 text (HTML converted on request), trailing zero
			byte[] ba = (fHtml && _req.num(HTML2TXT, 0) == 1 ? htmlToText(_item.str("html")) : fHtml ? _item.str("html") : _item.str("text")).getBytes(CP1252);
			return ok(new Buf().d(ba.length).raw(ba).b(0));
		}
		if ((_req.m_nAction & ~0x20000) == 0x41010004)
		{
			String str = fHtml ? _item.str("html") : "<HTML><BODY>" + _item.str("text").replace("&", "&amp;").replace("<", "&lt;").replace("\n", "<br>") + "</BODY></HTML>";
			byte[] ba = str.getBytes(UTF8);
			return ok(new Buf().d(ba.length).raw(ba).b(0));
		}
		return ok(new Buf().zs(fHtml ? htmlToText(_item.str("html")) : _item.str("text"), UTF8));
	}

	private Reply fax(Req _req, Store.Item _item)
	{
		byte[] ba = _item == null ? null : _item.m_mapBlobs.get("page" + _req.num(PAGE_NR, 1));
		if (ba == null)
			return gone();
		markViewed(_req, _item);
		return ok(new Buf().raw(ba));
	}

	private Reply attachments(Req _req, Store.Item _item)
	{
		if (_item == null)
			return gone();
		Buf buf = new Buf();
		for (Object[] oaAtt : _item.m_alAtts)
		{
			for (int nTag : _req.m_alValues)
			{
				switch (nTag)
				{
					case 0x420B0000: buf.zs((String) oaAtt[0], CP1252); break;
					case 0x120F0000: buf.d(((byte[]) oaAtt[1]).length); break;
					default: empty(buf, nTag);
				}
			}
		}
		return ok(buf);
	}

	private Reply attachment(Req _req, Store.Item _item)
	{
		int nNo = _req.num(ATT_NO, 0);
		if (_item == null || nNo < 1 || nNo > _item.m_alAtts.size())
			return gone();
		markViewed(_req, _item);
		return ok(new Buf().raw((byte[]) _item.m_alAtts.get(nNo - 1)[1]));
	}

	private Reply delete(Store.Item _item)
	{
		if (_item == null)
			return gone();
		if (_item.m_strFolder.equals("system\\trash"))
			m_store.remove(_item);
		else
			m_store.move(_item, "system\\trash");
		return ok();
	}

	private Reply setStatus(Req _req, Store.Item _item)
	{
		if (_item == null)
			return gone();
		_item.m_nStatus = _req.num(SR_DATA, _item.m_nStatus) & 0xFFFF;
		m_store.touch(_item);
		return ok();
	}

	private Reply move(Req _req)
	{
		String strTarget = _req.str(TO).toLowerCase();
		for (int nPos : _req.list(SR_LIST))
		{
			Store.Item item = m_store.item(nPos);
			if (item != null && !item.m_strFolder.equals(strTarget))
				m_store.move(item, strTarget);
		}
		return ok();
	}

	private Reply remind(Req _req, Store.Item _item)
	{
		if (_item == null)
		{
			for (Store.Item item : m_store.items(_req.str(FROMPATH)))
			{
				if (item.str("file").equalsIgnoreCase(_req.str(FILENAME)))
					_item = item;
			}
		}
		if (_item == null)
			return gone();
		_item.m_mapProps.put("remind", String.valueOf(_req.num(REMINDTIME, 0)));
		m_store.move(_item, _req.str(TO));
		return ok();
	}

	private static Part part(List<Part> _alParts, String _strName)
	{
		for (Part part : _alParts)
		{
			if (part.m_strName.equals(_strName))
				return part;
		}
		return null;
	}

	/** Body from the "mail" part: HTML when the request says so. */
	private static void setBody(Store.Item _item, Req _req, List<Part> _alParts, String _strPrefix)
	{
		Part part = part(_alParts, "mail");
		String str = part == null ? "" : new String(part.m_baData, CP1252);
		_item.m_mapProps.remove("html");
		_item.m_mapProps.remove("text");
		_item.m_mapProps.put(_req.num(IS_HTML, 1) == 1 ? "html" : "text", str + _strPrefix);
	}

	private static void put(Store.Item _item, String _strKey, Req _req, int _nTag)
	{
		if (_req.has(_nTag))
			_item.m_mapProps.put(_strKey, _req.m_mapParams.get(_nTag) instanceof Integer ? String.valueOf(_req.num(_nTag, 0)) : _req.str(_nTag));
	}

	/** New mail, fax, SMS or T-mail, or a reply/forward of _orig: kept in "out", delivered to users it names. */
	private Reply send(Store.User _user, Req _req, List<Part> _alParts, Store.Item _orig)
	{
		Store.Item item = new Store.Item();
		Store.setDocType(item, _req.num(DOCTYPE, 2));
		String strQuote = "";
		if (_orig != null)
		{
			Part partHdr = part(_alParts, "refwhdr");
			strQuote = (partHdr == null ? "" : new String(partHdr.m_baData, CP1252))
				+ (_orig.m_mapProps.containsKey("html") ? _orig.str("html") : _orig.str("text"));
			_orig.m_nFlagsEx |= _req.num(IS_REPLY, 0) == 1 ? 0x01000000 : 0x02000000;
			m_store.touch(_orig);
			if (_req.num(DELIVER_ATT, 0) == 1)
				item.m_alAtts.addAll(_orig.m_alAtts);
			// a forwarded fax takes its pages; a voice message its audio under the name the app gives (SR_STRING)
			for (int n = 1; _req.num(IS_REPLY, 0) == 0 && _orig.m_mapBlobs.containsKey("page" + n); n++)
				item.m_alAtts.add(new Object[] { "page" + n + ".gif", _orig.m_mapBlobs.get("page" + n) });
			if (_req.has(0x4400001C) && _orig.m_mapBlobs.containsKey("audio"))
				item.m_alAtts.add(new Object[] { _req.str(0x4400001C), _orig.m_mapBlobs.get("audio") });
		}
		setBody(item, _req, _alParts, strQuote);
		put(item, "subject", _req, SUBJECT);
		put(item, "to", _req, TO);
		put(item, "cc", _req, CC);
		put(item, "bcc", _req, BCC);
		put(item, "priority", _req, PRIORITY);
		item.m_mapProps.put("from", _req.has(FROM) ? _req.str(FROM, UTF8) : _user.m_strEmail);
		item.m_mapProps.put("fromName", _user.m_strName);
		if (_req.m_mapParams.get(ATTACH_ENTRIES) instanceof byte[])
		{
			// entries forwarded from the list: SRPos + path pairs up to -1, attached as messages
			byte[] ba = (byte[]) _req.m_mapParams.get(ATTACH_ENTRIES);
			for (int n = 0; n + 4 <= ba.length && le32(ba, n) != -1; )
			{
				Store.Item entry = m_store.item(le32(ba, n));
				String strPath = zs(ba, n + 4, ba.length, CP1252);
				n += 4 + strPath.getBytes(CP1252).length + 1;
				if (entry != null)
				{
					String strEml = "From: " + entry.str("from") + "\r\nTo: " + entry.str("to") + "\r\nSubject: " + entry.str("subject")
						+ "\r\nContent-Type: text/" + (entry.m_mapProps.containsKey("html") ? "html" : "plain") + "; charset=utf-8\r\n\r\n"
						+ (entry.m_mapProps.containsKey("html") ? entry.str("html") : entry.str("text"));
					item.m_alAtts.add(new Object[] { entry.str("file") + ".eml", strEml.getBytes(UTF8) });
				}
			}
		}
		for (Part part : _alParts)
		{
			if (part.m_strFileName != null && !part.m_strName.equals("command") && !part.m_strName.equals("adrjob"))
				item.m_alAtts.add(new Object[] { part.m_strFileName, part.m_baData, part.m_strName });
		}
		item.m_nStatus = 0x100;
		m_store.add(item, "out");
		String strRecipients = (item.str("to") + ";" + item.str("cc") + ";" + item.str("bcc")).toLowerCase();
		for (Store.User user : m_store.m_alUsers)
		{
			if (strRecipients.contains(user.m_strEmail.toLowerCase()))
			{
				Store.Item copy = new Store.Item();
				copy.m_mapProps.putAll(item.m_mapProps);
				copy.m_mapProps.remove("file");
				copy.m_mapProps.put("toName", user.m_strName);
				copy.m_alAtts.addAll(item.m_alAtts);
				Store.setDocType(copy, item.m_nDocType);
				m_store.add(copy, "in");
			}
		}
		return ok();
	}

	private Reply task(Req _req, List<Part> _alParts, Store.Item _item)
	{
		boolean fNew = _item == null;
		if (fNew)
		{
			_item = new Store.Item();
			Store.setDocType(_item, 15);
		}
		setBody(_item, _req, _alParts, "");
		put(_item, "subject", _req, SUBJECT);
		put(_item, "to", _req, TO);
		put(_item, "priority", _req, PRIORITY);
		put(_item, "companies", _req, COMPANIES);
		put(_item, "resources", _req, RESOURCES);
		put(_item, "total", _req, TOTAL_WORK);
		put(_item, "actual", _req, ACTUAL_WORK);
		put(_item, "completed", _req, DATE_COMPLETED);
		put(_item, "taskRec", _req, TASKREC);
		put(_item, "endDate", _req, FROM_DATE);
		put(_item, "stop", _req, TO_DATE);
		// the app sends the reminder 60 seconds early
		_item.m_mapProps.put("remind", String.valueOf(_req.has(REMINDTIME) ? _req.num(REMINDTIME, 0) + 60 : 0));
		if (fNew)
			m_store.add(_item, "todo");
		else
			m_store.touch(_item);
		return ok();
	}

	private Reply putAddress(List<Part> _alParts)
	{
		// adrjob: records DWORD (type << 24 | length) + data; 3 path, 2 file, 5 SRPos, 6 fields, 4 fixed fields
		Part part = part(_alParts, "adrjob");
		if (part == null)
			return new Reply(400, new byte[0]);
		byte[] ba = part.m_baData;
		String strPath = "address";
		Store.Item item = null;
		Map<String, String> mapFields = new HashMap<String, String>();
		for (int nPos = 0; nPos + 4 <= ba.length; )
		{
			int nHead = le32(ba, nPos), nType = nHead >>> 24, nLen = nHead & 0xFFFF;
			nPos += 4;
			if (nType == 0xFF)
				break;
			if (nType == 3)
				strPath = zs(ba, nPos, nLen, CP1252);
			else if (nType == 5)
				item = m_store.item(le32(ba, nPos));
			else if (nType == 6)
			{
				for (int n = nPos; n + 70 <= nPos + nLen && le16(ba, n) >= 70; n += le16(ba, n))
				{
					// field record: size, type (0 = text), source, flags (8 = deleted), 60 byte name, value
					String strName = zs(ba, n + 10, 60, CP1252);
					boolean fDeleted = (le32(ba, n + 6) & 8) != 0;
					if (le16(ba, n + 2) == 0)
						mapFields.put(strName, fDeleted ? "" : zs(ba, n + 70, le16(ba, n) - 70, CP1252));
					else if (le16(ba, n + 2) == 4) // a date (birthday ...): its 8 byte FILETIME
						mapFields.put(strName, fDeleted ? "" : "filetime:" + ((le32(ba, n + 70) & 0xFFFFFFFFL) | (long) le32(ba, n + 74) << 32));
				}
			}
			else if (nType == 4)
			{
				for (int n = nPos; n + 4 < nPos + nLen; )
				{
					String strValue = zs(ba, n + 4, nPos + nLen - n - 4, CP1252);
					if (FIXED.containsKey(le32(ba, n)))
						mapFields.put(FIXED.get(le32(ba, n)), strValue);
					n += 4 + strValue.getBytes(CP1252).length + 1;
				}
			}
			nPos += nLen;
		}
		boolean fNew = item == null;
		if (fNew)
		{
			item = new Store.Item();
			Store.setDocType(item, 6);
		}
		for (Map.Entry<String, String> entry : mapFields.entrySet())
		{
			if (entry.getValue().isEmpty())
				item.m_mapProps.remove(entry.getKey());
			else
				item.m_mapProps.put(entry.getKey(), entry.getValue());
		}
		item.m_mapProps.put("from", item.str("EMail"));
		if (fNew)
			m_store.add(item, m_store.folder(strPath) != null ? strPath : "address");
		else
			m_store.touch(item);
		return ok();
	}

	private Reply address(Req _req, Store.Item _item)
	{
		// an entry list request for an entry no longer there: an empty list, as list() answers
		if (_item == null)
			return ok();
		// leading DWORD (the record's length), TMinSRValues, real path, user fields, then the fixed fields asked for
		Buf rec = new Buf();
		minSR(rec, _item);
		rec.zs(realPath(_item), CP1252);
		Buf bufUser = new Buf();
		for (Map.Entry<String, String> entry : _item.m_mapProps.entrySet())
		{
			String strName = entry.getKey();
			if (entry.getValue().startsWith("filetime:"))
			{
				long lFiletime = Long.parseLong(entry.getValue().substring(9));
				bufUser.w(78).w(4).w(1).d(2).fixed(strName, 60, CP1252).d((int) lFiletime).d((int) (lFiletime >>> 32));
			}
			else if (Character.isUpperCase(strName.charAt(0)) && !FIXED.containsValue(strName))
			{
				byte[] baValue = entry.getValue().getBytes(CP1252);
				int nValue = Math.max(4, baValue.length) + 1;
				bufUser.w(70 + nValue).w(0).w(1).d(2).fixed(strName, 60, CP1252);
				bufUser.raw(java.util.Arrays.copyOf(baValue, nValue));
			}
		}
		rec.d(bufUser.size()).raw(bufUser.toByteArray());
		for (int nId : _req.list(ADDRSTR_IDS))
		{
			if (FIXED.containsKey(nId))
				rec.zs(_item.str(FIXED.get(nId)), CP1252);
		}
		return ok(new Buf().d(rec.size()).raw(rec.toByteArray()));
	}

	private Reply calendar(Req _req)
	{
		// an update (last change time 0x14000047 set) gets the entries changed since then; its second
		// request (flags 7) the job id and SRPos of every entry in the window, ended by -1
		boolean fPairs = _req.num(CAL_FLAGS, 3) == 7;
		int nFrom = _req.num(FROM_DATE, 0), nTo = _req.num(TO_DATE, Integer.MAX_VALUE), nSince = _req.num(0x14000047, 0);
		Buf buf = new Buf();
		List<Store.Item> alItems = m_store.items(_req.str(FROMPATH));
		// "cal" holds the group calendars' entries too, each with its real path
		for (Store.Folder folder : m_store.m_alFolders)
		{
			if (_req.str(FROMPATH).equalsIgnoreCase("cal") && folder.m_strPath.startsWith("\\\\") && folder.m_nDisplayAs == 6)
				alItems.addAll(m_store.items(folder.m_strPath));
		}
		for (Store.Item item : alItems)
		{
			List<int[]> alOcc = Store.occurrences(item, nFrom, nTo);
			boolean fIn = alOcc == null ? item.num("start") <= nTo && Math.max(item.num("stop"), item.num("start")) >= nFrom : !alOcc.isEmpty();
			if (!fIn || (_req.num(ONLY_THIS_SR, 0) != 0 && item.m_nSRPos != _req.num(FROMPOS, -1)))
				continue;
			if (fPairs)
				buf.d(item.num("job")).d(item.m_nSRPos);
			else if (item.m_nChanged >= nSince)
				record(buf, item, _req.m_alValues, nFrom, nTo);
		}
		return ok(fPairs ? buf.d(-1) : buf);
	}

	private Reply exists(Req _req)
	{
		Store.Item item = m_store.itemByFileName(_req.str(FROMPATH));
		Buf buf = new Buf();
		if (item != null)
			minSR(buf, item);
		return ok(buf);
	}

	private Reply putCalendar(Req _req, List<Part> _alParts, Store.Item _item)
	{
		String strPath = _req.str(FROMPATH).toLowerCase();
		if (m_store.folder(strPath) == null)
			strPath = "cal";
		boolean fNew = _item == null;
		if (fNew)
		{
			_item = new Store.Item();
			Store.setDocType(_item, 9);
		}
		// the mail part is a note to add ("Add note"): an existing entry keeps its body before it
		String strBody = fNew ? "" : _item.str(_item.m_mapProps.containsKey("html") ? "html" : "text");
		setBody(_item, _req, _alParts, "");
		String strKey = _item.m_mapProps.containsKey("html") ? "html" : "text";
		_item.m_mapProps.put(strKey, strBody + _item.str(strKey));
		put(_item, "subject", _req, SUBJECT);
		put(_item, "location", _req, LOCATION);
		put(_item, "priority", _req, PRIORITY);
		put(_item, "start", _req, FROM_DATE);
		put(_item, "stop", _req, TO_DATE);
		_item.m_nTime = _item.num("start");
		_item.m_mapProps.put("allDay", _req.num(ALL_DAY, 0) == 1 ? "1" : "0");
		// reminder seconds before the start (-1 none) as the app's reminder offset: minutes + active bit
		int nRemind = _req.num(REMINDTIME, -1);
		_item.m_mapProps.put("reminderOffset", String.valueOf(nRemind < 0 ? 0 : 0x80000000 | (nRemind / 60 & 0xFFFFF)));
		_item.m_mapProps.put("recur", String.valueOf(_req.num(RECURRENCE, 0)));
		_item.m_mapProps.put("endDate", String.valueOf(_req.num(ENDDATE, 0)));
		if (fNew)
			m_store.add(_item, strPath);
		else if (!_item.m_strFolder.equals(strPath))
			m_store.move(_item, strPath);
		else
			m_store.touch(_item);
		return ok();
	}

	private Reply groupCalendars()
	{
		Buf buf = new Buf();
		for (Store.Folder folder : m_store.m_alFolders)
		{
			if (folder.m_strPath.startsWith("\\\\") && folder.m_nDisplayAs == 6)
				buf.raw(folder.m_strPath.getBytes(CP1252)).b(0).raw(folder.m_strName.getBytes(CP1252));
		}
		return ok(buf);
	}

	private Reply chatHistory(Store.Item _item)
	{
		// status, participants (count + ids), then per message a 31 byte TChatHistory + "text\0sender\0"
		int nJob = _item == null ? 0 : _item.num("job");
		Buf bufMsgs = new Buf();
		List<Integer> alUsers = new ArrayList<Integer>();
		for (Store.Chat chat : m_store.m_alChats)
		{
			if (nJob == 0 || chat.m_nJob != nJob)
				continue;
			for (int nUid : chat.m_alUsers)
			{
				if (!alUsers.contains(nUid))
					alUsers.add(nUid);
			}
			for (Store.ChatMsg msg : chat.m_alMsgs)
			{
				Store.User sender = m_store.userByUid(msg.m_nSender);
				byte[] ba = new Buf().zs(msg.m_strText, UTF8).zs(sender == null ? "" : sender.m_strName, UTF8).toByteArray();
				bufMsgs.w(31).d(msg.m_nId).d(chat.m_nId).d(chat.m_nJob).d(msg.m_nSender).b(0);
				Notifier.filetime(bufMsgs, msg.m_lTime);
				bufMsgs.d(ba.length).raw(ba);
			}
		}
		if (alUsers.isEmpty())
			return ok(new Buf().d(0));
		Buf buf = new Buf().d(1).w(alUsers.size());
		for (int nUid : alUsers)
			buf.d(nUid);
		return ok(buf.raw(bufMsgs.toByteArray()));
	}

	private Reply saveChat(Store.User _user, Req _req)
	{
		// the transcript of a team chat is kept as an HTML mail in the inbox
		Store.Item item = new Store.Item();
		Store.setDocType(item, 2);
		item.m_mapProps.put("subject", _req.str(SUBJECT, UTF8));
		item.m_mapProps.put("from", _user.m_strEmail);
		item.m_mapProps.put("fromName", _user.m_strName);
		item.m_mapProps.put("html", _req.str(TEXT, UTF8));
		m_store.add(item, "in");
		return ok();
	}
}
