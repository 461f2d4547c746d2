/*
 * Shows the mall hours page as a web page hosted inside this fragment. onCreate sets the action
 * bar through the superclass and caches the application delegate. onCreateView inflates the layout
 * and places a child fragment built from a fixed URL into its container. onResume records the
 * screen view through the delegate's data manager.
 */
package com.ixvano.squareone.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixvano.mallmanager.DataManager;
import com.ixvano.mallmanager.GoogleAnalyticsConstants;
import com.ixvano.squareone.AppDelegate;
import com.ixvano.squareone.R;

public class Hours extends ActionBarSuperClassWebView {
	View mContestView;
	AppDelegate mSOAppDelegate;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		super.setActionBar("HOURS", R.drawable.menu_hours);
			
		// The cast needs the application context to be an AppDelegate, or it throws
		// ClassCastException.
		mSOAppDelegate	= (AppDelegate) getActivity().getApplicationContext();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

			mContestView  	= inflater.inflate(R.layout.contest, container, false);
		    String contestURL = "http://www.shopsquareone.com/hours" ;
			// commit() only schedules the transaction. By the time it runs, the returned view
			// holds R.id.contestWebViewFL. The web view is this fragment's child, and a recreated
			// view replaces the earlier one.
			getChildFragmentManager().beginTransaction().replace(R.id.contestWebViewFL, SocialRiverWebView.newInstance(contestURL, true)).commit();		    
		   
		return mContestView;
	}
	
	@Override
	public void onStart() {
		super.onStart();
		
    }
	
	@Override
	public void onResume() {
		super.onResume();
		// Uses the delegate cached in onCreate, which always runs before onResume.
		DataManager	 mDataManager		= mSOAppDelegate.mDataManager;
		GoogleAnalyticsConstants mGoogleAnalyticsConstants  = mSOAppDelegate.mDataManager.mGoogleAnalyticsConstants;
		mDataManager.recordScreen("Hours");
		
	}
	
		@Override
	public void onDestroyView() {
		super.onDestroyView();
		
	}
}
