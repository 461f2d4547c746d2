/*
 * Shows a fixed movie showtimes web page under the MOVIES action bar by placing a web view
 * fragment inside its own layout, and records a "Movie List" screen view on each resume.
 */
package com.ixvano.squareone.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixvano.squareone.AppDelegate;
import com.ixvano.squareone.R;

public class MoviesFragmentNew extends ActionBarSuperClassWebView {
	AppDelegate mSOAppDelegate;
	View mContestView;

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState); 
		
		super.setActionBar("MOVIES", R.drawable.menu_movies);
		mSOAppDelegate	= (AppDelegate)getActivity().getApplicationContext();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The contest layout supplies the contestWebViewFL container that the child web view
		// fragment is placed into.
		mContestView =  inflater.inflate(R.layout.contest, container,false);
		
		String contestURL	= "http://www.cineplex.com/Showtimes/any-movie/cineplex-cinemas-mississauga";
		// Each onCreateView puts a new web view fragment, this fragment's child, into
		// contestWebViewFL in place of the earlier one.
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
		// This runs on every resume, so each return to the screen is recorded again, not only its
		// first display.
		mSOAppDelegate.mDataManager.recordScreen("Movie List");

	}
	@Override
	public void onDestroyView() {
	    super.onDestroyView();
	  
	}
}
