// Stand-in for the video player SDK's caching-proxy source: the media a player param is built from (its url).
package com.meituan.android.mtplayer.video.proxy;

public class Source {

    public final String url;

    public Source(String url) {
        this.url = url;
    }
}
