package com.ixvano.squareone.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * An overlay laid over mContent that draws mSecondaryShadowDrawable, mShadowWidth wide, along the
 * content's left edge, where a page slid in over another meets the page beneath.
 */
public class Shadow extends View {
	public int mShadowWidth;
	public Drawable mSecondaryShadowDrawable;
	public View mContent;

	public Shadow(Context context) {
		super(context);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mSecondaryShadowDrawable == null || mContent == null)
			return;
		mSecondaryShadowDrawable.setBounds(0, 0, mShadowWidth, mContent.getHeight());
		mSecondaryShadowDrawable.draw(canvas);
	}
}
