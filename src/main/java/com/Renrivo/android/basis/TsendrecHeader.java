package com.Renrivo.android.basis;

public abstract class TsendrecHeader 
{
	
	public static final int SNDX_LIVE_COMMENTS = 0x00000002;
	public static final int SNDX_RSS_FEED = 0x00000010;
	public static final int SNDX_REMINDER_TO_USER_IN = 0x00000020;
	public static final int SNDX_CREATE_SRINDEX = 0x00000040;
	public static final int SNDX_RX_REPLY_REMINDER = 0x00000080;


	public static final int SNDX_REPLY_REMINDER = 0x00000100;
	public static final int SNDX_SMIME_SIGNED = 0x00000200;
	public static final int SNDX_SMIME_ENCRYPTED = 0x00000400;
	public static final int SNDX_UTF8_BODY = 0x00001000;
	public static final int SNDX_FORCE_TRACK_ENTRY = 0x00000800;

	public static final int SNDF_ALLDAY_NO_WORKDAY = 0x08000000; // allday vom keinem Workingday aus Kalender d.h. nicht in Monatsuebersicht anzeigen
	public static final int SNDX_EXT_RECURR = 0x00008000;

	public static final int  SNDX_TOBIT_HOLIDAY = 0x00004000;
	public static final int  SNDX_UTF8 = 0x00010000;

	public static final int SNDX_REP_DUMMY_ENTRY = 0x00020000;
	public static final int SNDX_REP_ATTACHMENT_LIMITED = 0x00040000;
	public static final int SNDX_REP_SIZE_LIMITED = 0x00080000;

	public static final int SNDX_NO_USERROUT = 0x00100000;
	public static final int SNDX_ATTENDEES = 0x00400000;  // VERANSTALTUNGS ZUGEHÖRIGKEIT IN DLG LIVE SETZEN
	public static final int SNDX_ETRN = 0x00800000;
	public static final int SNDX_REPLYED = 0x01000000;

	public static final int SNDX_FORWARDED = 0x02000000;

	/*! - Dieser Job dient dem Transfer eines IHS                */
	public static final int  SNDX_IHS_JOB  					= 0x04000000;

	/*! - Komprimiertes Archiv fÃ¼r DMS-Eintrag                                                 */
	/*! -               Flag wird gesetzt, wenn Datenfelder, die vom Benutzer ge ndert werden                  */
	/*! -               dÃ¼rfen (z.B. KommentarPad) im Archiv komprimiert daliegen, die restlichune          */
	/*                 komprimierten Daten sonst unverÃ¤ndert sind. Die Delta-Daten beginnen evtl. erst mit    */
	/*      		      dem Text-Block, der alle variablen Texte enthÃ¤lt.                                    */
	/*               Diese Datenliegen als zlib-komprimierter RAW-Stream vor. Das Flag wird durch            */
	/*               NAFARC.DLL zum schnellee Erkennung im Index gesetzt.                                   */

	public static final int  SNDX_PACKED_ARCHIVE   		= 0x08000000;

	/**
	 * This flag has the same bit value as SNDX_PACKED_ARCHIVE and SNDF_ALLDAY_NO_WORKDAY.
	 */
	public static final int  SNDX_TLS_USED 				= 0x08000000;

	public static final int  SNDX_OVERWRITE 			= 0x10000000;
	/*! - Dieser Job enthÃ¤lt ein Mail mit TLS-Pfadweg auf dem IHS  */
	public static final int  SNDX_USETLS 				= 0x20000000;

	/*! - Der Job hat einen Anhang ohne ViewPort Kommentar    */
	public static final int  SNDX_NOARCHIVE			 	= 0x40000000;

	/*! - Neuer Typ - Recherche in Fremdarchiven */
	public static final int  SNDX_RESEARCH 				= 0x80000000;

	
	/*! - Dieser Job ist ein InModForward  */
	public static final int  SNDX_NO_LOCAL				= 0x00200000;

	
	public static final int  SND_FREE 					= 0x0001;
	public static final int  SND_DIR_ONLYMAINARCHIVE 	= 0x0002;
	public static final int  SND_RX 					= 0x0008;

	/*! - Dieser Eintrag wurde bereits mindestens einmal geÃ¶ffnet */
	public static final int  SND_VIEWED 				= 0x0100;

	/*! - Dieser Eintrag wurde bereits gelöscht   */
	public static final int  SND_DELETED 				= 0x0400;

	public static final int  SNDF_GOOD 					= 0x0020;
	public static final int  SNDF_BAD 					= 0x0040;
	/**
	 * Tests both result bits at once.
	 */
	public static final int  SNDF_GOOD_BAD_MASK 		= (SNDF_GOOD | SNDF_BAD);


	public static final int  SNDO_PRIORITY_MASK 		= 0x000C;
	public static final int  SNDO_DOCTYPE_MASK 			= 0x7000;


	public static final int  HIGH_PRIORITY 				= 0x02;
	public static final int  LOW_PRIORITY 				= 0x01;
	public static final int  NORMAL_PRIORITY 			= 0x00;

	public static final int  SNDO_EMAIL_EXTERN 			= 0x0020;
	public static final int  SNDF_REGISTERED_DELIVERY 	= 0x04000000;
	
	/*! - Der Job hat einen Anhang ohne Body Kommentar ( Shortcut auf entsprechende Datei im SystemDir)    */
	public static final int  SNDO_SHORTCUT              = 0x0001;
	
	
	public static final int SNDF_ALLDAY_EVENT = 0x0400;
	private static final int SNDF_APPOINTMENT = 0x10000000; /* "Job enthÑlt einen Termin" */
	private static final int SNDF_CONNECT = 0x00040000; /* "Job enthÑlt einen Beziehungseintrag" */
	
	public static final int SNDF_CC = 0x00200000;
	
	public static void setSRDocType (TMinSRValues sr, byte DT)
	{
	  // Clears bits 12-14 (SNDO_DOCTYPE_MASK) before setting the new type. DT must be 0..7; for
	  // example, 5 becomes 0x5000.
	  sr.Options &= 0xFFFF8FFF ;
	  sr.Options |= ((short)DT) << 12 ;
	}

	/**
	 * Returns bits 12-14 of Options as 0..7.
	 */
	public static final short GetDocType(short Options)
	{ return((short)((Options & SNDO_DOCTYPE_MASK) >> 12));  }

	// 9 = Termin, 10 = Beziehungseintrag, ab 11 erweiterte Dokumenttypen
	public static short GetDocTypeEx(short Options,int Flags,byte ExtDocType)
	{
		int awTest = (  Flags & SNDF_APPOINTMENT) ;
		if (awTest == 0)
		{
			awTest = (Flags & SNDF_CONNECT);
			if (awTest == 0)
			{
				if (GetDocType(Options) == DOCTYPE_EXT)
					awTest = (GetExtDocType(ExtDocType) + 11);
				else
					awTest = GetDocType(Options);
			}
			else awTest = 10 ;
		}
		else awTest = 9 ;

		// The appointment flag wins over the relation flag, and the relation flag wins over the
		// stored type. With base type DOCTYPE_EXT, the number in the high nibble of ExtDocType is
		// offset by 11, so ExtDocType 0x30 gives 14.
		return((short)((Flags & SNDF_APPOINTMENT)   != 0 ? 9 :
			(Flags & SNDF_CONNECT)       != 0 ? 10         :
				GetDocType(Options) == DOCTYPE_EXT ? GetExtDocType(ExtDocType) +
					11             :
					(int)GetDocType(Options)   )) ;
	}

	/**
	 * Inverse of GetDocTypeEx. Types 9 and 10 store base type 2 plus a flag, and types 11 and up
	 * store DOCTYPE_EXT with DT - 11 in ExtDocType. Example: 14 stores 3 in the high nibble, which
	 * GetDocTypeEx turns back into 14.
	 */
	public static void SetSRDocTypeEx (TMinSRValues sr, byte DT)
	{
		if (DT == 9)
		{
			setSRDocType(sr, (byte)2) ;
			sr.Flags |= SNDF_APPOINTMENT ;
		}else
			if (DT == 10)
			{
				setSRDocType(sr, (byte)2) ;
				sr.Flags |= SNDF_CONNECT ;
			}
			else
				if (DT >= 11)
				{
					SetSRExtDocType (sr, (byte) (DT - 11)) ;
				}
				else
				{
					setSRDocType(sr, DT) ;
				}
	}


	private static final byte DOCTYPE_EXT 				= 5;
	/**
	 * This mask is the high nibble of ExtDocType, 0xF0, so extended types 0..15 map to document
	 * types 11..26.
	 */
	private static final int EXT_DOC_TYPE_ENUM_MASK     = (0x0F << 4 );


	private static void SetSRExtDocType (TMinSRValues sr, byte no)
	{
		setSRDocType(sr, DOCTYPE_EXT) ;
		sr.ExtDocType &= ~EXT_DOC_TYPE_ENUM_MASK ;      // Eigentlich Byte Ordnungsgemaess
		// Only bits 4-7 change; the low nibble of ExtDocType is kept.
		sr.ExtDocType |= (no << 4 ) & EXT_DOC_TYPE_ENUM_MASK;
	}

	private static final int GetExtDocType(byte ExtDocType)
	{
		return ((ExtDocType & EXT_DOC_TYPE_ENUM_MASK) >> 4 ) ;
	}


	/**
	 * Priority sits in bits 2-3 of Options, so 0x0008 gives 2, which is HIGH_PRIORITY.
	 */
	public static byte GetPriority(int  Options) { return((byte)((Options & SNDO_PRIORITY_MASK) >> 2)); }

	public static void SetSRPriority (TMinSRValues sr, int Priority)
	{
		sr.Options &= ~SNDO_PRIORITY_MASK ;
		// Masking to two bits keeps the value inside SNDO_PRIORITY_MASK.
		sr.Options |= (Priority & 3)  << 2 ;
	}
}
