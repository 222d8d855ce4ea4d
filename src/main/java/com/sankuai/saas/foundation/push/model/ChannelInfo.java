package com.sankuai.saas.foundation.push.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The notification channel settings a push message carries: the channel importance and the
 * notification category. It is parsed from the message's "channelInfo" JSON and travels inside
 * PushMessage's parcel.
 */
public class ChannelInfo implements Parcelable {

    public int importance;

    public String category;

    public ChannelInfo() {
    }

    protected ChannelInfo(Parcel in) {
        importance = in.readInt();
        category = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(importance);
        dest.writeString(category);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ChannelInfo> CREATOR = new Creator<ChannelInfo>() {
        @Override
        public ChannelInfo createFromParcel(Parcel in) {
            return new ChannelInfo(in);
        }

        @Override
        public ChannelInfo[] newArray(int size) {
            return new ChannelInfo[size];
        }
    };
}
