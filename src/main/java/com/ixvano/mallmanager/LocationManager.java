/*
 * Tracks whether the user is inside three beacon regions: a property region matched on the UUID
 * alone, a food-court region matched on major 3, and a store region matched on major 1. Monitoring
 * callbacks from the beacon SDK reach didEnterRegion and didExitRegion, which call the setIsIn...
 * setters. The setters store each flag in SharedPreferences and record first-entry and last-exit
 * dates for the day. Entering the property also starts ranging. Each ranged beacon is looked up by
 * major and minor in an index that parseJSON builds, and the matching beacon IDs are handed to
 * EngagementManager. start (or setContext plus setBeaconManager) must run before anything that
 * reads preferences or talks to the beacon manager.
 */
package com.ixvano.mallmanager;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.PointF;
import android.os.RemoteException;
import android.util.Log;

import com.estimote.sdk.Beacon;
import com.estimote.sdk.BeaconManager;
import com.estimote.sdk.Region;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stops lint from suggesting SparseArray in place of the Integer-keyed HashMaps below.
 */
@SuppressLint("UseSparseArrays")
public class LocationManager extends MFMallSuperClass implements
		MFMallInterface {

	/**
	 * The instance is created eagerly and the field is private and never set to null here, so
	 * getInstance always returns this same object.
	 */
	private static LocationManager locationManager = new LocationManager();
	public static synchronized LocationManager getInstance() {
		if (locationManager == null) {
			locationManager = new LocationManager();
		}
		return locationManager;
	}

	/**
	 * Every preference read and write goes through getPreferences, which dereferences this, so it
	 * must be set first by start or setContext.
	 */
	public Context mContext;
	/**
	 * Not final because setUUID replaces it. start does nothing unless it is non-empty.
	 */
	private static String ESTIMOTE_PROXIMITY_UUID = "407A16AC-ABE9-4341-BC9C-87711F715733";
	// Preference keys
	public static final String ENTER_EXIT_REGION_DATES_KEY = "enterExitRegionDates";
	/**
	 * This key and the FIRST_/LAST_ keys are not preference names. They are keys inside the
	 * enterExitRegionDates map, which is saved as one JSON string under
	 * ENTER_EXIT_REGION_DATES_KEY. Only the IS_IN_ keys are separate preference entries.
	 */
	public static final String ENTER_EXIT_REGION_UPDATE_DATES_KEY = "enterExitRegionUpdateDate";
	public static final String FIRST_ENTER_PROPERTY_REGION_DATE_KEY = "firstEnterPropertyRegionDate";
	public static final String FIRST_ENTER_FOOD_COURT_REGION_DATE_KEY = "firstEnterFoodCourtRegionDate";
	public static final String FIRST_ENTER_STORE_REGION_DATE_KEY = "firstEnterStoreRegionDate";
	public static final String LAST_EXIT_FOOD_COURT_REGION_DATE_KEY = "lastExitFoodCourtRegionDate";
	public static final String LAST_EXIT_STORE_REGION_DATE_KEY = "lastExitStoreRegionDate";
	public static final String LAST_EXIT_PROPERTY_REGION_DATE_KEY = "lastExitPropertyRegionDate";
	public static final String IS_IN_PROPERTY_REGION_KEY = "isInPropertyRegion";
	public static final String IS_IN_STORE_REGION_KEY = "isInStoreRegion";
	public static final String IS_IN_FOOD_COURT_REGION_KEY = "isInFoodCourtRegion";
	
	// Store all beacons
	public HashMap<Integer, MFBeacon> mBeacons = new HashMap<Integer,MFBeacon>();
	
	/**
	 * Maps major to (minor to beacon ID). parseJSON rebuilds it from mBeacons, and
	 * mfBeaconForBeacon reads it to match a ranged beacon to its record.
	 */
	private HashMap<Integer,HashMap<Integer,Integer>> beaconIDsByMajorMinor = new HashMap<Integer,HashMap<Integer,Integer>>();
	
	// iBeaconRegions
	// setUUID builds them again for its UUID.
	public static Region estimotePropertyBeaconRegion = new Region("com.ixvano.property", ESTIMOTE_PROXIMITY_UUID, null, null);
	/**
	 * A null minor matches any minor under major 3 of the UUID. The store region does the same for
	 * major 1.
	 */
	public static Region estimoteFoodCourtBeaconRegion = new Region("com.ixvano.3", ESTIMOTE_PROXIMITY_UUID, 3, null);
	public static Region estimoteStoreBeaconRegion = new Region("com.ixvano.1", ESTIMOTE_PROXIMITY_UUID, 1, null);

	/**
	 * In-memory copy of the stored dates. Every change is written back as a whole by
	 * saveEnterExitRegionDates.
	 */
	private HashMap<String, Date> enterExitRegionDates = new HashMap<String, Date>();

	// RegionState
	private boolean isInFoodCourtRegion;
	private boolean isInStoreRegion;
	private boolean isInPropertyRegion;

	/**
	 * Null until start or setBeaconManager runs. The monitoring and ranging methods use it without
	 * a null check.
	 */
	private BeaconManager estimoteBeaconManager;
	
	/**
	 * Becomes true only once startRanging has succeeded. stopMonitoringAllRegions and
	 * stopRangingBeacons set it back to false.
	 */
	private boolean isRangingInProperty = false;
	
	/**
	 * Guards didRangeBeaconsInRegion, so a range callback that arrives while a calculation is
	 * already under way skips pruning and publishing.
	 */
	private boolean isCalculatingBeacons;
	public ArrayList<Integer> nearbyBeacons = new ArrayList<Integer>();
	/**
	 * Each entry is one non-empty ranging result with its time. cleanupBeaconHistory prunes
	 * entries by age.
	 */
	private ArrayList<BeaconHistory> beaconHistory = new ArrayList<BeaconHistory>();
	
	public BeaconManager getBeaconManager() {
		return estimoteBeaconManager;
	}
	
	public void setBeaconManager(BeaconManager bm) {
		this.estimoteBeaconManager = bm;
	}

	/**
	 * Every caller passes "PreferenceManager", so all state shares one preference file.
	 */
	private SharedPreferences getPreferences(String key) {
		SharedPreferences preferences = mContext.getSharedPreferences(key,
				Context.MODE_PRIVATE);
		return preferences;
	}

	/**
	 * After the clear, the map stays empty when no string is stored. Otherwise Gson's decoded map
	 * replaces it.
	 */
	private void loadEnterExitRegionDates() {
		enterExitRegionDates.clear();
		String json = getPreferences("PreferenceManager").getString(
				ENTER_EXIT_REGION_DATES_KEY, "");
		if (json.length() > 0) {
			Gson gson = new Gson();
			Type type = new TypeToken<HashMap<String, Date>>() {
			}.getType();
			enterExitRegionDates = gson.fromJson(json, type);
		}
	}

	/**
	 * Restores the flags straight into the fields, without the setters. Loading therefore fires no
	 * enter or exit events and does not start ranging.
	 */
	public void loadOldData() {
		loadEnterExitRegionDates();
		isInPropertyRegion = getPreferences("PreferenceManager").getBoolean(
				IS_IN_PROPERTY_REGION_KEY, false);
		isInStoreRegion = getPreferences("PreferenceManager").getBoolean(
				IS_IN_STORE_REGION_KEY, false);
		isInFoodCourtRegion = getPreferences("PreferenceManager").getBoolean(
				IS_IN_FOOD_COURT_REGION_KEY, false);
	}
	
	public HashMap<String, String> getLastUserLocationDict() {
		return lastUserLocationDict;
	}

	/**
	 * Set to null when the user leaves the property and when the beacon history becomes empty.
	 */
	private HashMap<String, String> lastUserLocationDict;
	
	@Override
	public void parseJSON(String JSONstring) {
		// Replaces the whole beacon table. Beacons read before a JSONException are kept, and the
		// index below is still built from them.
		mBeacons.clear();
		beaconIDsByMajorMinor.clear();
		mBeacons.clear();
		
		try {
			JSONArray beaconArray = new JSONArray(JSONstring);
			int i = 0;
			for (i = 0; i < beaconArray.length(); i++) {
				HashMap<String, Object> map = new HashMap<String, Object>();
				JSONObject aBeacon = beaconArray.optJSONObject(i);
				// A missing id falls back to 0. When two entries share an id, the later one
				// overwrites the earlier in mBeacons.
				map.put("id", aBeacon.optInt("id", 0));
				map.put("name", aBeacon.optString("name", ""));
				map.put("major", aBeacon.optString("major", ""));
				map.put("minor", aBeacon.optString("minor", ""));
				map.put("UUID", aBeacon.optString("UUID", ""));
				map.put("ibeacon_type", aBeacon.optString("ibeacon_type", ""));
				map.put("x_coord", aBeacon.optString("x_coord", ""));
				map.put("y_coord", aBeacon.optString("y_coord", ""));
				map.put("property_id", aBeacon.optString("property_id", ""));
				saveBeacon(map);
			}
		} catch (JSONException e) {
			Log.e("error", "parse error in LocationManager: " + e);
			e.printStackTrace();
		}
		
		// Add to other dictionaries
		Set<Integer> allKeys = mBeacons.keySet();
		// Example: beacon 7 (major 1, minor 5) and beacon 9 (major 1, minor 6) give {1: {5: 7, 6:
		// 9}}. If two beacons share a major/minor pair, the one visited later in HashMap order
		// wins.
		for (Integer entityID : allKeys) {
			MFBeacon aBeacon = mBeacons.get(entityID);
			HashMap<Integer,Integer> map;
			if (beaconIDsByMajorMinor.containsKey(aBeacon.getMajor())) {
				map = beaconIDsByMajorMinor.get(aBeacon.getMajor());
			} else {
				map = new HashMap<Integer,Integer>();
			}
			map.put(aBeacon.getMinor(), aBeacon.getID());
			beaconIDsByMajorMinor.put(aBeacon.getMajor(), map);
		}
	}

	private void saveBeacon(HashMap<String, Object> map) {
		MFBeacon newBeacon = new MFBeacon(map);
		// The id was boxed as an Integer by optInt, so this cast always matches what parseJSON put
		// in.
		mBeacons.put((Integer) map.get("id"), newBeacon);
	}
	
	/**
	 * The new value is committed synchronously, and an enter or exit event fires only when the
	 * value actually changes. The field is set before that check. So when didEnterFoodCourtRegion
	 * calls back into this setter, it sees no change and the calls stop.
	 */
	public void setIsInFoodCourtRegion(boolean isInFoodCourtRegion) {
		boolean oldValue = this.isInFoodCourtRegion;
		this.isInFoodCourtRegion = isInFoodCourtRegion;
		SharedPreferences.Editor editor = getPreferences("PreferenceManager")
				.edit();
		editor.putBoolean(IS_IN_FOOD_COURT_REGION_KEY, isInFoodCourtRegion);
		editor.commit();
		// Trace from false to true: didEnterRegion calls didEnterFoodCourtRegion, which calls this
		// setter with true again. That call sees oldValue true and returns.
		// saveFirstEnteredFoodCourtRegion then stores the date.
		if (oldValue == false && isInFoodCourtRegion == true) {
			didEnterRegion(LocationManager.estimoteFoodCourtBeaconRegion);
		}
		if (oldValue == true && isInFoodCourtRegion == false) {
			didExitRegion(LocationManager.estimoteFoodCourtBeaconRegion);
		}
	}

	/**
	 * Same pattern as the food-court setter, for the store region.
	 */
	public void setIsInStoreRegion(boolean isInStoreRegion) {
		boolean oldValue = this.isInStoreRegion;
		this.isInStoreRegion = isInStoreRegion;
		SharedPreferences.Editor editor = getPreferences("PreferenceManager")
				.edit();
		editor.putBoolean(IS_IN_STORE_REGION_KEY, isInStoreRegion);
		editor.commit();
		if (oldValue == false && isInStoreRegion == true) {
			didEnterRegion(LocationManager.estimoteStoreBeaconRegion);
		}
		if (oldValue == true && isInStoreRegion == false) {
			didExitRegion(LocationManager.estimoteStoreBeaconRegion);
		}
	}

	/**
	 * Besides the shared pattern, entering starts ranging if it is not already running. Leaving
	 * drops the location dictionary and publishes the current nearby list once more.
	 */
	public void setIsInPropertyRegion(boolean isInPropertyRegion) {
		boolean oldValue = this.isInPropertyRegion;
		this.isInPropertyRegion = isInPropertyRegion;
		SharedPreferences.Editor editor = getPreferences("PreferenceManager")
				.edit();
		editor.putBoolean(IS_IN_PROPERTY_REGION_KEY, isInPropertyRegion);
		editor.commit();
		if (isInPropertyRegion) {
			if (!isRangingInProperty) {
				Log.d("ibeacon","setIsInPropertyRegion - startRangingBeacons");
				startRangingBeacons(LocationManager.estimotePropertyBeaconRegion);
			}
		} else {
			// user exited property, so remove location dictionary
			lastUserLocationDict = null;
			Log.d("ibeacon","setIsInPropertyRegion - didUpdateNearestBeacons");

			// This runs before the clear at the end, so EngagementManager receives the list as it
			// stood at exit.
			didUpdateNearestBeacons((List<Integer>) nearbyBeacons);
		}
		if (oldValue == false && isInPropertyRegion == true) {
			didEnterRegion(LocationManager.estimotePropertyBeaconRegion);
		}
		if (oldValue == true && isInPropertyRegion == false) {
			didExitRegion(LocationManager.estimotePropertyBeaconRegion);
		}
		// This runs for true as well. When didRangeBeaconsInRegion calls it, the list is emptied
		// first and then refilled by updateNearbyBeacons.
		nearbyBeacons.clear();
	}
	
	public MFBeacon getBeaconWithID(Integer entityID) {
		if (mBeacons.containsKey(entityID)) {
			return mBeacons.get(entityID);
		}
		return null;
	}
	
	/**
	 * Drops entries older than getUpdateInterval milliseconds. Example: at now 5000, an entry
	 * stamped 5000 (difference 0) is kept, and one stamped 4000 (difference 1000 > 1) is dropped.
	 * If nothing remains, the location dictionary is cleared as well.
	 */
	private void cleanupBeaconHistory(Date now) {
		ArrayList<BeaconHistory> discardHistory = new ArrayList<BeaconHistory>();
		for (BeaconHistory aHistory : beaconHistory) {
			long difference = now.getTime()-aHistory.timeUpdated;
			if (difference>(long)getUpdateInterval()) {
				discardHistory.add(aHistory);
			}
		}
		// Entries are collected first and removed after the loop, because removing inside a
		// for-each would throw ConcurrentModificationException.
		beaconHistory.removeAll(discardHistory);
		discardHistory.clear();
		if (beaconHistory.size()==0 && lastUserLocationDict != null) {
			lastUserLocationDict.clear();
			lastUserLocationDict = null;
		}
	}
	
	/**
	 * Returns null when either the major or the minor is not in the index built by parseJSON.
	 */
	public MFBeacon mfBeaconForBeacon(Beacon aBeacon) {
		if (beaconIDsByMajorMinor.containsKey(aBeacon.getMajor())) {
			HashMap<Integer,Integer> minorHash = beaconIDsByMajorMinor.get(aBeacon.getMajor());
			if (minorHash.containsKey(aBeacon.getMinor())) {
				return getBeaconWithID(minorHash.get(aBeacon.getMinor()));
			}
		}
		return null;
	}
	
	/**
	 * An unknown beacon yields (0,0), which callers cannot tell apart from a beacon actually at
	 * the origin.
	 */
	public PointF locationOfBeacon(Beacon theBeacon) {
		MFBeacon beacon = mfBeaconForBeacon(theBeacon);
		if (beacon != null) {
			return beacon.getPoint();
		} else {
			return new PointF(0,0);
		}
	}
	
	/**
	 * Only the UUID changes. The identifiers stay the same, so the matching in didEnterRegion and
	 * didExitRegion still works. Call it before startMonitoringAllRegions so that the new regions
	 * are the ones monitored.
	 */
	public void setUUID(String UUID) {
		ESTIMOTE_PROXIMITY_UUID = UUID;
		estimotePropertyBeaconRegion = new Region("com.ixvano.property", UUID, null, null);
		estimoteFoodCourtBeaconRegion = new Region("com.ixvano.3", UUID, 3, null);
		estimoteStoreBeaconRegion = new Region("com.ixvano.1", UUID, 1, null);
	}
	
	public void setContext(Context context) {
		mContext = context;
	}
	
	/**
	 * Loads the stored state, then creates the manager and wires its listeners only once. Later
	 * calls just refresh the context and reload the state. Monitoring does not begin until
	 * startMonitoringAllRegions is called.
	 */
	public void start(Context context) {
		if (!ESTIMOTE_PROXIMITY_UUID.equals("")) {
			mContext = context;
			loadOldData();
			if (estimoteBeaconManager == null) {
				estimoteBeaconManager = new BeaconManager(context);
				// The beacon SDK hands its monitoring and ranging results to the callbacks below.
				estimoteBeaconManager.setMonitoringListener(new BeaconManager.MonitoringListener() {
					@Override
					public void onEnteredRegion(Region region, List<Beacon> beacons) {
						didEnterRegion(region);
					}

					@Override
					public void onExitedRegion(Region region) {
						didExitRegion(region);
					}
				});
				estimoteBeaconManager.setRangingListener(new BeaconManager.RangingListener() {
					@Override
					public void onBeaconsDiscovered(Region region, List<Beacon> beacons) {
						didRangeBeaconsInRegion(region, beacons);
					}
				});
			}
		}
	}
	
	/**
	 * A non-empty result marks the user as in the property and is added to the history. An empty
	 * result changes neither, but still prunes the history and publishes an empty nearby list.
	 */
	public void didRangeBeaconsInRegion(Region region, List<Beacon> beacons) {
		Date now = new Date();
		if (beacons.size() > 0) {
			setIsInPropertyRegion(true);
			beaconHistory.add(new BeaconHistory(now, beacons));
		}
		if (isCalculatingBeacons==false) {
			// The flag is set before the work and cleared after it.
			isCalculatingBeacons = true;
			cleanupBeaconHistory(now);
			updateNearbyBeacons(beacons);
			isCalculatingBeacons = false;
		}
	}
	
	/**
	 * Ranged beacons not found in the index are skipped. The IDs keep the order of the SDK's list.
	 */
	private void updateNearbyBeacons(List<Beacon> beacons) {
		nearbyBeacons.clear();
		for (Beacon aBeacon : beacons) {
			MFBeacon mfBeacon = mfBeaconForBeacon(aBeacon);
			if (mfBeacon != null) {
				nearbyBeacons.add(mfBeacon.getID());
			}
		}

		didUpdateNearestBeacons((List<Integer>) nearbyBeacons);

	}
	
	private void didUpdateNearestBeacons(List<Integer> beaconIDs) {
		EngagementManager.getInstance().didUpdateNearestBeacons(beaconIDs);
	}

	public void didEnterRegion(Region region) {
		// indexOf returns -1 when "beacon." is absent and 0 when the identifier starts with it, so
		// both cases pass. Identifiers with "beacon." later on are ignored. Anything not matching
		// one of the three identifiers (case-insensitive) does nothing.
		if (region.getIdentifier().indexOf("beacon.") <= 0) {
			if (region.getIdentifier().equalsIgnoreCase(
					LocationManager.estimoteFoodCourtBeaconRegion
							.getIdentifier())) {
				didEnterFoodCourtRegion();
			} else if (region.getIdentifier().equalsIgnoreCase(
					LocationManager.estimotePropertyBeaconRegion
							.getIdentifier())) {
				didEnterPropertyRegion();
			} else if (region.getIdentifier().equalsIgnoreCase(
					LocationManager.estimoteStoreBeaconRegion.getIdentifier())) {
				didEnterStoreRegion();
			}
		}
	}

	private void didEnterFoodCourtRegion() {
		// The flag is set before the date is saved. The nested setter call described above may
		// also save the date, and then this call finds today's date already stored and changes
		// nothing.
		setIsInFoodCourtRegion(true);

		saveFirstEnteredFoodCourtRegion(new Date());
	}

	private void didEnterPropertyRegion() {
		setIsInPropertyRegion(true);
		saveFirstEnteredPropertyRegion(new Date());
	}

	private void didEnterStoreRegion() {
		setIsInStoreRegion(true);
		saveFirstEnteredStoreRegion(new Date());
	}

	public void didExitRegion(Region region) {
		// Same identifier filter as didEnterRegion.
		if (region.getIdentifier().indexOf("beacon.") <= 0) {
			if (region.getIdentifier().equalsIgnoreCase(
					LocationManager.estimoteFoodCourtBeaconRegion
							.getIdentifier())) {
				didExitFoodCourtRegion();
			} else if (region.getIdentifier().equalsIgnoreCase(
					LocationManager.estimotePropertyBeaconRegion
							.getIdentifier())) {
				didExitPropertyRegion();
			} else if (region.getIdentifier().equalsIgnoreCase(
					LocationManager.estimoteStoreBeaconRegion.getIdentifier())) {
				didExitStoreRegion();
			}
		}
	}

	private void didExitFoodCourtRegion() {
		setIsInFoodCourtRegion(false);
		// The exit time is overwritten on every exit, so it always holds the most recent one.
		saveLastExitedFoodCourtRegion(new Date());
	}

	private void didExitPropertyRegion() {
		setIsInPropertyRegion(false);
		saveLastExitedPropertyRegion(new Date());
	}

	private void didExitStoreRegion() {
		setIsInStoreRegion(false);
		saveLastExitedStoreRegion(new Date());
	}

	private void saveLastExitedPropertyRegion(Date date) {
		enterExitRegionDates.put(LAST_EXIT_PROPERTY_REGION_DATE_KEY, date);
		saveEnterExitRegionDates();
	}
	
	private void saveLastExitedStoreRegion(Date date) {
		enterExitRegionDates.put(LAST_EXIT_STORE_REGION_DATE_KEY, date);
		saveEnterExitRegionDates();
	}

	private void saveLastExitedFoodCourtRegion(Date date) {
		enterExitRegionDates.put(LAST_EXIT_FOOD_COURT_REGION_DATE_KEY, date);
		saveEnterExitRegionDates();
	}

	/**
	 * Serialises the whole map on each call and commits it synchronously.
	 */
	private void saveEnterExitRegionDates() {
		SharedPreferences.Editor prefsEditor = getPreferences(
				"PreferenceManager").edit();
		Gson gson = new Gson();
		String json = gson.toJson(enterExitRegionDates);
		prefsEditor.putString(ENTER_EXIT_REGION_DATES_KEY, json);
		prefsEditor.commit();
	}

	private void saveFirstEnteredPropertyRegion(Date date) {
		// If the stored first-entered date is not from today, drop it so it
		// is recorded again.
		if (enterExitRegionDates.containsKey(FIRST_ENTER_PROPERTY_REGION_DATE_KEY) == true) {
			Date aDate = enterExitRegionDates
					.get(FIRST_ENTER_PROPERTY_REGION_DATE_KEY);
			// Example: first entered yesterday at 18:00. Today's first entry drops that date, and
			// it is recorded again as now.
			if (isSameDay(aDate, new Date()) == false) {
				enterExitRegionDates
						.remove(FIRST_ENTER_PROPERTY_REGION_DATE_KEY);
				saveEnterExitRegionDates();
			}
		}
		// Save first entered property region date only if we haven't already -
		// then save the last update time.
		if (enterExitRegionDates
				.containsKey(FIRST_ENTER_PROPERTY_REGION_DATE_KEY) == false) {
			// A new first entry removes the previous last-exit date, so
			// getTimeOutsidePropertyRegion returns about 0 until the next exit. It also stamps the
			// shared update date.
			enterExitRegionDates.remove(LAST_EXIT_PROPERTY_REGION_DATE_KEY);
			enterExitRegionDates.put(FIRST_ENTER_PROPERTY_REGION_DATE_KEY, date);
			enterExitRegionDates.put(ENTER_EXIT_REGION_UPDATE_DATES_KEY, date);
			saveEnterExitRegionDates();
		}
	}
	
	/**
	 * Example: first entered the store today at 09:00 and entered again at 14:00. The date is from
	 * today, so it is kept, and the second block does nothing.
	 */
	private void saveFirstEnteredStoreRegion(Date date) {
		// If the stored first-entered date is not from today, drop it so it
		// is recorded again.
		if (enterExitRegionDates
				.containsKey(FIRST_ENTER_STORE_REGION_DATE_KEY) == true) {
			Date aDate = enterExitRegionDates
					.get(FIRST_ENTER_STORE_REGION_DATE_KEY);
			if (isSameDay(aDate, new Date()) == false) {
				enterExitRegionDates.remove(FIRST_ENTER_STORE_REGION_DATE_KEY);
				saveEnterExitRegionDates();
			}
		}
		// Save first entered store region date only if we haven't already -
		// then save the last update time.
		if (enterExitRegionDates
				.containsKey(FIRST_ENTER_STORE_REGION_DATE_KEY) == false) {
			enterExitRegionDates.remove(LAST_EXIT_STORE_REGION_DATE_KEY);
			enterExitRegionDates.put(FIRST_ENTER_STORE_REGION_DATE_KEY, date);
			enterExitRegionDates.put(ENTER_EXIT_REGION_UPDATE_DATES_KEY, date);
			saveEnterExitRegionDates();
		}
	}

	/**
	 * Same daily reset as the property and store versions, keyed by the food-court constants.
	 */
	private void saveFirstEnteredFoodCourtRegion(Date date) {
		// If the stored first-entered date is not from today, drop it so it
		// is recorded again.
		if (enterExitRegionDates.containsKey(FIRST_ENTER_FOOD_COURT_REGION_DATE_KEY) == true) {
			Date aDate = enterExitRegionDates
					.get(FIRST_ENTER_FOOD_COURT_REGION_DATE_KEY);
			if (isSameDay(aDate, new Date()) == false) {
				enterExitRegionDates
						.remove(FIRST_ENTER_FOOD_COURT_REGION_DATE_KEY);
				saveEnterExitRegionDates();
			}
		}
		// Save first entered food court dates only if we haven't already -
		// then save the last update time.
		if (enterExitRegionDates
				.containsKey(FIRST_ENTER_FOOD_COURT_REGION_DATE_KEY) == false) {
			enterExitRegionDates.remove(LAST_EXIT_FOOD_COURT_REGION_DATE_KEY);
			enterExitRegionDates.put(FIRST_ENTER_FOOD_COURT_REGION_DATE_KEY,
					date);
			enterExitRegionDates.put(ENTER_EXIT_REGION_UPDATE_DATES_KEY, date);
			saveEnterExitRegionDates();
		}
	}

	/**
	 * Compares the calendar year and day of year in the default time zone. Example: the last
	 * minute of one year and the first minute of the next differ in YEAR, so this returns false
	 * even though they are two minutes apart.
	 */
	private boolean isSameDay(Date date1, Date date2) {
		Calendar cal1 = Calendar.getInstance();
		Calendar cal2 = Calendar.getInstance();
		cal1.setTime(date1);
		cal2.setTime(date2);
		return cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR)
				&& cal1.get(Calendar.DAY_OF_YEAR) == cal2
						.get(Calendar.DAY_OF_YEAR);
	}
	
	/**
	 * Milliseconds since today's first entry. With no stored date the fallback is now, so the
	 * result is about 0.
	 */
	public long getTimeInPropertyRegion() {
		return new Date().getTime()
				- getFirstEnteredPropertyRegion().getTime();
	}
	
	/**
	 * With no stored exit, including right after a re-entry removes it, the fallback is now, so
	 * the result is about 0.
	 */
	public long getTimeOutsidePropertyRegion() {
		return new Date().getTime()
				- getLastExitedPropertyRegion().getTime();
	}

	public long getTimeInFoodCourtRegion() {
		return new Date().getTime()
				- getFirstEnteredFoodCourtRegion().getTime();
	}

	public long getTimeOutsideFoodCourtRegion() {
		return new Date().getTime()
				- getLastExitedFoodCourtRegion().getTime();
	}

	public long getTimeInStoreRegion() {
		return new Date().getTime()
				- getFirstEnteredStoreRegion().getTime();
	}
	
	public long getTimeOutsideStoreRegion() {
		return new Date().getTime()
				- getLastExitedStoreRegion().getTime();
	}

	/**
	 * Returns the same value as isInMall.
	 */
	public boolean getIsInMall() {
		return isInFoodCourtRegion || isInPropertyRegion || isInStoreRegion;
	}

	public boolean getIsInFoodCourtRegion() {
		return isInFoodCourtRegion;
	}

	public boolean getIsInStoreRegion() {
		return isInStoreRegion;
	}

	private Date getFirstEnteredPropertyRegion() {
		if (enterExitRegionDates
				.containsKey(FIRST_ENTER_PROPERTY_REGION_DATE_KEY))
			return enterExitRegionDates
					.get(FIRST_ENTER_PROPERTY_REGION_DATE_KEY);
		return new Date();
	}
	
	private Date getLastExitedPropertyRegion() {
		if (enterExitRegionDates.containsKey(LAST_EXIT_PROPERTY_REGION_DATE_KEY))
			return enterExitRegionDates.get(LAST_EXIT_PROPERTY_REGION_DATE_KEY);
		return new Date();
	}
	
	private Date getFirstEnteredStoreRegion() {
		if (enterExitRegionDates
				.containsKey(FIRST_ENTER_STORE_REGION_DATE_KEY))
			return enterExitRegionDates.get(FIRST_ENTER_STORE_REGION_DATE_KEY);
		return new Date();
	}
	
	private Date getLastExitedStoreRegion() {
		if (enterExitRegionDates
				.containsKey(LAST_EXIT_STORE_REGION_DATE_KEY))
			return enterExitRegionDates.get(LAST_EXIT_STORE_REGION_DATE_KEY);
		return new Date();
	}

	private Date getFirstEnteredFoodCourtRegion() {
		if (enterExitRegionDates
				.containsKey(FIRST_ENTER_FOOD_COURT_REGION_DATE_KEY))
			return enterExitRegionDates
					.get(FIRST_ENTER_FOOD_COURT_REGION_DATE_KEY);
		return new Date();
	}

	private Date getLastExitedFoodCourtRegion() {
		if (enterExitRegionDates
				.containsKey(LAST_EXIT_FOOD_COURT_REGION_DATE_KEY))
			return enterExitRegionDates
					.get(LAST_EXIT_FOOD_COURT_REGION_DATE_KEY);
		return new Date();
	}
	
	/**
	 * In milliseconds, because cleanupBeaconHistory compares it with a difference of getTime
	 * values.
	 */
	private int getUpdateInterval() {
		return 1;
	}

	/**
	 * Needs estimoteBeaconManager set by start or setBeaconManager. The first failing call throws,
	 * and any regions after it are not started.
	 */
	public void startMonitoringAllRegions() throws RemoteException {
			estimoteBeaconManager
					.startMonitoring(estimotePropertyBeaconRegion);
			estimoteBeaconManager
					.startMonitoring(estimoteFoodCourtBeaconRegion);
			estimoteBeaconManager.startMonitoring(estimoteStoreBeaconRegion);
	}

	public void stopMonitoringAllRegions() throws RemoteException {
		Log.d("ibeacon", "monitoring stopped");
			estimoteBeaconManager.disconnect();
			// Disconnecting ends ranging too, so the next property entry starts it again.
			isRangingInProperty = false;
	}

	// Is the user in any of the property regions
	public boolean isInMall() {
		return isInStoreRegion || isInPropertyRegion || isInFoodCourtRegion;
	}
	
	boolean mBound = false;
	
	/**
	 * Acts only for the property region. It connects and then starts ranging in the service-ready
	 * callback. The flag is set only after startRanging returns. After a RemoteException it stays
	 * false, so the next setIsInPropertyRegion(true) tries again.
	 */
	private void startRangingBeacons(final Region region) {
		if (region.getIdentifier().equalsIgnoreCase(LocationManager.estimotePropertyBeaconRegion.getIdentifier())) {
			if (isRangingInProperty == false) {
				estimoteBeaconManager.connect(new BeaconManager.ServiceReadyCallback() {
	
	              @Override 
	              public void onServiceReady() {
	                  try {
	                	  Log.d("ibeacon","started ranging");
						estimoteBeaconManager.startRanging(region);
						isRangingInProperty = true;
	                  } catch (RemoteException e) {
	                      Log.e("iBeacon", "Cannot start ranging", e);
	                  }
	              }
	          });
			}
		}
	}
	
	/**
	 * Like startRangingBeacons, this acts only for the property region. A RemoteException leaves
	 * isRangingInProperty unchanged.
	 */
	private void stopRangingBeacons(final Region region) {
		if (region.getIdentifier().equalsIgnoreCase(LocationManager.estimotePropertyBeaconRegion.getIdentifier())) {
			try {
				Log.d("ibeacon","stopped ranging");
				estimoteBeaconManager.stopRanging(region);
				isRangingInProperty = false;
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

}
