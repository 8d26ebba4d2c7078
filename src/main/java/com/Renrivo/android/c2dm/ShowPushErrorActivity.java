/*
 * Shows a push error message in a dialog-styled window over the lock screen, and accepts input
 * only after a short delay. onCreate and onNewIntent each acquire a partial wake lock and pass
 * their intent to handleIntentData, which writes the message and schedules mUpdateTimerTask 500 ms
 * later. That task enables touch and back handling and releases both wake locks. A touch or back
 * press then goes through closeWindow to finishUpActivity, which re-enables the keyguard, sets the
 * result and finishes once, and onDestroy releases whatever is still held.
 */
package com.Renrivo.android.c2dm;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.Renrivo.android.Helpers.Logger;
import com.Renrivo.android.Helpers.StaticMethods;
import com.Renrivo.android.david.R;

/**
 * <p>Activity, die eine Push-Fehlermeldung als Dialog anzeigt</p>
 *
 */
public class ShowPushErrorActivity extends Activity
{
	/**
	 * Created with the activity, so its callbacks run on the thread that built the activity. It
	 * carries the delayed mUpdateTimerTask.
	 */
	private Handler m_handler = new Handler();
	/**
	 * Stays false until mUpdateTimerTask runs. While false, touch events and the back key are
	 * consumed without closing the window.
	 */
	private boolean m_fHandleTouchEvent = false;
	private KeyguardManager m_km = null;
	/**
	 * Set only when the screen was locked at creation. When non-null, the keyguard must be
	 * re-enabled in finishUpActivity or, failing that, in onDestroy.
	 */
	private KeyguardManager.KeyguardLock m_kl = null;
	
	private TextView m_tvShowPushErrorActivityAppName = null;
	private TextView m_tvShowPushErrorActivityPayload = null;
	
	/**
	 * Held from onCreate until mUpdateTimerTask or onDestroy releases it and sets it to null.
	 */
	private PowerManager.WakeLock m_wl_onCreate = null;
	private PowerManager.WakeLock m_wl_onNewIntent = null;
			
	/**
	 * Makes finishUpActivity run its work once. It also tells onDestroy whether the keyguard was
	 * already re-enabled.
	 */
	private boolean m_fCalledFinishAlready = false;
	
	protected String m_strFullAppName = "";
	protected int m_nPushActivityAppIconResourceId = 0;
			
	@Override
	protected void onCreate(Bundle _savedInstanceState)
	{
		Logger.enter();
						
		super.onCreate(_savedInstanceState);
			
		m_km = (KeyguardManager)getSystemService(Context.KEYGUARD_SERVICE);
		// The keyguard is disabled only when input is currently restricted, so m_kl stays null on
		// an unlocked device.
		if(m_km.inKeyguardRestrictedInputMode() == true)
		{
			m_kl = m_km.newKeyguardLock("com.Renrivo.android.c2dm.ShowPushErrorActivity");
			m_kl.disableKeyguard();
		}
		
		// WakeLock aktivieren
		Logger.d("Acquiring WakeLock onCreate");
		PowerManager pm = (PowerManager)getSystemService(Context.POWER_SERVICE);
		m_wl_onCreate = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "onCreate");
		m_wl_onCreate.acquire();
					
		setContentView(R.layout.show_push_error_activity);
		
		Window wd = getWindow();
		wd.setFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND, WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
		wd.setBackgroundDrawableResource(R.drawable.dialogbox);
						        				
		this.m_tvShowPushErrorActivityAppName = (TextView)findViewById(R.id.tvShowPushErrorActivityAppName);
		this.m_tvShowPushErrorActivityPayload = (TextView)findViewById(R.id.tvShowPushErrorActivityPayload);
		
		ImageView ivShowPushErrorActivityAppIcon = (ImageView)findViewById(R.id.ivShowPushErrorActivityAppIcon);
		
		// The icon drawable is looked up by the name stored in a string resource rather than
		// referenced directly.
		int nResourceId = StaticMethods.getResourceIdByResourceStringForDrawable(getApplicationContext(), R.string.icon_small);
		ivShowPushErrorActivityAppIcon.setImageResource(nResourceId);
		
		// Intent Daten anzeigen
		handleIntentData(getIntent());
	}
	
	/* (non-Javadoc)
	 * @see android.app.Activity#onNewIntent(android.content.Intent)
	 */
	@Override
	public void onNewIntent(Intent _intent)
	{
		Logger.enter();
		
		// WakeLock aktivieren
		Logger.d("Acquiring WakeLock onNewIntent");
		PowerManager pm = (PowerManager)getSystemService(Context.POWER_SERVICE);
		// Releases the lock from an earlier onNewIntent before replacing the reference. Otherwise
		// a second intent would overwrite an acquired lock that nothing could release any more.
		if(this.m_wl_onNewIntent != null)
		{
			this.m_wl_onNewIntent.release();
		}
		this.m_wl_onNewIntent = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "onNewIntent");
		this.m_wl_onNewIntent.acquire();
		
		handleIntentData(_intent);		
	}
	
	private void handleIntentData(Intent _intent)
	{
		// Every new intent blocks input again until its own delay has passed.
		this.m_fHandleTouchEvent = false;
		
		String strMessage = _intent.getStringExtra("IntentMessage");
		// A missing "IntentMessage" extra is shown as empty text.
		if(strMessage == null)
		{
			strMessage = "";
		}
		
		// Daten in TextViews schreiben
		this.m_tvShowPushErrorActivityAppName.setText("david\u00ae");
		this.m_tvShowPushErrorActivityPayload.setText(strMessage);
		
		// Touch-Events erst nach kurzer Verzoegerung zulassen
		this.m_handler.removeCallbacks(this.mUpdateTimerTask);
		// Removing first keeps at most one pending task. Example: intents arriving at 0 ms and 300
		// ms enable input at 800 ms, not at 500 ms.
		this.m_handler.postDelayed(this.mUpdateTimerTask, 500L);
	}
	
	/**
	 * <p>Schliesst die Activity ordentlich.</p>
	 * 
	 * @param _resultCode resultCode (z.B. Activity.RESULT_OK oder Activity.RESULT_CANCELED)
	 */
	protected void finishUpActivity(int _resultCode)
	{
		Logger.enter();
		
		// Later calls, for example a touch followed by back before the activity is gone, do
		// nothing.
		if(this.m_fCalledFinishAlready == false)
		{
			if(m_kl != null)
			{
				m_kl.reenableKeyguard();
			}
			
			setResult(_resultCode);
			
			this.m_handler.removeCallbacks(mUpdateTimerTask);
			
			StaticMethods.finishActivityWithOverridePendingTransition(this);
			
			this.m_fCalledFinishAlready = true;
		}
	}
	
	/* (non-Javadoc)
	 * @see android.app.Activity#onTouchEvent(android.view.MotionEvent)
	 */
	@Override
	public boolean onTouchEvent(MotionEvent _event)
	{
		// Whatever the base class returns, this method always returns true, so every touch is
		// consumed.
		super.onTouchEvent(_event);
		
		Logger.enter();
		
		if(this.m_fHandleTouchEvent == true)
		{
			closeWindow();	
		}
		
		return true;
	}
	
	/* (non-Javadoc)
	 * @see android.app.Activity#onKeyDown(int, android.view.KeyEvent)
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		Logger.enter();
		
		// Returns true for every key, so all keys, including back during the delay, are consumed
		// without default handling.
		if((keyCode == KeyEvent.KEYCODE_BACK) && (this.m_fHandleTouchEvent == true))
		{
			closeWindow();
		}
		
		return true;
	}
	
	@Override
	public void onPause()
	{
		Logger.enter();
		super.onPause();
	}
		
	@Override
	public void onDestroy()
	{
		Logger.enter();
		
		this.m_handler.removeCallbacks(mUpdateTimerTask);
		// Re-enables the keyguard here only if finishUpActivity never ran, for example when the
		// system destroys the activity.
		if((this.m_fCalledFinishAlready == false) && (m_kl != null))
		{
			m_kl.reenableKeyguard();
		}
		// Either lock may already be null, if the delayed task ran; this code releases only the
		// locks still held.
		if(this.m_wl_onCreate != null)
		{
			this.m_wl_onCreate.release();
			this.m_wl_onCreate = null;
		}
		if(this.m_wl_onNewIntent != null)
		{
			this.m_wl_onNewIntent.release();
			this.m_wl_onNewIntent = null;
		}
		super.onDestroy();
	}
	
	/**
	 * Checks the flag again, so callers outside the touch and key handlers cannot close the window
	 * during the delay either.
	 */
	protected void closeWindow()
	{
		Logger.enter();
		// Nur Abfangen, wenn TouchEvent nicht verhindert werden soll!
		if(this.m_fHandleTouchEvent == true)
		{
			finishUpActivity(RESULT_OK);				
		}
	}
		
	/**
	 * Runs on m_handler 500 ms after the last handleIntentData call. It removes any other pending
	 * copy of itself, then posts the actual work to the same handler.
	 */
	private Runnable mUpdateTimerTask = new Runnable()
	{
		@Override
		public void run()
		{
			Logger.enter("Runnable mUpdateTimerTask");
			ShowPushErrorActivity.this.m_handler.removeCallbacks(ShowPushErrorActivity.this.mUpdateTimerTask);
		      
			// Enables input and releases both wake locks, nulling each field so onDestroy does not
			// release it a second time.
			ShowPushErrorActivity.this.m_handler.post(new Runnable()
			{
				public void run()
				{
					ShowPushErrorActivity.this.m_fHandleTouchEvent = true;
						
					if(ShowPushErrorActivity.this.m_wl_onCreate != null)
					{
						Logger.d("Releasing WakeLock onCreate");
						ShowPushErrorActivity.this.m_wl_onCreate.release();
						ShowPushErrorActivity.this.m_wl_onCreate = null;
					}
			
					if(ShowPushErrorActivity.this.m_wl_onNewIntent != null)
					{
						Logger.d("Releasing WakeLock onNewIntent");
						ShowPushErrorActivity.this.m_wl_onNewIntent.release();
						ShowPushErrorActivity.this.m_wl_onNewIntent = null;
					}
				}
			});			
		}			
	};
	
}
