/*
 * Shows the details of one store, looked up by id in the shared store map held by the
 * AppDelegate's data manager. onCreate reads the "storeID" and "sort" extras, works out the sort
 * from the store's categories when none is given, sizes the map container, and wires the call,
 * website or menu, favourite and push-tag controls. Each onResume records analytics and calls
 * createStoreDetail, which fills the name, level, description, picture, job and promotion lists
 * and picture gallery. The sort value "ALL", "DINING" or "FC" (null counts as "ALL") picks
 * backgrounds, labels, default images and screen names. The store favourite icon and both inner
 * list adapters pass the same mFavStoreList field to Util.isFavStore, and the adapters overwrite
 * it after each favourite toggle.
 */
package com.ixvano.squareone;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.haarman.listviewanimations.swinginadapters.prepared.AlphaInAnimationAdapter;
import com.ixvano.squareone.fragments.MapFragmentSimple;
import com.ixvano.squareone.view.AutoResizeTextView;
import com.ixvano.squareone.view.GillisanBoldTextView;
import com.ixvano.squareone.view.GillisanTextView;
import com.urbanairship.push.PushManager;

import de.ankri.views.Switch;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

/**
 * createStoreDetail runs on every resume, not just once, so the views it fills must tolerate being
 * filled again; the gallery is cleared first for this reason.
 */
public class StoreDetail extends SherlockFragmentActivity {

	/**
	 * Key into the store map. It stays 0 when there are no extras or no "storeID" extra, because
	 * Bundle.getInt defaults to 0.
	 */
	private int mStoreID;
	/**
	 * A shallow HashMap copy of the store entry, made in createStoreDetail; array values inside
	 * are still shared with the store map.
	 */
	private HashMap<String, Object> mStoreDetail;
	GillisanBoldTextView store_name;
	GillisanTextView store_category;
	AutoResizeTextView store_description;
	ImageView storePicIV;
	GillisanTextView callTV, websiteTV;
	LinearLayout horizontalScrollView, horizontalScrollViewLL;
	LinearLayout storeDetailOneButton;
	LinearLayout storeDetailTwoButton;
	RelativeLayout store_blank_RL;
	private ListView mPromoListView;
	private PromoListAdapter mPromoListAdapter;
	private ListView mJobListView;
	private JobListAdapter mJobListAdapter;

	/**
	 * Holds "ALL", "DINING", "FC" or null. The default is replaced by getString, which returns
	 * null when there is no "sort" extra, and every check below treats null like "ALL".
	 */
	private String mStoresSort = "ALL";
	/**
	 * Passed to Util.isFavStore by the store icon and both adapters; it is assigned only in the
	 * adapters' favourite click handlers and is null until then.
	 */
	int[] mFavStoreList;
	ImageView favorite_icon;
	AppDelegate mSOAppDelegate;

	MapFragmentSimple mMapFragmentSimple;
	FrameLayout mapFragmentFL;

	Button btn_movie_tickets;

	int mLastlyChangedFavourite = -1;

	@SuppressWarnings("unchecked")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The cast requires the application object to be an AppDelegate, otherwise it throws
		// ClassCastException.
		mSOAppDelegate = (AppDelegate) getApplicationContext();
		setContentView(R.layout.store_detail);

		// map fragment
		mapFragmentFL = (FrameLayout) findViewById(R.id.mapFragmentFL);
		Display display = getWindowManager().getDefaultDisplay(); // from Activity
		float screenWidth = display.getWidth();
		float hackedRatio = 1.1461318F;
		// The map height follows the screen width, e.g. a 720 px wide display gives 720 /
		// 1.1461318 ≈ 628.2, truncated to 628 px below.
		float mapHeight = screenWidth / hackedRatio;
		// These are LinearLayout params, so the map frame is laid out by a LinearLayout parent;
		// the width fills it and the height is the pixel value computed above.
		LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.FILL_PARENT, (int) mapHeight);
		mapFragmentFL.setLayoutParams(llp);
		
		mMapFragmentSimple = new MapFragmentSimple();
		// commit() schedules the add rather than running it immediately, so the fragment is
		// attached after onCreate returns.
		getSupportFragmentManager().beginTransaction().add(R.id.mapFragmentFL, mMapFragmentSimple).commit();

		Bundle extras = getIntent().getExtras();

		if (extras != null) {
			mStoreID = extras.getInt("storeID");
			mStoresSort = extras.getString("sort");	
			
			// The sort is derived only when the caller sent no "sort" extra.
			if(mStoresSort==null) {
				// derive the sort from the store's categories
				try {					
					// If the store or its "categories" entry is missing, the resulting exception
					// is swallowed and the sort stays null, which then behaves like "ALL".
					int[] categories = (int[]) mSOAppDelegate.mDataManager.mStoreManager.mStores.get(mStoreID).get("categories");
					// The first matching category wins: for categories {restaurant, food central}
					// the loop meets restaurant first and breaks with "DINING". With no match the
					// sort stays null.
					for (int i = 0; i < categories.length; i++) {
						if(categories[i]==Constants.CATEGORY_FOOD_CENTRAL) {
							mStoresSort = "FC";
							break;
						}
						
						if(categories[i]==Constants.CATEGORY_RESTAURANT || 
								categories[i]==Constants.CATEGORY_SPECIALTY_FOOD) {
							mStoresSort = "DINING";
							break;
						}	
					}
				} catch (Exception e) {
					// do nothing
				}
			}
			
			// The delegate's current store id is overwritten only for a non-zero id, so a missing
			// id leaves the previous value in place.
			if (mStoreID != 0) {
				mSOAppDelegate.mStoreID = mStoreID;
			}
		}

		horizontalScrollViewLL = (LinearLayout) findViewById(R.id.horizontalScrollViewLL);
		store_name = (GillisanBoldTextView) findViewById(R.id.store_name);
		store_category = (GillisanTextView) findViewById(R.id.store_category);
		store_description = (AutoResizeTextView) findViewById(R.id.store_description);

		storeDetailTwoButton = (LinearLayout) findViewById(R.id.storeDetailTwoButton);
		storeDetailOneButton = (LinearLayout) findViewById(R.id.storeDetailOneButton);
		store_blank_RL = (RelativeLayout) findViewById(R.id.store_blank_RL);

		// change layout difference sort.
		if(mStoresSort==null || mStoresSort.equals("ALL")) {
			horizontalScrollViewLL.setVisibility(View.GONE);
			store_blank_RL.setBackgroundResource(R.drawable.cell_store_blank);
		} else if(mStoresSort.equals("DINING")) {
			store_blank_RL.setBackgroundResource(R.drawable.cell_store_blank);
		} else if(mStoresSort.equals("FC")) {
			store_blank_RL.setBackgroundResource(R.drawable.cell_foodcentral);
			
			storeDetailTwoButton.setBackgroundResource(R.drawable.btn_call_foodcentral);
			storeDetailOneButton.setBackgroundResource(R.drawable.btn_full_width_red);
		}
		
		favorite_icon = (ImageView) findViewById(R.id.store_favorite_icon);
		favorite_icon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// (1) google analytics.
				Util.recordFavouriteWithCategory(mSOAppDelegate, "Store", mSOAppDelegate.mDataManager.mStoreManager.getString(mStoreID, "name"), mStoreID, StoreDetail.this, "favourite_store_id");

				// (2) save it to local preference for next custom listview loading.
				Util.saveFavouriteToSharedPrefernces(StoreDetail.this, "favourite_store_id", mStoreID);


				// Refreshes the icon after saving so it reflects the toggled state.
				setStoreFavoriteImage();
			}
		});

		callTV = (GillisanTextView) findViewById(R.id.callTV);
		callTV.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The phone number is read from the live store map, not the mStoreDetail copy.
				// ACTION_DIAL only opens the dialer with the number filled in and does not place
				// the call.
				String number = (String) mSOAppDelegate.mDataManager.mStoreManager.mStores.get(mStoreID).get("phone");
				mSOAppDelegate.mDataManager.recordEventWithCategory("Store",
						"Call",
						number, mStoreID);
				Intent callIntent = new Intent(Intent.ACTION_DIAL);
				callIntent.setData(Uri.parse("tel:" + number));
				startActivity(callIntent);  
			}
		});

		websiteTV = (GillisanTextView) findViewById(R.id.websiteTV);
		// change label of website if restaurant
		if(mStoresSort==null || mStoresSort.equals("ALL")) {

		} else {
			// Any sort other than null or "ALL" relabels the button as a menu link. The null check
			// comes first so toString is never called on a missing value; a menu that is null, the
			// text "null" or empty greys the label.
			websiteTV.setText("Menu");
			
			// make it gray when no menu available
			if(mSOAppDelegate.mDataManager.mStoreManager.mStores.get(mStoreID).get("menu")==null ||
					mSOAppDelegate.mDataManager.mStoreManager.mStores.get(mStoreID).get("menu").toString().equals("null") ||
					((String) mSOAppDelegate.mDataManager.mStoreManager.mStores.get(mStoreID).get("menu")).equals("")) {
				websiteTV.setTextColor(getResources().getColor(R.color.greyedOutText));
			}
		}
		websiteTV.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Stays empty only on the dialog path, which returns before it is used.
				String url = "";
				
				// stores open the website, restaurant and food central open the menu
				if(mStoresSort==null || mStoresSort.equals("ALL")) {
					// For stores, a website that is null, the text "null" or empty falls back to
					// the mall site: its store page when a non-empty slug exists (prefix +
					// "/stores/" + slug), otherwise its home page.
					if(mSOAppDelegate.mDataManager.mStoreManager.mStores.get(mStoreID).get("website") == null ||
							mSOAppDelegate.mDataManager.mStoreManager.mStores.get(mStoreID).get("website").toString().equals("null") ||
							((String) mSOAppDelegate.mDataManager.mStoreManager.mStores.get(mStoreID).get("website")).equals("")) {
						// if no website then go to the mall site
						if (mSOAppDelegate.mDataManager.mStoreManager.mStores.get(mStoreID).get("slug") == null || mSOAppDelegate.mDataManager.mStoreManager.mStores.get(mStoreID).get("slug").equals(""))
							url = "http://www.mall.example";
						else
							url = "http://www.mall.example" + "/stores/" + mSOAppDelegate.mDataManager.mStoreManager.mStores.get(mStoreID).get("slug");
					} else {
						// show website if available
						url = ((String) mSOAppDelegate.mDataManager.mStoreManager.mStores.get(mStoreID).get("website"));
					}					
				} else {
					// need to check if menu available
					if(mSOAppDelegate.mDataManager.mStoreManager.mStores.get(mStoreID).get("menu") == null ||
						mSOAppDelegate.mDataManager.mStoreManager.mStores.get(mStoreID).get("menu").toString().equals("null") ||
						mSOAppDelegate.mDataManager.mStoreManager.mStores.get(mStoreID).get("menu").toString().equals("")) {
						// show dialog and return
						AlertDialog.Builder builder = new AlertDialog.Builder(StoreDetail.this);
						// With no menu, the dialog is shown and the handler returns, so no browser
						// is opened and no event is recorded.
						builder.setMessage("No menu is available for this location");
						builder.setPositiveButton("OK",
								new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// do nothing
							}
						});
						AlertDialog alert = builder.create();
						alert.show();
						
						return;
					} else {
						// display if available
						url = "http://www.mall.example" + ((String) mSOAppDelegate.mDataManager.mStoreManager.mStores.get(mStoreID).get("menu"));
					}
				}

				Intent browserIntent = new Intent(Intent.ACTION_VIEW,
						Uri.parse(url));
				startActivity(browserIntent);

				
				// record url to google analytics
				if(!(mStoresSort==null || mStoresSort.equals("ALL"))) {
					mSOAppDelegate.mDataManager.recordEventWithCategory("Store",
						"Menu",
						url, 0);
				}
			}

		});

		storePicIV = (ImageView) findViewById(R.id.storePicIV);

		// Switch comes from the de.ankri backport library, not the platform widget.
		Switch promoSwitch = (Switch) findViewById(R.id.promoSwitch);

		// The checked state is set before the listener is attached, so this initial setChecked
		// does not add or remove a tag.
		if (Util.isTagSaved("STORE", mStoreID)) {
			promoSwitch.setChecked(true);
		} else {
			promoSwitch.setChecked(false);
		}

		promoSwitch
		.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// Tags are logged before and after the change so the effect of addTag or removeTag
				// on the push tag set shows in the log.
				Set<String> tags = PushManager.shared().getTags();
				for (String tag : tags) {
					Log.d("Before Switching - push", tag);
				}
				if (isChecked) {
					Util.addTag("STORE", mStoreID);
				} else {
					Util.removeTag("STORE", mStoreID);
				}

				tags = PushManager.shared().getTags();
				for (String tag : tags) {
					Log.d("After Switching - push", tag);
				}
			}

		});
		
		btn_movie_tickets = (Button) findViewById(R.id.btn_movie_tickets);

	}

	@Override
	public void onResume() {
		// The screen name follows the sort; a sort other than null, "ALL", "DINING" or "FC"
		// records no screen, but the details event is still recorded.
		super.onResume();

		if(!(mStoresSort==null || mStoresSort.equals("ALL"))) {
			if(mStoresSort.equals("DINING")) {
				mSOAppDelegate.mDataManager.recordScreen("Dining Details");
			} else if(mStoresSort.equals("FC")) {
				mSOAppDelegate.mDataManager.recordScreen("Fast Food Details");
			}
		} else {
			mSOAppDelegate.mDataManager.recordScreen("Store Details");
		}

		mSOAppDelegate.mDataManager.recordEventWithCategory("Store",
				"Details",
				mSOAppDelegate.mDataManager.mStoreManager.getString(mStoreID, "name"), mStoreID);

		// Rebuilding here means returning from a promotion, job or picture screen refreshes the
		// page, including favourite icons.
		createStoreDetail();
	}

	/**
	 * Sets the icon's selected state from Util.isFavStore with the "favourite_store_id" key; the
	 * drawable shown depends on that state.
	 */
	public void setStoreFavoriteImage() {
		if (Util.isFavStore(StoreDetail.this, mFavStoreList, mStoreID,
				"favourite_store_id")) {
			favorite_icon.setSelected(true);
		} else {
			favorite_icon.setSelected(false);
		}

	}
	
	/**
	 * Opens a fixed showtimes page in the browser, independent of the store shown.
	 */
	public void pressMovieTickets(View v) {
		String url = "http://www.cineplex.com/Showtimes/any-movie/cineplex-cinemas-mississauga";	
		Intent browserIntent = new Intent(Intent.ACTION_VIEW,
				Uri.parse(url));
		startActivity(browserIntent);
	}

	@SuppressWarnings("unchecked")
	public void createStoreDetail() {
		// For an unknown id nothing below runs and the views keep their layout defaults.
		boolean checkStore = mSOAppDelegate.mDataManager.mStoreManager.mStores.containsKey(mStoreID);

		try {
			if (checkStore) {	
				// Working on a copy keeps later reads of this screen's fields stable even if the
				// store map entry is replaced.
				mStoreDetail = new HashMap<String, Object>(mSOAppDelegate.mDataManager.mStoreManager.mStores.get(mStoreID));

				String storeName = mStoreDetail.get("name").toString();
				store_name.setText(storeName);
				
				// A case-sensitive substring match; the button is only ever made visible here,
				// never hidden.
				if (storeName.contains("Cineplex")) {
					btn_movie_tickets.setVisibility(View.VISIBLE);
				}

				// A missing "exterior_retailer" counts as false. Otherwise the level is the raw z
				// coordinate, e.g. 2 gives "Level 2" and a missing one gives "Level null".
				if (mStoreDetail.get("exterior_retailer") != null && (Boolean) mStoreDetail.get("exterior_retailer")) {
					store_category.setText("Exterior Retailer");
				} else {
					store_category.setText("Level " + mStoreDetail.get("z_coordinate"));	
				}

				// A missing description throws here; the catch at the end then stops all remaining
				// setup, leaving picture, lists and gallery unfilled.
				store_description.setText(mStoreDetail.get("description").toString());
				setStoreFavoriteImage();

				// load store_front from remote
				String fullUrl = null;
				// The remote picture is used only when both fields are non-null, the url is not
				// empty and the timestamp is not the literal text "null". Otherwise a default
				// drawable is chosen by sort. A sort other than ALL, DINING or FC sets no image.
				if (((String) mStoreDetail.get("store_front_updated_at") != null && (String) mStoreDetail.get("store_front_url") != null) && !((String) mStoreDetail.get("store_front_updated_at")).equals("null") && !((String) mStoreDetail.get("store_front_url")).equals("")) {
					storePicIV.setVisibility(View.VISIBLE);
					fullUrl = "http://www.mall.example" + mStoreDetail.get("store_front_url");
					
					// The remote picture is downloaded into storePicIV with an 85 dp by 85 dp size
					// in pixels.
					mSOAppDelegate.imageDownloader.download(fullUrl, storePicIV, Util.dpInPx(StoreDetail.this, 85), Util.dpInPx(StoreDetail.this, 85));
					
					storePicIV.setBackgroundColor(getResources().getColor(R.color.white));
				} else {
					if(mStoresSort==null || mStoresSort.equals("ALL")) {
						// display default store image
						storePicIV.setImageResource(R.drawable.default_store);
					} else {
						if(mStoresSort.equals("DINING")) {
							storePicIV.setImageResource(R.drawable.default_restaurants);
						} else if(mStoresSort.equals("FC")) {
							storePicIV.setImageResource(R.drawable.default_foodcentral);
						}
					}
				}

				// if has job then display ListView or else not displaying anything
				// job
				LinearLayout jobLl = (LinearLayout) findViewById(R.id.jobLl);
				// Height = count × 93 + 45 + 8 dp, converted to pixels; e.g. 2 jobs give 186 + 53
				// = 239 dp.
				if (((int[]) mStoreDetail.get("jobs")).length > 0) {

					int listViewHeight = ((int[]) mStoreDetail.get("jobs")).length * 93 + 45 + 8;

					LinearLayout.LayoutParams llParams = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.FILL_PARENT, Util.dpInPx(StoreDetail.this, listViewHeight));
					((LinearLayout) findViewById(R.id.jobLl))
					.setLayoutParams(llParams);

					// set adapter
					mJobListView = (ListView) findViewById(R.id.jobListView);

					// The tapped row's job id is sent as the "jobID" extra; Integer is
					// Serializable, which putExtra needs here.
					mJobListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
							Intent promoDetailIntent = new Intent(StoreDetail.this, PromoJobEventDetail.class);						

							promoDetailIntent.putExtra("jobID", (Serializable) mJobListAdapter.getItem(arg2));
							startActivityForResult(promoDetailIntent, Constants.CLEAR_ACT_STACK_REQUEST_CODE);
						}
					});

					// The int array is boxed into a list because ArrayAdapter works on objects.
					ArrayList<Integer> mJobList = new ArrayList<Integer>();
					for (int i : (int[]) mStoreDetail.get("jobs")) {
						mJobList.add(i);
					}

					mJobListAdapter = new JobListAdapter(StoreDetail.this, R.layout.promo_child_list_cell, mJobList);

					// The wrapper is given the ListView before it is set as the adapter, so it has
					// the list it fades rows into.
					AlphaInAnimationAdapter animationAdapter = new AlphaInAnimationAdapter(mJobListAdapter);
					animationAdapter.setAbsListView(mJobListView);

					mJobListView.setAdapter(animationAdapter);

				} else {
					jobLl.setVisibility(View.GONE);
				}


				// promotional
				LinearLayout promoLl = (LinearLayout) findViewById(R.id.promoLl);
				// Same sizing rule as the job list: e.g. 3 promotions give 279 + 53 = 332 dp.
				if (((int[]) mStoreDetail.get("promotions")).length > 0) {
					// set the height of ListView
					int listViewHeight = ((int[]) mStoreDetail.get("promotions")).length * 93 + 45 + 8;

					LinearLayout.LayoutParams llParams = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.FILL_PARENT, Util.dpInPx(StoreDetail.this, listViewHeight));
					((LinearLayout) findViewById(R.id.promoLl))
					.setLayoutParams(llParams);

					// set adapter
					mPromoListView = (ListView) findViewById(R.id.promoListView);

					mPromoListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
							Intent promoDetailIntent = new Intent(StoreDetail.this, PromoJobEventDetail.class);						

							// The tapped row's promotion id goes out as the "promoID" extra to the
							// same detail screen the job list uses.
							promoDetailIntent.putExtra("promoID", (Serializable) mPromoListAdapter.getItem(arg2));
							startActivityForResult(promoDetailIntent, Constants.CLEAR_ACT_STACK_REQUEST_CODE);
						}
					});

					ArrayList<Integer> mPromoList = new ArrayList<Integer>();
					for (int i : (int[]) mStoreDetail.get("promotions")) {
						mPromoList.add(i);
					}

					mPromoListAdapter = new PromoListAdapter(StoreDetail.this, R.layout.promo_child_list_cell, mPromoList);

					AlphaInAnimationAdapter animationAdapter = new AlphaInAnimationAdapter(mPromoListAdapter);
					animationAdapter.setAbsListView(mPromoListView);

					mPromoListView.setAdapter(animationAdapter);

				} else {
					promoLl.setVisibility(View.GONE);
				}


				// The gallery is read from the live store map. A null or empty gallery hides the
				// whole gallery section.
				if (((String[]) mSOAppDelegate.mDataManager.mStoreManager.mStores.get(mStoreID).get("gallery")) != null && ((String[]) mSOAppDelegate.mDataManager.mStoreManager.mStores.get(mStoreID).get("gallery")).length != 0) {

					// show gallery
					horizontalScrollView = (LinearLayout) findViewById(R.id.horizontal_scrollView);
					// Clearing first stops repeated onResume calls from appending duplicate
					// thumbnails.
					horizontalScrollView.removeAllViews();

					final String[] gallery = ((String[]) mSOAppDelegate.mDataManager.mStoreManager.mStores.get(mStoreID).get("gallery"));

					// Despite its name, this counts gallery pictures; one tile is built per
					// gallery path.
					int jobCount = gallery.length;

					for (int i = 0; i < jobCount; i++) {

						int paddingDp = 5;
						int paddingPx = Util.dpInPx(StoreDetail.this, paddingDp);

						// add relative layout for progressbar + image
						final RelativeLayout imageAndPb = new RelativeLayout(
								this);

						// image wrapper linear layout.
						imageAndPb.setLayoutParams(new ViewGroup.LayoutParams(
								Util.dpInPx(StoreDetail.this, 100), Util.dpInPx(StoreDetail.this, 100)));
						// Each tile is 100 dp square and centres its children, so the progress bar
						// sits in the middle of the image area.
						imageAndPb.setGravity(Gravity.CENTER);

						// item image and progress bar setting
						final ImageView avatarOldIV = new ImageView(this);
						ProgressBar avatarOldPB = new ProgressBar(this, null,
								android.R.attr.progressBarStyleSmall);
						// These sizes are pixels, not dp, so the bar's size does not scale with
						// screen density.
						avatarOldPB.setLayoutParams(new LinearLayout.LayoutParams(
								50, 50));

						// padding with no border.
						avatarOldIV.setPadding(paddingPx, paddingPx, paddingPx, paddingPx);

						final RelativeLayout.LayoutParams rp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,
								RelativeLayout.LayoutParams.FILL_PARENT);
						rp.setMargins(paddingPx, paddingPx, paddingPx, paddingPx);

						avatarOldIV.setLayoutParams(rp);
						// The tag holds the tile's index so the click handler can find its gallery
						// path.
						avatarOldIV.setTag(i);

						imageAndPb.addView(avatarOldIV);
						imageAndPb.addView(avatarOldPB);

						// get image from local or from remote
						String urlFull = "http://www.mall.example" + gallery[i];
						// The cache file name is the full URL with every slash dropped plus
						// ".png"; a gallery path "/img/x.jpg" yields a name ending in
						// "imgx.jpg.png".
						String urlFullWithoutSlashes = urlFull.replace("/", "");
						String fileSavePathFull = Constants.PATH_SQONE
								+ urlFullWithoutSlashes + ".png";

						// use the saved file if it exists, otherwise download it.
						if (Util.isFileExists(fileSavePathFull)) {
							Bitmap decodeFile = Util.decodeFile(fileSavePathFull);
							Log.d("picture", "has picture: " + fileSavePathFull);
							avatarOldIV.setImageBitmap(decodeFile);
							avatarOldIV.setVisibility(View.VISIBLE);
							avatarOldIV.setScaleType(ImageView.ScaleType.CENTER_CROP);
							avatarOldPB.setVisibility(View.GONE);
						} else {
							Log.d("picture", "has NO picture: " + fileSavePathFull);
							AsyncImageTask avatarTask = new AsyncImageTask(this,
									fileSavePathFull, Util.dpInPx(StoreDetail.this, 75), Util.dpInPx(StoreDetail.this, 75));
							avatarTask.setImageView(avatarOldIV, avatarOldPB);
							avatarOldIV.setVisibility(View.VISIBLE);
							avatarOldIV.setScaleType(ImageView.ScaleType.CENTER_CROP);
							avatarTask.execute(urlFull);
						}

						avatarOldIV.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {

								// The index stored by setTag selects the gallery path passed to
								// PicturePager along with the store id.
								int positionID = (Integer) avatarOldIV.getTag();

								Intent i = new Intent(StoreDetail.this,
										PicturePager.class);
								// NEW_TASK lets the start work from any context; here it is
								// started from this activity.
								i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								i.putExtra("urlFull", "http://www.mall.example"
										+ gallery[positionID]);
								i.putExtra("storeID", mStoreID);
								StoreDetail.this.startActivity(i);

								Log.d(
										"Tag",
										"" + avatarOldIV.getTag());
							}
						});

						horizontalScrollView.addView(imageAndPb);

					}
				} else {
					horizontalScrollViewLL.setVisibility(View.GONE);
				}

			}
		}

		catch (Exception e) {

		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// References are cleared after super.onDestroy so the finished activity no longer points
		// at the copied data, adapters and list views.
		mStoreDetail = null;
		mFavStoreList = null;
		mPromoListAdapter = null;
		mJobListAdapter = null;
		mPromoListView = null;
		mJobListView = null;
		mMapFragmentSimple = null;
	}



	// promo list
	public class PromoListAdapter extends ArrayAdapter<Integer> {
		/**
		 * Renders promotion ids as rows with name, date range and a favourite toggle stored under
		 * "favourite_promo_id". The same list is given to the ArrayAdapter base, and getCount
		 * reads its size.
		 */
		private ArrayList<Integer> mPromoList;

		class ViewHolder {
			GillisanBoldTextView promo_name;
			GillisanTextView promo_date;
			ImageView favoriteIcon;
		}

		/**
		 * Reassigned on every getView call before use, so it always refers to the row being bound
		 * at that moment.
		 */
		private ViewHolder viewHolder = null;

		public PromoListAdapter(Context context, int textViewResourceId,
				ArrayList<Integer> items) {
			super(context, textViewResourceId, items);
			this.mPromoList = items;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			LayoutInflater createdLayoutInflaterFromLocal = StoreDetail.this.getLayoutInflater();
			View v = convertView;

			// Views are inflated only when none is recycled; a recycled view reuses the holder
			// stored in its tag.
			if (v == null) {
				viewHolder = new ViewHolder();
				v = createdLayoutInflaterFromLocal.inflate(
						R.layout.promo_child_list_cell, parent, false);

				viewHolder.promo_name = (GillisanBoldTextView) v
						.findViewById(R.id.promo_name);
				viewHolder.promo_date = (GillisanTextView) v
						.findViewById(R.id.promo_date);
				viewHolder.favoriteIcon = (ImageView) v.findViewById(R.id.favorite_icon);

				v.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) v.getTag();
			}

			// Final so the click listener created below keeps this row's id even after the view is
			// recycled.
			final int promoID = mPromoList.get(position);

			viewHolder.promo_name.setText(mSOAppDelegate.mDataManager.mPromotionManager.mPromotions.get(promoID).get(
					"name").toString());
			long sDate = (Long) mSOAppDelegate.mDataManager.mPromotionManager.mPromotions.get(promoID)
					.get("start_date_in_long");
			long eDate = (Long) mSOAppDelegate.mDataManager.mPromotionManager.mPromotions.get(promoID)
					.get("end_date_in_long");

			Constants.getDateFormatterInstance();
			// Both dates are shown as the full month name and a two-digit day, joined by " - ".
			String sDateInFormat = DateFormat.format("MMMM dd",
					sDate).toString();
			Constants.getDateFormatterInstance();
			String eDateInFormat = DateFormat.format("MMMM dd",
					eDate).toString();

			viewHolder.promo_date.setText(sDateInFormat + " - " + eDateInFormat);

			// set favorite icon
			if (Util.isFavStore(StoreDetail.this, mFavStoreList,
					promoID, "favourite_promo_id")) {
				viewHolder.favoriteIcon.setSelected(true);
			} else {
				viewHolder.favoriteIcon.setSelected(false);
			}

			// A new listener replaces the old one each time the row is bound, so a recycled view
			// always toggles the id it currently shows.
			viewHolder.favoriteIcon.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// (1) save to google analytics.
					Util.recordFavouriteWithCategory(mSOAppDelegate, "Promotion", mSOAppDelegate.mDataManager.mStoreManager.getString(mStoreID, "name") + " - " + mSOAppDelegate.mDataManager.mPromotionManager.getString(promoID, "name"), promoID, StoreDetail.this, "favourite_promo_id");

					// (2) save it to local preference for next custom listview loading.
					Util.saveFavouriteToSharedPrefernces(StoreDetail.this, "favourite_promo_id", promoID);

					// The favourites are reloaded into the shared field before
					// notifyDataSetChanged, so the redraw sees the new state.
					mFavStoreList = Util.loadFavouriteFromSharedPrefernces(StoreDetail.this, "favourite_promo_id", 0);

					mPromoListAdapter.notifyDataSetChanged();
				}
			});
			return v;
		}

		@Override
		public int getCount() {
			return mPromoList.size();
		}
	}



	// JOB LIST
	public class JobListAdapter extends ArrayAdapter<Integer> {
		/**
		 * Same row handling as PromoListAdapter, but names and dates come from the job manager and
		 * favourites use "favourite_job_id".
		 */
		private ArrayList<Integer> mJobList;

		class ViewHolder {
			GillisanBoldTextView promo_name;
			GillisanTextView promo_date;
			ImageView favoriteIcon;
		}

		private ViewHolder viewHolder = null;

		public JobListAdapter(Context context, int textViewResourceId,
				ArrayList<Integer> items) {
			super(context, textViewResourceId, items);
			this.mJobList = items;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			LayoutInflater createdLayoutInflaterFromLocal = StoreDetail.this
					.getLayoutInflater();
			View v = convertView;

			if (v == null) {
				viewHolder = new ViewHolder();
				v = createdLayoutInflaterFromLocal.inflate(
						R.layout.promo_child_list_cell, parent, false);

				viewHolder.promo_name = (GillisanBoldTextView) v
						.findViewById(R.id.promo_name);
				viewHolder.promo_date = (GillisanTextView) v
						.findViewById(R.id.promo_date);
				viewHolder.favoriteIcon = (ImageView) v.findViewById(R.id.favorite_icon);

				v.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) v.getTag();
			}

			// Final so the favourite listener keeps the job id this row was bound to.
			final int jobID = mJobList.get(position);

			viewHolder.promo_name.setText(mSOAppDelegate.mDataManager.mJobManager.mJobs.get(jobID).get("name")
					.toString());
			long sDate = (Long) mSOAppDelegate.mDataManager.mJobManager.mJobs.get(jobID).get("start_date_in_long");
			long eDate = (Long) mSOAppDelegate.mDataManager.mJobManager.mJobs.get(jobID).get("end_date_in_long");

			Constants.getDateFormatterInstance();
			String sDateInFormat = DateFormat.format("MMMM dd",
					sDate).toString();
			Constants.getDateFormatterInstance();
			String eDateInFormat = DateFormat.format("MMMM dd",
					eDate).toString();

			viewHolder.promo_date.setText(sDateInFormat + " - " + eDateInFormat);

			// set favorite icon
			if (Util.isFavStore(StoreDetail.this, mFavStoreList,
					jobID, "favourite_job_id")) {
				viewHolder.favoriteIcon.setSelected(true);
			} else {
				viewHolder.favoriteIcon.setSelected(false);
			}

			viewHolder.favoriteIcon.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// (1) save to google analytics.
					Util.recordFavouriteWithCategory(mSOAppDelegate, "Job", mSOAppDelegate.mDataManager.mJobManager.getString(jobID, "name"), jobID, StoreDetail.this, "favourite_job_id");

					// (2) save it to local preference for next custom listview loading.
					Util.saveFavouriteToSharedPrefernces(StoreDetail.this, "favourite_job_id", jobID);

					// Reloading with the job key replaces whatever the promotion adapter last
					// stored in the shared field.
					mFavStoreList = Util.loadFavouriteFromSharedPrefernces(StoreDetail.this, "favourite_job_id", 0);

					// Redraws every job row so each favourite icon reflects the reloaded list.
					mJobListAdapter.notifyDataSetChanged();
				}
			});

			return v;
		}

		@Override
		public int getCount() {
			return mJobList.size();
		}
	}

}
