/*
 * Stand-in for Urban Airship's RichPushMessage: one inbox message with its id, title, body, sent
 * date and read state; markRead/markUnread/delete change the inbox and tell its listeners.
 */
package com.urbanairship.richpush;

import java.util.Date;

public class RichPushMessage {

    private final RichPushInbox mInbox;
    private final String mMessageId;
    private final String mTitle;
    private final String mBody;
    private final Date mSentDate;
    private boolean mRead;

    RichPushMessage(RichPushInbox inbox, String messageId, String title, String body, Date sentDate) {
        mInbox = inbox;
        mMessageId = messageId;
        mTitle = title;
        mBody = body;
        mSentDate = sentDate;
    }

    public String getMessageId() {
        return mMessageId;
    }

    public String getTitle() {
        return mTitle;
    }

    /** The message body (HTML or plain text); may be null. */
    public String getMessageBody() {
        return mBody;
    }

    public Date getSentDate() {
        return mSentDate;
    }

    public boolean isRead() {
        return mRead;
    }

    public void markRead() {
        if (!mRead) {
            mRead = true;
            mInbox.notifyChanged();
        }
    }

    public void markUnread() {
        if (mRead) {
            mRead = false;
            mInbox.notifyChanged();
        }
    }

    public void delete() {
        mInbox.remove(this);
    }
}
