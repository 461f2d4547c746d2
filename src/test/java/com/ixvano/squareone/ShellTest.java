/*
 * Runs MainActivity under Robolectric against a MallServer that is started before each test and
 * stopped after it, and checks the sliding menu built from the downloaded mall data, navigation
 * from menu rows, a retried map download, the offline dialog and the update dialog. freshStart
 * resets the DataManager and UpdateManager fields, and start() keeps the ActivityController that
 * stopAppAndServer tears down, so the tests do not affect each other. The app's start-up work does
 * not finish on the test thread, so waitFor polls a condition and drains the main looper between
 * checks to let posted results land. menuLabels, latestDialog and title read state from views and
 * shadows, and TryApp also uses menuLabels.
 */
package com.ixvano.squareone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvano.mallmanager.DataManager;
import com.ixvano.mallmanager.UpdateManager;
import com.ixvano.squareone.fragments.DummyHomeScreenFragment;
import com.ixvano.squareone.fragments.EmptyWebView;
import com.ixvano.squareone.fragments.HoursFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import mallserver.MallServer;

/** The app's start: MainActivity with its sliding menu, the start-up downloads and their dialogs. */
@RunWith(RobolectricTestRunner.class)
public class ShellTest {

	@Before
	public void freshStart() throws Exception {
		// DataManager is a process-wide singleton: start as a new process would
		DataManager.getInstance().mStoreManager = null;
		DataManager.getInstance().mDataLoaded = false;
		DataManager.getInstance().mSocialDataLoaded = false;
		UpdateManager.getInstance().app_version = null;
		// Every test begins with the server up; the offline test calls MallServer.stop() again
		// before start(), so the activity's start-up finds no server.
		MallServer.start();
	}

	/**
	 * Read once, when the class loads, from the mallserver.dir property, with stubs/mallserver as
	 * the default; stopAppAndServer writes it back so that the temporary directory set by the
	 * update test does not reach later tests.
	 */
	static final String SERVER_DIR = System.getProperty("mallserver.dir", "stubs/mallserver");

	/**
	 * start() sets this and teardown uses it; when a test calls start() twice, only the last
	 * controller is left for teardown.
	 */
	private ActivityController<MainActivity> controller;

	private MainActivity start() {
		// setup() takes the activity through create, start, resume and visible, so the start-up
		// work has begun by the time this returns.
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		return controller.get();
	}

	@After
	public void stopAppAndServer() {
		// pausing stops the home slideshow thread, which would post into the next test
		controller.pause().stop().destroy();
		// The activity is taken down before the server stops, and the property is restored after.
		MallServer.stop();
		System.setProperty("mallserver.dir", SERVER_DIR);
	}

	static void waitFor(Callable<Boolean> condition) throws Exception {
		// Fails with "timed out" only if the condition is still false after 20 seconds; if it is
		// true at the first call, there is no sleep and only the final idle runs.
		long end = System.currentTimeMillis() + 20000;
		while (!condition.call()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			// Each round first runs whatever has been posted to the main looper, then sleeps 20 ms
			// to give the other threads time.
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		// One last idle after success, so that anything posted together with the awaited change
		// has run before the caller asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static List<String> menuLabels(MainActivity activity) {
		// The menu fragment is held by the AppDelegate application object, not by the activity,
		// which is why its rows can outlive one activity.
		ListView list = ((AppDelegate) activity.getApplication()).mSlidingMenuFragment.getListView();
		ListAdapter adapter = list.getAdapter();
		List<String> labels = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++) {
			// getView with a null convertView inflates a fresh row for each position, so the
			// labels come from the adapter's data whether or not the row is laid out on screen.
			labels.add(((TextView) adapter.getView(i, null, list).findViewById(R.id.menu_label)).getText().toString());
		}
		return labels;
	}

	static AlertDialog latestDialog() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The latest dialog is returned even after it has been dismissed; the isShowing check
		// makes a dismissed dialog count as none, so waits only match a dialog still on screen.
		return dialog != null && dialog.isShowing() ? dialog : null;
	}

	static String title(AlertDialog dialog) {
		return shadowOf(dialog).getTitle().toString();
	}

	@Test
	public void startsOnHomeWithTheMenuListingTheSections() throws Exception {
		final MainActivity activity = start();
		// The check runs right after setup, before any data arrives, so it tests the activity's
		// own default tab.
		assertEquals("HOME", activity.mCurrentTab);
		assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.realtabcontent) instanceof DummyHomeScreenFragment);

		// the mall data adds the IOS_menu entries after the first row
		waitFor(() -> menuLabels(activity).contains("DINING GUIDE"));
		List<String> labels = menuLabels(activity);
		// subList ends are exclusive: indexes 0..4 here, 6..13 below (eight labels) and 15..17;
		// rows 5 and 14 are left out of these lists.
		assertEquals(Arrays.asList("HOME", "DINING GUIDE", "STORES", "DINING", "FOOD CENTRAL"), labels.subList(0, 5));
		// The promo count depends on the served data, so only its form is checked, for example
		// "PROMOS (12)".
		assertTrue(labels.get(5), labels.get(5).matches("PROMOS \\(\\d+\\)"));
		assertEquals(Arrays.asList("WHAT'S NEW", "MAP", "HOURS", "PARKING", "GIFT CARD", "SOCIAL", "EMPLOYMENT", "MOVIES"), labels.subList(6, 14));
		assertEquals(Arrays.asList("DIRECTIONS", "CONTEST", "SETTING"), labels.subList(15, 18));
		assertNull("no dialog when the versions match", latestDialog());
	}

	@Test
	public void aMenuRowOpensItsSectionAndClosesTheMenu() throws Exception {
		final MainActivity activity = start();
		waitFor(() -> menuLabels(activity).contains("DINING GUIDE"));
		ListView list = ((AppDelegate) activity.getApplication()).mSlidingMenuFragment.getListView();

		// HOURS is opened first so that Hours is underneath the Dining Guide; the onBackPressed
		// check below depends on this order.
		for (String label : new String[] { "HOURS", "DINING GUIDE" }) {
			// With no animation the menu is open at once, so the assertion that follows can run
			// without idling.
			activity.getSlidingMenu().showMenu(false);
			assertTrue(activity.getSlidingMenu().isMenuShowing());
			int position = menuLabels(activity).indexOf(label);
			list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
			// Runs the posted fragment change and the menu close before their results are checked.
			shadowOf(Looper.getMainLooper()).idle();
			assertFalse(activity.getSlidingMenu().isMenuShowing());
		}
		// the IOS_menu row's tab is named after the entry
		assertEquals("Dining Guide", activity.mCurrentTab);
		assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.realtabcontent) instanceof EmptyWebView);
		activity.onBackPressed();
		assertEquals("back returns to the section before",
				HoursFragment.class, activity.getSupportFragmentManager().findFragmentById(R.id.realtabcontent).getClass());
	}

	@Test
	public void reopenedWhileTheProcessLivesTheMenuKeepsTheDataEntries() throws Exception {
		final MainActivity first = start();
		waitFor(() -> menuLabels(first).contains("DINING GUIDE"));
		// Only the activity ends here; the singletons still hold the loaded data, because
		// freshStart ran just once for this test.
		controller.pause().stop().destroy();

		final MainActivity activity = start();
		// No waitFor: the data is already in memory, so one idle is enough for row 1 to be the
		// data entry.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("DINING GUIDE", menuLabels(activity).get(1));
		ListView list = ((AppDelegate) activity.getApplication()).mSlidingMenuFragment.getListView();
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Dining Guide", activity.mCurrentTab);
		assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.realtabcontent) instanceof EmptyWebView);
	}

	@Test
	public void aMapDownloadThatFailedIsTriedAgain() throws Exception {
		final MainActivity activity = start();
		// First waits for a real download to store a map URL, then clears it, so the following
		// attempts have to write it again.
		waitFor(() -> !Util.loadFromSharedPrefernces(activity, "android_map_image_url", "").equals(""));
		Util.saveToSharedPrefernces(activity, "android_map_image_url", "");
		MallServer.stop();
		activity.prepMapDownload(true);
		// A fixed wait for the failed attempt to finish; the stored value must still be empty
		// after it.
		Thread.sleep(1000);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("", Util.loadFromSharedPrefernces(activity, "android_map_image_url", ""));
		MallServer.start();
		activity.prepMapDownload(true);
		// With the server back, the retry stores the path the server gives for the map image.
		waitFor(() -> Util.loadFromSharedPrefernces(activity, "android_map_image_url", "").equals("/system/repos/android_map/711.png"));
	}

	@Test
	public void serverDownShowsTheOfflineDialogWithRetryAndCancel() throws Exception {
		MallServer.stop();
		final MainActivity activity = start();
		waitFor(() -> latestDialog() != null && title(latestDialog()).equals("Offline Mode Enabled"));
		final AlertDialog first = latestDialog();

		// Retry downloads again, and fails again
		first.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Waits for a different dialog object, which shows that the retry failed again and raised
		// a new dialog.
		waitFor(() -> latestDialog() != null && latestDialog() != first);
		assertEquals("Offline Mode Enabled", title(latestDialog()));
		// The data entries are still missing, because no download has succeeded and the bundled
		// data has not been used yet.
		assertFalse(menuLabels(activity).contains("DINING GUIDE"));

		// Cancel builds the menu from the bundled data
		latestDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("DINING GUIDE", menuLabels(activity).get(1));
	}

	@Test
	public void updateDialogShowsWhenTheServerVersionDiffers() throws Exception {
		// Builds a copy of the server's data directory in which the app version in server.json
		// differs from the app's, for example "1.2.3" rewritten to "99.0.0"; the other files are
		// copied unchanged.
		File dir = Files.createTempDirectory("mallserver").toFile();
		new File(dir, "data").mkdir();
		for (File f : new File(SERVER_DIR, "data").listFiles()) {
			String text = new String(Files.readAllBytes(f.toPath()), "UTF-8");
			if (f.getName().equals("server.json")) {
				// The pattern accepts any spacing after the colon and replaces only the quoted
				// value.
				text = text.replaceAll("\"android_app_version\":\\s*\"[^\"]*\"", "\"android_app_version\": \"99.0.0\"");
			}
			Files.write(new File(dir, "data/" + f.getName()).toPath(), text.getBytes("UTF-8"));
		}
		// Set before start() builds the activity; stopAppAndServer puts SERVER_DIR back
		// afterwards.
		System.setProperty("mallserver.dir", dir.getPath());

		start();
		// The first dialog to show is expected to be the update dialog, since the rest of the data
		// is the same as the default copy.
		waitFor(() -> latestDialog() != null);
		AlertDialog dialog = latestDialog();
		assertEquals("Update Available", title(dialog));
		// another major version: no Ignore
		assertEquals(android.view.View.GONE, dialog.getButton(DialogInterface.BUTTON_NEUTRAL).getVisibility());
	}
}
