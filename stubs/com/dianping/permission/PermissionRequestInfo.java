// Stand-in for the permission SDK's request description: request code, permissions, the tip shown for each, and who gets the result.
package com.dianping.permission;

import com.dianping.util.PermissionCheckHelper;

/**
 * A request code, permissions, tips and a result listener, copied from a Builder at build(). Unset
 * fields stay 0 or null, and the arrays are shared, not copied.
 */
public final class PermissionRequestInfo {

    private final int requestCode;
    private final String[] requestPermissions;
    private final String[] tipMessages;
    private final PermissionCheckHelper.PermissionCallbackListener callbackListener;

    private PermissionRequestInfo(Builder builder) {
        requestCode = builder.requestCode;
        requestPermissions = builder.requestPermissions;
        tipMessages = builder.tipMessages;
        callbackListener = builder.callbackListener;
    }

    public int getRequestCode() {
        return requestCode;
    }

    public String[] getRequestPermissions() {
        return requestPermissions;
    }

    public String[] getTipMessages() {
        return tipMessages;
    }

    public PermissionCheckHelper.PermissionCallbackListener getCallbackListener() {
        return callbackListener;
    }

    public static final class Builder {

        private int requestCode;
        private String[] requestPermissions;
        private String[] tipMessages;
        private PermissionCheckHelper.PermissionCallbackListener callbackListener;

        public Builder setRequestCode(int requestCode) {
            this.requestCode = requestCode;
            return this;
        }

        public Builder setRequestPermissions(String[] requestPermissions) {
            this.requestPermissions = requestPermissions;
            return this;
        }

        public Builder setTipMessages(String[] tipMessages) {
            this.tipMessages = tipMessages;
            return this;
        }

        public Builder setCallbackListener(PermissionCheckHelper.PermissionCallbackListener callbackListener) {
            this.callbackListener = callbackListener;
            return this;
        }

        public PermissionRequestInfo build() {
            return new PermissionRequestInfo(this);
        }
    }
}
