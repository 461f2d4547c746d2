/*
 * Shows job listings grouped by store name in an expandable list with a pinned section header,
 * under two action-bar tabs: all jobs and favourite jobs. Selecting a tab starts a worker thread
 * that reads the data manager's job and store maps into parallel group and child lists. It then
 * hands them to the UI thread, where the adapter is created or refreshed, and posts a handler
 * message that expands every group. Tapping a row opens the job detail screen with its id. Tapping
 * a row's star saves the favourite and redraws the list.
 */
package com.ixvano.squareone.fragments;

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
import com.ixvano.squareone.AppDelegate;
import com.ixvano.squareone.Constants;
import com.ixvano.squareone.PinnedHeaderExpListView;
import com.ixvano.squareone.PromoJobEventDetail;
import com.ixvano.squareone.R;
import com.ixvano.squareone.Util;
import com.ixvano.squareone.view.GillisanTextView;

import java.util.ArrayList;

public class Employment extends SherlockFragment {
	AppDelegate mSOAppDelegate;
	PinnedHeaderExpListView mEmploymentExpandableListView;
	private RelativeLayout pb;
	Handler mListViewExpansionHandler;
	public EmploymentListAdapter mEmploymentExpandableListAdapter;
	/**
	 * Favourite job ids read from shared preferences under "favourite_job_id". They are reloaded
	 * when the favourites tab is built and after each star tap, and getChildView reads them to set
	 * each star's selected state.
	 */
	int [] mFavStoreList;
	int mLastlyChangedFavouriteStore = -1;
	/**
	 * True after expandCollapse last expanded all groups, false after it collapsed them. It picks
	 * the menu icon and is reset to false on tab selection and in onDestroyView.
	 */
	boolean rowExpanded;
	MenuItem expCollItem;
	ActionBar mActionBar;
	ImageButton expandCollapseRowsIB, tabFavsIB, tabPromosIB, tabMenu;
	TextView headerTV;
	private String ALL_JOBS = "ALL JOBS";
	private String FAVOURITES = "FAVOURITES";
	/**
	 * Tag of the selected tab, either ALL_JOBS or FAVOURITES. It is null until a tab is first
	 * selected, and the list-building step treats null as ALL_JOBS.
	 */
	private String mSortList;
	View mEmploymentView;
	/**
	 * Store names, one per group; index i of childrenAL holds that store's jobs. Both are replaced
	 * only on the UI thread, and the adapter reads them directly, so they must be set before
	 * setAdapter.
	 */
	private ArrayList<String> groupsAL;
	private ArrayList<ArrayList<JobDetails>> childrenAL;
	private Thread mThread;
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		// The application context is cast to AppDelegate, which gives access to the data manager
		// and the main activity used below.
		mSOAppDelegate = (AppDelegate) getActivity().getApplicationContext();
	}
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mEmploymentView = inflater.inflate(R.layout.promos_employment, container, false);
		pb = (RelativeLayout) mEmploymentView.findViewById(R.id.pb);
		mEmploymentExpandableListView = (PinnedHeaderExpListView) mEmploymentView.findViewById(R.id.storeListView);
		// Looks up the tapped row's JobDetails through the adapter and passes its jobID as the
		// "jobID" extra. Returning true marks the click as handled.
		mEmploymentExpandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener(){
			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				Intent jobDetailIntent = new Intent(getActivity(), 
						PromoJobEventDetail.class);
				jobDetailIntent.putExtra("jobID", ((JobDetails) mEmploymentExpandableListAdapter.
						getChild(groupPosition, childPosition)).jobID);
				startActivityForResult(jobDetailIntent, Constants.CLEAR_ACT_STACK_REQUEST_CODE);
				return true;
			}
		});
	    return mEmploymentView;
	}
	
	public void onStart() {
        super.onStart();
	}
	
	public void onResume() {
        super.onResume();
	    // Records the screen name each time the fragment resumes, not only on first creation.
	    mSOAppDelegate.mDataManager.recordScreen("Job List");
	    
	    // The adapter stays null until a tab selection has built the list. Once it exists, this
	    // redraws the existing rows with the current data.
	    if(mEmploymentExpandableListAdapter != null) {
	    	mEmploymentExpandableListAdapter.notifyDataSetChanged();
	    }
	    // Runs on every resume, so the logo, title and options menu are set again after returning
	    // from another screen.
	    initActionBar();
	}
	
	public void initActionBar() {
    	setHasOptionsMenu(true);
		mActionBar = ((SherlockFragmentActivity) getActivity()).getSupportActionBar();
		mActionBar.setLogo(R.drawable.menu_employment);
		mActionBar.show();
		
		getActivity().setTitle("EMPLOYMENT");
		
		// Tabs are only added when the bar has none, and onDestroyView removes them, so coming
		// back recreates them rather than duplicating them. In ActionBar behaviour, adding the
		// first tab selects it, which fires onTabSelected and builds the list.
		if(mActionBar.getTabCount() == 0) {
			mActionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
			ActionBar.Tab tab = mActionBar.newTab().setText(ALL_JOBS).setTabListener(new TabListener<Fragment>(ALL_JOBS));
			mActionBar.addTab(tab);

			tab = mActionBar.newTab().setText(FAVOURITES).setTabListener(new TabListener<Fragment>(FAVOURITES));
			mActionBar.addTab(tab);
		}
	}
	
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.promo_menu, menu);
        
        // expandCollapse dereferences expCollItem, so it can only run once this menu has been
        // created.
        expCollItem = menu.findItem(R.id.action_expand_collapse);
        // The list may have been expanded before the menu existed
        expCollItem.setIcon(rowExpanded ? R.drawable.ic_action_collapse : R.drawable.ic_action_expand);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean retVal = true;
        switch (item.getItemId()) {
        case android.R.id.home:
        	// The home button opens the main activity's menu instead of navigating up.
        	mSOAppDelegate.mMainActivity.pressMenu();
            break;
        case R.id.action_expand_collapse:
        	expandCollapse();
            break;
        default:
            retVal = super.onOptionsItemSelected(item);
        }
        return retVal;
    }
    
    public void expandCollapse() {
    	// groupsAL is assigned on the UI thread by createListView's runnable and is null before
    	// the first build has been published.
    	int groupCount = groupsAL.size();
		// Toggles every group. For example, with three collapsed groups it expands 0, 1 and 2,
		// sets rowExpanded and switches the icon to collapse; the next call collapses all three
		// again.
		if (!rowExpanded){
			for (int i=0; i<groupCount; i++){
				mEmploymentExpandableListView.expandGroup(i);
			}
			rowExpanded = true;
			expCollItem.setIcon(R.drawable.ic_action_collapse);
		}
		else{
			for (int i=0; i<groupCount; i++){
				mEmploymentExpandableListView.collapseGroup(i);
			}
			rowExpanded = false;
			expCollItem.setIcon(R.drawable.ic_action_expand);
		}
    }
	
	/**
	 * Posts to the UI thread so the worker thread can call this. True shows the progress layout
	 * and hides the list; false does the reverse.
	 */
	public void toggleProgressBar(final boolean showProgressBar){
		getActivity().runOnUiThread(new Runnable(){
			public void run() {
				if(showProgressBar) {
					pb.setVisibility(View.VISIBLE);
					mEmploymentExpandableListView.setVisibility(View.GONE);
				}
				else {
					pb.setVisibility(View.GONE);
					mEmploymentExpandableListView.setVisibility(View.VISIBLE);
				}
			}
		});
	}
	
	/**
	 * Called from the tab listener on the UI thread, so the Handler created here is bound to the
	 * main looper and its message runs there. The returned thread is not started; the caller
	 * starts it.
	 */
	private Thread createListViewThread(boolean createView) {
		// Each call replaces the handler, and createListView sends its message to whichever
		// handler is current when it finishes.
		mListViewExpansionHandler = new Handler() {
    		public void handleMessage(Message msg) {
    			try {
    				expandCollapse();
    			} catch(Exception e) { e.printStackTrace(); }
			}
    	};
		// Copied into a final local because the anonymous Thread subclass can only capture final
		// variables.
		final boolean finalCreateView = createView;
		Thread t = new Thread("createListView") { public void run() {
			try {
				createListView(finalCreateView);
			} catch (Exception e) { e.printStackTrace(); }
    	}};
    	return t;
	}
	
	/**
	 * Runs on the worker thread. It only reads the shared data-manager maps and builds local
	 * lists, and it touches views only through runOnUiThread.
	 */
	public void createListView(final boolean createView){
		toggleProgressBar(true);
		int numOfGroups, i, j;
		// Built here and handed to the adapter's fields on the UI thread, so the adapter never
		// reads lists that are still being filled.
		final ArrayList<String> groups = new ArrayList<String>();
		final ArrayList<ArrayList<JobDetails>> children = new ArrayList<ArrayList<JobDetails>>();
		String storeName, jobDescription, startDateInFormat, endDateInFormat;
		long startDate, endDate; int jobStoreId;
		// Without a job manager or id list both lists stay empty, and the list shows its empty
		// state.
		if (mSOAppDelegate.mDataManager.mJobManager!= null &&
				mSOAppDelegate.mDataManager.mJobManager.mJobIDList!= null) {
			// Called before grouping, so group and child order follow mJobIDList as it stands
			// after this call.
			Util.sortHashMapWithoutStorename(mSOAppDelegate.mDataManager.mJobManager.mJobs,
					mSOAppDelegate.mDataManager.mStoreManager.mStores,
					mSOAppDelegate.mDataManager.mJobManager.mJobIDList, "jobable_id", "jobs");
			// A null tag takes this branch, so the very first build lists all jobs.
			if(mSortList == null || mSortList.equals(ALL_JOBS)) {
				numOfGroups = mSOAppDelegate.mDataManager.mJobManager.mJobIDList.size();
				for(i = 0; i < numOfGroups; i++) {
					int jobID = mSOAppDelegate.mDataManager.mJobManager.mJobIDList.get(i);
					// The cast assumes each job map stores "jobable_id" as an Integer. A missing
					// job id in mJobs throws here, outside the try.
					jobStoreId = (Integer)mSOAppDelegate.mDataManager.mJobManager.mJobs.get(jobID).get("jobable_id");
					// If the store lookup throws, the job is skipped and contributes no group.
					try {
						storeName = mSOAppDelegate.mDataManager.mStoreManager.getString(jobStoreId, "name");
					}
					catch(Exception e) {
						continue;
					}
					// Groups are de-duplicated by store name and kept in order of first
					// appearance. For example, jobs at stores A, B, A give the groups [A, B].
					if(!alreadyExist(groups, storeName)) {
						groups.add(storeName);
					}
				}
				
				// A second pass scans every job once per group. For example, groups [A, B] and
				// jobs A1, B1, A2 give the children [[A1, A2], [B1]].
				for(i = 0; i < groups.size(); i++) {
					ArrayList<JobDetails> jobDetailALTemp = new ArrayList<JobDetails>();
					for(j = 0; j < numOfGroups; j++) {
						int jobID = mSOAppDelegate.mDataManager.mJobManager.mJobIDList.get(j);
						jobStoreId = (Integer)mSOAppDelegate.mDataManager.mJobManager.mJobs.get(jobID).get("jobable_id");
						try {
							storeName = mSOAppDelegate.mDataManager.mStoreManager.getString(jobStoreId, "name");
						}
						catch(Exception e) {
							continue;
						}
						jobDescription = (String)mSOAppDelegate.mDataManager.mJobManager.mJobs.get(jobID).get("name");
						startDate = (Long)mSOAppDelegate.mDataManager.mJobManager.mJobs.get(jobID).get("start_date_in_long");
						endDate = (Long)mSOAppDelegate.mDataManager.mJobManager.mJobs.get(jobID).get("end_date_in_long");
						// Dates are formatted as full month name and day and joined with " - ",
						// such as a month-day start, a dash, then a month-day end.
						startDateInFormat = Constants.getDateFormatterInstance().format("MMMM dd", startDate).toString();
						endDateInFormat = Constants.getDateFormatterInstance().format("MMMM dd", endDate).toString();
						if(groups.get(i).equals(storeName)) {
							JobDetails jobDetailTemp = new JobDetails();
							jobDetailTemp.jobID = jobID;
							jobDetailTemp.description = jobDescription;
							jobDetailTemp.startEndDate = startDateInFormat + " - " + endDateInFormat;
							jobDetailALTemp.add(jobDetailTemp);
						}
					}
					// Lists are added in group order, so children index i always matches
					// groups index i.
					children.add(i, jobDetailALTemp);
				}
			}
			else if(mSortList.equals(FAVOURITES)) {
				int jobID;
				ArrayList<Integer> jobIDList = new ArrayList<Integer>();
				mFavStoreList = Util.loadFavouriteFromSharedPrefernces(getActivity(), "favourite_job_id", 0);
				for(int favID : mFavStoreList) {
					// Keeps only the favourite ids that Util.favIDInTheRightSection accepts
					// against mJobIDList. Their order follows the stored favourites, not
					// mJobIDList.
					if(Util.favIDInTheRightSection(favID, mSOAppDelegate.mDataManager.mJobManager.mJobIDList)) {
						jobIDList.add(favID);
					}
				}
				
				// Despite its name, numOfGroups here counts the favourite jobs; the grouping
				// passes below are the same as in the all-jobs branch.
				numOfGroups = jobIDList.size();
				for(i = 0; i < numOfGroups; i++) {
					jobID = jobIDList.get(i);
					jobStoreId = (Integer)mSOAppDelegate.mDataManager.mJobManager.mJobs.get(jobID).get("jobable_id");
					try {
						storeName = mSOAppDelegate.mDataManager.mStoreManager.getString(jobStoreId, "name");
					}
					catch(Exception e) {
						continue;
					}
					if(!alreadyExist(groups, storeName)) {
						groups.add(storeName);
					}
				}
				
				for(i = 0; i < groups.size(); i++) {
					ArrayList<JobDetails> jobDetailALTemp = new ArrayList<JobDetails>();
					for(j = 0; j < numOfGroups; j++) {
						jobID = jobIDList.get(j);
						jobStoreId = (Integer)mSOAppDelegate.mDataManager.mJobManager.mJobs.get(jobID).get("jobable_id");
						try {
							storeName = mSOAppDelegate.mDataManager.mStoreManager.getString(jobStoreId, "name");
						}
						catch(Exception e) {
							continue;
						}
						jobDescription = (String)mSOAppDelegate.mDataManager.mJobManager.mJobs.get(jobID).get("name");
						startDate = (Long)mSOAppDelegate.mDataManager.mJobManager.mJobs.get(jobID).get("start_date_in_long");
						endDate = (Long)mSOAppDelegate.mDataManager.mJobManager.mJobs.get(jobID).get("end_date_in_long");
						startDateInFormat = Constants.getDateFormatterInstance().format("MMMM dd", startDate).toString();
						endDateInFormat = Constants.getDateFormatterInstance().format("MMMM dd", endDate).toString();
						if(groups.get(i).equals(storeName)) {
							JobDetails jobDetailTemp = new JobDetails();
							jobDetailTemp.jobID = jobID;
							jobDetailTemp.description = jobDescription;
							jobDetailTemp.startEndDate = startDateInFormat + " - " + endDateInFormat;
							jobDetailALTemp.add(jobDetailTemp);
						}
					}
					children.add(i, jobDetailALTemp);
				}
			}
		}
		// Publishes the new lists, hides the progress layout and chooses between the list and the
		// empty message, all on the UI thread.
		getActivity().runOnUiThread(new Runnable(){public void run() {
			groupsAL = groups;
			childrenAL = children;
			toggleProgressBar(false);
			// With no groups the list is hidden. The message text is only set for the all-jobs
			// tab, and the internet check picks which text is shown.
			if(groups.size() == 0) {
				mEmploymentExpandableListView.setVisibility(View.GONE);
				if(mSortList.equals(ALL_JOBS)) {
					if(mSOAppDelegate.isInternetOn()) {
						((GillisanTextView)mEmploymentView.findViewById(R.id.messageTV)).setText("There are currently no jobs listed");
					}
					else {
						((GillisanTextView)mEmploymentView.findViewById(R.id.messageTV)).setText("Please check your Internet connection " +
								"\nto view the latest Job listing");
					}
				}
			}
			else
				mEmploymentExpandableListView.setVisibility(View.VISIBLE);
			// Tab selection always passes true, so each selection builds a new adapter. The header
			// layout is inflated with R.id.root only for layout parameters (attachToRoot is
			// false), and the adapter is also the scroll listener that keeps the pinned header's
			// text current.
			if(createView) {
				mEmploymentExpandableListAdapter = new EmploymentListAdapter();
				mEmploymentExpandableListView.setAdapter(mEmploymentExpandableListAdapter);
				mEmploymentExpandableListView.setGroupIndicator(null);
				View h = LayoutInflater.from(
						getActivity()).inflate(
						R.layout.header, (ViewGroup)getActivity().findViewById(
								R.id.root), false);
				mEmploymentExpandableListView.setPinnedHeaderView(h);
				mEmploymentExpandableListView.setOnScrollListener(mEmploymentExpandableListAdapter);
				mEmploymentExpandableListView.setDividerHeight(0);
			}
			else if(mEmploymentExpandableListAdapter != null) {
				mEmploymentExpandableListAdapter.notifyDataSetChanged();
				mEmploymentExpandableListView.setGroupIndicator(null);
				View h = LayoutInflater.from(
						getActivity()).inflate(
						R.layout.header, (ViewGroup)getActivity().findViewById(
								R.id.root), false);
				mEmploymentExpandableListView.setPinnedHeaderView(h);
				mEmploymentExpandableListView.setOnScrollListener(mEmploymentExpandableListAdapter);
				mEmploymentExpandableListView.setDividerHeight(0);
			}
		}});
		// This message and the runnable above both go to the main looper, so the adapter is
		// set before expandCollapse() runs, which expands every group of the new adapter.
		Message msg = new Message();
		if(mListViewExpansionHandler != null)
			mListViewExpansionHandler.sendMessage(msg);
	}
	
	/**
	 * Linear search using equals, so a store name that is already present is not added twice.
	 */
	public boolean alreadyExist(ArrayList<String> groupsAL, String name) {
		for(int i = 0; i < groupsAL.size(); i++) {
			if(groupsAL.get(i).equals(name))
				return true;
		}
		return false;
	}
	
	/**
	 * Removing the tabs lets the next initActionBar add fresh ones, and resetting rowExpanded
	 * makes the next menu show the expand icon.
	 */
	public void onDestroyView() {
		super.onDestroyView();
		if(mActionBar != null)
			mActionBar.removeAllTabs();
		rowExpanded = false;
	}
	
	/**
	 * Each tab gets its own listener carrying that tab's tag string.
	 */
	public class TabListener<T extends Fragment> implements ActionBar.TabListener {
		private final String mTag;
		public TabListener(String tag) {
			mTag = tag;
		}

		/* The following are each of the ActionBar.TabListener callbacks */

		public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
			// Stores the tag that createListView branches on, then builds the list again on a new
			// thread.
			mSortList = mTag;
			// A new adapter starts with every group collapsed
			rowExpanded = false;
			mThread = createListViewThread(true);
			mThread.start();
		}

		/**
		 * Unselecting or reselecting a tab does nothing, so reselecting does not refresh the list.
		 */
		public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {}
		public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {}
	}

	/**
	 * Reads groupsAL, childrenAL and mFavStoreList from the enclosing fragment rather than holding
	 * its own data. It also acts as the pinned-header provider and scroll listener.
	 */
	public class EmploymentListAdapter extends BaseExpandableListAdapter implements
		PinnedHeaderExpListView.PinnedHeaderAdapter, AbsListView.OnScrollListener{
		private ViewHolder viewHolder = null;
		private ViewHolderGroup viewHolderGroup = null;
		
		public Object getChild(int groupPosition, int childPosition) {
			// childrenAL is indexed by group position and then by child position, matching
			// groupsAL.
			return childrenAL.get(groupPosition).get(childPosition);
		}
	
		public long getChildId(int groupPosition, int childPosition) {
			 // Ids are just positions; hasStableIds reports true for them.
			 return childPosition;
		}
		
		public int getChildrenCount(int groupPosition) {
			return childrenAL.get(groupPosition).size();
		}
	
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			LayoutInflater inflater = getActivity().getLayoutInflater();
			View v = convertView;
			if(v == null) {
				viewHolder = new ViewHolder();
				v = inflater.inflate(R.layout.promo_child_list_cell, null);
				viewHolder.jobName = (TextView) v.findViewById(R.id.promo_name);
				viewHolder.jobDate = (TextView) v.findViewById(R.id.promo_date);
				viewHolder.favoriteIcon = (ImageView) v.findViewById(R.id.favorite_icon);
				v.setTag(viewHolder);
			}
			else {
				viewHolder = (ViewHolder) v.getTag();
	        }
			viewHolder.jobName.setText(((JobDetails)getChild(groupPosition, childPosition)).description);
			viewHolder.jobDate.setText(((JobDetails)getChild(groupPosition, childPosition)).startEndDate);
			final int jobID = ((JobDetails)getChild(groupPosition, childPosition)).jobID;
			// The star's selected state comes from Util.isFavStore, which is given the current
			// mFavStoreList and this row's job id.
			if(Util.isFavStore(getActivity(), mFavStoreList, jobID, "favourite_job_id"))
				viewHolder.favoriteIcon.setSelected(true);
			else
				viewHolder.favoriteIcon.setSelected(false);
			// A new listener is set on every bind and captures this row's jobID. It records the
			// favourite event, saves the id, reloads the favourite list and redraws, so every
			// row's star is evaluated again.
			viewHolder.favoriteIcon.setOnClickListener(new View.OnClickListener(){
				public void onClick(View v) {
					Util.recordFavouriteWithCategory(mSOAppDelegate, "Job", 
							mSOAppDelegate.mDataManager.mJobManager.getString(jobID, "name"), 
							jobID, getActivity(), "favourite_job_id");
					Util.saveFavouriteToSharedPrefernces(getActivity(), "favourite_job_id", jobID);
					mFavStoreList = Util.loadFavouriteFromSharedPrefernces(getActivity(), "favourite_job_id", 0);
					mEmploymentExpandableListAdapter.notifyDataSetChanged();
				}
			});
			return v;
		}
	
		public Object getGroup(int groupPosition) {
			 return groupsAL.get(groupPosition);
		}
	
		public int getGroupCount() {
			 return groupsAL.size();
		}
	
		public long getGroupId(int groupPosition) {
			 return groupPosition;
		}
	
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			LayoutInflater inflater = getActivity().getLayoutInflater();
			View v = convertView;
			if(v == null) {
				viewHolderGroup = new ViewHolderGroup();
				v = inflater.inflate(R.layout.header, null);
				viewHolderGroup.jobStoreName = (TextView) v.findViewById(R.id.header);
				v.setTag(viewHolderGroup);
			}
			else {
				viewHolderGroup = (ViewHolderGroup) v.getTag();
			}
			viewHolderGroup.jobStoreName.setText(getGroup(groupPosition).toString());
			return v;
		}
	
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}
	
		public boolean hasStableIds() {
			 return true;
		}
		
		/**
		 * The pinned header view must be a TextView; it shows the store name of the group at the
		 * given position, and alpha is not used.
		 */
		public void configurePinnedHeader(View v, int position, int alpha) {
			TextView header = (TextView) v;
			final String title = (String) getGroup(position);
			header.setText(title);
		}

	    /**
	     * Forwards the first visible position so the list view can update its pinned header while
	     * scrolling.
	     */
	    public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
	    	if (view instanceof PinnedHeaderExpListView) {
	    		((PinnedHeaderExpListView)view).configureHeaderView(firstVisibleItem);
			}
		}

		public void onScrollStateChanged(AbsListView view, int scrollState) {}

		class ViewHolderGroup {
			public TextView jobStoreName;
		}
		
		class ViewHolder {
			public TextView jobName;
			public TextView jobDate;
			public ImageView favoriteIcon;
		}
	}
	
	/**
	 * One list row: the job id used for the detail screen and favourites, its name, and the
	 * formatted "start - end" date text.
	 */
	public class JobDetails {
		String description;
		String startEndDate;
		int jobID;
	}
}
