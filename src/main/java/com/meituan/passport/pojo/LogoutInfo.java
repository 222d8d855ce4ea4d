package com.meituan.passport.pojo;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Map;

/**
 * Why a user was signed out, and by whom (the package that asked): it travels with the logout
 * intent and is written to the logout reports.
 */
public class LogoutInfo implements Parcelable {
    public final String source;
    public final DefaultData data;
    public final Map<String, String> extra;

    public LogoutInfo(String source, DefaultData data, Map<String, String> extra) {
        this.source = source;
        this.data = data;
        this.extra = extra;
    }

    protected LogoutInfo(Parcel in) {
        source = in.readString();
        String reason = in.readString();
        data = reason != null ? new DefaultData(reason) : null;
        extra = in.readInt() == 1 ? in.readHashMap(String.class.getClassLoader()) : null;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(source);
        dest.writeString(data != null ? data.reason : null);
        dest.writeInt(extra != null ? 1 : 0);
        if (extra != null) {
            dest.writeMap(new HashMap<>(extra));
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        return "LogoutInfo{source=" + source + ", reason=" + (data != null ? data.reason : null) + ", extra=" + extra + "}";
    }

    public static final Creator<LogoutInfo> CREATOR = new Creator<LogoutInfo>() {
        @Override
        public LogoutInfo createFromParcel(Parcel in) {
            return new LogoutInfo(in);
        }

        @Override
        public LogoutInfo[] newArray(int size) {
            return new LogoutInfo[size];
        }
    };

    /**
     * The reason, in words, for a logout that the SDK itself decided.
     */
    public static class DefaultData {
        public final String reason;

        public DefaultData(String reason) {
            this.reason = reason;
        }
    }
}
