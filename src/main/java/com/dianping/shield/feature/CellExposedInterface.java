package com.dianping.shield.feature;

import com.dianping.shield.entity.ExposeScope;

/**
 * A cell told when one of its rows is shown to that row's scope.
 */
public interface CellExposedInterface {

    ExposeScope getCellExposeScope(int section, int row);

    void onCellExposed(int section, int row);
}
