/*
 * Downloads message bodies in the background by handing each request's runnable to a static
 * SerialExecutor shared by all instances, using one lazily built options object. The callback only
 * logs the error and HTTP codes. stopNetworking empties that shared queue.
 */
package com.Renrivo.android.Helpers;

import com.Renrivo.android.basis.Message;
import com.Renrivo.android.basis.Settings;
import com.Renrivo.android.david.David;
import com.Renrivo.android.eingangsbuch.MsgActionGetContent;
import com.Renrivo.android.interfaces.ICallbackMessageActionGetContent;
import com.Renrivo.android.threads.AsyncExecutor;
import com.Renrivo.android.threads.SerialExecutor;

public class MessageBodyBackgroundDownloader implements ICallbackMessageActionGetContent {
	private final static SerialExecutor m_serialTaskExecutorSync = new SerialExecutor(new AsyncExecutor());
	private static ClemoOptions m_clemoOptions = null;

	/**
	 * The options are built on the first call with the message-db-only, no-trackinfo and no-viewed
	 * flags, then reused for every later request.
	 */
	public synchronized void downloadMessageBody(Message _message, int _nSettingsId) {
		Logger.enter();

		if (m_clemoOptions == null) {
			m_clemoOptions = new ClemoOptions();
			m_clemoOptions.setOptionsMsgDbOnly();
			m_clemoOptions.setOptionsNoTrackinfo();
			m_clemoOptions.setOptionsNoViewed();
		}

		m_serialTaskExecutorSync.execute(new MsgActionGetContent(new Settings(_nSettingsId), this).getUpdateContentRunnable(_message, m_clemoOptions));
	}

	@Override
	public void callbackMessageContent(String _strContent, String _strFileName, int _nErrorCode, int _nHttpResponseCode) {
		Logger.enter();

		// The error code is turned into a readable name only for the log; no retry or other
		// handling follows.
		Logger.d("_nErrorCode: " + David.getNetworkError().getNetworkErrorCodeName(_nErrorCode) + " _nHttpResponseCode: " + _nHttpResponseCode);

		if (_nErrorCode == 13) {
			Logger.d("Abbruch!");
		}
	}

	/**
	 * Because the executor is static, this clears downloads queued by every instance, not just
	 * this one.
	 */
	public synchronized void stopNetworking() {
		Logger.enter();
		m_serialTaskExecutorSync.emptyQueue();
	}
}
