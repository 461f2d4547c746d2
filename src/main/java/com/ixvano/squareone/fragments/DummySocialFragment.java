package com.ixvano.squareone.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixvano.squareone.AppDelegate;
import com.ixvano.squareone.R;

import java.util.ArrayList;

public class DummySocialFragment extends ActionBarSuperClassWebView{

	View dummyHomeScreenView;
	public ViewPager mViewPager;
	AppDelegate mSOAppDelegate;
	WebViewPagerAdapter mWebViewPagerAdapter;
	public ArrayList<Fragment> mFragments;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setActionBar("SOCIAL", R.drawable.menu_join);
	}

	@Override
	public View onCreateView(android.view.LayoutInflater inflater, android.view.ViewGroup container, android.os.Bundle savedInstanceState) {
		//Pulls the overall dummy_home_screen layout from the xml
		dummyHomeScreenView = inflater.inflate(R.layout.dummy_home_screen, container, false);
		//Instantiates the ViewPager in which the webviews and fragments will live inside.
		mViewPager = (ViewPager)dummyHomeScreenView.findViewById(R.id.picture_viewer);
		mSOAppDelegate = (AppDelegate)getActivity().getApplicationContext();
		mSOAppDelegate.mDummyJoinFragment = this;

		mFragments = new ArrayList<Fragment>();

		// The child fragment manager ties the pager pages to this fragment's lifecycle.
		mWebViewPagerAdapter = new WebViewPagerAdapter(getChildFragmentManager());
		mViewPager.setAdapter(mWebViewPagerAdapter);
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			public void onPageScrollStateChanged(int state) {}
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

			public void onPageSelected(int position) {
				switch (position) {
				case 0:
					//Always resets the touchmode back to 1, allowing the user to pull out the menu.
					mSOAppDelegate.mMainActivity.getSlidingMenu().setTouchModeAbove(1);
					//If the size of mFragments is greater than 1, then the current mFragments in the ViewPager are comprised of a webview.
					if(mFragments.size() > 1){
						//Removes the webview
						mFragments.remove(1);
						// Without this notify, the adapter count would not match the list, and the
						// pager would still show the removed page.
						mWebViewPagerAdapter.notifyDataSetChanged();
					}
					break;
				default:
					mSOAppDelegate.mMainActivity.getSlidingMenu().setTouchModeAbove(2);
					break;
				}
			}
		});
		//Hardcodes the current item to 0.
		mViewPager.setCurrentItem(0);
		//Sets the menu touch mode to 1 while the first page is shown.
		mSOAppDelegate.mMainActivity.getSlidingMenu().setTouchModeAbove(1);
		
		//Adds the Social fragment to the array which will be looked at for cycling the onscreen display.
		mFragments.add(Social.newInstance());
		//Notifies the data set apater that the data set has changed.
		mWebViewPagerAdapter.notifyDataSetChanged();

		return dummyHomeScreenView;
	}

	public void addFragment(String webPage){
		mFragments.add(SocialRiverWebView.newInstance(webPage));
		mWebViewPagerAdapter.notifyDataSetChanged();
		// The new webview is at index 1 only while the list held just the Social fragment.
		mViewPager.setCurrentItem(1);
	}

	public class WebViewPagerAdapter extends FragmentStatePagerAdapter{

		public WebViewPagerAdapter(android.support.v4.app.FragmentManager fm) {
			super(fm);
		}

		@Override
		public float getPageWidth(int position) {
			// The webview page is 98% of the pager width, and every other page takes the full
			// width.
			if(position == 1)
				return .98f;
			else
				return 1.0f;
		};
		@Override
		public int getCount() {
			return mFragments.size();
		}

		@Override
		public Fragment getItem(int page) {
			// Page index equals list index, so the Social fragment must stay at index 0.
			return mFragments.get(page);
		}

		@Override
		public int getItemPosition(Object object) {
			// Only the Social page keeps its position; every other fragment reports POSITION_NONE,
			// so after notifyDataSetChanged the pager drops a removed webview page instead of
			// leaving it shown.
			if(!object.equals(mFragments.get(0)))
				return POSITION_NONE;
			else
				return 0;
		}
	}
}
