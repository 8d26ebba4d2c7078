package com.Renrivo.android.david;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Renrivo.android.Helpers.Logger;
import com.Renrivo.android.Helpers.RetreiveContact;
import com.Renrivo.android.Helpers.StaticMethods;
import com.Renrivo.android.Helpers.StaticMethodsLocal;
import com.Renrivo.android.MessageDialog.MessageDialogActivity;
import com.Renrivo.android.basis.Settings;
import com.google.analytics.tracking.android.EasyTracker;

import java.util.ArrayList;
import java.util.List;

/**
 * Edits a list of text values passed in the starting intent and returns the edited values together
 * with the caller's identifier.
 */
public class ChangeTextView extends Activity
{
    //wird in onCreate geladen
    private Settings m_settings = null;
    private LayoutInflater m_layoutInflater = null;

    //in onCreate wird überall initialisiert
    private Intent m_returnDataIntent = null;
    private String m_strViewTitle = null;
    private String[] m_straNames = null;
    private String[] m_straOrigValues = null;
    private String[] m_straHints = null;

    private LinearLayout m_llChangeTextViewValues = null;
    private ArrayList<EditText> m_alEditTexts = new ArrayList<EditText>();
    private ArrayList<ImageButton> m_alImageButtons = new ArrayList<ImageButton>();
    private Button m_bttnChangeTextSave = null;
    private int m_nFieldType = 0;
    private boolean m_fWithEmailPicker = false;
    private Button m_bttnBack = null;
    private Handler m_handler = new Handler();
    private DialogInterface.OnClickListener m_oclAbandonData = null;

    private RetreiveContact m_contactRetreiver = null;

    /**
     * wird vor showMessageAndFinishActivity() gesetzt und dort verwendet
     */
    private String m_strDSMessage = null;

    /**
     * wird vor showMessageAndFinishActivity() gesetzt und dort verwendet
     */
    private String m_strDSTitle = null;

    /**
     * wird von activities benuzt, die showMessageAndFinishActivity() nutzen
     */
    protected boolean m_fDSIsFatalError = false;

    /**
     * Muss irgendwo in der Activity gesetzt werden. Das onActivityResult(...) benutzt
     * diesen Wert, um herauszufinden, welche Textview das Ergebnis addEmailAdress()
     * bekommen soll.
     */
    public int m_nClickedButtonIndex = -1;

    /**
     * Starts this activity.
     */
    @Override
    public void onCreate(Bundle _savedInstanceState)
    {
        Logger.enter();
        super.onCreate(_savedInstanceState);
        if (null != _savedInstanceState)
        {
            m_nClickedButtonIndex = _savedInstanceState.getInt("CLICKED_BUTTON_INDEX", -1);
        }
        StaticMethodsLocal.setWindowFeatures(this);
        setContentView(R.layout.change_text_view);

        // Hole die Daten aus dem Intent.
        Intent intent = getIntent();
        m_strViewTitle = intent.getStringExtra("INTENT_EXTRA_NAME_TITLE");
        m_straNames = intent.getStringArrayExtra("INTENT_EXTRA_NAME_NAMES");
        m_straOrigValues = intent.getStringArrayExtra("INTENT_EXTRA_NAME_STRING_VALUES");
        m_straHints = intent.getStringArrayExtra("INTENT_EXTRA_NAME_HINTS");
        m_nFieldType = intent.getIntExtra("INTENT_EXTRA_IDENTIFIER", 0);
        // Only the presence of the extra counts. Its value is never read.
        m_fWithEmailPicker = intent.hasExtra("INTENT_EXTRA_WITH_EMAIL_PICKER");

        // ein paar Checks...
        if (null == m_strViewTitle || null == m_straNames || null == m_straOrigValues || null == m_straHints)
        {
            Logger.e("Einer der Werte im Intent war null!");
            // m_returnDataIntent is still null at this point, so the caller gets the cancel result
            // without the identifier extra.
            finishUpActivity(RESULT_CANCELED);
            return;
        }
        // All three arrays must have the same length. Row i uses names[i], values[i] and hints[i],
        // and hasAnythingChanged() relies on one EditText per value.
        if (
            (m_straNames.length != m_straOrigValues.length) ||
                (m_straNames.length != m_straHints.length))
        {
            Logger.e("Die Arrays im Intent waren nicht gleich gross!");
            finishUpActivity(RESULT_CANCELED);
            return;
        }

        // replace all null values with empty strings
        StaticMethods.fillStringArrayWithEmptyDummy(m_straNames);
        StaticMethods.fillStringArrayWithEmptyDummy(m_straOrigValues);
        StaticMethods.fillStringArrayWithEmptyDummy(m_straHints);

        m_settings = StaticMethodsLocal.getGlobalSettings();

        // initialize data...
        m_returnDataIntent = new Intent();
        // IMPORTANT: do not remove this line!!! - m_returnDataIntent holds the identifier which the calling activity
        // can read out in order to determine which field was edited
        m_returnDataIntent.putExtra("INTENT_EXTRA_IDENTIFIER", m_nFieldType);

        m_layoutInflater = getLayoutInflater();
        
        TextView tv = (TextView) findViewById(R.id.tvViewTitle);
        tv.setText(m_strViewTitle);

        m_bttnChangeTextSave = ((Button) findViewById(R.id.bttnChangeTextSave));
        StaticMethodsLocal.setLeftRightButtonPadding(m_bttnChangeTextSave);

        // set onclicklistener
        m_bttnChangeTextSave.setOnClickListener(new OnSaveButtonClickListenerClass());

        // Only a language of "eng", ignoring case, gives English text. Every other value falls
        // back to German.
        if (m_settings.language.equalsIgnoreCase("eng"))
        {
            m_bttnChangeTextSave.setText("Continue");
        }
        else
        {
            m_bttnChangeTextSave.setText("Weiter");
        }

        // set onclicklistener
        m_bttnBack = (Button) findViewById(R.id.bttnChangeTextViewBackOverlay);
        m_bttnBack.setOnClickListener(new OnCancelButtonClickListenerClass());

        // The discard dialog reuses this listener. Confirming it closes the screen with
        // RESULT_CANCELED, and the edits are not returned.
        m_oclAbandonData = new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface _dialog, int _nWhich)
            {
                finishUpActivity(RESULT_CANCELED);
            }
        };
        m_contactRetreiver = new RetreiveContact();

        displayData();
    }

    @Override
    public void onStart()
    {
        super.onStart();
        // This is paired with removeActivity() in onStop() and is called on every start, not only
        // the first.
        David.addActivity();
        EasyTracker.getInstance().activityStart(this);
    }

    @Override
    public void onStop()
    {
        super.onStop();
        David.removeActivity();
        Logger.e("APPLICATION IN FOREGROUND: " + David.isAppInForeground());
        EasyTracker.getInstance().activityStop(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle _outState)
    {
        super.onSaveInstanceState(_outState);
        _outState.putInt("CLICKED_BUTTON_INDEX", m_nClickedButtonIndex);
    }

    /**
     * does nothing special for now
     */
    @Override
    public void onDestroy()
    {
        Logger.enter();
        super.onDestroy();
    }

    /**
     * onKeyDown(), fängt Such- und Menü-Taste ab und leitet die Zurück-Taste an den Zurück-Button weiter.
     */
    @Override
    public boolean onKeyDown(int _keyCode, KeyEvent _event)
    {
        Logger.enter();
        boolean fHandled = true;

        switch (_keyCode)
        {
            // Search and menu are consumed by returning true, so they have no effect in this
            // screen.
            case KeyEvent.KEYCODE_SEARCH:
                return fHandled;

            // Back is routed through the back button, so edited fields trigger the discard dialog
            // instead of closing silently.
            case KeyEvent.KEYCODE_BACK:
                m_bttnBack.performClick();
                return false;

            case KeyEvent.KEYCODE_MENU:
                return fHandled;
        }
        return false;
    }

    /**
     * private class OnSaveButtonClickListenerClass.
     * 
     */
    private class OnSaveButtonClickListenerClass implements View.OnClickListener
    {
        /**
         * Speichert die Benutzereingabe ab und sorgt dafür, dass die Targetactivity
         * entsprechend von der besonderen View unterrichtet wird.
         */
        public void onClick(View v)
        {
            Logger.enter();
            // Unchanged input is reported as RESULT_CANCELED, not RESULT_OK. The caller only
            // receives values when at least one field differs.
            if (hasAnythingChanged())
            {
                // read stuff from EditTexts into return intent
                String[] straReturn = new String[m_alEditTexts.size()];
                for (int i = 0; i < m_alEditTexts.size(); i++)
                {
                    straReturn[i] = m_alEditTexts.get(i).getText().toString();
                }
                // The returned array has the same order and length as the incoming values array,
                // because m_alEditTexts is filled in row order.
                m_returnDataIntent.putExtra("INTENT_EXTRA_NAME_STRING_VALUES", straReturn);
                finishUpActivity(RESULT_OK);
            }
            else
            {
                // nothing has changed...
                finishUpActivity(RESULT_CANCELED);
            }
        }
    }

    /**
     * private class OnCancelButtonClickListenerClass.
     * 
     */
    private class OnCancelButtonClickListenerClass implements View.OnClickListener
    {
        /**
         * Verwirft die Benutzereingabe; fragt vorher nach, falls etwas geändert wurde.
         */
        public void onClick(View v)
        {
            Logger.enter();
            if (hasAnythingChanged())
            {
                // ask whether the changes should be discarded
                StaticMethodsLocal.showAbandonDataDialog(ChangeTextView.this, m_handler, m_oclAbandonData);
            }
            else
            {
                // nothing has changed...
                finishUpActivity(RESULT_CANCELED);
            }
        }
    }

    /**
     * sets the result together with the returning intent and finishes the activity.
     * 
     * This method is called whenever the activity is about to terminate.
     * 
     * @param _resultCode
     *            the result code passed to setResult()
     */
    private void finishUpActivity(int _resultCode)
    {
        Logger.enter();
        // The result always carries m_returnDataIntent, which also holds the values extra once
        // saving has put it there.
        setResult(_resultCode, m_returnDataIntent);
        finish();
    }

    /**
     * displays the data which were retrieved from the Intent
     */
    private void displayData()
    {
        Logger.enter();
        m_llChangeTextViewValues = (LinearLayout) findViewById(R.id.llChangeTextViewValues);

        // With zero entries neither rows nor spacers are added, and saving always cancels because
        // nothing can change.
        if (0 < m_straNames.length)
        {
            // initiate onClickListener to be reused
            SelectAddressOnClickListenerClass selectAddressOnClickListener = new SelectAddressOnClickListenerClass();

            
            for (int i = 0; i < m_straNames.length; i++)
            {
                View currentRowView = m_layoutInflater.inflate(
                    R.layout.change_text_view_list_row, m_llChangeTextViewValues, false);
                
                //retrieve stuff out of View into Variables
                TextView tvName = (TextView) currentRowView.findViewById(R.id.tvChangeTextRowName);
                EditText etValue = (EditText) currentRowView.findViewById(R.id.etChangeTextRowValue);
                ImageButton ibttnAddAdress = (ImageButton) currentRowView.findViewById(R.id.bttnSelectAddressTo);

                //hide or show the imagebutton
                if(m_fWithEmailPicker)
                {
                    ibttnAddAdress.setVisibility(View.VISIBLE);
                    ibttnAddAdress.setOnClickListener(selectAddressOnClickListener);
                    // The tag holds the row index, which SelectAddressOnClickListenerClass reads
                    // back into m_nClickedButtonIndex. It matches the index in m_alEditTexts
                    // because each row adds exactly one EditText, in row order.
                    ibttnAddAdress.setTag(i);

                    // Picker rows switch the keyboard to e-mail input. Other rows keep the
                    // layout's input type.
                    etValue.setInputType(InputType.TYPE_CLASS_TEXT | 
                        InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                    
                    m_alImageButtons.add(ibttnAddAdress);
                }
                else
                {
                    ibttnAddAdress.setVisibility(View.GONE);
                }
                
                m_alEditTexts.add(etValue);
                
                //remove empty name textviews
                if (null == m_straNames[i] || 0 == m_straNames[i].length())
                {
                    tvName.setVisibility(View.GONE);
                }
                else
                {
                    tvName.setText(m_straNames[i]);
                }

                //set stuff taken from intents
                etValue.setText(m_straOrigValues[i]);
                // Empty hints are not set, so the layout's hint stays in place.
                if (null != m_straHints[i] && 0 < m_straHints[i].length())
                {
                    etValue.setHint(m_straHints[i]);
                }

                StaticMethods.setCursorInEditTextToEOL(etValue);
                
                // every row gets the full background
                setBackground(currentRowView, globals.eRowTypes.FULL);
                m_llChangeTextViewValues.addView(currentRowView);
                
                //add empty spacer
                m_llChangeTextViewValues.addView(m_layoutInflater.inflate(
                    R.layout.empty_layout_spacer, m_llChangeTextViewValues, false));
            }

            // add empty space as last LinearLayout element to separate the table from the button
            m_llChangeTextViewValues.addView(m_layoutInflater.inflate(
                R.layout.empty_layout_spacer, m_llChangeTextViewValues, false));
        }
    }

    /**
     * sets the appropriate background to the current list row which will be inflated in the next few lines.
     * 
     * @param _currentRowView
     *            The current List Row which will be inflated in the following code.
     * @param _eRowType
     *            The values of this enum (=row type) defines the visual variant of displaying.
     */
    private void setBackground(View _currentRowView, globals.eRowTypes _eRowType)
    {
        Logger.enter();
        // retrieve the layouts out of the view. Put the retrieved stuff into variables...
        RelativeLayout rlChangeTextInnerRow = (RelativeLayout) _currentRowView.findViewById(R.id.rlChangeTextInnerRow);
        RelativeLayout rlChangeTextRowSinglePx = (RelativeLayout) _currentRowView.findViewById(
            R.id.rlChangeTextRowSinglePx);

        // set the appropriate background...
        switch (_eRowType)
        {
            case FULL:
                rlChangeTextInnerRow.setBackgroundResource(R.drawable.bg_full);
                rlChangeTextRowSinglePx.setVisibility(View.GONE);
                break;

            case TOP:
                rlChangeTextInnerRow.setBackgroundResource(R.drawable.bg_top);
                rlChangeTextRowSinglePx.setVisibility(View.GONE);
                break;

            case BOTTOM:
                rlChangeTextInnerRow.setBackgroundResource(R.drawable.bg_bottom);
                rlChangeTextRowSinglePx.setVisibility(View.VISIBLE);
                break;

            case MIDDLE:
                rlChangeTextInnerRow.setBackgroundResource(R.drawable.bg_middle);
                rlChangeTextRowSinglePx.setVisibility(View.VISIBLE);
                break;

            case BOTTOM_VARIABLE_TEXT_SIZE:
                rlChangeTextInnerRow.setBackgroundResource(R.drawable.bg_bottom_variable_text_size);
                rlChangeTextRowSinglePx.setVisibility(View.VISIBLE);
                break;

            case NONE:
                rlChangeTextInnerRow.setBackgroundResource(R.color.fully_black);
                rlChangeTextRowSinglePx.setVisibility(View.GONE);
                break;
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Request code 10 is the one passed with the contact picker below. The dialog's request
        // code 2 is not handled here.
        if (requestCode == 10)
        {
            List<String> liContactInfo = m_contactRetreiver.getContactEmail(this,
                    requestCode,
                    data);
            
            // If the list is present but the data intent is null, nothing happens. Only a null
            // list shows the unsupported message.
            if(null != liContactInfo && null != data)
            {
                    addEmailAddress(liContactInfo, requestCode);
            }
            else if(null == liContactInfo)
            {
                m_strDSTitle = "david\u00ae";

                //TODO correct text...
                if (m_settings.language.equalsIgnoreCase("eng"))
                {
                    m_strDSMessage = "This functionality is not supported by your phone.";
                }
                else
                {
                    m_strDSMessage = "Diese Funktionalität wird von Ihrem Gerät leider nicht unterstützt.";
                }
                showMessageAndFinishActivity();
            }
        }
    }

    private void handleMultipleEmailValues(List<String> _liMultipleContacts, int _nReturningActivityNumber)
    {
        Logger.enter();
        AlertDialog.Builder adb = new AlertDialog.Builder(this);
        // set the title
        adb.setIcon(0);
        // This check uses contains instead of an exact match, so any language value containing
        // "eng" gives the English title.
        if (m_settings.language.contains("eng"))
        {
            adb.setTitle("Please choose:");
        }
        else
        {
            adb.setTitle("Bitte wählen Sie:");
        }

        // add the entries of the list to the alertdialog
        String[] straMultipleContacts = new String[_liMultipleContacts.size()];
        for (int i = 0; i < _liMultipleContacts.size(); i++)
        {
            straMultipleContacts[i] = _liMultipleContacts.get(i);
        }

        adb.setItems(
            straMultipleContacts,
            new DialogInterfaceOnClickListenerClass(straMultipleContacts, _nReturningActivityNumber));

        adb.create();
        adb.show();
    }

    private void addEmailAddress(List<String> _liAddress, int _nReturningActivityNumber)
    {
        Logger.enter();
        // With more than one address the user picks one from a dialog. With exactly one it is
        // appended directly. An empty list goes through the empty-string path, which shows the
        // no-address message.
        if(_liAddress.size() > 1)
        {
            handleMultipleEmailValues(_liAddress, _nReturningActivityNumber);
        }
        else if(_liAddress.size() > 0)
        {
            addEmailAddress(_liAddress.get(0), _nReturningActivityNumber);
        }
        else
        {
            addEmailAddress("", _nReturningActivityNumber);
        }
    }
    
    /**
     * Hängt die übergebene Adresse an das richtige EditText an.
     * 
     * @param _strEmailAddress
     *            string
     */
    private void addEmailAddress(String _strEmailAddress, int _nReturningActivityNumber)
    {
        Logger.enter();
        // A null or empty address shows a message instead of changing any field.
        if (null != _strEmailAddress && 0 < _strEmailAddress.length())
        {
                if (_nReturningActivityNumber == 10)
                {
                    // m_nClickedButtonIndex must be a valid row index here. It is set when a
                    // picker button is clicked, before the picker starts.
                    EditText et = m_alEditTexts.get(m_nClickedButtonIndex);
                    String strOriginalString = et.getText().toString();
                    if (0 < strOriginalString.length())
                    {
                        strOriginalString += "; ";
                    }

                    strOriginalString += _strEmailAddress;
                    et.setText(strOriginalString);
                    StaticMethods.setCursorInEditTextToEOL(et);
                    et.requestFocus();
                }
        }
        else
        {
            // set title of the show_panel
            m_strDSTitle = "david\u00ae";

            if (m_settings.language.equalsIgnoreCase("eng"))
            {
                m_strDSMessage = "The selected contact does not contain an eMail address.";
            }
            else
            {
                m_strDSMessage = "Der ausgewählte Kontakt enthält keine eMail Adresse.";
            }
            showMessageAndFinishActivity();
        }
    }

    /**
     * Starts MessageDialogActivity and passes some parameters to display a message.
     * 
     * The members m_fDSIsFatalError, m_strDSMessage and m_strDSTitle are being used.
     * 
     */
    private void showMessageAndFinishActivity()
    {
        Logger.enter();
        // Null or empty titles fall back to the same default used by the callers.
        if (null == m_strDSTitle || 0 >= m_strDSTitle.length())
        {
            // set default title
            m_strDSTitle = "david\u00ae";
        }

        // Start generic dialog screen in new thread

        // generate new Intent.
        final Intent intent = new Intent();
        intent.setClassName(getApplicationContext(), MessageDialogActivity.class.getName());

        // generate extras for the intent.
        intent.putExtra("STR_INTENT_EXTRA_MESSAGE", m_strDSMessage);
        intent.putExtra("IntentTitel", m_strDSTitle);
        intent.putExtra("LEFT_ICON_ID", android.R.drawable.ic_dialog_alert);

        // startActivity in new Thread.
        Thread thread = new Thread()
        {
            public void run()
            {
                try
                {
                    if (m_fDSIsFatalError)
                    {
                        startActivityForResult(
                            intent,
                            2);
                    }
                    else
                    {
                        startActivity(intent);
                    }
                }
                catch (Exception _e)
                {
                        Logger.e("Ausnahme 032_0001: ", _e);
                        //TODO handle failure
                }
            }
        };
        thread.start();

        // In the fatal case finish() runs right after the thread starts, so this activity may
        // finish before the dialog appears.
        if (m_fDSIsFatalError)
        {
            finishUpActivity(RESULT_CANCELED);
        }
    }
    
    /**
     * Compares each original value with the EditText at the same index, so there must be exactly
     * one EditText per entry of m_straOrigValues. The comparison is exact: a case change or an
     * added space counts as a change. It stops at the first difference.
     */
    public boolean hasAnythingChanged()
    {
        Logger.enter();
        boolean fSomethingChanged = false;
        for(int i = 0; i < m_straOrigValues.length; i++)
        {
            if(0 != m_straOrigValues[i].compareTo(m_alEditTexts.get(i).getText().toString()))
            {
                fSomethingChanged = true;
                break;
            }
        }
        return fSomethingChanged;
    }
    
    /**
     * click listener for the alertdialog where you may choose an Email Address
     */
    private class DialogInterfaceOnClickListenerClass implements
        DialogInterface.OnClickListener
    {
        String[] m__liEmailEntries = null;
        int m__nReturningActivityNumber = 0;
        
        @SuppressWarnings("unused")
        private DialogInterfaceOnClickListenerClass()
        {
            //would not make any sense
        }
        
        public DialogInterfaceOnClickListenerClass(
            String[] _straEmailEntries,
            int _nReturningActivityNumber)
        {
            m__liEmailEntries = _straEmailEntries;
            m__nReturningActivityNumber = _nReturningActivityNumber;
        }
        
        public void onClick(DialogInterface _dialog, int _nWhich)
        {
            Logger.enter();
            // _nWhich is the position in the item list passed to setItems, so it indexes the same
            // array directly.
            addEmailAddress(m__liEmailEntries[_nWhich], m__nReturningActivityNumber);
        }

    }
    
    private class SelectAddressOnClickListenerClass implements View.OnClickListener
    {
        public void onClick(View _v)
        {
            Logger.enter();
            // Start contact picker activity...
            Intent intent = m_contactRetreiver.getIntent();
            // Without a picker intent only a log entry is written, and the button does nothing for
            // the user.
            if (intent == null)
            {
                Logger.e("Intent war null!!!");
            }
            else
            {
                //retreive the currently clicked button's number to determine the edittext its email should finally end up in
                m_nClickedButtonIndex = (Integer) _v.getTag();
                
                // The picker starts only for a non-negative tag, which every tag set in
                // displayData() is.
                if (m_nClickedButtonIndex >= 0)
                {
                    
                    // starts ContactPicker Activity...
                    // if there will be a contact picked by the user or not can be checked in the following
                    // routine (Look out for onActivityResult(...))
                    startActivityForResult(intent, 10);
                }
            }
        }
    }
}
