package com.meituan.sankuai.navisdk_ui.customisation;

/**
 * 可定制的组件
 */
public interface ICustomAbleWidget extends IDefaultCustomAbleWidget {
    /**
     * 状态改变
     *
     * @param uiState ui当前的状态
     */
    void onUiStateChanged(int uiState);

    /**
     * 刷新组件
     */
    void refreshWidget();

    /**
     * 返回当前组件是否可见
     *
     * @return 组件可见结果
     */
    boolean isVisible();

}
