/*
 * Holds the text fields of one list item and carries it between components as a Parcelable. The
 * Parcel constructor and writeToParcel handle the fourteen strings and then the video flag in the
 * same fixed order, and CREATOR rebuilds instances from that stream. Every field except isVideo is
 * a String, so counts, durations and dates are kept as text.
 */
package com.music.download.mp3.free.music.baixar.paradise.gratuito.gratis.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One video, channel, comment or local song, as the lists and the players show it.
 */
public class Track implements Parcelable {

	private String id;
	private String title;
	private String type;
	private String path;
	private String thumbnailURL;
	private String channelId;
	private String channelTitle;
	private String commentCount;
	private String likesCount;
	private String viewCount;
	private String duration;
	private String publishedAt;
	private String albumId;
	private String highQualityUrl;
	/**
	 * Defaults to true for a Track made with the no-argument constructor. A parceled copy takes
	 * the written value instead.
	 */
	private boolean isVideo = true;

	public Track() {
	}

	/**
	 * Reads must follow writeToParcel's order exactly. A field added to only one of the two
	 * methods shifts every later field.
	 */
	protected Track(Parcel in) {
		id = in.readString();
		title = in.readString();
		type = in.readString();
		path = in.readString();
		thumbnailURL = in.readString();
		channelId = in.readString();
		channelTitle = in.readString();
		commentCount = in.readString();
		likesCount = in.readString();
		viewCount = in.readString();
		duration = in.readString();
		publishedAt = in.readString();
		albumId = in.readString();
		highQualityUrl = in.readString();
		// The flag travels as a single byte, and any nonzero byte reads back as true.
		isVideo = in.readByte() != 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The order here defines the stream layout that the Parcel constructor reads back.
		dest.writeString(id);
		dest.writeString(title);
		dest.writeString(type);
		dest.writeString(path);
		dest.writeString(thumbnailURL);
		dest.writeString(channelId);
		dest.writeString(channelTitle);
		dest.writeString(commentCount);
		dest.writeString(likesCount);
		dest.writeString(viewCount);
		dest.writeString(duration);
		dest.writeString(publishedAt);
		dest.writeString(albumId);
		dest.writeString(highQualityUrl);
		// Written last, as 1 or 0.
		dest.writeByte((byte) (isVideo ? 1 : 0));
	}

	@Override
	public int describeContents() {
		// No file descriptors are written, so there are no content flags.
		return 0;
	}

	public static final Creator<Track> CREATOR = new Creator<Track>() {
		@Override
		public Track createFromParcel(Parcel in) {
			return new Track(in);
		}

		@Override
		public Track[] newArray(int size) {
			// Parcel uses this to build arrays of Tracks, whose entries start as null.
			return new Track[size];
		}
	};

	/**
	 * Returns the same value as getTitle.
	 */
	public String getName() {
		return title;
	}

	/**
	 * The address is built from id alone; a null id gives a string ending in "null".
	 */
	public String getLink() {
		return "https://www.youtube.com/watch?v=" + id;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getThumbnailURL() {
		return thumbnailURL;
	}

	public void setThumbnailURL(String thumbnailURL) {
		this.thumbnailURL = thumbnailURL;
	}

	public String getChannelId() {
		return channelId;
	}

	public void setChannelId(String channelId) {
		this.channelId = channelId;
	}

	public String getChannelTitle() {
		return channelTitle;
	}

	public void setChannelTitle(String channelTitle) {
		this.channelTitle = channelTitle;
	}

	public String getCommentCount() {
		return commentCount;
	}

	public void setCommentCount(String commentCount) {
		this.commentCount = commentCount;
	}

	public String getLikesCount() {
		return likesCount;
	}

	public void setLikesCount(String likesCount) {
		this.likesCount = likesCount;
	}

	public String getViewCount() {
		return viewCount;
	}

	public void setViewCount(String viewCount) {
		this.viewCount = viewCount;
	}

	public String getDuration() {
		return duration;
	}

	public void setDuration(String duration) {
		this.duration = duration;
	}

	public String getPublishedAt() {
		return publishedAt;
	}

	public void setPublishedAt(String publishedAt) {
		this.publishedAt = publishedAt;
	}

	public String getAlbumId() {
		return albumId;
	}

	public void setAlbumId(String albumId) {
		this.albumId = albumId;
	}

	/**
	 * There is only a setter; the value is read back only by writeToParcel.
	 */
	public void setHighQualityUrl(String highQualityUrl) {
		this.highQualityUrl = highQualityUrl;
	}

	public boolean isVideo() {
		return isVideo;
	}

	public void setVideo(boolean isVideo) {
		this.isVideo = isVideo;
	}
}
