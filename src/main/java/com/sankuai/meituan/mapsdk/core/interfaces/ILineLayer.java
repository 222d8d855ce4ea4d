package com.sankuai.meituan.mapsdk.core.interfaces;

/**
 * A line annotation (a polyline's layers), kept by the annotation context among its line layers.
 */
public interface ILineLayer extends IAnnotation {
}
