/*
 * Builds one list of Facebook posts and tweets, shared through a singleton, and sorts it newest
 * first. parseFacebookJSON starts a fresh list, while parseTwitterJSON only appends to the
 * existing one. Calling the Facebook parser, then the Twitter parser, then sortArrayList therefore
 * gives a merged timeline, whereas the reverse order would discard the tweets. Both parsers keep
 * only posts whose author name contains the filter word and whose text is non-empty. Each kept
 * post gets a millisecond timestamp and a display string.
 */
package com.ixvano.mallmanager;

import android.text.format.DateFormat;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FacebookTwitterManager  {

	/**
	 * created_time keeps the raw text from the feed. created_time_in_long holds its milliseconds,
	 * or 0 when parsing failed, and created_time_in_format holds that value rendered with
	 * dateTemplate.
	 */
	public class FacebookTwitter
	{
		public String name;
		public String message;
		public String created_time;	
		public String picture = "";
		public String id_str = "";
		public String type;
		public String link;
		public long created_time_in_long;
		public String created_time_in_format;
	}
	
	public ArrayList<FacebookTwitter> mSocialLinkArrayList;
	public final String TYPE_FACEBOOK = "facebook";
	public final String TYPE_TWITTER = "twitter";
	public final String twitterUrl = "https://twitter.com/";
	public final String twitterUrlStatus = "/status/";
	/**
	 * This is an Android DateFormat pattern giving a 12-hour clock with an AM/PM marker.
	 */
	private static final String dateTemplate = "yyyy-MM-dd h:mm aa";
	/**
	 * Locale.ENGLISH lets English month and day names parse whatever the device locale is.
	 */
	private SimpleDateFormat facebookDateFormatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss+SSSS", Locale.ENGLISH);
	private SimpleDateFormat twitterDateFormatter =  new SimpleDateFormat("E MMM dd HH:mm:ss +SSSS yyyy", Locale.ENGLISH);
	private final DateFormat dateFormatter = new DateFormat();

	private static final FacebookTwitterManager socialLinkManager = new FacebookTwitterManager();
	/**
	 * The constructor is public, so instances made here sit apart from the one getInstance
	 * returns, each with its own list.
	 */
	public FacebookTwitterManager()
	{

	}

	public static synchronized FacebookTwitterManager getInstance() {
		return socialLinkManager;
	}

	/**
	 * The list stays null until a parse method has run, so calling this first throws
	 * NullPointerException.
	 */
	public void sortArrayList()
	{
		Collections.sort(mSocialLinkArrayList, new createdTimeComparator());	
	}

	// Sorts newest first
	public class createdTimeComparator implements Comparator<FacebookTwitter> 
	{
		@Override
		public int compare(FacebookTwitter element1, FacebookTwitter element2) {
			// Reverses the natural order. With times 100 and 200, compare(100, 200) returns 1,
			// which places the 200 post first.
			if(element2.created_time_in_long>element1.created_time_in_long) return 1;
			else if(element2.created_time_in_long==element1.created_time_in_long) return 0;
			else return -1;
		}
	}

	public void parseFacebookJSON(String JSONString, String filterWord)
	{
		FacebookTwitter tempFacebookTwitter;
		try {
			// The list is reset before the JSON is read, so invalid input leaves an empty list
			// rather than the old posts.
			mSocialLinkArrayList = new ArrayList<FacebookTwitter>();
			JSONArray dataArray;
			JSONObject object;
			JSONObject dataObject;
			object = new JSONObject(JSONString);
			dataArray = object.optJSONArray("data");
			if(dataArray!=null)
			{
				for(int i=0; i<dataArray.length(); i++)
				{	
					tempFacebookTwitter = new FacebookTwitter();
					dataObject = dataArray.optJSONObject(i);
					tempFacebookTwitter.name = dataObject.optJSONObject("from").optString("name", "");
					
					// The filter is case-insensitive, so filter "mall" keeps the name "The Mall
					// Page", and a null filter keeps every post.
					if(filterWord==null || tempFacebookTwitter.name.toLowerCase().contains(filterWord.toLowerCase())){
						
						tempFacebookTwitter.message = dataObject.optString("message", "");
						if(!tempFacebookTwitter.message.equals("")){
							tempFacebookTwitter.created_time = dataObject.optString("created_time", "");
							tempFacebookTwitter.picture = dataObject.optString("picture", "");
							tempFacebookTwitter.link = dataObject.optString("link", "");
							tempFacebookTwitter.type = TYPE_FACEBOOK;
	
							try {
								// On a parse failure the timestamp stays 0, so the display string
								// shows the epoch in the device timezone.
								tempFacebookTwitter.created_time_in_long = facebookDateFormatter.parse(tempFacebookTwitter.created_time).getTime();
							} catch (ParseException e) {
								e.printStackTrace();
							}
							
							tempFacebookTwitter.created_time_in_format = (String) dateFormatter.format(dateTemplate, tempFacebookTwitter.created_time_in_long);
	
							mSocialLinkArrayList.add(tempFacebookTwitter);
						}
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}	
	}

	public void parseTwitterJSON(String JSONString, String filterWord)
	{
		FacebookTwitter tempFacebookTwitter;
		try {

			// Appends to any list already built, so Facebook posts parsed earlier are kept.
			if(mSocialLinkArrayList==null)
			{
				mSocialLinkArrayList = new ArrayList<FacebookTwitter>();
			}
			JSONArray dataArray;
			JSONObject dataObject;
			dataArray = new JSONArray(JSONString);
			
			if(dataArray!=null)
			{
				for(int i=0; i<dataArray.length(); i++)
				{
					tempFacebookTwitter = new FacebookTwitter();
					dataObject = dataArray.optJSONObject(i);
					tempFacebookTwitter.created_time = dataObject.optString("created_at", "");
					tempFacebookTwitter.id_str = dataObject.optString("id_str", "");
					tempFacebookTwitter.name = dataObject.optJSONObject("user").optString("screen_name", "");
					
					if(filterWord==null || tempFacebookTwitter.name.toLowerCase().contains(filterWord.toLowerCase())){
						
						tempFacebookTwitter.message = dataObject.optString("text", "");
						
						if(!tempFacebookTwitter.message.equals("")){
							// The link joins twitterUrl, the screen name, "/status/" and id_str,
							// so it depends on the screen name read just above.
							tempFacebookTwitter.link = twitterUrl+tempFacebookTwitter.name+twitterUrlStatus+tempFacebookTwitter.id_str;
							
							try {
								tempFacebookTwitter.created_time_in_long = twitterDateFormatter.parse(tempFacebookTwitter.created_time).getTime();
							} catch (ParseException e) {
								e.printStackTrace();
							}
							
							tempFacebookTwitter.created_time_in_format = (String) dateFormatter.format(dateTemplate, tempFacebookTwitter.created_time_in_long);
							tempFacebookTwitter.type = TYPE_TWITTER;
							mSocialLinkArrayList.add(tempFacebookTwitter);
						}
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
