/*
 * Shows a grid of social-link buttons whose column count is derived from the screen width, at
 * least two. Each tap maps its grid position to a key in the shared social-link map and opens the
 * resulting URL inside the join tab's container fragment. The button images are drawable ids in
 * mJoinDrawableAl, whose order must match the click switch. JoinAdapter decodes each drawable at
 * the column width and caches the bitmap in an LruCache keyed by resource id. That adapter is
 * wrapped in a fade-in animation adapter before it is attached to the grid.
 */
package com.ixvano.squareone.fragments;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.util.LruCache;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragment;
import com.haarman.listviewanimations.swinginadapters.prepared.AlphaInAnimationAdapter;
import com.ixvano.squareone.AppDelegate;
import com.ixvano.squareone.R;
import com.ixvano.squareone.Util;
import com.ixvano.squareone.view.GillisanBoldTextView;

import java.util.ArrayList;

public class Social extends SherlockFragment
{
	AppDelegate mSOAppDelegate;
	View mJoinView;
	GridView mGridView;
	
	public ArrayList<Integer> mJoinDrawableAl;
	
	ActionBar mActionBar;
	
    private final int CATOGORIES = 0;
    /**
     * Column width in dp, set by setColumnWidth at the end of onCreateView and used by JoinAdapter
     * to size bitmaps and cells.
     */
    private int miColumnWidth;
    
    AlphaInAnimationAdapter mAlphaInAnimationAdapter;
    
    /**
     * Replaced in onCreateView by the width-based count; the 4 only holds before that.
     */
    int mNumbOfColumn = 4;
    /**
     * Minimum cell width in dp used to derive the column count.
     */
    int mMinBtnWidth = 180;
    
    ImageButton tabMenu;
    
    GillisanBoldTextView headerTV;
    float pictureButtonWidth;
	
	public Social()
	{ }
	
	public static Fragment newInstance()
	{     
	    return new Social();
	}
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    
	    mSOAppDelegate = (AppDelegate)getActivity().getApplicationContext();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	         Bundle savedInstanceState) 
	{
		mJoinView = inflater.inflate(R.layout.join, container, false); 
		
		mJoinDrawableAl = new ArrayList<Integer>();
		
		Display display = getActivity().getWindowManager().getDefaultDisplay();
		
		// Grab the screen width in dp
		// Calculate available number of columns from the given min cell size in dp
		// Use at least two columns when only one fits
		mNumbOfColumn = Util.pxInDp(getActivity(), display.getWidth()) / mMinBtnWidth; 
		
		// A single column is raised to two, so narrow screens still get a two-wide grid.
		if (mNumbOfColumn == 1) {
			mNumbOfColumn = 2;
		}
		
		pictureButtonWidth = (display.getWidth()) / (mNumbOfColumn);
		
		mGridView = (GridView)mJoinView.findViewById(R.id.joinGV);
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapter, View arg1,
					int position, long arg3) {
				// Used when the position has no case or the lookup throws, since every catch
				// leaves url unchanged.
				String url = "http://www.google.com";
				
				// Cases 0 to 6 follow the order of the drawables added to mJoinDrawableAl, so the
				// two must be reordered together.
				switch (position) {
				case 0 :
					try {
						url = mSOAppDelegate.mDataManager.mSocialLinkManager.mSocialLinks.get("facebook").get("url").toString();
					} catch(Exception e) {

						e.printStackTrace();
					}
					break;
				case 1 :
					try {
						url = mSOAppDelegate.mDataManager.mSocialLinkManager.mSocialLinks.get("twitter").get("url").toString();
					} catch(Exception e) {
						
						e.printStackTrace();
					}
					break;
				case 2 :
					try {
						url = mSOAppDelegate.mDataManager.mSocialLinkManager.mSocialLinks.get("pinterest").get("url").toString();
					} catch(Exception e) {
						
						e.printStackTrace();
					}
					break;
				case 3 :
					try {
						url = mSOAppDelegate.mDataManager.mSocialLinkManager.mSocialLinks.get("polyvore").get("url").toString();
					} catch(Exception e) {
						
						e.printStackTrace();
					}
					break;
				case 4 :
					try {
						url = "http://" + mSOAppDelegate.mDataManager.mSocialLinkManager.mSocialLinks.get("instagram").get("url").toString();
					} catch(Exception e) {
						
						e.printStackTrace();
					}
					break;
				case 5 :
					try {
						// The stored value is appended to the mall site's host, so it is treated
						// as a path.
						url = "http://www.samplemall.example" + mSOAppDelegate.mDataManager.mSocialLinkManager.mSocialLinks.get("eclub").get("url").toString();
					} catch(Exception e) {
						
						e.printStackTrace();
					}
					break;
				case 6 :
					try {
						url = mSOAppDelegate.mDataManager.mSocialLinkManager.mSocialLinks.get("youtube").get("url").toString();
					} catch(Exception e) {
						
						e.printStackTrace();
					}
					break;
				}
				// Opens the chosen link inside the join tab's container fragment.
				mSOAppDelegate.mDummyJoinFragment.addFragment(url);
			}
		});
		
		mJoinDrawableAl.add(R.drawable.btn_join_fb);
		mJoinDrawableAl.add(R.drawable.btn_join_twitter);
		mJoinDrawableAl.add(R.drawable.btn_join_pint);
		mJoinDrawableAl.add(R.drawable.btn_join_polyvore);
		mJoinDrawableAl.add(R.drawable.btn_join_instagram);
		mJoinDrawableAl.add(R.drawable.btn_join_eclub);
		mJoinDrawableAl.add(R.drawable.btn_join_yt);
		
		// The wrapper fades cells in as they appear; setAbsListView gives it the grid it animates.
		mAlphaInAnimationAdapter = new AlphaInAnimationAdapter(new JoinAdapter(getActivity()));
		
	    mAlphaInAnimationAdapter.setAbsListView(mGridView);
	    
	    mGridView.setAdapter(mAlphaInAnimationAdapter);
		
		// Set the dynamic column size
	    setColumnWidth();	
	    
	    return mJoinView;
	}
	
	@Override
	public void onResume() {
	    super.onResume();
	    
	    mSOAppDelegate.mDataManager.recordScreen("Social");
	}
		
	/**
	 * Sets the grid to mNumbOfColumn columns and stores each column's width in dp, then refreshes
	 * the adapter so cells are rebuilt at that size.
	 */
	private void setColumnWidth() {
		
		// grabbing device dimensions in dp
	    WindowManager windowManager = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = getResources().getDisplayMetrics();
        // Converts the width to dp; for example, 1080 px at density 3.0 gives 360.
        int OurWidth = (int)(outMetrics.widthPixels/outMetrics.density);
		
		boolean isScreenNormal = ((getResources().getConfiguration().screenLayout 
		    & Configuration.SCREENLAYOUT_SIZE_MASK) ==
		    Configuration.SCREENLAYOUT_SIZE_NORMAL);
		
		float mfNumColumn;
		
		if (isScreenNormal) {
			mfNumColumn = OurWidth / 100.0f;
		} else {
			mfNumColumn = OurWidth / 150.0f;
		}
		
		int intpart =(int) mfNumColumn;
		float decpart = mfNumColumn - intpart;
		
		int iNumCol = intpart;
		
		if (decpart > 0.70)
		{
			iNumCol = intpart + 1;
		} 
		
		mGridView.setNumColumns(mNumbOfColumn);
		
		// With 360 dp and 2 columns, each column is 180 dp; JoinAdapter converts this back to
		// pixels with getPixels.
		miColumnWidth = (OurWidth)/mNumbOfColumn;
        
        // Makes visible cells rebind with the new miColumnWidth.
        mAlphaInAnimationAdapter.notifyDataSetChanged();
	}	

	private class JoinAdapter extends ArrayAdapter<Integer>{
		
		private Context mContext;
		private ViewHolder viewHolder = null;
		private LruCache<Integer, Bitmap> mMemoryCache;
		
		public JoinAdapter(Context c) {
			
			// Backed by mJoinDrawableAl, so the grid has one cell per drawable id.
			super(c, R.layout.join_image_grid_cell, mJoinDrawableAl);
		
			// Maximum memory available to the VM, in kilobytes
	        final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024L);

	        // The budget is in kilobytes, the same unit that sizeOf returns.
	        final int cacheSize = maxMemory;
	        
			mContext = c;
			mMemoryCache = new LruCache<Integer, Bitmap>(cacheSize) {

				// Bytes per row times height, divided by 1024, gives kilobytes: a 200 by 200
				// ARGB_8888 bitmap has 800-byte rows, so it counts as 156.
				@Override
				protected int sizeOf(Integer key, Bitmap bitmap) {
					// The cache size will be measured in kilobytes rather than
                    // number of items.
                    return bitmap.getRowBytes() * bitmap.getHeight() / 1024;
				}
	        	
	        };
		}

		public class ViewHolder {
			ImageView imageView;
		}


		@Override
		public View getView(int position, View convertView, ViewGroup viewGroup) {
			
			View v = convertView;
			
			// A new cell is inflated and its holder stored as the tag; a recycled cell gets its
			// holder back from the tag.
			if (convertView == null) {

				viewHolder = new ViewHolder();
				
				LayoutInflater inflater = getActivity().getLayoutInflater();
	            v = inflater.inflate(R.layout.join_image_grid_cell, null);

	            viewHolder.imageView = (ImageView) v.findViewById(R.id.imageView);
	            
	            v.setTag(viewHolder);
			} else {
				
				viewHolder = (ViewHolder) v.getTag();
			}
			
			// The drawable id is the cache key, so each image is decoded at most once while it
			// stays cached.
			Bitmap bitmap = getBitmapFromMemCache(mJoinDrawableAl.get(position));
			
			if (bitmap == null) {
				// Decodes with a requested square size of the column width in pixels.
				bitmap = Util.decodeSampledBitmapFromResource(getResources(), mJoinDrawableAl.get(position), 
						getPixels(miColumnWidth), getPixels(miColumnWidth));
				
				addBitmapToMemoryCache(mJoinDrawableAl.get(position), bitmap);
			}
			
			viewHolder.imageView.setImageBitmap(bitmap);
			
			// The cell is as wide as the column and Util.dpInPx(4.0f) shorter than it.
			viewHolder.imageView.setLayoutParams(new RelativeLayout.LayoutParams(
					getPixels(miColumnWidth), getPixels(miColumnWidth) - Util.dpInPx(getActivity(), 4.0f)));
			
			return v;
		}
		
		/**
		 * Skips the put when the key is already cached, so an existing bitmap is not replaced.
		 */
		private void addBitmapToMemoryCache(int key, Bitmap bitmap) {
			if (getBitmapFromMemCache(key) == null) {
		       mMemoryCache.put(key, bitmap);
		    }
		}
		
		private Bitmap getBitmapFromMemCache(int key) {
		    return mMemoryCache.get(key);
		}
	}
	
	


	/**
	 * Converts dp to pixels with the display density, truncated to int: 180 dp at density 2.0
	 * gives 360.
	 */
	private int getPixels(int dipValue)
	{
	  Resources r = getResources();
	  return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dipValue, r.getDisplayMetrics());
	}
}
