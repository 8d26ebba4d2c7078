package com.Renrivo.android.david;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SlidingDrawer;
import android.widget.TextView;
import com.Renrivo.android.Helpers.ButtonProperties;
import com.Renrivo.android.Helpers.DBOperations;
import com.Renrivo.android.Helpers.IntegerContainerClass;
import com.Renrivo.android.Helpers.Logger;
import com.Renrivo.android.Helpers.SlidingDrawerManager;
import com.Renrivo.android.Helpers.StaticMethodsLocal;
import com.Renrivo.android.OnAnythingListners.ISwitchAccountOCL;
import com.Renrivo.android.ReturnObjects.ROError;
import com.Renrivo.android.basis.ArchiveTreeItem;
import com.Renrivo.android.basis.Settings;
import com.Renrivo.android.david.globals.eActionModes;
import com.Renrivo.android.david.globals.eMessageActions;
import com.Renrivo.android.david.globals.eViewStates;
import com.Renrivo.android.eingangsbuch.MsgActionChangeViewedStatus;
import com.Renrivo.android.eingangsbuch.MsgActionDeleteEntry;
import com.Renrivo.android.eingangsbuch.MsgActionMoveMessages;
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
import com.Renrivo.android.interfaces.IStopNetworking;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.handmark.pulltorefresh.library.PullToRefreshStaticMethods;

public class MainView extends Activity implements
		ICallbackEntryListAction, ICallbackFullVersionChecker,
		ICallbackMsgActionDeleteEntry, ISwitchAccountOCL, ICallbackActionSetMsgAsViewed,
		SlidingDrawerManager.ICreateNewMessageItem, IIsBackgroundDataEnabled, 
        IFolderListOnClickListenerGenerator, IFolderListButtonOnClickListener, ICallbackNetworkStateChanged,
        ICallbackActionMove, ICallbackSnapShotUri, ICallbackMsgActionPutMsg
{
   /**
    * Static fields are shared by every instance of this activity and survive its recreation.
    */
   private static eActionModes m_eActionMode                         = eActionModes.OFF;
   
   private static DBOperations m_dbOperations                        = null;
   
   private static ArchiveTreeItem m_currentArchive                   = null;
   
   private WebView m_webview                                         = null;
   
   /**
    * Created when the activity is constructed, so it posts to the main thread.
    */
   private Handler m_handler = new Handler();
   
   /**
    * Non-zero means the web view reported an error; the splash receiver ends the splash screen
    * when this is set.
    */
   private int m_nWebViewErrorCode                                   = 0;

   private int m_nNumberOfMessagesInDBForArchive                     = 0;
   
   private ListView m_lvMessageList                                  = null;
   private ListView m_lvFolderList                                   = null;
  
   private eViewStates m_eViewState                                  = eViewStates.MESSAGE_LIST;
   private boolean m_fErrorToShow                                    = false;
   private TextView m_tvInboxViewLoadNextRows                        = null;
   private TextView m_tvInboxViewStatus                              = null;
   private DialogInterface.OnClickListener m_oclStopActing           = null;
   
   private boolean m_fContinueAction                                 = true;

   private ArchiveTreeItem m_rootArchive                             = null;
   
   private boolean m_fStateMoveMessages                              = false;
   
   private PullToRefreshListView m_PullToRefreshListView             = null;
   
   private SlidingDrawer m_sdNewMessages                             = null;
   
   private eMessageActions m_eMessageAction                          = eMessageActions.DELETE;
   
   private MsgActionDeleteEntry m_msgActionDeleteEntry;
   private MsgActionChangeViewedStatus m_msgActionChangeViewedStatus;
   private MsgActionMoveMessages m_msgActionMoveMessages;
   
   private boolean m_fLocalSearchInProgress                             = false;
   
   private Settings m_settings = null;


   private class SplashScreenStartedBroadcastReceiver extends BroadcastReceiver
   {
      @Override
      public void onReceive( Context _context, Intent _intent )
      {
         Logger.enter();
         
         // end the splash screen right away when an error is waiting to be shown
         if ( m_fErrorToShow || m_nWebViewErrorCode != 0 )
         {
            StaticMethodsLocal.broadcastSplashScreenEnd( true );
         }
      }
   }
   

   private class TopLeftButtonOnClickListenerClass implements View.OnClickListener
   { 

      @Override
      public void onClick(View v)
      {
         Logger.enter();
         
         // A pending move takes priority: the button cancels the move and returns to the list,
         // whatever state the drawer is in.
         if( m_fStateMoveMessages )
         {
            switchToMessageList();
            resetActionMode();
         }
         else if( m_sdNewMessages.isOpened() == false)
         {
            // With the new-message drawer closed, the button toggles search: it cancels a running
            // local search or starts one.
            if( m_fLocalSearchInProgress )
               resetSearchMode();
            else
               triggerAppropriateSearch();
         }
      }
   }
   

   private class TopRightButtonOnClickListenerClass implements View.OnClickListener
   {
      public void onClick( View _v )
      {
         Logger.enter();
         Button bttnPressed = ( Button ) _v;
         // Every top-right button must carry a ButtonProperties tag; all branches below read it.
         ButtonProperties buttonProperties = (ButtonProperties) bttnPressed.getTag();
         

         if (m_eViewState == eViewStates.MESSAGE_LIST)
         {
            if (m_eActionMode == eActionModes.ACTING)
            {  
               IStopNetworking stoppable;
               switch( m_eMessageAction )
               {
                  case DELETE:
                     stoppable = m_msgActionDeleteEntry;
                     break;
                  case MARK_AS_UNVIEWED:
                  case MARK_AS_VIEWED:
                     stoppable = m_msgActionChangeViewedStatus;
                     break;
                  case MOVE:
                     stoppable = m_msgActionMoveMessages;
                     break;
                  case FORWARD:
                     // Forwarding has no stoppable network action, so pressing the button while it
                     // runs does nothing and m_fContinueAction stays true.
                     return;
                  default:
                     Logger.e( "eMessageAction nicht implementiert: " + m_eMessageAction.name() );
                     return;
               }

               // The flag is cleared before the stop question is shown, so it is already false
               // while the dialog is open, whatever the user answers.
               m_fContinueAction = false;
               StaticMethodsLocal.showStopActionQuestion( m_eMessageAction, stoppable, m_settings, m_handler, MainView.this, m_oclStopActing );
            }
            else
            {
               String strButtonName = buttonProperties.getButtonName();
               
               // Button names are compared here ignoring case, while btnSave below must match
               // exactly.
               if ( strButtonName.equalsIgnoreCase( "btnNew" ))
               {
                  resetActionMode();
                  m_sdNewMessages.animateToggle();
               }
               else if ( (strButtonName.equalsIgnoreCase( "btnAction" )) )
               {
                  // Selection mode can only be entered when the archive holds messages; with zero
                  // the button does nothing.
                  if ( m_nNumberOfMessagesInDBForArchive > 0 )
                  {
                     // A second press on the action button leaves selection mode.
                     if (m_eActionMode == eActionModes.SELECTING)
                     {
                        resetActionMode();
                     }
                     else
                     {
                        m_eActionMode = eActionModes.SELECTING;

                        showActionBar();
                        
                        handlePullToRefreshSettings();
                         
                        // Redraw the rows so that they show the selection state.
                        m_lvMessageList.invalidateViews();
                           
                        // Entering selection mode stops the progress animation and any running
                        // network work.
                        dismissProgressAnimAsync();
                        stopNetworking();
                     }
                  }
               }
               else
               {
                     Logger.e("nicht unterstuetzter TopRightButton-Name in der Inbox!");
                     resetActionMode();
                     dismissProgressAnimAsync();
                     stopNetworking();
               }
            }
         }
         else if (m_eViewState == eViewStates.FOLDERS_NATIVE)
         {
            // In the folder view, any active mode sends the user back to the message list and
            // clears the mode.
            if (m_eActionMode != eActionModes.OFF)
            {
               switchToMessageList();
               resetActionMode();
            }
            else
            {
               Logger.toImplement("TopRightButtons im FOLDERS_NATIVE View behandeln! (gibts das ueberhaupt?)");
            }
            
         }
         else
         {
            // Any view state other than the message list and native folders lands here, where the
            // toolbar buttons drive the web view.
            if( buttonProperties.isDropDownButton())
            {
               AlertDialog.Builder adb = new AlertDialog.Builder( MainView.this );
               adb.setTitle( buttonProperties.getButtonName() );
               // -1 means no entry is preselected. The chosen zero-based index goes straight into
               // the script call, e.g. the third entry runs openDropDownIndex(2).
               adb.setSingleChoiceItems( buttonProperties.getDropDownFields(), -1, new DialogInterface.OnClickListener()
               {
                  public void onClick( DialogInterface dialog, int item )
                  {
                     dialog.cancel();
                     m_webview.loadUrl( "javascript:openDropDownIndex(" + String.valueOf( item ) + ")" );
                  }
               } );
               AlertDialog alert = adb.create();
               alert.show();
            }
            else
            {
               // Only the save button shows the progress animation, and it does so before the
               // toolbar action starts.
               if ( buttonProperties.getButtonName().compareTo( "btnSave" ) == 0 )
               {
                  showProgressAnimAsync();
               }

               doToolbarButtonAction( buttonProperties.getButtonIndex() );
            }
         }
      }
   }
   
 
   private class UpdateArchiveFromDBBroadcastReceiver extends BroadcastReceiver
   {

      @Override
      public void onReceive( Context _context, Intent _intent )
      {
         Logger.enter();
         
         // -1 is the default when the extra is missing and is treated as "no archive id" below.
         final long lArchiveFromPath = _intent.getLongExtra( "_lArchiveId", -1L );
         final String strFromPath = _intent.getStringExtra( "_strFromPath" );
         
         if( lArchiveFromPath == -1 )
         {
            Logger.e("Keine ArchiveId im broadcast!");
         }
         else if( strFromPath == null )
         {
            Logger.e("Kein FromPath im broadcast!");
         }
         else
         {
            // The archive is found by its from path, while the database count below uses the id
            // from the same broadcast; both extras must refer to the same archive.
            ArchiveTreeItem modifiedArchive = m_rootArchive.getSubArchiveByFromPathHierarchically( strFromPath );
            
            if( modifiedArchive == null )
            {
               Logger.e("modifiedArchive wurde im ArchiveTree nicht gefunden!");
            }
            else
            {

               final IntegerContainerClass iccEntryCount = new IntegerContainerClass();
               final IntegerContainerClass iccUnreadCount= new IntegerContainerClass();
               // getEntryCount fills both containers; on a non-null error the tree item keeps its
               // old counts.
               final ROError ro_err = m_dbOperations.getEntryCount( lArchiveFromPath, iccEntryCount, iccUnreadCount );
               
               if( ro_err != null )
               {
                  Logger.e(ro_err.getFullMessage());
               }
               else
               {
                  modifiedArchive.m_nEntryCount = iccEntryCount.intValue;
                  modifiedArchive.m_nUnreadCount= iccUnreadCount.intValue;
                  
                        // The counts in the archive tree were already updated above; the footer
                        // and lists are refreshed only when the changed archive is the one on
                        // screen.
                        if( ( m_currentArchive != null ) && (m_currentArchive.m_lArchiveId == modifiedArchive.m_lArchiveId))
                        {
                           PullToRefreshStaticMethods.setListFooterText( m_currentArchive, 
                                                                           m_nNumberOfMessagesInDBForArchive, 
                                                                           m_settings, 
                                                                           m_tvInboxViewLoadNextRows, 
                                                                           m_tvInboxViewStatus, 
                                                                           m_PullToRefreshListView );
                           
                           // Only the list matching the current view state is redrawn; each may
                           // still be null if that view was never built.
                           if (( m_eViewState == eViewStates.FOLDERS_NATIVE) && ( m_lvFolderList != null ))
                           {
                              m_lvFolderList.invalidateViews();
                           }
                           else if (( m_eViewState == eViewStates.MESSAGE_LIST) && ( m_lvMessageList != null ))
                           {
                              m_lvMessageList.invalidateViews();
                           }
                           
                           showOrHideFooter();
                                             
                        }
               }
            }
         }
      }
   }

   private enum eBottomButtons
   {
      TICKER,
      INBOX,
      CALENDAR,
      FOLDERS,
      UNKNOWN
   }
}
