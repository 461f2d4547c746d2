/*
 * Defines fixed display strings in four groups: screen names, action names, category names and
 * social channel names. Every constant is static final, so callers read them through the class,
 * and the instance returned by getInstance carries no state of its own. Several values repeat
 * across groups, such as "Map", "Copy", "Chat", "Art Tour", "Social River" and "Website", so a
 * value alone does not tell which group or constant it came from.
 */
package com.ixvano.mallmanager;

public class GoogleAnalyticsConstants {

	/**
	 * Created when the class loads, so getInstance only hands this object back and its lock guards
	 * no setup.
	 */
	private static final GoogleAnalyticsConstants googleAnalyticsConstants = new GoogleAnalyticsConstants();
	public static synchronized GoogleAnalyticsConstants getInstance()
	{
		return googleAnalyticsConstants;
	}

	/**
	 * The constructor is public, so other code can also make instances; each sees the same static
	 * values as the shared one.
	 */
	public GoogleAnalyticsConstants() 
	{
	}

	// SCREEN
	public final static String SCREEN_ART_TOUR = "Art Tour";
	/**
	 * These are compile-time constant strings, so Java copies their values into calling classes
	 * when those compile; changing a value needs the callers rebuilt too. Values are mixed case
	 * and may hold spaces, and String.equals comparisons on them are case-sensitive.
	 */
	public final static String SCREEN_ART_TOUR_DETAILS = "Art Tour Details";
	public final static String SCREEN_CATERING = "Catering";
	public final static String SCREEN_CHAT = "Chat";
	public final static String SCREEN_CHAT_DETAILS = "Chat Details";
	public final static String SCREEN_CONTACT_DETAILS = "Contact Details";
	public final static String SCREEN_CONTACT_LIST = "Contact List";
	public final static String SCREEN_CONTEST_DETAILS = "Contest Details";
	public final static String SCREEN_CONTEST_LIST = "Contest List";
	public final static String SCREEN_CUSTOMER_SERVICE = "Customer Service";
	public final static String SCREEN_CUSTOMER_SERVICE_DETAILS = "Customer Service Details";
	public final static String SCREEN_DINING_DETAILS = "Dining Details";
	public final static String SCREEN_DINING_LIST = "Dining List";
	public final static String SCREEN_DIRECTIONS = "Directions";
	public final static String SCREEN_ENTERTAINMENT_DETAILS = "Entertainment Details";
	public final static String SCREEN_ENTERTAINMENT_LIST = "Entertainment List";
	public final static String SCREEN_EVENT_DETAILS = "Event Details";
	public final static String SCREEN_EVENT_LIST = "Event List";
	public final static String SCREEN_FAST_FOOD_DETAILS = "Fast Food Details";
	public final static String SCREEN_FAST_FOOD_LIST = "Fast Food List";
	public final static String SCREEN_GIFT_CARD = "Gift Card";
	public final static String SCREEN_HOME = "Home";
	public final static String SCREEN_HOURS = "Hours";
	public final static String SCREEN_JOB_DETAILS = "Job Details";
	public final static String SCREEN_JOB_LIST = "Job List";
	public final static String SCREEN_LEASING = "Leasing";
	/**
	 * Same value as ACTION_MAP, so code branching on the string alone cannot tell this screen from
	 * that action.
	 */
	public final static String SCREEN_MAP = "Map";
	public final static String SCREEN_MAP_LANDMARK_LIST = "Map Landmark List";
	public final static String SCREEN_MAP_STORE_LIST = "Map Store List";
	public final static String SCREEN_MOVIE_DETAILS = "Movie Details";
	public final static String SCREEN_MOVIE_LIST = "Movie List";
	public final static String SCREEN_MY_CENTRE = "My Centre";
	public final static String SCREEN_NOTIFICATION_LIST = "Notification List";
	public final static String SCREEN_OFFICE_LIST = "Office List";
	public final static String SCREEN_PARKING = "Parking";
	public final static String SCREEN_PORMOTION_DETAILS = "Promotion Details";
	public final static String SCREEN_PRIVACY = "Privacy";
	public final static String SCREEN_PROMOTION_LIST = "Promotion List";
	public final static String SCREEN_SERVICES = "Services";
	public final static String SCREEN_SETTINGS = "Settings";
	public final static String SCREEN_SHUTTLE = "Shuttle";
	public final static String SCREEN_SOCIAL = "Social";
	public final static String SCREEN_SOCIAL_RIVER = "Social River";
	public final static String SCREEN_STORE_DETAILS = "Store Details";
	public final static String SCREEN_STORE_FILTER = "Store Filter";
	public final static String SCREEN_STORE_LIST = "Store List";
	public final static String SCREEN_THEATRE_LIST = "Theatre List";

	
	// ACTION
	public final static String ACTION_CALL = "Call";
	public final static String ACTION_COMPLETED = "Completed";
	public final static String ACTION_COPY = "Copy";
	public final static String ACTION_DETAILS = "Details";
	public final static String ACTION_DIABLE = "Disable";
	public final static String ACTION_ENABLE = "Enable";
	public final static String ACTION_FAVOURITE = "Favourite";
	public final static String ACTION_LOCATION = "Location";
	public final static String ACTION_MAP = "Map";
	public final static String ACTION_MENU = "Menu";
	public final static String ACTION_NOTIFIED = "Notified";
	public final static String ACTION_OPEN = "Open";
	public final static String ACTION_ROUTE = "Route";
	public final static String ACTION_SCHEDULED = "Scheduled";
	public final static String ACTION_SHARE = "Share";
	public final static String ACTION_UNFAVOURITE = "Unfavourite";
	public final static String ACTION_WEBSITE = "Website";

	
	// CATEGORY
	public final static String CATEGORY_APPLE_MAPS = "Apple Maps";
	/**
	 * Shares its value with SCREEN_ART_TOUR but is a separate constant, so editing one leaves the
	 * other unchanged.
	 */
	public final static String CATEGORY_ART_TOUR = "Art Tour";
	/**
	 * The value's wording differs from the constant's name, so search by value when tracing where
	 * this string appears.
	 */
	public final static String CATEGORY_BEACON = "iBeacon";
	public final static String CATEGORY_BEACON_ENGAGEMENT = "Engagement";
	/**
	 * The only category value containing a colon.
	 */
	public final static String CATEGORY_BEACON_SETTING_BLUETOOTH = "Settings: Bluetooth";	
	public final static String CATEGORY_CHAT = "Chat";
	public final static String CATEGORY_CHROME = "Chrome";
	public final static String CATEGORY_CONTACT = "Contact";
	public final static String CATEGORY_CONTEST = "Contest";
	/**
	 * Same value as ACTION_COPY.
	 */
	public final static String CATEGORY_COPY = "Copy";
	public final static String CATEGORY_DINING = "Dining";
	public final static String CATEGORY_ENTERTAINMENT = "Entertainment";
	public final static String CATEGORY_EVENT = "Event";
	public final static String CATEGORY_GOOGLE_MAPS = "Google Maps";
	public final static String CATEGORY_JOB = "Job";
	public final static String CATEGORY_MOVIE = "Movie";
	public final static String CATEGORY_PROMOTION = "Promotion";
	public final static String CATEGORY_SAFARI = "Safari";
	public final static String CATEGORY_SOCIAL_RIVER = "Social River";
	public final static String CATEGORY_STORE = "Store";
	public final static String CATEGORY_THEATRE = "Theatre";
	public final static String CATEGORY_WEBSITE = "Website";
	
	// SOCIAL
	public final static String SOCIAL_EMAIL = "Email";
	/**
	 * Social values match no value in the other three groups, so each one identifies its group on
	 * its own.
	 */
	public final static String SOCIAL_FACEBOOK = "Facebook";
	public final static String SOCIAL_MESSAGE = "Message";
	public final static String SOCIAL_TWITTER = "Twitter";


}
