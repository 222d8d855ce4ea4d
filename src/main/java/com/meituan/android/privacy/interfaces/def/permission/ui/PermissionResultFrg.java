/*
 * Runs one system permission request for a privacy permission inside a headless platform fragment
 * and funnels every outcome into requestHandler.requestPermission3. show attaches the fragment,
 * onCreate looks up the permission through PermissionGuard and starts the request, and
 * onRequestPermissionsResult evaluates the answer. finishWithResult reports the outcome and then
 * removes the fragment. resultReceived and pendingState make sure that a fragment destroyed before
 * any result still reports once, from onDestroy.
 */
package com.meituan.android.privacy.interfaces.def.permission.ui;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Build;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.meituan.android.privacy.interfaces.IPermissionCallback;
import com.meituan.android.privacy.interfaces.PermissionGuard;
import com.meituan.android.privacy.interfaces.def.permission.AbstractPermission;
import com.meituan.android.privacy.interfaces.def.permission.IPermissionRequest;

/**
 * A headless fragment, added to any activity, that asks the system for the system permissions
 * behind one privacy permission and reports the outcome to the request handler. The platform
 * fragment twin of {@link PermissionResultSupportFrg}.
 */
@SuppressWarnings("deprecation")
public class PermissionResultFrg extends Fragment {
    /**
     * Allows one request fragment per activity: show replaces an existing one under this tag, and
     * finishWithResult removes by it.
     */
    private static final String FRAGMENT_TAG = "permissionFraTag";
    private static final int REQUEST_CODE = 1001;

    private String businessId;
    private String permissionId;
    // 1 while the system dialog may still be showing
    private int pendingState = 1;
    private boolean resultReceived = false;
    private PermissionGuard permissionGuard;
    private IPermissionRequest requestHandler;
    private AbstractPermission permission;
    private IPermissionCallback callback;

    public static void show(Activity activity, String businessId, String permId, IPermissionCallback callback, IPermissionRequest requestHandler) {
        final PermissionResultFrg frg = new PermissionResultFrg();
        final Bundle bd = new Bundle();
        bd.putString("permission_id", permId);
        bd.putString("business_id", businessId);
        frg.setArguments(bd);
        // The callback and handler live only in fields, not in the arguments. A fragment recreated
        // by the system therefore has them null, and isInvalid makes it do nothing.
        frg.callback = callback;
        frg.requestHandler = requestHandler;
        FragmentManager fm = activity.getFragmentManager();
        FragmentTransaction trans = fm.beginTransaction();
        Fragment oldFrg = fm.findFragmentByTag(FRAGMENT_TAG);
        if (oldFrg != null) {
            trans.remove(oldFrg);
        }
        trans.add(frg, FRAGMENT_TAG);
        // Allows the add even after the activity has saved its state, where a plain commit would
        // throw.
        trans.commitAllowingStateLoss();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (isInvalid()) {
            return;
        }
        Bundle arg = getArguments();
        if (arg != null) {
            permissionId = arg.getString("permission_id");
            businessId = arg.getString("business_id");
        }
        permissionGuard = PermissionGuard.Instance.INSTANCE;
        permission = permissionGuard.getPermission(permissionId);
        if (permission == null) {
            // When no permission is known under this id, -8 is reported at once without asking the
            // system.
            finishWithResult(-8);
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestHandler.requestFromFragment(this, permission.getSystemPermissions(), REQUEST_CODE);
        } else {
            // Before Android M there is no runtime request, so the result is reported as 2
            // straight away.
            finishWithResult(2);
        }
    }

    @Override
    public void onDestroy() {
        if (!resultReceived && callback != null && requestHandler != null) {
            // Reached when the fragment is destroyed without any reported result, for example when
            // the activity goes away while the dialog shows. It reports -17, with pendingState
            // still 1 if the system never answered.
            requestHandler.requestPermission3(getActivity(), businessId, permissionId, callback, -17, pendingState);
        }
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (isInvalid()) {
            return;
        }
        // The system has answered, so any later report carries 0.
        pendingState = 0;
        Activity activity = getActivity();
        if (activity == null || activity.isDestroyed() || activity.isFinishing()) {
            finishWithResult(-17);
            return;
        }
        requestHandler.handleFragmentResult(this, requestCode, permissions, grantResults);
        // The permission decides from the grant results whether it counts as granted. On success,
        // listeners are told through dispatchGrant before the caller gets 2.
        if (permission.onPermissionResult(activity, permissions, grantResults, permissionGuard)) {
            permissionGuard.dispatchGrant(permissionId, 2);
            finishWithResult(2);
        } else {
            finishWithResult(-10);
        }
    }

    private void finishWithResult(int resultCode) {
        // Set before removal, so the onDestroy that follows does not report a second time.
        resultReceived = true;
        requestHandler.requestPermission3(getActivity(), businessId, permissionId, callback, resultCode, pendingState);
        Activity activity = getActivity();
        if (activity != null) {
            FragmentManager fm = activity.getFragmentManager();
            Fragment oldFrg = fm.findFragmentByTag(FRAGMENT_TAG);
            if (oldFrg != null) {
                fm.beginTransaction().remove(oldFrg).commitAllowingStateLoss();
            }
        }
    }

    private boolean isInvalid() {
        return callback == null || requestHandler == null;
    }
}
