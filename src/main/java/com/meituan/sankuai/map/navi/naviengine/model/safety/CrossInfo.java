/*
 * Describes one cross by its node id, name and an array of source codes, all set once in the
 * constructor.
 */
package com.meituan.sankuai.map.navi.naviengine.model.safety;

import androidx.annotation.Keep;

@Keep
public class CrossInfo {
    long nodeId;
    String  name;
    /**
     * Kept by reference, so changes made through getSources show in this object.
     */
    int [] sources;

    public CrossInfo(long nodeId, String name, int[] sources) {
        this.nodeId = nodeId;
        this.name = name;
        this.sources = sources;
    }

    public long getNodeId() {
        return nodeId;
    }

    public String getName() {
        return name;
    }

    public int[] getSources() {
        return sources;
    }
}
