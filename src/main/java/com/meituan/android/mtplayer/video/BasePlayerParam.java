/*
 * Base class for player parameters: a uri, a video id, a duration and a dev token. Each
 * constructor fills only some of these and leaves the rest null. Subclasses inherit a Parcelable
 * round trip that writes and reads the four fields in the same order.
 */
package com.meituan.android.mtplayer.video;

import android.content.Context;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.meituan.android.mtplayer.video.proxy.Source;

/**
 * What a player plays: a uri, a video id, or a source's url. Parcelled as uri, video id,
 * duration and dev token.
 */
public abstract class BasePlayerParam implements Parcelable {

    protected Uri uri;
    protected String videoId;
    protected String duration;
    protected String devToken;

    public BasePlayerParam(Uri uri) {
        this.uri = uri;
    }

    public BasePlayerParam(String videoId) {
        this.videoId = videoId;
    }

    public BasePlayerParam(String duration, String devToken) {
        this.duration = duration;
        this.devToken = devToken;
    }

    public BasePlayerParam(Context context, Source source) {
        // A null source, or a source without a url, leaves uri null, and the context is not used.
        this.uri = source == null || source.url == null ? null : Uri.parse(source.url);
    }

    protected BasePlayerParam(Parcel in) {
        // The read order must match writeToParcel exactly, so a new field has to go at the same
        // place in both.
        this.uri = in.readParcelable(Uri.class.getClassLoader());
        this.videoId = in.readString();
        this.duration = in.readString();
        this.devToken = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(uri, flags);
        dest.writeString(videoId);
        dest.writeString(duration);
        dest.writeString(devToken);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
