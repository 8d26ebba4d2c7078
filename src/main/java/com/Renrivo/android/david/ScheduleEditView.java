package com.Renrivo.android.david;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.text.format.Time;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Renrivo.android.Calendar.CalandarActionGetGroepCalandar;
import com.Renrivo.android.Calendar.CalendarActionSendCalendarObject;
import com.Renrivo.android.Calendar.CalendarSendObjectClass;
import com.Renrivo.android.Calendar.ICallbackCalendarActionGetGroepCalandar;
import com.Renrivo.android.Calendar.ICallbackCalendarActionPutEvent;
import com.Renrivo.android.Calendar.StructureGroepCalandar;
import com.Renrivo.android.Calendar.TScheduleReminderOffset;
import com.Renrivo.android.Helpers.DBOperations;
import com.Renrivo.android.Helpers.DeleteButtonOnClickListnerClass;
import com.Renrivo.android.Helpers.Logger;
import com.Renrivo.android.Helpers.StaticMethods;
import com.Renrivo.android.Helpers.StaticMethodsLocal;
import com.Renrivo.android.MessageDialog.MessageDialogActivity;
import com.Renrivo.android.ReturnObjects.RO;
import com.Renrivo.android.ReturnObjects.ROError;
import com.Renrivo.android.basis.Message;
import com.Renrivo.android.basis.Settings;
import com.Renrivo.android.basis.TRecurrenceRec;
import com.Renrivo.android.interfaces.ICallbackDeleteButtonOnClick;
import com.google.analytics.tracking.android.EasyTracker;

import java.util.ArrayList;

/**
 * Diese View ist eine der Komplizierteren, da sie sowohl die Anlage neuer Termine als auch das Bearbeiten von
 * existierenden Terminen beherbergt.
 * 
 * @page page_android_dav_scheduleeditview ScheduleEditView
 * 
 *       <br>
 * 
 *       <h3> Eingangsdaten </h3>
 * 
 *       <ul>
 *       <li>Intent Extra Name "INTENT_EXTRA_NAME_FROM_PATH" (String): Pfad aus dem die Objekt-id des Termins
 *       stammt: "cal" fuer Kalendertermine und Aufgaben oder der Pfad eines Gruppenkalenders
 *       <li>
 *       <ul>
 *       <li>Werte für die Actions:</li>
 *       <ul>
 *       <li>"CurrentMessageFileName" (String): Die ObjektID der Nachricht</li>
 *       <li>"INTENT_EXTRA_SCHEDULE_STARTED_FROM_SCHEDULE_VIEW" (Boolean): Die Gesetzte Variable die anzeigt
 *       ob man aus der GroupCalendarErstellView kommt - Bedeutung: Der Button "Termin Loeschen" wird ausgeblendet</li>
 *       </ul>
 *       </ul>
 *       </ul>
 * 
 *       <br>
 * 
 *       <h3> Rueckgabewerte </h3>
 * 
 *       <ul>
 *       <li>Intent Extra Name "INTENT_EXTRA_SCHEDULE_MODIFIED_SCHEDULE_IS_OR_WAS_RECURRING" (Boolean): Neu oder
 *       Aenderungen an einem wiederkehrenden Termin gemacht?</li>
 *       <li>Intent Extra Name "INTENT_EXTRA_SCHEDULE_HAS_BEEN_MODIFIED" (Boolean): Wurde der Termin geaendert?</li> oder
 *       <ul>
 *       <li>"Action" = globals.eRequestedActions.DELETE_MESSAGE</li>
 *       <li>"CurrentMessageSRPos" = SRPos des geloeschten Termins</li>
 *       </ul>
 *       </ul>
 */
public class ScheduleEditView extends Activity implements ICallbackCalendarActionPutEvent,
		ICallbackDeleteButtonOnClick, ICallbackCalendarActionGetGroepCalandar	
{
	
	
	/**
	 * This holds the activity so the Runnable in onCreate can pass it as the calendar-list
	 * callback.
	 */
	ScheduleEditView m_callbackGroepCalandarsView = null; // Pointer dieses Activities an den Callback von dem kalender senden objekt

	/**
	 * Array fuer Erinnerungswerte. Die Laenge muss der Laenge der m_straReminderNames entsprechen!
	 */
	private static int[] m_naReminderFactors =
	{ 0, 5, 10, 15, 30, 60, 120, 180, 240, 300, 360, 420, 480, 540, 600, 660, 720,
			780, 840, 900, 960, 1020, 1080, 1140, 1200, 1260, 1320, 1380, 1440, 2880, 4320, 5760,
			7200, 8640, 10080 };
	/**
	 * Der aktuelle Termin
	 */
	private Message m_currentMessage = null;
	/**
	 * Die globalen Einstellungen
	 */
	private Settings m_settings = null;
	/**
	 * Der Handler, der mit dieser Klasse verbunden ist.
	 */
	private Handler m_handler = new Handler();
	/**
	 * Der Fortschrittsbalken
	 */
	private ProgressBar m_pbProgress = null;
	/**
	 * Der Textview des Titels fuer diese View.
	 */
	private TextView m_tvViewTitle = null;
	/**
	 * Der Zurueck-Button fuer diese View.
	 */
	private Button m_bttnBack = null;
	/**
	 * Der Intent, der die Rueckgabewerte enthaelt.
	 */
	private Intent m_returnDataIntent = null;
	/**
	 * Der Loeschen Button. Er wird nur bei bestehenden Terminen angezeigt und auch nur dann, wenn die View nicht mit
	 * "INTENT_EXTRA_SCHEDULE_STARTED_FROM_SCHEDULE_VIEW" gestartet wurde.
	 */
	private Button m_bttnDelete = null;
	/**
	 * Flag um spätere Fehler Meldungen für die DialogSucht zu initalisieren.
	 */
	private boolean m_fDSIsFatalError = false;
	/**
	 * String um spätere Fehler Meldungen für die DialogSucht zu initalisieren.
	 */
	private String m_strDSMessage = "";
	/**
	 * String um spätere Fehler Meldungen für die dialogSucht zu initalisieren.
	 */
	private String m_strDSTitle = "";
	/********************************************************************/
	/* Globale Textview Definitionen */
	private TextView m_tvScheduleEditViewTitle = null;
	private TextView m_tvScheduleEditViewLocation = null;
	private TextView m_tvScheduleEditViewStartStatic = null;
	private TextView m_tvScheduleEditViewStart = null;
	private TextView m_tvScheduleEditViewEndStatic = null;
	private TextView m_tvScheduleEditViewEnd = null;
	private TextView m_tvScheduleEditViewRepeatStatic = null;
	private TextView m_tvScheduleEditViewRepeat = null;
	private TextView m_tvScheduleEditViewStopStatic = null;
	private TextView m_tvScheduleEditViewStop = null;
	private TextView m_tvScheduleEditViewReminderStatic = null;
	private TextView m_tvScheduleEditViewReminder = null;
	private TextView m_tvScheduleEditViewGroepCalandarStatic = null;
	private TextView m_tvScheduleEditViewGroepCalandar = null;
	private TextView m_tvScheduleEditViewNotesStatic = null;
	/********************************************************************/
	private DBOperations m_dbOperations = null;
	/**
	 * Die angeforderte Aktion. Die moeglichen Werte sind
	 * 
	 * <ul>
	 * <li>NEW_SCHEDULE
	 * <li>EXISTING_SCHEDULE
	 * </ul>
	 */
	private globals.eRequestedActions m_eRequestedAction = globals.eRequestedActions.NEW_SCHEDULE;
	/********************************************************************/
	/* Globale Definitionen */
	private RelativeLayout m_rlScheduleEditViewTitle = null;
	private RelativeLayout m_rlScheduleEditViewStartEnd = null;
	private RelativeLayout m_rlScheduleEditViewRepeat = null;
	private LinearLayout m_llScheduleEditViewStop = null;
	private RelativeLayout m_rlScheduleEditViewReminder = null;
	private RelativeLayout m_rlScheduleEditViewGroepCalandar = null;
	private RelativeLayout m_rlScheduleEditViewNotes = null;
	/********************************************************************/
	private Button m_bttnSave = null;
	
	/**
	 * Referenz zum CalendarSendObject
	 */
	private CalendarActionSendCalendarObject m_messageActionSendObjectCalendar = null;
	/**
	 * Der Pfad aus dem die Objekt-id des Termins stammt: "cal" für Kalendertermine und Aufgaben
	 * oder der Pfad eines Gruppenkalenders
	 */
	private String m_strFromPath = "cal";
	
	/**
	 * Flag zum merken ob es ein neuer Kalendereintrag ist oder nicht 
	 */
	private boolean m_fIsNewEntry = false;
	/**
	 * Flag zum merken ob man diesen View von dem ScheduleView oder von der GroupCalendarErstellView gestartet wurde
	 * Bedeutung: Bei der GroupCalendarErstellView hatt man nicht die Möglichkeit einen bestehenden Termin zu ändern 
	 * oder zu löschen (Ein Termin eines Servers kann nicht auf einem anderen Server gespeichert werden)
	 * Also werden da alle Button und Ansichten für diese Aktionen ausgeblendet
	 */
	private boolean m_fStartedFromScheduleView = false;
	/**
	 * Die Buttons, die im Falle eines Fehlers wieder enabled werden muessen
	 */
	private ArrayList<View> m_alButtonsToDisable = new ArrayList<View>();
	
	/**
	 * Die Tasten-Logik der Buttons, die Termine loeschen koennen.
	 */

	private DeleteButtonOnClickListnerClass m_deleteButtonOnClickListnerClass = null;
	
	/**
	 * Entries match m_naReminderFactors index for index. Index 3 is the 15-minute default for new
	 * entries, and index 0 is the fallback text.
	 */
	private String[] m_straReminderNames = null;
	/**
	 * This runs parallel to m_alGroepCalandars and is filled only in callbackGroepCalendarList.
	 */
	private String[] m_straGroepCalandarNames = null;
	private String[] m_straRepeatTypes = null;
	private String[] m_straScheduleDetailLabel = null;
	private String[] m_straSerieDay = null; 
	private String[] m_straScheduleTitleLabels = null;
	
	/**
	 * Um Aenderungen festzustellen, wird ein vollstaendiger String mit allen veraenderbaren Werten erzeugt.
	 */
	private String m_strInitalValues = null;
	/**
	 * This is captured once in onCreate after the message is known. On save, its active state
	 * becomes the "was active" bit of the current offset.
	 */
	private int m_nInitialScheduleReminderOffset = 0;

	/**
	 * Enthaelt ein Update fuer die Notizen. Die Schnittstelle kann jedoch keine Notizen einlesen. Deswegen muss
	 * dieser String fuer die Analyse von Aenderungen an den Daten mitgespeichert werden.
	 */
	private String m_strNewNote = "";
	/**
	 * Das EndeFormat des originalen Recurence Values vor dem bearbeiten in der ScheduleRepeatView
	 */
	private int m_nOriginalRecurrenceEndFormat = 0;
	/**
	 * Liste mit den verschiedenen Kalendern.
	 */
	private ArrayList<StructureGroepCalandar> m_alGroepCalandars = null;
	/**
	 * Wird beim Erzeugen dieses Views aufgerufen.
	 * 
	 * @param _savedInstanceState
	 *            Der Instanz-State
	 */
	@Override
	public void onCreate(Bundle _savedInstanceState)
	{
		Logger.enter();
		
		super.onCreate(_savedInstanceState);
		StaticMethodsLocal.setWindowFeatures(this);
		setContentView(R.layout.schedule_edit_view);
		//m_alGroepCalandars wird hier gefüllt mit dem Eigenen und allen zusammengelgten Kalendern 
		m_alGroepCalandars = new ArrayList<StructureGroepCalandar>();
		
		/*******************************************************/
		// Datenbank erzeugen, bzw lokale Referenz erzeugen
		m_dbOperations = new DBOperations();
		m_dbOperations.openDb();
		/*******************************************************/
		Intent intent = getIntent();
		/*******************************************************/
		// Daten lesen
		m_strFromPath = intent.getStringExtra("INTENT_EXTRA_NAME_FROM_PATH");
		// Only the presence of the extra is checked, so even a false value counts as set.
		m_fStartedFromScheduleView = intent.hasExtra("INTENT_EXTRA_SCHEDULE_STARTED_FROM_SCHEDULE_VIEW");
		m_settings = StaticMethodsLocal.getGlobalSettings();
		m_straRepeatTypes = David.getLangParser().getTextArray("SERIE_LABEL");
		m_straScheduleDetailLabel = David.getLangParser().getTextArray("SCHEDULE_DETAIL_LABEL");
		m_straSerieDay = David.getLangParser().getTextArray("SERIE_DAY");
		m_straReminderNames = David.getLangParser().getTextArray("SERIE_REMINDER");
		m_straScheduleTitleLabels = David.getLangParser().getTextArray("SCHEDULE_TITLE_LABELS");
		
		/*******************************************************/
		if (m_straReminderNames.length != m_naReminderFactors.length)
		{
			// The reminder lookup and the reminder dialog both index the two arrays with the same
			// position, so the lengths must be equal.
			Logger.e("Die Laenge der Arrays muss gleich sein!");
			return;
		}
		else
		{
			m_callbackGroepCalandarsView = this;
			
			// The calendar list is requested for new and existing entries alike. The result
			// arrives in callbackGroepCalendarList, which needs m_currentMessage: posted, the
			// request starts after onCreate has set it.
			m_handler.post(new Runnable() 
  			 { 
				   public void run() 
				   { 
					   getGroepCalandars(m_callbackGroepCalandarsView);
				   } 
			 }); 
			
			
		}
		/**************************************************************/
		// Deklariere alle Textviews
		m_tvViewTitle = (TextView) findViewById(R.id.tvViewTitle);
		m_tvScheduleEditViewTitle = (TextView) findViewById(R.id.tvScheduleEditViewTitle);
		m_tvScheduleEditViewLocation = (TextView) findViewById(R.id.tvScheduleEditViewLocation);
		m_tvScheduleEditViewStartStatic = (TextView) findViewById(R.id.tvScheduleEditViewStartStatic);
		m_tvScheduleEditViewStart = (TextView) findViewById(R.id.tvScheduleEditViewStart);
		m_tvScheduleEditViewEndStatic = (TextView) findViewById(R.id.tvScheduleEditViewEndStatic);
		m_tvScheduleEditViewEnd = (TextView) findViewById(R.id.tvScheduleEditViewEnd);
		m_tvScheduleEditViewRepeatStatic = (TextView) findViewById(R.id.tvScheduleEditViewRepeatStatic);
		m_tvScheduleEditViewRepeat = (TextView) findViewById(R.id.tvScheduleEditViewRepeat);
		m_tvScheduleEditViewStopStatic = (TextView) findViewById(R.id.tvScheduleEditViewStopStatic);
		m_tvScheduleEditViewStop = (TextView) findViewById(R.id.tvScheduleEditViewStop);
		m_tvScheduleEditViewReminderStatic = (TextView) findViewById(R.id.tvScheduleEditViewReminderStatic);
		m_tvScheduleEditViewGroepCalandarStatic = (TextView) findViewById(R.id.tvScheduleEditViewGroepCalandarsStatic);
		m_tvScheduleEditViewReminder = (TextView) findViewById(R.id.tvScheduleEditViewReminder);
		m_tvScheduleEditViewGroepCalandar = (TextView) findViewById(R.id.tvScheduleEditViewGroepCalandars);
		m_tvScheduleEditViewNotesStatic = (TextView) findViewById(R.id.tvScheduleEditViewNotesStatic);
		// Hints fuer Titel und Ort anpassen
		m_tvScheduleEditViewTitle.setHint(m_straScheduleDetailLabel[0]); 
		m_tvScheduleEditViewLocation.setHint(m_straScheduleDetailLabel[1]);

		/**************************************************************/
		// Textwerte in die Statischen Views eintragen.
		
		//Statt im XML 
		m_tvViewTitle.setText(David.getLangParser().getTextArray("SCHEDULE_STATICS")[0]);
		m_tvScheduleEditViewStartStatic.setText(David.getLangParser().getTextArray("SCHEDULE_STATICS")[1]);
		m_tvScheduleEditViewEndStatic.setText(David.getLangParser().getTextArray("SCHEDULE_STATICS")[2]);
		m_tvScheduleEditViewRepeatStatic.setText(David.getLangParser().getTextArray("SCHEDULE_STATICS")[3]);
		m_tvScheduleEditViewStopStatic.setText(David.getLangParser().getTextArray("SCHEDULE_STATICS")[4]);
		m_tvScheduleEditViewReminderStatic.setText(David.getLangParser().getTextArray("SCHEDULE_STATICS")[5]);
		if ( m_settings.language.equals("ger") )
			m_tvScheduleEditViewGroepCalandarStatic.setText("Kalender: ");
		else
			m_tvScheduleEditViewGroepCalandarStatic.setText("Calandar: ");
		
		m_tvScheduleEditViewNotesStatic.setText(David.getLangParser().getTextArray("SCHEDULE_STATICS")[6]);
		/**************************************************************/
		// Deklariere alle Layouts
		m_rlScheduleEditViewTitle = (RelativeLayout) findViewById(R.id.rlScheduleEditViewTitle);
		m_rlScheduleEditViewStartEnd = (RelativeLayout) findViewById(R.id.rlScheduleEditViewStartEnd);
		m_rlScheduleEditViewRepeat = (RelativeLayout) findViewById(R.id.rlScheduleEditViewRepeat);
		m_llScheduleEditViewStop = (LinearLayout) findViewById(R.id.llScheduleEditViewStop);
		m_rlScheduleEditViewReminder = (RelativeLayout) findViewById(R.id.rlScheduleEditViewReminder);
		m_rlScheduleEditViewGroepCalandar = (RelativeLayout) findViewById(R.id.rlScheduleEditViewGroepCalandars);
		m_rlScheduleEditViewNotes = (RelativeLayout) findViewById(R.id.rlScheduleEditViewNotes);
		m_bttnSave = (Button) findViewById(R.id.bttnScheduleEditViewSave);
		
		/**************************************************************/
		// Fuege den Button zur Liste hinzu, deren Elemente gesperrt/entsperrt werden koennen.
		m_alButtonsToDisable.add(m_bttnSave);

		StaticMethodsLocal.setLeftRightButtonPadding(m_bttnSave);
		m_bttnSave.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.bttn_icon_save, 0);
		
		m_bttnSave.setOnClickListener(new BttnSaveOnClickListener());
		m_pbProgress = (ProgressBar) findViewById(R.id.pbProgress);
		/*******************************************************/
		// Bestimme die Action des Intents
		m_eRequestedAction =
				globals.eRequestedActions.values()[intent.getIntExtra("Action",
						globals.eRequestedActions.NEW_SCHEDULE.ordinal())];
		/*******************************************************/
		// Kalender-Auswahl-Button erst einmal ausblenden. Der wird nur bei neu angelegten Termin benoetigt.
		m_rlScheduleEditViewGroepCalandar.setVisibility(View.GONE);
		/*******************************************************/
		// Nachricht/Aufgabe lesen oder eine neue Nachricht erzeugen
		if (_savedInstanceState != null)
		{
			// On a restore, the switch below is skipped. m_fIsNewEntry must come back from the
			// bundle, because it controls the delete button and the send object.
			m_currentMessage = _savedInstanceState.getParcelable("m_currentMessage");
			m_fIsNewEntry = _savedInstanceState.getBoolean("m_fIsNewEntry");
			m_strNewNote = _savedInstanceState.getString("m_strNewNote");
		}
		else
		{
			switch (m_eRequestedAction) 
			{
			case NEW_SCHEDULE:
				
				// Eine neue Nachricht hinterlegen.
				m_rlScheduleEditViewGroepCalandar.setVisibility(View.VISIBLE);
				Logger.e("Schedule Edit callback id: " + this.toString());
				m_currentMessage = new Message();

				// Wenn es ein neuer Termin ist, sind zunaechst alle Werte sinnvoll zu initialisieren.
				m_currentMessage.tMinSRValues.setDoctype((byte) 9);
				m_currentMessage.tMinSRValues.SRPos = -1;
				m_currentMessage.setPriority(0);
				m_currentMessage.subject = "";
				m_currentMessage.location = "";
				m_currentMessage.fromPath = "cal";

				// Setze die Erinnerungszeit auf 15 Minuten
				m_currentMessage.scheduleReminderOffset =
						TScheduleReminderOffset.setTimeFromMinutes(0,
								m_naReminderFactors[3]);
				// Setze die Kalenderzeiten
				Time tStartTime = new Time();
				tStartTime.setToNow();

				// INTENT_EXTRA_TIME is optional, and the default is the current time in
				// milliseconds.
				long lStartTime = intent.getLongExtra("INTENT_EXTRA_TIME", tStartTime.toMillis(true));
				
				tStartTime.set(lStartTime);

				// The start is rounded up to a half or full hour, and exact :00 and :30 stay as
				// they are. For example, 10:17 becomes 10:30 and 10:45 becomes 11:00.
				if (tStartTime.minute == 0 || tStartTime.minute == 30)
				{
					; // Kalender zeit muss nicht auf 30 min genau sein, ist aber sehr sinnvoll.
				}
				else
				{
					if (tStartTime.minute > 30)
					{
						// Wenn es groesser 30 min ist, so wird eine Stunde draufgegeben. (-> Ganze Std.)
						tStartTime.minute = 0;
						tStartTime.hour++;
					}
					else
					{
						// Wenn es kleiner 30 min ist, so ist der Termin halbstuendig.
						tStartTime.minute = 30;
					}

					// normalize is needed after hour++, because 23:45 gives hour 24, which must
					// roll over to 00:00 of the next day.
					tStartTime.normalize(true);
				}

				m_currentMessage.startTime = StaticMethods.convertUTCToServerTime(tStartTime);
				// The end is one hour after the rounded start, so a start of 10:17 gives 10:30 to
				// 11:30. The second normalize handles the same midnight rollover.
				tStartTime.hour++;
				tStartTime.normalize(true);
				m_currentMessage.stopTime = StaticMethods.convertUTCToServerTime(tStartTime);
				m_fIsNewEntry = true;

				break;
			case EXISTING_SCHEDULE:

				// Die Nachricht holen
				boolean fHasGotMessage = getMessage();

				// On failure, getMessage has already shown the error and started finishing the
				// activity.
				if (fHasGotMessage == false)
				{
					return;
				}
				m_fIsNewEntry = false;

				break;
			default:
				
				Logger.e("Ungueltige eRequestedAction: ", m_eRequestedAction.name());
				
				return;
			}
		}
		setLayoutsClickable();
		m_bttnSave.setVisibility(View.VISIBLE);

		// The baseline is taken after loading or creating the message, and for a restore after
		// reading it from the bundle.
		m_nInitialScheduleReminderOffset = m_currentMessage.scheduleReminderOffset;

		m_bttnDelete = (Button) findViewById(R.id.bttnScheduleEditDeleteEntry);

		// Delete is offered only for existing entries not opened with
		// INTENT_EXTRA_SCHEDULE_STARTED_FROM_SCHEDULE_VIEW. The listener is created once and holds
		// this message instance.
		if (!m_fIsNewEntry && !m_fStartedFromScheduleView)
		{			
			// Einen Onclick-Listener fuer diesen Button deklarieren. Sobald das Activity erstellt oder allgemein wieder
			// gestartet wird, sind die Daten der Nachricht enthalten. Deshalb kann der ViewOnClickListener nicht im XML
			// vergeben werden.
			if (m_deleteButtonOnClickListnerClass == null)
			{
				m_deleteButtonOnClickListnerClass =
						new DeleteButtonOnClickListnerClass(
								m_handler,
								this,
								this,
								m_settings, 
								m_currentMessage,
								m_strFromPath);
				
			}

			m_bttnDelete.setVisibility(View.VISIBLE);

			if (m_settings.isEnglish())
			{
				if (m_currentMessage.isRecurring)
				{
					m_bttnDelete.setText("Delete appointment series");
				} else {
					m_bttnDelete.setText("Delete appointment");
				}
			} else {
				if (m_currentMessage.isRecurring)
				{
					m_bttnDelete.setText("Terminserie löschen");
				} else {
					m_bttnDelete.setText("Termin löschen");
				}
			}

			m_bttnDelete.setOnClickListener(m_deleteButtonOnClickListnerClass);
		} else {
			m_bttnDelete.setVisibility(View.GONE);
		}
		
		m_bttnBack = (Button) findViewById(R.id.bttnViewTopLeftOverlay);

		m_bttnBack.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View _view)
			{
				// A null event is passed because onKeyDown reads only the key code.
				onKeyDown(KeyEvent.KEYCODE_BACK, null);
			}
		});

		// Damit der View als Unterview erkennbar wird, wird ein Intent Objekt erzeugt, welches zurueckgegeben wird.
		m_returnDataIntent = new Intent();

		// Wenn es nicht ausschlisslich ein nenier, nicht wiederkehrender Termin ist, so sollen die
		// ScheduleView-Ansichten komplett neu aufgebaut werden.
		if (m_currentMessage.isRecurring == true)
		{
			// The flag is put in up front because m_returnDataIntent goes back with every result
			// code. Even a cancel on a recurring entry therefore reports it.
			m_returnDataIntent.putExtra("INTENT_EXTRA_SCHEDULE_MODIFIED_SCHEDULE_IS_OR_WAS_RECURRING",
					true);
		}

		// Texte der Views auf die Gspeicherten Termin Werte setzen
		setTextViews();

		// The baseline snapshot is taken only on a first start, after the message is loaded and
		// all fields are set. After a restore, the stored baseline from the first start is used
		// instead, so edits made before a configuration change still count as changes.
		if (_savedInstanceState == null)
		{
			m_strInitalValues = createValuesSnapshot();
		}
		else
		{
			m_strInitalValues = _savedInstanceState.getString("m_strInitalValues");
		}
	}
	
	/**
	 * Each call creates a new request object with the given callback.
	 */
	private void getGroepCalandars(ICallbackCalendarActionGetGroepCalandar _call)
	{
		 CalandarActionGetGroepCalandar getGroepCalandar = new CalandarActionGetGroepCalandar(_call);	
		 getGroepCalandar.getGroepCalandars(m_settings);
	}

	/**
	 * Wird aufgerufen, bevor die Aktivitaet fuer kuerzere oder laengere Zeit zerstoert wird. Die Instants muessen hier
	 * gespeichert werden und ggf. Threads gestoppt!
	 */
	@Override
	protected void onSaveInstanceState(Bundle _savedInstanceState)
	{
		Logger.enter();
		
		// These keys must match the ones read back in onCreate, including the baseline snapshot.
		_savedInstanceState.putParcelable("m_currentMessage", m_currentMessage);
		_savedInstanceState.putBoolean("m_fIsNewEntry", m_fIsNewEntry);
		_savedInstanceState.putString("m_strNewNote", m_strNewNote);
		_savedInstanceState.putString("m_strInitalValues", m_strInitalValues);
		
		super.onSaveInstanceState(_savedInstanceState);
	}
	
	/**
	 * Wird aufgerufen, bevor dieses Fenster wieder sichtbar ist.
	 */
	@Override
	protected void onResume()
	{
		Logger.enter();
		
		super.onResume();
		
		if (m_handler != null && m_bttnSave != null) 
		{
			StaticMethods.disableEnableButton(m_bttnSave);
		}
		
	}

	/**
	 * Schreibt die Werte aus der DB in die jeweiligen Views.
	 */
	private void setTextViews()
	{
		m_tvScheduleEditViewTitle.setText(m_currentMessage.subject);
		m_tvScheduleEditViewLocation.setText(m_currentMessage.location);

		Time tStart = new Time();
		// Times are held in server format and converted to UTC only for display.
		tStart.set(StaticMethods.convertServerTimeToUTC(m_currentMessage.startTime));
		Time tStop = new Time();
		tStop.set(StaticMethods.convertServerTimeToUTC(m_currentMessage.stopTime));

		m_tvScheduleEditViewStart.setText(StaticMethods.getDateTimeString(tStart, false));
		m_tvScheduleEditViewEnd.setText(StaticMethods.getDateTimeString(tStop, false));

		// The padding is read before any setBackgroundResource call, because setting a background
		// can replace the padding with the drawable's own. Every exit path below writes these four
		// values back.
		int nPaddingBottom = m_rlScheduleEditViewRepeat.getPaddingBottom();
		int nPaddingTop = m_rlScheduleEditViewRepeat.getPaddingTop();
		int nPaddingLeft = m_rlScheduleEditViewRepeat.getPaddingLeft();
		int nPaddingRight = m_rlScheduleEditViewRepeat.getPaddingRight();

		if (m_currentMessage.isRecurring == true)
		{
			TRecurrenceRec rrec = m_currentMessage.recurrenceRec;
			
			Logger.d("RRType: " + rrec.getType().name());
			
			m_rlScheduleEditViewRepeat.setBackgroundResource(R.drawable.bg_top_with_frame);
			m_llScheduleEditViewStop.setVisibility(View.VISIBLE);
			//Hole dir die eRecurrenceType und den string zur Checkbox (Wiederholen)
			m_tvScheduleEditViewRepeat.setText(m_straRepeatTypes[rrec.getType().ordinal()]);

			switch (rrec.getType())
			{
			// A record of type NEVER is shown like a non-recurring entry: full frame and no stop
			// row.
			case NEVER:
				m_rlScheduleEditViewRepeat.setBackgroundResource(R.drawable.bg_full_with_frame);
				m_llScheduleEditViewStop.setVisibility(View.GONE);
				m_rlScheduleEditViewRepeat.setPadding(
						nPaddingLeft,
						nPaddingTop,
						nPaddingRight,
						nPaddingBottom);
				setReminderScheduleOffsetText();
				return;
				
			// For the daily type, subtype SECOND replaces the label with m_straSerieDay[2].
			case DAILY:
				//Hole dir den String zu den unterschiedlichen Wort-DAYs (Werktäglich, Täglich)
				if (rrec.SubType == TRecurrenceRec.eRecurrenceSubTypes.SECOND)
					m_tvScheduleEditViewRepeat.setText(m_straSerieDay[2]);
				break;

			case WEEKLY:
			case MONTHLY:
			case YEARLY:

				break;
			default:
				m_rlScheduleEditViewRepeat.setPadding(
						nPaddingLeft,
						nPaddingTop,
						nPaddingRight,
						nPaddingBottom);
				setReminderScheduleOffsetText();
				
				return;
			}

			//Endformat-Wert (Stop-Liste):
			// default 0, after (nach...mal) --> 1, until time (bis datum) --> 2
			if (rrec.Endformat == 0)
			{			
				//Hole dir den String zu Nie (WWW mit Nie)
				m_tvScheduleEditViewStop.setText(m_straRepeatTypes[0]);
			}
			else if (rrec.Endformat == 1)
			{
				//Hole dir den String zu after Mal (WWW nach .. mal)
				if ( m_settings.isEnglish() )
					m_tvScheduleEditViewStop.setText(rrec.byte1 + " time(s)");
				else 
					m_tvScheduleEditViewStop.setText(rrec.byte1 + " Mal");
			}
			else
			{
				
				// Any end format other than 0 or 1 is shown as an end date, converted from server
				// time.
				int nEndDate = m_currentMessage.recurrenceEndDate;
				
				String strEndDate = StaticMethods.getDateTimeString(StaticMethods.convertServerTimeToUTC(nEndDate), true);
				//Hole dir den String zum bis datum
				
				m_tvScheduleEditViewStop.setText(strEndDate);
			}
		}
		else
		{
			m_rlScheduleEditViewRepeat.setBackgroundResource(R.drawable.bg_full_with_frame);
			
			//Hole dir den String zu Nie (WWW mit Nie)
			m_tvScheduleEditViewRepeat.setText(m_straRepeatTypes[0]);
			m_llScheduleEditViewStop.setVisibility(View.GONE);
		}
		m_rlScheduleEditViewRepeat.setPadding(
				nPaddingLeft,
				nPaddingTop,
				nPaddingRight,
				nPaddingBottom);
		setReminderScheduleOffsetText();
	}

	
	/**
	 * Setzt den Text der Erinnerungszeit in die zugehoerige Textbox.
	 */
	private void setReminderScheduleOffsetText()
	{
		Logger.enter();
		
		int nIndex = getReminderNamesIndexByScheduleReminderOffset();

		m_tvScheduleEditViewReminder.setText(m_straReminderNames[nIndex]);
	}
	
	/**
	 * Setzt den Namen des ausgewaehlten Kalenders in die zugehoerige Textbox.
	 */
	private void setGroepCalandarScheduleOffsetText()
	{
		Logger.enter();
		
		// The text is set through the handler, so it runs on the UI thread when the list callback
		// arrives from the network thread (a view's own post can be lost while it is being attached).
		m_handler.post(new Runnable() 
		{
			public void run()
			{
				Logger.enter();
				
				int nIndex = getGroepCalandarNamesIndexByScheduleGroepCalandarOffset();

				m_tvScheduleEditViewGroepCalandar.setText(m_straGroepCalandarNames[nIndex]);
			}
		});

	}

	/**
	 * Uebertraegt die neuen Daten in die aktuelle Nachricht.
	 * 
	 * @param _intent
	 *            Der Intent aus dem die neuen Daten gelesen werden sollen.
	 */
	private void setNewContentToMessage(Intent _intent)
	{
		// A missing identifier maps to NOT_PRESENT and changes nothing. The ordinal must come from
		// the same enum, as sent by LayoutOnCLickListenerClass.
		globals.eScheduleEditViewFieldTypes eScheduleEditViewFieldType =
				globals.eScheduleEditViewFieldTypes.values()[_intent.getIntExtra("INTENT_EXTRA_IDENTIFIER",
						globals.eScheduleEditViewFieldTypes.NOT_PRESENT.ordinal())];

		switch (eScheduleEditViewFieldType)
		{
		case TITLE_LOCATION:

			String[] straTitleLoc = _intent.getStringArrayExtra("INTENT_EXTRA_NAME_STRING_VALUES");

			// The order is subject then location, the same order sent at 1625.
			m_currentMessage.subject = straTitleLoc[0];
			m_currentMessage.location = straTitleLoc[1];				
			break;

		case START_END:

			long[] alTimeValues = _intent.getLongArrayExtra("INTENT_EXTRA_SCHEDULE_START_END_DATE");
			boolean fIsAllDayEvent =
					_intent.getBooleanExtra("INTENT_EXTRA_SCHEDULE_IS_ALL_DAY_EVENT",
							false);

			Time tStart = new Time();
			// The picker returns UTC milliseconds, which are stored back in server time.
			tStart.set(alTimeValues[0]);
			Time tEnd = new Time();
			tEnd.set(alTimeValues[1]);

			m_currentMessage.startTime = StaticMethods.convertUTCToServerTime(tStart);
			m_currentMessage.stopTime = StaticMethods.convertUTCToServerTime(tEnd);
			m_currentMessage.tMinSRValues.setAllDayEvent(fIsAllDayEvent);
			break;

		case REPEAT:

			// The packed int from the repeat picker rebuilds the recurrence record. The recurring
			// flag is derived from it rather than taken from the boolean extra.
			m_currentMessage.recurrenceRec.readIntValue(_intent
					.getIntExtra("INTENT_EXTRA_NAME_INTEGER_VALUE",
							0));

			m_currentMessage.isRecurring = m_currentMessage.recurrenceRec.isRecurring();

			if (m_currentMessage.isRecurring == true)
			{
				m_currentMessage.recurrenceRec.Endformat = m_nOriginalRecurrenceEndFormat;
			}
			else
			{
				// Das Recurrence Ende wird entfernt.
				m_currentMessage.recurrenceEndDate = 0;
			}

			break;

		case RECURRENCE_END:
			int[] naRecurrenceEnd =
					_intent.getIntArrayExtra("INTENT_EXTRA_NAME_INTEGER_VALUES");

			// An end value of 0 means "never" and resets the end format to 0. Any other value
			// becomes end format 2, the "until date" case shown by setTextViews.
			if (naRecurrenceEnd[0] == 0)
			{
				// Setze auf nie
				m_currentMessage.recurrenceEndDate = 0;
				m_currentMessage.recurrenceRec.Endformat = 0;
			}
			else
			{
				// Recurrencedaten muessen im END-Wert gespeichert werden
				if (m_currentMessage.stopTime > naRecurrenceEnd[0])
				{
					// The recurrence end is never earlier than the entry's own end. If stopTime is
					// 1000 and the picked end is 900, 1000 is stored. The long is narrowed to int
					// here.
					m_currentMessage.recurrenceEndDate = (int) m_currentMessage.stopTime;
				}
				else
				{
					m_currentMessage.recurrenceEndDate = naRecurrenceEnd[0];
				}

				m_currentMessage.recurrenceRec.Endformat = 2; // Bis Datum	
			}
			setTextViews();					
			break;
			
		case NOTES:
			
			String[] straReturnStrings =
					_intent.getStringArrayExtra("INTENT_EXTRA_NAME_STRING_VALUES");
			// Only the note is kept outside the message. It reaches the server through
			// CreateSendObject in sendMessage.
			m_strNewNote = straReturnStrings[0];
			break;
		default:
			break;
		}
	}

	/**
	 * Wird aufgerufen, wenn ein anderes Activity beendet wird. Der Resultcode wird geprueft und die aktuelle Nachricht
	 * bei Erfolg aktualisiert.
	 * 
	 * @param _requestCode
	 *            Der Grund fuer den Aufruf des anderen Activity (zur Identifikation)
	 * @param _resultCode
	 *            Das Ergebnis des anderen Activity
	 * @param _data
	 *            Die Daten des anderen Activity, die ggf. gelesen werden sollen!
	 */
	@Override
	public void onActivityResult(int _requestCode, int _resultCode, Intent _data)
	{
		Logger.enter();
		
		// Bis jetzt kennt der View nur ein Unterview
		if (_resultCode == Activity.RESULT_OK
				&& _requestCode == 33)
		{
			// Request code 33 is the one used by startActivityForResult at 1777.
			if (_data == null)
			{
				Logger.e("Data Intent war null!!!");
			}
			else
			{
				// Editiere den Termin und Zeige im Anschluss an, dass es eine Aenderung gibt.

				m_bttnSave.setVisibility(View.VISIBLE);
				setNewContentToMessage(_data);

				setTextViews();
			}
		}
	}

	/**
	 * Wird aufgerufen, wenn das Activity gestartet wird.
	 */
	@Override
	public void onStart()
	{
		super.onStart();
		David.addActivity();
		EasyTracker.getInstance().activityStart(this);
		
	}

	/**
	 * Wird aufgerufen, wenn das Activity nicht mehr sichtbar ist.
	 */
	@Override
	public void onStop()
	{
		super.onStop();
		
		// This pairs with the addActivity call in onStart.
		David.removeActivity();
		Logger.e("APPLICATION IN FOREGROUND: " + David.isAppInForeground());
		
		EasyTracker.getInstance().activityStop(this);
	}

	/**
	 * Wird aufgerufen, wenn dieses Fenster nicht mehr benoetigt wird.
	 */
	@Override
	public void onDestroy()
	{
		Logger.enter();
		
		super.onDestroy();
	}

	/**
	 * Wird aufgerufen, wenn eine Taste gedrueckt wurde.
	 * 
	 * @param _keyCode
	 *            - Der Code der gedrueckten Taste
	 * @param _event
	 *            - Das KeyEvent
	 * @return True, wenn das Ereignis reagiert werden soll. False, wenn standardmaessig weiterverfahren werden soll.
	 */
	@Override
	public boolean onKeyDown(int _keyCode, KeyEvent _event)
	{
		Logger.enter();
		
		boolean fResult = false;

		// Behandle die Zurueck-Taste:
		if (_keyCode == KeyEvent.KEYCODE_BACK)
		{
			// m_currentMessage is null when onCreate returned before a message was loaded or
			// created.
			if (m_currentMessage == null)
			{
				finishUpActivity(Activity.RESULT_CANCELED);
			}
			else
			{
				// OK, es existiert eine Message
				if ( hasAnythingChanged() )
				{
					// Nachfragen, ob die Aenderungen verworfen werden sollen
					DialogInterface.OnClickListener oclAbandonData = 
							new DialogInterface.OnClickListener() 
					{
						public void onClick(
								DialogInterface _dialog,
								int _nWhich)
						{
							finishUpActivity(Activity.RESULT_CANCELED);
						}
					};
					
					StaticMethodsLocal.showAbandonDataDialog(
							this,
							m_handler,
							oclAbandonData);

					// Returning true consumes the back key. The dialog's confirm button decides
					// whether the activity closes.
					fResult = true;
				}
				else
				{
					//Termin wurde nicht geändert
					finishUpActivity(Activity.RESULT_CANCELED);
					fResult = true;
				}
			}
		}

		// Keys other than back return false and fall through to default handling.
		return fResult;
	}

	/**
	 * Sperrt saemtliche Layouts, um das Bearbeiten von Daten whaerend des Sendevorgangs zu verhindern.
	 */
	private void setLayoutsUnclickable()
	{
		Logger.enter();
		
		m_rlScheduleEditViewTitle.setClickable(false);
		m_rlScheduleEditViewStartEnd.setClickable(false);
		m_rlScheduleEditViewRepeat.setClickable(false);
		m_llScheduleEditViewStop.setClickable(false);
		m_rlScheduleEditViewReminder.setClickable(false);
		m_rlScheduleEditViewGroepCalandar.setClickable(false);
		m_rlScheduleEditViewNotes.setClickable(false);
	}

	/**
	 * Gibt die Klickbarkeit der Layouts frei.
	 */
	private void setLayoutsClickable()
	{
		Logger.enter();
		
		LayoutOnCLickListenerClass layoutOnCLickListenerClass = new LayoutOnCLickListenerClass();

		m_rlScheduleEditViewTitle.setClickable(true);
		m_rlScheduleEditViewTitle.setTag(globals.eScheduleEditViewFieldTypes.TITLE_LOCATION);
		m_rlScheduleEditViewTitle.setOnClickListener(layoutOnCLickListenerClass);
		m_rlScheduleEditViewStartEnd.setClickable(true);
		m_rlScheduleEditViewStartEnd.setTag(globals.eScheduleEditViewFieldTypes.START_END);
		m_rlScheduleEditViewStartEnd.setOnClickListener(layoutOnCLickListenerClass);
		m_rlScheduleEditViewRepeat.setClickable(true);
		m_rlScheduleEditViewRepeat.setTag(globals.eScheduleEditViewFieldTypes.REPEAT);
		m_rlScheduleEditViewRepeat.setOnClickListener(layoutOnCLickListenerClass);
		m_llScheduleEditViewStop.setClickable(true);
		m_llScheduleEditViewStop.setTag(globals.eScheduleEditViewFieldTypes.RECURRENCE_END);
		m_llScheduleEditViewStop.setOnClickListener(layoutOnCLickListenerClass);
		m_rlScheduleEditViewReminder.setClickable(true);
		m_rlScheduleEditViewReminder.setTag(globals.eScheduleEditViewFieldTypes.REMINDER);
		m_rlScheduleEditViewReminder.setOnClickListener(layoutOnCLickListenerClass);
		m_rlScheduleEditViewGroepCalandar.setClickable(true);
		m_rlScheduleEditViewGroepCalandar.setTag(globals.eScheduleEditViewFieldTypes.GROEPCALANDAR);
		m_rlScheduleEditViewGroepCalandar.setOnClickListener(layoutOnCLickListenerClass);
		m_rlScheduleEditViewNotes.setClickable(true);
		m_rlScheduleEditViewNotes.setTag(globals.eScheduleEditViewFieldTypes.NOTES);
		m_rlScheduleEditViewNotes.setOnClickListener(layoutOnCLickListenerClass);
	}

	/**
	 * Zeig den Fortschrittsbalken.
	 */
	public void showProgressAnim()
	{
		Logger.enter();
		
		m_pbProgress.setVisibility(View.VISIBLE);
	}

	/**
	 * Blendet von einem anderen Thread aus den Fortschrittsbalken aus. Ueber den Handler realisiert.
	 */
	private void dismissProgressAnimAsync()
	{
		m_handler.post(new Runnable()
		{
			public void run()
			{
				dismissProgressAnim();
			}
		});
	}

	/**
	 * Blendet den Fortschrittsbalken aus.
	 */
	private void dismissProgressAnim()
	{
		Logger.enter();
		
		m_pbProgress.setVisibility(View.GONE);
	}

	/**
	 * Schliesst die aktuelle Aktivitaet.
	 */
	private void finishUpActivity(int _resultCode)
	{
		// Falls Netzdienste von diesem View angefordert wurden, so muss man diese anhalten.
		if (m_messageActionSendObjectCalendar != null)
		{
			m_messageActionSendObjectCalendar.stopNetworking();
		}

		if (m_deleteButtonOnClickListnerClass != null)
		{
			m_deleteButtonOnClickListnerClass.stopNetworking();
		}

		// The same return intent is passed for OK and CANCELED alike, so any extras added earlier
		// are always delivered.
		setResult(_resultCode, m_returnDataIntent);

		finish();
	}

	/**
	 * Zeigte eine Fehlermeldung an und schliesst das Activity.
	 */
	private void showMessageAndFinishActivity()
	{
		Logger.enter();

		// Falls kein Titel gesetzt ist, wird der Appname verwendet
		if(m_strDSTitle == null || m_strDSTitle.length() <= 0 )
			m_strDSTitle = "david®";

		// The progress bar is hidden through the handler, so this also works when called off the
		// UI thread.
		dismissProgressAnimAsync();

		/*****************************************************************/
		//Erzeuge neuen Error-Dialog
		final Intent intent = new Intent();
		intent.setClassName(
				getApplicationContext(),
				MessageDialogActivity.class.getName());

		intent.putExtra("STR_INTENT_EXTRA_MESSAGE", m_strDSMessage);
		intent.putExtra("IntentTitel", m_strDSTitle);
		intent.putExtra("LEFT_ICON_ID", android.R.drawable.ic_dialog_alert);

		Thread thread =	new Thread()
		{
			@Override
			public void run()
			{
				try
				{
					// A fatal error opens the dialog with request code 2, which onActivityResult
					// ignores. This activity is then finished right after the thread starts.
					if ( m_fDSIsFatalError == true )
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
					Logger.e("Ausnahme 045_0001: ", _e);
				}
			}
		};
		/*****************************************************************/

		thread.start();

		// Non-fatal errors leave the activity open, so the user can change data and send again.
		if (m_fDSIsFatalError == true)
		{	
			finishUpActivity(Activity.RESULT_CANCELED);
		}
	}

	/**
	 * Erzeugt ein CalendarSendObjectClass aus den angeforderten Daten und sendet es.
	 * 
	 */
	private void sendMessage()
	{
		Logger.enter();
		
		// Erzeuge ein Objekt der Klasse CalendarActionSendCalendarObject, das den Termin sendet.
		createCalendarActionSendCalendarObject();
		
		// The new-entry flag and the note go in next to the message, because the note is not part
		// of it.
		CalendarSendObjectClass calendarSendObject = CalendarSendObjectClass.CreateSendObject(m_currentMessage, m_fIsNewEntry, m_strNewNote);

		m_messageActionSendObjectCalendar.sendCalendarEvent(calendarSendObject);
	}
	/**
	 * Erzeugt das Objekt, welche das senden der Kalendereintröge übernimmt.
	 */
	private void createCalendarActionSendCalendarObject()
	{
		Logger.enter();
				
		// The sender is created once and reused for every later send from this view.
		if (  m_messageActionSendObjectCalendar == null )
			m_messageActionSendObjectCalendar = new CalendarActionSendCalendarObject(m_settings, this);
		
	} 

	/**
	 * Diese Funktion liest den Dateinamen aus dem Intent und holt die Nachricht aus der Datenbank!
	 * 
	 * @return true, wenn die Nachricht gelesen werden konnte
	 */
	private boolean getMessage()
	{
		boolean fReturn = false;
		
		Intent intent = getIntent();
		
		if (intent == null)
		{
			Logger.e("Intent war null!!!");
		}
		else 
		{
			String fileName = intent.getStringExtra("CurrentMessageFileName");
			
			if (TextUtils.isEmpty(fileName))
			{
				Logger.e("Der uebergebene fileName war null oder leer!");
			} else {
				
				// The entry is looked up by file name, source path and the ID from the settings.
				RO<Message> ro_message = m_dbOperations.getMessageFromDb(fileName, m_strFromPath, m_settings.ID );
				
				if (ro_message.ok && ro_message.getObject() != null) 
				{
					m_currentMessage = ro_message.getObject();
					fReturn = true;
				} else {
					
					// The failure is reported as fatal, so the activity finishes. The caller then
					// gets false and returns from onCreate.
					m_strDSTitle = "david®";
					Logger.e("FEHLER # " + ro_message.getCode() + " Meldung: " + ro_message.getMessage());
					
					if ( m_settings.isEnglish() )
						m_strDSMessage = "The selected message is not in the database anymore. Please refresh the list of messages.";
					else
						m_strDSMessage = "Die ausgewählte Nachricht ist nicht mehr in der Datenbasis. Bitte aktualisieren Sie die Nachrichtenliste.";
					
					m_fDSIsFatalError = true;;
					showMessageAndFinishActivity();
				}
			}
		}
		
		return fReturn;
	}
	
	/**
	 * Benachrichtigt den Benutzer ueber einen Fehler und ermoeglicht einen erneuten Sendevorgang.
	 * 
	 * @param _nErrorCode
	 *            Der Fehlercode
	 * @param _nHttpResponseCode
	 *            Der HTTP-Response-Code
	 */
	private void handleError(int _nErrorCode, int _nHttpResponseCode) 
	{
		Logger.enter();
		
		String[] errorMessage = David.getNetworkError().getNetworkErrorMessage(
				_nErrorCode,
				_nHttpResponseCode);
		
		Logger.e("_nErrorCode: " + String.valueOf(_nErrorCode) 
				+ " _nHttpResponseCode: " + String.valueOf(_nHttpResponseCode));
		
		// A single entry gets the default title, and two entries give a title plus message. Any
		// other length shows nothing.
		if (errorMessage.length == 1)
		{
			m_strDSTitle = "david®";
			m_strDSMessage = errorMessage[0] + "\n";
		} else if (errorMessage.length == 2) {
			m_strDSTitle = errorMessage[0];
			m_strDSMessage = errorMessage[1] + "\n";
		} else {
			return;
		}
		
		m_fDSIsFatalError = false; 
		showMessageAndFinishActivity();
	}

	/**
	 * Wird aufgerufen, sobald die Daten gesendet wurden. (Kann aber auch abgebrochen sein)
	 * 
	 * @param _nErrorCode
	 *            Der Fehlercode
	 * @param _nHttpResponseCode
	 *            Der Http-Response-Code
	 */
	public void callbackCalendarPutEvent(int _nErrorCode, int _nHttpResponseCode)
	{
		Logger.enter();
		
		// Egal was passiert. Die Layouts werden wieder freigegeben!
		runOnUiThread(new Runnable() 
		  { 
		   public void run() 
		   { 
				 	setLayoutsClickable();
				 	m_bttnSave.setEnabled(true); 
			   } 
		  }); 
		// Der Fortschrittsbalken muss ausgeblendet werden.
		dismissProgressAnimAsync();

		// 13: Abbruch durch den Benutzer, -2: kein Fehler
		if (_nErrorCode == 13)
		{
			Logger.d("Abbruch!");
		}
		else if (_nErrorCode != -2)
		{
			handleError(_nErrorCode, _nHttpResponseCode);
		}
		else
		{
			// Testet, ob das Activity geschlossen werden kann.
			if (m_eRequestedAction == globals.eRequestedActions.EXISTING_SCHEDULE)
			{

				// Nur wenn sich etwas geaendert hat, gilt der Termin als modifiziert.
				if (hasAnythingChanged())
				{
					// An existing entry is marked modified only when its snapshot differs from the
					// baseline.
					m_returnDataIntent.putExtra("INTENT_EXTRA_SCHEDULE_HAS_BEEN_MODIFIED", true);
				}

				// A recurring existing entry is not written to the database here. The recurring
				// flag tells the caller to rebuild its views.
				if (m_currentMessage.isRecurring == true)
				{
					m_returnDataIntent.putExtra(
							"INTENT_EXTRA_SCHEDULE_MODIFIED_SCHEDULE_IS_OR_WAS_RECURRING",
							true);

					finishUpActivity(Activity.RESULT_OK);
				}
				else
				{
					// Neue Nachricht dem Dbase Objekt hinzufuegen
					if ( m_dbOperations.openDb() == null )
					{						
						// Only when openDb() returns null is the updated entry written to the
						// database and the activity finished with RESULT_OK.
						ROError error = m_dbOperations.storeMessage(m_currentMessage, m_settings.ID);
						
						if (error == null)
						{
							finishUpActivity(Activity.RESULT_OK);
						} 
						else 
						{
							m_strDSTitle = "david®";
							
							if (m_settings.isEnglish())
								m_strDSMessage = "The task was successfully sent to the server but could not be stored in the database."
										+ " Please re-start the application.";
							else
							
								m_strDSMessage = "Der Termin wurde erfolgreich an den Server geschickt, konnte "
										+ "aber nicht in der Datenbank gespeichert werden. Bitte starten Sie die Applikation neu.";
		
							// The send itself succeeded, so the error is non-fatal and the
							// activity stays open.
							m_fDSIsFatalError = false;
							showMessageAndFinishActivity();
						}
					}
				}
			}
			else if (m_eRequestedAction == globals.eRequestedActions.NEW_SCHEDULE)
			{
				Logger.d("Neuer Termin wurde erfolgreich an den Server geschickt.");

				// A new entry that was sent successfully always counts as modified.
				m_returnDataIntent.putExtra("INTENT_EXTRA_SCHEDULE_HAS_BEEN_MODIFIED", true);				

				if (m_currentMessage.isRecurring)
				{
					m_returnDataIntent.putExtra(
							"INTENT_EXTRA_SCHEDULE_MODIFIED_SCHEDULE_IS_OR_WAS_RECURRING",
							true);
				}

				finishUpActivity(Activity.RESULT_OK);
			}
			else
			{
				Logger.e("m_eRequestedAction war weder NEW_SCHEDULE noch EXISTING_SCHEDULE. Was soll das???");
			}
		}		
	}
	/**
	 * Erstellt einen Blanken (RETURN_TRUE) Call für das ICallbackDeleteButtonOnClick
	 */
	public boolean getCallbackReadyForDeletion() 
	{
		Logger.enter();	
		// This always returns true.
		return true;
	}

	/**
	 * Erstellt einen Wrapper um die Funktion showMessageAndFinishActivity als Aufruf für die ICallbackDeleteButtonOnClick
	 */
	public void showMessageAndFinishActivity(
			String _strDSTitle,
			String _strDSMessage,
			boolean _fDSIsFatalError) 
	{
		Logger.enter();
		m_strDSTitle = _strDSTitle;
		m_strDSMessage = _strDSMessage;
		m_fDSIsFatalError = _fDSIsFatalError;
		
		showMessageAndFinishActivity();
	}

	/**
	 * Erstellt ein Callback für den DeleteOnClickListner.
	 * Ergebnis des Callbackresultes = "Action" = globals.eRequestedActions.DELETE_MESSAGE
	 * Neuer Wert = "CurrentMessageSRPos" = _nSRPos
	 */
	public void callbackDeleteEntry( int _nSRPos, int _nErrorCode, int _nHttpResponseCode)
	{
		Logger.enter();

		Logger.d("_nErrorCode: " + David.getNetworkError().getNetworkErrorCodeName(_nErrorCode) + " _nHttpResponseCode: " + _nHttpResponseCode);
		// -2: kein Fehler, 13: Abbruch durch den Benutzer
		if ( _nErrorCode == -2 )
		{
			// A deletion returns Action DELETE_MESSAGE and the deleted SRPos, as described in the
			// class comment.
			m_returnDataIntent.putExtra("INTENT_EXTRA_SCHEDULE_HAS_BEEN_MODIFIED", true);

			// Der Termin wurde geloescht.
			m_returnDataIntent.putExtra(
					"Action",
					globals.eRequestedActions.DELETE_MESSAGE.ordinal());
			m_returnDataIntent.putExtra(
					"CurrentMessageSRPos",
					_nSRPos);
			finishUpActivity(Activity.RESULT_OK);
		}
		else if (_nErrorCode == 13)
		{
			// On a user cancel, the buttons are re-enabled and no dialog is shown.
			enableAllButtonsAsync();

			Logger.d("Abbruch!");
		}
		else
		{			
			enableAllButtonsAsync();
			
			String[] errorMessage = David.getNetworkError().getNetworkErrorMessage(
					_nErrorCode,
					_nHttpResponseCode);
			
			// Two entries give title and message. A single entry gets the default title.
			m_strDSTitle = errorMessage.length == 1 ? "david®" : errorMessage[0];
			m_strDSMessage = errorMessage[errorMessage.length - 1];

			m_fDSIsFatalError = false;
			
			showMessageAndFinishActivity();
		}
	}

	/**
	 * Sperrt alle Buttons in einem anderen Thread. Mit Hilfe des Handlers realisiert.
	 */
	public void disableAllButtonsAsync()
	{
		Logger.enter();
		
		m_handler.post(new Runnable()
		{
			public void run()
			{
				disableAllButtons();
			}
		});
	}
	/**
	 * Sperrt alle Buttons in der Buttons-Liste.
	 * 
	 */
	public void disableAllButtons()
	{
		Logger.enter();
		// Only the save button is ever added to this list.
		for (View view : m_alButtonsToDisable)
		{
			view.setEnabled(false);
		}
	}
	
	/**
	 * Entsperrt in einem anderen Thread alle Buttons in der Buttons-Liste.
	 */
	public void enableAllButtonsAsync()
	{
		m_handler.post(new Runnable()
		{
			public void run()
			{
				enableAllButtons();
			}
		});
	}
	
	/**
	 * Entsperrt alle Buttons in der Buttons-Liste.
	 */
	public void enableAllButtons()
	{
		Logger.enter();
		
		for (View view : m_alButtonsToDisable)
		{
			view.setEnabled(true);
		}
	}
	/**
	 * Kontrolliert, ob sich beim ScheduleView was geändert hat.
	 *  
	 * @return true wenn Termin geändert wurde und false wenn nicht
	 */
	private boolean hasAnythingChanged()
	{
		Logger.enter();
		
		// TextUtils.equals also tolerates a null baseline, which then always counts as a change.
		return !TextUtils.equals(createValuesSnapshot(), m_strInitalValues);
	}

	/**
	 * Erstellt alle wichtigen Daten des Termins konkateniert an einem String.
	 * 
	 * @return Konkateniert alle wichtigen Daten des Termins.
	 */
	private String createValuesSnapshot()
	{
		// Wird fuer die Erkennung von Aenderungen and Objekten verwendet.
		String strValues = "";

		// The field order must stay fixed, because change detection compares two strings built by
		// this method. Only the values appended here count as a change. The note is appended
		// separately because it is not held in the message.
		strValues += ";" + m_currentMessage.subject;
		strValues += ";" + m_currentMessage.location;
		strValues += ";" + m_currentMessage.startTime;
		strValues += ";" + m_currentMessage.stopTime;
		strValues += ";" + m_currentMessage.scheduleReminderOffset;
		strValues += ";" + m_currentMessage.isRecurring;
		strValues += ";" + m_currentMessage.recurrenceEndDate;
		if (m_currentMessage.recurrenceRec != null)
		{
			strValues += ";" + m_currentMessage.recurrenceRec.getIntValue();
		}
		strValues += ";" + m_strNewNote;
		strValues += ";";
		
		return strValues;
	}

	/**
	 * Erzeugt einen Merktext aus der Erinnerungszeit, damit die Anzeige in der View aktualisiert werden kann.
	 * 
	 * @return Der Index in den Werten der Erinnerungszeit
	 */
	private int getReminderNamesIndexByScheduleReminderOffset()
	{
		Logger.enter();
		
		// Es ist buchstaeblich nicht anders abzubilden!
		if (TScheduleReminderOffset.isActive(m_currentMessage.scheduleReminderOffset) == false)
		{
			// Index 0 covers an inactive reminder, a time of 0 and any minute value missing from
			// m_naReminderFactors. For example, 45 minutes shows as index 0.
			return 0;
		} else {
			int nTime = TScheduleReminderOffset.getTime(m_currentMessage.scheduleReminderOffset);
			

			if (nTime == 0)
			{
				// Wenn keine Zeit gesetzt wurde, darf keine Erinnerung gesetzt werden.
				return 0;
			}
			else
			{
				for (int i = 0; i < m_naReminderFactors.length; i++)
				{
					if(nTime == m_naReminderFactors[i]) return i;
				}
			}
		}

		return 0;
	}
	/**
	 * Ermittelt den Index des Kalenders, dessen Pfad dem Pfad des aktuellen Termins entspricht.
	 * 
	 * @return Der Index in der Liste der Kalender
	 */
	private int getGroepCalandarNamesIndexByScheduleGroepCalandarOffset()
	{
		for (StructureGroepCalandar cal : m_alGroepCalandars) 
		{
			// The first calendar whose path equals the entry's fromPath wins. If there is no
			// match, index 0 is selected.
			if ( cal.strPath.equals(m_currentMessage.fromPath) )
				return m_alGroepCalandars.indexOf(cal);
		}
		
		return 0;
	}
	
	/**
	 * Callback-Funktion für die Klasse CalandarActionGetGroepCalandar nachdem man vom Server die Liste der Kalendern bekommen hat.
	 * setzt die Liste der Kalendern (mit freigegebenen Kalendern zusammen) in die m_alGroepCalandars-ARRAY
	 * 
	 * @param _nErrorCode Der Fehlercode falls Fehler auftreten
	 * 
	 * @param _nHttpResponseCode
         * 				Der HttpResponseCode
	 */
	public void callbackGroepCalendarList(int _nErrorCode, int _nHttpResponseCode,ArrayList<StructureGroepCalandar> _alGroepCalandars) 
	{
		Logger.enter();
		//Kommt die Liste der Calandarordner an ?
		if ( _alGroepCalandars != null && m_currentMessage != null )
		{
			// The names array is built in the same order as m_alGroepCalandars, so a dialog
			// position indexes both. An empty fromPath is set to "cal".
			m_alGroepCalandars = _alGroepCalandars;
			ArrayList<String> alString = new ArrayList<String>();
			//Ordner-Namen in String-ARRAYLIST umschichten 
			for (StructureGroepCalandar cal : m_alGroepCalandars) 
				alString.add(cal.strName);
		
			String[] stockArr = new String[alString.size()];
			 //neuer freigegebener Kalendernamen für das Feld Kalender in den Details
			 m_straGroepCalandarNames = alString.toArray(stockArr);		 
			 //Der Schedule wird in den ausgwählten Kalender gepostet, also default den eigenen Kalender (cal), falls man nicht zugleich "Ändere Kalender" dran gibt 
			 if ( TextUtils.isEmpty(m_currentMessage.fromPath) )
				 m_currentMessage.fromPath = "cal";
			 setGroepCalandarScheduleOffsetText();
		}
		
	}
	
	
	/**
	 * Sendet das Objekt bzw. die Änderungen an den Server.
	 */
	private class BttnSaveOnClickListener implements View.OnClickListener
	{
		/**
		 * Wird aufgerufen, wenn auf den Button geklickt wurde.
		 * 
		 * @param _v{@inheritDoc}
		 */
		public void onClick(View _v)
		{
			// Unchanged existing entries close with RESULT_CANCELED without sending. New entries
			// are always sent, even when nothing was edited.
			if (hasAnythingChanged() == false && m_eRequestedAction == globals.eRequestedActions.EXISTING_SCHEDULE)
			{
				Logger.i("Es wurden keine Daten geaendert, darum wird der Termin nicht gespeichert!");
				
				// Es wurden keine Daten geaendert, darum wird der Termin nicht gespeichert.
				finishUpActivity(Activity.RESULT_CANCELED);
			}
			else
			{		
				// Save stays disabled until callbackCalendarPutEvent re-enables it. Before
				// sending, the reminder's "was active" bit is set from the offset captured at
				// start, not from the current one.
				m_bttnSave.setEnabled(false);
				
				// Setze den Schalter, der die Erinnerung aktiviert oder deaktiviert:
				m_currentMessage.scheduleReminderOffset = TScheduleReminderOffset.setWasActive(
						m_currentMessage.scheduleReminderOffset,
						TScheduleReminderOffset.isActive(m_nInitialScheduleReminderOffset));

				// Definiere die Buttons und Layouts waehrend des Sendevorgangs	
				setLayoutsUnclickable();
				showProgressAnim();
				sendMessage();
			}
		}
	}
	/**
	 * Erstellt eine Klasse die die LayoutOnClick-Ereignisse verarbeitet.
	 */
	private class LayoutOnCLickListenerClass implements View.OnClickListener
	{		
		/**
		 * Wird aufgerufen, wenn ein Ereignis auf einem der Layouts ausgeloest wrid. Der Daten-Identifier in dem Tag ist zu finden.
		 * 
		 * @param _v
		 *            Das View, das dieses Ereignis ausgeloest hat.
		 * 			{@inheritDoc}
		 */
		public void onClick(View _v)
		{
			Logger.enter("LayoutOnCLickListenerClass.onClick()");
			
			// Deaktiviere die Verarbeitung des Buttons bis entsprechnede Interessierte Aktivitaeten die Registrierung der Deaktivitaeten wieder freigeben
			StaticMethods.disableEnableButton(_v);
			
			Intent intent = new Intent();

			// Every clickable row gets its field type as a tag in setLayoutsClickable. The cast
			// and the switch rely on that.
			globals.eScheduleEditViewFieldTypes eScheduleEditViewFieldType = (globals.eScheduleEditViewFieldTypes)_v.getTag();

			switch (eScheduleEditViewFieldType)
			{
			case TITLE_LOCATION:
				// The ordinal comes back as INTENT_EXTRA_IDENTIFIER in setNewContentToMessage.
				intent.putExtra("INTENT_EXTRA_IDENTIFIER", eScheduleEditViewFieldType.ordinal());

				String[] straNames = new String[] { "", "" };
				String[] straHints = new String[] { m_straScheduleDetailLabel[0], m_straScheduleDetailLabel[1] };
				String[] straValues = new String[] { m_currentMessage.subject, m_currentMessage.location };
				intent.putExtra("INTENT_EXTRA_NAME_TITLE", m_straScheduleTitleLabels[0]);
				intent.putExtra("INTENT_EXTRA_NAME_NAMES", straNames);
				intent.putExtra("INTENT_EXTRA_NAME_HINTS", straHints);
				intent.putExtra("INTENT_EXTRA_NAME_STRING_VALUES", straValues);

				intent.setClassName(
						getApplicationContext(),
						ChangeMultipleStringValuesView.class.getName());

				break;
			case START_END:
				intent.putExtra("INTENT_EXTRA_IDENTIFIER", eScheduleEditViewFieldType.ordinal());

				// Server time is turned into UTC seconds and multiplied by 1000L as a long,
				// because the picker expects milliseconds. With an int factor, 1,700,000,000 s ×
				// 1000 would overflow, since the result is above Integer.MAX_VALUE.
				long[] laStartAndEndTime = new long[] 
				{
					StaticMethods.convertServerTimeToUTCInSeconds(m_currentMessage.startTime) * 1000L, 
					StaticMethods.convertServerTimeToUTCInSeconds(m_currentMessage.stopTime) * 1000L
				};
				intent.putExtra(
						"INTENT_EXTRA_SCHEDULE_START_END_DATE",
						laStartAndEndTime);
				intent.putExtra("INTENT_EXTRA_SCHEDULE_IS_ALL_DAY_EVENT",
						m_currentMessage.tMinSRValues.isAllDayEvent());
				intent.setClassName(getApplicationContext(),
						ScheduleStartEndDateView.class.getName());


				break;
			case REPEAT:
				intent.putExtra("INTENT_EXTRA_IDENTIFIER", eScheduleEditViewFieldType.ordinal());
				intent.putExtra("INTENT_EXTRA_NAME_BOOLEAN_VALUE", m_currentMessage.isRecurring);
				intent.putExtra("INTENT_EXTRA_NAME_INTEGER_VALUE", m_currentMessage.recurrenceRec.getIntValue());

				Time tStartTime = StaticMethods.convertServerTimeToUTC(m_currentMessage.startTime);
				// The weekday, counted from Monday, is computed from UTC seconds.
				int nWeekDayOfStartTime = StaticMethods.getWeekDayStartingMonday(tStartTime.toMillis(true) / 1000L);
				intent.putExtra(
						"INTENT_EXTRA_NAME_INTEGER_VALUE_2",
						nWeekDayOfStartTime);
				intent.putExtra("INTENT_EXTRA_NAME_INTEGER_VALUE_3", tStartTime.monthDay);
				intent.putExtra("INTENT_EXTRA_NAME_INTEGER_VALUE_4", tStartTime.month);

				intent.setClassName(
						getApplicationContext(),
						ScheduleRepeatView.class.getName());

				// The end format is remembered before the repeat picker opens. readIntValue in the
				// REPEAT result replaces the whole record, and this value is then put back, so the
				// picker never changes the end format.
				m_nOriginalRecurrenceEndFormat = m_currentMessage.recurrenceRec.Endformat;
				break;

			case RECURRENCE_END:
				// The current end date goes to the picker, where 0 stands for "never".
				intent.putExtra(
						"INTENT_EXTRA_NAME_INTEGER_VALUES",
						new int[] { m_currentMessage.recurrenceEndDate });
				intent.putExtra("INTENT_EXTRA_IDENTIFIER", eScheduleEditViewFieldType.ordinal());
				intent.putExtra("INTENT_EXTRA_NAME_TITLE", m_straScheduleTitleLabels[3]);
				intent.putExtra(
						"INTENT_EXTRA_NAME_NAMES",
						new String[] { m_straScheduleTitleLabels[3] });
				intent.putExtra("INTENT_EXTRA_NAME_DATE_ONLY", true);

				intent.setClassName(
						David.m_theApplicationContext,
						ChangeDateTimeView.class.getName());


				break;
			case REMINDER:
				Logger.enter();

				AlertDialog.Builder adb = new AlertDialog.Builder(ScheduleEditView.this);
				adb.setTitle(m_straScheduleTitleLabels[4]);
				// The highlighted row is the current reminder index. Picking row 4 stores 30
				// minutes into the existing offset.
				adb.setSingleChoiceItems(m_straReminderNames,
										 getReminderNamesIndexByScheduleReminderOffset(), 
										 new DialogInterface.OnClickListener() 
				{
					public void onClick(
							DialogInterface _dialog,
							int _nWhich)
					{
						Logger.enter();
						
						int nSelectedPosition = _nWhich;

						m_currentMessage.scheduleReminderOffset =
								TScheduleReminderOffset.setTimeFromMinutes(m_currentMessage.scheduleReminderOffset,
										m_naReminderFactors[nSelectedPosition]);

						Logger.d("scheduleReminderOffset: "
								+ Integer.toBinaryString(m_currentMessage.scheduleReminderOffset));

						setReminderScheduleOffsetText();

						_dialog.dismiss();
					}
				});

				adb.create().show();

				// Dialog cases return here, so no sub-activity is started for them.
				return;
			case NOTES:
				intent.putExtra("INTENT_EXTRA_IDENTIFIER", eScheduleEditViewFieldType.ordinal());

				intent.putExtra(
						"INTENT_EXTRA_NAME_TITLE",
						David.getLangParser().getTextArray("SCHEDULE_STATICS")[7]); 
				intent.putExtra("INTENT_EXTRA_NAME_NAMES", new String[] { "" });
				intent.putExtra("INTENT_EXTRA_NAME_HINTS", new String[] { "" });
				intent.putExtra(
						"INTENT_EXTRA_NAME_STRING_VALUES",
						new String[] { m_strNewNote });

				intent.setClassName(getApplicationContext(),
						ChangeFullTextView.class.getName());
				break;
			case GROEPCALANDAR:
				Logger.enter();

				AlertDialog.Builder adbK = new AlertDialog.Builder(ScheduleEditView.this);
				if ( m_settings.language.equals("ger") )
					adbK.setTitle("Kalender:");
				else
					adbK.setTitle("Calandar:");
				
				// m_straGroepCalandarNames stays null until callbackGroepCalendarList has
				// delivered a list.
				adbK.setSingleChoiceItems(m_straGroepCalandarNames,
										  getGroepCalandarNamesIndexByScheduleGroepCalandarOffset(), 
										 
										  new DialogInterface.OnClickListener() 
				{
					public void onClick(
							DialogInterface _dialog,
							int _nWhich)
					{
						Logger.enter();
						
						int nSelectedPosition = _nWhich;

						// The dialog position indexes m_alGroepCalandars, which works because
						// m_straGroepCalandarNames was built from it in the same order.
						m_currentMessage.fromPath = m_alGroepCalandars.get(nSelectedPosition).strPath;

						setGroepCalandarScheduleOffsetText();

						Logger.e("Set Path: " + m_currentMessage.fromPath);
						_dialog.dismiss();
					}
				});

				adbK.create().show();

				return;
			default:
				break;
			}

			// Code 33 is the only request code onActivityResult acts on.
			startActivityForResult(intent, 33);
		}
	};
}
