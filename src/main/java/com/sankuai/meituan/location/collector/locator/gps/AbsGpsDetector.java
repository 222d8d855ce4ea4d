/*
 * Keeps a list of GPS status listeners and lets subclasses broadcast three events to them: a new
 * location, GPS lost, and GPS signal regained. Each notify method logs with the subclass's tag,
 * then calls every registered listener in the order it was added.
 */
package com.sankuai.meituan.location.collector.locator.gps;

import android.location.Location;

import com.meituan.android.common.locate.util.LogUtils;

import java.util.concurrent.CopyOnWriteArrayList;

public abstract class AbsGpsDetector {

    /**
     * Copy-on-write, so adding or removing a listener during a notify loop does not change the
     * loop already running. Duplicates are allowed: a listener added twice is called twice, and
     * one remove drops only one copy.
     */
    private CopyOnWriteArrayList<GpsStatusListener> listeners = new CopyOnWriteArrayList<>();

    AbsGpsDetector() {
    }

    public void addGpsStatusListener(GpsStatusListener listener){
        LogUtils.d(getLogTag()+"addGpsStatusListener");
        listeners.add(listener);
    }

    public void removeGpsStatusListener(GpsStatusListener listener){
        LogUtils.d(getLogTag()+"removeGpsStatusListener");
        listeners.remove(listener);
    }

    protected void notifyNewLocation(Location location){
        LogUtils.d(getLogTag()+"notifyNewGPSLocationGot");
        for(GpsStatusListener listener : listeners){
            listener.onLocation(location);
        }
    }

    protected void notifyGpsLost(){
        LogUtils.d(getLogTag()+"notifyGpsLost");
        for(GpsStatusListener listener : listeners){
            listener.onGpsLost();
        }
    }

    protected void notifyGpsSignalGot(){
        LogUtils.d(getLogTag()+"notifyGpsSignalGot");
        for(GpsStatusListener listener : listeners){
            listener.onGpsSignal();
        }
    }

    /**
     * Prefix joined directly to every log message, so any separator must be part of the returned
     * tag.
     */
    abstract protected String getLogTag();
}
