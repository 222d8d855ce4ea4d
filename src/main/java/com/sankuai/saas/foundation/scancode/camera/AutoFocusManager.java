/*
 * Keeps the camera refocusing in a loop while preview runs, but only if the camera's focus mode at
 * construction is auto or macro. start moves the state from INIT to RUNNING and asks for a focus
 * on an IO thread. Each autofocus callback, whether focus succeeded or not, posts the next request
 * to the main-thread handler two seconds later. A failed focus call goes through the same
 * callback, so the cycle keeps going. stop moves RUNNING to STOPPED and drops the pending request;
 * the state never returns to INIT, so an instance runs at most once.
 */
package com.sankuai.saas.foundation.scancode.camera;

import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import com.sankuai.saas.common.util.log.SaLogger;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import rx.Observable;
import rx.functions.Actions;
import rx.schedulers.Schedulers;

public class AutoFocusManager implements Camera.AutoFocusCallback {

    private static final long AUTO_FOCUS_INTERVAL_MS = 2000L;

    private static final Set<String> FOCUS_MODES_CALLING_AF;
    private static final int INIT   = 0;
    private static final int RUNNING  = 1;
    private static final int STOPPED  = 2;

    static {
        FOCUS_MODES_CALLING_AF = new HashSet<>(2);
        FOCUS_MODES_CALLING_AF.add(Camera.Parameters.FOCUS_MODE_AUTO);
        FOCUS_MODES_CALLING_AF.add(Camera.Parameters.FOCUS_MODE_MACRO);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    @NonNull
    private final Camera camera;
    private final boolean useAutoFocus;
    /**
     * Holds INIT, RUNNING or STOPPED; 0 is INIT.
     */
    private final AtomicInteger state = new AtomicInteger(0);

    private final Runnable delayAutoFocus = () -> startFocus();

    public AutoFocusManager(@NonNull Camera camera) {
        this.camera = camera;
        String currentFocusMode = camera.getParameters().getFocusMode();
        // The mode is read once here, so later focus-mode changes do not turn the loop on or off.
        useAutoFocus = FOCUS_MODES_CALLING_AF.contains(currentFocusMode);
    }

    private void startFocus() {
        // Clears any queued request so a direct call and a posted one cannot both be pending.
        handler.removeCallbacks(delayAutoFocus);
        Observable.fromCallable(() -> {
                  // The state is checked again on the IO thread, so a stop that lands before this
                  // runs skips the camera call.
                  if (state.get() == RUNNING) {
                      camera.autoFocus(AutoFocusManager.this);
                      return true;
                  }
                  return false;
              })
              .doOnError(throwable -> {
                  SaLogger.errorWithThrowable("scancode", "Unexpected exception while focusing", throwable);
                  // Try again later to keep cycle going
                  onAutoFocus(false, camera);
              })
              .subscribeOn(Schedulers.io())
              .subscribe(Actions.empty(), Actions.empty());
    }

    @Override
    public void onAutoFocus(boolean success, Camera camera) {
        // Callbacks that arrive after stop do not schedule another round, which ends the loop.
        if (state.get() == RUNNING) {
            handler.removeCallbacks(delayAutoFocus);
            handler.postDelayed(delayAutoFocus, AUTO_FOCUS_INTERVAL_MS);
        }
    }

    void start() {
        if (useAutoFocus && state.compareAndSet(INIT, RUNNING)) {
            startFocus();
        }
    }

    void stop() {
        if (useAutoFocus && state.compareAndSet(RUNNING, STOPPED)) {
            handler.removeCallbacks(delayAutoFocus);
        }
    }

}
