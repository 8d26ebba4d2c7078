/*
 * Checks the app's wire formats and local message store against hand-built byte arrays and a test
 * database: the request and reply headers of TPdaReqInfo, the XOR coding, tagged request
 * parameters from SendHelper, the packed TMinSRValues record, message-list queries in
 * DBOperations, and ArchiveTreeComparer bringing the folder tree in line with the server's. Most
 * tests build their input with the bytes helper, then compare decoded fields or encoded images.
 * The last test starts the main screen so the tree is loaded, then changes the server's folders
 * under the store's lock before the comparer runs.
 */
package com.Renrivo.android;

import static org.junit.Assert.*;

import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;

import com.Renrivo.android.Helpers.ArchiveTreeComparer;
import com.Renrivo.android.Helpers.DBOperations;
import com.Renrivo.android.Helpers.SendHelper;
import com.Renrivo.android.basis.ArchiveTreeItem;
import com.Renrivo.android.basis.Message;
import com.Renrivo.android.basis.TMinSRValues;
import com.Renrivo.android.basis.TPdaReqInfo;
import com.Renrivo.android.basis.XorEncoding;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import standin.Store;

/** The rules of the protocol and of the local store the message list rests on. */
public class ProtocolTest extends StandinTestCase
{
	/**
	 * Narrows each int to a byte, so values above 127 such as 0xFC or 0xFF can be written as
	 * unsigned literals; the array holds one byte per argument.
	 */
	private static byte[] bytes(int... _na)
	{
		byte[] ba = new byte[_na.length];
		for (int i = 0; i < _na.length; i++)
			ba[i] = (byte) _na[i];
		return ba;
	}

	/**
	 * Size and version are little-endian: 20 gives 20, 0 and 804 = 0x0324 gives 0x24, 3. The
	 * options byte at offset 4 is 24 with the true argument and 16 without, so that argument adds
	 * the bit of value 8.
	 */
	@Test
	public void requestHeaderIsLittleEndianAndRepliesSkipTheirOwnHeaderSize()
	{
		// cbSize 20, version 804, options KEEPALIVE | ISMIDP20
		assertArrayEquals(bytes(20, 0, 0x24, 3, 24, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0), TPdaReqInfo.getNewRequestInfo(true).getTPdaReqInfo());
		assertEquals(16, TPdaReqInfo.getNewRequestInfo().getTPdaReqInfo()[4]);

		// a reply header of 24 bytes: server version 855, packed data, original size 3
		TPdaReqInfo info = TPdaReqInfo.getNewRequestInfo();
		// Bytes 0-1 give the header size 24, bytes 2-3 the version 0x0357 = 855, byte 4 the packed
		// flag and bytes 8-11 the original size 3; the four 9s end the 24 header bytes, so the
		// payload starts at offset 24.
		byte[] baReply = bytes(24, 0, 0x57, 3, 1, 0, 0, 0, 3, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 9, 9, 9, 9, 'a', 'b', 'c');
		// The payload begins at the size the reply itself declares, not at a fixed header length.
		assertArrayEquals("abc".getBytes(), info.extractTpdaReqInfo(baReply));
		assertEquals(855, info.VIntern);
		assertEquals(3, info.Originalsize);
		assertTrue(info.isPacketData());
		// shorter than a header: only its size is read
		assertArrayEquals("y".getBytes(), info.extractTpdaReqInfo(bytes(3, 0, 9, 'y')));
		// a size beyond the reply gives no payload
		baReply[0] = 100;
		// With the size set to 100 in a 27-byte reply the start lies past the end, and an empty
		// array comes back.
		assertEquals(0, info.extractTpdaReqInfo(baReply).length);
	}

	@Test
	public void xorKeyEndsWithItsZeroByteAndDecodingTwiceRestores()
	{
		// XOR with zero bytes yields the key bytes themselves, so 34 zeros show the 32-character
		// key, its zero byte at index 32 and the key starting over at index 33: the key repeats
		// every 33 bytes.
		byte[] ba = XorEncoding.decode(new byte[34]);
		assertEquals("Ixnyf3oYzC3$!enute=r?PTqoc(k)e-t", new String(ba, 0, 32));
		assertEquals(0, ba[32]);
		assertEquals('I', ba[33]);
		// XOR is its own inverse, so a second pass returns the original zeros.
		assertArrayEquals(new byte[34], XorEncoding.decode(ba));
		// from an offset the key starts again there
		assertArrayEquals(bytes(1, 2, 'I' ^ 3), XorEncoding.decode(bytes(1, 2, 3), 2));
	}

	@Test
	public void requestParametersAreTagsWithTheirTypedValues() throws Exception
	{
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// Each parameter is a little-endian 4-byte tag followed by its value; the string goes one
		// byte per character, ü as 0xFC, and ends with a zero byte.
		SendHelper.AddRequestCommand(baos, 0x44000001, "B\u00fcro");
		SendHelper.AddRequestCommand(baos, 0x24000002, (short) 20);
		SendHelper.AddRequestCommand(baos, 0x14000003, 0x12345);
		SendHelper.AddRequestCommand(baos, 0x34000040, (byte) 1);
		// The tag -1 carries no value and is written as four 0xFF bytes.
		SendHelper.AddRequestCommand(baos, -1);
		// Expected bytes: the short 20 takes two bytes (20, 0), the int 0x12345 takes four (0x45,
		// 0x23, 1, 0), and the byte 1 takes one.
		assertArrayEquals(bytes(1, 0, 0, 0x44, 'B', 0xFC, 'r', 'o', 0, 2, 0, 0, 0x24, 20, 0, 3, 0, 0, 0x14, 0x45, 0x23, 1, 0,
			0x40, 0, 0, 0x34, 1, 0xFF, 0xFF, 0xFF, 0xFF), baos.toByteArray());
	}

	@Test
	public void srValuesFromTheWireGiveDocTypePriorityAndMarks()
	{
		// two bytes before the record; SRPos 0x12345, viewed, ext. doctype 4 (= task 15) with high priority,
		// received as CC, replied and forwarded, ExtDocType 4 << 4
		byte[] ba = bytes(7, 7, 0x45, 0x23, 1, 0, 0, 1, 0x08, 0x50, 0, 0, 0x20, 0, 0, 0, 0, 3, 0, 0, 0, 0, 77, 0, 0, 0, 0x40, 0, 0, 0, 0);
		TMinSRValues sr = new TMinSRValues();
		// The result is the count of bytes read: the 31-byte array minus the 2 leading bytes gives
		// 29, the whole record.
		assertEquals(29, sr.extractTMinSRValues(ba, 2));
		assertEquals(0x12345, sr.SRPos);
		assertTrue(sr.isViewed());
		assertFalse(sr.isDeleted());
		assertEquals(15, sr.getDoctype());
		assertEquals(2, sr.getPriority());
		assertTrue(sr.isReplied() && sr.isForwarded());
		// Flags is the raw little-endian word in array bytes 10-13 (0, 0, 0x20, 0); it is separate
		// from the marks that the getters decode.
		assertEquals(0x00200000, sr.Flags);
		assertEquals(77, sr.LastChangedTime);
		// kept in the database as its own byte image
		TMinSRValues srStored = new TMinSRValues(sr.toByteArray());
		// The record rebuilt from toByteArray must equal the original under compareTMinSRV,
		// extended document type included.
		assertTrue(srStored.compareTMinSRV(sr));
		assertEquals(15, srStored.getDoctype());

		// every document type survives its encoding but 5, the marker of the extended types (8 has no code)
		for (byte b = 0; b <= 26; b++)
		{
			if (b == 8)
				continue;
			TMinSRValues srType = new TMinSRValues();
			srType.setDoctype(b);
			// For 5 the expected value is 11, so setDoctype(5) does not round-trip; every other
			// value from 0 to 26 except 8 comes back unchanged.
			assertEquals(b == 5 ? 11 : b, srType.getDoctype());
		}
	}

	@Test
	public void messageListQueriesKeepSRPosOrderSearchAndMarks()
	{
		DBOperations db = new DBOperations();
		db.openDb();
		String[] sa = { "alpha", "Lunch plans", "gamma" };
		// The positions are stored out of order so the query's descending sort shows; only the
		// second message is marked viewed.
		int[] naPos = { 5, 9, 7 };
		List<Message> al = new ArrayList<Message>();
		for (int i = 0; i < 3; i++)
		{
			Message msg = new Message();
			msg.fromPath = "in";
			msg.subject = sa[i];
			msg.tMinSRValues.SRPos = naPos[i];
			msg.tMinSRValues.setViewed(i == 1);
			db.storeMessage(msg, m_account.ID);
			al.add(msg);
		}
		// The list comes highest SRPos first, 9 7 5, whatever the insertion order.
		assertEquals("9 7 5", srPositions(db.getAllMessagesCursor("in", 0, "", false, true, m_account.ID).getObject()));
		// The search "LUNCH" finds the subject "Lunch plans", so matching ignores case, and no
		// other row matches.
		assertEquals("9", srPositions(db.getAllMessagesCursor("in", 0, "LUNCH", false, true, m_account.ID).getObject()));
		assertEquals(5, db.getLowestSRPos("in", m_account.ID));

		assertTrue(db.isMessageViewed(9, "in", m_account.ID).getBoolean());
		assertFalse(db.isMessageViewed(7, "in", m_account.ID).getBoolean());
		// Marking SRPos 7 viewed changes both the viewed query and the stored record that
		// getMessageFromDb reads back.
		db.markMessageAsViewed(al.get(2), "in", true, m_account.ID);
		assertTrue(db.isMessageViewed(7, "in", m_account.ID).getBoolean());
		assertTrue(db.getMessageFromDb(7, "in", m_account.ID).getObject().tMinSRValues.isViewed());

		// a full reload keeps only what the server listed again
		db.markMessagesAsDeleted("in", m_account.ID);
		// After every entry has been flagged deleted, storing SRPos 9 again clears its flag, so
		// removeDeletedEntries drops 5 and 7 and the lowest position becomes 9.
		db.storeMessage(al.get(1), m_account.ID);
		db.removeDeletedEntries("in", m_account.ID, true);
		assertEquals("9", srPositions(db.getAllMessagesCursor("in", 0, "", false, true, m_account.ID).getObject()));
		assertEquals(9, db.getLowestSRPos("in", m_account.ID));
	}

	/**
	 * Joins the SRPos of each row with single spaces and closes the cursor, so each query result
	 * is read only once.
	 */
	private static String srPositions(Cursor _cursor)
	{
		StringBuilder sb = new StringBuilder();
		while (_cursor.moveToNext())
			sb.append(sb.length() > 0 ? " " : "").append(_cursor.getInt(_cursor.getColumnIndex("SRPos")));
		_cursor.close();
		return sb.toString();
	}

	@Test
	public void archiveTreeComparerFollowsTheServersFolders() throws Exception
	{
		startMainScreen(false);
		DBOperations db = new DBOperations();
		db.openDb();
		// Polls until the loaded tree holds both folders that the change below removes or keeps.
		waitFor("tree", () -> db.getRootArchiveTree(null, m_account, false).getSubArchiveByFromPathHierarchically("projects") != null
				&& db.getRootArchiveTree(null, m_account, false).getSubArchiveByFromPathHierarchically("system\\trash") != null);

		// The server's folder list is reached by reflection and changed inside
		// synchronized(store), so the change does not interleave with other code that locks the
		// store.
		Store store = ReflectionHelpers.getField(m_server, "m_store");
		synchronized (store)
		{
			// One folder goes and a new one comes, so the comparer must both delete and insert.
			store.m_alFolders.remove(store.folder("projects"));
			Store.Folder folder = new Store.Folder();
			folder.m_strPath = "archive";
			folder.m_strName = "Archive 2014";
			store.m_alFolders.add(folder);
		}
		// the comparer waits 15 s before it asks the server; an interrupt ends that wait
		Thread thread = new Thread(new ArchiveTreeComparer(new Handler(Looper.getMainLooper()), m_account));
		thread.start();
		// TIMED_WAITING shows the thread has reached its timed wait, and only then is the
		// interrupt sent.
		waitFor("comparer waiting", () -> thread.getState() == Thread.State.TIMED_WAITING);
		thread.interrupt();
		// Waits at most 20 s for the comparison to finish before the tree is read back.
		thread.join(20000);

		ArchiveTreeItem root = db.getRootArchiveTree(null, m_account, false);
		assertNull(root.getSubArchiveByFromPathHierarchically("projects"));
		assertEquals("Archive 2014", root.getSubArchiveByFromPathHierarchically("archive").m_strName);
		// The trash folder, left unchanged on the server, stays in the tree.
		assertNotNull(root.getSubArchiveByFromPathHierarchically("system\\trash"));
	}
}
