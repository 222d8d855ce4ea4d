/*
 * Holds one row of the verification option list. The fragment fills it from a mode string, and the
 * row's click handler reads the mode back to choose which check to open.
 */
package com.meituan.epassport.manage.customerv2.model;

import androidx.annotation.Keep;

@Keep
public class VerificationAdapterInfo {

    private String findCategoryName;
    private String findCategoryHint;    // 校验提示信息
    /**
     * The raw mode string, for example COMPANY_AGENT_MOBILE. It is both the routing key on click
     * and the tag of the child fragment that opens.
     */
    private String findCategoryMode;
    private String findCategoryModeName;
    /**
     * 1 marks a section header, which only has a mode name set. 2 marks a selectable option, which
     * has all four text fields set.
     */
    private int itemType;

    public String getFindCategoryHint() {
        return findCategoryHint;
    }

    public String getFindCategoryMode() {
        return findCategoryMode;
    }

    public String getFindCategoryModeName() {
        return findCategoryModeName;
    }

    public String getFindCategoryName() {
        return findCategoryName;
    }

    public int getItemType() {
        return itemType;
    }

    public void setFindCategoryHint(String findCategoryHint) {
        this.findCategoryHint = findCategoryHint;
    }

    public void setFindCategoryMode(String findCategoryMode) {
        this.findCategoryMode = findCategoryMode;
    }

    public void setFindCategoryModeName(String findCategoryModeName) {
        this.findCategoryModeName = findCategoryModeName;
    }

    public void setFindCategoryName(String findCategoryName) {
        this.findCategoryName = findCategoryName;
    }

    public void setItemType(int itemType) {
        this.itemType = itemType;
    }
}
