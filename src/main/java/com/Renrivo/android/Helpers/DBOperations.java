/*
 * Persists the app's data in one SQLite database shared by every instance: getDb opens it lazily
 * through a static helper, and the public methods run their SQL through the private query and exec
 * helpers. Most of them turn an exception into a logged ROError, RO code, default value or empty
 * result instead of throwing. Rows belong to an account through SettingsId. Attachments are tied
 * to a message by SettingsId, fromPath and file name, and occurrences by MessageId. Messages,
 * calendar entries and chat users follow a mark-then-sweep cycle: a sync marks rows isDeleted,
 * storing what the server still has clears the mark, and a remove call drops the rest. Callers
 * that need a group of writes to be atomic take m_theDbLockForTransactions and bracket the writes
 * with beginTransaction and commitTransaction or rollbackTransaction.
 */
package com.Renrivo.android.Helpers;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Handler;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.text.format.Time;

import com.Renrivo.android.Helpers.AddressAccounts.vCard_Entry;
import com.Renrivo.android.ReturnObjects.RO;
import com.Renrivo.android.ReturnObjects.ROBoolean;
import com.Renrivo.android.ReturnObjects.ROError;
import com.Renrivo.android.ReturnObjects.ROLong;
import com.Renrivo.android.ReturnObjects.ROString;
import com.Renrivo.android.ReturnObjects.ReturnCodes;
import com.Renrivo.android.basis.Archive;
import com.Renrivo.android.basis.ArchiveTreeItem;
import com.Renrivo.android.basis.Attachment;
import com.Renrivo.android.basis.Message;
import com.Renrivo.android.basis.MessageBase;
import com.Renrivo.android.basis.Settings;
import com.Renrivo.android.basis.TMinSRValues;
import com.Renrivo.android.chat.ChatUser;
import com.Renrivo.android.chat.QueueItem;
import com.Renrivo.android.chat.SPNotification;
import com.Renrivo.android.chat.SendQueueItem;
import com.Renrivo.android.david.David;
import com.Renrivo.android.david.globals;

import java.util.ArrayList;
import java.util.TimeZone;

/**
 * The app's SQLite database (globals.DB_NAME): accounts, archive tree, messages, attachments,
 * calendar occurrences, chat users, the live-comment send queue, feed icon names and the tables of
 * the address import. All instances share one open database; errors are returned as ROError/RO,
 * not thrown.
 */
public class DBOperations
{
	/**
	 * Callers hold this lock around beginTransaction() ... commitTransaction().
	 */
	public static final Object m_theDbLockForTransactions = new Object();

	// Separators of the joined columns; "_|>" is the one Message.fillMessageFromCursor reads.
	private static final String ADDRESS_SEPARATOR = "_|>";
	/**
	 * Joins a string array into one TEXT column, e.g. {"a@x", "b@y"} is stored as "a@x", a tab,
	 * then "b@y"; fillSettings splits it back with the same separator.
	 */
	private static final String ARRAY_SEPARATOR = "\t";
	/**
	 * The fromPath of calendar entries; findMessageId matches rows with this path by file name,
	 * and the calendar queries filter on it.
	 */
	private static final String CAL_PATH = "cal";

	// The join the readers of ArchiveTreeItem/Archive expect (see ArchiveTreeItem.fillFromCursor).
	private static final String TREE_SELECT = "SELECT t._id AS lArchiveTreeItemId_TMP, a._id AS lArchiveId_TMP, a.*, t.eSpecialArchiveType, t.lParentArchiveTreeItemId "
			+ "FROM ArchiveTreeItems t JOIN Archives a ON a._id = t.ArchiveId WHERE ";

	/**
	 * DbHelper.onCreate runs these in order, so the index must stay after the Messages table it
	 * covers. Every table created here must also be listed in TABLES, or a version change would
	 * leave it in place and the repeated CREATE TABLE would fail.
	 */
	private static final String[] CREATE_TABLES = {
		"CREATE TABLE Settings (_id INTEGER PRIMARY KEY AUTOINCREMENT, userName TEXT, password TEXT, serverIp TEXT, port INTEGER, "
			+ "userArchive TEXT, userArchiveManuallyEntered TEXT, markAsViewed INTEGER, phoneNumber TEXT, compression INTEGER, VIntern INTEGER, "
			+ "ssl INTEGER, fromPath TEXT, addressCount INTEGER, ownAddresses TEXT, sendByte INTEGER, receivedByte INTEGER, maxEntry INTEGER, "
			+ "importAddr INTEGER, oldPort INTEGER, useTemplate INTEGER, isDefaultPort INTEGER, savePassword INTEGER, language TEXT, "
			+ "playSound INTEGER, vibrate INTEGER, playSoundTicker INTEGER, vibrateTicker INTEGER, showMailAsSingleColumn INTEGER, "
			+ "isDefaultAccount INTEGER, isCurrent INTEGER, enableAddressSync INTEGER, addressAccountName TEXT, cTag TEXT, LastSync INTEGER, "
			+ "lastUpdateTimeString TEXT, alias TEXT, siteId TEXT, hasBeenLoggedIn INTEGER, nWebboxVersion INTEGER, "
			+ "hasBeenNotifiedAboutNewerVersion INTEGER, Signature TEXT, showMessagesInTickerList INTEGER, notification INTEGER, "
			+ "notifyHighPriorityMessages INTEGER, notifyNewMessages INTEGER, notifyUnreadMessages INTEGER, notifyReminders INTEGER, "
			+ "notifyCCMessages INTEGER, displaySubjectInNotification INTEGER, notifyNormalPriorityMessages INTEGER, "
			+ "notifyLowPriorityMessages INTEGER, isPushAllowed INTEGER, lastPushFlagsOnServer INTEGER, ownChatUserId INTEGER, "
			+ "playSoundTimeInterval INTEGER, ownTXEmailAddresses TEXT, ownTXEmailAddressesDisplayname TEXT)",
		"CREATE TABLE Messages (_id INTEGER PRIMARY KEY AUTOINCREMENT, SettingsId INTEGER, ArchiveId INTEGER, isDeleted INTEGER DEFAULT 0, "
			+ "isViewed INTEGER, SRPos INTEGER, subject TEXT, archiveSymNumber INTEGER, tMinSRValues BLOB, recurrenceRec INTEGER, "
			+ "startTime INTEGER, stopTime INTEGER, location TEXT, nCalOtherUserPrivate INTEGER, fileName TEXT, fromPath TEXT, "
			+ "nlRecurrence BLOB, isRecurring INTEGER, jobID INTEGER, realPath TEXT, message TEXT, _to TEXT, propertyTo TEXT, cc TEXT, "
			+ "propertyCC TEXT, bcc TEXT, propertyBCC TEXT, propertyReplyTo TEXT, _from TEXT, showNameFrom TEXT, showNameTo TEXT, "
			+ "localFileName TEXT, attachmentCount INTEGER, isHTML INTEGER, pageCount INTEGER, iconNo INTEGER, duration INTEGER, "
			+ "archiveProtocolPrinter INTEGER, taskReminderTime INTEGER, taskTotalWork INTEGER, taskActualWork INTEGER, "
			+ "taskDateCompleted INTEGER, tsrInviteRec INTEGER, taskRec INTEGER, shortMessage TEXT, taskCompanies TEXT, taskResouces TEXT, "
			+ "link TEXT, recurrenceEndDate INTEGER, sendTime INTEGER, scheduleToAddresses TEXT, displayAs INTEGER, "
			+ "docTypeIconResourceValue INTEGER, statusIconResourceValue INTEGER, attachmentIconResourceValue INTEGER, "
			+ "scheduleReminderOffset INTEGER, nErrorNo INTEGER, nInvite INTEGER, nLastChangeTime INTEGER, RSSFeedURL TEXT, "
			+ "RSSFeedIconName TEXT, statusTime INTEGER)",
		"CREATE INDEX MessagesByPath ON Messages (SettingsId, fromPath, SRPos)",
		"CREATE TABLE Recurrences (_id INTEGER PRIMARY KEY AUTOINCREMENT, MessageId INTEGER, SettingsId INTEGER, startTime INTEGER, stopTime INTEGER, "
			+ "nLastChangeTime INTEGER, isDeleted INTEGER DEFAULT 0)",
		"CREATE TABLE Attachments (_id INTEGER PRIMARY KEY AUTOINCREMENT, SettingsId INTEGER, fromPath TEXT, msgFileName TEXT, "
			+ "attachmentNo INTEGER, attachmentLongFileName TEXT, attachmentDescription TEXT, attachmentOptions INTEGER, "
			+ "attachmentStatus INTEGER, attachmentSize INTEGER, path TEXT)",
		"CREATE TABLE Archives (_id INTEGER PRIMARY KEY AUTOINCREMENT, SettingsId INTEGER, strFromPath TEXT, strName TEXT, strStreamingIP TEXT, "
			+ "fHasSubArchives INTEGER, nDisplayAs INTEGER, nUnreadCount INTEGER, nEntryCount INTEGER, lHighChangeTime INTEGER, "
			+ "tMinSRValues BLOB, lLastUpdate INTEGER, nIconResource INTEGER)",
		"CREATE TABLE ArchiveTreeItems (_id INTEGER PRIMARY KEY AUTOINCREMENT, SettingsId INTEGER, ArchiveId INTEGER, "
			+ "lParentArchiveTreeItemId INTEGER, eSpecialArchiveType INTEGER)",
		"CREATE TABLE ChatUsers (_id INTEGER PRIMARY KEY AUTOINCREMENT, SettingsId INTEGER, siteId TEXT, UID INTEGER, Name TEXT, "
			+ "LastName TEXT, AllAddrs TEXT, LoginCount INTEGER, IsSelected INTEGER DEFAULT 0, isDeleted INTEGER DEFAULT 0)",
		"CREATE TABLE LiveCommentQueue (_id INTEGER PRIMARY KEY AUTOINCREMENT, spn BLOB, extraData BLOB, nIndex INTEGER, jobId INTEGER)",
		"CREATE TABLE RssFeedIcons (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT UNIQUE)",
		"CREATE TABLE ServerContacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, SettingsId INTEGER, etag TEXT, fileName TEXT)",
		"CREATE TABLE ContactsMapping (_id INTEGER PRIMARY KEY AUTOINCREMENT, SettingsId INTEGER, etag TEXT, fileName TEXT, contactId INTEGER)",
	};

	/**
	 * The tables dropped on a version change; dropping a table drops its indexes too, so
	 * MessagesByPath needs no entry here.
	 */
	private static final String[] TABLES = { "Settings", "Messages", "Recurrences", "Attachments", "Archives", "ArchiveTreeItems",
		"ChatUsers", "LiveCommentQueue", "RssFeedIcons", "ServerContacts", "ContactsMapping" };

	/**
	 * One helper and one open database for all instances.
	 */
	private static SQLiteOpenHelper m_dbHelper = null;
	/**
	 * The context the current helper was built with; getDb and isDbOpen compare it by identity to
	 * notice a new application context.
	 */
	private static Context m_dbHelperContext = null;
	/**
	 * Reused by every call until it is closed or the context changes; only read and written under
	 * the DBOperations class lock in getDb and isDbOpen.
	 */
	private static SQLiteDatabase m_db = null;

	/**
	 * Only a fallback: getContext prefers the application context from David whenever that is set.
	 */
	private Context m_context = null;

	public DBOperations()
	{
		// Takes the application context from David; getContext reads that field again on each call
		// anyway.
		this(David.m_theApplicationContext);
	}

	public DBOperations(Context _context)
	{
		m_context = _context;
	}

	// ********************************************************************************************
	// * Database and transactions
	// ********************************************************************************************

	private static class DbHelper extends SQLiteOpenHelper
	{
		DbHelper(Context _context)
		{
			// Name and version come from globals; getWritableDatabase compares the file's version
			// with DB_NEEDED_VERSION and calls onCreate, onUpgrade or onDowngrade accordingly.
			super(_context, globals.DB_NAME, null, globals.DB_NEEDED_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase _db)
		{
			// The open helper runs this inside its own transaction, so a failing statement leaves
			// no half-built schema behind.
			for (String strSql : CREATE_TABLES)
			{
				_db.execSQL(strSql);
			}
		}

		@Override
		public void onUpgrade(SQLiteDatabase _db, int _nOldVersion, int _nNewVersion)
		{
			// No older schema exists; other versions are rebuilt.
			for (String strTable : TABLES)
			{
				// IF EXISTS lets the rebuild run on a file that lacks some of the tables. Every
				// stored account, message and queue entry is lost.
				_db.execSQL("DROP TABLE IF EXISTS " + strTable);
			}
			onCreate(_db);
		}

		@Override
		public void onDowngrade(SQLiteDatabase _db, int _nOldVersion, int _nNewVersion)
		{
			// Without this override the open helper throws when the needed version is lower than
			// the stored one; here the schema is rebuilt the same way as on an upgrade.
			onUpgrade(_db, _nOldVersion, _nNewVersion);
		}
	}

	private Context getContext()
	{
		// The application context wins, so all instances share one helper whatever context they
		// were built with; getDb rebuilds the helper when this value changes.
		return (David.m_theApplicationContext != null) ? David.m_theApplicationContext : m_context;
	}

	/**
	 * Opens the shared database if needed; a new application context (a new process or test)
	 * gets a new helper.
	 */
	private SQLiteDatabase getDb()
	{
		// Class-level lock because the helper and database fields are static: instances on
		// different threads must not build two helpers or open the file twice.
		synchronized (DBOperations.class)
		{
			Context context = getContext();
			// A different context object, such as a new process or a test that replaces the
			// application context, discards the old helper; setting m_db to null makes the next
			// check open the file through the new one.
			if ((m_dbHelper == null) || (context != m_dbHelperContext))
			{
				m_dbHelper = new DbHelper(context);
				m_dbHelperContext = context;
				m_db = null;
			}
			// A database that was closed elsewhere is opened again here rather than handed out
			// closed.
			if ((m_db == null) || !m_db.isOpen())
			{
				// Can create or migrate the schema on first use and can throw, e.g. when the file
				// cannot be opened; openDb reports that as DB_NOT_OPEN.
				m_db = m_dbHelper.getWritableDatabase();
			}
			return m_db;
		}
	}

	/**
	 * Opens or creates the database; may be called any number of times.
	 * @return null if the database is open, else the error
	 */
	public ROError openDb()
	{
		Logger.enter();
		try
		{
			// Called only for its side effect; a second call finds the database open and does
			// nothing more.
			getDb();
			return null;
		}
		catch (Exception _e)
		{
			Logger.e("Die Datenbank konnte nicht geoeffnet werden: ", _e);
			// The caller gets DB_NOT_OPEN with the exception text; nothing is thrown.
			return new ROError(ReturnCodes.DB_NOT_OPEN, _e.getMessage());
		}
	}

	public boolean isDbOpen()
	{
		synchronized (DBOperations.class)
		{
			// Also false when the application context was replaced after the database was opened,
			// because getDb would then open a new one.
			return (m_db != null) && m_db.isOpen() && (m_dbHelperContext == getContext());
		}
	}

	/**
	 * Brings the schema to globals.DB_NEEDED_VERSION (done by the open helper); the preferences
	 * are not needed for that.
	 * @return false if the database is not at the needed version afterwards
	 */
	public boolean updateDB(Preferences _preferences)
	{
		Logger.enter();
		try
		{
			// getDb has already run any creation or migration; a different version afterwards
			// means the helper could not bring the file to the needed version.
			return getDb().getVersion() == globals.DB_NEEDED_VERSION;
		}
		catch (Exception _e)
		{
			Logger.e("Die Datenbank konnte nicht aktualisiert werden: ", _e);
			return false;
		}
	}

	public void beginTransaction()
	{
		Logger.enter();
		// SQLiteDatabase allows nesting; each begin needs its own commit or rollback, and a
		// rollback at any level makes the outermost end roll everything back.
		getDb().beginTransaction();
	}

	public void commitTransaction()
	{
		Logger.enter();
		SQLiteDatabase db = getDb();
		// Outside a transaction this does nothing, so a commit after a failed begin does not
		// throw; with nested transactions only the innermost level is ended.
		if (db.inTransaction())
		{
			db.setTransactionSuccessful();
			db.endTransaction();
		}
	}

	public void rollbackTransaction()
	{
		Logger.enter();
		SQLiteDatabase db = getDb();
		// Ending without setTransactionSuccessful rolls the transaction back; like commit, this
		// does nothing outside a transaction.
		if (db.inTransaction())
		{
			db.endTransaction();
		}
	}

	// ********************************************************************************************
	// * Helpers
	// ********************************************************************************************

	private static ROError dbError(Exception _e)
	{
		// Shared error path: logs the exception and wraps its text under DB_SQL_EXCEPTION; methods
		// that return void or plain values call it only for the log.
		Logger.e("Datenbankfehler: ", _e);
		return new ROError(ReturnCodes.DB_SQL_EXCEPTION, _e.getMessage());
	}

	private static String[] toArgs(Object... _oaValues)
	{
		String[] straArgs = new String[_oaValues.length];
		for (int i = 0; i < _oaValues.length; i++)
		{
			// rawQuery and update take only strings, so values are turned into text and null
			// becomes "" rather than SQL NULL; a lookup with a null file name therefore matches
			// rows stored with "" (as notNull stores them), never rows holding NULL. Numbers
			// passed as text still match INTEGER columns, because SQLite applies the column's
			// numeric affinity to the bound text, e.g. "5" equals 5.
			straArgs[i] = (_oaValues[i] == null) ? "" : String.valueOf(_oaValues[i]);
		}
		return straArgs;
	}

	private static String notNull(String _str)
	{
		return (_str == null) ? "" : _str;
	}

	private Cursor query(String _strSql, Object... _oaArgs)
	{
		return getDb().rawQuery(_strSql, toArgs(_oaArgs));
	}

	private void exec(String _strSql, Object... _oaArgs)
	{
		// Unlike query, the values are bound as objects: null stays SQL NULL, a Boolean becomes 1
		// or 0 and a byte[] becomes a BLOB, which is why the exec call sites pass booleans and
		// blobs directly.
		getDb().execSQL(_strSql, _oaArgs);
	}

	/**
	 * @return the first column of the first row, or null
	 */
	private Long queryLong(String _strSql, Object... _oaArgs)
	{
		Cursor cursor = query(_strSql, _oaArgs);
		try
		{
			// A row whose first column is NULL also yields null; MAX and MIN over no rows return
			// exactly such a row, which queryInt then maps to its default.
			return (cursor.moveToFirst() && !cursor.isNull(0)) ? cursor.getLong(0) : null;
		}
		finally
		{
			cursor.close();
		}
	}

	private int queryInt(int _nDefault, String _strSql, Object... _oaArgs)
	{
		Long lValue = queryLong(_strSql, _oaArgs);
		// Narrowing to int keeps the low 32 bits; e.g. a COUNT(*) of 3 gives 3, and an empty MAX
		// gives _nDefault.
		return (lValue == null) ? _nDefault : lValue.intValue();
	}

	private String queryString(String _strSql, Object... _oaArgs)
	{
		Cursor cursor = query(_strSql, _oaArgs);
		try
		{
			// A missing row and a NULL value both give null.
			return cursor.moveToFirst() ? cursor.getString(0) : null;
		}
		finally
		{
			cursor.close();
		}
	}

	/**
	 * Collects the first column of every row in the query's order; the list is empty when nothing
	 * matches.
	 */
	private ArrayList<Long> queryLongs(String _strSql, Object... _oaArgs)
	{
		ArrayList<Long> alValues = new ArrayList<Long>();
		Cursor cursor = query(_strSql, _oaArgs);
		try
		{
			while (cursor.moveToNext())
			{
				alValues.add(cursor.getLong(0));
			}
		}
		finally
		{
			cursor.close();
		}
		return alValues;
	}

	private ArrayList<vCard_Entry> queryVCardEntries(String _strSql, Object... _oaArgs)
	{
		ArrayList<vCard_Entry> alEntries = new ArrayList<vCard_Entry>();
		Cursor cursor = query(_strSql, _oaArgs);
		try
		{
			while (cursor.moveToNext())
			{
				// Every caller selects the etag first and the file name second, matching the order
				// passed here.
				alEntries.add(new vCard_Entry(cursor.getString(0), cursor.getString(1)));
			}
		}
		finally
		{
			cursor.close();
		}
		return alEntries;
	}

	private static String getStr(Cursor _cursor, String _strColumn)
	{
		// getColumnIndexOrThrow throws IllegalArgumentException for a missing column, so a cursor
		// lacking one Settings column fails the whole fill; the callers catch that.
		return _cursor.getString(_cursor.getColumnIndexOrThrow(_strColumn));
	}

	private static int getInt(Cursor _cursor, String _strColumn)
	{
		return _cursor.getInt(_cursor.getColumnIndexOrThrow(_strColumn));
	}

	private static long getLong(Cursor _cursor, String _strColumn)
	{
		return _cursor.getLong(_cursor.getColumnIndexOrThrow(_strColumn));
	}

	private static boolean getBool(Cursor _cursor, String _strColumn)
	{
		// Booleans are stored as integers; any nonzero value reads as true.
		return getInt(_cursor, _strColumn) != 0;
	}

	private static String joinArray(String[] _straValues)
	{
		// A null array stays NULL in the column rather than becoming an empty string.
		return (_straValues == null) ? null : StaticMethods.componentsJoinedByString(_straValues, ARRAY_SEPARATOR);
	}

	private static String[] splitArray(String _strValue)
	{
		return StaticMethods.separateComponentsByString(_strValue, ARRAY_SEPARATOR);
	}

	// ********************************************************************************************
	// * Accounts (Settings)
	// ********************************************************************************************

	private static ContentValues getSettingsValues(Settings _settings)
	{
		ContentValues cv = new ContentValues();
		cv.put("userName", _settings.userName);
		// A password the user chose not to save lives only in memory; the next start asks for it.
		cv.put("password", _settings.savePassword ? _settings.password : "");
		cv.put("serverIp", _settings.serverIp);
		cv.put("port", _settings.port);
		cv.put("userArchive", _settings.getUserArchiveDirectly());
		cv.put("userArchiveManuallyEntered", _settings.getUserArchiveManuallyEnteredDirectly());
		cv.put("markAsViewed", _settings.markAsViewed);
		cv.put("phoneNumber", _settings.phoneNumber);
		cv.put("compression", _settings.compression);
		cv.put("VIntern", _settings.VIntern);
		cv.put("ssl", _settings.ssl);
		cv.put("fromPath", _settings.fromPath);
		cv.put("addressCount", _settings.addressCount);
		cv.put("ownAddresses", joinArray(_settings.ownAddresses));
		cv.put("sendByte", _settings.sendByte);
		cv.put("receivedByte", _settings.receivedByte);
		cv.put("maxEntry", _settings.maxEntry);
		cv.put("importAddr", _settings.importAddr);
		cv.put("oldPort", _settings.oldPort);
		cv.put("useTemplate", _settings.useTemplate);
		cv.put("isDefaultPort", _settings.isDefaultPort);
		cv.put("savePassword", _settings.savePassword);
		cv.put("language", _settings.language);
		cv.put("playSound", _settings.playSound);
		cv.put("vibrate", _settings.vibrate);
		cv.put("playSoundTicker", _settings.playSoundTicker);
		cv.put("vibrateTicker", _settings.vibrateTicker);
		cv.put("showMailAsSingleColumn", _settings.showMailAsSingleColumn);
		cv.put("isDefaultAccount", _settings.isDefaultAccount);
		cv.put("isCurrent", _settings.isCurrent);
		cv.put("enableAddressSync", _settings.enableAddressSync);
		cv.put("addressAccountName", _settings.addressAccountName);
		cv.put("cTag", _settings.cTag);
		cv.put("LastSync", _settings.LastSync);
		cv.put("lastUpdateTimeString", _settings.lastUpdateTimeString);
		cv.put("alias", _settings.alias);
		cv.put("siteId", _settings.siteId);
		cv.put("hasBeenLoggedIn", _settings.hasBeenLoggedIn);
		cv.put("nWebboxVersion", _settings.m_nWebboxVersion);
		cv.put("hasBeenNotifiedAboutNewerVersion", _settings.hasBeenNotifiedAboutNewerVersion);
		cv.put("Signature", _settings.Signature);
		cv.put("showMessagesInTickerList", _settings.showMessagesInTickerList);
		cv.put("notification", _settings.notification);
		// Written through putPushFlags, so saveSettings and setPushFlags store the same set of
		// push columns.
		putPushFlags(cv, _settings);
		cv.put("notifyNewMessages", _settings.notifyNewMessages);
		cv.put("notifyUnreadMessages", _settings.notifyUnreadMessages);
		cv.put("ownChatUserId", _settings.ownChatUserId);
		// Stored in the interval's int encoding; fillSettings reads it back with fillFromIntValue.
		cv.put("playSoundTimeInterval", _settings.playSoundTimeInterval.getIntValue());
		cv.put("ownTXEmailAddresses", joinArray(_settings.ownTXEmailAddresses));
		cv.put("ownTXEmailAddressesDisplayname", joinArray(_settings.ownTXEmailAddressesDisplayname));
		return cv;
	}

	/**
	 * The fields that setPushFlags writes.
	 */
	private static void putPushFlags(ContentValues _cv, Settings _settings)
	{
		_cv.put("notifyHighPriorityMessages", _settings.notifyHighPriorityMessages);
		_cv.put("notifyNormalPriorityMessages", _settings.notifyNormalPriorityMessages);
		_cv.put("notifyLowPriorityMessages", _settings.notifyLowPriorityMessages);
		_cv.put("notifyReminders", _settings.notifyReminders);
		_cv.put("notifyCCMessages", _settings.notifyCCMessages);
		_cv.put("displaySubjectInNotification", _settings.displaySubjectInNotification);
		_cv.put("isPushAllowed", _settings.isPushAllowed);
		_cv.put("lastPushFlagsOnServer", _settings.lastPushFlagsOnServer);
	}

	private static void fillSettings(Cursor _cursor, Settings _settings)
	{
		// Expects a row of SELECT * FROM Settings that the caller has already positioned; the
		// cursor is not moved here.
		_settings.ID = getInt(_cursor, "_id");
		_settings.userName = getStr(_cursor, "userName");
		_settings.password = getStr(_cursor, "password");
		_settings.serverIp = getStr(_cursor, "serverIp");
		_settings.port = getInt(_cursor, "port");
		_settings.setUserArchive(getStr(_cursor, "userArchive"));
		_settings.setUserArchiveManuallyEntered(getStr(_cursor, "userArchiveManuallyEntered"));
		_settings.markAsViewed = getBool(_cursor, "markAsViewed");
		_settings.phoneNumber = getStr(_cursor, "phoneNumber");
		_settings.compression = getBool(_cursor, "compression");
		// The column holds an integer; the cast keeps its low 16 bits for the short field.
		_settings.VIntern = (short) getInt(_cursor, "VIntern");
		_settings.ssl = getBool(_cursor, "ssl");
		_settings.fromPath = getStr(_cursor, "fromPath");
		_settings.addressCount = getInt(_cursor, "addressCount");
		_settings.ownAddresses = splitArray(getStr(_cursor, "ownAddresses"));
		_settings.sendByte = getInt(_cursor, "sendByte");
		_settings.receivedByte = getInt(_cursor, "receivedByte");
		_settings.maxEntry = getInt(_cursor, "maxEntry");
		_settings.importAddr = getBool(_cursor, "importAddr");
		_settings.oldPort = getInt(_cursor, "oldPort");
		_settings.useTemplate = getInt(_cursor, "useTemplate");
		_settings.isDefaultPort = getBool(_cursor, "isDefaultPort");
		_settings.savePassword = getBool(_cursor, "savePassword");
		_settings.language = getStr(_cursor, "language");
		_settings.playSound = getBool(_cursor, "playSound");
		_settings.vibrate = getBool(_cursor, "vibrate");
		_settings.playSoundTicker = getBool(_cursor, "playSoundTicker");
		_settings.vibrateTicker = getBool(_cursor, "vibrateTicker");
		_settings.showMailAsSingleColumn = getBool(_cursor, "showMailAsSingleColumn");
		_settings.isDefaultAccount = getBool(_cursor, "isDefaultAccount");
		_settings.isCurrent = getBool(_cursor, "isCurrent");
		_settings.enableAddressSync = getBool(_cursor, "enableAddressSync");
		_settings.addressAccountName = getStr(_cursor, "addressAccountName");
		_settings.cTag = getStr(_cursor, "cTag");
		_settings.LastSync = getLong(_cursor, "LastSync");
		_settings.lastUpdateTimeString = getStr(_cursor, "lastUpdateTimeString");
		_settings.alias = getStr(_cursor, "alias");
		_settings.siteId = getStr(_cursor, "siteId");
		_settings.hasBeenLoggedIn = getBool(_cursor, "hasBeenLoggedIn");
		_settings.m_nWebboxVersion = getInt(_cursor, "nWebboxVersion");
		_settings.hasBeenNotifiedAboutNewerVersion = getBool(_cursor, "hasBeenNotifiedAboutNewerVersion");
		_settings.Signature = getStr(_cursor, "Signature");
		_settings.showMessagesInTickerList = getBool(_cursor, "showMessagesInTickerList");
		_settings.notification = getInt(_cursor, "notification");
		_settings.notifyHighPriorityMessages = getBool(_cursor, "notifyHighPriorityMessages");
		_settings.notifyNewMessages = getBool(_cursor, "notifyNewMessages");
		_settings.notifyUnreadMessages = getBool(_cursor, "notifyUnreadMessages");
		_settings.notifyReminders = getBool(_cursor, "notifyReminders");
		_settings.notifyCCMessages = getBool(_cursor, "notifyCCMessages");
		_settings.displaySubjectInNotification = getBool(_cursor, "displaySubjectInNotification");
		_settings.notifyNormalPriorityMessages = getBool(_cursor, "notifyNormalPriorityMessages");
		_settings.notifyLowPriorityMessages = getBool(_cursor, "notifyLowPriorityMessages");
		_settings.isPushAllowed = getBool(_cursor, "isPushAllowed");
		_settings.lastPushFlagsOnServer = getInt(_cursor, "lastPushFlagsOnServer");
		_settings.ownChatUserId = getInt(_cursor, "ownChatUserId");
		// Fills the existing interval object in place instead of replacing it.
		_settings.playSoundTimeInterval.fillFromIntValue(getInt(_cursor, "playSoundTimeInterval"));
		_settings.ownTXEmailAddresses = splitArray(getStr(_cursor, "ownTXEmailAddresses"));
		_settings.ownTXEmailAddressesDisplayname = splitArray(getStr(_cursor, "ownTXEmailAddressesDisplayname"));
	}

	/**
	 * Fills the settings chosen by _settings.ID: -1 the default account, -2 the current one (each
	 * falling back to the other, then to the first account), > 0 that row. -3, 0 and an empty
	 * table leave the object as it is.
	 */
	public ROError fillSettingsFromDb(Settings _settings)
	{
		Logger.enter();
		String strSql;
		// With ID -1 the ORDER BY puts a default account first, then a current one, then the
		// lowest _id; e.g. with account 1 current and account 2 default, -1 gives 2 and -2 gives
		// 1.
		if (_settings.ID == -1)
			strSql = "SELECT * FROM Settings ORDER BY isDefaultAccount DESC, isCurrent DESC, _id LIMIT 1";
		else if (_settings.ID == -2)
			strSql = "SELECT * FROM Settings ORDER BY isCurrent DESC, isDefaultAccount DESC, _id LIMIT 1";
		else if (_settings.ID > 0)
			strSql = "SELECT * FROM Settings WHERE _id = ?";
		else
			return null;
		try
		{
			// Only the lookup by ID has a placeholder, so the argument is passed only in that
			// case.
			Cursor cursor = (_settings.ID > 0) ? query(strSql, _settings.ID) : query(strSql);
			try
			{
				// For -1 and -2 an empty table leaves the object unchanged and returns no error;
				// only a missing positive ID is an error.
				if (cursor.moveToFirst())
					fillSettings(cursor, _settings);
				else if (_settings.ID > 0)
					return new ROError(ReturnCodes.DB_NO_SUCH_VALUE, "Keine Einstellungen mit der ID " + _settings.ID);
			}
			finally
			{
				cursor.close();
			}
			return null;
		}
		catch (Exception _e)
		{
			return dbError(_e);
		}
	}

	/**
	 * Updates the row of _settings.ID or inserts a new one and sets the new ID. Only one account
	 * stays the default account.
	 */
	public ROError saveSettings(Settings _settings)
	{
		Logger.enter();
		try
		{
			SQLiteDatabase db = getDb();
			ContentValues cv = getSettingsValues(_settings);
			// An ID of 0 or less means not saved yet; an update that touches no rows because the
			// row is gone also falls through to the insert, which assigns a new ID.
			if ((_settings.ID <= 0) || (db.update("Settings", cv, "_id = ?", toArgs(_settings.ID)) == 0))
			{
				// The row ID is narrowed to int for the Settings field.
				_settings.ID = (int) db.insertOrThrow("Settings", null, cv);
			}
			if (_settings.isDefaultAccount)
			{
				// Runs after the insert so that a new ID is known; e.g. saving account 3 as
				// default clears the flag on accounts 1 and 2.
				exec("UPDATE Settings SET isDefaultAccount = 0 WHERE _id <> ?", _settings.ID);
			}
			return null;
		}
		catch (Exception _e)
		{
			return dbError(_e);
		}
	}

	/**
	 * Writes the fields of the local settings screen (EditLocalSettingsView).
	 */
	public ROError saveLocalSettings(Settings _settings)
	{
		Logger.enter();
		try
		{
			// Only these five columns change; the rest of the row, the password included, stays as
			// stored. The booleans are bound as 1 or 0.
			exec("UPDATE Settings SET maxEntry = ?, language = ?, markAsViewed = ?, useTemplate = ?, showMailAsSingleColumn = ? WHERE _id = ?",
					_settings.maxEntry, _settings.language, _settings.markAsViewed, _settings.useTemplate, _settings.showMailAsSingleColumn, _settings.ID);
			return null;
		}
		catch (Exception _e)
		{
			return dbError(_e);
		}
	}

	/**
	 * Deletes the account and everything stored for it (the address mapping tables excepted).
	 */
	public ROError removeSettings(Settings _settings)
	{
		Logger.enter();
		try
		{
			// Messages go first through deleteMessages, whose attachment and occurrence deletes
			// find their rows through the Messages rows.
			deleteMessages(true, "SettingsId = ?", _settings.ID);
			for (String strTable : new String[] { "Archives", "ArchiveTreeItems", "ChatUsers" })
			{
				// Archives and tree items go without the tree recursion, since every row of the
				// account is removed.
				exec("DELETE FROM " + strTable + " WHERE SettingsId = ?", _settings.ID);
			}
			exec("DELETE FROM Settings WHERE _id = ?", _settings.ID);
			return null;
		}
		catch (Exception _e)
		{
			return dbError(_e);
		}
	}

	public RO<Cursor> getAllSettingsCursor()
	{
		Logger.enter();
		try
		{
			// The caller owns this cursor and must close it; fillSettingsFromCursor reads the row
			// it is positioned on.
			return new RO<Cursor>(query("SELECT * FROM Settings ORDER BY _id"));
		}
		catch (Exception _e)
		{
			return new RO<Cursor>(ReturnCodes.DB_SQL_EXCEPTION, _e.getMessage(), null);
		}
	}

	public ROError fillSettingsFromCursor(Cursor _cursor, Settings _settings)
	{
		Logger.enter();
		try
		{
			fillSettings(_cursor, _settings);
			return null;
		}
		catch (Exception _e)
		{
			return dbError(_e);
		}
	}

	/**
	 * @return the settings ID of the account with this site ID, or -1
	 */
	public int getSettingsIdBySiteId(String _strSiteId)
	{
		Logger.enter();
		try
		{
			// An empty or null site ID returns -1 without a query; when several accounts share a
			// site, the lowest ID wins.
			return TextUtils.isEmpty(_strSiteId) ? -1 : queryInt(-1, "SELECT _id FROM Settings WHERE siteId = ? ORDER BY _id LIMIT 1", _strSiteId);
		}
		catch (Exception _e)
		{
			dbError(_e);
			return -1;
		}
	}

	public void setSettingsToCurrent(int _nSettingsId)
	{
		Logger.enter();
		try
		{
			// All flags are cleared first, so at most one account stays current; an unknown ID
			// leaves no account current.
			exec("UPDATE Settings SET isCurrent = 0");
			exec("UPDATE Settings SET isCurrent = 1 WHERE _id = ?", _nSettingsId);
		}
		catch (Exception _e)
		{
			dbError(_e);
		}
	}

	/**
	 * The default account becomes the current one; without a default account nothing changes.
	 */
	public void resetCurrentSettingsToDefaultSettings()
	{
		Logger.enter();
		try
		{
			// The EXISTS test guards the case without a default account, where isCurrent would
			// otherwise become 0 everywhere. Example: with account 1 default and account 2
			// current, 1 ends up current and 2 not.
			exec("UPDATE Settings SET isCurrent = isDefaultAccount WHERE EXISTS (SELECT 1 FROM Settings WHERE isDefaultAccount = 1)");
		}
		catch (Exception _e)
		{
			dbError(_e);
		}
	}

	private void updateSettings(Settings _settings, ContentValues _cv)
	{
		try
		{
			// Updates by ID only, so an unsaved settings object (ID 0 or less) changes nothing;
			// errors are only logged and callers get no result.
			getDb().update("Settings", _cv, "_id = ?", toArgs(_settings.ID));
		}
		catch (Exception _e)
		{
			dbError(_e);
		}
	}

	public void saveSettingsPath(Settings _settings)
	{
		Logger.enter();
		ContentValues cv = new ContentValues();
		cv.put("fromPath", _settings.fromPath);
		updateSettings(_settings, cv);
	}

	public void setHasBeenNotifiedAboutNewerVersion(Settings _settings)
	{
		Logger.enter();
		ContentValues cv = new ContentValues();
		cv.put("hasBeenNotifiedAboutNewerVersion", _settings.hasBeenNotifiedAboutNewerVersion);
		updateSettings(_settings, cv);
	}

	public void setPushFlags(Settings _settings)
	{
		Logger.enter();
		ContentValues cv = new ContentValues();
		putPushFlags(cv, _settings);
		updateSettings(_settings, cv);
	}

	public ROError saveCTagAndLastSync(Settings _settings)
	{
		Logger.enter();
		try
		{
			exec("UPDATE Settings SET cTag = ?, LastSync = ? WHERE _id = ?", _settings.cTag, _settings.LastSync, _settings.ID);
			return null;
		}
		catch (Exception _e)
		{
			return dbError(_e);
		}
	}

	/**
	 * Switches the push categories and the inbox monitoring off for every account.
	 */
	public void turnPushOffForAllAccounts()
	{
		Logger.enter();
		try
		{
			// notification & ~1 clears only the lowest bit and keeps the others, e.g. 5 becomes 4;
			// isPushAllowed and the new and unread flags keep their values.
			exec("UPDATE Settings SET notifyHighPriorityMessages = 0, notifyNormalPriorityMessages = 0, notifyLowPriorityMessages = 0, "
					+ "notifyReminders = 0, notifyCCMessages = 0, notification = notification & ~1");
		}
		catch (Exception _e)
		{
			dbError(_e);
		}
	}

	/**
	 * @return true if an account has one of the push categories (priorities, reminders, CC) on
	 */
	public boolean isAnyAccountUsingPush()
	{
		Logger.enter();
		try
		{
			// isPushAllowed and notifyNewMessages are not part of this test; any count above 0
			// gives true.
			return queryInt(0, "SELECT COUNT(*) FROM Settings WHERE notifyHighPriorityMessages = 1 OR notifyNormalPriorityMessages = 1 "
					+ "OR notifyLowPriorityMessages = 1 OR notifyReminders = 1 OR notifyCCMessages = 1") > 0;
		}
		catch (Exception _e)
		{
			dbError(_e);
			return false;
		}
	}

	/**
	 * Push upload needs a server with VIntern 0x324 or newer (see FullVersionChecker).
	 */
	public boolean isAnyServerNewEnoughForPush()
	{
		Logger.enter();
		try
		{
			// The version is bound as an argument, so the comparison is numeric through the
			// column's INTEGER affinity.
			return queryInt(0, "SELECT COUNT(*) FROM Settings WHERE VIntern >= ?", 0x324) > 0;
		}
		catch (Exception _e)
		{
			dbError(_e);
			return false;
		}
	}

	/**
	 * @return notify inbox, vibrate, play sound of the account with this site ID
	 */
	public boolean[] getNotificationInfosForSiteId(String _strSiteId)
	{
		Logger.enter();
		boolean[] faResult = new boolean[3];
		try
		{
			// When several accounts share the site, the one with the lowest ID decides.
			Cursor cursor = query("SELECT notification, vibrate, playSound FROM Settings WHERE siteId = ? ORDER BY _id LIMIT 1", _strSiteId);
			try
			{
				if (cursor.moveToFirst())
				{
					// Only the lowest bit of notification counts, the same bit
					// turnPushOffForAllAccounts clears; e.g. 5 gives true and 4 false. Without a
					// matching row all three values stay false.
					faResult[0] = (cursor.getInt(0) & 1) != 0;
					faResult[1] = cursor.getInt(1) != 0;
					faResult[2] = cursor.getInt(2) != 0;
				}
			}
			finally
			{
				cursor.close();
			}
		}
		catch (Exception _e)
		{
			dbError(_e);
		}
		return faResult;
	}

	public StartEndTime getPlaySoundTimeIntervalForSiteId(String _strSiteId)
	{
		Logger.enter();
		try
		{
			Long lValue = queryLong("SELECT playSoundTimeInterval FROM Settings WHERE siteId = ? ORDER BY _id LIMIT 1", _strSiteId);
			// For an unknown site, a NULL value or an error, the default StartEndTime is returned.
			if (lValue != null)
				return new StartEndTime(lValue.intValue());
		}
		catch (Exception _e)
		{
			dbError(_e);
		}
		return new StartEndTime();
	}

	public void deleteAllMessagesWithNoPassword()
	{
		Logger.enter();
		try
		{
			// Only the messages are removed; the settings rows of these accounts stay.
			deleteMessages(true, "SettingsId IN (SELECT _id FROM Settings WHERE savePassword = 0)");
		}
		catch (Exception _e)
		{
			dbError(_e);
		}
	}

	// ********************************************************************************************
	// * Messages
	// ********************************************************************************************

	private ContentValues getMessageValues(Message _message, int _nSettingsId)
	{
		// A message without TMinSRValues is stored with a fresh one, so its SRPos and isViewed
		// come from that object's defaults.
		TMinSRValues tMinSRValues = (_message.tMinSRValues != null) ? _message.tMinSRValues : new TMinSRValues();
		Long lArchiveId = _message.m_lArchiveId;
		if (lArchiveId == null)
		{
			// Without an archive ID on the message, the archive is found by account and path; if
			// none exists the column stays NULL, and getNumberOfMessages will not count the
			// message.
			lArchiveId = queryLong("SELECT _id FROM Archives WHERE SettingsId = ? AND strFromPath = ?", _nSettingsId, _message.fromPath);
		}
		ContentValues cv = new ContentValues();
		cv.put("SettingsId", _nSettingsId);
		cv.put("ArchiveId", lArchiveId);
		// Always 0, which is how storing a message clears a mark set by markMessagesAsDeleted.
		cv.put("isDeleted", 0);
		// isViewed and SRPos repeat parts of the blob so that SQL can filter and sort on them;
		// markMessageAsViewed and setSRPos update both together.
		cv.put("isViewed", tMinSRValues.isViewed());
		cv.put("SRPos", tMinSRValues.SRPos);
		cv.put("subject", _message.subject);
		cv.put("archiveSymNumber", _message.archiveSymNumber);
		cv.put("tMinSRValues", tMinSRValues.toByteArray());
		// Absent recurrence, invitation and task records are stored as 0.
		cv.put("recurrenceRec", (_message.recurrenceRec != null) ? _message.recurrenceRec.getIntValue() : 0);
		cv.put("startTime", _message.startTime);
		cv.put("stopTime", _message.stopTime);
		cv.put("location", _message.location);
		cv.put("nCalOtherUserPrivate", _message.nCalOtherUserPrivate);
		cv.put("fileName", _message.fileName);
		cv.put("fromPath", _message.fromPath);
		cv.put("nlRecurrence", StaticMethods.integerArrayListToByteArray(_message.nlRecurrence));
		cv.put("isRecurring", _message.isRecurring);
		cv.put("jobID", _message.jobID);
		cv.put("realPath", _message.realPath);
		cv.put("message", _message.message);
		cv.put("_to", _message.to);
		cv.put("propertyTo", StaticMethods.componentsJoinedByString(_message.propertyTo, ADDRESS_SEPARATOR));
		cv.put("cc", _message.cc);
		cv.put("propertyCC", StaticMethods.componentsJoinedByString(_message.propertyCC, ADDRESS_SEPARATOR));
		cv.put("bcc", _message.bcc);
		cv.put("propertyBCC", StaticMethods.componentsJoinedByString(_message.propertyBCC, ADDRESS_SEPARATOR));
		cv.put("propertyReplyTo", StaticMethods.componentsJoinedByString(_message.propertyReplyTo, ADDRESS_SEPARATOR));
		cv.put("_from", _message.from);
		cv.put("showNameFrom", _message.showNameFrom);
		cv.put("showNameTo", _message.showNameTo);
		cv.put("localFileName", _message.localFileName);
		cv.put("attachmentCount", _message.attachmentCount);
		cv.put("isHTML", _message.isHTML);
		cv.put("pageCount", _message.pageCount);
		cv.put("iconNo", _message.iconNo);
		cv.put("duration", _message.duration);
		cv.put("archiveProtocolPrinter", _message.archiveProtocolPrinter);
		cv.put("taskReminderTime", _message.taskReminderTime);
		cv.put("taskTotalWork", _message.taskTotalWork);
		cv.put("taskActualWork", _message.taskActualWork);
		cv.put("taskDateCompleted", _message.taskDateCompleted);
		cv.put("tsrInviteRec", (_message.tsrInviteRec != null) ? _message.tsrInviteRec.getShortValue() : 0);
		cv.put("taskRec", (_message.taskRec != null) ? _message.taskRec.getIntValue() : 0);
		cv.put("shortMessage", _message.shortMessage);
		cv.put("taskCompanies", _message.taskCompanies);
		cv.put("taskResouces", _message.taskResouces);
		cv.put("link", _message.link);
		cv.put("recurrenceEndDate", _message.recurrenceEndDate);
		cv.put("sendTime", _message.sendTime);
		cv.put("scheduleToAddresses", StaticMethods.componentsJoinedByString(_message.scheduleToAddresses, ADDRESS_SEPARATOR));
		cv.put("displayAs", _message.displayAs);
		cv.put("docTypeIconResourceValue", _message.docTypeIconResourceValue);
		cv.put("statusIconResourceValue", _message.statusIconResourceValue);
		cv.put("attachmentIconResourceValue", _message.attachmentIconResourceValue);
		cv.put("scheduleReminderOffset", _message.scheduleReminderOffset);
		cv.put("nErrorNo", _message.nErrorNo);
		cv.put("nInvite", _message.nInvite);
		cv.put("nLastChangeTime", _message.nLastChangeTime);
		cv.put("RSSFeedURL", _message.RSSFeedURL);
		cv.put("RSSFeedIconName", _message.RSSFeedIconName);
		cv.put("statusTime", _message.statusTime);
		return cv;
	}

	/**
	 * A message is identified by its SRPos in its folder; calendar entries, whose SRPos the server
	 * changes, by their file name.
	 */
	private Long findMessageId(Message _message, String _strFromPath, int _nSettingsId)
	{
		// TextUtils.equals accepts null, so a null path takes the SRPos branch.
		if (TextUtils.equals(_strFromPath, CAL_PATH))
		{
			// ORDER BY isDeleted prefers a live row (0) over a marked one (1) when both exist.
			return queryLong("SELECT _id FROM Messages WHERE SettingsId = ? AND fromPath = ? AND fileName = ? ORDER BY isDeleted LIMIT 1",
					_nSettingsId, _strFromPath, _message.fileName);
		}
		// Reads tMinSRValues.SRPos directly, so a message outside the calendar path must have
		// tMinSRValues set here, unlike in getMessageValues, which substitutes defaults.
		return queryLong("SELECT _id FROM Messages WHERE SettingsId = ? AND fromPath = ? AND SRPos = ? ORDER BY isDeleted LIMIT 1",
				_nSettingsId, _strFromPath, _message.tMinSRValues.SRPos);
	}

	private long storeMessageRow(Message _message, int _nSettingsId)
	{
		// The values are built before the lookup; both use the message's own fromPath.
		ContentValues cv = getMessageValues(_message, _nSettingsId);
		Long lId = findMessageId(_message, _message.fromPath, _nSettingsId);
		if (lId == null)
		{
			// insertOrThrow turns a failed insert into an exception for the caller's catch instead
			// of returning -1.
			return getDb().insertOrThrow("Messages", null, cv);
		}
		getDb().update("Messages", cv, "_id = ?", toArgs(lId));
		return lId;
	}

	/**
	 * Deletes the messages matching _strWhere together with their occurrences and, if wanted,
	 * their attachments.
	 */
	private void deleteMessages(boolean _fWithAttachments, String _strWhere, Object... _oaArgs)
	{
		if (_fWithAttachments)
		{
			// Inside the EXISTS subquery the unqualified columns of _strWhere resolve to Messages,
			// the innermost table, so the same condition text and the same arguments serve all
			// three statements.
			exec("DELETE FROM Attachments WHERE EXISTS (SELECT 1 FROM Messages WHERE " + _strWhere
					+ " AND Messages.SettingsId = Attachments.SettingsId AND Messages.fromPath = Attachments.fromPath"
					+ " AND Messages.fileName = Attachments.msgFileName)", _oaArgs);
		}
		// Attachments and occurrences are deleted before the messages, because both statements
		// find their rows through the Messages rows that the last statement removes.
		exec("DELETE FROM Recurrences WHERE MessageId IN (SELECT _id FROM Messages WHERE " + _strWhere + ")", _oaArgs);
		exec("DELETE FROM Messages WHERE " + _strWhere, _oaArgs);
	}

	private RO<Message> queryMessage(String _strSql, Object... _oaArgs)
	{
		try
		{
			Cursor cursor = query(_strSql, _oaArgs);
			try
			{
				Message message = null;
				if (cursor.moveToFirst())
				{
					message = new Message();
					message.fillMessageFromCursor(cursor);
					// the stored attachments come with it (the attachment screens index this list); SettingsId is the first argument
					message.attachmentList = getAttachmentList(message, message.fromPath, (Integer) _oaArgs[0]);
				}
				// No row gives an ok RO holding null; only an exception produces DB_SQL_EXCEPTION.
				return new RO<Message>(message);
			}
			finally
			{
				cursor.close();
			}
		}
		catch (Exception _e)
		{
			Logger.e("Datenbankfehler: ", _e);
			return new RO<Message>(ReturnCodes.DB_SQL_EXCEPTION, _e.getMessage(), null);
		}
	}

	/**
	 * Upsert of the message; a stored message is no longer marked as deleted.
	 */
	public ROError storeMessage(Message _message, int _nSettingsId)
	{
		Logger.enter();
		try
		{
			// The message's occurrence rows are left alone; the overload with a window manages
			// those.
			storeMessageRow(_message, _nSettingsId);
			return null;
		}
		catch (Exception _e)
		{
			return dbError(_e);
		}
	}

	/**
	 * Stores a calendar entry fetched for the window _lFromSec.._lToSec; the occurrences of a
	 * recurring entry inside the window are replaced by those of nlRecurrence (start/stop pairs).
	 * With no window a recurring entry keeps its stored occurrences.
	 */
	public ROError storeMessage(Message _message, Long _lFromSec, Long _lToSec, int _nSettingsId)
	{
		Logger.enter();
		try
		{
			long lId = storeMessageRow(_message, _nSettingsId);
			// An entry that is not recurring loses every occurrence row, e.g. one that stopped
			// recurring.
			if (!_message.isRecurring)
				exec("DELETE FROM Recurrences WHERE MessageId = ?", lId);
			else if ((_lFromSec == null) || (_lToSec == null))
				return null;
			else
				exec("DELETE FROM Recurrences WHERE MessageId = ? AND startTime >= ? AND startTime <= ?", lId, _lFromSec, _lToSec);
			if (_message.isRecurring && (_message.nlRecurrence != null))
			{
				// Pairs of start and stop seconds; an odd trailing value is ignored. Example:
				// [100, 160, 200, 260] inserts (100, 160) and (200, 260).
				for (int i = 0; i + 1 < _message.nlRecurrence.size(); i += 2)
				{
					// Also removes an occurrence with the same start outside the window, so a
					// start never yields two rows.
					exec("DELETE FROM Recurrences WHERE MessageId = ? AND startTime = ?", lId, _message.nlRecurrence.get(i));
					// Each occurrence keeps the entry's change time from this fetch;
					// getHighestLastChangeTime for a window reads these values.
					exec("INSERT INTO Recurrences (MessageId, SettingsId, startTime, stopTime, nLastChangeTime) VALUES (?, ?, ?, ?, ?)",
							lId, _nSettingsId, _message.nlRecurrence.get(i), _message.nlRecurrence.get(i + 1), _message.nLastChangeTime);
				}
			}
			return null;
		}
		catch (Exception _e)
		{
			return dbError(_e);
		}
	}

	/**
	 * The rows of a folder for the message list, newest (highest SRPos) first. With
	 * _fShowAsFeeds and _fShowMessagesInTickerList the inbox is shown with the feeds, newest
	 * status time first. _strSearchString filters locally ("" = no filter).
	 */
	public RO<Cursor> getAllMessagesCursor(String _strFromPath, int _nDisplayAs, String _strSearchString, boolean _fShowAsFeeds, boolean _fShowMessagesInTickerList, int _nSettingsId)
	{
		Logger.enter();
		ArrayList<Object> alArgs = new ArrayList<Object>();
		// Rows marked as deleted are hidden from the list.
		String strSql = "SELECT * FROM Messages WHERE SettingsId = ? AND isDeleted = 0";
		alArgs.add(_nSettingsId);
		// Only when both flags are set is the inbox ("in") mixed into the folder's list.
		boolean fWithInbox = _fShowAsFeeds && _fShowMessagesInTickerList;
		if (fWithInbox)
		{
			strSql += " AND (fromPath = ? OR fromPath = ?)";
			alArgs.add(_strFromPath);
			alArgs.add("in");
		}
		else
		{
			strSql += " AND fromPath = ?";
			alArgs.add(_strFromPath);
		}
		if (!TextUtils.isEmpty(_strSearchString))
		{
			strSql += " AND (subject LIKE ? OR showNameFrom LIKE ? OR _from LIKE ? OR showNameTo LIKE ? OR _to LIKE ? OR shortMessage LIKE ?)";
			// One pattern for each of the six searched columns, matching the six placeholders;
			// SQLite's LIKE ignores case for ASCII letters, and a % or _ in the search string acts
			// as a wildcard.
			for (int i = 0; i < 6; i++)
			{
				alArgs.add("%" + _strSearchString + "%");
			}
		}
		// The mixed list sorts by statusTime, a single folder by SRPos.
		strSql += fWithInbox ? " ORDER BY statusTime DESC" : " ORDER BY SRPos DESC";
		try
		{
			// The caller owns the returned cursor and must close it.
			return new RO<Cursor>(query(strSql, alArgs.toArray()));
		}
		catch (Exception _e)
		{
			Logger.e("Datenbankfehler: ", _e);
			return new RO<Cursor>(ReturnCodes.DB_SQL_EXCEPTION, _e.getMessage(), null);
		}
	}

	/**
	 * @return the message, or an ok RO holding null if there is none
	 */
	public RO<Message> getMessageFromDb(int _nSRPos, String _strFromPath, int _nSettingsId)
	{
		Logger.enter();
		// The settings ID is passed first because queryMessage reads it from _oaArgs[0] to load
		// the attachments.
		return queryMessage("SELECT * FROM Messages WHERE SettingsId = ? AND fromPath = ? AND SRPos = ? ORDER BY isDeleted LIMIT 1",
				_nSettingsId, _strFromPath, _nSRPos);
	}

	public RO<Message> getMessageFromDb(String _strFileName, String _strFromPath, int _nSettingsId)
	{
		Logger.enter();
		return queryMessage("SELECT * FROM Messages WHERE SettingsId = ? AND fromPath = ? AND fileName = ? ORDER BY isDeleted LIMIT 1",
				_nSettingsId, _strFromPath, _strFileName);
	}

	/**
	 * Lookup by job ID; a message in _strFromPath is preferred, others are found too.
	 */
	public RO<Message> getMessageFromDb(int _nJobId, String _strFromPath, boolean _fByJobId, int _nSettingsId)
	{
		Logger.enter();
		// Job ID 0 returns an ok RO holding null without a query, so messages without a job are
		// never matched.
		if (_nJobId == 0)
			return new RO<Message>(null);
		// (fromPath = ?) is 1 for a match, so DESC puts a row of the wanted folder first; e.g.
		// with the same job in folders A and B and path B, the B row is returned.
		return queryMessage("SELECT * FROM Messages WHERE SettingsId = ? AND jobID = ? ORDER BY (fromPath = ?) DESC, isDeleted LIMIT 1",
				_nSettingsId, _nJobId, _strFromPath);
	}

	public void addMessageText(Message _message, String _strFromPath, String _strText, int _nSettingsId)
	{
		Logger.enter();
		try
		{
			// Finds the row by SRPos or, on the calendar path, by file name; an unknown message is
			// skipped without an error.
			Long lId = findMessageId(_message, _strFromPath, _nSettingsId);
			if (lId != null)
				exec("UPDATE Messages SET message = ? WHERE _id = ?", _strText, lId);
		}
		catch (Exception _e)
		{
			dbError(_e);
		}
	}

	/**
	 * @return the stored body, "" if there is none
	 */
	public ROString getMessageBodyFromDb(String _strFileName, String _strFromPath, int _nSettingsId)
	{
		Logger.enter();
		try
		{
			// notNull turns both a missing row and a NULL column into "", so callers cannot tell
			// those apart from an empty body.
			return new ROString(notNull(queryString("SELECT message FROM Messages WHERE SettingsId = ? AND fromPath = ? AND fileName = ? ORDER BY isDeleted LIMIT 1",
					_nSettingsId, _strFromPath, _strFileName)));
		}
		catch (Exception _e)
		{
			Logger.e("Datenbankfehler: ", _e);
			return new ROString(ReturnCodes.DB_SQL_EXCEPTION, _e.getMessage(), null);
		}
	}

	public void markMessageAsViewed(Message _message, String _strFromPath, int _nSettingsId)
	{
		markMessageAsViewed(_message, _strFromPath, true, _nSettingsId);
	}

	/**
	 * Sets the viewed flag in the stored TMinSRValues and in the isViewed column.
	 */
	public void markMessageAsViewed(Message _message, String _strFromPath, boolean _fViewed, int _nSettingsId)
	{
		Logger.enter();
		try
		{
			Long lId = findMessageId(_message, _strFromPath, _nSettingsId);
			if (lId == null)
				return;
			Cursor cursor = query("SELECT tMinSRValues FROM Messages WHERE _id = ?", lId);
			TMinSRValues tMinSRValues;
			try
			{
				// The stored blob is the base, so flags changed in it since the message was loaded
				// are kept; the message's own values are used only when the row has no blob.
				tMinSRValues = (cursor.moveToFirst() && !cursor.isNull(0)) ? new TMinSRValues(cursor.getBlob(0)) : new TMinSRValues(_message.tMinSRValues);
			}
			finally
			{
				cursor.close();
			}
			tMinSRValues.setViewed(_fViewed);
			// The blob and the isViewed column are written in one statement so they cannot
			// disagree; _fViewed is bound as 1 or 0.
			exec("UPDATE Messages SET tMinSRValues = ?, isViewed = ? WHERE _id = ?", tMinSRValues.toByteArray(), _fViewed, lId);
		}
		catch (Exception _e)
		{
			dbError(_e);
		}
	}

	public ROBoolean isMessageViewed(int _nSRPos, String _strFromPath, int _nSettingsId)
	{
		Logger.enter();
		try
		{
			// Reads only the column, not the blob; a missing message is reported as
			// DB_NO_SUCH_VALUE with false.
			Long lViewed = queryLong("SELECT isViewed FROM Messages WHERE SettingsId = ? AND fromPath = ? AND SRPos = ? ORDER BY isDeleted LIMIT 1",
					_nSettingsId, _strFromPath, _nSRPos);
			if (lViewed == null)
				return new ROBoolean(ReturnCodes.DB_NO_SUCH_VALUE, "Keine Nachricht mit SRPos " + _nSRPos + " in " + _strFromPath, false);
			return new ROBoolean(lViewed != 0);
		}
		catch (Exception _e)
		{
			Logger.e("Datenbankfehler: ", _e);
			return new ROBoolean(ReturnCodes.DB_SQL_EXCEPTION, _e.getMessage(), false);
		}
	}

	public void markMessageAsDeleted(int _nSRPos, String _strFromPath, int _nSettingsId)
	{
		Logger.enter();
		try
		{
			// Matches by SRPos only, not by file name as findMessageId does on the calendar path.
			exec("UPDATE Messages SET isDeleted = 1 WHERE SettingsId = ? AND fromPath = ? AND SRPos = ?", _nSettingsId, _strFromPath, _nSRPos);
		}
		catch (Exception _e)
		{
			dbError(_e);
		}
	}

	/**
	 * Marks the whole folder; storeMessage unmarks what the server still has and
	 * removeDeletedEntries drops the rest.
	 */
	public void markMessagesAsDeleted(String _strFromPath, int _nSettingsId)
	{
		Logger.enter();
		try
		{
			exec("UPDATE Messages SET isDeleted = 1 WHERE SettingsId = ? AND fromPath = ?", _nSettingsId, _strFromPath);
		}
		catch (Exception _e)
		{
			dbError(_e);
		}
	}

	/**
	 * Deletes the marked rows of the folder, with _fWithAttachments their attachment rows too.
	 */
	public void removeDeletedEntries(String _strFromPath, int _nSettingsId, boolean _fWithAttachments)
	{
		Logger.enter();
		try
		{
			// Only rows still marked after the sync are removed.
			deleteMessages(_fWithAttachments, "SettingsId = ? AND fromPath = ? AND isDeleted = 1", _nSettingsId, _strFromPath);
		}
		catch (Exception _e)
		{
			dbError(_e);
		}
	}

	/**
	 * @param _fByFileName true: look the message up by its file name, false: by its SRPos
	 */
	public boolean isMessageInDbAndNotDeleted(Message _message, String _strFromPath, boolean _fByFileName, int _nSettingsId)
	{
		Logger.enter();
		try
		{
			// The column name is chosen in code, and the bound value is picked to match it; e.g.
			// by file name the condition ends in fileName = ? with _message.fileName as the last
			// argument.
			String strSql = "SELECT COUNT(*) FROM Messages WHERE SettingsId = ? AND fromPath = ? AND isDeleted = 0 AND " + (_fByFileName ? "fileName = ?" : "SRPos = ?");
			return queryInt(0, strSql, _nSettingsId, _strFromPath, _fByFileName ? _message.fileName : _message.tMinSRValues.SRPos) > 0;
		}
		catch (Exception _e)
		{
			dbError(_e);
			return false;
		}
	}

	/**
	 * @return the lowest SRPos of the folder, 0 if it is empty
	 */
	public int getLowestSRPos(String _strFromPath, int _nSettingsId)
	{
		Logger.enter();
		try
		{
			// MIN over an empty folder gives NULL, which queryInt turns into 0, so a folder whose
			// lowest SRPos is 0 looks the same.
			return queryInt(0, "SELECT MIN(SRPos) FROM Messages WHERE SettingsId = ? AND fromPath = ? AND isDeleted = 0", _nSettingsId, _strFromPath);
		}
		catch (Exception _e)
		{
			dbError(_e);
			return 0;
		}
	}

	public int getHighestSRPos(String _strFromPath, int _nSettingsId)
	{
		Logger.enter();
		try
		{
			// An empty folder and one whose highest SRPos is 0 both give 0.
			return queryInt(0, "SELECT MAX(SRPos) FROM Messages WHERE SettingsId = ? AND fromPath = ? AND isDeleted = 0", _nSettingsId, _strFromPath);
		}
		catch (Exception _e)
		{
			dbError(_e);
			return 0;
		}
	}

	public int getHighestLastChangeTime(String _strFromPath, int _nSettingsId)
	{
		Logger.enter();
		try
		{
			// The highest change time among the live rows of the folder; 0 when there are none.
			return queryInt(0, "SELECT MAX(nLastChangeTime) FROM Messages WHERE SettingsId = ? AND fromPath = ? AND isDeleted = 0", _nSettingsId, _strFromPath);
		}
		catch (Exception _e)
		{
			dbError(_e);
			return 0;
		}
	}

	/**
	 * The same for the calendar entries inside the window; a recurring entry counts with the
	 * change time its occurrences in this window were stored with (a fetch of another week may
	 * have stored a newer one in the entry's row).
	 */
	public int getHighestLastChangeTime(String _strFromPath, int _nFromSec, int _nToSec, int _nSettingsId)
	{
		Logger.enter();
		try
		{
			// Single entries count by their own overlap with the window and recurring ones through
			// their occurrence rows. The arguments follow the placeholders: account, path, to,
			// from, from for the first branch, and the same five again for the second. Example: a
			// series whose occurrences in this week were stored with 50 and whose Messages row
			// holds 70 from a later fetch counts as 50 here.
			return queryInt(0, "SELECT MAX(t) FROM (SELECT nLastChangeTime AS t FROM Messages WHERE SettingsId = ? AND fromPath = ? AND isDeleted = 0 "
					+ "AND isRecurring = 0 AND " + inWindow("Messages") + " UNION ALL SELECT r.nLastChangeTime AS t FROM Recurrences r JOIN Messages m "
					+ "ON m._id = r.MessageId WHERE m.SettingsId = ? AND m.fromPath = ? AND m.isDeleted = 0 AND " + inWindow("r") + ")",
					_nSettingsId, _strFromPath, _nToSec, _nFromSec, _nFromSec, _nSettingsId, _strFromPath, _nToSec, _nFromSec, _nFromSec);
		}
		catch (Exception _e)
		{
			dbError(_e);
			return 0;
		}
	}

	public int getNumberOfMessages(ArchiveTreeItem _archiveTreeItem)
	{
		Logger.enter();
		return (_archiveTreeItem == null) ? 0 : getNumberOfMessages(_archiveTreeItem.m_lArchiveId);
	}

	/**
	 * @return the number of stored, not deleted messages of the archive
	 */
	public int getNumberOfMessages(Long _lArchiveId)
	{
		Logger.enter();
		if (_lArchiveId == null)
			return 0;
		try
		{
			// Counts by archive ID, so messages stored without one are never counted.
			return queryInt(0, "SELECT COUNT(*) FROM Messages WHERE ArchiveId = ? AND isDeleted = 0", _lArchiveId);
		}
		catch (Exception _e)
		{
			dbError(_e);
			return 0;
		}
	}

	public ROError deleteAllMessages(int _nSettingsId)
	{
		Logger.enter();
		try
		{
			deleteMessages(true, "SettingsId = ?", _nSettingsId);
			return null;
		}
		catch (Exception _e)
		{
			return dbError(_e);
		}
	}

	public void deleteAllMessagesFromPath(String _strFromPath, int _nSettingsId)
	{
		Logger.enter();
		try
		{
			deleteMessages(true, "SettingsId = ? AND fromPath = ?", _nSettingsId, _strFromPath);
		}
		catch (Exception _e)
		{
			dbError(_e);
		}
	}

	public void deleteAllMessagesFromArchive(Long _lArchiveId)
	{
		Logger.enter();
		try
		{
			// The attachments are matched through each message's SettingsId, fromPath and file
			// name, not through the archive.
			deleteMessages(true, "ArchiveId = ?", _lArchiveId);
		}
		catch (Exception _e)
		{
			dbError(_e);
		}
	}

	public void addRssFeedIconName(String _strIconName)
	{
		Logger.enter();
		try
		{
			// name is UNIQUE, so OR IGNORE turns a repeated name into a no-op instead of a
			// constraint error.
			exec("INSERT OR IGNORE INTO RssFeedIcons (name) VALUES (?)", _strIconName);
		}
		catch (Exception _e)
		{
			dbError(_e);
		}
	}

	// ********************************************************************************************
	// * Attachments
	// ********************************************************************************************

	/**
	 * @return the stored attachments of the message, null if there are none
	 */
	public Attachment[] getAttachmentList(Message _message, String _strFromPath, int _nSettingsId)
	{
		Logger.enter();
		ArrayList<Attachment> alAttachments = new ArrayList<Attachment>();
		try
		{
			// Attachments are linked by account, folder and message file name and ordered by
			// attachmentNo, so element i is the i-th stored attachment.
			Cursor cursor = query("SELECT * FROM Attachments WHERE SettingsId = ? AND fromPath = ? AND msgFileName = ? ORDER BY attachmentNo",
					_nSettingsId, _strFromPath, _message.fileName);
			try
			{
				while (cursor.moveToNext())
				{
					Attachment attachment = new Attachment(_strFromPath);
					// Rows that the Attachment cannot read are skipped, and the following elements
					// shift down.
					if (attachment.fillAttachmentFromCursor(cursor))
						alAttachments.add(attachment);
				}
			}
			finally
			{
				cursor.close();
			}
		}
		catch (Exception _e)
		{
			dbError(_e);
		}
		// Null rather than an empty array when nothing was found or the query failed.
		return alAttachments.isEmpty() ? null : alAttachments.toArray(new Attachment[alAttachments.size()]);
	}

	public void storeAttachment(Message _message, Attachment _attachment, int _nSettingsId)
	{
		Logger.enter();
		try
		{
			ContentValues cv = new ContentValues();
			cv.put("SettingsId", _nSettingsId);
			// notNull stores "" for a missing path or file name, which the where clause below
			// matches, because toArgs also turns null into "".
			cv.put("fromPath", notNull(_message.fromPath));
			cv.put("msgFileName", notNull(_message.fileName));
			cv.put("attachmentNo", _attachment.m_nAttachmentNo);
			cv.put("attachmentLongFileName", _attachment.m_strAttachmentLongFileName);
			cv.put("attachmentDescription", _attachment.m_strAttachmentDescription);
			cv.put("attachmentOptions", _attachment.m_sAttachmentOptions);
			cv.put("attachmentStatus", _attachment.m_sAttachmentStatus);
			cv.put("attachmentSize", _attachment.m_nAttachmentSize);
			cv.put("path", _attachment.m_strLocalPath);
			SQLiteDatabase db = getDb();
			// Upsert keyed on account, folder, message file name and attachment number: the first
			// save inserts, later saves overwrite the same row.
			if (db.update("Attachments", cv, "SettingsId = ? AND fromPath = ? AND msgFileName = ? AND attachmentNo = ?",
					toArgs(_nSettingsId, _message.fromPath, _message.fileName, _attachment.m_nAttachmentNo)) == 0)
			{
				db.insertOrThrow("Attachments", null, cv);
			}
		}
		catch (Exception _e)
		{
			dbError(_e);
		}
	}

	// ********************************************************************************************
	// * Archives and the archive tree
	// ********************************************************************************************

	private static ContentValues getArchiveValues(Archive _archive, int _nSettingsId)
	{
		ContentValues cv = new ContentValues();
		cv.put("SettingsId", _nSettingsId);
		cv.put("strFromPath", _archive.m_strFromPath);
		cv.put("strName", _archive.m_strName);
		cv.put("strStreamingIP", _archive.m_strStreamingIP);
		cv.put("fHasSubArchives", _archive.m_fHasSubArchives);
		cv.put("nDisplayAs", _archive.m_nDisplayAs);
		cv.put("nUnreadCount", _archive.m_nUnreadCount);
		cv.put("nEntryCount", _archive.m_nEntryCount);
		cv.put("lHighChangeTime", _archive.m_lHighChangeTime);
		// A missing TMinSRValues is stored as NULL.
		cv.put("tMinSRValues", (_archive.m_tMinSRValues == null) ? null : _archive.m_tMinSRValues.toByteArray());
		cv.put("nIconResource", _archive.m_nIconResource);
		// lLastUpdate is put only when it is set and positive, so an upsert does not wipe the time
		// written by updateLastArchiveUpdateTimeToCurrentTime.
		if ((_archive.m_lLastUpdate != null) && (_archive.m_lLastUpdate > 0))
			cv.put("lLastUpdate", _archive.m_lLastUpdate);
		return cv;
	}

	/**
	 * Upsert of the archive row (by ID, else by path) and of the tree item row (by ID, else by
	 * archive); the IDs are written back into the item.
	 */
	public ROError saveArchiveTreeItem(ArchiveTreeItem _archiveTreeItem, Settings _settings)
	{
		Logger.enter();
		try
		{
			SQLiteDatabase db = getDb();
			// The item supplies the archive columns here; its tree fields go into a second row
			// below.
			ContentValues cv = getArchiveValues(_archiveTreeItem, _settings.ID);
			Long lArchiveId = _archiveTreeItem.m_lArchiveId;
			if (lArchiveId == null)
				lArchiveId = queryLong("SELECT _id FROM Archives WHERE SettingsId = ? AND strFromPath = ?", _settings.ID, _archiveTreeItem.m_strFromPath);
			// An ID whose row is gone updates nothing and falls through to a fresh insert.
			if ((lArchiveId == null) || (db.update("Archives", cv, "_id = ?", toArgs(lArchiveId)) == 0))
				lArchiveId = db.insertOrThrow("Archives", null, cv);

			ContentValues cvTree = new ContentValues();
			cvTree.put("SettingsId", _settings.ID);
			cvTree.put("ArchiveId", lArchiveId);
			cvTree.put("lParentArchiveTreeItemId", _archiveTreeItem.m_lParentArchiveTreeItemId);
			// Stored as the enum's ordinal, so reordering eSpecialArchiveTypes changes the meaning
			// of stored rows.
			cvTree.put("eSpecialArchiveType", _archiveTreeItem.m_eSpecialArchiveType.ordinal());
			Long lTreeItemId = _archiveTreeItem.m_lArchiveTreeItemId;
			if (lTreeItemId == null)
				lTreeItemId = queryLong("SELECT _id FROM ArchiveTreeItems WHERE SettingsId = ? AND ArchiveId = ?", _settings.ID, lArchiveId);
			if ((lTreeItemId == null) || (db.update("ArchiveTreeItems", cvTree, "_id = ?", toArgs(lTreeItemId)) == 0))
				lTreeItemId = db.insertOrThrow("ArchiveTreeItems", null, cvTree);

			// The IDs are written back only after both rows are stored; on an exception the item
			// keeps its old IDs.
			_archiveTreeItem.m_lArchiveId = lArchiveId;
			_archiveTreeItem.m_lArchiveTreeItemId = lTreeItemId;
			return null;
		}
		catch (Exception _e)
		{
			return dbError(_e);
		}
	}

	/**
	 * The root (path "") of the account, without sub-archives; it is created if missing.
	 */
	public ArchiveTreeItem getRootArchiveTreeItem(Handler _handler, int _nSettingsId)
	{
		Logger.enter();
		try
		{
			// With several matching rows the oldest tree item is taken.
			String strSql = TREE_SELECT + "a.SettingsId = ? AND a.strFromPath = ? ORDER BY t._id LIMIT 1";
			Cursor cursor = query(strSql, _nSettingsId, "");
			// No root yet: an archive row and a tree item without a parent are created, then the
			// query runs again.
			if (cursor.getCount() == 0)
			{
				cursor.close();
				Archive archiveRoot = new Archive();
				// Marked as having sub-archives so that the tree is walked below it.
				archiveRoot.m_fHasSubArchives = true;
				long lArchiveId = getDb().insertOrThrow("Archives", null, getArchiveValues(archiveRoot, _nSettingsId));
				exec("INSERT INTO ArchiveTreeItems (SettingsId, ArchiveId, eSpecialArchiveType) VALUES (?, ?, ?)",
						_nSettingsId, lArchiveId, ArchiveTreeItem.eSpecialArchiveTypes.SPA_NONE.ordinal());
				cursor = query(strSql, _nSettingsId, "");
			}
			try
			{
				ArchiveTreeItem root = new ArchiveTreeItem(_handler);
				// Null if the row cannot be read, even after it was just created.
				if (!cursor.moveToFirst() || !root.fillFromCursor(cursor))
					return null;
				// a root stays open, as one made by the constructor
				root.setParentArchive(null);
				return root;
			}
			finally
			{
				cursor.close();
			}
		}
		catch (Exception _e)
		{
			dbError(_e);
			return null;
		}
	}

	/**
	 * The root with all its stored sub-archives; with _fRestructure the special folders are
	 * arranged as after loading from the server.
	 */
	public ArchiveTreeItem getRootArchiveTree(Handler _handler, Settings _settings, boolean _fRestructure)
	{
		Logger.enter();
		try
		{
			ArchiveTreeItem root = getRootArchiveTreeItem(_handler, _settings.ID);
			if (root != null)
			{
				// Loads every level from the database; the server is not asked.
				getFullArchiveItemsTree(root);
				// Restructuring needs at least one child; a childless root is returned as loaded.
				if (_fRestructure && (root.getSubArchivesList() != null))
					root.restructureRootSubArchives();
			}
			return root;
		}
		catch (Exception _e)
		{
			dbError(_e);
			return null;
		}
	}

	public void getFullArchiveItemsTree(ArchiveTreeItem _archiveTreeItem)
	{
		Logger.enter();
		// Depth-first: each child's subtree is filled before the next sibling's;
		// setSubArchivesList also receives null for a leaf.
		ArrayList<ArchiveTreeItem> alSubArchives = getSubArchiveTreeItems(_archiveTreeItem);
		_archiveTreeItem.setSubArchivesList(alSubArchives);
		if (alSubArchives != null)
		{
			for (ArchiveTreeItem subArchive : alSubArchives)
			{
				getFullArchiveItemsTree(subArchive);
			}
		}
	}

	/**
	 * @return the stored children sorted by name, null if there are none
	 */
	public ArrayList<ArchiveTreeItem> getSubArchiveTreeItems(ArchiveTreeItem _parentArchive)
	{
		Logger.enter();
		// An item that was never saved has no tree ID and so no stored children.
		if ((_parentArchive == null) || (_parentArchive.m_lArchiveTreeItemId == null))
			return null;
		ArrayList<ArchiveTreeItem> alSubArchives = null;
		try
		{
			Cursor cursor = query(TREE_SELECT + "t.lParentArchiveTreeItemId = ? ORDER BY a.strName COLLATE NOCASE", _parentArchive.m_lArchiveTreeItemId);
			try
			{
				while (cursor.moveToNext())
				{
					// Each child is constructed from its parent item before its row is read.
					ArchiveTreeItem subArchive = new ArchiveTreeItem(_parentArchive);
					if (subArchive.fillFromCursor(cursor))
					{
						// The list is created only for the first readable child, so a parent
						// without readable children yields null, not an empty list.
						if (alSubArchives == null)
							alSubArchives = new ArrayList<ArchiveTreeItem>();
						alSubArchives.add(subArchive);
					}
				}
			}
			finally
			{
				cursor.close();
			}
		}
		catch (Exception _e)
		{
			dbError(_e);
		}
		return alSubArchives;
	}

	/**
	 * Removes the tree item and all tree items below it.
	 */
	public void removeArchiveTreeItem(Long _lArchiveTreeItemId)
	{
		Logger.enter();
		if (_lArchiveTreeItemId == null)
			return;
		try
		{
			// Children go first through removeSubArchiveTreeItems, which calls back into this
			// method for each of them, so the whole subtree is removed depth-first. Archive rows
			// stay; removeOrphanAndDuplicateArchives drops those that no tree item uses.
			removeSubArchiveTreeItems(_lArchiveTreeItemId);
			exec("DELETE FROM ArchiveTreeItems WHERE _id = ?", _lArchiveTreeItemId);
		}
		catch (Exception _e)
		{
			dbError(_e);
		}
	}

	public void removeSubArchiveTreeItems(Long _lArchiveTreeItemId)
	{
		Logger.enter();
		if (_lArchiveTreeItemId == null)
			return;
		try
		{
			// The child IDs are collected and the cursor closed before the recursive deletes
			// change the table.
			for (Long lChildId : queryLongs("SELECT _id FROM ArchiveTreeItems WHERE lParentArchiveTreeItemId = ?", _lArchiveTreeItemId))
			{
				removeArchiveTreeItem(lChildId);
			}
		}
		catch (Exception _e)
		{
			dbError(_e);
		}
	}

	/**
	 * Drops duplicate tree items (same archive), tree items whose parent is gone and archives no
	 * tree item refers to.
	 */
	public void removeOrphanAndDuplicateArchives()
	{
		Logger.enter();
		try
		{
			SQLiteDatabase db = getDb();
			// Keeps the lowest _id for each account and archive; e.g. tree items 4 and 9 that both
			// point to archive 2 leave only 4.
			exec("DELETE FROM ArchiveTreeItems WHERE _id NOT IN (SELECT MIN(_id) FROM ArchiveTreeItems GROUP BY SettingsId, ArchiveId)");
			// Each pass removes items whose parent no longer exists. A chain A to B to C with A
			// gone loses B in the first pass and C in the second; the third pass deletes nothing
			// and ends the loop. Roots, whose parent is NULL, are never touched.
			while (db.delete("ArchiveTreeItems", "lParentArchiveTreeItemId IS NOT NULL AND lParentArchiveTreeItemId NOT IN (SELECT _id FROM ArchiveTreeItems)", null) > 0)
			{
				// deeper levels lose their parent in the next pass
			}
			// The IS NOT NULL filter matters: NOT IN against a list that contains NULL is never
			// true, so a single tree item without an archive would stop every archive delete.
			exec("DELETE FROM Archives WHERE _id NOT IN (SELECT ArchiveId FROM ArchiveTreeItems WHERE ArchiveId IS NOT NULL)");
		}
		catch (Exception _e)
		{
			dbError(_e);
		}
	}

	/**
	 * @return the archive row, null if there is none
	 */
	public Archive getArchive(Long _lArchiveId)
	{
		Logger.enter();
		if (_lArchiveId == null)
			return null;
		try
		{
			// _id is also aliased as lArchiveId_TMP, the name the tree join gives the archive ID.
			Cursor cursor = query("SELECT _id AS lArchiveId_TMP, * FROM Archives WHERE _id = ?", _lArchiveId);
			try
			{
				Archive archive = new Archive();
				return (cursor.moveToFirst() && archive.fillFromCsr(cursor)) ? archive : null;
			}
			finally
			{
				cursor.close();
			}
		}
		catch (Exception _e)
		{
			dbError(_e);
			return null;
		}
	}

	/**
	 * @return the archive ID of the path, an ok RO holding null if it is unknown
	 */
	public RO<Long> getArchiveId(int _nSettingsId, String _strFromPath)
	{
		Logger.enter();
		try
		{
			// When a path was stored twice the oldest archive is returned; an unknown path gives
			// an ok RO holding null.
			return new RO<Long>(queryLong("SELECT _id FROM Archives WHERE SettingsId = ? AND strFromPath = ? ORDER BY _id LIMIT 1", _nSettingsId, _strFromPath));
		}
		catch (Exception _e)
		{
			Logger.e("Datenbankfehler: ", _e);
			return new RO<Long>(ReturnCodes.DB_SQL_EXCEPTION, _e.getMessage(), null);
		}
	}

	public ROString getFromPathByArchiveId(Long _lArchiveId)
	{
		Logger.enter();
		try
		{
			return new ROString(queryString("SELECT strFromPath FROM Archives WHERE _id = ?", _lArchiveId));
		}
		catch (Exception _e)
		{
			Logger.e("Datenbankfehler: ", _e);
			return new ROString(ReturnCodes.DB_SQL_EXCEPTION, _e.getMessage(), null);
		}
	}

	/**
	 * Reads the stored entry and unread counts of the archive into the two containers.
	 */
	public ROError getEntryCount(Long _lArchiveId, IntegerContainerClass _iccEntryCount, IntegerContainerClass _iccUnreadCount)
	{
		Logger.enter();
		// Unlike the other archive lookups, a null ID is an error here; the containers are written
		// only when a row was found.
		if (_lArchiveId == null)
			return new ROError(ReturnCodes.NULL_VALUE, "Die ArchiveId war null!");
		try
		{
			Cursor cursor = query("SELECT nEntryCount, nUnreadCount FROM Archives WHERE _id = ?", _lArchiveId);
			try
			{
				if (!cursor.moveToFirst())
					return new ROError(ReturnCodes.DB_NO_SUCH_VALUE, "Kein Archiv mit der ID " + _lArchiveId);
				_iccEntryCount.intValue = cursor.getInt(0);
				_iccUnreadCount.intValue = cursor.getInt(1);
				return null;
			}
			finally
			{
				cursor.close();
			}
		}
		catch (Exception _e)
		{
			return dbError(_e);
		}
	}

	public void updateEntryCount(Long _lArchiveId, int _nEntryCount, int _nUnreadCount)
	{
		Logger.enter();
		try
		{
			// An ID without a row, or a null ID, updates nothing and reports nothing.
			exec("UPDATE Archives SET nEntryCount = ?, nUnreadCount = ? WHERE _id = ?", _nEntryCount, _nUnreadCount, _lArchiveId);
		}
		catch (Exception _e)
		{
			dbError(_e);
		}
	}

	public void updateEntryCount(int _nSettingsId, String _strFromPath, int _nEntryCount, int _nUnreadCount)
	{
		Logger.enter();
		try
		{
			// Updates by account and path, for callers that have no archive ID at hand.
			exec("UPDATE Archives SET nEntryCount = ?, nUnreadCount = ? WHERE SettingsId = ? AND strFromPath = ?",
					_nEntryCount, _nUnreadCount, _nSettingsId, _strFromPath);
		}
		catch (Exception _e)
		{
			dbError(_e);
		}
	}

	/**
	 * @return the time of the last update in milliseconds, an ok RO holding null if never
	 */
	public ROLong getLastArchiveUpdateTime(long _lArchiveId)
	{
		Logger.enter();
		try
		{
			// The lLastUpdate > 0 test makes 0 read as never updated, like NULL.
			return new ROLong(queryLong("SELECT lLastUpdate FROM Archives WHERE _id = ? AND lLastUpdate > 0", _lArchiveId));
		}
		catch (Exception _e)
		{
			Logger.e("Datenbankfehler: ", _e);
			return new ROLong(ReturnCodes.DB_SQL_EXCEPTION, _e.getMessage(), null);
		}
	}

	/**
	 * @return the time of the last update formatted for the language, an ok RO holding null if
	 *         never
	 */
	public ROString getLastArchiveUpdateTime(Long _lArchiveId, boolean _fIsGerman)
	{
		Logger.enter();
		if (_lArchiveId == null)
			return new ROString((String) null);
		ROLong ro_long = getLastArchiveUpdateTime(_lArchiveId.longValue());
		if (!ro_long.ok)
			return new ROString(ro_long.getCode(), ro_long.getMessage(), null);
		// Formatted in the device's default time zone; the language flag picks the format.
		return new ROString((ro_long.getLong() == null) ? null : StaticMethods.getFormattedTime(TimeZone.getDefault().getID(), _fIsGerman, ro_long.getLong()));
	}

	public void updateLastArchiveUpdateTimeToCurrentTime(Long _lArchiveId)
	{
		Logger.enter();
		try
		{
			// Milliseconds since the epoch, the unit getLastArchiveUpdateTime passes to the
			// formatter.
			exec("UPDATE Archives SET lLastUpdate = ? WHERE _id = ?", System.currentTimeMillis(), _lArchiveId);
		}
		catch (Exception _e)
		{
			dbError(_e);
		}
	}

	// ********************************************************************************************
	// * Calendar
	// ********************************************************************************************

	/**
	 * Overlap of _strTable's start/stop with a window; arguments: to, from, from.
	 */
	private static String inWindow(String _strTable)
	{
		// An entry overlaps when it starts before the window ends and either stops after the
		// window begins or starts inside it; the second test keeps entries whose stop is not after
		// their start. Example with from 1000 and to 2000: 900..1100 matches, 1500 with stop 0
		// matches by its start, 900..950 and 2000..2100 do not.
		return "(" + _strTable + ".startTime < ? AND (" + _strTable + ".stopTime > ? OR " + _strTable + ".startTime >= ?))";
	}

	/**
	 * A calendar entry inside a window: a single entry by its own times, a recurring one by one of
	 * its occurrences; arguments: to, from, from, to, from, from.
	 */
	private static String inCalWindow(String _strTable)
	{
		// Single entries match by their own times, recurring ones when any of their occurrence
		// rows overlaps; the arguments are to, from, from for each of the two parts.
		return "((" + _strTable + ".isRecurring = 0 AND " + inWindow(_strTable) + ") OR " + _strTable
				+ "._id IN (SELECT MessageId FROM Recurrences WHERE " + inWindow("Recurrences") + "))";
	}

	private ArrayList<MessageBase> queryMessageBases(String _strSql, Object... _oaArgs)
	{
		ArrayList<MessageBase> alMessages = new ArrayList<MessageBase>();
		try
		{
			Cursor cursor = query(_strSql, _oaArgs);
			try
			{
				while (cursor.moveToNext())
				{
					MessageBase message = new MessageBase();
					// Rows that the MessageBase cannot read are skipped; the list is empty, never
					// null, also after an error.
					if (message.fillMessageFromCursor(cursor))
						alMessages.add(message);
				}
			}
			finally
			{
				cursor.close();
			}
		}
		catch (Exception _e)
		{
			dbError(_e);
		}
		return alMessages;
	}

	public ArrayList<MessageBase> GetCalendarEntries(long _lFromSec, long _lToSec, int _nSettingsId)
	{
		return GetCalendarEntries(_lFromSec, _lToSec, true, _nSettingsId);
	}

	public ArrayList<MessageBase> GetCalendarEntries(Time _tFrom, Time _tTo, int _nSettingsId)
	{
		// Time.toMillis(true) ignores daylight saving; dividing by 1000 gives seconds, e.g.
		// 1,700,000,000,500 ms becomes 1,700,000,000.
		return GetCalendarEntries(_tFrom.toMillis(true) / 1000L, _tTo.toMillis(true) / 1000L, true, _nSettingsId);
	}

	/**
	 * The calendar entries inside the window (server seconds), one per occurrence of a recurring
	 * entry (its times come in startTimeNew/stopTimeNew), sorted by start. Never null. The
	 * meaning of the flag is not visible at the call sites; it changes nothing.
	 */
	public ArrayList<MessageBase> GetCalendarEntries(long _lFromSec, long _lToSec, boolean _fUnused, int _nSettingsId)
	{
		Logger.enter();
		// The first branch yields single entries with their own times, the second one row per
		// occurrence with that occurrence's times; storeMessage removes the occurrence rows of
		// entries that are not recurring, so such an entry appears once. The ORDER BY sorts the
		// whole UNION through the alias. The arguments are account, path, to, from, from, given
		// twice.
		return queryMessageBases("SELECT m.*, m.startTime AS startTimeNew, m.stopTime AS stopTimeNew FROM Messages m "
				+ "WHERE m.SettingsId = ? AND m.fromPath = ? AND m.isDeleted = 0 AND m.isRecurring = 0 AND " + inWindow("m")
				+ " UNION ALL SELECT m.*, r.startTime AS startTimeNew, r.stopTime AS stopTimeNew FROM Messages m JOIN Recurrences r ON r.MessageId = m._id "
				+ "WHERE m.SettingsId = ? AND m.fromPath = ? AND m.isDeleted = 0 AND " + inWindow("r") + " ORDER BY startTimeNew",
				_nSettingsId, CAL_PATH, _lToSec, _lFromSec, _lFromSec, _nSettingsId, CAL_PATH, _lToSec, _lFromSec, _lFromSec);
	}

	/**
	 * Calendar entries in the window that share their job ID with another entry (the flag changes
	 * nothing, as above).
	 */
	public ArrayList<MessageBase> getDuplicateCalendarEntries(int _nFromSec, int _nToSec, boolean _fUnused, int _nSettingsId)
	{
		Logger.enter();
		// jobID 0 means no job and is excluded. The inner count covers the whole calendar of the
		// account, so a partner outside the window or marked as deleted still makes an entry a
		// duplicate.
		return queryMessageBases("SELECT * FROM Messages WHERE SettingsId = ? AND fromPath = ? AND jobID <> 0 AND jobID IN "
				+ "(SELECT jobID FROM Messages WHERE SettingsId = ? AND fromPath = ? GROUP BY jobID HAVING COUNT(*) > 1) AND " + inCalWindow("Messages"),
				_nSettingsId, CAL_PATH, _nSettingsId, CAL_PATH, _nToSec, _nFromSec, _nFromSec, _nToSec, _nFromSec, _nFromSec);
	}

	/**
	 * A recurring entry gets the mark on its occurrences in the window only: one the server no
	 * longer has there (e.g. a series that ends earlier now) keeps those of other weeks.
	 */
	public void setDeletedFlagInTime(long _lFromSec, long _lToSec, String _strFromPath, int _nSettingsId)
	{
		Logger.enter();
		try
		{
			// Single entries are marked themselves; a recurring entry's row stays unmarked, and
			// only its occurrence rows in the window get the mark.
			exec("UPDATE Messages SET isDeleted = 1 WHERE SettingsId = ? AND fromPath = ? AND isRecurring = 0 AND " + inWindow("Messages"),
					_nSettingsId, _strFromPath, _lToSec, _lFromSec, _lFromSec);
			// The window placeholders come first in this statement, so the arguments start with
			// to, from, from and end with account and path.
			exec("UPDATE Recurrences SET isDeleted = 1 WHERE " + inWindow("Recurrences") + " AND MessageId IN (SELECT _id FROM Messages WHERE SettingsId = ? AND fromPath = ?)",
					_lToSec, _lFromSec, _lFromSec, _nSettingsId, _strFromPath);
		}
		catch (Exception _e)
		{
			dbError(_e);
		}
	}

	/**
	 * Deletes the single entries and the occurrences inside the window.
	 */
	public void DeleteEntriesInTime(long _lFromSec, long _lToSec, int _nSettingsId)
	{
		Logger.enter();
		try
		{
			// Occurrence rows are removed by their own SettingsId; a recurring entry that loses
			// its last occurrence stays until DeleteLostEntries.
			exec("DELETE FROM Recurrences WHERE SettingsId = ? AND " + inWindow("Recurrences"), _nSettingsId, _lToSec, _lFromSec, _lFromSec);
			exec("DELETE FROM Messages WHERE SettingsId = ? AND fromPath = ? AND isRecurring = 0 AND " + inWindow("Messages"),
					_nSettingsId, CAL_PATH, _lToSec, _lFromSec, _lFromSec);
		}
		catch (Exception _e)
		{
			dbError(_e);
		}
	}

	/**
	 * Writes the SRPos into the SRPos column and the stored TMinSRValues of the matching rows.
	 */
	private void setSRPos(int _nSRPos, String _strWhere, Object... _oaArgs)
	{
		ArrayList<Long> alIds = new ArrayList<Long>();
		ArrayList<TMinSRValues> alValues = new ArrayList<TMinSRValues>();
		// The where clause and its arguments come from the caller; the rows are read into lists
		// and the cursor is closed before any update.
		Cursor cursor = query("SELECT _id, tMinSRValues FROM Messages WHERE " + _strWhere, _oaArgs);
		try
		{
			while (cursor.moveToNext())
			{
				alIds.add(cursor.getLong(0));
				alValues.add(cursor.isNull(1) ? new TMinSRValues() : new TMinSRValues(cursor.getBlob(1)));
			}
		}
		finally
		{
			cursor.close();
		}
		for (int i = 0; i < alIds.size(); i++)
		{
			// The blob is updated together with the column, so SRPos reads the same from either.
			alValues.get(i).SRPos = _nSRPos;
			exec("UPDATE Messages SET SRPos = ?, tMinSRValues = ? WHERE _id = ?", _nSRPos, alValues.get(i).toByteArray(), alIds.get(i));
		}
	}

	/**
	 * _alPairs holds (job ID, SRPos) pairs of every entry the server has in the window: these are
	 * kept (deleted mark cleared) and get the SRPos.
	 * @return false if an entry is missing locally
	 */
	public boolean UpdateFromJobIDs(ArrayList<Integer> _alPairs, int _nSettingsId)
	{
		Logger.enter();
		boolean fAllFound = true;
		try
		{
			ContentValues cv = new ContentValues();
			cv.put("isDeleted", 0);
			// Pairs of job ID and SRPos; an odd trailing value is ignored. Example: [42, 7, 43, 8]
			// keeps job 42 with SRPos 7 and job 43 with SRPos 8.
			for (int i = 0; i + 1 < _alPairs.size(); i += 2)
			{
				String strWhere = "SettingsId = ? AND fromPath = ? AND jobID = ?";
				// The update count doubles as the existence test: 0 rows means the server has an
				// entry that is not stored locally, and the loop goes on with the next pair.
				if (getDb().update("Messages", cv, strWhere, toArgs(_nSettingsId, CAL_PATH, _alPairs.get(i))) == 0)
					fAllFound = false;
				else
				{
					setSRPos(_alPairs.get(i + 1), strWhere, _nSettingsId, CAL_PATH, _alPairs.get(i));
					// Clears the mark on all occurrence rows of the entry, inside and outside the
					// window.
					exec("UPDATE Recurrences SET isDeleted = 0 WHERE MessageId IN (SELECT _id FROM Messages WHERE " + strWhere + ")", _nSettingsId, CAL_PATH, _alPairs.get(i));
				}
			}
		}
		catch (Exception _e)
		{
			dbError(_e);
			// An exception stops the remaining pairs and reports false.
			fAllFound = false;
		}
		return fAllFound;
	}

	/**
	 * Sets the deleted mark and, where given, the SRPos of the listed (duplicate) entries.
	 */
	public void setMessagesDeletedFlagAndUpdateSRPos(long _lFromSec, long _lToSec, ArrayList<MessageBase> _alMessages, boolean[] _faIsDeleted, Integer[] _naSRPos, int _nSettingsId)
	{
		Logger.enter();
		try
		{
			String strWhere = "SettingsId = ? AND fromPath = ? AND fileName = ?";
			for (int i = 0; i < _alMessages.size(); i++)
			{
				// The two arrays are indexed in step with the list, so each must be at least as
				// long as the list; a shorter one throws inside the try, and the entries after it
				// keep their state.
				String strFileName = _alMessages.get(i).fileName;
				exec("UPDATE Messages SET isDeleted = ? WHERE " + strWhere, _faIsDeleted[i] ? 1 : 0, _nSettingsId, CAL_PATH, strFileName);
				// A null SRPos keeps the stored one.
				if (_naSRPos[i] != null)
					setSRPos(_naSRPos[i], strWhere, _nSettingsId, CAL_PATH, strFileName);
			}
		}
		catch (Exception _e)
		{
			dbError(_e);
		}
	}

	public void removeDeletedCalendarEntries(int _nSettingsId)
	{
		Logger.enter();
		try
		{
			// Removes the marked entries with their attachments and all their occurrences, then
			// the marked occurrences of entries that remain.
			deleteMessages(true, "SettingsId = ? AND fromPath = ? AND isDeleted = 1", _nSettingsId, CAL_PATH);
			exec("DELETE FROM Recurrences WHERE SettingsId = ? AND isDeleted = 1", _nSettingsId);
		}
		catch (Exception _e)
		{
			dbError(_e);
		}
	}

	/**
	 * Drops occurrences without their entry and recurring entries without any occurrence.
	 */
	public void DeleteLostEntries(int _nSettingsId)
	{
		Logger.enter();
		try
		{
			// Removes occurrence rows whose entry no longer exists, then recurring calendar
			// entries that have no occurrence left.
			exec("DELETE FROM Recurrences WHERE SettingsId = ? AND MessageId NOT IN (SELECT _id FROM Messages)", _nSettingsId);
			exec("DELETE FROM Messages WHERE SettingsId = ? AND fromPath = ? AND isRecurring = 1 AND _id NOT IN (SELECT MessageId FROM Recurrences)",
					_nSettingsId, CAL_PATH);
		}
		catch (Exception _e)
		{
			dbError(_e);
		}
	}

	/**
	 * @return start and stop of the occurrence of the entry that starts at _lEventStartSec, the
	 *         entry's own times if there is none
	 */
	public long[] getRecurrenceEntryStartStopTime(String _strFileName, long _lEventStartSec, int _nSettingsId)
	{
		Logger.enter();
		// Both defaults are the requested start, so an unknown entry yields a span of zero length.
		long[] laTimes = { _lEventStartSec, _lEventStartSec };
		try
		{
			// The occurrence that starts exactly at _lEventStartSec wins; only if there is none
			// are the entry's own times read.
			Cursor cursor = query("SELECT r.startTime, r.stopTime FROM Recurrences r JOIN Messages m ON m._id = r.MessageId "
					+ "WHERE m.SettingsId = ? AND m.fileName = ? AND r.startTime = ? LIMIT 1", _nSettingsId, _strFileName, _lEventStartSec);
			if (cursor.getCount() == 0)
			{
				cursor.close();
				// Looks the entry up by file name in any folder of the account.
				cursor = query("SELECT startTime, stopTime FROM Messages WHERE SettingsId = ? AND fileName = ? LIMIT 1", _nSettingsId, _strFileName);
			}
			try
			{
				if (cursor.moveToFirst())
				{
					laTimes[0] = cursor.getLong(0);
					laTimes[1] = cursor.getLong(1);
				}
			}
			finally
			{
				cursor.close();
			}
		}
		catch (Exception _e)
		{
			dbError(_e);
		}
		return laTimes;
	}

	// ********************************************************************************************
	// * Team-chat users
	// ********************************************************************************************

	private static ChatUser readChatUser(Cursor _cursor)
	{
		// Reads by column name, so it works with SELECT * from ChatUsers whatever the column
		// order.
		ChatUser chatUser = new ChatUser();
		chatUser.setmName(getStr(_cursor, "Name"));
		chatUser.setLastName(getStr(_cursor, "LastName"));
		chatUser.setmAllAddrs(getStr(_cursor, "AllAddrs"));
		chatUser.setmLoginCount(getInt(_cursor, "LoginCount"));
		chatUser.setmUID(getInt(_cursor, "UID"));
		chatUser.setmIsSelected(getBool(_cursor, "IsSelected"));
		return chatUser;
	}

	private ArrayList<ChatUser> queryChatUsers(String _strSql, Object... _oaArgs)
	{
		ArrayList<ChatUser> alChatUsers = new ArrayList<ChatUser>();
		Cursor cursor = query(_strSql, _oaArgs);
		try
		{
			while (cursor.moveToNext())
			{
				alChatUsers.add(readChatUser(cursor));
			}
		}
		finally
		{
			cursor.close();
		}
		return alChatUsers;
	}

	/**
	 * Upsert by site, account and UID; clears the deleted mark and keeps the local selection.
	 */
	public ROError addChatUser(String _strSiteId, ChatUser _chatUser, int _nSettingsId)
	{
		Logger.enter();
		try
		{
			ContentValues cv = new ContentValues();
			cv.put("SettingsId", _nSettingsId);
			cv.put("siteId", notNull(_strSiteId));
			cv.put("UID", _chatUser.getmUID());
			cv.put("Name", _chatUser.getmName());
			cv.put("LastName", _chatUser.getLastName());
			cv.put("AllAddrs", _chatUser.getmAllAddrs());
			cv.put("LoginCount", _chatUser.getmLoginCount());
			cv.put("isDeleted", 0);
			SQLiteDatabase db = getDb();
			// Keyed on site, account and UID; toArgs turns a null site into "", matching what
			// notNull stores.
			if (db.update("ChatUsers", cv, "siteId = ? AND SettingsId = ? AND UID = ?", toArgs(_strSiteId, _nSettingsId, _chatUser.getmUID())) == 0)
			{
				// IsSelected is put only for a new row, so a refresh from the server keeps the
				// user's local selection.
				cv.put("IsSelected", _chatUser.ismIsSelected());
				db.insertOrThrow("ChatUsers", null, cv);
			}
			return null;
		}
		catch (Exception _e)
		{
			return dbError(_e);
		}
	}

	/**
	 * @return the user, an ok RO holding null if unknown
	 */
	public RO<ChatUser> getChatUser(String _strSiteId, int _nUID, int _nSettingsId)
	{
		Logger.enter();
		try
		{
			// Several rows for one UID are not told apart; the first one returned is used.
			ArrayList<ChatUser> alChatUsers = queryChatUsers("SELECT * FROM ChatUsers WHERE siteId = ? AND SettingsId = ? AND UID = ? AND isDeleted = 0",
					_strSiteId, _nSettingsId, _nUID);
			return new RO<ChatUser>(alChatUsers.isEmpty() ? null : alChatUsers.get(0));
		}
		catch (Exception _e)
		{
			Logger.e("Datenbankfehler: ", _e);
			return new RO<ChatUser>(ReturnCodes.DB_SQL_EXCEPTION, _e.getMessage(), null);
		}
	}

	public RO<ArrayList<ChatUser>> getAllChatUsers(String _strSiteId, int _nSettingsId)
	{
		Logger.enter();
		try
		{
			// Sorted by the stored Name, ignoring case for ASCII letters.
			return new RO<ArrayList<ChatUser>>(queryChatUsers("SELECT * FROM ChatUsers WHERE siteId = ? AND SettingsId = ? AND isDeleted = 0 ORDER BY Name COLLATE NOCASE",
					_strSiteId, _nSettingsId));
		}
		catch (Exception _e)
		{
			Logger.e("Datenbankfehler: ", _e);
			return new RO<ArrayList<ChatUser>>(ReturnCodes.DB_SQL_EXCEPTION, _e.getMessage(), null);
		}
	}

	/**
	 * Cursor (with _id, Name, UID, IsSelected) for the user list, sorted by name.
	 * @param _strNameFilter part of the name, null or "" for all
	 * @param _fOnlineOnly only users that are logged in
	 * @param _fWithoutOwnUser leave out the account's own chat user
	 */
	public RO<Cursor> getAllChatUsersCursor(String _strSiteId, String _strNameFilter, boolean _fOnlineOnly, boolean _fWithoutOwnUser, int _nSettingsId)
	{
		Logger.enter();
		ArrayList<Object> alArgs = new ArrayList<Object>();
		String strSql = "SELECT * FROM ChatUsers WHERE siteId = ? AND SettingsId = ? AND isDeleted = 0";
		alArgs.add(_strSiteId);
		alArgs.add(_nSettingsId);
		if (_fOnlineOnly)
			strSql += " AND LoginCount > 0";
		if (_fWithoutOwnUser)
		{
			// MAX over the account row turns a missing row into NULL and IFNULL turns that into 0;
			// without it, UID <> NULL would be NULL and hide every user.
			strSql += " AND UID <> (SELECT IFNULL(MAX(ownChatUserId), 0) FROM Settings WHERE _id = ?)";
			alArgs.add(_nSettingsId);
		}
		if (!TextUtils.isEmpty(_strNameFilter))
		{
			strSql += " AND Name LIKE ?";
			// A % or _ in the filter acts as a LIKE wildcard.
			alArgs.add("%" + _strNameFilter + "%");
		}
		try
		{
			// the list's sort setting: 0 = first name (Name is stored "last first"), otherwise last name
			boolean fByFirstName = new Preferences(getContext()).getPreference(com.Renrivo.android.david.TeamChatUsersSelectionView.CHAT_USER_LIST_SORT_BY, 1) == 0;
			// SUBSTR skips the last name and the space after it: Name "AB CD" with LastName "AB"
			// starts at position 4 and sorts by "CD".
			return new RO<Cursor>(query(strSql + (fByFirstName ? " ORDER BY SUBSTR(Name, LENGTH(LastName) + 2) COLLATE NOCASE" : " ORDER BY Name COLLATE NOCASE"), alArgs.toArray()));
		}
		catch (Exception _e)
		{
			Logger.e("Datenbankfehler: ", _e);
			return new RO<Cursor>(ReturnCodes.DB_SQL_EXCEPTION, _e.getMessage(), null);
		}
	}

	/**
	 * @return the name of the user, "" if unknown
	 */
	public String getChatUserNameFromID(int _nUID, int _nSettingsId)
	{
		Logger.enter();
		try
		{
			// Not filtered by site; a live row is preferred over a marked one, and an unknown UID
			// gives "".
			return notNull(queryString("SELECT Name FROM ChatUsers WHERE SettingsId = ? AND UID = ? ORDER BY isDeleted LIMIT 1", _nSettingsId, _nUID));
		}
		catch (Exception _e)
		{
			dbError(_e);
			return "";
		}
	}

	public ArrayList<ChatUser> getChatUsersByUserIds(int[] _naUIDs, int _nSettingsId)
	{
		Logger.enter();
		ArrayList<ChatUser> alChatUsers = new ArrayList<ChatUser>();
		try
		{
			for (int nUID : _naUIDs)
			{
				// One query per UID keeps the result in input order; unknown UIDs are skipped, so
				// the list can be shorter than the array.
				alChatUsers.addAll(queryChatUsers("SELECT * FROM ChatUsers WHERE SettingsId = ? AND UID = ? ORDER BY isDeleted LIMIT 1", _nSettingsId, nUID));
			}
		}
		catch (Exception _e)
		{
			dbError(_e);
		}
		return alChatUsers;
	}

	public int getChatUsersCount(String _strSiteId, int _nSettingsId)
	{
		Logger.enter();
		try
		{
			return queryInt(0, "SELECT COUNT(*) FROM ChatUsers WHERE siteId = ? AND SettingsId = ? AND isDeleted = 0", _strSiteId, _nSettingsId);
		}
		catch (Exception _e)
		{
			dbError(_e);
			return 0;
		}
	}

	public int[] getSelectedChatUsers(String _strSiteId, int _nSettingsId)
	{
		Logger.enter();
		try
		{
			ArrayList<Long> alUIDs = queryLongs("SELECT UID FROM ChatUsers WHERE siteId = ? AND SettingsId = ? AND isDeleted = 0 AND IsSelected = 1",
					_strSiteId, _nSettingsId);
			// The UIDs come back as long values and are narrowed to int.
			int[] naUIDs = new int[alUIDs.size()];
			for (int i = 0; i < naUIDs.length; i++)
			{
				naUIDs[i] = alUIDs.get(i).intValue();
			}
			return naUIDs;
		}
		catch (Exception _e)
		{
			dbError(_e);
			return new int[0];
		}
	}

	public void setChatUserSelected(String _strSiteId, int _nUID, boolean _fSelected, int _nSettingsId)
	{
		Logger.enter();
		try
		{
			// _fSelected is bound as 1 or 0 by exec.
			exec("UPDATE ChatUsers SET IsSelected = ? WHERE siteId = ? AND SettingsId = ? AND UID = ?", _fSelected, notNull(_strSiteId), _nSettingsId, _nUID);
		}
		catch (Exception _e)
		{
			dbError(_e);
		}
	}

	public void unselectAllChatUsers(String _strSiteId, int _nSettingsId)
	{
		Logger.enter();
		try
		{
			exec("UPDATE ChatUsers SET IsSelected = 0 WHERE siteId = ? AND SettingsId = ?", notNull(_strSiteId), _nSettingsId);
		}
		catch (Exception _e)
		{
			dbError(_e);
		}
	}

	public void markChatUsersAsDeleted(String _strSiteId, int _nSettingsId)
	{
		Logger.enter();
		try
		{
			// The same mark-then-sweep as for messages: addChatUser clears the mark for every user
			// the server still lists, and removeDeletedChatUsers drops the rest.
			exec("UPDATE ChatUsers SET isDeleted = 1 WHERE siteId = ? AND SettingsId = ?", notNull(_strSiteId), _nSettingsId);
		}
		catch (Exception _e)
		{
			dbError(_e);
		}
	}

	public void removeDeletedChatUsers(String _strSiteId, int _nSettingsId)
	{
		Logger.enter();
		try
		{
			exec("DELETE FROM ChatUsers WHERE siteId = ? AND SettingsId = ? AND isDeleted = 1", notNull(_strSiteId), _nSettingsId);
		}
		catch (Exception _e)
		{
			dbError(_e);
		}
	}

	// ********************************************************************************************
	// * Live-comment send queue
	// ********************************************************************************************

	public int addLiveCommentToQueue(SendQueueItem _sendQueueItem)
	{
		return addLiveCommentToQueue(_sendQueueItem, 0);
	}

	/**
	 * @return the database ID of the new queue entry, 0 on error
	 */
	public int addLiveCommentToQueue(SendQueueItem _sendQueueItem, int _nJobId)
	{
		Logger.enter();
		try
		{
			ContentValues cv = new ContentValues();
			cv.put("spn", (_sendQueueItem.m_spn == null) ? null : _sendQueueItem.m_spn.getAsByteArray());
			cv.put("extraData", _sendQueueItem.m_baExtraData);
			cv.put("nIndex", _sendQueueItem.m_nIndex);
			cv.put("jobId", _nJobId);
			// AUTOINCREMENT IDs start at 1, so the 0 returned on error cannot be taken for a real
			// entry.
			return (int) getDb().insertOrThrow("LiveCommentQueue", null, cv);
		}
		catch (Exception _e)
		{
			dbError(_e);
			return 0;
		}
	}

	/**
	 * @param _strOrder "ASC" (oldest first) or "DESC"
	 * @return the stored queue entries, never null
	 */
	public QueueItem[] getLiveCommentQueueITem(String _strOrder)
	{
		Logger.enter();
		ArrayList<QueueItem> alItems = new ArrayList<QueueItem>();
		try
		{
			// Only "DESC", in any case, sorts newest first; any other value, null included, gives
			// ASC, and the argument's own text never reaches the SQL.
			Cursor cursor = query("SELECT _id, spn, extraData, nIndex, jobId FROM LiveCommentQueue ORDER BY _id " + ("DESC".equalsIgnoreCase(_strOrder) ? "DESC" : "ASC"));
			try
			{
				while (cursor.moveToNext())
				{
					// The column indexes follow the SELECT list: 0 _id, 1 spn, 2 extraData, 3
					// nIndex, 4 jobId.
					SendQueueItem sendQueueItem = new SendQueueItem(cursor.getInt(3));
					sendQueueItem.m_spn = new SPNotification();
					// A NULL spn gives an empty SPNotification rather than null.
					if (!cursor.isNull(1))
						sendQueueItem.m_spn.fillFromByteArray(cursor.getBlob(1));
					sendQueueItem.m_baExtraData = cursor.getBlob(2);
					// The row _id is the value that removeLiveCommentToQueue takes later.
					QueueItem queueItem = new QueueItem(sendQueueItem, cursor.getInt(0), 0L);
					queueItem.setJobID(cursor.getInt(4));
					alItems.add(queueItem);
				}
			}
			finally
			{
				cursor.close();
			}
		}
		catch (Exception _e)
		{
			dbError(_e);
		}
		return alItems.toArray(new QueueItem[alItems.size()]);
	}

	public void removeLiveCommentToQueue(int _nDatabaseId)
	{
		Logger.enter();
		try
		{
			exec("DELETE FROM LiveCommentQueue WHERE _id = ?", _nDatabaseId);
		}
		catch (Exception _e)
		{
			dbError(_e);
		}
	}

	// ********************************************************************************************
	// * Address import (CardDAV <-> Android contacts)
	// ********************************************************************************************

	/**
	 * Replaces the stored server list (etag, file name) of the account.
	 */
	public boolean saveToServerContacts(ArrayList<vCard_Entry> _alEntries, int _nSettingsId)
	{
		Logger.enter();
		try
		{
			// The delete and the inserts are separate statements; a failure midway leaves a
			// partial list and returns false, unless the caller holds a transaction.
			exec("DELETE FROM ServerContacts WHERE SettingsId = ?", _nSettingsId);
			for (vCard_Entry entry : _alEntries)
			{
				exec("INSERT INTO ServerContacts (SettingsId, etag, fileName) VALUES (?, ?, ?)", _nSettingsId, entry.getETag(), entry.getFileName());
			}
			return true;
		}
		catch (Exception _e)
		{
			dbError(_e);
			return false;
		}
	}

	/**
	 * @return the number of server contacts whose etag is not in the mapping (new or modified)
	 */
	public int getTotalNumberOfContactsToSync(int _nSettingsId)
	{
		Logger.enter();
		try
		{
			// Matched by etag only, so a contact counts when its etag is new or changed. Example:
			// server etags e1 and e2 with only e1 mapped give 1.
			return queryInt(0, "SELECT COUNT(*) FROM ServerContacts s WHERE s.SettingsId = ? AND NOT EXISTS "
					+ "(SELECT 1 FROM ContactsMapping m WHERE m.SettingsId = s.SettingsId AND m.etag = s.etag)", _nSettingsId);
		}
		catch (Exception _e)
		{
			dbError(_e);
			return 0;
		}
	}

	/**
	 * @return the etags of the mapping that are not on the server, never null
	 */
	public ArrayList<String> getClientContactsOnly(int _nSettingsId)
	{
		Logger.enter();
		ArrayList<String> alEtags = new ArrayList<String>();
		try
		{
			// Only the etags are returned, although the file names are read too.
			for (vCard_Entry entry : queryVCardEntries("SELECT m.etag, m.fileName FROM ContactsMapping m WHERE m.SettingsId = ? AND NOT EXISTS "
					+ "(SELECT 1 FROM ServerContacts s WHERE s.SettingsId = m.SettingsId AND s.etag = m.etag)", _nSettingsId))
			{
				alEtags.add(entry.getETag());
			}
		}
		catch (Exception _e)
		{
			dbError(_e);
		}
		return alEtags;
	}

	/**
	 * @return the raw contact ID mapped to the etag, -1 if none
	 */
	public int getContactIDFromDB(String _strEtag, int _nSettingsId)
	{
		Logger.enter();
		try
		{
			// The first mapping row for the etag decides; -1 when there is none.
			return queryInt(-1, "SELECT contactId FROM ContactsMapping WHERE SettingsId = ? AND etag = ? LIMIT 1", _nSettingsId, _strEtag);
		}
		catch (Exception _e)
		{
			dbError(_e);
			return -1;
		}
	}

	public boolean deleteContactsOnlyPresentOnPhone(int _nSettingsId)
	{
		Logger.enter();
		try
		{
			// Drops the mapping rows whose etag the server no longer lists.
			exec("DELETE FROM ContactsMapping WHERE SettingsId = ? AND NOT EXISTS "
					+ "(SELECT 1 FROM ServerContacts s WHERE s.SettingsId = ContactsMapping.SettingsId AND s.etag = ContactsMapping.etag)", _nSettingsId);
			return true;
		}
		catch (Exception _e)
		{
			dbError(_e);
			return false;
		}
	}

	/**
	 * @return server contacts whose file name is mapped under another etag, null on error
	 */
	public ArrayList<vCard_Entry> getModifiedContacts(int _nSettingsId)
	{
		Logger.enter();
		try
		{
			// Same file name but a different etag means the server changed the contact; e.g. f.vcf
			// mapped with e1 and listed with e2 returns (e2, f.vcf).
			return queryVCardEntries("SELECT s.etag, s.fileName FROM ServerContacts s JOIN ContactsMapping m ON m.SettingsId = s.SettingsId "
					+ "AND m.fileName = s.fileName WHERE s.SettingsId = ? AND m.etag <> s.etag", _nSettingsId);
		}
		catch (Exception _e)
		{
			dbError(_e);
			return null;
		}
	}

	public String getOldEtagOfModifiedVCard(vCard_Entry _entry, int _nSettingsId)
	{
		Logger.enter();
		try
		{
			// The etag still mapped for the entry's file name, the one getModifiedContacts
			// compared against.
			return queryString("SELECT etag FROM ContactsMapping WHERE SettingsId = ? AND fileName = ? LIMIT 1", _nSettingsId, _entry.getFileName());
		}
		catch (Exception _e)
		{
			dbError(_e);
			return null;
		}
	}

	public int getOriginalContactIdOfModifiedVCard(String _strOldEtag, int _nSettingsId)
	{
		return getContactIDFromDB(_strOldEtag, _nSettingsId);
	}

	public void createEntryInContactsMapping(vCard_Entry _entry, int _nContactId, int _nSettingsId)
	{
		Logger.enter();
		try
		{
			// Inserts without checking for an existing row; deleteEntryFromContactsMapping removes
			// rows by etag.
			exec("INSERT INTO ContactsMapping (SettingsId, etag, fileName, contactId) VALUES (?, ?, ?, ?)",
					_nSettingsId, _entry.getETag(), _entry.getFileName(), _nContactId);
		}
		catch (Exception _e)
		{
			dbError(_e);
		}
	}

	public void deleteEntryFromContactsMapping(String _strEtag, int _nSettingsId)
	{
		Logger.enter();
		try
		{
			exec("DELETE FROM ContactsMapping WHERE SettingsId = ? AND etag = ?", _nSettingsId, _strEtag);
		}
		catch (Exception _e)
		{
			dbError(_e);
		}
	}

	/**
	 * @return server contacts whose file name is not mapped yet, null on error
	 */
	public ArrayList<vCard_Entry> selectContactsOnlyOnServer(int _nSettingsId)
	{
		Logger.enter();
		try
		{
			// Matched by file name, so a changed contact (same file, new etag) is not listed here
			// but by getModifiedContacts.
			return queryVCardEntries("SELECT s.etag, s.fileName FROM ServerContacts s WHERE s.SettingsId = ? AND NOT EXISTS "
					+ "(SELECT 1 FROM ContactsMapping m WHERE m.SettingsId = s.SettingsId AND m.fileName = s.fileName)", _nSettingsId);
		}
		catch (Exception _e)
		{
			dbError(_e);
			return null;
		}
	}

	public ROError deleteAllEntriesFromContactsMappingTable(int _nSettingsId)
	{
		Logger.enter();
		try
		{
			exec("DELETE FROM ContactsMapping WHERE SettingsId = ?", _nSettingsId);
			return null;
		}
		catch (Exception _e)
		{
			return dbError(_e);
		}
	}

	public ROError deleteAllEntriesFromServerContactsTable(int _nSettingsId)
	{
		Logger.enter();
		try
		{
			exec("DELETE FROM ServerContacts WHERE SettingsId = ?", _nSettingsId);
			return null;
		}
		catch (Exception _e)
		{
			return dbError(_e);
		}
	}

	/**
	 * @return true if server list and mapping hold the same etags
	 */
	public boolean wasSynchronizationSuccessful(int _nSettingsId)
	{
		Logger.enter();
		try
		{
			// The two checks compare etags in opposite directions; each catches its own errors and
			// then returns 0 or an empty list.
			return (getTotalNumberOfContactsToSync(_nSettingsId) == 0) && getClientContactsOnly(_nSettingsId).isEmpty();
		}
		catch (Exception _e)
		{
			dbError(_e);
			return false;
		}
	}

	/**
	 * @return name and e-mail address (PhoneType 100, as for the device contacts) of the imported
	 *         contacts of the account, never null
	 */
	public ArrayList<SimpleAddress> getOSyncContacts(String _strFilter, int _nSettingsId)
	{
		Logger.enter();
		ArrayList<SimpleAddress> alAddresses = new ArrayList<SimpleAddress>();
		try
		{
			// Only the raw contact IDs recorded in the mapping are read from the device's
			// contacts.
			ArrayList<Long> alContactIds = queryLongs("SELECT contactId FROM ContactsMapping WHERE SettingsId = ?", _nSettingsId);
			if (alContactIds.isEmpty())
				return alAddresses;
			ArrayList<String> alArgs = new ArrayList<String>();
			String strSelection = ContactsContract.CommonDataKinds.Email.RAW_CONTACT_ID + " IN (";
			for (int i = 0; i < alContactIds.size(); i++)
			{
				// One placeholder per ID, e.g. three IDs give IN (?, ?, ?), with their values
				// added to alArgs in the same order.
				strSelection += (i == 0) ? "?" : ", ?";
				alArgs.add(String.valueOf(alContactIds.get(i)));
			}
			strSelection += ")";
			if (!TextUtils.isEmpty(_strFilter))
			{
				// The filter adds two LIKE placeholders after the IDs, keeping alArgs in
				// placeholder order.
				strSelection += " AND (" + ContactsContract.Contacts.DISPLAY_NAME + " LIKE ? OR "
						+ ContactsContract.CommonDataKinds.Email.DATA + " LIKE ?)";
				alArgs.add("%" + _strFilter + "%");
				alArgs.add("%" + _strFilter + "%");
			}
			Cursor cursor = getContext().getContentResolver().query(ContactsContract.CommonDataKinds.Email.CONTENT_URI,
					new String[] { ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.CommonDataKinds.Email.DATA },
					strSelection, alArgs.toArray(new String[alArgs.size()]), null);
			// The content resolver can return null; the list then stays empty.
			if (cursor != null)
			{
				try
				{
					while (cursor.moveToNext())
					{
						SimpleAddress simpleAddress = new SimpleAddress();
						simpleAddress.Name = cursor.getString(0);
						simpleAddress.Address = cursor.getString(1);
						simpleAddress.PhoneType = 100;
						alAddresses.add(simpleAddress);
					}
				}
				finally
				{
					cursor.close();
				}
			}
		}
		catch (Exception _e)
		{
			dbError(_e);
		}
		return alAddresses;
	}
}
