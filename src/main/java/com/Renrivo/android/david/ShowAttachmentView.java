package com.Renrivo.android.david;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.Renrivo.android.Helpers.DBOperations;
import com.Renrivo.android.Helpers.InternalFileAccessor;
import com.Renrivo.android.Helpers.Logger;
import com.Renrivo.android.Helpers.StaticMethods;
import com.Renrivo.android.Helpers.StaticMethodsLocal;
import com.Renrivo.android.Helpers.TitleTextView;
import com.Renrivo.android.MessageDialog.MessageDialogActivity;
import com.Renrivo.android.ReturnObjects.RO;
import com.Renrivo.android.ReturnObjects.ROBoolean;
import com.Renrivo.android.basis.Attachment;
import com.Renrivo.android.basis.Message;
import com.Renrivo.android.basis.Settings;
import com.Renrivo.android.eingangsbuch.MsgActionGetAttachment;
import com.Renrivo.android.interfaces.ICallbackMsgActionGetAttachment;
import com.google.analytics.tracking.android.EasyTracker;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

/*
 * Diese Activity zeigt eine Anlage an
 */
public class ShowAttachmentView extends Activity implements ICallbackMsgActionGetAttachment {

    // Member
    private Attachment      m_currentAttachment = null;

    private TextView        m_textview;
    private WebView         m_webview;

    private Button          m_bttnBack = null;

    private Handler         m_handler = new Handler();

    private String          m_strDSMessage = "";
    private String          m_strDSTitle = "";
    private boolean         m_fDSIsFatalError = false;

    private ImageView       m_ivProgress = null;
    private RotateAnimation m_rAnim = null;

    private TitleTextView m_ttvViewTitle = null;
    private String m_strAttachmentFileName = "";

    private MsgActionGetAttachment m_msgActionGetAttachment = null;

    private Settings m_settings = null;                             // die globalen Einstellungen

    private Message m_currentMessage = null;

    private byte[] m_baFileContent = null;
    private String          m_strEncoding = "windows-1252";

    private String m_strFromPath = "";

    // Callbacks
    @Override
    public void onCreate(Bundle _savedInstanceState) {
        Logger.enter();
        super.onCreate(_savedInstanceState);

        StaticMethodsLocal.setWindowFeatures(this);         // die Bildschirmeinstellungen an unsere Bedürfnisse anpassen
        setContentView(R.layout.show_attachment_view);      // die View auswählen

        Intent intent = this.getIntent();                   // den Intent, mit welchem man gestartet wurde
        if(intent == null) {
            Logger.e("Intent war null!!!");
        }
        else {
            // die globalen Einstellungen laden
            m_settings = StaticMethodsLocal.getGlobalSettings();

            // den From-Pfad auslesen, aus dem diese View gestartet wurde
            m_strFromPath = intent.getStringExtra("INTENT_EXTRA_NAME_FROM_PATH");

            // getMessage() reads m_settings and m_strFromPath, so both must be set before this
            // call. If the message is not in the database, getMessage() has already shown the
            // fatal dialog and finished the activity.
            if(getMessage() == false) {
                // es ist ein schwerwiegender Fehler aufgetreten, die Email konnte nicht gelesen werden
            }
            else if(m_currentMessage == null) {
                Logger.e("EMAIL WAR LEER");
                finish();   // die Activity beenden
            }
            else if(m_currentMessage.attachmentList == null) {
                Logger.e("m_currentMessage.attachmentList WAR LEER");
                finish();   // die Activity beenden
            }
            else {

                // Die Anlage holen
                int nAttachmentNumber = intent.getIntExtra("AttachmentNumber", 0);

                // The "AttachmentNumber" extra must be a valid index into attachmentList. If the
                // extra is missing, the first attachment (index 0) is used.
                m_currentAttachment = m_currentMessage.attachmentList[nAttachmentNumber];

                // Den "Zurück-Button" belegen
                m_bttnBack = (Button)findViewById(R.id.bttnViewTopLeftOverlay);

                m_bttnBack.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Die Activity beenden
                        finishUpActivity(RESULT_OK);
                    }
                });

                m_webview = (WebView)findViewById(R.id.wvShowAttachmentViewBody);
                // JavaScript, zoom and a wide viewport are enabled so that large images can be
                // zoomed and panned.
                m_webview.getSettings().setJavaScriptEnabled(true);
                m_webview.getSettings().setBuiltInZoomControls(true);        // set some options
                m_webview.getSettings().setSupportZoom(true);
                m_webview.getSettings().setUseWideViewPort(true);

                m_webview.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
                m_webview.setBackgroundColor(getResources().getColor(R.color.default_background_dark));   // Hintergrundfarbe explizit setzen

                // die TextView suchen
                m_textview = (TextView)findViewById(R.id.tvShowAttachmentViewBody);

                //////////// ANFANG Progress initialisieren //////////////////
                // das View-Objekt referenzieren

                m_ivProgress = (ImageView)findViewById(R.id.ivShowAttachmentViewProgress);

                // mit dem Bitmap der ImageView die Mittelkoordinaten für die Animation bestimmen

                InputStream isProgress = this.getResources().openRawResource(R.drawable.progress);
                Bitmap bmMainProgress = BitmapFactory.decodeStream(isProgress);
                try {
                    isProgress.close();
                } catch (IOException _e) {
                    Logger.e("Ausnahme beim Schliessen des Streams: ", _e);
                }

                // aus den ermittelten Koordinaten das Objekt für unsere Animation erzeugen
                m_rAnim = new RotateAnimation(0f, 360f, bmMainProgress.getWidth() / 2, bmMainProgress.getHeight() / 2);

                // die Parameter für das Animationsobjekt setzen
                m_rAnim.setInterpolator(new LinearInterpolator());
                // für eine Sekunde eine 360°-Drehung
                m_rAnim.setDuration(1000);
                m_rAnim.setStartTime(0);
                // dauerhaft wiederholen und dabei unendliche Wiederholungen haben
                m_rAnim.setRepeatCount(Animation.INFINITE);
                m_rAnim.setRepeatMode(Animation.RESTART);

                //////////// ENDE Progress initialisieren //////////////////

                // Den Dateinamen für die Datei berechnen
                m_strAttachmentFileName = StaticMethodsLocal.createAttachmentFileName(m_currentAttachment);

                // den Titel zuweisen
                m_ttvViewTitle = (TitleTextView)findViewById(R.id.ttvViewTitle);
                m_ttvViewTitle.setText(m_currentAttachment.m_strAttachmentLongFileName);

                // A file already stored under the computed name is shown without a download.
                // Because of this, a failed viewer launch deletes the file, so the next attempt
                // fetches it again.
                if(InternalFileAccessor.fileExists(m_strAttachmentFileName) == true) {
                    // die Datei ist bereits vorhanden, fahre nun fort
                    showContent();
                }
                else {
                    // ein Progressanimation anzeigen
                    showProgressAnim();
                    // Die Datei, deren Name übergeben wurde, vom Server anfordern
                    m_msgActionGetAttachment = new MsgActionGetAttachment(m_settings, this);
                    m_msgActionGetAttachment.getContent(m_currentMessage, m_currentAttachment.m_nAttachmentNo);
                }

            } // end else: m_currentMessage.attachmentList war nicht leer

        } // end else: intent war ok
    }

    @Override
    protected void onActivityResult(int _nReturningActivityNumber, int _resultCode, Intent _dataIntent) {
        Logger.enter();
        Logger.d("nReturningActivityNumber: " + String.valueOf(_nReturningActivityNumber) + " resultCode: " + String.valueOf(_resultCode));
        // Any return, whether from the file viewer (15) or the fatal dialog (2), hides the
        // progress and ends this activity.
        dismissProgressAnim();
        finishUpActivity(RESULT_OK);
    }

    @Override
    public boolean onKeyDown(int _keyCode, KeyEvent _event) {
        Logger.enter();

        Logger.v("Key pressed: " + _event.getDisplayLabel());

        boolean bConsumed = true;

        switch(_keyCode) {
            // Suchtaste wird ignoriert
            case KeyEvent.KEYCODE_SEARCH:
                break;
            case KeyEvent.KEYCODE_BACK:
                // den laufenden Nachrichtenabruf beenden
                if(m_msgActionGetAttachment != null) {
                    m_msgActionGetAttachment.stopNetworking();
                }
                // simuliere: Der Benutzer hat den "Zurück-Button" gedrückt
                if(m_bttnBack != null) {
                    m_bttnBack.performClick();
                }
                else {
                    finishUpActivity(RESULT_OK);
                }
                break;
            default:
                bConsumed = false;
                // other key presses
                break;
        }

        return(bConsumed);
    }

    @Override
    public void callbackAttachmentContent(byte[] _baContent, int _nAttachmentNo, Message _message, int _nErrorCode, int _nHttpResponseCode) {
        Logger.enter();

        Logger.d("_nErrorCode: " + David.getNetworkError().getNetworkErrorCodeName(_nErrorCode) + " _nHttpResponseCode: " + _nHttpResponseCode);

        // The callback may arrive off the UI thread. View work is therefore posted to m_handler,
        // which was created on the UI thread with the activity.
        if(_nErrorCode == -2) {     // Abruf erfolgreich

            // die geladenen Bytes in eine Datei speichern
            if(returnObjectOk(InternalFileAccessor.writeToFile(m_strAttachmentFileName, _baContent))) {
                m_handler.post(new Runnable() {
                    @Override
                    public void run() {
                        dismissProgressAnim();
                        showContent();
                    }
                });
            }
        }
        else if(_nErrorCode == 13) {    // Abbruch durch den Benutzer
            // A user abort shows no message.
            Logger.d("Abbruch!");
            dismissProgressAnim();
        }
        else {
            dismissProgressAnim();

            // es ist ein Fehler aufgetreten, die Fehlermeldung anzeigen
            String [] strMessageAndTitle = David.getNetworkError().getNetworkErrorMessage(_nErrorCode, _nHttpResponseCode);
            // die ermittelten Fehlermeldung für den Benutzer anzeigen
            m_strDSTitle = strMessageAndTitle[0];
            m_strDSMessage = strMessageAndTitle[1];
            // This error path does not finish the activity.
            m_fDSIsFatalError = false;  // kein schwerwiegender Fehler
            showMessageAndFinishActivity();
        }
    }

    private void showContent() {
        Logger.enter();

        // bestimme den Dateityp
        String strFileType = m_currentAttachment.getFileType();
        // The extension must start with "." and have at least one more character, e.g. ".t".
        // Without it no viewer can be chosen, so the activity closes.
        if(TextUtils.isEmpty(strFileType) || strFileType.startsWith(".") == false || strFileType.length() < 2) {
            if(m_settings.language.equalsIgnoreCase("eng")) StaticMethods.showToast(this, m_handler, "The file has no extension.",1);
            else StaticMethods.showToast(this, m_handler, "Die Datei besitzt keine Endung.",1);

            this.finishUpActivity(RESULT_CANCELED);
            return;
        }

        // Lowercasing lets ".JPG" or ".TXT" match the comparisons below.
        strFileType = strFileType.toLowerCase();        // Dateityp lowercase

        if(TextUtils.equals(strFileType, ".txt")) {

            // die Datei einlesen
            if(m_baFileContent == null) {
            	// The bytes are read only once and kept. Switching the encoding from the menu then
            	// re-decodes the same bytes without touching the file again.
            	m_baFileContent = InternalFileAccessor.readFromFile(m_strAttachmentFileName);
            }

            String strFileContent = "";

            if(m_baFileContent == null) {
                if(m_settings.language.equalsIgnoreCase("eng")) strFileContent = "Textfile could not be loaded.";
                else                                            strFileContent = "Textfile konnte nicht geladen werden.";
            }
            else {
                try {
                    // m_strEncoding starts as windows-1252 and is changed only by the options
                    // menu.
                    strFileContent = new String(m_baFileContent, m_strEncoding);
                } catch (UnsupportedEncodingException e) {
                    if(m_settings.language.equalsIgnoreCase("eng")) strFileContent = "Textfile could not be loaded, unknown encoding";
                    else                                            strFileContent = "Textfile konnte nicht geladen werden, unbekanntes Encoding";
                }
            }

            // Zeilenumbrüche vereinheitlichen
            strFileContent = strFileContent.replace("\r\n", "\n");      // alle '\r\n' mit '\n' ersetzen

            // die Datei-Inhalt einsetzen
            m_textview.setText(strFileContent);

            // als Letztes die TextView anzeigen
            ScrollView svShowAttachmentViewBody = (ScrollView) findViewById(R.id.svShowAttachmentViewBody);
            svShowAttachmentViewBody.setVisibility(View.VISIBLE);
            StaticMethods.setOverScrollMode(svShowAttachmentViewBody);
        }
        else if( (TextUtils.equals(strFileType, ".gif"))
              || (TextUtils.equals(strFileType, ".bmp"))
              || (TextUtils.equals(strFileType, ".png"))
              || (TextUtils.equals(strFileType, ".jpg"))
              || (TextUtils.equals(strFileType, ".jpeg"))
                ) {
            // Dies ist ein Bild. HTML-Code erzeugen und diesen zuweisen.
            String strData = "";
            if (m_strAttachmentFileName == null) {
                strData = "<html><body>Es ist ein Fehler aufgetreten.</body></html>";
            }
            else {
                strData = "<html><body><img src=\"file://" + InternalFileAccessor.getFilesPath() + m_strAttachmentFileName + "\"></body></html>";
            }
            // clearCache(true) also removes disk files, so an image rewritten under the same name
            // is read afresh.
            m_webview.clearCache(true);
            m_webview.loadDataWithBaseURL(null, strData, "text/html", "utf-8", null);
            m_webview.scrollTo(0, 0);
            m_webview.setVisibility(View.VISIBLE);
        }
        else {
            String strFileFullPath = InternalFileAccessor.getFilesPath() + m_strAttachmentFileName;

            if(strFileType.length() <= 1) {
                if(m_settings.language.equalsIgnoreCase("eng")) StaticMethods.showToast(this, m_handler, "The attachment has no file type extension!", 1);
                else StaticMethods.showToast(this, m_handler, "Der Anhang hat keine Dateiendung!", 1);
            }
            else {
                // Datei-Erweiterung holen
                strFileType = strFileType.substring(1);

                File fileFileToOpen = new File(strFileFullPath);

                if(fileFileToOpen.exists()) {
                    // den Progresskreis starten
                    showProgressAnim();
                    String strMimeType = "";
                    // Android versteht zum Öffnen von Dateien die MIME-Typen
                    strMimeType = StaticMethods.getMimeTypeForFileExtention(strFileType);

                    Uri uriFileToOpen = Uri.fromFile(fileFileToOpen);

                    Intent intent = new Intent();
                    intent.setAction(android.content.Intent.ACTION_VIEW);
                    intent.setDataAndType(uriFileToOpen, strMimeType);
                    // FLAG_ACTIVITY_CLEAR_TOP is set on the viewer intent.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    try {
                        // Whatever the viewer returns, onActivityResult() closes this screen.
                        startActivityForResult(intent, 15); // Request-Code für das Öffnen der Datei
                    } catch (ActivityNotFoundException e) {
                        // Den laufenden Progress beenden
                        dismissProgressAnim();
                        // Wenn keine Applikation gefunden wurde, um eine spezifische Datei zu öffnen, ist keine Applikation registriert, die diese Datei öffnen kann
                        if(m_settings.language.equalsIgnoreCase("eng")) StaticMethods.showToast(this, m_handler, "No application is registered to view \"" + strFileType + "\" files.",1);
                        else StaticMethods.showToast(this, m_handler, "Es ist keine Applikation registriert, um \"" + strFileType + "\"-Dateien anzuzeigen.",1);
                        // die Datei löschen
                        InternalFileAccessor.deleteFile(m_strAttachmentFileName);
                        // Das ganze Ansichtsfenster wieder beenden, da wir die Datei nicht anzeigen können
                        this.finishUpActivity(RESULT_CANCELED);
                    }
                }
                else {
                    // In this case nothing is shown to the user and the activity stays open with
                    // an empty body.
                    Logger.e("Die Datei wurde nicht gefunden!");
                }
            }
        }
    }

    // Prüft, ob beim Schreiben der Datei ein Fehler gemeldet wurde.
    // Ist das der Fall, wird eine Fehlermeldung angezeigt und die Activity beendet.
    private boolean returnObjectOk(ROBoolean _ro_bool) {
        boolean bReturnOk = false;  // Rückgabe

        if(_ro_bool == null) {
            bReturnOk = true;
        }
        else {
            // The base code of the write result selects the message text. Unknown codes fall back
            // to a generic error.
            if(_ro_bool.getBaseCode() == 141000) {
                if(m_settings.language.equalsIgnoreCase("eng")) m_strDSMessage = MessageStrings_eng.STRA_IO_ERRORS[0];
                else                                            m_strDSMessage = MessageStrings_ger.STRA_IO_ERRORS[0];
            }
            else if (_ro_bool.getBaseCode() == 102000) {
                if(m_settings.language.equalsIgnoreCase("eng")) m_strDSMessage = "The requested file was empty.";
                else                                            m_strDSMessage = "Die angeforderte Datei war leer.";
            }
            else {
                if(m_settings.language.equalsIgnoreCase("eng")) m_strDSMessage = "An unknown error occured!";
                else                                            m_strDSMessage = "Es ist ein unbekannter Fehler aufgetreten!";
            }

            m_strDSTitle = "david\u00ae";
            m_fDSIsFatalError = false;  // kein schwerwiegender Fehler
            // For a non-fatal error showMessageAndFinishActivity() only starts the dialog. The
            // activity is closed by the next line.
            showMessageAndFinishActivity();
            finishUpActivity(RESULT_CANCELED);  // Activity beenden
        }

        return(bReturnOk);
    }

    private void showMessageAndFinishActivity() {
        Logger.enter();

        // An empty or missing title falls back to the product name.
        if(m_strDSTitle == null || m_strDSTitle.length() <= 0) {
            m_strDSTitle = "david\u00ae";
        }

        // Den laufenden Progress beenden
        dismissProgressAnim();
        // Der benötigte Intent
        final Intent intent;
        // Alle Übergabedaten an die MessageDialogActivity in einen Intent packen
        intent = new Intent();
        intent.setClassName(getApplicationContext(), MessageDialogActivity.class.getName());
        // Meldung und Titel übergeben
        intent.putExtra("STR_INTENT_EXTRA_MESSAGE", m_strDSMessage);
        intent.putExtra("IntentTitel", m_strDSTitle);
        // Die ID des zu ladenden Bildes für das "LEFT_ICON"
        intent.putExtra("LEFT_ICON_ID", android.R.drawable.ic_dialog_alert);

        // The dialog is started from a separate thread. Any exception there is logged and not
        // rethrown.
        Thread thread = new Thread() {
            @Override
            public void run() {
                try {
                    if(m_fDSIsFatalError) {
                        // Request code 2 is also handled by onActivityResult(), which finishes
                        // this activity.
                        startActivityForResult(intent, 2);
                    }
                    else {
                        startActivity(intent);
                    }
                } catch (Exception _e) {
                    Logger.e("Ausnahme 044_0001: ", _e);
                }
            } // end Thread.run
        };
        thread.start();
        // Only fatal errors finish the activity here. On a non-fatal error it is the caller that
        // decides, and the error branch of callbackAttachmentContent() leaves it open behind the
        // dialog.
        if(m_fDSIsFatalError) {
            finishUpActivity(RESULT_CANCELED);
        }
    }

    private void showProgressAnim() {
        Logger.enter();
        m_ivProgress.setVisibility(View.VISIBLE);
        m_ivProgress.startAnimation(m_rAnim);
    }

    private void dismissProgressAnim() {
        Logger.enter();
        // m_ivProgress is null when onCreate() left early, e.g. when getMessage() failed and
        // reported through showMessageAndFinishActivity(). The work is posted, so this method may
        // be called from any thread.
        if(m_ivProgress != null) {
            m_handler.post(new Runnable() {
                @Override
                public void run() {
                    m_ivProgress.setVisibility(View.GONE);
                    m_ivProgress.setAnimation(null);
                }
            });
        }
    }

    private void finishUpActivity(int _resultCode) {
        finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu _menu) {
        Logger.enter();

        super.onCreateOptionsMenu(_menu);
        // Items erstellen
        if(m_currentAttachment.getFileType().equalsIgnoreCase(".txt")) {
            _menu.add(0, 0, 0, "Windows-1252");
            _menu.add(0, 1, 1, "UTF-8");
        }

        return(true);
    }

    // Start Google Analytics
    @Override
    public void onStart(){
        super.onStart();
        // addActivity() here is paired with removeActivity() in onStop().
        David.addActivity();
        EasyTracker.getInstance().activityStart(this);
    }

    @Override
    public void onStop(){
        super.onStop();
        David.removeActivity();
        Logger.e("APPLICATION IN FOREGROUND: " + David.isAppInForeground());
        EasyTracker.getInstance().activityStop(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem _menuItem) {
        Logger.enter();
        super.onOptionsItemSelected(_menuItem);
        // Das Popupmenu (wenn es denn ausgewählt wurde) behandeln
        switch (_menuItem.getItemId()) {
            case 0:
                // The text view is rebuilt from the cached bytes with the new encoding.
                m_strEncoding = "windows-1252";
                showContent();
                break;
            case 1:
                m_strEncoding = "UTF-8";
                showContent();
                break;
            default:
                break;
        }

        return(true);
    }

    private boolean getMessage() {
        boolean bMessageLoaded = false;

        // den Intent besorgen, mit welchem diese Activity gestartet wurde
        Intent intent = this.getIntent();
        if(intent == null) {
            Logger.e("Intent war null!!!");
        }
        else {
            // die SRPos der Nachricht auslesen
            int nSRPos = intent.getIntExtra("CurrentMessageSRPos", -1);
            // A missing "CurrentMessageSRPos" extra yields -1 and is rejected. In that case false
            // is returned without a dialog and without finishing.
            if(nSRPos < 0) {
                Logger.e("Kein SRPos-Value im StartIntent!!!");
            }
            else {
                // die DBOperations-Klasse instanzieren
                DBOperations dbOperations = new DBOperations();
                // die Datenbank öffnen
                dbOperations.openDb();
                // Die Nachricht in der Datenbank suchen
                RO<Message> ro_message = dbOperations.getMessageFromDb(nSRPos, m_strFromPath, m_settings.ID);
                if( (ro_message.ok == false) || (ro_message.getObject() == null) ) {
                    // Die ausgewählte Nachricht konnte in der Datenbank nicht gefunden werden, mache daraus einen schwerwiegenden Fehler
                    // vorbereiten der Strings (Titel und Meldung)
                    m_strDSTitle = "david\u00ae";
                    Logger.e("FEHLER # " + ro_message.getCode() + " Meldung: " + ro_message.getMessage());
                    if(m_settings.language.equalsIgnoreCase("eng")) m_strDSMessage = "The selected message is not in the database anymore. Please refresh the list of messages.";
                    else                  m_strDSMessage = "Die ausgewählte Nachricht ist nicht mehr in der Datenbasis. Bitte aktualisieren Sie die Nachrichtenliste.";
                    // A missing message is treated as fatal, so showMessageAndFinishActivity()
                    // closes the activity.
                    m_fDSIsFatalError = true;   // schwerwiegender Fehler
                    showMessageAndFinishActivity();
                }
                else {
                    m_currentMessage = ro_message.getObject();
                    bMessageLoaded = true;
                }
            }
        }
        return(bMessageLoaded);
    }

} // end public class ShowAttachmentView extends Activity
