/*
 * Shows the mall's events in an action-bar tab screen, with one tab for all events and one for
 * events the user has marked as favourite. Selecting a tab stores its tag as the sort mode and
 * rebuilds the list from a copy of the shared event manager's data. Tapping a row opens a detail
 * screen, and swiping a row reveals buttons that add a favourite or share the event's web page. On
 * resume the fragment also picks up an event id left by a push message on the main activity; it
 * opens that event directly if it is known, or refreshes mall data first and then tries again.
 * mEventIDList is the shared state that ties row positions, the adapter count and both swipe
 * callbacks together.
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
import android.text.format.DateFormat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;
import com.devspark.appmsg.AppMsg;
import com.haarman.listviewanimations.itemmanipulation.contextualundo.ContextualUndoAdapter;
import com.haarman.listviewanimations.swinginadapters.prepared.AlphaInAnimationAdapter;
import com.ixvano.squareone.AppDelegate;
import com.ixvano.squareone.Constants;
import com.ixvano.squareone.PromoJobEventDetail;
import com.ixvano.squareone.R;
import com.ixvano.squareone.TutorialPager;
import com.ixvano.squareone.Util;
import com.ixvano.squareone.view.GillisanTextView;

import java.util.ArrayList;
import java.util.HashMap;

public class WhatsNew extends SherlockFragment {
	AppDelegate mSOAppDelegate;
	View mWhatsNewView;
	ProgressDialog mDialog;
	public EventListAdapter mEventListAdapter;
	/**
	 * Snapshot of the event manager's id-to-attributes map, taken in createListView; getView reads
	 * names from it but reads dates from the live manager.
	 */
	private HashMap<Integer, HashMap<String, Object>> mEvents;
	ActionBar mActionBar;
	/**
	 * Event ids shown in the list, in row order; the click handler, the adapter count and both
	 * swipe callbacks all index it by row position.
	 */
	private ArrayList<Integer> mEventIDList;

	private String ALL_STORES = "ALL NEWS";
	private String FAVOURITES = "FAVOURITES";
	ListView mEventListView;
	/**
	 * Tag of the selected tab, ALL_STORES or FAVOURITES; it is null until a tab is first selected,
	 * and createListView treats null like ALL_STORES when building the id list.
	 */
	private String mSortList;
	ImageButton tabMenu, tabStoresIB, tabFavsIB;

	/**
	 * Id from a push message, kept so that contentRefreshComplete can still open it after the
	 * download finishes.
	 */
	int mEventIdFromPush;
	Handler mMallDataHandler;

	/**
	 * Favourite ids read from shared preferences; reloaded in FAVOURITES mode and after every
	 * left-button press.
	 */
	int[] mFavEventList;
	/**
	 * Id whose favourite state was just changed, or -1; getView fades that row's icon once and
	 * then resets this to -1, so later redraws do not animate.
	 */
	int mLastlyChangedFavouriteEvent = -1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mSOAppDelegate = (AppDelegate) getActivity().getApplicationContext();

		// tutorial pages
		if(Util.loadFromSharedPrefernces(getActivity(), "tutorial_stores_read", 0) == 0)
		{
			// Write down tutorial has been read
			Util.saveToSharedPrefernces(getActivity(), "tutorial_stores_read", 1);
			// The flag is saved before the tutorial starts, so the tutorial is shown only on the
			// first creation, even if the user leaves it at once.
			Intent cateogiresIntent = new Intent(getActivity(), TutorialPager.class);
			ArrayList<Integer> tutorialPages = new ArrayList<Integer>();
			tutorialPages.add(R.drawable.tutorial_stores);
			cateogiresIntent.putIntegerArrayListExtra("tutorialPages", tutorialPages);

			startActivity(cateogiresIntent);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The view is inflated without attaching; the list stays empty until a tab selection calls
		// createListView.
		mWhatsNewView = inflater.inflate(R.layout.whats_new, container, false);

		mEventListView = (ListView) mWhatsNewView.findViewById(R.id.storeListView);
		mEventListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				// The clicked position indexes mEventIDList directly, so the rows must stay in the
				// same order as that list.
				openEventDetail(mEventIDList.get(arg2));
			}
		});

		return mWhatsNewView;
	}

	public void openEventDetail(int eventID)
	{
		Intent promoDetailIntent = new Intent(getActivity(),PromoJobEventDetail.class);
		promoDetailIntent.putExtra("eventID", eventID);
		// Started through the activity, so the result for CLEAR_ACT_STACK_REQUEST_CODE arrives in
		// the activity's onActivityResult, not this fragment's.
		getActivity().startActivityForResult(promoDetailIntent, Constants.CLEAR_ACT_STACK_REQUEST_CODE);
	}

	@Override
	public void onResume() {
		super.onResume();
		mSOAppDelegate.mDataManager.recordScreen("Event List");

		// Reload list
		if (mEventListAdapter != null) {
			// Redraws the rows so favourite changes made elsewhere, such as on the detail screen,
			// show up when the user returns.
			mEventListAdapter.notifyDataSetChanged();
		}

		// Zero means no pending push. The field is cleared right away, so each push id is handled
		// on only one resume.
		if (mSOAppDelegate.mMainActivity.pendingNormalEventMessageId != 0)
		{
			mEventIdFromPush = mSOAppDelegate.mMainActivity.pendingNormalEventMessageId;
			mSOAppDelegate.mMainActivity.pendingNormalEventMessageId = 0;

			// A known id opens at once; otherwise a non-cancelable progress dialog blocks the
			// screen while downloadMallData runs, and contentRefreshComplete performs the open.
			if (mSOAppDelegate.mDataManager.mEventManager != null
					&& mSOAppDelegate.mDataManager.mEventManager.mEventIDList != null
					&& mSOAppDelegate.mDataManager.mEventManager.mEventIDList.contains(mEventIdFromPush))
			{
				openEventDetail(mEventIdFromPush);
			}
			else
			{
				AppMsg.makeText(getActivity(), "Has no event information - downloading begins", AppMsg.STYLE_CONFIRM).setLayoutGravity(Gravity.BOTTOM).show();
				mDialog = new ProgressDialog(getActivity());
				mDialog.setMessage("Downloading the latest mall data");
				mDialog.setCancelable(false);
				mDialog.show();
				downloadMallData();
			}
		}

		// Runs on every resume, but tabs are added only when the bar has none; onDestroyView
		// removes them, so the next view gets fresh tabs.
		initActionBar();
	}

	public void initActionBar()
	{
		setHasOptionsMenu(true);

		mActionBar = ((SherlockFragmentActivity) getActivity()).getSupportActionBar();
		mActionBar.setLogo(R.drawable.menu_whatsnew);	
		mActionBar.show();
		
		getActivity().setTitle("WHAT'S NEW");

		// Set tabs
		if(mActionBar.getTabCount() == 0)
		{
			// Adding the first tab to an empty bar makes it the selected tab, which fires
			// onTabSelected and builds the ALL NEWS list.
			mActionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
			ActionBar.Tab tab = mActionBar.newTab()
					.setText(ALL_STORES)
					.setTabListener(new TabListener<Fragment>(ALL_STORES));
			mActionBar.addTab(tab);

			tab = mActionBar.newTab()
					.setText(FAVOURITES)
					.setTabListener(new TabListener<Fragment>(FAVOURITES));
			mActionBar.addTab(tab);			
		}		
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;

		switch (item.getItemId()) {

		case android.R.id.home:
			// The home icon opens the main activity's menu instead of navigating up.
			mSOAppDelegate.mMainActivity.pressMenu();
			break;

		default:
			result = super.onOptionsItemSelected(item);
		}

		return result;
	}

	public void downloadMallData()
	{
		// The Handler is bound to the looper of the thread that creates it, here the UI thread, so
		// handleMessage can show dialogs.
		mMallDataHandler = new Handler() {
			@Override
			public void handleMessage(Message messageObject) {

				try 
				{
					// A nonzero arg1 is treated as a failed refresh. Retry calls downloadMallData
					// again, which builds a new handler; Cancel goes to contentRefreshComplete,
					// which ends with the failure message.
					if (messageObject.arg1 != 0) 
					{
						AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
						builder.setTitle("Offline Mode Enabled");
						builder.setMessage("For the latest mall, promotion and store information, please ensure you have an internet connection.");
						builder.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								downloadMallData();
							}
						});
						builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								contentRefreshComplete();
							}
						});
						AlertDialog alert = builder.create();
						alert.show();
					}
					else 
					{
						contentRefreshComplete();
					}
				}
				catch(Exception ex)
				{
					// Any exception raised while showing the result is printed and then dropped.
					ex.printStackTrace();
				}

			}
		};		

		// Starts the refresh, with the handler above as the target for its result message.
		mSOAppDelegate.mDataManager.refreshManagers("http://www.mall.example/api/v2/mall/all.json", "MallOfflineMode.txt", "YOUR_USERNAME", "YOUR_PASSWORD", mMallDataHandler);
	}

	public void contentRefreshComplete()
	{
		// mDialog is created only on the push path in onResume, so it can be null here.
		if (mDialog != null) {
			mDialog.dismiss();
		}

		// If the item is found then open it, otherwise alert the user that it could not be opened
		if (mSOAppDelegate.mDataManager.mEventManager != null
				&& mSOAppDelegate.mDataManager.mEventManager.mEventIDList != null
				&& mSOAppDelegate.mDataManager.mEventManager.mEventIDList.contains(mEventIdFromPush))
		{
			// Repeats onResume's check against the refreshed manager; a miss, including after
			// Cancel, ends with the alert message instead.
			openEventDetail(mEventIdFromPush);
		}
		else
		{
			AppMsg.makeText(getActivity(), "Unable to download event detail - please try again later", AppMsg.STYLE_ALERT).setLayoutGravity(Gravity.BOTTOM).show();
		}		
	}

	/**
	 * Builds the id list for the current tab and shows or hides the list. With true it builds a
	 * new adapter stack; with false it only redraws the existing adapter. If the manager or its
	 * events are null, nothing changes.
	 */
	public void createListView(boolean createListView)
	{
		if (mSOAppDelegate.mDataManager.mEventManager != null
				&& mSOAppDelegate.mDataManager.mEventManager.mEvents != null)
		{
			// Clone the current list
			mEvents = new HashMap<Integer, HashMap<String, Object>>(mSOAppDelegate.mDataManager.mEventManager.mEvents);

			// Create the ID List
			if(mSortList == null ||  mSortList.equals(ALL_STORES))
				mEventIDList = new ArrayList<Integer>(mSOAppDelegate.mDataManager.mEventManager.mEventIDList);
			else if(mSortList.equals(FAVOURITES))
			{
				// Each stored favourite is kept only if Util.favIDInTheRightSection accepts it
				// against the manager's full id list; rows follow the stored favourite order.
				mEventIDList = new ArrayList<Integer>();
				mFavEventList = Util.loadFavouriteFromSharedPrefernces(getActivity(), "favourite_event_id", 0);

				for(int iValue: mFavEventList)
				{
					// Only shows favourites in the right section
					if(Util.favIDInTheRightSection(iValue, mSOAppDelegate.mDataManager.mEventManager.mEventIDList))
						mEventIDList.add(iValue);
				}

				if(mEventIDList.size() == 0)
					mEventListView.setVisibility(View.GONE);
			}

			// An empty list hides the list view; the message text is set only in ALL NEWS mode,
			// with wording chosen by internet connectivity.
			if(mEventIDList.size() == 0)
			{
				mEventListView.setVisibility(View.GONE);

				if(mSortList.equals(ALL_STORES))
				{
					if(mSOAppDelegate.isInternetOn())
						((GillisanTextView) mWhatsNewView.findViewById(R.id.messageTV)).setText("There are currently no events listed");
					else
						((GillisanTextView) mWhatsNewView.findViewById(R.id.messageTV)).setText("Please check your Internet connection \nto view the latest Events");
				}
			}
			else
				mEventListView.setVisibility(View.VISIBLE);

			if(createListView)
			{
				mEventListAdapter = new EventListAdapter();
				// The undo adapter gets the swiped-row layout, the ids of its two buttons, and the
				// row height converted from dp to pixels.
				ContextualUndoAdapter mContextualUndoAdapter = new ContextualUndoAdapter(mEventListAdapter, R.layout.flinged_row_whats_new, R.id.show_store_map, R.id.favourite_store, Util.dpInPx(getActivity(), Constants.FLINGED_ROW_HEIGHT));
				mContextualUndoAdapter.setAbsListView(mEventListView);
				mContextualUndoAdapter.setLeftButtonCallback(new MyLeftButtonClickCallback());
				mContextualUndoAdapter.setRightButtonCallback(new MyRightButtonClickback());
				// Adapters are stacked as fade-in over swipe-undo over the event adapter. Each
				// wrapper is given the list view.
				AlphaInAnimationAdapter mAlphaInAnimationAdapter = new AlphaInAnimationAdapter(mContextualUndoAdapter);
				mAlphaInAnimationAdapter.setAbsListView(mEventListView);

				mEventListView.setAdapter(mAlphaInAnimationAdapter);
			}
			else if(mEventListAdapter != null)
			{
				// Only the inner adapter is notified; the wrappers keep their state.
				mEventListAdapter.notifyDataSetChanged();		
			}
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();

		// Tabs are removed so that initActionBar re-creates them, with listeners bound to the new
		// view.
		if(mActionBar!=null)
			mActionBar.removeAllTabs();
	}

	/**
	 * Each listener carries its tab's tag. Selecting a tab stores the tag and rebuilds the whole
	 * adapter stack; unselect and reselect do nothing.
	 */
	public class TabListener<T extends Fragment> implements com.actionbarsherlock.app.ActionBar.TabListener{
		private final String mTag;

		public TabListener(String tag)
		{
			mTag = tag;
		}

		@Override
		public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
			mSortList = mTag;
			createListView(true);
		}

		@Override
		public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
		}

		@Override
		public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
		}
	}

	public class EventListAdapter extends ArrayAdapter<Object> {
		private ViewHolder viewHolder = null;

		@Override
		public int getCount() {
			// The count is read live from mEventIDList, so changes made in place to that list
			// appear after notifyDataSetChanged without a new adapter.
			return mEventIDList.size();
		}

		public EventListAdapter() {
			// The superclass gets an array copy of the ids made at construction; getCount and
			// getView ignore it and read mEventIDList.
			super(getActivity(), R.layout.promo_child_list_cell, mEventIDList.toArray());
		}

		private String mSections = "#ABCDEFGHIJKLMNOPQRSTUVWXYZ";

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;

			LayoutInflater inflater = getActivity().getLayoutInflater();

			// A new row is inflated and its views are cached in a holder on its tag; a recycled
			// row reuses the cached views.
			if (v == null) {
				viewHolder = new ViewHolder();

				v = inflater.inflate(R.layout.promo_child_list_cell, parent, false);
				viewHolder.promoName = (TextView) v.findViewById(R.id.promo_name);
				viewHolder.promoDate = (TextView) v.findViewById(R.id.promo_date);
				viewHolder.favoriteIcon = (ImageView) v.findViewById(R.id.favorite_icon);
				viewHolder.favoriteIcon.setImageResource(R.drawable.icon_favstore);

				v.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) v.getTag();
			}

			int eventId = mEventIDList.get(position);
			// Name and favourite icon are set only for ids found in the snapshot; otherwise a
			// recycled row keeps its old values.
			if(mEvents.containsKey(eventId))
			{
				viewHolder.promoName.setText((CharSequence) mEvents.get(eventId).get("name"));

				if(Util.isFavStore(getActivity(), mFavEventList, eventId, "favourite_event_id"))
				{
					// A fade from 0 to 1 runs only on the row that was just marked; ordinary
					// redraws show the icon without animation.
					if(mLastlyChangedFavouriteEvent == eventId)
					{
						mLastlyChangedFavouriteEvent = -1;
						Animation anim = new AlphaAnimation(0.0f, 1.0f);
						anim.setDuration(Constants.ANIMATION_FAVOURITE_BUTTON_DURATION);
						viewHolder.favoriteIcon.startAnimation(anim);		
					}

					viewHolder.favoriteIcon.setVisibility(ImageView.VISIBLE);
				}
				else
				{
					// The reverse fade, from 1 to 0, runs once for the row that was just unmarked,
					// and then the icon is hidden.
					if(mLastlyChangedFavouriteEvent == eventId)
					{
						mLastlyChangedFavouriteEvent = -1;
						Animation anim = new AlphaAnimation(1.0f, 0.0f);
						anim.setDuration(Constants.ANIMATION_FAVOURITE_BUTTON_DURATION);
						viewHolder.favoriteIcon.startAnimation(anim);						
					}

					viewHolder.favoriteIcon.setVisibility(ImageView.GONE);
				}
			}

			// Dates come from the live manager map, not from the mEvents snapshot, and are stored
			// as millisecond longs.
			long startDate = (Long) mSOAppDelegate.mDataManager.mEventManager.mEvents.get(eventId).get("start_date_in_long");
			long endDate = (Long) mSOAppDelegate.mDataManager.mEventManager.mEvents.get(eventId).get("end_date_in_long");

			Constants.getDateFormatterInstance();
			// "MMMM dd" gives the full month name followed by a two-digit day, and the range is
			// joined with " - ".
			String startDateInFormat = DateFormat.format("MMMM dd", startDate).toString();		
			Constants.getDateFormatterInstance();
			String endDateInFormat = DateFormat.format("MMMM dd", endDate).toString();

			viewHolder.promoDate.setText(startDateInFormat + " - " + endDateInFormat);

			return v;
		}

		class ViewHolder {
			public TextView promoName;
			public TextView promoDate;
			public ImageView favoriteIcon;
		}
	}

	private class MyLeftButtonClickCallback implements ContextualUndoAdapter.LeftButtonCallback {

		@Override
		public void leftButtonClicked(int position) {
			// Records the row's id for the fade in getView, logs the favourite, and passes the id
			// to the favourites store before reloading mFavEventList.
			mLastlyChangedFavouriteEvent = mEventIDList.get(position);
			Util.recordFavouriteWithCategory(mSOAppDelegate, "Event", mSOAppDelegate.mDataManager.mEventManager.getString(mEventIDList.get(position).intValue(), "name"),
					mEventIDList.get(position).intValue(), getActivity(), "favourite_event_id");
			Util.saveFavouriteToSharedPrefernces(getActivity(), "favourite_event_id", mEventIDList.get(position));
			mFavEventList = Util.loadFavouriteFromSharedPrefernces(getActivity(), "favourite_event_id", 0);

			// Re-create ID List
			if(mSortList.equals(FAVOURITES) && mEventIDList != null)
			{
				mEventIDList.clear();
				for(int iValue: mFavEventList)
				{
					if(Util.favIDInTheRightSection(iValue ,mSOAppDelegate.mDataManager.mEventManager.mEventIDList))
						mEventIDList.add(iValue);
				}	
			}

			mEventListAdapter.notifyDataSetChanged();
		}
	}

	private class MyRightButtonClickback implements ContextualUndoAdapter.RightButtonCallback {

		@Override
		public void rightButtonClicked(int position) {
			// The share text is the event's web address built from its slug, or an empty string
			// when there is no slug; two analytics events are recorded first.
			int mEventID = mEventIDList.get(position);

			String url = "";

			if(mSOAppDelegate.mDataManager.mEventManager.mEvents.get(mEventID).get("slug") != null)
				url = "http://www.mall.example/events/" + mSOAppDelegate.mDataManager.mEventManager.mEvents.get(mEventID).get("slug");

			mSOAppDelegate.mDataManager.recordEventWithCategory("Event", "Share", mSOAppDelegate.mDataManager.mEventManager.mEvents.get(mEventID).get("name").toString(), mEventID);
			mSOAppDelegate.mDataManager.recordEventWithCategory("Website", "Share", mSOAppDelegate.mDataManager.mEventManager.mEvents.get(mEventID).get("name").toString(), mEventID);

			Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
			sharingIntent.setType("text/plain");
			sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, url);
			// The chooser lets the user pick any app that accepts plain-text sends.
			startActivity(Intent.createChooser(sharingIntent, "Share via"));
		}
	}

}
