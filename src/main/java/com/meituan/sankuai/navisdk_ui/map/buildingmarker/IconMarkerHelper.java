/*
 * Builds map marker options for navigation icon markers. The icon bitmap comes from a per-type
 * custom image in the overlay options when one is set. Otherwise it comes from a bundled image
 * whose name is looked up by type and then adjusted for night style. The marker is centered on the
 * info's position, is not clickable, and gets a z-index above the caller's anchor.
 */
package com.meituan.sankuai.navisdk_ui.map.buildingmarker;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.meituan.sankuai.navisdk.api.inside.model.NaviIconMarkerInfo;
import com.meituan.sankuai.navisdk.imageLoader.MNStyleManager;
import com.meituan.sankuai.navisdk_ui.option.NaviViewOptions;
import com.meituan.sankuai.navisdk_ui.option.NaviViewOverlayOptions;
import com.meituan.sankuai.navisdk_ui.utils.BitmapUtils;
import com.meituan.sankuai.navisdk_ui.utils.UIAbbr;
import com.sankuai.meituan.mapsdk.maps.model.BitmapDescriptor;
import com.sankuai.meituan.mapsdk.maps.model.BitmapDescriptorFactory;
import com.sankuai.meituan.mapsdk.maps.model.MarkerOptions;

public class IconMarkerHelper {

    /**
     * Returns null for null info. The icon is only set when a descriptor was built; position,
     * z-index offset, visibility and center anchor are always applied.
     */
    public static MarkerOptions createMarkerOptions(@NonNull NaviViewOptions viewOption, NaviIconMarkerInfo info, float maxAnchorZIndex, boolean isVisible) {
        if (info == null)
            return null;
        MarkerOptions markerOptions = new MarkerOptions();
        BitmapDescriptor descriptor = createIconDescriptor(viewOption, info);
        if (descriptor != null)
            markerOptions.icon(descriptor);
        markerOptions.position(info.getPosition())
                .flat(false)
                .zIndex(maxAnchorZIndex + 1_370_000)
                .clickable(false)
                .visible(isVisible)
                .anchor(0.5f, 0.5f);
        return markerOptions;
    }

    @Nullable
    private static Bitmap getIconBitmap(int mapIconType, NaviViewOverlayOptions overlayOptions) {
        if (overlayOptions != null) {
            Bitmap customIcon = overlayOptions.getTypeIconMarkerImage(mapIconType);
            if (customIcon != null) {
                return customIcon;
            }
        }

        String name = getMarkerImageName(mapIconType);
        if (name != null) {
            // The base name is first swapped for its night-style variant before loading.
            name = MNStyleManager.getNightImageName(name);
            return BitmapUtils.loadBitmap(UIAbbr.getAppContext(), name);
        } return null;
    }

    @Nullable
    public static BitmapDescriptor createIconDescriptor(@NonNull NaviViewOptions viewOptions, NaviIconMarkerInfo info) {
        // info must be non-null here, since its icon res id is read directly and used as the type
        // key.
        Bitmap bitmap = getIconBitmap(info.getIconResId(), viewOptions.getNaviViewOverlayOptions());
        return BitmapDescriptorFactory.fromBitmap(bitmap);
    }

    @Nullable
    public static String getMarkerImageName(int mapMarkerType) {
        String markerImgName;
        switch (mapMarkerType) {
            case 4:
                markerImgName = "mtnv_map_icon_marker_ferry";
                break;
            case 6:
                markerImgName = "mtnv_map_icon_marker_tunnel_pass";
                break;
            case 3:
                markerImgName = "mtnv_map_icon_marker_underpass";
                break;
            case 5:
                markerImgName = "mtnv_map_icon_marker_retrograde";
                break;
            case 17:
                markerImgName = "mtnv_map_icon_marker_riding_segment";
                break;
            case 16:
                markerImgName = "mtnv_map_icon_marker_walk_segment";
                break;
            case 2:
                markerImgName = "mtnv_map_icon_marker_flyover";
                break;
            case 1:
                markerImgName = "mtnv_map_icon_marker_step";
                break;
            case 7:
                markerImgName = "mtnv_map_icon_marker_jam";
                break;
            default:
                markerImgName = null;
        }
        return markerImgName;
    }
}
