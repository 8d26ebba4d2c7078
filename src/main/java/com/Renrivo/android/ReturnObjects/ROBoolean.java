package com.Renrivo.android.ReturnObjects;

/**
 * Rückgabeobjekt, welches den Rückgabecode und die dazugehörige Meldung beinhaltet.
 * Zudem wird ein Boolean mitgeliefert.
 * 
 */
public class ROBoolean extends RO<Boolean>
{
	/**
	 * Boolean, ob kein Fehler vorliegt
	 */
	public final boolean ok = super.ok;
	
	
	/**
	 * Konstruktor ohne Fehler. Gibt Fehlercode 0 mit leerem String und dem Objekt zurück
	 */
	public ROBoolean(Boolean _returnBoolean)
	{
		super(0, "", _returnBoolean);
	}
	

	/**
	 * Konstruktor für Objekt, Fehlercode und Fehlermeldung.
	 * Boolean ok wird dabei direkt festgelegt
	 * @param _nCode Fehlercode
	 * @param _strMessage Fehlermeldung
	 * @param _returnBoolean Objekt, welches zurückgegeben werden soll
	 */
	public ROBoolean(Integer _nCode, String _strMessage, Boolean _returnBoolean)
	{
		super(_nCode, _strMessage, _returnBoolean);
	}
	

	/**
	 * Gibt das Boolean-Objekt zurück
	 * @return Boolean
	 */
	public Boolean getBoolean()
	{
		return super.getObject();
	}
	
}
