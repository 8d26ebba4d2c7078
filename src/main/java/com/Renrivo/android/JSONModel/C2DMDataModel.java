package com.Renrivo.android.JSONModel;

import com.Renrivo.android.Helpers.Logger;

import org.json.JSONObject;

/**
 * 
 * This class models the json representing C2DM message <br>
 * 
 * Dieses Klasse modelliert die JSON-Datenstruktur der C2DM-Messages. <br>
 * 
 * Die Feldnamen entsprechen den JSON-Schlüsseln und werden per Reflection zugeordnet.
 * 
 */
public class C2DMDataModel extends BaseJSONModel implements Comparable<C2DMDataModel>{

	/**
	 * timeStamp
	 */
	private String timestamp;
	
	/**
	 * the aps node
	 */
	private C2DMDataContentModel aps;
	
	private String b;
	
	private String c;
	
	private String a;

	private int id;
	
	/**
	 * The superclass fills the fields from the JSON before Logger.enter runs.
	 */
	public C2DMDataModel(JSONObject _json) throws Exception {
		super(_json);	
		Logger.enter();
	}

	public C2DMDataModel() {
		Logger.enter();
	}
	
	
	/**
	 * 
	 * standard getter/setter
	 */
	
	public String getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(String _timestamp) {
		this.timestamp = _timestamp;
	}

	public C2DMDataContentModel getAps() {
		return aps;
	}

	public void setAps(C2DMDataContentModel _aps) {
		this.aps = _aps;
	}

	public String getB() {
		return b;
	}

	public void setB(String _b) {
		this.b = _b;
	}

	public String getC() {
		return c;
	}

	public void setC(String _c) {
		this.c = _c;
	}
	
	public String getA() {
		return a;
	}

	public void setA(String _a) {
		this.a = _a;
	}

	/**
	 * Long.valueOf throws NumberFormatException when timestamp is null or not a decimal number.
	 */
	public long getTimestampInLong(){
		return Long.valueOf(timestamp);
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}


	// neueste Nachrichten zuerst
	@Override
	public int compareTo(C2DMDataModel _another) {
		// Sorts in descending order: timestamp 200 comes before 100, and equal stamps compare as
		// 0.
		return (this.getTimestampInLong() < _another.getTimestampInLong() ? 1 : (this.getTimestampInLong() > _another.getTimestampInLong() ? -1 : 0));
	}
	
	
}
