/*
 * Collects integer property identifiers as compile-time constants, plus one enum of field value
 * kinds. Most constants name a single property. Others come in _1/_LAST or _001/_LAST pairs that
 * bound a block of consecutive slots, and several blocks have a _STAT twin at a fixed offset.
 * Callers either qualify names as Property.PID_X or implement the interface to use them bare. The
 * values are constant expressions, so the Java compiler inlines them into calling classes, and
 * changing a number means recompiling every class that uses it.
 */
package com.Renrivo.android.basis;

/**
 * Holds only fields and a nested type. Java makes interface fields implicitly public, static and
 * final, so the repeated modifiers on each line add nothing.
 */
public interface Property {

	/**
	 * Seven kinds of field value, with ordinals 0 through 6 in the listed order. Inserting a kind
	 * anywhere but the end shifts the ordinal of each later entry, which matters to any code that
	 * stores or compares ordinal() rather than the name.
	 */
	public enum eAddressFieldTypes {
		FIELD_TYPE_TEXT, FIELD_TYPE_VALUE, FIELD_TYPE_DATETIME, FIELD_TYPE_TIME, FIELD_TYPE_DATE, FIELD_TYPE_BOOL, FIELD_TYPE_RAW
	}

	/**
	 * From 0 up to 193 each name takes the next integer, with no gaps in that run.
	 */
	public static final int PID_FREE = 0;
	public static final int PID_MAILPART_HTML = 1;
	public static final int PID_MAILPART_RICHTEXT = 2;
	public static final int PID_MAILPART_UNKNOWN1 = 3;
	public static final int PID_MAILPART_UNKNOWN2 = 4;
	public static final int PID_MAILPART_UNKNOWN3 = 5;
	public static final int PID_MAILPART_UNKNOWN4 = 6;
	public static final int PID_MAILPART_UNKNOWN5 = 7;
	public static final int PID_MAILPART_UNKNOWN6 = 8;
	public static final int PID_MAILPART_UNKNOWN7 = 9;
	public static final int PID_MAILPART_UNKNOWN8 = 10;
	public static final int PID_MAILPART_UNKNOWN9 = 11;
	public static final int PID_MAILPART_UNKNOWN10 = 12;
	public static final int PID_UNUSED = 13;
	public static final int PID_TCKREPLY_ADDRESS = 14;
	public static final int PID_MESSAGEID = 15;

	public static final int PID_HTMLIMAGE_IDS = 16;
	public static final int PID_SMTP_HEADER = 17;
	public static final int PID_ORIG_MESSAGE = 18;
	/**
	 * Each declaration carries its own literal, so deleting or reordering a line never renumbers
	 * the others; only editing a literal changes a value.
	 */
	public static final int xOLD_PID_TRACKING = 19;
	public static final int PID_COMMENT = 20;
	public static final int PID_COMMUNICATION = 21;
	public static final int PID_NAMED_PROPERTY = 22;
	public static final int PID_ATTACH_COUNT = 23;
	public static final int PID_REPLY_TO = 24;
	public static final int PID_TO_ADDRESSES = 25;
	public static final int PID_CC_ADDRESSES = 26;
	public static final int PID_BCC_ADDRESSES = 27;
	public static final int PID_FULLNAME_FROM = 28;
	public static final int PID_FULLNAME_TO = 29;
	public static final int PID_TRACKING = 30;
	public static final int PID_ETRNADDRESS = 31;
	public static final int PID_ETRNARCHIVE = 32;
	public static final int PID_SENDTIME = 33;
	public static final int PID_ETRNDOMAIN = 34;
	public static final int PID_INFO_COMMENT_FLAG = 35;
	public static final int PID_OCR_DONE = 36;
	public static final int PID_PDA_MESSAGEID = 37;
	public static final int xOLD_PID_REFERENCE_MSGIDS = 38;
	public static final int PID_FORWARDREPLYADDRESSES = 39; /* Redirect/Forward */
	public static final int PID_SCHEDULE_TO_ADDRESSES = 40;
	public static final int PID_ICALENDAR_FILE = 41;
	public static final int PID_NEWS_REFERENCE_MSGIDS = 42;
	public static final int PID_PDA_MESSAGETIME = 43;
	public static final int PID_CATEGORY = 44;
	public static final int PID_PDA_DELETED = 45;
	public static final int PID_ATTACHMENT_FILE = 46;
	public static final int PID_VARIABLE_LIST = 47;
	public static final int PID_MAILFORWARD_SERVER = 48;
	public static final int PID_PDA_JOBRECORDID = 49;
	public static final int PID_CREATED_ON_PDA = 50;
	public static final int PID_EXCLUSION_DATES = 51;
	public static final int PID_PDA_NO_DATE = 52;
	public static final int xPID_MASERVER_UID = 53;
	public static final int xPID_MASERVER_UID_PATH = 54;
	public static final int PID_MESSAGE_UID = 55;
	public static final int PID_MESSAGE_UID_PATH = 56;
	public static final int PID_TV_BROADCAST_ID = 57;
	public static final int PID_TV_INTERNAL_ID = 58;
	public static final int PID_TV_EDS = 59;
	public static final int PID_TV_STARTDATE = 60;
	public static final int PID_TV_STARTTIME = 61;
	public static final int PID_TV_TVCHANNEL = 62;
	public static final int PID_TV_WEEK = 63;
	public static final int PID_TV_STARTDATEREAL = 64;
	public static final int PID_TV_WEEKDAY = 65;
	public static final int PID_TV_STARTTIMEREAL = 66;
	public static final int PID_TV_TVREGIONMARKER = 67;
	public static final int PID_TV_TVREGION = 68;
	public static final int PID_TV_NOSTARTTIME = 69;
	public static final int PID_TV_SUBMARKER = 70;
	public static final int PID_TV_ENDTIME = 71;
	public static final int PID_TV_VPS = 72;
	public static final int PID_TV_CREATIONCHANNEL = 73;
	public static final int PID_TV_TITLE = 74;
	public static final int PID_TV_TECHREMARK = 75;
	public static final int PID_TV_RADIOFREQ_FLAG = 76;
	public static final int PID_TV_RADIOFREQ = 77;
	public static final int PID_TV_TECHNICS_SUBTITLE = 78;
	public static final int PID_TV_GROUP_ID = 79;
	public static final int PID_TV_GROUP_INFO = 80;
	public static final int PID_TV_SUBTIME_FORMAT = 81;
	public static final int PID_TV_SUBTIME = 82;
	public static final int PID_TV_TECHNICS_VT150 = 83;
	public static final int PID_TV_TECHNICS_STEREO = 84;
	public static final int PID_TV_TECHNICS_CO_BW = 85;
	public static final int PID_TV_TECHNICS_WIDE = 86;
	public static final int PID_TV_TECHNICS_ZK = 87;
	public static final int PID_TV_TECHNICS_BW = 88;
	public static final int PID_TV_GENRE = 89;
	public static final int PID_TV_SUBTITLE = 90;
	public static final int PID_TV_ORIGINALTITLE = 91;
	public static final int PID_TV_SUBBROADCAST = 92;
	public static final int xxPID_TV_CATEGORY = 93;
	public static final int PID_TV_COUNTRY = 94;
	public static final int PID_TV_SHOWYEAR = 95;
	public static final int PID_TV_TVSHOW_REMARK = 96;
	public static final int PID_TV_EPISODE = 97;
	public static final int PID_TV_EPISODE_TOTAL = 98;
	public static final int PID_TV_EPISODE_REMARK = 99;
	public static final int PID_TV_REVIEW_INFO = 100;
	public static final int PID_TV_TECHNICS_DOLBY = 101;
	public static final int PID_TV_TVSHOW_LENGTH = 102;
	public static final int PID_TV_HIGHLIGHT_INFO = 103;
	public static final int PID_TV_PRODUCTION_CH = 104;
	public static final int PID_TV_BROADCAST_TYPE = 105;
	public static final int PID_TV_AGE_MARKER = 106;
	public static final int PID_TV_AWARD = 107;
	public static final int PID_TV_STATUS = 108;
	public static final int PID_TV_HASPIC = 109;
	public static final int PID_TV_REGISSEUR = 110;
	public static final int PID_TV_SCRIPT = 111;
	public static final int PID_TV_KOSTUEM = 112;
	public static final int PID_TV_AUTHOR = 113;
	public static final int PID_TV_CAMERA = 114;
	public static final int PID_TV_MUSIC = 115;
	public static final int PID_TV_MODERATOR = 116;
	public static final int PID_TV_GUESTSTAR = 117;
	public static final int PID_TV_RESPONSIBLE = 118;
	public static final int PID_TV_COMMENT = 119;
	public static final int PID_TV_REPORTER = 120;
	public static final int PID_TV_REGISSEUR_TV = 121;
	public static final int PID_TV_REGISSEUR_PIC = 122;
	public static final int PID_TV_STAGING = 123;
	public static final int PID_TV_EDITING = 124;
	public static final int PID_TV_MUSIC_DIRECTOR = 125;
	public static final int PID_TV_CHOREOGRAPH = 126;
	public static final int PID_TV_COOPERATIVES = 127;
	public static final int PID_TV_INTERPRETER = 128;
	public static final int PID_TV_PRODUCTION = 129;
	public static final int PID_TV_BACKGROUND = 130;
	public static final int PID_TV_DIRIGENT = 131;
	public static final int PID_TV_SPECIALGUEST = 132;
	public static final int PID_TV_SOLO = 133;
	public static final int PID_TV_STUDIO_GUEST = 134;
	public static final int PID_TV_REDAKTION = 135;
	public static final int PID_TV_OTHERPERSON = 136;
	public static final int PID_TV_PERSONREMARK = 137;
	public static final int PID_TV_TVSHOW_DESCR_SHORT = 138;
	public static final int PID_TV_TVSHOW_DESCR_LONG = 139;
	public static final int PID_TV_BACKGROUND_INFO = 140;
	public static final int PID_TV_CRITICS = 141;
	public static final int PID_TV_ACTOR = 142;
	public static final int PID_TV_EDITOR1 = 143;
	public static final int PID_TV_EDITOR2 = 144;
	public static final int PID_TV_EDITOR3 = 145;
	public static final int PID_TV_EDITOR4 = 146;
	public static final int PID_TV_EDITOR5 = 147;
	public static final int PID_TV_EDITOR6 = 148;
	public static final int PID_TV_URL = 149;
	public static final int PID_TV_AUTORECORD = 150;
	public static final int PID_TV_STREAMTEXT = 151;
	public static final int PID_TV_STARTUTIME = 152;
	public static final int PID_TV_ENDUTIME = 153;
	public static final int PID_TV_IMAGENAME = 154;
	public static final int PID_TV_IMAGETEXT = 155;
	public static final int PID_TV_IMAGECOPY = 156;
	public static final int PID_TV_TVCHANNEL_INTERNAL = 157;
	public static final int PID_TV_CREATIONTIME = 158;
	public static final int PID_TV_MODIFIEDFLAG = 159;
	public static final int PID_TV_MODIFYTIME = 160;
	public static final int PID_TV_MODIFYFIELD = 161;
	public static final int PID_TV_LIVEFLAG = 162;
	public static final int PID_TV_CATEGORYID = 163;
	public static final int PID_TV_GENREID = 164;
	public static final int PID_TV_RATEOFFSET = 165;
	public static final int PID_TV_RATEHUMOR = 166;
	public static final int PID_TV_RATESENSE = 167;
	public static final int PID_TV_RATEACTION = 168;
	public static final int PID_TV_RATEEXCITE = 169;
	public static final int PID_TV_RATEEROTIC = 170;
	public static final int PID_TV_CUTSAVALIABLE = 171;
	public static final int PID_TV_PRGTEXT = 172;
	public static final int PID_TV_EXTSTR1 = 173;
	public static final int PID_TV_EXTSTR2 = 174;
	public static final int PID_TV_EXTSTR3 = 175;
	public static final int PID_TV_EXTSTR4 = 176;
	public static final int PID_TV_EXTSTR5 = 177;
	public static final int PID_TV_EXTINT1 = 178;
	public static final int PID_TV_EXTINT2 = 179;
	public static final int PID_TV_EXTINT3 = 180;
	public static final int PID_TV_EXTINT4 = 181;
	public static final int PID_TV_EXTINT5 = 182;
	public static final int PID_TV_EXTINT6 = 183;
	public static final int PID_TV_EXTINT7 = 184;
	public static final int PID_TV_EXTINT8 = 185;
	public static final int PID_TV_EXTINT9 = 186;
	public static final int PID_TV_EXTINT10 = 187;
	public static final int PID_TV_VARSTRFIELD = 188;
	public static final int PID_TV_CAPTURE_START_TIME = 189;
	/**
	 * Written in hex, but 0xBE is 190, which fills the gap between the capture start time at 189
	 * and the last video position at 191.
	 */
	public static final int PID_TV_STREAMTAGS = 0xBE;
	public static final int PID_TV_LAST_VIDEO_POSITION = 191;
	public static final int PID_WEBDAV_LASTCHANGE = 192;
	public static final int PID_WEBDAV_DATA = 193;
	/**
	 * Set to 200, so 194 through 199 stay unassigned here. The task identifiers that follow resume
	 * at 201 and run to 205.
	 */
	public static final int PID_TV_LAST = 200;
	public static final int PID_TASK_DATE_COMPLETED = 201;
	public static final int PID_TASK_TOTAL_WORK = 202;
	public static final int PID_TASK_ACTUAL_WORK = 203;
	public static final int PID_TASK_COMPANIES = 204;
	public static final int PID_TASK_RESOURCES = 205;
	/**
	 * Thumbnails occupy the closed block 400 to 655, which is 256 identifiers. Counting from 1,
	 * the k-th sits at 400 + k − 1, so k = 256 gives 655.
	 */
	public static final int PID_THUMBNAIL_1 = 400;
	public static final int PID_THUMBNAIL_LAST = 655;

	// Attachment
	public static final int PID_ATTACHMENT_1 = 1300;
	/**
	 * Together with PID_ATTACHMENT_1, this bounds 1300 to 1555, again 256 identifiers; the third
	 * slot would be 1302.
	 */
	public static final int PID_ATTACHMENT_LAST = 1555;

	/**
	 * This header pair takes 1256 and 1257, the two values just after the mail-part status block
	 * ends at 1255 and below the attachment block at 1300.
	 */
	public static final int PID_ATTACHMENT_BFXHDR = 1256;
	public static final int PID_ATTACHMENT_BFXHDR_STAT = 1257;

	/**
	 * Each status id is its attachment slot plus 300, so 1300 maps to 1600 and 1555 to 1855,
	 * giving the same 256 entries.
	 */
	public static final int PID_ATTACHMENT_1_STAT = 1600;
	public static final int PID_ATTACHMENT_LAST_STAT = 1855;

	/**
	 * Overlay slots span 1900 to 2155 and their status twins 2200 to 2455, using the same +300
	 * offset and 256-entry size as the attachment and mail-part blocks.
	 */
	public static final int PID_OVERLAY_001 = 1900;
	public static final int PID_OVERLAY_001_LAST = 2155;
	public static final int PID_OVERLAY_001_STAT = 2200;
	public static final int PID_OVERLAY_001_STAT_LAST = 2455;

	/**
	 * A smaller block of 40 ids, 2460 to 2499. Its status twin sits only 40 higher, at 2500 to
	 * 2539, instead of 300 higher.
	 */
	public static final int PID_USER_SR_EXTENSION_1 = 2460;
	public static final int PID_USER_SR_EXTENSION_LAST = 2499;
	public static final int PID_USER_SR_EXTENSION_1_STAT = 2500;
	public static final int PID_USER_SR_EXTENSION_LAST_STAT = 2539;

	/**
	 * Sits at 3500, far above PID_MULTIPROP_FIRST at 670, so the span between them covers the
	 * mail-part, attachment, overlay and extension blocks. Single identifiers resume just above it
	 * at 3501.
	 */
	public static final int PID_MULTIPROP_LAST = 3500;
	public static final int PID_INLINE_FLAGS = 3501;
	public static final int PID_PLAIN_TEXT_INLINE_POS = 3502;
	public static final int PID_HTML_INLINE_POS = 3503;

	public static final int PID_POP3_RECEIVED = 3504;

	public static final int PID_TRANSLATED_MAIL = 3505;
	public static final int PID_SENDER_ADDRESS = 3506;

	/**
	 * Single ids run consecutively from 3501 to 3510 here.
	 */
	public static final int PID_DRAFT_FLAGS = 3507;

	public static final int PID_OCR_TEXT = 3508; // 0x0DB4
	public static final int PID_OCR_PDF = 3509; // 0x0DB5

	/**
	 * Followed in value by PID_CHATHISTORY, whose 0x0DB7 is 3511, declared at the end of the
	 * interface.
	 */
	public static final int PID_READER_OUTPUT = 3510; // 0x0DB6

	/**
	 * Declared away from its neighbours in value: 232 follows PID_HTML_CHARSET at 0xE6 (230) and
	 * PID_PLAIN_TEXT_CHARSET at 0xE7 (231), so the three charset ids are consecutive.
	 */
	public static final int PID_HEADER_CHARSET = 232; // 0x00E8

	public static final int PID_USER_SR_EXTENSION_MAPPING = 2501; // 0x09C5

	/**
	 * The run from 300 to 313 is split across the interface. 304 and 308 to 313 are here; 300 to
	 * 303 and 305 are written in hex further down, with 306 and 307 beside them. Each value in the
	 * run appears once.
	 */
	public static final int PID_SCHEDULE_REF_JOBNO = 313;

	public static final int PID_RECURRENCE_LINKID = 312;
	public static final int PID_RECURRENCE_LINKS = 311;

	public static final int PID_DIC_NOTE = 304;
	public static final int PID_SENSITIVITY = 310;

	public static final int PID_ORIG_TCKID = 308;
	public static final int PID_ORIG_SENDREC = 309;

	// Multiproperties
	public static final int PID_MULTIPROP_FIRST = 670;

	/**
	 * Comes right after PID_MULTIPROP_FIRST at 670. The single ids 671 to 678 sit between the
	 * thumbnail block, which ends at 655, and the mail-part block at 700, leaving 656 to 669
	 * unassigned.
	 */
	public static final int PID_MULTIPROP_OFFSET = 671;
	public static final int PID_MULTIPROP_LEN = 672;
	public static final int PID_MULTIPROP_ORIGFILENAME = 673;
	public static final int PID_MULTIPROP_0TX_STAT = 674;
	/**
	 * Here and for the debug file below, a value and its status id sit on adjacent integers,
	 * 675/676 and 677/678. The blocks elsewhere place status ids 300 higher instead.
	 */
	public static final int PID_MAILPART_0TN = 675;
	public static final int PID_MAILPART_0TN_STAT = 676;

	public static final int PID_DEBUG_FILE = 677;
	public static final int PID_DEBUG_FILE_STAT = 678;

	/**
	 * Mail parts take 700 to 955, which is 256 slots, and their status ids take 1000 to 1255. For
	 * example, the third mail part is 702 with status 1002.
	 */
	public static final int PID_MAILPART_001 = 700;
	public static final int PID_MAILPART_001_LAST = 955;
	public static final int PID_MAILPART_001_STAT = 1000;
	public static final int PID_MAILPART_001_STAT_LAST = 1255;

	/**
	 * 8192 is 0x2000, above every other value declared before this line, the highest of which is
	 * 3511.
	 */
	public static final int PID_TEMP = 8192;
	/**
	 * 32768 is 0x8000, that is 2 to the 15th. The next constant sits exactly 100 above it, at
	 * 32868.
	 */
	public static final int PID_USERDEFINED = 32768;
	public static final int PID_UDEFINDED_FIELDS = 32868;

	public static final int PID_INTERN_0TX = 2502; // 0x09C6
	public static final int PID_MULTIPROP_ORIG_SIZE = 2503; // 0x09C7

	// DV Exchange Properties
	public static final int PID_DV4EXCHG_SENDER = 0x012C; // 300
	public static final int PID_DV4EXCHG_REPORT = 0x012D; // 301
	public static final int PID_DV4EXCHG_LANGUAGE = 0x012E; // 302
	/**
	 * Continues the hex run from 0x012C, so 300 to 303 follow one another.
	 */
	public static final int PID_RECURRENCE_EXCLUSIONS = 0x012F; // 303
	public static final int PID_CALENDAR_EXCLUSION_DATE = 306;
	public static final int PID_CALENDAR_REQUEST_UID = 307;

	/**
	 * 0xF0 through 0xF3 are 240 to 243, consecutive. PID_TEMPLATE_PRINTER below is 0xDC, which is
	 * 220, so declaration order here does not follow value order.
	 */
	public static final int PID_PLAINTEXT = 0x00F0;
	public static final int PID_APPROPRIATE_SENDREC = 0x00F1;
	public static final int PID_SENDSERVICE = 0x00F2;
	public static final int PID_RSSFEED_URL = 0x00F3;
	public static final int PID_TEMPLATE_PRINTER = 0x00DC;
	/**
	 * 0x0131 is 305, the one value between PID_DIC_NOTE at 304 and PID_CALENDAR_EXCLUSION_DATE at
	 * 306.
	 */
	public static final int PID_ATTENDEE_ID = 0x0131;
	public static final int PID_HTML_CHARSET = 0x00E6;
	public static final int PID_PLAIN_TEXT_CHARSET = 0x00E7;
	public static final int PID_CHATHISTORY = 0x0DB7;

}
