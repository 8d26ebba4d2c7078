/*
 * Contract for finishing an activity with a given integer result code.
 */
package com.Renrivo.android.interfaces;

public interface IShowMessageAndFinish {
	
	void finishUpActivity(int resultCode);
}
