/*
 * Gives a Button the asset font's typeface while leaving its background and text color to the
 * theme or the layout XML.
 */
package com.ixvano.squareone.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.Button;

public class ButtonWithGillisanTextViewWithoutBG extends Button{
	/**
	 * Holds the constructor's context. It is read only for the asset lookup.
	 */
	Context mContext;
    public ButtonWithGillisanTextViewWithoutBG(Context cxt) {
        super(cxt);
        mContext=cxt;
        // Every instance loads the font file from assets again. Because this runs after super, it
        // replaces any typeface given in XML attributes.
        Typeface tf = Typeface.createFromAsset(mContext.getAssets(), "fonts/gillsans.ttf");      
		this.setTypeface(tf);
    }

    public ButtonWithGillisanTextViewWithoutBG(Context cxt, AttributeSet attrs, int defStyle) {
        super(cxt, attrs, defStyle);
        mContext=cxt;
        Typeface tf = Typeface.createFromAsset(mContext.getAssets(), "fonts/gillsans.ttf");      
		this.setTypeface(tf);
    }

    public ButtonWithGillisanTextViewWithoutBG(Context cxt, AttributeSet attrs) {
        super(cxt, attrs);
        mContext=cxt;
        Typeface tf = Typeface.createFromAsset(mContext.getAssets(), "fonts/gillsans.ttf");      
		this.setTypeface(tf);
    }
}
