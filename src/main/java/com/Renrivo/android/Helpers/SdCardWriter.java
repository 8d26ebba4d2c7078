package com.Renrivo.android.Helpers;

import android.os.Environment;

import com.Renrivo.android.ReturnObjects.ROError;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 
 * This class executes functionality for managing operations which
 * are executed on the sd-card (loading, saving files etc...)
 *
 */
public class SdCardWriter {
	private File m_fileRoot = null;
	

	/**
	 * This is a regex character class matching | \ ? * < " : > + [ ] / and '.
	 */
	private final String strReservedChars = "[\\|\\\\?\\*<\":>\\+\\[\\]/']";
	private boolean m_fLogg = true;
	
	/**
	 * Constructor for SdCardWriter.java
	 */
	public SdCardWriter() {
		m_fLogg = true;
		Logger.enter();
		// All paths are joined to this root as root + "/" + relative path, without normalisation.
		m_fileRoot = Environment.getExternalStorageDirectory();
	}
	
	/**
	 * Constructor for SdCardWriter.java
	 */
	public SdCardWriter(boolean _fDoLogging) {
		m_fLogg = _fDoLogging;
		if(m_fLogg){ Logger.enter(); }
		m_fileRoot = Environment.getExternalStorageDirectory();
	}
	
	/**
	 * checks, if the file's name seems to be valid
	 * @param _strFileName
	 * @return true, if its length is between 3 and 255, contains a dot at a position != 0 and != length-1, has an ending of only letters, digits or underscores, and does not contain reserved characters
	 */
	public boolean isValidFileName(String _strFileName){
		boolean fIsValid = false;
		// Examples: "a.txt" is valid. "ab" is too short, "a." has nothing after the dot, "a.t-x"
		// has '-' in its ending, and ".a.txt" starts with a dot.
		if (null != _strFileName && _strFileName.length() >= 3){
			int nIndex = _strFileName.lastIndexOf('.');
			if (nIndex >= 1){
				if (nIndex != _strFileName.length() - 1){
					if (_strFileName.charAt(0) != '.'){
						// Letters, digits and underscores are removed from the ending; anything
						// left over makes the name invalid.
						String strEmptyEnding = _strFileName.substring(nIndex + 1).replaceAll("[a-zA-Z_0-9]", "");
						if (strEmptyEnding.length() <= 0){
							if(_strFileName.length() <= 255){
								if (!containsInvalidCharacters(_strFileName)){
									fIsValid = true;
								}
							}
						}
					}
				}
			}
		}
		return fIsValid;
	}
	
	/**
	 * checks, if the file's name contains reserved chars
	 * @param _strFileName
	 * @return true, if file name contains reserved characters
	 */
	public boolean containsInvalidCharacters(String _strFileName){
		// Any removed reserved character shortens the string. Since '/' is reserved, this check
		// applies to a bare name, not a path.
		String strNewString = _strFileName.replaceAll(strReservedChars, "");
		return strNewString.length() < _strFileName.length();
	}

	/**
	 * tells whether a file of the given name exists or not
	 * @param _strRelativePathAndName
	 * @return true, if file exists
	 */
	public boolean fileExists(String _strRelativePathAndName){
		if(m_fLogg){ Logger.enter(); }
		File imageFile = new File(m_fileRoot + "/" + _strRelativePathAndName );
		return imageFile.exists(); 
	}

	/**
	 * tells whether an SD card is present or not
	 * @return true, if SD card is present
	 */
	public boolean isSdCardPresent(){
		if(m_fLogg){ Logger.enter(); }
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}

	/**
	 * writes the byte-array to the sdCard
	 * @param _strRelativePathAndName the file name with the directory thats relative to the sd-cards root
	 * @param _baData the data
	 * @return error-object on error or null, if successful
	 */
	public ROError writeToSdCard(String _strRelativePathAndName, byte[] _baData){
		if(m_fLogg){ Logger.enter(); }
		int nReturnCode = 0;
		String strReturnMessage = "";
		ROError roError = null;

		FileOutputStream fosImageData = null;
		try {
			// Only the root is checked. A missing subdirectory is not created; FileOutputStream
			// throws and 141008 is reported.
			if (m_fileRoot.canWrite()){
				fosImageData = new FileOutputStream(m_fileRoot + "/" + _strRelativePathAndName);
				BufferedOutputStream bos = new BufferedOutputStream(fosImageData, 8192);
				bos.write(_baData);
				// Closing bos flushes the buffer and also closes fosImageData; the finally close
				// covers the path where write throws.
				bos.close();
			} else{
				// This error is kept as is; the code check below runs only when roError is still
				// null.
				roError = new ROError(142001, "Konnte nicht auf die SD-Karte schreiben!");
			}
		} catch (Exception e) {
			nReturnCode = 141008;
			strReturnMessage = "Datei \"" + _strRelativePathAndName + "\" konnte nicht erzeugt werden! ";
			if(m_fLogg){ Logger.e(strReturnMessage + e.getMessage()); }
		} finally{
			if(fosImageData != null){
				try {
					fosImageData.close();
				} catch (IOException exIO) {
					// A close failure overwrites any earlier code and message, so the last error
					// wins.
					nReturnCode = 141009;
					strReturnMessage = "FileOutputStream konnte nicht geschlossen werden! ";
					if(m_fLogg){ Logger.e(strReturnMessage + exIO.getMessage()); }
				}
			}
		}

		if(roError == null){
			// null means the data was written.
			roError = nReturnCode == 0 ? null : new ROError(nReturnCode, strReturnMessage);
		}
		return roError;
	}
	
	
	/**
	 * Same as writeToSdCard, but bytes are added to the end of the file, which is created if
	 * absent.
	 */
	public ROError appendToSdCard(String _strRelativePathAndName, byte[] _baData){
		if(m_fLogg){ Logger.enter(); }
		int nReturnCode = 0;
		String strReturnMessage = "";
		ROError roError = null;

		FileOutputStream fosImageData = null;
		try {
			if (m_fileRoot.canWrite()){
				fosImageData = new FileOutputStream(m_fileRoot + "/" + _strRelativePathAndName, true);
				BufferedOutputStream bos = new BufferedOutputStream(fosImageData, 8192);
				bos.write(_baData);
				bos.close();
			} else{
				roError = new ROError(142001, "Konnte nicht auf die SD-Karte schreiben!");
			}
		} catch (Exception e) {
			nReturnCode = 141008;
			strReturnMessage = "Datei \"" + _strRelativePathAndName + "\" konnte nicht erzeugt werden! ";
			if(m_fLogg){ Logger.e(strReturnMessage + e.getMessage()); }
		} finally{
			if(fosImageData != null){
				try {
					fosImageData.close();
				} catch (IOException exIO) {
					nReturnCode = 141009;
					strReturnMessage = "FileOutputStream konnte nicht geschlossen werden! ";
					if(m_fLogg){ Logger.e(strReturnMessage + exIO.getMessage()); }
				}
			}
		}

		if(roError == null){
			roError = nReturnCode == 0 ? null : new ROError(nReturnCode, strReturnMessage);
		}
		return roError;
	}
	
}
