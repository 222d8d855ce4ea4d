/*
 * Routes annotation creation and touch events between the map and the annotations. Every add or
 * create method builds an annotation with the one AnnotationContext they all share, and lookups by
 * element id go through that context. Marker and info-window clicks that a listener does not
 * consume mark the item unclickable and keep it in clickedItems until clearClickedItems restores
 * it. Dragging needs startMarkerDrag, then moveDraggedMarker calls, then endMarkerDrag, all
 * sharing selectedMarker. Camera changes go to the context first; reason codes 4, 5 and 6 also
 * re-anchor markers, rebuild arrows and refresh info windows.
 */
package com.sankuai.meituan.mapsdk.core.annotations;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.PointF;

import androidx.annotation.NonNull;

import com.sankuai.meituan.mapsdk.core.LayerManager;
import com.sankuai.meituan.mapsdk.core.MapImpl;
import com.sankuai.meituan.mapsdk.core.interfaces.IMarkerExt;
import com.sankuai.meituan.mapsdk.core.interfaces.OnMapChangedListener;
import com.sankuai.meituan.mapsdk.mapcore.utils.LogUtil;
import com.sankuai.meituan.mapsdk.maps.CameraUpdateFactory;
import com.sankuai.meituan.mapsdk.maps.MTMap;
import com.sankuai.meituan.mapsdk.maps.MarkerSelectHelper;
import com.sankuai.meituan.mapsdk.maps.interfaces.IArc;
import com.sankuai.meituan.mapsdk.maps.interfaces.IArrow;
import com.sankuai.meituan.mapsdk.maps.interfaces.IBuilding;
import com.sankuai.meituan.mapsdk.maps.interfaces.ICircle;
import com.sankuai.meituan.mapsdk.maps.interfaces.IClickable;
import com.sankuai.meituan.mapsdk.maps.interfaces.IGroundOverlay;
import com.sankuai.meituan.mapsdk.maps.interfaces.IHeatOverlay;
import com.sankuai.meituan.mapsdk.maps.interfaces.IHoneyComb;
import com.sankuai.meituan.mapsdk.maps.interfaces.IMarker;
import com.sankuai.meituan.mapsdk.maps.interfaces.IPolygon;
import com.sankuai.meituan.mapsdk.maps.interfaces.IPolyline;
import com.sankuai.meituan.mapsdk.maps.interfaces.IText;
import com.sankuai.meituan.mapsdk.maps.model.ArcOptions;
import com.sankuai.meituan.mapsdk.maps.model.ArrowOptions;
import com.sankuai.meituan.mapsdk.maps.model.BuildingOptions;
import com.sankuai.meituan.mapsdk.maps.model.CameraPosition;
import com.sankuai.meituan.mapsdk.maps.model.CircleOptions;
import com.sankuai.meituan.mapsdk.maps.model.GroundOverlayOptions;
import com.sankuai.meituan.mapsdk.maps.model.HeatOverlayOptions;
import com.sankuai.meituan.mapsdk.maps.model.HoneyCombOverlayOptions;
import com.sankuai.meituan.mapsdk.maps.model.LatLng;
import com.sankuai.meituan.mapsdk.maps.model.LatLngBounds;
import com.sankuai.meituan.mapsdk.maps.model.Marker;
import com.sankuai.meituan.mapsdk.maps.model.MarkerOptions;
import com.sankuai.meituan.mapsdk.maps.model.Polygon;
import com.sankuai.meituan.mapsdk.maps.model.PolygonOptions;
import com.sankuai.meituan.mapsdk.maps.model.Polyline;
import com.sankuai.meituan.mapsdk.maps.model.PolylineOptions;
import com.sankuai.meituan.mapsdk.maps.model.Projection;
import com.sankuai.meituan.mapsdk.maps.model.TextOptions;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class AnnotationManager implements OnMapChangedListener {

    public final MapImpl mapImpl;

    public final AnnotationContext annotationContext;

    /**
     * The marker being dragged: non-null only between a successful startMarkerDrag and
     * endMarkerDrag, and the move and end methods return false while it is null.
     */
    public MarkerAnnotation selectedMarker;

    public BitmapDescriptorManager bitmapDescriptorManager;

    public InfoWindowManager infoWindowManager;

    public MarkerSelectHelper markerSelectHelper;

    /**
     * Each item is set unclickable when it is added here, and dispatchMarkerClick returns false
     * straight away for any item in this set, so repeated taps are ignored until clearClickedItems
     * runs.
     */
    public Set<IClickable> clickedItems = new HashSet<>();  // 点击过的标注

    public MTMap.OnMarkerClickListener markerClickListener;

    public MTMap.OnMarkerDragListener markerDragListener;

    public MTMap.OnPolygonClickListener polygonClickListener;

    public MTMap.OnPolylineClickListener polylineClickListener;

    /**
     * The bitmap and info-window managers are created first because the context is built with
     * them, so this manager and the context hold the same instances.
     */
    public AnnotationManager(LayerManager layerManager, MapImpl mapImpl) {
        this.mapImpl = mapImpl;
        this.markerSelectHelper = new MarkerSelectHelper();
        this.bitmapDescriptorManager = new BitmapDescriptorManager(mapImpl);
        this.infoWindowManager = new InfoWindowManager(mapImpl);
        this.annotationContext = new AnnotationContext(mapImpl, bitmapDescriptorManager, infoWindowManager, layerManager);
    }

    public boolean hasClickedItems() {
        return !clickedItems.isEmpty();
    }

    /**
     * Annotations and layers are removed before bitmaps are released; listeners and the context
     * object itself stay in place.
     */
    public void destroy() {
        clearAll();
        bitmapDescriptorManager.release();
        annotationContext.defaultIcon = null;
    }

    /************************************ start of Marker ************************************/

    public synchronized IMarker addMarker(MarkerOptions options) {
        // Returns null instead of a marker once the map reports itself destroyed; otherwise the
        // marker is registered with the select helper, pre-selected when its options say so.
        if (mapImpl.isDestroyed("addMarker")) {
            return null;
        }
        MarkerAnnotation markerAnnotation = new MarkerAnnotation(annotationContext, options);
        markerSelectHelper.addMarker(markerAnnotation, options.isSelected());
        return markerAnnotation;
    }

    /**
     * 通过MarkerOptions数组批量添加Marker
     *
     * @param options
     * @return
     */
    public synchronized Collection<IMarker> addMarkers(List<MarkerOptions> options) {
        Collection<IMarker> markerCollection = new ArrayList<>();
        // When the map is destroyed the result is an empty collection, never null.
        if (mapImpl.isDestroyed("addMarkerList")) {
            return markerCollection;
        }
        for (int i = 0; i < options.size(); i++) {
            try {
                // batchAdding is a static flag that is true for every option except the last, so
                // for three options it is true, true, false and only the last construction runs
                // with it off. An exception resets the flag, skips that option and continues, so
                // the result can be shorter than the input.
                MarkerAnnotation.batchAdding = i != options.size() - 1;// 当到达list最后一个元素的时候，更新调用
                MarkerAnnotation markerAnnotation = new MarkerAnnotation(annotationContext, options.get(i));
                markerSelectHelper.addMarker(markerAnnotation, options.get(i).isSelected());
                markerCollection.add(markerAnnotation);
            } catch (Exception e) {
                MarkerAnnotation.batchAdding = false;
            }
        }
        return markerCollection;
    }

    /**
     * 根据给定区域返回存在的点标注
     *
     * @param bounds
     * @return
     */
    public List<IMarker> getMarkersInBounds(LatLngBounds bounds) {
        // Filters the context's live marker list; null bounds give an empty list, and markers
        // without a position are skipped.
        List<IMarker> markerList = new ArrayList<>();
        if (bounds == null) {
            return markerList;
        }
        for (IMarker marker : annotationContext.getMarkers()) {
            LatLng latLng = marker.getPosition();
            if (latLng == null) {
                continue;
            }
            if (bounds.contains(latLng)) {
                markerList.add(marker);
            }
        }
        return markerList;
    }

    /**
     * 根据给定markerId查找批量添加的点标注
     *
     * @param markerIds
     * @return
     */
    public List<IMarker> getMarkersByIds(List<String> markerIds) {
        // Checks each marker's id for membership in the given list, so result order follows the
        // marker list, not markerIds, and duplicate ids do not duplicate results.
        List<IMarker> markerList = new ArrayList<>();
        if (markerIds == null || markerIds.isEmpty()) {
            return markerList;
        }
        for (IMarker marker : annotationContext.getMarkers()) {
            if (markerIds.contains(marker.getId())) {
                markerList.add(marker);
            }
        }
        return markerList;
    }

    /**
     * Selects through the select helper unless the marker is unknown or already in clickedItems;
     * it returns false on every path, whether or not a selection happened.
     */
    public boolean selectMarker(String elementId, List<Marker> clusterMarkers) {
        MarkerAnnotation markerAnnotation = annotationContext.findMarker(elementId);
        if (markerAnnotation == null) {
            return false;
        }

        if (clickedItems.contains(markerAnnotation)) {  // 点击过，直接返回false
            return false;
        }
        markerSelectHelper.select(markerAnnotation);

        return false;
    }

    /**
     * A drag starts only for a known marker that is draggable and not drag-disabled; the marker
     * then becomes selectedMarker and the drag listener gets a start callback on a new wrapper.
     */
    public boolean startMarkerDrag(String elementId) {
        MarkerAnnotation markerAnnotation = annotationContext.findMarker(elementId);
        if (markerAnnotation == null || !markerAnnotation.isDraggable()) {
            return false;
        }

        if (markerAnnotation.isDragDisabled()) {
            return false;
        }

        selectedMarker = markerAnnotation;
        if (markerDragListener != null) {
            markerDragListener.onMarkerDragStart(new Marker(selectedMarker));
        }
        return true;
    }

    /**
     * The end callback fires before selectedMarker is cleared, so its wrapper still refers to the
     * marker that was dragged.
     */
    public boolean endMarkerDrag() {
        if (selectedMarker == null) {
            return false;
        }
        if (markerDragListener != null) {
            markerDragListener.onMarkerDragEnd(new Marker(selectedMarker));
        }
        selectedMarker = null;
        return true;
    }

    /**
     * The offsets are treated as absolute screen coordinates and converted by the render engine.
     * If the conversion gives null, the marker stays put and no drag callback fires, yet true is
     * still returned because a drag is in progress.
     */
    public boolean moveDraggedMarker(int offsetX, int offsetY) {
        if (selectedMarker == null) {
            return false;
        }
        PointF pt = new PointF(offsetX, offsetY);
        LatLng newPos = mapImpl.getRenderEngine().getLatLngByScreenCoordinate(pt);
        if (newPos != null) {
            selectedMarker.updateDragPosition(newPos);
            if (markerDragListener != null) {
                markerDragListener.onMarkerDrag(new Marker(selectedMarker));
            }
        }
        return true;
    }

    /************************************ end of Marker ************************************/

    public boolean dispatchMarkerClick(String elementId, LatLng globalOffset) {
        // Info windows are checked before markers, so an id matching both is handled as an
        // info-window click. For an info window the result is whatever dispatchInfoWindowClick
        // reports; for a found marker it is always true, whatever the listener returned; an
        // unknown id gives false.
        boolean consumedOnClickListener = false;
        InfoWindowAnnotation infowindowAnnotation = annotationContext.findInfoWindow(elementId);
        if (infowindowAnnotation != null) {
            if (clickedItems.contains(infowindowAnnotation)) {
                return false;
            }

            MTMap.OnInfoWindowClickListener infoWindowClickListener;
            // The inline assignment fetches the listener once; with no manager or no listener the
            // click counts as not consumed, so the info window lands in clickedItems.
            if (infoWindowManager == null || (infoWindowClickListener = infoWindowManager.getInfoWindowClickListener()) == null) {
                consumedOnClickListener = false;
            } else {
                consumedOnClickListener = dispatchInfoWindowClick(infoWindowClickListener, infowindowAnnotation, globalOffset);
            }
            if (!consumedOnClickListener) {
                infowindowAnnotation.setClickable(false);
                clickedItems.add(infowindowAnnotation);
            }
        } else {
            MarkerAnnotation markerAnnotation = annotationContext.findMarker(elementId);
            if (markerAnnotation != null) {
                if (clickedItems.contains(markerAnnotation)) { // 点击过，直接返回false
                    return false;
                }
                // Selection happens before any listener runs, and it also happens when no listener
                // is set.
                markerSelectHelper.select(markerAnnotation);
                // 点击了Marker不在可视区域
                if (markerAnnotation.isOutOfView()) {
                    // A tapped marker that lies outside the view is brought into view by moving
                    // the camera to its position.
                    mapImpl.animateCamera(CameraUpdateFactory.newLatLng(markerAnnotation.getPosition()), 300, null);
                }

                if (markerClickListener != null) {
                    // The click event, carrying the marker position, is logged only when a marker
                    // listener is registered.
                    HashMap<String, Object> map = new HashMap<>();
                    map.put("position", markerAnnotation.getPosition().toString());
                    LogUtil.logEvent("mtmapsdk_click_marker", map);
                    consumedOnClickListener = markerClickListener.onMarkerClick(new Marker(markerAnnotation));
                    if (!consumedOnClickListener) {
                        markerAnnotation.setClickable(false);
                        clickedItems.add(markerAnnotation); // 若用户自己未消费，直接添加，后续Map点击清除
                    }
                }

                // The expand/collapse toggle runs only when there is no listener or the listener
                // declined the click; a listener returning true leaves the marker's expanded state
                // unchanged.
                if (markerClickListener == null || !consumedOnClickListener) {
                    if (markerAnnotation.isExpanded()) {
                        markerAnnotation.collapse();
                    } else {
                        markerAnnotation.expand();
                    }
                }
                consumedOnClickListener = true;  // marker点击总是视为已消费
            }
        }
        return consumedOnClickListener;
    }

    /**
     * Works in two stages. The listener first gets a wrapper around the marker stored as the info
     * window's tag. Only if that is not consumed does it get a location callback with the bitmap
     * size and tap offset, whose result is returned. A plain OnInfoWindowClickListener cannot
     * report consumption, so for it the method returns true once both calls are made.
     */
    private boolean dispatchInfoWindowClick(@NonNull MTMap.OnInfoWindowClickListener infoWindowAdapter,
                                            @NonNull InfoWindowAnnotation infowindowAnnotation, LatLng globalOffset) {
        // A destroyed map yields false, so the caller treats the click as unconsumed.
        if (mapImpl.isDestroyed("dispatchInfowindowAnnotaionClick")) {
            return false;
        }
        boolean ret = true;

        // 外部回调优先，判断是否需要消费当前点击
        if (infoWindowAdapter instanceof MTMap.OnInfoWindowClickedListener) {
            ret = ((MTMap.OnInfoWindowClickedListener) infoWindowAdapter).onInfoWindowClicked(new Marker((IMarkerExt) infowindowAnnotation.getTag()));
        } else {
            infoWindowAdapter.onInfoWindowClick(new Marker((IMarkerExt) infowindowAnnotation.getTag()));
            ret = false;
        }

        if (ret) {
            return ret;
        }
        // Reset so that the plain-listener path, whose location callback returns nothing, ends
        // with true.
        ret = true;
        // 返回对应的点击位置信息
        Projection projection = mapImpl.getProjection();
        if (projection == null) {
            LogUtil.logError("dispatchInfowindowClick with null mapImpl or null projection");

            // Without a projection the location callback still fires, with every size and offset
            // set to zero.
            if (infoWindowAdapter instanceof MTMap.OnInfoWindowClickedListener) {
                ret = ((MTMap.OnInfoWindowClickedListener) infoWindowAdapter).onInfoWindowClickedLocation(0, 0, 0, 0);
            } else {
                infoWindowAdapter.onInfoWindowClickLocation(0, 0, 0, 0);
            }

            return ret;
        }

        int totalWidth = 0, totalHeight = 0;

        // The clickable area is the info window's bitmap; with no bitmap the width and height stay
        // 0 and the offsets below clamp to 0.
        Bitmap bitmap = infowindowAnnotation.getIcon().getBitmap();
        if (bitmap != null) {
            totalWidth = bitmap.getWidth();
            totalHeight = bitmap.getHeight();
        }

        Point markerPos = projection.toScreenLocation(infowindowAnnotation.getPosition());
        // The top-left corner is found by centring the bitmap horizontally on the anchor, putting
        // its bottom edge there and then adding the offsets. With anchor (500, 800), a 200×100
        // bitmap and zero offsets, the corner is (400, 700).
        Point markerLeftTopPos = new Point((int) (markerPos.x - totalWidth * 0.5 + infowindowAnnotation.getOffsetX()), markerPos.y - totalHeight + infowindowAnnotation.getOffsetY());
        Point touchPos = projection.toScreenLocation(globalOffset);

        int dx = touchPos.x - markerLeftTopPos.x;
        int dy = touchPos.y - markerLeftTopPos.y;

        // Clamps the tap offset into the bitmap: with width 200, a tap 250 px right of the left
        // edge reports dx 200, and a tap left of the edge reports 0.
        dx = Math.min(Math.max(0, dx), totalWidth);
        dy = Math.min(Math.max(0, dy), totalHeight);

        if (infoWindowAdapter instanceof MTMap.OnInfoWindowClickedListener) {
            ret = ((MTMap.OnInfoWindowClickedListener) infoWindowAdapter).onInfoWindowClickedLocation(totalWidth, totalHeight, dx, dy);
        } else {
            infoWindowAdapter.onInfoWindowClickLocation(totalWidth, totalHeight, dx, dy);
        }

        return ret;
    }

    /************************************ start of other ************************************/

    public boolean dispatchPolygonClick(String elementId) {
        // Handled only when a polygon listener exists and the id maps exactly to a fill; the
        // select helper is told first, then the listener, and the click counts as consumed.
        if (polygonClickListener != null) {
            FillAnnotation fillAnnotation = annotationContext.findFill(elementId);
            if (fillAnnotation != null) {
                markerSelectHelper.onPolygonClick();
                polygonClickListener.onPolygonClick(new Polygon(fillAnnotation));
                return true;
            }
        }
        return false;
    }

    public boolean dispatchPolylineClick(String elementId, LatLng latLng) {
        // Ids are resolved by their prefix before the first underscore, and hidden lines do not
        // take clicks, so the click falls through as unconsumed.
        if (polylineClickListener != null) {
            LineAnnotation lineAnnotation = annotationContext.findLine(elementId);
            if (lineAnnotation != null && lineAnnotation.isVisible()) {
                markerSelectHelper.onPolylineClick();
                polylineClickListener.onPolylineClick(new Polyline(lineAnnotation), latLng);
                return true;
            }
        }
        return false;
    }


    /**
     * Annotation removal runs first, while the layer manager still holds the marker and cluster
     * layers that it tears down.
     */
    public void clearAll() {
        annotationContext.clearAll();
        annotationContext.getLayerManager().clear();
    }

    /**
     * Null entries are skipped; every other item becomes clickable again before the set is
     * emptied, so the next tap on it is dispatched normally.
     */
    public void clearClickedItems() {
        if (clickedItems.isEmpty()) {
            return;
        }
        Iterator it = clickedItems.iterator();
        while (it.hasNext()) {
            IClickable iClickable = (IClickable) it.next();
            if (iClickable == null) {
                continue;
            }
            iClickable.setClickable(true);
        }
        clickedItems.clear();
    }

    /**
     * The context's pending updates are flushed on every change; only reason codes 6, 4 and 5 then
     * record the camera and re-project markers, arrows and info windows.
     */
    @Override
    public void onMapChanged(int reason, @NonNull CameraPosition cameraPosition) {
        annotationContext.onMapChanged(reason, cameraPosition);

        if (reason == 6 || reason == 4 || reason == 5) {
            lastCameraPosition = cameraPosition;
            // 按屏幕坐标更新对应的经纬度
            for (MarkerAnnotation markerAnnotationTemp : annotationContext.markersById.values()) {
                int centerX = markerAnnotationTemp.getScreenX();
                int centerY = markerAnnotationTemp.getScreenY();
                PointF mPointCenter = new PointF(centerX, centerY);
                LatLng latLngTemp = mapImpl.getRenderEngine().getLatLngByScreenCoordinate(mPointCenter);
                if (latLngTemp != null) {
                    markerAnnotationTemp.updateScreenAnchoredPosition(latLngTemp);
                }
            }
            for (ArrowAnnotation arrowAnnotation : annotationContext.getArrowAnnotations()) {
                // Each arrow is rebuilt from its own current points and width after such a camera
                // change.
                arrowAnnotation.updateGeometry(arrowAnnotation.getPoints(), arrowAnnotation.getWidth());
            }
            refreshInfoWindows();
        }
    }
    /************************************ end of other ************************************/

    public HeatMapAnnotation updateHeatMap(long timeStamp, int size, String elementId) {
        // Finds the heat map whose source id is contained in elementId and passes it the timestamp
        // and size; when none matches, nothing is updated and null is returned.
        HeatMapAnnotation heatMapAnnotation = annotationContext.findHeatMap(elementId);
        if (heatMapAnnotation != null) {
            heatMapAnnotation.update(timeStamp, size);
        }
        return heatMapAnnotation;
    }

    /**
     * Null until the first camera change with reason code 6, 4 or 5, and written only in
     * onMapChanged.
     */
    public CameraPosition lastCameraPosition = null;

    /************************************ start of Overlay ************************************/

    public IArrow addArrow(ArrowOptions arrowOptions) {
        // Like the other overlay add methods, this only constructs the annotation with the shared
        // context; unlike addMarker, there is no destroyed-map check.
        IArrow arrow = new ArrowAnnotation(annotationContext, arrowOptions);
        return arrow;
    }

    public IText addText(TextOptions textOptions) {
        IText text = new TextAnnotation(annotationContext, textOptions);
        return text;
    }

    public IArc addArc(ArcOptions arcOptions) {
        IArc arc = new ArcAnnotation(annotationContext, arcOptions);
        return arc;
    }

    public ICircle addCircle(CircleOptions options) {
        ICircle circle = new CircleAnnotation(annotationContext, options);
        return circle;
    }

    public IBuilding addBuilding(BuildingOptions options) {
        return new BuildingAnnotation(annotationContext, options);
    }

    public IHeatOverlay addHeatOverlay(HeatOverlayOptions options) {
        IHeatOverlay heatMapAnnotation = new HeatMapAnnotation(annotationContext, options);
        return heatMapAnnotation;
    }

    /**
     * Honeycomb overlays are built as the same HeatMapAnnotation type as heat overlays, only from
     * a different options type.
     */
    public IHoneyComb addHoneyComb(HoneyCombOverlayOptions options) {
        IHoneyComb heatMapAnnotation = new HeatMapAnnotation(annotationContext, options);
        return heatMapAnnotation;
    }

    public IGroundOverlay addGroundOverlay(GroundOverlayOptions options) {
        IGroundOverlay imageAnnotation = new ImageAnnotation(annotationContext, options);
        return imageAnnotation;
    }

    /************************************ end of Overlay ************************************/

    /************************************ start of Map ************************************/

    public synchronized IMarkerExt createMarker(MarkerOptions options) {
        // Builds a marker without the destroyed check and without registering it with the select
        // helper, both of which addMarker does.
        return new MarkerAnnotation(annotationContext, options);
    }

    public IPolyline addPolyline(PolylineOptions options) {
        return new LineAnnotation(annotationContext, options);
    }

    public IPolygon addPolygon(PolygonOptions options) {
        return new FillAnnotation(annotationContext, options);
    }

    public synchronized InfoWindowAnnotation addInfoWindow(MarkerOptions options) {
        InfoWindowAnnotation infoWindowAnnotation = new InfoWindowAnnotation(annotationContext, options);
        return infoWindowAnnotation;
    }

    public void setInfoWindowsVisible(boolean visible) {
        infoWindowManager.setInfoWindowsVisible(visible);
    }

    public void refreshInfoWindows() {
        infoWindowManager.refresh();
    }

    public MTMap.InfoWindowAdapter getInfoWindowAdapter() {
        return infoWindowManager.getInfoWindowAdapter();
    }

    public void setInfoWindowAdapter(MTMap.InfoWindowAdapter infoWindowAdapter) {
        infoWindowManager.setInfoWindowAdapter(infoWindowAdapter);
    }

    public MTMap.OnInfoWindowClickListener getInfoWindowClickListener() {
        return infoWindowManager.getInfoWindowClickListener();
    }

    public void setInfoWindowClickListener(MTMap.OnInfoWindowClickListener onInfoWindowClickListener) {
        infoWindowManager.setInfoWindowClickListener(onInfoWindowClickListener);
    }

    public void setMarkerClickListener(MTMap.OnMarkerClickListener onMarkerClickListener) {
        markerClickListener = onMarkerClickListener;
    }

    public void setMarkerDragListener(MTMap.OnMarkerDragListener markerDragListener) {
        this.markerDragListener = markerDragListener;
    }

    public void setPolygonClickListener(MTMap.OnPolygonClickListener onPolygonClickListener) {
        polygonClickListener = onPolygonClickListener;
    }

    public void setPolylineClickListener(MTMap.OnPolylineClickListener polylineClickListener) {
        this.polylineClickListener = polylineClickListener;
    }

    /************************************ end of Map ************************************/

    public BitmapDescriptorManager getBitmapDescriptorManager() {
        return bitmapDescriptorManager;
    }

    public MarkerSelectHelper getMarkerSelectHelper() {
        return markerSelectHelper;
    }
}
