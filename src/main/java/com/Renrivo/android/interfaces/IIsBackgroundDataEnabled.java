/*
 * Single query reporting whether background data is enabled, as a boolean.
 */
package com.Renrivo.android.interfaces;

public interface IIsBackgroundDataEnabled {
	public boolean isBackgroundDataEnabled();

}
