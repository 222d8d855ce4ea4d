/*
 * Holds the display options for the navigation map's overlays that are not about guidance itself:
 * camera, traffic and its bubbles, route colours and widths, the location marker's direction dot,
 * arc and leader line, destination AOI and guidance views, UGC layers, and per-type icon markers.
 * All setters except the three single UGC ones return this, so options are built in one chain and
 * then read back through the getters. deepClone rebuilds a new instance through that same chain of
 * getters and setters, so a field not routed through it keeps its declared default in the copy.
 * The two icon-marker maps are final and owned by the instance, while other object-valued options
 * are stored as given. The androidx @Keep annotation stops code shrinking from removing or
 * renaming the class and its members.
 */
package com.meituan.sankuai.navisdk_ui.option;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;

import androidx.annotation.ColorInt;
import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import com.meituan.sankuai.navisdk.utils.TypeUtil;
import com.meituan.sankuai.navisdk_ui.utils.PhoneUtils;
import com.meituan.sankuai.navisdk_ui.utils.UiConstants;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @Desc 导航无关覆盖物的配置选项
 */
@Keep
public class NaviViewOverlayOptions {

    /**
     * Default true; deepClone copies it through cameraVisible(), which is the only setter without
     * a set prefix.
     */
    private boolean cameraVisible = true;
    private boolean mTrafficEnabled = true;
    /**
     * Written by setTrafficBubbleEnable but read by isTrafficLightBubbleEnable, so the getter and
     * setter names do not match.
     */
    private boolean mTrafficBubbleEnabled = true; // 主路 tmc 气泡开关
    private boolean mSubTrafficBubbleEnabled = false; // 备路 tmc 气泡开关，默认关
    private boolean mJamBubbleEnabled = true; // 避拥 tmc 气泡总开关
    private boolean mRouteNameBubbleEnabled = true; // 算路名气泡总开关
    /**
     * Global icon-marker flag, default false; isTypeIconMarkerVisible never reads it, so this flag
     * and the per-type answer are independent.
     */
    private boolean iconMarkerVisible = false;
    private Bitmap carBitmap;
    private Bitmap locationRouteDirectionDot;//方向点的bitmap
    private Bitmap compassBitmap;
    /**
     * Null means no value was set; setPointToCenter clamps each non-null input into that range.
     */
    private Float mapCenterX, mapCenterY;//地图中心点的位置比例，取值 0.1~1
    /**
     * Both arrow values are boxed so null can mean unset; the getters return the Integer as is, so
     * callers must check for null before unboxing.
     */
    private Integer routeArrowSpace = null;// ui每个箭头之间的距离
    private Integer routeTurnArrowWidth = null;// ui箭头的宽度

    /**
     * The four route colour configs default to null and are stored by reference; deepClone hands
     * the same RouteColorsConfig objects to the copy, so a change made through either instance is
     * seen by both.
     */
    private RouteColorsConfig mainRouteColors = null;
    private RouteColorsConfig mainRouteBorderColors = null;
    private RouteColorsConfig multipleRouteColors = null;
    private RouteColorsConfig multipleRouteBorderColors = null;
    private BackupRouteBubbleConfig backupRouteBubbleConfig = null;
    /**
     * The pass colours default to opaque white and are plain ARGB ints, so they are never null.
     */
    @ColorInt
    private int passRouteColor = Color.WHITE;
    @ColorInt
    private int passRouteBorderColor = Color.WHITE;
    /**
     * The defaults are converted from 14 dp and 10.5 dp through PhoneUtils.dp2px when the object
     * is built; setMainLineWidth and setMultipleLineWidth store their argument with no conversion.
     */
    private int mainLineWidth = PhoneUtils.dp2px(14.0F), multipleLineWidth = PhoneUtils.dp2px(10.5F);
    /**
     * Stored and returned by reference, null by default, and shared with any clone.
     */
    private Rect overviewPadding;

    private boolean showLocationRouteDirectionDot = true;
    private boolean showLocationRotateArc = true;
    private boolean showLocationRouteLeaderLine = true;
    /**
     * These four location-marker values are boxed and default to null, and their getters return
     * them unchanged; deepClone passes null through as null.
     */
    private Float locationRotateArcWidth = null;
    private Float locationRotateArcRadius = null;
    private Integer locationRouteLeaderLineColor = null;
    private Float locationRouteLeaderLineWidth = null;
    /**
     * Not final only so setCustomOptions can swap in a caller's map; it cannot become null,
     * because that setter ignores null.
     */
    @NonNull
    private Map<String, Object> customOptions = new HashMap<>();
    /**
     * Per-type visibility keyed by an int type code; it is final, so it is filled through
     * setTypeIconMarkerVisible or the copy helper and never replaced.
     */
    @NonNull
    private final Map<Integer, Boolean> iconMarkerVisibleMap = new HashMap<>();
    /**
     * Per-type bitmaps keyed like the visibility map; a type may have an image without a
     * visibility entry, and the reverse.
     */
    @NonNull
    private final Map<Integer, Bitmap> iconMarkerImageMap = new HashMap<>();
    /**
     * Stored and returned by reference, null by default; a clone shares the same list object.
     */
    private List<Rect> bubbleDodgeRectList;
    private boolean isShowDestAoi = false;
    private boolean isShowDestAoiPark = false;
    private boolean isShowDestAoiDoor = false;
    private boolean isShowDestGuidance = false;//是否显示终点导览图
    private boolean isShowTopETAGuideView = true; // 是否显示顶部ETA导览图
    private boolean isHighlightBuilding = true; //是否高亮目的地楼块
    private boolean isShowWalkUGC = false;
    private boolean isShowRidingUGC = false;
    private boolean isShowDrivingUGC = false;

    /**
     * Leaves every field at its declared default; the chained setters fill in the rest.
     */
    public NaviViewOverlayOptions() {

    }

    /**
     * Puts each entry of the given map into this instance's own final image map and returns this,
     * so it can end the deepClone chain; a null map does nothing. Keys already present are
     * overwritten, and the Bitmaps themselves are shared, not duplicated.
     */
    private NaviViewOverlayOptions copyTypeIconMarkerImageMap(Map<Integer, Bitmap> iconMarkerImageMap) {
        if (null == iconMarkerImageMap) return this;

        for (Map.Entry<Integer, Bitmap> elementEntry : iconMarkerImageMap.entrySet()) {
            if (null == elementEntry) continue;

            this.iconMarkerImageMap.put(elementEntry.getKey(), elementEntry.getValue());
        }

        return this;
    }


    /**
     * Works like the image copy but for visibility flags: a null map does nothing, and entries are
     * put one by one, so the source map and this map stay separate objects afterwards.
     */
    private NaviViewOverlayOptions copyTypeIconMarkerVisibleMap(Map<Integer, Boolean> iconMarkerVisibleMap) {
        if (null == iconMarkerVisibleMap) return this;

        for (Map.Entry<Integer, Boolean> elementEntry : iconMarkerVisibleMap.entrySet()) {
            if (null == elementEntry) continue;
            this.iconMarkerVisibleMap.put(elementEntry.getKey(), elementEntry.getValue());
        }

        return this;
    }

    /**
     * Builds a new instance with every option read from this one. The icon-marker maps are copied
     * entry by entry into the new object's own maps, while bitmaps, colour configs, the padding
     * Rect, the dodge list and the custom-options map are the same objects in both.
     */
    public NaviViewOverlayOptions deepClone() {
        // setShowUGC stands in for the three void UGC setters so the chain keeps returning the new
        // instance; the private copy helpers also return this, which lets the whole clone be one
        // expression. The map centre values pass through setPointToCenter again, and re-clamping
        // values already in range leaves them unchanged.
        return new NaviViewOverlayOptions()
                .cameraVisible(this.isCameraVisible())
                .setIconMarkerVisible(this.isIconMarkerVisible())
                .setTrafficEnable(this.isTrafficEnable())
                .setTrafficBubbleEnable(this.isTrafficLightBubbleEnable())
                .setSubTrafficBubbleEnable(this.isSubTrafficLightBubbleEnable())
                .setPointToCenter(this.getMapCenterX(), this.getMapCenterY())
                .setCarBitmap(this.getCarBitmap())
                .setCompassBitmap(this.getCompassBitmap())
                .setMainRouteColors(this.getMainRouteColors())
                .setMainRouteBorderColors(this.getMainRouteBorderColors())
                .setMultipleRouteColors(this.getMultipleRouteColors())
                .setMultipleRouteBorderColors(this.getMultipleRouteBorderColors())
                .setPassRouteColor(this.getPassRouteColor())
                .setPassRouteBorderColor(this.getPassRouteBorderColor())
                .setJamBubbleEnable(this.isJamBubbleEnable())
                .setRouteNameBubbleEnable(this.isRouteNameBubbleEnable())
                .setMainLineWidth(this.getMainLineWidth())
                .setMultipleLineWidth(this.getMultipleLineWidth())
                .setOverviewPadding(this.getOverviewPadding())
                .setRouteArrowSpace(this.getRouteArrowSpace())
                .setBackupRouteBubbleConfig(this.getBackupRouteBubbleConfig())
                .setRouteTurnArrowWidth(this.getRouteTurnArrowWidth())
                .setBubbleDodgeRectList(this.getBubbleDodgeRectList())
                .setLocationRouteDirectionDot(this.getLocationRouteDirectionDot())
                .setShowLocationRouteDirectionDot(this.isShowLocationRouteDirectionDot())
                .setLocationRotateArcWidth(this.getLocationRotateArcWidth())
                .setLocationRotateArcRadius(this.getLocationRotateArcRadius())
                .setShowLocationRotateArc(this.isShowLocationRotateArc())
                .setLocationRouteLeaderLineColor(this.getLocationRouteLeaderLineColor())
                .setLocationRouteLeaderLineWidth(this.getLocationRouteLeaderLineWidth())
                .setShowLocationRouteLeaderLine(this.isShowLocationRouteLeaderLine())
                .setCustomOptions(this.getCustomOptions())
                .setShowDestAoi(this.isShowDestAoi())
                .setShowDestGuidance(this.isShowDestGuidance())
                .setIsHighlightBuilding(this.isHighlightBuilding())
                .setShowDestAoiPark(this.isShowDestAoiPark())
                .setShowDestAoiDoor(this.isShowDestAoiDoor())
                .setShowTopETAGuideView(this.isShowTopETAGuideView())
                .setShowUGC(this.isShowWalkUGC(), this.isShowRidingUGC(), this.isShowDrivingUGC())
                .copyTypeIconMarkerVisibleMap(this.getTypeIconMarkerVisibleMap())
                .copyTypeIconMarkerImageMap(this.getTypeIconMarkerImageMap());
    }

    /**
     * Clamps each non-null coordinate to 0.1..1 on its own, and null clears that axis. For
     * example, x = 0.05 becomes 0.1, x = 1.5 becomes 1, x = 0.5 stays 0.5, and (null, 0.3) clears
     * X and sets Y to 0.3.
     */
    public NaviViewOverlayOptions setPointToCenter(Float x, Float y) {
        if (null == x) {
            mapCenterX = null;
        } else {
            mapCenterX = Math.min(Math.max(x, 0.1F), 1F);
        }

        if (null == y) {
            mapCenterY = null;
        } else {
            mapCenterY = Math.min(Math.max(y, 0.1F), 1F);
        }

        return this;
    }

    /**
     * Chainable wrapper over the three void UGC setters, applied in the order walk, riding,
     * driving.
     */
    public NaviViewOverlayOptions setShowUGC(boolean isShowWalkUGC, boolean isShowRidingUGC, boolean isShowDrivingUGC) {
        setShowWalkUGC(isShowWalkUGC);
        setShowRidingUGC(isShowRidingUGC);
        setShowDrivingUGC(isShowDrivingUGC);
        return this;
    }

    public NaviViewOverlayOptions cameraVisible(boolean cameraVisible) {
        this.cameraVisible = cameraVisible;
        return this;
    }

    public BackupRouteBubbleConfig getBackupRouteBubbleConfig() {
        return backupRouteBubbleConfig;
    }

    public List<Rect> getBubbleDodgeRectList() {
        return bubbleDodgeRectList;
    }

    public Bitmap getCarBitmap() {
        return carBitmap;
    }

    public Bitmap getCompassBitmap() {
        return compassBitmap;
    }

    /**
     * Returns a new two-element array on each call; the second value is one below
     * UiConstants.MarkerIndex.zIndexTopPoi, and nothing in this class changes either value.
     */
    public int[] getCustomMarkerZIndex() {
        return new int[]{2550001, UiConstants.MarkerIndex.zIndexTopPoi - 1};
    }


    /**
     * 该接口已经被废弃
     */
    @Deprecated
    @NonNull
    public Map<String, Object> getCustomOptions() {
        // Returns the live map, not a copy, so edits made through it change this instance and any
        // clone that shares it.
        return customOptions;
    }

    public Float getLocationRotateArcRadius() {
        return locationRotateArcRadius;
    }

    public Float getLocationRotateArcWidth() {
        return locationRotateArcWidth;
    }

    public Bitmap getLocationRouteDirectionDot() {
        return locationRouteDirectionDot;
    }

    public Integer getLocationRouteLeaderLineColor() {
        return locationRouteLeaderLineColor;
    }

    public Float getLocationRouteLeaderLineWidth() {
        return locationRouteLeaderLineWidth;
    }

    public int getMainLineWidth() {
        return mainLineWidth;
    }

    public RouteColorsConfig getMainRouteBorderColors() {
        return mainRouteBorderColors;
    }

    public RouteColorsConfig getMainRouteColors() {
        return mainRouteColors;
    }

    public Float getMapCenterX() {
        return mapCenterX;
    }

    public Float getMapCenterY() {
        return mapCenterY;
    }

    public int getMultipleLineWidth() {
        return multipleLineWidth;
    }

    public RouteColorsConfig getMultipleRouteBorderColors() {
        return multipleRouteBorderColors;
    }

    public RouteColorsConfig getMultipleRouteColors() {
        return multipleRouteColors;
    }

    public Rect getOverviewPadding() {
        return overviewPadding;
    }

    @ColorInt
    public int getPassRouteBorderColor() {
        return passRouteBorderColor;
    }

    public int getPassRouteColor() {
        return passRouteColor;
    }

    public Integer getRouteArrowSpace() {
        return routeArrowSpace;
    }

    public Integer getRouteTurnArrowWidth() {
        return routeTurnArrowWidth;
    }

    /**
     * Plain map lookup: it returns null when the type has no image or was given a null bitmap.
     */
    public Bitmap getTypeIconMarkerImage(int type) {
        return iconMarkerImageMap.get(type);
    }

    @NonNull
    public Map<Integer, Bitmap> getTypeIconMarkerImageMap() {
        // Returns the live map, so puts made through it have the same effect as
        // setTypeIconMarkerImage.
        return iconMarkerImageMap;
    }

    @NonNull
    public Map<Integer, Boolean> getTypeIconMarkerVisibleMap() {
        // Returns the live map; deepClone reads it here and copies its entries into the clone's
        // own map.
        return iconMarkerVisibleMap;
    }

    public boolean isCameraVisible() {
        return cameraVisible;
    }

    public boolean isHighlightBuilding() {
        return isHighlightBuilding;
    }

    public boolean isIconMarkerVisible() {
        return iconMarkerVisible;
    }

    public boolean isJamBubbleEnable() {
        return mJamBubbleEnabled;
    }

    public boolean isRouteNameBubbleEnable() {
        return mRouteNameBubbleEnabled;
    }

    public boolean isShowDestAoi() {
        return isShowDestAoi;
    }

    public boolean isShowDestAoiDoor() {
        return isShowDestAoiDoor;
    }

    public boolean isShowDestAoiPark() {
        return isShowDestAoiPark;
    }

    public boolean isShowDestGuidance() {
        return isShowDestGuidance;
    }

    public boolean isShowDrivingUGC() {
        return isShowDrivingUGC;
    }

    public boolean isShowLocationRotateArc() {
        return showLocationRotateArc;
    }

    public boolean isShowLocationRouteDirectionDot() {
        return showLocationRouteDirectionDot;
    }

    public boolean isShowLocationRouteLeaderLine() {
        return showLocationRouteLeaderLine;
    }

    public boolean isShowRidingUGC() {
        return isShowRidingUGC;
    }

    public boolean isShowTopETAGuideView() {
        return isShowTopETAGuideView;
    }

    public boolean isShowWalkUGC() {
        return isShowWalkUGC;
    }

    public boolean isSubTrafficLightBubbleEnable() {
        return mSubTrafficBubbleEnabled;
    }

    public boolean isTrafficEnable() {
        return mTrafficEnabled;
    }

    public boolean isTrafficLightBubbleEnable() {
        return mTrafficBubbleEnabled;
    }

    /**
     * A type with no entry gets null from the map, and that null is passed with the fallback true
     * to TypeUtil.unboxOrDefault; the global iconMarkerVisible flag plays no part in this answer.
     */
    public boolean isTypeIconMarkerVisible(int type) {
        Boolean isTypeVisible = iconMarkerVisibleMap.get(type);
        return TypeUtil.unboxOrDefault(isTypeVisible, true);
    }

    public NaviViewOverlayOptions setBackupRouteBubbleConfig(BackupRouteBubbleConfig config) {
        this.backupRouteBubbleConfig = config;
        return this;
    }
    public NaviViewOverlayOptions setBubbleDodgeRectList(List<Rect> bubbleDodgeRectList) {
        this.bubbleDodgeRectList = bubbleDodgeRectList;
        return this;
    }

    public NaviViewOverlayOptions setCarBitmap(Bitmap carBitmap) {
        this.carBitmap = carBitmap;
        return this;
    }

    public NaviViewOverlayOptions setCompassBitmap(Bitmap compassBitmap) {
        this.compassBitmap = compassBitmap;
        return this;
    }

    /**
     * 该接口已经被废弃
     * @param customOptions 任意参数，为 null 时忽略
     */
    @Deprecated
    public NaviViewOverlayOptions setCustomOptions(Map<String, Object> customOptions) {
        // A null argument leaves the current map in place; a non-null map replaces it by
        // reference, so later changes to the caller's map show up here.
        if (null != customOptions) this.customOptions = customOptions;
        return this;
    }

    public NaviViewOverlayOptions setIconMarkerVisible(boolean iconMarkerVisible) {
        this.iconMarkerVisible = iconMarkerVisible;
        return this;
    }

    public NaviViewOverlayOptions setIsHighlightBuilding(boolean isHighlightBuilding) {
        this.isHighlightBuilding = isHighlightBuilding;
        return this;
    }

    public NaviViewOverlayOptions setJamBubbleEnable(boolean enable) {
        this.mJamBubbleEnabled = enable;
        return this;
    }

    public NaviViewOverlayOptions setLocationRotateArcRadius(Float locationRotateArcRadius) {
        this.locationRotateArcRadius = locationRotateArcRadius;
        return this;
    }

    public NaviViewOverlayOptions setLocationRotateArcWidth(Float locationRotateArcWidth) {
        this.locationRotateArcWidth = locationRotateArcWidth;
        return this;
    }

    public NaviViewOverlayOptions setLocationRouteDirectionDot(Bitmap locationRouteDirectionDot) {
        this.locationRouteDirectionDot = locationRouteDirectionDot;
        return this;
    }

    public NaviViewOverlayOptions setLocationRouteLeaderLineColor(Integer locationRouteLeaderLineColor) {
        this.locationRouteLeaderLineColor = locationRouteLeaderLineColor;
        return this;
    }

    public NaviViewOverlayOptions setLocationRouteLeaderLineWidth(Float locationRouteLeaderLineWidth) {
        this.locationRouteLeaderLineWidth = locationRouteLeaderLineWidth;
        return this;
    }

    /**
     * Stores the value as given, without the dp conversion applied to the default.
     */
    public NaviViewOverlayOptions setMainLineWidth(int mainLineWidth) {
        this.mainLineWidth = mainLineWidth;
        return this;
    }

    public NaviViewOverlayOptions setMainRouteBorderColors(RouteColorsConfig mainRouteBorderColors) {
        this.mainRouteBorderColors = mainRouteBorderColors;
        return this;
    }

    public NaviViewOverlayOptions setMainRouteColors(RouteColorsConfig mainRouteColors) {
        this.mainRouteColors = mainRouteColors;
        return this;
    }

    public NaviViewOverlayOptions setMultipleLineWidth(int multipleLineWidth) {
        this.multipleLineWidth = multipleLineWidth;
        return this;
    }

    public NaviViewOverlayOptions setMultipleRouteBorderColors(RouteColorsConfig multipleRouteBorderColors) {
        this.multipleRouteBorderColors = multipleRouteBorderColors;
        return this;
    }

    public NaviViewOverlayOptions setMultipleRouteColors(RouteColorsConfig multipleRouteColors) {
        this.multipleRouteColors = multipleRouteColors;
        return this;
    }

    public NaviViewOverlayOptions setOverviewPadding(Rect overviewPadding) {
        this.overviewPadding = overviewPadding;
        return this;
    }

    public NaviViewOverlayOptions setPassRouteBorderColor(@ColorInt int passRouteBorderColor) {
        this.passRouteBorderColor = passRouteBorderColor;
        return this;
    }

    /**
     * Takes an ARGB int like setPassRouteBorderColor and stores it unchanged.
     */
    public NaviViewOverlayOptions setPassRouteColor(int passRouteColor) {
        this.passRouteColor = passRouteColor;
        return this;
    }

    public NaviViewOverlayOptions setRouteArrowSpace(Integer routeArrowSpace) {
        this.routeArrowSpace = routeArrowSpace;
        return this;
    }

    public NaviViewOverlayOptions setRouteNameBubbleEnable(boolean enable) {
        this.mRouteNameBubbleEnabled = enable;
        return this;
    }

    public NaviViewOverlayOptions setRouteTurnArrowWidth(Integer routeTurnArrowWidth) {
        this.routeTurnArrowWidth = routeTurnArrowWidth;
        return this;
    }

    public NaviViewOverlayOptions setShowDestAoi(boolean showDestAoi) {
        isShowDestAoi = showDestAoi;
        return this;
    }

    public NaviViewOverlayOptions setShowDestAoiDoor(boolean showDestAoiDoor) {
        isShowDestAoiDoor = showDestAoiDoor;
        return this;
    }

    public NaviViewOverlayOptions setShowDestAoiPark(boolean showDestAoiPark) {
        isShowDestAoiPark = showDestAoiPark;
        return this;
    }

    public NaviViewOverlayOptions setShowDestGuidance(boolean showDestGuidance) {
        isShowDestGuidance = showDestGuidance;
        return this;
    }

    /**
     * Returns void, unlike the other setters, so it cannot be chained; setShowUGC wraps it for
     * chained use.
     */
    public void setShowDrivingUGC(boolean showDrivingUGC) {
        isShowDrivingUGC = showDrivingUGC;
    }

    public NaviViewOverlayOptions setShowLocationRotateArc(boolean showLocationRotateArc) {
        this.showLocationRotateArc = showLocationRotateArc;
        return this;
    }

    public NaviViewOverlayOptions setShowLocationRouteDirectionDot(boolean showLocationRouteDirectionDot) {
        this.showLocationRouteDirectionDot = showLocationRouteDirectionDot;
        return this;
    }

    public NaviViewOverlayOptions setShowLocationRouteLeaderLine(boolean showLocationRouteLeaderLine) {
        this.showLocationRouteLeaderLine = showLocationRouteLeaderLine;
        return this;
    }

    /**
     * Also void; set it in a chain through setShowUGC instead.
     */
    public void setShowRidingUGC(boolean showRidingUGC) {
        isShowRidingUGC = showRidingUGC;
    }

    public NaviViewOverlayOptions setShowTopETAGuideView(boolean showTopETAGuideView) {
        isShowTopETAGuideView = showTopETAGuideView;
        return this;
    }

    /**
     * Also void; setShowUGC passes its first argument here.
     */
    public void setShowWalkUGC(boolean showWalkUGC) {
        isShowWalkUGC = showWalkUGC;
    }

    public NaviViewOverlayOptions setSubTrafficBubbleEnable(boolean enable) {
        this.mSubTrafficBubbleEnabled = enable;
        return this;
    }

    public NaviViewOverlayOptions setTrafficBubbleEnable(boolean enable) {
        this.mTrafficBubbleEnabled = enable;
        return this;
    }

    public NaviViewOverlayOptions setTrafficEnable(boolean enable) {
        this.mTrafficEnabled = enable;
        return this;
    }

    /**
     * Overwrites any earlier bitmap for the type; a null bitmap is stored as a value, so
     * getTypeIconMarkerImage then returns null for that type.
     */
    public NaviViewOverlayOptions setTypeIconMarkerImage(int type, Bitmap bitmap) {
        iconMarkerImageMap.put(type, bitmap);
        return this;
    }
    /**
     * Overwrites the type's earlier flag; once set, isTypeIconMarkerVisible returns this value for
     * the type.
     */
    public NaviViewOverlayOptions setTypeIconMarkerVisible(int type, boolean visible) {
        iconMarkerVisibleMap.put(type, visible);
        return this;
    }
}
