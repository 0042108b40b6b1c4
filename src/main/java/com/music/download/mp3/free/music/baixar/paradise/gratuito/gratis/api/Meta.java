package com.music.download.mp3.free.music.baixar.paradise.gratuito.gratis.api;

/**
 * What is known of one stream format: its itag.
 */
public class Meta {

	private int itag;

	Meta(int itag) {
		this.itag = itag;
	}

	public int getItag() {
		return itag;
	}
}
