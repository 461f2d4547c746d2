/*
 * Runs a background thread that cycles the home screen background. On each pass it asks HomeScreen
 * to show the next drawable and, when a home image list was loaded, the id of the matching entry.
 * startSlideShow stops any earlier thread and starts a new one; pauseSlideShow sets the stop flag
 * and interrupts the thread, waiting briefly for it to end. mPos is the shared position, advanced
 * under the object's lock by getNextPhoto.
 */
package com.ixvano.squareone;

import android.util.Log;

import com.ixvano.squareone.fragments.HomeScreen;

import java.util.ArrayList;
import java.util.HashMap;

public class PhotoSlideManager {
	private int mPos = -1;
	private int iTransitionTimeInSec = 5;
	public volatile boolean mbStopSlideShow; // true means the slide show is not running
	private Thread mSlideThread;

	/**
	 * Ten drawables, the five backgrounds twice. The position is taken modulo this length, so the
	 * index stays in range even when the loaded list is longer.
	 */
	private int[] mImageIds = { R.drawable.bg_home1, R.drawable.bg_home2, R.drawable.bg_home3, R.drawable.bg_home4, R.drawable.bg_home5,
			R.drawable.bg_home1, R.drawable.bg_home2, R.drawable.bg_home3, R.drawable.bg_home4, R.drawable.bg_home5};

    private ArrayList<HashMap<String, Object>> mHomeImagesAl;
	private HomeScreen mHomeScreen;

	public PhotoSlideManager(HomeScreen content) {
		mHomeScreen = content;
	}

	public boolean isSlideShowRunning() {
		return !mbStopSlideShow;
	}

	public int getTransitionTimeInSec() {
		return iTransitionTimeInSec;
	}

	public void setTransitionTimeInSec(int iTransitionTimeInSec) {
		this.iTransitionTimeInSec = iTransitionTimeInSec;
	}

	private Thread createSlideThread() {
        // The list is reloaded on every start, so each new slide show uses the current home image
        // data.
        mHomeImagesAl = Util.loadGson(mHomeScreen.getActivity(), "android_home");

		Thread t = new Thread("PhotoManagerThread") {
			public void run() {
				try {
					while (!mbStopSlideShow) {
						int imageLoc = getNextPhoto();

                        Integer id = 0;

                        if (mHomeImagesAl != null && mHomeImagesAl.size() != 0) {
                            HashMap<String, Object> imagesDetail = mHomeImagesAl.get(mPos);

                            Log.d("test", "testing imagesDetail BEFORE");
                            // The id is stored as a Double, hence the cast before intValue. A
                            // missing or non-numeric id throws, which ends the loop through the
                            // general catch below.
                            id = ((Double)imagesDetail.get("id")).intValue();
                            Log.d("test", "testing imagesDetail AFTER");
                        }

						show(imageLoc, id);

						// The delay is read on each pass, so setTransitionTimeInSec takes effect
						// from the next wait; the default of 5 gives 5000 ms.
						Thread.sleep(iTransitionTimeInSec * 1000);
					}
				} catch (InterruptedException ie) // ignoring this exception
				{
				} catch (Exception e) {
                    Log.e("test", e.toString());
                    // the loop has ended, so the slide show no longer runs
                    mbStopSlideShow = true;
                } // handle other exception
			}
		};
		return t;
	}

	// wrap around
	public synchronized int getNextPhoto() {
		// Example with three loaded entries: mPos runs 0, 1, 2 and then wraps to 0, returning
		// bg_home1, bg_home2, bg_home3, then bg_home1 again. Without a list it wraps after 10.
		mPos++;

        if (mHomeImagesAl != null && mHomeImagesAl.size() != 0) {
            if (mPos >= mHomeImagesAl.size() || mPos < 0) {
                mPos = 0;
            }
        } else if (mPos >= mImageIds.length || mPos < 0) {
			mPos = 0;
		}

		return mImageIds[mPos % mImageIds.length];
	}

	public synchronized void show(int id, int fileID) {
		if (mHomeScreen != null) {
			mHomeScreen.show(id, fileID);
		}
	}

	public synchronized void startSlideShow() {
		pauseSlideShow();
		mbStopSlideShow = false;
		mSlideThread = createSlideThread();
		mSlideThread.start();
	}

	public synchronized void pauseSlideShow() {
		mbStopSlideShow = true;

		// hack to stop animation
		if (mHomeScreen.mSwitcher != null) {
			mHomeScreen.mSwitcher.setAnimation(null);
		}

		boolean bSuccess = false;

		// Up to ten tries of an interrupt plus a 50 ms sleep, about half a second in all. The
		// field is cleared only once the thread is seen dead, so a thread still alive after the
		// tenth try stays referenced.
		for (int i = 0; i < 10; i++) {
			if (mSlideThread == null) {
				// no running thread, so just return
				bSuccess = true;
				break;
			} else if (mSlideThread.isAlive()) {
				mSlideThread.interrupt();
				try {
					Thread.sleep(50); // Sleep for a bit and see if interrupt
										// works
				} catch (InterruptedException ie) // Ignore
				{
				}
			} else {
				bSuccess = true;
				mSlideThread = null;
				break;
			}
		}
	}
}
