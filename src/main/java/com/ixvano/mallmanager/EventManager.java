/*
 * Keeps the mall's events in a singleton. parseJSON rebuilds a map from event id to a map of that
 * event's fields, read from a JSON array. getEventWebsite builds a web address from an event's
 * alt_url or slug. parseJSON hands the fresh map, the id list and the eventable_id key to the
 * superclass before filling them, and getEventWebsite reads fields back through the inherited
 * getString.
 */
package com.ixvano.mallmanager;

import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EventManager extends MFMallSuperClass implements MFMallInterface {

	/**
	 * Matches only the date part. Parsing stops after the day and ignores any time text that
	 * follows, so each parsed value is midnight in the device timezone.
	 */
	private SimpleDateFormat eventDateFormatter = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
	public HashMap<Integer, HashMap<String, Object>> mEvents;
	public ArrayList<Integer> mEventIDList;
	public final String KEY_ABLE_ID = "eventable_id";
	private final String KEY_ALT_URL = "alt_url";
	private final String KEY_SLUG = "slug";
	
	private final String WEBSITE_PRESET = "/events/";

	private static final EventManager eventManager = new EventManager();

	private EventManager() {

	}

	public static synchronized EventManager getInstance() {
		return eventManager;
	}
	
	public String getEventWebsite(int promoID, String mallWebsitePreset)
	{
		String eventURL = "http://";
		try
		{
			if(promoID != 0)
			{
				eventURL = this.getString(promoID, KEY_ALT_URL);
				String slugString = this.getString(promoID, KEY_SLUG);
				if(eventURL != null && !eventURL.equals("") && !eventURL.equals("null"))
				{
					// The scheme test looks anywhere in the string, not just at its start.
					if(!eventURL.contains("http://") && !eventURL.contains("https://"))
						eventURL = "http://" + eventURL;
				}
				else if(slugString != null  && !slugString.equals("") && !slugString.equals("null"))
				{
					eventURL = mallWebsitePreset + WEBSITE_PRESET + slugString;
				}
				else
				{
					eventURL = "http://";
				}
			}
		} catch(Exception e)
		{
			eventURL = "http://";
		}
		return eventURL;
	}


	@Override
	public void parseJSON(String JSONstring)
	{
		// Each call discards the previous containers, so the superclass is pointed at the new,
		// empty ones before parsing begins.
		mEvents = new HashMap<Integer, HashMap<String, Object>>();
		mEventIDList = new ArrayList<Integer>();
		super.setHashMap(mEvents, mEventIDList, KEY_ABLE_ID);

		try
		{
			JSONArray eventArray = new JSONArray(JSONstring);
			JSONObject event;
			HashMap<String, Object> eventDetail;
			for(int i = 0; i < eventArray.length(); i++)
			{
				event = eventArray.optJSONObject(i);
				eventDetail = new HashMap<String, Object>();
				// Absent fields get 0 or "", so every detail map has the same set of keys.
				eventDetail.put("id", event.optInt("id", 0));
				eventDetail.put("name", event.optString("name", ""));
				eventDetail.put("description", event.optString("description", ""));
				eventDetail.put("rich_description", event.optString("rich_description", ""));
				eventDetail.put("html", event.optString("html", ""));
				eventDetail.put("eventable_id", event.optInt("eventable_id", 0));
				eventDetail.put("eventable_type", event.optString("eventable_type", ""));
				eventDetail.put("start_date", event.optString("start_date", ""));
				eventDetail.put("end_date", event.optString("end_date", ""));
				
				// The three dates are parsed in order, and the first failure skips the rest. For
				// example, a bad end_date leaves start_date_in_long present but end_date_in_long
				// and updated_date_in_long absent. An empty string always fails.
				try {
					eventDetail.put("start_date_in_long", eventDateFormatter.parse(event.optString("start_date", "")).getTime());
					eventDetail.put("end_date_in_long", eventDateFormatter.parse(event.optString("end_date", "")).getTime());
					eventDetail.put("updated_date_in_long", eventDateFormatter.parse(event.optString("updated_at", "")).getTime());
				} catch (ParseException e) {
					e.printStackTrace();
				}
				
				eventDetail.put("show_on_web_date", event.optString("show_on_web_date", ""));
				eventDetail.put("created_at", event.optString("created_at", ""));
				eventDetail.put("updated_at", event.optString("updated_at", ""));
				eventDetail.put("event_image_url", event.optString("event_image_url", ""));
				eventDetail.put("event_image_updated_at", event.optString("event_image_updated_at", ""));
				eventDetail.put("slug", event.optString("slug", ""));
				eventDetail.put("alt_url", event.optString("alt_url", ""));
				
				// Events are keyed by id, so a repeated id overwrites the earlier entry, and
				// events without an id all collide on 0.
				mEvents.put(event.optInt("id", 0), eventDetail);
			}
		}
		catch(JSONException e)
		{
			Log.e("error", "parse error in EventManager: " + e);
			e.printStackTrace();
		}
		// Sorting runs after the loop even when a JSONException cut parsing short, so whatever was
		// parsed is still ordered.
		Util.sortHashMap(mEvents, mEventIDList);
	}
}
