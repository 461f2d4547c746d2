/*
 * Keeps the single property record, parsed from one JSON object into a flat map keyed by field
 * name and handed to the superclass. getStringFromHashMap returns any field as text, and
 * getPropertyLocation builds a map coordinate from the stored latitude and longitude. Both read
 * whatever the last parseJSON call stored, so parseJSON must run before getPropertyLocation is
 * used, because mProperties is null until then.
 */
package com.ixvano.mallmanager;

import android.util.Log;

import com.google.android.gms.maps.model.LatLng;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PropertyManager extends MFMallSuperClass implements MFMallInterface
{
	private static final PropertyManager propertyManager = new PropertyManager();
	/**
	 * Values are a String, Integer, Double or Boolean depending on the key, plus a String array
	 * under theatre_ids when the input has one.
	 */
	public HashMap<String, Object> mProperties;
	
	public static synchronized PropertyManager getInstance()
	{
		return propertyManager;
	}
	
	/**
	 * Returns an empty string when nothing has been parsed, the map is empty or the key is absent;
	 * otherwise it returns the value's toString, so numbers come back as text, for example an id
	 * of 12 as 12.
	 */
	public String getStringFromHashMap (String key) {						
		String result = "";
		if (mProperties != null && mProperties.size() != 0 && mProperties.containsKey(key)) {
			result = mProperties.get(key).toString();
		}
		return result;
	}
	
	/**
	 * The casts rely on parseJSON storing latitude and longitude with optDouble. Missing
	 * coordinates were stored as 0.0, which gives the location 0,0.
	 */
	public LatLng getPropertyLocation() {
		Double lat = (Double)mProperties.get("latitude");
	    Double lng = (Double)mProperties.get("longitude");
	    
	    return new LatLng(lat,lng);
	}
	
	private PropertyManager()
	{		
	}
	
	@Override
	public void parseJSON(String JSONstring)
	{
		mProperties = new HashMap<String, Object>();	
		// A property has no id list, so null is passed in its place.
		super.setHashMap(mProperties, null);
		try
		{
			JSONObject property = new JSONObject(JSONstring);
		
			mProperties.put("address1", property.optString("address1",""));
			mProperties.put("address2", property.optString("address2",""));
			mProperties.put("city", property.optString("city",""));
			mProperties.put("contact_email", property.optString("contact_email",""));
			mProperties.put("contact_instructions", property.optString("contact_instructions",""));
			mProperties.put("contact_instructions_2", property.optString("contact_instructions_2",""));
			mProperties.put("contact_name", property.optString("contact_name",""));
			mProperties.put("contact_phone", property.optString("contact_phone",""));
			mProperties.put("country", property.optString("country",""));
			mProperties.put("created_at", property.optString("created_at",""));
			mProperties.put("description", property.optString("description",""));
			mProperties.put("directions_instructions", property.optString("directions_instructions",""));
			mProperties.put("directions_instructions_2", property.optString("directions_instructions_2",""));
			mProperties.put("extra_contact_info", property.optString("extra_contact_info",""));
			mProperties.put("extra_contact_info_2", property.optString("extra_contact_info_2",""));
			mProperties.put("extra_hours", property.optString("extra_hours",""));
			mProperties.put("extra_hours_2", property.optString("extra_hours_2",""));
			mProperties.put("facebook_token", property.optString("facebook_token",""));
			mProperties.put("id", property.optInt("id",0));
			mProperties.put("latitude", property.optDouble("latitude",0.0));
			mProperties.put("longitude", property.optDouble("longitude",0.0));
			mProperties.put("ibeacon_uuid", property.optString("ibeacon_uuid",""));
			mProperties.put("map_content_type", property.optString("map_content_type",""));
			mProperties.put("map_file_name", property.optString("map_file_name",""));
			mProperties.put("map_file_size", property.optInt("map_file_size",0));
			mProperties.put("map_image_height", property.optInt("map_image_height",0));
			mProperties.put("map_image_width", property.optInt("map_image_width",0));
			mProperties.put("map_updated_at", property.optString("map_updated_at",""));
			mProperties.put("map_url", property.optString("map_url",""));
			mProperties.put("svgmap_url", property.optString("svgmap_url",""));
			mProperties.put("name", property.optString("name",""));
			mProperties.put("parking_instructions", property.optString("parking_instructions",""));
			mProperties.put("parking_instructions_2", property.optString("parking_instructions_2",""));
			mProperties.put("postal_code", property.optString("postal_code",""));
			mProperties.put("province_state", property.optString("province_state",""));
			mProperties.put("site_id", property.optInt("site_id",0));
			mProperties.put("twitter_key", property.optString("twitter_key",""));
			mProperties.put("twitter_token", property.optString("twitter_token",""));
			mProperties.put("updated_at", property.optString("updated_at",""));	
			// This second put replaces the earlier ibeacon_uuid entry, so a missing field yields
			// this built-in default instead of an empty string.
			mProperties.put("ibeacon_uuid", property.optString("ibeacon_uuid","B9407F30-F5F8-466E-AFF9-25556B57FE6D"));
			

			
			mProperties.put("app_tutorial_contest", property.optBoolean("app_tutorial_contest",false));
			
			// The theatre_ids key is stored only when the input has that array, so readers must
			// handle the key being absent.
			JSONArray theatreJSONArray = property.optJSONArray("theatre_ids");
			
			
			if (theatreJSONArray != null) {
				int theatreArraySize = theatreJSONArray.length();
				String[] theatreArray = new String[theatreArraySize];
				
				for (int i=0; i<theatreJSONArray.length(); i++) {
					// optString turns each element into text, for example a number 7 into 7.
					theatreArray[i] = theatreJSONArray.optString(i);
				}
				mProperties.put("theatre_ids", theatreArray);
				
			}
			
		}
		catch (JSONException e)
		{
			// None of the opt calls throw JSONException, so only the constructor can fail; the map
			// then stays empty and getStringFromHashMap returns empty strings.
			Log.e("error", "parse error in StoreManager: " + e);
			e.printStackTrace();
		}
	}
}
