/*
 * mMatrix holds the whole transform and mZoom the factor over the fitted size. fitImage resets
 * both whenever the picture or the view size changes. Pinches and one-finger drags change the
 * matrix, and each change passes through fixTranslation. canScrollHorizontally reads the same
 * mapped rectangle to tell a parent whether the drag can move the picture.
 */
package com.ixvano.squareone.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * ImageView that fits its picture to the view and lets the user pinch-zoom it (up to setMaxZoom
 * times the fitted size) and drag the zoomed picture. While the picture can still move sideways it
 * keeps horizontal drags, so a surrounding ViewPager pages only at the picture's edges.
 */
public class TouchImageView extends ImageView {
	private final Matrix mMatrix = new Matrix();
	private float mZoom = 1f, mMaxZoom = 3f;
	private float mLastX, mLastY;
	private ScaleGestureDetector mScaleDetector;

	public TouchImageView(Context context) {
		super(context);
		init(context);
	}

	public TouchImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		setScaleType(ScaleType.MATRIX);
		mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				// The zoom is clamped to 1..mMaxZoom and only its ratio to the current zoom is
				// applied. At 2.5 with a max of 3, a pinch factor of 1.5 asks for 3.75, is cut to
				// 3, and the matrix scales by 1.2 about the focus.
				float zoom = Math.max(1f, Math.min(mMaxZoom, mZoom * detector.getScaleFactor()));
				float factor = zoom / mZoom;
				mZoom = zoom;
				mMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
				fixTranslation();
				return true;
			}
		});
	}

	public void setMaxZoom(float maxZoom) {
		mMaxZoom = maxZoom;
	}

	@Override
	public void setImageBitmap(Bitmap bm) {
		super.setImageBitmap(bm);
		fitImage();
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		fitImage();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		fitImage();
	}

	private void fitImage() {
		Drawable d = getDrawable();
		// mMatrix is checked because the superclass constructor can call setImageDrawable before
		// this class's field initialisers have run.
		if (d == null || mMatrix == null || getWidth() == 0 || getHeight() == 0 || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) {
			return;
		}
		float scale = Math.min((float) getWidth() / d.getIntrinsicWidth(), (float) getHeight() / d.getIntrinsicHeight());
		mMatrix.setScale(scale, scale);
		mMatrix.postTranslate((getWidth() - d.getIntrinsicWidth() * scale) / 2, (getHeight() - d.getIntrinsicHeight() * scale) / 2);
		mZoom = 1f;
		setImageMatrix(mMatrix);
	}

	private RectF imageRect() {
		Drawable d = getDrawable();
		RectF rect = new RectF(0, 0, d == null ? 0 : d.getIntrinsicWidth(), d == null ? 0 : d.getIntrinsicHeight());
		mMatrix.mapRect(rect);
		return rect;
	}

	// Keeps the picture centred where it is smaller than the view, and its edges at the view's edges
	// where it is larger.
	private void fixTranslation() {
		RectF r = imageRect();
		// In a 400-wide view, a picture spanning 20..520 gets dx = min(0, -20) + max(0, 400 - 520)
		// = -20, which moves its left edge to 0. A picture spanning -50..450 gets dx 0.
		float dx = r.width() <= getWidth() ? (getWidth() - r.width()) / 2 - r.left : Math.min(0, -r.left) + Math.max(0, getWidth() - r.right);
		float dy = r.height() <= getHeight() ? (getHeight() - r.height()) / 2 - r.top : Math.min(0, -r.top) + Math.max(0, getHeight() - r.bottom);
		mMatrix.postTranslate(dx, dy);
		setImageMatrix(mMatrix);
	}

	@Override
	public boolean canScrollHorizontally(int direction) {
		RectF r = imageRect();
		// The half-pixel margin keeps float rounding after a fit from reporting an edge that can
		// scroll.
		return direction < 0 ? r.left < -0.5f : r.right > getWidth() + 0.5f;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		mScaleDetector.onTouchEvent(event);
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mLastX = event.getX();
			mLastY = event.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			if (!mScaleDetector.isInProgress() && event.getPointerCount() == 1) {
				mMatrix.postTranslate(event.getX() - mLastX, event.getY() - mLastY);
				fixTranslation();
			}
			mLastX = event.getX();
			mLastY = event.getY();
			break;
		case MotionEvent.ACTION_POINTER_UP:
			// When a finger lifts, the anchor moves to a remaining finger so the next move does
			// not jump; index 1 is taken when finger 0 lifts.
			mLastX = event.getX(event.getActionIndex() == 0 ? 1 : 0);
			mLastY = event.getY(event.getActionIndex() == 0 ? 1 : 0);
			break;
		}
		return true;
	}
}
