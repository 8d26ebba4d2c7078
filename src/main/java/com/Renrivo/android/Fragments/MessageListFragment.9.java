package com.Renrivo.android.Fragments;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;
import com.Renrivo.android.Helpers.InternalFileAccessor;
import com.Renrivo.android.Helpers.Logger;
import com.Renrivo.android.Helpers.StaticMethods;
import com.Renrivo.android.Helpers.StaticMethodsLocal;
import com.Renrivo.android.basis.ArchiveTreeItem;
import com.Renrivo.android.basis.Message;
import com.Renrivo.android.basis.Settings;
import com.Renrivo.android.david.David;
import com.Renrivo.android.david.R;
import com.Renrivo.android.david.ViewHolderMessageList;
import com.Renrivo.android.david.globals;
import com.Renrivo.android.interfaces.IArchiveShowContent;
import com.Renrivo.android.interfaces.ICallbackActionMove;
import com.Renrivo.android.interfaces.ICallbackActionSetMsgAsViewed;
import com.Renrivo.android.interfaces.ICallbackEntryListAction;
import com.Renrivo.android.interfaces.ICallbackMsgActionDeleteEntry;
import com.Renrivo.android.interfaces.IFolderListButtonOnClickListener;
import com.Renrivo.android.interfaces.IFolderListOnClickListenerGenerator;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class MessageListFragment extends Fragment implements ICallbackEntryListAction, ICallbackMsgActionDeleteEntry, IArchiveShowContent, ICallbackActionSetMsgAsViewed, IFolderListOnClickListenerGenerator, IFolderListButtonOnClickListener, ICallbackActionMove {
    private static Set<Integer> m_setMessagesToActOnSRPos = null;
    private static globals.eActionModes m_eActionMode = globals.eActionModes.OFF;
    private static ArchiveTreeItem m_currentArchive = null;

    private Settings m_settings = null;

    /**
     * Binds one cursor row per list position into a reused row view. The row layout has an address
     * variant and a standard variant, and decoded feed icons are cached for the lifetime of this
     * adapter.
     */
    private static class MessageCursorAdapter extends SimpleCursorAdapter {
        private byte m__bShowType;
        private RelativeLayout.LayoutParams m__rlLp;
        private Map<String, Bitmap> m__rssIconFieldHashMap = new HashMap<String, Bitmap>();
        private LayoutInflater m__liInflater;
        private Cursor m__cursor;
        private int m__nRowLayoutResourceId;

        @Override
        public View getView(int _nPosition, View _convertView, ViewGroup _parent) {
            // When there is no cursor, or it is closed, nothing is bound and the view passed in is
            // returned unchanged.
            if (m__cursor != null && !m__cursor.isClosed()) {
                View row = _convertView;
                try {
                    m__cursor.moveToPosition(_nPosition);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                ViewHolderMessageList holderMessageList;
                if (row == null) {
                    row = m__liInflater.inflate(m__nRowLayoutResourceId, _parent, false);
                    row.setOnTouchListener(David.m_onTouchListner);

                    holderMessageList = new ViewHolderMessageList();

                    holderMessageList.rlInboxRowLeftColumnAddress = (RelativeLayout)row.findViewById(R.id.rlInboxRowLeftColumnAddress);
                    holderMessageList.rlInboxRowRightColumnAddress = (RelativeLayout)row.findViewById(R.id.rlInboxRowRightColumnAddress);
                    holderMessageList.ivInboxRowDocTypeIconAddress = (ImageView)row.findViewById(R.id.ivInboxRowDocTypeIconAddress);
                    holderMessageList.ivInboxRowStatusIconAddress = (ImageView)row.findViewById(R.id.ivInboxRowStatusIconAddress);
                    holderMessageList.ivInboxRowGrayArrowAddress = (ImageView)row.findViewById(R.id.ivInboxRowGrayArrowIconAddress);
                    holderMessageList.ivInboxRowActionIconAddress = (ImageView)row.findViewById(R.id.ivInboxRowActionIconAddress);
                    holderMessageList.ivInboxRowTopPaddingAddress = (ImageView)row.findViewById(R.id.ivInboxRowTopPaddingAddress);
                    holderMessageList.ivInboxRowBottomPaddingAddress = (ImageView)row.findViewById(R.id.ivInboxRowBottomPaddingAddress);

                    holderMessageList.rlInboxRowLeftColumn = (RelativeLayout)row.findViewById(R.id.rlInboxRowLeftColumn);
                    holderMessageList.rlInboxRowRightColumn = (RelativeLayout)row.findViewById(R.id.rlInboxRowRightColumn);
                    holderMessageList.tvInboxRowTextTop = (TextView)row.findViewById(R.id.tvInboxRowTopText);
                    holderMessageList.tvInboxRowTextTopFeeds = (TextView)row.findViewById(R.id.tvInboxRowTopTextFeeds);
                    holderMessageList.tvInboxRowTextMiddle = (TextView)row.findViewById(R.id.tvInboxRowMiddleText);
                    holderMessageList.tvInboxRowTextMiddle2 = (TextView)row.findViewById(R.id.tvInboxRowMiddleText2);
                    holderMessageList.tvInboxRowTextBottom = (TextView)row.findViewById(R.id.tvInboxRowBottomText);
                    holderMessageList.tvInboxRowTextBottomFeeds = (TextView)row.findViewById(R.id.tvInboxRowBottomTextFeeds);
                    holderMessageList.ivInboxRowDocTypeIcon = (ImageView)row.findViewById(R.id.ivInboxRowDocTypeIcon);
                    holderMessageList.ivInboxRowDocTypeIconFeeds = (ImageView)row.findViewById(R.id.ivInboxRowDocTypeIconFeeds);
                    holderMessageList.ivInboxRowStatusIcon = (ImageView)row.findViewById(R.id.ivInboxRowStatusIcon);
                    holderMessageList.ivInboxRowAttachment = (ImageView)row.findViewById(R.id.ivInboxRowAttachment);
                    holderMessageList.tvInboxRowInboxTime = (TextView)row.findViewById(R.id.tvInboxRowTime);
                    holderMessageList.ivInboxRowGrayArrow = (ImageView)row.findViewById(R.id.ivInboxRowGrayArrowIcon);
                    holderMessageList.ivInboxRowActionIcon = (ImageView)row.findViewById(R.id.ivInboxRowActionIcon);
                    holderMessageList.ivInboxRowRatingLine = (ImageView)row.findViewById(R.id.ivInboxRowRatingLine);

                    holderMessageList.ivInboxRowSentStatusIcon = (ImageView)row.findViewById(R.id.ivInboxRowSentStatusIcon);
                    // One Message object belongs to each row view and is refilled from the cursor
                    // on every bind, so fields not set by fillMessageFromCursor can carry over
                    // from the row's previous message.
                    holderMessageList.currentMessage = new Message();

                    row.setTag(holderMessageList);
                    // The method returns _convertView, so a newly inflated row must be assigned to
                    // it here or the new row would be lost.
                    _convertView = row;
                }
                else {
                    holderMessageList = (ViewHolderMessageList)row.getTag();
                }

                if (m__cursor != null && !m__cursor.isClosed()) {
                    try {
                        holderMessageList.currentMessage.fillMessageFromCursor(m__cursor);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                Message currentMessage = holderMessageList.currentMessage;

                // Zum Setzen der visibilities notwendige Infos holen und speichern
                if ((m_currentArchive.m_eSpecialArchiveType == ArchiveTreeItem.eSpecialArchiveTypes.SPA_FEEDS) && (m_currentArchive.m_nLevel == 1)) {
                    m__bShowType = 1;
                } else if ((holderMessageList.currentMessage.displayAs == 4) || (holderMessageList.currentMessage.displayAs == 7)) {
                    m__bShowType = 2;
                } else {
                    m__bShowType = 0;
                }

                // Each feed icon file is read and decoded at most once per adapter and then served
                // from the map. A file that does not decode is deleted, so fileExists fails on
                // later binds and no further decode is tried.
                if (m__bShowType == 1 && !m__rssIconFieldHashMap.containsKey(currentMessage.RSSFeedIconName)) {
                    if (InternalFileAccessor.fileExists(currentMessage.RSSFeedIconName)) {
                        byte[] baIcon = InternalFileAccessor.readFromFile(currentMessage.RSSFeedIconName);
                        // decodeByteArray returns null for data it cannot decode, and that case is
                        // handled below.
                        Bitmap bitmap = BitmapFactory.decodeByteArray(baIcon, 0, baIcon.length);

                        if (bitmap == null) {
                            Logger.e("Bitmap konnte nicht geladen werden und wird geloescht.");
                            InternalFileAccessor.deleteFile(currentMessage.RSSFeedIconName);
                            m__rssIconFieldHashMap.remove(currentMessage.RSSFeedIconName);
                        } else {
                            m__rssIconFieldHashMap.put(currentMessage.RSSFeedIconName, bitmap);
                        }
                    }
                }

                // Status-Icon festlegen
                currentMessage.setStatusIcon();

                // Layout vorbereiten
                switch (m__bShowType) {
                    case 1:

                        holderMessageList.rlInboxRowLeftColumnAddress.setVisibility(View.GONE);
                        holderMessageList.rlInboxRowRightColumnAddress.setVisibility(View.GONE);

                        holderMessageList.rlInboxRowLeftColumn.setVisibility(View.VISIBLE);
                        holderMessageList.rlInboxRowRightColumn.setVisibility(View.VISIBLE);

                        // Heights are written on every bind because recycled rows keep the layout
                        // params of their last type. In the feeds layout the left column is 55 dip
                        // and the right column is 45 dip.
                        m__rlLp = (RelativeLayout.LayoutParams)holderMessageList.rlInboxRowLeftColumn.getLayoutParams();
                        m__rlLp.height = (int)StaticMethods.getPxFromDip(55, David.m_theApplicationContext.getResources());
                        holderMessageList.rlInboxRowLeftColumn.setLayoutParams(m__rlLp);

                        m__rlLp = (RelativeLayout.LayoutParams)holderMessageList.rlInboxRowRightColumn.getLayoutParams();

                        m__rlLp.height = (int)StaticMethods.getPxFromDip(45, David.m_theApplicationContext.getResources());
                        holderMessageList.rlInboxRowRightColumn.setLayoutParams(m__rlLp);

                        holderMessageList.tvInboxRowTextMiddle.setVisibility(View.GONE);
                        holderMessageList.ivInboxRowTopPaddingAddress.setVisibility(View.GONE);
                        holderMessageList.ivInboxRowBottomPaddingAddress.setVisibility(View.GONE);

                        // INVISIBLE keeps the space of the standard top text, while the feeds text
                        // is shown in its place.
                        holderMessageList.tvInboxRowTextTop.setVisibility(View.INVISIBLE);
                        holderMessageList.tvInboxRowTextTopFeeds.setVisibility(View.VISIBLE);

                        holderMessageList.tvInboxRowTextBottom.setVisibility(View.GONE);
                        holderMessageList.tvInboxRowTextBottomFeeds.setVisibility(View.VISIBLE);

                        break;

                    case 2:

                        // The address layout shows only the address columns, so the heights of the
                        // standard columns are left as they are.
                        holderMessageList.rlInboxRowLeftColumnAddress.setVisibility(View.VISIBLE);
                        holderMessageList.rlInboxRowRightColumnAddress.setVisibility(View.VISIBLE);

                        holderMessageList.rlInboxRowLeftColumn.setVisibility(View.GONE);
                        holderMessageList.rlInboxRowRightColumn.setVisibility(View.GONE);

                        holderMessageList.tvInboxRowTextMiddle.setVisibility(View.GONE);
                        holderMessageList.ivInboxRowTopPaddingAddress.setVisibility(View.VISIBLE);
                        holderMessageList.ivInboxRowBottomPaddingAddress.setVisibility(View.VISIBLE);

                        holderMessageList.tvInboxRowTextTop.setVisibility(View.VISIBLE);
                        holderMessageList.tvInboxRowTextTopFeeds.setVisibility(View.GONE);

                        holderMessageList.tvInboxRowTextBottom.setVisibility(View.GONE);
                        holderMessageList.tvInboxRowTextBottomFeeds.setVisibility(View.GONE);

                        break;

                    default:

                        holderMessageList.rlInboxRowLeftColumnAddress.setVisibility(View.GONE);
                        holderMessageList.rlInboxRowRightColumnAddress.setVisibility(View.GONE);

                        holderMessageList.rlInboxRowLeftColumn.setVisibility(View.VISIBLE);
                        holderMessageList.rlInboxRowRightColumn.setVisibility(View.VISIBLE);

                        m__rlLp = (RelativeLayout.LayoutParams)holderMessageList.rlInboxRowLeftColumn.getLayoutParams();

                        m__rlLp.height = (int)StaticMethods.getPxFromDip(68, David.m_theApplicationContext.getResources());
                        holderMessageList.rlInboxRowLeftColumn.setLayoutParams(m__rlLp);

                        m__rlLp = (RelativeLayout.LayoutParams)holderMessageList.rlInboxRowRightColumn.getLayoutParams();

                        // In the outbox the right column is 73 dip instead of 63 dip, to make room
                        // for the error text line.
                        if ((m_currentArchive != null) && (m_currentArchive.m_eSpecialArchiveType == ArchiveTreeItem.eSpecialArchiveTypes.SPA_OUT)) {
                            m__rlLp.height = (int)StaticMethods.getPxFromDip(73, David.m_theApplicationContext.getResources());
                        } else {
                            m__rlLp.height = (int)StaticMethods.getPxFromDip(63, David.m_theApplicationContext.getResources());
                        }

                        holderMessageList.rlInboxRowRightColumn.setLayoutParams(m__rlLp);

                        holderMessageList.tvInboxRowTextMiddle.setVisibility(View.VISIBLE);
                        holderMessageList.ivInboxRowTopPaddingAddress.setVisibility(View.GONE);
                        holderMessageList.ivInboxRowBottomPaddingAddress.setVisibility(View.GONE);

                        holderMessageList.tvInboxRowTextTop.setVisibility(View.VISIBLE);
                        holderMessageList.tvInboxRowTextTopFeeds.setVisibility(View.GONE);

                        holderMessageList.tvInboxRowTextBottom.setVisibility(View.VISIBLE);
                        holderMessageList.tvInboxRowTextBottomFeeds.setVisibility(View.GONE);

                        break;
                }

                // While selecting or acting, the arrow is replaced by a selection ring or tick.
                // The tick is shown when the row's SRPos is in the shared static set, so that set
                // must be non-null in these modes.
                if ((m_eActionMode == globals.eActionModes.SELECTING) || (m_eActionMode == globals.eActionModes.ACTING)) {
                    holderMessageList.ivInboxRowGrayArrow.setVisibility(View.GONE);
                    holderMessageList.ivInboxRowGrayArrowAddress.setVisibility(View.GONE);

                    //== RSS feeds archive - suppress checkboxes on first level ==
                    if ((m_currentArchive.m_eSpecialArchiveType == ArchiveTreeItem.eSpecialArchiveTypes.SPA_FEEDS) && (m_currentArchive.m_nLevel == 1) && (currentMessage.fromPath.equalsIgnoreCase("system\\feeds"))) {
                        holderMessageList.ivInboxRowActionIcon.setVisibility(View.INVISIBLE);

                    } else {
                        holderMessageList.ivInboxRowActionIcon.setVisibility(View.VISIBLE);
                    }

                    holderMessageList.ivInboxRowActionIconAddress.setVisibility(View.VISIBLE);

                    holderMessageList.ivInboxRowDocTypeIconAddress.setVisibility(View.GONE);

                    //== Checkboxen ==
                    if (m_setMessagesToActOnSRPos.contains(currentMessage.tMinSRValues.SRPos)) {
                        holderMessageList.ivInboxRowActionIcon.setImageResource(R.drawable.aktionshaken);
                        holderMessageList.ivInboxRowActionIconAddress.setImageResource(R.drawable.aktionshaken);
                    } else {
                        holderMessageList.ivInboxRowActionIcon.setImageResource(R.drawable.empty_ring);
                        holderMessageList.ivInboxRowActionIconAddress.setImageResource(R.drawable.empty_ring);
                    }

                } else {
                    holderMessageList.ivInboxRowGrayArrow.setVisibility(View.VISIBLE);
                    holderMessageList.ivInboxRowGrayArrowAddress.setVisibility(View.VISIBLE);

                    holderMessageList.ivInboxRowActionIcon.setVisibility(View.GONE);
                    holderMessageList.ivInboxRowActionIconAddress.setVisibility(View.GONE);

                    holderMessageList.ivInboxRowDocTypeIconAddress.setVisibility(View.VISIBLE);
                }

                //== String festlegen ==
                String strFrom;

                // In the outbox the title shows the recipient and the extra middle line shows the
                // send error.
                if ((m_currentArchive != null) && (m_currentArchive.m_eSpecialArchiveType == ArchiveTreeItem.eSpecialArchiveTypes.SPA_OUT)) { //== Out ==
                    strFrom = StaticMethods.getShowName(currentMessage.showNameTo, currentMessage.to, currentMessage.propertyTo);
                    holderMessageList.tvInboxRowTextMiddle2.setVisibility(View.VISIBLE);

                    // Only error numbers 0 to 96 index ERROR_NO_TEXTS, so the array must hold at
                    // least 97 entries. Any other value leaves the line empty.
                    if ((currentMessage.nErrorNo >= 0) && (currentMessage.nErrorNo <= 96)) {
                        // 0 and 72 are shown in bold dark green. Every other number in range is
                        // shown in red, and bold only when Status bit value 1 is set.
                        if ((currentMessage.nErrorNo == 72) || (currentMessage.nErrorNo == 0)) {
                            holderMessageList.tvInboxRowTextMiddle2.setTypeface(null, Typeface.BOLD);
                            holderMessageList.tvInboxRowTextMiddle2.setTextColor(David.m_theApplicationContext.getResources().getColor(R.color.dark_green_text_color));

                        } else {
                            holderMessageList.tvInboxRowTextMiddle2.setTextColor(David.m_theApplicationContext.getResources().getColor(R.color.red_text_color));

                            if ((currentMessage.tMinSRValues.Status & 1) == 1) {
                                holderMessageList.tvInboxRowTextMiddle2.setTypeface(null, Typeface.BOLD);
                            } else {
                                holderMessageList.tvInboxRowTextMiddle2.setTypeface(null, Typeface.NORMAL);
                            }
                        }

                        String[] straErrorNoTexts = David.getLangParser().getTextArray("ERROR_NO_TEXTS");
                        holderMessageList.tvInboxRowTextMiddle2.setText(straErrorNoTexts[currentMessage.nErrorNo]);
                    } else {
                        holderMessageList.tvInboxRowTextMiddle2.setText("");
                    }

                } else {
                    strFrom = StaticMethods.getShowName(currentMessage.showNameFrom, currentMessage.from);
                    holderMessageList.tvInboxRowTextMiddle2.setVisibility(View.GONE);

                }

                String strSubject;

                holderMessageList.ivInboxRowSentStatusIcon.setVisibility(View.GONE);

                if (m__bShowType == 0) {
                    // The sent-status icon appears only in the standard layout, outside selection,
                    // outside the address archive, and while Status bit value 8 is clear. It also
                    // needs an error number above 0 that is not 72. With Status bit value 1 set it
                    // shows the X icon, otherwise the send arrow.
                    if ((m_currentArchive != null) && ((currentMessage.tMinSRValues.Status & 8) == 0) && (m_eActionMode != globals.eActionModes.SELECTING) && (m_eActionMode != globals.eActionModes.ACTING) && (m_currentArchive.m_eSpecialArchiveType != ArchiveTreeItem.eSpecialArchiveTypes.SPA_ADDRESS)) {
                        if ((currentMessage.nErrorNo > 0) && (currentMessage.nErrorNo != 72)) {
                            holderMessageList.ivInboxRowSentStatusIcon.setVisibility(View.VISIBLE);

                            if ((currentMessage.tMinSRValues.Status & 1) == 1) {
                                holderMessageList.ivInboxRowSentStatusIcon.setImageResource(R.drawable.icon_x);
                            } else {
                                holderMessageList.ivInboxRowSentStatusIcon.setImageResource(R.drawable.icon_versandpfeil);
                            }
                        }
                    }
                }

                //== strSubject festlegen ==
                strSubject = currentMessage.subject;

                //== Adressliste ==
                if ((currentMessage.tMinSRValues.getDoctype() == 6) || (currentMessage.tMinSRValues.getDoctype() == 11)) {
                    strFrom = currentMessage.subject;
                    if (strFrom == null || strFrom.length() <= 0) {
                        strFrom = "ADDRESS";
                    }
                    strSubject = "";
                }

                // An empty title becomes a single space. Subject, short message and time get the
                // same treatment below.
                if (TextUtils.isEmpty(strFrom)) {
                    strFrom = " ";
                }

                // The live-comment prefix is added after the space fallback, so an empty title
                // becomes "*  ".
                if (currentMessage.isLiveComment()) {
                    strFrom = "* " + strFrom;
                }

                holderMessageList.tvInboxRowTextTop.setText(strFrom);

                // The "SMS" default for doctype 7 has to come before the space fallback, otherwise
                // an empty subject would already be " " and no longer empty.
                if (TextUtils.isEmpty(strSubject) && currentMessage.tMinSRValues.getDoctype() == 7) {
                    strSubject = "SMS";
                }

                if (TextUtils.isEmpty(strSubject)) {
                    strSubject = " ";
                }

                // reSubject is applied after both fallbacks, so it always receives a non-empty
                // string. The same subject fills both the standard middle text and the feeds top
                // text.
                strSubject = StaticMethods.reSubject(strSubject);
                holderMessageList.tvInboxRowTextMiddle.setText(strSubject);
                holderMessageList.tvInboxRowTextTopFeeds.setText(strSubject);

                String strShortMessage = currentMessage.shortMessage;

                //== strShortMessage festlegen ==
                if (currentMessage.tMinSRValues.getDoctype() == 4) {
                    // For doctype 4, duration is in seconds and is shown as minutes:seconds. For
                    // example 125 gives "02:05". Minutes are not wrapped at 60, so 3725 gives
                    // "62:05".
                    int nMinutes = currentMessage.duration/60;
                    int nSeconds = currentMessage.duration%60;
                    strShortMessage = String.format("%02d:%02d", nMinutes, nSeconds);
                } else if (currentMessage.tMinSRValues.getDoctype() == 6) {
                    strShortMessage = " ";
                }

                if (TextUtils.isEmpty(strShortMessage)) {
                    strShortMessage = " ";
                }

                holderMessageList.tvInboxRowTextBottom.setText(strShortMessage);
                holderMessageList.tvInboxRowTextBottomFeeds.setText(strShortMessage);

                //== Icons setzen ==
                holderMessageList.setTextColors();
                // The icon resource fields read below are taken only after setIcons() has run for
                // this message.
                currentMessage.setIcons();

                holderMessageList.ivInboxRowDocTypeIcon.setImageResource(currentMessage.docTypeIconResourceValue);

                if ((m__bShowType == 1) && holderMessageList.currentMessage.isRSSFeed()) {
                    holderMessageList.ivInboxRowDocTypeIcon.setVisibility(View.INVISIBLE);
                    holderMessageList.ivInboxRowDocTypeIconFeeds.setVisibility(View.VISIBLE);

                    // The image is cleared first so a recycled row does not keep the previous
                    // feed's icon when the branches below set none.
                    holderMessageList.ivInboxRowDocTypeIconFeeds.setImageBitmap(null);
                    if (m__rssIconFieldHashMap.containsKey(currentMessage.RSSFeedIconName)) {
                        holderMessageList.ivInboxRowDocTypeIconFeeds.setImageBitmap(m__rssIconFieldHashMap.get(currentMessage.RSSFeedIconName));
                    } else if (currentMessage.tMinSRValues.isViewed()) {
                        holderMessageList.ivInboxRowDocTypeIconFeeds.setImageResource(R.drawable.doc_type_feed_sw);
                    } else {
                        holderMessageList.ivInboxRowDocTypeIconFeeds.setImageResource(R.drawable.doc_type_feed);
                    }
                } else {
                    holderMessageList.ivInboxRowDocTypeIcon.setVisibility(View.VISIBLE);
                    holderMessageList.ivInboxRowDocTypeIconFeeds.setVisibility(View.GONE);
                }

                holderMessageList.ivInboxRowDocTypeIconAddress.setImageResource(currentMessage.docTypeIconResourceValue);
                holderMessageList.ivInboxRowStatusIcon.setImageResource(currentMessage.statusIconResourceValue);
                holderMessageList.ivInboxRowStatusIconAddress.setImageResource(currentMessage.statusIconResourceValue);
                holderMessageList.ivInboxRowAttachment.setImageResource(currentMessage.attachmentIconResourceValue);

                // The time text uses the feeds form for show type 1, the German form when the
                // language setting equals "ger", and the tablet flag.
                String strTimeText = StaticMethodsLocal.getStatusTime(currentMessage, m__bShowType == 1, TextUtils.equals("ger", David.m_settings.language), David.m_fIsTablet);
                if (TextUtils.isEmpty(strTimeText)) {
                    strTimeText = " ";
                }
                holderMessageList.tvInboxRowInboxTime.setText(strTimeText);
            }

            return _convertView;
        }
    }
}
