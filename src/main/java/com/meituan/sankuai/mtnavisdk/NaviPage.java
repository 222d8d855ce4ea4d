/*
 * Runs a turn-by-turn navigation screen inside a host that drives it through lifecycle calls and
 * supplies the map view, fragment id and back navigation through PageActionCallBack. onViewCreated
 * parses StartNaviParams from the page arguments, points the Navigator singleton at the requested
 * route mode, builds a NaviView from per-mode saved settings, and registers engine and view
 * listeners. It then either starts on an already calculated route or requests a new calculation.
 * Engine callbacks, view callbacks and onStart/onStop all funnel into checkJumpSummary,
 * jumpToSummary, backToPre and destroyNavigation, which coordinate through shared flags and
 * NaviView whiteboard keys. Those steps decide whether to open a summary screen, return to the
 * previous page with resultBundle, and tear down, and isDestroyed makes the full teardown run at
 * most once.
 */
package com.meituan.sankuai.mtnavisdk;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.meituan.sankuai.mtnavisdk.custom.CustomContinueNaviWidget;
import com.meituan.sankuai.mtnavisdk.custom.NaviAlwaysShowVoiceViewWidget;
import com.meituan.sankuai.mtnavisdk.custom.NaviCustomBottomWidget;
import com.meituan.sankuai.mtnavisdk.custom.NaviCustomMarkerWidget;
import com.meituan.sankuai.mtnavisdk.custom.NaviCustomOverViewWidget;
import com.meituan.sankuai.mtnavisdk.custom.NaviCustomParallelRouteWidget;
import com.meituan.sankuai.mtnavisdk.custom.NaviCustomRefreshRouteWidget;
import com.meituan.sankuai.mtnavisdk.custom.NaviCustomTrafficViewWidget;
import com.meituan.sankuai.mtnavisdk.custom.NaviCustomVoiceViewWidget;
import com.meituan.sankuai.mtnavisdk.custom.RideCustomDirectionTypeWidget;
import com.meituan.sankuai.mtnavisdk.feedback.dialog.UGCMoreDetailsDialog;
import com.meituan.sankuai.mtnavisdk.feedback.dialog.UGCSelectErrorDialog;
import com.meituan.sankuai.mtnavisdk.utils.CheckNaviParamsHelper;
import com.meituan.sankuai.mtnavisdk.utils.FeedbackScreenshotManager;
import com.meituan.sankuai.mtnavisdk.utils.FileOutputUtils;
import com.meituan.sankuai.mtnavisdk.utils.MockRideDriverEnv;
import com.meituan.sankuai.mtnavisdk.waypoint.WayPointController;
import com.meituan.sankuai.navisdk.api.inside.Navigator;
import com.meituan.sankuai.navisdk.api.inside.adapter.NavigateDebugger;
import com.meituan.sankuai.navisdk.api.inside.adapter.NavigatorInternal;
import com.meituan.sankuai.navisdk.api.inside.interfaces.DefaultNavigationListener;
import com.meituan.sankuai.navisdk.api.inside.interfaces.ICalculateRouteListener;
import com.meituan.sankuai.navisdk.api.inside.interfaces.INavigator;
import com.meituan.sankuai.navisdk.api.inside.interfaces.IUGCListener;
import com.meituan.sankuai.navisdk.api.inside.model.CalcRouteOptions;
import com.meituan.sankuai.navisdk.api.inside.model.CalcRouteResult;
import com.meituan.sankuai.navisdk.api.inside.model.DriverRouteOption;
import com.meituan.sankuai.navisdk.api.inside.model.NaviGlobalSettings;
import com.meituan.sankuai.navisdk.api.inside.model.NaviPoint;
import com.meituan.sankuai.navisdk.api.inside.model.NaviRouteNode;
import com.meituan.sankuai.navisdk.api.inside.model.NaviVectorCrossGuideInfo;
import com.meituan.sankuai.navisdk.api.inside.model.StartNaviParams;
import com.meituan.sankuai.navisdk.base.ToastUtil;
import com.meituan.sankuai.navisdk.constant.StyleConstant;
import com.meituan.sankuai.navisdk.imageLoader.MNStyleManager;
import com.meituan.sankuai.navisdk.infrastructure.log.statistic.NaviOceanStatistic;
import com.meituan.sankuai.navisdk.infrastructure.log.statistic.Statistic;
import com.meituan.sankuai.navisdk.infrastructure.report.NaviRaptor;
import com.meituan.sankuai.navisdk.infrastructure.report.RaptorHelper;
import com.meituan.sankuai.navisdk.place.LocationService;
import com.meituan.sankuai.navisdk.place.ResourceProxy;
import com.meituan.sankuai.navisdk.setting.SettingStorage;
import com.meituan.sankuai.navisdk.shadow.MtNaviManager;
import com.meituan.sankuai.navisdk.shadow.plugin.PluginManager;
import com.meituan.sankuai.navisdk.shadow.proxy.AppProxy;
import com.meituan.sankuai.navisdk.shadow.proxy.LoganProxy;
import com.meituan.sankuai.navisdk.shadow.util.GsonProvider;
import com.meituan.sankuai.navisdk.shild.whiteboard.Whiteboard;
import com.meituan.sankuai.navisdk.tbt.model.NaviInfo;
import com.meituan.sankuai.navisdk.tbt.model.NaviResultData;
import com.meituan.sankuai.navisdk.tbt.model.constant.NaviRouteMode;
import com.meituan.sankuai.navisdk.utils.ListUtils;
import com.meituan.sankuai.navisdk.utils.NaviLog;
import com.meituan.sankuai.navisdk.utils.PageTransferHelper;
import com.meituan.sankuai.navisdk_ui.NaviView;
import com.meituan.sankuai.navisdk_ui.customisation.CustomWidgetManager;
import com.meituan.sankuai.navisdk_ui.guide.click.INaviViewListener;
import com.meituan.sankuai.navisdk_ui.guide.click.NaviViewListenerImpl;
import com.meituan.sankuai.navisdk_ui.option.IWidgetCustomizationHandle;
import com.meituan.sankuai.navisdk_ui.option.NaviViewOptions;
import com.meituan.sankuai.navisdk_ui.option.NaviViewOverlayOptions;
import com.meituan.sankuai.navisdk_ui.skin.MapStyle;
import com.meituan.sankuai.navisdk_ui.utils.ActivityUtils;
import com.meituan.sankuai.navisdk_ui.utils.MapStyleUtil;
import com.meituan.sankuai.navisdk_ui.utils.NaviViewUtils;
import com.meituan.sankuai.navisdk_ui.utils.UIAbbr;
import com.meituan.sankuai.navisdk_ui.utils.debugger.UIViewDebugOptions;
import com.meituan.sankuai.shellnavisdk.navidemo.debug.NavTimeGather;
import com.sankuai.andytools.LogUtils;
import com.sankuai.meituan.mapsdk.maps.CameraUpdateFactory;
import com.sankuai.meituan.mapsdk.maps.MapView;
import com.sankuai.meituan.mapsdk.maps.model.LatLng;
import com.sankuai.meituan.mapsdk.maps.model.Marker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Nothing in this class resets isDestroyed to false, so once torn down an instance cannot run
 * navigation again and a new page is needed.
 */
public class NaviPage implements INaviPage, ILifeCycleProxy {
    /**
     * Prefix used in every Logan warning and info log from this page, so the page's logs can be
     * filtered together.
     */
    public static final String LOG_TAG = "UI组件化Test";
    /**
     * Used as the suffix of the "mtnavi_" statistic tag when a selected route id is rejected.
     */
    public static final String PAGE_NAME = NaviPage.class.getSimpleName();
    /**
     * 导航参数在Bundle中的key
     */
    public static final String KEY_NAVI_PARAMS = "navi_params";
    /**
     * checkJumpSummary compares this with a strict greater-than against the drive report distance.
     * A driving report with distance 100 therefore does not open the summary, but 101 does.
     */
    private static final int SUMMARY_MIN_DISTANCE = 100;
    /**
     * Keys for reporting a changed path strategy back to the caller. The map-unity path puts both
     * KEY_TYPE and KEY_STRATEGY into resultBundle, while the activity-result path only sets
     * KEY_STRATEGY.
     */
    private static final String KEY_TYPE = "type";
    private static final String KEY_STRATEGY = "strategy";
    private static final String TYPE_STRATEGY = "strategy";
    /**
     * Milliseconds, because isDoubleClick compares it with differences of System.currentTimeMillis
     * values.
     */
    private static final int DOUBLE_CLICK_INTERVAL = 1000;
    /**
     * Host bridge that owns the map view and performs the actual return to the previous page in
     * backToPre.
     */
    private final PageActionCallBack actionCallBack;

    /**
     * Set in onCreateView and captured by showUGCDialog for the feedback screenshot.
     */
    public View rootView;
    /**
     * Null until initNaviView runs and again after destroyNavigation or releaseNaviView, which is
     * why most callers check it first.
     */
    private NaviView naviView;
    /**
     * Assigned from the Navigator singleton in onViewCreated. It is null before that, so
     * destroyNavigation and destroyNavigationOnly guard it.
     */
    private INavigator navigator;
    /**
     * 本次的启动参数
     */
    private StartNaviParams startNaviParams;
    /**
     * The listener fields are kept so that teardown can remove exactly the instances that were
     * registered.
     */
    private DefaultNavigationListener navigationListener;
    private ICalculateRouteListener calculateRouteListener;
    private INaviViewListener naviViewListener;
    private IUGCListener ugcListener;
    private UGCSelectErrorDialog selectErrorDialog;
    /**
     * Last drive report received. onStart and onBackPressed pass it to checkJumpSummary again when
     * the first check was deferred.
     */
    private NaviResultData naviResultData;
    private WayPointController wayPointController;
    private Activity activity;
    /**
     * 页面启动参数
     */
    private Bundle arguments;
    /**
     * Counts automatic recalculations caused by results whose status does not match the current
     * route index. Shown code only increments it, so the limit applies across the whole page
     * lifetime.
     */
    private int poiReqConflictCount;
    /**
     * Only one retry dialog is kept. showRetryDialog dismisses a showing one before creating the
     * next.
     */
    private LoadingRetryDialog loadingRetryDialog;
    /**
     * Options the view was built with. jumpToSummary reads isNaviToSummary from here rather than
     * from the live view.
     */
    private NaviViewOptions viewOptions;
    /**
     * Its auto-car flag chooses between the reduced auto-car option set and the regular overlays
     * in buildNaviViewOptions.
     */
    private NaviGlobalSettings globalSettings;
    /**
     * A set, so registering the same listener twice has no extra effect. Listeners are only
     * notified when the page is destroyed.
     */
    private final Set<ILifeCycleListener> lifeCycleListeners = new HashSet<>();
    /**
     * Filled cumulatively, for example with the new strategy or the back component id, and passed
     * whole to goBack every time backToPre runs.
     */
    private final Bundle resultBundle = new Bundle();
    /**
     * 页面是否已onStop
     */
    private boolean isStopped = false;
    /**
     * 已收到DriveReport回调，尚未处理
     */
    private boolean hasDriveReport = false;
    /**
     * Volatile, and set by destroyNavigation and by the feedback dialog's dismissal. It makes
     * later destroyNavigation and destroyNavigationOnly calls return without doing anything.
     */
    private volatile boolean isDestroyed = false;
    /**
     * -1 means no click has been recorded yet, so the first click is never treated as a repeat.
     */
    private long lastClickTime = -1L;
    /**
     * 是否处于终点引导详情
     */
    private boolean inDestGuidance = false;

    /**
     * Implemented by the host that embeds this page. Everything that leaves the page goes through
     * goBack.
     */
    public interface PageActionCallBack {
        /**
         * 返回MapView
         */
        MapView getMapView();

        /**
         * 是否为MapUnity场景
         */
        boolean isMapUnity();

        /**
         * Stored on the whiteboard for map-unity pages, and put into resultBundle when leaving
         * from the destination guidance detail.
         */
        String getFragmentId();

        void attachFragment(Fragment fragment);

        /**
         * 返回到前一个页面
         */
        void goBack(Bundle bundle);
    }

    /**
     * Only stores the callback. The navigator, view and parameters are set up later by the
     * lifecycle calls, starting with onAttach and onViewCreated.
     */
    public NaviPage(@NonNull PageActionCallBack callback) {
        actionCallBack = callback;
    }

    private boolean calculateRouteToNavi() {
        // Checks run in order: missing engine mode first, then a missing start or end point. Each
        // failure toasts, reports, leaves the page and returns false without requesting a route.
        if (this.startNaviParams.getEngineMode() == null) {
            ToastUtil.tryToast(this.activity, "请指定导航模式");
            RaptorHelper.reportError("navi_page_jump", "mode invalid");
            LoganProxy.w("Shadow-MtNavi-" + LOG_TAG + " calculateRouteToNavi() called backToPre on engineMode == null", 3);
            backToPre();
            return false;
        } else if (this.startNaviParams.getStartPoint() == null || this.startNaviParams.getEndPoint() == null) {
            ToastUtil.tryToast(this.activity, "请指定起终点");
            RaptorHelper.reportError("navi_page_jump", "points invalid");
            LoganProxy.w("Shadow-MtNavi-" + LOG_TAG + " calculateRouteToNavi() called backToPre on points invalid", 3);
            backToPre();
            return false;
        } else {
            // calculateRoute repeats these null checks and also returns false when the view does
            // not exist yet.
            return calculateRoute();
        }
    }

    /**
     * 导航结束后决定进入结束页或返回原页面
     * @param data
     * @return 是否已处理
     */
    private boolean checkJumpSummary(NaviResultData data) {
        // Gates are checked in order, and the first match decides the result. A map-unity page
        // already heading into destination detail returns true and does nothing. Without a preset
        // environment, during destination guidance, while stopped, or with no pending report, it
        // returns false so the caller may leave on its own. Otherwise the pending report is
        // consumed. For example, a driving report with distance 250 opens the summary. With
        // distance 80 and no before-detail flag, the page goes back and tears down. Every case
        // after the gates returns true.
        boolean mapUnity = isMapUnity();
        // The whiteboard value may be missing or not a Boolean. Boolean.TRUE.equals treats every
        // such value as false, and a missing view counts as false.
        boolean beforeDestDetail = Boolean.TRUE.equals(this.naviView != null
                ? this.naviView.getWhiteboard().get("before_enter_dest_guidance_detail") : Boolean.FALSE);
        if (mapUnity && beforeDestDetail) {
            return true;
        } else if (!MtNaviManager.getInstance().getPresetProvider().hasPresetEnv()) {
            return false;
        } else if (this.inDestGuidance) {
            return false;
        } else if (this.isStopped) {
            return false;
        } else if (!this.hasDriveReport) {
            return false;
        } else {
            // Cleared before acting, so a later onStart or back press does not handle the same
            // report a second time.
            this.hasDriveReport = false;
            if (Navigator.getInstance().getRouteMode().isDriving() && data != null
                    && data.distance > SUMMARY_MIN_DISTANCE) {
                jumpToSummary(data, mapUnity);
                return true;
            } else if (beforeDestDetail) {
                if (Boolean.TRUE.equals(this.naviView.getWhiteboard().get("entered_dest_guidance_detail"))
                        && this.isStopped) {
                    LoganProxy.w("Shadow-MtNavi-" + LOG_TAG + " ❤ checkJumpSummary() called backToPre", 3);
                    if (!isMapUnity()) {
                        backToPre();
                        destroyNavigation(true);
                    }
                }
            } else {
                backToPre();
                destroyNavigation(true);
            }

            return true;
        }
    }

    private boolean checkNaviInit() {
        // Without a usable activity, there is nothing to initialize against and nothing to toast
        // on.
        if (ActivityUtils.isActivityUnusable(this.activity)) {
            return false;
        }

        // When auto-init is enabled, the SDK is initialized lazily with the application context.
        // Otherwise it must already have been initialized elsewhere, or the page refuses to
        // continue.
        if (Navigator.getInstance().isAutoInitEnabled()) {
            if (!Navigator.getInstance().isInitialized()) {
                Navigator.getInstance().init(this.activity.getApplication(), null);
            }
            return true;
        } else if (Navigator.getInstance().isInitialized()) {
            return true;
        } else {
            ToastUtil.tryToast(this.activity, "导航SDK未初始化");
            return false;
        }
    }

    private boolean checkSelectRouteToNavi() {
        // Returns true only when the parameters ask to start on a preselected route, carry a
        // non-empty route id, and that id is among the navigator's current start route ids. Every
        // rejection is logged, and the last two are also reported. It is called from
        // initNavigationListeners and startNavigation, and both need navigator to be assigned.
        if (!this.startNaviParams.isSelectRouteToNavi()) {
            LoganProxy.w("Shadow-MtNavi-" + LOG_TAG + "  checkSelectRouteToNavi() return false isSelectRouteToNavi == false", 3);
            return false;
        }

        if (TextUtils.isEmpty(this.startNaviParams.getRouteId())) {
            RaptorHelper.reportError("mt_navi_select_route_id_invalid", "RouteId is empty or null");
            LoganProxy.w("Shadow-MtNavi-" + LOG_TAG + "  checkSelectRouteToNavi() return false getRouteId == null", 3);
            Statistic.ofString("routeID", "RouteID is empty or null").logWithLevel("mtnavi_" + PAGE_NAME, 2);
            return false;
        }

        if (!ListUtils.arrayContains(this.navigator.getStartNaviRouteIds(), this.startNaviParams.getRouteId())) {
            String routeId = this.startNaviParams.getRouteId();
            RaptorHelper.reportError("mt_navi_select_route_id_not_match",
                    "RouteId is not match | selectRouteID:" + routeId);
            Statistic.ofString("routeID", "RouteId is not match ｜ selectRouteID：" + routeId).logWithLevel("mtnavi_" + PAGE_NAME, 2);
            LoganProxy.w("Shadow-MtNavi-" + LOG_TAG + "  checkSelectRouteToNavi() return false getStartNaviRouteIds:" +
                    GsonProvider.sGson.toJson(this.navigator.getStartNaviRouteIds()) + " selectedRouteId:" +
                    this.startNaviParams.getRouteId(), 3);
            return false;
        } else {
            LoganProxy.w("Shadow-MtNavi-" + LOG_TAG + "  checkSelectRouteToNavi() return true getStartNaviRouteIds:" +
                    GsonProvider.sGson.toJson(this.navigator.getStartNaviRouteIds()) + " selectedRouteId:" +
                    this.startNaviParams.getRouteId(), 3);
            return true;
        }
    }

    private NaviViewOptions buildNaviViewOptions() {
        // Each setting key is a prefix plus the route mode text, so driving, riding and walking
        // keep separate saved values.
        StartNaviParams params = this.startNaviParams;
        // A null parameter object falls back to the Unknown mode for the setting keys.
        NaviRouteMode engineMode = params == null ? NaviRouteMode.Unknown : params.getEngineMode();
        // 0 means auto zoom is on. onAutoZoomChanged writes 0 for on and 1 for off, which matches
        // the intSetting == 0 test below.
        int intSetting = SettingStorage.getIntSetting("NAVI_INTERRUPT_AUTO_LEVEL" + NaviRouteMode.getText(engineMode), 0);
        boolean dayNightEnable = isDayNightEntranceEnable();
        // When the day/night entrance is disabled, the style is forced to DAY. Otherwise the saved
        // ordinal is used, with AUTO's ordinal as the default when nothing is saved.
        MapStyle styleFromOrdinal = dayNightEnable ? MapStyleUtil.styleFromOrdinal(SettingStorage.getIntSetting("NAVI_DAY_NIGHT_MODE" + NaviRouteMode.getText(engineMode), MapStyle.AUTO.ordinal())) : MapStyle.DAY;
        NaviViewOptions naviViewOptions = new NaviViewOptions();
        naviViewOptions
                .defaultLayoutVisible(true)
                .setAutoChangeZoom(intSetting == 0)
                .setMapStyle(styleFromOrdinal)
                .setMapView(actionCallBack.getMapView())
                .setMapUnity(actionCallBack.isMapUnity())
                .setInitRouteMode(engineMode)
                .setNeedPlaySceneTransitionAnimation(true)
                .setCustomStylePath(getCustomStylePath())
                .setIsCrossViewEnable(isCrossEnable());
        // 自动驾驶和常规场景区分
        if (this.globalSettings.getIsAutoCar()) {
            // The auto-car branch also switches navigator features off, so navigator must be
            // assigned before the options are built, as onViewCreated ensures.
            applyAutoCarOptions(naviViewOptions);
        } else {
            applyDestAoiOverlay(naviViewOptions);
            applyDestGuidance(naviViewOptions);
            applyHighlightBuilding(naviViewOptions);
            applyUgcOptions(naviViewOptions);
        }
        // Applied in both branches, after the scene-specific overlays.
        MockRideDriverEnv.applyRideDriverRouteColors(naviViewOptions);

        applyMarkerOptions(naviViewOptions);

        // Only registers a handle here. The widget choices themselves run when the view invokes
        // it.
        applyWidgetHandle(naviViewOptions);

        applyTopEtaGuide(naviViewOptions);
        return naviViewOptions;
    }


    /**
     * 是否展示日夜模式入口
     *
     * @return 配置开启且非骑行/步行时为true
     */
    private boolean isDayNightEntranceEnable() {
        // Reads the navigator's route mode, which onViewCreated sets from the parameters before
        // the view options are built.
        return UIAbbr.getBusinessConfig().mt_navi_day_night_entrance_enable &&
                !Navigator.getInstance().getRouteMode().isRidingWalking();
    }

    private void dismissRetryDialog() {
        // The reference is cleared only when the dialog was showing. A dialog that is not showing
        // stays referenced until the next showRetryDialog replaces it.
        if (this.loadingRetryDialog != null && this.loadingRetryDialog.isShowing()) {
            this.loadingRetryDialog.dismiss();
            this.loadingRetryDialog = null;
        }
    }

    /**
     * 自定义样式
     *
     * @return {@link String} 自定义样式路径
     */
    private String getCustomStylePath() {
        // Riding and walking use their own configured style, and other modes use the default one.
        // In both cases the merged style URL constant is the fallback.
        if (Navigator.getInstance().getRouteMode().isRidingWalking()) {
            return UIAbbr.getBusinessConfig().getNaviRidingWalkingStyle(StyleConstant.MERGE_BAIMO_STYLE_URL);
        } else {
            return UIAbbr.getBusinessConfig().getNaviDefaultStyle(StyleConstant.MERGE_BAIMO_STYLE_URL);
        }
    }

    private boolean isCrossEnable() {
        // A debug tag can turn the cross view off. Without the tag it is always enabled.
        if (Navigator.getInstance().getDebugger().isTagEnabled("need_disable_cross")) {
            return false;
        } else {
            return true;
        }
    }

    private void applyDestAoiOverlay(@NonNull NaviViewOptions options) {
        // When the options carry no overlay sub-options, the destination area overlays are
        // silently left at their defaults. The other apply methods follow the same pattern.
        NaviViewOverlayOptions overlayOptions = options.getNaviViewOverlayOptions();
        if (overlayOptions == null) {
            return;
        }

        overlayOptions.setShowDestAoi(true);
        overlayOptions.setShowDestAoiPark(true);
        overlayOptions.setShowDestAoiDoor(true);
    }

    private void applyHighlightBuilding(@NonNull NaviViewOptions options) {
        NaviViewOverlayOptions overlayOptions = options.getNaviViewOverlayOptions();
        if (overlayOptions == null) {
            return;
        }

        overlayOptions.setIsHighlightBuilding(true);
    }

    private void applyDestGuidance(@NonNull NaviViewOptions options) {
        NaviViewOverlayOptions overlayOptions = options.getNaviViewOverlayOptions();
        if (overlayOptions == null) {
            return;
        }

        overlayOptions.setShowDestGuidance(true);
    }
    
    private void setupVoiceMode() {
        // The saved broadcast mode defaults to 2 when nothing is stored, and a debug flag forces 2
        // regardless of the saved value.
        int broadcastMode = SettingStorage.getIntSetting("NAVI_VOICE_MODE" + NaviRouteMode.getText(getNaviRouteMode()),
                2);
        if (Navigator.getInstance().getDebugger().hasReached(NavigateDebugger.FLAG_BIT_19)) {
            broadcastMode = 2;
        }
        this.navigator.setBroadcastMode(broadcastMode);
        // Simulation is enabled for riding and driving and disabled for walking. Other modes keep
        // whatever the navigator already had.
        switch (this.navigator.getRouteMode()) {
            case Walking:
                this.navigator.setSimulateEnabled(false);
                break;
            case Riding:
                // fallthrough
            case Driving:
                this.navigator.setSimulateEnabled(true);
                break;
            default:
                break;
        }
    }

    private void initNaviView(View view, Bundle savedInstanceState) {
        // Order matters here. The options must exist before the view is constructed, and the saved
        // guide mode is applied before the view is attached and receives onCreate.
        this.viewOptions = buildNaviViewOptions();
        this.naviView = new NaviView(view.getContext(), this.viewOptions);

        // 初始化导航模式
        initNaviMode();

        ViewGroup container = view.findViewById(ResourceProxy.ViewId.root_container);
        if (container == null) {
            LoganProxy.w("Shadow-MtNavi-" + LOG_TAG + " initNaviView() called backToPre with: viewGroup == null", 3);
            backToPre();
            return;
        }
        // Index 0 puts the navigation view behind the container's other children, such as the
        // watermark and version text shown at the end of this method.
        container.addView(this.naviView, 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        this.naviView.onCreate(savedInstanceState);


        // When the feedback flow starts, a details dialog opens and navigation stops through
        // destroyNavigationOnly, but the view stays in place behind the dialog.
        this.ugcListener = new IUGCListener() {
            @Override
            public void initUgc(Context ctx) {
                UGCMoreDetailsDialog dialog = new UGCMoreDetailsDialog(ctx, ResourceProxy.Styles.MapLibDialog, NaviPage.this);
                dialog.setListener(new UGCMoreDetailsDialog.UGCListener() {
                    @Override
                    public boolean shouldKeepOpen() {
                        return true;
                    }

                    @Override
                    public void onDismissed() {
                        // On dismissal the view is released and the page is marked destroyed. The
                        // later onDestroy call to destroyNavigation therefore returns immediately,
                        // because navigation was already stopped when the dialog opened.
                        releaseNaviView();
                        isDestroyed = true;
                        LoganProxy.w("Shadow-MtNavi-" + LOG_TAG + " UGCListenerOnDismiss() called backToPre on UGCListenerOnDismiss", 3);
                        NaviPage.this.backToPre();
                    }

                    @Override
                    public void onConfirmed(Dialog dialog) {
                        ToastUtil.showInDialog(dialog, "感谢您的反馈");
                    }
                });
                dialog.show();
                destroyNavigationOnly();
            }
        };

        ((NavigatorInternal) Navigator.getInstance()).setUgcListener(this.ugcListener);

        this.naviViewListener = new NaviViewListenerImpl() {
            @Override
            public void onNaviStopped() {
                // From this point on, drive reports no longer close the page. The two whiteboard
                // handlers registered next decide when to leave after guidance ends.
                inDestGuidance = true;
                NaviPage.this.naviView.getWhiteboard().register("entered_dest_guidance_detail",
                        new Whiteboard.MessageHandler() {
                            @Nullable
                            @Override
                            public Object handle(@NonNull Object msg) {
                                // Leaves only when the page is in the background and not
                                // map-unity. Map-unity pages instead wait for the back message
                                // registered below.
                                if (NaviPage.this.isStopped && !NaviPage.this.isMapUnity()) {
                                    NaviPage.this.backToPre();
                                    NaviPage.this.destroyNavigation(true);
                                }
                                return null;
                            }
                        });
                NaviPage.this.naviView.getWhiteboard().register("navi_uni_map_back_to_pre",
                        new Whiteboard.MessageHandler() {
                            @Nullable
                            @Override
                            public Object handle(@NonNull Object msg) {
                                // 在导航完成页点击回退
                                if (NaviPage.this.isMapUnity()) {
                                    NaviPage.this.backToPre();
                                    NaviPage.this.destroyNavigation(true);
                                }
                                return null;
                            }
                        });
            }

            @Override
            public void onNaviCloseClicked() {
                // false marks the exit as user-initiated, so the exit metric records 1. The
                // navigator is also reset before returning to the previous page.
                NaviPage.this.destroyNavigation(false);
                Navigator.getInstance().reset();
                LoganProxy.w("Shadow-MtNavi-" + LOG_TAG + " onNaviCloseClicked() called backToPre on onNaviCloseClicked", 3);
                NaviPage.this.backToPre();
            }

            @Override
            public void onBroadcastModeChanged(int i) {
                // Saved per route mode under the same key that setupVoiceMode reads. Modes 1 and 2
                // each send their own click event.
                SettingStorage.saveIntToNaviStorage("NAVI_VOICE_MODE" + NaviRouteMode.getText(NaviPage.this.getNaviRouteMode()), i);
                if (i == 1) {
                    NaviOceanStatistic.sendOcean("b_ditu_i5c9wxa4_mc");
                }
                if (i == 2) {
                    NaviOceanStatistic.sendOcean("b_ditu_ndzb7swi_mc");
                }
            }

            @Override
            public void onMapStyleChanged(@NonNull MapStyle mapStyle) {
                // Stored as the enum ordinal and read back by styleFromOrdinal, so changing the
                // order of MapStyle constants would change what saved values mean.
                SettingStorage.saveIntToNaviStorage("NAVI_DAY_NIGHT_MODE" + NaviRouteMode.getText(NaviPage.this.getNaviRouteMode()), mapStyle.ordinal());
            }

            @Override
            public void onSkinChanged(int skin) {
                // 反馈弹窗跟随日夜模式切换
                if (NaviPage.this.selectErrorDialog != null) {
                    // Only an already created feedback dialog follows the day/night switch.
                    // Creating one later does not pick it up here.
                    NaviPage.this.selectErrorDialog.setDayNightMode(MNStyleManager.isNightMode());
                }
            }

            @Override
            public void onTrafficVisibilityChanged(boolean b) {
            }

            @Override
            public void onAutoZoomChanged(boolean autoZoom) {
                // Writes 0 for auto zoom on and 1 for off. It then pushes the change into the live
                // view options, because buildNaviViewOptions only reads the setting once.
                SettingStorage.saveIntToNaviStorage("NAVI_INTERRUPT_AUTO_LEVEL" + NaviRouteMode.getText(NaviPage.this.getNaviRouteMode()),
                        autoZoom ? 0 : 1);
                if (NaviPage.this.naviView == null) {
                    return;
                }

                NaviViewOptions options = NaviPage.this.naviView.getViewOptions();
                options.setAutoChangeZoom(autoZoom);

                NaviPage.this.naviView.setViewOptions(options);
            }

            @Override
            public void onBackPressed() {
                // Cleared first, because checkJumpSummary returns false while inDestGuidance is
                // set. If nothing handles the back press, the page leaves and tears down itself.
                NaviPage.this.inDestGuidance = false;
                if (!NaviPage.this.checkJumpSummary(NaviPage.this.naviResultData)) {
                    NaviPage.this.backToPre();
                    NaviPage.this.destroyNavigation(true);
                }
            }

            @Override
            public void onGuideTypeChanged(int guideType) {
                // Read back by initNaviMode the next time this route mode opens.
                SettingStorage.saveIntToNaviStorage("NAVI_ROTATE_MODE" + NaviRouteMode.getText(NaviPage.this.getNaviRouteMode()), guideType);
            }

            @Override
            public void onCustomViewAttached(View customView) {
                // Custom views start hidden when attached, while cross views are made visible as
                // soon as they are shown.
                customView.setVisibility(View.GONE);
            }

            @Override
            public void onCrossViewShown(View crossView, NaviVectorCrossGuideInfo crossGuideInfo) {
                crossView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onMarkerClicked(@NonNull Marker marker, int pinIndex) {
                // Marker taps go to the waypoint controller together with the pin index.
                NaviPage.this.wayPointController.onWayPointClick(marker, pinIndex);
            }

            @Override
            public void onFeedbackClicked() {
                NaviPage.this.showUGCDialog();
            }
        };

        this.naviView.addListener(this.naviViewListener);
        showWaterMark(view);
        showDynamicVersion(view);
    }

    private void initNaviMode() {
        // The saved rotate mode defaults to 0, and a debug flag forces 0. For example, a stored
        // value of 1 is applied unless the flag is set.
        int intSetting = SettingStorage.getIntSetting("NAVI_ROTATE_MODE" + NaviRouteMode.getText(getNaviRouteMode()),
                0);
        int finalLevel = Navigator.getInstance().getDebugger().hasReached(NavigateDebugger.FLAG_BIT_20) ? 0 : intSetting;
        this.naviView.setNaviMode(finalLevel);
    }

    private void initNavigationListeners() {
        // The navigation listener stays registered until teardown. The calculate-route listener is
        // created only when not starting on a preselected route, and it removes itself after it
        // starts navigation.
        this.navigationListener = new DefaultNavigationListener() {
            @Override
            public void onCalculateRouteError(@NonNull CalcRouteResult calcRouteResult) {
                int sourceType = calcRouteResult.getSourceType();

                // Only an error with source type 20 that arrives while navigating opens the
                // waypoint controller's delete-failed dialog.
                if (NaviPage.this.navigator.getCommonData().isNavigating() && sourceType == 20) {
                    NaviPage.this.wayPointController.showDeleteFailedDialogNow();
                }
            }

            @Override
            public void onCalculateRouteSuccess(@NonNull CalcRouteResult result) {
                int sourceType = result.getSourceType();
                // Every successful calculation clears the waypoints the controller has marked as
                // handled.
                NaviPage.this.wayPointController.clearHandledWayPoints();

                // For source type 21, the navigator's current path strategy is reported back.
                // Map-unity pages store it in resultBundle for the next backToPre. Other pages set
                // it as the activity result.
                if (NaviPage.this.activity != null && sourceType == 21) {
                    // Builds a fresh option set only to read its map-unity flag, which comes from
                    // the host callback.
                    boolean isMapUnity = NaviPage.this.buildNaviViewOptions().isMapUnity();
                    if (isMapUnity) {
                        NaviPage.this.resultBundle.putString(KEY_TYPE, TYPE_STRATEGY);
                        NaviPage.this.resultBundle.putInt(KEY_STRATEGY, Navigator.getInstance().getPathStrategy());
                    } else {
                        Intent intent = new Intent();
                        intent.putExtra(KEY_STRATEGY, Navigator.getInstance().getPathStrategy());
                        NaviPage.this.activity.setResult(Activity.RESULT_OK, intent);
                        LoganProxy.w("Shadow-MtNavi-" + LOG_TAG + "  setResult() INTENT_RESULT_KEY_STRATEGY with: result = [" +
                                result + "] Navigator.getInstance().getPathStrategy() = [" +
                                Navigator.getInstance().getPathStrategy() + "]", 3);
                    }
                }
            }

            @Override
            public void onArrivedWayPoint(int pointIndex) {
                NaviPage.this.wayPointController.recordWayPointByIndex(pointIndex);
            }

            @Override
            public void onNaviInfo(NaviInfo naviInfo) {
                if (naviInfo == null) {
                    return;
                }

                NaviPage.this.wayPointController.setNaviInfo(naviInfo);
            }

            @Override
            public void onArrive() {
                super.onArrive();
                NaviPage.this.stopForegroundService();
            }

            @Override
            public void onDriveReport(NaviResultData statInfo) {
                LoganProxy.w("Shadow-MtNavi-" + LOG_TAG + " onDriveReport() called backToPre with: isMapUnity：" + NaviPage.this.isMapUnity(), 3);
                // With a preset environment, the report is stored as pending and completed with
                // the end point name and last fused location, then checked. If the page is
                // stopped, the check is repeated in onStart. Without one, the page leaves at once
                // unless destination guidance is showing.
                if (MtNaviManager.getInstance().getPresetProvider().hasPresetEnv()) {
                    NaviPage.this.hasDriveReport = true;
                    NaviPage.this.naviResultData = statInfo;
                    // Assumes the report carries an end point. An empty name is filled from the
                    // navigator's own end point.
                    if (TextUtils.isEmpty(statInfo.end.getPointName())) {
                        statInfo.end.setPointName(Navigator.getInstance().getCommonData().getEndPoint().getPointName());
                    }
                    statInfo.setLastFusedLocation(Navigator.getInstance().getCommonData().getLocationInfo());
                    NaviPage.this.checkJumpSummary(statInfo);
                } else if (!NaviPage.this.inDestGuidance) {
                    NaviPage.this.destroyNavigation(true);
                    NaviPage.this.backToPre();
                }
            }

            @Override
            public void onStartNavi(boolean bSuccess) {
                super.onStartNavi(bSuccess);
                if (NaviPage.this.naviView == null) {
                    return;
                }
                // After a successful start, the view enters overview. The config flag controls
                // whether the overview remains.
                if (bSuccess) {
                    boolean b = Navigator.getInstance().getCommonData().getCloudData().getBusinessConfig().mt_navi_overview_remain;
                    NaviPage.this.naviView.enterOverview(b, 200, 3000);
                }
                // The foreground location service starts only when the parameters request it. Any
                // failure is logged and navigation continues.
                if (NaviPage.this.startNaviParams != null && NaviPage.this.startNaviParams.isStartLocationService()) {
                    try {
                        LocationService.startNaviForegroundLocationService(NaviPage.this.activity);
                    } catch (Throwable e) {
                        LoganProxy.w("Shadow-MtNavi-" + LOG_TAG + "onStartNavi() called with: isPoi = [" +
                                bSuccess + "] err:" + e, 3);
                    }
                }
            }
        };

        this.navigator.addNavigationListener(this.navigationListener);
        if (!checkSelectRouteToNavi()) {
            this.calculateRouteListener = new ICalculateRouteListener() {
                @Override
                public void onCalculateRouteStart(int requestId, int stage) {
                }

                @Override
                public void onCalculateRouteError(@NonNull CalcRouteResult result) {
                    // A failure before navigation has started offers a retry. Failures during
                    // navigation are left to the navigator.
                    if (!NaviPage.this.navigator.getCommonData().isNavigating()) {
                        // 算路失败弹出重试弹窗
                        NaviPage.this.showRetryDialog();
                    }
                }

                @Override
                public void onCalculateRouteSuccess(@NonNull CalcRouteResult result) {
                    if (ActivityUtils.isActivityUnusable(NaviPage.this.activity)) {
                        return;
                    }

                    // The result status is compared with the route index to detect a result that
                    // belongs to an earlier request.
                    int requestId = result.getStatus();

                    // 返回的不是当前请求的算路结果时重新算路
                    if (NaviPage.this.navigator.getCommonData().getRouteIndex() != requestId) {
                        Statistic.ofInt("count", NaviPage.this.poiReqConflictCount)
                                .monitor(this.getClass(), "onCalculateRouteSuccess",
                                        "poiReqIdValid is false");
                        // Mismatches trigger a fresh calculation until the configured limit is
                        // reached. For example, with a limit of 3, the first three mismatches
                        // recalculate, and the fourth shows the retry dialog if not navigating. If
                        // already navigating, it falls through and starts on this result.
                        if (NaviPage.this.poiReqConflictCount < UIAbbr.getBusinessConfig().mt_navi_poi_conflict_count_limit) {
                            NaviPage.this.poiReqConflictCount++;
                            NaviPage.this.calculateRoute();
                            return;
                        }

                        Statistic.ofInt("count", NaviPage.this.poiReqConflictCount)
                                .monitor(this.getClass(), "onCalculateRouteSuccess",
                                        "mPoiReqConflictCount is exceed");
                        if (!NaviPage.this.navigator.getCommonData().isNavigating()) {
                            // 算路失败弹出重试弹窗
                            NaviPage.this.showRetryDialog();
                            return;
                        }
                    }

                    LogUtils.logAsInfo(LOG_TAG, "⭐️ time4: reqId:" + requestId + " onCalculateRouteSuccess " + NavTimeGather.calcRouteCost());

                    NavTimeGather.startNaviBegin();

                    // Passes true here, while selectRouteToNavi passes false for a preselected
                    // route.
                    NaviPage.this.navigator.startNavigation(NaviPage.this.startNaviParams.getNaviType(), true);

                    NavTimeGather.startNaviEnd();

                    // Removed after the first accepted result, so later calculations such as
                    // reroutes or strategy changes do not restart navigation.
                    NaviPage.this.navigator.removeCalculateRouteListener(NaviPage.this.calculateRouteListener);

                    LogUtils.logAsInfo(LOG_TAG, "⭐️ time6:" + NavTimeGather.startNaviCost());

                }
            };

            this.navigator.addCalculateRouteListener(this.calculateRouteListener);
        }
    }

    private void applyMarkerOptions(NaviViewOptions options) {
        NaviViewOverlayOptions overlayOptions = options.getNaviViewOverlayOptions();
        if (overlayOptions == null) {
            return;
        }

        // The icon marker and the type-5 marker are each controlled by their own debug tag, and
        // sub-traffic bubbles are always enabled.
        overlayOptions.setIconMarkerVisible(isIconMarkerVisible());
        overlayOptions.setTypeIconMarkerVisible(5,
                !Navigator.getInstance().getDebugger().isTagEnabled("need_disable_retrograde_marker"));
        overlayOptions.setSubTrafficBubbleEnable(true);
    }

    private boolean isIconMarkerVisible() {
        if (Navigator.getInstance().getDebugger().isTagEnabled("need_disable_icon_marker")) {
            return false;
        } else {
            return true;
        }
    }

    private void applyTopEtaGuide(NaviViewOptions options) {
        NaviViewOverlayOptions overlayOptions = options.getNaviViewOverlayOptions();
        if (overlayOptions == null) {
            return;
        }

        // The top ETA guide view is shown only when this debug flag has been reached.
        boolean show = Navigator.getInstance().getDebugger().hasReached(NavigateDebugger.FLAG_BIT_29);
        overlayOptions.setShowTopETAGuideView(show);
    }

    private void applyUgcOptions(NaviViewOptions options) {
        NaviViewOverlayOptions overlayOptions = options.getNaviViewOverlayOptions();
        if (overlayOptions == null) {
            return;
        }

        boolean show = true;
        // The three UGC switches are always turned on together for the regular scene. The auto-car
        // scene turns driving UGC off instead.
        overlayOptions.setShowUGC(show, show, show);
    }

    private boolean isMapUnity() {
        // Reads the live view's options. Before the view exists, or after teardown has nulled it,
        // this reports false even on a map-unity host.
        if (this.naviView == null) {
            return false;
        }

        NaviViewOptions options = this.naviView.getViewOptions();
        if (options == null) {
            return false;
        }

        return options.isMapUnity();
    }


    private void jumpToSummary(NaviResultData naviViewStatistics, boolean mapUnity) {
        // Does nothing without a preset environment, or when the navigator's context manager has
        // no activity. onAttach is what registers that activity.
        if (!MtNaviManager.getInstance().getPresetProvider().hasPresetEnv()) {
            return;
        }
        Activity activity = Navigator.getInstance().getContextManager().getActivity();

        if (activity == null) {
            return;
        }

        // The summary screen opens only when the options allow it. The auto-car scene turns this
        // off.
        if (this.viewOptions.isNaviToSummary()) {
            LoganProxy.w("Shadow-MtNavi-" + LOG_TAG + " ❤ 进入导航结束页", 3);
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("imapapp://www.mapapp.example/mapchannel/navi/result"));
            intent.putExtra("result_data", PageTransferHelper.putObject(naviViewStatistics));
            // Restricting the intent to the app's own package keeps the view intent from resolving
            // to another app.
            intent.setPackage(activity.getPackageName());
            activity.startActivity(intent);
        }

        // The rest decides what happens to this page after the summary was possibly launched.
        boolean beforeDestDetail = Boolean.TRUE.equals(this.naviView != null
                ? this.naviView.getWhiteboard().get("before_enter_dest_guidance_detail") : Boolean.FALSE);
        if (beforeDestDetail) {
            // 尚未进入终点引导详情时保留页面
            if (this.naviView.getWhiteboard().get("entered_dest_guidance_detail") == null
                    || Boolean.FALSE.equals(
                    this.naviView.getWhiteboard().get("entered_dest_guidance_detail"))) {
                return;
            }
            // After entering detail, a map-unity page tears down but stays on screen. Other pages
            // fall through, go back and tear down.
            if (isMapUnity()) {
                destroyNavigation(true);
                return;
            }
        }

        backToPre();
        destroyNavigation(true);
    }

    /**
     * 执行onDestroy的逻辑
     * @param isAutoFinish
     */
    private void destroyNavigation(boolean isAutoFinish) {
        // Runs once. The exit metric records 0 for automatic finishes and 1 for user exits.
        // Navigation is stopped unless debug flag 9 is reached. Both listeners are removed and the
        // view is unbound, destroyed and nulled. Shared navigator resources, the foreground
        // service and the keep-screen-on flag are released last.
        if (this.isDestroyed) {
            LoganProxy.w("Shadow-MtNavi-" + LOG_TAG + " ❤ skip NaviPage 销毁", 3);
            return;
        }
        LoganProxy.w("Shadow-MtNavi-" + LOG_TAG + " ❤ real NaviPage 销毁", 3);
        LoganProxy.w("Shadow-MtNavi-" + LOG_TAG + " destroyNavigation() called with: isAutoFinish = [" + isAutoFinish + "]", 3);

        NaviOceanStatistic.createEntity().putInt("navi_exit", isAutoFinish ? 0 : 1).sendOcean("b_ditu_oa8t8l3v_mc");
        Statistic.newEntity().logWithLevel("NaviPage#destroyNavigation", 2);

        if (this.navigator != null) {
            if (!Navigator.getInstance().getDebugger().hasReached(NavigateDebugger.FLAG_BIT_9)) {
                this.navigator.stopNavigation();
            }
            this.navigator.removeNavigationListener(this.navigationListener);
            this.navigator.removeCalculateRouteListener(this.calculateRouteListener);
            // Unbinding happens before the view is destroyed and nulled below, so the navigator is
            // detached from a view that still exists.
            this.navigator.unbindNaviView(this.naviView);
        }

        // 销毁NaviView
        if (this.naviView != null) {
            this.naviView.removeListener(this.naviViewListener);
            this.naviView.clearMap();
            this.naviView.onDestroy();
            this.naviView = null;
        }


        ((NavigatorInternal) Navigator.getInstance()).releaseOnPageDestroy();
        stopForegroundService();

        this.isDestroyed = true;
    }

    /**
     * 销毁NaviView
     */
    private void releaseNaviView() {
        // Tears down only the view and shared resources. It neither stops navigation nor sets
        // isDestroyed, so callers handle those parts themselves.
        if (this.naviView != null) {
            this.naviView.removeListener(this.naviViewListener);
            this.naviView.clearMap();
            this.naviView.onDestroy();
            this.naviView = null;
        }

        ((NavigatorInternal) Navigator.getInstance()).releaseOnPageDestroy();
        stopForegroundService();
    }

    /**
     * 结束导航，保留NaviView
     */
    private void destroyNavigationOnly() {
        // Stops navigation and resets the navigator but keeps the view for the feedback dialog
        // shown over it. It always records a user exit and does not set isDestroyed.
        if (this.isDestroyed) {
            return;
        }
        LoganProxy.w("Shadow-MtNavi-" + LOG_TAG + " destroyNavigation() called with: isAutoFinish = [0]", 3);

        NaviOceanStatistic.createEntity().putInt("navi_exit", 1).sendOcean("b_ditu_oa8t8l3v_mc");
        Statistic.newEntity().logWithLevel("NaviPage#destroyNavigation", 2);

        if (this.navigator != null) {
            if (!Navigator.getInstance().getDebugger().hasReached(NavigateDebugger.FLAG_BIT_9)) {
                this.navigator.stopNavigation();
            }
            this.navigator.removeNavigationListener(this.navigationListener);
            this.navigator.removeCalculateRouteListener(this.calculateRouteListener);
            this.navigator.unbindNaviView(this.naviView);
        }

        Navigator.getInstance().reset();
    }

    /**
     * 通知页面事件给宿主业务
     */
    private void notifyLifeCycleDestroy() {
        // Iterates over a copy, so a listener can unregister itself inside onDestroy without
        // disturbing the loop.
        Set<ILifeCycleListener> cloneSet = new HashSet<>(this.lifeCycleListeners);

        for (ILifeCycleListener listener : cloneSet) {
            if (listener != null) {
                listener.onDestroy();
            }
        }
    }

    /**
     * 初次导航&&继续导航通用逻辑
     */
    public boolean startNavigation() {
        // Called when the view is first created and again from the retry dialog. A valid
        // preselected route is started directly, and anything else goes through validation and a
        // new route calculation.
        if (checkSelectRouteToNavi()) {
            return selectRouteToNavi();
        } else {
            return calculateRouteToNavi();
        }

    }

    private boolean selectRouteToNavi() {
        // Selection problems are only reported here. Navigation still starts on whatever route the
        // navigator has selected.
        syncRouteId();

        // Non-unity pages leave overview and operate mode and reset zoom before starting.
        // Map-unity pages instead reset the view state after starting.
        if (!isMapUnity()) {
            this.naviView.exitOverview();
            this.naviView.exitOperateMode();
            this.naviView.resetZoomLevel();
        }
        this.navigator.startNavigation(this.startNaviParams.getNaviType(), false);

        if (isMapUnity()) {
            this.naviView.resetState();
        }
        return true;
    }
    
    private void syncRouteId() {
        // Does nothing when the id is empty or not offered, and reports both cases. It calls
        // selectRouteId only when the requested route differs from the one already selected.
        if (TextUtils.isEmpty(startNaviParams.getRouteId())) {
            RaptorHelper.reportError("navi_page_jump", "RouteId is empty or null 2");
            return;
        }

        if (!ListUtils.arrayContains(navigator.getStartNaviRouteIds(), startNaviParams.getRouteId())) {
            RaptorHelper.reportError("navi_page_jump", "RouteId is not valid 2");
            return;
        }

        if (TextUtils.equals(navigator.getSelectedRouteId(), startNaviParams.getRouteId())) {
            // 当前选中路线与导航参数的RouteId一致
            return;
        }

        navigator.selectRouteId(startNaviParams.getRouteId());
    }

    private void backToPre() {
        try {
            // Adds the fragment id as the back component only when a map-unity page leaves from
            // destination detail. Any exception while reading the whiteboard is logged, and goBack
            // still runs.
            if (isMapUnity() && Boolean.TRUE.equals(
                    this.naviView.getWhiteboard().get("entered_dest_guidance_detail"))) {
                this.resultBundle.putString("back_component_id", actionCallBack.getFragmentId());
            }
        } catch (Exception e) {
            LoganProxy.w("Shadow-MtNavi-" + LOG_TAG + "unityMapBackToPre() error " + e.getMessage(), 3);
        }
        actionCallBack.goBack(resultBundle);
    }

    private void applyAutoCarOptions(NaviViewOptions options) {
        // Simulation, yaw handling and road network requests are switched off on the navigator
        // directly. Buttons, the summary jump and the preference layout are hidden through the
        // options.
        navigator.setSimulateEnabled(false);
        navigator.setYawEnable(false);
        navigator.setRoadNetRequestEnable(false);

        options.refreshButtonVisible(false);
        options.parallelButtonVisible(false);
        options.broadCastButtonVisible(false);
        options.trafficButtonVisible(false);
        options.setNaviToSummary(false);
        options.preferenceSettingsLayoutVisible(false);

        // Without overlay sub-options, the button changes above still apply and only the overlay
        // switches are skipped.
        NaviViewOverlayOptions overlayOptions = options.getNaviViewOverlayOptions();
        if (overlayOptions == null) {
            return;
        }

        overlayOptions.setShowDestAoi(false);
        overlayOptions.setShowDestAoiPark(false);
        overlayOptions.setShowDestAoiDoor(false);
        overlayOptions.setShowDestGuidance(false);
        overlayOptions.setIsHighlightBuilding(false);
        overlayOptions.setShowDrivingUGC(false);
    }

    /**
     * 展示当前的动态资源版本
     *
     * @param view
     */
    private void showDynamicVersion(View view) {
        // Shows the dynamic resource version only when this debug flag is reached and the layout
        // contains the text view.
        if (Navigator.getInstance().getDebugger().hasReached(NavigateDebugger.FLAG_BIT_15) && view != null) {
            TextView textView = view.findViewById(ResourceProxy.ViewId.text_test_dyn_resource_version);
            if (textView != null) {
                textView.setText(PluginManager.getInstance().getDdResVersion());
                textView.setVisibility(View.VISIBLE);
            }
        }
    }
    private void showWaterMark(View view) {
        // The watermark is shown whenever the build constant is non-zero and the layout provides
        // the view.
        if(BuildConfig.DEFAULT_COUNT != 0 && view != null) {
            View textView = view.findViewById(ResourceProxy.ViewId.text_test_water_mark);
            if(textView == null){
                return;
            }
            textView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 算路失败，提醒用户并引导重试
     */
    private void showRetryDialog() {
        // Any previous dialog is dismissed first. Retry runs startNavigation again, which either
        // re-selects the route or recalculates. Exit tears down as a user exit and leaves the
        // page.
        if (ActivityUtils.isActivityUnusable(this.activity)) {
            return;
        }

        dismissRetryDialog();

        this.loadingRetryDialog = new LoadingRetryDialog(this.activity, ResourceProxy.Styles.LoadingDialog, this);
        if (this.loadingRetryDialog.isShowing()) {
            return;
        }

        this.loadingRetryDialog.setRetryListener(new LoadingRetryDialog.OnLoadingRetryListener() {
            @Override
            public void onRetry() {
                NaviPage.this.startNavigation();
            }

            @Override
            public void onExit() {
                NaviPage.this.destroyNavigation(false);
                LoganProxy.w("Shadow-MtNavi-" + LOG_TAG + " onClickExit() called backToPre on onClickExit", 3);
                NaviPage.this.backToPre();
            }
        });
        this.loadingRetryDialog.show();
    }

    /**
     * 缩放到起终点路线
     *
     * @param start {@link NaviPoint} 起点
     * @param end   {@link NaviPoint} 终点
     */
    private void zoomToRoute(NaviPoint start, NaviPoint end) {
        if (this.naviView == null) {
            return;
        }

        // Fits the camera to the bounds of just the start and end points with zero padding, so
        // waypoints may fall outside the view.
        LatLng startPoint = start.getLatLng();
        LatLng endPoint = end.getLatLng();
        List<LatLng> pointList = new ArrayList<>();
        pointList.add(startPoint);
        pointList.add(endPoint);
        this.naviView.getMapView().getMap().moveCamera(
                CameraUpdateFactory.newLatLngBoundsRect(
                        NaviViewUtils.computeBounds(pointList), 0, 0, 0, 0));
    }

    /**
     * 开始算路
     */
    private boolean calculateRoute() {
        // Returns false without sending a request when parameters, view, endpoints or engine mode
        // are missing. Otherwise it returns true as soon as the request is issued, and the result
        // arrives through the calculate-route listener.
        if (this.startNaviParams == null || this.naviView == null) {
            return false;
        }

        NaviRouteNode startPoint = this.startNaviParams.getStartPoint();
        NaviRouteNode endPoint = this.startNaviParams.getEndPoint();
        List<NaviRouteNode> wayPoints = this.startNaviParams.getWayPoints();
        NaviRouteMode engineMode = this.startNaviParams.getEngineMode();
        if (startPoint == null || endPoint == null || engineMode == null) {
            return false;
        }

        // 将起点和终点显示在屏幕中央
        if (!isMapUnity()) {
            zoomToRoute(startPoint, endPoint);
        }

        // Only the start point goes into the point list. The end point and waypoints are passed
        // separately.
        List<NaviRouteNode> points = new ArrayList<>();
        points.add(startPoint);
        CalcRouteOptions calcRouteOptions = new CalcRouteOptions(engineMode);
        calcRouteOptions.setRouteType(this.startNaviParams.getStrategy());
        LogUtils.logAsInfo(LOG_TAG, "⭐️ time1:" + NavTimeGather.startCalcRoute());
        // An extend route id switches the request to a driver route option and sets its priority
        // to 1.
        if (this.startNaviParams.getExtendRouteId() != null) {
            DriverRouteOption driverRouteOption = new DriverRouteOption();
            driverRouteOption.setExtendRouteId(this.startNaviParams.getExtendRouteId());
            calcRouteOptions.setDriverRouteOption(driverRouteOption);
            calcRouteOptions.setPriority(1);
        }
        this.navigator.calculateRoute(points, endPoint, wayPoints, calcRouteOptions);
        return true;
    }

    /**
     * 两次点击间隔过短时视为重复点击
     */
    private boolean isDoubleClick() {
        // The timestamp is updated even for rejected clicks. For taps at 0, 800 and 1600 ms, the
        // first is accepted, and the other two are rejected because each gap is 800 ms. A tap at
        // 2700 ms would then pass.
        long currentTimeMillis = System.currentTimeMillis();
        if (this.lastClickTime < 0) {
            this.lastClickTime = currentTimeMillis;
            return false;
        }

        boolean isDoubleClick = currentTimeMillis - this.lastClickTime < DOUBLE_CLICK_INTERVAL;
        this.lastClickTime = currentTimeMillis;
        return isDoubleClick;
    }


    /**
     * 关闭服务
     */
    private void stopForegroundService() {
        // Needs the activity for both the service and the window. Service failures are logged, and
        // the keep-screen-on flag is still cleared afterwards.
        if (this.activity == null) {
            AppProxy.codeLogE(NaviPage.class, "NaviForegroundLocationService", "stopForegroundService() mActivity == null");
            return;
        }
        try {
            LocationService.stopNaviForegroundLocationService(this.activity);
        } catch (Throwable e) {
            LoganProxy.w("Shadow-MtNavi-" + LOG_TAG + "stopForegroundService() called" + e.getMessage(), 3);
            String str = e.getMessage();
            AppProxy.codeLogE(NaviPage.class, "NaviForegroundLocationService", "stopForegroundService() e:" + str);
        }
        this.activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * 根据调试选项替换或移除导航组件
     */
    private void applyWidgetCustomization(CustomWidgetManager customWidgetManager) {
        // For most widget keys, debug value 1 installs the custom widget class, 2 removes the
        // widget, and anything else keeps the default. Any exception is rethrown as a
        // RuntimeException inside the view's customization call.
        try {
            // 全览
            int overviewMode = UIViewDebugOptions.getInstance().getDisplayMode();
            if (overviewMode != 1) {
                if (overviewMode == 2) {
                    FileOutputUtils.writeLog("UI组件化Test  removeWidgetForKey:overview");
                    customWidgetManager.removeWidget(4);
                }
            } else {
                FileOutputUtils.writeLog("UI组件化Test  replaceWidget:NaviCustomOverViewWidget forKey:overview");
                customWidgetManager.setWidget(4, NaviCustomOverViewWidget.class);
            }

            // 方向
            int orientationMode = UIViewDebugOptions.getInstance().getPageIndex();
            if (orientationMode != 1) {
                if (orientationMode == 2) {
                    FileOutputUtils.writeLog("UI组件化Test  removeWidgetForKey:orientation");
                    customWidgetManager.removeWidget(6);
                }
            } else {
                FileOutputUtils.writeLog("UI组件化Test  replaceWidget:RideCustomDirectionTypeWidget forKey:orientation");
                customWidgetManager.setWidget(6, RideCustomDirectionTypeWidget.class);
            }

            // 播报模式
            int broadcastMode = UIViewDebugOptions.getInstance().getViewMode();
            // Broadcast mode differs from the other widgets: value 0 on a riding or walking route
            // installs the always-visible voice widget, while 1 and 2 behave like the other
            // widgets.
            if (broadcastMode != 0) {
                if (broadcastMode != 1) {
                    if (broadcastMode == 2) {
                        FileOutputUtils.writeLog("UI组件化Test  removeWidgetForKey:broadcastMode");
                        customWidgetManager.removeWidget(3);
                    }
                } else {
                    FileOutputUtils.writeLog("UI组件化Test  replaceWidget:NaviCustomVoiceViewWidget forKey:broadcastMode");
                    customWidgetManager.setWidget(3, NaviCustomVoiceViewWidget.class);
                }
            } else if (this.getNaviRouteMode().isRidingWalking()) {
                customWidgetManager.setWidget(3, NaviAlwaysShowVoiceViewWidget.class);
            }

            // 继续导航
            if (UIViewDebugOptions.getInstance().getSortOrder() == 1) {
                FileOutputUtils.writeLog("UI组件化Test  replaceWidget:CustomContinueNaviWidget forKey:continueNavi");
                customWidgetManager.setWidget(5, CustomContinueNaviWidget.class);
            }

            // 底部面板
            int bottomPanelMode = UIViewDebugOptions.getInstance().getItemCount();
            if (bottomPanelMode != 1) {
                if (bottomPanelMode == 2) {
                    FileOutputUtils.writeLog("UI组件化Test  removeWidgetForKey:bottomPanel");
                    customWidgetManager.removeWidget(7);
                }
            } else {
                FileOutputUtils.writeLog("UI组件化Test  replaceWidget:NaviCustomBottomWidget forKey:bottomPanel");
                customWidgetManager.setWidget(7, NaviCustomBottomWidget.class);
            }

            // 低音量提示
            if (UIViewDebugOptions.getInstance().getGridSpan() == 2) {
                FileOutputUtils.writeLog("UI组件化Test  removeWidgetForKey:lowVolumeTip");
                customWidgetManager.removeWidget(8);
            }

            // 主辅路
            int parallelRoadMode = UIViewDebugOptions.getInstance().getTextSize();
            if (parallelRoadMode != 1) {
                if (parallelRoadMode == 2) {
                    FileOutputUtils.writeLog("UI组件化Test  removeWidgetForKey:parallelroad");
                    customWidgetManager.removeWidget(9);
                }
            } else {
                FileOutputUtils.writeLog("UI组件化Test  replaceWidget:NaviCustomParallelRouteWidget forKey:parallelroad");
                customWidgetManager.setWidget(9, NaviCustomParallelRouteWidget.class);
            }

            // 刷新路线
            int refreshRouteMode = UIViewDebugOptions.getInstance().getColumnCount();
            if (refreshRouteMode != 1) {
                if (refreshRouteMode == 2) {
                    FileOutputUtils.writeLog("UI组件化Test  removeWidgetForKey:refreshroute");
                    customWidgetManager.removeWidget(10);
                }
            } else {
                FileOutputUtils.writeLog("UI组件化Test  replaceWidget:NaviCustomRefreshRouteWidget forKey:refreshroute");
                customWidgetManager.setWidget(10, NaviCustomRefreshRouteWidget.class);
            }

            // 路况
            int roadConditionMode = UIViewDebugOptions.getInstance().getRowCount();
            if (roadConditionMode != 1) {
                if (roadConditionMode == 2) {
                    FileOutputUtils.writeLog("UI组件化Test  removeWidgetForKey:roadcondition");
                    customWidgetManager.removeWidget(11);
                }
            } else {
                FileOutputUtils.writeLog("UI组件化Test  replaceWidget:NaviCustomTafficViewWidget forKey:roadcondition");
                customWidgetManager.setWidget(11, NaviCustomTrafficViewWidget.class);
            }

            // Marker
            if (UIViewDebugOptions.getInstance().getSpacing() == 1) {
                FileOutputUtils.writeLog("UI组件化Test  replaceWidget:NaviCustomTafficViewWidget forKey:roadcondition");
                customWidgetManager.setWidget(12, NaviCustomMarkerWidget.class);
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * 注册组件定制化处理
     *
     * @param options
     */
    private void applyWidgetHandle(NaviViewOptions options) {
        // The view calls this handle with its widget manager, which lets applyWidgetCustomization
        // read debug options at that moment.
        IWidgetCustomizationHandle widgetCustomHandle = new IWidgetCustomizationHandle() {
            @Override
            public void apply(CustomWidgetManager customWidgetManager) {
                NaviPage.this.applyWidgetCustomization(customWidgetManager);
            }
        };
        options.setWidgetCustomizationHandle(widgetCustomHandle);
    }

    /**
     * 获取当前导航方式
     *
     * @return {@link NaviRouteMode}
     */
    @Nullable
    public NaviRouteMode getNaviRouteMode() {
        // Returns null until onViewCreated has stored the parameters, and the route mode they
        // carry after that.
        if (this.startNaviParams == null) {
            return null;
        }
        return this.startNaviParams.getEngineMode();
    }

    @Override
    public void registerListener(ILifeCycleListener proxyListener) {
        // Null listeners are ignored on both register and unregister.
        if (proxyListener == null) {
            return;
        }
        lifeCycleListeners.add(proxyListener);
    }

    @Override
    public void unregisterListener(ILifeCycleListener proxyListener) {
        if (proxyListener == null) {
            return;
        }
        lifeCycleListeners.remove(proxyListener);
    }

    @Override
    public void onAttach(Activity activity) {
        // A null activity leaves the previous one in place. The activity is also handed to the
        // navigator's context manager, which jumpToSummary reads.
        if (activity != null) {
            this.activity = activity;
            Navigator.getInstance().getContextManager().setActivity(activity);
        }
    }

    @Override
    public boolean handleBackPressed() {
        // Always reports the back press as consumed and leaves the actual handling to the view,
        // even when the view no longer exists.
        if (this.naviView != null) {
            this.naviView.onBackClick();
        }

        return true;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        // Not attached to the container here. The host adds the returned view itself.
        rootView = inflater.inflate(ResourceProxy.LayoutId.mtnv_navi_fragment, container, false);
        return rootView;
    }

    @Override
    public void onCreate(Bundle arguments, Bundle savedInstanceState) {
        // When the config flag is on and the page is being restored from saved state, it leaves at
        // once and skips setup, so arguments are never stored.
        if (Navigator.getInstance().getCommonData().getCloudData().getBusinessConfig().mt_navi_fix_navi_page_recycle &&
                savedInstanceState != null) {
            LoganProxy.w("Shadow-MtNavi-" + LOG_TAG + " onCreate() called backToPre with: savedInstanceState != null", 3);
            backToPre();
            return;
        }

        // raptor监控：动态资源版本
        Map<String, String> params = new HashMap<>();
        params.put("dynamicVersion", PluginManager.getInstance().getDdResVersion());
        NaviRaptor.getInstance().reportWithParams("mt_navi_page_create", params, "");

        this.arguments = arguments;
        // If initialization fails, the page asks to go back but still runs the logging setup that
        // follows.
        if (!checkNaviInit()) {
            LoganProxy.w("Shadow-MtNavi-" + LOG_TAG + " onCreate() called backToPre with: !checkNaviInit()", 3);
            backToPre();
        }

        if (NaviLog.isLogEnabled()) {
            FileOutputUtils.init();
        }

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {

    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // Keeps the screen on during navigation. stopForegroundService and onFragmentRemove clear
        // the flag.
        this.activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // 进入导航页的时候，全屏显示导航页
        this.activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);

        // Parameters are parsed from the bundle first, with the parcelable stored under
        // KEY_NAVI_PARAMS as a fallback. If neither yields parameters, the page leaves before
        // touching the navigator.
        StartNaviParams params = CheckNaviParamsHelper.parseStartNaviParamsFromBundle(this.arguments);
        if (params == null && this.arguments != null) {
            params = this.arguments.getParcelable(KEY_NAVI_PARAMS);
        }

        if (params == null) {
            ToastUtil.tryToast(this.activity, "导航参数获取失败");
            LoganProxy.w("Shadow-MtNavi-" + LOG_TAG + " onViewCreated() called backToPre with: startNaviParams == null", 3);
            backToPre();
            return;
        }
        this.startNaviParams = params;

        // navigator is assigned here, so every step below that uses it must stay after this line.
        this.globalSettings = (navigator = Navigator.getInstance()).getGlobalSettings();

        // The route mode must be set before setupVoiceMode and buildNaviViewOptions, because both
        // read it from the navigator.
        this.navigator.setRouteMode(this.startNaviParams.getEngineMode());
        this.navigator.getCommonDataEditor().setSourceTag(this.startNaviParams.getNaviSource());

        this.setupVoiceMode();

        initNaviView(view, savedInstanceState);

        // Binding and the waypoint controller both need the view created by initNaviView.
        this.navigator.bindNaviView(this.naviView);

        // 多途经点处理
        this.wayPointController = new WayPointController(this.activity, this.naviView, this);

        // Listeners are registered before startNavigation so that the first calculation result and
        // start event are not missed.
        initNavigationListeners();

        startNavigation();

        // Map-unity pages publish the host fragment id on the whiteboard for the view.
        if (isMapUnity()) {
            this.naviView.getWhiteboard()
                    .put("uni_map_fragment_id", actionCallBack.getFragmentId());
        }
    }

    @Override
    public void onFragmentRemove() {
        // Stops the view, then records whether the activity is finishing. It stops the foreground
        // service only if this page started it and clears the keep-screen-on flag, without tearing
        // navigation down.
        if (this.naviView != null) {
            this.naviView.onStop();
        }
        if (ActivityUtils.isActivityUnusable(this.activity)) {
            return;
        }
        Navigator.getInstance().setPageFinishing(this.activity.isFinishing());
        // 停止导航前台服务
        if (this.startNaviParams != null && this.startNaviParams.isStartLocationService()) {
            try {
                LocationService.stopNaviForegroundLocationService(this.activity);
            } catch (Throwable e) {
                LoganProxy.w("Shadow-MtNavi-" + LOG_TAG + "onFragmentRemove() called err " + e.getMessage(), 3);
            }
        }
        this.activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    public void onDestroy() {
        // The order matters. onStop is forced if it has not run, listeners are notified, the retry
        // dialog is dismissed and navigation is torn down as an automatic finish. The activity is
        // dropped last because stopForegroundService still needs it.
        if (NaviLog.isLogEnabled()) {
            FileOutputUtils.close();
        }
        // 页面未Stop时先执行onStop
        if (!this.isStopped) {
            onStop();
        }
        ((NavigatorInternal) Navigator.getInstance()).releaseOnPageDestroy();
        notifyLifeCycleDestroy();
        dismissRetryDialog();
        destroyNavigation(true);

        FeedbackScreenshotManager.getInstance().clear();
        this.activity = null;
    }

    @Override
    public void onLowMemory() {
        // The memory and resume callbacks are only forwarded to the view when it still exists.
        if (this.naviView != null) {
            this.naviView.onLowMemory();
        }
    }

    @Override
    public void onResume() {
        if (this.naviView != null) {
            this.naviView.onResume();
        }
    }

    @Override
    public void onStart() {
        if (this.naviView != null) {
            this.naviView.onStart();
        }

        // The stopped flag is cleared before the pending drive report is rechecked, because
        // checkJumpSummary skips handling while stopped.
        this.isStopped = false;
        checkJumpSummary(this.naviResultData);
    }

    @Override
    public void onStop() {
        if (this.naviView != null) {
            // When backgrounded after entering destination detail, a non-unity page leaves and
            // tears down here. The view check below is repeated because that teardown nulls the
            // view.
            if (Boolean.TRUE.equals(
                    this.naviView.getWhiteboard().get("before_enter_dest_guidance_detail")) && Boolean.TRUE.equals(
                    this.naviView.getWhiteboard().get("entered_dest_guidance_detail"))) {
                LoganProxy.w("Shadow-MtNavi-" + LOG_TAG + " ❤ onStop() called backToPre", 3);
                if (!isMapUnity()) {
                    backToPre();
                    destroyNavigation(true);
                }
            }
        }
        if (this.naviView != null) {
            this.naviView.onStop();
        }

        this.isStopped = true;

        // Marks the page as finishing only when the activity is unusable and no navigation is
        // running.
        Navigator.getInstance().setPageFinishing(ActivityUtils.isActivityUnusable(activity)
                && !Navigator.getInstance().getCommonData().isNavigating());
    }

    public void showUGCDialog() {
        // Ignores taps with no usable activity or within the repeat interval. The screenshot is
        // taken before the dialog covers the screen. The dialog is kept in a field so it can
        // follow skin changes, and on a response it refreshes the view.
        if (ActivityUtils.isActivityUnusable(this.activity)) {
            return;
        }
        if (isDoubleClick()) {
            return;
        }
        FeedbackScreenshotManager.getInstance().takeScreenshot(this.rootView, this.naviView);
        this.selectErrorDialog = new UGCSelectErrorDialog(this.activity, ResourceProxy.Styles.MapLibDialog, this.getNaviRouteMode(), this);
        this.selectErrorDialog.setResponseListener(() -> NaviPage.this.naviView.refresh());
        this.selectErrorDialog.show();
    }
}
