/*
 * Starts MallServer, launches the activity that the manifest names as launcher, and waits until
 * start-up has finished or shown a dialog. It then prints the title, the visible texts, any dialog
 * and the menu labels, and writes screenshots with the menu closed and then open. startUpDone
 * decides when to stop waiting, idle drains the main looper between sleeps, and printTexts and
 * writePng walk and draw the decor view. The server is stopped in the finally block even when a
 * step throws.
 */
package com.ixvano.squareone;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixvano.mallmanager.DataManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import mallserver.MallServer;

/**
 * The start command, not a test (surefire's default run skips it; it asserts nothing):
 * starts the stand-in server, launches the app's launcher activity from the manifest, lets the
 * start-up finish, prints the screen's title, visible texts and menu items, and writes
 * target/try-screen.png (and target/try-menu.png with the menu open).
 *   mvn -q -B test -Dtest=TryApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TryApp {

	@Test
	@SuppressWarnings("unchecked")
	public void run() throws Exception {
		MallServer.start();
		try {
			Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
					.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
			// The launcher's class name is read from the resolved intent, so whichever activity
			// the manifest marks as launcher is built; later casts assume that it is MainActivity.
			Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
			Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();

			// Waits at most 30 s for startUpDone, then always idles for another 1.5 s so that
			// images which arrive late can be drawn.
			long end = System.currentTimeMillis() + 30000;
			while (System.currentTimeMillis() < end && !startUpDone(activity)) {
				idle(50);
			}
			end = System.currentTimeMillis() + 1500; // late images
			while (System.currentTimeMillis() < end) {
				idle(50);
			}

			out("Application: " + activity.getApplication().getClass().getName() + ", activity: " + launcher.getName());
			out("Title: " + activity.getTitle());
			out("Visible texts:");
			printTexts(activity.getWindow().getDecorView());
			// Printed only while the dialog is still showing, in the same way as
			// ShellTest.latestDialog.
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			if (dialog != null && dialog.isShowing()) {
				out("Dialog: " + shadowOf(dialog).getTitle() + " / " + shadowOf(dialog).getMessage());
			}
			out("Menu items:");
			List<String> labels = ShellTest.menuLabels((MainActivity) activity);
			for (String label : labels) {
				out("  " + label);
			}
			writePng(activity, "target/try-screen.png");
			((MainActivity) activity).getSlidingMenu().showMenu(false);
			// Runs the menu's posted layout work before the second screenshot.
			idle(0);
			writePng(activity, "target/try-menu.png");
		} finally {
			// The server is stopped even if launching, waiting or writing a file throws.
			MallServer.stop();
		}
	}

	private static boolean startUpDone(Activity activity) {
		DataManager dm = DataManager.getInstance();
		MainActivity main = (MainActivity) activity;
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Done when a dialog is showing (the user then has to act), or when both data loads are
		// flagged and the home image counter has reached the expected number, for example 3 of 3.
		return (dialog != null && dialog.isShowing()) || (dm.mDataLoaded && dm.mSocialDataLoaded
				&& main.mCounterForHomeImages[0] >= main.mNumberOfHomeImages[0]);
	}

	private static void idle(long sleepMs) throws InterruptedException {
		shadowOf(Looper.getMainLooper()).idle();
		Thread.sleep(sleepMs);
	}

	private static void printTexts(View view) {
		// A hidden view is skipped together with its whole subtree.
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			// Multi-line texts are kept on one output line, with " / " between the lines.
			out("  " + ((TextView) view).getText().toString().replace("\n", " / "));
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printTexts(((ViewGroup) view).getChildAt(i));
			}
		}
	}

	private static void writePng(Activity activity, String path) throws Exception {
		View decor = activity.getWindow().getDecorView();
		// The bitmap has the decor view's laid-out size, which requires the view to have been laid
		// out by setup.
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		File file = new File(path);
		// Creates target/ if needed, so the write works in a clean checkout.
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		// PNG is lossless, so the quality value of 100 has no effect.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		out("Screen: " + file.getAbsolutePath());
	}

	private static void out(String line) {
		System.out.println(line);
	}
}
