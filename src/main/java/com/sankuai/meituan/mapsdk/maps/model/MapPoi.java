/*
 * A parcelable record of one base-map point of interest. Name and position are fixed at
 * construction; id, parent, extra data and indoor fields come from the long constructor, while
 * render kind, data source, source layer and properties come from setters. writeToParcel and the
 * Parcel constructor must keep the same field order, and the property map travels inside a Bundle
 * written last.
 */
package com.sankuai.meituan.mapsdk.maps.model;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * A point of interest of the base map: its name and place, and where the map's data has them its
 * id, parent, extra data, indoor floor and building, render kind, data source, source layer and the
 * feature's properties.
 */
public class MapPoi implements Parcelable {
    private final String name;
    private final LatLng position;
    private String id;
    private String parentId;
    private String extraData;
    private int floorNum;
    private String floorName;
    private long indoorId;
    private String renderKind;
    private String dataSource;
    private String sourceLayer;
    private Map<String, Object> properties = new HashMap<>();

    /**
     * This form leaves id, parent id, extra data, floor name, render kind, data source and source
     * layer null, floorNum and indoorId 0, and properties an empty map.
     */
    public MapPoi(String name, LatLng position) {
        this.name = name;
        this.position = position;
    }

    /**
     * The position is built from the two doubles by the short constructor before the id and indoor
     * fields are set.
     */
    public MapPoi(double latitude, double longitude, String name, String id, String parentId, String extraData,
                  int floorNum, String floorName, long indoorId) {
        this(name, new LatLng(latitude, longitude));
        this.id = id;
        this.parentId = parentId;
        this.extraData = extraData;
        this.floorNum = floorNum;
        this.floorName = floorName;
        this.indoorId = indoorId;
    }

    protected MapPoi(Parcel in) {
        name = in.readString();
        // Read with LatLng's class loader so the parcelled LatLng can be rebuilt; it pairs with
        // writeParcelable in writeToParcel.
        position = in.readParcelable(LatLng.class.getClassLoader());
        id = in.readString();
        parentId = in.readString();
        extraData = in.readString();
        floorNum = in.readInt();
        floorName = in.readString();
        indoorId = in.readLong();
        renderKind = in.readString();
        dataSource = in.readString();
        sourceLayer = in.readString();
        // The properties are copied back from the Bundle key by key into the empty map the field
        // starts with; a Bundle with no keys leaves that map empty.
        Bundle bundle = in.readBundle(getClass().getClassLoader());
        if (bundle != null) {
            for (String key : bundle.keySet()) {
                properties.put(key, bundle.get(key));
            }
        }
    }

    public String getName() {
        return name;
    }

    public LatLng getPosition() {
        return position;
    }

    public String getId() {
        return id;
    }

    public String getParentId() {
        return parentId;
    }

    public String getExtraData() {
        return extraData;
    }

    public int getFloorNum() {
        return floorNum;
    }

    public String getFloorName() {
        return floorName;
    }

    public long getIndoorId() {
        return indoorId;
    }

    public String getRenderKind() {
        return renderKind;
    }

    public void setRenderKind(String renderKind) {
        this.renderKind = renderKind;
    }

    public String getDataSource() {
        return dataSource;
    }

    public void setDataSource(String dataSource) {
        this.dataSource = dataSource;
    }

    public String getSourceLayer() {
        return sourceLayer;
    }

    public void setSourceLayer(String sourceLayer) {
        this.sourceLayer = sourceLayer;
    }

    /**
     * Returns the stored map itself, so changes made through it change this POI and what it
     * parcels next.
     */
    public Map<String, Object> getProperties() {
        return properties;
    }

    public void setProperties(Map<String, Object> properties) {
        // A null map is replaced with an empty one, so getProperties never returns null; a
        // non-null map is stored as given, not copied.
        this.properties = properties != null ? properties : new HashMap<String, Object>();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeParcelable(position, flags);
        dest.writeString(id);
        dest.writeString(parentId);
        dest.writeString(extraData);
        dest.writeInt(floorNum);
        dest.writeString(floorName);
        dest.writeLong(indoorId);
        dest.writeString(renderKind);
        dest.writeString(dataSource);
        dest.writeString(sourceLayer);
        Bundle bundle = new Bundle();
        // Only Serializable values are parcelled; any other value, and any null value, is left
        // out, so a round trip can lose entries: {"a": 1, "b": new Object()} comes back as {"a":
        // 1}.
        for (Map.Entry<String, Object> entry : properties.entrySet()) {
            if (entry.getValue() instanceof Serializable) {
                bundle.putSerializable(entry.getKey(), (Serializable) entry.getValue());
            }
        }
        dest.writeBundle(bundle);
    }

    public static final Creator<MapPoi> CREATOR = new Creator<MapPoi>() {
        @Override
        public MapPoi createFromParcel(Parcel in) {
            return new MapPoi(in);
        }

        @Override
        public MapPoi[] newArray(int size) {
            return new MapPoi[size];
        }
    };
}
