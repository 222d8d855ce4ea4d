/*
 * Controls whether navigation safety reporting runs, from a server config and Horn switches
 * through to registering one NaviSafetyListener with the Navigator. setNaviSafetyConfig parses the
 * config, builds the cooldown checker and sets the two enable flags. startSafetyNavigate then
 * checks the flag together with the Horn switch, initializes the navigator and registers the
 * listener once. stopSafetyNavigate either stops at once or hands a stop time to the listener.
 * Logout messages from EventBus trigger an immediate stop, and isNaviSafetyStarted guards against
 * registering twice.
 */
package com.sankuai.saas.foundation.navi.safety;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.meituan.sankuai.navisdk.api.inside.Navigator;
import com.sankuai.saas.foundation.account.message.LogoutMessage;
import com.sankuai.saas.foundation.horn.HornService;
import com.sankuai.saas.foundation.navi.IInitListener;
import com.sankuai.saas.foundation.navi.NaviService;
import com.sankuai.saas.framework.BundlePlatform;

import javax.annotation.Nullable;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class NaviSafetyManager {
    private final String HORN_KEY_ENABLE_NAVIGATION_SAFETY = "enableNavigationSafety";
    private final String HORN_KEY_ENABLE_UPLOAD_OFFLINE_LOCATION = "enableUploadOfflineSafetyLocation";

    /**
     * recognitionTypes codes: 1 turns on safety event reporting and 2 turns on offline location
     * upload.
     */
    private static final int SWITCH_OPEN = 1;
    private static final int SAFETY_EVENT_SWITCH = 1;
    private static final int SAFETY_LOCATION_SWITCH = 2;

    /**
     * True from the first successful registration until an immediate stop; a deferred stop leaves
     * it true.
     */
    private boolean isNaviSafetyStarted = false;
    private boolean enableNavigationSafety = false;
    private boolean enableUploadOfflineLocation = false;

    private NaviSafetyCooldownChecker mCooldownConfig;
    private NaviSafetyListener mNaviSafetyListener = new NaviSafetyListener();

    private JSONObject naviSafetyConfig;

    /**
     * Holder idiom: the instance, together with its EventBus registration, is created on the first
     * getInstance call.
     */
    private static class InnerHolder {
        private static final NaviSafetyManager INSTANCE = new NaviSafetyManager();
    }

    public static NaviSafetyManager getInstance() {
        return InnerHolder.INSTANCE;
    }

    NaviSafetyManager() {
        EventBus.getDefault().register(this);
    }

    @Subscribe
    public void onReceiveLogoutMsg(LogoutMessage event) {
        // 在退出登录时停止导航安全
        stopSafetyNavigate(null);
    }

    public boolean isEnableNavigationSafety() {
        // Both this manager's flag and the Horn value must be true, and each call also reports the
        // two values as an event.
        boolean openForBroker = BundlePlatform.getService(HornService.class).getBoolean("empower_native_config", HORN_KEY_ENABLE_NAVIGATION_SAFETY, false);
        NaviSafetyReporter.reportEvent("navi_safety_switch_config", "导航安全开关值", "M端开关值:" + enableNavigationSafety + ", horn配置:" + openForBroker);
        return enableNavigationSafety && openForBroker;
    }

    public boolean isEnableUploadOfflineLocation() {
        return enableUploadOfflineLocation && BundlePlatform.getService(HornService.class).getBoolean("empower_native_config", HORN_KEY_ENABLE_UPLOAD_OFFLINE_LOCATION, false);
    }

    /**
     * Expects a non-null object and, when isOpenSecurity is 1, a recognitionTypes array. These
     * branches only set the enable flags to true; the closed branch calls stopSafetyNavigate and
     * leaves the flags as they are.
     */
    public void setNaviSafetyConfig(JSONObject jsonObject) {
        naviSafetyConfig = jsonObject;
        int isOpen = naviSafetyConfig.getIntValue("isOpenSecurity");
        if (isOpen == SWITCH_OPEN) {
            JSONArray recognitionEnables = naviSafetyConfig.getJSONArray("recognitionTypes");
            for (int i = 0; i < recognitionEnables.size(); i++) {
                int type = recognitionEnables.getIntValue(i);
                switch (type) {
                    case SAFETY_EVENT_SWITCH:
                        // The new checker is pushed to the listener immediately, so an already
                        // registered listener uses the new thresholds on its next callback.
                        mCooldownConfig = NaviSafetyConfigBuilder.fromJson(naviSafetyConfig.getJSONObject("respData"));
                        mNaviSafetyListener.setNaviSafetyCooldownConfig(mCooldownConfig);
                        enableNavigationSafety = true;
                        break;
                    case SAFETY_LOCATION_SWITCH:
                        enableUploadOfflineLocation = true;
                        break;
                }
            }
        } else {
            // Has no effect unless safety has already been started.
            stopSafetyNavigate(null);
        }
    }

    public void startSafetyNavigate() {
        if (!isEnableNavigationSafety()) {
            return;
        }
        // Registration happens inside the init callback; onFailure only reports the SDK error.
        BundlePlatform.getService(NaviService.class).initNavigator(new IInitListener() {
            @Override
            public void onSuccess() {
                try {
                    if (isNaviSafetyStarted) {
                        return;
                    }
                    isNaviSafetyStarted = true;
                    // Reapplied here because an immediate stop clears the listener's checker.
                    mNaviSafetyListener.setNaviSafetyCooldownConfig(mCooldownConfig);
                    Navigator.getInstance().registerSafetyListener(mNaviSafetyListener);
                    NaviSafetyReporter.reportEvent("navi_safety_start_success", "导航安全开启成功", null);
                } catch (Exception e) {
                    NaviSafetyReporter.reportException("navi_safety_start_failure", "navi_safety_inner_exception", e.getMessage());
                }
            }

            @Override
            public void onFailure(String result) {
                NaviSafetyReporter.reportException("navi_safety_start_failure", "navi_sdk_initialize_failure", result);
            }
        });
    }

    /**
     * A null argument stops at once: it clears the listener state and unregisters the listener. A
     * time string defers the stop to the listener, which unregisters itself on its first callback
     * after that time.
     */
    public void stopSafetyNavigate(@Nullable String stopTime) {
        if (!isNaviSafetyStarted) {
            return;
        }
        try {
            if (stopTime == null) {
                isNaviSafetyStarted = false;
                mNaviSafetyListener.setNaviSafetyCooldownConfig(null);
                mNaviSafetyListener.setStopTime(null);
                Navigator.getInstance().unregisterSafetyListener(mNaviSafetyListener);
            } else {
                // isNaviSafetyStarted stays true in this branch, so a later startSafetyNavigate
                // returns early in onSuccess, even after the listener has unregistered itself.
                mNaviSafetyListener.setStopTime(stopTime);
            }
        } catch (Exception e) {
            NaviSafetyReporter.reportException("navi_safety_stop_failure", "navi_sdk_inner_failure", e.getMessage());
        }
    }
}
