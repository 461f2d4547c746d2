/*
 * Pages through tutorial screens whose resource ids arrive as the "tutorialPages" integer-list
 * extra, building one TutorialFragment per id through the inner adapter and tying an underline
 * indicator to the pager. The activity registers itself on the application object in onCreate and
 * clears that reference in onDestroy, so the shared reference exists only while this screen lives.
 */
package com.ixvano.squareone;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RelativeLayout;

import com.ixvano.squareone.fragments.TutorialFragment;

import java.util.List;

public class TutorialPager extends FragmentActivity {
	
	

	
	private SwipeyTabsPagerAdapter mWebviewAdapter;
	private ViewPager mWebviewPager;
	private int mUrlPosition;
	/**
	 * Read by the adapter for both the page count and the page ids; stays null when no extras are
	 * passed.
	 */
	public List<Integer> mResID = null;
	AppDelegate mSOAppDelegate;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mSOAppDelegate = ((AppDelegate)getApplicationContext());
		mSOAppDelegate.mTutorial = this;	
		setContentView(R.layout.view_pager);
		
		Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
        	mResID  = bundle.getIntegerArrayList("tutorialPages");
           
        }else{
        	// finish() does not stop onCreate, so the setup below still runs with a null list and
        	// the pager shows no pages.
        	finish();
        }
    
        final RelativeLayout buttonRL = (RelativeLayout)findViewById(R.id.relativeLayout1);
		// The shared pager layout includes a button row that this screen does not use.
		buttonRL.setVisibility(View.GONE);
		
		mWebviewAdapter = new SwipeyTabsPagerAdapter(this, getSupportFragmentManager());
	        
        mWebviewPager = (ViewPager)findViewById(R.id.picture_viewer);
        mWebviewPager.setAdapter(mWebviewAdapter);
        mWebviewPager.setCurrentItem(0);
                
        
        UnderlinePageIndicator titleIndicator = (UnderlinePageIndicator)findViewById(R.id.indicator);
        titleIndicator.setViewPager(mWebviewPager);
	
	}
	
	@Override
    public void onResume() {
    	super.onResume();
    }
    
    
	@Override
    protected void onDestroy() {
        super.onDestroy();
        mWebviewAdapter = null;
        // Dropping the application's reference keeps it from pointing at a destroyed activity.
        mSOAppDelegate.mTutorial = null;
        
    }

	
	
	

	// One tutorial page fragment per resource id; pages are always recreated.
	private class SwipeyTabsPagerAdapter extends FragmentStatePagerAdapter {
		private final Context mContext;
	        
		public SwipeyTabsPagerAdapter(Context context, FragmentManager fm) {
			super(fm);
			mContext = context;
		}
		
		@Override
		public int getItemPosition(Object object){
			return POSITION_NONE;
		}
		
		@Override
		public Fragment getItem(int position) {
			// Positions range from 0 to getCount() minus one, so each maps to one entry of the
			// list.
			return TutorialFragment.newInstance(mContext, mResID.get(position), position);
		}
		
		@Override
		public int getCount(){
			// Without a page list (no extras, or none among them) there are no pages.
			return mResID == null ? 0 : mResID.size();
		}
	}
	
}
