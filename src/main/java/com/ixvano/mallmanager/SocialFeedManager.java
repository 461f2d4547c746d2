/*
 * Builds one list of social posts from a JSON object whose social member holds twitter and
 * facebook arrays. parseJSON resets the list and passes each array to parseArray, which stores
 * each post's text fields, its source type, its time in epoch milliseconds and a display string.
 * sortArrayList orders that shared list with createdTimeComparator, so it must be called after
 * parseJSON.
 */
package com.ixvano.mallmanager;

import android.text.format.DateFormat;
import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SocialFeedManager implements MFMallInterface
{	
	private static final SocialFeedManager socialLinkManager = new SocialFeedManager();
	/**
	 * Stays null until parseJSON runs, so sortArrayList called earlier would throw.
	 */
	public ArrayList<HashMap<String, Object>> mSocialFeeds;
	public final String TYPE_FACEBOOK = "facebook";
	public final String TYPE_TWITTER = "twitter";
	
	/**
	 * Parses only the leading text of created_at and ignores anything that follows it.
	 */
	private SimpleDateFormat facebookDateFormatter = new SimpleDateFormat("MM/dd/yyyy, h:mm a",Locale.ENGLISH);
	
	/**
	 * Produces an abbreviated month name, an unpadded day, the year, and 12-hour time with an
	 * AM/PM marker, formatted by Android's DateFormat.
	 */
	private final static String dateTemplate = "MMM d, yyyy, h:mm aa";
	private final DateFormat dateFormatter = new DateFormat ();
	
	public static synchronized SocialFeedManager getInstance()
    {
    	return socialLinkManager;
    }
	
	/**
	 * Unlike the other managers, the constructor is public, so extra instances can exist beside
	 * the one getInstance returns, each with its own list.
	 */
	public SocialFeedManager()
	{
	}
	
	public void sortArrayList()
	{
		// Entries whose date failed to parse have created_time_in_long 0 and sort last.
		Collections.sort (mSocialFeeds, new createdTimeComparator());
	}
	
	// newest first
	public class createdTimeComparator implements Comparator<HashMap<String, Object>>
	{
		@Override
        public int compare(HashMap<String, Object> left, HashMap<String, Object> right) 
        {
			// Example: if right holds 2000 and left holds 1000, the result is 1, so left goes
			// after right and larger times come first. The Long casts hold because parseArray
			// stores a Long in both its success and failure branches.
			return (Long)right.get("created_time_in_long") > (Long)left.get("created_time_in_long") ? 1 : ((Long)right.get("created_time_in_long")).equals(left.get("created_time_in_long")) ? 0 : -1;
        }
	}
	
	@Override
	public void parseJSON(String JSONstring)
	{
		mSocialFeeds = new ArrayList<HashMap<String, Object>>();		
		try
		{
			JSONObject socialJSON = new JSONObject(JSONstring);
			
			// getJSONObject throws when social is missing; the catch then leaves the list empty.
			socialJSON = socialJSON.getJSONObject("social");
			
			JSONArray twitterArray = socialJSON.optJSONArray("twitter");
			JSONArray facebookArray = socialJSON.optJSONArray("facebook");
			
			// A missing array adds no items. Until sortArrayList runs, twitter items precede
			// facebook items.
			parseArray (twitterArray, TYPE_TWITTER);
			parseArray (facebookArray, TYPE_FACEBOOK);
		}
		
		catch (JSONException e)
		{
			Log.e("error", "parse error in HourManager: " + e);
			e.printStackTrace();
		}
	}
	
	public void parseArray(JSONArray array, String type)
	{
		for (int i=0; array != null && i<array.length(); i++)
		{
			JSONObject social = array.optJSONObject(i);
			HashMap<String, Object> socialDetail = new HashMap<String, Object>();
			
			socialDetail.put("username", social.optString("username",""));
			socialDetail.put("text", social.optString("text",""));
			socialDetail.put("link", social.optString("link",""));
			socialDetail.put("hr_picture", social.optString("hr_picture",""));
			socialDetail.put("picture", social.optString("picture",""));
			socialDetail.put("created_at", social.optString("created_at",""));
			
			try
			{
				// Both feeds use the same pattern: month/day/year, a comma, then 12-hour time with
				// AM/PM. On failure the item is still added, with time 0 and no date shown.
				long created_time_in_long = facebookDateFormatter.parse(social.optString("created_at","")).getTime();				
				socialDetail.put("created_time_in_long", created_time_in_long);
				socialDetail.put("created_time_in_format", (String) DateFormat.format(dateTemplate, created_time_in_long));
				
				
			} catch (ParseException e)
			{
				// The 0L literal keeps the stored type a Long, which the comparator's cast
				// requires.
				socialDetail.put("created_time_in_long", 0L);
				socialDetail.put("created_time_in_format", "");
				e.printStackTrace();
			}
			
			socialDetail.put("created_at_epoch", social.optString("created_at_epoch",""));
			// The type is the caller-supplied constant, not a field read from the post.
			socialDetail.put("type", type);
			mSocialFeeds.add(socialDetail);
		}
	}
}
