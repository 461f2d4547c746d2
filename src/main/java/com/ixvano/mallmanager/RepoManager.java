/*
 * Groups image records by repository name. parseJSON turns a JSON array of repos into a map from
 * each repo's name to a map of its images, keyed by image id as text. getHomepageImagesHM returns
 * all image maps of one repo as a list, and getValueFromFirstHashMap returns one field of
 * whichever image the map yields first. Both read a copy of the repo's image map, so the removals
 * they make while iterating leave mRepos unchanged.
 */
package com.ixvano.mallmanager;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RepoManager extends MFMallSuperClass implements MFMallInterface
{
	private static final RepoManager repoManager = new RepoManager();
	/**
	 * Repos sharing a name overwrite one another, and a repo without a name is stored under the
	 * empty string.
	 */
	public HashMap<String, HashMap<String, Object>> mRepos;
	
	public static synchronized RepoManager getInstance()
	{
		return repoManager;
	}
	
	/**
	 * "First" means first in HashMap iteration order, which follows key hashing, not the JSON
	 * order. key2 should be one of the six keys parseJSON stores for an image.
	 */
	public String getValueFromFirstHashMap(String key1, String key2) {
		
		String result = "";
		
		if (mRepos != null && mRepos.size() != 0 && mRepos.containsKey(key1)) 
		{
			// This is a shallow copy, so the removal below affects only the copy.
			HashMap<String, Object> imagesHashMap = new HashMap<String, Object>(mRepos.get(key1));		
			
			if (imagesHashMap != null && imagesHashMap.size() != 0) {
				Iterator<Map.Entry<String, Object>> it = imagesHashMap.entrySet().iterator();			
				HashMap<String, Object> imagesDetail;
				
				if (it.hasNext()) {
					Map.Entry<String, Object> pairs = it.next();
					imagesDetail = (HashMap<String, Object>)pairs.getValue();
					result = imagesDetail.get(key2).toString();
					it.remove();
				}
			}
		}
		
		return result;
	}
	
	/**
	 * The list follows HashMap iteration order, not the JSON order. Its elements are the same map
	 * objects held in mRepos, so changing them changes the stored data.
	 */
	public ArrayList<HashMap<String, Object>> getHomepageImagesHM(String key) {
		
		ArrayList<HashMap<String, Object>> imagesHM = new ArrayList<HashMap<String, Object>>();

		if (mRepos != null && mRepos.size() != 0 && mRepos.containsKey(key)) 
		{
			HashMap<String, Object> imagesHashMap = new HashMap<String, Object>(mRepos.get(key));
			
			if (mRepos != null && mRepos.size() != 0) {
				if (imagesHashMap != null && imagesHashMap.size() != 0) {
				
					Iterator<Map.Entry<String, Object>> it = imagesHashMap.entrySet().iterator();
					HashMap<String, Object> imagesDetail;
				
					while (it.hasNext()) {
					        Map.Entry<String, Object> pairs = it.next();
					        imagesDetail = (HashMap<String, Object>)pairs.getValue();
					        imagesHM.add(imagesDetail);
					        it.remove(); // avoids a ConcurrentModificationException
					}
				}
			}
			
		}
		
		return imagesHM;
	}	

	private RepoManager()
	{		
	}
	
	@Override
	public void parseJSON(String JSONstring) {
		
		mRepos = new HashMap<String, HashMap<String, Object>>();
		
		try {
			
			JSONArray repoArray = new JSONArray(JSONstring);
			
			for (int i=0; i<repoArray.length(); i++) {
				
				JSONObject repo = repoArray.optJSONObject(i);
				
				// getting images array from repo
				JSONArray imageArray = repo.optJSONArray("images");
				
				// initializing imagesHashMap
				HashMap<String, Object> imagesHashMap = new HashMap<String, Object>();
				
				// A repo without an images array still gets an empty image map stored under its
				// name.
				for(int a=0; imageArray != null && a<imageArray.length(); a++) {
					
					HashMap<String, Object> imagesDetail = new HashMap<String, Object>();
					
					JSONObject image = imageArray.optJSONObject(a);
					imagesDetail.put("id", image.optInt("id", 0));
					imagesDetail.put("name", image.optString("name",""));	
					imagesDetail.put("url", image.optString("url",""));	
					imagesDetail.put("slug", image.optString("slug",""));	
					imagesDetail.put("photo_url", image.optString("photo_url",""));	
					imagesDetail.put("updated_at", image.optString("updated_at",""));	
					// Images with the same id collapse into one entry, and images without an id
					// share the key 0.
					imagesHashMap.put(String.valueOf(image.optInt("id",0)), imagesDetail);
				}
				
				// These branches only log and have no effect on the stored data.
				if(repo.optString("name", "").equals("android_home")) {
					Log.d("test", "android_home hashmap found");
					Log.d("test", "android_home imageArray size : " + (imageArray == null ? 0 : imageArray.length()));
				}
				
				else if(repo.optString("name", "").equals("lookbook")) {
					Log.d("test", "lookbook hashmap found");
					Log.d("test", "lookbook imageArray size : " + (imageArray == null ? 0 : imageArray.length()));
				}
				
				mRepos.put(repo.optString("name", ""), imagesHashMap);
				
			} // end of top loop	
			
		} // end of try
		
        catch(JSONException e) {
            // Only the array constructor throws JSONException, so on unparseable input mRepos
            // stays empty.
            Log.e("error", "parse error in ContestManager: " + e);
            e.printStackTrace();
        }

	}
}
