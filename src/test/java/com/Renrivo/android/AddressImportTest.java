/*
 * Drives the address import screen end to end against an in-memory contacts provider. The start
 * button and the name dialog launch AddressSyncService, whose contact writes land in the tables of
 * the nested Contacts provider, and the tests then read those tables back. Robolectric only
 * records started services, so runService and deliverStop hand the view's start intent and then
 * the service's own stop intent to one ServiceController, in that order. Contacts keeps its
 * database and latches in static fields, and openImport resets them before each test. The last
 * test calls VCardImporter directly to check how it parses single cards.
 */
package com.Renrivo.android;

import static org.junit.Assert.*;

import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.widget.EditText;
import android.widget.TextView;

import com.Renrivo.android.Helpers.AddressAccounts.AddressSyncService;
import com.Renrivo.android.Helpers.DBOperations;
import com.Renrivo.android.basis.Message;
import com.Renrivo.android.david.AddressSyncView;
import com.Renrivo.android.david.David;
import com.Renrivo.android.david.R;
import com.Renrivo.android.eingangsbuch.MsgActionDeleteEntry;
import com.Renrivo.android.vcard.VCardImporter;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;

public class AddressImportTest extends StandinTestCase
{
	/** The phone's contacts (Robolectric has none): raw contacts and data rows in memory. */
	public static class Contacts extends ContentProvider
	{
		/**
		 * Replaced on every onCreate, so each provider setup starts from empty tables; being
		 * static, it lets data() and names() read what the service wrote.
		 */
		static SQLiteDatabase s_db;
		/** When set, each new raw contact waits for it (s_reached counts down first). */
		static volatile CountDownLatch s_gate, s_reached;

		@Override
		public boolean onCreate()
		{
			// SQLiteDatabase.create(null) opens an in-memory database, so nothing carries over to
			// the next test; only the columns the import and the queries below use are declared,
			// data1 to data10 all as TEXT.
			s_db = SQLiteDatabase.create(null);
			s_db.execSQL("CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY, account_name TEXT, account_type TEXT, deleted INTEGER DEFAULT 0)");
			s_db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY, raw_contact_id INTEGER, mimetype TEXT, is_primary INTEGER, data1 TEXT, data2 TEXT, "
				+ "data3 TEXT, data4 TEXT, data5 TEXT, data6 TEXT, data7 TEXT, data8 TEXT, data9 TEXT, data10 TEXT)");
			return true;
		}

		@Override
		public Uri insert(Uri _uri, ContentValues _cv)
		{
			// Settings writes are acknowledged by returning the URI unchanged and store nothing,
			// as there is no settings table.
			String strTable = _uri.getPathSegments().get(0);
			if (strTable.equals("settings"))
				return _uri;
			// Only raw contact inserts are held: the writer first signals s_reached, then blocks
			// until the test counts s_gate down, which pauses the import on that contact.
			if (strTable.equals("raw_contacts") && s_gate != null)
			{
				s_reached.countDown();
				try { s_gate.await(); } catch (InterruptedException e) { }
			}
			// The row ID from SQLite becomes the last segment of the returned URI; in a fresh
			// database the first raw contact gets ID 1.
			return ContentUris.withAppendedId(_uri, s_db.insert(strTable, null, _cv));
		}

		@Override
		public int delete(Uri _uri, String _strSelection, String[] _straArgs)
		{
			// the data rows of the raw contacts selected (their account columns live there)
			String strRaw = "SELECT _id FROM raw_contacts WHERE " + _strSelection;
			// Data rows go first: the subquery finds their raw contacts by the caller's selection,
			// which names raw_contacts columns such as account_name, and deleting the raw contacts
			// first would leave that subquery empty.
			int n = s_db.delete("data", "raw_contact_id IN (" + strRaw + ")", _straArgs);
			// For a data URI only the data rows are removed and counted; otherwise the selected
			// raw contacts go as well, and their count is returned.
			return _uri.getPathSegments().get(0).equals("data") ? n : s_db.delete("raw_contacts", _strSelection, _straArgs);
		}

		@Override
		public Cursor query(Uri _uri, String[] _straProjection, String _strSelection, String[] _straArgs, String _strSort)
		{
			// Selection, arguments and sort are passed through to the table named by the URI, with
			// no grouping.
			return s_db.query(_uri.getPathSegments().get(0), _straProjection, _strSelection, _straArgs, null, null, _strSort);
		}

		@Override
		public String getType(Uri _uri)
		{
			return null;
		}

		@Override
		public int update(Uri _uri, ContentValues _cv, String _strSelection, String[] _straArgs)
		{
			return 0;
		}

		/** Column _strColumn of the first data row of type _strMime. */
		static String data(String _strMime, String _strColumn)
		{
			// There is no ORDER BY, so when several rows share the type, the row returned is
			// whichever SQLite yields first; the result is null when there is none.
			Cursor c = s_db.query("data", new String[] { _strColumn }, "mimetype = ?", new String[] { _strMime }, null, null, null);
			String str = c.moveToFirst() ? c.getString(0) : null;
			c.close();
			return str;
		}

		/** The display names of the account's contacts. */
		static List<String> names(String _strAccount)
		{
			List<String> al = new ArrayList<String>();
			// The join on raw_contact_id keeps only the account's names, and the sort makes the
			// list comparable with List.of in a fixed order; an account without contacts yields an
			// empty list.
			Cursor c = s_db.rawQuery("SELECT d.data1 FROM data d JOIN raw_contacts r ON r._id = d.raw_contact_id WHERE r.account_name = ? AND d.mimetype = ? ORDER BY d.data1",
				new String[] { _strAccount, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE });
			while (c.moveToNext())
				al.add(c.getString(0));
			c.close();
			return al;
		}
	}

	/**
	 * The name the tests expect the name dialog to propose, and the account name the import then
	 * uses.
	 */
	private static final String ACCOUNT = "david\u00AE - Anna";

	private AddressSyncView m_view;
	private ServiceController<AddressSyncService> m_service;

	@Before
	public void openImport()
	{
		// The gate is static and outlives a test; it is cleared here so that a gate left over from
		// the cancel test cannot block later imports.
		Contacts.s_gate = null;
		// Setting up the provider runs its onCreate, so each test starts with empty contact
		// tables.
		Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
		m_account.hasBeenLoggedIn = true;
		m_account.saveSettings();
		m_view = Robolectric.buildActivity(AddressSyncView.class).setup().get();
	}

	/** Start button, name dialog (proposed name) OK, then the service as started. */
	private void startImport()
	{
		m_view.findViewById(R.id.bttnAddressSyncStartSync).performClick();
		waitFor("name dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The name field comes prefilled with ACCOUNT, and confirming it unchanged creates the
		// account under that name.
		assertEquals(ACCOUNT, ((EditText) dialog.findViewById(R.id.etEnterAddressAccountName)).getText().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		runService();
	}

	/** The sync service, run with the start request the view sent. */
	private void runService()
	{
		// Idling the main looper first lets queued work run, so the view's start request has been
		// recorded before it is taken.
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		// getNextStartedService removes the recorded intent; create and then startCommand with
		// start ID 1 run the service as for its first start.
		m_service = Robolectric.buildService(AddressSyncService.class, Shadows.shadowOf(m_view.getApplication()).getNextStartedService()).create().startCommand(0, 1);
	}

	private String text(int _nId)
	{
		return ((TextView) m_view.findViewById(_nId)).getText().toString();
	}

	/** Passes the service's own stop request (sent when it ends) on to it. */
	private void deliverStop()
	{
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		// Robolectric only records this intent; it reaches the service only when passed to the
		// same controller, here with start ID 2.
		Intent stop = Shadows.shadowOf(m_view.getApplication()).getNextStartedService();
		m_service.withIntent(stop).startCommand(0, 2);
	}

	@Test
	public void importsTheServerAddressesIntoTheAccountAndRemovesIt()
	{
		startImport();
		waitFor("import done", () -> text(R.id.tvAddressSyncStatus).equals("Status: DONE"));
		// The stop intent exists only once the service has ended, so it is taken after the status
		// shows completion.
		deliverStop();
		assertTrue(text(R.id.tvAddressSyncLastSync), text(R.id.tvAddressSyncLastSync).startsWith("Last import: "));
		// The contacts the import wrote, sorted by name: the two server addresses.
		assertEquals(List.of("Ben Cole", "Carla Diaz"), Contacts.names(ACCOUNT));
		AccountManager am = AccountManager.get(m_view);
		// The first account of the app's account type carries the confirmed name.
		assertEquals(ACCOUNT, am.getAccountsByType(m_view.getString(R.string.account_type))[0].name);

		m_view.findViewById(R.id.bttnAddressSyncRemoveAddressAccount).performClick();
		// The earlier name dialog may still be the latest one; waiting for a showing dialog whose
		// positive button reads Yes picks the removal prompt.
		waitFor("remove dialog", () -> ShadowAlertDialog.getLatestAlertDialog().isShowing()
			&& ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).getText().equals("Yes"));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor("account removed", () -> am.getAccountsByType(m_view.getString(R.string.account_type)).length == 0);
		// Removing the account also empties its contacts and clears the saved account name.
		assertEquals(List.of(), Contacts.names(ACCOUNT));
		assertEquals("", David.m_settings.addressAccountName);
	}

	@Test
	public void reimportRemovesTheContactOfAnAddressDeletedOnTheServer()
	{
		startImport();
		waitFor("import done", () -> text(R.id.tvAddressSyncStatus).equals("Status: DONE"));
		deliverStop();
		loadFolder("address");
		DBOperations db = new DBOperations();
		db.openDb();
		// The second entry of the server's address folder, looked up in the local database by its
		// srpos after loadFolder.
		Message ben = db.getMessageFromDb(Integer.parseInt(m_server.folder("address").get(1).get("srpos")), "address", m_account.ID).getObject();
		// A one-element array lets the callback lambda, which can only capture effectively final
		// locals, store the error code; the test waits for -2 as the end of the deletion.
		int[] naResult = { 0 };
		new MsgActionDeleteEntry((_nSRPos, _nError, _nHttp) -> naResult[0] = _nError).deleteEntry(m_account, ben, "address");
		waitFor("deleted", () -> naResult[0] == -2);

		// The account already exists, so no name dialog is confirmed this time and the service is
		// run straight after the click.
		m_view.findViewById(R.id.bttnAddressSyncStartSync).performClick();
		runService();
		// The re-import leaves one contact: the contact of the deleted address is gone.
		waitFor("re-import", () -> Contacts.names(ACCOUNT).equals(List.of("Carla Diaz")) && text(R.id.tvAddressSyncStatus).equals("Status: DONE"));
	}

	@Test
	public void stopCancelsTheRunningImport() throws Exception
	{
		// s_reached is set before s_gate because insert touches both once the gate is non-null.
		Contacts.s_reached = new CountDownLatch(1);
		Contacts.s_gate = new CountDownLatch(1);
		startImport();
		// This returns while the writer is still blocked on s_gate, which shows that the import
		// writes on another thread; 20 seconds bounds the wait.
		assertTrue("no contact written", Contacts.s_reached.await(20, java.util.concurrent.TimeUnit.SECONDS));
		// While the import runs, the start button reads as a stop button.
		waitFor("stop button", () -> text(R.id.bttnAddressSyncStartSync).equals("Stop address import"));
		m_view.findViewById(R.id.bttnAddressSyncStartSync).performClick();
		waitFor("stop dialog", () -> ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).getText().equals("Yes"));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		deliverStop();
		// The gate is released only after the stop has been delivered, so the held contact gets
		// written and the import stops before a second one, which gives the count of 1 below.
		Contacts.s_gate.countDown();
		waitFor("stopped", () -> text(R.id.tvAddressSyncLastSync).equals("The address import was canceled."));
		assertEquals(1, Contacts.names(ACCOUNT).size());
	}

	@Test
	public void vCardParserReadsFoldedEscapedStructuredLinesAndRejectsMalformedCards()
	{
		VCardImporter importer = new VCardImporter(m_view);
		// The FN line is folded: its continuation starts with two blanks, unfolding drops the line
		// break and one blank, and one space is left between the words. ORG escapes its comma with
		// a backslash, and ADR lists post box, extended, street, city, region, postcode and
		// country, with region left empty.
		Uri uri = importer.importVCard("BEGIN:VCARD\r\nVERSION:3.0\r\nN:Diaz;Carla;;;\r\nFN:Carla\r\n  Diaz\r\nORG:Diaz\\, Sons\r\n"
			+ "TEL;TYPE=WORK,VOICE:+49 30 555123\r\nADR;TYPE=WORK:;;Main Street 5;Berlin;;10115;Germany\r\nEND:VCARD\r\n", "Test");
		// ID 1, because this is the first raw contact in the fresh database.
		assertEquals("content://com.android.contacts/raw_contacts/1", uri.toString());
		assertEquals(List.of("Carla Diaz"), Contacts.names("Test"));
		assertEquals("Diaz, Sons", Contacts.data(Organization.CONTENT_ITEM_TYPE, Organization.COMPANY));
		// TYPE=WORK maps to Phone.TYPE_WORK, which is stored in a TEXT column and so reads back as
		// its decimal string.
		assertEquals(String.valueOf(Phone.TYPE_WORK), Contacts.data(Phone.CONTENT_ITEM_TYPE, Phone.TYPE));
		assertEquals("Berlin 10115 Germany", Contacts.data(StructuredPostal.CONTENT_ITEM_TYPE, StructuredPostal.CITY) + " "
			+ Contacts.data(StructuredPostal.CONTENT_ITEM_TYPE, StructuredPostal.POSTCODE) + " " + Contacts.data(StructuredPostal.CONTENT_ITEM_TYPE, StructuredPostal.COUNTRY));
		// a card without END and a card of another version are reported as failed, nothing is written
		assertNull(importer.importVCard("BEGIN:VCARD\r\nVERSION:3.0\r\nFN:Broken\r\n", "Test"));
		assertNull(importer.importVCard("BEGIN:VCARD\r\nVERSION:2.1\r\nFN:Old\r\nEND:VCARD\r\n", "Test"));
		assertEquals(List.of("Carla Diaz"), Contacts.names("Test"));
	}
}
