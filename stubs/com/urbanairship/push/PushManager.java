/*
 * Stand-in for Urban Airship's PushManager (the push service's device side), with the members this
 * app calls: shared(), getTags()/setTags(), setIntentReceiver(), enablePush()/disablePush()/
 * isPushEnabled(). It keeps the tags and the on/off state in its own SharedPreferences.
 * There is no push server here: a push arrives only through deliverPush(alert, extras), called by
 * a test or a try as the service would. A delivery with "_uamid" puts a message into the rich push
 * inbox; each delivery broadcasts PUSH_RECEIVED to the intent receiver (set by setIntentReceiver,
 * declared in the manifest) and posts a notification whose tap broadcasts NOTIFICATION_OPENED to
 * it, with the same extras the service would add.
 */
package com.urbanairship.push;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;

import com.urbanairship.Logger;
import com.urbanairship.UAirship;
import com.urbanairship.richpush.RichPushManager;

import java.util.HashSet;
import java.util.Set;

public class PushManager {

    public static final String ACTION_PUSH_RECEIVED = "com.urbanairship.push.PUSH_RECEIVED";
    public static final String ACTION_NOTIFICATION_OPENED = "com.urbanairship.push.NOTIFICATION_OPENED";
    public static final String EXTRA_NOTIFICATION_ID = "com.urbanairship.push.NOTIFICATION_ID";
    public static final String EXTRA_PUSH_ID = "com.urbanairship.push.PUSH_ID";
    public static final String EXTRA_ALERT = "com.urbanairship.push.ALERT";

    private static final String CHANNEL_ID = "push";
    private static PushManager sShared;

    private final UAirship mAirship;
    private final Context mContext;
    private final SharedPreferences mPrefs;
    private Class<? extends BroadcastReceiver> mIntentReceiver;
    private int mLastId;

    private PushManager(UAirship airship) {
        mAirship = airship;
        Context context = mContext = airship.getApplicationContext();
        mPrefs = context.getSharedPreferences("com.urbanairship.push", Context.MODE_PRIVATE);
    }

    public static synchronized PushManager shared() {
        UAirship airship = UAirship.shared();
        if (sShared == null || sShared.mAirship != airship) {
            sShared = new PushManager(airship);
        }
        return sShared;
    }

    public static void enablePush() {
        shared().mPrefs.edit().putBoolean("enabled", true).commit();
    }

    public static void disablePush() {
        shared().mPrefs.edit().putBoolean("enabled", false).commit();
    }

    public boolean isPushEnabled() {
        return mPrefs.getBoolean("enabled", true);
    }

    public Set<String> getTags() {
        return new HashSet<String>(mPrefs.getStringSet("tags", new HashSet<String>()));
    }

    public void setTags(Set<String> tags) {
        mPrefs.edit().putStringSet("tags", new HashSet<String>(tags)).commit();
    }

    /** The receiver that gets PUSH_RECEIVED and NOTIFICATION_OPENED (it must be in the manifest). */
    public void setIntentReceiver(Class<? extends BroadcastReceiver> receiver) {
        mIntentReceiver = receiver;
    }

    /**
     * Delivers one push as the service would. Extras are the push payload (string values); "_uamid"
     * marks a rich push, whose message (title = alert, body = extra "body") goes into the inbox.
     * Call it on the main thread. Returns the notification id, or -1 when push is disabled.
     */
    public int deliverPush(String alert, Bundle extras) {
        if (!isPushEnabled()) {
            Logger.info("Push disabled, dropped: " + alert);
            return -1;
        }
        int id = ++mLastId;
        Bundle payload = new Bundle(extras);
        payload.putString(EXTRA_ALERT, alert);
        payload.putString(EXTRA_PUSH_ID, "push-" + id);
        payload.putInt(EXTRA_NOTIFICATION_ID, id);
        if (RichPushManager.isRichPushMessage(payload)) {
            RichPushManager.shared().getRichPushUser().getInbox().deliver(
                    payload.getString("_uamid"), alert, payload.getString("body"));
        }
        if (mIntentReceiver == null) {
            return id;
        }
        mContext.sendBroadcast(new Intent(ACTION_PUSH_RECEIVED).setClass(mContext, mIntentReceiver).putExtras(payload));

        Intent opened = new Intent(ACTION_NOTIFICATION_OPENED).setClass(mContext, mIntentReceiver).putExtras(payload);
        PendingIntent tap = PendingIntent.getBroadcast(mContext, id, opened,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        NotificationManager nm = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= 26) {
            nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Push", NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(mContext, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(mContext);
        }
        builder.setSmallIcon(mContext.getApplicationInfo().icon).setContentTitle(alert)
                .setContentIntent(tap).setAutoCancel(true);
        nm.notify(id, builder.build());
        return id;
    }
}
