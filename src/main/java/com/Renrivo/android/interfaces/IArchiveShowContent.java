package com.Renrivo.android.interfaces;

import com.Renrivo.android.basis.ArchiveTreeItem;

/**
 * Receiver for archive results: sub-archives and a message list each arrive through their own
 * method.
 */
public interface IArchiveShowContent {
	
	/**
	 * Method will be called from Process if Sub Archives has been received
	 * 
	 * @param item
	 * 			Child archives
	 */
	void showSubArchives(ArchiveTreeItem item);
	
	/**
	 * Method will be called from Process if Message list has been received
	 * 
	 * @param archive
	 */
	void showArchiveMessageList(ArchiveTreeItem archive);

}
