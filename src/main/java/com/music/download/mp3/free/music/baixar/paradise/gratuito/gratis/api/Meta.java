package com.music.download.mp3.free.music.baixar.paradise.gratuito.gratis.api;

/**
 * What is known of one stream format: its itag and its MIME type.
 */
public class Meta {

	private int itag;
	private String type;

	Meta(int itag, String type) {
		this.itag = itag;
		this.type = type;
	}

	public int getItag() {
		return itag;
	}

	public String getType() {
		return type;
	}
}
