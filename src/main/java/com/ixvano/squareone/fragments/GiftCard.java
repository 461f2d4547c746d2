/*
 * Shows the gift card page. onCreate fixes the action bar title and icon and takes the
 * application's AppDelegate; onCreateView then embeds a SocialRiverWebView child fragment loading
 * the url of the "giftcard" social link.
 */
package com.ixvano.squareone.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixvano.squareone.AppDelegate;
import com.ixvano.squareone.R;

public class GiftCard extends ActionBarSuperClassWebView {
	private View FAQView = null;
	Fragment mSocialRiverWebView;
	private String mUrl = null;
	AppDelegate mSOAppDelegate;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState); 
		super.setActionBar("GIFT CARD", R.drawable.menu_giftcard);
		mSOAppDelegate = (AppDelegate) getActivity().getApplicationContext();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
		FAQView = inflater.inflate(R.layout.gift_card, container, false);
		String url = "http://www.shoppingcentre.example";
		
		try { 
			// A missing "giftcard" link or url makes this chain throw; the catch keeps the default
			// url.
			url = mSOAppDelegate.mDataManager.mSocialLinkManager.mSocialLinks.get("giftcard").get("url").toString();
			
		} catch (Exception e) {
			e.printStackTrace();
		}

		mSocialRiverWebView = SocialRiverWebView.newInstance(url);
		FragmentManager fm = getChildFragmentManager();
		// The child manager scopes the web view to this fragment and places it in realtabcontent
		// of the inflated layout.
		FragmentTransaction transaction = fm.beginTransaction();
		transaction.replace(R.id.realtabcontent, mSocialRiverWebView);
		transaction.commit();
		return FAQView; 
	}
	@Override
	public void onResume() {
		super.onResume();
	  
	}
}
