/*
 * Base for the parcelable, archive-decodable models in this package. It holds only the shared
 * present flag and a static Gson used by toJson. Its parcel, decode and append hooks do nothing,
 * so each subclass overrides writeToParcel, decode and CREATOR to carry its own fields.
 */
package com.dianping.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.dianping.archive.ArchiveException;
import com.dianping.archive.Decoding;
import com.dianping.archive.Unarchiver;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;

public class BasicModel implements Parcelable, Decoding {
    /**
     * Output is pretty-printed, and special float values such as NaN are written out rather than
     * making Gson throw.
     */
    static Gson gson = new GsonBuilder().setPrettyPrinting().serializeSpecialFloatingPointValues().create();

    @SerializedName("isPresent")
    public boolean present;

    public static final Creator<BasicModel> CREATOR = new Creator<BasicModel>() {
        public BasicModel createFromParcel(Parcel in) {
            return new BasicModel(in);
        }

        public BasicModel[] newArray(int size) {
            return new BasicModel[size];
        }
    };

    protected BasicModel(Parcel in) {
    }

    protected BasicModel(){}

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
    }

    public String toJson() {
        // Gson reflects on the runtime class, so a subclass's annotated fields are included.
        return gson.toJson(this);
    }

    public void decode(Unarchiver decoder) throws ArchiveException {
    }

    public void appendTo(StringBuilder sb) {
    }
}
