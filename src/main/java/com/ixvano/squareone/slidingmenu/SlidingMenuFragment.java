/*
 * Builds the app's main sliding menu and routes menu taps to screens. Titles and icons are loaded
 * from resources into the parallel lists mMenuTitle and mMenuDrawable, which the adapter reads by
 * position. createAdditionalTabMenu inserts one entry per item of the "IOS_menu" repo from index 1
 * onward and creates a matching tab in MainActivity. It takes each icon from the sd-card cache or
 * from a background download. A tap hands the title to MainActivity as a fragment tag. From any
 * other activity, the tap finishes that activity and records the tab for MainActivity to show.
 */
package com.ixvano.squareone.slidingmenu;

import android.app.Activity;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvano.squareone.AppDelegate;
import com.ixvano.squareone.Constants;
import com.ixvano.squareone.MainActivity;
import com.ixvano.squareone.R;
import com.ixvano.squareone.Util;
import com.ixvano.squareone.fragments.EmptyWebView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class SlidingMenuFragment extends ListFragment {
	
	AppDelegate mSOAppDelegate;
	public Activity mActivity;
	
	public MenuListAdapter mMenuListAdapter;
	
	ArrayList<String> mMenuTitle;
	public ArrayList<Bitmap> mMenuDrawable;
	Handler mMenuIconDownloadHandler;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.slidemenu, null);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		mSOAppDelegate = (AppDelegate)getActivity().getApplicationContext();
		// Registers this instance on the AppDelegate so other code can reach the menu through it.
		mSOAppDelegate.mSlidingMenuFragment = this;
		
		mMenuTitle = new ArrayList<String>();
		mMenuDrawable = new ArrayList<Bitmap>();
		
		
		Collections.addAll(mMenuTitle, this.getResources().getStringArray(R.array.sqOneMenuItems) );
		
		
		// Icon i is decoded in resource order so it lines up with title i.
		TypedArray mMenuIcon = getResources().obtainTypedArray(R.array.sqOneMenuItemsDrawable);
		
		
		for (int i = 0; i < mMenuIcon.length(); i++) {
			mMenuDrawable.add(BitmapFactory.decodeResource(getResources(), mMenuIcon.getResourceId(i, 0)));
		}
        mMenuListAdapter = new MenuListAdapter();
        setListAdapter(mMenuListAdapter);
        // The start-up download adds the data's entries; a menu built after the data has loaded adds them here.
        if (mSOAppDelegate.mDataManager.mDataLoaded) {
        	createAdditionalTabMenu();
        }
	}
	
	
	
	
	
	public void createAdditionalTabMenu(){

		// add a menu entry and a tab for every item of the IOS_menu repo
		
		try {
			
			// Any exception inside the loop, such as a missing "name" or "photo_url", stops
			// further entries. Entries already inserted stay, and the adapter is still notified
			// afterwards.
			if (mSOAppDelegate.mDataManager.mRepoManager.mRepos.containsKey("IOS_menu")) {
				
				@SuppressWarnings("unchecked")
				HashMap<String, Object> hash = mSOAppDelegate.mDataManager.mRepoManager.mRepos.get("IOS_menu");				
				@SuppressWarnings("rawtypes")
				Iterator<Map.Entry<String,Object>> iter = hash.entrySet().iterator();
				
				// Insertion starts at index 1, after the first static item. Each title and
				// drawable goes in at the same index, which keeps the two lists aligned.
				int cnt = 1;
				while (iter.hasNext()) {
					
					@SuppressWarnings("rawtypes")
					Map.Entry<String,Object> entry = (Map.Entry)iter.next();
					
					// Each repo value is itself a map and must hold "name" and "photo_url"; a
					// missing key throws, and the catch below handles it.
					String name = ((HashMap<String, ?>)entry.getValue()).get("name").toString();
					name.replace(" ", "\n");
					
					String photoUrl = "http://www.mallsite.example"+((HashMap<String, ?>)entry.getValue()).get("photo_url").toString();

			        Bitmap bitmap = null;
			        // The cache file name is the full URL with every '/' removed plus ".png". For
			        // example, photo_url "/img/a.jpg" yields a name ending in "imga.jpg.png" under
			        // Constants.PATH_SQONE.
			        String photoUrlWithoutSlash = photoUrl.replace("/", "");
			        String imageUrl = photoUrlWithoutSlash+".png";
			        String bitmapImageSavePath = Constants.PATH_SQONE+imageUrl;
	        
					
					if(!photoUrl.equals("")){
						
			           // check if file exists in sd-card
			        	if (Util.isFileExists(bitmapImageSavePath)) { // load from sd-card
			        		bitmap = Util.decodeFile(bitmapImageSavePath);
			        		if(bitmap != null){
			        			mMenuDrawable.add(cnt, bitmap);
			        		}else{
			        			// A transparent placeholder holds slot cnt while the download
			        			// runs; the task receives the list, the adapter and cnt.
			        			mMenuDrawable.add(cnt, BitmapFactory.decodeResource(getResources(), R.drawable.menu_transparent));
						        Util.HttpAsyncTaskImageDownload getFeaturedStoreImage = new Util.HttpAsyncTaskImageDownload(getActivity(),photoUrl,bitmapImageSavePath,mMenuDrawable,mMenuListAdapter,cnt);
						        getFeaturedStoreImage.execute();
			        		}
			        		
			        	}else{ // load from url and save to sd-card
			        		mMenuDrawable.add(cnt, BitmapFactory.decodeResource(getResources(), R.drawable.menu_transparent));
					        Util.HttpAsyncTaskImageDownload getFeaturedStoreImage = new Util.HttpAsyncTaskImageDownload(getActivity(),photoUrl,bitmapImageSavePath,mMenuDrawable,mMenuListAdapter,cnt);
					        getFeaturedStoreImage.execute();
			        	}
						
						mMenuTitle.add(cnt, name);
					}
					
					// A tab named after the entry is created on every pass through the loop.
					mSOAppDelegate.mMainActivity.createTab(name, EmptyWebView.class);
					cnt++;
					
				}
				
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		
        // Notifies the adapter so the list shows the inserted entries.
        mMenuListAdapter.notifyDataSetChanged();
	}
	
	
	
	
	
	public void refreshListAdapter(){
		mMenuListAdapter.notifyDataSetChanged();
	}
	
	
	public void selectListItem(int index){
	}
	
	
	@Override
	public void onListItemClick(ListView lv, View v, int position, long id) {
		
		// The visible title doubles as the fragment tag, so titles must match the tags
		// MainActivity knows.
		String tag = mMenuTitle.get(position);
		
		mActivity = getActivity();
		
		if (mActivity instanceof MainActivity) {
			((MainActivity) mActivity).changeFrgmentByTag(tag);
			((MainActivity) mActivity).getSlidingMenu().showContent();
		}
		else {
			// Finishes the current activity with CLEAR_ACT_STACK and records the chosen tab on
			// MainActivity through setTab and setThisTabString.
			Intent returnIntent = mActivity.getIntent();
			returnIntent.putExtra("finishThisAct", true);
			mActivity.setResult(Constants.CLEAR_ACT_STACK, returnIntent);
			mActivity.finish();
			
			mSOAppDelegate.mMainActivity.setTab = true;
			mSOAppDelegate.mMainActivity.setThisTabString = tag;
		}
		
	}
	
	
	
	
	
	
	
	public class MenuListAdapter extends ArrayAdapter<String>{

	    private ViewHolder viewHolder = null;
		

		public MenuListAdapter() {
			super(getActivity(), R.layout.slidemenu_listitem, mMenuTitle);
		}
		
		@Override
        public View getView(int position, View convertView, ViewGroup parent ) {
			LayoutInflater inflater = getActivity().getLayoutInflater();
			View row = convertView;
			
            if(row == null){
            	
                viewHolder = new ViewHolder();
            	row = inflater.inflate(R.layout.slidemenu_listitem, parent, false);

            	viewHolder.label = (TextView)row.findViewById(R.id.menu_label);
            	viewHolder.icon = (ImageView)row.findViewById(R.id.menu_icon);
                row.setTag(viewHolder);

            }
            else {
                viewHolder = (ViewHolder) row.getTag();
            }
			
            // Titles are compared before upper-casing. The promotion entry gets the size of the
            // promotion ID list; the notice entry gets the unread message count. For example, 3
            // messages with 1 read produce a label ending "(2)".
            String labelString = mMenuTitle.get(position);
            
            if(mSOAppDelegate.mDataManager != null){

				if (mMenuTitle.get(position).equals(getString(R.string.fragment_promotion))) {
					
					if (mSOAppDelegate.mDataManager.mPromotionManager != null){
						if (mSOAppDelegate.mDataManager.mPromotionManager.mPromotionIDList != null) {
							int s = mSOAppDelegate.mDataManager.mPromotionManager.mPromotionIDList.size();
							labelString += " ("+String.valueOf(s)+")";
						}
					}

				}
				
				
				else if(mMenuTitle.get(position).equals(getString(R.string.fragment_notice))){

					if(mSOAppDelegate.mMessages != null){
						int unreadMessages = 0;
						for(int i = 0; i < mSOAppDelegate.mMessages.size(); i++){
							if(!mSOAppDelegate.mMessages.get(i).isRead()){
								unreadMessages += 1;
							}
						}
						labelString += " ("+String.valueOf(unreadMessages)+")";
					}
	
				}
				
            	
            }

			viewHolder.label.setText(labelString.toUpperCase());
			// Relies on mMenuDrawable staying index-aligned with mMenuTitle.
			viewHolder.icon.setImageBitmap(mMenuDrawable.get(position));
			
			return row;
		}
		
        class ViewHolder {
        	ImageView icon;
        	TextView label;
        }
	}
	
}
