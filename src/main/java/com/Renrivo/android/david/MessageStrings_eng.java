/*
 * Holds the English user-facing texts as constants. Interface fields are implicitly public, static
 * and final, so any class can read them by qualified name or by implementing the interface. Each
 * plain String here is a compile-time constant that the compiler copies into the classes that use
 * it, so changing a value means rebuilding those classes. The String[] fields are instead single
 * shared array objects whose elements can still be reassigned, and a write to one would be seen by
 * every reader. Several values are sentence fragments or hold placeholder tokens instead of being
 * whole sentences.
 */
package com.Renrivo.android.david;

public interface MessageStrings_eng 
{
	String STR_SCAN_NOT_READY = "There is a Scan in sending process, please wait.";
	/**
	 * Ends with a space, so other text belongs after it: "Sending " + "file" gives "Sending file".
	 * The German value is a suffix with a leading space instead, so the fragment sits on the
	 * opposite side in each language.
	 */
	String STR_SCAN_SENDING_IN_PROCESS = "Sending ";
	String STR_SCAN_FAILURE = "Couldn't send Scan.";
	String STR_SCAN_IS_SEND = "Scan were send.";
	String STR_BTTN_MORE = "More";
	String STR_BTTN_FOLDERS = "Folders";
	String STR_BTTN_CALENDAR = "Calendar";
	String STR_BTTN_INBOX = "Inbox";
	String STR_BTTN_SEND = "Send";
	String STR_BTTN_CANCEL = "Cancel";
	String STR_BTTN_CONTINUE = "Continue";
	String STR_BTTN_SEND_AS = "Send as";
	String STR_HEADER_QUIT_APP = "Quit application?";
	String STR_BTTN_GO_ON = "Go on";
	String STR_BTTN_MAIN_SEARCH = "Next";
	/**
	 * Holds the same text as STR_BTTN_CONTINUE but is a separate constant, so editing one label
	 * leaves the other as it is.
	 */
	String STR_BTTN_SAVE = "Continue";
	/**
	 * Four fragments whose leading and trailing spaces leave room for numbers between them. For
	 * example, "Load next " + 20 + " messages..." gives "Load next 20 messages...", and 120 + "
	 * messages in total, " + 5 + " unread" gives "120 messages in total, 5 unread". The German
	 * array keeps the same element order.
	 */
	String[] STRA_INBOX_FOOTER = 
	{
		"Load next ", " messages...", " messages in total, ", " unread"
	};
	String STR_YES = "Yes";
	String STR_NO = "No";
	String STR_OK = "Ok";
	
	/**
	 * Elements in order are a heading, the question, and the affirmative and negative answers.
	 * Reordering them here without doing the same in the German array would swap their meanings
	 * between languages.
	 */
	String[] STRA_RESTART_APP_AFTER_LAYOUT_CHANGE = 
	{
		"Alert", "The change of the layout will only take effect after restarting the app. Would you like to restart the app now?", "Yes", "No"
	};
	String STR_SEARCH_BOX_TEXT = "Please enter the text for the full-text search:";
	String STR_UNKNOWN_ERROR = "An unknown error occured!";
	String STR_ACCOUNTS = "Accounts";
	String STR_BTTN_REMOVE_ACCOUNT = "Delete Account";
	// The tv for the login's username.
	String STR_PREF_TV_USER_NAME = "Username";
	String STR_PREF_TV_PASSWORD = "Password";
	String STR_ACCOUNTS_ACTIVITY_TITLE = "Account";
	String STR_PREF_PW_ONLY_ACTIVITY_TITLE = "Password";
	String STR_PREF_TV_SAVE_PASSWORD = "Save password?";
	String STR_MISSING_MESSAGETEXT_BODY_ONLY = "Please fill in a message text."; 
	String STR_MISSING_MESSAGETEXT_FULL = "Please fill in a subject or a message text.";
	/**
	 * Has four entries including "Reply to all", while STRA_MESSAGE_ACTIONS2 below has three
	 * without it. The same index therefore names different actions: index 1 is "Reply to all" here
	 * but "Forward" there.
	 */
	String[] STRA_MESSAGE_ACTIONS1 = 
	{
		"Reply", "Reply to all", "Forward", "Cancel"
	};
	String[] STRA_MESSAGE_ACTIONS2 = 
	{
		"Reply", "Forward", "Cancel"
	};
	String STR_MISSING_DATA = "Please fill in the missing data.";
	/**
	 * Quotes the button words "Continue" and "Quit" as literal text, matching STR_BTTN_CONTINUE
	 * and STR_EXIT. If those labels change, this sentence does not follow on its own.
	 */
	String STR_MISSING_DATA_DIALOG = "Some necessary data is still missing. Please choose \"Continue\" to fill in the missing data or \"Quit\" to quit the application.";
	String STR_MISSING_RECIEPIENT = "Please fill in an email address.";
	String STR_TO = "To:";
	String STR_SUBJECT = "Subject:";
	String STR_USE_EMAIL_TEMPLATE = "Use Default eMail Template";
	String STR_CLEAR = "Clear";
	// message title for aborting without saving
	 String STR_ABANDON = "Would you like to abandon your changes?";
	String STR_MISSING_SERVER = "Please specify a server.";
	/**
	 * The literal "xyz" stands where a server name reads in the sentence. Any substitution has to
	 * match that exact token.
	 */
	String STR_OLD_DAVID_VERSION = "david® SiteCare™ is not activated on server xyz, which is required for this software to run.";
	String STR_WRONG_RESPONSE = "A connection to the internet could not be established. Please check if the internet connection on this device is fully functional.";
	String STR_DELETE_MESSAGE_HEADER = "Delete message";
	String STR_MESSAGES_WERE_DELETED = "The selected messages were moved to the recycle bin.";
	String STR_MESSAGES_WERE_MOVED = "The selected messages were moved.";
	String STR_DELETION_IN_PROGRESS = "Not all messages have been deleted yet. Would you like to stop the deletion process?";
	String STR_DELETION_ABORTED = "The deletion process has been aborted.";
	String STR_MOVE_ABORTED = "The move process has been aborted.";
	String STR_FROM = "From:";
	/**
	 * Begins with a space and has no subject, so a count goes in front: 3 + this value gives "3 of
	 * the selected messages could not be moved to the recycle bin." The other NOT_ALL_ values
	 * below share this shape.
	 */
	String STR_NOT_ALL_MESSAGES_WERE_DELETED = " of the selected messages could not be moved to the recycle bin.";
	String STR_NOT_ALL_MESSAGES_WERE_MOVED = " of the selected messages could not be moved.";
	String STR_DELETE_MESSAGE_MESSAGE = "Would you like to move this message to the recycle bin?";
	String STR_DELETE_MESSAGE_PERMAMENTLY = "Would you like to delete this message permanently?";
	String STR_MESSAGES_WERE_DELETED_PERMANENTLY = "The selected messages have benn deleted.";
	String STR_NOT_ALL_MESSAGES_WERE_DELETED_PERMANENTLY = " of the selected messages could not be deleted.";
	String STR_MARK_AS_VIEWED = "Mark entries as read";
	/**
	 * Holds the literal token XXX where a state word goes. For example, replacing it with STR_READ
	 * yields "The selected messages were marked as Read." STR_NOT_ALL_MESSAGES_WERE_MARKED uses
	 * the same token.
	 */
	String STR_MESSAGES_WERE_MARKED = "The selected messages were marked as XXX.";
	String STR_READ = "Read";
	String STR_UNREAD = "Unread";
	String STR_NOT_ALL_MESSAGES_WERE_MARKED = " of the selected messages could not be marked as XXX.";
	String STR_MARKING_IN_PROGRESS = "Not all messages have been marked yet. Would you like to stop the process?";
	String STR_MOVE = "Move";
	String STR_MENU_GOTO_DATE = "Go to date";
	String STR_ADDR_SYNC = "Address Import";
	String STR_SYNC_ERROR_MSG = "The address import failed.";
	String STR_SYNC_DONE_MSG = "The address import completed successfully.";
	String STR_SYNC_CONTINUES_HINT = "The address import will continue in the background.";
	String STR_ATTACHMENT_LIST_NOT_LOADED = "The list of attachments was not loaded correctly yet. Please re-open the message.";
	String STR_MAX_ENTRY_COUNT = "Number of entries on each page";
	String STR_FULL_SCREEN_MODE = "Show app in full-screen mode";
	String STR_MAIN_TITLE = "In";
	String STR_DELETE_SCHEDULE_HEADER = "Delete appointment";
	/**
	 * Two entries: index 0 for internal memory, index 1 for the sdcard. The German array uses the
	 * same order.
	 */
	String[] STRA_IO_ERRORS = 
	{
		"An error occured while accessing the internal memory!" , "An error occured while accessing the sdcard!"
	};
	String STR_EMPTY_FILE = "The requested file was empty.";
	String STR_DATA_CLEARED = "The account was deleted.";
	String STR_DELETE_SCHEDULE_SERIES_HEADER = "Delete appointment series";
	String STR_DELETE_SCHEDULE = "Would you like to move this appointment to the recycle bin?";
	String STR_DELETE_SCHEDULE_SERIES = "Would you like to move this appointment series to the recycle bin?";
	String STR_DELETE_SCHEDULE_PERMAMENTLY = "Would you like to delete this appointment permanently?";
	String STR_DELETE_SCHEDULE_SERIES_PERMAMENTLY = "Would you like to delete this appointment series permanently?";
	/**
	 * Nine labels whose positions carry the meaning, with "Unknown" last. Adding or moving an
	 * entry shifts every later index, here and in the German array.
	 */
	String[] STRA_CONTACT_TYPES = 
	{
		"Custom", "Private", "Mobile", "Work", "Fax (work)", "Fax (private)", "Pager", "Other", "Unknown"
	};
	String STR_NOT_READY_FOR_DELETION = "This entry cannot be deleted for an unknown reason.";
	String STR_NO_PHONE_NUMBER_IN_CONTACT = "The selected contact does not contain a phone or fax number.";
	String STR_NO_EMAIL_ADDRESS_IN_CONTACT = "The selected contact does contain an eMail address.";
	String STR_DELETE_ADDRESS = "Would you like to move this address to the recycle bin?";
	String STR_DELETE_ADDRESS_PERMAMENTLY = "Would you like to delete this address permanently?";
	String STR_DELETE_ADDRESS_HEADER = "Delete address";
	String STR_DATA_DELETED_HEADER = "Account deleted";
	String STR_EXIT = "Quit";
	String STR_CONFIGURATION = "Configuration";
	String STR_SERVER_PREFS = "Server Configuration";
	String STR_LOCAL_PREFS = "Client Configuration";
	String STR_PRIMARY_SERVER = "Primary server";
	String STR_PRODUCT_KEY = "Product";
	String STR_USE_LOCAL_SEARCH = "Local search";
	String STR_CAMERA = "New Photo";
	String STR_GALLERY = "Gallery";
	String STR_CAMERA_OR_GALLERY_TITLE = "Do you want to take a new Photo or do you want to pick on from the gallery?";
	String STR_LOAD_ANOTHER_PHOTO = "Do want to choose another Photo?";
	String STR_TEAM_CHAT = "TeamChat";
	String STR_LIVECOMMENT_MESSAGELIST_TEXT = "LiveComments";
	String STR_LIVECOMMENT_TIMESTAMP_DAY_DESCR_TODAY = "today";
	String STR_LIVECOMMENT_TIMESTAMP_DAY_DESCR_YESTERDAY = "yesterday";
	String STR_SHOW_MAIL_AS_SINGLE_COLUMN = "Show emails as one column";
	String STR_SHOW_SWITCH_TABLET_LAYOUT = "Use tablet layout";
	String STR_USE_LANGUAGE = "Language";
	String STR_GERMAN = "German";
	String STR_ENGLISH = "English";
	String STR_DETAILS = "Details";
	String STR_INFO = "Info";
	String STR_HIDE = "Hide";
	String STR_AUTHENTICATION_FAILED = "The authentification failed. Please check your account data.";
	String STR_NO_WEB_CLIENT_PAGE = "The David Web Client page could not be loaded. Please check your internet connection and login data respectively.";
	String STR_TIME_VALUE_OUT_OF_RANGE = "The given Date was out of range and was adjusted.";
	/**
	 * The _FOR_HTML values use entities such as &trade;, which show as symbols only where the text
	 * is read as HTML.
	 */
	String STR_TeamChat_between_FOR_HTML = "TeamChat&trade; between";
	String STR_TeamChat_at_FOR_HTML = "at";
	String STR_TeamChat_opened_by_FOR_HTML = "opened by";
	String STR_NOT_A_NUMBER =  "Please enter a positive number." ; 
	String STR_REMOVE_ACCOUNT = "Do you want to remove this account?";
	String STR_REMOVE_DEVICE_TOKEN = "Do you want to unregister this device for push messages for this David server?";
}
