/*
 * Keeps one process-wide FaceLivenessDet, created when the class loads; both static accessors
 * return the same holder, so any detector swapped in is seen by every later caller.
 */
package com.meituan.android.yoda.fragment.face;

import com.meituan.android.facedetection.algo.FaceLivenessDet;

public class FaceDetectorWrapperSingleTon {
    private FaceLivenessDet detector = new FaceLivenessDet();

    private static final  FaceDetectorWrapperSingleTon instance = new FaceDetectorWrapperSingleTon();

    private FaceDetectorWrapperSingleTon(){}

    public static FaceDetectorWrapperSingleTon getInstance(){
        return instance;
    };
    public static FaceDetectorWrapperSingleTon getSharedInstance(){
        return instance;
    };

    public FaceLivenessDet getDetector(){
        return detector;
    };

    /**
     * Replaces the shared detector for all later getDetector calls.
     */
    public void setDetector(FaceLivenessDet det){
        detector = det;
    };
}
