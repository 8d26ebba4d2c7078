/*
 * Declares a single no-argument stop() method.
 */
package com.Renrivo.android.Calendar;

public interface IStoppable {
	public void stop();
}
