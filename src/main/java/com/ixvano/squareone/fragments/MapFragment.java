/*
 * Shows a zoomable mall map image with store, "where am I" and landmark pins drawn over it, and a
 * searchable, alphabetically indexed store list that drops pins on the map. Pins live in two
 * parallel collections: mPins, which is handed to a PhotoViewAttacher, and the child views of
 * pinContainer. The attacher is rebuilt and its four listeners re-set after each batch of pin
 * additions. The list reads the shared mStores, mStoreIDList, mSortList and mSearchString fields,
 * which the search text watchers rewrite on every keystroke. Lifecycle callbacks register and
 * unregister the shake sensor, configure the sliding menus and clear the delegate's selected store
 * when the view is torn down.
 */
package com.ixvano.squareone.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.MenuItem.OnActionExpandListener;
import com.haarman.listviewanimations.swinginadapters.prepared.AlphaInAnimationAdapter.SectionIndexerCallback;
import com.ixvano.squareone.AppDelegate;
import com.ixvano.squareone.Constants;
import com.ixvano.squareone.IndexableListView;
import com.ixvano.squareone.R;
import com.ixvano.squareone.ShakeDetectActivity;
import com.ixvano.squareone.ShakeDetectActivity.OnShakeListener;
import com.ixvano.squareone.StoreDetail;
import com.ixvano.squareone.TutorialPager;
import com.ixvano.squareone.Util;
import com.ixvano.squareone.slidingmenu.RightSlidingMenuFragment;
import com.slidingmenu.lib.SlidingMenu;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import uk.co.senab.photoview.PhotoViewAttacher;
import uk.co.senab.photoview.PhotoViewAttacher.OnMatrixChangedListener;
import uk.co.senab.photoview.PhotoViewAttacher.OnPageTabListener;
import uk.co.senab.photoview.PhotoViewAttacher.OnPhotoTapListener;
import uk.co.senab.photoview.PhotoViewAttacher.OnViewTapListener;
import uk.co.senab.photoview.PhotoViewAttacher.PinDetail;

public class MapFragment extends SherlockFragment {
	
	/**
	 * Pin records kept in the same order as the Button views in pinContainer, so index i in one
	 * refers to the same pin as index i in the other.
	 */
	public ArrayList<PinDetail> mPins;
	public StoreListAdapter mStoreListAdapter;
	View mMapView;
	AppDelegate mSOAppDelegate;
	/**
	 * Store ID copied from the application delegate in onResume; 0 means no store was selected,
	 * and then no pin is restored.
	 */
	int mStoreID;
	
	/**
	 * The two values mSortList takes: ALL_STORES lists every store, SEARCH lists only names
	 * containing mSearchString.
	 */
	private String ALL_STORES = "all_stores";
	private String SEARCH = "search";
	/**
	 * Store IDs in list order; the adapter's getView and getCount read it directly.
	 */
	private ArrayList<Integer> mStoreIDList;
	private String mSortList;
	/**
	 * Shallow copy of the store manager's map, keyed by store ID; each inner map supplies "name",
	 * "id", "x_coordinate" and "y_coordinate".
	 */
	private HashMap<Integer, HashMap<String,Object>> mStores;
	String mSearchString;
	Vibrator vibrator;
	private SensorManager mSensorManager;
	private ShakeDetectActivity mSensorListener;
	
	/**
	 * Decides what tapping a list row does: STORE adds a named store pin, WHERE_AM_I replaces the
	 * single "where am I" pin.
	 */
	private pinType mPinType = pinType.STORE;
	
	/**
	 * Height in pixels shared by store, "where am I" and legend pins; the other two pin widths are
	 * derived from it in onCreate.
	 */
	int mStorePinHeight;
	int mWhereAmIPinWidth;
	int mLegendPinWidth;
	
	RelativeLayout listViewHeaderRL;
	RelativeLayout pinContainer;
	IndexableListView mStoreListView;
	private EditText mSearchText;
	private EditText mWhereAmIText;
	private MenuItem searchItem;
	private MenuItem whereAmIItem;
	ImageButton tabMenu;
	
	ImageButton searchIB;
	ImageButton infoIB;
	ImageButton cancelSearchIB;
	ImageButton legendIB;
	
	//Categories
	public final String CUSTOMER_SERVICE = "Customer Service";
	public final String WASHROOM = "Washroom";
	public final String FAMILY_WASHROOM = "Family Washroom";
	public final String ATM = "ATM";
	public final String BABY_STATION = "Baby";
	public final String ELEVATOR = "Elevator";
	public final String ESCALATOR = "Escalator";
	public final String BICYCLE = "Bike";
	public final String STROLLER = "Stroller";
	public final String WIFI = "Wifi";
	
	private PhotoViewAttacher mAttacher;
    private ImageView mImageView;
    public boolean mIsRunning = false;
	
	ActionBar mActionBar;
	
	private Toast mCurrentToast;
	
	/**
	 * Format for two floats with two decimals, each followed by a literal percent sign, since "%%"
	 * prints "%".
	 */
	static final String PHOTO_TAP_TOAST_STRING = "Photo Tap! X: %.2f %% Y:%.2f %%";
	
	/**
	 * Set while the clear-pins dialog is showing, so further shakes do not stack more dialogs or
	 * vibrations.
	 */
	boolean waitingForShakeConfirmation = false;
	
	
	private enum pinType {
		STORE,
		WHERE_AM_I,
		LEGEND
	}
	
	/**
	 * Set by a pin's click handler before opening StoreDetail, so onResume re-adds the same kind
	 * of pin on return.
	 */
	boolean lastlyAddedPinWasWhereAmI = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mSOAppDelegate = (AppDelegate)getActivity().getApplicationContext();
		// Registers this fragment on the application object so other screens can reach it.
		mSOAppDelegate.mMapFragment = this;
		
		vibrator = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);
		
		// ShakeListener init
        mSensorManager = (SensorManager) getActivity().getSystemService(Context.SENSOR_SERVICE);
        
		// Only created here; it receives accelerometer events from onResume until onPause.
		mSensorListener = new ShakeDetectActivity();
        mSensorListener.setOnShakeListener(new OnShakeListener() {

			@Override
			public void onShake() {
				
				triggerShakeDetected();
			}
        });
        
        // Tutorial, shown only the first time
        boolean tutorialRead = Util.loadFromSharedPrefernces(getActivity(), "tutorial_map_read", 0) == 0;
		// True when the stored flag is still 0, meaning the map tutorial has never been shown.
		if (tutorialRead) {
			// The flag is saved before the tutorial starts, so it is shown once even if the user
			// leaves it early.
			Util.saveToSharedPrefernces(getActivity(), "tutorial_map_read", 1);
			Intent cateogiresIntent = new Intent(getActivity(), TutorialPager.class);
			ArrayList<Integer> tutorialPages = new ArrayList<Integer>();
			tutorialPages.add(R.drawable.tutorial_map_1);
			tutorialPages.add(R.drawable.tutorial_map_2);
			cateogiresIntent.putIntegerArrayListExtra("tutorialPages", tutorialPages);
			startActivity(cateogiresIntent);
		}
		
		// Pin widths derived from the store pin height
		mStorePinHeight = Util.dpInPx(getActivity(), Constants.MAP_STORE_PIN_HEIGHT);
		// Worked example: with mStorePinHeight at 58 px, the "where am I" pin is (int)(58/1.2889)
		// = 45 px wide and the legend pin (int)(58/1.7241) = 33 px wide.
		mWhereAmIPinWidth = (int)(mStorePinHeight/1.288888888888889);
		mLegendPinWidth = (int)(mStorePinHeight/1.7241379310344827);
		
	}
	
	
	@Override
	  public View onCreateView(LayoutInflater inflater, ViewGroup container,
	      Bundle savedInstanceState) {
		// Builds the map view, the legend button, the store list and the first attacher; the
		// options menu, and with it mSearchText and mWhereAmIText, is created afterwards.
		mMapView = inflater.inflate(R.layout.map, container, false);
		
		legendIB = (ImageButton) mMapView.findViewById(R.id.legendIB);
		// Raised above its siblings so the button stays visible over the map and pins.
		legendIB.bringToFront();
		legendIB.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mSOAppDelegate.mDataManager.recordScreen("Map Landmark List");
				//Show Secondary menu
		    	   mSOAppDelegate.mMainActivity.pressSecondaryMenu();				
			}
		});
		
		
		mStoreListView = (IndexableListView)mMapView.findViewById(R.id.storeListView);
		mStoreListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// Reads the store ID from the adapter's array snapshot, which createListView(true)
				// rebuilds each time the list is refreshed.
				int storeID = (Integer) mStoreListView.getItemAtPosition(arg2);
				
				//Removing the keypad after searching the store
				InputMethodManager imm=(InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
				// Both search fields are cleared of the keyboard because either one may have been
				// active.
				imm.hideSoftInputFromWindow(mSearchText.getWindowToken(), 0);
				imm.hideSoftInputFromWindow(mWhereAmIText.getWindowToken(), 0);
				
				
				// Collapsing the action view also fires the collapse listener, which hides the
				// list and makes the other menu item visible again.
				if (mPinType.equals(pinType.WHERE_AM_I)) {
					whereAmIItem.collapseActionView();
					//Add WhereAmI button
					addWhereAmI(storeID);
				} else {
					searchItem.collapseActionView();
					// Mark the pin on the map
					addStorePin(storeID, true);
				}
				// Resets the filter so the next createListView call lists all stores, not the last
				// search.
				mSortList = ALL_STORES;
				
			}
		});
		
		listViewHeaderRL = (RelativeLayout) mMapView.findViewById(R.id.listViewHeaderRL);
		pinContainer = (RelativeLayout) mMapView.findViewById(R.id.pin_container);
		
		// Fresh list for each new view; the attacher below keeps a reference to it.
		mPins = new ArrayList<PinDetail>();
		mImageView = (ImageView) mMapView.findViewById(R.id.iv_photo);
        // Loads the map from a file on disk, showing the bundled sq1_map drawable while loading
        // and if the file can't be loaded.
        Picasso.with(getActivity()).load(new File(Constants.PATH_MAP)).placeholder(R.drawable.sq1_map).error(R.drawable.sq1_map).into(mImageView);
        
        mAttacher = new PhotoViewAttacher(mImageView, mPins, Constants.ORIGINAL_IMAGE_VIEW_WIDTH, Constants.ORIGINAL_IMAGE_VIEW_HEIGHT, false);
        
        mAttacher.setOnMatrixChangeListener(new MatrixChangeListener());
        mAttacher.setOnPhotoTapListener(new PhotoTapListener());
        mAttacher.setOnViewTapListener(new ViewTabListener());
        mAttacher.setOnPageTabListener(new PageTabListener());
		
		// Must be set before createListView runs, since that method calls equals on mSortList.
		mSortList = ALL_STORES;
		return mMapView;
	  }

	@Override
	public void onResume() {
		super.onResume();
		mSOAppDelegate.mDataManager.recordScreen("Map");
		
		mIsRunning = true;
		
		// Paired with unregisterListener in onPause so shake detection only runs while the
		// fragment is resumed.
		mSensorManager.registerListener(mSensorListener, mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),SensorManager.SENSOR_DELAY_UI);
        
		mStoreID = mSOAppDelegate.mStoreID;
		if (mStoreID != 0) {
			// Re-adds the pin kind whose click last opened StoreDetail, using the store ID
			// currently held by the delegate.
			if (!lastlyAddedPinWasWhereAmI) {
				addStorePin(mStoreID, true);
			} else {
				// Where am I pin was added
				addWhereAmI(mStoreID);
			}	
			
		}
	
		initActionBar();
	}
	
	public void initActionBar() {
		// Runs from onResume each time, so logo, title and navigation mode are reset whenever the
		// map returns to the foreground.
		setHasOptionsMenu(true);
		mActionBar = ((SherlockFragmentActivity)getActivity()).getSupportActionBar();
		mActionBar.setLogo(R.drawable.menu_map);
		mActionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
		mActionBar.show();
		getActivity().setTitle("MAP");	
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
	    super.onCreateOptionsMenu(menu, inflater);
		// Inflate the menu items for use in the action bar
	    inflater.inflate(R.menu.map_menu, menu);
	    // The search menu item's action view is an EditText; its watcher filters the list as the
	    // user types.
	    mSearchText = (EditText)menu.findItem(R.id.action_map_search).getActionView();
	    mSearchText.setHint("Search Stores");
	    mSearchText.addTextChangedListener(new SearchTextWatcher());
	    
	    searchItem = menu.findItem(R.id.action_map_search);
	    searchItem.setOnActionExpandListener(new OnActionExpandListener() {

			@Override
			public boolean onMenuItemActionExpand(MenuItem item) {
				// Expanding search switches tapping to STORE mode and hides the "where am I" item,
				// so only one of the two fields is open at a time.
				mPinType = pinType.STORE;
				whereAmIItem.setVisible(false);
				return true;
			}

			@Override
			public boolean onMenuItemActionCollapse(MenuItem item) {
				whereAmIItem.setVisible(true);
				// Hides the store list so it does not stay on screen after the field closes.
				listViewHeaderRL.setVisibility(View.INVISIBLE);
				return true;
			}
	    	
	      
	    });
	    
	    mWhereAmIText = (EditText)menu.findItem(R.id.action_whereAmI).getActionView();
	    mWhereAmIText.setHint("Select the store near your location");
	    // A separate watcher instance, but it writes the same mSearchString and mSortList, so both
	    // fields filter one shared list.
	    mWhereAmIText.addTextChangedListener(new SearchTextWatcher());
	    
	    whereAmIItem = menu.findItem(R.id.action_whereAmI);
	    whereAmIItem.setOnActionExpandListener(new OnActionExpandListener() {

			@Override
			public boolean onMenuItemActionExpand(MenuItem item) {
				mPinType = pinType.WHERE_AM_I;
				searchItem.setVisible(false);
				return true;
			}

			@Override
			public boolean onMenuItemActionCollapse(MenuItem item) {
				searchItem.setVisible(true);
				listViewHeaderRL.setVisibility(View.INVISIBLE);
				return true;
			}
	    	
	      
	    });
	}
	
	 
	@Override 
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.action_whereAmI:
				// Tapping the item toggles the list: a visible list is hidden, otherwise the list
				// is rebuilt and shown.
				if (listViewHeaderRL.getVisibility() == View.VISIBLE) {
					listViewHeaderRL.setVisibility(View.INVISIBLE);
				} else {
					mSOAppDelegate.mDataManager.recordScreen("Map Store List");
					// Passing true builds a new adapter, so the list matches the current filter.
					createListView(true);
					listViewHeaderRL.setVisibility(View.VISIBLE);
				}
	
				return true;
				
			case R.id.action_map_search:
				if (listViewHeaderRL.getVisibility() == View.VISIBLE) {
					listViewHeaderRL.setVisibility(View.INVISIBLE);
				} else {
					mSOAppDelegate.mDataManager.recordScreen("Map Store List");
					createListView(true);
					listViewHeaderRL.setVisibility(View.VISIBLE);
				}
	
				return true;
			case R.id.action_info:
				// Opens the same two tutorial pages that onCreate shows the first time.
				Intent cateogiresIntent = new Intent(getActivity(), TutorialPager.class);
				
				ArrayList<Integer> tutorialPages = new ArrayList<Integer>();
				tutorialPages.add(R.drawable.tutorial_map_1);
				tutorialPages.add(R.drawable.tutorial_map_2);
				cateogiresIntent.putIntegerArrayListExtra("tutorialPages", tutorialPages);
				
				startActivity(cateogiresIntent);
				return true;
			// The home (logo) button opens the main sliding menu.
			case android.R.id.home:
				mSOAppDelegate.mMainActivity.pressMenu();
				return true;
			default:
			  // Invoke the superclass to handle it.
			  return super.onOptionsItemSelected(item);
	    }
	}
	
	/**
	 * Adds a plain image pin: appends a Button to pinContainer and a matching PinDetail to mPins.
	 * It does not rebuild the attacher; callers do that after adding pins.
	 */
	public void addPin(int storeID, int pinImage, int x, int y, int leftEdgeToTipWidth, int pinWidth, int pinHeight, boolean isWhereAmIPin) {
		PinDetail pinTemp = mAttacher.new PinDetail();
		Button ivTemp = new Button(getActivity());
		//Where Am I Pin
		
		if (isWhereAmIPin) {
			// Only "where am I" pins are clickable; legend pins get no listener.
			ivTemp.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// open store detail view with storeID
					Intent storeDetailIntent = new Intent(getActivity(), StoreDetail.class);
					// Recorded so onResume restores a "where am I" pin, not a store pin, after
					// StoreDetail closes.
					lastlyAddedPinWasWhereAmI = true;
					storeDetailIntent.putExtra("storeID", storeID);
					startActivityForResult(storeDetailIntent, Constants.CLEAR_ACT_STACK_REQUEST_CODE);
					
				}
			});
		}
		
		
		ivTemp.setBackgroundResource(pinImage);
		pinContainer.addView(ivTemp, new LinearLayout.LayoutParams(pinWidth,pinHeight));

		pinTemp.pinImage = ivTemp;
		pinTemp.storeName = "";
		pinTemp.xCoordinate = x;
		pinTemp.yCoordinate = y;
		pinTemp.pinHeight = pinHeight;
		pinTemp.isWhereAmIPin = isWhereAmIPin;

		// The view was added to pinContainer just above, which keeps mPins and the container's
		// children in step.
		mPins.add(pinTemp);
	}
	
	/**
	 * Moves the single "where am I" pin to the given store's coordinates. mStores must already
	 * hold that store.
	 */
	private void addWhereAmI(int storeID) {
		int x = (Integer) mStores.get(storeID).get("x_coordinate");
		int y = (Integer) mStores.get(storeID).get("y_coordinate");
		int pinImage = R.drawable.pin_whereami;
		
		// Search to see if a Where Am I Pin is already added, if so remove it before adding a new one
		if (mPins != null) {
			for (int i = 0;i < mPins.size(); i++) {
				if (mPins.get(i).isWhereAmIPin) {
					// Here we have found the pin to replace
					pinContainer.removeViewAt(i);
					mPins.remove(i);
					// Wont have more than one Where Am I pin, so break after first match is found.
					break;
				}
			}
		}
		
		// storeID is passed so the pin's click handler opens that store's details.
		addPin(storeID, pinImage, x, y, 0, mWhereAmIPinWidth, mStorePinHeight, true);
		
		
		// Rebuild the attacher with the updated pins
		mAttacher = new PhotoViewAttacher(mImageView, mPins, Constants.ORIGINAL_IMAGE_VIEW_WIDTH, Constants.ORIGINAL_IMAGE_VIEW_HEIGHT, false);
        
        // A newly built attacher carries no listeners, so all four are set again.
        mAttacher.setOnMatrixChangeListener(new MatrixChangeListener());
        mAttacher.setOnPhotoTapListener(new PhotoTapListener());
        mAttacher.setOnViewTapListener(new ViewTabListener());
        mAttacher.setOnPageTabListener(new PageTabListener());
        
        
	}
	
	/**
	 * Adds a labelled store pin that shows the store's name and opens StoreDetail when clicked.
	 * Unknown store IDs add nothing.
	 */
	private void addStorePin(int storeID, boolean showPinsOnMap) {
		int x;
		int y;
		
		// The record is created before the ID check and is simply dropped if the store is not
		// found.
		PinDetail pinTemp = mAttacher.new PinDetail();
		// Loads the store map on first use, without touching the list adapter.
		if (mStores == null) {
			createListView(false);
		}
		
		if (mStores.containsKey(storeID)) {
			String storeName = (String) mStores.get(storeID).get("name");
			
			//Text
			Button ivTemp = new Button(getActivity());
			//Animation added to newly added Pin on the map
			Animation myanim = AnimationUtils.loadAnimation(getActivity(), R.anim.fadein);
			ivTemp.startAnimation(myanim);
			
			// The pin is fixed to the shared pin height and as wide as its label.
			pinContainer.addView(ivTemp, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,mStorePinHeight));
			ivTemp.setText(storeName);
			ivTemp.setEllipsize(TextUtils.TruncateAt.MARQUEE);
			ivTemp.setMarqueeRepeatLimit(10);
			// Selecting the button lets the single-line marquee scroll, up to 10 times, for names
			// too long to fit.
			ivTemp.setSelected(true);
			ivTemp.setSingleLine();
			ivTemp.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER);
			ivTemp.setTextColor(getResources().getColor(R.color.text_in_blue_button));
			ivTemp.setTextSize(TypedValue.COMPLEX_UNIT_SP, Constants.MAP_STORE_PIN_TEXT_SIZE);
			
			Typeface tf = Typeface.createFromAsset(ivTemp.getContext().getAssets(), "fonts/gillsans.ttf");
			ivTemp.setTypeface(tf);
			
			ivTemp.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// open store detail view with storeID
					Intent storeDetailIntent = new Intent(getActivity(), StoreDetail.class);	
					// Store pin clicks clear the flag, so onResume restores a store pin after
					// StoreDetail.
					lastlyAddedPinWasWhereAmI = false;
					storeDetailIntent.putExtra("storeID", storeID);
					startActivityForResult(storeDetailIntent, Constants.CLEAR_ACT_STACK_REQUEST_CODE);
				}
			});
			
			x = (Integer) mStores.get(storeID).get("x_coordinate");
			y = (Integer) mStores.get(storeID).get("y_coordinate");
			
			ivTemp.setBackgroundResource(R.drawable.map_store_pin_new);
			//Use the flipped pin for stores with a small y coordinate
			if (y < 174.5) {
				ivTemp.setBackgroundResource(R.drawable.map_store_pin_flipped_new);
				pinTemp.flipped = true;
			}
			
			
			pinTemp.pinImage = ivTemp;
			pinTemp.storeName = storeName;
			pinTemp.xCoordinate = x;
			pinTemp.yCoordinate = y;
			pinTemp.pinHeight = mStorePinHeight;
			mPins.add(pinTemp);
			
			// When false the pin is recorded and its view added, but the attacher keeps its old
			// list reference until the next rebuild.
			if (showPinsOnMap) {
				//Getting the attacher ready with the newly added pins on the map (has to be called after every pin-addition on map)
				mAttacher = new PhotoViewAttacher(mImageView, mPins, Constants.ORIGINAL_IMAGE_VIEW_WIDTH, Constants.ORIGINAL_IMAGE_VIEW_HEIGHT, false);
			    mAttacher.setOnMatrixChangeListener(new MatrixChangeListener());
			    mAttacher.setOnPhotoTapListener(new PhotoTapListener());
			    mAttacher.setOnViewTapListener(new ViewTabListener());
			    mAttacher.setOnPageTabListener(new PageTabListener());
			}
		}
		 
	}
	
	/**
	 * Adds one legend pin for each landmark of the given type, using the icon that matches the
	 * tag.
	 */
	public void addLegendPins(String tag) {
		ArrayList<Integer> landMarkIDList = mSOAppDelegate.mDataManager.mLandMarkManager.getLandMarkIDWithThisLandMarkType(tag);
	    
		// Tags that match none of the category strings keep the customer service icon.
		int pinImage = R.drawable.map_legend_customers;
		
		if (tag.equals(CUSTOMER_SERVICE)) {
			pinImage = R.drawable.map_legend_customers;
		} else if (tag.equals(WASHROOM)) {
			pinImage = R.drawable.map_legend_washrooms;
		} else if (tag.equals(FAMILY_WASHROOM)) {
			pinImage = R.drawable.map_legend_famwashrooms;
		} else if (tag.equals(ATM)) {
			pinImage = R.drawable.map_legend_atm;
		} else if (tag.equals(BABY_STATION)) {
			pinImage = R.drawable.map_legend_feeding;
		} else if (tag.equals(ELEVATOR)) {
			pinImage = R.drawable.map_legend_elevator;
		} else if (tag.equals(ESCALATOR)) {
			pinImage = R.drawable.map_legend_escalator;
		} else if (tag.equals(BICYCLE)) {
			pinImage = R.drawable.map_legend_bike;
		} else if (tag.equals(STROLLER)) {
			pinImage = R.drawable.map_legend_stroller;
		} else if (tag.equals(WIFI)) {
			pinImage = R.drawable.map_legend_wifi;
		} 
		
		// A null list adds no pins and leaves the attacher as it was.
		if(landMarkIDList != null) {
			for (int i = 0;i < landMarkIDList.size();i++) {
				int x = (Integer) mSOAppDelegate.mDataManager.mLandMarkManager.mLandMarks.get(landMarkIDList.get(i)).get("x_coordinate");
				int y = (Integer) mSOAppDelegate.mDataManager.mLandMarkManager.mLandMarks.get(landMarkIDList.get(i)).get("y_coordinate");
				// Store ID 0 and isWhereAmIPin false, so these pins have no click handler.
				addPin(0, pinImage, x, y, 0, mLegendPinWidth, mStorePinHeight, false);
			}
			
			//Getting the attacher ready with the newly added pins on the map (has to be called after every pin-addition on map)
			mAttacher = new PhotoViewAttacher(mImageView, mPins, Constants.ORIGINAL_IMAGE_VIEW_WIDTH, Constants.ORIGINAL_IMAGE_VIEW_HEIGHT, false);
		    mAttacher.setOnMatrixChangeListener(new MatrixChangeListener());
		    mAttacher.setOnPhotoTapListener(new PhotoTapListener());
		    mAttacher.setOnViewTapListener(new ViewTabListener());
		    mAttacher.setOnPageTabListener(new PageTabListener());
		}
	}
	
	/**
	 * Turns on the right-hand secondary menu for this screen; onDestroyView returns the sliding
	 * menu to left-only mode.
	 */
	@Override
	  public void onStart() {
		super.onStart();
		
		if (mSOAppDelegate.mBaseActivity.mSlidingMenu != null) {
		    mSOAppDelegate.mBaseActivity.mSlidingMenu.setMode(SlidingMenu.LEFT_RIGHT);
		    mSOAppDelegate.mBaseActivity.mSlidingMenu.setSecondaryMenu(R.layout.menu_frame_two);
		    mSOAppDelegate.mBaseActivity.mSlidingMenu.setSecondaryShadowDrawable(R.drawable.shadowright);
		    mSOAppDelegate.mBaseActivity.mSlidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
		    // Puts a new RightSlidingMenuFragment into the secondary menu frame every time the
		    // fragment starts.
		    getActivity().getSupportFragmentManager().beginTransaction()
	        .replace(R.id.menu_frame_two_fl, new RightSlidingMenuFragment())
	        .commit();
		  }
		// After both calls the touch mode above the content ends up fullscreen.
		if (mSOAppDelegate.mBaseActivity.mSlidingMenu != null) mSOAppDelegate.mBaseActivity.mSlidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
	}
	
	/**
	 * Refreshes mStores and mStoreIDList from the store manager according to mSortList, then
	 * either builds a new adapter (true) or asks the current one to redraw (false).
	 */
	public void createListView(boolean createListView) {
		
		// With no store data yet, mStores and mStoreIDList keep whatever values they had.
		if (mSOAppDelegate.mDataManager.mStoreManager == null || mSOAppDelegate.mDataManager.mStoreManager.mStores == null) {
			return;
		}
		// A new outer map; the inner per-store maps are still those held by the store manager.
		mStores = new HashMap<Integer, HashMap<String,Object>>(mSOAppDelegate.mDataManager.mStoreManager.mStores);
		
		if (mSortList.equals(ALL_STORES)) {
			mStoreIDList = new ArrayList<Integer>(mSOAppDelegate.mDataManager.mStoreManager.mStoreIDList);
		} else if (mSortList.equals(SEARCH)) {
			// Filters by case-insensitive substring: "sq" matches "Square One Shop", while "xyz"
			// matches nothing and leaves the list empty.
			ArrayList<Integer> mStoreIDListNew = new ArrayList<Integer>();
			Iterator<Map.Entry<Integer, HashMap<String, Object>>> it = mStores.entrySet().iterator();
		    while (it.hasNext()) {
		        @SuppressWarnings("rawtypes")
				Map.Entry pairs = (Map.Entry)it.next();
		        
		        String storeName = (String) ((HashMap<String,Object>)pairs.getValue()).get("name");
		        int storeID = (Integer) ((HashMap<String,Object>)pairs.getValue()).get("id");
		        // A name shorter than the search text cannot contain it, so it is skipped before
		        // the contains check.
		        if (storeName.length() >= mSearchString.length()) {
		        	if (storeName.toLowerCase().contains(mSearchString.toLowerCase())) {
		        		mStoreIDListNew.add(storeID);
		        	}
		        }
		        
		    }
			mStoreIDList.clear();
			// The filtered list follows the HashMap's iteration order, not the store manager's
			// list order.
			mStoreIDList = new ArrayList<Integer>(mStoreIDListNew);
		}
		
		// A new adapter takes a fresh array snapshot of mStoreIDList; notifyDataSetChanged only
		// redraws rows from the current list.
		if (createListView) {
			mStoreListAdapter = new StoreListAdapter();
			mStoreListAdapter.setSectionIndexerCallback(new MySectionIndexerCallback());
			mStoreListView.setAdapter(mStoreListAdapter);
			mStoreListView.setFastScrollEnabled(true);
		} else {
			if (mStoreListAdapter != null) mStoreListAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * List adapter over store IDs that also serves the fast-scroll alphabet index.
	 */
	public class StoreListAdapter extends ArrayAdapter<Object> implements SectionIndexer {
		private ViewHolder viewHolder = null;

		class ViewHolder {
			TextView storeName;
			TextView storeCategory;
			ImageView promo_icon;
			ImageView favoriteIcon;
		}

		private SectionIndexerCallback mSectionIndexerCallback;
		/**
		 * Section 0 is "#" for names starting with a digit; sections 1 to 26 are the letters A to
		 * Z.
		 */
		private String mSections = "#ABCDEFGHIJKLMNOPQRSTUVWXYZ";


		public StoreListAdapter() {
			
			// The superclass gets an array copy of mStoreIDList made at construction time.
			super(MapFragment.this.getActivity(), R.layout.mapfragment_store_list_cell, mStoreIDList.toArray());

		}

		
		/**
		 * Recycles row views through the tag-stored ViewHolder and fills in the store name from
		 * mStores.
		 */
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// A ViewHolder keeps references to children views to avoid unneccessary calls
			// to findViewById() on each row.

			LayoutInflater inflater = getActivity().getLayoutInflater();

			
			View v = convertView;

			if (v == null) {
				viewHolder = new ViewHolder();
				v = inflater.inflate(R.layout.mapfragment_store_list_cell, parent, false);
				viewHolder.storeName = (TextView) v.findViewById(R.id.store_name);
				v.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) v.getTag();
			}
			
			// Reads the current list, not the adapter's construction snapshot.
			int storeId = mStoreIDList.get(position);
			
			// Rows for IDs missing from mStores keep whatever text the recycled view last showed.
			if (mStores.containsKey(storeId)) {
				viewHolder.storeName.setText((CharSequence) mStores.get(storeId).get("name"));
			} 
			return v;
		}

		
		/**
		 * Row count comes from mStoreIDList, not from the array passed to the superclass.
		 */
		@Override
		public int getCount() {
			return mStoreIDList.size();
		}
		

		/**
		 * Returns the first row whose name's first character matches the section's character
		 * according to Util.StringMatcher.match, trying earlier sections when none matches.
		 * Example: section 3 ("C") with no C names falls back to "B", then "A", then the digit
		 * check, and finally returns 0.
		 */
		@Override
		public int getPositionForSection(int section) {
			for (int i = section; i >= 0; i--) {
				for (int j = 0; j < getCount(); j++) {
					// The "#" section checks the digits 0 to 9 against the first character of each
					// name.
					if (i == 0) {
						// For numeric section
						for (int k = 0; k <= 9; k++) {
							
							int storeId = mStoreIDList.get(j);
							if (Util.StringMatcher.match(
									String.valueOf(((CharSequence) mStores
											.get(storeId).get("name"))
											.charAt(0)), String.valueOf(k)))
								return j;
						}
					} else {
						int storeId = mStoreIDList.get(j);
						if (Util.StringMatcher.match(
								String.valueOf(((CharSequence) mStores
										.get(storeId).get("name"))
										.charAt(0)),
								String.valueOf(mSections.charAt(i))))
							return j;
					}
				}
			}
			return 0;
		}
		

		
		@Override
		public int getSectionForPosition(int position) {
			return 0;
		}
		

		
		/**
		 * Builds 27 one-character strings from mSections, in the order getPositionForSection
		 * indexes.
		 */
		@Override
		public Object[] getSections() {
			String[] sections = new String[mSections.length()];
			for (int i = 0; i < mSections.length(); i++)
				sections[i] = String.valueOf(mSections.charAt(i));
			return sections;
		}

		
		public void setSectionIndexerCallback(SectionIndexerCallback sectionIndexerCallback) {
			mSectionIndexerCallback = sectionIndexerCallback;
		}
		
	}

	/**
	 * Forwards index lookups to whatever adapter mStoreListAdapter holds at call time, so it keeps
	 * working after createListView replaces the adapter.
	 */
	private class MySectionIndexerCallback implements SectionIndexerCallback {

		@Override
		public int getPositionForSection(int position) {
			return mStoreListAdapter.getPositionForSection(position);
		}

		@Override
		public Object[] getSection() {
			return mStoreListAdapter.getSections();
		}

	}


	
	/**
	 * Stops receiving accelerometer events while the fragment is not in the foreground.
	 */
	@Override
	public void onPause() {
		mSensorManager.unregisterListener(mSensorListener);
		super.onPause();
	}

	
	/**
	 * On a shake with pins present, vibrates for one second and asks whether to remove every pin
	 * from the map.
	 */
	public void triggerShakeDetected() {
		
		// Each of the dialog's three outcomes (yes, not now, cancel) clears the waiting flag so a
		// later shake can ask again.
		if (mPins.size() > 0 && !waitingForShakeConfirmation) {
			vibrator.vibrate(1000);
			waitingForShakeConfirmation = true;
			
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			// Add the buttons
			
			builder.setTitle("WAIT!");
			builder.setMessage("Are you sure you want to remove all the pins from the map?");
			builder.setPositiveButton("Yes, sure", new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int id) {
	            	// User clicked OK button
	            	// Clear all pins
	            	mPins.clear();
	            	// Both collections are emptied together, which keeps the index match between
	            	// mPins and the container's children.
	            	pinContainer.removeAllViews();
	            	waitingForShakeConfirmation = false;
	            }
	        });
			builder.setNegativeButton("Not now", new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int id) {
	            	// User cancelled the dialog
	            	waitingForShakeConfirmation = false;
	            }
	        });
			// Back or a tap outside dismisses it as "Not now" does.
			builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
	            public void onCancel(DialogInterface dialog) {
	            	waitingForShakeConfirmation = false;
	            }
	        });
			
			// Create the AlertDialog
			AlertDialog alert = builder.create();			
			alert.show();
		}
		
	}
	
	
	/**
	 * Undoes the view-level setup: tabs, the running flag, the attacher, the sliding menu mode,
	 * and the selected store, so a later view does not restore an old pin.
	 */
	@Override
	public void onDestroyView() {
		//Removing the action bar tabs
		if (mActionBar != null) mActionBar.removeAllTabs();
		
		mIsRunning = false;
		// Releases the current attacher; earlier attachers were replaced when pins were added.
		mAttacher.cleanup();
		
		// Canceling the slidingmenu mode before leaving the map fragment
	    if (mSOAppDelegate.mBaseActivity.mSlidingMenu != null) mSOAppDelegate.mBaseActivity.mSlidingMenu.setMode(SlidingMenu.LEFT);
	    
	    // resetting the storeID to be sure 
	    mSOAppDelegate.mStoreID = 0;
	    
		super.onDestroyView();
	}
	
@Override
public void onDestroy() {
	
	super.onDestroy();
}


/**
 * PhotoView reports tap coordinates as fractions of the image size, so 0.25 becomes 25 percent.
 */
private class PhotoTapListener implements OnPhotoTapListener {

@Override
public void onPhotoTap(View view, float x, float y) {
    float xPercentage = x * 100f;
    float yPercentage = y * 100f;

    // Cancels any toast still showing from an earlier tap.
    if (null != mCurrentToast) {
        mCurrentToast.cancel();
    }
}}

private class ViewTabListener implements OnViewTapListener {
@Override
public void onViewTap(View view, float x, float y) {
}}

/**
 * Tapping the map shows or hides the legend button, raising it above the pins when shown.
 */
private class PageTabListener implements OnPageTabListener {
@Override
public void onPageTab(View view, float x, float y) {
	// Toggle the legend button
	if (legendIB.getVisibility() == View.VISIBLE) {
		legendIB.setVisibility(View.INVISIBLE);
		
	} else {
		legendIB.setVisibility(View.VISIBLE);
		legendIB.bringToFront();
	}
}}

private class MatrixChangeListener implements OnMatrixChangedListener {

@Override
public void onMatrixChanged(RectF rect) {
}}


	
 /**
  * Drives list filtering from both action bar fields; each change rebuilds the adapter with a new
  * snapshot.
  */
 public class SearchTextWatcher implements TextWatcher {

	@Override
	public void afterTextChanged(Editable s) {
		
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		
		// Stored in a shared field that createListView reads during SEARCH filtering.
		mSearchString = s.toString();
		// Clearing the field switches back to the full store list instead of filtering on an empty
		// string.
		if (mSearchString.equals("")) {
			mSortList = ALL_STORES;
			createListView(true);
		} else {
			mSortList = SEARCH;
			createListView(true);
		}
	}
	 
 }


}
