/*
 * Describes one permission request: the listener to notify, a request code, the permission name
 * and its privacy token, and the dialog title and tip text. Instances come only from Builder.
 * build requires a listener, a permission, a token and a tip message, while the title and request
 * code may stay null and zero. Results reach the listener in two ways: grantedCallback always
 * reports true, while doCallback reports whatever updateRequestResult last stored, which is false
 * by default.
 */
package com.sankuai.saas.foundation.appevent.permission;

import android.text.TextUtils;

/**
 * 权限申请的参数
 */
public class PrivacyPermissionRequestInfo {

    /**
     * Non-null in every built instance, because build rejects a missing listener and no setter
     * replaces it.
     */
    private PrivacyPermissionCheckHelper.CallbackListener listener;

    private int requestCode;

    private String permission;

    private String token;
    /**
     * 权限申请对话框中的提示描述信息
     */
    private String tipMsg;

    /**
     * 权限申请对话框中的标题
     */
    private String title;

    /**
     * Starts false; only updateRequestResult changes it and only doCallback reads it.
     */
    private boolean result;

    /**
     * Skips the call when the listener is null, which cannot happen for an instance from build.
     */
    public void doCallback() {
        if (listener == null)
            return;
        listener.onPrivacyPermissionCheckCallback(requestCode, permission, result);
    }

    public String getPermission() {
        return permission;
    }

    public String getTipMsg() {
        return tipMsg;
    }

    public String getTitle() {
        return title;
    }

    public String getToken() {
        return token;
    }

    /**
     * Ignores result and always reports true; PrivacyPermissionCheckHelper calls it when the
     * permission is already granted at request or dequeue time.
     */
    public void grantedCallback() {
        listener.onPrivacyPermissionCheckCallback(requestCode, permission, true);
    }

    /**
     * This setter and the two below can change a built request without build's checks; an empty
     * permission set here makes the helper's grant checks return false.
     */
    public void setPermission(String permission) {
        this.permission = permission;
    }

    public void setTipMsg(String tipMsg) {
        this.tipMsg = tipMsg;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void updateRequestResult(boolean result) {
        this.result = result;
    }

    private PrivacyPermissionRequestInfo(PrivacyPermissionCheckHelper.CallbackListener listener, int requestCode, String permission, String token, String tipMsg, String title) {
        this.listener = listener;
        this.requestCode = requestCode;
        this.permission = permission;
        this.token = token;
        this.tipMsg = tipMsg;
        this.title = title;
    }

    /**
     * 用于构建PrivacyPermissionRequestInfo(权限申请信息类)的构造类
     */
    public static class Builder {
        private PrivacyPermissionCheckHelper.CallbackListener listener;

        private int requestCode;

        private String permission;

        private String token;
        /**
         * 权限申请对话框中的提示描述信息
         */
        private String tipMessage;

        /**
         * 权限申请对话框中的标题
         */
        private String title;

        /**
         * Throws IllegalArgumentException if the listener is null or the permission, token or tip
         * message is null or empty; for example, a builder with everything set except setToken
         * fails.
         */
        public PrivacyPermissionRequestInfo build() {
            if (listener == null || TextUtils.isEmpty(permission)
                    || TextUtils.isEmpty(token) || TextUtils.isEmpty(tipMessage)) {
                throw new IllegalArgumentException("permission request build failed: params error");
            }
            return new PrivacyPermissionRequestInfo(listener, requestCode, permission, token, tipMessage, title);
        }

        /**
         * 设置回调接口
         *
         * @param listener 回调接口
         */
        public Builder setCallbackListener(PrivacyPermissionCheckHelper.CallbackListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * 设置请求码
         *
         * @param requestCode 请求码
         */
        public Builder setRequestCode(int requestCode) {
            this.requestCode = requestCode;
            return this;
        }

        /**
         * 设置需要的权限
         */
        public Builder setRequestPermissions(String permissions) {
            // Stores one permission string; a later call replaces it.
            this.permission = permissions;
            return this;
        }

        /**
         * 设置权限申请信息
         *
         * @param messages 提示信息
         */
        public Builder setTipMessage(String messages) {
            this.tipMessage = messages;
            return this;
        }

        /**
         * 设置权限申请信息标题
         *
         * @param title 标题
         */
        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        /**
         * build needs a non-empty token; PrivacyPermissionChecker.getPermissionToken can supply
         * one for a permission name.
         */
        public Builder setToken(String token) {
            this.token = token;
            return this;
        }

    }
}
