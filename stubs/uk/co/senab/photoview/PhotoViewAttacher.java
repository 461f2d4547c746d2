/*
 * Stand-in for the app's modified PhotoView library (uk.co.senab.photoview.PhotoViewAttacher with
 * map pins), which no Maven repository serves; written from the calls in MapFragment and
 * MapFragmentSimple. Attached to an ImageView, it fits the picture in the view; pinch zooms it,
 * drag moves it, double tap zooms in or back out, taps are reported to the listeners. Each pin's
 * view (laid in a container over the ImageView) is moved so that its tip stays on its point of
 * the picture, given in the coordinates of the original picture (imageWidth x imageHeight).
 */
package uk.co.senab.photoview;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.WeakHashMap;

public class PhotoViewAttacher implements View.OnTouchListener, ViewTreeObserver.OnGlobalLayoutListener {

	private static final float MAX_SCALE = 3f;
	private static final float MID_SCALE = 1.75f;

	/** The attacher now serving each ImageView: a new one takes over from the last. */
	private static final WeakHashMap<ImageView, PhotoViewAttacher> sAttached = new WeakHashMap<ImageView, PhotoViewAttacher>();

	/** A pin: its view, and the point of the original picture its tip marks. */
	public class PinDetail {
		public View pinImage;
		public String storeName;
		public int xCoordinate;
		public int yCoordinate;
		public int pinHeight;
		public boolean isWhereAmIPin;
		/** The pin points up: its top, not its bottom, is on the point. */
		public boolean flipped;
	}

	public interface OnMatrixChangedListener {
		void onMatrixChanged(RectF rect);
	}

	/** x and y are the tapped point's share (0..1) of the displayed picture's width and height. */
	public interface OnPhotoTapListener {
		void onPhotoTap(View view, float x, float y);
	}

	/** x and y are the tapped point in the view. */
	public interface OnViewTapListener {
		void onViewTap(View view, float x, float y);
	}

	/** A tap anywhere on the page (the view), in view coordinates. */
	public interface OnPageTabListener {
		void onPageTab(View view, float x, float y);
	}

	private ImageView mImageView;
	private final ArrayList<PinDetail> mPins;
	private final float mImageWidth;
	private final float mImageHeight;

	private final Matrix mBaseMatrix = new Matrix();
	private final Matrix mSuppMatrix = new Matrix();
	private final Matrix mDrawMatrix = new Matrix();
	private final RectF mDisplayRect = new RectF();
	private final ScaleGestureDetector mScaleDetector;
	private final GestureDetector mGestureDetector;
	private int mViewWidth, mViewHeight, mDrawableWidth, mDrawableHeight;

	private OnMatrixChangedListener mMatrixChangeListener;
	private OnPhotoTapListener mPhotoTapListener;
	private OnViewTapListener mViewTapListener;
	private OnPageTabListener mPageTabListener;

	/** The last argument is false at every caller; this stand-in has no use for it. */
	public PhotoViewAttacher(ImageView imageView, ArrayList<PinDetail> pins, float imageWidth, float imageHeight, boolean unused) {
		PhotoViewAttacher last = sAttached.get(imageView);
		if (last != null) last.cleanup();
		sAttached.put(imageView, this);
		mImageView = imageView;
		mPins = pins;
		mImageWidth = imageWidth;
		mImageHeight = imageHeight;
		mScaleDetector = new ScaleGestureDetector(imageView.getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
				return true;
			}
		});
		mGestureDetector = new GestureDetector(imageView.getContext(), new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
				if (mScaleDetector.isInProgress()) return false;
				mSuppMatrix.postTranslate(-dx, -dy);
				applyMatrix();
				// At the picture's edge a sideways drag goes on to the parent (e.g. a sliding menu).
				RectF r = getDisplayRect();
				ViewParent parent = mImageView.getParent();
				if (parent != null && Math.abs(dx) > Math.abs(dy)
						&& ((dx < 0 && r.left >= 0) || (dx > 0 && r.right <= mViewWidth))) {
					parent.requestDisallowInterceptTouchEvent(false);
				}
				return true;
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				float scale = getScale();
				zoomBy((scale < MID_SCALE ? MID_SCALE : 1f) / scale, e.getX(), e.getY());
				return true;
			}

			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				float x = e.getX(), y = e.getY();
				RectF r = getDisplayRect();
				if (mPhotoTapListener != null && r.contains(x, y)) {
					mPhotoTapListener.onPhotoTap(mImageView, (x - r.left) / r.width(), (y - r.top) / r.height());
				}
				if (mViewTapListener != null) mViewTapListener.onViewTap(mImageView, x, y);
				if (mPageTabListener != null) mPageTabListener.onPageTab(mImageView, x, y);
				return true;
			}
		});
		imageView.setScaleType(ImageView.ScaleType.MATRIX);
		imageView.setOnTouchListener(this);
		imageView.getViewTreeObserver().addOnGlobalLayoutListener(this);
		update();
	}

	public void setOnMatrixChangeListener(OnMatrixChangedListener listener) {
		mMatrixChangeListener = listener;
	}

	public void setOnPhotoTapListener(OnPhotoTapListener listener) {
		mPhotoTapListener = listener;
	}

	public void setOnViewTapListener(OnViewTapListener listener) {
		mViewTapListener = listener;
	}

	public void setOnPageTabListener(OnPageTabListener listener) {
		mPageTabListener = listener;
	}

	/** Fits the picture in the view again (zoom 1) and lays the pins on it. */
	public void update() {
		if (mImageView == null) return;
		mViewWidth = mImageView.getWidth() - mImageView.getPaddingLeft() - mImageView.getPaddingRight();
		mViewHeight = mImageView.getHeight() - mImageView.getPaddingTop() - mImageView.getPaddingBottom();
		Drawable d = mImageView.getDrawable();
		mDrawableWidth = d == null ? 0 : d.getIntrinsicWidth();
		mDrawableHeight = d == null ? 0 : d.getIntrinsicHeight();
		mBaseMatrix.reset();
		if (mDrawableWidth > 0 && mDrawableHeight > 0 && mViewWidth > 0 && mViewHeight > 0) {
			mBaseMatrix.setRectToRect(new RectF(0, 0, mDrawableWidth, mDrawableHeight),
					new RectF(0, 0, mViewWidth, mViewHeight), Matrix.ScaleToFit.CENTER);
		}
		mSuppMatrix.reset();
		applyMatrix();
	}

	/** Lets go of the ImageView. */
	public void cleanup() {
		if (mImageView == null) return;
		ViewTreeObserver observer = mImageView.getViewTreeObserver();
		if (observer.isAlive()) observer.removeOnGlobalLayoutListener(this);
		mImageView.setOnTouchListener(null);
		if (sAttached.get(mImageView) == this) sAttached.remove(mImageView);
		mImageView = null;
	}

	/** The displayed picture's bounds in the view. */
	public RectF getDisplayRect() {
		mDisplayRect.set(0, 0, mDrawableWidth, mDrawableHeight);
		mDrawMatrix.mapRect(mDisplayRect);
		return mDisplayRect;
	}

	public float getScale() {
		float[] values = new float[9];
		mSuppMatrix.getValues(values);
		return values[Matrix.MSCALE_X];
	}

	@Override
	public void onGlobalLayout() {
		if (mImageView == null) return;
		Drawable d = mImageView.getDrawable();
		int dw = d == null ? 0 : d.getIntrinsicWidth();
		int dh = d == null ? 0 : d.getIntrinsicHeight();
		int vw = mImageView.getWidth() - mImageView.getPaddingLeft() - mImageView.getPaddingRight();
		int vh = mImageView.getHeight() - mImageView.getPaddingTop() - mImageView.getPaddingBottom();
		if (dw != mDrawableWidth || dh != mDrawableHeight || vw != mViewWidth || vh != mViewHeight) {
			update();
		} else {
			placePins();
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (event.getActionMasked() == MotionEvent.ACTION_DOWN && v.getParent() != null) {
			v.getParent().requestDisallowInterceptTouchEvent(true);
		}
		mScaleDetector.onTouchEvent(event);
		mGestureDetector.onTouchEvent(event);
		return true;
	}

	private void zoomBy(float factor, float focusX, float focusY) {
		float scale = getScale();
		float target = Math.max(1f, Math.min(MAX_SCALE, scale * factor));
		mSuppMatrix.postScale(target / scale, target / scale, focusX, focusY);
		applyMatrix();
	}

	/** Keeps the picture over the view (centred where it is smaller), shows it and moves the pins. */
	private void applyMatrix() {
		if (mImageView == null) return;
		mDrawMatrix.set(mBaseMatrix);
		mDrawMatrix.postConcat(mSuppMatrix);
		RectF r = getDisplayRect();
		float dx = 0, dy = 0;
		if (r.width() <= mViewWidth) dx = (mViewWidth - r.width()) / 2 - r.left;
		else if (r.left > 0) dx = -r.left;
		else if (r.right < mViewWidth) dx = mViewWidth - r.right;
		if (r.height() <= mViewHeight) dy = (mViewHeight - r.height()) / 2 - r.top;
		else if (r.top > 0) dy = -r.top;
		else if (r.bottom < mViewHeight) dy = mViewHeight - r.bottom;
		mSuppMatrix.postTranslate(dx, dy);
		mDrawMatrix.postTranslate(dx, dy);
		mImageView.setImageMatrix(mDrawMatrix);
		placePins();
		if (mMatrixChangeListener != null) mMatrixChangeListener.onMatrixChanged(getDisplayRect());
	}

	private void placePins() {
		if (mPins == null || mImageView == null || mImageWidth <= 0 || mImageHeight <= 0) return;
		int[] imageAt = new int[2];
		int[] parentAt = new int[2];
		mImageView.getLocationInWindow(imageAt);
		for (PinDetail pin : mPins) {
			View v = pin.pinImage;
			if (v == null) continue;
			float[] p = {pin.xCoordinate * mDrawableWidth / mImageWidth, pin.yCoordinate * mDrawableHeight / mImageHeight};
			mDrawMatrix.mapPoints(p);
			if (v.getParent() instanceof View) {
				((View) v.getParent()).getLocationInWindow(parentAt);
			} else {
				parentAt[0] = imageAt[0];
				parentAt[1] = imageAt[1];
			}
			int width = v.getWidth();
			if (width == 0) {
				v.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
						View.MeasureSpec.makeMeasureSpec(pin.pinHeight, View.MeasureSpec.EXACTLY));
				width = v.getMeasuredWidth();
			}
			float left = imageAt[0] - parentAt[0] + mImageView.getPaddingLeft() + p[0] - width / 2f;
			float top = imageAt[1] - parentAt[1] + mImageView.getPaddingTop() + p[1] - (pin.flipped ? 0 : pin.pinHeight);
			v.setTranslationX(left - v.getLeft());
			v.setTranslationY(top - v.getTop());
		}
	}
}
