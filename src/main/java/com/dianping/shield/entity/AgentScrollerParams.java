package com.dianping.shield.entity;

/**
 * Where a scroll of a Shield page goes: to the page (its top, moved by offset px; a negative offset
 * scrolls the content up by that much), with or without the page's automatic offset, smooth or at
 * once.
 */
public class AgentScrollerParams {

    public boolean toPage;
    public boolean autoOffset;
    public int offset;
    public boolean smooth;

    public static AgentScrollerParams toPage() {
        AgentScrollerParams params = new AgentScrollerParams();
        params.toPage = true;
        return params;
    }

    public AgentScrollerParams setAutoOffset(boolean autoOffset) {
        this.autoOffset = autoOffset;
        return this;
    }

    public AgentScrollerParams setOffset(int offset) {
        this.offset = offset;
        return this;
    }

    public AgentScrollerParams setSmooth(boolean smooth) {
        this.smooth = smooth;
        return this;
    }
}
