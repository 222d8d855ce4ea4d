/*
 * Extends the dynamic painting callback with one parameterless update() method.
 */
package com.dianping.gcmrnmodule.protocols;

import com.dianping.shield.dynamic.protocols.IDynamicPaintingCallback;

public interface IMRNPaintingCallback extends IDynamicPaintingCallback {
    void update();
}
