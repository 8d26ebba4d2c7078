/*
 * Lets the user edit a list of date-time values sent by the starting activity and returns the
 * edited list as its result. onCreate reads and checks the intent extras. displayData then builds
 * two clickable rows for each value: a date row that opens a DateTimePicker, and a no-date row
 * that sets the value to 0. The row listener stores the active pair's index in m_nCurrentId, and
 * the picker callback writes the chosen time into that slot. Save returns the new values with
 * RESULT_OK only when they differ from the originals. Back and the cancel button show an abandon
 * dialog first when something changed.
 */
package com.Renrivo.android.david;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.Time;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Renrivo.android.Helpers.DateTimePicker;
import com.Renrivo.android.Helpers.FontFitTextView;
import com.Renrivo.android.Helpers.IDateTimePickerCallback;
import com.Renrivo.android.Helpers.Logger;
import com.Renrivo.android.Helpers.StaticMethods;
import com.Renrivo.android.Helpers.StaticMethodsLocal;
import com.Renrivo.android.basis.Settings;
import com.google.analytics.tracking.android.EasyTracker;

import java.util.ArrayList;

/**
 * Serves as its own picker callback, so each DateTimePicker it opens reports back to
 * callbackDateTimePicker.
 */
public class ChangeDateTimeView
extends Activity
implements IDateTimePickerCallback
{
  // Sonstige C-Variablen
  private Settings           m_settings                   = null;
  private LayoutInflater    m_layoutInflater             = null;
  private Intent             m_returnDataIntent          = null;
  private String             m_strViewTitle               = null;
  private String[]           m_straNames                  = null;
  /**
   * The values as received in the intent, never written afterwards; both hasAnythingChanged and
   * the starting highlight compare against them, and 0 means no date.
   */
  private int[]    m_naOrigValues               = null;
  /**
   * The time shown in each date row and used to seed the picker; displayData replaces a 0 from the
   * intent with the current time, so this array can differ from the originals even when the user
   * chose nothing.
   */
  private int[]    m_naCurrentValues            = null;
  /**
   * The values returned on save: a date-row click or a pick copies the current value in, and a
   * no-date click sets 0.
   */
  private int[]    m_naNewValues                = null;
  
  private LinearLayout       m_llChangeDateTimeViewValues       = null;
  
  private final float        MAX_TEXT_SIZE = 19.0f;
  private final float        MIN_TEXT_SIZE = 11.0f;
  
  /**
   * One listener serves both row kinds; the sign of the row's tag tells them apart.
   */
  private OnRowClickListenerClass m_onRowClickListener  = new OnRowClickListenerClass();
  
  /**
   * m_alTextViews, m_alDate and m_alNoDate are filled in the same loop, so index i in each refers
   * to value i.
   */
  private ArrayList<FontFitTextView>       m_alTextViews       = new ArrayList<FontFitTextView>();
  /**
   * Index of the pair last clicked; the picker callback writes into this slot, so the row listener
   * must set it before the picker opens.
   */
  private int                        m_nCurrentId        = 0;
  private ArrayList<View>               m_alDate             = new ArrayList<View>();
  private ArrayList<View>               m_alNoDate           = new ArrayList<View>();

  private String[]           m_straDays             = null;
  private String[]           m_straMonthsShort      = null;
  private String[]           m_straTaskTime         = null;
  
  private Button             m_bttnChangeDateTimeSave         = null;
  private int                m_nFieldType                  = 0;
  private Button             m_bttnBack                  = null;
  
  private Handler            m_handler                  = new Handler();
  private DialogInterface.OnClickListener    m_oclAbandonData           = null;
    
  private boolean            m_fDateOnly                 = false;
  
  public void onCreate( Bundle _savedInstanceState )
  {
    Logger.enter();
    
    super.onCreate( _savedInstanceState );
    StaticMethodsLocal.setWindowFeatures( this );
    
    setContentView( R.layout.change_date_time_view );
    
    Intent          intent           = getIntent();
    
    m_strViewTitle           = intent.getStringExtra( "INTENT_EXTRA_NAME_TITLE" );
    m_straNames               = intent.getStringArrayExtra( "INTENT_EXTRA_NAME_NAMES" );
    m_naOrigValues    = intent.getIntArrayExtra( "INTENT_EXTRA_NAME_INTEGER_VALUES" );
    
    m_fDateOnly                = intent.getBooleanExtra( "INTENT_EXTRA_NAME_DATE_ONLY", false );

    m_nFieldType                  = intent.getIntExtra( "INTENT_EXTRA_IDENTIFIER", 0 );

    // m_returnDataIntent has not been created on these early exits, so the canceled result carries
    // no data intent.
    if ( m_strViewTitle == null || m_straNames == null || m_naOrigValues == null )
    {
      Logger.e( "Einer der Werte im Intent war null!" );
      finishUpActivity( RESULT_CANCELED );
      return;
    }
    
    // Each name labels the value at the same index, and displayData walks the names while indexing
    // the value arrays, so unequal lengths would index out of range.
    if ( m_straNames.length != m_naOrigValues.length )
    {
      Logger.e( "Die Arrays im Intent waren nicht gleich gross!" );
      finishUpActivity( RESULT_CANCELED );
      return;
    }
    
    StaticMethods.fillStringArrayWithEmptyDummy( m_straNames );
    
    m_settings                = StaticMethodsLocal.getGlobalSettings();
    
    m_returnDataIntent           = new Intent();
    // Sends the caller's INTENT_EXTRA_IDENTIFIER back on every later result, whether saved or
    // canceled.
    m_returnDataIntent.putExtra( "INTENT_EXTRA_IDENTIFIER", m_nFieldType );
    
    m_layoutInflater            = getLayoutInflater();
    
    ( ( TextView )findViewById( R.id.tvViewTitle ) ).setText( m_strViewTitle );
    
    // Clone of the original values.
    m_naCurrentValues   = m_naOrigValues.clone();
    
    // Kept as a separate copy from m_naCurrentValues: current values get the current time in place
    // of 0 during display, while new values keep 0 until the user picks the date row.
    m_naNewValues    = m_naOrigValues.clone();
    
    // Day and month names are indexed by Time.weekDay and Time.month in getDateTimeString; the
    // TASK_TIME array labels the no-date rows.
    m_straDays             = David.getLangParser().getTextArray("SERIE_DAYS_SHORT");
    m_straMonthsShort        = David.getLangParser().getTextArray("SERIE_SHORT_MONTH");
    m_straTaskTime      = David.getLangParser().getTextArray("TASK_TIME");
    
    m_bttnChangeDateTimeSave         = ( Button )findViewById( R.id.bttnChangeDateTimeSave );
    StaticMethodsLocal.setLeftRightButtonPadding( m_bttnChangeDateTimeSave );
    m_bttnChangeDateTimeSave.setOnClickListener( new OnSaveButtonClickListenerClass() );
    
    if ( m_settings.language.equalsIgnoreCase( "ger" ) )
    {
      m_bttnChangeDateTimeSave.setText( "Weiter" );
    }
    else
    {
      m_bttnChangeDateTimeSave.setText( "Continue" );
    }
        
    m_bttnBack = ( Button )findViewById( R.id.bttnChangeDateTimeViewBackOverlay );
    m_bttnBack.setOnClickListener( new OnCancelButtonClickListenerClass() );

    // Handed to the abandon dialog; choosing it discards all edits by finishing with
    // RESULT_CANCELED.
    m_oclAbandonData = new DialogInterface.OnClickListener()
    {
      public void onClick( DialogInterface _dialog, int _nWhich )
      {
        finishUpActivity( RESULT_CANCELED );
      }
    };
    
    // Must run after the inflater and the name arrays are set, since row building uses both.
    displayData();
    
  }
  
  public void onStart()
  {
    super.onStart();
    David.addActivity();
    EasyTracker.getInstance().activityStart( this );
  }
  
  public void onStop()
  {
    super.onStop();
    David.removeActivity();
    Logger.e( "APPLICATION IN FOREGROUND: " + David.isAppInForeground() );
    EasyTracker.getInstance().activityStop( this );
  }
  
  public void onDestroy()
  {
    Logger.enter();
    super.onDestroy();
  }
  
  public boolean onKeyDown( int _keyCode, KeyEvent _event )
  {
    Logger.enter();

    // Starts true, so the search key returns consumed without further checks.
    boolean fConsumed = true;
    
    // Search and menu keys are consumed; the back key is routed through the cancel button.
    if ( _keyCode != KeyEvent.KEYCODE_SEARCH )
    {
      if ( _keyCode == KeyEvent.KEYCODE_BACK )
      {
        m_bttnBack.performClick();
      }
      // Menu keeps the true result; every other key, back included, returns false.
      if ( _keyCode != KeyEvent.KEYCODE_MENU )
      {
        fConsumed = false;
      }
    }
    return fConsumed;
  }

  @Override
  public void callbackDateTimePicker( Time _time, boolean _fCancelled, int _nIdentifier )
  {
    Logger.enter();
    
    // A null time leaves the slot and the row text unchanged.
    if ( _time != null )
    {
      // For a result of 1 the slot is set to Integer.MAX_VALUE, for -1 to 0; in both cases _time
      // is rebuilt from that many seconds, so the row text shows the stored value.
      byte bIsTimeInIntRange = StaticMethods.isTimeInIntRange( _time );

      if( bIsTimeInIntRange == 1 )
      {
        m_naCurrentValues[ m_nCurrentId ] = Integer.MAX_VALUE;
        _time.clear( "UTC" );
        // The long literal 1000l makes the product long, so Integer.MAX_VALUE times 1000 does not
        // overflow int before Time.set receives milliseconds.
        _time.set( m_naCurrentValues[ m_nCurrentId ] * 1000l );
        _time.normalize( true );
      }
      else if( bIsTimeInIntRange == -1 )
      {
        // A value of 0 is the same one the no-date row stores, so hasAnythingChanged treats it as
        // no date.
        m_naCurrentValues[ m_nCurrentId ] = 0;
        _time.clear( "UTC" );
        _time.set( m_naCurrentValues[ m_nCurrentId ] * 1000l );
        _time.normalize( true );
      }
      else
      {
        m_naCurrentValues[ m_nCurrentId ] = ( int )StaticMethods.convertUTCToServerTime( _time );
      }

      // Copying into m_naNewValues is what makes the pick count for save and for
      // hasAnythingChanged.
      m_naNewValues[ m_nCurrentId ] = m_naCurrentValues[ m_nCurrentId ];
    
      FontFitTextView fftvCurrent = m_alTextViews.get( m_nCurrentId );
      
      fftvCurrent.setTextOverride( getDateTimeString( _time ) );
    }
  }
  
  private void finishUpActivity( int _resultCode )
  {
    Logger.enter();
    
    // The result must be set before finish so the caller receives it.
    setResult( _resultCode, m_returnDataIntent );
    
    finish();
  }
  
  private void displayData()
  {
    Logger.enter();
    
    m_llChangeDateTimeViewValues = ( LinearLayout )findViewById( R.id.llChangeDateTimeViewValues );
    
    // Loop through the arrayData to display it.
    if ( m_straNames.length > 0 )
    {
      View          currentRowView = null;
      TextView      tvName         = null;
      FontFitTextView      fftvValue      = null;
      View          llEmptyLayoutSpacer  = null;
      
      for ( int i = 0; i < m_straNames.length; i++ )
      {
        currentRowView = m_layoutInflater.inflate( R.layout.change_date_time_view_list_row, m_llChangeDateTimeViewValues, false );
        
        m_alDate.add( currentRowView );
        
        tvName  = ( TextView )currentRowView.findViewById( R.id.tvChangeDateTimeRowName );
        fftvValue = ( FontFitTextView )currentRowView.findViewById( R.id.fftvChangeDateTimeRowValue );
          
        m_alTextViews.add( fftvValue );
        
        fftvValue.setMaxTextSize( MAX_TEXT_SIZE );
        fftvValue.setMinTextSize( MIN_TEXT_SIZE );
        
        // If the name string is null or has the length 0, hide the name text view.
        if ( m_straNames[ i ] == null || m_straNames[ i ].length() == 0 )
        {
          tvName.setVisibility( View.GONE );
        }
        else
        {
          tvName.setText( m_straNames[ i ] );
        }
      
        Time time;
        // Example: originals {0, 500} show the current time in row 0 and the time for 500 in row
        // 1.
        if ( m_naCurrentValues[ i ] == 0 )
        {
          time = new Time();
          time.setToNow();
          // Only the current value gets the current time; m_naNewValues[i] stays 0, so a zero
          // original still counts as unchanged.
          m_naCurrentValues[ i ] = ( int )StaticMethods.convertUTCToServerTime( time );
        }
        else
        {
          time = StaticMethods.convertServerTimeToUTC( m_naCurrentValues[ i ] );
        }
      
        fftvValue.setTextOverride( getDateTimeString( time ) );
      
        // The date row gets the TOP background and its no-date row the BOTTOM one, so each pair
        // forms one block.
        setBackground( currentRowView, globals.eRowTypes.TOP );
    
        currentRowView.setOnClickListener( m_onRowClickListener );
      
        // Tags are index plus one, so index 0 becomes 1 and keeps a sign; the matching no-date row
        // carries the negated tag.
        currentRowView.setTag( i + 1 );
      
        // The highlight marks which row of the pair matches the original: the date row when the
        // value is nonzero.
        if ( m_naOrigValues[ i ] != 0 )
        {
          LinearLayout  llChangeDateTimeInnerRow  = ( LinearLayout )currentRowView.findViewById( R.id.llChangeDateTimeInnerRow );
          llChangeDateTimeInnerRow.getBackground().setColorFilter( 0xFFFF9200, PorterDuff.Mode.MULTIPLY );
        }
      
        m_llChangeDateTimeViewValues.addView( currentRowView );
      
        // The no-date row is added right after its date row, so each pair stays together in the
        // layout.
        addNoDateRow( i );
      }
    
      // Add a spacer at the end of the list.
      llEmptyLayoutSpacer = m_layoutInflater.inflate( R.layout.empty_layout_spacer, m_llChangeDateTimeViewValues, false );
      m_llChangeDateTimeViewValues.addView( llEmptyLayoutSpacer );
    }
  }
  
  private void setBackground( View _currentRowView, globals.eRowTypes _eRowType )
  {
    Logger.enter();
    
    LinearLayout      llChangeDateTimeInnerRow  = ( LinearLayout )_currentRowView.findViewById( R.id.llChangeDateTimeInnerRow );
    RelativeLayout    rlChangeDateTimeRowSinglePx  = ( RelativeLayout )_currentRowView.findViewById( R.id.rlChangeDateTimeRowSinglePx );
    
    // BOTTOM, MIDDLE and BOTTOM_VARIABLE_TEXT_SIZE show rlChangeDateTimeRowSinglePx; FULL, TOP and
    // NONE hide it; any other value leaves the row untouched.
    switch ( _eRowType )
    {
      case FULL:
        llChangeDateTimeInnerRow.setBackgroundResource( R.drawable.bg_full );
        rlChangeDateTimeRowSinglePx.setVisibility( View.GONE );
        break;
      case TOP:
        llChangeDateTimeInnerRow.setBackgroundResource( R.drawable.bg_top );
        rlChangeDateTimeRowSinglePx.setVisibility( View.GONE );
        break;
      case BOTTOM:
        llChangeDateTimeInnerRow.setBackgroundResource( R.drawable.bg_bottom );
        rlChangeDateTimeRowSinglePx.setVisibility( View.VISIBLE );
        break;
      case MIDDLE:
        llChangeDateTimeInnerRow.setBackgroundResource( R.drawable.bg_middle );
        rlChangeDateTimeRowSinglePx.setVisibility( View.VISIBLE );
        break;
      case BOTTOM_VARIABLE_TEXT_SIZE:
        llChangeDateTimeInnerRow.setBackgroundResource( R.drawable.bg_bottom_variable_text_size );
        rlChangeDateTimeRowSinglePx.setVisibility( View.VISIBLE );
        break;
      case NONE:
        llChangeDateTimeInnerRow.setBackgroundResource( R.color.fully_black );
        rlChangeDateTimeRowSinglePx.setVisibility( View.GONE );
        break;
    }
  }
  
  private void addNoDateRow( int _nRealId )
  {
    Logger.enter();
    
    // Example: index 0 gives -1 and index 2 gives -3; the row listener gets the index back as the
    // absolute value minus one.
    int            nNoDateId  = ( _nRealId + 1 ) * -1;
    
    View           currentRowView   = null;
    TextView        tvName            = null; 
    FontFitTextView          fftvValue         = null;
    
    View            llEmptyLayoutSpacer  = null;

    currentRowView = m_layoutInflater.inflate( R.layout.change_date_time_view_list_row, m_llChangeDateTimeViewValues, false );
    
    m_alNoDate.add( currentRowView );
    
    tvName  = ( TextView )currentRowView.findViewById( R.id.tvChangeDateTimeRowName );
    
    // If the name string is null or has the length 0, hide the name text view.
    if ( m_straNames[ _nRealId ] == null || m_straNames[ _nRealId ].length() == 0 )
    {
      tvName.setVisibility( View.GONE );
    }
    else
    {
      tvName.setText( "" );
    }
      
    fftvValue = ( FontFitTextView )currentRowView.findViewById( R.id.fftvChangeDateTimeRowValue );
    // Every no-date row shows the third TASK_TIME entry.
    fftvValue.setTextOverride( m_straTaskTime[ 2 ] );
      
    setBackground( currentRowView, globals.eRowTypes.BOTTOM );
    
    currentRowView.setTag( nNoDateId );
      
    currentRowView.setOnClickListener( m_onRowClickListener );
      
    // Highlighted when the original is 0, so exactly one row of each pair starts highlighted.
    if ( m_naOrigValues[ _nRealId ] == 0 )
    {
      LinearLayout  llChangeDateTimeInnerRow  = ( LinearLayout )currentRowView.findViewById( R.id.llChangeDateTimeInnerRow );
      llChangeDateTimeInnerRow.getBackground().setColorFilter( 0xFFFF9200, PorterDuff.Mode.MULTIPLY );
    }
      
    m_llChangeDateTimeViewValues.addView( currentRowView );
    
    // Add a spacer after the row pair.
    llEmptyLayoutSpacer = m_layoutInflater.inflate( R.layout.empty_layout_spacer, m_llChangeDateTimeViewValues, false );
    m_llChangeDateTimeViewValues.addView( llEmptyLayoutSpacer );
  }
  
  private void resetBackgrounds()
  {
    Logger.enter();

    // Uses m_nCurrentId, which the row listener updates before calling here, so this clears the
    // clicked pair; other pairs keep their highlight.
    View          dateRowView   = m_alDate.get( m_nCurrentId );
    LinearLayout  llChangeDateTimeInnerRow  = ( LinearLayout )dateRowView.findViewById( R.id.llChangeDateTimeInnerRow );
    llChangeDateTimeInnerRow.getBackground().setColorFilter( null );
    
    View          noDateRowView  = m_alNoDate.get( m_nCurrentId );
    LinearLayout  llChangeDateTimeNoDateInnerRow  = ( LinearLayout )noDateRowView.findViewById( R.id.llChangeDateTimeInnerRow );
    llChangeDateTimeNoDateInnerRow.getBackground().setColorFilter( null );
  }
  
  /**
   * Compares new values against originals, not current values. Example: an original {0} stays
   * unchanged until the date row is clicked; a later no-date click sets it back to 0 and it is
   * unchanged again.
   */
  public boolean hasAnythingChanged()
  {
    Logger.enter();
    
    boolean fSomethingChanged = false;
    
    // All three arrays are clones of the same intent array, so bounding the loop by one length
    // covers the others.
    for ( int i = 0; i < m_naCurrentValues.length; i++ )
    {
      if ( m_naNewValues[ i ] != m_naOrigValues[ i ] )
      {
        fSomethingChanged = true;
        break;
      }
    }
    
    return fSomethingChanged;
  }
  
  private String getDateTimeString( Time _time )
  {
    String          strTime;
    
    if ( m_fDateOnly )
    {
      // The placeholders are filled after formatting. Example: weekDay 1 and month 2 put
      // m_straDays[1] in place of xxxx and m_straMonthsShort[2] in place of yyyy, around the
      // zero-padded day and the year.
      strTime = _time.format( "xxxx. %d. yyyy %Y" ).replaceAll( "xxxx", m_straDays[ _time.weekDay ] ).replaceAll( "yyyy", m_straMonthsShort[ _time.month ] );
    }
    else
    {
      strTime = _time.format( "xxxx. %d. yyyy %Y  %H:%M" ).replaceAll( "xxxx", m_straDays[ _time.weekDay ] ).replaceAll( "yyyy", m_straMonthsShort[ _time.month ] );
    }
    
    return strTime;
  }

  // CLICK LISTENERS
  private class OnRowClickListenerClass
  implements View.OnClickListener
  {
    public void onClick( View _v )
    {
      Logger.enter();
      
      // Every row using this listener gets an Integer tag in displayData or addNoDateRow.
      int nId = ( Integer )_v.getTag();
      // Example: tag -3 and tag 3 both give index 2.
      m_nCurrentId = Math.abs( nId ) - 1;
      
      resetBackgrounds();
      
      LinearLayout    llChangeDateTimeInnerRow  = ( LinearLayout )_v.findViewById( R.id.llChangeDateTimeInnerRow );
      llChangeDateTimeInnerRow.getBackground().setColorFilter( 0xFFFF9200, PorterDuff.Mode.MULTIPLY );
      m_llChangeDateTimeViewValues.invalidate();
      
      if ( nId > 0 )
      {
        // Copied before the picker opens, so clicking the date row alone counts as a choice: an
        // original 0 becomes the substituted current time even if the picker then delivers no
        // time.
        m_naNewValues[ m_nCurrentId ] = m_naCurrentValues[ m_nCurrentId ];
        
        Time time = StaticMethods.convertServerTimeToUTC( m_naCurrentValues[ m_nCurrentId ] );
            
        // This activity is both the context and the callback, so the picked time comes back to
        // callbackDateTimePicker for the slot at m_nCurrentId.
        new DateTimePicker( ChangeDateTimeView.this, ChangeDateTimeView.this, time, m_fDateOnly, true );
      }
      else
      {
        // 0 is the value that marks no date.
        m_naNewValues[ m_nCurrentId ] = 0;
      }
    }
  }
  
  private class OnSaveButtonClickListenerClass
  implements View.OnClickListener
  {
    public void onClick( View v )
    {
      Logger.enter();
      
      // An unchanged save finishes as canceled, so the caller receives no values.
      if ( hasAnythingChanged() )
      {
        // Uses the same key the values arrived under, so the caller reads the result from the
        // extra it sent.
        m_returnDataIntent.putExtra( "INTENT_EXTRA_NAME_INTEGER_VALUES", m_naNewValues );
        finishUpActivity( RESULT_OK );
      }
      else
      {
        finishUpActivity( RESULT_CANCELED );
      }
    }
  }
  
  private class OnCancelButtonClickListenerClass
  implements View.OnClickListener
  {
    public void onClick( View v )
    {
      Logger.enter();

      // The dialog appears only when new values differ from the originals; otherwise the activity
      // closes at once.
      if ( hasAnythingChanged() )
      {
        StaticMethodsLocal.showAbandonDataDialog( ChangeDateTimeView.this, m_handler, m_oclAbandonData );
      }
      else
      {
        finishUpActivity( RESULT_CANCELED );
      }
    }
  }

}
