/*
 * Plain container whose public fields hold one folder-list row's views, that row's list position
 * and a click-listener reference; it has no behaviour of its own.
 */
package com.Renrivo.android.david;

import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.Renrivo.android.Helpers.FontFitTextView;
import com.Renrivo.android.interfaces.IFolderListOnClickListener;

public class ViewHolderFolderList
{
	public ImageView ivFolderRowIcon;
	public ImageView ivFolderRowRightArrow;
	public FontFitTextView fftvFolderRowName;
	public TextView tvFolderRowCountBadge;
	public int nListPosition;
	public Button bttnFolderRowRightArrowOverlay;
	public IFolderListOnClickListener folderListOnClickListenerClass;
}
