/*
 * Holds the app's shared constants and nested enum types: build-time debug switches, screen-size
 * thresholds, intent extra keys, menu and activity request numbers, notification ids, multipart
 * boundary strings, and the state and action enums. It has no methods and keeps no changing state.
 * Every field in an interface is implicitly public, static and final, and each one here is set
 * from a literal, so the compiler copies its value into each class that reads it. A changed value
 * therefore reaches those classes only when they are recompiled too.
 */
package com.Renrivo.android.david;

public interface globals {
    int DB_NEEDED_VERSION = 50;

    /**
     * Because these switches are constant booleans, an if statement testing one that is false is
     * still compiled, but its body can be left out of the bytecode, so flipping one requires
     * recompiling the code that tests it.
     */
    boolean DEBUG_SHOW_SPLASH_SCREEN = true;
    boolean DEBUG_SHOW_ERROR_NUMBERS = false;
    boolean DEBUG_FAKE_NO_INTERNET_CONNECTION = false;
    boolean DEBUG_FAKE_NO_INTERNET_CONNECTION_CHANNEL_SELECTION = false;
    boolean DEBUG_RUN_CHAT_SERVICE = true;

    boolean DEBUG_KEEP_SPLASH_SCREEN_IN_FRONT = false;
    boolean DEBUG_NOTIFY_WIDGET = false;
    boolean DEBUG_USE_AWESOME_NOTIFICATION_STYLE = true;
    boolean DEBUG_USE_NICE_CALENDAR_STYLE = false;
    boolean DEBUG_USE_NEW_CALENDAR = true;

    boolean DEBUG_ENABLE_SHOW_AS_SINGLE_COLUMN = false;

    float ANIMATION_TIME_QUOTIENT = 1;      // set to 10 for 10 times slower animations for testing

    /**
     * The static and final modifiers written from here on are already implied for interface
     * fields, so lines with and without them declare the same kind of constant.
     */
    static final boolean NO_VIBRATION = false;
    static final int INITIAL_DRAG_DISTANCE = 5;

    /**
     * These are three independent thresholds. A diagonal of 6.8 lies above the OLD tablet value of
     * 6.7 but below the NEW value of 7, so the result depends on which constant a caller reads.
     */
    static final double MINIMUM_DIAGONAL_VALUE_TO_BE_A_TABLET_OLD = 6.7;
    static final double MINIMUM_DIAGONAL_VALUE_TO_BE_A_TABLET_NEW = 7;
    static final double MINIMUM_DIAGONAL_VALUE_TO_SWITCH_LAYOUT = 6;
    /**
     * A dip value is density-independent and becomes pixels only after multiplying by the display
     * density. At density 2.0, for example, 100 dip is 200 px, so comparing this number directly
     * with raw pixel distances would give a different threshold on each screen.
     */
    static final int INT_REMOVE_RIGHT_FRAGMENT_THRESHOLD_IN_DIP = 100;

    /**
     * Enum ordinals follow declaration order here and in every enum below, so if ordinals are ever
     * stored or sent, new entries may only be appended.
     */
    enum eViewStates {MESSAGE_LIST, WEBVIEW, INBOX_FAKE, FOLDERS_NATIVE};

    /**
     * These strings are keys for Intent extras. The sender and the receiver must use the same
     * constant, and only the string value counts, not the field name, so two fields with equal
     * values would overwrite each other's extra.
     */
    static final String INTENT_EXTRA_NAME_HINTS = "INTENT_EXTRA_NAME_HINTS";
    static final String INTENT_EXTRA_NAME_NAMES = "INTENT_EXTRA_NAME_NAMES";
    static final String INTENT_EXTRA_NAME_DATE_ONLY = "INTENT_EXTRA_NAME_DATE_ONLY";
    /**
     * The notifier start and stop keys, like several keys below, use short words rather than their
     * constant names as values, so renaming the field is harmless but changing the string breaks
     * every receiver built against the old value.
     */
    static final String INTENT_EXTRA_NOTIFIER_STOP = "StopNotifierService";
    static final String INTENT_EXTRA_NOTIFIER_START = "StartNotifierService";
    static final String INTENT_EXTRA_NAME_ACTION                     	= "Action";
    static final String INTENT_EXTRA_NAME_ADDRESS_TO                 	= "AddressTo";
    static final String INTENT_EXTRA_NAME_MESSAGE_TEXT 	    	        = "MessageText";
    static final String INTENT_EXTRA_NAME_FILE_NAME 	    	        = "CurrentMessageFileName";
    static final String INTENT_EXTRA_NAME_SRPOS 		                = "CurrentMessageSRPos";
    static final String INTENT_EXTRA_NAME_ATTACHTMENT_NUMBER	        = "AttachmentNumber";
    static final String INTENT_EXTRA_NAME_ATTACHTMENT_LIST                = "AttachmentList";
    static final String INTENT_EXTRA_NAME_FROM_PATH                     = "INTENT_EXTRA_NAME_FROM_PATH";
    static final String INTENT_EXTRA_NAME_URL 			                = "INTENT_EXTRA_NAME_URL";
    static final String INTENT_EXTRA_NAME_TICKER_URL 	    	        = "INTENT_EXTRA_NAME_TICKER_URL";
    static final String INTENT_EXTRA_NAME_TITLE 		                = "INTENT_EXTRA_NAME_TITLE";

    /**
     * These integer, boolean and string slots carry no fixed meaning of their own. Each caller
     * decides what INTEGER_VALUE through INTEGER_VALUE_4 hold, so the sending and receiving
     * screens must agree on it.
     */
    static final String INTENT_EXTRA_NAME_INTEGER_VALUE                 = "INTENT_EXTRA_NAME_INTEGER_VALUE";
    static final String INTENT_EXTRA_NAME_INTEGER_VALUES                = "INTENT_EXTRA_NAME_INTEGER_VALUES";
    static final String INTENT_EXTRA_NAME_INTEGER_VALUE_2               = "INTENT_EXTRA_NAME_INTEGER_VALUE_2";
    static final String INTENT_EXTRA_NAME_INTEGER_VALUE_3               = "INTENT_EXTRA_NAME_INTEGER_VALUE_3";
    static final String INTENT_EXTRA_NAME_INTEGER_VALUE_4               = "INTENT_EXTRA_NAME_INTEGER_VALUE_4";
    static final String INTENT_EXTRA_NAME_BOOLEAN_VALUE                 = "INTENT_EXTRA_NAME_BOOLEAN_VALUE";
    static final String INTENT_EXTRA_NAME_STRING_VALUES                 = "INTENT_EXTRA_NAME_STRING_VALUES";
    // describe forwarded message files
    static final String INTENT_EXTRA_NAME_FORWARD_FILENAME_ARRAY 		= "INTENT_EXTRA_NAME_FORWARD_FILENAME_ARRAY";
    static final String INTENT_EXTRA_NAME_FORWARD_SRPOS_ARRAY 			= "INTENT_EXTRA_NAME_FORWARD_SRPOS_ARRAY";
    static final String INTENT_EXTRA_NAME_FINISH_UP_ON_STRING           = "INTENT_EXTRA_NAME_FINISH_UP_ON_STRING";


    static final String INTENT_EXTRA_WITH_EMAIL_PICKER                     = "INTENT_EXTRA_WITH_EMAIL_PICKER";
    static final String INTENT_EXTRA_ADDRESS_VIEW_MODE 	    		    = "INTENT_EXTRA_ADDRESS_VIEW_MODE";
    static final String INTENT_EXTRA_ADDRESS_VIEW_FIELD_TYPE 	    		= "INTENT_EXTRA_ADDRESS_VIEW_FIELD_TYPE";
    static final String INTENT_EXTRA_ADDRESS_VIEW_FIELD_NAME 	    		= "INTENT_EXTRA_ADDRESS_VIEW_FIELD_NAME";
    static final String INTENT_EXTRA_ADDRESS_VIEW_LAST_VALUE 	    		= "INTENT_EXTRA_ADDRESS_VIEW_LAST_VALUE";
    static final String INTENT_EXTRA_ADDRESS_VIEW_LAST_VALUE_ARRAY    		= "INTENT_EXTRA_ADDRESS_VIEW_LAST_VALUE_ARRAY";
    static final String INTENT_EXTRA_ADDRESS_VIEW_TAGS_ARRAY_LIST    	= "INTENT_EXTRA_ADDRESS_VIEW_TAGS_ARRAY_LIST";

    static final String INTENT_EXTRA_ADDRESS_FIELD_TYPE 	    		= "INTENT_EXTRA_ADDRESS_FIELD_TYPE";
    static final String INTENT_EXTRA_ADDRESS_VIEW_LAST_VALUE_ARRAY_LIST      = "INTENT_EXTRA_ADDRESS_VIEW_LAST_VALUE_ARRAY_LIST";
    /**
     * The value of this key is simply "Address", unlike its neighbours whose values repeat the
     * constant name.
     */
    static final String INTENT_EXTRA_ADDRESS  	                            = "Address";

    static final String INTENT_EXTRA_EVENT_START_TIME                       = "INTENT_EXTRA_EVENT_START_TIME";
    static final String INTENT_EXTRA_IDENTIFIER                             = "INTENT_EXTRA_IDENTIFIER";
    static final String INTENT_EXTRA_TIME 			                        = "INTENT_EXTRA_TIME";
    static final String INTENT_EXTRA_PHOTO_MAIL_ATTACHMENT_CID            = "INTENT_EXTRA_PHOTO_MAIL_ATTACHMENT_CID";

    static final String INTENT_EXTRA_PHOTO_MAIL_ATTACHMENT_URI             = "INTENT_EXTRA_PHOTO_MAIL_ATTACHMENT_URI";

    static final String INTENT_EXTRA_SCHEDULE_IS_ALL_DAY_EVENT             = "INTENT_EXTRA_SCHEDULE_IS_ALL_DAY_EVENT";
    static final String INTENT_EXTRA_SCHEDULE_START_END_DATE               = "INTENT_EXTRA_SCHEDULE_START_END_DATE";
    static final String INTENT_EXTRA_SCHEDULE_ALLOW_EDITING                = "INTENT_EXTRA_SCHEDULE_ALLOW_EDITING";
    static final String INTENT_EXTRA_SCHEDULE_STARTED_FROM_SCHEDULE_VIEW   = "INTENT_EXTRA_SCHEDULE_STARTED_FROM_SCHEDULE_VIEW";
    static final String INTENT_EXTRA_SCHEDULE_HAS_BEEN_MODIFIED            = "INTENT_EXTRA_SCHEDULE_HAS_BEEN_MODIFIED";
    static final String INTENT_EXTRA_SCHEDULE_MODIFIED_SCHEDULE_IS_OR_WAS_RECURRING = "INTENT_EXTRA_SCHEDULE_MODIFIED_SCHEDULE_IS_OR_WAS_RECURRING";

    static final String INTENT_EXTRA_LIVE_COMMENT_DATE                     = "INTENT_EXTRA_LIVE_COMMENT_DATE";
    static final String INTENT_EXTRA_LIVE_COMMENT_CONTENT                  = "INTENT_EXTRA_LIVE_COMMENT_CONTENT";
    static final String INTENT_EXTRA_LIVE_COMMENT_SUBJECT                  = "INTENT_EXTRA_LIVE_COMMENT_SUBJECT";
    static final String INTENT_EXTRA_LIVE_COMMENT_SENDER                   = "INTENT_EXTRA_LIVE_COMMENT_SENDER";
    static final String INTENT_EXTRA_LIVE_COMMENT_RECEIVERS                = "INTENT_EXTRA_LIVE_COMMENT_RECEIVERS";
    static final String INTENT_EXTRA_LIVE_COMMENT_JOBID                    = "INTENT_EXTRA_LIVE_COMMENT_JOBID";
    static final String INTENT_EXTRA_LIVE_COMMENT_CONVERSATION_ID          = "INTENT_EXTRA_LIVE_COMMENT_CONVERSATION_ID";
    static final String INTENT_EXTRA_LIVE_COMMENT_SOURCE                   = "INTENT_EXTRA_LIVE_COMMENT_SOURCE";

    static final String INTENT_EXTRA_SCAN_IS_SNAPSHOT                      = "INTENT_EXTRA_SCAN_IS_SNAPSHOT";

    static final String INTENT_EXTRA_NOTIFICATION_ID                       = "INTENT_EXTRA_NOTIFICATION_ID";
    static final String INTENT_EXTRA_NOTIFICATION_TIMESTAMP                = "INTENT_EXTRA_NOTIFICATION_TIMESTAMP";

    /**
     * An Android notification posted with the same id as one already shown replaces it. These two
     * adjacent ids therefore let two separate notifications be visible at once, while reposting
     * under either id updates its own notification in place.
     */
    static final int STATUS_BAR_NOTIFICATION_ID = 83276328;
    static final int STATUS_BAR_NOTIFICATION_ID_2 = 83276329;


    /**
     * UNKNOWN is a third state beside ON and OFF, so code switching on this enum has to handle the
     * case where connectivity has not yet been determined.
     */
    static enum eInternetConnectionStati{ON, OFF, UNKNOWN};

    /**
     * Menu item ids run from 0 to 9, with the debug entry set apart at 99. A new item needs an
     * unused number, because a selection handler that compares ids cannot tell two items with the
     * same id apart.
     */
    static final int MENU_ACCOUNT_DATA = 0;
    static final int MENU_ADDRESS_SYNC = 1;
    static final int MENU_ACCOUNT_SELECTION = 2;
    static final int MENU_LOCAL_PREFS = 3;
    static final int MENU_SERVER_PREFS = 4;    
    static final int MENU_INFO = 5;
    static final int MENU_EXIT = 6;
    static final int MENU_CLEAR = 7;
    static final int MENU_TEAMCHATS_SELECTION = 8;
    static final int MENU_DATE_PICKER = 9;
    
    static final int MENU_DEBUG_INTERFACE = 99;


    /**
     * This is an upper bound on attempts, so a caller retrying a message fetch stops after 10
     * tries instead of looping.
     */
    static final int MAX_GET_MESSAGE_TRIES = 10;

    static final int MAX_SUPPORTED_OS_VERSION = 19;      // 19 = Android 4.4


    static enum eMediaPlayerStati{PLAYING, STOPPED, ERROR, PAUSED};

    /**
     * Under the MIME multipart rules, a delimiter line is "--" followed by the boundary, and the
     * closing delimiter adds "--" after that. CONTENT is HEADER with two extra leading hyphens,
     * and END is CONTENT followed by "--", so HEADER is the value declared in the header, and all
     * three must change together.
     */
    static final String MULTIPART_BOUNDARY_HEADER = "---4875627379264D61726B7573";       // Header boundary
    static final String MULTIPART_BOUNDARY_CONTENT = "-----4875627379264D61726B7573";   // Content boundary
    static final String MULTIPART_BOUNDARY_END = "-----4875627379264D61726B7573--";     // End boundary

    static enum eMessageActions{DELETE, MARK_AS_VIEWED, MARK_AS_UNVIEWED, FORWARD, MOVE};

    /**
     * NOTHING comes first, so it has ordinal 0. The list mixes actions on existing items, such as
     * DELETE_MESSAGE and MOVE_MESSAGE, with creating new ones, such as NEW_EMAIL and NEW_SCAN.
     */
    static enum eRequestedActions{NOTHING, DELETE_MESSAGE, FORWARD_MESSAGE, REPLY_TO_MESSAGE, REPLY_ALL_TO_MESSAGE, NEW_EMAIL, NEW_SMS,
        NEW_FAX, NEW_TMAIL, NEW_ADDRESS, NEW_TASK, MARK_AS_READ, EXISITING_TASK, EXISTING_ADDRESS, NEW_SCHEDULE, EXISTING_SCHEDULE, NEW_PHOTO_MAIL, NEW_PHOTOALBEN_MAIL,
        MOVE_MESSAGE, NEW_SCAN};

    /*
     * needed for neccessary sync steps
     */

    static enum eSyncStati{DONE, INIT, RUNNING, ERROR, STOPPING, UNKNOWN, STOPPED};
    /**
     * NO_ERROR is an ordinary member, so a sync result can report success through this same type
     * instead of through null.
     */
    static enum eSyncErrors{CARDDAV_NOT_ACTIVATED_ERROR, NETWORK_ERROR, NO_ERROR, USER_CANCELED, ACCESS_PHONEBOOK_ERROR, DBOPERATIONS_ERROR, NO_CONNECTION};
    static enum eVersionCheckStati{OK, WARNING, STOP, ERROR, UNKNOWN};


    /* relative paths for dav requests, must start and end with "/"*/
    static final String CARDDAV_ROOT = "/carddav/";

    /* database stuff */
    static final String DB_NAME = "david.db";

    /* activities start result constants */
    static final int ACTIVITY_SPLASH_SCREEN = 1;
    /**
     * A request code passed when starting an activity for a result comes back unchanged in
     * onActivityResult. Each screen whose result is handled separately therefore needs its own
     * number, and Android reports a result only when the code is non-negative.
     */
    static final int ACTIVITY_DIALOG_SCREEN = 2;
    static final int ACTIVITY_DIALOG_SCREEN_VERSION_CHECK = 3;
    static final int ACTIVITY_EDIT_ACCOUNT_DATA = 4;
    static final int ACTIVITY_INFO_SCREEN = 5;
    static final int ACTIVITY_EMAIL_VIEW = 6;
    static final int ACTIVITY_NEW_EMAIL_VIEW = 7;
    static final int ACTIVITY_FAX_VIEW = 8;
    static final int ACTIVITY_VOICE_VIEW = 9;
    static final int ACTIVITY_PICK_CONTACT_TO = 10;
    static final int ACTIVITY_PICK_CONTACT_CC = 11;
    static final int ACTIVITY_PICK_CONTACT_BCC = 12;
    static final int ACTIVITY_SHOW_ATTACHMENT_VIEW = 13;
    static final int ACTIVITY_SAVE_ATTACHMENT_VIEW = 14;
    static final int ACTIVITY_OPEN_ATTACHMENT_BY_SYSTEM = 15;
    static final int ACTIVITY_SCHEDULE_VIEW = 16;
    static final int ACTIVITY_TASK_VIEW = 17;
    static final int ACTIVITY_EDIT_LOCAL_SETTINGS = 18;
    static final int ACTIVITY_SELECT_ACCOUNT_VIEW = 19;
    static final int ACTIVITY_ADDRESS_VIEW = 20;
    static final int ACTIVITY_MODIFY_TASK_VALUES_VIEW = 21;
    static final int ACTIVITY_MODIFY_ADDRESS_CHANGE_ONE_ITEM_VIEW = 22;
    static final int ACTIVITY_MODIFY_ADDRESS_POSTAL_ADDRESS_VIEW = 23;
    static final int ACTIVITY_MODIFY_ADDRESS_TYPE_SELECTION = 24;
    static final int ACTIVITY_MODIFY_ADDRESS_CHANGE_DATE_VALUE = 25;
    static final int ACTIVITY_MODIFY_ADDRESS_CHANGE_NAME_COMPANY = 26;
    static final int ACTIVITY_NEW_ITEM_WEBVIEW = 27;
    static final int ACTIVITY_ADDRESS_SYNC_VIEW = 28;
    static final int ACTIVITY_SERVER_SETTINGS_VIEW = 29;
    static final int ACTIVITY_CALENDAR_VIEW = 30;
    static final int ACTIVITY_LIVECOMMENT_VIEW = 31;
    static final int ACTIVITY_SCHEDULE_EDIT_VIEW = 32;
    static final int ACTIVITY_MODIFY_SCHEDULE_VALUES_VIEW = 33;
    static final int ACTIVITY_ATTACHMENT_PICKER = 34;
    static final int ACTIVITY_CAPTURE_PHOTO = 35;
    static final int ACTIVITY_CAPTURE_PHOTO_ALBEN = 36;
    static final int ACTIVITY_CAPTURE_SCAN = 37;

    static final int ACTIVITY_TEAMCHAT_USERS_SELECTION_VIEW = 32;


    static final int ACTIVITY_DEBUG_INTERFACE = 99;


  /*
   * view types for address view
   */

    static final int ADDRESS_VIEW_ADD_ROW = 100;
    /**
     * These three numbers tell the address view's row kinds apart. They run consecutively from
     * 100.
     */
    static final int ADDRESS_VIEW_CONTENT_ROW = 101;
    static final int ADDRESS_VIEW_SPACER_ROW = 102;


    static enum eScreenOrientations{PORTRAIT,LANDSCAPE, OTHER}

    static enum eDragStati{NONE, HORIZONTAL, OTHER, ANIMATION};

    static enum eLiveCommentSources{
    	MESSAGE_LIST,
    	MAIL_VIEW
    }
    
    /**
     * NULL is an ordinary enum constant, different from Java null, so a variable of this type can
     * hold either one and the two must be checked separately.
     */
    static enum eTableBackgrounds{NULL,TOP,MIDDLE,BOTTOM,FULL};

    /**
     * The order differs from eTableBackgrounds. TOP has ordinal 1 in both, but BOTTOM is 3 there
     * and 2 here, and FULL is 4 there and 0 here, so converting between the two types must go by
     * name, not by ordinal.
     */
    static enum eRowTypes{FULL, TOP, BOTTOM, MIDDLE , BOTTOM_VARIABLE_TEXT_SIZE, NONE};

    /**
     * OTHER is a member like the rest, not a final catch-all, because IM and NAME_DETAILS come
     * after it.
     */
    static enum eAddressFieldContentTypes{NUMBER,EMAIL,WEBSITE,ADDRESS,DATE,OTHER, IM, NAME_DETAILS}

    static enum eActionModes{OFF, SELECTING, ACTING};


    /**
     * REMINDER and NOT_PRESENT appear in both this enum and the next, but they are distinct
     * constants of different types. REMINDER has ordinal 6 here and 4 in the schedule enum, and
     * NOT_PRESENT has ordinal 10 here and 6 there.
     */
    static enum eTaskViewFieldTypes{ TO, SUBJECT, DEADLINE_START, STATUS, PRIORITY, PERCENT_COMPLETED, REMINDER, DONEDATE, TOTALWORK_ACTUALWORK_COMPANIES_RESOURCES, BODY, NOT_PRESENT};
    /**
     * NOT_PRESENT is not the last entry in this enum, because GROEPCALANDAR follows it, so code
     * that treats the final ordinal as "not present" would misread this type.
     */
    static enum eScheduleEditViewFieldTypes{ TITLE_LOCATION, START_END, REPEAT, RECURRENCE_END /*how long*/, REMINDER, NOTES, NOT_PRESENT, GROEPCALANDAR};

}
