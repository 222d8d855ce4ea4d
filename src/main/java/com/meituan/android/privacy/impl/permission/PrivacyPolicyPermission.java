/*
 * Wraps ShellPermission with a policy gate. Each check or request first seeds PermissionGuard's
 * app context, then asks PrivacyPolicyManager for the business's policy, and forwards to the shell
 * only if that policy allows the app's current foreground or background state. Requests wrap the
 * caller's callback to remember ids refused per activity, and onActivityResumed and
 * onActivityDestroyed must be driven from the activity lifecycle to re-check and clear them.
 * Listener and privacy-mode calls pass straight to the shell.
 */
package com.meituan.android.privacy.impl.permission;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.meituan.android.privacy.impl.LifeCycleMonitor;
import com.meituan.android.privacy.impl.config.PrivacyPolicy;
import com.meituan.android.privacy.impl.config.PrivacyPolicyManager;
import com.meituan.android.privacy.interfaces.IPermissionCallback;
import com.meituan.android.privacy.interfaces.IPermissionGuard;
import com.meituan.android.privacy.interfaces.PermissionGuard;
import com.meituan.android.privacy.interfaces.PrivacyModeChangedListener;
import com.meituan.android.privacy.interfaces.def.permission.ShellPermission;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * The permission guard under the privacy policy: a permission the business's policy turns off
 * (or off in the background while the app is there) is denied (-4) without asking the system;
 * the rest goes to ShellPermission. A permission refused over an activity is checked again when
 * that activity comes back (the user may have granted it in the settings), and its grant
 * listeners are told.
 */
public class PrivacyPolicyPermission implements IPermissionGuard {
    /**
     * The same -4 code is returned for policy denials and matched against the shell's own results
     * in requestPermission.
     */
    private static final int DENIED = -4;
    private static volatile PrivacyPolicyPermission instance;

    private final ShellPermission shell = ShellPermission.getInstance();
    /**
     * Ids refused per activity, with weak keys so an activity that never reaches
     * onActivityDestroyed can still be collected; guarded by synchronizing on the map itself,
     * since WeakHashMap is not thread-safe.
     */
    private final Map<Activity, Set<String>> refused = new WeakHashMap<>();

    public static PrivacyPolicyPermission getInstance() {
        if (instance == null) {
            synchronized (PrivacyPolicyPermission.class) {
                if (instance == null) {
                    instance = new PrivacyPolicyPermission();
                }
            }
        }
        return instance;
    }

    public void init(Application application) {
        // Only seeds the context: PermissionGuard keeps the first non-null context it gets, so
        // calling this early fixes the application context before any check.
        PermissionGuard.Instance.INSTANCE.getContext(application);
    }

    /**
     * The business id the policies are looked up under: "unknown" for none.
     */
    public String getNonNullBid(String bid) {
        return TextUtils.isEmpty(bid) ? "unknown" : bid;
    }

    private boolean allowed(String permissionId, String businessId) {
        // The api is null, so the lookup is by business and permission alone. Example: with enable
        // true and enableOnBackground false, a foreground check goes on to the shell but a
        // background check returns -4 without reaching it.
        PrivacyPolicy policy = PrivacyPolicyManager.getPolicy(businessId, permissionId, null);
        return LifeCycleMonitor.isForeground() ? policy.isEnable() : policy.isEnableOnBackground();
    }

    @Override
    public int checkPermission(@Nullable Context context, String permissionId, String businessId) {
        return checkPermission(context, permissionId, businessId, false);
    }

    @Override
    public int checkPermission(@Nullable Context context, String permissionId, String businessId, boolean discardCheck) {
        PermissionGuard.Instance.INSTANCE.getContext(context);
        // A business id of "__checkOnly" skips the policy gate; every other id goes through
        // allowed(). discardCheck is handed to the shell unchanged.
        if (!"__checkOnly".equals(businessId) && !allowed(permissionId, businessId)) {
            return DENIED;
        }
        return shell.checkPermission(context, permissionId, businessId, discardCheck);
    }

    @Override
    public void checkPermissionAsync(@Nullable Context context, String permissionId, String businessId, @NonNull IPermissionCallback callback) {
        PermissionGuard.Instance.INSTANCE.getContext(context);
        // This path has no "__checkOnly" bypass; a denial reaches the callback through the shell's
        // notifyCallback with -4.
        if (!allowed(permissionId, businessId)) {
            shell.notifyCallback(businessId, permissionId, callback, DENIED, -1);
            return;
        }
        shell.checkPermissionAsync(context, permissionId, businessId, callback);
    }

    @Override
    public void requestPermission(@NonNull final Activity activity, String permissionId, String businessId, final IPermissionCallback callback) {
        PermissionGuard.Instance.INSTANCE.getContext(activity);
        if (!allowed(permissionId, businessId)) {
            shell.notifyCallback(businessId, permissionId, callback, DENIED, -1);
            return;
        }
        // The shell gets a wrapping callback, so a refusal is recorded before the caller hears the
        // result; a null caller callback means only the recording happens.
        shell.requestPermission(activity, permissionId, businessId, new IPermissionCallback() {
            @Override
            public void onResult(String permission, int code) {
                // Both -4 and -7 count as refused; other codes leave the set untouched, so only
                // ids recorded here are re-checked on resume.
                if (code == DENIED || code == -7) {
                    synchronized (refused) {
                        Set<String> ids = refused.get(activity);
                        if (ids == null) {
                            ids = new HashSet<>();
                            refused.put(activity, ids);
                        }
                        ids.add(permission);
                    }
                }
                if (callback != null) {
                    callback.onResult(permission, code);
                }
            }
        });
    }

    public void onActivityResumed(Activity activity) {
        Set<String> ids;
        synchronized (refused) {
            ids = refused.get(activity);
            if (ids == null) {
                return;
            }
            // The set is copied under the lock and walked outside it, so shell checks and grant
            // listeners run without holding the lock.
            ids = new HashSet<>(ids);
        }
        for (String id : ids) {
            // Asked with the "__checkOnly" business id; only a -13 answer removes the id and sends
            // code 2 (granted) to the grant listeners, and any other answer keeps the id for the
            // next resume.
            if (shell.checkPermission(activity, id, "__checkOnly") == -13) {
                synchronized (refused) {
                    refused.get(activity).remove(id);
                }
                PermissionGuard.Instance.INSTANCE.dispatchGrant(id, 2);
            }
        }
    }

    public void onActivityDestroyed(Activity activity) {
        synchronized (refused) {
            // Drops the activity's refused ids, so nothing is re-checked for it afterwards.
            refused.remove(activity);
        }
    }

    @Override
    public void registerPermissionGrantListener(@NonNull String permissionId, @NonNull IPermissionCallback callback) {
        shell.registerPermissionGrantListener(permissionId, callback);
    }

    @Override
    public void unregisterPermissionGrantListener(@NonNull String permissionId, @NonNull IPermissionCallback callback) {
        shell.unregisterPermissionGrantListener(permissionId, callback);
    }

    @Override
    public boolean isPrivacyMode(@NonNull Context context) {
        return shell.isPrivacyMode(context);
    }

    @Override
    public void setPrivacyMode(@NonNull Context context, boolean isOpen) {
        shell.setPrivacyMode(context, isOpen);
    }

    @Override
    public boolean registerPrivacyModeListener(@NonNull Context context, @NonNull PrivacyModeChangedListener listener) {
        return shell.registerPrivacyModeListener(context, listener);
    }

    @Override
    public void unregisterPrivacyModeListener(@NonNull Context context, @NonNull PrivacyModeChangedListener listener) {
        shell.unregisterPrivacyModeListener(context, listener);
    }
}
