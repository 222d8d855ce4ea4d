package com.meituan.banma.permission;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Permission checks, and requests of runtime permissions for an activity:
 * {@code with(activity).permission(..).callback(..).start()}.
 */
public final class PermissionInspector {

    private PermissionInspector() {
    }

    /**
     * Whether the app holds the permission; false without a context.
     */
    public static boolean hasPermission(Context context, String permission) {
        if (context == null || permission == null) {
            return false;
        }
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static Request with(Activity activity) {
        return new Request(activity);
    }

    /**
     * One request: the listener hears granted at once when every permission is held, else the
     * system asks the user (through a fragment without a view on the activity) and the listener
     * hears the answer.
     */
    public static final class Request {
        private static final int REQUEST_CODE = 1;
        private static final String FRAGMENT_TAG = "banma_permission_request";

        private final Activity activity;
        private String[] permissions = new String[0];
        private PermissionResultListener listener;

        private Request(Activity activity) {
            this.activity = activity;
        }

        public Request permission(String... permissions) {
            this.permissions = permissions == null ? new String[0] : permissions;
            return this;
        }

        public Request callback(PermissionResultListener listener) {
            this.listener = listener;
            return this;
        }

        public void start() {
            List<String> denied = new ArrayList<>();
            for (String permission : permissions) {
                if (!hasPermission(activity, permission)) {
                    denied.add(permission);
                }
            }
            if (denied.isEmpty()) {
                if (listener != null) {
                    listener.onPermissionGranted(REQUEST_CODE, Arrays.asList(permissions));
                }
                return;
            }
            if (activity == null || activity.isFinishing()) {
                if (listener != null) {
                    listener.cancel();
                }
                return;
            }
            RequestFragment fragment = new RequestFragment();
            fragment.permissions = denied.toArray(new String[0]);
            fragment.listener = listener;
            FragmentManager manager = activity.getFragmentManager();
            manager.beginTransaction().add(fragment, FRAGMENT_TAG).commitAllowingStateLoss();
        }
    }

    /**
     * Asks the system for the permissions and hands the answer to the listener, then leaves the
     * activity. Recreated by the system without a request, it just leaves.
     */
    public static class RequestFragment extends Fragment {
        String[] permissions;
        PermissionResultListener listener;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (permissions == null) {
                leave();
                return;
            }
            requestPermissions(permissions, Request.REQUEST_CODE);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                               @NonNull int[] grantResults) {
            leave();
            if (listener == null) {
                return;
            }
            // an interrupted request comes back with no answers
            if (grantResults.length == 0) {
                listener.cancel();
                return;
            }
            List<String> granted = new ArrayList<>();
            List<String> denied = new ArrayList<>();
            for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
                (grantResults[i] == PackageManager.PERMISSION_GRANTED ? granted : denied).add(permissions[i]);
            }
            if (denied.isEmpty()) {
                listener.onPermissionGranted(requestCode, granted);
            } else {
                listener.onPermissionDenied(requestCode, denied);
            }
        }

        private void leave() {
            if (getFragmentManager() != null) {
                getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            }
        }
    }
}
