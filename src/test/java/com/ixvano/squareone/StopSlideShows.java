package com.ixvano.squareone;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

/**
 * Surefire's listener: ends the home slideshow threads that a test's MainActivity left running,
 * so that they post nothing into the next test.
 */
public class StopSlideShows extends RunListener {
	@Override
	public void testFinished(Description description) {
		for (Thread t : Thread.getAllStackTraces().keySet())
			if (t.getName().equals("PhotoManagerThread"))
				t.interrupt();
	}
}
