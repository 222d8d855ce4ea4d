/*
 * Shows the destination-guidance bar (text, two icons and an optional image) during navigation and
 * keeps its data in the navigator's shared common data. requestDestGuidanceData2 fetches the data
 * through MTNaviDestGuidanceController and stores the parsed result; onNaviStart later reads it to
 * fill the views, so the data must already be set when onNaviStart runs. A route-calculation
 * listener is added in onNaviStop and removed in onReroute, and while it is registered every
 * successful route calculation triggers a refetch. Clicks open a detail page and dispatch
 * whiteboard events around the jump. While the bar is shown, location fixes are pushed into common
 * data, and map gestures and stay time are reported as metrics; onDestroy undoes the gesture
 * listener and the location updates.
 */
package com.meituan.sankuai.navisdk_ui.guide.destguidance;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.meituan.android.common.pos.ILocateListener;
import com.meituan.android.common.pos.LocateController;
import com.meituan.android.common.pos.LocationInfoData;
import com.meituan.sankuai.map.navi.naviengine.model.LocationInfo;
import com.meituan.sankuai.map.unity.base.UnityMapNaviModuleManager;
import com.meituan.sankuai.navisdk.init.ActivityManager;
import com.meituan.sankuai.navisdk.api.inside.Navigator;
import com.meituan.sankuai.navisdk.api.inside.interfaces.DefaultNavigationListener;
import com.meituan.sankuai.navisdk.api.inside.model.CalcRouteResult;
import com.meituan.sankuai.navisdk.api.inside.model.NaviLocation;
import com.meituan.sankuai.navisdk.api.inside.model.NaviPoint;
import com.meituan.sankuai.navisdk.imageLoader.MNStyleManager;
import com.meituan.sankuai.navisdk.infrastructure.TaskDispatcher;
import com.meituan.sankuai.navisdk.infrastructure.report.NaviRaptor;
import com.meituan.sankuai.navisdk.init.NaviInit;
import com.meituan.sankuai.navisdk.place.ResourceProxy;
import com.meituan.sankuai.navisdk.place.ui.RoundCornerImage;
import com.meituan.sankuai.navisdk.shadow.api.DestGuidanceData;
import com.meituan.sankuai.navisdk.shadow.proxy.LoganProxy;
import com.meituan.sankuai.navisdk.shadow.proxy.PicassoProxy;
import com.meituan.sankuai.navisdk.shadow.proxy.ShaodwMapDelegate;
import com.meituan.sankuai.navisdk.shild.AgentManager;
import com.meituan.sankuai.navisdk.utils.GsonUtil;
import com.meituan.sankuai.navisdk.utils.TypeUtil;
import com.meituan.sankuai.navisdk_ui.option.NaviViewOptions;
import com.meituan.sankuai.navisdk_ui.option.NaviViewOverlayOptions;
import com.meituan.sankuai.navisdk_ui.shield.BaseNaviAgent;
import com.meituan.sankuai.navisdk_ui.utils.BitMapConsants;
import com.meituan.sankuai.navisdk_ui.utils.BitmapUtils;
import com.meituan.sankuai.navisdk_ui.utils.UIAbbr;
import com.sankuai.meituan.mapsdk.maps.MTMap;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * 导航过程中到达终点UI phase模块
 */
public class MTNaviDestGuidanceAgent extends BaseNaviAgent {

    private static final String TAG = "MTNaviDestGuidanceAgent";
    /**
     * Created once per agent; it owns the HTTP client used by every fetch.
     */
    private final MTNaviDestGuidanceController controller;
    /**
     * Point id of the endpoint a fetch was last started for; null until the first request. It is
     * set before the response arrives, so a failed fetch for the same endpoint is not retried.
     * Example: a fetch starts for "A", and a later route success still on "A" is skipped; once the
     * endpoint becomes "B", a new fetch starts.
     */
    private String lastRequestMid = null;
    /**
     * Built in the constructor, added in onNaviStop and removed in onReroute.
     */
    private final DefaultNavigationListener navigationListener;
    /**
     * Created lazily on the first registration and then reused, so unregisterMapListenerForRaptor2
     * removes the same instance that was registered.
     */
    private ShaodwMapDelegate.MapGestureDelegateListener mapGestureListener;
    /**
     * Turns each fix into a NaviLocation with its bearing from calculateBearing, writes it to
     * common data, then broadcasts it as "navi_location". Location updates start in onNaviStart
     * and stop in onDestroy or setMuted.
     */
    private final ILocateListener locateListener = new ILocateListener() {
        @Override
        public void onLocated(LocationInfoData locationInfoData) {
            NaviLocation location = new NaviLocation(locationInfoData.mtLocation);
            location.bearing = calculateBearing(locationInfoData.locationInfo);
            Navigator.getInstance().getCommonDataEditor().setCurrentLocation(location);
            getWhiteboard().dispatch("navi_location", location);
        }
    };

    /**
     * Wall-clock milliseconds set in onNaviStart; 0 means onNaviStart never ran, so onDestroy
     * skips the duration metric.
     */
    private long enterTime = 0; //进入时间

    public MTNaviDestGuidanceAgent(AgentManager iManager, View view) {
        super(iManager, view);
        // The view-lookup field initializers run right after super(iManager, view) and before this
        // body, so guidanceImage is already bound here; the four radii are set to 0, 0, 12, 12.
        guidanceImage.setCornerRadius(0, 0, 12, 12);
        controller = new MTNaviDestGuidanceController(getContext3());
        navigationListener = new DefaultNavigationListener() {
            @Override
            public void onCalculateRouteSuccess(@NonNull CalcRouteResult calcRouteResult) {
                super.onCalculateRouteSuccess(calcRouteResult);
                requestDestGuidanceData2();
            }

        };
    }

    /**
     * Looked up from the constructor's view argument, which the initializers can read because they
     * run inside the constructor.
     */
    private final ViewGroup guidanceLayout = view.findViewById(ResourceProxy.ViewId.mtnv_cl_dest_guidance);
    private final TextView guidanceText = view.findViewById(ResourceProxy.ViewId.mtnv_tv_dest_guidance);
    private final ImageView guidanceIcon = view.findViewById(ResourceProxy.ViewId.mtnv_ic_dest_guidance);
    private final ImageView guidanceIconLeft = view.findViewById(ResourceProxy.ViewId.mtnv_ic_dest_guidance_left);
    private final RoundCornerImage guidanceImage = view.findViewById(ResourceProxy.ViewId.mtnv_iv_dest_guidance_img);

    //子视图点击事件，点击跳转

    private void jumpToDestGuidanceDetail() {
        DestGuidanceData data = Navigator.getInstance().getCommonData().getDestGuidanceData();
        Activity activity = ActivityManager.getTopActivity();
        if (activity==null){
            return;
        }
        LoganProxy.w("Shadow-MtNavi-MTNaviDestGuidanceAgentDestGuidance ❤ 详情跳转前", 3);
        getWhiteboard().dispatch("before_enter_dest_guidance_detail", true);
        LoganProxy.w("Shadow-MtNavi-MTNaviDestGuidanceAgentDestGuidance ❤ 结束倒计时", 3);
        getWhiteboard().dispatch("navi_dest_guidance_countdown_finish", null);
        try {
            Uri uri = Uri.parse(data.schemeUrl);
            LoganProxy.w("Shadow-MtNavi-MTNaviDestGuidanceAgenthandleJumpDestGuidance() called " + " schemeUrl:" + data.schemeUrl + " uri:" + uri.toString(), 3);
            if (getViewOptions().isMapUnity()) {
                // With no fragment id on the whiteboard, the agent first asks to go back to the
                // previous page, then still passes that empty id to startUnityActivity2.
                if (TextUtils.isEmpty(getUniMapFragmentId())) {
                    getWhiteboard().dispatch("navi_uni_map_back_to_pre", null);
                }
                // startUnityActivity2 catches its own errors and reports them in its result, so
                // the "entered" event below fires only when the page opened.
                if (!startUnityActivity2(activity, getUniMapFragmentId(), uri)) {
                    return;
                }
            } else {
                // Pinned to the app's own package, so only this app's activities can resolve the
                // scheme. A scheme that nothing resolves throws, and the catch below handles it.
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                intent.setPackage(activity.getPackageName());
                activity.startActivity(intent);
            }
            LoganProxy.w("Shadow-MtNavi-MTNaviDestGuidanceAgentDestGuidance ❤ 详情跳转后", 3);
            getWhiteboard().dispatch("entered_dest_guidance_detail", true);
        } catch (Exception e) {
            LoganProxy.w("Shadow-MtNavi-MTNaviDestGuidanceAgenthandleJumpDestGuidance() called " + e, 3);
            e.printStackTrace();
        }
    }

    private void closeNavigation() {
        if (Navigator.getInstance().getCommonData().isNavigating()) {
            Navigator.getInstance().stopNavigation();
            getWhiteboard().dispatch("navi_close", null);
        }
    }

    /**
     * A missing per-engine config entry unboxes to -1 and falls through to the view options, where
     * absent overlay options mean the bar is hidden. Example: no entry for the engine type gives
     * -1, so the result is isShowDestGuidance().
     */
    private boolean shouldShowDestGuidance() {
        if (!isViewBound()) {
            return false;
        }
        // forced switch from config: 2 = always show, 1 = never show, otherwise follow view options
        if (TypeUtil.unboxOrMinusOne(UIAbbr.getBusinessConfig().mt_navi_map_show_dest_guidance_force.get(getEngineType())) == 2){
         return true;
         }else if (TypeUtil.unboxOrMinusOne(UIAbbr.getBusinessConfig().mt_navi_map_show_dest_guidance_force.get(getEngineType())) == 1){
            return false;
        }else{
            NaviViewOverlayOptions naviViewOverlayOptions = getViewOptions().getNaviViewOverlayOptions();
            if (naviViewOverlayOptions == null) {
                return false;
            }
            return naviViewOverlayOptions.isShowDestGuidance();
        }
    }

    private void registerMapListenerForRaptor2() {
        LoganProxy.w("Shadow-MtNavi-MTNaviDestGuidanceAgent ❤ registerMapListenerForRaptor() called", 3);

        // Without a map nothing is registered. A new delegate is created on each call, but the
        // listener is shared.
        MTMap map = getMtMap2();
        if (map != null) {
            ShaodwMapDelegate cacheMapDelegate = new ShaodwMapDelegate();
            if (mapGestureListener == null) {
                mapGestureListener = new ShaodwMapDelegate.MapGestureDelegateListener() {
                    // Captured when the listener is first created, from the map's zoom at that
                    // moment.
                    private float lastZoom = map.getZoomLevel();
                    private boolean gestureActive = false;

                    @Override
                    public boolean onDown(float x, float y) {
                        gestureActive = true;
                        return super.onDown(x, y);
                    }

                    @Override
                    public void onMapStable() {
                        // Only a settle that follows a touch-down is reported, so camera moves
                        // made by code are ignored; clearing the flag makes one gesture give one
                        // report.
                        if (!gestureActive) {
                            return;
                        } else {
                            gestureActive = false;
                        }
                        try {
                            float currZoom = map.getZoomLevel();
                            // The comparison is exact. Example: lastZoom 15 and current 16.5
                            // reports +1 and stores 16.5; an unchanged zoom counts as a pan.
                            if (lastZoom != currZoom) {
                                float zoomChange;
                                if (currZoom - lastZoom > 0) {
                                    zoomChange = 1;
                                } else {
                                    zoomChange = -1;
                                }
                                lastZoom = currZoom;
                                LoganProxy.w("Shadow-MtNavi-MTNaviDestGuidanceAgent ❤ 用户在末端指引状态下放大/缩小图区 " + zoomChange, 3);
                                NaviRaptor.getInstance().reportValue("mt_navi_end_guide_region_change_pinch", zoomChange);
                            } else {
                                LoganProxy.w("Shadow-MtNavi-MTNaviDestGuidanceAgent ❤ 用户在末端指引状态下移动图区", 3);
                                NaviRaptor.getInstance().reportEvent("mt_navi_end_guide_region_change_pan");
                            }
                        } catch (Exception e) {
                            LoganProxy.w("Shadow-MtNavi-MTNaviDestGuidanceAgent 埋点异常 onMapStable() called" + e.getMessage(), 3);
                            e.printStackTrace();
                        }
                    }
                };
            }
            cacheMapDelegate.registerMapGestureDelegateListener(map, mapGestureListener);
        }
    }

    /**
     * Catches every Throwable from the module call and returns false; true only means the call
     * returned normally.
     */
    public static boolean startUnityActivity2(Context context, String curComponentId, Uri uri) {
        boolean startPageSuccess;
        try {
            LoganProxy.w("Shadow-MtNavi-MTNaviDestGuidanceAgent startUnityActivity() called with: uri = [" + uri.toString() + "]", 3);
            UnityMapNaviModuleManager.getInstance().finishCurAndJumpNewPage(context, curComponentId, uri.toString());
            startPageSuccess = true;
        } catch (Throwable e) {
            LoganProxy.w("Shadow-MtNavi-MTNaviDestGuidanceAgentstartUnityActivity() called with Error: context = [" + context + "], curComponentId = [" + curComponentId + "], uri = [" + uri + "]" + e.getMessage(), 3);
            startPageSuccess = false;
        }
        return startPageSuccess;
    }

    /**
     * Uses a fresh delegate with the shared listener instance. It only logs when the map or the
     * listener is missing, which is the case if registration never ran.
     */
    private void unregisterMapListenerForRaptor2() {
        MTMap map = getMtMap2();
        if (map != null && mapGestureListener != null) {
            LoganProxy.w("Shadow-MtNavi-MTNaviDestGuidanceAgent ❤ unregisterMapListenerForRaptor() called", 3);
            ShaodwMapDelegate cacheMapDelegate = new ShaodwMapDelegate();
            cacheMapDelegate.removeMapStableListener(map, mapGestureListener);
        } else {
            LoganProxy.w("Shadow-MtNavi-MTNaviDestGuidanceAgent ❤ unregisterMapListenerForRaptor() error", 3);
        }
    }
    private void requestDestGuidanceData2() {
        // When hidden, it clears the stored data but leaves lastRequestMid as is, so turning the
        // bar back on for the same endpoint does not refetch.
        if (!shouldShowDestGuidance()) {
            Navigator.getInstance().getCommonDataEditor().setDestGuidanceData(null);
            return;
        }
        NaviPoint destPoint = UIAbbr.getCommonData().getEndPoint();
        // A null endpoint also takes the skip branch.
        if (destPoint != null && !TextUtils.equals(destPoint.getPointId(), lastRequestMid)) {
            lastRequestMid = destPoint.getPointId();
            LoganProxy.w("Shadow-MtNavi-MTNaviDestGuidanceAgent requestDestGuidanceData() called lastRequestMid = " + lastRequestMid, 3);
            // The controller passes the "result" JSON text or null. A parse exception clears the
            // stored data, so stale guidance from an earlier endpoint is not kept.
            controller.requestDestGuidance(destPoint, new MTNaviDestGuidanceController.DestGuidanceDataCallback() {
                @Override
                public void onGetData(String geoJSON) {
                    LoganProxy.w("Shadow-MtNavi-MTNaviDestGuidanceAgentonGetData() called with: geoJSON = [" + geoJSON + "]", 3);
                    try {
                        DestGuidanceData destGuidanceData = GsonUtil.fromJson(geoJSON, DestGuidanceData.class);
                        Navigator.getInstance().getCommonDataEditor().setDestGuidanceData(destGuidanceData);
                    } catch (Exception e) {
                        Navigator.getInstance().getCommonDataEditor().setDestGuidanceData(null);
                        LoganProxy.w("Shadow-MtNavi-MTNaviDestGuidanceAgentonGetData() called with: geoJSON = [" + geoJSON + "]" + e.getMessage(), 3);
                    }
                }
            });
        } else {
            LoganProxy.w("Shadow-MtNavi-MTNaviDestGuidanceAgent requestDestGuidanceData() skip lastRequestMid:" + lastRequestMid, 3);
        }
    }

    @Override
    public void onNaviStart() {
        // The start time is recorded before any view work, so the duration covers the whole time
        // the bar is shown.
        enterTime = System.currentTimeMillis();
        guidanceLayout.setVisibility(View.VISIBLE);
        // The text and both icons are shown or hidden together, driven only by findInfo; the icons
        // use the night-style image names.
        if (TextUtils.isEmpty(Navigator.getInstance().getCommonData().getDestGuidanceData().findInfo)) {
            guidanceText.setVisibility(View.GONE);
            guidanceIcon.setVisibility(View.GONE);
            guidanceIconLeft.setVisibility(View.GONE);
        } else {
            guidanceText.setVisibility(View.VISIBLE);
            guidanceText.setText(Navigator.getInstance().getCommonData().getDestGuidanceData().findInfo);
            guidanceIcon.setVisibility(View.VISIBLE);
            guidanceIcon.setImageBitmap(BitmapUtils.loadBitmap(NaviInit.getContext(), MNStyleManager.getNightImageName(BitMapConsants.MTNV_ICON_DEST_GUIDANCE_IC)));

            guidanceIconLeft.setVisibility(View.VISIBLE);
            guidanceIconLeft.setImageBitmap(BitmapUtils.loadBitmap(NaviInit.getContext(), MNStyleManager.getNightImageName(BitMapConsants.MTNV_ICON_DEST_GUIDANCE_LEFT_IC)));
        }
        if (!TextUtils.isEmpty(Navigator.getInstance().getCommonData().getDestGuidanceData().headImg_43)) {
            // A single-element array lets the background runnable hand the bitmap to the UI
            // runnable, because anonymous classes can capture only effectively final locals.
            final Bitmap[] img = {null};
            TaskDispatcher.createTask().execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The data is re-read on the worker thread because setMuted can clear it
                        // after the check above. An IOException is only logged, which leaves the
                        // bitmap null.
                        if (Navigator.getInstance().getCommonData().getDestGuidanceData() != null) {
                            img[0] = PicassoProxy.loadBitmap(Navigator.getInstance().getCommonData().getDestGuidanceData().headImg_43);
                        }
                        if (img[0] != null) {
                            LoganProxy.w("Shadow-MtNavi-MTNaviDestGuidanceAgentonEnterDestGuidanceMode() called" + " img != null", 3);
                        } else {
                            LoganProxy.w("Shadow-MtNavi-MTNaviDestGuidanceAgentonEnterDestGuidanceMode() called" + " img == null", 3);
                        }
                    } catch (IOException e) {
                        LoganProxy.w("Shadow-MtNavi-MTNaviDestGuidanceAgentonEnterDestGuidanceMode() called", 3);
                    }
                }
            }).postToUiThread(new Runnable() {
                @Override
                public void run() {
                    if (img[0] != null) {
                        guidanceImage.setVisibility(View.VISIBLE);
                        // The listener is added before the bitmap is set, so the layout pass
                        // caused by the new image reaches it. It removes itself after that first
                        // layout.
                        guidanceImage.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                            @Override
                            public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                                view.removeOnLayoutChangeListener(this);
                                getWhiteboard().dispatch("navi_dest_guidance_pic_ready", null);
                                registerMapListenerForRaptor2();
                            }
                        });
                        guidanceImage.setImageBitmap(img[0]);
                    } else {
                        // Without a bitmap, the image is hidden and gesture reporting starts only
                        // if guidance data is still present.
                        guidanceImage.setVisibility(View.GONE);
                        if (Navigator.getInstance().getCommonData().getDestGuidanceData() != null) {
                            registerMapListenerForRaptor2();
                        }
                    }
                }
            });
        } else {
            guidanceImage.setVisibility(View.GONE);
            // With no image URL, gesture reporting starts at once, since there is no layout to
            // wait for.
            registerMapListenerForRaptor2();
        }
        // Both clicks report the same event and differ only in "from": 1 for the text, 2 for the
        // layout.
        guidanceText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Map<String, String> clickMap = new HashMap<>();
                    clickMap.put("from", 1 + "");
                    LoganProxy.w("Shadow-MtNavi-MTNaviDestGuidanceAgent ❤ 末端指引bar点击埋点--点击黄条 from, 1", 3);
                    NaviRaptor.getInstance().reportWithParams("mt_navi_end_guide_click_bar", clickMap, "");
                    jumpToDestGuidanceDetail();
                }
            });
        guidanceLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Map<String, String> clickMap = new HashMap<>();
                clickMap.put("from", 2 + "");
                LoganProxy.w("Shadow-MtNavi-MTNaviDestGuidanceAgent ❤ 末端指引bar点击埋点--点击图片 from, 2", 3);
                NaviRaptor.getInstance().reportWithParams("mt_navi_end_guide_click_bar", clickMap, "");
                jumpToDestGuidanceDetail();
            }
        });
        LocateController.getInstance().startLocate2(locateListener, 1, 10);
    }

    @Override
    public void onNaviStop() {
        super.onNaviStop();
        // Each call adds the same listener instance. A fetch starts right away only if navigation
        // is still running according to common data.
        Navigator.getInstance().addNavigationListener(navigationListener);
        if (UIAbbr.getCommonData().isNavigating()) {
            LoganProxy.w("Shadow-MtNavi-MTNaviDestGuidanceAgent requestDestGuidanceData with onViewBind", 3);
            requestDestGuidanceData2();
        }
    }

    @Override
    public void onArrive() {
        super.onArrive();
        LoganProxy.w("Shadow-MtNavi-MTNaviDestGuidanceAgent requestDestGuidanceData with onStartNavigation", 3);
        // Fetches unconditionally; the endpoint check in requestDestGuidanceData2 stops repeat
        // fetches for the same point.
        requestDestGuidanceData2();
    }

    @Override
    public void onReroute() {
        super.onReroute();
        // Route-calculation refetches stop until the next onNaviStop adds the listener again.
        Navigator.getInstance().removeNavigationListener(navigationListener);
    }

    @Override
    protected void onViewOptionsChanged(NaviViewOptions oldOptions, NaviViewOptions newOptions) {
        super.onViewOptionsChanged(oldOptions, newOptions);
        // A refetch happens only when the old options carried overlay options and the show flag
        // changed. newOptions must carry overlay options at this point.
        if (oldOptions != null && oldOptions.getNaviViewOverlayOptions() != null) {
            boolean showDestGuidance = oldOptions.getNaviViewOverlayOptions() == null ? true : oldOptions.getNaviViewOverlayOptions().isShowDestGuidance();
            if (showDestGuidance != newOptions.getNaviViewOverlayOptions().isShowDestGuidance()) {
                // requestDestGuidanceData2 covers both directions: turning the bar off clears the
                // data, and turning it on fetches only if the endpoint differs from
                // lastRequestMid.
                requestDestGuidanceData2();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (enterTime != 0) {
            // Milliseconds as a float. Example: enterTime 1,000 and now 61,000 reports 60000.
            float duration = System.currentTimeMillis() - enterTime;
            LoganProxy.w("Shadow-MtNavi-MTNaviDestGuidanceAgent ❤ 用户在末端指引页面停留时间 " + duration, 3);
            NaviRaptor.getInstance().reportValue("mt_navi_end_guide_show_duration", duration);
        }
        unregisterMapListenerForRaptor2();
        LocateController.getInstance().stopLocate2(locateListener);
    }

    @Override
    public void setMuted(boolean muted) {
        super.setMuted(muted);
        LocateController.getInstance().stopLocate2(locateListener);
        Navigator.getInstance().getCommonDataEditor().setDestGuidanceData(null);
    }

    /**
     * Returns NaN without info, the road-matched bearing when the fix is matched to a road, and
     * the device bearing otherwise.
     */
    public float calculateBearing(LocationInfo locationInfo) {
        if (locationInfo == null) {
            return Float.NaN;
        }
        if (locationInfo.isMatchRoad()) {
            return locationInfo.getBearing();
        }
        return locationInfo.getDeviceBearing();
    }

    private String getUniMapFragmentId() {
        // Returns null when the key is absent; a non-String value would make the cast throw.
        return (String) getWhiteboard().get("uni_map_fragment_id");
    }
}
