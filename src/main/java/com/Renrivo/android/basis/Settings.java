/*
 * Holds one account's server, login, notification and push settings in public fields, and moves
 * them to and from the database through a DBOperations helper that each instance owns. The int and
 * no-argument constructors reset fields and then load from the database, while the boolean
 * constructor skips both steps. saveSettings, saveLocalSettings and removeSettings each open the
 * database before their operation and return null on success or the logged ROError. Push options
 * live both as booleans and as a bitmask: getPushFlags and setLastPushFlagsFromBoolFlags encode
 * them, and setPushFlags decodes them, so the bit layout must be kept the same in all three.
 */
package com.Renrivo.android.basis;

import android.text.TextUtils;

import com.Renrivo.android.Helpers.DBOperations;
import com.Renrivo.android.Helpers.Logger;
import com.Renrivo.android.Helpers.StartEndTime;
import com.Renrivo.android.ReturnObjects.ROError;

public class Settings {
	public int ID = 0; // 0 = Server neu, > 0 vorhandene Einstellung id in
						// liste
	public String userName = ""; // Benutzer am Xchange und Box Server
	public String password = ""; // Passwort am Xchange und Box Server
	public String serverIp = ""; // Server für Xchange und Boxzugriff
	public int port = 81;
	// tobit.Referenz ist ein Alias für den Namen des Umschlags,
	// der beim Xchange Server gespeichert ist. Baustein ist der Pfad im Box
	// Bsp: "tobit.Referenz/Baustein"
	// wenn ein Benutzer einen Datensatz einfügt aus dem Adressbuch,
	// so muss in diesem Feld tobit.Referenz/<BenutzerName des Benutzers>",
	// stehen
	private String userArchive = ""; // LogIn Definition zum Xchange
										// Server/Basis: tobit.Referenz
										// <default>
	private String userArchiveManuallyEntered = ""; // LogIn Definition zum
													// Xchange Server/Basis:
													// tobit.Referenz
													// <default>

	public boolean markAsViewed = true;
	public String phoneNumber = "";
	public boolean compression = true;
	public short VIntern = 804;
	public boolean ssl = false;
	public String fromPath;
	public int addressCount;
	public String[] ownAddresses;
	public int sendByte = 0;
	public int receivedByte = 0;
	public int maxEntry = 0;
	public boolean importAddr = false;
	public int oldPort;
	public int useTemplate = 1;
	public boolean isDefaultPort = true;
	public boolean savePassword = false;
	public String language = "ger";
	public boolean playSound = true;
	public boolean vibrate = true;
	public boolean playSoundTicker = true;
	public boolean vibrateTicker = true;
	public boolean showMailAsSingleColumn = false;
	public boolean isDefaultAccount = false;
	public boolean isCurrent = false;
	public boolean enableAddressSync = false;
	public String addressAccountName = "";
	public String cTag = "";
	public long LastSync = -1;

	public String lastUpdateTimeString;

	public String alias = "";
    public String siteId = "";
	public boolean hasBeenLoggedIn = false;
	public int m_nWebboxVersion = 0;
	public boolean hasBeenNotifiedAboutNewerVersion = false;
	public String Signature = "";
	public boolean showMessagesInTickerList = true;
	/**
	 * Bitmask read by notifyInbox (bit 1) and notifyFeeds (bit 2); the default 3 turns both on.
	 */
	public int notification = 3;
	public boolean notifyHighPriorityMessages = true;
	public boolean notifyNewMessages = true;
	public boolean notifyUnreadMessages = true;
	public boolean notifyReminders = true;
	public boolean notifyCCMessages = true;
	public boolean displaySubjectInNotification = true;
	public boolean notifyNormalPriorityMessages = true;
	public boolean notifyLowPriorityMessages = true;
	public boolean isPushAllowed = false;

	/**
	 * Push bitmask last taken from or built for the server, in the layout of getPushFlags.
	 */
	public int lastPushFlagsOnServer = 0;
	public int ownChatUserId = 0;
	public StartEndTime playSoundTimeInterval = new StartEndTime();
	/**
	 * Every database method of this class goes through this one helper, and each of them opens the
	 * database before using it.
	 */
	private DBOperations m_dbOperations = new DBOperations();
	public String[] ownTXEmailAddressesDisplayname = null;
	public String[] ownTXEmailAddresses = null;
	public boolean m_bLoadAttachments = false;
	
	public Settings(){
	
		// Without an id the object gets ID -2, a value outside the 0 and positive range described
		// for ID.
		init(-2);
	}
	
	public Settings(int _nSettingsId){
		
		init(_nSettingsId);
	}
	
	/**
	 * The field resets run before the database load, so anything fillSettingsFromDb does not set
	 * keeps these values; oldPort copies port while it still holds the initializer value 81.
	 */
	private void init(int _nSettingsId){
		
		Logger.enter();
		
		fromPath = "in";
		ownAddresses = null; // Liste mit den vorhandenen OwnAddresses
		addressCount = 0; // Anzahl der vorhandenen OwnAddresses
		sendByte = 0; // Anzahl der gesendeten Bytes
		receivedByte = 0; // Anzahl der Bytes die Empfangen wurden
		maxEntry = 20; // Anzahl der anzuzeigenden Aufträge in der List
		oldPort = port;
		isCurrent = false;
		enableAddressSync = false;
		isDefaultAccount = false;
		ID = _nSettingsId;
		hasBeenLoggedIn = false;
		hasBeenNotifiedAboutNewerVersion = false;
		Signature = "";
		showMessagesInTickerList = true;
		ownChatUserId = 0;
		showMailAsSingleColumn = false;
		ownTXEmailAddresses = null;
		ownTXEmailAddressesDisplayname = null;
		
		// initialisiere alles aus der Datenbank
		ROError ro_error = m_dbOperations.openDb();
		
		// A failed open or load is only logged, so construction never fails and the object keeps
		// the defaults set above.
		if (ro_error != null)
		{
			Logger.e(ro_error.getMessage());
		}
		else
		{
			ro_error = m_dbOperations.fillSettingsFromDb(this);
			
			if (ro_error != null)
			{
				Logger.e(ro_error.getMessage());
			}
		}
	}

	// speichere alles in DBSettings und Einstellungen
	public ROError saveSettings() {
		
		Logger.enter();
		
		ROError ro_error = m_dbOperations.openDb();
		
		if (ro_error != null)
		{
			Logger.e(ro_error.getMessage());
		}
		else
		{
			ro_error = m_dbOperations.saveSettings(this);
			
			if (ro_error != null)
			{
				Logger.e(ro_error.getMessage());
			}
			else
			{
				ro_error = null;
			}
		}
		
		return ro_error;
	}

	/**
	 * Splits a "host:port[,port...]" value: for "srv:81,82" the port becomes 81 and serverIp
	 * becomes "srv". Only the first listed port is used, and a colon at index 0 is not treated as
	 * a separator.
	 */
	private void checkForPorts() {
		if (serverIp.toLowerCase().lastIndexOf(":") > 0) {
			int iIndexStartPorts = serverIp.toLowerCase().indexOf(":");
			String[] straPorts = serverIp.substring(iIndexStartPorts + 1).split(",");
			if (straPorts.length > 0) {
				try {
					port = Integer.parseInt(straPorts[0]);
				} catch (NumberFormatException e) {
					e.printStackTrace();
					return;
				}
				serverIp = serverIp.substring(0, iIndexStartPorts);
			}
		}
	}

	public ROError saveLocalSettings()
	{		
		Logger.enter();
		
		ROError ro_error = m_dbOperations.openDb();
		
		if (ro_error != null)
		{
			Logger.e(ro_error.getMessage());
		}		
		else
		{			
			ro_error = m_dbOperations.saveLocalSettings(this);
			
			if (ro_error != null)
			{
				Logger.e(ro_error.getMessage());
			}
			else
			{
				ro_error = null;	
			}
		}
			
		return ro_error;
	}

	/**
	 * A null serverIp or userName throws inside the try, and the empty catch turns that into
	 * false.
	 */
	private boolean isCompleteWithoutPw() {
		boolean Ret = false;

		try {

			if (serverIp.length() > 0 &&// Xchange Server
					port > 0 && // Port vom Xchange Server
					userName.length() > 0) // Benutzername für fälliges TSP LogIn
				Ret = true;

		} catch (Exception e) {
		}

		return Ret;
	}

	/**
	 * Complete means server, a positive port, user name and a non-empty password; any exception is
	 * likewise reported as false.
	 */
	public boolean isComplete() {
		boolean Ret = false;

		try {

			if (	isCompleteWithoutPw() && 
					password.length() > 0)  // Passwort für fälliges TSP LogIn
				Ret = true;

		} catch (Exception e) {
		}

		return Ret;
	}

	public ROError removeSettings()
	{	
		// The account's identity fields are blanked before the row is removed, so
		// removeSettings(this) receives the cleared values while ID stays set for the cleanup
		// below.
		addressAccountName = "";
		cTag = "";					
		LastSync = -1;
		alias = "";
		serverIp = "";
		userName = "";
		userArchive = "";
		userArchiveManuallyEntered = "";
		password = "";
		isDefaultPort = true;
		siteId = "";
		Signature = "";
		
		ROError ro_error = m_dbOperations.openDb();
		
		if (ro_error != null)
		{
			Logger.e(ro_error.getMessage());
		}
		else
		{
			ro_error = m_dbOperations.removeSettings(this);
			
			if (ro_error != null)
			{
				Logger.e(ro_error.getMessage());
			}			
			else
			{
				// lösche auf den Einträge auf der Mapping Tabelle
				m_dbOperations.deleteAllEntriesFromContactsMappingTable(ID);
				// The results of both table cleanups are ignored, so the method reports success
				// once removeSettings succeeds.
				m_dbOperations.deleteAllEntriesFromServerContactsTable(ID);
				
				ro_error = null;				
			}
		}
		
		return ro_error;
	}

	/**
	 * Arrays such as ownAddresses are assigned by reference, so both objects share them
	 * afterwards. playSoundTimeInterval is copied through its int value, so each object keeps its
	 * own StartEndTime. m_nWebboxVersion and m_bLoadAttachments are not copied.
	 */
	public void fillCompletelyFromSettings(Settings _settings) {

		ID = _settings.ID;
		userName = _settings.userName;
		password = _settings.password;
		serverIp = _settings.serverIp;
		port = _settings.port;
		userArchive = _settings.userArchive;
		userArchiveManuallyEntered = _settings.userArchiveManuallyEntered;
		markAsViewed = _settings.markAsViewed;
		phoneNumber = _settings.phoneNumber;
		compression = _settings.compression;
		VIntern = _settings.VIntern;
		ssl = _settings.ssl;
		fromPath = _settings.fromPath;
		addressCount = _settings.addressCount;
		ownAddresses = _settings.ownAddresses;
		sendByte = _settings.sendByte;
		receivedByte = _settings.receivedByte;
		maxEntry = _settings.maxEntry;
		importAddr = _settings.importAddr;
		oldPort = _settings.oldPort;
		useTemplate = _settings.useTemplate;
		isDefaultPort = _settings.isDefaultPort;
		savePassword = _settings.savePassword;
		language = _settings.language;
		playSound = _settings.playSound;
		vibrate = _settings.vibrate;
		playSoundTicker = _settings.playSoundTicker;
		vibrateTicker = _settings.vibrateTicker;
		isDefaultAccount = _settings.isDefaultAccount;
		isCurrent = _settings.isCurrent;
		enableAddressSync = _settings.enableAddressSync;
		addressAccountName = _settings.addressAccountName;
		cTag = _settings.cTag;
		LastSync = _settings.LastSync;
		alias = _settings.alias;
		notification = _settings.notification;
		notifyHighPriorityMessages = _settings.notifyHighPriorityMessages;
		notifyNewMessages = _settings.notifyNewMessages;
		notifyUnreadMessages = _settings.notifyUnreadMessages;
		siteId = _settings.siteId;
		hasBeenLoggedIn = _settings.hasBeenLoggedIn;
		hasBeenNotifiedAboutNewerVersion = _settings.hasBeenNotifiedAboutNewerVersion;
		Signature = _settings.Signature;
		showMessagesInTickerList = _settings.showMessagesInTickerList;
		notifyReminders = _settings.notifyReminders;
		notifyCCMessages = _settings.notifyCCMessages;
		displaySubjectInNotification = _settings.displaySubjectInNotification;
		notifyNormalPriorityMessages = _settings.notifyNormalPriorityMessages;
		notifyLowPriorityMessages = _settings.notifyLowPriorityMessages;
		isPushAllowed = _settings.isPushAllowed;
		lastPushFlagsOnServer = _settings.lastPushFlagsOnServer;
		lastUpdateTimeString = _settings.lastUpdateTimeString;
		ownChatUserId = _settings.ownChatUserId;
		playSoundTimeInterval.fillFromIntValue(_settings.playSoundTimeInterval.getIntValue());
		showMailAsSingleColumn = _settings.showMailAsSingleColumn;
		ownTXEmailAddresses = _settings.ownTXEmailAddresses;
		ownTXEmailAddressesDisplayname = _settings.ownTXEmailAddressesDisplayname;
	}
	
	public String getUserArchiveManuallyEnteredDirectly() 
	{
		return userArchiveManuallyEntered;
	}

	public String getUserArchiveDirectly()
	{
		return userArchive;
	}
	
	/**
	 * A manually entered archive wins whenever it is non-empty; null and "" both fall back to
	 * userArchive.
	 */
	public String getUserArchive() 
	{
		return !TextUtils.isEmpty(userArchiveManuallyEntered)
				? userArchiveManuallyEntered
				: userArchive;
	}
	
	public void setUserArchiveManuallyEntered(String _strUserArchiveManuallyEntered)
	{
		userArchiveManuallyEntered = _strUserArchiveManuallyEntered;
	}
		
	public void setUserArchive(String _strUserArchive) 
	{
		setUserArchive(_strUserArchive, false);
	}
	
	/**
	 * The stripping replaces the first match of "#digits" plus any trailing '#' wherever it
	 * occurs, so "#12#tobit.Referenz/X" becomes "tobit.Referenz/X". Stripping a null argument
	 * throws, whereas storing one without stripping does not.
	 */
	public void setUserArchive(String _strUserArchive, boolean _fStripSortPrefix)
	{
		userArchive = _fStripSortPrefix 
						? _strUserArchive.replaceFirst("#[0-9]+#*", "")
						: _strUserArchive;
	}
	
	public boolean notifyFeeds() {
		return (notification & 2) == 2;
	}

	public boolean notifyInbox() {
		return (notification & 1) == 1;
	}
	
	/**
	 * Only bit 1 changes, so with notification 3 and false the result is 2, and feeds stay on.
	 */
	public void setNotifyInbox(boolean _fNotifyInbox)
	{
		if (_fNotifyInbox)
		{
			notification |= 1;
		}
		else
		{
			notification &= ~1;
		}
	}

	public void setNotifyFeeds(boolean  _fNotifyFeeds)
	{
		if (_fNotifyFeeds)
		{
			notification |= 2;
		}
		else
		{		
			notification &= ~2;
		}
	}
	
	/**
	 * Bit 1 is always set. Bits 2, 4, 8, 16 and 32 mark low, normal, high priority, reminders and
	 * CC, while 64 and 128 are set when the subject is hidden or push is not allowed. With the
	 * field defaults the result is 1+2+4+8+16+32+128 = 191.
	 */
	public int getPushFlags() {
		int nPushSettings = 0x1;
		if (notifyCCMessages)
			nPushSettings |= 32;
		if (notifyHighPriorityMessages)
			nPushSettings |= 8;
		if (notifyLowPriorityMessages)
			nPushSettings |= 2;
		if (notifyNormalPriorityMessages)
			nPushSettings |= 4;
		if (notifyReminders)
			nPushSettings |= 16;
		if (!displaySubjectInNotification)
			nPushSettings |= 64;
		if (!isPushAllowed)
			nPushSettings |= 128;
		
		Logger.e("PushFlags aus Settings: " + nPushSettings);
		return nPushSettings;
	}
	
	/**
	 * Builds the same value as getPushFlags but stores it in lastPushFlagsOnServer instead of
	 * returning it.
	 */
	public void setLastPushFlagsFromBoolFlags() {
		lastPushFlagsOnServer = 1; // inbox always on
		if (notifyCCMessages)
			lastPushFlagsOnServer |= 32;
		if (notifyHighPriorityMessages)
			lastPushFlagsOnServer |= 8;
		if (notifyLowPriorityMessages)
			lastPushFlagsOnServer |= 2;
		if (notifyNormalPriorityMessages)
			lastPushFlagsOnServer |= 4;
		if (notifyReminders)
			lastPushFlagsOnServer |= 16;
		if (!displaySubjectInNotification)
			lastPushFlagsOnServer |= 64;
		if (!isPushAllowed)
			lastPushFlagsOnServer |= 128;
		
		Logger.e("PushFlags aus Settings: " + lastPushFlagsOnServer);
	}
	
	/**
	 * This is the inverse of getPushFlags: bit 1 is ignored, and bits 64 and 128 are inverted into
	 * displaySubjectInNotification and isPushAllowed. For 191, every notify flag and
	 * displaySubjectInNotification become true and isPushAllowed becomes false. The raw value is
	 * kept unchanged in lastPushFlagsOnServer.
	 */
	public void setPushFlags(int _nPushFlags, boolean _fSaveToDb)
	{	
		Logger.enter();
		
		notifyCCMessages = (_nPushFlags & 32) != 0;
		notifyHighPriorityMessages = (_nPushFlags & 8) != 0;
		notifyLowPriorityMessages = (_nPushFlags & 2) != 0;
		notifyNormalPriorityMessages = (_nPushFlags & 4) != 0;
		notifyReminders = (_nPushFlags & 16) != 0;
		displaySubjectInNotification = (_nPushFlags & 64) == 0;
		isPushAllowed = (_nPushFlags & 128) == 0;
		lastPushFlagsOnServer = _nPushFlags;
		
		if (_fSaveToDb)
		{
			openDb();
			m_dbOperations.setPushFlags(this);
		}
	}
	
	/**
	 * Only bit 128 is read, but the write passes the whole object, so every push field currently
	 * held here is stored with it.
	 */
	public void setIsPushAllowed(int _nPushFlags)
	{	
		Logger.enter();
		
		isPushAllowed = (_nPushFlags & 128) == 0;
			
		openDb();
		m_dbOperations.setPushFlags(this);
	}
	
	
	/**
	 * The flags are decoded into a Settings built with the boolean constructor, which skips the
	 * database load and keeps the field initializers. As a result, notifyNewMessages and
	 * notifyUnreadMessages, which setPushFlags never sets, are compared against their default
	 * true.
	 */
	public boolean havePushFlagsChanged(int _nPushFlags) {
		boolean fChanged = false;
		
		Settings newSettings = new Settings(true);
		newSettings.setPushFlags(_nPushFlags,false);
		
		if ( notifyCCMessages  != newSettings.notifyCCMessages
				|| notifyHighPriorityMessages != newSettings.notifyHighPriorityMessages
				|| notifyLowPriorityMessages !=  newSettings.notifyLowPriorityMessages
				|| notifyNewMessages != newSettings.notifyNewMessages
				|| notifyNormalPriorityMessages != newSettings.notifyNormalPriorityMessages
				|| notifyReminders != newSettings.notifyReminders
				|| notifyUnreadMessages != newSettings.notifyUnreadMessages
				|| displaySubjectInNotification != newSettings.displaySubjectInNotification
				|| isPushAllowed != newSettings.isPushAllowed)
					fChanged = true;
		
		return fChanged;
	}

	/**
	 * A null or empty language counts as German, and any value other than "ger" (in any case)
	 * makes isEnglish true.
	 */
	public boolean isGerman() {
		return TextUtils.isEmpty(language) || language.equalsIgnoreCase("ger");
	}
	
	public boolean isEnglish() {
		return !isGerman();
	}
	
	/**
	 * A new helper is created and opened only when m_dbOperations is null; otherwise the existing
	 * helper is used as it is.
	 */
	private void openDb() {
		if (m_dbOperations == null) {
			m_dbOperations = new DBOperations();
			m_dbOperations.openDb();
		}
	}

	/**
	 * Field initializers still run, but init does not, so ID stays 0, maxEntry 0 and fromPath
	 * null, and the database is not touched.
	 */
	public Settings(boolean _fUninitializedSettings)
	{
        //just don't init
    }

	public int getWebBoxVersion() {
		return m_nWebboxVersion;
	}

	public void setWebBoxVersion(int nNewVersion) {
		m_nWebboxVersion = nNewVersion;
	}
}
