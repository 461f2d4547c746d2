/*
 * Holds the mall's contests as an eagerly created singleton, parsed from a JSON array into one map
 * per contest keyed by its id. Each call to parseJSON replaces the map and the id list and
 * registers them with the superclass. Missing fields default to empty strings, 0 or false.
 */
package com.ixvano.mallmanager;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContestManager extends MFMallSuperClass implements MFMallInterface {
    public HashMap<Integer, HashMap<String, Object>> mContests;
    public ArrayList<Integer>                        mContestIDList;

    private static final ContestManager              contestManager = new ContestManager();

    public static synchronized ContestManager getInstance() {
        return contestManager;
    }

    private ContestManager() {
    }

    @Override
    public void parseJSON(String JSONstring) {
        mContests = new HashMap<Integer, HashMap<String, Object>>();
        mContestIDList = new ArrayList<Integer>();
        super.setHashMap(mContests, mContestIDList);
        try {
            JSONArray contestArray = new JSONArray(JSONstring);
            for (int i = 0; i < contestArray.length(); i++) {
                JSONObject contest = contestArray.optJSONObject(i);
                HashMap<String, Object> contestDetail = new HashMap<String, Object>();
                contestDetail.put("id", contest.optInt("id", 0));
                contestDetail.put("name", contest.optString("name", ""));
                contestDetail.put("description", contest.optString("description", ""));
                contestDetail.put("photo_url", contest.optString("photo_url", ""));
                contestDetail.put("photo_updated_at", contest.optString("photo_updated_at", ""));
                contestDetail.put("created_at", contest.optString("created_at", ""));
                contestDetail.put("updated_at", contest.optString("updated_at", ""));
                contestDetail.put("slug", contest.optString("slug", ""));
                // Contests without show_in_app default to false.
                contestDetail.put("show_in_app", contest.optBoolean("show_in_app", false));
                // A duplicate id overwrites the earlier contest, and a missing id is stored under
                // key 0.
                mContests.put(contest.optInt("id", 0), contestDetail);
            }
        }
        catch (JSONException e) {
            Log.e("error", "parse error in ContestManager: " + e);
            e.printStackTrace();
        }
        // Runs even after a parse error, so the id list is still filled from whatever contests
        // were parsed.
        Util.sortHashMap(mContests, mContestIDList);
    }
}
