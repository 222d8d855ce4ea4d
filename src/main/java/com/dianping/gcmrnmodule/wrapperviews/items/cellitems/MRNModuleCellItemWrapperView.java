package com.dianping.gcmrnmodule.wrapperviews.items.cellitems;

import android.annotation.SuppressLint;

import com.dianping.gcmrnmodule.wrapperviews.MRNModuleBaseWrapperView;
import com.dianping.shield.dynamic.model.cell.CellInfo;
import com.dianping.shield.dynamic.model.cell.NormalCellInfo;
import com.facebook.react.bridge.ReactContext;

/**
 * A cell of the page (its rows the React children it wraps); its info is the cell's model.
 */
@SuppressLint("ViewConstructor")
public class MRNModuleCellItemWrapperView extends MRNModuleBaseWrapperView<CellInfo> {

    private final CellInfo info;

    public MRNModuleCellItemWrapperView(ReactContext reactContext) {
        this(reactContext, new NormalCellInfo());
    }

    protected MRNModuleCellItemWrapperView(ReactContext reactContext, CellInfo info) {
        super(reactContext);
        this.info = info;
    }

    @Override
    public CellInfo getInfo() {
        return info;
    }
}
