/*
 * Assembles a CommonBusinessInfo record tagged with the permission module type, carrying business
 * id, action, result, error text, description and a context map. Unlike the builders that keep the
 * caller's map, this one owns a HashMap from the start. context() merges entries into that map,
 * and build() adds the permission code under the key "permissionCode". Order id, trace id and
 * times are not collected, so build() leaves them at the record's own defaults.
 */
package com.sankuai.ng.business.common.monitor.bean.manage;

import com.sankuai.ng.business.common.monitor.bean.base.CommonBusinessInfo;

import java.util.HashMap;
import java.util.Map;

public final class PermissionBuilder {
    private String businessId;
    private String action;
    private int result;
    private String errMsg;
    private String desc;
    private String permissionCode;
    /**
     * Created eagerly so that context() can merge into it and build() can add to it without a null
     * check. The same map instance is handed to every record built from this builder.
     */
    private Map<String, Object> context = new HashMap<>();

    /**
     * Private so that instances come only from create().
     */
    private PermissionBuilder() {
    }

    public CommonBusinessInfo build() {
        CommonBusinessInfo permission = new CommonBusinessInfo();
        permission.setModuleType(ManageModuleEnum.PERMISSION_MODULE.getType());
        permission.setBusinessId(this.businessId);
        permission.setAction(action);
        permission.setResult(result);
        permission.setErrMsg(errMsg);
        permission.setDesc(desc);
        // Written at build time, so it replaces any "permissionCode" entry merged through
        // context(). A permission code that was never set is stored as a null value, which HashMap
        // accepts.
        context.put("permissionCode", permissionCode);
        permission.setContext(context);
        return permission;
    }

    public static PermissionBuilder create() {
        return new PermissionBuilder();
    }

    public PermissionBuilder action(String action) {
        this.action = action;
        return this;
    }

    public PermissionBuilder businessId(String businessId) {
        this.businessId = businessId;
        return this;
    }

    /**
     * Repeated calls add up, and a later value replaces an earlier one for the same key. A null
     * argument makes HashMap.putAll throw NullPointerException.
     */
    public PermissionBuilder context(Map<String, Object> context) {
        this.context.putAll(context);
        return this;
    }

    public PermissionBuilder desc(String desc) {
        this.desc = desc;
        return this;
    }

    public PermissionBuilder errMsg(String errMsg) {
        this.errMsg = errMsg;
        return this;
    }

    public PermissionBuilder permissionCode(String permissionCode) {
        this.permissionCode = permissionCode;
        return this;
    }

    public PermissionBuilder result(int result) {
        this.result = result;
        return this;
    }
}
