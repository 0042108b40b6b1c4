/*
 * Searches for channels matching the query in the arguments, showing up to 50 results. The base
 * class calls search() with the inherited mQuery; endless scrolling is switched off in the
 * constructor. Tapping a result opens a channel page for that item instead of playing it.
 */
package com.music.download.mp3.free.music.baixar.paradise.gratuito.gratis.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.music.download.mp3.free.music.baixar.paradise.gratuito.gratis.api.YouTubeApi;
import com.music.download.mp3.free.music.baixar.paradise.gratuito.gratis.model.PageType;
import com.music.download.mp3.free.music.baixar.paradise.gratuito.gratis.model.Track;
import com.music.download.mp3.free.music.baixar.paradise.gratuito.gratis.utils.EndlessScrollListener;

import java.util.List;

public class YouTubeSearchChannel extends SearchFragment {

    public YouTubeSearchChannel() {
        // Endless scrolling is off, so results after the first batch are not requested by
        // scrolling unless the base class uses this listener anyway.
        isEndlessScroll = false;
        mLimit = 50;
    }

    protected YouTubeApi mYouTubeAPI;

    public static YouTubeSearchChannel newInstance(String query) {
        Bundle bundle = new Bundle();
        bundle.putString("EXTRA_QUERY", query);
        YouTubeSearchChannel fragment = new YouTubeSearchChannel();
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
        // Uses searchChannel rather than search, so the Tracks returned stand for channels.
        return mYouTubeAPI.searchChannel(getCountItems(), mQuery);
    }

    @Override
    protected AbsListView.OnScrollListener getOnScrollListener() {
        return new EndlessScrollListener() {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                // Same paging rule as the other lists, capped at 50 items by the constructor.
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
        // The clicked item is taken from the list's adapter and passed unchanged to startPage with
        // PageType.CHANNEL.
        Track track = (Track) parent.getItemAtPosition(position);
        startPage(PageType.CHANNEL, track);
    }
}
