/*
 * Abstract base for the materials a segment holds; it adds nothing to TemplateMaterial beyond the
 * constructor.
 */
package com.dianping.video.template.model;

/**
 * 用于构成Segment的基本Material
 */
public abstract class TemplateCoreMaterial extends TemplateMaterial {
    public TemplateCoreMaterial(String type, String name) {
        super(type, name);
    }
}
