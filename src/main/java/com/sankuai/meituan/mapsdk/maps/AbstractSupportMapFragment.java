package com.sankuai.meituan.mapsdk.maps;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.sankuai.meituan.mapsdk.maps.model.CameraPosition;
import com.sankuai.meituan.mapsdk.maps.model.LatLng;
import com.sankuai.meituan.mapsdk.maps.model.MapViewOptions;

/**
 * A fragment that shows a map view: its arguments (made by {@link #createArguments}) give the
 * business id, the map id and the map view's options (its first camera), read back in onCreate.
 */
public abstract class AbstractSupportMapFragment extends Fragment {
    static final String ARG_BIZ_ID = "biz_id";
    static final String ARG_MAP_ID = "map_id";
    static final String ARG_CAMERA_LAT = "camera_lat";
    static final String ARG_CAMERA_LNG = "camera_lng";
    static final String ARG_CAMERA = "camera";

    /** The business id the map is made for. */
    public int map;
    /** The map id (key). */
    public String startMarker;
    /** The map view's options, or null. */
    public MapViewOptions endMarker;

    public static Bundle createArguments(int bizId, String mapId, MapViewOptions options) {
        Bundle args = new Bundle();
        args.putInt(ARG_BIZ_ID, bizId);
        args.putString(ARG_MAP_ID, mapId);
        if (options != null && options.getCameraPosition() != null && options.getCameraPosition().target != null) {
            CameraPosition position = options.getCameraPosition();
            args.putDouble(ARG_CAMERA_LAT, position.target.latitude);
            args.putDouble(ARG_CAMERA_LNG, position.target.longitude);
            args.putFloatArray(ARG_CAMERA, new float[]{position.zoom, position.tilt, position.bearing});
        }
        return args;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            map = args.getInt(ARG_BIZ_ID);
            startMarker = args.getString(ARG_MAP_ID);
            float[] camera = args.getFloatArray(ARG_CAMERA);
            if (camera != null) {
                LatLng target = new LatLng(args.getDouble(ARG_CAMERA_LAT), args.getDouble(ARG_CAMERA_LNG));
                endMarker = new MapViewOptions().setCameraPosition(new CameraPosition(target, camera[0], camera[1], camera[2]));
            }
        }
    }
}
