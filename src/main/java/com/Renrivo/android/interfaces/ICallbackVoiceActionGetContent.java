package com.Renrivo.android.interfaces;

/**
 * Implementers receive the voice content, return code and _id together in one call.
 */
public interface ICallbackVoiceActionGetContent {

	/**
	 * Call this after actionGetVoiceContent is complete
	 * 
	 * @param _ba
	 *            complete byte array of the mp3 file
	 * @param _retCode
	 * @param _id
	 */
	public void callbackVoiceContent(byte[] _ba, int _retCode, int _id);

}
