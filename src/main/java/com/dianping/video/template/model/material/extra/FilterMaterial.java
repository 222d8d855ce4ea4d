/*
 * Holds a colour filter under the "filters" category, made of its name, a blend intensity and a
 * Bitmap; VideoTrackSegment.getLuts picks these out of a segment's extras.
 */
package com.dianping.video.template.model.material.extra;

import android.graphics.Bitmap;

import androidx.annotation.FloatRange;

import com.dianping.video.template.model.TemplateExtraMaterial;

public class FilterMaterial extends TemplateExtraMaterial {
    private String filterName;
    private float intensity;
    /**
     * Null until setBitmap is called; the setter keeps the reference it is given.
     */
    private Bitmap bitmap;

    public FilterMaterial(String id) {
        super("filters", id);
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public float getIntensity() {
        return intensity;
    }

    public String getFilterName() {
        return filterName;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public void setIntensity(@FloatRange(from = 0, to = 1) float intensity) {
        this.intensity = intensity;
    }

    public void setFilterName(String filterName) {
        this.filterName = filterName;
    }


}
