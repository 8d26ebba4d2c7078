package com.Renrivo.android.interfaces;

/**
 * Factory for folder list click listeners; each listener keeps its own position.
 */
public interface IFolderListOnClickListenerGenerator {

	/**
	 * creates a new FolderListOnClickListener
	 * 
	 * @return
	 */
	public IFolderListOnClickListener createNewFolderListOnClickListener();
}
