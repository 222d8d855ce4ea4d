/*
 * Wraps a platform Toast whose content view is a ToastView, and exposes setters for text, icon,
 * position and duration as well as style application from a ToastStyle. Position and duration are
 * cached, so setting the same value again skips the Toast call. installHook uses reflection to
 * replace the Toast's internal handler with a SafeHandlerProxy that wraps the original. It
 * resolves the reflected fields once and applies the wrap at most once per instance after it
 * succeeds.
 */
package com.sankuai.saas.common.util.toast;

import android.content.Context;
import android.os.Handler;
import android.view.Gravity;
import android.widget.Toast;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.sankuai.saas.common.util.handler.SafeHandlerProxy;
import com.sankuai.saas.common.util.log.SaLogger;
import com.sankuai.saas.common.util.ui.UIUtils;
import com.sankuai.saas.framework.utils.Preconditions;

import java.lang.reflect.Field;

public class SaasToast {

    static final int DEFAULT_POSITION = ToastPosition.CENTER;

    static final int DEFAULT_DURATION = ToastDuration.LENGTH_SHORT;


    private final Toast toast;

    private final ToastView toastView;

    private int position = DEFAULT_POSITION;

    private int duration = DEFAULT_DURATION;

    /**
     * Becomes true only after a successful wrap, which stops a later call from wrapping the proxy
     * again.
     */
    private boolean hooked = false;

    /**
     * Cached reflection fields for the Toast's inner object and its handler; once found, they are
     * reused.
     */
    private Field toastTnField = null;

    private Field toastHandlerField = null;

    public SaasToast(Context context) {
        this.toast = new Toast(context);
        this.toastView = new ToastView(context);
        initToast();

    }

    private boolean resolveHookFields() {
        boolean hookResolved = true;

        try {
            if (toastTnField == null) {
                toastTnField = Toast.class.getDeclaredField("mTN");
                toastTnField.setAccessible(true);
            }
            if (toastHandlerField == null) {
                // Depends on the first field having resolved. If that lookup threw, this line is
                // skipped and the check below reports failure.
                toastHandlerField = toastTnField.getType().getDeclaredField("mHandler");
                toastHandlerField.setAccessible(true);
            }
        } catch (Exception ex) {
            SaLogger.debugWithThrowable("Debug", "get toast handler field fail", ex);
        }

        // A partial result, with the first field found and the second not, also returns false; the
        // next call retries only the missing field.
        if (toastTnField == null || toastHandlerField == null) {
            hookResolved = false;
        }

        return hookResolved;
    }

    private void initToast() {
        // Matches DEFAULT_POSITION, so the cached position field agrees with the Toast's gravity
        // from the start.
        toast.setGravity(Gravity.CENTER, 0, 0);

        toast.setDuration(DEFAULT_DURATION);
        toast.setView(toastView);
    }

    private boolean hookHandler() {
        try {
            Object tn = toastTnField.get(toast);
            Handler preHandler = (Handler) toastHandlerField.get(tn);

            // Reads the current handler, then stores the proxy in its place on the same inner
            // object.
            toastHandlerField.set(tn, new SafeHandlerProxy(preHandler));
            return true;
        } catch (Exception ex) {
            SaLogger.debugWithThrowable("Debug", "hook toast handler fail", ex);
        }

        return false;
    }

    public void applyStyle(@NonNull ToastStyle style) {
        Preconditions.requireNonNull(style);

        setPosition(style.getPosition());
        setDuration(style.getDuration());
        // Position and duration go to the Toast itself. The remaining fields go to the view, which
        // compares each one with its cached value.
        toastView.applyStyle(style);
    }

    @MainThread
    public void installHook() {
        if (!hooked && resolveHookFields()) {
            hooked = hookHandler();
        }
    }

    public void setDuration(@ToastDuration int duration) {
        if (this.duration == duration) {
            return;
        }
        this.duration = duration;
        toast.setDuration(duration);
    }

    public void setPosition(@ToastPosition int position) {
        if (this.position == position) {
            return;
        }
        this.position = position;
        switch (position) {
            case ToastPosition.CENTER:
                toast.setGravity(Gravity.CENTER, 0, 0);
                break;
            case ToastPosition.TOP:
                toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, UIUtils.dpToPx(50));
                break;
            case ToastPosition.BOTTOM:
            default:
                // Any unknown value falls through to bottom placement. Top and bottom placement
                // both use a 50dp offset from the screen edge.
                toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, UIUtils.dpToPx(50));
                break;
        }
    }

    public void cancel() {
        toast.cancel();
    }

    public void setIcon(@Nullable String icon) {
        toastView.setIcon(icon);
    }

    public void setText(@NonNull String content) {
        toastView.setText(content);
    }

    public void show() {
        toast.show();
    }

}
