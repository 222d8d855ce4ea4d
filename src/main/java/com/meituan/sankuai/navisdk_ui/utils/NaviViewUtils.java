/*
 * Computes a bounding box from a list of coordinates and sets colour, background or image on
 * views. The setters do nothing when the view is null, and the colour and image setters also do
 * nothing when the view is not of the needed type.
 */
package com.meituan.sankuai.navisdk_ui.utils;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.ColorInt;

import com.meituan.sankuai.navisdk.utils.ListUtils;
import com.meituan.sankuai.navisdk.utils.TypeUtil;
import com.sankuai.meituan.mapsdk.maps.model.LatLng;
import com.sankuai.meituan.mapsdk.maps.model.LatLngBounds;

import java.util.ArrayList;
import java.util.List;

public class NaviViewUtils {
    public static LatLngBounds computeBounds(List<? extends LatLng> latLngList) {
        if (ListUtils.isListEmpty(latLngList)) return null;
        // Starting extremes are reversed, so the first non-null point sets all four edges.
        double north = -90;
        double east = -180;
        double south = 90;
        double west = 180;
        for (LatLng n : latLngList) {
            // Null entries are skipped rather than failing the whole list.
            if (null == n) continue;
            final double lat = n.latitude;
            final double lng = n.longitude;
            north = Math.max(north, lat);
            east = Math.max(east, lng);
            south = Math.min(south, lat);
            west = Math.min(west, lng);
        }
        final LatLng northeast = new LatLng(north, east);
        final LatLng southwest = new LatLng(south, west);
        return new LatLngBounds(southwest, northeast);
    }

    /**
     * warning: 分配内存
     */
    public static List<LatLng> getBoundsCorners(List<? extends LatLng> latLngList) {
        final LatLngBounds bounds = computeBounds(latLngList);
        if (null == bounds) return null;
        // Northeast comes first, then southwest; a null or empty input returns null.
        final List<LatLng> corners = new ArrayList<>();
        corners.add(bounds.northeast);
        corners.add(bounds.southwest);
        return corners;
    }

    /**
     * 如果是自定义view,不是TextView需要重新扩展
     */
    public static void setViewTextColor(View toast, @ColorInt int color) {
        if (null == toast) return;
        final TextView textView = TypeUtil.castOrNull(toast,
                TextView.class);
        if (null == textView) return;
        textView.setTextColor(color);
    }

    public static void setViewBackground(View toast, Drawable drawable) {
        if (null == toast) return;
        toast.setBackground(drawable);
    }

    public static void setViewImage(View toast, Drawable drawable) {
        if (null == toast) return;
        final ImageView imageView = TypeUtil.castOrNull(toast,
                ImageView.class);
        if (null == imageView) return;
        imageView.setImageDrawable(drawable);
    }
}
