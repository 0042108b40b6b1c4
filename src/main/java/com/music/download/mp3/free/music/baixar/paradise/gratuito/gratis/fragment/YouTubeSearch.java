/*
 * Runs a video search for the query passed in the arguments, showing up to 50 results and loading
 * them in pages while scrolling. The base class calls search() with the inherited mQuery, the
 * scroll listener restarts the loader until the cap or the last page, and a tap plays videos from
 * that position.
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

public class YouTubeSearch extends SearchFragment {

    protected YouTubeApi mYouTubeAPI;

    public YouTubeSearch() {
        // Caps results at 50, which the scroll listener checks before each new page.
        mLimit = 50;
    }

    public static YouTubeSearch newInstance(String query) {
        Bundle bundle = new Bundle();
        // Stored under "EXTRA_QUERY"; this class only passes it to mYouTubeAPI through the
        // inherited mQuery.
        bundle.putString("EXTRA_QUERY", query);
        YouTubeSearch fragment = new YouTubeSearch();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        mYouTubeAPI = new YouTubeApi(getActivity(), this);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected List<Track> search() {
        // Each call requests results for mQuery starting from the current item count.
        return mYouTubeAPI.search(getCountItems(), mQuery);
    }

    @Override
    protected AbsListView.OnScrollListener getOnScrollListener() {
        return new EndlessScrollListener() {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                // At 50 shown items, or when no next page is flagged, no further request is made.
                if (totalItemsCount < mLimit && isHasNext) {
                    getLoaderManager().restartLoader(LOADER_ID, null, loaderCallbacks).forceLoad();
                } else {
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
