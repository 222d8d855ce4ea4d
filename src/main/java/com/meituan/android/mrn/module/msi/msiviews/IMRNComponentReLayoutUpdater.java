package com.meituan.android.mrn.module.msi.msiviews;

import android.view.View;

/**
 * Lets a container force its hosted MSI view to measure and lay out again.
 */
public interface IMRNComponentReLayoutUpdater {

    /**
     * 通知重新测量并布局 MSI 视图
     *
     * @param view   被重新布局的View
     * @param width  能用宽度
     * @param height 能用高度
     */
    void relayoutMsiView(View view, int width, int height);
}
