package com.Renrivo.android.chat;

import com.Renrivo.android.Helpers.Logger;
import com.Renrivo.android.Helpers.SendHelper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * Fixed 268-byte layout: a 260-byte path field, then lastchangetime and frompos as 4-byte ints.
 */
public class ArchiveNotify {

	// Konstanten
	public static final int STRUCT_SIZE = 268;	// 260+4+4
	// Members
	public String	Path;
	public int		lastchangetime;
	public int		frompos;
	
	public ArchiveNotify()
	{
		// Variablen vorbereiten
		Path = "";
		lastchangetime = 0;
		// frompos starts at -1, not 0.
		frompos = -1;
	}

		
	// /////////////////////////////////////////////////////////////////////////
	// Serialize
	// /////////////////////////////////////////////////////////////////////////

	/**
	 * Diese Methode serialisiert diese Instanz.
	 * 
	 * @return diese Instanz als ByteArray oder null, wenn ein Fehler auftrat.
	 */
	public byte[] getAsByteArray()
	{
		// Das Ergebnis dieser Methode, aber erst bei der Rueckgabe setzen
		byte[] result = null;

		// Daten pruefen
		if (Path == null)
		{
			// Fehlermeldung ausgeben
			Logger.e("Der hinterlegte Pfad ist null!");
		}
		
		// Daten pruefen
		else if (Path.length() > 259)
		{
			// Fehlermeldung ausgeben
			Logger.e("Der hinterlegte Pfad ist laenger als 259 Zeichen!");
		}
		else
		{
			try
			{
				// Ausgabestream anlegen
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				
				// Den Path ans ByteArray anhaengen
				SendHelper.AddRequestCommand(baos, this.Path);
				
				// Den Path zu 260 aufffuellen
				for (int i = Path.length()+1; i < 260; i++)
				{
					// Writes 259 - Path.length() zero bytes; e.g. a 10-character path gets 249,
					// since i runs from 11 to 259.
					SendHelper.AddRequestCommand(baos, (byte)0);
				}
				
				// Jetzt den lastchangetime ans Array haengen
				SendHelper.AddRequestCommand(baos, this.lastchangetime);
				
				// Jetzt den frompos ans Array haengen
				SendHelper.AddRequestCommand(baos, this.frompos);

				// Set only after all writes succeeded; on an IOException the method returns null.
				result = baos.toByteArray();
				baos.close();
			}
			
			catch (final IOException _e)
			{
				// Ausnahme behandeln
				Logger.e("Ausnahme 104_0001: ", _e);
			}
		}
		
		// fertig
		return result;
	}
}
