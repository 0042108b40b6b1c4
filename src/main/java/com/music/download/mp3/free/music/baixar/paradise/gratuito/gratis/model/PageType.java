/*
 * Kinds of page a new window can be opened with. Fragments send one as the EXTRA_TYPE extra.
 */
package com.music.download.mp3.free.music.baixar.paradise.gratuito.gratis.model;

public enum PageType {
	CHANNEL, RELATED_VIDEOS, COMMENTS, CATEGORIES, SEARCH
}
