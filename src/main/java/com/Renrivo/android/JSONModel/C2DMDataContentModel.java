package com.Renrivo.android.JSONModel;

import com.Renrivo.android.Helpers.Logger;

import org.json.JSONObject;

/**
 * The "aps" node of a C2DM message: the text to show and the sound name.
 * The field names are the JSON keys.
 */
public class C2DMDataContentModel extends BaseJSONModel {

	private String alert;

	private String sound;

	public C2DMDataContentModel(JSONObject _json) throws Exception {
		super(_json);
		Logger.enter();
	}

	public String getAlert() {
		return alert;
	}

	public String getSound() {
		return sound;
	}
}
