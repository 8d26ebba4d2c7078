/*
 * Fills and wires the rows of a panel for creating new items inside a given content view, and
 * reports the item type of a tapped row to an ICreateNewMessageItem callback. The constructor
 * looks up eleven row layouts, icons and labels in one fixed order, tags each row with the enum
 * constant at the same index, then writes names and icons for the chosen language. Without a
 * camera or writable external storage, only the first eight rows get content and the last three
 * are blanked with a null tag, which the click listener ignores. A row tap cancels any dialog
 * given to setAlertDialog, then fires the callback.
 */
package com.Renrivo.android.Helpers;

import android.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SlidingDrawer;
import android.widget.TextView;

import com.Renrivo.android.david.David;
import com.Renrivo.android.david.R;

import java.util.ArrayList;

public class SlidingDrawerManager
{
	//		Member
	private ArrayList<LinearLayout>m_alAllLayoutItems = null;
	/**
	 * The three lists are parallel: index i in each refers to the same row, in the order
	 * fillArraysWithRefs adds them.
	 */
	private ArrayList<ImageView>m_alAllImageViews = null;
	private ArrayList<TextView>m_alAllTextViews = null;
	private View m_contentView = null;
	/**
	 * Receives the chosen type on each row tap that carries an eNewMessageTypes tag.
	 */
	private ICreateNewMessageItem m_callback = null;
	/**
	 * Looked up in fillArraysWithRefs; setHeaderText relies on that lookup having run.
	 */
	private TextView m_tvHeaderText = null;
	/**
	 * Optional; when set, a row tap cancels it before the callback runs.
	 */
	private AlertDialog m_alertDialog = null;
	
	//		Konstruktor
	public SlidingDrawerManager(View _contentView, ICreateNewMessageItem _callback, boolean _fIsEnglish)
	{
		// The order below matters: the lists must be filled before tags and values are set, and
		// setValues writes the header, whose view fillArraysWithRefs looks up.
		Logger.enter();
				
		//		Member zuweisen
		this.m_contentView = _contentView;
		this.m_callback = _callback;
		
		//		Arrays initialisieren
		this.m_alAllImageViews = new ArrayList<ImageView>();
		this.m_alAllLayoutItems = new ArrayList<LinearLayout>();
		this.m_alAllTextViews = new ArrayList<TextView>();
						
		//		Touch-Events verbrauchen, solange der SlidingDrawer geöffnet ist
		this.m_contentView.setOnTouchListener(new OnSlidingDrawerTouchListener());
						
		//		Sämtliche Referenzen in die Arrays schreiben
		this.fillArraysWithRefs();
						
		//		Default-Werte eintragen (== Events anmelden)
		this.setDefaultValues();
		
		//		Die passenden Werte für sämtliche Elemente eintragen
		this.setValues(_fIsEnglish);
	}
	
	private void setDefaultValues()
	{
		Logger.enter();
		
		//		Erhalte sämtliche DataTypes
		eNewMessageTypes[]taTypeArray = eNewMessageTypes.values();
		
		// Row i gets the i-th enum constant as its tag, so the enum declaration order must match
		// the row order in fillArraysWithRefs; eleven rows and eleven constants pair one to one.
		// setValues later replaces these tags.
		for(int i = 0; i < this.m_alAllLayoutItems.size(); i++)
		{
			this.m_alAllLayoutItems.get(i).setClickable(true);
			this.m_alAllLayoutItems.get(i).setOnClickListener(new OnSlidingContentClickListener());
			this.m_alAllLayoutItems.get(i).setTag(taTypeArray[i]);
		}
	}
	
	/**
	 * Picks the language and the set of offered items, builds one NewMessageItemContent per name,
	 * and passes the list to the private overload, which writes it into the rows.
	 */
	public void setValues(boolean _fIsEnglish)
	{
		Logger.enter();
		
		if(_fIsEnglish == true)
		{
			this.setHeaderText("New");
		}else
		{
			this.setHeaderText("Neu");
		}
		
		//		Dann brauche ich die namen...
		String[]straItemNames = null;
		Integer[] iaIconResourceIDs = null;
		eNewMessageTypes[]eaNewMessageTypes = null;
		
		// Camera items are offered only if the device has a camera and external storage is
		// writable; if either check fails, Photo, PhotoGaleries and Scan are dropped.
		boolean fSupportsCamera = true;
		if(StaticMethods.hasDeviceACamera(David.m_theApplicationContext) && StaticMethods.isExternalStorageWriteable())
		{
			//		Ja, das Gerät besitzt eine Kamera
			fSupportsCamera = true;
		}else
		{
			//		Nein, das Gerät besitzt keine Kamera
			fSupportsCamera = false;
		}
		
		if(fSupportsCamera == true)
		{
			if(_fIsEnglish == true)
			{
				// Names, icons and types are read by the same index, so an entry added to one
				// array must go at the same position in the other two; the loop below runs over
				// the name array's length.
				straItemNames = new String[]{	"eMail","Fax",	"TMail","SMS",	"Address","Task","TeamChat","Appointment","Photo","Photogallery"	,"Scan"   };
			}else
			{
				straItemNames = new String[]{	"eMail","Fax",	"TMail","SMS",	"Adresse","Aufgabe",	"TeamChat",		"Termin",	"Foto",	"Fotoalben",		"Scan"   };
			}
			
			iaIconResourceIDs = new Integer[]{	R.drawable.create_new_mail, R.drawable.create_new_fax,
						R.drawable.create_new_tmail, R.drawable.create_new_sms,
						R.drawable.create_new_adress,R.drawable.create_new_task,
						R.drawable.create_new_teamchat, R.drawable.create_new_schedule, 
						R.drawable.create_new_photo, R.drawable.create_new_photo_alben, 
						R.drawable.neu_scan};
			
			eaNewMessageTypes = new eNewMessageTypes[]{		eNewMessageTypes.eMail,eNewMessageTypes.Fax,
							eNewMessageTypes.TMail,eNewMessageTypes.SMS,
							eNewMessageTypes.Address,eNewMessageTypes.Task,
							eNewMessageTypes.TeamChat,eNewMessageTypes.Schedule,
							eNewMessageTypes.Photo,eNewMessageTypes.PhotoGaleries,
							eNewMessageTypes.Scan};
		}else
		{
			//		Sprachabhängige Überschriften
			if(_fIsEnglish == true)
			{
				// Only eight entries here; indices 8 to 10 are filled by the padding in the
				// private setValues.
				straItemNames = new String[]{"eMail","Fax","TMail","SMS","Address","Task","TeamChat","Appointment"};
			}else
			{
				straItemNames = new String[]{"eMail","Fax","TMail","SMS","Adresse","Aufgabe","TeamChat","Termin"};
			}
					
			
			
			//		Deren Resource-ID's in ein Integer-Array schreiben
			iaIconResourceIDs = new Integer[]{	R.drawable.create_new_mail, R.drawable.create_new_fax,
											R.drawable.create_new_tmail, R.drawable.create_new_sms,
											R.drawable.create_new_adress,R.drawable.create_new_task,
											R.drawable.create_new_teamchat, R.drawable.create_new_schedule, };
					
			//		HandleMap zusammenbasteln
			eaNewMessageTypes = 
				new eNewMessageTypes[]{		eNewMessageTypes.eMail,eNewMessageTypes.Fax,
											eNewMessageTypes.TMail,eNewMessageTypes.SMS,
											eNewMessageTypes.Address,eNewMessageTypes.Task,
											eNewMessageTypes.TeamChat,eNewMessageTypes.Schedule};
		}
		
		
		ArrayList<NewMessageItemContent> alAllNewMessageItems = new ArrayList<NewMessageItemContent>();
		for(int index = 0; index < straItemNames.length; index++)
		{
			// NewMessageItemContent is an inner class and needs an enclosing instance, hence
			// this.new.
			NewMessageItemContent contentItem = this.new NewMessageItemContent();
			contentItem.setItemName(straItemNames[index]);
			contentItem.setItemImageResource(iaIconResourceIDs[index]);
			contentItem.setNewMessageType(eaNewMessageTypes[index]);
			alAllNewMessageItems.add(contentItem);
		}
		
		//		Dann kann ich die FUnktion ja wiederum direkt aufrufen...
		this.setValues(alAllNewMessageItems);
	}
	
	/**
	 * Writes the items into the rows by index and registers click listeners and tags again,
	 * replacing the defaults from setDefaultValues.
	 */
	private void setValues(ArrayList<NewMessageItemContent> _contentHolderArray)
	{
		Logger.enter();
		
		//		Zu wenig Daten eingegeben? Dann füll auf...
		while(_contentHolderArray.size() < this.m_alAllLayoutItems.size())
		{
			// Pads the caller's list in place. With the eight non-camera items, three empty items
			// are added, so indices 8 to 10 get no icon, empty text and a null tag. Items beyond
			// the row count are ignored.
			_contentHolderArray.add(new NewMessageItemContent());
		}
		
		for(int i = 0; i < this.m_alAllLayoutItems.size(); i++)
		{
			this.m_alAllLayoutItems.get(i).setClickable(true);
			this.m_alAllLayoutItems.get(i).setOnClickListener(new OnSlidingContentClickListener());
			// A null type still leaves the row clickable, but the click listener returns early for
			// it.
			this.m_alAllLayoutItems.get(i).setTag(_contentHolderArray.get(i).getNewMessageType());
						
			//			Image, wenn 0, ist erst gar kein Bild verfügbar
			if(_contentHolderArray.get(i).getItemImageResource() == 0)
			{
				// An icon resource of 0, the NewMessageItemContent default, clears the image
				// instead of loading a resource.
				this.m_alAllImageViews.get(i).setImageBitmap(null);
			}else
			{
				this.m_alAllImageViews.get(i).setImageResource(_contentHolderArray.get(i).getItemImageResource());
			}
			this.m_alAllTextViews.get(i).setText(_contentHolderArray.get(i).getItemName());
		}
	}
	
	/**
	 * Stores the dialog to cancel on the next row tap; null turns the cancel off.
	 */
	public void setAlertDialog(AlertDialog _alertDialog)
	{
		Logger.enter();
		
		this.m_alertDialog = _alertDialog;
	}
	
	/**
	 * setDefaultValues depends on this declaration order, because it tags rows by constant index.
	 */
	public enum eNewMessageTypes
	{
		//	eNewMessageTypes stellt sämtliche Items dar, welche neu erstellt werden können...
		eMail,Fax,TMail,SMS,Address,Task,TeamChat,Schedule, Photo, PhotoGaleries, Scan
	}
	
	public class NewMessageItemContent
	{
		public NewMessageItemContent()
		{
			Logger.enter();
		}
		
		//		Member
		private int m_iItemImageResource = 0;
		/**
		 * These defaults give an empty row: no icon, empty text, and a null type that click
		 * handling skips.
		 */
		private String m_strItemName = "";
		private eNewMessageTypes m_eNewMessageType = null;
		
		//		public Methods
		public int getItemImageResource() {
			return m_iItemImageResource;
		}
		public void setItemImageResource(int _iItemImageResource) {
			this.m_iItemImageResource = _iItemImageResource;
		}
		public String getItemName() {
			return m_strItemName;
		}
		public void setItemName(String _strItemName) {
			this.m_strItemName = _strItemName;
		}
		public eNewMessageTypes getNewMessageType() {
			return m_eNewMessageType;
		}
		public void setNewMessageType(eNewMessageTypes _eNewMessageType) {
			this.m_eNewMessageType = _eNewMessageType;
		}
	}
	
	public interface ICreateNewMessageItem
	{
		/**
		 * Called with the tapped row's tag, after any stored dialog has been cancelled.
		 */
		public void onSelectNewMessageToCreate(eNewMessageTypes _eNewMessageType);
	}
	
	/**
	 * Null leaves the current header text unchanged; fillArraysWithRefs must have run first.
	 */
	public void setHeaderText(String _strHeaderText)
	{
		if(_strHeaderText != null)
		{
			this.m_tvHeaderText.setText(_strHeaderText);
		}
	}
	
	//		Private Methods
	private void fillArraysWithRefs()
	{
		// Each list must receive its views in the same order as the enum constants, because index
		// i links a layout, its image, its label and its type.
		Logger.enter();
		
		//		Finde das Content-Objekt
		this.m_tvHeaderText = (TextView)this.m_contentView.findViewById(R.id.tvSldidingHeaderText);
		
		//		LayoutItems finden
		this.m_alAllLayoutItems.add((LinearLayout)this.m_contentView.findViewById(R.id.llNewMessageEMail));
		this.m_alAllLayoutItems.add((LinearLayout)this.m_contentView.findViewById(R.id.llNewMessageFax));
		this.m_alAllLayoutItems.add((LinearLayout)this.m_contentView.findViewById(R.id.llNewMessageTMail));
		this.m_alAllLayoutItems.add((LinearLayout)this.m_contentView.findViewById(R.id.llNewMessageSMS));
		this.m_alAllLayoutItems.add((LinearLayout)this.m_contentView.findViewById(R.id.llNewMessageAddress));
		this.m_alAllLayoutItems.add((LinearLayout)this.m_contentView.findViewById(R.id.llNewMessageTask));
		this.m_alAllLayoutItems.add((LinearLayout)this.m_contentView.findViewById(R.id.llNewMessageTeamChat));
		this.m_alAllLayoutItems.add((LinearLayout)this.m_contentView.findViewById(R.id.llNewMessageSchedule));
		
		//		Nur bei Kamera-Unterstützung belegte Typen (1)
		this.m_alAllLayoutItems.add((LinearLayout)this.m_contentView.findViewById(R.id.llNewMessagePhoto));
		this.m_alAllLayoutItems.add((LinearLayout)this.m_contentView.findViewById(R.id.llNewMessagePhotoGaleries));
		this.m_alAllLayoutItems.add((LinearLayout)this.m_contentView.findViewById(R.id.llNewMessageScan));
		
		//		Bilder
		this.m_alAllImageViews.add((ImageView)this.m_contentView.findViewById(R.id.ivNewMessageEMail));
		this.m_alAllImageViews.add((ImageView)this.m_contentView.findViewById(R.id.ivNewMessageFax));
		this.m_alAllImageViews.add((ImageView)this.m_contentView.findViewById(R.id.ivNewMessageTMail));
		this.m_alAllImageViews.add((ImageView)this.m_contentView.findViewById(R.id.ivNewMessageSMS));
		this.m_alAllImageViews.add((ImageView)this.m_contentView.findViewById(R.id.ivNewMessageAddress));
		this.m_alAllImageViews.add((ImageView)this.m_contentView.findViewById(R.id.ivNewMessageTask));
		this.m_alAllImageViews.add((ImageView)this.m_contentView.findViewById(R.id.ivNewMessageTeamChat));
		this.m_alAllImageViews.add((ImageView)this.m_contentView.findViewById(R.id.ivNewMessageSchedule));
		
		//		Nur bei Kamera-Unterstützung belegte Typen (2)
		this.m_alAllImageViews.add((ImageView)this.m_contentView.findViewById(R.id.ivNewMessagePhoto));
		this.m_alAllImageViews.add((ImageView)this.m_contentView.findViewById(R.id.ivNewMessagePhotoGaleries));
		this.m_alAllImageViews.add((ImageView)this.m_contentView.findViewById(R.id.ivNewMessageScan));
		
		//		TextViews
		this.m_alAllTextViews.add((TextView)this.m_contentView.findViewById(R.id.tvNewMessageEMail));
		this.m_alAllTextViews.add((TextView)this.m_contentView.findViewById(R.id.tvNewMessageFax));
		this.m_alAllTextViews.add((TextView)this.m_contentView.findViewById(R.id.tvNewMessageTMail));
		this.m_alAllTextViews.add((TextView)this.m_contentView.findViewById(R.id.tvNewMessageSMS));
		this.m_alAllTextViews.add((TextView)this.m_contentView.findViewById(R.id.tvNewMessageAddress));
		this.m_alAllTextViews.add((TextView)this.m_contentView.findViewById(R.id.tvNewMessageTask));
		this.m_alAllTextViews.add((TextView)this.m_contentView.findViewById(R.id.tvNewMessageTeamChat));
		this.m_alAllTextViews.add((TextView)this.m_contentView.findViewById(R.id.tvNewMessageSchedule));
		
		//		Nur bei Kamera-Unterstützung belegte Typen (3)
		this.m_alAllTextViews.add((TextView)this.m_contentView.findViewById(R.id.tvNewMessagePhoto));
		this.m_alAllTextViews.add((TextView)this.m_contentView.findViewById(R.id.tvNewMessagePhotoGaleries));
		this.m_alAllTextViews.add((TextView)this.m_contentView.findViewById(R.id.tvNewMessageScan));
	}
	
//	
//	Events	
//	OnSlidingDrawerTouchListener
//
	/**
	* HelferKlasse OnSlidingDrawerTouchListener
	*/
	private class OnSlidingDrawerTouchListener implements View.OnTouchListener
	{
		@Override
		public boolean onTouch(View _v, MotionEvent _event)
		{
			// Any view that is not a SlidingDrawer lets the touch pass on; since the listener sits
			// on the content view, touches are consumed only if that view is itself an open
			// SlidingDrawer.
			boolean fResult = false;
			
			//		Solange der SlidingDrawer geöffnet ist, wird das Event verbraucht
			if(_v instanceof SlidingDrawer)
			{
				SlidingDrawer sd = (SlidingDrawer)_v;
				fResult = sd.isOpened(); 
			}
			
			return fResult;
		}
	}
	
//	
//	Events	
//	OnSlidingContentClickListener	=>	Dient dem Öffnen von NewMessages...
//
	/**
	* HelferKlasse OnSlidingContentClickListener
	*/
	private class OnSlidingContentClickListener implements View.OnClickListener
	{
		@Override
		public void onClick(View _view)
		{
			// Rows whose tag is missing or is not an eNewMessageTypes, such as padded rows, return
			// before the dialog is cancelled or the callback fires.
			Logger.enter();
			
			//		Hole das EventObjekt-Tag
			if(_view.getTag() == null || !(_view.getTag() instanceof eNewMessageTypes))
			{
				//		Falsche Restriktionen...
				return;
			}
			
			//		Cancele auf alle Fälle noch mal den AlertDialog...
			if(m_alertDialog != null)m_alertDialog.cancel();
			
			//		Das muss der Aufrufer entscheiden, also:
			//		Callback!
			m_callback.onSelectNewMessageToCreate((eNewMessageTypes)_view.getTag());
		}
	}
}
