package com.Renrivo.android.david;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Renrivo.android.Helpers.Logger;
import com.Renrivo.android.Helpers.StaticMethodsLocal;
import com.google.analytics.tracking.android.EasyTracker;

import java.util.ArrayList;

/**
 * View zum Definieren, um welchen Eintrag es sich in einer Adresse handelt
 */

public class AddressChangeTypeView extends Activity
{
	
	/**
	 * Lists the selectable entry types. Picking a row returns its label as
	 * INTENT_EXTRA_ADDRESS_VIEW_LAST_VALUE and its tag as "Name".
	 */
	private Button m_bttnBack = null; 
	// Enthält die auswählbaren Bezeichnungen der Einträge
	private ArrayList<String> m_straValues = null;
	// ArrayListe, in der alle Names der Tags enthalten sind
	private ArrayList<String> m_stralTags = null;
	// Layoutinflater, um die Zeilen der Auswahlliste zu erzeugen
	private LayoutInflater m_layoutInflater = null;
	// notwendig, um den neuen Wert zurückzugeben
	private Intent m_returnDataIntent = null;
	// letzter Wert, der im Feld für den Eintrag stand
	private String m_strLastValue = null;

	@Override
	public void onCreate(Bundle _savedInstanceState)
	{
		super.onCreate(_savedInstanceState);

		StaticMethodsLocal.setWindowFeatures(this);
		
		setContentView(R.layout.address_type_selection_view);	

		m_bttnBack = (Button) findViewById(R.id.bttnChangeTextViewBackOverlay);
		m_bttnBack.setOnClickListener(new OnCancelButtonClickListenerClass());
		
		//Den Eintrag aus dem Intent prüfen
		Intent intent = getIntent();
		// Labels and tags are parallel lists. Tags must be non-null and at least as long as the
		// labels, because row i reads tag i.
		m_straValues = intent.getStringArrayListExtra("INTENT_EXTRA_ADDRESS_VIEW_LAST_VALUE_ARRAY_LIST");
		m_strLastValue = intent.getStringExtra("INTENT_EXTRA_ADDRESS_VIEW_LAST_VALUE");
		m_stralTags = intent.getStringArrayListExtra("INTENT_EXTRA_ADDRESS_VIEW_TAGS_ARRAY_LIST");
		
		for(int i = 0; i < m_stralTags.size(); i++)
		{
			Logger.d("STRAAAALTAGS: " + m_stralTags.get(i));
		}
		
		if(m_straValues == null)
		{
			Logger.e("Einer der Werte im Intent war null!");
			finishUpActivity(RESULT_CANCELED);
		}
		
		m_layoutInflater = getLayoutInflater();
		
		// Daten anzeigen
		displayData();
	}
	
	/**
	 * Erzeugt die Liste der vorhandenen Werte
	 */

	private void displayData()
	{
		
		Logger.enter();
		
		View currentRowView = null;
		View currentSeperator = null;
		TextView tvName = null;
		ImageView ivGrayCheck = null;
		
		LinearLayout llValues = (LinearLayout)findViewById(R.id.AddressViewTypeSelectionTopBarValues);
		OnLayoutClickListener onLayoutClickListener = new OnLayoutClickListener();

		if(m_straValues.size() > 0)
		{
			// Für jeden Wert eine Zeile hinzufügen
			for (int i = 0; i < m_straValues.size(); i++)
			{
				// Neue Zeile erzeugen
				currentRowView = m_layoutInflater.inflate(R.layout.address_view_type_selection_row, llValues, false);
				currentRowView.setOnClickListener(onLayoutClickListener);
				// Id 101 marks the selectable rows, so the click handler can tell them apart from
				// the separators and the footer.
				currentRowView.setId(101);
				
				// The row tag holds the tag name that is returned as "Name".
				currentRowView.setTag(m_stralTags.get(i));
				
				Logger.d("TAG DER TYPE ROW: " + m_stralTags.get(i));
				
				tvName = (TextView)currentRowView.findViewById(R.id.tvAdressViewSelectionName);
				tvName.setText(m_straValues.get(i));
				
				// The check mark is shown on every row whose label equals the current one.
				if(m_straValues.get(i).equals(m_strLastValue))
				{
					ivGrayCheck = (ImageView)currentRowView.findViewById(R.id.ivAdressViewSelectionGrayHack);
					ivGrayCheck.setVisibility(View.VISIBLE);
				}
											
				// Top prüfen
				if(i == 0)
				{

					// Layout bearbeiten, wenn nur ein Eintrag vorhanden ist
					if(m_straValues.size() == 1)
					{
	
						// The background depends on the position in the list. One row gets
						// bg_full. Three rows get top, middle and bottom, with separators after
						// top and middle only, so none follows the last row.
						currentRowView.setBackgroundResource(R.drawable.bg_full);	
						
						llValues.addView(currentRowView);						
						
					}
					else
					{
						// top
						currentRowView.setBackgroundResource(R.drawable.bg_top);
						
						// eintrag hinzufügen
						llValues.addView(currentRowView);		
						
						// seperator hinzufügen
						currentSeperator = m_layoutInflater.inflate(R.layout.address_view_type_selection_seperator, llValues, false);
						llValues.addView(currentSeperator);					
					}
				}
				// check for bottom
				else if(i == m_straValues.size() - 1)
				{
					currentRowView.setBackgroundResource(R.drawable.bg_bottom);

					llValues.addView(currentRowView);													
				}
				else
				{
					currentRowView.setBackgroundResource(R.drawable.bg_middle);	
									
					llValues.addView(currentRowView);
							
					// seperator hinzufügen
					currentSeperator = m_layoutInflater.inflate(R.layout.address_view_type_selection_seperator, llValues, false);
					llValues.addView(currentSeperator);		
				}
							
			}
		}
		// footer
		View footer = m_layoutInflater.inflate(R.layout.empty_layout_spacer, llValues, false);		
		// The footer spacer is added even when there are no rows.
		llValues.addView(footer);
	}
	
	// ########################################
	// ggf Overridden Methods
	// ########################################

	@Override
	public void onStart()
	{
		super.onStart();
		// Every addActivity here is paired with the removeActivity in onStop.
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

		super.onDestroy();

	}
	
	  @Override
	    public boolean onKeyDown(int _keyCode, KeyEvent _event)
	    {
	        Logger.enter();

	        boolean bRedraw = false;

	        switch (_keyCode)
	        {
	            // Search and Menu are consumed. Back is routed through the cancel button so it
	            // returns no data.
	            case KeyEvent.KEYCODE_SEARCH:

	                bRedraw = true;

	                break;

	            case KeyEvent.KEYCODE_MENU:

	                bRedraw = true;

	                break;

	            case KeyEvent.KEYCODE_BACK:
	            
	                m_bttnBack.performClick();

	                break;

	            default:
	                break;
	        }

	        return bRedraw;
	    }

	// ########################################
	// Eigene Methods
	// ########################################
	
	/**
	* beendet die Activity und gibt einen resultCode zurück
	*
	* @param _resultCode - Gibt den Code, mit dem die Activity beendet wird, an
	*/
	
	private void finishUpActivity(int _resultCode)
	{
		Logger.enter();

		// m_returnDataIntent is null unless a row was clicked, so a cancel delivers no data. The
		// caller treats null data as no change.
		setResult(_resultCode, m_returnDataIntent);
		finish();
	}
	
	// ########################################
	// Eigene innere Typen
	// ########################################
	
	/**
	 * Listener, der die Activity beendet und keine Daten zurückgibt
	 */
	
	private class OnCancelButtonClickListenerClass implements View.OnClickListener
	{

		@Override
		public void onClick(View _v)
		{
		
			Logger.enter();

			finishUpActivity(RESULT_CANCELED);
			
		}	
	}
	
	private class OnLayoutClickListener implements View.OnClickListener
	{

		@Override
		public void onClick(View _v)
		{

			Logger.enter();

			ImageView check = null;
			RelativeLayout rl = null;
			
			LinearLayout llValues = (LinearLayout)findViewById(R.id.AddressViewTypeSelectionTopBarValues);
			
			// View mit id 101 finden und das Häkchen wieder ausblenden
			for(int i = 0; i < llValues.getChildCount(); i++)
			{
				
				if(llValues.getChildAt(i).getId() == 101)
				{
			
					rl = (RelativeLayout)llValues.getChildAt(i);
					check = (ImageView)rl.findViewById(R.id.ivAdressViewSelectionGrayHack);
					
					check.setVisibility(View.GONE);
				}
			}
			
			// Gewählte View finden und das Häkchen einblenden
			rl = (RelativeLayout)_v;
			check = (ImageView)rl.findViewById(R.id.ivAdressViewSelectionGrayHack);
			check.setVisibility(View.VISIBLE);
			
			String strValue = ((TextView)rl.findViewById(R.id.tvAdressViewSelectionName)).getText().toString();
			
			//Daten zurückgeben
			m_returnDataIntent = new Intent();
			
			Logger.d("TYYYYYYYYYYYPE SELECTED: " + _v.getTag().toString());		
			
			//Übergebene Daten mitnehmen
			m_returnDataIntent.putExtra("Name", _v.getTag().toString());
			m_returnDataIntent.putExtra("INTENT_EXTRA_ADDRESS_VIEW_LAST_VALUE", strValue);	
			// The setResult inside finishUpActivity replaces this code, so the caller receives
			// RESULT_OK with this intent.
			setResult(RESULT_CANCELED, m_returnDataIntent);
			
			
			finishUpActivity(RESULT_OK);

		}
	}

}
