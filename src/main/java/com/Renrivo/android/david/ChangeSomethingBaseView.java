/*
 * Base activity for edit screens: it supplies the title, save and back buttons, the result intent
 * and change detection, while a subclass fills the values area and says what to return. onCreate
 * sets up the shared state and then calls inflateSubLayout, where the subclass adds its views with
 * addViewToLayout. Change detection compares two strings from createValuesSnapshot, so the
 * subclass must call createInitialValuesSnapshot once its fields hold their starting values. On
 * save, handleSomethingAndStopSaving can take over; otherwise addDataToReturnIntent fills
 * getReturnDataIntent and the screen closes with RESULT_OK.
 */
package com.Renrivo.android.david;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Renrivo.android.Helpers.Logger;
import com.Renrivo.android.Helpers.StaticMethodsLocal;
import com.Renrivo.android.MessageDialog.MessageDialogActivity;
import com.Renrivo.android.basis.Settings;
import com.google.analytics.tracking.android.EasyTracker;

public abstract class ChangeSomethingBaseView extends Activity
{
	
	protected Settings m_settings = null;
	
	protected LayoutInflater m_layoutInflater = null;
	
	private Button m_bttnSave = null;
	/**
	 * Looked up from the same view id as m_bttnBack; subclasses reach the button through this
	 * field, while key handling uses m_bttnBack.
	 */
	protected Button m_bttnBackOverlay = null;
	
	public Handler m_handler = new Handler();
	
	/**
	 * Echoed back unchanged on every result so the caller can tell which field was edited.
	 */
	private int m_nIdentifieer = 0;
	
	private Button m_bttnBack = null;
	
	
	
	/**
	 * The container that addViewToLayout fills.
	 */
	protected RelativeLayout m_rlValuesLayout = null;
	
	
	protected String m_strDSTitle = "";
	protected String m_strDSMessage = "";
	protected boolean m_fDSIsFatalError = false;
	
	
	private Intent m_receivedDataIntent = null;
	private Intent m_returnDataIntent = null;
	
	
	/**
	 * Stays empty until createInitialValuesSnapshot runs, so before that any non-empty snapshot
	 * counts as a change.
	 */
	private String m_strInitialData = "";
	
	


	@Override
	public void onCreate(Bundle _savedInstanceState)
	{
		Logger.enter();
		
		super.onCreate(_savedInstanceState);
		StaticMethodsLocal.setWindowFeatures(this);
		setContentView(R.layout.change_views_base_layout);
		
		
		m_bttnSave = (Button)findViewById(R.id.bttnSave);
		m_bttnBackOverlay = (Button)findViewById(R.id.bttnBackOverlay);
		m_rlValuesLayout = (RelativeLayout)findViewById(R.id.rlValuesLayout);
		
		m_receivedDataIntent = getIntent();
		
		m_nIdentifieer = m_receivedDataIntent.getIntExtra("INTENT_EXTRA_IDENTIFIER", 0);
		
		m_settings = StaticMethodsLocal.getGlobalSettings();
		m_returnDataIntent = new Intent();
		
		m_returnDataIntent.putExtra("INTENT_EXTRA_IDENTIFIER", m_nIdentifieer);

		m_layoutInflater = getLayoutInflater();

		TextView tvViewTitle = (TextView)findViewById(R.id.tvViewTitle);
		tvViewTitle.setText(m_receivedDataIntent.getStringExtra("INTENT_EXTRA_NAME_TITLE"));
		
		m_bttnSave = (Button)findViewById(R.id.bttnSave);
		StaticMethodsLocal.setLeftRightButtonPadding(m_bttnSave);
		
		m_bttnSave.setOnClickListener(new OnSaveButtonClickListenerClass());
		
		if (m_settings.language.equalsIgnoreCase("ger"))
		{
			m_bttnSave.setText("Weiter");
		}
		else
		{
			m_bttnSave.setText("Continue");
		}

		m_bttnBack = (Button)findViewById(R.id.bttnBackOverlay);
		m_bttnBack.setOnClickListener(new OnCancelButtonClickListenerClass());
		
		
		// Called last, so the subclass can already use the inflater, settings and
		// getReceivedDataIntent.
		inflateSubLayout();
		
	}
	
	
	@Override
	public void onStart()
	{
		super.onStart();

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
	public boolean onKeyDown(int _keyCode, KeyEvent _event)
	{
		Logger.enter();
		
		boolean fKeyWasHandled = false;

		if (_keyCode == KeyEvent.KEYCODE_MENU)
		{
			fKeyWasHandled = true;
		}

		// The back key behaves like the cancel button
		if (_keyCode == KeyEvent.KEYCODE_BACK)
		{
			m_bttnBack.performClick();
		}

		if (_keyCode == KeyEvent.KEYCODE_SEARCH)
		{
			fKeyWasHandled = true;
		}
		
		return fKeyWasHandled;
	}
	
	
	
	
	
	protected void finishUpActivity(int _resultCode)
	{
		Logger.enter();
		
		setResult(_resultCode, m_returnDataIntent);
		
		finish();
	}
	
	
	/**
	 * Subclasses call this after filling their fields; calling it earlier would make the untouched
	 * screen look edited.
	 */
	protected void createInitialValuesSnapshot()
	{
		m_strInitialData = createValuesSnapshot();
	}

	
	/**
	 * Plain string comparison: a baseline "3|abc" against a current "3|abd" counts as a change,
	 * and any two equal strings do not.
	 */
	protected boolean hasAnythingChanged()
	{
		Logger.enter();
		
		return !(m_strInitialData.compareTo(createValuesSnapshot()) == 0);
	}	
	
	
	
	
	/**
	 * Stores the message state for the private overload below; with the fatal flag set, the screen
	 * also closes with RESULT_CANCELED.
	 */
	protected void showMessageAndFinishActivity(String _strDSTitle, String _strDSMessage, boolean _fDSIsFatalError)
	{
		m_strDSTitle = _strDSTitle;
		m_strDSMessage = _strDSMessage;
		m_fDSIsFatalError = _fDSIsFatalError;
		
		showMessageAndFinishActivity();
	}
	
	
	private void showMessageAndFinishActivity()
	{
		Logger.enter();
		
		if (m_strDSTitle == null || m_strDSTitle.length() <= 0)
		{
			m_strDSTitle = "david\u00ae";
		}
		
		final Intent intent = new Intent();
		intent.setClassName(getApplicationContext(), MessageDialogActivity.class.getName());
		
		intent.putExtra("STR_INTENT_EXTRA_MESSAGE", m_strDSMessage);
		intent.putExtra("IntentTitel", m_strDSTitle);
		intent.putExtra("LEFT_ICON_ID", android.R.drawable.ic_dialog_alert);

		
		Thread t = new Thread()
		{
			public void run()
			{
				try
				{
					if (m_fDSIsFatalError)
					{
						startActivityForResult(intent, 2);
					}
					else
					{
						startActivity(intent);						
					}
				}
				catch (Exception _e)
				{
					Logger.e("Ausnahme 031_0001: ", _e);
				}
			}
		};

		t.start();
		
		if (m_fDSIsFatalError)
		{
			finishUpActivity(RESULT_CANCELED);
		}
	}
	

	
	
	/**
	 * Called once from onCreate to add the subclass's views to m_rlValuesLayout.
	 */
	protected abstract void inflateSubLayout();
	
	
	/**
	 * Called only on a save that goes ahead, just before RESULT_OK is set, so data must go into
	 * getReturnDataIntent here.
	 */
	protected abstract void addDataToReturnIntent();
	
	

	
	private class OnCancelButtonClickListenerClass implements View.OnClickListener
	{
		public void onClick(final View _view)
		{
			Logger.enter();
			
			DialogInterface.OnClickListener oclAbandonData = new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface _dialog, int _nWhich)
				{
					finishUpActivity(Activity.RESULT_CANCELED);
				}
			};			

			// Only edited data needs a confirmation; choosing abandon runs the listener above,
			// which cancels.
			if (hasAnythingChanged())
			{
				StaticMethodsLocal.showAbandonDataDialog(ChangeSomethingBaseView.this, m_handler, oclAbandonData);
			}
			else
			{
				finishUpActivity(RESULT_CANCELED);
			}

		}
	}	
	
	
	
	private class OnSaveButtonClickListenerClass implements View.OnClickListener
	{
	
		public void onClick(View _v)
		{
			Logger.enter();
			
			// Subclasses may take over the save action entirely
			if (handleSomethingAndStopSaving())
			{
			}
			else
			{
				// The default saveEvenIfNothingHasChanged returns true, so by default every save
				// returns RESULT_OK with data.
				if (saveEvenIfNothingHasChanged() || hasAnythingChanged())
				{
					addDataToReturnIntent();

					finishUpActivity(RESULT_OK);
				}
				else
				{
					finishUpActivity(RESULT_CANCELED);
				}
			}
		}
	}
	
	
	protected View addViewToLayout(int _nLayoutId)
	{
		Logger.enter();

		View myView = null;
		
		// Non-positive ids are rejected and null is returned, so callers must check the result.
		if (_nLayoutId <= 0)
		{
			Logger.e("Die uebergebene View darf nicht null sein!");
		}
		else
		{
			// Inflated with no parent, so the layout attributes on the inflated root are not
			// applied before it is added.
			myView = m_layoutInflater.inflate(_nLayoutId, null);
			m_rlValuesLayout.addView(myView);
		}
		
		return myView;
	}
	
	
	/**
	 * Must encode every editable value into one string; two states that give the same string count
	 * as unchanged.
	 */
	protected abstract String createValuesSnapshot();
	
	
	protected Intent getReturnDataIntent()
	{
		Logger.enter();

		return m_returnDataIntent;
	}
	
	protected Intent getReceivedDataIntent()
	{
		Logger.enter();

		return m_receivedDataIntent;
	}
	
	
	/**
	 * Returning true makes the save button do nothing more, leaving the subclass to finish the
	 * screen itself.
	 */
	protected boolean handleSomethingAndStopSaving()
	{
		Logger.enter();
		
		return false;
	}
	
	protected boolean saveEvenIfNothingHasChanged()
	{
		Logger.enter();
		
		return true;
	}
	
	

	/**
	 * -1 matches no index, so every view's filter is cleared.
	 */
	protected void resetBackgroundColors(View[] _vaViews)
	{
		Logger.enter();
		
		setBackgroundColors(_vaViews, -1);
	}
	

	/**
	 * Multiplies the background of the view at the given index with a fixed colour and clears the
	 * filter on all the others; an index out of range clears every view. Each view needs a
	 * background drawable.
	 */
	protected void setBackgroundColors(View[] _vaViews, int _nIndexOfViewToMark)
	{
		Logger.enter();
		
		for (int i=0 ; i<_vaViews.length ; i++)
		{
			if (i == _nIndexOfViewToMark)
			{
				_vaViews[i].getBackground().setColorFilter(0XFFFF9200, PorterDuff.Mode.MULTIPLY);
			}
			else
			{
				_vaViews[i].getBackground().setColorFilter(null);
			}
			
			// Forces a redraw so the changed filter appears at once.
			_vaViews[i].invalidate();
		}
	}
}
