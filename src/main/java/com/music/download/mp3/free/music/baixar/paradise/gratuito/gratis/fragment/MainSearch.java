/*
 * Collects a search query and a choice between videos and channels. The keyboard's search action
 * and the search button both run search(), which opens NewWindowActivity with page type SEARCH and
 * the trimmed query. The radio group starts from the stored preference and writes each change
 * back, so the choice outlives the fragment.
 */
package com.music.download.mp3.free.music.baixar.paradise.gratuito.gratis.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.music.download.mp3.free.music.baixar.paradise.gratuito.gratis.R;
import com.music.download.mp3.free.music.baixar.paradise.gratuito.gratis.activity.NewWindowActivity;
import com.music.download.mp3.free.music.baixar.paradise.gratuito.gratis.model.Constant;
import com.music.download.mp3.free.music.baixar.paradise.gratuito.gratis.model.PageType;
import com.music.download.mp3.free.music.baixar.paradise.gratuito.gratis.utils.MyUtils;

/**
 * The search tab: a query and the choice of videos or channels. The choice is saved for
 * NewWindowActivity, which opens the matching search page.
 */
public class MainSearch extends BaseFragment {

	/**
	 * Read only when a search starts.
	 */
	private EditText mSearchText;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_search, container, false);
		mSearchText = rootView.findViewById(R.id.searchText);
		mSearchText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Only the search action is handled here. Returning false for other actions leaves
				// them to the editor's default handling.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					search();
					return true;
				}
				return false;
			}
		});

		RadioGroup radioGroup = rootView.findViewById(R.id.radioGroup);
		// The stored value is a radio button view id. R.id.radioVideo is checked when nothing has
		// been stored yet.
		radioGroup.check(MyUtils.getGlobalPrefInt(getActivity(), Constant.PREF_SEARCH_VIDEO_CHANNEL, R.id.radioVideo));
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Saves the checked button's id, the same kind of value check() takes on the next
				// start.
				MyUtils.putGlobalPrefInt(getActivity(), Constant.PREF_SEARCH_VIDEO_CHANNEL, checkedId);
			}
		});

		rootView.findViewById(R.id.searchAction).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				search();
			}
		});
		return rootView;
	}

	private void search() {
		// Example: "  rock " is sent as "rock", and input of only spaces is sent as an empty
		// string.
		String query = mSearchText.getText().toString().trim();
		startActivity(new Intent(getActivity(), NewWindowActivity.class).putExtra("EXTRA_TYPE", PageType.SEARCH)
				.putExtra("EXTRA_QUERY", query));
	}
}
