/*
 * Records start and end timestamps for named page-load steps and reports only the steps that have
 * both. recordStep creates or updates one StepUnion per StepName. The two getters filter those
 * unions and return either a flat key-to-timestamp map or cloned snapshots.
 */
package com.meituan.android.mrn.monitor.pageLoadStep;

import android.os.SystemClock;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class PageLoadStepMonitor {
    /**
     * Insertion-ordered, so steps come back in the order they were first recorded; the methods
     * also synchronize on the monitor itself.
     */
    Map<StepName, StepUnion> stepUnions = Collections.synchronizedMap(new LinkedHashMap<StepName, StepUnion>());

    /**
     * Example: a complete MRN_BUNDLE_PREPARE step yields "mrn_bundle_prepare+" mapped to its start
     * and "mrn_bundle_prepare-" mapped to its end, since StepName.toString returns the key. Steps
     * lacking a positive start or end, or ending before they start, are skipped.
     */
    public synchronized HashMap<String, Object> getStepDurations(){
        HashMap<String, Object> map = new HashMap<>();
        try {
            for (Map.Entry<StepName, StepUnion> e : stepUnions.entrySet()) {
                StepUnion union = e.getValue();
                if (union ==null || union.stepName == null || union.startTime <= 0 || union.endTime <= 0 ||union.endTime < union.startTime) {
                    continue;
                }
                map.put(String.format("%s+", union.stepName), union.startTime);
                map.put(String.format("%s-", union.stepName), union.endTime);
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }
        return map;
    }


    public synchronized ArrayList<StepUnion> getCompletedUnions(){
        ArrayList<StepUnion> unionList = new ArrayList<>();
        try {
            for (Map.Entry<StepName, StepUnion> e : stepUnions.entrySet()) {
                StepUnion union = e.getValue();
                if (union ==null || union.stepName == null || union.startTime <= 0 || union.endTime <= 0 ||union.endTime < union.startTime) {
                    continue;
                }
                // Clones keep the caller's list unchanged when later recordStep calls overwrite
                // the stored times.
                unionList.add(union.clone());
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }
        return unionList;
    }


    /**
     * Repeated calls for the same step and point overwrite the earlier timestamp; a null stepPoint
     * throws inside the try after the union has already been created.
     */
    public synchronized void recordStep(StepName stepName, StepPoint stepPoint, long timestamp ) {
        try {
            StepUnion stepUnion = stepUnions.get(stepName);
            if (stepUnion == null) {
                stepUnion = new StepUnion();
                stepUnions.put(stepName, stepUnion);
            }
            stepUnion.stepName = stepName;
            switch (stepPoint) {
                case POINT_START:
                    stepUnion.startTime = timestamp;
                    break;
                case POINT_END:
                    stepUnion.endTime = timestamp;
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void recordStepNow(StepName stepName, StepPoint stepPoint ){
        // elapsedRealtimeNanos counts nanoseconds since boot, so these times are unaffected by
        // wall-clock changes.
        recordStep(stepName, stepPoint, SystemClock.elapsedRealtimeNanos());
    }
}
