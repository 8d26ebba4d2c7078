/*
 * Edits one stored server account: onCreate loads a Settings object for the intent extra
 * "SettingsId" (-3 when absent), fills the login, options and four sub-panel views from it, and
 * takes a snapshot of every field as one pipe-joined string. Two ViewFlippers, one for content and
 * one for the title, always move together, and m_eShownScreen tracks the current level so cancel
 * and back step out one level at a time. Each edit calls changeButton, which compares the snapshot
 * with the current fields to pick the center button. Save goes through collectData, saveSettings
 * and handlePush. "Use settings now" first verifies the server with FullVersionChecker and saves
 * only in its callback.
 */
package com.Renrivo.android.david;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.Renrivo.android.C2DMLibrary.C2DMBaseReceiver;
import com.Renrivo.android.C2DMLibrary.C2DMessaging;
import com.Renrivo.android.Helpers.AddressAccounts.AddressAccountsManager;
import com.Renrivo.android.Helpers.AddressAccounts.RemoveAdressAccountTask;
import com.Renrivo.android.Helpers.ContactManagerSuggestionList;
import com.Renrivo.android.Helpers.DBOperations;
import com.Renrivo.android.Helpers.InternetConnector;
import com.Renrivo.android.Helpers.Logger;
import com.Renrivo.android.Helpers.Preferences;
import com.Renrivo.android.Helpers.StartEndTime;
import com.Renrivo.android.Helpers.StaticMethods;
import com.Renrivo.android.Helpers.StaticMethodsLocal;
import com.Renrivo.android.OnAnythingListners.MissingAccountDataDialogOKL;
import com.Renrivo.android.ReturnObjects.ROError;
import com.Renrivo.android.basis.Settings;
import com.Renrivo.android.eingangsbuch.APNSRemoveDeviceToken;
import com.Renrivo.android.eingangsbuch.FullVersionChecker;
import com.Renrivo.android.interfaces.ICallbackFullVersionChecker;
import com.Renrivo.android.interfaces.ICallbackRemoveDeviceToken;
import com.Renrivo.android.interfaces.IShowMessageAndFinish;
import com.google.analytics.tracking.android.EasyTracker;

/**
 * Receives results from the objects it hands itself to: APNSRemoveDeviceToken reports through
 * callbackRemoveDeviceToken and FullVersionChecker through callbackCheckServerVersionResult. Both
 * callbacks move their view work onto the UI thread through m_handler or runOnUiThread, so they
 * may be invoked from any thread. StaticMethodsLocal.showMessageAndFinishActivity is also given
 * this instance as its IShowMessageAndFinish.
 */
public class EditAccountDataView
	extends Activity
	implements ICallbackRemoveDeviceToken, IShowMessageAndFinish, ICallbackFullVersionChecker
{
	// Sender-ID für die C2DM-Registrierung
	private static final String C2DM_SENDER_ID = "YOUR_C2DM_SENDER_ID";

	private Button m_bttnPrefSave = null;
	private Button m_bttnPrefCancel = null;

	private EditText m_etPrefServerName = null;
	private EditText m_etPrefLoginName = null;
	private EditText m_etPrefPw = null;
	private EditText m_etPrefAccountAlias = null;
	private EditText m_etPrefOptionalUserName = null;
	private EditText m_etPrefOptionalPort = null;

	private TextView m_tvPrefPassword = null;
	private TextView m_tvPrefAccountAlias = null;
	private TextView m_tvPrefOptionalUserName = null;

	/**
	 * Dialog button listeners, all created in onCreate and passed to StaticMethods.showAlert
	 * later. m_oclRemoveAccount refers to m_oclRemoveAddressAccount and
	 * m_oclDontRemoveAddressAccount, which are assigned after it. This works because those fields
	 * are read only when its onClick runs, not when it is built.
	 */
	private DialogInterface.OnClickListener m_oclQuit = null;
	private DialogInterface.OnClickListener m_oclRemoveAccount = null;
	private DialogInterface.OnClickListener m_oclRemoveDeviceToken = null;
	private DialogInterface.OnClickListener m_oclRemoveAddressAccount = null;
	private DialogInterface.OnClickListener m_oclDontRemoveAddressAccount = null;
	private DialogInterface.OnClickListener m_oclAbandonData = null;
	private DialogInterface.OnClickListener m_oclTryToRegisterAgain = null;
	
	private TextView m_tvViewTitleMain = null;
	private TextView m_tvViewTitleOptions = null;
	
	private Menu m_menu = null;

	private Settings m_settings = null;

	private Handler m_handler = new Handler();

	/**
	 * Baseline for change detection, filled once from getAllCurrentSettings at the very end of
	 * onCreate. Until then it holds the empty string, so haveAnySettingsChanged would report a
	 * change for any form state.
	 */
	private String m_strAllOriginalSettings = "";
	private CheckBox m_cbPrefSsl = null;
	/**
	 * Written only by the SSL checkbox listener. When SSL is switched on it holds the ":port"
	 * suffix cut from the server name ("host:8080" gives ":8080"); otherwise it is empty.
	 */
	private String m_strOldPort = "";

	private boolean m_bDontSaveAgain = false;

	private RelativeLayout m_rlPrefEnableAddressSync = null;
	private CheckBox m_cbPrefEnableAddressSync = null;
	private TextView m_tvPrefEnableAddressSync = null;

	private Preferences m_preferences = null;

	/**
	 * Account id from the intent; -3 means the extra was missing. changeButton treats -3
	 * specially: an unchanged form with this id shows no center button instead of the delete
	 * button.
	 */
	private int m_nSettingsId = -1;

	private CheckBox m_cbPrefDefaultAccount = null;
	private TextView m_tvPrefDefaultAccountStatic = null;
	
	private ViewFlipper m_vfOptions = null;
	private ViewFlipper m_vfViewTitle = null;
	
	private TextView m_tvPrefOptions = null;
	
	private Button m_bttnShowOptionsOverlay1 = null;
	private Button m_bttnShowOptionsOverlay2 = null;
	private Button m_bttnActOnAccount = null;
	
	private TextView m_tvViewTitleSubLayout = null;
	
	private Button m_bttnShowInboxPushOverlay1 = null;
	private Button m_bttnShowInboxPushOverlay2 = null;
	
	private ScrollView m_svEditInboxPushSubLayout = null;
	
	private TextView m_tvPrefInboxNotifyStatic = null;
	private TextView m_tvPrefInboxNotifyCheckBox = null;
	
	private Button m_bttnShowInboxNotifyOverlay1 = null;
	private Button m_bttnShowInboxNotifyOverlay2 = null;
	
	private ScrollView m_svEditInboxNotifierSubLayout = null;

	private CheckBox m_cbPrefInboxNotify = null;

	private CheckBox m_cbPrefInboxPlaySound = null;
	private TextView m_tvPrefInboxPlaySound = null;

	private CheckBox m_cbPrefInboxVibrate = null;
	private TextView m_tvPrefInboxVibrate = null;

	private TextView m_tvPrefTickerNotifyStatic = null;
	private TextView m_tvPrefTickerNotifyCheckBox = null;
	private Button m_bttnShowTickerNotifyOverlay1 = null;
	private Button m_bttnShowTickerNotifyOverlay2 = null;
	private ScrollView m_svEditTickerNotifierSubLayout = null;
	private CheckBox m_cbPrefTickerNotify = null;
	private RelativeLayout m_rlPrefTickerNotifySub = null;
	private RelativeLayout m_rlPrefTickerPlaySound = null;
	private CheckBox m_cbPrefTickerPlaySound = null;
	private TextView m_tvPrefTickerPlaySound = null;
	private RelativeLayout m_rlPrefTickerVibrate = null;
	private CheckBox m_cbPrefTickerVibrate = null;
	private TextView m_tvPrefTickerVibrate = null;
	
	private TextView m_tvPrefSignatureStatic = null;
	private Button m_bttnShowSignatureOverlay1 = null;
	private Button m_bttnShowSignatureOverlay2 = null;
	private RelativeLayout m_rlSignatureSubLayout = null;
	private EditText m_etPrefSignature = null;
	private Button m_bttnRemoveSignature = null;
	
	/**
	 * Push registration state, read once from preferences in onCreate and not re-read anywhere in
	 * this class. showC2DMInfo, tryToRegisterAgain and handlePush all branch on this cached value.
	 */
	private C2DMBaseReceiver.eC2DMRegStati m_eC2DMRegStatus = C2DMBaseReceiver.eC2DMRegStati.FIRST_START;
	/**
	 * Whether the database had any push-using account when the screen opened. handlePush XORs it
	 * with the value read after saving to detect that this save switched overall push use on or
	 * off.
	 */
	private boolean m_fOrigIsAnyAccountUsingPush = true;
	
	/**
	 * These are static, so each onCreate replaces the instances shared by every instance of this
	 * activity. Both fade over 400 ms and are used on the Save and center buttons.
	 */
	private static Animation m_animFadeIn = null;
	private static Animation m_animFadeOut = null;

	private DBOperations m_dbOperations = null;
	
	protected boolean m_fCalledFinish = false;
	
	private CheckBox m_cbPrefTickerShowMessagesInTicker = null;
	private TextView m_tvPrefTickerShowMessagesInTicker = null;
	
	private CheckBox m_cbPrefInboxPushPushDisplaySubject = null; 
	private TextView m_tvPrefInboxPushDisplaySubject = null;
	
	private CheckBox m_cbPrefInboxPushNotifyPrioHigh = null; 
	private TextView m_tvPrefInboxPushNotifyPrioHigh = null;
	
	private CheckBox m_cbPrefInboxPushNotifyPrioNormal = null; 
	private TextView m_tvPrefInboxPushNotifyPrioNormal = null;
	
	private CheckBox m_cbPrefInboxPushNotifyPrioLow = null; 
	private TextView m_tvPrefInboxPushNotifyPrioLow = null;
	
	private CheckBox m_cbPrefInboxPushNotifyReminders = null; 
	private TextView m_tvPrefInboxPushNotifyReminders = null;
	
	private CheckBox m_cbPrefInboxPushNotifyCCMessages = null; 
	private TextView m_tvPrefInboxPushNotifyCCMessages = null;
	
	private CheckBox m_cbPrefInboxPushPlaySoundTimeframe = null; 
	private TextView m_tvPrefInboxPushPlaySoundTimeframe = null;
	/**
	 * Working copy of the sound time frame that the two time pickers edit. It reaches
	 * m_settings.playSoundTimeInterval only in collectData, through the same
	 * getIntValue/fillFromIntValue pair that onCreate uses to fill it.
	 */
	private StartEndTime m_setPlaySoundTimeframe = new StartEndTime();

	/**
	 * Holds the first picker's hour and minute until the second picker completes. Both values are
	 * written into m_setPlaySoundTimeframe together in the second dialog's callback.
	 */
	private int m_nStopHour = 0;
	private int m_nStopMinute = 0;
	/**
	 * Each flag is cleared when its dialog opens and set on the first onTimeSet. A repeated
	 * onTimeSet delivery for the same dialog therefore neither opens a second stop picker nor
	 * rewrites the time frame.
	 */
	private boolean m_fOnStartTimeSetAlreadyCalled = false;
	private boolean m_fOnStopTimeSetAlreadyCalled = false;

	/**
	 * Labels from the language parser. Indices 0 to 5 name the six push checkboxes and index 6
	 * names the sound time frame, so the array needs at least seven entries. m_straContinue[0]
	 * labels the first picker's button and m_straSave[0] labels the Save button.
	 */
	private String[] m_straFieldNames = null;
	private String[] m_straContinue = null;
    
	/**
	 * Created on the first device-token removal and kept afterwards. When the push panel is
	 * reopened during a removal, it checks this object's m_fRunning flag to show the progress bar
	 * again.
	 */
	private APNSRemoveDeviceToken m_APNSRemoveDeviceToken = null;
	private ProgressBar m_pbProgress = null;
	private Button m_bttnRemoveDeviceToken = null;
	private TextView m_tvRemoveDeviceTokenHint = null;
	
	/**
	 * Cleared by handleError just before it shows a message-and-finish dialog. onPause sets it
	 * back to true, so it is true after every pause.
	 */
	private boolean m_fFinishOnPause = true;
	
	/**
	 * The screen levels: LOGIN is the first flipper page and OPTIONS the second. The other four
	 * share the page after OPTIONS, with only one of their sub-layouts visible at a time.
	 */
	private enum eShownScreens { LOGIN, OPTIONS, NOTIFY_INBOX, SIGNATURE, NOTIFY_TICKER, PUSH_INBOX };
	/**
	 * What the center button m_bttnActOnAccount offers: hidden, delete account, or apply and
	 * verify now.
	 */
	private enum eCenterButtonTypes { GONE, REMOVE, USE_SETTINGS };
	/**
	 * setStatusIcon shows a green tick only for OK; NONE and ERROR both hide the icon.
	 */
	private enum eStatusIconTypes { NONE, OK, ERROR };
		
	private eShownScreens m_eShownScreen = eShownScreens.LOGIN;
	/**
	 * Starts as GONE. changeButton compares the newly computed type with this stored one and
	 * touches the button only when they differ.
	 */
	private eCenterButtonTypes m_eCenterButtonType = eCenterButtonTypes.GONE;
	
	/**
	 * Passed to setResult by finishUpActivity. Only a successful server check adds the "UserPw"
	 * and "STR_INTENT_EXTRA_USE_SETTINGS_NOW" extras; otherwise it is returned without extras.
	 */
	private Intent m_returnDataIntent = null;
	
	/**
	 * Null until runVersionCheck creates a new one for each check. finishUpActivity and the Save
	 * button call its stopNetworking so a pending check is told to stop before the screen ends.
	 */
	private FullVersionChecker m_fullVersionChecker = null;
	
	private ImageView m_ivActionIconServerName = null;
	private ImageView m_ivActionIconLogin = null;
	private ImageView m_ivActionIconPassword = null;

	private String[] m_straSave = null;
	    
	/**
	 * The order here matters: all views are looked up and filled before the snapshot in
	 * m_strAllOriginalSettings is taken, and the generic change listeners are attached only after
	 * it. The three checkboxes that get their own listeners earlier (ticker notify, time frame,
	 * SSL) are set before those listeners are attached. Filling the form therefore never calls
	 * changeButton while other views are still null or the snapshot is still empty.
	 */
	@Override
	protected void onCreate (Bundle _savedInstanceState)
	{
	    Logger.enter();
	    super.onCreate (_savedInstanceState);

	    StaticMethodsLocal.setWindowFeatures(this);
	    setContentView (R.layout.edit_account_data_view);

	    m_returnDataIntent = new Intent();

	    Intent intent = this.getIntent();
	    m_nSettingsId = intent.getIntExtra ("SettingsId", -3);

	    m_preferences = new Preferences (David.m_theApplicationContext);

	    m_dbOperations = new DBOperations();
	    // Opened before the isAnyAccountUsingPush query below. It is later used by collectData,
	    // removeDavidAccount, handlePush and the server-check callback.
	    m_dbOperations.openDb();
	    
	    m_eC2DMRegStatus = C2DMessaging.getC2DMStatusFromPrefs (David.m_theApplicationContext);
	    m_fOrigIsAnyAccountUsingPush = m_dbOperations.isAnyAccountUsingPush();
	    
	    // Settings is built from the id, including -3 when the extra was missing; every field
	    // below is filled from this object.
	    m_settings = new Settings (m_nSettingsId);
	    m_settings.importAddr = false;
	    m_setPlaySoundTimeframe.fillFromIntValue (m_settings.playSoundTimeInterval.getIntValue());

	    m_vfOptions = (ViewFlipper) findViewById (R.id.vfOptions);
	    m_vfViewTitle = (ViewFlipper) findViewById (R.id.vfViewTitle);

	    m_ivActionIconServerName = (ImageView) findViewById (R.id.ivActionIconServerName);
	    m_ivActionIconLogin = (ImageView) findViewById (R.id.ivActionIconLogin);
	    m_ivActionIconPassword = (ImageView) findViewById (R.id.ivActionIconPassword);
    	
	    // The three status icons start hidden; only a server check result or handleError changes
	    // them.
	    setStatusIcon (m_ivActionIconServerName, eStatusIconTypes.NONE);
	    setStatusIcon (m_ivActionIconLogin, eStatusIconTypes.NONE);
	    setStatusIcon (m_ivActionIconPassword, eStatusIconTypes.NONE);

	    m_animFadeIn = new AlphaAnimation (0.0f, 1.0f);
	    m_animFadeIn.setDuration (400);
	    m_animFadeOut = new AlphaAnimation (1.0f, 0.0f);
	    m_animFadeOut.setDuration (400);
		
	    m_svEditInboxPushSubLayout = (ScrollView) findViewById (R.id.svEditInboxPushSubLayout);
	    m_svEditInboxNotifierSubLayout = (ScrollView) findViewById (R.id.svEditInboxNotifierSubLayout);
	    m_svEditTickerNotifierSubLayout = (ScrollView) findViewById (R.id.svEditTickerNotifierSubLayout);
	    m_rlSignatureSubLayout = (RelativeLayout) findViewById (R.id.rlSignatureSubLayout);
	    m_etPrefSignature = (EditText) findViewById (R.id.etPrefSignature);
	    m_pbProgress = (ProgressBar) findViewById (R.id.pbProgress);
	    

	    StaticMethods.setOverScrollMode (m_svEditInboxPushSubLayout);
	    StaticMethods.setOverScrollMode (m_svEditInboxNotifierSubLayout);
	    StaticMethods.setOverScrollMode (m_svEditTickerNotifierSubLayout);
	    
		        
	    // Moves from login to options. Save fades out while options show, and
	    // OnCancelButtonClickListenerClass fades it back in on the way back. The state is set
	    // before flipping so requestFocus picks the options fields. Both flippers get the same
	    // slide animations so title and content move as one.
	    View.OnClickListener oclShowOptionsOverlay = new View.OnClickListener()
	    {
			public void onClick(View _v)
			{
				m_bttnPrefSave.startAnimation (m_animFadeOut);
				m_bttnPrefSave.setVisibility (View.INVISIBLE);
				
				m_vfOptions.setInAnimation (getApplicationContext(), R.anim.slide_in_right);
				m_vfOptions.setOutAnimation (getApplicationContext(), R.anim.slide_out_left);
				
				m_eShownScreen = eShownScreens.OPTIONS;
				
				m_vfOptions.showNext();
				
				m_vfViewTitle.setInAnimation (getApplicationContext(), R.anim.slide_in_right);
				m_vfViewTitle.setOutAnimation (getApplicationContext(), R.anim.slide_out_left);
				m_vfViewTitle.showNext();
				
				requestFocus();
			}
	    };
	    m_bttnShowOptionsOverlay1 = (Button) findViewById (R.id.bttnShowOptionsOverlay1);
	    m_bttnShowOptionsOverlay2 = (Button) findViewById (R.id.bttnShowOptionsOverlay2);
	    m_bttnShowOptionsOverlay1.setOnClickListener (oclShowOptionsOverlay);
	    m_bttnShowOptionsOverlay2.setOnClickListener (oclShowOptionsOverlay);
		        
	    // Opening the push panel needs two checks: initialCheckForNotifications for the server
	    // version, and m_settings.isPushAllowed, which otherwise shows an alert. Only the push
	    // sub-layout is made visible on the shared page before flipping. showC2DMInfo runs
	    // afterwards, so checkboxes may be disabled and unchecked while the panel is already
	    // showing.
	    View.OnClickListener oclShowInboxPushOverlay = new View.OnClickListener()
	    {
			public void onClick(View _v)
			{
				if (initialCheckForNotifications())
				{
					if (m_settings.isPushAllowed)
					{
						m_svEditInboxPushSubLayout.setVisibility(View.VISIBLE);
						m_svEditInboxNotifierSubLayout.setVisibility(View.GONE);
						m_svEditTickerNotifierSubLayout.setVisibility(View.GONE);
						m_rlSignatureSubLayout.setVisibility (View.GONE);
						
						m_vfOptions.setInAnimation (getApplicationContext(), R.anim.slide_in_right);
						m_vfOptions.setOutAnimation (getApplicationContext(), R.anim.slide_out_left);

						m_vfViewTitle.setInAnimation (getApplicationContext(), R.anim.slide_in_right);
						m_vfViewTitle.setOutAnimation (getApplicationContext(), R.anim.slide_out_left);

						m_tvViewTitleSubLayout.setText (David.getLangParser().getTextArray ("SETTINGS_MENU")[8]);

						m_eShownScreen = eShownScreens.PUSH_INBOX;
						
						m_vfOptions.showNext();
						m_vfViewTitle.showNext();
						
						// A removal started earlier may still be running when the panel is
						// reopened. The progress bar is shown again here and is hidden by
						// callbackRemoveDeviceToken when the result arrives.
						if (m_APNSRemoveDeviceToken != null)
						{
							if (m_APNSRemoveDeviceToken.m_fRunning)
							{
								showProgressAnim();
							}
						}
						
						showC2DMInfo();
					}
					else
					{
						StaticMethods.showAlert (EditAccountDataView.this, m_handler,
							android.R.drawable.ic_dialog_info, "david®",
							"Die Push Notifizierung wurde vom Administrator untersagt!", 1, "OK", null, null,
							null, null, null);
					}
				}
			}
	    };
	    m_bttnShowInboxPushOverlay1 = (Button) findViewById (R.id.bttnShowInboxPushOverlay1);
	    m_bttnShowInboxPushOverlay2 = (Button) findViewById (R.id.bttnShowInboxPushOverlay2);
	    m_bttnShowInboxPushOverlay1.setOnClickListener (oclShowInboxPushOverlay);
	    m_bttnShowInboxPushOverlay2.setOnClickListener (oclShowInboxPushOverlay);
		        
	    // Same gate and page as the push panel, but with the inbox notifier sub-layout; the
	    // isPushAllowed check does not apply here.
	    View.OnClickListener oclShowInboxNotifyOverlay = new View.OnClickListener()
	    {
			public void onClick(View _v)
			{
				if (initialCheckForNotifications())
				{
					m_svEditInboxPushSubLayout.setVisibility(View.GONE);
					m_svEditInboxNotifierSubLayout.setVisibility(View.VISIBLE);
					m_svEditTickerNotifierSubLayout.setVisibility(View.GONE);
					m_rlSignatureSubLayout.setVisibility (View.GONE);

					m_vfOptions.setInAnimation (getApplicationContext(), R.anim.slide_in_right);
					m_vfOptions.setOutAnimation (getApplicationContext(), R.anim.slide_out_left);

					m_vfViewTitle.setInAnimation (getApplicationContext(), R.anim.slide_in_right);
					m_vfViewTitle.setOutAnimation (getApplicationContext(), R.anim.slide_out_left);

					m_tvViewTitleSubLayout.setText (David.getLangParser().getTextArray ("TITLE_IN")[0]);
					m_tvPrefInboxNotifyCheckBox.setText (David.getLangParser().getTextArray ("SETTINGS_MENU")[2]);
					
					m_eShownScreen = eShownScreens.NOTIFY_INBOX;
					
					m_vfOptions.showNext();
					m_vfViewTitle.showNext();
					
					requestFocus();
				}
			}
	    };
	    m_bttnShowInboxNotifyOverlay1 = (Button) findViewById (R.id.bttnShowInboxNotifyOverlay1);
	    m_bttnShowInboxNotifyOverlay2 = (Button) findViewById (R.id.bttnShowInboxNotifyOverlay2);
	    m_bttnShowInboxNotifyOverlay1.setOnClickListener (oclShowInboxNotifyOverlay);
	    m_bttnShowInboxNotifyOverlay2.setOnClickListener (oclShowInboxNotifyOverlay);
		        
	    // Ticker panel: same gate and flip as the inbox notifier, with the ticker sub-layout
	    // visible and a fixed title.
	    View.OnClickListener oclShowTickerNotifyOverlay = new View.OnClickListener()
	    {
			public void onClick(View _v)
			{
				if (initialCheckForNotifications())
				{
					m_svEditInboxPushSubLayout.setVisibility(View.GONE);
					m_svEditInboxNotifierSubLayout.setVisibility(View.GONE);
					m_svEditTickerNotifierSubLayout.setVisibility(View.VISIBLE);
					m_rlSignatureSubLayout.setVisibility (View.GONE);
					
					m_vfOptions.setInAnimation (getApplicationContext(), R.anim.slide_in_right);
					m_vfOptions.setOutAnimation (getApplicationContext(), R.anim.slide_out_left);
					
					m_vfViewTitle.setInAnimation (getApplicationContext(), R.anim.slide_in_right);
					m_vfViewTitle.setOutAnimation (getApplicationContext(), R.anim.slide_out_left);

					m_tvViewTitleSubLayout.setText ("Ticker");
					
					m_tvPrefTickerNotifyCheckBox.setText (David.getLangParser().getTextArray ("SETTINGS_MENU")[11]);
					
					m_eShownScreen = eShownScreens.NOTIFY_TICKER;
					
					m_vfOptions.showNext();
					m_vfViewTitle.showNext();
					
					requestFocus();
				}
			}
	    };
	    m_bttnShowTickerNotifyOverlay1 = (Button) findViewById (R.id.bttnShowTickerNotifyOverlay1);
	    m_bttnShowTickerNotifyOverlay2 = (Button) findViewById (R.id.bttnShowTickerNotifyOverlay2);
	    m_bttnShowTickerNotifyOverlay1.setOnClickListener (oclShowTickerNotifyOverlay);
	    m_bttnShowTickerNotifyOverlay2.setOnClickListener (oclShowTickerNotifyOverlay);
		        
	    // Unlike the three notification panels, the signature panel opens without
	    // initialCheckForNotifications.
	    View.OnClickListener oclShowSignatureOverlay = new View.OnClickListener()
	    {
			public void onClick(View _v)
			{
				m_svEditInboxPushSubLayout.setVisibility(View.GONE);
				m_svEditInboxNotifierSubLayout.setVisibility(View.GONE);
				m_svEditTickerNotifierSubLayout.setVisibility(View.GONE);
				m_rlSignatureSubLayout.setVisibility (View.VISIBLE);
					
				m_vfOptions.setInAnimation (getApplicationContext(), R.anim.slide_in_right);
				m_vfOptions.setOutAnimation (getApplicationContext(), R.anim.slide_out_left);
				
				m_vfViewTitle.setInAnimation (getApplicationContext(), R.anim.slide_in_right);
				m_vfViewTitle.setOutAnimation (getApplicationContext(), R.anim.slide_out_left);

				m_tvViewTitleSubLayout.setText (David.getLangParser().getTextArray ("SETTINGS_MENU")[10]);
				
				m_eShownScreen = eShownScreens.SIGNATURE;
				
				m_vfOptions.showNext();
				m_vfViewTitle.showNext();
				
				requestFocus();
			}
	    };
	    m_bttnShowSignatureOverlay1 = (Button) findViewById (R.id.bttnShowSignatureOverlay1);
	    m_bttnShowSignatureOverlay2 = (Button) findViewById (R.id.bttnShowSignatureOverlay2);
	    m_bttnShowSignatureOverlay1.setOnClickListener (oclShowSignatureOverlay);
	    m_bttnShowSignatureOverlay2.setOnClickListener (oclShowSignatureOverlay);
	    
		m_bttnActOnAccount = (Button) findViewById (R.id.bttnActOnAccount);
    	m_bttnRemoveDeviceToken = (Button) findViewById (R.id.bttnRemoveDeviceToken);
    	m_tvRemoveDeviceTokenHint = (TextView) findViewById (R.id.tvRemoveDeviceTokenHint);
		
    	// The device-token row is made visible and wired only when the server's VIntern is at
    	// least 794. Otherwise it keeps the visibility it has in the layout, and the button gets
    	// no click listener.
    	if (m_settings.VIntern >= 794)
    	{
    		RelativeLayout rlRemoveDeviceToken = (RelativeLayout) findViewById (R.id.rlRemoveDeviceToken);
	    	rlRemoveDeviceToken.setVisibility (View.VISIBLE);


	    	m_bttnRemoveDeviceToken.setOnClickListener (new View.OnClickListener()
	    	{
				
				public void onClick (View _arg0)
				{
					Logger.enter ("m_bttnRemoveDeviceToken.onClick()");

					reallyRemoveDeviceToken();
				}
			});
	    	
    		m_bttnRemoveDeviceToken.setText (David.getLangParser().getTextArray ("SETTINGS_REMOVE_DEVICE_TOKEN")[0]);
    		m_tvRemoveDeviceTokenHint.setText (David.getLangParser().getTextArray ("SETTINGS_REMOVE_DEVICE_TOKEN")[1]);
    	}
    	
		        
	    // Used only as the OK action of the "account deleted" alert in removeDavidAccount, so a
	    // deletion ends the screen with RESULT_OK.
	    m_oclQuit = new DialogInterface.OnClickListener()
	    {
			public void onClick (DialogInterface _dialog, int _nWhich)
			{
				Logger.enter ("m_oclQuit.onClick()");
				
				finishUpActivity (Activity.RESULT_OK);
			}
	    };
		        
	    
	    // Chooses how far removal goes. With no address account of that name, only
	    // removeDavidAccount runs. An existing address account with zero addresses is removed
	    // together with the server account without asking. With addresses, the user decides in a
	    // Yes/No alert whose buttons lead to m_oclRemoveAddressAccount or
	    // m_oclDontRemoveAddressAccount.
	    m_oclRemoveAccount = new DialogInterface.OnClickListener()
	    {
			public void onClick (DialogInterface _dialog, int _nWhich)
			{
				Logger.enter ("m_oclRemoveAccount.onClick()");

				String strAccountName = m_settings.addressAccountName;

				AddressAccountsManager addressAccountsManager = new AddressAccountsManager (getApplicationContext());
				
				if (addressAccountsManager.accountExists (strAccountName) != null)
				{
					if (addressAccountsManager.getNumberOfAddresses (strAccountName) > 0)
					{
						// Language tests differ in which value they look for: this one checks
						// "eng" with German in the else branch, while several others check "ger"
						// with English in the else branch.
						if (m_settings.language.equalsIgnoreCase ("eng"))
						{
							StaticMethods.showAlert (EditAccountDataView.this, EditAccountDataView.this.m_handler,
								android.R.drawable.ic_dialog_alert, "david®", "Do you also whish to delete the associated address " +
									"account? " +
									"If you choose \"No\", the synchronised addresses will remain on the device. " +
									"The associated address account " +
									"may be deleted later using \"Accounts & Sync\". ", 2, "Yes", "No", null,
								m_oclRemoveAddressAccount, m_oclDontRemoveAddressAccount, null);
						}
						else
						{
							StaticMethods.showAlert (EditAccountDataView.this, EditAccountDataView.this.m_handler,
								android.R.drawable.ic_dialog_alert, "david®", "Soll das zugehörige Adresskonto ebenfalls vom Gerät " +
									"gelöscht werden? " +
									"Falls Sie sich für \"Nein\" entscheiden, verbleiben die synchronisierten Adressen auf dem Gerät. " +
									"Das zugehörige Konto kann später unter \"Konten & Synchr.\" gelöscht werden.", 2, "Ja", "Nein", null,
								m_oclRemoveAddressAccount, m_oclDontRemoveAddressAccount, null);
						}
						
						
					}
					else
					{
						removeAddressAccount (strAccountName);
						removeDavidAccount();
					}
				}
				else
				{
					Logger.d ("Der Address-Account existiert nicht.");
					removeDavidAccount();
				}
				
				
			}
	    };
		
	    // Both answers end in removeDavidAccount; only "Yes" first hands the address account to
	    // removeAddressAccount.
	    m_oclRemoveAddressAccount = new DialogInterface.OnClickListener()
	    {
			public void onClick (DialogInterface _dialog, int _nWhich)
			{
				Logger.enter ("m_oclRemoveAddressAccount.onClick()");
				
				removeAddressAccount (m_settings.addressAccountName);
				removeDavidAccount();
			}
	    };
		
	    // A confirmed device-token removal runs with the callback flag set, so the progress bar
	    // shows until callbackRemoveDeviceToken hides it.
	    m_oclRemoveDeviceToken = new DialogInterface.OnClickListener()
	    {
			public void onClick (DialogInterface _dialog, int _nWhich)
			{
				Logger.enter ("m_oclRemoveDeviceToken.onClick()");

				removeDeviceToken (true);
			}
	    };
		
	    m_oclDontRemoveAddressAccount = new DialogInterface.OnClickListener()
	    {
			public void onClick (DialogInterface _dialog, int _nWhich)
			{
				Logger.enter ("m_oclDontRemoveAddressAccount.onClick()");
				
				removeDavidAccount();
			}
	    };
		
	    // OK of the abandon-data dialog reached through cancel on the login page: the edits are
	    // dropped and nothing is saved.
	    m_oclAbandonData = new DialogInterface.OnClickListener()
	    {
			public void onClick (DialogInterface _dialog, int _nWhich)
			{
				Logger.enter ("m_oclAbandonData.onClick()");

				finishUpActivity (Activity.RESULT_CANCELED);
			}
	    };

	    // OK of the registration-retry alert that showC2DMInfo shows for the try-again states.
	    m_oclTryToRegisterAgain = new DialogInterface.OnClickListener()
	    {
			public void onClick (DialogInterface _dialog, int _nWhich)
			{
				Logger.enter ("m_oclTryToRegisterAgain.onClick()");
				
				tryToRegisterAgain();
			}
	    };

	    // Clearing the signature goes through setText, so the text watcher attached at the end of
	    // onCreate updates the center button.
	    m_bttnRemoveSignature = (Button) findViewById (R.id.bttnRemoveSignature);
	    m_bttnRemoveSignature.setOnClickListener (new View.OnClickListener()
	    {
			public void onClick (View _v)
			{
				m_etPrefSignature.setText ("");
			}
	    });
	    if (m_settings.language.equalsIgnoreCase ("ger"))
	    {
	    	m_bttnRemoveSignature.setText ("Löschen");
	    }
	    else
	    {
	    	m_bttnRemoveSignature.setText ("Clear");
	    }
	    
	    // Marking these scroll views as scroll containers lets the window resize them rather than
	    // pan when the soft keyboard opens.
	    ScrollView sv = (ScrollView)findViewById (R.id.svEditAccountDataScrollView1);
	    sv.setScrollContainer (true);
	    sv = (ScrollView) findViewById (R.id.svEditAccountDataScrollView2);
	    sv.setScrollContainer (true);

	    m_svEditInboxNotifierSubLayout.setScrollContainer (true);
	    m_svEditTickerNotifierSubLayout.setScrollContainer (true);

	    m_tvPrefPassword = (TextView) findViewById (R.id.tvPrefPassword);
	    m_tvPrefAccountAlias = (TextView) findViewById (R.id.tvPrefAccountAlias);
	    m_tvPrefOptionalUserName = (TextView) findViewById (R.id.tvPrefOptionalUserName);
	    
	    m_etPrefServerName = (EditText) findViewById (R.id.etPrefServerName);
	    m_etPrefLoginName = (EditText) findViewById (R.id.etPrefLoginName);
	    m_etPrefPw = (EditText) findViewById (R.id.etPrefPw);
	    m_etPrefAccountAlias = (EditText) findViewById (R.id.etPrefAccountAlias);
	    m_etPrefOptionalUserName = (EditText) findViewById (R.id.etPrefOptionalUserName);
	    m_etPrefOptionalPort = (EditText) findViewById (R.id.etPrefOptionalPort);

	    m_bttnPrefSave = (Button) findViewById (R.id.bttnPrefSave);

	    StaticMethodsLocal.setLeftRightButtonPadding (m_bttnPrefSave);

	    m_bttnPrefSave.setOnClickListener (new OnSaveButtonClickListenerClass());

	    m_bttnPrefCancel = (Button) findViewById (R.id.bttnPrefCancelOverlay);
	    m_bttnPrefCancel.setOnClickListener (new OnCancelButtonClickListenerClass());
	    
		m_cbPrefTickerShowMessagesInTicker = (CheckBox)findViewById (R.id.cbPrefTickerShowMessagesInTicker);
		m_cbPrefTickerShowMessagesInTicker.setChecked (m_settings.showMessagesInTickerList);

	    m_tvPrefTickerShowMessagesInTicker = (TextView)findViewById (R.id.tvPrefTickerShowMessagesInTicker);
	    
	    if (m_settings.language.equalsIgnoreCase ("ger"))
	    {
	    	m_tvPrefTickerShowMessagesInTicker.setText ("Nachrichten in der Tickerliste anzeigen");
	    }
	    else
	    {
	    	m_tvPrefTickerShowMessagesInTicker.setText ("Show inbox messages in ticker view");
	    }

	    m_tvPrefSignatureStatic = (TextView)findViewById (R.id.tvPrefSignatureStatic);
	    m_tvPrefInboxNotifyStatic = (TextView)findViewById (R.id.tvPrefInboxNotifyStatic);

	    m_tvPrefInboxNotifyCheckBox = (TextView)findViewById (R.id.tvPrefInboxNotifyCheckBox);
	    m_cbPrefInboxNotify = (CheckBox)findViewById (R.id.cbPrefInboxNotify);
	    m_cbPrefInboxNotify.setChecked  (m_settings.notifyInbox());

	    m_cbPrefInboxPlaySound = (CheckBox)findViewById (R.id.cbPrefInboxPlaySound);

	    m_tvPrefInboxPlaySound = (TextView)findViewById (R.id.tvPrefInboxPlaySound);
	    m_tvPrefInboxPlaySound.setText (David.getLangParser().getTextArray ("SETTINGS_MENU")[4]);

	    m_cbPrefInboxVibrate = (CheckBox)findViewById (R.id.cbPrefInboxVibrate);

	    m_tvPrefInboxVibrate = (TextView)findViewById (R.id.tvPrefInboxVibrate);
	    m_tvPrefInboxVibrate.setText (David.getLangParser().getTextArray ("SETTINGS_MENU")[5]);

	    
	    // These arrays must be loaded before setPlaySoundTimeframeText below, which reads
	    // m_straFieldNames[6].
	    m_straFieldNames = David.getLangParser().getTextArray ("SETTINGS_MENU_INBOX_NOTIFICATION");
	    m_straContinue = David.getLangParser().getTextArray ("COMMAND_NEXT");
	    m_straSave = David.getLangParser().getTextArray ("COMMAND_SAVE");
	    
	    m_tvPrefInboxPushDisplaySubject = (TextView)findViewById (R.id.tvPrefInboxPushDisplaySubject);
	    m_tvPrefInboxPushDisplaySubject.setText (m_straFieldNames[0]);
	    
	    m_tvPrefInboxPushNotifyPrioHigh = (TextView)findViewById (R.id.tvPrefInboxPushNotifyPrioHigh);
	    m_tvPrefInboxPushNotifyPrioHigh.setText (m_straFieldNames[1]);

	    m_tvPrefInboxPushNotifyPrioNormal = (TextView)findViewById (R.id.tvPrefInboxPushNotifyPrioNormal);
	    m_tvPrefInboxPushNotifyPrioNormal.setText (m_straFieldNames[2]);

	    m_tvPrefInboxPushNotifyPrioLow = (TextView)findViewById (R.id.tvPrefInboxPushNotifyPrioLow);
	    m_tvPrefInboxPushNotifyPrioLow.setText (m_straFieldNames[3]);

	    m_tvPrefInboxPushNotifyReminders = (TextView)findViewById (R.id.tvPrefInboxPushNotifyReminders);
	    m_tvPrefInboxPushNotifyReminders.setText (m_straFieldNames[4]);

	    m_tvPrefInboxPushNotifyCCMessages = (TextView)findViewById (R.id.tvPrefInboxPushNotifyCCMessages);
	    m_tvPrefInboxPushNotifyCCMessages.setText (m_straFieldNames[5]);

	    m_tvPrefInboxPushPlaySoundTimeframe = (TextView)findViewById (R.id.tvPrefInboxPushPlaySoundTimeframe);
	    setPlaySoundTimeframeText();

	    m_cbPrefInboxPushPushDisplaySubject = (CheckBox)findViewById (R.id.cbPrefInboxPushDisplaySubject); 
	    m_cbPrefInboxPushNotifyPrioHigh = (CheckBox)findViewById (R.id.cbPrefInboxPushNotifyPrioHigh);
	    m_cbPrefInboxPushNotifyPrioNormal = (CheckBox)findViewById (R.id.cbPrefInboxPushNotifyPrioNormal);
	    m_cbPrefInboxPushNotifyPrioLow = (CheckBox)findViewById (R.id.cbPrefInboxPushNotifyPrioLow);
	    m_cbPrefInboxPushNotifyReminders = (CheckBox)findViewById (R.id.cbPrefInboxPushNotifyReminders); 
	    m_cbPrefInboxPushNotifyCCMessages = (CheckBox)findViewById (R.id.cbPrefInboxPushNotifyCCMessages); 
	    m_cbPrefInboxPushPlaySoundTimeframe = (CheckBox)findViewById (R.id.cbPrefInboxPushPlaySoundTimeframe); 
	    

	    m_tvPrefTickerNotifyStatic = (TextView)findViewById (R.id.tvPrefTickerNotifyStatic);

	    m_tvPrefSignatureStatic = (TextView)findViewById (R.id.tvPrefSignatureStatic);

	    m_tvPrefTickerNotifyCheckBox = (TextView)findViewById (R.id.tvPrefTickerNotifyCheckBox);
	    m_cbPrefTickerNotify = (CheckBox)findViewById (R.id.cbPrefTickerNotify);


		// setChecked runs before the listener below is attached. It therefore cannot call
		// showTickerNotifySubButtons while m_rlPrefTickerNotifySub is still null.
		if (m_settings.notifyFeeds())
		{
			m_cbPrefTickerNotify.setChecked (true);
		}
		else
		{
			m_cbPrefTickerNotify.setChecked (false);
		}

		// Toggling ticker notification shows or hides the sound and vibrate rows; hiding them also
		// unchecks both boxes.
		m_cbPrefTickerNotify.setOnCheckedChangeListener (new CompoundButton.OnCheckedChangeListener()
		{
			public void onCheckedChanged (CompoundButton _buttonView, boolean _fIsChecked)
			{
				showTickerNotifySubButtons (_fIsChecked);
				changeButton();
			}
		});

		m_rlPrefTickerNotifySub = (RelativeLayout)findViewById (R.id.rlPrefTickerNotifySub);

		m_rlPrefTickerPlaySound = (RelativeLayout)findViewById (R.id.rlPrefTickerPlaySound);
		m_cbPrefTickerPlaySound = (CheckBox)findViewById (R.id.cbPrefTickerPlaySound);
	    m_tvPrefTickerPlaySound = (TextView)findViewById (R.id.tvPrefTickerPlaySound);
	    m_tvPrefTickerPlaySound.setText (David.getLangParser().getTextArray ("SETTINGS_MENU")[4]);

		m_rlPrefTickerVibrate = (RelativeLayout)findViewById (R.id.rlPrefTickerVibrate);
	    m_cbPrefTickerVibrate = (CheckBox)findViewById (R.id.cbPrefTickerVibrate);

	    m_tvPrefTickerVibrate = (TextView)findViewById (R.id.tvPrefTickerVibrate);
	    m_tvPrefTickerVibrate.setText (David.getLangParser().getTextArray ("SETTINGS_MENU")[5]);
	    
	    // Adress-Synchronisation erst ab Plattform 2.2 einblenden
		m_rlPrefEnableAddressSync = (RelativeLayout)findViewById (R.id.rlPrefEnableAddressSync);
		m_cbPrefEnableAddressSync = (CheckBox)findViewById (R.id.cbPrefEnableAddressSync);
	    m_tvPrefEnableAddressSync = (TextView)findViewById (R.id.tvPrefEnableAddressSync);
    	m_tvPrefEnableAddressSync.setText (David.getLangParser().getTextArray ("SETTINGS_MENU")[6]);

    	if (Build.VERSION.SDK_INT >= 8)
		{
			m_rlPrefEnableAddressSync.setVisibility (View.VISIBLE);
		}
		else
		{
			m_rlPrefEnableAddressSync.setVisibility (View.GONE);
			m_cbPrefEnableAddressSync.setChecked (false);
		}
    	
    	// Sets the initial row state from the stored flag. Sound and vibrate are then set from
    	// settings even when their rows are hidden. collectData stores both as false whenever
    	// ticker notification is off, so hidden values are not saved.
    	showTickerNotifySubButtons (m_settings.notifyFeeds());

	    m_cbPrefInboxPlaySound.setChecked (m_settings.playSound);
	    m_cbPrefInboxVibrate.setChecked (m_settings.vibrate);
	    m_cbPrefTickerPlaySound.setChecked (m_settings.playSoundTicker);
	    m_cbPrefTickerVibrate.setChecked (m_settings.vibrateTicker);
	    
	    m_cbPrefInboxPushPushDisplaySubject.setChecked (m_settings.displaySubjectInNotification);
	    m_cbPrefInboxPushNotifyPrioHigh.setChecked (m_settings.notifyHighPriorityMessages); 
	    m_cbPrefInboxPushNotifyPrioNormal.setChecked (m_settings.notifyNormalPriorityMessages);
	    m_cbPrefInboxPushNotifyPrioLow.setChecked (m_settings.notifyLowPriorityMessages); 
	    m_cbPrefInboxPushNotifyReminders.setChecked (m_settings.notifyReminders);
	    m_cbPrefInboxPushNotifyCCMessages.setChecked (m_settings.notifyCCMessages);
	    m_cbPrefInboxPushPlaySoundTimeframe.setChecked (m_settings.playSoundTimeInterval.hasTimeframe());

	    // Checking starts the two-dialog picker chain, whose result updates the label later in
	    // showStopTimePickerDialog. Unchecking clears the frame and updates the label at once.
	    // changeButton runs immediately in both cases, before any picker returns.
	    m_cbPrefInboxPushPlaySoundTimeframe.setOnCheckedChangeListener (new CompoundButton.OnCheckedChangeListener()
	    {
			
			public void onCheckedChanged (CompoundButton _buttonView, boolean _fIsChecked)
			{
				if (_fIsChecked)
				{
					m_setPlaySoundTimeframe.setHasTimeframeFlag();
					
					showStartTimePickerDialog();
				}
				else
				{
					m_setPlaySoundTimeframe.setHasNoTimeframe();
					setPlaySoundTimeframeText();
				}

				changeButton();
			}
		});

	    m_cbPrefEnableAddressSync.setChecked (m_settings.enableAddressSync);
	    
	    m_cbPrefSsl = (CheckBox)findViewById (R.id.cbPrefSsl);
		if (m_settings.ssl)
		{
			m_cbPrefSsl.setChecked (true);
		}
		else
		{
			m_cbPrefSsl.setChecked (false);
		}

		// Switching SSL rewrites the server and port fields, splitting host from port at the last
		// colon. On: "host:8080" becomes "host", m_strOldPort holds ":8080" and the port field is
		// set to "443". Off: any ":port" suffix is dropped, and a port field of exactly "443" is
		// reset to "81,80"; any other port text stays.
		m_cbPrefSsl.setOnCheckedChangeListener (new CompoundButton.OnCheckedChangeListener()
		{
			public void onCheckedChanged (CompoundButton buttonView, boolean isChecked)
			{
				String strCurrentServerName = m_etPrefServerName.getText().toString();
				
				int nColonIndex = strCurrentServerName.lastIndexOf (":");
	    	
				if (isChecked)
				{
					if (nColonIndex >= 0)
					{
						m_strOldPort = strCurrentServerName.substring (nColonIndex);
						strCurrentServerName = strCurrentServerName.substring (0, nColonIndex);
					}
					else
					{
						m_strOldPort = "";
					}
					m_etPrefServerName.setText (strCurrentServerName);
					m_etPrefOptionalPort.setText ("443");
				}
				else
				{
					if (nColonIndex >= 0)
					{
						strCurrentServerName = strCurrentServerName.substring (0, nColonIndex);
					}
					m_etPrefServerName.setText (strCurrentServerName);
					m_strOldPort = "";
					
					if (m_etPrefOptionalPort.getText().toString().equalsIgnoreCase ("443"))
					{
						m_etPrefOptionalPort.setText ("81,80");
					}
				}
    	    	
				m_etPrefServerName.setInputType (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI);
				StaticMethods.setCursorInEditTextToEOL (m_etPrefServerName);
    	    	
				changeButton();
			}
		});
		
		m_cbPrefDefaultAccount = (CheckBox)findViewById (R.id.cbPrefDefaultAccount);
		m_tvPrefDefaultAccountStatic = (TextView)findViewById (R.id.tvPrefDefaultAccountStatic);
		
		if (m_settings.language.equalsIgnoreCase ("ger"))
		{
			m_tvPrefDefaultAccountStatic.setText ("Primärer Server");
		}
		else
		{
			m_tvPrefDefaultAccountStatic.setText ("Primary server");
		}
		m_cbPrefDefaultAccount.setChecked (m_settings.isDefaultAccount);
		
		m_tvViewTitleMain = (TextView)findViewById (R.id.tvViewTitleMain);
		m_tvViewTitleOptions = (TextView)findViewById (R.id.tvViewTitleOptions);
		m_tvViewTitleSubLayout = (TextView)findViewById (R.id.tvViewTitleSubLayout);
		
		m_tvPrefOptions = (TextView)findViewById (R.id.tvPrefOptions);
	    
		if (m_settings.language.equalsIgnoreCase ("ger"))
		{
			m_tvViewTitleMain.setText ("Konto");
		}
		else
		{
			m_tvViewTitleMain.setText ("Account");
		}
		m_tvViewTitleOptions.setText (David.getLangParser().getTextArray ("SETTINGS_MENU")[1]);
		
	    m_tvPrefOptions.setText (David.getLangParser().getTextArray ("SETTINGS_MENU")[1]);

	    m_tvPrefInboxNotifyStatic.setText (David.getLangParser().getTextArray ("TITLE_IN")[0]);
		
	    m_tvPrefTickerNotifyStatic.setText ("Ticker");

	    m_tvPrefSignatureStatic.setText (David.getLangParser().getTextArray ("SETTINGS_MENU")[10]);

	    if (m_settings.isDefaultPort)
		{
	    	m_etPrefServerName.setText (m_settings.serverIp);
		}
	    else
	    {
    	    m_etPrefServerName.setText (m_settings.serverIp);
	    }
	    StaticMethods.setCursorInEditTextToEOL (m_etPrefServerName);

	    m_etPrefAccountAlias.setText (m_settings.alias == null ? "" : m_settings.alias);
	    StaticMethods.setCursorInEditTextToEOL (m_etPrefAccountAlias);
	    
	    m_etPrefSignature.setText (m_settings.Signature == null ? "" : m_settings.Signature);
	    StaticMethods.setCursorInEditTextToEOL (m_etPrefSignature);

	    m_etPrefOptionalUserName.setText (m_settings.getUserArchiveManuallyEnteredDirectly());
	    StaticMethods.setCursorInEditTextToEOL (m_etPrefOptionalUserName);
	    
	    // Rebuilds the port list from the preference "STR_PORT_ARRAY_" + serverIp, which defaults
	    // to "81,80". If the account uses a non-default port and the stored list is two entries of
	    // 81/80 that do not include that port, the list is replaced by that single port. Example:
	    // list "81,80" with port 8080 gives a preference and field of "8080". With port 80 the
	    // list already contains it and stays as it is.
	    Preferences pref = new Preferences (David.m_theApplicationContext);
	    String strPorts = "";
	    String strPort_Array = pref.getPreference ("STR_PORT_ARRAY_" + m_settings.serverIp, "81,80");
	    String[] straPorts = strPort_Array.replace (" ", "").split (",");
	    
	    if (!m_settings.isDefaultPort && straPorts.length == 2 &&
	    	(straPorts[0].equals ("81") || straPorts[0].equals ("80")) &&
	    	(straPorts[1].equals ("81") || straPorts[1].equals ("80")))
	    {
	    	if (!straPorts[0].equals (m_settings.port + "") && !straPorts[1].equals (m_settings.port + ""))
	    	{
	    		pref.setPreference ("STR_PORT_ARRAY_" + m_settings.serverIp, m_settings.port + "");
	    		strPort_Array = pref.getPreference ("STR_PORT_ARRAY_" + m_settings.serverIp, "81,80");
	    		straPorts = strPort_Array.replace (" ", "").split (",");
	    	}
	    }
	    // Joins with ", " for display, so ["81","80"] gives "81, 80"; collectData removes the
	    // spaces again and stores "81,80".
	    for (int i=0; i < straPorts.length; i++)
	    {
	    	if (i == straPorts.length - 1)
	    	{
	    		strPorts += straPorts[i];
	    	}
	    	else
	    	{
	    		strPorts += straPorts[i] + ", ";
	    	}
	    }
	    m_etPrefOptionalPort.setText ("" + strPorts);
	    StaticMethods.setCursorInEditTextToEOL (m_etPrefOptionalPort);

    	m_etPrefLoginName.setText (m_settings.userName);
    	StaticMethods.setCursorInEditTextToEOL (m_etPrefLoginName);

    	m_etPrefPw.setText (m_settings.password);
    	StaticMethods.setCursorInEditTextToEOL (m_etPrefPw);

    	m_etPrefServerName.setHint ("domain.com");
    	m_etPrefOptionalUserName.setHint ("Mustermann, Hans");
	    m_etPrefLoginName.setHint ("HMustermann");
    	if (m_settings.language.equalsIgnoreCase ("ger"))
    	{
    		m_tvPrefAccountAlias.setText ("Bezeichnung");
    		m_tvPrefOptionalUserName.setText ("Benutzername");
    		m_tvPrefPassword.setText ("Passwort");
    		
    		m_etPrefAccountAlias.setHint ("Hans auf Server David");

    		m_etPrefPw.setHint ("Passwort");
    	}
    	else
    	{
    		m_tvPrefAccountAlias.setText ("Alias");
    		m_tvPrefOptionalUserName.setText ("Username");
    		m_tvPrefPassword.setText ("Password");
    		
    		m_etPrefAccountAlias.setHint ("Hans on Server David");
    		
    		m_etPrefPw.setHint ("Password");
    	}

    	m_bttnPrefSave.setText (m_straSave[0]);

    	// Must come after every field above is filled and before setValueChangedListners. The
    	// snapshot then equals the form as first shown, and later edits compare against it.
    	m_strAllOriginalSettings = getAllCurrentSettings();
    	
    	setCheckBoxThemes();
    	
    	setValueChangedListners();
    	// Sets the first button state without animation. The form is unchanged at this point, so
    	// the result is REMOVE for a real id and GONE for -3. Because the stored type already
    	// starts as GONE, an id of -3 leaves the button as the layout defines it.
    	changeButton (false);
	}
	
	/**
	 * Applies StaticMethodsLocal's checkbox theme to seventeen checkboxes; a checkbox added to the
	 * layout gets the theme only if it is added here.
	 */
	private void setCheckBoxThemes()
	{
		Logger.enter();
		
    	StaticMethodsLocal.setCheckboxTheme (m_cbPrefSsl);
    	StaticMethodsLocal.setCheckboxTheme (m_cbPrefEnableAddressSync);
    	StaticMethodsLocal.setCheckboxTheme (m_cbPrefDefaultAccount);
    	StaticMethodsLocal.setCheckboxTheme (m_cbPrefInboxNotify);
    	StaticMethodsLocal.setCheckboxTheme (m_cbPrefInboxPlaySound);
    	StaticMethodsLocal.setCheckboxTheme (m_cbPrefInboxVibrate);
    	StaticMethodsLocal.setCheckboxTheme (m_cbPrefTickerNotify);
    	StaticMethodsLocal.setCheckboxTheme (m_cbPrefTickerPlaySound);
    	StaticMethodsLocal.setCheckboxTheme (m_cbPrefTickerVibrate);
    	StaticMethodsLocal.setCheckboxTheme (m_cbPrefTickerShowMessagesInTicker);
    	StaticMethodsLocal.setCheckboxTheme (m_cbPrefInboxPushPushDisplaySubject);
    	StaticMethodsLocal.setCheckboxTheme (m_cbPrefInboxPushNotifyPrioHigh);
    	StaticMethodsLocal.setCheckboxTheme (m_cbPrefInboxPushNotifyPrioNormal);
    	StaticMethodsLocal.setCheckboxTheme (m_cbPrefInboxPushNotifyPrioLow);
    	StaticMethodsLocal.setCheckboxTheme (m_cbPrefInboxPushNotifyReminders);
    	StaticMethodsLocal.setCheckboxTheme (m_cbPrefInboxPushNotifyCCMessages);
    	StaticMethodsLocal.setCheckboxTheme (m_cbPrefInboxPushPlaySoundTimeframe);
	}

	/**
	 * First of two chained pickers. It opens at 23:00 when no frame is set, otherwise at the
	 * frame's stop time. Its result is kept in m_nStopHour/m_nStopMinute before
	 * showStopTimePickerDialog opens. The dialog is its own positive-button listener, which is how
	 * TimePickerDialog reports the chosen time through onTimeSet; touches outside the dialog do
	 * not dismiss it.
	 */
	protected void showStartTimePickerDialog()
	{
		Logger.enter();

		int nHour = 23;
		int nMinute = 0;

		m_fOnStartTimeSetAlreadyCalled = false;
		
		if (! m_setPlaySoundTimeframe.hasTimeframe())
		{
			nHour = 23;
			nMinute = 0;
		}
		else
		{
			nHour = m_setPlaySoundTimeframe.getStopHour();
			nMinute = m_setPlaySoundTimeframe.getStopMinute();
		}
		
		TimePickerDialog.OnTimeSetListener otsl = new TimePickerDialog.OnTimeSetListener()
		{
			
			public void onTimeSet (TimePicker _view, int _hourOfDay, int _minute)
			{
				Logger.enter();
				
				if (! m_fOnStartTimeSetAlreadyCalled)
				{
					m_fOnStartTimeSetAlreadyCalled = true;
					
					m_nStopHour = _hourOfDay;
					m_nStopMinute = _minute;
					showStopTimePickerDialog();
				}
			}
		};

		final TimePickerDialog timePickerDialog = new TimePickerDialog (this, otsl, nHour, nMinute, true);
        
		String strTitle = m_straFieldNames[6];

		if (m_settings.isGerman())
		{
			strTitle += " Start:";
		}
		else
		{
			strTitle += " start:";
		}

		timePickerDialog.setTitle (strTitle);
        
		timePickerDialog.setButton (DialogInterface.BUTTON_POSITIVE, m_straContinue[0], timePickerDialog);
        
        timePickerDialog.setOwnerActivity (this);
        timePickerDialog.setCanceledOnTouchOutside (false);
        timePickerDialog.show();
    }

	/**
	 * Second picker: it opens at 08:00 without a frame, otherwise at the frame's start time. It
	 * writes its own result as the start time and the first picker's result as the stop time.
	 * Example: 22:00 in the first dialog and 07:00 here give setStartTime(7, 0) and
	 * setStopTime(22, 0), and the label then lists the stop time first.
	 */
	protected void showStopTimePickerDialog()
	{
		Logger.enter();

		int nHour = 8;
		int nMinute = 0;

		m_fOnStopTimeSetAlreadyCalled = false;
		
		if (! m_setPlaySoundTimeframe.hasTimeframe())
		{
			nHour = 8;
			nMinute = 0;
		}
		else
		{
			nHour = m_setPlaySoundTimeframe.getStartHour();
			nMinute = m_setPlaySoundTimeframe.getStartMinute();
		}
		
		TimePickerDialog.OnTimeSetListener otsl = new TimePickerDialog.OnTimeSetListener()
		{
			
			public void onTimeSet (TimePicker _view, int _hourOfDay, int _minute)
			{
				Logger.enter();
				
				if (! m_fOnStopTimeSetAlreadyCalled)
				{
					m_fOnStopTimeSetAlreadyCalled = true;
					
					// Hours 0-23 and minutes 0-59 fit in a byte, so the casts lose nothing.
					m_setPlaySoundTimeframe.setStartTime ((byte)_hourOfDay, (byte)_minute);
					m_setPlaySoundTimeframe.setStopTime ((byte)m_nStopHour, (byte)m_nStopMinute);
					
					setPlaySoundTimeframeText();
				}
			}
		};

		final TimePickerDialog timePickerDialog = new TimePickerDialog (this, otsl, nHour, nMinute, true);
        
		String strTitle = m_straFieldNames[6];

		if (m_settings.isGerman())
		{
			strTitle += " Ende:";
		}
		else
		{
			strTitle += " end:";
		}

		timePickerDialog.setTitle (strTitle);
        
		timePickerDialog.setButton (DialogInterface.BUTTON_POSITIVE, "OK", timePickerDialog);
        
        timePickerDialog.setOwnerActivity (this);
        timePickerDialog.setCanceledOnTouchOutside (false);
        timePickerDialog.show();
    }
    
	/**
	 * The label reads "<m_straFieldNames[6]>: <stop> - <start>", so it depends on m_straFieldNames
	 * being loaded first.
	 */
	private void setPlaySoundTimeframeText()
	{
	    Logger.enter();
	    
		m_tvPrefInboxPushPlaySoundTimeframe.setText
			(m_straFieldNames[6] + ": " +
	    	 m_setPlaySoundTimeframe.getStopTime() +
	    	 " - " +
	    	 m_setPlaySoundTimeframe.getStartTime());
	}

	/**
	 * Gate for the notification panels: servers with a VIntern of at least 738 always pass. Below
	 * that the result is always false, with one of two alerts depending on whether the account has
	 * logged in before.
	 */
	protected boolean initialCheckForNotifications()
	{
		boolean fOkay = true;
		
		if (m_settings.VIntern < 738)
		{
			if (! m_settings.hasBeenLoggedIn)
			{
				StaticMethods.showAlert (EditAccountDataView.this, m_handler,
					android.R.drawable.ic_dialog_info, "david®",
					"Bitte verbinden Sie sich erst mit dem Server, um die Einstellungen für die Notifizierung zu ändern. ", 1, "OK", null, null,
					null, null, null);
				
				fOkay = false;
			}
			else
			{
				StaticMethods.showAlert (EditAccountDataView.this, m_handler,
					android.R.drawable.ic_dialog_info, "david®",
					"Ihr Server unterstützt leider noch kein Push für Android Geräte.", 1, "OK", null, null,
					null, null, null);

				fOkay = false;
			}
		}
		
		return fOkay;
	}

	@Override
	public void onDestroy()
	{
	    Logger.enter();

	    super.onDestroy();
	}

    /**
     * David.addActivity here and removeActivity in onStop are called once per start and stop, as
     * are the analytics tracker calls.
     */
    @Override
    public void onStart()
    {
    	super.onStart();
    	David.addActivity();
    	
    	EasyTracker.getInstance().activityStart (this);
    }

	@Override
	public void onStop()
	{
		super.onStop();
		David.removeActivity();
		
		Logger.e ("APPLICATION IN FOREGROUND: " + David.isAppInForeground());

    	EasyTracker.getInstance().activityStop (this);
	}
	
	/**
	 * Nothing is finished here. The branch only puts m_fFinishOnPause back to true, which leaves
	 * it true after every pause.
	 */
	@Override
	public void onPause()
	{
		Logger.enter();
		super.onPause();
		if (m_fCalledFinish || ! m_fFinishOnPause)
		{
			m_fFinishOnPause = true;
		}
	}

	/**
	 * Hands m_settings.addressAccountName to a RemoveAdressAccountTask; both callers go on to
	 * removeDavidAccount right after starting it.
	 */
	private void removeAddressAccount (String _strAdressAccountName)
	{
		Logger.enter();

		RemoveAdressAccountTask removeAdressAccountTask = new RemoveAdressAccountTask();
		removeAdressAccountTask.execute (new String[] {m_settings.addressAccountName});
	}
	
	/**
	 * With _fCallback true, as after the confirmation dialog, the progress bar is shown and
	 * callbackRemoveDeviceToken later hides it. removeDavidAccount passes false, so no progress
	 * bar appears. The APNSRemoveDeviceToken is created once and reused.
	 */
	private void removeDeviceToken (boolean _fCallback)
	{
		Logger.enter();
		
		if (_fCallback)
		{
			showProgressAnim();
		}
		
		if (m_APNSRemoveDeviceToken == null)
		{
			m_APNSRemoveDeviceToken = new APNSRemoveDeviceToken (this);
		}
		
		m_APNSRemoveDeviceToken.removeDeviceToken (m_settings, _fCallback);
	}
	

	/**
	 * The result is only compared for equality with the stored snapshot, so its exact layout does
	 * not matter as long as both strings come from this method. Any field left out of it is
	 * invisible to changeButton and saveDataAndFinish.
	 */
	private String getAllCurrentSettings()
	{
		// This is the change-detection snapshot: field values joined by "|", including the
		// password. The stored copy is taken once at the end of onCreate. Because
		// haveAnySettingsChanged compares case-sensitively, an edit that only changes letter case
		// counts as a change.
		return getRelevantCurrentSettings() + "|"
			+ m_cbPrefInboxPlaySound.isChecked() + "|"
			+ m_cbPrefInboxVibrate.isChecked() + "|"
			+ m_cbPrefEnableAddressSync.isChecked() + "|"
			+ m_etPrefAccountAlias.getText() + "|"
			+ m_cbPrefDefaultAccount.isChecked() + "|"
			+ m_etPrefSignature.getText() + "|"
			+ m_cbPrefTickerPlaySound.isChecked() + "|"
			+ m_cbPrefTickerVibrate.isChecked() 
			+ m_cbPrefTickerShowMessagesInTicker.isChecked() + "|"
			+ m_cbPrefInboxPushPushDisplaySubject.isChecked() + "|"
			+ m_cbPrefInboxPushPlaySoundTimeframe.isChecked() + "|"
			+ m_setPlaySoundTimeframe.getIntValue() + "|"
			+ m_etPrefOptionalPort.getText().toString() + "|" 
			;
	}

	/**
	 * Middle layer of the snapshot; in this class it is reached only through
	 * getAllCurrentSettings.
	 */
	private String getRelevantCurrentSettings()
	{
		return getBasicCurrentSettings() + "|"
			+ m_etPrefPw.getText() + "|"
			+ m_cbPrefInboxNotify.isChecked() + "|"
			+ m_cbPrefTickerNotify.isChecked() + "|"
			+ m_cbPrefInboxPushNotifyPrioHigh.isChecked() + "|"
			+ m_cbPrefInboxPushNotifyPrioNormal.isChecked() + "|"
			+ m_cbPrefInboxPushNotifyPrioLow.isChecked() + "|"
			+ m_cbPrefInboxPushNotifyReminders.isChecked() + "|"
			+ m_cbPrefInboxPushNotifyCCMessages.isChecked() + "|"
			;
	}
	
	/**
	 * Innermost layer of the snapshot: server text, user name, login and SSL state.
	 */
	private String getBasicCurrentSettings()
	{
		return m_etPrefServerName.getText() + "|"
			+ m_etPrefOptionalUserName.getText() + "|"
			+ m_etPrefLoginName.getText() + "|"
			+ m_cbPrefSsl.isChecked();
	}

	/**
	 * Returning to the screen moves focus to the first empty field of the current level and keeps
	 * the keyboard hidden.
	 */
	@Override
	public void onResume()
	{

		Logger.enter();
		super.onResume();
	    
		requestFocus();
	}

	/**
	 * Search is consumed with no action. Back runs the cancel button's click handler, so it
	 * follows the same level-by-level exit and abandon-data check.
	 */
	@Override
	public boolean onKeyDown (int _keyCode, KeyEvent _event)
    {
	    Logger.enter();
	    
	    if (_keyCode == KeyEvent.KEYCODE_SEARCH)
	    {
	        return true;
	    }
	    else if (_keyCode == KeyEvent.KEYCODE_BACK)
	    {
	    	m_bttnPrefCancel.performClick();
	    }
       
       return false;
    }
	
	/**
	 * Adds one item with id 0, handled by onOptionsItemSelected. The menu is kept so
	 * onOptionsMenuClosed can reset the item's title.
	 */
	@Override    
	public boolean onCreateOptionsMenu (Menu _menu)
	{
		Logger.enter();

		super.onCreateOptionsMenu (_menu);

		if (m_settings.language.equalsIgnoreCase ("ger"))
		{
			_menu.add (0, 0, 0, "Konto löschen");
		}
		else
		{
			_menu.add (0, 0, 0, "Delete Account");
		}
		
		m_menu = _menu;
		
		return true;
	}

	@Override    
	public boolean onOptionsItemSelected (MenuItem _menuItem)
	{
	    Logger.enter();
		super.onOptionsItemSelected (_menuItem);

		 switch (_menuItem.getItemId())
		    {
		        case 0:
		        	reallyRemoveAccount();
		        	return true;
		    }

		return false;
	}
	
	/**
	 * Confirmation only: OK leads to m_oclRemoveAccount, and cancel has no listener.
	 */
	private void reallyRemoveAccount()
	{
		Logger.enter();

		if (m_settings.language.equalsIgnoreCase ("eng"))
		{
			StaticMethods.showAlert (
				EditAccountDataView.this, m_handler, android.R.drawable.ic_dialog_alert,
				"david®", "Do you want to remove this account?", 2, "OK", "Cancel", null, m_oclRemoveAccount,
				null, null, true);
		}
		else
		{
			StaticMethods.showAlert (
				EditAccountDataView.this, m_handler, android.R.drawable.ic_dialog_alert,
				"david®", "Möchten Sie dieses Konto löschen?", 2, "OK", "Abbrechen", null, m_oclRemoveAccount,
				null, null, true);
		}
	}
	
	/**
	 * Confirmation for unregistering push, whose OK runs m_oclRemoveDeviceToken. The language is
	 * chosen with isEnglish, unlike the language-string test in reallyRemoveAccount.
	 */
	private void reallyRemoveDeviceToken()
	{
		Logger.enter();

		if (m_settings.isEnglish())
		{
			StaticMethods.showAlert (
				EditAccountDataView.this, m_handler, android.R.drawable.ic_dialog_alert,
				"david®", "Do you want to unregister this device for push messages for this David server?", 2, "OK", "Cancel", null, m_oclRemoveDeviceToken,
				null, null, true);
		}
		else
		{
			StaticMethods.showAlert (
				EditAccountDataView.this, m_handler, android.R.drawable.ic_dialog_alert,
				"david®", "Möchten Sie dieses Gerät für Pushnachrichten von diesem David Server abmelden?", 2, "OK", "Abbrechen", null, m_oclRemoveDeviceToken,
				null, null, true);
		}
	}
	
	@Override    
	public void onOptionsMenuClosed (Menu _menu)
	{
		Logger.enter();

		if (m_settings.language.equalsIgnoreCase ("ger"))
		{
			m_menu.getItem(0).setTitle ("Konto löschen");
		}
		else
		{
			m_menu.getItem(0).setTitle ("Delete Account");
		}
	}

	private void saveDataAndFinish()
	{
		collectData();
		
		if (!haveAnySettingsChanged())
		{
			finishUpActivity (Activity.RESULT_CANCELED);
		}
		else
		{
			m_settings.saveSettings();

			handlePush();
			
			finishUpActivity (Activity.RESULT_OK);
		}
	}

	/**
	 * Copies every field into m_settings and normalizes the server name; the caller decides
	 * whether to save. It also resets hasBeenLoggedIn, may delete stored messages and writes the
	 * port-list preference, so these effects remain even when nothing is saved afterwards.
	 */
	private void collectData()
	{
		Logger.enter();
		
		getWindow().setSoftInputMode (WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		String strServerName = m_etPrefServerName.getText().toString();

		strServerName = strServerName.trim();

		strServerName = strServerName.replace ("http://", "");
		strServerName = strServerName.replace ("https://", "");

		strServerName = strServerName.replace ('\\', '/');

		while (strServerName.endsWith ("/"))
		{
			strServerName = strServerName.substring (0, strServerName.length() - 1);
		}

		// Bei Änderung einer beliebigen Einstellung
		m_settings.hasBeenLoggedIn = false;
		// Messages are deleted on every collectData call while any setting differs from the
		// original, including the second call after a successful check.
		if (haveAnySettingsChanged())
		{
			ROError ro_err = m_dbOperations.deleteAllMessages (m_nSettingsId);
			
			// A failed delete is only logged, and collecting continues.
			if (ro_err != null)
			{
				Logger.e (ro_err.getFullMessage());
			}
		}
		
		// Reads the host and an optional port from the server text. "host:8080" sets port 8080,
		// writes "8080" into the port field and clears isDefaultPort. "host:x", or text with two
		// colons, falls back to port 81 as the default. The port field handled next can override
		// this.
		String[] straServerInfo = strServerName.split (":");
		m_settings.serverIp = straServerInfo[0];

		if (straServerInfo.length == 2)
		{
			try
			{
				m_settings.port = Integer.valueOf (straServerInfo[1]);
				m_etPrefOptionalPort.setText (straServerInfo[1]);
				m_settings.isDefaultPort = false;
			}
			catch (Exception _exc)
			{
				m_settings.port = 81;
				m_settings.isDefaultPort = true;
			}
		}
		else
		{
			m_settings.port = 81;
			m_settings.isDefaultPort = true;
		}
		
		// A non-empty port field wins, and its first entry becomes the port. Example: "81, 80"
		// becomes ["81", "80"], giving port 81 with isDefaultPort false, and the preference for
		// this server is stored as "81,80". An unreadable first entry is logged and keeps the
		// earlier port. A field of only commas splits to an empty array and changes nothing.
		if (!TextUtils.isEmpty (m_etPrefOptionalPort.getText()))
		{
			String[] straPorts = m_etPrefOptionalPort.getText().toString().replaceAll (" ", "").split (",");
			
			if (straPorts.length > 0)
			{
				try
				{
					m_settings.port = Integer.parseInt (straPorts[0]);
					m_settings.isDefaultPort = false;
				}
				catch (NumberFormatException _exc)
				{
					Logger.e ("Port nicht lesbar: " + straPorts[0]);
				}
				
				String strPref_Port_Array = "";
				
				for (int i=0; i < straPorts.length; i++)
				{
					if (i == straPorts.length - 1)
					{
						strPref_Port_Array += straPorts[i];
					}
					else
					{
						strPref_Port_Array += straPorts[i] + ",";
					}
				}
		    	
				Preferences pref = new Preferences (David.m_theApplicationContext);
				pref.setPreference ("STR_PORT_ARRAY_" + m_settings.serverIp, strPref_Port_Array);
			}
		}

		// The normalized server text goes back into the field, so later snapshots see the same
		// value that was stored.
		m_etPrefServerName.setText (strServerName);
		StaticMethods.setCursorInEditTextToEOL (m_etPrefServerName);

		// In this method empty fields are stored as empty strings, never as null.
		if (m_etPrefAccountAlias.getText().length() > 0)
		{
			m_settings.alias = m_etPrefAccountAlias.getText().toString();
		}
		else
		{
			m_settings.alias = "";
		}

		if (m_etPrefSignature.getText().length() > 0)
		{
			m_settings.Signature = m_etPrefSignature.getText().toString();
		}
		else
		{
			m_settings.Signature = "";
		}
		
		// The optional user name is written to both the manually entered value and the active
		// archive value.
		String strPrefOptionalUserName = m_etPrefOptionalUserName.getText().toString();
		if (strPrefOptionalUserName.length() > 0)
		{
			m_settings.setUserArchiveManuallyEntered (strPrefOptionalUserName);
			m_settings.setUserArchive (strPrefOptionalUserName);
		}
		else
		{
			m_settings.setUserArchiveManuallyEntered ("");
			m_settings.setUserArchive ("");
		}

		if (m_etPrefLoginName.getText().length() > 0)
		{
			m_settings.userName = m_etPrefLoginName.getText().toString();
		}
		else
		{
			m_settings.userName = "";
		}
		
		m_settings.ssl = m_cbPrefSsl.isChecked();
		m_settings.isDefaultAccount = m_cbPrefDefaultAccount.isChecked();
		m_settings.enableAddressSync = m_cbPrefEnableAddressSync.isChecked();

		// An empty password also clears savePassword.
		if (m_etPrefPw.getText().length() > 0)
		{
			m_settings.password = m_etPrefPw.getText().toString();
			m_settings.savePassword = true;
		}
		else
		{
			m_settings.password = "";
			m_settings.savePassword = false;
		}

		// Switching the inbox notifier off records the current server time, cast to int, under
		// "NotifierLastChangedTime"; the ticker branch below does the same under its own key.
		if (m_cbPrefInboxNotify.isChecked())
		{
			m_settings.setNotifyInbox (true);
		}
		else
		{
			m_settings.setNotifyInbox (false);
			m_preferences.setPreference ("NotifierLastChangedTime", (int)StaticMethods.getCurrentTimeAsServerTime());
		}

		m_settings.playSound = m_cbPrefInboxPlaySound.isChecked();
		m_settings.vibrate = m_cbPrefInboxVibrate.isChecked();

		if (m_cbPrefTickerNotify.isChecked())
		{
			m_settings.setNotifyFeeds (true);
			m_settings.playSoundTicker = m_cbPrefTickerPlaySound.isChecked();
			m_settings.vibrateTicker = m_cbPrefTickerVibrate.isChecked();
		}
		else
		{
			m_settings.setNotifyFeeds (false);
			m_preferences.setPreference ("NotifierTickerLastChangedTime", (int)StaticMethods.getCurrentTimeAsServerTime());

			m_settings.playSoundTicker = false;
			m_settings.vibrateTicker = false;
		}

		m_settings.showMessagesInTickerList = m_cbPrefTickerShowMessagesInTicker.isChecked();

		m_settings.displaySubjectInNotification = m_cbPrefInboxPushPushDisplaySubject.isChecked();
		m_settings.notifyHighPriorityMessages = m_cbPrefInboxPushNotifyPrioHigh.isChecked();
		m_settings.notifyNormalPriorityMessages = m_cbPrefInboxPushNotifyPrioNormal.isChecked();
		m_settings.notifyLowPriorityMessages = m_cbPrefInboxPushNotifyPrioLow.isChecked();
		m_settings.notifyReminders = m_cbPrefInboxPushNotifyReminders.isChecked();
		m_settings.notifyCCMessages = m_cbPrefInboxPushNotifyCCMessages.isChecked();
		// fromPath is set to this fixed value on every collect, whatever it held before.
		m_settings.fromPath = "system\\feeds";
		// This is where the picker result reaches the stored settings.
		m_settings.playSoundTimeInterval.fillFromIntValue (m_setPlaySoundTimeframe.getIntValue());
	}

	/**
	 * True when any field differs from the form as first shown; a field that is changed and then
	 * changed back counts as unchanged.
	 */
	private boolean haveAnySettingsChanged()
	{
		return ! m_strAllOriginalSettings.equals (getAllCurrentSettings());
	}
	
	/**
	 * Runs in this order: unregister push without a progress bar, delete stored messages, remove
	 * the settings, then clear the main text fields. Clearing the fields triggers the text
	 * watcher, which hides the center button because server and login are now empty. The closing
	 * alert's OK runs m_oclQuit.
	 */
	private void removeDavidAccount()
	{
		Logger.enter();
		
		removeDeviceToken (false);

		ROError ro_err = m_dbOperations.deleteAllMessages (m_nSettingsId);
		
		if (ro_err != null)
		{
			Logger.e (ro_err.getFullMessage());
		}

		m_settings.removeSettings();

		m_etPrefServerName.setText ("");
		m_etPrefAccountAlias.setText ("");
		m_etPrefSignature.setText ("");
		m_etPrefOptionalUserName.setText ("");
		m_etPrefLoginName.setText("");
		m_etPrefPw.setText ("");
		
		if (m_settings.language.equalsIgnoreCase ("ger"))
		{
			StaticMethods.showAlert (EditAccountDataView.this, m_handler,
				android.R.drawable.ic_dialog_info, "Konto gelöscht", "Das Konto wurde gelöscht.", 1, "OK", null, null, m_oclQuit,
				null, null, false);
		}
		else
		{
			StaticMethods.showAlert (EditAccountDataView.this, m_handler,
				android.R.drawable.ic_dialog_info, "Account deleted", "The account was deleted.", 1, "OK", null, null, m_oclQuit,
				null, null, false);
		}
	}
	
	/**
	 * Sets m_fCalledFinish for onPause and returns m_returnDataIntent with the given result code.
	 * A running version check is told to stop first.
	 */
	public void finishUpActivity (int _resultCode)
	{
		if (m_fullVersionChecker != null)
		{
			m_fullVersionChecker.stopNetworking();
		}
		
		m_fCalledFinish = true;
		setResult (_resultCode, m_returnDataIntent);
 		finish();
 	}

	/**
	 * Also swaps the container background between bg_top and bg_full to match whether rows show
	 * below it. Once the listeners are attached, the unchecks here also call changeButton.
	 */
	private void showTickerNotifySubButtons (boolean _fIsChecked)
	{
		/*
		 * Blendet die Unterpunkte "Ton" und "Vibration" des Tickers ein bzw. aus.
		 * Beim Ausblenden werden beide zurückgesetzt und deaktiviert.
		 */

		if (_fIsChecked)
		{
			m_rlPrefTickerNotifySub.setBackgroundResource (R.drawable.bg_top);
			m_rlPrefTickerPlaySound.setVisibility (View.VISIBLE);
			m_rlPrefTickerVibrate.setVisibility (View.VISIBLE);
			m_cbPrefTickerPlaySound.setEnabled (true);
			m_cbPrefTickerVibrate.setEnabled (true);
		}
		else
		{
			m_rlPrefTickerNotifySub.setBackgroundResource (R.drawable.bg_full);
			m_rlPrefTickerPlaySound.setVisibility (View.GONE);
			m_rlPrefTickerVibrate.setVisibility (View.GONE);

			m_cbPrefTickerPlaySound.setChecked (false);
			m_cbPrefTickerVibrate.setChecked (false);
			
			m_cbPrefTickerPlaySound.setEnabled (false);
			m_cbPrefTickerVibrate.setEnabled (false);
		}
	}
	
	/**
	 * Picks the first empty field of the current level. On options that is alias, then user name;
	 * on login it is server, then login, then password; the signature panel always focuses the
	 * signature. Other panels, and forms with no empty field, keep focus where it is. The keyboard
	 * stays hidden in every case.
	 */
	private void requestFocus()
	{
		Logger.enter();
		
		if (m_eShownScreen == eShownScreens.OPTIONS)
		{
			if (m_etPrefAccountAlias.getText().toString().length() == 0)
			{
				m_etPrefAccountAlias.requestFocus();
			}
			else if (m_etPrefOptionalUserName.getText().toString().length() == 0)
			{
				m_etPrefOptionalUserName.requestFocus();
			}
		}
		else if (m_eShownScreen == eShownScreens.LOGIN)
		{
			if (m_etPrefServerName.getText().toString().length() == 0)
			{
				m_etPrefServerName.requestFocus();
			}
			else if (m_etPrefLoginName.getText().toString().length() == 0)
			{
				m_etPrefLoginName.requestFocus();
			}
			else if (m_etPrefPw.getText().toString().length() == 0)
			{
				m_etPrefPw.requestFocus();
			}
		}
		else if (m_eShownScreen == eShownScreens.SIGNATURE)
		{
			m_etPrefSignature.requestFocus();
		}
		
		getWindow().setSoftInputMode (WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	}
	
	/**
	 * Runs after the push panel opens and uses the status cached in onCreate. If background data
	 * is off or unknown, the push checkboxes are disabled, and isBackgroundDataEnabled may also
	 * alert and turn push off for all accounts. Registration in progress disables them with an
	 * alert, and a retry state disables them and offers a retry through m_oclTryToRegisterAgain.
	 * NOT_FROM_MARKET without a device id disables them and switches push off through dontUsePush.
	 * Other states leave the panel as filled from settings.
	 */
	private void showC2DMInfo()
	{
		Logger.enter();
		
		if (! isBackgroundDataEnabled())
		{
			disableInboxPushSubCheckBoxes();
		}
		else
		{
			if (m_eC2DMRegStatus == C2DMBaseReceiver.eC2DMRegStati.C2DM_REG_IN_PROGRESS ||
				m_eC2DMRegStatus == C2DMBaseReceiver.eC2DMRegStati.UNREG_IN_PROGRESS ||
				m_eC2DMRegStatus == C2DMBaseReceiver.eC2DMRegStati.THIRD_PARTY_REG_IN_PROGRESS)
			{
				disableInboxPushSubCheckBoxes();
	
				String strMessage = "Der Registrierungsprozess für C2DM (Push-Dienst) der App auf diesem Gerät ist noch nicht " +
					"abgeschlossen. Bitte ändern Sie diese Einstellungen zu einem späteren Zeitpunkt.";
				
		        StaticMethods.showAlert (this, m_handler,
		    		android.R.drawable.ic_dialog_info, "david®", strMessage, 1, "OK", null, null, null, null, null);
			}
			else if (m_eC2DMRegStatus == C2DMBaseReceiver.eC2DMRegStati.C2DM_REG_TRY_AGAIN ||
				m_eC2DMRegStatus == C2DMBaseReceiver.eC2DMRegStati.THIRD_PARTY_REG_TRY_AGAIN)
			{
				String strMessage;
	
				strMessage = "Der Registrierungsprozess für C2DM (Push-Dienst) der App auf diesem Gerät ist noch nicht " +
					"abgeschlossen. Bitte ändern Sie diese Einstellungen zu einem späteren Zeitpunkt.";
				
				disableInboxPushSubCheckBoxes();
	
		        StaticMethods.showAlert (this, m_handler,
		    		android.R.drawable.ic_dialog_info, "david®",
			    		strMessage, 1, "OK", null, null, m_oclTryToRegisterAgain, null, null, false);
			}
			else if (m_eC2DMRegStatus == C2DMBaseReceiver.eC2DMRegStati.NOT_FROM_MARKET)
			{
				String deviceId = StaticMethods.getDeviceId (this, false);
				if (deviceId == null)
				{
					disableInboxPushSubCheckBoxes();
	
					StaticMethodsLocal.dontUsePush (David.m_theApplicationContext);
	
					String strMessage = "Ihr Gerät bekommt erst durch einen Besuch des Markets eine eindeutige ID, die zur Funktion des " +
							"C2DM (Push-Dienst) notwendig ist. Bitte besuchen Sie den Market und schalten im Anschluß den " +
							"Notifizierungsdienst hier ein.";

					StaticMethods.showAlert (this, m_handler,
						android.R.drawable.ic_dialog_info, "david®", strMessage, 1, "OK", null, null,
						null, null, null);
				}
			}
		}
	}

	/**
	 * Retry path from showC2DMInfo's alert, again keyed on the cached status. C2DM_REG_TRY_AGAIN
	 * registers with C2DM when background data is on, and otherwise disables push.
	 * THIRD_PARTY_REG_TRY_AGAIN resends the stored C2DM registration id to the push server through
	 * an InternetConnector built with 443 and true. Other states do nothing.
	 */
	private void tryToRegisterAgain()
	{
		Logger.enter();
		
		if (m_eC2DMRegStatus == C2DMBaseReceiver.eC2DMRegStati.C2DM_REG_TRY_AGAIN)
		{
			if (isBackgroundDataEnabled())
			{
				C2DMessaging.registerDeviceForC2DM (David.m_theApplicationContext, C2DM_SENDER_ID);
			}
			else
			{
				disableInboxPushSubCheckBoxes();
	
				StaticMethodsLocal.dontUsePush (David.m_theApplicationContext);
			}
		}		
		else if (m_eC2DMRegStatus == C2DMBaseReceiver.eC2DMRegStati.THIRD_PARTY_REG_TRY_AGAIN)
		{
			Logger.d ("Erneuter Versuch der Registrierung bei unserem Push-Server.");

			InternetConnector internetConnector = new InternetConnector (443, true);
			
			internetConnector.registerWithOurPushServer (David.m_theApplicationContext,
				C2DMessaging.getRegistrationId (David.m_theApplicationContext));
		}
	}

	/**
	 * Disables and unchecks the six push checkboxes, leaving the time-frame box alone. The
	 * unchecked state is what collectData later saves, and each uncheck triggers changeButton.
	 */
	private void disableInboxPushSubCheckBoxes()
	{
		m_cbPrefInboxPushPushDisplaySubject.setEnabled (false); 
		m_cbPrefInboxPushNotifyPrioHigh.setEnabled (false);
		m_cbPrefInboxPushNotifyPrioNormal.setEnabled (false);
		m_cbPrefInboxPushNotifyPrioLow.setEnabled (false);
		m_cbPrefInboxPushNotifyReminders.setEnabled (false);
		m_cbPrefInboxPushNotifyCCMessages.setEnabled (false); 


		m_cbPrefInboxPushPushDisplaySubject.setChecked (false); 
		m_cbPrefInboxPushNotifyPrioHigh.setChecked (false);
		m_cbPrefInboxPushNotifyPrioNormal.setChecked (false);
		m_cbPrefInboxPushNotifyPrioLow.setChecked (false);
		m_cbPrefInboxPushNotifyReminders.setChecked (false);
		m_cbPrefInboxPushNotifyCCMessages.setChecked (false); 
	}

	/**
	 * Runs after saveSettings, so isAnyAccountUsingPush sees the new state. On first start,
	 * checking any of the five notify boxes triggers registration; subject display does not count.
	 * Otherwise registration changes only if overall push use flipped, or push is in use while the
	 * status is NO_PUSH or NOT_FROM_MARKET: with no push left the device unregisters, else it
	 * registers. Example: push was in use when the screen opened and nothing uses it after saving,
	 * so the XOR is true and the device unregisters. Below SDK 8 nothing happens.
	 */
	private void handlePush()
	{
		Logger.enter();
		
		if (Build.VERSION.SDK_INT >= 8)
		{
			Context context = getApplicationContext();
			
			if (m_eC2DMRegStatus == C2DMBaseReceiver.eC2DMRegStati.FIRST_START &&
				(m_cbPrefInboxPushNotifyPrioHigh.isChecked() ||
					m_cbPrefInboxPushNotifyPrioNormal.isChecked() ||
					m_cbPrefInboxPushNotifyPrioLow.isChecked() ||
					m_cbPrefInboxPushNotifyReminders.isChecked() ||
					m_cbPrefInboxPushNotifyCCMessages.isChecked()
				))
			{
				checkC2DMSettings();

				C2DMessaging.registerDeviceForC2DM (context, C2DM_SENDER_ID);
			}
			else
			{
				boolean fIsAnyAccountUsingPush = m_dbOperations.isAnyAccountUsingPush();
	
				if ((m_fOrigIsAnyAccountUsingPush ^ fIsAnyAccountUsingPush) ||
					(fIsAnyAccountUsingPush && m_eC2DMRegStatus == C2DMBaseReceiver.eC2DMRegStati.NO_PUSH) ||
					(fIsAnyAccountUsingPush && m_eC2DMRegStatus == C2DMBaseReceiver.eC2DMRegStati.NOT_FROM_MARKET))
				{
					if (! fIsAnyAccountUsingPush)
					{
						C2DMessaging.unregisterDeviceFromC2DM (context);
					}
					else
					{
						checkC2DMSettings();
						
						C2DMessaging.registerDeviceForC2DM (context, C2DM_SENDER_ID);
					}
				}
			}
		}
	}
	

	/**
	 * Only an explicit false opens the sync settings screen and shows a toast; null counts as
	 * unknown and does nothing. Callers register with C2DM right afterwards either way.
	 */
	private void checkC2DMSettings()
	{
		Logger.enter();

	  	Boolean fIsEnabled = StaticMethods.isBackgroundDataEnabled (getApplicationContext());
		if (fIsEnabled != null && ! fIsEnabled)
		{
            startActivity (new Intent (android.provider.Settings.ACTION_SYNC_SETTINGS));
            Toast toast = Toast.makeText (this, 
            	"Um C2DM (Push) nutzen zu können, muss \"Hintergrunddaten\" eingeschaltet sein!", Toast.LENGTH_LONG);
            toast.setGravity (Gravity.CENTER, 0, -150);
            toast.show();
		}
	}

	/**
	 * Unlike checkC2DMSettings, this treats null as not enabled and returns false without an
	 * alert. An explicit false turns push off for all accounts in the database and shows an alert
	 * before returning false.
	 */
	private boolean isBackgroundDataEnabled()
	{
		Logger.enter();
		
		boolean fOkay = true;
		
	  	Boolean fIsEnabled = StaticMethods.isBackgroundDataEnabled (getApplicationContext());
		if (fIsEnabled == null)
		{
			fOkay = false;
		}
		else if (! fIsEnabled)
		{
			m_dbOperations.turnPushOffForAllAccounts();
			String strMessage = "Um C2DM (Push-Dienst) nutzen zu können, muss der Punkt \"Hintergrunddaten\" im Punkt " +
				"\"Konten & Synchronisierung\" eingeschaltet sein. Die Überwachung der Inbox wird ausgeschaltet. ";
			
            StaticMethods.showAlert (this, m_handler,
        		android.R.drawable.ic_dialog_alert, "david®", strMessage, 1, "OK", null, null, null, null, null);

			fOkay = false;
		}
		
		return fOkay;
	}

	/**
	 * m_handler was created along with the activity, so posting to it moves the view work onto the
	 * UI thread. Code -2 shows a short "device removed" toast and code 13 is only logged. Every
	 * other code goes to handleError.
	 */
	public void callbackRemoveDeviceToken (final int _nErrorCode, final int _nHttpResponseCode)
	{
		Logger.enter();

		m_handler.post (new Runnable()
		{
			public void run()
			{
				dismissProgressAnim();

				if (_nErrorCode == -2)
				{
					Toast toast;
					
					if (m_settings.isGerman())
					{
						toast = Toast.makeText (EditAccountDataView.this, "Das Gerät wurde entfernt.", Toast.LENGTH_SHORT);
					}
					else
					{
						toast = Toast.makeText (EditAccountDataView.this, "The device was removed.", Toast.LENGTH_SHORT);
					}
					toast.setGravity (Gravity.CENTER, 0, 0);
					toast.show();
				}
				else if (_nErrorCode == 13)
				{
					Logger.d ("Abbruch!");
				}
				else
				{
					handleError (_nErrorCode, _nHttpResponseCode);
				}
			}
		});
	}
	
	/**
	 * The same progress bar serves device-token removal and the server check.
	 */
	private void showProgressAnim()
	{
		Logger.enter();

		m_pbProgress.setVisibility (View.VISIBLE);
	}
	
	private void dismissProgressAnim()
	{
		Logger.enter();

		m_pbProgress.setVisibility (View.GONE);
	}
	
	/**
	 * Sets the status icons from the error code, then shows the network error text. Code 7 hides
	 * all three icons. Code 4 shows the tick on the server name and hides the other two, since
	 * ERROR hides an icon. Other codes hide all three. A one-entry message gets a default title, a
	 * two-entry one supplies both title and text, and any other length returns without a dialog.
	 */
	private void handleError (final int _nErrorCode, final int _nHttpResponseCode)
	{
		Logger.enter();

		if (_nErrorCode == 7)
		{
			setStatusIcon (m_ivActionIconServerName, eStatusIconTypes.ERROR);
			setStatusIcon (m_ivActionIconLogin, eStatusIconTypes.NONE);
			setStatusIcon (m_ivActionIconPassword, eStatusIconTypes.NONE);
		}
		else if (_nErrorCode == 4)
		{
			setStatusIcon (m_ivActionIconServerName, eStatusIconTypes.OK);
			setStatusIcon (m_ivActionIconLogin, eStatusIconTypes.ERROR);
			setStatusIcon (m_ivActionIconPassword, eStatusIconTypes.ERROR);
		}
		else
		{
			setStatusIcon (m_ivActionIconServerName, eStatusIconTypes.NONE);
			setStatusIcon (m_ivActionIconLogin, eStatusIconTypes.NONE);
			setStatusIcon (m_ivActionIconPassword, eStatusIconTypes.NONE);
		}
		
		String[] errorMessage = David.getNetworkError().getNetworkErrorMessage (_nErrorCode, _nHttpResponseCode, m_settings);
		String strDSTitle;
		String strDSMessage;

		Logger.e ("_nErrorCode: " + _nErrorCode + " _nHttpResponseCode: " + _nHttpResponseCode);

		if (errorMessage.length == 1)
		{
			strDSTitle = "david®";
			strDSMessage = errorMessage[0] + "\n";
		}
		else if (errorMessage.length == 2)
		{
			strDSTitle = errorMessage[0];
			strDSMessage = errorMessage[1] + "\n";
		}
		else
		{
			return;
		}

		m_fFinishOnPause = false;
		
		StaticMethodsLocal.showMessageAndFinishActivity (EditAccountDataView.this, this, strDSTitle, strDSMessage, false);
	}
	
	/**
	 * Attaches one text watcher to the seven text fields and one listener to fourteen checkboxes,
	 * all calling changeButton. SSL, ticker notify and time frame are not included: they already
	 * have listeners that call changeButton, and setOnCheckedChangeListener would replace those.
	 */
	private void setValueChangedListners()
	{
		TextWatcher tw = new TextWatcher() {
            public void  onTextChanged (CharSequence s, int start, int before, int count) {
            	Logger.enter();
    			changeButton();
            }
			public void beforeTextChanged (CharSequence s, int start, int count, int after) {}
			public void afterTextChanged (Editable s) {}
        };
        
		
        CheckBox.OnCheckedChangeListener occl =
	    	new CheckBox.OnCheckedChangeListener() {
			public void onCheckedChanged (CompoundButton _buttonView,
		        boolean _isChecked)
			{
				Logger.enter();
	        	changeButton();
	        }};

	     m_etPrefServerName.addTextChangedListener (tw);
	     m_etPrefLoginName.addTextChangedListener (tw);
	     m_etPrefPw.addTextChangedListener (tw);
	     m_etPrefAccountAlias.addTextChangedListener (tw);
	     m_etPrefOptionalUserName.addTextChangedListener (tw);
	     m_etPrefSignature.addTextChangedListener (tw);
	     m_etPrefOptionalPort.addTextChangedListener (tw);
	  
	     m_cbPrefEnableAddressSync.setOnCheckedChangeListener (occl);
	     m_cbPrefDefaultAccount.setOnCheckedChangeListener (occl);
	     m_cbPrefInboxNotify.setOnCheckedChangeListener (occl);
	     m_cbPrefInboxPlaySound.setOnCheckedChangeListener (occl);
	     m_cbPrefInboxVibrate.setOnCheckedChangeListener (occl);
	     m_cbPrefTickerPlaySound.setOnCheckedChangeListener (occl);
	     m_cbPrefTickerVibrate.setOnCheckedChangeListener (occl);
	     m_cbPrefTickerShowMessagesInTicker.setOnCheckedChangeListener (occl);
	     m_cbPrefInboxPushPushDisplaySubject.setOnCheckedChangeListener (occl);
	     m_cbPrefInboxPushNotifyPrioHigh.setOnCheckedChangeListener (occl);
	     m_cbPrefInboxPushNotifyPrioNormal.setOnCheckedChangeListener (occl);
	     m_cbPrefInboxPushNotifyPrioLow.setOnCheckedChangeListener (occl);
	     m_cbPrefInboxPushNotifyReminders.setOnCheckedChangeListener (occl);
	     m_cbPrefInboxPushNotifyCCMessages.setOnCheckedChangeListener (occl);
	}

	/**
	 * The animated form used by every listener; only onCreate uses the non-animated one.
	 */
	private void changeButton()
	{
		changeButton (true);
	}
	
	/**
	 * Derives the center button from the snapshot and the required fields. A changed form with
	 * server and login filled gives USE_SETTINGS (blue), and a changed form with either empty
	 * gives GONE. An unchanged form gives GONE for id -3 and REMOVE (red) otherwise. Example: an
	 * existing account opens as REMOVE, editing the alias makes it USE_SETTINGS, and clearing the
	 * login then hides it. Fade-in plays only when coming from GONE, and the click listener is
	 * replaced on each switch.
	 */
	private void changeButton (boolean _fAnimateButtons)
	{
		Logger.enter();

		eCenterButtonTypes eOrigingalCenterButtonType = m_eCenterButtonType;
		
		if (haveAnySettingsChanged())
		{
			if ((m_etPrefLoginName.getText().length() == 0) ||
				(m_etPrefServerName.getText().length() == 0))
			{
				m_eCenterButtonType = eCenterButtonTypes.GONE;
			}
			else
			{
				m_eCenterButtonType = eCenterButtonTypes.USE_SETTINGS;
			}
		}
		else
		{
			if (m_nSettingsId == -3)
			{
				m_eCenterButtonType = eCenterButtonTypes.GONE;
			}
			else
			{
				m_eCenterButtonType = eCenterButtonTypes.REMOVE;
			}
		}
		
		if (eOrigingalCenterButtonType != m_eCenterButtonType)
		{
			switch (m_eCenterButtonType)
			{
				case GONE:
					if (_fAnimateButtons)
					{
						m_bttnActOnAccount.startAnimation (m_animFadeOut);
					}
					m_bttnActOnAccount.setVisibility (View.INVISIBLE);
					break;
				case REMOVE:
					if ((eOrigingalCenterButtonType == eCenterButtonTypes.GONE) && _fAnimateButtons)
					{
						m_bttnActOnAccount.startAnimation (m_animFadeIn);
					}
					m_bttnActOnAccount.setVisibility (View.VISIBLE);
					m_bttnActOnAccount.setBackgroundResource (R.drawable.bttn_bg_red);
				
					if (m_settings.isGerman())
					{
						m_bttnActOnAccount.setText ("Konto löschen");
					}
					else
					{
						m_bttnActOnAccount.setText ("Delete Account");
					}
					
					m_bttnActOnAccount.setOnClickListener (new View.OnClickListener()
					{
						
						public void onClick (View _arg0)
						{
							Logger.enter ("m_bttnActOnAccount.onClick()");

							reallyRemoveAccount();
						}
					});					
					break;
				case USE_SETTINGS:
					if ((eOrigingalCenterButtonType == eCenterButtonTypes.GONE) && _fAnimateButtons)
					{
						m_bttnActOnAccount.startAnimation (m_animFadeIn);
					}
					m_bttnActOnAccount.setVisibility (View.VISIBLE);
					m_bttnActOnAccount.setBackgroundResource (R.drawable.bttn_bg_blue);
				
					if (m_settings.isGerman())
					{
						m_bttnActOnAccount.setText ("Konto jetzt verwenden");
					}
					else
					{
						m_bttnActOnAccount.setText ("Use settings now");
					}
					
					m_bttnActOnAccount.setOnClickListener (new View.OnClickListener()
					{
						
						public void onClick (View _arg0)
						{
							Logger.enter ("m_bttnUseAccount.onClick()");

							David.m_bStart = true;
					    	useSettings();
						}
					});					
					break;
				default:
					Logger.toImplement ("Dieser Typ ist nicht implemntiert!");
			}
		}
	}

	/**
	 * Disables the center button so a second tap cannot start another check. It is enabled again
	 * by the check's callback, by cancel in the credentials dialog, or when no network is found.
	 * collectData runs first so that isComplete and the check see the edited values.
	 */
	private void useSettings()
	{
		Logger.enter();

		showProgressAnim();
		
		collectData();
		
		m_bttnActOnAccount.setEnabled (false);
		
		if (! m_settings.isComplete())
		{
			handleMissingAccountData();
		}
		else
		{
			runVersionCheck();
		}
	}
	
	/**
	 * Without a network connection the button and progress bar are reset and a message-and-finish
	 * dialog appears. Otherwise a new FullVersionChecker reports back through
	 * callbackCheckServerVersionResult.
	 */
	private void runVersionCheck()
	{
		Logger.enter();
		
		if (! InternetConnector.isAvailable (David.m_theApplicationContext))
		{
			m_bttnActOnAccount.setEnabled (true);
	        
	        dismissProgressAnim();
	        
		    if (m_settings.isGerman())
		    {
		    	StaticMethodsLocal.showMessageAndFinishActivity (EditAccountDataView.this, this, null,
		    		"Es besteht keine Verbindung zum Internet.", false);
		    }
		    else
		    {
		    	StaticMethodsLocal.showMessageAndFinishActivity (EditAccountDataView.this, this, null,
		    		"No internet connection available.", false);
		    }
		}
		else
		{
			m_fullVersionChecker = new FullVersionChecker (this, m_settings);
			m_fullVersionChecker.checkVersion (false, true);
		}
	}
	
	/**
	 * Code 13 changes nothing on screen; other results run on the UI thread, re-enable the button
	 * and hide the progress bar. Code 11 with HTTP 200 marks all three fields OK, puts the
	 * password into the result intent and collects the form again. It then replaces the port with
	 * iFunctionPort, saves, makes this account current, flags the intent and runs handlePush
	 * before finishing with RESULT_OK. HTTP 505 marks the server version as not OK and shows the
	 * wrong-version alert; anything else goes to handleError.
	 */
	public void callbackCheckServerVersionResult (final int _nErrorCode, final int _nHttpResponseCode,
		final int iFunctionPort)
	{
		Logger.enter();

		Logger.d ("_nErrorCode: " + David.getNetworkError().getNetworkErrorCodeName (_nErrorCode)
				+ " _nHttpResponseCode: " + _nHttpResponseCode);
	
		if (_nErrorCode == 13)
		{
			Logger.d ("Abbruch...");
		}
		else
		{
			runOnUiThread (new Runnable()
			{
				public void run()
				{
					m_bttnActOnAccount.setEnabled (true);
					
					dismissProgressAnim();

					if (_nErrorCode == 11 && _nHttpResponseCode == 200)
					{
						setStatusIcon (m_ivActionIconServerName, eStatusIconTypes.OK);
						setStatusIcon (m_ivActionIconLogin, eStatusIconTypes.OK);
						setStatusIcon (m_ivActionIconPassword, eStatusIconTypes.OK);
						
						Logger.d ("Server-Version und Logindaten war ok!");
	
						m_returnDataIntent.putExtra ("UserPw", m_settings.password);
						
						collectData();
						m_settings.port = iFunctionPort;
						m_settings.saveSettings();
						m_dbOperations.setSettingsToCurrent (m_settings.ID);
	
						m_returnDataIntent.putExtra ("STR_INTENT_EXTRA_USE_SETTINGS_NOW", true);

						handlePush();
						
						finishUpActivity (Activity.RESULT_OK);
					}
					else if (_nHttpResponseCode == 505)
					{
						David.m_eServerVersionOkStatus = David.eServerVersionOkStati.NO;

						showWrongVersionScreen();
					}
					else
					{
						handleError (_nErrorCode, _nHttpResponseCode);
					}
				}
			});
		}
	}
	
	/**
	 * Empty overload of the same callback; results delivered through it are ignored here.
	 */
	public void callbackCheckServerVersionResult (final int _nErrorCode, final int _nHttpResponseCode)
	{

	}
	
	/**
	 * Only logs an error.
	 */
	public void callbackCheckClientVersionResult (globals.eVersionCheckStati _eVersionCheckStatus, String _strMessage)
	{
		Logger.e ("Warum wurde dieser Callback angesprungen? Der ClientVersionCheck sollte gar nicht angestossen werden!");
	}
	
	/**
	 * Credentials dialog shown when m_settings.isComplete fails. The login field is prefilled, the
	 * password field always starts empty, and focus goes to the first empty one. OK with both
	 * fields filled stores them, copying the password to the main form only when the save-password
	 * box is ticked, then reruns runVersionCheck. An empty field instead shows an alert whose OK
	 * reopens this dialog. Cancel re-enables the center button and hides the progress bar.
	 */
	private void handleMissingAccountData()
	{
		Logger.enter();
		
		m_settings.hasBeenLoggedIn = false;

		LayoutInflater factory = LayoutInflater.from (this);
	    final View textEntryView = factory.inflate (R.layout.alert_dialog_enter_password, null);

	    final EditText etEnterAccountDataLoginName = (EditText)textEntryView.findViewById (R.id.etEnterAccountDataLoginName);
	    final EditText etEnterAccountDataPassword = (EditText)textEntryView.findViewById (R.id.etEnterAccountDataPassword);
	    final TextView tvEnterAccountDataHeader = (TextView)textEntryView.findViewById (R.id.tvEnterAccountDataHeader);
	    
	    final CheckBox cbSavePassword = (CheckBox)textEntryView.findViewById (R.id.cbSavePassword);
	    cbSavePassword.setChecked (m_settings.savePassword);
	    
	    if (m_settings.language.equalsIgnoreCase ("eng"))
	    {
	    	cbSavePassword.setText (" Save password");
	    }
	    else
	    {
	    	cbSavePassword.setText (" Passwort speichern");
	    }
	    if (m_settings.userName != null)
	    {
	    	etEnterAccountDataLoginName.setText (m_settings.userName);
	    }
	    if (m_settings.password != null)
	    {
	    	// Das gespeicherte Passwort wird im Dialog nicht vorbelegt
	    	etEnterAccountDataPassword.setText ("");
	    }
	    
    	if (etEnterAccountDataLoginName.getText().toString().length() == 0)
    	{
    		etEnterAccountDataLoginName.requestFocus();
    	}
    	else if (etEnterAccountDataPassword.getText().toString().length() == 0)
    	{
    		etEnterAccountDataPassword.requestFocus();
    	}
	    
	    etEnterAccountDataLoginName.setHint ("Loginname");
	    String strHeader;
	    if (m_settings.language.equalsIgnoreCase ("eng"))
	    {
	    	strHeader = "Enter access data for:\n";
	    	etEnterAccountDataPassword.setHint ("Password");
	    }
	    else
	    {
	    	strHeader = "Zugangsdaten eingeben für:\n";
	    	etEnterAccountDataPassword.setHint ("Passwort");
	    }
	    
	    if (m_settings.alias != null && m_settings.alias.length() > 0)
	    {
	    	strHeader += m_settings.alias;
	    }
	    else
	    {
	    	strHeader += m_settings.serverIp;
	    }
	    tvEnterAccountDataHeader.setText (strHeader);
	    
	    AlertDialog.Builder adb = new AlertDialog.Builder (this);
	    adb.setView (textEntryView);

        adb.setPositiveButton ("OK", new DialogInterface.OnClickListener()
        {
           public void onClick (DialogInterface _dialog, int _nWhichButton)
           {
                Logger.enter ("Dialog.onClick()");

	    		String strUserName = ((EditText)textEntryView.findViewById (R.id.etEnterAccountDataLoginName)).getText().toString();
	    		String strPassword = ((EditText)textEntryView.findViewById (R.id.etEnterAccountDataPassword)).getText().toString();
				_dialog.cancel();

	    		if (!TextUtils.isEmpty (strUserName) && !TextUtils.isEmpty (strPassword))
				{
					m_settings.savePassword = ((CheckBox)textEntryView.findViewById (R.id.cbSavePassword)).isChecked();
					m_settings.userName = strUserName;
					m_settings.password = strPassword;
					if (m_settings.savePassword)
					{
						m_etPrefPw.setText (m_settings.password);
					}
					// Setting the login field runs the text watcher, so the center button is
					// recomputed before the check starts.
					m_etPrefLoginName.setText (m_settings.userName);
					runVersionCheck();
				}
	    		else
	    		{
	    			DialogInterface.OnClickListener oclRestart = new DialogInterface.OnClickListener()
	    			{
	    				
	    				public void onClick (DialogInterface _dialog, int _nWhich)
	    				{
	    					handleMissingAccountData();
	    				}
	    			};
	    			
	    			if (m_settings.language.equalsIgnoreCase ("eng"))
					{
						StaticMethods.showAlert (EditAccountDataView.this, m_handler,
							android.R.drawable.ic_dialog_alert, "david®", "Empty fields are not allowed.", 1, "Ok", null, null,
							oclRestart, null, null);
					}
					else
					{
						StaticMethods.showAlert (EditAccountDataView.this, m_handler,
							android.R.drawable.ic_dialog_alert, "david®", "Leere Felder sind nicht zulässig.", 1, "Ok", null, null,
							oclRestart, null, null);
					}
	    		}
           }
        });

	    adb.setOnKeyListener (new MissingAccountDataDialogOKL());
        
	    String strCancelButton = "Abbrechen";
	    if (m_settings.language.equalsIgnoreCase ("eng"))
	    {
	    	strCancelButton = "Cancel";
	    }
	    
	    adb.setNegativeButton (strCancelButton, new DialogInterface.OnClickListener()
	    {
	        public void onClick (DialogInterface _dialog, int _nWhichButton)
	        {
	        	Logger.enter();

	        	_dialog.cancel();

	            m_bttnActOnAccount.setEnabled (true);
	            
	            dismissProgressAnim();
	        }
	     });

	    AlertDialog ad = adb.create();
        
	    ad.show();
	    // The keyboard is forced visible for this dialog, unlike the main form, which keeps it
	    // hidden.
	    ad.getWindow().setSoftInputMode (WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
	}
	
	/**
	 * Fills the server name into the message's xyz placeholder; the text is chosen with isEnglish.
	 */
	private void showWrongVersionScreen()
	{
	    Logger.enter();
	    
		String strMessage = "";
		
		if (m_settings.isEnglish())
		{
			strMessage = "david® SiteCare\u2122 is not activated on server xyz, which is required for this software to run.".
				replace ("xyz", m_settings.serverIp);
		}
		else
		{
			strMessage = "Auf dem Server xyz ist david® SiteCare\u2122 nicht aktiviert, was für den Betrieb dieser Software erforderlich ist.".
				replace ("xyz", m_settings.serverIp);
		}
		
	    StaticMethods.showAlert (this, m_handler,
			android.R.drawable.ic_dialog_alert, "david®", strMessage, 1, "Ok", null, null,
			null, null, null, false);
	}
	
	/**
	 * A null icon is only logged. OK shows the green tick; NONE, ERROR and any other type hide the
	 * icon with GONE.
	 */
	private void setStatusIcon (ImageView _vIcon, eStatusIconTypes _eStatusIconType)
	{
		Logger.enter();

		if (_vIcon == null)
		{
			Logger.e ("_vIcon darf nicht null sein!");
		}
		else
		{
			switch (_eStatusIconType)
			{
				case OK:
					_vIcon.setImageResource (R.drawable.aktionshaken_gruen);
					_vIcon.setVisibility (View.VISIBLE);
					break;
				default:
					_vIcon.setVisibility (View.GONE);
			}
		}
	}

	/**
	 * Save requires a server name. With one, a running check is stopped, the contact suggestion
	 * lists are rebuilt, and saveDataAndFinish stores the form without contacting the server. In
	 * the empty-server alert, the text goes in the title argument and the message argument is
	 * null.
	 */
	private class OnSaveButtonClickListenerClass
		implements View.OnClickListener
	{
		public void onClick (View v)
		{
			Logger.enter();

		    if (m_etPrefServerName.getText().length() <= 0)
		    {
		        if (m_settings.isEnglish())
		        {
			        StaticMethods.showAlert (EditAccountDataView.this, m_handler,
			            android.R.drawable.ic_dialog_alert, "Please specify a server.", null, 1, "OK", null, null,
			            null, null, null);
		        }
		        else
		        {
			        StaticMethods.showAlert (EditAccountDataView.this, m_handler,
			            android.R.drawable.ic_dialog_alert, "Bitte geben Sie einen Server an.", null, 1, "OK", null, null,
			            null, null, null);
		        }
		    }
		    else
		    {
		    	if (m_fullVersionChecker != null)
		    	{
		    		m_fullVersionChecker.stopNetworking();
		    	}
		    	
	            ContactManagerSuggestionList.getInstance().reset();
	            ContactManagerSuggestionList.getInstance().fillSugesstionsLists();
		    	
				saveDataAndFinish();
		    }
		}
	}
	
	/**
	 * Steps back one level. Options returns to login and fades Save back in. Any sub-panel returns
	 * to options, hiding the progress bar when leaving the push panel. On login the screen ends,
	 * through the abandon-data dialog if the form changed, otherwise directly with
	 * RESULT_CANCELED. Both flippers always go back together.
	 */
	private class OnCancelButtonClickListenerClass
		implements View.OnClickListener
	{
		public void onClick (View v)
		{
			Logger.enter();
			
			switch (m_eShownScreen)
			{
				case OPTIONS:
					m_eShownScreen = eShownScreens.LOGIN;

					m_bttnPrefSave.startAnimation (m_animFadeIn);
					m_bttnPrefSave.setVisibility (View.VISIBLE);

					m_vfOptions.setInAnimation (getApplicationContext(), R.anim.slide_in_left);
					m_vfOptions.setOutAnimation (getApplicationContext(), R.anim.slide_out_right);
					
					m_vfOptions.showPrevious();
					
					m_vfViewTitle.setInAnimation (getApplicationContext(), R.anim.slide_in_left);
					m_vfViewTitle.setOutAnimation (getApplicationContext(), R.anim.slide_out_right);
					m_vfViewTitle.showPrevious();
					
					requestFocus();
					break;
				case SIGNATURE:
				case NOTIFY_INBOX:
				case NOTIFY_TICKER:
				case PUSH_INBOX:
					if (m_eShownScreen == eShownScreens.PUSH_INBOX)
					{
						dismissProgressAnim();
					}
					
					m_eShownScreen = eShownScreens.OPTIONS;

					m_vfOptions.setInAnimation (getApplicationContext(), R.anim.slide_in_left);
					m_vfOptions.setOutAnimation (getApplicationContext(), R.anim.slide_out_right);
					
					m_vfOptions.showPrevious();
					
					m_vfViewTitle.setInAnimation (getApplicationContext(), R.anim.slide_in_left);
					m_vfViewTitle.setOutAnimation (getApplicationContext(), R.anim.slide_out_right);
					m_vfViewTitle.showPrevious();
					
					requestFocus();
					break;
				case LOGIN:
				default:
					m_vfOptions.setInAnimation (getApplicationContext(), R.anim.slide_in_right);
					m_vfOptions.setOutAnimation (getApplicationContext(), R.anim.slide_out_left);
					
					m_vfViewTitle.setInAnimation (getApplicationContext(), R.anim.slide_in_right);
					m_vfViewTitle.setOutAnimation (getApplicationContext(), R.anim.slide_out_left);

					if (haveAnySettingsChanged())
					{
						StaticMethodsLocal.showAbandonDataDialog (EditAccountDataView.this, m_handler, m_oclAbandonData);
					}
					else
					{
						finishUpActivity (Activity.RESULT_CANCELED);
					}
					break;
			}
		}
	}
}
