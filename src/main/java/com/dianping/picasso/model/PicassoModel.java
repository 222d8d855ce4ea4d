package com.dianping.picasso.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The model of a Picasso view, decoded from the JS engine's values. The command models log their decode
 * failures under this class.
 */
public class PicassoModel implements Parcelable {
    /** The host whose JS controller made this view, and the view's id there. */
    public String hostId;
    public String viewId;
    /** The names of the actions the JS side handles for this view. */
    public String[] actions;

    public PicassoModel() {
    }

    protected PicassoModel(Parcel in) {
        hostId = in.readString();
        viewId = in.readString();
        actions = in.createStringArray();
    }

    /** A model of no view (one the controller computed nothing into) carries no view id. */
    public boolean isNull() {
        return viewId == null;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(hostId);
        dest.writeString(viewId);
        dest.writeStringArray(actions);
    }

    public static final Creator<PicassoModel> CREATOR = new Creator<PicassoModel>() {
        @Override
        public PicassoModel createFromParcel(Parcel source) {
            return new PicassoModel(source);
        }

        @Override
        public PicassoModel[] newArray(int size) {
            return new PicassoModel[size];
        }
    };
}
