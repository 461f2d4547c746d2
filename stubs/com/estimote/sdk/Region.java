// Stand-in for com.estimote.sdk.Region of the Estimote beacon SDK (old 0.4.x API, not on Maven
// Central): a beacon region given by an identifier, a proximity UUID and an optional major and
// minor (null matches any).
package com.estimote.sdk;

public class Region {
    private final String identifier;
    private final String proximityUUID;
    private final Integer major;
    private final Integer minor;

    public Region(String identifier, String proximityUUID, Integer major, Integer minor) {
        this.identifier = identifier;
        this.proximityUUID = proximityUUID;
        this.major = major;
        this.minor = minor;
    }

    public String getIdentifier() {
        return identifier;
    }

    public String getProximityUUID() {
        return proximityUUID;
    }

    public Integer getMajor() {
        return major;
    }

    public Integer getMinor() {
        return minor;
    }

    @Override
    public String toString() {
        return "Region[" + identifier + ", " + proximityUUID + ", " + major + ", " + minor + "]";
    }
}
