/*
 * Subclasses send the request in call(uuid) and pass the protected callback as the network
 * listener. callback moves each answer onto the main looper and forwards it to the listener given
 * at construction, but only while the activity is still there and usable.
 */
package com.meituan.android.yoda.callbacks;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;

import com.meituan.android.yoda.bean.YodaResult;
import com.meituan.android.yoda.interfaces.IRequestListener;
import com.meituan.android.yoda.retrofit.Error;
import com.meituan.android.yoda.util.ViewUtil;

import java.lang.ref.WeakReference;

/**
 * One request to the verification server for a page: call sends it, and callback hands the answer
 * to the listener on the main thread, unless the page's activity has gone meanwhile.
 */
public abstract class BaseCaller {
    /**
     * One handler on the main looper, shared by all callers.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    /**
     * Held weakly so that a pending request does not keep a closed activity in memory.
     */
    private final WeakReference<FragmentActivity> activityRef;
    private final IRequestListener<YodaResult> listener;

    protected final IRequestListener<YodaResult> callback = new IRequestListener<YodaResult>() {
        @Override
        public void onSuccess(String requestCode, @NonNull YodaResult payload) {
            MAIN.post(() -> {
                // Checked when the post runs rather than when the answer arrives, so an activity
                // that finishes in between gets nothing.
                if (isAlive()) {
                    listener.onSuccess(requestCode, payload);
                }
            });
        }

        @Override
        public void onError(String requestCode, @NonNull Error error) {
            MAIN.post(() -> {
                if (isAlive()) {
                    listener.onError(requestCode, error);
                }
            });
        }
    };

    protected BaseCaller(FragmentActivity context, @NonNull IRequestListener<YodaResult> listener) {
        this.activityRef = new WeakReference<>(context);
        this.listener = listener;
    }

    private boolean isAlive() {
        FragmentActivity activity = activityRef.get();
        return activity != null && !ViewUtil.isActivityUnavailable(activity);
    }

    public final void request(String uuid) {
        call(uuid);
    }

    public abstract void call(String uuid);

    /**
     * The page url is ignored here, and the call goes to call(uuid).
     */
    public void call(String pageUrl, String uuid) {
        call(uuid);
    }
}
