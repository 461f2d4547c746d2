/*
 * Keeps one shared instance that loads the mall data, social feed and notifications as JSON,
 * caches each in the default SharedPreferences and hands the pieces to manager singletons. Mall
 * data comes from the stored copy or, failing that, a bundled asset; parseMallData cuts it into
 * per-section strings and createManager feeds each to its manager's parseJSON. Downloads run
 * through HttpAsyncTask objects given this instance and a type code, which asyncComplete switches
 * on to save, rebuild and signal the caller's Handler or callback. setContext must run first, and
 * an init method must set the manager fields before createManager or checkVersion.
 */
package com.ixvano.mallmanager;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DataManager {
	/**
	 * Keys under which downloaded JSON is kept in the default SharedPreferences.
	 */
	public static final String MALL_DATA = "MallData";
	public static final String SOCIAL_FEED_DATA = "SocialFeedData";
	public static final String POI_DATA = "SocialFeedData";
	
	/**
	 * Download URLs and asset file names, filled in by the init and refresh methods and read later
	 * when a download fails or nothing is stored.
	 */
	public String MALL_DATA_URL = "";
	public String SOCIAL_FEED_URL = "";
	public String MALL_OFFLINE_MODE_TXT = "";
	public String SOCIAL_FEED_OFFLINE_MODE_TXT = "";
	public String NOTIFICATION_OFFLINE_MODE_TXT = "";
	
	/**
	 * Each mall section's JSON text as cut out by parseMallData; it starts as "{}", so
	 * createManager run before any parse feeds empty objects, while a section absent from parsed
	 * data becomes "".
	 */
	private String mJobJSON = "{}";
	private String mEventJSON = "{}";
	private String mContestJSON = "{}";
	private String mHourJSON = "{}";
	private String mFashionJSON = "{}";
	private String mFashionImageJSON = "{}";
	private String mPromotionJSON = "{}";
	private String mStoreJSON = "{}";
	private String mCategoryJSON = "{}";
	private String mPropertyJSON = "{}";
	private String mSocialLinkJSON = "{}";
	private String mLandMarkJSON = "{}";
	private String mKeywordJSON = "{}";
	private String mRepoJSON = "{}";
	private String miBeaconJSON = "{}";
	private String mEngagementJSON = "{}";
	private String mPOIJSON = "{}";
	
	/**
	 * Stay null until initManagers, initManagersLocally or refreshManagers fetch the singletons,
	 * so createManager and checkVersion need one of those first.
	 */
	public JobManager mJobManager = null;
	public EventManager mEventManager = null;
	public ContestManager mContestManager = null;
	public HourManager mHourManager = null;
	public FashionManager mFashionManager = null;
	public FashionImageManager mFashionImageManager = null;
	public PromotionManager mPromotionManager = null;
	public StoreManager mStoreManager = null;
	public CategoryManager mCategoryManager = null;
	public PropertyManager mPropertyManager = null;
	public SocialLinkManager mSocialLinkManager = null;
	public LandMarkManager mLandMarkManager = null;
	public KeywordManager mKeywordManager = null;
	public UpdateManager mUpdateManager = null;
	public RepoManager mRepoManager = null;
	public LocationManager mLocationManager = null;
	public EngagementManager mEngagementManager = null;
	public ImageManager mImageManager = null;
	public SocialFeedManager mSocialFeedManager = null;
	public POIManager mPOIManager = null;
	
	public GoogleAnalyticsConstants mGoogleAnalyticsConstants = null;
	public Tracker mGaTracker;
	public GoogleAnalytics mGaInstance;
	
	
	/**
	 * Created eagerly at class load, so getInstance normally returns this object without building
	 * a new one.
	 */
	private static DataManager dataManager = new DataManager();
	private static Util mUtil = new Util();
	
	/**
	 * Static so the static helpers saveData, getStoredData and saveAllNotifications can reach
	 * preferences without an instance.
	 */
	public static Context mContext;
	private Handler mMallDataHandler;
	private Handler mSocialFeedHandler; 
	private Handler mUpdateTimeHandler;
	private DataManagerCallback mDataCallback;
	
	/**
	 * Copied into arg1 of the messages sent to the mall and social feed handlers once a download
	 * result has been handled.
	 */
	public int mallDataDlError = 0;
	public int socialFeedDlErrors = 0;
	/**
	 * mDataUpdated is true after a download result was processed and false when initManagers
	 * served cached data only; the Loaded flags mark that managers hold data.
	 */
	public boolean mDataUpdated = false;
	public boolean mDataLoaded = false;
	public boolean mSocialDataUpdated = false;
	public boolean mSocialDataLoaded = false;
	public boolean mSocialDataDownloading = false;
	
	public static NotificationManager notiMgr = null;
	public static final String NOTIFICATION_PREF = "notificationJSON";

	
	/**
	 * Synchronized so concurrent first calls cannot build two instances.
	 */
	public static synchronized DataManager getInstance()
	{
		
		if(dataManager == null)
			dataManager = new DataManager();		
		
		return dataManager;
	
	}
	
	public void setContext(Context mom)
	{
		mContext = mom;
	}
	
	public Context getContext()
	{
		return mContext;
	}
	
	/**
	 * Needs setContext first, since the analytics instance is obtained from the static context.
	 */
	public void initGoogleAnalytics(String trackingId)
	{
		mGaInstance = GoogleAnalytics.getInstance(mContext);
		mGaTracker = mGaInstance.newTracker(trackingId);
		mGoogleAnalyticsConstants = GoogleAnalyticsConstants.getInstance();
		
	}
	
	public Util getUtil()
	{
		if(mUtil == null)
			mUtil = new Util();	
		
		return mUtil;
	}
	public void recordEventWithCategory(String category, String action, String label, int value)
	{

		// Until initGoogleAnalytics has run, the tracker is null and the event is dropped.
		if(mGaTracker != null){
			mGaTracker.send(new HitBuilders.EventBuilder()
		       .setCategory(category)
		       .setAction(action)
		       .setLabel(label)
		       .setValue(value)
		       .build());
		}

	}
	
	public void recordScreen(String screenName){
		if(mGaTracker != null){
			// The screen name is set on the tracker itself, so later hits sent through it also
			// carry this name until it is changed.
			mGaTracker.setScreenName(screenName);
			mGaTracker.send(new HitBuilders.AppViewBuilder().build());
		}
	}
	
	
	public void recordSocial(String category, String action, String label){
		
		if(mGaTracker != null)
			mGaTracker.send(new HitBuilders.EventBuilder().setCategory(category).setAction(action).setLabel(label).build());
		
	}
	
	public void initNotificationManager(String url, String mallOfflineModeTxtNotification){
		
		NOTIFICATION_OFFLINE_MODE_TXT = mallOfflineModeTxtNotification;
		
		notiMgr = NotificationManager.getInstance();
		
		String data = getStoredData(NOTIFICATION_PREF);
		
		// "{}" is what getStoredData returns when nothing is stored or preferences fail, so it
		// triggers the bundled asset.
		if(data.equalsIgnoreCase("{}")){
			try {
				data = convertStreamToString(mContext.getAssets().open(NOTIFICATION_OFFLINE_MODE_TXT));
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		}
		
		// If the asset cannot be read the exception is printed and data is still "{}", which is
		// what gets parsed.
		notiMgr.parseJSON(data);
		
	}
	
	/**
	 * Rebuilds {"notifications":[{id, created_at, message, is_read}, ...]} from the notification
	 * manager's arrays and stores it under NOTIFICATION_PREF.
	 */
	public static void saveAllNotifications(){
		
		JSONObject newJSON = new JSONObject();
		
		try{
			JSONArray notificationJSONArray = new JSONArray();
			
			// The four arrays are read as parallel, indexed up to the length of _id, so entry j of
			// each describes the same notification.
			for(int j=0;j<notiMgr._id.length;j++){
				
				JSONObject newNfJSON = new JSONObject();
				newNfJSON.put("id",notiMgr._id[j]);
				newNfJSON.put("created_at",notiMgr._created_at[j]);
				newNfJSON.put("message",notiMgr._message[j]);
				newNfJSON.put("is_read",notiMgr._is_read[j]);
				
				notificationJSONArray.put(newNfJSON);
			}
			
			newJSON.put("notifications",notificationJSONArray);
			
			
		} catch (Exception e) {
			
		}
		
		// The array is attached only after the loop, so if any put throws, "{}" is saved, which
		// initNotificationManager later treats as nothing stored and replaces with the asset.
		saveData(NOTIFICATION_PREF, newJSON.toString());
	}

	
	/**
	 * Shows the cached feed right away, then starts a fresh download whose result arrives at
	 * asyncComplete as type 1.
	 */
	public void initSocialLinkManagers(String url, String offlineUrl, Handler han){
		
		mSocialFeedHandler = han;
		
		SOCIAL_FEED_OFFLINE_MODE_TXT = offlineUrl;
		
		mSocialFeedManager = SocialFeedManager.getInstance();
		
		try {
			String socialFeedData = getStoredData(SOCIAL_FEED_DATA);
			
			if(socialFeedData.equals("{}")) {
				Message socialFeedMsg = new Message();
				socialFeedMsg.arg1 = socialFeedDlErrors;
			}
			
			// Only the stored copy is parsed here; the offline asset is read only when the later
			// download returns nothing.
			mSocialFeedManager.parseJSON(socialFeedData);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		SOCIAL_FEED_URL = url;
		initSocialLinkManager();
	}
	
	/**
	 * Same loading path as initManagers but with no handler, no callback, no download and no
	 * change to the loaded flags.
	 */
	public void initManagersLocally(String url, String offlineUrl)
	{
		MALL_DATA_URL = url;
		MALL_OFFLINE_MODE_TXT = offlineUrl;	
		
		mJobManager = JobManager.getInstance();
		mEventManager = EventManager.getInstance();
		mContestManager = ContestManager.getInstance();
		mHourManager = HourManager.getInstance();
		mFashionManager = FashionManager.getInstance();
		mFashionImageManager = FashionImageManager.getInstance();
		mPromotionManager = PromotionManager.getInstance();
		mStoreManager = StoreManager.getInstance();
		mCategoryManager = CategoryManager.getInstance();
		mPropertyManager = PropertyManager.getInstance();
		mSocialLinkManager = SocialLinkManager.getInstance();
		mLandMarkManager = LandMarkManager.getInstance();
		mKeywordManager = KeywordManager.getInstance();
		mRepoManager = RepoManager.getInstance();
		mLocationManager = LocationManager.getInstance();
		mEngagementManager = EngagementManager.getInstance();
		mPOIManager = POIManager.getInstance();
		
		try{
			String data = getStoredData(MALL_DATA);
		
			if(data.equals("{}")) 
				data = convertStreamToString(mContext.getAssets().open(MALL_OFFLINE_MODE_TXT));
			
			if(data==null && data.equals("{}"))
				return;
			else {
				parseMallData(data);
				createManager();
			}
				
		} catch (IOException ioError){
			ioError.printStackTrace();
			
		} catch (Exception dError){
			dError.printStackTrace();
		}

	}

	
	public void setDataLoadCallback(DataManagerCallback callback){
		mDataCallback = callback;
	}
	
	/**
	 * Fills the managers from stored data or the asset first, so screens have content at once,
	 * then either downloads fresh data or reports completion straight away.
	 */
	public void initManagers(String url, String offlineUrl, String username, String password, Handler han, boolean forceRefresh){
		
		mMallDataHandler = han;
		
		MALL_DATA_URL = url;
		MALL_OFFLINE_MODE_TXT = offlineUrl;
		
		mJobManager = JobManager.getInstance();
		mEventManager = EventManager.getInstance();
		mContestManager = ContestManager.getInstance();
		mHourManager = HourManager.getInstance();
		mFashionManager = FashionManager.getInstance();
		mFashionImageManager = FashionImageManager.getInstance();
		mPromotionManager = PromotionManager.getInstance();
		mStoreManager = StoreManager.getInstance();
		mCategoryManager = CategoryManager.getInstance();
		mPropertyManager = PropertyManager.getInstance();
		mSocialLinkManager = SocialLinkManager.getInstance();
		mLandMarkManager = LandMarkManager.getInstance();
		mKeywordManager = KeywordManager.getInstance();
		mRepoManager = RepoManager.getInstance();
		mLocationManager = LocationManager.getInstance();
		mEngagementManager = EngagementManager.getInstance();
		mPOIManager = POIManager.getInstance();
		
		try
		{
			
			
			String data = getStoredData(MALL_DATA);
			
			
			if(data.equals("{}")) {
				data = convertStreamToString(mContext.getAssets().open(MALL_OFFLINE_MODE_TXT));
				
				
			}
				
			
			if(data==null && data.equals("{}"))
				return;
			else { 
				
				parseMallData(data);
			
				createManager();
			
			}
		} 
		catch (IOException ioError)
		{
			ioError.printStackTrace();
		} catch (Exception dError) {
			dError.printStackTrace();
		}
		
		// With forceRefresh the handler and callback are signalled later, from asyncComplete case
		// 0, once the download finishes.
		if(forceRefresh) 
			initManager(0, username, password);
		else {		
			// arg1 of 0 is the same value a successful download reports, so the receiver handles
			// cached data like fresh data.
			Message mallDataMsg = new Message();
			mallDataMsg.arg1 = 0;

			if(mMallDataHandler != null)
				mMallDataHandler.sendMessage(mallDataMsg);
			if(mDataCallback != null)
				mDataCallback.dataLoaded(true);
			
			// Marks the data as loaded but not freshly downloaded.
			mDataUpdated = false;
			mDataLoaded = true;
		}
		
	}
	
	
	/**
	 * Starts a task built with this instance and type code 5 to fetch the given URL.
	 */
	public void initArtTour(Context mContext, String poiURL) {
		
		
		
		HttpAsyncTask task = new HttpAsyncTask(this,5);
		task.execute(poiURL);	
		
	}
	
	
	
	/**
	 * Downloads from the SOCIAL_FEED_URL stored by an earlier initSocialLinkManagers call and only
	 * swaps the handler and asset name.
	 */
	public void refreshSocialLinkManagers(String url, String offlineUrl, Handler han){
		
		mSocialFeedHandler = han;
		
		SOCIAL_FEED_OFFLINE_MODE_TXT = offlineUrl;
		
		mSocialFeedManager = SocialFeedManager.getInstance();
		
		initSocialLinkManager();
	}
	
	
	/**
	 * Clears the callback first so a refresh only signals through the new handler, never
	 * dataLoaded.
	 */
	public void refreshManagers(String url, String offlineUrl, String username, String password, Handler han){
		
		mDataCallback = null;
		
		mMallDataHandler = han;
		
		MALL_DATA_URL = url;
		MALL_OFFLINE_MODE_TXT = offlineUrl;
		
		mJobManager = JobManager.getInstance();
		mEventManager = EventManager.getInstance();
		mContestManager = ContestManager.getInstance();
		mHourManager = HourManager.getInstance();
		mFashionManager = FashionManager.getInstance();
		mFashionImageManager = FashionImageManager.getInstance();
		mPromotionManager = PromotionManager.getInstance();
		mStoreManager = StoreManager.getInstance();
		mCategoryManager = CategoryManager.getInstance();
		mPropertyManager = PropertyManager.getInstance();
		mSocialLinkManager = SocialLinkManager.getInstance();
		mLandMarkManager = LandMarkManager.getInstance();
		mKeywordManager = KeywordManager.getInstance();
		mRepoManager = RepoManager.getInstance();
		mLocationManager = LocationManager.getInstance();
		mEngagementManager = EngagementManager.getInstance();
		mPOIManager = POIManager.getInstance();
		
		initManager(0, username, password);
	}
	
	/**
	 * The result comes back as type 4; asyncComplete then always messages this handler, whether or
	 * not data arrived.
	 */
	public void getLastUpdateTime(String url, Handler han){
		
		mUpdateTimeHandler = han;
		
		mUpdateManager = UpdateManager.getInstance();
		
		HttpAsyncTask task = new HttpAsyncTask(this, 4);
		task.execute(url);
	}

	
	/**
	 * Compares version strings exactly, ignoring case: "1.2" against "1.2" gives true, but "1.2.0"
	 * against "1.2" gives false, and there is no newer or older ordering.
	 */
	public boolean checkVersion(PackageInfo pInfo) {

		String version = pInfo.versionName;
		
		String webVersion = (String) mPropertyManager.mProperties.get("version");
		
		if(webVersion.equalsIgnoreCase(version)) {
			return true;
		}
		else
		{
			return false;
		}
		
	}
	
	/**
	 * commit writes synchronously and returns only after the value is stored.
	 */
	private static void saveData(String pref, String data)
	{
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(mContext);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(pref, data);
		editor.commit();
	}
	
	/**
	 * The dlType given here is the type code later passed to asyncComplete; 0 selects the mall
	 * data branch.
	 */
	public void initManager(int dlType, String username, String password)
	{
		HttpAsyncTask task = new HttpAsyncTask(this, dlType, username, password);
		task.execute(MALL_DATA_URL);
	}
	
	public void initSocialLinkManager(){
		
		// Cleared again only in asyncComplete case 1, so it stays true while the feed download
		// runs.
		mSocialDataDownloading = true;
		
		HttpAsyncTask task = new HttpAsyncTask(this,1);
		task.execute(SOCIAL_FEED_URL);		
		
	}
	
	/**
	 * Returns "{}" both when the key is absent and when reading preferences throws, for example
	 * before setContext; callers test for that string.
	 */
	private static String getStoredData(String pref)
	{
		String data = "";
		
		try{
			SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(mContext);
			data = settings.getString(pref, "{}");
		}catch(Exception e){
			e.printStackTrace();
			data = "{}";
		}
		return data;
	}
	
	/**
	 * readLine drops line breaks, so a multi-line file comes back as one joined line; bytes are
	 * decoded with the platform default charset.
	 */
	public static String convertStreamToString(InputStream is) throws Exception{
	    BufferedReader reader = new BufferedReader(new InputStreamReader(is));
	    StringBuilder sb = new StringBuilder();
	    String line = null;
	    while ((line = reader.readLine()) != null) {
	      sb.append(line);
	    }
	    is.close();
	    return sb.toString();
	  }
	
	/**
	 * optString returns nested objects or arrays as their JSON text, so each field holds a section
	 * ready for its manager's parseJSON; if the whole string is not valid JSON, every field keeps
	 * its previous value.
	 */
	public void parseMallData(String JSONString)
	{

		try {
			JSONObject mallDataObj = new JSONObject(JSONString);

            mJobJSON = mallDataObj.optString("jobs", "");
            mEventJSON = mallDataObj.optString("events", "");
            mContestJSON = mallDataObj.optString("contests", "");
            mHourJSON = mallDataObj.optString("hours", "");
            mFashionJSON = mallDataObj.optString("fashions", "");
            mFashionImageJSON = mallDataObj.optString("fashion_images", "");
            mPromotionJSON = mallDataObj.optString("promotions", ""); 
            mStoreJSON = mallDataObj.optString("stores", "");
            mCategoryJSON = mallDataObj.optString("categories", "");
            mPropertyJSON = mallDataObj.optString("property", "");
            
            
            
            mSocialLinkJSON = mallDataObj.optString("social_links", "");
            mLandMarkJSON = mallDataObj.optString("landmarks", ""); 	
            mKeywordJSON = mallDataObj.optString("keywords", "");
            
            mRepoJSON = mallDataObj.optString("repos", "");
            miBeaconJSON = mallDataObj.optString("ibeacons", "");
            
            mEngagementJSON = mallDataObj.optString("engagements", "");
            
            mPOIJSON = mallDataObj.optString("pois", "");
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
    
	}
	
	/**
	 * Reparses every section from the strings last set by parseMallData, so calling it again
	 * rebuilds all managers from the same text.
	 */
	public void createManager()
	{
		
		mStoreManager.parseJSON(mStoreJSON);
		mCategoryManager.parseJSON(mCategoryJSON);
        mPromotionManager.parseJSON(mPromotionJSON);
        mPropertyManager.parseJSON(mPropertyJSON);
        mSocialLinkManager.parseJSON(mSocialLinkJSON);
        mLandMarkManager.parseJSON(mLandMarkJSON);
        mKeywordManager.parseJSON(mKeywordJSON);
        
		mJobManager.parseJSON(mJobJSON);
		
		mEventManager.parseJSON(mEventJSON);
		
		mContestManager.parseJSON(mContestJSON);
		
		mHourManager.parseJSON(mHourJSON);
		
		mFashionManager.parseJSON(mFashionJSON);
		
		mFashionImageManager.parseJSON(mFashionImageJSON);

		mRepoManager.parseJSON(mRepoJSON);
		
		mPOIManager.parseJSON(mPOIJSON);
		
        // The location manager is fed the ibeacons section.
        mLocationManager.parseJSON(miBeaconJSON);
        mEngagementManager.parseJSON(mEngagementJSON);
        // The engagement manager gets the context before loadSavedData runs.
        mEngagementManager.setContext(mContext);
        mEngagementManager.loadSavedData();
	}
	
	public void createSocialManager(String data)
	{
      mSocialFeedManager.parseJSON(data);
	}
	
	// type: 0 mall data, 1 social feed, 3 notifications, 4 last update time
	public void asyncComplete(String data, int type)
	{
		
	
		// Only used by the notification branch, to hold the stored JSON before it is merged with
		// the download.
		String local_data = "";
		switch(type)
		{
			case 0:
            
				// An empty or null download falls back to the stored copy, then to the asset, so
				// managers are rebuilt even offline.
				if(data != null && !data.equals("")) 
					mallDataDlError = 0;
				else{
					try{
						data = getStoredData(MALL_DATA);
						
						if(data.equals("{}")) 
							data = convertStreamToString(mContext.getAssets().open(MALL_OFFLINE_MODE_TXT));
						
					}catch(Exception e){
						e.printStackTrace();
					}
				}
				
				// Whatever data was chosen is saved, so an asset fallback becomes the stored copy
				// for the next start.
				saveData(MALL_DATA, data);

				parseMallData(data);
				
				createManager();
				
				// The handler gets arg1 equal to the error counter and the callback is told
				// loading succeeded, even when fallback data was used.
				Message mallDataMsg = new Message();
				mallDataMsg.arg1 = mallDataDlError;
				
				if(mMallDataHandler != null)
					mMallDataHandler.sendMessage(mallDataMsg);
				
				if(mDataCallback != null)
					mDataCallback.dataLoaded(true);
				
				mDataUpdated = true;
				mDataLoaded = true;

				break;

			case 1:
                
				// Same fallback as the mall branch: stored feed, then the offline asset, then save
				// and reparse.
				if(data != null && !data.equals("")){
					mallDataDlError = 0;
				}else{
					try{
						data = getStoredData(SOCIAL_FEED_DATA);
						
						if(data.equals("{}")) 
							data = convertStreamToString(mContext.getAssets().open(SOCIAL_FEED_OFFLINE_MODE_TXT));
					
					}catch(Exception e){
						e.printStackTrace();
					}
				}
				
				saveData(SOCIAL_FEED_DATA, data);
				
				createSocialManager(data);
				
				// Sorted after every parse so handlers see the feed in the manager's order.
				mSocialFeedManager.sortArrayList();
				
				Message socialFeedMsg = new Message();
				socialFeedMsg.arg1 = mallDataDlError;
				
				if(mSocialFeedHandler != null)
					mSocialFeedHandler.sendMessage(socialFeedMsg);
				
				mSocialDataUpdated = true;
				mSocialDataLoaded = true;
				// Lets callers tell that no feed download is in progress any more.
				mSocialDataDownloading = false;
				break;

			case 3:
				
				// The notification manager merges the stored list with the downloaded one and
				// returns the combined JSON, which replaces the stored copy.
				local_data = getStoredData(NOTIFICATION_PREF);
				
				String newData = notiMgr.parseJSON(local_data,data);
				
				System.out.println("=========local_data===========");
				System.out.println(local_data);
			
				saveData(NOTIFICATION_PREF, newData);
				
				
				break;
				
			case 4:
				
				// A failed or empty download leaves the update manager as it was, but the handler
				// is still messaged below so the waiting caller can continue.
				if(data != null && !data.equals("")){
					
					try{
						mUpdateManager.parseJSON(data);
					}catch(Exception e){
						e.printStackTrace();
					}
					
				}
				
				Message emptyMsg = new Message();
				
				if(mUpdateTimeHandler != null)
					mUpdateTimeHandler.sendMessage(emptyMsg);
				
				break;
				
		}
		
	}
	
	/**
	 * Creates the file when missing, then appends the text followed by a line break; each error is
	 * printed and the rest still runs.
	 */
	public static void appendLog(String text, String logPath)
	{       
	   File logFile = new File(logPath);
	   if (!logFile.exists())
	   {
	      try
	      {
	         logFile.createNewFile();
	      } 
	      catch (IOException e)
	      {
	         e.printStackTrace();
	      }
	   }
	   try
	   {
	      // true opens the file in append mode
	      BufferedWriter buf = new BufferedWriter(new FileWriter(logFile, true)); 
	      buf.append(text);
	      buf.newLine();
	      buf.close();
	   }
	   catch (IOException e)
	   {
	      e.printStackTrace();
	   }
	}
	
	/**
	 * Implemented by screens that want to know when mall data has been loaded; set through
	 * setDataLoadCallback and cleared by refreshManagers.
	 */
	public static interface DataManagerCallback {
		public void dataLoaded(boolean success);
	}
}
