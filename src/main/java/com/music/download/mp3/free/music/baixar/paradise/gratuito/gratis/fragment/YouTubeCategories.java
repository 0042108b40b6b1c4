/*
 * Shows a tappable cloud of category labels and opens a category page for the one tapped. onCreate
 * fills a label-to-number map, onCreateView turns the map's keys into sorted tag views, and the
 * shared click listener turns a tapped label back into its number. That number, the label and the
 * YouTube type are packed into a Track and handed to startPage with PageType.CATEGORIES.
 */
package com.music.download.mp3.free.music.baixar.paradise.gratuito.gratis.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.music.download.mp3.free.music.baixar.paradise.gratuito.gratis.R;
import com.music.download.mp3.free.music.baixar.paradise.gratuito.gratis.model.PageType;
import com.music.download.mp3.free.music.baixar.paradise.gratuito.gratis.model.Track;
import com.music.download.mp3.free.music.baixar.paradise.gratuito.gratis.model.VideoType;
import com.music.download.mp3.free.music.baixar.paradise.gratuito.gratis.utils.MyUtils;
import com.music.download.mp3.free.music.baixar.paradise.gratuito.gratis.views.TagGroup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

public class YouTubeCategories extends BaseFragment {

    /**
     * Set in onCreateView; receives one tag view per key of mCategoriesMap.
     */
    private TagGroup mTagGroup;
    /**
     * Keys are the exact texts shown on the tags, so the click lookup only matches while labels
     * and keys stay identical.
     */
    private HashMap<String, Integer> mCategoriesMap = new HashMap<>();

    private View.OnClickListener mTagListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The cast holds only because this listener is attached solely to TagView instances in
            // onCreateView.
            TagGroup.TagView tag = (TagGroup.TagView) v;
            String name = tag.getText().toString();
            if (mCategoriesMap.containsKey(name)) {
                Track track = new Track();
                // The mapped int becomes the Track id as a string, e.g. tapping "Music" gives id
                // "10".
                track.setId(String.valueOf(mCategoriesMap.get(name)));
                track.setTitle(name);
                track.setType(VideoType.YOUTUBE.name());
                startPage(PageType.CATEGORIES, track);
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Filled in onCreate, which the fragment lifecycle runs before onCreateView, so the keys
        // exist when the tags are built.
        mCategoriesMap.put("Film & Animation", 1);
        mCategoriesMap.put("Autos & Vehicles", 2);
        mCategoriesMap.put("Music", 10);
        mCategoriesMap.put("Pets & Animals", 15);
        mCategoriesMap.put("Sports", 17);
        mCategoriesMap.put("Travel & Events", 19);
        mCategoriesMap.put("Gaming", 20);
        mCategoriesMap.put("Videoblogging", 21);
        mCategoriesMap.put("People & Blogs", 22);
        mCategoriesMap.put("Comedy", 23);
        mCategoriesMap.put("Entertainment", 24);
        mCategoriesMap.put("News & Politics", 25);
        mCategoriesMap.put("Howto & Style", 26);
        mCategoriesMap.put("Education", 27);
        mCategoriesMap.put("Science & Technology", 28);
        mCategoriesMap.put("Nonprofits & Activism", 29);
        mCategoriesMap.put("Movies", 30);
        mCategoriesMap.put("Comedy", 34);
        mCategoriesMap.put("Sci-Fi/Fantasy", 40);
        mCategoriesMap.put("Shorts", 42);
        mCategoriesMap.put("Shows", 43);
        mCategoriesMap.put("Trailers", 44);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_tags, container, false);
        mTagGroup = rootView.findViewById(R.id.tag_group);
        mTagGroup.setBrightColor(getResources().getColor(R.color.blue));

        // A sorted copy is needed because HashMap iteration order is unspecified; sorting uses
        // String natural order.
        ArrayList<String> sortList = new ArrayList<>(mCategoriesMap.keySet());
        Collections.sort(sortList);
        for (String name : sortList) {
            TagGroup.TagView tagView = mTagGroup.new TagView(getActivity(), 1, name);
            tagView.setOnClickListener(mTagListener);
            // The listener is attached before the tag is added, so every added tag already
            // responds to taps.
            mTagGroup.setCustomTag(tagView);
            tagView.setBackgroundResource(R.drawable.selector_tabs);
            MyUtils.setShadows(-1, tagView);
        }

        return rootView;
    }
}
