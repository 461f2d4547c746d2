/*
 * Shows a zoomable mall map image through PhotoViewAttacher, with a labelled pin for the store ID
 * held in the application delegate. Pins are Buttons added to pinContainer and recorded as
 * PinDetail objects in mPins, the list given to the attacher when it is built. Pressing the expand
 * button or a pin writes the store ID back to the delegate, finishes the hosting activity with
 * result CLEAR_ACT_STACK and flags the main activity to switch to the map tab. A shake can clear
 * all pins after confirmation. onDestroyView resets the delegate's store ID unless the map was
 * expanded.
 */
package com.ixvano.squareone.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvano.squareone.AppDelegate;
import com.ixvano.squareone.Constants;
import com.ixvano.squareone.R;
import com.ixvano.squareone.ShakeDetectActivity;
import com.ixvano.squareone.Util;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import uk.co.senab.photoview.PhotoViewAttacher;

public class MapFragmentSimple extends Fragment{
	static final String PHOTO_TAP_TOAST_STRING = "Photo Tap! X: %.2f %% Y:%.2f %%";
	View mMapView;
	RelativeLayout storeHeaderRL;
	private ImageView mImageView;
	private TextView mCurrMatrixTv;
	RelativeLayout pinContainer;
	LinearLayout storeHeaderSearchRL;
	private Toast mCurrentToast;
	public PhotoViewAttacher mAttacher;
	RelativeLayout relative;
	/**
	 * This is the list object handed to the attacher's constructor; addStorePin appends to it and
	 * then calls mAttacher.update().
	 */
	public ArrayList<PhotoViewAttacher.PinDetail> mPins;
	Vibrator vibrator;
	ShakeDetectActivity shakeDetectActivity;
	int mStoreID;
	/**
	 * application delegate is created to share data between the application;
	 */
	AppDelegate mSOAppDelegate;
	ImageButton expandMapIB; 
	/*
	 * set if the map is expanded to full screen, for how long the pins need to be retained;
	 */
	boolean mapExpanded = false;
	
	/**
	 * Pin height in pixels, converted once from a dp constant in onCreate.
	 */
	int mStorePinHeight;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mSOAppDelegate 		= (AppDelegate)getActivity().getApplicationContext();
		vibrator = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);
		mStorePinHeight = Util.dpInPx(getActivity() ,Constants.MAP_STORE_PIN_HEIGHT);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Stays true from onResume until onDestroyView.
		mIsRunning = true;
		// A store ID of 0 means no store is selected, so no pin is added.
		mStoreID   = mSOAppDelegate.mStoreID;
		/*
		 * if a store ID is selected somewhere in the app then create a pin on the map
		 */
		if(mStoreID != 0){
			addStorePin(mStoreID,true);
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		mMapView 			= inflater.inflate(R.layout.map_simple, container,false);	
		expandMapIB = (ImageButton)mMapView.findViewById(R.id.expandMapIB);
		
		/*
		 * the button will be used to expand the map to full screen;
		 */
		expandMapIB.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Setting this first keeps onDestroyView from resetting the delegate's store ID,
				// so the full map can pin the same store.
				mapExpanded = true;
				mSOAppDelegate.mStoreID	 = mStoreID;
				Intent returnIntent = getActivity().getIntent();
				returnIntent.putExtra("finishThisAct",true);
				getActivity().setResult(Constants.CLEAR_ACT_STACK,returnIntent);
				getActivity().finish();
				// finish() only requests finishing, so the fragment is still attached and
				// getString still works after it.
				mSOAppDelegate.mMainActivity.setTab = true;
				mSOAppDelegate.mMainActivity.setThisTabString = getString(R.string.fragment_map);
				
			}
		});

		relative = (RelativeLayout)mMapView.findViewById(R.id.relative);
		
		pinContainer = (RelativeLayout)mMapView.findViewById(R.id.pin_container);
		
		// Created here because onResume, which may add a pin, always runs after onCreateView.
		mPins = new ArrayList<PhotoViewAttacher.PinDetail>();
		
		mImageView = (ImageView) mMapView.findViewById(R.id.iv_photo);
		
		mImageView = (ImageView) mMapView.findViewById( R.id.iv_photo);
		// The bundled map drawable is shown while the file loads and also if loading fails.
		Picasso.with(getActivity()).load(new File(Constants.PATH_MAP)).placeholder(R.drawable.sq1_map).error(R.drawable.sq1_map).into(mImageView);

		mAttacher = new PhotoViewAttacher(mImageView,mPins,Constants.ORIGINAL_IMAGE_VIEW_WIDTH,Constants.ORIGINAL_IMAGE_VIEW_HEIGHT,false);

		mAttacher.setOnMatrixChangeListener(new MatrixChangeListener());
		mAttacher.setOnPhotoTapListener(new PhotoTapListener());
		mAttacher.setOnViewTapListener(new ViewTabListener());
		mAttacher.setOnPageTabListener(new PageTabListener());		
		// Must be set before createListView runs, since it compares mSortList with equals.
		mSortList 		=ALL_STORES;
		
		return mMapView;
	}
	
	private ArrayList<Integer>mStoreIDList;
	/**
	 * Maps a store ID to its properties; this class reads the keys name, x_coordinate,
	 * y_coordinate and z_coordinate.
	 */
	private HashMap<Integer, HashMap<String,Object>> mStores;
	private String mSortList;
	private String ALL_STORES		= "all_stores";
	private String SEARCH 			= "search";
	public final String CUSTOMER_SERVICE = "customer_service";
	public final String WASHROOM = "washrooms";
	public final String FAMILY_WASHROOM = "family_washrooms";
	public final String ATM = "atm";
	public final String FEEDING_AREA= "feeding_area";
	public final String ELEVATOR = "elevators";
	public final String ESCALATOR = "escalators";
	public final String BICYCLE = "bicycles";
	public final String STROLLER = "strollers";
	public final String WIFI = "wifi";
	
	/**
	 * Builds a pin for one store and registers it with the attacher. When showPinsOnMap is false
	 * the pin is only recorded and the attacher is not refreshed.
	 */
	private void addStorePin(int storeID,boolean showPinsOnMap){
		PhotoViewAttacher.PinDetail pinTemp =mAttacher.new PinDetail();
		
		/*
		 * If all places are not loaded, then load them before setting the pins;
		 */
		if(mStores == null)
		{
			// createListView leaves mStores null if the store manager has no stores yet, so this
			// needs store data already loaded.
			createListView(false);
		}
		
		/*
		 * check if this place is available in the store's list
		 */
		if(mStores.containsKey(storeID)){
			String storeName = (String)mStores.get(storeID).get("name");
			String storeLevel = "Level "+mStores.get(storeID).get("z_coordinate");
			storeName.length();
			storeLevel.length();
			
			Button ivTemp = new Button(getActivity());

			// The pin fades in as it appears.
			Animation myanim = AnimationUtils.loadAnimation(getActivity(), R.anim.fadein);
			ivTemp.startAnimation(myanim);
		
				/*
				 * adding the store pins on the predefined coordinates
				 */
				
				pinContainer.addView(ivTemp,new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,mStorePinHeight));
				// Long names are shown on one line as a marquee: it scrolls only while the view is
				// selected, so setSelected(true) is needed, and it repeats ten times.
				ivTemp.setText(storeName);
				ivTemp.setEllipsize(TextUtils.TruncateAt.MARQUEE);
				ivTemp.setMarqueeRepeatLimit(10);
				ivTemp.setSelected(true);
								
				ivTemp.setSingleLine();
				ivTemp.setGravity(Gravity.CENTER);
				ivTemp.setTextColor(getResources().getColor(android.R.color.white));
				ivTemp.setTextSize(TypedValue.COMPLEX_UNIT_SP, Constants.MAP_STORE_PIN_TEXT_SIZE);
	

			    // The font is loaded from assets each time a pin is created.
			    Typeface tf = Typeface.createFromAsset(ivTemp.getContext().getAssets(), "fonts/gillsans.ttf");
				ivTemp.setTypeface(tf);	

			// Same action as the expand button.
			ivTemp.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					mapExpanded = true;
					mSOAppDelegate.mStoreID	 = mStoreID;
					getActivity().setResult(Constants.CLEAR_ACT_STACK, getActivity().getIntent().putExtra("finishThisAct", true));
					getActivity().finish();
					mSOAppDelegate.mMainActivity.setTab = true;
					mSOAppDelegate.mMainActivity.setThisTabString = getString(R.string.fragment_map);
					
				}
			 });
			
				// Coordinates are stored boxed as Objects; the casts unbox them to int.
				int x = (Integer) mStores.get(storeID).get("x_coordinate");
				int y = (Integer) mStores.get(storeID).get("y_coordinate");
				
				ivTemp.setBackgroundResource(R.drawable.map_store_pin_new);
				
				// pins near the top edge of the map point downwards
				if(y < 174.5F) {
					ivTemp.setBackgroundResource(R.drawable.map_store_pin_flipped_new);
					pinTemp.flipped = true;
				}
				
				
				
				pinTemp.pinImage= ivTemp;
				pinTemp.storeName = storeName;
				pinTemp.xCoordinate = x;
				pinTemp.yCoordinate = y;
				pinTemp.pinHeight =mStorePinHeight;
				mPins.add(pinTemp);
				// Refreshes the attacher so the new pin is laid out on the map.
				if(showPinsOnMap) mAttacher.update();
		}
	}
	

	@Override
	public void onStart() {
		super.onStart();
	}
	
	/**
	 * The copy constructor is shallow: the outer map is new, but each store's property map is the
	 * same object. The ID list is copied only when the list mode is ALL_STORES.
	 */
	public void createListView(boolean createListView){
				
		if(mSOAppDelegate.mDataManager.mStoreManager.mStores != null){
		
		//for thread safety lets hold a local copy
		mStores = new HashMap<Integer, HashMap<String,Object>>(mSOAppDelegate.mDataManager.mStoreManager.mStores);
		
		if(mSortList.equals(ALL_STORES)){
			mStoreIDList = new ArrayList<Integer>(mSOAppDelegate.mDataManager.mStoreManager.mStoreIDList);
			}
		}
		
	}
	
	private class MatrixChangeListener implements PhotoViewAttacher.OnMatrixChangedListener {
		@Override
		public void onMatrixChanged(RectF rect) {
		}
	}
	
	private class PhotoTapListener implements PhotoViewAttacher.OnPhotoTapListener {

		@Override
		public void onPhotoTap(View view, float x, float y) {
			// Converts tap fractions to percentages, so 0.25 becomes 25.
			float xPercentage = x * 100f;
			float yPercentage = y * 100f;
			if(mCurrentToast != null){
				mCurrentToast.cancel();
			}
		}
	}
	
	private class ViewTabListener implements PhotoViewAttacher.OnViewTapListener {

		@Override
		public void onViewTap(View view, float x, float y) {

		}
	}
	
	private class PageTabListener implements PhotoViewAttacher.OnPageTabListener {

		@Override
		public void onPageTab(View view, float x, float y) {
		
			if(expandMapIB.getVisibility() == View.VISIBLE){
				//hide the button if visible
				expandMapIB.setVisibility(View.INVISIBLE);
			}else{
				//show the button and bring it in front (because the pins could appear above the button)
				expandMapIB.setVisibility(View.VISIBLE);
				expandMapIB.bringToFront();
			}
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}
	
    public boolean mIsRunning = false;
    

    /**
     * Acts only when pins exist. It vibrates for one second and asks for confirmation. "Yes"
     * clears both the pin list and the pin views so the two stay in step, and "Not now" does
     * nothing.
     */
    public void triggerShakeDetected(){
    	if(mPins.size() > 0){

			vibrator.vibrate(1000L);
			
		    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

		    builder.setTitle("WAIT!");
		    builder.setMessage("Are you sure you want to remove all the pins from the map?");

		    builder.setPositiveButton("Yes, sure", new DialogInterface.OnClickListener() {
		        @Override
		        public void onClick(DialogInterface dialog, int which) {
		        	  mPins.clear();
		            pinContainer.removeAllViews();
		        }
		    });

		    builder.setNegativeButton("Not now", new DialogInterface.OnClickListener() {
		        @Override
		        public void onClick(DialogInterface dialog, int which) {
		           
		        }
		    });

		    AlertDialog alert = builder.create();
		    alert.show();
    	}
    }

	@Override
	public void onDestroyView() {
		mIsRunning = false;
		// Releases the attacher before the view goes away.
		mAttacher.cleanup();
		// Without this reset, the next map fragment to resume would pin the same store again.
		if(!mapExpanded)mSOAppDelegate.mStoreID = 0;
		super.onDestroyView();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	

}
