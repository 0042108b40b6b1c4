/*
 * Lists videos related to one video, fetched page by page with the inherited mVideoId and capped
 * at 50 items. The base class calls search() for each batch, the scroll listener asks for more
 * while under the cap, and a tap plays videos from the adapter at that position.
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

public class YouTubeRelatedVideos extends SearchFragment {

    public YouTubeRelatedVideos() {
        // Caps the list: once 50 items are shown, scrolling stops requesting pages.
        mLimit = 50;
    }

    private YouTubeApi mYouTubeAPI;

    public static YouTubeRelatedVideos newInstance(String videoId) {
        Bundle bundle = new Bundle();
        bundle.putString("EXTRA_ID", videoId);
        YouTubeRelatedVideos fragment = new YouTubeRelatedVideos();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Created before super.onCreate so the client exists whenever the base class first calls
        // search().
        mYouTubeAPI = new YouTubeApi(getActivity(), this);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected List<Track> search() {
        // getCountItems() comes from the base class and gives the current item count sent with the
        // request.
        return mYouTubeAPI.getRelatedVideos(getCountItems(), mVideoId);
    }

    @Override
    protected AbsListView.OnScrollListener getOnScrollListener() {
        return new EndlessScrollListener() {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                // With mLimit at 50, a list showing 50 items stops loading even if more results
                // exist.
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
        // Plays from the tapped position using the adapter's items.
        playVideos(mAdapter, position);
    }
}
