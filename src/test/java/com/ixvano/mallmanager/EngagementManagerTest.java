package com.ixvano.mallmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.RemoteException;

import com.estimote.sdk.Beacon;
import com.estimote.sdk.BeaconManager;
import com.google.gson.Gson;
import com.ixvano.squareone.AppDelegate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

/**
 * Beacon engagements from the app's start: AppDelegate (the manifest's application)
 * starts LocationManager and monitoring and names the broadcast; the beacon stand-in then hands in
 * what the device would see, and the engagements of the bundled data are announced by broadcast
 * recorded by analytics and shown to the user as a notification.
 */
@RunWith(RobolectricTestRunner.class)
public class EngagementManagerTest {
	private static final String PROPERTY = "com.ixvano.property";
	private final Application app = RuntimeEnvironment.getApplication();

	/** The mall data loads as MainActivity loads it; the beacon device is the app's. */
	private BeaconManager start() {
		DataManager.getInstance().initManagers("https://www.mall.example/api/v2/mall/all.json", "SquareOneOfflineMode.txt", "u", "p", null, false);
		return LocationManager.getInstance().getBeaconManager();
	}

	private List<Intent> announced(int engagementID) {
		List<Intent> found = new ArrayList<Intent>();
		for (Intent intent : shadowOf(app).getBroadcastIntents())
			if (Integer.valueOf(engagementID).equals(intent.getSerializableExtra("ENGAGEMENT_ID")))
				found.add(intent);
		return found;
	}

	@Test
	public void enteringAndRangingAnnouncesMatchingEngagementsOncePerPolicy() {
		assertTrue(app instanceof AppDelegate);
		BeaconManager device = start();
		// a beacon the data doesn't know is not in range, and the pass goes on
		EngagementManager.getInstance().getEngagementWithID(902).getConditionBeaconIDs().add(0, 999);
		List<Beacon> apple = Arrays.asList(new Beacon("407A16AC-ABE9-4341-BC9C-87711F715733", 1, 30));
		device.regionEntered(PROPERTY, Collections.<Beacon>emptyList());
		device.beaconsDiscovered(PROPERTY, apple);

		// the Apple beacon's engagement (902) and the mall welcome (901)
		List<Intent> offer = announced(902);
		assertEquals(1, offer.size());
		Intent intent = offer.get(0);
		assertEquals(app.getPackageName() + ".ESTIMOTE_NOTIFICATION", intent.getAction());
		assertEquals("kEngagementActionPromotionDetails", intent.getStringExtra("ACTION_TYPE"));
		assertEquals("101", intent.getStringExtra("ACTION_VALUE"));
		assertEquals("Apple holiday offer", intent.getStringExtra("ENGAGEMENT_NAME"));
		assertEquals("View the offer", intent.getStringExtra("ENGAGEMENT_TITLE"));
		assertEquals(1, announced(901).size());
		shadowOf(Looper.getMainLooper()).idle();
		boolean shown = false;
		for (Notification n : shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications())
			shown |= "Apple holiday offer".equals(n.extras.getString(Notification.EXTRA_TITLE)) && "View the offer".equals(n.extras.getString(Notification.EXTRA_TEXT));
		assertTrue(shown);
		boolean recorded = false;
		for (Map<String, String> hit : DataManager.getInstance().mGaTracker.getHits())
			recorded |= "Engagement".equals(hit.get("&ec")) && "Notified".equals(hit.get("&ea")) && "902 - Apple holiday offer".equals(hit.get("&el"));
		assertTrue(recorded);

		// leaving completes the welcome (901); coming back schedules it again, but "once" stays once
		device.regionExited(PROPERTY);
		device.regionEntered(PROPERTY, Collections.<Beacon>emptyList());
		device.beaconsDiscovered(PROPERTY, apple);
		assertTrue(EngagementManager.getInstance().engagementsCompleted.containsKey(901));
		assertTrue(EngagementManager.getInstance().engagementsScheduled.containsKey(901));
		assertEquals(1, announced(901).size());

		// walking away from the Apple beacon starts 902's completion wait; it is not cancelled
		device.beaconsDiscovered(PROPERTY, Arrays.asList(new Beacon("407A16AC-ABE9-4341-BC9C-87711F715733", 3, 20)));
		assertTrue(EngagementManager.getInstance().engagementsScheduled.containsKey(902));
	}

	@Test
	public void regionTimesCountFromTodayAndRangingResumesAfterMonitoringRestarts() throws Exception {
		BeaconManager device = start();
		final LocationManager location = LocationManager.getInstance();
		// yesterday's visit; today the food court is entered before the property
		HashMap<String, Date> dates = new HashMap<String, Date>();
		Date yesterday = new Date(System.currentTimeMillis() - TimeUnit.DAYS.toMillis(1));
		dates.put(LocationManager.FIRST_ENTER_PROPERTY_REGION_DATE_KEY, yesterday);
		dates.put(LocationManager.ENTER_EXIT_REGION_UPDATE_DATES_KEY, yesterday);
		app.getSharedPreferences("PreferenceManager", Context.MODE_PRIVATE).edit()
				.putString(LocationManager.ENTER_EXIT_REGION_DATES_KEY, new Gson().toJson(dates)).commit();
		location.loadOldData();
		device.regionEntered("com.ixvano.3", Collections.<Beacon>emptyList());
		device.regionEntered(PROPERTY, Collections.<Beacon>emptyList());
		assertTrue(location.getTimeInPropertyRegion() < TimeUnit.MINUTES.toMillis(1));

		device.regionExited(PROPERTY);
		location.stopMonitoringAllRegions();
		device.connect(new BeaconManager.ServiceReadyCallback() {
			@Override
			public void onServiceReady() {
				try {
					location.startMonitoringAllRegions();
				} catch (RemoteException e) {
					throw new AssertionError(e);
				}
			}
		});
		device.regionEntered(PROPERTY, Collections.<Beacon>emptyList());
		device.beaconsDiscovered(PROPERTY, Arrays.asList(new Beacon("407A16AC-ABE9-4341-BC9C-87711F715733", 1, 30)));
		assertEquals(Arrays.asList(803), location.nearbyBeacons);
	}

	@Test
	public void engagementsReadAlwaysPoliciesAndUtcDates() {
		TimeZone zone = TimeZone.getDefault();
		TimeZone.setDefault(TimeZone.getTimeZone("America/Toronto"));
		try {
			SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
			utc.setTimeZone(TimeZone.getTimeZone("UTC"));
			String twoHoursAgo = utc.format(new Date(System.currentTimeMillis() - TimeUnit.HOURS.toMillis(2)));
			EngagementManager engagements = EngagementManager.getInstance();
			engagements.parseJSON("[{\"id\":904,\"action\":{},\"policy\":{\"type\":\"always\",\"value\":\"null\"},\"condition\":{\"time\":\"0\"},"
					+ "\"completion\":{\"time\":\"0\"},\"date\":{\"start\":\"" + twoHoursAgo + "\",\"end\":\"2036-12-31T00:00:00Z\"}}]");
			// only active engagements are kept: this one began two hours ago, UTC
			Engagement always = engagements.getEngagementWithID(904);
			assertNotNull(always);
			assertEquals(Engagement.EngagementPolicy.kEngagementPolicyAlways, always.getPolicyType());
		} finally {
			TimeZone.setDefault(zone);
		}
		HashMap<String, Object> beacon = new HashMap<String, Object>();
		beacon.put("type", "location");
		assertEquals(MFBeacon.BEACON_TYPE_LOCATION, new MFBeacon(beacon).getType());
	}
}
