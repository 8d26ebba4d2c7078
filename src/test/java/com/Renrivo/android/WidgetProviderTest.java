/*
 * Reads the app's mail content provider the way another app would, through a ContentResolver. The
 * selection picks what comes back: an account id gives that account's inbox mails, the settings
 * command gives the accounts. The query helper turns each cursor into a map keyed by subject or
 * account id.
 */
package com.Renrivo.android;

import static org.junit.Assert.*;

import android.database.Cursor;

import com.Renrivo.android.basis.Settings;
import com.Renrivo.android.david.David;
import com.Renrivo.android.widget.datamanager.DataFormat.Enums;
import com.Renrivo.android.widget.datamanager.DataFormat.Static;

import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;

public class WidgetProviderTest extends StandinTestCase
{
	/** What another app gets for the selection: each row's SUBJECT (or SETTINGS_ID) -> its columns. */
	private static Map<String, Map<String, String>> query(String _strSelection)
	{
		// LinkedHashMap keeps the cursor's row order, which the order assertions rely on.
		Map<String, Map<String, String>> map = new LinkedHashMap<String, Map<String, String>>();
		try (Cursor cursor = David.m_theApplicationContext.getContentResolver().query(Static.DV_MAIL_CONTENT_URI, null, _strSelection, null, null))
		{
			while (cursor.moveToNext())
			{
				Map<String, String> row = new LinkedHashMap<String, String>();
				for (int i = 0; i < cursor.getColumnCount(); i++)
					row.put(cursor.getColumnName(i), cursor.getString(i));
				// Mail rows are keyed by SUBJECT, account rows by SETTINGS_ID; two rows with the
				// same key keep only the later row, at the first one's place.
				map.put(row.containsKey("SUBJECT") ? row.get("SUBJECT") : row.get("SETTINGS_ID"), row);
			}
			// An empty cursor still reports its columns, so a single "columns" entry records the
			// count for checking the empty list's shape.
			if (map.isEmpty())
				map.put("columns", new LinkedHashMap<String, String>(Map.of("count", String.valueOf(cursor.getColumnCount()))));
		}
		return map;
	}

	@Test
	public void anotherAppGetsTheAccountsAndTheLatestInboxMailsOfOne()
	{
		// the phone app starts and fills its database from the server's inbox
		startMainScreen(false);
		String strId = String.valueOf(m_account.ID);
		// The database fills in the background after the main screen starts, so the test polls
		// until the provider returns as many mails as the server's inbox holds.
		waitFor("inbox stored", () -> query(strId).size() == m_server.folder("in").size());

		Map<String, String> account = query("PROVIDER_COMMANDS_GET_SETTINGS").get(strId);
		assertEquals("Anna", account.get("DISPLAY_NAME"));
		assertEquals("1", account.get("PASSWORD_SAVED"));

		Map<String, Map<String, String>> mails = query(strId);
		// newest first, as the server lists them
		assertEquals("[Office move next week, Lunch on Friday?, Voice message from +49 40 7654321, Quarterly report, Fax from +49 30 1234567]", mails.keySet().toString());
		Map<String, String> report = mails.get("Quarterly report");
		assertEquals("Ben Cole", report.get("SENDER_NAME"));
		assertEquals("1", report.get("HAS_ATTATCHMENTS"));
		assertEquals("0", report.get("IS_READ"));
		assertEquals("STANDIN", report.get("SITE_ID"));
		assertEquals(strId, report.get("SETTINGS_ID"));
		assertEquals(String.valueOf(Enums.eDocTypes.MAIL.ordinal()), report.get("DOCTYPE"));
		assertEquals(String.valueOf(Enums.eMessagePriority.MAX.ordinal()), mails.get("Lunch on Friday?").get("PRIORITY"));
		assertTrue(mails.get("Lunch on Friday?").get("BODY").startsWith("Hi Anna"));
		assertEquals("* Ben Cole", mails.get("Office move next week").get("SENDER_NAME"));
		assertEquals("1", mails.get("Office move next week").get("IS_LIVECOMMENT"));
		Map<String, String> fax = mails.get("Fax from +49 30 1234567");
		assertEquals(String.valueOf(Enums.eDocTypes.FAX.ordinal()), fax.get("DOCTYPE"));
		assertEquals("1", fax.get("IS_READ"));
		// a voice message tells its length
		assertEquals("00:05", mails.get("Voice message from +49 40 7654321").get("BODY"));

		// no more mails than the account's entries per load
		Settings settings = new Settings(m_account.ID);
		settings.maxEntry = 2;
		settings.saveLocalSettings();
		// The provider reads maxEntry at query time: after saving 2, only the two newest mails
		// come back.
		assertEquals("[Office move next week, Lunch on Friday?]", query(strId).keySet().toString());
	}

	/**
	 * The second account has no alias, so its display name falls back to the server address. The
	 * provider then lists both accounts. A validity check, a missing selection and an account with
	 * no mails each give an empty list with 16 columns.
	 */
	@Test
	public void theSelectionDecidesBetweenAccountsAndAnEmptyMailList()
	{
		// an account without alias and saved password shows its server
		Settings other = new Settings(-3);
		other.serverIp = "192.0.2.1";
		other.userName = "ben";
		other.savePassword = false;
		other.saveSettings();
		Map<String, String> row = query("PROVIDER_COMMANDS_GET_SETTINGS").get(String.valueOf(other.ID));
		assertEquals("192.0.2.1", row.get("DISPLAY_NAME"));
		assertEquals("0", row.get("PASSWORD_SAVED"));
		assertEquals(2, query("PROVIDER_COMMANDS_GET_SETTINGS").size());

		// a validity check, no selection and an account without mails give the empty mail list
		for (String str : new String[] { "PROVIDER_COMMANDS_IS_URI_VALID", null, String.valueOf(other.ID) })
			assertEquals("16", query(str).get("columns").get("count"));
	}
}
