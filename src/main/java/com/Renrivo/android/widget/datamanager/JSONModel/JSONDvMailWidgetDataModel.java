/*
 * Holds one fixed row for the widget. The constructor sets all fields, and the class has only
 * getters and no setters, so a row cannot change after it is built.
 */
package com.Renrivo.android.widget.datamanager.JSONModel;

import com.Renrivo.android.Helpers.Logger;

/**
 * One mail row for the dvmail widget. Doc type, send status and priority are the ordinals of
 * the enums in DataFormat.Enums.
 */
public class JSONDvMailWidgetDataModel {

	private int iJobId;
	private int iSR_POS;
	private String strSiteId;
	private int iSettingsId;
	private int iDocType;
	private int iSendStatus;
	private int iPriotrity;
	private boolean liveComment;
	private boolean read;
	private boolean hasAttatchments;
	private boolean fMe_As_CC;
	private String strSender;
	private String strSubject;
	private String strBody;
	private String strTimestamp;

	/**
	 * Stores each argument as given with no checks. Null strings stay null, and ordinal ints out
	 * of range for their enum are kept unchanged.
	 */
	public JSONDvMailWidgetDataModel(int _iJobId, int _iSR_POS, String _strSiteId, int _iSettingsId,
			int _iDocType, int _iSendStatus, int _iPriotrity, boolean _liveComment, boolean _read,
			boolean _hasAttatchments, boolean _fMe_As_CC, String _strSender, String _strSubject,
			String _strBody, String _strTimestamp) {
		Logger.enter();
		iJobId = _iJobId;
		iSR_POS = _iSR_POS;
		strSiteId = _strSiteId;
		iSettingsId = _iSettingsId;
		iDocType = _iDocType;
		iSendStatus = _iSendStatus;
		iPriotrity = _iPriotrity;
		liveComment = _liveComment;
		read = _read;
		hasAttatchments = _hasAttatchments;
		fMe_As_CC = _fMe_As_CC;
		strSender = _strSender;
		strSubject = _strSubject;
		strBody = _strBody;
		strTimestamp = _strTimestamp;
	}

	public int getiJobId() {
		return iJobId;
	}

	public int getiSR_POS() {
		return iSR_POS;
	}

	public String getStrSiteId() {
		return strSiteId;
	}

	public int getiSettingsId() {
		return iSettingsId;
	}

	/**
	 * Returns the raw int, and the caller maps it back through the enum's values(). For example,
	 * Enums.eDocTypes.values()[2] is MAIL.
	 */
	public int getiDocType() {
		return iDocType;
	}

	public int getiSendStatus() {
		return iSendStatus;
	}

	public int getiPriotrity() {
		return iPriotrity;
	}

	public boolean isLiveComment() {
		return liveComment;
	}

	public boolean isRead() {
		return read;
	}

	public boolean isHasAttatchments() {
		return hasAttatchments;
	}

	public boolean isfMe_As_CC() {
		return fMe_As_CC;
	}

	public String getStrSender() {
		return strSender;
	}

	public String getStrSubject() {
		return strSubject;
	}

	public String getStrBody() {
		return strBody;
	}

	/**
	 * The timestamp is kept as the text that was passed in and is not parsed here.
	 */
	public String getStrTimestamp() {
		return strTimestamp;
	}
}
