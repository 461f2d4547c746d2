/*
 * Shows a store's gallery images in a swipeable pager, one SwipeyTabFragment per image URL, with
 * an "n of m" counter. onCreate reads the tapped URL and the store id from the intent and builds
 * the URL list from the store's gallery paths. It then starts the pager at that URL's index. The
 * activity registers itself on the app delegate and clears that reference in onDestroy.
 */
package com.ixvano.squareone;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.widget.TextView;

import com.ixvano.squareone.fragments.SwipeyTabFragment;

import java.util.ArrayList;
import java.util.List;

public class PicturePager extends FragmentActivity {
    private SwipeyTabsPagerAdapter mWebviewAdapter;
    private ViewPager mWebviewPager;
    /**
     * Full image URLs in gallery order. The adapter and the counter both read this list, so it
     * must be built before the adapter is set.
     */
    public List<String> mUrlFullInfo = null;

    private int mUrlPosition;
    private int numOfallAvatar = 0;
    private String mUrlFull = "";
    TextView categoryTitle;
    public Integer loggedInUserGuid;
    AppDelegate mSOAppDelegate;
    private Integer mStoreID;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mSOAppDelegate = (AppDelegate) getApplicationContext();
        mSOAppDelegate.mPicturePager = this;

        setContentView(R.layout.view_pager);

        Intent intent = getIntent();

        mUrlFull = intent.getStringExtra("urlFull");
        // A missing extra gives 0.
        mStoreID = intent.getIntExtra("storeID", 0);

        createUrlList();

        // A URL not in the list, or an empty list, gives position 0. Example: gallery paths /a.jpg
        // and /b.jpg, with urlFull pointing at /b.jpg, give position 1 and the title "2 of 2".
        mUrlPosition = getAvatarPosition(mUrlFull);

        categoryTitle = (TextView) findViewById(R.id.categoryTitle);

        // With an empty list this reads "1 of 0".
        categoryTitle.setText(mUrlPosition + 1 + " of " + mUrlFullInfo.size());

        mWebviewAdapter = new SwipeyTabsPagerAdapter(this, getSupportFragmentManager());
        mWebviewPager = (ViewPager) findViewById(R.id.picture_viewer);

        mWebviewPager.setAdapter(mWebviewAdapter);
    	mWebviewPager.setCurrentItem(mUrlPosition);


        mWebviewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int arg0) {
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageSelected(int position) {
                // Tracks the page now on screen.
                mUrlPosition = mWebviewPager.getCurrentItem();
                categoryTitle.setText(position + 1 + " of " + mUrlFullInfo.size());
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public int getAvatarPosition(String avatarFullUrl) {

        for (int i = 0; i < mUrlFullInfo.size(); i++) {
            if (mUrlFullInfo.get(i).equals(avatarFullUrl)) {
                return i;
            }
        }
        return 0;
    }

    public void createUrlList() {
        mUrlFullInfo = new ArrayList();

        try {
            // Any failure, such as no store for the id or no gallery entry, is caught and logged.
            // This leaves an empty list and so an empty pager.
            String[] gallery = (String[]) mSOAppDelegate.mDataManager.mStoreManager.mStores.get(mStoreID).get("gallery");

            int numOfGallery = gallery.length;

            for (int i = 0; i < numOfGallery; i++) {
                // Each gallery entry is a path appended to a fixed host prefix.
                mUrlFullInfo.add("http://www.mall.example" + gallery[i]);
            }
        } catch (Exception e) {
            Log.e("error", "PicturePager - error creating arrayList");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mSOAppDelegate.mPicturePager = null;
    }

    private class SwipeyTabsPagerAdapter extends FragmentStatePagerAdapter {
        private final Context mContext;

        public SwipeyTabsPagerAdapter(Context context, FragmentManager fm) {
            super(fm);
            mContext = context;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager recreate every page whenever the adapter reports a
            // change, instead of keeping the existing fragments.
            return POSITION_NONE;
        }

        @Override
        public Fragment getItem(final int position) {
            // Fragments are created on demand for each position from the URL list; the state
            // adapter may destroy and recreate them as the user swipes.
            return SwipeyTabFragment.newInstance(mContext, mUrlFullInfo.get(position));
        }

        @Override
        public int getCount() {
            return mUrlFullInfo.size();
        }
    }
}
