/*
 * Gives its subclasses two helpers that hand work elsewhere. One opens a NewWindowActivity page
 * for a page type and track, and the other passes a list adapter and a tapped position to the
 * hosting BaseActivity.
 */
package com.music.download.mp3.free.music.baixar.paradise.gratuito.gratis.fragment;

import android.content.Intent;
import android.support.v4.app.Fragment;

import com.music.download.mp3.free.music.baixar.paradise.gratuito.gratis.activity.BaseActivity;
import com.music.download.mp3.free.music.baixar.paradise.gratuito.gratis.activity.NewWindowActivity;
import com.music.download.mp3.free.music.baixar.paradise.gratuito.gratis.adapter.MyBaseAdapter;
import com.music.download.mp3.free.music.baixar.paradise.gratuito.gratis.model.PageType;
import com.music.download.mp3.free.music.baixar.paradise.gratuito.gratis.model.Track;

/**
 * Shared page actions: open another page in NewWindowActivity, or play a list in the host's
 * player.
 */
public class BaseFragment extends Fragment {

	/**
	 * The track goes in as a Parcelable extra and the PageType enum as a Serializable one. Both
	 * are stored under plain string keys, which whoever reads them must spell the same way.
	 */
	protected void startPage(PageType type, Track track) {
		startActivity(new Intent(getActivity(), NewWindowActivity.class).putExtra("EXTRA_TRACK", track)
				.putExtra("EXTRA_TYPE", type));
	}

	/**
	 * The cast throws ClassCastException if the host is not a BaseActivity. getActivity() is null
	 * once the fragment is detached.
	 */
	protected void playVideos(MyBaseAdapter adapter, int position) {
		((BaseActivity) getActivity()).playVideos(adapter, position);
	}
}
