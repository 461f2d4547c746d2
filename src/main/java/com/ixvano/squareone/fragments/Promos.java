/*
 * Shows the mall's promotions as an expandable list grouped by store name, with ALL PROMOS and
 * FAVOURITES action bar tabs. Selecting a tab records the filter in mSortList and starts a
 * background thread that builds fresh group and child lists. The thread posts those lists to the
 * UI thread, where they replace groupsAL and childrenAL and a new PromoListAdapter is attached,
 * then messages a UI-thread handler that expands every group. onResume also handles a promo opened
 * from a push message: it opens the detail screen at once, or, if the promo is unknown, downloads
 * mall data first and checks again in contentRefreshComplete. The adapter reads groupsAL,
 * childrenAL and mFavStoreList from the fragment, so those fields must be set before it is
 * attached or refreshed.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.devspark.appmsg.AppMsg;
import com.ixvano.squareone.AppDelegate;
import com.ixvano.squareone.Constants;
import com.ixvano.squareone.PinnedHeaderExpListView;
import com.ixvano.squareone.PromoJobEventDetail;
import com.ixvano.squareone.R;
import com.ixvano.squareone.Util;
import com.ixvano.squareone.view.GillisanTextView;

import java.util.ArrayList;

/**
 * UI state here is shared by the tab listener, the list-building thread, the two handlers and the
 * adapter.
 */
public class Promos extends SherlockFragment {
	
	/**
	 * Used both as the tab labels and as the values of mSortList, which createListView compares
	 * with equals to pick the filter.
	 */
	private String ALL_PROMOS = "ALL PROMOS";
	private String FAVOURITES = "FAVOURITES";
	
	ActionBar mActionBar;
	
	/**
	 * Shown only while a download started from onResume for a push promo runs, and dismissed in
	 * contentRefreshComplete.
	 */
	ProgressDialog mDialog;
	
	AppDelegate mSOAppDelegate;
	
	PinnedHeaderExpListView mPromoExpandableListView;
	public PromoListAdapter mPromoExpandableListAdapter;
	
	/**
	 * Group titles (store names) and, at the same index, that store's promo rows; each build
	 * replaces both together on the UI thread.
	 */
	private ArrayList<String> groupsAL;
	private ArrayList<ArrayList<PromoDetails>> childrenAL;
	
	/**
	 * Favourite promo IDs from shared preferences, reloaded by the FAVOURITES build and by every
	 * favourite-icon click, and read by the adapter to set each icon's state.
	 */
	int[] mFavStoreList;
	
	View mPromoView;
	ImageButton expandCollapseRowsIB;
	
	// Menu expand/collapse to find it and change icon
	MenuItem expCollItem;
	
	private RelativeLayout pb;
	private String mSortList;
	
	ImageButton tabMenu, tabFavsIB, tabPromosIB;
	
	// Expand/collapse list
	boolean rowExpanded;
	
	// Handler to expand list after dynamic creation
	Handler mListViewExpansionHandler;
	
	// Handler for the result of the mall data download
	Handler mMallDataHandler;
	
	// To keep track of position of favourite/unfavourite for row
	int mLastlyChangedFavouriteStore = -1;
	/**
	 * Kept from onResume until contentRefreshComplete checks it again after a download.
	 */
	int mPromoIdFromPush;
	
	private Thread mThread;
	
	// Structure for each Child promo
	public class PromoDetails {
		/**
		 * One child row: the promo ID used to open its detail screen, its name, and a preformatted
		 * range such as "March 03 - April 10".
		 */
		int promoID;
		String description;
		String startEndDate;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The application object must be an AppDelegate, since it supplies the data managers and
		// the main activity used throughout this class.
		mSOAppDelegate = ((AppDelegate) getActivity().getApplicationContext());
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		// Only the views are wired here; the adapter is created later by the first list build, so
		// groupsAL stays null until then.
		mPromoView = inflater.inflate(R.layout.promos_employment, container, false);
		
		pb = (RelativeLayout) mPromoView.findViewById(R.id.pb);
		
		mPromoExpandableListView = (PinnedHeaderExpListView) mPromoView.findViewById(R.id.storeListView);
		mPromoExpandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			
			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupNumber, int childNumber, long id) {
				// The promo ID comes from the adapter's current childrenAL at the same group and
				// child index; returning true consumes the click.
				openPromoDetail(((PromoDetails) mPromoExpandableListAdapter.getChild(groupNumber, childNumber)).promoID);
				return true;

			}
		});
		
		return mPromoView;
	}
	
	@Override
	public void onStart() {
		super.onStart();
	}
	
	public void openPromoDetail (int promoId) {
		// Started through the activity, so any result goes to the activity's onActivityResult with
		// CLEAR_ACT_STACK_REQUEST_CODE, not to this fragment.
		Intent promoDetailIntent = new Intent(getActivity(), PromoJobEventDetail.class);
		promoDetailIntent.putExtra("promoID", promoId);
		getActivity().startActivityForResult (promoDetailIntent, Constants.CLEAR_ACT_STACK_REQUEST_CODE);
	}
	
	@Override
	public void onResume () {
		super.onResume();
		
    	mSOAppDelegate.mDataManager.recordScreen("Promotion List");
    	
    	// A promo was opened from a push message
		if (mSOAppDelegate.mMainActivity.pendingNormalPromoMessageId != 0) {
			// Store the promo ID in preparation
			mPromoIdFromPush = mSOAppDelegate.mMainActivity.pendingNormalPromoMessageId;
			// Prevent from repeated firing of this code
			mSOAppDelegate.mMainActivity.pendingNormalPromoMessageId = 0;
			
			// Make sure we have info about this promo
    		if (mSOAppDelegate.mDataManager.mPromotionManager == null ||
    				mSOAppDelegate.mDataManager.mPromotionManager.mPromotionIDList == null ||
    				!mSOAppDelegate.mDataManager.mPromotionManager.mPromotionIDList.contains(mPromoIdFromPush)) {
    			// Need to download mall data
				AppMsg.makeText(getActivity(), "Has no promo information - downloading begins", AppMsg.STYLE_CONFIRM).setLayoutGravity(80).show();
				
				// Set up the download dialog
		   		   mDialog = new ProgressDialog(getActivity());
		   		   mDialog.setMessage("Downloading the latest mall data");
		   		   mDialog.setCancelable(false);
		   		   mDialog.show();
		   		
		   		   // The result arrives on mMallDataHandler. The dialog cannot be cancelled, so it
		   		   // stays up, across retries too, until contentRefreshComplete dismisses it.
		   		   downloadMallData();
    		} else {
    			// Show us the promo
    			openPromoDetail(mPromoIdFromPush);
    		}
		}
		
		// Rebinds the visible rows on each resume so they reflect current data; the adapter is
		// null until the first tab selection builds the list.
		if (mPromoExpandableListAdapter != null) {
			mPromoExpandableListAdapter.notifyDataSetChanged();
		}
		
		// Runs on every resume, but tabs are only added when the bar has none.
		initActionBar();
	}
	
	public void initActionBar() {
		
		// Needed so onCreateOptionsMenu is called and the expand/collapse item appears.
		setHasOptionsMenu(true);
		
		mActionBar = ((SherlockFragmentActivity) getActivity()).getSupportActionBar();
		mActionBar.setLogo(R.drawable.menu_promo);
        mActionBar.show();
        getActivity().setTitle("PROMOS");
        
        //The tabs at the top
		if (mActionBar.getTabCount() == 0) {
			mActionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
			ActionBar.Tab tab = mActionBar.newTab()
                    .setText(ALL_PROMOS)
                    .setTabListener(new TabListener<Fragment>(ALL_PROMOS));
			mActionBar.addTab(tab);
			
			tab = mActionBar.newTab()
                    .setText(FAVOURITES)
                    .setTabListener(new TabListener<Fragment>(FAVOURITES));
			mActionBar.addTab(tab);
		}
	}
	
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.promo_menu, menu);
        
        // expCollItem stays null until the menu is created; expandCollapse sets rowExpanded first.
        expCollItem = menu.findItem(R.id.action_expand_collapse);
        // The list may have been expanded before the menu existed
        expCollItem.setIcon(rowExpanded ? R.drawable.ic_action_collapse : R.drawable.ic_action_expand);
        super.onCreateOptionsMenu(menu, inflater);
    }
		
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home opens the app's menu through the main activity; the expand/collapse item toggles
        // every group at once.
        switch (item.getItemId()) {
        // Respond to the action bar's Up/Home button
        case android.R.id.home:
       		mSOAppDelegate.mMainActivity.pressMenu();
            return true;
        case R.id.action_expand_collapse:
        	expandCollapse();
        	return true;
        }
        return super.onOptionsItemSelected(item);
    }
	
	/**
	 * One listener per tab, keyed by the tab label. It changes no fragments; it only rebuilds this
	 * list with its filter.
	 */
	public class TabListener<T extends Fragment> implements com.actionbarsherlock.app.ActionBar.TabListener {
		
		private final String mTag;
		
	    public TabListener(String tag) {
            mTag  = tag;
	    }
	    
	    @Override
	    public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
	    	
        	mSortList = mTag;
        	// A new adapter starts with every group collapsed
        	rowExpanded = false;

        	// Each selection starts a new thread that builds fresh lists and attaches a new
        	// adapter. Unselect and reselect do nothing, so tapping the current tab does not
        	// rebuild.
        	mThread = createListViewThread(true);
	    	mThread.start();
	    	
	    }

	    @Override
        public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {

	    }

	    @Override
        public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {

	    }
	}
	
	/**
	 * Asks the data manager to refresh all managers and reports back through a new handler, where
	 * a nonzero arg1 means failure. Retry calls this method again with a fresh handler, while
	 * Cancel and success both end in contentRefreshComplete.
	 */
	public void downloadMallData () {
		
		 // Handler to asynchronously handle the return
		 mMallDataHandler = new Handler () {
			 @Override
			 public void handleMessage(Message msg) {
				 try {
					 
					 int error = msg.arg1;
					 if (error != 0) {

						// getActivity() is read when the message arrives, so the fragment must
						// still be attached; any exception while handling the message is printed
						// and swallowed.
						AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
						builder.setTitle("Offline Mode Enabled");
						builder.setMessage("For the latest mall, promotion and store information, please ensure you have an internet connection.");
						 
						builder.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
						    @Override
						    public void onClick(DialogInterface dialog,int id) {
						         downloadMallData();
						    }
						});
						builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
						    public void onClick(DialogInterface dialog,int id) {
						         contentRefreshComplete();
						    }
						});
				 
						AlertDialog alert = builder.create();
						alert.show();
					 } else {
						contentRefreshComplete();
					 }
				 } catch (Exception e) {
					 e.printStackTrace();
				 }
			 }
		 };
		 
		 // Go retrieve the mall data, the handler is told of the result
		 mSOAppDelegate.mDataManager.refreshManagers(
				 "https://mall.example/api/v2/mall/all.json",
				 "MallOfflineMode.txt",
				 "API_USERNAME",
				 "API_PASSWORD",
				 mMallDataHandler);
	}
	
	/**
	 * The ID list is checked again because a download that reports success may still lack this
	 * promo; in that case an alert message is shown and no detail screen opens.
	 */
	public void contentRefreshComplete() {
		
		 if (mDialog != null) {
	    		mDialog.dismiss();
	     }
		 
		// Check if we now have details about this promo
		
		if (mSOAppDelegate.mDataManager.mPromotionManager == null ||
				mSOAppDelegate.mDataManager.mPromotionManager.mPromotionIDList == null ||
				!mSOAppDelegate.mDataManager.mPromotionManager.mPromotionIDList.contains(mPromoIdFromPush)) {
			AppMsg.makeText(getActivity(), "Unable to download promotion detail - please try again later", AppMsg.STYLE_ALERT).setLayoutGravity(80).show();
			return;
		}
		
		openPromoDetail(mPromoIdFromPush);
	}
	
	// Checks if already have store drop down showing
	public boolean alreadyExist(ArrayList<String> groupsAL, String promoName) {
		for (int i = 0; i < groupsAL.size(); i++) {
			if (groupsAL.get(i).equals(promoName)) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Expands or collapses every group according to rowExpanded, then flips it. It needs groupsAL
	 * to be set and needs expCollItem, which exists only after onCreateOptionsMenu has run.
	 */
	public void expandCollapse () {
		
		int groupCount = groupsAL.size();
		
		// List is currently collapsed so need to expand
		if (!rowExpanded) {
			for (int i = 0; i < groupCount; i++) {
				mPromoExpandableListView.expandGroup(i);			
			}
			rowExpanded = true;
			expCollItem.setIcon(R.drawable.ic_action_collapse);
		} else {
			for (int i = 0; i < groupCount; i++) {
				mPromoExpandableListView.collapseGroup(i);
			}
			rowExpanded = false;
			expCollItem.setIcon(R.drawable.ic_action_expand);
		}
	}
	
	/**
	 * Can be called from any thread because the change is posted to the UI thread; the progress
	 * bar and the list are never visible together.
	 */
	public void toggleProgressBar(final boolean showProgressBar) {
		getActivity().runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				if (showProgressBar) {
					pb.setVisibility(View.VISIBLE);
					mPromoExpandableListView.setVisibility(View.GONE);
				} else {
					pb.setVisibility(View.GONE);
					mPromoExpandableListView.setVisibility(View.VISIBLE);
				}
			}
		});
	}
	
	// The listview is rather slow to appear on screen
	// So creating a thread to do it dynamically
	
	private Thread createListViewThread(final boolean createView) {
		
		// Created on the calling UI thread, so its messages run there. The build posts the list
		// update to that thread's queue before sending this message, so expandCollapse runs after
		// groupsAL is replaced.
		mListViewExpansionHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				try {
					expandCollapse();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
	
		// Returned unstarted so the caller starts it; any exception in the build is printed and
		// otherwise dropped.
		Thread t = new Thread("createListView") {
			@Override
			public void run() {
				try {
					createListView(createView);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		return t;
	}
	
	// TODO - MAKE SURE NOT USING PROMOS WITHOUT STORES
	
	public void createListView(final boolean createView) {
		
		// Runs on the build thread and posts the progress-bar swap to the UI thread before the
		// slow work begins.
		toggleProgressBar(true);
		
		// Built here and handed to the adapter's fields on the UI thread, so the adapter never
		// reads lists that are still being filled.
		final ArrayList<String> groups = new ArrayList<String>();
		final ArrayList<ArrayList<PromoDetails>> children = new ArrayList<ArrayList<PromoDetails>>();
		
		// With no promotion data both lists stay empty, and the list shows its empty state.
		boolean hasData = mSOAppDelegate.mDataManager.mPromotionManager != null &&
				mSOAppDelegate.mDataManager.mPromotionManager.mPromotionIDList != null;
		
		// Populate group and children arrays
		
		if (hasData)
			Util.sortHashMapWithoutStorename(
				mSOAppDelegate.mDataManager.mPromotionManager.mPromotions,
				mSOAppDelegate.mDataManager.mStoreManager.mStores, 
				mSOAppDelegate.mDataManager.mPromotionManager.mPromotionIDList, 
				"promotionable_id", 
				"promotions");
		
		// Row number in top section
		int rowNum = 0;
		
		// Need to add name if not already there and initialise arraylist
		
		// ALL PROMOS
			
		if (hasData && (mSortList == null || mSortList.equals(ALL_PROMOS))) {
			
			// ALL PROMOS makes two passes over the ID list. The first collects distinct store
			// names in first-seen order; the second gathers, for each name, every promo of that
			// store. For IDs [5, 7, 9] at stores A, B, A this gives groups [A, B] and children
			// [[5, 9], [7]].
			int promoID;
			String tempFilterName;
			int originalStoreID;
			
			// Cycle though all the returned Promo IDs
			// Check if original store exists
			// Need the original storeID
			// First loop through promos to get all applicable store names
			int numOfGroups = mSOAppDelegate.mDataManager.mPromotionManager.mPromotionIDList.size();
			for (int j = 0; j < numOfGroups; j++) {
				
				// First loop through to add original group names which don't already exist
				
				promoID = mSOAppDelegate.mDataManager.mPromotionManager.mPromotionIDList.get(j);
				// A promo whose store-name lookup throws is skipped in both passes, so it never
				// forms a group or a row.
				originalStoreID = (Integer) mSOAppDelegate.mDataManager.mPromotionManager.mPromotions.get(promoID).get("promotionable_id");
				try {
					tempFilterName = mSOAppDelegate.mDataManager.mStoreManager.getString(originalStoreID, "name");
				} catch (Exception excep) { continue; }
				// Groups are keyed by store name, so stores with equal names share one group.
				if (!alreadyExist(groups, tempFilterName)) {
					groups.add(tempFilterName);
				}
			}
			
			// Each group rescans the whole ID list, so the cost is groups times promos.
			for (int j = 0; j < groups.size(); j++) {
				
				// Used to store the promos for each group
				ArrayList<PromoDetails> promoDetailALTemp = new ArrayList<PromoDetails>();
				
				for (int i = 0; i < numOfGroups; i++) {
					
					promoID = mSOAppDelegate.mDataManager.mPromotionManager.mPromotionIDList.get(i);
					originalStoreID = (Integer) mSOAppDelegate.mDataManager.mPromotionManager.mPromotions.get(promoID).get("promotionable_id");
					try {
						tempFilterName = mSOAppDelegate.mDataManager.mStoreManager.getString(originalStoreID, "name");
					} catch (Exception excep) { continue; }
					
					String promoDescription = (String) mSOAppDelegate.mDataManager.mPromotionManager.mPromotions.get(promoID).get("name");
					long startDate = (Long) mSOAppDelegate.mDataManager.mPromotionManager.mPromotions.get(promoID).get("start_date_in_long");
					long endDate = (Long) mSOAppDelegate.mDataManager.mPromotionManager.mPromotions.get(promoID).get("end_date_in_long");
					Constants.getDateFormatterInstance();
					// Full month name and two-digit day, for example "April 05".
					String startDateInFormat = android.text.format.DateFormat.format("MMMM dd", startDate).toString();
					Constants.getDateFormatterInstance();
					String endDateInFormat = android.text.format.DateFormat.format("MMMM dd", endDate).toString();
					
					// rowNum always equals j here, so each child list lands at the same index as
					// its group.
					if (groups.get(rowNum).equals(tempFilterName)) {
					
						// Add them to the cell row
						PromoDetails promoDetailTemp = new PromoDetails();
												
						promoDetailTemp.promoID = promoID;
						promoDetailTemp.description = promoDescription;
						promoDetailTemp.startEndDate = startDateInFormat + " - " + endDateInFormat;
						promoDetailALTemp.add(promoDetailTemp);
						
					}
				}
				
				// Populate the child arraylist
				children.add(rowNum, promoDetailALTemp);
				rowNum++;
			}
			
			
		} else if (hasData && mSortList.equals(FAVOURITES)) {
			
			int numGroupsToShow;
			int storeID;
			
			ArrayList <Integer> favouritePromoIDs = new ArrayList<Integer>();
			
			// Get latest updated favourites
			mFavStoreList = Util.loadFavouriteFromSharedPrefernces(getActivity(), "favourite_promo_id", 0);
			// Keeps only saved favourites that pass Util.favIDInTheRightSection against the
			// current promotion ID list, in saved order. Grouping then uses the same two-pass
			// scheme as ALL PROMOS, limited to these IDs.
			for (int value : mFavStoreList) {
				if (Util.favIDInTheRightSection(value, mSOAppDelegate.mDataManager.mPromotionManager.mPromotionIDList)) {
					favouritePromoIDs.add(value);
				}
			}
			
			// This is the size of favourites we currently have
			numGroupsToShow = favouritePromoIDs.size();
			
			int favStoreID;
			
			// Populate groups
			for (int i = 0; i < numGroupsToShow; i++) {
				
				// storeID receives a promo ID from favouritePromoIDs, and favStoreID receives the
				// ID of that promo's store.
				storeID = favouritePromoIDs.get(i);
				favStoreID = (Integer) mSOAppDelegate.mDataManager.mPromotionManager.mPromotions.get(storeID).get("promotionable_id");
				String storeName;
				try { storeName = mSOAppDelegate.mDataManager.mStoreManager.getString(favStoreID, "name"); } catch (Exception excep) { continue; }
				if (!alreadyExist(groups, storeName)) {
					groups.add(storeName);
				}
			}
			
			//Populate children
			
			for (int i = 0; i < groups.size(); i++) {
				
				// Used to store the promos for each group
				ArrayList<PromoDetails> promoDetailALTemp = new ArrayList<PromoDetails>();
				
				for (int j = 0; j < numGroupsToShow; j++) {
					
					int promoID = favouritePromoIDs.get(j);
					favStoreID = (Integer) mSOAppDelegate.mDataManager.mPromotionManager.mPromotions.get(promoID).get("promotionable_id");
					String storeName;
					try {
						storeName = mSOAppDelegate.mDataManager.mStoreManager.getString(favStoreID, "name");
					} catch (Exception excep) { continue; }
				
					String promoDescription = (String) mSOAppDelegate.mDataManager.mPromotionManager.mPromotions.get(promoID).get("name");
					long startDate = (Long) mSOAppDelegate.mDataManager.mPromotionManager.mPromotions.get(promoID).get("start_date_in_long");
					long endDate = (Long) mSOAppDelegate.mDataManager.mPromotionManager.mPromotions.get(promoID).get("end_date_in_long");
					Constants.getDateFormatterInstance();
					String startDateInFormat = android.text.format.DateFormat.format("MMMM dd", startDate).toString();
					Constants.getDateFormatterInstance();
					String endDateInFormat = android.text.format.DateFormat.format("MMMM dd", endDate).toString();
					
					if (groups.get(i).equals(storeName)) {
					
						// Add them to the cell row
						PromoDetails promoDetailTemp = new PromoDetails();
												
						promoDetailTemp.promoID = promoID;
						promoDetailTemp.description = promoDescription;
						promoDetailTemp.startEndDate = startDateInFormat + " - " + endDateInFormat;
						promoDetailALTemp.add(promoDetailTemp);
						
					}
				}
				
				// Populate the child arraylist
				children.add(i, promoDetailALTemp);
			}
		}
		
		// Now we can create the list
		getActivity().runOnUiThread(new Runnable() {
			// Both fields are replaced here on the UI thread, so the adapter never sees one list
			// from an old build and one from a new build.
			public void run() {
				
				groupsAL = groups;
				childrenAL = children;
				toggleProgressBar(false);
				
				// An empty result hides the list. Only ALL PROMOS sets a message, chosen by
				// whether the device is online, so FAVOURITES leaves messageTV with whatever text
				// it already holds.
				if (groups.size() == 0) {
					mPromoExpandableListView.setVisibility(View.GONE);
					if (mSortList.equals(ALL_PROMOS)) {
						if (mSOAppDelegate.isInternetOn()) {
							((GillisanTextView) mPromoView.findViewById(R.id.messageTV)).setText("There are currently no promotions listed");
						} else {
							((GillisanTextView) mPromoView.findViewById(R.id.messageTV)).setText("Please check your Internet connection \nto view the latest Promotions");
						}
					}
				} else {
					mPromoExpandableListView.setVisibility(View.VISIBLE);
				}
				
				if (createView) {
				
					// A new adapter starts with all groups collapsed, which matches the
					// rowExpanded reset done by the tab listener.
					mPromoExpandableListAdapter = new PromoListAdapter();
					mPromoExpandableListView.setAdapter(mPromoExpandableListAdapter);
					
					mPromoExpandableListView.setGroupIndicator(null);
			        
					// The pinned header uses the same layout as the group rows, and
					// configurePinnedHeader sets its title.
					View h = LayoutInflater.from(getActivity()).inflate(R.layout.header, (ViewGroup) getActivity().findViewById(R.id.root), false);
					mPromoExpandableListView.setPinnedHeaderView(h);
					
			        // The adapter also acts as the scroll listener, so the pinned header follows
			        // the first visible item.
			        mPromoExpandableListView.setOnScrollListener(mPromoExpandableListAdapter);
			        
			        mPromoExpandableListView.setDividerHeight(0);
			        
				// Update the data set
				} else if (mPromoExpandableListAdapter != null) {
					// When createView is false, the current adapter is kept; it reads the new
					// fields on refresh, and the same header setup is applied again.
					mPromoExpandableListAdapter.notifyDataSetChanged();
					
					mPromoExpandableListView.setGroupIndicator(null);
			        
					View h = LayoutInflater.from(getActivity()).inflate(R.layout.header, (ViewGroup) getActivity().findViewById(R.id.root), false);
					mPromoExpandableListView.setPinnedHeaderView(h);
					
			        mPromoExpandableListView.setOnScrollListener(mPromoExpandableListAdapter);
			        
			        mPromoExpandableListView.setDividerHeight(0);
				}
			}
		});
		
		// One message is sent per build, and the handler expands every group of the new adapter.
		Message msg = new Message();
		// Skipped if no handler has been created yet, for example when createListView is called
		// without createListViewThread.
		if (mListViewExpansionHandler != null) {
			mListViewExpansionHandler.sendMessage(msg);
		}
	}
	
	@Override
	public void onDestroyView () {
		super.onDestroyView();
		
		if (mActionBar != null) {
			// Tabs belong to the activity's shared action bar, so they are removed here and added
			// again by initActionBar on the next resume; rowExpanded is reset to match the
			// collapsed state of the rebuilt list.
			mActionBar.removeAllTabs();
		}
		
		rowExpanded = false;
	}
	
	/* Extend BaseExpandableList Adapter class to create custom adapter */
	
	public class PromoListAdapter extends BaseExpandableListAdapter implements PinnedHeaderExpListView.PinnedHeaderAdapter, AbsListView.OnScrollListener {

		/**
		 * Every adapter method reads groupsAL and childrenAL from the fragment at call time, and
		 * group i's children are childrenAL.get(i). A rebuild therefore only has to replace those
		 * fields and then refresh or replace the adapter.
		 */
		@Override
		public Object getChild(int groupPosition, int childPosition) { return childrenAL.get(groupPosition).get(childPosition); }

		@Override
		public long getChildId(int groupPosition, int childPosition) { return childPosition; }

		@Override
		public int getChildrenCount(int groupPosition) { return childrenAL.get(groupPosition).size(); }

		class ViewHolder {
			public TextView promoName, promoDate;
			public ImageView favoriteIcon;
		}
		
		/**
		 * Only a scratch reference that is reassigned on each bind; each row keeps its own holder
		 * in its view tag.
		 */
		private ViewHolder viewHolder = null;
		
		@Override
		public View getChildView(int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
						
			LayoutInflater inflater = getActivity().getLayoutInflater();
				
			View v = convertView;
				
			// Recycled rows reuse the holder stored in their tag instead of searching the view
			// tree again.
			if (v == null) {
				
				viewHolder = new ViewHolder();
				v = inflater.inflate(R.layout.promo_child_list_cell, null);		
				
				viewHolder.promoName = (TextView) v.findViewById(R.id.promo_name);
				viewHolder.promoDate = (TextView) v.findViewById(R.id.promo_date);
				viewHolder.favoriteIcon = (ImageView) v.findViewById(R.id.favorite_icon);
				
				v.setTag(viewHolder);
				
			} else {
				viewHolder = (ViewHolder) v.getTag();
			}
			
			viewHolder.promoName.setText(((PromoDetails) getChild(groupPosition, childPosition)).description);
			viewHolder.promoDate.setText(((PromoDetails) getChild(groupPosition, childPosition)).startEndDate);
			
			final int promoID = ((PromoDetails) getChild(groupPosition, childPosition)).promoID;
			
			// Manage favourite status of which icon to use
			if (Util.isFavStore(getActivity(), mFavStoreList, promoID, "favourite_promo_id")) {
				viewHolder.favoriteIcon.setSelected(true);
			} else {
				viewHolder.favoriteIcon.setSelected(false);
			}
				
			// Set again on every bind so a recycled row's listener uses this row's promoID. A
			// click records the favourite with a "store - promo" label, saves the ID to shared
			// preferences, reloads mFavStoreList and refreshes the list so every icon matches.
			viewHolder.favoriteIcon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
						
					int promoStoreID = (Integer) mSOAppDelegate.mDataManager.mPromotionManager.mPromotions.get(promoID).get("promotionable_id");
					String originalStoreName = mSOAppDelegate.mDataManager.mStoreManager.getString(promoStoreID, "name");
					
					Util.recordFavouriteWithCategory(mSOAppDelegate, "Promotion", originalStoreName + " - " + mSOAppDelegate.mDataManager.mPromotionManager.getString(promoID, "name"), promoID, getActivity(), "favourite_promo_id");
					
					Util.saveFavouriteToSharedPrefernces(getActivity(), "favourite_promo_id", promoID);
					mFavStoreList = Util.loadFavouriteFromSharedPrefernces(getActivity(), "favourite_promo_id", 0);
					mPromoExpandableListAdapter.notifyDataSetChanged();
				}
			});
			
			return v;
		}

		@Override
		public Object getGroup(int groupPosition) { return groupsAL.get(groupPosition); }

		@Override
		public int getGroupCount() { return groupsAL.size(); }

		@Override
		public long getGroupId(int groupPosition) { return groupPosition; }
		
		class ViewHolderGroup {
			public TextView promoStoreName;
		}

		private ViewHolderGroup viewHolderGroup = null;
		
		@Override
		public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
			
			LayoutInflater inflater = getActivity().getLayoutInflater();
			
			View v = convertView;
			
			if (v == null) {
				
				viewHolderGroup = new ViewHolderGroup();
				// Group rows use the same header layout as the pinned header view.
				v = inflater.inflate(R.layout.header, null);
				
				viewHolderGroup.promoStoreName = (TextView) v.findViewById(R.id.header);
				
				v.setTag(viewHolderGroup);
				
			} else {
				viewHolderGroup = (ViewHolderGroup) v.getTag();
			}
			
			viewHolderGroup.promoStoreName.setText(getGroup(groupPosition).toString());
			
			return v;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) { return true; }

		@Override
		public boolean hasStableIds() { return true; }
		
		@Override
		public void configurePinnedHeader(View v, int position, int alpha) {
			// Called by the list for its pinned header view, which it fills with the title of the
			// group at position.
			TextView header = (TextView) v;
			final String title = (String) getGroup(position);
			header.setText(title);
		}
		
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			// Passes the first visible item to the list so it can update its pinned header; other
			// list types are ignored.
			if (view instanceof PinnedHeaderExpListView) {
				((PinnedHeaderExpListView) view).configureHeaderView(firstVisibleItem);
			}
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {}

	}
	   

}
