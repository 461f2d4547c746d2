/*
 * Collects app-wide constant values: server and web endpoints, stored-setting key strings, offline
 * cache file names, image and layout sizes, animation timings, and category ids. It also lazily
 * creates one shared DateFormat instance on first request. Nearly every member is a static final
 * constant. The two map pin sizes are the exception and can be reassigned at runtime.
 */
package com.ixvano.squareone;

import android.os.Environment;
import android.text.format.DateFormat;

public class Constants {
	public static final String GOOGLE_ANALYTICS_TRACKING_ID = "UA-00000000-0";
	public static final String FACEBOOK_URL_WITHOUT_KEY = "https://graph.facebook.com/ExampleMall/feed?access_token=";
	public static final String TWITTER_URL_WITHOUT_KEY = "https://api.twitter.com/1.1/statuses/user_timeline.json?screen_name=examplemall&include_rts=1";
	public static final String SQONE_URL = "http://www.mall.example";
	/**
	 * Built by appending a path to SQONE_URL, so changing the base host moves this feed and the
	 * other derived endpoints together.
	 */
	public static final String URL_SOCIAL_FEED = SQONE_URL + "/api/v2/sq1/social.json";
	public static final String SQONE_MARKET_LINK_URL = "market://details?id=com.ixvano.squareone";
	/**
	 * The source size is wider than tall (2400x2094), while the desired size is taller than wide
	 * (1787x2048). No single scale factor maps one onto the other.
	 */
	public static final float ORIGINAL_IMAGE_VIEW_WIDTH = 2400;		// pixels
	public static final float ORIGINAL_IMAGE_VIEW_HEIGHT = 2094;	// pixels
	public static final float DESIRED_IMAGE_VIEW_WIDTH = 1787;		// pixels
	public static final float DESIRED_IMAGE_VIEW_HEIGHT = 2048;		// pixels
	public static final int MAX_NUM_IMAGES = 100;
	/**
	 * Alpha runs 0 to 255 on Android, so 255 is fully opaque and 130 is roughly half transparent.
	 */
	public static final int ALPHA_OPAQUE = 255;
	public static final int ALPHA_DARK = 130;
	public static final int SPLASH_ANIMATION_DURATION = 1400;		// ms
	/**
	 * Key strings for per-screen tutorial flags; only the key names are fixed here.
	 */
	public static final String  TUTORIAL_HOME_READ = "tutorial_home_read";			// tutorial shown on home screen
	public static final String  TUTORIAL_NOTICE_READ = "tutorial_notice_read";			// tutorial shown on notice screen
	public static final String  TUTORIAL_STORES_READ = "tutorial_stores_read";			// tutorial shown on stores screen
	public static final String  TUTORIAL_MAP_READ = "tutorial_map_read";			// tutorial shown on map screen
	public static final String ONLINE_MODE_URL = 		SQONE_URL + "/api/v2/sq1/all.json";
	public static final String SQONE_LAST_UPDATE_URL = 		SQONE_URL + "/api/v2/sq1/update_time.json";
	/**
	 * Keys for the general, home and map last-update timestamps, kept separate so each can be
	 * tracked on its own.
	 */
	public static final String LAST_UPDATED_TIME = "last_updated_time";
	public static final String LAST_UPDATED_TIME_HOME = "last_updated_time_home";
	public static final String LAST_UPDATED_TIME_MAP = "last_updated_time_map";
	public static final String MOVIE_URL =				"http://www.cineplex.com/Showtimes/any-movie/cineplex-cinemas-mississauga";
	public static final String PARKING_URL = 			SQONE_URL + "/api/v2/sq1/parking/parking_info.svg";
	public static final String NOTIFICATION_URL = "http://www.notifications.example/getNotifications/android/EXAMPLEMALL.json";
	public static final String  FAVOURITE_EVENT_ID = "favourite_event_id";    		// favorites for event
	public static final String  FAVOURITE_STORE_ID = "favourite_store_id";    		// favorites for store
	public static final String  PROMO_ALERT_STORE_ID = "promo_alert_store_id";    		// alerts for store
	public static final String  FAVOURITE_PROMO_ID = "favourite_promo_id";    		// favorites for promo
	public static final String  FAVOURITE_JOB_ID = "favourite_job_id";    		// favorites for job
	public static final String  PUSH_ENABLED = "push_enabled";    		// push notification enabled

	/**
	 * Field names used to look up the contest menu entry and its image and link values.
	 */
	public static final String REPO_CONTEST_MENU_KEY = "IOS_menu";
	public static final String REPO_CONTEST_MENU_IMAGE_KEY = "photo_url";
	public static final String REPO_CONTEST_MENU_URL_KEY = "url";
	public static final String KEY_ANDROID_HOME = "android_home";
	public static final String KEY_ANDROID_MAP = "android_map";
	public static final String KEY_ANDROID_MAP_IMAGE_URL = "android_map_image_url";
	public static final String KEY_ANDROID_MAP_UPDATED_TIME = "updated_at";								// for map to set last update time
	public static final String KEY_ANDROID_MAP_PHOTO_URL = "photo_url";
	/**
	 * Date pattern that gives the full month name and a two-digit day, e.g. a fifth day prints as
	 * "05".
	 */
	public static final String promoDateTemplate = "MMMM dd";

	/**
	 * File names for the locally cached copies of each remote feed, one per data source.
	 */
	public static final String OFFLINE_MODE_TXT = "SquareOneOfflineMode.txt";
	public static final String OFFLINE_MODE_TXT_NOTIFICATION = "notificationList.txt";
	public static final String OFFLINE_MODE_TXT_TWITTER = "SquareOneOfflineModeTwitter.txt";
	public static final String OFFLINE_MODE_TXT_FACEBOOK = "SquareOneOfflineModeFacebook.txt";
	public static final String OFFLINE_MODE_TXT_SOCIAL_FEED = "SquareOneOfflineModeSocial.txt";

	/**
	 * Computed once at class initialisation from the external storage directory at that moment.
	 * PACKAGE_NAME is a compile-time constant, so it is inlined even though it is declared further
	 * down. The trailing slash lets file names be appended directly, as PATH_MAP does.
	 */
	public static final String PATH_SQONE = Environment.getExternalStorageDirectory() + "/Android/data/" + Constants.PACKAGE_NAME + "/" + "ImageCache/";
	/**
	 * Resolves to <external storage>/Android/data/com.ixvano.squareone/ImageCache/map.jpg.
	 */
	public static final String PATH_MAP = PATH_SQONE + "map.jpg";  // filename: map, jpg


	/**
	 * Web map search link for the mall location.
	 */
	public static final String GOOGLE_MAP_LINK_SQUARE_ONE = "https://maps.google.ca/maps?q=Example+Mall,+Main+Street,+Springfield&hl=en&sll=56,-96&sspn=70.902001,173.496094&oq=example+mall&hq=Example+Mall,+Main+Street,+Springfield&t=m&z=16";

	public static final String PACKAGE_NAME = "com.ixvano.squareone";


	public static final int CLEAR_ACT_STACK = 100;
	public static final int CLEAR_ACT_STACK_REQUEST_CODE = 0;

	public static final int CATEGORY_RESTAURANT = 786;
	public static final int CATEGORY_FOOD_CENTRAL = 782;
	public static final int CATEGORY_SPECIALTY_FOOD = 795;

	public static final String FILTER_WORD = "SQUARE";
	public static final int TIMER_TOTAL_HOME = 5000;		// ms

	public static final int MOVIES_ANIMATION_FADE_OUT_DURATION = 450; // 450 ms
	public static final int ANIMATION_FAVOURITE_BUTTON_DURATION = 1000; //1000ms
	public static final int DINING_ANIMATION_FADE_OUT_DURATION = 700; // 700 ms
	public static final int DINING_ANIMATION_SPLASH_DURATION = 1700; // 1700 ms
	public static final int ANIMATION_HOME_MENU_BUTTON_DURATION = 1520; // ms
	public static final int MOVIE_ANIMATION_SPLASH_DURATION = 2000; // 2000 ms

	/**
	 * Fling speed a list must reach before the index is shown.
	 */
	public static final int MIN_FLING_VELOCITY_TO_SHOW_INDEX = 5000;
	/**
	 * Row heights in dp for flinged lists; movie rows are taller at 160 versus 85.
	 */
	public static final int FLINGED_ROW_HEIGHT = 85;           // dp
	public static final int FLINGED_ROW_HEIGHT_MOVIE = 160;           // dp


	public static final int PICTURE_UPLOAD_WIDTH_SIZE_LIMIT = 860;

	/**
	 * Not final, so any code can change these pin sizes at runtime, and later readers see the new
	 * value.
	 */
	public static int MAP_STORE_PIN_HEIGHT = 55;
	public static int MAP_STORE_PIN_TEXT_SIZE = 17;

	/**
	 * Stays null until the first getDateFormatterInstance call, then holds the single shared
	 * instance.
	 */
	private static DateFormat dateFormatter = null;

	/**
	 * Synchronized on the class, so two threads making the first call cannot each create an
	 * instance. Every later call returns the same object.
	 */
	public static synchronized DateFormat getDateFormatterInstance()
	{
		if (dateFormatter != null)
		{
			return dateFormatter;
		}
		else
		{
			dateFormatter = new DateFormat();
			return dateFormatter;
		}
	}
}
