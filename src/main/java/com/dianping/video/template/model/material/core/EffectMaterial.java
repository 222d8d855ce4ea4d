/*
 * Describes a timed effect under the "effects" category: the path is fixed when the object is
 * built, while the name, start time, duration and enabled flag are set afterwards through setters.
 */
package com.dianping.video.template.model.material.core;

import com.dianping.video.template.model.TemplateCoreMaterial;

public class EffectMaterial extends TemplateCoreMaterial {
    private String name;
    private String path;
    /**
     * Start time and duration are plain ints; EffectTrackSegment widens the start time to long
     * when it reads it.
     */
    private int startTime;
    private int duration;
    /**
     * Starts false, so an effect stays disabled until setEnabled(true) is called.
     */
    private boolean enabled;
    private int format;
    private String effectParams;

    public EffectMaterial(String id, String path) {
        super("effects", id);
        this.path = path;
    }

    public int getStartTime() {
        return startTime;
    }

    public String getPath() {
        return path;
    }

    public String getName() {
        return name;
    }

    public int getDuration() {
        return duration;
    }

    public int getFormat() {
        return format;
    }

    public String getEffectParams() {
        return effectParams;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setStartTime(int startTime) {
        this.startTime = startTime;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }
}
