/*
 * Supplies data to a mail widget through a content provider, with the query selection string
 * choosing what comes back. One branch turns stored mail settings into rows. The other reads inbox
 * messages through DBOperations, maps each one into a JSONDvMailWidgetDataModel in a static list,
 * then copies that list into a MatrixCursor with a fixed column set. The returned cursor watches
 * Static.DV_MAIL_CONTENT_URI. update writes nothing and only calls notifyChange on its URI so
 * observers can query again, while insert and delete do nothing.
 */
package com.Renrivo.android.ContentProvider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.text.TextUtils;

import com.Renrivo.android.Helpers.DBOperations;
import com.Renrivo.android.Helpers.Logger;
import com.Renrivo.android.Helpers.StaticMethods;
import com.Renrivo.android.Helpers.StaticMethodsLocal;
import com.Renrivo.android.ReturnObjects.RO;
import com.Renrivo.android.basis.Message;
import com.Renrivo.android.basis.Settings;
import com.Renrivo.android.widget.datamanager.DataFormat.Enums;
import com.Renrivo.android.widget.datamanager.DataFormat.Static;
import com.Renrivo.android.widget.datamanager.JSONModel.JSONDvMailWidgetDataModel;
import com.Renrivo.android.widget.datamanager.helper.DocTypeConverter;

import java.util.ArrayList;

/**
 * This ContentProvider provides data for the dvmail widget. It has the ability to deliver a
 * list of mail settings for the widget configuration and the mails as source for the dvmail widget
 */
public class DvMailDataProvider extends ContentProvider {

    /**
     * Static, so it is shared by every instance of the provider; it holds the rows of the current
     * mail query and is cleared at the start of each query call.
     */
    final static private ArrayList<JSONDvMailWidgetDataModel> m_alMailWidgetDataModel = new ArrayList<JSONDvMailWidgetDataModel>();
    /**
     * These fields are replaced on each query that reaches the database, so they carry no meaning
     * between calls.
     */
    private DBOperations m_dbOperations = null;
    private Settings m_settings = null;
    private Cursor m_messageCursor = null;
    private Message m_message = null;

    @Override
    public boolean onCreate() {
        Logger.enter();

        return true;
    }

    /**
     * Interface method for accessing the content provider. The selection parameter decides what is
     * delivered:
     *
     * "PROVIDER_COMMANDS_GET_SETTINGS"  -> list of all mail settings
     * empty or "PROVIDER_COMMANDS_IS_URI_VALID" -> empty mail cursor
     * otherwise                         -> mails of the inbox, selection is parsed as an integer
     *
     * @param uri           Specifies the element to be queried
     * @param projection    Not used
     * @param selection     Provider command or integer parameter for the mail query
     * @param selectionArgs Not used
     * @param sortOrder     Not used
     * @return Cursor that has the ability to access the wanted element.
     */
    @Override
    synchronized public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Logger.enter();

        // Without this clear, rows built by an earlier call would be appended to the result again,
        // since the list is static.
        m_alMailWidgetDataModel.clear();

        // The provider expects a URI without path segments; this check runs only when Java
        // assertions are enabled.
        assert uri.getPathSegments().isEmpty();

        //does it come from widget configuration ? -> deliver settings data
        if (TextUtils.equals(selection, "PROVIDER_COMMANDS_GET_SETTINGS")) {

            m_dbOperations = new DBOperations(getContext());
            m_dbOperations.openDb();

            // Column set for the settings result; if reading the settings fails, this cursor is
            // returned with these columns and no rows.
            final MatrixCursor settingsMatrixCursor = new MatrixCursor(new String[]{
                    "SETTINGS_ID",
                    "DISPLAY_NAME",
                    "PASSWORD_SAVED"});

            RO<Cursor> settingsCursorRO = m_dbOperations.getAllSettingsCursor();
            if (settingsCursorRO.ok) {
                final Cursor settingsCursor = settingsCursorRO.getObject();

                for (int i = 0; i < settingsCursor.getCount(); i++) {

                    // moveToPosition returns false for a position outside the cursor, and such a
                    // row is skipped rather than read.
                    if (settingsCursor.moveToPosition(i)) {

                        Settings settings = new Settings(-3);
                        m_dbOperations.fillSettingsFromCursor(settingsCursor, settings);

                        // The display name falls back to the server IP when the alias is empty,
                        // and the saved-password flag is stored as 1 or 0 because the cursor holds
                        // no booleans.
                        settingsMatrixCursor.addRow(new Object[]{
                                settings.ID,
                                new String(TextUtils.isEmpty(settings.alias) ? settings.serverIp : settings.alias),
                                settings.savePassword ? 1 : 0});

                    }
                }
                settingsCursor.close();
                return settingsMatrixCursor;
            }

            return settingsMatrixCursor;
        }

        //empty selection or uri validation only -> return the empty mail cursor
        if (!TextUtils.isEmpty(selection) &&
                !TextUtils.equals(selection, "PROVIDER_COMMANDS_IS_URI_VALID")) {

            // Integer.valueOf throws NumberFormatException for a selection that is not a number,
            // and that exception leaves query uncaught.
            m_dbOperations = new DBOperations(getContext());
            m_dbOperations.openDb();
            // A freshly constructed Settings object supplies maxEntry, siteId and language below;
            // it is not read from the database.
            m_settings = new Settings();
            RO<Cursor> rCursor = m_dbOperations.getAllMessagesCursor("in",
                1,
                "",
                false,
                false,
                Integer.valueOf(selection));

            //try to fill intermediate data set for fast return
            if (rCursor.ok) {
                m_messageCursor = rCursor.getObject();
                // The loop positions the cursor explicitly for every row, so this first move does
                // not decide which rows are read.
                m_messageCursor.moveToFirst();

                // At most maxEntry rows are read; if the cursor holds fewer, moveToPosition fails
                // for the rest, so with maxEntry 20 and 5 messages only 5 rows are built.
                for (int i = 0; i < m_settings.maxEntry; i++) {

                    if (m_messageCursor.moveToPosition(i)) {

                        m_message = new Message();
                        m_message.fillMessageFromCursor(m_messageCursor);

                        //default values
                        Enums.eDocTypes eDocTypes = Enums.eDocTypes.MAIL;
                        Enums.eSendStati eSendStati = Enums.eSendStati.NONE;
                        Enums.eMessagePriority eMessagePriority = Enums.eMessagePriority.NORMAL;

                        String strFrom = "";
                        String strSubject = "";
                        String strMessage = "";

                        int iJobID = m_message.jobID;
                        int iSR_POS = m_message.tMinSRValues.SRPos;
                        String strSiteID = m_settings.siteId;                                 //settings site ID
                        // Turns the site ID into the internal settings ID the widget stores in the
                        // SETTINGS_ID column.
                        int iSettingsID = m_dbOperations.getSettingsIdBySiteId(strSiteID);    //internal settings ID

                        // The doc type depends on both the raw doc type and the error number, so
                        // the same raw type may map to different values.
                        eDocTypes = DocTypeConverter.convertByteDocTypeToEnumValue(m_message.getDoctype(), m_message.nErrorNo);

                        // The combined case is tested first; otherwise a message that is both
                        // forwarded and replied would stop at the FW branch.
                        if (m_message.tMinSRValues.isForwarded() &&
                                m_message.tMinSRValues.isReplied()) {
                            eSendStati = Enums.eSendStati.RE_FW;
                        } else if (m_message.tMinSRValues.isForwarded()) {
                            eSendStati = Enums.eSendStati.FW;
                        } else if (m_message.tMinSRValues.isReplied()) {
                            eSendStati = Enums.eSendStati.RE;
                        }

                        boolean fLiveComment = m_message.isLiveComment();
                        boolean fIsRead = m_message.tMinSRValues.isViewed();
                        boolean fHasAttatchments = m_message.attachmentCount > 0;
                        // The CC flag is a single bit of the flags field, true only when that bit
                        // is set.
                        boolean fMe_As_CC = (m_message.tMinSRValues.Flags & 0x00200000) == 0x00200000;

                        strFrom = StaticMethods.getShowName(m_message.showNameFrom, m_message.from);       //eMail from

                        // is live comment ?
                        if (fLiveComment ? true : false) {
                            // Live comments are marked in the sender column by a leading "* ".
                            strFrom = "* " + strFrom;
                        }

                        //Is it an address message? Then the subject is shown as sender
                        if (eDocTypes == Enums.eDocTypes.ADDRESS) {

                            if (m_message.subject == null) {
                                strFrom = "";
                            } else {
                                strFrom = m_message.subject;
                            }

                        } else {
                            if (m_message.subject == null) {
                                strSubject = "";
                            } else {
                                strSubject = m_message.subject;                       //get subject
                            }
                        }

                        strSubject = StaticMethods.reSubject(strSubject);

                        // Address messages get no body text; other types take the short message,
                        // with null turned into "".
                        if (eDocTypes != Enums.eDocTypes.ADDRESS) {

                            if (m_message.shortMessage == null) {

                                strMessage = "";

                            } else {

                                strMessage = m_message.shortMessage;

                            }
                        }

                        // wave messages show their duration as mm:ss
                        if (eDocTypes == Enums.eDocTypes.WAVE) {

                            int nMin = m_message.duration / 60;
                            int nSec = m_message.duration % 60;

                            strMessage = String.format("%02d:%02d", nMin, nSec);
                        }

                        //Priority
                        if (m_message.getPriority() == 2) {
                            eMessagePriority = Enums.eMessagePriority.MAX;
                        } else if (m_message.getPriority() == 0) {
                            eMessagePriority = Enums.eMessagePriority.NORMAL;
                        } else if (m_message.getPriority() == 1) {
                            eMessagePriority = Enums.eMessagePriority.MIN;
                        }

                        // The language flag is true only when the settings language equals "ger".
                        String strTimestamp = StaticMethodsLocal.getStatusTime(m_message, false, TextUtils.equals("ger", m_settings.language), false);

                        // Enum values are stored as ordinals, so reordering those enum constants
                        // would change the numbers the widget receives.
                        m_alMailWidgetDataModel.add(new JSONDvMailWidgetDataModel(iJobID,
                            iSR_POS,
                            strSiteID,
                            iSettingsID,
                            eDocTypes.ordinal(),
                            eSendStati.ordinal(),
                            eMessagePriority.ordinal(),
                            fLiveComment ? true : false,
                            fIsRead ? true : false,
                            fHasAttatchments ? true : false,
                            fMe_As_CC,
                            strFrom,
                            strSubject,
                            strMessage,
                            strTimestamp));
                    }
                }
                // The message cursor is closed once all rows have been copied into the list, since
                // the list no longer depends on it.
                m_messageCursor.close();
            }
        }

        // The same columns are used whether the list is full or empty, so an empty selection or a
        // URI-validation call returns a cursor with these columns and no rows.
        final MatrixCursor matrixCursor = new MatrixCursor(new String[]{
                "ID",
                "JOB_ID",
                "SR_POS",
                "SITE_ID",
                "SETTINGS_ID",
                "DOCTYPE",
                "SEND_STATUS",
                "PRIORITY",
                "IS_LIVECOMMENT",
                "IS_READ",
                "HAS_ATTATCHMENTS",
                "ME_AS_CC",
                "SENDER_NAME",
                "SUBJECT",
                "BODY",
                "TIMESTAMP"});

        //put intermediate data to the cursor, ready for return
        for (int i = 0; i < m_alMailWidgetDataModel.size(); i++) {

            JSONDvMailWidgetDataModel jsonDvMailWidgetDataModel = m_alMailWidgetDataModel.get(i);

            // The ID column is the 0-based list index, not a database key, and boolean fields are
            // written as 1 or 0.
            matrixCursor.addRow(new Object[]{
                    i,
                    jsonDvMailWidgetDataModel.getiJobId(),
                    jsonDvMailWidgetDataModel.getiSR_POS(),
                    jsonDvMailWidgetDataModel.getStrSiteId(),
                    jsonDvMailWidgetDataModel.getiSettingsId(),
                    jsonDvMailWidgetDataModel.getiDocType(),
                    jsonDvMailWidgetDataModel.getiSendStatus(),
                    jsonDvMailWidgetDataModel.getiPriotrity(),
                    jsonDvMailWidgetDataModel.isLiveComment() ? 1 : 0,
                    jsonDvMailWidgetDataModel.isRead() ? 1 : 0,
                    jsonDvMailWidgetDataModel.isHasAttatchments() ? 1 : 0,
                    jsonDvMailWidgetDataModel.isfMe_As_CC() ? 1 : 0,
                    new String(jsonDvMailWidgetDataModel.getStrSender()),
                    new String(jsonDvMailWidgetDataModel.getStrSubject()),
                    new String(jsonDvMailWidgetDataModel.getStrBody()),
                    new String(jsonDvMailWidgetDataModel.getStrTimestamp())});
        }

        // Watching this URI lets the widget reload when update is called with the same URI, since
        // update calls notifyChange on the URI it receives.
        matrixCursor.setNotificationUri(getContext().getContentResolver(), Static.DV_MAIL_CONTENT_URI);

        return matrixCursor;
    }

    @Override
    public String getType(Uri uri) {
        Logger.enter();

        // One fixed directory MIME type is returned whatever the URI.
        return "vnd.android.cursor.dir/vnd.dvmailwidget.mails";

    }

    /**
     * Inserting is not supported.
     *
     * @return always null
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Insert stores nothing and gives back no URI.
        Logger.enter();

        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Delete removes nothing and reports zero affected rows.
        Logger.enter();

        return 0;
    }

    @Override
    synchronized public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        Logger.enter();

        // update writes no data; it only notifies observers of the given URI and reports one row,
        // which makes it act as a refresh trigger for cursors watching that URI.
        getContext().getContentResolver().notifyChange(uri, null);

        return 1;

    }
}
