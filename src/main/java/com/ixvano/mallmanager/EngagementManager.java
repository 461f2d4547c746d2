/*
 * Turns a JSON list of location-triggered engagements into Engagement objects and, on each beacon
 * ranging update, moves them through scheduled, notified and completed states, saving each of
 * those records as Gson JSON in the "PreferenceManager" shared preferences.
 * didUpdateNearestBeacons drives each pass: it refreshes the per-beacon in/out flags, completes or
 * cancels scheduled engagements, schedules newly eligible ones, rebuilds the list of message IDs
 * and calls the callback when that list changes. Eligibility comes from each engagement's
 * condition and completion rules, checked against mall, food court or beacon presence reported by
 * LocationManager. setContext must come before any call that reads or writes preferences, and
 * parseJSON should come before loadSavedData so saved schedules can be checked against known
 * engagements.
 */
package com.ixvano.mallmanager;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.estimote.sdk.Region;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A process-wide singleton: all engagement state lives in the instance fields below and is shared
 * by every caller of getInstance.
 */
public class EngagementManager extends MFMallSuperClass implements MFMallInterface {
	
	/**
	 * Preference keys for the three lifecycle maps and the beacon region table, all stored in the
	 * same "PreferenceManager" file.
	 */
	public static final String ENGAGEMENT_REGIONS_KEY              = "engagementRegions";
	public static final String ENGAGEMENTS_SCHEDULED_KEY           = "engagementsScheduled";
	public static final String ENGAGEMENTS_COMPLETED_KEY           = "engagementsCompleted";
	public static final String ENGAGEMENTS_NOTIFIED_KEY            = "engagementsNotified";
	
	/**
	 * Keys inside each per-beacon map: the time the in/out flag last changed, and the flag itself,
	 * stored as 1 for inside and 0 for outside.
	 */
	public static final String ENGAGEMENT_REGION_DATE_KEY          = "engagementRegionDate";
	public static final String ENGAGEMENT_IS_IN_REGION_KEY         = "engagementIsInRegion";
	
	/**
	 * Active engagements by ID. saveEngagement drops inactive ones, so lookups here return null
	 * for them.
	 */
	public HashMap<Integer, Engagement> mEngagements = new HashMap<Integer, Engagement>();
	/**
	 * Every ID parseJSON reads, in input order, including the IDs of engagements that were not
	 * stored because they were inactive.
	 */
	public ArrayList<Integer> mEngagementIDList = new ArrayList<Integer>();
	/**
	 * IDs of scheduled engagements that show in messages. Rebuilt from engagementsScheduled at the
	 * end of each ranging pass and handed to the callback.
	 */
	public ArrayList<Integer> engagementFrontEndIDs                = new ArrayList<Integer>();
	/**
	 * Scheduled engagement ID mapped to the time it was scheduled. Being a key here is what counts
	 * as scheduled in every eligibility check.
	 */
	public HashMap<Integer, Date> engagementsScheduled             = new HashMap<Integer, Date>();
	/**
	 * Engagement ID mapped to every time it was completed, and below every time it was notified,
	 * oldest first, because new dates are appended.
	 */
	public HashMap<Integer, ArrayList<Date>> engagementsCompleted  = new HashMap<Integer, ArrayList<Date>>();
	public HashMap<Integer, ArrayList<Date>> engagementsNotified   = new HashMap<Integer, ArrayList<Date>>();
	/**
	 * Beacon major, then minor, then a small map holding the in-region flag and its change time.
	 * The whole table is saved each time a flag changes.
	 */
	private HashMap<Integer, HashMap<Integer, HashMap<String, Integer>>> monitoredRegionsByMajorMinor = new HashMap<Integer, HashMap<Integer, HashMap<String, Integer>>>();

	/**
	 * Created eagerly, so the null check in getInstance only matters if this field is ever
	 * cleared.
	 */
	private static EngagementManager stEngagementManager = new EngagementManager();
	private Context mContext;
	/**
	 * Broadcast action for engagement notifications. While it is null, didScheduleEngagement sends
	 * no broadcast. It is static, so one value serves every instance.
	 */
	public static String ESTIMOTE_NOTIFICATION = null;

	private EngagementManagerCallback mEngagementCallback;
    /**
     * Receives the current message ID list after a ranging pass, but only when that list changed
     * and is not empty.
     */
    public interface EngagementManagerCallback{
        public void EngagementFound(ArrayList<Integer> engagementIDs);
    }

	private EngagementManager() {
		super();
	}

	public static synchronized EngagementManager getInstance() {
		if (stEngagementManager == null) {
			stEngagementManager = new EngagementManager();
		}
		return stEngagementManager;
	}
	
	public void setEstimoteNotification(String action){
		ESTIMOTE_NOTIFICATION = action;
	}

	@Override
	public void parseJSON(String JSONstring) {
		// The stored engagements are cleared before parsing, so a failed parse leaves only the
		// ones read before the failure.
		mEngagements.clear();
		super.setHashMap(mEngagements, mEngagementIDList);
		
		try {
			JSONArray engagementArray = new JSONArray(JSONstring);

			for (int i=0; i<engagementArray.length(); i++) {
				
				HashMap<String, Object> mapBuilder = null;
				
				// optJSONObject returns null for an element that is not a JSON object.
				JSONObject anEngagement = engagementArray.optJSONObject(i);
				
				mapBuilder = new HashMap<String, Object>();
				// A missing id defaults to 0 and is still added to the ID list.
				mapBuilder.put("id", anEngagement.optInt("id", 0));
				mEngagementIDList.add(anEngagement.optInt("id", 0));
				mapBuilder.put("name", anEngagement.optString("name", ""));				
				mapBuilder.put("action_title", anEngagement.optString("action_title", ""));
				mapBuilder.put("description", anEngagement.optString("description", ""));
				mapBuilder.put("show_in_messages", anEngagement.optBoolean("show_in_messages", true));
				mapBuilder.put("allow_push", anEngagement.optBoolean("allow_push", true));
				mapBuilder.put("allow_sound", anEngagement.optBoolean("allow_sound", true));
				mapBuilder.put("req_unique_ident", anEngagement.optBoolean("req_unique_ident", true));
				
				// Unlike the opt getters, get throws JSONException when the key is absent; that
				// ends the whole loop through the catch below, and engagements saved earlier in
				// the loop stay.
				JSONObject actionObject = (JSONObject) anEngagement.get("action");
				HashMap<String, Object> actionHash = new HashMap<String, Object>();
				actionHash.put("type", actionObject.optString("type", ""));
				actionHash.put("value", actionObject.optString("value", ""));
				mapBuilder.put("action", actionHash);

				JSONObject policyObject = (JSONObject) anEngagement.get("policy");
				HashMap<String, Object> policyHash = new HashMap<String, Object>();
				policyHash.put("type", policyObject.optString("type", ""));
				policyHash.put("value", policyObject.optString("value", ""));
				mapBuilder.put("policy", policyHash);

				JSONObject conditionObject = (JSONObject) anEngagement.get("condition");
				HashMap<String, Object> conditionHash = new HashMap<String, Object>();
				conditionHash.put("region", conditionObject.optString("region", ""));
				conditionHash.put("type", conditionObject.optString("type", ""));
				conditionHash.put("time", conditionObject.optString("time", ""));
				conditionHash.put("application_state", conditionObject.optString("application_state", ""));
				// Beacon arrays become integer lists; a missing array gives an empty list rather
				// than null.
				conditionHash.put("beacons", beaconIDsFromJSON(conditionObject.optJSONArray("beacons")));
				mapBuilder.put("condition", conditionHash);

				JSONObject completionObject = (JSONObject) anEngagement.get("completion");
				HashMap<String, Object> completionHash = new HashMap<String, Object>();
				completionHash.put("region", completionObject.optString("region", ""));
				completionHash.put("type", completionObject.optString("type", ""));
				completionHash.put("time", completionObject.optString("time", ""));
				completionHash.put("beacons", beaconIDsFromJSON(completionObject.optJSONArray("beacons")));
				mapBuilder.put("completion", completionHash);

				JSONObject dateObject = (JSONObject) anEngagement.get("date");
				HashMap<String, Object> dateHash = new HashMap<String, Object>();
				dateHash.put("start", dateObject.optString("start", ""));
				dateHash.put("end", dateObject.optString("end", ""));
				mapBuilder.put("date", dateHash);

				// Only active engagements end up in mEngagements; see saveEngagement.
				saveEngagement(mapBuilder);
			}
		} catch (JSONException e) {
			Log.e("error", "parse error in EngagementManager: " + e);
			e.printStackTrace();
		}
	}

	/**
	 * Accepts a null array and returns an empty list for it. optInt yields 0 for entries that are
	 * not numbers, so those become beacon ID 0.
	 */
	private ArrayList<Integer> beaconIDsFromJSON(JSONArray beaconArray) {
		ArrayList<Integer> beaconIDs = new ArrayList<Integer>();
		for (int i = 0; beaconArray != null && i < beaconArray.length(); i++)
			beaconIDs.add(beaconArray.optInt(i));
		return beaconIDs;
	}

	/**
	 * loadEngagementsScheduled may cancel saved entries, and that check looks engagements up in
	 * mEngagements, so the engagement list should already be parsed.
	 */
	public void loadSavedData() {
		loadEngagementsScheduled();
		loadEngagementsNotified();
		loadEngagementsCompleted();
	}

	private void loadEngagementsScheduled() {
		SharedPreferences prefs = getPreferences("PreferenceManager");
		String json = prefs.getString(ENGAGEMENTS_SCHEDULED_KEY, "");

		// An empty stored string means nothing was saved, and the in-memory schedule is left as it
		// is.
		if (json.length() > 0) {
			engagementsScheduled.clear();

			Gson gson = new Gson();
			Type listType = new TypeToken<HashMap<Integer, Date>>() {}.getType();
			engagementsScheduled = gson.fromJson(json, listType);

			// Iterates a copy of the keys because cancelEngagement removes entries from
			// engagementsScheduled during the loop.
			Set<Integer> allKeys = new HashSet<Integer>(engagementsScheduled.keySet());

			for (Integer entityID : allKeys) {
				// Passing null for the beacon IDs is accepted because the eligibility checks never
				// read that list. An ID with no active engagement is not cancellable here, so it
				// stays scheduled and is listed for messages.
				if (isEngagementEligableToCancel(entityID, null)) {
					cancelEngagement(entityID);
				} else {
					// Unlike scheduleEngagement, this adds the ID without checking showInMessages;
					// the next ranging pass rebuilds the list with that check.
					if (! engagementFrontEndIDs.contains(entityID)) {
						Log.d("ibeacon", "adding to engagementFrontEndIDs in loadEngagementsScheduled" + entityID);
						engagementFrontEndIDs.add(entityID);
					}
				}
			}
		}
	}

	private void loadEngagementsNotified() {
		// Unlike the scheduled load, the map is cleared first, so an empty saved string leaves it
		// empty.
		engagementsNotified.clear();
		SharedPreferences prefs = getPreferences("PreferenceManager");
		String json = prefs.getString(ENGAGEMENTS_NOTIFIED_KEY, "");

		if (json.length() > 0) {
			Gson gson = new Gson();
			Type listType = new TypeToken<HashMap<Integer, ArrayList<Date>>>() {}.getType();
			engagementsNotified = gson.fromJson(json, listType);
		}
	}

	private void loadEngagementsCompleted() {
		// Same pattern as the notified load: cleared first, then replaced by the decoded map when
		// something was saved.
		engagementsCompleted.clear();
		SharedPreferences prefs = getPreferences("PreferenceManager");
		String json = prefs.getString(ENGAGEMENTS_COMPLETED_KEY, "");

		if (json.length() > 0) {
			Gson gson = new Gson();
			Type listType = new TypeToken<HashMap<Integer, ArrayList<Date>>>() {}.getType();
			engagementsCompleted = gson.fromJson(json, listType);
		}
	}

	private void saveEngagement(HashMap<String, Object> map) {
		Engagement anEngagement = new Engagement(map);

		// Inactive engagements are dropped here and are invisible to every later lookup.
		if (anEngagement.isActive()) {
			mEngagements.put(anEngagement.getID(), anEngagement);
		}
	}

	private SharedPreferences getPreferences(String prefKey) {
		SharedPreferences prefs;
		DataManager.getInstance();
		// Reads through mContext, so setContext must have been called before any load or save.
		prefs = mContext.getSharedPreferences(prefKey, Context.MODE_PRIVATE);
		return prefs;
	}

	/**
	 * Returns null for an unknown ID, including the ID of an engagement that parseJSON skipped as
	 * inactive.
	 */
	public Engagement getEngagementWithID(Integer entityID) {
		Engagement engagement = null;

		if (mEngagements.containsKey(entityID)) {
			engagement = mEngagements.get(entityID);
		}

		return engagement;
	}

	/**
	 * Builds a Region for a beacon LocationManager knows, identified as "beacon.<major>.<minor>"
	 * with the property's configured UUID; major 2 and minor 15 give "beacon.2.15". Returns null
	 * for an unknown ID.
	 */
	private Region regionForBeacon(Integer beaconIDorMinor) {
		MFBeacon beacon = locationManager().getBeaconWithID(beaconIDorMinor);
		
		if (beacon == null) {
			return null;
		}		
		String identifier = "beacon." + beacon.getMajor() + "." + beacon.getMinor();
		Region region = 
				new Region(identifier, 
						(String) PropertyManager.getInstance().mProperties.get("ibeacon_uuid"), 
						beacon.getMajor(), 
						beacon.getMinor());
		return region;
	}

	// Region state is kept per major, then per minor
	private HashMap<Integer, HashMap<String, Integer>> majorHashorRegion(Region region) {
		// When the major has no entry this returns a fresh empty map that is not stored anywhere;
		// setIsInRegion puts it back into the table.
		HashMap<Integer, HashMap<String, Integer>> majorHash = new HashMap<Integer, HashMap<String, Integer>>();

		if (monitoredRegionsByMajorMinor.containsKey(region.getMajor())) {
			majorHash = monitoredRegionsByMajorMinor.get(region.getMajor());
		}

		return majorHash;
	}

	private HashMap<String, Integer> minorHashForRegion(Region region) {
		HashMap<Integer, HashMap<String, Integer>> majorHash = majorHashorRegion(region);
		// Same as above one level down: a beacon seen for the first time gets a fresh, unstored
		// minor map.
		HashMap<String, Integer> minorHash = new HashMap<String, Integer>();

		if (majorHash.containsKey(region.getMinor())) {
			minorHash = majorHash.get(region.getMinor());
		}

		return minorHash;
	}

	private long timeInRegion(Region region) {
		HashMap<String, Integer> minorHash = minorHashForRegion(region);
		
		if (! minorHash.containsKey(ENGAGEMENT_REGION_DATE_KEY)) {
			return 0;
		}

		long currentTime = (new Date()).getTime(); 
		int savedTime = minorHash.get(ENGAGEMENT_REGION_DATE_KEY); 

		return (currentTime - savedTime);
	}

	private boolean isInRegion(Region region) {
		// A beacon that LocationManager doesn't know has no region, and is not in it.
		HashMap<Integer, HashMap<String, Integer>> majorHash = region == null ? null : monitoredRegionsByMajorMinor.get(region.getMajor());

		// Minor maps only enter the table through setIsInRegion, which writes the flag each time,
		// so the lookup below finds a value.
		if (majorHash != null) {
			HashMap<String, Integer> minorHash = majorHash.get(region.getMinor());

			if (minorHash != null) {
				return minorHash.get(ENGAGEMENT_IS_IN_REGION_KEY).intValue() == 1;
			}
		}

		return false;
	}

	/**
	 * Writes the flag and its change time, then stores the minor and major maps back, which is
	 * what registers them when the helpers returned fresh maps for a new beacon. The whole table
	 * is then saved synchronously with commit.
	 */
	private void setIsInRegion(boolean isInRegion, Region region) {
		Integer isInRegionInt = isInRegion ? 1 : 0; 
		HashMap<Integer, HashMap<String, Integer>> majorHash = majorHashorRegion(region);
		HashMap<String, Integer> minorHash = minorHashForRegion(region);

		minorHash.put(ENGAGEMENT_IS_IN_REGION_KEY, isInRegionInt);
		minorHash.put(ENGAGEMENT_REGION_DATE_KEY, (int) (new Date()).getTime());
		majorHash.put(region.getMinor(), minorHash);
		monitoredRegionsByMajorMinor.put(region.getMajor(), majorHash);

		SharedPreferences.Editor prefsEditor = getPreferences("PreferenceManager").edit();
		Gson gson = new Gson();
		
		String json = gson.toJson(monitoredRegionsByMajorMinor);
		prefsEditor.putString(ENGAGEMENT_REGIONS_KEY, json);
		prefsEditor.commit();
	}


	private void locationManagerDidEnterRegion(LocationManager locationManager, Region region) {

		// Writes only when the state changes, so repeated ranging updates for the same beacon
		// don't rewrite preferences or move the change time.
		if (! isInRegion(region)) {
			setIsInRegion(true, region);
		}
	}

	private void locationManagerDidExitRegion(LocationManager locationManager, Region region) {
		// Mirrors the enter handler: a beacon never seen inside has no flag, reads as outside, and
		// is not written.
		if (isInRegion(region)) {
			setIsInRegion(false, region);
		}
	}

	public Integer numberOfEngagements() {
		// Counts only active engagements, since inactive ones are never stored.
		return mEngagements.size();
	}

	private void scheduleEngagement(Integer entityID) {
		Log.d("ibeacon", "scheduleEngagement");
		Engagement theEngagement = getEngagementWithID(entityID);
		
		// Scheduling an ID that is already scheduled, or has no active engagement, does nothing.
		if (theEngagement != null && !engagementsScheduled.keySet().contains(entityID)) {
			// Clears any completion timer left over, so completion time is measured from after
			// this scheduling.
			removeCompletionReferenceDate(theEngagement);
			// Must be recorded before didScheduleEngagement runs, because the notify check only
			// passes for IDs present in engagementsScheduled.
			engagementsScheduled.put(entityID, (new Date()));
			
			if (theEngagement.showInMessages() && !engagementFrontEndIDs.contains(entityID)) {
				Log.d("ibeacon", "adding to engagementFrontEndIDs in scheduleEngagement");

				engagementFrontEndIDs.add(entityID);
			}
			
			saveScheduledEngagements();
			didScheduleEngagement(entityID);
			Log.d("ibeacon", "scheduleEngagement - entityID: " + entityID);

		}
	}

	private void didScheduleEngagement(Integer entityID) {		
		Log.d("ibeacon", "didScheduleEngagement - before if");
		// Both the policy check and a configured broadcast action are needed; otherwise only the
		// analytics event below is recorded.
		if (shouldNotifyUserForEngagement(entityID) && ESTIMOTE_NOTIFICATION != null) {
			Log.d("ibeacon", "didScheduleEngagement - after if");
	    	Log.d("ibeacon", "didScheduleEngagement");
	    	
	    	Intent intent = new Intent();
	    	Engagement engagement = mEngagements.get(entityID);
	    	String actionType = engagement.getActionType().toString();
	    	intent.putExtra("ACTION_TYPE", actionType);
	    	intent.putExtra("ACTION_VALUE", engagement.getActionValue());
	    	String name = engagement.name;
	    	String action_title = engagement.action_title;
	    	intent.putExtra("ENGAGEMENT_NAME", name);
	    	intent.putExtra("ENGAGEMENT_TITLE", action_title);
	    	intent.putExtra("ENGAGEMENT_ID", entityID);
	    	intent.setAction(ESTIMOTE_NOTIFICATION);
	    	// The receiver gets the action type as a string, the action value, the name, the title
	    	// and the integer ID as extras.
	    	mContext.sendBroadcast(intent);
	    	// Recorded after the broadcast so the notification history, and with it the policy
	    	// limit, counts this notification.
	    	didNotifyForEngagment(entityID);
		}

		// The Scheduled event is recorded whether or not a broadcast was sent.
		Engagement engagement = mEngagements.get(entityID);

		if (engagement != null) {
			String label = entityID +" - "+ engagement.name;
			DataManager.getInstance().recordEventWithCategory("Engagement", "Scheduled", label, 0);			
		}
	}

	/**
	 * Clears both timers, removes the ID from the message list and the schedule, and saves only if
	 * it was scheduled. Nothing is added to the completed or notified history. A null engagement
	 * reaches the remove helpers, which ignore null.
	 */
	private void cancelEngagement(Integer entityID) {
		Engagement theEngagement = getEngagementWithID(entityID);
		
		if (theEngagement != null) {
			removeConditionReferenceDate(theEngagement);
			removeCompletionReferenceDate(theEngagement);
		}
		
		removeConditionReferenceDate(theEngagement);
		removeCompletionReferenceDate(theEngagement);
		
		if (engagementFrontEndIDs.contains(entityID)) {
			engagementFrontEndIDs.remove(entityID);
		}
		
		if (engagementsScheduled.containsKey(entityID)) {
			engagementsScheduled.remove(entityID);
			saveScheduledEngagements();
		}		
		
		Log.d("ibeacon", "cancelEngagement - entityID: " + entityID);
	}

	/**
	 * Does nothing for an ID with no active engagement. Unlike cancelling, it appends the current
	 * time to the completion history, saves it and records a Completed event.
	 */
	private void completeEngagement(Integer entityID) {
		Engagement theEngagement = getEngagementWithID(entityID);
		
		if (theEngagement != null) {
			removeConditionReferenceDate(theEngagement);
			removeCompletionReferenceDate(theEngagement);
			
			if (engagementsScheduled.containsKey(entityID)) {
				engagementsScheduled.remove(entityID);
				saveScheduledEngagements();
			}

			ArrayList<Date> dates = new ArrayList<Date>();
			
			// The existing list is appended to in place, so the history grows by one date per
			// completion.
			if (engagementsCompleted.containsKey(entityID)) {
				dates = engagementsCompleted.get(entityID);
			}
			
			dates.add(new Date());
			engagementsCompleted.put(entityID, dates);
			saveCompletedEngagements();

			if (engagementFrontEndIDs.contains(entityID)) {
				engagementFrontEndIDs.remove(entityID);
			}
			
			didCompleteEngagement(entityID);
			Log.d("ibeacon", "completeEngagement - entityID: " + entityID);

		}
	}

	private void didCompleteEngagement(Integer entityID) {
		Engagement engagement = mEngagements.get(entityID);

		if (engagement != null) {
			String label = entityID +" - "+ engagement.name;
			DataManager.getInstance().recordEventWithCategory("Engagement", "Completed", label, 0);			
		}
	}
	
	private void markEngagementOpened(Integer entityID) {
	}

	/**
	 * Cancels when the user is back on the wrong side of the condition region and the completion
	 * rule does not currently hold. For a mall Enter engagement: inside the mall it is never
	 * cancelled; outside it is cancelled unless the completion location state holds now. Exit
	 * mirrors this. Returns false for an unknown or inactive engagement and for any other region
	 * value.
	 */
	private boolean isEngagementEligableToCancel(Integer entityID, List<Integer> beaconIDs) {
		boolean isEligable = false;
		Engagement anEngagement = getEngagementWithID(entityID);

		if (anEngagement != null && anEngagement.isActive()) {
			if (anEngagement.getConditionRegion() == Engagement.EngagementRegion.kEngagementRegionMall) {
				if (locationManager().getIsInMall()) {
					if (anEngagement.getConditionType() == Engagement.EngagementType.kEngagementTypeEnter) {
						isEligable = false;
					} else if (anEngagement.getConditionType() == Engagement.EngagementType.kEngagementTypeExit) {
						if (! isEngagementEligableToStay(entityID, beaconIDs)) {
							isEligable = true;
						} else {
							isEligable = false;
						}
					}
				} else {
					if (anEngagement.getConditionType() == Engagement.EngagementType.kEngagementTypeEnter) {
						if (! isEngagementEligableToStay(entityID, beaconIDs)) {
							isEligable = true;
						} else {
							isEligable = false;
						}
					} else if (anEngagement.getConditionType() == Engagement.EngagementType.kEngagementTypeExit) {
						isEligable = false;
					}
				}
			} else if (anEngagement.getConditionRegion() == Engagement.EngagementRegion.kEngagementRegionFoodCourt) {
				if (locationManager().getIsInFoodCourtRegion()) {
					if (anEngagement.getConditionType() == Engagement.EngagementType.kEngagementTypeEnter) {
						isEligable = false;
					} else if (anEngagement.getConditionType() == Engagement.EngagementType.kEngagementTypeExit) {
						if (!isEngagementEligableToStay(entityID, beaconIDs)) {
							isEligable = true;
						} else {
							isEligable = false;
						}
					}
				} else {
					if (anEngagement.getConditionType() == Engagement.EngagementType.kEngagementTypeEnter) {
						if (! isEngagementEligableToStay(entityID, beaconIDs)) {
							isEligable = true;
						} else {
							isEligable = false;
						}
					} else if (anEngagement.getConditionType() == Engagement.EngagementType.kEngagementTypeExit) {
						isEligable = false;
					}
				}
			} else if (anEngagement.getConditionRegion() == Engagement.EngagementRegion.kEngagementRegionBeacons) {
				boolean foundBeacon = false;

				// Being flagged inside any one of the condition beacons counts as being in the
				// beacon region.
				for (Integer beaconID : anEngagement.getConditionBeaconIDs()) {
					Region region = regionForBeacon(beaconID);

					if (isInRegion(region)) {
						foundBeacon = true;
						break;
					}
				}

				if (foundBeacon) {
					if (anEngagement.getConditionType() == Engagement.EngagementType.kEngagementTypeEnter) {
						return false;
					} else if (anEngagement.getConditionType() == Engagement.EngagementType.kEngagementTypeExit) {
						if (! isEngagementEligableToStay(entityID, beaconIDs)) {
							return true;
						} else {
							isEligable = false;
						}
					}
				} else {
					if (anEngagement.getConditionType() == Engagement.EngagementType.kEngagementTypeEnter) {
						if (! isEngagementEligableToStay(entityID, beaconIDs)) {
							return true;
						} else {
							return false;
						}
					} else if (anEngagement.getConditionType() == Engagement.EngagementType.kEngagementTypeExit) {
						isEligable = false;
					}
				}
			}
		}

		return isEligable;
	}

	/**
	 * Public entry to the notify policy check; it has no side effects.
	 */
	public boolean shouldNotifyUserForEngagement(Integer entityID) {
		return isEngagementEligableToNotify(entityID);
	}

	/**
	 * Appends the current time to the notification history, saves the whole map and records a
	 * Notified event. The date is appended even for an ID with no stored engagement.
	 */
	public void didNotifyForEngagment(Integer entityID) {
		ArrayList<Date> dates = new ArrayList<Date>();

		if (engagementsNotified.containsKey(entityID)) {
			 dates = engagementsNotified.get(entityID);
		}

		dates.add(new Date());
		engagementsNotified.put(entityID, dates);

    	saveNotifiedEngagements();

    	Engagement engagement = mEngagements.get(entityID);

		if (engagement != null) {
			String label = entityID +" - "+ engagement.name;
			DataManager.getInstance().recordEventWithCategory("Engagement", "Notified", label, 0);			
		}
	}

	/**
	 * Requires the ID to be scheduled and its engagement to be active and allow push; then the
	 * notification history is checked against the engagement's policy.
	 */
	private boolean isEngagementEligableToNotify(Integer entityID) {
		boolean isEligable = false;

		if (engagementsScheduled.containsKey(entityID)) {
			Engagement anEngagement = getEngagementWithID(entityID);

			if (anEngagement != null && anEngagement.isActive() && anEngagement.allowPush()) {
				boolean hasReachedPolicyLimit = false;
				// With no notification history the policy is not checked, so the first
				// notification passes under any policy, Never included. Policy types other than
				// the five handled never set the limit.
				ArrayList<Date> engagementDates = engagementsNotified.get(entityID);
				
				if (engagementDates != null) {
					if (anEngagement.getPolicyType() == Engagement.EngagementPolicy.kEngagementPolicyOnce) {
						if (engagementDates.size() >= 1) {
							hasReachedPolicyLimit = true;
						}
					} else if (anEngagement.getPolicyType() == Engagement.EngagementPolicy.kEngagementPolicyNever) {
						hasReachedPolicyLimit = true;
					} else if (anEngagement.getPolicyType() == Engagement.EngagementPolicy.kEngagementPolicyHourly ||
							anEngagement.getPolicyType() == Engagement.EngagementPolicy.kEngagementPolicyDaily ||
							anEngagement.getPolicyType() == Engagement.EngagementPolicy.kEngagementPolicyWeekly) {
						
						// For the rate policies, a notification within the engagement's condition
						// time of the latest one is refused at once; that time is compared with a
						// millisecond difference. The isEmpty test keeps get(size-1) from running
						// on an empty list.
						if (engagementDates.isEmpty() || ((new Date()).getTime() - engagementDates.get(engagementDates.size()-1).getTime()) > anEngagement.getConditionTime()) {
							int numOfTimes = 0;
							int numOfSeconds;
							
							if (anEngagement.getPolicyType() == Engagement.EngagementPolicy.kEngagementPolicyHourly) {
								// Window lengths in milliseconds: an hour is 3,600,000, a day
								// 86,400,000 and a week 604,800,000, which still fits in an int.
								numOfSeconds = (int) TimeUnit.HOURS.toMillis(1);
							} else if (anEngagement.getPolicyType() == Engagement.EngagementPolicy.kEngagementPolicyDaily) {
								numOfSeconds = (int) TimeUnit.DAYS.toMillis(1);
							} else { // weekly
								numOfSeconds = (int) TimeUnit.DAYS.toMillis(7);
							}

							// Counts notifications inside the window, newest first. With policy
							// value 2, condition time 600,000 and notifications 50 and 20 minutes
							// ago under Hourly: 20 minutes exceeds 10, both fall within the hour,
							// the count reaches 2 and the limit is hit. With policy value 3 the
							// count stops at 2 and notifying is allowed.
							for (int i = engagementDates.size() - 1; i >= 0; i--) {
								if (((new Date()).getTime() - engagementDates.get(i).getTime()) < numOfSeconds) {
									numOfTimes +=1;

									if (numOfTimes >= anEngagement.getPolicyValue()) {
										hasReachedPolicyLimit = true;
										break;
									}
								}
							}
						} else {
							hasReachedPolicyLimit = true;
						}
					}
				}

				if (! hasReachedPolicyLimit) {
					isEligable = true;
				}
			}
		}

		return isEligable;
	}

	/**
	 * Only unscheduled, active engagements qualify. Mall and food court rules use
	 * LocationManager's time in that region; beacon rules keep their own condition timer on the
	 * Engagement object.
	 */
	private boolean isEngagementEligableToSchedule(Integer entityID, List<Integer> beaconIDs) {
		boolean isEligable = false;

		if (! engagementsScheduled.containsKey(entityID)) {
			Engagement anEngagement = getEngagementWithID(entityID);

			if (anEngagement != null && anEngagement.isActive()) {
				if (anEngagement.getConditionRegion() == Engagement.EngagementRegion.kEngagementRegionMall) {
					if (locationManager().getIsInMall()) { // user is currently inside the mall region
						if (anEngagement.getConditionType() == Engagement.EngagementType.kEngagementTypeEnter) {
							// Enter qualifies once the time LocationManager reports for the mall
							// region reaches the condition time; Exit, further down, uses the same
							// time while the user is outside.
							if (locationManager().getTimeInPropertyRegion() >= anEngagement.getConditionTime()) { // user has stayed in the mall region long enough
								isEligable = true;
							} else {
								isEligable = false;
							}
						} else if (anEngagement.getConditionType() == Engagement.EngagementType.kEngagementTypeExit) {
							isEligable = false;
						}
					} else { // user is currently outside the mall region
						if (anEngagement.getConditionType() == Engagement.EngagementType.kEngagementTypeEnter) {
							isEligable = false;
						} else if (anEngagement.getConditionType() == Engagement.EngagementType.kEngagementTypeExit) {
							if (locationManager().getTimeInPropertyRegion() >= anEngagement.getConditionTime()) {
								isEligable = true;
							} else {
								isEligable = false;
							}
						}
					}
				} else if (anEngagement.getConditionRegion() == Engagement.EngagementRegion.kEngagementRegionFoodCourt) {
					if (locationManager().getIsInFoodCourtRegion()) { // user is currently inside the food court region
						if (anEngagement.getConditionType() == Engagement.EngagementType.kEngagementTypeEnter) {
							if (locationManager().getTimeInFoodCourtRegion() >= anEngagement.getConditionTime()) { // user has stayed in the food court region long enough
								isEligable = true;
							} else {
								isEligable = false;
							}
						} else if (anEngagement.getConditionType() == Engagement.EngagementType.kEngagementTypeExit) {
							isEligable = false;
						}
					} else { // user is currently outside the food court region
						if (anEngagement.getConditionType() == Engagement.EngagementType.kEngagementTypeEnter) {
							isEligable = false;
						} else if (anEngagement.getConditionType() == Engagement.EngagementType.kEngagementTypeExit) {
							if (locationManager().getTimeInFoodCourtRegion() >= anEngagement.getConditionTime()) {
								isEligable = true;
							} else {
								isEligable = false;
							}
						}
					}
				} else if (anEngagement.getConditionRegion() == Engagement.EngagementRegion.kEngagementRegionBeacons) {
					boolean foundBeacon = false;

					for (Integer beaconID : anEngagement.getConditionBeaconIDs()) {
						Region region = regionForBeacon(beaconID);

						if (isInRegion(region)) {
							foundBeacon = true;
							break;
						}
					}

					// Beacon Enter starts the timer on the first pass seen inside and qualifies
					// once it has run the condition time: with 60,000, a pass 45,000 ms after the
					// first sighting returns false and one at 70,000 returns true.
					if (foundBeacon) {
						if (anEngagement.getConditionType() == Engagement.EngagementType.kEngagementTypeEnter) {
							addConditionReferenceDate(anEngagement);
							return (anEngagement.getConditionTime() <= ((new Date()).getTime() - anEngagement.conditionReferenceDate.getTime()));
						} else if (anEngagement.getConditionType() == Engagement.EngagementType.kEngagementTypeExit) {
							// Being inside resets an Exit timer, so the time outside must be
							// continuous.
							removeConditionReferenceDate(anEngagement);
						}
					} else {
						if (anEngagement.getConditionType() == Engagement.EngagementType.kEngagementTypeEnter) {
							// Leaving resets an Enter timer, so the next entry starts counting
							// from zero.
							removeConditionReferenceDate(anEngagement);
						} else if (anEngagement.getConditionType() == Engagement.EngagementType.kEngagementTypeExit) {
							addConditionReferenceDate(anEngagement);
							if (anEngagement.getConditionTime() <= ((new Date() ).getTime() - anEngagement.conditionReferenceDate.getTime())) {
								return true;
							} else {
								isEligable = false;
							}
						}
					}
				}
			}
		}

		return isEligable;
	}

	/**
	 * Each helper sets or clears a timer only when needed: add keeps the first start time across
	 * repeated calls, so a timer restarts only after a remove.
	 */
	private void addCompletionReferenceDate(Engagement engagement) {
		if (engagement != null && engagement.completionReferenceDate == null) {
			engagement.completionReferenceDate = new Date();			
			// Puts the same object back under its ID; the object was already modified in place.
			mEngagements.put(engagement.getID(), engagement);
		}
	}
	
	private void removeCompletionReferenceDate(Engagement engagement) {
		if (engagement != null && engagement.completionReferenceDate != null) {
			engagement.completionReferenceDate = null;			
			mEngagements.put(engagement.getID(), engagement);
		}
	}

	private void addConditionReferenceDate(Engagement engagement) {
		if (engagement != null && engagement.conditionReferenceDate == null) {
			engagement.conditionReferenceDate = new Date();			
			mEngagements.put(engagement.getID(), engagement);
		}
	}
	
	private void removeConditionReferenceDate(Engagement engagement) {
		if (engagement != null && engagement.conditionReferenceDate != null) {
			engagement.conditionReferenceDate = null;			
			mEngagements.put(engagement.getID(), engagement);
		}
	}

	public boolean hasEngagementsScheduled() {
		// True when at least one engagement is scheduled.
		if (engagementsScheduled.size() > 0) {
			return true;
		}
		return false;
	}
 
	/**
	 * True when the completion rule's location state holds right now, with no time requirement;
	 * the cancel check uses it to keep an engagement the user is on the way to completing. A
	 * scheduled ID with no active engagement is cancelled here, which modifies
	 * engagementsScheduled, so callers iterate copies of its keys.
	 */
	private boolean isEngagementEligableToStay(Integer entityID, List<Integer> beaconIDs) {
		boolean isEligable = false;

		if (engagementsScheduled.containsKey(entityID)) {
			Engagement anEngagement = getEngagementWithID(entityID);

			if (anEngagement == null) {
				cancelEngagement(entityID);

				return isEligable;
			}

			if (anEngagement != null && anEngagement.isActive()) {
				if (anEngagement.getCompletionRegion() == Engagement.EngagementRegion.kEngagementRegionMall) {
					if (locationManager().getIsInMall()) {
						if (anEngagement.getCompletionType() == Engagement.EngagementType.kEngagementTypeEnter) {
							isEligable = true;
						} else if (anEngagement.getCompletionType() == Engagement.EngagementType.kEngagementTypeExit) {
							isEligable = false;
						}
					} else {
						if (anEngagement.getCompletionType() == Engagement.EngagementType.kEngagementTypeEnter) {
							isEligable = false;
						} else if (anEngagement.getCompletionType() == Engagement.EngagementType.kEngagementTypeExit) {
							isEligable = true;
						}
					}
				} else if (anEngagement.getCompletionRegion() == Engagement.EngagementRegion.kEngagementRegionFoodCourt) {
					if (locationManager().getIsInFoodCourtRegion()) {
						if (anEngagement.getCompletionType() == Engagement.EngagementType.kEngagementTypeEnter) {
							isEligable = true;
						} else if (anEngagement.getCompletionType() == Engagement.EngagementType.kEngagementTypeExit) {
							isEligable = false;
						}
					} else {
						if (anEngagement.getCompletionType() == Engagement.EngagementType.kEngagementTypeEnter) {
							isEligable = false;
						} else if (anEngagement.getCompletionType() == Engagement.EngagementType.kEngagementTypeExit) {
							isEligable = true;
						}
					}
				} else if (anEngagement.getCompletionRegion() == Engagement.EngagementRegion.kEngagementRegionBeacons) {
					boolean foundBeacon = false;

					// Any one completion beacon flagged inside counts as being in the completion
					// region.
					for (Integer beaconID : anEngagement.getCompletionBeaconIDs()) {
						Region region = regionForBeacon(beaconID);

						if (isInRegion(region)) {
							foundBeacon = true;
							break;
						}
					}

					if (foundBeacon) {
						if (anEngagement.getCompletionType() == Engagement.EngagementType.kEngagementTypeEnter) {
							isEligable = true;
						} else if (anEngagement.getCompletionType() == Engagement.EngagementType.kEngagementTypeExit) {
							isEligable = false;
						}
					} else {
						if (anEngagement.getCompletionType() == Engagement.EngagementType.kEngagementTypeEnter) {
							isEligable = false;
						} else if (anEngagement.getCompletionType() == Engagement.EngagementType.kEngagementTypeExit) {
							isEligable = true;
						}
					}
				}
			}
		}

		return isEligable;
	}

	/**
	 * Looked up on every call rather than cached.
	 */
	private LocationManager locationManager() {
		return LocationManager.getInstance();
	}

	/**
	 * Like the stay check, but the completion state must hold for the completion time, counted
	 * from the first pass in which it held, using the completion timer on the Engagement object.
	 * The beacon list is not read.
	 */
	private boolean isEngagementEligableToComplete(Integer entityID, List<Integer> beaconMinors) {
		boolean isEligable = false;

		if (engagementsScheduled.containsKey(entityID)) {
			Engagement anEngagement = getEngagementWithID(entityID);

			if (anEngagement == null) {
				cancelEngagement(entityID);

				return isEligable;
			}

			if (anEngagement != null && anEngagement.isActive() ) {
				if (anEngagement.getCompletionRegion() == Engagement.EngagementRegion.kEngagementRegionMall) {
					if (locationManager().getIsInMall()) { // user is currently inside the mall region
						if (anEngagement.getCompletionType() == Engagement.EngagementType.kEngagementTypeEnter) { // user will be considered to have completed if they enter and stay long enough
							addCompletionReferenceDate(anEngagement);
							if (anEngagement.getCompletionTime() <= ((new Date()).getTime() - anEngagement.completionReferenceDate.getTime()) ) {
								isEligable = true;;
							} else {
								isEligable = false;
							}
						} else if (anEngagement.getCompletionType() == Engagement.EngagementType.kEngagementTypeExit) { // user cannot complete while inside
							removeCompletionReferenceDate(anEngagement);
						}
					} else {
						if (anEngagement.getCompletionType() == Engagement.EngagementType.kEngagementTypeEnter) { // user cannot complete by entering and exiting the region
							removeCompletionReferenceDate(anEngagement);
						} else if (anEngagement.getCompletionType() == Engagement.EngagementType.kEngagementTypeExit) { // user will be considered to have completed if they stay outside long enough
							addCompletionReferenceDate(anEngagement);
							if (anEngagement.getCompletionTime() <= ((new Date()).getTime() - anEngagement.completionReferenceDate.getTime()) ) {
								isEligable = true;;
							} else {
								isEligable = false;
							}
						}
					}
				}

				// A separate if rather than else-if; the completion region holds one value, so at
				// most one of the mall, food court and beacon blocks runs.
				if (anEngagement.getCompletionRegion() == Engagement.EngagementRegion.kEngagementRegionFoodCourt) {
					if (locationManager().getIsInFoodCourtRegion()) { // user is currently inside the food court region
						if (anEngagement.getCompletionType() == Engagement.EngagementType.kEngagementTypeEnter) { // user will be considered to have completed if they enter and stay long enough
							addCompletionReferenceDate(anEngagement);
							if (anEngagement.getCompletionTime() <= ((new Date()).getTime() - anEngagement.completionReferenceDate.getTime()) ) {
								isEligable = true;;
							} else {
								isEligable = false;
							}
						} else if (anEngagement.getCompletionType() == Engagement.EngagementType.kEngagementTypeExit) { // user cannot complete while inside
							removeCompletionReferenceDate(anEngagement);
						}
					} else {
						if (anEngagement.getCompletionType() == Engagement.EngagementType.kEngagementTypeEnter) { // user cannot complete by entering and exiting the region
							removeCompletionReferenceDate(anEngagement);
						} else if (anEngagement.getCompletionType() == Engagement.EngagementType.kEngagementTypeExit) { // user will be considered to have completed if they stay outside long enough
							addCompletionReferenceDate(anEngagement);
							if (anEngagement.getCompletionTime() <= ((new Date()).getTime() - anEngagement.completionReferenceDate.getTime()) ) {
								isEligable = true;;
							} else {
								isEligable = false;
							}
						}
					}
				} else if (anEngagement.getCompletionRegion() == Engagement.EngagementRegion.kEngagementRegionBeacons) {
					boolean foundBeacon = false;

					// Same beacon presence test as in the stay check, over the completion beacons.
					for (Integer beaconID : anEngagement.getCompletionBeaconIDs()) {
						Region region = regionForBeacon(beaconID);

						if (isInRegion(region)) {
							foundBeacon = true;
							break;
						}
					}

					if (foundBeacon) {
						if (anEngagement.getCompletionType() == Engagement.EngagementType.kEngagementTypeEnter) {
							addCompletionReferenceDate(anEngagement);
							if (anEngagement.getCompletionTime() <= ((new Date()).getTime() - anEngagement.completionReferenceDate.getTime()) ) {
								isEligable = true;;
							} else {
								isEligable = false;
							}
						} else if (anEngagement.getCompletionType() == Engagement.EngagementType.kEngagementTypeExit) {
							removeCompletionReferenceDate(anEngagement);
						}
					} else {
						if (anEngagement.getCompletionType() == Engagement.EngagementType.kEngagementTypeEnter) {
							removeCompletionReferenceDate(anEngagement);
						} else if (anEngagement.getCompletionType() == Engagement.EngagementType.kEngagementTypeExit) {
							addCompletionReferenceDate(anEngagement);
							if (anEngagement.getCompletionTime() <= ((new Date()).getTime() - anEngagement.completionReferenceDate.getTime()) ) {
								isEligable = true;;
							} else {
								isEligable = false;
							}
						}
					}
				}
			}
		}

		return isEligable;
	}

	/**
	 * Each save serializes the whole map with Gson and writes it synchronously with commit; the
	 * load methods read the same keys back.
	 */
	private void saveCompletedEngagements() {
		SharedPreferences prefs = getPreferences("PreferenceManager");
		SharedPreferences.Editor prefsEditor = prefs.edit();
		Gson gson = new Gson();
		String json = gson.toJson(engagementsCompleted);
		prefsEditor.putString(ENGAGEMENTS_COMPLETED_KEY, json);
		prefsEditor.commit();
	}

	private void saveScheduledEngagements() {
		SharedPreferences prefs = getPreferences("PreferenceManager");
		SharedPreferences.Editor prefsEditor = prefs.edit();
		Gson gson = new Gson();
		String json = gson.toJson(engagementsScheduled);
		prefsEditor.putString(ENGAGEMENTS_SCHEDULED_KEY, json);
		prefsEditor.commit();
	}

	private void saveNotifiedEngagements() {
		SharedPreferences prefs = getPreferences("PreferenceManager");
		SharedPreferences.Editor prefsEditor = prefs.edit();
		Gson gson = new Gson();
		String json = gson.toJson(engagementsNotified);
		prefsEditor.putString(ENGAGEMENTS_NOTIFIED_KEY, json);
		prefsEditor.commit();
	}

	/**
	 * One full pass runs under the instance lock: update beacon flags, complete or cancel
	 * scheduled engagements, schedule eligible ones, rebuild the message list and notify the
	 * callback if that list changed.
	 */
	public void didUpdateNearestBeacons(List<Integer> beaconIDs) {
		try {
			synchronized(this){
				Log.d("ibeacon", "didUpdateNearestBeacons");
				// The ranged beacons are the beacon regions the user is in now.
				for (Integer beaconID : locationManager().mBeacons.keySet()) {
					if (beaconIDs.contains(beaconID))
						locationManagerDidEnterRegion(locationManager(), regionForBeacon(beaconID));
					else
						locationManagerDidExitRegion(locationManager(), regionForBeacon(beaconID));
				}
				// A copy taken before any change, so the end of the pass can tell whether the
				// message list changed.
				ArrayList<Integer> oldEngagementFrontEndIDs = (ArrayList<Integer>) engagementFrontEndIDs.clone();

				Log.d("ibeacon", "didUpdateNearestBeacons - engagementFrontEndIDs size: " + engagementFrontEndIDs.size());

				// A copy, because completing and cancelling remove entries from
				// engagementsScheduled while this loop runs.
				Set<Integer> allScheduledEngagements = new HashSet<Integer>(engagementsScheduled.keySet());

				for (Integer entityID : allScheduledEngagements) {
					// Completion is checked first, so an engagement that qualifies for both is
					// completed rather than cancelled.
					if (isEngagementEligableToComplete(entityID, beaconIDs)) {
						completeEngagement(entityID);
					} else if(isEngagementEligableToCancel(entityID, beaconIDs)) {
						cancelEngagement(entityID);
					}
				}

				Set<Integer> allEngagementIDs = new HashSet<Integer>(mEngagements.keySet());

				for (Integer entityID : allScheduledEngagements) {
					Log.d("ibeacon","didUpdateNearestBeacons - allScheduledEngagements :" + entityID);
					// Removing the IDs scheduled at the start of the pass means an engagement
					// completed or cancelled above is not scheduled again in the same pass.
					allEngagementIDs.remove(entityID);
				}

				for (Integer entityID : allEngagementIDs) {
					Log.d("ibeacon","didUpdateNearestBeacons - allEngagementIDs :" + entityID);
					if (isEngagementEligableToSchedule(entityID, beaconIDs)) {
						scheduleEngagement(entityID);
					}
				}

				Set<Integer> currentScheduledEngagements = engagementsScheduled.keySet();
				// The list is rebuilt from this copy, dropping IDs whose engagement is gone or
				// hidden from messages.
				currentScheduledEngagements = new HashSet<Integer>(engagementsScheduled.keySet());
				engagementFrontEndIDs.clear();
				

				for (Integer entityID : currentScheduledEngagements) {
					Engagement anEngagement = getEngagementWithID(entityID);

					if (anEngagement != null && anEngagement.showInMessages()) {
						engagementFrontEndIDs.add(entityID);
					}
				}

				// The order-insensitive comparison means a reordered but otherwise identical list
				// does not trigger the callback.
				if (!equalLists(oldEngagementFrontEndIDs, engagementFrontEndIDs)) {
					didUpdateEngagementMessages();
				}
			}	
		}
		catch (Exception e){
			// Any exception ends the pass; flags, schedules and histories already changed and
			// saved stay as they are.
			e.printStackTrace();
		}
	}

	/**
	 * Compares two lists as multisets by sorting copies, leaving the callers' lists unchanged: [3,
	 * 1] and [1, 3] are equal, while [1, 1] and [1, 3] are not, since sizes and counts both
	 * matter.
	 */
	public boolean equalLists(List<Integer> one, List<Integer> two){     
	    if (one == null && two == null){
	        return true;
	    }

	    if((one == null && two != null) || one != null && two == null || one.size() != two.size()) {
	        return false;
	    }
	  
	    //to avoid messing the order of the lists we will use a copy
	    one = new ArrayList<Integer>(one); 
	    two = new ArrayList<Integer>(two);   
	   
	    Collections.sort(one);
	    Collections.sort(two);      
	    return one.equals(two);
	}
	
	/**
	 * Runs only the cancel check, using LocationManager's nearby beacons; nothing is scheduled or
	 * completed here.
	 */
	public void validateEngagementsScheduled() {
		Set<Integer> allScheduledEngagements = new HashSet<Integer>(engagementsScheduled.keySet());
		
		for (Integer entityID : allScheduledEngagements) {
			if (isEngagementEligableToCancel(entityID, locationManager().nearbyBeacons)) {
				cancelEngagement(entityID);
			}
		}
	}
	
	public void sendLocalNotification(String title, String message){
		Log.e("iBeacon", title +": "+ message);
		// Uses LocationManager's context rather than mContext, so that manager's context must be
		// set.
		Context context = LocationManager.getInstance().mContext;
		NotificationCompat.Builder mBuilder =
		        new NotificationCompat.Builder(context)
		        .setContentTitle(title)
		        .setContentText(message);
		NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// The fixed notification ID means each call replaces the previous notification instead of
		// adding another.
		mNotificationManager.notify(123, mBuilder.build());
	}

	public void setEngagementCallback(EngagementManagerCallback engagementManagerCallback) {
		mEngagementCallback = engagementManagerCallback;
	}

	public void setContext(Context context) {
		// Required before any preference access, since getPreferences reads through this context.
		mContext = context;
	}
	
	private void didUpdateEngagementMessages() {
		Log.d("ibeacon", "didUpdateEngagementMessages : engagementFrontEndIDs.size = " + engagementFrontEndIDs.size());
		
		// An empty list never reaches the callback, so the front end is not told when the last
		// message goes away. The callback receives the manager's own list object, which later
		// passes clear and refill.
		if (engagementFrontEndIDs.size() > 0 && mEngagementCallback != null) {
			mEngagementCallback.EngagementFound(engagementFrontEndIDs);
		}
	}
}
