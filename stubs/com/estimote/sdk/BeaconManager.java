// Stand-in for com.estimote.sdk.BeaconManager of the Estimote beacon SDK (old 0.4.x API, not on
// Maven Central). There is no Bluetooth scanning here: it stands in for the beacon device and its
// service. connect() makes the service ready at once; it keeps the listeners and the monitored and
// ranged regions, and results reach the listeners only when a test or a try hands them in through
// regionEntered, regionExited and beaconsDiscovered, for a region being monitored or ranged while
// connected.
package com.estimote.sdk;

import android.content.Context;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.List;

public class BeaconManager {

    public interface ServiceReadyCallback {
        void onServiceReady();
    }

    public interface RangingListener {
        void onBeaconsDiscovered(Region region, List<Beacon> beacons);
    }

    public interface MonitoringListener {
        void onEnteredRegion(Region region, List<Beacon> beacons);

        void onExitedRegion(Region region);
    }

    private boolean connected;
    private RangingListener rangingListener;
    private MonitoringListener monitoringListener;
    private final List<Region> monitored = new ArrayList<Region>();
    private final List<Region> ranged = new ArrayList<Region>();

    public BeaconManager(Context context) {
    }

    public void connect(ServiceReadyCallback callback) {
        connected = true;
        callback.onServiceReady();
    }

    public void disconnect() {
        connected = false;
        monitored.clear();
        ranged.clear();
    }

    public void setRangingListener(RangingListener listener) {
        rangingListener = listener;
    }

    public void setMonitoringListener(MonitoringListener listener) {
        monitoringListener = listener;
    }

    public void startRanging(Region region) throws RemoteException {
        checkConnected();
        stopRanging(region);
        ranged.add(region);
    }

    public void stopRanging(Region region) throws RemoteException {
        checkConnected();
        ranged.remove(find(ranged, region.getIdentifier()));
    }

    public void startMonitoring(Region region) throws RemoteException {
        checkConnected();
        monitored.remove(find(monitored, region.getIdentifier()));
        monitored.add(region);
    }

    /** Device side: the phone entered a monitored region. */
    public void regionEntered(String identifier, List<Beacon> beacons) {
        Region region = find(monitored, identifier);
        if (connected && region != null && monitoringListener != null)
            monitoringListener.onEnteredRegion(region, beacons);
    }

    /** Device side: the phone left a monitored region. */
    public void regionExited(String identifier) {
        Region region = find(monitored, identifier);
        if (connected && region != null && monitoringListener != null)
            monitoringListener.onExitedRegion(region);
    }

    /** Device side: one ranging pass over a ranged region found these beacons. */
    public void beaconsDiscovered(String identifier, List<Beacon> beacons) {
        Region region = find(ranged, identifier);
        if (connected && region != null && rangingListener != null)
            rangingListener.onBeaconsDiscovered(region, beacons);
    }

    private void checkConnected() throws RemoteException {
        if (!connected)
            throw new RemoteException("BeaconManager is not connected to the beacon service");
    }

    private static Region find(List<Region> regions, String identifier) {
        for (Region r : regions)
            if (r.getIdentifier().equals(identifier))
                return r;
        return null;
    }
}
