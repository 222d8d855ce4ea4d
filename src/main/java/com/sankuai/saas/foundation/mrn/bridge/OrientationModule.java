/*
 * Lets JavaScript read and change the screen orientation. The getters resolve at once: the current
 * activity's requested orientation as a string, and whether toggling is enabled per
 * MRNScreenOrientationUtil. The changing methods post their work to the main thread, either
 * locking the current activity to landscape or portrait and entering or leaving immersive mode, or
 * flipping the stored orientation and relaunching the app in a cleared task.
 */
package com.sankuai.saas.foundation.mrn.bridge;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.module.annotations.ReactModule;
import com.sankuai.saas.common.util.SaContext;
import com.sankuai.saas.common.util.scheduler.MainHandlerSchedulers;
import com.sankuai.saas.common.util.ui.ActivityUtils;
import com.sankuai.saas.foundation.mrn.util.MRNScreenOrientationUtil;

@ReactModule(name = OrientationModule.MODULE_NAME)
public class OrientationModule extends ReactContextBaseJavaModule {

    static final String MODULE_NAME = "orientation";

    public OrientationModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return MODULE_NAME;
    }

    /**
     * Only delegates to the superclass; the module holds no state to release.
     */
    @Override
    public void onCatalystInstanceDestroy() {
        super.onCatalystInstanceDestroy();
    }

    @ReactMethod
    public void getCurrentOrientation(Promise promise){
        Activity activity = getCurrentActivity();
        if (!ActivityUtils.isActivityDestroyed(activity)) {
            // The value is an ActivityInfo constant as text, e.g. "0" for landscape or "1" for
            // portrait; without a live activity it is "-1", the unspecified constant.
            promise.resolve(String.valueOf(activity.getRequestedOrientation()));
        } else {
            promise.resolve(String.valueOf(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED));
        }
    }

    @ReactMethod
    public void isOrientationToggleEnabled(Promise promise){
        promise.resolve(MRNScreenOrientationUtil.isOrientationToggleEnable());
    }



    @ReactMethod
    public void changeOrientationAndRebootApp(ReadableMap map){
        // Runs on the main thread through MainHandlerSchedulers rather than on the bridge thread
        // that invokes React methods.
        MainHandlerSchedulers.post(() -> {
            // The stored orientation is changed before relaunching, so the restarted activities
            // can pick up the new setting.
            MRNScreenOrientationUtil.changeScreenOrientation();
            Context context = SaContext.getContext();
            Intent intent = context.getPackageManager()
                    .getLaunchIntentForPackage(context.getPackageName());
            // NEW_TASK is required when starting an activity from a non-activity context;
            // CLEAR_TASK removes the existing activities, so the app restarts from its launch
            // activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
            context.startActivity(intent);
        });
    }

    @ReactMethod
    public void lockToLandscape(ReadableMap map) {
        MainHandlerSchedulers.post(() -> {
            // fullScreen is read inside the posted task and decides immersive mode after the
            // orientation lock.
            boolean fullScreen = map.getBoolean("fullScreen");
            Activity activity = getCurrentActivity();
            if (!ActivityUtils.isActivityDestroyed(activity)) {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                setFullscreen(fullScreen, activity);
            }
        });
    }

    @ReactMethod
    public void lockToPortrait(ReadableMap map){
        MainHandlerSchedulers.post(() -> {
            boolean fullScreen = map.getBoolean("fullScreen");
            Activity activity = getCurrentActivity();
            if (!ActivityUtils.isActivityDestroyed(activity)) {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                setFullscreen(fullScreen, activity);
            }
        });
    }

    /**
     * true enters immersive mode and false leaves it, on the given activity.
     */
    private void setFullscreen(boolean fullscreen,Activity currentActivity){
        if(fullscreen){
            ActivityUtils.enterImmersiveMode(currentActivity);
        }else{
            ActivityUtils.exitImmersiveMode(currentActivity);
        }
    }
}
