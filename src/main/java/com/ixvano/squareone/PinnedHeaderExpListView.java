package com.ixvano.squareone;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

/**
 * An ExpandableListView that keeps the header of the group at the top of the list pinned while its
 * rows scroll by. The next group's header pushes the pinned one up and out. The adapter fills the
 * pinned header through PinnedHeaderAdapter, and the list's scroll listener calls
 * configureHeaderView with the first visible item.
 */
public class PinnedHeaderExpListView extends ExpandableListView {

	public interface PinnedHeaderAdapter {
		// position is the group whose header is pinned; alpha 0-255 fades it as it is pushed out
		void configurePinnedHeader(View header, int position, int alpha);
	}

	View mHeaderView;
	private boolean mHeaderViewVisible;

	public PinnedHeaderExpListView(Context context) {
		super(context);
	}

	public PinnedHeaderExpListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PinnedHeaderExpListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setPinnedHeaderView(View view) {
		mHeaderView = view;
		mHeaderViewVisible = false;
		if (mHeaderView != null) {
			setFadingEdgeLength(0);
		}
		requestLayout();
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		configureHeaderView(getFirstVisiblePosition());
	}

	public void configureHeaderView(int firstVisibleItem) {
		ExpandableListAdapter adapter = getExpandableListAdapter();
		if (mHeaderView == null || !(adapter instanceof PinnedHeaderAdapter) || getWidth() == 0) {
			return;
		}
		int group = getPackedPositionGroup(getExpandableListPosition(firstVisibleItem));
		if (group < 0 || group >= adapter.getGroupCount()) {
			mHeaderViewVisible = false;
			return;
		}
		((PinnedHeaderAdapter) adapter).configurePinnedHeader(mHeaderView, group, Constants.ALPHA_OPAQUE);
		mHeaderView.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.AT_MOST));
		int height = mHeaderView.getMeasuredHeight();

		// The next group's header, once on screen, pushes the pinned header up
		int y = 0;
		int alpha = Constants.ALPHA_OPAQUE;
		if (group + 1 < adapter.getGroupCount()) {
			View next = getChildAt(getFlatListPosition(getPackedPositionForGroup(group + 1)) - firstVisibleItem);
			if (next != null && next.getTop() < height) {
				y = next.getTop() - height;
				alpha = Constants.ALPHA_OPAQUE * (height + y) / height;
				((PinnedHeaderAdapter) adapter).configurePinnedHeader(mHeaderView, group, alpha);
			}
		}
		mHeaderView.layout(0, y, getWidth(), y + height);
		mHeaderViewVisible = true;
		invalidate();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (mHeaderViewVisible && mHeaderView != null) {
			drawChild(canvas, mHeaderView, getDrawingTime());
		}
	}
}
