package com.dianping.shield.feature;

import com.dianping.shield.entity.CellType;
import com.dianping.shield.entity.ExposeScope;

/**
 * A cell told when a section's extra header or footer row is shown to its scope.
 */
public interface ExtraCellExposedInterface {

    ExposeScope getExtraCellExposeScope(int section, CellType cellType);

    void onExtraCellExposed(int section, CellType cellType);
}
