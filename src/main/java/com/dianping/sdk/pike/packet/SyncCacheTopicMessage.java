/*
 * Carries one cached topic entry made of an offset, a key name and byte content; Gson reads these
 * under keys "o", "k" and "c", and Android can pass the object in a Parcel. writeToParcel and
 * CREATOR.createFromParcel must handle the three fields in the same order: int, then string, then
 * byte array. A Parcel is read back in sequence, so a changed order would misread every field.
 */
package com.dianping.sdk.pike.packet;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Arrays;

@Keep
public class SyncCacheTopicMessage implements Parcelable {

    @Expose
    @SerializedName("o")
    public int offset;

    @Expose
    @SerializedName("k")
    public String keyName;

    @Expose
    @SerializedName("c")
    public byte[] content;

    public static final Parcelable.Creator<SyncCacheTopicMessage> CREATOR = new Parcelable.Creator<SyncCacheTopicMessage>() {

        @Override
        public SyncCacheTopicMessage createFromParcel(Parcel source) {
            SyncCacheTopicMessage syncCacheTopicMessage = new SyncCacheTopicMessage();
            syncCacheTopicMessage.offset = source.readInt();
            syncCacheTopicMessage.keyName =source.readString();
            // createByteArray reads the length that writeByteArray stored first, so a null content
            // that was written out comes back as null.
            syncCacheTopicMessage.content = source.createByteArray();
            return syncCacheTopicMessage;
        }

        @Override
        public SyncCacheTopicMessage[] newArray(int size) {
            return new SyncCacheTopicMessage[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.offset);
        dest.writeString(this.keyName);
        dest.writeByteArray(this.content);
    }

    @Override
    public String toString() {
        return "SyncCacheTopicMessage{" +
                "offset=" + offset +
                ", keyName='" + keyName + '\'' +
                ", content=" + Arrays.toString(content) +
                '}';
    }
}
