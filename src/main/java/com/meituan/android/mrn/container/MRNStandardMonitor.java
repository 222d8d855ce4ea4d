/*
 * Tracks whether a React Native page uses only allowed native modules and view components. The
 * constructor registers a UI-manager listener and a bridge-API listener with
 * MRNBridgeInvokeMonitor, and each reported call is checked against a whitelist from
 * MRNStandardReportHornConfig. When that list is null or empty, the check falls back to the
 * built-in arrays. Any miss sets apiValid or componentValid to false for the rest of this
 * instance's life, and the two getters return those flags. The listeners stay registered until
 * unregisterListeners is called.
 */
package com.meituan.android.mrn.container;

import android.text.TextUtils;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.log.BridgeInvokeManager;
import com.meituan.android.mrn.config.horn.MRNStandardReportHornConfig;
import com.meituan.android.mrn.debug.Environments;
import com.meituan.android.mrn.monitor.MRNBridgeInvokeMonitor;

import java.util.List;

public class MRNStandardMonitor {
    /**
     * Built-in component names, consulted only when the configured component whitelist is null or
     * empty.
     */
    private String[] standardComponents = {
            "AndroidHorizontalScrollContentView",
            "AndroidHorizontalScrollView",
            "AndroidProgressBar",
            "AndroidSwipeRefreshLayout",
            "AndroidSwitch",
            "AndroidTextInput",
            "AndroidViewPager",
            "ARTShape",
            "ARTSurfaceView",
            "BeautyBackgroundView",
            "BlurView",
            "BVLinearGradient",
            "GCMRNImageView",
            "GCMRNNativeScrollBarrier",
            "GCMRNNativeTouchBarrier",
            "GCMRNTextView",
            "GCMRNTouchBackground",
            "GestureHandlerRootView",
            "live-player",
            "MRNCardView",
            "MRNContainerModuleItemWrapper",
            "MRNEffectView",
            "MRNListView",
            "MRNListViewCell",
            "MRNListViewFooter",
            "MRNListViewHeader",
            "MRNLottieAnimationView",
            "MRNMapArc",
            "MRNMapCallout",
            "MRNMapCircle",
            "MRNMapMarker",
            "MRNMapMarkerContent",
            "MRNMapPolygon",
            "MRNMapPolylineV2",
            "MRNMediaPlayerView",
            "MRNMediaView",
            "MRNModuleBackgroundViewContainerWrapper",
            "MRNModuleCellsContainerWrapper",
            "MRNModuleDragRefreshViewContainerWrapper",
            "MRNModuleDragRefreshViewItemWrapper",
            "MRNModuleEmptyViewContainerWrapper",
            "MRNModuleExtraViewItemWrapper",
            "MRNModuleFooterCellContainerWrapper",
            "MRNModuleGridCellItemWrapper",
            "MRNModuleGridItemViewItemWrapper",
            "MRNModuleGridSectionItemWrapper",
            "MRNModuleHeaderCellContainerWrapper",
            "MRNModuleHoverCellItemWrapper",
            "MRNModuleHoverViewContainerWrapper",
            "MRNModuleHoverViewItemWrapper",
            "MRNModuleItemWrapper",
            "MRNModuleLoadingFailViewContainerWrapper",
            "MRNModuleLoadingMoreFailViewContainerWrapper",
            "MRNModuleLoadingMoreViewContainerWrapper",
            "MRNModuleLoadingViewContainerWrapper",
            "MRNModuleMaskViewContainerWrapper",
            "MRNModuleModuleContainerWrapper",
            "MRNModuleNormalCellItemWrapper",
            "MRNModulePageBackgroundViewContainerWrapper",
            "MRNModulePopViewContainerWrapper",
            "MRNModulePopViewItemWrapper",
            "MRNModuleReusableViewItemWrapper",
            "MRNModuleReuseViewContainerWrapper",
            "MRNModuleReuseViewsContainerWrapper",
            "MRNModuleScrollCellAttachViewContainerWrapper",
            "MRNModuleScrollCellAttachViewItemWrapper",
            "MRNModuleScrollCellItemWrapper",
            "MRNModuleSectionItemWrapper",
            "MRNModuleSectionsContainerWrapper",
            "MRNModulesVCExtraViewsContainerWrapper",
            "MRNModulesVCItemWrapper",
            "MRNModulesVCPage",
            "MRNModuleTabCellItemWrapper",
            "MRNModuleTabSlideBarContainerWrapper",
            "MRNModuleTabViewItemWrapper",
            "MRNModuleView",
            "MRNModuleViewContainerWrapper",
            "MRNModuleViewItemWrapper",
            "MRNModuleViewsContainerWrapper",
            "MRNModuleWaterfallSectionItemWrapper",
            "MRNMTNativeMapView",
            "MRNMTNativeTextureMapView",
            "MRNProgressBar",
            "MRNScrollTabModuleItemWrapper",
            "MRNShadowView",
            "MRNSkeletonDrawerView",
            "MRNTabModuleItemWrapper",
            "MRNTabModuleTabModulesContainerWrapper",
            "MRNTabModuleTabsModulesContainerWrapper",
            "MRNTabModuleTabViewContainerWrapper",
            "MRNTouchableOpacity",
            "MRNTurboListView",
            "MRNWebView",
            "RCTImageView",
            "RCTModalHostView",
            "RCTPullRefresh",
            "RCTScrollView",
            "RCTSlider",
            "RCTTextInlineImage",
            "RCTView",
            "RCTText",
            "RCTRawText",
            "RCTVirtualText",
            "RNCViewPager",
            "RNCWebView",
            "RNGestureHandlerButton",
            "RNSVGCircle",
            "RNSVGClipPath",
            "RNSVGDefs",
            "RNSVGGroup",
            "RNSVGLine",
            "RNSVGLinearGradient",
            "RNSVGPath",
            "RNSVGRadialGradient",
            "RNSVGRect",
            "RNSVGSvgView",
            "RNSVGTSpan",
            "MRNEffectView",
            "MRNMediaView",
            "RCTTravelSharkPush",
            "RCTTravelPOIMoreMenuView",
            "RCTPriceCalendar",
    };

    /**
     * Built-in module names, consulted only when the configured module whitelist is null or empty.
     */
    private String[] standardApis = {
            "AccessibilityInfo",
            "AccessibilityManager",
            "ActionSheetManager",
            "AlertManager",
            "AndroidPhysicalScreenSize",
            "AppState",
            "AsyncLocalStorage",
            "bindingx",
            "BlobModule",
            "Clipboard",
            "DialogManagerAndroid",
            "ExceptionsManager",
            "FileReaderModule",
            "ImageEditingManager",
            "ImageLoader",
            "IntentAndroid",
            "KeyboardObserver",
            "LinkingManager",
            "LogBox",
            "LottieAnimationView",
            "ModalManager",
            "MRNNativeToJSConfig",
            "Networking",
            "RedBox",
            "RNCCameraRoll",
            "RNCNetInfo",
            "RNCWebViewManager",
            "RNGestureHandlerModule",
            "SoundManager",
            "StatusBarManager",
            "Toast",
            "Vibration",
            "WebSocketModule",
            "PermissionsAndroid",
            "MRNReportModule",
            "UIManager",
            "MSIModule",
            "Timing",
            "MRNAppEventEmitter",
            "MRNMSIEventEmitter",
            "NativeAnimatedModule",
            "MRNModuleAnchorManager",
            "MRNModuleEventsManager",
            "MRNModuleRefreshManager",
            "MRNModuleRegistKeyboardManager",
            "MRNModulesVCPageManager",
            "MRNModuleWhiteBoardManager"
    };

    /**
     * Both listener instances are kept so that unregisterListeners removes the same objects that
     * were added.
     */
    private BridgeInvokeManager.UIManagerListener uiManagerListener = null;
    private MRNBridgeInvokeMonitor.BridgeApiListener bridgeApiListener = null;

    /**
     * Both flags start true and only ever change to false; nothing resets them, so a single
     * non-standard call marks the whole monitor.
     */
    private boolean apiValid = true;
    private boolean componentValid = true;

    public MRNStandardMonitor() {
        registerListeners();
    }

    /**
     * The module check comes first. A non-empty configured list replaces the built-in array, so a
     * module missing from it is not looked up in standardApis. After that, a "Module.method" entry
     * in the bridge whitelist can still accept the call. For example, module Foo with method bar
     * passes if "Foo.bar" is listed there.
     */
    private boolean isStandardApi(String module, String method) {
        List<String> whitelist = MRNStandardReportHornConfig.INSTANCE.getModuleWhitelist();
        if (whitelist != null && whitelist.size() > 0) {
            if (whitelist.contains(module)) return true;
        } else {
            if (standardApis.length > 0) {
                for (String api : standardApis) {
                    // TextUtils.equals compares by value and tolerates a null module name, so a
                    // null simply never matches.
                    if (TextUtils.equals(api, module)) return true;
                }
            }
        }

        List<String> moduleWhitelist = MRNStandardReportHornConfig.INSTANCE.getModuleBridgeWhitelist();
        // With no bridge whitelist, any call that failed the module check is non-standard.
        if (moduleWhitelist != null) {
            return moduleWhitelist.contains(String.format("%s.%s", module, method));
        }
        return false;
    }

    private boolean isStandardComponent(String component) {
        // Same precedence as the module check: a non-empty configured list fully replaces
        // standardComponents, and there is no per-method fallback here.
        List<String> whitelist = MRNStandardReportHornConfig.INSTANCE.getComponentWhitelist();
        if (whitelist != null && whitelist.size() > 0) {
            if (whitelist.contains(component)) return true;
        } else {
            if (standardComponents.length > 0) {
                for (String comp : standardComponents) {
                    if (TextUtils.equals(comp, component)) return true;
                }
            }
        }
        return false;
    }

    void onBridgeApi(ReactApplicationContext reactApplicationContext, String module, String method) {
        if (!isStandardApi(module, method)) {
            // Debug builds print the offending module and method to standard output before the
            // flag is cleared.
            if (Environments.isDebug()) {
                System.out.println("MRNStandardMonitor is not Standard API " + module + " " + method);
            }
            apiValid = false;
        }
    }

    void onUIComponent(ReactApplicationContext reactApplicationContext, String componentName, int viewId) {
        if (!isStandardComponent(componentName)) {
            // Debug builds print the offending component name before the flag is cleared.
            if (Environments.isDebug()) {
                System.out.println("MRNStandardMonitor is not Standard Component " + componentName);
            }
            componentValid = false;
        }
    }

    void registerListeners() {
        // Callbacks through a are forwarded to onUIComponent with the component name and view id;
        // callbacks through b are ignored.
        uiManagerListener = new BridgeInvokeManager.UIManagerListener() {
            @Override
            public void a(ReactApplicationContext reactApplicationContext, String componentName, int viewId) {
                onUIComponent(reactApplicationContext, componentName, viewId);
            }

            @Override
            public void b(ReactApplicationContext reactApplicationContext, String componentName, int viewId) {
                // ignored
            }
        };
        // Registration goes through static methods of MRNBridgeInvokeMonitor, so the listener
        // receives calls until it is removed.
        MRNBridgeInvokeMonitor.addUIManagerListener(uiManagerListener);

        bridgeApiListener = new MRNBridgeInvokeMonitor.BridgeApiListener() {
            @Override
            public void onBridgeApiCall(ReactApplicationContext reactApplicationContext, String moduleName, String methodName) {
                onBridgeApi(reactApplicationContext, moduleName, methodName);
            }
        };
        // Every reported bridge call is passed with its module and method names to onBridgeApi.
        MRNBridgeInvokeMonitor.addBridgeApiListener(bridgeApiListener);
    }

    public void unregisterListeners() {
        // The null checks cover fields that were never assigned; both listeners are removed from
        // the same static registry they were added to.
        if (uiManagerListener != null) {
            MRNBridgeInvokeMonitor.removeUIManagerListener(uiManagerListener);
        }
        if (bridgeApiListener != null) {
            MRNBridgeInvokeMonitor.removeBridgeApiListener(bridgeApiListener);
        }
    }

    /**
     * False as soon as any bridge call since construction failed isStandardApi.
     */
    public boolean isApiStandard() {
        return this.apiValid;
    }

    /**
     * False as soon as any component reported since construction failed isStandardComponent.
     */
    public boolean isComponentStandard() {
        return this.componentValid;
    }
}
