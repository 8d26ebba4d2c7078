/*
 * Drives the message composer end to end under Robolectric: each test starts NewMessageView from
 * an intent built by the main screen, by an inbox mail or by the test itself, fills the fields,
 * taps send and checks what the test server keeps in its out folder. newItem lazily starts one
 * phone main screen per test, with camera and mounted card, and later calls reuse it. compose,
 * send and fromMail are the shared steps, and scan walks the camera-or-gallery dialog loop for
 * both the phone and the tablet. The error tests check that refused input or a refused login
 * leaves the out folder as it was.
 */
package com.Renrivo.android;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.Renrivo.android.Helpers.ButtonProperties;
import com.Renrivo.android.Helpers.SlidingDrawerManager.eNewMessageTypes;
import com.Renrivo.android.david.David;
import com.Renrivo.android.david.MainView;
import com.Renrivo.android.david.NewMessageView;
import com.Renrivo.android.david.R;
import com.Renrivo.android.david.globals.eRequestedActions;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ComposeTest extends StandinTestCase
{
	/**
	 * Every picture file the tests write holds these bytes, so each attachment and camera result
	 * is a real, readable file.
	 */
	static final byte[] GIF = Base64.decode("R0lGODlhAQABAIAAAP///wAAACwAAAAAAQABAAACAkQBADs=", Base64.DEFAULT);

	/**
	 * Null until the first newItem call of a test. Later calls in that test reuse it, so the
	 * camera and gallery results in photoMailFromCameraAndGallery reach the same activity that
	 * started the capture.
	 */
	private MainView m_main;

	/** Taps an entry of the phone's new-item drawer (with camera and card); returns what it starts. */
	private Intent newItem(eNewMessageTypes _eType)
	{
		// Camera and card are set up before the first start, so the screen is created with both
		// present; later calls skip this block and reuse m_main.
		if (m_main == null)
		{
			Shadows.shadowOf(David.m_theApplicationContext.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
			ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
			m_main = (MainView) startMainScreen(false);
		}
		// Drawer entries are found by their eNewMessageTypes tag anywhere in the window's view
		// tree. getNextStartedActivity then takes the intent that the click started, or null if it
		// started none.
		m_main.getWindow().getDecorView().findViewWithTag(_eType).performClick();
		return Shadows.shadowOf(m_main).getNextStartedActivity();
	}

	/** The composer started with _intent, its fields filled (null leaves a field as it is). */
	static NewMessageView compose(Intent _intent, String _strTo, String _strSubject, String _strBody)
	{
		// setup() runs create, start and resume, so the composer has already applied the intent's
		// Action before any field is overwritten. For a reply, To and Subject are already filled,
		// and passing null keeps them.
		NewMessageView view = Robolectric.buildActivity(NewMessageView.class, _intent).setup().get();
		if (_strTo != null)
			((EditText) view.findViewById(R.id.etNewMessageViewTo)).setText(_strTo);
		if (_strSubject != null)
			((EditText) view.findViewById(R.id.etNewMessageViewSubject)).setText(_strSubject);
		if (_strBody != null)
			((EditText) view.findViewById(R.id.etNewMessageViewBody)).setText(_strBody);
		return view;
	}

	/** Sends; returns what the server keeps in "out" for it. */
	private Map<String, String> send(NewMessageView _view)
	{
		// The send completes after the click, so waitFor polls isFinishing. Only a finished
		// composer with RESULT_OK counts, and the message is then read as entry 0 of the server's
		// out folder.
		_view.findViewById(R.id.bttnNewMessageViewSend).performClick();
		waitFor("sent", () -> _view.isFinishing());
		assertEquals(Activity.RESULT_OK, Shadows.shadowOf(_view).getResultCode());
		return m_server.folder("out").get(0);
	}

	/** Intent for an inbox mail as EmailView builds it. */
	private Intent fromMail(eRequestedActions _eAction, String _strSubject)
	{
		// Loads the inbox, then takes the srpos of the first server mail whose subject matches;
		// getAsInt throws if there is none. The intent carries the action ordinal, that position
		// and the source folder in, the same extras the reader passes.
		loadFolder("in");
		int nSRPos = m_server.folder("in").stream().filter(m -> _strSubject.equals(m.get("subject"))).mapToInt(m -> Integer.parseInt(m.get("srpos"))).findFirst().getAsInt();
		return new Intent().setClassName(David.m_theApplicationContext, NewMessageView.class.getName()).putExtra("Action", _eAction.ordinal())
			.putExtra("CurrentMessageSRPos", nSRPos).putExtra("INTENT_EXTRA_NAME_FROM_PATH", "in");
	}

	static File image(String _strName) throws IOException
	{
		// Writes GIF into the app cache folder, replacing any earlier file of that name. The name
		// becomes the attachment name the server reports, e.g. photo.gif.
		File file = new File(David.m_theApplicationContext.getCacheDir(), _strName);
		try (FileOutputStream fos = new FileOutputStream(file))
		{
			fos.write(GIF);
		}
		return file;
	}

	static String text(Activity _a, int _nId)
	{
		// Works for any TextView subclass, so it reads EditText fields and button labels alike,
		// e.g. the priority button.
		return ((TextView) _a.findViewById(_nId)).getText().toString();
	}

	@Test
	public void newMailWithCcPriorityAndImageReachesTheServer() throws IOException
	{
		Intent intent = newItem(eNewMessageTypes.eMail);
		// The drawer's mail entry must ask for NEW_EMAIL; the rest of the test checks that cc,
		// priority, a body line break and an attachment reach the server.
		assertEquals(eRequestedActions.NEW_EMAIL.ordinal(), intent.getIntExtra("Action", -1));
		NewMessageView view = compose(intent, "ben@example.org", "Budget", "Numbers\nfollow");
		((EditText) view.findViewById(R.id.etNewMessageViewCc)).setText("carla@example.com");
		view.findViewById(R.id.bttnPriority).performClick();
		// Item 2 of the priority list shows as High on the button and reaches the server as
		// priority 2.
		Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		assertEquals("High", text(view, R.id.bttnPriority));
		view.findViewById(R.id.bttnAddAttachment).performClick();
		Intent chooser = Shadows.shadowOf(view).getNextStartedActivity();
		Shadows.shadowOf(view).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image("photo.gif"))));
		Map<String, String> sent = send(view);
		assertEquals("Budget", sent.get("subject"));
		assertEquals("ben@example.org", sent.get("to"));
		assertEquals("carla@example.com", sent.get("cc"));
		assertEquals("2", sent.get("priority"));
		// The body goes out as HTML, so the newline in Numbers\nfollow must appear as <br>.
		assertTrue(sent.get("html"), sent.get("html").contains("Numbers<br>"));
		assertEquals("photo.gif", sent.get("attachments"));
	}

	@Test
	public void replyAndForwardQuoteTheOriginal()
	{
		// Only the body is typed here: To and Subject come from the inbox mail. The sent HTML must
		// hold the typed text, an Original Message separator and the quoted original body.
		NewMessageView reply = compose(fromMail(eRequestedActions.REPLY_TO_MESSAGE, "Quarterly report"), null, null, "Thanks, Ben");
		assertEquals("ben@example.org", text(reply, R.id.etNewMessageViewTo));
		assertEquals("Re: Quarterly report", text(reply, R.id.etNewMessageViewSubject));
		Map<String, String> sent = send(reply);
		assertEquals("Re: Quarterly report", sent.get("subject"));
		assertTrue(sent.get("html").contains("Thanks, Ben"));
		assertTrue(sent.get("html").contains("Original Message"));
		assertTrue(sent.get("html").contains("the <b>quarterly report</b> is attached"));
		// A forward prefixes Fw: and carries both attachments of the original, in their original
		// order, without the user adding any.
		NewMessageView forward = compose(fromMail(eRequestedActions.FORWARD_MESSAGE, "Quarterly report"), "carla@example.com", null, null);
		assertEquals("Fw: Quarterly report", text(forward, R.id.etNewMessageViewSubject));
		sent = send(forward);
		assertEquals("carla@example.com", sent.get("to"));
		assertEquals("report.txt,chart.gif", sent.get("attachments"));
	}

	@Test
	public void smsFaxAndTMailGoOutWithTheirDocumentType()
	{
		// Triples of drawer entry, expected title and the doctype the server stores; the loop
		// steps by three.
		Object[] oa = { eNewMessageTypes.SMS, "SMS", "7", eNewMessageTypes.Fax, "Fax", "0", eNewMessageTypes.TMail, "TMail", "3" };
		for (int i = 0; i < oa.length; i += 3)
		{
			NewMessageView view = compose(newItem((eNewMessageTypes) oa[i]), "+49301234567", "Order", "Please call back");
			assertEquals(oa[i + 1], text(view, R.id.ttvViewTitle));
			Map<String, String> sent = send(view);
			assertEquals(oa[i + 1] + "", oa[i + 2], sent.get("doctype"));
			assertEquals("+49301234567", sent.get("to"));
			// Either server field may hold the text, so both are joined before searching; a
			// missing field joins as the string null, which cannot cause a false match.
			assertTrue(sent.toString(), (sent.get("text") + sent.get("html")).contains("Please call back"));
		}
	}

	@Test
	public void photoMailFromCameraAndGallery() throws IOException
	{
		// camera: the app names the file, the camera writes it
		Intent capture = newItem(eNewMessageTypes.Photo);
		// The capture intent names the output file in EXTRA_OUTPUT. The test writes the picture
		// there itself, as a camera would, before returning RESULT_OK with no data.
		Uri uri = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		try (FileOutputStream fos = new FileOutputStream(uri.getPath()))
		{
			fos.write(GIF);
		}
		Shadows.shadowOf(m_main).receiveResult(capture, Activity.RESULT_OK, null);
		// On the camera result, the main screen starts the composer itself with NEW_PHOTO_MAIL.
		Intent intent = Shadows.shadowOf(m_main).getNextStartedActivity();
		assertEquals(eRequestedActions.NEW_PHOTO_MAIL.ordinal(), intent.getIntExtra("Action", -1));
		Map<String, String> sent = send(compose(intent, "ben@example.org", "Photo", null));
		assertEquals(new File(uri.getPath()).getName(), sent.get("attachments"));
		// The picture is embedded inline: the HTML must refer to it by the content id the main
		// screen put into the intent extra.
		assertTrue(sent.get("html"), sent.get("html").contains("<img src=\"cid:" + intent.getStringExtra("INTENT_EXTRA_PHOTO_MAIL_ATTACHMENT_CID") + "\">"));
		// gallery: a picked picture
		Intent pick = newItem(eNewMessageTypes.PhotoGaleries);
		// The gallery entry uses ACTION_PICK. Its result is a file URI whose name becomes the
		// attachment name.
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		Shadows.shadowOf(m_main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image("holiday.gif"))));
		intent = Shadows.shadowOf(m_main).getNextStartedActivity();
		assertEquals(eRequestedActions.NEW_PHOTOALBEN_MAIL.ordinal(), intent.getIntExtra("Action", -1));
		sent = send(compose(intent, "ben@example.org", "Holiday", null));
		assertEquals("holiday.gif", sent.get("attachments"));
	}

	/** The gallery: hands out a picture of the cache folder by its content:// URI, as the media provider does. */
	public static class Gallery extends ContentProvider
	{
		@Override
		public ParcelFileDescriptor openFile(Uri _uri, String _strMode) throws FileNotFoundException
		{
			return ParcelFileDescriptor.open(new File(getContext().getCacheDir(), _uri.getLastPathSegment()), ParcelFileDescriptor.MODE_READ_ONLY);
		}

		/**
		 * onCreate returning true marks the provider ready. Query, insert, delete and update do
		 * nothing and getType always reports image/gif, since the scan only reads files.
		 */
		@Override public boolean onCreate() { return true; }
		@Override public Cursor query(Uri _uri, String[] _sa, String _str, String[] _sa2, String _str2) { return null; }
		@Override public String getType(Uri _uri) { return "image/gif"; }
		@Override public Uri insert(Uri _uri, ContentValues _cv) { return null; }
		@Override public int delete(Uri _uri, String _str, String[] _sa) { return 0; }
		@Override public int update(Uri _uri, ContentValues _cv, String _str, String[] _sa) { return 0; }
	}

	/** A scan on the main screen _a: a camera page and a gallery page (content://); each page is named by the cid the HTML shows it by. */
	private void scan(Activity _a) throws IOException
	{
		Robolectric.setupContentProvider(Gallery.class, "gallery");
		Uri uriGallery = Uri.parse("content://gallery/" + image("page2.gif").getName());
		String strCameraOrGallery = "Do you want to take a new Photo or do you want to pick on from the gallery?", strAnother = "Do want to choose another Photo?";
		// Two dialogs alternate. Positive on the first picks the camera, positive on the second
		// asks for another photo, negative on the first picks the gallery, and negative on the
		// second sends.
		EmailTest.alert(strCameraOrGallery).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The camera may start only after the dialog click is handled, so the test waits for a
		// started activity before taking it.
		waitFor("camera", () -> Shadows.shadowOf(_a).peekNextStartedActivity() != null);
		Intent capture = Shadows.shadowOf(_a).getNextStartedActivity();
		Uri uri = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		try (FileOutputStream fos = new FileOutputStream(uri.getPath()))
		{
			fos.write(GIF);
		}
		Shadows.shadowOf(_a).receiveResult(capture, Activity.RESULT_OK, null);
		EmailTest.alert(strAnother).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		EmailTest.alert(strCameraOrGallery).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		waitFor("gallery", () -> Shadows.shadowOf(_a).peekNextStartedActivity() != null);
		Shadows.shadowOf(_a).receiveResult(Shadows.shadowOf(_a).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(uriGallery));
		// no further photo: send
		EmailTest.alert(strAnother).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// The scan is sent without a composer, so the wait ends when entry 0 of out has a subject
		// starting with Scan.
		waitFor("scan sent", () -> m_server.folder("out").get(0).get("subject").startsWith("Scan "));
		Map<String, String> sent = m_server.folder("out").get(0);
		assertEquals("anna@example.org", sent.get("to"));
		// Attachments follow capture order: the camera file first, then the gallery page.
		assertEquals(new File(uri.getPath()).getName() + ",page2.gif", sent.get("attachments"));
		// Collects the cid of each inline img in HTML order, joined by commas, e.g. cid:x then
		// cid:y give x,y. This must equal the server's names field, so each page is shown once
		// under its own name.
		Matcher matcher = Pattern.compile("<img src=\"cid:([^\"]*)\">").matcher(sent.get("html"));
		String strCids = "";
		while (matcher.find())
			strCids += (strCids.isEmpty() ? "" : ",") + matcher.group(1);
		assertEquals(sent.get("html"), sent.get("names"), strCids);
	}

	@Test
	public void scanGoesAsHtmlMailToOneself() throws IOException
	{
		// The phone reaches the scan through the drawer. The returned intent is unused, since the
		// scan starts with dialogs rather than a screen.
		newItem(eNewMessageTypes.Scan);
		scan(m_main);
	}

	@Test
	public void tabletScanGoesAsHtmlMailToOneself() throws IOException
	{
		// newItem serves only the phone, so the tablet test sets camera and card itself before its
		// start.
		Shadows.shadowOf(David.m_theApplicationContext.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Activity tablet = startMainScreen(true);
		View bttnNew = tablet.findViewById(R.id.bttnTop_3);
		// Top button 3 is clicked only once it is shown and its ButtonProperties tag names btnNew.
		waitFor("new", () -> bttnNew.isShown() && "btnNew".equals(((ButtonProperties) bttnNew.getTag()).getButtonName()));
		bttnNew.performClick();
		// On the tablet, the new-item entries sit in an alert dialog and are found by the same
		// eNewMessageTypes tags.
		ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView().findViewWithTag(eNewMessageTypes.Scan).performClick();
		scan(tablet);
	}

	@Test
	public void missingRecipientOrTextIsRefused()
	{
		// The out size is taken first, because refused sends must leave it unchanged.
		int nOut = m_server.folder("out").size();
		NewMessageView mail = compose(new Intent().putExtra("Action", eRequestedActions.NEW_EMAIL.ordinal()), "", "", "");
		String[] straExpected = { "Please fill in an email address.", "Please fill in a subject or a message text." };
		// The first tap, with every field blank, must complain about the address. After the
		// address is filled, the second tap must complain about subject and text, so the checks
		// run in that order.
		for (String strExpected : straExpected)
		{
			mail.findViewById(R.id.bttnNewMessageViewSend).performClick();
			EmailTest.alert(strExpected);
			((EditText) mail.findViewById(R.id.etNewMessageViewTo)).setText("ben@example.org");
		}
		// For the SMS only the empty body is refused: null leaves Subject untouched and no subject
		// message is expected.
		NewMessageView sms = compose(new Intent().putExtra("Action", eRequestedActions.NEW_SMS.ordinal()), "+4930", null, "");
		sms.findViewById(R.id.bttnNewMessageViewSend).performClick();
		EmailTest.alert("Please fill in a message text.");
		assertFalse(mail.isFinishing() || sms.isFinishing());
		assertEquals(nOut, m_server.folder("out").size());
	}

	@Test
	public void replyAllLeavesOutOwnAddresses()
	{
		// Address and display-name pairs: the first differs from the own address only in case, and
		// the third has surrounding spaces.
		String[][] straaTo = { { "Anna@Example.org", "Anna" }, { "ben@example.org", "Ben" }, { " carla@example.com ", "" } };
		// Matching own addresses ignores case, spaces are trimmed and the result joins addresses
		// with a semicolon and a space. A null own list drops nothing, and a null recipient list
		// gives an empty string.
		assertEquals("ben@example.org; carla@example.com", NewMessageView.removeOwnAddresses(new String[] { "anna@example.org" }, straaTo));
		assertEquals("Anna@Example.org; ben@example.org; carla@example.com", NewMessageView.removeOwnAddresses(null, straaTo));
		assertEquals("", NewMessageView.removeOwnAddresses(new String[] { "anna@example.org" }, null));
	}

	@Test
	public void refusedLoginIsReportedAndNothingIsSent()
	{
		NewMessageView view = compose(new Intent().putExtra("Action", eRequestedActions.NEW_EMAIL.ordinal()), "ben@example.org", "Hi", "");
		// The password changes after the composer exists, so the test relies on the send reading
		// the settings at send time.
		David.m_settings.password = "wrong";
		int nOut = m_server.folder("out").size();
		view.findViewById(R.id.bttnNewMessageViewSend).performClick();
		// The failure is reported by starting an error screen carrying the text in
		// STR_INTENT_EXTRA_MESSAGE; trim drops surrounding whitespace before the comparison.
		waitFor("error", () -> Shadows.shadowOf(view).peekNextStartedActivity() != null);
		Intent error = Shadows.shadowOf(view).getNextStartedActivity();
		assertEquals("The authentification failed. Please check your account data.", error.getStringExtra("STR_INTENT_EXTRA_MESSAGE").trim());
		assertFalse(view.isFinishing());
		// The composer stays open and the send button becomes enabled again, so the user can
		// retry.
		waitFor("send enabled again", () -> ((Button) view.findViewById(R.id.bttnNewMessageViewSend)).isEnabled());
		assertEquals(nOut, m_server.folder("out").size());
	}
}
