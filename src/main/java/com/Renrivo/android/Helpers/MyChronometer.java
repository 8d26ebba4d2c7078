/*
 * Chronometer that can pause and resume by keeping the elapsed milliseconds in msElapsed and
 * rebasing the clock from them. start resumes from msElapsed, pause stores the time elapsed so
 * far, and stop(int) freezes a given duration and resets the count.
 */
package com.Renrivo.android.Helpers;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.Chronometer;

public class MyChronometer extends Chronometer {

	public int   msElapsed;
    public boolean isRunning;
    
	public MyChronometer(Context context) {
		super(context);
		{msElapsed = 0; isRunning = false; }
	}
	public MyChronometer(Context context, AttributeSet attrs) {
		super(context, attrs);
		{msElapsed = 0; isRunning = false; }
	}
	public MyChronometer(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		{msElapsed = 0; isRunning = false; }
	}
	public void setMsElapsed(int ms)
	{
		setBase(SystemClock.elapsedRealtime() - ms);
		msElapsed = ms;
	}
	
	public void start()
	{
		super.start();
		// Rebasing after starting makes the display continue from msElapsed; with 5000 it shows
		// 00:05 and counts on.
		setBase(SystemClock.elapsedRealtime() - msElapsed);
		isRunning = true;
	}
	
	public void stop(){
	}
	public void pause(){
		super.stop();
		// The guard keeps a second pause from overwriting msElapsed with the time since the old
		// base while stopped.
		if(isRunning)
	msElapsed = (int) (SystemClock.elapsedRealtime() - getBase());
		isRunning = false;
		}
	
	public void stop(int _nFullDurationInMs){
		super.stop();
		// Negative durations are clamped to 0; the display shows the full duration while msElapsed
		// resets, so the next start counts from zero.
		if(_nFullDurationInMs<0){ _nFullDurationInMs=0;}
		setBase(SystemClock.elapsedRealtime() - _nFullDurationInMs);
		msElapsed=0;
		isRunning = false;
	}
}
