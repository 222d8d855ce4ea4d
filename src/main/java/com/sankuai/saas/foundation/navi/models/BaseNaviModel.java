/*
 * Adds an integer navi mode, defaulting to 1, to the fields inherited from BaseModel.
 */
package com.sankuai.saas.foundation.navi.models;

public class BaseNaviModel extends BaseModel {
    private int naviMode = 1;

    public int getNaviMode() {
        return naviMode;
    }

    public void setNaviMode(int naviMode) {
        this.naviMode = naviMode;
    }
}
