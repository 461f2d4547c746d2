// Stand-in for com.estimote.sdk.Region of the Estimote beacon SDK (old 0.4.x API, not on Maven
// Central): a beacon region given by an identifier and an optional major and minor (null matches
// any); the proximity UUID it is given is not kept.
package com.estimote.sdk;

public class Region {
    private final String identifier;
    private final Integer major;
    private final Integer minor;

    public Region(String identifier, String proximityUUID, Integer major, Integer minor) {
        this.identifier = identifier;
        this.major = major;
        this.minor = minor;
    }

    public String getIdentifier() {
        return identifier;
    }

    public Integer getMajor() {
        return major;
    }

    public Integer getMinor() {
        return minor;
    }
}
