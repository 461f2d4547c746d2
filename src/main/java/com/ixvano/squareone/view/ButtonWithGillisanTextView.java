/*
 * Styles a Button with the app's themed background drawable, white text and a typeface loaded from
 * the asset font file. Each of the three constructors repeats the same steps after super, so a
 * button made in code (one argument) looks the same as one inflated from layout XML (two or three
 * arguments).
 */
package com.ixvano.squareone.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.Button;

import com.ixvano.squareone.R;

public class ButtonWithGillisanTextView extends Button{
	/**
	 * Holds the constructor's context. It is read only to reach the assets for the font.
	 */
	Context mContext;
    public ButtonWithGillisanTextView(Context cxt) {
        super(cxt);
        mContext=cxt;
        // These calls run after super has applied the XML attributes, so this background and text
        // color replace any that a layout sets.
        setBackgroundResource(R.drawable.button_theme_color);
        this.setTextColor(getResources().getColor(R.color.white));
        Typeface tf = Typeface.createFromAsset(mContext.getAssets(), "fonts/gillsans.ttf");      
		this.setTypeface(tf);
    }

    public ButtonWithGillisanTextView(Context cxt, AttributeSet attrs, int defStyle) {
        super(cxt, attrs, defStyle);
        mContext=cxt;
        setBackgroundResource(R.drawable.button_theme_color);
        this.setTextColor(getResources().getColor(R.color.white));
        Typeface tf = Typeface.createFromAsset(mContext.getAssets(), "fonts/gillsans.ttf");      
		this.setTypeface(tf);
    }

    public ButtonWithGillisanTextView(Context cxt, AttributeSet attrs) {
        super(cxt, attrs);
        mContext=cxt;
        setBackgroundResource(R.drawable.button_theme_color);
        this.setTextColor(getResources().getColor(R.color.white));
        Typeface tf = Typeface.createFromAsset(mContext.getAssets(), "fonts/gillsans.ttf");      
		this.setTypeface(tf);
    }
}
