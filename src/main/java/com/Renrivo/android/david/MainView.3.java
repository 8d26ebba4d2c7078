package com.Renrivo.android.david;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.text.format.Time;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import com.Renrivo.android.Helpers.AddressAccounts.AddressAccountsManager;
import com.Renrivo.android.Helpers.DBOperations;
import com.Renrivo.android.Helpers.Logger;
import com.Renrivo.android.Helpers.Preferences;
import com.Renrivo.android.Helpers.SlidingDrawerManager;
import com.Renrivo.android.Helpers.StaticMethods;
import com.Renrivo.android.Helpers.StaticMethodsLocal;
import com.Renrivo.android.OnAnythingListners.ISwitchAccountOCL;
import com.Renrivo.android.basis.ArchiveTreeItem;
import com.Renrivo.android.basis.Attachment;
import com.Renrivo.android.basis.Message;
import com.Renrivo.android.basis.Settings;
import com.Renrivo.android.eingangsbuch.MsgActionEntryList;
import com.Renrivo.android.eingangsbuch.MsgActionPutMsg;
import com.Renrivo.android.interfaces.ICallbackActionMove;
import com.Renrivo.android.interfaces.ICallbackActionSetMsgAsViewed;
import com.Renrivo.android.interfaces.ICallbackEntryListAction;
import com.Renrivo.android.interfaces.ICallbackFullVersionChecker;
import com.Renrivo.android.interfaces.ICallbackMsgActionDeleteEntry;
import com.Renrivo.android.interfaces.ICallbackMsgActionPutMsg;
import com.Renrivo.android.interfaces.ICallbackNetworkStateChanged;
import com.Renrivo.android.interfaces.ICallbackSnapShotUri;
import com.Renrivo.android.interfaces.IFolderListButtonOnClickListener;
import com.Renrivo.android.interfaces.IFolderListOnClickListenerGenerator;
import com.Renrivo.android.interfaces.IIsBackgroundDataEnabled;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.handmark.pulltorefresh.library.PullToRefreshStaticMethods;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;

public class MainView extends Activity	implements
										    ICallbackEntryListAction,
                                	    	    ICallbackFullVersionChecker,
                    	    	    	    ICallbackMsgActionDeleteEntry,
                    	    	    	    ISwitchAccountOCL,
                    	    	    	    ICallbackActionSetMsgAsViewed,
                    	    	    	    SlidingDrawerManager.ICreateNewMessageItem,
                    	    	    	    IIsBackgroundDataEnabled,
                    	    	    	    IFolderListOnClickListenerGenerator,
                    	    	    	    IFolderListButtonOnClickListener,
                    	    	    	    ICallbackNetworkStateChanged,
                    	    	    	    ICallbackActionMove,
                    	    	    	    ICallbackSnapShotUri,
                      	                ICallbackMsgActionPutMsg
{
	/**
	 * Static fields are shared by all instances of this activity.
	 */
	static private DBOperations			m_dbOperations				= null;
	static private Long					m_lFeedsArchiveId			= null;
	static private ArchiveTreeItem		m_currentArchive			= null;	// Current position within Treeview
	
	private boolean						m_fSplashStillRunning		= true;						// set to false after the splash activity returned
	private Handler 					m_handler					= new Handler();				// Handler to use for various runnables
	private boolean						m_fDSIsFatalError			= false;

	private Preferences					m_preferences				= null;
	
	private ProgressBar					m_pbProgress				= null;
	
	private boolean						m_fWrongVersion				= false;
	private MsgActionEntryList			m_msgActionEntryList		= null;
	private Settings					m_settings					= null;

	//Dauerhaft benötigte Views
	private int							m_nNumberOfMessagesInDBForArchive	= 0;

	private ListView					m_lvFolderList					= null;

	private TextView 					m_tvInboxViewLoadNextRows		= null;		// "more rows available" message on failure
	private TextView 					m_tvInboxViewStatus				= null;		// "Loading rows"
		
	private int							m_nUnhandledMessagesCount	= 0;
	/**
	 * When set, the next onResume skips its normal handling, because the views have already been
	 * set here.
	 */
	private boolean						m_fDontDoAnythingOnResume	= false;

    private boolean 					m_fLoadedInboxOnce 			= false;
    private boolean 					m_fLoadedTickerOnce 		= false;
    
	private ArchiveTreeItem				m_rootArchive				= null;
	private ArchiveTreeItem				m_inboxArchive				= null;
	private boolean						m_fInboxArchiveExists		= true;

	private ArrayList<ArchiveTreeItem>	m_alArchives				= null;
	private ArrayList<ArchiveTreeItem>	m_alMoveArchives			= null;
  
	private PullToRefreshListView		m_PullToRefreshListView		= null;
	private Uri							m_uriCameraSnapshot			= null;
	private Uri							m_uriPhotoGallery			= null;
	private	SlidingDrawerManager		m_sdm						= null;
	private MsgActionPutMsg				m_msgActionPutMsg			= null;
	/**
	 * Holds the scan being assembled across camera or gallery returns; null between scans.
	 */
	private Message						m_ScanMessage;
	private AlertDialog					m_adScanSendingInProcess	= null;
	
	/**
	 * Dispatches on the request code; a splash return (1) with an OK result continues past its own
	 * block and reaches only the error-state reset below.
	 */
	@Override
	protected void onActivityResult(int _nReturningActivityNumber,int _nResultCode, Intent _dataIntent)
	{
		Logger.enter();
		
		Logger.d("nReturningActivityNumber: " + String.valueOf(_nReturningActivityNumber) + " resultCode: " + String.valueOf(_nResultCode));

		//Rückkehr vom Splash
		if (_nReturningActivityNumber == 1)
		{
			//Der Splash ist gerade beendet worden
			m_fSplashStillRunning = false;

			//Die Meldung "zu alte Serverversion" muss angezeigt werden
			if (m_fWrongVersion)
			{
				showWrongVersionScreen();

				return;
			}

			// The flip animation and handleError run even when the splash did not return OK,
			// before the activity is finished.
			showFlipAnimation();

			// Alle moeglichen Fehlermeldungen abfangen
			handleError();

			// Ohne OK-Ergebnis die Activity beenden
			if (_nResultCode != RESULT_OK)
			{
				finishUpActivity();
				return;
			}
		}
		
		if (_nReturningActivityNumber == 5)
		{
			//Die Meldung "zu alte Serverversion" muss angezeigt werden
			if (m_fWrongVersion)
			{
				showWrongVersionScreen();				
				return;
			}

			// Alle moeglichen Fehlermeldungen abfangen
			handleError();
		}
		
		if (_nReturningActivityNumber == 3)
		{
			finishUpActivity();
		}
		else
		{
			//Bei einem schweren DS-Fehler
			if (_nReturningActivityNumber == 2 && m_fDSIsFatalError)
			{
				//dann die Activity beenden, es gibt keine Chance
				finishUpActivity();
			}
			else
			{
				//reset Errorcode und Error-to-show
				setWebViewErrorCode(0);
				// Reached for every code except 3 and a fatal 2, so the error state is cleared
				// only after handleError above has read it.
				setErrorToShow(false); 

				//Rückkehr mit angeforderter Aktion
				if (_nReturningActivityNumber == 20)
				{
					if (_dataIntent != null)
					{
						requeryMessageCursor();
						// The extra must hold an eRequestedActions ordinal; when it is missing,
						// NOTHING is assumed.
						int iAction = _dataIntent.getIntExtra("Action",globals.eRequestedActions.NOTHING.ordinal());
						globals.eRequestedActions eAction = globals.eRequestedActions.values()[iAction];
	
						if (eAction == globals.eRequestedActions.DELETE_MESSAGE ||
						    eAction == globals.eRequestedActions.MOVE_MESSAGE)
						{
							// Only delete and move refresh the footer text here.
							PullToRefreshStaticMethods.setListFooterText(m_currentArchive, m_nNumberOfMessagesInDBForArchive, m_settings, m_tvInboxViewLoadNextRows, m_tvInboxViewStatus, m_PullToRefreshListView);
						}
	
					}
				}
				else
				if (_nReturningActivityNumber != 6 && _nReturningActivityNumber != 8
				    && _nReturningActivityNumber != 9 && _nReturningActivityNumber != 16
				    && _nReturningActivityNumber != 17)
				{
				if (_nReturningActivityNumber == 18)
				{
					//Das Passwort merken
					String strPassword = m_settings.password;
					
					//Die Settings aus einer neuen Instanz übernehmen
					Settings settings = new Settings();
					// The password is held across the reload so the in-memory value is kept
					// whatever the new instance holds.
					m_settings.fillCompletelyFromSettings(settings);
					
					//Das Passwort wieder im Objekt setzen
					m_settings.password = strPassword;
					
					//Ist ein Neustart der App erforderlich?
					if (_nResultCode == 1337)
					{
						//Die Tablet-Einstellung wird aus den SharedPreferences gelesen
						David.m_fIsTablet = m_preferences.getPreference("PREF_IS_TABLET_LAYOUT", David.m_fIsTablet);

						//Die App muss sich nun selbst neu starten.
						StaticMethodsLocal.restartApp(this);
					}
					else
					{
						//Den Sprachparser zurücksetzen
						David.resetLangParser();
	
						//Menüeinträge neu erstellen
						createOptionsMenuDialogAdapter();
						
						//Buttontexte neu setzen
						setBottomButtonTexts();
						
						//Seitentitel neu setzen
						setPageTitle();
						
						//Sichtbarkeit der Buttons neu setzen
						updateTopBarButtons();
						
						//Sichtbarkeit anderer GUI-Elemente neu setzen
						showOrHideFooter();
	
						// Root-Einstellungen des RootArchivs aktualisieren
						m_rootArchive.changeRootSettings();
						
						// Ordnerliste neu befüllen
						refillFolderListView();
	
						//Nach der Rückkehr wird Resume nochmals aufgerufen. Da wir bereits die Views gesetzt haben
						//Wäre es falsch, die Activity die onResume nochmals vollständig abhandeln zu lassen
						m_fDontDoAnythingOnResume = true;
	
						//sliding Drawer neu befüllen
						m_sdm.setValues(m_settings.isEnglish());
					}
				}
				else
				if (_nReturningActivityNumber == 19)
				{
					// Wenn Einstellungen geändert wurden, muss alles gelöscht und von vorne gestartet werden
					boolean fRelevantSettingsChanged = false;
					
					if (_dataIntent != null)
					{
						fRelevantSettingsChanged = _dataIntent.getBooleanExtra("STR_INTENT_EXTRA_HAVE_RELEVANT_SETTINGS_CHANGED", false);
					}
							
					if (fRelevantSettingsChanged == false)
					{
						//Ergebnis abarbeiten
						if (_nResultCode == RESULT_CANCELED)
						{
                            // Progress ausblenden
                            dismissProgressAnim();

							// This prevents the onResume that follows this return from running its
							// full handling again.
							m_fDontDoAnythingOnResume = true;
						}

						//Wenn die Grunddaten nun gesetzt sind, dann den Chat starten
						if (m_settings.isComplete() && m_settings.hasBeenLoggedIn)
						{
							// The chat service starts only when the settings are complete and a
							// login has already happened.
							StaticMethodsLocal.startChatService(this, m_inboxArchive, m_lFeedsArchiveId);
						}
					}
					else
					{
						// Die Kontakte des Adresskontos sichtbar schalten
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO)
						{
							// Making the account's contacts visible and resetting the sync status
							// happen only on API level 8 and later.
							AddressAccountsManager.setContactsVisibleForAccount(m_settings.addressAccountName);

							// Einen fehlerhaften Sync-Status auf "fertig" zurücksetzen
							if (globals.eSyncStati.ERROR.ordinal() ==
							        m_preferences.getPreference("SyncStatus", globals.eSyncStati.UNKNOWN.ordinal()))
							{
								// Only an ERROR status becomes DONE; when no status was ever
								// stored, the UNKNOWN default leaves it untouched.
								m_preferences.setPreference("SyncStatus", globals.eSyncStati.DONE.ordinal());
							}
						}

						//Flags zurücksetzen
						m_fLoadedInboxOnce = false;
						// Clearing both flags lets the inbox and the ticker load again for the
						// changed account settings.
						m_fLoadedTickerOnce = false;

						//Die Versionsprüfung muss erneut laufen
						David.m_eServerVersionOkStatus = David.eServerVersionOkStati.NOT_RUN_YET;

						//Die Settings aus der globalen Instanz ziehen
						Settings settings = StaticMethodsLocal.getGlobalSettings();
						// This reload takes the global settings, unlike the fresh instance used
						// for codes 18 and 28.
						m_settings.fillCompletelyFromSettings(settings);

						//Buttontexte neu setzen
						setBottomButtonTexts();

						//Optionen neu befüllen
						createOptionsMenuDialogAdapter();

						//Root neu laden
						loadRoot(true);

						//Inbox zurücksetzen
						resetInbox();

						resetTopBarButtons();

						if (_nResultCode == RESULT_OK)
						{
							//Die Settings wurden geändert
							startEverythingAfterSettingsChanged();
						}
						else
						if (_nResultCode == RESULT_CANCELED)
						{
							//KEIN checkVersion() aufrufen!

							m_inboxArchive					= null;
							// These fields are static, so clearing them affects every MainView
							// instance.
							m_lFeedsArchiveId				= null;
							m_currentArchive					= m_rootArchive;
							m_fDontDoAnythingOnResume	= true;

							updateTopBarButtons();
							switchToMessageList();

							// Progress ausblenden
							dismissProgressAnim();
						}
						else
						{
							Logger.e("Resultcode war nicht cancel und nicht ok!");
						}
					}
				}
				else
				if (_nReturningActivityNumber == 28)
				{
					//Das Passwort merken
					String strPassword = m_settings.password;
					
					//Die Settings aus einer neuen Instanz übernehmen
					Settings settings = new Settings();
					m_settings.fillCompletelyFromSettings(settings);
					
					//Das Passwort wieder im Objekt setzen
					m_settings.password = strPassword;
				}
				else
				if (_nReturningActivityNumber == 30)
				{
					setBottomButtonPressed();
				}
				else
				{
				//Rückkehr von der Kamera
				if (_nReturningActivityNumber == 35)
				{
					try
					{
						if (m_uriCameraSnapshot == null)
            {
	            return;
            }
		        
		        File file = new File(m_uriCameraSnapshot.getPath());
		        
		        // The file exists only if the camera wrote into it; without it, no new message is
		        // opened.
		        if (file != null && file.exists())
            {
		    			Intent intent = new Intent();
			        intent.putExtra("INTENT_EXTRA_PHOTO_MAIL_ATTACHMENT_URI", m_uriCameraSnapshot);
			        intent.putExtra("INTENT_EXTRA_PHOTO_MAIL_ATTACHMENT_CID", StaticMethodsLocal.getNewCid());
			        intent.putExtra("Action", globals.eRequestedActions.NEW_PHOTO_MAIL.ordinal());
	            intent.setClassName(David.m_theApplicationContext, NewMessageView.class.getName());
			        this.startActivityForResult(intent, 7);
            }
					}
				  catch (Exception _e)
				  {
      	  	Logger.e("Ausnahme 039_0004-1: ", _e);
				  }  	  	
				}
				
				//Rückkehr aus der Galerie
				if (_nReturningActivityNumber == 36)
				{
					try
					{					
		        m_uriPhotoGallery = _dataIntent.getData();
		        if (m_uriPhotoGallery == null)
            {
	            return;
            }
		        
		    		Intent intent = new Intent();
            intent.putExtra("INTENT_EXTRA_PHOTO_MAIL_ATTACHMENT_URI", _dataIntent.getData());
            intent.putExtra("INTENT_EXTRA_PHOTO_MAIL_ATTACHMENT_CID", StaticMethodsLocal.getNewCid());
            intent.putExtra("Action", globals.eRequestedActions.NEW_PHOTOALBEN_MAIL.ordinal());
            intent.setClassName(David.m_theApplicationContext, NewMessageView.class.getName());
            this.startActivityForResult(intent, 7);
            // Cleared after the hand-off so that a later return with code 37 does not see this
            // gallery URI.
            m_uriPhotoGallery = null;
					}
				  catch (Exception _e)
				  {
      	  	Logger.e("Ausnahme 039_0004-1: ", _e);
				  }  	  	
				}
								
				//Rückkehr beim Scannen
				if (_nReturningActivityNumber == 37)
				{
					try
					{					
						// The scan message is created only on the first return and then collects
						// one attachment per further photo, until sending clears it.
						if (m_ScanMessage == null)
						{
							m_ScanMessage = new Message();
							Time tNow = new Time();
							tNow.setToNow();

							if (David.m_settings.ownAddresses != null && David.m_settings.ownAddresses.length > 0)
							{
								m_ScanMessage.to = David.m_settings.ownAddresses[0];
							}

							if (TextUtils.isEmpty(m_ScanMessage.to))
							{
								// When no own address is available, the user name is used as
								// recipient.
								m_ScanMessage.to = David.m_settings.userName;
							}
							
							m_ScanMessage.subject 			= tNow.format("Scan %d %b %Y %H:%M:%S");
							
							m_ScanMessage.tMinSRValues.setDoctype((byte) 2);
							
							m_ScanMessage.isHTML	 		= true;
							
						}
				    
				    // A gallery pick returns its image in the result intent's data, while a
				    // capture with EXTRA_OUTPUT writes into the remembered snapshot file, so the
				    // gallery URI is checked first and the snapshot is the fallback.
				    if(_dataIntent != null)
	          {
				      m_uriPhotoGallery = _dataIntent.getData();	
	          }
				    if (m_uriPhotoGallery != null)
	          {
				    	Uri toCompare = m_uriPhotoGallery;
				    	m_uriPhotoGallery	= reduceImageSizeMax1024(m_uriPhotoGallery, false );
				    	// When the URI comes back unchanged, the picked image was not rewritten,
				    	// so it is attached as is and not flagged as a snapshot; a changed URI
				    	// points to a local JPEG written by the resize, which is flagged.
				    	if (toCompare.toString().equalsIgnoreCase(m_uriPhotoGallery.toString()))
              {
                addAttachment(m_uriPhotoGallery, false, StaticMethodsLocal.getNewCid());
              }
				    	else
              {
                addAttachment(m_uriPhotoGallery, true, StaticMethodsLocal.getNewCid());
              }
				    	
				    	m_uriPhotoGallery = null;
	          }
				    else 
				    if (m_uriCameraSnapshot != null)
	          {
	            // The snapshot file is resized in place and the field is cleared so the same file
	            // is not attached twice.
	            m_uriCameraSnapshot = reduceImageSizeMax1024(m_uriCameraSnapshot, true);
	            addAttachment(m_uriCameraSnapshot, true, StaticMethodsLocal.getNewCid());
	            m_uriCameraSnapshot = null;
	          }
					  
					  // Nachfragen ob der Nutzer noch ein Foto anhängen will oder nicht
					  DialogInterface.OnClickListener oclShowCameraOrGallery = new DialogInterface.OnClickListener() {
					    
              @Override
              public void onClick(DialogInterface dialog, int which)
              {
    					  DialogInterface.OnClickListener oclChoosePhoto = new DialogInterface.OnClickListener()
    	            {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                      // Ein neues Foto hinzufügen
                      Time tNow = new Time();
                      tNow.setToNow();
                      
                      Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
                      
                      // A new timestamped file in external storage root; its URI is stored so the
                      // next return with code 37 can find the image.
                      File file = new File(Environment.getExternalStorageDirectory(), 
                                               "Image-" + tNow.format("%d-%b-%Y-%H-%M-%S").replace(".", "") + ".jpg");
                      
                      Uri uriCameraSnapshot = Uri.fromFile(file);
                      intent.putExtra(MediaStore.EXTRA_OUTPUT, uriCameraSnapshot);
                      
                      // The result arrives later, so assigning the snapshot URI after starting the
                      // camera is still in time.
                      MainView.this.startActivityForResult(intent, 37);
                      
                      // Intern merken
                      MainView.this.m_uriCameraSnapshot   = uriCameraSnapshot;
                    }
                  };
                  
                  DialogInterface.OnClickListener oclChooseGallery = new DialogInterface.OnClickListener()
                  {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                      // Bild wählen
                      Intent intent   = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.INTERNAL_CONTENT_URI);
                                                 
                      MainView.this.startActivityForResult (intent, 37);              
                    }
                  };
                  
                  StaticMethodsLocal.showCameraOrGallery(MainView.this, new Handler(), oclChoosePhoto, oclChooseGallery);
                }
              };            
              
              // The first listener offers another camera or gallery photo, which comes back with
              // code 37 and is added to the same message; the second one sends.
              StaticMethodsLocal.showLoadAnotherPhoto(this, new Handler(), oclShowCameraOrGallery, new DialogInterface.OnClickListener() 
              {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                  // Nur senden, wenn nicht bereits ein Scan gesendet wird
                  if (!David.m_bScanNotReady)
                  {
                    // The flag is set before sending so that a second tap while a scan is in
                    // progress only closes the dialog.
                    David.m_bScanNotReady = true;
                    if (m_msgActionPutMsg == null)
                    {
                    m_msgActionPutMsg = new MsgActionPutMsg(David.m_settings, MainView.this);
                    }
                    
                    if (m_pbProgress != null)
                    {
                      m_pbProgress.setVisibility(ProgressBar.VISIBLE);      
                    }              

                    // The HTML body is built from the attachments' CIDs just before sending.
                    m_msgActionPutMsg.sendMessage(createHTMLLayoutForScanMessage(m_ScanMessage), null,  null);
                    
                    // The attachment count is read here, before the message reference is cleared
                    // below.
                    m_adScanSendingInProcess = StaticMethodsLocal.showScanSendingInProcess(MainView.this, m_handler, m_ScanMessage.attachmentCount);
                    
                    // Clearing the message makes the next scan start a new message with a fresh
                    // subject and recipient.
                    m_ScanMessage = null;
                  }
                  else
                  {
                    dialog.dismiss();
                  }
                    
                }
              });
	          
					}
				  catch (Exception _e)
				  {
      	  	Logger.e("Ausnahme 039_0004-1: ", _e);
				  }  	  	
				}
				}
				}
				//Übrige zurückkehrende Activities
				else
				if (_dataIntent != null)
				{
					requeryMessageCursor();
					int iAction = _dataIntent.getIntExtra("Action",globals.eRequestedActions.NOTHING.ordinal());
					globals.eRequestedActions eAction = globals.eRequestedActions.values()[iAction];

					if (eAction == globals.eRequestedActions.DELETE_MESSAGE)
					{
						PullToRefreshStaticMethods.setListFooterText(m_currentArchive, m_nNumberOfMessagesInDBForArchive, m_settings, m_tvInboxViewLoadNextRows, m_tvInboxViewStatus, m_PullToRefreshListView);
					}
				}
			}
		}
	}

	/**
	 * Returns null when there is no message or no attachment list, and otherwise replaces the
	 * body; two attachments with CIDs a and b give "<P><img src="cid:a"><br><P><img
	 * src="cid:b"><br>".
	 */
	private Message createHTMLLayoutForScanMessage(Message _ScanMessage)
	{
	  Logger.enter();
	  if (_ScanMessage == null || _ScanMessage.attachmentList == null)
    {
      _ScanMessage = null;
      return _ScanMessage;
    }
	  
    String strAttachmentImg = "";
    for(Attachment att : _ScanMessage.attachmentList)
    {
      if (att != null)
      {
        strAttachmentImg += "<P><img src=\"cid:" + att.m_strCameraSnapshotCid + "\"><br>";
      }
    }
    
    _ScanMessage.message = strAttachmentImg;
    
    return _ScanMessage;
  }

  /**
   * Returns the original URI when the image cannot be decoded, already fits within 1024x1024, or
   * cannot be written; otherwise it returns a file URI to a JPEG at quality 90.
   */
  private Uri reduceImageSizeMax1024(Uri _uriImage, boolean _bSnapshot)
	{
	  Logger.enter();
	  String path = "";
	  Bitmap bitmap = null;
	  
	  if (_bSnapshot)
    {
	    path = _uriImage.getPath();
	    bitmap = BitmapFactory.decodeFile(path);
    }
	  else
    {
      InputStream is;

      try
      {
        is = getContentResolver().openInputStream(_uriImage);
        bitmap = BitmapFactory.decodeStream(is);
      }
      catch (FileNotFoundException e)
      {
        e.printStackTrace();
      }
    }
	  
	  if (bitmap == null)
    {
	    return _uriImage;
    }
	  int width 	= bitmap.getWidth();
	  int height 	= bitmap.getHeight();
	  
	  if (width <= 1024 && height <= 1024)
    {
      return _uriImage;
    }
	  
	  float sw 		= 1024f/width;
	  float sh 		= 1024f/height;
	  // The smaller of the two ratios keeps the aspect ratio and fits both sides into 1024; for
	  // 4000x3000, sw is 0.256 and sh about 0.341, so 0.256 gives 1024x768.
	  float scale	= sw <= sh ? sw : sh;
	  
	  Matrix matrix = new Matrix();
    matrix.postScale(scale	, scale);
	  Bitmap scaledBitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
    
	  try
	  {
 	    // A snapshot is overwritten in place at its own path; a picked image is never modified and
 	    // is copied to a new file instead.
 	    if (_bSnapshot)
      {
          FileOutputStream out = new FileOutputStream(path);
  	      scaledBitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
  	      out.close();
      }
      else
      {
        // The cache file is named by the current time to the second; dots are removed from the
        // formatted date before it is used in the name.
        Time tNow = new Time();
        tNow.setToNow();
        
        File file = new File(Environment.getExternalStorageDirectory(), 
                                 "CacheImage-" + tNow.format("%d-%b-%Y-%H-%M-%S").replace(".", "") + ".jpg");
        
        path = file.getPath();
        
        FileOutputStream out = new FileOutputStream(file);
        scaledBitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
      }
      
  	  return Uri.fromFile(new File(path));
  	  
    }
	  catch (Exception e)
    {
	    e.printStackTrace();
	    
	    return _uriImage;
    }
  }

  private void addAttachment(Uri _uriSelectedImage, boolean _fIsCameraSnapshot, String _strCameraSnapshotCid)
	{
    Logger.enter();
    
    Attachment attachment = new Attachment("in");
    attachment.setUri(David.m_theApplicationContext, _uriSelectedImage);
    // The snapshot flag is set only together with a non-empty CID, while the CID is stored in
    // every case; the scan message must exist before this is called.
    if (_fIsCameraSnapshot && !TextUtils.isEmpty(_strCameraSnapshotCid))
    {
      attachment.m_fIsCameraSnapshot   = _fIsCameraSnapshot;
    }
    
    attachment.m_strCameraSnapshotCid  = _strCameraSnapshotCid;
    
    m_ScanMessage.addLocalAttachment(attachment);
  }
  
  /** Preferences aktualisieren und alle relevanten Views neu erstellen */ 
	private void startEverythingAfterSettingsChanged()
	{
    Logger.enter();
    
    // Both notifier timestamps get the same current server time.
    int nCurrentTime = (int) StaticMethods.getCurrentTimeAsServerTime();
    m_preferences.setPreference("NotifierLastChangedTime", nCurrentTime);
    m_preferences.setPreference("NotifierTickerLastChangedTime", nCurrentTime);

    //Inbox ist bekannt
    m_fInboxArchiveExists = true;
    
    // Archive löschen
    m_alArchives.clear();
    
    // Unterarchive leeren
    m_alMoveArchives.clear();
    
    // Anzeige aktualisieren
    m_lvFolderList.invalidateViews();
    
    //Root neu laden
    loadRoot(false);
    
    //Archiv auf Inbox zurücksetzen, wenn die Inbox bereits geladen wurde.
    if (m_inboxArchive == null)
    {
      // Falls back to the root archive while the inbox is not known.
      m_currentArchive = m_rootArchive;
    }
    else
    {
      m_currentArchive = m_inboxArchive;
    }
    
    m_msgActionEntryList = null;

    // Änderung der Ordnerliste verteilen
    if (m_rootArchive.isRootFullyLoaded())
    {
      // The folder list change is broadcast only once the root is fully loaded.
      StaticMethodsLocal.broadcastFolderListChanged(true, -2, 200);
    }

    updateTopBarButtons();

    // The version check runs last, after the archives and buttons have been reset.
    checkVersion();
  }
  
  private void resetInbox()
  {
    // Both counters are zeroed before the messages are deleted and the cursor is updated.
    m_nNumberOfMessagesInDBForArchive = 0;
    m_nUnhandledMessagesCount = 0;
    
    m_dbOperations.deleteAllMessagesWithNoPassword();
    
    updateMessageCursor();
  }
}
