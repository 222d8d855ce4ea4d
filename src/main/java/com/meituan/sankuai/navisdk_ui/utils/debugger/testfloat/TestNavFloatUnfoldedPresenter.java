/*
 * Builds and runs the expanded debug panel of the navigation test floating window. Each add…Debug
 * method appends one titled button group to the container owned by the AndyItemViewHelper. The
 * buttons read or flip SDK switches (BaseConfig, LogHolder, NaviApiDebugConfig, the debugger's
 * flags, SettingStorage, the cloud business config) or open navigation pages through app-scheme
 * intents. rebuildPanel is the entry point: it releases per-panel state, clears the container,
 * adds a title and calls buildDebugPanel, which also refreshes the navigator field that the
 * route-restore buttons use. Toggle and slider start values are read only while the panel is
 * built, so actions that change many switches at once rebuild the panel afterwards. The
 * constructor registers a listener on the FloatingNaviViewManager and destroyPresenter removes it
 * after resetState has detached the render-cost listener and the two small info views.
 */
package com.meituan.sankuai.navisdk_ui.utils.debugger.testfloat;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.flexbox.FlexboxLayout;
import com.meituan.sankuai.map.navi.naviengine.log.Logger;
import com.meituan.sankuai.map.navi.naviengine.model.NaviStatisticsInfo;
import com.meituan.sankuai.map.navi.naviengine.model.safety.CollectEndInfo;
import com.meituan.sankuai.map.navi.naviengine.model.safety.CollectStartInfo;
import com.meituan.sankuai.map.navi.naviengine.model.safety.SafetyEvent;
import com.meituan.sankuai.map.navi.naviengine.model.safety.SafetyLightCountdown;
import com.meituan.sankuai.map.navi.naviengine.model.safety.SafetyWarning;
import com.meituan.sankuai.navisdk.api.inside.Navigator;
import com.meituan.sankuai.navisdk.api.inside.adapter.CommonData;
import com.meituan.sankuai.navisdk.api.inside.adapter.NavigateDebugger;
import com.meituan.sankuai.navisdk.api.inside.adapter.NavigatorInternal;
import com.meituan.sankuai.navisdk.api.inside.interfaces.IFloatingNaviViewManager;
import com.meituan.sankuai.navisdk.api.inside.interfaces.INaviSafetyListener;
import com.meituan.sankuai.navisdk.api.inside.interfaces.INavigator;
import com.meituan.sankuai.navisdk.api.inside.model.CalcRouteOptions;
import com.meituan.sankuai.navisdk.api.inside.model.GpsQualityStatus;
import com.meituan.sankuai.navisdk.api.inside.model.NaviIconMarkerInfo;
import com.meituan.sankuai.navisdk.api.inside.model.NaviPoint;
import com.meituan.sankuai.navisdk.api.inside.model.NaviRouteNode;
import com.meituan.sankuai.navisdk.base.BaseConfig;
import com.meituan.sankuai.navisdk.base.LogHolder;
import com.meituan.sankuai.navisdk.base.ToastUtil;
import com.meituan.sankuai.navisdk.horn.HornManager;
import com.meituan.sankuai.navisdk.infrastructure.callcenter.CallManager;
import com.meituan.sankuai.navisdk.init.NaviInit;
import com.meituan.sankuai.navisdk.location.provider.NewMockLocationProvider;
import com.meituan.sankuai.navisdk.setting.SettingStorage;
import com.meituan.sankuai.navisdk.shadow.MtNaviManager;
import com.meituan.sankuai.navisdk.shadow.api.DestGuidanceData;
import com.meituan.sankuai.navisdk.shadow.api.NaviApiDebugConfig;
import com.meituan.sankuai.navisdk.shadow.proxy.HornProxy;
import com.meituan.sankuai.navisdk.shadow.proxy.LoganProxy;
import com.meituan.sankuai.navisdk.shild.whiteboard.IWhiteboard;
import com.meituan.sankuai.navisdk.tbt.NaviCallback;
import com.meituan.sankuai.navisdk.tbt.NaviTbt;
import com.meituan.sankuai.navisdk.tbt.interfaces.INaviTbt;
import com.meituan.sankuai.navisdk.tbt.model.NaviPath;
import com.meituan.sankuai.navisdk.tbt.model.constant.NaviRouteMode;
import com.meituan.sankuai.navisdk.utils.GsonUtil;
import com.meituan.sankuai.navisdk_ui.NaviView;
import com.meituan.sankuai.navisdk_ui.ViewData;
import com.meituan.sankuai.navisdk_ui.custom.SmallNaviInfoView;
import com.meituan.sankuai.navisdk_ui.floating.FloatingNaviView;
import com.meituan.sankuai.navisdk_ui.floating.FloatingNaviViewManager;
import com.meituan.sankuai.navisdk_ui.guide.destguidance.MTNaviDestGuidanceController;
import com.meituan.sankuai.navisdk_ui.map.onself.NaviGpsStatusUIDriverAgent;
import com.meituan.sankuai.navisdk_ui.shield.AgentFrameLayout;
import com.meituan.sankuai.navisdk_ui.utils.PhoneUtils;
import com.meituan.sankuai.navisdk_ui.utils.UIAbbr;
import com.meituan.sankuai.navisdk_ui.utils.debugger.DebugPreSetting;
import com.meituan.sankuai.navisdk_ui.utils.debugger.DebugShapeAgent;
import com.meituan.sankuai.navisdk_ui.utils.debugger.TestConfigDialog;
import com.meituan.sankuai.navisdk_ui.utils.debugger.UIViewDebugOptions;
import com.sankuai.andytools.LogUtils;
import com.sankuai.andyutil.viewutil.java.AndyItemViewHelper;
import com.sankuai.meituan.mapsdk.maps.AbstractMapView;
import com.sankuai.meituan.mapsdk.maps.CameraUpdate;
import com.sankuai.meituan.mapsdk.maps.CameraUpdateFactory;
import com.sankuai.meituan.mapsdk.maps.MapsInitializer;
import com.sankuai.meituan.mapsdk.maps.model.LatLng;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class TestNavFloatUnfoldedPresenter extends BaseFloatUnfoldedPresenter {
    /**
     * Log tag shared by instance methods and by the static nested TestNaviSafetyListener, which
     * has no outer instance and so cannot use anything else from this class.
     */
    private static final String TAG = TestNavFloatUnfoldedPresenter.class.getSimpleName();
    /**
     * Always the application context, never the caller's Activity, so the presenter does not hold
     * a page. buildDebugPanel receives this value, which is why intents started from it carry
     * FLAG_ACTIVITY_NEW_TASK.
     */
    private final Context appContext;

    /**
     * Owns the LinearLayout container that every button group is added to. rebuildPanel clears it
     * and refills it, while resetState empties it and leaves it empty.
     */
    private final AndyItemViewHelper itemViewHelper;
    /**
     * Assigned from Navigator.getInstance() each time buildDebugPanel runs. restoreRouteA and
     * restoreRouteB read it, and they are reachable only through buttons created after that
     * assignment, so it is set whenever they run.
     */
    private INavigator navigator;
    /**
     * Guidance info views created on demand by the 诱导浮窗调试 buttons; null means not created yet or
     * removed. releasePanelState unbinds and drops both before the panel is rebuilt or reset.
     */
    private SmallNaviInfoView smallInfoView1;
    private SmallNaviInfoView smallInfoView2;
    /**
     * Map view that currently holds the frame-cost listener. It is kept so that a later
     * registration on a different map, or releasePanelState, can clear the old listener first and
     * no stale map keeps writing into a discarded TextView.
     */
    private AbstractMapView renderCostMapView;
    /**
     * Static so the start and stop buttons always register and unregister the same objects, even
     * when another presenter instance built the panel. Two distinct instances let two
     * registrations be tested side by side through the listener count readout.
     */
    private static final INaviSafetyListener safetyListener1 = new TestNaviSafetyListener();
    private static final INaviSafetyListener safetyListener2 = new TestNaviSafetyListener();

    /**
     * May be null when FloatingNaviViewManager.getInstance returns nothing, so every use below
     * checks it or is only reachable when it exists.
     */
    private final FloatingNaviViewManager floatingViewManager;

    /**
     * Static selection written by the marker-avoidance buttons with codes 0 to 7 and by
     * applyMarkerPresetData with 0. It starts at -1, outside that set.
     */
    public static int destGuidanceType = -1;

    /**
     * Static values written by the 文本最大宽度 slider, given a range of 20 to 200, and by the 长文本
     * toggle. This class reads them only for those controls' start state.
     */
    public static int textMaxWidth = 78;
    public static boolean longTextEnabled = true;

    /**
     * 浮窗的点击监听
     */
    private final IFloatingNaviViewManager.IFloatingNaviViewListener floatingViewListener = new IFloatingNaviViewManager
            .IFloatingNaviViewListener() {


        // Registered with the FloatingNaviViewManager in the constructor and removed in
        // destroyPresenter. Every callback except onClick only logs or does nothing.
        @Override
        public void onShown() {
            LogUtils.logInfo(TAG, "FloatingNaviViewListener onShow() called");
        }

        @Override
        public void onHidden() {
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
        }

        @Override
        public void onDismiss() {
            LogUtils.logInfo(TAG, "FloatingNaviViewListener onDismiss() called");
        }

        @Override
        public void onClick(View v) {
            LogUtils.logInfo(TAG, "FloatingNaviViewListener onClick() called");
            // A tap on the floating window opens the blank navigation test page through an
            // app-scheme intent. The appContext check keeps the click from doing anything when no
            // application context was available.
            if (appContext != null) {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse("mapdemo://www.app.example/simplenavitest"));
                    // Needed because the intent is started from the application context, which has
                    // no task of its own for the new activity to join.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    appContext.startActivity(intent);
                } catch (Exception e) {
                    LogUtils.logWithThrowable(TAG, "启动空导航测试页面; 不是导航Demo，则无法调起", e);
                    ToastUtil.tryToast(refreshActivity(), "启动空导航测试页面; 不是导航Demo，则无法调起");
                }
            }
        }

        @Override
        public void onDragStart() {
            LogUtils.logInfo(TAG, "FloatingNaviViewListener onBeginDrag() called");
        }

        @Override
        public void onDragEnd() {
            LogUtils.logInfo(TAG, "FloatingNaviViewListener onEndDrag() called");
        }

        public void onDragOverExitNaviBtn(boolean intersecting) {
            LogUtils.logInfo(TAG, "onDragOverExitNaviBtn() called with: intersecting = [" +
                    intersecting + "]");
        }

        public void onExitNavi() {
            LogUtils.logInfo(TAG, "FloatingNaviViewListener onExitNavi() called");
        }
    };

    public TestNavFloatUnfoldedPresenter(@NonNull Context context, AndyItemViewHelper viewHelper) {
        this.itemViewHelper = viewHelper;
        this.appContext = context.getApplicationContext();
        // Turns on LogUtils console output globally as soon as a presenter is created, before any
        // other logging here.
        LogUtils.setConsoleLogEnabled(true);

        // The cast treats the application context as an Application. When it is null, the context
        // stored at SDK init is tried; if that throws, application stays null and is still passed
        // to getInstance.
        Application application = (Application) appContext;
        if(application == null){
            try {
                application = (Application)NaviInit.getContext();
            } catch (Exception e) {
                LogUtils.logWithThrowable(TAG, "TestNavFloatUnfoldedPresenter() called with: context = [" +
                        context + "], viewHelper = [" + viewHelper + "]",e);
            }
        }

        // The result is checked before registration; if it is null the listener is never
        // registered and the trash-view toggle is never built.
        floatingViewManager = FloatingNaviViewManager.getInstance(application);
        if(floatingViewManager != null){
            floatingViewManager.registerFloatingViewListener(floatingViewListener);
        }


    }

    /**
     * Teardown counterpart of the constructor. Panel state and views are cleared first, then the
     * floating-window listener is removed so no later callback reaches a presenter that is being
     * discarded.
     */
    public void destroyPresenter() {
        LogUtils.logInfo(TAG, "onDestroy() called");

        resetState();

        if(floatingViewManager != null){
            floatingViewManager.unregisterFloatingViewListener(floatingViewListener);
        }
    }

    /**
     * Rebuilds every group from scratch. Panel state is released before the container is cleared,
     * so the frame-cost listener and the info views are detached while their references are still
     * held. The title uses the host package name, or an empty string when appContext is null.
     */
    public void rebuildPanel() {
        releasePanelState();
        itemViewHelper.clearContainer();

        itemViewHelper.addTextView(itemViewHelper.getContainer(),
                (appContext != null ? appContext.getPackageName() : "") + " 导航调试", 10f);
        // buildDebugPanel returns the DevTest group, which this caller does not need.
        buildDebugPanel(appContext, itemViewHelper);
    }


    /**
     * Writes a boolean into the app's default SharedPreferences under the caller's key. apply()
     * updates the in-memory preferences at once and queues the disk write asynchronously.
     */
    public void setSpeakEnabledPreference(String key, boolean enabled) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(appContext);
        SharedPreferences.Editor preferencesEditor = preferences.edit();
        preferencesEditor.putBoolean(key, enabled);
        preferencesEditor.apply();
    }

    /**
     * Unlike rebuildPanel it leaves the container empty. It also clears the activity reference
     * inherited from the base presenter, so no page is held after teardown.
     */
    public void resetState() {
        activity = null;
        releasePanelState();
        LinearLayout container = itemViewHelper.getContainer();
        container.removeAllViews();
    }

    /**
     * Can run any number of times: each reference is cleared after use, so a second call finds
     * nothing to do. Removing the frame-cost listener stops the map from posting text into a title
     * view that is about to be dropped.
     */
    private void releasePanelState() {
        if (renderCostMapView != null) {
            renderCostMapView.setOnDrawFrameCostListener(null);
            renderCostMapView = null;
        }
        if (smallInfoView1 != null) {
            // Unbinding before dropping the reference detaches the view from the navigator even
            // though the view itself is about to leave the container.
            smallInfoView1.unbindNavigator();
            smallInfoView1 = null;
        }
        if (smallInfoView2 != null) {
            smallInfoView2.unbindNavigator();
            smallInfoView2 = null;
        }
    }

    /**
     * Groups appear in the container in the order of these calls, so moving a call moves its group
     * on screen. The four TestConfigDialog groups come first, the extra config group and the
     * DevTest group last.
     */
    private FlexboxLayout buildDebugPanel(Context context, AndyItemViewHelper viewHelper) {
        // Refreshed on every build so the route-restore buttons use whatever navigator instance is
        // current when the panel is built.
        navigator = Navigator.getInstance();

        TestConfigDialog.addNaviConfigDebug(viewHelper);
        TestConfigDialog.addRouteConfigDebug(viewHelper);
        TestConfigDialog.addViewConfigDebug(viewHelper);
        TestConfigDialog.addMapConfigDebug(viewHelper);

        addRouteRestoreDebug(viewHelper);

        addTerminalGuidanceDebug(viewHelper);

        addMapFpsDebug(viewHelper);

        addNaviEngineDebug(viewHelper);

        addEtaPanelDebug(context, viewHelper);

        addHornDebug(context, viewHelper);

        addFloatLogDebug(context, viewHelper);

        addGuideFloatDebug(context, viewHelper);

        addFloatMarginDebug(viewHelper);

        addFloatJumpDebug(viewHelper);

        addMarkerAvoidDebug(viewHelper);

        addSmartLocationDebug(viewHelper);

        addSafetyDebug(viewHelper);

        TestConfigDialog.addExtraConfigDebug(viewHelper);

        return addDevTestPanel(viewHelper);
    }



    /**
     * Groups generic checks: logging of the reachable contexts, the SDK debug dialog, a device
     * summary and the isOpenSDK switch.
     */
    private FlexboxLayout addDevTestPanel(AndyItemViewHelper viewHelper){
        FlexboxLayout devTestPanel = viewHelper.addBtnContainer("DevTest", false, true,
                true, null);
        // Logs the context of the clicked view, its application context and the application
        // context of the activity from refreshActivity(), so they can be compared in the log.
        viewHelper.addDefaultButton(devTestPanel, "Context Test", v -> {
            LogUtils.logInfo(TAG, "onClick() called with: v.getContext() = [" + v.getContext() + "]");
            LogUtils.logInfo(TAG, "onClick() called with: v.getContext().getApplicationContext() = [" + v.getContext().getApplicationContext() + "]");
            LogUtils.logInfo(TAG, "onClick() called with: v.getContext().getApplicationContext() = [" + v.getContext().getApplicationContext() + "]");
            LogUtils.logInfo(TAG, "onClick() called with: getActivity().getApplicationContext() = [" + refreshActivity().getApplicationContext() + "]");
            LogUtils.logInfo(TAG, "onClick() called with: getActivity().getApplication() = [" + refreshActivity().getApplicationContext() + "]");
        });
        // Opens the same SDK debug dialog as the safety group's 调试弹窗 button.
        viewHelper.addDefaultButton(devTestPanel, "调试弹窗", v -> {
            openDebugDialogFromDevTest(v);
        });

        // Replaces this button's own label with the device summary, so after the first press it
        // grows to several lines.
        viewHelper.addDefaultButton(devTestPanel, "设备信息", v -> {
            Button textview = (Button) v;
            textview.setText("设备信息\n" + getDeviceInfo());
        });


        // After writing, the listener re-reads the state through isOpenSdkEnabled and forces the
        // button to it, so when setOpenSdkEnabled returns early or fails the button shows the
        // value actually in effect. The write sets guidanceStarted while the read checks the
        // common data's traffic flag.
        viewHelper.addLabeledToggleButton(devTestPanel, "isOpenSDK:TRUE:配送，打车", "isOpenSDK：FALSE：导航demo，天行健",
                isOpenSdkEnabled(), new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        setOpenSdkEnabled(isChecked);
                        buttonView.setChecked(isOpenSdkEnabled());
                    }
                });

        return devTestPanel;
    }

    /**
     * Builds a newline-separated summary from android.os.Build: brand, model, manufacturer,
     * device, board and release version. The last line has no trailing newline.
     */
    public static String getDeviceInfo() {
        StringBuilder deviceInfo = new StringBuilder();

        // 获取设备品牌信息
        deviceInfo.append("Brand: ").append(android.os.Build.BRAND).append("\n");

        // 获取设备型号信息
        deviceInfo.append("Model: ").append(android.os.Build.MODEL).append("\n");

        // 获取设备制造商信息
        deviceInfo.append("Manufacturer: ").append(android.os.Build.MANUFACTURER).append("\n");

        // 获取设备硬件信息
        deviceInfo.append("Device: ").append(android.os.Build.DEVICE).append("\n");

        // 获取设备主板信息
        deviceInfo.append("Board: ").append(android.os.Build.BOARD).append("\n");

        // 获取设备版本信息
        deviceInfo.append("Version: ").append(android.os.Build.VERSION.RELEASE);


        return deviceInfo.toString();
    }


    /**
     * State shown by the isOpenSDK toggle, read from the common data's traffic flag.
     */
    private boolean isOpenSdkEnabled() {
        return UIAbbr.getCommonData().isTrafficEnabled();
    }

    /**
     * Writes the navigator's current safety-listener count and the cloud switch
     * mt_navi_safety_service_enabled into the clicked view's text. It casts the navigator to
     * NavigatorInternal and dereferences the business config; any exception from these steps is
     * only logged and leaves the text as it was.
     */
    private static void checkSafetyListeners(View v) {
        try {
            HornManager.BusinessConfig businessConfig = Navigator.getInstance().getCommonData().getCloudData().getBusinessConfig();
            String text = "当前监听个数：" +
                    ((NavigatorInternal) Navigator.getInstance()).getSafetyListenerCount() + "\n" +
                    "mt_navi_safety_service_enabled:" + businessConfig.mt_navi_safety_service_enabled;
            TextView textView = (TextView) v;
            textView.setText(text);
        } catch (Exception e) {
            LoganProxy.w("Shadow-MtNavi-" + TAG + " 检查当前监听() called with: " +
                    "e = [" + e.getMessage() + "]", 3);
        }
    }

    private FlexboxLayout addSafetyDebug(AndyItemViewHelper viewHelper) {
        FlexboxLayout safetyDebugGroup = viewHelper.addBtnContainer("安全调试", false, true,
                true, null);

        // Same context logging as the DevTest group, plus the activity itself from
        // refreshActivity().
        viewHelper.addDefaultButton(safetyDebugGroup, "Context Test", v -> {
            LogUtils.logInfo(TAG, "onClick() called with: v.getContext() = [" + v.getContext() + "]");
            LogUtils.logInfo(TAG, "onClick() called with: v.getContext().getApplicationContext() = [" + v.getContext().getApplicationContext() + "]");
            LogUtils.logInfo(TAG, "onClick() called with: getActivity() = [" + refreshActivity() + "]");
            LogUtils.logInfo(TAG, "onClick() called with: getActivity().getApplicationContext() = [" + refreshActivity().getApplicationContext() + "]");
            LogUtils.logInfo(TAG, "onClick() called with: getActivity().getApplication() = [" + refreshActivity().getApplicationContext() + "]");
        });

        viewHelper.addDefaultButton(safetyDebugGroup, "调试弹窗", v -> {
            openDebugDialog(v);
        });

        // The three switches here persist to SettingStorage under fixed keys, and each reads its
        // key back, defaulting to false, as its start state on the next build.
        viewHelper.addDefaultToggleButton(safetyDebugGroup, "导航初始化的时候启动安全服务，用于稳定性测试（SP）",
                SettingStorage.getBooleanSetting("enableSafetyOnNaviInit", false),
                new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        SettingStorage.setBooleanSetting("enableSafetyOnNaviInit", isChecked);
                    }
                });

        viewHelper.addDefaultToggleButton(safetyDebugGroup, "禁用导航引擎日志，用于在性能demo中禁用引擎日志对性能的影响（SP）",
                SettingStorage.getBooleanSetting("disableNaviEngineLog", false),
                new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        SettingStorage.setBooleanSetting("disableNaviEngineLog", isChecked);
                        // Only this switch also acts at once: checked sets the engine Logger to
                        // NONE and unchecked restores VERBOSE, at the same moment the setting is
                        // stored.
                        Logger.setVerbosity(isChecked ? Logger.NONE : Logger.VERBOSE);
                    }
                });

        viewHelper.addDefaultToggleButton(safetyDebugGroup, "禁用导航TTS，用于在性能demo中屏蔽 TTS 对性能的影响（SP）",
                SettingStorage.getBooleanSetting("disableNaviTTS", false),
                new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        SettingStorage.setBooleanSetting("disableNaviTTS", isChecked);
                    }
                });


        // The returned button doubles as the status readout. Each start and stop action below
        // calls callOnClick on it, which reruns checkSafetyListeners and refreshes its text right
        // after the change.
        Button statusTextView = viewHelper.addDefaultButton(safetyDebugGroup, "检查当前监听", v -> {
            checkSafetyListeners(v);
        });

        // Register and unregister are wrapped so an exception from the navigator is logged through
        // LoganProxy instead of escaping the click. The status refresh is skipped in that case
        // because it comes after the call.
        viewHelper.addDefaultButton(safetyDebugGroup, "启动安全1", v -> {
            try {
                Navigator.getInstance().registerSafetyListener(safetyListener1);
                statusTextView.callOnClick();
            } catch (Exception e) {
                LoganProxy.w("Shadow-MtNavi-" + TAG + " 启动安全服务失败:" + e.getMessage(), 3);
            }
        });
        viewHelper.addDefaultButton(safetyDebugGroup, "结束安全1", v -> {
            try {
                Navigator.getInstance().unregisterSafetyListener(safetyListener1);
                statusTextView.callOnClick();
            } catch (Exception e) {
                LoganProxy.w("Shadow-MtNavi-" + TAG + " 结束安全服务失败:" + e.getMessage(), 3);
            }
        });
        // The second listener goes through the same calls with its own instance, so both can be
        // registered together.
        viewHelper.addDefaultButton(safetyDebugGroup, "启动安全2", v -> {
            try {
                Navigator.getInstance().registerSafetyListener(safetyListener2);
                statusTextView.callOnClick();
            } catch (Exception e) {
                LoganProxy.w("Shadow-MtNavi-" + TAG + " 启动安全服务失败:" + e.getMessage(), 3);
            }
        });
        viewHelper.addDefaultButton(safetyDebugGroup, "结束安全2", v -> {
            try {
                Navigator.getInstance().unregisterSafetyListener(safetyListener2);
                statusTextView.callOnClick();
            } catch (Exception e) {
                LoganProxy.w("Shadow-MtNavi-" + TAG + " 结束安全服务失败:" + e.getMessage(), 3);
            }
        });
        // Calls getForceStopSafetyResult on the NavigatorInternal cast, discards the returned
        // value and then refreshes the status readout.
        viewHelper.addDefaultButton(safetyDebugGroup, "强制关闭所有", v -> {
            try {
                ((NavigatorInternal) Navigator.getInstance()).getForceStopSafetyResult();
                statusTextView.callOnClick();
            } catch (Exception e) {
                LoganProxy.w("Shadow-MtNavi-" + TAG + " 结束安全服务失败:" + e.getMessage(), 3);
            }
        });
        // Shows the VersionChecker message both as a toast on the current activity and as this
        // button's label.
        viewHelper.addDefaultButton(safetyDebugGroup, "检查版本", v -> {
            VersionChecker.VersionCheckResult versionCheckResult = VersionChecker.checkVersions();
            ToastUtil.toast2(refreshActivity(), versionCheckResult.message);
            TextView textView = (TextView) v;
            textView.setText(versionCheckResult.message);
        });
        return safetyDebugGroup;
    }

    /**
     * Each preset button builds a fresh DestGuidanceData holding only the fields it names (image,
     * find text, scheme link) and hands it to the common data editor, replacing whatever was set
     * before.
     */
    private void addTerminalGuidanceDebug(AndyItemViewHelper viewHelper) {
        FlexboxLayout terminalGuidanceGroup = viewHelper.addBtnContainer("末端指引测试", false, true,
                true, null);
        // Image and link only; findInfo stays unset.
        viewHelper.addDefaultButton(terminalGuidanceGroup, "1.1、仅图、外链", v -> {
            DestGuidanceData destGuidanceData = new DestGuidanceData();
            destGuidanceData.headImg_43 = "http://p0.img.example/ugcpic/cfa33d45e5bb615dc5276dba97acb302.webp@720w_540h_1e_1c";
            destGuidanceData.schemeUrl = "appscheme://www.app.example/mapchannel/navi/locatedemo";
            Navigator.getInstance().getCommonDataEditor().setDestGuidanceData(destGuidanceData);
        });

        // Text and link only; headImg_43 stays unset.
        viewHelper.addDefaultButton(terminalGuidanceGroup, "1.2、仅文字、外链", v -> {
            DestGuidanceData destGuidanceData = new DestGuidanceData();
            destGuidanceData.schemeUrl = "appscheme://www.app.example/mapchannel/navi/locatedemo";
            destGuidanceData.findInfo = "Follow the guidance to reach your destination." + "哈哈哈哈哈哈哈哈哈";
            Navigator.getInstance().getCommonDataEditor().setDestGuidanceData(destGuidanceData);
        });


        viewHelper.addDefaultButton(terminalGuidanceGroup, "1.3、仅外链", v -> {
            DestGuidanceData destGuidanceData = new DestGuidanceData();
            destGuidanceData.schemeUrl = "appscheme://www.app.example/mapchannel/navi/locatedemo";
            Navigator.getInstance().getCommonDataEditor().setDestGuidanceData(destGuidanceData);
        });


        viewHelper.addDefaultButton(terminalGuidanceGroup, "1.4、全有", v -> {
            DestGuidanceData destGuidanceData = new DestGuidanceData();
            destGuidanceData.headImg_43 = "http://p0.img.example/ugcpic/cfa33d45e5bb615dc5276dba97acb302.webp@720w_540h_1e_1c";
            destGuidanceData.schemeUrl = "appscheme://www.app.example/mapchannel/navi/locatedemo";
            destGuidanceData.findInfo = "Follow the guidance to reach your destination." + "哈哈哈哈哈哈哈哈哈";
            Navigator.getInstance().getCommonDataEditor().setDestGuidanceData(destGuidanceData);
        });

        // Same three fields as 1.4 but with a different image source, for the long-image case
        // named in the label.
        viewHelper.addDefaultButton(terminalGuidanceGroup, "1.5、全有 长图", v -> {
            DestGuidanceData destGuidanceData = new DestGuidanceData();
            destGuidanceData.headImg_43 = "https://tse2-mm.cn.bing.net/th/id/OIP-C.6cmR0KmXbM1uFRrpNBZcfgHaKc?rs=1&pid=ImgDetMain";
            destGuidanceData.schemeUrl = "appscheme://www.app.example/mapchannel/navi/locatedemo";
            destGuidanceData.findInfo = "Follow the guidance to reach your destination." + "哈哈哈哈哈哈哈哈哈";
            Navigator.getInstance().getCommonDataEditor().setDestGuidanceData(destGuidanceData);
        });

        // Fakes arrival through simulateArrive, which calls the engine's callback directly.
        viewHelper.addDefaultButton(terminalGuidanceGroup, "2.1、模拟到达", v -> {
            simulateArrive(v);
        });

        // Passing null removes any guidance data set by the buttons above.
        viewHelper.addDefaultButton(terminalGuidanceGroup, "末端指引数据 清空", v -> {
            Navigator.getInstance().getCommonDataEditor().setDestGuidanceData(null);
        });

        // Persisted to SettingStorage and read back as the start state. Per its label it takes
        // effect only when set before navigation starts.
        viewHelper.addDefaultToggleButton(terminalGuidanceGroup, "末端指引测试环境（导航前设置生效）",
                SettingStorage.getBooleanSetting("dest_guidance_test_host", false), new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                        SettingStorage.setBooleanSetting("dest_guidance_test_host", isChecked);
                    }
                });

        // Requests guidance data for a fixed point id with zero coordinates. The encrypted id is
        // set only when the debugger reports FLAG_BIT_34. The callback logs the raw response and
        // then the result of parsing it into DestGuidanceData and serializing it again, so the two
        // lines show which fields survive the round trip; the parsed data is not applied.
        viewHelper.addDefaultButton(terminalGuidanceGroup, "数据请求末端指引接口", v -> {
            MTNaviDestGuidanceController controller = new MTNaviDestGuidanceController(refreshActivity().getApplicationContext());
            NaviPoint naviPoint = new NaviPoint(0, 0);
            naviPoint.setPointId("1423948924531556427");
            if (Navigator.getInstance().getDebugger().hasReached(NavigateDebugger.FLAG_BIT_34)) {
                naviPoint.setEncryptedPointId("1423948924531556427");
            }
            controller.requestDestGuidance(naviPoint, new MTNaviDestGuidanceController.DestGuidanceDataCallback() {
                @Override
                public void onGetData(String s) {
                    LoganProxy.w("Shadow-MtNavi-" + TAG + "onGetData() called with: geoJSON = [" + s + "]", 3);
                    DestGuidanceData destGuidanceData = GsonUtil.fromJson(s, DestGuidanceData.class);
                    LoganProxy.w("Shadow-MtNavi-" + TAG + "onGetData() called with: geoJSON = [" + GsonUtil.toJson(destGuidanceData) + "]", 3);

                }
            });


        });
    }


    /**
     * Two buttons, each restoring a fixed driving route from an encoded point string.
     */
    private void addRouteRestoreDebug(AndyItemViewHelper viewHelper) {
        FlexboxLayout routeRestoreDebugGroup = viewHelper.addBtnContainer("路线还原测试", false, true, true, null);
        viewHelper.addDefaultButton(routeRestoreDebugGroup, "路线还原", TestNavFloatUnfoldedPresenter.this::restoreRouteA);
        viewHelper.addDefaultButton(routeRestoreDebugGroup, "路线还原2", TestNavFloatUnfoldedPresenter.this::restoreRouteB);
    }

    /**
     * Sets driving mode before building the options, then passes the encoded route under the
     * extras key routePoints together with fixed start and end nodes, latitude first, and an empty
     * via-point list. This method passes the string on unchanged and does not inspect it.
     */
    private void restoreRouteA(View v) {
        navigator.setRouteMode(NaviRouteMode.Driving);
        CalcRouteOptions calcRouteOptions = CalcRouteOptions.forDriving(0);
        HashMap<String, Object> extras = new HashMap<String, Object>();
        extras.put("routePoints","ssm+Fs23KxKFsOwoly32/mis3ix7W5z2WI8XGn332Ag6glQKW4eE25eCTlRILg2/gbpRNK3lLtDZeOMLpxdo01zITTiA4G61JUXymhthLW+urGjDgSv7kyPOhzpX9aCF4kqKrpt0kGHApg+UyjY91ctunQ+HRsQ4cO8HbdgB2XiLD4jxiNWjEq2xQkJyN8+EaWCf2vHVEwanfAaZIa0oCqxQYiy2IPLX3BB/QOiEVcl3dnDivzYvmzR6+VbPHbb8ZBoGg9AaWyDDEhRLpeyfM4qvFiyzJHZXgwyMyxoPXlcJV7OIJljWATU6/NmnwIVCVRR7va6dRQfxfSPTiCeAbykCB6LrNwhSl613bSL/C5Y3S/S9uqXageOxKS/DOw+fjll+Psl4q3Ft2Mun+GDX+RgKd0XajpxT+Rpii5S2zaDhaHf4F7UA3hAOchnxU49aETAsyHiIl00kAGUgIXzps+KNplqxl8R4/O0WpB7UqvskvpZKLA3FZCQBpZbeX33FjyaZr6ZmPcuQX2lQHJJ6KoJmbGrLMMklwfin8y4mkv2yzJqaA4tKZnI3Wynv2YVnVIMOy4llFq7glaq930bT6gTRON+QCG3293v/vEYD57S6++VEzNJim9+zjCTxhzA+9Ahl1uKJnDdUSyN5vKIDd8+LWJOTzFzFXLHVwXI1DfWwwvf9OH8oMkF9o41CtnSv0b8oi+GeF+dtmaknhbMEq7Kbvy6W27U/aJ4p0o60Vh8Hw6HIoFs5zyqk2kJHuuuwTWUNt/q+C7PWmbmll2xvPatsj//Xcb8FZcjjrFBLL0PAXJR+tmmEN23uiNevMZ3LVqkmy3VFv9vg/fVzblR6jGdARXAaEmlHDrU98+dYJh5JQSjmG2z0vgzbKiUl8IBdTFzJmQVlEOlx0DSsKktG9hC5hTcH9upj0UHDRwCtNsyN+rq9hsNRfR6IgrmOXtPGNxbCkvuJUaDGWyZxydkL+RVrlr9i4w95VKgbHgK2WBvsPkpABZiEA6gzlMaRALAKEQt6T8j0avz9jvtI1VdrTR8MGsM8TRmxAlGuOWV0cHtK/1vpiVltrIGZIKDOSENGwILdDq07RNoC4vx5QMKLtV/uTcBd74SSaLwy7JVNEHiPrj+M/Nr7I+DIgaWjwX6D3agme6ZfTSYmXY3yK5Fd2C8sjt4uhJko/hSgdeCcFvcKUP97lCJku12c7rvJgYWd7Bgiwcr6PvC+v010C2V7/w84CSsp35zRSn/KlybgGalrp8RpvahjzBdoLWaZW33zQV5c2cSVZ5VHJjyshe5ofmeaRB5Vd44M48WWGe6c/YErR+x6vWEZAu6dtBXid3JLIIZ09caE8rrABBQVVbphm7DQeNEAlbduxEe+RBcn0w7RWH7O9wB8u7fj9w9bNDITQ/qx0D2H+1HcaOeajz1AGy1krDJb0DxTjqKO7iX57KQnK2rzXjq08bRWa9chR2c7YC3+TJhq8+DKY3sna2VsJOcckAppTRnSSTYs4Dvae2ISzxIbOpU4o0AvR+wOFB/eXp1QPEHBYGCEiA36+Vw0Hv8I+yyq+NOK0Eeu8V8haNbaOtwEZN/dSv2v8Gf+7CK6SFMSi5QCxxPFQwDy36lxn/e72PdJWB8hQy91VKGQtDF8b8U8+nKTwkg8jnnpMgZCSEW0FGdWkjNPMWUeurgIyPCOggfsbrq09WWUJCJrkkUx4Pe2L+Zk6YdXBDY4msrXPWjGZvGXgyls5h97sTQmescfWX5wBcTl9hioBhlofhK8/NV5y4shcYiyI5BCGP1sseCevldaJzYwAMqMPAFBMDTiFbhpiYfKONQ4m0Twovd8o34PyCMYBDH9xZAoM9zQ3o4zbGDv8OKAQ11OcJB/ovVEeVefs4tWJLwkB8ouqub++r3fJO55cPt0D5T28rF3Px9LkFweCh7o5hW3nLuVAZY9UPZRzx6KHtrPsG/C9c7cpQmVvjWOWmWSY8cYznuLHPI/3tkKlKH1ofbCum5fXb6OhSTCO6fhUNAUOd/hXqd1Y9pylVxsWvTs6hdocfl1b6wtk2igYWVap3UR9Vcp2K3jiZM+NrFF8yYDxGIuy37VSDjkhwVQmfRVwggIRD+vr09J3qDTvU98KA56ZB77PBN34in/Jn17WUF4HF5XgntHU5l+tvyBL1uXAtjvuWqGKO9h62TTlnnWyIMn0XYsjntLkmQIUA4rIPIQVvGr/yEo6DnLls2GMospZbl3tVmyNpX1PzW+D8ZeqloowCErWr5mogrXbZO1pbrpSz6epQj9uKO34GXyTxCLBuw7fhwU+N9QOQttOVjOELeHeFA0ymUrEqtzp+vPqvBOHNFUAoWZ5kGTt/KRpprYQDA2DBdlTLjoWUxC64fo/psX1oFh0Av5eHr3t793gZ7S4L6I3hvz7lU1URbbwQhyVhFCVuA2PgaLATVDYmft/bvGFgiWcfPRDV3CruLMCT9cv6mpCKvEhm6msv1AfAXocry//cCtDONeNlkD7YiT4/DKxreaMmRx4ynskSy5RlQoRT2Laxe7D2425ZQAocMY5GMYLAAm7NlZBXprvP2Ls4Kbtj+5wAtd0MLKwZEza4Av/M+XVCNnpqV+CQogZDL1h2/oM0wzQnDhpqdaBHrdQWwgRWLag5qjMM8ATb2qWzPeEZN/I0htbvme/YW83GfxeqPQJl4QAifQAb2xda41Tf04sp+FtnyrHanjChHyeTH03KoLj+TI+WMcLuh7qox83M6lNcWFLohhjMog5Sibkb6JH6AC34OjRvt1255JHrxwRbWXvIRbi1sdid5IuxJaT0BiyywOZ/J6DsB3uW5KuxjrQJSUdGgZ/QSQwSnei4yRS6adbJsSyWR0etIplF4zYDXDUbydXWpjws0pRTzkWP2sB/Go6zrSH3AjQBC7EV3PJ20stthJcnntNLWineWVxzMRzP1CEp8z7HK88/f0fZ7f8NwvqzKc2th1yGpcSyd/75w1Oi5wrCbL7RwclWSwmubNRsQnUi2Dx6MSdqTzxj9xChMSsd/f2HpdI0HluAYQPZ4Canln9+bpAyO3dWcWnjXqozLQ0fXRHIh7Sta/QSXgjYjeuYUBucILXmGAeG/gWaV7eqmnFB37D96PUXhtHDht4TOTUYVMlH7IxIgx1zRqoGyzsuaq1LqGOZ/2EXlnxFwgLNYdW3liJqQoefLV1Y4/RS+fOCVA19uGiZx4w/ux8uHLfLsgXQlhExENHZZzzjDC1OzZOxuSE0DneDhEcoQw4DciM3xD+lU7tJJwVBua+T6R/jQYQrkZLF68WQvCUj9Uc6JgPlkmDb7uxWaVD/NiW7AwNO6Elj/AdGpTx205IVvVHqYovoGT+rrn08GZsPPcQX4UqpcRiiQpmg/2puHACclglrNoH0hbQ95wnkjxOeCrLlbSiubrMnTRfn3sfNkdGjJ6J+cxbPfv36kb2Fv0Q8hD6kKbPt+AcfHTXXaF9UvoakxUYw9UDQSlIGGgU5NjuVdr/4+s4mNYNkvjlCU4dEuCG3ilybd9BQUqOPch92ODAj/Cc4MJXoUKtIX2XhXxiZyPDUF19VfuOLbDVA8216bm9DnIc7BuiVRChKQ/HbMcwGgPZtj847cbtUxmDSfLmJMCZTOxdhFebcW2op7edcXkM2PM4Mk9pXoUnOKm1TkMv3TrsUEi9QD0A2DebZJlTQP4ufUNjEbU76uRlYs3SLQdBH7MrSsaLgkxkzSeJTDQhm0OdD3YlOBgKyAFD3ktznCtWpi8OMDTfUbx444kAQkctl1r43ZDHiTRzQOsw0pnDhLaxj6SATdZ20g2ueMbpXeZHM7Yew7KShr3xD/TwkmEkNzPRZ534g+O/wYUXdipZskom/Z49wabbVb1ucuebBh3fwPiyF6xAuyVKMR1z4cD/mvsruduZG9qS8a/XQ2iTUFOJrCpYwkXB+znXIsTrOFXIwVzfSDJJ0lvHkkFmxmaWVxtJ9Wscge1YV+6xNmGttpBN9PbnRV5mdWSrUs89Y3Hvj4PsB2WKOJ6ZMgyyEMM7wW28dLmvwL46uLreIwvBUcERz38YLOLjJoSRy+xbKBtpiRqnohzvQtcMiT00ezt3bfCbhySdVlEmJzunCeaDuhba3UA23N4obeWX/o9bFnRPd0kjckiSLdJuU/bxhok9WBTLhAcHuMabJJhyOOT5lsgcP/5jcBlHspeEAsPzwhSmULjSKNA0nOSxoLNdRkZD45L4l8GJE+ujCikQhEzcxfHc4RinXntEog2klRg2IAvLGC8nKUYnYKGh/kyfOLjWOma6fDsglZOOtSCqiGtclXo0XxWWJ0Z/aV1QPkupSm26Oi6mxWBbVtXkni0OYskPCDxWyDWfTtWnqmTxClZJzaMowsY+Dd/5hv8oMzPElsNbpV5UEyFDXSBO6Jq+db+4uGobA0QxjVx7w0Bh6KGc/PgtCN044losXsRtwgUuUvvEbd8dqiKFxg0KqOG2BVMQ3R0sMZmFLxGa+A4e6pbPSIIdQ09A2WwmZx+vsdpfnzg7YyZBhv3Pf/piHReZd+UOHRUJhuJ0I8Vu64rG7U0qDl11UZedN4P84REeEZLpzmj4hHgwsbXIoLcdP4t4QRx/8ypJcJPXlLV3mbGEig3PAsqYAHWyjWp+gJDbc/YldjcQbVRaf1Ye0oQINHik1e4RpA4e3UpcsVE3GTqvPiA12nYJYtM4hEwPxfIbkCnJ+vZ1fgGfE22F6E1X5dyRceKDYlSv1i7jDFNaqfw6kUGGBt4ldzN9/kevfUUxi888EJNnETsDybyUxmj2xYZW5f/59jHGVf8Yz0hanM9XqYA0Ur3RyRygGHtNokBM1TgOaXO0hf5h1oaM+SGWr9Xkga3laQ91PH+75i7Y2xqByUKWa40m1GE+JNYtyydDu7novesqOSMJSuwWFWAZsmmqBK5uSUbSI7mNmJorNN2eDv7HICQumvpUU3rfooEqjeCVkAN5fgV7v/pVsTjH+2ZoO+RN+Cl9EFri+5k2Mf21KhV4RRA63m82qfzhOf+Lx5te4WOGBj8+T1YTnHdAURH9BCJ4h/dFbD6UfglwUNpYvX6SSZ/DVS20/R9mXVui45aZ5JR20tUekkCcHZFE0HmWl+T8Mh9X/1Z7vFwTWhFC6XdF76OpOwseftXQjS6j6G7a6FtsHcYIbsnkD6M4nVsD8u3shtpzqHxQYrV2rigG41BtSvZoKNs7l/wonjhzyEPbM7zHj/9G9cLLnELmVOWY2oJYXAAYtIqrXDxUh8Aa2oV5vy85DY0oGTTV/KrUEZ/3Do8Xc0lUnhYnOc+tmZD5mlGvosjRcJfoMDDFy1cTLBMOLkUKOu8YXEdhQ7tvspUHv3su8JQSfB7UmBqh4Pu2S3Kn5KBOnjltACK/wJ6nl6HlV+brOaEPlcrMD6rnUbciiXgjZ/S/XFuXQmH7YvFGh8F8Boas7VDWn4+Vlz9wZ0xSyfxe8R9ZYjpI7P6CD0biLclVO6CQy2+N/GZ/kRtwUNL0V5qygSPtKh/KNNNKZTLNsjrZyqReLFir+iPYNPDJhR3yCthURmTw9dKTso5w8eDJUj2KuQf4le/KjgwrB8CTeoF3sZxRF3VsbGXfgdz9m89PJcfqRlm+qRGZ3FXqMzo355PanuBw1B30GKubQyOdgMM4U6WCtw/6mBbabDQYNscSiS5WDRLyAtgm9KgyKvbCNhhnFlrBGNga1KGJSUUS42X0EQZM9euI1OmlzQNq47LmCnzUQLAc0K0W9sgxSO7zNbYF/LHCacFHA8J3oec0YKNTVFFZthexYtRfdZRhHa9y6jfKw06piQDa6hRhAn3xiv2OkL9ESuMjUur8bH7oFfa6kfySiVcyJmJQN66IndD0kVDdGzsSpVXnthv7rBLLoXlfsXVwDmNfzQFfPpBsCX2Egwjt57RqRDH2C2c9O0I3k1f9N176ry3OhBbRcxwstp4xHYwT7DNvs1WtroqPJ7+cVPc8w9G3x0MmlrDbbP6OKiBjCyjooqs61QDq2e5/OR0WHODd+mwyjZ42IhwpMFVigVjYEmol5XMe2mjnprjspks9A3xJiHj4x2I6G13IT5VBaYDuPbulJiocH0uwOVbw6J8I5kg3nByJneRKROPbUnBOCT/q72nBCRCIbtQvYJxf6T7/OhR3A+YI0yvZVeZwZTItIFMRMHokR4rnZn9j+Icg0mPU6k2SJYWcTlc7oKtXkwFB8LiT8wbJkW9bwdvHX+3PhBfDQHqD7Ibp46ZC2k5w+DorWuRauRgJBd2gXZ+hyDpk2m/pAgh6Dwbt/NJg8ZBq6G6Oejvzq0opHBYgFfiJZLlGbIg4YnmfD21QmaMXZah2Qu50cbAw2/Nz1HFgM68fdHeg2NXPsy297shae2H7IbpsV2sPSZNWrK1/HYfIywTw1A5yLoUUV8sbWcFXj+hte6bjhGSVVlFlD3GNcxpwNAzwFlGCKFBeZvtFZj20VwM5+iPZZYs8c2UUQVmwUlbYpxGPUOUIlvgJK722Uf/Bs3Ixn4GjbAWjzSspxfhla63SpmkuloQ0xm8UuCiYhdVLLil0PJ3lBPyTmhhfhVU5zsrW4lbZPb8r4YrQU24gDbg6qGYjv27KvaqbA==");
        calcRouteOptions.setExtras(extras);
        NaviRouteNode startNode = new NaviRouteNode(40.035334874268294,116.54965364826376);
        NaviRouteNode endNode = new NaviRouteNode(40.058376472500306,116.48928768857577);
        navigator.calculateRoute(startNode, endNode, new ArrayList<>(), calcRouteOptions);
    }

    /**
     * Same flow as restoreRouteA with a different encoded route and different start and end nodes;
     * both use CalcRouteOptions.forDriving(0).
     */
    private void restoreRouteB(View v) {
        navigator.setRouteMode(NaviRouteMode.Driving);
        CalcRouteOptions calcRouteOptions = CalcRouteOptions.forDriving(0);
        HashMap<String, Object> extras = new HashMap<String, Object>();

        extras.put("routePoints","uR7nP8sBLaw/61lWHGG+qBQAPQStVkNS132yDGY+JOzrlDERoJvSHfOPKhCM9Mfrsgp2qXculLHoTpALDcmVm3V/t3EGdAVunrLheRP2lgQVYhGfb85J2fl2OZzron+ehiScZpxu21dkM3HBmAShE7TyD+/zD1a0yXXNc05qxs2QNcs0ll1LAPdsVwQF7EnEyOB1HfyB/aAB2mJK2F66nznDFpjOLkpSe1zaNxsATj7Ukhd6V5jGyPntKbMhE9OaO7kIdXWXJsGT6A/RkgP7Yf14VlqiUfGfZO0EmAPk7RroiieaB01jHi2XZrqropCq3PAupRHicOqpCz4ZeeGcFeylYl7MtvW9q6E3cwEd03vOq7y4rw+xFd61pM1++EXJdd8zgVOxA5qzg0qJGdFIM1jdA157wZVyU4ukdj3eDq7fS9dNJqYSmZByudeeUE0GPQOlgQSBD0xqgyScKtbm00D5tRvf+c4huqvrJkEBjlMM4Rd3QYeg9VQtITifN1WV9oKWkAwsXkYHAAmJPoytVoJlr/fgLt1bY+kGVhZ73ZAiMv0uIi5Ja3AynyfFAcQdMLC02hLgkAEZa+UL8f39SLMOnCXdPX2qM4gW65rZSkduTZU3u83vg1R5ML2AXHr3B6JWYe61ymWsO4xA9mmJZ2wfxfC+lQet/TeTsD+8QjIHc2PCjjbm1Xz30me5Te9BrbIcFtJYJ/Q3hGdyzg+2E9O2cSNK9/OfTgF7pfRMs7XM28A33flsVpKPh2F/tHGDPIToxLDYsYrcfJArFvLBIfCTrk6pGNlsyFG3mQJMjlchhEI/ovZtQc1zlGt3ZMUna0RKNMpWR2h43NhSrQrPkL7j8/TTJB5Qva5aZHcUWi1w9hbbOmki1n1DhCyGf21P0ahsM44CuF/IMgNUiDPEuVDYL9OphJAiQyjXe6P466q93zuki1rv5ToMidEQnH7trCZgBx1LGTxOWfVOr2/hLRQimi0TMpIwt4Jq0gNqNuvtArA58LuaKPZSJllSR16Anpas1C9E2FbDK0fAIXN63xWzNByJBTQCbZbg6b0FE4BoJMwUhOUmgY53CMwHpg95jyYwLLX0lraEUbkzdQzYPteC1wqy9qFoFvyeIt5CauTa0Cn0CMoDpRTbcTlO5izYOMIFo4qXVlYSz8FpTFdytNp203JQcJZQT3gce5rf78zpcodRbHT3UorWVdPH424UzKHkN7b/Km5VObR99aAAto4JVCEIRBmFh01C9Hko0l3o1K1nMjVvpjZsztGHR75F35FGF9LBwX5h3khxesE3YRZN1bttm3zkZ93TQ6ytDKx3EptCLRv4F1L9rZ5gdKID5/KOwZKxUX1nGbY8FEnBYQ1cvu/OT48xm0rl2eLc9dgrLP5mu6iVfp2Ts0WrGHXcqjYeszDPxXxN6axSzPolwz5dSbBCxMCdiJBfU5EnGRS70hpYfUzAVH/FwItCdpK4PDId55Ui7aFZQsh1kMpRg/itSP2Fiiw6keMCghBJnnO2mI1OpbutAMPk+/rQtrIRUmW16dQe+M+H/pOViuy/4OQnkPwfe0Cwo++OK1jK1wlpjV1jliHGVa/7FNzqChugBErzrFIk8xeSntGloicXmKxzrDYaIGoLLwKIryaCTooQkpf73Y8J2U2xGkfCX3SbZt2Y+ex21kaCvoTt4+bWxNATLNCEMojN2xVjSQWHj41LmuAr4eFyPr2jZOokS3JAt6Ls7lb9Pkx4odFVY+XnwwT3A2ivQBi8b6YoDFxrgovALlOpVkP8lL6j1lXeu2iLMmzoMS06kPt6/kN4pIR8QTyqTIrPtyx2dHudDlgHh/jLBDtkA41v7/7o13Z9IPJDcZ0M9rq+nXaVuQaRVvH9IMF4Qp2V91FDkrGjbwbhyaB4pMkRFubo/v/Cec3sSR4k5cX/vfVG5uWw9Ov7IPzUSv5bkrRP9Rj1BMXww40pZ32WuZwcwgtwLayppLqRKpUx9hBk6zna4ez/umN2mZEv8J9qDDQcU6mGaTuTkhDzpCtjGyRnMXZtKgq07kVq6MIg6f72DSzllOUg65Zp+9Debh6Sye7aD02Ga6BjRCtV0bpQeylsIrccbkZjhqX8eXy/dwL1PJiulvODjf6CvXABt5em86Z1rVFtcF+3iKKLZHdDB7dWhs1jMvwbEpJTjkGnKbm8eTKucll39IcU8bZ11Cxu1Us/7oneHKSOrznO0LxYk5UDovUADA1x5/FnC/2JTa2I48y++UoEZ3Hbpld1o6TRcxE4u93vJRQqlnwRmDn1jh35iJ0hTj10+0SPu9aPryYG7q3iB4sOp431VMTqmAoaMPsdlqvkpDNQYr05FnpO+WlqndJPDJ+KS8V9MNd/ExjGpKBh83s3eGkdQ0Vq57vXepIVhptYeaCnkHBRp2cYsGyi312Jin++F9cAaynefr0FeKeG5tqJ1ClJT5//soaxH9SxPyLJurC22A15XJK390cTGbUClhFP+9XEzxO/cDSFV3ZO/Vz/ufLFzmYYy4yCPaz4w8PrhrzvGU3lQbyvdSJIjjRoBZRNqiwicFZz8pH7MB1Qz3K14ngHxlWNzQPdjeo9u8M05XigKaWWHP6JwhMke2xlmzjLInlE4hhEcU6MuzDzXTbLTGyjOwlxYGmkoS/saq1d/YFcGMUMqkQJu0owzxQw8HMQ5wKk90Zxt/KKXmWhe49Qvos07IlNViJ+DMwTgURA4ljQ3EGIBw3+A5j8B3J7d6RPIVCj5rwEGtkoXnxkmnCurQRQcR7jjIjDOOsSIWhD1lkIcFPwMmwylt+9fkGTUoU1yqpQAs+UARI1PkCRgYL5Zh7EDEjUCUOlT4wGGqyoqg+aeUwqtHg=");
        calcRouteOptions.setExtras(extras);
        NaviRouteNode startNode = new NaviRouteNode(39.993209,116.389229);
        NaviRouteNode endNode = new NaviRouteNode(39.908184,116.391873);
        navigator.calculateRoute(startNode, endNode, new ArrayList<>(), calcRouteOptions);
    }

    /**
     * The group's title view is reused as the output line for render cost, FPS and messages such
     * as a missing NaviView.
     */
    private void addMapFpsDebug(AndyItemViewHelper viewHelper) {
        FlexboxLayout layout = viewHelper.addBtnContainer("地图帧率调试", false, true, true, null);
        TextView textView = AndyItemViewHelper.findTitleView(layout);
        // Start state is the current MapsInitializer FPS monitor switch; the listener writes the
        // new value back to it.
        viewHelper.addDefaultToggleButton(layout, "地图平均帧率", MapsInitializer.isFpsMonitorEnabled(), new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                MapsInitializer.setFpsMonitorEnabled(b);
            }
        });
        // Attaches the frame-cost listener to the current NaviView's map. If another map held it,
        // that listener is cleared first so only one map writes to the title; pressing again on
        // the same map just replaces the listener.
        viewHelper.addDefaultButton(layout, "注册渲染", v -> {
            NaviView naviView = NaviViewUtil.findNaviView(refreshActivity());
            if (naviView == null) {
                textView.setText("NaviView is null");
                return;
            }
            AbstractMapView mapView = naviView.getMapView();
            if (mapView != null) {
                if (renderCostMapView != null && renderCostMapView != mapView) {
                    renderCostMapView.setOnDrawFrameCostListener(null);
                }
                mapView.setOnDrawFrameCostListener(costTimeMs -> postRenderCost(textView, costTimeMs));
                renderCostMapView = mapView;
            }
        });

        // Places one icon marker per type 0 to 17 on the current path. Marker i uses icon id i,
        // style i and the path point at index i + 1, so the 18 markers read points 1 to 18; the
        // check for more than 20 points keeps those indices inside the array.
        viewHelper.addDefaultButton(layout, "MARKER_TYPE 测试", v -> {
            AgentFrameLayout naviView = NaviViewUtil.findNaviView(refreshActivity());
            if (naviView == null) {
                textView.setText("NaviView is null");
                return;
            }
            NaviPath naviPath = Navigator.getInstance().getCommonData().getCurrentPath();
            if (naviPath.points.length > 20) {

                List<NaviIconMarkerInfo> infos = new ArrayList<>();
                int[] types =
                        new int[]{0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17};
                int index = 0;
                for (int type : types) {
                    NaviIconMarkerInfo info = new NaviIconMarkerInfo();
                    info.setIconResId(type);
                    NaviPoint naviPoint = naviPath.points[index * 1 + 1];
                    info.setPosition(new LatLng(naviPoint.getLat(), naviPoint.getLng()));
                    info.setIconStyle(index);
                    infos.add(info);
                    index++;
                }
                // The list is stored on the path and also dispatched on the NaviView whiteboard
                // under icon_marker_info.
                naviPath.iconMarkerInfo = infos;

                IWhiteboard whiteboard = naviView.getWhiteboard();
                whiteboard.dispatch("icon_marker_info", infos);
            }
        });

        // Adds or removes debug flag 1L in NaviApiDebugConfig; the start state is read with
        // isFlagAccess on the same value.
        viewHelper.addDefaultToggleButton(layout, "GPS 信号强度 UI调试", NaviApiDebugConfig.isFlagAccess(1L), new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    NaviApiDebugConfig.addFlag(1L);
                } else {
                    NaviApiDebugConfig.deleteFlag(1L);
                }
            }
        });
        {
            // The label is computed once, while the panel is built. It stays GPS: when no
            // whiteboard is found, otherwise it is the description of the stored strength, or of 0
            // when none is stored. Later presses update it through updateGpsSignal.
            String gpsSignalStrength = "GPS:";
            IWhiteboard whiteboard = NaviViewUtil.findAgentWhiteboard(refreshActivity());
            int gpsStatus = 0;
            if (whiteboard != null) {
                Integer i = (Integer) whiteboard.get("update_gps_signal_strength");
                if (i != null) {
                    gpsStatus = i.intValue();
                }
                gpsSignalStrength = GpsQualityStatus.getDescription(gpsStatus);
            }
            viewHelper.addDefaultButton(layout, gpsSignalStrength, v -> updateGpsSignal(v));
        }

        // The slider works in frames per second while the agent field holds a minimum interval:
        // the start value is 1000 / minFrameIntervalMs and each change writes 1000 / progress, so
        // 30 gives 33 and 60 gives 16 after integer division. The range passed is 10 to 60.
        viewHelper.addSeekBar(layout, "刷新频率", 10, 60, 1, 1000 / NaviGpsStatusUIDriverAgent.minFrameIntervalMs, new AndyItemViewHelper.SimpleSeekBarListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                NaviGpsStatusUIDriverAgent.minFrameIntervalMs = 1000 / progress;
                NaviView naviView = NaviViewUtil.findNaviView(refreshActivity());
                if (naviView == null) {
                    return;
                }

                AbstractMapView mapView = naviView.getMapView();
                if (mapView != null) {
                    // The same progress is applied as the map's maximum FPS, but only when a
                    // NaviView with a map is present; the interval field is written either way.
                    mapView.getMap().setMaxFps(progress);
                }
            }
        });
    }

    /**
     * Converts one frame's cost into an instantaneous FPS, 1000 / cost truncated to int, and
     * colors the text: below 24 red, 24 to 50 green, above 50 blue. For example 20 ms gives 50
     * (green), 16 ms gives 62 (blue), 50 ms gives 20 (red).
     */
    private static void showMapRenderCost(long costTimeMs, TextView textView) {
        int fps = 0;
        // A cost of 0 skips the division, so fps stays 0, the text turns red and the rate is
        // printed as NaN.
        if (costTimeMs != 0) {
            fps = (int) (1 / (costTimeMs * 1.0 / 1000));
        }
        if (fps < 24) {
            textView.setTextColor(Color.RED);
        } else if (fps >= 24 && fps <= 50) {
            textView.setTextColor(Color.GREEN);
        } else {
            textView.setTextColor(Color.BLUE);
        }
        // DebugShapeAgent.status is appended as a third line under the cost and the rate.
        textView.setText("地图渲染耗时：" + costTimeMs + "ms" +
                "\n" +
                "地图瞬时帧率(FPS)：" + (costTimeMs != 0 ? String.valueOf(fps) : "NaN") + "\n" + DebugShapeAgent.status);


    }


    /**
     * Shows the chosen state and the current mock speed in the title view and passes the toggle
     * value to the debugger's setRecording; the toggle's start state comes from isRecording.
     */
    private static void setMockPaused(TextView textView, CompoundButton button, boolean isChecked) {
        String text = "模拟导航暂停状态：" + (isChecked ? "暂停" : "恢复") + "] 当前时速：" + NewMockLocationProvider.speedKmh;
        textView.setText(text);
        Navigator.getInstance().getDebugger().setRecording(isChecked);
    }

    /**
     * Adds 10 to the mock provider's shared static speed with no upper limit and shows the new
     * value.
     */
    private static void speedUpMock(TextView textView, View button) {
        NewMockLocationProvider.speedKmh = NewMockLocationProvider.speedKmh + 10;
        String text = "当前时速：" + NewMockLocationProvider.speedKmh;
        textView.setText(text);
    }

    /**
     * Subtracts 10 only while the speed is above 10, so 20 becomes 10 and then stays there, while
     * 15 becomes 5 and then stays there. The readout is refreshed either way.
     */
    private static void slowDownMock(TextView textView, View button) {
        if (NewMockLocationProvider.speedKmh > 10) {
            NewMockLocationProvider.speedKmh = NewMockLocationProvider.speedKmh - 10;
        }
        String text = "当前时速：" + NewMockLocationProvider.speedKmh;
        textView.setText(text);
    }

    /**
     * Used by the clear button to overwrite the horn group's title with a fixed text.
     */
    private static void showHornTestText(TextView textView, View button) {
        textView.setText("horn test");
    }

    /**
     * Both engine buttons fetch the INaviTbt held by the debugger's CallManager, which needs the
     * debugger to be a NavigateDebugger. Create calls init and destroy calls destroy on that same
     * instance.
     */
    private static void createNaviEngine(View v) {
        INaviTbt naviTbt = ((NavigateDebugger) Navigator.getInstance().getDebugger()).getCallManager().
                get(INaviTbt.class);
        naviTbt.init();
    }

    private static void destroyNaviEngine(View v) {
        INaviTbt naviTbt = ((NavigateDebugger) Navigator.getInstance().getDebugger()).getCallManager().
                get(INaviTbt.class);
        naviTbt.destroy();
    }


    /**
     * Static because it uses only the helper and static state; the title view serves as the
     * readout for pause state and speed.
     */
    private static void addNaviEngineDebug(AndyItemViewHelper viewHelper) {
        FlexboxLayout debugLayout = viewHelper.addBtnContainer("导航引擎调试", false, true, true, null);
        TextView textView = AndyItemViewHelper.findTitleView(debugLayout);
        viewHelper.addLabeledToggleButton(debugLayout, "模拟导航 暂停", "模拟导航 正常", Navigator.getInstance().getDebugger().isRecording(),
                (button, isChecked) -> setMockPaused(textView, button, isChecked));
        viewHelper.addDefaultButton(debugLayout, "加速", v -> {
            TestNavFloatUnfoldedPresenter.speedUpMock(textView, v);
        });

        viewHelper.addDefaultButton(debugLayout, "减速", v -> {
            TestNavFloatUnfoldedPresenter.slowDownMock(textView, v);
        });

        viewHelper.addDefaultButton(debugLayout, "导航引擎 create", v -> {
            TestNavFloatUnfoldedPresenter.createNaviEngine(v);
        });

        viewHelper.addDefaultButton(debugLayout, "导航引擎 destroy", v -> {
            TestNavFloatUnfoldedPresenter.destroyNaviEngine(v);
        });
    }

    /**
     * Shows the persisted hornTestEnv setting, defaulting to false.
     */
    private static void showHornDebugEnv(TextView textView, View button) {
        textView.setText("hornDebug:" + SettingStorage.getBooleanSetting("hornTestEnv", false));
    }

    /**
     * Lists the meaning of the force values 0, 1 and 2, then the cloud cross-image force for
     * arguments 1, 2 and 3, labeled driving, walking and riding.
     */
    private static void showBigMapSwitchInfo(TextView textView, View button) {
        String result =
                "大图开关：FORCE_DEFAULT = 0;\n" +
                        "FORCE_DISABLE = 1;\n" +
                        "FORCE_ENABLE = 2;\n" +
                        "Driving:：" + Navigator.getInstance().getCommonData().getCloudData().getCrossImageForce(1) + "Walking:：" + Navigator.getInstance().getCommonData().getCloudData().getCrossImageForce(2) + "Riding:：" + Navigator.getInstance().getCommonData().getCloudData().getCrossImageForce(3);
        textView.setText(result);
    }

    private static void showLocationMarkerAnimState(TextView textView, View button) {
        String result = "mt_navi_location_marker_dr_animate_enabled:：" +
                Navigator.getInstance().getCommonData().getCloudData().getBusinessConfig().mt_navi_location_marker_dr_animate_enabled;
        textView.setText(result);
    }


    /**
     * context is the application context passed in by buildDebugPanel, which matches the
     * Application parameter of the reflective init below.
     */
    private static void addHornDebug(Context context, AndyItemViewHelper viewHelper) {
        FlexboxLayout debugLayout = viewHelper.addBtnContainer("horn 调试", false, true, true, null);

        TextView textView = AndyItemViewHelper.findTitleView(debugLayout);
        // Enables horn debugging, then tries to initialize the horn developer kit by reflection,
        // invoking its static init(Application) with a null receiver. Catching Throwable lets the
        // config page still open when that class is not on the classpath.
        viewHelper.addDefaultButton(debugLayout, "horn 调试", v -> {
            HornProxy.debug(true);
            try {
                Class<?> clazz = Class.forName("com.sankuai.meituan.dev.horn.HornDeveloperKit");
                Method method = clazz.getMethod("init", Application.class);
                if (method != null) {
                    method.invoke(null, context);
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
            Uri uri = Uri.parse("appscheme://www.app.example/dev/hornconfig");
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            // Needed because the context here is not an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        });

        viewHelper.addDefaultButton(debugLayout, "clear", v -> {
            TestNavFloatUnfoldedPresenter.showHornTestText(textView, v);
        });

        viewHelper.addDefaultButton(debugLayout, "checkMode", v -> {
            TestNavFloatUnfoldedPresenter.showHornDebugEnv(textView, v);
        });


        viewHelper.addDefaultButton(debugLayout, "大图配置", v -> {
            TestNavFloatUnfoldedPresenter.showBigMapSwitchInfo(textView, v);
        });

        viewHelper.addDefaultButton(debugLayout, "检查 mt_navi_location_marker_dr_animate_enabled", v -> {
            TestNavFloatUnfoldedPresenter.showLocationMarkerAnimState(textView, v);
        });

        // Writes the field directly on the business config object returned by getCloudData() and
        // echoes it to the title. Nothing here stores it in SettingStorage; the start state is
        // read from the same field.
        viewHelper.addDefaultToggleButton(debugLayout, "配置 mt_navi_location_marker_dr_animate_enabled",
                Navigator.getInstance().getCommonData().getCloudData().getBusinessConfig().mt_navi_location_marker_dr_animate_enabled,
                new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        Navigator.getInstance().getCommonData().getCloudData().getBusinessConfig().mt_navi_location_marker_dr_animate_enabled = isChecked;
                        String result = "mt_navi_location_marker_dr_animate_enabled:：" +
                                Navigator.getInstance().getCommonData().getCloudData().getBusinessConfig().mt_navi_location_marker_dr_animate_enabled;
                        textView.setText(result);

                    }
                });
    }

    /**
     * Wired to the 时间隐藏 toggle. It writes BaseConfig's voiceEnabled flag, and that toggle's start
     * state reads isVoiceEnabled.
     */
    private static void setTimeHidden(CompoundButton button, boolean isChecked) {
        BaseConfig.getInstance().setVoiceEnabled(isChecked);
    }

    /**
     * Wired to the 距离隐藏 toggle. It writes BaseConfig's headless flag, matching the isHeadless
     * start state.
     */
    private static void setDistanceHidden(CompoundButton button, boolean isChecked) {
        BaseConfig.getInstance().setHeadless(isChecked);
    }

    /**
     * Wired to the 开启模拟云控 toggle. It writes BaseConfig's offline mode, matching the isOfflineMode
     * start state.
     */
    private static void setSimulatedCloudEnabled(CompoundButton button, boolean isChecked) {
        BaseConfig.getInstance().setOfflineMode(isChecked);
    }

    /**
     * Turns DebugPreSetting off; launchRouteDemo turns it on. Used by the 不使用预设数据 button.
     */
    private static void disableDebugPreset(View v) {
        DebugPreSetting.getInstance().setEnabled(false);
    }

    /**
     * Both dialog methods open the SDK debug dialog on the activity returned by refreshActivity().
     */
    private void openDebugDialog(View v) {

        MtNaviManager.getInstance().getDebugProvider().showDebugDialog(refreshActivity());
    }
    private void openDebugDialogFromDevTest(View v) {

        MtNaviManager.getInstance().getDebugProvider().showDebugDialog(refreshActivity());
    }

    /**
     * Needs both the agent whiteboard and the NaviView; if either is missing it returns without
     * changing anything. The next strength is derived from the value stored on the whiteboard, so
     * successive presses continue the cycle.
     */
    private void updateGpsSignal(View v) {
        IWhiteboard whiteboard = NaviViewUtil.findAgentWhiteboard(refreshActivity());
        if (whiteboard == null) {
            return;
        }
        AgentFrameLayout naviView = NaviViewUtil.findNaviView(refreshActivity());
        if (naviView == null) {
            return;
        }
        Integer i = (Integer) whiteboard.get("update_gps_signal_strength");
        int currentGpsSignalStr = 0;
        // cycles the simulated signal strength 0 -> 1 -> 2 -> 3 -> 4 -> 0
        switch (i == null ? 0 : i) {
            case 0:
                currentGpsSignalStr = 1;
                break;
            case 1:
                currentGpsSignalStr = 2;
                break;
            case 2:
                currentGpsSignalStr = 3;
                break;
            case 3:
                currentGpsSignalStr = 4;
                break;
            // Any other stored value, including 4, leaves currentGpsSignalStr at 0.
            default:
                break;
        }

        ((TextView) v).setText(GpsQualityStatus.getDescription(currentGpsSignalStr));

        // The new strength is set as the view mode through the NaviView's ViewDataEditor and then
        // dispatched under the same whiteboard key read above, which makes it the starting point
        // for the next press.
        naviView.getCallManager().get(ViewData.ViewDataEditor.class).setViewMode(currentGpsSignalStr);
        whiteboard.dispatch("update_gps_signal_strength", currentGpsSignalStr);

    }

    /**
     * The three log toggles set or clear one LogHolder bit each: 2 for 大图埋点, 4 for TTS, 32 for
     * SAFETY. Their start states come from isFlagSet on the same bits.
     */
    private static void toggleMapLog(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            LogHolder.enableFlags(2);
        } else {
            LogHolder.clearFlags(2);
        }
    }

    private static void toggleSafetyLog(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            LogHolder.enableFlags(32);
        } else {
            LogHolder.clearFlags(32);
        }
    }

    /**
     * LogHolder.reset changes the bits behind the toggles, whose checked states were read at build
     * time, so the panel is rebuilt to show the new values.
     */
    private void disableAllLogs(View v) {
        LogHolder.reset();
        rebuildPanel();
    }

    private static void toggleTtsLog(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            LogHolder.enableFlags(4);
        } else {
            LogHolder.clearFlags(4);
        }
    }

    private void addFloatLogDebug(Context context, AndyItemViewHelper viewHelper) {
        FlexboxLayout layout = viewHelper.addBtnContainer("悬浮窗日志开关", false, true, true, null);
        AndyItemViewHelper.findTitleView(layout);

        viewHelper.addDefaultToggleButton(layout, "大图埋点", LogHolder.isFlagSet(2), (buttonView, isChecked) -> toggleMapLog(buttonView, isChecked));

        viewHelper.addDefaultToggleButton(layout, "TTS", LogHolder.isFlagSet(4), (buttonView, isChecked) -> toggleTtsLog(buttonView, isChecked));

        viewHelper.addDefaultToggleButton(layout, "SAFETY", LogHolder.isFlagSet(32), (buttonView, isChecked) -> toggleSafetyLog(buttonView, isChecked));

        viewHelper.addDefaultButton(layout, "禁用所有日志", v -> disableAllLogs(v));
        // Writes the folded presenter's static defaultMaxLines directly. The range passed is 10 to
        // 30 and the current value is the start position.
        viewHelper.addSeekBar(layout, "日志行数", 10, 30, 1, TestNavFloatFoldedPresenter.defaultMaxLines, new AndyItemViewHelper.SimpleSeekBarListener() {
            @Override
            public void onProgressChanged(@Nullable SeekBar seekBar, int progress, boolean fromUser) {
                TestNavFloatFoldedPresenter.defaultMaxLines = progress;
            }
        });
    }

    /**
     * A single toggle whose start state and writes both go through BaseConfig's naviEnabled flag.
     */
    private static void addSmartLocationDebug(AndyItemViewHelper viewHelper) {
        FlexboxLayout layout = viewHelper.addBtnContainer("智能定位调试", false, true, true, null);
        AndyItemViewHelper.findTitleView(layout);
        viewHelper.addDefaultToggleButton(layout, "真实导航GPS", BaseConfig.getInstance().isNaviEnabled(), (buttonView, isChecked) -> BaseConfig.getInstance().setNaviEnabled(isChecked));
    }

    /**
     * Checked calls setTimeOffset and unchecked calls setSimulationDelay, both with FLAG_BIT_31.
     * The toggle's state is read with hasReached on that flag, so in this panel the two calls
     * serve as on and off. toggleNaviPageDestroy uses the same pair with FLAG_BIT_9.
     */
    private static void toggleSingleNaviView(CompoundButton button, boolean isChecked) {
        if (isChecked) {
            Navigator.getInstance().getDebugger().setTimeOffset(NavigateDebugger.FLAG_BIT_31);
        } else {
            Navigator.getInstance().getDebugger().setSimulationDelay(NavigateDebugger.FLAG_BIT_31);
        }
    }

    /**
     * Adds or deletes the flag that isFlagAccess reads for this toggle's start state;
     * applyDebugPresets adds the same flag.
     */
    private static void toggleFloatAlwaysShow(CompoundButton button, boolean isChecked) {
        if (isChecked) {
            NaviApiDebugConfig.addFlag(268435456L);
        } else {
            NaviApiDebugConfig.deleteFlag(268435456L);
        }
    }

    private static void toggleNaviPageDestroy(CompoundButton button, boolean isChecked) {
        if (isChecked) {
            Navigator.getInstance().getDebugger().setTimeOffset(NavigateDebugger.FLAG_BIT_9);
        } else {
            Navigator.getInstance().getDebugger().setSimulationDelay(NavigateDebugger.FLAG_BIT_9);
        }
    }

    /**
     * Accessors for the static destGuidanceType; the select methods below each store one fixed
     * code.
     */
    public static int getDestGuidanceType() {
        return destGuidanceType;
    }

    public static void setDestGuidanceType(int destGuidanceType) {
        TestNavFloatUnfoldedPresenter.destGuidanceType = destGuidanceType;
    }

    /**
     * Button to code mapping: recommended door 0, non-recommended door 1, building number 2, start
     * point 3, end point 4, AOI 5, door step 6, door forbidden 7.
     */
    private static void selectRecommendedDoor(View v) {
        setDestGuidanceType(0);
    }

    private static void selectNonRecommendedDoor(View v) {
        setDestGuidanceType(1);
    }

    private static void selectAoi(View v) {
        setDestGuidanceType(5);
    }

    private static void selectBuildingNumber(View v) {
        setDestGuidanceType(2);
    }

    private static void selectStartPoint(View v) {
        setDestGuidanceType(3);
    }

    private static void selectEndPoint(View v) {
        setDestGuidanceType(4);
    }

    private static void selectDoorStep(View v) {
        setDestGuidanceType(6);
    }

    private static void selectDoorForbidden(View v) {
        setDestGuidanceType(7);
    }

    /**
     * Called first by the self-test and by every car and ride preset, so each of those launches
     * starts with the same switches on. Every call is the on side of a toggle pair in this panel;
     * nothing here turns a switch off.
     */
    private static void applyDebugPresets() {
        // Flags 2 and 4 are the ones the 大图埋点 and TTS toggles control. 1L << 9 and 268435456L are
        // the "on" values of the NaviPage-destroy and always-show toggles. MapsInitializer.setFpsMonitorEnabled(true)
        // is what the 地图平均帧率 toggle calls when checked. 1L << 4 is also set by
        // applyMarkerPresetData.
        LogHolder.enableFlags(2);
        LogHolder.enableFlags(4);
        Navigator.getInstance().getDebugger().setTimeOffset(NavigateDebugger.FLAG_BIT_9);
        NaviApiDebugConfig.addFlag(268435456L);
        MapsInitializer.setFpsMonitorEnabled(true);
        Navigator.getInstance().getDebugger().setTimeOffset(NavigateDebugger.FLAG_BIT_4);
    }

    /**
     * The two sliders span 0 to 2, following the title's legend of 0 default, 1 on, 2 off. They
     * write BaseConfig's mode and level and start from the current values.
     */
    private void addEtaPanelDebug(Context context, AndyItemViewHelper viewHelper) {
        FlexboxLayout panel = viewHelper.addBtnContainer("ETA面板调试,0默认,1开启,2关闭", false, true, true, null);
        AndyItemViewHelper.findTitleView(panel);
        viewHelper.addDefaultToggleButton(panel, "开启模拟云控", BaseConfig.getInstance().isOfflineMode(), (buttonView, isChecked) -> setSimulatedCloudEnabled(buttonView, isChecked));
        viewHelper.addSeekBar(panel, "模拟驾车", 0, 2, 1, BaseConfig.getInstance().getMode(), new AndyItemViewHelper.SimpleSeekBarListener() {
            @Override
            public void onProgressChanged(@Nullable SeekBar seekBar, int progress, boolean fromUser) {
                BaseConfig.getInstance().setMode(progress);
            }
        });

        viewHelper.addSeekBar(panel, "模拟骑步行", 0, 2, 1, BaseConfig.getInstance().getLevel(), new AndyItemViewHelper.SimpleSeekBarListener() {
            @Override
            public void onProgressChanged(@Nullable SeekBar seekBar, int progress, boolean fromUser) {
                BaseConfig.getInstance().setLevel(progress);
            }
        });

        viewHelper.addDefaultToggleButton(panel, "距离隐藏", BaseConfig.getInstance().isHeadless(), (buttonView, isChecked) -> setDistanceHidden(buttonView, isChecked));
        viewHelper.addDefaultToggleButton(panel, "时间隐藏", BaseConfig.getInstance().isVoiceEnabled(), (buttonView, isChecked) -> setTimeHidden(buttonView, isChecked));
    }

    /**
     * The first press creates the view with a black background and adds it to the panel; later
     * presses call bindNavigator on the existing view, for instance after 解绑.
     */
    private void bindSmallInfoView1(Context context, FlexboxLayout panel, View v) {
        if (smallInfoView1 == null) {
            smallInfoView1 = new SmallNaviInfoView(context);
            smallInfoView1.setBackgroundColor(Color.BLACK);
            panel.addView(smallInfoView1);
        } else {
            smallInfoView1.bindNavigator();
        }
    }

    /**
     * Unbinds but keeps the view in the panel, so 绑定 can bind it again later.
     */
    private void resetSmallInfoView1(View v) {
        if (smallInfoView1 != null) {
            smallInfoView1.unbindNavigator();
        }
    }

    /**
     * Removes the view from the panel and clears the field, so the next 绑定 creates a new view.
     */
    private void removeSmallInfoView1(FlexboxLayout panel, View v) {
        if (smallInfoView1 != null) {
            panel.removeView(smallInfoView1);
            smallInfoView1 = null;
        }
    }

    /**
     * Same lifecycle as smallInfoView1 for the second view, driven by 绑定1, 解绑1 and 移除1.
     */
    private void bindSmallInfoView2(Context context, FlexboxLayout panel, View v) {
        if (smallInfoView2 == null) {
            smallInfoView2 = new SmallNaviInfoView(context);
            smallInfoView2.setBackgroundColor(Color.BLACK);
            panel.addView(smallInfoView2);
        } else {
            smallInfoView2.bindNavigator();
        }
    }

    private void resetSmallInfoView2(View v) {
        if (smallInfoView2 != null) {
            smallInfoView2.unbindNavigator();
        }
    }

    private void removeSmallInfoView2(FlexboxLayout panel, View v) {
        if (smallInfoView2 != null) {
            panel.removeView(smallInfoView2);
            smallInfoView2 = null;
        }
    }

    /**
     * Each slider works in dp over 0 to 200 while the static field it edits holds pixels: the
     * start value is px2dp of the field truncated to int, and each change writes dp2px of the
     * progress back. The window margins live on FloatingNaviView, the trash-area margins on
     * FloatingNaviViewManager.
     */
    private FlexboxLayout addFloatMarginDebug(AndyItemViewHelper viewHelper) {
        FlexboxLayout layout = viewHelper.addBtnContainer("浮窗边距调试", false, true, true, null);
        viewHelper.addSeekBar(layout, "浮窗 上", 0, 200, 1, (int) PhoneUtils.px2dp(appContext,
                FloatingNaviView.TOP_MARGIN_PX), new AndyItemViewHelper.SimpleSeekBarListener() {
            @Override
            public void onProgressChanged(@Nullable SeekBar seekBar, int progress, boolean fromUser) {
                FloatingNaviView.TOP_MARGIN_PX = PhoneUtils.dp2px(appContext, progress);
            }
        });
        viewHelper.addSeekBar(layout, "浮窗 右", 0, 200, 1, (int) PhoneUtils.px2dp(appContext,
                FloatingNaviView.RIGHT_MARGIN_PX), new AndyItemViewHelper.SimpleSeekBarListener() {
            @Override
            public void onProgressChanged(@Nullable SeekBar seekBar, int progress, boolean fromUser) {
                FloatingNaviView.RIGHT_MARGIN_PX = PhoneUtils.dp2px(appContext, progress);
            }
        });
        viewHelper.addSeekBar(layout, "浮窗 下", 0, 200, 1, (int) PhoneUtils.px2dp(appContext,
                FloatingNaviView.BOTTOM_MARGIN_PX), new AndyItemViewHelper.SimpleSeekBarListener() {
            @Override
            public void onProgressChanged(@Nullable SeekBar seekBar, int progress, boolean fromUser) {
                FloatingNaviView.BOTTOM_MARGIN_PX = PhoneUtils.dp2px(appContext, progress);
            }
        });
        viewHelper.addSeekBar(layout, "浮窗 左", 0, 200, 1, (int) PhoneUtils.px2dp(appContext,
                FloatingNaviView.LEFT_MARGIN_PX), new AndyItemViewHelper.SimpleSeekBarListener() {
            @Override
            public void onProgressChanged(@Nullable SeekBar seekBar, int progress, boolean fromUser) {
                FloatingNaviView.LEFT_MARGIN_PX = PhoneUtils.dp2px(appContext, progress);
            }
        });

        // The trash-view toggle is created only when the manager exists, because
        // setTrashViewEnabled calls it without a check.
        if(floatingViewManager != null){
            viewHelper.addDefaultToggleButton(layout, "浮窗垃圾桶视图", floatingViewManager.isEnableTrashView(), (button, isChecked) -> {
                setTrashViewEnabled(button, isChecked);
            });
        }


        viewHelper.addSeekBar(layout, "删除 右", 0, 200, 1, (int) PhoneUtils.px2dp(appContext,
                FloatingNaviViewManager.TRASH_RIGHT_MARGIN_PX), new AndyItemViewHelper
                .SimpleSeekBarListener() {
            @Override
            public void onProgressChanged(@Nullable SeekBar seekBar, int progress, boolean fromUser) {
                FloatingNaviViewManager.TRASH_RIGHT_MARGIN_PX = PhoneUtils.dp2px(appContext, progress);
            }
        });
        viewHelper.addSeekBar(layout, "删除 下", 0, 200, 1, (int) PhoneUtils.px2dp(appContext,
                FloatingNaviViewManager.TRASH_BOTTOM_MARGIN_PX), new AndyItemViewHelper
                .SimpleSeekBarListener() {
            @Override
            public void onProgressChanged(@Nullable SeekBar seekBar, int progress, boolean fromUser) {
                FloatingNaviViewManager.TRASH_BOTTOM_MARGIN_PX = PhoneUtils.dp2px(appContext, progress);
            }
        });
        viewHelper.addSeekBar(layout, "删除 左", 0, 200, 1, (int) PhoneUtils.px2dp(appContext,
                FloatingNaviViewManager.TRASH_LEFT_MARGIN_PX), new AndyItemViewHelper
                .SimpleSeekBarListener() {
            @Override
            public void onProgressChanged(@Nullable SeekBar seekBar, int progress, boolean fromUser) {
                FloatingNaviViewManager.TRASH_LEFT_MARGIN_PX = PhoneUtils.dp2px(appContext, progress);
            }
        });

        return layout;

    }

    /**
     * Reached only from the toggle above, which is built only when floatingViewManager is
     * non-null.
     */
    private void setTrashViewEnabled(CompoundButton button, boolean enable) {
        floatingViewManager.setEnableTrashView(enable);
    }

    /**
     * Stops navigation on the current navigator instance.
     */
    private static void stopNavigationAction(View v) {
        INavigator navigator = Navigator.getInstance();
        navigator.stopNavigation();
    }

    /**
     * Triggers arrival without driving there: it reads NaviTbt's private mNaviCallback by
     * reflection and calls onArrive, then onDriveReport with a newly constructed
     * NaviStatisticsInfo. getDeclaredField looks only at the runtime class itself, so the field
     * must be declared there. A missing field or denied access is printed and no callback runs.
     */
    private static void simulateArrive(View v) {
        NaviTbt tbt = (NaviTbt) ((NavigateDebugger) Navigator.getInstance().getDebugger()).getCallManager().get(INaviTbt.class);

        try {
            // 通过反射获取 NaviTbt 的私有 mNaviCallback 对象
            Field mNaviCallbackField = tbt.getClass().getDeclaredField("mNaviCallback");
            mNaviCallbackField.setAccessible(true);
            NaviCallback naviCallback = (NaviCallback) mNaviCallbackField.get(tbt);

            naviCallback.onArrive();
            naviCallback.onDriveReport(new NaviStatisticsInfo());
        } catch (NoSuchFieldException | IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns without change unless the navigator is a NavigatorInternal. It reads the private
     * mCallManager of the navigator's runtime class by reflection, takes the CommonDataEditor from
     * it and sets guidanceStarted. Any exception, including a missing field, is logged, and the
     * toggle then shows the re-read value.
     */
    private void setOpenSdkEnabled(boolean isChecked) {
        try {
            INavigator navigator = Navigator.getInstance();
            if (navigator instanceof NavigatorInternal == false) {
                return;
            }
            Class clazz = navigator.getClass();
            Field f = clazz.getDeclaredField("mCallManager");
            f.setAccessible(true);
            CallManager callManager = (CallManager) f.get(navigator);
            // A null call manager is skipped silently, so nothing is written and the toggle
            // reverts.
            if (callManager != null) {
                CommonData.CommonDataEditor commonData = callManager.get(CommonData.CommonDataEditor.class);
                commonData.setGuidanceStarted(isChecked);
            }
        } catch (Exception e) {
            LogUtils.logFormatted(TAG, "setIsOpenSDK() called with: isChecked = [" + isChecked + "]", e);
        }
    }

    /**
     * Views created here are added to this same panel after its buttons. Per the label, these
     * buttons are only usable once navigation has started.
     */
    private void addGuideFloatDebug(Context context, AndyItemViewHelper viewHelper) {
        FlexboxLayout panel = viewHelper.addBtnContainer("诱导浮窗调试（仅可导航后使用）", false, true, true, null);
        viewHelper.addDefaultButton(panel, "绑定", v -> {
            bindSmallInfoView1(context, panel, v);
        });
        viewHelper.addDefaultButton(panel, "解绑", v -> {
            resetSmallInfoView1(v);
        });
        viewHelper.addDefaultButton(panel, "移除", v -> {
            removeSmallInfoView1(panel, v);
        });
        viewHelper.addDefaultButton(panel, "绑定1", v -> {
            bindSmallInfoView2(context, panel, v);
        });
        viewHelper.addDefaultButton(panel, "解绑1", v -> {
            resetSmallInfoView2(v);
        });
        viewHelper.addDefaultButton(panel, "移除1", v -> {
            removeSmallInfoView2(panel, v);
        });
    }

    /**
     * Applies the presets, opens the route page with the preset end point, then rebuilds the panel
     * so the toggles show the switches applyDebugPresets just turned on.
     */
    private void runSelfTestPreset(View v) {
        applyDebugPresets();
        launchRouteDemo();
        rebuildPanel();
    }

    /**
     * Enables DebugPreSetting and sets its end point before the route page is started. setPackage
     * limits the intent to the current activity's own package.
     */
    private void launchRouteDemo() {
        DebugPreSetting.getInstance().setEnabled(true);
        DebugPreSetting.getInstance().endPoint = new LatLng(40.008584, 116.486084);
        Uri uri = Uri.parse("appscheme://www.app.example/mapchannel/navi/route");
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.setPackage(refreshActivity().getPackageName());
        refreshActivity().startActivity(intent);

    }

    /**
     * Each car preset sends a qaparam string and each ride preset an adb_params string with riding
     * mode. Every pair shares its start point, and the A and C pairs also share their end points.
     * In these strings the 116.x value comes first in each pair, the reverse of the latitude-first
     * LatLng and NaviRouteNode calls in this class.
     */
    private void runCarPresetA(View v) {
        applyDebugPresets();
        String url = "qaparam=exactly_116.570854,39.894809_116.479838,39.988957";
        launchNavigationUrl(url);
    }

    private void runRidePresetA(View v) {
        applyDebugPresets();
        String url = "adb_params=points:116.570854,39.894809_116.479838,39.988957_emulator^service:true^mode:riding";
        launchNavigationUrl(url);
    }

    private void runCarPresetB(View v) {
        applyDebugPresets();
        String url = "qaparam=exactly_116.485243,40.011756_116.465244,39.992426";
        launchNavigationUrl(url);
    }

    private void runRidePresetB(View v) {
        applyDebugPresets();
        String url = "adb_params=points:116.485243,40.011756_116.403446,39.972433_emulator^service:true^mode:riding";
        launchNavigationUrl(url);
    }

    private void runCarPresetC(View v) {
        applyDebugPresets();
        String url = "qaparam=exactly_116.48188,40.00185_116.480193,39.998321";
        launchNavigationUrl(url);
    }

    private void runRidePresetC(View v) {
        applyDebugPresets();
        String url = "adb_params=points:116.48188,40.00185_116.480193,39.998321_emulator^service:true^mode:riding";
        launchNavigationUrl(url);
    }

    /**
     * Stops any active navigation first so the new launch does not overlap it. It then appends the
     * parameters to the navigation scheme and limits the intent to the current activity's package.
     */
    private void launchNavigationUrl(String paramsUrl) {
        if (Navigator.getInstance().getCommonData().isNavigating()) {
            Navigator.getInstance().stopNavigation();
        }
        String exactlyUrl = "appscheme://www.app.example/mapchannel/navi/navigation?" + paramsUrl;
        Uri uri = Uri.parse(exactlyUrl);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.setPackage(refreshActivity().getPackageName());
        refreshActivity().startActivity(intent);
    }

    /**
     * Logs every callback's arguments through LoganProxy at level 3. The engine's CommonData type
     * is written out in full because the imported adapter CommonData already takes that simple
     * name.
     */
    private static class TestNaviSafetyListener implements INaviSafetyListener {

        @Override
        public void onLightCountdownInfo(com.meituan.sankuai.map.navi.naviengine.model.safety.CommonData commonData,
                List<SafetyLightCountdown> info) {
            LoganProxy.w("Shadow-MtNavi-" + TAG + " onLightCountdownInfo() called with: " +
                    "commonData = [" + commonData + "], info = [" + info + "]", 3);
        }

        @Override
        public void onSafetyCollectEnd(com.meituan.sankuai.map.navi.naviengine.model.safety.CommonData commonData,
                List<CollectEndInfo> info) {
            LoganProxy.w("Shadow-MtNavi-" + TAG + " onSafetyCollectEnd() called with: " +
                    "commonData = [" + commonData + "], info = [" + info + "]", 3);
        }

        @Override
        public void onSafetyCollectStart(com.meituan.sankuai.map.navi.naviengine.model.safety.CommonData commonData,
                List<CollectStartInfo> info) {
            LoganProxy.w("Shadow-MtNavi-" + TAG + " onSafetyCollectStart() called with: " +
                    "commonData = [" + commonData + "], info = [" + info + "]", 3);
        }

        @Override
        public void onSafetyEvent(com.meituan.sankuai.map.navi.naviengine.model.safety.CommonData commonData,
                List<SafetyEvent> events) {
            LoganProxy.w("Shadow-MtNavi-" + TAG + " onSafetyEvent() called with: " +
                    "commonData = [" + commonData + "], events = [" + events + "]", 3);
        }

        @Override
        public void onWarningInfo(com.meituan.sankuai.map.navi.naviengine.model.safety.CommonData commonData,
                List<SafetyWarning> warnings) {
            LoganProxy.w("Shadow-MtNavi-" + TAG + " onWarningInfo() called with: " +
                    "commonData = [" + commonData + "], warnings = [" + warnings + "]", 3);
        }
    }

    /**
     * Groups the launch presets and the floating-window switches; each toggle's start state is
     * read from the same flag that its listener writes.
     */
    private FlexboxLayout addFloatJumpDebug(AndyItemViewHelper viewHelper) {
        FlexboxLayout panel = viewHelper.addBtnContainer("诱导浮窗跳转调试", false, true, true, null);
        viewHelper.addDefaultButton(panel, "自测预设", v -> {
            runSelfTestPreset(v);
        });
        viewHelper.addDefaultButton(panel, "车A", v -> {
            runCarPresetA(v);
        });

        viewHelper.addDefaultButton(panel, "骑A", v -> {
            runRidePresetA(v);
        });

        viewHelper.addDefaultButton(panel, "车B", v -> {
            runCarPresetB(v);
        });

        viewHelper.addDefaultButton(panel, "骑B", v -> {
            runRidePresetB(v);
        });

        viewHelper.addDefaultButton(panel, "车C", v -> {
            runCarPresetC(v);
        });

        viewHelper.addDefaultButton(panel, "骑C", v -> {
            runRidePresetC(v);
        });

        // Start state is hasReached(FLAG_BIT_31), the flag that toggleSingleNaviView switches.
        viewHelper.addLabeledToggleButton(panel, "浮窗启动两个导航视图", "浮窗启动单个导航视图", Navigator.getInstance().getDebugger().hasReached(NavigateDebugger.FLAG_BIT_31), (button, isChecked) -> {
            toggleSingleNaviView(button, isChecked);
        });

        // Start state is hasReached(FLAG_BIT_9), the flag that toggleNaviPageDestroy switches and
        // applyDebugPresets turns on.
        viewHelper.addDefaultToggleButton(panel, "导航页NaviPage销毁，不自动结束导航（展示悬浮窗）\n" +
                "天行健不存在这种场景，仅用于验证视图拖动刷新展示正确性", Navigator.getInstance().getDebugger().hasReached(NavigateDebugger.FLAG_BIT_9), (button, isChecked) -> {
            toggleNaviPageDestroy(button, isChecked);
        });

        viewHelper.addDefaultToggleButton(panel, "悬浮窗一直显示\n" +
                        "仅用于测试方便验证展示信息正确性\n" + "不能用于导航页面下浮窗交互测试",
                NaviApiDebugConfig.isFlagAccess(268435456L), (button, isChecked) -> {
                    toggleFloatAlwaysShow(button, isChecked);
                });

        viewHelper.addDefaultButton(panel, "结束导航", v->{
            stopNavigationAction(v);
        });

        return panel;
    }

    /**
     * The skip toggle writes mt_navi_skip_custom_marker_move directly on the business config
     * object. The remaining controls set debug presets and the static destGuidanceType,
     * textMaxWidth and longTextEnabled.
     */
    private void addMarkerAvoidDebug(AndyItemViewHelper viewHelper) {
        FlexboxLayout panel = viewHelper.addBtnContainer("导航marker避让调试（仅可导航后使用）", false, true, true, null);
        viewHelper.addDefaultToggleButton(panel, "跳过避让逻辑",
                Navigator.getInstance().getCommonData().getCloudData().getBusinessConfig().mt_navi_skip_custom_marker_move,
                new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        Navigator.getInstance().getCommonData().getCloudData().getBusinessConfig().mt_navi_skip_custom_marker_move = isChecked;
                    }
                });
        viewHelper.addDefaultButton(panel, "预设数据（导航前点击）", v -> applyMarkerPresetData(v));
        viewHelper.addDefaultButton(panel, "不使用预设数据", v -> disableDebugPreset(v));
        viewHelper.addDefaultButton(panel, "视角移动到终点", v -> moveCameraToEnd(v));
        viewHelper.addDefaultButton(panel, "推荐门", v -> selectRecommendedDoor(v));
        viewHelper.addDefaultButton(panel, "非推荐门", v -> selectNonRecommendedDoor(v));
        viewHelper.addDefaultButton(panel, "门步行", v -> selectDoorStep(v));
        viewHelper.addDefaultButton(panel, "门禁止", v -> selectDoorForbidden(v));
        viewHelper.addDefaultButton(panel, "楼号", v -> selectBuildingNumber(v));
        viewHelper.addDefaultButton(panel, "起点", v -> selectStartPoint(v));
        viewHelper.addDefaultButton(panel, "终点", v -> selectEndPoint(v));
        viewHelper.addDefaultButton(panel, "测试 添加AOI", v -> selectAoi(v));
        viewHelper.addSeekBar(panel, "文本最大宽度", 20, 200, 1, textMaxWidth, new AndyItemViewHelper.SimpleSeekBarListener() {
            @Override
            public void onProgressChanged(@Nullable SeekBar seekBar, int progress, boolean fromUser) {
                textMaxWidth = progress;
            }
        });
        viewHelper.addDefaultToggleButton(panel, "长文本", longTextEnabled, new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                longTextEnabled = isChecked;
            }
        });
    }

    /**
     * Turns on the FPS monitor, sets UIViewDebugOptions spacing to 1, enables debugger flags 23,
     * 24, 25 and 4 through setTimeOffset, selects code 0 and then opens the route page. Per its
     * label it is meant to run before navigation starts.
     */
    private void applyMarkerPresetData(View v) {
        MapsInitializer.setFpsMonitorEnabled(true);
        UIViewDebugOptions.getInstance().setSpacing(1);
        Navigator.getInstance().getDebugger().setTimeOffset(NavigateDebugger.FLAG_BIT_23);
        Navigator.getInstance().getDebugger().setTimeOffset(NavigateDebugger.FLAG_BIT_24);
        Navigator.getInstance().getDebugger().setTimeOffset(NavigateDebugger.FLAG_BIT_25);
        Navigator.getInstance().getDebugger().setTimeOffset(NavigateDebugger.FLAG_BIT_4);
        setDestGuidanceType(0);
        launchRouteDemo();
    }

    /**
     * Passes Integer.MAX_VALUE to autoLockCarTime before moving the camera, then centers the map
     * on the debugger's target at zoom 17. Any exception, including a missing NaviView or map, is
     * caught and printed.
     */
    private void moveCameraToEnd(View v) {
        try {
            NaviView naviView = NaviViewUtil.findNaviView(refreshActivity());
            naviView.setViewOptions(naviView.getViewOptions().autoLockCarTime(Integer.MAX_VALUE));
            Navigator.getInstance().getDebugger().getTargetLatLng();
            AbstractMapView mapView = naviView.getMapView();
            CameraUpdate update = CameraUpdateFactory.newLatLngZoom(Navigator.getInstance().getDebugger().getTargetLatLng(), 17.0F);
            mapView.getMap().moveCamera(update);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Whatever thread the frame-cost callback runs on, View.post runs the text update on the UI
     * thread, where TextView changes have to happen.
     */
    private static void postRenderCost(TextView textView, long costTimeMs) {
        textView.post(new Runnable() {
            @Override
            public void run() {
                showMapRenderCost(costTimeMs, textView);
            }
        });
    }
}
