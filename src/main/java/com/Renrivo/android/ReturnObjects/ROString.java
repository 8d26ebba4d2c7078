package com.Renrivo.android.ReturnObjects;

/**
 * Rückgabeobjekt, welches den Rückgabecode und die dazugehörige Meldung beinhaltet.
 * Zudem wird ein String mitgeliefert.
 * 
 */
public class ROString extends RO<String>
{
	/**
	 * Boolean, ob kein Fehler vorliegt
	 */
	public final boolean ok = super.ok;
	
	
	/**
	 * Konstruktor ohne Fehler. Gibt Fehlercode 0 mit leerem String und dem Objekt zurück
	 */
	public ROString(String _returnString)
	{
		super(0, "", _returnString);
	}
	

	/**
	 * Konstruktor für Objekt, Fehlercode und Fehlermeldung.
	 * Boolean ok wird dabei direkt festgelegt
	 * @param _nCode Fehlercode
	 * @param _strMessage Fehlermeldung
	 * @param _returnString Objekt, welches zurückgegeben werden soll
	 */
	public ROString(Integer _nCode, String _strMessage, String _returnString)
	{
		super(_nCode, _strMessage, _returnString);
	}
	

	/**
	 * Gibt das String-Objekt zurück
	 * @return String
	 */
	public String getString()
	{
		return super.getObject();
	}
	
}
