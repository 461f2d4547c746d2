/*
 * Loads the bundled mall asset through the DataManager singleton and checks what each of its
 * managers then holds: stores, promotions, hours, landmarks, links, repos, properties, beacons and
 * engagements. It also feeds single managers hand-written JSON with parts left out, and edits
 * records of a loaded instance to check link and date rules. The handler is bound to the main
 * looper, so a test must idle that looper before it reads the captured messages.
 */
package com.ixvano.mallmanager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * The mall data loads from the bundled asset through DataManager as MainActivity calls it, and
 * holds what the screens show. A plain Application hosts it, so the data layer is tested on its
 * own.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DataManagerTest {
	private static final String MALL = "SquareOneOfflineMode.txt";
	/**
	 * Message.obtain(msg) keeps a copy because the looper recycles the original once handleMessage
	 * returns, which could clear arg1 before the asserts read it.
	 */
	private final List<Message> messages = new ArrayList<Message>();
	/**
	 * Bound to the main looper, so messages reach handleMessage only when the test idles that
	 * looper.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			messages.add(Message.obtain(msg));
		}
	};

	@Test
	public void bundledMallDataFillsEveryManager() {
		DataManager dm = DataManager.getInstance();
		dm.setContext(RuntimeEnvironment.getApplication());
		dm.initManagers("https://www.mall.example/api/v2/mall/all.json", MALL, "YOUR_API_USER", "YOUR_API_PASSWORD", handler, false);
		// Runs the message the load posted; without this the list stays empty and the size check
		// fails.
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(1, messages.size());
		// An arg1 of 0 is what a successful load reports; the download tests read any other value
		// as a failure.
		assertEquals(0, messages.get(0).arg1);
		assertTrue(dm.mDataLoaded);
		// directory, Dine ("Restaurants", "Specialty Food") and Food Central
		assertEquals(12, dm.mStoreManager.mStoreIDList.size());
		// The lookup takes an array of categories and returns one list of store IDs for all of
		// them.
		assertEquals(4, dm.mStoreManager.getStoresIDWithThisCategory(new String[] { "Restaurants", "Specialty Food" }).size());
		assertEquals(2, dm.mStoreManager.getStoresIDWithThisCategory(new String[] { "Food Central" }).size());
		// More than one ID shows that the promotions entry of store 5 is read as a whole int
		// array, not one value.
		assertTrue(dm.mStoreManager.getIntArray(5, "promotions").length > 1);
		assertEquals("/system/stores/4/gallery/1.jpg", ((String[]) dm.mStoreManager.mStores.get(4).get("gallery"))[0]);
		// promotions, events, jobs, contest
		assertEquals(5, dm.mPromotionManager.mPromotionIDListForStores.size());
		assertEquals(1, dm.mPromotionManager.mPromotionIDListForMall.size());
		assertEquals(2, dm.mEventManager.mEventIDList.size());
		assertEquals(4, dm.mJobManager.mJobIDList.size());
		// The map holds boxed values, so the expected value is boxed to compare with equals rather
		// than as an int.
		assertEquals(Integer.valueOf(4), dm.mJobManager.mJobs.get(301).get("jobable_id"));
		// Start and end dates are kept as epoch millis under the _in_long keys, so they compare as
		// numbers.
		assertTrue((Long) dm.mJobManager.mJobs.get(301).get("end_date_in_long") > (Long) dm.mJobManager.mJobs.get(301).get("start_date_in_long"));
		assertEquals(Boolean.TRUE, dm.mContestManager.mContests.get(401).get("show_in_app"));
		// Hours: the mall's week and the anchor stores HoursFragment looks up, and the holidays
		HourManager hm = dm.mHourManager;
		// Index 0 asks for the mall's own hours; getGroupedHours joins days that share a time, so
		// five weekdays at one time become one entry.
		List<HourManager.MallHour> week = hm.getGroupedHours(hm.getMallHours(0));
		assertEquals("Monday to Friday", week.get(0).day);
		assertEquals("10:00 AM - 09:00 PM", week.get(0).time);
		// Anchor stores are found by a name fragment, as HoursFragment finds them, and each must
		// yield at least one grouped row.
		for (String anchor : new String[] { "hudson", "walmart", "whole" })
			assertFalse(hm.getGroupedHours(hm.getMallHours(dm.mStoreManager.getStoresIDWithThisName(anchor))).isEmpty());
		// Store 3's second group is its Sunday, shown with the CLOSED text instead of a time
		// range.
		assertEquals("Sunday", hm.getGroupedHours(hm.getMallHours(3)).get(1).day);
		assertEquals("CLOSED", hm.getGroupedHours(hm.getMallHours(3)).get(1).time);
		assertEquals(5, hm.getHolidayHours().size());
		// map legend, social links, repos, property, beacons
		for (String type : new String[] { "Customer Service", "Washroom", "Family Washroom", "ATM", "Baby", "Elevator", "Escalator", "Bike", "Stroller", "Wifi" })
			assertFalse(type, dm.mLandMarkManager.getLandMarkIDWithThisLandMarkType(type).isEmpty());
		// Each social type the screens link to must map to a non-empty URL.
		for (String type : new String[] { "facebook", "twitter", "pinterest", "polyvore", "instagram", "eclub", "youtube", "giftcard", "leasing" })
			assertFalse(type, dm.mSocialLinkManager.getURLWithSocialType(type).isEmpty());
		assertEquals(2, dm.mRepoManager.getHomepageImagesHM("android_home").size());
		assertEquals("/system/repos/android_map/711.png", dm.mRepoManager.getValueFromFirstHashMap("android_map", "photo_url"));
		assertTrue(dm.mRepoManager.mRepos.containsKey("IOS_menu"));
		// Property values that are lists are stored as String arrays, in the asset's order.
		assertArrayEquals(new String[] { "1234_empire", "5678_famous" }, (String[]) dm.mPropertyManager.mProperties.get("theatre_ids"));
		assertEquals(3, dm.mLocationManager.mBeacons.size());
		assertEquals(Integer.valueOf(3), dm.mEngagementManager.numberOfEngagements());
	}

	@Test
	public void recordsMissingOptionalPartsStillParse() {
		CategoryManager categories = CategoryManager.getInstance();
		// A category without store_ids still gets an empty int array, so callers can read length
		// without a null check.
		categories.parseJSON("[{\"id\":7,\"name\":\"New\"}]");
		assertEquals(0, ((int[]) categories.mCategories.get(7).get("store_ids")).length);
		POIManager pois = POIManager.getInstance();
		// A point of interest without a name and locations without items are both kept, giving two
		// entries.
		pois.parseJSON("[{\"id\":1,\"name\":\"Art\"},{\"id\":2,\"locations\":[{\"id\":3,\"items\":[{\"id\":4}]},{\"id\":5}]}]");
		assertEquals(2, pois.mPOIAL.size());
		RepoManager repos = RepoManager.getInstance();
		repos.parseJSON("[{\"name\":\"android_home\"},{\"name\":\"android_map\",\"images\":[{\"id\":1}]}]");
		assertTrue(repos.mRepos.containsKey("android_map"));
		// no facebook posts, and a post whose date doesn't parse: it comes last
		SocialFeedManager feed = SocialFeedManager.getInstance();
		// The first post's date doesn't parse; the second uses the feed's date format.
		feed.parseJSON("{\"social\":{\"twitter\":[{\"text\":\"odd\",\"created_at\":\"soon\"},{\"text\":\"new\",\"created_at\":\"12/01/2026, 9:00 AM\"}]}}");
		// Sorting puts parsed dates newest first and leaves the unparsed post last, with an empty
		// formatted time.
		feed.sortArrayList();
		assertEquals("new", feed.mSocialFeeds.get(0).get("text"));
		assertEquals("", feed.mSocialFeeds.get(1).get("created_time_in_format"));
		// A body without a social object empties the list instead of keeping the previous posts.
		feed.parseJSON("{}");
		assertTrue(feed.mSocialFeeds.isEmpty());
		// getMallHours gives null on a failure
		assertTrue(HourManager.getInstance().getGroupedHours(null).isEmpty());
		// a failed notification download keeps the stored ones
		NotificationManager notices = NotificationManager.getInstance();
		// With _remote_id cleared, parseJSON in offline mode hands back the stored string
		// unchanged, so stored notifications survive a failed download.
		notices._remote_id = null;
		String stored = "{\"notifications\":[{\"id\":\"1\",\"message\":\"Tea &amp;\",\"is_read\":\"1\"}]}";
		assertEquals(stored, notices.parseJSON(stored, "offline"));
	}

	@Test
	public void linksKeepASecureSchemeAndNewestSortsFirst() {
		DataManager dm = DataManager.getInstance();
		dm.setContext(RuntimeEnvironment.getApplication());
		// A null handler is accepted when no result message is wanted.
		dm.initManagers("https://www.mall.example/api/v2/mall/all.json", MALL, "YOUR_API_USER", "YOUR_API_PASSWORD", null, false);
		// An alt_url already carrying a scheme is returned as it is, not joined to the mall's base
		// address.
		dm.mStoreManager.mStores.get(4).put("alt_url", "https://www.apple.example");
		assertEquals("https://www.apple.example", dm.mStoreManager.getStoreWebsite(4, "http://www.mall.example"));
		dm.mStoreManager.mStores.get(1).put("website", "https://www.hbc.example");
		assertEquals("https://www.hbc.example", dm.mStoreManager.getStoreWebsite(1, "http://www.mall.example"));
		// getWebsite also returns a full store website unchanged, ignoring the mall base and path.
		assertEquals("https://www.hbc.example", dm.mStoreManager.getWebsite(1, "http://www.mall.example", "/stores/"));
		dm.mPromotionManager.mPromotions.get(101).put("alt_url", "https://gifts.example");
		assertEquals("https://gifts.example", dm.mPromotionManager.getPromoWebsite(101, "http://www.mall.example"));

		JobManager jobs = dm.mJobManager;
		for (int id = 301; id <= 303; id++)
			jobs.mJobs.get(id).put("updated_date_in_long", (long) (id % 3));
		ArrayList<Integer> ids = new ArrayList<Integer>(java.util.Arrays.asList(301, 302, 303));
		jobs.sortArrayListByNewestAddedDates(ids);
		assertEquals(java.util.Arrays.asList(302, 301, 303), ids);
	}
}
