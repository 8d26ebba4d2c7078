/*
 * Checks the message list and the folder tree on phone and tablet: paging and refreshing, row
 * marks and icons, opening messages by type, folder navigation, row layout, and stopping a load.
 * Tests start the main screen through startMainScreen, wait for list states through waitFor, and
 * read the server's data through entry and m_server. mailArrives changes that data mid-test, so a
 * refresh has something new to show. Layout tests draw once with native graphics at fixed screen
 * qualifiers before measuring views. The last test bypasses the screen and drives a list loader
 * against a socket that never answers.
 */
package com.Renrivo.android;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.Renrivo.android.Helpers.ButtonProperties;
import com.Renrivo.android.basis.Settings;
import com.Renrivo.android.david.R;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import standin.Store;

/** Jobs 4 (message list) and 5 (folder tree), phone (MainView) and tablet (FragmentLayout). */
public class MessageListTest extends StandinTestCase
{
	/** On the server the sent "Agenda for Monday" lands in the inbox as the newest entry. */
	private void mailArrives()
	{
		// The server's private store is reached by reflection.
		Store store = ReflectionHelpers.getField(m_server, "m_store");
		// The move runs while holding the store's monitor, so it does not interleave with other
		// code synchronized on the same store.
		synchronized (store)
		{
			// The first item of the out folder is expected to be "Agenda for Monday".
			store.move(store.items("out").get(0), "in");
		}
	}

	private static int iconOf(ListView _lv, String _strText, int _nId)
	{
		ImageView iv = _lv.getAdapter().getView(row(_lv, _strText), null, _lv).findViewById(_nId);
		// Uses the resource id the drawable was created from, as Robolectric's shadow records it,
		// so icons are compared by resource rather than by pixels.
		return Shadows.shadowOf(iv.getDrawable()).getCreatedFromResId();
	}

	@Test
	public void phoneInboxLoadsMoreOnPullUpAndRefreshesOnPullDown()
	{
		// Pages of two make paging visible with the five inbox messages.
		m_account.maxEntry = 2;
		m_account.saveSettings();
		Activity a = startMainScreen(false);
		PullToRefreshListView ptr = a.findViewById(R.id.lvMainViewInboxList);
		ListView lv = ptr.getRefreshableView();
		waitFor("first page", () -> lv.getAdapter() != null && lv.getAdapter().getCount() == 2);
		assertEquals(0, row(lv, "Office move next week"));
		assertEquals(1, row(lv, "Lunch on Friday?"));
		// The pull-up footer counts all five messages and the four unread ones, not just the two
		// loaded.
		assertEquals("5 messages in total, 4 unread", ((TextView) ptr.findViewById(R.id.update_pull_up_text)).getText().toString());

		pull(ptr, false);
		// 3 were left: maxEntry plus the one that would otherwise stay behind
		waitFor("next page", () -> lv.getAdapter().getCount() == 5);
		assertEquals(4, row(lv, "Fax from +49 30 1234567"));

		// After the arrival, a pull down must bring the new entry to the top of the list.
		mailArrives();
		pull(ptr, true);
		waitFor("refresh", () -> row(lv, "Agenda for Monday") == 0);
	}

	@Test
	public void phoneRowsShowUnreadAndPriorityMarksAndOpenByDocType()
	{
		Activity a = startMainScreen(false);
		ListView lv = ((PullToRefreshListView) a.findViewById(R.id.lvMainViewInboxList)).getRefreshableView();
		waitFor("inbox", () -> lv.getAdapter().getCount() == 5);
		TextView tvLunch = lv.getAdapter().getView(row(lv, "Lunch on Friday?"), null, lv).findViewById(R.id.tvInboxRowTopText);
		// Checks the subject colour of an unread high-priority message.
		assertEquals(a.getResources().getColor(R.color.high_priority_unread), tvLunch.getCurrentTextColor());
		assertEquals(R.drawable.doc_type_email, iconOf(lv, "Quarterly report", R.id.ivInboxRowDocTypeIcon));
		assertEquals(R.drawable.doc_type_fax_sw, iconOf(lv, "Fax from +49 30 1234567", R.id.ivInboxRowDocTypeIcon));
		assertEquals(R.drawable.attachment, iconOf(lv, "Quarterly report", R.id.ivInboxRowAttachment));
		assertTrue(row(lv, "* Ben Cole") >= 0);

		String[][] saOpen = { { "Fax from +49 30 1234567", "FaxView" }, { "Quarterly report", "EmailView" }, { "Office move next week", "LiveCommentView" } };
		for (String[] sa : saOpen)
		{
			tap(lv, sa[0]);
			Intent intent = Shadows.shadowOf(a).getNextStartedActivity();
			// getShortClassName leaves a leading dot once the package is dropped, and substring(1)
			// removes it.
			assertEquals(sa[1], intent.getComponent().getShortClassName().substring(1));
			// Each opened screen gets the message's SR position as held in the server entry.
			assertEquals(Integer.parseInt(entry("in", sa[0]).get("srpos")), intent.getIntExtra("CurrentMessageSRPos", -1));
		}
	}

	@Test
	public void tabletRefreshButtonLoadMoreAndDetailPane()
	{
		m_account.maxEntry = 2;
		m_account.saveSettings();
		Activity a = startMainScreen(true);
		PullToRefreshListView ptr = a.findViewById(R.id.lvMessageList);
		ListView lv = ptr.getRefreshableView();
		waitFor("first page", () -> lv.getAdapter() != null && lv.getAdapter().getCount() == 2);

		mailArrives();
		// On the tablet, refresh is a top-bar button rather than a pull down, and its slot is
		// confirmed by its tag name.
		android.widget.Button bttnUpdate = a.findViewById(R.id.bttnTop_0);
		assertEquals("btnUpdate", ((ButtonProperties) bttnUpdate.getTag()).getButtonName());
		assertTrue(bttnUpdate.isShown());
		bttnUpdate.performClick();
		waitFor("refresh", () -> row(lv, "Agenda for Monday") == 0);

		pull(ptr, false);
		// There are six entries after the arrival, with two shown; the next page adds two more,
		// and the voice message is the fourth row.
		waitFor("next page", () -> lv.getAdapter().getCount() == 4 && row(lv, "Voice message from +49 40 7654321") == 3);

		tap(lv, "Lunch on Friday?");
		// the pane shows the mail, loaded with its attachment list
		android.support.v4.app.FragmentManager fm = ((android.support.v4.app.FragmentActivity) a).getSupportFragmentManager();
		// Waits until the detail pane holds an EmailFragment that reports its attachment list as
		// loaded.
		waitFor("detail pane", () -> fm.findFragmentById(R.id.rlDetails) instanceof com.Renrivo.android.Fragments.EmailFragment
			&& ((com.Renrivo.android.Fragments.EmailFragment) fm.findFragmentById(R.id.rlDetails)).getCallbackAttachmentListStatus());
	}

	@Test
	public void phoneFoldersTabOpensSubFoldersAndFolders()
	{
		Activity a = startMainScreen(false);
		a.findViewById(R.id.bttnMainBottomFoldersNative).performClick();
		ListView lvFolders = a.findViewById(R.id.lvMainViewFolderList);
		waitFor("folders", () -> row(lvFolders, "Personal") >= 0);
		// Sub-folders stay hidden until their parent is expanded.
		assertEquals(-1, row(lvFolders, "Projects"));
		lvFolders.getAdapter().getView(row(lvFolders, "Personal"), null, lvFolders).findViewById(R.id.bttnFolderRowRightArrowOverlay).performClick();
		// Projects appears below Personal once the arrow has opened Personal.
		waitFor("sub-folders", () -> row(lvFolders, "Projects") > row(lvFolders, "Personal"));

		lvFolders.getAdapter().getView(row(lvFolders, "Sent"), null, lvFolders).performClick();
		ListView lv = ((PullToRefreshListView) a.findViewById(R.id.lvMainViewInboxList)).getRefreshableView();
		waitFor("sent", () -> row(lv, "Agenda for Monday") == 0);
		assertTrue(lv.isShown());
		assertEquals("Sent", ((TextView) a.findViewById(R.id.ttvViewTitle)).getText().toString());
		// The chosen folder is saved in the account's settings as the server path "out".
		assertEquals("out", new Settings(m_account.ID).fromPath);
	}

	/** The row the folder list shows (laid out) for the folder _strName, or null. */
	private static View shownRow(ListView _lv, String _strName)
	{
		// Searches only the list's child views, which are the rows currently laid out.
		for (int i = 0; i < _lv.getChildCount(); i++)
		{
			TextView tv = _lv.getChildAt(i).findViewById(R.id.fftvFolderRowName);
			if (tv != null && tv.getText().toString().equals(_strName))
				return _lv.getChildAt(i);
		}
		return null;
	}

	/** The inbox's name is whole with its count beside it; folder names fit their rows, a sub-folder's right of its icon. */
	@Test
	@Config(qualifiers = "w360dp-h640dp-hdpi")
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void phoneFolderRowsShowTheNameWholeAndTheCountBesideIt()
	{
		Activity a = startMainScreen(false);
		a.findViewById(R.id.bttnMainBottomFoldersNative).performClick();
		ListView lv = a.findViewById(R.id.lvMainViewFolderList);
		waitFor("folders", () -> row(lv, "Personal") >= 0);
		lv.getAdapter().getView(row(lv, "Personal"), null, lv).findViewById(R.id.bttnFolderRowRightArrowOverlay).performClick();
		waitFor("sub-folders", () -> row(lv, "Projects") > row(lv, "Personal"));
		// Measuring needs the rows laid out as children of the list, not only present in the
		// adapter.
		waitFor("rows shown", () -> shownRow(lv, "Projects") != null);
		drawOnce(a);

		View inbox = shownRow(lv, "Inbox");
		TextView name = inbox.findViewById(R.id.fftvFolderRowName), badge = inbox.findViewById(R.id.tvFolderRowCountBadge);
		assertEquals(View.VISIBLE, badge.getVisibility());
		// The inbox badge shows 4, matching the four unread inbox messages.
		assertEquals("4", badge.getText().toString());
		assertWhole(name);
		assertWhole(badge);
		// the badge as wide as its count, between the name and the arrow
		assertTrue(badge.getWidth() < 3 * badge.getPaint().measureText("4") + badge.getPaddingLeft() + badge.getPaddingRight());
		assertTrue(name.getRight() + " > " + badge.getLeft(), name.getRight() <= badge.getLeft());
		assertTrue(badge.getRight() <= inbox.findViewById(R.id.ivFolderRowRightArrow).getLeft());
		assertTrue(inbox.findViewById(R.id.ivFolderRowIcon).getRight() <= name.getLeft());

		// Each folder name must be whole and must lie between the folder icon and the arrow.
		for (String strName : new String[] { "Sent", "Drafts", "Personal", "Projects" })
		{
			View row = shownRow(lv, strName);
			TextView tv = row.findViewById(R.id.fftvFolderRowName);
			assertWhole(tv);
			assertTrue(strName, row.findViewById(R.id.ivFolderRowIcon).getRight() <= tv.getLeft());
			assertTrue(strName, tv.getRight() <= row.findViewById(R.id.ivFolderRowRightArrow).getLeft());
		}
	}

	/** The tablet's left pane shows the inbox's name whole with its count beside it, also where the row has no arrow button. */
	@Test
	@Config(qualifiers = "w1280dp-h800dp-land-mdpi")
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void tabletLeftPaneShowsTheInboxWithItsCountBesideIt()
	{
		Activity a = startMainScreen(true);
		ListView lvLeft = a.findViewById(R.id.lvFolderList);
		waitFor("folders", () -> shownRow(lvLeft, "Inbox") != null && shownRow(lvLeft, "Personal") != null);
		drawOnce(a);
		View inbox = shownRow(lvLeft, "Inbox");
		TextView name = inbox.findViewById(R.id.fftvFolderRowName), badge = inbox.findViewById(R.id.tvFolderRowCountBadge);
		assertEquals("4", badge.getText().toString());
		assertTrue(badge.isShown());
		assertWhole(name);
		assertWhole(badge);
		assertTrue(inbox.findViewById(R.id.ivFolderRowIcon).getRight() <= name.getLeft());
		assertTrue(name.getRight() + " > " + badge.getLeft(), name.getRight() <= badge.getLeft());
		assertTrue(badge.getRight() <= inbox.findViewById(R.id.ivFolderRowRightArrow).getLeft());
		// The arrow must end inside the row, so nothing is pushed past the row's right edge.
		assertTrue(inbox.findViewById(R.id.ivFolderRowRightArrow).getRight() <= inbox.getWidth());
		assertWhole(shownRow(lvLeft, "Personal").findViewById(R.id.fftvFolderRowName));
	}

	@Test
	public void tabletLeftPaneOpensSubFoldersInTheMiddlePane()
	{
		Activity a = startMainScreen(true);
		ListView lvLeft = a.findViewById(R.id.lvFolderList);
		waitFor("folders", () -> row(lvLeft, "Personal") >= 0);
		lvLeft.getAdapter().getView(row(lvLeft, "Personal"), null, lvLeft).findViewById(R.id.bttnFolderRowRightArrowOverlay).performClick();
		ListView lvMiddle = a.findViewById(R.id.fMessageList).findViewById(R.id.lvFolderList);
		waitFor("sub-folders", () -> row(lvMiddle, "System") >= 0);
		lvMiddle.getAdapter().getView(row(lvMiddle, "System"), null, lvMiddle).findViewById(R.id.bttnFolderRowRightArrowOverlay).performClick();
		waitFor("sub-sub-folders", () -> row(lvMiddle, "Feeds") > row(lvMiddle, "System"));

		lvMiddle.getAdapter().getView(row(lvMiddle, "Feeds"), null, lvMiddle).performClick();
		ListView lv = ((PullToRefreshListView) a.findViewById(R.id.lvMessageList)).getRefreshableView();
		waitFor("feeds", () -> lv.isShown() && row(lv, "Rain expected this weekend") == 0);
		assertEquals("system\\feeds", new Settings(m_account.ID).fromPath);
	}

	/** A stop, as the list sends when it is left, ends a load the server has not answered yet, reported as cancelled (13). */
	@Test
	public void stopEndsALoadTheServerHasNotAnswered() throws Exception
	{
		// Port 0 takes a free loopback port, and a backlog of 1 is enough for the single request.
		try (java.net.ServerSocket silent = new java.net.ServerSocket(0, 1, java.net.InetAddress.getLoopbackAddress()))
		{
			// The account now points at this socket, which accepts the request but never replies.
			m_account.port = silent.getLocalPort();
			m_account.saveSettings();
			// MIN_VALUE marks that the callback has not run yet; the array lets the callback store
			// the error code it receives.
			int[] naResult = { Integer.MIN_VALUE };
			com.Renrivo.android.eingangsbuch.MsgActionEntryList list = new com.Renrivo.android.eingangsbuch.MsgActionEntryList(m_account, (_nFrom, _nLength, _nError, _nHttp) -> naResult[0] = _nError);
			// Starts loading entries of the in folder from 0, up to 50; the request reaches the
			// socket and then hangs.
			list.updateEntryList(0, 50, "in", 0, 0L);
			try (java.net.Socket request = silent.accept())
			{
				// The connection is accepted and held open without an answer, so the load is still
				// running when the stop arrives.
				list.stopNetworking();
				waitFor("cancelled", () -> naResult[0] == 13);
			}
		}
	}
}
