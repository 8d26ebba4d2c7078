package com.Renrivo.android.david;

import android.app.Activity;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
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
import com.Renrivo.android.Helpers.SlidingDrawerManager;
import com.Renrivo.android.Helpers.StaticMethods;
import com.Renrivo.android.Helpers.StaticMethodsLocal;
import com.Renrivo.android.OnAnythingListners.ISwitchAccountOCL;
import com.Renrivo.android.basis.ArchiveTreeItem;
import com.Renrivo.android.basis.Message;
import com.Renrivo.android.basis.Settings;
import com.Renrivo.android.interfaces.ICallbackActionMove;
import com.Renrivo.android.interfaces.ICallbackActionSetMsgAsViewed;
import com.Renrivo.android.interfaces.ICallbackEntryListAction;
import com.Renrivo.android.interfaces.ICallbackFullVersionChecker;
import com.Renrivo.android.interfaces.ICallbackMsgActionDeleteEntry;
import com.Renrivo.android.interfaces.ICallbackMsgActionPutMsg;
import com.Renrivo.android.interfaces.ICallbackNetworkStateChanged;
import com.Renrivo.android.interfaces.ICallbackSnapShotUri;
import com.Renrivo.android.interfaces.IFolderListButtonOnClickListener;
import com.Renrivo.android.interfaces.IFolderListOnClickListenerGenerator;
import com.Renrivo.android.interfaces.IIsBackgroundDataEnabled;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class MainView extends Activity implements ICallbackEntryListAction,
		ICallbackFullVersionChecker, ICallbackMsgActionDeleteEntry,
		ISwitchAccountOCL,
		ICallbackActionSetMsgAsViewed, SlidingDrawerManager.ICreateNewMessageItem,
		IIsBackgroundDataEnabled,
		IFolderListOnClickListenerGenerator,
		IFolderListButtonOnClickListener, ICallbackNetworkStateChanged,
		ICallbackActionMove, ICallbackSnapShotUri,
		ICallbackMsgActionPutMsg {
	/**
	 * Static state shared with every MessageCursorAdapter row: the positions in this set get the
	 * checked action icon while selecting or acting.
	 */
	private static Set<Integer> m_setMessagesToActOnSRPos = null;
	private static globals.eActionModes m_eActionMode = globals.eActionModes.OFF;

	private Settings m_settings = null;

	private enum eBottomButtons {
		TICKER, INBOX, CALENDAR, FOLDERS, UNKNOWN
	}

	private static eBottomButtons m_eBottomButtonPressed = eBottomButtons.UNKNOWN;

	private static ArchiveTreeItem m_currentArchive = null;

	/**
	 * List adapter for message rows with three layouts: 1 for the ticker, 2 for the address
	 * columns (displayAs 4 or 7) and 0 for the standard view.
	 */
	private static class MessageCursorAdapter extends SimpleCursorAdapter {
		private RelativeLayout.LayoutParams m__rlLp;
		private LayoutInflater m__liInflater;
		private Cursor m__cursor;
		private byte m__bShowType;
		private int m__nRowLayoutResourceId;
		private Map<String, Bitmap> m__rssIconFieldHashMap = new HashMap<String, Bitmap>();

		@Override
		public View getView(int _nPosition, View _convertView, ViewGroup _parent) {
			ViewHolderMessageList vhInboxRow;

			// A failed move is only logged, and the row is still built from wherever the cursor
			// now stands.
			if (m__cursor != null && !m__cursor.isClosed()) {
				try {
					m__cursor.moveToPosition(_nPosition);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			// A new view gets a holder with all child views looked up once and an empty Message
			// that each later bind refills.
			if (_convertView == null) {
				_convertView = m__liInflater.inflate(m__nRowLayoutResourceId,
						_parent, false);
				vhInboxRow = new ViewHolderMessageList();
				{
					vhInboxRow.rlInboxRowLeftColumnAddress = (RelativeLayout) _convertView
							.findViewById(R.id.rlInboxRowLeftColumnAddress);
					vhInboxRow.rlInboxRowRightColumnAddress = (RelativeLayout) _convertView
							.findViewById(R.id.rlInboxRowRightColumnAddress);
					vhInboxRow.ivInboxRowDocTypeIconAddress = (ImageView) _convertView
							.findViewById(R.id.ivInboxRowDocTypeIconAddress);
					vhInboxRow.ivInboxRowStatusIconAddress = (ImageView) _convertView
							.findViewById(R.id.ivInboxRowStatusIconAddress);
					vhInboxRow.ivInboxRowGrayArrowAddress = (ImageView) _convertView
							.findViewById(R.id.ivInboxRowGrayArrowIconAddress);
					vhInboxRow.ivInboxRowActionIconAddress = (ImageView) _convertView
							.findViewById(R.id.ivInboxRowActionIconAddress);
					vhInboxRow.ivInboxRowTopPaddingAddress = (ImageView) _convertView
							.findViewById(R.id.ivInboxRowTopPaddingAddress);
					vhInboxRow.ivInboxRowBottomPaddingAddress = (ImageView) _convertView
							.findViewById(R.id.ivInboxRowBottomPaddingAddress);

					vhInboxRow.rlInboxRowLeftColumn = (RelativeLayout) _convertView
							.findViewById(R.id.rlInboxRowLeftColumn);
					vhInboxRow.rlInboxRowRightColumn = (RelativeLayout) _convertView
							.findViewById(R.id.rlInboxRowRightColumn);
					vhInboxRow.tvInboxRowTextTop = (TextView) _convertView
							.findViewById(R.id.tvInboxRowTopText);
					vhInboxRow.tvInboxRowTextTopFeeds = (TextView) _convertView
							.findViewById(R.id.tvInboxRowTopTextFeeds);
					vhInboxRow.tvInboxRowTextMiddle = (TextView) _convertView
							.findViewById(R.id.tvInboxRowMiddleText);
					vhInboxRow.tvInboxRowTextMiddle2 = (TextView) _convertView
							.findViewById(R.id.tvInboxRowMiddleText2);
					vhInboxRow.tvInboxRowTextBottom = (TextView) _convertView
							.findViewById(R.id.tvInboxRowBottomText);
					vhInboxRow.tvInboxRowTextBottomFeeds = (TextView) _convertView
							.findViewById(R.id.tvInboxRowBottomTextFeeds);
					vhInboxRow.ivInboxRowDocTypeIcon = (ImageView) _convertView
							.findViewById(R.id.ivInboxRowDocTypeIcon);
					vhInboxRow.ivInboxRowDocTypeIconFeeds = (ImageView) _convertView
							.findViewById(R.id.ivInboxRowDocTypeIconFeeds);
					vhInboxRow.ivInboxRowStatusIcon = (ImageView) _convertView
							.findViewById(R.id.ivInboxRowStatusIcon);
					vhInboxRow.ivInboxRowAttachment = (ImageView) _convertView
							.findViewById(R.id.ivInboxRowAttachment);
					vhInboxRow.tvInboxRowInboxTime = (TextView) _convertView
							.findViewById(R.id.tvInboxRowTime);
					vhInboxRow.ivInboxRowGrayArrow = (ImageView) _convertView
							.findViewById(R.id.ivInboxRowGrayArrowIcon);
					vhInboxRow.ivInboxRowActionIcon = (ImageView) _convertView
							.findViewById(R.id.ivInboxRowActionIcon);
					vhInboxRow.ivInboxRowRatingLine = (ImageView) _convertView
							.findViewById(R.id.ivInboxRowRatingLine);
					vhInboxRow.ivInboxRowSentStatusIcon = (ImageView) _convertView
							.findViewById(R.id.ivInboxRowSentStatusIcon);
				}
				vhInboxRow.currentMessage = new Message();
				_convertView.setTag(vhInboxRow);
			} else {
				vhInboxRow = (ViewHolderMessageList) _convertView.getTag();
			}

			// fillMessageFromCursor reads whatever row the cursor is on, so the moveToPosition
			// above must run first. With a null or closed cursor the holder keeps the message it
			// last showed.
			if (m__cursor != null && !m__cursor.isClosed()) {
				try {
					vhInboxRow.currentMessage.fillMessageFromCursor(m__cursor);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			final Message currentMessage = vhInboxRow.currentMessage;

			// m__bShowType is shared by all rows, so it is recomputed for each row before any use.
			// The ticker tab wins over displayAs.
			if (m_eBottomButtonPressed == eBottomButtons.TICKER) {
				// Dieses ist die Abfrage, ob StopLichtView oder StandardView anzuzeigen ist
				m__bShowType = 1;
			} else if (vhInboxRow.currentMessage.displayAs == 4
					|| vhInboxRow.currentMessage.displayAs == 7) {
				m__bShowType = 2;
			} else {
				m__bShowType = 0;
			}

			// Decoded icons are cached per adapter by RSSFeedIconName, so each file is read and
			// decoded at most once while it decodes successfully.
			if ((m__bShowType == 1 || currentMessage
					.isRSSFeed())
					// Hier wird das entsprechende Icon in die HashMap eingelesen !
					&& !m__rssIconFieldHashMap
							.containsKey(currentMessage.RSSFeedIconName)) {
				if (InternalFileAccessor
						.fileExists(currentMessage.RSSFeedIconName)) {
					final byte[] baIcon = InternalFileAccessor
							.readFromFile(currentMessage.RSSFeedIconName);
					final Bitmap bitmapNew = BitmapFactory.decodeByteArray(
							baIcon, 0, baIcon.length);
					// An icon file that cannot be decoded is deleted, so later rows skip it and
					// fall back to the default feed drawable instead of decoding it again.
					if (bitmapNew == null) {
						Logger.e("Bitmap konnte nicht geladen werden und wird geloescht.");
						InternalFileAccessor
								.deleteFile(currentMessage.RSSFeedIconName);
						m__rssIconFieldHashMap
								.remove(currentMessage.RSSFeedIconName);
					} else {
						m__rssIconFieldHashMap.put(
								currentMessage.RSSFeedIconName, bitmapNew);
					}
				}
			}

			currentMessage.setStatusIcon();

			// Every branch sets the visibility of every column and text view, since a recycled
			// view may have been laid out for a different show type.
			switch (m__bShowType) {
			case 1:
				vhInboxRow.rlInboxRowLeftColumnAddress.setVisibility(View.GONE);
				vhInboxRow.rlInboxRowRightColumnAddress
						.setVisibility(View.GONE);
				vhInboxRow.rlInboxRowLeftColumn.setVisibility(View.VISIBLE);
				vhInboxRow.rlInboxRowRightColumn.setVisibility(View.VISIBLE);
				// Layout params are changed in place and set back, because a recycled view may
				// carry the heights of another show type. Here they are 55 dp on the left and 45
				// dp on the right.
				m__rlLp = (RelativeLayout.LayoutParams) vhInboxRow.rlInboxRowLeftColumn
						.getLayoutParams();
				m__rlLp.height = (int) StaticMethods.getPxFromDip(
						55,
						David.m_theApplicationContext.getResources());
				vhInboxRow.rlInboxRowLeftColumn.setLayoutParams(m__rlLp);
				m__rlLp = (RelativeLayout.LayoutParams) vhInboxRow.rlInboxRowRightColumn
						.getLayoutParams();
				m__rlLp.height = (int) StaticMethods.getPxFromDip(
						45,
						David.m_theApplicationContext.getResources());
				vhInboxRow.rlInboxRowRightColumn.setLayoutParams(m__rlLp);
				vhInboxRow.tvInboxRowTextMiddle
						.setVisibility(android.view.View.GONE);
				vhInboxRow.ivInboxRowTopPaddingAddress
						.setVisibility(android.view.View.GONE);
				vhInboxRow.ivInboxRowBottomPaddingAddress
						.setVisibility(android.view.View.GONE);
				vhInboxRow.tvInboxRowTextTop
						.setVisibility(android.view.View.INVISIBLE);
				vhInboxRow.tvInboxRowTextTopFeeds
						.setVisibility(android.view.View.VISIBLE);
				vhInboxRow.tvInboxRowTextBottom
						.setVisibility(android.view.View.GONE);
				vhInboxRow.tvInboxRowTextBottomFeeds
						.setVisibility(android.view.View.VISIBLE);
				break;
			// No heights are set here because both standard columns are GONE and only the address
			// columns show.
			case 2:
				vhInboxRow.rlInboxRowLeftColumnAddress
						.setVisibility(android.view.View.VISIBLE);
				vhInboxRow.rlInboxRowRightColumnAddress
						.setVisibility(android.view.View.VISIBLE);
				vhInboxRow.rlInboxRowLeftColumn
						.setVisibility(android.view.View.GONE);
				vhInboxRow.rlInboxRowRightColumn
						.setVisibility(android.view.View.GONE);
				vhInboxRow.tvInboxRowTextMiddle
						.setVisibility(android.view.View.GONE);
				vhInboxRow.ivInboxRowTopPaddingAddress
						.setVisibility(android.view.View.VISIBLE);
				vhInboxRow.ivInboxRowBottomPaddingAddress
						.setVisibility(android.view.View.VISIBLE);
				vhInboxRow.tvInboxRowTextTop
						.setVisibility(android.view.View.VISIBLE);
				vhInboxRow.tvInboxRowTextTopFeeds
						.setVisibility(android.view.View.GONE);
				vhInboxRow.tvInboxRowTextBottom
						.setVisibility(android.view.View.GONE);
				vhInboxRow.tvInboxRowTextBottomFeeds
						.setVisibility(android.view.View.GONE);
				break;
			default:
				vhInboxRow.rlInboxRowLeftColumnAddress.setVisibility(View.GONE);
				vhInboxRow.rlInboxRowRightColumnAddress
						.setVisibility(View.GONE);
				vhInboxRow.rlInboxRowLeftColumn.setVisibility(View.VISIBLE);
				vhInboxRow.rlInboxRowRightColumn.setVisibility(View.VISIBLE);
				// The standard row is 68 dp on the left, and 73 dp on the right in the outbox
				// versus 63 dp elsewhere.
				m__rlLp = (RelativeLayout.LayoutParams) vhInboxRow.rlInboxRowLeftColumn
						.getLayoutParams();
				m__rlLp.height = (int) StaticMethods.getPxFromDip(
						68,
						David.m_theApplicationContext.getResources());
				vhInboxRow.rlInboxRowLeftColumn.setLayoutParams(m__rlLp);
				m__rlLp = (RelativeLayout.LayoutParams) vhInboxRow.rlInboxRowRightColumn
						.getLayoutParams();
				if (m_currentArchive != null
						&& m_currentArchive.m_eSpecialArchiveType == ArchiveTreeItem.eSpecialArchiveTypes.SPA_OUT) {
					m__rlLp.height = (int) StaticMethods.getPxFromDip(
							73,
							David.m_theApplicationContext.getResources());
				} else {
					m__rlLp.height = (int) StaticMethods.getPxFromDip(
							63,
							David.m_theApplicationContext.getResources());
				}
				vhInboxRow.rlInboxRowRightColumn.setLayoutParams(m__rlLp);
				vhInboxRow.tvInboxRowTextMiddle
						.setVisibility(android.view.View.VISIBLE);
				vhInboxRow.ivInboxRowTopPaddingAddress
						.setVisibility(android.view.View.GONE);
				vhInboxRow.ivInboxRowBottomPaddingAddress
						.setVisibility(android.view.View.GONE);
				vhInboxRow.tvInboxRowTextTop
						.setVisibility(android.view.View.VISIBLE);
				vhInboxRow.tvInboxRowTextTopFeeds
						.setVisibility(android.view.View.GONE);
				vhInboxRow.tvInboxRowTextBottom
						.setVisibility(android.view.View.VISIBLE);
				vhInboxRow.tvInboxRowTextBottomFeeds
						.setVisibility(android.view.View.GONE);
				break;
			}
			if (m_eActionMode == globals.eActionModes.SELECTING
					|| m_eActionMode == globals.eActionModes.ACTING) {
				vhInboxRow.ivInboxRowGrayArrow.setVisibility(View.GONE);
				vhInboxRow.ivInboxRowGrayArrowAddress.setVisibility(View.GONE);
				// Ticker rows from the system\feeds path keep their action icon slot but show no
				// icon. fromPath must be non-null here.
				if (m_eBottomButtonPressed == eBottomButtons.TICKER
						&& currentMessage.fromPath
								.equalsIgnoreCase("system\\feeds")) {
					vhInboxRow.ivInboxRowActionIcon
							.setVisibility(android.view.View.INVISIBLE);
				} else {
					vhInboxRow.ivInboxRowActionIcon
							.setVisibility(android.view.View.VISIBLE);
				}
				vhInboxRow.ivInboxRowActionIconAddress
						.setVisibility(android.view.View.VISIBLE);
				vhInboxRow.ivInboxRowDocTypeIconAddress
						.setVisibility(android.view.View.GONE);
				// contains() is called without a null check, so m_setMessagesToActOnSRPos must
				// already be set whenever the action mode is SELECTING or ACTING.
				if (m_setMessagesToActOnSRPos
						.contains(currentMessage.tMinSRValues.SRPos)) {
					vhInboxRow.ivInboxRowActionIcon
							.setImageResource(R.drawable.aktionshaken);
					vhInboxRow.ivInboxRowActionIconAddress
							.setImageResource(R.drawable.aktionshaken);
				} else {
					vhInboxRow.ivInboxRowActionIcon
							.setImageResource(R.drawable.empty_ring);
					vhInboxRow.ivInboxRowActionIconAddress
							.setImageResource(R.drawable.empty_ring);
				}
			} else {
				vhInboxRow.ivInboxRowGrayArrow
						.setVisibility(android.view.View.VISIBLE);
				vhInboxRow.ivInboxRowGrayArrowAddress
						.setVisibility(android.view.View.VISIBLE);
				vhInboxRow.ivInboxRowActionIcon.setVisibility(View.GONE);
				vhInboxRow.ivInboxRowActionIconAddress
						.setVisibility(android.view.View.GONE);
				vhInboxRow.ivInboxRowDocTypeIconAddress
						.setVisibility(android.view.View.VISIBLE);
			}
			String strTopText;
			if (m_currentArchive != null
					&& m_currentArchive.m_eSpecialArchiveType == ArchiveTreeItem.eSpecialArchiveTypes.SPA_OUT) {
				// Outbox -> show "To:"

				strTopText = StaticMethods.getShowName(
						currentMessage.showNameTo, currentMessage.to,
						currentMessage.propertyTo);
				vhInboxRow.tvInboxRowTextMiddle2.setVisibility(View.VISIBLE);
				// Errors 0 and 72 are shown in bold green. Any other error from 1 to 96 is red,
				// bold only when status bit 0x0001 is set.
				if (currentMessage.nErrorNo >= 0
						&& currentMessage.nErrorNo <= 96) {
					if (currentMessage.nErrorNo == 72
							|| currentMessage.nErrorNo == 0) {
						vhInboxRow.tvInboxRowTextMiddle2.setTypeface(null,
								Typeface.BOLD);
						vhInboxRow.tvInboxRowTextMiddle2
								.setTextColor(David.m_theApplicationContext
										.getResources().getColor(
												R.color.dark_green_text_color));
					} else {
						vhInboxRow.tvInboxRowTextMiddle2
								.setTextColor(David.m_theApplicationContext
										.getResources().getColor(
												R.color.red_text_color));
						if ((currentMessage.tMinSRValues.Status & 0x0001) == 0x0001) {
							vhInboxRow.tvInboxRowTextMiddle2.setTypeface(null,
									Typeface.BOLD);
						} else {
							vhInboxRow.tvInboxRowTextMiddle2.setTypeface(null,
									Typeface.NORMAL);
						}
					}
					final String[] straErrorNoTexts = David.getLangParser()
							.getTextArray("ERROR_NO_TEXTS");
					// nErrorNo indexes the ERROR_NO_TEXTS array directly, so the outer 0 to 96
					// check is the only bounds guard and that array must hold at least 97 entries.
					vhInboxRow.tvInboxRowTextMiddle2
							.setText(straErrorNoTexts[currentMessage.nErrorNo]);
				} else {
					vhInboxRow.tvInboxRowTextMiddle2.setText("");
				}
			} else {
				// normal Archive -> show "From:"

				strTopText = StaticMethods.getShowName(
						currentMessage.showNameFrom, currentMessage.from);
				vhInboxRow.tvInboxRowTextMiddle2.setVisibility(View.GONE);
			}
			// Hidden first so that a recycled row does not keep the icon. It is shown again only
			// for a standard row with a non-zero error other than 72, outside action mode and
			// outside the address archive.
			vhInboxRow.ivInboxRowSentStatusIcon
					.setVisibility(android.view.View.GONE);
			if (m__bShowType == 0
					&& m_currentArchive != null
					&& (currentMessage.tMinSRValues.Status & 0x0008) == 0
					&& m_eActionMode != globals.eActionModes.SELECTING
					&& m_eActionMode != globals.eActionModes.ACTING
					&& m_currentArchive.m_eSpecialArchiveType != ArchiveTreeItem.eSpecialArchiveTypes.SPA_ADDRESS
					&& currentMessage.nErrorNo > 0
					&& currentMessage.nErrorNo != 72) {
				// Show the send status icon for messages with a send error
				vhInboxRow.ivInboxRowSentStatusIcon
						.setVisibility(android.view.View.VISIBLE);
				if ((currentMessage.tMinSRValues.Status & 0x0001) == 0x0001) {
					vhInboxRow.ivInboxRowSentStatusIcon
							.setImageResource(R.drawable.icon_x);
				} else {
					vhInboxRow.ivInboxRowSentStatusIcon
							.setImageResource(R.drawable.icon_versandpfeil);
				}
			}

			String strMiddleText = currentMessage.subject;
			if (currentMessage.tMinSRValues.getDoctype() == 6
					|| currentMessage.tMinSRValues.getDoctype() == 11) {
				// Addresses show their subject in the top line
				if (currentMessage.subject != null
						&& currentMessage.subject.length() > 0) {
					strTopText = currentMessage.subject;
				} else {
					strTopText = "ADDRESS";
				}
				strMiddleText = "";
			}
			// The prefix is added after the address override, so it applies to whichever top text
			// was chosen.
			if (currentMessage.isLiveComment()) {
				strTopText = "* " + strTopText;
			}
			vhInboxRow.tvInboxRowTextTop.setText(strTopText);

			if (TextUtils.isEmpty(strMiddleText)
					&& currentMessage.tMinSRValues.getDoctype() == 7) {
				// Eine SMS ohne Betreff erhaelt "SMS" als Betreff
				strMiddleText = "SMS";
			}

			// A null subject is made empty before reSubject. The same text fills both the middle
			// line and the feed top line.
			if (strMiddleText == null) {
				strMiddleText = "";
			}
			strMiddleText = StaticMethods.reSubject(strMiddleText);
			vhInboxRow.tvInboxRowTextMiddle.setText(strMiddleText);
			vhInboxRow.tvInboxRowTextTopFeeds.setText(strMiddleText);

			String strBottomText = currentMessage.shortMessage;
			if (currentMessage.tMinSRValues.getDoctype() == 4) {
				// Duration is in seconds. For example, 125 gives "02:05".
				final int nMinutes = currentMessage.duration / 60;
				final int nSeconds = currentMessage.duration % 60;
				strBottomText = String.format("%02d:%02d", nMinutes, nSeconds);
			} else if (currentMessage.tMinSRValues.getDoctype() == 6) {
				strBottomText = "";
			}
			// A null shortMessage becomes empty so both bottom views get a string.
			if (strBottomText == null) {
				strBottomText = "";
			}
			vhInboxRow.tvInboxRowTextBottom.setText(strBottomText);
			vhInboxRow.tvInboxRowTextBottomFeeds.setText(strBottomText);
			vhInboxRow.setTextColors();
			currentMessage.setIcons();
			vhInboxRow.ivInboxRowDocTypeIcon
					.setImageResource(currentMessage.docTypeIconResourceValue);
			if (vhInboxRow.currentMessage.isRSSFeed()) {
				vhInboxRow.ivInboxRowDocTypeIcon
						.setVisibility(android.view.View.INVISIBLE);
				vhInboxRow.ivInboxRowDocTypeIconFeeds
						.setVisibility(android.view.View.VISIBLE);

				// Clears any bitmap left from a recycled row before either the cached icon or the
				// fallback drawable is applied.
				vhInboxRow.ivInboxRowDocTypeIconFeeds.setImageBitmap(null);

				if (m__rssIconFieldHashMap
						.containsKey(currentMessage.RSSFeedIconName)) {
					// Hier wird das entsprechende Icon aus der HaschMap
					// ausgelesen !
					vhInboxRow.ivInboxRowDocTypeIconFeeds
							.setImageBitmap(m__rssIconFieldHashMap
									.get(currentMessage.RSSFeedIconName));
				} else {
					if (currentMessage.tMinSRValues.isViewed()) {
						// Hier wird die neutrale Ansicht eines Icons gegebenen
						// falls ersetzt!
						vhInboxRow.ivInboxRowDocTypeIconFeeds
								.setImageResource(R.drawable.doc_type_feed_sw);
					} else {
						vhInboxRow.ivInboxRowDocTypeIconFeeds
								.setImageResource(R.drawable.doc_type_feed);
					}
				}

			} else {
				vhInboxRow.ivInboxRowDocTypeIcon
						.setVisibility(android.view.View.VISIBLE);
				vhInboxRow.ivInboxRowDocTypeIconFeeds
						.setVisibility(android.view.View.GONE);
			}
			// The address variant icons are always set, even when those columns are hidden, so
			// switching show type later needs no rebind.
			vhInboxRow.ivInboxRowDocTypeIconAddress
					.setImageResource(currentMessage.docTypeIconResourceValue);
			vhInboxRow.ivInboxRowStatusIcon
					.setImageResource(currentMessage.statusIconResourceValue);
			vhInboxRow.ivInboxRowStatusIconAddress
					.setImageResource(currentMessage.statusIconResourceValue);
			vhInboxRow.ivInboxRowAttachment
					.setImageResource(currentMessage.attachmentIconResourceValue);
			// The status time uses the compact form only for ticker rows. TextUtils.equals makes a
			// null language count as not "ger".
			final String strStatusTime = StaticMethodsLocal.getStatusTime(
					currentMessage, (m__bShowType == 1),
					TextUtils.equals("ger", David.m_settings.language),
					David.m_fIsTablet);
			vhInboxRow.tvInboxRowInboxTime.setText(strStatusTime);

			return _convertView;
		}
	}
}
