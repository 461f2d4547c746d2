package com.ixvano.squareone;

import android.content.Context;
import android.os.CountDownTimer;
import android.os.SystemClock;

/**
 * A count down that can be paused and resumed. start() runs it for the time left (the whole time
 * after a cancel); when it runs out it tells the home screen through timerFinished().
 */
public class CountDownTimerPausable {
	AppDelegate mSOAppDelegate;
	private long mMillisInFuture;
	private long mMillisRemaining;
	private long mCountDownInterval;
	private long mStartTime;
	private CountDownTimer mTimer;

	public CountDownTimerPausable(Context context, long millisInFuture, long countDownInterval, AppDelegate appDelegate) {
		mSOAppDelegate = appDelegate;
		mMillisInFuture = millisInFuture;
		mMillisRemaining = millisInFuture;
		mCountDownInterval = countDownInterval;
	}

	public synchronized void start() {
		if (mTimer != null)
			return; // already running
		mStartTime = SystemClock.elapsedRealtime();
		mTimer = new CountDownTimer(mMillisRemaining, mCountDownInterval) {
			@Override
			public void onTick(long millisUntilFinished) {
			}

			@Override
			public void onFinish() {
				mTimer = null;
				mMillisRemaining = mMillisInFuture;
				if (mSOAppDelegate.mHomeScreen != null)
					mSOAppDelegate.mHomeScreen.timerFinished();
			}
		}.start();
	}

	public synchronized void pause() {
		if (mTimer == null)
			return;
		mTimer.cancel();
		mTimer = null;
		mMillisRemaining = Math.max(0, mMillisRemaining - (SystemClock.elapsedRealtime() - mStartTime));
	}

	public synchronized void cancel() {
		if (mTimer != null)
			mTimer.cancel();
		mTimer = null;
		mMillisRemaining = mMillisInFuture;
	}
}
