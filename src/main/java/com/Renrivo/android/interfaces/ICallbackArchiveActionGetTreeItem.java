/*
 * Callback delivering an archive tree item together with its id and return code.
 */
package com.Renrivo.android.interfaces;

import com.Renrivo.android.basis.ArchiveTreeItem;

public interface ICallbackArchiveActionGetTreeItem
{
	public void callbackGetTreeItem(ArchiveTreeItem _treeItem, int _id, int _retCode);
}
