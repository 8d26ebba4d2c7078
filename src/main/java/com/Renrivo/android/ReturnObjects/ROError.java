package com.Renrivo.android.ReturnObjects;

import com.Renrivo.android.Helpers.Logger;

/**
 * Rückgabeobjekt, welches den Returncode und die dazugehörige Meldung beinhaltet
 * 
 */
public class ROError
{
	/**
	 * Rückgabecode
	 */
	private final Integer nCode;
	

	/**
	 * Dazugehörige Fehlermeldung
	 */
	private final String strMessage;
	

	/**
	 * Boolean, ob kein Fehler vorliegt
	 */
	public final boolean ok;
	

	/**
	 * Konstruktor ohne Fehler. Gibt Fehlercode 0 mit leerem String zurück
	 */
	public ROError()
	{
		this.nCode = 0;
		this.strMessage = "";
		this.ok = true;
	}
	

	/**
	 * Konstruktor für Fehlercode und Fehlermeldung.
	 * Boolean ok wird dabei direkt festgelegt
	 * @param _nCode Fehlercode
	 * @param _strMessage Fehlermeldung
	 */
	public ROError(Integer _nCode, String _strMessage)
	{
		this.nCode = _nCode;
		this.strMessage = _strMessage;
		// Unboxing nCode here throws NullPointerException for a null _nCode. Only code 0 counts as
		// ok.
		this.ok = (nCode == ReturnCodes.OK);
	}
	

	/**
	 * Gibt den Fehlercode zurück
	 * @return Fehlercode
	 */
	public Integer getCode()
	{
		return nCode;
	}
	

	/**
	 * Gibt die Fehlermeldung zurück
	 * @return Fehlermeldung
	 */
	public String getMessage()
	{
		return strMessage;
	}
	
	
	/**
	 * @return Fehlermeldung inklusive des vorangestellten Returncodes
	 */
	public String getFullMessage()
	{
		return "Fehler " + getCode() + ": " + getMessage();
	}
	

	/**
	 * Bei Fehler erfolgt Logger.e des Fehlers
	 */
	public void logError() {
		// Success objects log nothing. Only a non-zero code produces a Logger.e line.
		if(ok == false) {
			Logger.e("Fehler " + getCode() + ": " + getMessage());
		}
	}
	
}
