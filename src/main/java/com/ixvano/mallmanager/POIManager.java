/*
 * Parses a JSON array of points of interest into nested maps: each POI holds locations, each
 * location holds items and each item holds images. Each call to parseJSON discards the previous
 * data and fills three indexes over the same POI maps (by position, by ID and by name) plus an ID
 * list. It also registers the ID map with the base class so that its typed getters and sorts read
 * these records. getPoint reads x and y from an entry of a POI's list.
 */
package com.ixvano.mallmanager;

import android.graphics.Point;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class POIManager extends MFMallSuperClass implements MFMallInterface {

    /**
     * mPOIAL, mPOIWithStringKey and mPOIWithIDKey hold the same map objects, so a change made
     * through one is seen through the others.
     */
    public ArrayList<HashMap<String,Object>> mPOIAL;
    public HashMap<String,HashMap<String,Object>> mPOIWithStringKey;
    public HashMap<Integer,HashMap<String,Object>> mPOIWithIDKey;
    public ArrayList<Integer> mPOIIDList;

    public String KEY_ID = "id";
    public String KEY_NAME = "name";
    public String KEY_IMAGE_URL = "image_url";
    public String KEY_LOCATIONS = "locations";
    public String KEY_HR_IMAGE_URL = "hr_image_url";
    public String KEY_CLICK_URL = "click_url";
    public String KEY_X_COORDINATE = "x_coordinate";
    public String KEY_Y_COORDINATE = "y_coordinate";
    public String KEY_Z_COORDINATE = "z_coordinate";
    public String KEY_ITEMS = "items";
    public String KEY_DESCRIPTION = "description";
    public String KEY_DESCRIPTION_2 = "description_2";
    public String KEY_IMAGES = "images";

    public static String KEY_ART_TOUR = "Art Tour";

    private static POIManager stPoiManager = new POIManager();

    /**
     * Returns the one instance, which is created when the class loads.
     */
    public static synchronized POIManager getInstance() {
        if(stPoiManager == null){
            stPoiManager = new POIManager();
        }
        return stPoiManager;
    }

    public Point getPoint(String poiName,String locationName,int itemIndex){
        Point p = new Point();
        int xCoord = 0;
        int yCoord = 0;
        try {
            // locationName is used as a key of the POI record itself, so only a key holding a
            // list, such as KEY_LOCATIONS, works; itemIndex picks an entry and its integer
            // coordinates are read. Any failure, such as an unknown POI, an index out of range or
            // a wrong type, leaves 0 for each coordinate not yet read.
            xCoord = (Integer)((ArrayList<HashMap>)mPOIWithStringKey.get(poiName).get(locationName)).get(itemIndex).get(KEY_X_COORDINATE);
            yCoord = (Integer)((ArrayList<HashMap>)mPOIWithStringKey.get(poiName).get(locationName)).get(itemIndex).get(KEY_Y_COORDINATE);
        }catch (Exception e){}
        p.set(xCoord,yCoord);
        return p;
    }

    @Override
    public void parseJSON(String JSONstring) {
        // Fresh collections are made on each call, so data from an earlier parse never mixes with
        // this one.
        mPOIWithIDKey = new HashMap<Integer, HashMap<String, Object>>();
        mPOIWithStringKey = new HashMap<String, HashMap<String, Object>>();
        mPOIAL = new ArrayList<HashMap<String, Object>>();
        mPOIIDList = new ArrayList<Integer>();
        // The two-argument setHashMap leaves KEY_ABLE_ID as it was.
        super.setHashMap(mPOIWithIDKey, mPOIIDList);

        try {
            // The top level must be a JSON array; otherwise a JSONException is logged and the
            // collections stay empty.
            JSONArray temp_jArray = new JSONArray(JSONstring);
            for (int i = 0; i < temp_jArray.length(); i++) {
                JSONObject temp_jObject = temp_jArray.optJSONObject(i);
                HashMap<String, Object> tempHash = new HashMap<String, Object>();
                // Missing ids read as 0 and missing text as ""; the same defaults apply at every
                // level below.
                tempHash.put(KEY_ID, temp_jObject.optInt(KEY_ID, 0));
                tempHash.put(KEY_NAME,temp_jObject.optString(KEY_NAME, ""));
                tempHash.put(KEY_IMAGE_URL,temp_jObject.optString(KEY_IMAGE_URL, ""));
                ArrayList<HashMap> tempLocationsAL = new ArrayList<HashMap>();
                tempHash.put(KEY_LOCATIONS, tempLocationsAL);
                // A missing locations, items or images array is read as an empty one.
                JSONArray tempLocationsJA = temp_jObject.optJSONArray(KEY_LOCATIONS);
                for (int j = 0; tempLocationsJA != null && j < tempLocationsJA.length(); j++) {
                    JSONObject tempLocationsJO = tempLocationsJA.optJSONObject(j);
                    HashMap<String, Object> tempLocationsHash = new HashMap<String, Object>();
                    tempLocationsHash.put(KEY_ID, tempLocationsJO.optInt(KEY_ID, 0));
                    tempLocationsHash.put(KEY_NAME, tempLocationsJO.optString(KEY_NAME, ""));
                    // Coordinates are stored as Integer via optInt, which getPoint relies on for
                    // its casts.
                    tempLocationsHash.put(KEY_X_COORDINATE, tempLocationsJO.optInt(KEY_X_COORDINATE, 0));
                    tempLocationsHash.put(KEY_Y_COORDINATE, tempLocationsJO.optInt(KEY_Y_COORDINATE, 0));
                    tempLocationsHash.put(KEY_Z_COORDINATE, tempLocationsJO.optInt(KEY_Z_COORDINATE, 0));
                    ArrayList<HashMap> itemsAL = new ArrayList<HashMap>();
                    tempLocationsHash.put(KEY_ITEMS, itemsAL);
                    JSONArray itemsJA = tempLocationsJO.optJSONArray(KEY_ITEMS);
                    for (int k = 0; itemsJA != null && k < itemsJA.length(); k++) {
                        JSONObject itemsJO = itemsJA.optJSONObject(k);
                        HashMap<String, Object> itemsHash = new HashMap<String, Object>();
                        itemsHash.put(KEY_ID, itemsJO.optInt(KEY_ID, 0));
                        itemsHash.put(KEY_NAME, itemsJO.optString(KEY_NAME, ""));
                        itemsHash.put(KEY_DESCRIPTION, itemsJO.optString(KEY_DESCRIPTION, ""));
                        itemsHash.put(KEY_DESCRIPTION_2, itemsJO.optString(KEY_DESCRIPTION_2, ""));
                        ArrayList<HashMap> imagesAL = new ArrayList<HashMap>();
                        itemsHash.put(KEY_IMAGES, imagesAL);
                        JSONArray imagesJA = itemsJO.optJSONArray(KEY_IMAGES);
                        for (int l = 0; imagesJA != null && l < imagesJA.length(); l++) {
                            JSONObject imagesJO = imagesJA.optJSONObject(l);
                            HashMap<String, Object> imagesHash = new HashMap<String, Object>();
                            imagesHash.put(KEY_ID, imagesJO.optInt(KEY_ID, 0));
                            imagesHash.put(KEY_NAME, imagesJO.optString(KEY_NAME, ""));
                            imagesHash.put(KEY_DESCRIPTION, imagesJO.optString(KEY_DESCRIPTION, ""));
                            imagesHash.put(KEY_HR_IMAGE_URL, imagesJO.optString(KEY_HR_IMAGE_URL, ""));
                            imagesHash.put(KEY_IMAGE_URL, imagesJO.optString(KEY_IMAGE_URL, ""));
                            imagesHash.put(KEY_CLICK_URL, imagesJO.optString(KEY_CLICK_URL, ""));
                            imagesAL.add(imagesHash);
                        }
                        itemsAL.add(itemsHash);
                    }
                    // Locations, items and images keep their JSON order in their lists.
                    tempLocationsAL.add(tempLocationsHash);
                }
                mPOIAL.add(tempHash);
                // A repeated id or name replaces the earlier POI in the matching map, while mPOIAL
                // and mPOIIDList keep both, so two POIs with id 5 give one map entry but two list
                // entries.
                mPOIWithIDKey.put(temp_jObject.optInt(KEY_ID, 0), tempHash);
                mPOIWithStringKey.put(temp_jObject.optString(KEY_NAME,""), tempHash);
                mPOIIDList.add(temp_jObject.optInt(KEY_ID, 0));
            }
        } catch (JSONException e) {
            Log.e("error", "parse error in StoreManager: " + e);
            e.printStackTrace();
        }
    }
}
