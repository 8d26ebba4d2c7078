// Stand-in for the groupware server the app talks to: its store (users, folders, entries, chats),
// loaded from the small data file standin-data.txt and changed in memory for the life of the process.
package standin;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneOffset;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Store
{
	/** A user of the server; also a chat user. */
	public static class User
	{
		public String m_strLogin, m_strPassword, m_strEmail, m_strName;
		public int m_nUid;
	}

	/** A folder ("archive"); the path is lower case, e.g. "in" or "system\feeds". */
	public static class Folder
	{
		public String m_strPath, m_strName;
		public int m_nDisplayAs;
	}

	/** An entry of a folder: mail, fax, voice, feed, appointment, address or task. */
	public static class Item
	{
		public String m_strFolder;
		public int m_nSRPos, m_nStatus, m_nDocType, m_nFlags, m_nFlagsEx, m_nTime, m_nChanged;
		public final Map<String, String> m_mapProps = new LinkedHashMap<String, String>();
		public final Map<String, byte[]> m_mapBlobs = new HashMap<String, byte[]>();
		/** Attachments as {name, bytes}, a sent one with the part name it came under. */
		public final List<Object[]> m_alAtts = new ArrayList<Object[]>();

		public String str(String _strKey)
		{
			String str = m_mapProps.get(_strKey);
			return str == null ? "" : str;
		}

		public int num(String _strKey)
		{
			try
			{
				return Integer.decode(str(_strKey).trim());
			}
			catch (NumberFormatException _e)
			{
				return 0;
			}
		}
	}

	/** A chat message as kept in a conversation's history. */
	public static class ChatMsg
	{
		public int m_nId, m_nSender;
		public long m_lTime;
		public String m_strText;
		public boolean m_fMore;
	}

	/** A chat conversation; job is the SR job id of the entry it belongs to (0 for a team chat). */
	public static class Chat
	{
		public int m_nId, m_nJob;
		public final List<Integer> m_alUsers = new ArrayList<Integer>();
		public final List<ChatMsg> m_alMsgs = new ArrayList<ChatMsg>();
	}

	/** Told about every change of an entry in a folder. */
	public interface Listener
	{
		void changed(String _strFolder, int _nSRPos, boolean _fGone);
	}

	public static final String[] SA_TIME_KEYS = { "time", "start", "stop", "endDate", "remind" };

	public final List<User> m_alUsers = new ArrayList<User>();
	public final List<Folder> m_alFolders = new ArrayList<Folder>();
	public final List<Item> m_alItems = new ArrayList<Item>();
	public final List<Chat> m_alChats = new ArrayList<Chat>();
	public final Map<String, Integer> m_mapPushFlags = new HashMap<String, Integer>();
	/** "login/device id" -> push registration id. */
	public final Map<String, String> m_mapPushRegs = new HashMap<String, String>();
	public Listener m_listener;
	private int m_nNextPos = 1, m_nNextId = 1;

	/** Server time: the local wall clock in seconds, written as if it were UTC. */
	public static int now()
	{
		return (int) LocalDateTime.now().toEpochSecond(ZoneOffset.UTC);
	}

	public Store(Reader _reader) throws IOException
	{
		BufferedReader br = new BufferedReader(_reader);
		List<List<String>> alBlocks = new ArrayList<List<String>>();
		List<String> alCurrent = null;
		String strLine;
		while ((strLine = br.readLine()) != null)
		{
			if (strLine.startsWith("#"))
				continue;
			if (strLine.trim().isEmpty())
			{
				alCurrent = null;
				continue;
			}
			if (alCurrent == null)
			{
				alCurrent = new ArrayList<String>();
				alBlocks.add(alCurrent);
			}
			alCurrent.add(strLine);
		}
		List<Item> alLoaded = new ArrayList<Item>();
		for (List<String> alBlock : alBlocks)
		{
			String[] straHead = alBlock.get(0).trim().split("\\s+", 2);
			if (straHead[0].equals("users") || straHead[0].equals("folders"))
			{
				for (int i = 1; i < alBlock.size(); i++)
					addLine(straHead[0], alBlock.get(i).trim().split("\\s+"));
			}
			else if (straHead[0].equals("chat"))
				loadChat(alBlock);
			else
				alLoaded.add(loadItem(straHead, alBlock));
		}
		// an entry a chat belongs to is a live comment entry
		for (Item item : alLoaded)
		{
			for (Chat chat : m_alChats)
			{
				if (chat.m_nJob != 0 && chat.m_nJob == item.num("job"))
					item.m_nFlagsEx |= 0x02;
			}
		}
		// oldest first, so that the newest entry gets the highest SRPos
		alLoaded.sort((a, b) -> Integer.compare(a.m_nTime, b.m_nTime));
		for (Item item : alLoaded)
			add(item, item.m_strFolder);
	}

	private void addLine(String _strKind, String[] _sa)
	{
		if (_strKind.equals("users"))
		{
			User user = new User();
			user.m_strLogin = _sa[0];
			user.m_strPassword = _sa[1];
			user.m_nUid = Integer.parseInt(_sa[2]);
			user.m_strEmail = _sa[3];
			user.m_strName = String.join(" ", java.util.Arrays.copyOfRange(_sa, 4, _sa.length));
			m_alUsers.add(user);
		}
		else
		{
			Folder folder = new Folder();
			folder.m_strPath = _sa[0].toLowerCase();
			folder.m_nDisplayAs = Integer.parseInt(_sa[1]);
			folder.m_strName = String.join(" ", java.util.Arrays.copyOfRange(_sa, 2, _sa.length));
			m_alFolders.add(folder);
		}
	}

	private Item loadItem(String[] _straHead, List<String> _alBlock)
	{
		// head: "<kind> <folder>"; then "key: value" lines, values "b64:..." are binary
		Item item = new Item();
		item.m_strFolder = _straHead[1].trim().toLowerCase();
		String strKind = _straHead[0];
		String strLast = null;
		for (int i = 1; i < _alBlock.size(); i++)
		{
			String strLine = _alBlock.get(i);
			if (Character.isWhitespace(strLine.charAt(0)))
			{
				// a continuation line of a text value
				item.m_mapProps.put(strLast, item.str(strLast) + "\n" + strLine.trim());
				continue;
			}
			int nColon = strLine.indexOf(':');
			String strKey = strLine.substring(0, nColon).trim(), strValue = strLine.substring(nColon + 1).trim();
			if (strKey.equals("att"))
			{
				int nSep = strValue.indexOf(';');
				item.m_alAtts.add(new Object[] { strValue.substring(0, nSep).trim(), data(strValue.substring(nSep + 1).trim()) });
			}
			else if (strValue.startsWith("b64:"))
				item.m_mapBlobs.put(strKey, data(strValue));
			else
				item.m_mapProps.put(strKey, strValue);
			strLast = strKey;
		}
		for (String strKey : SA_TIME_KEYS)
		{
			if (item.m_mapProps.containsKey(strKey))
				item.m_mapProps.put(strKey, String.valueOf(relTime(item.str(strKey))));
		}
		item.m_nTime = item.m_mapProps.containsKey("time") ? item.num("time") : item.num("start");
		int nDocType = kindToDocType(strKind);
		setDocType(item, nDocType);
		if (strKind.equals("feed"))
			item.m_nFlagsEx |= 0x10;
		if (item.str("read").equals("1"))
			item.m_nStatus |= 0x100;
		if (nDocType == 6)
			item.m_mapProps.putIfAbsent("from", item.str("EMail"));
		if (nDocType == 9 && !item.m_mapProps.containsKey("stop"))
			item.m_mapProps.put("stop", String.valueOf(item.m_nTime + 3600));
		return item;
	}

	private void loadChat(List<String> _alBlock)
	{
		// "chat <id> <job> <uid> <uid>..." then "<sender uid> <minutes ago> <text>" lines
		String[] sa = _alBlock.get(0).trim().split("\\s+");
		Chat chat = new Chat();
		chat.m_nId = Integer.parseInt(sa[1]);
		chat.m_nJob = Integer.parseInt(sa[2]);
		for (int i = 3; i < sa.length; i++)
			chat.m_alUsers.add(Integer.parseInt(sa[i]));
		for (int i = 1; i < _alBlock.size(); i++)
		{
			String[] saMsg = _alBlock.get(i).trim().split("\\s+", 3);
			ChatMsg msg = new ChatMsg();
			msg.m_nId = m_nNextId++;
			msg.m_nSender = Integer.parseInt(saMsg[0]);
			msg.m_lTime = System.currentTimeMillis() - Long.parseLong(saMsg[1]) * 60000L;
			msg.m_strText = saMsg[2];
			chat.m_alMsgs.add(msg);
		}
		m_nNextId = Math.max(m_nNextId, chat.m_nId + 1);
		m_alChats.add(chat);
	}

	private static byte[] data(String _strValue)
	{
		if (_strValue.startsWith("b64:"))
			return Base64.getDecoder().decode(_strValue.substring(4).trim());
		return _strValue.getBytes(StandardCharsets.UTF_8);
	}

	/** "-2h", "+1d@10:00", "0d@09:30", "-30m": relative to now, in server time. */
	static int relTime(String _str)
	{
		if (!_str.matches("[+-]?\\d+[mhd](@\\d\\d:\\d\\d)?"))
			return Integer.parseInt(_str);
		String[] sa = _str.split("@");
		char cUnit = sa[0].charAt(sa[0].length() - 1);
		long lAmount = Long.parseLong(sa[0].substring(0, sa[0].length() - 1).replace("+", ""));
		LocalDateTime ldt = LocalDateTime.now().truncatedTo(ChronoUnit.MINUTES);
		ldt = cUnit == 'm' ? ldt.plusMinutes(lAmount) : cUnit == 'h' ? ldt.plusHours(lAmount) : ldt.plusDays(lAmount);
		if (sa.length > 1)
			ldt = ldt.toLocalDate().atTime(LocalTime.parse(sa[1]));
		return (int) ldt.toEpochSecond(ZoneOffset.UTC);
	}

	static int kindToDocType(String _strKind)
	{
		switch (_strKind)
		{
			case "fax": return 0;
			case "tmail": return 3;
			case "voice": return 4;
			case "address": return 6;
			case "sms": return 7;
			case "appt": return 9;
			case "task": return 15;
			default: return 2;
		}
	}

	/** Doc type into Options/Flags/ExtDocType, as the app's TsendrecHeader reads it. */
	static void setDocType(Item _item, int _nDocType)
	{
		_item.m_nDocType = _nDocType;
		if (_nDocType == 9)
			_item.m_nFlags |= 0x10000000;
		if (_nDocType != 6 && _nDocType != 15)
			_item.m_nFlagsEx |= 0x1000;
	}

	public User user(String _strLogin)
	{
		for (User user : m_alUsers)
		{
			if (user.m_strLogin.equals(_strLogin))
				return user;
		}
		return null;
	}

	public User userByUid(int _nUid)
	{
		for (User user : m_alUsers)
		{
			if (user.m_nUid == _nUid)
				return user;
		}
		return null;
	}

	public Folder folder(String _strPath)
	{
		for (Folder folder : m_alFolders)
		{
			if (folder.m_strPath.equalsIgnoreCase(_strPath))
				return folder;
		}
		return null;
	}

	/** Entries of a folder, newest (highest SRPos) first. */
	public List<Item> items(String _strFolder)
	{
		List<Item> al = new ArrayList<Item>();
		for (Item item : m_alItems)
		{
			if (item.m_strFolder.equalsIgnoreCase(_strFolder))
				al.add(item);
		}
		al.sort((a, b) -> Integer.compare(b.m_nSRPos, a.m_nSRPos));
		return al;
	}

	/** SRPos values are unique over all folders, so an entry is found by it alone. */
	public Item item(int _nSRPos)
	{
		for (Item item : m_alItems)
		{
			if (item.m_nSRPos == _nSRPos)
				return item;
		}
		return null;
	}

	public Item itemByFileName(String _strFileName)
	{
		for (Item item : m_alItems)
		{
			if (item.str("file").equalsIgnoreCase(_strFileName))
				return item;
		}
		return null;
	}

	public int nextId()
	{
		return m_nNextId++;
	}

	/** Puts a new entry into a folder with the next SRPos and a file name of its own. */
	public Item add(Item _item, String _strFolder)
	{
		_item.m_strFolder = _strFolder.toLowerCase();
		_item.m_nSRPos = m_nNextPos++;
		if (_item.m_nTime == 0)
			_item.m_nTime = now();
		if (!_item.m_mapProps.containsKey("file"))
			_item.m_mapProps.put("file", String.format("%08X", _item.m_nSRPos));
		// every entry has a job id, which chats and live comments refer to
		if (_item.num("job") > 0)
			m_nNextId = Math.max(m_nNextId, _item.num("job") + 1);
		else
			_item.m_mapProps.put("job", String.valueOf(m_nNextId++));
		if (!_item.m_mapProps.containsKey("start"))
			_item.m_mapProps.put("start", String.valueOf(_item.m_nTime));
		m_alItems.add(_item);
		touch(_item);
		return _item;
	}

	/** Marks an entry changed now and tells the listener. */
	public void touch(Item _item)
	{
		_item.m_nChanged = Math.max(now(), _item.m_nChanged + 1);
		if (m_listener != null)
			m_listener.changed(_item.m_strFolder, _item.m_nSRPos, false);
	}

	public void remove(Item _item)
	{
		m_alItems.remove(_item);
		if (m_listener != null)
			m_listener.changed(_item.m_strFolder, _item.m_nSRPos, true);
	}

	/** Moves an entry; like a record of the target folder it gets a new SRPos there. */
	public void move(Item _item, String _strTarget)
	{
		remove(_item);
		add(_item, _strTarget);
	}

	public Chat chat(int _nId)
	{
		for (Chat chat : m_alChats)
		{
			if (chat.m_nId == _nId)
				return chat;
		}
		return null;
	}

	/** Occurrences {start, stop} of an appointment that touch [from, to]; null when it does not repeat. */
	public static List<int[]> occurrences(Item _item, int _nFrom, int _nTo)
	{
		int nRec = _item.num("recur"), nType = (nRec >>> 29) & 7;
		if (nType < 1 || nType > 4)
			return null;
		List<int[]> al = new ArrayList<int[]>();
		int nStart = _item.num("start"), nLength = Math.max(0, _item.num("stop") - nStart);
		int nEnd = _item.num("endDate") > 0 ? Math.min(_item.num("endDate") + 86399, _nTo) : _nTo;
		LocalDateTime ldtStart = LocalDateTime.ofEpochSecond(nStart, 0, ZoneOffset.UTC);
		LocalDate first = ldtStart.toLocalDate();
		for (LocalDate day = first; day.atStartOfDay().toEpochSecond(ZoneOffset.UTC) <= nEnd; day = day.plusDays(1))
		{
			int nOcc = (int) day.atTime(ldtStart.toLocalTime()).toEpochSecond(ZoneOffset.UTC);
			if (nOcc + nLength >= _nFrom && nOcc <= nEnd && matches(nRec, nType, first, day))
				al.add(new int[] { nOcc, nOcc + nLength });
		}
		return al;
	}

	private static boolean matches(int _nRec, int _nType, LocalDate _first, LocalDate _day)
	{
		// bytes as the app's TRecurrenceRec packs them; weekday bits 1 = Sunday .. 64 = Saturday,
		// months 0 = January (the app's Time.month and its month name list)
		int b1 = _nRec & 0xFF, b2 = (_nRec >> 8) & 0xFF, b3 = (_nRec >> 16) & 0xFF;
		boolean fSecond = ((_nRec >> 27) & 1) != 0;
		int nDow = _day.getDayOfWeek().getValue() % 7, nDay = _day.getDayOfMonth();
		long lMonths = ChronoUnit.MONTHS.between(_first.withDayOfMonth(1), _day.withDayOfMonth(1));
		switch (_nType)
		{
			case 1:
				if (fSecond)
					return ((b1 | b2) & (1 << nDow)) != 0;
				return ChronoUnit.DAYS.between(_first, _day) % Math.max(1, b1) == 0;
			case 2:
				long lWeeks = ChronoUnit.DAYS.between(_first.minusDays((_first.getDayOfWeek().getValue() - 1)), _day) / 7;
				int nMask = b2 == 0 ? 1 << (_first.getDayOfWeek().getValue() % 7) : b2;
				return lWeeks % Math.max(1, b1) == 0 && (nMask & (1 << nDow)) != 0;
			case 3:
				if (fSecond)
					return lMonths % Math.max(1, b3) == 0 && nthWeekday(_day, b1, b2);
				return lMonths % Math.max(1, b2) == 0 && nDay == (b1 == 0 ? _first.getDayOfMonth() : b1);
			default:
				if (fSecond)
					return _day.getMonthValue() - 1 == b3 && nthWeekday(_day, b1, b2);
				return _day.getMonthValue() - 1 == b1 && nDay == b2;
		}
	}

	/** _nThe 0..3 = first..fourth, 4 = last weekday _nWday (0 = Sunday) of the month. */
	private static boolean nthWeekday(LocalDate _day, int _nThe, int _nWday)
	{
		if (_day.getDayOfWeek().getValue() % 7 != _nWday)
			return false;
		if (_nThe >= 4)
			return _day.getDayOfMonth() + 7 > _day.lengthOfMonth();
		return (_day.getDayOfMonth() - 1) / 7 == _nThe;
	}
}
