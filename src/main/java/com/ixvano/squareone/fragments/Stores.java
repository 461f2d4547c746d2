/*
 * Shows a fast-scrolling, letter-indexed list of stores filtered by one of four modes held in
 * mSortList: all stores, favourites, selected categories or a name search. createListView rebuilds
 * the working store map and the ordered ID list that the adapter reads by position. Tab selection,
 * the search view, the category picker result and favourite toggles all set the mode and then
 * re-run or refresh that list. A row can be flung aside to reveal two buttons: the left one
 * changes the favourite state and the right one opens the map fragment. onResume also handles a
 * store ID from a pending push notification, opening its detail at once or after a fresh mall data
 * download completes.
 */
package com.ixvano.squareone.fragments;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.widget.SearchView;
import com.devspark.appmsg.AppMsg;
import com.haarman.listviewanimations.itemmanipulation.contextualundo.ContextualUndoAdapter;
import com.haarman.listviewanimations.swinginadapters.prepared.AlphaInAnimationAdapter;
import com.ixvano.squareone.AppDelegate;
import com.ixvano.squareone.Categories;
import com.ixvano.squareone.Constants;
import com.ixvano.squareone.IndexableListView;
import com.ixvano.squareone.MainActivity;
import com.ixvano.squareone.R;
import com.ixvano.squareone.StoreDetail;
import com.ixvano.squareone.TutorialPager;
import com.ixvano.squareone.Util;
import com.ixvano.squareone.view.GillisanBoldTextView;
import com.ixvano.squareone.view.GillisanTextView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map.Entry;

public class Stores extends SherlockFragment {

	// View.
	IndexableListView mStoreListView;
	/**
	 * Root of the inflated layout, kept so createListView can reach the empty-list message view.
	 */
	View mStoreView;
	/**
	 * Created only on the push-download path in onResume; contentRefreshComplete dismisses it.
	 */
	ProgressDialog mDialog;
	// ListView & Adapter.
	public StoreListAdapter mStoreListAdapter;
	// Tab.
	ActionBar mActionBar;
	// Search info.
	String mSearchString;
	// Mall data download.
	Handler mMallDataHandler;
	// Other.
	AppDelegate mSOAppDelegate;
	// Search view.
	SearchView mSearchView;
	/**
	 * Favourite store IDs read from shared preferences; reloaded in favourites mode and after each
	 * toggle, and passed to Util.isFavStore in getView.
	 */
	int[] mFavStoreList;
	/**
	 * ID taken from the pending push, kept so contentRefreshComplete can open that store once the
	 * download finishes.
	 */
	int mStoreIdFromPush;
	// Recently changed favourite store.
	int mLastlyChangedFavouriteStore = -1;
	// Header.
	GillisanBoldTextView headerTV;
	// Header layouts.
	RelativeLayout storeHeaderRL;
	LinearLayout storeHeaderSearchRL;
	// Images.
	ImageButton tabMenu, tabStoresIB, tabFavsIB;
	ImageButton cancelSearchIB, searchIB, categoryIB;
	// Stores.
	private HashMap<Integer, HashMap<String, Object>> mCategories, mStores;
	/**
	 * mSelectedCategories holds the picker's chosen category IDs and is sent back to it for
	 * pre-selection; mStoreIDList is the ordered list the adapter shows, where row i is
	 * mStoreIDList.get(i); mStoreIDListFromCategory holds the stores left after the excluded
	 * categories are removed.
	 */
	private ArrayList<Integer> mSelectedCategories, mStoreIDList, mStoreIDListFromCategory;
	/**
	 * Rebuilt on every createListView: IDs of categories whose names appear in mExcludeCategory,
	 * and IDs of all other categories.
	 */
	public ArrayList<Integer> mExcludeCategoryId, mStoreSortStringArray;
	// Stores - Sort tags.
	private String mSortList, ALL_STORES = "ALL STORES", FAVOURITES = "FAVOURITES", CATEGORIES = "categories", SEARCH = "search";
	// EditText.
	EditText et_search;

	/**
	 * Serves both as the request code for the Categories activity and as the index of the tab
	 * selected when filtering, the first tab added (ALL STORES).
	 */
	private final int CATOGORIES = 0;
	/**
	 * Category names whose stores are hidden from this list; createListView matches them by exact,
	 * case-sensitive name.
	 */
	public String[] mDineSortString = { "Restaurants", "Specialty Food" }, mFoodCentralSortString = { "Food Central" }, mExcludeCategory = {
			"Restaurants", "Specialty Food", "Food Central" };

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Registers this fragment on the application delegate, then shows the stores tutorial only
		// while the preference flag is still 0.
		super.onCreate(savedInstanceState);

		// Get application delegate.
		mSOAppDelegate = (AppDelegate) getActivity().getApplicationContext();

		// AppDelegate variables.
		mSOAppDelegate.mStores = this;

		// Tutorial.
		if (Util.loadFromSharedPrefernces(getActivity(), "tutorial_stores_read", 0) == 0) {
			// The flag is saved before the tutorial starts, so it is shown once even if the user
			// leaves it early.
			Util.saveToSharedPrefernces(getActivity(), "tutorial_stores_read", 1);
			Intent cateogiresIntent = new Intent(getActivity(), TutorialPager.class);
			ArrayList<Integer> tutorialPages = new ArrayList<Integer>();
			tutorialPages.add(R.drawable.tutorial_stores);
			cateogiresIntent.putIntegerArrayListExtra("tutorialPages", tutorialPages);
			startActivity(cateogiresIntent);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// Inflate the layout for this fragment.
		mStoreView = inflater.inflate(R.layout.stores_dine, container, false);

		// Get stores ListView and set click action.
		mStoreListView = (IndexableListView) mStoreView.findViewById(R.id.storeListView);
		mStoreListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// Row position indexes mStoreIDList, the same list getView and getCount read, so a
				// click opens the store shown in that row.
				openStoreDetail(mStoreIDList.get(position));
			}
		});

		// Selected categories list initialization.
		mSelectedCategories = new ArrayList<Integer>();

		// Create the list.
		createListView(true);

		return mStoreView;
	}

	@Override
	public void onResume() {
		super.onResume();

		// Record google analytics.
		mSOAppDelegate.mDataManager.recordScreen("Store List");

		if (mStoreListAdapter != null) {
			// Redraws rows on return so favourite icons match the favourites stored in
			// preferences.
			mStoreListAdapter.notifyDataSetChanged();
		}

		// Open the store from a pending push notification.
		if (mSOAppDelegate.mMainActivity.pendingNormalStoreMessageId != 0) {
			mStoreIdFromPush = mSOAppDelegate.mMainActivity.pendingNormalStoreMessageId;
			// The pending ID is reset to 0 after being read, so the same push opens a store only
			// once.
			mSOAppDelegate.mMainActivity.pendingNormalStoreMessageId = 0;

			// Opens the detail at once only if the store manager already holds this ID; otherwise
			// a full download runs and contentRefreshComplete checks again.
			if (mSOAppDelegate.mDataManager.mStoreManager != null && mSOAppDelegate.mDataManager.mStoreManager.mStoreIDList != null
					&& mSOAppDelegate.mDataManager.mStoreManager.mStoreIDList.contains(mStoreIdFromPush)) {
				openStoreDetail(mStoreIdFromPush);
			} else {
				AppMsg.makeText(getActivity(), "Has no store information - downloading begins", AppMsg.STYLE_CONFIRM)
						.setLayoutGravity(Gravity.BOTTOM).show();

				mDialog = new ProgressDialog(getActivity());
				mDialog.setMessage("Downloading the latest mall data");
				// Not cancelable, so the user waits until the download handler dismisses it.
				mDialog.setCancelable(false);
				mDialog.show();

				downloadMallData();
			}
		}

		initActionBar();
	}

	public void initActionBar() {
		// Tell the framework to show the options menu for this fragment.
		setHasOptionsMenu(true);
		mActionBar = ((SherlockFragmentActivity) getActivity()).getSupportActionBar();
		mActionBar.setLogo(R.drawable.menu_stores);
		mActionBar.show();
		getActivity().setTitle("STORES");

		// Set tabs.
		if (mActionBar.getTabCount() == 0) {
			// Tabs are added only when none exist, so repeated resumes do not duplicate them;
			// onDestroyView removes them again.
			mActionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
			// Each listener carries the mode tag it sets in mSortList when its tab is selected.
			ActionBar.Tab tab = mActionBar.newTab().setText(ALL_STORES).setTabListener(new TabListener<Fragment>(ALL_STORES));
			mActionBar.addTab(tab);

			tab = mActionBar.newTab().setText(FAVOURITES).setTabListener(new TabListener<Fragment>(FAVOURITES));
			mActionBar.addTab(tab);
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Inflate the menu; this adds items to the action bar if it is present.
		inflater.inflate(R.menu.store_menu, menu);

		// Fetch reference to the search item.
		MenuItem searchItem = menu.findItem(R.id.action_search);

		// Assure the SearchView is collapsed.
		searchItem.collapseActionView();
		SearchView searchView = (SearchView) searchItem.getActionView();
		searchView.setQueryHint(Html.fromHtml("<font color = #14DEDEDE>Search Stores</font>"));
		searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
			@Override
			public boolean onQueryTextSubmit(String query) {
				// Returning false leaves submit handling to the SearchView itself; filtering
				// happens on each text change instead.
				return false;
			}

			@Override
			public boolean onQueryTextChange(String newText) {
				// Get search string.
				mSearchString = newText;

				// Filter by the search items.
				if (mSearchString.equals("")) {
					// An empty query goes back to all stores and only notifies the existing
					// adapter; that works because getCount and getView read the outer mStoreIDList
					// field on every call.
					mSortList = ALL_STORES;
					createListView(false);
				} else {
					// A non-empty query builds a new adapter chain over the filtered list.
					mSortList = SEARCH;
					createListView(true);
				}

				return false;
			}
		});

		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean retVal = true;

		switch (item.getItemId()) {
		case android.R.id.home:
			// The home button opens the sliding menu through the main activity.
			mSOAppDelegate.mMainActivity.pressMenu();
			break;
		case R.id.action_search:
			break;
		case R.id.action_filter:
			// Record google analytics.
			mSOAppDelegate.mDataManager.recordScreen("Store Filter");

			// If another tab was selected, selectTab runs that listener, which resets mSortList to
			// ALL STORES and rebuilds the list; onActivityResult later sets the mode from the
			// picker's result.
			mSortList = CATEGORIES;
			mActionBar.selectTab(mActionBar.getTabAt(CATOGORIES));
			Intent cateogiresIntent = new Intent(getActivity(), Categories.class);
			// Passes the current selection so the picker can show it pre-selected.
			if (mSelectedCategories != null) {
				cateogiresIntent.putIntegerArrayListExtra("selectedCategories", mSelectedCategories);
			}
			// The result comes back to onActivityResult under the CATOGORIES request code.
			startActivityForResult(cateogiresIntent, CATOGORIES);
			break;

		default:
			retVal = super.onOptionsItemSelected(item);
			break;
		}
		return retVal;
	}

	public void openStoreDetail(int storeId) {
		// The store ID goes both to the application delegate and into the intent extras.
		mSOAppDelegate.mStoreID = storeId;

		Intent storeDetailIntent = new Intent(getActivity(), StoreDetail.class);
		storeDetailIntent.putExtra("storeID", storeId);
		storeDetailIntent.putExtra("sort", "ALL");
		startActivityForResult(storeDetailIntent, Constants.CLEAR_ACT_STACK_REQUEST_CODE);
	}

	public void downloadMallData() {
		// A new handler is made per call; a non-zero arg1 is handled as a network failure and zero
		// as success.
		mMallDataHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				try {
					// Handle network errors to enable offline mode.
					if (msg.arg1 != 0) {

						AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
						builder.setTitle("Offline Mode Enabled");
						builder.setMessage("For the latest mall, promotion and store information, please ensure you have an internet connection.");
						builder.setPositiveButton("Retry", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Retry calls downloadMallData again, making a new handler while
								// the progress dialog stays up.
								downloadMallData();
							}
						});

						builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Cancel still ends the refresh, which dismisses the dialog and
								// shows the failure message unless the store is now known.
								contentRefreshComplete();
							}
						});

						AlertDialog alert = builder.create();
						alert.show();

					} else {
						contentRefreshComplete();
					}
				} catch (Exception e) {
					// Any exception while handling the result is only logged.
					e.printStackTrace();
				}
			}
		};

		// Download the latest mall data.
		mSOAppDelegate.mDataManager.refreshManagers("http://www.northgate-mall.example/api/v2/mall/all.json", "NorthgateMallOfflineMode.txt",
				"API_USERNAME", "API_PASSWORD", mMallDataHandler);
	}

	public void contentRefreshComplete() {
		// Called on both success and cancel; it rechecks whether the pushed store now exists
		// before opening it.
		if (mDialog != null) {
			mDialog.dismiss();
		}

		if (mSOAppDelegate.mDataManager.mStoreManager != null && mSOAppDelegate.mDataManager.mStoreManager.mStoreIDList != null
				&& mSOAppDelegate.mDataManager.mStoreManager.mStoreIDList.contains(mStoreIdFromPush)) {
			openStoreDetail(mStoreIdFromPush);
		} else {
			AppMsg.makeText(getActivity(), "Unable to download store detail - please try again later", AppMsg.STYLE_ALERT)
					.setLayoutGravity(Gravity.BOTTOM).show();
		}
	}

	// Creat listView and fill sections and indexes.
	public void createListView(boolean createListView) {
		// Rebuilds mStores and mStoreIDList for the current mode and does nothing while stores are
		// not loaded. A true argument builds a new adapter chain, while false only notifies the
		// existing adapter. Any exception is logged and leaves the previous list on screen.
		try {
			// Set stores.
			if (mSOAppDelegate.mDataManager.mStoreManager != null && mSOAppDelegate.mDataManager.mStoreManager.mStores != null) {
				// Get the category list.
				mCategories = new HashMap<Integer, HashMap<String, Object>>(
						mSOAppDelegate.mDataManager.mCategoryManager.mCategories);

				// New array with items deleted
				mStoreSortStringArray = new ArrayList<Integer>();

				// Example: categories {1: "Fashion", 2: "Restaurants"} give mStoreSortStringArray
				// [1] and mExcludeCategoryId [2].
				mExcludeCategoryId = new ArrayList<Integer>();

				// Put the right category into the new array
				Iterator<Entry<Integer, HashMap<String, Object>>> it = mCategories.entrySet().iterator();
				while (it.hasNext()) {
					Entry pairs = (Entry) it.next();
					boolean exist = false;

					for (int i = 0; i < mExcludeCategory.length; i++) {
						// Exclude the food categories from displaying.
						if (((HashMap) pairs.getValue()).get("name").equals(mExcludeCategory[i])) {
							exist = true;
							break;
						}
					}
					if (!exist) {
						// Keep the category id.
						mStoreSortStringArray.add((Integer) ((HashMap<String, Object>) pairs
								.getValue()).get("id"));
					} else {
						// Save the excluded category ids.
						mExcludeCategoryId.add((Integer) ((HashMap<String, Object>) pairs
								.getValue()).get("id"));
					}
				}

				// Set the available store.
				mStoreIDListFromCategory = mSOAppDelegate.mDataManager.mStoreManager
						.getStoresIDWithoutThisCategory(mExcludeCategoryId);
				// mStores keeps only the stores that survive exclusion, so search and getView see
				// only those.
				mStores = new HashMap<Integer, HashMap<String, Object>>();
				for (int i = 0; i < mStoreIDListFromCategory.size(); i++) {
					mStores.put(mStoreIDListFromCategory.get(i),
							mSOAppDelegate.mDataManager.mStoreManager.mStores.get(mStoreIDListFromCategory.get(i)));
				}

				if (mSortList == null || mSortList.equals(ALL_STORES)) {
					// Copied so that later clear() calls in the search and favourite paths do not
					// empty mStoreIDListFromCategory.
					mStoreIDList = new ArrayList<Integer>(mStoreIDListFromCategory);
				} else if (mSortList.equals(FAVOURITES)) {
					// Clear storeIDList and update it with favourite list.
					mStoreIDList = new ArrayList<Integer>();

					mFavStoreList = Util.loadFavouriteFromSharedPrefernces(getActivity(), "favourite_store_id", 0);
					// Favourites keep their stored order and are kept only if they are among the
					// non-excluded stores.
					for (int value : mFavStoreList) {
						// Only add those are in the right section.
						if (Util.favIDInTheRightSection(value, mStoreIDListFromCategory)) {
							mStoreIDList.add(value);
						}
					}

					if (mStoreIDList.size() == 0) {
						mStoreListView.setVisibility(View.GONE);
					}
				} else if (mSortList.equals(CATEGORIES)) {
					// Keep the list built from the selected categories.
				} else if (mSortList.equals(SEARCH)) {
					// A temporary list to hold store info after filtering.
					ArrayList<Integer> mStoreIDListNew = new ArrayList<Integer>();

					// Searches only mStores, so stores in excluded categories never match.
					Iterator<Entry<Integer, HashMap<String, Object>>> iterator = mStores.entrySet().iterator();
					while (iterator.hasNext()) {
						Entry<Integer, HashMap<String, Object>> pairs = iterator.next();
						String storeName = (String) pairs.getValue().get("name");
						int storeID = (Integer) pairs.getValue().get("id");

						// Keep stores whose name contains the query, ignoring case.
						if (storeName.length() >= mSearchString.length()) {
							if (storeName.toLowerCase().contains(mSearchString.toLowerCase())) {
								mStoreIDListNew.add(storeID);
							}
						}
					}

					// Update storeID list.
					mStoreIDList.clear();
					// The new list is in HashMap iteration order until the sort call that follows.
					mStoreIDList = new ArrayList<Integer>(mStoreIDListNew);
				}

				// Sort hash map after filtering.
				Util.sortHashMapAfterFiltering(mStores, mStoreIDList);

				if (mStoreIDList.size() == 0) {
					mStoreListView.setVisibility(View.GONE);
					// The connection message is set only in all-stores mode, where an empty list
					// means no store data at all.
					if (mSortList.equals(ALL_STORES)) {
						((GillisanTextView) mStoreView.findViewById(R.id.messageTV))
								.setText("Please check your Internet connection \nto view Northgate Mall's Stores");
					}
				} else {
					mStoreListView.setVisibility(View.VISIBLE);
				}

				if (createListView) {
					// StoreListAdapter is wrapped by ContextualUndoAdapter, which gives the
					// fling-to-reveal row with its two buttons, and then by
					// AlphaInAnimationAdapter, which fades rows in and supplies the section
					// indexer for fast scrolling.
					mStoreListAdapter = new StoreListAdapter();

					// inflate the xml for flinged away views
					View.inflate(getActivity(), R.layout.flinged_row, null);

					// The flinged row height is converted from dp to pixels for this screen.
					ContextualUndoAdapter contextualUndoAdapter = new ContextualUndoAdapter(mStoreListAdapter, R.layout.flinged_row,
							R.id.show_store_map, R.id.favourite_store,
							Util.dpInPx(getActivity(), Constants.FLINGED_ROW_HEIGHT));
					// Each wrapper is bound to the list view it acts on.
					contextualUndoAdapter.setAbsListView(mStoreListView);
					contextualUndoAdapter.setLeftButtonCallback(new MyLeftButtonClickCallback());
					contextualUndoAdapter.setRightButtonCallback(new MyRightButtonClickback());

					AlphaInAnimationAdapter mAlphaInAnimationAdapter = new AlphaInAnimationAdapter(contextualUndoAdapter);
					mAlphaInAnimationAdapter.setAbsListView(mStoreListView);
					mAlphaInAnimationAdapter.setSectionIndexerCallback(new MySectionIndexerCallback());

					// Set the adapter to the list.
					mStoreListView.setAdapter(mAlphaInAnimationAdapter);
					// Fast scroll uses the sections from MySectionIndexerCallback.
					mStoreListView.setFastScrollEnabled(true);
				} else {
					if (mStoreListAdapter != null) {
						mStoreListAdapter.notifyDataSetChanged();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Built from an array snapshot of mStoreIDList, but getCount and getView read the live outer
	 * list, so it tracks later changes after notifyDataSetChanged.
	 */
	public class StoreListAdapter extends ArrayAdapter<Object> implements SectionIndexer {
		/**
		 * A single holder field is reassigned on each getView and refers only to the row being
		 * drawn.
		 */
		private ViewHolder viewHolder = null;
		/**
		 * Section 0, "#", stands for names starting with a digit; sections 1 to 26 are the
		 * letters.
		 */
		private String mSections = "#ABCDEFGHIJKLMNOPQRSTUVWXYZ";

		public StoreListAdapter() {
			super(getActivity(), R.layout.store_list_cell, mStoreIDList.toArray());
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater inflater = getActivity().getLayoutInflater();

			View row = convertView;
			if (row == null) {
				viewHolder = new ViewHolder();
				row = inflater.inflate(R.layout.store_list_cell, parent, false);
				viewHolder.storeName = (GillisanBoldTextView) (row.findViewById(R.id.store_name));
				viewHolder.storeCategory = (GillisanTextView) (row.findViewById(R.id.store_category));
				viewHolder.favoriteIcon = (ImageView) (row.findViewById(R.id.favorite_icon));
				viewHolder.promo_icon = (ImageView) (row.findViewById(R.id.promo_icon));
				viewHolder.storePicIV = (ImageView) row.findViewById(R.id.storePicIV);
				row.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) row.getTag();
			}

			int storeId = mStoreIDList.get(position);
			// Name, level and favourite icon are set only when the store is in mStores.
			if (mStores.containsKey(storeId)) {
				viewHolder.storeName.setText((CharSequence) mStores.get(storeId).get("name"));
				// Determine whether the store is an exterior retailer.
				if (mStores.get(storeId).get("exterior_retailer") != null && (Boolean) mStores.get(storeId).get("exterior_retailer")) {
					viewHolder.storeCategory.setText("Exterior Retailer");
				} else {
					viewHolder.storeCategory.setText("Level " + mStores.get(storeId).get("z_coordinate"));
				}

				// Set favourite picture.
				if (Util.isFavStore(getActivity(), mFavStoreList, storeId, "favourite_store_id")) {
					// Only the row whose favourite state was just toggled animates; the reset to
					// -1 stops later redraws from animating again.
					if (mLastlyChangedFavouriteStore == storeId) {
						mLastlyChangedFavouriteStore = -1;
						Animation anim = new AlphaAnimation(0.0f, 1.0f);
						anim.setDuration(Constants.ANIMATION_FAVOURITE_BUTTON_DURATION);
						viewHolder.favoriteIcon.startAnimation(anim);
					}

					viewHolder.favoriteIcon.setVisibility(View.VISIBLE);
				} else {
					if (mLastlyChangedFavouriteStore == storeId) {
						mLastlyChangedFavouriteStore = -1;
						// Fades the icon out for a store that was just removed from favourites.
						Animation anim = new AlphaAnimation(1.0f, 0.0f);
						anim.setDuration(Constants.ANIMATION_FAVOURITE_BUTTON_DURATION);
						viewHolder.favoriteIcon.startAnimation(anim);
					}

					viewHolder.favoriteIcon.setVisibility(View.GONE);
				}
			}

			// A missing or non-int[] promotions value throws and also hides the icon; INVISIBLE
			// keeps the icon's space in the row.
			try {
				// Get the list of promotions of the store.
				int promotionsArray[] = (int[]) mStores.get(storeId).get("promotions");
				// Show promotion icon if the store has any promotion.
				if (promotionsArray.length > 0) {
					viewHolder.promo_icon.setVisibility(View.VISIBLE);
				} else {
					viewHolder.promo_icon.setVisibility(View.INVISIBLE);
				}
			} catch (Exception e) {
				viewHolder.promo_icon.setVisibility(View.INVISIBLE);
			}

			// The store's front image path is appended to the site host; Picasso shows the default
			// store picture while loading and on failure.
			String storeFrontUrl = "http://www.northgate-mall.example" + mStores.get(storeId).get("store_front_url");
			Picasso.with(getActivity()).load(storeFrontUrl).placeholder(R.drawable.default_store).error(R.drawable.default_store)
					.into(viewHolder.storePicIV);

			return row;
		}

		@Override
		public int getCount() {
			return mStoreIDList.size();
		}

		@Override
		public int getPositionForSection(int section) {
			// Search backwards from the section for the first store starting with it;
			// section 0 ("#") matches store names starting with a digit.
			for (int i = section; i >= 0; i--) {
				for (int j = 0; j < getCount(); j++) {
					if (i == 0) {
						for (int k = 0; k <= 9; k++) {
							int storeId = mStoreIDList.get(j);
							if (Util.StringMatcher.match(String.valueOf(((CharSequence) mStores.get(storeId).get("name")).charAt(0)), String.valueOf(k)))
								return j;
						}
					} else {
						int storeId = mStoreIDList.get(j);
						if (Util.StringMatcher.match(String.valueOf(((CharSequence) mStores.get(storeId).get("name")).charAt(0)),
								String.valueOf(mSections.charAt(i)))) {
							return j;
						}
					}
				}
			}
			return 0;
		}

		@Override
		public int getSectionForPosition(int position) {
			// Every position reports section 0.
			return 0;
		}

		@Override
		public Object[] getSections() {
			// Returns one single-character string per entry of mSections, 27 in all.
			String[] sections = new String[mSections.length()];
			for (int i = 0; i < mSections.length(); i++) {
				sections[i] = String.valueOf(mSections.charAt(i));
			}

			return sections;
		}

		/**
		 * Caches a row's child views so recycled rows skip findViewById.
		 */
		class ViewHolder {
			GillisanBoldTextView storeName;
			GillisanTextView storeCategory;
			ImageView favoriteIcon;
			ImageView promo_icon, storePicIV;
		}
	}

	/**
	 * Forwards the wrapper's section queries to the current mStoreListAdapter, which is replaced
	 * on each full rebuild.
	 */
	private class MySectionIndexerCallback implements AlphaInAnimationAdapter.SectionIndexerCallback {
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
	 * Left button of a flinged row changes the store's favourite state.
	 */
	private class MyLeftButtonClickCallback implements ContextualUndoAdapter.LeftButtonCallback {
		@Override
		public void leftButtonClicked(int position) {

			// Record most recently changed favourite store.
			mLastlyChangedFavouriteStore = mStoreIDList.get(position);

			// Google Analytics.
			Util.recordFavouriteWithCategory(
					mSOAppDelegate,
					"Store",
					mSOAppDelegate.mDataManager.mStoreManager.getString(mStoreIDList.get(position),"name"),
					(int) mStoreIDList.get(position), getActivity(), "favourite_store_id");

			// Update favourite list.
			Util.saveFavouriteToSharedPrefernces(getActivity(), "favourite_store_id", mStoreIDList.get(position));
			// Reloaded after saving so getView and the favourites filter see the new state.
			mFavStoreList = Util.loadFavouriteFromSharedPrefernces(getActivity(), "favourite_store_id", 0);
			if (mSortList.equals(FAVOURITES)) {
				if (mStoreIDList != null) {
					// Cleared and refilled in place, so a store that is no longer a favourite
					// drops out of the favourites list at once.
					mStoreIDList.clear();

					for (int value : mFavStoreList) {
						// Only add those are in the right section.
						if (Util.favIDInTheRightSection(value, mStoreIDListFromCategory)) {
							mStoreIDList.add(value);
						}
					}
				}
			}

			// Sort hash map after filtering.
			Util.sortHashMapAfterFiltering(mStores, mStoreIDList);

			// Redraws rows, which starts the favourite icon animation.
			mStoreListAdapter.notifyDataSetChanged();
		}
	}

	private class MyRightButtonClickback implements ContextualUndoAdapter.RightButtonCallback {

		@Override
		public void rightButtonClicked(int position) {
			// The store ID is set on the delegate before the map fragment is shown, and the
			// sliding menu is then closed onto the content.
			mSOAppDelegate.mStoreID = mStoreIDList.get(position);
			((MainActivity) getActivity()).changeFrgmentByTag(getString(R.string.fragment_map));
			((MainActivity) getActivity()).getSlidingMenu().showContent();
		}
	}

	// Tab Listener
	public class TabListener<T extends Fragment> implements ActionBar.TabListener {
		/**
		 * Mode tag copied into mSortList when the tab is selected.
		 */
		private final String mTag;

		public TabListener(String tag) {
			mTag = tag;
		}

		@Override
		public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
			mSortList = mTag;
			// Each tab selection builds a new adapter chain for the new mode; reselecting a tab
			// does nothing.
			createListView(true);
		}

		@Override
		public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
		}

		@Override
		public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		try {
			// Only the category picker's OK result is handled; any exception here is ignored
			// silently.
			if (requestCode == CATOGORIES) {
				if (resultCode == getActivity().RESULT_OK) {
					mSelectedCategories = data.getIntegerArrayListExtra("selectedCategories");

					// Show stores from selected categories.
					if (mSelectedCategories.size() == 0) {
						// An empty selection goes back to all stores.
						mSortList = ALL_STORES;
					} else {
						mSortList = CATEGORIES;
						// In categories mode, createListView keeps this list as it is, so it is
						// built here instead.
						mStoreIDList.clear();

						for (int categoryID : mSelectedCategories) {
							int[] stores = (int[]) mSOAppDelegate.mDataManager.mCategoryManager.mCategories.get(categoryID).get("store_ids");
							for (int storeID : stores) {
								// A store in several chosen categories is added once; for example,
								// categories with stores [10, 11] and [11, 12] give [10, 11, 12].
								if (!doesIDExist(mStoreIDList, storeID)) {
									mStoreIDList.add(storeID);
								}
							}
						}
					}

					// Sort hash map after filtering.
					Util.sortHashMapAfterFiltering(mSOAppDelegate.mDataManager.mStoreManager.mStores, mStoreIDList);

					createListView(true);
				}
			}
		} catch (Exception e) {
		}
	}

	public boolean doesIDExist(ArrayList<Integer> idList, int ID) {
		boolean exists = false;
		for (int i = 0; i < idList.size(); i++) {
			// The Integer is unboxed to int before comparing, so values are compared, not
			// references.
			if (idList.get(i) == ID) {
				exists = true;
				break;
			}
		}
		return exists;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (mActionBar != null) {
			// Removing the tabs lets the next initActionBar add new ones whose listeners belong to
			// the current fragment instance.
			mActionBar.removeAllTabs();
		}
	}
}
