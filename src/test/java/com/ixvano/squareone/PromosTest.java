/*
 * Robolectric tests of the promotions, jobs and What's New lists, their favourites, the shared
 * PromoJobEventDetail screen, and opening a promotion from a push extra. setUp loads the bundled
 * asset through initManagers, so most tests need no network. The last test clears the loaded data
 * and starts MallServer to force a download. Lists fill asynchronously, so tests wait with
 * waitFor, which polls a condition while advancing the main looper's clock. Expected content is
 * built from the managers' maps with byStore and dates and compared with what the views render,
 * read back with shown and rowShowing. detailStarted keeps the first PromoJobEventDetail intent it
 * finds in the detail field.
 */
package com.ixvano.squareone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ExpandableListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvano.mallmanager.DataManager;
import com.ixvano.squareone.fragments.Promos;

import mallserver.MallServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class PromosTest {

	private AppDelegate app;
	private DataManager dm;

	@Before
	public void loadBundledData() {
		app = (AppDelegate) RuntimeEnvironment.getApplication();
		dm = app.mDataManager;
		// the mall data as the app loads it when it is up to date: from the bundled asset, no download
		dm.initManagers("https://www.mall.example/api/v2/mall/all.json", "SquareOneOfflineMode.txt", "u", "p", null, false);
	}

	/**
	 * Each round advances the looper by 20 ms and sleeps 10 ms of real time so background threads
	 * can progress, for up to 1000 rounds. A final 200 ms lets work posted after the condition
	 * became true settle. The assert makes a timeout fail the test.
	 */
	private static void waitFor(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			Thread.sleep(10);
		}
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		assertTrue(done.getAsBoolean());
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/**
	 * Formats both ends with "MMMM dd" in the default locale and time zone, for example "June 05 -
	 * July 12". It must match the app's own formatting exactly.
	 */
	private static String dates(HashMap<String, Object> item) {
		SimpleDateFormat f = new SimpleDateFormat("MMMM dd");
		return f.format((Long) item.get("start_date_in_long")) + " - " + f.format((Long) item.get("end_date_in_long"));
	}

	/** The app started, switched to a section through the menu's tag, its list built. */
	private View showSection(MainActivity main, int tag, int listId) throws InterruptedException {
		// The fragment is looked up by the same tag the switch used. The wait needs both the list
		// visible and its adapter set, since they can happen at different times.
		main.changeFrgmentByTag(main.getString(tag));
		final Fragment section = main.getSupportFragmentManager().findFragmentByTag(main.getString(tag));
		waitFor(() -> section.getView().findViewById(listId).getVisibility() == View.VISIBLE
				&& ((android.widget.AbsListView) section.getView().findViewById(listId)).getAdapter() != null);
		return section.getView();
	}

	/** Store name -> "item name|dates" of the items owned by that store, as the rows should show them. */
	private Map<String, List<String>> byStore(HashMap<Integer, HashMap<String, Object>> items, String ableIdKey) {
		// TreeMap orders stores by name and each store's rows are sorted, so this expected order
		// matches the list only if the app sorts the same way. Stores with equal names merge into
		// one group.
		Map<String, List<String>> groups = new TreeMap<String, List<String>>();
		for (HashMap<String, Object> item : items.values()) {
			String store = dm.mStoreManager.getString((Integer) item.get(ableIdKey), "name");
			if (!groups.containsKey(store)) groups.put(store, new ArrayList<String>());
			groups.get(store).add(item.get("name") + "|" + dates(item));
		}
		for (List<String> children : groups.values()) Collections.sort(children);
		return groups;
	}

	/** What the expandable list shows: group header text -> its rows, in list order. */
	private static Map<String, List<String>> shown(PinnedHeaderExpListView list) {
		// LinkedHashMap keeps the list's own group order, so comparing entry lists also checks the
		// order. Every group must already be expanded.
		ExpandableListAdapter a = list.getExpandableListAdapter();
		Map<String, List<String>> shown = new java.util.LinkedHashMap<String, List<String>>();
		for (int g = 0; g < a.getGroupCount(); g++) {
			assertTrue(list.isGroupExpanded(g));
			List<String> rows = new ArrayList<String>();
			for (int c = 0; c < a.getChildrenCount(g); c++) {
				View row = a.getChildView(g, c, false, null, list);
				rows.add(text(row, R.id.promo_name) + "|" + text(row, R.id.promo_date));
			}
			shown.put(text(a.getGroupView(g, true, null, list), R.id.header), rows);
		}
		return shown;
	}

	/**
	 * Only searches the rows currently laid out as children, so the wanted row must be on screen.
	 * Rows are looked up again after each change because the list may rebuild them.
	 */
	private static View rowShowing(ListView list, String name) {
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView tv = (TextView) list.getChildAt(i).findViewById(R.id.promo_name);
			if (tv != null && tv.getText().toString().equals(name)) return list.getChildAt(i);
		}
		throw new AssertionError("no row " + name);
	}

	@Test
	public void listsShowBundledItemsGroupedByStoreWithPinnedHeader() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

		View promos = showSection(main, R.string.fragment_promotion, R.id.storeListView);
		PinnedHeaderExpListView list = (PinnedHeaderExpListView) promos.findViewById(R.id.storeListView);
		Map<String, List<String>> expected = byStore(dm.mPromotionManager.mPromotions, "promotionable_id");
		// Comparing entry lists, not maps, also checks the order of groups.
		assertEquals(new ArrayList<Object>(expected.entrySet()), new ArrayList<Object>(shown(list).entrySet()));

		// the pinned header names the group at the top, and the next group's header pushes it up
		String[] groups = expected.keySet().toArray(new String[0]);
		assertEquals(groups[0], ((TextView) list.mHeaderView).getText().toString());
		// Scrolling the first child of group 1 to the top makes group 1's header the pinned one,
		// sitting at top 0.
		int header = list.mHeaderView.getHeight();
		list.setSelectionFromTop(list.getFlatListPosition(PinnedHeaderExpListView.getPackedPositionForChild(1, 0)), 0);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertEquals(groups[1], ((TextView) list.mHeaderView).getText().toString());
		assertEquals(0, list.mHeaderView.getTop());
		// Placing group 2's header half a header below the top pushes the pinned header up by half
		// its height; for example, with a header of 40 its top is 20 - 40 = -20.
		list.setSelectionFromTop(list.getFlatListPosition(PinnedHeaderExpListView.getPackedPositionForGroup(2)), header / 2);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertEquals(groups[1], ((TextView) list.mHeaderView).getText().toString());
		assertEquals(header / 2 - header, list.mHeaderView.getTop());

		View jobs = showSection(main, R.string.fragment_employment, R.id.storeListView);
		assertEquals(new ArrayList<Object>(byStore(dm.mJobManager.mJobs, "jobable_id").entrySet()),
				new ArrayList<Object>(shown((PinnedHeaderExpListView) jobs.findViewById(R.id.storeListView)).entrySet()));

		// What's New: one row per event, in the event list's order
		View news = showSection(main, R.string.fragment_whats_new, R.id.storeListView);
		ListView newsList = (ListView) news.findViewById(R.id.storeListView);
		// What's New is flat: one row per event, in mEventIDList order.
		assertEquals(dm.mEventManager.mEventIDList.size(), newsList.getAdapter().getCount());
		for (int i = 0; i < newsList.getAdapter().getCount(); i++) {
			HashMap<String, Object> event = dm.mEventManager.mEvents.get(dm.mEventManager.mEventIDList.get(i));
			View row = newsList.getAdapter().getView(i, null, newsList);
			assertEquals(event.get("name") + "|" + dates(event), text(row, R.id.promo_name) + "|" + text(row, R.id.promo_date));
		}
	}

	@Test
	public void withNoDataPromotionsAndJobsShowTheirEmptyState() throws Exception {
		// the data is loaded (setUp), so the start downloads nothing
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Nulling the id lists after the activity is built leaves both sections with nothing to
		// list. They hide the spinner pb and the list and show a non-empty message.
		dm.mPromotionManager.mPromotionIDList = null;
		dm.mJobManager.mJobIDList = null;
		for (int tag : new int[] { R.string.fragment_promotion, R.string.fragment_employment }) {
			main.changeFrgmentByTag(main.getString(tag));
			final View section = main.getSupportFragmentManager().findFragmentByTag(main.getString(tag)).getView();
			waitFor(() -> section.findViewById(R.id.pb).getVisibility() == View.GONE);
			assertEquals(View.GONE, section.findViewById(R.id.storeListView).getVisibility());
			assertFalse(text(section, R.id.messageTV).isEmpty());
		}
	}

	@Test
	public void favouriteToggledOnARowShowsInFavourites() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		int promoID = dm.mPromotionManager.mPromotionIDList.get(0);
		String promo = dm.mPromotionManager.getString(promoID, "name");
		String store = dm.mStoreManager.getString((Integer) dm.mPromotionManager.mPromotions.get(promoID).get("promotionable_id"), "name");

		View promos = showSection(main, R.string.fragment_promotion, R.id.storeListView);
		PinnedHeaderExpListView list = (PinnedHeaderExpListView) promos.findViewById(R.id.storeListView);
		// The star toggles selected on the row itself. The row is fetched again afterwards because
		// the list may redraw it.
		rowShowing(list, promo).findViewById(R.id.favorite_icon).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertTrue(rowShowing(list, promo).findViewById(R.id.favorite_icon).isSelected());

		ExpandableListAdapter all = list.getExpandableListAdapter();
		// Tab 1 shows favourites. The wait is for the adapter to be replaced, since the old one
		// still lists every promotion.
		main.getSupportActionBar().selectTab(main.getSupportActionBar().getTabAt(1));
		waitFor(() -> list.getExpandableListAdapter() != all);
		Map<String, List<String>> favourites = shown(list);
		assertEquals(Collections.singleton(store), favourites.keySet());
		assertEquals(promo + "|" + dates(dm.mPromotionManager.mPromotions.get(promoID)), favourites.get(store).get(0));
		assertEquals(1, favourites.get(store).size());

		// What's New: the swipe reveals the favourite button
		int eventID = dm.mEventManager.mEventIDList.get(1);
		View news = showSection(main, R.string.fragment_whats_new, R.id.storeListView);
		ListView newsList = (ListView) news.findViewById(R.id.storeListView);
		View row = rowShowing(newsList, dm.mEventManager.getString(eventID, "name"));
		// A horizontal drag across the middle of the row, from x 10 to 300, reveals its
		// favourite_store button. The 500 ms idle lets the posted work finish before the button is
		// clicked.
		float y = row.getTop() + row.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		newsList.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
		newsList.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 200, y, 0));
		newsList.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 300, y, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		newsList.findViewById(R.id.favourite_store).performClick();
		main.getSupportActionBar().selectTab(main.getSupportActionBar().getTabAt(1));
		// Favourites on What's New then lists only the event just marked.
		waitFor(() -> newsList.getAdapter().getCount() == 1);
		assertEquals(dm.mEventManager.getString(eventID, "name"), text(newsList.getAdapter().getView(0, null, newsList), R.id.promo_name));
	}

	@Test
	public void favouriteTakenOffInTheDetailShowsOnTheListOnReturn() throws Exception {
		org.robolectric.android.controller.ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = controller.get();
		int promoID = dm.mPromotionManager.mPromotionIDList.get(0);
		String promo = dm.mPromotionManager.getString(promoID, "name");
		PinnedHeaderExpListView list = (PinnedHeaderExpListView) showSection(main, R.string.fragment_promotion, R.id.storeListView).findViewById(R.id.storeListView);
		View row = rowShowing(list, promo);
		row.findViewById(R.id.favorite_icon).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertTrue(rowShowing(list, promo).findViewById(R.id.favorite_icon).isSelected());

		row = rowShowing(list, promo);
		// The click starts the detail. The intent is taken with detailStarted and the activity is
		// built from it by hand.
		list.performItemClick(row, list.getPositionForView(row), 0);
		assertTrue(detailStarted(main));
		PromoJobEventDetail detailScreen = Robolectric.buildActivity(PromoJobEventDetail.class, detail).setup().get();
		View star = detailScreen.findViewById(R.id.favorite_icon);
		assertTrue(star.isSelected());
		star.performClick();
		assertFalse(star.isSelected());
		detailScreen.finish();
		// Pausing and resuming MainActivity makes the list pick up the favourite state changed in
		// the detail.
		controller.pause().resume();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertFalse(rowShowing(list, promo).findViewById(R.id.favorite_icon).isSelected());

		ExpandableListAdapter all = list.getExpandableListAdapter();
		main.getSupportActionBar().selectTab(main.getSupportActionBar().getTabAt(1));
		waitFor(() -> list.getExpandableListAdapter() != all);
		assertTrue(shown(list).isEmpty());
	}

	@Test
	public void detailShowsDatesAndStore() {
		int promoID = dm.mPromotionManager.mPromotionIDList.get(0);
		HashMap<String, Object> promo = dm.mPromotionManager.mPromotions.get(promoID);
		// The detail chooses its item by the extra's name: promoID, jobID or eventID. Promotions
		// and jobs show their owning store as the header.
		View detail = Robolectric.buildActivity(PromoJobEventDetail.class, new Intent().putExtra("promoID", promoID))
				.setup().get().getWindow().getDecorView();
		assertEquals(dm.mStoreManager.getString((Integer) promo.get("promotionable_id"), "name"), text(detail, R.id.promo_headerTV));
		assertEquals(promo.get("name"), text(detail, R.id.promo_name));
		assertEquals(dates(promo), text(detail, R.id.promo_date));

		int jobID = dm.mJobManager.mJobIDList.get(0);
		HashMap<String, Object> job = dm.mJobManager.mJobs.get(jobID);
		detail = Robolectric.buildActivity(PromoJobEventDetail.class, new Intent().putExtra("jobID", jobID))
				.setup().get().getWindow().getDecorView();
		assertEquals(dm.mStoreManager.getString((Integer) job.get("jobable_id"), "name"), text(detail, R.id.promo_headerTV));
		assertEquals(dates(job), text(detail, R.id.promo_date));

		int eventID = dm.mEventManager.mEventIDList.get(0);
		detail = Robolectric.buildActivity(PromoJobEventDetail.class, new Intent().putExtra("eventID", eventID))
				.setup().get().getWindow().getDecorView();
		// Events have no owning store, so the header is hidden.
		assertEquals(View.GONE, detail.findViewById(R.id.promo_headerTV).getVisibility());
		assertEquals(dates(dm.mEventManager.mEvents.get(eventID)), text(detail, R.id.promo_date));

		// opened without extras there is nothing to show, and it closes
		assertTrue(Robolectric.buildActivity(PromoJobEventDetail.class).setup().get().isFinishing());
	}

	/**
	 * The first PromoJobEventDetail intent found. It is per test instance, so it starts null in
	 * each test.
	 */
	private Intent detail;

	/** Whether the app has started PromoJobEventDetail (first-run tutorials may come before it). */
	private boolean detailStarted(MainActivity main) {
		// Stops reading the queue once an intent is kept, so later calls return true without
		// consuming further intents.
		Intent started;
		while (detail == null && (started = shadowOf(main).getNextStartedActivity()) != null) {
			if (started.getComponent().getClassName().equals(PromoJobEventDetail.class.getName())) detail = started;
		}
		return detail != null;
	}

	/**
	 * A launch intent carrying a promotion id in the PROMO_ID_RECEIVED extra, as a push would open
	 * the app.
	 */
	private static Intent push(int promoID) {
		return new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("com.ixvano.squareone.PROMO_ID_RECEIVED", promoID);
	}

	@Test
	public void pushedPromoIdOpensThatPromotionsDetail() throws Exception {
		int promoID = dm.mPromotionManager.mPromotionIDList.get(2);
		MainActivity main = Robolectric.buildActivity(MainActivity.class, push(promoID)).setup().get();
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(main.getString(R.string.fragment_promotion), main.mCurrentTab);
		assertTrue(main.getSupportFragmentManager().findFragmentByTag(main.mCurrentTab) instanceof Promos);
		assertTrue(detailStarted(main));
		assertEquals(promoID, detail.getIntExtra("promoID", 0));
		// Once handled, the pending promotion id is reset to 0.
		assertEquals(0, main.pendingNormalPromoMessageId);

		// behind it the list came up expanded before the menu existed: the menu's first tap collapses it
		PinnedHeaderExpListView list = (PinnedHeaderExpListView) main.findViewById(R.id.storeListView);
		// The list has to come up expanded before the menu is created for the menu's toggle to be
		// checked.
		waitFor(() -> list.getExpandableListAdapter() != null && list.isGroupExpanded(0));
		// The options panel is created on a RoboMenu so that action_expand_collapse exists before
		// it is selected.
		Menu menu = new RoboMenu(main);
		main.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
		main.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.findItem(R.id.action_expand_collapse));
		assertFalse(list.isGroupExpanded(0));
	}

	@Test
	public void pushedPromoNotInTheBundledDataOpensOnceTheAppHasDownloadedTheMallData() throws Exception {
		// The test first checks that id 107 is absent from the bundled promotions, so only the
		// download can supply it.
		int onServerOnly = 107;
		assertFalse(dm.mPromotionManager.mPromotionIDList.contains(onServerOnly));
		// a cold start: no mall data loaded yet
		dm.mStoreManager = null;
		// With the managers cleared and mDataLoaded false, MainActivity starts from nothing and
		// downloads the mall data from MallServer. The push must wait until that data has arrived.
		dm.mPromotionManager = null;
		dm.mDataLoaded = false;
		MallServer.start();
		try {
			MainActivity main = Robolectric.buildActivity(MainActivity.class, push(onServerOnly)).setup().get();
			waitFor(() -> detailStarted(main));
			assertEquals(onServerOnly, detail.getIntExtra("promoID", 0));
			assertEquals(main.getString(R.string.fragment_promotion), main.mCurrentTab);
		} finally {
			MallServer.stop();
		}
	}
}
