/*
 * Shows a menu tab whose content is a web page. onCreate finds the IOS_menu repo entry whose name
 * equals the current tab, titles the action bar with the uppercased tab name, and uses that
 * entry's cached photo as the icon when the file exists. onCreateView then embeds a
 * SocialRiverWebView child fragment loading the same entry's url. onCreate must run first because
 * it sets mSOAppDelegate, which onCreateView reads.
 */
package com.ixvano.squareone.fragments;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixvano.squareone.AppDelegate;
import com.ixvano.squareone.Constants;
import com.ixvano.squareone.R;
import com.ixvano.squareone.Util;

import java.util.HashMap;

public class EmptyWebView extends ActionBarSuperClassWebView{
	private View FAQView = null;
	Fragment mSocialRiverWebView;
	private String mUrl = null;
	AppDelegate mSOAppDelegate;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState); 
		mSOAppDelegate = (AppDelegate) getActivity().getApplicationContext();
		try {
			HashMap repoHashMap = (HashMap) mSOAppDelegate.mDataManager.mRepoManager.mRepos
					.get("IOS_menu");
			// If no entry matches, getMenuEntry returns null, this call throws, and the catch
			// below leaves the action bar unset.
			String photoURL = ((HashMap) getMenuEntry(repoHashMap)).get(
					"photo_url").toString();
			
			String menuIconUrl = "http://www.mallsite.example"+photoURL;
			
			// The cached menu icon is stored under its URL with all slashes removed
			String urlWithoutSlash = menuIconUrl.replace("/", "");
			String fileSavePath = Constants.PATH_SQONE + urlWithoutSlash + ".png";
			
			if(!menuIconUrl.equals("")){
				// Only an icon already cached on disk is used; nothing is downloaded here, so a
				// missing file falls back to the transparent menu drawable.
				if(Util.isFileExists(fileSavePath)) {
			
					Bitmap bitmap = Util.decodeFile(fileSavePath);
					
					Drawable d = new BitmapDrawable(getResources(), bitmap);
					super.setActionBar(mSOAppDelegate.mMainActivity.mCurrentTab.toUpperCase(), d);
				}else{
					super.setActionBar(mSOAppDelegate.mMainActivity.mCurrentTab.toUpperCase(), R.drawable.menu_transparent);
				}
			}else{
				super.setActionBar(mSOAppDelegate.mMainActivity.mCurrentTab.toUpperCase(), R.drawable.menu_transparent);
			}
		
		
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		
	}
	
	// RepoManager keys the IOS_menu entries by id; the tab is named after the entry's "name"
	private Object getMenuEntry(HashMap repoHashMap) {
		// Returns the first match in map iteration order, which HashMap leaves unspecified, so
		// duplicate names give an arbitrary entry; returns null when none match.
		for (Object entry : repoHashMap.values())
			if (mSOAppDelegate.mMainActivity.mCurrentTab.equals(((HashMap) entry).get("name"))) return entry;
		return null;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
		FAQView = inflater.inflate(R.layout.gift_card, container, false);
		// Fallback page, kept when the menu lookup throws, for instance when no entry matches or
		// it has no url.
		String url = "http://www.shoppingcentre.example";
		
		try {
			HashMap repoHashMap = (HashMap) mSOAppDelegate.mDataManager.mRepoManager.mRepos
					.get("IOS_menu");
			 url = ((HashMap) getMenuEntry(repoHashMap)).get(
					"url").toString();
			
		} catch (Exception e) {
			e.printStackTrace();
		}

		mSocialRiverWebView = SocialRiverWebView.newInstance(url);
		FragmentManager fm = getChildFragmentManager();
		FragmentTransaction transaction = fm.beginTransaction();
		// The child fragment manager ties the web view to this fragment's lifetime and places it
		// in the realtabcontent container of the inflated layout.
		transaction.replace(R.id.realtabcontent, mSocialRiverWebView);
		transaction.commit();
		return FAQView; 
	}
	@Override
	public void onResume() {
		super.onResume();
	  
	}
}
