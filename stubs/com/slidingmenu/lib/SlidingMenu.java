/*
 * Stand-in for the SlidingMenu library (com.slidingmenu.lib.SlidingMenu), which no Maven repository
 * serves. Written from the app's calls: a view that holds the content above a left menu and an
 * optional right (secondary) menu. The content slides aside to show a menu, by call or by a
 * horizontal drag (touch modes), with a shadow at the content's edge and a canvas transformer
 * applied to the menu as it opens.
 */
package com.slidingmenu.lib;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {

	public static final int LEFT = 0;
	public static final int LEFT_RIGHT = 2;

	public static final int TOUCHMODE_MARGIN = 0;
	public static final int TOUCHMODE_FULLSCREEN = 1;
	public static final int TOUCHMODE_NONE = 2;

	/** Transforms the menu's canvas as it is drawn; percentOpen runs from 0 (closed) to 1 (open). */
	public interface CanvasTransformer {
		void transformCanvas(Canvas canvas, float percentOpen);
	}

	private final FrameLayout mMenu;
	private final FrameLayout mSecondaryMenu;
	private final FrameLayout mContent;
	private int mMode = LEFT;
	private int mTouchModeAbove = TOUCHMODE_MARGIN;
	private int mBehindOffset;
	private int mShadowWidth;
	private Drawable mShadowDrawable;
	private Drawable mSecondaryShadowDrawable;
	private CanvasTransformer mTransformer;

	// the content's horizontal offset: > 0 shows the menu, < 0 the secondary menu
	private float mOffset;
	// 0 content, 1 menu, 2 secondary menu: where the content is, or is going
	private int mState;
	private ValueAnimator mAnimator;

	private final int mTouchSlop;
	private float mDownX, mDownY, mDownOffset;
	private boolean mDragging;

	public SlidingMenu(Context context) {
		super(context);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mMenu = new FrameLayout(context);
		mSecondaryMenu = new FrameLayout(context);
		mContent = new FrameLayout(context);
		addView(mMenu, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(mSecondaryMenu, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(mContent, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		setWillNotDraw(false);
		updateBehind();
	}

	public void setContent(View content) {
		mContent.removeAllViews();
		mContent.addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setMenu(int layoutRes) {
		setView(mMenu, layoutRes);
	}

	public void setSecondaryMenu(int layoutRes) {
		setView(mSecondaryMenu, layoutRes);
	}

	private void setView(FrameLayout frame, int layoutRes) {
		frame.removeAllViews();
		LayoutInflater.from(getContext()).inflate(layoutRes, frame, true);
	}

	public void setMode(int mode) {
		if (mode != LEFT_RIGHT && mState == 2) {
			showContent(false);
		}
		mMode = mode;
	}

	public void setTouchModeAbove(int touchMode) {
		mTouchModeAbove = touchMode;
	}

	/** The width of content left in view when a menu is open. */
	public void setBehindOffset(int px) {
		mBehindOffset = px;
		requestLayout();
	}

	public void setBehindOffsetRes(int resId) {
		setBehindOffset(getResources().getDimensionPixelSize(resId));
	}

	public void setShadowWidthRes(int resId) {
		mShadowWidth = getResources().getDimensionPixelSize(resId);
		invalidate();
	}

	public void setShadowDrawable(int resId) {
		mShadowDrawable = getResources().getDrawable(resId);
		invalidate();
	}

	public void setSecondaryShadowDrawable(int resId) {
		mSecondaryShadowDrawable = getResources().getDrawable(resId);
		invalidate();
	}

	public void setBehindCanvasTransformer(CanvasTransformer transformer) {
		mTransformer = transformer;
	}

	public boolean isMenuShowing() {
		return mState != 0;
	}

	public boolean isSecondaryMenuShowing() {
		return mState == 2;
	}

	public void showContent() {
		showContent(true);
	}

	public void showContent(boolean animate) {
		slideTo(0, animate);
	}

	public void showMenu() {
		showMenu(true);
	}

	public void showMenu(boolean animate) {
		slideTo(1, animate);
	}

	public void showSecondaryMenu() {
		showSecondaryMenu(true);
	}

	public void showSecondaryMenu(boolean animate) {
		if (mMode == LEFT_RIGHT) {
			slideTo(2, animate);
		}
	}

	private int getMenuWidth() {
		return Math.max(0, getWidth() - mBehindOffset);
	}

	private float targetOffset(int state) {
		return state == 1 ? getMenuWidth() : state == 2 ? -getMenuWidth() : 0;
	}

	private void slideTo(int state, boolean animate) {
		mState = state;
		if (mAnimator != null) {
			mAnimator.cancel();
		}
		float target = targetOffset(state);
		if (!animate || getWidth() == 0 || target == mOffset) {
			setOffset(target);
			return;
		}
		mAnimator = ValueAnimator.ofFloat(mOffset, target);
		mAnimator.setDuration(250);
		mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			public void onAnimationUpdate(ValueAnimator animation) {
				setOffset((Float) animation.getAnimatedValue());
			}
		});
		mAnimator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				mAnimator = null;
			}
		});
		mAnimator.start();
	}

	private void setOffset(float offset) {
		mOffset = offset;
		mContent.setTranslationX(offset);
		updateBehind();
		invalidate();
	}

	private void updateBehind() {
		mMenu.setVisibility(mOffset > 0 ? VISIBLE : INVISIBLE);
		mSecondaryMenu.setVisibility(mOffset < 0 ? VISIBLE : INVISIBLE);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int menuWidth = Math.max(0, getMeasuredWidth() - mBehindOffset);
		int height = MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY);
		mMenu.measure(MeasureSpec.makeMeasureSpec(menuWidth, MeasureSpec.EXACTLY), height);
		mSecondaryMenu.measure(MeasureSpec.makeMeasureSpec(menuWidth, MeasureSpec.EXACTLY), height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		int width = r - l;
		mMenu.layout(0, 0, mMenu.getMeasuredWidth(), b - t);
		mSecondaryMenu.layout(width - mSecondaryMenu.getMeasuredWidth(), 0, width, b - t);
		if (mAnimator == null && !mDragging) {
			setOffset(targetOffset(mState)); // keeps an open menu open across a size change
		}
	}

	@Override
	protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
		if (child == mContent || mTransformer == null) {
			return super.drawChild(canvas, child, drawingTime);
		}
		int menuWidth = getMenuWidth();
		float percentOpen = menuWidth == 0 ? 0 : Math.min(1f, Math.abs(mOffset) / menuWidth);
		canvas.save();
		mTransformer.transformCanvas(canvas, percentOpen);
		boolean result = super.drawChild(canvas, child, drawingTime);
		canvas.restore();
		return result;
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		// the shadow falls from the content's edge onto the open menu
		if (mOffset > 0 && mShadowDrawable != null) {
			mShadowDrawable.setBounds((int) mOffset - mShadowWidth, 0, (int) mOffset, getHeight());
			mShadowDrawable.draw(canvas);
		} else if (mOffset < 0 && mSecondaryShadowDrawable != null) {
			int edge = getWidth() + (int) mOffset;
			mSecondaryShadowDrawable.setBounds(edge, 0, edge + mShadowWidth, getHeight());
			mSecondaryShadowDrawable.draw(canvas);
		}
	}

	// TOUCH: a horizontal drag on the content moves it (as the touch mode allows); a tap on the
	// content while a menu is open closes the menu.

	private boolean canStartDrag(float downX) {
		if (mState != 0) return true;
		if (mTouchModeAbove == TOUCHMODE_FULLSCREEN) return true;
		if (mTouchModeAbove == TOUCHMODE_MARGIN) {
			int margin = (int) (48 * getResources().getDisplayMetrics().density);
			return downX < margin || (mMode == LEFT_RIGHT && downX > getWidth() - margin);
		}
		return false;
	}

	private boolean onContent(float x) {
		return x >= mContent.getLeft() + mOffset && x < mContent.getRight() + mOffset;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mDownY = ev.getY();
			mDownOffset = mOffset;
			mDragging = false;
			// with a menu open, the content takes no touches of its own
			return mState != 0 && onContent(mDownX);
		case MotionEvent.ACTION_MOVE:
			float dx = ev.getX() - mDownX;
			float dy = ev.getY() - mDownY;
			if (onContent(mDownX) && canStartDrag(mDownX) && Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(dy)) {
				mDragging = true;
				return true;
			}
			break;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			return true;
		case MotionEvent.ACTION_MOVE:
			if (!mDragging && canStartDrag(mDownX) && Math.abs(ev.getX() - mDownX) > mTouchSlop) {
				mDragging = true;
			}
			if (mDragging) {
				if (mAnimator != null) mAnimator.cancel();
				float offset = mDownOffset + ev.getX() - mDownX;
				float min = mMode == LEFT_RIGHT && mSecondaryMenu.getChildCount() > 0 ? -getMenuWidth() : 0;
				setOffset(Math.max(min, Math.min(getMenuWidth(), offset)));
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (mDragging) {
				mDragging = false;
				// settle on the side the content is nearer to
				float half = getMenuWidth() / 2f;
				slideTo(mOffset > half ? 1 : mOffset < -half ? 2 : 0, true);
			} else if (mState != 0) {
				showContent();
			}
			return true;
		}
		return false;
	}
}
