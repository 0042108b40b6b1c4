/*
 * Binds search-result tracks to rows of a list or grid and opens a track menu when a row's menu
 * button is tapped. The layout mode is read once, in the constructor, from BaseActivity.sLayout,
 * and it decides both which row layout is inflated and which fields getView fills. Each menu
 * button carries its row's Track as its tag, and onClick reads that tag to pass the track on to
 * MenuActivity.
 */
package com.music.download.mp3.free.music.baixar.paradise.gratuito.gratis.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.music.download.mp3.free.music.baixar.paradise.gratuito.gratis.R;
import com.music.download.mp3.free.music.baixar.paradise.gratuito.gratis.activity.BaseActivity;
import com.music.download.mp3.free.music.baixar.paradise.gratuito.gratis.activity.MenuActivity;
import com.music.download.mp3.free.music.baixar.paradise.gratuito.gratis.model.Track;

public class SearchAdapter extends MyBaseAdapter implements View.OnClickListener {
    private Context ctx;
    /**
     * Fixed at construction, so a later change to BaseActivity.sLayout does not affect an adapter
     * that already exists.
     */
    private boolean isGrid;
    private int mLayoutId = R.layout.row_search_video;

    /**
     * Caches the row's child views so recycled rows skip the findViewById lookups.
     */
    private static class ViewHolder {
        private ImageView image;
        private TextView likes;
        private ImageButton menuToggleButton;
        private TextView publishedAt;
        private TextView time;
        private TextView title;
        private TextView views;

        private ViewHolder() {
        }
    }

    public SearchAdapter(Context context) {
        super(context);
        this.ctx = context;
        // Any nonzero sLayout means grid mode; 0 means the list layout.
        this.isGrid = BaseActivity.sLayout != 0;
        if (this.isGrid) {
            this.mLayoutId = R.layout.row_search_video_grid;
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = this.mInflater.inflate(this.mLayoutId, parent, false);
            holder = new ViewHolder();
            holder.title = convertView.findViewById(R.id.title);
            holder.time = convertView.findViewById(R.id.time);
            holder.views = convertView.findViewById(R.id.views);
            holder.likes = convertView.findViewById(R.id.likes);
            holder.publishedAt = convertView.findViewById(R.id.titlePublishedAt);
            holder.menuToggleButton = convertView.findViewById(R.id.menuButton);
            holder.image = convertView.findViewById(R.id.thumbnail);
            convertView.setTag(holder);
        } else {
            // A recycled row still holds the views and visibility set for an earlier track, so
            // every field below is set again.
            holder = (ViewHolder) convertView.getTag();
        }
        Track video = getItem(position);
        // The button's tag is how onClick learns which track was tapped.
        holder.menuToggleButton.setTag(video);
        holder.menuToggleButton.setOnClickListener(this);
        holder.title.setText(video.getName());
        // The published date is set only in list mode.
        if (!this.isGrid) {
            holder.publishedAt.setText(video.getPublishedAt());
        }
        // Non-video items hide the menu, duration and view count. Both branches set visibility
        // because a recycled row may come from the other kind of item.
        if (video.isVideo()) {
            holder.menuToggleButton.setVisibility(View.VISIBLE);
            holder.time.setVisibility(View.VISIBLE);
            holder.views.setVisibility(View.VISIBLE);
            // Likes are shown only in list mode, and only when the inflated layout actually
            // contains a likes view.
            if (!(this.isGrid || holder.likes == null)) {
                holder.likes.setVisibility(View.VISIBLE);
                holder.likes.setText(video.getLikesCount());
            }
            holder.time.setText(video.getDuration());
            holder.views.setText(video.getViewCount());
        } else {
            holder.menuToggleButton.setVisibility(View.GONE);
            if (!(this.isGrid || holder.likes == null)) {
                holder.likes.setVisibility(View.GONE);
            }
            holder.time.setVisibility(View.GONE);
            holder.views.setVisibility(View.GONE);
        }
        // Clears the thumbnail left by the recycled row before requesting this track's image.
        holder.image.setImageBitmap(null);
        this.mImageUtil.loadImage(video.getThumbnailURL(), holder.image);
        return convertView;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.menuButton) {
            // The Track comes from the tag set in getView. The favorite flag is always false from
            // search results.
            this.ctx.startActivity(new Intent(this.ctx, MenuActivity.class).putExtra("EXTRA_TRACK", (Track) v.getTag()).putExtra("EXTRA_IS_FAVORITE", false));
        }
    }
}
