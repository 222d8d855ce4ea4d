/*
 * Mutable holder for the user, tenant and store ids parsed from a push message, which the login,
 * tenant and store verifiers receive. Any id may be null. checked starts false and changes only
 * through setChecked.
 */
package com.sankuai.saas.biz.push.handle;

import androidx.annotation.Nullable;

public class CheckModel {
    /**
     * 是否 登录，租户，门店 都检查通过
     */
    private boolean checked = false;
    @Nullable
    private String userId;
    @Nullable
    private String tenantId;
    @Nullable
    private String storeId;

    @Nullable
    public String getStoreId() {
        return this.storeId;
    }

    @Nullable
    public String getTenantId() {
        return this.tenantId;
    }

    @Nullable
    public String getUserId() {
        return this.userId;
    }

    public boolean isChecked() {
        return this.checked;
    }

    public void setChecked(final boolean checked) {
        this.checked = checked;
    }

    public void setStoreId(@Nullable final String storeId) {
        this.storeId = storeId;
    }

    public void setTenantId(@Nullable final String tenantId) {
        this.tenantId = tenantId;
    }

    public void setUserId(@Nullable final String userId) {
        this.userId = userId;
    }
}
