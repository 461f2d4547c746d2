package com.ixvano.squareone;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.RemoteException;

import com.estimote.sdk.BeaconManager;
import com.ixvano.mallmanager.DataManager;
import com.ixvano.mallmanager.EngagementManager;
import com.ixvano.mallmanager.LocationManager;
import com.ixvano.movie.MovieParser;
import com.ixvano.squareone.fragments.Dine;
import com.ixvano.squareone.fragments.DummyHomeScreenFragment;
import com.ixvano.squareone.fragments.DummyNoticeFragment;
import com.ixvano.squareone.fragments.DummyPromoJobFragment;
import com.ixvano.squareone.fragments.DummySettingFragment;
import com.ixvano.squareone.fragments.DummySocialFragment;
import com.ixvano.squareone.fragments.FoodCentral;
import com.ixvano.squareone.fragments.HomeScreen;
import com.ixvano.squareone.fragments.MapFragment;
import com.ixvano.squareone.fragments.Notice;
import com.ixvano.squareone.fragments.SocialRiverWebView;
import com.ixvano.squareone.fragments.Stores;
import com.ixvano.squareone.imageDownloader.ImageDownloader;
import com.ixvano.squareone.slidingmenu.CustomAnimation;
import com.ixvano.squareone.slidingmenu.SlidingMenuFragment;
import com.ixvano.squareone.push.PushReceiver;
import com.urbanairship.UAirship;
import com.urbanairship.push.PushManager;
import com.urbanairship.richpush.RichPushInbox;
import com.urbanairship.richpush.RichPushManager;
import com.urbanairship.richpush.RichPushMessage;

import java.io.StringReader;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Vector;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/**
 * The application object. Screens and fragments register themselves here so that others can
 * reach them, and the shared DataManager and image downloader live here.
 */
public class AppDelegate extends Application {

	public DataManager mDataManager;
	public ImageDownloader imageDownloader;

	public MainActivity mMainActivity;
	public CustomAnimation mBaseActivity;
	public SlidingMenuFragment mSlidingMenuFragment;

	public HomeScreen mHomeScreen;
	public MapFragment mMapFragment;
	public Notice mNotice;
	public Stores mStores;
	public Dine mDine;
	public FoodCentral mFoodCentral;
	public SocialRiverWebView mSocialRiverWebView;
	public DummyHomeScreenFragment mDummyHomeScreenFragment;
	public DummySocialFragment mDummyJoinFragment;
	public DummyNoticeFragment mDummyNoticeFragment;
	public DummySettingFragment mDummySettingFragment;
	public DummyPromoJobFragment mDummyPromoJobFragment;
	public TutorialPager mTutorial;
	public PicturePager mPicturePager;
	public MoviesList mMoviesList;

	// the store selected for the maps
	public int mStoreID;

	// rich push inbox, for the unread counts
	public List<RichPushMessage> mMessages;

	// parsed movie feed; the first element is the last theatre downloaded
	public Vector<MovieParser> mMgrV;

	@Override
	public void onCreate() {
		super.onCreate();

		mDataManager = DataManager.getInstance();
		mDataManager.setContext(this);
		mDataManager.initGoogleAnalytics(Constants.GOOGLE_ANALYTICS_TRACKING_ID);

		imageDownloader = new ImageDownloader(this);

		// beacons: LocationManager follows the mall's regions, EngagementManager announces engagements
		EngagementManager.getInstance().setEstimoteNotification(getPackageName() + ".ESTIMOTE_NOTIFICATION");
		registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				EngagementManager.getInstance().sendLocalNotification(intent.getStringExtra("ENGAGEMENT_NAME"), intent.getStringExtra("ENGAGEMENT_TITLE"));
			}
		}, new IntentFilter(EngagementManager.ESTIMOTE_NOTIFICATION));
		LocationManager.getInstance().start(this);
		LocationManager.getInstance().getBeaconManager().connect(new BeaconManager.ServiceReadyCallback() {
			@Override
			public void onServiceReady() {
				try {
					LocationManager.getInstance().startMonitoringAllRegions();
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
		});

		// push: start the service, hand notification taps to PushReceiver, keep mMessages current
		UAirship.takeOff(this);
		PushManager.shared().setIntentReceiver(PushReceiver.class);
		final RichPushInbox inbox = RichPushManager.shared().getRichPushUser().getInbox();
		mMessages = inbox.getMessages();
		inbox.addListener(new RichPushInbox.Listener() {
			@Override
			public void onUpdateInbox() {
				mMessages = inbox.getMessages();
				if (mHomeScreen != null) mHomeScreen.setNotiNumber(inbox.getUnreadCount());
				if (mSlidingMenuFragment != null) mSlidingMenuFragment.refreshListAdapter();
			}
		});
	}

	public boolean isInternetOn() {
		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
		return activeNetworkInfo != null && activeNetworkInfo.isConnected();
	}

	/**
	 * showdate and enddate of the movie schedule query: today and the last of the six days
	 * MoviesList shows, as "M/D/YYYY" like the feed's day strings.
	 */
	public String[] calcDate() {
		SimpleDateFormat dayFormat = new SimpleDateFormat("M/d/yyyy", Locale.ENGLISH);
		Calendar day = Calendar.getInstance();
		String showDate = dayFormat.format(day.getTime());
		day.add(Calendar.DATE, 5);
		return new String[] { showDate, dayFormat.format(day.getTime()) };
	}

	/**
	 * Parses a downloaded movie feed into a new MovieParser, kept as the first element of mMgrV
	 * for MoviesList. A body that doesn't parse throws. With no body (the download failed) the
	 * listing is empty, which MoviesList reports as not downloaded.
	 */
	public void addMovieDatatoMovieParser(String xml) throws Exception {
		MovieParser parser = new MovieParser();
		if (xml == null) {
			parser.startDocument();
		} else {
			// MovieParser switches on local names, which only a namespace-aware parser reports.
			SAXParserFactory factory = SAXParserFactory.newInstance();
			factory.setNamespaceAware(true);
			XMLReader reader = factory.newSAXParser().getXMLReader();
			reader.setContentHandler(parser);
			reader.parse(new InputSource(new StringReader(xml)));
		}
		mMgrV = new Vector<MovieParser>();
		mMgrV.add(parser);
	}
}
