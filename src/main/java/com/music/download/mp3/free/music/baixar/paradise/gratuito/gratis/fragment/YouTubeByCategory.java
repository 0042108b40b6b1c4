/*
 * Shows a category's videos page by page through YouTubeApi, using the category id from the
 * arguments as mVideoId. search() passes the number of items already shown. The scroll listener
 * restarts the loader while fewer than 50 items are shown and a next page is reported.
 */
package com.music.download.mp3.free.music.baixar.paradise.gratuito.gratis.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.music.download.mp3.free.music.baixar.paradise.gratuito.gratis.api.YouTubeApi;
import com.music.download.mp3.free.music.baixar.paradise.gratuito.gratis.model.Track;
import com.music.download.mp3.free.music.baixar.paradise.gratuito.gratis.utils.EndlessScrollListener;

import java.util.List;

/**
 * The most popular videos of one category, whose id arrives under EXTRA_ID.
 */
public class YouTubeByCategory extends SearchFragment {

	public YouTubeByCategory() {
		// Caps endless loading at 50 items.
		mLimit = 50;
	}

	private YouTubeApi mYouTubeAPI;

	/**
	 * The id travels in the arguments bundle, which survives fragment re-creation.
	 * SearchFragment.onCreate reads it back as mVideoId.
	 */
	public static YouTubeByCategory newInstance(String categoryId) {
		Bundle bundle = new Bundle();
		bundle.putString("EXTRA_ID", categoryId);
		YouTubeByCategory fragment = new YouTubeByCategory();
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The API object is created before super.onCreate and is handed this fragment.
		mYouTubeAPI = new YouTubeApi(getActivity(), this);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected List<Track> search() {
		// getCountItems reads the adapter's count from the loader's background thread.
		return mYouTubeAPI.getByCategory(getCountItems(), mVideoId);
	}

	@Override
	protected AbsListView.OnScrollListener getOnScrollListener() {
		return new EndlessScrollListener() {
			@Override
			public void onLoadMore(int page, int totalItemsCount) {
				// Example: after a first page of 20 items, 20 < 50 and isHasNext true start
				// another load. With 50 or more items shown, or isHasNext false, no load starts.
				if (totalItemsCount < mLimit && isHasNext) {
					getLoaderManager().restartLoader(LOADER_ID, null, loaderCallbacks).forceLoad();
				} else {
					// Once loading stops, overscroll is turned on for the list.
					mList.setOverScrollMode(View.OVER_SCROLL_ALWAYS);
				}
			}
		};
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		playVideos(mAdapter, position);
	}
}
