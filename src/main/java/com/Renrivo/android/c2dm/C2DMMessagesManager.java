package com.Renrivo.android.c2dm;

import android.content.Context;

import com.Renrivo.android.Helpers.Logger;
import com.Renrivo.android.Helpers.Preferences;
import com.Renrivo.android.JSONModel.C2DMDataModel;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONObject;

public class C2DMMessagesManager{

	private static Preferences			m_preferences		= null;
	private static Context				m_context			= null;

	private static C2DMMessagesManager	m_c2dmMessageManager	= null;

	public static C2DMMessagesManager getInstance(Context _context) {
		Logger.enter();
		if(m_c2dmMessageManager==null){
			m_c2dmMessageManager = new C2DMMessagesManager();
		}
		
		m_context = _context;
		m_preferences = new Preferences(m_context);

		return m_c2dmMessageManager;
	}

	private C2DMMessagesManager() {
		Logger.enter();
	}

	/**
	 * Liste aus Preferences holen
	 * @return Array mit allen Msgs (unsortiert)
	 */
	public  ArrayList<C2DMDataModel> getAllNotifications() {
		
		Logger.enter();

		ArrayList<C2DMDataModel>	alDataModelReturnArray = new ArrayList<C2DMDataModel>();

		JSONArray					jaSavedDataArray = new JSONArray();
		try {
			jaSavedDataArray = m_preferences.loadJSONArrayFromPrefs("ARRAY_LAST_NOTIFICATIONS");
		} catch (Exception _e) {
			Logger.e("Ausnahme 099_0001: ",_e);
		}
		
		for (int i = 0; i < jaSavedDataArray.length(); i++) {
			
			try{
				// Hier jedes JSONObject in die DataModel umwandeln und der Liste hinzufügen
				alDataModelReturnArray.add(new C2DMDataModel((JSONObject) jaSavedDataArray.get(i)));
				
			}catch(Exception _e){
				Logger.e("Ausnahme 099_0002: ",_e);
			}

		}
		
		return alDataModelReturnArray;
	}
	
	/**
	 * Holt alle Benachrichtigungen einer SiteID und liefert diese in einem Array zurück
	 * @param _strSiteID gesuchte SiteID
	 * @return Liste der passenden Benachrichtigungen (unsortiert)
	 */
	public ArrayList<C2DMDataModel> getAllNotificationsWithSiteID(String _strSiteID) {
		
		Logger.enter();

		ArrayList<C2DMDataModel>	alDataModelReturnArray = new ArrayList<C2DMDataModel>();

		JSONArray					jaSavedDataArray = new JSONArray();
		try {
			jaSavedDataArray = m_preferences.loadJSONArrayFromPrefs("ARRAY_LAST_NOTIFICATIONS");
		} catch (Exception _e) {
			Logger.e("Ausnahme 099_0003: ",_e);
		}
		
		for (int i = 0; i < jaSavedDataArray.length(); i++) {
			
			try{
				// Hier jedes JSONObject in die DataModel umwandeln und der Liste hinzufügen
				C2DMDataModel cdm = new C2DMDataModel((JSONObject) jaSavedDataArray.get(i));
				if(cdm.getA().equals(_strSiteID)){
					alDataModelReturnArray.add(cdm);
				}
				
			}catch(Exception _e){
				Logger.e("Ausnahme 099_0004: ",_e);
			}

		}
		
		return alDataModelReturnArray;
	}			

	
	public ArrayList<C2DMDataModel> getAllNotificationsSorted() {
		Logger.enter();		
		ArrayList<C2DMDataModel> alDataModelReturnArray = getAllNotifications();
		Collections.sort(alDataModelReturnArray);
		return alDataModelReturnArray;		
	}
	
	public ArrayList<String> getAllSubjectsFromNotificationsSorted() {
		Logger.enter();		
		ArrayList<String> alSubjectStrings = new ArrayList<String>();		
		ArrayList<C2DMDataModel> alDataModel = new ArrayList<C2DMDataModel>();
		alDataModel.addAll(getAllNotificationsSorted());
		for(C2DMDataModel model : alDataModel){			
			String strMessage = model.getAps().getAlert();
			// Den Marker " \ue219 " entfernen, wir wollen den Betreff ja kürzer einblenden
			int nIndex = strMessage.indexOf(" \ue219 ");
			if(nIndex>=0)
				strMessage = strMessage.replace(" \ue219 ", "");
			
			// einen "Intelligenten" Betreff errechnen, dazu den Text erstmal bis zum ersten Zeilenumbruch nehmen
			String strTemp = strMessage; 
			nIndex = strMessage.indexOf('\n');
			if (nIndex>0)
			{
				strTemp = strMessage.substring(0, nIndex); 
			
				// Den Rest hinter dem ersten Zeilenumbruch mit ": " anhängen
				if (nIndex < strMessage.length() - 1)
					strTemp += ": " + strMessage.substring(nIndex + 1);
			}
			
			alSubjectStrings.add(strTemp);
		}
		return alSubjectStrings;		
	}
	
	
	public ArrayList<String> getAllSubjectsFromNotificationsSortedWithSiteId(String _siteId) {
		Logger.enter();		
		ArrayList<String> alSubjectStrings = new ArrayList<String>();		
		ArrayList<C2DMDataModel> alDataModel = new ArrayList<C2DMDataModel>();
		alDataModel.addAll(getAllNotificationsSortedWithSiteId(_siteId));
		for(C2DMDataModel model : alDataModel){			
			String strMessage = model.getAps().getAlert();
			// Den Marker " \ue219 " entfernen, wir wollen den Betreff ja kürzer einblenden
			int nIndex = strMessage.indexOf(" \ue219 ");
			if(nIndex>=0)
				strMessage = strMessage.replace(" \ue219 ", "");
			
			// einen "Intelligenten" Betreff errechnen, dazu den Text erstmal bis zum ersten Zeilenumbruch nehmen
			String strTemp = strMessage; 
			nIndex = strMessage.indexOf('\n');
			if (nIndex>0)
			{
				strTemp = strMessage.substring(0, nIndex); 
			
				// Den Rest hinter dem ersten Zeilenumbruch mit ": " anhängen
				if (nIndex < strMessage.length() - 1)
					strTemp += ": " + strMessage.substring(nIndex + 1);
			}
			alSubjectStrings.add(strTemp);
		}
		return alSubjectStrings;		
	}
	
	public ArrayList<C2DMDataModel> getAllNotificationsSortedWithSiteId(String _strSiteID) {
		Logger.enter();		
		ArrayList<C2DMDataModel> alDataModelReturnArray = getAllNotificationsWithSiteID(_strSiteID);
		Collections.sort(alDataModelReturnArray);
		return alDataModelReturnArray;
	}
}
