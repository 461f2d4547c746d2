// Stand-in for com.estimote.sdk.Beacon of the Estimote beacon SDK (old 0.4.x API, not on Maven
// Central): one beacon seen by a scan, identified by proximity UUID, major and minor.
package com.estimote.sdk;

public class Beacon {
    private final String proximityUUID;
    private final int major;
    private final int minor;

    public Beacon(String proximityUUID, int major, int minor) {
        this.proximityUUID = proximityUUID;
        this.major = major;
        this.minor = minor;
    }

    public String getProximityUUID() {
        return proximityUUID;
    }

    public int getMajor() {
        return major;
    }

    public int getMinor() {
        return minor;
    }

    @Override
    public String toString() {
        return "Beacon[" + proximityUUID + ", " + major + ", " + minor + "]";
    }
}
