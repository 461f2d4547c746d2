/*
 * Turns an opened Urban Airship push notification into a launch of MainActivity, passing along
 * whatever the push identifies. onReceive handles only the "notification opened" broadcast. A rich
 * push message forwards its message id. Any other push has its extras flattened by
 * getNotificationExtras, and only integer-valued promo_id, store_id and event_id entries are
 * copied as int extras. isInteger checks each value before Integer.parseInt is called on it.
 */
package com.ixvano.squareone.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.ixvano.squareone.AppDelegate;
import com.ixvano.squareone.MainActivity;
import com.urbanairship.Logger;
import com.urbanairship.UAirship;
import com.urbanairship.richpush.RichPushManager;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PushReceiver extends BroadcastReceiver {

    public static final String ACTIVITY_NAME_KEY = "activity";
    public static final String EXTRA_MESSAGE_ID_KEY	= "_uamid";


    private static final long WIDGET_REFRESH_DELAY_MS = 5000;


    AppDelegate mSOAppDelegate;
    
    /**
     * Convenience method to flatten the notification extras into a single map of key-value
     * pairs.
     *
     * @param intent the notification intent
     * @return the notification extras as a flat map
     */
    private Map<String, String> getNotificationExtras(Intent intent) {
        Map<String, String> extrasMap = new HashMap<String, String>();

        // Every extra except the ignored keys is copied. getStringExtra yields null for a value
        // that is not a String, so such keys map to null and later fail isInteger.
        Set<String> keys = intent.getExtras().keySet();
        for (String key : keys) {
            // These are transport and Urban Airship bookkeeping fields; onReceive reads the
            // notification id and alert directly instead.
            List<String> ignoredKeys = Arrays.asList((new String[] {"collapse_key", "from", "com.urbanairship.push.NOTIFICATION_ID", "com.urbanairship.push.PUSH_ID", "com.urbanairship.push.ALERT"}));
            if (!ignoredKeys.contains(key)) {
                extrasMap.put(key, intent.getStringExtra(key));
            }
        }

        return extrasMap;
    }


	@Override
	public void onReceive(Context context, Intent intent) {
		
		// Any other broadcast action falls through and does nothing.
		if("com.urbanairship.push.NOTIFICATION_OPENED".equals(intent.getAction())) {
            if(RichPushManager.isRichPushMessage(intent.getExtras())) {
            	
            	// The rich message id arrives under "_uamid" and is handed to MainActivity
            	// unchanged, even when it is null.
            	String messageID = intent.getStringExtra(EXTRA_MESSAGE_ID_KEY);
                Logger.debug("Notified of a notification opened with id " + messageID);
                
                // Launch the main activity
            	Intent launch = new Intent(Intent.ACTION_MAIN);
                launch.setClass(UAirship.shared().getApplicationContext(), MainActivity.class);
                launch.putExtra("com.ixvano.squareone.MESSAGE_ID_RECEIVED", messageID);
                // NEW_TASK is needed because startActivity is called on the application context
                // rather than an activity. CLEAR_TOP brings an existing MainActivity forward and
                // drops the activities above it.
                launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                UAirship.shared().getApplicationContext().startActivity(launch);
                
            } else {
            	
				// Defaults to 0 when absent and is only used for logging.
				int id = intent.getIntExtra("com.urbanairship.push.NOTIFICATION_ID", 0);
				String alert = intent.getStringExtra("com.urbanairship.push.ALERT");

				// Convert to a Java map
				Map<String, String> extras = getNotificationExtras(intent);

				Logger.info("Received push notification. Alert: " + alert
						+ ". Payload: " + extras.toString() + ". NotificationID="
						+ id);

				Logger.info("Got Extras: " + extras);
				Logger.info("Got Alert: " + alert);

				// Launch the main activity
				Intent launch = new Intent(Intent.ACTION_MAIN);
				launch.setClass(UAirship.shared().getApplicationContext(), MainActivity.class);

				
				// grab extras
				Set<String> extrasKey = extras.keySet();
				for (String key : extrasKey) {
					// Example: extras {"promo_id":"42","url":"x"} give PROMO_ID_RECEIVED=42, while
					// "url" fails the check and logs an error. Integer values under other keys are
					// skipped without a log.
					if (isInteger(extras.get(key))) {
						
						if(key.equals("promo_id")){
	                        int promo_id = Integer.parseInt(extras.get(key));
	                        launch.putExtra("com.ixvano.squareone.PROMO_ID_RECEIVED", promo_id);
						}
						else if(key.equals("store_id")){
	                        int store_id = Integer.parseInt(extras.get(key));
	                        launch.putExtra("com.ixvano.squareone.STORE_ID_RECEIVED", store_id);
						}
						else if(key.equals("event_id")){
	                        int event_id = Integer.parseInt(extras.get(key));
	                        launch.putExtra("com.ixvano.squareone.EVENT_ID_RECEIVED", event_id);
						}
					}
					else{
						Log.e("error", "IntentReceiver the push doesn't belong anywhere");
					}

				}
				
				launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				UAirship.shared().getApplicationContext().startActivity(launch);
            	
            }
		}
	}


    // check to see if string is integer
	public static boolean isInteger(String str) {
	    if (str == null) {
	        return false;
	    }
	    int length = str.length();
	    if (length == 0) {
	        return false;
	    }
	    int i = 0;
	    if (str.charAt(0) == '-') {
	        if (length == 1) {
	            return false;
	        }
	        i = 1;
	    }
	    for (; i < length; i++) {
	        char c = str.charAt(i);
	        // '/' and ':' are the ASCII neighbours of '0' and '9', so only the digits 0 through 9
	        // pass.
	        if (c <= '/' || c >= ':') {
	            return false;
	        }
	    }
	    return true;
	}

}
