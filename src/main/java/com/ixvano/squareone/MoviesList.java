/*
 * Shows one theatre's movie listings for a chosen day and sends each row either to a detail screen
 * or to a showtime picker that opens a ticket purchase page. onCreate wires the views, then
 * createMovieList takes the first parsed feed from the application object, builds six date strings
 * starting today, and splits the movies into six per-day vectors by matching those strings. The
 * field movie points at the vector being shown and dayIncrease at its index in dayString; the
 * press-day handlers change both and rebuild the list. inDays writes the shared field location,
 * which callers read right after a true result to pick that day's showtimes.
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
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.devspark.appmsg.AppMsg;
import com.haarman.listviewanimations.itemmanipulation.contextualundo.ContextualUndoAdapter;
import com.haarman.listviewanimations.swinginadapters.prepared.AlphaInAnimationAdapter;
import com.ixvano.mallmanager.DataManager;
import com.ixvano.mallmanager.GoogleAnalyticsConstants;
import com.ixvano.movie.MovieClass;
import com.ixvano.movie.MovieParser;
import com.ixvano.movie.MovieTheatre;
import com.ixvano.movie.Movies;
import com.ixvano.movie.TheatreClass;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Vector;

public class MoviesList extends Activity {

	/**
	 * Value of the "theatre" intent extra; "empire" picks the empire header image and any other
	 * value the landmark one.
	 */
	String mTheatre;

	/**
	 * Holds the selected day as month/day/year while the left-button handler parses it, then the
	 * MMDDYYYY form that the purchase address reads when a time is tapped.
	 */
	String chosenDate;
	/**
	 * Showtimes of the movie whose time picker is open; TimeListAdapter binds from this array by
	 * position and the purchase click reads the tapped entry.
	 */
	String[] times;
	long chosenMovieDate;
	ListView timeList;
	/**
	 * Overlay holding the showtime picker, toggled by the left swipe button and closed when the
	 * date chooser opens.
	 */
	RelativeLayout timeLayout;

	TextView moviesPlayingTimeTV; 
	ImageView movieListHeaderIB;
	ListView mMovieListView;
	ImageButton tabMenu;

	ImageButton movieCalendarIB;
	Vector<MovieParser> movieParserVector;
	Movies movies;
	TheatreClass theatre;
	Vector<MovieClass> movie;
	/**
	 * Scrollable date chooser holding the day buttons, toggled by the calendar button.
	 */
	private ScrollView movieChooseDateLayout;
	AppDelegate mSOAppDelegate;
	MovieListAdapter mMovieListAdapter;
	Calendar dateTime = Calendar.getInstance();
	private final String EMPIRE = "empire";
	private final String FAMOUS = "famous";
	/**
	 * Index into a movie's days vector, written by inDays on a match and then used as the index
	 * into that movie's showTimesDays.
	 */
	int location;
	/**
	 * Six {day, month} pairs, month 1-based, from today onward; filled by labelButtons.
	 */
	Vector <int[]> days = new Vector<int[]>();
	/**
	 * Per-day movie lists, movieDay1 for today through movieDay6; setUpAllDays fills them and the
	 * press-day handlers point movie at one of them.
	 */
	Vector<MovieClass> movieDay1 = new Vector<MovieClass>();
	Vector<MovieClass> movieDay2 = new Vector<MovieClass>();
	Vector<MovieClass> movieDay3 = new Vector<MovieClass>();
	Vector<MovieClass> movieDay4 = new Vector<MovieClass>();
	Vector<MovieClass> movieDay5 = new Vector<MovieClass>();
	Vector<MovieClass> movieDay6 = new Vector<MovieClass>();

	/**
	 * month/day/year strings in the same order as days; dayIncrease selects the one being shown.
	 */
	Vector<String> dayString = new Vector<String>();
	/**
	 * Index of the day being shown, 0 for today.
	 */
	int dayIncrease = 0;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.movies_list);
		mSOAppDelegate = (AppDelegate) getApplicationContext();
		// Makes this activity reachable through the application object.
		mSOAppDelegate.mMoviesList = this;
		Bundle theatreBundle = getIntent().getExtras();
		if (theatreBundle != null)
		{
			mTheatre = theatreBundle.getString("theatre");
		}

		moviesPlayingTimeTV = (TextView) findViewById(R.id.moviesPlayingTimeTV);
		movieListHeaderIB = (ImageView) findViewById(R.id.movieListHeaderIB);

		if (mTheatre.equals(EMPIRE)) {

			movieListHeaderIB.setImageResource(R.drawable.movies_title_empire);

		} else {

			movieListHeaderIB.setImageResource(R.drawable.movie_title_landmark);

		}
		tabMenu = (ImageButton)findViewById(R.id.tabMenu);
		tabMenu.setVisibility(View.GONE);
		tabMenu.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mSOAppDelegate.mMainActivity.pressMenu();
				
			}
		});
		movieCalendarIB = (ImageButton) findViewById(R.id.movieCalendarIB);
		movieCalendarIB.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// Toggles the date chooser; the time picker is closed first so the two overlays
				// are not open together.
				if (movieChooseDateLayout.getVisibility() != View.VISIBLE) {
					if (timeLayout.getVisibility() == View.VISIBLE) {
						timeLayout.setVisibility(View.GONE);
					}
					movieChooseDateLayout.setVisibility(View.VISIBLE);
				} else {
					movieChooseDateLayout.setVisibility(View.GONE);
				}

			}
		});
		// Looked up after the listener above is attached; the listener only reads it on click, by
		// which time it is set.
		movieChooseDateLayout = (ScrollView) findViewById(R.id.DateButtonScroll);
		mMovieListView = (ListView)findViewById(R.id.movieListView);
		mMovieListView.setDividerHeight(-11);

		mMovieListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				onListItemClick(position);
			}
		});
		
		timeLayout = (RelativeLayout)findViewById(R.id.MovieTimesLayout);
		timeList = (ListView) findViewById(R.id.MovieTimes);

		// Runs last because it labels the day buttons and sets the adapter on views looked up
		// above.
		createMovieList();

	}

	@Override
	protected void onResume() {
		
		super.onResume(); 
		
		DataManager mDataManager = mSOAppDelegate.mDataManager;
		GoogleAnalyticsConstants mGoogleAnalyticsConstants = mSOAppDelegate.mDataManager.mGoogleAnalyticsConstants;
		
		// Reports this screen to the analytics helper each time the activity comes to the front.
		mDataManager.recordScreen("Movie List");
		
	}
	
	/**
	 * Linear scan of the theatre's movies for an exact name match; returns the last matching
	 * index, or 0 when nothing matches, so callers then use the theatre's first movie. The local
	 * location shadows the field, so the index set by inDays is not touched.
	 */
	int theatreLocation(String movieName) {

		int location = 0;

		for (int i = 0; i < theatre.movies.size(); i++) {

			String temp = theatre.movies.get(i).movieName;

			if (movieName.equals(temp)) {

				location = i;
			}
		}


		return location;
	}

	/**
	 * Opens MovieDetail for the row at position in the current movie vector, passing the movie's
	 * fields as extras together with the shown day's showtimes, both joined into one string and as
	 * an array.
	 */
	public void onListItemClick(int position) {
		Intent movieDetailsIntent = new Intent(MoviesList.this, MovieDetail.class);
		MovieClass moviesClass  = movie.get(position);
		
		
		int theatreLocation = theatreLocation(moviesClass.title);

		// The theatre entry supplies the movie id; it is found by matching the movie title against
		// movieName.
		MovieTheatre movieTheatre = theatre.movies.get(theatreLocation);


		Vector<Object> timesTemp = moviesClass.showTimesDays;

		String stringTimes = "";

		// inDays must run just before location is read, since it sets location to the index of the
		// shown day in this movie's days.
		boolean temp = inDays(dayString.elementAt(dayIncrease), moviesClass);
		
		Vector<String> times = null;

		if(temp){

			times = (Vector<String>) timesTemp.elementAt(location);

			// Joins with " | ": two times a and b give "a | b".
			for(int i=0; i<times.size(); i++){
				if(i!=0){
					stringTimes+= " | " + times.elementAt(i);
				} else {
					stringTimes+= times.elementAt(i);
				}
			}

		} else {
			stringTimes = "There are no showtimes for this day";
		}

		movieDetailsIntent.putExtra("showTime", stringTimes);
		String chosenDate = dayString.get(dayIncrease);

		String imageUrl = null; 

		// The first low-res photo, if any, becomes the icon extra; otherwise null is passed.
		if(moviesClass.photosLow != null && moviesClass.photosLow.size() > 0){
			imageUrl = moviesClass.photosLow.elementAt(0);
		}
		
		movieDetailsIntent.putExtra("title", moviesClass.title);
		movieDetailsIntent.putExtra("theatre_id", theatre.houseId);
		movieDetailsIntent.putExtra("movie_id", movieTheatre.movieId);
		movieDetailsIntent.putExtra("synopsis", moviesClass.synopsis);

		movieDetailsIntent.putExtra("rating", moviesClass.rating);
		movieDetailsIntent.putExtra("run_time", moviesClass.runtime);
		movieDetailsIntent.putExtra("distributor", moviesClass.distributor);
		movieDetailsIntent.putExtra("stars", moviesClass.stars);
		movieDetailsIntent.putExtra("chosen_date", chosenDate);

		movieDetailsIntent.putExtra("icon", imageUrl);

		// Directors, actors and genres are copied from vectors into String arrays for the extras.
		String [] tempArray = new String[moviesClass.directors.size()];

		for (int i=0;i<moviesClass.directors.size();i++){

			tempArray[i]=moviesClass.directors.elementAt(i);
		}

		movieDetailsIntent.putExtra("directors", tempArray);

		tempArray = new String[moviesClass.actors.size()];

		for (int i=0;i<moviesClass.actors.size();i++){

			tempArray[i]=moviesClass.actors.elementAt(i);
		}

		movieDetailsIntent.putExtra("actors", tempArray);

		tempArray = new String[moviesClass.genres.size()];

		for (int i=0;i<moviesClass.genres.size();i++){

			tempArray[i]=moviesClass.genres.elementAt(i);
		}

		movieDetailsIntent.putExtra("genres", tempArray);

		// The times extra is only added when the movie plays on the shown day.
		if(times != null){

			tempArray = new String[times.size()];

			for (int i=0;i<times.size();i++){

				tempArray[i]=times.elementAt(i);
			}

			movieDetailsIntent.putExtra("times", tempArray);
		}

		startActivity(movieDetailsIntent);
	}

	public void closeDays(View view) {
		movieChooseDateLayout.setVisibility(View.GONE);
	}

	public void closeTimes(View view) {

		timeLayout.setVisibility(View.GONE);
	}

	/**
	 * Date-chooser handler: closes the chooser and sets the header text; only when that day has
	 * movies does it set dayIncrease and movie and rebuild the list, otherwise a centered toast
	 * reports no listings and the current list stays, though the header text has already changed.
	 * pressDay2 to pressDay6 follow the same steps for indexes 1 to 5.
	 */
	public void pressDay1(View view) {

		movieChooseDateLayout.setVisibility(View.GONE);
		moviesPlayingTimeTV.setText("PLAYING TODAY");

		if(movieDay1.size() > 0){
			dayIncrease = 0;
			movie = movieDay1;
			createMovieListView();

		} else {

			Toast toast = Toast.makeText(MoviesList.this, "There are no listings for that day", Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
			toast.show();
		}



	}

	public void pressDay2(View view) {

		movieChooseDateLayout.setVisibility(View.GONE);
		moviesPlayingTimeTV.setText("PLAYING TOMORROW");

		if(movieDay2.size() > 0){
			dayIncrease = 1;
			movie = movieDay2;
			createMovieListView();

		} else {

			Toast toast = Toast.makeText(MoviesList.this, "There are no listings for that day", Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
			toast.show();
		}

	}

	public void pressDay3(View view) {


		movieChooseDateLayout.setVisibility(View.GONE);
		// Days 3 to 6 take the header text from the tapped button, which labelButtons set to
		// weekday, month and day; the cast holds because Button extends TextView.
		moviesPlayingTimeTV.setText(((TextView) view).getText());

		if(movieDay3.size() > 0){
			dayIncrease = 2;
			movie = movieDay3;
			createMovieListView();

		}  else {

			Toast toast = Toast.makeText(MoviesList.this, "There are no listings for that day", Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
			toast.show();
		}

	}

	public void pressDay4(View view) {

		movieChooseDateLayout.setVisibility(View.GONE);
		moviesPlayingTimeTV.setText(((TextView) view).getText());

		if(movieDay4.size() > 0){
			dayIncrease = 3;
			movie = movieDay4;
			createMovieListView();

		}  else {

			Toast toast = Toast.makeText(MoviesList.this, "There are no listings for that day", Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
			toast.show();
		}
	}

	public void pressDay5(View view) {


		movieChooseDateLayout.setVisibility(View.GONE);
		moviesPlayingTimeTV.setText(((TextView) view).getText());

		if(movieDay5.size() > 0){
			dayIncrease = 4;
			movie = movieDay5;
			createMovieListView();

		}  else {

			Toast toast = Toast.makeText(MoviesList.this, "There are no listings for that day", Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
			toast.show();
		}
	}

	public void pressDay6(View view) {


		movieChooseDateLayout.setVisibility(View.GONE);
		moviesPlayingTimeTV.setText(((TextView) view).getText());

		if(movieDay6.size() > 0){
			dayIncrease = 5;
			movie = movieDay6;
			createMovieListView();

		}  else {

			Toast toast = Toast.makeText(MoviesList.this, "There are no listings for that day", Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
			toast.show();
		}
	}

	public void pressDay7(View view) {
		dayIncrease =6;
		movieChooseDateLayout.setVisibility(View.GONE);
		createMovieListView();

	}





	/**
	 * Uses only the first parser in the application's vector; when the vector is null nothing is
	 * built and the list stays empty. movie is taken from the parser here, but labelButtons then
	 * replaces it with today's vector through setUpAllDays.
	 */
	public void createMovieList(){
		movieParserVector =  mSOAppDelegate.mMgrV;
		if(movieParserVector != null){
			MovieParser parser = movieParserVector.firstElement();
			movies = parser.getParsedData();
			theatre = parser.theatre;
			movie = parser.movie;
			labelButtons();
			createMovieListView();
		}
	}

	public void createMovieListView(){
		
		// With no parsed movies the list and the header text are hidden and an alert message is
		// shown at the bottom instead.
		if (movies == null || movies.movie.size() == 0){ 
			mMovieListView.setVisibility(View.GONE);
			moviesPlayingTimeTV.setVisibility(View.GONE);
			AppMsg.Style favStyle = new AppMsg.Style(2800, R.color.alert);
			AppMsg.makeText(MoviesList.this, "Unable to download Movie Listings at the moment", favStyle).setLayoutGravity(Gravity.BOTTOM).show();
			return;
		}

		// A new adapter stack is built on each call over the current movie vector: the base
		// adapter is wrapped by ContextualUndoAdapter, which supplies the swiped row with two
		// buttons from flinged_row_movies, and that by AlphaInAnimationAdapter for the fade-in;
		// both wrappers are given the same list view.
		mMovieListAdapter = new MovieListAdapter();
		
		ContextualUndoAdapter contextualUndoAdapter = new ContextualUndoAdapter(mMovieListAdapter, R.layout.flinged_row_movies, R.id.show_store_map, R.id.favourite_store, Util.dpInPx(this, Constants.FLINGED_ROW_HEIGHT_MOVIE));
		contextualUndoAdapter.setAbsListView(mMovieListView);
		
		// The left button opens the showtime picker, the right button the detail screen.
		contextualUndoAdapter.setLeftButtonCallback(new MyLeftButtonClickCallback());
		contextualUndoAdapter.setRightButtonCallback(new MyRightButtonClickback());
		
		AlphaInAnimationAdapter mAlphaInAnimationAdapter = new AlphaInAnimationAdapter(contextualUndoAdapter);
		mAlphaInAnimationAdapter.setAbsListView(mMovieListView);
				
		mMovieListView.setAdapter(mAlphaInAnimationAdapter);
	}

	/**
	 * Toggles the showtime picker for a swiped row: opening it closes the date chooser, fills
	 * times from the shown day and binds the time list; a press while it is open only hides it.
	 */
	private class MyLeftButtonClickCallback implements ContextualUndoAdapter.LeftButtonCallback {

		@Override
		public void leftButtonClicked(final int position) {
			if(timeLayout.getVisibility() != View.VISIBLE){
				if(movieChooseDateLayout.getVisibility() == View.VISIBLE){
					movieChooseDateLayout.setVisibility(View.GONE);
				}

				timeLayout.setVisibility(View.VISIBLE);
				timeLayout.bringToFront();
				MovieClass moviesClass  = movie.get(position);


				int theatreLocation = theatreLocation(moviesClass.title);

				MovieTheatre movieTheatre = theatre.movies.get(theatreLocation);

				// Captured as final locals because the item click listener below reads them later.
				final String theatreId = theatre.houseId;
				final String movieId = movieTheatre.movieId;
				String newchosenDate;
				int first = 0;
				int second = 0;

				chosenDate = dayString.get(dayIncrease);

				// Reformats month/day/year to the MMDDYYYY purchase format by padding month and
				// day to two digits; for month 3 and day 7 the first two parts become 03 and 07,
				// and the year text is appended as is.
				first = chosenDate.indexOf('/');

				String amonth = chosenDate.substring(0, first);

				String month;
				if(amonth.length() < 2){
					month = new String("0"+amonth);
				} else {
					month = new String(amonth);
				}

				newchosenDate = chosenDate.substring(first +1);

				second = newchosenDate.indexOf('/');

				String aday = newchosenDate.substring(0, second);

				String day;
				if(aday.length() < 2){
					day = new String("0"+aday);
				} else {
					day = new String(aday);
				}

				String year = newchosenDate.substring(second+1);

				// purchase date format: MMDDYYYY
				chosenDate = month + day + year;



				Vector<String> timesVector = null;


				Vector<Object> timesTemp = moviesClass.showTimesDays;

				boolean temp = inDays(dayString.elementAt(dayIncrease), moviesClass);

				// times is only replaced when the movie plays on the shown day.
				if(temp){

					timesVector = (Vector<String>) timesTemp.elementAt(location);

				}


				if(timesVector != null){

					MoviesList.this.times = new String[timesVector.size()];

					for (int i=0;i<timesVector.size();i++){

						MoviesList.this.times[i]=timesVector.elementAt(i);
					}
				}

				// TimeListAdapter takes the times field as it stands at this point.
				timeList.setAdapter(new TimeListAdapter()); 
				timeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int pos, long id) {

						// Builds the ticket purchase address from house id, movie id, the MMDDYYYY
						// date in chosenDate and the tapped time as query parameters, then hides
						// the picker and hands the address to callBrowser.
						String url= "https://wap.movietickets.com/mobile/purchase.asp?&afid=mfrng&house_id="+theatreId+"&movie_id="+movieId+"&perfd="+chosenDate+"&perft="+MoviesList.this.times[pos];
						timeLayout.setVisibility(View.GONE);
						callBrowser(url);

					}
				});



			} else {
				timeLayout.setVisibility(View.GONE);
			}
		}

	}
	
	/**
	 * The right button behaves the same as tapping the row.
	 */
	private class MyRightButtonClickback implements ContextualUndoAdapter.RightButtonCallback {

		@Override
		public void rightButtonClicked(final int position) {
			onListItemClick(position);
		}
		
	}
	
	/**
	 * Backs the time picker with one Button cell per entry of the times array.
	 */
	class TimeListAdapter extends ArrayAdapter<Object> {
		LayoutInflater mInflater;
		ViewHolder holder;

		public TimeListAdapter() {
			// ArrayAdapter takes its entries from the times array passed here; getView binds text
			// from the field of the same name.
			super(MoviesList.this, R.layout.movie_time_cell, times);

		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// The inflater is fetched on the first row and reused.
			if (mInflater == null) {
				mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			}

			// A ViewHolder keeps references to children views to avoid
			// unneccessary calls
			// to findViewById() on each row.

			// When convertView is not null, we can reuse it directly, there is
			// no need
			// to re-inflate it. We only inflate a new View when the
			// convertView supplied
			// by ListView is null.

			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.movie_time_cell,
						null);

				// Creates a ViewHolder and stores a reference to the child
				// view we want to bind data to.
				holder = new ViewHolder();
				Button times = (Button) convertView
						.findViewById(R.id.TimeButton);
				holder.timesText = times;
				convertView.setTag(holder);

			} else {

				// Get the ViewHolder back to get fast access to the TextView.
				holder = (ViewHolder) convertView.getTag();
			}

			// Bind the data efficiently with the holder.
			String time = times[position];

			// Here times is the activity field; the Button named times above is scoped to the if
			// block.
			holder.timesText.setText(time);

			return convertView;
		}

		private class ViewHolder {
			public TextView timesText;
		}
	}

	/**
	 * Opens the address with an ACTION_VIEW intent only when isInternetOn reports a connection;
	 * otherwise a centered toast asks the user to connect.
	 */
	private void callBrowser(String purchaseString) {
		Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(purchaseString));

		if(mSOAppDelegate.isInternetOn() == true){

			startActivity(myIntent);

		} else {

			Toast toast = Toast.makeText(MoviesList.this, "You must be connected to the internet to use this feature", Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
			toast.show();
		}

	}

	/**
	 * Fills days with six {day, month} pairs from today and labels buttons 3 to 6 with weekday,
	 * month name and day; buttons 1 and 2 are not relabelled. Each day increments the previous one
	 * and normalises it with getNewDay: in 30-day month 4 with today 30, day 2 is getNewDay(4, 31)
	 * = {1, 5}, day 3 is getNewDay(4, 32) = {2, 5}, and day and month then continue from 2 and 5.
	 */
	private void labelButtons(){
		int day, month;
		Calendar c = new GregorianCalendar();
		month = c.get(Calendar.MONTH)+1;
		day = c.get(Calendar.DAY_OF_MONTH);
		int [] day1 = {day,  month};
		days.add(day1);
		day++;
		int [] day2 = getNewDay(month, day);
		days.add(day2);
		day++;
		// Calendar.DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday); adding 2 with wraparound
		// gives the third entry's weekday, so Friday 6 becomes 8 - 7 = 1, Sunday.
		int dayOfWeek = c.get(Calendar.DAY_OF_WEEK);
		if((dayOfWeek + 2) > 7){
			dayOfWeek = dayOfWeek + 2 - 7;
		} else {
			dayOfWeek = dayOfWeek + 2;
		}

		Button day3 = (Button)findViewById(R.id.Day3Button);
		int[] calendar = getNewDay(month, day);
		days.add(calendar);
		day = calendar[0];
		month = calendar[1];
		// getMonth is 0-based while the pairs hold 1-based months.
		int monthGet = month - 1;
		String Day3 = getDayOfWeek(dayOfWeek) + ", " + getMonth(monthGet) + " " +  day;
		day3.setText(Day3);

		// Later weekdays advance by one, wrapping Saturday 7 back to Sunday 1.
		if((dayOfWeek + 1) > 7){
			dayOfWeek = 1;
		} else {
			dayOfWeek = dayOfWeek + 1;
		}

		Button day4 = (Button)findViewById(R.id.Day4Button);
		day++;
		calendar = getNewDay(month, day);
		days.add(calendar);
		day = calendar[0];
		month = calendar[1];
		monthGet = month - 1;
		String Day4 = getDayOfWeek(dayOfWeek) + ", " + getMonth(monthGet) + " " +  day;
		day4.setText(Day4);

		if((dayOfWeek + 1) > 7){
			dayOfWeek = 1;
		} else {
			dayOfWeek = dayOfWeek + 1;
		}

		Button day5 = (Button) findViewById(R.id.Day5Button);
		day++;
		calendar = getNewDay(month, day);
		days.add(calendar);
		day = calendar[0];
		month = calendar[1];
		monthGet = month - 1;
		String Day5 = getDayOfWeek(dayOfWeek) + ", " + getMonth(monthGet) + " " +  day;
		day5.setText(Day5);

		if((dayOfWeek + 1) > 7){
			dayOfWeek = 1;
		} else {
			dayOfWeek = dayOfWeek + 1;
		}

		Button day6 = (Button) findViewById(R.id.Day6Button);
		day++;
		calendar = getNewDay(month, day);
		days.add(calendar);
		day = calendar[0];
		monthGet = calendar[1]-1;
		String Day6 = getDayOfWeek(dayOfWeek) + ", " + getMonth(monthGet) + " " + day;
		day6.setText(Day6);

		// Builds the date strings and, through them, the per-day movie vectors; movies must
		// already be set.
		setUpDayString();
	}

	/**
	 * Returns true when any entry of the movie's days equals day exactly, and sets the field
	 * location to the last matching index; location keeps its old value when nothing matches, so
	 * callers read it only after a true result.
	 */
	Boolean inDays(String day, MovieClass movieClass){
		Boolean isTrue = false;


		for (int i=0;i<movieClass.days.size();i++){

			if (movieClass.days.elementAt(i).equals(day)) {
				location = i;
				isTrue = true;
			}
		}
		return isTrue;
	} 

	/**
	 * Turns the six pairs into "month/day/year" strings. Entries that roll into January get the
	 * next year.
	 */
	void setUpDayString(){
		// No zero padding is applied, so month 3 and day 7 give "3/7/" followed by the year; the
		// rollover test compares each entry's month with today's, so a December list whose later
		// entries fall in month 1 gets year + 1.
		String temp = "";
		Calendar c = new GregorianCalendar();
		int year = c.get(Calendar.YEAR);
		temp = days.elementAt(0)[1] + "/" + days.elementAt(0)[0] + "/" + year;
		dayString.add(temp);
		temp = days.elementAt(1)[1] + "/" + days.elementAt(1)[0] + "/" + (days.elementAt(1)[1] < days.elementAt(0)[1] ? year + 1 : year);
		dayString.add(temp);
		temp = days.elementAt(2)[1] + "/" + days.elementAt(2)[0] + "/" + (days.elementAt(2)[1] < days.elementAt(0)[1] ? year + 1 : year);
		dayString.add(temp);		
		temp = days.elementAt(3)[1] + "/" + days.elementAt(3)[0] + "/" + (days.elementAt(3)[1] < days.elementAt(0)[1] ? year + 1 : year);
		dayString.add(temp);
		temp = days.elementAt(4)[1] + "/" + days.elementAt(4)[0] + "/" + (days.elementAt(4)[1] < days.elementAt(0)[1] ? year + 1 : year);
		dayString.add(temp);
		temp = days.elementAt(5)[1] + "/" + days.elementAt(5)[0] + "/" + (days.elementAt(5)[1] < days.elementAt(0)[1] ? year + 1 : year);
		dayString.add(temp);	
		// Runs after all six strings exist, since setUpAllDays reads indexes 0 to 5.
		setUpAllDays();

	}

	/**
	 * Fills movieDay1 to movieDay6 from dayString entries 0 to 5 and makes today's vector the one
	 * shown.
	 */
	void setUpAllDays(){


		setUpDayVectorMovie(dayString.elementAt(0), movieDay1);
		setUpDayVectorMovie(dayString.elementAt(1), movieDay2);
		setUpDayVectorMovie(dayString.elementAt(2), movieDay3);
		setUpDayVectorMovie(dayString.elementAt(3), movieDay4);
		setUpDayVectorMovie(dayString.elementAt(4), movieDay5);
		setUpDayVectorMovie(dayString.elementAt(5), movieDay6);
		movie = movieDay1;
	}

	/**
	 * Appends to movieVector each parsed movie that lists day, keeping feed order; the vector is
	 * not cleared first.
	 */
	void setUpDayVectorMovie(String day, Vector<MovieClass> movieVector){


		for(int i=0;i<movies.movie.size(); i++){
			MovieClass temp = movies.movie.elementAt(i);

			Boolean In = inDays(day, temp);
			if(In){
				movieVector.add(temp);
			}
		}

	}


	/**
	 * Base row adapter for the movie list; ArrayAdapter is given the movie vector current at
	 * construction, and getView reads rows from the same field.
	 */
	public class MovieListAdapter extends ArrayAdapter<MovieClass> {
		

		private ViewHolder viewHolder = null;

		public MovieListAdapter() {

			super(MoviesList.this, R.layout.movies_list_cell, movie);

		}

		class ViewHolder {

			/** These are the ViewHolder fields which represent the values from the listed item. */
			ImageView movieImageIV;
			TextView movieTitleTV;
			TextView movieRatingTV;
			TextView movieGenreTV;
			TextView movieTimeTV;
			
		};
		/**
		 * Binds one row: poster, title, genres, rating with runtime, the shown day's showtimes and
		 * the star rating.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			LayoutInflater inflater = getLayoutInflater();

			View v = convertView;
			if (v == null) {

				viewHolder = new ViewHolder();
				v = inflater.inflate(R.layout.movies_list_cell, parent, false);
				viewHolder.movieImageIV = (ImageView) v.findViewById(R.id.movieImageIV);
				viewHolder.movieTitleTV = (TextView) v.findViewById(R.id.movieTitleTV);
				viewHolder.movieRatingTV = (TextView) v.findViewById(R.id.movieRatingTV);
				viewHolder.movieGenreTV = (TextView) v.findViewById(R.id.movieGenreTV);
				viewHolder.movieTimeTV = (TextView) v.findViewById(R.id.movieTimeTV);
				v.setTag(viewHolder);		
			} else {
				viewHolder = (ViewHolder) v.getTag();
			}
			
			MovieClass moviesClass  = movie.get(position);
			String imageUrl = null;

			if(moviesClass.photosLow != null && moviesClass.photosLow.size() > 0){
				imageUrl = moviesClass.photosLow.elementAt(0);
			}
			
			// The first low-res photo is fetched by the application's image downloader at 80 by
			// 120 dp; with no photo the default image is set, so a recycled row does not keep
			// another movie's poster.
			if (imageUrl != null)
				mSOAppDelegate.imageDownloader.download(imageUrl, viewHolder.movieImageIV, Util.dpInPx(MoviesList.this, 80), Util.dpInPx(MoviesList.this, 120));
			else
				viewHolder.movieImageIV.setImageResource(R.drawable.movies_pic_default);

			String movieTitle;

			movieTitle = moviesClass.title;

			// A null title or the literal text "null" is shown as N/A.
			if(movieTitle == null || movieTitle.contentEquals("null")){
				movieTitle = "N/A";
			}
			viewHolder.movieTitleTV.setText(movieTitle);

			String genre = "";

			String [] tempArray = new String[moviesClass.genres.size()];

			for (int i=0;i<moviesClass.genres.size();i++){

				tempArray[i]=moviesClass.genres.elementAt(i);
			}

			// Genres are joined with ", " and no separator after the last; an empty genres vector
			// gives an empty line.
			for (int i=0;i<tempArray.length;i++){

				genre+=tempArray[i];

				if(i+1 < tempArray.length){

					genre+=", ";
				}
			}

			viewHolder.movieGenreTV.setText(genre);

			String rating = moviesClass.rating;
			String runTime = moviesClass.runtime;

			if(rating == null || rating.contentEquals("null")){
				rating = "N/A";
			}
			if(runTime == null || runTime.contentEquals("null")){
				runTime = "N/A";
			}

			// Gives for example "PG | 95 minutes", or "N/A | N/A minutes" when both values are
			// missing.
			rating = rating + " | " + runTime + " minutes";

			if(rating == null || rating.contentEquals("null")){
				rating = "N/A";
			}

			viewHolder.movieRatingTV.setText(rating);

			String stringTimes = "";

			Vector<Object> timesTemp = moviesClass.showTimesDays;

			// Same inDays-then-location order as the click handlers; a movie without the shown day
			// gets the no-showtimes text.
			boolean temp = inDays(dayString.elementAt(dayIncrease), moviesClass);

			if(temp){

				Vector<String> times = (Vector<String>) timesTemp.elementAt(location);

				for(int i=0; i<times.size(); i++){
					if(i!=0){
						stringTimes+= " | " + times.elementAt(i);
					} else {
						stringTimes+= times.elementAt(i);
					}
				}

			} else {
				stringTimes = "There are no showtimes for this day";
			}

			viewHolder.movieTimeTV.setText(stringTimes);

			String stars = moviesClass.stars;
			setStars(v, stars);

			return v;
		}
	}

	/**
	 * Maps Calendar.DAY_OF_WEEK values 1 to 7, Sunday first, to names; any other value returns
	 * null.
	 */
	private String getDayOfWeek(int day)
	{
		String dayOfWeek = null;

		if(day == 1){
			dayOfWeek = "Sunday";
		}
		if(day == 2){
			dayOfWeek = "Monday";
		}
		if(day == 3){
			dayOfWeek = "Tuesday";
		}
		if(day == 4){
			dayOfWeek = "Wednesday";
		}
		if(day == 5){
			dayOfWeek = "Thursday";
		}
		if(day == 6){
			dayOfWeek = "Friday";
		}
		if(day == 7){
			dayOfWeek = "Saturday";
		}

		return dayOfWeek;
	}

	/**
	 * Maps 0-based month indexes 0 to 11 to names; other values return null.
	 */
	private String getMonth(int month)
	{
		String monthString = null;

		if(month == 0){
			monthString = "January";
		}
		if(month == 1){
			monthString = "February";
		}
		if(month == 2){
			monthString = "March";
		}
		if(month == 3){
			monthString = "April";
		}
		if(month == 4){
			monthString = "May";
		}
		if(month == 5){
			monthString = "June";
		}
		if(month == 6){
			monthString = "July";
		}
		if(month == 7){
			monthString = "August";
		}
		if(month == 8){
			monthString = "September";
		}
		if(month == 9){
			monthString = "October";
		}
		if(month == 10){
			monthString = "November";
		}
		if(month == 11){
			monthString = "December";
		}

		return monthString;
	}

	// month is 1-based (January = 1); rolls day overflow into the next month
	private int[] getNewDay(int month, int day){
		
		// Subtracts the month's length once when day exceeds it, so day only rolls over by a
		// single month; the blocks run in order, so a rollover out of January lands in February
		// and is checked again there. (12, 32) gives day 1 of month 13, which is wrapped to 1.
		Calendar c = new GregorianCalendar();
		

		if((month == 1 ||
				month == 3 ||
				month == 5 ||
				month == 7 ||
				month == 8 ||
				month == 10 ||
				month == 12)
				&& day >31
				){
			day = day - 31;
			month++;
		}
		if((month == 4 ||
				month == 6 ||
				month == 9 ||
				month == 11)
				&& day > 30
				){
			day = day - 30;
			month++;
		}
		if(month == 2){
			// Leap years use the current calendar year with a divisible-by-4 test, so (2, 29)
			// stays in February in such a year and gives {1, 3} otherwise.
			int year = c.get(Calendar.YEAR);
			if(year%4 == 0){
				if(day > 29){
					day = day - 29;
					month++;
				}
			} else {
				if(day > 28){
					day = day - 28;
					month++;
				}
			}

		}
		if(month > 12){
			month = 1;
		}

		// Returns {day, month}, the same order as the pairs in days.
		return new int[] {day, month};
	}


	/**
	 * Shows the star strip and hides the rating text, then sets five star images for ratings "1"
	 * to "5" in half steps; "3.5" gives three full, one half and one empty star. Other non-null
	 * strings leave the images unchanged, and null hides the strip and shows the text view
	 * instead.
	 */
	public void setStars(View row, String stars){

		ImageView stars1 = (ImageView) row.findViewById(R.id.Star1);
		ImageView stars2 = (ImageView) row.findViewById(R.id.Star2);
		ImageView stars3 = (ImageView) row.findViewById(R.id.Star3);
		ImageView stars4 = (ImageView) row.findViewById(R.id.Star4);
		ImageView stars5 = (ImageView) row.findViewById(R.id.Star5);
		 
		LinearLayout ll = (LinearLayout) row.findViewById(R.id.StarLayoutMovie);
		ll.setVisibility(View.VISIBLE);
		TextView tv = (TextView) row.findViewById(R.id.MovieRatingText);
		tv.setVisibility(View.INVISIBLE);

		if(stars != null){
			if (stars.equalsIgnoreCase("1")){
				stars1.setImageResource(R.drawable.star);
				stars2.setImageResource(R.drawable.star_off);
				stars3.setImageResource(R.drawable.star_off);
				stars4.setImageResource(R.drawable.star_off);
				stars5.setImageResource(R.drawable.star_off);
			} else if (stars.equalsIgnoreCase("1.5")){
				stars1.setImageResource(R.drawable.star);
				stars2.setImageResource(R.drawable.star_half);
				stars3.setImageResource(R.drawable.star_off);
				stars4.setImageResource(R.drawable.star_off);
				stars5.setImageResource(R.drawable.star_off);
			}else if (stars.equalsIgnoreCase("2")){
				stars1.setImageResource(R.drawable.star);
				stars2.setImageResource(R.drawable.star);
				stars3.setImageResource(R.drawable.star_off);
				stars4.setImageResource(R.drawable.star_off);
				stars5.setImageResource(R.drawable.star_off);
			} else if (stars.equalsIgnoreCase("2.5")){
				stars1.setImageResource(R.drawable.star);
				stars2.setImageResource(R.drawable.star);
				stars3.setImageResource(R.drawable.star_half);
				stars4.setImageResource(R.drawable.star_off);
				stars5.setImageResource(R.drawable.star_off);
			} else if (stars.equalsIgnoreCase("3")){
				stars1.setImageResource(R.drawable.star);
				stars2.setImageResource(R.drawable.star);
				stars3.setImageResource(R.drawable.star);
				stars4.setImageResource(R.drawable.star_off);
				stars5.setImageResource(R.drawable.star_off);
			} else if (stars.equalsIgnoreCase("3.5")){
				stars1.setImageResource(R.drawable.star);
				stars2.setImageResource(R.drawable.star);
				stars3.setImageResource(R.drawable.star);
				stars4.setImageResource(R.drawable.star_half);
				stars5.setImageResource(R.drawable.star_off);
			} else if (stars.equalsIgnoreCase("4")){
				stars1.setImageResource(R.drawable.star);
				stars2.setImageResource(R.drawable.star);
				stars3.setImageResource(R.drawable.star);
				stars4.setImageResource(R.drawable.star);
				stars5.setImageResource(R.drawable.star_off);
			} else if (stars.equalsIgnoreCase("4.5")){
				stars1.setImageResource(R.drawable.star);
				stars2.setImageResource(R.drawable.star);
				stars3.setImageResource(R.drawable.star);
				stars4.setImageResource(R.drawable.star);
				stars5.setImageResource(R.drawable.star_half);
			} else if (stars.equalsIgnoreCase("5")){
				stars1.setImageResource(R.drawable.star);
				stars2.setImageResource(R.drawable.star);
				stars3.setImageResource(R.drawable.star);
				stars4.setImageResource(R.drawable.star);
				stars5.setImageResource(R.drawable.star);
			} 
		} else {
			
			ll.setVisibility(View.INVISIBLE);
			tv.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
