/*
 * Identifies a shared player slot either by URL or by an integer index, and carries a persistent
 * flag that DefSharePlayerController reads when a reference is removed.
 */
package com.sankuai.meituan.player.vodlibrary.manager.share;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class DefaultKey implements Key {
    private int keyIndex;
    private String videoId;
    private String url;

    /**
     * True by default, so removePlayer keeps an entry while references remain unless this is
     * turned off.
     */
    private boolean persistent = true;

    public DefaultKey(int keyIndex) {
        this.keyIndex = keyIndex;
    }

    /**
     * Two keys match by URL when both have a non-empty one, and otherwise by index. Example: keys
     * with URLs a and b, both at index 0, differ, while a key with URL a and one with no URL, both
     * at index 0, are equal. The (videoId, url) constructor leaves the index at 0.
     */
    @Override
    public boolean equals(@Nullable Object obj) {
        if (!(obj instanceof DefaultKey)) {
            return false;
        }
        DefaultKey o = (DefaultKey) obj;
        if (!TextUtils.isEmpty(this.url) && !TextUtils.isEmpty(o.url)) {
            return TextUtils.equals(this.url, o.url);
        }
        return keyIndex == o.keyIndex;
    }

    public DefaultKey(String videoId, String url) {
        this.url = url;
        this.videoId = videoId;
    }

    @Override
    public boolean isPersistent() {
        return persistent;
    }

    public String getVideoId() {
        return videoId;
    }

    public String getUrl() {
        return url;
    }

    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public void setKeyIndex(int keyIndex) {
        this.keyIndex = keyIndex;
    }

    public void setPersistent(boolean persistent) {
        this.persistent = persistent;
    }

    @Override
    public int hashCode() {
        // equals may match by url or by keyIndex, and these links chain across keys,
        // so only a constant hash stays consistent with it
        return 0;
    }

    @NonNull
    @Override
    public String toString() {
        return videoId + "__" + url + "__" + keyIndex + "__" + persistent;
    }
}
