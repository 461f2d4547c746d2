/*
 * Drives MainActivity under Robolectric and checks the home social feed, the home-image slideshow,
 * the web sections, the social grid and the hours screen against the bundled data. Before each
 * test the DataManager singleton is cleared by reflection and AppDelegate.onCreate is run again,
 * so every test starts as a first launch. start then builds the activity, waits for the feed
 * adapter and dismisses any offline dialog. waitUntil polls a condition, sleeping and advancing
 * the main looper by 50 ms each round, and after each test the activity is taken through pause,
 * stop and destroy so the slideshow thread ends.
 */
package com.ixvano.squareone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvano.mallmanager.DataManager;
import com.ixvano.squareone.fragments.HomeScreen;
import com.ixvano.squareone.fragments.SocialRiverWebView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {
	AppDelegate app;
	ActivityController<MainActivity> controller;
	MainActivity activity;

	@Before
	public void freshData() throws Exception {
		// the data singleton outlives a test in Robolectric's sandbox: start each test as a first launch
		Field f = DataManager.class.getDeclaredField("dataManager");
		f.setAccessible(true);
		f.set(null, null);
		app = (AppDelegate) RuntimeEnvironment.getApplication();
		// Rerunning onCreate rebuilds what AppDelegate sets up against the cleared data manager.
		app.onCreate();
	}

	@After
	public void close() {
		// Without destroying the activity the slideshow thread would keep running into the next
		// test.
		controller.pause().stop().destroy(); // ends the slideshow thread
	}

	static void waitUntil(Callable<Boolean> condition) throws Exception {
		// Up to 400 rounds of 50 ms gives a condition about 20 seconds of sleeping plus looper
		// time before the final assert fails the test.
		for (int i = 0; i < 400 && !condition.call(); i++) {
			Thread.sleep(50);
			// idleFor advances the main looper's clock, running delayed posts such as timers that
			// plain idle would leave waiting.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		}
		assertTrue(condition.call());
	}

	/** Starts the app, waits for the feed, and answers an offline dialog with Cancel, as a user would. */
	void start() throws Exception {
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
		// The feed adapter exists only once the social data has loaded, so it marks the end of
		// start-up.
		waitUntil(() -> app.mHomeScreen != null && app.mHomeScreen.mSocialListAdapter != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// No dialog appears when nothing failed, so both null and a dismissed dialog are skipped.
		if (dialog != null && dialog.isShowing())
			dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void homeFeedListsBundledItemsAndOpensOneAsSecondPage() throws Exception {
		start();
		// Expected texts come from the same asset the app reads, passed through Html.fromHtml so
		// they match the rendered row text.
		String json = DataManager.convertStreamToString(activity.getAssets().open("SquareOneOfflineModeSocial.txt"));
		JSONObject social = new JSONObject(json).getJSONObject("social");
		Set<String> texts = new HashSet<String>();
		for (String type : new String[] { "twitter", "facebook" }) {
			JSONArray items = social.getJSONArray(type);
			for (int i = 0; i < items.length(); i++)
				texts.add(android.text.Html.fromHtml(items.getJSONObject(i).getString("text")).toString());
		}
		ListView list = (ListView) activity.findViewById(R.id.socialFeedListView);
		// The set drops duplicate texts, so the count is that of distinct posts.
		assertEquals(texts.size(), list.getAdapter().getCount());
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			String text = ((TextView) row.findViewById(R.id.socialFeedMessage)).getText().toString();
			// Removing each text makes a repeated or unknown row fail the check.
			assertTrue(text, texts.remove(text));
			// Row i is built from mSocialFeeds entry i, so the feed's sorted order decides each
			// row's type.
			boolean facebook = "facebook".equals(app.mDataManager.mSocialFeedManager.mSocialFeeds.get(i).get("type"));
			ImageView icon = (ImageView) row.findViewById(R.id.socialFeedSourceSymbol);
			assertEquals(facebook ? R.drawable.social_feed_fb : R.drawable.social_feed_twitter,
					shadowOf(icon.getDrawable()).getCreatedFromResId());
			// Only facebook rows show the image frame; twitter rows hide it with GONE.
			assertEquals(facebook ? View.VISIBLE : View.GONE, row.findViewById(R.id.socialFeedImageFL).getVisibility());
			assertTrue(!TextUtils.isEmpty(((TextView) row.findViewById(R.id.socialFeedSourceName)).getText()));
		}

		// it scrolls by itself every 5 s, also after the app was paused
		controller.pause().resume();
		CountDownTimerPausable timer = app.mHomeScreen.mCdtPausable;
		// Six seconds passes the 5 s interval, so the timer must have fired and been replaced by a
		// new one.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
		assertNotSame(timer, app.mHomeScreen.mCdtPausable);

		// A tap on the first row opens its link on page 1 of the home view pager.
		list.performItemClick(null, 0, 0);
		waitUntil(() -> app.mDummyHomeScreenFragment.mViewPager.getCurrentItem() == 1
				&& ((SocialRiverWebView) app.mDummyHomeScreenFragment.mFragments.get(1)).webView != null);
		WebView web = ((SocialRiverWebView) app.mDummyHomeScreenFragment.mFragments.get(1)).webView;
		// The web page shows the link of the first feed entry, the row that was tapped.
		assertEquals(app.mDataManager.mSocialFeedManager.mSocialFeeds.get(0).get("link"), shadowOf(web).getLastLoadedUrl());
	}

	static void writeImage(String path, int width, int height) throws Exception {
		new File(path).getParentFile().mkdirs();
		// PNG bytes are written under a .jpg name; BitmapFactory decodes by content, so only the
		// size matters here.
		ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", new File(path));
	}

	static HashMap<String, Object> homeImage(int id) {
		HashMap<String, Object> image = new HashMap<String, Object>();
		// The id is a double because Gson reads any JSON number in an Object map back as a Double.
		image.put("id", (double) id);
		return image;
	}

	@Test
	public void slideshowShowsDownloadedHomeImages() throws Exception {
		// as MainActivity leaves them after a download: the list under "android_home" and <id>.jpg files
		ArrayList<HashMap<String, Object>> images = new ArrayList<HashMap<String, Object>>();
		images.add(homeImage(701));
		images.add(homeImage(702));
		// Saving the list under android_home before start makes the slideshow find the downloaded
		// images.
		Util.saveGson(app, "android_home", images);
		writeImage(Constants.PATH_SQONE + "701.jpg", 30, 20);
		writeImage(Constants.PATH_SQONE + "702.jpg", 40, 20);
		start();
		final HomeScreen home = app.mHomeScreen;
		waitUntil(() -> {
			BitmapFactory.Options second = new BitmapFactory.Options();
			second.inJustDecodeBounds = true;
			// inJustDecodeBounds reads only the size, 40 by 20, without decoding pixels.
			BitmapFactory.decodeFile(Constants.PATH_SQONE + "702.jpg", second);
			// both switcher views start with the first image; the second one comes only from the slideshow
			boolean shown = false;
			for (int i = 0; i < home.mSwitcher.getChildCount(); i++) {
				Bitmap b = ((BitmapDrawable) ((ImageView) home.mSwitcher.getChildAt(i)).getDrawable()).getBitmap();
				// The two images differ only in width, 30 versus 40, so matching size identifies
				// the second image.
				shown |= b.getWidth() == second.outWidth && b.getHeight() == second.outHeight;
			}
			return shown;
		});

		// more home images than fallback drawables still cycle
		images.clear();
		// Twelve ids give more home images than the fallback drawables, so getNextPhoto must wrap
		// instead of running out.
		for (int i = 0; i < 12; i++)
			images.add(homeImage(800 + i));
		Util.saveGson(app, "android_home", images);
		PhotoSlideManager slides = new PhotoSlideManager(home);
		slides.startSlideShow();
		// Pausing right away stops the slideshow from advancing on its own while getNextPhoto is
		// called by hand.
		slides.pauseSlideShow();
		for (int i = 0; i < 12; i++)
			assertTrue(slides.getNextPhoto() != 0);
	}

	void open(String tab) throws Exception {
		// changeFrgmentByTag takes the section's display name as its tag.
		activity.changeFrgmentByTag(tab); // what a tap on its sliding-menu row does
		// A section is ready once its WebView is in the layout.
		waitUntil(() -> activity.findViewById(R.id.webView) != null);
	}

	@Test
	public void webSectionsOpenTheirAddressesWithTheirNames() throws Exception {
		start();
		// IOS_menu is stored as a raw map of entries, so a cast is needed; any entry serves.
		HashMap<String, HashMap<String, Object>> menu = (HashMap) app.mDataManager.mRepoManager.mRepos.get("IOS_menu");
		HashMap<String, Object> entry = menu.values().iterator().next();
		String name = entry.get("name").toString();
		open(name);
		// The activity title is the entry's name in upper case.
		assertEquals(name.toUpperCase(), activity.getTitle().toString());
		assertEquals(entry.get("url"), shadowOf((WebView) activity.findViewById(R.id.webView)).getLastLoadedUrl());

		open(activity.getString(R.string.fragment_gift_card));
		assertEquals("GIFT CARD", activity.getTitle().toString());
		// The gift card section loads the URL of the giftcard social link.
		assertEquals(app.mDataManager.mSocialLinkManager.mSocialLinks.get("giftcard").get("url"),
				shadowOf((WebView) activity.findViewById(R.id.webView)).getLastLoadedUrl());
	}

	@Test
	public void aWebSectionShownAgainHoldsOneWebView() throws Exception {
		start();
		open(activity.getString(R.string.fragment_parking));
		open(activity.getString(R.string.fragment_gift_card));
		// Going back from the gift card section reshows parking, whose WebView must be reused, not
		// added again.
		activity.onBackPressed();
		waitUntil(() -> activity.findViewById(R.id.webView) != null);
		Fragment parking = activity.getSupportFragmentManager().findFragmentById(R.id.realtabcontent);
		// Parking's child fragment manager must hold exactly one web fragment after it is shown a
		// second time.
		assertEquals(1, webViews(parking.getChildFragmentManager()));
		// No web fragment is attached directly to the activity's own fragment manager.
		assertEquals(0, webViews(activity.getSupportFragmentManager()));
	}

	static int webViews(FragmentManager manager) {
		int count = 0;
		for (Fragment fragment : manager.getFragments())
			if (fragment instanceof SocialRiverWebView) count++;
		return count;
	}

	@Test
	public void socialButtonOpensItsLinkAsSecondPage() throws Exception {
		start();
		activity.changeFrgmentByTag(activity.getString(R.string.fragment_social));
		waitUntil(() -> activity.findViewById(R.id.joinGV) != null);
		GridView grid = (GridView) activity.findViewById(R.id.joinGV);
		// The grid has seven social buttons, fewer than the link types the data holds.
		assertEquals(7, grid.getAdapter().getCount());
		grid.performItemClick(null, 4, 0); // instagram, whose link has no scheme
		// The link opens on page 1 of the join view pager, as the home feed does.
		waitUntil(() -> app.mDummyJoinFragment.mViewPager.getCurrentItem() == 1
				&& ((SocialRiverWebView) app.mDummyJoinFragment.mFragments.get(1)).webView != null);
		assertEquals("http://" + app.mDataManager.mSocialLinkManager.mSocialLinks.get("instagram").get("url"),
				shadowOf(((SocialRiverWebView) app.mDummyJoinFragment.mFragments.get(1)).webView).getLastLoadedUrl());
	}

	@Test
	public void hoursListsGroupedDaysAnchorStoresAndHolidays() throws Exception {
		start();
		activity.changeFrgmentByTag(activity.getString(R.string.fragment_hour));
		// The hours rows are added after the screen shows, so the wait needs both the container
		// and its first child.
		waitUntil(() -> activity.findViewById(R.id.insert_point) != null
				&& ((ViewGroup) activity.findViewById(R.id.insert_point)).getChildCount() > 0);
		ViewGroup week = (ViewGroup) activity.findViewById(R.id.insert_point);
		ArrayList<String> days = new ArrayList<String>();
		for (int i = 0; i < week.getChildCount(); i++)
			days.add(((TextView) week.getChildAt(i).findViewById(R.id.tv_hours_day)).getText().toString());
		assertTrue(days.toString(), days.contains("Monday to Friday"));
		// The first anchor store's container is filled as well as the mall's week.
		assertTrue(((ViewGroup) activity.findViewById(R.id.insert_point_hudsonbay)).getChildCount() > 0);
		ViewGroup holidays = (ViewGroup) activity.findViewById(R.id.insert_point_holiday_hours);
		ArrayList<String> headers = new ArrayList<String>();
		StringBuilder names = new StringBuilder();
		for (int i = 0; i < holidays.getChildCount(); i++) {
			ViewGroup group = (ViewGroup) holidays.getChildAt(i);
			headers.add(((TextView) group.findViewById(R.id.tv_holiday_time)).getText().toString());
			ViewGroup groupNames = (ViewGroup) group.findViewById(R.id.insert_point_holiday_hours_time);
			for (int j = 0; j < groupNames.getChildCount(); j++)
				names.append(((TextView) groupNames.getChildAt(j)).getText()).append('|');
		}
		// Holiday names are listed with a bullet in front under their group's header.
		assertTrue(names.toString(), names.toString().contains(" \u2022 Christmas Day"));
		assertTrue(headers.toString(), headers.get(0).startsWith("Open from "));
		assertEquals(headers.toString(), "CLOSED", headers.get(headers.size() - 1)); // the closed days come last
		// The scroll view is made visible only once the hours are filled in.
		assertEquals(View.VISIBLE, activity.findViewById(R.id.main_scrollview).getVisibility());
	}
}
