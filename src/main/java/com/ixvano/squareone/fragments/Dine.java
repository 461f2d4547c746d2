/*
 * Shows the mall's dining stores in a fast-scrolling list that can be limited to all dining,
 * favourites, search matches or categories picked on another screen. Every path meets in
 * createListView. It finds the categories whose names match the dining names, asks the store
 * manager for their stores and fills mDines, then picks mDineIDList according to mSortList.
 * Finally it either builds a new adapter chain or refreshes the current one. The tab listener, the
 * search listener and onActivityResult each set mSortList before calling it. mDineIDList maps each
 * list position to a store id and is shared by the adapter, the row click handler and both
 * swipe-button callbacks.
 */
package com.ixvano.squareone.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.Html;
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
import java.util.Map;

public class Dine extends SherlockFragment {
	public StoreListAdapter mDineListAdapter;
	/**
	 * Category names compared with equals against each category's "name"; only categories with one
	 * of these exact names count as dining.
	 */
	public String[] mDineSortString = { "Restaurants", "Specialty Food" };
	/**
	 * Ids of the matching dining categories, rebuilt on every createListView call.
	 */
	public ArrayList<Integer> mDiningSortStringArray;

	IndexableListView mDineListView;
	LinearLayout storesLL;
	RelativeLayout storeHeaderRL;
	LinearLayout storeHeaderSearchRL;

	RelativeLayout splashScreenRL;

	EditText et_search;
	ImageButton cancelSearchIB;

	GillisanBoldTextView headerTV;
	View mDineView;
	ActionBar mActionBar;

	/**
	 * Request code for the Categories screen; onActivityResult only acts on results carrying it.
	 */
	private final int CATOGORIES = 0;

	ImageButton tabFavsIB;
	ImageButton tabDinesIB;
	ImageButton searchIB;
	ImageButton categoryIB;

	private ArrayList<Integer> mSelectedCategories;
	/**
	 * Store ids currently shown, in display order; index i is list row i, so it must be replaced
	 * or refilled before the adapter is notified.
	 */
	private ArrayList<Integer> mDineIDList;
	/**
	 * Every dining store id before any tab, search or category filter; the favourites filters test
	 * against it.
	 */
	private ArrayList<Integer> mDineIDListFromCategory;
	/**
	 * Store id to attribute map holding only dining stores; the search loop and getView read
	 * names, levels and images from it.
	 */
	private HashMap<Integer, HashMap<String, Object>> mDines;

	private HashMap<Integer, HashMap<String, Object>> mCategories;

	int[] mFavDineList;

	AppDelegate mSOAppDelegate;
	ImageButton tabMenu;

	/**
	 * Holds one of ALL_DINES, FAVOURITES, CATEGORIES or SEARCH and chooses which branch of
	 * createListView fills mDineIDList.
	 */
	private String mSortList;

	private String ALL_DINES = "ALL DINING";
	private String FAVOURITES = "FAVOURITES";
	private String CATEGORIES = "categories";
	private String SEARCH = "search";

	String mSearchString;

	/**
	 * Id of the store whose favourite state was just toggled, so getView animates its icon once;
	 * -1 means no pending animation.
	 */
	int mLastlyChangedFavouriteStore = -1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Registers this fragment on the application object so other parts of the app can reach
		// it.
		mSOAppDelegate = (AppDelegate) getActivity()
				.getApplicationContext();
		mSOAppDelegate.mDine = Dine.this;

		// ////////TUTORIALS//////////
		Integer tutorialStoresShown = Util.loadFromSharedPrefernces(
				getActivity(), "tutorial_stores_read", 0); // (activity,
															// keyName,
															// defaultValue);
		if (tutorialStoresShown == 0) {
			Util.saveToSharedPrefernces(getActivity(),
					"tutorial_stores_read", 1);
			Intent cateogiresIntent = new Intent(getActivity(),
					TutorialPager.class);
			ArrayList<Integer> tutorialPages = new ArrayList<Integer>();
			tutorialPages.add(R.drawable.tutorial_stores);
			cateogiresIntent.putIntegerArrayListExtra("tutorialPages",
					tutorialPages);
			startActivity(cateogiresIntent);
		}

	}

	/*
	 * Override the onCreateView method to create a layout from the xml layout
	 * file to the layouts root
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mDineView = inflater.inflate(R.layout.stores_dine, container, false);
		mDineListView = (IndexableListView) mDineView
				.findViewById(R.id.storeListView);
		mDineListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// arg2 is the row position, turned into a store id through mDineIDList, so that
				// list must be in the same order as the adapter.
				int storeID = mDineIDList.get(arg2);
				mSOAppDelegate.mStoreID = storeID;

				Intent storeDetailIntent = new Intent(getActivity(),
						StoreDetail.class);
				storeDetailIntent.putExtra("storeID", storeID);
				storeDetailIntent.putExtra("sort", "DINING");
				// Only CATOGORIES results are handled in onActivityResult, so the result from the
				// store detail screen changes nothing here.
				startActivityForResult(storeDetailIntent, Constants.CLEAR_ACT_STACK_REQUEST_CODE);
			}
		});

		// Starts with no categories selected and in all-dining mode, then builds the adapter chain
		// for the first time.
		mSelectedCategories = new ArrayList<Integer>();
		mSortList = ALL_DINES;
		createListView(true);

		return mDineView;
	}
	
	@Override
	public void onResume() {
		
		super.onResume();
		mSOAppDelegate.mDataManager.recordScreen("Dining List");
		// Redraws the rows so getView runs again and shows the current favourite data.
		if(mDineListAdapter != null)
			mDineListAdapter.notifyDataSetChanged();
		initActionBar();
	}

	public void initActionBar() {
		setHasOptionsMenu(true);
		mActionBar = ((SherlockFragmentActivity) getActivity())
				.getSupportActionBar();
		mActionBar.setLogo(R.drawable.menu_dine);
		mActionBar.show();
		getActivity().setTitle("DINING");

		// Tabs are added only when the bar has none, so repeated onResume calls don't duplicate
		// them; onDestroyView clears them again.
		if (mActionBar.getTabCount() == 0) {
			mActionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);

			ActionBar.Tab tab = mActionBar
					.newTab()
					.setText(ALL_DINES)
					.setTabListener(new TabListener<Fragment>(ALL_DINES));

			mActionBar.addTab(tab);
			tab = mActionBar
					.newTab()
					.setText(FAVOURITES)
					.setTabListener(
							new TabListener<Fragment>(FAVOURITES));
			mActionBar.addTab(tab);
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu,
			MenuInflater inflater) {
		// ADD search and filter icon

		// Inflate the menu items for use in the action bar
		inflater.inflate(R.menu.store_menu, menu);

		MenuItem searchItem = menu.findItem(R.id.action_search);
		searchItem.collapseActionView();
		SearchView searchView = (SearchView) searchItem.getActionView();
		searchView.setQueryHint(Html
				.fromHtml("<font color = #14DEDEDE>Search Dines</font>"));
		searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
			// Submitting the query does nothing; the list is filtered as the
			// text changes

			@Override
			public boolean onQueryTextSubmit(String query) {
				return false;
			}

			// Here, we overwrite the onQueryTextChange so we can save the
			// string when the user enters one. Use it to set a local string
			// equal to the query string you get from the EditText

			@Override
			public boolean onQueryTextChange(String newText) {
				// Empty text returns to all dining and only refreshes the current adapter; any
				// other text switches to SEARCH and rebuilds the adapter, e.g. typing "piz".
				mSearchString = newText;
				if (mSearchString.equals("")) {
					mSortList = ALL_DINES;
					createListView(false);
				} else {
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

		switch (item.getItemId()) {
		case android.R.id.home:
			mSOAppDelegate.mMainActivity.pressMenu();

			return true;
		case R.id.action_search:
			return true;
		case R.id.action_filter:

			// The picker receives the current selections and its answer returns through
			// onActivityResult with the CATOGORIES code.
			mSortList = CATEGORIES;
			mActionBar.selectTab(mActionBar.getTabAt(0));

			Intent cateogiresIntent = new Intent(getActivity(),
					Categories.class);
			if (mSelectedCategories != null) {
				cateogiresIntent.putIntegerArrayListExtra("selectedCategories",
						mSelectedCategories);
				cateogiresIntent.putExtra("sort", "DINING");

			}
			startActivityForResult(cateogiresIntent, CATOGORIES);
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * Passing true builds a new adapter chain, false only notifies the current adapter; nothing
	 * happens until categories are loaded, and any exception is printed and ignored.
	 */
	public void createListView(boolean createListView) {
		try {
			// Only build the list once the categories are available
			if (mSOAppDelegate.mDataManager.mCategoryManager != null
					&& mSOAppDelegate.mDataManager.mCategoryManager.mCategories != null) {
				mDiningSortStringArray = new ArrayList<Integer>();
				// Works on a copy of the category map so the loop below reads a snapshot.
				mCategories = new HashMap<Integer, HashMap<String, Object>>(
						mSOAppDelegate.mDataManager.mCategoryManager.mCategories);

				Iterator it = mCategories.entrySet().iterator();
				while (it.hasNext()) {
					Map.Entry pairs = (Map.Entry) it.next();
					Boolean exist = false;
					// A category whose name is "Restaurants" matches index 0, so its "id" is added
					// to the dining category ids.
					for (int i = 0; i < mDineSortString.length; i++) {
						if (((HashMap<String, Object>) pairs.getValue()).get(
								"name").equals(mDineSortString[i])) {
							exist = true;
							break;
						}
					}
					if (exist)
						mDiningSortStringArray
								.add(((Integer) ((HashMap<String, Object>) pairs
										.getValue()).get("id")));
				}

				// Hash Map for Stores with this index
				mDineIDListFromCategory = mSOAppDelegate.mDataManager.mStoreManager
						.getStoresIDWithThisCategory(mDiningSortStringArray);
				// Keeps only the dining stores' entries, keyed by store id, taken from the full
				// store map.
				mDines = new HashMap<Integer, HashMap<String, Object>>();
				for (int i = 0; i < mDineIDListFromCategory.size(); i++) {
					mDines.put(
							mDineIDListFromCategory.get(i),
							mSOAppDelegate.mDataManager.mStoreManager.mStores
									.get(mDineIDListFromCategory.get(i)));
				}

				// A null or ALL_DINES mode goes to the else branch and shows every dining store.
				if (mSortList != null && !mSortList.equals(ALL_DINES)) {
					// try to filter the list using the sort array {favourites,
					// categories, search,}
					if (mSortList.equals(FAVOURITES)) {
						mDineIDList = new ArrayList<Integer>();

						mFavDineList = Util.loadFavouriteFromSharedPrefernces(
								getActivity(),
								"favourite_store_id", 0);

						// Keeps only favourites that are also dining stores, so favourite stores
						// from other sections are left out.
						for (int favID : mFavDineList) {
							if (Util.favIDInTheRightSection(favID,
									mDineIDListFromCategory))
								mDineIDList.add(favID);
						}

						if (mDineIDList.size() == 0) {
							mDineListView.setVisibility(View.GONE);
						}
					} else if (mSortList.equals(CATEGORIES)) {
						// the list was already filtered in onActivityResult
					} else if (mSortList.equals(SEARCH)) {
						ArrayList<Integer> mStoreIDListNew = new ArrayList<Integer>();
						Iterator it1 = mDines.entrySet().iterator();
						while (it1.hasNext()) {
							Map.Entry<Integer, HashMap<String, Object>> pairs = (Map.Entry<Integer, HashMap<String, Object>>) it1
									.next();

							String storeName = (String) pairs.getValue().get(
									"name");
							int storeID = (Integer) pairs.getValue().get("id");

							// Matching is a case-insensitive substring test: "piz" matches "Pizza
							// Place"; names shorter than the query are skipped.
							if (storeName.length() >= mSearchString.length()
									&& storeName.toLowerCase().contains(
											mSearchString.toLowerCase())) {

								mStoreIDListNew.add(storeID);
							}
						}
						// The field now points to a new list, and the adapter reads the field on
						// every getCount and getView, so it sees the new contents.
						mDineIDList.clear();
						mDineIDList = new ArrayList<Integer>(mStoreIDListNew);
					}
				} else {
					mDineIDList = new ArrayList<Integer>(
							mDineIDListFromCategory);
				}

				// Sort using Hashmap
				Util.sortHashMapAfterFiltering(mDines, mDineIDList);

				if (mDineIDList.size() == 0) {
					mDineListView.setVisibility(View.GONE);

					// Only all-dining mode shows the connection message, since an empty list there
					// means no store data; empty favourites or search results leave the message as
					// it is.
					if (mSortList.equals(ALL_DINES)) {
						GillisanTextView messageTV = (GillisanTextView) mDineView
								.findViewById(R.id.messageTV);
						messageTV.setText("Please check your Internet connection \nto view Dining listing");
					}
				} else {
					mDineListView.setVisibility(View.VISIBLE);
				}

				if (createListView) {

					// The constructor hands ArrayAdapter a snapshot array, but getCount and
					// getView read mDineIDList directly.
					mDineListAdapter = new StoreListAdapter();

					View.inflate(getActivity(),
							R.layout.flinged_row, null);
					
					// Wraps the base adapter so a swiped row turns into flinged_row with a map
					// button and a favourite button; the row height is converted from dp to
					// pixels.
					ContextualUndoAdapter contextualUndoAdapter = new ContextualUndoAdapter(
							mDineListAdapter, R.layout.flinged_row,
							R.id.show_store_map, R.id.favourite_store,
							Util.dpInPx(getActivity(), Constants.FLINGED_ROW_HEIGHT));
					
					contextualUndoAdapter.setAbsListView(mDineListView);
					// The left button toggles the favourite and the right button opens the map for
					// that row's store.
					contextualUndoAdapter.setLeftButtonCallback(new MyLeftButtonClickCallback());
					contextualUndoAdapter.setRightButtonCallback(new MyRightButtonClickback());
					
					// The outer adapter adds the fade-in effect; fast-scroll section queries reach
					// StoreListAdapter through MySectionIndexerCallback, so mDineListAdapter must
					// be set first.
					AlphaInAnimationAdapter mAlphaInAnimationAdapter = new AlphaInAnimationAdapter(contextualUndoAdapter);
					mAlphaInAnimationAdapter.setAbsListView(mDineListView);

					
					mAlphaInAnimationAdapter.setSectionIndexerCallback(new MySectionIndexerCallback());
					
					mDineListView.setAdapter(mAlphaInAnimationAdapter);

					mDineListView.setFastScrollEnabled(true);

				} else {
					if (mDineListAdapter != null)
						mDineListAdapter.notifyDataSetChanged();
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Passes the fast-scroll section queries of the outer animation adapter to the current
	 * mDineListAdapter.
	 */
	private class MySectionIndexerCallback implements AlphaInAnimationAdapter.SectionIndexerCallback {

		@Override
		public int getPositionForSection(int sectionIndex) {
			return  mDineListAdapter.getPositionForSection(sectionIndex);
		}

		@Override
		public Object[] getSection() {
			return mDineListAdapter.getSections();
		}
	}
	
	private class MyLeftButtonClickCallback implements ContextualUndoAdapter.LeftButtonCallback {

		@Override
		public void leftButtonClicked(int position) {
			// Remembered so the next getView for this store fades its favourite icon in or out.
			mLastlyChangedFavouriteStore = mDineIDList.get(position);
			Util.recordFavouriteWithCategory(
					mSOAppDelegate,
					"Store",
					mSOAppDelegate.mDataManager.mStoreManager.getString(mDineIDList.get(position), "name"),
					mDineIDList.get(position), getActivity(),
					"favourite_store_id");
			
			// Stores the change, then reloads the favourite array so mFavDineList matches what is
			// saved.
			Util.saveFavouriteToSharedPrefernces(
					getActivity(),
					"favourite_store_id",
					mDineIDList.get(position));
			
			mFavDineList = Util.loadFavouriteFromSharedPrefernces(
					getActivity(),
					"favourite_store_id", 0);
			
			// In favourites mode the visible list is rebuilt from the reloaded favourites with the
			// same dining-only filter that createListView uses.
			if (mSortList.equals(FAVOURITES) && mDineIDList != null) {
				mDineIDList.clear();
				for (int favID : mFavDineList) {
					if (Util.favIDInTheRightSection(favID,
							mDineIDListFromCategory))
						mDineIDList.add(favID);
				}
			}
			
			Util.sortHashMapAfterFiltering(mDines, mDineIDList);

			mDineListAdapter.notifyDataSetChanged();
		}
	}
	
	private class MyRightButtonClickback implements ContextualUndoAdapter.RightButtonCallback {

		@Override
		public void rightButtonClicked(int position) {
			// The map screen reads mStoreID, so it is set before switching fragments and showing
			// the sliding menu's content.
			mSOAppDelegate.mStoreID = mDineIDList
					.get(position);

			((MainActivity) getActivity())
					.changeFrgmentByTag(getString(R.string.fragment_map));
			((MainActivity) getActivity()).getSlidingMenu().showContent();
		
		}
	}

	/**
	 * Caches a row's child views in the row's tag so recycled rows skip findViewById.
	 */
	class ViewHolder {
		GillisanBoldTextView storeName;
		GillisanTextView storeCategory;
		ImageView favoriteIcon;
		ImageView promo_icon;
		ImageView storePicIV;
	}

	public class StoreListAdapter extends ArrayAdapter<Object> implements SectionIndexer{

		/**
		 * Reassigned on every getView call; it always refers to the holder of the row currently
		 * being bound.
		 */
		private ViewHolder viewHolder = null;

		public StoreListAdapter() {
			super(Dine.this.getActivity(), R.layout.rest_list_cell,
					mDineIDList.toArray());

		}

		@Override
		public View getView(int position, View v, ViewGroup parent) {

			LayoutInflater inflater = getActivity().getLayoutInflater();

			if (v == null) {
				viewHolder = new ViewHolder();
				v = inflater
						.inflate(R.layout.rest_list_cell, parent, false);
				viewHolder.storeName = (GillisanBoldTextView) v
						.findViewById(R.id.store_name);
				viewHolder.storeCategory = (GillisanTextView) v
						.findViewById(R.id.store_category);
				viewHolder.favoriteIcon = (ImageView) v
						.findViewById(R.id.favorite_icon);
				viewHolder.promo_icon = (ImageView) v
						.findViewById(R.id.promo_icon);
				viewHolder.storePicIV = (ImageView) v
						.findViewById(R.id.storePicIV);
				v.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) v.getTag();
			}

			// Position maps to a store id through the shared list, so getCount and getView must
			// see the same list.
			int storeId = mDineIDList.get(position);

			if (mDines.containsKey(storeId)) {

				viewHolder.storeName.setText((CharSequence) mDines.get(storeId)
						.get("name"));
				if (mDines.get(storeId).get("exterior_retailer") != null
						&& (Boolean) mDines.get(storeId).get(
								"exterior_retailer")) {
					viewHolder.storeCategory.setText("Exterior Retailer");
				} else {
					viewHolder.storeCategory.setText("Level "
							+ mDines.get(storeId).get("z_coordinate"));
				}

				// When the just-toggled store is now a favourite its icon fades in from 0 to 1,
				// otherwise it fades out; resetting the field to -1 limits this to one redraw.
				if (Util.isFavStore(getActivity(), mFavDineList, storeId,
						"favourite_store_id")) {
					if (mLastlyChangedFavouriteStore == storeId) {
						mLastlyChangedFavouriteStore = -1;
						Animation anim = new AlphaAnimation(0.0f, 1.0f);
						anim.setDuration(Constants.ANIMATION_FAVOURITE_BUTTON_DURATION); // You can manage the time of
												// the blink with this parameter
						viewHolder.favoriteIcon.startAnimation(anim);
					}
					viewHolder.favoriteIcon.setVisibility(View.VISIBLE);
				} else {
					if (mLastlyChangedFavouriteStore == storeId) {
						mLastlyChangedFavouriteStore = -1;
						Animation anim = new AlphaAnimation(1.0f, 0.0f);
						anim.setDuration(Constants.ANIMATION_FAVOURITE_BUTTON_DURATION); // You can manage the time of
												// the blink with this parameter
						viewHolder.favoriteIcon.startAnimation(anim);
					}
					viewHolder.favoriteIcon.setVisibility(View.GONE);
				}
			}

			// "promotions" is an int array; any entry shows the promo icon, and INVISIBLE keeps
			// the icon's space so the row layout stays the same.
			int[] promoIds = (int[]) mDines.get(storeId)
					.get("promotions");
			if (promoIds.length > 0) {
				viewHolder.promo_icon.setVisibility(View.VISIBLE);
			} else {
				viewHolder.promo_icon.setVisibility(View.INVISIBLE);
			}
			// The image address is a fixed prefix plus the store's "store_front_url"; Picasso
			// shows default_restaurants while loading and when loading fails.
			String storeFrontUrl = "http://www.mall.example"
					+ mDines.get(storeId).get("store_front_url");
			Picasso.with(getActivity()).load(storeFrontUrl)
					.placeholder(R.drawable.default_restaurants)
					.error(R.drawable.default_restaurants)
					.into(viewHolder.storePicIV);

			return v;
		}

		@Override
		public int getCount() {
			return mDineIDList.size();
		}
		
		/**
		 * Section 0 is '#', for names starting with a digit, and sections 1 to 26 are letters A to
		 * Z.
		 */
		private String mSections = "#ABCDEFGHIJKLMNOPQRSTUVWXYZ";

		@Override
		public int getPositionForSection(int section) {
			// Iterate over the sections in reverse order to find the closest
		    // matching row
		    for (int i = section; i >= 0; i--) {
		       for (int j = 0; j < getCount(); j++) {
		           if (i == 0) {
		               // For numeric section
		               for (int k = 0; k <= 9; k++) {
		            	   int storeId = mDineIDList.get(j);
		                   if (Util.StringMatcher.match(String.valueOf(((CharSequence) mDines.get(storeId).get("name")).charAt(0)), String.valueOf(k)))
		                       return j;
		               }
		           } else {
		        	   int storeId = mDineIDList.get(j);
		               if (Util.StringMatcher.match(String.valueOf(((CharSequence) mDines.get(
		            		   
		            		   storeId ).get("name")).charAt(0)),
		                      String.valueOf(mSections.charAt(i))))
		                  return j;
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
			String[] sections = new String[mSections.length()];
		    // Builds the one-character section labels the fast-scroll overlay shows.
		    for (int i = 0; i < mSections.length(); i++)
		        sections[i] = String.valueOf(mSections.charAt(i));
		    return sections;
		}

	}

	/**
	 * Linear search used to skip duplicate store ids when the selected categories are merged.
	 */
	public boolean doesIDExist(ArrayList<Integer> al, int ID) {
		for (int i = 0; i < al.size(); i++) {
			if (al.get(i) == ID) {
				return true;
			}
		}
		return false;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		try {
			// Check which request we're responding to
			if (requestCode == CATOGORIES) {
				// Make sure the request was successful
            	if (resultCode == getActivity().RESULT_OK) {
            		// An empty selection goes back to all dining. Otherwise the store_ids of all
            		// chosen categories are merged without repeats, e.g. [4,7] and [7,9] give
            		// [4,7,9].
            		mSelectedCategories = data
							.getIntegerArrayListExtra("selectedCategories");
					if (mSelectedCategories.size() == 0)
						mSortList = ALL_DINES;
					else {
						mSortList = CATEGORIES;
						mDineIDList.clear();
						for (int categoryID : mSelectedCategories) {

							int[] stores = (int[]) mSOAppDelegate.mDataManager.mCategoryManager.mCategories
									.get(categoryID).get("store_ids");

							for (int storeID : stores) {
								if (!doesIDExist(mDineIDList, storeID)) {
									mDineIDList.add(storeID);
								}
							}
						}
					}

					// Rebuilt for both an empty and a non-empty selection so the new mode takes
					// effect.
					createListView(true);
				}

			}
		} catch (Exception e) {
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();

		if (mActionBar != null) {
			// Tabs are tied to this view; removing them lets initActionBar's tab-count check add
			// fresh tabs next time.
			mActionBar.removeAllTabs();
		}
	}

	/**
	 * The tag is a mode string; selecting a tab makes it the mode and rebuilds the list, while
	 * unselecting or reselecting does nothing.
	 */
	public class TabListener<T extends Fragment> implements
			ActionBar.TabListener {
		private final String mTag;

		public TabListener(String tag) {
			mTag = tag;
		}

		public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
			mSortList = mTag;
			createListView(true);
		}

		public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
		}

		public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
		}
	}
}
