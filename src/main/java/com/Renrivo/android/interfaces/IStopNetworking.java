package com.Renrivo.android.interfaces;

/**
 * Lets callers request a stop of all networking, then check isRunning until the threads have
 * ended.
 */
public interface IStopNetworking {
	
	/**
	 * Method sets STOP_EVERYTHING_FOR_RESTART to True.<br>
	 * Threads and Processes will be stopped and reseted.
	 * 
	 */
	void stopNetworking();
	
	/**
	 * Method checks if the Threads/Processes are still running.
	 * @return
	 */
	boolean isRunning();
}
