/*
 * Recomputes a cover-scale matrix whenever the frame or the drawable changes, since either one
 * alters the ratio between image and view.
 */
package com.ixvano.squareone.view;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Fills the view with the image, scaled to cover it, centred horizontally and anchored at the top
 * (the bottom or the sides are cropped).
 */
public class CenterTopImageView extends ImageView {

	public CenterTopImageView(Context context) {
		super(context);
		setScaleType(ScaleType.MATRIX);
	}

	public CenterTopImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.MATRIX);
	}

	@Override
	protected boolean setFrame(int l, int t, int r, int b) {
		boolean changed = super.setFrame(l, t, r, b);
		updateMatrix();
		return changed;
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		updateMatrix();
	}

	@Override
	public void setImageResource(int resId) {
		super.setImageResource(resId);
		updateMatrix();
	}

	private void updateMatrix() {
		Drawable d = getDrawable();
		int viewWidth = getWidth() - getPaddingLeft() - getPaddingRight();
		int viewHeight = getHeight() - getPaddingTop() - getPaddingBottom();
		// Before the first layout the view has no size; setFrame calls this again once it has one.
		if (d == null || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0 || viewWidth <= 0 || viewHeight <= 0)
			return;
		// The larger ratio makes the image cover both sides. A 100x200 image in a 300x300 view
		// gets scale 3 and is drawn 300x600, so its lower 300 px are cut off.
		float scale = Math.max((float) viewWidth / d.getIntrinsicWidth(), (float) viewHeight / d.getIntrinsicHeight());
		Matrix matrix = new Matrix();
		matrix.setScale(scale, scale);
		// Only x is centred; y stays 0, which keeps the top edge.
		matrix.postTranslate((viewWidth - d.getIntrinsicWidth() * scale) / 2f, 0);
		setImageMatrix(matrix);
	}
}
