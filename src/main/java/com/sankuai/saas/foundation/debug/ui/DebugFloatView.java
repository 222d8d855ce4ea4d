/*
 * Shows a draggable floating button over other apps as a debug entry; a tap routes to the
 * debug/debugBoard path, the uri on DebugBoardActivity's Router annotation. show adds the button
 * once, and only when a WindowManager exists and overlay permission is granted; dismiss removes it
 * and clears floatView and layoutParams so a later show can add it again. While the button is
 * attached, onTouch moves its window with the finger and onClick handles taps.
 */
package com.sankuai.saas.foundation.debug.ui;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.os.Build;
import android.provider.Settings;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.sankuai.saas.common.util.SaContext;
import com.sankuai.saas.common.util.ui.ViewUtils;
import com.sankuai.saas.foundation.R;
import com.sankuai.saas.framework.BundlePlatform;
import com.sankuai.saas.framework.utils.UriBuilder;

public final class DebugFloatView implements IDebugEntrance, View.OnTouchListener, View.OnClickListener {

    @NonNull
    private final Context context;

    @Nullable
    private final WindowManager wm;

    /**
     * Non-null exactly while the button is attached; show checks it to avoid adding a second
     * window.
     */
    @Nullable
    private ImageView floatView;

    private WindowManager.LayoutParams layoutParams;

    /**
     * Last raw screen position of the finger, updated on every move so each delta is measured from
     * the previous event.
     */
    private float xInScreen;

    private float yInScreen;

    public DebugFloatView(@NonNull Context context) {
        this.context = context;
        this.wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    }

    /**
     * 检查悬浮窗权限
     */
    private boolean checkAlertPermission() {
        // From Android M overlay access is a special setting read by canDrawOverlays; earlier
        // versions check the manifest permission.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return Settings.canDrawOverlays(this.context);
        } else {
            return ContextCompat.checkSelfPermission(this.context, Manifest.permission.SYSTEM_ALERT_WINDOW) == PackageManager.PERMISSION_GRANTED;
        }
    }

    /**
     * 创建悬浮按钮并添加到窗口
     */
    private void addDebugView(Context context, @NonNull WindowManager wm) {
        floatView = new ImageView(context);
        floatView.setImageResource(R.drawable.saas_foundation_debug_float);
        floatView.setOnTouchListener(this);
        floatView.setOnClickListener(this);
        layoutParams = new WindowManager.LayoutParams();
        // Square button, with both sides taken from the same dimension resource.
        layoutParams.height = layoutParams.width = ViewUtils.getDimenPixelSize(R.dimen.saas_common_util_D48);
        // TYPE_APPLICATION_OVERLAY is the overlay window type from Android O on; older versions
        // use TYPE_PHONE.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            layoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
        }
        // Not focusable, so key input and focus stay with the window underneath.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        layoutParams.format = PixelFormat.TRANSPARENT;
        // With END gravity, x is the distance from the right edge, which is why onTouch subtracts
        // horizontal movement.
        layoutParams.gravity = Gravity.TOP | Gravity.END;
        wm.addView(floatView, layoutParams);
    }

    @Override
    public void dismiss() {
        if (null != wm && null != floatView) {
            wm.removeView(floatView);
            floatView = null;
            layoutParams = null;
        }
    }

    @Override
    public void onClick(View v) {
        BundlePlatform.route(SaContext.getContext(), UriBuilder.create().setScheme(SaContext.getAppName()).setHost("debug").setPath("/debugBoard").build());
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Touches are ignored when no window manager was obtained.
        if (null == wm) {
            return false;
        }

        final int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN: {
                xInScreen = event.getRawX();
                yInScreen = event.getRawY();
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                final float xInScreenNow = event.getRawX();
                final float yInScreenNow = event.getRawY();

                // Example: with x at 100 and the finger moving 10 px right and 5 px down, x
                // becomes 90 and y grows by 5, so the button follows the finger.
                final float xDiff = xInScreenNow - xInScreen;
                final float yDiff = yInScreenNow - yInScreen;

                xInScreen = xInScreenNow;
                yInScreen = yInScreenNow;

                // layout 是右上角起始
                layoutParams.x = (int) (layoutParams.x - xDiff);
                layoutParams.y = (int) (layoutParams.y + yDiff);
                // Zero means no window animation resource, so position updates apply without one.
                layoutParams.windowAnimations = 0;

                wm.updateViewLayout(floatView, layoutParams);
                break;
            }
        }
        // Returning false lets the view's own touch handling run, so the click listener still gets
        // taps.
        return false;
    }

    @Override
    public void show() {
        if (null == wm) {
            return;
        }
        // Already shown; a second call adds nothing.
        if (null != floatView) {
            return;
        }

        // Without permission nothing is added and floatView stays null.
        if (checkAlertPermission()) {
            addDebugView(context, wm);
        }
    }
}
