/*
 * Holds the process-wide behavior record in a lazily created singleton: four bounded storages for
 * clicks, text input, touches and accelerometer readings. Each record method adds an entry only
 * while enabled is true, stamping it with the milliseconds since markStart. attachToken pauses
 * recording, drains all four storages into strings, adds the elapsed time, activity and
 * application info, a signature of the request parameters and environment flags, and then stores
 * the compressed and encoded JSON under "_token" in the caller's map. reset clears everything and
 * drops the singleton, so the next getInstance starts over.
 */
package com.meituan.android.yoda.model.behavior.collection;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;

import com.meituan.android.common.mtguard.MTGuard;
import com.meituan.android.yoda.model.behavior.Printer;
import com.meituan.android.yoda.model.behavior.entry.AcceleratorEntry;
import com.meituan.android.yoda.model.behavior.entry.ClickEntry;
import com.meituan.android.yoda.model.behavior.entry.InputEntry;
import com.meituan.android.yoda.model.behavior.entry.TouchEntry;
import com.meituan.android.yoda.model.behavior.tool.ActivityLifecycleHookTool;
import com.meituan.android.yoda.model.behavior.tool.EncryptTool;
import com.meituan.android.yoda.util.Utils;
import com.meituan.android.yoda.util.ViewUtil;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * 负责实际记录touch，click，input，accelerator事件的信息。
 */
public class DataKeeper {

    /**
     * Volatile so that the double-checked locking in getInstance publishes a fully constructed
     * object to other threads.
     */
    private static volatile DataKeeper instance;
    /**
     * Written by attachToken and reset and read by the record methods, possibly on other threads,
     * hence volatile.
     */
    private volatile boolean enabled = true;
    /**
     * Zero means not started; markStart sets it once, and resetTime returns it to zero.
     */
    private long startTime = 0;

    /**
     * Storage keeps at most its threshold of entries by dropping the oldest, so this holds the
     * latest 15 clicks.
     */
    private final Storage<ClickEntry> clicks = new Storage<>(15);
    /**
     * Input storage is created in combine mode, so entries that compare equal are merged instead
     * of stored twice.
     */
    private final Storage<InputEntry> inputs = new Storage<>(15, true);
    private final Storage<TouchEntry> touches = new Storage<>(60);
    private final Storage<AcceleratorEntry> accelerators = new Storage<>(60);

    public static DataKeeper getInstance() {

        if (instance == null) {
            synchronized (DataKeeper.class) {
                if (instance == null) {
                    instance = new DataKeeper();
                }
            }
        }
        return instance;
    }

    private DataKeeper() {
    }

    public void attachToken(HashMap<String, String> mapParams) {
        // A null map or one that already has a token is left unchanged.
        if (mapParams != null && !mapParams.containsKey("_token")) {
            // Recording is paused while the buffers are drained, so events arriving now are
            // dropped instead of being split between this token and the next.
            enabled = false;
            HashMap<String, Object> mapTemp = new HashMap<>(16);
            mapTemp.put("sT", elapsedTime());

            Activity activity = ActivityLifecycleHookTool.getResumedActivity();
            // When there is no usable resumed activity, "[]" is stored instead of activity info.
            if (ViewUtil.isActivityUnavailable(activity)) {
                activity = null;
            }
            //bI
            mapTemp.put("bI", activity == null ? "[]" : Utils.getActivityInfo(activity).toString());

            //brR
            mapTemp.put("brR", ActivityLifecycleHookTool.getApplication() != null ? Printer.describe(ActivityLifecycleHookTool.getApplication()) : "[]");

            //aT
            mapTemp.put("aT", takeClicks(true));

            //kT
            mapTemp.put("kT", takeInputs(true));

            //tT
            mapTemp.put("tT", takeTouches(true));

            //gT
            mapTemp.put("gT", takeAccelerators(true));

            // cts
            mapTemp.put("cts", System.currentTimeMillis());

            //sign
            mapTemp.put("sign", EncryptTool.encryptBody(mapParams));
            // All checks run before any flag is put, so an exception from any one of them leaves
            // every environment flag and evD out of the token.
            try {
                String evD = MTGuard.getEnvCheckDyn();
                boolean isEmu = MTGuard.isEmu();
                boolean isRoot = MTGuard.isRoot();
                boolean hasMalware = MTGuard.hasMalware();
                boolean isDarkSystem = MTGuard.isDarkSystem();
                boolean isVirtualLocation = MTGuard.isVirtualLocation();
                boolean isRemoteCall = MTGuard.isRemoteCall();
                boolean isSigCheckOK = MTGuard.isSigCheckOK();
                boolean inSandBox = MTGuard.inSandBox();
                boolean isHook = MTGuard.isHook();
                boolean isDebug = MTGuard.isDebug();
                boolean isProxy = MTGuard.isProxy();
                boolean isCameraHack = MTGuard.isCameraHack();

                mapTemp.put("isEmu", isEmu);
                mapTemp.put("isRoot", isRoot);
                mapTemp.put("hasMalware", hasMalware);
                mapTemp.put("isDarkSystem", isDarkSystem);
                mapTemp.put("isVirtualLocation", isVirtualLocation);
                mapTemp.put("isRemoteCall", isRemoteCall);
                mapTemp.put("isSigCheckOK", isSigCheckOK);
                mapTemp.put("inSandBox", inSandBox);
                mapTemp.put("isHook", isHook);
                mapTemp.put("isDebug", isDebug);
                mapTemp.put("isProxy", isProxy);
                mapTemp.put("isCameraHack", isCameraHack);
                mapTemp.put("evD", evD);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Recording resumes before encoding, since the buffers have already been drained.
            enabled = true;
            mapParams.put("_token", EncryptTool.compressAndEncode(new JSONObject(mapTemp).toString()));
        }
    }

    public void recordAccelerator(float x, float y, float z) {
        if (enabled) {
            accelerators.add(AcceleratorEntry.obtain(x, y, z, elapsedTime()));
        }
    }

    public void recordClick(View clickView, MotionEvent event) {
        if (enabled) {
            // Raw coordinates are screen-relative; a click on no view is stored with the class
            // name "Empty Zone".
            clicks.add(ClickEntry.obtain(event.getRawX(), event.getRawY(),
                    clickView == null ? "Empty Zone" : clickView.getClass().getName(),
                    ViewUtil.getViewIdOrHash(clickView)));
        }
    }

    public void recordInput(CharSequence input, int viewID) {
        if (enabled) {
            inputs.add(InputEntry.obtain(input, viewID, elapsedTime()));
        }
    }

    public void markStart() {
        // 重复调用不会覆盖已记录的开始时间
        if (startTime <= 0) {
            startTime = System.currentTimeMillis();
        }
    }

    /**
     * Each MotionEvent in the list becomes its own touch entry with its pointer count and elapsed
     * time.
     */
    public void recordTouches(List<MotionEvent> motionEvents) {
        if (enabled) {
            for (MotionEvent event : motionEvents) {
                touches.add(TouchEntry.obtain(event.getRawX(), event.getRawY(), event.getPointerCount(), elapsedTime()));
            }
        }
    }

    /**
     * Disables and empties this object and then drops the singleton; code still holding this
     * reference records nothing, while getInstance returns a new, enabled keeper.
     */
    public void reset() {
        enabled = false;
        clicks.clear2();
        inputs.clear2();
        touches.clear2();
        accelerators.clear2();
        resetTime();
        instance = null;
    }

    private void resetTime() {
        startTime = 0;
    }

    /**
     * Before markStart, or after reset, startTime is 0, so the value equals the current wall-clock
     * millis.
     */
    private long elapsedTime() {
        return (System.currentTimeMillis() - startTime);
    }

    /**
     * Arrays.toString joins the entries as "[a, b]"; an empty storage gives "[]".
     */
    public String takeAccelerators(boolean clearAfter) {
        return Arrays.toString(accelerators.snapshot(clearAfter));
    }

    public String takeClicks(boolean clearAfter) {
        return Arrays.toString(clicks.snapshot(clearAfter));
    }

    public String takeInputs(boolean clearAfter) {
        return Arrays.toString(inputs.snapshot(clearAfter));
    }

    public String takeTouches(boolean clearAfter) {
        return Arrays.toString(touches.snapshot(clearAfter));
    }
}
