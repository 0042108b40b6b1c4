/*
 * Builds a view for every adapter item whenever the data has changed, measures each at its natural
 * width, and places them side by side, offset by the scroll position mCurrentX. layoutItems clamps
 * that offset to 0..mMaxX, detaches every child and re-attaches only the items that overlap the
 * view. Touch events feed a GestureDetector: drags move the offset directly, while flings drive a
 * Scroller that mFlingStep follows frame by frame. Taps are mapped back to adapter positions
 * through mFirstAttached.
 */
package com.music.download.mp3.free.music.baixar.paradise.gratuito.gratis.views;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

import java.util.ArrayList;

/**
 * A simple horizontally scrolling list. Item views are created once per data change and laid out
 * left to right; only the visible ones are attached as children.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {
	private ListAdapter mAdapter;
	private final ArrayList<View> mItemViews = new ArrayList<View>();
	/**
	 * Starts true so the first measure pass builds the item views.
	 */
	private boolean mDataChanged = true;
	// Current scroll offset and its maximum.
	private int mCurrentX = 0;
	/**
	 * Total item width minus the visible width, never below zero; for example, three 200px items
	 * in a 400px view give 200.
	 */
	private int mMaxX = 0;
	// Adapter position of the first attached child.
	private int mFirstAttached = 0;
	/**
	 * Set in onMeasure from the parent's height spec minus padding; it stays unspecified until the
	 * first measure.
	 */
	private int mChildHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
	private Scroller mScroller;
	private GestureDetector mGesture;

	/**
	 * onChanged keeps the scroll offset, while onInvalidated also resets it to 0 and stops any
	 * fling.
	 */
	private final DataSetObserver mObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			mDataChanged = true;
			requestLayout();
			invalidate();
		}

		@Override
		public void onInvalidated() {
			mDataChanged = true;
			mCurrentX = 0;
			mScroller.forceFinished(true);
			requestLayout();
			invalidate();
		}
	};

	// Moves the list one step of a fling at a time.
	private final Runnable mFlingStep = new Runnable() {
		@Override
		public void run() {
			// Returns false once the fling is over; each step re-places the items at the new
			// offset.
			if (mScroller.computeScrollOffset()) {
				mCurrentX = mScroller.getCurrX();
				layoutItems();
				if (!mScroller.isFinished()) {
					// Reposts only while the fling runs; clampScroll stops the scroller at either
					// edge, which ends this chain.
					postOnAnimation(this);
				}
			}
		}
	};

	public HorizontalListView(Context context) {
		this(context, null);
	}

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScroller = new Scroller(context);
		mGesture = new GestureDetector(context, new GestureListener());
	}

	@Override
	public ListAdapter getAdapter() {
		return mAdapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// The old adapter is unregistered so that its changes no longer trigger rebuilds here.
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mObserver);
		}
		mAdapter = adapter;
		if (mAdapter != null) {
			mAdapter.registerDataSetObserver(mObserver);
		}
		mCurrentX = 0;
		mScroller.forceFinished(true);
		mDataChanged = true;
		removeAllViewsInLayout();
		requestLayout();
	}

	@Override
	public View getSelectedView() {
		return null;
	}

	@Override
	public void setSelection(int position) {
		// Not supported.
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int heightSize = Math.max(0, MeasureSpec.getSize(heightMeasureSpec) - getPaddingTop() - getPaddingBottom());
		mChildHeightSpec = heightMode == MeasureSpec.UNSPECIFIED
				? MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
				: MeasureSpec.makeMeasureSpec(heightSize, heightMode);
		// Rebuilding here clears mDataChanged, so onLayout does not rebuild the same data a second
		// time.
		rebuildItemViews();

		int totalWidth = 0;
		int maxHeight = 0;
		for (View v : mItemViews) {
			measureItem(v);
			totalWidth += v.getMeasuredWidth();
			maxHeight = Math.max(maxHeight, v.getMeasuredHeight());
		}
		int width = resolveSize(totalWidth + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
		int height = resolveSize(maxHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// Views rebuilt only at layout time (data changed after the last measure) have not been
		// measured yet, so they are measured before placing.
		if (rebuildItemViews()) {
			for (View v : mItemViews) {
				measureItem(v);
			}
		}
		layoutItems();
	}

	// Attaches and places the item views that intersect the visible area.
	private void layoutItems() {
		int visibleWidth = getWidth() - getPaddingLeft() - getPaddingRight();
		int totalWidth = 0;
		for (View v : mItemViews) {
			totalWidth += v.getMeasuredWidth();
		}
		mMaxX = Math.max(0, totalWidth - visibleWidth);
		clampScroll();

		removeAllViewsInLayout();
		mFirstAttached = -1;
		// Example: with no padding, mCurrentX 250 and items 200px wide, item 0 spans -250..-50 and
		// is skipped, while item 1 spans -50..150 and becomes mFirstAttached.
		int x = getPaddingLeft() - mCurrentX;
		int childTop = getPaddingTop();
		for (int i = 0; i < mItemViews.size(); i++) {
			View v = mItemViews.get(i);
			int w = v.getMeasuredWidth();
			if (x + w > 0 && x < getWidth()) {
				if (mFirstAttached < 0) {
					mFirstAttached = i;
				}
				LayoutParams lp = v.getLayoutParams();
				if (lp == null) {
					lp = generateDefaultLayoutParams();
				}
				// addViewInLayout with preventRequestLayout true attaches the view without
				// starting another layout pass.
				addViewInLayout(v, -1, lp, true);
				v.layout(x, childTop, x + w, childTop + v.getMeasuredHeight());
			}
			x += w;
		}
		invalidate();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// The gesture detector sees every event, even those a child consumes.
		boolean handled = super.dispatchTouchEvent(ev);
		// The detector sees every event, even ones a child consumed; the result is true if either
		// of them handled it.
		handled |= mGesture.onTouchEvent(ev);
		return handled;
	}

	// Creates the item views after a data change; returns true if it did.
	private boolean rebuildItemViews() {
		if (!mDataChanged) {
			return false;
		}
		mDataChanged = false;
		removeAllViewsInLayout();
		mItemViews.clear();
		if (mAdapter != null) {
			for (int i = 0; i < mAdapter.getCount(); i++) {
				// A null convertView means every item gets a fresh view, with one getView call per
				// item on each data change.
				mItemViews.add(mAdapter.getView(i, null, this));
			}
		}
		return true;
	}

	private void measureItem(View v) {
		int heightSpec = mChildHeightSpec;
		LayoutParams lp = v.getLayoutParams();
		// A positive fixed height from the item's layout params wins unless the parent imposes an
		// exact height.
		if (lp != null && lp.height > 0 && MeasureSpec.getMode(mChildHeightSpec) != MeasureSpec.EXACTLY) {
			heightSpec = MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY);
		}
		v.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), heightSpec);
	}

	private void clampScroll() {
		if (mCurrentX < 0) {
			mCurrentX = 0;
			mScroller.forceFinished(true);
		} else if (mCurrentX > mMaxX) {
			mCurrentX = mMaxX;
			mScroller.forceFinished(true);
		}
	}

	private class GestureListener extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onDown(MotionEvent e) {
			// Touching down stops a running fling; returning true keeps the detector receiving the
			// rest of the gesture.
			mScroller.forceFinished(true);
			return true;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			if (getParent() != null) {
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			// distanceX is the previous x minus the current x, so dragging left increases the
			// offset and moves the content left.
			mCurrentX += (int) distanceX;
			layoutItems();
			return true;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			// The velocity is negated because a leftward fling (negative velocityX) must increase
			// the offset; the bounds are 0..mMaxX.
			mScroller.fling(mCurrentX, 0, (int) -velocityX, 0, 0, mMaxX, 0, 0);
			removeCallbacks(mFlingStep);
			postOnAnimation(mFlingStep);
			return true;
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			int x = (int) e.getX();
			int y = (int) e.getY();
			for (int i = 0; i < getChildCount(); i++) {
				View child = getChildAt(i);
				if (x >= child.getLeft() && x < child.getRight() && y >= child.getTop() && y < child.getBottom()) {
					// Children are attached in adapter order starting at mFirstAttached, so child
					// i is at adapter position mFirstAttached + i.
					int position = mFirstAttached + i;
					long id = mAdapter != null ? mAdapter.getItemId(position) : position;
					performItemClick(child, position, id);
					return true;
				}
			}
			return false;
		}
	}
}
