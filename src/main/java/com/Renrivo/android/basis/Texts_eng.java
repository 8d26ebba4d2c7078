/*
 * Builds an English string table for the app's user interface, keyed by group name. Each private
 * array field holds the texts for one screen element or message group, and callers choose a string
 * by its position within the array. The constructor copies a reference to each array into one
 * Hashtable under a key spelled like the field's name, and getHt hands that table out. No lookup
 * method exists here, so a caller must construct an instance first and then read arrays from the
 * returned table by key.
 */
package com.Renrivo.android.basis;

import java.util.Hashtable;

/**
 * Instances share nothing with each other. Every field is a non-static instance field, so each new
 * Texts_eng creates its own arrays and its own table.
 */
public class Texts_eng {
	
	
	/**
	 * Stays null until the constructor assigns a new table. From then on getHt never returns null,
	 * because no code here sets the field again.
	 */
	Hashtable<String, String[]> ht_eng=null;
	/**
	 * Seven main-menu labels, indices 0 to 6, with "Settings" last at index 6.
	 */
	private String[] MAIN_MENU = { "In", "Out", "Addresses", "Calendar", "Tasks", "New Message", "Settings" };
	
	private String[] COMMAND_OK = { "OK" };
	private String[] COMMAND_EXIT = { "Exit" };
	private String[] COMMAND_BACK = { "Back" };
	private String[] COMMAND_CANCEL = { "Cancel" };
	private String[] COMMAND_RESET = { "Reset" };
	private String[] COMMAND_YES = { "Yes" };
	private String[] COMMAND_NO = { "No" };
	private String[] COMMAND_FORWARD = { "Forward" };
	private String[] COMMAND_REPLY = { "Reply" };
	private String[] COMMAND_REPLY_ALL = { "Reply to All" };
	/**
	 * The two entries are the singular and plural forms: index 0 for one attachment, index 1 for
	 * several.
	 */
	private String[] COMMAND_SHOW_ATT_LIST = { "Attachment", "Attachments" };
	private String[] COMMAND_SAVE_AS = { "Save as" };
	private String[] COMMAND_PLAY = { "Play on phone" };
	private String[] COMMAND_DIAL = { "Connect" };
	private String[] COMMAND_NEXT_PAGE = { "Next page" };
	private String[] COMMAND_PREV_PAGE = { "Previous page" };
	private String[] COMMAND_ACCEPT = { "Accept" };
	private String[] COMMAND_TENTATIVE_ACCEPT = { "Tentative" };
	private String[] COMMAND_DECLINE = { "Decline" };
	private String[] COMMAND_CONTENT = { "Content" };
	private String[] COMMAND_NEW_MESSAGE = { "Message" };
	private String[] COMMAND_ATTENDEE = { "Attendee" };
	private String[] COMMAND_SERIE = { "Recurring" };
	private String[] COMMAND_OPEN = { "Open" };
	private String[] COMMAND_SAVE = { "Save" };
	private String[] COMMAND_SHARE = { "Share" };
	private String[] COMMAND_OVERWRITE = { "Overwrite" };
	private String[] COMMAND_ADD = { "Add" };
	private String[] COMMAND_REMOVE = { "Delete" };
	private String[] COMMAND_DETAILS = { "Details" };
	private String[] COMMAND_NOTE = { "Notes" };
	private String[] COMMAND_EDIT = { "Edit" };
	private String[] COMMAND_SEND = { "Send" };
	private String[] COMMAND_SHOW_ORIG_TEXT = { "Original text" };
	private String[] COMMAND_ADD_ATT = { "Add attachment" };
	private String[] COMMAND_REFRESH = { "Refresh" };
	private String[] COMMAND_DELETE = { "Delete" };
	private String[] COMMAND_RESSOURCES = { "Resources" };
	private String[] COMMAND_COMPANY = { "Companies" };
	private String[] COMMAND_NEW_TASK = { "New task" };
	private String[] COMMAND_DATE = { "Date" };
	private String[] COMMAND_VIEW_LIST = { "View list" };
	private String[] COMMAND_NEW_APP = { "New Schedule" };
	private String[] COMMAND_NEW_MEET = { "New Meeting Request" };
	private String[] COMMAND_READY = { "Finish" };
	private String[] COMMAND_NEXT = { "Next" };
	private String[] COMMAND_IMPORT_ADDR = { "Import/Export addresses" };
	private String[] COMMAND_MARK = { "Mark as read/unread" };
	/**
	 * The two entries are opposite toggle labels: index 0 shows the message and index 1 hides it.
	 */
	private String[] COMMAND_SHOW_MESSAGE = {"Show message", "Hide message"};
	/**
	 * Index 0 is the singular form and index 1 the plural.
	 */
	private String[] COMMAND_CLEAR_FIELDS = {"Empty field", "Empty fields"};

	
	private String[] TITLE_IN = { "In" };
	private String[] TITLE_OUT = { "Out" };
	private String[] TITLE_SETTINGS = { "Settings" };
	private String[] TITLE_ADDRESS = { "Addresses" };
	private String[] TITLE_TODO = { "Tasks" };
	/**
	 * Twelve entries, indices 0 to 11. The first line of the initializer holds indices 0 to 2 and
	 * the second holds 3 to 11, so "Signature" is at 10 and "When new feeds arrive" is at 11.
	 */
	private String[] SETTINGS_MENU = {"Access Data", "Options", "When new messages arrive",
									"Advanced", "Play sound", "Vibrate", "Enable address import", "Save password", "Push notification", "Notification", "Signature", "When new feeds arrive"};
	private String[] SETTINGS_MENU_INBOX_NOTIFICATION = { "Display message subject", "Priority high", "Priority normal", "TeamChat", "Schedule reminders", "Cc messages", "Sleeptime" };
	private String[] SETTINGS_ACCESS = { "Internet Domain", "User archive", "User name", "Password", "Port" };
	private String[] SETTINGS_OPTION = { "Max. number of entries", "Mark as Read",
										"Data compression", "TAPI", "SSL", "Alt. Text input", "Complete Address Sync." };
	private String[] SETTINGS_NOTIFICATION = { "Refresh", "None", "In-archive", "Current archive",
												"Refresh causes", "Unread messages", "Messages with high priority", "New messages" };
	private String[] SETTINGS_EXTENDED = { "Sent data in kB:", "Received data in kB:", "Cent/100 kB:", "Costs:" };
	/**
	 * Holds fourteen titles, indices 0 to 13, while ERROR_TEXT holds eighteen. Any index used here
	 * must be checked against this array's own length. Several positions repeat the same brand
	 * title, so the text alone cannot identify which error was meant.
	 */
	private String[] ERROR_TITLE = { "david®", "david®", 
			"david®", "david®", 
			"Connection error", "Connection error", 
			"Safety error", "Memory error", 
			//cancele by user
			"Abort","david®", "david®",
			"Access denied!",
			"Server not reachable",
			"david®",
			};
	/**
	 * Eighteen messages, indices 0 to 17. The HTTP message at index 3 ends in a colon and a space,
	 * so text appended to it stays separated. Some messages contain "\n" or "\n\n" to force line
	 * breaks where the display honours them.
	 */
	private String[] ERROR_TEXT = { "The authentification failed. Please check your account data.",
							"Access denied! Please check your access data.",
							"Access denied, please check your access data.",
							"An error with the following HTTP error code occured: ", 
							"ERROR",
							"A connection to the internet could not be established. " +
									"Please check if the internet connection on this device is fully functional.",
							"The access to the network is denied by the device. Check the safety settings of the application for the network access.",
							"The device does not provide sufficient memory for the execution",
							"User abort.",
							"SSL authentication failed.", 
							"No David Server could be accessed with the indicated address and SSL-support!\nCheck your access data.",
							"Access to this data is not possible because the Remote Access has not been enabled for the user.\n\n" +
							"Contact your System Administrator to resolve this issue.",
							"Unable to connect to\n\nXXXXXX",
							"The server query was not successful, please repeat the action.",
							"The content is currently not available.",
							"The attachmentlist is currently not available.",
							"Cann't connect to david®  Server. Please look after your Account Settings and the david® Server connectivity.",
							"The Imagefile contains errors or doesn't exsist anymore."
							};
	/**
	 * Six header labels. Index 4 "Attachments" and index 5 "File(s) attached" are separate
	 * entries, so each is picked by its own position.
	 */
	private String[] MAIL_HEADER = { "From", "To", "Subject", "Date", "Attachments", "File(s) attached" };
	private String[] MAIL_ATT_LIST_TITLE = { "File attachment" };
	private String[] MAIL_SAVE_ATT = { "Name:", "Archive:", "Type:", "Location:" };
	private String[] MAIL_ATT_SAVE_TITLE = { "Save as" };
	private String[] MAIL_ATT_TYPE = { "All files (*.*)" };
	
	// TAPI 
	private String[] TAPI_INPUT = { "Enter your phone number in order to be contacted on your device." };
	private String[] TAPI_TITLE = { "TAPI - function" };
	private String[] TAPI_TEXT = { "Phone number" };
	private String[] TAPI_ERROR = { "This phone cannot be accessed!" };
	
	//calendar date &  time
	private String[] CAL_TITLE = { "Appointment", "Meeting request", "Reply to meeting request" };
	/**
	 * Seven labels. "All Day" at index 4 and "No work day" at index 6 are flag labels rather than
	 * values.
	 */
	private String[] CAL_APP_TITLE = { "Subject", "Location", "Start", "Stop", 
										"All Day", "Reminder", "No work day" };
	private String[] CAL_REP_TITLE = { 
			"From", "To", "Subject", "Location", "Time", "Accepted", "Tentative", "Declined", "Content"
			 };
	private String[] CAL_REQ_TITLE = { 
			"From", "Required", "Optional", "Subject", "Location", "Time", "Content"
			 };
	/**
	 * Index 2 "Day" and index 3 "Days" are the singular and plural of the same unit, while minute
	 * and hour each have one form.
	 */
	private String[] CAL_TIME = { "Min.", "Hour", "Day", "Days" };
	private String[] CAL_ATT_LIST = { "Name", "Available", "Reply" };
	/**
	 * Index 0 is a dialog title and index 1 is the question shown under it.
	 */
	private String[] CAL_QUE_2 = { "Attention", "Do you want to to cancel this schedule without saving?" };
	private String[] CAL_QUE_1 = { "Would you like to send a notification about the changes to all attendees?" };
	/**
	 * Four headers in a fixed order: declined, cancelled, accepted, then tentative. CAL_REQ_HEADER
	 * and CAL_STATUS use different orders, so an index valid here does not mean the same state
	 * there.
	 */
	private String[] CAL_REP_HEADER = { "Meeting Request Declined" , "Meeting Request cancelled", "Meeting Request Accepted", "Tentative" };
	private String[] CAL_REQ_HEADER = { "Meeting cancelled", "Meeting Request", "Meeting Update", "Tentative" };
	private String[] CAL_MESSAGE = { "Message" };
	private String[] CAL_ATTENDANCE = { "Optional", "Required", "Ressource" };
	/**
	 * Index 3 is the literal text "<None>", angle brackets included, and is used when no answer
	 * status applies.
	 */
	private String[] CAL_STATUS = { "Accepted", "Declined", "Tentative", "<None>" };
	private String[] CAL_LIST_TITLE = { "Calendar" }; 
	private String[] CAL_LIST_DAY = { "Day" };
	
	//Address
	private String[] ADDR_TITLE = { "Summary", "Details", "Notes" };
	/**
	 * Fifty-one labels, indices 0 to 50. Several texts repeat: "Other" sits at 16, 29 and 33,
	 * "Company" at 18 and 39, "Website" at 26 and 45, and "Voice-Box" at 10 and 46. A label must
	 * therefore be found by index; searching by text returns the first match only.
	 */
	private String[] ADDR_NAMES = { "Business", "Home", "Mobile", "Business Fax", "Home Fax", "Other Fax",
									"SMS", "Local Extension", "VoIP Number", "VoIP Adress", "Voice-Box", "Car", "Assistant",
									"Telex", "Home 2", "Business 2", "Other", "Callback", "Company", "Primary", "ISDN", "Radio",
									"Pager", "eMail", "eMail 2", "eMail 3", "Website", "Private", "Office", "Other", "Skype", "AIM", "MSN",
									"Other", "ICQ", "Day of Birth", "Anniversary", "License Plate", "Spouse's Name", "Company", 
									"Street", "Zip Code", "City", "State", "Country", "Website", "Voice-Box", "First Name", "Middle Name", 
									"Last Name", "Shown Name" };
	private String[] ADDR_BOOK_TITLE = { "Contacts" };
	/**
	 * Index 0 is the alert title. Indices 1 to 5 are the messages, one per missing contact
	 * channel, ending with "Invalid address." at index 5.
	 */
	private String[] ADDR_BOOK_ERROR = { "Attention!", "No eMail address listed!", "No fax number listed!"
			, "No phone number listed!", "No SMS/Pager number listed!", "Invalid address." };
	private String[] ADDR_BOOK_ALERT = { "Note", "Not all addresses could be saved on the device!" };
	
	/**
	 * Fifteen labels for the detailed name and company view, indices 0 to 14, starting with
	 * "Salutation" and ending with "Assistant".
	 */
	private String[] ADDR_VIEW_CHANGE_COMPANY_NAME_DETAILS_VIEW = { "Salutation", 
		"First Name", "Further Name", "Last Name", "Title", "Company" , 
		"Department", "Office", "Job", "Nickname", "Jobtitle",
		"Name Affix", "Personalnumber", "Manager", "Assistant"
	};
	
	private String[] ADDRESS_VIEW_ADD_ROW_TITLES = {"New Phonenumber", "New eMail", "New Website", 
		"New Address", "New IM-Address", "New Daten", "New Field"};
	
	private String[] ADDRESS_VIEW_CHANGE_ADDRESS_HINTS = {"Street", "Postalcode", "Town", "Federal state", "Country"};
	
	//Message
	private String[] NEW_MESSAGE_DOCTYPE = { "eMail", "Fax", "TMail", "SMS", "Document", "Next" };
	private String[] NEW_MESSAGE_LABEL = { "To ", "Subject ", "Text " };
	private String[] NEW_MESSAGE_TITLE = { "New message", "Forward", "Reply", "Reply to All", "Recipient", "Message type", "Attachments", "Open" };
	/**
	 * Each prefix ends in a colon and a space, so an address list can be appended directly, e.g.
	 * "Cc: " plus an address.
	 */
	private String[] NEW_MESSAGE_URL = { "To: ", "Cc: ", "Bcc: " };
	private String[] NEW_MESSAGE_STATUS = { "Message sent!", "Message not sent!" };
	private String[] NEW_MESSAGE_FILE_OPEN_LABEL = { "Archive:", "Type:" };
	private String[] NEW_MESSAGE_FILE_OPEN_TABLE = { "Name", "Size", "Type" };  
	private String[] NEW_MESSAGE_DIR = { "All archives","None" };
	/**
	 * Index 0 is the action label and index 1 the progress text shown while sending.
	 */
	private String[] NEW_MESSAGE_SEND = { "Send message", "Send....." };
	private String[] NEW_MESSAGE_QUE = { "Attention", "Do you want to reject the created message?" };
	private String[] NEW_MESSAGE_SUBJECT = { "VoiceMail from " };
	/**
	 * The question is split into two parts so that other text, such as an entry name, can be
	 * placed between "Do you want to delete the entry" and the closing "?".
	 */
	private String[] DELETE_QUE = { "Do you want to delete the entry", "?" };
	private String[] INOUT_NO_ENTRY = { "david®", "No messages on the Server." };
	private String[] INOUT_NO_JPG = { "JPG is not supported!" };
	private String[] INOUT_NO_SUPPORT = { "This document type is currently not supported." };
	

	
	private String[] TASK_LABEL = {
		"Subject", "Due on", "Begins on", "Status", "Priority", "Done", "Reminder"
	};
	private String[] TASK_DETAIL_LABEL = {
		"Done on", "Total expense", "Actual expense", "From", "Done %"
	};
	private String[] TASK_DETAIL_LABEL_2 = {
		"Message", "Companies", "Ressources", "Content"	
	};
	/**
	 * Five status names, indices 0 to 4, from "Not started" through "Deferred".
	 */
	private String[] TASK_STATUS = {
		"Not started", "In Progress", "Completed", "Waiting on somebody else", "Deferred" 
	};
	/**
	 * The order is Normal, Low, High. It is not sorted by rank, so index 0 is the middle priority.
	 */
	private String[] TASK_PRIO = {
		"Normal", "Low", "High"
	};
	/**
	 * Index 0 is the singular and index 1 the plural of the hour unit. Index 2 "Without" is the
	 * no-value choice.
	 */
	private String[] TASK_TIME = {
		"Hour", "Hours", "Without"	
	};
	private String[] TASK_TITLE = {
		"Task", "Task Request", "Updated Task" 
	};
	private String[] TASK_TITLE_LABEL = {
		"Assign", "Subject", "Period", "Status", "Priority", "Done", "Reminder", "Done on", "Details", "Message"
	};
	private String[] TASK_HINTS = {
		"To", "Subject"	
	};
	private String[] TASK_LIST_TITLE = {
		"Tasks"	
	};
	private String[] TASK_LIST_NO_ENTRY = {
		"david®", "No tasks on the Server."	
	};
	
	private String[] DATE_TITLE = { "Date", "Time" };

	
	private String[] SERIE_TITLE = { "Recurring" };
	/**
	 * Five recurrence kinds. Index 0 "Never" means no recurrence, and indices 1 to 4 run from
	 * daily to yearly.
	 */
	private String[] SERIE_LABEL = { "Never", "Daily", "Weekly", "Monthly", "Yearly" };
	/**
	 * Index 0 is Sunday. java.util.Calendar numbers days from SUNDAY = 1 to SATURDAY = 7, so
	 * subtracting 1 from Calendar.DAY_OF_WEEK gives the index. For example, Calendar.WEDNESDAY is
	 * 4, and 4 - 1 = 3 selects "Wednesday".
	 */
	private String[] SERIE_DAYS = { "Sunday", "Monday", "Tuesday", "Wednesday", 
									"Thursday", "Friday", "Saturday" };
	/**
	 * The same seven names rotated by one place. Index i here equals SERIE_DAYS[(i + 1) % 7]; for
	 * example, index 6 "Sunday" equals SERIE_DAYS[0].
	 */
	private String[] SERIE_DAYS_STARTING_MONDAY = { "Monday", "Tuesday", "Wednesday", 
		"Thursday", "Friday", "Saturday", "Sunday"};
	/**
	 * Two-letter forms in the same Sunday-first order as SERIE_DAYS, so one index serves both
	 * arrays. For example, index 4 is "Th" and SERIE_DAYS[4] is "Thursday".
	 */
	private String[] SERIE_DAYS_SHORT = { "Su", "Mo", "Tu", "We", 
									"Th", "Fr", "Sa" };
	private String[] SERIE_DAYS_SHORT_STARTING_MONDAY = { "Mo", "Tu", "We", 
		"Th", "Fr", "Sa", "Su"};
	/**
	 * The fragments are pieces of recurrence sentences. "day" at index 4 and "days" at index 5
	 * give the singular and plural for a count.
	 */
	private String[] SERIE_DAY = { "All", "Day(s)", "Every working day", "Every", "day", "days" };
	private String[] SERIE_WEEK = { "Every", "week", "Every", "weeks" };
	private String[] SERIE_MONTH = { "day", "On", "week day", "Every", "month(s)", "of every", "month" };
	private String[] SERIE_YEAR = { "Every", "On", "in" };
	private String[] SERIE_FINAL = { "Range of Recurrence?", "Start ", "No End Date ", "End by " };
	/**
	 * Index 0 is January, matching java.util.Calendar.JANUARY = 0, so Calendar.MONTH indexes this
	 * array and SERIE_MONTH_NAMES directly. For example, Calendar.SEPTEMBER is 8, which selects
	 * "Sept".
	 */
	private String[] SERIE_SHORT_MONTH = { "Jan", "Feb", "Mar", "Apr", "May", "June", "July", "Aug",
											"Sept", "Oct", "Nov", "Dec" };
	/**
	 * Uses the same zero-based order as SERIE_SHORT_MONTH, so one month index works for both
	 * arrays.
	 */
	private String[] SERIE_MONTH_NAMES = { "January", "February", "March", "April", "May", "June", "July", 
											"August", "September", "October", "November", "December" };
	/**
	 * Five ordinals. "last" is at index 4, directly after "fourth", so a fifth occurrence is
	 * expressed as "last".
	 */
	private String[] SERIE_POS = { "first", "second", "third", "fourth", "last" };
	private String[] SERIE_WEEKDAY = { "Day", "Work day", "Week day" };
	/**
	 * Thirty-five choices, indices 0 to 34. Index 0 is "Never", indices 1 to 4 are minutes, index
	 * 5 "1 hour" through index 27 "23 hours" are hours, and index 28 "1 day" through index 34 "7
	 * days" are days. An entry's time span depends on which of these ranges its index falls in.
	 */
	private String[] SERIE_REMINDER = { "Never", "5 minutes", "10 minutes", "15 minutes", "30 minutes",
		"1 hour", "2 hours", "3 hours", "4 hours", "5 hours", "6 hours",
		"7 hours", "8 hours", "9 hours", "10 hours", "11 hours", "12 hours",
		"13 hours", "14 hours", "15 hours", "16 hours", "17 hours", "18 hours", 
		"19 hours", "20 hours", "21 hours", "22 hours", "23 hours", 
		"1 day", "2 days", "3 days", "4 days", "5 days", "6 days", "7 days" };  
	/**
	 * Index 0 "Today" is an action, while indices 1 to 4 are view modes ordered from list to
	 * month.
	 */
	private String[] SERIE_CAL_BUTTONS = { "Today", "List", "Day", "Week", "Month" };
	
	private String[] SCHEDULE_VIEW_TEXTS = { "from", "to", "All Day", "End" };

	private String[] SCHEDULE_STATICS = {"Appointment", "Start", "End", "Repeat", "Stop", "Reminder", "Add note", "Note"};
	private String[] SCHEDULE_TITLE_LABELS = {"Title & Location", "Start, Stop", "Repeat", "End", "Reminder", "Notes"}; 
	private String[] SCHEDULE_DETAIL_LABEL = { "Title", "Location" };
	
	/**
	 * Eight texts, indices 0 to 7. Index 3 is a yes/no question, index 6 "Filename" is a field
	 * label, and the rest report storage and file-name outcomes.
	 */
	private String[] SD_CARD_WRITER_TEXTS = {"There is no sd-card installed.", 
											 "The filename contains invalid characters.",
											 "The filename is invalid.", 
											 "The file already exists. Do you wish to overwrite it?",
											 "The file was saved to the sd-card.",
											 "An error occured while writing to the sd-card.",
											 "Filename", "The filename is too long!"
											 };
	
	/**
	 * The C-style declaration String NAME[] has the same type as String[]. The trailing comments
	 * give each entry's index, 0 to 96, so a numeric code reads its text directly. For example,
	 * code 17 gives "timeout". Codes 5 to 9, 13, 19, 47 to 49, 55 to 58 and 82 map to "", so a
	 * caller gets an empty string for those. An index outside 0 to 96 throws
	 * ArrayIndexOutOfBoundsException. The comma after the last entry is legal in a Java array
	 * initializer.
	 */
	private String ERROR_NO_TEXTS[] = {
		 "sent", //0
		  "unknown error",//1
		  "not in interval",//2
		  "IHS Account Expired",//3
		  "No SMS Provider License",//4   
		  "" ,                      //5  
		  "" ,                      //6   
		  "" ,                      //7
		  "" ,                      //8 
		  "" ,                      //9
		  "unknown hardware problem",//10
		  "nothing to poll",       //11 
		  "unknown error at distant",//12
		  "" , 	                   //13
		  "Channel not available", //14  
		  "Time overlap",          //15 
		  "Out of Time",           //16  
		  "timeout",               //17 
		  "temporarily busy",      //18  
		  "",                      //19   
		  "dial error",            //20
		  "busy tone detected",    //21  
		  "no fax machine",        //22 
		  "no response",           //23
		  "no dial tone",          //24 
		  "wrong number",          //25
		  "dial locked",           //26
		  "baud rate to low",      //27 
		  "no response from distant",//28  
		  "unknown error",         //29
		  "communication error",   //30
		  "transmission error",    //31
		  "error at end of page",  //32
		  "error on page",         //33
		  "image not found",       //34
		  "incorrect file format", //35
		  "lost carrier",          //36 
		  "break by user",         //37
		  "connection error",      //38
		  "unknown error (sending)",//39  
		  "unknown error",         //40
		  "Destination out of order",//41
		  "No route to destination",//42
		  "Mail Server not available",//43  
		  "Authentication Error",  //44
		  "Invalid Checksum",      //45
		  "Error on Dial-up",      //46
		  "" ,                     //47
		  "" ,                     //48
		  "" ,                     //49
		  "error at end of fax",   //50
		  "break at distant station",//51
		  "no carrier",            //52
		  "no TLS connection possible",//53
		  "no VPMN station",       //54
		  ""	, 			       //55
		  ""	, 			       //56
		  ""	, 			       //57
		  ""	,                  //58
		  "problem at end of fax", //59
		  "FaxBox document",       //60 
		  "report Request",        //61
		  "unknown Recipient",     //62
		  "placed in Collection",  //63
		  "Connection not allowed",//64 
		  "error while Importing Graphic",//65 
		  "Internal Command",      //66
		  "PCL Conversion Error",  //67
		  "illegal Command Length",//68  
		  "no FaxBox License",     //69
		  "can't open Broadcast File",//70  
		  "print",                 //71
		  "Document",              //72
		  "Attachment not found",  //73
		  "Unallowed Message Type",//74 
		  "Unallowed Broadcast",   //75
		  "Job",                   //76
		  "invalid Check Sum",     //77
		  "invalid Number of Addresses",//78 
		  "Mailbox full",          //79
		  "no FaxPlus at distant", //80 
		  "FaxPlus training error",//81 
		  "",                    //82 
		  "Invalid Mail Address",  //83
		  "Domain not found",      //84
		  "Wrong Sender Name",     //85
		  "Remote CSID mismatch",  //86
		  "Virus in file attachment", //87  
		  "Not enough Memory",     //88
		  "empty message body"  ,  //89 
		  "no number"           ,  //90 
		  "invalid port"        ,  //91 
		  "bad command"         ,  //92 
		  "TLD removed"         ,  //93 
		  "port already acquired" ,//94
		  "failed to configure Port"  ,//95
		  "error: COM ext.control"    ,//96
	};
	
	/**
	 * Index 0 is the action label and index 1 its explanation. The escaped \" marks put literal
	 * quotes around the action name inside that explanation.
	 */
	private String[] SETTINGS_REMOVE_DEVICE_TOKEN = {"Remove device", "Choose \"Remove device\" to stop receiving push notifications from this David server. By logging in again the device will be re-registered."};
	
	/**
	 * Fills the table once per instance. The puts can read the arrays because Java runs field
	 * initializers before the constructor body.
	 */
	public Texts_eng(){
		
		// Hashtable is synchronized and rejects null keys and values. A put with a null array
		// would throw NullPointerException, but every field put here has an initializer.
		this.ht_eng = new Hashtable<String, String[]>();
		// Each key is the field's name written as a string, and callers must spell it exactly the
		// same way. A repeated key would silently replace the array stored earlier, because put
		// overwrites on duplicate keys.
		ht_eng.put("MAIN_MENU", MAIN_MENU);
		ht_eng.put("ADDRESS_VIEW_ADD_ROW_TITLES", ADDRESS_VIEW_ADD_ROW_TITLES);
		ht_eng.put("ADDRESS_VIEW_CHANGE_ADDRESS_HINTS", ADDRESS_VIEW_CHANGE_ADDRESS_HINTS);
		ht_eng.put("ADDR_VIEW_CHANGE_COMPANY_NAME_DETAILS_VIEW", ADDR_VIEW_CHANGE_COMPANY_NAME_DETAILS_VIEW);
		
		ht_eng.put("COMMAND_OK", COMMAND_OK);
		ht_eng.put("COMMAND_EXIT", COMMAND_EXIT);		
		ht_eng.put("COMMAND_BACK", COMMAND_BACK);
		ht_eng.put("COMMAND_CANCEL", COMMAND_CANCEL);	
		ht_eng.put("COMMAND_RESET", COMMAND_RESET);	
		ht_eng.put("COMMAND_YES", COMMAND_YES);	
		ht_eng.put("COMMAND_NO", COMMAND_NO);		
		ht_eng.put("COMMAND_FORWARD", COMMAND_FORWARD);
		ht_eng.put("COMMAND_REPLY", COMMAND_REPLY);
		ht_eng.put("COMMAND_REPLY_ALL", COMMAND_REPLY_ALL);
		ht_eng.put("COMMAND_SHOW_ATT_LIST", COMMAND_SHOW_ATT_LIST);
		ht_eng.put("COMMAND_SAVE_AS", COMMAND_SAVE_AS);
		ht_eng.put("COMMAND_PLAY", COMMAND_PLAY);
		ht_eng.put("COMMAND_DIAL", COMMAND_DIAL);
		ht_eng.put("COMMAND_NEXT_PAGE", COMMAND_NEXT_PAGE);
		ht_eng.put("COMMAND_PREV_PAGE", COMMAND_PREV_PAGE);
		ht_eng.put("COMMAND_ACCEPT", COMMAND_ACCEPT);
		ht_eng.put("COMMAND_TENTATIVE_ACCEPT", COMMAND_TENTATIVE_ACCEPT);
		ht_eng.put("COMMAND_DECLINE", COMMAND_DECLINE);
		ht_eng.put("COMMAND_CONTENT", COMMAND_CONTENT);
		ht_eng.put("COMMAND_NEW_MESSAGE", COMMAND_NEW_MESSAGE);
		ht_eng.put("COMMAND_ATTENDEE", COMMAND_ATTENDEE);
		ht_eng.put("COMMAND_SERIE", COMMAND_SERIE);
		ht_eng.put("COMMAND_OPEN", COMMAND_OPEN);
		ht_eng.put("COMMAND_SAVE", COMMAND_SAVE);
		ht_eng.put("COMMAND_SHARE", COMMAND_SHARE);
		ht_eng.put("COMMAND_OVERWRITE", COMMAND_OVERWRITE);
		ht_eng.put("COMMAND_ADD", COMMAND_ADD);
		ht_eng.put("COMMAND_REMOVE", COMMAND_REMOVE);
		ht_eng.put("COMMAND_DETAILS", COMMAND_DETAILS);
		ht_eng.put("COMMAND_NOTE", COMMAND_NOTE);
		ht_eng.put("COMMAND_EDIT", COMMAND_EDIT);
		ht_eng.put("COMMAND_SEND", COMMAND_SEND);
		ht_eng.put("COMMAND_SHOW_ORIG_TEXT", COMMAND_SHOW_ORIG_TEXT);
		ht_eng.put("COMMAND_ADD_ATT", COMMAND_ADD_ATT);
		ht_eng.put("COMMAND_REFRESH", COMMAND_REFRESH);
		ht_eng.put("COMMAND_DELETE", COMMAND_DELETE);
		ht_eng.put("COMMAND_RESSOURCES", COMMAND_RESSOURCES);
		ht_eng.put("COMMAND_COMPANY", COMMAND_COMPANY);
		ht_eng.put("COMMAND_NEW_TASK", COMMAND_NEW_TASK);
		ht_eng.put("COMMAND_DATE", COMMAND_DATE);
		ht_eng.put("COMMAND_VIEW_LIST", COMMAND_VIEW_LIST);
		ht_eng.put("COMMAND_NEW_APP", COMMAND_NEW_APP);
		ht_eng.put("COMMAND_NEW_MEET", COMMAND_NEW_MEET);
		ht_eng.put("COMMAND_READY", COMMAND_READY);
		ht_eng.put("COMMAND_NEXT", COMMAND_NEXT);
		ht_eng.put("COMMAND_IMPORT_ADDR", COMMAND_IMPORT_ADDR);
		ht_eng.put("COMMAND_MARK", COMMAND_MARK);
		ht_eng.put("COMMAND_SHOW_MESSAGE", COMMAND_SHOW_MESSAGE);
		ht_eng.put("COMMAND_CLEAR_FIELDS", COMMAND_CLEAR_FIELDS);
		
		ht_eng.put("TITLE_IN", TITLE_IN);
		ht_eng.put("TITLE_OUT", TITLE_OUT);
		ht_eng.put("TITLE_ADDRESS", TITLE_ADDRESS);
		ht_eng.put("TITLE_SETTINGS", TITLE_SETTINGS);
		ht_eng.put("TITLE_TODO", TITLE_TODO);
		ht_eng.put("SETTINGS_MENU", SETTINGS_MENU);
		ht_eng.put("SETTINGS_MENU_INBOX_NOTIFICATION", SETTINGS_MENU_INBOX_NOTIFICATION);
		ht_eng.put("SETTINGS_ACCESS", SETTINGS_ACCESS);
		ht_eng.put("SETTINGS_OPTION", SETTINGS_OPTION);
		ht_eng.put("SETTINGS_NOTIFICATION", SETTINGS_NOTIFICATION);
		ht_eng.put("SETTINGS_EXTENDED", SETTINGS_EXTENDED);
		ht_eng.put("ERROR_TITLE", ERROR_TITLE);
		ht_eng.put("ERROR_TEXT", ERROR_TEXT);
		ht_eng.put("MAIL_HEADER", MAIL_HEADER);
		ht_eng.put("MAIL_ATT_LIST_TITLE", MAIL_ATT_LIST_TITLE);
		ht_eng.put("MAIL_SAVE_ATT", MAIL_SAVE_ATT);
		ht_eng.put("MAIL_ATT_SAVE_TITLE", MAIL_ATT_SAVE_TITLE);
		ht_eng.put("MAIL_ATT_TYPE", MAIL_ATT_TYPE);
		ht_eng.put("TAPI_INPUT", TAPI_INPUT);
		ht_eng.put("TAPI_TITLE", TAPI_TITLE);
		ht_eng.put("TAPI_TEXT", TAPI_TEXT);
		ht_eng.put("TAPI_ERROR", TAPI_ERROR);
		ht_eng.put("CAL_TITLE", CAL_TITLE);
		ht_eng.put("CAL_APP_TITLE", CAL_APP_TITLE);
		ht_eng.put("CAL_REP_TITLE", CAL_REP_TITLE);
		ht_eng.put("CAL_REQ_TITLE", CAL_REQ_TITLE);
		ht_eng.put("CAL_TIME", CAL_TIME);
		ht_eng.put("CAL_ATT_LIST", CAL_ATT_LIST);
		ht_eng.put("CAL_QUE_2", CAL_QUE_2);
		ht_eng.put("CAL_QUE_1", CAL_QUE_1);
		ht_eng.put("CAL_REP_HEADER", CAL_REP_HEADER);
		ht_eng.put("CAL_REQ_HEADER", CAL_REQ_HEADER);
		ht_eng.put("CAL_MESSAGE", CAL_MESSAGE);
		ht_eng.put("CAL_ATTENDANCE", CAL_ATTENDANCE);
		ht_eng.put("CAL_STATUS", CAL_STATUS);
		ht_eng.put("CAL_LIST_TITLE", CAL_LIST_TITLE);
		ht_eng.put("CAL_LIST_DAY", CAL_LIST_DAY);
		
		ht_eng.put("ADDR_TITLE", ADDR_TITLE);
		ht_eng.put("ADDR_NAMES", ADDR_NAMES);
		ht_eng.put("ADDR_BOOK_TITLE", ADDR_BOOK_TITLE);
		ht_eng.put("ADDR_BOOK_ERROR", ADDR_BOOK_ERROR);
		ht_eng.put("ADDR_BOOK_ALERT", ADDR_BOOK_ALERT);
		
		ht_eng.put("NEW_MESSAGE_DOCTYPE", NEW_MESSAGE_DOCTYPE);
		ht_eng.put("NEW_MESSAGE_LABEL", NEW_MESSAGE_LABEL);
		ht_eng.put("NEW_MESSAGE_TITLE", NEW_MESSAGE_TITLE);
		ht_eng.put("NEW_MESSAGE_URL", NEW_MESSAGE_URL);
		ht_eng.put("NEW_MESSAGE_STATUS", NEW_MESSAGE_STATUS);
		ht_eng.put("NEW_MESSAGE_FILE_OPEN_LABEL", NEW_MESSAGE_FILE_OPEN_LABEL);
		ht_eng.put("NEW_MESSAGE_FILE_OPEN_TABLE", NEW_MESSAGE_FILE_OPEN_TABLE);
		ht_eng.put("NEW_MESSAGE_DIR", NEW_MESSAGE_DIR);
		ht_eng.put("NEW_MESSAGE_SEND", NEW_MESSAGE_SEND);
		ht_eng.put("NEW_MESSAGE_QUE", NEW_MESSAGE_QUE);
		ht_eng.put("NEW_MESSAGE_SUBJECT", NEW_MESSAGE_SUBJECT);
		ht_eng.put("DELETE_QUE", DELETE_QUE);
		ht_eng.put("INOUT_NO_ENTRY", INOUT_NO_ENTRY);
		ht_eng.put("INOUT_NO_JPG", INOUT_NO_JPG);
		ht_eng.put("INOUT_NO_SUPPORT", INOUT_NO_SUPPORT);
		
		ht_eng.put("TASK_LABEL", TASK_LABEL);
		ht_eng.put("TASK_DETAIL_LABEL", TASK_DETAIL_LABEL);
		ht_eng.put("TASK_DETAIL_LABEL_2", TASK_DETAIL_LABEL_2);
		ht_eng.put("TASK_STATUS", TASK_STATUS);
		ht_eng.put("TASK_PRIO", TASK_PRIO);
		ht_eng.put("TASK_TIME", TASK_TIME);
		ht_eng.put("TASK_TITLE", TASK_TITLE);
		ht_eng.put("TASK_TITLE_LABEL", TASK_TITLE_LABEL);
		ht_eng.put("TASK_HINTS", TASK_HINTS);
		ht_eng.put("TASK_LIST_TITLE", TASK_LIST_TITLE);
		ht_eng.put("TASK_LIST_NO_ENTRY", TASK_LIST_NO_ENTRY);
		
		ht_eng.put("DATE_TITLE", DATE_TITLE);
		
		ht_eng.put("SERIE_TITLE", SERIE_TITLE);
		ht_eng.put("SERIE_LABEL", SERIE_LABEL);
		ht_eng.put("SERIE_DAYS", SERIE_DAYS);
		ht_eng.put("SERIE_DAYS_STARTING_MONDAY", SERIE_DAYS_STARTING_MONDAY);
		ht_eng.put("SERIE_DAYS_SHORT", SERIE_DAYS_SHORT);
		ht_eng.put("SERIE_DAYS_SHORT_STARTING_MONDAY", SERIE_DAYS_SHORT_STARTING_MONDAY);
		ht_eng.put("SERIE_DAY", SERIE_DAY);
		ht_eng.put("SERIE_WEEK", SERIE_WEEK);
		ht_eng.put("SERIE_MONTH", SERIE_MONTH);
		ht_eng.put("SERIE_YEAR", SERIE_YEAR);
		ht_eng.put("SERIE_FINAL", SERIE_FINAL);
		ht_eng.put("SERIE_SHORT_MONTH", SERIE_SHORT_MONTH);
		ht_eng.put("SERIE_MONTH_NAMES", SERIE_MONTH_NAMES);
		ht_eng.put("SERIE_POS", SERIE_POS);
		ht_eng.put("SERIE_WEEKDAY", SERIE_WEEKDAY);
		ht_eng.put("SERIE_REMINDER", SERIE_REMINDER);
		ht_eng.put("SERIE_CAL_BUTTONS", SERIE_CAL_BUTTONS);
		
		ht_eng.put("SCHEDULE_VIEW_TEXTS", SCHEDULE_VIEW_TEXTS);
		
		ht_eng.put("SD_CARD_WRITER_TEXTS", SD_CARD_WRITER_TEXTS);
		
		// Stored under the same name spelling as the other keys, even though the field uses the
		// C-style array declaration.
		ht_eng.put("ERROR_NO_TEXTS", ERROR_NO_TEXTS);

		ht_eng.put("SCHEDULE_STATICS", SCHEDULE_STATICS);
		ht_eng.put("SCHEDULE_TITLE_LABELS", SCHEDULE_TITLE_LABELS);
		ht_eng.put("SCHEDULE_DETAIL_LABEL", SCHEDULE_DETAIL_LABEL);

		// The last entry put. After it, the table holds one entry per put call in this
		// constructor.
		ht_eng.put("SETTINGS_REMOVE_DEVICE_TOKEN", SETTINGS_REMOVE_DEVICE_TOKEN);
	
		
	}
	
	/**
	 * Returns the same table the constructor filled, not a copy. The arrays inside it are the
	 * instance's own arrays, so a caller that replaces a key or changes an element alters what
	 * later callers of this instance see.
	 */
	public Hashtable<String, String[]> getHt(){
		return this.ht_eng;	
	}
	
}
