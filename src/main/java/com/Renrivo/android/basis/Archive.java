package com.Renrivo.android.basis;

import android.database.Cursor;
import android.text.TextUtils;

import com.Renrivo.android.Helpers.Logger;
import com.Renrivo.android.Helpers.StaticMethods;
import com.Renrivo.android.david.R;

/**
 * Enthaelt die Daten eines Archivs.
 * 
 */
public class Archive
{
	/**
	 * true, wenn es in diesem Archiv Unterarchive gibt.
	 */
	public boolean m_fHasSubArchives = false;

	/**
	 * nDisplayAs
	 */
	public int m_nDisplayAs = 0;

	/**
	 * Wie viele Nachrichten sind in diesem Archiv ungelesen?
	 */
	public int m_nUnreadCount = 0;

	/**
	 * Wie viele Eintraege sind insgesamt in diesem Archiv?
	 */
	public int m_nEntryCount = 0;

	/**
	 * Der hoechste change-Counter, der fuer ein Objekt innerhalb des Archivs vergeben wurde.
	 */
	public long m_lHighChangeTime = 0;

	/**
	 * Die TMinSRValues des Archivs, null wenn keine vorhanden sind
	 */
	public TMinSRValues m_tMinSRValues = null;

	/**
	 * Der Name des Archives
	 */
	public String m_strName = "";

	/**
	 * Die Streaming-IP des Archivs
	 */
	public String m_strStreamingIP = null;

	/**
	 * Der Archivpfad
	 */
	public String m_strFromPath = "";

	/**
	 * Der Zeitpunkt, an dem das Archiv upgedatet wurde
	 */
	public Long m_lLastUpdate = null;

	/**
	 * Die ID des Icons dieses Archivs, sie wird in der DB gespeichert
	 */
	public int m_nIconResource = R.drawable.ordner_ordner;

	/**
	 * Die ArchivId des Archives
	 */
	public Long m_lArchiveId = null;

	/**
	 * Fuellt das Objekt mit den Werten, die sich auf der uebergebenen Cursor-Position befinden. Die Position im Cursor
	 * wird <b>nicht</b> veraendert, das muss das rufende Programm uebernehmen!
	 * 
	 * @param _cursor
	 *            Der Cursor, der eine einzelne Archiv-Zeile enthaelt. Darf nicht null sein.
	 * 
	 * @return true, wenn das Befuellen erfolgreich war.
	 */
	public boolean fillFromCsr(Cursor _cursor)
	{
		// Inits
		boolean fFilled = false;
		Logger.enter();
		if (_cursor != null)
		{
			// Fields are assigned one by one. If a column read throws, the fields set before it
			// keep their new values, the others keep their old ones, and false is returned.
			try
			{
				this.m_strFromPath = _cursor.getString(StaticMethods.getColumnIndex(_cursor, "strFromPath"));
				// Only a stored value of exactly 1 counts as true; any other number, such as 2 or
				// -1, gives false.
				this.m_fHasSubArchives = (_cursor.getInt(StaticMethods.getColumnIndex(_cursor, "fHasSubArchives")) == 1) ? true : false;
				this.m_nDisplayAs = _cursor.getInt(StaticMethods.getColumnIndex(_cursor, "nDisplayAs"));
				this.m_nUnreadCount = _cursor.getInt(StaticMethods.getColumnIndex(_cursor, "nUnreadCount"));
				this.m_nEntryCount = _cursor.getInt(StaticMethods.getColumnIndex(_cursor, "nEntryCount"));
				this.m_lHighChangeTime = _cursor.getLong(StaticMethods.getColumnIndex(_cursor, "lHighChangeTime"));
				{
					byte byArray[] = _cursor.getBlob(StaticMethods.getColumnIndex(_cursor, "tMinSRValues"));
					// A null blob clears any earlier TMinSRValues, so a refilled object never
					// keeps them from a previous row.
					if (byArray == null)
					{
						this.m_tMinSRValues = null;
					}
					else
					{
						this.m_tMinSRValues = new TMinSRValues(byArray);
					}
				}
				this.m_strName = _cursor.getString(StaticMethods.getColumnIndex(_cursor, "strName"));
				this.m_strStreamingIP = _cursor.getString(StaticMethods.getColumnIndex(_cursor, "strStreamingIP"));
				this.m_lLastUpdate = _cursor.getLong(StaticMethods.getColumnIndex(_cursor, "lLastUpdate"));
				this.m_nIconResource = _cursor.getInt(StaticMethods.getColumnIndex(_cursor, "nIconResource"));
				// Cursor.getColumnIndex returns -1 for a missing column, so lArchiveId_TMP wins
				// whenever the query supplies it. Only otherwise is _id read, and that path logs
				// an error every time.
				if (_cursor.getColumnIndex("lArchiveId_TMP") >= 0)
				{
					this.m_lArchiveId = _cursor.getLong(_cursor.getColumnIndex("lArchiveId_TMP"));
				}
				else
				{
					this.m_lArchiveId = _cursor.getLong(StaticMethods.getColumnIndex(_cursor, "_id"));
					Logger.e("Unsicherer Zugriff auf die _id-Spalte!");
				}
				fFilled = true;
			}
			catch (Exception _e)
			{
				Logger.e("Beim Befuellen des Archivs aus dem Cursor ist folgende Ausnahmen aufgetreten: " + _e.getMessage());
			}
		}
		return fFilled;
	}

	/**
	 * Prueft ob es sich bei diesem Archiv um ein Spezialarchiv handelt.
	 * 
	 * @param _strFromPath
	 *            Der Archivpfad
	 * 
	 * @return true, falls es sich bei diesem Archiv um ein Spezialarchiv handelt.
	 */
	public boolean isSpecialArchiveByPath(String _strFromPath)
	{
		// Inits
		Logger.enter();

		// Compares only the parameter, not m_strFromPath. Matching is exact and case-sensitive.
		// Null gives false, while the empty string counts as special.
		return ((_strFromPath != null) && ((TextUtils.equals(_strFromPath, "in")) || (TextUtils.equals(_strFromPath, "out")) || (TextUtils.equals(_strFromPath, "cal")) || (TextUtils.equals(_strFromPath, "system\\drafts")) || (TextUtils.equals(_strFromPath, "system\\trash")) || (TextUtils.equals(_strFromPath, "todo")) || (TextUtils.equals(_strFromPath, "system\\wlinks"))
				|| (TextUtils.equals(_strFromPath, "address")) || (TextUtils.equals(_strFromPath, "$remind$")) || (TextUtils.equals(_strFromPath, "shortcut")) || (TextUtils.equals(_strFromPath, "system\\feeds")) || (TextUtils.equals(_strFromPath, "system\\found")) || (TextUtils.equals(_strFromPath, ""))
		));
	}
}// ECNAME Archive
