/*
 * Wraps one beacon's attribute map and reads typed values from it. Each getter returns a default
 * (0, 0.0f, an empty string or the entrance type) when its key is absent. getType maps a free-form
 * type string onto the integer codes declared here, and getPoint combines the x and y getters into
 * a 2D point.
 */
package com.ixvano.mallmanager;

import android.graphics.PointF;

import java.util.HashMap;

public class MFBeacon {

    /*****************************************************************************
     * Statics
     *****************************************************************************/

    public static final Integer BEACON_TYPE_ENTRANCE   = 0;
    /**
     * Together with BEACON_TYPE_ENTRANCE (0) above, these are the codes getType returns; entrance
     * is also the result for an absent or unrecognised type.
     */
    public static final Integer BEACON_TYPE_STORE      = 1;
    public static final Integer BEACON_TYPE_LOCATION   = 2;
    public static final Integer BEACON_TYPE_FOOD_COURT = 3;
    public static final Integer BEACON_TYPE_PROMOTION  = 4;

    /*****************************************************************************
     * Data
     *****************************************************************************/

    private HashMap<String, Object> entityDict = new HashMap<String, Object>();

    /*****************************************************************************
     * Constructors
     *****************************************************************************/

    public MFBeacon(HashMap<String, Object> dataDict) {
        // Keeps the caller's map itself, so later changes to that map show through every getter.
        entityDict = dataDict;
    }

    /*****************************************************************************
     * Methods
     *****************************************************************************/

    public PointF getPoint() {

        // Only x and y are used; a missing key gives 0 for that axis.
        return (new PointF(getXCoordinate(), getYCoordinate()));

    }


    /*****************************************************************************
     * Getters
     *****************************************************************************/

    public Integer getMajor() {
        // Going through toString accepts either a number or numeric text, so 12 and "12" both give
        // 12; non-numeric text throws NumberFormatException.
        return (entityDict.containsKey("major")) ? Integer.valueOf(entityDict.get("major").toString()) : Integer.valueOf(0);
    }

    public Integer getType() {
        if (entityDict.containsKey("type")) {

            // Matches substrings case-insensitively and tests location first, so "Store_Location"
            // yields BEACON_TYPE_LOCATION; the stored value must be a String or the cast throws.
            String s = ((String)entityDict.get("type")).toLowerCase();

            if (s.indexOf("location") >= 0) {
                return BEACON_TYPE_LOCATION;
            }
            else if (s.indexOf("entrance") >= 0) {
                return BEACON_TYPE_ENTRANCE;
            }
            else if (s.indexOf("food_court") >= 0) {
                return BEACON_TYPE_FOOD_COURT;
            }
            else if (s.indexOf("promotion") >= 0) {
                return BEACON_TYPE_PROMOTION;
            }
            else if (s.indexOf("store") >= 0) {
                return BEACON_TYPE_STORE;
            }

        }
        return BEACON_TYPE_ENTRANCE;
    }

    public Integer getMinor() {
        return (entityDict.containsKey("minor")) ? Integer.valueOf(entityDict.get("minor").toString()) : Integer.valueOf(0);
    }

    public Integer getID() {
        // Unlike major and minor, the stored id must already be an Integer for the cast to
        // succeed.
        return (entityDict.containsKey("id")) ? (Integer)entityDict.get("id") : Integer.valueOf(0);
    }

    public String getName() {
        return (entityDict.containsKey("name")) ? (String)entityDict.get("name") : "";
    }

    public float getXCoordinate() {
        // Coordinates must be stored as text and are parsed with Float.parseFloat, so "12.5" gives
        // 12.5f.
        return (entityDict.containsKey("x_coord")) ? Float.parseFloat((String)entityDict.get("x_coord")) : 0.0f;
    }
    public float getYCoordinate() {
        return (entityDict.containsKey("y_coord")) ? Float.parseFloat((String)entityDict.get("y_coord")) : 0.0f;
    }
    public float getZCoordinate() {
        return (entityDict.containsKey("z_coordinate")) ? Float.parseFloat((String)entityDict.get("z_coordinate")) : 0.0f;
    }

}
