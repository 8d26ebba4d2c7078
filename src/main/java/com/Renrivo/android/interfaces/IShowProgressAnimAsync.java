package com.Renrivo.android.interfaces;

/**
 * Also inherited by IFolderListButtonOnClickListener; it only sets a flag, and the animation is
 * shown later.
 */
public interface IShowProgressAnimAsync {
	
	/**
	 * Method sets "STARTPROGRESSANIM" to True.
	 */
	void showProgressAnimAsync();
}
