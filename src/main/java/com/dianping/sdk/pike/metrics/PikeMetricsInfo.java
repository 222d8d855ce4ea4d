/*
 * A single metrics record: its direction type, a name and a count. The fields are plain, with no
 * validation.
 */
package com.dianping.sdk.pike.metrics;

public class PikeMetricsInfo {
    private PikeMetricsType type;
    private String name;
    private int count;

    public String getName() {
        return name;
    }

    public int getCount() {
        return count;
    }

    public PikeMetricsType getType() {
        return type;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setType(PikeMetricsType type) {
        this.type = type;
    }

}
