/*
 * Holds the state that annotations share and reach through one object. Four concurrent maps index
 * layer-backed annotations by id, according to which layer interface they implement. Separate
 * lists hold markers and info windows, alongside the map, render engine, layer and
 * bitmap/info-window managers and a running id counter. addAnnotation files an annotation into the
 * first matching map, the find methods look annotations up again, and removeLayer drops an id from
 * all four maps. clearAll asks each stored element to remove itself, and onMapChanged flushes
 * annotations queued through addPendingAnnotation once the map reports reason code 11.
 */
package com.sankuai.meituan.mapsdk.core.annotations;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.UiThread;

import com.sankuai.meituan.mapsdk.core.LayerManager;
import com.sankuai.meituan.mapsdk.core.MapImpl;
import com.sankuai.meituan.mapsdk.core.interfaces.IAnnotation;
import com.sankuai.meituan.mapsdk.core.interfaces.ILineLayer;
import com.sankuai.meituan.mapsdk.core.interfaces.IPointLayer;
import com.sankuai.meituan.mapsdk.core.interfaces.IPolygonLayer;
import com.sankuai.meituan.mapsdk.core.interfaces.IRasterLayer;
import com.sankuai.meituan.mapsdk.core.interfaces.OnMapChangedListener;
import com.sankuai.meituan.mapsdk.core.render.IRenderEngine;
import com.sankuai.meituan.mapsdk.maps.interfaces.IMapElement;
import com.sankuai.meituan.mapsdk.maps.interfaces.IMarker;
import com.sankuai.meituan.mapsdk.maps.model.BitmapDescriptor;
import com.sankuai.meituan.mapsdk.maps.model.BitmapDescriptorFactory;
import com.sankuai.meituan.mapsdk.maps.model.CameraPosition;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * 容器类。
 * pointLayers、lineLayers、polygonLayers、rasterLayers为点线面图四类标注的缓存数据结构，
 * 通过其中数据的id都可查询到对应标注。
 */
@UiThread
public final class AnnotationContext implements OnMapChangedListener {

    /**
     * Point-layer annotations keyed by the id given to addAnnotation; within this class entries
     * are removed only by removeLayer.
     */
    public final Map<String, IPointLayer> pointLayers;   // marker

    /**
     * Line-layer annotations; findLine looks these up by the part of an element id before its
     * first underscore.
     */
    public final Map<String, ILineLayer> lineLayers;    // 线

    /**
     * Polygon-layer annotations of several kinds; getArrowAnnotations, findHeatMap and findFill
     * each pick out their own type by instanceof.
     */
    public final Map<String, IPolygonLayer> polygonLayers;   // 热力图、箭头、面

    /**
     * Raster-layer annotations, otherwise handled exactly like the other three maps.
     */
    public final Map<String, IRasterLayer> rasterLayers;   //图片

    /**
     * Annotations waiting for applyPendingUpdate; as a copy-on-write set it lets onMapChanged
     * remove entries while iterating, and an annotation queued twice is stored and applied once.
     */
    public final CopyOnWriteArraySet<Annotation> pendingAnnotations;

    /**
     * Searched linearly by findMarker and hasActiveMarker, and walked through a copy by
     * removeElements when markers are torn down.
     */
    public volatile List<MarkerAnnotation> markers = Collections.synchronizedList(new ArrayList<MarkerAnnotation>());

    /**
     * Searched linearly by findInfoWindow, which returns the first entry with a matching id.
     */
    public volatile List<InfoWindowAnnotation> infoWindows = Collections.synchronizedList(new ArrayList<InfoWindowAnnotation>());

    public final MapImpl map;

    public final IRenderEngine renderEngine;

    public final LayerManager layerManager;

    public final BitmapDescriptorManager bitmapDescriptorManager;

    public final InfoWindowManager infoWindowManager;

    /**
     * Markers keyed by id; AnnotationManager walks its values after certain camera changes to
     * re-derive each marker's position from its screen point.
     */
    public volatile Map<String, MarkerAnnotation> markersById;

    /**
     * Set to the factory default marker at construction; AnnotationManager.destroy sets it back to
     * null.
     */
    public BitmapDescriptor defaultIcon;

    /**
     * Seed for nextId, so the first id handed out is 1000, then 1001, and so on.
     */
    public int idCounter = 1000;  // ID的起始索引

    /**
     * Asks every annotation in one of the four maps to remove itself. Markers are handled as a
     * group rather than one by one: a marker entry removes every marker in the markers list
     * (clustered ones via removeSingleMark), then tears down the marker and cluster layers and
     * groups and nulls them in the layer manager. Any later marker entry in the same map repeats
     * these steps, and the null checks make the layer teardown a no-op the second time.
     */
    private void removeElements(Map elements) {
        if (!elements.isEmpty()) {
            Set keys = elements.keySet();
            // The keys are copied first so the loop visits a fixed set of ids even if removing an
            // element changes the map.
            List<String> keyList = new ArrayList<>();
            keyList.addAll(keys);
            for (String sourceId : keyList) {
                IMapElement element = (IAnnotation) elements.get(sourceId);
                if (element != null) {
                    if (element instanceof IMarker) {
                        // Iterates over a copy so that remove or removeSingleMark changing the
                        // markers list cannot disturb this loop.
                        List<MarkerAnnotation> removeList = new ArrayList<>(markers);
                        for (MarkerAnnotation markerAnnotation : removeList) {
                            if(markerAnnotation.isInCluster()){ // 点聚合 singleMark
                                markerAnnotation.removeSingleMark();
                            }else{
                                markerAnnotation.remove();
                            }
                        }
                        if (layerManager.getMarkerLayer() != null) {
                            layerManager.removeLayer(layerManager.getMarkerLayer());
                            layerManager.setMarkerLayer(null);
                        }
                        if (layerManager.getMarkerGroup() != null) {
                            // The group's layer id is also dropped from all four maps before the
                            // group itself is removed and cleared from the layer manager.
                            removeLayer(layerManager.getMarkerGroup().getLayerId());
                            layerManager.removeGroup(layerManager.getMarkerGroup());
                            layerManager.setMarkerGroup(null);
                        }
                        if (layerManager.getClusterLayer() != null) {
                            layerManager.removeLayer(layerManager.getClusterLayer());
                            layerManager.setClusterLayer(null);
                        }
                        if (layerManager.getClusterGroup() != null) {
                            removeLayer(layerManager.getClusterGroup().getLayerId());
                            layerManager.removeGroup(layerManager.getClusterGroup());
                            layerManager.setClusterGroup(null);
                        }
                    } else {
                        element.remove();
                    }
                }
            }
        }
    }

    public AnnotationContext(MapImpl map, BitmapDescriptorManager bitmapDescriptorManager,
                      InfoWindowManager infoWindowManager, LayerManager layerManager) {
        this.map = map;
        // The render engine is read once here and kept for the life of this object.
        this.renderEngine = map.getRenderEngine();
        this.pointLayers = new ConcurrentHashMap<>();
        this.lineLayers = new ConcurrentHashMap<>();
        this.markersById = new ConcurrentHashMap<>();
        this.polygonLayers = new ConcurrentHashMap<>();
        this.rasterLayers = new ConcurrentHashMap<>();
        this.layerManager = layerManager;
        this.pendingAnnotations = new CopyOnWriteArraySet<>();
        this.bitmapDescriptorManager = bitmapDescriptorManager;
        this.infoWindowManager = infoWindowManager;
        defaultIcon = BitmapDescriptorFactory.defaultMarker();
    }

    /**
     * Files the annotation under the first interface it implements, checked in point, line,
     * polygon, raster order; an annotation implementing none of them is ignored, and a repeated id
     * replaces the earlier entry in that map.
     */
    @UiThread
    public void addAnnotation(@NonNull String annotationId, @NonNull IAnnotation annotation) {
        if (annotation instanceof IPointLayer) {
            pointLayers.put(annotationId, (IPointLayer) annotation);
        } else if (annotation instanceof ILineLayer) {
            lineLayers.put(annotationId, (ILineLayer) annotation);
        } else if (annotation instanceof IPolygonLayer) {
            polygonLayers.put(annotationId, (IPolygonLayer) annotation);
        } else if (annotation instanceof IRasterLayer) {
            rasterLayers.put(annotationId, (IRasterLayer) annotation);
        }
    }

    /**
     * Removes elements map by map in point, line, polygon, raster order; the maps themselves are
     * emptied only where removeLayer is reached along the way.
     */
    @UiThread
    public void clearAll() {
        removeElements(pointLayers);
        removeElements(lineLayers);
        removeElements(polygonLayers);
        removeElements(rasterLayers);
    }

    /**
     * Builds a new list on each call, so changing the result does not touch polygonLayers.
     */
    public Collection<ArrowAnnotation> getArrowAnnotations() {
        List<ArrowAnnotation> arrowAnnotations = new ArrayList<>();
        for (String key : polygonLayers.keySet()) {
            IPolygonLayer iPolygonLayer = polygonLayers.get(key);
            if (iPolygonLayer instanceof ArrowAnnotation) {
                ArrowAnnotation arrowAnnotation = (ArrowAnnotation) iPolygonLayer;
                arrowAnnotations.add(arrowAnnotation);
            }
        }
        return arrowAnnotations;
    }

    public BitmapDescriptorManager getBitmapDescriptorManager() {
        return bitmapDescriptorManager;
    }

    public InfoWindowManager getInfoWindowManager() {
        return infoWindowManager;
    }

    public LayerManager getLayerManager() {
        return layerManager;
    }

    public MapImpl getMap() {
        return map;
    }

    /**
     * Returns the live synchronized list itself, not a copy, so callers see later additions and
     * removals.
     */
    public Collection<MarkerAnnotation> getMarkers() {
        return markers;
    }

    public IRenderEngine getRenderEngine() {
        return renderEngine;
    }

    /**
     * Only reason code 11 flushes the queue: each pending annotation is applied and then removed.
     * The copy-on-write iterator walks a snapshot, so an annotation queued during the flush waits
     * for the next such event.
     */
    @Override
    public void onMapChanged(int reason, @NonNull CameraPosition cameraPosition) {
        if (reason == 11
                && pendingAnnotations.size() > 0) {
            for (Annotation annotation : pendingAnnotations) {
                annotation.applyPendingUpdate();
                pendingAnnotations.remove(annotation);
            }
        }
    }

    /**
     * Returns true at the first marker that reports isInCluster; an empty list gives false.
     */
    public boolean hasActiveMarker() {
        for (MarkerAnnotation markerAnnotation : markers) {
            if (markerAnnotation.isInCluster()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Matches when the given id contains the heat map's source id as a substring, not when they
     * are equal; for example, an element id heat_7_layer matches source id heat_7. Heat maps
     * without a source are skipped, and the first match in map iteration order is returned.
     */
    public HeatMapAnnotation findHeatMap(String heatMapId) {
        for (String key : polygonLayers.keySet()) {
            IPolygonLayer iPolygonLayer = polygonLayers.get(key);
            if (iPolygonLayer instanceof HeatMapAnnotation) {
                HeatMapAnnotation heatMapAnnotation = (HeatMapAnnotation) iPolygonLayer;
                if (heatMapAnnotation.source != null && heatMapId.contains(heatMapAnnotation.source.getId())) {
                    return heatMapAnnotation;
                }
            }
        }
        return null;
    }

    /**
     * TextUtils.equals treats two nulls as equal, so a null id finds an info window whose id is
     * null.
     */
    public InfoWindowAnnotation findInfoWindow(String id) {
        for (InfoWindowAnnotation infoWindowAnnotation : infoWindows) {
            if (TextUtils.equals(infoWindowAnnotation.getId(), id)) {
                return infoWindowAnnotation;
            }
        }
        return null;
    }

    /**
     * Same linear, first-match lookup as findInfoWindow, over the markers list.
     */
    public MarkerAnnotation findMarker(String id) {
        for (MarkerAnnotation markerAnnotation : markers) {
            if (TextUtils.equals(markerAnnotation.getId(), id)) {
                return markerAnnotation;
            }
        }
        return null;
    }

    /**
     * An exact key lookup; it returns null when the id is absent or maps to a polygon layer that
     * is not a FillAnnotation.
     */
    public FillAnnotation findFill(String id) {
        IPolygonLayer iPolygonLayer = polygonLayers.get(id);
        if (iPolygonLayer instanceof FillAnnotation) {
            return (FillAnnotation) iPolygonLayer;
        }
        return null;
    }

    /**
     * Uses the text before the first underscore as the key: for 12_3 it looks up 12. An id with no
     * underscore always gives null, even if that id is itself a key in lineLayers.
     */
    public LineAnnotation findLine(String id) {
        if (id.contains("_")) {
            String ddd = id.substring(0, id.indexOf("_"));
            ILineLayer iLineLayer = lineLayers.get(ddd);
            if (iLineLayer instanceof LineAnnotation) {
                return (LineAnnotation) iLineLayer;
            }
        }
        return null;
    }

    /**
     * Only forgets the id in all four maps without calling remove on the annotation; an id that is
     * missing from a map leaves that map unchanged.
     */
    public void removeLayer(@NonNull String layerId) {
        pointLayers.remove(layerId);
        lineLayers.remove(layerId);
        polygonLayers.remove(layerId);
        rasterLayers.remove(layerId);
    }

    public void addPendingAnnotation(Annotation annotation) {
        pendingAnnotations.add(annotation);
    }

    /**
     * Returns the current counter and then advances it; past Integer.MAX_VALUE the int would wrap
     * to negative values.
     */
    public int nextId() {
        return idCounter++;
    }
}
