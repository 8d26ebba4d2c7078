package com.Renrivo.android.interfaces;

import android.view.View;

/**
 * A click listener holding a list position, set through setPosition before it is used.
 */
public interface IFolderListOnClickListener extends View.OnClickListener {

	/**
	 * Method sets the position in the OnClickListener.
	 * 
	 * @param _position
	 */
	void setPosition(int _position);
}
