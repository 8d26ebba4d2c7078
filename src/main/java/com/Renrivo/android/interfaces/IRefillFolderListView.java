/*
 * Callback contract for refilling the folder list view, with one method.
 */
package com.Renrivo.android.interfaces;

public interface IRefillFolderListView {

	/**
	 * Refills Folderlist.
	 * 
	 */
	void refillFolderListView();
}
