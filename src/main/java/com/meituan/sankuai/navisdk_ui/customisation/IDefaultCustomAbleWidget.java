package com.meituan.sankuai.navisdk_ui.customisation;

import androidx.annotation.Keep;

/**
 * 默认可定制的组件
 */
@Keep
public interface IDefaultCustomAbleWidget {
    /**
     * 点击了组件
     *
     * @param uiState 当前的状态
     */
    void onClickWithUIState(int uiState);

    /**
     * 默认组件是否总是可见
     * @return true:总是可见
     */
    boolean alwaysShow();
}
