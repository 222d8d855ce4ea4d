/*
 * Concrete video parameter type that passes every constructor argument straight to BasePlayerParam
 * and adds the CREATOR that Android's Parcel machinery needs to rebuild it.
 */
package com.meituan.android.mtplayer.video;

import android.content.Context;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.meituan.android.mtplayer.video.proxy.Source;

public class VideoPlayerParam extends BasePlayerParam {

    public VideoPlayerParam(Uri uri) {
        super(uri);
    }

    public VideoPlayerParam(String videoId) {
        super(videoId);
    }

    public VideoPlayerParam(String duration, String devToken) {
        super(duration, devToken);
    }

    public VideoPlayerParam(Context context, Source source) {
        super(context, source);
    }

    /**
     * Called by CREATOR below; reading the fields is left entirely to the base class constructor.
     */
    protected VideoPlayerParam(Parcel in) {
        super(in);
    }

    /**
     * Android looks this public static field up by name when unparcelling, so it must keep this
     * exact name; newArray yields an array of nulls of the requested size.
     */
    public static final Parcelable.Creator<VideoPlayerParam> CREATOR = new Parcelable.Creator<VideoPlayerParam>() {
        @Override
        public VideoPlayerParam createFromParcel(Parcel source) {
            return new VideoPlayerParam(source);
        }

        @Override
        public VideoPlayerParam[] newArray(int size) {
            return new VideoPlayerParam[size];
        }
    };
}
