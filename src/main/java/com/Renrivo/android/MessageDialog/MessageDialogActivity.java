/*
 * Shows a dialog-style screen whose title, left icon and text come from the starting Intent, and
 * closes it with RESULT_OK on a touch or the back key. onCreate posts mUpdateTimerTask for 500 ms.
 * Until it runs, m_fHandleTouchEvent stays false and touches are swallowed, so a tap already under
 * way does not dismiss the message at once. finishUpActivity and onDestroy remove the pending
 * task, so it does not fire after the activity has finished.
 */
package com.Renrivo.android.MessageDialog;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Window;
import android.widget.TextView;

import com.Renrivo.android.Helpers.Logger;
import com.Renrivo.android.Helpers.StaticMethods;
import com.Renrivo.android.david.R;

public class MessageDialogActivity extends Activity
{
	private Handler m_handler = new Handler();
	/**
	 * Set only by mUpdateTimerTask and cleared after the first accepted touch, so a burst of
	 * touches finishes the activity once.
	 */
	protected boolean	m_fHandleTouchEvent = false;
	
	/**
	 * Gibt nach der Verzögerung die Behandlung von Touch-Events frei.
	 */
	private Runnable mUpdateTimerTask = new Runnable() {
	    @Override
	    public void run() {
	    	Logger.enter();
	    	
	    	// remove ALL runner
	    	m_handler.removeCallbacks(mUpdateTimerTask);
	    	
	    	m_fHandleTouchEvent = true;
	    }
	};	

	/**
	 * 
	 * create the activity, build the layout and start mUpdateTimerTask
	 * 
	 */
	@Override protected void onCreate(Bundle _savedInstanceState)
	{
		Logger.enter();
		super.onCreate(_savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_LEFT_ICON);
		setContentView(R.layout.message_dialog_activity);
		
		Intent theIntent = getIntent();
		int    nLeftIconId = theIntent.getIntExtra("LEFT_ICON_ID", android.R.drawable.ic_dialog_alert);
		String strTitle = theIntent.getStringExtra("IntentTitel");
		String strMessage = theIntent.getStringExtra("STR_INTENT_EXTRA_MESSAGE");
		
		getWindow().setFeatureDrawableResource(Window.FEATURE_LEFT_ICON, nLeftIconId);
		
		
		if (strTitle != null)
		{
			setTitle(strTitle);
		}
		
		if (strMessage == null)
		{
			strMessage = "Es ist ein unbekannter Fehler aufgetreten. Die Anwendung wird beendet.\nAn unknown error occured. The application will now exit.\n";
		}
		
		TextView tv = (TextView)findViewById(R.id.tvErrorDialogText);
		// The text is trimmed and given exactly one trailing line break, so "Error\n\n" is shown
		// as "Error\n".
		tv.setText(strMessage.trim() + "\n");
		
		m_handler.removeCallbacks(mUpdateTimerTask);
		m_handler.postDelayed(mUpdateTimerTask, 500);
	}

	private void finishUpActivity(int _resultCode)
	{
		Logger.enter();
		setResult(_resultCode);
		m_handler.removeCallbacks(mUpdateTimerTask);
		StaticMethods.finishActivityWithOverridePendingTransition(this);        	
	}

	@Override
	public boolean onTouchEvent(MotionEvent _event)
	{ 
		Logger.enter();
		super.onTouchEvent(_event);
		
		if (m_fHandleTouchEvent)
		{
			finishUpActivity(RESULT_OK);
			m_fHandleTouchEvent = false;
		}
        
		// touch event consumed
        return true;
	}
	
    //Alle Tasten werden abgefangen, nur der Back-Button schließt den Dialog
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	Logger.enter();
    	
	    // Only the back key closes the screen, yet every key is reported as handled, so other keys
	    // never reach the default handling.
	    if (keyCode == KeyEvent.KEYCODE_BACK) {
	    	finishUpActivity(RESULT_OK);
	    }

		return true;
    }

	@Override
	public void onDestroy()
	{
		Logger.enter();
		m_handler.removeCallbacks(mUpdateTimerTask);
		
		super.onDestroy();
	}
}
