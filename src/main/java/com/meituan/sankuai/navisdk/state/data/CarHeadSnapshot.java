/*
 * Holds a single integer heading value, read and written only through its getter and setter.
 */
package com.meituan.sankuai.navisdk.state.data;

public class CarHeadSnapshot {
    private int heading;

    public CarHeadSnapshot() {

    }

    public int getHeading() {
        return heading;
    }

    public void setHeading(int heading) {
        this.heading = heading;
    }
}
