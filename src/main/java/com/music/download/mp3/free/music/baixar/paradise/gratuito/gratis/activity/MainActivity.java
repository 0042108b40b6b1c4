/*
 * Hosts the main screen's icon menu, where each tab button swaps in a content fragment through the
 * inherited changePage and the settings button opens a separate activity. onCreate wires every
 * menu view to one shared listener. It then replays a click on the page saved in global
 * preferences, so the app reopens where it was left. The listener is the single place that
 * recolors the icons, records the clicked view id in mCurrentPageId and in preferences, and
 * switches the page. A restored page and a user tap therefore go through identical steps.
 */
package com.music.download.mp3.free.music.baixar.paradise.gratuito.gratis.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.music.download.mp3.free.music.baixar.paradise.gratuito.gratis.R;
import com.music.download.mp3.free.music.baixar.paradise.gratuito.gratis.app.SettingsActivity;
import com.music.download.mp3.free.music.baixar.paradise.gratuito.gratis.bookmarks.Bookmarks;
import com.music.download.mp3.free.music.baixar.paradise.gratuito.gratis.fragment.MainFavorite;
import com.music.download.mp3.free.music.baixar.paradise.gratuito.gratis.fragment.MainLastView;
import com.music.download.mp3.free.music.baixar.paradise.gratuito.gratis.fragment.MainSearch;
import com.music.download.mp3.free.music.baixar.paradise.gratuito.gratis.fragment.YouTubeCategories;
import com.music.download.mp3.free.music.baixar.paradise.gratuito.gratis.model.Constant;
import com.music.download.mp3.free.music.baixar.paradise.gratuito.gratis.music.SongsMedia;
import com.music.download.mp3.free.music.baixar.paradise.gratuito.gratis.utils.MyUtils;
import com.startapp.android.publish.StartAppSDK;

public class MainActivity extends BaseActivity {

    private ImageView mLastViewButton;
    private ImageView mLogo;
    private ImageView mSearchButton;
    private ImageView mFavoriteButton;
    private ImageView mCategoriesButton;
    private ImageView mAudioButton;
    private ImageView mBookmarkButton;
    private ImageView mSettingsButton;

    /**
     * Resource id of the last menu view handled by menuListener; it starts as the saved preference
     * value and is rewritten on each handled click except settings.
     */
    private int mCurrentPageId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The content view is set before the superclass onCreate runs, so the layout already
        // exists during that call.
        setContentView(R.layout.activity_main);
        super.onCreate(savedInstanceState);

        mSettingsButton = findViewById(R.id.settingsButton);
        mSettingsButton.setOnClickListener(menuListener);
        mLastViewButton = findViewById(R.id.lastViewButton);
        mLastViewButton.setOnClickListener(menuListener);
        mLogo = findViewById(R.id.logo);
        // The logo shares the menu listener but has no case there: a tap leaves frag null, still
        // saves the logo id as the last page, and passes null to changePage; on the next launch
        // that saved id reaches the default branch below.
        mLogo.setOnClickListener(menuListener);
        mSearchButton = findViewById(R.id.searchButton);
        mSearchButton.setOnClickListener(menuListener);
        mCategoriesButton = findViewById(R.id.categoriesButton);
        mCategoriesButton.setOnClickListener(menuListener);
        mBookmarkButton = findViewById(R.id.bookmarkButton);
        mBookmarkButton.setOnClickListener(menuListener);
        mFavoriteButton = findViewById(R.id.favoriteButton);
        mFavoriteButton.setOnClickListener(menuListener);
        mAudioButton = findViewById(R.id.audioButton);
        mAudioButton.setOnClickListener(menuListener);

        // Reads the saved page id, defaulting to the categories button on first launch; the value
        // is a generated resource id, so it only matches the cases below when the R ids line up
        // with the ones that were saved.
        mCurrentPageId = MyUtils.getGlobalPrefInt(this, Constant.PREF_LAST_OPEN_PAGE, R.id.categoriesButton);
        // Calling performClick rather than building the fragment here runs the same listener as a
        // tap, so the icons, the saved preference and the shown page stay consistent.
        switch (mCurrentPageId) {
            case R.id.searchButton:
                mSearchButton.performClick();
                break;

            case R.id.categoriesButton:
                mCategoriesButton.performClick();
                break;

            case R.id.favoriteButton:
                mFavoriteButton.performClick();
                break;

            case R.id.lastViewButton:
                mLastViewButton.performClick();
                break;

            case R.id.bookmarkButton:
                mBookmarkButton.performClick();
                break;

            case R.id.audioButton:
                mAudioButton.performClick();
                break;

            // Any saved id matching no tab, such as the logo id, opens search, not the categories
            // page used when no preference exists.
            default:
                mSearchButton.performClick();
                break;
        }

        StartAppSDK.init(this, "YOUR_STARTAPP_APP_ID", true);

        initAds(true);

    }

    /**
     * Shared by all menu views; each tab case sets its own icon to the active drawable and the
     * five other tab icons to their inactive ones before the common tail saves and shows the page,
     * so adding a tab means updating every case or two icons can look active at once.
     */
    protected View.OnClickListener menuListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Stays null for any view id without a case below.
            Fragment frag = null;
            switch (v.getId()) {

                case R.id.settingsButton:
                    startActivity(new Intent(MainActivity.this, SettingsActivity.class));
                    // Returns early so opening settings neither changes the saved page nor
                    // replaces the current fragment.
                    return;

                case R.id.lastViewButton:
                    mLastViewButton.setImageResource(R.drawable.ic_menu_watch_active);
                    mSearchButton.setImageResource(R.drawable.ic_search_gray);
                    mFavoriteButton.setImageResource(R.drawable.ic_favorite_gray);
                    mCategoriesButton.setImageResource(R.drawable.ic_cat_gray);
                    mBookmarkButton.setImageResource(R.drawable.ic_bookmark);
                    mAudioButton.setImageResource(R.drawable.ic_mp3_gray);
                    frag = new MainLastView();
                    break;

                case R.id.searchButton:
                    mLastViewButton.setImageResource(R.drawable.ic_menu_watch);
                    mSearchButton.setImageResource(R.drawable.ic_search_blue);
                    mFavoriteButton.setImageResource(R.drawable.ic_favorite_gray);
                    mCategoriesButton.setImageResource(R.drawable.ic_cat_gray);
                    mBookmarkButton.setImageResource(R.drawable.ic_bookmark);
                    mAudioButton.setImageResource(R.drawable.ic_mp3_gray);
                    frag = new MainSearch();
                    break;

                case R.id.categoriesButton:
                    frag = new YouTubeCategories();
                    mLastViewButton.setImageResource(R.drawable.ic_menu_watch);
                    mCategoriesButton.setImageResource(R.drawable.ic_cat_blue);
                    mSearchButton.setImageResource(R.drawable.ic_search_gray);
                    mFavoriteButton.setImageResource(R.drawable.ic_favorite_gray);
                    mBookmarkButton.setImageResource(R.drawable.ic_bookmark);
                    mAudioButton.setImageResource(R.drawable.ic_mp3_gray);
                    break;

                case R.id.favoriteButton:
                    frag = new MainFavorite();
                    mLastViewButton.setImageResource(R.drawable.ic_menu_watch);
                    mSearchButton.setImageResource(R.drawable.ic_search_gray);
                    mFavoriteButton.setImageResource(R.drawable.ic_favorite_blue);
                    mCategoriesButton.setImageResource(R.drawable.ic_cat_gray);
                    mBookmarkButton.setImageResource(R.drawable.ic_bookmark);
                    mAudioButton.setImageResource(R.drawable.ic_mp3_gray);
                    break;

                case R.id.bookmarkButton:
                    frag = new Bookmarks();
                    mLastViewButton.setImageResource(R.drawable.ic_menu_watch);
                    mCategoriesButton.setImageResource(R.drawable.ic_cat_gray);
                    mSearchButton.setImageResource(R.drawable.ic_search_gray);
                    mFavoriteButton.setImageResource(R.drawable.ic_favorite_gray);
                    mBookmarkButton.setImageResource(R.drawable.ic_bookmark_active);
                    mAudioButton.setImageResource(R.drawable.ic_mp3_gray);
                    break;

                case R.id.audioButton:
                    frag = new SongsMedia();
                    mLastViewButton.setImageResource(R.drawable.ic_menu_watch);
                    mCategoriesButton.setImageResource(R.drawable.ic_cat_gray);
                    mSearchButton.setImageResource(R.drawable.ic_search_gray);
                    mFavoriteButton.setImageResource(R.drawable.ic_favorite_gray);
                    mBookmarkButton.setImageResource(R.drawable.ic_bookmark);
                    mAudioButton.setImageResource(R.drawable.ic_mp3_blue);
                    break;
            }

            // Recorded after the switch, so both the field and the preference hold the id of
            // whatever view was tapped, including views with no case.
            mCurrentPageId = v.getId();
            MyUtils.putGlobalPrefInt(MainActivity.this, Constant.PREF_LAST_OPEN_PAGE, v.getId());
            Log.i("onClick ", "menu");
            changePage(frag);
        }
    };
}
