/*
 * Shows one address entry and lets the user view, edit, save or delete it. In onCreate the entry
 * is either a blank Address wrapped in a new Message (NEW_ADDRESS) or a message read from the
 * local database by its SR position (EXISTING_ADDRESS), whose address may then be fetched from the
 * server through AddressActionGetAddressEntry. showContent rebuilds all rows from
 * m_currentMessage.address into m_llAddressViewValues and mirrors them in m_alViewExistingRows;
 * setRowBackgroundsAndVisibilities then styles them by their neighbours. In view mode a row tap
 * starts a call, message, browser or map. In edit mode it opens an editor activity, and
 * onActivityResult merges the result back using m_strPrevTagName. Save, delete and fetch report
 * back through the callback methods, several of which hand their UI work to m_handler.
 */
package com.Renrivo.android.david;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Renrivo.android.Helpers.DBOperations;
import com.Renrivo.android.Helpers.FontFitTextView;
import com.Renrivo.android.Helpers.Logger;
import com.Renrivo.android.Helpers.StaticMethods;
import com.Renrivo.android.Helpers.StaticMethodsLocal;
import com.Renrivo.android.MessageDialog.MessageDialogActivity;
import com.Renrivo.android.OnAnythingListners.AttachmentButtonOnClickListnerClass;
import com.Renrivo.android.ReturnObjects.RO;
import com.Renrivo.android.ReturnObjects.ROBoolean;
import com.Renrivo.android.address.Address;
import com.Renrivo.android.address.AddressField;
import com.Renrivo.android.basis.Message;
import com.Renrivo.android.basis.Settings;
import com.Renrivo.android.eingangsbuch.AddressActionGetAddressEntry;
import com.Renrivo.android.eingangsbuch.AddressActionPutAddress;
import com.Renrivo.android.eingangsbuch.MsgActionAttachmentList;
import com.Renrivo.android.eingangsbuch.MsgActionDeleteEntry;
import com.Renrivo.android.interfaces.ICallbackAddressActionGetAddress;
import com.Renrivo.android.interfaces.ICallbackAddressActionPutAddress;
import com.Renrivo.android.interfaces.ICallbackAttachmentButtonOnClick;
import com.Renrivo.android.interfaces.ICallbackMsgActionAttachmentList;
import com.Renrivo.android.interfaces.ICallbackMsgActionDeleteEntry;
import com.google.analytics.tracking.android.EasyTracker;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class AddressView extends Activity implements ICallbackAddressActionGetAddress, ICallbackMsgActionDeleteEntry, ICallbackMsgActionAttachmentList, ICallbackAddressActionPutAddress, ICallbackAttachmentButtonOnClick {

	/* Konstanten */
	private final float MAX_TEXT_SIZE = 19;
	private final float MIN_TEXT_SIZE = 11;


	/**
	 * Message that carries the address. It is set in onCreate, either created fresh or loaded by
	 * getMessage, and nearly every method reads it.
	 */
	private Message 					m_currentMessage = null;
	/**
	 * Reference to this activity for the anonymous listeners and dialogs, where `this` would mean
	 * the listener object.
	 */
	private AddressView					m_thisAddressView = null;
	/**
	 * Server download of the address entry, created lazily; finishUpActivity and onDestroy stop
	 * it.
	 */
	private AddressActionGetAddressEntry m_msgActionGetContent = null;
	private MsgActionAttachmentList 		m_msgActionAttachmentList = null;
	private MsgActionDeleteEntry 		m_msgActionDeleteEntry = null;
	/**
	 * Global settings; supplies the account ID for database calls and the language that picks
	 * English or German texts.
	 */
	private Settings					m_settings = null;
	/**
	 * Created during construction, so it is tied to the looper of the thread that builds the
	 * activity; every *Async helper and callbackPutAddress run their view work through it.
	 */
	private Handler						m_handler = new Handler();
	/**
	 * Result extras returned by finishUpActivity. Only a successful delete fills it; all other
	 * exits return it empty.
	 */
	private Intent						m_returnDataIntent = null;
	private ImageView 					m_ivProgress = null; 			    // ImageView fuer Progress-Icon bei Updatedaten
	private RotateAnimation 			m_rAnim = null;				    // Animation fuer Progress-Icon bei Updatedaten

	private TextView 					m_tvViewTitle = null; 			    // TextView fuer Titel
	private Button 						m_bttnBack = null;				    // Back-Button links oben
	private Button 						m_bttnSave = null;				    // Save-Button rechts oben
	private ImageButton 				m_bttnAttachments = null; 		    // Button fuer Attachments
	private ImageButton 				m_bttnDelete = null; 			    // Button zum loeschen der Nachricht
	private ImageButton 				m_bttnEdit = null; 			        // Button zum bearbeiten der Adresse

	/**
	 * Confirm action of the delete dialog. It is created in onCreate after setButtons, but the
	 * delete button only reads it when clicked, so it is set by then.
	 */
	private DialogInterface.OnClickListener m_oclDelete = null; 	    // OnClickListener fuer Loeschaktion

	// Daten fuer die MessageActivity um die Meldungen anzuzeigen
	private boolean						m_fDSIsFatalError = false;	    // Gibt an, ob ein Fehler zum beenden fuehrt
	private String						m_strDSMessage = "";			// Der eigentlich anzuzeigende Text
	private String						m_strDSTitle = "";				// Der Titel der MessageView

	// Flags fuer Daten-Uebertragungen
	private boolean 					m_fDoneCallbackAttachmentList = false;

	private DBOperations				m_dbOperations = null;

	private ImageView					m_ivAddressViewPicture = null;
	private ImageView					m_ivAddressViewEmptyPicture = null;

	private LinearLayout 				m_llAddressViewValues = null;

	private LayoutInflater 				m_layoutInflater = null;

	/**
	 * Gates the four view-mode row actions; each of them does nothing while this is false.
	 */
	boolean 							m_fHandleOnClickEvent = true;

	/**
	 * True while rows open editor activities instead of actions. It also decides how
	 * setRowBackgroundsAndVisibilities styles the rows and whether add rows and spacers show.
	 */
	private boolean 					m_fIsInEditMode = false;
	/**
	 * Holds the same views, in the same order, as m_llAddressViewValues. Row ids mark their kind:
	 * 100 is an add row, 101 is a value row and 102 is a spacer. showContent clears and rebuilds
	 * it.
	 */
	private ArrayList<View> 			m_alViewExistingRows = new ArrayList<View> ();
	/**
	 * One listener instance shared by the name block and every value and add row; each row's tag
	 * tells it what to do.
	 */
	private RowOnClickListenerClass		m_rowOnCLickListenerClass = new RowOnClickListenerClass ();

	/**
	 * Field name of the value row last opened for editing. It stays empty when an add row was
	 * opened. onActivityResult compares it with the returned Name to tell add, rename, clear and
	 * update apart, then resets it to "".
	 */
	private String 						m_strPrevTagName;
	/**
	 * Save action, created lazily. RowOnClickListenerClass ignores taps while it is running.
	 */
	private AddressActionPutAddress		m_addressActionPutAddress = null;
	private RelativeLayout 				m_rlAddressViewNameCompany = null;

	private int 						m_nEmptyRowsCounter = 0;

	/**
	 * Set when any editor returns RESULT_OK and cleared after a successful save. While true, back
	 * and leaving edit mode ask before discarding, and setButtons leaves the save button as it is.
	 */
	private boolean 					m_fHasBeenModified = false;

	/**
	 * Copy of the address as last loaded from local data or the server. It is restored into
	 * m_currentMessage.address when the user discards edits.
	 */
	private Address						m_prevAddress = null;

	private DialogInterface.OnClickListener			m_oclAbandonData = null;

	private DialogInterface.OnClickListener			m_oclAbandonData2 = null;

	/**
	 * Decided once in onCreate from the intent's "Action" ordinal. It selects the new or existing
	 * flow, the visibility of the bottom buttons and whether a saved message is stored locally.
	 */
	private globals.eRequestedActions 	m_eRequestedAction = null;

	/**
	 * Folder path from the start intent. It is passed to the database, the delete action and
	 * new-message screens, and compared with the trash path to choose the delete wording.
	 */
	private String						m_strFromPath = "";

	/**
	 * Ignores taps while a save is running. In edit mode every tap goes to editLayoutOnClick;
	 * otherwise the row's content type picks the action, and types without one are only logged.
	 */
	private class RowOnClickListenerClass implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			Logger.enter();
			if (m_addressActionPutAddress != null && m_addressActionPutAddress.isRunning()) {
				Logger.d("Es wird gerade gespeicher! OnClick wird nicht ausgefuehrt!");
				return;
			}

			// Every view using this listener carries a RowDataHolder tag. createExistingValues
			// swaps in a String tag only briefly and restores it before returning.
			RowDataHolder rowDataHolder = (RowDataHolder) v.getTag();

			if (m_fIsInEditMode) {
				editLayoutOnClick (v);
			} else {
				switch (rowDataHolder.getAddressFieldContentType()) {
				case NUMBER: {
					phoneNumberOnClick (v);
				}
				break;
				case EMAIL: {
					emailOnClick (v);
				}
				break;
				case WEBSITE: {
					webSiteOnClick (v);
				}
				break;
				case ADDRESS: {
					addressOnClick (v);
				}
				break;
				default: {
					Logger.i ("Keine Aktion fuer Typ: " + rowDataHolder.getAddressFieldContentType().name());
				}
				}
			}
		}
	}

	/**
	 * Tag object of each clickable row: the address field name behind it, and the content type
	 * that picks its view action and its editor.
	 */
	private class RowDataHolder {
		private String						m__strAddressFieldType = null;
		private globals.eAddressFieldContentTypes	m__eAddressFieldContentType = globals.eAddressFieldContentTypes.OTHER;

		public RowDataHolder (String _strAddressFieldName, globals.eAddressFieldContentTypes _eAddressFieldContentType) {
			// A null name becomes "", so getAddressFieldType never returns null. editLayoutOnClick
			// copies it into m_strPrevTagName, and onActivityResult calls length() on that value.
			if (_strAddressFieldName == null) {
				m__strAddressFieldType = "";
			} else {
				m__strAddressFieldType = _strAddressFieldName;
			}
			m__eAddressFieldContentType = _eAddressFieldContentType;
		}

		public String getAddressFieldType () {
			return m__strAddressFieldType;
		}

		public globals.eAddressFieldContentTypes getAddressFieldContentType () {
			return m__eAddressFieldContentType;
		}
	}

	@Override
	public void onCreate (Bundle _savedInstanceState) {
		Logger.enter ();

		super.onCreate (_savedInstanceState);

		// Window features are set before setContentView; the platform requires features to be
		// requested before content is added.
		StaticMethodsLocal.setWindowFeatures (this);

		setContentView (R.layout.address_view);

		m_thisAddressView = this;

		// Starts as an empty snapshot, so discarding edits on a new address restores an empty
		// address.
		m_prevAddress = new Address ();

		Intent intentObj = getIntent();
		m_strFromPath = intentObj.getStringExtra ("INTENT_EXTRA_NAME_FROM_PATH");
		m_strPrevTagName = "";
		m_dbOperations = new DBOperations ();

		// The database must be open before getMessage reads the stored message.
		m_dbOperations.openDb ();

		m_settings = StaticMethodsLocal.getGlobalSettings ();

		// The phone and email actions build their intents with this context, so it is filled in
		// here if nothing else has set it.
		if (David.m_theApplicationContext == null) {
			David.m_theApplicationContext = this.getApplicationContext ();
		}

		m_returnDataIntent = new Intent ();

		m_layoutInflater = getLayoutInflater();

		m_llAddressViewValues = (LinearLayout) findViewById (R.id.llAddressViewValues);

		m_bttnSave = (Button) findViewById (R.id.bttnAddressViewSave);
		m_bttnBack = (Button) findViewById (R.id.bttnAddressViewBackOverlay);
		m_bttnDelete = (ImageButton) findViewById (R.id.bttnAddressViewBottomDelete);
		m_bttnEdit = (ImageButton) findViewById (R.id.bttnAddressViewBottomEdit);
		m_bttnAttachments = (ImageButton) findViewById (R.id.bttnAddressViewBottomAttachments);

		m_tvViewTitle = (TextView) findViewById (R.id.tvViewTitle);
		m_tvViewTitle.setText ("Info");

		// The start intent passes the requested action as an enum ordinal and defaults to
		// NEW_ADDRESS. An ordinal outside the enum range would throw here.
		m_eRequestedAction = globals.eRequestedActions.values ()[intentObj.getIntExtra ("Action", globals.eRequestedActions.NEW_ADDRESS.ordinal ())];
		Logger.d("AAACTION : " + m_eRequestedAction.name());

		switch (m_eRequestedAction) {
		case NEW_ADDRESS: {
			// A new address starts in edit mode with an empty Address. The message gets doctype 6
			// and SR position -1 (marked in the code as an address still to be sent), and its rows
			// are shown at once.
			m_fIsInEditMode = true;
			/* Wir legen eine Message an und versehen diese mit der neuen Adresse */
			m_currentMessage = new Message ();
			m_currentMessage.tMinSRValues.setDoctype ((byte) 6);
			/* -1 ist der identifizierer fuer eine zu sendede Adresse */
			m_currentMessage.tMinSRValues.SRPos = -1;
			m_currentMessage.address = new Address ();
			showContent ();
			setButtons ();
			setRowBackgroundsAndVisibilities ();
		}
		break;
		case EXISTING_ADDRESS: {
			// If getMessage fails, the rest of onCreate is skipped. When the database lookup
			// failed, getMessage has already started the fatal message, which finishes the
			// activity.
			if (getMessage() == false) {
				return;
			} else {
				getAttachmentList ();
				setButtons ();
				setRowBackgroundsAndVisibilities ();
			}
		}
		break;
		default: {
			Logger.e ("Ungueltige eRequestedAction: ", m_eRequestedAction.name ());
		}
		}

		m_ivAddressViewPicture = (ImageView) findViewById (R.id.ivAddressViewPicture);
		m_ivAddressViewEmptyPicture = (ImageView) findViewById (R.id.ivAddressViewEmptyPicture);

		// Runs for every path, so each listener is registered again against the now-known
		// m_currentMessage.
		setButtons ();

		// Shows the spinner, creates the delete action on first use, disables the buttons through
		// the handler and starts the delete. The result arrives in callbackDeleteEntry.
		m_oclDelete = new DialogInterface.OnClickListener () {
			public void onClick(DialogInterface dialog, int which) {
				showProgressAnim ();
				if (m_msgActionDeleteEntry == null) {
					m_msgActionDeleteEntry = new MsgActionDeleteEntry (m_thisAddressView);
				}
				disableAllButtonsAsync ();
				m_msgActionDeleteEntry.deleteEntry (m_settings, m_currentMessage, m_strFromPath);
			}
		};

		m_ivProgress = (ImageView) findViewById (R.id.ivAddressViewProgress);
		// The progress bitmap is decoded only to learn its size, which sets the rotation pivot at
		// its centre in pixels.
		InputStream isProgress = getResources ().openRawResource (R.drawable.progress);
		Bitmap bmMainProgress = BitmapFactory.decodeStream (isProgress);
		try {
			isProgress.close ();
		} catch (IOException _e) {
			Logger.e("Ausnahme 029_0003: ", _e);
		}
		m_rAnim = new RotateAnimation (0, 360, bmMainProgress.getWidth () / 2, bmMainProgress.getHeight () / 2);
		m_rAnim.setInterpolator (new LinearInterpolator ());
		// One full turn per 1000 ms; a repeat count of -1 is Animation.INFINITE, so the spinner
		// turns until dismissProgressAnim clears it.
		m_rAnim.setDuration (1000);
		m_rAnim.setStartTime (0);
		m_rAnim.setRepeatCount (-1);
		m_rAnim.setRepeatMode (Animation.RESTART);

		// An address that is already present and marked viewed is shown from local data and saved
		// as the discard snapshot. Otherwise an existing address is fetched from the server, and
		// callbackGetAddressEntry shows it. For a new address the else branch does nothing,
		// because its rows were already built above.
		if (m_currentMessage.address != null && m_currentMessage.tMinSRValues.isViewed ()) {
			m_prevAddress.copyFrom (m_currentMessage.address);
			showContent ();
		} else {
			if (m_eRequestedAction == globals.eRequestedActions.EXISTING_ADDRESS) {
				showProgressAnim ();
				createAddressActionGetContent ();
				// Skips a second request while one is still running.
				if (!m_msgActionGetContent.m_fRunning) {
					m_msgActionGetContent.updateContent (m_currentMessage);
				}
			}
		}
	}

	@Override
	public void onStart () {
		super.onStart ();

		// Paired with removeActivity in onStop; the analytics start and stop calls are paired the
		// same way.
		David.addActivity ();
		EasyTracker.getInstance ().activityStart (this);
	}

	@Override
	public void onStop () {
		super.onStop ();

		David.removeActivity ();
		Logger.e("APPLICATION IN FOREGROUND: " + David.isAppInForeground ());
		EasyTracker.getInstance ().activityStop (this);
	}

	@Override
	public void onDestroy () {
		// Stops the address download if one was created; the save action is stopped only in
		// finishUpActivity.
		Logger.enter ();
		if (m_msgActionGetContent != null) {
			m_msgActionGetContent.stopNetworking ();
		}

		super.onDestroy ();
	}

	@Override
	public boolean onKeyDown (int _keyCode, KeyEvent _event) {
		Logger.enter ();
		// Back goes through the on-screen back button, so the discard check runs. Only menu and
		// search return true; every other key, back included, returns false, and super is never
		// called.
		if (_keyCode == KeyEvent.KEYCODE_BACK) { // BACK-Button am Handy abfangen
			m_bttnBack.performClick ();
		}

		return (_keyCode == KeyEvent.KEYCODE_MENU || _keyCode == KeyEvent.KEYCODE_SEARCH);
	}

	@Override
	public void callbackAttachmentList (int _nErrorCode, int _nHttpResponseCode) {
		Logger.enter ();
		Logger.d("_nErrorCode: " + David.getNetworkError().getNetworkErrorCodeName(_nErrorCode) + " _nHttpResponseCode: " + _nHttpResponseCode);
		if (_nErrorCode == -2) {
			m_handler.post (new Runnable () {
				public void run () {
					m_currentMessage.attachmentList = m_dbOperations.getAttachmentList (m_currentMessage, m_strFromPath, m_settings.ID);
					m_fDoneCallbackAttachmentList = true;
				}
			});
		} else {
			if (_nErrorCode == 13) {
				Logger.d("Abbruch!");
				dismissProgressAnimAsync ();
			} else {
				// HTTP 401 is not shown as an error: the message is treated as having no
				// attachments and the list counts as done.
				if (_nHttpResponseCode == 401) {
					Logger.e("Kein Zugriff auf Attachmentliste!");
					m_currentMessage.attachmentCount = 0;
					m_fDoneCallbackAttachmentList = true;
					dismissProgressAnimAsync ();
				} else {
					// Any other failure shows a non-fatal message, so the activity stays open with
					// its buttons enabled again.
					dismissProgressAnimAsync ();
					String [] strArrErrorParts = David.getNetworkError ().getNetworkErrorMessage (_nErrorCode, _nHttpResponseCode);
					m_strDSTitle = strArrErrorParts[0];
					m_strDSMessage = strArrErrorParts[1];
					m_fDSIsFatalError = false;
					enableAllButtonsAsync ();
					showMessageAndFinishActivity ();
				}
			}
		}
	}

	@Override
	public void callbackDeleteEntry(int _nSRPos, int _nErrorCode, int _nHttpResponseCode) {
		Logger.enter ();
		Logger.d("_nErrorCode: " + David.getNetworkError().getNetworkErrorCodeName(_nErrorCode) + " _nHttpResponseCode: " + _nHttpResponseCode);
		if (_nErrorCode == -2) {
			m_returnDataIntent.putExtra ("Action", globals.eRequestedActions.DELETE_MESSAGE.ordinal ());
			m_returnDataIntent.putExtra ("CurrentMessageSRPos", _nSRPos);
			finishUpActivity (Activity.RESULT_OK);
		} else {
			if (_nErrorCode == 13) {
				Logger.d("Abbruch!");
			} else {
				String [] strArrErrorParts = David.getNetworkError ().getNetworkErrorMessage (_nErrorCode, _nHttpResponseCode);
				m_strDSTitle = strArrErrorParts[0];
				m_strDSMessage = strArrErrorParts[1];
				m_fDSIsFatalError = false;
				enableAllButtonsAsync ();
				showMessageAndFinishActivity ();
			}
		}
	}

	@Override
	public void callbackGetAddressEntry (Address _address, int _nErrorCode, int _nHttpResponseCode) {
		Logger.enter();

		Logger.d ("_nErrorCode: " + David.getNetworkError ().getNetworkErrorCodeName (_nErrorCode) + " _nHttpResponseCode: " + _nHttpResponseCode);
		if (_nErrorCode == -2) {
			m_currentMessage.address = _address;
			getAttachmentList ();			
			showContentAsync ();
			m_prevAddress.copyFrom (_address);
		} else {
			if (_nErrorCode == 13) {
				Logger.d("Abbruch!");
				dismissProgressAnimAsync ();
			} else {
				// Error 20 takes the "address does not exist" path, which is fatal, so the
				// activity closes after the message. Other errors use the generic network text and
				// keep the activity open.
				if (_nErrorCode == 20) {
					dismissProgressAnimAsync ();
					m_strDSTitle = "david" + '\u00AE';
					if (m_settings.language.equalsIgnoreCase ("eng")) {
						m_strDSMessage = "The selected address does not exist. Please refresh the address list.";
					} else {
						m_strDSMessage = "Der Adresseintrag existiert nicht. Bitte aktualisieren Sie die Adressliste.";
					}
					m_fDSIsFatalError = true;
					showMessageAndFinishActivity ();
				} else {
					dismissProgressAnimAsync ();
					String [] strArrErrorParts = David.getNetworkError ().getNetworkErrorMessage (_nErrorCode, _nHttpResponseCode);
					m_strDSTitle = strArrErrorParts[0];
					m_strDSMessage = strArrErrorParts[1];
					m_fDSIsFatalError = false;
					showMessageAndFinishActivity ();
				}
			}
		}
	}

	@Override
	public void callbackPutAddress(final int _nErrorCode, final int _nHttpResponseCode) {
		Logger.enter ();

		m_handler.post (new Runnable () {
			public void run () {
				enableAllButtons ();
				dismissProgressAnim ();
				if (_nErrorCode == -2) {
					// After a successful save the view leaves edit mode and nothing counts as
					// modified. The message subject becomes the DisplayName field, and only an
					// existing address is written back to the local database. The info message is
					// fatal only for a new address, so that screen closes while an existing one
					// stays open.
					m_fIsInEditMode = false;
					m_fHasBeenModified = false;
					setRowBackgroundsAndVisibilities ();
					m_strDSTitle = "david" + '\u00AE';
					m_currentMessage.subject = m_currentMessage.address.getValueFromFieldTypeText ("DisplayName");
					if (m_eRequestedAction != globals.eRequestedActions.NEW_ADDRESS) {
						m_dbOperations.storeMessage (m_currentMessage, m_settings.ID);
					}
					if (m_settings.language.equalsIgnoreCase ("eng")) {
						m_strDSMessage = "The address was successfully saved on the server.";
					} else {
						m_strDSMessage = "Die Adresse wurde erfolgreich auf dem Server gespeichert.";
					}
					if (m_eRequestedAction == globals.eRequestedActions.NEW_ADDRESS) {
						m_fDSIsFatalError = true;
					} else {
						m_fDSIsFatalError = false;
					}
					showMessageAndFinishActivity (android.R.drawable.ic_dialog_info);
				} else {
					if (_nErrorCode == 13) {
						Logger.d("Abbruch!");
					} else {
						// After a failed save the save button is shown again so the user can
						// retry, because the click handler hid it.
						m_bttnSave.setVisibility (View.VISIBLE);
						handleError (_nErrorCode, _nHttpResponseCode);
					}
				}
			}
		});
	}

	/**
	 * getNetworkErrorMessage returns either only a message (one element, shown with the default
	 * title) or a title and a message (two elements). Any other length returns without showing
	 * anything.
	 */
	private void handleError (int _nErrorCode, int _nHttpResponseCode) {
		Logger.enter();

		String [] strArrErrorParts = David.getNetworkError ().getNetworkErrorMessage (_nErrorCode, _nHttpResponseCode);
		Logger.e ("_nErrorCode: " + String.valueOf (_nErrorCode) + " _nHttpResponseCode: " + String.valueOf (_nHttpResponseCode));
		if (strArrErrorParts.length == 1) {
			m_strDSTitle = "david" + '\u00AE';
			m_strDSMessage = strArrErrorParts[0] + "\n";
		} else if (strArrErrorParts.length == 2) {
			m_strDSTitle = strArrErrorParts[0];
			m_strDSMessage = strArrErrorParts[1] + "\n";
		} else {
			return;
		}

		m_fDSIsFatalError = false;
		showMessageAndFinishActivity ();
	}

	/**
	 * The *Async variants post the view change to m_handler instead of touching the buttons
	 * directly.
	 */
	protected void disableAllButtonsAsync () {
		m_handler.post (new Runnable () {
			public void run () {
				disableAllButtons ();
			}
		});
	}

	/**
	 * Only delete, edit and save are disabled; the attachments button stays usable.
	 */
	private void disableAllButtons () {
		Logger.enter();

		m_bttnDelete.setEnabled (false);
		m_bttnEdit.setEnabled (false);
		m_bttnSave.setEnabled (false);
	}

	private void enableAllButtonsAsync () {
		m_handler.post (new Runnable () {
			public void run () {
				enableAllButtons ();
			}
		});
	}

	private void enableAllButtons () {
		Logger.enter();

		m_bttnDelete.setEnabled (true);
		m_bttnEdit.setEnabled (true);
		m_bttnSave.setEnabled (true);
	}

	private void createAddressActionGetContent () {
		Logger.enter();

		if (m_msgActionGetContent == null) {
			m_msgActionGetContent = new AddressActionGetAddressEntry (m_settings, this);
		}
	}

	/**
	 * Zeigt Progressbild bei gerade frisch abgerufenem Inhalt an. Bei Ueberpruefung auf Neuere Daten.
	 */
	private void showProgressAnim () {
		Logger.enter();

		m_ivProgress.setVisibility (View.VISIBLE);
		m_ivProgress.startAnimation (m_rAnim);
	}

	private void dismissProgressAnimAsync () {
		Logger.enter();

		m_handler.post (new Runnable () {
			public void run () {
				dismissProgressAnim ();
			}
		});
	}

	private void dismissProgressAnim () {
		Logger.enter();

		// Needed because showContent ends by calling this, and in the NEW_ADDRESS flow showContent
		// runs before m_ivProgress is looked up.
		if (m_ivProgress != null) {
			m_ivProgress.setVisibility (View.GONE);
			m_ivProgress.setAnimation (null);
		}
	}

	/**
	 * Beendet die Activity, stoppt laufende Netzwerkaktionen und setzt das Ergebnis.
	 */
	private void finishUpActivity (int _resultCode) {
		Logger.enter();

		if (m_msgActionGetContent != null) {
			m_msgActionGetContent.stopNetworking ();
		}

		if (m_addressActionPutAddress != null) {
			m_addressActionPutAddress.stopNetworking ();
		}

		setResult (_resultCode, m_returnDataIntent);

		finish ();
	}

	private void setButtons () {
		Logger.enter();

		StaticMethodsLocal.setLeftRightButtonPadding (m_bttnSave);

		// Once a change exists, the save button keeps the visibility that onActivityResult gave
		// it; otherwise it is set to David.m_nVisibility.
		if (m_fHasBeenModified == false) {
			m_bttnSave.setVisibility (David.m_nVisibility);
		}

		m_bttnSave.setCompoundDrawablesWithIntrinsicBounds (0, 0, R.drawable.bttn_icon_save, 0);
		/* Listener fuer Rechts-oben-Button - speichern */
		m_bttnSave.setOnClickListener (new View.OnClickListener () {
			// Hides the save button and disables the buttons before sending, so the same address
			// cannot be sent twice; callbackPutAddress restores them.
			public void onClick (View _v) {
				Logger.enter ("m_bttnSave.onClick()");
				m_bttnSave.setVisibility (David.m_nVisibility);
				disableAllButtons ();
				showProgressAnim ();
				sendAddress ();
			}
		});

		/* Listener fuer Links-oben-Button - Zurueck */
		m_bttnBack.setOnClickListener(new View.OnClickListener() {
			// With unsaved changes the abandon dialog asks first, and its confirm cancels the
			// activity; without changes the activity is cancelled at once.
			public void onClick(View v) {
				m_oclAbandonData2 = new DialogInterface.OnClickListener () {
					public void onClick(DialogInterface dialog, int which) {
						finishUpActivity (Activity.RESULT_CANCELED);
					}
				};
				Logger.enter ("m_bttnBack.onClick()");
				Logger.d ("BOOL HASMODIFIED: " + Boolean.toString (m_fHasBeenModified));
				if (m_fHasBeenModified) {
					StaticMethodsLocal.showAbandonDataDialog (m_thisAddressView, m_handler, m_oclAbandonData2);
				} else {
					finishUpActivity (Activity.RESULT_CANCELED);
				}
			}
		});

		/* Listener fur den Attchment Button */
		m_bttnAttachments.setOnClickListener (new AttachmentButtonOnClickListnerClass (this, this, m_settings, m_currentMessage));

		/* Unten-Links-Button - Loeschen */
		/* Listener fuer den Loeschen-Button */
		if (isFoundPath()) {
			m_bttnDelete.setImageResource(R.drawable.bttn_icon_delete_disabled);
			m_bttnEdit.setImageResource(R.drawable.bttn_icon_edit_disabled);
		} else {
			m_bttnDelete.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					StaticMethods.disableEnableButton (m_bttnDelete);
					String strMessage;
					// In the trash folder the question asks for a permanent delete, elsewhere for
					// a move to the recycle bin. compareToIgnoreCase returns 0 only for a match
					// that ignores case.
					if (m_strFromPath.compareToIgnoreCase ("system\\trash") == 0) {
						if (m_settings.language.equalsIgnoreCase ("eng")) {
							strMessage = "Would you like to delete this address permanently?";
						} else {
							strMessage = "Möchten Sie diese Adresse endgültig löschen?";
						}
					} else {
						if (m_settings.language.equalsIgnoreCase ("eng")) {
							strMessage = "Would you like to move this address to the recycle bin?";
						} else {
							strMessage = "Möchten Sie diese Adresse in den Papierkorb verschieben?";
						}
					}
					if (m_settings.language.equalsIgnoreCase ("eng")) {
						// Two-button alert whose only non-null listener is m_oclDelete, so the
						// delete starts only through that button.
						StaticMethods.showAlert (m_thisAddressView, m_handler, android.R.drawable.ic_dialog_alert, "Delete address", strMessage, 2, "Yes", "No", null, m_oclDelete, null, null);
					} else {
						StaticMethods.showAlert (m_thisAddressView, m_handler, android.R.drawable.ic_dialog_alert, "Adresse l" + '\u00F6' + "schen", strMessage, 2, "Ja", "Nein", null, m_oclDelete, null, null);
					}
				}
			});

			/* Unten-Rechts-Button - Bearbeiten */
			m_bttnEdit.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Logger.enter ();
					// Leaving edit mode with changes asks first. Its confirm restores the
					// snapshot, hides save and rebuilds the rows. The styling call below runs at
					// once, while edit mode is still on, and showContent styles the rows again
					// after a confirm.
					if (m_fIsInEditMode) {
						if (m_fHasBeenModified) {
							m_oclAbandonData = new DialogInterface.OnClickListener () {
								public void onClick(DialogInterface dialog, int which) {
									m_currentMessage.address.copyFrom (m_prevAddress);
									m_fIsInEditMode = false;
									m_bttnSave.setVisibility (David.m_nVisibility);
									showContent ();
								}
							};
							StaticMethodsLocal.showAbandonDataDialog (m_thisAddressView, m_handler, m_oclAbandonData);
						} else {
							m_fIsInEditMode = false;
						}
					} else {
						m_fIsInEditMode = true;
					}
					setRowBackgroundsAndVisibilities ();
				}
			});
		}
	}

	/**
	 * Wird ausgefuehrt nachdem eine Activity beendet worden ist. In erster linie dazu da um die Rueckgabe-Daten der Bearbeitungs-Activities auszuwerten. 
	 */
	@Override
	public void onActivityResult(int _nRequestCode, int _nResultCode, Intent _intentData) {
		Logger.enter ();
		// Any RESULT_OK marks the address modified and shows save. The request code tells which
		// editor answered: 22 for a single value, 23 for a postal address, 25 for a date and 26
		// for the name and company block, as set in editLayoutOnClick.
		if (_nResultCode == Activity.RESULT_OK) {
			m_bttnSave.setVisibility (View.VISIBLE);
			m_fHasBeenModified = true;

			if (_nRequestCode == 22) {
				String strVal = _intentData.getStringExtra ("INTENT_EXTRA_ADDRESS_VIEW_LAST_VALUE");
				String strName = _intentData.getStringExtra ("Name");
				Logger.d ("ONACTIVRESUL NAME: " + strName);
				Logger.d ("ONACTIVRESUL VAL: " + strVal);
				Logger.d ("ONACTIVE PREV NAME : " + m_strPrevTagName);

				// Four cases by returned Name against m_strPrevTagName. First, an empty value for
				// the same field deletes it. Second, an empty previous name means an add row, so a
				// new standard field (stored Windows-encoded) or fixed field is created. Third, a
				// different name moves the value: for example, editing A and returning B with
				// "123" writes B, then clears A and marks it deleted. Fourth, the same name
				// updates the value and undeletes the field.
				if (strVal.length () == 0 && strName.equals (m_strPrevTagName)) {
					AddressField afTemp = m_currentMessage.address.getAddressField (strName);
					if (afTemp != null) {
						m_currentMessage.address.getAddressField (strName).setDeletedFlag (true);
						m_currentMessage.address.getAddressField (strName).setValue ("");
					}
				} else if (m_strPrevTagName.length () == 0) {
					if (m_currentMessage.address.isSTDField (strName)) {
						m_currentMessage.address.setStdField (strName, StaticMethods.getWindowsEncodedString (strVal), 0);
					} else {
						m_currentMessage.address.setFixedField (strName, strVal);
					}
				} else if (m_strPrevTagName.length () != 0 && !strName.equals (m_strPrevTagName)) {
					Logger.d ("ADDRESS TAG ALT: " + m_strPrevTagName);
					Logger.d ("ADDRESS TAG NEU: " + strName);
					if (strVal.length () > 0) {
						/* Wenn das Feld nicht existiert wird es hinzugefuegt */
						if (m_currentMessage.address.getAddressField (strName) == null) {
							if (m_currentMessage.address.isSTDField (strName)) {
								m_currentMessage.address.setStdField (strName, StaticMethods.getWindowsEncodedString (strVal), 0);
							} else {
								m_currentMessage.address.setFixedField (strName, strVal);
							}
						} else {
							m_currentMessage.address.getAddressField (strName).setValue (strVal);
							m_currentMessage.address.getAddressField (strName).setDeletedFlag (false);
						}
					}
					// In a rename the old field is always cleared and marked deleted, even when
					// the new value is empty and nothing was written.
					m_currentMessage.address.getAddressField (m_strPrevTagName).setDeletedFlag (true);
					m_currentMessage.address.getAddressField (m_strPrevTagName).setValue ("");
				} else if (m_strPrevTagName != null && strName.equals (m_strPrevTagName)) {
					m_currentMessage.address.getAddressField (strName).setValue (strVal);
					m_currentMessage.address.getAddressField (strName).setDeletedFlag (false);
				}
				m_strPrevTagName = "";
			} else if (_nRequestCode == 23) {
				String strName = _intentData.getStringExtra ("Name");
				String [] straVal = _intentData.getStringArrayExtra ("INTENT_EXTRA_ADDRESS_VIEW_LAST_VALUE_ARRAY");
				Logger.d ("ONACTIVRESIL NAME: " + strName);
				Logger.d ("ONACTIVRESUL VAL: " + straVal);

				// Sums the lengths of all returned lines; zero means every line is empty. For
				// example {"", "Main St", "", "", ""} gives 7.
				int nSize = 0;
				for (int i = 0; i < straVal.length; i ++) {
					nSize += straVal[i].length ();
				}

				if (nSize == 0 && strName.equals (m_strPrevTagName)) {
					// Clearing writes five empty lines under the same name.
					m_currentMessage.address.setPostalAddress (strName, new String [] {"", "", "", "", ""});
				} else if (m_strPrevTagName.length () == 0) {
					m_currentMessage.address.setPostalAddress (strName, straVal);
				} else if (m_strPrevTagName.length () != 0 && !strName.equals (m_strPrevTagName)) {
					Logger.d ("ADDRESS TAG ALT: " + m_strPrevTagName);
					Logger.d ("ADDRESS TAG NEU: " + strName);
					if (nSize > 0) {
						if (m_currentMessage.address.getAddressField (strName) == null) {
							m_currentMessage.address.setPostalAddress (strName, straVal);
							m_currentMessage.address.deletePostalAddress (m_strPrevTagName);
						} else {
							m_currentMessage.address.setPostalAddress (strName, straVal);
						}
					}
					m_currentMessage.address.deletePostalAddress (m_strPrevTagName);
				} else if (m_strPrevTagName.length () != 0 && strName.equals (m_strPrevTagName)) {
					m_currentMessage.address.setPostalAddress (strName, straVal);
				}
			} else if (_nRequestCode == 25) {
				String strName = _intentData.getStringExtra ("Name");
				// The returned value is multiplied by 1000 before it is stored, so 86400 becomes
				// 86400000; a missing extra yields -1000.
				long lValue = _intentData.getLongExtra ("INTENT_EXTRA_ADDRESS_VIEW_LAST_VALUE", -1) * 1000;
				Logger.d ("ONACTIVRESIL NAME: " + strName);
				Logger.d ("ONACTIVRESUL VAL: " + lValue);

				//1. Fall das Feldwert auf 0 gesetzt wird.
				if (lValue == 0 && strName.equals (m_strPrevTagName)) {
					AddressField afTemp = m_currentMessage.address.getAddressField (strName);
					if (afTemp != null) {
						afTemp.setDeletedFlag (true);
						afTemp.setValueFromTime (0);
					}

				} else if (m_strPrevTagName.length () == 0) { 				            //2. Fall das Feld vorher den Wert 0 hatte 
					m_currentMessage.address.setStdDateField (strName, lValue);
				} else if (m_strPrevTagName != null && !strName.equals (m_strPrevTagName)) {  //3. Fall es wird von einem Datumsfeld in ein anderes Datumsfeld geaendert
					Logger.d ("ADDRESS TAG ALT: " + m_strPrevTagName);
					Logger.d ("ADDRESS TAG NEU: " + strName);
					if (lValue > 0) {
						m_currentMessage.address.setStdDateField (strName, lValue);
					}
					m_currentMessage.address.getAddressField (m_strPrevTagName).setValueFromTime (0);
					m_currentMessage.address.getAddressField (m_strPrevTagName).setDeletedFlag (true);
				} else if (m_strPrevTagName != null && strName.equals (m_strPrevTagName)) {
					m_currentMessage.address.getAddressField (strName).setValueFromTime (lValue);
					m_currentMessage.address.getAddressField (strName).setDeletedFlag (false);
				}
				// Overwritten right afterwards by the reset to "" that follows all request codes,
				// so the field is never left null for the next edit.
				m_strPrevTagName = null;
			}
			else if (_nRequestCode == 26) {
				// Values and tags are parallel lists matched by index, so the tag list must be at
				// least as long as the value list. Each tag is created or updated, then
				// DisplayName is rebuilt from the new name parts.
				ArrayList<String> stralNewValues = _intentData.getStringArrayListExtra ("INTENT_EXTRA_ADDRESS_VIEW_LAST_VALUE_ARRAY_LIST");
				ArrayList<String> stralTags = _intentData.getStringArrayListExtra ("INTENT_EXTRA_ADDRESS_VIEW_TAGS_ARRAY_LIST");
				Logger.d ("LAAAAAAAAAAAAAEEEEEEEEEEEEEEEENGE " + stralNewValues.size ());
				for (int i = 0; i < stralNewValues.size (); i ++) {
					/* Wenn das Feld nicht existiert wird es hinzugefuegt */
					if (m_currentMessage.address.getAddressField (stralTags.get (i)) == null) {
						if (m_currentMessage.address.isSTDField (stralTags.get (i))) {
							m_currentMessage.address.setStdField (stralTags.get (i), StaticMethods.getWindowsEncodedString (stralNewValues.get (i)), 0);
						} else {
							m_currentMessage.address.setFixedField (stralTags.get (i), stralNewValues.get (i));
						}
					} else {
						m_currentMessage.address.getAddressField (stralTags.get (i)).setValue (stralNewValues.get (i));
						m_currentMessage.address.getAddressField (stralTags.get (i)).setDeletedFlag (false);
					}
				}
				setDisplayName ();
			}

			m_strPrevTagName = "";
		}

		// A result delivered without data skips the reset and the redraw.
		if (_intentData == null) {
			Logger.toImplement ("_intentData == null!!!");
			return;
		}

		m_strPrevTagName = "";

		// The rows are rebuilt from the changed address, so added, renamed and deleted fields
		// appear without any per-row update.
		showContent ();
		setRowBackgroundsAndVisibilities ();
	}

	/**
	 * @return	Wert von m_fDoneCallbackAttachmentList
	 */
	@Override
	public boolean getCallbackAttachmentListStatus() {
		Logger.enter ();

		return m_fDoneCallbackAttachmentList;
	}

	/**
	 * Ruft 'showMessageAndFinishActivity' mit DrawableID 'ALERT' auf
	 */
	@Override
	public void showMessageAndFinishActivity (String _strDSTitle, String _strDSMessage, boolean _fDSIsFatalError) {
		Logger.enter();

		// Stores the texts the attachment button logic supplies and shows them with the alert
		// icon.
		m_strDSTitle = _strDSTitle;
		m_strDSMessage = _strDSMessage;
		m_fDSIsFatalError = _fDSIsFatalError;
		showMessageAndFinishActivity ();
	}

	private void showMessageAndFinishActivity () {
		showMessageAndFinishActivity(android.R.drawable.ic_dialog_alert);
	}

	/**
	 * An empty title falls back to the default. The dialog activity receives message, title and
	 * icon as extras and is started from a separate thread. A fatal message uses request code 2,
	 * and the activity then finishes with RESULT_CANCELED right after the thread is started; a
	 * non-fatal one leaves it open.
	 */
	private void showMessageAndFinishActivity (int _nIconDrawableId) {
		Logger.enter();

		if (m_strDSTitle == null || m_strDSTitle.length () <= 0) {
			m_strDSTitle = "david" + '\u00AE';
		}

		dismissProgressAnimAsync ();

		final Intent intent = new Intent ();
		intent.setClassName (this.getApplicationContext (), MessageDialogActivity.class.getName ());
		intent.putExtra ("STR_INTENT_EXTRA_MESSAGE", m_strDSMessage);
		intent.putExtra ("IntentTitel", m_strDSTitle);
		intent.putExtra ("LEFT_ICON_ID", _nIconDrawableId);

		Thread thread = new Thread () {
			public void run () {
				try {
					if (m_fDSIsFatalError) {
						startActivityForResult (intent, 2);
					} else {
						startActivity (intent);
					}
				} catch (Exception _e) {
					Logger.e("Ausnahme 029_0001: ", _e);
				}
			} // run
		}; // Thread
		thread.start(); // Thread starten

		if (m_fDSIsFatalError) {
			finishUpActivity (Activity.RESULT_CANCELED);
		}
	}

	/**
	 * Null counts as success and returns true. Otherwise the base code picks the text: 141000
	 * takes the first I/O error string of the active language, 102000 the empty-file text,
	 * anything else the unknown-error text. The message is shown as non-fatal and false is
	 * returned.
	 */
	private boolean returnObjectOk (ROBoolean _ro_bool) {
		Logger.enter();

		if (_ro_bool == null) {
			return true;
		} else if (_ro_bool.getBaseCode () == 141000) {
			if (m_settings.language.equalsIgnoreCase ("eng")) {
				m_strDSMessage = MessageStrings_eng.STRA_IO_ERRORS[0];
			} else {
				m_strDSMessage = MessageStrings_ger.STRA_IO_ERRORS[0];
			}
		} else if (_ro_bool.getBaseCode () == 102000) {
			if (m_settings.language.equalsIgnoreCase ("eng")) {
				m_strDSMessage = "The requested file was empty.";
			} else {
				m_strDSMessage = "Die angeforderte Datei war leer.";
			}
		} else {
			if (m_settings.language.equalsIgnoreCase ("eng")) {
				m_strDSMessage = "An unknown error occured!";
			} else {
				m_strDSMessage = "Es ist ein unbekannter Fehler aufgetreten!";
			}
		}

		m_strDSTitle = "david" + '\u00AE';
		m_fDSIsFatalError = false;

		showMessageAndFinishActivity ();

		return false;
	}

	/**
	 * Builds "Last, First Middle", adding each separator only when its parts exist. For example
	 * Berg, Anna and K give "Berg, Anna K", Anna alone gives "Anna", and K alone gives " K".
	 */
	private void setDisplayName () {
		Logger.enter();

		String vn = m_currentMessage.address.getValueFromFieldTypeText ("FirstName");
		String nn = m_currentMessage.address.getValueFromFieldTypeText ("LastName");
		String mn = m_currentMessage.address.getValueFromFieldTypeText ("MiddleInitial");
		String strDisplayName = "";
		strDisplayName += nn.length () > 0 ? nn : "";
		strDisplayName += (nn.length () > 0 && vn.length () > 0) ? ", " : "";
		strDisplayName += vn.length () > 0 ? vn : "";
		strDisplayName += mn.length () > 0 ? " " : "";
		strDisplayName += mn.length () > 0 ? mn : "";

		m_currentMessage.address.setFixedField ("DisplayName", strDisplayName);
	}

	/**
	 * Starts the upload of the whole message for the requested action; the outcome arrives in
	 * callbackPutAddress.
	 */
	private void sendAddress () {
		createAddressActionPutAddress ();
		m_addressActionPutAddress.sendAddress (m_currentMessage, m_eRequestedAction);
	}

	private void createAddressActionPutAddress () {
		Logger.enter();

		if (m_addressActionPutAddress == null) {
			m_addressActionPutAddress = new AddressActionPutAddress (m_settings, this);
		}
	}

	/**
	 * Wird auf die addressOnCLicklistener gemappt falls die Adresseninformation der PostAdresse enthaelt. (Zeigt Standort auf einer Karte)
	 * 
	 * @param _v
	 */
	private void addressOnClick (View _v) {
		Logger.enter();
		if (m_fHandleOnClickEvent) {
			try {
				TextView tvValue = (TextView) _v.findViewById (R.id.tvAddressRowValue);
				String strValues = tvValue.getText ().toString ();
				String strUri;
				// A geo URI with 0,0 and a query, so the map app searches for the address text.
				// The text is encoded, spaces aside, so line breaks, # and ? stay in the query.
				strUri = "geo:0,0?q=" + Uri.encode (strValues, " ");
				if (strUri != null && strUri.length () > 0) {
					Uri geoUri = Uri.parse (strUri);
					Intent mapCall = new Intent (android.content.Intent.ACTION_VIEW, geoUri);
					startActivity (mapCall);
				}
			} catch (Exception _e) {
				Logger.e("Ausnahme 029_0002: ", _e);
			}
		}
	}

	/**
	 * Wird auf die phoneNumberOnClick gemappt falls die Adresseninformation der PhoneNumber enthaelt.
	 * 
	 * @param _v
	 */
	private void phoneNumberOnClick (View _v) {
		Logger.enter();
		if (m_fHandleOnClickEvent) {
			TextView tvName = (TextView) _v.findViewById (R.id.tvAddressRowName);
			String strName = tvName.getText ().toString ();
			FontFitTextView fftvValue = (FontFitTextView) _v.findViewById (R.id.fftvAddressRowValue);
			String strValue = fftvValue.getText ().toString ();
			if (strName.toLowerCase ().contains ("sms")) {
				Intent intent = new Intent ();
				intent.setClassName (David.m_theApplicationContext, NewMessageView.class.getName ());
				intent.putExtra ("Action", globals.eRequestedActions.NEW_SMS.ordinal ());
				intent.putExtra ("AddressTo", strValue);
				intent.putExtra ("INTENT_EXTRA_NAME_FROM_PATH", m_strFromPath);
				startActivity (intent);
			} else if (strName.toLowerCase ().contains ("fax")) {
				Intent intent = new Intent ();
				intent.setClassName (David.m_theApplicationContext, NewMessageView.class.getName ());
				intent.putExtra ("Action", globals.eRequestedActions.NEW_FAX.ordinal ());
				intent.putExtra ("AddressTo", strValue);
				intent.putExtra ("INTENT_EXTRA_NAME_FROM_PATH", m_strFromPath);
				startActivity (intent);
			} else {
				Intent intent = new Intent ("android.intent.action.VIEW", Uri.parse ("tel:" + strValue));
				startActivity (intent);
			}
		}
	}

	/**
	 * Wird auf die webSiteOnClick gemappt falls die Adresseninformation der WebSite enthaelt.
	 * 
	 * @param _v
	 */
	private void webSiteOnClick (View _v) {
		Logger.enter();
		if (m_fHandleOnClickEvent) {
			FontFitTextView fftvValue = (FontFitTextView) _v.findViewById (R.id.fftvAddressRowValue);
			String strValue = fftvValue.getText ().toString ();
			if (!strValue.startsWith ("http://") && !strValue.startsWith ("https://")) {
				strValue = "http://" + strValue; 
			}
			Intent intent = new Intent ("android.intent.action.VIEW", Uri.parse (strValue));
			startActivity (intent);
		}
	}

	/**
	 * Wird auf die emailOnClick gemappt falls die Adresseninformation der Email enthaelt. (Startet die NewMessageView)
	 * 
	 * @param _v
	 */
	private void emailOnClick (View _v) {
		Logger.enter();
		if (m_fHandleOnClickEvent) {
			FontFitTextView tvValue = (FontFitTextView) _v.findViewById (R.id.fftvAddressRowValue);
			String strValue = tvValue.getText ().toString ();
			Intent intent = new Intent ();
			intent.setClassName (David.m_theApplicationContext, NewMessageView.class.getName ());
			intent.putExtra ("Action", globals.eRequestedActions.NEW_EMAIL.ordinal ());
			intent.putExtra ("AddressTo", strValue);
			intent.putExtra ("INTENT_EXTRA_NAME_FROM_PATH", m_strFromPath);
			startActivity (intent);
		}
	}

	/**
	 * The start intent must carry a CurrentMessageSRPos of 0 or more; without it the method only
	 * logs and returns false. A failed database lookup instead shows a fatal message that closes
	 * the activity.
	 */
	private boolean getMessage () {
		Logger.enter();

		boolean fReturn = false;

		Intent intentTemp = getIntent ();
		if (intentTemp != null) {
			int nSRPos = intentTemp.getIntExtra ("CurrentMessageSRPos", -1);
			if (nSRPos < 0) {
				Logger.e ("Kein SRPos-Value im StartIntent!!!");
			} else {
				RO<Message> ro_message = m_dbOperations.getMessageFromDb (nSRPos, m_strFromPath, m_settings.ID);
				if (ro_message.ok && ro_message.getObject () != null) {
					m_currentMessage = ro_message.getObject ();
					fReturn = true;
				} else {
					m_strDSTitle = "david" + '\u00AE';
					Logger.e ("FEHLER # " + ro_message.getCode () + " Meldung: " + ro_message.getMessage ());
					if (m_settings.language.equalsIgnoreCase ("eng")) {
						m_strDSMessage = "The selected message is not in the database anymore. Please refresh the list of messages.";
					} else {
						m_strDSMessage = "Die ausgew" + '\u00E4' + "hlte Nachricht ist nicht mehr in der Datenbasis. Bitte aktualisieren Sie die Nachrichtenliste.";
					}
					m_fDSIsFatalError = true;
					showMessageAndFinishActivity ();
				}
			}
		} else {
			Logger.e ("Intent war null!!!");
		}
		return fReturn;
	}

	/**
	 * Gives each row a background from its neighbours, so a run of consecutive value rows (id 101)
	 * reads as one group: top, middle, bottom, or full for a single row. The loop stops before the
	 * last element. showContent always ends the list with a spacer, so that spacer is never styled
	 * and nextElement always exists. With an empty list, size - 1 is -1 and nothing runs.
	 */
	private void setRowBackgroundsAndVisibilities () {
		Logger.enter();

		for (int i = 0; i < m_alViewExistingRows.size () - 1; i ++) {
			View prevElement;
			if (i > 0) {
				try {
					prevElement = m_alViewExistingRows.get (i - 1);
				} catch (Exception e) {
					prevElement = null;
				}
			} else {
				prevElement = null;
			}

			View actualElement = m_alViewExistingRows.get (i);
			View nextElement;
			try {
				if (i >= m_alViewExistingRows.size ()) {
					nextElement = null;
				} else {
					nextElement = m_alViewExistingRows.get (i + 1);
				}
			} catch (Exception e) {
				nextElement = null;
			}

			RelativeLayout rlAddressInnerRow = (RelativeLayout) actualElement.findViewById (R.id.llAddressInnerRow);
			RelativeLayout rlAddressRowSinglePx = (RelativeLayout) actualElement.findViewById (R.id.rlAddressRowSinglePx);
			ImageView ivGrayArrow = (ImageView) actualElement.findViewById (R.id.ivGrayArrow);

			if (m_fIsInEditMode) {

				// In edit mode the name and company block looks tappable, with a full background
				// and arrow; in view mode both are removed.
				RelativeLayout rlNameCompany = (RelativeLayout) findViewById (R.id.rlAddressViewNameCompany);
				rlNameCompany.setBackgroundResource (R.drawable.bg_full);
				ImageView ivGrayArrowNameCompany = (ImageView) rlNameCompany.findViewById (R.id.ivGrayArrow);
				ivGrayArrowNameCompany.setVisibility (View.VISIBLE);

				if (actualElement.getId () == 101) {
					if (prevElement != null) {
						if (prevElement.getId () == 101) {
							rlAddressInnerRow.setBackgroundResource (R.drawable.bg_middle);
							rlAddressRowSinglePx.setVisibility (View.VISIBLE);
							ivGrayArrow.setVisibility (View.VISIBLE);
						} else {
							rlAddressInnerRow.setBackgroundResource (R.drawable.bg_top);
							ivGrayArrow.setVisibility (View.VISIBLE);
							rlAddressRowSinglePx.setVisibility (View.GONE);
						}
					} else {
						rlAddressInnerRow.setBackgroundResource (R.drawable.bg_top);
						ivGrayArrow.setVisibility (View.VISIBLE);
						rlAddressRowSinglePx.setVisibility (View.GONE);
					}
				} else if (actualElement.getId () == 100) {
					RowDataHolder rowDataHolder = (RowDataHolder) actualElement.getTag ();
					int nNumberOfItems = countRowsOfType (rowDataHolder.getAddressFieldContentType ());
					int nMaxNumberOfItems = m_currentMessage.address.getMaxNumberOfFieldsForType (rowDataHolder.getAddressFieldContentType ());
					if (nNumberOfItems < nMaxNumberOfItems) {
						if (prevElement != null) {
							if (prevElement.getId () == 101) {
								rlAddressInnerRow.setBackgroundResource (R.drawable.bg_bottom);
								ivGrayArrow.setVisibility (View.VISIBLE);
								rlAddressRowSinglePx.setVisibility (View.VISIBLE);
							} else {
								rlAddressInnerRow.setBackgroundResource (R.drawable.bg_full);
								ivGrayArrow.setVisibility (View.VISIBLE);
								rlAddressRowSinglePx.setVisibility (View.GONE);
							}
						} else {
							rlAddressInnerRow.setBackgroundResource (R.drawable.bg_full);
							ivGrayArrow.setVisibility (View.VISIBLE);
							rlAddressRowSinglePx.setVisibility (View.GONE);
						}
						actualElement.setVisibility (View.VISIBLE);
					} else {
						actualElement.setVisibility (View.GONE);
						RelativeLayout rlPrevAddressInnerRow = (RelativeLayout) prevElement.findViewById (R.id.llAddressInnerRow);
						RelativeLayout rlPrevAddressRowSinglePx = (RelativeLayout) prevElement.findViewById (R.id.rlAddressRowSinglePx);
						if (nNumberOfItems >= 2) {
							rlPrevAddressInnerRow.setBackgroundResource (R.drawable.bg_bottom);
							rlPrevAddressRowSinglePx.setVisibility (View.VISIBLE);
						} else {
							rlPrevAddressInnerRow.setBackgroundResource (R.drawable.bg_full);
							rlPrevAddressRowSinglePx.setVisibility (View.GONE);
						}
					}
				}
			} else {
				RelativeLayout rlNameCompany = (RelativeLayout) findViewById (R.id.rlAddressViewNameCompany);
				rlNameCompany.setBackgroundResource (0);
				ImageView ivGrayArrowNameCompany = (ImageView) rlNameCompany.findViewById (R.id.ivGrayArrow);
				ivGrayArrowNameCompany.setVisibility (View.GONE);
				// In view mode add rows are always hidden and value rows show no arrow.
				if (actualElement.getId () == 100) {
					actualElement.setVisibility (View.GONE);
				} else if (actualElement.getId () == 101) {
					if (prevElement != null) {
						if (prevElement.getId () == 101) {
							if (nextElement.getId () != 101) {
								rlAddressInnerRow.setBackgroundResource (R.drawable.bg_bottom);
								ivGrayArrow.setVisibility (View.GONE);
							} else {
								ivGrayArrow.setVisibility (View.GONE);
								rlAddressInnerRow.setBackgroundResource (R.drawable.bg_middle);
							}
							rlAddressRowSinglePx.setVisibility (View.VISIBLE);
						} else {
							if (nextElement.getId () != 101) {
								rlAddressInnerRow.setBackgroundResource (R.drawable.bg_full);
								ivGrayArrow.setVisibility (View.GONE);
							} else {
								rlAddressInnerRow.setBackgroundResource (R.drawable.bg_top);
								ivGrayArrow.setVisibility (View.GONE);
							}
							rlAddressRowSinglePx.setVisibility (View.GONE);
						}
					} else {
						if (nextElement.getId () != 101) {
							rlAddressInnerRow.setBackgroundResource (R.drawable.bg_full);
							ivGrayArrow.setVisibility (View.GONE);
						} else {
							rlAddressInnerRow.setBackgroundResource (R.drawable.bg_top);
							ivGrayArrow.setVisibility (View.GONE);
						}
						rlAddressRowSinglePx.setVisibility (View.GONE);
					}
				}
			}

			// In view mode the row after an add row, usually a spacer, shows only if the row
			// before the add row is not a spacer. For [spacer, add, spacer] the second spacer
			// hides, so an empty group leaves no double gap. In edit mode every spacer shows.
			if (!m_fIsInEditMode) {
				if (actualElement.getId () == 100) {
					if (prevElement != null && prevElement.getId () != 102) { 
						nextElement.setVisibility (View.VISIBLE);
					} else {
						nextElement.setVisibility (View.GONE);
					}
				}
			} else {
				if (actualElement.getId () == 102) {
					actualElement.setVisibility (View.VISIBLE);
				}
			}

		}
	}

	/**
	 * Counts every tagged row of the type, including its add row, and subtracts one for that add
	 * row. For example two phone rows plus one add row give 2. Spacers have no tag and never
	 * count.
	 */
	private int countRowsOfType (globals.eAddressFieldContentTypes _eAddressFieldContentType) {
		int nIndex = 0;
		for (View currentRow: m_alViewExistingRows) {
			if (currentRow.getTag () != null 
					&& ((RowDataHolder)(currentRow.getTag()) ).getAddressFieldContentType () == _eAddressFieldContentType) {
				nIndex ++;
			} else {
				continue;
			}
		}
		return nIndex - 1;
	}

	/**
	 * Posts showContent to the handler, because it rebuilds views and is called from the fetch
	 * callback.
	 */
	private void showContentAsync () {
		m_handler.post (new Runnable () {
			public void run () {
				showContent();
			}
		});
	}

	/**
	 * Rebuilds every row from the current address in a fixed order: phones, emails, websites,
	 * postal addresses with their add row and a spacer, then IM, dates, others and a closing
	 * spacer. The final spacer is what setRowBackgroundsAndVisibilities relies on. Each non-empty
	 * standard set adds its own spacer.
	 */
	private void showContent () {
		Logger.enter();

		showBottomButtons ();

		m_nEmptyRowsCounter = 0;

		m_llAddressViewValues.removeAllViews ();
		m_alViewExistingRows.clear ();

		// Bisher haben wir eigentlich nur bei einer bestehenden Bilddatei in der Nachricht ein Bild das angezeigt werden kann
		if (m_currentMessage.attachmentCount > 0) {
			Bitmap bmp = m_currentMessage.address.getAddressPicture ();
			if (bmp != null) {
				m_ivAddressViewPicture.setImageBitmap (bmp);
				m_ivAddressViewPicture.setVisibility (View.VISIBLE);
				m_ivAddressViewEmptyPicture.setVisibility (View.INVISIBLE);
			} else {
				m_ivAddressViewPicture.setVisibility (View.GONE);
				m_ivAddressViewEmptyPicture.setVisibility (View.VISIBLE);
			}
		}

		m_rlAddressViewNameCompany = (RelativeLayout) findViewById (R.id.rlAddressViewNameCompany);
		RowDataHolder rowDataHolder = new RowDataHolder (null, globals.eAddressFieldContentTypes.NAME_DETAILS);
		m_rlAddressViewNameCompany.setTag (rowDataHolder);
		m_rlAddressViewNameCompany.setOnClickListener (m_rowOnCLickListenerClass);

		FontFitTextView fftvAddressViewTopName = (FontFitTextView) findViewById (R.id.fftvAddressViewTopName);
		fftvAddressViewTopName.setMaxTextSize (MAX_TEXT_SIZE);
		fftvAddressViewTopName.setMinTextSize (MIN_TEXT_SIZE);
		// Shows "First Last", trimmed, so a missing part leaves no stray space.
		String strName = m_currentMessage.address.getValueFromFieldTypeText ("FirstName");
		if (strName.length () > 0) {
			strName += " ";
		}
		strName += m_currentMessage.address.getValueFromFieldTypeText ("LastName");
		strName = strName.trim ();
		fftvAddressViewTopName.setTextOverride (strName);

		FontFitTextView fftvAddressViewCompany = (FontFitTextView) findViewById (R.id.fftvAddressViewCompany);
		fftvAddressViewCompany.setMaxTextSize (MAX_TEXT_SIZE);
		fftvAddressViewCompany.setMinTextSize (MIN_TEXT_SIZE);
		String strCompany = m_currentMessage.address.getValueFromFieldTypeText ("Company");
		// Line breaks become spaces and one pass of replace collapses pairs of spaces. Three
		// spaces in a row end as two, because replace does not look at its own output.
		strCompany = strCompany.replace ('\r', ' ');
		strCompany = strCompany.replace ('\n', ' ');
		strCompany = strCompany.replace ("  ", " ");
		fftvAddressViewCompany.setTextOverride (strCompany);

		/* Telefonnummern holen */
		addStdSet (m_currentMessage.address.getAllPhoneNumbers (false), globals.eAddressFieldContentTypes.NUMBER);

		/* Emails holen */
		addStdSet (m_currentMessage.address.getAllEmailAddresses (false), globals.eAddressFieldContentTypes.EMAIL);

		/* Webseite holen */
		addStdSet (m_currentMessage.address.getAllWebSites (false), globals.eAddressFieldContentTypes.WEBSITE);

		/* PostAdressen holen */
		ArrayList<String[]> straAllPostAddresses = m_currentMessage.address.getAllPostAddresses ();
		// Wenn Adressen gefunden wurden
		if (straAllPostAddresses.size () > 0) {
			for (int i = 0; i < straAllPostAddresses.size (); i ++) {
				View currentRowView = m_layoutInflater.inflate (R.layout.address_view_list_row_multi_line_values, m_llAddressViewValues, false);
				currentRowView.setId (101);
				TextView tvName = (TextView) currentRowView.findViewById (R.id.tvAddressRowName);
				TextView tvValue = (TextView) currentRowView.findViewById (R.id.tvAddressRowValue);
				
				currentRowView.setOnClickListener (m_rowOnCLickListenerClass);
				
				// Each postal entry is {label, text, field name}; the field name goes into the tag
				// for editing.
				RowDataHolder rowDataHolder2 = new RowDataHolder (straAllPostAddresses.get (i)[2], globals.eAddressFieldContentTypes.ADDRESS);
				currentRowView.setTag (rowDataHolder2);

				/* Labelzeile eins setzen */
				tvName.setText (straAllPostAddresses.get (i)[0]);
				/* Labelzeile zwei setzen */
				tvValue.setText (straAllPostAddresses.get (i)[1]);

				m_alViewExistingRows.add (currentRowView);
				m_llAddressViewValues.addView (currentRowView);
			}
		}

		// The postal group always gets an add row, labelled with entry 3 of
		// ADDRESS_VIEW_ADD_ROW_TITLES and hidden until edit mode shows it.
		View addValueRow = m_layoutInflater.inflate (R.layout.address_view_add_value_row, m_llAddressViewValues, false);
		TextView tvName = (TextView) addValueRow.findViewById (R.id.tvAddressRowName);
		tvName.setText (David.getLangParser().getTextArray ("ADDRESS_VIEW_ADD_ROW_TITLES")[3]);
		addValueRow.setId (100);
		addValueRow.setVisibility (View.GONE);

		RowDataHolder rowDataHolder1 = new RowDataHolder (null, globals.eAddressFieldContentTypes.ADDRESS);
		addValueRow.setTag (rowDataHolder1);

		addValueRow.setOnClickListener (m_rowOnCLickListenerClass);
		m_llAddressViewValues.addView (addValueRow);
		m_alViewExistingRows.add (addValueRow);

		addSpacer ();

		/* IM Adresse Holen */
		addStdSet (m_currentMessage.address.getAllIMAddresses (false), globals.eAddressFieldContentTypes.IM);

		/* Dates holen */
		addStdSet (m_currentMessage.address.getAllDates (false), globals.eAddressFieldContentTypes.DATE);

		/* Sonstige holen */
		addStdSet (m_currentMessage.address.getAllOthers (false), globals.eAddressFieldContentTypes.OTHER);

		addSpacer ();

		setRowBackgroundsAndVisibilities ();

		Logger.d ("CHIIIIIIIIIILDREN AFTER SHOWCONTENT: " + Integer.toString (m_llAddressViewValues.getChildCount ()));

		// Called directly, so showContent must run on the handler's thread. It ends any spinner
		// that was started for loading.
		dismissProgressAnim ();
	}

	/**
	 * Spacers get id 102, no tag and no listener, so countRowsOfType and the click handler skip
	 * them.
	 */
	private void addSpacer () {
		Logger.enter();
		View vSpacer = m_layoutInflater.inflate (R.layout.empty_layout_spacer, m_llAddressViewValues, false);
		vSpacer.setId (102);
		m_llAddressViewValues.addView (vSpacer);
		m_alViewExistingRows.add (vSpacer);
	}

	/**
	 * Entries are {label, value, field name}. Value entries become rows with id 101 and carry
	 * their field name; the others become add rows with id 100 and a null name, hidden until edit
	 * mode. The add row goes into the layout before the list, yet both keep the same order. A
	 * spacer closes every set that had entries.
	 */
	private void addStdSet (ArrayList<String[]> _straValues, globals.eAddressFieldContentTypes _eAddressFieldContentType) {
		Logger.enter();

		if (_straValues.size () > 0) {
			for (int i = 0; i < _straValues.size (); i ++) {
				if (_straValues.get (i)[1] != "") {
					View currentRowView = m_layoutInflater.inflate (R.layout.address_view_list_row, m_llAddressViewValues, false);
					currentRowView.setId (101);
					TextView tvName = (TextView) currentRowView.findViewById (R.id.tvAddressRowName);
					FontFitTextView fftvValue = (FontFitTextView) currentRowView.findViewById (R.id.fftvAddressRowValue);
					fftvValue.setMaxTextSize (MAX_TEXT_SIZE);
					fftvValue.setMinTextSize (MIN_TEXT_SIZE);

					/* Labelzeile eins setzen */
					tvName.setText (_straValues.get (i)[0]);
					/* Labelzeile zwei setzen */
					fftvValue.setTextOverride (_straValues.get (i)[1]);

					RowDataHolder rowDataHolder = new RowDataHolder (_straValues.get (i)[2], _eAddressFieldContentType);
					currentRowView.setTag (rowDataHolder);

					currentRowView.setOnClickListener (m_rowOnCLickListenerClass);
					m_llAddressViewValues.addView (currentRowView);
					m_alViewExistingRows.add (currentRowView);
				} else {
					View addValueRow = m_layoutInflater.inflate (R.layout.address_view_add_value_row, m_llAddressViewValues, false);
					TextView tvName = (TextView) addValueRow.findViewById (R.id.tvAddressRowName);
					tvName.setText (_straValues.get (i)[0]);
					addValueRow.setVisibility (View.GONE);
					addValueRow.setId (100);
					m_llAddressViewValues.addView (addValueRow);

					RowDataHolder rowDataHolder = new RowDataHolder (null, _eAddressFieldContentType);
					addValueRow.setTag (rowDataHolder);

					addValueRow.setOnClickListener (m_rowOnCLickListenerClass);
					m_alViewExistingRows.add (addValueRow);
				}
			}
			addSpacer ();
		}

	}

	private void showBottomButtons () {
		// For a new address all three bottom buttons get David.m_nVisibility. For an existing one,
		// delete and edit are shown, and attachments only when there are any; it is never hidden
		// here.
		if (m_eRequestedAction == globals.eRequestedActions.NEW_ADDRESS) {
			m_bttnAttachments.setVisibility (David.m_nVisibility);
			m_bttnDelete.setVisibility (David.m_nVisibility);
			m_bttnEdit.setVisibility (David.m_nVisibility);
		} else {
			if (m_currentMessage.attachmentCount > 0) {
				m_bttnAttachments.setVisibility (View.VISIBLE);
			}
			m_bttnDelete.setVisibility (View.VISIBLE);
			m_bttnEdit.setVisibility (View.VISIBLE);
		}
	}

	/**
	 * Wird auf die editLayoutOnClick gemappt falls der Bearbeitungsmodus aktiv ist.
	 * 
	 * @param _v
	 */
	private void editLayoutOnClick (View _v){
		Logger.enter();

		RowDataHolder rowDataHolder = (RowDataHolder) _v.getTag ();

		Intent intent = new Intent ();
		intent.putExtra ("adressObj", m_currentMessage.address);
		intent.putExtra ("INTENT_EXTRA_ADDRESS_VIEW_FIELD_NAME", rowDataHolder.getAddressFieldType ());
		intent.putExtra ("eAddressFieldContentType", rowDataHolder.getAddressFieldContentType ().ordinal ());
		intent.putExtra ("Mode", _v.getId ());

		Logger.d ("COOONTENT TYPE " + rowDataHolder.getAddressFieldContentType ());
		if (rowDataHolder.getAddressFieldContentType () == globals.eAddressFieldContentTypes.NAME_DETAILS) {
			intent.setClassName (this.getApplicationContext (), AddressChangeNameCompanyView.class.getName ());
			startActivityForResult (intent, 26);
		} else if (_v.getId () == 100) {
			if (rowDataHolder.getAddressFieldContentType () == globals.eAddressFieldContentTypes.ADDRESS) {
				intent.setClassName (this.getApplicationContext (), AddressChangePostalAddressView.class.getName ());
				intent.putExtra ("INTENT_EXTRA_ADDRESS_VIEW_FIELD_TYPE", rowDataHolder.getAddressFieldContentType ().name ());
				startActivityForResult (intent, 23);
			} else if (rowDataHolder.getAddressFieldContentType () == globals.eAddressFieldContentTypes.DATE) {
				intent.setClassName (this.getApplicationContext (), AddressChangeDateView.class.getName ());
				intent.putExtra ("INTENT_EXTRA_ADDRESS_VIEW_LAST_VALUE", 0);
				intent.putExtra ("INTENT_EXTRA_ADDRESS_VIEW_FIELD_TYPE", rowDataHolder.getAddressFieldContentType ().name ());
				startActivityForResult (intent, 25);
			} else {
				intent.putExtra ("INTENT_EXTRA_ADDRESS_VIEW_FIELD_TYPE", rowDataHolder.getAddressFieldContentType ().name ());
				intent.setClassName (this.getApplicationContext (), AddressChangeOneItemView.class.getName ());
				startActivityForResult (intent, 22);
			}
		} else if (_v.getId () == 101) {
			m_strPrevTagName = rowDataHolder.getAddressFieldType ();
			if (rowDataHolder.getAddressFieldContentType () == globals.eAddressFieldContentTypes.ADDRESS) {
				String [] values = m_currentMessage.address.loadPostalAddress (rowDataHolder.getAddressFieldType ());
				intent.putExtra ("INTENT_EXTRA_ADDRESS_VIEW_LAST_VALUE_ARRAY", values);
				createExistingValues (intent, _v);
				intent.setClassName (this.getApplicationContext (), AddressChangePostalAddressView.class.getName ());
				startActivityForResult (intent, 23);
			} else if (rowDataHolder.getAddressFieldContentType () == globals.eAddressFieldContentTypes.DATE) {
				long lValue = m_currentMessage.address.getAddressField (rowDataHolder.getAddressFieldType ()).getLongValueFromFieldTypeDate();
				createExistingValues (intent, _v);
				intent.putExtra ("INTENT_EXTRA_ADDRESS_VIEW_LAST_VALUE", lValue);
				intent.setClassName (this.getApplicationContext (), AddressChangeDateView.class.getName ());
				startActivityForResult (intent, 25);
			} else {
				FontFitTextView fftvValue = (FontFitTextView) _v.findViewById (R.id.fftvAddressRowValue);
				String strValue = fftvValue.getText ().toString ();
				intent.putExtra ("INTENT_EXTRA_ADDRESS_VIEW_LAST_VALUE", strValue);
				createExistingValues (intent, _v);
				intent.setClassName (this.getApplicationContext (), AddressChangeOneItemView.class.getName ());
				startActivityForResult (intent, 22);
			}
		} else {
			Logger.toImplement("Handler fuer diesen OnClick");
		}
	}

	/**
	 * Sends the field name as "Name" and collects the neighbours of the tapped row within its
	 * group of consecutive value rows. For a tapped Work in [spacer, Home, Work, Mobile, add], it
	 * sends ["Home", "Mobile"], rows above first. Non-date groups send row labels; date groups
	 * send the stored dates, and the array has room for two.
	 */
	private void createExistingValues (Intent _intent, View _v) {
		Logger.enter();
		int lValuesIndex = 0;
		ArrayList<String> stralExistingValues = new ArrayList<String> ();
		long[] laExistingValues = new long [2];
		int nCurrentRowIndex = 0;
		RelativeLayout rlTemp = (RelativeLayout) _v;
		RowDataHolder rowDataHolder = (RowDataHolder) rlTemp.getTag ();
		_intent.putExtra ("Name", rowDataHolder.getAddressFieldType ());
		// The row is tagged with the literal "actualAdd" so its index can be found. The == check
		// matches because both sides are the same interned literal. The original tag is restored
		// right after the search.
		rlTemp.setTag ("actualAdd");
		LinearLayout llParentView = (LinearLayout) (View) rlTemp.getParent ();
		int i;
		for (i = 0; i < llParentView.getChildCount (); i ++) {
			if (llParentView.getChildAt (i).getTag () == "actualAdd") {
				nCurrentRowIndex = i;
				break;
			}
		}
		rlTemp.setTag (rowDataHolder);
		i = 1;
		// ViewGroup.getChildAt returns null past either end, which stops the walk. It also stops
		// at any row that is not a value row, such as an add row or a spacer.
		while (llParentView.getChildAt (nCurrentRowIndex-i) != null && llParentView.getChildAt (nCurrentRowIndex-i).getId () == 101) {
			if (rowDataHolder.getAddressFieldContentType () != globals.eAddressFieldContentTypes.DATE) {
				String strValue = ((TextView) llParentView.getChildAt (nCurrentRowIndex-i).findViewById (R.id.tvAddressRowName)).getText ().toString ();
				stralExistingValues.add (strValue);
				Logger.d (strValue);
			} else {
				long lValue = m_currentMessage.address.getAddressField (((RowDataHolder) llParentView.getChildAt (nCurrentRowIndex-i).getTag ()).getAddressFieldType ()).getLongValueFromFieldTypeDate();
				laExistingValues[lValuesIndex] = lValue;
				lValuesIndex ++;
				Logger.d (Long.toString (lValue));
			}
			i = i + 1;
		}
		i = 1;
		while (llParentView.getChildAt (nCurrentRowIndex+i) != null && llParentView.getChildAt (nCurrentRowIndex+i).getId () == 101) {
			if (rowDataHolder.getAddressFieldContentType () != globals.eAddressFieldContentTypes.DATE) {
				String strValue = ((TextView) llParentView.getChildAt (nCurrentRowIndex+i).findViewById (R.id.tvAddressRowName)).getText ().toString ();
				stralExistingValues.add (strValue);
				Logger.d(strValue);
			} else {
				long lValue = m_currentMessage.address.getAddressField (((RowDataHolder) llParentView.getChildAt (nCurrentRowIndex+i).getTag ()).getAddressFieldType ()).getLongValueFromFieldTypeDate();
				laExistingValues[lValuesIndex] = lValue;
				lValuesIndex ++;
				Logger.d (Long.toString (lValue));
			}
			i = i + 1;
		}
		if (rowDataHolder.getAddressFieldContentType () != globals.eAddressFieldContentTypes.DATE) {
			_intent.putExtra ("INTENT_EXTRA_ADDRESS_VIEW_LAST_VALUE_ARRAY_LIST", stralExistingValues);
		} else {
			_intent.putExtra ("INTENT_EXTRA_ADDRESS_VIEW_LAST_VALUE_ARRAY", laExistingValues);
		}
	}

	/**
	 * Nothing happens without attachments. A stored list whose length matches the count is reused
	 * without networking. Otherwise the list action is created once and started unless it is
	 * already running, and callbackAttachmentList sets the done flag later.
	 */
	private void getAttachmentList () {
		Logger.enter();

		if (m_currentMessage.attachmentCount > 0) {
			if (m_currentMessage.attachmentList != null && (m_currentMessage.attachmentCount == m_currentMessage.attachmentList.length)) {
				m_fDoneCallbackAttachmentList = true;
			} else {
				if (m_msgActionAttachmentList == null) {
					m_msgActionAttachmentList = new MsgActionAttachmentList (m_settings, this);
				}
				if (!m_msgActionAttachmentList.m_fRunning) {
					m_msgActionAttachmentList.getAttachmentList (m_currentMessage);
				}
			}
		}
	}

	/**
	 * True only when the message's own fromPath equals the found-folder path ignoring case; a null
	 * message or path gives false.
	 */
	private boolean isFoundPath () {
		return m_currentMessage != null && m_currentMessage.fromPath != null ? TextUtils.equals (m_currentMessage.fromPath.toLowerCase (), "system\\found") : false;
	}
}
