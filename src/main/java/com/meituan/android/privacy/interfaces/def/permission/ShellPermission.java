/*
 * Checks a permission's system grant state and turns it into a numeric code. It also queues
 * runtime permission requests in a per-Activity ActivityScopeRequests. A request flows from
 * requestPermission through dispatchRequest, which enqueues it on the main thread. startRequest is
 * given a runner and shows PermissionResultFrg with this object as its request handler, and the
 * fragment's outcome comes back through requestPermission3 to that Activity's queue via onResult.
 * The only shared mutable state is the Activity-to-queue map, and every access to it holds this
 * object's monitor; caller-facing results go out through notifyCallback.
 */
package com.meituan.android.privacy.interfaces.def.permission;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Build;
import android.os.Looper;

import androidx.annotation.GuardedBy;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.annotation.UiThread;

import com.meituan.android.privacy.interfaces.IPermissionCallback;
import com.meituan.android.privacy.interfaces.IPermissionGuard;
import com.meituan.android.privacy.interfaces.IPermissionMainCallback;
import com.meituan.android.privacy.interfaces.PermissionGuard;
import com.meituan.android.privacy.interfaces.PrivacyModeChangedListener;
import com.meituan.android.privacy.interfaces.def.permission.ui.PermissionResultFrg;
import com.sankuai.android.jarvis.Jarvis;

import java.util.Map;
import java.util.WeakHashMap;

public class ShellPermission implements IPermissionGuard, IPermissionRequest {
    /**
     * Volatile so a thread that sees a non-null value from the unlocked check in getInstance also
     * sees the fully constructed object.
     */
    private volatile static ShellPermission sInstance = null;
    private final PermissionGuard mPermissionGuard;

    /**
     * Holds at most one queue per Activity. Weak keys let an entry disappear once its Activity is
     * garbage collected, and removeActivityRequests can drop it earlier.
     */
    @GuardedBy("this")
    private final Map<Activity, ActivityScopeRequests> activityRequests = new WeakHashMap<>();

    private ShellPermission() {
        this.mPermissionGuard = PermissionGuard.Instance.INSTANCE;
    }

    /**
     * Lazy double-checked creation. The second null check inside the lock stops two threads that
     * both passed the first check from each building an instance.
     */
    public static ShellPermission getInstance() {
        if (sInstance == null) {
            synchronized (ShellPermission.class) {
                if (sInstance == null) {
                    sInstance = new ShellPermission();
                }
            }
        }
        return sInstance;
    }

    @Override
    public int checkPermission(@Nullable Context context, String permissionId, String businessId) {
        return checkPermission(context, permissionId, businessId, false);
    }
    /**
     * Codes as traced: -8 for an unknown id, 2 when the permission lists no system permissions or
     * is granted. For businessId "__checkOnly" it returns -13 when granted and -14 when not,
     * skipping the rationale query. Otherwise it returns -7 when a rationale should be shown, else
     * -4.
     */
    @Override
    public int checkPermission(@Nullable Context context, String permissionId, String businessId, boolean discardCheck) {
        mPermissionGuard.getContext(context);

        DefActLcListener.getInstance().register(context);

        AbstractPermission permission = mPermissionGuard.getPermission(permissionId);
        if (permission == null) {
            return -8;
        }
        // A permission backed by no system permission is reported as granted without asking the
        // system.
        if (permission.getSystemPermissions() == null) {
            return 2;
        }
        // For example, ("__checkOnly", not granted) gives -14, while any other business id with
        // the same state gives -7 or -4.
        if ("__checkOnly".equals(businessId)) {
            boolean sysGranted = permission.isSysGranted();
            if (sysGranted) { // already granted
                return -13;
            } else {
                return -14;
            }
        }
        boolean checkRet = permission.isSysGranted();
        if (checkRet) {
            return 2;
        } else {
            return permission.shouldShowRationale() ? -7 : -4;
        }
    }


    @Override
    public void checkPermissionAsync(@Nullable final Context context, final String permissionId, final String businessId, @NonNull final IPermissionCallback callback) {
        // The check runs on a Jarvis executor thread. notifyCallback then moves delivery to the
        // main thread only for IPermissionMainCallback, so a plain callback runs on the executor
        // thread.
        Jarvis.obtainExecutor().execute(new Runnable() {
            @Override
            public void run() {
                int code = checkPermission(context, permissionId, businessId);
                notifyCallback(businessId, permissionId, callback, code, -1);
            }
        });
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    public void requestFromFragment(Fragment fragment, String[] permissions, int requestCode) {
        mPermissionGuard.getSys().requestFragmentPermissions(fragment, permissions, requestCode);
    }

    @Override
    public void requestFromActivity(Activity activity, String[] permissions, int requestCode) {
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    public void requestFromSupportFragment(androidx.fragment.app.Fragment fragment, String[] permissions, int requestCode) {
        mPermissionGuard.getSys().requestSupportFragmentPermissions(fragment, permissions, requestCode);
    }

    @Override
    public void handleFragmentResult(Fragment fragment, int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
    }

    @Override
    public void handleSupportFragmentResult(androidx.fragment.app.Fragment fragment, int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
    }

    /**
     * An unknown id is answered at once with -8 and never reaches the Activity's queue; known ids
     * are queued under the key "sys".
     */
    @Override
    public void requestPermission(@NonNull Activity activity, String permissionId, String businessId, IPermissionCallback callback) {
        mPermissionGuard.getContext(activity);

        AbstractPermission permission = mPermissionGuard.getPermission(permissionId);
        if (permission == null) {
            notifyCallback(businessId, permissionId, callback, -8, -1);
            return;
        }

        dispatchRequest(activity, permissionId, businessId, callback, "sys");
    }

    /**
     * Synchronized so two threads dispatching for the same Activity share one queue instead of
     * each creating one and the later put replacing the earlier.
     */
    @NonNull
    private synchronized ActivityScopeRequests getOrCreateRequests(@NonNull Activity activity) {
        ActivityScopeRequests requests = activityRequests.get(activity);
        if (requests == null) {
            requests = new ActivityScopeRequests(this, activity);
            activityRequests.put(activity, requests);
        }
        return requests;
    }

    /**
     * The queue is looked up or created on the calling thread, but enqueue only ever runs on the
     * main thread. From another thread it is posted to mMainHandler and happens after this method
     * returns.
     */
    private void dispatchRequest(@NonNull Activity activity, final String permissionId, final String businessId, final IPermissionCallback callback, String key) {
        DefActLcListener.getInstance().register(activity);

        final ActivityScopeRequests requests = getOrCreateRequests(activity);
        final RequestPermissionInfo info = new RequestPermissionInfo(key, businessId, permissionId, callback);
        // move to main thread
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            addRequest(requests, info);
        } else {
            mPermissionGuard.mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    addRequest(requests, info);
                }
            });
        }
    }

    @UiThread
    private void addRequest(@NonNull ActivityScopeRequests requests, @NonNull final RequestPermissionInfo info) {
        requests.enqueue(info);
    }

    @Override
    public void registerPermissionGrantListener(@NonNull String permissionId, @NonNull IPermissionCallback callback) {
        mPermissionGuard.registerGrantListener(permissionId, callback);
    }

    @Override
    public void unregisterPermissionGrantListener(@NonNull String permissionId, @NonNull IPermissionCallback callback) {
        mPermissionGuard.unRegisterGrantListener(permissionId, callback);
    }

    @Override
    public boolean isPrivacyMode(@NonNull Context context) {
        return false;
    }

    @Override
    public void setPrivacyMode(@NonNull Context context, boolean isOpen) {

    }

    @Override
    public boolean registerPrivacyModeListener(@NonNull Context context, @NonNull PrivacyModeChangedListener listener) {
        return false;
    }

    @Override
    public void unregisterPrivacyModeListener(@NonNull Context context, @NonNull PrivacyModeChangedListener listener) {

    }

    /**
     * The request handler passed to the fragment is this object, so the dialog's outcome returns
     * through requestPermission3.
     */
    @Override
    public void startRequest(@NonNull ActivityScopeRequests runner, @NonNull Activity target, @NonNull RequestPermissionInfo info) {
        // Before API 23 permissions are granted at install time.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            PermissionResultFrg.show(target, info.permissionName, info.sysPermission, info.callback, this);
        } else {
            runner.onResult(2, 0);
        }
    }

    @UiThread
    synchronized void removeActivityRequests(@NonNull Activity activity) {
        // Release the holding requests of this activity.
        activityRequests.remove(activity);
    }

    /**
     * Does not remove the queue. It calls startNext on the Activity's existing queue, and an
     * Activity with no queue is ignored.
     */
    @UiThread
    synchronized void cancelActivityRequests(@NonNull Activity activity) {
        ActivityScopeRequests requests = activityRequests.get(activity);
        if (requests != null) {
            requests.startNext();
        }
    }

    /**
     * The lock covers only the lookup, and onResult runs after it is released so whatever onResult
     * triggers does not run under this monitor. A result for an Activity that has no queue is
     * dropped.
     */
    @Override
    public void requestPermission3(@Nullable Activity activity, String businessId, String permissionId, @NonNull IPermissionCallback callback, int resultCode, int state) {
        ActivityScopeRequests activityScopeRequests;
        synchronized (this) {
            activityScopeRequests = activityRequests.get(activity);
        }
        if (activityScopeRequests == null) {
            return;
        }
        activityScopeRequests.onResult(resultCode, state);
    }

    /**
     * Only IPermissionMainCallback is guaranteed main-thread delivery: inline when already on the
     * main thread, otherwise posted. Any other callback is invoked on the calling thread.
     */
    @Override
    public void notifyCallback(String businessId, String permissionId, @NonNull final IPermissionCallback callback, final int permCode, int requestCode) {
        if (callback instanceof IPermissionMainCallback) {
            if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
                callback.onResult(permissionId, permCode);
            } else {
                mPermissionGuard.mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onResult(permissionId, permCode);
                    }
                });
            }
        } else {
            callback.onResult(permissionId, permCode);
        }
    }

}
