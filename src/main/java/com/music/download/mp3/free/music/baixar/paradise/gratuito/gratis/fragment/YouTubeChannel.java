/*
 * Lists the videos of one channel whose id arrives in the fragment arguments, paging in more as
 * the user scrolls. onCreate reads the id and builds the API client, the base class calls search()
 * to fetch each batch, and the scroll listener restarts the loader until the item limit or the end
 * of results is reached. Tapping an item plays videos from the adapter starting at that position.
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

public class YouTubeChannel extends SearchFragment {

    public YouTubeChannel() {
        // Set in the constructor so the flag is in place before any lifecycle callback of the base
        // class runs.
        isForceLoad = true;
    }
    private String mChannelId;
    private YouTubeApi mYouTubeAPI;

    /**
     * The id is stored under "EXTRA_ID", the same key onCreate reads back.
     */
    public static YouTubeChannel newInstance(String id) {
        Bundle bundle = new Bundle();
        bundle.putString("EXTRA_ID", id);
        YouTubeChannel fragment = new YouTubeChannel();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Both fields are assigned before super.onCreate, so anything the base onCreate does
        // already sees them set.
        mYouTubeAPI = new YouTubeApi(getActivity(), this);
        mChannelId = getArguments().getString("EXTRA_ID");
        super.onCreate(savedInstanceState);
    }

    @Override
    protected List<Track> search() {
        // The page position passed is countPagination from the base class, together with the
        // channel id read in onCreate.
        return mYouTubeAPI.getChannel(countPagination, mChannelId);
    }

    @Override
    protected AbsListView.OnScrollListener getOnScrollListener() {
        return new EndlessScrollListener() {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                // Another batch is requested only while fewer than mLimit items are shown and the
                // last result reported more; otherwise loading stops and over-scroll is enabled.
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
