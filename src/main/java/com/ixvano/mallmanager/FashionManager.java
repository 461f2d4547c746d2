/*
 * Parses a JSON array of fashion records into one shared instance's map, keyed by id, of each
 * record's id, name, description, fashion_type and slug. The map and a fresh id list go to the
 * superclass before filling and then, together, to Util.sortHashMap.
 */
package com.ixvano.mallmanager;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FashionManager extends MFMallSuperClass implements MFMallInterface {

	private static final FashionManager fashionManager = new FashionManager();
	public HashMap<Integer, HashMap<String, Object>> mFashions;
	public ArrayList<Integer> mFashionIDList;
	public static synchronized FashionManager getInstance() {
		return fashionManager;
	}

	private FashionManager() {
	}
	
	@Override
	public void parseJSON(String JSONstring) {
		// Each call replaces both collections, so earlier entries are dropped rather than merged.
		mFashions = new HashMap<Integer, HashMap<String, Object>>();
		mFashionIDList = new ArrayList<Integer>();
		super.setHashMap(mFashions, mFashionIDList);
		
		try {
			JSONArray fashionArray = new JSONArray(JSONstring);
			JSONObject fashion;
			HashMap<String, Object> fashionDetail;
			for(int i=0; i<fashionArray.length(); i++){
				fashion = fashionArray.optJSONObject(i);
				fashionDetail = new HashMap<String, Object>();
				
				fashionDetail.put("id", fashion.optInt("id",0));
				fashionDetail.put("name", fashion.optString("name",""));
				fashionDetail.put("description", fashion.optString("description",""));
				fashionDetail.put("fashion_type", fashion.optString("fashion_type",""));
				fashionDetail.put("slug", fashion.optString("slug",""));

				// A missing id becomes key 0, and records sharing an id collapse to the last one
				// parsed.
				mFashions.put(fashion.optInt("id",0), fashionDetail);

			}
			
		} catch (JSONException e) {
			Log.e("error", "parse error in FashionManager: " + e);
			e.printStackTrace();
		}
		Util.sortHashMap(mFashions, mFashionIDList);
	}
	
	
	
}// Class bracket
