package com.ixvano.squareone.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView in the app's bold Gill Sans face (assets fonts/gillsansbold.ttf). The face is loaded
 * once and shared by every instance.
 */
public class GillisanBoldTextView extends TextView {
	private static Typeface sTypeface;

	public GillisanBoldTextView(Context cxt) {
		super(cxt);
		setGillisanTypeface(cxt);
	}

	public GillisanBoldTextView(Context cxt, AttributeSet attrs) {
		super(cxt, attrs);
		setGillisanTypeface(cxt);
	}

	public GillisanBoldTextView(Context cxt, AttributeSet attrs, int defStyle) {
		super(cxt, attrs, defStyle);
		setGillisanTypeface(cxt);
	}

	private void setGillisanTypeface(Context cxt) {
		if (sTypeface == null) {
			sTypeface = Typeface.createFromAsset(cxt.getAssets(), "fonts/gillsansbold.ttf");
		}
		setTypeface(sTypeface);
	}
}
