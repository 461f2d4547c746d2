/*
 * Stand-in for de.ankri.views.Switch, a back-port of the on/off switch to old Android versions.
 * Hands on to android.widget.Switch, which every Android version this app runs on has.
 */
package de.ankri.views;

import android.content.Context;
import android.util.AttributeSet;

public class Switch extends android.widget.Switch {

	public Switch(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
