/*
 * Robolectric tests of the map screens: searching for a store and pinning it, the pin on
 * StoreDetail's small map, the legend's landmark pins, shaking to clear pins, and the marker on
 * the directions map. setUp loads the mall data from the bundled offline file into the shared
 * DataManager. It also registers an accelerometer with the shadow SensorManager before
 * MainActivity is built. The helpers openMap and shake drain the main looper after acting, so
 * fragment transactions and posted work have finished before the asserts run. The app object is
 * the shared state: its mStoreID, mMapFragment and managers are read by the screens and inspected
 * by the tests.
 */
package com.ixvano.squareone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.actionbarsherlock.internal.view.menu.MenuBuilder;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.MarkerOptions;
import com.ixvano.squareone.fragments.MapFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSensor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import uk.co.senab.photoview.PhotoViewAttacher.PinDetail;

@RunWith(RobolectricTestRunner.class)
public class MapTest {

	private AppDelegate app;
	private MainActivity activity;
	private SensorManager sensorManager;

	@Before
	public void setUp() {
		app = (AppDelegate) RuntimeEnvironment.getApplication();
		// the mall data from the bundled offline file, as the app loads it without a connection
		app.mDataManager.initManagersLocally("https://www.mall.example/api/v2/mall/all.json", "SquareOneOfflineMode.txt");
		sensorManager = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
		// The sensor is added before the activity is built, so any listener registered during
		// setup finds an accelerometer. shake() also needs it, because it sends from
		// getDefaultSensor and would have no sensor without this line.
		shadowOf(sensorManager).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/**
	 * Switches tabs by the fragment's string tag and idles so the transaction commits. It then
	 * returns the fragment the app keeps in mMapFragment rather than looking it up in the
	 * FragmentManager.
	 */
	private MapFragment openMap() {
		activity.changeFrgmentByTag(activity.getString(R.string.fragment_map));
		shadowOf(Looper.getMainLooper()).idle();
		return app.mMapFragment;
	}

	private HashMap<String, Object> store(int id) {
		return app.mDataManager.mStoreManager.mStores.get(id);
	}

	private ViewGroup pins(MapFragment map) {
		return (ViewGroup) map.getView().findViewById(R.id.pin_container);
	}

	/**
	 * Sends one accelerometer reading with the given x and a z near gravity. Whether a shake is
	 * seen depends on the change from the previous reading, so the tests send readings in sequence
	 * rather than one alone.
	 */
	private void shake(float x) {
		shadowOf(sensorManager).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
				.setSensor(sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER))
				.setValues(new float[] {x, 0f, 9.8f}).setTimestamp(System.nanoTime()).build());
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void searchPinsTheStoreAndThePinOpensItsDetail() {
		int first = app.mDataManager.mStoreManager.mStoreIDList.get(0);
		int picked = app.mDataManager.mStoreManager.mStoreIDList.get(1);
		// Together with the loop below, this drains the activity's started-intent queue, so the
		// next intent read is the one that opening the map starts.
		app.mStoreID = first; // as Stores' swipe or StoreDetail's small map leave it
		while (shadowOf(activity).getNextStartedActivity() != null) ;
		MapFragment map = openMap();

		// first use shows the map tutorial
		Intent tutorial = shadowOf(activity).getNextStartedActivity();
		// The tutorial gets its pages as an Integer list of drawable ids, and the map's first page
		// is tutorial_map_1.
		assertEquals(TutorialPager.class.getName(), tutorial.getComponent().getClassName());
		assertEquals(R.drawable.tutorial_map_1, (int) tutorial.getIntegerArrayListExtra("tutorialPages").get(0));
		assertTrue("without its pages it closes", Robolectric.buildActivity(TutorialPager.class).setup().get().isFinishing());
		// the store set elsewhere is pinned on opening
		assertEquals(1, map.mPins.size());
		assertEquals(store(first).get("name"), map.mPins.get(0).storeName);

		// A real MenuBuilder is inflated by the fragment so that the search item and its EditText
		// action view exist. onOptionsItemSelected returning true means the fragment handled the
		// item and showed the list header.
		MenuBuilder menu = new MenuBuilder(activity);
		map.onCreateOptionsMenu(menu, activity.getSupportMenuInflater());
		assertTrue(map.onOptionsItemSelected(menu.findItem(R.id.action_map_search)));
		assertEquals(View.VISIBLE, map.getView().findViewById(R.id.listViewHeaderRL).getVisibility());
		// The query is the name without its first letter, upper-cased, so the store must be found
		// by a substring match that ignores case; for example "Cafe" is searched as "AFE".
		String name = (String) store(picked).get("name");
		((EditText) menu.findItem(R.id.action_map_search).getActionView()).setText(name.substring(1).toUpperCase());

		ListView list = (ListView) map.getView().findViewById(R.id.storeListView);
		// The adapter's items are store ids, so the loop finds the row holding picked. If no row
		// matches, row stays at -1 and the assert below fails.
		int row = -1;
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if ((Integer) list.getAdapter().getItem(i) == picked) row = i;
		}
		assertTrue("the search lists the store", row >= 0);
		list.performItemClick(list.getAdapter().getView(row, null, list), row, row);

		// The new pin is appended after the pin for first, so it sits at index 1.
		assertEquals(2, map.mPins.size());
		PinDetail pin = map.mPins.get(1);
		assertEquals(name, pin.storeName);
		assertEquals(store(picked).get("x_coordinate"), pin.xCoordinate);
		assertEquals(store(picked).get("y_coordinate"), pin.yCoordinate);
		// Each pin also exists as a Button in pin_container, labelled with the store name, in the
		// same order as mPins.
		assertEquals(2, pins(map).getChildCount());
		assertEquals(name, ((Button) pins(map).getChildAt(1)).getText().toString());

		// Tapping the pin image starts StoreDetail with the pin's store id in the storeID extra.
		pin.pinImage.performClick();
		Intent detail = shadowOf(activity).getNextStartedActivity();
		assertEquals(StoreDetail.class.getName(), detail.getComponent().getClassName());
		assertEquals(picked, detail.getIntExtra("storeID", 0));
	}

	@Test
	public void smallMapPinOpensTheMapOnTheStore() {
		int id = app.mDataManager.mStoreManager.mStoreIDList.get(0);
		StoreDetail detail = Robolectric.buildActivity(StoreDetail.class,
				new Intent(app, StoreDetail.class).putExtra("storeID", id)).setup().get();
		// The small map on StoreDetail pins only the store it was opened for.
		ViewGroup pins = (ViewGroup) detail.findViewById(R.id.pin_container);
		assertEquals(1, pins.getChildCount());
		assertEquals(store(id).get("name"), ((Button) pins.getChildAt(0)).getText().toString());
		// Because a pin is shown, a detected shake asks before clearing, using the same dialog as
		// the full map.
		detail.mMapFragmentSimple.triggerShakeDetected();
		assertEquals("WAIT!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());

		// Tapping the pin closes StoreDetail with result code 100 and a finishThisAct flag. It
		// stores the id in app.mStoreID and sets MainActivity's setThisTabString to the map tab,
		// which the map then pins on opening.
		pins.getChildAt(0).performClick();
		assertTrue(detail.isFinishing());
		// the screen that opened StoreDetail (e.g. a promotion) is told to close too
		assertEquals(100, shadowOf(detail).getResultCode());
		assertTrue(shadowOf(detail).getResultIntent().getBooleanExtra("finishThisAct", false));
		assertEquals(id, app.mStoreID);
		assertEquals(activity.getString(R.string.fragment_map), activity.setThisTabString);
	}

	@Test
	public void legendRowPinsEveryLandmarkOfItsType() {
		MapFragment map = openMap();
		// The legend button opens the sliding menu's secondary panel, which holds the legend list.
		map.getView().findViewById(R.id.legendIB).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.getSlidingMenu().isSecondaryMenuShowing());

		ListView legend = (ListView) activity.findViewById(R.id.menu_frame_two_fl).findViewById(android.R.id.list);
		legend.performItemClick(legend.getAdapter().getView(1, null, legend), 1, 1); // Washrooms
		shadowOf(Looper.getMainLooper()).idle();

		// Pins are compared as sets of "x,y" strings, so order does not matter and landmarks at
		// the same point collapse into one entry. The child count below therefore checks the
		// number of pins separately.
		Set<String> expected = new HashSet<String>();
		ArrayList<Integer> washrooms = app.mDataManager.mLandMarkManager.getLandMarkIDWithThisLandMarkType("Washroom");
		for (int id : washrooms) {
			HashMap<String, Object> landmark = app.mDataManager.mLandMarkManager.mLandMarks.get(id);
			expected.add(landmark.get("x_coordinate") + "," + landmark.get("y_coordinate"));
		}
		Set<String> pinned = new HashSet<String>();
		for (PinDetail pin : map.mPins) pinned.add(pin.xCoordinate + "," + pin.yCoordinate);
		// More than one washroom is needed so that the test proves a single legend row pins
		// several landmarks.
		assertTrue(washrooms.size() > 1);
		assertEquals(expected, pinned);
		assertEquals(washrooms.size(), pins(map).getChildCount());
		// Picking a legend row also closes the secondary menu.
		assertFalse(activity.getSlidingMenu().isSecondaryMenuShowing());
	}

	@Test
	public void shakeWithPinsAsksToClearThem() {
		MapFragment map = openMap();
		shake(0f);
		shake(30f);
		assertNull("no pins, nothing to ask", ShadowAlertDialog.getLatestAlertDialog());

		// addLegendPins adds a pin for each landmark of the given type, so the next shake has pins
		// to clear.
		map.addLegendPins("ATM");
		// The previous reading was 30, so the step to 28 is small. The step from 28 to 0 that
		// follows is large enough to count as a shake.
		shake(28f); // a small move is no shake
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		shake(0f);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("WAIT!", shadowOf(dialog).getTitle().toString());
		// Confirming the dialog removes the pins both from mPins and from the pin container's
		// views.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, map.mPins.size());
		assertEquals(0, pins(map).getChildCount());
	}

	@Test
	public void directionsMarksTheMall() {
		activity.changeFrgmentByTag(activity.getString(R.string.fragment_direction));
		shadowOf(Looper.getMainLooper()).idle();
		MapView mapView = (MapView) activity.findViewById(R.id.mapView);
		// The directions map holds exactly one marker, and the camera is centred on that same
		// point at zoom 14.
		assertEquals(1, mapView.getMap().getMarkers().size());
		MarkerOptions marker = mapView.getMap().getMarkers().get(0);
		assertEquals(43.5931, marker.getPosition().latitude, 1e-6);
		assertEquals(-79.6425, marker.getPosition().longitude, 1e-6);
		assertEquals(43.5931, mapView.getMap().getCameraPosition().target.latitude, 1e-6);
		assertEquals(-79.6425, mapView.getMap().getCameraPosition().target.longitude, 1e-6);
		assertEquals(14f, mapView.getMap().getCameraPosition().zoom, 0f);
	}
}
