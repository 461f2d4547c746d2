/*
 * Runs the mall app's main screen, where a hidden TabHost only tracks which section is chosen and
 * the chosen section's fragment is placed in a separate container beside a sliding menu. At
 * start-up onCreate builds every tab and shows home, then asks the server for its last update
 * time. That handler picks whether new data is needed and starts the mall data load, whose handler
 * in turn builds the extra menu items and fetches the social feed, the map and the home images.
 * Ids from a tapped notification become a pending section switch, done in onResume or when the
 * mall data arrives. setOnRefreshListener runs a full refresh through the same shared
 * mMallDataHandler, and onBackPressed steps back through pages, grid, web view and back stack
 * before a two-press exit.
 */
package com.ixvano.squareone;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TabHost;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.ixvano.mallmanager.AppVersionChecker;
import com.ixvano.squareone.fragments.Contest;
import com.ixvano.squareone.fragments.Dine;
import com.ixvano.squareone.fragments.Direction;
import com.ixvano.squareone.fragments.DummyHomeScreenFragment;
import com.ixvano.squareone.fragments.DummyNoticeFragment;
import com.ixvano.squareone.fragments.DummySettingFragment;
import com.ixvano.squareone.fragments.DummySocialFragment;
import com.ixvano.squareone.fragments.Employment;
import com.ixvano.squareone.fragments.FoodCentral;
import com.ixvano.squareone.fragments.GiftCard;
import com.ixvano.squareone.fragments.HoursFragment;
import com.ixvano.squareone.fragments.MapFragment;
import com.ixvano.squareone.fragments.MoviesFragment;
import com.ixvano.squareone.fragments.Parking;
import com.ixvano.squareone.fragments.Promos;
import com.ixvano.squareone.fragments.Stores;
import com.ixvano.squareone.fragments.WhatsNew;
import com.ixvano.squareone.imageDownloader.FbManager;
import com.ixvano.squareone.slidingmenu.CustomAnimation;
import com.slidingmenu.lib.SlidingMenu;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class MainActivity extends CustomAnimation implements TabHost.OnTabChangeListener {
	private ActionBar mActionBar;
	AppDelegate mSOAppDelegate;
	public TabHost mTabHost;
	@SuppressWarnings("unused")
	private Fragment mContent;
	/**
	 * TabInfo whose fragment is in the content container now; null before the first switch or
	 * after a switch to an unknown tag.
	 */
	public TabInfo mLastTab = null;
	/**
	 * Tag of the section shown, which onBackPressed branches on.
	 */
	public String mCurrentTab = "";
	/**
	 * Maps each tab tag, the section's string resource text, to its TabInfo; filled by
	 * initialiseTabHost and createTab and read by onTabChanged and changeFrgmentByTag, where an
	 * unknown tag yields null.
	 */
	private HashMap mapTabInfo = new HashMap();
	/**
	 * True for 2000 ms after a first Back press with an empty back stack; a second press in that
	 * time leaves.
	 */
	private boolean doubleBackToExitPressedOnce = false;
	/**
	 * A section switch waiting to happen: raised in onResume from the pending ids, then done and
	 * cleared there or by the mall data handler.
	 */
	public boolean setTab = false;
	public String setThisTabString;

	/**
	 * Ids from a tapped notification, where null or 0 means none was sent; written by onCreate and
	 * onNewIntent, read by onResume.
	 */
	public String pendingRichMessageId = null;
	public int pendingNormalPromoMessageId;
	public int pendingNormalStoreMessageId;
	public int pendingNormalEventMessageId;
	
	public int mNewlyDownloadedImageNum;
	
	ArrayList<HashMap<String, Object>> homeImageUrls;
	Handler mUpdateTimeHandler;
	Handler mMallDataHandler;
	Handler mSocialFeedHandler;
	/**
	 * One-element arrays act as counters that FbManager.startDownload can change in place, since
	 * it receives the array and not a copy of the int.
	 */
	public int[] mCounterForHomeImages = new int[1];
	public int[] mNumberOfHomeImages = new int[1];
	public int[] mCounterForMap = new int[1];
	public int[] mNumberOfMap = new int[1];

	
	private RefreshListener mOnRefreshListener;

	public MainActivity() {
		super(R.string.hello_world, new SlidingMenu.CanvasTransformer() {
			public void transformCanvas(Canvas canvas, float percentOpen) {
				// Scales the menu about its centre as it opens: 0.75 when closed, 1.0
				// when fully open, 0.875 halfway (0.5 * 0.25 + 0.75).
				float scale = (float) (percentOpen * 0.25 + 0.75);
				canvas.scale(scale, scale, canvas.getWidth() / 2,
						canvas.getHeight() / 2);
			}
		});
	}
	
	// getting the push notification selected off the notification bar
	@Override
	protected void onNewIntent(Intent intent) {
		// Android calls this before onResume when the running activity gets a new intent, so
		// onResume sees these ids. Every field is overwritten, so an intent without an extra
		// clears an older pending id.
		this.pendingRichMessageId = intent.getStringExtra("com.ixvano.squareone.MESSAGE_ID_RECEIVED");		
		this.pendingNormalPromoMessageId = intent.getIntExtra("com.ixvano.squareone.PROMO_ID_RECEIVED", 0);
		this.pendingNormalStoreMessageId = intent.getIntExtra("com.ixvano.squareone.STORE_ID_RECEIVED", 0);
		this.pendingNormalEventMessageId = intent.getIntExtra("com.ixvano.squareone.EVENT_ID_RECEIVED", 0);
	}		
	
	public void setDisplayHomeAsUp(){
		this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	}		

	@Override
	public void onCreate(Bundle savedInstanceState) {

		// The theme has to be set before super.onCreate and setContentView so the tab text style
		// reaches the views made afterwards.
		if(Util.isActionBarSplit(MainActivity.this)) {
			setTheme(R.style.BlueTabText);

		} else {
			setTheme(R.style.WhiteTabText);
		}
		super.onCreate(savedInstanceState);
		mActionBar = getSupportActionBar();
		mActionBar.hide();

		mActionBar.setDisplayHomeAsUpEnabled(true);
		mActionBar.setDisplayUseLogoEnabled(true);
		setContentView(R.layout.activity_main);
		// The application object is the AppDelegate; registering this activity there lets others
		// reach it, and onBackPressed reads mCurrentTab back through it.
		mSOAppDelegate = (AppDelegate) this.getApplicationContext();
		mSOAppDelegate.mMainActivity = this;

		initialiseTabHost(savedInstanceState);
	
	    
		// Only a fresh start reads the launch intent; a recreated instance keeps the defaults of
		// null and 0.
		if (savedInstanceState == null) {
			/*  from notifications
			 * store null (or 0 for int) if it wasnt sent
			 */


			this.pendingRichMessageId = getIntent().getStringExtra("com.ixvano.squareone.MESSAGE_ID_RECEIVED");
			this.pendingNormalPromoMessageId = getIntent().getIntExtra("com.ixvano.squareone.PROMO_ID_RECEIVED", 0);
			this.pendingNormalStoreMessageId = getIntent().getIntExtra("com.ixvano.squareone.STORE_ID_RECEIVED", 0);
			this.pendingNormalEventMessageId = getIntent().getIntExtra("com.ixvano.squareone.EVENT_ID_RECEIVED", 0);
			 
		}


		if (savedInstanceState != null) {
			mTabHost.setCurrentTabByTag(savedInstanceState.getString("tab"));
		}
		if (savedInstanceState != null) {
			mContent = getSupportFragmentManager().getFragment(savedInstanceState, "mContent");
		}
		
		// Home is shown whatever was restored. On this first call mLastTab is null, so the home
		// fragment is created and added, or attached if addTab found an existing one.
		onTabChanged(getString(R.string.fragment_home));		
		// Starts the update check, which leads on to the mall data load.
		downloadLastUpdatedTime();


	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Clears the items before the superclass builds the menu, so only what it adds remains.
		menu.clear();
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Linear search for label in the menu labels array. A missing label gives 0, the same as the
	 * first item: with labels {A, B, C}, "C" gives 2 and "D" gives 0.
	 */
	public int findMenuPosition(String label) {
		String[] mMenuLabel = this.getResources().getStringArray(R.array.sqOneMenuItems);
		int position = 0;
		for (int i = 0; i < mMenuLabel.length; i++) {
			if (mMenuLabel[i].equals(label)) {
				position = i;
				break;
			}
		}
		return position;
	}

	@Override
	public void onResume() {
		super.onResume(); 
		// Notice is chosen first, but a promotion, store or event id then overrides it, in that
		// order of priority: promotion 5 with event 9 opens the promotion section.
		if (this.pendingRichMessageId != null) {
			this.setTab = true;
			this.setThisTabString = getString(R.string.fragment_notice);
		}
		if (this.pendingNormalPromoMessageId != 0) {
			this.setTab = true;
			this.setThisTabString = getString(R.string.fragment_promotion);		
		} else if (this.pendingNormalStoreMessageId != 0) {
			this.setTab = true;
			this.setThisTabString = getString(R.string.fragment_store);
		} else if (this.pendingNormalEventMessageId != 0) {
			this.setTab = true;
			this.setThisTabString = getString(R.string.fragment_whats_new);
		}
		// setTab is cleared after switching, but it is raised again on any later resume while a
		// pending id is still set. A pushed promotion, store or event waits for the mall data: at a
		// cold start the section's own refresh and downloadMallData's load would share one handler.
		if (this.setTab == true && (mSOAppDelegate.mDataManager.mDataLoaded || this.setThisTabString.equals(getString(R.string.fragment_notice)))) {
			// Switches through changeFrgmentByTag, not the tab host, so the TabHost's own current
			// tab stays as it was.
			this.changeFrgmentByTag(this.setThisTabString);
			this.getSlidingMenu().showContent();
			this.setTab = false;
		}
	}
	
	/**
	 * Adds a section after start-up in the same way as initialiseTabHost, but with null fragment
	 * arguments. A tag already in mapTabInfo has its map entry replaced.
	 */
	public void createTab(String tabNameString, Class<?> cls) {
        TabHost.TabSpec spec;
        TabInfo tabInfo = null;
        
        spec = mTabHost.newTabSpec(tabNameString).setIndicator(createTabLayout());
        tabInfo = new TabInfo(tabNameString, cls, null);
        MainActivity.addTab(this, this.mTabHost, spec, tabInfo);
        mapTabInfo.put(tabInfo.tag, tabInfo);
	}
	
	public View createTabLayout() {
		// The tab widget is passed only for layout parameters; attachToRoot is false because
		// TabHost attaches the indicator itself.
		return LayoutInflater.from(this).inflate(R.layout.tab_layout_empty, mTabHost.getTabWidget(), false);
	}
	

	private void initialiseTabHost(Bundle savedInstanceState) {
		mTabHost = (TabHost) findViewById(android.R.id.tabhost);
		// setup() is needed before adding tabs to a TabHost that was found by id.
		mTabHost.setup();

		TabHost.TabSpec spec;
		TabInfo tabInfo = null;

		// Home
		spec = mTabHost.newTabSpec(getString(R.string.fragment_home)).setIndicator(createTabLayout());
		// Each TabInfo gets savedInstanceState as its fragment arguments, null on a fresh start.
		// The tag is the section string, the same key used by mapTabInfo, onResume and
		// onBackPressed.
		tabInfo = new TabInfo(getString(R.string.fragment_home), DummyHomeScreenFragment.class, savedInstanceState);
		MainActivity.addTab(this, this.mTabHost, spec, tabInfo);
		mapTabInfo.put(tabInfo.tag, tabInfo);

		// Store Directory
		spec = mTabHost.newTabSpec(getString(R.string.fragment_store)).setIndicator(createTabLayout());
		tabInfo = new TabInfo(getString(R.string.fragment_store), Stores.class, savedInstanceState);
		MainActivity.addTab(this, this.mTabHost, spec, tabInfo);
		mapTabInfo.put(tabInfo.tag, tabInfo);

		// Dining Directory
		spec = mTabHost.newTabSpec(getString(R.string.fragment_dining)).setIndicator(createTabLayout());
		tabInfo = new TabInfo(getString(R.string.fragment_dining), Dine.class, savedInstanceState);
		MainActivity.addTab(this, this.mTabHost, spec, tabInfo);
		mapTabInfo.put(tabInfo.tag, tabInfo);

		// Food Central
		spec = mTabHost.newTabSpec(getString(R.string.fragment_food_central)).setIndicator(createTabLayout());
		tabInfo = new TabInfo(getString(R.string.fragment_food_central), FoodCentral.class, savedInstanceState);
		MainActivity.addTab(this, this.mTabHost, spec, tabInfo);
		mapTabInfo.put(tabInfo.tag, tabInfo);

		// Promotion
		spec = mTabHost.newTabSpec(getString(R.string.fragment_promotion)).setIndicator(createTabLayout());
		tabInfo = new TabInfo(getString(R.string.fragment_promotion), Promos.class, savedInstanceState);
		MainActivity.addTab(this, this.mTabHost, spec, tabInfo);
		mapTabInfo.put(tabInfo.tag, tabInfo);

		// What New
		spec = mTabHost.newTabSpec(getString(R.string.fragment_whats_new)).setIndicator(createTabLayout());
		tabInfo = new TabInfo(getString(R.string.fragment_whats_new), WhatsNew.class, savedInstanceState);
		MainActivity.addTab(this, this.mTabHost, spec, tabInfo);
		mapTabInfo.put(tabInfo.tag, tabInfo);

		// Map
		spec = mTabHost.newTabSpec(getString(R.string.fragment_map)).setIndicator(createTabLayout());
		tabInfo = new TabInfo(getString(R.string.fragment_map), MapFragment.class, savedInstanceState);
		MainActivity.addTab(this, this.mTabHost, spec, tabInfo);
		mapTabInfo.put(tabInfo.tag, tabInfo);

		// Hours of Operation
		spec = mTabHost.newTabSpec(getString(R.string.fragment_hour)).setIndicator(createTabLayout());
		tabInfo = new TabInfo(getString(R.string.fragment_hour), HoursFragment.class, savedInstanceState);
		MainActivity.addTab(this, this.mTabHost, spec, tabInfo);
		mapTabInfo.put(tabInfo.tag, tabInfo);

		// Parking
		spec = mTabHost.newTabSpec(getString(R.string.fragment_parking)).setIndicator(createTabLayout());
		tabInfo = new TabInfo(getString(R.string.fragment_parking), Parking.class, savedInstanceState);
		MainActivity.addTab(this, this.mTabHost, spec, tabInfo);
		mapTabInfo.put(tabInfo.tag, tabInfo);

		// Gift Card
		spec = mTabHost.newTabSpec(getString(R.string.fragment_gift_card)).setIndicator(createTabLayout());
		tabInfo = new TabInfo(getString(R.string.fragment_gift_card), GiftCard.class, savedInstanceState);
		MainActivity.addTab(this, this.mTabHost, spec, tabInfo);
		mapTabInfo.put(tabInfo.tag, tabInfo);

		// Social Media
		spec = mTabHost.newTabSpec(getString(R.string.fragment_social)).setIndicator(createTabLayout());
		tabInfo = new TabInfo(getString(R.string.fragment_social), DummySocialFragment.class, savedInstanceState);
		MainActivity.addTab(this, this.mTabHost, spec, tabInfo);
		mapTabInfo.put(tabInfo.tag, tabInfo);

		// Employment
		spec = mTabHost.newTabSpec(getString(R.string.fragment_employment)).setIndicator(createTabLayout());
		tabInfo = new TabInfo(getString(R.string.fragment_employment), Employment.class, savedInstanceState);
		MainActivity.addTab(this, this.mTabHost, spec, tabInfo);
		mapTabInfo.put(tabInfo.tag, tabInfo);
		
		// Movie
		spec = mTabHost.newTabSpec(getString(R.string.fragment_movie)).setIndicator(createTabLayout());
		tabInfo = new TabInfo(getString(R.string.fragment_movie), MoviesFragment.class, savedInstanceState);
		MainActivity.addTab(this, this.mTabHost, spec, tabInfo);
		mapTabInfo.put(tabInfo.tag, tabInfo);

		// Notice Board Directory
		spec = mTabHost.newTabSpec(getString(R.string.fragment_notice)).setIndicator(createTabLayout());
		tabInfo = new TabInfo(getString(R.string.fragment_notice), DummyNoticeFragment.class, savedInstanceState);
		MainActivity.addTab(this, this.mTabHost, spec, tabInfo);
		mapTabInfo.put(tabInfo.tag, tabInfo);

		// Direction
		spec = mTabHost.newTabSpec(getString(R.string.fragment_direction)).setIndicator(createTabLayout());
		tabInfo = new TabInfo(getString(R.string.fragment_direction), Direction.class, savedInstanceState);
		MainActivity.addTab(this, this.mTabHost, spec, tabInfo);
		mapTabInfo.put(tabInfo.tag, tabInfo);
		
		// Contest
		spec = mTabHost.newTabSpec(getString(R.string.fragment_contest)).setIndicator(createTabLayout());
		tabInfo = new TabInfo(getString(R.string.fragment_contest), Contest.class, savedInstanceState);
		MainActivity.addTab(this, this.mTabHost, spec, tabInfo);
		mapTabInfo.put(tabInfo.tag, tabInfo);

		spec = mTabHost.newTabSpec(getString(R.string.fragment_setting)).setIndicator(createTabLayout());
		tabInfo = new TabInfo(getString(R.string.fragment_setting), DummySettingFragment.class, savedInstanceState);
		MainActivity.addTab(this, this.mTabHost, spec, tabInfo);
		mapTabInfo.put(tabInfo.tag, tabInfo);
	
		// Set only after all tabs are added, so building the tabs does not call onTabChanged.
		mTabHost.setOnTabChangedListener(this);
		
	}

	public static void addTab(MainActivity activity, TabHost tabHost,
			TabHost.TabSpec tabSpec, TabInfo tabInfo) {
		// Every tab gets an empty view from TabFactory; the section itself is a fragment placed in
		// R.id.realtabcontent.
		tabSpec.setContent(activity.new TabFactory(activity));
		String tag = tabSpec.getTag();
		// A fragment with this tag can already exist when the fragment manager has recreated it.
		// It is detached at once and kept in TabInfo, so onTabChanged attaches it instead of
		// making another.
		tabInfo.fragment = activity.getSupportFragmentManager().findFragmentByTag(tag);
		if (tabInfo.fragment != null && !tabInfo.fragment.isDetached()) {
			FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
			ft.detach(tabInfo.fragment);
			ft.commit();
			// Runs the detach now, before the tab is added.
			activity.getSupportFragmentManager().executePendingTransactions();
		}
		tabHost.addTab(tabSpec);
	}

	public void changeFrgmentByTag(String tag) {
		// Unlike onTabChanged, this always creates a new fragment, even when the tab already has
		// one, and replaces whatever is in the container. The transaction goes on the back stack,
		// so the next Back press pops it instead of reaching the exit check.
		TabInfo newTab = (TabInfo) this.mapTabInfo.get(tag);
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		if (mLastTab != null) {
			if (mLastTab.fragment != null) {
			}
		}
		// An unknown tag leaves the container as it is but still sets mLastTab to null and
		// mCurrentTab to tag.
		if (newTab != null) {
			newTab.fragment = Fragment.instantiate(this, newTab.clss.getName(), newTab.args);
			ft.replace(R.id.realtabcontent, newTab.fragment, newTab.tag);
			ft.addToBackStack(null);
		}
		mLastTab = newTab;
		mCurrentTab = tag;
		ft.commitAllowingStateLoss(); // First use commitAllowingStateLoss(); instead of commit();
		// Runs the transaction before returning, so callers find the new fragment in place.
		getSupportFragmentManager().executePendingTransactions();
	}
	

	@Override
	public void onTabChanged(String tag) {
		System.out.println("onTabChanged " + tag);
		// Choosing the section already shown does nothing. Otherwise the old fragment is detached,
		// keeping its instance for reuse, and the top back stack entry, such as one left by
		// changeFrgmentByTag, is popped.
		TabInfo newTab = (TabInfo) this.mapTabInfo.get(tag);
		if (mLastTab != newTab) {
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			if (mLastTab != null) {
				if (mLastTab.fragment != null) {
					ft.detach(mLastTab.fragment);
					getSupportFragmentManager().popBackStack();
				}
			}
			if (newTab != null) {
				// The first visit creates and adds the fragment; later visits attach the kept
				// instance again, so it is not rebuilt.
				if (newTab.fragment == null) {
					newTab.fragment = Fragment.instantiate(this, newTab.clss.getName(), newTab.args);
					ft.add(R.id.realtabcontent, newTab.fragment, newTab.tag);
				} else {
					ft.attach(newTab.fragment);
				}
			}

			mLastTab = newTab;
			mCurrentTab = tag;
			ft.commit();
			// Runs the pop and the transaction now, before the next switch can be asked for.
			getSupportFragmentManager().executePendingTransactions();
		}
	}

	class TabFactory implements TabHost.TabContentFactory {

		private final Context mContext;

		public TabFactory(Context context) {
			mContext = context;
		}

		/**
		 * TabHost needs a content view for each tab; a zero-size empty view serves, as the
		 * sections are shown in their own container.
		 */
		public View createTabContent(String tag) {
			View v = new View(mContext);
			v.setMinimumWidth(0);
			v.setMinimumHeight(0);
			return v;
		}

	}

	/**
	 * Per-tab record of tag, fragment class, arguments and the fragment instance last created or
	 * found for it, null until then. Its private fields are read directly by MainActivity, which
	 * Java allows for an inner class.
	 */
	public class TabInfo {
		private String tag;
		private Class clss;
		private Bundle args;
		private Fragment fragment;
		TabInfo(String tag, Class clazz, Bundle args) {
			this.tag = tag;
			this.clss = clazz;
			this.args = args;
		}

	}

	@Override
	public void onSaveInstanceState(Bundle outState) { 
	}
	
	/**
	 * Let callers holding this activity open the primary or the secondary sliding menu.
	 */
	public void pressMenu() {
		showMenu();
	}
	
	public void pressSecondaryMenu() {
		showSecondaryMenu();
	}
	

	public void downloadLastUpdatedTime() {
		
		// Runs only while the data manager has no store manager, so otherwise both the update
		// check and the mall data load it starts are skipped.
		if(mSOAppDelegate.mDataManager.mStoreManager == null){
			
			// Built on the main thread, so handleMessage runs there and may show dialogs and
			// switch fragments.
			mUpdateTimeHandler = new Handler(){
				@Override
				public void handleMessage(Message msg) {
					try {
						if(!mSOAppDelegate.isInternetOn()) {
							// We will be in offline mode
							downloadMallData(true);

						} else {

							// Online, the app version check runs before the data load.
							AppVersionChecker aVC = new AppVersionChecker(MainActivity.this,
									"market://details?id=com.ixvano.squareone",
									mSOAppDelegate.mDataManager.mUpdateManager.app_version, mSOAppDelegate.mDataManager.mUpdateManager.update_info);
							aVC.checkVersion();

							// New data is needed unless a time was saved and is not older than the
							// server's: saved 0 gives true, saved 1000 against server 1500 gives
							// true, saved 1500 against 1500 gives false.
							if(Util.loadFromSharedPrefernces(MainActivity.this, "last_updated_time", 0L) != 0
									&& Util.loadFromSharedPrefernces(MainActivity.this, "last_updated_time", 0L) >= mSOAppDelegate.mDataManager.mUpdateManager.updateLong) {
								downloadMallData(false);

							} else {
								downloadMallData(true);
							}
						}
					} catch (Exception e) {
						// An exception thrown before downloadMallData is only printed, so no load
						// starts.
						e.printStackTrace();
					}
				}
			};

			mSOAppDelegate.mDataManager.getLastUpdateTime("https://www.mall.example/api/v2/mall/update_time.json",
					mUpdateTimeHandler);
		}
	}
	
	public void downloadMallData(final boolean downloadNewData) {
		
		
		// Replaces the shared mMallDataHandler. The worker thread reads that field when it runs,
		// so this handler must be in place before start(), and a setOnRefreshListener call in
		// between would receive this load's result.
		mMallDataHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				try {
					// Asked for on every result, online or offline; with false the feed is fetched
					// only if not loaded yet.
					downloadSocialFeed(false);
					// a pushed item that waited for this load is opened now
					if (setTab) {
						changeFrgmentByTag(setThisTabString);
						getSlidingMenu().showContent();
						setTab = false;
					}
					if (msg.arg1 != 0) { // no internet connection
					
						// Retry starts the same load again with the same downloadNewData; Cancel
						// still builds the extra menu items from what is loaded.
						AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
						builder.setTitle("Offline Mode Enabled");
						builder.setMessage("For the latest mall, promotion and store information, please ensure you have an internet connection.");
						builder.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								downloadMallData(downloadNewData); // we retry the download
							}
						});
						builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								mSOAppDelegate.mSlidingMenuFragment.createAdditionalTabMenu();
							}
						});
						AlertDialog alert = builder.create();
						alert.show();
						
						
						
					} else { // successful download - mall data is ready
							
							// The server time is saved only after a successful load, and
							// downloadLastUpdatedTime compares against it at the next start.
							Util.saveToSharedPrefernces(MainActivity.this, "last_updated_time", mSOAppDelegate.mDataManager.mUpdateManager.updateLong);		
							mSOAppDelegate.mSlidingMenuFragment.createAdditionalTabMenu();
							// Both follow the mall data because they read their URLs from the repo
							// manager that this load fills.
							prepMapDownload(downloadNewData);
							downloadHomeBackgroundImages(downloadNewData);
						
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		
		// initManagers runs on a new thread, and its result comes back through mMallDataHandler.
		createGetLastUpdateTimeThread(downloadNewData).start();
		
		
		
	}
	
	public void prepMapDownload (boolean downloadNewData){
		try {
			// The map URL in the loaded data is compared with the one saved after the last good
			// download; a change, or nothing saved, starts a download to Constants.PATH_MAP.
			String artTourMapUrl = mSOAppDelegate.mDataManager.mRepoManager.getValueFromFirstHashMap("android_map", "photo_url");
			Log.e("test", "artTourMapUrl : " + artTourMapUrl);
			String savedArtTourMapUrl = Util.loadFromSharedPrefernces(this, "android_map_image_url", "");
			Log.e("test", "savedArtTourMapUrl : " + savedArtTourMapUrl);
			// The URL is saved once its download has succeeded, so a failed one is tried again
			// at the next start.
			if(savedArtTourMapUrl.equals("") || !savedArtTourMapUrl.equals(artTourMapUrl)) { // to download the art tour map if there is a new url
				Log.e("test", "STARTING MAP DOWNLOAD");
				String fullArtTourMapURL = "https://www.mall.example" + artTourMapUrl;
								
				// Fresh counters, so this download is counted apart from the home images.
				int[] counterForMap = new int[1]; 
				int[] numberOfMap = new int[1]; 
				
				FbManager.startDownload(counterForMap, numberOfMap, fullArtTourMapURL, Constants.PATH_MAP, null, MainActivity.this, new Handler() {
					@Override
					public void handleMessage(Message msg) { 
						try {
							Log.e("test", "ART TOUR MAP DOWNLOAD COMPLETED");
							// Only what == 0 counts as success; any other value leaves the saved
							// URL unchanged.
							if (msg.what != 0)
								return;
							Util.saveToSharedPrefernces(MainActivity.this, "android_map_image_url", artTourMapUrl);
							// Drops Picasso's cached copy of the map file so the next load reads
							// the new file.
							Picasso.with(MainActivity.this).invalidate(new File(Constants.PATH_MAP));
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
			
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void downloadSocialFeed(boolean forceDownloadFromRefresh){
		try {
			// social data already loaded, no need to download it again
			if(forceDownloadFromRefresh == false && mSOAppDelegate.mDataManager.mSocialDataLoaded == true) {
				// if homescreen fragment is running, set its social viewpager adapter
				if(mSOAppDelegate.mHomeScreen!=null && mSOAppDelegate.mHomeScreen.mIsRunning) {
					mSOAppDelegate.mHomeScreen.createSocialList();
				
				}
			} else { // go to server for data
				// When forced or not loaded yet, the feed comes from the server. The handler
				// rebuilds the home list if it is showing and then notifies the refresh listener,
				// which makes this the step that ends a refresh started by setOnRefreshListener.
				mSocialFeedHandler = new Handler() {
					@Override
					public void handleMessage(Message msg) {
						try {
							if (msg.arg1 != 0) { // offline - unable to download social feed

							}
							if(mSOAppDelegate.mHomeScreen!=null && mSOAppDelegate.mHomeScreen.mIsRunning) {
								mSOAppDelegate.mHomeScreen.createSocialList();
							}
							// Called after offline and online results alike, and also after a
							// start-up load once a listener has been set.
							if (mOnRefreshListener != null) {
								mOnRefreshListener.onRefresh();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				};

				mSOAppDelegate.mDataManager.initSocialLinkManagers("https://www.mall.example/api/v2/mall/social.json", "SquareOneOfflineModeSocial.txt", mSocialFeedHandler);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private Thread createGetLastUpdateTimeThread(final boolean downloadNewData) {
		Thread t = new Thread("createBlurBackground") {
			@Override
			public void run() {
				if(mMallDataHandler != null) {
					mSOAppDelegate.mDataManager.initManagers("https://www.mall.example/api/v2/mall/all.json",
							"SquareOneOfflineMode.txt", "YOUR_API_USER", "YOUR_API_PASSWORD",
							mMallDataHandler, downloadNewData);
				}
			}
		}; 
		return t;
	}
	
	public void downloadHomeBackgroundImages(boolean downloadNewData) {

		// The list is copied and saved under "android_home" even when no download follows, then
		// read back below.
		ArrayList<HashMap<String, Object>> imagesHM = new ArrayList<HashMap<String, Object>>(mSOAppDelegate.mDataManager.mRepoManager.getHomepageImagesHM("android_home"));
		Util.saveGson(MainActivity.this, "android_home", imagesHM);
		
		if(mSOAppDelegate.mDataManager!=null && mSOAppDelegate.mDataManager.mRepoManager!=null && downloadNewData) {

			homeImageUrls = Util.loadGson(MainActivity.this, "android_home");

			if(homeImageUrls != null && homeImageUrls.size() != 0) {
							
				// Both shared counters are reset before a new batch, and every download in this
				// loop gets the same two arrays.
				mCounterForHomeImages[0] = 0;
				mNumberOfHomeImages[0] = 0;
									
				for(int i = 0; i < homeImageUrls.size(); i++) {
					HashMap<String, Object> homeImageHM = homeImageUrls.get(i);

					String picUrl = "https://www.mall.example" + (String)homeImageHM.get("photo_url");

					String updateTime = (String)homeImageHM.get("updated_at");
					long newUpdateTime = mSOAppDelegate.mDataManager.getUtil().convertStringToLong(updateTime);
					// Each list position i keeps its own update time: stored 0, or older than
					// updated_at such as 1000 against 1500, downloads; 1500 against 1500 skips.
					// The key follows the position, not the image id.
					if(Util.loadFromSharedPrefernces(MainActivity.this, "last_updated_time_home" + i, 0L) == 0
							|| Util.loadFromSharedPrefernces(MainActivity.this, "last_updated_time_home" + i, 0L) < newUpdateTime) {
						// Stored before the download starts, so this image is fetched again only
						// when its updated_at grows.
						Util.saveToSharedPrefernces(MainActivity.this, "last_updated_time_home" + i, newUpdateTime);
														
						// The id arrives as a Double, so 12.0 becomes 12 and the file is
						// PATH_SQONE followed by 12.jpg.
						int picID = ((Double)homeImageHM.get("id")).intValue();
						String fileSavePath = Constants.PATH_SQONE + picID + ".jpg";
												
						FbManager.startDownload(mCounterForHomeImages, mNumberOfHomeImages, picUrl, fileSavePath, null, this, new Handler() {
							@Override
							public void handleMessage(Message msg) { 
								try {
									// Each completed message restarts the slideshow if the home
									// screen is running.
									Log.e("test", "home image download completed - now running slideshow");
									if(mSOAppDelegate.mHomeScreen!=null && mSOAppDelegate.mHomeScreen.mIsRunning) {
										mSOAppDelegate.mHomeScreen.mPhotoSlideManager.startSlideShow();
									}

								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						});
					}
				}
			}
		}
	}
	
	/**
	 * Stores the listener and starts a full refresh at once, so calling this is what triggers a
	 * refresh. It replaces mMallDataHandler and calls refreshManagers directly, without the worker
	 * thread downloadMallData uses.
	 */
	public void setOnRefreshListener(final RefreshListener refreshManagerCallback) {
		mOnRefreshListener = refreshManagerCallback;
		
		mMallDataHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				try {
					if(msg.arg1 != 0) { // failed to refresh - no network connection

						AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
						builder.setTitle("Offline Mode Enabled");
						builder.setMessage("For the latest mall, promotion and store information, please ensure you have an internet connection.");
						// Retry registers the same listener again, which starts another refresh;
						// Cancel calls onRefresh so the listener still hears back.
						builder.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								setOnRefreshListener(refreshManagerCallback);
							}
						});
						builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								mOnRefreshListener.onRefresh();
							}
						});
						AlertDialog alert = builder.create();
						alert.show();
						
					} else { // successfully refreshed
						// Success forces all three follow-up downloads; onRefresh comes later,
						// from the social feed's handler.
						prepMapDownload(true);
						downloadSocialFeed(true);
						downloadHomeBackgroundImages(true);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		
		mSOAppDelegate.mDataManager.refreshManagers("https://www.mall.example/api/v2/mall/all.json",
				"SquareOneOfflineMode.txt", "YOUR_API_USER", "YOUR_API_PASSWORD", mMallDataHandler);
				
	}

	
	/**
	 * Called when the social feed's handler finishes, or on Cancel in the offline refresh dialog.
	 */
	public interface RefreshListener {
		void onRefresh();
	}
	
	@Override
    public void onBackPressed() {
        // Back works from the inside out: the section's own pages, grid or web view first, then
        // the back stack, then a two-press exit. On home at a later page, Back goes to page 0;
        // next it shrinks an expanded grid; then, with an empty back stack, it shows the toast,
        // and a press within 2000 ms exits.
        if (mSOAppDelegate.mMainActivity.mCurrentTab.equals(getString(R.string.fragment_home))) {
            if (mSOAppDelegate.mDummyHomeScreenFragment.mFragments.size() > 1) { // DummyHomeScreenFragment is more than one page
                if (mSOAppDelegate.mDummyHomeScreenFragment.mViewPager.getCurrentItem() != 0) { // not at first page
                    mSOAppDelegate.mDummyHomeScreenFragment.mViewPager.setCurrentItem(0);
                    return;
                }
            } 
            // shrink the home grid if it is expanded on the first page
            if (mSOAppDelegate.mDummyHomeScreenFragment.mViewPager.getCurrentItem() == 0 && !mSOAppDelegate.mHomeScreen.shrinked) {
                if (!mSOAppDelegate.mHomeScreen.shrinked) {
                    mSOAppDelegate.mHomeScreen.shrinkExpandGrid();
                    return;
                }
            }
        } else if (mSOAppDelegate.mMainActivity.mCurrentTab.equals(getString(R.string.fragment_social))) {
        	 if (mSOAppDelegate.mDummyJoinFragment.mFragments.size() > 1) { 
                 if (mSOAppDelegate.mDummyJoinFragment.mViewPager.getCurrentItem() != 0) {
                     mSOAppDelegate.mDummyJoinFragment.mViewPager.setCurrentItem(0);
                     return;
                 }
             }
        		
        } else if (mSOAppDelegate.mMainActivity.mCurrentTab.equals(getString(R.string.fragment_setting))) {
        		if (mSOAppDelegate.mDummySettingFragment.mFragments.size() > 1) { 
                if (mSOAppDelegate.mDummySettingFragment.mViewPager.getCurrentItem() != 0) {
                    mSOAppDelegate.mDummySettingFragment.mViewPager.setCurrentItem(0);
                    return;
                }
            }
        } else if (mSOAppDelegate.mMainActivity.mCurrentTab.equals(getString(R.string.fragment_notice))) {
        		if (mSOAppDelegate.mDummyNoticeFragment.mFragments.size() > 1) { 
                if (mSOAppDelegate.mDummyNoticeFragment.mViewPager.getCurrentItem() != 0) {
                    mSOAppDelegate.mDummyNoticeFragment.mViewPager.setCurrentItem(0);
                    return;
                }
            }
        } else {
        		// Every other section: a web view with history goes back one page first.
        		if (mSOAppDelegate.mSocialRiverWebView != null && mSOAppDelegate.mSocialRiverWebView.webView.canGoBack()) {
            	mSOAppDelegate.mSocialRiverWebView.webView.goBack();
            	return;
            }	
        }
        
        // A non-empty back stack, such as one left by changeFrgmentByTag, goes straight to super,
        // which pops it.
        if (!doubleBackToExitPressedOnce && getSupportFragmentManager().getBackStackEntryCount() == 0) {
            this.doubleBackToExitPressedOnce = true;
            Toast.makeText(this, "Please press BACK again to exit", Toast.LENGTH_SHORT).show();
    
            // Clears the flag after 2000 ms on the main thread, so only a second press within that
            // time exits.
            new Handler().postDelayed(new Runnable() { 
                @Override
                public void run() {
                    doubleBackToExitPressedOnce = false;
                }
            }, 2000);
        } else {
            super.onBackPressed();
        }
    }
}
