/*
 * Keeps the app version string, update text and update time from a JSON object in a single shared
 * instance, with the time converted to epoch milliseconds.
 */
package com.ixvano.mallmanager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateManager implements MFMallInterface {

	
    private static final UpdateManager updateManager = new UpdateManager();

	public String app_version;
	public String update_info;
    public long updateLong;
    
    /**
     * Needs a numeric zone offset after the seconds. If parsing fails, updateLong keeps its
     * previous value while the two strings are still replaced.
     */
    private SimpleDateFormat updateDateFormatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.ENGLISH);
    
    //get instance
    public synchronized static UpdateManager getInstance() {
    	
        return updateManager;
    }

	@Override
	public void parseJSON(String JSONstring) {
		try {
			JSONObject update = new JSONObject(JSONstring);
			// A missing key gives an empty string, which fails the date parse below and is caught
			// there.
			String dateString = update.optString("update");
			app_version = update.optString("android_app_version", "");
			update_info = update.optString("update_info", "");
			try {
				Date updateDate = updateDateFormatter.parse(dateString);
				updateLong = updateDate.getTime();
			} catch (ParseException e) {
				e.printStackTrace();
			}

		} catch (JSONException e) {
		}
		
	}


}
