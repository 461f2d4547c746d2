/*
 * Shows one movie's detail screen, built entirely from the launching intent's extras. onCreate
 * binds the views, then setData reads and normalises the extras into fields, and createView copies
 * those fields into the views. That order matters because createView reads what setData filled.
 * onResume logs an analytics event and screen view. openTimes toggles a showtime list; tapping a
 * time builds a ticket-purchase URL from the movie, theatre, reformatted date and chosen time, and
 * opens it in the browser only when the device is online.
 */
package com.ixvano.squareone;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixvano.squareone.view.AutoResizeTextView;

public class MovieDetail extends Activity {

	AppDelegate mSOAppDelegate;
	ImageView movieImageIV;
	TextView movieTitleTV, movieRatingTV, movieGenreTV, movieTimeTV;
	TextView synopsisTV, castingTV, generalInfoTV;
	AutoResizeTextView movieSynopsisTV, movieCastingTV, movieGeneralInfoTV;
	ListView timeList;
	/**
	 * Filled by setData from the intent extras; createView and the showtime click handler read
	 * them afterwards.
	 */
	String title, synopsis, rating, runningTime, distributor, stars, theatreId, movieId, showTime, icon;
	RelativeLayout timeLayout;
	String[] actors, directors, times, genre;
	String chosenDate;
	/**
	 * Comma-joined forms of the actors, directors and genres arrays, rebuilt from scratch in
	 * setData.
	 */
	String actorsString = "";
	String directorsString = "";
	String genreString = "";
	LinearLayout movies_list_cell_ll;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before any findViewById call below, or every lookup returns null.
		setContentView(R.layout.movie_detail);
		mSOAppDelegate = (AppDelegate) getApplicationContext();
		movieImageIV = (ImageView)findViewById(R.id.movieImageIV);
		movieTitleTV = (TextView)findViewById(R.id.movieTitleTV);
		movieRatingTV = (TextView)findViewById(R.id.movieRatingTV);
		movieGenreTV = (TextView)findViewById(R.id.movieGenreTV);
		movieTimeTV = (TextView)findViewById(R.id.movieTimeTV);
		synopsisTV = (TextView)findViewById(R.id.synopsisTV);
		castingTV = (TextView)findViewById(R.id.castingTV);
		generalInfoTV = (TextView)findViewById(R.id.generalInfoTV);
		// Raises these header labels above overlapping siblings in the same parent so the text
		// boxes beneath do not cover them.
		synopsisTV.bringToFront();
		castingTV.bringToFront();
		generalInfoTV.bringToFront();
		movieSynopsisTV = (AutoResizeTextView)findViewById(R.id.movieSynopsisTV);
		movieCastingTV = (AutoResizeTextView)findViewById(R.id.movieCastingTV);
		movieGeneralInfoTV = (AutoResizeTextView)findViewById(R.id.movieGeneralInfoTV);
		movies_list_cell_ll = (LinearLayout)findViewById(R.id.movies_list_cell_ll);
		movies_list_cell_ll.setBackgroundResource(R.drawable.movie_framebox_resizeable);
		timeLayout = (RelativeLayout)findViewById(R.id.MovieTimesLayout);
		timeList = (ListView)findViewById(R.id.MovieTimes);

		// setData must run first; createView reads the fields it fills.
		setData();
		createView();

	}

	@Override
	protected void onResume() {
		super.onResume();

		//Set up the bundle for GA here in onResume
		Bundle storeBundle = getIntent().getExtras();

		// Logs the movie title under the Movie/Details category with a value of 0. getExtras
		// returns null when the intent carries no extras, so the activity expects to be started
		// with them.
		mSOAppDelegate.mDataManager.recordEventWithCategory("Movie","Details",storeBundle.getString("title"),0);
		mSOAppDelegate.mDataManager.recordScreen("Movie Details");
	}

	private void setData()
	{

		Bundle storeBundle = getIntent().getExtras();

		// Both a real null and the literal text "null" become "N/A" for these five fields. The
		// fields read afterwards are left as delivered.
		title = storeBundle.getString("title");
		if(title==null || title.contentEquals("null"))
			title = "N/A";

		synopsis = storeBundle.getString("synopsis");
		if(synopsis==null || synopsis.contentEquals("null"))
			synopsis = "N/A";

		rating = storeBundle.getString("rating");
		if(rating==null || rating.contentEquals("null"))
			rating = "N/A";

		runningTime = storeBundle.getString("run_time");
		if(runningTime==null || runningTime.contentEquals("null"))
			runningTime = "N/A";

		distributor = storeBundle.getString("distributor");
		if(distributor==null || distributor.contentEquals("null"))
			distributor = "N/A";

		// stars and icon may be null and are checked in createView. actors, directors, genres and
		// chosen_date are dereferenced below without a check, so they must be present.
		stars = storeBundle.getString("stars");
		theatreId = storeBundle.getString("theatre_id");
		movieId = storeBundle.getString("movie_id");
		icon = storeBundle.getString("icon");
		actors = storeBundle.getStringArray("actors");
		directors = storeBundle.getStringArray("directors");
		genre = storeBundle.getStringArray("genres");
		chosenDate = storeBundle.getString("chosen_date");
		showTime = storeBundle.getString("showTime");

		// convert the chosen date from M/D/Y to zero-padded MMDDY
		// split date into month, day, year
		int first = chosenDate.indexOf('/');
		String amonth = chosenDate.substring(0, first);
		String month;
		if (amonth.length() < 2)
			month = new String("0"+amonth);
		else month = new String(amonth);
		String newchosenDate = chosenDate.substring(first+1);


		int second = newchosenDate.indexOf('/');
		String aday = newchosenDate.substring(0, second);
		String day;
		if (aday.length() < 2)
			day = new String("0"+aday);
		else day = new String(aday);
		String year = newchosenDate.substring(second+1);
		// This compact form is what the purchase URL sends as perfd.
		chosenDate = month+day+year;


		// The showtime list and the click handler both index this array, so it must be non-null
		// once the list opens.
		times = storeBundle.getStringArray("times");

		actorsString = "";
		directorsString = "";
		genreString = "";
		// Joins with ", " only between items: ["A","B","C"] gives "A, B, C", and an empty array
		// gives "".
		for(int i = 0; i < actors.length; i++) {
			actorsString += actors[i];
			if ((i+1) < actors.length)
				actorsString += ", ";
		}
		for(int i = 0; i < directors.length; i++) {
			directorsString += directors[i];
			if ((i+1) < directors.length)
				directorsString += ", ";
		}
		for(int i = 0; i < genre.length; i++) {
			genreString += genre[i];
			if ((i+1) < genre.length)
				genreString += ", ";
		}

	}

	private void createView()
	{
		movieTitleTV.setText(title);
		// E.g. "PG | 120 minutes"; when both values are missing it reads "N/A | N/A minutes".
		String ratingRuntime = rating + " | " + runningTime + " minutes";
		movieRatingTV.setText(ratingRuntime);
		movieGenreTV.setText(genreString);
		movieTimeTV.setText(showTime);

		// Passes the activity's root content view so the star rating is drawn inside this screen.
		if (stars != null)
			mSOAppDelegate.mMoviesList.setStars(findViewById(android.R.id.content), stars);


		// thumbnail size in dp
		int widthDP = 85;
		// The 85x128 dp thumbnail size is converted to pixels for this device before downloading;
		// without an icon a bundled default image is shown.
		int heightDP = 128;
		if (icon != null)
		{
			mSOAppDelegate.imageDownloader.download(icon, movieImageIV, Util.dpInPx(this, widthDP),Util.dpInPx(this, heightDP));
		}
		else
		{
			movieImageIV.setImageResource(R.drawable.movies_pic_default);
		}

		if(synopsis == null)
			movieSynopsisTV.setVisibility(TextView.GONE);
		else
			movieSynopsisTV.setText(synopsis);

		if(actorsString == null)
			movieCastingTV.setVisibility(TextView.GONE);
		else
			movieCastingTV.setText(actorsString);

		// Repeats rating, runtime, genres and distributor as four labelled lines.
		String generalInformation = "Rated: " + rating + "\nRunning time: " + runningTime + " minutes"
				+ "\nGenre: "+ genreString + "\nDistributor: " + distributor;
		movieGeneralInfoTV.setText(generalInformation);

	}

	public void openTimes(View v)
	{
		// Acts as a toggle. Each time the list opens, a fresh adapter and click listener are
		// attached.
		if(timeLayout.getVisibility() == LinearLayout.VISIBLE )
			timeLayout.setVisibility(LinearLayout.GONE);
		else
		{
			timeLayout.setVisibility(LinearLayout.VISIBLE);
			timeLayout.bringToFront();
			timeList.setAdapter(new TimeListAdapter());
			timeList.setOnItemClickListener(new OnItemClickListener()
			{
				
				/**
				 * 
				 * Listener responsible for opening browser for movie showtimes
				 */
				public void onItemClick(AdapterView<?> arg0, View arg1, int pos,
						long arg3) 
				{
					// pos indexes the same times array the adapter displays, so the tapped row's
					// time becomes perft, and chosenDate supplies the compact date.
					String url = "https://wap.movietickets.com/mobile/purchase.asp?&afid=AFFILIATE_ID&house_id=" + theatreId + "&movie_id=" + movieId +
							"&perfd=" + chosenDate + "&perft=" + times[pos];
					// Hides the list before leaving, so it is closed when the user returns.
					timeLayout.setVisibility(RelativeLayout.GONE);
					callBrowser(url);
				}
			});
		}
	}

	/**
	 * Calls the Web browser with the passed URL.
	 * 
	 * @param url the URL to be opened in the Web browser.
	 */
	private void callBrowser(String url) 
	{
		Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		// Opens the browser only when a connection exists; otherwise a short toast centred
		// vertically explains why nothing happened.
		if (mSOAppDelegate.isInternetOn())
		{
			startActivity(myIntent);
		}
		else
		{
			Toast toast = Toast.makeText(this,"You must be connected to the internet to use this feature", Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER_VERTICAL,0,0);
			toast.show();
		}
	}

	/**
	 * Always hides, unlike openTimes, which toggles.
	 */
	public void closeTimes(View v) 
	{
		timeLayout.setVisibility(LinearLayout.GONE);	
	}

	/**
	 * Adapter over the times array; each row is a single button showing one showtime.
	 */
	class TimeListAdapter extends ArrayAdapter<Object> {

		LayoutInflater mInflater;

		public TimeListAdapter() {
			super(MovieDetail.this, R.layout.movie_time_cell, times);
		}

		public View getView(int position, View convertView, ViewGroup aParent) {

			// The inflater is fetched once per adapter on the first getView call and reused after
			// that.
			if(mInflater == null){
				mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			}

			ViewHolder holder;

			String aString;

			// A new row is inflated only when none is offered for recycling. The holder stored in
			// the tag lets reused rows skip findViewById.
			if(convertView == null) {

				convertView = mInflater.inflate(R.layout.movie_time_cell, null);

				holder = new ViewHolder();

				// Button extends TextView, so the holder's TextView field can hold it.
				holder.timesText = (Button)convertView.findViewById(R.id.TimeButton);

				convertView.setTag(holder);

			} else {

				holder = (ViewHolder) convertView.getTag();

			}

			// Reads the times array directly, which is the same array handed to the ArrayAdapter
			// constructor, so positions line up.
			aString = times[position];

			holder.timesText.setText(aString);

			return convertView;
		}

		private class ViewHolder{
			public TextView timesText;
		}
	}

}
