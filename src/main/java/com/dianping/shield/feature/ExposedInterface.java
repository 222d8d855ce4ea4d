package com.dianping.shield.feature;

import com.dianping.shield.entity.ExposeScope;

/**
 * A cell told when it, as a whole, is shown to its scope.
 */
public interface ExposedInterface {

    ExposeScope getExposeScope();

    void onExposed();
}
