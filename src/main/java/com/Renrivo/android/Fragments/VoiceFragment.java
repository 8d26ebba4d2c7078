/*
 * Shows one voice message in a fragment. It loads the message record from the local database by
 * list position and folder path, fills the header views, and then either offers an already stored
 * audio file for playback or requests the audio through VoiceActionGetContent and writes the
 * returned bytes to an internal file. One MediaPlayer plays the audio, and its play, pause and
 * stop state is mirrored in m_eMediaPlayerStatus, the chronometer and the two player buttons, all
 * updated by runnables posted to m_handler. Delete, reply, forward and new-message actions start
 * other components, and delete results come back through callbackDeleteEntry, which passes a
 * success on to the message list fragment. Load, write and network errors are collected in the
 * m_strDS fields and shown by starting MessageDialogActivity.
 */
package com.Renrivo.android.Fragments;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Renrivo.android.Helpers.DBOperations;
import com.Renrivo.android.Helpers.InternalFileAccessor;
import com.Renrivo.android.Helpers.Logger;
import com.Renrivo.android.Helpers.MyChronometer;
import com.Renrivo.android.Helpers.StaticMethods;
import com.Renrivo.android.Helpers.StaticMethodsLocal;
import com.Renrivo.android.Helpers.TitleTextView;
import com.Renrivo.android.MessageDialog.MessageDialogActivity;
import com.Renrivo.android.ReturnObjects.RO;
import com.Renrivo.android.ReturnObjects.ROBoolean;
import com.Renrivo.android.basis.Message;
import com.Renrivo.android.basis.Settings;
import com.Renrivo.android.david.David;
import com.Renrivo.android.david.MessageStrings_eng;
import com.Renrivo.android.david.MessageStrings_ger;
import com.Renrivo.android.david.NewMessageView;
import com.Renrivo.android.david.R;
import com.Renrivo.android.david.globals;
import com.Renrivo.android.eingangsbuch.MsgActionDeleteEntry;
import com.Renrivo.android.eingangsbuch.VoiceActionGetContent;
import com.Renrivo.android.interfaces.ICallbackMsgActionDeleteEntry;
import com.Renrivo.android.interfaces.ICallbackVoiceActionGetContent;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Serves as the callback target for both content loading and entry deletion, so
 * VoiceActionGetContent and MsgActionDeleteEntry report back into this instance.
 */
public class VoiceFragment extends Fragment implements ICallbackVoiceActionGetContent, ICallbackMsgActionDeleteEntry                 
{
    // Nachricht, deren Inhalt gerade angezeigt wird
    private Message m_currentMessage = null;
    
    /**
     * Taken from getActivity() during setup and used as the context for alerts, the action dialog
     * and broadcast registration.
     */
    private FragmentActivity m_parentActivity = null;

    /**
     * Created once by createVoiceActionGetContent and stopped in onDestroy, so a pending download
     * does not outlive the fragment.
     */
    private VoiceActionGetContent m_voiceActionGetContent = null;

    // Einstellungen des Users
    private Settings m_settings = null;

    // Ein Handler fuer RunOnUI
    private Handler m_handler = new Handler();
    
    // Callback-Instanz
    private ICallbackMsgActionDeleteEntry m_callback = null;

    // ivProgress wird benoetigt um die Animation zu steuern
    private ImageView m_ivProgress = null;
    
    // die Animation brauchen wir auch
    private RotateAnimation m_rAnim = null;
    
    /**
     * Shows the sender name as the view title.
     */
    private TitleTextView m_ttvViewTitle = null;
    
    // Button fuer Details
    private Button m_bttnDetails = null;
    
    // Felder der oberen Datenzeile
    private TextView m_tvFrom = null;
    private TextView m_tvSubject = null;
    private TextView m_tvTimeStamp = null;
    
    // Intent fuer das Datenhandback
    private Intent m_returnDataIntent = null;
    
    // Buttons fuer den unteren Bereich
    private ImageButton m_bttnDelete = null;
    private ImageButton m_bttnActions = null;
    private ImageButton m_bttnNew = null;

    // Listener fuer den Loesch-Button
    private DialogInterface.OnClickListener m_oclDelete = null;
    
    // Variablen fuer den Aufruf der DavidSays-Activity
    private boolean m_fDSIsFatalError = false;
    /**
     * Set together with m_strDSTitle and m_fDSIsFatalError just before
     * showMessageAndFinishActivity, which reads all three.
     */
    private String m_strDSMessage = "";
    private String m_strDSTitle = "";
    
    /**
     * Never changed in this class, so the content request always asks for page 0 + 1 = 1.
     */
    private int m_nPageNumber = 0;

    /**
     * The play button toggles between start, pause and resume depending on m_eMediaPlayerStatus,
     * while the stop button is only enabled during playback or pause.
     */
    private ImageButton m_bttnPlay = null;
    private ImageButton m_bttnStop = null;

    // Media-Player fuer die Sprach-Wiedergabe
    private MediaPlayer m_mediaPlayer = new MediaPlayer();

    // Stati fuer den MediaPlayer
    private globals.eMediaPlayerStati m_eMediaPlayerStatus = globals.eMediaPlayerStati.STOPPED;

    // Der Chronometer, der die Sprachlaenge anzeigt/anzeigen soll
    private MyChronometer m_chronometer = null;

    // Operations fuer den Datenbank-Zugriff
    private DBOperations m_dbOperations = null;

    // Abgekuerzten Pfad der Nachricht
    private String m_strFromPath = "";

    // Listen-Fragment fuer Methoden-Aufrufe
    private MessageListFragment m_messageListFragment = null;
    
    /**
     * Kept so the list fragment and the details container can be looked up in the same manager.
     */
    private FragmentManager m_fm = null;
    
    /**
     * Holds the arguments written by newInstance and is read again in getMessage.
     */
    private Bundle m_bundle = null;
    
    /**
     * Stores the list position and folder path under the keys that getMessage later reads, so the
     * fragment can rebuild its message from the database after being recreated.
     */
    public static VoiceFragment newInstance(int _nSRPos, String _strFromPath)
    {
        Logger.enter();

        VoiceFragment vf = new VoiceFragment();
        
        Bundle args = new Bundle();
        args.putInt("CurrentMessageSRPos", _nSRPos);
        args.putString("INTENT_EXTRA_NAME_FROM_PATH", _strFromPath);
        vf.setArguments(args);
        
        return vf;
    }
    
    /**
     * Only inflates the layout, because every view lookup happens in onActivityCreated once
     * getView() is available.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
    {
        View vVoiceFragmentView = inflater.inflate(R.layout.voice_fragment, container, false);
        
        return vVoiceFragmentView;
    }

    /**
     * Runs the whole setup only when arguments exist. Without them no views are bound and no
     * listeners or receivers are created. The order matters: settings and the database must be
     * ready before getMessage, and setButtons must run before the language block, which writes to
     * m_bttnDetails.
     */
    @Override
    public void onActivityCreated(Bundle _savedInstanceState) 
    {
        Logger.enter();

        super.onActivityCreated(_savedInstanceState);
        
        m_bundle = getArguments();
        
        if(m_bundle != null)
        {
            m_fm = getFragmentManager();
            // The list fragment is needed later so callbackDeleteEntry can remove the entry from
            // the list.
            m_messageListFragment = (MessageListFragment) m_fm.findFragmentById(R.id.fMessageList);

            // Callback-Instanz merken
            m_callback = this;
            
            // Parent-Activity merken
            m_parentActivity = getActivity();
    
            if(David.m_theApplicationContext == null)
                David.m_theApplicationContext = getActivity().getApplicationContext();
    
            // Operations-Objekt fuer Anzeige einer Nachricht erzeugen
            m_dbOperations = new DBOperations();
            // The database is opened here because getMessage and the mark-as-viewed step both read
            // from or write to it.
            m_dbOperations.openDb();
            
            // Globale Einstellungen laden 
            m_settings = StaticMethodsLocal.getGlobalSettings();
    
            // Umgeleitete Sprach-Dateien im Files-Verzeichnis loeschen
            InternalFileAccessor.deleteFilesStartingAndEndingWith("Voice", ".mp3");
            
            // Daten der Nachricht nachladen
            if(getMessage())
            {
                // Jetzt das Layout aktualisieren
                
                if(m_currentMessage == null)
                    Logger.e("VOICE WAR LEER");
                else
                {
                    // Without a stored file name one is derived from realPath by replacing each
                    // backslash with an underscore, for example realPath Inbox\123 gives
                    // David_file_Voice_Inbox_123.mp3. Without a realPath every such message falls
                    // back to the shared name Voice.mp3.
                    if(m_currentMessage.localFileName == null || m_currentMessage.localFileName.length() <= 0)
                    {
                        if(m_currentMessage.realPath != null && m_currentMessage.realPath.length() > 0)
                            m_currentMessage.localFileName = "David_file_Voice_" + m_currentMessage.realPath.replace("\\", "_") + ".mp3";
                        else    
                            m_currentMessage.localFileName = "Voice.mp3"; 
                    }
                    
                    // Titel setzen
                    m_ttvViewTitle = (TitleTextView)getView().findViewById(R.id.ttvViewTitle);
                    m_ttvViewTitle.setText(m_currentMessage.from);
                
                    // Werte nachtragen
                    m_tvFrom = (TextView)getView().findViewById(R.id.tvVoiceViewFrom); 
                    m_tvFrom.setText(m_currentMessage.from);
                    m_tvSubject = (TextView)getView().findViewById(R.id.tvVoiceViewSubject);
                    m_tvSubject.setText(m_currentMessage.subject);
                    m_tvTimeStamp = (TextView)getView().findViewById(R.id.tvVoiceViewTimeStamp);
                    // Shows the full status time from the message's status values.
                    m_tvTimeStamp.setText(m_currentMessage.tMinSRValues.getFullStatusTime(false));
                    
                    m_chronometer = (MyChronometer)getView().findViewById(R.id.chronoVoiceView);     
                    
                    // When playback reaches its end, the buttons and chronometer go back to the
                    // stopped state, so the next play starts from the beginning.
                    m_mediaPlayer.setOnCompletionListener(new OnCompletionListener()
                    {
                        @Override
                        public void onCompletion(MediaPlayer mp)
                        {
                            Logger.enter();
                            
                            setMediaPlayerButtons(globals.eMediaPlayerStati.STOPPED);
                        }
                    });
    
                    // Returning false tells MediaPlayer the error was not handled, so it also
                    // calls the completion listener, which then sets STOPPED after ERROR.
                    m_mediaPlayer.setOnErrorListener(new OnErrorListener()
                    {
                        @Override
                        public boolean onError(MediaPlayer mp, int what, int extra)
                        {
                            Logger.enter();
                            
                            setMediaPlayerButtons(globals.eMediaPlayerStati.ERROR);
                            return false;
                        }
                    });
                    
                    // Buttons in der GUI setzen
                    setButtons();
                    
                    // Any language value other than "eng", compared case-insensitively, gets the
                    // German label.
                    if (m_settings.language.equalsIgnoreCase("eng"))
                    {
                        ((TextView)getView().findViewById(R.id.tvVoiceViewFromStatic)).setText("From:");
                        m_bttnDetails.setText("Details");
                    }
                    else
                    {
                        ((TextView)getView().findViewById(R.id.tvVoiceViewFromStatic)).setText("Von:");
                        m_bttnDetails.setText("Details");
                    }
                    
                    // Definitionen des Delete-OnClickListeners
                    m_oclDelete = new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface _dialog, int _nWhich)
                        {
                            // Sprach-Wiedergabe abstellen
                            stopMediaPlayer();

                            // The spinner stays until a delete callback dismisses it on the cancel
                            // or error path.
                            showProgressAnim();
                            
                            // Bei Bedarf (noetig) ein neues MsgActionDeleteEntry-Objekt beschaffen
                            if(m_msgActionDeleteEntry == null)                                          
                                m_msgActionDeleteEntry = new MsgActionDeleteEntry(m_callback);
                    
                            // The buttons stay disabled until a delete callback arrives. Only the
                            // error and cancel branches of callbackDeleteEntry enable them again,
                            // which keeps a second delete from starting while one is pending.
                            disableAllButtonsAsync();
                            
                            // Eintrag loeschen
                            m_msgActionDeleteEntry.deleteEntry(m_settings, m_currentMessage, m_strFromPath);
                        }
                    };

                    // Receives the delete action and position in callbackDeleteEntry.
                    m_returnDataIntent = new Intent();
    
                    // Lade-Symbol zeichnen
                    m_ivProgress = (ImageView)getView().findViewById(R.id.ivVoiceViewProgress);
                    
                    // Anim deklarieren
                    InputStream isProgress = getResources().openRawResource(R.drawable.progress);
                    // The progress bitmap is decoded only to read its size for the rotation pivot,
                    // and its stream is closed right after.
                    Bitmap bmMainProgress = BitmapFactory.decodeStream(isProgress);
                    try {
                        isProgress.close();
                    } catch (IOException _e) {
                        Logger.e("Fehler beim Schließen: ", _e);
                    }
                    // Pivots on the bitmap centre, using integer division before the cast, so a 49
                    // by 49 image rotates around 24, 24.
                    m_rAnim = new RotateAnimation(0f,
                            360f,
                            (float) (bmMainProgress.getWidth() / 2),
                            (float) (bmMainProgress.getHeight() / 2));
                    m_rAnim.setInterpolator(new LinearInterpolator());
                    m_rAnim.setDuration(1000);
                    m_rAnim.setStartTime(0);
                    // A repeat count of -1 is Animation.INFINITE, so the spinner turns one full
                    // circle per 1000 ms until dismissProgressAnim clears it.
                    m_rAnim.setRepeatCount(-1);
                    m_rAnim.setRepeatMode(Animation.RESTART);

                    // Sound-Adapter anlegen
                    createVoiceActionGetContent();
                    
                    // Sobald die VoiceActionGetContent-Instanz freigegeben wurde, kann was neues Passieren
                    if(!m_voiceActionGetContent.m_fRunning)
                    {
                        // Wenn Sprachdatei bereits erstellt ist und als bereits gelesen markiert ist, kann man sie ersteinmal anzeigen
                        if(! m_currentMessage.tMinSRValues.isViewed())
                            InternalFileAccessor.deleteFilesStartingWith(m_currentMessage.localFileName);
                        
                        // A stored file lets playback start without a download. Marking as viewed
                        // happens only on this branch, not when content arrives through
                        // callbackVoiceContent.
                        if(InternalFileAccessor.fileExists(m_currentMessage.localFileName))
                        {
                            // Als gelesen markieren
                            if(m_settings.markAsViewed)
                                m_dbOperations.markMessageAsViewed(m_currentMessage, m_strFromPath, m_settings.ID);
                            
                            m_bttnPlay.setVisibility(View.VISIBLE);
                            m_bttnStop.setVisibility(View.VISIBLE);
                            m_chronometer.setVisibility(View.VISIBLE);
                            
                            // PlayButton anpassen
                            setMediaPlayerButtons(globals.eMediaPlayerStati.STOPPED);
                        }
                        else
                        {
                            // Wenn das nicht so ist, kann man sie anfordern
                            showProgressAnim();
                            
                            // Content arrives asynchronously in callbackVoiceContent, which hides
                            // the spinner again.
                            m_voiceActionGetContent.updateContent(m_currentMessage, m_nPageNumber + 1);    
                        }
                        
                        // BroadcastReceiver zum Abfangen von STOP-Befehlen
                        registerStopAudioBroadcastReceiver();
                    }
                }
            }
        }
    }
    
    /**
     * Calls stop on the player and resets the buttons to STOPPED. It is used by pause, delete,
     * new-message, action choices and the stop broadcast.
     */
    protected void stopMediaPlayer()
    {
        m_mediaPlayer.stop();
        setMediaPlayerButtons(globals.eMediaPlayerStati.STOPPED);
    }
    
    /**
     * Stops playback whenever the fragment leaves the foreground, so audio does not keep running
     * behind another screen.
     */
    @Override
    public void onPause()
    {
        Logger.enter();
        
        super.onPause();
        
        stopMediaPlayer();
    }

    /**
     * Unregisters the receiver first, so no stop broadcast can reach the released player. The
     * player is released and any running download stopped before the voice files are deleted with
     * the same pattern used at setup.
     */
    @Override
    public void onDestroy()
    {
        Logger.enter();
        
        unregisterStopAudioBroadcastReceiver();
        
        m_mediaPlayer.release();
        if (m_voiceActionGetContent != null)
            m_voiceActionGetContent.stopNetworking();
        
        super.onDestroy();
        
        InternalFileAccessor.deleteFilesStartingAndEndingWith("Voice", ".mp3");
    }
    
    /**
     * Callback nachdem ein neuer Content dentwickelt wurde
     * @param _soundData
     * @param _nErrorCode
     */
    @Override
    public void callbackVoiceContent(byte[] _soundData, int _nErrorCode, int _nHttpResponseCode)
    {
        // Hides the spinner in every branch. An error code of -2 is treated as success and the
        // bytes are stored, 13 is treated as a cancel and only logged, and any other code is
        // turned into a title and message by the network error helper and shown as a non-fatal
        // dialog.
        Logger.enter();

        dismissProgressAnim();
        
        // Keinen Fehler gemeldet, ergo Daten da
        if(_nErrorCode == -2)
            handleContentAsync(_soundData);
        else if(_nErrorCode == 13)
        {
            // nichts tun
            Logger.d("Abbruch!");
        }
        else
        {
            String[] strMessageAndTitle = David.getNetworkError().getNetworkErrorMessage(_nErrorCode, _nHttpResponseCode);
            
            m_strDSTitle = strMessageAndTitle[0];
            m_strDSMessage = strMessageAndTitle[1];

            m_fDSIsFatalError = false;

            // Anzeigen der Daten an der GUI
            showMessageAndFinishActivity();
        }
    }

    /**
     * Callback nachdem ein Eintrag geloescht wurde
     * @param _nSRPos
     * @param _nErrorCode
     */
    @Override
    public void callbackDeleteEntry(int _nSRPos, int _nErrorCode, int _nHttpResponseCode)
    {
        // On success (-2) the position is reported to the list fragment, and the right-hand panel
        // is switched back when a details fragment exists or the right view is visible; buttons
        // and spinner are left as they are. On a cancel (13) the spinner is hidden and the buttons
        // come back. Any other code re-enables the buttons and shows the network error as a
        // non-fatal dialog.
        Logger.enter();

        Logger.d("_nErrorCode: " + David.getNetworkError().getNetworkErrorCodeName(_nErrorCode) + " _nHttpResponseCode: " + _nHttpResponseCode);

        // Pruefen (Eintrag wurde geloescht
        if(_nErrorCode == -2)
        {
            m_returnDataIntent.putExtra("Action", globals.eRequestedActions.DELETE_MESSAGE.ordinal());
            m_returnDataIntent.putExtra("CurrentMessageSRPos", _nSRPos);

            // Looked up before the list is updated, so the check below sees the details container
            // as it was when the delete finished.
            Fragment prevFragment = getFragmentManager().findFragmentById(R.id.rlDetails);

            // Löschen in MessageListFragment aufrufen und ListView aktualiseren
            m_messageListFragment.callbackDeleteEntry(_nSRPos, _nErrorCode, _nHttpResponseCode);
            
            if(prevFragment != null || David.m_vRightFragment.getVisibility() == View.VISIBLE)
            {
                // The panel change is posted so it runs through m_handler rather than inside the
                // callback.
                m_handler.post(new Runnable()
                { 
                    @Override
                    public void run()
                    {
                        David.m_animRunnerRight.transformToMailViewPart1(false);
                    }
                });
            }
        }
        else if(_nErrorCode == 13)
        {
            // nichts tun
            Logger.d("Abbruch!");
            dismissProgressAnim();
            enableAllButtonsAsync();
        }
        else
        {
            String[] strMessageAndTitle = David.getNetworkError().getNetworkErrorMessage(_nErrorCode, _nHttpResponseCode);
            
            m_strDSTitle = strMessageAndTitle[0];
            m_strDSMessage = strMessageAndTitle[1];
            
            m_fDSIsFatalError = false;

            enableAllButtonsAsync();
            
            // Anzeigen der Daten an der GUI
            showMessageAndFinishActivity();
        }
    }

    /**
     * Creates the content loader only once, so later calls reuse the same instance and its
     * m_fRunning flag.
     */
    private void createVoiceActionGetContent()
    {
        Logger.enter();

        if(m_voiceActionGetContent == null)
            m_voiceActionGetContent = new VoiceActionGetContent(m_settings, this);
    }

    /**
     * Sobald der Content centwickelt wurde, sollte der gleich wieder in eine Temp-Datei geschrieben werden, bis er eventuell wiedergegeben wird
     */
    private void handleContentAsync(byte[] _soundData)
    {
        // Writes the received bytes under the message's local file name. Play, stop and
        // chronometer become visible only if the write succeeded. On failure returnObjectOk has
        // already shown an error dialog, and the player controls stay hidden.
        Logger.enter();
        
        if(returnObjectOk(InternalFileAccessor.writeToFile(m_currentMessage.localFileName, _soundData)))
        {
            setMediaPlayerButtons(globals.eMediaPlayerStati.STOPPED);

            m_handler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    m_bttnPlay.setVisibility(View.VISIBLE);
                    m_bttnStop.setVisibility(View.VISIBLE);
                    m_chronometer.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    /**
     * Starts the rotation and shows the spinner directly, so callers are expected to be on the UI
     * thread; the delete listener and setup call it from there.
     */
    private void showProgressAnim()
    {
        Logger.enter();

        m_ivProgress.startAnimation(m_rAnim);
        m_ivProgress.setVisibility(View.VISIBLE);
    }

    /**
     * Posted through m_handler because it is called from the content and delete callbacks. The
     * null check covers a dismiss that happens before setup has bound the image view.
     */
    private void dismissProgressAnim()
    {
        Logger.enter();

        if(m_ivProgress != null)
        {
            m_handler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    m_ivProgress.setAnimation(null);
                    m_ivProgress.setVisibility(View.GONE);
                }
            });
        }
    }

    /**
     * Binds every button of the fragment. The delete and action buttons get listeners only when
     * the message is not in the found folder; otherwise they just show disabled icons and do
     * nothing when tapped.
     */
    private void setButtons()
    {
        Logger.enter();

        // Final so the Details click listener can toggle this container between shown and hidden.
        final RelativeLayout rlDetails = (RelativeLayout) getView().findViewById(R.id.rlVoiceViewDetails);

        m_bttnDetails = (Button)getView().findViewById(R.id.bttnVoiceViewDetails);
        m_bttnDetails.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) 
            {
                // Each tap flips the details area, and the label changes to Hide or Ausblenden
                // while the area is shown.
                if(rlDetails.getVisibility() == View.VISIBLE)
                {
                    if (m_settings.language.equalsIgnoreCase("eng"))
                        m_bttnDetails.setText("Details");
                    else
                        m_bttnDetails.setText("Details");
    
                    rlDetails.setVisibility(View.GONE);
                }
                else
                {
                    rlDetails.setVisibility(View.VISIBLE);
    
                    if (m_settings.language.equalsIgnoreCase("eng"))
                        m_bttnDetails.setText("Hide");
                    else
                        m_bttnDetails.setText("Ausblenden");
    
                }
            }
        });

        m_bttnDelete = (ImageButton)getView().findViewById(R.id.bttnVoiceFragmentDelete);
        m_bttnActions = (ImageButton)getView().findViewById(R.id.bttnVoiceFragmentActions);
        m_bttnNew = (ImageButton)getView().findViewById(R.id.bttnVoiceFragmentNew);
        
        m_bttnPlay = (ImageButton)getView().findViewById(R.id.bttnVoiceViewPlay);
        m_bttnStop = (ImageButton)getView().findViewById(R.id.bttnVoiceViewStop);
        

        if(isFoundPath())
        {
            // delete- und action-Buttons fuer gefundene Nachrichten deaktivieren
            m_bttnDelete.setImageResource(R.drawable.bttn_icon_delete_disabled);
            m_bttnActions.setImageResource(R.drawable.bttn_icon_action_disabled);
        }
        else
        {
            // delete-Button mit OnClickListener
            m_bttnDelete.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v) 
                {
                    String strMessage = "";
                    
                    // The trash folder, compared case-insensitively, asks for a permanent delete;
                    // every other folder asks to move the message to the recycle bin.
                    if(m_strFromPath.equalsIgnoreCase("system\\trash"))
                    {
                        if(m_settings.language.equalsIgnoreCase("eng"))
                            strMessage = "Would you like to delete this message permanently?";
                        else
                            strMessage = "M\u00f6chten Sie diese Nachricht endg\u00fcltig l\u00f6schen?";    
                    }
                    else
                    {
                        if(m_settings.language.equalsIgnoreCase("eng"))
                            strMessage = "Would you like to move this message to the recycle bin?";
                        else
                            strMessage = "M\u00f6chten Sie diese Nachricht in den Papierkorb verschieben?";
                    }
                    
                    // Hands m_oclDelete to the alert, so confirming runs the delete listener built
                    // in onActivityCreated.
                    if(m_settings.language.equalsIgnoreCase("eng"))
                        StaticMethods.showAlert(m_parentActivity, m_handler, android.R.drawable.ic_dialog_alert, "Delete message", strMessage, 2, "Yes", "No", null, m_oclDelete, null, null);
                    else
                        StaticMethods.showAlert(m_parentActivity, m_handler, android.R.drawable.ic_dialog_alert, "Nachricht l\u00f6schen", strMessage, 2, "Ja", "Nein", null, m_oclDelete, null, null);
                }
            });
    
            // action-Button mit OnClickListener
            m_bttnActions.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v) 
                {
                    createDialog();
                }
            });
        }
        
        // new-Button mit OnClickListener
        m_bttnNew.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) 
            {
                // Stops playback before the new-message screen opens; request code 7 is shared
                // with the reply and forward actions.
                stopMediaPlayer();
                
                Intent intent = new Intent();
                intent.setClassName(David.m_theApplicationContext, NewMessageView.class.getName());
                intent.putExtra("Action", globals.eRequestedActions.NEW_EMAIL.ordinal());
                intent.putExtra("INTENT_EXTRA_NAME_FROM_PATH", m_strFromPath);
                
                startActivityForResult(intent, 7);
            }
        });        

        // Play-Button mit OnClickListener
        m_bttnPlay.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) 
            {
                // Status PAUSED resumes, PLAYING pauses, and any other status (STOPPED or ERROR)
                // reloads the file and starts from the beginning.
                if(m_eMediaPlayerStatus == globals.eMediaPlayerStati.PAUSED)
                {
                    // Aus dem Pause-Modus wird nicht neu gestartet, sondern einfach ein/fortgesetzt
                    m_mediaPlayer.start();
                    
                    // und den Chronometer mit Status anpassen
                    setMediaPlayerButtons(globals.eMediaPlayerStati.PLAYING);
                }
                else if(m_eMediaPlayerStatus == globals.eMediaPlayerStati.PLAYING)
                {
                    // Button-Fall wenn Abspiellaeuft
                    m_mediaPlayer.pause();
                    
                    // Im Chronometer das Symbol anpassen (dabei wird dann pause() gecallt
                    setMediaPlayerButtons(globals.eMediaPlayerStati.PAUSED);
                }
                else
                {
                    // Neu starten
                    try
                    {
                        // The file is opened from the internal files path plus the local file
                        // name. The stream is closed right after setDataSource has taken the
                        // descriptor, and before prepare.
                        FileInputStream fis = new FileInputStream(InternalFileAccessor.getFilesPath() + m_currentMessage.localFileName);
                        FileDescriptor fd = fis.getFD();
                        
                        // Reset returns the player to its idle state, which setDataSource requires
                        // after an earlier stop, completion or error.
                        m_mediaPlayer.reset();
                        m_mediaPlayer.setDataSource(fd);
                            
                        fis.close();
                        
                        m_mediaPlayer.prepare();
                        // Any failure while opening, preparing or starting lands in the catch
                        // block and sets ERROR, which re-enables Play so another try is possible.
                        setMediaPlayerButtons(globals.eMediaPlayerStati.PLAYING);
                        m_mediaPlayer.start();
                    }
                    catch(Exception _e)
                    {
                        setMediaPlayerButtons(globals.eMediaPlayerStati.ERROR);
                        Logger.e("Ausnahme 068_0001: ", _e);
                    }
                }
            }
        });
        
        // Stop-Button mit OnClickListener
        m_bttnStop.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) 
            {
                stopMediaPlayer();
            }
        });
    }

    /**
     * Posts the change so it can be called from a dialog listener or callback. Only delete,
     * actions, new and details are disabled; play and stop are left unchanged.
     */
    protected void disableAllButtonsAsync()
    {
        m_handler.post(new Runnable()
        {                   
            @Override
            public void run()
            {
                disableAllButtons();
            }
        });               
    }
    
    private void disableAllButtons()
    {
        m_bttnDelete.setEnabled(false);
        m_bttnActions.setEnabled(false);
        m_bttnNew.setEnabled(false);
        m_bttnDetails.setEnabled(false);
    }

    /**
     * Used by the cancel and error delete paths to undo disableAllButtonsAsync.
     */
    private void enableAllButtonsAsync()
    {
        m_handler.post(new Runnable()
        {                   
            @Override
            public void run()
            {
                enableAllButtons();
            }
        });               
    }
    
    private void enableAllButtons()
    {
        m_bttnDelete.setEnabled(true);
        m_bttnActions.setEnabled(true);
        m_bttnNew.setEnabled(true);
        m_bttnDetails.setEnabled(true);
    }

    /**
     * Falls back to a default title when none was set, hides the spinner and starts
     * MessageDialogActivity from a new thread. A fatal error uses startActivityForResult with
     * request code 2, so the host receives a result; otherwise the dialog is only shown. Start
     * failures are only logged.
     */
    private void showMessageAndFinishActivity()
    {
        Logger.enter();

        // Gegebenenfalls (wenn nicht definiert) noch den Titel setzen
        if(m_strDSTitle == null || m_strDSTitle.length() <= 0)
            m_strDSTitle = "david\u00ae";
        
        // Progressbar aus
        dismissProgressAnim();

        // Meldung anzeigen
        final Intent intent = new Intent();
        intent.setClassName(David.m_theApplicationContext, MessageDialogActivity.class.getName());
        
        // Und die Meldung als String festlegen
        intent.putExtra("STR_INTENT_EXTRA_MESSAGE", m_strDSMessage);
        
        intent.putExtra("IntentTitel", m_strDSTitle);
        
        intent.putExtra("LEFT_ICON_ID", android.R.drawable.ic_dialog_alert);
        
        Thread thread = new Thread()
        {
            public void run()
            {
                try
                {
                    if(m_fDSIsFatalError)
                        startActivityForResult(intent, 2);
                    else
                        startActivity(intent);
                }
                catch(Exception _e)
                {
                    Logger.e("Ausnahme 068_0002: ", _e);
                }
            }
        };
        
        thread.start();
    }

    /**
     * Counts To, CC and BCC entries, skipping null arrays. More than one receiver selects the
     * action list with reply-to-all, for example 1 To and 1 CC give 2 and ACTIONS1; otherwise
     * ACTIONS2 is used. The count is also passed to the listener so it can map the tapped index.
     */
    protected void createDialog()
    {
        Logger.enter();

        int nNumberOfReceivers = 0;
        
        if(m_currentMessage.propertyTo != null)
            nNumberOfReceivers += m_currentMessage.propertyTo.length;
        
        if(m_currentMessage.propertyCC != null)
            nNumberOfReceivers += m_currentMessage.propertyCC.length;
        
        if(m_currentMessage.propertyBCC != null)
            nNumberOfReceivers += m_currentMessage.propertyBCC.length;

        // Dialog bauen
        AlertDialog.Builder adb = new AlertDialog.Builder(m_parentActivity);
        // The title stays Aktion in both languages; only the item lists change with the language.
        adb.setTitle("Aktion");
        
        // unterschiedlichen Dialog anzeigen, je nach Empfaengeranzahl (>1 = Antworten an Alle möglich, Anzahl 1 = Nur Einzelantwort möglich
        if(nNumberOfReceivers > 1)
        {
            if(m_settings.language.equalsIgnoreCase("eng"))
                adb.setItems(MessageStrings_eng.STRA_MESSAGE_ACTIONS1, new MessageActionClickListener(nNumberOfReceivers));
            else
                adb.setItems(MessageStrings_ger.STRA_MESSAGE_ACTIONS1, new MessageActionClickListener(nNumberOfReceivers));                
        }
        else
        {
            if(m_settings.language.equalsIgnoreCase("eng"))
                adb.setItems(MessageStrings_eng.STRA_MESSAGE_ACTIONS2, new MessageActionClickListener(nNumberOfReceivers));
            else
                adb.setItems(MessageStrings_ger.STRA_MESSAGE_ACTIONS2, new MessageActionClickListener(nNumberOfReceivers));                
        }
            
        
        adb.create().show();
    }
    
    /**
     * Maps the chosen list index to an action for NewMessageView. With more than one receiver,
     * index 0 is reply, 1 is reply-to-all and 2 is forward; with one or fewer, 0 is reply and 1 is
     * forward. Any other index returns without starting anything.
     */
    private class MessageActionClickListener implements DialogInterface.OnClickListener
    {
        int m_nNumberOfEntries = 0;

        private MessageActionClickListener()
        {
        }
        
        public MessageActionClickListener(int _nNumberOfEntries)
        {
            m_nNumberOfEntries = _nNumberOfEntries;
        }

        @Override
        public void onClick(DialogInterface _dialog, int _nWhich)
        {
            Logger.enter();
            
            // The dialog is closed before the intent is built, so it is gone even when no action
            // matches.
            _dialog.cancel();
    
            Intent intent = new Intent();
            intent.setClassName(David.m_theApplicationContext, NewMessageView.class.getName());
            // Identifies the message by its list position and folder path, the same keys
            // newInstance uses.
            intent.putExtra("CurrentMessageSRPos", m_currentMessage.tMinSRValues.SRPos);
            intent.putExtra("INTENT_EXTRA_NAME_FROM_PATH", m_strFromPath);
            
            // switch zum setzen der Action in den Intent
            if(_nWhich == 0)
            {
                stopMediaPlayer();
                
                intent.putExtra("Action", globals.eRequestedActions.REPLY_TO_MESSAGE.ordinal());
            }
            else if(_nWhich == 1 && m_nNumberOfEntries > 1)
            {
                stopMediaPlayer();
                
                intent.putExtra("Action", globals.eRequestedActions.REPLY_ALL_TO_MESSAGE.ordinal());
            }
            else if((_nWhich == 1 && m_nNumberOfEntries <= 1) || (_nWhich == 2 && m_nNumberOfEntries > 1))
            {
                stopMediaPlayer();
                
                intent.putExtra("Action", globals.eRequestedActions.FORWARD_MESSAGE.ordinal());
            }
            else
                return;
    
            startActivityForResult(intent, 7);               
        }
    }

    /**
     * All state changes go through this posted runnable, so m_eMediaPlayerStatus takes its new
     * value only when the runnable runs, not when the method is called. Nothing changes while the
     * chronometer is still null, that is before setup has bound the views.
     */
    private void setMediaPlayerButtons(final globals.eMediaPlayerStati _eMediaPlayerStatus)
    {
        m_handler.post(new Runnable()
        {
            @Override
            public void run()
            {
                if(m_chronometer != null)
                {
                    m_eMediaPlayerStatus = _eMediaPlayerStatus;
                    Logger.d("Neuer MediaPlayer-Status: " + m_eMediaPlayerStatus.name());
                    
                    if(m_eMediaPlayerStatus == globals.eMediaPlayerStati.ERROR || m_eMediaPlayerStatus == globals.eMediaPlayerStati.STOPPED)
                    {
                        // Resets the chronometer using the message duration times 1000; a duration
                        // of 12 gives 12000.
                        m_chronometer.stop(m_currentMessage.duration * 1000);
    
                        m_bttnStop.setBackgroundResource(R.drawable.bttn_stop_disabled);
                        m_bttnPlay.setBackgroundResource(R.drawable.bttn_play);
    
                        m_bttnPlay.setEnabled(true);
                        m_bttnStop.setEnabled(false);
                    }
                    else if(m_eMediaPlayerStatus == globals.eMediaPlayerStati.PAUSED)
                    {
                        m_chronometer.pause();
    
                        m_bttnPlay.setBackgroundResource(R.drawable.bttn_play);
                        m_bttnStop.setBackgroundResource(R.drawable.bttn_stop);
    
                        m_bttnPlay.setEnabled(true);
                        m_bttnStop.setEnabled(true);
                    }
                    else if(m_eMediaPlayerStatus == globals.eMediaPlayerStati.PLAYING)
                    {
                        m_chronometer.start();
    
                        // While playing, the play button shows the pause image, because tapping it
                        // pauses.
                        m_bttnPlay.setBackgroundResource(R.drawable.bttn_pause);
                        m_bttnStop.setBackgroundResource(R.drawable.bttn_stop);
    
                        m_bttnPlay.setEnabled(true);
                        m_bttnStop.setEnabled(true);
                    }
                    else
                    {
                        // sollte beim SOUND-Enum nicht auftreten
                        Logger.e("Nicht unterstuetzter Enum-Eintrag " + m_eMediaPlayerStatus.name());
    
                        // Any other status gets both buttons enabled with the normal images.
                        m_bttnStop.setBackgroundResource(R.drawable.bttn_stop);
                        m_bttnPlay.setBackgroundResource(R.drawable.bttn_play);
    
                        m_bttnPlay.setEnabled(true);
                        m_bttnStop.setEnabled(true);
                    }
                }
            }
        });
    }
    
    /**
     * Zentrale Funktion um ROs zu pruefen
     * @param _ro_bool
     * @return ok-Resultat
     */
    private boolean returnObjectOk(ROBoolean _ro_bool)
    {
        // A null return object counts as success. Any non-null object is treated as a failure: the
        // base code picks the text, 141000 for the IO-error text, 102000 for the empty-file text
        // and anything else for the unknown-error text. A non-fatal dialog is then shown and false
        // is returned.
        boolean fResult = true;

        if(_ro_bool == null)
        {
            // Nix zu tun
            
        }
        else
        {
            fResult = false;

            // Fehlermeldung setzen, je nachdem welche Prozedur erreicht wurde
            if(_ro_bool.getBaseCode() == 141000)
            {
                // IO Fehler
                if(m_settings.language.equalsIgnoreCase("eng"))
                    m_strDSMessage = MessageStrings_eng.STRA_IO_ERRORS[0];
                else
                    m_strDSMessage = MessageStrings_ger.STRA_IO_ERRORS[0];
            }
            else if(_ro_bool.getBaseCode() == 102000)
            {
                // Leere Datei
                if(m_settings.language.equalsIgnoreCase("eng"))
                    m_strDSMessage = "The requested file was empty.";
                else
                    m_strDSMessage = "Die angeforderte Datei war leer.";
            }
            else
            {
                // Unbekannten Fehler
                if(m_settings.language.equalsIgnoreCase("eng"))
                    m_strDSMessage = "An unknown error occured!";
                else
                    m_strDSMessage = "Es ist ein unbekannter Fehler aufgetreten!"; 
            }
            
            m_strDSTitle = "david\u00ae";
            m_fDSIsFatalError = false;
            
            // Anzeigen der Daten an der GUI
            showMessageAndFinishActivity();
        }
            
        return fResult;
    }

    /**
     * Methode die eine Message anhand des SRPoses aus dem Intent nachlaedt 
     * @return true, wenn Nachricht nachgeladen werden konnte, sonst false 
     */
    private boolean getMessage()
    {
        // Returns true only when the position is not negative, the path argument exists and the
        // database returns a message object. A missing position defaults to 0 and is accepted. A
        // missing path or a negative position is only logged, while a missing database entry shows
        // a fatal dialog.
        boolean fResult = false;
    
        // Laden des Eintrags wird angetriggert
        int nSRPos = m_bundle.getInt("CurrentMessageSRPos", 0);
        
        Logger.d("Aktuelle SRPOs: " + nSRPos);
        
        if(nSRPos < 0)
        {
            Logger.e("Kein SRPos-Value im StartIntent!!!");
        }
        else
        {
            m_strFromPath = m_bundle.getString("INTENT_EXTRA_NAME_FROM_PATH");
            
            if(m_strFromPath == null)
            {
                Logger.e("Kein fromPath-Value im StartIntent!!!");
            }
            else
            {            
                // Objekt aus Datenbank-Datei ermitteln
                RO<Message> ro_message = m_dbOperations.getMessageFromDb(nSRPos, m_strFromPath, m_settings.ID);
            
                // Both a failed lookup and a successful lookup without an object are handled the
                // same way.
                if(! ro_message.ok || ro_message.getObject() == null)
                {
                    m_strDSTitle = "david\u00ae";
    
                    Logger.e("FEHLER # " + ro_message.getCode() + " Meldung: " + ro_message.getMessage());
                    
                    if(m_settings.language.equalsIgnoreCase("eng"))
                        m_strDSMessage = "The selected message is not in the database anymore. Please refresh the list of messages.";
                    else
                        m_strDSMessage = "Die ausgew\u00e4hlte Nachricht ist nicht mehr in der Datenbasis. Bitte aktualisieren Sie die Nachrichtenliste.";
                    
                    // Marked fatal so the dialog starts with a request for a result, letting the
                    // host react to a message that is no longer in the database.
                    m_fDSIsFatalError = true;
    
                    // Anzeigen der Daten an der GUI
                    showMessageAndFinishActivity();
                }
                else
                {
                    // Wenn alles paletti ist, dann auslesen
                    m_currentMessage = ro_message.getObject();
                    fResult = true;                
                }
            }
        }
    
        return fResult;
    }

    /**
     * BroadcastReceiver fuer jegliche Stop-Audio-Befehle
     */
    private class StopAudioBroadcastReceiver extends BroadcastReceiver
    {

        /* (non-Javadoc)
         * @see android.content.BroadcastReceiver#onReceive(android.content.Context, android.content.Intent)
         */
        @Override
        public void onReceive(Context _context, Intent _intent)
        {
            // Stopping is posted to m_handler because the receiver is called outside the playback
            // code.
            m_handler.post(new Runnable()
            {               
                @Override
                public void run()
                {
                    stopMediaPlayer();
                }
            });
        }
    }

    // Object for the stop audio broadcast receiver
    private BroadcastReceiver m_broadcastReceiverStopAudio = null;
    /**
     * Created lazily on the first confirmed delete and reused afterwards, with this fragment as
     * its callback.
     */
    private MsgActionDeleteEntry m_msgActionDeleteEntry;

    /**
     * Ein Broadcast-Receiver registrieren
     */
    private void registerStopAudioBroadcastReceiver()
    {
        // Unregisters any earlier receiver first, so repeated setup leaves only one receiver
        // listening for the stop-audio action.
        Logger.enter();

        unregisterStopAudioBroadcastReceiver();

        // Create and register the receiver
        m_broadcastReceiverStopAudio = StaticMethods.registerBroadcastReceiver(m_parentActivity, "com.Renrivo.android.david.BroadcastMessages.BM_STOP_AUDIO", new StopAudioBroadcastReceiver());
    }

    /**
     * Ein Brodcast Receiver wieder abmelden
     */
    private void unregisterStopAudioBroadcastReceiver()
    {
        Logger.enter();

        StaticMethods.unregisterBroadcastReceiver(m_parentActivity, m_broadcastReceiverStopAudio);
    }
    
    /**
     * Checks the message's own fromPath, lowercased, against the found folder, not the path passed
     * in the arguments. A null message or path counts as not found.
     */
    private boolean isFoundPath()
    {
        return m_currentMessage != null &&
                m_currentMessage.fromPath != null &&
                TextUtils.equals(m_currentMessage.fromPath.toLowerCase(), "system\\found");
    }
}
