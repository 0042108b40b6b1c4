/*
 * Hosts one secondary YouTube page (a channel, related videos, comments, a category or a search),
 * chosen by the EXTRA_TYPE page type and filled from the EXTRA_TRACK track. onCreate reads both
 * extras, wires the header views and ads, then calls init. init picks the header text, the icon
 * and the fragment handed to changePage. Every type except SEARCH also posts mBookmarkRunnable to
 * offer a bookmark button, while SEARCH shows a StartApp ad and the sort menu instead. The sort
 * dialog saves the chosen order and calls init again, so init can run more than once in one
 * activity.
 */
package com.music.download.mp3.free.music.baixar.paradise.gratuito.gratis.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.music.download.mp3.free.music.baixar.paradise.gratuito.gratis.R;
import com.music.download.mp3.free.music.baixar.paradise.gratuito.gratis.db.MySql;
import com.music.download.mp3.free.music.baixar.paradise.gratuito.gratis.fragment.YouTubeByCategory;
import com.music.download.mp3.free.music.baixar.paradise.gratuito.gratis.fragment.YouTubeChannel;
import com.music.download.mp3.free.music.baixar.paradise.gratuito.gratis.fragment.YouTubeComments;
import com.music.download.mp3.free.music.baixar.paradise.gratuito.gratis.fragment.YouTubeRelatedVideos;
import com.music.download.mp3.free.music.baixar.paradise.gratuito.gratis.fragment.YouTubeSearch;
import com.music.download.mp3.free.music.baixar.paradise.gratuito.gratis.fragment.YouTubeSearchChannel;
import com.music.download.mp3.free.music.baixar.paradise.gratuito.gratis.model.Constant;
import com.music.download.mp3.free.music.baixar.paradise.gratuito.gratis.model.PageType;
import com.music.download.mp3.free.music.baixar.paradise.gratuito.gratis.model.Track;
import com.music.download.mp3.free.music.baixar.paradise.gratuito.gratis.utils.MyUtils;
import com.startapp.android.publish.StartAppAd;

public class NewWindowActivity extends BaseActivity implements View.OnClickListener {

	private ImageView mTitleImage;
	private TextView mTitle;
	/**
	 * Kept so that init can read EXTRA_QUERY again each time the sort dialog reruns it.
	 */
	private Intent mIntent;
	private Track mTrack;
	private PageType mPageType;
	private ImageView mBookmarkButton;
	private ImageView mMenuSorting;
	private StartAppAd startAppAd;
	/**
	 * Created together with the activity on the main thread, so runnables posted to it from the
	 * bookmark worker thread update views on the main thread.
	 */
	private Handler mHandler = new Handler();
	/**
	 * Shows the bookmark button only when no bookmark with the title that this page saves exists
	 * for the current page type. Tapping it asks for confirmation first.
	 */
	private Runnable mBookmarkRunnable = new Runnable() {
		@Override
		public void run() {
			try {
				final Activity ctx = NewWindowActivity.this;
				final PageType pageType = mPageType;
				// channel bookmarks store the channel instead of the video
				final String savedTitle = PageType.CHANNEL == pageType ? mTrack.getChannelTitle() : mTrack.getTitle();
				// The button stays hidden when a bookmark with this title already exists for this
				// page type, or when anything in this block throws.
				boolean result = MySql.checkIfBookmarkExist(ctx, pageType, savedTitle);
				if (!result && null != mBookmarkButton) {
					mBookmarkButton.setVisibility(View.VISIBLE);
					mBookmarkButton.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (null != ctx) {
								AlertDialog.Builder builder = new AlertDialog.Builder(ctx);

								String msg = ctx.getString(R.string.add_to_bookmark_msg) + savedTitle + " ?";
								builder.setTitle(R.string.add_to_bookmark_title);
								builder.setMessage(msg);
								builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										// The database insert runs on a new thread, and the
										// outcome comes back to the main thread through mHandler.
										new Thread(new Runnable() {

											@Override
											public void run() {
												String id = mTrack.getId();

												if (PageType.CHANNEL == pageType) {
													// Channel bookmarks store the channel id to match
													// the channel title, while every other page type
													// stores the video id.
													id = mTrack.getChannelId();
												}

												final boolean result = MySql.addToBookmark(ctx, mTrack.getType(), pageType, savedTitle, id);
												mHandler.post(new Runnable() {
													@Override
													public void run() {
														// The button is hidden only when the insert reports
														// success, so after a failed insert it stays visible
														// for another try.
														if (result && null != mBookmarkButton) {
															mBookmarkButton.setVisibility(View.GONE);
														}
													}
												});
											}
										}).start();
									}
								});
								builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
									}
								});
								builder.create().show();
							}
						}
					});
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_new_window);
		super.onCreate(savedInstanceState);
		mIntent = getIntent();
		// If EXTRA_TYPE is missing, mPageType is null and the switch in init throws a
		// NullPointerException.
		mTrack = mIntent.getParcelableExtra("EXTRA_TRACK");
		mPageType = (PageType) mIntent.getSerializableExtra("EXTRA_TYPE");

		mTitle = findViewById(R.id.title);
		mTitleImage = findViewById(R.id.titleImage);
		mTitleImage.setOnClickListener(this);

		mBookmarkButton = findViewById(R.id.bookmarkButton);
		mMenuSorting = findViewById(R.id.menuSorting);
		mMenuSorting.setOnClickListener(this);
		
		initAds(true);
		
		// Created before init runs, because the SEARCH branch of init shows this ad straight away.
		startAppAd = new StartAppAd(this);
		
		init();
	}

	private void init() {
		switch (mPageType) {
			case CHANNEL:
				// Posted rather than run inline, so the bookmark check runs after onCreate
				// returns. Each header title set here matches the savedTitle that the runnable
				// checks and stores.
				mHandler.post(mBookmarkRunnable);
				mTitle.setText(mTrack.getChannelTitle());
				mTitleImage.setImageResource(R.drawable.ic_channel_smallr);
				changePage(YouTubeChannel.newInstance(mTrack.getChannelId()));
				break;
			case RELATED_VIDEOS:
				mHandler.post(mBookmarkRunnable);
				mTitle.setText(mTrack.getTitle());
				mTitleImage.setImageResource(R.drawable.ic_related_small);
				changePage(YouTubeRelatedVideos.newInstance(mTrack.getId()));
				break;
			case COMMENTS:
				mHandler.post(mBookmarkRunnable);
				mTitle.setText(mTrack.getTitle());
				mTitleImage.setImageResource(R.drawable.ic_comment_small);
				changePage(YouTubeComments.newInstance(mTrack.getId()));
				break;
			case CATEGORIES:
				mHandler.post(mBookmarkRunnable);
				mTitle.setText(mTrack.getTitle());
				mTitleImage.setImageResource(R.drawable.ic_cat_small);
				changePage(YouTubeByCategory.newInstance(mTrack.getId()));
				break;
			case SEARCH:
				if (startAppAd != null)
					startAppAd.showAd();
				
				mMenuSorting.setVisibility(View.VISIBLE);
				// Holds the id of the radio button saved as the search target, with -1 meaning
				// nothing has been saved yet, which falls back to a video search.
				int checkedId = MyUtils.getGlobalPrefInt(this, Constant.PREF_SEARCH_VIDEO_CHANNEL, -1);
				if (checkedId == -1) {
					checkedId = R.id.radioVideo;
				}

				String query = mIntent.getStringExtra("EXTRA_QUERY");
				// A missing or empty query shows "---" as the title, but the empty query is still
				// passed to the search fragment.
				if (TextUtils.isEmpty(query)) {
					mTitle.setText("---");
				} else {
					mTitle.setText(query);
				}
				mTitleImage.setImageResource(R.drawable.ic_search_small);
				Fragment fragment = null;

				// An id that matches neither case leaves fragment null, and changePage receives
				// null.
				switch (checkedId) {
					case R.id.radioVideo:
						Log.i("checkedID", "video");
						fragment = YouTubeSearch.newInstance(query);
						break;

					case R.id.radioChannel:
						Log.i("checkedID", "channel");
						fragment = YouTubeSearchChannel.newInstance(query);
						break;

				}
				changePage(fragment);
				break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			// The title icon works as a back button and closes this page.
			case R.id.titleImage:
				finish();
				break;
			case R.id.menuSorting:
				showSort();
				break;
		}
	}

	/**
	 * Offers four orders whose list positions 0 to 3 (relevance, views, rating, date) are saved as
	 * the sort order.
	 */
	public void showSort() {

		// setup the alert builder
		String[] data = { getString(R.string.relevance), getString(R.string.number_of_views),
				getString(R.string.rating), getString(R.string.date) };
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		LayoutInflater li = LayoutInflater.from(this);
		View view = li.inflate(R.layout.fragment_list, null);
		ListView list = view.findViewById(R.id.grid);

		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_single_choice, data);

		// Defaults to position 0, relevance, when no order has been saved.
		final int oldPos = MyUtils.getGlobalPrefInt(this, Constant.PREF_SEARCH_ORDERS, 0);
		builder.setTitle(R.string.order);
		builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}

		});
		final AlertDialog alertDialog = builder.setView(view).create();

		alertDialog.show();

		list.setAdapter(adapter);

		list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// For example, with 0 saved, tapping "date" at position 3 saves 3, sets sSortOrder
				// to 3 and rebuilds the page. Tapping the already saved position only closes the
				// dialog.
				if (oldPos != position) {
					MyUtils.putGlobalPrefInt(NewWindowActivity.this, Constant.PREF_SEARCH_ORDERS, position);
					BaseActivity.sSortOrder = position;

					// On a search page this rebuilds the search fragment and shows the StartApp ad
					// again. On other pages it posts the bookmark check again.
					NewWindowActivity.this.init();
				}

				alertDialog.dismiss();
			}
		});

		// A saved position outside 0 to 3 leaves no row checked instead of throwing.
		if (oldPos < adapter.getCount())
			list.setItemChecked(oldPos, true);

	}

	@Override
	public void onDestroy() {
		// Drops a bookmark check that is still queued, so it cannot run after the activity is
		// destroyed.
		mHandler.removeCallbacks(mBookmarkRunnable);
		super.onDestroy();
	}
}
