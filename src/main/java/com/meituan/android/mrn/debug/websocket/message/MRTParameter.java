/*
 * Holds the process-wide MRT timing data: two maps from a "moduleID,methodID" key to the start or
 * end timestamps recorded for it. MRTUtil fills and drains the maps. getValue reports the average
 * start-to-end duration as a string, and clear empties both maps when the panel is turned off.
 */
package com.meituan.android.mrn.debug.websocket.message;

import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 远程调试面板MRT信息
 */
public class MRTParameter implements BasicParameter {

    private static volatile MRTParameter instance = null;
    private ConcurrentHashMap<String, Vector<Long>> starts = new ConcurrentHashMap<>();
    private ConcurrentHashMap<String, Vector<Long>> ends = new ConcurrentHashMap<>();

    public static MRTParameter getInstance() {
        if (instance == null) {
            synchronized (MRTParameter.class) {
                if (instance == null) {
                    instance = new MRTParameter();
                }
            }
        }
        return instance;
    }

    private MRTParameter() {
    }

    public void clear() {
        starts.clear();
        ends.clear();
    }

    public ConcurrentHashMap<String, Vector<Long>> getStarts() {
        return starts;
    }

    public ConcurrentHashMap<String, Vector<Long>> getEnds() {
        return ends;
    }

    @Override
    public String getValue() {
        return String.valueOf(MRTUtil.getAverageDuration());
    }
}
