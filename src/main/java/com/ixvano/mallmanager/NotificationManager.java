/*
 * Parses notification lists from JSON into parallel string arrays on one shared instance, turning
 * "&amp;" into "&" in the text fields. The two-argument parseJSON reads a stored list and a
 * freshly fetched one, and copies each stored read flag onto the fetched entry with the same id.
 * It then makes the fetched arrays current and returns them as JSON for saving.
 */
package com.ixvano.mallmanager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificationManager implements MFMallInterface {

    /**
     * Parallel arrays: index i in each of them describes the same notification.
     */
    public String[] _id,_message,_created_at,_is_read;
    /**
     * The most recently parsed remote list, kept in the order it arrived.
     */
    public String[] _remote_id,_remote_message,_remote_created_at,_remote_is_read;

    private NotificationManager() {

    }

    private static final NotificationManager stNotificationManager = new NotificationManager();

    public static synchronized NotificationManager getInstance() {
        return stNotificationManager;
    }

    @Override
    public void parseJSON(String JSONstring) {
        try {
            JSONObject temp_jObject = new JSONObject(JSONstring);
            if (temp_jObject != null) {
                JSONArray temp_keyAA = temp_jObject.optJSONArray("notifications");
                if (temp_keyAA != null) {
                    // The arrays are replaced only when a notifications array is present;
                    // otherwise the previous contents stay.
                    int count = temp_keyAA.length();
                    _id = new String[count];
                    _created_at = new String[count];
                    _message = new String[count];
                    _is_read = new String[count];
                    for (int i = 0; i < count; i++) {
                        JSONObject temp = temp_keyAA.optJSONObject(i);
                        // optString yields "" for a missing key, so absent fields become empty
                        // strings.
                        _id[i] = temp.optString("id");
                        _created_at[i] = escape(temp.optString("created_at"));
                        _message[i] = escape(temp.optString("message"));
                        _is_read[i] = escape(temp.optString("is_read"));
                    }
                }
            }
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Turns each "&amp;" into "&", e.g. "Tea &amp; Cake" becomes "Tea & Cake".
     */
    public String escape(String temp_string) {
        String escaped_string = new String();
        String delmiter = "&amp;";
        // The -1 limit keeps trailing empty segments, so "a&amp;" splits into "a" and "" and
        // rejoins as "a&".
        String[] segments = temp_string.split(delmiter, -1);
        for (int i = 0; i < segments.length; i++) {
            escaped_string += segments[i];
            if (i != (segments.length - 1))
                escaped_string += "&";
        }
        return escaped_string;
    }

    /**
     * Returns the merged list as JSON text, or the stored string unchanged if no remote list has
     * ever been read.
     */
    public String parseJSON(String JSONstring, String JSONRemoteString) {
        try {
            // The stored list is parsed first so that its read flags are available for the merge
            // below.
            JSONObject temp_jObject = new JSONObject(JSONstring);
            if (temp_jObject != null) {
                JSONArray temp_keyAA = temp_jObject.optJSONArray("notifications");
                if (temp_keyAA != null) {
                    int count = temp_keyAA.length();
                    _id = new String[count];
                    _created_at = new String[count];
                    _message = new String[count];
                    _is_read = new String[count];
                    for (int i = 0; i < count; i++) {
                        JSONObject temp = temp_keyAA.optJSONObject(i);
                        _id[i] = temp.optString("id");
                        _created_at[i] = escape(temp.optString("created_at"));
                        _message[i] = escape(temp.optString("message"));
                        _is_read[i] = escape(temp.optString("is_read"));
                    }
                }
            }
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
        try {
            JSONObject temp_jObject = new JSONObject(JSONRemoteString);
            if (temp_jObject != null) {
                JSONArray temp_keyAA = temp_jObject.optJSONArray("notifications");
                if (temp_keyAA != null) {
                    int count = temp_keyAA.length();
                    _remote_id = new String[count];
                    _remote_created_at = new String[count];
                    _remote_message = new String[count];
                    _remote_is_read = new String[count];
                    for (int i = 0; i < count; i++) {
                        JSONObject temp = temp_keyAA.optJSONObject(i);
                        _remote_id[i] = temp.optString("id");
                        _remote_created_at[i] = escape(temp.optString("created_at"));
                        _remote_message[i] = escape(temp.optString("message"));
                        // Every fetched entry starts unread; the merge below restores the flags
                        // the stored list already had.
                        _remote_is_read[i] = "0";
                    }
                }
            }
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
        // Relies on the remote arrays filled above; if the remote string had no notifications
        // array they hold whatever an earlier call left. If none was ever read, the stored list
        // stays as it is.
        if (_remote_id == null)
            return JSONstring;
        if (_id != null && _id.length > 0) {
            for (int i = 0; i < _id.length; i++) {
                for (int j = 0; j < _remote_id.length; j++) {
                    // Ids match by exact string, so a stored id "7" with is_read "1" marks the
                    // fetched id "7" as read, while a new fetched id "9" keeps "0"; stored entries
                    // absent from the fetched list are dropped.
                    if (_id[i].equals(_remote_id[j])) {
                        _remote_is_read[j] = _is_read[i];
                    }
                }
            }
        }else{
            for (int j = 0; j < _remote_id.length; j++) {
                _remote_is_read[j] = "0";
            }
        }
        // The output keeps the fetched order and holds only the fetched entries.
        JSONObject tempJSON = new JSONObject();
        try {
            JSONArray tempJArray = new JSONArray();
            for (int j = 0; j < _remote_id.length; j++) {
                JSONObject ob = new JSONObject();
                ob.put("id", _remote_id[j]);
                ob.put("created_at", _remote_created_at[j]);
                ob.put("message", _remote_message[j]);
                ob.put("is_read", _remote_is_read[j]);
                tempJArray.put(ob);
            }
            tempJSON.put("notifications",tempJArray);
        }catch (Exception e){}
        // The current arrays now refer to the same array objects as the remote ones, so a later
        // change made through either name affects both.
        _id = _remote_id;
        _created_at = _remote_created_at;
        _message = _remote_message;
        _is_read = _remote_is_read;
        return tempJSON.toString();
    }


}
