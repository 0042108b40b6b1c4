package com.music.download.mp3.free.music.baixar.paradise.gratuito.gratis.utils;

import android.widget.AbsListView;

/**
 * Calls {@link #onLoadMore(int, int)} when the list scrolls near its end. After a call it waits
 * until the item count grows before calling again.
 */
public abstract class EndlessScrollListener implements AbsListView.OnScrollListener {
	// How many items before the end trigger loading more.
	private int mVisibleThreshold = 5;
	// Index of the last loaded page.
	private int mCurrentPage = 0;
	// Item count after the last load.
	private int mPreviousTotalItemCount = 0;
	// True while waiting for a requested batch to arrive.
	private boolean mLoading = true;

	public EndlessScrollListener() {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// The list shrank (e.g. it was cleared): start over.
		if (totalItemCount < mPreviousTotalItemCount) {
			mPreviousTotalItemCount = totalItemCount;
			mCurrentPage = 0;
			mLoading = totalItemCount == 0;
		}

		// A new batch arrived.
		if (mLoading && totalItemCount > mPreviousTotalItemCount) {
			mLoading = false;
			mPreviousTotalItemCount = totalItemCount;
			mCurrentPage++;
		}

		// Near the end: ask for the next page once.
		if (!mLoading && totalItemCount > 0
				&& firstVisibleItem + visibleItemCount + mVisibleThreshold >= totalItemCount) {
			onLoadMore(mCurrentPage + 1, totalItemCount);
			mLoading = true;
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Nothing to do.
	}

	/** Loads the given page; totalItemsCount is the current item count. */
	public abstract void onLoadMore(int page, int totalItemsCount);
}
