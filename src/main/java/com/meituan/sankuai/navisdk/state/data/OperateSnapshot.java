/*
 * Holds one boolean operating flag, false until set, with a plain getter and setter.
 */
package com.meituan.sankuai.navisdk.state.data;

public class OperateSnapshot {
    protected boolean operating;

    public OperateSnapshot() {

    }

    public boolean getOperating() {
        return operating;
    }

    public void setOperating(boolean operating) {
        this.operating = operating;
    }
}
