package com.music.download.mp3.free.music.baixar.paradise.gratuito.gratis;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
