/*
 * Sends "onWindowInfoChange" through the dispatcher when a freshly built window-info response
 * differs from the previous one. The response is rebuilt on container resume and on an
 * "onConfigurationChanged" container event; the container event also takes orientation from the
 * new Configuration. Nothing is built until initialize has set the dispatcher and setMsiContext
 * has set the activity context. Each rebuilt response becomes the baseline for the next
 * comparison, whether or not it was sent.
 */
package com.meituan.msi.module;

import android.content.Context;
import android.content.res.Configuration;

import com.meituan.msi.api.systeminfo.SystemInfoApi;
import com.meituan.msi.api.systeminfo.WindowInfoChangeResponse;
import com.meituan.msi.api.systeminfo.WindowInfoMtParam;
import com.meituan.msi.bean.MsiContext;
import com.meituan.msi.context.IActivityContext;
import com.meituan.msi.dispather.IContainerEvent;
import com.meituan.msi.dispather.IMsiDispatcher;
import com.meituan.msi.lifecycle.IContainerLifeCycle;
import com.meituan.msi.util.ScreenUtil;

/**
 * @Description onWindowInfoChanged 检测以下字段 (均一致时不下发)
 * screenWidth,
 * screenHeight,
 * windowWidth,
 * windowHeight,
 * pixelRatio,
 * orientation,
 * _mt里的参数
 */
public class OnWindowInfoChangedEvent implements ApiModule, IContainerLifeCycle, IContainerEvent {

    private WindowInfoChangeResponse lastResponse;
    private IMsiDispatcher dispatcher;
    private SystemInfoApi.ISystemInfoWindow windowInfo;

    private IActivityContext activityContext;

    private void updateWindowInfo(Configuration config) {
        if (dispatcher == null || activityContext == null) {
            return;
        }
        // windowInfo comes from setWindowInfo and stays null until that is called.
        WindowInfoChangeResponse response = SystemInfoApi.buildWindowInfoResponse(activityContext.getActivity(), windowInfo, -1, null);
        if (config != null) {
            response.orientation = ScreenUtil.convertOrientation(config.orientation);
        }

        if (isWindowInfoChanged(response)) {
            dispatcher.sendSimpleEvent("onWindowInfoChange", response);
        }

        // Stored even when unchanged, so the next comparison uses the newest response.
        lastResponse = response;
    }

    private boolean isWindowInfoChanged(WindowInfoChangeResponse response) {
        if (response == null) {
            return false;
        }
        // The first response after creation always counts as changed and is sent.
        if (lastResponse == null) {
            return true;
        }
        // Any difference in these top-level fields sends the event before _mt is examined.
        if (lastResponse.pixelRatio != response.pixelRatio ||
                lastResponse.screenHeight != response.screenHeight ||
                lastResponse.screenWidth != response.screenWidth ||
                lastResponse.windowWidth != response.windowWidth ||
                lastResponse.windowHeight != response.windowHeight ||
                lastResponse.orientation != response.orientation) {
            return true;
        }

        //判断_mt数据是否有变化
        WindowInfoMtParam lastMt = lastResponse._mt;
        WindowInfoMtParam currentMt = response._mt;
        // The same reference, including both being null, means no change. Exactly one null counts
        // as a change. Otherwise each listed _mt field is compared.
        if (lastMt == currentMt) {
            return false;
        }

        return lastMt == null || currentMt == null ||
                lastMt.softMenuBarEnabled != currentMt.softMenuBarEnabled ||
                lastMt.realWindowHeight != currentMt.realWindowHeight ||
                lastMt.screenFontScale != currentMt.screenFontScale ||
                lastMt.softMenuBarHeight != currentMt.softMenuBarHeight ||
                lastMt.windowFontScale != currentMt.windowFontScale ||
                lastMt.windowPixelRatio != currentMt.windowPixelRatio;
    }

    @Override
    public void dispatchContainerEvent(String event, Object data) {
        if ("onConfigurationChanged".equals(event)) {
            Configuration config = null;
            // A payload that is not a Configuration still triggers a rebuild, only without the
            // orientation override.
            if (data instanceof Configuration) {
                config = (Configuration) data;
            }
            updateWindowInfo(config);
        }
    }

    @Override
    public void initialize(Context context, IMsiDispatcher dispatcher) {
        this.dispatcher = dispatcher;
    }

    @Override
    public void release(Context context) {

    }

    @Override
    public void setMsiContext(MsiContext msiContext) {
        this.activityContext = msiContext.getActivityContext();
    }


    @Override
    public void onCreate() {

    }

    @Override
    public void onResume() {
        // Resume passes no Configuration, so orientation comes from the builder alone.
        updateWindowInfo(null);
    }

    @Override
    public void onPause() {

    }

    @Override
    public void onDestroy() {

    }

    public void setWindowInfo(SystemInfoApi.ISystemInfoWindow windowInfo) {
        this.windowInfo = windowInfo;
    }
}
