/*
 * Holds fashion images in a singleton. Each parseJSON call builds fresh containers: a map from
 * image id to that image's detail fields, and an id list. Both are passed to the superclass before
 * being filled from the JSON array.
 */
package com.ixvano.mallmanager;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FashionImageManager extends MFMallSuperClass implements MFMallInterface {

	public HashMap<Integer, HashMap<String, Object>> mFashionImages;
	public ArrayList<Integer> mFashionImageIDList;

	private static final FashionImageManager fashionImageManager = new FashionImageManager();

	private FashionImageManager() {
	}

	public static synchronized FashionImageManager getInstance() {
		return fashionImageManager;
	}
	
	@Override
	public void parseJSON(String JSONstring)
	{
		mFashionImages = new HashMap<Integer, HashMap<String, Object>>();
		mFashionImageIDList = new ArrayList<Integer>();
		super.setHashMap(mFashionImages, mFashionImageIDList);

		try
		{
			JSONArray fashionImageArray = new JSONArray(JSONstring);
			JSONObject fashionImage;
			HashMap<String, Object> fashionImageDetail;
			for(int i = 0; i < fashionImageArray.length(); i++)
			{
				fashionImage = fashionImageArray.optJSONObject(i);
				fashionImageDetail = new HashMap<String, Object>();
				// Absent fields become 0 or "", so every detail map has the same set of keys.
				fashionImageDetail.put("id", fashionImage.optInt("id", 0));
				fashionImageDetail.put("caption", fashionImage.optString("caption", ""));
				fashionImageDetail.put("fashion_id", fashionImage.optInt("fashion_id", 0));
				fashionImageDetail.put("created_at", fashionImage.optString("created_at", ""));
				fashionImageDetail.put("updated_at", fashionImage.optString("updated_at", ""));
				fashionImageDetail.put("photo_url", fashionImage.optString("photo_url", ""));
				fashionImageDetail.put("photo_updated_at", fashionImage.optString("photo_updated_at", ""));

				// The map is keyed by id, so a repeated id overwrites the earlier entry. Each id
				// is then handed to Util.addIfNotExist in array order.
				mFashionImages.put(fashionImage.optInt("id", 0), fashionImageDetail);
				Util.addIfNotExist(mFashionImageIDList, fashionImage.optInt("id", 0));
			}
		}
		catch(JSONException e)
		{
			// Entries parsed before a JSON error remain in the new containers.
			Log.e("error", "parse error in FashionImageManager: " + e);
			e.printStackTrace();
		}
	}
}
