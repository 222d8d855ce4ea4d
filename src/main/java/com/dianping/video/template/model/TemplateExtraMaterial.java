/*
 * Abstract base for materials outside segments, adding an index, an offset and an enabled flag to
 * the type and name. Equality and hashing use only the name. Two instances with the same name
 * therefore count as one in sets and maps, whatever their type, index, offset or flag.
 */
package com.dianping.video.template.model;

import androidx.annotation.Nullable;

/**
 * 用于装载基本Material之外的材质
 */
public abstract class TemplateExtraMaterial extends TemplateMaterial {

    /**
     * -1 until setIndex is called; offset starts at 0 and enabled at false.
     */
    private int index = -1;

    private int offset = 0;

    private boolean enabled;

    public TemplateExtraMaterial(String type, String name) {
        super(type, name);
    }

    @Override
    public boolean equals(@Nullable Object obj) {
        if (obj instanceof TemplateExtraMaterial) {
            return getName().equals(((TemplateExtraMaterial) obj).getName());
        }
        return false;
    }

    public int getIndex() {
        return index;
    }

    public int getOffset() {
        return offset;
    }

    public boolean isEnabled(){
        return enabled;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setEnabled(boolean enabled){
        this.enabled = enabled;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    @Override
    public int hashCode() {
        return getName().hashCode();
    }
}
