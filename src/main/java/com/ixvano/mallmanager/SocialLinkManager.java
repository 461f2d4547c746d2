/*
 * Parses a JSON array of social accounts into a map keyed by social_type and a list of those types
 * in input order, and hands both to the superclass before filling them. getURLWithSocialType
 * returns the url field for one type. It returns an empty string when nothing has been parsed or
 * the type is absent, because the resulting exception is caught.
 */
package com.ixvano.mallmanager;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SocialLinkManager extends MFMallSuperClass implements MFMallInterface
{	private static final SocialLinkManager socialManager = new SocialLinkManager();

	/**
	 * Duplicate social types keep only the last account here, while mSocialLinkIDList keeps every
	 * occurrence, so the list can be longer than the map.
	 */
	public HashMap<String, HashMap<String, Object>> mSocialLinks;
	public ArrayList<String> mSocialLinkIDList;
	
	public static synchronized SocialLinkManager getInstance()
    {
    	return socialManager;
    }
	
	public String getURLWithSocialType (String socialType) {
		String result = "";
		try {
	        // A missing type makes get return null, and the chained get then throws into the empty
	        // catch, which keeps result empty.
	        result = (String) mSocialLinks.get(socialType).get("url");
		} catch (Exception e) {
		}
		return result;
	}
	
	private SocialLinkManager()
	{		
	}
	
	@Override
	public void parseJSON(String JSONstring)
	{			
		mSocialLinks = new HashMap<String, HashMap<String, Object>>();
		mSocialLinkIDList = new ArrayList<String>();
		super.setHashMap(mSocialLinks, mSocialLinkIDList);
		
		try
		{
			JSONArray socialLinkArray = new JSONArray(JSONstring);
			for (int i=0; i<socialLinkArray.length(); i++)
			{
				JSONObject socialLink = socialLinkArray.optJSONObject(i);
				HashMap<String, Object> socialLinkDetail = new HashMap<String, Object>();
				
				socialLinkDetail.put("account_name", socialLink.optString("account_name",""));
				// An account without an active field is treated as active.
				socialLinkDetail.put("active", socialLink.optBoolean("active", true));
				socialLinkDetail.put("created_at", socialLink.optString("created_at",""));
				socialLinkDetail.put("icon_image_content_type", socialLink.optString("icon_image_content_type",""));
				socialLinkDetail.put("icon_image_file_name", socialLink.optString("icon_image_file_name",""));
				socialLinkDetail.put("icon_image_file_size", socialLink.optInt("icon_image_file_size",0));
				socialLinkDetail.put("icon_image_updated_at", socialLink.optString("icon_image_updated_at",""));
				socialLinkDetail.put("id", socialLink.optInt("id",0));
				socialLinkDetail.put("password", socialLink.optString("password",""));
				socialLinkDetail.put("site_id", socialLink.optInt("site_id",0));
				socialLinkDetail.put("social_type", socialLink.optString("social_type",""));
				socialLinkDetail.put("target", socialLink.optString("target",""));
				socialLinkDetail.put("updated_at", socialLink.optString("updated_at",""));
				socialLinkDetail.put("url", socialLink.optString("url",""));
				socialLinkDetail.put("username", socialLink.optString("username",""));
				
				// The list is appended in input order alongside the map, which is keyed by the
				// same social_type value.
				mSocialLinkIDList.add(socialLink.optString("social_type",""));
				mSocialLinks.put(socialLink.optString("social_type", ""), socialLinkDetail);
			}
		}
		
		catch (JSONException e)
		{
			// Only the array constructor throws JSONException, so on unparseable input both
			// collections stay empty.
			Log.e("error", "parse error in StoreManager: " + e);
			e.printStackTrace();
		}
	}
}
