/*
 * Pairs a URL string with a Meta; only code in this package can create one, and callers can only
 * read both fields.
 */
package com.music.download.mp3.free.music.baixar.paradise.gratuito.gratis.api;

public class YtFile
{
    private Meta meta;
    private String url = "";

    YtFile(Meta meta, String url)
    {
        this.meta = meta;
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    public Meta getMeta()
    {
        return meta;
    }
}
