/*
 * Shows one task in an Activity and lets the user edit, send, answer or delete it. onCreate either
 * builds a fresh Message or reads one from the database, then fills labels, wires buttons and
 * rows, writes the values, and, for an existing task whose body is empty or unviewed, fetches the
 * content. Each row starts an editor activity with one request code, and onActivityResult writes
 * the returned value into m_currentMessage and shows Save. Sending, fetching and deleting report
 * back through callbacks, where error code -2 takes the result, 13 is only logged, and any other
 * code opens the error dialog. finishUpActivity stops every action that exists before setting the
 * result and finishing.
 */
package com.Renrivo.android.david;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;

import com.Renrivo.android.Helpers.DBOperations;
import com.Renrivo.android.Helpers.DeleteButtonOnClickListnerClass;
import com.Renrivo.android.Helpers.Logger;
import com.Renrivo.android.Helpers.StaticMethods;
import com.Renrivo.android.Helpers.StaticMethodsLocal;
import com.Renrivo.android.MessageDialog.MessageDialogActivity;
import com.Renrivo.android.ReturnObjects.RO;
import com.Renrivo.android.basis.Message;
import com.Renrivo.android.basis.Settings;
import com.Renrivo.android.eingangsbuch.MsgActionGetContent;
import com.Renrivo.android.eingangsbuch.MsgActionPutMsg;
import com.Renrivo.android.interfaces.ICallbackDeleteButtonOnClick;
import com.Renrivo.android.interfaces.ICallbackMessageActionGetContent;
import com.Renrivo.android.interfaces.ICallbackMsgActionPutMsg;
import com.google.analytics.tracking.android.EasyTracker;

/**
 * Shows, creates and edits a task (doctype 15). Each row opens its editor; the task is saved with
 * MsgActionPutMsg and deleted with MsgActionDeleteEntry (through the delete button listener).
 * Extras: "Action" (NEW_TASK / EXISITING_TASK), "CurrentMessageSRPos" or "CurrentMessageFileName",
 * "INTENT_EXTRA_NAME_FROM_PATH". A deletion returns "Action" = DELETE_MESSAGE and the SRPos.
 */
public class TaskView extends Activity implements ICallbackMessageActionGetContent, ICallbackMsgActionPutMsg,
	ICallbackDeleteButtonOnClick
{
	/** Row ids in the order of globals.eTaskViewFieldTypes. */
	private static final int[] ROW_IDS = { R.id.rlTaskViewFromTo, R.id.rlTaskViewSubject, R.id.rlTaskViewDeadline,
		R.id.rlTaskViewStatus, R.id.rlTaskViewPriority, R.id.rlTaskViewDone, R.id.rlTaskViewReminder,
		R.id.rlTaskViewDateDone, R.id.rlTaskViewTotalWork, R.id.rlTaskViewBody };

	/**
	 * The task being shown; editors write into it, and sendTask and the delete listener work on
	 * this same object.
	 */
	private Message m_currentMessage = null;
	private Settings m_settings = null;
	/**
	 * Opened in onCreate; reads the task in getMessage and stores an existing task after a
	 * successful send.
	 */
	private DBOperations m_dbOperations = null;
	/**
	 * Created when the activity is constructed on the main thread, so runnables posted to it run
	 * on the UI thread.
	 */
	private Handler m_handler = new Handler();
	/**
	 * Sent back by finishUpActivity; only a deletion puts extras into it.
	 */
	private Intent m_returnDataIntent = null;
	/**
	 * Replaced in onCreate by the extra, which is null when the starter did not set it.
	 */
	private String m_strFromPath = "";
	private globals.eRequestedActions m_eRequestedAction = globals.eRequestedActions.NEW_TASK;
	/**
	 * Set by onActivityResult; while true, Back asks before dropping the changes.
	 */
	private boolean m_fHasBeenModified = false;

	private MsgActionGetContent m_msgActionGetContent = null;
	private MsgActionPutMsg m_msgActionPutMsg = null;
	/**
	 * Created only for existing tasks; finishUpActivity stops whichever of these three actions
	 * exist.
	 */
	private DeleteButtonOnClickListnerClass m_deleteButtonOnClickListnerClass = null;

	private Button m_bttnBack = null;
	private Button m_bttnSave = null;
	private ImageButton m_bttnDelete = null;
	private Button m_bttnAccept = null;
	private Button m_bttnDecline = null;
	private ImageView m_ivProgress = null;
	private RotateAnimation m_rAnim = null;

	private boolean m_fDSIsFatalError = false;
	private String m_strDSMessage = "";
	/**
	 * Title, text and fatality of the next dialog, read by the parameterless
	 * showMessageAndFinishActivity.
	 */
	private String m_strDSTitle = "";

	private String[] m_straTaskLabel = null;
	private String[] m_straDetailLabel = null;
	private String[] m_straDetailLabel2 = null;
	private String[] m_straStatus = null;
	private String[] m_straPrio = null;
	/**
	 * Index 0 and 1 are the singular and plural hour labels, index 2 the text for a missing date.
	 */
	private String[] m_straTime = null;
	/**
	 * Indexed by the ordinal of globals.eTaskViewFieldTypes to title each editor.
	 */
	private String[] m_straTitleLabel = null;
	private String[] m_straHints = null;

	@Override
	public void onCreate(Bundle _savedInstanceState)
	{
		Logger.enter();
		super.onCreate(_savedInstanceState);

		StaticMethodsLocal.setWindowFeatures(this);

		setContentView(R.layout.task_view);

		m_dbOperations = new DBOperations();
		// Opened before getMessage, which reads from it.
		m_dbOperations.openDb();

		m_settings = StaticMethodsLocal.getGlobalSettings();
		m_returnDataIntent = new Intent();

		// Read once, so a language change while the screen is open does not alter it.
		m_straTaskLabel = David.getLangParser().getTextArray("TASK_LABEL");
		m_straDetailLabel = David.getLangParser().getTextArray("TASK_DETAIL_LABEL");
		m_straDetailLabel2 = David.getLangParser().getTextArray("TASK_DETAIL_LABEL_2");
		m_straStatus = David.getLangParser().getTextArray("TASK_STATUS");
		m_straPrio = David.getLangParser().getTextArray("TASK_PRIO");
		m_straTime = David.getLangParser().getTextArray("TASK_TIME");
		m_straTitleLabel = David.getLangParser().getTextArray("TASK_TITLE_LABEL");
		m_straHints = David.getLangParser().getTextArray("TASK_HINTS");

		Intent intent = getIntent();
		m_strFromPath = intent.getStringExtra("INTENT_EXTRA_NAME_FROM_PATH");
		// The ordinal indexes values(), with NEW_TASK when the extra is absent; an ordinal outside
		// the enum throws.
		m_eRequestedAction = globals.eRequestedActions.values()[intent.getIntExtra("Action",
			globals.eRequestedActions.NEW_TASK.ordinal())];

		m_bttnBack = (Button) findViewById(R.id.bttnViewTopLeftOverlay);
		m_bttnSave = (Button) findViewById(R.id.bttnTaskViewSave);
		m_bttnDelete = (ImageButton) findViewById(R.id.bttnTaskViewBottomDelete);
		m_bttnAccept = (Button) findViewById(R.id.bttnTaskViewAccept);
		m_bttnDecline = (Button) findViewById(R.id.bttnTaskViewDecline);

		m_ivProgress = (ImageView) findViewById(R.id.ivTaskViewProgress);
		InputStream isProgress = getResources().openRawResource(R.drawable.progress);
		// Decoded only to learn its size for the rotation pivot; the stream is closed right after.
		Bitmap bmMainProgress = BitmapFactory.decodeStream(isProgress);
		try { isProgress.close(); } catch (IOException _e) { Logger.e("Ausnahme TaskView: ", _e); }
		// The pivot is in absolute pixels at half the bitmap; a 48 by 48 bitmap turns around 24,
		// 24.
		m_rAnim = new RotateAnimation(0f, 360f, bmMainProgress.getWidth() / 2, bmMainProgress.getHeight() / 2);
		m_rAnim.setInterpolator(new LinearInterpolator());
		// One full turn per second, repeated until dismissProgressAnim clears it.
		m_rAnim.setDuration(1000);
		m_rAnim.setStartTime(0);
		m_rAnim.setRepeatCount(Animation.INFINITE);
		m_rAnim.setRepeatMode(Animation.RESTART);

		if (m_eRequestedAction == globals.eRequestedActions.NEW_TASK)
		{
			m_currentMessage = new Message();
			m_currentMessage.tMinSRValues.setDoctype((byte) 15);
			// -1 marks a task that is not on the server yet
			m_currentMessage.tMinSRValues.SRPos = -1;
			m_currentMessage.setPriority(0);
			m_currentMessage.subject = "";
		}
		else if (getMessage() == false)
			return;

		// setStaticTexts and setButtons read taskRec of m_currentMessage, so the task must be
		// loaded before these calls.
		setStaticTexts();
		setButtons();
		setRows();
		setTexts();

		// An existing task whose body is empty or not yet viewed is fetched; the spinner runs
		// until callbackMessageContent.
		if (m_eRequestedAction != globals.eRequestedActions.NEW_TASK
			&& (TextUtils.isEmpty(m_currentMessage.message) || !m_currentMessage.tMinSRValues.isViewed()))
		{
			showProgressAnim();

			m_msgActionGetContent = new MsgActionGetContent(m_settings, this);
			m_msgActionGetContent.updateContent(m_currentMessage);
		}
	}

	@Override
	public void onStart()
	{
		super.onStart();
		// Paired with removeActivity in onStop so the app counts as in the foreground while this
		// screen is started.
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
	public void onDestroy()
	{
		Logger.enter();
		// Stops a running fetch; the send and delete actions are stopped only in finishUpActivity.
		if (m_msgActionGetContent != null) m_msgActionGetContent.stopNetworking();
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int _keyCode, KeyEvent _event)
	{
		Logger.enter();

		boolean fHandled = true;

		// Back goes through the back button so the abandon-changes dialog applies; Menu and Search
		// are consumed without action, and other keys return false.
		if (_keyCode == KeyEvent.KEYCODE_BACK)
			m_bttnBack.performClick();
		else if ((_keyCode != KeyEvent.KEYCODE_MENU) && (_keyCode != KeyEvent.KEYCODE_SEARCH))
			fHandled = false;

		return fHandled;
	}

	/**
	 * Takes the value an editor returns into the task.
	 */
	@Override
	public void onActivityResult(int _requestCode, int _resultCode, Intent _data)
	{
		Logger.enter();

		// Only results of the editors with RESULT_OK and data are taken.
		if (_requestCode != globals.ACTIVITY_MODIFY_TASK_VALUES_VIEW || _resultCode != RESULT_OK || _data == null)
			return;

		// A missing identifier maps to NOT_PRESENT, which falls through to the inner default and
		// returns without marking a change.
		globals.eTaskViewFieldTypes eFieldType = globals.eTaskViewFieldTypes.values()[_data.getIntExtra(
			"INTENT_EXTRA_IDENTIFIER", globals.eTaskViewFieldTypes.NOT_PRESENT.ordinal())];
		// Null for editors that return numbers only; read only in the cases whose editors send
		// strings.
		String[] straValues = _data.getStringArrayExtra("INTENT_EXTRA_NAME_STRING_VALUES");

		switch (eFieldType)
		{
		case TO:
			m_currentMessage.to = straValues[0];
			break;
		case SUBJECT:
			m_currentMessage.subject = straValues[0];
			break;
		case BODY:
			m_currentMessage.message = straValues[0];
			break;
		case STATUS:
			// Status and priority come back as a single int, not as an array.
			m_currentMessage.taskRec.status = (byte) _data.getIntExtra("INTENT_EXTRA_NAME_INTEGER_VALUES", 0);
			break;
		case PRIORITY:
			m_currentMessage.setPriority(_data.getIntExtra("INTENT_EXTRA_NAME_INTEGER_VALUES", 0));
			break;
		default:
			// Fields whose editors return an int array.
			int[] naValues = _data.getIntArrayExtra("INTENT_EXTRA_NAME_INTEGER_VALUES");

			switch (eFieldType)
			{
			case DEADLINE_START:
				// The start goes to the server as FROM_DATE, which MsgActionPutMsg takes from archiveProtocolPrinter
				m_currentMessage.stopTime = naValues[0];
				m_currentMessage.archiveProtocolPrinter = naValues[1];
				break;
			case PERCENT_COMPLETED:
				// TaskRec caps at 100; a larger value must not overflow the byte first
				m_currentMessage.taskRec.percentComplete = (byte) Math.min(naValues[0], 100);
				break;
			case REMINDER:
				m_currentMessage.taskReminderTime = naValues[0];
				break;
			case DONEDATE:
				m_currentMessage.taskDateCompleted = naValues[0];
				break;
			case TOTALWORK_ACTUALWORK_COMPANIES_RESOURCES:
				// Both work values are in minutes, as getWorkText expects.
				m_currentMessage.taskTotalWork = naValues[0];
				m_currentMessage.taskActualWork = naValues[1];
				m_currentMessage.taskCompanies = straValues[0];
				m_currentMessage.taskResouces = straValues[1];
				break;
			default:
				// Unknown field types end here without marking a change.
				return;
			}
		}

		// Any accepted edit shows Save, which an existing task otherwise keeps hidden.
		m_fHasBeenModified = true;
		m_bttnSave.setVisibility(View.VISIBLE);
		setTexts();
	}

	private void setStaticTexts()
	{
		Logger.enter();

		// Title index 1 for a task request, 0 otherwise.
		setViewText(R.id.tvViewTitle, David.getLangParser().getTextArray("TASK_TITLE")[m_currentMessage.taskRec.isRequest() ? 1 : 0]);
		setViewText(R.id.tvTaskViewFromStatic, m_straDetailLabel[3]);
		setViewText(R.id.tvTaskViewToStatic, m_straHints[0]);
		setViewText(R.id.tvTaskViewSubjectStatic, m_straTaskLabel[0]);
		setViewText(R.id.tvTaskViewDeadlineStatic, m_straTaskLabel[1]);
		setViewText(R.id.tvTaskViewStartStatic, m_straTaskLabel[2]);
		setViewText(R.id.tvTaskViewStatusStatic, m_straTaskLabel[3]);
		setViewText(R.id.tvTaskViewPriorityStatic, m_straTaskLabel[4]);
		setViewText(R.id.tvTaskViewDoneStatic, m_straTaskLabel[5]);
		setViewText(R.id.tvTaskViewReminderStatic, m_straTaskLabel[6]);
		setViewText(R.id.tvTaskViewDoneDateStatic, m_straDetailLabel[0]);
		setViewText(R.id.tvTaskViewTotalWorkStatic, m_straDetailLabel[1]);
		setViewText(R.id.tvTaskViewActualWorkStatic, m_straDetailLabel[2]);
		setViewText(R.id.tvTaskViewCompaniesStatic, m_straDetailLabel2[1]);
		setViewText(R.id.tvTaskViewResourcesStatic, m_straDetailLabel2[2]);
	}

	/**
	 * Writes the values of the task into the rows.
	 */
	private void setTexts()
	{
		Logger.enter();

		setViewText(R.id.tvTaskViewFrom, StaticMethods.getShowName(m_currentMessage.showNameFrom, m_currentMessage.from));
		setViewText(R.id.tvTaskViewTo, m_currentMessage.to);
		setViewText(R.id.tvTaskViewSubject, m_currentMessage.subject);
		// Deadline and start are shown as dates only, the reminder with its time.
		setViewText(R.id.tvTaskViewDeadline, getDateText(m_currentMessage.stopTime, true));
		setViewText(R.id.tvTaskViewStart, getDateText(m_currentMessage.archiveProtocolPrinter, true));
		setViewText(R.id.tvTaskViewStatus, m_currentMessage.taskRec.getStatusString(David.getLangParser()));
		// The priority indexes the label array directly, so it must lie within its range.
		setViewText(R.id.tvTaskViewPriority, m_straPrio[m_currentMessage.getPriority()]);
		setViewText(R.id.tvTaskViewDone, m_currentMessage.taskRec.percentComplete + " %");
		setViewText(R.id.tvTaskViewReminder, getDateText(m_currentMessage.taskReminderTime, false));
		setViewText(R.id.tvTaskViewDoneDate, getDateText(m_currentMessage.taskDateCompleted, true));
		setViewText(R.id.tvTaskViewTotalWork, getWorkText(m_currentMessage.taskTotalWork));
		setViewText(R.id.tvTaskViewActualWork, getWorkText(m_currentMessage.taskActualWork));
		setViewText(R.id.fftvTaskViewCompanies, m_currentMessage.taskCompanies);
		setViewText(R.id.fftvTaskViewResources, m_currentMessage.taskResouces);
		setViewText(R.id.tvTaskViewBody, m_currentMessage.message);
	}

	private void setViewText(int _nViewId, String _strText)
	{
		((TextView) findViewById(_nViewId)).setText(_strText);
	}

	/**
	 * A server time of 0 means "no date".
	 */
	private String getDateText(long _lServerTime, boolean _fDateOnly)
	{
		// Negative values are treated like 0 and show the missing-date text.
		if (_lServerTime <= 0)
			return m_straTime[2];

		return StaticMethods.getDateTimeString(StaticMethods.convertServerTimeToUTC(_lServerTime), _fDateOnly);
	}

	/**
	 * The work is stored in minutes and shown in hours.
	 */
	private String getWorkText(int _nMinutes)
	{
		// Integer division truncates: 90 minutes show "1" with the singular label, 150 show "2",
		// 59 show "0" with the plural.
		int nHours = _nMinutes / 60;

		return nHours + " " + m_straTime[nHours == 1 ? 0 : 1];
	}

	private void setButtons()
	{
		Logger.enter();

		m_bttnBack.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View _v)
			{
				// Unsaved edits open the abandon dialog first; its confirmation finishes with
				// RESULT_CANCELED.
				if (m_fHasBeenModified)
				{
					StaticMethodsLocal.showAbandonDataDialog(TaskView.this, m_handler, new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface _dialog, int _nWhich)
						{
							finishUpActivity(RESULT_CANCELED);
						}
					});
				}
				else
					finishUpActivity(RESULT_CANCELED);
			}
		});

		StaticMethodsLocal.setLeftRightButtonPadding(m_bttnSave);
		m_bttnSave.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.bttn_icon_save, 0);

		// New tasks are always sent; existing ones only after a change
		if (m_eRequestedAction == globals.eRequestedActions.NEW_TASK)
			m_bttnSave.setVisibility(View.VISIBLE);

		m_bttnSave.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View _v)
			{
				sendTask();
			}
		});

		// New tasks end here, with no delete, accept or decline buttons.
		if (m_eRequestedAction == globals.eRequestedActions.NEW_TASK)
			return;

		// The listener gets this activity as callback and reports through callbackDeleteEntry.
		m_deleteButtonOnClickListnerClass = new DeleteButtonOnClickListnerClass(m_handler, this, this, m_settings,
			m_currentMessage, m_strFromPath);
		m_bttnDelete.setOnClickListener(m_deleteButtonOnClickListnerClass);
		m_bttnDelete.setVisibility(View.VISIBLE);

		// A task request is answered with accept or decline
		if (m_currentMessage.taskRec.isRequest() && m_currentMessage.taskRec.accepted == 0
			&& m_currentMessage.taskRec.declined == 0)
		{
			findViewById(R.id.llTaskViewButtons).setVisibility(View.VISIBLE);

			m_bttnAccept.setText(m_settings.isEnglish() ? "Accept" : "Annehmen");
			m_bttnDecline.setText(m_settings.isEnglish() ? "Decline" : "Ablehnen");

			View.OnClickListener oclAnswer = new View.OnClickListener()
			{
				public void onClick(View _v)
				{
					// One listener serves both buttons; the clicked view sets accepted 1 and
					// declined 0, or the reverse, before sending.
					m_currentMessage.taskRec.accepted = (byte) (_v == m_bttnAccept ? 1 : 0);
					m_currentMessage.taskRec.declined = (byte) (_v == m_bttnAccept ? 0 : 1);
					sendTask();
				}
			};

			m_bttnAccept.setOnClickListener(oclAnswer);
			m_bttnDecline.setOnClickListener(oclAnswer);
		}
	}

	/**
	 * Every row opens the editor of its field; the recipient can only be set on a new task.
	 */
	private void setRows()
	{
		Logger.enter();

		RowOnClickListenerClass rowOnClickListener = new RowOnClickListenerClass();

		// The loop index equals the field ordinal, so ROW_IDS must follow the enum order; on an
		// existing task the TO row gets no tag or listener.
		for (int i = 0; i < ROW_IDS.length; i++)
		{
			if (i == globals.eTaskViewFieldTypes.TO.ordinal() && m_eRequestedAction != globals.eRequestedActions.NEW_TASK)
				continue;

			View vRow = findViewById(ROW_IDS[i]);
			// The tag tells the shared listener which field the row edits.
			vRow.setTag(globals.eTaskViewFieldTypes.values()[i]);
			vRow.setOnClickListener(rowOnClickListener);
		}

		if (m_eRequestedAction == globals.eRequestedActions.NEW_TASK)
		{
			// A new task has no sender yet, so the From label and value are hidden.
			findViewById(R.id.tvTaskViewFromStatic).setVisibility(View.GONE);
			findViewById(R.id.tvTaskViewFrom).setVisibility(View.GONE);
		}
	}

	private class RowOnClickListenerClass implements View.OnClickListener
	{
		public void onClick(View _v)
		{
			Logger.enter();

			StaticMethods.disableEnableButton(_v);

			globals.eTaskViewFieldTypes eFieldType = (globals.eTaskViewFieldTypes) _v.getTag();
			Intent intent = new Intent();
			// ChangeTextView stays the editor for TO, SUBJECT and BODY.
			Class<?> editorClass = ChangeTextView.class;

			intent.putExtra("INTENT_EXTRA_IDENTIFIER", eFieldType.ordinal());
			intent.putExtra("INTENT_EXTRA_NAME_TITLE", m_straTitleLabel[eFieldType.ordinal()]);

			switch (eFieldType)
			{
			case TO:
				intent.putExtra("INTENT_EXTRA_WITH_EMAIL_PICKER", true);
				putTextExtras(intent, m_currentMessage.to, m_straHints[0]);
				break;
			case SUBJECT:
				putTextExtras(intent, m_currentMessage.subject, m_straHints[1]);
				break;
			case BODY:
				putTextExtras(intent, m_currentMessage.message, "");
				break;
			case DEADLINE_START:
				intent.putExtra("INTENT_EXTRA_NAME_NAMES", new String[] { m_straTaskLabel[1], m_straTaskLabel[2] });
				// Deadline then start, the order in which onActivityResult reads them back;
				// stopTime is cast down to int.
				intent.putExtra("INTENT_EXTRA_NAME_INTEGER_VALUES", new int[] { (int) m_currentMessage.stopTime,
					m_currentMessage.archiveProtocolPrinter });
				intent.putExtra("INTENT_EXTRA_NAME_DATE_ONLY", true);
				editorClass = ChangeDateTimeView.class;
				break;
			case STATUS:
				intent.putExtra("INTENT_EXTRA_NAME_NAMES", m_straStatus);
				intent.putExtra("INTENT_EXTRA_NAME_INTEGER_VALUES", new int[] { m_currentMessage.taskRec.status });
				editorClass = ChangeCollectionView.class;
				break;
			case PRIORITY:
				intent.putExtra("INTENT_EXTRA_NAME_NAMES", m_straPrio);
				intent.putExtra("INTENT_EXTRA_NAME_INTEGER_VALUES", new int[] { m_currentMessage.getPriority() });
				editorClass = ChangeCollectionView.class;
				break;
			case PERCENT_COMPLETED:
				intent.putExtra("INTENT_EXTRA_NAME_NAMES", new String[] { m_straDetailLabel[4] });
				intent.putExtra("INTENT_EXTRA_NAME_HINTS", new String[] { "" });
				intent.putExtra("INTENT_EXTRA_NAME_INTEGER_VALUES", new int[] { m_currentMessage.taskRec.percentComplete });
				editorClass = ChangeNumberView.class;
				break;
			case REMINDER:
				intent.putExtra("INTENT_EXTRA_NAME_NAMES", new String[] { m_straTaskLabel[6] });
				intent.putExtra("INTENT_EXTRA_NAME_INTEGER_VALUES", new int[] { m_currentMessage.taskReminderTime });
				editorClass = ChangeDateTimeView.class;
				break;
			case DONEDATE:
				intent.putExtra("INTENT_EXTRA_NAME_NAMES", new String[] { m_straDetailLabel[0] });
				intent.putExtra("INTENT_EXTRA_NAME_INTEGER_VALUES", new int[] { m_currentMessage.taskDateCompleted });
				intent.putExtra("INTENT_EXTRA_NAME_DATE_ONLY", true);
				editorClass = ChangeDateTimeView.class;
				break;
			case TOTALWORK_ACTUALWORK_COMPANIES_RESOURCES:
				// Four names for two ints and two strings, in the order onActivityResult reads
				// them back.
				intent.putExtra("INTENT_EXTRA_NAME_NAMES", new String[] { m_straDetailLabel[1], m_straDetailLabel[2],
					m_straDetailLabel2[1], m_straDetailLabel2[2] });
				intent.putExtra("INTENT_EXTRA_NAME_HINTS", new String[] { "", "", "", "" });
				intent.putExtra("INTENT_EXTRA_NAME_INTEGER_VALUES", new int[] { m_currentMessage.taskTotalWork,
					m_currentMessage.taskActualWork });
				intent.putExtra("INTENT_EXTRA_NAME_STRING_VALUES", new String[] { m_currentMessage.taskCompanies,
					m_currentMessage.taskResouces });
				editorClass = ChangeActualWorkView.class;
				break;
			default:
				// Other field types start no editor.
				return;
			}

			intent.setClassName(getApplicationContext(), editorClass.getName());
			// All editors share one request code; the field comes back in INTENT_EXTRA_IDENTIFIER.
			startActivityForResult(intent, globals.ACTIVITY_MODIFY_TASK_VALUES_VIEW);
		}
	}

	/**
	 * Extras of ChangeTextView for one value without a name.
	 */
	private void putTextExtras(Intent _intent, String _strValue, String _strHint)
	{
		_intent.putExtra("INTENT_EXTRA_NAME_NAMES", new String[] { "" });
		_intent.putExtra("INTENT_EXTRA_NAME_HINTS", new String[] { _strHint });
		_intent.putExtra("INTENT_EXTRA_NAME_STRING_VALUES", new String[] { _strValue });
	}

	private void sendTask()
	{
		Logger.enter();

		// Buttons stay disabled and the spinner runs until callbackPutMessage.
		disableAllButtons();
		showProgressAnim();

		// Created on first send and reused for any later one.
		if (m_msgActionPutMsg == null)
			m_msgActionPutMsg = new MsgActionPutMsg(m_settings, this);

		m_msgActionPutMsg.sendMessage(m_currentMessage);
	}

	@Override
	public void callbackMessageContent(final String _strContent, String _strFileName, final int _nErrorCode, final int _nHttpResponseCode)
	{
		Logger.enter();
		Logger.d("_nErrorCode: " + David.getNetworkError().getNetworkErrorCodeName(_nErrorCode) + " _nHttpResponseCode: " + _nHttpResponseCode);

		// The callback may come from another thread, so view work is posted to the UI thread.
		m_handler.post(new Runnable()
		{
			public void run()
			{
				dismissProgressAnim();

				// Only the body is replaced; the other rows are left as they are.
				if (_nErrorCode == -2)
				{
					m_currentMessage.message = _strContent;
					setViewText(R.id.tvTaskViewBody, _strContent);
				}
				else if (_nErrorCode == 13)
					Logger.d("Abbruch!");
				else
					handleError(_nErrorCode, _nHttpResponseCode);
			}
		});
	}

	@Override
	public void callbackPutMessage(final int _nErrorCode, final int _nHttpResponseCode)
	{
		Logger.enter();
		Logger.d("_nErrorCode: " + David.getNetworkError().getNetworkErrorCodeName(_nErrorCode) + " _nHttpResponseCode: " + _nHttpResponseCode);

		m_handler.post(new Runnable()
		{
			public void run()
			{
				dismissProgressAnim();
				enableAllButtons();

				if (_nErrorCode == -2)
				{
					// New tasks arrive in the list with the next update
					if (m_eRequestedAction != globals.eRequestedActions.NEW_TASK)
						m_dbOperations.storeMessage(m_currentMessage, m_settings.ID);

					// The return intent carries no extras here.
					finishUpActivity(RESULT_OK);
				}
				else if (_nErrorCode == 13)
					Logger.d("Abbruch!");
				else
					handleError(_nErrorCode, _nHttpResponseCode);
			}
		});
	}

	@Override
	public void callbackDeleteEntry(int _nSRPos, int _nErrorCode, int _nHttpResponseCode)
	{
		Logger.enter();
		Logger.d("_nErrorCode: " + David.getNetworkError().getNetworkErrorCodeName(_nErrorCode) + " _nHttpResponseCode: " + _nHttpResponseCode);

		// Unlike the other callbacks this one is not posted; only re-enabling the buttons goes
		// through the handler.
		if (_nErrorCode == -2)
		{
			// Tells the caller which entry was deleted.
			m_returnDataIntent.putExtra("Action", globals.eRequestedActions.DELETE_MESSAGE.ordinal());
			m_returnDataIntent.putExtra("CurrentMessageSRPos", _nSRPos);

			finishUpActivity(RESULT_OK);
		}
		else if (_nErrorCode == 13)
			Logger.d("Abbruch!");
		else
		{
			enableAllButtonsAsync();
			handleError(_nErrorCode, _nHttpResponseCode);
		}
	}

	@Override
	public boolean getCallbackReadyForDeletion()
	{
		// This screen always lets the delete listener proceed.
		return true;
	}

	private void handleError(int _nErrorCode, int _nHttpResponseCode)
	{
		String[] straError = David.getNetworkError().getNetworkErrorMessage(_nErrorCode, _nHttpResponseCode);

		// Element 0 is the title and 1 the text; errors are non-fatal, so the screen stays open.
		showMessageAndFinishActivity(straError[0], straError[1], false);
	}

	@Override
	public void disableAllButtonsAsync()
	{
		m_handler.post(new Runnable()
		{
			public void run()
			{
				disableAllButtons();
			}
		});
	}

	private void disableAllButtons()
	{
		// All four buttons are toggled, whether shown or hidden.
		m_bttnSave.setEnabled(false);
		m_bttnDelete.setEnabled(false);
		m_bttnAccept.setEnabled(false);
		m_bttnDecline.setEnabled(false);
	}

	private void enableAllButtonsAsync()
	{
		m_handler.post(new Runnable()
		{
			public void run()
			{
				enableAllButtons();
			}
		});
	}

	private void enableAllButtons()
	{
		m_bttnSave.setEnabled(true);
		m_bttnDelete.setEnabled(true);
		m_bttnAccept.setEnabled(true);
		m_bttnDecline.setEnabled(true);
	}

	@Override
	public void showProgressAnim()
	{
		Logger.enter();
		m_ivProgress.setVisibility(View.VISIBLE);
		m_ivProgress.startAnimation(m_rAnim);
	}

	private void dismissProgressAnim()
	{
		Logger.enter();
		m_ivProgress.setVisibility(View.GONE);
		// Clearing the animation stops the rotation once the view is hidden.
		m_ivProgress.setAnimation(null);
	}

	private void finishUpActivity(int _resultCode)
	{
		if (m_msgActionGetContent != null) m_msgActionGetContent.stopNetworking();
		if (m_msgActionPutMsg != null) m_msgActionPutMsg.stopNetworking();
		if (m_deleteButtonOnClickListnerClass != null) m_deleteButtonOnClickListnerClass.stopNetworking();

		// m_returnDataIntent has extras only after a deletion.
		setResult(_resultCode, m_returnDataIntent);
		finish();
	}

	@Override
	public void showMessageAndFinishActivity(String _strDSTitle, String _strDSMessage, boolean _fDSIsFatalError)
	{
		m_strDSTitle = _strDSTitle;
		m_strDSMessage = _strDSMessage;
		m_fDSIsFatalError = _fDSIsFatalError;

		showMessageAndFinishActivity();
	}

	private void showMessageAndFinishActivity()
	{
		Logger.enter();

		// A null or empty title gets the fixed default title.
		if ((m_strDSTitle == null) || (m_strDSTitle.length() <= 0))
			m_strDSTitle = "david\u00ae";

		final Intent intent = new Intent();
		intent.setClassName(getApplicationContext(), MessageDialogActivity.class.getName());
		intent.putExtra("STR_INTENT_EXTRA_MESSAGE", m_strDSMessage);
		intent.putExtra("IntentTitel", m_strDSTitle);
		intent.putExtra("LEFT_ICON_ID", android.R.drawable.ic_dialog_alert);

		// The dialog activity is started from a new thread; a fatal one uses
		// startActivityForResult with request code 2.
		Thread thread = new Thread()
		{
			public void run()
			{
				try
				{
					if (m_fDSIsFatalError)
						startActivityForResult(intent, 2);
					else
						startActivity(intent);
				}
				catch (Exception _e)
				{
					Logger.e("Ausnahme TaskView: ", _e);
				}
			}
		};

		thread.start();

		// Only fatal messages close this screen; others leave it open behind the dialog.
		if (m_fDSIsFatalError)
			finishUpActivity(RESULT_CANCELED);
	}

	/**
	 * Reads the task from the database, by file name or by SRPos.
	 */
	private boolean getMessage()
	{
		Logger.enter();

		Intent intent = getIntent();
		RO<Message> ro_message;

		// A file name extra takes precedence over SRPos.
		if (intent.hasExtra("CurrentMessageFileName"))
			ro_message = m_dbOperations.getMessageFromDb(intent.getStringExtra("CurrentMessageFileName"), m_strFromPath, m_settings.ID);
		else
		{
			// A missing or negative SRPos finishes the screen without any dialog.
			int nSRPos = intent.getIntExtra("CurrentMessageSRPos", -1);

			if (nSRPos < 0)
			{
				Logger.e("Kein SRPos-Value im StartIntent!!!");
				finishUpActivity(RESULT_CANCELED);
				return false;
			}

			ro_message = m_dbOperations.getMessageFromDb(nSRPos, m_strFromPath, m_settings.ID);
		}

		// The lookup counts only when it is ok and holds a message.
		if (ro_message.ok && ro_message.getObject() != null)
		{
			m_currentMessage = ro_message.getObject();
			return true;
		}

		Logger.e("FEHLER # " + ro_message.getCode() + " Meldung: " + ro_message.getMessage());

		if (m_settings.isEnglish())
			m_strDSMessage = "The selected message is not in the database anymore. Please refresh the list of messages.";
		else
			m_strDSMessage = "Die ausgew\u00e4hlte Nachricht ist nicht mehr in der Datenbasis. Bitte aktualisieren Sie die Nachrichtenliste.";

		m_strDSTitle = "david\u00ae";
		// Fatal, so the dialog shows and the screen finishes, and the false return stops onCreate.
		m_fDSIsFatalError = true;
		showMessageAndFinishActivity();

		return false;
	}
}
