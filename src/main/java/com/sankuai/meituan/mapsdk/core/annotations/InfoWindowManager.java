/*
 * Keeps one info window per marker in a concurrent map and drives each window through attach,
 * updatePosition and detach. show creates a ViewInfoWindow on first use, adds its container to the
 * map view, and places it with the map's projection. hide drops the entry and takes the view off.
 * refresh rebuilds every stored window, for example after the adapter changes. The visibility flag
 * applies both to windows already shown and to windows attached later.
 */
package com.sankuai.meituan.mapsdk.core.annotations;

import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.sankuai.meituan.mapsdk.core.MapImpl;
import com.sankuai.meituan.mapsdk.core.MapViewImpl;
import com.sankuai.meituan.mapsdk.core.interfaces.IMarkerExt;
import com.sankuai.meituan.mapsdk.maps.MTMap;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The info windows of the map's markers: a marker that shows its info window gets one (a view in
 * the map view, above the marker), made with the app's adapter; a click on it reaches the app's
 * info window click listener.
 */
public class InfoWindowManager {
    public final MapImpl map;
    /**
     * Holds only windows currently shown, because hide removes the entry; refresh and
     * setInfoWindowsVisible therefore touch only those. Iterating a ConcurrentHashMap does not
     * throw when entries change during the loop.
     */
    public final Map<IMarkerExt, IInfoWindow> infoWindows = new ConcurrentHashMap<>();
    public MTMap.InfoWindowAdapter infoWindowAdapter;
    public MTMap.OnInfoWindowClickListener infoWindowClickListener;
    /**
     * Read again in attach, so windows attached later follow the current setting.
     */
    public boolean infoWindowsVisible = true;

    public InfoWindowManager(MapImpl map) {
        this.map = map;
    }

    public MapViewImpl getMapView() {
        return map.getMapView();
    }

    public MTMap.InfoWindowAdapter getInfoWindowAdapter() {
        return infoWindowAdapter;
    }

    public void setInfoWindowAdapter(MTMap.InfoWindowAdapter infoWindowAdapter) {
        this.infoWindowAdapter = infoWindowAdapter;
        // Windows already shown are rebuilt at once rather than waiting for their next show.
        refresh();
    }

    public MTMap.OnInfoWindowClickListener getInfoWindowClickListener() {
        return infoWindowClickListener;
    }

    public MTMap.OnInfoWindowClickListener getOnInfoWindowClickListener() {
        return infoWindowClickListener;
    }

    public void setInfoWindowClickListener(MTMap.OnInfoWindowClickListener listener) {
        this.infoWindowClickListener = listener;
    }

    /** Shows the marker's info window (made now if it has none). */
    public void show(IMarkerExt marker) {
        // Without a map view, nothing is created or stored.
        if (getMapView() == null) {
            return;
        }
        IInfoWindow infoWindow = infoWindows.get(marker);
        if (infoWindow == null) {
            infoWindow = new ViewInfoWindow(marker, this);
            infoWindows.put(marker, infoWindow);
        }
        // attach comes before updatePosition, which returns early while contentView is null and
        // uses its measured size.
        infoWindow.attach();
        infoWindow.updatePosition();
    }

    public void hide(IMarkerExt marker) {
        // The entry is removed rather than read, so the next show for this marker makes a new
        // window.
        IInfoWindow infoWindow = infoWindows.remove(marker);
        if (infoWindow != null) {
            infoWindow.detach();
        }
    }

    /** Makes every shown info window's content again and puts it above its marker. */
    public void refresh() {
        for (IInfoWindow infoWindow : infoWindows.values()) {
            // Detaching first lets attach add the container again, since attach only adds a
            // container that has no parent.
            infoWindow.detach();
            infoWindow.attach();
            infoWindow.updatePosition();
        }
    }

    public void setInfoWindowsVisible(boolean visible) {
        infoWindowsVisible = visible;
        // The cast relies on every stored window being an AbsInfoWindow, which holds for the
        // ViewInfoWindow that show stores.
        for (IInfoWindow infoWindow : infoWindows.values()) {
            ((AbsInfoWindow) infoWindow).container.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /** An info window view added to the map view, its bottom centre above the marker's icon. */
    static class ViewInfoWindow extends AbsInfoWindow {

        ViewInfoWindow(IMarkerExt marker, InfoWindowManager manager) {
            super(marker, manager);
        }

        @Override
        public void attach() {
            super.attach();
            ViewGroup mapView = mapViewRef.get();
            // The parent check keeps the same container from being added twice; ViewGroup.addView
            // throws for a child that already has a parent.
            if (mapView != null && container.getParent() == null) {
                mapView.addView(container);
            }
            container.setVisibility(manager.infoWindowsVisible ? View.VISIBLE : View.GONE);
            visible = true;
        }

        @Override
        public void updatePosition() {
            if (marker.getPosition() == null || contentView == null) {
                return;
            }
            Point point = manager.map.getProjection().toScreenLocation(marker.getPosition());
            if (point == null) {
                return;
            }
            // Only the part of the icon above its anchor point counts. With a 60 px icon, anchorV
            // 1 gives 60 and anchorV 0.5 gives 30.
            int iconHeight = marker.getIcon() != null ? (int) (marker.getIcon().getHeight() * marker.getAnchorV()) : 0;
            int width = contentView.getMeasuredWidth();
            int height = contentView.getMeasuredHeight();
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            int offsetX = marker instanceof MarkerAnnotation ? ((MarkerAnnotation) marker).getInfoWindowOffsetX() : 0;
            int offsetY = marker instanceof MarkerAnnotation ? ((MarkerAnnotation) marker).getInfoWindowOffsetY() : 0;
            // Example: marker at (500, 800), content 200 x 100, iconHeight 60, no offsets. This
            // gives left 400 and top 640, so the window is centred and its bottom touches the
            // icon's top. Before the content is measured, both sizes are 0.
            params.leftMargin = point.x - width / 2 + offsetX;
            params.topMargin = point.y - iconHeight - height + offsetY;
            container.setLayoutParams(params);
        }

        @Override
        public void detach() {
            ViewGroup mapView = mapViewRef.get();
            if (mapView != null) {
                // The container leaves the map view first, then the content leaves the container,
                // so the next attach starts from an empty container.
                mapView.removeView(container);
            }
            if (contentView != null) {
                container.removeView(contentView);
            }
            visible = false;
        }
    }
}
