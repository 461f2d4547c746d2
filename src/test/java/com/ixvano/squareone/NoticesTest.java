/*
 * Robolectric tests of notices and push settings. They cover a delivered rich push message being
 * listed in Notices, counted as unread on Home and marked read when opened, and a notification tap
 * being routed through PushReceiver back to MainActivity. They also cover a category push switch
 * on Notifications and the contact screen's call button. setUp loads the mall data from the
 * bundled offline file. deliver hands a push to the push library's PushManager, started walks the
 * app's queue of started activities, and message looks a message up in the rich push inbox so
 * tests can check whether it is read.
 */
package com.ixvano.squareone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvano.squareone.fragments.DummyNoticeFragment;
import com.ixvano.squareone.push.PushReceiver;
import com.urbanairship.push.PushManager;
import com.urbanairship.richpush.RichPushManager;
import com.urbanairship.richpush.RichPushMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import de.ankri.views.Switch;

@RunWith(RobolectricTestRunner.class)
public class NoticesTest {

	private AppDelegate app;

	@Before
	public void setUp() {
		app = (AppDelegate) RuntimeEnvironment.getApplication();
		app.mDataManager.initManagersLocally("https://www.mall.example/api/v2/mall/all.json", "SquareOneOfflineMode.txt");
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A rich push as the push service delivers it. */
	private static void deliver(String id, String title) {
		// The test later looks the message up by this same _uamid value, and the detail view is
		// expected to show the body text.
		Bundle extras = new Bundle();
		extras.putString("_uamid", id);
		extras.putString("body", "Body of " + title);
		PushManager.shared().deliverPush(title, extras);
		idle();
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** The next activity the app started of that class (first-run tutorials come in between). */
	private Intent started(Class<?> cls) {
		// Reads the app's queue rather than an activity's, because PushReceiver starts
		// MainActivity from the application context. Intents without a component are skipped, and
		// an AssertionError is thrown if none matches.
		Intent intent;
		while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
			if (intent.getComponent() != null && intent.getComponent().getClassName().equals(cls.getName())) return intent;
		}
		throw new AssertionError("not started: " + cls.getName());
	}

	private static RichPushMessage message(String id) {
		return RichPushManager.shared().getRichPushUser().getInbox().getMessage(id);
	}

	/**
	 * The opened message is page 1 of the notice pager, so the pager must be on that page before
	 * its title is read.
	 */
	private static String shownMessageTitle(AppDelegate app) {
		DummyNoticeFragment notices = app.mDummyNoticeFragment;
		assertEquals(1, notices.mViewPager.getCurrentItem());
		return text(notices.mFragments.get(1).getView(), R.id.messageTitleTV);
	}

	@Test
	public void deliveredMessageShowsInNoticesCountsUnreadOnHomeAndOpeningMarksItRead() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		String notices = activity.getString(R.string.fragment_notice), home = activity.getString(R.string.fragment_home);
		activity.changeFrgmentByTag(notices);
		idle();
		deliver("m1", "Summer sale");
		// While Notices is showing, the delivery refreshes its list, which then holds the one
		// message.
		ListView list = (ListView) app.mNotice.getView().findViewById(R.id.noticeListView);
		assertEquals(View.VISIBLE, list.getVisibility());
		assertEquals(1, list.getAdapter().getCount());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("Summer sale", text(row, R.id.noticeDetailTV));

		activity.changeFrgmentByTag(home);
		idle();
		// Home's notiTV shows the number of unread messages.
		assertEquals("1", text(app.mHomeScreen.getView(), R.id.notiTV));

		activity.changeFrgmentByTag(notices);
		idle();
		list = (ListView) app.mNotice.getView().findViewById(R.id.noticeListView);
		// Opening a row marks the message read and moves the notice pager to the message page.
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		idle();
		assertTrue(message("m1").isRead());
		assertEquals("Summer sale", shownMessageTitle(app));
		assertEquals("Body of Summer sale", text(app.mDummyNoticeFragment.mFragments.get(1).getView(), R.id.messageBodyTV));

		// a notice list no longer shown is left alone by later messages
		Object shown = list.getAdapter();
		activity.changeFrgmentByTag(home);
		idle();
		deliver("m4", "Later");
		// assertSame passes only if the adapter object was not replaced, meaning the hidden list
		// was not rebuilt.
		assertSame(shown, list.getAdapter());
	}

	@Test
	public void openingTheNotificationOfARichPushOpensNoticesOnIt() {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		idle();
		deliver("m2", "Movie night");
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// tapping the notification broadcasts its intent to the manifest's PushReceiver
		Intent opened = shadowOf(shadowOf(nm).getAllNotifications().get(0).contentIntent).getSavedIntent();
		assertEquals(PushReceiver.class.getName(), opened.getComponent().getClassName());
		// The receiver is run directly with the saved intent. It starts MainActivity with the
		// message id in the MESSAGE_ID_RECEIVED extra.
		new PushReceiver().onReceive(app, opened);

		Intent launch = started(MainActivity.class);
		assertEquals("m2", launch.getStringExtra("com.ixvano.squareone.MESSAGE_ID_RECEIVED"));
		// pause, newIntent and resume replay how a running activity receives a new launch intent,
		// which switches to Notices and opens the message.
		controller.pause().newIntent(launch).resume();
		idle();
		assertEquals(app.getString(R.string.fragment_notice), controller.get().mCurrentTab);
		assertTrue(message("m2").isRead());
		assertEquals("Movie night", shownMessageTitle(app));
	}

	@Test
	public void categorySwitchAddsCategoryTagAndFavouriteListsIt() {
		Notifications activity = Robolectric.buildActivity(Notifications.class).setup().get();
		// Navigation item 2 lists categories, so the adapter's items are category ids.
		activity.getSupportActionBar().setSelectedNavigationItem(2); // CATEGORY
		idle();
		ListView list = (ListView) activity.findViewById(R.id.storeListView);
		View row = activity.mStoreListAdapter.getView(0, null, list);
		String name = text(row, R.id.store_name);
		((Switch) row.findViewById(R.id.promoSwitch)).setChecked(true);
		int id = (Integer) activity.mStoreListAdapter.getItem(0);
		// store and category ids overlap in the mall data: the tag must name the category
		assertTrue(PushManager.shared().getTags().contains("category_" + id));
		assertFalse(PushManager.shared().getTags().contains("store_" + id));

		activity.getSupportActionBar().setSelectedNavigationItem(0); // FAVOURITE
		idle();
		// Favourites now holds two rows: the CATEGORIES header and the category just switched on.
		assertEquals(2, activity.mStoreListAdapter.getCount());
		assertEquals("CATEGORIES", text(activity.mStoreListAdapter.getView(0, null, list), R.id.header));
		View favourite = activity.mStoreListAdapter.getView(1, null, list);
		assertEquals(name, text(favourite, R.id.store_name));
		assertTrue(((Switch) favourite.findViewById(R.id.promoSwitch)).isChecked());
		// The section index is computed from the name's first letter; for example 'C' gives 'C' -
		// 'A' + 1 = 3. It must map to row 1, just after the header.
		assertEquals(1, activity.mStoreListAdapter.getPositionForSection(name.charAt(0) - 'A' + 1));
	}

	@Test
	public void contactCallDialsTheContactsNumber() {
		// The company extra selects whose contact details are shown. The call button opens the
		// dialler with ACTION_DIAL rather than placing the call.
		Intent intent = new Intent(app, SettingContacts.class).putExtra("company", "SONE");
		Activity activity = Robolectric.buildActivity(SettingContacts.class, intent).setup().get();
		activity.findViewById(R.id.settingContactCallButton).performClick();
		Intent dial = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:5550100100", dial.getData().toString());
	}
}
