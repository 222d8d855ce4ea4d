package com.dianping.shield.feature;

import com.dianping.shield.entity.ExposeScope;
import com.dianping.shield.entity.ScrollDirection;

/**
 * A cell told as it, as a whole, comes into sight to a scope or goes out of it.
 */
public interface MoveStatusInterface {

    void onMoveStatusChanged(ExposeScope exposeScope, ScrollDirection scrollDirection);
}
