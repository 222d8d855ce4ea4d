// Stand-in for the GA statistics SDK's exposure record: the exposed view, its index and its view and id types.
package com.dianping.judas.expose;

import android.view.View;

public class ExposeViewInfo {

    private final View view;
    private final int index;
    private final int viewType;
    private final int idType;

    public ExposeViewInfo(View view, int index, int viewType, int idType) {
        this.view = view;
        this.index = index;
        this.viewType = viewType;
        this.idType = idType;
    }

    public View getView() {
        return view;
    }

    public int getIndex() {
        return index;
    }

    public int getViewType() {
        return viewType;
    }

    public int getIdType() {
        return idType;
    }
}
