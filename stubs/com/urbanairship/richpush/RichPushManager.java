/*
 * Stand-in for Urban Airship's RichPushManager (the rich push inbox service), with the members this
 * app calls: shared(), isRichPushMessage(Bundle), getRichPushUser(), add/removeListener and the
 * Listener callbacks. The inbox lives in memory; messages reach it only through
 * com.urbanairship.push.PushManager.deliverPush.
 */
package com.urbanairship.richpush;

import android.os.Bundle;

import com.urbanairship.UAirship;

import java.util.ArrayList;
import java.util.List;

public class RichPushManager {

    public interface Listener {
        void onUpdateMessages(boolean success);
        void onUpdateUser(boolean success);
        void onRetrieveMessage(boolean success, String messageId);
    }

    private static RichPushManager sShared;

    private UAirship mAirship;
    private final RichPushUser mUser = new RichPushUser();
    private final List<Listener> mListeners = new ArrayList<Listener>();

    public static synchronized RichPushManager shared() {
        UAirship airship = UAirship.shared();
        if (sShared == null || sShared.mAirship != airship) {
            sShared = new RichPushManager();
            sShared.mAirship = airship;
        }
        return sShared;
    }

    /** A push is a rich one when it carries a message id under "_uamid". */
    public static boolean isRichPushMessage(Bundle extras) {
        return extras != null && extras.getString("_uamid") != null;
    }

    public RichPushUser getRichPushUser() {
        return mUser;
    }

    public void addListener(Listener listener) {
        if (!mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public void removeListener(Listener listener) {
        mListeners.remove(listener);
    }

    void notifyMessagesUpdated() {
        for (Listener listener : new ArrayList<Listener>(mListeners)) {
            listener.onUpdateMessages(true);
        }
    }
}
