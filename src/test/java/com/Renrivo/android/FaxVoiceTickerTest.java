/*
 * Drives the fax, voice message and ticker detail screens end to end against the test server, on
 * the phone and tablet layouts. Phone tests find a row in the main list, tap it, take the intent
 * the tap started and build that activity from it. The tablet test taps rows and checks the detail
 * pane inside the same activity instead. Shared helpers then press the bottom actions: the action
 * dialog yields a composer intent, forwardToBen sends it and reads what arrives, and
 * deleteAndConfirm answers the recycle-bin question. Results are checked on the server's folders,
 * such as in and system\trash.
 */
package com.Renrivo.android;

import static org.junit.Assert.*;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.Renrivo.android.Helpers.InternalFileAccessor;
import com.Renrivo.android.MessageDialog.MessageDialogActivity;
import com.Renrivo.android.david.David;
import com.Renrivo.android.david.FaxView;
import com.Renrivo.android.david.MainView;
import com.Renrivo.android.david.NewMessageView;
import com.Renrivo.android.david.R;
import com.Renrivo.android.david.TickerView;
import com.Renrivo.android.david.VoiceView;
import com.Renrivo.android.david.globals;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

/** Jobs 11-13: fax, voice message and ticker feeds, opened from the phone's lists. */
public class FaxVoiceTickerTest extends StandinTestCase
{
	/** Taps the entry _strSubject in the phone's message list once it is shown; returns the screen it starts. */
	static Intent open(MainView _main, String _strSubject)
	{
		// The pull-to-refresh wrapper holds the real ListView, and rows are looked up and tapped
		// on that inner list.
		ListView list = ((PullToRefreshListView) _main.findViewById(R.id.lvMainViewInboxList)).getRefreshableView();
		waitFor(_strSubject, () -> row(list, _strSubject) >= 0);
		while (Shadows.shadowOf(_main).getNextStartedActivity() != null);
		tap(list, _strSubject);
		// Null when the tap started nothing, in which case callers fail on getComponent.
		return Shadows.shadowOf(_main).getNextStartedActivity();
	}

	/** Delete button, "yes" in the question: the view closes reporting the delete. */
	private static void deleteAndConfirm(Activity _a, int _nButton)
	{
		// Kept to tell the new question apart: before the click, the latest dialog may be one left
		// from an earlier step, so the wait compares identities rather than testing for non-null.
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		_a.findViewById(_nButton).performClick();
		waitFor("delete question", () -> ShadowAlertDialog.getLatestAlertDialog() != before);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor("deleted", _a::isFinishing);
		// The result intent carries the requested action as the enum's ordinal under "Action". The
		// default -1 comes back only when that extra is missing, which makes the assertion fail.
		assertEquals(globals.eRequestedActions.DELETE_MESSAGE.ordinal(), Shadows.shadowOf(_a).getResultIntent().getIntExtra("Action", -1));
	}

	/** The action dialog's row _n: the composer it opens. */
	private static Intent action(Activity _a, int _nButton, int _n)
	{
		_a.findViewById(_nButton).performClick();
		// Rows are chosen by index: in these tests, 0 yields the reply composer and 1 the forward
		// composer.
		Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(_n);
		Intent intent = Shadows.shadowOf(_a).getNextStartedActivity();
		assertEquals(NewMessageView.class.getName(), intent.getComponent().getClassName());
		return intent;
	}

	/** Sends the forward composer _intent to Ben: what reaches him. */
	private Map<String, String> forwardToBen(Intent _intent)
	{
		// Fills in only the recipient; the subject and attachments stay as the forward composer
		// prefilled them, which is what the callers assert.
		NewMessageView view = ComposeTest.compose(_intent, "ben@example.org", null, null);
		view.findViewById(R.id.bttnNewMessageViewSend).performClick();
		waitFor("sent", view::isFinishing);
		// Takes the first entry of the server's in folder, where the mail sent to Ben is expected;
		// callers read its subject and attachments keys.
		return m_server.folder("in").get(0);
	}

	private static String page(WebView _wv)
	{
		// Yields an empty string before any loadDataWithBaseURL call, so contains checks stay
		// false while the page is still loading instead of failing on null.
		return Shadows.shadowOf(_wv).getLastLoadDataWithBaseURL() == null ? "" : Shadows.shadowOf(_wv).getLastLoadDataWithBaseURL().data;
	}

	@Test
	public void faxShowsPagesZoomsRepliesAndDeletes()
	{
		MainView main = (MainView) startMainScreen(false);
		Intent intent = open(main, "Fax from +49 30 1234567");
		assertEquals(FaxView.class.getName(), intent.getComponent().getClassName());
		FaxView fax = Robolectric.buildActivity(FaxView.class, intent).setup().get();
		WebView wv = fax.findViewById(R.id.wvFaxViewBody);
		View next = fax.findViewById(R.id.bttnFaxViewTopRightNext), previous = fax.findViewById(R.id.bttnFaxViewTopRightPrevious);
		// Pages are told apart by the _1.gif or _2.gif suffix in the generated HTML. On the first
		// of two pages only Next is enabled, and on the second Next is disabled.
		waitFor("page 1", () -> page(wv).contains("_1.gif"));
		assertTrue(next.isEnabled());
		assertFalse(previous.isEnabled());
		next.performClick();
		waitFor("page 2", () -> page(wv).contains("_2.gif"));
		assertFalse(next.isEnabled());
		previous.performClick();
		// Going back needs no wait, because the test expects page 1 to be reloaded at once.
		assertTrue(page(wv).contains("_1.gif"));
		// Zooming out hides the normal top bar and shows the compact zoomed button set; zooming in
		// restores the bar.
		fax.findViewById(R.id.bttnZoomOut).performClick();
		assertEquals(View.GONE, fax.findViewById(R.id.rlViewTopBar).getVisibility());
		assertEquals(View.VISIBLE, fax.findViewById(R.id.llTopRightButtonsZoomed).getVisibility());
		fax.findViewById(R.id.bttnZoomIn).performClick();
		assertEquals(View.VISIBLE, fax.findViewById(R.id.rlViewTopBar).getVisibility());

		Intent reply = action(fax, R.id.bttnFaxViewBottomActions, 0);
		assertEquals(globals.eRequestedActions.REPLY_TO_MESSAGE.ordinal(), reply.getIntExtra("Action", -1));
		Map<String, String> forwarded = forwardToBen(action(fax, R.id.bttnFaxViewBottomActions, 1));
		// The forward keeps the fax pages as attachments in page order, joined with commas, and
		// prefixes the subject with "Fw: ".
		assertEquals("Fw: Fax from +49 30 1234567|page1.gif,page2.gif", forwarded.get("subject") + "|" + forwarded.get("attachments"));
		deleteAndConfirm(fax, R.id.bttnFaxViewBottomDelete);
		// The deleted fax ends up as the first entry of the server's system\trash folder.
		assertEquals("Fax from +49 30 1234567", m_server.folder("system\\trash").get(0).get("subject"));
	}

	/**
	 * The top bar of a drawn screen: the views _nLeft and _nRight side by side, and between them
	 * the title (the full or the cut one, whichever shows) reading _strTitle whole.
	 */
	static void assertTitleBetween(Activity _a, int _nLeft, int _nRight, String _strTitle)
	{
		View left = _a.findViewById(_nLeft), right = _a.findViewById(_nRight);
		assertTrue(left.isShown() && right.isShown());
		// The message shows both edges when the two side views overlap.
		assertTrue(left.getRight() + " > " + right.getLeft(), left.getRight() <= right.getLeft());
		TextView full = _a.findViewById(R.id.ttvViewTitleFull), cut = _a.findViewById(R.id.ttvViewTitleCut);
		// Only one of the two title views is visible at a time, and whichever is shown is the one
		// checked.
		TextView title = full.getVisibility() == View.VISIBLE ? full : cut;
		assertTrue(title.isShown());
		assertEquals(_strTitle, title.getText().toString());
		assertWhole(title);
		// where the line is drawn in the bar: centred in the title's view
		float fLine = title.getLayout().getLineWidth(0);
		// The text is centred in the content area, so its left edge is the view's left, plus the
		// left compound padding, plus half the unused content width. For example, left 100,
		// paddings 8 and 8, width 200 and a line of 120 give (200 - 16 - 120) / 2 = 32. The text
		// then spans 140 to 260 and must lie inside the gap between the two side views.
		float fTextLeft = title.getLeft() + title.getCompoundPaddingLeft() + (title.getWidth() - title.getCompoundPaddingLeft() - title.getCompoundPaddingRight() - fLine) / 2;
		float fTextRight = fTextLeft + fLine;
		assertTrue(fTextLeft + "-" + fTextRight + " not in " + left.getRight() + "-" + right.getLeft(), left.getRight() <= fTextLeft && fTextRight <= right.getLeft());
	}

	/** A fax of two pages shows Back, the sender as title and the page buttons side by side. */
	@Test
	@Config(qualifiers = "w360dp-h640dp-hdpi")
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void faxTopBarShowsBackTheSenderAndThePageButtons()
	{
		MainView main = (MainView) startMainScreen(false);
		FaxView fax = Robolectric.buildActivity(FaxView.class, open(main, "Fax from +49 30 1234567")).setup().get();
		// Both the page buttons and the first page are awaited before drawing, so the measured
		// layout includes the buttons at their final width.
		waitFor("page buttons", () -> fax.findViewById(R.id.llTopRightButtons).getVisibility() == View.VISIBLE);
		waitFor("page 1", () -> page(fax.findViewById(R.id.wvFaxViewBody)).contains("_1.gif"));
		drawOnce(fax);
		// The title is the sender's number without spaces, not the subject shown in the list.
		assertTitleBetween(fax, R.id.bttnViewTopLeftOverlay, R.id.llTopRightButtons, "+49301234567");
		assertWhole(fax.findViewById(R.id.bttnViewTopLeftOverlay));
		View buttons = fax.findViewById(R.id.llTopRightButtons);
		// The button group is exactly as wide as its two buttons, so no spacing sits between or
		// around them.
		assertEquals(buttons.getWidth(), fax.findViewById(R.id.bttnFaxViewTopRightPrevious).getWidth() + fax.findViewById(R.id.bttnFaxViewTopRightNext).getWidth());
		assertTrue(buttons.getRight() <= fax.findViewById(R.id.bttnZoomOut).getLeft());
	}

	@Test
	public void voiceMessageLoadsPlaysStopsForwardsAndDeletes() throws Exception
	{
		// Every data source reports a 5000 ms duration with no preparation delay, so the shadowed
		// player can prepare and play the downloaded audio.
		ShadowMediaPlayer.setMediaInfoProvider(_ds -> new ShadowMediaPlayer.MediaInfo(5000, 0));
		MainView main = (MainView) startMainScreen(false);
		Intent intent = open(main, "Voice message from +49 40 7654321");
		assertEquals(VoiceView.class.getName(), intent.getComponent().getClassName());
		VoiceView voice = Robolectric.buildActivity(VoiceView.class, intent).setup().get();
		View play = voice.findViewById(R.id.bttnVoiceViewPlay), stop = voice.findViewById(R.id.bttnVoiceViewStop);
		waitFor("audio", () -> play.getVisibility() == View.VISIBLE);
		// The downloaded audio is saved in the app's files directory under the David_file_Voice_
		// prefix, and exactly one such file must exist.
		File[] faAudio = new File(InternalFileAccessor.getFilesPath()).listFiles((_d, _n) -> _n.startsWith("David_file_Voice_"));
		assertEquals(1, faAudio.length);
		// The first four bytes "RIFF" mark a RIFF container such as WAV, showing that the saved
		// file holds the audio bytes.
		assertEquals("RIFF", new String(Files.readAllBytes(faAudio[0].toPath()), 0, 4, "US-ASCII"));
		// Stop is enabled only while playing: it is disabled before Play, enabled after it, and
		// disabled again after Stop.
		assertFalse(stop.isEnabled());
		play.performClick();
		waitFor("playing", stop::isEnabled);
		stop.performClick();
		waitFor("stopped", () -> !stop.isEnabled());

		Intent forward = action(voice, R.id.bttnVoiceViewBottomActions, 1);
		assertEquals(globals.eRequestedActions.FORWARD_MESSAGE.ordinal(), forward.getIntExtra("Action", -1));
		Map<String, String> forwarded = forwardToBen(forward);
		// The forwarded voice message carries one .wav attachment named after the caller's number
		// without spaces.
		assertEquals("Fw: Voice message from +49 40 7654321|call-from-+49407654321.wav", forwarded.get("subject") + "|" + forwarded.get("attachments"));
		deleteAndConfirm(voice, R.id.bttnVoiceViewBottomDelete);
		assertEquals("Voice message from +49 40 7654321", m_server.folder("system\\trash").get(0).get("subject"));
	}

	@Test
	public void tickerShowsFeedEntryAndItsOriginal()
	{
		MainView main = (MainView) startMainScreen(false);
		// Switches the main list to the ticker feed, so open finds the entry in the same list
		// view.
		main.findViewById(R.id.bttnMainBottomTicker).performClick();
		Intent intent = open(main, "Rain expected this weekend");
		assertEquals(TickerView.class.getName(), intent.getComponent().getClassName());
		TickerView ticker = Robolectric.buildActivity(TickerView.class, intent).setup().get();
		WebView wv = ticker.findViewById(R.id.wvTickerViewBody);
		waitFor("entry", () -> page(wv).contains("Showers are expected from Saturday morning."));
		ticker.findViewById(R.id.bttnShowOriginal).performClick();
		// The feed entry is read from the server's system\feeds folder, so the expected link comes
		// from the data rather than from a literal.
		Map<String, String> entry = m_server.folder("system\\feeds").get(0);
		assertEquals("Rain expected this weekend", entry.get("subject"));
		assertEquals(entry.get("feedUrl"), Shadows.shadowOf(wv).getLastLoadedUrl());
	}

	@Test
	public void faxNoLongerInTheDatabaseIsReportedAndClosed()
	{
		// 999 is an SR position that no entry in "in" has, so the screen cannot find its message.
		Intent intent = new Intent(David.m_theApplicationContext, FaxView.class).putExtra("CurrentMessageSRPos", 999).putExtra("INTENT_EXTRA_NAME_FROM_PATH", "in");
		FaxView fax = Robolectric.buildActivity(FaxView.class, intent).setup().get();
		assertTrue(fax.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, Shadows.shadowOf(fax).getResultCode());
		// A one-element array lets the lambda store the intent it found.
		Intent[] message = { null };
		waitFor("message", () -> (message[0] = Shadows.shadowOf(fax).getNextStartedActivity()) != null);
		assertEquals(MessageDialogActivity.class.getName(), message[0].getComponent().getClassName());
		// Finding no message, the screen finishes as cancelled and starts the message dialog with
		// this text.
		assertEquals("The selected message is not in the database anymore. Please refresh the list of messages.", message[0].getStringExtra("STR_INTENT_EXTRA_MESSAGE"));
	}

	@Test
	public void tabletShowsFaxVoiceMessageAndFeedEntryBesideTheList()
	{
		ShadowMediaPlayer.setMediaInfoProvider(_ds -> new ShadowMediaPlayer.MediaInfo(5000, 0));
		Activity tablet = startMainScreen(true);
		// On the tablet, details appear in the rlDetails pane of the same activity, so nothing is
		// read from getNextStartedActivity.
		ListView list = ((PullToRefreshListView) tablet.findViewById(R.id.lvMessageList)).getRefreshableView();
		waitFor("inbox", () -> row(list, "Fax from +49 30 1234567") >= 0);
		tap(list, "Fax from +49 30 1234567");
		// The fax views exist only once the fax pane is shown, so findViewById is checked for null
		// before use.
		waitFor("fax", () -> tablet.findViewById(R.id.wvFaxViewBody) != null && page(tablet.findViewById(R.id.wvFaxViewBody)).contains("_1.gif"));
		tablet.findViewById(R.id.bttnFaxViewTopRightNext).performClick();
		waitFor("page 2", () -> page(tablet.findViewById(R.id.wvFaxViewBody)).contains("_2.gif"));
		// The tablet fax screen has its own delete button, and its question is found by its text.
		tablet.findViewById(R.id.bttnFaxViewDelete).performClick();
		EmailTest.alert("Would you like to move this message to the recycle bin?").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Confirming the delete closes the detail pane.
		waitFor("fax pane closed", () -> !tablet.findViewById(R.id.rlDetails).isShown());
		assertEquals("Fax from +49 30 1234567", m_server.folder("system\\trash").get(0).get("subject"));
		tap(list, "Voice message from +49 40 7654321");
		waitFor("voice", () -> tablet.findViewById(R.id.bttnVoiceViewPlay) != null && tablet.findViewById(R.id.bttnVoiceViewPlay).getVisibility() == View.VISIBLE);
		View stop = tablet.findViewById(R.id.bttnVoiceViewStop);
		tablet.findViewById(R.id.bttnVoiceViewPlay).performClick();
		waitFor("playing", stop::isEnabled);

		// Personal > System > Feeds, as the folder panes lead there
		ListView lvLeft = tablet.findViewById(R.id.lvFolderList), lvMiddle = tablet.findViewById(R.id.fMessageList).findViewById(R.id.lvFolderList);
		// The arrow overlay opens a folder's sub-folders rather than its messages. It is clicked
		// on a row view built by the adapter for that position.
		lvLeft.getAdapter().getView(row(lvLeft, "Personal"), null, lvLeft).findViewById(R.id.bttnFolderRowRightArrowOverlay).performClick();
		waitFor("sub-folders", () -> row(lvMiddle, "System") >= 0);
		lvMiddle.getAdapter().getView(row(lvMiddle, "System"), null, lvMiddle).findViewById(R.id.bttnFolderRowRightArrowOverlay).performClick();
		// Feeds is awaited below System, which shows that System was expanded in the middle pane.
		waitFor("feeds folder", () -> row(lvMiddle, "Feeds") > row(lvMiddle, "System"));
		// Clicking the row itself, not its arrow, opens the folder's messages in the message list.
		lvMiddle.getAdapter().getView(row(lvMiddle, "Feeds"), null, lvMiddle).performClick();
		waitFor("feeds", () -> list.isShown() && row(list, "Rain expected this weekend") >= 0);
		tap(list, "Rain expected this weekend");
		waitFor("entry", () -> tablet.findViewById(R.id.wvTickerViewBody) != null && page(tablet.findViewById(R.id.wvTickerViewBody)).contains("Showers are expected"));
		tablet.findViewById(R.id.bttnShowOriginal).performClick();
		// Show original loads the feed's link into the body web view.
		assertEquals("http://news.example.com/rss", Shadows.shadowOf((WebView) tablet.findViewById(R.id.wvTickerViewBody)).getLastLoadedUrl());
	}
}
