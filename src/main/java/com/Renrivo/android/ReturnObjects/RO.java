package com.Renrivo.android.ReturnObjects;

/**
 * RO (Rückgabeobjekt), welches den Rückgabecode und die dazugehörige Meldung beinhaltet.
 * Zudem wird ein Objekt mitgeliefert.
 * 
 */
public class RO<T>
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
	 * Das Objekt, der vom RO zurückzugebende Wert
	 */
	private final T returnObject;
	
	
	/**
	 * Konstruktor ohne Fehler. Gibt Fehlercode 0 mit leerem String und dem Objekt zurück
	 */
	public RO(T _returnObject)
	{
		// The success constructor sets ok directly, without comparing against ReturnCodes.OK.
		this.nCode = 0;
		this.strMessage = "";
		this.returnObject = _returnObject;
		this.ok = true;
	}
	

	/**
	 * Konstruktor für Objekt, Fehlercode und Fehlermeldung.
	 * Boolean ok wird dabei direkt festgelegt
	 * @param _nCode Fehlercode
	 * @param _strMessage Fehlermeldung
	 * @param _returnObject Objekt, welches zurückgegeben werden soll
	 */
	public RO(Integer _nCode, String _strMessage, T _returnObject)
	{
		this.nCode = _nCode;
		this.strMessage = _strMessage;
		this.returnObject = _returnObject;
		// nCode is unboxed for this comparison, so a null _nCode throws NullPointerException. ok
		// is true only for code 0.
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
	 * Gibt das Objekt zurück
	 * @return Objekt
	 */
	public T getObject()
	{
		return returnObject;
	}
	

	/**
	 * @return Gibt den Basis-Code des Rückgabecodes zurück
	 */
	public int getBaseCode()
	{
		// Example: code 12034 gives base 12000 (XML_TAG_NOT_FOUND). A null nCode throws on
		// unboxing.
		return ReturnCodes.base(nCode);
	}
	
	
	/**
	 * @return Fehlermeldung inklusive des vorangestellten Returncodes
	 */
	public String getFullMessage()
	{
		// Example output: "Fehler 12000: text". The same format is used for success, e.g. "Fehler
		// 0: ".
		return "Fehler " + getCode() + ": " + getMessage();
	}

	
}
