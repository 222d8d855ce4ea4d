/*
 * Holds four coordinate indexes: entrance, exit, previous end and next start. Only the entrance
 * and exit indexes have setters.
 */
package com.meituan.sankuai.map.navi.naviengine.model;

import androidx.annotation.Keep;

@Keep
public class EntranceAndExitInfo {

    public EntranceAndExitInfo(){

    }

    public EntranceAndExitInfo(int entranceCoordIndex, int exitCoordIndex, int preEndCoordIndex, int nextStartCoordIndex) {
        this.entranceCoordIndex = entranceCoordIndex;
        this.exitCoordIndex = exitCoordIndex;
        this.preEndCoordIndex = preEndCoordIndex;
        this.nextStartCoordIndex = nextStartCoordIndex;
    }

    private int entranceCoordIndex;

    private int exitCoordIndex;

    private int preEndCoordIndex;

    private int nextStartCoordIndex;

    /**
     * Package-private emptiness check that is true when either the entrance or the exit index is
     * -1, ignoring the other two. For example, (-1, 5, 0, 0) is empty and (3, 5, -1, -1) is not. A
     * default-built object has both at 0, so it is not empty.
     */
    boolean IsNull(){
        return  (entranceCoordIndex  == -1) || (exitCoordIndex == -1);
    }

    public int getEntranceCoordIndex() {
        return entranceCoordIndex;
    }

    public int getExitCoordIndex() {
        return exitCoordIndex;
    }

    public int getNextStartCoordIndex() {
        return nextStartCoordIndex;
    }

    public int getPreEndCoordIndex() {
        return preEndCoordIndex;
    }

    public void setEntranceCoordIndex(int entranceCoordIndex) {
        this.entranceCoordIndex = entranceCoordIndex;
    }

    public void setExitCoordIndex(int exitCoordIndex) {
        this.exitCoordIndex = exitCoordIndex;
    }
}
