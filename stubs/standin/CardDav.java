// Stand-in for the groupware server the app talks to: CardDAV under /carddav/ over its address
// folder (OPTIONS with "DAV: 1", PROPFIND for the ctag and the etags, GET of each vCard 3.0).
package standin;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class CardDav
{
	public static class Response
	{
		public int m_nCode = 200;
		public String m_strHeaders = "", m_strType = "text/plain";
		public byte[] m_baBody = new byte[0];
	}

	private final Store m_store;

	public CardDav(Store _store)
	{
		m_store = _store;
	}

	private List<Store.Item> cards()
	{
		List<Store.Item> al = new ArrayList<Store.Item>();
		for (Store.Item item : m_store.m_alItems)
		{
			if (item.m_nDocType == 6 && (item.m_strFolder.equals("address") || item.m_strFolder.startsWith("address\\")))
				al.add(item);
		}
		return al;
	}

	private static String etag(Store.Item _item)
	{
		return "\"" + _item.m_nSRPos + "-" + _item.m_nChanged + "\"";
	}

	public Response handle(String _strMethod, String _strPath, String _strBody)
	{
		Response resp = new Response();
		synchronized (m_store)
		{
			// Methods other than OPTIONS, PROPFIND and GET get 405, and Allow lists only those
			// three. So the REPORT queries a CardDAV server must take are refused, as is any PUT
			// or DELETE of a card.
			if (_strMethod.equals("OPTIONS"))
				resp.m_strHeaders = "DAV: 1, 2, 3, addressbook\r\nAllow: OPTIONS, PROPFIND, GET\r\n";
			else if (_strMethod.equals("PROPFIND"))
			{
				// element names as the app's parser reads them: D:response, D:href, D:getetag, getctag with its own prefix
				StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><D:multistatus xmlns:D=\"DAV:\">");
				// A PROPFIND always answers for the whole address folder, whatever its path or
				// Depth. A body naming getctag gets only the folder's ctag; any other body gets
				// the folder and every card. A WebDAV server instead answers for the resource and
				// depth asked.
				if (_strBody.contains("getctag"))
				{
					StringBuilder sbTags = new StringBuilder();
					for (Store.Item item : cards())
						sbTags.append(etag(item));
					response(sb, "/carddav/", "<CS:getctag xmlns:CS=\"http://calendarserver.org/ns/\">" + Integer.toHexString(sbTags.toString().hashCode()) + "</CS:getctag>");
				}
				else
				{
					response(sb, "/carddav/", "<D:resourcetype><D:collection/></D:resourcetype>");
					for (Store.Item item : cards())
						response(sb, "/carddav/" + item.str("file") + ".vcf", "<D:getcontenttype>text/vcard</D:getcontenttype><D:getetag>" + etag(item) + "</D:getetag>");
				}
				resp.m_nCode = 207;
				resp.m_strType = "text/xml; charset=utf-8";
				resp.m_baBody = sb.append("</D:multistatus>").toString().getBytes(StandardCharsets.UTF_8);
			}
			else if (_strMethod.equals("GET"))
			{
				resp.m_nCode = 404;
				for (Store.Item item : cards())
				{
					if (_strPath.equalsIgnoreCase("/carddav/" + item.str("file") + ".vcf"))
					{
						resp.m_nCode = 200;
						resp.m_strType = "text/vcard; charset=utf-8";
						resp.m_strHeaders = "ETag: " + etag(item) + "\r\n";
						resp.m_baBody = vcard(item).getBytes(StandardCharsets.UTF_8);
					}
				}
			}
			else
				resp.m_nCode = 405;
		}
		return resp;
	}

	private static void response(StringBuilder _sb, String _strHref, String _strProps)
	{
		_sb.append("<D:response><D:href>").append(_strHref).append("</D:href><D:propstat><D:prop>").append(_strProps);
		_sb.append("</D:prop><D:status>HTTP/1.1 200 OK</D:status></D:propstat></D:response>");
	}

	private static String esc(String _str)
	{
		return _str.replace("\\", "\\\\").replace(",", "\\,").replace(";", "\\;").replace("\n", "\\n");
	}

	/** vCard 3.0 from the address fields; lines with no value are left out. */
	static String vcard(Store.Item _a)
	{
		StringBuilder sb = new StringBuilder("BEGIN:VCARD\r\nVERSION:3.0\r\n");
		sb.append("N:").append(esc(_a.str("LastName"))).append(';').append(esc(_a.str("FirstName"))).append(';')
			.append(esc(_a.str("MiddleInitial"))).append(';').append(esc(_a.str("Title"))).append(";\r\n");
		String strFn = _a.str("DisplayName").isEmpty() ? (_a.str("FirstName") + " " + _a.str("LastName")).trim() : _a.str("DisplayName");
		sb.append("FN:").append(esc(strFn)).append("\r\n");
		String[] sa = { "ORG", "Company", "TITLE", "JobTitle", "TEL;TYPE=WORK,VOICE", "PhoneOffice", "TEL;TYPE=HOME,VOICE", "PhonePrivate",
			"TEL;TYPE=CELL", "PhoneMobile", "TEL;TYPE=WORK,FAX", "FaxNumber", "EMAIL;TYPE=INTERNET", "EMail", "EMAIL;TYPE=INTERNET", "AltEMail",
			"URL", "WebSite", "NOTE", "Comment", "X-SKYPE", "IMA-Skype" };
		for (int i = 0; i < sa.length; i += 2)
		{
			if (!_a.str(sa[i + 1]).isEmpty())
				sb.append(sa[i]).append(':').append(esc(_a.str(sa[i + 1]))).append("\r\n");
		}
		if (!(_a.str("Street") + _a.str("City") + _a.str("ZipCode") + _a.str("Country")).isEmpty())
			sb.append("ADR;TYPE=WORK:;;").append(esc(_a.str("Street"))).append(';').append(esc(_a.str("City"))).append(';')
				.append(esc(_a.str("State"))).append(';').append(esc(_a.str("ZipCode"))).append(';').append(esc(_a.str("Country"))).append("\r\n");
		return sb.append("UID:").append(_a.str("file")).append("\r\nEND:VCARD\r\n").toString();
	}
}
