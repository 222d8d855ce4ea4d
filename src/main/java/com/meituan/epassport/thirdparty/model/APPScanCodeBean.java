/*
 * Holds app scan-code fields (auth type, state, unique id, uuid) with getters and setters and no
 * checks; @Keep keeps the class and its members through code shrinking, so their names stay as
 * declared.
 */
package com.meituan.epassport.thirdparty.model;

import androidx.annotation.Keep;

@Keep
public class APPScanCodeBean {

    /**
     * 授权类型
     */
    private int authType;

    private String state;
    private String uniqueId;
    private String uuid;

    public int getAuthType() {
        return authType;
    }

    public String getState() {
        return state;
    }

    public String getUniqueId() {
        return uniqueId;
    }

    public String getUuid() {
        return uuid;
    }

    public void setAuthType(int authType) {
        this.authType = authType;
    }

    public void setState(String state) {
        this.state = state;
    }

    public void setUniqueId(String uniqueId) {
        this.uniqueId = uniqueId;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }
}
