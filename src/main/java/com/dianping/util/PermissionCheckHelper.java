package com.dianping.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.dianping.permission.PermissionRequestInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Runtime permission checks. A request asks the system for the permissions not yet granted, over a
 * page of its own ({@link PermissionActivity}: the context may be the application's, with no activity
 * to show the system dialog on); the listener then gets each permission's grant state.
 */
public class PermissionCheckHelper {

    private static final String EXTRA_REQUEST_CODE = "permission_request_code";

    private static final String EXTRA_PERMISSIONS = "permission_request_permissions";

    /** The requests whose system dialog is up, by request code. */
    private final Map<Integer, PermissionRequestInfo> pending = new ConcurrentHashMap<>();

    public interface PermissionCallbackListener {
        /**
         * @param requestCode  the request's code
         * @param permissions  the permissions asked for
         * @param grantResults PackageManager.PERMISSION_GRANTED or PERMISSION_DENIED for each
         */
        void onPermissionCheckCallback(int requestCode, String[] permissions, int[] grantResults);
    }

    private static class InnerHolder {
        private static final PermissionCheckHelper INSTANCE = new PermissionCheckHelper();
    }

    private PermissionCheckHelper() {
    }

    public static PermissionCheckHelper instance() {
        return InnerHolder.INSTANCE;
    }

    public static boolean isPermissionGranted(Context context, String permission) {
        if (context == null || TextUtils.isEmpty(permission)) {
            return false;
        }
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public void requestPermissions(Context context, PermissionRequestInfo info) {
        if (info == null) {
            return;
        }
        List<String> denied = new ArrayList<>();
        for (String permission : permissions(info)) {
            if (!isPermissionGranted(context, permission)) {
                denied.add(permission);
            }
        }
        if (denied.isEmpty() || context == null) {
            answer(context, info);
            return;
        }
        pending.put(info.getRequestCode(), info);
        context.startActivity(new Intent(context, PermissionActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .putExtra(EXTRA_REQUEST_CODE, info.getRequestCode())
                .putExtra(EXTRA_PERMISSIONS, denied.toArray(new String[0])));
    }

    /** The system answered the request of {@code requestCode}: its listener gets the grant states. */
    private void onRequestPermissionsResult(Context context, int requestCode) {
        PermissionRequestInfo info = pending.remove(requestCode);
        if (info != null) {
            answer(context, info);
        }
    }

    private void answer(Context context, PermissionRequestInfo info) {
        String[] permissions = permissions(info);
        int[] results = new int[permissions.length];
        for (int i = 0; i < permissions.length; i++) {
            results[i] = isPermissionGranted(context, permissions[i])
                    ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
        }
        PermissionCallbackListener listener = info.getCallbackListener();
        if (listener != null) {
            listener.onPermissionCheckCallback(info.getRequestCode(), permissions, results);
        }
    }

    private static String[] permissions(PermissionRequestInfo info) {
        return info.getRequestPermissions() == null ? new String[0] : info.getRequestPermissions();
    }

    /**
     * The page a request asks the system over (transparent): asks for the permissions it is given,
     * hands the answer back to the helper and closes.
     */
    public static class PermissionActivity extends Activity {

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (savedInstanceState == null) {
                ActivityCompat.requestPermissions(this, getIntent().getStringArrayExtra(EXTRA_PERMISSIONS), 1);
            }
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            instance().onRequestPermissionsResult(this, getIntent().getIntExtra(EXTRA_REQUEST_CODE, -1));
            finish();
        }
    }
}
