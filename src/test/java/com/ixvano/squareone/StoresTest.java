/*
 * Tests the store directories, the category filter, favourites and StoreDetail on mall data that
 * setUp loads from the bundled offline file, without any server. open switches MainActivity's
 * content fragment by its tab string. list and size measure and lay out a store ListView at a
 * fixed size, so that row children, scroll position and touch handling work. names reads the store
 * names through the adapter, and selectTab switches the action-bar tab. filter carries out the
 * round trip through the Categories activity: the request, the ticking, Done, and the result
 * handed back. The assertions use names, counts and IDs taken from the offline data.
 */
package com.ixvano.squareone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.internal.view.menu.MenuBuilder;
import com.actionbarsherlock.widget.SearchView;
import com.urbanairship.push.PushManager;

import de.ankri.views.Switch;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StoresTest {

	/**
	 * JUnit makes a new test instance for each method, so setUp assigns these again every time.
	 */
	private AppDelegate app;
	private MainActivity activity;

	@Before
	public void setUp() {
		app = (AppDelegate) RuntimeEnvironment.getApplication();
		// the mall data from the bundled offline file, as the app loads it without a connection
		app.mDataManager.initManagersLocally("https://www.mall.example/api/v2/mall/all.json", "SquareOneOfflineMode.txt");
		// The activity is built only after the data has loaded, so its directories and menus come
		// from that data.
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	private Fragment open(int tag) {
		// The tag is the tab's display string from resources; the idle commits the fragment change
		// before the content frame is read.
		activity.changeFrgmentByTag(activity.getString(tag));
		shadowOf(Looper.getMainLooper()).idle();
		return activity.getSupportFragmentManager().findFragmentById(R.id.realtabcontent);
	}

	private ListView list(Fragment directory) {
		// An 800 px high list shows all the rows of the shorter directories as children.
		return size((ListView) directory.getView().findViewById(R.id.storeListView), 800);
	}

	private static ListView size(ListView list, int height) {
		// The EXACTLY specs fix the list at 480 by height, so that getChildAt,
		// getFirstVisiblePosition and the touch coordinates in the tests refer to a known layout.
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, height);
		return list;
	}

	private List<String> names(Fragment directory) {
		ListView list = list(directory);
		List<String> names = new ArrayList<String>();
		// A hidden list counts as no names, so a directory that hides its list when empty gives an
		// empty result, as the last favourites check needs.
		for (int i = 0; list.getVisibility() == View.VISIBLE && i < list.getAdapter().getCount(); i++) {
			names.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.store_name)).getText().toString());
		}
		return names;
	}

	private void selectTab(int position) {
		ActionBar actionBar = activity.getSupportActionBar();
		// Tab 1 is FAVOURITES, as the test comments call it.
		actionBar.selectTab(actionBar.getTabAt(position));
		shadowOf(Looper.getMainLooper()).idle();
	}

	// The directory's filter opens Categories; the given categories are ticked there and Done
	// hands the result back to the directory. Returns the category names Categories listed.
	private List<String> filter(Fragment directory, String... categories) {
		// The test calls the fragment's menu callbacks itself, with a MenuBuilder of its own, and
		// does not go through the action bar.
		MenuBuilder menu = new MenuBuilder(activity);
		((SherlockFragment) directory).onCreateOptionsMenu(menu, activity.getSupportMenuInflater());
		((SherlockFragment) directory).onOptionsItemSelected(menu.findItem(R.id.action_filter));
		// Reads the start-for-result that the filter item recorded; the intent is reused below as
		// the request that the result answers.
		Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(Categories.class.getName(), request.getComponent().getClassName());

		Categories screen = Robolectric.buildActivity(Categories.class, request).setup().get();
		ListView list = (ListView) screen.findViewById(R.id.categoryListView);
		List<String> listed = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			String name = (String) list.getAdapter().getItem(i);
			listed.add(name);
			// Names in the list are ticked when they are in categories and unticked otherwise; a
			// requested name that the screen does not list is simply not ticked.
			list.setItemChecked(i, Arrays.asList(categories).contains(name));
		}
		screen.findViewById(R.id.categoryDoneButton).performClick();
		// Done has to finish with RESULT_OK; otherwise the result handed back below would not be
		// the one the directory expects.
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
		shadowOf(activity).receiveResult(request, Activity.RESULT_OK, shadowOf(screen).getResultIntent());
		// Lets the directory apply the returned categories before the caller reads its names.
		shadowOf(Looper.getMainLooper()).idle();
		return listed;
	}

	@Test
	public void directoriesListTheirStoresAndTheFilterAndSearchNarrowThem() {
		Fragment stores = open(R.string.fragment_store);
		// The rows are sorted by name; row 0 (Apple) shows its level as the category line and has
		// a promo.
		assertEquals(Arrays.asList("Apple", "H&M", "Hudson's Bay", "Indigo", "Walmart", "Zara"), names(stores));
		View row = list(stores).getAdapter().getView(0, null, list(stores));
		assertEquals("Level 1", ((TextView) row.findViewById(R.id.store_category)).getText().toString());
		assertEquals(View.VISIBLE, row.findViewById(R.id.promo_icon).getVisibility());

		// touching "I" on the A-Z index (27 sections down the right edge) scrolls to Indigo
		ListView list = size(list(stores), 200);
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 475, 200 * 9.5f / 27, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 475, 200 * 9.5f / 27, 0));
		// The list is laid out again so that the scroll the index made shows in
		// getFirstVisiblePosition.
		assertEquals(3, size(list, 200).getFirstVisiblePosition());

		// filtering from the FAVOURITES tab lists the chosen categories' stores
		selectTab(1);
		// Categories lists seven names for the stores; ticking two of them leaves three stores.
		assertEquals(7, filter(stores, "Electronics", "Department Stores").size());
		assertEquals(Arrays.asList("Apple", "Hudson's Bay", "Walmart"), names(stores));

		MenuBuilder menu = new MenuBuilder(activity);
		((SherlockFragment) stores).onCreateOptionsMenu(menu, activity.getSupportMenuInflater());
		((SearchView) menu.findItem(R.id.action_search).getActionView()).setQuery("WAL", false);
		assertEquals(Arrays.asList("Walmart"), names(stores));

		Fragment dine = open(R.string.fragment_dining);
		assertEquals(Arrays.asList("DAVIDsTEA", "The Cheesecake Factory", "The Keg Steakhouse", "Whole Foods Market"), names(dine));
		// The dining directory's Categories lists only the two dining categories.
		assertEquals(Arrays.asList("Restaurants", "Specialty Food"), filter(dine, "Specialty Food"));
		assertEquals(Arrays.asList("DAVIDsTEA", "Whole Foods Market"), names(dine));

		assertEquals(Arrays.asList("Sbarro", "Thai Express"), names(open(R.string.fragment_food_central)));
	}

	@Test
	public void aFavouriteSetBySwipingShowsInFavouritesAndInStoreDetail() {
		Fragment dine = open(R.string.fragment_dining);
		ListView list = list(dine);
		assertEquals("DAVIDsTEA", names(dine).get(0));

		// swipe the first row sideways: it shows the favourite and map buttons
		long t = SystemClock.uptimeMillis();
		// A drag that starts in the first row (y = 40) and moves mostly sideways, from x = 60 to x
		// = 400 over 60 ms, so the row swipes open instead of scrolling the list.
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 60, 40, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 200, 42, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_MOVE, 400, 42, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, 400, 42, 0));
		// The list is laid out again so the first child shows the swiped row with its favourite
		// button.
		list = list(dine);
		list.getChildAt(0).findViewById(R.id.favourite_store).performClick();

		selectTab(1);
		assertEquals(Arrays.asList("DAVIDsTEA"), names(dine));
		list = list(dine);
		// Opening the row starts StoreDetail for a result; the intent carries the directory's sort
		// as "DINING".
		list.performItemClick(list.getChildAt(0), 0, 0);
		Intent detail = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(StoreDetail.class.getName(), detail.getComponent().getClassName());
		assertEquals("DINING", detail.getStringExtra("sort"));

		StoreDetail storeDetail = Robolectric.buildActivity(StoreDetail.class, detail).setup().get();
		// The star's selected state shows the favourite set by the swipe.
		assertTrue(storeDetail.findViewById(R.id.store_favorite_icon).isSelected());
		// and the star there takes it off again
		storeDetail.findViewById(R.id.store_favorite_icon).performClick();
		assertFalse(storeDetail.findViewById(R.id.store_favorite_icon).isSelected());
		open(R.string.fragment_dining);
		selectTab(1);
		// The fragment is looked up again after open(), and with no favourites left the list
		// yields no names.
		assertTrue(names(activity.getSupportFragmentManager().findFragmentById(R.id.realtabcontent)).isEmpty());
	}

	@Test
	public void storeDetailShowsTheStoreAndItsSwitchSetsThePromoAlertTag() {
		// Apple's storeID in the offline data; the promo tag is built from it as store_4.
		int apple = 4;
		Intent intent = new Intent(app, StoreDetail.class).putExtra("storeID", apple).putExtra("sort", "ALL");
		StoreDetail detail = Robolectric.buildActivity(StoreDetail.class, intent).setup().get();
		assertEquals("Apple", ((TextView) detail.findViewById(R.id.store_name)).getText().toString());
		assertEquals("Level 1", ((TextView) detail.findViewById(R.id.store_category)).getText().toString());
		assertEquals("iPhone, iPad, Mac and more.", ((TextView) detail.findViewById(R.id.store_description)).getText().toString());

		Switch promoSwitch = (Switch) detail.findViewById(R.id.promoSwitch);
		assertFalse(promoSwitch.isChecked());
		promoSwitch.performClick();
		// Switching on adds the tag to the PushManager's tag set and switching off removes it, so
		// the tag exists only while the switch is on.
		assertTrue(PushManager.shared().getTags().contains("store_" + apple));
		promoSwitch.performClick();
		assertFalse(PushManager.shared().getTags().contains("store_" + apple));

		// a gallery thumbnail opens the pager on that picture
		ViewGroup gallery = (ViewGroup) detail.findViewById(R.id.horizontal_scrollView);
		((ViewGroup) gallery.getChildAt(1)).getChildAt(0).performClick();
		Intent pager = shadowOf(detail).getNextStartedActivity();
		PicturePager picturePager = Robolectric.buildActivity(PicturePager.class, pager).setup().get();
		assertEquals("2 of 3", ((TextView) picturePager.findViewById(R.id.categoryTitle)).getText().toString());

		// a store with no store front shows the default picture
		app.mDataManager.mStoreManager.mStores.get(12).put("store_front_url", "");
		intent = new Intent(app, StoreDetail.class).putExtra("storeID", 12).putExtra("sort", "ALL");
		detail = Robolectric.buildActivity(StoreDetail.class, intent).setup().get();
		ImageView storePic = (ImageView) detail.findViewById(R.id.storePicIV);
		// Checks that the picture was created from the default_store resource and not loaded from
		// a URL.
		assertEquals(R.drawable.default_store, shadowOf(storePic.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void storeDetailOpenedWithoutSortShowsARestaurantsMenu() {
		// as the map's pin opens it: the sort comes from the store's categories
		int keg = 7;
		// Without a "sort" extra, the Keg's categories make it a restaurant, so its website link
		// becomes a menu link.
		StoreDetail detail = Robolectric.buildActivity(StoreDetail.class, new Intent(app, StoreDetail.class).putExtra("storeID", keg)).setup().get();
		TextView menu = (TextView) detail.findViewById(R.id.websiteTV);
		assertEquals("Menu", menu.getText().toString());
		menu.performClick();
		// The click starts a view activity on the menu PDF URL for store 7.
		assertEquals("http://www.mall.example/system/stores/7/menu.pdf", shadowOf(detail).getNextStartedActivity().getDataString());
	}
}
