package com.Renrivo.android.interfaces;

import android.widget.ImageButton;

/**
 * Contract for a screen that can hide or show its action bar and give callers its four action bar
 * buttons.
 */
public interface IActionBar {

	/**
	 * Method hides the action bar.
	 */
	void hideActionBar();

	/**
	 * Method shows the action bar.
	 */
	void showActionBar();

	/**
	 * Method returns the ChangeViewStatusButton.
	 * 
	 * @return ImageButton
	 */
	ImageButton getABChangeViewStatusButton();

	/**
	 * Method returns the DeleteButton.
	 * 
	 * @return ImageButton
	 */
	ImageButton getABDeleteButton();

	/**
	 * Method returns the ForwardButton.
	 * 
	 * @return ImageButton
	 */
	ImageButton getABForwardButton();

	/**
	 * Method returns the MoveButton.
	 * 
	 * @return ImageButton
	 */
	ImageButton getABMoveButton();

}
