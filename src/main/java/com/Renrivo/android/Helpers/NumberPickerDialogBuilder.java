package com.Renrivo.android.Helpers;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.NumberPicker;

import com.Renrivo.android.david.R;

import java.util.UUID;

/**
 * Builds an AlertDialog for picking an integer between a minimum and a maximum. On API 11 and
 * later it uses a NumberPicker; below that it uses a text field with plus and minus buttons.
 * Setters return this so calls can be chained, and create() must run before show().
 */
public class NumberPickerDialogBuilder
{
	/**
	 * Der Context aus dem Aufgerufen wird
	 */
	private Context m_Context = null;
	/**
	 * Der Callback, welches bei auswählen eines Wertes aufgerufen wird
	 */
	private INumberPickerDialogCallback m_CallBack = null;
	/**
	 * Der kleinste Wert
	 */
	private int m_iMinValue = 0;
	/**
	 * Der größte Wert
	 */
	private int m_iMaxValue = Integer.MAX_VALUE;
	/**
	 * Der ausgewählte Wert
	 */
	private int m_iSelection = 0;
	/**
	 * UUID für den Callback
	 */
	private UUID m_uuidForCallBack = null;
	/**
	 * OK Button ausbeschriftung für den Dialog
	 */
	private String m_strButtonText = "";
	/**
	 * Titel des Dialogs
	 */
	private String m_strTitle = "";
	/**
	 * Text Baustein für den dynamischen Titel des Dialogs, welcher vor dem Wert kommt
	 */
	private String m_strFirstTextModule = "";
	/**
	 * Text Baustein für den dynamischen Titel des Dialogs, welcher nach dem Wert kommt
	 */
	private String m_strLastTextModule = "";
	/**
	 * Macht den Dialog abbrechbar oder nicht
	 */
	private boolean m_fCancalable = true;
	/**
	 * Sgl. View mit dem die Inhalte des Dialog befüllt werden
	 */
	private View m_vContentView = null;
	/**
	 * Notwendig für die Android Version 11 oder besser
	 */
	private NumberPicker m_npPicker = null;
	/**
	 * Notwendig für die Android Version 10.x und schlechter
	 */
	private Button m_btnIncrement = null;
	/**
	 * Notwendig für die Android Version 10.x und schlechter
	 */
	private Button m_btnDecremnt = null;
	/**
	 * Notwendig für die Android Version 10.x und schlechter
	 */
	private EditText m_etInput = null;
	/**
	 * Das sgl. UI Element
	 */
	private AlertDialog m_Dialog = null;
	/**
	 * Spezialbehandlung für den Titel des Dialogs, wenn ein bestimmter Wert erreicht wird
	 */
	private String m_strSpecialTitleForValue = null;
	/**
	 * Spezialbehandlung für den Titel des Dialogs, wenn ein bestimmter Wert erreicht wird
	 */
	private int m_nSpecialValueWithDifferentTitle = -1;
	
	/**
	 * dient zur Identifizierung der Tags
	 */
	private static final int TAG_INCREMENT = 1;
	/**
	 * These tags let one shared click listener class tell the increment button from the decrement
	 * button.
	 */
	private static final int TAG_DECREMENT = 2;
	
	/**
	 * Konstruktor, welcher den OK Button mit OK beschriftet
	 * @param _context
	 * @param _callback
	 * @throws Exception
	 */
	public NumberPickerDialogBuilder(Context _context, INumberPickerDialogCallback _callback) throws Exception
	{
		// A null button text makes init fall back to "OK".
		init(_context, _callback, null); // den OK Button mit OK beschriften
	}
	
	/**
	 * Konstruktor mit freier Wahl der OK Button Beschriftung
	 * @param _context
	 * @param _callback
	 * @param _strButtonText
	 * @throws Exception
	 */
	public NumberPickerDialogBuilder(Context _context, INumberPickerDialogCallback _callback, String _strButtonText) throws Exception
	{
		Logger.enter();
		init(_context, _callback, _strButtonText);
	}
	
	/**
	 * dient zum initialisieren des Dialogs
	 * @param _context
	 * @param _callback
	 * @param _strButtonText
	 * @throws Exception
	 */
	private void init(Context _context, INumberPickerDialogCallback _callback, String _strButtonText) throws Exception
	{
		Logger.enter();
		// Context and callback are required because the layout cannot be inflated, nor a result
		// reported, without them.
		if(_context != null) // es muss ein gültiger Context übergeben worden sein
		{
			this.m_Context = _context;
		}
		else
			throw new Exception("Der Context darf nicht null sein!");
		
		if(_callback != null) // es muss ein gültiger Callback übergeben worden sein
		{
			this.m_CallBack = _callback;
		}
		else
			throw new Exception("Der Callback darf nicht null sein!");
		
		// Both null and "" count as empty, so either gives the label "OK".
		if(TextUtils.isEmpty(_strButtonText)) // den Name des OK-Buttons extern setzen
			this.m_strButtonText = "OK";
		else
			this.m_strButtonText = _strButtonText;
		
		// The layout and widgets depend on the platform level, and HONEYCOMB is API 11. Every
		// later version check must make the same choice.
		if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) // V11 oder besser
		{
			this.m_vContentView = LayoutInflater.from(this.m_Context).inflate(R.layout.number_picker_v11, null);
			this.configV11(); // dem Picker die min Max Werte zuweisen
		}
		else // V10 oder Schlechter
		{
			this.m_vContentView = LayoutInflater.from(this.m_Context).inflate(R.layout.number_picker, null);
			this.config(); // die buttons werden initialiierieren und der standwert als String gesetzt
		}
	}
	
	/**
	 * Methode über die man den gewünschten Anfangswert selbst bestimmen kann
	 * @param _iSelection der gewünschte Standartwert
	 * @return builder instanz
	 * @throws Exception 
	 */
	public NumberPickerDialogBuilder setSelection(int _iSelection) throws Exception
	{
		Logger.enter();
		// The selection must lie within the current bounds, so set min and max first. With the
		// defaults 0 to Integer.MAX_VALUE, setSelection(-1) throws.
		if(_iSelection >= this.m_iMinValue && _iSelection <= this.m_iMaxValue)
		{
			this.m_iSelection = _iSelection;
			// Re-running the config pushes the new selection into the widgets that are already
			// inflated.
			if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) // V11 oder besser
			{
				this.configV11(); // dem Picker die min/Max Werte und den Standardwert zuweisen
			}
			else
			{
				this.config(); // die buttons werden initialiierieren und der standwert als String gesetzt
			}
		}
		else
			throw new Exception("Selection lag ausserhalb der Grenzen!!!");
		
		return this;
	}
	
	/**
	 * Methode mit der ein minimaler Wert für den Builder definiert werden kann
	 * @param  _iMin (min Wert)
	 * @return builder instanz
	 * @throws Exception
	 */
	public NumberPickerDialogBuilder setMinValue(int _iMin) throws Exception
	{
		Logger.enter();
		// The minimum may not be negative or exceed the current maximum. Raising it above the
		// selection moves the selection up, so selection 0 with min 5 gives selection 5.
		if(_iMin >= 0 && _iMin <= this.m_iMaxValue)
		{
			this.m_iMinValue = _iMin;
			if(this.m_iMinValue > this.m_iSelection)
				this.m_iSelection = this.m_iMinValue;

			// The NumberPicker is reconfigured here. Below API 11 the text field shows the adjusted
			// selection, and the key and button listeners read the bounds each time they run.
			if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) // V11 oder besser
			{
				this.configV11(); // dem Picker die min/Max Werte zuweisen
			}
			else
				this.m_etInput.setText(String.valueOf(this.m_iSelection));
		}
		else
			throw new Exception("MinValue liegt ausserhalb des zulaessigen Bereiches!");
		
		return this;
	}
	
	/**
	 * Setzt den Dialog Titel
	 * @param _strTitle Der Name des Dialogs
	 * @return NumberPickerDialogBuilder instanz
	 */
	public NumberPickerDialogBuilder setTitle(String _strTitle)
	{
		Logger.enter();
		this.m_strTitle = _strTitle;
		return this;
	}

	/**
	 * Setzt eine ID, welche im Callback der Stelle übergeben wird, in der die Picker klasse instanziiert wurde
	 * @param _uuid
	 * @return
	 */
	public NumberPickerDialogBuilder setIdentifier(UUID _uuid)
	{
		Logger.enter();
		this.m_uuidForCallBack = _uuid;
		return this;
	}
	
	/**
	 * Methode mit der ein maximaler Wert für den Builder definiert werden kann
	 * @param  _iMax (max Wert)
	 * @return NumberPickerDialogBuilder instanz
	 * @throws Exception
	 */
	public NumberPickerDialogBuilder setMaxValue(int _iMax) throws Exception
	{
		Logger.enter();
		// The maximum may not be negative or below the minimum. Lowering it below the selection
		// pulls the selection down, so selection 10 with max 7 gives 7.
		if(_iMax >= 0 && _iMax >= this.m_iMinValue)
		{
			this.m_iMaxValue = _iMax;
			if(this.m_iMaxValue < this.m_iSelection)
				this.m_iSelection = this.m_iMaxValue;
			
			if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) // V11 oder besser
			{
				this.configV11(); // dem Picker die min/Max Werte und den Standardwert zuweisen
			}
			else
				this.m_etInput.setText(String.valueOf(this.m_iSelection));
		}
		else
			throw new Exception("MaxValue liegt ausserhalb des zulaessigen Bereiches!");
		
		return this;
	}
	
	/**
	 * setzt die Cancelabe Eigenschaft, der User kan den Dialog mit Zurück abbrechen, oder das er eben auf die Hardwared-Taste angewiesen ist
	 * @param  _cancelable
	 * @return NumberPickerDialogBuilder instanz
	 */
	public NumberPickerDialogBuilder setOnCancelable(boolean _cancelable)
	{
		Logger.enter();
		this.m_fCancalable = _cancelable;
		return this;
	}
	
	/**
	 * Zeigt den Dialog an, dabei muss unbedingt vorher die create()-Methode aufgerufen werden!
	 * @throws Exception
	 */
	public AlertDialog show() throws Exception
	{
		Logger.enter();
		// show() only displays the dialog, and create() must already have built it.
		if(this.m_Dialog != null)
			this.m_Dialog.show();
		else
			throw new Exception("Der Dialog wurde noch nicht erzeugt. Rufen Sie vorher die create()-Methode auf.");
		
		return this.m_Dialog;
	}
	
	@SuppressWarnings("deprecation")
	public NumberPickerDialogBuilder create()
	{
		Logger.enter();
		// Without text modules the static title is used. Otherwise the title is built from the
		// selection at create() time, so "Wait " + 5 + " min" gives "Wait 5 min".
		if(TextUtils.isEmpty(this.m_strFirstTextModule) && TextUtils.isEmpty(this.m_strLastTextModule))
		{
			this.m_Dialog = new AlertDialog.Builder(this.m_Context)
			.setPositiveButton(m_strButtonText, new OnGetResult())  // Buttons bestimmen
			.setView(this.m_vContentView) // View setzen
			.setTitle(this.m_strTitle) // Überschrift
			.setCancelable(this.m_fCancalable)
			.create();
		}
		else
		{
			String strTitle;
			if(TextUtils.isEmpty(this.m_strSpecialTitleForValue))
				strTitle = this.m_strFirstTextModule + this.m_iSelection + this.m_strLastTextModule;
			else
			{
				// The special title replaces the built title only when the selection equals the
				// special value exactly.
				if(this.m_iSelection == this.m_nSpecialValueWithDifferentTitle)
					strTitle = this.m_strSpecialTitleForValue;
				else
					strTitle = this.m_strFirstTextModule + this.m_iSelection + this.m_strLastTextModule;
			}
			
			this.m_Dialog = new AlertDialog.Builder(this.m_Context)
			.setPositiveButton(m_strButtonText, new OnGetResult())  // Buttons bestimmen
			.setView(this.m_vContentView) // View setzen
			.setTitle(strTitle) // Überschrift
			.setCancelable(this.m_fCancalable)
			.create();
		}
		
		return this;
	}
	
	/**
	 * dient zum "dynamischen" setzen des Titels
	 * @param _strFirstTextModule der Text, welcher vor dem Wert gesetzt wird
	 * @param _strLastTextModule der Text, welcher nach dem Wert gesetzt wird
	 * @return NumberPickerDialogBuilder instanz
	 */
	public NumberPickerDialogBuilder setDynamicTitle(String _strFirstTextModule, String _strLastTextModule)
	{
		Logger.enter();
		this.m_strFirstTextModule = _strFirstTextModule;
		this.m_strLastTextModule = _strLastTextModule;
		// Nulls are stored as "" so the concatenated title never contains the text "null".
		if(this.m_strFirstTextModule == null)
			this.m_strFirstTextModule = "";
		if(this.m_strLastTextModule == null)
			this.m_strLastTextModule = "";
		
		return this;
	}
	
	/**
	 * Methode, die bei erreichen eines bestimmten Wertes im Dialog selbigen Titel dazu ändert
	 * @param _strSpecialTitleForValue Der neue Text
	 * @param _nValue Der Wert, bei dem der Titel des Dialogs geändert wird
	 * @return
	 */
	public NumberPickerDialogBuilder setDifferentTitleForSpecialValue(String _strSpecialTitleForValue, int _nValue)
	{
		Logger.enter();
		this.m_strSpecialTitleForValue = _strSpecialTitleForValue;
		this.m_nSpecialValueWithDifferentTitle = _nValue;
		// A null special title becomes "", which all title code treats as having no special title.
		if(this.m_strSpecialTitleForValue == null)
			this.m_strSpecialTitleForValue = "";
		
		return this;
	}
	
	/**
	 * setzt die Minimal und Maximal Werte
	 */
	private void configV11()
	{
		Logger.enter();
		// NumberPicker.setValue clamps to the current range, so min and max are set before the
		// value. Each call also replaces the value listener.
		this.m_npPicker = (NumberPicker) this.m_vContentView.
				findViewById(R.id.npPicker);
		this.m_npPicker.setMinValue(this.m_iMinValue);
		this.m_npPicker.setMaxValue(this.m_iMaxValue);
		this.m_npPicker.setValue(this.m_iSelection);
		this.m_npPicker.setOnValueChangedListener(new OnNumberPickerChangeListener());
	}
	
	
	/**
	 * dient zum initialisieren des Dialogs unter 10.X und schlechter
	 */
	private void config()
	{
		Logger.enter();
		this.m_btnIncrement = (Button) this.m_vContentView.findViewById(R.id.btnIncrement);
		this.m_btnDecremnt = (Button) this.m_vContentView.findViewById(R.id.btnDecrement);
		this.m_etInput = (EditText) this.m_vContentView.findViewById(R.id.etInput);
		// Below API 11 the text field holds the working value, and the listeners and OnGetResult
		// parse it back from there.
		this.m_etInput.setText(String.valueOf(this.m_iSelection));
		this.m_btnIncrement.setText("+");
		this.m_btnDecremnt.setText("-");
		this.m_btnIncrement.setTag(TAG_INCREMENT);
		this.m_btnDecremnt.setTag(TAG_DECREMENT);
		
		this.m_btnIncrement.setOnClickListener(new OnInOrDecrementClickListener());
		this.m_btnDecremnt.setOnClickListener(new OnInOrDecrementClickListener());
		this.m_etInput.setOnKeyListener(new OnEditTextChangeListener());
	}
	
	/**
	 * dient zum dynamischen bestimmen des Titels
	 */
	private void setDynamicTitleIntern()
	{
		// Used only below API 11, since it reads the text field. It does nothing until create()
		// has built the dialog. Empty text yields a title with nothing between the modules and
		// skips parsing.
		Logger.enter();
		if(!TextUtils.isEmpty(this.m_strFirstTextModule) || !TextUtils.isEmpty(this.m_strLastTextModule))
		{
			if(this.m_Dialog != null)
			{
				String strValue = this.m_etInput.getText().toString();
				if(TextUtils.isEmpty(this.m_strSpecialTitleForValue) || TextUtils.isEmpty(strValue))
					this.m_Dialog.setTitle(this.m_strFirstTextModule + strValue + this.m_strLastTextModule);
				else
				{
					int nValue = Integer.valueOf(strValue);
					if(nValue == this.m_nSpecialValueWithDifferentTitle)
						this.m_Dialog.setTitle(this.m_strSpecialTitleForValue);
					else
						this.m_Dialog.setTitle(this.m_strFirstTextModule + strValue + this.m_strLastTextModule);
				}
			}
		}
	}
	
	/**
	 * wird für die Version 11 oder besser beötigt
	 *
	 */
	class OnNumberPickerChangeListener implements NumberPicker.OnValueChangeListener
	{
		@Override
		public void onValueChange(NumberPicker _picker, int _iOldVal, int _iNewVal)
		{
			Logger.enter();
			if(!TextUtils.isEmpty(m_strFirstTextModule) || !TextUtils.isEmpty(m_strLastTextModule))
			{
				// Only real changes update the title, and only once create() has built the dialog.
				if(_iOldVal != _iNewVal)
				{
					if(m_Dialog != null)
					{
						if(TextUtils.isEmpty(m_strSpecialTitleForValue))
							m_Dialog.setTitle(m_strFirstTextModule + _iNewVal + m_strLastTextModule);
						else
						{
							if(_iNewVal == m_nSpecialValueWithDifferentTitle)
								m_Dialog.setTitle(m_strSpecialTitleForValue);
							else
								m_Dialog.setTitle(m_strFirstTextModule + _iNewVal + m_strLastTextModule);
						}
					}
				}
			}
		}
	}
	
	/**
	 * wird für die Versionen 10.x und schlechter benötigt
	 *
	 */
	class OnEditTextChangeListener implements View.OnKeyListener
	{
		@Override
		public boolean onKey(View _view, int _keyCode, KeyEvent _event)
		{
			Logger.enter();
			// After every key event, typed input is clamped into the range. Empty text is left as
			// it is.
			if(!TextUtils.isEmpty(m_etInput.getText().toString()))
			{
				try
				{
					if(Integer.valueOf(m_etInput.getText().toString()) < m_iMinValue)
						m_etInput.setText(String.valueOf(m_iMinValue));
					if(Integer.valueOf(m_etInput.getText().toString()) > m_iMaxValue)
						m_etInput.setText(String.valueOf(m_iMaxValue));
				}
				catch(NumberFormatException _ex)
				{
					m_etInput.setText(String.valueOf(m_iMaxValue));
				}
			}
			setDynamicTitleIntern();
			// Returning false leaves the key for the EditText to process normally.
			return false;
		}
	}
	
	/**
	 * wird für die Versionen 10.x und schlechter benötigt
	 *
	 */
	class OnInOrDecrementClickListener implements View.OnClickListener
	{
		@Override
		public void onClick(View _v)
		{
			Logger.enter();
			// The tag set in config() identifies which button was pressed.
			int iTag = (Integer) _v.getTag();
			if(iTag == TAG_INCREMENT)
			{
				int iValue = TextUtils.isEmpty(m_etInput.getText()) ? m_iMinValue : Integer.valueOf(m_etInput.getText().toString());
				// Steps stop at the bounds instead of wrapping, so at max 10 the plus button does
				// nothing.
				if(iValue + 1 <= m_iMaxValue)
				{
					iValue = iValue + 1;
					m_etInput.setText(String.valueOf(iValue));
					setDynamicTitleIntern();
				}
			}
			else if(iTag == TAG_DECREMENT)
			{
				int iValue = TextUtils.isEmpty(m_etInput.getText()) ? m_iMinValue : Integer.valueOf(m_etInput.getText().toString());
				if(iValue - 1 >= m_iMinValue)
				{
					iValue = iValue - 1;
					m_etInput.setText(String.valueOf(iValue));
					setDynamicTitleIntern();
				}
			}
		}
	}
	
	/**
	 * wird benötigt um auf Button klick zu reagieren
	 *
	 */
	class OnGetResult implements android.content.DialogInterface.OnClickListener
	{
		@Override
		public void onClick(DialogInterface _dialog, int _which)
		{
			Logger.enter();
			// The value is read from the same widget set that init chose. An empty text field
			// reports the minimum.
			if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB)
				m_CallBack.onNumberPicked(m_npPicker.getValue(), m_uuidForCallBack); // Methode im Callback aufrufen und den Selektierten Wert übergeben
			else
			{
				if(!TextUtils.isEmpty(m_etInput.getText().toString()))
					m_CallBack.onNumberPicked(Integer.valueOf(m_etInput.getText().toString()), m_uuidForCallBack);
				else
					m_CallBack.onNumberPicked(m_iMinValue, m_uuidForCallBack);
			}
			// The callback runs before the dialog is dismissed.
			m_Dialog.dismiss(); // Dialog schließen
		}
	}
	
	
	/**
	 * Receives the picked value and the identifier from setIdentifier, which is null if none was
	 * set.
	 */
	public interface INumberPickerDialogCallback
	{
		public void onNumberPicked(int _nValue, UUID _uuid); // Methode für den Dialog Callback
	}
}
