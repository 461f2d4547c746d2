/*
 * Stand-in for Urban Airship's UAirship (the push service's entry point), written for this app's
 * calls only: takeOff once from the Application, then shared() and getApplicationContext().
 * There is no push service here; see push.PushManager for how pushes arrive.
 */
package com.urbanairship;

import android.app.Application;
import android.content.Context;

public class UAirship {

    private static UAirship sShared;

    private final Context mContext;

    private UAirship(Context context) {
        mContext = context;
    }

    /**
     * Starts the (stand-in) push service for the app, as at a process start: PushManager and
     * RichPushManager start afresh with it (the in-memory inbox empty, the saved tags kept).
     */
    public static synchronized void takeOff(Application application) {
        sShared = new UAirship(application.getApplicationContext());
    }

    public static synchronized UAirship shared() {
        if (sShared == null) {
            throw new IllegalStateException("UAirship.takeOff must be called first");
        }
        return sShared;
    }

    public Context getApplicationContext() {
        return mContext;
    }
}
