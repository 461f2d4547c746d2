/*
 * Runs the app's downloads against a local MallServer started once for the class, and checks what
 * reaches the managers, the stored preferences and the handler. AsyncTask work is routed to a
 * paused executor, so each test starts a download and then calls finish, which runs the queued
 * work and idles the main looper to deliver the one result message. An arg1 of 0 means the
 * download succeeded; on failure the managers fall back to the stored copy or, without one, to the
 * asset.
 */
package com.ixvano.mallmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;

import java.time.Instant;
import java.util.ArrayList;
import java.util.List;

import mallserver.MallServer;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** The downloads from the stand-in mall server (stubs/mallserver), and the fallbacks without it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DownloadTest {
	private static final String API = "https://www.mall.example/api/v2/mall/";
	private static final String ASSET = "SquareOneOfflineMode.txt";
	/**
	 * Its presence in mStores tells whether downloaded data, rather than the asset, was parsed.
	 */
	private static final int SERVER_ONLY_STORE = 13; // in the server's data, not in the asset

	/**
	 * Holds queued AsyncTask work until finish calls runAll, so the state before a download
	 * completes can be checked.
	 */
	private final PausedExecutorService executor = new PausedExecutorService();
	/**
	 * arg1 is a primitive, so copying it is enough; the recycled Message is not kept.
	 */
	private final List<Integer> arg1s = new ArrayList<Integer>();
	private final Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			arg1s.add(msg.arg1);
		}
	};
	private DataManager dm;

	@BeforeClass
	public static void startServer() throws Exception {
		MallServer.start();
	}

	@AfterClass
	public static void stopServer() {
		// Stopping the server lets the fallback test start it again in its finally block without a
		// clash.
		MallServer.stop();
	}

	@Before
	public void setUp() {
		// Each download then runs only inside finish, never on its own.
		ShadowPausedAsyncTask.overrideExecutor(executor);
		dm = DataManager.getInstance();
		// The context is needed before any manager reads assets or shared preferences.
		dm.setContext(RuntimeEnvironment.getApplication());
	}

	/** Runs the started download and returns the arg1 its handler got. */
	private int finish() {
		arg1s.clear();
		// Runs the background download first; its result message is only posted to the main looper
		// afterwards.
		executor.runAll();
		// Delivers the posted result; exactly one message is expected for each download.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, arg1s.size());
		return arg1s.get(0);
	}

	@Test
	public void lastUpdateTimeIsThatOfTheServedData() {
		dm.getLastUpdateTime(API + "update_time.json", handler);
		finish();
		// updateLong is the served update time converted to epoch millis.
		assertEquals(Instant.parse("2026-12-15T09:00:00Z").toEpochMilli(), dm.mUpdateManager.updateLong);
		assertEquals("1.0.0", dm.mUpdateManager.app_version);
		assertTrue(dm.mUpdateManager.update_info.contains("movie listings"));
	}

	@Test
	public void mallDataDownloadReachesTheManagersAndIsStored() {
		dm.initManagers(API + "all.json", ASSET, "YOUR_API_USER", "YOUR_API_PASSWORD", handler, true);
		// initManagers parses the asset at once, so the server-only store is still absent while
		// the download waits in the executor.
		assertFalse(dm.mStoreManager.mStores.containsKey(SERVER_ONLY_STORE)); // the asset, until the download
		assertEquals(0, finish());
		assertEquals("Cineplex Cinemas", dm.mStoreManager.getString(SERVER_ONLY_STORE, "name"));
		assertTrue(dm.mPromotionManager.mPromotionIDList.contains(107));
		assertEquals("1234_empire", ((String[]) dm.mPropertyManager.mProperties.get("theatre_ids"))[0]);
		// The downloaded JSON is saved under MALL_DATA, which is what the offline fallback reads
		// later.
		assertTrue(PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
				.getString(DataManager.MALL_DATA, "").contains("Cineplex Cinemas"));
	}

	@Test
	public void mallDataNeedsTheAppsCredentials() {
		// Wrong credentials make the download fail with a non-zero arg1 and leave the asset's
		// stores in place.
		dm.refreshManagers(API + "all.json", ASSET, "someone", "wrong", handler);
		assertNotEquals(0, finish());
		assertFalse(dm.mStoreManager.mStores.containsKey(SERVER_ONLY_STORE));
		dm.refreshManagers(API + "all.json", ASSET, "YOUR_API_USER", "YOUR_API_PASSWORD", handler);
		assertEquals(0, finish());
		assertTrue(dm.mStoreManager.mStores.containsKey(SERVER_ONLY_STORE));
	}

	@Test
	public void socialFeedDownloadReachesItsManagerNewestFirst() {
		dm.initSocialLinkManagers(API + "social.json", "SquareOneOfflineModeSocial.txt", handler);
		assertEquals(0, finish());
		List<java.util.HashMap<String, Object>> feeds = dm.mSocialFeedManager.mSocialFeeds;
		// The server's feed has four posts, one more than the asset's three checked in the
		// fallback test.
		assertEquals(4, feeds.size());
		assertTrue(((String) feeds.get(0).get("text")).startsWith("Cineplex Cinemas is now open"));
		assertEquals("twitter", feeds.get(0).get("type"));
	}

	@Test
	public void withTheServerDownTheStoredCopyElseTheAssetIsUsed() throws Exception {
		dm.refreshManagers(API + "all.json", ASSET, "YOUR_API_USER", "YOUR_API_PASSWORD", handler);
		assertEquals(0, finish());
		// Stopping the server makes every later download fail; the finally block restarts it for
		// the other tests.
		MallServer.stop();
		try {
			dm.refreshManagers(API + "all.json", ASSET, "YOUR_API_USER", "YOUR_API_PASSWORD", handler);
			assertNotEquals(0, finish());
			// The failed refresh falls back to the copy saved by the previous successful download.
			assertTrue(dm.mStoreManager.mStores.containsKey(SERVER_ONLY_STORE)); // the stored copy

			// Clearing the preferences removes the stored copy, so the next failure can only fall
			// back to the asset.
			PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().clear().commit();
			dm.initManagers(API + "all.json", ASSET, "YOUR_API_USER", "YOUR_API_PASSWORD", handler, true);
			assertNotEquals(0, finish());
			assertFalse(dm.mStoreManager.mStores.containsKey(SERVER_ONLY_STORE));
			assertEquals("Hudson's Bay", dm.mStoreManager.getString(1, "name")); // the asset

			dm.initSocialLinkManagers(API + "social.json", "SquareOneOfflineModeSocial.txt", handler);
			assertNotEquals(0, finish());
			// Three posts is the asset's feed, so the social fallback also used the asset.
			assertEquals(3, dm.mSocialFeedManager.mSocialFeeds.size());
		} finally {
			MallServer.start();
		}
	}
}
