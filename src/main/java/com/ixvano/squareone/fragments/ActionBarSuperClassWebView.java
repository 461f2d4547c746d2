/*
 * Base fragment for web-view screens: it applies a stored title and logo on each resume, like the
 * empty-menu variant, and also inflates a menu with refresh and share items. Refresh and share go
 * to the application's current social web view only when it exists and is running. The home item
 * is hidden when that web view's static flag says so, and share is hidden in the SOCIAL, MOVIES
 * and PARKING tabs. Home returns the social pager to its first page before falling back to the
 * main menu.
 */
package com.ixvano.squareone.fragments;

import android.graphics.drawable.Drawable;
import android.os.Bundle;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.ixvano.squareone.AppDelegate;
import com.ixvano.squareone.R;

public class ActionBarSuperClassWebView extends SherlockFragment{

	AppDelegate mSOAppDelegate; 
	String mTitle = "";
	int mLogo;
	ActionBar mActionBar;
	Drawable mLogoDrawable;
	
	public void setActionBar(String title, int logo){
		mTitle = title;
		mLogo = logo;
	}
	
	/**
	 * The drawable logo is used only when no resource id was stored; see initActionBar.
	 */
	public void setActionBar(String title, Drawable logo){
		mTitle = title;
		mLogoDrawable = logo;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		mSOAppDelegate = (AppDelegate)getActivity().getApplicationContext();
	}
	
	@Override
    public void onResume() {
		super.onResume();
		initActionBar();
	}
	
	public void initActionBar(){

		setHasOptionsMenu(true);
		mActionBar = ((SherlockFragmentActivity)getActivity()).getSupportActionBar();
		// A nonzero resource id takes precedence; 0 means none was set, and if neither was given
		// the logo is left unchanged.
		if(mLogo != 0)
			mActionBar.setLogo(mLogo);
		else if(mLogoDrawable != null)
			mActionBar.setLogo(mLogoDrawable);
		mActionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
		mActionBar.show();
		
		getActivity().setTitle(mTitle);

	}
	
	MenuItem menuItem;
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
	  super.onCreateOptionsMenu(menu, inflater);
	  inflater.inflate(R.menu.webview_menu, menu);
	  // findItem returns null when the inflated menu has no home item, hence the null check below.
	  menuItem =  menu.findItem(android.R.id.home);
	  
	  if(!SocialRiverWebView.mShowMenuButton && menuItem != null)
		  menuItem.setVisible(false);
	  
	  // Share is hidden by tab name, which is read from the main activity each time the menu is
	  // built.
	  if(mSOAppDelegate.mMainActivity.mCurrentTab.equals("SOCIAL") || 
			  mSOAppDelegate.mMainActivity.mCurrentTab.equals("MOVIES") ||
			  mSOAppDelegate.mMainActivity.mCurrentTab.equals("PARKING"))
		  menu.findItem(R.id.action_share).setVisible(false);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item){
		boolean result = true;
		switch (item.getItemId()) {

        case android.R.id.home:
            // app icon in action bar clicked; go back to the first social page or open the menu.
        	
        	if(mSOAppDelegate.mMainActivity.mCurrentTab.equals("SOCIAL")){
    			int numberOfFragment = mSOAppDelegate.mDummyJoinFragment.mFragments.size();
    	    	int currentFragment = mSOAppDelegate.mDummyJoinFragment.mViewPager.getCurrentItem();
    	    	if(numberOfFragment>1 && currentFragment !=0){
    	    		mSOAppDelegate.mDummyJoinFragment.mViewPager.setCurrentItem(0);
    	    		break;
    	    	}
    		}
        	
        	mSOAppDelegate.mMainActivity.pressMenu();
            break;
        case R.id.action_refresh:
        	
        	// Both checks are needed: the reference may be null, or it may point to a web view
        	// that is not running.
        	if((mSOAppDelegate.mSocialRiverWebView != null) && mSOAppDelegate.mSocialRiverWebView.mIsRunning){
    			mSOAppDelegate.mSocialRiverWebView.refreshPage();
    		}
        	
            break;
        case R.id.action_share:
        	
        	if((mSOAppDelegate.mSocialRiverWebView != null) && mSOAppDelegate.mSocialRiverWebView.mIsRunning){
        		mSOAppDelegate.mSocialRiverWebView.share();
    		}
        	
            break;
        default:
            result = super.onOptionsItemSelected(item);
        }
		return result;
	}
	
}
