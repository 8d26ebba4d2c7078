/*
 * Exercises AddressView and its editor activities against the address folder of m_server.
 * openAddress loads the folder and opens one entry by its srpos, row finds a displayed row by its
 * label or value, editor builds the activity the view last started, and result returns a finished
 * editor's outcome to the activity that started it. Edits follow the same order each time: edit
 * mode, row click, editor, editor save, result, then the view's own save, after which the test
 * polls the server entry for the new value. Other tests check the links a row starts, layout at a
 * fixed screen size, the missing-entry message and new contacts.
 */
package com.Renrivo.android;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.format.Time;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.Renrivo.android.Helpers.DBOperations;
import com.Renrivo.android.Helpers.SlidingDrawerManager;
import com.Renrivo.android.Helpers.StaticMethodsLocal;
import com.Renrivo.android.basis.Message;
import com.Renrivo.android.david.AddressChangeDateView;
import com.Renrivo.android.david.AddressChangeNameCompanyView;
import com.Renrivo.android.david.AddressChangeOneItemView;
import com.Renrivo.android.david.AddressChangePostalAddressView;
import com.Renrivo.android.david.AddressChangeTypeView;
import com.Renrivo.android.david.AddressView;
import com.Renrivo.android.david.David;
import com.Renrivo.android.david.NewMessageView;
import com.Renrivo.android.david.R;
import com.Renrivo.android.david.globals;

import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

public class AddressTest extends StandinTestCase
{
	/** The server's address named _strName. */
	private Map<String, String> entry(String _strName)
	{
		// Linear search by DisplayName; returns null when no entry has that name.
		for (Map<String, String> map : m_server.folder("address"))
			if (map.get("DisplayName").equals(_strName))
				return map;
		return null;
	}

	/** AddressView as the message list opens an address of the address folder. */
	private AddressView openAddress(String _strName)
	{
		// Loading the folder first puts its entries in the local database, where the view looks up
		// the srpos it is given.
		loadFolder("address");
		Intent intent = new Intent();
		intent.putExtra("CurrentMessageSRPos", Integer.parseInt(entry(_strName).get("srpos")));
		// The action is passed as the enum's ordinal.
		intent.putExtra("Action", globals.eRequestedActions.EXISTING_ADDRESS.ordinal());
		intent.putExtra("INTENT_EXTRA_NAME_FROM_PATH", "address");
		AddressView view = Robolectric.buildActivity(AddressView.class, intent).setup().get();
		TextView tvName = view.findViewById(R.id.fftvAddressViewTopName);
		// The name is filled in after setup, so the view is returned only once it shows text.
		waitFor("address", () -> tvName.getText().length() > 0);
		return view;
	}

	/** The row whose label is _str or whose value contains it. */
	private static View row(Activity _a, String _str)
	{
		LinearLayout ll = _a.findViewById(R.id.llAddressViewValues);
		// Rows are scanned in order and the first match wins. A label must match whole, while a
		// value need only contain the text, so a row found by value may hold more, such as a full
		// postal address containing a city.
		for (int i = 0; i < ll.getChildCount(); i++)
		{
			for (int nId : new int[] { R.id.tvAddressRowName, R.id.fftvAddressRowValue, R.id.tvAddressRowValue })
			{
				TextView tv = ll.getChildAt(i).findViewById(nId);
				if (tv != null && (nId == R.id.tvAddressRowName ? tv.getText().toString().equals(_str) : tv.getText().toString().contains(_str)))
					return ll.getChildAt(i);
			}
		}
		// A missing row fails the test at lookup rather than as a null later on.
		throw new AssertionError("no row " + _str);
	}

	/** The editor the address view started, run with the intent it built. */
	private static <T extends Activity> T editor(Activity _a, Class<T> _cls)
	{
		// getNextStartedActivity removes the intent, so each call consumes one start; the editor
		// is built from that intent, which gives it the view's extras.
		Intent intent = Shadows.shadowOf(_a).getNextStartedActivity();
		assertEquals(_cls.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(_cls, intent).setup().get();
	}

	/** Hands the finished editor's result back to the address view. */
	private static void result(Activity _a, Activity _editor)
	{
		// The editor must already have finished, which its save button does, before its result
		// code and intent can be handed over.
		assertTrue(_editor.isFinishing());
		// receiveResult is given an intent naming the editor class as the request this result
		// answers.
		Shadows.shadowOf(_a).receiveResult(new Intent().setClassName(_a, _editor.getClass().getName()),
			Shadows.shadowOf(_editor).getResultCode(), Shadows.shadowOf(_editor).getResultIntent());
	}

	@Test
	public void showsTheAddressWithCallMailAndMapLinks()
	{
		AddressView view = openAddress("Carla Diaz");
		assertEquals("Carla Diaz", ((TextView) view.findViewById(R.id.fftvAddressViewTopName)).getText().toString());
		assertEquals("Diaz Consulting", ((TextView) view.findViewById(R.id.fftvAddressViewCompany)).getText().toString());

		row(view, "+49 170 5551234").performClick();
		// Each click starts one activity, which is read and removed right away, so the three
		// checks never see each other's intents.
		Intent call = Shadows.shadowOf(view).getNextStartedActivity();
		assertEquals("tel:+49 170 5551234", call.getData().toString());

		row(view, "carla@example.com").performClick();
		Intent mail = Shadows.shadowOf(view).getNextStartedActivity();
		assertEquals(NewMessageView.class.getName(), mail.getComponent().getClassName());
		assertEquals("carla@example.com", mail.getStringExtra("AddressTo"));

		row(view, "Berlin").performClick();
		Intent map = Shadows.shadowOf(view).getNextStartedActivity();
		// The map link is a geo query with the address as text rather than coordinates, hence the
		// 0,0.
		assertTrue(map.getData().toString(), map.getData().toString().startsWith("geo:0,0?q=") && map.getData().toString().contains("Main Street 5"));
	}

	/** The rows' fitted values (phone numbers, e-mail address) are whole, their views as high as their lines. */
	@Test
	@Config(qualifiers = "w360dp-h640dp-hdpi")
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void rowValuesAreShownWhole()
	{
		AddressView view = openAddress("Carla Diaz");
		// The fixed screen qualifiers and native graphics give real text measurement; the view is
		// drawn once before sizes are checked.
		drawOnce(view);
		for (String str : new String[] { "+49 30 555123", "+49 170 5551234", "carla@example.com" })
		{
			TextView tv = row(view, str).findViewById(R.id.fftvAddressRowValue);
			assertTrue(str, tv.isShown());
			assertWhole(tv);
		}
	}

	@Test
	public void addressWithoutPictureShowsTheDefaultPhoto()
	{
		AddressView view = openAddress("Ben Cole");
		// Only the placeholder image is visible.
		assertTrue(view.findViewById(R.id.ivAddressViewEmptyPicture).isShown());
		assertFalse(view.findViewById(R.id.ivAddressViewPicture).isShown());
	}

	@Test
	public void editedPhoneNumberAndTypeAreSavedOnTheServerAndDeleteMovesToTrash()
	{
		AddressView view = openAddress("Ben Cole");
		// Outside edit mode a row click starts a call or a mail, as the first test shows; in edit
		// mode it opens an editor.
		view.findViewById(R.id.bttnAddressViewBottomEdit).performClick();
		row(view, "+49 40 555987").performClick();
		AddressChangeOneItemView edit = editor(view, AddressChangeOneItemView.class);
		((EditText) edit.findViewById(R.id.etAddressViewChangeOneItemValue)).setText("+49 40 111222");
		// the number becomes the mobile one
		edit.findViewById(R.id.rlAdressViewChangeOneItemAddFields).performClick();
		AddressChangeTypeView type = editor(edit, AddressChangeTypeView.class);
		((View) type.findViewById(R.id.AddressViewTypeSelectionTopBarValues).findViewWithTag("PhoneMobile")).performClick();
		// The type editor answers the item editor, which in turn answers the view, so results
		// travel back one level at a time.
		result(edit, type);
		edit.findViewById(R.id.bttnAddressViewChangeOneItemSave).performClick();
		result(view, edit);
		view.findViewById(R.id.bttnAddressViewSave).performClick();
		waitFor("saved", () -> "+49 40 111222".equals(entry("Ben Cole").get("PhoneMobile")));
		// Changing the type moved the value to PhoneMobile and left PhoneOffice empty.
		assertNull(entry("Ben Cole").get("PhoneOffice"));

		view.findViewById(R.id.bttnAddressViewBottomDelete).performClick();
		waitFor("dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor("deleted", () -> view.isFinishing());
		// The folder held two addresses; after the delete one remains, and the deleted one is the
		// first entry in the trash folder.
		assertEquals(1, m_server.folder("address").size());
		assertEquals("Ben Cole", m_server.folder("system\\trash").get(0).get("DisplayName"));
	}

	@Test
	public void newContactIsSavedOnTheServer()
	{
		// as the new-item menu starts it
		Activity menu = Robolectric.buildActivity(Activity.class).setup().get();
		StaticMethodsLocal.startNewMessageActivity(menu, SlidingDrawerManager.eNewMessageTypes.Address, null, null);
		// The plain activity only serves as the starter; the intent it recorded then builds the
		// AddressView.
		AddressView view = Robolectric.buildActivity(AddressView.class, Shadows.shadowOf(menu).getNextStartedActivity()).setup().get();
		view.findViewById(R.id.rlAddressViewNameCompany).performClick();
		AddressChangeNameCompanyView edit = editor(view, AddressChangeNameCompanyView.class);
		((EditText) edit.findViewById(R.id.etFirstName)).setText("Dora");
		((EditText) edit.findViewById(R.id.etLastName)).setText("Evans");
		((EditText) edit.findViewById(R.id.etNickname)).setText("Dee");
		((EditText) edit.findViewById(R.id.etJobtitle)).setText("Architect");
		edit.findViewById(R.id.bttnAddressViewSave).performClick();
		result(view, edit);
		// The top line shows the first name followed by the last name.
		assertEquals("Dora Evans", ((TextView) view.findViewById(R.id.fftvAddressViewTopName)).getText().toString());
		view.findViewById(R.id.bttnAddressViewSave).performClick();
		// The two server addresses plus the new one make three.
		waitFor("saved", () -> m_server.folder("address").size() == 3);
		// The server stores the display name as last name, comma, first name.
		Map<String, String> saved = entry("Evans, Dora");
		assertEquals("Dee", saved.get("Nickname"));
		assertEquals("Architect", saved.get("JobTitle"));
	}

	@Test
	public void addressGoneFromTheServerIsReportedAndTheViewCloses()
	{
		loadFolder("address");
		// the list still holds an entry the server no longer has
		DBOperations db = new DBOperations();
		db.openDb();
		Message message = db.getMessageFromDb(Integer.parseInt(m_server.folder("address").get(0).get("srpos")), "address", m_account.ID).getObject();
		// The local copy now sits under position 999, and the view is opened with that position.
		message.tMinSRValues.SRPos = 999;
		db.storeMessage(message, m_account.ID);
		Intent intent = new Intent();
		intent.putExtra("CurrentMessageSRPos", 999);
		intent.putExtra("Action", globals.eRequestedActions.EXISTING_ADDRESS.ordinal());
		intent.putExtra("INTENT_EXTRA_NAME_FROM_PATH", "address");
		AddressView view = Robolectric.buildActivity(AddressView.class, intent).setup().get();
		// The view both finishes and starts the message screen; peek leaves that intent in place
		// for the read below.
		waitFor("closed", view::isFinishing);
		waitFor("message", () -> Shadows.shadowOf(view).peekNextStartedActivity() != null);
		assertEquals("The selected address does not exist. Please refresh the address list.",
			Shadows.shadowOf(view).getNextStartedActivity().getStringExtra("STR_INTENT_EXTRA_MESSAGE"));
	}

	@Test
	public void postalAddressEditKeepsEachLineInItsField()
	{
		AddressView view = openAddress("Carla Diaz");
		view.findViewById(R.id.bttnAddressViewBottomEdit).performClick();
		row(view, "Berlin").performClick();
		AddressChangePostalAddressView edit = editor(view, AddressChangePostalAddressView.class);
		// The editor opens with each stored part in its own field, the country among them.
		assertEquals("Germany", ((EditText) edit.findViewById(R.id.etAddressViewChangeAddressCountry)).getText().toString());
		((EditText) edit.findViewById(R.id.etAddressViewChangeAddressStreet)).setText("Park Lane 9");
		((EditText) edit.findViewById(R.id.etAddressViewChangeAddressLocalCountry)).setText("Brandenburg");
		edit.findViewById(R.id.bttnAddressViewAddressItemSave).performClick();
		result(view, edit);
		view.findViewById(R.id.bttnAddressViewSave).performClick();
		waitFor("saved", () -> "Park Lane 9".equals(entry("Carla Diaz").get("Street")));
		Map<String, String> saved = entry("Carla Diaz");
		assertEquals("Germany", saved.get("Country"));
		assertEquals("Brandenburg", saved.get("State"));
		// The postcode was not touched and keeps its value.
		assertEquals("10115", saved.get("ZipCode"));
	}

	@Test
	public void birthdayFromTheDateEditorIsSavedAndShownAgain()
	{
		AddressView view = openAddress("Ben Cole");
		view.findViewById(R.id.bttnAddressViewBottomEdit).performClick();
		// Entry 5 of the add-row titles is the label of the add-date row, which row matches whole.
		row(view, David.getLangParser().getTextArray("ADDRESS_VIEW_ADD_ROW_TITLES")[5]).performClick();
		AddressChangeDateView edit = editor(view, AddressChangeDateView.class);
		Time time = new Time();
		// Time.set takes the day, a zero-based month and the year, so month 4 is shown as 05.
		time.set(17, 4, 1980);
		// The picker callback is called directly instead of going through the dialog.
		edit.callbackDateTimePicker(time, false, 0);
		edit.findViewById(R.id.bttnChangeDateTimeSave).performClick();
		result(view, edit);
		view.findViewById(R.id.bttnAddressViewSave).performClick();
		// The save reports its outcome by starting a message screen, whose text confirms success.
		waitFor("saved", () -> Shadows.shadowOf(view).peekNextStartedActivity() != null);
		assertEquals("The address was successfully saved on the server.", Shadows.shadowOf(view).getNextStartedActivity().getStringExtra("STR_INTENT_EXTRA_MESSAGE"));
		// A freshly opened view shows the date read back from the server in day.month.year form.
		row(openAddress("Ben Cole"), "17.05.1980");
	}

	/** With both dates set, the add-date row still opens the date editor, with no type left to offer. */
	@Test
	public void dateEditorOpensWithNoDateTypeLeft()
	{
		AddressView view = openAddress("Ben Cole");
		view.findViewById(R.id.bttnAddressViewBottomEdit).performClick();
		String strAddDate = David.getLangParser().getTextArray("ADDRESS_VIEW_ADD_ROW_TITLES")[5];
		// Two dates in different years fill both date types.
		for (int nYear : new int[] { 1980, 2005 })
		{
			row(view, strAddDate).performClick();
			AddressChangeDateView edit = editor(view, AddressChangeDateView.class);
			Time time = new Time();
			time.set(17, 4, nYear);
			edit.callbackDateTimePicker(time, false, 0);
			edit.findViewById(R.id.bttnChangeDateTimeSave).performClick();
			result(view, edit);
		}
		// The second date is shown as well.
		row(view, "17.05.2005");
		row(view, strAddDate).performClick();
		AddressChangeDateView edit = editor(view, AddressChangeDateView.class);
		// No date type is left, so the type field is empty.
		assertEquals("", ((TextView) edit.findViewById(R.id.tvAddressViewChangeOneItemType)).getText().toString());
	}
}
