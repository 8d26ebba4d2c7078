/*
 * Collects protocol constants as interface fields, which Java makes implicitly public, static and
 * final, so code can reach them by implementing FWAPI or by qualifying the names with it. The
 * groups are network numbers, action codes, option and info bit masks, request function numbers,
 * file and property subcommand codes, encryption flags, size limits, task error codes and chat
 * command, flag and history codes. Values within one prefix are read as one numbering, so a new
 * constant should be checked against the others with the same prefix, including those written in
 * hex.
 */
package com.Renrivo.android.chat;

public interface FWAPI
{
	
	
	/**
	 * The literal exceeds Integer.MAX_VALUE, so as an int it holds a negative number; comparing it
	 * to a value read as an unsigned long would fail unless that value is cast back to int.
	 */
	public final static int UDP_REQUEST_SIGNATURE = 0xDEAFFEED;
	public final static int UDP_SLSERVER_PORT = 7564;

	/**
	 * Action codes fall in the ranges 1 to 5, 10, 20 to 21, 30 and 40 to 44, all distinct.
	 */
	public final static int ACTION_DAT_DELETED				= 1;
	public final static int ACTION_DAT_REFRESH				= 2;
	public final static int ACTION_DAT_REC_DELETED			= 3;
	public final static int ACTION_DAT_REC_MODIFIED			= 4;
	public final static int ACTION_DAT_REC_ADDED			= 5;
	public final static int ACTION_USER_ONLINE				= 10;
	public final static int ACTION_CONNECTION_LOST			= 20;
	public final static int ACTION_CONNECTION_RESTORED		= 21;
	public final static int ACTION_KEEP_ALIVE				= 30;
	public final static int ACTION_NEW_VERSION				= 40;
	public final static int ACTION_SEARCH_NOTIFICATION 		= 41;
	public final static int ACTION_WAITING_JOBS				= 42;
	public final static int ACTION_CHAT						= 43;
	public final static int ACTION_USER_SETTINGS			= 44;


	public final static int OT_TOBIT					=2291;

	/**
	 * Each option is a single bit meant to be combined with bitwise OR, for example
	 * FWO_DATA_STREAM | FWO_DATA_END gives 0x24.
	 */
	public final static int FWO_ABS_PATH							=0x0001;
	public final static int FWO_NOTIFICATION						=0x0002;
	public final static int FWO_DATA_STREAM							=0x0004;
	public final static int FWO_DATA_CONTINUE						=0x0008;
	public final static int FWO_DATA_END							=0x0020;
	public final static int FWO_DYNAMIC_IN_SIZE						=0x0040;
	public final static int FWO_DYNAMIC_SIZE						=0x0080;


	public final static int FW_MAIN_SOCKET_NO						=34531;
	public final static int FW_SEC_SOCKET_NO						=34532;
	/**
	 * Defined from FW_MAIN_SOCKET_NO, so it follows any change to it and currently equals 34531.
	 */
	public final static int FW_REQUEST_SOCKET						=FW_MAIN_SOCKET_NO;

	public final static int RS_OPEN_SOCKET							=1;
	public final static int RS_CLOSE_SOCKET							=2;
	public final static int RS_RETURN_SOCKETNR						=3;

	/**
	 * Request function numbers are written in mixed hex and decimal, for example 0x00a1 is 161,
	 * 0x0e is 14 and 0x21 is 33; counting FWA_CHAT, FWA_GET_SYSPATH and FWA_IS_FAXUSER further
	 * down, every FWA_ value in this interface is distinct.
	 */
	public final static int FWA_INIT								=0x0002;

	public final static int FWA_SETSYSSTATUS						=0x000b;
	public final static int FWA_CHECK_FN_LEN						=100;
	public final static int FWA_SETSYSSTATUSEX						=166;

	public final static int FWA_PUTSYSREC							=0x00a1;
	public final static int FWA_INH_SYSREC							=0x0008;
	public final static int FWA_REP_REC								=0x0046;
	public final static int FWA_DEL_SYSREC							=0x0009;

	public final static int FWA_SWAPINH_SYSREC						=0x0e;
	public final static int FWA_ADD_VERT							=0x0055;
	public final static int FWA_GET_VERT							=86;
	public final static int FWA_GET_UOPT							=87;
	public final static int FWA_GETJOBCHGS							=89;
	public final static int FWA_REN_FILE							=90;
	public final static int FWA_SETSYSBITS							=18;
	public final static int FWA_TEMPFNAME							=21;
	public final static int FWA_GET_FWPATH							=22;
	public final static int FWA_GET_APIPATH							=23;
	public final static int FWA_CREATERANDOMJOB						=25;
	public final static int FWA_CHKSEARCH							=0x21;
	public final static int FWA_DIRECTORY							=36;

	public final static int FWA_GET_APDS							=55;
	public final static int FWA_GET_DRKS							=58;
	public final static int FWA_PUT_DRK								=59;

	public final static int FWA_GET_INFO							=80;
	public final static int FWA_GET_UNAME							=81;
	public final static int FWA_GET_GNAME							=82;

	public final static int FWA_GETSYSPARTRECEX						=164;
	public final static int FWA_PUTSYSPARTRECEX						=165;

	public final static int FWA_DVGETLONG							=19;
	public final static int FWA_GETLONG								=17;
	public final static int FWA_GETCWD								=181;
	public final static int FWA_SETCWD								=180;
	public final static int FWA_GETDEFAULTGRP						=110;
	public final static int FWA_GETSACHGS							=120;

	public final static int FWA_GETSANAMES							=35;
	public final static int FWA_GETSHOWRECINFO						=38;
	public final static int FWA_MOVESRENTRY							=37;

	public final static int FWA_AUTHENTICATE						=195;
	public final static int FWA_GETEFFRIGHTS						=196;
	public final static int FWA_FILEFUNC							=197;
	public final static int FWA_PROPERTYFUNC						=198;
	public final static int FWA_NEWFILEFUNC							=199;
	public final static int FWA_DIRECT								=200;
	public final static int FWA_SEARCH_BY_SQL						=201;

	public final static int FWA_DELETEFBFILES						=150;
	/**
	 * Declared as long with the L suffix so the values stay positive: 0xFFFFFF0E is 4294967054,
	 * 0xFFFFFF0D is 4294967053 and 0xFFFFFF0F is 4294967055, whereas as int literals they would be
	 * negative.
	 */
	public final static long ADDITIONAL_ABS_SIGN					=0xFFFFFF0EL;
	public final static long ADDITIONAL_ABS1_SIGN					=0xFFFFFF0DL;
	public final static long ADDITIONAL_CWD_SIGN					=0xFFFFFF0FL;
	public final static int FWA_EXTGET_REC_NRS						=0x20;
	public final static int FWA_EXTGET_REC_NRS1						=0x27;

	/**
	 * Negative, so it cannot collide with a record number of zero or above.
	 */
	public final static int INVALID_RECNO							=-1;


	/**
	 * 0x80000000 is the int sign bit and equals Integer.MIN_VALUE; the other info flags sit in the
	 * low six bits.
	 */
	public final static int PORTALINFO_ABS_PATH						=0x80000000;
	public final static int PORTALINFO_JOB							=0x20;
	public final static int PORTALINFO_DRAFT						=0x10;
	public final static int PORTALINFO_TASK							=0x08;
	public final static int PORTALINFO_APPOINTMENT					=0x04;
	public final static int PORTALINFO_IN							=0x01;
	public final static int PORTALINFO_OUT							=0x02;
	/**
	 * Adding works like OR here because the six bits do not overlap: 0x20+0x10+0x08+0x04+0x01+0x02
	 * is 0x3F, or 63. PORTALINFO_ABS_PATH is not included.
	 */
	public final static int PORTALINFO_ALL							=(PORTALINFO_JOB+PORTALINFO_DRAFT+PORTALINFO_TASK+PORTALINFO_APPOINTMENT+PORTALINFO_IN+PORTALINFO_OUT);

	public final static int xSACHG_GETUSERFLAGS						=0xFE;
	public final static int xSACHG_ISUSERFLAG						=0xFF;
	public final static int SACHG_WAITING_JOBS						=0xFD;
	public final static int SACHG_JOB_BADGE							=0x100;

	/**
	 * One numbering from 1 to 14; GFWL_DAVIDCATEGORY is spelled 0x0002 but is just 2.
	 */
	public final static int GFWL_ISVALIDFAXUSER						=1;
	public final static int GFWL_DAVIDCATEGORY						=0x0002;
	public final static int GFWL_TIMEOVER							=3;
	public final static int GFWL_MIGRATE							=4;
	public final static int GFWL_MSG_TRACKING						=5;
	public final static int GFWL_GET_SERVER_TIME					=6;
	public final static int GFWL_GET_VINTERN						=7;
	public final static int GFWL_MIN_TIC_VER						=8;
	public final static int GFWL_CHECKPM							=9;
	public final static int GFWL_ISOEM								=10;
	public final static int GFWL_SITEIDOK							=12;
	public final static int GFWL_ANTIVIRUS							=14;

	/**
	 * GFWL_ and GDVL_ values never repeat across the two groups: GDVL_NEXTRECUR takes 11, which
	 * the GFWL_ list skips, and the rest run from 15 to 34.
	 */
	public final static int GDVL_NEXTRECUR							=11;
	public final static int GDVL_USE_AUTH							=15;
	public final static int xxGDVL_CHECKICXP						=16;
	public final static int GDVL_ADDON								=17;
	public final static int GDVL_SERIALNUMBER						=18;
	public final static int GDVL_NFR								=19;
	public final static int GDVL_SPAMFILTER							=20;
	public final static int GDVL_PAYBITACCOUNT						=21;
	public final static int GDVL_AVFD								=22;
	public final static int GDVL_MAX_POSTE_RESTANTE					=23;
	public final static int GDVL_IS_QUICKINFO_ALLOWED				=24;
	public final static int GDVL_TESTER_TIME						=25;
	public final static int GDVL_IS_OR_WAS_MIS						=26;
	public final static int GDVL_CHK_STRONGBOX_LICENSE				=27;
	public final static int GDVL_STRONGBOX_USER_OPTIONS				=28;
	public final static int GDVL_CHECK_SERVER_OSVERSION				=29;
	public final static int GDVL_SL_USERCOUNT						=30;
	public final static int GDVL_SYS_OPTIONSEX						=31;
	public final static int GDVL_IS_OR_WAS_OCR						=32;
	public final static int GDVL_IS_OR_WAS_TRANSLATE				=33;
	public final static int GDVL_DAVIDCARE_FLAGS					=34;

	public final static int BN_GETREC								=0;
	public final static int BN_DELREC								=1;
	public final static int BN_SETCATEGORY							=2;


	/**
	 * File subcommands use each value from 1 to 35 exactly once; FFC_GETCERT (34) is declared
	 * before FFC_PUTCERT (33).
	 */
	public final static int FFC_OPEN								=1;
	public final static int FFC_CLOSE								=2;
	public final static int FFC_READ								=3;
	public final static int FFC_WRITE								=4;
	public final static int FFC_SEEK								=5;
	public final static int FFC_FILELENGTH							=6;
	public final static int FFC_FILELENGTH64						=7;
	public final static int FFC_SEEK64								=8;

	public final static int FFC_FILESTAT							=9;
	public final static int FFC_FILEGETATTRIBUTES					=10;
	public final static int FFC_FILENAMESTAT						=11;
	public final static int FFC_FINDFIRSTFILE						=12;
	public final static int FFC_FINDNEXTFILE						=13;
	public final static int FFC_FINDCLOSE							=14;

	public final static int FFC_DELETE								=15;
	public final static int FFC_COPYFILE							=16;
	public final static int FFC_CHANGESIZE							=17;
	public final static int FFC_RENAMEFILE							=18;
	public final static int FFC_FILETIME							=19;
	public final static int FFC_EXIST								=20;

	public final static int FFC_SETATTRIBUTES						=21;
	public final static int FFC_ADDNOTIFY							=22;
	public final static int FFC_REMOVENOTIFY						=23;
	public final static int FFC_GETPROFILESTRING					=24;
	public final static int FFC_GETPROFILEINT						=25;
	public final static int FFC_WRITEPROFILESTRING					=26;
	public final static int FFC_MKDIR								=27;
	public final static int FFC_FREESPACE							=28;
	public final static int FFC_PUTEVENTLOG							=29;
	public final static int FFC_TAVFD_OPTIONS						=30;

	public final static int FFC_SERVERINFO							=31;

	public final static int FFC_GETARCDIR				=32;

	public final static int FFC_GETCERT					=34;
	public final static int FFC_PUTCERT					=33;

	public final static int FFC_CHECKOWNER							=35;

	/**
	 * Numerically equal to FFC_OPEN, so the two cannot be told apart by value alone.
	 */
	public final static int FFC_ADDNOTIFY_USER_ONLINE				=1;

	public final static int PUTEVENTLOG_FLAG_AS_JOB					=1;

	public final static int ARCDIRINFO_HAS_ACCESSINI				=1;
	public final static int ARCDIRINFO_HAS_CHILDREN					=2;

	/**
	 * Property subcommands form their own sequence from 1 to 10 and reuse numbers that also appear
	 * among the FFC_ codes.
	 */
	public final static int FPC_OPEN								=1;
	public final static int FPC_CLOSE								=2;
	public final static int FPC_READ								=3;
	public final static int FPC_GETSIZE								=4;
	public final static int FPC_DELETE								=5;
	public final static int FPC_WRITE								=6;
	public final static int FPC_GET									=7;
	public final static int FPC_REMOVE								=8;
	public final static int FPC_READ_STRING							=9;
	public final static int FPC_GET_STRING							=10;

	/**
	 * 0x10b is 267.
	 */
	public final static int DIIE_TIC_PORT							=0x10b;
	public final static int CLIENT_FLAGS_DAVIDCLIENT				=1;
	public final static int CLIENT_FLAGS_MACCLIENT					=2;

	/**
	 * The certificate-file extension and signature are plain strings; version and chunk size are
	 * plain int literals.
	 */
	public final static String CERTFILE_EXTENSION							="dcf";
	public final static String CERTFILE_SIGNATURE							="xfcd";
	public final static int CERTFILE_VERSION								=1;
	public final static int CERTFILE_CHUNKSIZE								=1024;

	/**
	 * CLIENT_CRYPT_DEFAULT and CLIENT_CRYPT_NATIVE share 0x0010, and RC4 and SSL use the same bits
	 * as the matching SLRESPONSE_CRYPT_ values.
	 */
	public final static int CLIENT_CRYPT_DEFAULT					=0x0010;
	public final static int CLIENT_CRYPT_NATIVE						=0x0010;
	public final static int CLIENT_CRYPT_RC4						=0x0020;
	public final static int CLIENT_CRYPT_SSL						=0x0040;

	/**
	 * SLRESPONSE_CRYPT_DEFAULT 0x0011 is REQUIRED | NATIVE (0x01 | 0x10). FIRST and LAST mark the
	 * crypt bits from 0x10 to 0x40, and SLRESPONSE_FLAG_KERBEROS reuses bit 0x0001 with REQUIRED.
	 */
	public final static int SLRESPONSE_CRYPT_REQUIRED				=0x0001;
	public final static int SLRESPONSE_CRYPT_FIRST					=0x0010;
	public final static int SLRESPONSE_CRYPT_NATIVE					=0x0010;
	public final static int SLRESPONSE_CRYPT_DEFAULT				=0x0011;
	public final static int SLRESPONSE_CRYPT_RC4					=0x0020;
	public final static int SLRESPONSE_CRYPT_SSL					=0x0040;
	public final static int SLRESPONSE_CRYPT_LAST					=0x0040;
	public final static int SLRESPONSE_FLAG_KERBEROS				=0x0001;


	/**
	 * Plain literals, not derived from one another, so changing one does not update the others.
	 */
	public final static int MAX_REC_NO_DWORDS										=349;
	public final static int MAX_REC_NRS												=228;
	public final static int MAX_SEARCH_RECS											=180;
	public final static int MAX_SEARCH_REC_DWORDS									=90;

	public final static int MAX_GETSHOWRECINFO_RECS									=30;


	public final static int SLLOGINREQUEST_FLAG_TAVFD										=0x01;
	public final static int SLLOGINREQUEST_FLAG_VIDEOCAPTURE								=0x02;

	/**
	 * The used size of 1500 stays 548 below the 2048 maximum.
	 */
	public final static int TCPIP_MAXBUFFERSIZE												=2048;
	public final static int TCPIP_USEDDATASIZE												=1500;


	/**
	 * Masking keeps the low 8 bits: 0x0101 & TCF_CMD_MASK is 1, which equals TCF_CMD_GETTASKSR.
	 */
	public final static int TCF_CMD_MASK									=0xFF;
	public final static int TCF_CMD_GETTASKSR								=1;


	/**
	 * Success is 0 and every failure code here is negative.
	 */
	public final static int TSKERR_OK										=0;
	public final static int TSKERR_OUTOFDATE								=-2;
	public final static int TSKERR_NOT_FOUND									=-3;
	public final static int TSKERR_INVALID_CMD								=-4;


	/**
	 * SFWL_OCR 0x0003 has the same value as SFWL_DORXTX | SFWL_TRANSLATE and as SFWL_ACTIVATE_MIS
	 * below.
	 */
	public final static int SFWL_DORXTX										=0x0001;
	public final static int SFWL_TRANSLATE									=0x0002;
	public final static int SFWL_SIGNATURE									=0x0004;
	public final static int SFWL_OCR										=0x0003;


	public final static int AS_ERROR										=1;
	public final static int AS_NOMORE										=1;

	
	/**
	 * 0xCA is 202, one above FWA_SEARCH_BY_SQL; the chat command codes that follow run from 1 to
	 * 11.
	 */
	public final static int FWA_CHAT										=0xCA;
	public final static int CHAT_COMMAND_START								= 1;
	public final static int CHAT_COMMAND_CLOSE								= 2;
	public final static int CHAT_COMMAND_SEND								= 3;
	public final static int CHAT_COMMAND_ACK								= 4;
	public final static int CHAT_COMMAND_PARTICIPANTS						= 5;
	public final static int CHAT_COMMAND_ATTENDING							= 6;
	public final static int CHAT_COMMAND_TYPING								= 7;

	public final static int CHAT_COMMAND_USERDEFINED						= 8;
	public final static int CHAT_COMMAND_SETTOPIC							= 9;
	public final static int CHAT_COMMAND_GETTOPIC							= 10;
	public final static int CHAT_COMMAND_CHECKTOPIC							= 11;


	public final static int CHAT_FLAG_INCOMPLETE							= 1;
	public final static int CHAT_FLAG_CONNECTIONCLOSE						= 2;
	public final static int CHAT_FLAG_CONNECTIONOPEN						= 2;
	public final static int CHAT_FLAG_HTML									= 4;

	/**
	 * History topic states 0 to 2; 0 is the case with no topic.
	 */
	public final static int CHAT_HIST_NO_TOPIC								= 0;
	public final static int CHAT_HIST_USER_IN_TOPIC							= 1;
	public final static int CHAT_HIST_USER_NOT_IN_TOPIC						= 2;

	public final static int NEWVERSION_FLAG_ENFORCE							= 1;


	/**
	 * Defined from the earlier SFWL_ constants, so they follow any change to SFWL_DORXTX and
	 * SFWL_TRANSLATE.
	 */
	public final static int SFWL_MIS										=SFWL_DORXTX;
	public final static int SFWL_SIGNAL_PROGRAMRECORDING					=SFWL_TRANSLATE;
	public final static int SFWL_ACTIVATE_MIS								=3;
	public final static int SFWL_DAVIDCARE_FLAGS							=4;
	public final static int SFWL_DAVIDCARE									=5;

	/**
	 * Single-bit flag with value 0x02.
	 */
	public final static int REQPF_FORCE_TV_RECORD							=0x02;


	/**
	 * Request function 24, distinct from the other FWA_ numbers above.
	 */
	public final static int FWA_GET_SYSPATH									=24;

	public final static int FWA_IS_FAXUSER									=88;


	/**
	 * Single-bit flag with value 0x0001.
	 */
	public final static int REQ_STR_PATH									=0x0001;

}
