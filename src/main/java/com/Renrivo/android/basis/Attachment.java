package com.Renrivo.android.basis;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.Renrivo.android.Helpers.Logger;
import com.Renrivo.android.Helpers.ParcelableExtension;
import com.Renrivo.android.Helpers.StaticMethods;

import java.io.File;

/**
 * Eine Attachement
 * 
 */
public class Attachment implements Parcelable
{
	/**
	 * Wird fuer Parcelable benoetigt
	 */
	public static final Parcelable.Creator<Attachment>	CREATOR						= new Parcelable.Creator<Attachment>()
																						{
																							public Attachment createFromParcel(Parcel _pcIn)
																							{
																								return new Attachment(_pcIn);
																							}

																							public Attachment[] newArray(int _size)
																							{
																								return new Attachment[_size];
																							}
																						};

	/**
	 * Ist dieses Attachment ein aktueller snapshot
	 */
	public boolean										m_fIsCameraSnapshot			= false;
	/**
	 * Kommt das Bild aus der Fotogalerie (GalleryView)
	 */
	public boolean										m_fIsFromAlben				= false;
	/**
	 * Der gewuenschte Name des Bildes falls es ein aktueller Snapshot ist
	 */
	public String										m_strCameraSnapshotCid		= null;

	/**
	 * empty() sets these to empty values. After the protected constructor they stay null until
	 * empty() or a fill runs, and the name helpers below read them directly.
	 */
	public String										m_strAttachmentLongFileName;
	public String										m_strAttachmentDescription;
	public short										m_sAttachmentOptions;
	public short										m_sAttachmentStatus;
	public int											m_nAttachmentSize;
	public int											m_nAttachmentNo;
	public String										m_strFromPath;
	//z.B. /storage/...
	public String										m_strLocalPath;
	private Uri											m_uriLocalPath;

	/**
	 * Leaves every field at its Java default: null strings and zero numbers.
	 */
	protected Attachment()
	{
	}// ECNAME Attachment

	/**
	 * Der Konstruktor
	 * @param _pcIn
	 *            Das Parcel aus dem der Konstruktor gefuellt werden soll.
	 */
	public Attachment(Parcel _pcIn)
	{
		this.readFromParcel(_pcIn);
	}// ECNAME Attachment

	/**
	 * Der Konstruktor. Initialisiert die Membervariablen mit leeren Inhalten und setzt den Archivpfad.
	 */
	public Attachment(String _fromPath)
	{
		// empty() does not touch m_strFromPath, so it is set afterwards; null becomes the empty
		// string.
		this.empty();
		if (_fromPath == null)
		{
			Logger.d("_fromPath waren null!!!");
			m_strFromPath = "";
		}
		else
		{
			m_strFromPath = _fromPath;
		}
	}

	/**
	 * Setzt die Attachmentziele wieder auf ihre "jungfraulichen" Zustand zurueck
	 */
	public void empty()
	{
		this.m_strAttachmentLongFileName = "";
		this.m_strAttachmentDescription = "";
		this.m_sAttachmentOptions = 0;
		this.m_sAttachmentStatus = 0;
		this.m_nAttachmentSize = 0;
		this.m_nAttachmentNo = 0;
		this.m_strLocalPath = "";
	}// ECNAME empty

	/**
	 * Liefert zurueck wie gross das Attachment ist
	 * 
	 * @return Ein String, bestehend aus der Dateigroesse (abgerundet) und einer abgekuerzten Groesseneinheit (z.B.
	 *         "12 KB" oder "0 B")
	 */
	public String getSize()
	{
		// Integer division rounds down: 1023 gives "1023 B", 1536 gives "1 KB", and 2621440 gives
		// "2 MB". Zero or negative sizes give "0 B".
		return m_nAttachmentSize <= 0 ? "0 B" : m_nAttachmentSize / 1024 <= 0 ? m_nAttachmentSize + " B" : m_nAttachmentSize / 1024 / 1024 <= 0 ? m_nAttachmentSize / 1024 + " KB"
				: m_nAttachmentSize / 1024 / 1024 + " MB";
	}

	/**
	 * Liefert die Dateiendung des Attachments ohne Dateinamen zurueck
	 * 
	 * @return "", wenn es keine gibt, sonst die Endung ab dem letzten Punkt (mit ihm).
	 */
	public String getFileType()
	{
		int sPos = m_strAttachmentLongFileName.lastIndexOf('.');
		// Keeps the dot: "report.final.pdf" gives ".pdf", and "name." gives ".".
		return sPos == -1 || sPos >= m_strAttachmentLongFileName.length() ? "" : m_strAttachmentLongFileName.substring(sPos, m_strAttachmentLongFileName.length());
	}// ECNAME getFileType

	/**
	 * Liefert die Dateiendung eines lokalen Attachments zurueck
	 * 
	 * @return "unknown", wenn es keine gibt, sonst die Zeichen nach dem letzten Punkt.
	 */
	public String getLocalFileType()
	{
		int sPos = m_strLocalPath.lastIndexOf('.');
		// Takes the last dot anywhere in the path, directory names included, and drops the dot.
		// "/storage/a/img.jpg" gives "jpg", and a trailing dot gives "".
		return sPos == -1 || sPos >= m_strLocalPath.length() + 1 ? "unknown" : m_strLocalPath.substring(sPos + 1, m_strLocalPath.length());
	}// ECNAME getLocalFileType

	/**
	 * Liefert den Namen des Attachments ohne Dateiendung zurueck.
	 * 
	 * @return Den ganzen Namen, wenn es keinen Punkt gibt, sonst den Namen bis zum letzten Punkt (ohne ihn).
	 */
	public String getFileName()
	{
		int sPos = m_strAttachmentLongFileName.lastIndexOf('.');
		return sPos == -1 || sPos >= m_strAttachmentLongFileName.length() ? m_strAttachmentLongFileName : m_strAttachmentLongFileName.substring(0, sPos);
	}// ECNAME getFileName

	/**
	 * Liefert den Namen des Attachments (lokal)
	 * 
	 * @return Den ganzen Pfad, wenn es keinen Punkt gibt, sonst den Pfad bis zum letzten Punkt (ohne ihn).
	 */
	public String getLocalFileName()
	{
		int sPos = m_strLocalPath.lastIndexOf('.');
		// Returns the whole path without its extension, e.g. "/storage/a/img.jpg" gives
		// "/storage/a/img".
		return sPos == -1 || sPos >= m_strLocalPath.length() ? m_strLocalPath : m_strLocalPath.substring(0, sPos);
	}// ECNAME getLocalFileName

	/**
	 * Liefert den Namen des Attachments zurueck, der nur standardkonforme Zeichen enthaelt.
	 * 
	 * @return Der Name des Attachments, wobei jedes Leerzeichen in ein %20 umgewandelt wurde.
	 */
	public String getHTMLLongFileName()
	{
		StringBuffer buf = new StringBuffer(m_strAttachmentLongFileName);
		for (int i = 0; i < buf.length(); i++)
		{
			if (buf.charAt(i) == ' ')
			{
				// After the replacement the loop moves on to the inserted characters, which are
				// never spaces, so each space is replaced once: "my file.pdf" becomes
				// "my%20file.pdf". No other character is encoded.
				buf.deleteCharAt(i);
				buf.insert(i, "%20");
			}
		}

		return buf.toString();
	}// ECNAME getHTMLLongFileName

	/**
	 * Fuellt das Attachment mit den Daten die sich in dem uebergebenen Cursor befinden.
	 * 
	 * @param _cursor
	 *            Enthaelt alle relevanten Spaltenwerte fuer das Attachment. Darf nicht null sein.
	 * 
	 * @return true, wenn das Befuellen vollkommen funktioniert hat.
	 */
	public boolean fillAttachmentFromCursor(Cursor _cursor)
	{
		//Inits
		boolean fFilled = false;
		if (_cursor != null)
		{
			this.empty(); // Fuer den Fall, dass der Cursor _alle_ Spalten nicht enthaelt.
			try
			{
				this.m_strAttachmentLongFileName = _cursor.getString(_cursor.getColumnIndex("attachmentLongFileName"));
				this.m_strAttachmentDescription = _cursor.getString(_cursor.getColumnIndex("attachmentDescription"));
				this.m_sAttachmentOptions = (short) _cursor.getInt(_cursor.getColumnIndex("attachmentOptions"));
				this.m_sAttachmentStatus = (short) _cursor.getInt(_cursor.getColumnIndex("attachmentStatus"));
				this.m_nAttachmentSize = _cursor.getInt(_cursor.getColumnIndex("attachmentSize"));
				this.m_nAttachmentNo = _cursor.getInt(_cursor.getColumnIndex("attachmentNo"));
				this.m_strLocalPath = _cursor.getString(_cursor.getColumnIndex("path"));
				fFilled = true;
			}
			catch (Exception _e)
			{
				Logger.e("Beim Befuellen des Attachments aus dem Cursor ist folgende Ausnahmen aufgetreten: " + _e.getMessage());
				// A failure resets every filled field, so the object never holds a mix of old and
				// new row values.
				this.empty();
			}
		}
		return fFilled;
	}// ECNAME fillAttachmentFromCursor

	@Override
	public int describeContents()
	{
		return 0;
	}// ECNAME describeContents

	/**
	 * Schreibt das Attachment in ein Parcel
	 */
	public void writeToParcel(Parcel _pcDest, int _nFlags)
	{
		// The write order must match readFromParcel field for field. The shorts travel as ints and
		// are cast back. The camera flags and the snapshot cid are not written and come back as
		// their defaults.
		ParcelableExtension.writeStringToParcel(_pcDest, this.m_strAttachmentLongFileName);
		ParcelableExtension.writeStringToParcel(_pcDest, this.m_strAttachmentDescription);
		_pcDest.writeInt(this.m_sAttachmentOptions);
		_pcDest.writeInt(this.m_sAttachmentStatus);
		_pcDest.writeInt(this.m_nAttachmentSize);
		_pcDest.writeInt(this.m_nAttachmentNo);
		ParcelableExtension.writeStringToParcel(_pcDest, this.m_strLocalPath);
		ParcelableExtension.writeStringToParcel(_pcDest, this.m_strFromPath);
		_pcDest.writeParcelable(this.m_uriLocalPath, _nFlags);
	}// ECNAME writeToParcel

	/**
	 * Erzeugt das Attachment aus einem Parcel
	 * 
	 * @param _pcSource
	 *            Das Parcel aus dem das Attachment erzeugt werden soll.
	 */
	private void readFromParcel(Parcel _pcSource)
	{
		this.m_strAttachmentLongFileName = ParcelableExtension.readStringFromParcel(_pcSource);
		this.m_strAttachmentDescription = ParcelableExtension.readStringFromParcel(_pcSource);
		this.m_sAttachmentOptions = (short) _pcSource.readInt();
		this.m_sAttachmentStatus = (short) _pcSource.readInt();
		this.m_nAttachmentSize = _pcSource.readInt();
		this.m_nAttachmentNo = _pcSource.readInt();
		this.m_strLocalPath = ParcelableExtension.readStringFromParcel(_pcSource);
		this.m_strFromPath = ParcelableExtension.readStringFromParcel(_pcSource);
		this.m_uriLocalPath = _pcSource.readParcelable(null);
	}// ECNAME readFromParcel

	/**
	 * Schreibt die Uri und Path entsprechend in die Variablen
	 * 
	 * @param _context
	 *            Context verpflichtend
	 * @param _uri
	 *            Uri muss gesetzt sein
	 * 
	 * @return boolean Erfolgreich
	 */
	public boolean setUri(Context _context, Uri _uri)
	{
		//Inits
		boolean fSuccess = false;
		if (_context == null)
		{
			Logger.e("Context darf nicht null sein!");
		}
		else if (_uri == null)
		{
			Logger.e("Uri darf nicht null sein!");
		}
		else
		{
			this.m_uriLocalPath = _uri;
			{
				// A MediaStore path is preferred; otherwise the raw path of the Uri is used.
				String strPath = StaticMethods.getRealPathFromURIIfFromMediaStore(_context, _uri);
				if (strPath == null)
				{
					strPath = _uri.getPath();
				}
				this.m_strLocalPath = strPath;
			}
			File _file = new File(this.m_strLocalPath);
			// File.length() returns 0 for a file that does not exist, so the size then becomes 0.
			this.m_nAttachmentSize = (int) _file.length();
			fSuccess = true;
		}
		return fSuccess;
	}

	/**
	 * 
	 * @return the m_strLocalPath
	 */
	public String getLocalPath()
	{
		return this.m_strLocalPath;
	}

	/**
	 *Gibt die Uri des Attachments zurück wenn diese vorhanden ist.
	 * @return the m_uriLocalPath
	 */
	public Uri getUri()
	{
		//Inits
		Logger.enter();
		return this.m_uriLocalPath;
	}

}// ECNAME Attachment
