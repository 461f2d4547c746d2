/*
 * Shows a web page inside a fragment by handing the page's WebView and progress bar to SOWebView,
 * which starts loading the URL when the view is created. The URL travels from the factory methods
 * through the argument bundle to onCreateView. The show-menu flag is instead kept in a static
 * field shared by all instances, so the most recent factory call decides it for every fragment. On
 * each resume the fragment registers itself on the application delegate, adds a right-edge shadow
 * overlay when the flag is false, and records an open event; share records a share event and
 * offers the URL to other apps.
 */
package com.ixvano.squareone.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.view.MenuItem;
import com.ixvano.mallmanager.DataManager;
import com.ixvano.squareone.AppDelegate;
import com.ixvano.squareone.R;
import com.ixvano.squareone.SOWebView;
import com.ixvano.squareone.view.Shadow;

public class SocialRiverWebView extends SherlockFragment{

    /**
     * Resets the shared static flag to false, so fragments created after this call, and earlier
     * ones resumed later, get the shadow overlay.
     */
    public static Fragment newInstance(String name) {
    	mShowMenuButton = false;
    	SocialRiverWebView f = new SocialRiverWebView();
		Bundle args = new Bundle();
		args.putString("url", name);
		f.setArguments(args);
		return f;
	}
	
	
    /**
     * The flag is set on the class, not on f: newInstance(a, true) followed by newInstance(b)
     * leaves the flag false for both fragments.
     */
    public static Fragment newInstance(String name, boolean showMenuButton) {
    	SocialRiverWebView f = new SocialRiverWebView();
    	mShowMenuButton = showMenuButton;
		Bundle args = new Bundle();
		args.putString("url", name);
		f.setArguments(args);
		return f;
	}
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    

	  
	ProgressBar pd = null;
    String mUrl;
    boolean mIsRunning = false;
    /**
     * Static, so every instance shares it, and it is read at each onResume rather than fixed at
     * creation.
     */
    static boolean mShowMenuButton = false;	
	public WebView webView;
	SOWebView mSOWebView;
	View mSocialRiverWebView;
	ImageButton reloadButton;
	ImageButton shareIB;
	ImageView shadow_right_ib;
	MenuItem menuItem;
	ActionBar mActionBar;
	AppDelegate mSOAppDelegate;
    ImageButton tabMenu;
    
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
	    
		// The URL comes from the bundle filled by a factory method, which survives fragment
		// recreation, unlike the static flag.
		mUrl = getArguments().getString("url");
		// The application object is cast to AppDelegate, which supplies the data manager and holds
		// the current fragment.
		mSOAppDelegate = (AppDelegate) getActivity().getApplicationContext();
		
	     
		mSocialRiverWebView = inflater.inflate(R.layout.social_river_webview, container, false);
    	webView = (WebView) mSocialRiverWebView.findViewById(R.id.webView);
    	pd = (ProgressBar) mSocialRiverWebView.findViewById(R.id.web_view_progress_bar);
    	// SOWebView gets the view, progress bar, URL, activity and delegate; refreshPage later
    	// reloads through this same object.
    	mSOWebView = new SOWebView(webView , pd, mUrl,  getActivity(), mSOAppDelegate);
    	mSOWebView.showUrl();
    	return mSocialRiverWebView;
	}
	
	@Override
	public void onResume() {
	    super.onResume();
	    // The delegate's reference is replaced with this fragment on every resume.
	    mSOAppDelegate.mSocialRiverWebView = this;
	    mIsRunning = true;
	    if(!mShowMenuButton ){
	    	// The shadow is given its width from a dimension resource, the right-shadow drawable
	    	// and the root view as its content.
	    	Shadow shadow = new Shadow(getActivity());
	    	shadow.mShadowWidth = (int) getResources().getDimension(R.dimen.shadow_width);
	    	shadow.mSecondaryShadowDrawable = getActivity().getResources().getDrawable(R.drawable.shadowright);
	    	shadow.mContent = mSocialRiverWebView;
	    	// The overlay fills the whole root, which is cast to ViewGroup so the shadow can be
	    	// added as a child.
	    	ViewGroup.LayoutParams aboveParams = new ViewGroup.LayoutParams(
	                ViewGroup.LayoutParams.MATCH_PARENT,
	                ViewGroup.LayoutParams.MATCH_PARENT);
	    	
	    	((ViewGroup) mSocialRiverWebView).addView(shadow, aboveParams);
	    }
	    	DataManager mDataManager = mSOAppDelegate.mDataManager;
	    	// Records an open event in the Website category for the URL from the arguments, with
	    	// value 0.
	    	mDataManager.recordEventWithCategory("Website", "Open", getArguments().getString("url"), 0);
	}

	    

	
	public void refreshPage(){    
		mSOWebView.reloadUrl();
	}
	
	
	public void share() {
		DataManager mDataManager = mSOAppDelegate.mDataManager;
		// The event is recorded before the chooser is shown, so it is counted even if the user
		// cancels.
		mDataManager.recordEventWithCategory("Website", "Share", mUrl, 0);
		Intent sharingIntent = new Intent(Intent.ACTION_SEND);
	    sharingIntent.setType("text/plain");
	    sharingIntent.putExtra(Intent.EXTRA_TEXT, mUrl);
	    // createChooser makes the system ask which app receives the plain-text URL.
	    startActivity(Intent.createChooser(sharingIntent, "Share via"));
	}
	
	@Override
	public void onDestroyView() {
		// Cleared when the view is destroyed; onResume sets it again.
		mIsRunning = false;
		super.onDestroyView();
	}
}
