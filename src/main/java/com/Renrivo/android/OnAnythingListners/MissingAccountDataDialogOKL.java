/*
 * Gives keyboard control to an account-data AlertDialog that contains a cbSavePassword checkbox.
 * Enter confirms unless the negative button has focus, Back cancels, and Space toggles the
 * checkbox or presses whichever button has focus. Only key-down events are handled, and the return
 * value tells the dialog whether the key was consumed.
 */
package com.Renrivo.android.OnAnythingListners;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.CheckBox;

import com.Renrivo.android.Helpers.Logger;
import com.Renrivo.android.david.R;

/**
 * 
 * Eine einfache Implementierung des {@link DialogInterface.OnKeyListener} <br>
 * <br>
 * 
 * A simple {@link DialogInterface.OnKeyListener}<br>
 * <br>
 * 
 * 
 */
public class MissingAccountDataDialogOKL implements DialogInterface.OnKeyListener
{
	@Override
	public boolean onKey(
			DialogInterface _dialog,
			int _keyCode,
			KeyEvent _event
			)
	{
		Logger.enter();
		boolean result = true;
		
		// Every event other than key-down returns false, so the dialog's own handling still sees
		// key-up events.
		if(_event.getAction() != KeyEvent.ACTION_DOWN)
		{
			result = false;
		}
		else if(_keyCode == KeyEvent.KEYCODE_ENTER) // Return auf allen Eingabefeldern steht für OK
		{
			// The dialog must be an AlertDialog, since it is cast here to reach its buttons.
			AlertDialog ad = (AlertDialog)_dialog;
			Button bttnPos = ad.getButton(DialogInterface.BUTTON_POSITIVE);
			Button bttnNeg = ad.getButton(DialogInterface.BUTTON_NEGATIVE);
			
			if(bttnNeg.hasFocus() == true)
			{
				bttnNeg.performClick();
			}
			else
			{
				bttnPos.performClick();		
			}
		}
		else if(_keyCode == KeyEvent.KEYCODE_BACK) // Zurück-Button steht für Abbrechen
		{
			AlertDialog ad = (AlertDialog)_dialog;
			Button bttnNeg = ad.getButton(DialogInterface.BUTTON_NEGATIVE);
			bttnNeg.performClick();
		}
		else if(_keyCode == KeyEvent.KEYCODE_SPACE) // Leertaste betätigt das fokussierte Element
		{
			AlertDialog ad = (AlertDialog)_dialog;
			CheckBox	cb		= (CheckBox)ad.findViewById(R.id.cbSavePassword);
			Button	bttnNeg = ad.getButton(DialogInterface.BUTTON_NEGATIVE);
			Button bttnPos = ad.getButton(DialogInterface.BUTTON_POSITIVE);
			
			if(cb.hasFocus() == true)
			{
				cb.setChecked(!cb.isChecked());
				result = true;
			}
			else if(bttnNeg.hasFocus() == true)
			{
				bttnNeg.performClick();
			}
			else if(bttnPos.hasFocus() == true)
			{
				bttnPos.performClick();	
			}
			else
			{
				// Space with neither the checkbox nor a button focused is not consumed, so default
				// handling decides.
				result = false;
			}
		}
		else
		{
			result = false;
		}
		
		return result;
	}

}
