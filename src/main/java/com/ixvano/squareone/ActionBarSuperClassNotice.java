package com.ixvano.squareone;

import android.os.Bundle;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.ixvano.squareone.fragments.ActionBarSuperClassEmptyMenu;

/**
 * Base fragment of the Notices tab: the action bar of ActionBarSuperClassEmptyMenu with the notice
 * logo and title, "READ ALL" for the notice list, and the Home icon goes back to the first page or
 * opens the menu.
 */
public class ActionBarSuperClassNotice extends ActionBarSuperClassEmptyMenu {

	static final int MENU_READ_ALL = 1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setActionBar(getString(R.string.fragment_notice), R.drawable.menu_notice);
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
