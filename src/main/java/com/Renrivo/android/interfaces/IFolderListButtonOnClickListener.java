/*
 * Folder list button listener combining list refill, async progress animation and a sub-archive
 * call counter.
 */
package com.Renrivo.android.interfaces;

public interface IFolderListButtonOnClickListener extends IRefillFolderListView, IShowProgressAnimAsync {
	/**
	 * Method increments CallsToGetSubArchives.
	 * 
	 */
	void incrementCallsToGetSubArchives();
}
