/*
 * Maps a doc type byte to Enums.eDocTypes with a single switch. Bytes 0 to 15 map to the enum
 * constant of the same ordinal, except byte 8 and any unlisted value, which give UNKNOWN. Only
 * byte 2 also looks at the error number.
 */
package com.Renrivo.android.widget.datamanager.helper;

import com.Renrivo.android.Helpers.Logger;
import com.Renrivo.android.widget.datamanager.DataFormat.Enums;

/**
 * Maps the server's doc type byte to Enums.eDocTypes, with the meaning of the doc type switch
 * in basis/Message.
 */
public class DocTypeConverter {

	public static Enums.eDocTypes convertByteDocTypeToEnumValue(byte _bDocType, int _nErrorNo) {
		Logger.enter();
		switch (_bDocType) {
			case 0:
				return Enums.eDocTypes.FAX;
			case 1:
				return Enums.eDocTypes.DIR;
			// _nErrorNo matters only in this case: 72 turns a mail into EXT, and every other case
			// ignores it.
			case 2:
				// Fehler 72: als externe Nachricht anzeigen
				if (_nErrorNo == 72)
					return Enums.eDocTypes.EXT;
				return Enums.eDocTypes.MAIL;
			case 3:
				return Enums.eDocTypes.TMAIL;
			case 4:
				return Enums.eDocTypes.WAVE;
			case 5:
				return Enums.eDocTypes.EXT;
			case 6:
				return Enums.eDocTypes.ADDRESS;
			case 7:
				return Enums.eDocTypes.SMS;
			case 9:
				return Enums.eDocTypes.SCHEDULE;
			case 10:
				return Enums.eDocTypes.ECT;
			case 11:
				return Enums.eDocTypes.LINK;
			case 12:
				return Enums.eDocTypes.AUDIO;
			case 13:
				return Enums.eDocTypes.VIDEO;
			case 14:
				return Enums.eDocTypes.TVPROG;
			case 15:
				return Enums.eDocTypes.TASK;
			// Covers byte 8 and every value outside 0..15, e.g. -1 or 16.
			default:
				return Enums.eDocTypes.UNKNOWN;
		}
	}
}
