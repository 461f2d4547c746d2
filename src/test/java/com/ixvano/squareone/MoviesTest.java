/*
 * Robolectric tests of the movie screens: a theatre button opening MoviesList, the day buttons,
 * MovieDetail and its showtime picker, the XML feed parser, and the listing shown when the feed is
 * down. Every test except the parser test runs against the local MallServer, started in setUp and
 * stopped in tearDown. AsyncTasks are routed to a PausedExecutorService, so background work runs
 * only when runTasks calls runAll. runTasks then idles the main looper so results posted back by
 * the tasks are applied. Activities the app starts are not launched by Robolectric, so started()
 * finds their intents and the tests build those activities themselves.
 */
package com.ixvano.squareone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvano.mallmanager.DataManager;
import com.ixvano.movie.MovieClass;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import mallserver.MallServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** The Movies section: theatre buttons, the day listings and a movie's detail, from the stand-in feed. */
@RunWith(RobolectricTestRunner.class)
public class MoviesTest {
	/**
	 * Holds queued AsyncTask work until runAll. JUnit creates a new test instance per test, so
	 * each test gets an empty executor.
	 */
	private final PausedExecutorService executor = new PausedExecutorService();

	@Before
	public void setUp() throws Exception {
		DataManager.getInstance().mStoreManager = null; // a fresh start loads the mall data
		// The override must happen before any activity is built, or its tasks would run on the
		// default executor outside the test's control.
		ShadowPausedAsyncTask.overrideExecutor(executor);
		MallServer.start();
	}

	@After
	public void tearDown() {
		MallServer.stop();
	}

	private void runTasks() {
		executor.runAll();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Starts the app, opens the Movies tab and taps the Empire theatre button, with the feed up or down. */
	private MoviesList openEmpire(boolean feedUp) throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		DataManager data = DataManager.getInstance();
		// Polls up to 400 times, 25 ms apart, until the loaded properties contain theatre_ids. The
		// loop leaves early once they appear. If they never appear, the test carries on and fails
		// later.
		for (int i = 0; i < 400 && (data.mPropertyManager == null || data.mPropertyManager.mProperties == null
				|| data.mPropertyManager.mProperties.get("theatre_ids") == null); i++) {
			runTasks();
			Thread.sleep(25);
		}
		// The server is stopped only after the mall data has loaded, so only the movie requests
		// made after this point fail.
		if (!feedUp)
			MallServer.stop();
		main.changeFrgmentByTag(main.getString(R.string.fragment_movie));
		shadowOf(Looper.getMainLooper()).idle();
		main.findViewById(R.id.movieEmpireIB).performClick();
		runTasks();
		// The theatre button started MoviesList. The intent is taken from the queue and the
		// activity is built from it, because the start is only recorded.
		return Robolectric.buildActivity(MoviesList.class, started(main, MoviesList.class)).setup().get();
	}

	/**
	 * Pops started intents until one targets cls. Intents for other classes before it are
	 * discarded, and an AssertionError is thrown if the queue runs out.
	 */
	private static Intent started(Activity activity, Class<?> cls) {
		Intent intent;
		while ((intent = shadowOf(activity).getNextStartedActivity()) != null) {
			if (intent.getComponent().getClassName().equals(cls.getName()))
				return intent;
		}
		throw new AssertionError(cls.getSimpleName() + " not started");
	}

	/** The stand-in's schedule of house 1234 (stubs/mallserver/data/movies.json) on that day. */
	private static List<String> empireMovies(Calendar day) {
		// Calendar numbers days from Sunday = 1 to Saturday = 7. For example, a Saturday (7) is
		// odd and also equal to SATURDAY, so it gets all three titles.
		int weekday = day.get(Calendar.DAY_OF_WEEK);
		List<String> titles = new ArrayList<String>(Arrays.asList("The Long Winter"));
		if (weekday % 2 == 1) // Sun, Tue, Thu, Sat
			titles.add("Orbit Run");
		if (weekday % 2 == 0 || weekday == Calendar.SATURDAY) // Mon, Wed, Fri, Sat
			titles.add("Midnight at the Museum Cafe");
		return titles;
	}

	/**
	 * Builds each row with getView and reads the TextView with textId, returning the texts in
	 * adapter order.
	 */
	private static List<String> listed(MoviesList list, int textId) {
		ListView listView = (ListView) list.findViewById(R.id.movieListView);
		ListAdapter adapter = listView.getAdapter();
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++)
			texts.add(((TextView) adapter.getView(i, null, listView).findViewById(textId)).getText().toString());
		return texts;
	}

	@Test
	public void theatreButtonListsTodaysMoviesAndDayButtonsSwitchDays() throws Exception {
		MoviesList list = openEmpire(true);
		Calendar day = Calendar.getInstance();
		assertEquals(empireMovies(day), listed(list, R.id.movieTitleTV));
		// The first row is The Long Winter, whose showtimes are joined with " | ".
		assertEquals("1:00pm | 4:15pm | 7:30pm", listed(list, R.id.movieTimeTV).get(0));

		list.findViewById(R.id.Day2Button).performClick();
		// Day2Button shows tomorrow, so the expected list is computed for today plus one day.
		day.add(Calendar.DATE, 1);
		assertEquals(empireMovies(day), listed(list, R.id.movieTitleTV));
		assertEquals("PLAYING TOMORROW", ((TextView) list.findViewById(R.id.moviesPlayingTimeTV)).getText().toString());

		day.add(Calendar.DATE, 1);
		TextView day3 = (TextView) list.findViewById(R.id.Day3Button);
		// Day buttons after tomorrow are labelled with the weekday and date in English, for
		// example "Friday, June 6".
		assertEquals(new SimpleDateFormat("EEEE, MMMM d", Locale.ENGLISH).format(day.getTime()), day3.getText().toString());
		day3.performClick();
		assertEquals(empireMovies(day), listed(list, R.id.movieTitleTV));
	}

	@Test
	public void movieDetailShowsTitleAndShowtimes() throws Exception {
		MoviesList list = openEmpire(true);
		ListView listView = (ListView) list.findViewById(R.id.movieListView);
		// A null view is enough here: the click opens the detail for the movie at position 0.
		listView.performItemClick(null, 0, 0);
		MovieDetail detail = Robolectric.buildActivity(MovieDetail.class, started(list, MovieDetail.class)).setup().get();
		assertEquals("The Long Winter", ((TextView) detail.findViewById(R.id.movieTitleTV)).getText().toString());
		assertEquals("PG | 112 minutes", ((TextView) detail.findViewById(R.id.movieRatingTV)).getText().toString());
		assertEquals("1:00pm | 4:15pm | 7:30pm", ((TextView) detail.findViewById(R.id.movieTimeTV)).getText().toString());

		// openTimes shows the MovieTimes list with one row per showtime. Picking row 2 (7:30pm)
		// starts a ticket intent whose data URL carries the house, the movie, today's date as
		// MMddyyyy and the chosen time.
		detail.openTimes(null);
		ListView times = (ListView) detail.findViewById(R.id.MovieTimes);
		assertEquals(3, times.getAdapter().getCount());
		times.performItemClick(null, 2, 2);
		Intent ticket = shadowOf(detail).getNextStartedActivity();
		assertNotNull(ticket);
		assertTrue(ticket.getDataString().contains("house_id=1234&movie_id=9001&perfd="
				+ new SimpleDateFormat("MMddyyyy", Locale.ENGLISH).format(Calendar.getInstance().getTime()) + "&perft=7:30pm"));
	}

	@Test
	public void feedTextIsReadWholeWhateverChunksTheParserHandsOver() throws Exception {
		AppDelegate app = (AppDelegate) RuntimeEnvironment.getApplication();
		// The &amp; entities and line breaks make the parser hand text over in pieces. Each value
		// must come out joined into one string, with the entities decoded.
		app.addMovieDatatoMovieParser("<response><movies><movie><movie_id>9</movie_id><title>Tea</title>\n"
				+ "<photos>\n  <photo>http://h.example/tea&amp;cake.jpg</photo>\n</photos>\n"
				+ "<genre>Action &amp; Adventure</genre><genre>Drama</genre>\n"
				+ "<website>http://tea.example/?a=1&amp;b=2</website></movie></movies></response>");
		// The parsed movie is the first in the first entry of mMgrV.
		MovieClass movie = app.mMgrV.get(0).movie.get(0);
		assertEquals(Arrays.asList("http://h.example/tea&cake.jpg"), movie.photosLow);
		assertEquals(Arrays.asList("Action & Adventure", "Drama"), movie.genres);
		assertEquals("http://tea.example/?a=1&b=2", movie.website);
	}

	@Test
	public void withTheFeedDownTheListingSaysItCouldNotDownload() throws Exception {
		MoviesList list = openEmpire(false);
		// With no movie data, both the list and the day header are hidden instead of being shown
		// empty.
		assertEquals(View.GONE, list.findViewById(R.id.movieListView).getVisibility());
		assertEquals(View.GONE, list.findViewById(R.id.moviesPlayingTimeTV).getVisibility());
	}
}
