/*
 * Debounces actions: startAntiPrell makes canIContinue return false for a given number of
 * milliseconds, and a Runnable posted on the supplied Handler lifts the block.
 */
package com.Renrivo.android.Helpers;

import android.os.Handler;

public class AntiPrell {

	// ********************* Mitglieder: Anfang *********************
	private int m_nAntiPrellTimeInMillis;
	private Handler m_handler = null;
	private boolean m_fDePrelling = false;

	// ********************* Mitglieder: Ende *********************
	public AntiPrell(Handler _handler, int _nAntiPrellTimeInMillis) {

		Logger.enter();
		m_handler = _handler;
		m_nAntiPrellTimeInMillis = _nAntiPrellTimeInMillis;
	}

	public boolean canIContinue() {

		Logger.enter();
		Logger.d("canIContinue: " + !m_fDePrelling);
		return !m_fDePrelling;
	}

	public void cleanUp() {

		Logger.enter();
		// Cancels a pending reset without clearing m_fDePrelling.
		m_handler.removeCallbacks(mUpdateTimerTask);
	}

	public void startAntiPrell() {

		Logger.enter();
		m_fDePrelling = true;

		// Removing the pending reset first makes repeated calls restart the window: calls at 0 ms
		// and 200 ms with 500 ms keep it blocked until 700 ms.
		m_handler.removeCallbacks(mUpdateTimerTask);
		m_handler.postDelayed(mUpdateTimerTask, m_nAntiPrellTimeInMillis);
	}

	private Runnable mUpdateTimerTask = new Runnable() {

		@Override
		public void run() {

			Logger.enter();
			m_handler.removeCallbacks(mUpdateTimerTask);
			m_fDePrelling = false;
		}
	};
}
