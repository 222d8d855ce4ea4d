/*
 * Parcelable holder for the list of third-party platforms bound to an account; each entry is a
 * nested BindInfo carrying a platform name and a nickname. Both classes write and read their
 * fields in the same fixed order. The outer list is written and read with BindInfo's own CREATOR,
 * so a ThirdBindInfo can pass through a Parcel and come back with the same entries.
 */
package com.meituan.epassport.thirdparty.bindthirdinfo;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

import java.util.List;

@Keep
public class ThirdBindInfo implements Parcelable {
    protected ThirdBindInfo(Parcel in) {
        // Reads the list written by writeToParcel; a null list written there comes back as null,
        // not as an empty list.
        thirdBindingInfo = in.createTypedArrayList(ThirdBindInfo.BindInfo.CREATOR);
    }

    public static final Creator<ThirdBindInfo> CREATOR = new Creator<ThirdBindInfo>() {
        @Override
        public ThirdBindInfo createFromParcel(Parcel in) {
            return new ThirdBindInfo(in);
        }

        @Override
        public ThirdBindInfo[] newArray(int size) {
            return new ThirdBindInfo[size];
        }
    };

    private List<BindInfo> thirdBindingInfo;

    public List<BindInfo> getThirdBindingInfo() {
        return thirdBindingInfo;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(thirdBindingInfo);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Keep
    public static class BindInfo implements Parcelable {

        private String nickName;

        private String thirdPlatform;

        /**
         * Reads thirdPlatform before nickName, matching writeToParcel; reversing one side would
         * put each value in the other field.
         */
        protected BindInfo(Parcel in) {
            thirdPlatform = in.readString();
            nickName = in.readString();
        }

        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(thirdPlatform);
            dest.writeString(nickName);
        }

        public int describeContents() {
            return 0;
        }

        public static final Creator<BindInfo> CREATOR = new Creator<BindInfo>() {
            @Override
            public BindInfo createFromParcel(Parcel in) {
                return new BindInfo(in);
            }

            @Override
            public BindInfo[] newArray(int size) {
                return new BindInfo[size];
            }
        };

        public String getNickName() {
            return nickName;
        }

        public String getThirdPlatform() {
            return thirdPlatform;
        }

        public void setNickName(String nickName) {
            this.nickName = nickName;
        }

        public void setThirdPlatform(String thirdPlatform) {
            this.thirdPlatform = thirdPlatform;
        }
    }
}
