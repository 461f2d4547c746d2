/*
 * Shows the movie-theatre screen with up to two theatre buttons and opens the MoviesList activity
 * for the tapped theatre. onResume reads the "theatre_ids" app property, takes a house code for
 * each theatre, and hides any button whose code is empty. A tap stores the choice in THEATRE and
 * calls getTheatreData. It opens the list at once if that theatre was the last one parsed and
 * mMgrV is non-null. Otherwise it fades in a splash image and starts an HttpAsyncTask.
 * asyncComplete hands the response to the app delegate's parser, records the theatre as downloaded
 * and opens the list, so onResume must fill the codes before a tap is useful.
 */
package com.ixvano.squareone.fragments;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.ixvano.movie.HttpAsyncTask;
import com.ixvano.squareone.AppDelegate;
import com.ixvano.squareone.Constants;
import com.ixvano.squareone.MoviesList;
import com.ixvano.squareone.R;
import com.ixvano.squareone.Util;

public class MoviesFragment extends ActionBarSuperClassEmptyMenu {
	ImageButton movieEmpireIB,movieFamousIB, tabMenu;
	AppDelegate mSOAppDelegate;
	View mMovieView;
	Animation mAnimation;
	ImageView splashScreenIV;
	Bitmap moviesBgBitmap;
	private HttpAsyncTask task;
	/**
	 * The current selection, null until the first tap; set by the click listeners and read by
	 * getTheatreData, openMoviesList and asyncComplete.
	 */
	private String THEATRE	= null;
	/**
	 * Set only in asyncComplete after a successful parse, and compared with THEATRE to decide
	 * whether a tap can skip the download.
	 */
	private String LASTLY_DOWNLOADED_THEATRE	= null;
	private final String EMPIRE	= "empire";
	private final String FAMOUS	= "famous";
	private final String LANDMARK	= "landmark";
	/**
	 * Set when any theatre id contains "landmark"; it swaps the first button's image but still
	 * uses mEmpireCode.
	 */
	private boolean isLandMarkTheatreBeingUsed	= false;
	/**
	 * House codes taken from "theatre_ids" in onResume; an empty string means that theatre's
	 * button is hidden.
	 */
	private String mEmpireCode	= "";
	private String mFamousCode	= "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState); 
		super.setActionBar("MOVIES", R.drawable.menu_movies);
		mSOAppDelegate	= (AppDelegate)getActivity().getApplicationContext();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mMovieView =  inflater.inflate(R.layout.movies, container,false);
		movieEmpireIB 	= (ImageButton)mMovieView.findViewById(R.id.movieEmpireIB);
		movieEmpireIB.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// THEATRE must be set before the call because getTheatreData compares THEATRE, not
				// its argument, with the last downloaded theatre.
				THEATRE = EMPIRE;
				getTheatreData(THEATRE);
			}
		});
		movieFamousIB 	= (ImageButton)mMovieView.findViewById(R.id.movieFamousIB);
		movieFamousIB.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				THEATRE = FAMOUS;
				getTheatreData(THEATRE);
			}
		});
		splashScreenIV 	= (ImageView)mMovieView.findViewById(R.id.splashScreenIV);
		
		// The display size is the requested size, so the loading image is decoded sampled down to
		// about screen size rather than at full resource size.
		Display display = getActivity().getWindowManager().getDefaultDisplay();
		float width = display.getWidth();  // deprecated
		float height = display.getHeight();  // deprecated
		moviesBgBitmap	= Util.decodeSampledBitmapFromResource(getResources(), R.drawable.app_loading , (int)width, (int)height);
		splashScreenIV.setImageBitmap(moviesBgBitmap);
		// Fades from transparent to opaque over MOVIE_ANIMATION_SPLASH_DURATION; it runs only when
		// getTheatreData starts a download.
		mAnimation	= new AlphaAnimation(0.0f, 1.0f);
		mAnimation.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationStart(Animation animation) {
				
			}

			// After the fade-in, waits MOVIES_ANIMATION_FADE_OUT_DURATION and then sets a
			// fade-in/fade-out transition for the activity's next pending transition.
			public void onAnimationEnd(Animation animation) {
				final Handler handler = new Handler();
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						// The fragment may have left its activity in the meantime.
						if (getActivity() != null)
							getActivity().overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
					}
				}, Constants.MOVIES_ANIMATION_FADE_OUT_DURATION);

			}

			public void onAnimationRepeat(Animation animation) {

			}
		});
		mAnimation.setDuration(Constants.MOVIE_ANIMATION_SPLASH_DURATION);
		return mMovieView;
	}

	@Override
	public void onResume() {
		super.onResume();

		mSOAppDelegate.mDataManager.recordScreen("Theatre List");
		// Hidden on every resume, so coming back from MoviesList removes the splash shown during
		// the download.
		splashScreenIV.setVisibility(View.GONE);
		
		try {
			// The property must be a String[]; any other type throws, the catch below logs it, and
			// the buttons keep their current state.
			String[] mTheatreIDs	= (String[])mSOAppDelegate.mDataManager.mPropertyManager.mProperties.get("theatre_ids");
			if(mTheatreIDs != null){
				// Later matching ids overwrite earlier codes. An id containing both "empire" or
				// "landmark" and "famous" only fills mEmpireCode, because the first branch wins.
				for(int  i = 0 ;  i < mTheatreIDs.length ; i++){
					if(mTheatreIDs[i].contains(EMPIRE) || mTheatreIDs[i].contains(LANDMARK)){
						if(mTheatreIDs[i].contains(LANDMARK))
							isLandMarkTheatreBeingUsed	= true;
						// The code is the text before the first underscore, e.g. "1234_empire"
						// gives "1234"; an id with no underscore is used whole.
						mEmpireCode	= mTheatreIDs[i].split("_")[0];
					} else if(mTheatreIDs[i].contains(FAMOUS)){
						mFamousCode	= mTheatreIDs[i].split("_")[0];
					}
				}
			}

			// Spaces are stripped, so "12 34" becomes "1234" and a code of only spaces becomes
			// empty, which hides its button below.
			mEmpireCode	= mEmpireCode.replace(" ", "");
			mFamousCode	= mFamousCode.replace(" ", "");

			if(mEmpireCode.equals(""))
				movieEmpireIB.setVisibility(View.GONE);
			else if(isLandMarkTheatreBeingUsed)
				movieEmpireIB.setImageResource(R.drawable.button_movies_landmark);
			
			if(mFamousCode.equals(""))
				movieFamousIB.setVisibility(View.GONE);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	public void getTheatreData(String theatreType) {
		try {
			String houseId;
			// Any value other than EMPIRE, including FAMOUS, selects mFamousCode.
			if(theatreType.equals(EMPIRE))
				houseId = mEmpireCode;
			else
				houseId = mFamousCode;
			// Cached data is reused only when mMgrV is non-null and the last parsed theatre equals
			// THEATRE; switching theatres always downloads again.
			if (mSOAppDelegate.mMgrV != null && (LASTLY_DOWNLOADED_THEATRE != null && LASTLY_DOWNLOADED_THEATRE.equals(THEATRE))) {
				openMoviesList();
			} else {
				splashScreenIV.setVisibility(View.VISIBLE);
				splashScreenIV.startAnimation(mAnimation);
				// date[0] and date[1] become the showdate and enddate query values, bounding the
				// schedule range requested.
				String[] date = mSOAppDelegate.calcDate();
				// A new task is built for each download because an Android AsyncTask instance can
				// be executed only once.
				task = new HttpAsyncTask(MoviesFragment.this);
				task.type = "empire";
				String url = "http://redirect.example/?query=theater&house_id="+houseId+"&schedule=yes&movies=yes&showdate="+date[0]+"&enddate="+date[1]+"&stars=yes";
				task.execute(new String[] { url });
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void openMoviesList() {
		try {
			// MoviesList receives the selected theatre under the "theatre" extra; the request code
			// is 0.
			Intent movieEmpireIntent	= new Intent(getActivity(), MoviesList.class);
			movieEmpireIntent.putExtra("theatre", THEATRE);
			startActivityForResult(movieEmpireIntent,0);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void asyncComplete(String result, String islocationchanged) {
		// If parsing fails, the error is logged and the list is not opened. The theatre is then
		// not recorded as downloaded, so a later tap downloads it again.
		try {
			mSOAppDelegate.addMovieDatatoMovieParser(result);
		} catch (Exception e) {
			Log.e("error", "error while in addMovieDatatoMovieParser: "+e);
			return;
		}
		LASTLY_DOWNLOADED_THEATRE = THEATRE;
		openMoviesList();
	}

	@Override
	public void onDestroyView() {
	    super.onDestroyView();
	    // release the splash bitmap
	    try{
		    // The view's image and drawable callback are cleared before the bitmap is recycled, so
		    // the view never tries to draw a recycled bitmap.
		    Drawable drawable = splashScreenIV.getDrawable();
		    if (drawable != null) 
		    	drawable.setCallback(null);
		    splashScreenIV.setImageDrawable(null);
		    if(moviesBgBitmap != null){
				moviesBgBitmap.recycle();
		    	moviesBgBitmap = null;
		    }
	    } catch (Exception e) {}catch (Error e) {}
	    // Dropping the inflated view lets it be collected while the fragment instance lives on.
	    mMovieView = null;
	}
}
