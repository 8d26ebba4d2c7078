/*
 * Bundles the parent callback, input stream and socket that a socket reader needs into one object.
 * The protected constructor leaves all three fields null.
 */
package com.Renrivo.android.chat;

import java.io.InputStream;
import java.net.Socket;

public class TeamChatSocketReaderParameterClass
{
	public ITeamChatSocketReader parentObject;
	public InputStream m_is;
	public Socket m_socket;

	protected TeamChatSocketReaderParameterClass()
	{
		parentObject = null;
		m_is = null;
		m_socket = null;
	}

	public TeamChatSocketReaderParameterClass(ITeamChatSocketReader _parentObject, InputStream _is, Socket _socket)
	{
		parentObject = _parentObject;
		m_is = _is;
		m_socket = _socket;
	}
}
