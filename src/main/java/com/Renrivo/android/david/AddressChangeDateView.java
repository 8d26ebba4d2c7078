/*
 * Lets the user choose one date, or no date, for a date field of an address, along with the date
 * type it is stored under, and hands the choice back to the calling activity. onCreate reads the
 * incoming value, mode and Address, then builds parallel lists of offerable type titles and tags.
 * displayData builds a date row, a no-date row and a type row. Tapping the date row opens a
 * DateTimePicker, whose callback updates the shown value, while the type row starts
 * AddressChangeTypeView for a result that replaces the label and tag. Save returns the value and
 * tag with RESULT_OK only when hasAnythingChanged sees a difference, and Back asks before dropping
 * changes.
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
import com.Renrivo.android.address.Address;
import com.Renrivo.android.basis.Settings;
import com.google.analytics.tracking.android.EasyTracker;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Implements IDateTimePickerCallback so the DateTimePicker opened from the date row reports its
 * result to callbackDateTimePicker.
 */
public class AddressChangeDateView extends Activity implements IDateTimePickerCallback
{
	private Settings						m_settings = null;
	private	LayoutInflater					m_layoutInflater = null;
	private Intent                			m_returnDataIntent = null;
	
	/**
	 * Snapshot of the type label taken at the end of onCreate and compared with the live label in
	 * hasAnythingChanged; it stays "" when no type is offered.
	 */
	private String              			m_strTypeName = "";
    /**
     * Tag of the field being edited, from the "Name" extra; onCreate moves it to the front of the
     * type lists, and mode 101 skips it when removing used types.
     */
    private String              			m_strName = null;
    /**
     * Baseline for change detection, and it decides which row starts tinted; 0 means no date.
     */
    private long                			m_nOrigValue = 0;
    /**
     * Value shown in the date row and handed to the picker; set to the current time for a new
     * entry.
     */
    private long                			m_nCurrentValue = 0;
    /**
     * Value that Save returns; it becomes 0 when the no-date row is tapped.
     */
    private long                			m_nNewValue = 0;
    
    private LinearLayout					m_llChangeDateTimeViewValues = null;
    
    private final float						MAX_TEXT_SIZE = 19f;
    private final float						MIN_TEXT_SIZE = 11f;
    
    private OnRowClickListenerClass 		m_onRowClickListener = new OnRowClickListenerClass();
    /**
     * m_alTextViews, m_alDate and m_alNoDate are indexed by m_nCurrentId; displayData adds one row
     * to each, so index 0 is the only entry.
     */
    private ArrayList<FontFitTextView> 		m_alTextViews = new ArrayList<FontFitTextView>();
    private int                    			m_nCurrentId = 0;
    private ArrayList<View>         		m_alDate = new ArrayList<View>();
    private ArrayList<View>         		m_alNoDate = new ArrayList<View>();
    
    /**
     * Weekday names are indexed by Time.weekDay and month names by Time.month; entry 2 of the
     * task-time array labels the no-date row.
     */
    private String[]              			m_straDays = null;
    private String[]                		m_straMonthsShort = null;
    private String[]                		m_straTaskTime = null;
    
    private Button                			m_bttnSave = null;
    private Button                			m_bttnBack = null;
    
    private Handler               			m_handler = new Handler();
    
    private DialogInterface.OnClickListener	m_oclAbandonData = null;
    
    private boolean							m_fDateOnly = false;
    
    /**
     * Kept parallel to m_stralTitleValues, so every add, remove and swap touches both lists at the
     * same index.
     */
    private ArrayList<String>				m_stralTagNames = null;
    private ArrayList<String>				m_stralTitleValues = null;
    /**
     * Each entry is read as [0] title, [1] current value text, [2] tag; entries shorter than 3 are
     * skipped when building the type lists.
     */
    private ArrayList<String[]>				m_stralVal = null;
    private Intent							m_returnIntent = null;
    /**
     * 101, also the default, adds a field and reads the existing-values array; any other mode
     * edits a field.
     */
    private int								m_nMode = 0;
    private long[]							m_laExistingValues = null;
    private TextView						m_tvTypeName = null;
    private String							m_strNewName = null;
    private String							m_strTag = null;
	
    @Override
    public void onCreate( Bundle _savedInstanceState )
    {
        Logger.enter();
        super.onCreate( _savedInstanceState );
        
        StaticMethodsLocal.setWindowFeatures( this );
        
        setContentView( R.layout.address_change_date_view );
        
        Intent intent = getIntent();
        m_strName = intent.getStringExtra( "Name" );
        m_nOrigValue = intent.getLongExtra( "INTENT_EXTRA_ADDRESS_VIEW_LAST_VALUE", 0 );
        // neu add field -> Mode 101
        m_nMode = intent.getIntExtra( "Mode", 101 );
    	// Only mode 101 reads the array; createUnusedFieldTypesAndCurrentList reads its length, so
    	// that mode needs this extra.
    	if ( m_nMode == 101 )
        {
        	m_laExistingValues = intent.getLongArrayExtra( "INTENT_EXTRA_ADDRESS_VIEW_LAST_VALUE_ARRAY" );
        }
        
        // Makes the picker ask for a date without a time.
        m_fDateOnly = true;
        m_settings = StaticMethodsLocal.getGlobalSettings();
        m_returnDataIntent = new Intent();
        m_layoutInflater = getLayoutInflater();
        
        // Both start at the incoming value, so a Save with no tap compares equal to m_nOrigValue
        // as long as it is not reset below.
        m_nCurrentValue = m_nOrigValue;
        m_nNewValue = m_nOrigValue;
        
        m_straDays = David.getLangParser().getTextArray( "SERIE_DAYS_SHORT" );
        m_straMonthsShort = David.getLangParser().getTextArray( "SERIE_SHORT_MONTH" );
        m_straTaskTime = David.getLangParser().getTextArray( "TASK_TIME" );
        TextView tvViewTitle = (TextView)findViewById( R.id.tvViewTitle );
        tvViewTitle.setText( David.getLangParser().getTextArray( "COMMAND_EDIT" )[ 0 ] );
        
        m_bttnSave = (Button)findViewById( R.id.bttnChangeDateTimeSave );
        StaticMethodsLocal.setLeftRightButtonPadding( m_bttnSave );
        m_bttnSave.setOnClickListener( new OnSaveButtonClickListenerClass() );
        if ( m_settings.language .equalsIgnoreCase( "ger" ) )
        	m_bttnSave.setText( "Weiter" );
        else
        	m_bttnSave.setText( "Continue" );
        
        m_bttnBack = (Button)findViewById( R.id.bttnChangeDateTimeViewBackOverlay );
        m_bttnBack.setOnClickListener( new OnCancelButtonClickListenerClass() );
        
        m_oclAbandonData = new DialogInterface.OnClickListener()
		{
		   public void onClick( DialogInterface _dialog, int _nWhich )
		   {
			   finishUpActivity( RESULT_CANCELED );
		   }
		};
        
        m_stralTitleValues = new ArrayList<String>();
        m_stralTagNames = new ArrayList<String>();
        m_stralVal = new ArrayList<String[]>();
        Address address = intent.getParcelableExtra("adressObj");
        // Replaces the empty list made just above with the address's own date entries.
        m_stralVal = address.getAllDates( true );
        m_returnIntent = new Intent();
       
        if ( m_nMode == 101 )
        {
        	createUnusedFieldTypesAndCurrentList( address );
        	Logger.d("SIZEEEEEEEEEEEEEE: " + Integer.toString(m_stralTitleValues.size()));
        	m_nOrigValue = intent.getLongExtra( "INTENT_EXTRA_ADDRESS_VIEW_LAST_VALUE", 0 );
        }
        else
        {
        	// edit field
        	m_nOrigValue = 0;
        	// The reset happens after m_nCurrentValue and m_nNewValue were copied from the extra.
        	// With a nonzero incoming value, the date row therefore shows that value, the no-date
        	// row starts tinted, and hasAnythingChanged reports a change from the start.
        	createUnusedFieldTypesList();
        }
        
        // Must run before the block below, because displayData assigns m_tvTypeName, which that
        // block writes to.
        displayData();
        
        if ( m_stralTitleValues.size() > 0 )
        {
        	//current Index
        	int nIndex = m_stralTagNames.indexOf( m_strName );
        	Logger.d("SWAP NAME : " +m_strName);
        	Logger.d("SWAP INDEX : " +Integer.toString( nIndex ));
        	// Example: with tags [a, b, c] and m_strName b, index 1 is swapped with 0, giving [b,
        	// a, c] with the titles moved in step. If the name is absent, the first type stays
        	// preselected.
        	if ( nIndex != -1 )
        	{
        		Collections.swap( m_stralTitleValues, 0, nIndex );
        		Collections.swap( m_stralTagNames, 0, nIndex );
        	}
        	
        	m_tvTypeName.setText( m_stralTitleValues.get( 0 ) );
            // Taken after the swap so the baseline is the label the user first sees.
            m_strTypeName = m_tvTypeName.getText().toString();
            m_strTag = m_stralTagNames.get( 0 );
        }
    }
    
    /**
     * Offers every date type with at least three elements, filled or not, and then drops the types
     * whose date is already held by a field other than the one being edited.
     */
    private void createUnusedFieldTypesAndCurrentList( Address _address )
    {
	    Logger.enter();
	    for( int i=0; i < m_stralVal.size(); i++ )
	    {
	    	if ( m_stralVal.get( i ).length >= 3  )
	    	{
		    	m_stralTitleValues.add( m_stralVal.get( i )[0] );
		    	m_stralTagNames.add( m_stralVal.get( i )[2] );
	    	}
	    }
	    
	    Logger.d(Integer.toString( m_laExistingValues.length ));
	    for( int i=0; i < m_laExistingValues.length; i++ )
	    {
	    	Logger.d(Long.toString( m_laExistingValues[ i ] ));
	    	
	    	// Any entry removed here must also be removed from the tag list at the same index to
	    	// keep the two lists parallel. A neighbour's date marks the other field that holds it
	    	// as used; 0 marks an unused slot.
	    	int index = -1;
	    	// A zero in the existing array stops this loop at once, so that slot removes nothing;
	    	// otherwise index ends at the last matching tag.
	    	for( int j=0; j < m_stralTagNames.size() && m_laExistingValues[ i ] != 0; j++ )
	    	{
	    		String strTag = m_stralTagNames.get( j );
	    		if ( !strTag.equals( m_strName ) && _address.getAddressField( strTag ) != null && _address.getAddressField( strTag ).getLongValueFromFieldTypeDate() == m_laExistingValues[ i ] )
	    			index = j;
	    	}
	    	// At most one entry is removed per existing value, even when several other fields hold
	    	// the same date.
	    	if ( index != -1 )
	    	{
	    		Logger.d(m_stralTitleValues.get( index ));
	    		Logger.d(m_stralTagNames.get( index ));
	    		
		    	m_stralTitleValues.remove( index );
		    	m_stralTagNames.remove( index );
	    	}
	    }
    }
    
    /**
     * Edit mode offers only types whose value text is empty, i.e. date types not yet filled in.
     */
    private void createUnusedFieldTypesList()
    {
	    Logger.enter();
	    for( int i=0; i < m_stralVal.size(); i++ )
	    {
	    	if ( ( m_stralVal.get( i )[1].length() == 0 ) && m_stralVal.get( i ).length >= 3 )
	    	{
		    	m_stralTitleValues.add( m_stralVal.get( i )[0] );
		    	Logger.d(m_stralVal.get( i )[0]);
		    	Logger.d("CREAMTEEMPTYTITLE TAG: " + m_stralVal.get( i )[2]);
		    	m_stralTagNames.add( m_stralVal.get( i )[2] );
	    	}
	    }
    }
    
    /**
     * The request code is not checked, so any returning activity with data updates the type label
     * and tag.
     */
    @Override
    public void onActivityResult( int _nRequestCode, int _nResultCode, Intent _intentData )
    {
    	Logger.enter();
        
        if ( _intentData == null )
        {
        	Logger.toImplement( "Was muss bei _intentData == null passieren?" );
        }
        else
        {
            m_strNewName = _intentData.getStringExtra( "INTENT_EXTRA_ADDRESS_VIEW_LAST_VALUE" );
            // Only a non-empty title replaces the label; a differing label then makes
            // hasAnythingChanged true.
            if ( m_strNewName .length() > 0 )
            {
            	TextView tvType = (TextView)findViewById( R.id.tvAddressViewChangeOneItemType );
				tvType.setText( m_strNewName );
				m_returnIntent.putExtra( "Name", m_strNewName );
            }
            
            // The tag is replaced even when the returned title is empty, and Save sends this tag
            // back.
            m_strTag = _intentData.getStringExtra( "Name" );
        }
    }

	@Override
    public void onStart()
    {
        super.onStart();
        // Paired with removeActivity in onStop around the visible lifetime; onStop logs
        // David.isAppInForeground afterwards.
        David.addActivity();
        EasyTracker.getInstance().activityStart( this );
    }

    @Override
    public void onStop()
    {
        super.onStop();
        David.removeActivity();
        Logger.e( "APPLICATION IN FOREGROUND: " + David.isAppInForeground() );
        EasyTracker.getInstance().activityStop( this );
    }
	
	@Override
    public void onDestroy()
    {
        Logger.enter();
        super.onDestroy();
    }
    
    // consume search, menu and back keys
    @Override
    public boolean onKeyDown( int _keyCode, KeyEvent _event )
    {
        Logger.enter();
        
        boolean fHandled = true;
        
        switch( _keyCode )
        {
            case KeyEvent.KEYCODE_BACK :
                // Back goes through the cancel listener, so the abandon dialog also guards the
                // hardware key.
                m_bttnBack.performClick();
                break;
            case KeyEvent.KEYCODE_MENU :
                break;
            case KeyEvent.KEYCODE_SEARCH :
                break;
            default :
                // Other keys are reported as not handled.
                fHandled = false; 
                break;
        }
        
        return( fHandled );
    }
    
    /**
     * The cancel flag and identifier are not read; a null time leaves both values and the row text
     * unchanged.
     */
    @Override
    public void callbackDateTimePicker( Time _time, boolean _fCancelled, int _nIdentifier )
    {
    	Logger.enter();
    	
    	if ( _time != null )
    	{
        	long lTime = StaticMethods.getTimeInLongRange( _time );
	    	m_nCurrentValue = lTime;
	        // The picked value becomes the returned value right away, with no separate
	        // confirmation.
	        m_nNewValue = m_nCurrentValue;
	        
	        // m_nCurrentId was set by the row click that opened the picker, so the date row of
	        // that index is updated.
	        FontFitTextView fftvCurrent = m_alTextViews.get( m_nCurrentId );
	        fftvCurrent.setTextOverride( getDateTimeString( _time ) );
    	}
    }
    
    private void finishUpActivity( int _resultCode )
	{
	   Logger.enter();
	   // m_returnDataIntent carries extras only after Save found a change; cancel paths return it
	   // empty.
	   setResult( _resultCode, m_returnDataIntent );
	   finish();
	}
    
    //DYNAMIC PART
    
    private void displayData()
	{
    	Logger.enter();
    	
    	m_llChangeDateTimeViewValues = (LinearLayout)findViewById( R.id.llChangeDateTimeViewValues );
    	
    	// With real id 0, the date row gets tag 1 and addNoDateRow derives tag -1, and both map
    	// back to index 0.
    	int nRealId = 0;
    	
    	View currentRowView = m_layoutInflater.inflate( R.layout.change_date_time_view_list_row, m_llChangeDateTimeViewValues, false );
        m_alDate.add( currentRowView );
        
        TextView tvChangeDateTimeRowName = (TextView)currentRowView.findViewById( R.id.tvChangeDateTimeRowName );
        tvChangeDateTimeRowName.setVisibility( View.GONE );
        
        FontFitTextView fftvValue = (FontFitTextView)currentRowView.findViewById( R.id.fftvChangeDateTimeRowValue );
        m_alTextViews.add( fftvValue );
        
        fftvValue.setMaxTextSize( MAX_TEXT_SIZE );
        fftvValue.setMinTextSize( MIN_TEXT_SIZE );
        
        Time time = null;
        
        // new entry
        if( m_nCurrentValue == 0 )
        {
        	time = new Time();
        	time.setToNow();
        	// Seconds, matching createTimeObjectFromSeconds. Only the shown value is set, so
        	// m_nNewValue stays 0 until the date row is tapped or a date is picked.
        	m_nCurrentValue = time.toMillis( true ) / 1000;
        }
        else
        	time = createTimeObjectFromSeconds( m_nCurrentValue );
        
        fftvValue.setTextOverride( getDateTimeString( time ) );
        
        setBackground( currentRowView, globals.eRowTypes.TOP );
        
        currentRowView.setOnClickListener( m_onRowClickListener );
        // Row click maps tag 1 to index 1 - 1 = 0.
        currentRowView.setTag( 1 ); // date click event
        
        // addNoDateRow tints its row when m_nOrigValue is 0, so exactly one of the two rows starts
        // tinted.
        if ( m_nOrigValue != 0 )
        {
        	LinearLayout llChangeDateTimeInnerRow = (LinearLayout)currentRowView.findViewById( R.id.llChangeDateTimeInnerRow );
	   		llChangeDateTimeInnerRow.getBackground().setColorFilter(0xFFFF9200, PorterDuff.Mode.MULTIPLY);
        }
        
        m_llChangeDateTimeViewValues.addView( currentRowView );
        
        //add NoDate Row
        addNoDateRow( nRealId );
        
    	// addressview_more_types_row
        m_llChangeDateTimeViewValues.addView( m_layoutInflater.inflate( R.layout.address_view_more_types_row, m_llChangeDateTimeViewValues, false ) );
        
        // Looked up inside the type row that was just added.
        m_tvTypeName = (TextView)m_llChangeDateTimeViewValues.findViewById( R.id.tvAddressViewChangeOneItemType );
        // With every date type in use there is none to offer, and the label stays empty.
        if ( m_stralTitleValues.size() > 0 )
        	m_tvTypeName.setText( m_stralTitleValues.get( 0 ) );
        
        RelativeLayout rlSelection = (RelativeLayout)findViewById( R.id.rlAdressViewChangeOneItemAddFields );
        rlSelection.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick( View _view )
			{
                Intent intent = new Intent();
	            
				intent.setClassName( getApplicationContext(), AddressChangeTypeView.class.getName() );
	        	intent.putExtra( "INTENT_EXTRA_ADDRESS_VIEW_LAST_VALUE" , m_tvTypeName.getText().toString() );
	        	intent.putExtra( "Name", m_strTag );
	        	intent.putExtra( "INTENT_EXTRA_ADDRESS_VIEW_LAST_VALUE_ARRAY_LIST", m_stralTitleValues );
	        	intent.putExtra( "INTENT_EXTRA_ADDRESS_VIEW_TAGS_ARRAY_LIST", m_stralTagNames );
	            
	            // Request code 24; onActivityResult reads the returned title and tag whatever the
	            // code.
	            startActivityForResult( intent, 24 );
			}
		});
        
	}
    
    private class OnRowClickListenerClass implements View.OnClickListener
    {
        @Override
        public void onClick( View _v )
        {
            Logger.enter();

            // Tag 1 gives index |1| - 1 = 0, and tag -1 gives |-1| - 1 = 0; the sign alone tells
            // the two rows apart.
            int nId = (Integer)_v.getTag();
            m_nCurrentId = Math.abs( nId ) - 1;
            
            // Clears the tint on both rows at the index before tinting the touched row, so only
            // one stays highlighted.
            resetBackgrounds();
            
            LinearLayout llChangeDateTimeInnerRow = (LinearLayout)_v.findViewById( R.id.llChangeDateTimeInnerRow );
    		llChangeDateTimeInnerRow.getBackground().setColorFilter(0xFFFF9200, PorterDuff.Mode.MULTIPLY);
            m_llChangeDateTimeViewValues.invalidate();
            
            // positive -> date hit
            if( nId > 0 )
            {
            	// Tapping the date row already commits the shown value, even if the picker returns
            	// no time. For a new entry, that is the current time set in displayData.
            	m_nNewValue = m_nCurrentValue;
                Time time = createTimeObjectFromSeconds( m_nCurrentValue );
                new DateTimePicker( AddressChangeDateView.this, AddressChangeDateView.this, time, m_fDateOnly, false );
            }
            // no date
            else
            {
            	// Save then returns 0, which reads as no date.
            	m_nNewValue = 0;
            }
        }
    }
    
    /**
     * The one-pixel separator is shown only for the BOTTOM, MIDDLE and BOTTOM_VARIABLE_TEXT_SIZE
     * types; the date row uses TOP and the no-date row uses BOTTOM.
     */
    private void setBackground( View _currentRowView, globals.eRowTypes _eRowType )
    {
	   	Logger.enter();
	   	
	   	LinearLayout    llOuter = (LinearLayout)_currentRowView.findViewById( R.id.llChangeDateTimeInnerRow );
	   	RelativeLayout rlChangeDateTimeRowSinglePx = (RelativeLayout)_currentRowView.findViewById( R.id.rlChangeDateTimeRowSinglePx );
	   	
	   	switch ( _eRowType )
	   	{
	        case FULL:
	           	   llOuter.setBackgroundResource( R.drawable.bg_full );
	           	   rlChangeDateTimeRowSinglePx.setVisibility( View.GONE );
	               break;
	           case TOP:
	           	   llOuter.setBackgroundResource( R.drawable.bg_top );
	           	   rlChangeDateTimeRowSinglePx.setVisibility( View.GONE );
	               break;
	           case BOTTOM:
	           	   llOuter.setBackgroundResource( R.drawable.bg_bottom );
	           	   rlChangeDateTimeRowSinglePx.setVisibility( View.VISIBLE );
	               break;
	           case MIDDLE:
	           	   llOuter.setBackgroundResource( R.drawable.bg_middle );
	               rlChangeDateTimeRowSinglePx.setVisibility( View.VISIBLE );
	               break;
	           case BOTTOM_VARIABLE_TEXT_SIZE:
	           	   llOuter.setBackgroundResource( R.drawable.bg_bottom_variable_text_size );
	               rlChangeDateTimeRowSinglePx.setVisibility( View.VISIBLE );
	               break;
	           case NONE :
	           	   llOuter.setBackgroundResource( R.color.fully_black );
	           	   rlChangeDateTimeRowSinglePx.setVisibility( View.GONE );
	               break;
	        default :
	               break;
	   	}
   	}

    /**
     * Builds the no-date row under the date row, labelled with entry 2 of the task-time strings,
     * and adds a spacer after it.
     */
    private void addNoDateRow( int _nRealId )
    {
        Logger.enter();
        
        // negation so we know, it has been a no date row touch event
        // -1 to start counter at 0 (0 * -1 = 0)
        int nNoDateId = ( _nRealId + 1 ) * -1;
        
        View currentRowView = m_layoutInflater.inflate( R.layout.change_date_time_view_list_row, m_llChangeDateTimeViewValues, false );
        m_alNoDate.add( currentRowView );
        
        TextView tvChangeDateTimeRowName = (TextView)currentRowView.findViewById( R.id.tvChangeDateTimeRowName );
        tvChangeDateTimeRowName.setVisibility( View.GONE );
        
        FontFitTextView fftvValue = (FontFitTextView)currentRowView.findViewById( R.id.fftvChangeDateTimeRowValue );
        fftvValue.setTextOverride( m_straTaskTime[ 2 ] );
        
        setBackground( currentRowView, globals.eRowTypes.BOTTOM );
        
        currentRowView.setTag( nNoDateId ); // mapped back to the row index inside the row click listener
        currentRowView.setOnClickListener( m_onRowClickListener );
        
        if ( m_nOrigValue == 0 )
        {
        	LinearLayout llChangeDateTimeInnerRow = (LinearLayout)currentRowView.findViewById( R.id.llChangeDateTimeInnerRow );
	   		llChangeDateTimeInnerRow.getBackground().setColorFilter(0xFFFF9200, PorterDuff.Mode.MULTIPLY);
        }
        
        m_llChangeDateTimeViewValues.addView( currentRowView );
        
        // The spacer separates this row pair from the type row that displayData adds next.
        m_llChangeDateTimeViewValues.addView( m_layoutInflater.inflate( R.layout.empty_layout_spacer, m_llChangeDateTimeViewValues, false ) );
    }
    
    /**
     * Setting a null color filter removes the multiply tint from both rows at m_nCurrentId.
     */
    private void resetBackgrounds()
    {
    	Logger.enter();
    	
    	View view = m_alDate.get( m_nCurrentId );
    	LinearLayout llChangeDateTimeInnerRow = (LinearLayout)view.findViewById( R.id.llChangeDateTimeInnerRow );
   		llChangeDateTimeInnerRow.getBackground().setColorFilter(null);
    	
    	view = m_alNoDate.get( m_nCurrentId );
    	llChangeDateTimeInnerRow = (LinearLayout)view.findViewById( R.id.llChangeDateTimeInnerRow );
   		llChangeDateTimeInnerRow.getBackground().setColorFilter(null);
	}

    private class OnCancelButtonClickListenerClass implements View.OnClickListener
    {
        @Override
        public void onClick( View _v )
        {
            Logger.enter();
            // Only changed data triggers the abandon dialog; its positive action runs
            // m_oclAbandonData, which cancels.
            if ( hasAnythingChanged() )
            {
				StaticMethodsLocal.showAbandonDataDialog( AddressChangeDateView.this, m_handler, m_oclAbandonData );
            } else
            {
         	   finishUpActivity( RESULT_CANCELED );
            }
        }
    }

    private class OnSaveButtonClickListenerClass implements View.OnClickListener
    {
        @Override
        public void onClick( View _v )
        {
            Logger.enter();
            
            // An unchanged screen returns RESULT_CANCELED, so the caller stores nothing.
            if ( hasAnythingChanged() )
            {	
        	   // Sends the value as a long, where 0 means no date, along with the tag that is
        	   // current at the moment of saving.
        	   m_returnDataIntent.putExtra( "INTENT_EXTRA_ADDRESS_VIEW_LAST_VALUE" , m_nNewValue );
        	   m_returnDataIntent.putExtra( "Name", m_strTag );
         	   finishUpActivity( RESULT_OK );
            }
            else
            {
         	   finishUpActivity( RESULT_CANCELED );
            }
        }
    }
    
    /**
     * Reports a change when the returned value differs from the baseline or the type label differs
     * from its snapshot.
     */
    public boolean hasAnythingChanged()
    {
        Logger.enter();
        
        boolean fSomethingChanged = false;
        
        // m_strTypeName stays "" when no date type is offered. A changed date or a changed type
        // label counts as a change.
        if ( m_nNewValue != m_nOrigValue || !m_strTypeName.equals( m_tvTypeName.getText().toString() ) )
        	fSomethingChanged = true;
        
        return( fSomethingChanged );
    }
	
    private String getDateTimeString( Time _time )
    {
   	 	// Time.format fills in the two-digit day and the year, and the xxxx and yyyy markers are
   	 	// then replaced by the localized names. Example: weekDay 3 and month 11 insert
   	 	// m_straDays[3] and m_straMonthsShort[11].
   	 	return( _time.format( "xxxx. %d. yyyy %Y"  ).replaceAll( "xxxx", m_straDays[ _time.weekDay ] ).replaceAll( "yyyy", m_straMonthsShort[ _time.month ] ) );
    }
    
    /**
     * Time.set takes milliseconds, hence the factor 1000. normalize(true) recomputes the fields,
     * including weekDay, while ignoring the DST flag.
     */
    private Time createTimeObjectFromSeconds( long _lSeconds )
    {
	    Time time = new Time();
        time.set( _lSeconds * 1000 );
        
        time.normalize( true );
        return time;
    }
    
}
