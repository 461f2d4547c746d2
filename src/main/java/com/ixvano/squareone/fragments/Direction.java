/*
 * Shows a map centred on a fixed point with a pin there, plus an action-bar item that offers to
 * open a web map of the same place in another app. onCreateView inflates the layout, creates the
 * MapView and sets up the map, and onResume redoes the action bar and records the screen view. The
 * fragment forwards its own lifecycle callbacks to the MapView, which needs them. Sliding-menu
 * touches over the content are switched off in onStart and set back to full screen in
 * onDestroyView, so drags reach the map while this screen is shown.
 */
package com.ixvano.squareone.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.ixvano.squareone.AppDelegate;
import com.ixvano.squareone.R;
import com.slidingmenu.lib.SlidingMenu;

public class Direction extends SherlockFragment {

	/**
	 * Fetched again from the host activity by initActionBar on every resume.
	 */
	ActionBar mActionBar;
	View mDirectionView;
	
	private MapView mMapView;
	private GoogleMap mGoogleMap;
	
	/**
	 * Used both as the marker position and as the camera target in initMap.
	 */
	private LatLng mSquareOneLatLng = new LatLng(43.5931, -79.6425);
	/**
	 * The application context cast to AppDelegate; it holds the shared activities and the data
	 * manager used for analytics.
	 */
	AppDelegate mSOAppDelegate;
	
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        mDirectionView = inflater.inflate(R.layout.direction, container, false);
        mSOAppDelegate = (AppDelegate) this.getActivity().getApplicationContext();
		mMapView = (MapView) mDirectionView.findViewById(R.id.mapView);
    	// The MapView must get onCreate, with the saved state, before getMap is called on it.
    	mMapView.onCreate(savedInstanceState);
        
        mGoogleMap = mMapView.getMap();
        mGoogleMap.getUiSettings().setMyLocationButtonEnabled(false); 	//to turn off the map's handling of the current location
        mGoogleMap.setMyLocationEnabled(true); 							//to enable blue dot for current location

        // Runs before initMap, because BitmapDescriptorFactory and CameraUpdateFactory need the
        // maps library initialised first.
        MapsInitializer.initialize(this.getActivity());

		initMap();
        
        return mDirectionView ; 
    
    }
    
   	@Override
   	public void onStart() {
   		// After the base call, sliding-menu touches over the content are blocked so horizontal
   		// drags go to the map; this is skipped when the base activity has no sliding menu yet.
   		super.onStart();
		//disable sliding menu
		if(mSOAppDelegate.mBaseActivity.mSlidingMenu != null)
			mSOAppDelegate.mBaseActivity.mSlidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
	}
	   
	@Override
	public void onResume() {
		super.onResume();	  
   		// Runs on every resume, so each return to this screen records another "Directions" view.
   		mSOAppDelegate.mDataManager.recordScreen("Directions");

		// Called on every resume rather than once, so the logo, navigation mode and title are set
		// again whenever this screen comes back to the front.
		initActionBar();
    	// Called after the fragment itself resumes; onPause, onDestroy and onLowMemory below
    	// forward the other MapView lifecycle calls.
    	mMapView.onResume();
	}
	
	public void initActionBar() {
    	// Makes the host call onCreateOptionsMenu below, which adds the direction_menu items.
    	setHasOptionsMenu(true);
		mActionBar = ((SherlockFragmentActivity) getActivity()).getSupportActionBar();
    	mActionBar.setLogo(R.drawable.menu_directions);
    	mActionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
    	mActionBar.show();
		getActivity().setTitle("DIRECTIONS");
	}
	
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate( R.menu.direction_menu, menu);
    }
 
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()){
	    	case android.R.id.home:
	    		// The home item goes to the main activity's pressMenu, and the event counts as
	    		// handled.
	    		mSOAppDelegate.mMainActivity.pressMenu();
	    		break;
	       	case R.id.action_openWeb:		//If (Google map) Button on action bar is clicked, show the dialog to open google map on web or not
	       	{
				// The dialog is built on the host activity, and tapping either button closes it.
				final AlertDialog alertDialog = new AlertDialog.Builder(this.getActivity()).create();
		    	 
		    	// Setting Dialog Title
		    	alertDialog.setTitle("Google Map");
		    	
		    	// Setting Dialog Message
		    	alertDialog.setMessage("Do you wish to open google map?");
		    			
		    	// Setting OK Button
		    	alertDialog.setButton(alertDialog.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
		    		public void onClick(DialogInterface dialog, int id) {
		    	    	String uri;
		    	    	
		    			//get google web map uri
		    	    	uri = "https://maps.google.ca/maps?q=Square+One+Shopping+Centre,+City+Centre+Drive,+Mississauga,+ON&hl=en&sll=56,-96&sspn=70.902001,173.496094&oq=square+one+shopp&hq=Square+One+Shopping+Centre,+City+Centre+Drive,+Mississauga,+ON&t=m&z=16";

		    			//send to Google Analytics
		    	   		mSOAppDelegate.mDataManager.recordEventWithCategory("Google Maps", "Map", uri, 0);

		    			//make a request to action to web map link
		    			Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
		    			// The event is recorded before the launch, with the URI as the label and 0
		    			// as the value; ACTION_VIEW lets the system choose an app that can open
		    			// the https URI.
		    			startActivity(myIntent);
		    		} 
		    	});
		    	
			    //Setting Cancel Button
		    	alertDialog.setButton(alertDialog.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() { 
		            // Empty listener: tapping Cancel only closes the dialog and records nothing.
		            public void onClick(DialogInterface dialog, int id) { 
		            } 
		        }); 
		    	  
		    	// Showing Alert Message
		    	alertDialog.show();
	       		break;
	       	}
	       	default:
	    		// Items this fragment does not know go to the base class, and its result is
	    		// returned instead of true.
	    		return super.onOptionsItemSelected(item);
        }
    	// Reached only for the home and web-map items, which count as handled.
    	return true;
    }
    
    /**
     * Turns on the my-location button and every gesture, drops a pin with the small icon at the
     * fixed position, then moves the camera there.
     */
    private void initMap() {
        UiSettings settings = mGoogleMap.getUiSettings();
        settings.setMyLocationButtonEnabled(true);		//to turn on the map's handling of the current locaton
        settings.setAllGesturesEnabled(true);	//to turn on all map gestures
        
        //add pin marker for Square One
		mGoogleMap.addMarker(new MarkerOptions()
        .position(mSquareOneLatLng)
        .icon(BitmapDescriptorFactory.fromResource(R.drawable.directon_pin_small)));
		
		//move the map's center and zoom level to Square One
		CameraPosition mCameraPosition = new CameraPosition(mSquareOneLatLng, 14, 0, 0);
		// Zoom 14 with tilt 0 and bearing 0 gives a flat, north-up view, and moveCamera jumps
		// there with no animation.
		mGoogleMap.moveCamera(CameraUpdateFactory.newCameraPosition(mCameraPosition));
	}

	@Override
	public void onDestroyView() {
    	//enable sliding menu into full screen touch
    	try {
			// Restores the full-screen sliding-menu touches that onStart turned off; any exception
			// is swallowed so super.onDestroyView still runs.
			if(mSOAppDelegate.mBaseActivity.mSlidingMenu != null)
				mSOAppDelegate.mBaseActivity.mSlidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
    	}catch(Exception e) {}
		super.onDestroyView();
	}

	@Override
    public void onPause() {
        super.onPause();
        mMapView.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mMapView.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mMapView.onLowMemory();
    }
}
