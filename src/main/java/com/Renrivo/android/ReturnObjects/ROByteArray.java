package com.Renrivo.android.ReturnObjects;

/**
 * Rückgabeobjekt, welches den Rückgabecode und die dazugehörige Meldung beinhaltet.
 * Zudem wird ein Byte-Array mitgeliefert.
 * 
 */
public class ROByteArray extends RO<byte[]>
{
	/**
	 * Boolean, ob kein Fehler vorliegt
	 */
	public final boolean ok = super.ok;
	
	
	/**
	 * Konstruktor ohne Fehler. Gibt Fehlercode 0 mit leerem String und dem Objekt zurück
	 */
	public ROByteArray(byte[] _returnByteArray)
	{
		super(0, "", _returnByteArray);
	}
	

	/**
	 * Konstruktor für Objekt, Fehlercode und Fehlermeldung.
	 * Boolean ok wird dabei direkt festgelegt
	 * @param _nCode Fehlercode
	 * @param _strMessage Fehlermeldung
	 * @param _returnByteArray Objekt, welches zurückgegeben werden soll
	 */
	public ROByteArray(Integer _nCode, String _strMessage, byte[] _returnByteArray)
	{
		super(_nCode, _strMessage, _returnByteArray);
	}
	

	/**
	 * Gibt das Byte-Array-Objekt zurück
	 * @return Byte-Array
	 */
	public byte[] getByteArray()
	{
		return super.getObject();
	}
	
}
