package com.ixvano.squareone;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Animates a view's layout height from one value to another (pixels).
 */
public class ResizeAnimation extends Animation {
	private View mView;
	private float mFromHeight;
	private float mToHeight;

	public ResizeAnimation(View v, float fromHeight, float toHeight) {
		mView = v;
		mFromHeight = fromHeight;
		mToHeight = toHeight;
		setDuration(500);
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		mView.getLayoutParams().height = (int) (mFromHeight + (mToHeight - mFromHeight) * interpolatedTime);
		mView.requestLayout();
	}

	@Override
	public boolean willChangeBounds() {
		return true;
	}
}
