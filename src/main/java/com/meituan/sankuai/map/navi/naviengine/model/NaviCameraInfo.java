/*
 * Records a camera index, a distance to that camera, a speed limit, and a map from Integer keys to
 * Integer arrays of indexes to exclude. The default constructor uses -1 for each int and an empty
 * map, so an unset index, distance or limit can be told from a real 0.
 */
package com.meituan.sankuai.map.navi.naviengine.model;

import androidx.annotation.Keep;

import java.util.HashMap;

@Keep
public class NaviCameraInfo {
    private int cameraIndex;
    private int distToCamera;
    private int cameraLimitSpeed;
    private HashMap<Integer, Integer[]> excludeCameraIndex;

    /**
     * The map here is new and empty. The four-argument constructor and setExcludeCameraIndex store
     * the caller's map directly, which may be null or shared. getExcludeCameraIndex returns that
     * same map, so edits through it change this object.
     */
    public NaviCameraInfo(){
        cameraIndex = -1;
        distToCamera = -1;
        cameraLimitSpeed = -1;
        excludeCameraIndex = new HashMap<>();
    }

    public NaviCameraInfo(int cameraIndex, int distToCamera, int cameraLimitSpeed, HashMap<Integer, Integer[]> excludeCameraIndex){
        this.cameraIndex = cameraIndex;
        this.distToCamera = distToCamera;
        this.cameraLimitSpeed = cameraLimitSpeed;
        this.excludeCameraIndex = excludeCameraIndex;
    }

    public int getCameraIndex() {
        return cameraIndex;
    }

    public int getCameraLimitSpeed() {
        return cameraLimitSpeed;
    }

    public int getDistToCamera() {
        return distToCamera;
    }

    public HashMap<Integer, Integer[]> getExcludeCameraIndex() {
        return excludeCameraIndex;
    }

    public void setCameraIndex(int cameraIndex) {
        this.cameraIndex = cameraIndex;
    }

    public void setCameraLimitSpeed(int cameraLimitSpeed) {
        this.cameraLimitSpeed = cameraLimitSpeed;
    }

    public void setDistToCamera(int distToCamera) {
        this.distToCamera = distToCamera;
    }

    public void setExcludeCameraIndex(HashMap<Integer, Integer[]> excludeCameraIndex) {
        this.excludeCameraIndex = excludeCameraIndex;
    }
}
