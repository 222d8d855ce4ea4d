/*
 * Broadcasts named performance steps to observers registered on one shared instance. Each notify
 * method packs a picassoId, plus a requestUrl for request steps, into a new map. It then calls
 * every observer in registration order on the calling thread, and all observers receive that same
 * map.
 */
package com.dianping.picassocontroller.monitor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PicassoPerformanceObservable {

    public interface PerformanceObserver {
        void onPerformanceEvent(String step, HashMap<String, String> extraInfo);
    }

    /**
     * Step names come in start/end pairs, apart from stepBoxCreate.
     */
    public static final String stepEngineInitStart = "step_engine_init_start";
    public static final String stepEngineInitEnd = "step_engine_init_end";

    public static final String stepBoxCreate = "step_box_create";

    public static final String stepEngineLoadJsStart = "step_engine_loadjs_start";
    public static final String stepEngineLoadJsEnd = "step_engine_loadjs_end";

    public static final String stepRequestStart = "step_request_start";
    public static final String stepRequestEnd = "step_request_end";

    private static PicassoPerformanceObservable instance = new PicassoPerformanceObservable();
    private List<PerformanceObserver> observers;

    private PicassoPerformanceObservable() {
        observers = new ArrayList<>();
    }

    public static PicassoPerformanceObservable getInstance() {
        return instance;
    }

    /**
     * Duplicates are kept, so an observer added twice is called twice per step; removeObserver
     * drops only one occurrence.
     */
    public void addObserver(PerformanceObserver observer) {
        observers.add(observer);
    }

    public void removeObserver(PerformanceObserver observer) {
        observers.remove(observer);
    }

    public void notifyStep(String step) {
        // Steps not tied to a bundle carry an empty picassoId.
        notifyWithPicassoId(step, "");
    }

    public void notifyWithPicassoId(String step, String picassoId) {
        HashMap<String, String> extraInfo = new HashMap<>();
        extraInfo.put("picassoId", picassoId);
        notifyObservers(step, extraInfo);
    }

    public void notifyWithRequestUrl(String step, String picassoId, String requestUrl) {
        HashMap<String, String> extraInfo = new HashMap<>();
        extraInfo.put("picassoId", picassoId);
        extraInfo.put("requestUrl", requestUrl);
        notifyObservers(step, extraInfo);
    }

    public void notifyObservers(String step, HashMap<String, String> extraInfo) {

        for (PerformanceObserver each : observers) {
            each.onPerformanceEvent(step, extraInfo);
        }
    }

}
