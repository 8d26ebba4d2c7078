package com.Renrivo.android.interfaces;

/**
 * Contract for the activity behind the delete button. It can disable all action buttons and show
 * progress. It receives each deletion result with message id and list position. Progress closes
 * when the activity finishes.
 */
public interface ICallbackDeleteButtonOnClick {

	/**
	 * Method disables Delete, Move, ChangeStatus, ForwardButton Async.
	 * 
	 */
	void disableAllButtonsAsync();

	/**
	 * Method Shows a Toast and finishes the Activity.<br>
	 * Toast will only be shown if _buttonString is set.
	 * 
	 * @param _buttonString
	 * @param _newValue
	 * @param _success
	 */
	void showMessageAndFinishActivity(String _buttonString, String _newValue, boolean _success);
	
	/**
	 * Method shows the ProgressAnim.<br>
	 * The Dialog is closed by finishActivity().
	 *
	 */
	void showProgressAnim();
	
	/**
	 * Method is used as callback for the Attachment buttons.<br>
	 * Only if this is called the buttons can be used again.
	 * 
	 * @return
	 */
	boolean getCallbackReadyForDeletion();
	
	/**
	 * If an entry is deleted this method disables the deletion.
	 * 
	 * @param _success
	 * @param _messageId
	 * @param _listItemPosition
	 */
	void callbackDeleteEntry(int _success, int _messageId, int _listItemPosition);
}
