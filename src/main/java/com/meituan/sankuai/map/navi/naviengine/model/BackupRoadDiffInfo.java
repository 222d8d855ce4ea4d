/*
 * Immutable holder of a long path id and three integer differences for time, distance and lights,
 * all set once by the constructor, with getters and no setters.
 */
package com.meituan.sankuai.map.navi.naviengine.model;

import androidx.annotation.Keep;

@Keep
public class BackupRoadDiffInfo {

    long pathId;


    int diffTime;


    int diffDist;


    int diffLight;

    public BackupRoadDiffInfo(long pathId, int diffTime, int diffDist, int diffLight) {
        this.pathId = pathId;
        this.diffTime = diffTime;
        this.diffDist = diffDist;
        this.diffLight = diffLight;
    }

    public int getDiffDist() {
        return diffDist;
    }

    public int getDiffLight() {
        return diffLight;
    }

    public int getDiffTime() {
        return diffTime;
    }

    public long getPathId() {
        return pathId;
    }
}
