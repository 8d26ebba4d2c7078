/*
 * Plays one sound resource through a new SoundPool per call and releases that pool after a delay.
 * The static entry point creates a throwaway instance, and load stores the sample id in
 * m_nSoundId. The load-complete listener plays the sample and schedules a TimerTask that releases
 * the pool and cancels the timer.
 */
package com.Renrivo.android.Helpers;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import java.util.Timer;
import java.util.TimerTask;

public class MySoundPlayer {
	private int m_nSoundId = -1;
	private Timer m_timer = null;

	public static void playSound(Context _context, int _nSoundId, int _nReleaseDelayInSeconds) {
		MySoundPlayer msp = new MySoundPlayer();
		msp.playSound(_context, _nSoundId, _nReleaseDelayInSeconds, false);
	}

	private void playSound(Context _context, final int _nSoundId, final int _nReleaseDelayInSeconds, final boolean _fIgnore) {
		try {
			final SoundPool soundPool = new SoundPool(10, AudioManager.STREAM_NOTIFICATION, 1);

			soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
				@Override
				public void onLoadComplete(SoundPool _soundPool, int _sampleId, int _status) {
					Logger.enter();
					// Plays the stored sample at full volume on both channels, priority 1, no
					// loop, normal rate.
					_soundPool.play(m_nSoundId, 1, 1, 1, 0, 1f);
					releaseSoundPoolDelayed(soundPool, _nReleaseDelayInSeconds);
				}
			});
			m_nSoundId = soundPool.load(_context, _nSoundId, 1);

		} catch (Exception _e) {
			Logger.e("Ausnahme 105_0001: ", _e);
		}
	}

	private void releaseSoundPoolDelayed(SoundPool _soundPool, int _nReleaseDelayInSeconds) {
		Logger.enter();
		SoundPoolReleaseTimer sprlt = new SoundPoolReleaseTimer();
		sprlt.setSoundPool(_soundPool);
		// delay in milliseconds until finished
		m_timer = new Timer();
		// Seconds are turned into milliseconds, so 3 gives 3000 ms, counted from load completion;
		// a delay shorter than the sound cuts it off when the pool is released.
		m_timer.schedule(sprlt, _nReleaseDelayInSeconds * 1000);
	}

	private synchronized void releaseSoundPool(SoundPool _soundPool) {
		if (_soundPool != null) {
			_soundPool.release();
		}
	}

	private class SoundPoolReleaseTimer extends TimerTask {
		SoundPool m__nSoundPool = null;

		public void setSoundPool(SoundPool _soundPool) {
			m__nSoundPool = _soundPool;
		}

		@Override
		public void run() {
			releaseSoundPool(m__nSoundPool);
			// Cancelling the one-shot timer also ends its background thread.
			m_timer.cancel();
		}
	}
}
