package com.Renrivo.android.Helpers;

import android.content.Context;

import com.Renrivo.android.ReturnObjects.ROBoolean;
import com.Renrivo.android.david.David;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * <p>
 * Diese Klasse kapselt Zugriffe auf interne Dateien zum lesen und schreiben
 * </p>
 * 
 * <p>
 * Folgende öffentliche Methoden stehen zur Verfügung
 * </p>
 * <p>
 * * ROBoolean writeToFile(String _strFileName, byte[] _baData)
 * </p>
 * <p>
 * * String[] getFileList()
 * </p>
 * <p>
 * * void deleteFile(String _strFileToDelete)
 * </p>
 * <p>
 * * boolean fileExists(String _strFileName)
 * </p>
 * <p>
 * * void deleteFilesStartingWith(String _strPrefix)
 * </p>
 * <p>
 * * void deleteFilesEndingWith(String _strPostfix)
 * </p>
 * <p>
 * * void deleteFilesStartingAndEndingWith(String _strPrefix, String
 * _strPostfix)
 * </p>
 * <p>
 * * void deleteOldFiles(int _nAgeInDays, String _strPrefix, String _strPostfix)
 * </p>
 * <p>
 * * String readTextFile(String _strFileName)
 * </p>
 * <p>
 * * byte[] readFromFile(String _strFileName)
 * </p>
 * 
 */
public class InternalFileAccessor {

	// ********************************************************************************************************************
	// * Anfang: Hilfsmethoden
	// ********************************************************************************************************************

	/**
	 * <p>
	 * uses writeToFile with mode 0 (Context.MODE_PRIVATE)
	 * </p>
	 * 
	 * @param _strFileName
	 *          file name of the new file
	 * @param _baData
	 *          bytearray with the content of the new file
	 * @return a non-null ROBoolean object with the return value of this method,
	 *         or null if everything was ok
	 */
	public static ROBoolean writeToFile(String _strFileName, byte[] _baData) {
		// Delegates with MODE_PRIVATE, so the file is accessible only to this app.
		return writeToFile(_strFileName, _baData, Context.MODE_PRIVATE);
	}

	/**
	 * <p>
	 * Writes the byte-array data to a file.
	 * </p>
	 * <p>
	 * Errors are not thrown but returned as ROBoolean object.
	 * </p>
	 * 
	 * @param _strFileName
	 *          file name of the new file
	 * @param _baData
	 *          bytearray with the content of the new file
	 * @param _nMode
	 *          File creation mode. Use the modes of the Context class. Usually it
	 *          should be Context.MODE_PRIVATE. Be careful in changing this, as a
	 *          readable file will be readable by any other apps!
	 * @return a non-null ROBoolean object with the return value of this method,
	 *         or null if everything was ok
	 */
	public static ROBoolean writeToFile(String _strFileName, byte[] _baData,
			int _nMode) {
		Logger.enter(Logger.eLogLevel.VERBOSE);

		// default Rueckgabewert: kein Fehler
		int nReturnCode = 0;
		String strReturnMessage = "";
		FileOutputStream fos = null;
		ROBoolean rob = null;

		// ---------------------------------------------------------------------------------------------
		// Plausibilitaet:
		// _nMode pruefen (muss 0 oder hoeher sein)
		int nMode = _nMode;
		// A negative mode is clamped to 0, which is the value of MODE_PRIVATE.
		if (nMode < 0) {
			nMode = 0;
		}

		// fehlender oder zu kurzer Dateinamen?
		if (_strFileName == null || _strFileName.length() <= 0) {
			Logger.e("Der als Dateiname uebergebene String war null.");
			nReturnCode = 104002;
			rob = new ROBoolean(nReturnCode, "", false);
		}
		// kein Array?
		else if (_baData == null) {
			Logger.e("Das ByteArray Object war null!");
			nReturnCode = 104003;
			rob = new ROBoolean(nReturnCode, "", false);
		}
		// keine Bytes im Array?
		else if (_baData.length <= 0) {
			Logger.e("Die Datei war leer.");
			// An empty array counts as an error, so this method never creates a zero-byte file.
			nReturnCode = 102001;
			rob = new ROBoolean(nReturnCode, "", false);
		}
		// ---------------------------------------------------------------------------------------------
		// wenn vorstehend noch kein Fehler erzeugt wurde, versuchen wir, die
		// Datei zu erzeugen und zu schreiben:
		else {
			try {
				// Dateioperationen starten
				fos = David.m_theApplicationContext.openFileOutput(
						_strFileName,
						nMode);

				// Inhalt in Datei schreiben
				fos.write(_baData);

				// schreibe jetzt sofort auf die Platte
				fos.flush();

				// Datei schliessen
				fos.close();
				// Nulling fos after a successful close keeps the finally block from closing it a
				// second time.
				fos = null;
				Logger.d("Erzeugte Datei: " + _strFileName);
			} catch (Exception e) {
				// Ausnahmebehandlung:
				strReturnMessage = "Datei " + _strFileName + "konnte nicht erzeugt werden! ";
				// If write or flush throws, fos is still open and gets closed in finally. A
				// failure there replaces code 141001 with 141002.
				nReturnCode = 141001;
				Logger.e(strReturnMessage + e.getMessage());
			} finally {
				// in jedem Fall: Dateien wieder schliessen,
				// falls noch welche geoeffnet sind
				if (fos != null) {
					try {
						fos.close();
					} catch (IOException ioe) {
						strReturnMessage = "FileOutputStream konnte nicht geschlossen werden! ";
						nReturnCode = 141002;
						Logger.e(strReturnMessage + ioe.getMessage());
					}
				}
			}// finally
		}

		// Any non-zero code, from validation or from the write, yields a result carrying false. On
		// success rob stays null, so null means the write succeeded.
		if (nReturnCode != 0) {
			rob = new ROBoolean(nReturnCode, strReturnMessage, false);
		}

		return rob;
	}// writeToFile

	/**
	 * <p>
	 * returns a list of all files of context
	 * </p>
	 * 
	 * @return a String[] containing the list of files.
	 */
	public static String[] getFileList() {
		Logger.enter(Logger.eLogLevel.VERBOSE);

		// Names of the files in the app's private files directory.
		return David.m_theApplicationContext.fileList();
	}

	/**
	 * Gets the absolute path to where files are stored
	 * 
	 * @return the file path
	 */
	public static String getFilesPath() {
		Logger.enter(Logger.eLogLevel.VERBOSE);

		// The trailing slash lets callers append a bare file name, as readFromFile does.
		return David.m_theApplicationContext.getFilesDir().getPath() + "/";
	}

	/**
	 * <p>
	 * deletes the complete file
	 * </p>
	 * 
	 * @param _strFileToDelete
	 *          String with filename of the file to delete
	 */
	public static void deleteFile(String _strFileToDelete) {
		Logger.enter(Logger.eLogLevel.VERBOSE);

		// The boolean from Context.deleteFile is ignored, so deleting a missing file is silent.
		Logger.d("Datei wird geloescht, falls sie existiert: "
				+ _strFileToDelete);
		// Datei ueber Kontext loeschen (falls vorhanden)
		David.m_theApplicationContext.deleteFile(_strFileToDelete);
	}

	/**
	 * Checking the existence of a file
	 * 
	 * @param _strFileName
	 *          the filename to search for
	 * @return found or not
	 */
	public static boolean fileExists(String _strFileName) {
		Logger.enter(Logger.eLogLevel.VERBOSE);

		// Vorbelegung: Datei ist nicht vorhanden
		boolean fFileExists = false;

		// A null or empty name reports false without listing any files.
		if (_strFileName != null && _strFileName.length() > 0) {
			String[] straFileList = getFileList();
			for (String strCurrentFileName : straFileList) {
				// Exact, case-sensitive match against the file list.
				if (strCurrentFileName.compareTo(_strFileName) == 0) {
					fFileExists = true;
					break;
				}
			}

			if (fFileExists) {
				Logger.d("Datei existiert: " + _strFileName);
			} else {
				Logger.d("Datei existiert NICHT: " + _strFileName);
			}
		}

		return fFileExists;
	}

	/**
	 * deletes all files that start with the given String
	 * 
	 * @param _strPrefix
	 *          the prefix to search for
	 */
	public static void deleteFilesStartingWith(String _strPrefix) {
		Logger.enter(Logger.eLogLevel.VERBOSE);

		// A null or empty prefix deletes nothing, rather than matching every file.
		if (_strPrefix != null && _strPrefix.length() > 0) {
			String[] straFileList = getFileList();
			for (String strCurrentFileName : straFileList) {
				if (strCurrentFileName.startsWith(_strPrefix)) {
					// A failure on one file is logged, and the loop goes on with the remaining
					// files.
					try {
						David.m_theApplicationContext.deleteFile(strCurrentFileName);
						Logger.d("Geloeschte Datei: " + strCurrentFileName);
					} catch (Exception _e) {
						Logger.e(
								"Ausnahme 070_0001: ",
								_e);
					}
				}
			}
		}
	}

	/**
	 * deletes all files that end with the given String
	 * 
	 * @param _strPostfix
	 *          the postfix to search for
	 */
	public static void deleteFilesEndingWith(String _strPostfix) {
		Logger.enter(Logger.eLogLevel.VERBOSE);

		if (_strPostfix != null && _strPostfix.length() > 0) {
			String[] straFileList = getFileList();

			for (String strCurrentFileName : straFileList) {
				// An exception from deleteFile here leaves the loop and reaches the caller.
				if (strCurrentFileName.endsWith(_strPostfix)) {
					David.m_theApplicationContext.deleteFile(strCurrentFileName);
					Logger.d("Geloeschte Datei: " + strCurrentFileName);
				}
			}
		}
	}

	/**
	 * deletes all files that start and end with the given Strings
	 * 
	 * @param _strPrefix
	 *          the prefix to search for
	 * @param _strPostfix
	 *          the postfix to search for
	 */
	public static void deleteFilesStartingAndEndingWith(
			String _strPrefix,
			String _strPostfix) {

		Logger.enter(Logger.eLogLevel.VERBOSE);

		// Both affixes are required; if either is null or empty, nothing is deleted.
		if (_strPrefix != null && _strPrefix.length() > 0
				&& _strPostfix != null && _strPostfix.length() > 0) {

			String[] straFileList = getFileList();

			for (String strCurrentFileName : straFileList) {
				if (strCurrentFileName.startsWith(_strPrefix)
						&& strCurrentFileName.endsWith(_strPostfix)) {
					David.m_theApplicationContext.deleteFile(strCurrentFileName);
					Logger.d("Geloeschte Datei: " + strCurrentFileName);
				}
			}
		}
	}

	/**
	 * logging all accessible files
	 */
	@SuppressWarnings("unused")
	private static void logExistingFiles() {
		Logger.enter(Logger.eLogLevel.VERBOSE);

		String[] straFileList = getFileList();

		if (straFileList.length == 0) {
			Logger.v("Keine Dateien (mehr) vorhanden!");
		} else {
			for (String strCurrentFileName : straFileList) {
				Logger.v("Vorhandene Datei: " + strCurrentFileName);
			}
		}
	}

	/**
	 * deletes all files older than the given number of days; prefix and postfix
	 * restrict the files only if they are not null or empty
	 * 
	 * @param _nAgeInDays
	 *          minimal age in days of the files to delete
	 * @param _strPrefix
	 *          the prefix to search for
	 * @param _strPostfix
	 *          the postfix to search for
	 */
	public static void deleteOldFiles(
			int _nAgeInDays,
			String _strPrefix,
			String _strPostfix) {

		Logger.enter(Logger.eLogLevel.VERBOSE);

		// A negative age deletes nothing. Age 0 deletes every matching file last modified before
		// now.
		if (_nAgeInDays >= 0) {
			// 24 * 60 * 60 * 1000 = 86,400,000 ms. Multiplying by a long keeps the product in
			// long: 30 days = 2,592,000,000 ms, which is beyond int range.
			long lOneDayInMillis = 24 * 60 * 60 * 1000;
			long lOlderThenMillis = _nAgeInDays * lOneDayInMillis;
			File dir = new File(David.m_theApplicationContext.getFilesDir().toString());
			File[] fAllFiles = dir.listFiles();

			// Here a null or empty prefix or postfix means "no restriction", unlike in the
			// deleteFiles*With methods.
			for (File fCurrentFile : fAllFiles) {
				// Prefix und Postfix null, leer oder treffen zu?
				if (_strPrefix == null
						|| _strPrefix.length() <= 0
						|| fCurrentFile.getName().startsWith(_strPrefix)) {
					if (_strPostfix == null
							|| _strPostfix.length() <= 0
							|| fCurrentFile.getName().endsWith(_strPostfix)) {
						long lastmodified = fCurrentFile.lastModified();
						// Only files strictly older than the cutoff match. File.lastModified
						// returns 0 when it cannot read the time, so such files also match.
						if (lastmodified < System.currentTimeMillis() - lOlderThenMillis) {
							// The result of delete is ignored; a file that cannot be deleted is
							// skipped silently.
							fCurrentFile.delete();
						}
					}
				}
			}
		}
	}

	/**
	 * Reads a text file line by line
	 * 
	 * @param _strFileName
	 *          - name of the file to read
	 * @return content of the file, or null on error
	 */
	public static String readTextFile(String _strFileName) {
		// Open the file
		String ret = "";
		InputStream instream = null;
		try {
			instream = David.m_theApplicationContext.openFileInput(_strFileName);
			// If the inputStream is open then do something
			if (instream != null) {
				// Creates a new InputStreamReader
				InputStreamReader inputreader = new InputStreamReader(instream);
				BufferedReader buffreader = new BufferedReader(inputreader);
				String line = "";

				// readLine drops line terminators and each line gets "\n" appended. So "\r\n"
				// becomes "\n", and a non-empty result always ends with "\n".
				while ((line = buffreader.readLine()) != null) {
					ret += line + "\n";
				}
				instream.close();
				return ret;
			}
		} catch (Exception _e) {
			Logger.e(
					"Ausnahme 070_0002: ",
					_e);
			// Any failure returns null, including a missing file; an empty file returns "".
			if (instream != null) {
				try {
					instream.close();
				} catch (IOException _ioe) {
					Logger.e("InputStream konnte nicht geschlossen werden! " + _ioe.getMessage());
				}
			}
			return null;
		}
		return ret;
	}// readTextFile

	/**
	 * Reads from a file and returns the content (as byte-array)
	 * 
	 * @param _strFileName
	 *          - name of the file to read
	 * @return content of the file
	 */
	static public byte[] readFromFile(String _strFileName) {
		Logger.enter(Logger.eLogLevel.VERBOSE);

		byte[] data = null;

		// A null name or a missing file returns null, because data stays null.
		if (_strFileName == null) {
			Logger.e("Filename darf nicht null sein!");
		} else {
			// Check if the filename is in the files-array
			if (!fileExists(_strFileName)) {
				Logger.e("File \"" + _strFileName + "\" existiert nicht!");
			} else {
				// Prepare the reader
				InputStream is = null;
				try {
					File file = new File(getFilesPath() + _strFileName);

					long nFileLength = file.length();
					Logger.d("Dateilaenge: " + nFileLength);

					// An empty file returns null, not an empty array.
					if (0 == nFileLength) {
						Logger.e("Dateilaenge war 0!");
						return null;
					}

					// Create the byte array to hold the data
					data = new byte[(int) nFileLength];

					// Create an input stream to read from the file
					is = new FileInputStream(file);

					// Read in the bytes
					int offset = 0;
					// read may return fewer bytes than requested. The loop continues until the
					// array is full or read returns -1 at end of stream.
					int numRead = 0;
					while (offset < data.length
							&& (numRead = is.read(data, offset, data.length - offset)) >= 0) {
						offset += numRead;
					}

					// Ensure all the bytes have been read in
					if (offset < data.length) {
						// The stream ended before the array was full, so the partial data is
						// discarded and null is returned.
						Logger.e("Could not completely read file " + file.getName());
						data = null;
					}
				} catch (Exception _e) {
					Logger.e(
							"Ausnahme 070_0003: ",
							_e);
					if (is != null) {
						try {
							is.close();
						} catch (IOException _ioe) {
							Logger.e(
									"Ausnahme 070_0004: ",
									_ioe);
						}
					}
					return null;
				}

				if (is != null) {
					try {
						is.close();
					} catch (IOException _ioe) {
						Logger.e(
								"Ausnahme 070_0005: ",
								_ioe);
					}
				}
			}// file exists
		}// filename not null

		return data;
	}// readFromFile()

	// ********************************************************************************************************************
	// * Ende: Hilfsmethoden
	// ********************************************************************************************************************

}
