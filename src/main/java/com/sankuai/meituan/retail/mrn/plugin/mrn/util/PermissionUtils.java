/*
 * Chains permission requests through the privacy guard. add stores each permission id and token
 * together with its denied action at the same index, and request walks the entries from index 0.
 * An entry that is already granted is skipped without asking. Otherwise the guard's callback
 * decides whether the chain goes on to the next index or stops with that entry's denied action.
 */
package com.sankuai.meituan.retail.mrn.plugin.mrn.util;

import android.app.Activity;
import android.content.Intent;

import com.meituan.android.privacy.interfaces.IPermissionGuard;
import com.meituan.android.privacy.interfaces.IPermissionMainCallback;
import com.meituan.android.privacy.interfaces.Privacy;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks for permissions one after another through the privacy guard; the first one refused runs its
 * own action and stops the chain, and when all are given the granted action runs.
 */
public class PermissionUtils {

    /**
     * permissions and deniedActions are parallel lists, and entry i of each comes from the same
     * add call.
     */
    private final List<String[]> permissions = new ArrayList<>();
    private final List<Runnable> deniedActions = new ArrayList<>();
    private Runnable grantedAction;

    public static PermissionUtils create() {
        return new PermissionUtils();
    }

    /**
     * Entries are neither merged nor checked, so a permission added twice is checked twice;
     * onDenied may be null.
     */
    public PermissionUtils add(String permissionId, String token, Runnable onDenied) {
        permissions.add(new String[]{permissionId, token});
        deniedActions.add(onDenied);
        return this;
    }

    public PermissionUtils onGranted(Runnable action) {
        grantedAction = action;
        return this;
    }

    public void request(Activity activity) {
        request(activity, 0);
    }

    private void request(final Activity activity, final int index) {
        // Reaching the end means every entry was granted; with no entries at all, the granted
        // action runs at once.
        if (index >= permissions.size()) {
            if (grantedAction != null) {
                grantedAction.run();
            }
            return;
        }
        IPermissionGuard guard = Privacy.createPermissionGuard();
        // With no guard or no activity, the current entry counts as refused.
        if (guard == null || activity == null) {
            denied(index);
            return;
        }
        String[] permission = permissions.get(index);
        // A positive code means the permission is already granted, so the chain moves on without
        // asking.
        if (guard.checkPermission(activity, permission[0], permission[1]) > 0) {
            request(activity, index + 1);
            return;
        }
        guard.requestPermission(activity, permission[0], permission[1], new IPermissionMainCallback() {
            @Override
            public void onResult(String permissionId, int code) {
                // The chain resumes from inside the callback, so each later request waits for the
                // user's answer to this one.
                if (code > 0) {
                    request(activity, index + 1);
                } else {
                    denied(index);
                }
            }
        });
    }

    private void denied(int index) {
        Runnable action = deniedActions.get(index);
        if (action != null) {
            action.run();
        }
    }

    /** Whether some activity on the device handles the intent. */
    public static boolean canResolveIntent(Activity activity, Intent intent) {
        // A null activity or intent counts as unresolvable.
        return activity != null && intent != null && intent.resolveActivity(activity.getPackageManager()) != null;
    }
}
