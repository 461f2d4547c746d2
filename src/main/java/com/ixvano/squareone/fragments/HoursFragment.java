/*
 * Builds the hours screen from the data manager's hour data. The screen holds the weekly mall
 * hours, separate weekly hours for up to three stores found by name, and grouped holiday hours
 * with the first closed group moved last. onCreateView registers a data-load callback and draws
 * once. While hour data is missing it shows a progress layout, and a later successful download
 * runs createView again. Every redraw clears each insert point before adding rows, so redraws
 * replace rows rather than stack them. One static instance is handed out by getInstance.
 */
package com.ixvano.squareone.fragments;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;
import com.ixvano.mallmanager.DataManager;
import com.ixvano.mallmanager.GoogleAnalyticsConstants;
import com.ixvano.mallmanager.HourManager;
import com.ixvano.squareone.AppDelegate;
import com.ixvano.squareone.R;
import com.ixvano.squareone.Util;

import java.util.ArrayList;

public class HoursFragment extends SherlockFragment {
	/**
	 * getInstance returns this same object on every call, so its view fields are overwritten each
	 * time its view is recreated.
	 */
	public static HoursFragment hours = new HoursFragment();
	static boolean mShowShadow = true;
	AppDelegate mAppDelegate;
	private ArrayList<HourManager.MallHour>mHoursAL ;
	private ArrayList<HourManager.HolidayHour>mUpcomingHolidayAL;
	private ActionBar mActionBar;
	/**
	 * The inflated root; createView and insertHours find their insert points in it, so
	 * onCreateView must run before either.
	 */
	private View v;
	private String daysWeek[] = { "Sunday", "Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday" };
	private ImageView splashScreenIV;
	private RelativeLayout pb;
	private ScrollView main_scrollview;
	
	public static Fragment getInstance(){
		return hours;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		v	= inflater.inflate(R.layout.fragment_hours,container,false);
		// The cast needs the application context to be an AppDelegate; the delegate supplies the
		// data manager used throughout.
		mAppDelegate = (AppDelegate) getActivity().getApplicationContext();
		pb = (RelativeLayout)v.findViewById(R.id.pb);
		main_scrollview = (ScrollView) v.findViewById(R.id.main_scrollview);
		// Registered before the first draw, so a download finishing after that draw still triggers
		// a redraw.
		mAppDelegate.mDataManager.setDataLoadCallback(new MyDataManagerCallback());
		// If hour data is not loaded yet, this pass only shows the progress layout.
		createView();
		return v;

	}
	
	public void initActionBar(){
		// Needed so onOptionsItemSelected receives the home button press.
		setHasOptionsMenu(true);
    	mActionBar = ((SherlockFragmentActivity)getActivity()).getSupportActionBar();
    	mActionBar.setLogo(R.drawable.menu_hours);
    	mActionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        mActionBar.show();
        // Called from onResume, so the logo, navigation mode and title are set again each time the
        // fragment resumes.
        getActivity().setTitle("HOURS");
	}
	@Override
	public void onResume() {
		super.onResume();
		DataManager	 mDataManager		= mAppDelegate.mDataManager;
		GoogleAnalyticsConstants mGoogleAnalyticsConstants  = mAppDelegate.mDataManager.mGoogleAnalyticsConstants;
		mDataManager.recordScreen("Hours");
		initActionBar();
		
	}
	/**
	 * Builds one row for a group of holidays sharing the same hours; the time text comes from the
	 * first entry only, so the list must not be empty. Example: hourAndMin "10-6" gives "Open from
	 * 10-6 :", while "CLOSED" is shown as is.
	 */
	public View createListViewItem(ArrayList<HourManager.HolidayHour>groupedHolidayHours)
	{
		View v = getActivity().getLayoutInflater().inflate(R.layout.list_hours_for_holiday, null,false);
		TextView tv_hours_time =(TextView)v.findViewById(R.id.tv_holiday_time);
		HourManager.HolidayHour holiday = groupedHolidayHours.get(0);
		if(!holiday.hourAndMin.equals("CLOSED"))
		{
			tv_hours_time.setText("Open from " + holiday.hourAndMin + " :");
		}
		else
		{
			tv_hours_time.setText(holiday.hourAndMin);
		}
		
		View insertPointForHolidayTime = v.findViewById(R.id.insert_point_holiday_hours_time);
		((ViewGroup) insertPointForHolidayTime).removeAllViews();
		
		// One bullet line per holiday in the group, in list order.
		for(int i=0;i<groupedHolidayHours.size();i++)
		{
			((ViewGroup)insertPointForHolidayTime).addView(createHolidayName(groupedHolidayHours.get(i)));
		}
		LinearLayout.LayoutParams aboveParams =  new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    	aboveParams.topMargin = Util.dpToPx(getActivity(), 14.0F);
    	v.setLayoutParams(aboveParams);
		return v;
	}
	/**
	 * Builds one bullet line for a holiday: with name N and empty date it shows " • N", with date
	 * D it shows " • N (D)".
	 */
	public View createHolidayName(HourManager.HolidayHour holiday)
	{
		View v = getActivity().getLayoutInflater().inflate(R.layout.list_hours_for_holiday_name, null,false);
		TextView tv_hours_day =(TextView)v.findViewById(R.id.tv_holiday_name);
		// The date must not be null, or equals throws NullPointerException.
		if(holiday.date.equals(""))
		{
			tv_hours_day.setText(" \u2022 " + holiday.holidayName);
		}
		else
		{
			tv_hours_day.setText(" \u2022 " + holiday.holidayName + " ("+ holiday.date + ")");
				
		}
		LinearLayout.LayoutParams aboveParams =  new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    	aboveParams.topMargin = Util.dpToPx(getActivity(), 2.0F);
    	v.setLayoutParams(aboveParams);
		return v;
	}
	/**
	 * Builds one weekly row from a grouped MallHour, with its day text on the left and time text
	 * on the right and a 4 dp top margin.
	 */
	public View createListViewItem(HourManager.MallHour obj)
	{
		View v = getActivity().getLayoutInflater().inflate(R.layout.list_hours, null,false);
		TextView tv_hours_day =(TextView)v.findViewById(R.id.tv_hours_day);
		TextView tv_hours_time =(TextView)v.findViewById(R.id.tv_hours_time);
		tv_hours_day.setText(obj.day);
		tv_hours_time.setText(obj.time);
		
		LinearLayout.LayoutParams aboveParams =  new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    	aboveParams.topMargin = Util.dpToPx(getActivity(), 4.0F);
    	v.setLayoutParams(aboveParams);
    	
		return v;
	}
	/**
	 * Redraws only on a successful download; a false result leaves whatever is shown, including
	 * the progress layout.
	 */
	private class MyDataManagerCallback implements DataManager.DataManagerCallback
	{
		@Override
		public void dataLoaded(boolean downloaded) {
			if(downloaded){
				createView();
			}
			
		}

	}
	/**
	 * Posts the work to the UI thread because the data callback may arrive on another thread. When
	 * the fragment is detached, getActivity() is null and the resulting exception is caught and
	 * printed.
	 */
	public void createView()
	{
		try{
			getActivity().runOnUiThread(new Runnable() { 
				@Override
				public void run() {
						// Hour data counts as ready only when the hour manager exists and has a
						// non-null mHourID.
						if(mAppDelegate.mDataManager.mHourManager != null && mAppDelegate.mDataManager.mHourManager.mHourID !=null){
							pb.setVisibility(View.GONE);
							main_scrollview.setVisibility(View.VISIBLE);
							try
							{
								View insertPoint = v.findViewById(R.id.insert_point);
							  
							  // Store ID 0 requests the mall's general hours.
							  insertHours(0,insertPoint);
			
							  // Separate hours for Hudson's Bay, Walmart and Whole Foods Market
							  int hudsonBayStoreID = mAppDelegate.mDataManager.mStoreManager.getStoresIDWithThisName("hudson");
							  int walmartStoreID = mAppDelegate.mDataManager.mStoreManager.getStoresIDWithThisName("walmart");
							  int wholeFoodStoreID = mAppDelegate.mDataManager.mStoreManager.getStoresIDWithThisName("whole");
			
								// An ID of 0 is treated as no matching store, so that store's
								// section is left untouched.
								if(hudsonBayStoreID != 0)
								{
									insertPoint = v.findViewById(R.id.insert_point_hudsonbay);
									insertHours(hudsonBayStoreID,insertPoint);
								}
								if(walmartStoreID != 0)
								{
									insertPoint = v.findViewById(R.id.insert_point_walmart);
									insertHours(walmartStoreID,insertPoint);
								}
								if(wholeFoodStoreID != 0)
								{
									insertPoint = v.findViewById(R.id.insert_point_wholefoods);
									insertHours(wholeFoodStoreID,insertPoint);
								}
			
								// Upcoming special holiday hours
								mUpcomingHolidayAL = mAppDelegate.mDataManager.mHourManager.getHolidayHours();
			
								// Sorted in place before grouping, so the groups and their rows
								// follow the sorted order.
								mAppDelegate.mDataManager.mHourManager.sortHolidayHours(mUpcomingHolidayAL);
								
								ArrayList<ArrayList<HourManager.HolidayHour>> groupedHolidayHours = mAppDelegate.mDataManager.mHourManager.getGroupedHolidayHours(mUpcomingHolidayAL);
			
							  // move the first "CLOSED" group to the end of the list
							  for(int i=0; i<groupedHolidayHours.size(); i++)
							  {
									// Each group is checked by its first entry's hours only.
									ArrayList<HourManager.HolidayHour> holidayGroup = groupedHolidayHours.get(i);
									if(holidayGroup.get(0).hourAndMin.equals("CLOSED"))
									{
										// Appending first puts the copy at an index past i, so
										// remove(i) still deletes the original slot. Example: [A,
										// CLOSED, B] becomes [A, CLOSED, B, CLOSED] and then [A,
										// B, CLOSED].
										groupedHolidayHours.add(holidayGroup);
										groupedHolidayHours.remove(i);
										// Stops after one move; without it the loop would reach
										// the moved group again at the end and keep moving it.
										break;
									}
								}
			
								// Cleared before adding so a redraw does not duplicate holiday
								// rows.
								insertPoint = v.findViewById(R.id.insert_point_holiday_hours);
			
								((ViewGroup) insertPoint).removeAllViews();
								for(int i=0;i<groupedHolidayHours.size();i++)
								{
									((ViewGroup)insertPoint).addView(createListViewItem(groupedHolidayHours.get(i)));
								}
							}
							catch(Resources.NotFoundException e)
							{
							}
						}
						else{
							// Data not ready: hide the content and show the progress layout until
							// the callback redraws.
							pb.setVisibility(View.VISIBLE);
							main_scrollview.setVisibility(View.GONE);
						}

				}
			});
		}catch(Exception e){e.printStackTrace();}
		}
	
	/**
	 * Fetches the hours for one store (0 for the mall), lets the hour manager group them, then
	 * replaces the insert point's children with one row per group.
	 */
	public void insertHours(int storeID, View insertPoint)
	{
		ArrayList<HourManager.MallHour> mHoursAL = mAppDelegate.mDataManager.mHourManager.getMallHours(storeID);
		ArrayList<HourManager.MallHour> groupedHours = mAppDelegate.mDataManager.mHourManager.getGroupedHours(mHoursAL);

		((ViewGroup) insertPoint).removeAllViews();
		for(int i=0;i<groupedHours.size();i++)
		{
			((ViewGroup)insertPoint).addView(createListViewItem(groupedHours.get(i)));
		}
	}
	
	
	  @Override
	  public boolean onOptionsItemSelected(MenuItem item) {
		  boolean returnValue = false;
		  // The home item opens the main activity's menu and consumes the event; any other item
		  // goes to the superclass.
		  switch (item.getItemId()) {
		  case android.R.id.home:
			  	mAppDelegate.mMainActivity.pressMenu();
				returnValue = true;
				break;
				
		  default:
			  	returnValue = super.onOptionsItemSelected(item);
			  	break;
		  }
			return returnValue;
	  }
	  
	  @Override
	  	public void onPause(){
		  super.onPause();
	  }
	  
	  @Override
		public void onDestroy(){
		  super.onDestroy();
	  }
	  
	  
	  @Override
	  public void onLowMemory(){
		  super.onLowMemory();
	  }

	 /**
	  * Plain holder for an icon, text and type. appVersion stays "" and promoNumb stays -1 unless
	  * the matching constructor sets them.
	  */
	 public static class SettingContactDetail{
		 public int settingContactIcon,type;
		 public String settingContactText;
		 public String appVersion="";
		 public int promoNumb=-1;
		 SettingContactDetail(){}
		 SettingContactDetail(int type,int settingContactIcon,String settingContactText){
			this.settingContactIcon=settingContactIcon;
			this.settingContactText=settingContactText;
			this.type=type;
		 }

		 SettingContactDetail(int type,int settingContactIcon,String settingContactText,String appVersion){
				this.settingContactIcon=settingContactIcon;
				this.settingContactText=settingContactText;
				this.type=type;
				this.appVersion=appVersion;
		 }

		 SettingContactDetail(int type,int settingContactIcon,String settingContactText,int promoNumb){
				this.settingContactIcon=settingContactIcon;
				this.settingContactText=settingContactText;
				this.type=type;
				this.promoNumb=promoNumb;
		 }
	 }

}
