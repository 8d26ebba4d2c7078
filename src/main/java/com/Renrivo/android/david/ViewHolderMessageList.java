/*
 * Holds references to the views of one message-list row, plus the message shown in it, so list
 * code can fill a row without looking views up again. setTextColors reads currentMessage's flags
 * and priority to show or hide the rating line under the subject and to color the subject, message
 * and feeds-subject texts. It dereferences currentMessage, tvInboxRowTextTop,
 * tvInboxRowTextMiddle, tvInboxRowTextTopFeeds and ivInboxRowRatingLine without null checks, so
 * these must be assigned and the subject text set before it is called.
 */
package com.Renrivo.android.david;

import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Renrivo.android.basis.Message;

/** Klasse, die alle Referenzen auf die GUI-Elemente in einer Message-Row hält */
public class ViewHolderMessageList {
    public RelativeLayout rlInboxRowLeftColumn;
    public RelativeLayout rlInboxRowRightColumn;

    public TextView       tvInboxRowInboxTime;

    /**
     * setTextColors measures this view's current text to size the rating line, so the subject must
     * already be set when that method runs.
     */
    public TextView       tvInboxRowTextTop;       // subject
    public TextView       tvInboxRowTextTopFeeds;  // feeds subject
    public TextView       tvInboxRowTextMiddle;    // message
    public TextView       tvInboxRowTextMiddle2;   // For sender "AND" Mails in details, empty
    public TextView       tvInboxRowTextBottom;    // sender
    public TextView       tvInboxRowTextBottomFeeds;// feeds name

    public ImageView      ivInboxRowDocTypeIcon;
    public ImageView      ivInboxRowDocTypeIconAddress;
    public ImageView      ivInboxRowDocTypeIconFeeds;
    public ImageView      ivInboxRowActionIcon;
    public ImageView      ivInboxRowActionIconAddress;

    public ImageView      ivInboxRowSentStatusIcon; // sent to the server status

    public ImageView      ivInboxRowStatusIcon;     // Flags, SR, viewed
    public ImageView      ivInboxRowStatusIconAddress;// Flags, SR, viewed
    public ImageView      ivInboxRowAttachment;
    /**
     * Colored bar sized to the subject's width by setTextColors and set to GONE when the message
     * has no rating bits.
     */
    public ImageView      ivInboxRowRatingLine;

    public ImageView      ivInboxRowGrayArrow;
    public ImageView      ivInboxRowGrayArrowAddress;

    public RelativeLayout rlInboxRowLeftColumnAddress;
    public RelativeLayout rlInboxRowRightColumnAddress;
    public ImageView      ivInboxRowTopPaddingAddress;
    public ImageView      ivInboxRowBottomPaddingAddress;

    /** the current message, used by helper functions */
    public Message        currentMessage;

    /** Setzt die Farben der Texte im ViewHolder je nach Message-Status */
    public void setTextColors() {
        // Only used outside the CC case: 2 selects the high-priority colors, 1 the default text
        // color.
        byte bPriority = currentMessage.getPriority();
        // rating bits of the flags
        int nRating = (currentMessage.tMinSRValues.Flags) & 0x60;
        // flag bit for "received as CC"
        boolean fRecievedAsCc = (currentMessage.tMinSRValues.Flags & 0x00200000) == 0x00200000;

        // Two rating bits are masked out, 0x20 and 0x40. For example, Flags 0x40 gives nRating
        // 0x40, so the line is shown in red, while Flags 0x60 or 0x20 give green because bit 0x20
        // is set.
        if (nRating != 0) {
            // create a Paint object with the configuration of the text view
            Paint paint = new Paint(tvInboxRowTextTop.getPaint());
            // get the length of the text to draw
            float textSize = paint.measureText(tvInboxRowTextTop.getText().toString());
            // match the line banner to that length
            ivInboxRowRatingLine.setVisibility(View.VISIBLE);
            // The width comes from a copy of the subject view's Paint, so font and size match, and
            // is truncated to whole pixels; setting both max and min width pins the bar to exactly
            // that length.
            ivInboxRowRatingLine.setMaxWidth((int) textSize);
            ivInboxRowRatingLine.setMinimumWidth((int) textSize);
            if ((nRating & 0x20) > 0) {
                // with rating and plus gives green
                ivInboxRowRatingLine.setBackgroundColor(Color.GREEN);
            } else {
                // red in the other case
                ivInboxRowRatingLine.setBackgroundColor(Color.RED);
            }
        } else {
            // message not rated, hide the line banner
            ivInboxRowRatingLine.setVisibility(View.GONE);
        }

        // The CC flag is checked first, so a message received as CC gets the CC colors whatever
        // its priority; only the read state then matters.
        if (fRecievedAsCc) {
            if (currentMessage.tMinSRValues.isViewed()) {
                tvInboxRowTextTop.setTextColor(David.m_theApplicationContext.getResources().getColor(R.color.mail_cc_read));
                tvInboxRowTextMiddle.setTextColor(David.m_theApplicationContext.getResources().getColor(R.color.mail_cc_read));
                tvInboxRowTextTopFeeds.setTextColor(David.m_theApplicationContext.getResources().getColor(R.color.mail_cc_read));
            } else {
                tvInboxRowTextTop.setTextColor(David.m_theApplicationContext.getResources().getColor(R.color.mail_cc_unread));
                tvInboxRowTextMiddle.setTextColor(David.m_theApplicationContext.getResources().getColor(R.color.mail_cc_unread));
                tvInboxRowTextTopFeeds.setTextColor(David.m_theApplicationContext.getResources().getColor(R.color.mail_cc_unread));
            }
        } else {
            // For non-CC messages, priority 2 wins over every other case, and its colors differ
            // only by whether the message was viewed.
            if (bPriority == 2) {
                if (currentMessage.tMinSRValues.isViewed()) {
                    tvInboxRowTextTop.setTextColor(David.m_theApplicationContext.getResources().getColor(R.color.high_priority_read));
                    tvInboxRowTextMiddle.setTextColor(David.m_theApplicationContext.getResources().getColor(R.color.high_priority_read));
                    tvInboxRowTextTopFeeds.setTextColor(David.m_theApplicationContext.getResources().getColor(R.color.high_priority_read));
                } else {
                    tvInboxRowTextTop.setTextColor(David.m_theApplicationContext.getResources().getColor(R.color.high_priority_unread));
                    tvInboxRowTextMiddle.setTextColor(David.m_theApplicationContext.getResources().getColor(R.color.high_priority_unread));
                    tvInboxRowTextTopFeeds.setTextColor(David.m_theApplicationContext.getResources().getColor(R.color.high_priority_unread));
                }
            } else if ((bPriority == 1) || currentMessage.tMinSRValues.isViewed() && currentMessage.getDoctype() != 6) {
                // Because && binds tighter than ||, this branch is taken for priority 1, or for a
                // viewed message whose doctype is not 6. For example, priority 1 unread gives the
                // default color, but priority 0, viewed, doctype 6 falls through to black.
                tvInboxRowTextTop.setTextColor(David.m_theApplicationContext.getResources().getColor(R.color.inbox_default_text));
                tvInboxRowTextMiddle.setTextColor(David.m_theApplicationContext.getResources().getColor(R.color.inbox_default_text));
                tvInboxRowTextTopFeeds.setTextColor(David.m_theApplicationContext.getResources().getColor(R.color.inbox_default_text));
            } else {
                // Reached for unviewed messages with a priority other than 1 or 2, and for viewed
                // doctype 6 messages whose priority is neither 1 nor 2.
                tvInboxRowTextTop.setTextColor(David.m_theApplicationContext.getResources().getColor(R.color.fully_black));
                tvInboxRowTextMiddle.setTextColor(David.m_theApplicationContext.getResources().getColor(R.color.fully_black));
                tvInboxRowTextTopFeeds.setTextColor(David.m_theApplicationContext.getResources().getColor(R.color.fully_black));
            }
        }
    }
}
