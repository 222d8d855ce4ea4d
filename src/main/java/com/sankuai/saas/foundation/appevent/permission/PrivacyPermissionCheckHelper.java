package com.sankuai.saas.foundation.appevent.permission;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.meituan.android.privacy.interfaces.Privacy;
import com.sankuai.common.utils.permissionner.Permissionner;
import com.sankuai.saas.foundation.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 隐私权限申请帮助类，按顺序排队处理权限申请请求
 */
public class PrivacyPermissionCheckHelper {

    private static final String TAG = "PermissionCheckHelper";

    /**
     * FIFO queue, changed only inside the synchronized enqueueRequest and getNextRequest, so this
     * instance's monitor guards it.
     */
    private List<PrivacyPermissionRequestInfo> requestList = new ArrayList<>();

    /**
     * True from a successful activity start until getNextRequest finds the queue empty; while it
     * is true, new requests are only appended. If the start throws, it stays false and the next
     * enqueue tries the launch again.
     */
    private boolean isRequesting;

    public interface CallbackListener {
        /**
         * 权限申请的回调接口
         * @param requestCode 请求码
         * @param permission  权限名
         * @param granted    是否申请成功
         */
        void onPrivacyPermissionCheckCallback(int requestCode, String permission, boolean granted);
    }

    /**
     * Private, so instance() is the only way to get a helper.
     */
    private PrivacyPermissionCheckHelper() {
    }

    /**
     * 入队权限申请请求
     *
     * @param context     上下文
     * @param requestInfo 权限申请信息
     */
    private synchronized void enqueueRequest(Context context, PrivacyPermissionRequestInfo requestInfo) {
        // The request is appended even if the launch below fails; it then waits until a later
        // enqueue starts the handler.
        requestList.add(requestInfo);
        //有一个正在处理不需要调用
        if (!isRequesting) {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("qianniuhua://handlepermission"));
                // NEW_TASK is required because the start goes through the application context,
                // which has no activity task of its own.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // Limits intent resolution to this app's own activities.
                intent.setPackage(context.getPackageName());
                context.getApplicationContext().startActivity(intent);
                // Set only after startActivity returns, so an exception leaves the session closed.
                isRequesting = true;
            } catch (Exception e) {
                Log.d(TAG, "permission handle activity start failed!");
                isRequesting = false;
            }
        }
    }

    /**
     * 权限是否被赋予
     *
     * @param context    上下文
     * @param permission 权限
     * @return 返回是否被赋予
     */
    public static boolean isPermissionGranted(Context context, String permission, String token) {
        // A null context or an empty permission or token counts as not granted, and the guard is
        // never asked.
        if (context == null || TextUtils.isEmpty(permission) || TextUtils.isEmpty(token)) {
            Log.d(TAG, "runtime permission check params error");
            return false;
        }
        // The guard's result counts as granted only when it is above zero.
        return Privacy.createPermissionGuard().checkPermission(context, permission, token) > 0;
    }

    /**
     * 权限是否已经被赋予
     *
     * @param context 上下文
     * @return 返回是否被赋予
     */
    public static boolean isPermissionGranted(Context context, PrivacyPermissionRequestInfo info) {
        if (context == null || info == null) {
            Log.d(TAG, "runtime permission check params error");
            return false;
        }
        return Privacy.createPermissionGuard().checkPermission(context, info.getPermission(), info.getToken()) > 0;
    }

    /**
     * Returns the same instance on every call.
     */
    public static PrivacyPermissionCheckHelper instance() {
        return PermissionCheckHelperInner.instance;
    }

    /**
     * 外部调用获取下一个请求权限，如果当前已经赋权则直接回调
     *
     * @param context 上下文
     * @return 返回下一个请求权限的信息类
     */
    public synchronized PrivacyPermissionRequestInfo getNextRequest(Context context) {
        // Example: for the queue [A granted, B denied, C], A's granted callback fires and B is
        // returned, leaving [C]. For the queue [A granted], A fires, null is returned and
        // isRequesting is cleared.
        PrivacyPermissionRequestInfo result = null;
        while (requestList != null && requestList.size() > 0) {
            result = requestList.get(0);
            requestList.remove(0);
            if (isPermissionGranted(context, result)) {
                result.grantedCallback();
                result = null;
            } else {
                // A null entry fails the grant check and lands here as null, so it is dropped
                // without any callback and the loop moves on.
                if (result != null) {
                    break;
                }
            }
        }
        // The session closes only when nothing is left to hand out, so the next enqueue launches
        // the handler again.
        if (result == null) {
            isRequesting = false;
        }
        return result;
    }

    /**
     * 初始化权限图标和文案提示
     */
    public void initPrivacyPermissionTips() {
        // Registers icon, title and body strings with Permissionner for the location and
        // microphone permission groups; only these two groups are set here.
        Permissionner.setGroupConfig(Manifest.permission_group.LOCATION,
                new Permissionner.GroupConfig(R.drawable.location_icon, R.string.permissionner_location_title,
                        R.string.saas_foundation_permissionner_location_body));
        Permissionner.setGroupConfig(Manifest.permission_group.MICROPHONE,
                new Permissionner.GroupConfig(R.drawable.microphone_icon, R.string.permissionner_microphone_title,
                        R.string.saas_foundation_permissionner_microphone_body));
    }

    public boolean isRequesting() {
        return isRequesting;
    }

    public void requestPermissions(Context context, PrivacyPermissionRequestInfo requestInfo) {
        // A null context or request only logs, and the listener never hears about it.
        if (context == null || requestInfo == null) {
            Log.d(TAG, "runtime permission request params error");
            return;
        }
        if (isPermissionGranted(context, requestInfo.getPermission(), requestInfo.getToken())) {
            // A permission that is already granted calls back at once on the caller's thread and
            // never enters the queue.
            requestInfo.grantedCallback();
        } else {
            enqueueRequest(context, requestInfo);
        }
    }

    /**
     * Holder idiom: the JVM initialises this class, and with it the singleton, on the first
     * instance() call and does so thread-safely.
     */
    private static class PermissionCheckHelperInner {
        static PrivacyPermissionCheckHelper instance = new PrivacyPermissionCheckHelper();
    }
}
