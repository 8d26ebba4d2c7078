package com.Renrivo.android.chat;

import com.Renrivo.android.Helpers.Logger;
import com.Renrivo.android.Helpers.StaticMethods;
import com.Renrivo.android.threads.TaskExecutor;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.Socket;

public class TeamChatSocketReaderRunnable implements Runnable 
{
	private volatile boolean m_fStop = false;
	private boolean m_fError = false;
	private TeamChatSocketReaderParameterClass m_teamChatSocketReaderParameter = null;
	
	public TeamChatSocketReaderRunnable(TeamChatSocketReaderParameterClass _teamChatSocketReaderParameterClass) 
	{
		Logger.enter();
		
		// Parameter hier setzen
		this.m_teamChatSocketReaderParameter = _teamChatSocketReaderParameterClass;
	}

	@Override
	public void run() {
		Logger.enter();
		if (m_teamChatSocketReaderParameter == null)
		{
			m_fError = true;
			Logger.e("Die uebergebenen Parameter waren null oder leer!");
		}
		else
		{
			if (m_teamChatSocketReaderParameter.parentObject == null)
			{
				// Das kann nun mal am parentObject haengen. Parent existiert evtl. nicht mehr.
				m_fError = true;
				Logger.e("parentObject der uebergebenen Parameter war null!");
				
				TaskExecutor.executeSynchronous(new ResultTask() );
			}
			else
			{
				try
				{
					InputStream is = m_teamChatSocketReaderParameter.m_is;
					Socket socket = m_teamChatSocketReaderParameter.m_socket;
					// Hier also Achtung. Das kann auch in den Fehler - Catch rein!
					while(!m_fStop)
					{
						byte[] baSPNotificationData = new byte[120];
						byte[] baExtraData = null;
						int nBytesRead = 0;
						
						// Erste Aufgabe, die Daten eines SPN einzulesen und auf der TSPNotification-Struktur zu mappen.
						int nHeaderRead = 0;
						while (nBytesRead < 120 && (nHeaderRead = is.read(baSPNotificationData, nBytesRead, 120 - nBytesRead)) > 0)
							nBytesRead += nHeaderRead;
						
						Logger.i("First Read:      " + nBytesRead);
						
						if (nBytesRead < 120) {
							handleReadError(1);
							TaskExecutor.executeSynchronous(new ResultTask() );
							return;
						}
						
						// Und die SPN-Groesse pruefen, um sicher zu gehen, dass das ein SPN war!
						Logger.e("Short: " + StaticMethods.getNextShortValue(baSPNotificationData, 0) + " != SPN Struct Size: 120");
						if (StaticMethods.getNextShortValue(baSPNotificationData, 0) != 120) {
							handleReadError(2);
							TaskExecutor.executeSynchronous(new ResultTask() );
							return;
						}
						
						// Wenn das passt, nun pruefen, ob weitere Daten, der sogenannte Extension-Teil, hinterher kommen.
						// Ein Blick auf die Long-Daten "dwDataSize" gibt dabei Klarheit.
						// Wenn wir dwDataSize groesser als 0 haben, dann lesen wir dwDataSize Bytes ein
						int nDwDataSize = StaticMethods.getNextIntValue(baSPNotificationData, 12);
						
						Logger.i("Extra Data Size: " + nDwDataSize);
						
						if (nDwDataSize > 0)
						{
							if (m_fStop)
							{
								TaskExecutor.executeSynchronous(new ResultTask() );
								return;
							}
							else
							{
								ByteArrayOutputStream baosExtraData = new ByteArrayOutputStream();
								byte[] baChunk = new byte[Math.min(nDwDataSize, 8192)];
								// Sockets liefern selten soviel Daten ein, wie man das moechte!
								int nBytesReadTotal = 0;
								while (nBytesReadTotal < nDwDataSize && !m_fStop)
								{
									int nBytesToRead = Math.min(nDwDataSize - nBytesReadTotal, baChunk.length);
									int nNewRead = is.read(baChunk, 0, nBytesToRead);
									if (nNewRead < 0) {
										Logger.e("nBytesRead: " + nNewRead);
										handleReadError(3);
										TaskExecutor.executeSynchronous(new ResultTask() );
										return;
									} else {
										baosExtraData.write(baChunk, 0, nNewRead);
										nBytesReadTotal += nNewRead;
									}
								}
								baExtraData = baosExtraData.toByteArray();
							}
						}
						
						// Nun noch pruefen, ob wir nun stoppen sollen
						if (m_fStop) {
							TaskExecutor.executeSynchronous(new ResultTask() );
							return;
						} else {
							// Als letztes muss ja alles dem "parent" uebergeben werden
				            m_teamChatSocketReaderParameter.parentObject.addReceivedDataToByteArray(baSPNotificationData, baExtraData);
						}
					}
				}
				catch (Exception _e)
				{
					if (!m_fStop)
					{
						m_teamChatSocketReaderParameter.parentObject.onConnectionBroken(_e);
					}
				}
				
				TaskExecutor.executeSynchronous(new ResultTask() );
			}
		}
	}
	
	public synchronized void cancel(boolean _fStop)
	{
		// Deklariert diesen Task als abgebrochen!
		m_fStop = _fStop;
	}
	
	private void handleReadError(int _nErrorPos)
	{
		Logger.enter();
		if (!m_fStop) m_teamChatSocketReaderParameter.parentObject.onConnectionBroken(new Exception("Fehler in AsyncTask, codePos: " + _nErrorPos));
	}
	
	private class ResultTask implements Runnable 
	{
	    /** Meldet einen Startfehler an das parentObject, sofern der Task nicht gestoppt wurde. */
		@Override
		public void run() {
			Logger.enter();
			if (!m_fStop)
			{
				if (m_fError && m_teamChatSocketReaderParameter != null && m_teamChatSocketReaderParameter.parentObject != null) {
					m_teamChatSocketReaderParameter.parentObject.onConnectionBroken(new Exception("Beim Start der AsyncTask ist ein Fehler aufgetreten!"));
				}
			}
		}
	}
	
	public void setParentCall(ITeamChatSocketReader _parent)
	{
		m_teamChatSocketReaderParameter.parentObject = _parent;
	}
}
