package com.ixvano.squareone.slidingmenu;

import android.os.Bundle;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.ixvano.squareone.AppDelegate;
import com.ixvano.squareone.R;
import com.slidingmenu.lib.SlidingMenu;

/**
 * Base activity with the sliding menu: the layout set by the subclass is the content, the left menu
 * is SlidingMenuFragment, and the transformer is applied to the menu's canvas as it opens.
 */
public class CustomAnimation extends SherlockFragmentActivity {

	private int mTitleRes;
	private SlidingMenu.CanvasTransformer mTransformer;
	public SlidingMenu mSlidingMenu;

	public CustomAnimation(int titleRes, SlidingMenu.CanvasTransformer transformer) {
		mTitleRes = titleRes;
		mTransformer = transformer;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(mTitleRes);

		mSlidingMenu = new SlidingMenu(this);
		mSlidingMenu.setMode(SlidingMenu.LEFT);
		mSlidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
		mSlidingMenu.setShadowWidthRes(R.dimen.shadow_width);
		mSlidingMenu.setShadowDrawable(R.drawable.shadow);
		mSlidingMenu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		mSlidingMenu.setBehindCanvasTransformer(mTransformer);
		mSlidingMenu.setMenu(R.layout.menu_frame);
		super.setContentView(mSlidingMenu);

		getSupportFragmentManager().beginTransaction().replace(R.id.menu_frame_fl, new SlidingMenuFragment()).commit();

		// MapFragment and Direction reach the sliding menu through the application
		((AppDelegate) getApplicationContext()).mBaseActivity = this;
	}

	/**
	 * The layout becomes the content above the menu.
	 */
	@Override
	public void setContentView(int layoutResID) {
		mSlidingMenu.setContent(getLayoutInflater().inflate(layoutResID, null));
	}

	public SlidingMenu getSlidingMenu() {
		return mSlidingMenu;
	}

	public void showMenu() {
		mSlidingMenu.showMenu();
	}

	public void showSecondaryMenu() {
		mSlidingMenu.showSecondaryMenu();
	}
}
