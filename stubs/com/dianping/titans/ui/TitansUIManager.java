// Stand-in for the web container's page chrome settings: the back icon of the title bar.
package com.dianping.titans.ui;

import androidx.annotation.DrawableRes;

public class TitansUIManager {

    @DrawableRes
    private int backIconId;

    public void setBackIconId(@DrawableRes int backIconId) {
        this.backIconId = backIconId;
    }

    @DrawableRes
    public int getBackIconId() {
        return backIconId;
    }
}
