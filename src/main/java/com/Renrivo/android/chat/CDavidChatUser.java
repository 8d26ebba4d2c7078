package com.Renrivo.android.chat;

import com.Renrivo.android.Helpers.Logger;
import com.Renrivo.android.Helpers.StaticMethods;

/**
 * Fixed 670-byte record: LoginCount and UID (4 bytes each), a 150-byte name field and a 512-byte
 * address field; 4+4+150+512 = 670.
 */
public class CDavidChatUser {

	// Konstanten
	public static final int STRUCT_SIZE = 670;
	
	// Member
	public String	strName;
	public String	strDefaultAddr;
	public int		UID;
	public int		LoginCount;
	
	public CDavidChatUser()
	{
		// Empty until a fill succeeds. Fields are assigned as they are read, so an exception
		// midway leaves the earlier ones updated while the result is 0.
		strName = "";
		strDefaultAddr = "";
	}
	
	// /////////////////////////////////////////////////////////////////////////
	// Deserialize
	// /////////////////////////////////////////////////////////////////////////

	public int fillFromByteArray(byte[] _baContent)
	{
		// den offset = 0 uebergeben
		return fillFromByteArray(_baContent, 0);
	}

	/**
	 * Deserialisiert aus <code>_baContent</code> eine CDavidChatUser-Instanz.
	 * 
	 * @param _baContent
	 *            das zu verarbeitende <code>byte[]</code>
	 * @param _nOffset
	 *            Ab an welcher Stelle im <code>byte[]</code> stehen die
	 *            gewuenschten Daten
	 * @return die Position nach den deserialisierten Bytes, bei einem Fehler 0
	 */
	public int fillFromByteArray(byte[] _baContent, int _nOffset)
	{
		// Das Ergebnis dieser Methode
		int nResult = 0;

		// Plausipruefung
		if (_baContent == null)
		{
			// Fehlermeldung ausgeben
			Logger.e("Das uebergebene ByteArray war null!");
		}
		else if (_baContent.length - _nOffset < STRUCT_SIZE)
		{
			// Das uebergebene Array ist zu klein
			Logger.e("Das uebergebene ByteArray enthielt zu wenig Daten!!");
		}

		// Alles ok, weitermachen
		else
		{
			try
			{
				int nOffset = _nOffset; // eine Hilfsvariable nutzen

				// Die LoginCount aus dem Array lesen
				LoginCount = StaticMethods.getNextIntValue(_baContent, nOffset);
				// LoginCount comes before UID here, the reverse of ApiUserRecord's order.
				nOffset += 4;

				// Die UID aus dem Array lesen
				UID = StaticMethods.getNextIntValue(_baContent, nOffset);
				nOffset += 4;
				
				// Ein temporaeres Array anlegen um den String aus dem byte[] zu lesen
				byte[] baName = new byte[150];
				// The whole fixed-size field is copied, whatever length the text inside it has.
				System.arraycopy(_baContent, nOffset, baName, 0, baName.length);
				nOffset += 150;
				
				// Jetzt den gelesenen String an das erste NULL-Byte abschneiden lesen
				int nNullIndex = StaticMethods.findNextNullInByteArray(baName, 0);
				// The text ends at the first zero byte and the rest of the field is ignored. The
				// bytes are decoded with the platform default charset.
				strName = new String(baName, 0, nNullIndex);

				// Ein temporaeres Array anlegen um den String aus dem byte[] zu lesen
				byte[] baDefaultAddr = new byte[512];
				System.arraycopy(_baContent, nOffset, baDefaultAddr, 0, baDefaultAddr.length);
				// After both string fields the offset is start + 670, which is the value returned.
				nOffset += 512;

				// Jetzt den gelesenen String an das erste NULL-Byte abschneiden lesen
				nNullIndex = StaticMethods.findNextNullInByteArray(baDefaultAddr, 0);
				strDefaultAddr = new String(baDefaultAddr, 0, nNullIndex);
				
				// Das ist das Ergebnis dieser Methode
				nResult = nOffset;
			}
			// Irgendeine andere Ausnahmesituation ist aufgetreten
			catch (final Exception _e)
			{
				// Ausnahme behandeln
				Logger.e("Ausnahme 011_0001: ", _e);
			}
		}

		// fertig
		return nResult;
	}

	// /////////////////////////////////////////////////////////////////////////
}
