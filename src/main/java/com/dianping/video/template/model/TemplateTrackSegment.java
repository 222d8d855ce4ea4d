/*
 * A timed slot on a track holding one core material, with start and end set together by
 * setTimeRange. Both are 0 until set, and nothing keeps end at or above start, so getDuration can
 * be 0 or negative.
 */
package com.dianping.video.template.model;

public class TemplateTrackSegment<Material extends TemplateCoreMaterial> {
    private int start;

    private int end;

    private String id;

    private Material material;

    public TemplateTrackSegment(String id, Material material) {
        this.id = id;
        this.material = material;
    }

    public void setTimeRange(int start, int end) {
        this.start = start;
        this.end = end;
    }

    public Material getMaterial() {
        return material;
    }

    public String getId() {
        return id;
    }

    public int getEnd() {
        return end;
    }

    public int getStart() {
        return start;
    }

    /**
     * Length on the timeline: end minus start.
     */
    public int getDuration() {
        return end - start;
    }
}
