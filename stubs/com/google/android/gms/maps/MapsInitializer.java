/*
 * Stand-in for com.google.android.gms.maps.MapsInitializer of Google Play Services Maps (not on
 * Maven Central): the plain map stand-in needs no set-up.
 */
package com.google.android.gms.maps;

import android.content.Context;

public final class MapsInitializer {

	public static void initialize(Context context) {
	}
}
