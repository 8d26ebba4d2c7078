/*
 * Shows a static information screen with the product label and name, the app's version and four
 * blocks of third-party license notices, plus a back button that closes the screen. onCreate does
 * all the work once, filling views from the info_screen layout, so that layout must define every
 * id looked up here. onStart and onStop bracket the visible period with matching David and
 * analytics calls.
 */
package com.Renrivo.android.david;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.Renrivo.android.Helpers.Logger;
import com.Renrivo.android.Helpers.MyEEGenerator;
import com.Renrivo.android.Helpers.StaticMethods;
import com.Renrivo.android.Helpers.StaticMethodsLocal;
import com.Renrivo.android.basis.Settings;
import com.google.analytics.tracking.android.EasyTracker;

/***********************************************************************************************
 * 
 * Info-View der App: Produkt, Version und Hinweise zu Drittanbieter-Software.
 *
 **********************************************************************************************/

public class AppInfoView extends Activity
{
	//private listen und objekte fuer die View
	private Button				m_bttnBackOverlay		= null;

	/**
	 * The product value and version views are kept as fields because they are passed on to
	 * MyEEGenerator at the end of onCreate; the key view only needs its label text.
	 */
	private TextView			m_tvInfoScreenProductKey	= null;
	private TextView			m_tvInfoScreenProductValue	= null;
	private TextView			m_tvInfoScreenVersionValue	= null;

	@Override
	public void onCreate(Bundle _savedInstanceState)
	{
    	Logger.enter();
    	
    	super.onCreate(_savedInstanceState);
    	
    	StaticMethodsLocal.setWindowFeatures(this);
    	
        setContentView(R.layout.info_screen);
        
        m_tvInfoScreenProductKey = (TextView) findViewById(R.id.tvInfoScreenProductKey);
    	m_tvInfoScreenProductValue = (TextView) findViewById(R.id.tvInfoScreenProductValue);
    	m_tvInfoScreenVersionValue = (TextView) findViewById(R.id.tvInfoScreenVersionValue);
    	
    	String strProductKey;
    	// A fresh Settings object supplies the language. Only a value equal to eng, ignoring case,
    	// gives the English label; every other value, including an unknown one, falls back to
    	// German.
    	if(new Settings().language.equalsIgnoreCase("eng"))
        	strProductKey = "Product";
        else
        	strProductKey = "Produkt";
    	
    	m_tvInfoScreenProductKey.setText(strProductKey);
    	m_tvInfoScreenProductValue.setText("david\u00AE");
    	// The version text is looked up at runtime through StaticMethods.getVersionName rather
    	// than written here.
    	m_tvInfoScreenVersionValue.setText(StaticMethods.getVersionName(this));
    	
    	TextView tvInfoScreenDisclaimer01 = (TextView) findViewById(R.id.tvInfoScreenDisclaimer01);
    	TextView tvInfoScreenDisclaimer02 = (TextView) findViewById(R.id.tvInfoScreenDisclaimer02);
    	TextView tvInfoScreenDisclaimer03 = (TextView) findViewById(R.id.tvInfoScreenDisclaimer03);
    	TextView tvInfoScreenDisclaimer04 = (TextView) findViewById(R.id.tvInfoScreenDisclaimer04);
    	
    	// Licence Text 
        String strApache = "";
        // The same license paragraph is built once and appended to each of the three library
        // notices below, so a change here shows in all three. Block 01 is only a heading and
        // introduction and carries no license text.
        strApache += "Licensed under the Apache License, Version 2.0 (the \"License\");\n";
        strApache += "you may not use this file except in compliance with the License. ";
        strApache += "You may obtain a copy of the License at\n";
        strApache += "\n";
        strApache += "   http://www.apache.org/licenses/LICENSE-2.0\n";
        strApache += "\n";
        strApache += "Unless required by applicable law or agreed to in writing, software ";
        strApache += "distributed under the License is distributed on an \"AS IS\" BASIS, ";
        strApache += "WITHOUT WARRANTIES OR CONDITIONS OF ANY KIND, either express or implied. ";
        strApache += "See the License for the specific language governing permissions and ";
        strApache += "limitations under the License.";
    	
        String strDisclaimer01 = "Third Party Software\n";
        
        strDisclaimer01 += "\n";
        strDisclaimer01 += "This application uses software developed ";
        strDisclaimer01 += "by the following third parties as open source:";
        
        String strDisclaimer02 = "com.handmark.pulltorefresh.library:\n";
        strDisclaimer02 += "\n";
        strDisclaimer02 += "Copyright 2011, 2012 Alex Example\n";
        strDisclaimer02 += "\n";
        strDisclaimer02 += strApache;
    	
        String strDisclaimer03 = "com.emilsjolander.components.StickyListHeaders:\n";
        strDisclaimer03 += "\n";
        strDisclaimer03 += "Copyright 2012 Sam Sample\n";
        strDisclaimer03 += "\n";
        strDisclaimer03 += strApache;
	        
        String strDisclaimer04 = "android-support-v4.jar:\n";
        strDisclaimer04 += "\n";
        strDisclaimer04 += "Copyright 2011 The Android Open Source Project\n";
        strDisclaimer04 += "\n";
        strDisclaimer04 += strApache;
    	
        tvInfoScreenDisclaimer01.setText(strDisclaimer01);
        tvInfoScreenDisclaimer02.setText(strDisclaimer02);
        tvInfoScreenDisclaimer03.setText(strDisclaimer03);
        tvInfoScreenDisclaimer04.setText(strDisclaimer04);
        
    	//events setzen: zurueckbutton schliesst die view
    	m_bttnBackOverlay = (Button) findViewById(R.id.bttnBackOverlay);
    	
        // The back button only finishes this activity and sets no result, since nothing is
        // returned to the caller.
        m_bttnBackOverlay.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
            	finish();
            }//public void onClick(View v)
        });//m_bttnBackOverlay.setOnClickListener(new View.OnClickListener()
        
        // This runs last, so the product and version views already hold their texts when they are
        // handed over; the created object is not kept in a field.
        new MyEEGenerator(this, m_tvInfoScreenProductValue, m_tvInfoScreenVersionValue);
	}
    
    @Override
    public void onStart()
    {
        super.onStart();
        // Each start is paired with David.removeActivity in onStop, so the two calls stay balanced
        // over the activity's visible lifetime. EasyTracker gets the matching activityStart and
        // activityStop for analytics.
        David.addActivity();
        EasyTracker.getInstance().activityStart(this);
    }
    
    @Override
    public void onStop()
    {
        super.onStop();
        David.removeActivity();
        // This is logged after removeActivity, so the foreground state reflects this activity
        // having just stopped.
        Logger.e("APPLICATION IN FOREGROUND: " + David.isAppInForeground());
        EasyTracker.getInstance().activityStop(this);
    }

}//public class AppInfoView extends Activity
