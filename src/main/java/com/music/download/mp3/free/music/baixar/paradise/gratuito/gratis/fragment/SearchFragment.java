/*
 * Base for pages that fill a list from a paged search. onCreate reads the query and id arguments
 * and builds a nothing-found label and a progress spinner. onCreateView attaches both to the root,
 * sets a SearchAdapter and force-starts the loader. Each load calls the subclass's search() on a
 * background thread, and onLoadFinished appends the returned tracks. Subclasses supply search()
 * and a scroll listener that may restart the loader for the next page. isHasNext is volatile so a
 * write from another thread is seen by that listener.
 */
package com.music.download.mp3.free.music.baixar.paradise.gratuito.gratis.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.music.download.mp3.free.music.baixar.paradise.gratuito.gratis.R;
import com.music.download.mp3.free.music.baixar.paradise.gratuito.gratis.adapter.MyBaseAdapter;
import com.music.download.mp3.free.music.baixar.paradise.gratuito.gratis.adapter.SearchAdapter;
import com.music.download.mp3.free.music.baixar.paradise.gratuito.gratis.model.Track;

import java.util.List;

/**
 * A paged list of tracks. Each load runs search() off the UI thread and appends the page it
 * returns; subclasses decide what search() asks for and when the next page loads.
 */
public abstract class SearchFragment extends BaseFragment implements AdapterView.OnItemClickListener {

	/**
	 * Each subclass gets its own id from its simple class name. The id is computed when the object
	 * is constructed.
	 */
	protected final int LOADER_ID = getClass().getSimpleName().hashCode();

	protected boolean isForceLoad;
	/**
	 * When false, no scroll listener is attached, so scrolling never asks for more pages.
	 */
	protected boolean isEndlessScroll = true;
	/**
	 * The item cap a subclass's scroll listener can compare against. YouTubeByCategory lowers it
	 * to 50 in its constructor.
	 */
	protected int mLimit = 100;
	/**
	 * Counts the loads that returned at least one track.
	 */
	protected int countPagination;
	protected volatile boolean isHasNext;

	protected AbsListView mList;
	protected MyBaseAdapter mAdapter;
	protected View mRootView;
	protected View mFailLoad;
	protected View mProgress;
	protected String mQuery;
	protected String mVideoId;

	protected LoaderManager.LoaderCallbacks<List<Track>> loaderCallbacks = new LoaderManager.LoaderCallbacks<List<Track>>() {

		@Override
		public Loader<List<Track>> onCreateLoader(int id, Bundle args) {
			// Runs on the UI thread when a new loader is made: it shows the spinner and hides the
			// nothing-found label.
			mProgress.setVisibility(View.VISIBLE);
			mFailLoad.setVisibility(View.GONE);
			return new AsyncTaskLoader<List<Track>>(getActivity()) {
				@Override
				public List<Track> loadInBackground() {
					// Runs on a background thread, so search() must not touch views.
					return search();
				}
			};
		}

		@Override
		public void onLoadFinished(Loader<List<Track>> loader, List<Track> data) {
			mProgress.setVisibility(View.GONE);
			// A null or empty page adds nothing and is not counted.
			if (data != null && !data.isEmpty()) {
				mAdapter.addAll(data);
				countPagination++;
			}
			Log.i("onLoadFinished", "items " + mAdapter.getCount());
			// The label shows only while the whole list is empty, so an empty later page does not
			// hide results already on screen.
			mFailLoad.setVisibility(mAdapter.getCount() == 0 ? View.VISIBLE : View.GONE);
		}

		@Override
		public void onLoaderReset(Loader<List<Track>> loader) {
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Arguments are optional; without them mQuery and mVideoId stay null.
		Bundle args = getArguments();
		if (args != null) {
			mQuery = args.getString("EXTRA_QUERY");
			mVideoId = args.getString("EXTRA_ID");
		}
		// The views are built here rather than in onCreateView, so the same label and spinner are
		// reused each time the view is recreated.
		Context ctx = getActivity();
		TextView failLoad = new TextView(ctx);
		failLoad.setText(R.string.msg_nothing_found);
		failLoad.setGravity(Gravity.CENTER);
		failLoad.setVisibility(View.GONE);
		mFailLoad = failLoad;
		mProgress = new ProgressBar(ctx);
		// FrameLayout params with center gravity put the spinner in the middle of the root.
		mProgress.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		mProgress.setVisibility(View.GONE);
	}

	/**
	 * Written without any lock; the field's volatile keyword makes the new value visible to other
	 * threads.
	 */
	public void setHasNext(boolean hasNext) {
		isHasNext = hasNext;
	}

	/**
	 * Items loaded so far, which the API calls take as the page to fetch.
	 */
	public int getCountItems() {
		// Returns 0 before onCreateView has made the adapter.
		return mAdapter == null ? 0 : mAdapter.getCount();
	}

	protected abstract List<Track> search();

	protected abstract AbsListView.OnScrollListener getOnScrollListener();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mRootView = inflater.inflate(R.layout.fragment_list, container, false);

		// After the view is recreated, the label still has the old root as its parent, and addView
		// throws IllegalStateException for a child that has a parent. Emptying the old parent
		// detaches both the label and the spinner.
		ViewGroup parent = (ViewGroup) mFailLoad.getParent();
		if (parent != null) {
			parent.removeAllViews();
		}
		((ViewGroup) mRootView).addView(mFailLoad);
		((ViewGroup) mRootView).addView(mProgress);

		mList = mRootView.findViewById(R.id.grid);
		mList.setOnItemClickListener(this);
		// Read only here, so a subclass must set isEndlessScroll before onCreateView runs.
		if (isEndlessScroll) {
			mList.setOnScrollListener(getOnScrollListener());
		}

		// A new adapter is made on each view creation, so getCountItems starts again at 0 and the
		// first page is fetched anew.
		mAdapter = new SearchAdapter(getActivity());
		mList.setAdapter(mAdapter);
		// restartLoader replaces any earlier loader under this id. forceLoad starts it at once,
		// because this AsyncTaskLoader does not start loading on its own.
		getLoaderManager().restartLoader(LOADER_ID, null, loaderCallbacks).forceLoad();
		return mRootView;
	}
}
