package com.Renrivo.android.chat;

public interface ITeamChatSocketReader
{
	/**
	 * Leitet einen Nutzlast zur Auswertung und Verarbeitung weiter.
	 * 
	 * @param _baPayload
	 * @param _baHeader 
	 */
	void addReceivedDataToByteArray(byte[] _baPayload, byte[] _baHeader);
	
	/**
	 * Benachrichtigt darüber, dass die Verbindung zum Server unterbrochen wurde.
	 * 
	 * @param _ent
	 */
	void onConnectionBroken(Exception _ent);
}
