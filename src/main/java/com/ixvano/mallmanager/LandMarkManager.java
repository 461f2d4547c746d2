package com.ixvano.mallmanager;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LandMarkManager extends MFMallSuperClass implements MFMallInterface {

    /**
     * Created eagerly when the class loads, so every getInstance call returns this same object,
     * and all callers share the maps and lists below.
     */
    private static final LandMarkManager landMarkManager = new LandMarkManager();

    public static synchronized LandMarkManager getInstance() {
        return landMarkManager;
    }


    /**
     * Landmark records keyed by their JSON "id". parseJSON replaces this map on each call, so
     * references taken before a re-parse keep the old data.
     */
    public HashMap<Integer, HashMap<String, Object>> mLandMarks;
    public HashMap<Integer, HashMap<String, Object>> mLandMarksParking;
    /**
     * parseJSON never adds to this list directly. It holds whatever the final Util.sortHashMap
     * call leaves in it, and every type and closest-landmark lookup walks this list rather than
     * the map.
     */
    public ArrayList<Integer> mLandMarkIDList;
    public ArrayList<Integer> mLandMarkIDListParking;


    private LandMarkManager() {
    }

    // this will create parking location hashmap
    public void createParkingHashMap() {
        // The null check makes this run only once. Later calls keep the existing entries, and the
        // two parking fields stay null until the first call.
        if (mLandMarksParking == null) {
            mLandMarksParking = new HashMap<Integer, HashMap<String, Object>>();
            mLandMarkIDListParking = new ArrayList<Integer>();
            HashMap<String, Object> dillard = new HashMap<String, Object>();
            dillard.put("description", "dillard");
            dillard.put("z_coordinate", 1);
            // Keys 0 to 3 match the order added to mLandMarkIDListParking below. Each entry stores
            // only "description" and "z_coordinate", with every z_coordinate set to 1.
            mLandMarksParking.put(0,dillard);
            
            HashMap<String, Object> macys = new HashMap<String, Object>();
            macys.put("description", "macys");
            macys.put("z_coordinate", 1);
            mLandMarksParking.put(1, macys);
            
            HashMap<String, Object> neiman = new HashMap<String, Object>();
            neiman.put("description", "neiman");
            neiman.put("z_coordinate", 1);
            mLandMarksParking.put(2, neiman);

            HashMap<String, Object> nordstrom = new HashMap<String, Object>();
            nordstrom.put("description", "nordstrom");
            nordstrom.put("z_coordinate", 1);
            mLandMarksParking.put(3, nordstrom);

            mLandMarkIDListParking.add(0);
            mLandMarkIDListParking.add(1);
            mLandMarkIDListParking.add(2);
            mLandMarkIDListParking.add(3);
        }
    }

    public String getStringForParking(Integer landMarkID, String key) {
        return Util.getString(this.mLandMarksParking, landMarkID, key);
    }

    public Integer getIntForParking(Integer landMarkID, String key) {
        return Util.getInt(this.mLandMarksParking, landMarkID, key);
    }

    public ArrayList<Integer> getLandMarkIDWithThisLandMarkType(String landMarkType) {
        ArrayList<Integer> landMarkIDList = new ArrayList<Integer>();

        // Unlike getLandMarkIDListForType, this has no try block. An ID in the list with no map
        // entry, or a record with no "landmark_type", throws to the caller instead of giving an
        // empty list.
        for (int i = 0; i < mLandMarkIDList.size(); i++) {
            if (mLandMarks.get(mLandMarkIDList.get(i)).get("landmark_type").equals(landMarkType)) {
                landMarkIDList.add(mLandMarkIDList.get(i));
            }
        }
        return landMarkIDList;
    } 


    public HashMap<String, Object> getClosestLandmarkFrom(int x_coordinate, int y_coordinate, String landmark) {
        HashMap<String, Object> closestLandmark = null;
        try {
            for (int i = 0; i < mLandMarkIDList.size(); i++) {
                int landMarkID = mLandMarkIDList.get(i);
                String landmark_type = getString(landMarkID, "landmark_type");
                if (landmark_type.equals(landmark)) {
                    HashMap<String, Object> newLandMark = mLandMarks.get(landMarkID);
                    // The first matching landmark becomes the candidate. If nothing matches, the
                    // method returns null, while any exception returns an empty map instead.
                    if (closestLandmark == null) {
                        closestLandmark = newLandMark;
                    } else {
                        int x1 = getXCoordinate(closestLandmark);
                        int y1 = getYCoordinate(closestLandmark);
                        double currentClosestDistance = getDistanceBetweenTwoPoints(x_coordinate, y_coordinate, x1, y1);


                        int x = getXCoordinate(newLandMark);
                        int y = getYCoordinate(newLandMark);
                        double newDistanceToCpmare = getDistanceBetweenTwoPoints(x_coordinate, y_coordinate, x, y);
                        // The strict comparison keeps the earlier landmark on a tie. For example,
                        // from (0,0), a landmark at (3,4) has distance 5 and one at (6,8) has
                        // distance 10, so the first one stays closest.
                        if (newDistanceToCpmare < currentClosestDistance) {
                            closestLandmark = newLandMark;
                        }
                    }
                }
            }
        } catch (Exception e) {
            closestLandmark = new HashMap<String, Object>();
        }
        return closestLandmark;
    }

    public double getDistanceBetweenTwoPoints(int x1, int y1, int x2, int y2) {
        double distance = 0;
        try {
            // Each squared difference is cast to int before summing. For example, (1,1) to (4,5)
            // gives 9 + 16 = 25, and sqrt(25) = 5.0.
            int difX = (int)Math.pow(x1 - x2, 2);
            int difY = (int)Math.pow(y1 - y2, 2);
            distance = Math.sqrt(difX + difY);
        } catch (Exception e) {}

        return distance;
    }


    public int getXCoordinate(HashMap<String, Object> landMark) {
        int x_coordinate = 0;
        try {
            // A missing key gives null, and unboxing it throws. A non-Integer value throws
            // ClassCastException. Both are caught, so the result falls back to 0.
            x_coordinate = (Integer)landMark.get("x_coordinate");
        } catch (Exception e) {}
        return x_coordinate;
    }

    public int getYCoordinate(HashMap<String, Object> landMark) {
        int y_coordinate = 0;
        try {
            y_coordinate = (Integer)landMark.get("y_coordinate");
        } catch (Exception e) {}
        return y_coordinate;
    }

    public String getLandMarkName(HashMap<String, Object> landMark) {
        String landMarkName = "";
        try {
            // A missing "name" gives null here, not "", because casting null succeeds. Only a
            // non-String value falls back to the empty string.
            landMarkName = (String)landMark.get("name");
        } catch (Exception e) {}

        return landMarkName;
    }

    public ArrayList<Integer> getLandMarkIDListForType(String landmark) {
        ArrayList<Integer> landMarkList = new ArrayList<Integer>();
        try {
            for (int i = 0; i < mLandMarkIDList.size(); i++) {
                int landMarkID = mLandMarkIDList.get(i);
                String landmark_type = getString(landMarkID, "landmark_type");
                if (landmark_type.equals(landmark)) {
                    landMarkList.add(landMarkID);
                }
            }
        } catch (Exception e) {
            // Any failure during the scan discards the IDs already collected, so the caller gets
            // an empty list rather than a partial one.
            landMarkList = new ArrayList<Integer>();
        }
        return landMarkList;
    }

    @Override
    public void parseJSON(String JSONstring) {
        mLandMarks = new HashMap<Integer, HashMap<String, Object>>();
        mLandMarkIDList = new ArrayList<Integer>();

        // The base class is handed the fresh, still-empty map and list before parsing. It sees the
        // entries added below only if it keeps these same references.
        super.setHashMap(mLandMarks, mLandMarkIDList);

        try {
            final JSONArray jobArray = new JSONArray(JSONstring);
            for (int i = 0; i < jobArray.length(); i++) {
                final JSONObject job = jobArray.optJSONObject(i);
                HashMap<String, Object> jobDetail = new HashMap<String, Object>();
                // Every field falls back to 0 or "" when absent, so records always have all
                // fourteen keys. A null element from optJSONObject would throw
                // NullPointerException, which the JSONException handler does not catch.
                jobDetail.put("id", job.optInt("id", 0));
                jobDetail.put("name", job.optString("name", ""));
                jobDetail.put("description", job.optString("description", ""));
                jobDetail.put("landmark_type", job.optString("landmark_type", ""));
                jobDetail.put("x_coordinate", job.optInt("x_coordinate", 0));
                jobDetail.put("y_coordinate", job.optInt("y_coordinate", 0));
                jobDetail.put("z_coordinate", job.optInt("z_coordinate", 0));
                jobDetail.put("intersection_x", job.optInt("intersection_x", 0));
                jobDetail.put("intersection_y", job.optInt("intersection_y", 0));
                jobDetail.put("intersection_path_start", job.optInt("intersection_path_start", 0));
                jobDetail.put("intersection_path_end", job.optInt("intersection_path_end", 0));
                jobDetail.put("closest_junction_point", job.optInt("closest_junction_point", 0));
                jobDetail.put("door_x", job.optInt("door_x", 0));
                jobDetail.put("door_y", job.optInt("door_y", 0));

                // A record without "id" is stored under 0. Records sharing an id overwrite earlier
                // ones, so the last one wins.
                mLandMarks.put(job.optInt("id", 0), jobDetail);
            }
        } catch (JSONException e) {
            Log.e("error", "parse error in LandMarkManager: " + e);
            e.printStackTrace();
        } 
        // This runs even after a parse error, so whatever entries were stored before the failure
        // are still passed on with the ID list.
        Util.sortHashMap(mLandMarks, mLandMarkIDList);
    }

    public class ParkingObj {

    }
}
