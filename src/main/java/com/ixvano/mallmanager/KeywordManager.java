package com.ixvano.mallmanager;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Singleton holding the search keywords keyed by id, rebuilt on each parseJSON call.
 */
public class KeywordManager extends MFMallSuperClass implements MFMallInterface {
	private static final KeywordManager keywordManager = new KeywordManager();
	public HashMap<Integer, HashMap<String, Object>> mKeywords;
	public ArrayList<Integer> mKeywordIDList;

	public static synchronized KeywordManager getInstance() {
		return keywordManager;
	}

	private KeywordManager() {
	}

	@Override
	public void parseJSON(String JSONstring) {
		mKeywords = new HashMap<Integer, HashMap<String, Object>>();
		mKeywordIDList = new ArrayList<Integer>();
		super.setHashMap(mKeywords, mKeywordIDList);
		try {
			JSONArray keywordArray = new JSONArray(JSONstring);
			for (int i = 0; i < keywordArray.length(); i++) {
				JSONObject keyword = keywordArray.optJSONObject(i);
				if (keyword == null)
					continue;
				HashMap<String, Object> keywordDetail = new HashMap<String, Object>();
				keywordDetail.put("id", keyword.optInt("id", 0));
				keywordDetail.put("name", keyword.optString("name", ""));
				mKeywords.put(keyword.optInt("id", 0), keywordDetail);
			}
		} catch (JSONException e) {
			Log.e("error", "parse error in KeywordManager: " + e);
			e.printStackTrace();
		}
		Util.sortHashMap(mKeywords, mKeywordIDList);
	}
}
