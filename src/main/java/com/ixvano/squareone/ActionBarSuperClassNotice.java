package com.ixvano.squareone;

import android.os.Bundle;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

/**
 * Base fragment of the Notices tab. Sets the action bar logo and title on every resume, offers
 * "READ ALL" for the notice list, and the Home icon goes back to the first page or opens the menu.
 */
public class ActionBarSuperClassNotice extends SherlockFragment{

	static final int MENU_READ_ALL = 1;

	AppDelegate mSOAppDelegate;
	ActionBar mActionBar;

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
		mActionBar.setLogo(R.drawable.menu_notice);
		mActionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
		mActionBar.show();

		getActivity().setTitle(getString(R.string.fragment_notice));
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		menu.add(Menu.NONE, MENU_READ_ALL, Menu.NONE, "READ ALL").setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item){
		switch (item.getItemId()) {

		case android.R.id.home:
			// app icon in action bar clicked; go back to the notice list or open the menu.
			if(mSOAppDelegate.mDummyNoticeFragment != null && mSOAppDelegate.mDummyNoticeFragment.mViewPager.getCurrentItem() != 0){
				mSOAppDelegate.mDummyNoticeFragment.mViewPager.setCurrentItem(0);
			} else {
				mSOAppDelegate.mMainActivity.pressMenu();
			}
			return true;
		case MENU_READ_ALL:
			if(mSOAppDelegate.mNotice != null)
				mSOAppDelegate.mNotice.readAll();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}
}
