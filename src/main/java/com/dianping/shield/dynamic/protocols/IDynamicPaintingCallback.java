package com.dianping.shield.dynamic.protocols;

/**
 * Paints a dynamic module's views from their diffable infos (T).
 */
public interface IDynamicPaintingCallback<T> {
}
