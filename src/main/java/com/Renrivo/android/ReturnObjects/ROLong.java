package com.Renrivo.android.ReturnObjects;

/**
 * Rückgabeobjekt, welches den Rückgabecode und die dazugehörige Meldung beinhaltet.
 * Zudem wird ein Long mitgeliefert.
 * 
 */
public class ROLong extends RO<Long>
{
	/**
	 * Boolean, ob kein Fehler vorliegt
	 */
	public final boolean ok = super.ok;
	
	
	/**
	 * Konstruktor ohne Fehler. Gibt Fehlercode 0 mit leerem String und dem Objekt zurück
	 */
	public ROLong(Long _returnLong)
	{
		// Code 0 goes through RO's comparing constructor, so ok becomes true there.
		super(0, "", _returnLong);
	}
	

	/**
	 * Konstruktor für Objekt, Fehlercode und Fehlermeldung.
	 * Boolean ok wird dabei direkt festgelegt
	 * @param _nCode Fehlercode
	 * @param _strMessage Fehlermeldung
	 * @param _returnLong Objekt, welches zurückgegeben werden soll
	 */
	public ROLong(Integer _nCode, String _strMessage, Long _returnLong)
	{
		// ok below shadows RO.ok. It is copied from super.ok after this super call returns, so
		// both always hold the same value.
		super(_nCode, _strMessage, _returnLong);
	}
	

	/**
	 * Gibt den Fehlercode zurück
	 * @return Fehlercode
	 */
	@Override
	public Integer getCode()
	{
		// Delegates unchanged and adds no behaviour.
		return super.getCode();
	}
	

	/**
	 * Gibt das Long-Objekt zurück
	 * @return Long
	 */
	public Long getLong()
	{
		return super.getObject();
	}
	
}
