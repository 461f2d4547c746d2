/*
 * Turns a JSON array of store records into a map of per-store field maps keyed by store id, plus
 * an id list sorted by name, then answers lookups against them. parseJSON builds a new map and
 * list, hands both to the superclass through setHashMap, fills the map, and finally orders the
 * list with Util.sortHashMap. The lookup methods either read single fields through the inherited
 * getString and getIntArray or walk mStoreIDList directly. parseJSON must run before the
 * list-walking methods, because mStores and mStoreIDList stay null until then.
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

public class StoreManager extends MFMallSuperClass implements MFMallInterface {

	
    /**
     * Single shared instance, created when the class loads and handed out by getInstance.
     */
    private static StoreManager storeManager = new StoreManager();
    
    /**
     * Store records keyed by store id, replaced as a whole on every parseJSON call; list fields
     * are kept as int[] or String[] rather than JSON arrays.
     */
    public HashMap<Integer, HashMap<String, Object>> mStores;
    
    /**
     * Store ids in case-insensitive name order, so every method that walks this list returns its
     * matches in that order.
     */
    public ArrayList<Integer> mStoreIDList;
    
	/**
	 * Path segment placed between the mall site and a store slug when no direct URL is available.
	 */
	private final String WEBSITE_PRESET = "/stores/";

	
	private final String KEY_WEBSITE = "website";
	private final String KEY_ALT_URL = "alt_url";
	private final String KEY_SLUG = "slug";
	
    private StoreManager() {}
    
    //get instance
    public synchronized static StoreManager getInstance() {
        if (storeManager == null)
        	storeManager = new StoreManager();
        
        return storeManager;
    }
    
    

    
    /**
     * Store id 0 is skipped, since parseJSON files records without an id under 0; otherwise the
     * answer depends only on whether the promotions array is non-empty.
     */
    public boolean isPromoThere(int storeID){
    	if (storeID != 0)
    		if (getIntArray(storeID, "promotions").length > 0)
    			return true;
		return false;
    }
    
	@Override
	public String getStoreName(int storeID){
		// Any exception from the lookup leaves the empty string as the result.
		String storename = "";
		try {
			storename = getString(storeID, "name");
		} catch (Exception e) {}
		return storename;
	}
	
	public String getStoreWebsite(int storeID, String mallWebsitePreset){
		// This default is returned as-is when storeID is 0, when no field qualifies, or when a
		// lookup throws.
		String websiteName = "http://";
		try {
			//order of preference is alt_url, website, slug
			if (storeID != 0) {
		    	String alt_url = getString(storeID, KEY_ALT_URL);
		    	String website = getString(storeID, KEY_WEBSITE);
		    	String slug = getString(storeID, KEY_SLUG);
		    	if (alt_url != null && !alt_url.equals("") && !alt_url.equals("null"))
		    		if (!alt_url.contains("http://") && !alt_url.contains("https://"))
		    			websiteName = "http://" + alt_url;
		    		else
		    			websiteName = alt_url;
		    	else if (website != null && !website.equals("") && !website.equals("null")) 
		    		if (!website.contains("http://") && !website.contains("https://"))
		    			websiteName = "http://" + website;
		    		else
		    			websiteName = website;
		    	else if (slug != null && !slug.equals("null"))
					websiteName = mallWebsitePreset + WEBSITE_PRESET + slug;
			} 
		} catch (Exception e) {}
		return websiteName;
	}
	
	
	/**
	 * Returns the first id in name order whose name starts with the given text, ignoring case; for
	 * example "sun" matches "Sunrise Cafe". Returns 0 when nothing matches or nothing has been
	 * parsed.
	 */
	public int getStoresIDWithThisName(String storename){
		if (mStoreIDList != null && mStores != null){
			for (int i = 0; i < mStoreIDList.size(); i++) {
				if (getString(mStoreIDList.get(i), "name").toLowerCase().startsWith(storename.toLowerCase()))
					return mStoreIDList.get(i);
			}
		}
		return 0;
	}

	/**
	 * Collects the ids of categories whose name exactly equals one of the given strings
	 * (case-sensitive), then reuses the id-based filter.
	 */
	public ArrayList<Integer> getStoresIDWithThisCategory(String[] dineSortString) {
		ArrayList<Integer> diningCategoryIdList = new ArrayList<Integer>();
		Iterator<Map.Entry<Integer, HashMap<String, Object>>> it = CategoryManager.getInstance().mCategories.entrySet().iterator();
	    while (it.hasNext()) {
	        Map.Entry<Integer, HashMap<String, Object>> pairs = it.next();
	        boolean exist = false;
	        for (int i = 0; i < dineSortString.length; i++)
	        	if (pairs.getValue().get("name").equals(dineSortString[i])){
	        		exist = true;
	        		break;
	        	}
	        if (exist)
	        	diningCategoryIdList.add((Integer) pairs.getValue().get("id"));
	    }	
		return getStoresIDWithThisCategory(diningCategoryIdList);
	}
	
	/**
	 * Keeps, in name order, each store that shares at least one category id with the list; an
	 * empty list yields an empty result.
	 */
	public ArrayList<Integer> getStoresIDWithThisCategory(ArrayList<Integer> categoryToInclude){
		ArrayList<Integer> storeIDList = new ArrayList<Integer>();
		for (int i = 0; i < mStoreIDList.size(); i++) {
			int[] storeCategory = (int[]) mStores.get(mStoreIDList.get(i)).get("categories");
			boolean exist = false;
			for (int j = 0; j < storeCategory.length; j++) {
				for (int k = 0; k < categoryToInclude.size(); k++) {
					// The Integer from the list is unboxed here, so values are compared rather
					// than object identity.
					if (storeCategory[j] == categoryToInclude.get(k)){
						exist = true;
						break;
					}
				}
				if (exist)
					break;
			}
			if (exist)
				storeIDList.add(mStoreIDList.get(i));
		}
		return storeIDList;
	}
	
	/**
	 * The complement of the filter above: stores sharing no category with the list are kept, so an
	 * empty list returns every store.
	 */
	public ArrayList<Integer> getStoresIDWithoutThisCategory(ArrayList<Integer> categoryToExcept){
		ArrayList<Integer> storeIDList = new ArrayList<Integer>();
		for (int i = 0; i < mStoreIDList.size(); i++) {
			int[] storeCategory = (int[]) mStores.get(mStoreIDList.get(i)).get("categories");
			boolean exist = false;
			for (int j = 0; j < storeCategory.length; j++) {
				for (int k = 0; k < categoryToExcept.size(); k++) {
					if (storeCategory[j] == categoryToExcept.get(k)){
						exist = true;
						break;
					}
				}
				if (exist)
					break;
			}
			if (!exist)
				storeIDList.add(mStoreIDList.get(i));
		}
		return storeIDList;
	}

	@Override
	public void parseJSON(String JSONstring) {
		mStores = new HashMap<Integer, HashMap<String,Object>>();
		mStoreIDList = new ArrayList<Integer>();
		super.setHashMap(mStores, mStoreIDList);
		try {
			JSONArray storeArray = new JSONArray(JSONstring);
			
			// Parsing begins here
			for (int i = 0; i < storeArray.length(); i++) {
				JSONObject store = storeArray.optJSONObject(i);
				HashMap<String, Object> storeDetail = new HashMap<String, Object>();
				storeDetail.put("id", store.optInt("id", 0));
				storeDetail.put("name", store.optString("name", ""));
				storeDetail.put("description", store.optString("description", ""));
				storeDetail.put("rich_description", store.optString("rich_description", ""));
				storeDetail.put("created_at", store.optString("created_at", ""));
				storeDetail.put("updated_at", store.optString("updated_at", ""));
				storeDetail.put("property_id", store.optInt("property_id", 0));
				storeDetail.put("phone", store.optString("phone", ""));
				storeDetail.put(KEY_WEBSITE, store.optString(KEY_WEBSITE, ""));
				storeDetail.put(KEY_ALT_URL, store.optString(KEY_ALT_URL, ""));
				storeDetail.put("store_front_url", store.optString("store_front_url", ""));
				storeDetail.put("store_front_updated_at", store.optString("store_front_updated_at", ""));
				storeDetail.put("x_coordinate", store.optInt("x_coordinate", 0));
				storeDetail.put("y_coordinate", store.optInt("y_coordinate", 0));
				storeDetail.put("z_coordinate", store.optInt("z_coordinate", 0));
				storeDetail.put(KEY_SLUG, store.optString(KEY_SLUG, ""));
				storeDetail.put("name_2", store.optString("name_2", ""));
				storeDetail.put("description_2", store.optString("description_2", ""));
				storeDetail.put("is_new_store", store.optBoolean("is_new_store", false));
				storeDetail.put("exterior_retailer", store.optBoolean("exterior_retailer", false));
				if (store.optBoolean("exterior_retailer", false)){
					
				}
				storeDetail.put("new_store_open_date", store.optInt("new_store_open_date", 0));
				JSONArray storeHoursArray = store.optJSONArray("store_hours");
				// A missing or non-array field becomes a zero-length array, so callers can take
				// length without a null check.
				int[] storeHours = new int[storeHoursArray == null ? 0 : storeHoursArray.length()];
				for (int j = 0; j < storeHours.length; j++)
					storeHours[j] = storeHoursArray.optInt(j);
				storeDetail.put("store_hours", storeHours);
				JSONArray categoriesArray = store.optJSONArray("categories");
				int[] categories = new int[categoriesArray == null ? 0 : categoriesArray.length()];
				for (int j = 0; j < categories.length; j++)
					categories[j] = categoriesArray.optInt(j);
				storeDetail.put("categories", categories);
				
				JSONArray promotionsArray = store.optJSONArray("promotions");
				int[] promotions = new int[promotionsArray == null ? 0 : promotionsArray.length()];
				for (int j = 0; j < promotions.length; j++)
					promotions[j] = promotionsArray.optInt(j);
				storeDetail.put("promotions", promotions);
				JSONArray jobsArray = store.optJSONArray("jobs");
				int[] jobs = new int[jobsArray == null ? 0 : jobsArray.length()];
				for (int j = 0; j < jobs.length; j++)
					jobs[j] = jobsArray.optInt(j);
				storeDetail.put("jobs", jobs);
				
				storeDetail.put("menu", store.optString("menu", ""));
				
				JSONArray galleryArray = store.optJSONArray("gallery");
				String[] gallery = new String[galleryArray == null ? 0 : galleryArray.length()];
				for (int j = 0; j < gallery.length; j++)
					gallery[j] = galleryArray.optString(j);
				storeDetail.put("gallery", gallery);
				
				// Records are keyed by their id; a later record with the same id replaces the
				// earlier one.
				mStores.put(store.optInt("id", 0), storeDetail);
			}
		} catch (JSONException e) {
			Log.e("error", "parse error in StoreManager: " + e);
			e.printStackTrace();
		}
		// Runs even after a parse error, sorting whatever was stored before the failure.
		Util.sortHashMap(mStores, mStoreIDList);
	}

}
