/*
 * Covers the screen with a full-size popup over a target view and holds a screen-dim wake lock
 * while it is shown, so the display stays on but dimmed. show acquires the lock and displays the
 * popup; hide and destroy dismiss the popup and release the lock. After destroy the instance must
 * not be used again, because its fields are null.
 */
package com.sankuai.xm.imui.common.util;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.PowerManager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

public class ScreenLock {
    private PopupWindow popupWindow;
    private PowerManager.WakeLock wakeLock;  // 唤醒锁

    public ScreenLock(Context context) {
        popupWindow = new PopupWindow(new View(context), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        PowerManager powerManager = (PowerManager) context.getApplicationContext().getSystemService(Context.POWER_SERVICE);
        wakeLock = powerManager.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "dim_wake_loc");
        // Not reference counted, so a single release undoes any number of acquires; the isHeld
        // checks below avoid repeated calls.
        wakeLock.setReferenceCounted(false);
    }

    private static void acquireWakeLock(PowerManager.WakeLock wakeLock) {
        if (wakeLock != null && !wakeLock.isHeld()) {
            wakeLock.acquire();
        }
    }

    private static void releaseWakeLock(PowerManager.WakeLock wakeLock) {
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }
    }

    public final void destroy() {
        releaseWakeLock(wakeLock);
        wakeLock = null;
        popupWindow.dismiss();
        popupWindow = null;
    }

    public final void show(Drawable background, View targetView) {
        acquireWakeLock(wakeLock);
        popupWindow.setBackgroundDrawable(background);
        popupWindow.showAtLocation(targetView, Gravity.CENTER, 0, 0);
    }

    public final void hide() {
        popupWindow.dismiss();
        releaseWakeLock(wakeLock);
    }

    public final boolean isShowing() {
        return popupWindow.isShowing();
    }

    public final void showDimmed(View targetView) {
        // An alpha of 224 out of 255 gives a mostly opaque black cover.
        show(new ColorDrawable(Color.argb(224, 0, 0, 0)), targetView);
    }
}
