/*
 * Holds the German user-interface texts as named string arrays and serves them through one lookup
 * table. The constructor puts each array into a Hashtable under a key spelled like its field, and
 * getHt hands that table out. Callers choose a text first by key and then by array position, so
 * the order of entries inside each array is part of the contract. The fields are private and only
 * the constructor reads them. A new text therefore needs both a field and a matching put, or it
 * cannot be reached through getHt.
 */
package com.Renrivo.android.basis;

import java.util.Hashtable;

/**
 * Each instance builds its own table and its own copies of every array, because all texts are
 * instance fields rather than static ones.
 */
public class Texts_ger {
	
	/**
	 * Assigned once in the constructor and returned as-is by getHt. It has package access, so
	 * classes in this package can also read or replace it directly.
	 */
	Hashtable<String, String[]> ht_ger = null;
	
	/**
	 * Java runs the field initializers below before this body. Every array is therefore already
	 * built when it is put, even though the declarations come later in the source. A null value
	 * here would make Hashtable.put throw NullPointerException.
	 */
	public Texts_ger (){
		
		// A fresh table per instance, so two Texts_ger objects never share a table.
		ht_ger = new Hashtable<String, String[]>();
	        
		// Keys are plain strings equal to the field names. A misspelt key, here or in a caller, is
		// not an error: Hashtable.get simply returns null. Putting the same key twice would keep
		// only the later array.
		ht_ger.put("ADDRESS_VIEW_ADD_ROW_TITLES", ADDRESS_VIEW_ADD_ROW_TITLES);
		ht_ger.put("ADDRESS_VIEW_CHANGE_ADDRESS_HINTS", ADDRESS_VIEW_CHANGE_ADDRESS_HINTS);
		ht_ger.put("ADDR_VIEW_CHANGE_COMPANY_NAME_DETAILS_VIEW", ADDR_VIEW_CHANGE_COMPANY_NAME_DETAILS_VIEW);
		ht_ger.put("MAIN_MENU",MAIN_MENU);
		ht_ger.put("COMMAND_OK",COMMAND_OK);
		ht_ger.put("COMMAND_EXIT", COMMAND_EXIT);
		ht_ger.put("COMMAND_BACK",COMMAND_BACK);
		ht_ger.put("COMMAND_CANCEL",COMMAND_CANCEL);
		ht_ger.put("COMMAND_RESET",COMMAND_RESET);
		ht_ger.put("COMMAND_YES",COMMAND_YES);
		ht_ger.put("COMMAND_NO",COMMAND_NO);
		ht_ger.put("COMMAND_FORWARD",COMMAND_FORWARD);
		ht_ger.put("COMMAND_REPLY",COMMAND_REPLY);
		ht_ger.put("COMMAND_REPLY_ALL",COMMAND_REPLY_ALL);
		ht_ger.put("COMMAND_SHOW_ATT_LIST",COMMAND_SHOW_ATT_LIST);
		ht_ger.put("COMMAND_SAVE_AS",COMMAND_SAVE_AS);
		ht_ger.put("COMMAND_PLAY",COMMAND_PLAY);
		ht_ger.put("COMMAND_DIAL",COMMAND_DIAL);
		ht_ger.put("COMMAND_NEXT_PAGE",COMMAND_NEXT_PAGE);
		ht_ger.put("COMMAND_PREV_PAGE",COMMAND_PREV_PAGE);
		ht_ger.put("COMMAND_ACCEPT",COMMAND_ACCEPT);
		ht_ger.put("COMMAND_TENTATIVE_ACCEPT",COMMAND_TENTATIVE_ACCEPT);
		ht_ger.put("COMMAND_DECLINE",COMMAND_DECLINE);
		ht_ger.put("COMMAND_CONTENT",COMMAND_CONTENT);
		ht_ger.put("COMMAND_NEW_MESSAGE",COMMAND_NEW_MESSAGE);
		ht_ger.put("COMMAND_ATTENDEE",COMMAND_ATTENDEE);
		ht_ger.put("COMMAND_SERIE",COMMAND_SERIE);
		ht_ger.put("COMMAND_SAVE",COMMAND_SAVE);
		ht_ger.put("COMMAND_SHARE",COMMAND_SHARE);
		ht_ger.put("COMMAND_OVERWRITE",COMMAND_OVERWRITE);
		ht_ger.put("COMMAND_OPEN",COMMAND_OPEN);
		ht_ger.put("COMMAND_ADD",COMMAND_ADD);
		ht_ger.put("COMMAND_REMOVE",COMMAND_REMOVE);
		ht_ger.put("COMMAND_DETAILS",COMMAND_DETAILS);
		ht_ger.put("COMMAND_NOTE",COMMAND_NOTE);
		ht_ger.put("COMMAND_EDIT",COMMAND_EDIT);
		ht_ger.put("COMMAND_SEND",COMMAND_SEND);
		ht_ger.put("COMMAND_SHOW_ORIG_TEXT",COMMAND_SHOW_ORIG_TEXT);
		ht_ger.put("COMMAND_ADD_ATT",COMMAND_ADD_ATT);
		ht_ger.put("COMMAND_REFRESH",COMMAND_REFRESH);
		ht_ger.put("COMMAND_DELETE",COMMAND_DELETE);
		ht_ger.put("COMMAND_RESSOURCES",COMMAND_RESSOURCES);
		ht_ger.put("COMMAND_COMPANY",COMMAND_COMPANY);
		ht_ger.put("COMMAND_NEW_TASK",COMMAND_NEW_TASK);
		ht_ger.put("COMMAND_DATE",COMMAND_DATE);		
		ht_ger.put("COMMAND_VIEW_LIST",COMMAND_VIEW_LIST);		
		ht_ger.put("COMMAND_NEW_APP",COMMAND_NEW_APP);
		ht_ger.put("COMMAND_NEW_MEET",COMMAND_NEW_MEET);
		ht_ger.put("COMMAND_READY",COMMAND_READY);
		ht_ger.put("COMMAND_NEXT",COMMAND_NEXT);
		ht_ger.put("COMMAND_IMPORT_ADDR",COMMAND_IMPORT_ADDR);
		ht_ger.put("COMMAND_MARK",COMMAND_MARK);
		ht_ger.put("COMMAND_SHOW_MESSAGE",COMMAND_SHOW_MESSAGE);
		ht_ger.put("COMMAND_CLEAR_FIELDS",COMMAND_CLEAR_FIELDS);
		ht_ger.put("TITLE_IN",TITLE_IN);
		ht_ger.put("TITLE_OUT",TITLE_OUT);
		ht_ger.put("TITLE_ADDRESS",TITLE_ADDRESS);
		ht_ger.put("TITLE_SETTINGS",TITLE_SETTINGS);
		ht_ger.put("TITLE_TODO",TITLE_TODO);
		ht_ger.put("SETTINGS_MENU",SETTINGS_MENU);
		ht_ger.put("SETTINGS_MENU_INBOX_NOTIFICATION",SETTINGS_MENU_INBOX_NOTIFICATION);
		ht_ger.put("SETTINGS_ACCESS",SETTINGS_ACCESS);
		ht_ger.put("SETTINGS_OPTION",SETTINGS_OPTION);
		ht_ger.put("SETTINGS_NOTIFICATION",SETTINGS_NOTIFICATION);
		ht_ger.put("SETTINGS_EXTENDED",SETTINGS_EXTENDED);		
		ht_ger.put("ERROR_TITLE",ERROR_TITLE);
		ht_ger.put("ERROR_TEXT",ERROR_TEXT);
        ht_ger.put("MAIL_HEADER",MAIL_HEADER);
		ht_ger.put("MAIL_SAVE_ATT",MAIL_SAVE_ATT);
		ht_ger.put("MAIL_ATT_SAVE_TITLE",MAIL_ATT_SAVE_TITLE);
		ht_ger.put("MAIL_ATT_TYPE",MAIL_ATT_TYPE);
		ht_ger.put("TAPI_INPUT",TAPI_INPUT);
		ht_ger.put("TAPI_TITLE",TAPI_TITLE);
		ht_ger.put("TAPI_TEXT",TAPI_TEXT);
		ht_ger.put("TAPI_ERROR",TAPI_ERROR);
		ht_ger.put("CAL_TITLE",CAL_TITLE);
		ht_ger.put("CAL_APP_TITLE",CAL_APP_TITLE);
		ht_ger.put("CAL_REP_TITLE",CAL_REP_TITLE);
		ht_ger.put("CAL_REQ_TITLE",CAL_REQ_TITLE);
		ht_ger.put("CAL_TIME",CAL_TIME);
		ht_ger.put("CAL_ATT_LIST",CAL_ATT_LIST);
        ht_ger.put("CAL_QUE_2",CAL_QUE_2);
        ht_ger.put("CAL_QUE_1",CAL_QUE_1);        
		ht_ger.put("CAL_REP_HEADER",CAL_REP_HEADER);
		ht_ger.put("CAL_REQ_HEADER",CAL_REQ_HEADER);
		ht_ger.put("CAL_MESSAGE",CAL_MESSAGE);
		ht_ger.put("CAL_ATTENDANCE",CAL_ATTENDANCE);        
		ht_ger.put("CAL_STATUS",CAL_STATUS);
		ht_ger.put("CAL_LIST_TITLE",CAL_LIST_TITLE);
		ht_ger.put("CAL_LIST_DAY",CAL_LIST_DAY);        
		ht_ger.put("ADDR_TITLE",ADDR_TITLE);
		ht_ger.put("ADDR_NAMES",ADDR_NAMES);		
		ht_ger.put("ADDR_BOOK_TITLE",ADDR_BOOK_TITLE);
		ht_ger.put("ADDR_BOOK_ERROR",ADDR_BOOK_ERROR);
		ht_ger.put("ADDR_BOOK_ALERT",ADDR_BOOK_ALERT);
		ht_ger.put("NEW_MESSAGE_DOCTYPE", NEW_MESSAGE_DOCTYPE);        
		ht_ger.put("NEW_MESSAGE_LABEL", NEW_MESSAGE_LABEL);
		ht_ger.put("NEW_MESSAGE_TITLE", NEW_MESSAGE_TITLE);
        ht_ger.put("NEW_MESSAGE_URL", NEW_MESSAGE_URL);
        ht_ger.put("NEW_MESSAGE_STATUS", NEW_MESSAGE_STATUS);        
		ht_ger.put("NEW_MESSAGE_FILE_OPEN_LABEL", NEW_MESSAGE_FILE_OPEN_LABEL);
		ht_ger.put("NEW_MESSAGE_FILE_OPEN_TABLE", NEW_MESSAGE_FILE_OPEN_TABLE);
		ht_ger.put("NEW_MESSAGE_DIR", NEW_MESSAGE_DIR);
		ht_ger.put("NEW_MESSAGE_SEND", NEW_MESSAGE_SEND);
		ht_ger.put("NEW_MESSAGE_QUE", NEW_MESSAGE_QUE);
		ht_ger.put("NEW_MESSAGE_SUBJECT", NEW_MESSAGE_SUBJECT);        
		ht_ger.put("DELETE_QUE", DELETE_QUE);        
		ht_ger.put("INOUT_NO_ENTRY", INOUT_NO_ENTRY);
		ht_ger.put("INOUT_NO_JPG", INOUT_NO_JPG);
		ht_ger.put("INOUT_NO_SUPPORT", INOUT_NO_SUPPORT);
		ht_ger.put("TASK_LABEL",TASK_LABEL);
		ht_ger.put("TASK_DETAIL_LABEL",TASK_DETAIL_LABEL);
		ht_ger.put("TASK_DETAIL_LABEL_2",TASK_DETAIL_LABEL_2);
		ht_ger.put("TASK_STATUS",TASK_STATUS);
		ht_ger.put("TASK_PRIO",TASK_PRIO);
		ht_ger.put("TASK_TIME",TASK_TIME);
		ht_ger.put("TASK_TITLE",TASK_TITLE);		
		ht_ger.put("TASK_TITLE_LABEL",TASK_TITLE_LABEL);		
		ht_ger.put("TASK_HINTS",TASK_HINTS);
		ht_ger.put("TASK_LIST_TITLE",TASK_LIST_TITLE);		
		ht_ger.put("TASK_LIST_NO_ENTRY",TASK_LIST_NO_ENTRY);
		ht_ger.put("DATE_TITLE",DATE_TITLE);		
		ht_ger.put("SERIE_TITLE",SERIE_TITLE);
		ht_ger.put("SERIE_LABEL",SERIE_LABEL);	
		ht_ger.put("SERIE_DAYS",SERIE_DAYS);
		ht_ger.put("SERIE_DAYS_STARTING_MONDAY", SERIE_DAYS_STARTING_MONDAY);
		ht_ger.put("SERIE_DAYS_SHORT",SERIE_DAYS_SHORT);
		ht_ger.put("SERIE_DAYS_SHORT_STARTING_MONDAY", SERIE_DAYS_SHORT_STARTING_MONDAY);
		ht_ger.put("SERIE_DAY",SERIE_DAY);
		ht_ger.put("SERIE_WEEK",SERIE_WEEK);
		ht_ger.put("SERIE_MONTH",SERIE_MONTH);
		ht_ger.put("SERIE_YEAR",SERIE_YEAR);		
		ht_ger.put("SERIE_FINAL",SERIE_FINAL);
		ht_ger.put("SERIE_SHORT_MONTH",SERIE_SHORT_MONTH);
		ht_ger.put("SERIE_MONTH_NAMES",SERIE_MONTH_NAMES);
		ht_ger.put("SERIE_POS",SERIE_POS);
		ht_ger.put("SERIE_WEEKDAY",SERIE_WEEKDAY);
		ht_ger.put("SERIE_REMINDER",SERIE_REMINDER);
		ht_ger.put("SERIE_CAL_BUTTONS",SERIE_CAL_BUTTONS);
		ht_ger.put("SCHEDULE_VIEW_TEXTS",SCHEDULE_VIEW_TEXTS);
		ht_ger.put("SD_CARD_WRITER_TEXTS",SD_CARD_WRITER_TEXTS);
		ht_ger.put("ERROR_NO_TEXTS",ERROR_NO_TEXTS);
		ht_ger.put("SCHEDULE_STATICS",SCHEDULE_STATICS);
		ht_ger.put("SCHEDULE_TITLE_LABELS",SCHEDULE_TITLE_LABELS);
		ht_ger.put("SCHEDULE_DETAIL_LABEL",SCHEDULE_DETAIL_LABEL);
		// Last registration. An array added below the constructor needs its own put in this block,
		// or getHt can never return it.
		ht_ger.put("SETTINGS_REMOVE_DEVICE_TOKEN", SETTINGS_REMOVE_DEVICE_TOKEN);
	}
	/**
	 * Seven labels read by position, so an index taken from a menu selection maps straight to a
	 * text; for example, index 5 yields "Neue Nachricht".
	 */
	private String[] MAIN_MENU = {"Eingang","Ausgang","Adressen","Kalender","Aufgaben","Neue Nachricht","Einstellungen"};
	/**
	 * Even a single command label is wrapped in a one-element array because the table stores
	 * String[] values; callers read element 0.
	 */
	private String[] COMMAND_OK = {"OK"};
	private String[] COMMAND_EXIT = {"Beenden"};
	private String[] COMMAND_BACK = {"Zur\u00FCck"};
	private String[] COMMAND_CANCEL = {"Abbrechen"};
	
	private String[] COMMAND_RESET = {"Zur\u00FCcksetzen"}; 
	private String[] COMMAND_YES = {"Ja"};
	private String[] COMMAND_NO = {"Nein"};
	
	private String[] COMMAND_FORWARD = {"Weiterleiten"};
	private String[] COMMAND_REPLY = {"Antworten"};
	private String[] COMMAND_REPLY_ALL = {"Allen Antworten"};
	/**
	 * Two forms: index 0 is singular and index 1 is plural. A caller can choose by count, for
	 * example 1 attachment gives index 0 and 3 attachments give index 1.
	 */
	private String[] COMMAND_SHOW_ATT_LIST = {"Dateianhang","Dateianh\u00E4nge"};
	private String[] COMMAND_SAVE_AS = {"Speichern unter"};
	private String[] COMMAND_PLAY = {"Telefonwiedergabe"};
	private String[] COMMAND_DIAL = {"Verbinden"};
	
	private String[] COMMAND_NEXT_PAGE = {"N\u00E4chste Seite"};
	private String[] COMMAND_PREV_PAGE = {"Vorherige Seite"};
	private String[] COMMAND_ACCEPT = {"Annehmen"};
	private String[] COMMAND_TENTATIVE_ACCEPT = {"Vorbehalt"};
	private String[] COMMAND_DECLINE = {"Ablehnen"};
	private String[] COMMAND_CONTENT = {"Inhalt"};
	private String[] COMMAND_NEW_MESSAGE = {"Nachricht"};
	private String[] COMMAND_ATTENDEE = {"Teilnehmer"};
	private String[] COMMAND_SERIE = {"Serie"};
	private String[] COMMAND_SAVE = {"Speichern"};
	private String[] COMMAND_SHARE = {"Teilen"};
	private String[] COMMAND_OVERWRITE = {"\u00DCberschreiben"};
	private String[] COMMAND_OPEN = {"\u00D6ffnen"};
	private String[] COMMAND_ADD = {"Hinzuf\u00FCgen"};
	private String[] COMMAND_REMOVE = {"Entfernen"};
	private String[] COMMAND_DETAILS = {"Details"};
	private String[] COMMAND_NOTE = {"Notizen"};
	private String[] COMMAND_EDIT = {"Bearbeiten"};
	private String[] COMMAND_SEND = {"Senden"};
	private String[] COMMAND_SHOW_ORIG_TEXT = {"Originaltext"};
	private String[] COMMAND_ADD_ATT = {"Anlage hinzuf\u00FCgen"};
	private String[] COMMAND_REFRESH = {"Aktualisieren"};
	private String[] COMMAND_DELETE = {"L\u00F6schen"};
	private String[] COMMAND_RESSOURCES = {"Resourcen"};
	private String[] COMMAND_COMPANY = {"Firmen"};
	private String[] COMMAND_NEW_TASK = {"Neue Aufgabe"};
	private String[] COMMAND_DATE = {"Datum"};
	private String[] COMMAND_VIEW_LIST = {"Listenansicht"};
	private String[] COMMAND_NEW_APP = {"Neuer Termin"};
	
	private String[] COMMAND_NEW_MEET = {"Neue Besprechungsanfrage"};
	private String[] COMMAND_READY = {"Fertig"};
	private String[] COMMAND_NEXT = {"Weiter"};
	private String[] COMMAND_IMPORT_ADDR = {"Adressen Import/Export"};
	private String[] COMMAND_MARK = {"Als gelesen/ungelesen markieren"};
	/**
	 * Index 0 is the show label and index 1 the hide label, a pair for one toggling command.
	 */
	private String[] COMMAND_SHOW_MESSAGE = {"Nachricht anzeigen","Nachricht ausblenden"};
	/**
	 * Singular at index 0 and plural at index 1, the same layout as COMMAND_SHOW_ATT_LIST.
	 */
	private String[] COMMAND_CLEAR_FIELDS = {"Feld leeren", "Felder leeren"};
	
    /**
     * Repeats the text of MAIN_MENU[0] but is a separate array, so editing one does not change the
     * other.
     */
    private String [] TITLE_IN = {"Eingang"};
    private String [] TITLE_OUT = {"Ausgang"};
    private String [] TITLE_ADDRESS = {"Adressen"}; 
    private String[] TITLE_SETTINGS = {"Einstellungen"};
    private String[] TITLE_TODO = {"Aufgaben"};
    
    /**
     * Twelve labels addressed by index. Inserting an entry in the middle shifts every later
     * position that callers read.
     */
    private String [] SETTINGS_MENU = {"Zugangsdaten","Optionen","Wenn neue Nachrichten eingehen","Erweitert","Sound abspielen","Vibrieren","Adressimport","Passwort speichern", "Push Notifizierung","Notifizierung","Signatur", "Wenn neue Ticker eingehen"};  
    /**
     * Seven notification options. The two priority levels sit at indexes 1 and 2.
     */
    private String[] SETTINGS_MENU_INBOX_NOTIFICATION = { "Betreff der Nachricht anzeigen", "Priorit\u00E4t Hoch", "Priorit\u00E4t Normal", "TeamChat", "Terminerinnerungen", "Cc Nachrichten", "Ruhezeit"};       
    private String[] SETTINGS_ACCESS = {"Internet Domain","User Verzeichnis","Benutzername","Passwort","Port"};
    /**
     * Seven option labels. Some are abbreviated with a period, which keeps short display widths.
     */
    private String[] SETTINGS_OPTION = {"Max.Anzahl Eintr\u00E4ge","Als gelesen markieren","Datenkompression","TAPI","SSL","Alt. Texteingabe","Vollst. Adressabgleich"};
    private String[] SETTINGS_NOTIFICATION = {"Aktualisierung","Keine","Eingangs-Archive","Aktuelles Archive","Aktualisierungsgr\u00FCnde","Ungelesene Nachrichten","Nachrichten mit hoher Priorit\u00E4t","Neue Nachrichten"};        
    /**
     * Each label ends in a colon, so a number can be shown right after it.
     */
    private String[] SETTINGS_EXTENDED = {"Gesendete Daten in kB:","Empfangene Daten in kB:","Cent/100 kB:","Kosten:"};        
        
    /**
     * Fourteen titles, several repeating the same text. Since repeats occur, a title must be
     * chosen by index and not found by searching for its text.
     */
    private String[] ERROR_TITLE = {"david\u00AE","david\u00AE","david\u00AE","david\u00AE","Verbindungsfehler","Verbindungsfehler","Sicherheitsfehler","Speicherfehler","Abbruch","david\u00AE","david\u00AE","Zugriff nicht erlaubt!","Server nicht erreichbar","david\u00AE"};
    /**
     * Eighteen messages read by position. Entry 3 ends with ": ", so text appended after it reads
     * as part of the sentence. Entries 11 and 12 contain \n\n to place blank lines inside one
     * dialog message.
     */
    private String[] ERROR_TEXT = { 
		"Die Authentifizierung ist fehlgeschlagen. Bitte \u00fcberpr\u00fcfen Sie Ihre Kontoangaben.",
		"Zugriff verweigert. Bitte \u00fcberpr\u00fcfen Sie Ihre Zugangsdaten.",
		"Zugriff verweigert, bitte \u00fcberpr\u00fcfen Sie Ihre Zugangsdaten.",
		"Es ist ein Fehler mit dem folgenden HTTP Fehlercode aufgetreten: ",
		"FEHLER",
		"Es konnte keine Verbindung zum Internet hergestellt werden. Bitte pr\u00fcfen Sie, ob die Internet-Verbindung auf diesem Ger\u00E4t voll funktionsf\u00E4hig ist.",
		"Der Zugriff auf das Netzwerk wurde vom Ger\u00E4t verweigert. Bitte \u00fcberpr\u00fcfen Sie die Sicherheitseinstellungen der Anwendung f\u00fcr den Netzwerkzugriff.",
		"Das Ger\u00E4t stellt nicht gen\u00fcgend Speicher f\u00fcr die Ausf\u00fchrung bereit.",
		"Abbruch durch den Anwender.",
		"Die SSL Authentifizierung schlug fehl.",
		"Es konnte unter der angegebenen Adresse kein David-Server mit SSL-Unterst\u00fctzung erreicht werden. Bitte \u00fcberpr\u00fcfen Sie Ihre Zugangsdaten.",
		"Der Zugriff auf diese Daten ist nicht m\u00f6glich, da der Benutzer nicht f\u00fcr den Remote Access freigeschaltet wurde.\n\nInformieren Sie Ihren Systemadministrator, um dieses Problem zu l\u00f6sen.",
		"Es konnte keine Verbindung zu\n\nXXXXXX\n\nhergestellt werden.",
		"Die Serveranfrage war nicht erfolgreich. Bitte warten Sie, es wird erneut versucht.",
		"Der Inhalt ist momentan nicht verf\u00fcgbar.",
		"Die Anhangliste ist momentan nicht verf\u00fcgbar.",
		"Es konnte keine Verbindung zum david\u00AE Server hergestellt werden. Bitte pr\u00fcfen Sie die Kontoeinstellungen und die Erreichbarkeit des Servers.",
                "Die Bilddatei ist fehlerhaft oder existiert auf diesem Ger\u00E4t nicht mehr."
	};
	
	/**
	 * Six mail header labels. Index 4 is the attachments heading and index 5 the phrase for
	 * attached files.
	 */
	private String[] MAIL_HEADER = {"Von","An","Betreff","Datum","Anh\u00E4nge","Datei(en) angeh\u00E4ngt"};
        
	/**
	 * Each label ends with a colon for a value to follow. Index 0 is the name and index 3 the
	 * location.
	 */
	private String[] MAIL_SAVE_ATT = {"Name:","Ordner:","Typ:","Ort:"};	
	private String[] MAIL_ATT_SAVE_TITLE = {"Speichern unter"};
	private String[] MAIL_ATT_TYPE = {"Alle Dateien (*.*)"};
	
    private String[] TAPI_INPUT = {"Geben Sie Ihre Rufnummer ein, mit der Sie auf Ihrem Ger\u00E4t erreichbar sind."};
    private String[] TAPI_TITLE = {"TAPI - Funktion"};
    /**
     * The trailing space separates the label from the number shown after it.
     */
    private String[] TAPI_TEXT = {"Rufnummer "};  
    private String[] TAPI_ERROR = {"Der Zugrif auf das Telefon ist nicht m\u00F6glich!"};  
    
    /**
     * Three titles: appointment, meeting request and reply to a request, at indexes 0 to 2.
     */
    private String[] CAL_TITLE = {"Termin","Besprechungsanfrage","Antwort Besprechungsanfrage"};
    private String[] CAL_APP_TITLE = {"Betreff","Ort","Beginn","Stoppzeit","Ganzt\u00E4gig","Erinnerung","Kein Arbeitstag"};
    private String[] CAL_REP_TITLE = {"Von","An","Betreff","Ort","Zeit","Zugesagt","Vorbehalt","Abgelehnt","Inhalt"};
    private String[] CAL_REQ_TITLE = {"Von","Erforderlich","Optional","Betreff","Ort","Zeit","Inhalt"};
    /**
     * Short unit words. A day has singular at index 2 and plural at index 3, while minutes and
     * hours each have a single abbreviation.
     */
    private String[] CAL_TIME = {"Min.","Std.","Tag","Tage"};
    private String[] CAL_ATT_LIST = {"Name","Anwesenheit","Antwort"};    
    /**
     * Index 0 is the dialog title and index 1 the question. NEW_MESSAGE_QUE follows the same
     * two-element layout.
     */
    private String[] CAL_QUE_2 = {"Achtung","M\u00F6chten Sie die vorgenommenen \u00C4nderungen verwerfen?"};    
    private String[] CAL_QUE_1 = {"M\u00F6chten Sie eine \u00C4nderungsnachricht an alle Teilnehmer schicken?"};        
    /**
     * Four reply headers: declined, cancelled, accepted and tentative, in that index order.
     */
    private String[] CAL_REP_HEADER = { "Besprechungsanfrage abgelehnt","Besprechungsanfrage storniert","Besprechungsanfrage zugesagt","Besprechungsanfrage Vorbehalt"};
    private String[] CAL_REQ_HEADER = {"Besprechung storniert","Besprechungsanfrage","Besprechungs\u00e4nderung","Unter Vorbehalt Zugesagt"};
    private String[] CAL_MESSAGE = {"Nachricht"};
    private String[] CAL_ATTENDANCE = {"Optional","Erforderlich","Resource"};        
    /**
     * Four status words. The last one keeps its angle brackets as literal characters in the
     * display.
     */
    private String[] CAL_STATUS = {"Zugesagt","Abgelehnt","Vorbehalt","<Keine>"};
    private String[] CAL_LIST_TITLE = {"Kalender"};
    private String[] CAL_LIST_DAY = {"Tag"};
    
    private String[] ADDR_TITLE = {"Zusammenfassung","Details","Notizen"};
    /**
     * A long list read only by position. Several texts occur twice, such as "Privat", "Weitere",
     * "Firma" and "Voice-Box", so a search by text would always stop at the first of a pair.
     */
    private String[] ADDR_NAMES = {"Gesch\u00E4ftlich","Privat","Mobiltelefon","Fax gesch\u00E4ftlich","Fax privat","Weiteres Fax","SMS","Nebenstelle","VoIP Nummer","VoIP Adresse","Voice-Box","Auto","Assistent","Telex","Privat 2","Gesch\u00E4ftlich 2","Weitere","R\u00FCckruf","Firma","Haupttelefon","ISDN","Funkruf","Pager","eMail","eMail 2","eMail 3","Web-Site","Privat","B\u00FCro","Weitere","Skype","AIM","MSN","Andere","ICQ","Geburtstag","Jahrestag","KFZ Kennzeichen","Name des Partners","Firma","Stra\u00DFe","PLZ","Ort","Land","Bundesland","Website","Voice-Box","Vorname","2.Vorname","Nachname","Angezeigter Name"};
    private String[] ADDR_BOOK_TITLE = {"Kontakte"};        
    /**
     * Index 0 is the alert title. Indexes 1 to 5 are the messages for a missing e-mail address,
     * fax number, phone number, SMS/pager number and an invalid address.
     */
    private String[] ADDR_BOOK_ERROR = {"Achtung!","Es ist keine eMail-Adresse verzeichnet!","Es ist keine Faxnummer verzeichnet!","Es ist keine Telefonnummer verzeichnet!","Es ist keine SMS/Pagernummer verzeichnet!","Keine g\u00FCltige Adresse."}; 
    /**
     * Title at index 0 and message at index 1.
     */
    private String[] ADDR_BOOK_ALERT = {"Hinweis","Es konnten nicht alle Adressen auf dem Ger\u00E4t gespeichert werden!"};
    /**
     * Fifteen name and company field labels, from salutation at index 0 to assistant at index 14.
     */
    private String[] ADDR_VIEW_CHANGE_COMPANY_NAME_DETAILS_VIEW = {"Anrede","Vorname","Weiterer Vorname","Nachname","Titel","Firma","Abteilung","B\u00FCro","Beruf","Spitzname","Jobtitel","Namenszusatz","Personalnummer","Vorgesetzter","Assistent"};
    
    
    /**
     * Six document types by index. The last entry is a "next" label rather than a type.
     */
    private String[] NEW_MESSAGE_DOCTYPE = {"eMail","Fax","TMail","SMS","Dokument","Weiter"};
    /**
     * Each label ends with a space so the field content can follow on the same line.
     */
    private String[] NEW_MESSAGE_LABEL = { "An ","Betreff ","Text "};
    private String[] NEW_MESSAGE_TITLE = {"Neue Nachricht","Weiterleiten","Antworten","Allen Antworten","Empf\u00E4nger","Nachrichtentyp","Anlagen","\u00D6ffnen"};   
    /**
     * Each prefix already contains ": ", so an address list can be appended directly.
     */
    private String[] NEW_MESSAGE_URL = {"An: ","Cc: ","Bcc: "};
    /**
     * Success at index 0 and failure at index 1.
     */
    private String[] NEW_MESSAGE_STATUS = {"Nachricht erfolgreich versand!","Nachricht nicht erfolgreich versand!"};    
    private String[] NEW_MESSAGE_FILE_OPEN_LABEL = {"Ordner:","Typ:"};
    /**
     * Column headers for name, size and type, in that order.
     */
    private String[] NEW_MESSAGE_FILE_OPEN_TABLE = {"Name","Gr\u00F6\u00DFe","Typ"};
    private String[] NEW_MESSAGE_DIR = {"Alle Ordner","Keine"};
    /**
     * Index 0 is the action label and index 1 the progress text shown while sending.
     */
    private String[] NEW_MESSAGE_SEND = {"Nachricht senden","Senden....."};
    private String[] NEW_MESSAGE_QUE = {"Achtung","Soll die von Ihnen erstellte Nachricht verworfen werden?"};
    /**
     * Ends with a space so the sender can be appended to form the subject.
     */
    private String[] NEW_MESSAGE_SUBJECT = {"Sprachnachricht von "};
    
    /**
     * Split into a leading and a trailing fragment so the entry's name can be placed between them.
     */
    private String[] DELETE_QUE = {"Soll der Eintrag","in den Papierkorb verschoben werden?"};    
    /**
     * Title at index 0 and the empty-inbox message at index 1. TASK_LIST_NO_ENTRY uses the same
     * layout.
     */
    private String[] INOUT_NO_ENTRY = {"david\u00AE","Keine Nachrichten auf dem Server."};
    private String[] INOUT_NO_JPG = {"JPG wird nicht unterst\u00fctzt!"};
    private String[] INOUT_NO_SUPPORT = {"Dieser Dokumententyp wird derzeit nicht unterst\u00fctzt."};

    /**
     * Seven task field labels. The subject is at index 0 and the reminder at index 6.
     */
    private String[] TASK_LABEL = {"Betreff","F\u00E4llig am","Beginnt am","Status","Priorit\u00E4t","Erledigt","Erinnerung"};
    private String[] TASK_DETAIL_LABEL = {"Erledigt am","Gesamtaufwand","Ist-Aufwand","Von","Erledigt %"};
    private String[] TASK_DETAIL_LABEL_2 = {"Nachricht","Firmen","Resourcen","Inhalt"};
    /**
     * Five task states in index order, from not started at 0 to deferred at 4.
     */
    private String[] TASK_STATUS = {"Nicht begonnen","In Bearbeitung","Vollst\u00E4ndig","Auf jemand anderen warten","Zur\u00FCckgestellt"};
    /**
     * Index 0 is Normal, 1 is Niedrig and 2 is Hoch. Index order is therefore not low-to-high, and
     * sorting by index does not sort by urgency.
     */
    private String[] TASK_PRIO = {"Normal","Niedrig","Hoch"};
    /**
     * Singular hour at index 0, plural at index 1, and index 2 for no duration.
     */
    private String[] TASK_TIME = {"Stunde","Stunden","Ohne"};
    private String[] TASK_TITLE = {"Aufgabe","Aufgabenanfrage","Aktualisierte Aufgabe"};    
    /**
     * Ten labels for the task detail sections, in display order.
     */
    private String[] TASK_TITLE_LABEL = {"Zuweisen","Betreff","Zeitraum","Status","Priorit\u00E4t","Erledigt","Erinnerung","Erledigt am","Details","Nachricht"};
    private String[] TASK_HINTS = {"An","Betreff"};
    private String[] TASK_LIST_TITLE  ={"Aufgaben"};    
    private String[] TASK_LIST_NO_ENTRY = {"david\u00AE","Keine Aufgaben auf dem Server."};    
    
    /**
     * Date label at index 0 and time label at index 1.
     */
    private String[] DATE_TITLE = {"Datum","Uhrzeit"};
    
    private String[] SERIE_TITLE = {"Serie"};
    /**
     * Recurrence kinds: index 0 is none, followed by daily, weekly, monthly and yearly at 1 to 4.
     */
    private String[] SERIE_LABEL = {"Niemals","T\u00E4glich","W\u00F6chentlich","Monatlich","J\u00E4hrlich"};
    /**
     * Starts on Sunday. java.util.Calendar numbers DAY_OF_WEEK from SUNDAY = 1 to SATURDAY = 7, so
     * that value minus one indexes this array; for example, Calendar.WEDNESDAY (4) gives index 3,
     * "Mittwoch".
     */
    private String[] SERIE_DAYS = {"Sonntag","Montag","Dienstag","Mittwoch","Donnerstag","Freitag","Samstag"};
    /**
     * The same names rotated to start on Monday. Index 0 here equals index 1 of SERIE_DAYS, and
     * Sunday moves to index 6.
     */
    private String[] SERIE_DAYS_STARTING_MONDAY = { "Montag", "Dienstag", "Mittwoch", "Donnerstag", "Freitag", "Samstag", "Sonntag"};
    /**
     * Two-letter forms aligned with SERIE_DAYS, so the same index gives the short form of the same
     * day.
     */
    private String[] SERIE_DAYS_SHORT = {"So","Mo","Di","Mi","Do","Fr","Sa"};
    /**
     * Short forms aligned with SERIE_DAYS_STARTING_MONDAY, with Sunday at index 6.
     */
    private String[] SERIE_DAYS_SHORT_STARTING_MONDAY = { "Mo", "Di", "Mi", "Do", "Fr", "Sa", "So"};
    /**
     * Word fragments combined around numbers in the daily recurrence text. Both singular and
     * plural day words appear, at indexes 4 and 5.
     */
    private String[] SERIE_DAY = {"Alle","Tag(e)","Jeden Arbeitstag","Jeden","Tag","Tage"};
    /**
     * Fragments for the weekly rule: index 1 is the singular week word and index 3 the plural.
     */
    private String[] SERIE_WEEK = {"Jede","Woche","Alle","Wochen"};
    private String[] SERIE_MONTH = {"Tag","Am","Wochentag","alle","Monate(n)","jedes","Monats"};
    private String[] SERIE_YEAR = {"Jeden","Am","im"};    
    private String[] SERIE_FINAL = {"Dauer der Serie?","Beginn ","Endet nie ","Endet am "};
    /**
     * Twelve short month names with January at index 0, matching Calendar.MONTH, which runs from 0
     * to 11. March and September differ from three-letter forms, so widths are not uniform.
     */
    private String[] SERIE_SHORT_MONTH = {"Jan","Feb","Mrz","Apr","Mai","Jun","Jul","Aug","Sept","Okt","Nov","Dez"};
    /**
     * Full month names on the same 0-based indexing as SERIE_SHORT_MONTH.
     */
    private String[] SERIE_MONTH_NAMES = {"Januar","Februar","M\u00E4rz","April","Mai","Juni","Juli","August","September","Oktober","November","Dezember"};
    /**
     * Ordinals for "nth weekday of the month". Indexes 0 to 3 are first to fourth, and index 4
     * means the last one.
     */
    private String[] SERIE_POS = {"ersten","zweiten","dritten","vierten","letzten"};
    private String[] SERIE_WEEKDAY = { "Tag","Arbeitstag","Wochentag"};
    /**
     * Thirty-five choices. Index 0 is none, 1 to 4 are 5, 10, 15 and 30 minutes, 5 to 27 are 1 to
     * 23 hours, and 28 to 34 are 1 to 7 days; for example, index 5 is 1 hour and index 28 is 1
     * day. The steps are uneven, so turning an index into minutes needs a table, not arithmetic.
     */
    private String[] SERIE_REMINDER = {"Niemals","5 Minuten","10 Minuten","15 Minuten","30 Minuten","1 Stunde","2 Stunden","3 Stunden","4 Stunden","5 Stunden","6 Stunden","7 Stunden","8 Stunden","9 Stunden","10 Stunden","11 Stunden","12 Stunden","13 Stunden","14 Stunden","15 Stunden","16 Stunden","17 Stunden","18 Stunden","19 Stunden","20 Stunden","21 Stunden","22 Stunden","23 Stunden","1 Tag","2 Tage","3 Tage","4 Tage","5 Tage","6 Tage","7 Tage"};
    
    
    /**
     * Calendar view switches in index order: today, list, day, week and month.
     */
    private String[] SERIE_CAL_BUTTONS = {"Heute","Liste","Tag","Woche","Monat"};
    private String[] SCHEDULE_VIEW_TEXTS = {"von","bis","Ganzt\u00E4gig","Ende"};
    /**
     * Eight static labels for the appointment editor, read by position.
     */
    private String[] SCHEDULE_STATICS = {"Termin","Anfang","Ende","Wiederholen","Beenden","Erinnerung","Notiz hinzuf\u00FCgen","Notiz"};
    /**
     * Six section titles for the schedule view, in display order.
     */
    private String[] SCHEDULE_TITLE_LABELS = {"Titel & Ort","Anfang, Ende","Wiederholen","Beenden","Erinnerung","Notizen"};
    private String[] SCHEDULE_DETAIL_LABEL = {"Titel","Ort"};
    
    /**
     * Eight messages by index. Index 3 is the overwrite question, index 6 the file-name label and
     * index 7 the too-long-name message.
     */
    private String[] SD_CARD_WRITER_TEXTS = { "Es ist keine SD-Karte vorhanden.", "Der Dateiname enth\u00E4lt ung\u00FCltige Zeichen.", "Der Dateiname ist ung\u00FCltig.", "Die Datei existiert bereits. Soll sie \u00FCberschrieben werden?", "Die Datei wurde auf der SD-Karte gespeichert.", "Beim Schreiben auf die SD-Karte ist ein Fehler aufgetreten.", "Dateiname", "Der Dateiname ist zu lang!"};
    
    /**
     * Seven titles for adding a row, one per field kind, in index order.
     */
    private String[] ADDRESS_VIEW_ADD_ROW_TITLES = {"Neue Telefonnummer", "Neue eMail", "Neue Website", "Neue Anschrift", "Neue IM-Adresse", "Neues Datum", "Neues Feld"};
    /**
     * Five hints for the address fields in street, postal code, city, region and country order.
     */
    private String[] ADDRESS_VIEW_CHANGE_ADDRESS_HINTS = { "Stra\u00DFe", "PLZ", "Ort", "Bundesland/Karton", "Land" }; 
    
    /**
     * Indexed by a numeric result code from 0 to 96, which gives 97 entries; the trailing comments
     * mark each index. Codes without a text hold an empty string, for example 5 to 9, 13, 19 and
     * 82. A negative code or one above 96 used directly as an index throws
     * ArrayIndexOutOfBoundsException. Deleting a line would shift every later code onto the wrong
     * text. Indexes 45 and 77 share the same wording.
     */
    private String[] ERROR_NO_TEXTS= {
			"Versendet",//0
			"Unbekannter Fehler", //1
			"Nicht im Intervall", //2
			"IHS Zugang abgelaufen", //3
			"Keine SMS Provider Lizenz", //4
			"", //5
			"", //6
			"", //7
			"", //8
			"", //9
			"Unbek. Hardwareproblem", // 10
			"Nichts zu pollen", //11
			"Unbek. F.b. Gegenstelle", //12
			"", //13
			"Kanal nicht verf\u00FCgbar", //14
			"Zeit\u00FCberschneidung", //15
			"Unzeitgem\u00E4\u00DF", //16
			"Zeit\u00FCberschreitung", //17
			"Tempor\u00E4r besch\u00E4ftigt", //18
			"", //19
			"Fehler beim W\u00E4hlen", //20
			"Belegt", //21
			"Kein Faxger\u00E4t", //22
			"Keine Antwort", //23
			"Kein Freizeichen", //24
			"Nummer falsch", //25
			"W\u00E4hlvorgang gesperrt", //26
			"Baudrate zu niedrig", //27
			"Empf\u00E4nger hebt nicht ab", //28
			"Unbekannter Fehler (W\u00E4hlen)", //29
			"Fehler b. Kommunikation", //30
			"\u00DCbertragungsfehler", //31
			"Fehler bei Seitenende", //32
			"Fehler auf Seite", //33
			"TXfile nicht zu \u00F6ffnen", //34
			"Falsches Dateiformat", //35
			"Carrier verloren", //36
			"Benutzerabbruch", //37		
			"Verbindungsfehler", //38
			"Unbek. Fehler (Senden)", //39
			"Unbekannter Fehler", //40
			"Gegenstelle ausser Betrieb", //41
			"Kein Verbindungsweg", //42
			"Mail Server nicht erreichbar", //43
			"Authentifizierungsfehler", //44
			"Ung\u00FCltige Pr\u00FCfsumme", //45
			"Fehler bei DF\u00DC-Verbindung", //46
			"", //47
			"", //48
			"", //49
			"Faxende fehlerhaft", //50
			"Abbruch Gegenstelle", //51
			"Kein Tr\u00E4ger", //52
			"Keine TLS Verbindung m\u00F6glich", //53
			"Keine VPMN Gegenstelle", //54
			"", //55
			"", //56
			"", //57
			"", //58
			"Problem bei Faxende", //59
			"FaxBox Dokument", //60
			"Anforderungsreport", //61
			"Unbekannter Empf\u00E4nger", //62
			"In Sammlung \u00FCbernommen", //63
			"Verbindung unzul\u00E4ssig", //64
			"Fehler b. Grafikimport", //65
			"Interner Befehl", //66
			"PCL-Konvertierungsfehler", //67
			"Ung\u00FCltige Befehlsl\u00E4nge", //68
			"Keine FaxBox Lizenz", //69
			"Rundsendedatei fehlt", //70
			"Ausdruck", //71
			"Dokument", //72
			"Dateianhang nicht gefunden", //73
			"Unerlaubte externe Adresse", //74
			"Unerlaubte Rundsendung", //75
			"Auftrag", //76
			"Ung\u00FCltige Pr\u00FCfsumme", //77
			"Unerlaubte Anzahl Adressen", //78
			"Mailbox voll", //79
			"Keine FaxPlus Gegenst.", //80
			"F.b. FaxPlus-Training", //81
			"", //82
			"Mail-Adresse ung\u00FCltig", //83
			"Dom\u00E4ne nicht gefunden", //84
			"Falscher Absender", //85
			"Falsche Kennung der Gegenst.", //86
			"Virus in Dateianhang", //87
			"Zu wenig Speicher", //88
			"Nachrichtentext fehlt", //89
			"Nummer fehlt", //90
			"Ung\u00FCltiger Port", //91
			"Unbekannter Befehl", //92
			"TLD wurde entfernt", //93
			"Port ist bereits belegt", //94
			"Fehler bei Port-Init.", //95
			"Fehler bei Ext. Control", //96
	};
			
    /**
     * Index 0 is the button label and index 1 the explanation. The \" escapes put that button name
     * in quotes inside the explanation.
     */
    private String[] SETTINGS_REMOVE_DEVICE_TOKEN = {"Ger\u00E4t entfernen","W\u00E4hlen Sie \"Ger\u00E4t entfernen\", um vom David Server keine Push Nachrichten mehr zu erhalten. Durch ein erneutes Anmelden wird das Ger\u00E4t wieder eingetragen."};
    
    /**
     * Returns the live table, not a copy. A caller's put or remove, or a write into one of the
     * returned arrays, changes what every later caller of this instance sees. Hashtable methods
     * are synchronized, but the arrays inside are not guarded by that lock.
     */
    public Hashtable<String, String[]> getHt(){
    	return ht_ger;
    }


}
