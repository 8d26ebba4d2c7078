/*
 * Lets the user save one attachment of a message stored in the local database to the SD card under
 * a chosen file name. onCreate loads the message through getMessage, using the position and source
 * path from the start intent, picks the attachment by index, and wires the back and save buttons.
 * A save click validates the name and then starts a MsgActionGetAttachment download. Its result
 * arrives in callbackAttachmentContent, which either writes the bytes through saveFile or shows an
 * error dialog. Errors travel through the shared fields m_strDSTitle, m_strDSMessage and
 * m_fDSIsFatalError, which must be set before showMessageAndFinishActivity runs, and
 * finishUpActivity makes sure the activity is finished only once.
 */
package com.Renrivo.android.david;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.io.InputStream;

import com.Renrivo.android.Helpers.DBOperations;
import com.Renrivo.android.Helpers.Logger;
import com.Renrivo.android.Helpers.SdCardWriter;
import com.Renrivo.android.Helpers.StaticMethods;
import com.Renrivo.android.Helpers.StaticMethodsLocal;
import com.Renrivo.android.Helpers.TitleTextView;
import com.Renrivo.android.MessageDialog.MessageDialogActivity;
import com.Renrivo.android.ReturnObjects.RO;
import com.Renrivo.android.ReturnObjects.ROError;
import com.Renrivo.android.basis.Attachment;
import com.Renrivo.android.basis.Message;
import com.Renrivo.android.basis.Settings;
import com.Renrivo.android.eingangsbuch.MsgActionGetAttachment;
import com.Renrivo.android.interfaces.ICallbackMsgActionGetAttachment;
import com.google.analytics.tracking.android.EasyTracker;

/**
 * Receives the download result as the ICallbackMsgActionGetAttachment passed to each
 * MsgActionGetAttachment it creates.
 */
public class SaveAttachmentView extends Activity implements ICallbackMsgActionGetAttachment {

  private Attachment m_currentAttachment = null;
  private Button m_bttnSaveAttachmentViewSave;
  private Button m_bttnBack = null;
  /**
   * Created along with the activity, so posted runnables and alerts run on the thread that created
   * this activity.
   */
  private Handler m_handler = new Handler();
  // Titel und Text für den StaticDisplayMessage:
  private String m_strDSMessage = "", m_strDSTitle = "";
  /**
   * When true, the error dialog is started for a result and this activity finishes with
   * RESULT_CANCELED; when false, the activity stays open behind the dialog.
   */
  private boolean m_fDSIsFatalError = false;
  private EditText m_etSaveAttachmentViewFileName = null;
  private ImageView m_ivProgress = null;
  private RotateAnimation m_rAnim = null;
  private TitleTextView m_ttvViewTitle = null;
  /** Anforderung eines Attachments an den Server. */
  private MsgActionGetAttachment m_msgActionGetAttachment = null;
  /**Aktuell bearbeitete Nachricht.*/
  private Message m_currentMessage = null;
  /**Inhalt des Attachments.*/
  private byte[] m_baContent = null;
  /**
   * Set by finishUpActivity, so that a second path, such as the back key followed by the back
   * button, cannot call setResult or finish again.
   */
  private boolean m_fCalledFinishAlready = false;
  private SdCardWriter m_sdCardWriter = null;
  /**
   * Copied from the edit field at click time; saveFile uses this copy after the asynchronous
   * download, so edits made while waiting are ignored.
   */
  private String m_strFileName = "";
  /**Pfad, aus dem die Nachricht stammt.*/
  private String m_strFromPath = "";
  /**Einstellungen.*/
  private Settings m_settings = null;

  @Override
  public void onStart()
  {
      super.onStart();
      // Paired with David.removeActivity in onStop, which the log line there uses to report
      // whether the app is still in the foreground.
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
  public void onCreate( Bundle _savedInstanceState ) {
		Logger.enter();
		super.onCreate( _savedInstanceState );
    StaticMethodsLocal.setWindowFeatures(this);
    setContentView(R.layout.save_attachment_view);
    m_sdCardWriter = new SdCardWriter();
    m_settings = StaticMethodsLocal.getGlobalSettings();

    int nAttachmentNumber;
    try
    {
      Intent intent = getIntent();
      // A missing extra yields 0, so the first attachment is used.
      nAttachmentNumber = intent.getIntExtra("AttachmentNumber", 0);
      // Stays null if the extra is absent and is passed as it is to the database query in
      // getMessage.
      m_strFromPath = intent.getStringExtra("INTENT_EXTRA_NAME_FROM_PATH");
    }
    catch (Exception e)
    {
      // Only an exception while reading the intent ends up here; the activity closes without a
      // dialog.
      Logger.e("Infos konnten nicht aus dem Intent extrahiert werden!");
      finish();
      return;
    }

    // Aktuelle Nachricht ermitteln:
    if(getMessage())
    {
      // OK, wir haben eine Nachricht. Jetzt sicherstellen, dass sie nicht NULL ist.
      if(m_currentMessage == null)
      {
        Logger.e("MESSAGE WAR LEER");
        finish();
      }
      else
      {

        // Aktuelles Attachment der Nachricht holen.
        m_currentAttachment = m_currentMessage.attachmentList[nAttachmentNumber];

        // Zurückbuttton:
        m_bttnBack = (Button) findViewById(R.id.bttnViewTopLeftOverlay);
        // Leaving through the back button always reports RESULT_OK, whether or not anything was
        // saved.
        m_bttnBack.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick( View v ) {
            finishUpActivity(Activity.RESULT_OK);
          }});

        // ImageView für den Progress:
        m_ivProgress = (ImageView)findViewById(R.id.ivSaveAttachmentViewProgress);
        // The bitmap is decoded only to get its size, which places the rotation pivot.
        final InputStream isProgress = getResources().openRawResource(R.drawable.progress);
        final Bitmap bmMainProgress = BitmapFactory.decodeStream(isProgress);
        try {
          isProgress.close();
        } catch (IOException _e) {
          Logger.e("Progress-Stream konnte nicht geschlossen werden: ", _e);
        }
        // The pivot is the bitmap centre, found by integer division; a 48 by 49 bitmap, for
        // example, rotates around (24, 24).
        m_rAnim = new RotateAnimation(0, 360, bmMainProgress.getWidth()/2, bmMainProgress.getHeight()/2);
        m_rAnim.setInterpolator(new LinearInterpolator());
        // One full turn per second at constant speed, repeating until dismissProgressAnim clears
        // the animation.
        m_rAnim.setDuration(1000);
        m_rAnim.setStartTime(0);
        m_rAnim.setRepeatCount(Animation.INFINITE);
        m_rAnim.setRepeatMode(Animation.RESTART);

        // Speichern-Button:
        m_bttnSaveAttachmentViewSave = (Button)findViewById(R.id.bttnSaveAttachmentViewSave);
        StaticMethodsLocal.setLeftRightButtonPadding(m_bttnSaveAttachmentViewSave);
        m_bttnSaveAttachmentViewSave.setCompoundDrawablesWithIntrinsicBounds(R.drawable.bttn_icon_save, 0, 0, 0);
        m_bttnSaveAttachmentViewSave.setOnClickListener(new View.OnClickListener() {

          @Override
          public void onClick( View v ) {
            Logger.enter();
            // Read on each click, so the checks below test the name currently shown in the field.
            m_strFileName = m_etSaveAttachmentViewFileName.getText().toString();
            // Ist überhaupt eine SdCard vorhanden?
            if( !m_sdCardWriter.isSdCardPresent() )
            {
              // The checks run in a fixed order: SD card present, length at most 255, no invalid
              // characters, valid name, file not existing. Only the first failing check shows its
              // alert, using text indices 0, 7, 1, 2 and 3 in that order.
              StaticMethods.showAlert(SaveAttachmentView.this, m_handler, android.R.drawable.ic_dialog_alert,
                  null, David.getLangParser().getTextArray("SD_CARD_WRITER_TEXTS")[0], 
                  1, "OK", null, null, null, null, null);
            }
            // Ist der Dateiname zu lang?
            else if( m_strFileName.length() > 255)
            {
              StaticMethods.showAlert(SaveAttachmentView.this, m_handler, android.R.drawable.ic_dialog_alert,
                  null, David.getLangParser().getTextArray("SD_CARD_WRITER_TEXTS")[7], 
                  1, "OK", null, null, null, null, null);
            }
            // Hat der Dateiname gültige Zeichen?
            else if( m_sdCardWriter.containsInvalidCharacters(m_strFileName) )
            {
              StaticMethods.showAlert(SaveAttachmentView.this, m_handler, android.R.drawable.ic_dialog_alert,
                  null, David.getLangParser().getTextArray("SD_CARD_WRITER_TEXTS")[1], 
                  1, "OK", null, null, null, null, null);
            }
            // Ist der Dateiname gültig?
            else if( !m_sdCardWriter.isValidFileName(m_strFileName))
            {
              StaticMethods.showAlert(SaveAttachmentView.this, m_handler, android.R.drawable.ic_dialog_alert,
                  null, David.getLangParser().getTextArray("SD_CARD_WRITER_TEXTS")[2], 
                  1, "OK", null, null, null, null, null);
            }
            // Existiert die Datei bereits?
            else if( m_sdCardWriter.fileExists(m_strFileName) )
            {
              // An existing file gets a two-button dialog; only the overwrite button has a
              // listener, which starts the same download as the else branch below.
              StaticMethods.showAlert(SaveAttachmentView.this, m_handler, android.R.drawable.ic_dialog_alert,
                  null, David.getLangParser().getTextArray("SD_CARD_WRITER_TEXTS")[3], 
                  2, David.getLangParser().getTextArray("COMMAND_CANCEL")[0], 
                      David.getLangParser().getTextArray("COMMAND_OVERWRITE")[0],
                      null, null, new DoOverwriteBttnOnClickListener(), null);
            }
            else
            {
              // Attachment anfordern:
              m_bttnSaveAttachmentViewSave.setEnabled(false);
              // The save button is disabled just before this, so a second request cannot start;
              // callbackAttachmentContent enables it again.
              showProgressAnim();
              // A new request object is made for each save and kept in the field so that the back
              // key can stop its networking.
              m_msgActionGetAttachment = new MsgActionGetAttachment(m_settings, SaveAttachmentView.this);
              m_msgActionGetAttachment.getContent(m_currentMessage, m_currentAttachment.m_nAttachmentNo);
            }
          }});

        // Title:
        m_ttvViewTitle = (TitleTextView)findViewById(R.id.ttvViewTitle);
        // The attachment's long file name serves both as the title and as the default file name in
        // the edit field.
        m_ttvViewTitle.setText(m_currentAttachment.m_strAttachmentLongFileName);

        TextView tv = (TextView)findViewById(R.id.tvSaveAttachmentViewFileName);
        tv.setText(David.getLangParser().getTextArray("SD_CARD_WRITER_TEXTS")[6]+":");
        m_etSaveAttachmentViewFileName = (EditText) findViewById(R.id.etSaveAttachmentViewFileName);
        m_etSaveAttachmentViewFileName.setText(m_currentAttachment.m_strAttachmentLongFileName);
      }// o Message ist nicht null
    }// o getMessage
	}

  @Override
  public boolean onKeyDown( int _keyCode, KeyEvent _event ) {
    // Returning true consumes the key; the search key is swallowed this way.
    boolean bResult = true;
    Logger.enter();
    Logger.v("Key pressed: " + _event.getDisplayLabel());
    switch (_keyCode) {
    case KeyEvent.KEYCODE_SEARCH:
      // Suchtaste wird verschluckt.
      break;
    case KeyEvent.KEYCODE_BACK:
      // Abbruch-Button:
      if (m_msgActionGetAttachment != null)
      {
        // Stops a running download before leaving; a callback that then reports code 13 shows no
        // error.
        m_msgActionGetAttachment.stopNetworking();
      }
      if (m_bttnBack != null)
      {
        // performClick goes through the same finishUpActivity(RESULT_OK) as a tap on the button.
        m_bttnBack.performClick();
      }
      else
      {
        finishUpActivity(Activity.RESULT_OK);
      }
      break;
    default:
      // Any other key returns false, so the key is not consumed here.
      bResult = false;
    }// end switch _keyCode
    return bResult;
  }// end onKeyDown()
  
  @Override
  public void callbackAttachmentContent( final byte[] _baContent, int _nAttachmentNo, Message _message,
      final int _nErrorCode, final int _nHttpResponseCode ) {
    Logger.enter();
    // All handling is posted to m_handler, so fields and views are changed on the handler's thread
    // rather than on the thread that delivers the callback.
    Logger.d("_nErrorCode: " + David.getNetworkError().getNetworkErrorCodeName(_nErrorCode) +
          " _nHttpResponseCode: " + _nHttpResponseCode);
    // Rückmeldung der Attachment-Anfrage verarbeiten:
    m_handler.post(new Runnable() {

      @Override
      public void run() {
        // Inhalt wurde empfangen. Attachment speichern:
        if(_nErrorCode == -2)
        {
          // Only error code -2 counts as received content; the bytes are kept in the field for
          // saveFile.
          m_baContent = _baContent;
          saveFile();
        }
        // Ist ein Fehler aufgetreten?
        else // Verbindungsfehler oder Ähnliches.
        {
          // 13 => Abgebrochen.
          // Kein Fehler anzeigen!
          if(_nErrorCode == 13)
          {
            Logger.d("Abbruch!");
          }
          else
          {
            // The returned array holds the title at index 0 and the message at index 1.
            final String[] straMessage = David.getNetworkError().getNetworkErrorMessage(_nErrorCode, _nHttpResponseCode);
            m_strDSTitle = straMessage[0];
            m_strDSMessage = straMessage[1];
            // Non-fatal, so the dialog appears while this activity stays open and the user can try
            // again.
            m_fDSIsFatalError = false;
            showMessageAndFinishActivity();
          }
        }
        // Runs after every outcome, including a successful save that has already called finish.
        dismissProgressAnim();
        m_bttnSaveAttachmentViewSave.setEnabled(true);
      }});
  }
  
  private void saveFile(){
    // A null result means the write succeeded; any ROError means it failed.
    ROError ro_err = m_sdCardWriter.writeToSdCard(m_strFileName, m_baContent);
    // Schreiben erfolgreich?
    if(ro_err == null)
    {
      // Meldung anzeigen:
      StaticMethods.showToast(this, m_handler, 
          David.getLangParser().getTextArray("SD_CARD_WRITER_TEXTS")[4], Toast.LENGTH_SHORT);
      // The toast is shown and the activity finishes with RESULT_OK.
      finishUpActivity(Activity.RESULT_OK);
    }
    else
    {
      m_fDSIsFatalError = false;
      // A failed write uses the fixed title and text index 5 and is non-fatal, so the user can
      // choose another name.
      m_strDSTitle = "david\u00ae";
      m_strDSMessage = David.getLangParser().getTextArray("SD_CARD_WRITER_TEXTS")[5];
      showMessageAndFinishActivity();
    }
  }
  /**Zeigt den StaticDisplayMessage und beendet dann zum Schluss die aktuelle Activity.*/
  private void showMessageAndFinishActivity()
  {
    Logger.enter();
    // A null or empty title is replaced by the default title before the dialog starts.
    if (m_strDSTitle == null || m_strDSTitle.length() <= 0)
    {
      // Kein Titel vorhanden, Standardtitel verwenden.
      m_strDSTitle = "david\u00ae";
    }
    // Progress ausblenden:
    dismissProgressAnim();
    // StaticDisplayMessage anzeigen:
    Intent intent = new Intent();
    // Explicit intent for MessageDialogActivity that carries the message, the title and the alert
    // icon.
    intent.setClassName(getApplicationContext(), MessageDialogActivity.class.getName());
    intent.putExtra("STR_INTENT_EXTRA_MESSAGE", m_strDSMessage);
    intent.putExtra("IntentTitel", m_strDSTitle);
    intent.putExtra("LEFT_ICON_ID", android.R.drawable.ic_dialog_alert);

    final Intent finalIntent = intent;
    // The dialog is started from a separate thread; any exception is logged and not rethrown.
    Thread threadStartActivity = new Thread() {
      @Override
      public void run() {
        try {
          // The thread reads the flag when it runs, not when it is created, so a later change to
          // the field before the thread starts would take effect.
          if (SaveAttachmentView.this.m_fDSIsFatalError) 
          {
            startActivityForResult(finalIntent, 2);
          }
          else
          {
            startActivity(finalIntent);
          }
        } catch (Exception _e) {
          Logger.e("Ausnahme 041_0001: ", _e);
        }
      }

    };
    threadStartActivity.start();
    // In the fatal case this activity finishes with RESULT_CANCELED right away, without waiting
    // for the thread that starts the dialog.
    if(m_fDSIsFatalError)
    {
      finishUpActivity(Activity.RESULT_CANCELED);
    }
  }// o showMessageAndFinishActivity()
  /**Zeigt den animierten Progress an.*/
  private void showProgressAnim()
  {
    Logger.enter();
    // Relies on m_ivProgress and m_rAnim from onCreate; the save paths that call this exist only
    // after that setup.
    m_ivProgress.setVisibility(ImageView.VISIBLE);
    m_ivProgress.startAnimation(m_rAnim);
  }
  /**Entfernt den animierten Progress.*/
  private void dismissProgressAnim()
  {
    Logger.enter();
    // The null check is needed because getMessage can reach this through
    // showMessageAndFinishActivity during onCreate, before m_ivProgress is assigned.
    if(m_ivProgress != null)
    {
      m_ivProgress.setVisibility(ImageView.GONE);
      m_ivProgress.setAnimation(null);
    }
  }
  /**Tut das, was bei jedem Beenden der Activity zu tun ist.*/
  private void finishUpActivity(int _resultCode)
  {
    // Later calls are ignored, so the first result code wins; for example, a failed save dialog
    // followed by the back key still reports RESULT_OK.
    if(!m_fCalledFinishAlready)
    {
      Logger.enter();
      Logger.d("ResultCode: " + _resultCode);
      setResult(_resultCode);
      m_fCalledFinishAlready = true;
      finish();
    }
  }
  /**
   * Ladet mithilfe der aktuellen SR-Position die Message aus der DB.
   * @return Gibt <b>true</b> zurück, wenn alles gut gegangen ist.
   * <p>Gibt <b>false</b> zurück, wenn ein Fehler aufgetreten ist.
   */
  private boolean getMessage()
  {
    // Stays false unless a non-null message was loaded.
    boolean bResult = false;
    Intent intent = getIntent();
    if(intent == null)
    {
      Logger.e("Intent war null!!!");
    }
    else
    {
      // The default of -1 marks a missing extra, and any negative position is rejected.
      int nSRPos = intent.getIntExtra("CurrentMessageSRPos", -1);
      if(nSRPos < 0)
      {
        Logger.e("Kein SRPos-Value im StartIntent!!!");
      }
      else
      {
        DBOperations dbOperations = new DBOperations();
        dbOperations.openDb();
        // Msg holen:
        RO<Message> ro_message = dbOperations.getMessageFromDb(nSRPos, m_strFromPath, m_settings.ID);
        if(ro_message.ok && ro_message.getObject() != null)
        {
          m_currentMessage = ro_message.getObject();
          bResult = true;
        }
        else
        {
          m_strDSTitle = "david\u00ae";
          Logger.e("FEHLER # " + ro_message.getCode() + " Meldung: " + ro_message.getMessage());
          // Only the language setting "eng", in any letter case, gets the English text; every
          // other value gets the German one.
          if(m_settings.language.equalsIgnoreCase("eng"))
          {
            m_strDSMessage = "The selected message is not in the database anymore. Please refresh the list of messages.";
          }
          else
          {
            m_strDSMessage = "Die ausgewählte Nachricht ist nicht mehr in der Datenbasis. Bitte aktualisieren Sie die Nachrichtenliste.";
          }
          // Fatal, so the dialog is started for a result, this activity finishes cancelled, and
          // onCreate skips all view setup because this method returns false.
          m_fDSIsFatalError = true;
          showMessageAndFinishActivity();
        }
      }// o Bekommen wir eine gültige Nachrich-SR-Pos?
    }// o War der Intent auch überhaupt korrekt besetzt?
    return bResult;
  }// o getMessage()
  /**Fordert das Attachment an, nachdem das Überschreiben der vorhandenen Datei bestätigt wurde.*/
  private class DoOverwriteBttnOnClickListener implements DialogInterface.OnClickListener {
    @Override
    public void onClick( DialogInterface dialog, int which ) {
      Logger.enter();
      // Attachment anfordern:
      m_bttnSaveAttachmentViewSave.setEnabled(false);
      showProgressAnim();
      m_msgActionGetAttachment = new MsgActionGetAttachment(m_settings, SaveAttachmentView.this);
      m_msgActionGetAttachment.getContent(m_currentMessage, m_currentAttachment.m_nAttachmentNo);
    }// o onClick()
  }// i DoOverwriteBttnOnClickListener
  
}
