/*
 * Shows a contest page in a child web-view fragment, choosing the first contest in the manager's
 * id list whose show_in_app flag is true and building its URL from that contest's slug. With no
 * flagged contest it loads a fixed default contest URL, and when the contest manager or its id
 * list is missing it only reveals a message view. Each resume records two screen views.
 */
package com.ixvano.squareone.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixvano.squareone.AppDelegate;
import com.ixvano.squareone.R;
import com.ixvano.squareone.view.GillisanTextView;

public class Contest extends ActionBarSuperClassWebView {

	/**
	 * Shadows the parent's field of the same name; both hold the same application object, and this
	 * one is set just below.
	 */
	AppDelegate mSOAppDelegate;
	View mContestView;

	@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);

			super.setActionBar("CONTEST", R.drawable.menu_contest);
			mSOAppDelegate = (AppDelegate)getActivity().getApplicationContext();
		}

	@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			mContestView = inflater.inflate(R.layout.contest, container, false);
			
			 if(mSOAppDelegate.mDataManager.mContestManager == null || mSOAppDelegate.mDataManager.mContestManager.mContestIDList == null)
				 ((GillisanTextView)mContestView.findViewById(R.id.messageTV)).setVisibility(View.VISIBLE);
			 else{
				 // 0 marks "none found", so a contest whose id is 0 is never chosen.
				 int contestID = 0;
				for(int i = 0; i < mSOAppDelegate.mDataManager.mContestManager.mContestIDList.size(); i ++){
					int thisContestId = mSOAppDelegate.mDataManager.mContestManager.mContestIDList.get(i);
					// The containsKey check guards the Boolean cast, so a contest without the key
					// is skipped.
					if(mSOAppDelegate.mDataManager.mContestManager.mContests.get(thisContestId).containsKey("show_in_app") && (Boolean)mSOAppDelegate.mDataManager.mContestManager.mContests.get(thisContestId).get("show_in_app")){
						contestID = thisContestId;
						break;
					}
				}
				 
				String contestURL = "";
				// For example, with ids [12, 7] and only 7 flagged, the URL ends in contest 7's
				// slug.
				if(contestID != 0 && mSOAppDelegate.mDataManager.mContestManager.mContests.containsKey(contestID))
					contestURL = "http://www.mall.example/contests/" + (String) mSOAppDelegate.mDataManager.mContestManager.mContests.get(contestID).get("slug");
				else
					contestURL = "http://www.mall.example/contests/mall-contest";
				
				 // A new web view fragment, this fragment's child, replaces the earlier one each
				 // time this view is created.
				 getChildFragmentManager()
		         .beginTransaction()
		         .replace(R.id.contestWebViewFL, SocialRiverWebView.newInstance(contestURL,true))
		         .commit();
			 }

			return mContestView;

		}

	@Override
		public void onStart() {
			super.onStart();
		}

	@Override
		public void onResume() {
			super.onResume();
			
			mSOAppDelegate.mDataManager.recordScreen("Contest List");
			mSOAppDelegate.mDataManager.recordScreen("Contest Details");
		}

	
	@Override
		public void onDestroyView() {
			super.onDestroyView();
		}

	
}
