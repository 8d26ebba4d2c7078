package com.Renrivo.android.chat;

import com.Renrivo.android.Helpers.Logger;
import com.Renrivo.android.Helpers.StaticMethods;

/**
 * Fixed 12-byte record of three 4-byte ints, read in the order Code, UID, OnlineCount.
 */
public class ApiUserRecord {

	// Konstanten
	public static final int STRUCT_SIZE = 12;	// 3*4
	// Members
	public int Code;
	public int UID;		// UserID
	public int OnlineCount; // Usercount

		
	// /////////////////////////////////////////////////////////////////////////
	// Deserialize
	// /////////////////////////////////////////////////////////////////////////

	/**
	 * Diese Methode uebergibt an fillFromByteArray(byte[], int) den offset == 0
	 * @param _baContent
	 * 		das zu verarbeitende ByteArray
	 * @return	
	 * 		die Anzahl der gelesenen Bytes
	 */
	public int fillFromByteArray(byte[] _baContent) {
		// The record is read from the start of the array.
		return fillFromByteArray(_baContent, 0);
	}

	/**
	 * Fuellt diese Instanz mit den gelesenen Daten.
	 * 
	 * @param _baContent
	 * 		das zu verarbeitende ByteArray
	 * @param _nOffset
	 * 		Ab an welcher Stelle im byte[] stehen die gewünschten Daten
	 * @return
	 * 		die Position nach den deserialisierten Bytes. 
	 * <br><br>
	 * 		Bei einem Fehler <code>0</code> <br>
	 */
	private int fillFromByteArray(byte[] _baContent, int _nOffset) {
	
		// Start
		Logger.enter();
		
		// Das Ergebnis dieser Methode
		int nResult = 0;
		
		// Plausipruefung
		if (_baContent == null) {
			// Fehlermeldung ausgeben
			Logger.e("_baContent war null!");
		}
		else if (_baContent.length - _nOffset < STRUCT_SIZE) {
			// Das uebergebene Array ist zu klein
			Logger.e("_baContent enthielt nicht genug Daten!");
		}
		
		// Alles ok, weitermachen
		else
		{
			// Reached only when at least 12 bytes remain after the offset. A successful read
			// returns at least 12, so 0 always means failure.
			try
			{
				int nOffset = _nOffset; // eine Hilfsvariable nutzen
				
				// Den Code aus dem ByteArray lesen
				Code = StaticMethods.getNextIntValue(_baContent, nOffset);
				// Each field takes 4 bytes; e.g. offset 8 gives fields at 8, 12 and 16 and a
				// result of 20.
				nOffset += 4;
	
				// Die UID aus dem ByteArray lesen
				UID = StaticMethods.getNextIntValue(_baContent, nOffset);
				nOffset += 4;
	
				// Den OnlineCount aus dem ByteArray lesen
				OnlineCount = StaticMethods.getNextIntValue(_baContent, nOffset);
				nOffset += 4;
							
				// Das ist das Ergebnis dieser Methode
				nResult = nOffset;
			}
			// Irgendeine andere Ausnahmesituation ist aufgetreten
			catch (final Exception _e)
			{
				// Ausnahme behandeln
				Logger.e("Ausnahme 010_0001: ", _e);
			}
		}

		// fertig
		return nResult;
	}
	// /////////////////////////////////////////////////////////////////////////
}
