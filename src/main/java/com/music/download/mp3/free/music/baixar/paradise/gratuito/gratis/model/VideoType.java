/*
 * Has a single constant, YOUTUBE, and no other members.
 */
package com.music.download.mp3.free.music.baixar.paradise.gratuito.gratis.model;

public enum VideoType {
	YOUTUBE
}
