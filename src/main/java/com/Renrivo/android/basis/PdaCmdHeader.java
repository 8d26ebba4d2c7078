/*
 * Collects protocol codes (commands, parameters, value queries, record ids, document types,
 * tracking states, flags and status codes) plus enums for notification and document types. Many
 * int codes are packed fields: the top nibble is a data type under PDA_DT_MASK, the next bits are
 * PDA_ACTION, PDA_VALUE or PDA_PARAM, and the low bits carry an index. For example PDAP_SUBJECT
 * 0x44000014 is PDA_DT_LPSTR 0x40000000 | PDA_PARAM 0x04000000 | 0x14, and PDAA_GET_HTML
 * 0x41010004 is PDA_DT_LPSTR | PDA_ACTION | PDAAG_WITH_FILENAME | 4, whose index 4 comes back
 * through & ACTION_MASK. Interface fields are implicitly public, static and final, so blocks
 * without modifiers are constants too.
 */
package com.Renrivo.android.basis;

/**
 * definitions to communicate with an archive server.
 * these definitions are very private, don't use them
 */
public interface PdaCmdHeader
{
	  //PDA Commands
	  public static final int
	    ACTION_MASK=                            0x0000ffff,
	    PDAA_GET_ARCHIVE_TREE=                  0x01000001,
	    PDAA_GET_ENTRY_LIST=                    0x01000002,
	    PDAA_PUT_MAIL=                          0x0100000a,
	    PDAA_PUT_SMSIMPORT=                     0x0100000e,
	    PDAA_DELETE_ENTRY=                      android.R.id.tabs,
	    PDAA_EXIST_ENTRY=                       android.R.attr.textAppearance,
	    PDAA_GET_ATTACHMENT_LIST=               android.R.attr.readPermission,
	    PDAA_MOVE_ENTRY=                        android.R.id.title,
	    PDAA_GET_MESSBODY=                      android.R.id.text1,
	    PDAA_START_NOTIFIER=                    0x01000011,
	    PDAA_SENDSET_TASK=                      android.R.id.copy,
	    PDAA_PLAY_AUDIOFILE=                    android.R.attr.clearTaskOnLaunch,
	    PDAA_PUT_FILE=                          android.R.attr.resource,
	    PDAA_REFW_MAIL=                         android.R.attr.sharedUserId,
	    PDAA_SET_SRDATA=                        android.R.attr.hasCode,
	    PDAA_SET_STRBYID=                       android.R.attr.persistent,
	    PDAA_GET_ENTRY_COUNT=                   0x01000008,
	    PDAA_GET_HTML=                          0x41010004,
	    PDAA_GET_PLAINTEXT=                     0x41010003,
	    PDAA_GET_PROPERTY=                      0x51010005,
	    PDAA_GET_FILE=                          0x51010009,
	    PDAA_GET_ADDR_PICTURE_FILE=             0x5101002a,
	    PDAA_GET_ATTACHMENT=                    0x51010006,
	    PDAA_GET_CALENTRIES=					0x0100001b,
	    PDAA_PUT_CALENTRY=						0x0100001c,
	    PDAA_SEND_MEETINGREQUEST=				0x0100001f,
	    PDAA_CANCEL_APPOINTMENT=                0x01000020,
	    PDAA_PUT_ADDRESS=						0x01000018,
        PDAA_PUT_ADRIMPORT=						0x0100001a,
        PDAA_GET_OWN_EMAIL_ADDRS=				0x0100001d,
        PDAA_ECT_CONNECT=						0x01000017,
        PDAA_TASK_ACCEPT_DECLINE=				android.R.style.Widget_DropDownItem,
        PDAA_TASK_ANSWER=						android.R.style.Widget_DropDownItem_Spinner,
      	PDAA_REPLY_MEETINGREQUEST=				android.R.attr.screenOrientation,
      	PDAA_GET_ONE_ADDRESS=					0x01000019,
      	PDAA_RSSFEED_ARCHIVES=					0x01000026,
      	PDAA_RESOLVE_EMAIL_ADDRESSES=			0x01000024,
      	PDAA_GET_RSS_ENTRY_LIST=				0x01000023,
      	PDAA_GET_RSS_ICO=						0x01000022,

        PDAA_GET_CHATHISTORY=                   0x4101002f,
        PDAA_GET_CHATUSERS=                     0x01000030,
        PDAA_SAVE_CHATHISTORY=                  0x01000031,
        PDAA_GET_GROUP_CALENDARS=               0x0100002d,
        PDAA_START_NOTIFICATIONS=               0x0100002e,
        PDAA_CLIENT_LOGOFF=                     0x01000029,
        PDAA_SEND_CHATMESSAGE=                  0x01000037,
        PDAA_MOVE_ENTRIES=                      0x01000032,
        PDAA_MOVE_TO_REMINDER=                  0x01000036,

       	PDAA_APNS_CONFIG=						0x01000027,
      	PDAA_APNS_GET_CONFIG=					0x01000028,
        PDAA_APNS_REMOVE_DEVICE_TOKEN=          0x01000033,

        PDAA_GET_CLIENT_UPDATE=                 android.R.string.VideoView_error_button,
        PDAA_GET_SERVER_INFO=                   android.R.string.untitled,
        PDAA_GET_TOBITPPC_UPDATE=               android.R.string.VideoView_error_title,

	    // additional flags for get requests
	    PDAAG_WITH_FILENAME=                    0x00010000,
	    PDAAG_WITH_TRACKCMD=                    0x00020000,
	    PDAAG_SI_REQUEST=                       0x00040000,

	  //PDA-Parameter
	  PDAP_DOCTYPE=                            0x34000008,
	  PDAP_ATTACHEMENT_NO=                     0x34000006,
	  PDAP_TRACKINFO=                          0x34000010,
	  PDAP_PRIORITY=                           0x34000015,
	  PDAP_SUBJECT=                            0x44000014,
	  PDAP_TO=                                 0x44000011,
	  PDAP_CC=                                 0x44000012,
	  PDAP_BCC=                                0x44000013,
	  PDAP_CHARSET=                            0x4400002b,
	  PDAP_HTML2TXT=                           0x3400003b,
	  PDAP_RESOLVE_EMAIL_ADDRESSES=			   0x4400003f,
	  PDAP_QUICK_SEARCH=                       0x4400003d,
	  PDAP_FROM=                               0x4400001f,
	  PDAP_DEVICE_TOKEN=                       0x44000043,
	  PDAP_REFW_HEADER=                        0x44000042,
	  PDAP_FILENAME=                           0x4400003e,
	  PDAP_GET_ONLY_THIS_SR=                   0x34000040,
	  PDAP_SR_STRING=                          0x4400001c,
	  PDAP_ORIG_DOCTYPE=                       0x3400001e,
	  PDAP_APNS_FLAGS=						   0x14000044,
	  PDAP_APNS_PIPE_FLAGS=					   ( PDAP_APNS_FLAGS+1 ),
	  PDAP_TEXT=							   0x4400004a,
	  PDAP_APP_DEFINED_FLAGS  =                0x1400004b,
	  PDAP_CHATUSER_DATASIZE=				   ( PDAP_APP_DEFINED_FLAGS+1 ),

	  PDAP_FILE_DATA=                          0x64000041,

	  // calendar entry parameters
	  PDAP_LOCATION=							   0x4400002a,
	  PDAP_INVITE_COMMAND=					   0x3400002c,
	  PDAP_ALL_DAY_EVENT						= 0x34000028,
	  PDAP_MARK_AS_VIEWED						= 0x34000027,
	  PDAP_USE_MAILTEMPLATE						= 0x34000038,
	  PDAP_NO_APPEND							= 0x3400003a,
	  PDAP_ACCEPT_CRYPT_V1						= 0x34000039,
	  PDAP_IS_HTML								= 0x34000007,
	  PDAP_IS_REPLY								= 0x34000009,
		PDAP_IS_FORWARD							= 0x3400000a,
		PDAP_DELIVER_ATT						= 0x3400000b,

		PDAP_TO_DATE							=0x14000024,
		PDAP_FROM_DATE							=0x14000023,
		PDAP_PAGE_NR							=0x14000021,

		PDAP_MAXITEMS							= 0x24000002,
		PDAP_MIN_REQ_ICP						= 0x24000016,
		PDAP_FIRSTENTRYPOS						= 0x14000019,
		PDAP_LAST_CHANGETIME					= 0x14000047,
		PDAP_GET_CALENTRIES_FLAGS				= 0x14000046,
		PDAP_ADDRSTR_IDS						= 0x5400001b,
		PDAP_SR_LIST							= 0x54000018,
		PDAP_FROMPATH					        = 0x44000001,
		PDAP_PROPERTY_ID						= 0x14000005,
		PDAP_FROMPOS							= 0x14000003,
		PDAP_SR_DATA							= 0x1400000f,
		PDAP_SR_LEN								= 0x1400000e,
		PDAP_SR_OFFSET						    = 0x1400000c,
		PDAP_ADDR_REC							= 0x64000022,

	    PDAP_SR_TEXT							= 0x64000025,
	    PDAP_SR_VALUES							= 0x64000026,

	    PDAP_DELETE_APPOINTMENT=                 0x3400002e,
	    PDAP_DAT_PATH							= 0x4400001d,

		PDAP_ENDDATE							   =0x14000030,
		PDAP_RECURRENCE                            =0x1400002f,
		PDAP_PDA_OS=                                0x14000031,
		PDAP_NOTIFY_LASTCHANGETIME=                0x14000017,

		PDAP_SHORTCUT_EXEC_ORIGINAL=			   0x3400004f,

		PDAP_DELIVER_LIVECOMMENTS=			   0x3400004d,

	   //tasks
	   	PDAP_REMINDTIME=                        0x14000029,
	      PDAP_TASKREC=                           0x14000032,
	      PDAP_TASK_TOTAL_WORK=                   0x14000033,
	      PDAP_TASK_ACTUAL_WORK=                  0x14000034,
	      PDAP_TASK_DATE_COMPLETED=               0x14000035,
	      PDAP_TASK_COMPANIES=                    0x44000036,
	      PDAP_TASK_RESOURCES=                    0x44000037,
	      PDAP_TASK_ACCEPT=												0x34000049,
		  PDAP_ATTENDEES							=				0x4400002d,
		  PDAP_AUTH_CRYPTED_V1						=				0x6400003c,

		  PDAP_SPNOTIFICATION=                        0x64000050,

		  PDAP_SEARCH_FLAGS=                          0x1400004e,

		// ATTACHES
		PDAP_ATTACH_ENTRIES_EML=						0x64000048,

	      PDAP_CONVERT_TO_GIF=                        0x34000020,
	      PDAP_ACCEPT_PACKED_DATA=                    0x3400001a,
	      PDAP_SR_STRID=                              0x3400000d,

	  // ----------------------------------------------------------------------------
	  //PDA-Parameterflags
	  PDA_PARAM=                               0x04000000,
	  PDA_VALUE=                               0x02000000,
	  PDA_OS_WM500=								0x01,
	  PDA_OS_MIDP20=							0x02,
	  PDA_ACTION=                              0x01000000,

	  PDA_DT_LONG=0x10000000,
	  PDA_DT_WORD=0x20000000,
	  PDA_DT_CHAR=0x30000000,
	  PDA_DT_LPSTR=0x40000000,
	  PDA_DT_LONGARRAY=0x50000000,
	  PDA_DT_BINARY=0x60000000,
	  PDA_DT_LONGLONG=0x70000000,
	  PDA_DT_MASK=0xf0000000,

	  //Calendar constants
	  PDA_RECURRENCE=0x11D,
	  PDA_DISPLAYAS_CALENDAR=    0x6,

	  // SRID (directory records)
	  SRID_NULL = 0,
	  SRID_TO = 1,
	  SRID_FROM= 2,
	  SRID_FILENAME= 3,
	  SRID_SUBJECT = 4,
	  SRID_TXCSID = 5,
	  SRID_ERRORINFO= 6,
	  xxSRID_ORIGFNAME= 7,
	  SRID_ACCOUNTKEY= 8,
	  SRID_ROUTINGID= 9,
	  SRID_ADDRESS= 10,
	  SRID_DESTPATH= 25,
	  SRID_LAST_ADDR= 24,
	  SRID_CONTACT= 26,
	  SRID_PROVIDER= 27,
	  SRID_LOCALCOUNTRYCODE= 28,
	  SRID_MSGID= 30,
	  SRID_SERIALNUMBER= 29,
	  SRID_SUBADDR= 32,
	  SRID_LOCATION= 33,
	  SRID_OUTGOINGCLI= 34,  /*Outgoing Caller ID*/
	  SRID_CONTENT_TYPE= 35,  // Content Type
	  SRID_REPLY_TO= 36,  // Reply-To
	  SRID_TCK_REPLY_TO= 37,
	  SRID_NDS_USERNAME= 38,  // NDS Username
	  SRID_LINK= 40,
	  SRID_VCF_ATTACHMENT= 41,
	  SRID_SMS_COUNTRY_CODE= 42,  // sms country codes
	  SRID_SMS_NETWORK_CODE= 43,  // sms network codes
	  SRID_HOUSE_CONTROL= 44,
	  SRID_AUTOMATION_VALUE= 45,
	  SRID_SERIAL_JOB= 46,
	  SRID_EXTERNAL_EXTENSION= 47,
	  SRID_SUBTYPE= 48,
	  SRID_CONVHTML= 49,
	  SRID_ADDTVTEXT= 50,
	  SRID_TVSUB_TITLE= 51,
	  SRID_HARDWARE_TYPE= 52,
	  SRID_TV_COUNTRY= 53,
	  SRID_TV_YEAR= 54,
	  SRID_FROM_DISPLAYNAME= 55,
	  SRID_TO_DISPLAYNAME= 56,
	  SRID_AUTOMATION_VALUEEX= 57,
	  SRID_PIC_YEAR= 58,
	  SRID_FULLNAME= 31,
	  SRID_EXCHANGE_MESSAGEID=			192,
	  SRID_DISABLEHEADER=				193,
	  SRID_MAILGATE_MESSAGEID=			194,
	  SRID_TIMBERCONSULT=				195,
	  SRID_NNTPEMAILDISPLAY= 			196,
	  SRID_NNTPEMAILADDRESS= 			197,
	  SRID_NNTPACCOUNT= 				198,
	  SRID_NNTPPASSWORD= 				199,

	  SRID_UP2DATE= 190,
	  SRID_TEMP_REPLICATION_PART_STRING=						191,
	  SRID_xxCOUNT= 200,

	  SRRECNO_MASK=                            0x00FFFFFF,
	  SRVALOFF_MASK=                           0x01FF,
	  SRVALLEN_MASK=                           0x0E00,

	  DELETED_SR_ENTRY=                        0x80000000,
	  END_RECNO_SIGN=                          -1,
	  END_ADDRSTR_IDS_SIGN=                    -1,
	  ADDR_UDEFINDED_FIELDS=                   85888,

	  // value commands
	  VCMD_SRPOS=                              0x00030000,
	  VCMD_SUBARCHIVE_EXIST=                   0x00040000,
	  VCMD_SR=                                 0x00050000,
	  VCMD_ATTACHEMENT_COUNT=                  0x00080000,
	  VCMD_ATTACHEMENT_LONGFILENAME=           0x000b0000,
	  VCMD_ATTACHEMENT_DESCRIPTION=            0x000c0000,
	  VCMD_ATTACHEMENT_OPTIONS=                0x000d0000,
	  VCMD_ATTACHEMENT_STATUS=                 0x000e0000,
	  VCMD_ATTACHEMENT_SIZE=                   0x000f0000,
	  VCMD_NOTIFY_SR_LIST=                     0x00150000,
	  VCMD_ADDRSTRS=                           0x00160000,
	  VCMD_REALPATH=                           0x00170000,
	  VCMD_MINSRVALUES=                        0x00180000,
	  VCMD_GET_PROPERTY=                       0x00190000,
	  VCMD_GET_STRBYID=                        0x001a0000,
	  VCMD_SR_DATA=                            0x001b0000,
	  VCMD_ENTRIES_READCOUNT=                  0x001c0000,
	  VCMD_STREAMING_IP=                       0x001d0000,
	  VCMD_RSSFEED_ICON_NAME=                  0x001e0000,
	  VCMD_ARCHIVE_SYMNUMBER=                  0x001f0000,
	  VCMD_RECURRENCE_RECS=                    0x00250000,
	  VCMD_CHECK_CAL_ENTRIES=                  0x00260000,
	  VCMD_CAL_OTHER_USER_PRIVATE=             0x00270000,
	  VCMD_GET_TSENDREC=                       0x00280000,
	  VCMD_VALUE_MASK=                         0x00ff0000,

	  // values: data type | PDA_VALUE | value command (| sub id)
	  PDAV_SRPOS=									0x12030000,
	  PDAV_SR=										0x02050000,
	  PDAV_SUBARCHIVE_EXIST=						0x32040000,
	  PDAV_ATTACHEMENT_COUNT=						0x32080000,
	  PDAV_ATTACHEMENT_LONGFILENAME=				0x420b0000,
	  PDAV_ATTACHEMENT_DESCRIPTION=					0x420c0000,
	  PDAV_ATTACHEMENT_OPTIONS=						0x220d0000,
	  PDAV_ATTACHEMENT_STATUS=						0x220e0000,
	  PDAV_ATTACHEMENT_SIZE=						0x120f0000,
	  PDAV_ADDRSTRS=								0x52160000,
	  PDAV_REALPATH=								0x42170000,
	  PDAV_MINSRVALUES=								0x52180000,
	  PDAV_GET_PROPERTY=							0x02190000,
	  PDAV_GET_PROPERTY_HTMLPART_PLAIN=				0x02190001,
	  PDAV_GET_PROPERTY_ISHTML=						0x02198001,
	  PDAV_GET_PROPERTY_REPLY_TO=					0x02194018,
	  PDAV_GET_PROPERTY_TO=							0x02194019,
	  PDAV_GET_PROPERTY_CC=							0x0219401a,
	  PDAV_GET_PROPERTY_BCC=						0x0219401b,
	  PDAV_GET_PROPERTY_SCHEDULE_TO_ADDRESSES=		0x02194028,
	  PDAV_GET_PROPERTY_TASK_DATE_COMPLETED=		0x021900c9,
	  PDAV_GET_PROPERTY_TASK_TOTAL_WORK=			0x021900ca,
	  PDAV_GET_PROPERTY_TASK_ACTUAL_WORK=			0x021900cb,
	  PDAV_GET_PROPERTY_TASK_COMPANIES=				0x021940cc,
	  PDAV_GET_PROPERTY_TASK_RESOURCES=				0x021940cd,
	  PDAV_GET_PROPERTY_RSSFEED_URL=				0x021940f3,
	  PDAV_GET_STRBYID=								0x421a0000,
	  PDAV_TO=										0x421a8001,
	  PDAV_FROM=									0x421a8002,
	  PDAV_SUBJECT=									0x421a8004,
	  PDAV_SHOWNAME=								0x421a8004,
	  PDAV_GET_LOCATION=							0x421a8021,
	  PDAV_DISPLAYNAME_FROM=						0x421a8037,
	  PDAV_DISPLAYNAME_TO=							0x421a8038,
	  PDA_VALUE__VCMD_SR_DATA__PDA_DT_LONG=			0x121b0000,
	  PDAV_GET_DISPLAYAS=							0x121b026f,
	  PDAV_GET_INVITE=								0x121b042f,
	  PDAV_GET_SENDTIME=							0x121b081a,
	  PDAV_GET_TASK_REMINDER_TIME=					0x121b0854,
	  PDAV_GET_SCHEDULE_REMINDER_OFFSET=			0x121b085c,
	  PDAV_GET_RECURR_ENDDATE=						0x121b0982,
	  PDAV_GET_RECURRENCE=							0x121b0993,
	  PDAV_GET_STOPTIME=							0x121b09a0,
	  PDAV_ENTRIES_READCOUNT=						0x721c0000,
	  PDAV_STREAMING_IP=							0x421d0000,
	  PDAV_RSSFEED_ICON_NAME=						0x421e0000,
	  PDAV_ARCHIVE_SYMNUMBER=						0x321f0000,
	  PDAV_RECURRENCE_RECS=							0x52250000,
	  PDAV_CHECK_CAL_ENTRIES=						0x52260000,
	  PDAV_CAL_OTHER_USER_PRIVATE=					0x32270000,
	  PDAV_GET_TSENDREC=							0x52280000,

	  PDAV_PROPERTY_ENUM_MASK=						0x3FFF,
	  PDAV_PROPERTY_USEOEMTOANSI=					0x4000,
	  PDAV_PROPERTY_ONLY_LENGTH=					0x8000,
	  PDAV_PROPERTY_FLAGS_MASK=						0xC000,
	  PDAV_SRSTRID_ENUM_MASK=						0x7FFF,
	  PDAV_SRSTRID_USEOEMTOANSI=					0x8000,
	  PDAV_SRSTRID_FLAGS_MASK=						0x8000,

	  // address import parts
	  PDA_ADRIMP_FILENAME=                     0x02000000,
	  PDA_ADRIMP_PATH=                         0x03000000,
	  PDA_ADRIMP_STRIDS=                       0x04000000,
	  PDA_ADRIMP_SRPOS=                        0x05000000,
	  PDA_ADRIMP_UDEFINDED_FIELDS=             0x06000000,
	  PDA_ADRIMP_END=                          0xFF000000,
	  PDA_ADRIMP_CMD_MASK=                     0xFF000000,
	  PDA_ADRIMP_LENGTH_MASK=                  0x0000FFFF,

	  // sms import parts
	  PDA_SMSIMP_FROM=                         0x02000000,
	  PDA_SMSIMP_TO=                           0x03000000,
	  PDA_SMSIMP_STATUSTIME=                   0x04000000,
	  PDA_SMSIMP_BODY=                         0x05000000,
	  PDA_SMSIMP_ROUTING_ID=                   0x06000000,
	  PDA_SMSIMP_DONOTSETRX=                   0x07000000,
	  PDA_SMSIMP_END=                          0xFF000000,
	  PDA_SMSIMP_CMD_MASK=                     0xFF000000,
	  PDA_SMSIMP_LENGTH_MASK=                  0x0000FFFF,

	  // list entry modes
	  CLEMO_NONE=                              0,
	  CLEMO_NOVIEWED=                          1,
	  CLEMO_NOTRACKINFO=                       2,
	  CLEMO_MSG_DB_ONLY=                       4,
	  CLEMO_MSG_RSSFEED=                       8,

	  APPDF_SEGMENTED_CHATUSERS=               1;

	  // PDA Defines
	  public static final String
	  COMPANY=            "Example Software",
	  COPYRIGHT=          "Copyright \u00a9",
	  C_DATE=             "2012",
	  CONTENT_TYPE_PDADATA=        "PDAData",
	  CONTENT_TYPE_PACKED_PDADATA= "PackedPDAData",
	  PDA_REQ_FNAME=	"/pda.htm",
	  PDA_REQ_CRYPTKEY=   "PDA_REQUEST_CRYPT_KEY_PLACEHOLDER",

	  PDA_CID_IDENT=      "-14-06-WN-",

	  PDA_VINTERN=        "5014";

	  // document types
	  public static final byte
	  DOC_TYPE_FAX=               0,
	  DOC_TYPE_DIR=               1,
	  DOC_TYPE_EMAIL=             2,
	  DOC_TYPE_TMAIL=              3,
	  DOC_TYPE_WAV=                4,
	  DOC_TYPE_EXT=                5,
	  DOC_TYPE_ADDR=               6,
	  DOC_TYPE_SMS=                7,
	  DOC_TYPE_UNKNOWN=			   8,
	  DOC_TYPE_SCHEDULE=           9,
	  DOC_TYPE_ECT=               10,
	  DOC_TYPE_LINK=              11,
	  DOC_TYPE_AUDIO=             12,
	  DOC_TYPE_VIDEO=             13,
	  DOC_TYPE_TVPROG=            14,
	  DOC_TYPE_TASK=              15;

	// tracking states
  final static char
	  TCK_NONE=                                   0,
	  TCK_VIEWED=                                 1,
	  TCK_MOVED=                                  2,
	  TCK_COPIED=                                 3,
	  TCK_DELETED=                                4,
	  TCK_SHORTCUT=                               5,
	  TCK_PURGED=                                 8,
	  TCK_FORWARDED=                              7,
	  TCK_REMINDER=                               6,
	  TCK_REMINDER_COPY=                          9,
	  TCK_TASK_REPORT=                            14,
	  TCK_INPROCESS=                              11,
	  TCK_REPLIED=                                15,

	  TCK_RECEIVED=                               10,
	  TCK_DELIVERED=                              12;

  /**
   * The ADTF_* flags here and further down are single bits that combine with |; ADTF_NOTIFY_MASK
   * 0x7e is exactly LOW 0x02 | NORMAL 0x04 | HIGH 0x08 | SCHEDULES 0x10 | CC 0x20 | DONT_SHOW_BODY
   * 0x40, leaving ADTF_NOTEMPTY 0x01 and ADTF_NOTIFY_NOT_ALLOWED 0x80 outside it. The
   * PDA_VINTERN_* values are plain decimal numbers rather than single bits, and PDA_VINTERN_IPHONE
   * and PDA_GET_PROPERTY_HTMLPART_PLAIN both equal 5000. ALL_DOCTYPES 0xFF is 255 as an int, above
   * every DOC_TYPE_* byte from 0 to 15, but cast to byte it becomes -1.
   */
  final static int
	  ADTF_NOTIFY_SCHEDULES=  0x0010,
	  ADTF_NOTIFY_CC=         0x0020,
	  ADTF_NOTIFY_DONT_SHOW_BODY=0x0040,

	 // bits under PDA_VINTERN
	  PDA_VINTERN_KEEPALIVE=272,
	  PDA_VINTERN_OWN_EMAIL_WITH_SI=275,
	  PDA_VINTERN_PDA_OS=295,
	  PDA_VINTERN_NEW_DOCUMENT=300,
	  PDA_VINTERN_TASKS=302,
	  PDA_VINTERN_QUICK_SEARCH=360,
	  PDA_VINTERN_TASK_HTML_BODY=351,
	  PDA_VINTERN_AUTH_V1_PARAM=353,
	  PDA_VINTERN_ADDR_HTML_NOTE=323,
	  PDA_GET_PROPERTY_HTMLPART_PLAIN=5000,
	  PDA_VINTERN_CRYPT_V1=341,
	  PDA_VINTERN_STREAMING_IP=319,
	  PDA_VINTERN_DAVID11=374,
	  PDA_VINTERN_SERVERINFO_SITEID=383,
	  PDA_VINTERN_IPHONE=5000,
	  PDA_VINTERN_IPHONE_SITEID=5001,
	  PDA_VINTERN_IPHONE_SERVERINFO=5002,
	  PDA_VINTERN_APPSTORE_PRERELEASE_DV11=5003,
	  PDA_VINTERN_IPHONE_CRYPT_V1=5007,
	  PDA_VINTERN_IPHONE_PUSH_SERVICE=5010,
	  PDA_VINTERN_IPHONE_CHAT=5011,
	  PDA_VINTERN_IPHONE_OFFLINE=5331,

	//struct ADTP_STATUS==========================
	  ADTF_NOTEMPTY=               0x01,
	  ADTF_NOTIFY_LOW=             0x02,
	  ADTF_NOTIFY_NORMAL=          0x04,
	  ADTF_NOTIFY_HIGH=            0x08,
	  ADTF_NOTIFY_MASK=            0x7e,        // all
	  ADTF_NOTIFY_NOT_ALLOWED=     0x80,
	  ADTF_VALID_NOTIFY_FLAGS=     0x100,

	 // Global Aliases===============================
	  ALL_DOCTYPES=                0xFF;

	// multipart names
  final static String
	  PDAMP_MAILPART=             "mail",
	  PDAMP_JOBPART=              "job",
	  PDAMP_ADRJOB=               "adrjob",
	  PDAMP_SMSJOB=               "smsjob",
	  PDAMP_CMDLINE=              "cmdline",
	  PDAMP_REFW_TO=              "refwto",
	  PDAMP_REFW_FROM=            "refwfrom",
	  PDAMP_REFW_SUBJECT=         "refwsubject",
	  PDAMP_REFW_MAILTO=          "refwmailto",
	  PDAMP_REFW_MAILFROM=        "refwmailfrom",
	  PDAMP_REFW_OTHERS=          "refwothers",
	  PDAMP_REFW_HEADER=          "refwhdr", // si-xml
	  PDAMP_STRBYID=              "strbyid", // si-xml
	  PDAMP_COMMAND=              "command",
	  PDAMP_ADRPIC=               "adrpic";

  // -------------------------------------------------------------
  // flags for getting calendar entries
  final static int
    GCEF_NONE=         0x00,
    GCEF_NONE_RECURRENCE_ONLY= 0x02,
    GCEF_UPDATE_OLDER_SRPOS=   0x07
    ;
  // server push notification flags
  final static int
    SPN_FLAG_NONE=          0x00,
    SPN_FLAG_QUEUED_MESSAGE =(1<<0),
    SPN_FLAG_CHATUSERS_SEGMENTED=(1<<1),
    SPN_FLAG_CHATUSERS_END=(1<<2),
    SPN_FLAG_SEARCH_CHANGED=(1<<3);

  /**
   * GCEF_RECURRENCE_ALL evaluates to 0x01 | 0x02 = 0x03, both recurrence selectors together.
   * GCEF_UPDATE_OLDER_SRPOS 0x07 in the earlier block holds both of those bits plus 0x04, so a
   * test such as (flags & GCEF_RECURRENCE_ONLY) != 0 is also true for it. This block has to stay
   * after the one declaring GCEF_NONE_RECURRENCE_ONLY, because Java rejects a simple-name forward
   * reference in a field initializer.
   */
  final static int
    GCEF_RECURRENCE_ONLY=            0x01,
    GCEF_RECURRENCE_ALL=             (GCEF_RECURRENCE_ONLY|GCEF_NONE_RECURRENCE_ONLY);
 //type of notification from server
  enum eSPNTypes
  {
    /**
     * Being declared inside an interface, the enum is implicitly public and static. ordinal()
     * follows declaration order starting with UNKNOWN at 0, so inserting, removing or reordering a
     * constant shifts every later ordinal, and valueOf() only accepts the exact spelling of a
     * name.
     */
    UNKNOWN,
    ARCHIVE_NOTIFICATION,
    ADD_ARCHIVE_NOTIFICATION,
    REMOVE_ARCHIVE_NOTIFICATION,
    /**
     * The chat-related types are not contiguous: START_CHAT is 4, CHATMESSAGE 5, GET_CHATUSERS 8,
     * CHATUSERS 9, ACTION_USER_ONLINE 10, RESTART_CHAT 12 and GET_CHAT_PARTICIPANTS 13. Selecting
     * them by an ordinal range would therefore also catch TERMINATE_CONNECTION 6, KEEPALIVE 7 and
     * GET_MESSAGE_QUEUE 11.
     */
    START_CHAT,
    CHATMESSAGE,
    TERMINATE_CONNECTION,
    /**
     * KEEPALIVE has ordinal 7, directly after TERMINATE_CONNECTION at 6.
     */
    KEEPALIVE,
    GET_CHATUSERS,
    CHATUSERS,
    ACTION_USER_ONLINE, /** different from CHATUSERS just one user_online**/
    /**
     * GET_MESSAGE_QUEUE has ordinal 11 and lies between ACTION_USER_ONLINE at 10 and RESTART_CHAT
     * at 12.
     */
    GET_MESSAGE_QUEUE,
    RESTART_CHAT,
    GET_CHAT_PARTICIPANTS,
    /**
     * SEND_ACKNOWLEDGE has ordinal 14.
     */
    SEND_ACKNOWLEDGE,
	/**
	 * CONNECTION_INFO is the last real type, at ordinal 15. A new type goes before MAX so that MAX
	 * stays last and keeps counting the types above it.
	 */
	CONNECTION_INFO,
    /**
     * MAX has ordinal 16, which equals the number of constants declared above it. values() still
     * returns all 17 entries including MAX, so a loop over values() visits MAX unless it stops at
     * MAX.ordinal().
     */
    MAX
  }
   // ordinals match the DOC_TYPE_* constants
   public enum DOC_TYPES{
     /**
      * Inside this enum the simple name DOC_TYPE_FAX means the enum constant, but in classes that
      * implement the interface it means the byte field of the same name, so the enum constant
      * needs the DOC_TYPES. qualifier there. Because each ordinal equals its byte,
      * DOC_TYPES.values()[DOC_TYPE_SCHEDULE] reaches index 9 and yields
      * DOC_TYPES.DOC_TYPE_SCHEDULE. A byte outside 0 to 15 makes that lookup throw
      * ArrayIndexOutOfBoundsException.
      */
     DOC_TYPE_FAX,
     DOC_TYPE_DIR,
     /**
      * DOC_TYPE_EMAIL has ordinal 2 and DOC_TYPE_TMAIL has ordinal 3. They are separate types,
      * matching the bytes 2 and 3.
      */
     DOC_TYPE_EMAIL,
     DOC_TYPE_TMAIL,
     DOC_TYPE_WAV,
     DOC_TYPE_EXT,
     /**
      * DOC_TYPE_ADDR has ordinal 6, matching the byte DOC_TYPE_ADDR.
      */
     DOC_TYPE_ADDR,
     DOC_TYPE_SMS,
     /**
      * DOC_TYPE_UNKNOWN sits in the middle at ordinal 8, not at the end, so the ordinals after it
      * (SCHEDULE 9 through TASK 15) are still named types.
      */
     DOC_TYPE_UNKNOWN,
     /**
      * DOC_TYPE_SCHEDULE has ordinal 9, matching the byte 9.
      */
     DOC_TYPE_SCHEDULE,
     DOC_TYPE_ECT,
     DOC_TYPE_LINK,
     DOC_TYPE_AUDIO,
     DOC_TYPE_VIDEO,
     DOC_TYPE_TVPROG,
     /**
      * DOC_TYPE_TASK has ordinal 15, so values().length is 16. The comma after it is legal before
      * the semicolon. A new type has to be appended here, together with a byte constant of 16, for
      * the ordinals to keep matching the bytes.
      */
     DOC_TYPE_TASK,
   };

	// Connection-Retval id's=============================
	// header.status
	 int NOTIFY_STATUS_OKAY =202;
		/**
		 * Bit00 to Bit31 are the single bits 1 << n. Bit31 overflows to the negative int
		 * -2147483648, the same pattern as DELETED_SR_ENTRY 0x80000000, so testing it needs (x &
		 * Bit31) != 0 rather than a greater-than comparison. Status codes and WB_VINTERN_* numbers
		 * share this block and some values coincide: 500 is SERVER_ERROR and
		 * SEND_CHATMESSAGE_FAILED, 504 is NOTIFY_STATUS_CONNECTION_CLOSED and
		 * WB_VINTERN_TASK_HTML_BODY, and 510 is SERVER_ERROR_INVALID_VERSION and
		 * WB_VINTERN_QUICK_SEARCH. NOTIFY_STATUS_OKAY, declared just above, shares 202 with
		 * SEND_CHATMESSAGE_RESTART, so a number is only meaningful together with where it came
		 * from.
		 */
		public static final int

		Bit00=( 1 )      ,
		Bit01=( 1 << 1 ) ,
		Bit02=( 1 << 2 ) ,
		Bit03=( 1 << 3 ) ,
		Bit04=( 1 << 4 ) ,
		Bit05=( 1 << 5 ) ,
		Bit06=( 1 << 6 ) ,
		Bit07=( 1 << 7 ) ,
		Bit08=( 1 << 8 ) ,
		Bit09=( 1 << 9 ) ,
		Bit10=( 1 << 10 ) ,
		Bit11=( 1 << 11 ) ,
		Bit12=( 1 << 12 ) ,
		Bit13=( 1 << 13 ) ,
		Bit14=( 1 << 14 ) ,
		Bit15=( 1 << 15 ) ,
		Bit16=( 1 << 16 ) ,
		Bit17=( 1 << 17 ) ,
		Bit18=( 1 << 18 ) ,
		Bit19=( 1 << 19 ),
		Bit20=( 1 << 20 ),
		Bit21=( 1 << 21 ),
		Bit22=( 1 << 22 ),
		Bit23=( 1 << 23 ),
		Bit24=( 1 << 24 ),
		Bit25=( 1 << 25 ),
		Bit26=( 1 << 26 ),
		Bit27=( 1 << 27 ),
		Bit28=( 1 << 28 ),
		Bit29=( 1 << 29 ),
		Bit30=( 1 << 30 ) ,
		Bit31=( 1 << 31 ),

	 	// chat message results
	 	SEND_CHATMESSAGE_SUCCESS =201,
	 	SEND_CHATMESSAGE_RESTART =202,
	 	SEND_CHATMESSAGE_FAILED =500,

	  // PDA - ERROR - Request NOT OK
	  SERVER_ERROR_INVALID_VERSION=510,
	  // PDA - ERROR - OTHER
	  SERVER_ERROR=500,
	  USING_ICFWM_DISABLED_BY_ADMIN=                508,

	  NOTIFY_STATUS_CONNECTION_CLOSED=              504,

	  // server versions
	  WB_VINTERN_DISPLAYAS=                         347,
	  WB_VINTERN_NEW_APPOINTMENT=                   359,
	  WB_VINTERN_UTF8_BODY=                         362,
	  WB_VINTERN_INVITE=                            385,
	  WB_VINTERN_KEEPALIVE=                         386,
	  WB_VINTERN_ARCHIVE_READ_UNREAD_COUNT=         388,
	  WB_VINTERN_RECURRENCE=                        393,
	  WB_VINTERN_NEW_DOCUMENT=                      406,
	  WB_VINTERN_TASKS=                             407,
	  WB_VINTERN_STREAMING_IP=                      409,
	  WB_VINTERN_ADDR_HTML_NOTE=                    410,
	  WB_VINTERN_CRYPT_V1=                          487,
	  WB_VINTERN_TASK_HTML_BODY=                    504,
	  WB_VINTERN_AUTH_V1_PARAM=                     506,
	  WB_VINTERN_QUICK_SEARCH=                      510,
	  WB_GET_PROPERTY_HTMLPART_PLAIN=               532,
	  WB_VINTERN_IPHONE_1=                          537,
	  WB_VINTERN_IPHONE_ADDRIMP_UDEFINED_FIELDS=    541,
	  WB_VINTERN_SITEID=                            543,
	  WB_VINTERN_RSS_ICON_NAME=                     546,
	  WB_VINTERN_IPHONE_SERVERINFO=                 548,
	  WB_VINTERN_RSSFEED_ARCHIVES=                  549,
	  WB_VINTERN_IPHONE_ADDRESS_SYNC=               550,
	  WB_VINTERN_APPSTORE_PRERELEASE_DV11=          551,
	  WB_VINTERN_ACCEPT_SEPERATED_REFW_HEADER=      557,
	  WB_VINTERN_APPSTORE_RELEASE_DV11=             580,
	  WB_VINTERN_IPHONE_CRYPT_V1=                   585,
	  WB_VINTERN_SERVERINFO_SITEID=                 592,
	  WB_VINTERN_SYMNUMBER=                         594,
	  WB_VINTERN_IPHONE_PUSH_SERVICE=               597,
	  WB_VINTERN_BFX_NO_DOS_NAME=                   600,
	  WB_VINTERN_RECURRENCE_RECS=                   605,
	  WB_VINTERN_ATTACH_EML=                        613,
	  WB_VINTERN_OFFLINE=                           651,
	  WB_VINTERN_SERVERINFO_TXEMAIL=                682,
	  WB_VINTERN_TASK_REQUEST=                      695,
	  WB_VINTERN_CAL_OTHER_USER_PRIVATE=            705,
	  WB_VINTERN_CHAT=                              752,
	  WB_VINTERN_MOVE_ENTRIES=                      787,
	  WB_VINTERN_REMOVE_DEVICE_TOKENS=              794,
	  WB_VINTERN_CHAT_MESSAGE_PARTS_HAVE_SAME_ID=   796,
	  WB_VINTERN_EXIST_ENTRY=                       802,
	  WB_VINTERN_SEND_ACKNOWLEDGE=                  849,
	  WB_VINTERN_SEND_CHATMESSAGE_HTTP=             851,
	  WB_VINTERN_SEND_CONNECTION_INFO=              855;
}
