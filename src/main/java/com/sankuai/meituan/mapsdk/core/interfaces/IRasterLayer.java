package com.sankuai.meituan.mapsdk.core.interfaces;

/**
 * An image annotation, kept by the annotation context among its raster layers.
 */
public interface IRasterLayer extends IAnnotation {
}
