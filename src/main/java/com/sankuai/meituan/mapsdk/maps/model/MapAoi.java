/*
 * A parcelable record of one clicked area of interest. The four constructor fields are fixed once
 * set; the source layer is set afterwards and is parcelled with the rest, so it survives a round
 * trip.
 */
package com.sankuai.meituan.mapsdk.maps.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * An area of interest on the base map that was clicked: its feature id, name, outline, the extra data
 * the map data gives it and the source layer it was drawn from.
 */
public class MapAoi implements Parcelable {
    private final String id;
    private final String name;
    private final List<LatLng> points;
    private final String extraData;
    private String sourceLayer;

    public MapAoi(String id, String name, List<LatLng> points, String extraData) {
        this.id = id;
        this.name = name;
        // A null outline becomes an empty list, so getPoints never returns null for an object
        // built through this constructor.
        this.points = points != null ? points : new ArrayList<LatLng>();
        this.extraData = extraData;
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them; a new field must be added
     * at the same place on both sides or every later field is read wrongly.
     */
    protected MapAoi(Parcel in) {
        id = in.readString();
        name = in.readString();
        points = in.createTypedArrayList(LatLng.CREATOR);
        extraData = in.readString();
        sourceLayer = in.readString();
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public List<LatLng> getPoints() {
        return points;
    }

    public String getExtraData() {
        return extraData;
    }

    public String getSourceLayer() {
        return sourceLayer;
    }

    public void setSourceLayer(String sourceLayer) {
        this.sourceLayer = sourceLayer;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        // Each point is written with LatLng's own writeToParcel and read back through
        // LatLng.CREATOR in the Parcel constructor.
        dest.writeTypedList(points);
        dest.writeString(extraData);
        dest.writeString(sourceLayer);
    }

    public static final Creator<MapAoi> CREATOR = new Creator<MapAoi>() {
        @Override
        public MapAoi createFromParcel(Parcel in) {
            return new MapAoi(in);
        }

        @Override
        public MapAoi[] newArray(int size) {
            return new MapAoi[size];
        }
    };
}
