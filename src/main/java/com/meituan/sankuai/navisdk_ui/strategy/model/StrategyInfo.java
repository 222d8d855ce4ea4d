/*
 * Mutable holder for one driving route strategy: its numeric id, display name and selected flag,
 * all set in the constructor and each changeable through a setter. @Keep tells R8 and ProGuard not
 * to remove or rename it.
 */
package com.meituan.sankuai.navisdk_ui.strategy.model;

import androidx.annotation.Keep;

@Keep
public class StrategyInfo {
    private int numId;      //驾车算路策略numId
    private String name;    //驾车算路策略对应名字
    private boolean isSelected; //驾车算路策略是否被选中

    public StrategyInfo(int numId, String name, boolean isSelected) {
        this.numId = numId;
        this.name = name;
        this.isSelected = isSelected;
    }

    public String getName() {
        return name;
    }

    public int getNumId() {
        return numId;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNumId(int numId) {
        this.numId = numId;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }
}
