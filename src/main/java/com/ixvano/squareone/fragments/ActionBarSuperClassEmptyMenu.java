/*
 * Base fragment that applies a stored title and logo to the host's support action bar on every
 * resume and routes the home button. In the SETTING tab, home first returns the settings pager to
 * its first page; otherwise, or when that page is already showing, it opens the main menu.
 * Subclasses should call setActionBar before onResume, since only initActionBar applies the
 * values.
 */
package com.ixvano.squareone.fragments;

import android.os.Bundle;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;
import com.ixvano.squareone.AppDelegate;

public class ActionBarSuperClassEmptyMenu extends SherlockFragment{

	protected AppDelegate mSOAppDelegate; 
	String mTitle = "";
	int mLogo;
	ActionBar mActionBar;
	
	public void setActionBar(String title, int logo){
		mTitle = title;
		mLogo = logo;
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
		// mLogo is still 0 unless setActionBar ran first.
		mActionBar.setLogo(mLogo);
		mActionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
		mActionBar.show();
		
		getActivity().setTitle(mTitle);

	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item){
		boolean result = true;
		switch (item.getItemId()) {

        case android.R.id.home:
            // app icon in action bar clicked; go back to the first setting page or open the menu.
            
        	if(mSOAppDelegate.mMainActivity.mCurrentTab.equals("SETTING")){
    			int numberOfFragment = mSOAppDelegate.mDummySettingFragment.mFragments.size();
    	    	int currentFragment = mSOAppDelegate.mDummySettingFragment.mViewPager.getCurrentItem();
    	    	// For example, with three settings pages and page 2 showing, the pager jumps to
    	    	// page 0 and the break skips pressMenu.
    	    	if(numberOfFragment>1 && currentFragment !=0){
    	    		mSOAppDelegate.mDummySettingFragment.mViewPager.setCurrentItem(0);
    	    		break;
    	    	}
    		}
        	
        	mSOAppDelegate.mMainActivity.pressMenu();
            break;
        default:
            result = super.onOptionsItemSelected(item);
        }
		return result;
	}
}
