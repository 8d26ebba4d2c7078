/*
 * Holds UI text as two-element arrays, with English at index 0 and German at index 1, mostly for
 * describing recurring appointments. getText picks the entry that matches the app's current
 * language and guards against arrays of the wrong shape. Several entries are format patterns meant
 * to be filled with String.format-style arguments.
 */
package com.Renrivo.android.david;

import android.text.TextUtils;

import com.Renrivo.android.Helpers.Logger;

public class MessageStrings
{
	public static final String[] IDS_NOENDATE = {" (No end date).", " (Kein Enddatum)."};
	/**
	 * %S prints its argument in upper case and %02d pads to two digits, so the hour 9 and minute 5
	 * give "09:05".
	 */
	public static final String[] IDS_RECURRENCE_EFFECTIVE = {"Effective %S from %02d:%02d to %02d:%02d", "Beginnend am %S von %02d:%02d bis %02d:%02d"};
	public static final String[] IDS_RECURRENCE_EFFECTIVE2 = {"Effective %S from %02d:%02d", "Beginnend am %S von %02d:%02d"};
	public static final String[] IDS_AUTO_RECURRENCE_COLON = {"Recurrence: ", "Timerserie: "};
	public static final String[] IDS_RECURRENCE_COLON = {"Recurrence: ", "Terminserie: "};
	public static final String[] IDS_RECURS_DAY_EV_MON = {"Recurs the %d. day of every month.", "Wiederholt sich jeden %d. Tag jeden Monat. "};
	public static final String[] IDS_RECURS_DAY_EV_MON_PURAL = {"Recurs the %d. day of every %d months.", "Wiederholt sich jeden %d. Tag alle %d Monate. "};
	public static final String[] IDS_RECURS_EVERYD = {"Recurs every day.", "Wiederholt sich jeden Tag."};
	public static final String[] IDS_RECURS_EVERYD_PLURAL = {"Recurs every %d days.", "Wiederholt sich alle %d Tage."};
	public static final String[] IDS_RECURS_EVWEEK_ON = {"Recurs every week, on ", "Wiederholt sich jede Woche am "};
	public static final String[] IDS_RECURS_EVWEEK_ON_PLURAL = {"Recurs every %d weeks, on ", "Wiederholt sich alle %d Wochen am "};
	public static final String[] IDS_RECURS_EVWEEKDAY = {"Recurs every weekday.", "Wiederholt sich jeden Arbeitstag."};
	public static final String[] IDS_RECURS_EVY1 = {"Recurs every %d of %s.", "Wiederholt sich jeden %d. %s."};
	public static final String[] IDS_RECURS_THED_EV_MON = {"Recurs the %s %s of every month.", "Wiederholt sich am %s %s jeden Monat."};
	public static final String[] IDS_RECURS_THED_EV_MON_PLURAL = {"Recurs the %s %s of every %d months.", "Wiederholt sich am %s %s alle %d Monate."};
	public static final String[] IDS_RECURS_UNTIL = {". Series ends on %S. ", ". Serie endet am %S. "};
	public static final String[] IDS_RECURS_Y2 = {"Recurs the %s %s of %s.", "Wiederholt sich am %s %s im %s."};
	public static final String[] IDS_DAYMAIUSCULA = {"Day", "Tag"};
	public static final String[] IDS_WORKDAY = {"Weekday", "Arbeitstag"};
	public static final String[] IDS_WEEKENDDAY = {"Weekend Day", "Wochenendtag"};
	public static final String[] IDS_EVERY = {"Every", "Alle"};
	public static final String[] IDS_MINUTES = {"minutes", "Minuten"};
	public static final String[] FROM = {"from","von"};
	public static final String[] UNTIL = {"to","bis"};
	public static final String[] AND = {"and","und"};
	
	public static final String[] DAYS_LATER = {" (%d\u00a0day later)",
		" (%d\u00a0Tag später)"};

	public static final String[] DAYS_LATER_PLURAL = {" (%d\u00a0days later)",
			" (%d\u00a0Tage später)"};


	public static String getText (String[] _stra)
	{
		String strTmp = "";
		// Only arrays of exactly two entries are accepted; null or any other length logs an error
		// and returns the empty string.
		if(_stra != null && _stra.length == 2)
		{
			// Index 1 is chosen only when the language code equals "ger"; any other code,
			// including null, falls back to English, so getText(IDS_EVERY) gives "Alle" or
			// "Every".
			if(TextUtils.equals(David.getLangParser().getLanguage(), "ger"))
			{
				strTmp = _stra[1];
			}
			else
			{
				strTmp = _stra[0];
			}
		}
		else
		{
			Logger.e("Uebergebener Wert war kein String[2]!");
		}

		return strTmp;
	}
}
