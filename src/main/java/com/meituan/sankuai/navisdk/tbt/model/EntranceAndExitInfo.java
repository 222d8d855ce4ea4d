/*
 * Holds a mutable pair of coordinate indexes, one for an entrance and one for an exit, with value
 * equality over both. Setters can change either index after construction.
 */
package com.meituan.sankuai.navisdk.tbt.model;

import androidx.annotation.Keep;

import java.util.Objects;

@Keep
public class EntranceAndExitInfo {
    private int entranceCoordIndex;
    private int exitCoordIndex;

    public EntranceAndExitInfo(int entranceCoordIndex,int exitCoordIndex){
        this.entranceCoordIndex = entranceCoordIndex;
        this.exitCoordIndex = exitCoordIndex;
    }

    public void setEntranceCoordIndex(int entranceCoordIndex) {
        this.entranceCoordIndex = entranceCoordIndex;
    }

    public void setExitCoordIndex(int exitCoordIndex) {
        this.exitCoordIndex = exitCoordIndex;
    }

    public int getEntranceCoordIndex(){
        return entranceCoordIndex;
    }

    public int getExitCoordIndex(){
        return exitCoordIndex;
    }

    /**
     * Both indexes must match. For example, (3, 9) equals (3, 9) but not (3, 10).
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        EntranceAndExitInfo entranceAndExitInfo = (EntranceAndExitInfo) o;
        if (this.entranceCoordIndex != entranceAndExitInfo.entranceCoordIndex ||
                this.exitCoordIndex != entranceAndExitInfo.exitCoordIndex) {
            return false;
        }
        return true;
    }

    /**
     * Hashes the same two fields that equals compares. Because the setters change the hash, don't
     * mutate an instance while it sits in a hash-based set or serves as a map key.
     */
    @Override
    public int hashCode() {
        return Objects.hash(entranceCoordIndex, exitCoordIndex);
    }
}
