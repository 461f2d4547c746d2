/*
 * Stand-in for Urban Airship's RichPushUser: the device's rich push user, holding its inbox.
 */
package com.urbanairship.richpush;

public class RichPushUser {

    private final RichPushInbox mInbox = new RichPushInbox();

    RichPushUser() {
    }

    public RichPushInbox getInbox() {
        return mInbox;
    }
}
