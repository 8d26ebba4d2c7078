package com.Renrivo.android.SplashScreen;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.Renrivo.android.Helpers.Logger;
import com.Renrivo.android.Helpers.StaticMethods;
import com.Renrivo.android.Helpers.StaticMethodsLocal;
import com.Renrivo.android.david.David;
import com.Renrivo.android.david.R;

/**
 * Class which manages the SplashScreen and its animations
 *
 */
@SuppressWarnings("boxing")
public class SplashScreen extends Activity
{
	//objects
	private RelativeLayout m_rlSplashScreen						= null;
	private ProgressBar m_pbSplashScreen						= null;
	private SplashScreenBroadcastReceiver m_broadcastReceiver	= null;
	private boolean m_fOnTimerOnly 								= false;			//splashscreen does nothing besides having a progress bar that runs from 0 to 100 in a given time.
	private Handler m_handler									= new Handler();
	private boolean m_fDoneMinTime								= false;			//min splash duration has passed
	private boolean m_fFinishUpNow								= false;			//the end of the splash screen was requested
	private Runnable m_MinSplashDurationRunnable				= null;
	private Runnable m_maxShowTimeRunnable						= null;
	private Runnable m_autoIncrementRunnable					= null;
	private boolean m_fIsAlreadyStopping 						= false;

	//When the animation is at 100% or is stopped, the SplashScreen should not be able to be stopped.
	//Without this boolean the endSplashScreen method could be invoked two times from the UI-Thread
	//when the last BM was posted and the end timer has over.

	//constants
	/**
	 * maximum value of the progress bar
	 */
	private final int m_nMaxProgress							= 100;
	/**
	 * Replaced by m_nShortAlphaDuration in timer-only mode.
	 */
	private int m_nAlphaDuration								= 700;				//how much time the fade out animation shall take (ms)
	private final int m_nShortAlphaDuration						= 700;
	private final int m_nMinSplashDuration						= 1500;				//min time to show the splash screen (ms)
	/**
	 * Hard cap: m_maxShowTimeRunnable ends the screen after 20 s whether or not an end broadcast
	 * arrived.
	 */
	private final int m_nMaxSplashDuration						= 20000;				//max time to show the splash screen (ms)
	private final int m_nInitialAutoIncrementIntervall			= 2000;
	private final int m_nAutoIncrementIntervall					= 1500;
	/**
	 * The first tick comes at 2000 ms, then every 1500 ms, each adding 3. Within the 20 s cap that
	 * is about 13 ticks, roughly 39%.
	 */
	private final int m_nAutoIncrementStep						= 3;

	@Override
	public void onCreate(Bundle _savedInstanceState)
	{
		Logger.enter();		
		
		super.onCreate(_savedInstanceState);

		//enable full screen mode and hide title bar
		StaticMethodsLocal.setWindowFeatures(this);

		//set content view
		setContentView(R.layout.splash_screen_layout);

		//get extra
		Intent intent = getIntent();
		if(intent != null)
		{
			m_fOnTimerOnly = intent.getBooleanExtra("_fOnTimerOnly", false);
		}

		//init objects
		m_rlSplashScreen = (RelativeLayout) findViewById(R.id.rlSplashScreen);
		m_pbSplashScreen = (ProgressBar) findViewById(R.id.pbSplashScreen);
		m_pbSplashScreen.setMax(m_nMaxProgress);

		//set auto progress increment
		m_autoIncrementRunnable = new Runnable()
		{
			@Override
			public void run()
			{
				//invoke action of autoIncrementRunnable
					//remove already running autoIncrement...
					m_handler.removeCallbacks(m_autoIncrementRunnable);

					//and invoke "autoIncrementer"
					incrementProgress();

					//show updates until 75% are reached...
					if(m_pbSplashScreen.getProgress() < 75)
					{
						m_handler.postDelayed(m_autoIncrementRunnable, m_nAutoIncrementIntervall);
					}
			}
		};
		m_handler.postDelayed(m_autoIncrementRunnable, m_nInitialAutoIncrementIntervall);

		//set animation duration for the splash screen
		if(m_fOnTimerOnly)
		{
			//small animation
			m_nAlphaDuration = m_nShortAlphaDuration;

			//set progress to 20%
			m_handler.postDelayed(new Runnable()
			{
				@Override
				public void run()
				{
					// Never lowers the bar. If broadcasts already pushed progress past 20, this
					// does nothing.
					setNewProgressValue(20);
				}

			}, 500);
		}

		//register broadcast receiver for progress update
		m_broadcastReceiver = StaticMethods.registerBroadcastReceiver(	this,
																		"com.Renrivo.android.david.BroadcastMessages.BM_SPLASH_SCREEN",
																		new SplashScreenBroadcastReceiver() );

		//set minimum splash duration and its completion action
		m_MinSplashDurationRunnable = new Runnable()
		{
			@Override
			public void run()
			{
				// An end request that arrived earlier only set m_fFinishUpNow. It is acted on
				// here, once the minimum time is over.
				m_fDoneMinTime = true;

				//check if the splash screen should be stopped now
				if(m_fOnTimerOnly == true || m_fFinishUpNow == true)
				{
					endSplashScreen(true);
				}
			}
		};
		m_handler.postDelayed(m_MinSplashDurationRunnable, m_nMinSplashDuration);

		//set maximum splash duration and its completion action
		m_maxShowTimeRunnable = new Runnable()
		{
			/**
			 * Stops the splash screen because the max time was reached
			 */
			@Override
			public void run()
			{
				endSplashScreen(true);
			}
		};
		m_handler.postDelayed(m_maxShowTimeRunnable, m_nMaxSplashDuration);

		//broadcast that the splash screen has been started
		StaticMethodsLocal.broadcastSplashScreenStarted();

		//show the splash screen and its content
		showSplashScreen();
	}



	/**
	 * Ends/stops the splash screen. Usually you are doing this in the broadcast receiver.
	 * @param _fShowAnim true for displaying the animation for the splash screen moving out,
	 * false for directly stopping it without animations.
	 */
	private void endSplashScreen(boolean _fShowAnim)
	{
		Logger.enter();
		
		//return if the endSplashScreen method was already invoked
		if(m_fIsAlreadyStopping == true)
		{
			return;
		}

		//ensure the progress bar has 100%
		//if the progress is not at 100%, invoke endSplashScreen later..
		if(m_pbSplashScreen.getProgress() != 100)
		{
			setProgressToMaxDelayed(_fShowAnim);
		}
		else
		{
			//determine if the fade out periode for the splash screen must be used
			boolean fShowFadeOutAnim = _fShowAnim;
			// Phones using the flip animation skip the fade and finish directly.
			if(David.m_fIsTablet == false && David.m_fShowFlipAnimation == true)
			{
				//dont show fade out anim
				fShowFadeOutAnim = false;
			}

			//stop the splash screen
			m_fIsAlreadyStopping = true;

			if(fShowFadeOutAnim)
			{
				//hide progress bar immediately before a transition animation is being started.
				m_pbSplashScreen.setVisibility(View.GONE);

				//show the fade out animation.
				AlphaAnimation alphaAnim = new AlphaAnimation(1.0f, 0.0f);
				alphaAnim.setDuration(m_nAlphaDuration);
				alphaAnim.setAnimationListener(new Animation.AnimationListener()
				{
					@Override
					public void onAnimationStart(Animation anim) {}
					@Override
					public void onAnimationRepeat(Animation anim) {}

					@Override
					public void onAnimationEnd(Animation anim)
					{
						//hide progress bar
						m_pbSplashScreen.setVisibility(View.GONE);

						//finish Activity
						finishUpActivity(RESULT_OK);
					}
				} );
				//set alpha animation for the layout
				m_rlSplashScreen.setAnimation(alphaAnim);
				m_rlSplashScreen.startLayoutAnimation();
			}
			else
			{
				//without fade out animation: simply close the splash screen.
				finishUpActivity(RESULT_OK);
			}
		}
	}



	@Override
	public void onDestroy()
	{
		Logger.enter();		
		
		//close broadcast receiver
		StaticMethods.unregisterBroadcastReceiver(this, m_broadcastReceiver);

		//call super method
		super.onDestroy();
	}



	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		Logger.enter();		
		
		boolean fReturnValue = false;

		//let the system handle the volume keys, consume all other keys
		if( (keyCode != KeyEvent.KEYCODE_VOLUME_DOWN) && (keyCode != KeyEvent.KEYCODE_VOLUME_UP) )
		{

			// Back cancels the splash screen with RESULT_CANCELED, without waiting for the minimum
			// duration.
			if(keyCode == KeyEvent.KEYCODE_BACK)
			{
				//stop the splash screen Activity by hitting the back key
				finishUpActivity(RESULT_CANCELED);
			}
			fReturnValue = true;
		}

		return fReturnValue;
	}



	/**
	 * Shows the splash screen and its related content
	 */
	private void showSplashScreen()
	{
		Logger.enter();		
		
		//show the splash screen and its views
		m_rlSplashScreen.setVisibility(View.VISIBLE);
		m_pbSplashScreen.setVisibility(View.VISIBLE);
	}



	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		Logger.enter();		
		
	    super.onConfigurationChanged(newConfig);
	}



	/**
	 * Finishes the activity that the android system clears it from the stack
	 */
	private void finishUpActivity(int _nResult)
	{
		Logger.enter();		
		
		//remove scheduled handlers to prevent using null-objects.
		m_handler.removeCallbacks(m_MinSplashDurationRunnable);
		m_handler.removeCallbacks(m_maxShowTimeRunnable);
		m_handler.removeCallbacks(m_autoIncrementRunnable);

		//set result to activity
		setResult(_nResult);

		//finish the activity and override the pending transition to show no transition animation
		StaticMethods.finishActivityWithOverridePendingTransition(this);
	}



	/**
	 * Increments the progress bar by the defined value in this class.
	 * This method will not increment the progress if the bar is already at 100%.
	 */
	private void incrementProgress()
	{
		int nCurrentProgress = m_pbSplashScreen.getProgress();
		// Clamps to the maximum. Example: 98 + 3 = 101 is set as 100.
		if( (nCurrentProgress + m_nAutoIncrementStep) >= m_nMaxProgress)
		{
			m_pbSplashScreen.setProgress(m_nMaxProgress);
		}
		else
		{
			m_pbSplashScreen.setProgress(nCurrentProgress + m_nAutoIncrementStep);
		}
	}



	/**
	 * Sets the new progress value if the new value is greater than zero.
	 * If the calculated value is greater than the maximum value, the progress
	 * will be set to maximum value if this applies
	 * @param _nNewProgress the new progress of the progress bar
	 */
	private void setNewProgressValue(int _nNewProgress)
	{
		// Values of 0 or less are ignored, including the -1 default for a missing "_nNewProgress"
		// extra.
		if(_nNewProgress > 0)
		{
			//check if last value is lower than new value
			if(m_pbSplashScreen.getProgress() < _nNewProgress)
			{
				//check if new value is greater than max value
				if(_nNewProgress > m_nMaxProgress)
				{
					m_pbSplashScreen.setProgress(m_nMaxProgress);
				}
				else
				{
					m_pbSplashScreen.setProgress(_nNewProgress);
				}
			}
		}
	}



	/**
	 * Sets the progress to max and retries ending the splash screen after a short delay
	 */
	private void setProgressToMaxDelayed(final boolean _fShowAnim)
	{
		Logger.enter();		
		
		//set progress bar to max:
		setNewProgressValue(m_nMaxProgress);
		
		//retry endSplashScreen after a delay, try to stop once again:
		Runnable r = new Runnable()
		{
			@Override
			public void run()
			{	
				Logger.enter();
				
				endSplashScreen(_fShowAnim);
			}//run
		};//r
		
		// The short delay lets the bar draw at 100% before the end is retried.
		m_handler.postDelayed(r, 30);
	}



	/**
	 * Receiver for the splash screen broadcast message BM_SPLASH_SCREEN.
	 */
	private class SplashScreenBroadcastReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context _context, Intent _intent)
		{
			Logger.enter();
			
			//check for "end splash screen action":
			boolean fEndSplashScreen = _intent.getBooleanExtra("_fEndSplashScreen", false);
			boolean fShowFadeOutAnimation = _intent.getBooleanExtra("_fShowFadeOutAnimation", true);

			if(fEndSplashScreen)
			{
				//remember that the splash screen shall end
				m_fFinishUpNow = true;

				//check if the min splash duration is already done.
				if(m_fDoneMinTime)
				{
					//finish up the splash screen
					endSplashScreen(fShowFadeOutAnimation);
				}
			}
			else
			{
				//handle progress update:
				//increment process
				boolean fIncrementProgress = _intent.getBooleanExtra("_fIncrementProgress", false);
				// An increment request adds m_nAutoIncrementStep. Otherwise the absolute value
				// from "_nNewProgress" is applied.
				if(fIncrementProgress)
				{
					incrementProgress();
				}
				else
				{
					setNewProgressValue(_intent.getIntExtra("_nNewProgress", -1));
				}
			}//else do not stop splashScreen
			
		}//onReceive()
		
	}//class SplashScreenBroadcastReceiver

}//class
