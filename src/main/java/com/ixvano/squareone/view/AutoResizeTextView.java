/*
 * The text size read at construction is kept as the ceiling. Text and size changes only raise a
 * flag, and onLayout does the fitting before the normal layout runs. resizeText measures with a
 * StaticLayout and steps the size down one pixel per try.
 */
package com.ixvano.squareone.view;

import android.content.Context;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * TextView that shrinks its text, from the size set in XML down to MIN_TEXT_SIZE_SP, until the
 * whole text fits the view's height.
 */
public class AutoResizeTextView extends TextView {
	private static final float MIN_TEXT_SIZE_SP = 8;
	private float mMaxTextSize;
	private boolean mNeedsResize;

	public AutoResizeTextView(Context context) {
		super(context);
		mMaxTextSize = getTextSize();
	}

	public AutoResizeTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mMaxTextSize = getTextSize();
	}

	public AutoResizeTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mMaxTextSize = getTextSize();
	}

	@Override
	protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
		super.onTextChanged(text, start, lengthBefore, lengthAfter);
		mNeedsResize = true;
		// A text change may leave the bounds unchanged, so the layout is requested explicitly to
		// reach onLayout with the flag set.
		requestLayout();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (w != oldw || h != oldh) {
			mNeedsResize = true;
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		if (changed || mNeedsResize) {
			resizeText(right - left - getCompoundPaddingLeft() - getCompoundPaddingRight(),
					bottom - top - getCompoundPaddingTop() - getCompoundPaddingBottom());
		}
		super.onLayout(changed, left, top, right, bottom);
	}

	private void resizeText(int width, int height) {
		CharSequence text = getText();
		if (width <= 0 || height <= 0 || text == null || text.length() == 0 || mMaxTextSize == 0) {
			return;
		}
		// Cleared only once a real resize starts, so a pass with zero size or empty text retries
		// on the next layout.
		mNeedsResize = false;
		float minSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, MIN_TEXT_SIZE_SP, getResources().getDisplayMetrics());
		TextPaint paint = new TextPaint(getPaint());
		float size = mMaxTextSize;
		while (size > minSize) {
			paint.setTextSize(size);
			StaticLayout layout = new StaticLayout(text, paint, width, Layout.Alignment.ALIGN_NORMAL,
					getLineSpacingMultiplier(), getLineSpacingExtra(), true);
			if (layout.getHeight() <= height) {
				break;
			}
			// At density 2 with a 30 px ceiling, the minimum is 16 px and sizes 30, 29 and so on
			// are tried. When nothing larger fits, 16 is used without being measured.
			size = Math.max(minSize, size - 1);
		}
		setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
	}
}
