/*
 * Holds the German user-facing texts under the names used by the English interface. Keep the two
 * in step when adding a key, because a class that implements both cannot use a shared name without
 * qualifying it; the compiler reports the reference as ambiguous. Like the English values, the
 * plain strings are compile-time constants copied into the classes that use them, while the arrays
 * are shared mutable objects. Umlauts and the ® and ™ signs are typed as literal characters. The
 * source must therefore be compiled with the encoding it is saved in, or these characters come out
 * garbled.
 */
package com.Renrivo.android.david;

public interface MessageStrings_ger 
{
	String STR_SCAN_NOT_READY = "Es wird noch ein Scan verschickt, bitte warten."; 
	/**
	 * Starts with a space and so is appended after other text: "Scan" + " versendet..." gives
	 * "Scan versendet...". This is the reverse of the English prefix "Sending ".
	 */
	String STR_SCAN_SENDING_IN_PROCESS = " versendet...";
	String STR_SCAN_FAILURE = "Scan konnte nicht verschickt werden.";
	String STR_SCAN_IS_SEND = "Scan wurde verschickt.";
	String STR_BTTN_MORE = "Mehr";
	String STR_BTTN_FOLDERS = "Ordner";
	String STR_BTTN_CALENDAR = "Kalender";
	String STR_BTTN_INBOX = "Eingang";
	String STR_BTTN_SEND = "Senden";
	String STR_BTTN_CANCEL = "Abbrechen";
	String STR_BTTN_SEND_AS = "Senden als";
	String STR_HEADER_QUIT_APP = "Anwendung beenden?";
	String STR_BTTN_GO_ON = "Fortfahren";
	/**
	 * STR_BTTN_CONTINUE, STR_BTTN_MAIN_SEARCH and STR_BTTN_SAVE all read "Weiter". They are still
	 * three constants, so a change to one leaves the others as they are.
	 */
	String STR_BTTN_CONTINUE = "Weiter";
	String STR_BTTN_MAIN_SEARCH = "Weiter";
	String STR_BTTN_SAVE = "Weiter";
	/**
	 * Fragments with spaces at their edges, meant to have numbers placed between them. For
	 * example, "Weitere " + 20 + " Nachrichten laden..." gives "Weitere 20 Nachrichten laden...",
	 * and 120 + " Nachrichten insgesamt, " + 5 + " ungelesen" gives "120 Nachrichten insgesamt, 5
	 * ungelesen". The index order matches the English footer.
	 */
	String[] STRA_INBOX_FOOTER = 
	{
		"Weitere ", " Nachrichten laden...", " Nachrichten insgesamt, ", " ungelesen"
	};
	String STR_YES = "Ja";
	String STR_NO = "Nein";
	String STR_OK = "Ok";
	
	/**
	 * Order is heading, question, affirmative answer and negative answer, matching the English
	 * array index for index.
	 */
	String[] STRA_RESTART_APP_AFTER_LAYOUT_CHANGE = 
	{
		"Achtung", "Der Wechsel des Layouts wird erst nach einem Neustart der App wirksam. Möchten Sie die App nun neu starten?", "Ja", "Nein"
	};
	String STR_SEARCH_BOX_TEXT = "Bitte geben Sie den Suchtext für die Volltextsuche ein:";
	/**
	 * "Löschen" is also the verb in the delete headers below, so the same German word shows for
	 * clearing and for deleting.
	 */
	String STR_CLEAR = "Löschen";
	String STR_UNKNOWN_ERROR = "Es ist ein unbekannter Fehler aufgetreten!";
	String STR_ACCOUNTS = "Konten";
	String STR_BTTN_REMOVE_ACCOUNT = "Konto löschen";
	// The tv for the login's username.
	String STR_PREF_TV_USER_NAME = "Benutzername";
	String STR_PREF_TV_PASSWORD = "Passwort";
	String STR_ACCOUNTS_ACTIVITY_TITLE = "Konto";
	String STR_PREF_PW_ONLY_ACTIVITY_TITLE = "Passwort";
	String STR_PREF_TV_SAVE_PASSWORD = "Passwort speichern?";
	String STR_MISSING_MESSAGETEXT_BODY_ONLY = "Bitte verfassen Sie einen Nachrichtentext.";
	String STR_MISSING_MESSAGETEXT_FULL = "Bitte geben Sie einen Betreff ein oder verfassen Sie einen Nachrichtentext.";
	/**
	 * Four entries with "Allen antworten" at index 1, while the array below has three and
	 * "Weiterleiten" at index 1. Index meanings differ between the two arrays but match their
	 * English counterparts.
	 */
	String[] STRA_MESSAGE_ACTIONS1 = 
	{
		"Antworten", "Allen antworten", "Weiterleiten", "Abbrechen"
	};
	String[] STRA_MESSAGE_ACTIONS2 = 
	{
		"Antworten", "Weiterleiten", "Abbrechen"
	};
	String STR_MISSING_DATA = "Bitte ergänzen Sie die fehlenden Daten.";
	/**
	 * Quotes "Weiter" and "Beenden" as literal text, matching STR_BTTN_CONTINUE and STR_EXIT.
	 * Renaming those buttons leaves this sentence naming the old words.
	 */
	String STR_MISSING_DATA_DIALOG = "Sie haben noch nicht alle notwendingen Daten eingegeben. Wählen Sie \"Weiter\", um die Daten zu vervollständigen oder \"Beenden\", um die Anwendung zu beenden.";
	String STR_MISSING_RECIEPIENT = "Bitte geben Sie einen Empfänger ein.";
	String STR_TO = "An:";
	String STR_SUBJECT = "Betreff:";
	String STR_USE_EMAIL_TEMPLATE = "Standard-eMail-Vorlage verwenden";
	// message title for aborting without saving
	String STR_ABANDON = "Wollen Sie die Änderungen verwerfen?";
	String STR_MISSING_SERVER = "Bitte geben Sie einen Server an.";
	/**
	 * "xyz" appears as a literal token where the server name reads. Because German places it
	 * earlier in the sentence than English does, a positional join would not work for both
	 * languages; replacing the token does.
	 */
	String STR_OLD_DAVID_VERSION = "Auf dem Server xyz ist david® SiteCare™ nicht aktiviert, was für den Betrieb dieser Software erforderlich ist.";
	String STR_WRONG_RESPONSE = "Es konnte keine Verbindung zum Internet hergestellt werden. Bitte prüfen Sie, ob die Internet-Verbindung auf diesem Gerät voll funktionsfähig ist.";
	String STR_DELETE_MESSAGE_HEADER = "Nachricht löschen";
	String STR_MESSAGES_WERE_DELETED = "Die ausgewählten Nachrichten wurden in den Papierkorb verschoben.";
	String STR_MESSAGES_WERE_MOVED = "Die ausgewählten Nachrichten wurden verschoben.";
	String STR_DELETION_IN_PROGRESS = "Es wurden noch nicht alle Nachrichten gelöscht. Möchten Sie den Löschvorgang abbrechen?";
	String STR_DELETION_ABORTED = "Der Löschvorgang wurde abgebrochen.";
	String STR_MOVE_ABORTED = "Der Verschiebenvorgang wurde abgebrochen.";
	String STR_FROM = "Von:";
	/**
	 * Opens with a space for a leading count: 3 + this value gives "3 der ausgewählten Nachrichten
	 * konnten nicht in den Papierkorb verschoben werden." The other NOT_ALL_ values below share
	 * this shape.
	 */
	String STR_NOT_ALL_MESSAGES_WERE_DELETED = " der ausgewählten Nachrichten konnten nicht in den Papierkorb verschoben werden.";
	String STR_NOT_ALL_MESSAGES_WERE_MOVED = " der ausgewählten Nachrichten konnten nicht verschoben werden.";
	String STR_DELETE_MESSAGE_MESSAGE = "Möchten Sie diese Nachricht in den Papierkorb verschieben?";
	String STR_DELETE_MESSAGE_PERMAMENTLY = "Möchten Sie diese Nachricht endgültig löschen?";
	String STR_MESSAGES_WERE_DELETED_PERMANENTLY = "Die ausgewählten Nachrichten wurden gelöscht.";
	String STR_NOT_ALL_MESSAGES_WERE_DELETED_PERMANENTLY = " der ausgewählten Nachrichten konnten nicht gelöscht werden.";
	String STR_MARK_AS_VIEWED = "Als gelesen markieren";
	/**
	 * Holds the token XXX in the spot for the state word, in mid-sentence before "markiert".
	 * Replacing it with STR_READ gives "Die ausgewählten Nachrichten wurden als Gelesen markiert."
	 * STR_NOT_ALL_MESSAGES_WERE_MARKED carries the same token.
	 */
	String STR_MESSAGES_WERE_MARKED = "Die ausgewählten Nachrichten wurden als XXX markiert.";
	String STR_READ = "Gelesen";
	String STR_UNREAD = "Ungelesen";
	String STR_NOT_ALL_MESSAGES_WERE_MARKED = " der ausgewählten Nachrichten konnten nicht als XXX markiert werden.";
	String STR_MARKING_IN_PROGRESS = "Es wurden noch nicht alle Nachrichten markiert. Möchten Sie den Markierungsvorgang abbrechen?";
	String STR_MOVE = "Verschieben";
	String STR_MENU_GOTO_DATE = "Gehe zu Datum";
	String STR_ADDR_SYNC = "Adressimport"; 
	String STR_SYNC_ERROR_MSG = "Der Adressimport ist fehlgeschlagen.";
	String STR_SYNC_DONE_MSG = "Der Adressimport war erfolgreich.";
	String STR_SYNC_CONTINUES_HINT = "Der Adressimport wird im Hintergrund fortgesetzt.";
	String STR_ATTACHMENT_LIST_NOT_LOADED = "Die Liste der Dateianhänge wurde nicht korrekt geladen. Bitte öffnen Sie diese Nachricht erneut.";
	String STR_MAX_ENTRY_COUNT = "Anzahl der Einträge pro Seite"; 
	String STR_FULL_SCREEN_MODE = "App im Vollbildmodus anzeigen";
	String STR_MAIN_TITLE = "Eingang";
	String STR_DELETE_SCHEDULE_HEADER = "Termin löschen";
	/**
	 * Index 0 is the internal-memory error and index 1 the SD card error, as in the English array.
	 */
	String[] STRA_IO_ERRORS = 
	{
		"Beim Zugriff auf den internen Speicher ist ein Fehler aufgetreten!", "Beim Zugriff auf die SD-Karte ist ein Fehler aufgetreten!"
	};
	String STR_EMPTY_FILE = "Die angeforderte Datei war leer.";
	String STR_DATA_CLEARED = "Das Konto wurde gelöscht.";
	String STR_DELETE_SCHEDULE_SERIES_HEADER = "Terminserie löschen";
	String STR_DELETE_SCHEDULE = "Möchten Sie diesen Termin in den Papierkorb verschieben?";
	String STR_DELETE_SCHEDULE_SERIES = "Möchten Sie diese Terminserie in den Papierkorb verschieben?";
	String STR_DELETE_SCHEDULE_PERMAMENTLY = "Möchten Sie diesen Termin endgültig löschen?";
	String STR_DELETE_SCHEDULE_SERIES_PERMAMENTLY = "Möchten Sie diese Terminserie endgültig löschen?";
	/**
	 * Nine labels in the same positions as STRA_CONTACT_TYPES in English, ending with "Unbekannt".
	 * Inserting an entry shifts every later index in both languages.
	 */
	String[] STRA_CONTACT_TYPES = 
	{
		"Benutzerdefiniert", "Privat", "Mobil", "Arbeit", "Fax (berufl.)", "Fax (privat)", "Pager", "Andere", "Unbekannt"
	};
	String STR_NOT_READY_FOR_DELETION = "Dieser Eintrag kann aus einem unbekannten Grund nicht gelöscht werden.";
	String STR_NO_PHONE_NUMBER_IN_CONTACT = "Der ausgewählte Kontakt enthält keine Telefon- oder Faxnummer.";
	String STR_NO_EMAIL_ADDRESS_IN_CONTACT = "Der ausgewählte Kontakt enthält keine eMail Adresse.";
	String STR_DELETE_ADDRESS = "Möchten Sie diese Adresse in den Papierkorb verschieben?";
	String STR_DELETE_ADDRESS_PERMAMENTLY = "Möchten Sie diese Adresse endgültig löschen?";
	String STR_DELETE_ADDRESS_HEADER = "Adresse löschen";
	String STR_DATA_DELETED_HEADER = "Konto gelöscht";
	String STR_EXIT = "Beenden";
	String STR_CONFIGURATION = "Konfiguration";
	String STR_SERVER_PREFS = "Server Konfiguration";
	String STR_LOCAL_PREFS = "Client Konfiguration";
	String STR_PRIMARY_SERVER = "Primärer Server";
	String STR_PRODUCT_KEY = "Produkt";
	String STR_USE_LOCAL_SEARCH = "Lokale Suche";
	String STR_CAMERA = "Foto aufnehmen";
	String STR_GALLERY = "Fotoalben";
	String STR_CAMERA_OR_GALLERY_TITLE = "Wollen Sie ein neues Foto erstellen oder aus den Fotoalben auswählen?";
	String STR_LOAD_ANOTHER_PHOTO = "Weiteren Scan hinzufügen?";
	String STR_TEAM_CHAT = "TeamChat";
	String STR_LIVECOMMENT_MESSAGELIST_TEXT = "LiveComments";
	String STR_LIVECOMMENT_TIMESTAMP_DAY_DESCR_TODAY = "heute";
	String STR_LIVECOMMENT_TIMESTAMP_DAY_DESCR_YESTERDAY = "gestern";
	String STR_SHOW_MAIL_AS_SINGLE_COLUMN = "Nachrichten auf Bildschirmbreite skalieren";
	String STR_SHOW_SWITCH_TABLET_LAYOUT = "Tablet Layout verwenden";
	String STR_USE_LANGUAGE = "Sprache";
	String STR_GERMAN = "Deutsch";
	String STR_ENGLISH = "Englisch";
	String STR_DETAILS = "Details"; 
	String STR_INFO = "Info"; 
	String STR_HIDE = "Ausblenden"; 
	String STR_AUTHENTICATION_FAILED = "Die Authentifizierung ist fehlgeschlagen. Bitte überprüfen Sie Ihre Kontoangaben.";
	String STR_NO_WEB_CLIENT_PAGE = "Die Seite des David Web Clients konnte nicht geladen werden. Bitte überprüfen Sie die Internetverbindung bzw. Ihre Zugangsdaten."; 
	String STR_TIME_VALUE_OUT_OF_RANGE = "Das eingegebene Datum ausserhalb des zulässigen Bereichs und wurde angepasst."; 
	/**
	 * These values use HTML entities (&trade;, &ouml;) instead of the characters, so they read
	 * correctly only where the text is treated as HTML.
	 */
	String STR_TeamChat_between_FOR_HTML = "TeamChat&trade; zwischen";
	String STR_TeamChat_at_FOR_HTML = "am";
	String STR_TeamChat_opened_by_FOR_HTML = "er&ouml;ffnet von";
	String STR_NOT_A_NUMBER =  "Bitte geben Sie eine positive Zahl ein." ; 
	String STR_REMOVE_ACCOUNT = "Möchten Sie dieses Konto löschen?";
	String STR_REMOVE_DEVICE_TOKEN = "Möchten Sie dieses Gerät für Pushnachrichten von diesem David Server abmelden?";
}
