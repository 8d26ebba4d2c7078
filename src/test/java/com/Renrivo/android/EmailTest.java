/*
 * Drives the mail reader: each test opens an inbox mail from the phone list, or beside the list on
 * the tablet, and waits for its HTML body and attachment list. The tests then check the details
 * panel, opening, sharing and saving attachments, the reply, forward and new intents, deleting to
 * the trash and moving to reminders, all against the test server's folders. A last test renders
 * the screen's image buttons and measures their colour contrast. The static helpers body, alert
 * and choose are shared with ComposeTest.
 */
package com.Renrivo.android;

import static org.junit.Assert.*;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Environment;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.Renrivo.android.david.EmailView;
import com.Renrivo.android.david.MainView;
import com.Renrivo.android.david.NewMessageView;
import com.Renrivo.android.david.R;
import com.Renrivo.android.david.SaveAttachmentView;
import com.Renrivo.android.david.ShowAttachmentView;
import com.Renrivo.android.david.globals.eRequestedActions;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class EmailTest extends StandinTestCase
{
	/** Taps the row of the phone's inbox that shows _strSubject; returns the screen it starts. */
	private Intent tapRow(String _strSubject)
	{
		// Each call starts a fresh phone main screen. The inbox fills later, so the row is looked
		// up again after the wait. The row view comes from the adapter, the way the list's own
		// click would pass it.
		MainView main = (MainView) startMainScreen(false);
		ListView list = ((PullToRefreshListView) main.findViewById(R.id.lvMainViewInboxList)).getRefreshableView();
		waitFor("inbox", () -> row(list, _strSubject) >= 0);
		int n = row(list, _strSubject);
		list.performItemClick(list.getAdapter().getView(n, null, list), n, list.getAdapter().getItemId(n));
		return Shadows.shadowOf(main).getNextStartedActivity();
	}

	/** Opens a mail of the inbox from the list and waits for its body. */
	private EmailView openMail(String _strSubject)
	{
		// The body counts as loaded once loadDataWithBaseURL has been called with non-empty data.
		EmailView view = Robolectric.buildActivity(EmailView.class, tapRow(_strSubject)).setup().get();
		WebView wv = view.findViewById(R.id.wvEmailViewBody1);
		waitFor("body", () -> body(wv).length() > 0);
		// the host renders nothing: the page is done once loaded
		Shadows.shadowOf(wv).getWebViewClient().onPageFinished(wv, null);
		// Waits until the reader reports its attachment list ready, so the attachment button has
		// entries to show.
		waitFor("attachment list", view::getCallbackAttachmentListStatus);
		return view;
	}

	static String body(WebView _wv)
	{
		// Returns the data of the last loadDataWithBaseURL call, or an empty string before any
		// call, so waits can poll it without a null check.
		return Shadows.shadowOf(_wv).getLastLoadDataWithBaseURL() == null ? "" : Shadows.shadowOf(_wv).getLastLoadDataWithBaseURL().data;
	}

	/** The alert dialog with this message, once shown. */
	static AlertDialog alert(String _strMessage)
	{
		// Polls until the latest alert shows exactly this message. String.valueOf turns a null
		// message into the text null, so equals simply fails instead of throwing.
		waitFor(_strMessage, () -> ShadowAlertDialog.getLatestAlertDialog() != null
			&& _strMessage.equals(String.valueOf(Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** Chooses an item of the dialog shown last. */
	static void choose(int _nItem)
	{
		// Always clicks in the latest dialog, so calls in sequence work only if each click opens
		// the next list dialog.
		Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(_nItem);
	}

	/** Opens the attachment list, picks a file and an action (0 open, 1 share, 2 save). */
	static Intent attachmentAction(EmailView _view, int _nFile, int _nAction)
	{
		// The first choose picks the file by its list position and the second picks the action in
		// the following dialog, e.g. 1, 2 saves the second attachment.
		_view.findViewById(R.id.bttnEmailViewBottomAttachments).performClick();
		choose(_nFile);
		choose(_nAction);
		waitFor("started screen", () -> Shadows.shadowOf(_view).peekNextStartedActivity() != null);
		return Shadows.shadowOf(_view).getNextStartedActivity();
	}

	@Test
	public void readMailShowsBodyDetailsAndAttachments()
	{
		EmailView view = openMail("Quarterly report");
		assertTrue(body((WebView) view.findViewById(R.id.wvEmailViewBody1)).contains("the <b>quarterly report</b> is attached"));
		assertEquals("Ben Cole", ((TextView) view.findViewById(R.id.ttvViewTitle)).getText().toString());
		assertEquals("Quarterly report", ((TextView) view.findViewById(R.id.tvEmailViewSubject)).getText().toString());
		view.findViewById(R.id.bttnEmailViewDetails).performClick();
		assertEquals(View.VISIBLE, view.findViewById(R.id.rlEmailViewDetails).getVisibility());
		assertEquals("anna@example.org", ((EditText) view.findViewById(R.id.etEmailViewTo)).getText().toString());
		view.findViewById(R.id.bttnEmailViewBottomAttachments).performClick();
		AlertDialog list = ShadowAlertDialog.getLatestAlertDialog();
		// Attachments are listed in mail order, the same order the forward test expects on the
		// server.
		assertEquals("report.txt", list.getListView().getAdapter().getItem(0));
		assertEquals("chart.gif", list.getListView().getAdapter().getItem(1));
		// Dismissed so that attachmentAction's click opens a fresh list, which then becomes the
		// latest dialog.
		list.dismiss();
		// open: the text file is shown
		ShowAttachmentView show = Robolectric.buildActivity(ShowAttachmentView.class, attachmentAction(view, 0, 0)).setup().get();
		TextView text = show.findViewById(R.id.tvShowAttachmentViewBody);
		waitFor("attachment text", () -> text.getText().toString().equals("Revenue Q1: 120"));
		// save: the picture lands on the card under its name
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		SaveAttachmentView saver = Robolectric.buildActivity(SaveAttachmentView.class, attachmentAction(view, 1, 2)).setup().get();
		saver.findViewById(R.id.bttnSaveAttachmentViewSave).performClick();
		waitFor("saved", () -> saver.isFinishing());
		assertEquals(35, new File(Environment.getExternalStorageDirectory(), "chart.gif").length());
		// share: a chooser for the downloaded picture
		Intent share = attachmentAction(view, 1, 1).getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals("image/gif", share.getType());
		assertTrue(new File(((android.net.Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getPath()).exists());
	}

	@Test
	public void replyForwardAndNewOpenTheComposer()
	{
		EmailView view = openMail("Quarterly report");
		// The reader's own intent holds the mail's position, which reply and forward must pass on
		// unchanged.
		int nSRPos = view.getIntent().getIntExtra("CurrentMessageSRPos", -1);
		int[] naActions = { eRequestedActions.REPLY_TO_MESSAGE.ordinal(), eRequestedActions.FORWARD_MESSAGE.ordinal() };
		for (int i = 0; i < naActions.length; i++)
		{
			// Item 0 of the actions menu is reply and item 1 is forward, matching naActions by
			// index.
			view.findViewById(R.id.bttnEmailViewBottomActions).performClick();
			choose(i);
			Intent intent = Shadows.shadowOf(view).getNextStartedActivity();
			assertEquals(NewMessageView.class.getName(), intent.getComponent().getClassName());
			assertEquals(naActions[i], intent.getIntExtra("Action", -1));
			assertEquals(nSRPos, intent.getIntExtra("CurrentMessageSRPos", -1));
		}
		view.findViewById(R.id.bttnEmailViewBottomNew).performClick();
		assertEquals(eRequestedActions.NEW_EMAIL.ordinal(), Shadows.shadowOf(view).getNextStartedActivity().getIntExtra("Action", -1));
	}

	@Test
	public void deleteMovesToTheTrash()
	{
		EmailView view = openMail("Lunch on Friday?");
		view.findViewById(R.id.bttnEmailViewBottomDelete).performClick();
		alert("Would you like to move this message to the recycle bin?").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor("deleted", () -> view.isFinishing());
		// The deleted mail is entry 0 of system\\trash, and the inbox count of doctype 2 mails is
		// checked after the move.
		assertEquals("Lunch on Friday?", m_server.folder("system\\trash").get(0).get("subject"));
		assertEquals(2, m_server.folder("in").stream().filter(m -> m.get("doctype").equals("2")).count());
		assertEquals(Activity.RESULT_OK, Shadows.shadowOf(view).getResultCode());
		// The result intent tells the caller which action closed the reader, here DELETE_MESSAGE.
		assertEquals(eRequestedActions.DELETE_MESSAGE.ordinal(), Shadows.shadowOf(view).getResultIntent().getIntExtra("Action", -1));
	}

	@Test
	public void moveToRemindersAsksForTheTime()
	{
		// the button needs server 820 as known from an earlier login
		m_account.VIntern = standin.PdaHandler.SERVER_VERSION;
		// Saved before openMail, so the stored account already carries the version when the reader
		// starts.
		m_account.saveSettings();
		EmailView view = openMail("Lunch on Friday?");
		view.findViewById(R.id.bttnMoveToReminder).performClick();
		// date, then time
		for (int i = 0; i < 2; i++)
		{
			Dialog picker = ShadowDialog.getLatestDialog();
			((AlertDialog) picker).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			// Each pass confirms the latest picker, then waits until a new dialog replaces it or,
			// after the last one, the reader finishes.
			waitFor("next picker", () -> ShadowDialog.getLatestDialog() != picker || view.isFinishing());
		}
		waitFor("moved", () -> view.isFinishing());
		// The moved mail appears as entry 0 of the server's $remind$ folder.
		assertEquals("Lunch on Friday?", m_server.folder("$remind$").get(0).get("subject"));
		assertEquals(eRequestedActions.MOVE_MESSAGE.ordinal(), Shadows.shadowOf(view).getResultIntent().getIntExtra("Action", -1));
	}

	@Test
	public void tabletShowsTheMailBesideTheList()
	{
		android.app.Activity tablet = startMainScreen(true);
		ListView list = ((PullToRefreshListView) tablet.findViewById(R.id.lvMessageList)).getRefreshableView();
		waitFor("inbox", () -> row(list, "Quarterly report") >= 0);
		int n = row(list, "Quarterly report");
		list.performItemClick(list.getAdapter().getView(n, null, list), n, n);
		// The tablet builds the mail view inside the main screen, so the body view may not exist
		// yet; the wait checks for it before reading.
		waitFor("mail", () -> tablet.findViewById(R.id.wvEmailViewBody) != null && body(tablet.findViewById(R.id.wvEmailViewBody)).contains("quarterly report"));
		assertEquals("Quarterly report", ((TextView) tablet.findViewById(R.id.tvEmailViewSubject)).getText().toString());
		assertEquals("Ben Cole", ((EditText) tablet.findViewById(R.id.etEmailViewFrom)).getText().toString());
		WebView wv = tablet.findViewById(R.id.wvEmailViewBody);
		// The page finish is fired by hand, as in openMail, before the delete button is used.
		Shadows.shadowOf(wv).getWebViewClient().onPageFinished(wv, null);
		tablet.findViewById(R.id.bttnEmailViewBottomDelete).performClick();
		alert("Would you like to move this message to the recycle bin?").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// No activity finishes on the tablet, so the wait watches the trash folder instead.
		waitFor("deleted", () -> !m_server.folder("system\\trash").isEmpty());
		assertEquals("Quarterly report", m_server.folder("system\\trash").get(0).get("subject"));
	}

	/** Each image button of the mail screen shows a word on its shape: a colour at contrast 4.5:1 or more to the shape's. */
	@Test
	@Config(qualifiers = "w360dp-h640dp-hdpi")
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void imageButtonsShowAWordOnTheirShape()
	{
		m_account.VIntern = standin.PdaHandler.SERVER_VERSION;
		m_account.saveSettings();
		EmailView view = openMail("Quarterly report");
		waitFor("attachment list", () -> view.getCallbackAttachmentListStatus());
		// The screen is drawn once first, so each button has the width and height the bitmap below
		// is made from.
		drawOnce(view);
		for (int nId : new int[] { R.id.bttnZoomOut, R.id.bttnEmailViewBottomAttachments, R.id.bttnEmailViewBottomDelete, R.id.bttnMoveToReminder, R.id.bttnEmailViewBottomActions, R.id.bttnEmailViewBottomNew })
		{
			ImageButton button = view.findViewById(nId);
			String strName = view.getResources().getResourceEntryName(nId);
			assertTrue(strName, button.isShown());
			// the button's image as the button draws it
			Bitmap bm = Bitmap.createBitmap(button.getWidth(), button.getHeight(), Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bm);
			canvas.translate(button.getPaddingLeft(), button.getPaddingTop());
			canvas.concat(button.getImageMatrix());
			button.getDrawable().draw(canvas);
			// the shape's colour is its most frequent opaque one, the word's the opaque one of most contrast to it
			Map<Integer, Integer> mapCount = new HashMap<>();
			// Counts fully opaque pixels by colour; anti-aliased edges with partial alpha are
			// skipped.
			for (int x = 0; x < bm.getWidth(); x++)
				for (int y = 0; y < bm.getHeight(); y++)
					if (Color.alpha(bm.getPixel(x, y)) == 255)
						mapCount.merge(bm.getPixel(x, y), 1, Integer::sum);
			// The most frequent opaque colour is taken as the shape; get throws if the image has
			// no opaque pixel.
			int nShape = mapCount.entrySet().stream().max(Map.Entry.comparingByValue()).get().getKey();
			// Contrast ratio (lighter + 0.05) / (darker + 0.05) over relative luminance, maximised
			// over every opaque colour against the shape. For example, white on black gives 1.05 /
			// 0.05 = 21, and the shape against itself gives 1.
			double dContrast = mapCount.keySet().stream().mapToDouble(n -> (Math.max(Color.luminance(n), Color.luminance(nShape)) + 0.05)
				/ (Math.min(Color.luminance(n), Color.luminance(nShape)) + 0.05)).max().getAsDouble();
			assertTrue(strName + ": " + dContrast, dContrast >= 4.5);
		}
	}
}
