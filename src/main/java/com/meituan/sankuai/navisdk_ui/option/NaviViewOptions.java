/*
 * Mutable holder for navigation-view settings: visibility flags, camera behavior, marker bitmaps,
 * lane-line sizes and colors, style paths and a widget customization callback. Every setter
 * returns this, so values can be set in one fluent chain, and deepClone uses such a chain fed from
 * the getters. The two overlay option objects are cloned through their own deepClone. All other
 * fields are copied as they stand, so bitmaps, lists, the MapView, the MapStyle and the callback
 * end up shared between original and copy. Some defaults are computed at construction through
 * PhoneUtils.dp2px and ColorUtilsProxy.parseColor.
 */
package com.meituan.sankuai.navisdk_ui.option;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;

import androidx.annotation.ColorInt;
import androidx.annotation.Keep;

import com.meituan.sankuai.navisdk.api.inside.model.NaviPoint;
import com.meituan.sankuai.navisdk.shadow.proxy.ColorUtilsProxy;
import com.meituan.sankuai.navisdk.tbt.model.constant.NaviRouteMode;
import com.meituan.sankuai.navisdk_ui.skin.MapStyle;
import com.meituan.sankuai.navisdk_ui.utils.PhoneUtils;
import com.sankuai.meituan.mapsdk.maps.MapView;

import java.util.ArrayList;
import java.util.List;

@Keep
public class NaviViewOptions {

    /**
     * Defaults to true and is copied by deepClone through setControlMapLifeCycle.
     */
    private boolean mControlMapLifeCycle = true;
    /**
     * 整个默认布局是否显示
     */
    private boolean defaultLayoutVisible = true;

    /**
     * Each of these visibility flags defaults to true and has an is-getter plus a fluent setter
     * named after the field, which deepClone uses to copy it.
     */
    private boolean trafficBarVisible = true;
    private boolean currentRoadNameVisible = true;
    private boolean trafficButtonVisible = true;
    private boolean overviewButtonVisible = true;
    private boolean speedVisible = true;
    private boolean refreshButtonVisible = true;
    private boolean parallelButtonVisible = true;
    private boolean broadCastButtonVisible = true;
    private boolean preferenceSettingsLayoutVisible = true;

    /**
     * Both camera-following flags default to true; their setters carry a set prefix, unlike the
     * visibility flags above.
     */
    private boolean autoChangeZoom = true;
    private boolean autoChangeRotation = true;

    /**
     * No initializer, so this is null until setWayPointBitmaps runs; deepClone hands the same list
     * object to the copy, so edits to it show in both.
     */
    private List<Bitmap> wayPointBitmaps;
    /**
     * Null by default; deepClone passes the same Bitmap object to the copy rather than copying
     * pixels.
     */
    private Bitmap endPointBitmap;
    private Bitmap startPointBitmap;
    /**
     * Boxed Boolean fields default to null, and deepClone passes the Boolean through so null
     * survives; unboxing a null getter result into a boolean throws NullPointerException.
     */
    private Boolean isShowEndPointIcon; // 终点icon是否显示
    private Boolean isShowEndPointName; // 终点name是否显示

    /**
     * Unlike the two end-point flags above, this is a primitive boolean and defaults to true.
     */
    private boolean isShowLeaderLine = true;
    @ColorInt
    private Integer leaderLineColor = null;

    private boolean naviArrowVisible = true;
    private String customStylePath = null;
    /**
     * Read and written only through getOceanCid and setOceanCid.
     */
    private String cid;
    private boolean autoLockCar = true;
    /**
     * 8 * 1000 evaluates to 8000; the setter stores any int, with no range check.
     */
    private int autoLockCarTime = 8 * 1000;
    private boolean laneLineVisible = true;
    /**
     * Converted once per construction by PhoneUtils.dp2px. A deepClone copy then overwrites its
     * own freshly computed value with the source's pixel value.
     */
    private int laneLineItemWidth = PhoneUtils.dp2px (36.0F);
    private int laneLineItemHeight = PhoneUtils.dp2px (54.0F);
    /**
     * Both lane-line colors are parsed at construction by ColorUtilsProxy.parseColor, with a Color
     * constant as the second argument.
     */
    private int laneLineBgColor = ColorUtilsProxy.parseColor ("#1979FF", Color.BLUE);
    private int laneLineSplitColor = ColorUtilsProxy.parseColor ("#FFFFFF", Color.WHITE);
    private int laneLineSplitWidth = PhoneUtils.dp2px (1.0F);
    /**
     * No initializer; deepClone gives the copy the same MapView instance.
     */
    private MapView mMapView;
    private Rect vectorCrossRect;
    //车道矢量图宽高比
    private float vectorCrossWidthHeightRatio = 3 / 2.25f;

    private MapStyle mapStyle = null;

    //地图倾斜角度
    private float cameraTilt = 35.0f;

    private String customVectorCrossBackgroundStylePath;
    private String customVectorCrossRoadStylePath;

    //自动避让元素rect
    private List<Rect> autoLevelDodgeRectList = new ArrayList<> ();
    //开启debug工具
    private boolean debugToolEnable = true;

    /**
     * Empty by default; like the rect list, deepClone passes this exact list to the copy.
     */
    private List<NaviPoint> remainOverviewExtraPointList = new ArrayList<> ();
    private boolean isCancelFPSRaise = false;
    /**
     * The constructor fills both overlay fields. They must stay non-null because deepClone calls
     * deepClone on them directly.
     */
    private NaviViewOverlayOptions mNaviViewOverlayOptions;
    private MapViewOverlayOptions mMapViewOverlayOptions;
    private boolean isMapUnity = false;

    private boolean mNeedPlaySceneTransitionAnimation = false;
    /**
     * Starts at NaviRouteMode.Unknown; setInitRouteMode stores whatever it is given.
     */
    private NaviRouteMode initRouteMode = NaviRouteMode.Unknown;
    private boolean mUpdateCustomStylePathWithAnimation = true;
    private boolean mCrossViewEnable = true;
    // 是否需要跳转路线总览
    private boolean mNaviToSummary = true;

    /**
     * Null by default; only stored here, and deepClone passes the same handle to the copy.
     */
    private IWidgetCustomizationHandle widgetCustomizationHandle = null;

    /**
     * Field initializers have already run when this body executes, but neither overlay field has
     * one. Both checks therefore always pass for a fresh object, and each instance gets its own
     * overlay option objects.
     */
    public NaviViewOptions() {
        if (mNaviViewOverlayOptions == null) {
            mNaviViewOverlayOptions = new NaviViewOverlayOptions ();
        }

        if (mMapViewOverlayOptions == null) {
            mMapViewOverlayOptions = new MapViewOverlayOptions ();
        }
    }

    /**
     * Builds the copy by chaining setters on a fresh instance, each fed from this object's getter.
     * Because every setter returns that same instance, result is the fresh object with these
     * values written over its defaults. Any field left out of the chain keeps the fresh instance's
     * default. The first two calls throw NullPointerException if either overlay field was set to
     * null.
     */
    public NaviViewOptions deepClone() {
        // The two overlay clones replace the overlay objects the constructor just created for
        // result.
        NaviViewOptions result = new NaviViewOptions ()
                .overlayOptions (mNaviViewOverlayOptions.deepClone ())
                .setMapViewOverlayOptions (mMapViewOverlayOptions.deepClone ())
                .defaultLayoutVisible (isDefaultLayoutVisible ())
                .trafficBarVisible (isTrafficBarVisible ())
                .overviewButtonVisible (isOverviewButtonVisible ())
                .currentRoadNameVisible (isCurrentRoadNameVisible ())
                .trafficButtonVisible (isTrafficButtonVisible ())
                .speedVisible (isSpeedVisible ())
                .refreshButtonVisible (isRefreshButtonVisible ())
                .parallelButtonVisible (isParallelButtonVisible ())
                .broadCastButtonVisible (isBroadCastButtonVisible ())
                .preferenceSettingsLayoutVisible (isPreferenceSettingsLayoutVisible ())
                .setNaviToSummary (isNaviToSummary ())
                .setAutoChangeZoom (isAutoChangeZoom ())
                .setAutoChangeRotation (isAutoChangeRotation ())
                .setEndPointBitmap (getEndPointBitmap ())
                .setStartPointBitmap (getStartPointBitmap ())
                .setWayPointBitmaps (getWayPointBitmaps ())
                .setLeaderLineColor (getLeaderLineColor ())
                .setShowLeaderLine (isShowLeaderLine ())
                .setNaviArrowVisible (isNaviArrowVisible ())
                .setCustomStylePath (getCustomStylePath ())
                .autoLockCar (isAutoLockCar ())
                .autoLockCarTime (getAutoLockCarTime ())
                .laneLineVisible (isLaneLineVisible ())
                .laneLineItemWidth (getLaneLineItemWidth ())
                .laneLineItemHeight (getLaneLineItemHeight ())
                .laneLineBgColor (getLaneLineBgColor ())
                .laneLineSplitColor (getLaneLineSplitColor ())
                .laneLineSplitWidth (getLaneLineSplitWidth ())
                .setCameraTilt (getCameraTilt ())
                .setVectorCrossWidthHeightRatio (getVectorCrossWidthHeightRatio ())
                .setAutoLevelDodgeRectList (getAutoLevelDodgeRectList ())
                .setDebugToolEnable (isDebugToolEnable ())
                .setRemainOverviewExtraPointList (getRemainOverviewExtraPointList ())
                .setMapStyle (getMapStyle ())
                .setCancelFPSRaise (isCancelFPSRaise ())
                .setMapView (getMapView ())
                .setMapUnity (isMapUnity ())
                .setNeedPlaySceneTransitionAnimation (isNeedPlaySceneTransitionAnimation ())
                .setInitRouteMode (getInitRouteMode ())
                .setOceanCid (getOceanCid ())
                .setCustomVectorCrossBackgroundStylePath (getCustomVectorCrossBackgroundStylePath ())
                .setCustomVectorCrossRoadStylePath (getCustomVectorCrossRoadStylePath ())
                .setUpdateCustomStylePathWithAnimation (isUpdateCustomStylePathWithAnimation ())
                .setIsShowEndPointIcon (isShowEndPointIcon ())
                .setIsShowEndPointName (isShowEndPointName ())
                .setIsCrossViewEnable (isCrossViewEnable ())
                .setControlMapLifeCycle (isControlMapLifeCycle ())
                .setWidgetCustomizationHandle (getWidgetCustomizationHandle ());


        return result;
    }

    public boolean isControlMapLifeCycle() {
        return mControlMapLifeCycle;
    }

    /**
     * Fluent setter: returns this so it can sit inside a chain such as the one in deepClone.
     */
    public NaviViewOptions setControlMapLifeCycle(boolean controlMapLifeCycle) {
        mControlMapLifeCycle = controlMapLifeCycle;
        return this;
    }

    public boolean isDefaultLayoutVisible(){
        return defaultLayoutVisible;
    }

    /**
     * Sets the flag for the whole default layout, the only flag documented at its field.
     */
    public NaviViewOptions defaultLayoutVisible(boolean defaultLayoutVisible) {
        this.defaultLayoutVisible = defaultLayoutVisible;
        return this;
    }

    /**
     * Stores the argument as given, including null; a null here makes a later deepClone throw,
     * since deepClone dereferences this field.
     */
    public NaviViewOptions overlayOptions(NaviViewOverlayOptions naviViewOverlayOptions) {
        this.mNaviViewOverlayOptions = naviViewOverlayOptions;
        return this;
    }

    public NaviViewOverlayOptions getNaviViewOverlayOptions() {
        return mNaviViewOverlayOptions;
    }

    /**
     * Like overlayOptions, this accepts null, which would break a later deepClone.
     */
    public NaviViewOptions setMapViewOverlayOptions(MapViewOverlayOptions mapViewOverlayOptions) {
        this.mMapViewOverlayOptions = mapViewOverlayOptions;
        return this;
    }

    public MapViewOverlayOptions getMapViewOverlayOptions() {
        return mMapViewOverlayOptions;
    }

    public boolean isTrafficBarVisible() {
        return trafficBarVisible;
    }

    public NaviViewOptions trafficBarVisible(boolean trafficBarVisible) {
        this.trafficBarVisible = trafficBarVisible;
        return this;
    }

    public boolean isCurrentRoadNameVisible() {
        return currentRoadNameVisible;
    }

    public NaviViewOptions currentRoadNameVisible(boolean currentRoadNameVisible) {
        this.currentRoadNameVisible = currentRoadNameVisible;
        return this;
    }

    public boolean isTrafficButtonVisible() {
        return trafficButtonVisible;
    }

    public NaviViewOptions trafficButtonVisible(boolean trafficButtonVisible) {
        this.trafficButtonVisible = trafficButtonVisible;
        return this;
    }

    public boolean isOverviewButtonVisible() {
        return overviewButtonVisible;
    }

    public NaviViewOptions overviewButtonVisible(boolean overviewButtonVisible) {
        this.overviewButtonVisible = overviewButtonVisible;
        return this;
    }

    public boolean isSpeedVisible() {
        return speedVisible;
    }

    public NaviViewOptions speedVisible(boolean speedVisible) {
        this.speedVisible = speedVisible;
        return this;
    }

    public boolean isRefreshButtonVisible() {
        return refreshButtonVisible;
    }

    public NaviViewOptions refreshButtonVisible(boolean refreshButtonVisible) {
        this.refreshButtonVisible = refreshButtonVisible;
        return this;
    }

    public boolean isParallelButtonVisible() {
        return parallelButtonVisible;
    }

    public NaviViewOptions parallelButtonVisible(boolean parallelButtonVisible) {
        this.parallelButtonVisible = parallelButtonVisible;
        return this;
    }

    public boolean isBroadCastButtonVisible() {
        return broadCastButtonVisible;
    }

    public NaviViewOptions broadCastButtonVisible(boolean broadCastButtonVisible) {
        this.broadCastButtonVisible = broadCastButtonVisible;
        return this;
    }

    public boolean isPreferenceSettingsLayoutVisible() {
        return preferenceSettingsLayoutVisible;
    }

    public NaviViewOptions preferenceSettingsLayoutVisible(boolean preferenceSettingsLayoutVisible) {
        this.preferenceSettingsLayoutVisible = preferenceSettingsLayoutVisible;
        return this;
    }

    public boolean isAutoChangeZoom() {
        return autoChangeZoom;
    }

    public NaviViewOptions setAutoChangeZoom(boolean autoChangeZoom) {
        this.autoChangeZoom = autoChangeZoom;
        return this;
    }

    public boolean isAutoChangeRotation() {
        return autoChangeRotation;
    }

    public NaviViewOptions setAutoChangeRotation(boolean autoChangeRotation) {
        this.autoChangeRotation = autoChangeRotation;
        return this;
    }

    /**
     * Returns the stored list itself, or null if it was never set.
     */
    public List<Bitmap> getWayPointBitmaps() {
        return wayPointBitmaps;
    }

    /**
     * Keeps the caller's list, not a copy, so later edits by the caller show here.
     */
    public NaviViewOptions setWayPointBitmaps(List<Bitmap> wayPointBitmaps) {
        this.wayPointBitmaps = wayPointBitmaps;
        return this;
    }

    public Bitmap getEndPointBitmap() {
        return endPointBitmap;
    }

    public NaviViewOptions setEndPointBitmap(Bitmap endPointBitmap) {
        this.endPointBitmap = endPointBitmap;
        return this;
    }

    public Bitmap getStartPointBitmap() {
        return startPointBitmap;
    }

    public NaviViewOptions setStartPointBitmap(Bitmap startPointBitmap) {
        this.startPointBitmap = startPointBitmap;
        return this;
    }

    /**
     * Takes a Boolean, so null can be stored; deepClone depends on this to carry null across.
     */
    public NaviViewOptions setIsShowEndPointIcon(Boolean showEndPointIcon) {
        this.isShowEndPointIcon = showEndPointIcon;
        return this;
    }

    /**
     * Returns Boolean rather than boolean, so the result may be null.
     */
    public Boolean isShowEndPointIcon() {
        return isShowEndPointIcon;
    }

    public NaviViewOptions setIsShowEndPointName(Boolean showEndPointName) {
        this.isShowEndPointName = showEndPointName;
        return this;
    }

    /**
     * May return null, the field's default, so check it before unboxing.
     */
    public Boolean isShowEndPointName() {
        return isShowEndPointName;
    }

    public NaviViewOptions setShowLeaderLine(boolean show) {
        this.isShowLeaderLine = show;
        return this;
    }

    public boolean isShowLeaderLine() {
        return isShowLeaderLine;
    }

    /**
     * Returns null when no color has been set.
     */
    @ColorInt
    public Integer getLeaderLineColor() {
        return leaderLineColor;
    }

    /**
     * Stores null too, which returns the field to its default.
     */
    public NaviViewOptions setLeaderLineColor(Integer leaderLineColor) {
        this.leaderLineColor = leaderLineColor;
        return this;
    }

    public boolean isNaviArrowVisible() {
        return naviArrowVisible;
    }

    public NaviViewOptions setNaviArrowVisible(boolean visible) {
        this.naviArrowVisible = visible;
        return this;
    }

    public String getCustomStylePath() {
        return customStylePath;
    }

    public NaviViewOptions setCustomStylePath(String customStylePath) {
        this.customStylePath = customStylePath;
        return this;
    }

    /**
     * Backed by the cid field; deepClone copies it through setOceanCid.
     */
    public String getOceanCid() {
        return cid;
    }

    public NaviViewOptions setOceanCid(String cid) {
        this.cid = cid;
        return this;
    }

    public boolean isAutoLockCar() {
        return autoLockCar;
    }

    public NaviViewOptions autoLockCar(boolean autoLockCar) {
        this.autoLockCar = autoLockCar;
        return this;
    }

    public int getAutoLockCarTime() {
        return autoLockCarTime;
    }

    /**
     * No validation: zero or negative values are stored as given.
     */
    public NaviViewOptions autoLockCarTime(int autoLockCarTime) {
        this.autoLockCarTime = autoLockCarTime;
        return this;
    }


    public boolean isLaneLineVisible() {
        return laneLineVisible;
    }

    public NaviViewOptions laneLineVisible(boolean laneLineVisible) {
        this.laneLineVisible = laneLineVisible;
        return this;
    }

    public int getLaneLineItemWidth() {
        return laneLineItemWidth;
    }

    /**
     * Takes a pixel value as is; unlike the field default, no dp conversion happens here.
     */
    public NaviViewOptions laneLineItemWidth(int laneLineItemWidth) {
        this.laneLineItemWidth = laneLineItemWidth;
        return this;
    }

    public int getLaneLineItemHeight() {
        return laneLineItemHeight;
    }

    public NaviViewOptions laneLineItemHeight(int laneLineItemHeight) {
        this.laneLineItemHeight = laneLineItemHeight;
        return this;
    }

    public int getLaneLineBgColor() {
        return laneLineBgColor;
    }

    /**
     * Expects a packed color int and stores it unchanged; parsing happens only for the default.
     */
    public NaviViewOptions laneLineBgColor(int laneLineBgColor) {
        this.laneLineBgColor = laneLineBgColor;
        return this;
    }

    public int getLaneLineSplitColor() {
        return laneLineSplitColor;
    }

    public NaviViewOptions laneLineSplitColor(int laneLineSplitColor) {
        this.laneLineSplitColor = laneLineSplitColor;
        return this;
    }

    public int getLaneLineSplitWidth() {
        return laneLineSplitWidth;
    }

    public NaviViewOptions laneLineSplitWidth(int laneLineSplitWidth) {
        this.laneLineSplitWidth = laneLineSplitWidth;
        return this;
    }

    public boolean isMapUnity() {
        return isMapUnity;
    }

    public NaviViewOptions setMapUnity(boolean mapUnity) {
        isMapUnity = mapUnity;
        return this;
    }

    public boolean isNeedPlaySceneTransitionAnimation() {
        return mNeedPlaySceneTransitionAnimation;
    }

    /**
     * Returns null unless setMapView has run; a deepClone copy returns the same instance.
     */
    public MapView getMapView() {
        return mMapView;
    }

    public NaviViewOptions setMapView(MapView mapView) {
        this.mMapView = mapView;
        return this;
    }

    public NaviViewOptions setNeedPlaySceneTransitionAnimation(boolean needPlaySceneTransitionAnimation) {
        mNeedPlaySceneTransitionAnimation = needPlaySceneTransitionAnimation;
        return this;
    }

    public NaviRouteMode getInitRouteMode() {
        return initRouteMode;
    }

    /**
     * Accepts null as well, which replaces the Unknown default.
     */
    public NaviViewOptions setInitRouteMode(NaviRouteMode initRouteMode) {
        this.initRouteMode = initRouteMode;
        return this;
    }

    public MapStyle getMapStyle() {
        return mapStyle;
    }

    /**
     * The MapStyle reference is stored as given, and deepClone shares it with the copy.
     */
    public NaviViewOptions setMapStyle(MapStyle mapStyle) {
        this.mapStyle = mapStyle;
        return this;
    }

    public float getCameraTilt() {
        return cameraTilt;
    }

    /**
     * No clamping; the value comes back unchanged from getCameraTilt.
     */
    public NaviViewOptions setCameraTilt(float cameraTilt) {
        this.cameraTilt = cameraTilt;
        return this;
    }

    public String getCustomVectorCrossBackgroundStylePath() {
        return customVectorCrossBackgroundStylePath;
    }

    public NaviViewOptions setCustomVectorCrossBackgroundStylePath(String customVectorCrossBackgroundStylePath) {
        this.customVectorCrossBackgroundStylePath = customVectorCrossBackgroundStylePath;
        return this;
    }

    public String getCustomVectorCrossRoadStylePath() {
        return customVectorCrossRoadStylePath;
    }

    public NaviViewOptions setCustomVectorCrossRoadStylePath(String customVectorCrossRoadStylePath) {
        this.customVectorCrossRoadStylePath = customVectorCrossRoadStylePath;
        return this;
    }

    public float getVectorCrossWidthHeightRatio() {
        return vectorCrossWidthHeightRatio;
    }

    /**
     * Zero or negative ratios are accepted and stored as given.
     */
    public NaviViewOptions setVectorCrossWidthHeightRatio(float vectorCrossWidthHeightRatio) {
        this.vectorCrossWidthHeightRatio = vectorCrossWidthHeightRatio;
        return this;
    }

    /**
     * Returns the live list, so edits through it change this object and any copy sharing it.
     */
    public List<Rect> getAutoLevelDodgeRectList() {
        return autoLevelDodgeRectList;
    }

    /**
     * Stores the caller's list, or null, in place of the empty default.
     */
    public NaviViewOptions setAutoLevelDodgeRectList(List<Rect> autoLevelDodgeRectList) {
        this.autoLevelDodgeRectList = autoLevelDodgeRectList;
        return this;
    }

    public boolean isDebugToolEnable() {
        return debugToolEnable;
    }

    public NaviViewOptions setDebugToolEnable(boolean debugToolEnable) {
        this.debugToolEnable = debugToolEnable;
        return this;
    }

    /**
     * Like the rect list, this returns the live list, which a deepClone copy shares.
     */
    public List<NaviPoint> getRemainOverviewExtraPointList() {
        return remainOverviewExtraPointList;
    }

    /**
     * Keeps the given list object, so a caller's later edits show here.
     */
    public NaviViewOptions setRemainOverviewExtraPointList(List<NaviPoint> remainOverviewExtraPointList) {
        this.remainOverviewExtraPointList = remainOverviewExtraPointList;
        return this;
    }

    public boolean isCancelFPSRaise() {
        return isCancelFPSRaise;
    }

    /**
     * The field and the setter share a name stem, so the bare assignment is unambiguous.
     */
    public NaviViewOptions setCancelFPSRaise(boolean cancelFPSRaise) {
        isCancelFPSRaise = cancelFPSRaise;
        return this;
    }

    public boolean isUpdateCustomStylePathWithAnimation() {
        return mUpdateCustomStylePathWithAnimation;
    }

    public NaviViewOptions setUpdateCustomStylePathWithAnimation(boolean updateCustomStylePathWithAnimation) {
        mUpdateCustomStylePathWithAnimation = updateCustomStylePathWithAnimation;
        return this;
    }

    public boolean isCrossViewEnable() {
        return mCrossViewEnable;
    }

    /**
     * Takes a primitive boolean, unlike setIsShowEndPointIcon, so null cannot be stored here.
     */
    public NaviViewOptions setIsCrossViewEnable(boolean crossViewEnable) {
        mCrossViewEnable = crossViewEnable;
        return this;
    }

    public boolean isNaviToSummary() {
        return mNaviToSummary;
    }

    /**
     * Default true; copied early in the deepClone chain, but order does not matter since each
     * setter writes a separate field.
     */
    public NaviViewOptions setNaviToSummary(boolean naviToSummary) {
        mNaviToSummary = naviToSummary;
        return this;
    }

    /**
     * Returns null unless a handle was set.
     */
    public IWidgetCustomizationHandle getWidgetCustomizationHandle() {
        return widgetCustomizationHandle;
    }

    /**
     * Stores the handle without invoking it; deepClone gives the copy this same object.
     */
    public NaviViewOptions setWidgetCustomizationHandle(IWidgetCustomizationHandle widgetCustomization) {
        this.widgetCustomizationHandle = widgetCustomization;
        return this;
    }

}
