/*
 * Shows one promotion, job or event on a detail screen, picked by the IDs in the launching intent.
 * onCreate stores the kind in mSort, wires the favourite, share and visit buttons, then calls
 * createStoreDetail to fill the views from the data managers reached through AppDelegate. Every
 * later handler branches on mSort again, so it must be set before any of them runs. Favourites are
 * stored through Util under a preference key for each kind. Analytics go through the data manager
 * on resume and on share, and the promo visit path opens StoreDetail and can be told to close this
 * screen too.
 */
package com.ixvano.squareone;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.ixvano.squareone.view.AutoResizeTextView;
import com.ixvano.squareone.view.GillisanBoldTextView;
import com.ixvano.squareone.view.GillisanTextView;

import java.util.HashMap;

public class PromoJobEventDetail extends Activity{
	AppDelegate mSOAppDelegate;
	/**
	 * IDs read from the intent extras, where 0 means the extra was not given, which is why the
	 * kind is chosen from which of them are nonzero.
	 */
	private int mPromoID;
	private int mJobID;
	private int mEventID;
	/**
	 * Copy of the shown item's attribute map, taken in createStoreDetail; name and description are
	 * read from it, and jobable_id or promotionable_id for the header.
	 */
	private HashMap<String, Object> mPromoJobDetail;


//PROMO, JOB OR EVENT?
final String PROMO = "promo";
final String JOB = "job";
final String EVENT = "event";
/**
 * Holds PROMO, JOB or EVENT, set once in onCreate; it stays null when the screen closes for lack
 * of extras, which onResume and createStoreDetail check before using it.
 */
String mSort;

ImageView favorite_icon;
int mLastlyChangedFavourite = -1;

GillisanBoldTextView promo_headerTV;
GillisanBoldTextView promo_name;
GillisanTextView promo_date;
AutoResizeTextView promo_description;
GillisanTextView visitStoreTV, sharePromoTV;
int[] mFavStoreList;

	/**
	 * Returns true as soon as any name in categoryToCheck matches the name of one of the store's
	 * categories, and false for an empty array. For example, a store with category IDs {3, 7},
	 * where category 7 is named "Food Central", matches {"Food Central"}.
	 */
	public boolean isStoreUnderThisCategory(int storeID, String[] categoryToCheck){
		for(int j=0;j<categoryToCheck.length;j++){
			// The store's category IDs are looked up again for every name being checked; each ID
			// is then resolved to a category map to compare its name.
			int[] storeCategories = (int[])mSOAppDelegate.mDataManager.mStoreManager.mStores.get(storeID).get("categories");
			for(int i=0;i<storeCategories.length;i++){
				if(mSOAppDelegate.mDataManager.mCategoryManager.mCategories.get(storeCategories[i]).get("name").equals(categoryToCheck[j])){
					return true;
				}
			}			
		}
		
		return false;
	}	
	
@Override
public void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);	
	
	mSOAppDelegate = (AppDelegate)getApplicationContext();
	setContentView(R.layout.promo_detail);
	
	// Get incoming extras
	Bundle bundle = getIntent().getExtras();
		// getInt gives 0 for a missing extra. A nonzero eventID wins over promoID. When promoID
		// and eventID are both 0 the screen is a job, even if jobID is 0 too. Without any extras
		// there is nothing to show, and the screen closes.
		if (bundle != null) {
			mPromoID = bundle.getInt("promoID");
			mJobID = bundle.getInt("jobID");
			mEventID = bundle.getInt("eventID");
			//PROMO, JOB OR EVENT?
			if(mPromoID == 0 && mEventID==0){
				mSort = JOB;
			}
			else if (mEventID == 0){
				mSort = PROMO;
			}
			else{
				mSort = EVENT;
			}


		}
		else {
			// Returning right after finish() keeps the view lookups and listeners below from
			// running with no kind chosen.
			finish();
			return;
		}
		
	promo_headerTV =(GillisanBoldTextView)findViewById(R.id.promo_headerTV);
	promo_name=(GillisanBoldTextView)findViewById(R.id.promo_name);
	promo_date=(GillisanTextView)findViewById(R.id.promo_date);
	promo_description=(AutoResizeTextView)findViewById(R.id.promo_description);
	
	favorite_icon = (ImageView)findViewById(R.id.favorite_icon);
	favorite_icon.setOnClickListener(new View.OnClickListener() {
	    

        @Override
        public void onClick(View v) {
        	// The tap is recorded under the item's kind label and name, and its ID is saved under
        	// the preference key for that kind; isFavStore later reads the same three keys.
        	if(mSort.equals(JOB)){

        		Util.recordFavouriteWithCategory(mSOAppDelegate, "Job", mSOAppDelegate.mDataManager.mJobManager.getString(mJobID, "name"), mJobID, PromoJobEventDetail.this, "favourite_job_id");
        		Util.saveFavouriteToSharedPrefernces(PromoJobEventDetail.this, "favourite_job_id", mJobID);
        	}
        	else if(mSort.equals(PROMO)){
        		Util.recordFavouriteWithCategory(mSOAppDelegate, "Promotion", mSOAppDelegate.mDataManager.mPromotionManager.getString(mPromoID, "name"), mPromoID, PromoJobEventDetail.this, "favourite_promo_id");
        		Util.saveFavouriteToSharedPrefernces(PromoJobEventDetail.this, "favourite_promo_id", mPromoID);
        	}
        	else{
        		Util.recordFavouriteWithCategory(mSOAppDelegate, "Event", mSOAppDelegate.mDataManager.mEventManager.getString(mEventID, "name"), mEventID, PromoJobEventDetail.this, "favourite_event_id");
        		Util.saveFavouriteToSharedPrefernces(PromoJobEventDetail.this, "favourite_event_id", mEventID);
        	}
        	
       
    		// Re-reads the stored favourites so the icon's selected state shows the change just
    		// saved.
    		setStoreFavoriteImage();
        }
	});
	
	
	sharePromoTV=(GillisanTextView)findViewById(R.id.sharePromoTV);
	sharePromoTV.setOnClickListener(new View.OnClickListener(){
		@Override
		public void onClick(View v) {

			// The URL stays empty for a promotion without a slug, and in that case no share
			// analytics are recorded, but the chooser still opens.
			String url = "";
			
        	if(mSort.equals(JOB)){
	        		url = "http://www.mall.example/jobs";	        
	        		mSOAppDelegate.mDataManager.recordEventWithCategory("Job", "Share", mSOAppDelegate.mDataManager.mJobManager.mJobs.get(mJobID).get("name").toString(), mJobID);
	        		mSOAppDelegate.mDataManager.recordEventWithCategory("Website", "Share", mSOAppDelegate.mDataManager.mJobManager.mJobs.get(mJobID).get("name").toString(), mJobID);
        		}
        	else if(mSort.equals(PROMO)){
        			if((mSOAppDelegate.mDataManager.mPromotionManager.mPromotions.get(mPromoID).get("slug")!=null)){
        				url = "http://www.mall.example/promotions";
        				int promoStoreId = (Integer)mSOAppDelegate.mDataManager.mPromotionManager.mPromotions.get(mPromoID).get("promotionable_id");
        				String storeName = mSOAppDelegate.mDataManager.mStoreManager.getString(promoStoreId, "name");
        	    		mSOAppDelegate.mDataManager.recordEventWithCategory("Promotion", "Share", storeName + " - " + mSOAppDelegate.mDataManager.mPromotionManager.mPromotions.get(mPromoID).get("name").toString(), mPromoID);
        	    		mSOAppDelegate.mDataManager.recordEventWithCategory("Website", "Share", storeName + " - " + mSOAppDelegate.mDataManager.mPromotionManager.mPromotions.get(mPromoID).get("name").toString(), mPromoID);
	            	 }
        		
        			}
        	else{
        		url = "http://www.mall.example/events";
        		mSOAppDelegate.mDataManager.recordEventWithCategory("Event", "Share", mSOAppDelegate.mDataManager.mEventManager.mEvents.get(mEventID).get("name").toString(), mEventID);
        		mSOAppDelegate.mDataManager.recordEventWithCategory("Website", "Share", mSOAppDelegate.mDataManager.mEventManager.mEvents.get(mEventID).get("name").toString(), mEventID);
        	}
				// Sends the URL as plain text through the system chooser. Each share that reaches
				// a URL also logs two analytics events, one under the item's kind and one under
				// "Website".
				Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
				sharingIntent.setType("text/plain");
				sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, url);
				startActivity(Intent.createChooser(sharingIntent, "Share via"));
				

		}
	}); 
	
	visitStoreTV=(GillisanTextView)findViewById(R.id.visitStoreTV);
	
	// Jobs and events whose slug is missing or is the text "null" get greyed-out Website text;
	// promotions keep the default colour because their button opens a store instead.
	if(mSort.equals(JOB)){
		if(mSOAppDelegate.mDataManager.mJobManager.mJobs.get(mJobID).get("slug")==null || mSOAppDelegate.mDataManager.mJobManager.mJobs.get(mJobID).get("slug").toString().equals("null")){
			visitStoreTV.setTextColor(getResources().getColor(R.color.greyedOutText));
		}
	}
	else if (mSort.equals(EVENT)){
		if(mSOAppDelegate.mDataManager.mEventManager.mEvents.get(mEventID).get("slug")==null || mSOAppDelegate.mDataManager.mEventManager.mEvents.get(mEventID).get("slug").toString().equals("null")){
			visitStoreTV.setTextColor(getResources().getColor(R.color.greyedOutText));
		}
	}
	
	visitStoreTV.setOnClickListener(new View.OnClickListener(){
		@Override
		public void onClick(View v) {

			if(mSort.equals(JOB)){
				String url = "http://";
				
				
				if (mSOAppDelegate.mDataManager.mJobManager.mJobs.get(mJobID).get("slug")!=null){
					url = "http://www.mall.example/jobs";
				}
				
				// The job and event links need a network connection; without one only a short
				// toast is shown.
				if(!mSOAppDelegate.isInternetOn()){
					Toast.makeText(PromoJobEventDetail.this, "You must be connected to the internet to use this feature", Toast.LENGTH_SHORT).show();
				}
				else{
					

					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					startActivity(intent);					
				}	   	
			}
			else if(mSort.equals(PROMO)){
				// For a promotion, promotionable_id is the ID of the store it belongs to, and
				// Visit Store opens that store's screen inside the app.
				int storeID = (Integer)mSOAppDelegate.mDataManager.mPromotionManager.mPromotions.get(mPromoID).get("promotionable_id");
				
				

				
				// The store ID is both stored on the delegate and passed as the "storeID" extra to
				// StoreDetail.
				mSOAppDelegate.mStoreID = storeID;
		  	    Intent storeDetailIntent = new Intent(PromoJobEventDetail.this, StoreDetail.class);
		  	    storeDetailIntent.putExtra("storeID", storeID);
		  	    String mDineSortString[] = {"Restaurants", "Specialty Food"};
		  	    String mFoodCentralSortString[] = {"Food Central"};
		  	    // Dining is checked first, so a store listed under both a dining category and Food
		  	    // Central gets the sort "DINING".
		  	    if(isStoreUnderThisCategory(storeID, mDineSortString)){
		  	    	
		  	    	storeDetailIntent.putExtra("sort","DINING");
		  	    }
		  	    else if(isStoreUnderThisCategory(storeID, mFoodCentralSortString)){
		  	    	
		  	    	storeDetailIntent.putExtra("sort","FC");
		  	    }
		  	    else{
		  	    	storeDetailIntent.putExtra("sort","ALL");
		  	    }
		
		 	    // Started for a result so StoreDetail can ask this screen to close as well;
		 	    // onActivityResult handles that reply.
		 	    startActivityForResult(storeDetailIntent, Constants.CLEAR_ACT_STACK_REQUEST_CODE);

			}
			else{
				String url = "http://www.mall.example/events";
				
				if(!mSOAppDelegate.isInternetOn()){
					Toast.makeText(PromoJobEventDetail.this, "You must be connected to the internet to use this feature", Toast.LENGTH_SHORT).show();
				}
				else{
					

					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					startActivity(intent);					
				}	   				
			}
	    }
	}); 	
	

	
	// Fills the labels and content only after every view field above has been looked up, since
	// createStoreDetail writes to them.
	createStoreDetail();
}  

@Override
public void onActivityResult(int requestCode, int resultCode, Intent data) {
// See which child activity is calling us back.
  switch (requestCode) {
	case Constants.CLEAR_ACT_STACK_REQUEST_CODE:
		// Only a CLEAR_ACT_STACK result carrying finishThisAct true closes this screen; any other
		// result leaves it open.
		if(resultCode == Constants.CLEAR_ACT_STACK){//this is Store detail's signal telling us to finish this activity too
			boolean finishThisAct = data.getBooleanExtra("finishThisAct", false);
			if(finishThisAct){
				Intent returnIntent = getIntent();
				finish();
				// Zero animation IDs drop the exit transition, so this screen leaves together with
				// StoreDetail without a visible animation.
				overridePendingTransition(0, 0);
			}
		}
	  
	  default:
	        break;
  }
}

@Override
public void onResume() {
	  super.onResume();
		// A screen closed in onCreate for lack of extras has nothing to record.
		if(mSort == null)
			return;
		if(mSort.equals(JOB)){
			//for google analytics
			mSOAppDelegate.mDataManager.recordScreen("Job Details");
			mSOAppDelegate.mDataManager.recordEventWithCategory("Job", "Details", mSOAppDelegate.mDataManager.mJobManager.getString(mJobID, "name"), mJobID);
		}
		else if(mSort.equals(PROMO)){
			//for google analytics
			mSOAppDelegate.mDataManager.recordScreen("Promotion Details");    		
    		// The promotion's analytics label is its store name and promotion name joined by " -
    		// ", the same form used when sharing.
    		int promoStoreId = (Integer)mSOAppDelegate.mDataManager.mPromotionManager.mPromotions.get(mPromoID).get("promotionable_id");
			String storeName = mSOAppDelegate.mDataManager.mStoreManager.getString(promoStoreId, "name");    
    		mSOAppDelegate.mDataManager.recordEventWithCategory("Promotion", "Details", storeName + " - " + mSOAppDelegate.mDataManager.mPromotionManager.getString(mPromoID, "name"), mPromoID);
		}
		else{
			//for google analytics
			mSOAppDelegate.mDataManager.recordScreen("Event Details");
			mSOAppDelegate.mDataManager.recordEventWithCategory("Event", "Details", mSOAppDelegate.mDataManager.mEventManager.getString(mEventID, "name"), mEventID);

		}
}

/**
 * Marks the favourite icon as selected when Util.isFavStore finds the current item's ID under the
 * preference key for its kind; called after a favourite tap and once the content is filled.
 */
public void setStoreFavoriteImage(){
	if(mSort.equals(JOB)){
		if(Util.isFavStore(this, mFavStoreList, mJobID, "favourite_job_id")){
	    	favorite_icon.setSelected(true);
		}
		else{
			favorite_icon.setSelected(false);
		}
	}
	else if(mSort.equals(PROMO)){
		if(Util.isFavStore(this, mFavStoreList, mPromoID, "favourite_promo_id")){
	    	favorite_icon.setSelected(true);
		}
		else{
			favorite_icon.setSelected(false);
		}		
	}
	else{
		if(Util.isFavStore(this, mFavStoreList, mEventID, "favourite_event_id")){
	    	favorite_icon.setSelected(true);
		}
		else{
			favorite_icon.setSelected(false);
		}			
	}	
}
/**
 * Sets the button labels for the kind, then copies the item's map from its manager and fills the
 * header, name, date range and description. If the ID is not in the manager's map, only the button
 * labels change.
 */
public void createStoreDetail() {

	if(mSort!=null){
		if(mSort.equals(JOB)){
			sharePromoTV.setText("Share Job");
			visitStoreTV.setText("Website");
		}
		else if(mSort.equals(PROMO)){
			sharePromoTV.setText("Share Promo");
			visitStoreTV.setText("Visit Store");
		}
		else{
			sharePromoTV.setText("Share Event");
			visitStoreTV.setText("Website");
		}
	
	
	
		if(mSort.equals(JOB)){
			if(mSOAppDelegate.mDataManager.mJobManager.mJobs.containsKey(mJobID)) {
				// Any exception here, such as a missing key or a value of another type in the
				// casts, is caught and dropped; views set before it keep their new text and the
				// rest keep their layout text.
				try{				
					// The header shows the name of the store whose ID is in jobable_id.
					mPromoJobDetail = new HashMap<String, Object>(mSOAppDelegate.mDataManager.mJobManager.mJobs.get(mJobID));
					int jobableID = (Integer)mPromoJobDetail.get("jobable_id");     			
		      			promo_headerTV.setText(mSOAppDelegate.mDataManager.mStoreManager.getString(jobableID, "name").toString());
				      promo_name.setText(mPromoJobDetail.get("name").toString());
		      	
					long startDate = (Long)mSOAppDelegate.mDataManager.mJobManager.mJobs.get(mJobID).get("start_date_in_long");
					long endDate = (Long)mSOAppDelegate.mDataManager.mJobManager.mJobs.get(mJobID).get("end_date_in_long");
					Constants.getDateFormatterInstance();
					// Formats the millisecond timestamps as month name and two-digit day, so the
					// line reads like "March 05 - April 12".
					String startDateInFormat = DateFormat.format("MMMM dd", startDate).toString();
					Constants.getDateFormatterInstance();
					String endDateInFormat = DateFormat.format("MMMM dd", endDate).toString();
					String startEndDate = startDateInFormat + " - " + endDateInFormat;
					promo_date.setText(startEndDate); 
					promo_description.setText(mPromoJobDetail.get("description").toString());
					setStoreFavoriteImage();		
				}
				catch(Exception e){
				}
					
			}
		}
		else if(mSort.equals(PROMO)){
			if(mSOAppDelegate.mDataManager.mPromotionManager.mPromotions.containsKey(mPromoID)) {
				
				
				
				try{
						// A promotion's header is the name of the store given by promotionable_id.
						mPromoJobDetail = new HashMap<String, Object>(mSOAppDelegate.mDataManager.mPromotionManager.mPromotions.get(mPromoID));
						int promotionableID = (Integer)mPromoJobDetail.get("promotionable_id");
						promo_headerTV.setText(mSOAppDelegate.mDataManager.mStoreManager.getString(promotionableID, "name").toString());
						promo_name.setText(mPromoJobDetail.get("name").toString());
					
						long startDate =  (Long)mSOAppDelegate.mDataManager.mPromotionManager.mPromotions.get(mPromoID).get("start_date_in_long");
						long endDate = (Long)mSOAppDelegate.mDataManager.mPromotionManager.mPromotions.get(mPromoID).get("end_date_in_long");
	               	Constants.getDateFormatterInstance();
	               	String startDateInFormat = DateFormat.format("MMMM dd", startDate).toString();
					Constants.getDateFormatterInstance();
					String endDateInFormat = DateFormat.format("MMMM dd", endDate).toString();
					String startEndDate = startDateInFormat + " - " + endDateInFormat;
					promo_date.setText(startEndDate);              
	            	promo_description.setText(mPromoJobDetail.get("description").toString());
					setStoreFavoriteImage();						
				}
				catch(Exception e){
				}
			}
		}
		else{
			if(mSOAppDelegate.mDataManager.mEventManager.mEvents.containsKey(mEventID)) {
				try{
					mPromoJobDetail = new HashMap<String, Object>(mSOAppDelegate.mDataManager.mEventManager.mEvents.get(mEventID));
		            // Events have no owning store, so the header view is hidden rather than left
		            // with its layout text.
		            promo_headerTV.setVisibility(View.GONE);
		          	promo_name.setText(mPromoJobDetail.get("name").toString());
		          	long startDate = (Long)mSOAppDelegate.mDataManager.mEventManager.mEvents.get(mEventID).get("start_date_in_long");
					long endDate = (Long)mSOAppDelegate.mDataManager.mEventManager.mEvents.get(mEventID).get("end_date_in_long");
					
					Constants.getDateFormatterInstance();
					String startDateInFormat = DateFormat.format("MMMM dd", startDate).toString();
					Constants.getDateFormatterInstance();
					String endDateInFormat = DateFormat.format("MMMM dd", endDate).toString();
					String startEndDate = startDateInFormat + " - " + endDateInFormat;
					promo_date.setText(startEndDate);
					promo_description.setText(mPromoJobDetail.get("description").toString());
					setStoreFavoriteImage();							
				}
				catch(Exception e){
				}
			}
		}
	
	}
	


}



    
}
