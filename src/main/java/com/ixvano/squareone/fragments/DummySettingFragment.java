/*
 * Hosts a ViewPager whose base page is a Setting and whose optional second page is a web view
 * pushed by addFragment. The base class gets the screen's title and logo in onCreate, and
 * onCreateView builds the pager and publishes this instance on the shared application object.
 * Selecting page 0 discards the pushed page and restores full-screen sliding-menu touches, and any
 * other page blocks them.
 */
package com.ixvano.squareone.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixvano.squareone.AppDelegate;
import com.ixvano.squareone.R;
import com.slidingmenu.lib.SlidingMenu;

import java.util.ArrayList;

public class DummySettingFragment extends ActionBarSuperClassEmptyMenu{

	View dummyHomeScreenView;
	public  ViewPager mViewPager;
	AppDelegate mSOAppDelegate;
	
	/**
	 * Index 0 is the Setting page, and index 1 is the pushed web view if there is one.
	 */
	public ArrayList<Fragment> mFragments; 	
	WebViewPagerAdapter mWebViewPagerAdapter;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
	    // Runs in onCreate, after the base call and before any view of this fragment exists.
	    super.setActionBar( "SETTING", R.drawable.menu_settings );
    }
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		dummyHomeScreenView = inflater.inflate(R.layout.dummy_home_screen, container, false);

		//initial view pager
		mViewPager = (ViewPager) dummyHomeScreenView.findViewById(R.id.picture_viewer);
		
		mSOAppDelegate = (AppDelegate) this.getActivity().getApplicationContext();
		// Makes this instance reachable from the shared application object, so code holding that
		// object can call addFragment.
		mSOAppDelegate.mDummySettingFragment = this;
		
		//preparing fragments for populating view pager
		mFragments = new ArrayList<Fragment>();

		mWebViewPagerAdapter = new WebViewPagerAdapter(this.getChildFragmentManager());

		mViewPager.setAdapter(mWebViewPagerAdapter);
		mViewPager.setOnPageChangeListener(new OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				switch(position) {
					case 0:
						//enable sliding menu into full screen touch
						mSOAppDelegate.mMainActivity.getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);

						//there is more than one page, remove the second one
						if(mFragments.size() > 1) {
							mFragments.remove(1);
							// After removal, the old web view reports POSITION_NONE on the notify
							// and the adapter destroys it, so going back to page 0 closes it.
							mWebViewPagerAdapter.notifyDataSetChanged();
						}
						break;
					default:
						//disable sliding menu
						mSOAppDelegate.mMainActivity.getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
						break;
				}
			}
		
			@Override	public void onPageScrollStateChanged(int arg0) {}
			@Override	public void onPageScrolled(int arg0,float arg1, int arg2) {}
		});
		
		// Setting item 0 on a pager already at 0 fires no onPageSelected, hence the direct
		// touch-mode call below.
		mViewPager.setCurrentItem(0);
		
		//enable sliding menu into full screen touch
		mSOAppDelegate.mMainActivity.getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);

		// Added after the adapter is attached, and the notify call makes the Setting page appear.
		mFragments.add(Setting.newInstance());
		mWebViewPagerAdapter.notifyDataSetChanged();

		return dummyHomeScreenView;
	}

	public class WebViewPagerAdapter extends FragmentStatePagerAdapter {
	    public WebViewPagerAdapter(FragmentManager fm) {
	        super(fm);
	    }

	    @Override
	    public float getPageWidth(int position) {
	        // Position 1 is laid out at 98% of the pager width; other positions use the full
	        // width.
	        return position == 1 ? 0.98f : 1;
	    }

	    @Override
	    public int getCount() {
	        return mFragments.size();
	    }

	    @Override
	    public Fragment getItem(int position) {
	    	return mFragments.get(position);
	    }

	    @Override
	    public int getItemPosition(Object object){
	        // Only the first page keeps its position; any other page gets POSITION_NONE and is
	        // rebuilt from the list on each notify.
	        if (object.equals(mFragments.get(0)))
	            return 0;
	        else
	            return POSITION_NONE;
	    }
	}

	//add another sliding-over web view to the view pager
	public void addFragment(String urlStr)
	{
		mFragments.add(SocialRiverWebView.newInstance(urlStr));
		mWebViewPagerAdapter.notifyDataSetChanged();
		// With only the Setting page present, the new web view is index 1, and this call shows it
		// and fires onPageSelected, which blocks the sliding menu.
		mViewPager.setCurrentItem(1);
	}
}
