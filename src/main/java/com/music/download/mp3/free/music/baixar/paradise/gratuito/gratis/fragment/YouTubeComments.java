/*
 * Shows the comments of one video in a list with its own comment adapter, loading more pages as
 * the user scrolls. onCreate builds the API client, and onCreateView inflates the list layout,
 * moves the shared failure and progress views into it and starts the loader at once. The base
 * class calls search() with the inherited mVideoId, and taps on a comment do nothing.
 */
package com.music.download.mp3.free.music.baixar.paradise.gratuito.gratis.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.music.download.mp3.free.music.baixar.paradise.gratuito.gratis.R;
import com.music.download.mp3.free.music.baixar.paradise.gratuito.gratis.adapter.CommentAdapter;
import com.music.download.mp3.free.music.baixar.paradise.gratuito.gratis.api.YouTubeApi;
import com.music.download.mp3.free.music.baixar.paradise.gratuito.gratis.model.Track;
import com.music.download.mp3.free.music.baixar.paradise.gratuito.gratis.utils.EndlessScrollListener;

import java.util.List;

public class YouTubeComments extends SearchFragment {

    private YouTubeApi mYouTubeAPI;

    public static YouTubeComments newInstance(String id) {
        Bundle bundle = new Bundle();
        bundle.putString("EXTRA_ID", id);
        YouTubeComments fragment = new YouTubeComments();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        mYouTubeAPI = new YouTubeApi(getActivity(), this);
        super.onCreate(savedInstanceState);
    }

    /**
     * Left empty, so tapping a comment has no effect.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }

    @Override
    protected List<Track> search() {
        // mVideoId is a field inherited from the base class; this class never assigns it.
        return mYouTubeAPI.getComments(getCountItems(), mVideoId);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The whole view is built here, so this list uses its own layout and adapter.
        mRootView = inflater.inflate(R.layout.fragment_list, container, false);

        // detach the shared status views from any previous root before adding them here
        ViewGroup parent = (ViewGroup) mFailLoad.getParent();
        // A view that already has a parent makes addView throw IllegalStateException; note
        // removeAllViews clears every child of that old parent, not just mFailLoad.
        if (parent != null) {
            parent.removeAllViews();
        }
        ((ViewGroup) mRootView).addView(mFailLoad);
        ((ViewGroup) mRootView).addView(mProgress);

        mList = mRootView.findViewById(R.id.grid);
        mList.setOnItemClickListener(this);
        if (isEndlessScroll) {
            mList.setOnScrollListener(getOnScrollListener());
        }

        // A CommentAdapter is used so rows are laid out as comments rather than tracks.
        mAdapter = new CommentAdapter(getActivity());
        mList.setAdapter(mAdapter);
        // The first page is loaded as soon as the view exists, through the activity's loader
        // manager, while later pages go through the fragment's.
        getActivity().getSupportLoaderManager().restartLoader(LOADER_ID, null, loaderCallbacks).forceLoad();
        return mRootView;
    }

    @Override
    protected AbsListView.OnScrollListener getOnScrollListener() {
        return new EndlessScrollListener() {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                // Loads another page only while under mLimit items and more results remain;
                // otherwise over-scroll is enabled.
                if (totalItemsCount < mLimit && isHasNext) {
                    getLoaderManager().restartLoader(LOADER_ID, null, loaderCallbacks).forceLoad();
                } else {
                    mList.setOverScrollMode(View.OVER_SCROLL_ALWAYS);
                }
            }
        };
    }
}
