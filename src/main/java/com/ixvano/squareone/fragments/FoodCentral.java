/*
 * Shows the mall's food stores as a list that can be filtered, and is kept on the application
 * delegate so other screens can reach it. createListView is the single rebuild path: it picks the
 * stores whose category is named "Food Central", narrows them by the mode held in mSortList, and
 * then attaches a new adapter chain or refreshes the current one. The action bar tabs, the search
 * box, the category picker result and the swipe-row favourite button each set the mode or the id
 * list and then call createListView. The list adapter, the swipe callbacks and the section indexer
 * all read the shared mDineIDList and mDines, so positions always refer to the current filtered
 * order.
 */
package com.ixvano.squareone.fragments;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.Html;
import android.view.Display;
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

/**
 * The action bar stays hidden while a full-screen splash image fades in, and the tabs and menu
 * only appear once the splash is removed.
 */
public class FoodCentral extends SherlockFragment {


	ImageButton categoryIB, searchIB, tabDinesIB, tabFavsIB, tabMenu, cancelSearchIB;
	EditText et_search;
	LinearLayout storesLL;
	AppDelegate mSOAppDelegate;
	View mDineView;
	IndexableListView mDineListView;
	public StoreListAdapter mDineListAdapter;
	RelativeLayout storeHeaderRL;
	LinearLayout storeHeaderSearchRL;
	GillisanBoldTextView headerTV;
	ImageView splashScreenIV;
	Bitmap foodCentralBgBitmap;
	ActionBar mActionBar;

	/**
	 * Set by the favourite button so that the next getView call for that store animates its star
	 * icon, after which it goes back to -1.
	 */
	int mLastlyChangedFavouriteStore = -1;// -1 means no recently changed favourite store
	/**
	 * Latest text from the search box; only read while mSortList is SEARCH.
	 */
	String mSearchString;
	int[] mFavDineList;

	/**
	 * Current list mode; holds one of ALL_DINES, FAVOURITES, CATEGORIES or SEARCH, and the first
	 * two also serve as the tab texts and listener tags.
	 */
	private String mSortList;
	/**
	 * mDineIDListFromCategory holds every food-court store id, and mDineIDList is the subset
	 * shown, whose order defines list positions.
	 */
	private ArrayList<Integer> mDineIDList, mDineIDListFromCategory;
	/**
	 * mDines maps a store id to its attribute map (name, id, z_coordinate, promotions,
	 * store_front_url); mCategories is a copy of the category map taken on each rebuild.
	 */
	private HashMap<Integer, HashMap<String, Object>> mDines, mCategories;
	public ArrayList<Integer> mDiningSortStringArray;
	private ArrayList<Integer> mSelectedCategories;
	private String ALL_DINES = "ALL FOOD CENTRAL";
	private String FAVOURITES = "FAVOURITES";
	private String CATEGORIES = "categories";
	private String SEARCH = "search";
	private final  int CATOGORIES = 0;
	/**
	 * Categories whose name equals one of these strings count as food-court categories in
	 * createListView.
	 */
	public String[] mFoodCentralSortString = new String[] { "Food Central" };

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registers this fragment on the application object so code outside the fragment can reach
		// it.
		mSOAppDelegate = (AppDelegate) getActivity().getApplicationContext();
		mSOAppDelegate.mFoodCentral = this;

		// The tutorial is shown only on the first visit: the flag is saved as 1 before the pager
		// starts, so later creations skip it.
		if (Util.loadFromSharedPrefernces(getActivity(), "tutorial_stores_read", 0) == 0) {
			Util.saveToSharedPrefernces(getActivity(), "tutorial_stores_read", 1);
			
			Intent tutorialPagerIntent = new Intent(getActivity(), TutorialPager.class);
			ArrayList<Integer> tutorialPageNumbers = new ArrayList<Integer>();
			tutorialPageNumbers.add(R.drawable.tutorial_stores);

			tutorialPagerIntent.putIntegerArrayListExtra("tutorialPages", tutorialPageNumbers);
			startActivity(tutorialPagerIntent);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
		mDineView = inflater.inflate(R.layout.stores_dine, container, false);
		// Row positions index straight into mDineIDList, so the clicked store id is stored on the
		// delegate and also passed to StoreDetail with the "FC" sort tag.
		mDineListView = (IndexableListView) mDineView.findViewById(R.id.storeListView); 
		mDineListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				int mStoreIDSelected = mDineIDList.get(arg2);
				mSOAppDelegate.mStoreID = mStoreIDSelected;
				Intent intent = new Intent(getActivity(), StoreDetail.class);
				intent.putExtra("storeID", mStoreIDSelected);
				intent.putExtra("sort", "FC");
				startActivityForResult(intent, Constants.CLEAR_ACT_STACK_REQUEST_CODE);
			}
		});

		mSelectedCategories = new ArrayList<Integer>();
		splashScreenIV = (ImageView) mDineView.findViewById(R.id.splashScreenIV);

		// The splash bitmap is decoded with sampling sized to the screen, which keeps a
		// full-resolution drawable out of memory; it is recycled in onDestroyView.
		Display display = getActivity().getWindowManager().getDefaultDisplay();
		float width = display.getWidth();
		float height = display.getHeight();
		foodCentralBgBitmap = Util.decodeSampledBitmapFromResource(getResources(), R.drawable.loading_foodcentral, (int) width,
				(int) height);
		splashScreenIV.setImageBitmap(foodCentralBgBitmap);
		splashScreenIV.setVisibility(View.VISIBLE);

		Animation myFadeInAnimation = new AlphaAnimation(0.0f, 1.0f);
		myFadeInAnimation.setAnimationListener(new Animation.AnimationListener() {

			// The action bar stays hidden for the whole fade-in; initActionBar shows it again
			// after the splash is gone.
			public void onAnimationStart(Animation arg0) {
				((SherlockFragmentActivity) getActivity()).getSupportActionBar().hide();
			}

			public void onAnimationRepeat(Animation arg0) {

			}

			public void onAnimationEnd(Animation arg0) {
				// After the fade-in ends, the splash stays fully visible for
				// DINING_ANIMATION_FADE_OUT_DURATION, and only then is it hidden and the action
				// bar set up.
				Handler handler = new Handler();
				handler.postDelayed(new Runnable() {
					public void run() {
						// The view is gone if the user left during the splash.
						if (getView() == null)
							return;
						getActivity().overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
						splashScreenIV.setVisibility(View.GONE);
						initActionBar();
					}
				}, Constants.DINING_ANIMATION_FADE_OUT_DURATION);
			}
		});
		myFadeInAnimation.setDuration(Constants.DINING_ANIMATION_SPLASH_DURATION);
		splashScreenIV.startAnimation(myFadeInAnimation);
		// The first build always shows all food-court stores and creates the adapter chain that
		// the later rebuilds depend on.
		mSortList = ALL_DINES;
		createListView(true);
		return mDineView;
	}

	@Override
	public void onResume() {
		super.onResume();
		mSOAppDelegate.mDataManager.recordScreen("Fast Food List");
		// Refreshes rows on return, for example from StoreDetail, so that favourite stars match
		// the stored favourites.
		if (mDineListAdapter != null)
			mDineListAdapter.notifyDataSetChanged();
	}

	public void initActionBar()
	{
		// The options menu (search and filter) is enabled only here, after the splash, so it
		// cannot be used while the splash is showing.
		setHasOptionsMenu(true);
		mActionBar = ((SherlockFragmentActivity) getActivity()).getSupportActionBar();
		

		mActionBar.setLogo(R.drawable.menu_foodcentral);
		mActionBar.show();
		getActivity().setTitle("FOOD CENTRAL");
		// Tabs are added only when the bar has none; onDestroyView removes them all, so a
		// recreated view adds exactly two tabs again.
		if (mActionBar.getTabCount() == 0) {
			mActionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
			ActionBar.Tab tab = mActionBar.newTab().setText(ALL_DINES).setTabListener(new TabListener<Fragment>(ALL_DINES));
			mActionBar.addTab(tab);

			tab = mActionBar.newTab().setText(FAVOURITES).setTabListener(new TabListener<Fragment>(FAVOURITES));
			mActionBar.addTab(tab); 
		}
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.store_menu, menu);
		MenuItem searchItem = menu.findItem(R.id.action_search);
		searchItem.collapseActionView();
		SearchView searchView = (SearchView) searchItem.getActionView();
		// The hint colour is given as an HTML font tag so that the SearchView can show it as
		// styled text.
		searchView.setQueryHint(Html.fromHtml("<font color = #14DEDEDE>Search Food Central</font>"));
		searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
			
			@Override
			public boolean onQueryTextSubmit(String arg0) {
				
				return false;
			}
			
			@Override
			public boolean onQueryTextChange(String arg0) {
				// Clearing the box goes back to all stores and keeps the current adapter; any
				// other text switches to SEARCH and rebuilds it. For example, typing "piz" after
				// "pi" filters the food-court stores again from the full set.
				mSearchString = arg0;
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
		boolean returnValue;
			switch (item.getItemId()) {
			case android.R.id.home:
				mSOAppDelegate.mMainActivity.pressMenu();
				return true;
			case R.id.action_search:
				returnValue = true;
				break;
			case R.id.action_filter:
				// If the favourites tab is active, selecting tab 0 runs its listener, which sets
				// mSortList back to ALL_DINES and rebuilds; the mode is then set again in
				// onActivityResult from the picker's result.
				mSortList = CATEGORIES;
				mActionBar.selectTab(mActionBar.getTabAt(0));
				Intent intent = new Intent(getActivity(), Categories.class);
				// The current selection is sent so that the picker opens with the earlier choices
				// already checked.
				if (mSelectedCategories != null) {
					intent.putIntegerArrayListExtra("selectedCategories", mSelectedCategories);
					intent.putExtra("sort", "FC");
				}
				startActivityForResult(intent, CATOGORIES);
				returnValue = true;
				break;
			default:
				returnValue = super.onOptionsItemSelected(item);
				break;
		}
		return returnValue;
	}
	
	/*****************************************************************************************************************************************************************************
	 * 
	 * creating list view...
	 * 
	 ****************************************************************************************************************************************************************************/
	public void createListView(boolean isNewAdapterNeed) {
		// The category data may not be loaded yet, and in that case the list is left exactly as it
		// was.
		if (mSOAppDelegate.mDataManager.mCategoryManager == null)
			return;
		if (mSOAppDelegate.mDataManager.mCategoryManager.mCategories == null)
			return;
		mDiningSortStringArray = new ArrayList<Integer>();
		// Any category whose name is in mFoodCentralSortString adds its id to
		// mDiningSortStringArray, and the store manager turns those ids into the set of food-court
		// store ids.
		mCategories = new HashMap<Integer, HashMap<String, Object>>(mSOAppDelegate.mDataManager.mCategoryManager.mCategories);

		Iterator<Map.Entry<Integer, HashMap<String, Object>>> it = mCategories.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry pairs = (Map.Entry) it.next();
			boolean isDining = false;
			for (int i = 0; i < mFoodCentralSortString.length; i++) {
				if (((HashMap<String, Object>) pairs.getValue()).get("name").equals(mFoodCentralSortString[i])) {
					isDining = true;
					break;
				}
			}

			if (isDining) {
				mDiningSortStringArray.add((Integer) ((HashMap<String, Object>) pairs.getValue()).get("id"));
			}
		}

	mDineIDListFromCategory = mSOAppDelegate.mDataManager.mStoreManager.getStoresIDWithThisCategory(mDiningSortStringArray);

		// mDines is rebuilt with only the food-court stores, so the search branch and getView
		// never see stores from other categories.
		mDines = new HashMap<Integer, HashMap<String, Object>>();
		for (int i = 0; i < mDineIDListFromCategory.size(); i++) {
			mDines.put(mDineIDListFromCategory.get(i), mSOAppDelegate.mDataManager.mStoreManager.mStores.get(mDineIDListFromCategory.get(i)));
		}

		if (mSortList == null || mSortList.equals(ALL_DINES)) {
			// A copy is taken so that later clear or add calls on mDineIDList leave the full
			// food-court list intact.
			mDineIDList= new ArrayList<Integer>(mDineIDListFromCategory);

		} else if (mSortList.equals(FAVOURITES)) {

			mDineIDList = new ArrayList<Integer>();
			// Favourites are shared with other store sections, so only the ids that also appear in
			// the food-court list are kept.
			mFavDineList = Util.loadFavouriteFromSharedPrefernces(getActivity(), "favourite_store_id", 0);
			for (int favID : mFavDineList) {

				if (Util.favIDInTheRightSection(favID, mDineIDListFromCategory)) {

					mDineIDList.add(favID);
				}
			}
			if (mDineIDList.size() == 0)
				mDineListView.setVisibility(View.GONE);
		} else if (mSortList.equals(CATEGORIES)) {
			// mDineIDList was already filled from the selected categories in onActivityResult
			int i = 0;
			int i1 = i + 1;
		} else if (mSortList.equals(SEARCH)) {
			// Matches a store whose lower-cased name contains the lower-cased query: "Pizza Place"
			// matches "piz", while "Sushi" does not. A name shorter than the query is skipped
			// before the contains test.
			ArrayList<Integer> mStoreIDListNew = new ArrayList<Integer>();
			Iterator<Map.Entry<Integer, HashMap<String, Object>>> storeMap = mDines.entrySet().iterator();
			while (storeMap.hasNext()) {
				Map.Entry pairs = (Map.Entry) storeMap.next();
				String name = (String) ((HashMap<String, Object>) pairs.getValue()).get("name");
				int id = (Integer) ((HashMap<String, Object>) pairs.getValue()).get("id");
				if (name.length() >= mSearchString.length()) {
					String str = name.toLowerCase();
					boolean isContainsSearchString = str.contains(mSearchString.toLowerCase());
					if (isContainsSearchString) {
						mStoreIDListNew.add(id);
					}
				}
			}
			mDineIDList.clear();
			mDineIDList = new ArrayList<Integer>(mStoreIDListNew);
		}

		// Runs in every mode, after filtering, with the store map and the ids that will be shown.
		Util.sortHashMapAfterFiltering(mDines, mDineIDList);

		// An empty result hides the list; only the all-stores mode shows the connection message,
		// because there an empty list means no food-court data arrived.
		if (mDineIDList.size() == 0) {
			mDineListView.setVisibility(View.GONE);
			if (mSortList.equals(ALL_DINES)) {
				GillisanTextView messageTV = (GillisanTextView) mDineView.findViewById(R.id.messageTV);
				messageTV.setText("Please check your Internet connection \nto view Food Central listing");
			}
		} else
			mDineListView.setVisibility(View.VISIBLE);

		// The new chain is StoreListAdapter wrapped in a ContextualUndoAdapter, which gives each
		// row a flinged layout with map and favourite buttons, and that is wrapped in an
		// AlphaInAnimationAdapter for fade-in and fast-scroll sections.
		if (isNewAdapterNeed) {
			mDineListAdapter = new StoreListAdapter();

			View.inflate(getActivity(), R.layout.flinged_row, null);

			ContextualUndoAdapter contextualUndoAdapter = new ContextualUndoAdapter(mDineListAdapter, R.layout.flinged_row,
					R.id.show_store_map, R.id.favourite_store, Util.dpInPx(getActivity(), Constants.FLINGED_ROW_HEIGHT));
			contextualUndoAdapter.setAbsListView(mDineListView);
			contextualUndoAdapter.setLeftButtonCallback(new MyLeftButtonClickCallback());
			contextualUndoAdapter.setRightButtonCallback(new MyRightButtonClickback());
			AlphaInAnimationAdapter mAlphaInAnimationAdapter = new AlphaInAnimationAdapter(contextualUndoAdapter);

			mAlphaInAnimationAdapter.setAbsListView(mDineListView);
			mAlphaInAnimationAdapter.setSectionIndexerCallback(new MySectionIndexerCallback());
			mDineListView.setAdapter(mAlphaInAnimationAdapter);
			mDineListView.setFastScrollEnabled(true);
		} else {
			// Without a new adapter the existing one is only told to redraw, which works because
			// StoreListAdapter reads mDineIDList directly for its count and rows.
			if (mDineListAdapter != null)
				mDineListAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		try {
			// Only a RESULT_OK from the category picker changes anything; an empty selection goes
			// back to all stores.
			if (requestCode == CATOGORIES) {
				if (resultCode == getActivity().RESULT_OK) {
					mSelectedCategories = data.getIntegerArrayListExtra("selectedCategories");
					if (mSelectedCategories.size() == 0) {
						mSortList = ALL_DINES;
					} else {
						mSortList = CATEGORIES;
						// The shown list becomes the union of each chosen category's store_ids
						// with no duplicates: categories holding {3, 5} and {5, 8} give [3, 5, 8].
						// createListView then keeps this list as it is in CATEGORIES mode.
						mDineIDList.clear();
						for(int categoryID: mSelectedCategories){
							int[] storeIDArray = (int[])mSOAppDelegate.mDataManager.mCategoryManager.mCategories.get(categoryID).get("store_ids");
							for(int storeID: storeIDArray){
								if(!doesIDExist(mDineIDList, storeID))
									mDineIDList.add(storeID);
							}
						}
					}
					createListView(true);
				}
			}
		} catch (Exception e) {
		}
	}
	
	/**
	 * Linear scan that compares each boxed id with the int by unboxing it, so equal values match
	 * even when they are different Integer objects.
	 */
	public boolean doesIDExist(ArrayList<Integer> al, int ID){
		for(int i = 0; i < al.size(); i++){
			if(al.get(i) == ID)
				return true;
		}
		return false;
	}

	@Override
	public void onDestroyView() {

		super.onDestroyView();
		// Removing the tabs lets initActionBar add them again for the next view, because it only
		// adds tabs when the count is zero.
		if (mActionBar != null) {
			mActionBar.removeAllTabs();
		}
		Drawable draw = null;
		try {
			// The drawable's callback and the ImageView reference are dropped before the bitmap is
			// recycled, so the view no longer holds the bitmap after it is recycled.
			draw = splashScreenIV.getDrawable();
			if (draw != null)
				draw.setCallback(null);
			splashScreenIV.setImageDrawable(null); // release the reference in ImageView
			if (foodCentralBgBitmap != null) {
				foodCentralBgBitmap.recycle();
				foodCentralBgBitmap = null;
			}
		} catch (Exception e) {
		} catch (Error e) {
		}
	}

	
	/**
	 * Each tab carries its mode string as a tag; selecting a tab switches mSortList to that mode
	 * and rebuilds the list with a new adapter.
	 */
	public class TabListener<T extends Fragment> implements ActionBar.TabListener {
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

	private class MyLeftButtonClickCallback implements ContextualUndoAdapter.LeftButtonCallback {

		/**
		 * The store in this row is first passed to Util.recordFavouriteWithCategory and the
		 * favourite store is saved; then the favourite array is reloaded so that getView and the
		 * favourites filter use the new state.
		 */
		public void leftButtonClicked(int position) {
			mLastlyChangedFavouriteStore = mDineIDList.get(position);			
			Util.recordFavouriteWithCategory(mSOAppDelegate, "Store", 
					mSOAppDelegate.mDataManager.mStoreManager.getString(mDineIDList.get(position), "name"), 
					mDineIDList.get(position), getActivity(), "favourite_store_id");

			
			Util.saveFavouriteToSharedPrefernces(getActivity(), "favourite_store_id", mDineIDList.get(position));
			mFavDineList = Util.loadFavouriteFromSharedPrefernces(getActivity(), "favourite_store_id", 0);
			// In the favourites tab the shown ids are rebuilt from the reloaded favourites,
			// keeping only food-court stores, so that the row list follows the change.
			if (mSortList.equals(FAVOURITES)) {
				if (mDineIDList != null) {
					mDineIDList.clear();
					for (int favID : mFavDineList) {
						if (Util.favIDInTheRightSection(favID, mDineIDListFromCategory)) {
							mDineIDList.add(favID);
						}
					}
				}
			}
			Util.sortHashMapAfterFiltering(mDines, mDineIDList);
			mDineListAdapter.notifyDataSetChanged();
		}
	}

	private class MyRightButtonClickback implements ContextualUndoAdapter.RightButtonCallback {

		public void rightButtonClicked(int position) {
			// The chosen store id goes on the delegate before the map fragment opens, and the
			// sliding menu is closed so the map can be seen.
			mSOAppDelegate.mStoreID = mDineIDList.get(position);
			((MainActivity) getActivity()).changeFrgmentByTag(getString(R.string.fragment_map));
			((MainActivity) getActivity()).getSlidingMenu().showContent();
		}
	}

	/**
	 * Count and rows come from the live mDineIDList and mDines, not from the array given to the
	 * constructor, so notifyDataSetChanged is enough after the list changes.
	 */
	public class StoreListAdapter extends ArrayAdapter<Object> implements SectionIndexer {
		/**
		 * Section 0 ('#') stands for names that start with a digit, and sections 1 to 26 stand for
		 * the letters A to Z.
		 */
		private String mSections = "#ABCDEFGHIJKLMNOPQRSTUVWXYZ";
		private ViewHolder viewHolder = null;

		public StoreListAdapter() {
			super(getActivity(), R.layout.fc_list_cell, mDineIDList.toArray());
		}

		public View getView(int position, View convertView, ViewGroup parent) {

			LayoutInflater mInflater = getActivity().getLayoutInflater();
			View listViewItem = convertView;
			// Inflates a new row and stores its ViewHolder in the tag; a recycled row only reads
			// the holder back.
			if (listViewItem == null) {
				viewHolder = new ViewHolder();
				listViewItem = mInflater.inflate(R.layout.fc_list_cell, parent, false);
				viewHolder.storeName = (GillisanBoldTextView) listViewItem.findViewById(R.id.store_name);
				viewHolder.storeCategory = (GillisanTextView) listViewItem.findViewById(R.id.store_category);
				viewHolder.favoriteIcon = (ImageView) listViewItem.findViewById(R.id.favorite_icon);
				viewHolder.promo_icon = (ImageView) listViewItem.findViewById(R.id.promo_icon);
				viewHolder.storePicIV = (ImageView) listViewItem.findViewById(R.id.storePicIV);
				listViewItem.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) listViewItem.getTag();
			}

			int selectedIndex = mDineIDList.get(position);
			if (mDines.containsKey(selectedIndex)) {
				viewHolder.storeName.setText((String) mDines.get(selectedIndex).get("name"));
				viewHolder.storeCategory.setText("Level " + mDines.get(selectedIndex).get("z_coordinate"));

				// Only the first bind after a favourite change animates the star, because the
				// marker is reset to -1 right away; a fade-in shows a store that is now a
				// favourite and a fade-out hides one that no longer is.
				if (Util.isFavStore(getActivity(), mFavDineList, selectedIndex, "favourite_store_id")) {
					if (mLastlyChangedFavouriteStore == selectedIndex) {
						mLastlyChangedFavouriteStore = -1;
						Animation myFadeInAnimation = new AlphaAnimation(0.0f, 1.0f);
						myFadeInAnimation.setDuration(Constants.ANIMATION_FAVOURITE_BUTTON_DURATION);
						viewHolder.favoriteIcon.startAnimation(myFadeInAnimation);
					}
					viewHolder.favoriteIcon.setVisibility(View.VISIBLE);
				} else {
					if (mLastlyChangedFavouriteStore == selectedIndex) {
						mLastlyChangedFavouriteStore = -1;
						Animation myFadeOutAnimation = new AlphaAnimation(1.0f, 0.0f);
						myFadeOutAnimation.setDuration(Constants.ANIMATION_FAVOURITE_BUTTON_DURATION);
						viewHolder.favoriteIcon.startAnimation(myFadeOutAnimation);
					}
					viewHolder.favoriteIcon.setVisibility(View.GONE);
				}
			}

			// The promo icon uses INVISIBLE, not GONE, so the row layout keeps its space when a
			// store has no promotions.
			int[] promotions = (int[]) mDines.get(selectedIndex).get("promotions");
			if (promotions.length > 0)
				viewHolder.promo_icon.setVisibility(View.VISIBLE);
			else
				viewHolder.promo_icon.setVisibility(View.INVISIBLE);
			// The store-front path is appended to a fixed host, and Picasso shows the default
			// food-court image while loading and when the load fails.
			String storeIconsURL = "http://www.mall.example" + mDines.get(selectedIndex).get("store_front_url");
			Picasso.with(getActivity()).load(storeIconsURL).placeholder(R.drawable.default_foodcentral)
					.error(R.drawable.default_foodcentral).into(viewHolder.storePicIV);
			return listViewItem;
		}

		@Override
		public int getCount() {
			return mDineIDList.size();
		}

		/**
		 * Finds the first row whose name starts with the section's character, using
		 * Util.StringMatcher.match, and falls back to earlier sections when none match. For 'C'
		 * with no C names it tries 'B', then 'A', then section 0, where it checks the digits 0 to
		 * 9. It returns 0 if nothing matches.
		 */
		public int getPositionForSection(int section) {
			for (int i = section; i >= 0; i--) {
				for (int j = 0; j < getCount(); j++) {
					if (i == 0) {
						for (int k = 0; k <= 9; k++) {
							int selectedIndex = mDineIDList.get(j);
							if (Util.StringMatcher.match(String.valueOf(((CharSequence) mDines.get(selectedIndex).get("name")).charAt(0)),
									String.valueOf(k)))
								return j;
						}
					} else {
						int selectedIndex = mDineIDList.get(j);
						if (Util.StringMatcher.match((String.valueOf(((CharSequence) mDines.get(selectedIndex).get("name")).charAt(0))),
								String.valueOf(mSections.charAt(i))))
							return j;
					}
				}
			}
			return 0;
		}

		public int getSectionForPosition(int arg0) {
			return 0;
		}

		/**
		 * Builds one single-character string for each entry of mSections, so 27 labels for the
		 * fast-scroll index.
		 */
		public Object[] getSections() {
			String[] sections = new String[mSections.length()];
			for (int i = 0; i < mSections.length(); i++)
				sections[i] = String.valueOf(mSections.charAt(i));
			return sections;
		}

		class ViewHolder {
			GillisanBoldTextView storeName;
			GillisanTextView storeCategory;
			ImageView favoriteIcon, promo_icon, storePicIV;
		}
	}

	/**
	 * Passes the animation adapter's section questions on to mDineListAdapter, so fast scrolling
	 * uses the same section positions as the inner store list.
	 */
	private class MySectionIndexerCallback implements AlphaInAnimationAdapter.SectionIndexerCallback {

		public int getPositionForSection(int section) {
			return mDineListAdapter.getPositionForSection(section);
		}

		public Object[] getSection() {
			return mDineListAdapter.getSections();
		}
	}
}
