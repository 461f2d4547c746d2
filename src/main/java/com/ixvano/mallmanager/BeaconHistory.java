/*
 * Pairs a list of Estimote beacons with the time it was recorded, stored as epoch milliseconds.
 */
package com.ixvano.mallmanager;

import com.estimote.sdk.Beacon;

import java.util.Date;
import java.util.List;

public class BeaconHistory {
    public long timeUpdated;
    public List<Beacon> beacons;
    public BeaconHistory(Date time, List<Beacon> beacons) {
        this.timeUpdated = time.getTime();
        this.beacons = beacons;
    }
}
