/*
 * Stand-in for the modified ListViewAnimations' ContextualUndoAdapter, written from this app's
 * callers. Wraps a list adapter: swiping a row sideways replaces it with the given row layout,
 * whose two buttons call back with the row's position (the first button id goes to the right
 * callback, the second to the left one, as the callers pair them: show_store_map / favourite_store,
 * delete_notice / mark_read_notice). A tap on the revealed row or a swipe on it brings the row back.
 * Decoration (setAbsListView, the section index, data-set notifications) is handed on to the served
 * com.nhaarman.listviewanimations:library BaseAdapterDecorator.
 */
package com.haarman.listviewanimations.itemmanipulation.contextualundo;

import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import com.nhaarman.listviewanimations.BaseAdapterDecorator;

public class ContextualUndoAdapter extends BaseAdapterDecorator implements View.OnTouchListener {

	public interface LeftButtonCallback {
		void leftButtonClicked(int position);
	}

	public interface RightButtonCallback {
		void rightButtonClicked(int position);
	}

	private final int mRowLayoutId, mRightButtonId, mLeftButtonId, mRowHeightPx;
	private LeftButtonCallback mLeftButtonCallback;
	private RightButtonCallback mRightButtonCallback;
	private int mFlingedPosition = -1;

	private float mDownX, mDownY;
	private int mDownPosition = -1;
	private View mDownView;
	private boolean mSwiping;
	private int mSlop;

	public ContextualUndoAdapter(BaseAdapter baseAdapter, int rowLayoutId, int rightButtonId, int leftButtonId, int rowHeightPx) {
		super(baseAdapter);
		mRowLayoutId = rowLayoutId;
		mRightButtonId = rightButtonId;
		mLeftButtonId = leftButtonId;
		mRowHeightPx = rowHeightPx;
	}

	public void setLeftButtonCallback(LeftButtonCallback callback) {
		mLeftButtonCallback = callback;
	}

	public void setRightButtonCallback(RightButtonCallback callback) {
		mRightButtonCallback = callback;
	}

	@Override
	public void setAbsListView(AbsListView listView) {
		super.setAbsListView(listView);
		mSlop = ViewConfiguration.get(listView.getContext()).getScaledTouchSlop();
		listView.setOnTouchListener(this);
	}

	@Override
	public int getViewTypeCount() {
		return super.getViewTypeCount() + 1;
	}

	@Override
	public int getItemViewType(int position) {
		return position == mFlingedPosition ? super.getViewTypeCount() : super.getItemViewType(position);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (position != mFlingedPosition) {
			View view = super.getView(position, convertView, parent);
			view.setTranslationX(0);
			return view;
		}

		View row = convertView != null ? convertView : LayoutInflater.from(parent.getContext()).inflate(mRowLayoutId, parent, false);
		row.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, mRowHeightPx));
		row.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				closeRow();
			}
		});
		row.findViewById(mLeftButtonId).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				closeRow();
				if (mLeftButtonCallback != null) {
					mLeftButtonCallback.leftButtonClicked(position);
				}
			}
		});
		row.findViewById(mRightButtonId).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				closeRow();
				if (mRightButtonCallback != null) {
					mRightButtonCallback.rightButtonClicked(position);
				}
			}
		});
		return row;
	}

	private void closeRow() {
		mFlingedPosition = -1;
		notifyDataSetChanged();
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		AbsListView listView = getAbsListView();
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = event.getX();
			mDownY = event.getY();
			mSwiping = false;
			mDownPosition = listView.pointToPosition((int) mDownX, (int) mDownY);
			mDownView = mDownPosition == AbsListView.INVALID_POSITION ? null
					: listView.getChildAt(mDownPosition - listView.getFirstVisiblePosition());
			return false;
		case MotionEvent.ACTION_MOVE:
			if (mDownView == null) {
				return false;
			}
			float deltaX = event.getX() - mDownX;
			if (!mSwiping && Math.abs(deltaX) > mSlop && Math.abs(deltaX) > 2 * Math.abs(event.getY() - mDownY)) {
				mSwiping = true;
				listView.requestDisallowInterceptTouchEvent(true);
				// The list stops its own press, click or scroll for this gesture.
				MotionEvent cancelEvent = MotionEvent.obtain(event);
				cancelEvent.setAction(MotionEvent.ACTION_CANCEL);
				listView.onTouchEvent(cancelEvent);
				cancelEvent.recycle();
			}
			if (mSwiping) {
				mDownView.setTranslationX(deltaX);
				return true;
			}
			return false;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (mDownView == null || !mSwiping) {
				mDownView = null;
				return false;
			}
			mDownView.setTranslationX(0);
			boolean flung = event.getActionMasked() == MotionEvent.ACTION_UP
					&& Math.abs(event.getX() - mDownX) > listView.getWidth() / 4;
			mDownView = null;
			mSwiping = false;
			if (flung) {
				mFlingedPosition = mDownPosition == mFlingedPosition ? -1 : mDownPosition;
				notifyDataSetChanged();
			}
			return true;
		default:
			return false;
		}
	}
}
