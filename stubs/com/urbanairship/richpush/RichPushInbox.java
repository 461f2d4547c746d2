/*
 * Stand-in for Urban Airship's RichPushInbox: the rich push messages kept in memory, newest first,
 * with getMessages(), getMessage(id), getUnreadCount() and Listener.onUpdateInbox(), called on every
 * change (delivery, read, unread, delete). deliver() is the stand-in push service's own call
 * (com.urbanairship.push.PushManager.deliverPush).
 */
package com.urbanairship.richpush;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class RichPushInbox {

    public interface Listener {
        void onUpdateInbox();
    }

    private final List<RichPushMessage> mMessages = new ArrayList<RichPushMessage>();
    private final List<Listener> mListeners = new ArrayList<Listener>();

    RichPushInbox() {
    }

    /** A copy of the messages, newest first. */
    public synchronized List<RichPushMessage> getMessages() {
        return new ArrayList<RichPushMessage>(mMessages);
    }

    public synchronized RichPushMessage getMessage(String messageId) {
        for (RichPushMessage message : mMessages) {
            if (message.getMessageId().equals(messageId)) {
                return message;
            }
        }
        return null;
    }

    public synchronized int getUnreadCount() {
        int count = 0;
        for (RichPushMessage message : mMessages) {
            if (!message.isRead()) {
                count++;
            }
        }
        return count;
    }

    public void addListener(Listener listener) {
        if (!mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public void removeListener(Listener listener) {
        mListeners.remove(listener);
    }

    /** Puts a delivered message at the top (a message id already held is replaced). */
    public void deliver(String messageId, String title, String body) {
        synchronized (this) {
            RichPushMessage old = getMessage(messageId);
            if (old != null) {
                mMessages.remove(old);
            }
            mMessages.add(0, new RichPushMessage(this, messageId, title, body, new Date()));
        }
        RichPushManager.shared().notifyMessagesUpdated();
        notifyChanged();
    }

    void remove(RichPushMessage message) {
        synchronized (this) {
            mMessages.remove(message);
        }
        notifyChanged();
    }

    void notifyChanged() {
        for (Listener listener : new ArrayList<Listener>(mListeners)) {
            listener.onUpdateInbox();
        }
    }
}
