/*
 * Holds the mall's categories as a singleton, parsed from a JSON array into one map per category
 * keyed by its id. parseJSON replaces both the map and the id list on every call, so it must run
 * before any lookup. The counting methods join each category's store_ids with StoreManager's store
 * maps to total the promotions or jobs across those stores.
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

public class CategoryManager extends MFMallSuperClass implements MFMallInterface {
	public HashMap<Integer, HashMap<String, Object>> mCategories;
	public ArrayList<Integer> mCategoryIDList;
	/**
	 * Created eagerly, so the null check in getInstance only matters if this field is ever
	 * cleared.
	 */
	private static CategoryManager categoryManager = new CategoryManager();

	public static synchronized CategoryManager getInstance() {
		if (categoryManager == null) {
			categoryManager = new CategoryManager();
		}
		return categoryManager;
	}

	private CategoryManager() {}

	@Override
	public void parseJSON(String JSONstring) {
		mCategories = new HashMap<Integer, HashMap<String, Object>>();
		mCategoryIDList = new ArrayList<Integer>();
		// The fresh map and list are passed to the superclass before they are filled.
		super.setHashMap(mCategories, mCategoryIDList);
		try {
			JSONArray categoryArray = new JSONArray(JSONstring);
			for (int i = 0; i < categoryArray.length(); i++) {
				JSONObject category = categoryArray.optJSONObject(i);
				HashMap<String, Object> categoryDetail = new HashMap<String, Object>();
				categoryDetail.put("id", category.optInt("id", 0));
				categoryDetail.put("name", category.optString("name", ""));
				categoryDetail.put("description", category.optString("description", ""));
				categoryDetail.put("created_at", category.optString("created_at", ""));
				categoryDetail.put("updated_at", category.optString("updated_at", ""));
				categoryDetail.put("categoryable_id", category.optInt("categoryable_id", 0));
				categoryDetail.put("categoryable_type", category.optString("categoryable_type", ""));
				categoryDetail.put("name_2", category.optString("name_2", ""));
				categoryDetail.put("description_2", category.optString("description_2", ""));
				JSONArray storeIdArray = category.optJSONArray("store_ids");
				// A missing store_ids array becomes an empty int array, so later casts and length
				// reads still work.
				int arrayLength = storeIdArray == null ? 0 : storeIdArray.length();
				int[] store_ids = new int[arrayLength];
				for (int j = 0; j < arrayLength; j++) {
					store_ids[j] = storeIdArray.optInt(j);
				}
				categoryDetail.put("store_ids", store_ids);
				// A missing id is stored under key 0, and a duplicate id overwrites the earlier
				// category.
				mCategories.put(category.optInt("id",0), categoryDetail);
			}
		}
		catch (JSONException e) {
			Log.e("error","parse error in StoreManager: " + e);
			e.printStackTrace();
		}
		// Runs even after a parse error, over whatever categories were added before it.
		Util.sortHashMap(mCategories, mCategoryIDList);
	}
	public int getNumberOfPromotionUnderthisCategory(int categoryId){
		int numberOfPromotions = 0;
		try{
			// Example: store_ids [3, 7], where store 3 lists two promotions and store 7 lists one,
			// gives 3. If the category or a store is missing, the error is logged and the count
			// reached so far is returned.
			int[] stores = (int[]) mCategories.get(categoryId).get("store_ids");
			StoreManager sm = StoreManager.getInstance();

			for(int storeId : stores){
				int[] promotions = (int[]) sm.mStores.get(storeId).get("promotions");
				numberOfPromotions += promotions.length;			
			}
		}catch(Exception e){
			Log.e("MFMall", "error getting promotion " + e);
		}

		return numberOfPromotions;
	}

	public int getNumberOfJobUnderthisCategory(int categoryId){
		int numberOfJobs = 0;
		try{
			// Works like the promotion count but sums each store's "jobs" array.
			int[] stores = (int[]) mCategories.get(categoryId).get("store_ids");
			StoreManager sm = StoreManager.getInstance();

			for(int storeId : stores){
				int[] jobs = (int[]) sm.mStores.get(storeId).get("jobs");
				numberOfJobs += jobs.length;			
			}
		}catch(Exception e){
			Log.e("MFMall", "error getting promotion " + e);
		}

		return numberOfJobs;
	}

	public int getNumerOfStoreUnderThisCategory(int categoryId){
		// Precondition: categoryId must already be a key in mCategories, because nothing here
		// catches the failed lookup.
		return ((int[]) mCategories.get(categoryId).get("store_ids")).length;
	}
	/**
	 * Returns the ids of categories whose name exactly matches one of the given strings, with a
	 * case-sensitive match. The ids come in HashMap iteration order, not in mCategoryIDList order,
	 * and an empty array gives an empty list.
	 */
	public ArrayList<Integer> getCategoriesIDUnderThisCategory(String[] dineSortString){
		ArrayList<Integer> diningCategoryIdList = new ArrayList<Integer>();
		// This reads the same map as this.mCategories, since the class only ever has one instance.
		Iterator it = CategoryManager.getInstance().mCategories.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry pairs = (Map.Entry)it.next();
			boolean exist = false;
			for(int i=0;i<dineSortString.length;i++){
				if(((HashMap)pairs.getValue()).get("name").equals(dineSortString[i])) {
					exist = true;
					break;
				}
			}
			if(exist){
				diningCategoryIdList.add((Integer) ((HashMap)pairs.getValue()).get("id"));
			}
		}
		return diningCategoryIdList;
	}
}
