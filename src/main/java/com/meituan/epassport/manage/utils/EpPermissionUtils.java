package com.meituan.epassport.manage.utils;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Requests runtime permissions by their short names ("Storage", "Camera") and reports the
 * outcome per permission and as a whole.
 */
public class EpPermissionUtils {

    private static final String FRAGMENT_TAG = "EpPermissionUtils";

    private static final int REQUEST_CODE = 0x6570;

    private static volatile EpPermissionUtils instance;

    public interface PermissionResult {
        /**
         * True when every requested permission is granted.
         */
        void onResult(boolean result);

        void onPermissionResult(String permission, boolean isPermissionGranted);
    }

    public static EpPermissionUtils getInstance() {
        if (instance == null) {
            synchronized (EpPermissionUtils.class) {
                if (instance == null) {
                    instance = new EpPermissionUtils();
                }
            }
        }
        return instance;
    }

    /**
     * privacyToken names the caller's privacy scene. Names already granted are reported at once;
     * the others are asked from the user and reported when the answer comes.
     */
    public void requestPermissions(FragmentActivity activity, String privacyToken, PermissionResult callback,
                                   String... names) {
        if (activity == null || callback == null) {
            return;
        }
        Map<String, String[]> wanted = new LinkedHashMap<>();
        for (String name : names) {
            wanted.put(name, toAndroidPermissions(name));
        }
        List<String> missing = new ArrayList<>();
        for (String[] permissions : wanted.values()) {
            for (String permission : permissions) {
                if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                    missing.add(permission);
                }
            }
        }
        if (missing.isEmpty()) {
            for (String name : wanted.keySet()) {
                callback.onPermissionResult(name, true);
            }
            callback.onResult(true);
            return;
        }
        RequestFragment fragment = new RequestFragment();
        fragment.wanted = wanted;
        fragment.missing = missing.toArray(new String[0]);
        fragment.callback = callback;
        activity.getSupportFragmentManager().beginTransaction().add(fragment, FRAGMENT_TAG).commitAllowingStateLoss();
    }

    private static String[] toAndroidPermissions(String name) {
        if ("Camera".equalsIgnoreCase(name)) {
            return new String[]{Manifest.permission.CAMERA};
        }
        if ("Storage".equalsIgnoreCase(name)) {
            return new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        }
        return new String[]{name};
    }

    /**
     * Headless fragment that asks for the permissions and removes itself once answered.
     */
    public static class RequestFragment extends Fragment {
        Map<String, String[]> wanted;
        String[] missing;
        PermissionResult callback;

        @Override
        public void onCreate(@Nullable Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (missing == null) {
                getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
                return;
            }
            requestPermissions(missing, REQUEST_CODE);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            if (requestCode != REQUEST_CODE || callback == null) {
                return;
            }
            boolean all = true;
            for (Map.Entry<String, String[]> entry : wanted.entrySet()) {
                boolean granted = true;
                for (String permission : entry.getValue()) {
                    if (ContextCompat.checkSelfPermission(requireContext(), permission) != PackageManager.PERMISSION_GRANTED) {
                        granted = false;
                    }
                }
                callback.onPermissionResult(entry.getKey(), granted);
                all &= granted;
            }
            callback.onResult(all);
            getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }
}
