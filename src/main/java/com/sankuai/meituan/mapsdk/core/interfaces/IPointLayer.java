package com.sankuai.meituan.mapsdk.core.interfaces;

/**
 * A point annotation (a marker's layer), kept by the annotation context among its point layers.
 */
public interface IPointLayer extends IAnnotation {
}
