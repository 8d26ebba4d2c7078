/*
 * Exercises actions on messages and the search dialog in the main screen, on the phone and tablet
 * layouts. startWithInbox starts the screen and waits for the inbox. Tests then either select rows
 * in action mode or long-press one row, answer dialogs through dialog and answer, and check the
 * server's folders through entry and m_server. Dialogs are shown and answered through posts to the
 * main looper, which dialog and answer run before reading or after clicking. loading reads the
 * current archive's private load state by reflection, so it needs m_a set first.
 */
package com.Renrivo.android;

import static org.junit.Assert.*;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.Renrivo.android.Helpers.ButtonProperties;
import com.Renrivo.android.david.R;
import com.Renrivo.android.eingangsbuch.MsgActionEntryCount;
import com.Renrivo.android.eingangsbuch.MsgActionEntryList;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Jobs 6 (act on messages) and 7 (search), phone (MainView) and tablet (FragmentLayout). */
public class MessageActionsTest extends StandinTestCase
{
	/**
	 * The ids of the four top-bar slots on each layout; which button sits in which slot is found
	 * from its tag.
	 */
	private static final int[] PHONE = { R.id.bttnMainTopRight_0, R.id.bttnMainTopRight_1, R.id.bttnMainTopRight_2, R.id.bttnMainTopRight_3 };
	private static final int[] TABLET = { R.id.bttnTop_0, R.id.bttnTop_1, R.id.bttnTop_2, R.id.bttnTop_3 };

	private static Button topButton(Activity _a, String _strName, int[] _naIds)
	{
		for (int nId : _naIds)
		{
			// Each slot's tag is cast to ButtonProperties, so a slot with another kind of tag
			// fails with a ClassCastException.
			Button bttn = _a.findViewById(nId);
			if (((ButtonProperties) bttn.getTag()).getButtonName().equals(_strName))
				return bttn;
		}
		// The test fails when no slot holds a button of that name.
		throw new AssertionError("no button " + _strName);
	}

	private static void longTap(ListView _lv, String _strText)
	{
		int n = row(_lv, _strText);
		// Calls the long-click listener directly with a row view made by the adapter, using the
		// row index as both position and id, and requires it to report the press as handled.
		assertTrue(_lv.getOnItemLongClickListener().onItemLongClick(_lv, _lv.getAdapter().getView(n, null, _lv), n, n));
	}

	/** The dialog shown last, once the main looper has shown what was posted. */
	private static AlertDialog dialog()
	{
		// Without idling, a dialog posted by the click would not be shown yet, and the previous
		// one would be returned.
		Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** Presses a button of the dialog shown last; its listener runs from the main looper. */
	private static void answer(int _nButton)
	{
		dialog().getButton(_nButton).performClick();
		// Runs what the button's listener posted, so the next step sees its effect.
		Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	/**
	 * The screen of the running test, set by startWithInbox and read by loading.
	 */
	private Activity m_a;

	/** True while the shown folder's count check or list fetch runs. */
	private boolean loading()
	{
		// Reads private fields by name, so renaming them in the app breaks these tests at run
		// time, not at compile time.
		Object archive = ReflectionHelpers.getField(m_a, "m_currentArchive");
		return ((MsgActionEntryCount) ReflectionHelpers.getField(archive, "m_msgActionEntryCount")).m_fRunning
			|| ((MsgActionEntryList) ReflectionHelpers.getField(archive, "m_msgActionEntryList")).m_fRunning;
	}

	/** The main screen with its inbox list shown, ready for actions. */
	private ListView startWithInbox(boolean _fTablet)
	{
		m_a = startMainScreen(_fTablet);
		ListView lv = ((PullToRefreshListView) m_a.findViewById(_fTablet ? R.id.lvMessageList : R.id.lvMainViewInboxList)).getRefreshableView();
		// The inbox counts as ready once its rows are listed and a top button is shown, so top-bar
		// clicks reach a laid-out bar.
		waitFor("inbox", () -> row(lv, "Quarterly report") >= 0 && m_a.findViewById(_fTablet ? R.id.bttnTop_2 : R.id.bttnMainTopRight_0).isShown());
		return lv;
	}

	@Test
	public void phoneSelectedMessagesAreDeletedToTheTrash()
	{
		ListView lv = startWithInbox(false);
		topButton(m_a, "btnAction", PHONE).performClick();
		assertTrue(m_a.findViewById(R.id.llBottomActionBar).isShown());
		tap(lv, "Lunch on Friday?");
		tap(lv, "Quarterly report");
		m_a.findViewById(R.id.bttnABDelete).performClick();
		// Two rows were selected, and the question states that count.
		assertEquals("2 messages are selected. Do you want to move them to the recycle bin?", Shadows.shadowOf(dialog()).getMessage());
		answer(DialogInterface.BUTTON_POSITIVE);
		// Of the five inbox messages, three remain once both selected ones are gone.
		waitFor("deleted", () -> lv.getAdapter().getCount() == 3 && row(lv, "Lunch on Friday?") < 0 && row(lv, "Quarterly report") < 0);
		assertEquals("The selected messages were moved to the recycle bin.", ShadowToast.getTextOfLatestToast());
		assertNotNull(entry("system\\trash", "Lunch on Friday?"));
		assertNotNull(entry("system\\trash", "Quarterly report"));
		assertEquals(3, m_server.folder("in").size());
	}

	@Test
	public void phoneMarksSelectionReadThenMovesOnlyTheLongPressedMessage()
	{
		ListView lv = startWithInbox(false);
		topButton(m_a, "btnAction", PHONE).performClick();
		tap(lv, "Lunch on Friday?");
		m_a.findViewById(R.id.bttnABChangeViewStatus).performClick();
		// Item 1 of the view-status dialog marks the selection read; the test then waits for bit
		// 0x100 in the server's status value.
		Shadows.shadowOf(dialog()).clickOnItem(1);
		waitFor("read", () -> (Integer.parseInt(entry("in", "Lunch on Friday?").get("status")) & 0x100) != 0);
		waitFor("selection ended", () -> !m_a.findViewById(R.id.llBottomActionBar).isShown());

		longTap(lv, "Quarterly report");
		// Item 2 of the long-press menu starts a move and shows the folder list as targets.
		Shadows.shadowOf(dialog()).clickOnItem(2);
		ListView lvFolders = m_a.findViewById(R.id.lvMainViewFolderList);
		waitFor("move targets", () -> lvFolders.isShown() && row(lvFolders, "Projects") >= 0);
		lvFolders.getAdapter().getView(row(lvFolders, "Projects"), null, lvFolders).performClick();
		// Waits for the inbox to show again with no count check or list fetch running, so the pull
		// below never starts while a load is under way.
		waitFor("moved", () -> entry("projects", "Quarterly report") != null && lv.isShown() && !loading());
		// the tap started the inbox's count check too: where the server answered it before the move, the list still shows the mail, and a user pulls it down
		Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
		if (!loading() && row(lv, "Quarterly report") >= 0)
			pull((PullToRefreshListView) m_a.findViewById(R.id.lvMainViewInboxList), true);
		waitFor("list", () -> row(lv, "Quarterly report") < 0);
		// the message marked before stays where it was
		assertEquals(1, m_server.folder("projects").size());
		assertNotNull(entry("in", "Lunch on Friday?"));
	}

	@Test
	public void phoneForwardsSelectedMailsButNoFax()
	{
		ListView lv = startWithInbox(false);
		Button bttnAction = topButton(m_a, "btnAction", PHONE);
		bttnAction.performClick();
		tap(lv, "Quarterly report");
		tap(lv, "Lunch on Friday?");
		m_a.findViewById(R.id.bttnABForward).performClick();
		answer(DialogInterface.BUTTON_POSITIVE);
		// The forward starts the composer with the selected messages' SR positions and one file
		// name per message.
		Intent intent = Shadows.shadowOf(m_a).getNextStartedActivity();
		assertEquals(com.Renrivo.android.david.NewMessageView.class.getName(), intent.getComponent().getClassName());
		int[] na = intent.getIntArrayExtra("INTENT_EXTRA_NAME_FORWARD_SRPOS_ARRAY");
		// Both arrays are sorted because the order of the selection is not asserted.
		java.util.Arrays.sort(na);
		int[] naExpected = { Integer.parseInt(entry("in", "Quarterly report").get("srpos")), Integer.parseInt(entry("in", "Lunch on Friday?").get("srpos")) };
		java.util.Arrays.sort(naExpected);
		assertArrayEquals(naExpected, na);
		assertEquals(2, intent.getStringArrayExtra("INTENT_EXTRA_NAME_FORWARD_FILENAME_ARRAY").length);

		waitFor("selection ended", () -> !m_a.findViewById(R.id.llBottomActionBar).isShown());
		bttnAction.performClick();
		tap(lv, "Fax from +49 30 1234567");
		m_a.findViewById(R.id.bttnABForward).performClick();
		answer(DialogInterface.BUTTON_POSITIVE);
		// With only the fax selected, the forward starts nothing.
		assertNull(Shadows.shadowOf(m_a).getNextStartedActivity());
	}

	@Test
	public void tabletMovesToReminderOnlyTheLongPressedMessage()
	{
		// a server new enough for reminders (>= 820) is known from the last login
		m_account.VIntern = (short) standin.PdaHandler.SERVER_VERSION;
		// Saved before the screen starts, so the screen reads the new version.
		m_account.saveSettings();
		// the date picker starts at android.text.format.Time's now, which reads Robolectric's clock
		android.os.SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
		ListView lv = startWithInbox(true);
		topButton(m_a, "btnAction", TABLET).performClick();
		tap(lv, "Quarterly report");
		m_a.findViewById(R.id.bttnABChangeViewStatus).performClick();
		Shadows.shadowOf(dialog()).clickOnItem(1);
		waitFor("read", () -> (Integer.parseInt(entry("in", "Quarterly report").get("status")) & 0x100) != 0);
		waitFor("selection ended", () -> !m_a.findViewById(R.id.llBottomActionBar).isShown());

		longTap(lv, "Office move next week");
		// Item 2 of the long-press menu again starts a move, here offering Reminders as a target.
		Shadows.shadowOf(dialog()).clickOnItem(2);
		ListView lvMiddle = m_a.findViewById(R.id.fMessageList).findViewById(R.id.lvFolderList);
		waitFor("move targets", () -> lvMiddle.isShown() && row(lvMiddle, "Reminders") >= 0);
		lvMiddle.getAdapter().getView(row(lvMiddle, "Reminders"), null, lvMiddle).performClick();
		// The two positive answers accept the date picker and then the time picker as offered.
		answer(DialogInterface.BUTTON_POSITIVE);	// date
		answer(DialogInterface.BUTTON_POSITIVE);	// time
		waitFor("reminder", () -> entry("$remind$", "Office move next week") != null);
		// the picker offers now; the server gets it as its local time in seconds
		long lDiff = Long.parseLong(entry("$remind$", "Office move next week").get("remind")) - System.currentTimeMillis() / 1000;
		// The reminder must lie within one day (86400 seconds) of now. Local-time seconds differ
		// from UTC seconds by the time-zone offset, and this bound absorbs it.
		assertTrue(String.valueOf(lDiff), Math.abs(lDiff) < 86400);
		assertEquals(1, m_server.folder("$remind$").size());
		// The message has left the inbox, so it was moved, not copied.
		assertNull(entry("in", "Office move next week"));
	}

	@Test
	public void phoneLocalSearchFiltersTheListUntilEnded()
	{
		ListView lv = startWithInbox(false);
		m_a.findViewById(R.id.bttnViewTopLeftOverlay).performClick();
		AlertDialog d = dialog();
		((EditText) d.findViewById(R.id.etInput)).setText("lunch");
		((CheckBox) d.findViewById(R.id.cbInput)).setChecked(true);
		answer(DialogInterface.BUTTON_POSITIVE);
		// Only "Lunch on Friday?" matches "lunch", so it must be row 0 of a one-row list.
		waitFor("filtered", () -> lv.getAdapter().getCount() == 1 && row(lv, "Lunch on Friday?") == 0);

		// Pressing the same button again ends the search and restores all five rows.
		m_a.findViewById(R.id.bttnViewTopLeftOverlay).performClick();
		waitFor("all again", () -> lv.getAdapter().getCount() == 5);
	}

	/** The search dialog's checkbox label reads on the dialog's dark panel (#0A0A0A as drawn). */
	@Test
	public void searchDialogsCheckboxLabelReadsOnTheDialog()
	{
		startWithInbox(false);
		m_a.findViewById(R.id.bttnViewTopLeftOverlay).performClick();
		CheckBox cb = dialog().findViewById(R.id.cbInput);
		assertEquals("Local search", cb.getText().toString());
		// The contrast ratio is the lighter relative luminance over the darker, each plus 0.05.
		// The panel colour 0x0A0A0A has a luminance near 0.003, so the text needs a luminance of
		// at least about 4.5 × 0.053 - 0.05 ≈ 0.19.
		double dContrast = (Color.luminance(cb.getCurrentTextColor()) + 0.05) / (Color.luminance(0xFF0A0A0A) + 0.05);
		assertTrue(String.valueOf(dContrast), dContrast >= 4.5);
	}

	@Test
	public void tabletServerSearchShowsHitsInFoundUntilBackToTheInbox()
	{
		ListView lv = startWithInbox(true);
		topButton(m_a, "btnSearch", TABLET).performClick();
		AlertDialog d = dialog();
		((EditText) d.findViewById(R.id.etInput)).setText("report");
		// The box is off by default, so the search goes to the server.
		assertFalse(((CheckBox) d.findViewById(R.id.cbInput)).isChecked());
		answer(DialogInterface.BUTTON_POSITIVE);
		// The server's hits replace the list, leaving one row.
		waitFor("hits", () -> lv.getAdapter().getCount() == 1 && row(lv, "Quarterly report") == 0);

		topButton(m_a, "btnBack", TABLET).performClick();
		// Back leaves the hit list and returns to the five inbox rows.
		waitFor("inbox again", () -> lv.getAdapter().getCount() == 5);
		// the inbox's messages can be acted on again
		longTap(lv, "Lunch on Friday?");
		// Item 1 of the long-press menu moves the message to the recycle bin.
		Shadows.shadowOf(dialog()).clickOnItem(1);
		waitFor("deleted", () -> entry("system\\trash", "Lunch on Friday?") != null);
	}
}
