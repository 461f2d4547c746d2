// Stand-in for com.estimote.sdk.Beacon of the Estimote beacon SDK (old 0.4.x API, not on Maven
// Central): one beacon seen by a scan, identified by major and minor; the proximity UUID it is
// given is not kept.
package com.estimote.sdk;

public class Beacon {
    private final int major;
    private final int minor;

    public Beacon(String proximityUUID, int major, int minor) {
        this.major = major;
        this.minor = minor;
    }

    public int getMajor() {
        return major;
    }

    public int getMinor() {
        return minor;
    }
}
